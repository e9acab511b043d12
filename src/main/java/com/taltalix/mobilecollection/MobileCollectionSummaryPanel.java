/*
 * Shows the user's mobile collections in a sortable table and offers actions to create, edit,
 * delete, transfer, print a pick list for, export and print them. refresh() decides how to limit
 * the query: by agency, by the location chosen in the combo box, or not at all. It fetches the
 * "COLLECTIONTABLE" vector of pipe-delimited rows through MobileCollectionProtocol and hands it to
 * SummaryTableModel, which checks each row against a pattern and parses it into typed columns.
 * Selection changes enable or disable the actions, and popup items copy those states each time the
 * popup is shown. Editing and pick lists reuse one MobileCollectionDetailPanel, moved into a fresh
 * modal dialog each time. pack() must run before anything touches the table, and setupActions()
 * must run before selection, popup or mouse events, because those handlers dereference the actions
 * it creates.
 */
package com.taltalix.mobilecollection;

import com.taltalix.BasicTable;
import com.taltalix.EOFactory;
import com.taltalix.NumberRenderer;
import com.taltalix.WindowUtils;
import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiimageloader;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.login;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;
import com.taltalix.statusbar;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;

/**
 * The panel is its own table selection listener, popup listener and mouse listener. It also
 * implements milprintable so the standard printer can ask it for rows through addPrintData.
 */
public class MobileCollectionSummaryPanel extends iiipanel implements ListSelectionListener, PopupMenuListener, MouseListener, milprintable
{

    /**
     * MCDialog turns off the default close operation, so the window close button only takes effect
     * through this adapter, which hands the request to the detail panel's doClose. getDialog
     * creates one instance lazily and shares it across every dialog.
     */
    private class CloseWindowAdapter extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            m_DetailPanel.doClose();
        }
    }

    /**
     * Backs the popup menu's Delete item. The whole IndexID is passed, not just the ID, because
     * deleteCollection needs the row index to read the name and to pick a row to reselect
     * afterwards.
     */
    private class DeleteCollectionAction extends MobileCollectionAction
    {

        public void doAction(ActionEvent e)
        {
            deleteCollection(getSelectedCollectionIndexID());
        }

        DeleteCollectionAction()
        {
        }
    }

    /**
     * Used both for the Enter key binding and for the popup Edit item. The null check means Enter
     * on a table with no selection does nothing.
     */
    private class EditCollectionAction extends MobileCollectionAction
    {

        public void doAction(ActionEvent e)
        {
            IndexID ids = getSelectedCollectionIndexID();
            if(ids != null)
            {
                editCollection(ids.getID());
            }
        }

        EditCollectionAction()
        {
        }
    }

    /**
     * Pairs a table row index with the collection ID read from that row. The index is only valid
     * until the next refresh, which can reorder or remove rows.
     */
    private class IndexID
    {

        int index;
        String ID;

        public String getID()
        {
            return ID;
        }

        public int getIndex()
        {
            return index;
        }

        public IndexID(int col, String coolId)
        {
            index = col;
            ID = coolId;
        }
    }

    /**
     * A single radio button that, once selected, reloads the table limited to the user's agency.
     * It is not in a ButtonGroup with the location button. The two panels keep each other
     * exclusive by hand: this one calls disableComboBox, and the location panel calls
     * deSelectAgency.
     */
    private class AgencyLimitPanel extends iiipanel implements ActionListener
    {

        private JRadioButton im_radiobutton;
        private boolean im_bPacked;

        /**
         * The guard makes layout and listener registration happen only once. Registering the
         * listener a second time would run limit twice for every click.
         */
        public void pack()
        {
            if(im_bPacked)
            {
                return;
            } else
            {
                im_bPacked = true;
                setLayout(new GridLayout(2, 1));
                add(im_radiobutton);
                im_radiobutton.addActionListener(this);
            }
        }

        /**
         * The radio button is the only component registered here, and both branches do the same
         * thing: reload with the "agency" limit when the button is now selected. The location
         * combo is disabled and its radio cleared even when the click deselected the agency
         * button.
         */
        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            if(src == im_radiobutton)
            {
                if(im_radiobutton.isSelected())
                {
                    limit("agency");
                }
            } else
            if(im_radiobutton.isSelected())
            {
                limit("agency");
            }
            m_portlocaLimitPanel.disableComboBox();
        }

        /**
         * Called when the location radio is clicked. setSelected on a Swing button fires no
         * ActionEvent, so this does not run actionPerformed here again.
         */
        public void deSelectAgency()
        {
            im_radiobutton.setSelected(false);
        }

        /**
         * The button starts unselected, so until the user picks agency, refresh uses the location
         * limit, whose radio starts selected.
         */
        private void init()
        {
            im_radiobutton = new JRadioButton("Limit by agency");
            im_radiobutton.setSelected(false);
        }

        public AgencyLimitPanel()
        {
            im_bPacked = false;
            init();
        }
    }

    /**
     * A radio button plus a combo box of agency map codes. Choosing either reloads the table with
     * the combo's code. im_bShowThisPanel goes false when the server returns no codes;
     * getUpperPanel then drops both limit panels.
     */
    private class PortlocaLimitPanel extends iiipanel implements ActionListener
    {

        private JRadioButton im_radiobutton;
        private combobox im_combobox;
        private boolean im_bPacked;
        private boolean im_bShowThisPanel;

        /**
         * As in the agency panel, the guard stops the combo and radio listeners from being added
         * twice.
         */
        public void pack()
        {
            if(im_bPacked)
            {
                return;
            } else
            {
                im_bPacked = true;
                setLayout(new GridLayout(2, 1));
                add(im_radiobutton);
                add(im_combobox);
                im_combobox.addActionListener(this);
                im_radiobutton.addActionListener(this);
            }
        }

        public boolean shouldShowPanel()
        {
            return im_bShowThisPanel;
        }

        /**
         * Both the combo and the radio send events here, and either one reloads with the combo's
         * current code, whatever the radio state. limit uses that code directly, so deselecting
         * agency afterwards does not change what gets fetched.
         */
        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            String portloca = im_combobox.getCode();
            limit(portloca);
            if(src == im_radiobutton)
            {
                m_agencyLimitPanel.deSelectAgency();
                im_combobox.setEnabled(true);
            }
        }

        /**
         * Clears the location radio without firing an ActionEvent, so no location reload follows
         * the agency reload.
         */
        public void disableComboBox()
        {
            im_combobox.setEnabled(false);
            im_radiobutton.setSelected(false);
        }

        /**
         * The radio starts selected, which makes location limiting the default. pack sets
         * m_sLocServed before it builds this panel, so the combo can preselect the user's served
         * location. The codes and descriptions are set as two parallel vectors and must be in the
         * same order. An empty code list only sets the hide flag; both vectors are still loaded.
         */
        private void init()
        {
            im_radiobutton = new JRadioButton("Limit by location served");
            im_radiobutton.setSelected(true);
            im_combobox = new combobox();
            im_combobox.setEditable(false);
            Vector vCodes = MobileCollectionProtocol.getAgencyMapCodes();
            if(vCodes.isEmpty())
            {
                im_bShowThisPanel = false;
            }
            Vector vDescs = MobileCollectionProtocol.getAgencyMapDescs();
            im_combobox.setCodeVector(vCodes, false);
            im_combobox.setDescVector(vDescs);
            im_combobox.setSelectedItem(m_sLocServed);
        }

        public PortlocaLimitPanel()
        {
            im_bPacked = false;
            im_bShowThisPanel = true;
            init();
        }
    }

    /**
     * Column 0 (the row number) gets the NumberRenderer. Header reordering is turned off so view
     * column indices always equal the model's column constants, which getCellRenderer and the
     * model rely on.
     */
    private class SummaryTable extends BasicTable
    {

        private NumberRenderer m_NumberRenderer;

        public TableCellRenderer getCellRenderer(int row, int column)
        {
            if(column == 0)
            {
                return m_NumberRenderer;
            } else
            {
                return super.getCellRenderer(row, column);
            }
        }

        public SummaryTable()
        {
            super(new SummaryTableModel());
            setRowHeightResizable(false);
            m_NumberRenderer = new NumberRenderer();
            getTableHeader().setReorderingAllowed(false);
        }
    }

    /**
     * Each stored row is a list of nine entries. Index 0 is the row number and indices 1 to 8 come
     * from the eight pipe-delimited protocol fields. Index 8 is a second status that is never
     * displayed: COLUMN_NAMES has only eight entries, and getActualValueAt only serves indices up
     * to 7.
     */
    private static class SummaryTableModel extends MobileCollectionTableModel
    {

        public SummaryTableModel(Vector initialData)
        {
            super(initialData);
        }

        public SummaryTableModel()
        {
            this(null);
        }

        /**
         * Tokens fill columns from 1 upward, because column 0 was already set to the row number.
         * Tokens 2 and 4 become Integers, token 6 is a 14-digit timestamp turned into a Calendar,
         * and tokens 7 and 8 become MobileCollectionStatus values. A null status token leaves
         * UNKNOWN. The validation pattern allows exactly eight fields, which matches the list's
         * last index, 8.
         */
        protected void addRowData(String rowString)
        {
            iiitok tok = new iiitok(rowString, "|");
            int col = 1;
            List newRow = createDefaultRowData();
            for(; tok.hasMoreTokens(); col++)
            {
                String str = tok.nextToken();
                switch(col)
                {
                default:
                    newRow.set(col, str);
                    break;

                case 2:
                case 4:
                    newRow.set(col, new Integer(str));
                    break;

                case 6:
                    MilDenseTimestamp mds = new MilDenseTimestamp(str);
                    newRow.set(col, mds.toCalendar());
                    break;

                case 7:
                case 8:
                    MobileCollectionStatus mbstatus = MobileCollectionStatus.UNKNOWN;
                    if(str != null)
                    {
                        int mbstatusInt = Integer.parseInt(str);
                        mbstatus = MobileCollectionStatus.parseInt(mbstatusInt);
                    }
                    newRow.set(col, mbstatus);
                    break;
                }
            }

            // The row is appended only after parsing, so the row number that createDefaultRowData
            // computed from the list size is this row's 1-based position at load time.
            getRowsList().add(newRow);
        }

        /**
         * Supplies the defaults that stay in any column the row string does not overwrite: empty
         * strings, ID -1, item count 0, a null date and UNKNOWN for both statuses. The initial
         * capacity is 9, one slot per stored column.
         */
        private List createDefaultRowData()
        {
            List newRow = new ArrayList(NUM_OF_REAL_DATA_COLUMN);
            newRow.add(new Integer(getRowsList().size() + 1));
            newRow.add("");
            newRow.add(new Integer(-1));
            newRow.add("");
            newRow.add(new Integer(0));
            newRow.add("");
            newRow.add(null);
            newRow.add(MobileCollectionStatus.UNKNOWN);
            newRow.add(MobileCollectionStatus.UNKNOWN);
            return newRow;
        }

        /**
         * Column 0 is computed from the row being displayed, not read from the stored number, so
         * numbering stays 1 to n after sorting. Column 6 is formatted from the stored Calendar.
         * Index 8 and anything else unexpected falls through to "".
         */
        public Object getActualValueAt(int row, int col)
        {
            if(col == 0)
            {
                return String.valueOf(row + 1);
            }
            List rowData = (List)m_RowList.get(row);
            switch(col)
            {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                return rowData.get(col);

            case 6:
                Calendar cal = (Calendar)rowData.get(col);
                return MobileCollectionUtil.getCalDateString(cal);
            }
            return "";
        }

        public String getColumnName(int col)
        {
            return COLUMN_NAMES[col];
        }

        public int getColumnCount()
        {
            return COLUMN_NAMES.length;
        }

        public float getColumnWeight(int col)
        {
            return CLOUMN_WEIGHT[col];
        }

        public Class getColumnClass(int col)
        {
            return COLUMN_CLASS_TYPES[col];
        }

        /**
         * Reads the stored ID (column 2) straight from the row list by model row index.
         */
        Integer getRowID(int i)
        {
            return (Integer)((List)m_RowList.get(i)).get(2);
        }

        String getName(int i)
        {
            return (String)((List)m_RowList.get(i)).get(1);
        }

        /**
         * Returns column 8, the undisplayed status. Delete and transfer enabling depend on it, not
         * on the visible status in column 7.
         */
        MobileCollectionStatus getRowHiddenStatus(int i)
        {
            return (MobileCollectionStatus)((List)m_RowList.get(i)).get(8);
        }

        /**
         * Linear scan comparing the ID's string form. For example, "42" matches a stored Integer
         * 42, but "042" does not. Returns -1 when the ID is not in the currently loaded rows.
         */
        int getIndexofRow(String coolId)
        {
            for(int i = 0; i < getRowCount(); i++)
            {
                Integer id = getRowID(i);
                if(coolId.equals(id.toString()))
                {
                    return i;
                }
            }

            return -1;
        }

        /**
         * The date column shows formatted strings, so it is sorted on the stored Calendar with
         * RowCalendarComparator to get chronological order. Every other column goes to the
         * superclass. Both paths report true whatever the superclass returns.
         */
        protected boolean sortModel(int columnIndex, boolean ascending)
        {
            if(columnIndex == 6)
            {
                Comparator comp = new MobileCollectionTableModel.RowCalendarComparator(columnIndex);
                sort(comp, ascending);
                return true;
            } else
            {
                super.sortModel(columnIndex, ascending);
                return true;
            }
        }

        /**
         * A row must have exactly eight fields: name, numeric ID, locations, numeric item count,
         * current location, a 14-digit timestamp and two single-digit statuses. Text fields may be
         * empty. A row that fails is logged to standard error and reported invalid.
         */
        protected boolean isRowDataValid(String data)
        {
            Matcher matcher = m_ProtocolPatten.matcher(data);
            boolean valid = false;
            if(matcher.matches())
            {
                valid = true;
            }
            if(!valid)
            {
                System.err.println("Summary table: invalid row data: " + data);
            }
            return valid;
        }

        /**
         * The sort column and direction are read before the new rows replace the old ones, then
         * reapplied, so a refresh keeps the user's sort order.
         */
        public void setData(Vector data, boolean notifyListener)
        {
            int sortedColumn = getSortedColumn();
            boolean isAscending = isSortAscending();
            super.setData(data, notifyListener);
            sortModel(sortedColumn, (isAscending ? SORT_ASCENDING : SORT_DESCENDING));
        }

        /**
         * These constants are the column indices of the stored row lists. HIDDEN_STATUS is private
         * because it is never shown.
         */
        public static final int INDEX = 0;
        public static final int NAME = 1;
        public static final int COLLECTION_ID = 2;
        public static final int LOCATIONS = 3;
        public static final int NUM_ITEMS = 4;
        public static final int CUR_LOC = 5;
        public static final int TRANSFER_DATE = 6;
        public static final int DISPLAY_STATUS = 7;
        private static final int HIDDEN_STATUS = 8;
        /**
         * Headers are looked up through the shared milstring when the class initialises. The
         * array's length (8) fixes the displayed column count and the export width.
         */
        private static final String COLUMN_NAMES[] = {
            MobileCollectionSummaryPanel.m_String.getString("#"), MobileCollectionSummaryPanel.m_String.getString("Name"), MobileCollectionSummaryPanel.m_String.getString("ID"), MobileCollectionSummaryPanel.m_String.getString("Locations"), MobileCollectionSummaryPanel.m_String.getString("# Items"), MobileCollectionSummaryPanel.m_String.getString("Cur Loc"), MobileCollectionSummaryPanel.m_String.getString("Transfer Date"), MobileCollectionSummaryPanel.m_String.getString("Status")
        };
        private static final Class COLUMN_CLASS_TYPES[] = {
            java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class, com.taltalix.mobilecollection.MobileCollectionStatus.class
        };
        /**
         * The weights give each column's share of the table width and add up to 1.00
         * (0.03+0.28+0.05+0.28+0.05+0.06+0.13+0.12).
         */
        private static final float CLOUMN_WEIGHT[] = {
            0.03F, 0.28F, 0.05F, 0.28F, 0.05F, 0.06F, 0.13F, 0.12F
        };
        // Displayed columns plus the hidden status column
        private static final int NUM_OF_REAL_DATA_COLUMN;
        /**
         * Anchored pattern for one protocol row; [^|]* allows empty text fields, and \d+ requires
         * at least one digit.
         */
        private static final String PROTOCOL_DATA_PATTERN = "^[^|]*\\|\\d+\\|[^|]*\\|\\d+\\|[^|]*\\|\\d{14}\\|\\d\\|\\d$";
        private static Pattern m_ProtocolPatten;

        static 
        {
            // 8 displayed headers + 1 hidden status = 9 stored columns.
            NUM_OF_REAL_DATA_COLUMN = COLUMN_NAMES.length + 1;
            // The compiled pattern is written as its own literal, identical to
            // PROTOCOL_DATA_PATTERN, so a format change has to be made in both places.
            m_ProtocolPatten = Pattern.compile("^[^|]*\\|\\d+\\|[^|]*\\|\\d+\\|[^|]*\\|\\d{14}\\|\\d\\|\\d$");
        }
    }

    /**
     * Backs the popup Transfer item. That item is enabled only when the transfer action is, which
     * requires a selected row, so getSelectedCollectionIndexID returns non-null when the item is
     * invoked.
     */
    private class TransferCollectionAction extends MobileCollectionAction
    {

        public void doAction(ActionEvent e)
        {
            transferCollection(getSelectedCollectionIndexID().getID());
        }

        TransferCollectionAction()
        {
        }
    }

    /**
     * Backs the popup Pick List item. It is enabled only while a row is selected, for the same
     * reason as Transfer.
     */
    private class PickListCollectionAction extends MobileCollectionAction
    {

        public void doAction(ActionEvent e)
        {
            pickListCollection(getSelectedCollectionIndexID().getID());
        }

        PickListCollectionAction()
        {
        }
    }

    /**
     * The window close button is set to do nothing, so closing goes through the shared
     * CloseWindowAdapter and the detail panel's doClose. dispose removes that shared listener so a
     * finished dialog stops holding it.
     */
    private class MCDialog extends iiidialog
    {

        public void dispose()
        {
            super.dispose();
            removeWindowListener(m_WindowAdapter);
        }

        public MCDialog(Frame parent, String sTitle, boolean bIsModal)
        {
            super(null, parent, sTitle, bIsModal);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(m_WindowAdapter);
        }
    }

    /**
     * Feeds ExportDialog with the eight displayed columns; the hidden status is left out. The row
     * count is read once in the constructor: getDelimitedOutput uses that snapshot, while
     * getRowCount reads the live model.
     */
    private class MCExportModel extends AbstractExportModel
    {

        private SummaryTableModel im_tableModel;
        private int im_numberOfRows;

        public boolean isOutputMethodSupported(String sToken)
        {
            // Tokens are separated by "|"; checkSupportedMethod decides whether sToken is one of
            // them.
            String sSupported = "Excel|PrintFile|CSVFile|TabbedFile";
            return checkSupportedMethod(sSupported, sToken);
        }

        public String getTempFilename()
        {
            return "mobilecollection";
        }

        protected int getNumberOfTitleRows()
        {
            return 2;
        }

        /**
         * With bVecOfV, each line is a Vector of cell strings; otherwise each line is one
         * delimited String. Both forms start with two title lines ("Mobile Collection" and a blank
         * line), then the header, then one line per row. With 5 rows, for example, the output
         * holds 8 entries, which matches the initial capacity of 3 + 5. The parent and title
         * arguments are not used.
         */
        protected Vector getDelimitedOutput(Frame parent, boolean bVecOfV, String sDelimiter, String sTitle)
        {
            Vector out = new Vector(3 + im_numberOfRows);
            if(bVecOfV)
            {
                Vector v = new Vector(1);
                v.add("Mobile Collection");
                out.add(v);
                Vector u = new Vector(1);
                u.add("");
                out.add(u);
                out.add(getVectorOfExportNames());
                for(int i = 0; i < im_numberOfRows; i++)
                {
                    out.add(getVectorOfAllExports(i));
                }

            } else
            {
                out.add("Mobile Collection");
                out.add("");
                out.add(getStringOfExportNames(sDelimiter));
                for(int i = 0; i < im_numberOfRows; i++)
                {
                    out.add(getStringOfAllExports(sDelimiter, i));
                }

            }
            return out;
        }

        protected boolean isPagingExportModel()
        {
            return false;
        }

        protected void getTitle(Vector v)
        {
            v.add("Mobile Collection");
            v.add("");
        }

        protected int getRowCount()
        {
            return im_tableModel.getRowCount();
        }

        /**
         * bExportNames selects the header line instead of data row number row.
         */
        protected String getRowInStringFormat(String sDelimiter, int row, boolean bExportNames)
        {
            if(bExportNames)
            {
                return getStringOfExportNames(sDelimiter);
            } else
            {
                return getStringOfAllExports(sDelimiter, row);
            }
        }

        protected Vector getRowInVectorFormat(int row, boolean bExportNames)
        {
            if(bExportNames)
            {
                return getVectorOfExportNames();
            } else
            {
                return getVectorOfAllExports(row);
            }
        }

        /**
         * Loops to NUM_OF_REAL_DATA_COLUMN - 1, which is 8, so only the displayed headers are
         * included.
         */
        private Vector getVectorOfExportNames()
        {
            Vector v = new Vector(MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN - 1);
            for(int i = 0; i < MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN - 1; i++)
            {
                v.add(MobileCollectionSummaryPanel.SummaryTableModel.COLUMN_NAMES[i]);
            }

            return v;
        }

        /**
         * Each cell goes through the model's getValueAt and toString. Column 0 therefore exports
         * the display row number, and column 6 the formatted date.
         */
        private Vector getVectorOfAllExports(int row)
        {
            Vector out = new Vector(MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN - 1);
            for(int col = 0; col < MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN - 1; col++)
            {
                out.add(im_tableModel.getValueAt(row, col).toString());
            }

            return out;
        }

        /**
         * Every name is followed by the delimiter, including the last, so the header line ends
         * with a trailing delimiter, for example "#,Name,...,Status,". Names are never quoted. The
         * capacity of 90 is only a sizing hint.
         */
        private String getStringOfExportNames(String delim)
        {
            StringBuffer sb = new StringBuffer(MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN * 10);
            for(int i = 0; i < MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN - 1; i++)
            {
                sb.append(MobileCollectionSummaryPanel.SummaryTableModel.COLUMN_NAMES[i]).append(delim);
            }

            return sb.toString();
        }

        /**
         * When the delimiter is exactly ",", each value is wrapped in double quotes so commas
         * inside names or locations do not split the field. For example, row 1 named Main starts
         * as "1","Main",. Other delimiters write values bare. Each line ends with a trailing
         * delimiter.
         */
        private String getStringOfAllExports(String delim, int row)
        {
            StringBuffer sb = new StringBuffer();
            for(int col = 0; col < MobileCollectionSummaryPanel.SummaryTableModel.NUM_OF_REAL_DATA_COLUMN - 1; col++)
            {
                if(delim.equals(","))
                {
                    sb.append('"').append(im_tableModel.getValueAt(row, col).toString()).append('"').append(delim);
                } else
                {
                    sb.append(im_tableModel.getValueAt(row, col).toString()).append(delim);
                }
            }

            return sb.toString();
        }

        /**
         * The row count is taken here, so rows loaded after the export dialog opens are not
         * written by getDelimitedOutput.
         */
        protected MCExportModel(SummaryTableModel stm)
        {
            super(null);
            im_tableModel = null;
            im_numberOfRows = 0;
            im_tableModel = stm;
            im_numberOfRows = im_tableModel.getRowCount();
        }
    }


    /**
     * Only resets the fields. The table and layout are built in pack, and the actions in
     * setupActions.
     */
    public MobileCollectionSummaryPanel()
    {
        m_bPacked = false;
        m_PrintAction = null;
        m_TransferAction = null;
        m_PickListAction = null;
        m_DeleteAction = null;
        m_NewAction = null;
        m_EditAction = null;
        m_ExportAction = null;
        m_WindowAdapter = null;
        setName("MobileCollectionSummaryPanel");
    }

    /**
     * Loads the data, then selects the first row through invokeLater, after the current event
     * processing, so the table already holds its rows when focus and selection are set. Nothing is
     * selected when the load returned no rows.
     */
    public void initPanel()
    {
        refresh();
        if(getSummaryTable().getRowCount() > 0)
        {
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    getSummaryTable().requestFocus();
                    setSelectedCollection(0);
                }
            });
        }
        updateStatusBar(true);
    }

    /**
     * Unlimited query. Returns null when the protocol call returns null; otherwise returns its
     * "COLLECTIONTABLE" entry.
     */
    private Vector getSummaryFromServer()
    {
        Map protocol = MobileCollectionProtocol.getCollectionTable();
        if(protocol == null)
        {
            return null;
        } else
        {
            return (Vector)protocol.get("COLLECTIONTABLE");
        }
    }

    /**
     * The same query limited by sLimit, which is either "agency" or a location code from the combo
     * box.
     */
    private Vector getSummaryFromServer(String sLimit)
    {
        Map protocol = MobileCollectionProtocol.getCollectionTable(sLimit);
        if(protocol == null)
        {
            return null;
        } else
        {
            return (Vector)protocol.get("COLLECTIONTABLE");
        }
    }

    /**
     * The limit panels count only if the location panel exists and is shown. pack nulls it
     * otherwise, and getUpperPanel builds the agency panel only in the shown case, which makes the
     * agency dereference here sound. Agency wins over location. If neither radio is selected,
     * nothing is reloaded.
     */
    private void refresh()
    {
        if(m_portlocaLimitPanel != null && m_portlocaLimitPanel.shouldShowPanel())
        {
            if(m_agencyLimitPanel.im_radiobutton.isSelected())
            {
                getSummaryTableModel().setData(getSummaryFromServer("agency"));
            } else
            if(m_portlocaLimitPanel.im_radiobutton.isSelected())
            {
                String sCode = m_portlocaLimitPanel.im_combobox.getCode();
                getSummaryTableModel().setData(getSummaryFromServer(sCode));
            }
        } else
        {
            getSummaryTableModel().setData(getSummaryFromServer());
        }
    }

    /**
     * Fetches with the given code directly, without looking at either radio state. The limit
     * panels' listeners call it.
     */
    private void limit(String sCode)
    {
        getSummaryTableModel().setData(getSummaryFromServer(sCode));
    }

    /**
     * Steps: validate the ID, confirm using the row's name (or a no-name phrase), ask the server
     * to delete, check the reply, reload, then reselect. The name is read by index before the
     * reload changes the rows. After the reload the same index is selected, clamped to the last
     * row. For example, deleting index 4 of 5 rows leaves 4 rows, so index 3 is selected.
     */
    private void deleteCollection(IndexID ids)
    {
        String collectionID = ids.getID();
        if(!MobileCollectionUtil.validateCollectionID(this, collectionID))
        {
            return;
        }
        StringBuffer message = new StringBuffer();
        message.append(m_String.getString("Are you sure you want to delete"));
        String name = getSummaryTableModel().getName(ids.getIndex());
        if(name == null || name.equals(""))
        {
            name = m_String.getString("the collection with no name");
        }
        message.append(" ").append(name).append("?");
        if(!milmsgbox.doOkCancel(this, m_String.getString("Deletion Confirmation"), message.toString()))
        {
            return;
        }
        Map protocol = MobileCollectionProtocol.deleteCollection(collectionID);
        if(!MobileCollectionUtil.checkCollectionID(this, protocol))
        {
            return;
        }
        refresh();
        int rowCount = getSummaryTable().getRowCount();
        if(rowCount <= 0)
        {
            return;
        }
        int delRow = ids.getIndex();
        if(delRow >= rowCount)
        {
            delRow = rowCount - 1;
        }
        setSelectedCollection(delRow);
    }

    /**
     * Runs as a Task. readyTransfer asks the server to prepare the move. cleanup is called
     * straight after the reply, before any check, so it runs on every path. A bad next location
     * reports that location; okToTransfer "true" leads to a confirmation, then a commit or
     * cancelTransfer. Any other reply lists the item problems grouped by
     * TRANSFER_ERROR_DEFINITIONS.
     */
    private void transferCollection(final String collectionID)
    {
        if(!MobileCollectionUtil.validateCollectionID(this, collectionID))
        {
            return;
        }
        MobileCollectionUtil.Task task = new MobileCollectionUtil.Task(3, this) {

            protected void doTask()
            {
                Map protocol = MobileCollectionProtocol.readyTransfer(collectionID);
                cleanup();
                if(!MobileCollectionUtil.checkCollectionID(MobileCollectionSummaryPanel.this, protocol))
                {
                    return;
                }
                String badLocation = (String)protocol.get("badNextLocation");
                if(badLocation != null)
                {
                    showError(MobileCollectionSummaryPanel.m_String.getString("Transfer failed, bad next location: ") + badLocation);
                    return;
                }
                String okToTransfer = (String)protocol.get("okToTransfer");
                if(okToTransfer != null && okToTransfer.equals("true"))
                {
                    System.out.println("ready transfer");
                    if(isConfirmTransfer())
                    {
                        commitTransfer(collectionID);
                    } else
                    {
                        MobileCollectionProtocol.cancelTransfer();
                    }
                } else
                {
                    showTransferError(protocol);
                    System.out.println("transfer aborted");
                }
            }

            public void run()
            {
                doTask();
            }

        };
        task.start();
    }

    /**
     * commitTransfer and cancelTransfer take no ID. The shown code calls them only right after a
     * successful readyTransfer. After committing, the table reloads and the row is found again by
     * ID, because its position may have changed.
     */
    private void commitTransfer(final String collectionID)
    {
        MobileCollectionUtil.Task task = new MobileCollectionUtil.Task(4, this) {

            protected void doTask()
            {
                MobileCollectionProtocol.commitTransfer();
                System.out.println("transfer ok");
                refresh();
                setSelectedCollection(collectionID);
            }

        };
        task.start();
    }

    private void showError(String errmsg)
    {
        milmsgbox msg = new milmsgbox(milmsgbox.WARNING_DIALOG);
        msg.addMessage(errmsg);
        msg.showDialog(this);
    }

    /**
     * Collects the protocol's error lists, each under the heading mapped from its key, into one
     * scrollable, printable message.
     */
    private void showTransferError(Map protocol)
    {
        LinkedList errorList = new LinkedList();
        MobileCollectionUtil.getErrorsFromProtocol(protocol, errorList, TRANSFER_ERROR_DEFINITIONS);
        computil.showScrollablePrintableMessage(this, m_String.getString("Collection transfer error"), errorList);
    }

    /**
     * Each pair maps a protocol reply key to the localized heading shown above its list of items.
     * There are five such keys.
     */
    private static String[][] createTransferErrorDefinitions()
    {
        String ret[][] = new String[5][2];
        ret[0] = (new String[] {
            "nonExistItems", m_String.getString("The following items do not exist")
        });
        ret[1] = (new String[] {
            "itemsBusy", m_String.getString("The following items are in use")
        });
        ret[2] = (new String[] {
            "activeItems", m_String.getString("The following items are in other active collections")
        });
        ret[3] = (new String[] {
            "badLocItems", m_String.getString("The following items have bad next locations")
        });
        ret[4] = (new String[] {
            "itemsVirtual", m_String.getString("The following items are virtual records")
        });
        return ret;
    }

    /**
     * Option buttons are numbered in the order they were added, so 0 means Transfer. Any other
     * result, including Cancel (1), counts as no.
     */
    private boolean isConfirmTransfer()
    {
        milmsgbox msg = new milmsgbox(milmsgbox.PLAIN_DIALOG);
        msg.setTitle("Transfer Confirmation");
        msg.addOptButton("&Transfer");
        msg.addOptButton("&Cancel");
        msg.addMessage("Perform Transfer?");
        Integer result = (Integer)msg.showDialog(this);
        return result.intValue() == 0;
    }

    /**
     * Returns null when nothing is selected. Otherwise it pairs the selected row with the string
     * form of its stored ID.
     */
    private IndexID getSelectedCollectionIndexID()
    {
        ListSelectionModel lsm = getSummaryTable().getSelectionModel();
        if(lsm.isSelectionEmpty())
        {
            return null;
        } else
        {
            int row = lsm.getMinSelectionIndex();
            String ID = getSummaryTableModel().getRowID(row).toString();
            return new IndexID(row, ID);
        }
    }

    /**
     * The location panel is built first. If the server offered no location codes, this returns
     * null before the agency panel exists, leaving m_agencyLimitPanel null; pack then nulls
     * m_portlocaLimitPanel too. The two panels sit side by side in a 1x2 grid.
     */
    private JPanel getUpperPanel()
    {
        m_portlocaLimitPanel = new PortlocaLimitPanel();
        m_portlocaLimitPanel.startPanel();
        if(!m_portlocaLimitPanel.shouldShowPanel())
        {
            return null;
        }
        m_portlocaLimitPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        m_agencyLimitPanel = new AgencyLimitPanel();
        m_agencyLimitPanel.startPanel();
        m_agencyLimitPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        m_upperPanel = new JPanel(new GridLayout(1, 2));
        m_upperPanel.add(m_portlocaLimitPanel);
        m_upperPanel.add(m_agencyLimitPanel);
        return m_upperPanel;
    }

    /**
     * Builds everything once. In order: the table, its selection and mouse listeners, the Enter
     * binding, the popup menu, then the layout. When the "mobile_agencyview" option is off, only
     * the table is shown. When it is on but the user serves no locations, or the upper panel came
     * back null, the location panel is nulled so refresh falls back to the unlimited query.
     */
    public void pack()
    {
        if(m_bPacked)
        {
            return;
        }
        m_bPacked = true;
        m_Table = new SummaryTable();
        // Single selection, so the min and max selection index always agree.
        // getSelectedCollectionIndexID relies on this.
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.addMouseListener(this);
        // Enter opens the selected collection for editing just like a
        // double-click.
        m_Table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "EditMobileCollection");
        m_Table.getActionMap().put("EditMobileCollection", new EditCollectionAction());
        initializePopupMenu();
        setLayout(new BorderLayout());
        if(!EOFactory.getEOBoolean("mobile_agencyview", false))
        {
            m_Scrollpane = new JScrollPane(getSummaryTable());
            m_Scrollpane.setBackground(getBackground());
            add(m_Scrollpane, "Center");
        } else
        {
            // Must be assigned before getUpperPanel, because PortlocaLimitPanel.init preselects
            // this value in its combo box.
            m_sLocServed = login.instance().getLocationsServed();
            JPanel upperPanel = getUpperPanel();
            if(m_sLocServed == null || m_sLocServed.length() <= 0 || upperPanel == null)
            {
                m_portlocaLimitPanel = null;
                m_Scrollpane = new JScrollPane(getSummaryTable());
                m_Scrollpane.setBackground(getBackground());
                add(m_Scrollpane, "Center");
            } else
            {
                add(upperPanel, "North");
                m_Scrollpane = new JScrollPane(getSummaryTable());
                m_Scrollpane.setBackground(getBackground());
                add(m_Scrollpane, "Center");
            }
        }
    }

    /**
     * A null ID means "new": the collection is created on the server first, and a null result
     * stops with a warning. If the detail panel fails to init, the dialog is disposed unseen.
     * Otherwise the dialog is shown as modal. Disposal, reload and reselection by ID happen after
     * show returns.
     */
    private void showCollectionPanel(String collectionID)
    {
        boolean bIsNew = collectionID == null;
        if(collectionID == null)
        {
            collectionID = MobileCollectionProtocol.newCollection("", null, true, "", false);
        }
        if(collectionID == null)
        {
            milmsgbox.doWarning(this, m_String.getString("Warning"), m_String.getString("Cannot create new collection"));
            return;
        }
        iiidialog dialog = getDialog();
        if(!m_DetailPanel.init(collectionID, bIsNew))
        {
            dialog.dispose();
            return;
        } else
        {
            m_DetailPanel.requestFocus();
            dialog.show();
            dialog.dispose();
            refresh();
            setSelectedCollection(collectionID);
        }
    }

    /**
     * getDialog is called here only to give the detail panel a parent; the dialog is never shown.
     * The Task loads the collection, then prints its pick list and clears the data. Its overridden
     * cleanup also disposes that dialog, and cleanup is called on both paths, before printing on
     * the success path.
     */
    private void pickListCollection(final String collectionID)
    {
        if(!MobileCollectionUtil.validateCollectionID(this, collectionID))
        {
            return;
        }
        final iiidialog dialog = getDialog();
        MobileCollectionUtil.Task task = new MobileCollectionUtil.Task(5, this) {

            protected void doTask()
            {
                if(!m_DetailPanel.initData(collectionID))
                {
                    cleanup();
                    return;
                } else
                {
                    cleanup();
                    m_DetailPanel.printPickList();
                    m_DetailPanel.clearData();
                }
            }

            public void run()
            {
                doTask();
            }

            public void cleanup()
            {
                super.cleanup();
                dialog.dispose();
            }

        };
        task.start();
    }

    /**
     * Empties the table and updates the status bar without forcing the results tray.
     */
    public void clear()
    {
        getSummaryTableModel().clear();
        updateStatusBar(false);
    }

    /**
     * Each action is created only if it is still null, so repeated calls reuse the same objects
     * and their enabled state. Edit, delete, pick list and transfer start disabled until
     * valueChanged sees a selection. Export is enabled only when rows exist. The toolbar handlers
     * call getID without a null check and so depend on that disabling.
     */
    public void setupActions(iiiactionmanager am)
    {
        new iiiimageloader();
        if(m_PrintAction == null)
        {
            m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png") {

                public void actionPerformed(ActionEvent e)
                {
                    printTable();
                }

            };
        }
        if(m_TransferAction == null)
        {
            m_TransferAction = new iiiaction("TransferMobilCollection", "T&ransfer", "Transfer", "Transfer", "next.png") {

                public void actionPerformed(ActionEvent e)
                {
                    transferCollection(getSelectedCollectionIndexID().getID());
                }

            };
        }
        if(m_PickListAction == null)
        {
            m_PickListAction = new iiiaction("PickListMobileCollection", "&Pick List", "PickList", "PickList", "prepare_file.png") {

                public void actionPerformed(ActionEvent e)
                {
                    pickListCollection(getSelectedCollectionIndexID().getID());
                }

            };
        }
        if(m_DeleteAction == null)
        {
            m_DeleteAction = new iiiaction("DeleteMobileCollection", "&Delete", "Delete", "Delete", "delete.png") {

                public void actionPerformed(ActionEvent e)
                {
                    deleteCollection(getSelectedCollectionIndexID());
                }

            };
        }
        if(m_EditAction == null)
        {
            m_EditAction = new iiiaction("EditMobileCollection", "&Edit", "Edit", "Edit", "edit.png") {

                public void actionPerformed(ActionEvent e)
                {
                    editCollection(getSelectedCollectionIndexID().getID());
                }

            };
        }
        if(m_NewAction == null)
        {
            m_NewAction = new iiiaction("NewMobileCollection", "&New", "New", "New", "add_record.png") {

                public void actionPerformed(ActionEvent e)
                {
                    newCollection();
                }

            };
        }
        if(m_ExportAction == null)
        {
            m_ExportAction = new iiiaction("ExportRecord", "&Export", "Export", "Export", "export.png") {

                public void actionPerformed(ActionEvent e)
                {
                    exportCollection();
                }

            };
        }
        am.add("&Tools", m_NewAction, true);
        am.add("&Tools", m_EditAction, true);
        am.add("&Tools", m_DeleteAction, true);
        am.add("&Tools", m_PickListAction, true);
        am.add("&Tools", m_TransferAction, true);
        am.add("&Tools", m_ExportAction, true);
        am.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        m_EditAction.setEnabled(false);
        m_DeleteAction.setEnabled(false);
        m_PickListAction.setEnabled(false);
        m_TransferAction.setEnabled(false);
        enableExportAction();
        super.setupActions(am);
    }

    /**
     * Reflects the row count at the moment of the call; refresh does not call this.
     */
    public void enableExportAction()
    {
        m_ExportAction.setEnabled(getSummaryTable().getRowCount() > 0);
    }

    /**
     * Actions are removed by ID string, which must match the ID each was created with, for example
     * "TransferMobilCollection". Export also removes an "Export" entry.
     */
    public void removeActions(iiiactionmanager am)
    {
        if(m_PrintAction != null)
        {
            am.remove("PrintTable");
        }
        if(m_TransferAction != null)
        {
            am.remove("TransferMobilCollection");
        }
        if(m_PickListAction != null)
        {
            am.remove("PickListMobileCollection");
        }
        if(m_DeleteAction != null)
        {
            am.remove("DeleteMobileCollection");
        }
        if(m_NewAction != null)
        {
            am.remove("NewMobileCollection");
        }
        if(m_EditAction != null)
        {
            am.remove("EditMobileCollection");
        }
        if(m_ExportAction != null)
        {
            am.remove("Export");
            am.remove("ExportRecord");
        }
        super.removeActions(am);
    }

    /**
     * Ignores events in the middle of an adjustment. Edit and pick list only need a selection;
     * transfer and delete also check the row's item count and hidden status.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if(e.getValueIsAdjusting())
        {
            return;
        }
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        boolean enable = !lsm.isSelectionEmpty();
        m_EditAction.setEnabled(enable);
        m_PickListAction.setEnabled(enable);
        m_TransferAction.setEnabled(isEnableTransfer(lsm));
        m_DeleteAction.setEnabled(isEnableDelete(lsm));
    }

    /**
     * One row only. Delete is allowed when the collection has no items or is not ACTIVE. For
     * example, ACTIVE with 3 items gives false, while ACTIVE with 0 items gives true.
     */
    private boolean isEnableDelete(ListSelectionModel lsm)
    {
        if(lsm.isSelectionEmpty())
        {
            return false;
        }
        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();
        if(firstRow != lastRow)
        {
            return false;
        }
        if(lsm.isSelectedIndex(firstRow) && (isCollectionZeroItem(firstRow) || getCollectionStatus(firstRow) != MobileCollectionStatus.ACTIVE))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Transfer needs at least one item and a hidden status other than COMPLETED or UNKNOWN. A row
     * whose status token was missing keeps UNKNOWN and can never be transferred.
     */
    private boolean isEnableTransfer(ListSelectionModel lsm)
    {
        if(lsm.isSelectionEmpty())
        {
            return false;
        }
        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();
        if(firstRow != lastRow)
        {
            return false;
        }
        return !isCollectionZeroItem(firstRow) && getCollectionStatus(firstRow) != MobileCollectionStatus.COMPLETED && getCollectionStatus(firstRow) != MobileCollectionStatus.UNKNOWN;
    }

    /**
     * Reads column 4 (# Items) and depends on it coming back as an Integer.
     */
    private boolean isCollectionZeroItem(int firstRow)
    {
        return ((Integer)getSummaryTableModel().getValueAt(firstRow, 4)).intValue() == 0;
    }

    public void popupMenuCanceled(PopupMenuEvent popupmenuevent)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent popupmenuevent)
    {
    }

    /**
     * The popup items have their own listener objects instead of the actions, so their enabled
     * state is copied from the actions each time the popup opens.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent)
    {
        m_EditMenuItem.setEnabled(m_EditAction.isEnabled());
        m_DeleteMenuItem.setEnabled(m_DeleteAction.isEnabled());
        m_PickListMenuItem.setEnabled(m_PickListAction.isEnabled());
        m_TransferMenuItem.setEnabled(m_TransferAction.isEnabled());
    }

    /**
     * The panel itself is passed as the milprintable.
     */
    private void printTable()
    {
        milprinter.getStandardPrinter().print(this);
    }

    /**
     * The print data holds, in order, a title, the current time, then the table's own rows.
     */
    public void addPrintData(List prtData)
    {
        prtData.add(milstring.getInstance().getString("Mobile Collections"));
        prtData.add(MobileCollectionUtil.getTimeNow());
        getSummaryTable().addPrintData(prtData);
    }

    /**
     * Each popup item gets a new action object, separate from the toolbar and menu actions created
     * in setupActions.
     */
    private void initializePopupMenu()
    {
        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addPopupComponent(getSummaryTable());
        m_PopupMenu.addPopupMenuListener(this);
        milstring m = milstring.getInstance();
        m_EditMenuItem = new iiimenuitem(m.getString("Edit"), '5');
        m_EditMenuItem.addActionListener(new EditCollectionAction());
        m_PopupMenu.addMenuItem(m_EditMenuItem);
        m_DeleteMenuItem = new iiimenuitem(m.getString("Delete"), '7');
        m_DeleteMenuItem.addActionListener(new DeleteCollectionAction());
        m_PopupMenu.addMenuItem(m_DeleteMenuItem);
        m_PickListMenuItem = new iiimenuitem(m.getString("Pick List"), '8');
        m_PickListMenuItem.addActionListener(new PickListCollectionAction());
        m_PopupMenu.addMenuItem(m_PickListMenuItem);
        m_TransferMenuItem = new iiimenuitem(m.getString("Transfer"), '9');
        m_TransferMenuItem.addActionListener(new TransferCollectionAction());
        m_PopupMenu.addMenuItem(m_TransferMenuItem);
    }

    private void newCollection()
    {
        showCollectionPanel(null);
    }

    private void editCollection(String collectionID)
    {
        showCollectionPanel(collectionID);
    }

    /**
     * The export model snapshots the current rows when the dialog opens.
     */
    private void exportCollection()
    {
        ExportDialog ed = new ExportDialog(new MessageKey("Select an export method"), new MCExportModel(getSummaryTableModel()));
        ed.showDialog(this);
    }

    /**
     * Builds a new modal 750x550 dialog on every call. The detail panel is created with the first
     * dialog and moved into each later one through setParentDialog, so it persists across dialogs.
     */
    private iiidialog getDialog()
    {
        if(m_WindowAdapter == null)
        {
            m_WindowAdapter = new CloseWindowAdapter();
        }
        Frame topLevelFrame = getTopLevelFrame();
        iiidialog dialog = new MCDialog(topLevelFrame, m_String.getString("Collection Details"), true);
        WindowUtils.placePopup(dialog, topLevelFrame, new Dimension(750, 550));
        if(m_DetailPanel == null)
        {
            m_DetailPanel = new MobileCollectionDetailPanel(dialog);
            m_DetailPanel.startPanel();
        } else
        {
            m_DetailPanel.setParentDialog(dialog);
        }
        dialog.setWorkPanel(m_DetailPanel);
        return dialog;
    }

    /**
     * The cast holds because pack installs a SummaryTable, whose model is a SummaryTableModel.
     */
    private SummaryTableModel getSummaryTableModel()
    {
        return (SummaryTableModel)getSummaryTable().getModel();
    }

    private BasicTable getSummaryTable()
    {
        return m_Table;
    }

    /**
     * A click count of 2 or more edits the row, but only while the edit action is enabled, which
     * means a row is selected. The null event is fine because the edit handler ignores its event.
     */
    public void mouseClicked(MouseEvent e)
    {
        if(e.getClickCount() >= 2 && m_EditAction.isEnabled())
        {
            m_EditAction.actionPerformed(null);
        }
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    private MobileCollectionStatus getCollectionStatus(int index)
    {
        return getSummaryTableModel().getRowHiddenStatus(index);
    }

    /**
     * bClear empties the status bar first. Unless bForce is set, nothing else happens and false is
     * returned. Otherwise the results tray shows the current location's description.
     */
    public boolean updateStatusBar(boolean bForce, boolean bClear)
    {
        statusbar statusBar = statusbar.getStatusBar(this);
        if(bClear)
        {
            statusBar.clearAll();
        }
        if(!bForce)
        {
            return false;
        } else
        {
            statusBar.setResultsTray(MobileCollectionUtil.getPortLoca().getDesc());
            return true;
        }
    }

    /**
     * Does nothing when the ID is not among the loaded rows, for example when the current limit
     * filters it out.
     */
    private void setSelectedCollection(String collectionID)
    {
        int cur = getSummaryTableModel().getIndexofRow(collectionID);
        if(cur >= 0)
        {
            setSelectedCollection(cur);
        }
    }

    /**
     * Selects a single row and scrolls it into view.
     */
    private void setSelectedCollection(int curIndex)
    {
        getSummaryTable().selectTableIndexMakeVisible(curIndex, curIndex);
    }

    /**
     * Also read by SummaryTableModel's static header array and by createTransferErrorDefinitions.
     */
    private static final milstring m_String = milstring.getInstance();
    private static final String TRANSFER_ERROR_DEFINITIONS[][];
    private boolean m_bPacked;
    private iiipopupmenu m_PopupMenu;
    private iiimenuitem m_EditMenuItem;
    private iiimenuitem m_DeleteMenuItem;
    private iiimenuitem m_PickListMenuItem;
    private iiimenuitem m_TransferMenuItem;
    /**
     * Null until pack; getSummaryTable returns it unchecked.
     */
    private BasicTable m_Table;
    private JScrollPane m_Scrollpane;
    private JPanel m_upperPanel;
    /**
     * Null when the limit panels are not shown, which is what refresh tests.
     */
    private PortlocaLimitPanel m_portlocaLimitPanel;
    private AgencyLimitPanel m_agencyLimitPanel;
    /**
     * One detail panel shared by every collection dialog and by pick list printing.
     */
    private MobileCollectionDetailPanel m_DetailPanel;
    private iiiaction m_PrintAction;
    private iiiaction m_TransferAction;
    private iiiaction m_PickListAction;
    private iiiaction m_DeleteAction;
    private iiiaction m_NewAction;
    private iiiaction m_EditAction;
    private iiiaction m_ExportAction;
    private CloseWindowAdapter m_WindowAdapter;
    /**
     * The user's served location, read in pack and used to preselect the location combo.
     */
    private String m_sLocServed;

    static 
    {
        // Static initializers run in textual order, so m_String is already set when this block
        // builds the localized headings.
        TRANSFER_ERROR_DEFINITIONS = createTransferErrorDefinitions();
    }
}

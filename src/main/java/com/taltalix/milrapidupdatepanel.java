/*
 * Swing panel that applies field changes to records: the user picks a record type, builds a
 * command table of field/value rows with the field picker, and those rows are sent to the server
 * either for one record typed into the record number field (individual mode, Submit) or for a list
 * of record numbers delivered by the range panel (multiple-record and due-date modes). Results are
 * appended to a history table. m_nMode and m_bRangeToolRequired decide the layout that pack()
 * builds and the command table columns that updateFieldTableView() creates, so setMode() always
 * re-packs. m_CurrentRecordID, m_bIsMultiLocation, m_vCurrentLocations and m_sNewLocation carry
 * the checked record and any branch replacement from checkRecnum() and the location dialog into
 * prepareDataVector() and the server calls.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PagingPanel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Segment;

public class milrapidupdatepanel extends iiipanel implements  ActionListener,MouseListener,recordlistener,iiieventlistener {

    public static final String LOCATION_SUBFLD_DELIMITER = "l";

    public static final String NEW_LOCATION = "New Location";

    public static final String OLD_LOCATION = "Old Location";

    public static final int RAPIDUPDATE_PANEL = 1;

    public static final String TOOLS_MENU = "&Tools";
    public static final String SUBMENU_SEARCH = "Rapid Update &Options";
    public static final String ACTN_RAPIDUPDATE = "Update Individual Record";
    public static final String ACTN_REVIEW = "Update Multiple Records";
    public static final String ACTN_DUEDATE = "Update Due Date";

    /**
     * Update modes kept in m_nMode; RAPIDUP_MODE uses the record number field and Submit, the
     * other two use the range panel instead.
     */
    public static final int RAPIDUP_MODE = 0;
    public static final int REVIEW_MODE = 1;
    public static final int DUEDATE_MODE = 2;

    /**
     * Shared localizer used for dialog text, column headers and border titles.
     */
    public static milstring m_String = milstring.getInstance();

    public static final int batchSizeForReviewFileUpdate = 25;

    private static final String YES = "Yes";
    private static final String NO = "No";

    /**
     * Identifiers handed to iiimenuitem for the two right-click menus; actionPerformed() tells the
     * items apart by source object, not by these values.
     */
    private static final int DELETE = 1;
    private static final int DELETEFIELD = 5;
    private static final int VIEWRECORD = 6;

    /**
     * Column indexes of the history table, in the same order as the header string "#|Record
     * No.|Details|Status"; DATA_COLUMN (2) is also the Use Same Data checkbox column of the
     * command table.
     */
    private static final int NUMBER_COLUMN = 0;
    private static final int RECORD_COLUMN = 1;
    private static final int DATA_COLUMN = 2;
    private static final int STATUS_COLUMN = 3;

    // ================================================================
    // Member variables
    // ================================================================
    private JPanel m_OptionPanel;
    private RecordID m_CurrentRecordID = null;
    private RecordNumberField m_RecnumFld;
    private milrapidupdatefield m_ValueField;
    private JLabel m_RecordLabel;
    private JLabel m_NewDataLabel;
    private JLabel m_ValueLabel;
    private JPanel m_FieldPanel;
    private JPanel m_CurrentSelectionPanel;
    private JPanel m_HistoryPanel;
    private JPanel m_DataPanel;
    private JButton m_SubmitButton;
    private JButton m_ClearHistoryButton;
    private JButton m_ClearFieldButton;

    private JPanel m_ButtonPanel = null;
    private iiimenuitem m_Delete = null;
    private iiimenuitem m_DeleteField = null;
    private iiimenuitem m_ViewRecord = null;

    private MouseListener m_popupmouseadapter;
    private String m_sNoItems;
    private String m_sDataItems;
    private miltable m_RecordTable;
    private PagingPanel pagingPanel;
    private commandtable m_DataTable;
    private locationupdatepanel m_LocationUpdatePanel;
    private JScrollPane m_RecordTableScrollPane = null;
    private JScrollPane m_DataTableScrollPane = null;
    private String m_sRecordFreed = null;
    private iiiaction m_EditRecActn;
    private iiiaction m_QuitActn;
    private int m_iAcqPanel = 0;
    private milrangepanel m_oRangePanel;
    /**
     * Starts as RAPIDUP_MODE but the constructor switches it to REVIEW_MODE before the first
     * pack().
     */
    private int m_nMode = RAPIDUP_MODE;
    /**
     * True in review and due-date modes; pack() then shows the range panel instead of the
     * current-command block at the top, and changeTheOptionPanel() leaves out the Submit button.
     */
    boolean m_bRangeToolRequired = false;
    private int m_nCouldNotUpdateRecord = 0;
    /**
     * Command text of the last multiple-record update, reused for the Details column of every
     * history row that update produces.
     */
    private String m_sReviewFileUpdateString = null;
    private String m_sRecordNumberFromReviewFile = null;
    private iiipopupmenu m_RightClickPopupMenu = null;
    private iiipopupmenu m_RightClickPopupMenuForHistoryTable = null;
    /**
     * Field picker; created on the first setupPopupFields() call (inside pack()), so nothing may
     * touch it before the constructor's pack().
     */
    private SierraPopField m_Fields = null;
    /**
     * Parallel to m_FldCodeVector: index i of one describes index i of the other, and both feed
     * the picker entries in that order.
     */
    private Vector m_FldDescVector = null;
    private Vector m_FldCodeVector = null;
    private boolean m_bNewRecordEntered = false;
    private boolean m_bPromptForData = false;
    private boolean m_bTablePopulated = false;
    private boolean m_bClearCommandTable = true;
    /**
     * Set when the current record's branch field holds several codes (displayRecord) or when the
     * user asks to replace specific old codes in review mode; it turns branch rows into "m" rows
     * and routes updates through the location-aware protocol calls.
     */
    private boolean m_bIsMultiLocation = false;
    /**
     * Old location codes that a branch update should replace; filled from the record in
     * displayRecord() and overwritten by the location dialog when the user presses OK.
     */
    private Vector m_vCurrentLocations;
    /**
     * New branch code typed by the user while the multi-location mode is on; sent alongside the
     * old locations.
     */
    private String m_sNewLocation = "";
    /**
     * Running count of records the server reported as not updated; reset only by
     * cleanTheReceivePanel().
     */
    private int m_nTotalNumberOfBusyRecords = 0;

    private combobox m_RecTypeCob;
    private int m_nProgramMode;

    private ApplicationContext m_context = ApplicationContext.Registry.lookup();
    /**
     * Fallback list of one-character record type identifiers used when the server reply has no
     * "primary_recs" value; parseRecordTypes() reads it one character at a time.
     */
    private static String VALID_RECS_DFLT = "bocaipr";

    /**
     * Program modes; the chosen value goes to the server as "gargv0" when asking which record
     * types are available.
     */
    public static final int ACQ_MODE=0;
    public static final int CAT_MODE=1;
    public static final int SER_MODE=2;
    public static final int PROGREG_MODE=3;

    // ================================================================
    // Methods
    // ================================================================

  /**
   * Constructs milrapidupdatepanel. Program mode is acquisition.
   */
    public milrapidupdatepanel() {
        this(ACQ_MODE);
    }

  /**
   * Constructor.
   * @param nProgramMode One of the following:
   * <UL>
   * <LI>{@link #ACQ_MODE}
   * <LI>{@link #CAT_MODE}
   * <LI>{@link #SER_MODE}
   * <LI>{@link #PROGREG_MODE}
   * </UL>
   */
    public milrapidupdatepanel(int nProgramMode) {
        // Kept for findValidRecTypes(), which createRecTypeComboBox() calls a few lines below.
        m_nProgramMode = nProgramMode;

        //
        // create the rapid update field
        //
        m_ValueField = new milrapidupdatefield(this);

        // The combo box must exist before setSelectedRectype() and before setupPopupFields() reads
        // the selected type during pack().
        createRecTypeComboBox();

        m_oRangePanel = new milrangepanel(milrangepanel.Filter.RAPID_UPDATE, true);
        m_oRangePanel.setAllowRangeIndex(false);
        setSelectedRectype(RecordType.BIB);
        m_oRangePanel.setRecordType(RecordType.BIB);
        m_oRangePanel.setFilter(milrangepanel.Filter.RAPID_UPDATE);
        // The panel therefore opens in multiple-record mode with the range tool, whatever the
        // field initializer says.
        m_nMode = REVIEW_MODE;
        m_bRangeToolRequired = true;

        // Both listeners point back to this panel: combo changes go to actionPerformed(), range
        // results arrive in recordAction().
        m_RecTypeCob.addActionListener(this);
        m_oRangePanel.addRecordListener(this);

        m_oRangePanel.setPreferredSize(new Dimension(600,70));
        m_oRangePanel.startPanel();
        m_oRangePanel.setBorder(BorderFactory.createEmptyBorder());

        new FlowLayout(FlowLayout.LEADING);
        GridBagLayout gbc = new GridBagLayout();

        m_CurrentSelectionPanel = new JPanel(new BorderLayout());
        m_HistoryPanel = new JPanel(gbc);
        m_DataPanel = new JPanel(gbc);
        m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        TitledBorder m_HistoryPanelBorder= BorderFactory.createTitledBorder(m_String.getString("History"));
        m_HistoryPanelBorder.setTitleColor(Color.black);
        m_HistoryPanel.setBorder(m_HistoryPanelBorder);

        m_HistoryPanelBorder = BorderFactory.createTitledBorder("Data");
        m_HistoryPanelBorder.setTitleColor(Color.black);
        UIManager.addPropertyChangeListener(new uipropertychangelistener(m_HistoryPanel));
        m_DataPanel.setBorder(m_HistoryPanelBorder);

        Vector v = new Vector(1, 1);
        v.addElement("Field #");
        v.addElement("Data");

        m_RecordTable = new miltable(); // use miltable
        if (AppContext.isWebSkin()) {
            m_RecordTable.setupUI();
        }
        m_RecordTable.addMouseListener(this);
        // Localized header text; it is both the "names" value and the key under which miltable
        // looks for the initial row vector.
        m_sNoItems = m_String.getString("#|Record No.|Details|Status");

        // Set miltable golden data
        Hashtable htEmpty = new Hashtable();
        // miltable builds its model from this table: "names" holds pipe-separated headers,
        // "coltypes" the matching column types, and the entry keyed by the header string holds the
        // starting rows (none here).
        htEmpty.put("names", m_sNoItems);
        htEmpty.put("coltypes", "recordnumber|record|details|status");
        Vector vEmptyHistory = new Vector();
        htEmpty.put(m_sNoItems, vEmptyHistory);
        m_RecordTable.setModel(htEmpty); //set miltable model

        m_RecordTable.setRowSelectionAllowed(true);

        // Paging is switched on only for the web skin; pack() adds the paging bar only when this
        // model reports paging enabled.
        miltablemodel recordTableModel = m_RecordTable.getTableModel();
        if (AppContext.isWebSkin()) {    // enable paging on web skin only
            recordTableModel.enablePaging();
            pagingPanel = new PagingPanel(recordTableModel);
        }

        // Custom renderers go on the number and status columns only; the status renderer colours
        // rows whose status is not "Processed".
        TableColumnModel cm = m_RecordTable.getColumnModel();
        TableColumn column = cm.getColumn(STATUS_COLUMN);
        TableColumn recordNumberColumn = cm.getColumn(NUMBER_COLUMN);

        // add cell renderers for number and status column
        NumberCellRenderer recordNumberColumnRenderer = new NumberCellRenderer();
        ColoredTableCellRenderer statusColumnRenderer = new ColoredTableCellRenderer();
        column.setCellRenderer(statusColumnRenderer);
        recordNumberColumn.setCellRenderer(recordNumberColumnRenderer);

        // set the size of columns
        for (int i = 0; i < 4; i++) {
            // Widths for the first three columns; the status column keeps its default width.
            column = m_RecordTable.getColumnModel().getColumn(i);
            if (i == NUMBER_COLUMN)
                setColumnSize(column, 50, 50);
            else if (i == RECORD_COLUMN)
                setColumnSize(column, 85, 85);
            else if (i == DATA_COLUMN)
                setColumnSize(column, 450, 350);
        }

        // Fixed preferred sizes so the history table keeps a usable height when the panel is
        // re-laid out.
        m_RecordTableScrollPane = new JScrollPane(m_RecordTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        m_RecordTableScrollPane.setPreferredSize(new Dimension(500,400));
        m_RecordTableScrollPane.setBackground(this.getBackground());
        m_RecordTable.setPreferredScrollableViewportSize(new Dimension(550, 450));

        // Add the submit button
        m_SubmitButton = computil.getJButton("&Submit");
        // Submit starts disabled and is enabled only after isValidRecID() accepts a record.
        m_SubmitButton.addActionListener(this);
        m_SubmitButton.addMouseListener(this);
        // The clear buttons below stay disabled until a command row or history row exists.
        m_SubmitButton.setEnabled(false);

        m_ClearHistoryButton = computil.getJButton("C&lear History");
        m_ClearHistoryButton.addActionListener(this);
        m_ClearHistoryButton.setEnabled(false);

        m_ClearFieldButton = computil.getJButton("Clear All Comman&ds");
        m_ClearFieldButton.addActionListener(this);
        m_ClearFieldButton.setEnabled(false);

        m_ButtonPanel.add(m_ClearHistoryButton);
        m_ButtonPanel.add(m_ClearFieldButton);

        // Add everything to the history panel
        m_HistoryPanel.add(m_RecordTableScrollPane, new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));

        // Create all the options components to receive the panel
        makeTheOptions();

        // Must run before pack(): updateFieldTableView() registers the new command table with
        // m_RightClickPopupMenu.
        setRightClickMenu();

        // The panel listens to its own record events as well; recordAction() ignores any event
        // whose source is not a milrangepanel.
        addRecordListener(this);
        pack();

        // This call replaces m_popupmouseadapter with a new instance, and that instance is the one
        // attached to both tables below.
        setRightClickMenuForHistoryTable();
        m_RightClickPopupMenuForHistoryTable.addPopupComponent(m_RecordTable);
        // One adapter serves both tables; it picks the menu by the component that raised the mouse
        // event.
        m_RecordTable.addMouseListener(m_popupmouseadapter);
        m_DataTable.addMouseListener(m_popupmouseadapter);
    }

    public void setRangeStartBtnEnabled(boolean bEnabled) {
        m_oRangePanel.setGoButtonEnabled(bEnabled);
    }

    /**
     * Arm contained controls and lay them out.
     */
    public void pack() {
        // Everything is rebuilt on each call, which happens in the constructor and on every mode
        // change.
        removeAll();

        // updateFieldTableView() follows, creating a new command table whose columns depend on
        // m_nMode, so command rows do not survive a re-pack.
        setLayout(new BorderLayout());
        // only create the data table when we're packing
        updateFieldTableView(); // part of the current command panel

        System.out.println("Packing " + m_bRangeToolRequired);

        // The paging bar takes the south slot first; the individual-mode branch later puts the
        // button panel in that same slot.
        if (AppContext.isWebSkin() && m_RecordTable.getTableModel().isPagingEnabled()) {  // web skin has paging table
            add(pagingPanel, BorderLayout.SOUTH);
        }

        // Individual mode shows record type, current command and history; range modes put the
        // range panel under the record type selector and move command, history and buttons into a
        // centre panel.
        if (!m_bRangeToolRequired) {

            // View by default
            JPanel topPanel = new JPanel(new BorderLayout());
            JPanel recSelectPanel = new JPanel(new FlowLayout());;
            recSelectPanel.add(computil.getJLabelFor("Select Record Type to Modify", m_RecTypeCob));
            recSelectPanel.add(m_RecTypeCob);
            topPanel.add(recSelectPanel, BorderLayout.NORTH);
            topPanel.add(m_CurrentSelectionPanel, BorderLayout.SOUTH);
            add(topPanel, BorderLayout.NORTH);

            add(m_HistoryPanel, BorderLayout.CENTER);
            add(m_ButtonPanel, BorderLayout.SOUTH);

            setupPopupFields();

        } else {

            iiipanel mainPanel= new iiipanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(m_CurrentSelectionPanel, BorderLayout.NORTH);
            mainPanel.add(m_HistoryPanel, BorderLayout.CENTER);
            mainPanel.add(m_ButtonPanel, BorderLayout.SOUTH);


            JPanel topPanel = new JPanel(new BorderLayout());
            JPanel recSelectPanel = new JPanel(new FlowLayout());;

            recSelectPanel.add(computil.getJLabelFor("Select Record Type to Modify", m_RecTypeCob));
            recSelectPanel.add(m_RecTypeCob);

            topPanel.add(recSelectPanel, BorderLayout.NORTH);
            topPanel.add(m_oRangePanel, BorderLayout.SOUTH);
            add(topPanel, BorderLayout.NORTH); // add the range panel;

            setupPopupFields();

            add(mainPanel, BorderLayout.CENTER);
            // The range panel is forced to its review filter and its start button stays disabled
            // until populateTheFieldTable() adds a command row.
            m_oRangePanel.m_FilterTypes.setSelectedItem(milrangepanel.REVIEW_STR);
            setRangeStartBtnEnabled(false);
        }

        // Needs m_Fields, which setupPopupFields() has just created or refreshed in either branch.
        changeTheOptionPanel();
        invalidate();
        validate();
        repaint();
    }

    /**
     * Asks the current user for permission number 8; setAuthorization() enables or disables the
     * whole panel on this answer.
     */
    private boolean hasAuthorization() {
        user theUser = user.getCurrentUser();
        return theUser.hasAuthorization(8);
    }

    /**
     * With the permission, re-reads the allowed record types and resets the record number prefix;
     * without it, disables input and clears the history.
     */
    public void setAuthorization() {
        if (hasAuthorization()) {
            setEnabled(true);
            m_RecnumFld.setEnabled(true);
            m_RecnumFld.requestFocus();
            createRecTypeComboBox();
            // Due-date mode locks the picker on field "65" and the record type selector, and
            // starts with an empty date and no commands.
            if (m_nMode == DUEDATE_MODE) {
                m_Fields.setSelectedCode("65");
                m_Fields.asComponent().setEnabled(false);
                m_RecTypeCob.setEnabled(false);
                ((AnyDatefield)m_ValueField.getComponent()).clearDate();
                m_DataTable.clearTable();
            }
            m_RecnumFld.setRecordType(getSelectedRectype());
        } else {
            setEnabled(false);
            cleanTheReceivePanel();
            m_RecnumFld.setEnabled(false);
        }
    }

    public void setAcqPanel(int iAcqPanel) {
        m_iAcqPanel = iAcqPanel;
    }

    /**
     * Returns a disabled 90x25 button in a small bold font with this panel as its action listener;
     * the caller places it.
     */
    private JButton addButton(ButtonGroup buttonGroup, String description) {
        Dimension m_dFixedFieldSize = new Dimension(90, 25);

        JButton button = computil.getJButton(description);
        button.setToolTipText(description);
        button.addActionListener(this);
        button.setPreferredSize(m_dFixedFieldSize);
        Font f = new Font("SansSerif", Font.BOLD, 10);
        button.setFont(f);
        button.setEnabled(false);
        return button;
    }

    /**
     * Record number text fields get 10 columns, others 15; either way ENTER reaches
     * actionPerformed().
     */
    public JTextField addTextField(boolean m_bWhetherRecordTextField) {
        JTextField textField = null;
        if (!m_bWhetherRecordTextField) {
            textField = new SierraJTextField(15);
        } else {
            textField = new SierraJTextField(10);
        }
        textField.addActionListener(this);
        return textField;
    }

    public JLabel addLabel(String m_Description, JComponent c) {
        JLabel label = computil.getJLabelFor(m_Description, c);
        return label;
    }

    /**
     * Moves focus to the field picker; with clearField the selection is dropped and the value
     * editor disabled until a field is chosen again.
     */
    public void putFocusOnFields(boolean clearField) {
        m_Fields.asComponent().requestFocus();
        if (clearField) {
            m_Fields.clearSelection();
            m_ValueField.getComponent().setEnabled(false);
        }
    }

    public void putFocusOnFields() {
        m_Fields.asComponent().requestFocus();
        m_Fields.clearSelection();
        m_ValueField.getComponent().setEnabled(false);
    }

    /** Check if field at position num can be edited. */
    private boolean fieldNotEditable(String s) {
        // Field "22" is hidden from the picker when the EO setting has_valadd is true or
        // discount_type is "v"; missing settings default to false and " ", which leave the field
        // editable.
        String sDiscount = EOFactory.getEOString("discount_type", " ");
        if (s.equals("22") && (EOFactory.getEOBoolean("has_valadd", false) || sDiscount.equals("v"))) {
            // Value added vendor is edi enabled.
            // Don't allow editing of Ship Method
            return true;
        }
        return false;
    }

    /**
     * Setup the fields to show up in the PopUp menu.
     */
    private void setupPopupFields() {
        // Rebuilds the picker entries for the selected record type: editable fixed fields from the
        // "milrapidup" edit options, then (for items) the due-date field, then variable field
        // tags, in that order.
        System.out.println("called setupPopFields");

        // The set the field codes for each type of popup field
        editoptions opt = editoptions.getOptions("milrapidup");

        // ORDER is only a fallback while the combo box does not yet exist.
        RecordType rectype = RecordType.ORDER;
        if(m_RecTypeCob!=null)
          rectype = getSelectedRectype();

        List fixSpecs = opt.getDispCodeFix(rectype);
        // Fixed field numbers are converted to their string codes, e.g. the spec with fixnum 65
        // becomes "65", which is also what the picker returns as the selected code.
        m_FldCodeVector = new Vector(fixSpecs.size());
        int cnt = fixSpecs.size();
        for (int i=0; i<cnt; i++) {
            FieldSpec.Fix spec = (FieldSpec.Fix)fixSpecs.get(i);
            String s = FieldUtils.getFixnumStr(spec.getFixnum());
            if (!fieldNotEditable(s))
                m_FldCodeVector.add(s);
        }

        m_FldDescVector = new Vector(m_FldCodeVector.size());
        Iterator iter = m_FldCodeVector.iterator();
        while (iter.hasNext()) {
            m_FldDescVector.add(fixflds.getName((String)iter.next()));
        }

        // items also offer the due date field
        FieldSpec.Fix dueSpec = null;
        String sDue = "";
        // Items always get the due-date field appended here; it is removed again below unless the
        // panel is in due-date mode.
        if (rectype==RecordType.ITEM) {
	          dueSpec = FieldSpecFactory.getFix("65");
	          sDue = FieldUtils.getFixnumStr(dueSpec.getFixnum());
            m_FldCodeVector.add(sDue);
            m_FldDescVector.add(fixflds.getName(sDue));
        }

        List varSpecs = opt.getDispCodeVar(rectype);
        Vector vVarCode = new Vector(varSpecs.size());
        int cnt1 = varSpecs.size();
        for (int i=0; i<cnt1; i++) {
          FieldSpec.Var spec = (FieldSpec.Var)varSpecs.get(i);
          // Tag 'M' is dropped for every type, tags '7' and '8' for sections and '=' for patrons.
          if (spec.getTag()!='M'&&!( (rectype== RecordType.SECTION &&spec.getTag()=='7') ||
                                     (rectype==RecordType.SECTION &&spec.getTag()=='8') ||
                                     (rectype==RecordType.PATRON&&spec.getTag()=='=')) ) {
            vVarCode.add(String.valueOf(spec.getTag()));
	        }
        }

        Vector vVarDesc = new Vector(vVarCode.size());
        iter = vVarCode.iterator();
        while (iter.hasNext()) {
            vVarDesc.add(varflds.getName(rectype,(String)iter.next()));
        }

        // Variable tags follow the fixed codes, so the picker lists fixed fields first; their
        // one-character codes are what prepareDataVector() later marks as "v".
        m_FldCodeVector.addAll(vVarCode);
        m_FldDescVector.addAll(vVarDesc);

        // The first call creates the picker; later calls reuse it and only replace its entries, so
        // its event listener is registered once.
        if (m_Fields==null) {
	        System.out.println("m_FldCodeVector = "+m_FldCodeVector);
            DefaultPopModel model = new DefaultPopModel();
            // Removal is by value, dropping the due-date code and its description from the two
            // parallel vectors together so their indexes stay aligned.
            if (m_nMode!=DUEDATE_MODE && rectype == RecordType.ITEM) {
                m_FldCodeVector.remove(sDue);
                m_FldDescVector.remove(fixflds.getName(sDue));
            }
            int cnt2 = m_FldCodeVector.size();
            for (int i=0; i<cnt2; i++) {
                model.add(new DefaultPopModel.Entry(m_FldCodeVector.get(i), m_FldDescVector.get(i)));
            }

            int extraWidth = 0;
            // The web skin uses SWPopField and a 100-pixel wider box, so the picker is 180 pixels
            // wide there and 80 elsewhere.
            if (AppContext.isWebSkin()) {
                m_Fields=new SWPopField(model, -1);
                extraWidth = 100;
            } else {
                m_Fields=new PopField(model);
            }
            m_Fields.setShowAll(true);
            m_Fields.setSeparator(" ");
            m_Fields.asComponent().setPreferredSize(new Dimension(80+extraWidth,20));
            m_Fields.setUseBorder(true);
            // add listener, for a suggestion chosen
            m_Fields.addiiieventlistener(this);
        } else {
            // The existing model is emptied and refilled in place, then set back so the picker
            // refreshes its display.
            PopModel model = m_Fields.getModel();
            model.removeAll();
            if (m_nMode!=DUEDATE_MODE && rectype == RecordType.ITEM) {
                m_FldCodeVector.remove(sDue);
                m_FldDescVector.remove(fixflds.getName(sDue));
            }
            int cnt2 = m_FldCodeVector.size();
            for (int i=0; i<cnt2; i++) {
                model.add(new DefaultPopModel.Entry(m_FldCodeVector.get(i), m_FldDescVector.get(i)));
            }
            m_Fields.setModel(model);
        }
        m_Fields.clearSelection();
    }

    private void doLocationUpdate()
    {
        // Modal dialog in which the user lists the old branch codes that the new branch should
        // replace.
        milmsgbox m = new milmsgbox(m_String.getString("Update Location"), milmsgbox.PLAIN_DIALOG);

        // The location panel is created once and reused for later dialogs.
        if (m_LocationUpdatePanel==null)
            m_LocationUpdatePanel=new locationupdatepanel();

        // set panel to be empty
        m_LocationUpdatePanel.setEntries(m_vCurrentLocations);
        // Choices offered are limited to m_vCurrentLocations (or the full code list when that is
        // null), while the table of chosen codes always starts empty.
        m_LocationUpdatePanel.clearTable();

        m_LocationUpdatePanel.pack();
        m.addObjElement(m_LocationUpdatePanel);

        final JButton okBtn=m.addOptButton("&OK");
        m.addOptButton("&Cancel");

        // The location panel fires a cursor event when ENTER is pressed with nothing selected;
        // this listener turns that into pressing OK.
        cursorlistener cl = new cursorlistener() {
            public void cursorEvent(cursorevent e) {
                if (e.getSource() instanceof locationupdatepanel) {
                    m.setValue(okBtn);
                }
            }
        };
        m_LocationUpdatePanel.addCursorListener(cl);
        m.setInitFocusElement(m_LocationUpdatePanel);

        // showDialog() blocks until a button is pressed; the listener is removed afterwards so the
        // reused panel does not keep stale dialogs.
        int result = ((Integer)m.showDialog(this)).intValue();
        m_LocationUpdatePanel.removeCursorListener(cl);

        // Result 0 is OK: the chosen codes replace m_vCurrentLocations; Cancel keeps the previous
        // list.
        if (result==0) {
            m_vCurrentLocations = m_LocationUpdatePanel.getOldLocations();
        }
    }

    /**
     * Executed when submit button is pushed.
     */
    private void doSubmit() {
        // Must display record history to reflect changes made.
        if (sendRecordDetails()) {
            // The history row is written only after the server accepted the change, so failed
            // submits leave no history entry.
            populateTheTable(false, null);

            // Reset the options panel.
            m_Fields.clearSelection();
        }
    }

    /**
     * Connect to server and pass the field changes to be made on the current record.
     */
    public boolean sendRecordDetails() {
        // The command rows are sent as "code|value|kind" strings built by prepareDataVector().
        boolean recordUpdatedSuccessfully = false;
        Vector dataVectorToSend = prepareDataVector();
        Hashtable ht;
        // Branch updates on multi-location records also send the old codes to replace and the new
        // code.
        if ( m_bIsMultiLocation ) {
            ht = milstdprotocol.sendRecordData(dataVectorToSend,
                                               m_vCurrentLocations,
                                               m_sNewLocation);
        } else {
            ht = milstdprotocol.sendRecordData(dataVectorToSend);
        }

        // Any status other than "ok" counts as failure; Submit is disabled only on success, so a
        // failed command can be resent.
        if (ht.get("status").equals("ok")) {
            recordUpdatedSuccessfully = true;
            m_SubmitButton.setEnabled(false);
            return true;
        }

        // Failure shows a fixed error message and returns false, so doSubmit() adds no history
        // row.
        milmsgbox m_MessageBox = new milmsgbox("Message", milmsgbox.PLAIN_DIALOG);
        m_MessageBox.setTitle("Error");
        m_MessageBox.addOptButton("&OK");
        m_MessageBox.addMessage("The record could not be updated");
        ((Integer)m_MessageBox.showDialog(this)).intValue();

        return false;
    }

    /**
     * Creates JTextFields and buttons for user to type in data.
     */
    private void makeTheOptions() {
        // Builds the labels and record number field used by changeTheOptionPanel(); the panel
        // itself is filled there.
        m_OptionPanel = new JPanel();

        m_RecnumFld = new RecordNumberField();
        m_RecnumFld.addActionListener(this);
        m_RecordLabel = addLabel("Record # :", m_RecnumFld);

        // On the constructor's call the picker does not exist yet, so this label starts without a
        // target component.
        m_NewDataLabel = addLabel("Field :", m_Fields==null?null:m_Fields.asComponent());

        m_ValueLabel = addLabel("Value :", m_ValueField.getComponent());

        // updateFieldTableView() later removes and re-adds this same option panel below the
        // command table.
        m_CurrentSelectionPanel.add(m_OptionPanel, BorderLayout.SOUTH);
        TitledBorder m_CurrentSelectionPanelBorder = BorderFactory.createTitledBorder(m_String.getString("Current Command"));
        m_CurrentSelectionPanelBorder.setTitleColor(Color.black);
        m_CurrentSelectionPanel.setBorder(m_CurrentSelectionPanelBorder);
        UIManager.addPropertyChangeListener(new uipropertychangelistener(m_CurrentSelectionPanel));
    }

    /**
     * Rebuilds the option panel fields for the current mode and selected field.
     */
    private void changeTheOptionPanel() {
        // Remove all previous components
        if(m_OptionPanel!=null)
        {
            // The option panel is refilled from scratch on every call so its contents match the
            // current mode and value editor.
            m_OptionPanel.removeAll();
            m_OptionPanel.setLayout(null);
        }

        // Only individual mode offers the record number field; range modes take their records from
        // the range panel.
        if (m_nMode == RAPIDUP_MODE) {
            FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 10, 10);
            m_OptionPanel.setLayout(flowLayout);

            m_OptionPanel.add(m_RecordLabel);
            m_OptionPanel.add(m_RecnumFld);
        } else {
            FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER, 10, 10);
            m_OptionPanel.setLayout(flowLayout);
        }

        m_OptionPanel.add(m_NewDataLabel);
        m_OptionPanel.add(m_Fields.asComponent());

        // Due-date mode always edits field "65" and the user cannot pick another field.
        if (m_nMode == DUEDATE_MODE) {
                m_Fields.setSelectedCode("65");
                m_Fields.asComponent().setEnabled(false);
        } else {
                m_Fields.asComponent().setEnabled(true);
        }

        m_OptionPanel.add(m_ValueLabel);

        m_OptionPanel.add(m_ValueField.getComponent());
        // Entering due-date mode starts with an empty date and an empty command table.
        if (m_ValueField.getComponent() instanceof AnyDatefield && m_nMode==DUEDATE_MODE) {
            ((AnyDatefield)m_ValueField.getComponent()).clearDate();
            if (m_DataTable!=null)
            m_DataTable.clearTable();
        }
        // The value editor is usable only while a picker entry is selected (index above -1).
        m_ValueField.getComponent().setEnabled(m_Fields.getSelectedIndex() > -1);

        // Range modes start updates from the range panel, so no Submit button is shown.
        if (!m_bRangeToolRequired) {
            m_OptionPanel.add(m_SubmitButton);
        }

        // Add the option panel to make it visible
        m_OptionPanel.invalidate();
        m_OptionPanel.validate();
        m_OptionPanel.repaint();
    }

    /**
     * Fills the history table everytime an operation is executed.
     *
     * @param forReviewFileUpdate
     *     whether we are updating records from a review file.
     * @param recordNumbersFromReviewFile
     *     Vector of "record|status" entries returned for the review file update
     */
    private void populateTheTable(boolean forReviewFileUpdate, Vector recordNumbersFromReviewFile) {
        // Joins command rows as "field = value;  " per row; for rows ("a X","1") and ("b Y","2")
        // the text is "a X = 1;  b Y = 2;  ", and dropping the last two characters gives "a X = 1;
        // b Y = 2;" for the Details column.
        StringBuffer data = new StringBuffer();
        miltablemodel model = (miltablemodel)m_DataTable.getModel();
        int nSize = model.getRowCount();
        String processed = "Processed";

        // In individual mode only rows with Use Same Data checked are included, matching what
        // prepareDataVector() sends.
        for (int i=0; i < nSize; i++) {
            if (m_nMode==RAPIDUP_MODE) {
                if(((Boolean)model.getValueAt(i,DATA_COLUMN)).booleanValue())
                    data.append((String)model.getValueAt(i, 0) + " = " + (String)model.getValueAt(i, 1) + ";  ");
            } else {
                data.append((String)model.getValueAt(i, 0) + " = " + (String)model.getValueAt(i, 1) + ";  ");
            }
        }

        Hashtable ht = new Hashtable();
        miltablemodel m = m_RecordTable.getTableModel();
        Vector cnames = m.getColumnNames();
        String dataSent = data.toString();

        if (forReviewFileUpdate) {
            m_sReviewFileUpdateString = dataSent;
        }

        String recordNumber = null;

        // No command text means nothing was sent, so no history row is added.
        if (dataSent.length() == 0) {
            return;
        }

        // populating the record table
        if (!forReviewFileUpdate) { // this is the case when individual records are been modified
            // An individual update needs the record accepted by isValidRecID().
            if (m_CurrentRecordID == null) {
                return;
            }

            // populating the table row with status 'Processed'.
            for (int i = 0; i < cnames.size(); i++) {
                // The number column receives the count of command rows and the record column the
                // name of the current record; the status is always "Processed".
                if (i == NUMBER_COLUMN) {
                    ht.put(cnames.elementAt(i), new Integer(nSize).toString());
                } else if (i == RECORD_COLUMN) {
                    ht.put(cnames.elementAt(i), m_CurrentRecordID.getName());
                } else if (i == DATA_COLUMN) {
                    ht.put(cnames.elementAt(i), dataSent.substring(0, dataSent.length() - 2));
                } else if (forReviewFileUpdate != true) {
                    ht.put(cnames.elementAt(i), processed); // make the status as processed
                }
            }
            m_RecordTable.addRow(ht);
        } else if (forReviewFileUpdate) { // this is the case when a serial of records are been modified
            // The record number field is reset to the prefix of the selected type even though
            // range modes do not show it.
            m_RecnumFld.setRecordType(getSelectedRectype());

            iiitok st = null;
            // Each entry is "record|status"; e.g. an entry "i100|busy" (illustrative) yields
            // record "i100" and status "busy", which the status renderer shows in red.
            for(int m_nIndex = 0; m_nIndex < recordNumbersFromReviewFile.size(); m_nIndex++) {
                st = new iiitok((String) recordNumbersFromReviewFile.elementAt(m_nIndex), "|");
                while (st.hasMoreTokens()) {    // retrieve record name and status
                    ht.put(cnames.elementAt(RECORD_COLUMN), st.nextToken());
                    ht.put(cnames.elementAt(STATUS_COLUMN), st.nextToken());
                }
                // Rows are numbered from the model's full row count plus one, so numbering
                // continues across pages of a paged table.
                ht.put(cnames.elementAt(NUMBER_COLUMN), new Integer((m_RecordTable.getTableModel()).getActualRowCount() + 1).toString());
                // m_sReviewFileUpdateString was set to dataSent above, so the two lengths agree
                // here.
                ht.put(cnames.elementAt(DATA_COLUMN), m_sReviewFileUpdateString.substring(0, dataSent.length() - 2));
                m_RecordTable.addRow(ht);
            }
        }
        // After an individual update the record number field is emptied, re-prefixed and refocused
        // for the next number.
        if (!forReviewFileUpdate) {
            m_RecnumFld.setText("");
            m_RecnumFld.requestFocus();
            m_RecnumFld.setRecordType(getSelectedRectype());
            m_RecnumFld.resetCaret();
        }

        // Both clear buttons are enabled once history exists.
        if (!m_ClearHistoryButton.isEnabled()) {
            m_ClearHistoryButton.setEnabled(true);
        }
        if (!m_ClearFieldButton.isEnabled()) {
            m_ClearFieldButton.setEnabled(true);
        }

        // Scroll the history table to show the newest row.
        m_bNewRecordEntered = true;
        // Scrolling is deferred to a later event so the new row is part of the table before the
        // view moves.
        SwingUtilities.invokeLater(
               new Runnable() {
            public void run() {
                Point current = m_RecordTableScrollPane.getViewport().getViewPosition();
                // Targets a y position one row past the last row, so the newest row ends up in
                // view.
                int nRowCount = m_RecordTable.getRowCount() + 1;
                Point newPosition = new Point( current.x, nRowCount * m_RecordTable.getRowHeight() );
                m_RecordTableScrollPane.getViewport().setViewPosition( newPosition );
             }
          }
        );
    }

    private void handleClearHistoryButtonEvent() {
        // Asks for confirmation; result 0 is Yes.
        milmsgbox m = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
        m.addMessage(m_String.getString("Do you want to clear the history table?"));
        int result = ((Integer)m.showDialog(this)).intValue();
        // Only the history rows are cleared; the command table stays.
        if (result==0) {
            m_RecordTable.clearTable();
        }
    }

    private void handleClearFieldButtonEvent() {
        milmsgbox m = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
        m.addMessage(m_String.getString("Do you want to clear the command table?"));
        int result = ((Integer)m.showDialog(this)).intValue();
        if (result==0) {
            clearTheFieldTable();
        }
    }

    /**
     * Shows the record whose number is given.
     */
    private void showTheRecordDetails(String sRecnum) {
        try {
            // The field holds at least "." plus the type prefix, so two characters or fewer count
            // as empty; an unparsable number is ignored.
            if( sRecnum!=null && sRecnum.length()>2){
                showTheRecordDetails(RecordID.getRecordID(sRecnum, true));
            }
        } catch (RecordID.ParseException e) {
            // ignore, record number probably incomplete
        }
    }

    private void showTheRecordDetails(RecordID recID)
    {
        // The record is opened for reading and loaded before the view dialog is shown.
        WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
        rec.load();
        new ShowRecord().showDialog(this, rec);
        // Closed only after the modal dialog returns.
        rec.close();
    }

    public void freeTheRecord() {
        // Nothing to free until isValidRecID() has set a current record.
        if (m_CurrentRecordID == null) return;

        String lastRecordLoaded = "." + m_CurrentRecordID.toString();

        // The "." form matches what isValidRecID() sent to the server; the call is skipped when
        // that record is already recorded as freed.
        if (!lastRecordLoaded.equals(m_sRecordFreed)) {
            milstdprotocol.freeTheRecord(lastRecordLoaded);
        }
    }

    /**
     * Clears the history table and resets the record number field and buttons.
     */
    protected void cleanTheReceivePanel() {
        // Clears the history, resets the record number prefix and disables Submit and Close.
        m_RecordTable.clearTable();
        m_RecnumFld.setRecordType(getSelectedRectype());
        m_RecnumFld.resetCaret();
        m_RecnumFld.requestFocus();
        m_SubmitButton.setEnabled(false);

        if ( m_QuitActn!=null )
            m_QuitActn.setEnabled(false);

        // The clear buttons stay enabled while the command table still has rows, since Clear All
        // Commands is still useful then.
        if(m_DataTable.getTableModel().getRowCount()==0)
        {
            m_ClearHistoryButton.setEnabled(false);
            m_ClearFieldButton.setEnabled(false);
        }
        else
        {
            m_ClearHistoryButton.setEnabled(true);
            m_ClearFieldButton.setEnabled(true);
        }

        // Starts a fresh count of records that could not be updated.
        m_nTotalNumberOfBusyRecords = 0;
    }

    /**
     * Setup the menubar menu item for rapid update.
     */
    public void setupActions(iiiactionmanager actionMgr) {
        // The range panel refreshes its record types before the menus are built.
        m_oRangePanel.updateRecordTypes();

        iiiimageloader loader = new iiiimageloader();

            // Create menus
        actionMgr.createMenu(TOOLS_MENU);

        // Create radio submenu for the update modes
        actionMgr.createRadioSubMenu(TOOLS_MENU, SUBMENU_SEARCH);

        // The due-date mode menu item exists only when the EO setting duedate_rapidup is on, and
        // is enabled by the user's permission number 330.
        if (EOFactory.getEOBoolean("duedate_rapidup", false)) {
            iiiaction duedateMode = new iiiaction(ACTN_DUEDATE, "Update &Due Date") {
                public void actionPerformed(ActionEvent e) {
                    setMode(DUEDATE_MODE);
                    clearThePanel();
                }
            };
            // Each mode action switches mode first and then clears the panel, so the clear works
            // on the freshly packed tables.
            boolean btnEnabled = user.getCurrentUser().hasAuthorization(330);
            actionMgr.addAndSetEnabled(SUBMENU_SEARCH, duedateMode, btnEnabled);
        }
        // Switching to individual mode re-packs with the record number field and Submit.
        iiiaction orderMode = new iiiaction(ACTN_RAPIDUPDATE, "Update &Individual Record") {
            public void actionPerformed(ActionEvent e) {
                setMode(RAPIDUP_MODE);
                clearThePanel();
            }
        };
        actionMgr.add(SUBMENU_SEARCH, orderMode);

        iiiaction reviewMode = new iiiaction(ACTN_REVIEW, "Update &Multiple Records") {
            public void actionPerformed(ActionEvent e) {
                setMode(REVIEW_MODE);
                clearThePanel();
            }
        };
        actionMgr.add(SUBMENU_SEARCH, reviewMode);

        // The radio selection mirrors the mode the panel is currently in.
        if (m_nMode == RAPIDUP_MODE)
            actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_RAPIDUPDATE);
        else if (m_nMode == REVIEW_MODE)
            actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_REVIEW);
        else
            actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_DUEDATE);

        // The Edit and Close actions are created once and reused on later calls.
        if (m_EditRecActn ==null)
            m_EditRecActn = new iiiaction("ViewItemRecord","&Edit Record","Edit", "Edit Record in the record field", "edit.png") {
                public void actionPerformed(ActionEvent e) {
                    showTheRecordDetails(m_RecnumFld.getText());
                }
            };

        if (m_QuitActn ==null)
          m_QuitActn = new iiiaction("CloseRecord","&Close","Close", "Close","close_file.png") {
                public void actionPerformed(ActionEvent e) {
                    clearThePanel();
                }
            };
        actionMgr.add(iiiactionmanager.VIEW_MENU, m_EditRecActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_QuitActn, true);
        // Both start disabled; isValidRecID() enables them for an accepted record, and a busy
        // event from the range panel enables Close.
        m_EditRecActn.setEnabled(false);
        m_QuitActn.setEnabled(false);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        // Removes the submenu and each action by the names it was added with.
        actionMgr.removeSubMenu(TOOLS_MENU, SUBMENU_SEARCH);
        actionMgr.remove(ACTN_RAPIDUPDATE);
        actionMgr.remove(ACTN_REVIEW);
        if (ACTN_DUEDATE!=null)
        actionMgr.remove(ACTN_DUEDATE);
        actionMgr.remove("ViewItemRecord");
        actionMgr.remove("CloseRecord");
    }

    /**Sets the rapid update mode.
    *
    */
    public void setMode(int mode) {
        // Looked up before the early return; it may be null, and menu sync is then skipped.
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // Re-selecting the current mode does nothing, so the tables are not rebuilt.
        if (m_nMode == mode)
            return;

        m_nMode = mode;

        // Review and due-date modes use the range panel with the rapid-update filter.
        if (m_nMode == REVIEW_MODE) {
            m_oRangePanel.setFilter(milrangepanel.Filter.RAPID_UPDATE);
            m_bRangeToolRequired = true;
            if (actionMgr != null) {
                    actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_REVIEW);
            }
        } else if (m_nMode == DUEDATE_MODE) {
            m_oRangePanel.setFilter(milrangepanel.Filter.RAPID_UPDATE);
            m_bRangeToolRequired = true;
            if (actionMgr != null) {
                    actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_DUEDATE);
            }
        } else {
            if (actionMgr != null)
                actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_RAPIDUPDATE);
            m_bRangeToolRequired = false;
        }

        // Re-pack rebuilds the layout and a new command table with the column set for the new
        // mode.
        pack();
    }

    /**
    * Returns the current mode of rapid update
    *
    */
    public int getMode() {
        return m_nMode;
    }

    /**
    * Filter m_vRecordNumbers to contain only record numbers that match the
    * selected record type.
    */
    private Vector filterRecords(Vector vRecordNumbers) {
        // Keeps only record numbers whose type equals the selected type, e.g. with ITEM selected
        // an order number is dropped; kept numbers are rewritten through RecordID.toString().
        Vector vFilteredRecordNumbers = new Vector();
        for (int i=0; i<vRecordNumbers.size(); ++i) {
            RecordID recordID =
                RecordID.getRecordID((String)vRecordNumbers.elementAt(i));
            RecordType rectype = recordID.getRecordType();
            // The selected type is re-read from the combo box for each record.
            if (rectype !=
                getSelectedRectype()) {
                continue;
            }
            vFilteredRecordNumbers.add(recordID.toString());
        }
        return vFilteredRecordNumbers;
    }

    /**
     * establishes a connection with the server and passes field changes to be
     * made on records taken from a review file.
     *
     * @param m_vRecordNumbers
     *     Vector of all the record ids that need to be updated
     */
    private void updateRecordsInReviewFile(Vector m_vRecordNumbers) {
        Integer recordNumber = null;
        boolean recordLoaded = false;
        Vector v = new Vector(2, 2);

        // Filtering happens before the request, so records of other types are never sent.
        m_vRecordNumbers=filterRecords(m_vRecordNumbers);

        System.out.println("updateRecordsInReviewFile "+m_vRecordNumbers);

        v = prepareDataVector();
        // One request carries all record numbers, the command rows and the current location
        // replacement data.
        Hashtable h = milstdprotocol.updateReviewFile(m_vRecordNumbers,v,m_vCurrentLocations,m_sNewLocation);
        String status = (String)h.get("status");
        Vector busyRecords = (Vector)h.get("busyrecords");
        // The reply's "couldnotupdate" count is added to the running busy total for the session.
        int busyRecordTotal = Integer.parseInt((String)h.get("couldnotupdate"));
        m_nTotalNumberOfBusyRecords += busyRecordTotal;

        // Only on "ok" are the returned "busyrecords" entries logged in the history table.
        if (status.equals("ok")) {
            populateTheTable(true, busyRecords);
        }
    }

    /**
     * Method used to populate the Current Command table with entries
     * <UL>
     * <LI> Replace the row of the same field if there is one,
     * <LI> otherwise add a new row
     * </ul>
     */
    private void populateTheFieldTable(Vector fieldVector) {
        new Hashtable();
        int insertRowAt = -1;
        m_DataTable.getModel().getColumnCount();
        m_DataTable.getTableModel().getRowCount();
        // A null row leaves the table and buttons unchanged.
        if (fieldVector == null)
            return;

        // Rows match on the whole "code description" text of column 0, so re-choosing a field
        // overwrites its value and checkbox instead of adding a duplicate.
        insertRowAt = findRowInFieldTable((String)fieldVector.elementAt(0));
        if ( insertRowAt != -1 ) {
            m_DataTable.getTableModel().setValueAt(fieldVector.elementAt(1), insertRowAt, 1);
            m_DataTable.getTableModel().setValueAt(fieldVector.elementAt(2), insertRowAt, 2);
        } else {
            m_DataTable.getTableModel().addRow(fieldVector);
        }

        // A command row now exists, so both clear buttons and the range start button become
        // usable.
        m_ClearHistoryButton.setEnabled(true);
        m_ClearFieldButton.setEnabled(true);
        setRangeStartBtnEnabled(true);
    }

    /**
     *  Overload of populateTheFieldTable(Vector fieldVector) taking a Hashtable row.
     */
    private void populateTheFieldTable(Hashtable dataHashtable)
    {
        //ht parameter data should contain vector keyed by names with column header as 'Field#|Value|UseSameData'
        m_DataTable.getTableModel().addRow(dataHashtable);
    }

    /**
    * Method to populate the miltable with data
    */
    public void populateTheFieldTable(String sValue, boolean checkBoxSelected) {
        // Without a picker selection there is no field to add, so nothing happens.
        PopModel.Entry entry = m_Fields.getSelectedEntry();

        if (entry == null) {
            return;
        }

        String sCode = entry.getCode();
        String sDesc = entry.getDescription();

        Vector fieldDataVector = new Vector(3);

        // Column 0 stores "code description"; prepareDataVector() later takes the text before the
        // first space as the code.
        fieldDataVector.addElement(sCode + " " + sDesc); // field
        // For a branch row on a multi-location record the new code is remembered in m_sNewLocation
        // and the value column shows a summary of new and old codes.
        if ( sCode.equals(getBranchField()) && m_bIsMultiLocation ) {
            m_sNewLocation = sValue;

            String sOldLocations = m_vCurrentLocations!=null? m_vCurrentLocations.toString():"";
            fieldDataVector.addElement("New Location: "+m_sNewLocation+"; "+
                                       "Old Locations: "+sOldLocations);
        } else
            fieldDataVector.addElement(sValue); // set the corresponding field value as its value

        // The checkbox value only matters in individual mode; range modes always apply every row.
        if (m_nMode==RAPIDUP_MODE) {
            fieldDataVector.addElement(new Boolean(checkBoxSelected));
        }
        else {
            fieldDataVector.addElement(new Boolean(true));
        }
        populateTheFieldTable(fieldDataVector);
    }

    /**
     * Method used to clear the Current Command table, disables the
     * Range Submit button.
     */
    public void clearTheFieldTable() {
        // The table may not exist yet during construction.
        if ( m_DataTable!=null )
            m_DataTable.clearTable();

        m_bTablePopulated = false;
        // With no commands the range run cannot start.
        setRangeStartBtnEnabled(false);
    }

    private int findRowInFieldTable(String codeEntered) {
        int col = 0;  // column of field names
        if (col < 0) {
            return col;
        }

        String dataEntered = null;

        // Exact, case-sensitive comparison of column 0 against the given text; -1 means no row
        // matches.
        for (int row = 0; row < m_DataTable.getTableModel().getRowCount(); row++) {
            dataEntered = (String)m_DataTable.getTableModel().getValueAt(row,col);
            if ( codeEntered.equals(dataEntered) ) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Creates the right click popup menu for the Command Table.
     */
    public void setRightClickMenu() {
        // Command table menu with a single Delete Row item handled in actionPerformed().
        m_RightClickPopupMenu=new iiipopupmenu();
        m_DeleteField=new iiimenuitem("Delete Row",DELETEFIELD);
        m_DeleteField.addActionListener(this);
        m_RightClickPopupMenu.add(m_DeleteField);
        // Creates the shared mouse adapter; setRightClickMenuForHistoryTable() replaces it later.
        m_popupmouseadapter=new popupmouseadapter();
    }

    public void setRightClickMenuForHistoryTable() {
        m_RightClickPopupMenuForHistoryTable=new iiipopupmenu();
        m_ViewRecord=new iiimenuitem("View Record",VIEWRECORD);
        m_ViewRecord.addActionListener(this);
        m_RightClickPopupMenuForHistoryTable.add(m_ViewRecord);
        // This adapter instance is the one the constructor attaches to both tables.
        m_popupmouseadapter=new popupmouseadapter();
    }

    /**
     * Frees the current record, clears the history and command tables and
     * the current command, and resets the record type selection.
     */
    public void clearThePanel() {
        // Frees the held record first, then clears both tables, the picker and the value.
        freeTheRecord();
        m_RecnumFld.setRecordType(getSelectedRectype());
        m_EditRecActn.setEnabled(false);
        m_QuitActn.setEnabled(false);
        m_RecordTable.clearTable();
        m_DataTable.clearTable();
        m_Fields.clearSelection();
        m_ValueField.clear();

        // Due-date mode works on items only, so the type is fixed to ITEM and its selector
        // disabled.
        if(m_nMode==DUEDATE_MODE){
            setSelectedRectype(RecordType.ITEM);
            m_RecTypeCob.setEnabled(false);
            m_oRangePanel.setRecordType(RecordType.ITEM);
    	} else {
            setSelectedRectype(getSelectedRectype());
            m_oRangePanel.setRecordType(getSelectedRectype());
            m_RecTypeCob.setEnabled(true);
    	}

        changeTheOptionPanel();
    }

    /**
     * Routine to clear and release the command table
     */
    private void clearDataTable()
    {
        // Detaches the old table from the listener and the popup menu before dropping it, so those
        // objects no longer reference it.
        if(m_DataTable!=null)
        {
            m_DataTable.removeMouseListener(this);
            m_DataTable.prepareForGc();
            if(m_RightClickPopupMenu!=null)
                m_RightClickPopupMenu.removePopupComponent(m_DataTable);
            // The field is null until updateFieldTableView() assigns the new table.
            m_DataTable = null;
        }
    }

    /**
     * Method used to create the Command table and add it to the
     * Current Command panel
     */
    private void updateFieldTableView() {
        // clear the command table and relative resources before creating a new one
        clearDataTable();

        // A fresh table each time; its columns follow the current mode.
        m_DataTable= new commandtable();
        m_DataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_DataTable.addMouseListener(this);
        int numberOfColumns = -1;
        m_sDataItems = null;
        
        m_DataTable.setModel(new Hashtable());

        Hashtable htDataHashtable = new Hashtable();

        // Individual mode has a third Use Same Data checkbox column; range modes have only field
        // and value.
        if (m_nMode==RAPIDUP_MODE) {
            m_sDataItems = m_String.getString("Field #|Value|Use Same Data");
            //Set miltable golden data
            htDataHashtable.put("names", m_sDataItems);
            htDataHashtable.put("coltypes", "field|value|miltablemodel.CHECKBOX");
            numberOfColumns = 3;
        } else if (m_nMode==REVIEW_MODE || m_nMode==DUEDATE_MODE) {
            m_sDataItems = m_String.getString("Field #|Value");
            //Set miltable golden data
            htDataHashtable.put("names", m_sDataItems);
            htDataHashtable.put("coltypes", "field|value");
            numberOfColumns = 2;
        }
        
        // The initial row vector is stored under the header string, as miltable expects.
        Vector vEmptyData = new Vector();
        htDataHashtable.put(m_sDataItems, vEmptyData);
        m_DataTable.setModel(htDataHashtable);
        
        TableColumn column = null;
        // Columns 0 and 2 get fixed widths; column 2, present only in individual mode, also gets a
        // checkbox editor.
        for (int j = 0; j < numberOfColumns; j++) {
            column = m_DataTable.getColumnModel().getColumn(j);
            if (j == 0)
                setColumnSize(column, 125, 125);
            else if (j == 2) {
                setColumnSize(column, 125, 125);
                TableCellEditor ce = new DefaultCellEditor(new SierraJCheckBox());
                column.setCellEditor(ce);
            }
        }

        m_DataTableScrollPane = new JScrollPane(m_DataTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        m_DataTableScrollPane.setPreferredSize(new Dimension(500,150));
        m_DataTableScrollPane.setBackground(this.getBackground());
        m_DataTable.setPreferredScrollableViewportSize(new Dimension(550, 200));

        // The scroll pane is placed in the data panel and then in the current-selection panel
        // below.
        m_DataPanel.add(m_DataTableScrollPane, new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));

        // The current-selection panel is rebuilt as command table on top and option panel below.
        if (m_CurrentSelectionPanel!=null) {
            m_CurrentSelectionPanel.removeAll();
            m_CurrentSelectionPanel.add(m_DataTableScrollPane, BorderLayout.NORTH);
            m_CurrentSelectionPanel.add(m_OptionPanel, BorderLayout.SOUTH);
            m_CurrentSelectionPanel.validate();
            m_CurrentSelectionPanel.invalidate();
            m_CurrentSelectionPanel.repaint();
        }

        // Right clicks on the new table open the Delete Row menu.
        m_RightClickPopupMenu.addPopupComponent(m_DataTable);
    }

    private Vector prepareDataVector() {
        // Turns each command row into "code|value|kind": "a Note" with value "x" gives "a|x|v",
        // "12 Other" with "y" gives "12|y|f", and a branch row on a multi-location record gives
        // kind "m".
        miltablemodel model = (miltablemodel) m_DataTable.getModel();
        int nSize = model.getRowCount();
        Vector v = new Vector(nSize);
        // Rows are sent in table order.
        for (int i=0; i<nSize; i++) {
            String sField = (String) model.getValueAt(i, 0);
            // Column 0 always has a space because populateTheFieldTable() writes "code
            // description".
            String sCode = sField.substring(0, sField.indexOf(" "));
            String sNewVal = (String) model.getValueAt(i, 1);
            boolean bUseSameData;
            // Range modes apply every row; in individual mode an unchecked row is left out.
            if (m_nMode==REVIEW_MODE || m_nMode==DUEDATE_MODE) bUseSameData=true;
            else bUseSameData = ((Boolean) model.getValueAt(i, 2)).booleanValue();
            // single character codes are variable fields, longer ones fixed fields
            if ( sCode.length()<2 ) {
                if ( bUseSameData )
                    v.addElement(sCode+"|"+sNewVal+"|"+"v");
            }
            else
                if (bUseSameData){
                    // handle branch fields here
                    if ( sCode.equals(getBranchField()) &&
                         m_bIsMultiLocation )
                        v.addElement(sCode+"|"+sNewVal+"|"+"m");
                    else
                        v.addElement(sCode+"|"+sNewVal+"|"+"f");
                }
        }
        return v;
    }

    private String resetVarFldData(miltablemodel model, int nRow, int nColumn, String sCode) {
        // Asks for a replacement value; Enter acts as OK and Escape as Cancel.
        String sNewVal="";
        milmsgbox m = new milmsgbox(m_String.getString("Change Value:"), milmsgbox.PLAIN_DIALOG);
        iiitextfield input = new iiitextfield(20);
        m.addMessage(m_String.getString("Enter new value for "+sCode+":"));
        m.addObjElement(input);
        final JButton okBtn = m.addOptButton("&OK");
        final JButton cancelBtn = m.addOptButton("&Cancel");
        m.setInitFocusElement(input);
        // The key listener lets the keyboard press the dialog buttons while focus is in the input.
        KeyListener kl = new KeyListener()
        {
            public void keyTyped(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {
                int nKeyCode = e.getKeyCode();
                if (nKeyCode==KeyEvent.VK_ENTER)
                {
                    m.setValue(okBtn);
                }
                else if (nKeyCode==KeyEvent.VK_ESCAPE)
                {
                    m.setValue(cancelBtn);
                }
            }
        };
        input.addKeyListener(kl);
        // On OK the new text is written into the model cell and returned; on Cancel the model is
        // untouched and "" is returned.
        int result = (Integer)m.showDialog(this);
        if (result==0) {
            sNewVal=input.getText();
            model.setValueAt(sNewVal, nRow, nColumn);
        }
        input.removeKeyListener(kl);
        return sNewVal;
    }

    private static final void setColumnSize(TableColumn aColumn, int maxWidth, int preferredWidth) {
        // Skips columns with model index -1.
        if (aColumn.getModelIndex() != -1) {
            aColumn.setMaxWidth(maxWidth);
            aColumn.setPreferredWidth(preferredWidth);
        }
    }

    private List findValidRecTypes() {
        // The server is asked which record types apply to the program mode given at construction.
        Request req = new Request("milrec_options");
        req.put("gargv0", m_nProgramMode);
        Response response = m_context.sendRequest(req);
        // Missing "primary_recs" falls back to VALID_RECS_DFLT.
        String sValidRectypes = response.getString("primary_recs", VALID_RECS_DFLT);
        return parseRecordTypes(sValidRectypes);
    }

    private final List parseRecordTypes(String s) {
        int len = s.length();
        List types = new ArrayList(len);
        // Each character is one identifier; unknown ones are logged and skipped, so the list can
        // be shorter than the string.
        for (int i=0; i<len; ++i) {
           try {
               types.add(
                    RecordTypeResource.Utils.getRecordType(m_context, s.substring(i, i+1)) );
           }
           catch (RecordType.UnknownRecordType e) {
              System.err.println("milrapidupdate couldn't parse '"+s+"': "+e);
           }
        }
        return types;
    }

    private void createRecTypeComboBox() {
        // Builds parallel code and name vectors; codes are upper-case identifiers, which
        // setSelectedRectype() and getSelectedRectype() rely on.
        Vector codes = new Vector();
        Vector names = new Vector();
        List recTypes = findValidRecTypes();
        // The first seven types need only the edit permission; the later ones must also appear in
        // the server's list.
        if (pwrec.canEditRectype(RecordType.BIB)) {
            codes.add(RecordType.BIB.getIdentifier().toUpperCase());
            names.add(RecordType.BIB.getDisplay());
        }
        if (pwrec.canEditRectype(RecordType.ORDER)) {
            codes.add(RecordType.ORDER.getIdentifier().toUpperCase());
            names.add(RecordType.ORDER.getDisplay());
        }
        if (pwrec.canEditRectype(RecordType.CHECKIN)) {
            codes.add(RecordType.CHECKIN.getIdentifier().toUpperCase());
            names.addElement(RecordType.CHECKIN.getDisplay());
        }
        if (pwrec.canEditRectype(RecordType.AUTHORITY)) {
            codes.add(RecordType.AUTHORITY.getIdentifier().toUpperCase());
            names.add(RecordType.AUTHORITY.getDisplay());
        }
        if (pwrec.canEditRectype(RecordType.ITEM)) {
            codes.add(RecordType.ITEM.getIdentifier().toUpperCase());
            names.add(RecordType.ITEM.getDisplay());
        }
        if (pwrec.canEditRectype(RecordType.PATRON)) {
            codes.add(RecordType.PATRON.getIdentifier().toUpperCase());
            names.add(RecordType.PATRON.getDisplay());
        }
        if (pwrec.canEditRectype(RecordType.COURSE)) {
            codes.add(RecordType.COURSE.getIdentifier().toUpperCase());
            names.add(RecordType.COURSE.getDisplay());
        }
        // Program, section, vendor, ERM, license and contact records need both the server list and
        // the permission.
        if (recTypes.contains(RecordType.PROGRAM) &&
            pwrec.canEditRectype(RecordType.PROGRAM)) {
            codes.add(RecordType.PROGRAM.getIdentifier().toUpperCase());
            names.add(RecordType.PROGRAM.getDisplay());
        }
        if (recTypes.contains(RecordType.SECTION)&&
            pwrec.canEditRectype(RecordType.SECTION)) {
            codes.add(RecordType.SECTION.getIdentifier().toUpperCase());
            names.add(RecordType.SECTION.getDisplay());
        }
        if (recTypes.contains(RecordType.VENDOR)&&
            pwrec.canEditRectype(RecordType.VENDOR)) {
            codes.add(RecordType.VENDOR.getIdentifier().toUpperCase());
            names.add(RecordType.VENDOR.getDisplay());
        }
        if (recTypes.contains(RecordType.ERM)&&
            pwrec.canEditRectype(RecordType.ERM)) {
            codes.add(RecordType.ERM.getIdentifier().toUpperCase());
            names.add(RecordType.ERM.getDisplay());
        }
        if (recTypes.contains(RecordType.LICENSE)&&
            pwrec.canEditRectype(RecordType.LICENSE)) {
            codes.add(RecordType.LICENSE.getIdentifier().toUpperCase());
            names.add(RecordType.LICENSE.getDisplay());
        }
        if (recTypes.contains(RecordType.CONTACT) &&
            pwrec.canEditRectype(RecordType.CONTACT)) {
            codes.add(RecordType.CONTACT.getIdentifier().toUpperCase());
            names.add(RecordType.CONTACT.getDisplay());
        }
        // The combo box is created once; later calls only replace its contents, so its action
        // listener stays registered.
        if (m_RecTypeCob == null)
            m_RecTypeCob = new combobox();

        // With no editable type a single placeholder entry keeps the combo box non-empty;
        // getSelectedRectype() then falls back to BIB.
        if(codes.size()==0 && names.size()==0){
            codes.add("dummy");
            names.add("                   ");
        }

        // Codes and names are set separately and must keep the same order.
        m_RecTypeCob.setCodeVector(codes,true);
        m_RecTypeCob.setDescVector(names);
        m_RecTypeCob.updateUI();
    }

    private RecordType getSelectedRectype(){
        // If the code is not a known type, RecordType.getRecordType throws UnknownRecordType and
        // BIB is returned.
        RecordType rectype = RecordType.BIB;

        try{
        String sRectype = m_RecTypeCob.getCode();
        rectype = RecordType.getRecordType(sRectype.toLowerCase());}
        catch(RecordType.UnknownRecordType e){

        }

        return rectype;
    }

  public void requestFocus() {
      // Focus for the panel goes to the record type selector.
      m_RecTypeCob.requestFocus();
  }

    private void setSelectedRectype(RecordType rectype){
        // Selects by upper-case identifier, the same form createRecTypeComboBox() stores as codes.
        m_RecTypeCob.setSelectedItem(rectype.getIdentifier().toUpperCase());
    }

    public void setEnabled(boolean bEnabled) {
        // Also passes the state to the selector, range panel, picker and record number field; the
        // picker must already exist.
        super.setEnabled(bEnabled);
        m_RecTypeCob.setEnabled(bEnabled);
        m_oRangePanel.setEnabled(bEnabled);
        m_Fields.asComponent().setEnabled(bEnabled);
	    m_RecnumFld.setEnabled(bEnabled);
    }

    public void mouseClicked(MouseEvent e)
    {
        // Selecting in one table clears the selection in the other, so only one table has a
        // selected row.
        if(e.getSource()==m_RecordTable)
            m_DataTable.clearSelection();
        else  if(e.getSource() == m_DataTable)
            m_RecordTable.clearSelection();
    }

    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}

    private String getBranchField()
    {
        // Returns the branch field code for bib ("26"), order ("02") and checkin ("40") records
        // and "" for every other type, which leaves multi-location handling off for those types.
        RecordType rectype = getSelectedRectype();
        if(rectype == RecordType.BIB)
            return "26";
        if(rectype == RecordType.ORDER)
            return "02";
        if(rectype == RecordType.CHECKIN)
            return "40";

        return "";
    }

    /**
     *  Method handles the iiievent. Calls proper methods.
     *  @param e iiievent
     */
    public void processiiievent(iiievent e) {
        // get source, handle the event
        Object source = e.getSource();
        // Picker events are told apart by id; 6, 1 and PopField.ENTER are handled here, and in
        // due-date mode every other id sets up the date editor.
        int nId = e.getId();

        // For the field picker, event 6 only refocuses. Event 1 (the web field) or ENTER with a code sets up the value
        // entry for that field. Event 1 with no code commits: it starts the range run in range
        // modes, or submits when command rows exist and Submit is enabled.
        if (source==m_Fields) {

            if (nId == 6) {
                            m_Fields.asComponent().requestFocus();
            } else if (nId == 1 || nId == PopField.ENTER) {
                String sCode=m_Fields.getSelectedCode();
                // The multi-location flag survives only while the command table already holds a
                // branch row.
                boolean bResetMultiLoc = true;
                if (sCode!=null) {
                    m_ValueField.getComponent().setEnabled(true);
                    // In individual mode (0) a branch field on a multi-location record opens the
                    // old-location dialog first.
                    if ( sCode.equals(getBranchField()) && m_bIsMultiLocation && m_nMode==0 ) {
                        FocusManager fm = FocusManager.getCurrentManager();
                        fm.focusNextComponent(m_ValueField.getComponent());
                        doLocationUpdate();
                    }
                    // Looks for a command row whose field text starts with the branch code.
                    if (m_DataTable!=null) {
                        int rows = m_DataTable.getTableModel().getRowCount();
                        for (int k = 0 ; k < rows; k++) {
                            String fieldCode = (String)m_DataTable.getTableModel().getValueAt(k,0);
                            if ( getBranchField().length()!=0 && fieldCode.startsWith(getBranchField()) ) bResetMultiLoc = false;
                        }
                    }
                    // No branch row yet, so any earlier multi-location choice is dropped.
                    if (bResetMultiLoc) {
                        m_bIsMultiLocation = false;
                    }
                    
                    // In review mode the user decides whether old branch codes are replaced; the
                    // first choice is preselected.
                    if ( sCode.equals(getBranchField()) && m_nMode==REVIEW_MODE) {
                        JPanel panel = new JPanel(new GridLayout(2,1));
                        ButtonGroup bg = new ButtonGroup();
                        JRadioButton b1 = computil.getJRadioButton("Do not change any BRANCH in record.");
                        JRadioButton b2 = computil.getJRadioButton("Change specific old BRANCH codes to a new BRANCH code.");
                        panel.add(b1); panel.add(b2);
                        bg.add(b1); bg.add(b2); b1.setSelected(true);
                        
            
                        milmsgbox msgbox = new milmsgbox("If BRANCH in record is multi", milmsgbox.PLAIN_DIALOG);
                        msgbox.addObjElement(panel);
                        msgbox.setDefaultButton(msgbox.addOptButton(computil.getJButton("&OK")));
                        
                        msgbox.showDialog(this);
                        
                        // Replacing specific codes starts from an empty old-code list, so the
                        // dialog offers the full code list for this branch field.
                        if ( b2.isSelected() ) {
                            m_bIsMultiLocation = true;
                            FocusManager fm = FocusManager.getCurrentManager();
                            fm.focusNextComponent(m_ValueField.getComponent());                
                            if (m_vCurrentLocations!=null) m_vCurrentLocations.clear();
                            m_vCurrentLocations = null;
                            doLocationUpdate();
                        } else {
                            m_bIsMultiLocation = false;
                        }
                    }       
                    // The value editor is switched to the one suited to the chosen field; the
                    // option panel is rebuilt only if the editor component changed.
                    m_ValueField.setComponent(sCode);
                    // Without the rebuild a new editor would not be placed in the option panel.
                    if (m_ValueField.isComponentChanged()) {
                        changeTheOptionPanel();
                    }                        
                    m_ValueField.getComponent().requestFocus();
                } else if(m_bRangeToolRequired){
                        m_oRangePanel.doStart();
                        setRangeStartBtnEnabled(false);
                }
                else if(m_DataTable.getModel().getRowCount()>0 && m_SubmitButton.isEnabled()) {
                    doSubmit();
                }
            } else if(m_nMode == DUEDATE_MODE)
            {
                // Due-date mode always sets up the editor for the current picker code.
                String sCode=m_Fields.getSelectedCode();
                m_ValueField.getComponent().setEnabled(true);
                m_bIsMultiLocation = false;
                m_ValueField.setComponent(sCode);
                JComponent comp = m_ValueField.getComponent();
                // A date editor is limited to dates from the server's current date on, with no
                // upper limit.
                if (comp instanceof AnyDatefield) {
                  Calendar today = datefield.getDateFromServer();
                  ((AnyDatefield)comp).setDateRange(today, null);
                }
                m_ValueField.getComponent().requestFocus();
            }
        }
    }

    /**
         * Handles the actions of the fields, buttons, menu items and the record type combo box.
         *
         * @param e  event object
         */
    public void actionPerformed(ActionEvent e) {
        // One handler for the record number field, the buttons, both popup menu items and the
        // record type selector, told apart by source.
        Object source = e.getSource();

        if (source == m_RecnumFld) {
            checkRecnum();
        } else if (source == m_ClearHistoryButton) {
            handleClearHistoryButtonEvent();
        } else if (source == m_ClearFieldButton) {
            handleClearFieldButtonEvent();
        } else if (source == m_SubmitButton) {
            doSubmit();

            // After a submit the focus moves on from the record number field.
            FocusManager fm = FocusManager.getCurrentManager();
            fm.focusNextComponent(m_RecnumFld);
        }
         else if (source == m_DeleteField) {
            // The row under the point where the menu was opened is the one deleted, not the
            // selected row.
            Point p = m_RightClickPopupMenu.getPointInvokedAt();
            int row = m_DataTable.rowAtPoint(p);
            int column = m_DataTable.columnAtPoint(p);
            if (row != -1 && column != -1) {
                String fieldCode = (String) m_DataTable.getTableModel().getValueAt(row, 0);
                m_DataTable.getTableModel().removeRow(row);
            }

            // With no commands left there is nothing to submit.
            if (m_DataTable.getTableModel().getRowCount() == 0)
                m_SubmitButton.setEnabled(false);
        } else if (source == m_ViewRecord) {
            // Column 1 of the history row holds the record name.
            Point p = m_RightClickPopupMenuForHistoryTable.getPointInvokedAt();
            int row = m_RecordTable.rowAtPoint(p);
            int column = m_RecordTable.columnAtPoint(p);
            if (row != -1 && column != -1) {
                String recordNumber = (String) m_RecordTable.getTableModel().getValueAt(row, 1);
                // The third createID argument is true in individual mode and false in range modes.
                if (m_nMode==RAPIDUP_MODE)
                    showTheRecordDetails(RecordID.Utils.createID(null, recordNumber, true, true));
                else
                    showTheRecordDetails(RecordID.Utils.createID(null, recordNumber, false, true));
            }
        } else if (source == m_RecTypeCob) {
            System.out.println("rectypechanged");
            // A type change refreshes the range panel and picker, frees the held record and drops
            // all commands, since fields differ by type.
            RecordType rectype = getSelectedRectype();
            m_oRangePanel.setRecordType(rectype);
            setupPopupFields();
            freeTheRecord();
            m_RecnumFld.setRecordType(rectype);
            m_EditRecActn.setEnabled(false);
            m_QuitActn.setEnabled(false);
            m_DataTable.clearTable();
            m_Fields.clearSelection();
            changeTheOptionPanel();

    }
}
public void recordAction(recordevent e) {
    // Only range panel events are handled; ids 20 and 21 are used and others are ignored.
    if ((e.getSource() instanceof milrangepanel) ) {
        if (e.getID() == 20) { // got the vector of record numbers from range panel
            updateRecordsInReviewFile((Vector) e.getData());
        }
        if (e.getID() == 21) { // range panel is busy
            m_QuitActn.setEnabled(true);
        }
    }
}
public void addRecordListener(recordlistener l) {
    // Uses the component's listener list, keyed by recordlistener.class.
    listenerList.add(recordlistener.class, l);
}
public void removeRecordListener(recordlistener l) {
    listenerList.remove(recordlistener.class, l);
}
public void fireRecordEvent(recordevent e) {
    // The list stores (class, listener) pairs; walking back in steps of 2 notifies the most
    // recently added listener first.
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
        if (listeners[i]==recordlistener.class) {
            recordlistener rl = (recordlistener)listeners[i+1];
            rl.recordAction(e);
        }
    }
}

class commandtable extends miltable
{
           /**
            * Only the checkbox column can be edited; field and value cells change through the
            * picker.
            */
           public boolean isCellEditable(int row, int column) {
               return column == 2 ? true : false;
           }

           public TableCellRenderer getCellRenderer(int row, int column)
           {
               // Column 2 uses one lazily made renderer that reuses a single checkbox for every
               // cell.
               if((column==2))
               {
                  if(column2Renderer==null)
                  {
                      column2Renderer=new SierraDefaultTableCellRenderer()
                      {
                          private JCheckBox jc;
                          public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                              // Colours follow the table's selection state, then the checkbox
                              // shows the cell's Boolean.
                              if(jc==null)
                                  jc = new SierraJCheckBox();


                              if (isSelected) {
                                  jc.setBackground(m_DataTable.getSelectionBackground());
                                  jc.setForeground(m_DataTable.getSelectionForeground());
                              } else {
                                  jc.setBackground(m_DataTable.getBackground());
                                  jc.setForeground(m_DataTable.getForeground());
                              }
                              jc.setSelected( (Boolean)value);

                              return jc;
                          }
                      };
                  }
                  return column2Renderer;
               }
               return super.getCellRenderer(row, column);
           }

    TableCellRenderer column2Renderer;
    public void editingCanceled(ChangeEvent e){}

    /**
     * Copies the editor checkbox state into column 2 of the row being edited.
     */
    public void editingStopped(ChangeEvent e) {
        int nRow = m_DataTable.getEditingRow();
        JCheckBox jc = (JCheckBox)((DefaultCellEditor) m_DataTable.getCellEditor(nRow, 2)).getComponent();
        if(jc.isSelected())
        {
            m_DataTable.getModel().setValueAt(new Boolean(true),nRow,DATA_COLUMN);
        }
        else
            m_DataTable.getModel().setValueAt(new Boolean(false),nRow,DATA_COLUMN);

    }
}

/**
* Panel used to enter the old locations to be replaced by the new location.
*/
class locationupdatepanel extends iiipanel implements iiieventlistener
{
    // Entry fixed field
    private  PopField m_OldLocations;
    private JLabel m_Label;
    private JPanel m_Panel;
    miltable m_Table;
    miltablemodel m_TableModel;
    JScrollPane m_ScrollPane;
    JLabel m_OldLocationNames;

    // boolean flag to control the movement of focus
    private boolean m_bFocusOnNewLocation = true;

    /**
     * Picker of old codes above a one-column table of the chosen codes; ENTER with a code adds it
     * and ENTER with no selection fires the cursor event that closes the dialog with OK.
     */
    locationupdatepanel()
    {
        // Create and add the table for the old locations
        m_Table=new miltable();
        Hashtable ht = new Hashtable();
        // Single column titled with the localized "Old Location".
        ht.put("names",m_String.getString("Old Location"));
        ht.put("coltypes","location");
        m_Table.setModel(ht);
        m_TableModel=m_Table.getTableModel();
        m_ScrollPane=new JScrollPane(m_Table);
        m_ScrollPane.setPreferredSize(new Dimension(252, 100));

        // Entries come from setEntries(), which must run before the picker is used.
        m_OldLocations = new PopField();
        m_OldLocations.setUseBorder(true);
        m_OldLocations.setPreferredSize(new Dimension(100,20));
        m_OldLocations.addiiieventlistener(this);

        // all the labels
        m_Label = computil.getJLabelFor("Old LOCATION codes:",m_OldLocations);
        m_Panel=new JPanel();
    }

    /**
     * Uses m_OldLocationNames, which setEntries() creates, so setEntries() has to be called before
     * pack().
     */
    public void pack()
    {
        // remove all components
        removeAll();
        m_Panel.removeAll();

        GridBagLayout gridBag=new GridBagLayout();
        m_Panel.setLayout(gridBag);
        GridBagConstraints gbc=new GridBagConstraints(0,2,1,2,0.5,0.2,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,30),0,0);
        gridBag.setConstraints(m_Label,gbc);
        m_Panel.add(m_Label);
        gbc= new GridBagConstraints(1,2,1,2,0.5,0.2,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,20),0,0);
        gridBag.setConstraints(m_OldLocations,gbc);
        m_Panel.add(m_OldLocations);

        //adding the controls to the panel
        GridBagLayout gridBag2=new GridBagLayout();
        setLayout(gridBag2);
        GridBagConstraints gbc2=new GridBagConstraints(0,0,1,2,0.5,0.2,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,20),0,0);
        gridBag2.setConstraints(m_OldLocationNames,gbc2);
        add(m_OldLocationNames);
        gbc2= new GridBagConstraints(0,3,1,2,0.5,0.2,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,20),0,0);
        gridBag2.setConstraints(m_Panel,gbc2);
        add(m_Panel);
        gbc2= new GridBagConstraints(0,6,1,2,0.5,0.2,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,20),0,0);
        gridBag2.setConstraints(m_ScrollPane,gbc2);
        add(m_ScrollPane);
    }

    /**
    *   Method that clears the table
    */
    public void clearTable()
    {
        // Clear the table model, last row first so the indexes stay valid
        int j=m_TableModel.getRowCount();
        for(int i=j-1;i>=0;i--)
        {
            m_TableModel.removeRow(i);
        }
    }

    /**
     * Fills the picker from the code list of the outer panel's branch field; with null codes every
     * code is offered and the caption is empty.
     */
    public void setEntries(List codes) {
        
        PopModel m = fixcodes.getInstance().getModel(getBranchField());
        // With given codes, only those found in the full list are offered, and unknown codes are
        // silently dropped.
        if (codes==null) {
            m_OldLocations.setModel(m);
            m_OldLocationNames = computil.getJLabel("");
        } else {
            PopModel model = new DefaultPopModel();
            Iterator iter = codes.iterator();
            while (iter.hasNext()) {
                PopModel.Entry entry;
                
                // Lookup is by code; each found entry keeps its description.
                if ( (entry=m.getEntry(iter.next()))!=null ) {
                    model.add(entry);
                }
            }
            
            m_OldLocations.setModel(model);
            m_OldLocationNames = computil.getJLabel("Locations: "+codes.toString());
        }
        
    }

    /**
     * Drops all child references; the panel cannot be used again after this.
     */
    public void prepareForGc()
    {
        removeAll();
        m_Panel.removeAll();
        m_Panel=null;
        m_Label.setLabelFor(null);
        m_Label = null;
        m_ScrollPane.removeAll();
        m_ScrollPane=null;
        m_OldLocations.removeiiieventlistener(this);
        m_OldLocations=null;
        m_Table.prepareForGc();
        m_Table = null;
        m_TableModel=null;
    }

    /**
     * Codes in table order; an empty table gives an empty vector, which replaces
     * m_vCurrentLocations on OK.
     */
    public Vector getOldLocations()
    {
        Vector v = new Vector();

        int nRows=m_TableModel.getRowCount();

        for(int i=0;i<nRows;i++)
        {
                v.addElement((String)m_Table.getValueAt(i,0));
        }
        return v;
    }

    public void requestFocus() {
        m_OldLocations.requestFocus();
    }

    /**
    * Returns whether the given old location is already in the table.
    * @param sCode the old location to search for
    */
    private boolean isOldLocationInTable(String sCode){
        // Exact match on column 0, so each code appears at most once.
        int j = m_TableModel.getRowCount();
        for(int i=0;i<j;i++){
            if ( sCode.equals(((String)m_TableModel.getValueAt(i,0))) )
                return true;
        }
        return false;
    }

    /**
    *  Method handles the iiievent. Calls proper methods.
    *  @param e iiievent
    */
    public void processiiievent(iiievent e) {
        // Get source; handle event
        Object source = e.getSource();
        int nId = e.getId();

        // Only picker events matter; id 6 refocuses, while 1 and ENTER add the selected code or
        // finish.
        if (source==m_OldLocations) {

            if (nId == 6) {
                            m_OldLocations.requestFocus();
            } else if (nId == 1 || nId == PopField.ENTER) {
                String sCode=m_OldLocations.getSelectedCode();
                // A selected code is added once, and the picker is cleared for the next code.
                if (sCode!=null) {
                    Vector v = new Vector(2);
                    v.addElement(sCode);
                    if ( !isOldLocationInTable(sCode) )
                        m_TableModel.addRow(v);
                    m_OldLocations.clearSelection();
                    m_OldLocations.requestFocus();
                } else
                    fireCursorEvent(new cursorevent(this,2));
            }
        }
    }
}

/**
 * Shows the matching context menu when the platform reports the popup trigger on mouse release.
 */
class popupmouseadapter extends MouseAdapter {
public void mouseReleased(MouseEvent e) {
    // Delete Row is enabled only when the command table has rows, and a history selection is
    // cleared.
    if (e.isPopupTrigger()) {
        if (e.getComponent().equals(m_DataTable)) {
            if (m_DataTable.getTableModel().getRowCount() < 1)
                m_DeleteField.setEnabled(false);
            else {
                m_DeleteField.setEnabled(true);           // unselect the history table record if there's any
                int rowSelectedInHistoryTable = m_RecordTable.getSelectedRow();
                if (rowSelectedInHistoryTable != -1) {
                    m_RecordTable.clearSelection();
                }
            }
        // Shows the command menu only when it is not already visible.
        if (!m_RightClickPopupMenu.isShowing())
            m_RightClickPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    else if (e.getComponent().equals(m_RecordTable)) {
        if (!m_RightClickPopupMenu.isShowing())
            m_RightClickPopupMenuForHistoryTable.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
}

/**
 * Draws the history number column as a toggle-style header cell that mirrors row selection.
 */
class NumberCellRenderer extends SierraDefaultTableCellRenderer
{
    private Border im_PlainBorder = getBorder();
    private Border im_EmptyBorder = BorderFactory.createEmptyBorder(0,15,0,0);
    private ImageIcon im_SmallArrow;
    private JToggleButton rowHdrBtn;

    public NumberCellRenderer()
    {
        resourceutil util = resourceutil.getInstance();
        im_SmallArrow = new ImageIcon(SierraImage.getInstance().getImage(0, "tbarrowright.png"));
        im_SmallArrow.setImage(util.scaleImage(im_SmallArrow.getImage(), 8, 8));
        rowHdrBtn = new JToggleButton();
        computil.installHeaderCellBorder(rowHdrBtn);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The value's text, or "" for null, is shown on the header button.
        if (column == NUMBER_COLUMN) {  // number column
            rowHdrBtn.setText(value == null ? "" : value.toString());
            rowHdrBtn.setSelected(isSelected);
            return rowHdrBtn;
        }

        if (isSelected) {
            this.setBackground(m_RecordTable.getSelectionBackground());
            this.setForeground(m_RecordTable.getSelectionForeground());
        } else {
            this.setBackground(m_RecordTable.getBackground());
            this.setForeground(m_RecordTable.getForeground());
        }
        // indexgroup values show their display string in the record column and their entry count
        // elsewhere; any other value is drawn blank.
        if (value instanceof indexgroup) {
            setBorder(im_PlainBorder);
            indexgroup g = (indexgroup)value;
            if (column == RECORD_COLUMN)
            {   setHorizontalAlignment(JLabel.LEFT);
                setValue(g.getDisplayString());
            }
            else  // entries column
            {   setIcon(null);
                setHorizontalAlignment(JLabel.CENTER);
                setValue(String.valueOf(g.getEntries()));
            }
        } else {
            setBorder(im_PlainBorder);
            setIcon(null);
            setValue("");
        }

        return this;
    }
}

/**
 * Status cell: "Processed" in black, any other text in red.
 */
class ColoredTableCellRenderer extends SierraDefaultTableCellRenderer
{
    public ColoredTableCellRenderer() {

    }

    public void setValue(Object value) {
        // A null value returns without touching text or colour.
        if (value == null)
            return;

        String svalue = (String)value;

        // Any status other than "Processed", such as one from the server's busy list, shows in
        // red.
        if (!svalue.equals("Processed")) {
            BusyColorData cvalue = new BusyColorData(Color.red, svalue);
            setForeground(cvalue.m_color);
            setText(cvalue.m_data.toString());
        }
        else {
            ProcessedColorData ivalue = new ProcessedColorData(Color.black, svalue);
            setForeground(ivalue.m_color);
            setText(ivalue.m_data.toString());
        }
    }
}

/**
 * Pairs a colour with a value; toString() returns the value's text.
 */
class BusyColorData {
    public Color m_color;
    public Object m_data;
    public Color RED = Color.red;

    public BusyColorData(Color color, Object data) {
        m_color = color;
        m_data = data;
    }

    public String toString() {
        return m_data.toString();
    }
}

/**
 * Same layout as BusyColorData, used for processed status text.
 */
class ProcessedColorData {
    public Color m_color;
    public Object m_data;
    public Color RED = Color.red;

    public ProcessedColorData(Color color, Object data) {
        m_color = color;
        m_data = data;
    }

    public String toString() {
        return m_data.toString();
    }
}

/**
 * Runs on ENTER and on permanent focus loss of the record number field.
 */
private void checkRecnum() {
    String sText = m_RecnumFld.getValue();

    // Only accepted records reach the warning check and prompt.
    if(isValidRecID(sText))
    {
        List messages = new ArrayList();
        // Warnings are gathered first; the dialog appears only if at least one exists, and Yes (0)
        // opens the record.
        if (displayRecord(m_CurrentRecordID,messages)) {

            milmsgbox dlg=new milmsgbox("Message",milmsgbox.YESORNO_DIALOG);
            int cnt=messages.size();
            for(int i=0;i<cnt;i++)
                dlg.addMessage((String)messages.get(i));

            dlg.addMessage(milstring.getInstance().getString("Do you want to edit this record ?"));

            int result= ((Integer)dlg.showDialog(this)).intValue();
            if (result==0)
                showTheRecordDetails(m_RecnumFld.getText());
        }
        // Focus moves to the field picker so the user picks a field next.
        m_bNewRecordEntered = true;
        m_bPromptForData = false;
        m_bClearCommandTable = true;
        m_Fields.asComponent().requestFocus();
    }
}

/**
 * Accepts a record number or item barcode, checks scope and availability with the server, and on
 * success enables Submit, Edit and Close.
 */
private boolean isValidRecID(String sText) {
    // Cleared first so any rejection leaves no current record.
    m_CurrentRecordID = null;

    // Text of two characters or fewer is only the type prefix.
    if (sText==null || sText.length()<=2)
        return false;

    // For items, text without a leading "." is treated as a barcode and resolved by the server.
    if (getSelectedRectype()==RecordType.ITEM && sText.charAt(0)!='.') {
        m_CurrentRecordID=convertBarcode(sText);
    }
    else {
        StringBuffer msgBuf = new StringBuffer();
        if(!RecordID.isValid(sText, true, msgBuf))
        {
            milmsgbox dlg=new milmsgbox();
            dlg.addMessage(msgBuf.toString());
            dlg.showDialog(getParent());
            m_RecnumFld.setRecordType(getSelectedRectype());
            m_RecnumFld.resetCaret();
            m_RecnumFld.requestFocus();
            return false;
        }

        m_CurrentRecordID=RecordID.getRecordID(sText, true);
    }

    if ( m_CurrentRecordID == null )
        return false;

    // With the EO setting scope_upd_acc, records outside the user's scope are refused.
    if (EOFactory.getEOBoolean("scope_upd_acc", false)) {
        WorkRec wrec = WorkRec.getRecord(this, m_CurrentRecordID, RecordOp.READ);
        if (wrec != null && wrec.getStatusType() == RecordStatus.OTHER_SCOPE) {
            milmsgbox dlg=new milmsgbox();
            dlg.addMessage(milstring.getInstance().format("%0 record %1 is outside of scope.",
                                                     wrec.getRecordType().getDisplay(),
                                                     wrec.getRecordID().getName()));
            dlg.showDialog(getParent());
            m_RecnumFld.setRecordType(getSelectedRectype());
            m_RecnumFld.resetCaret();
            m_RecnumFld.requestFocus();
            return false;
        }
    }

    // Asks the server about the record in its "." form.
    Map resp = milstdprotocol.validateOrderNumber("."+m_CurrentRecordID);

    String sStatus = (String)resp.get("status");

    // A reply without status is accepted.
    if (sStatus==null) {
        System.out.println("the status is null");
        return true;
    }

    if (!sStatus.equals("ok")) {
        milmsgbox dlg=new milmsgbox();
        // "busy" keeps Edit enabled so the record can still be viewed; other failures disable it.
        if(sStatus.equals("busy"))
        {
               dlg.addMessage("This record is in use by the system");
               m_EditRecActn.setEnabled(true);
        }
        else
        {
          dlg.addMessage("Invalid Record Number: Please enter a valid Record Number");
          m_EditRecActn.setEnabled(false);
        }
        dlg.showDialog(this.getParent());
        return false;
    }

    // Accepted: Submit, Edit and Close become available.
    m_SubmitButton.setEnabled(true);
    m_EditRecActn.setEnabled(true);
    m_QuitActn.setEnabled(true);

    return true;
}

/**
 * Resolves a barcode through "find_item_by_barcode"; on success the field shows the record's
 * formal name.
 */
private RecordID convertBarcode(String sText) {
    milproto.Request req = new milproto.Request("find_item_by_barcode");
    req.put("gargv0", AppContext.getAppContext().getProgramMode());
    req.put("barcode", sText);
    Map resp = milstdprotocol.sendRequest(req);

    String status = (String)resp.get("status");
    // Success needs status "ok" and a "recnum" value.
    if ((status != null) && (status.equals("ok"))) {
            String recnum = (String)resp.get("recnum");
            if (recnum != null) {
                    RecordID recID = RecordID.getRecordID(recnum);
                    // Replacing the barcode text keeps the field holding a record number.
                    m_RecnumFld.setText(recID.getFormalName());
                    return recID;
            }
    }

    // The server's message is used if present, otherwise a default naming the barcode.
    String message = (String)resp.get("message");
    if (message == null) {
            message = milstring.getInstance().format("No item found with barcode %0.", sText);
    }
    message = milstring.getInstance().format("%0 Cannot rapid update.", message);
    milmsgbox dlg = new milmsgbox("Error");
    dlg.addMessage(message);
    dlg.showDialog(getParent());
    // Text is selected so the next scan or typing replaces it.
    m_RecnumFld.selectAll();
    return null;
}

/**
 * Collects warnings about the record and records its branch codes; returns true when a warning was
 * added.
 */
private boolean displayRecord(RecordID recID,List messages)
{
    boolean displayRecord = false;
    RecordType rectype = getSelectedRectype();

    if(recID==null)
        return false;

   // Check status of order records
    WorkRec rec =  WorkRec.getRecord(this,recID,RecordOp.READ);
    loginOptions opts = optionscache.getInstance();

    // Order checks depend on login options: field 20 not "o", a non-empty field 17, and field 16
    // non-empty and not "-".
    if(rectype==RecordType.ORDER)
    {
        if(opts.getBooleanValue(OptionKey.STATUS_OTHER_THAN_O))
        {
            FixField ffld = FieldUtils.getFixField(rec,FieldSpecFactory.getFix("20"));
            String orderStatus = ffld!=null?ffld.getContent():null;
            // A missing field gives null and raises no warning.
            if(orderStatus!=null && !orderStatus.equals("o"))
            {
                displayRecord = true;
                messages.add("This record has status other than 'o'.");
            }
        }
        if(opts.getBooleanValue(OptionKey.RECEIVING_ORDERED_ITEMS))
        {
            FixField ffld = FieldUtils.getFixField(rec,FieldSpecFactory.getFix("17"));
            String rdate = ffld!=null?ffld.getContent() : null;
            if(rdate!=null && rdate.length()>0)
            {
                displayRecord = true;
                messages.add("This record already has a RDATE.");
            }
        }
        if(opts.getBooleanValue(OptionKey.SPECIAL_RACTION_CODE))
        {
            FixField ffld = FieldUtils.getFixField(rec,FieldSpecFactory.getFix("16"));
            String raction = ffld!=null?ffld.getContent():null;
            if(raction!=null && raction.length()>0 && !raction.equals("-"))
            {
                displayRecord = true;
                messages.add("This record has special raction code.");
            }
        }
    }

    // Only these three types have a branch field, so only they set the multi-location state.
    if(rectype==RecordType.BIB || rectype==RecordType.ORDER || rectype==RecordType.CHECKIN)
    {
        FixField ffld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix(getBranchField()));
        // Several codes switch on multi-location mode and store them in field order as the current
        // locations.
        if (FieldUtils.containsMulti(ffld)) {
            m_bIsMultiLocation = true;
            if ( opts.getBooleanValue(OptionKey.MULTIPLE_BRANCHES_AND_FUNDS) )
            {
                displayRecord = true;
                messages.add("This record has multiple branches and funds.");
            }

            MultiField locationsFld = FieldUtils.getMultiField(ffld);
            int cnt = locationsFld.getCodeCount();
            // Replaces any earlier list.
            m_vCurrentLocations = new Vector(cnt);
            for (int i=0; i<cnt; ++i) {
                m_vCurrentLocations.add(locationsFld.getCode(i));
            }
        }
        else m_bIsMultiLocation = false;
    }
    return displayRecord;
}

/**
 * Shows a hold count when the SHOW_HOLD_ALERT option is on (default off).
 */
private void checkForHolds(WorkRec rec) {
    loginOptions opts = optionscache.getInstance();
    if (!opts.getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false)) {
        return;
    }
    WorkRec.Parent brec = getBibRecord(rec);
    if (brec == null) {
        return;
    }
    // Holds are counted as variable fields tagged "8" on the bib.
    FieldSpec.Var holdSpec = FieldSpecFactory.getVar("8");
    int holdItems = FieldUtils.getVarFields(brec, holdSpec).size();
    if (holdItems > 0) {
        milstring ms = milstring.getInstance();
        milmsgbox dlg = new milmsgbox("Hold Alert");
        // One hold gets a singular message; more use the count, e.g. "There are 3 holds on this
        // title".
        if (holdItems == 1) {
            dlg.addMessage(ms.getString("There is 1 hold on this title"));
        }
        else {
            dlg.addMessage(ms.format(
               "There are %0 holds on this title", String.valueOf(holdItems)));
        }
        dlg.showDialog(this);
    }
}

/**
 * Returns the record itself when it is a parent, otherwise its first linked bib (index 0), loaded;
 * null if none.
 */
private WorkRec.Parent getBibRecord(WorkRec rec) {
    if (rec instanceof WorkRec.Parent) {
        return(WorkRec.Parent)rec;
    }
    // Null means no bib link.
    RecordID bibID = LinkUtils.getLink(rec, 0, RecordType.BIB);
    if (bibID == null) {
        return null;
    }
    BibRecord brec =
        (BibRecord)WorkRec.getRecord(this, bibID, RecordOp.READ);
    brec.load();
    return brec;
}

/**
 * Record number field that keeps a "."+type prefix, limits length to the type's record number
 * size, and lets item barcodes through.
 */
private class RecordNumberField extends JTextField implements FocusListener {
    private RecordType im_rectype;
    private RecordNumberFilter im_filter = new RecordNumberFilter();
    /**
     * Once set by getValue() it stays true, which stops setRecordType() from overwriting item
     * text.
     */
    private boolean im_bBarcodeScanned;

    private RecordNumberField() {
        super(12);
        ((AbstractDocument)getDocument()).setDocumentFilter(im_filter);
        addFocusListener(this);
    }

    /**
     * Sets the prefix and, when the type changes, fetches the length limit from the server.
     */
    private void setRecordType(RecordType rectype) {
        // Item fields that have seen barcode input keep their text.
        if (rectype != RecordType.ITEM || !im_bBarcodeScanned) {
            setText("."+rectype.getIdentifier());
        }
        // The limit is fetched only on a type change.
        if (rectype != im_rectype) {
            im_rectype = rectype;
            Map limits = milstdprotocol.milstdRangeInit(rectype);
            String max = (String)limits.get("recmax");
            // The limit is recmax's length plus 2 for the dot and prefix; a 7-character recmax
            // allows 9 characters, and a missing recmax gives 0, which turns the check off.
            if (max != null) {
                im_filter.im_nMaxLength = max.length()+2;
            }
            else {
                im_filter.im_nMaxLength = 0;
            }
        }
    }

    /**
     * Caret goes after the two-character prefix, or to the start otherwise.
     */
    private void resetCaret() {
        String s = getText();
        if (s.length()>1 && s.charAt(0) == '.') {
            setCaretPosition(2);
        }
        else {
            setCaretPosition(0);
        }
    }

    public String getValue() {
        // if there is nothing in the text field, true is
        // assumed. This allows errors to display when bad
            // data is entered.
        String s = getText();
        // Empty text or text without a leading "." marks the field as having received a barcode.
        if (!im_bBarcodeScanned) {
            im_bBarcodeScanned = (s.length()==0 || s.charAt(0) != '.');
        }
        return s;
    }

    /**
     * Called when field gains focus.
     * @param e Focus Event
     */
    public void focusGained(FocusEvent e) {
        Object source = e.getSource();
        if (source instanceof RecordNumberField) {
            ((RecordNumberField)source).resetCaret();
        }
    }

    /**
     * Called when field loses focus.
     * @param e Focus Event
     */
    public void focusLost(FocusEvent e) {
        // Temporary focus loss, such as a popup or switching windows, does not trigger a check.
        if (e.isTemporary()) return;
        checkRecnum();
    }

    /**
     * Limits the length of record numbers; barcodes are not limited.
     */
     private class RecordNumberFilter extends DocumentFilter {
            private int im_nMaxLength;

         /**
          * Inserts and removals both go through replace(), so one length rule covers every edit.
          */
         public void insertString(FilterBypass fb, int offs, String str, AttributeSet attr)
            throws BadLocationException {
        replace(fb,offs,0,str,attr);
     }

         public void remove(FilterBypass fb, int offs, int len)
            throws BadLocationException {
            replace(fb,offs,len,"",null);
     }

         /**
          * Rejects an edit whose resulting length would exceed the limit: with limit 9 and 9
          * characters, typing one more gives 9+1-0=10 and is dropped, while replacing 2 selected
          * characters with 1 gives 8 and is allowed.
          */
         public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet attr)
            throws BadLocationException {
        boolean checkLen = im_nMaxLength>0;
        int currLen = fb.getDocument().getLength();
        // For items the limit is skipped on an empty field, on text not starting with ".", and on
        // edits that replace text from offset 0.
        if (im_rectype == RecordType.ITEM) {
            if (currLen == 0) {
                checkLen = false;
            }
            else {
                Segment txt = new Segment();
                fb.getDocument().getText(0,1,txt);
                // The first character tells a record number from a barcode.
                if (txt.array[txt.offset] != '.') {
                    checkLen = false;
                }
                else if (offs == 0 && len>0) {
                    checkLen = false;
                }
            }
        }
        if (checkLen) {
            int strLen = str != null ? str.length() : 0;
            // Over-long edits are ignored; nothing reaches the document.
            if (currLen + strLen - len > im_nMaxLength) {
                return;
            }
        }
        fb.replace(offs,len,str,attr);
     }
     }
}
}

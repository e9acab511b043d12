/*
 * Swing panel that edits a record's location, fund and copies values as a table and writes the
 * table back into the record's fields. setField or setFields binds the record fields and builds
 * the table model, either from existing multi-field codes or from the plain field contents; pack
 * then lays out the table and its buttons. Cell editors check each entry: location and fund cells
 * use a code lookup, and copies cells use a character filter plus percentage rules. This panel is
 * the listener for its buttons, keys, table, editors and popup menu, and it adds, splits or
 * removes rows and enables buttons in response. Copies are either whole numbers or percentages
 * written as '%nn.nn' that must total 100, and percentage rows share the first row's location. The
 * OK button runs a chain of checks before calling the listener set by setOKActionListener, and
 * updateData writes the rows into the location, fund, copies and multi fields.
 */
package com.taltalix;

import com.taltalix.acq.MSGTableView;
import com.taltalix.acq.MultiSelectGroup;
import com.taltalix.acq.TempMultiSettings;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FilteredTextField;
import com.taltalix.text.FilteredTextFieldSelectedOnPaint;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.RecordDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * The panel registers itself with its own buttons, the table's selection model, the table model,
 * the cell editors and the popup menu, so every one of those events comes back into this object.
 */
public class combinedmultifldeditor extends iiipanel
        implements ActionListener,CellEditorListener,KeyListener,ListSelectionListener,popuplistener,PopupMenuListener,TableModelListener
{

	/**
	 * Upper bound on distinct funds: hasReachedMaxFundsLimit reports the limit once m_FundsList
	 * holds 100 entries, which blocks Add Row and Add Group.
	 */
	public static final int MAX_FUNDS = 100;

        // this is the 'real' translation object here
        //
        public static milstring m_String = milstring.getInstance();

        // main table of locations/funds/copies
        //
        private EditTable m_Table;
        /**
         * Replaced by createModel each time a field is bound, and this panel listens to every
         * model it creates, so the copies total and the remove buttons follow each change.
         */
        private combinedmultifldtablemodel m_TableModel;

        // the cell editors for the table
        private LocationCellEditor m_locationEditor;
        private FundCellEditor m_fundEditor;
        private CopiesCellEditor m_copiesEditor;

        // a couple of labels
        private JLabel m_SelectionsLabel;
        /**
         * Created only in pack, and only when the model has a copies column; while it is null,
         * computeCopiesTotal returns without doing anything.
         */
        private JLabel m_CopiesLabel;

        // table row manipulation buttons
        private AddRowButton m_btnAddRow;
        private JButton m_btnAddMSGGroup;
        private JButton m_btnRemoveRow;
        private JButton m_btnRemoveAll;

        // the "View Fund Information" button
        private JButton m_btnViewFund;

        // the ok button (and listener)
        private JButton m_btnOK;
        /**
         * Called only after every OK check passes; while it is null, OK still validates and drops
         * incomplete rows.
         */
        private ActionListener m_OKActionListener;

        // the cancel button
        private JButton m_btnCancel;

        // right-click popup menu
        private iiipopupmenu m_PopupMenu;

        // *MUST* have a location field
        // fund data is optional
        //
        private FixField m_LocationFld;
        private FixField m_FundFld;

        // copies data is optional as well
        //
        private FixField m_CopiesFld;

        /**
         * Multi-code fields attached to the location and fund fields; updateDocument creates or
         * removes them depending on how many rows and distinct values the table holds.
         */
        private MultiField m_MultiLocationsFld;
        private MultiField m_MultiFundsFld;

        // are copies suppressed for this particular order?
        //
        private boolean m_bIsCopiesFldSupressed;

        // do we keep track of fund information?
        //
        private boolean m_hasFund;

        /**
         * Set by createModel to false only when both a location and a fund field exist; it changes
         * the labels and visibility of buttons and what Add Row does.
         */
        private boolean m_bForBibRecord = false;
        /**
         * Set by handleMultiFundSingleLocation when the loaded data holds percentages; while it is
         * true, Enter on the Add Row button does not add a row.
         */
        private boolean m_bEditMode = false;

        /**
         * Distinct fund codes accepted by FundCellEditor; the size of this list is what the
         * MAX_FUNDS limit is checked against.
         */
        private List m_FundsList;
        /**
         * Read only by pack, so it must be set before pack to control whether OK and Cancel are
         * placed on the panel.
         */
        private boolean m_bAddOKAndCancel = true;

        /**
         * Passed to every model built by createModel; it stays -1 unless the int constructor is
         * used.
         */
        private int m_nMaxTableSize = -1;
        /**
         * True only while the OK handler stops editing, so editingStopped does not append a new
         * row as the last cell is committed.
         */
        private boolean m_bTableEditingComplete = false;

        /**
         * With no field bound, no model or table is built; setField or setFields must follow
         * before pack, because pack reads the location field's record.
         */
        public combinedmultifldeditor()
        {
                this(null);
        }

        public combinedmultifldeditor(FixField model)
        {
                setField(model);
                initializePopupMenu();
                addItemsToPopupMenu();
                m_FundsList = new ArrayList();
        }

        /**
         * Delegates with no field, so the limit is stored before any model exists and applies to
         * models built by later setField or setFields calls.
         */
        public combinedmultifldeditor(int maxTableSize)
        {
                this(null);
                m_nMaxTableSize = maxTableSize;
        }

        /**
         * Creates the right-click menu with this panel as its listener, so popupAction receives
         * the ids of the chosen items.
         */
        void initializePopupMenu()
        {
                m_PopupMenu = new iiipopupmenu();
                m_PopupMenu.setEnabled(true);
                m_PopupMenu.addPopupListener(this);
        }

        protected void addItemsToPopupMenu()
        {
                // The id 0x0f given to this item is the same id that popupAction switches on to
                // show fund details.
                m_PopupMenu.addMenuItem( new iiimenuitem(m_String.getString("Fund Information"),0x0f) );
        }

        /**
         * Adds rows from a multiselection group. It refuses when the funds limit is reached or
         * percentages are already entered. It takes the default group from the settings, or asks
         * the user to pick one. It then appends one row per template of the group and moves focus
         * to the first unfilled row.
         */
        protected void addRowFromTempMulti()
        {
        	if( this.hasReachedMaxFundsLimit() )
       		{
        		
            		milmsgbox m = new milmsgbox();
            		m.addMessage( m_String.getString("Can not have more than") +" " + MAX_FUNDS + " " + m_String.getString("funds") );
            		m.showDialog(this);
            		return;
             	}

        	if( m_TableModel.isPercentageDataEntered() )
          	{
            		milmsgbox m = new milmsgbox();
            		m.addMessage(m_String.getString("Cannot add a group with percentage"));
            		m.showDialog(this);
            		return;
          	}
            
                // initialize this group to the 'current default' from the
                // settings file
                //
                MultiSelectGroup g = null;
                // A missing or empty default, or a name that matches no group, leaves g null, and
                // the code falls through to the chooser dialog.
                String sDefaultMulti = TempMultiSettings.getDefaultGroup();
                if( sDefaultMulti != null && (sDefaultMulti.length() > 0) )
                {
                        g = MultiSelectGroup.getMultiSelectGroup(sDefaultMulti);
                }

                if( g == null )
                {
                        MSGTableView view = new MSGTableView();
                        view.showScoping(false);
                        view.pack();

                        milmsgbox msgbox = new milmsgbox(m_String.getString("Select Multiselection Group"),milmsgbox.PLAIN_DIALOG);
                        msgbox.addObjElement(view);
                        msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
                        msgbox.addOptButton("&Cancel");
                        // OK was added as the first option button, so a result of 0 means OK; any
                        // other answer leaves g null and no rows are added.
                        int val = ((Integer) msgbox.showDialog(this)).intValue();
                        if( val == 0 )
                        {
                                g = view.getSelectedGroup();
                                if( g != null )
                                {
                                        // The chosen group is stored as the default, so later
                                        // presses of Add Group skip this dialog.
                                        TempMultiSettings.setDefaultGroup(g.getName());
                                }
                        }
                }

                // ok, did a group get selected?
                //
                if( g != null )
                {
                        List templates = g.getTemplates();
                        for( int i=0; i<templates.size(); i++ )
                        {
                                MultiSelectGroup.Template t = (MultiSelectGroup.Template) templates.get(i);
                                // Editing is stopped before each row so that a cell still being
                                // typed into is committed before the last-row check below.
                                m_Table.stopEditing();
                                // A trailing unfilled row, or a single row whose location and fund
                                // are both 'none', is removed so that the group's rows replace it
                                // instead of being added after it.
                                if( !isLastRowFilled() ||
                                    (m_TableModel.getRowCount() == 1 && m_TableModel.getFundAt( 0 ).trim().equals( "none" ) && m_TableModel.getLocationAt( 0 ).trim().equals( "none") ) )
                                {
                                        m_TableModel.removeLastRow(); // need to remove empty row
                                }
                                m_TableModel.addRow( t.getLocation(), t.getFund(), t.getCopies() );
                        }
                        // false selects the plain focus rule: the first column of the last
                        // unfilled row, or the last row's copies cell when every row is filled.
                        setTheFocusInProperCell( false );
                        m_btnRemoveRow.setEnabled( true );
                        m_btnRemoveAll.setEnabled( true );
                        m_btnAddRow.setEnabled( true );
                        // View Fund stays off until adjustFundButton finds a selected, filled row
                        // with a real fund.
                        m_btnViewFund.setEnabled( false );
                }
        }

        /**
         * Read only by pack; changing it after pack has no effect until pack runs again.
         */
        public void setAddOKAndCancel( boolean b )
        {
                m_bAddOKAndCancel = b;
        }

        /**
         * Splits a comma-separated list into locations. The first token is written into row 0's
         * location cell, and every token, including the first, is also appended through
         * addLocation. StringTokenizer skips empty tokens, so ',A,,B' yields only A and B.
         */
        public void setLocations(String locationList)
        {
                String token = null;
                StringTokenizer st = new StringTokenizer(locationList,",");

                boolean firstToken = true;

                while (st.hasMoreTokens())
                {
                        token = st.nextToken();
                        if (token != null && token.length() > 0)
                        {
                                if (firstToken)
                                {
                                        m_TableModel.setValueAt(token,0,m_TableModel.getLocationColumnIndex());
                                        firstToken = false;
                                }
                                this.m_TableModel.addLocation(token,"","");
                        }
                }
        }

        /**
         * Joins every non-empty location cell with commas. For rows 'A', '' and 'B' the buffer
         * becomes 'A,B,' and the final comma is then removed, giving 'A,B'. A table with no
         * locations gives an empty string.
         */
        public String getLocations()
        {
                StringBuffer locationList = new StringBuffer();
                for( int i=0; i<m_TableModel.getRowCount(); i++ )
                {
                        if( m_TableModel.getLocationAt(i).length() > 0 )
                        {
                                locationList.append(m_TableModel.getLocationAt(i));
                                locationList.append(",");
                        }
                }
                // drop the trailing separator
                if( locationList.length() > 0 )
                {
                        locationList.delete(locationList.length() - 1, locationList.length());
                }
                return locationList.toString();
        }

        /**
         * Binds a location-only editor: fund tracking is switched off, and the copies setting
         * comes from the copies field attached to the location. A null field only marks copies as
         * suppressed and builds no model or table.
         */
        public void setField (FixField model)
        {
                m_hasFund = false;

                m_LocationFld = model;
                m_FundFld = null;
                if (m_LocationFld != null)
                {
                        m_MultiLocationsFld = FieldUtils.getMultiField(m_LocationFld);
                        m_CopiesFld = FieldUtils.getCopiesField(m_LocationFld);
                        // Without a copies field there is nothing to edit, so the copies column is
                        // treated as suppressed.
                        if( m_CopiesFld == null )
                        {
                                setIsCopiesFldSupressed(true);
                        }
                        else
                        {
                                setIsCopiesFldSupressed( FieldUtils.isCopiesFieldSuppressed(m_LocationFld) );
                        }
                        // The model is built before the table because initTable attaches the new
                        // model and assigns editors by its column indexes.
                        initTableModel();
                        initTable();
                }
                else
                {
                        setIsCopiesFldSupressed(true);
                }
        }

        /**
         * Binds a location plus fund editor. Unlike setField, neither field is checked for null,
         * and copies suppression is always read from the location field.
         */
        public void setFields(FixField locModel, FixField fundModel)
        {
                m_hasFund = true;

                m_LocationFld = locModel;
                m_FundFld = fundModel;
                m_CopiesFld =
                        FieldUtils.getCopiesField(m_LocationFld);
                m_MultiLocationsFld =
                        FieldUtils.getMultiField(m_LocationFld);
                m_MultiFundsFld =
                        FieldUtils.getMultiField(m_FundFld);

                setIsCopiesFldSupressed(FieldUtils.isCopiesFieldSuppressed(m_LocationFld));

                initTableModel();
                initTable();
        }

        public FixField getLocationField()
        {
                return m_LocationFld;
        }

        /**
         * Returns null in location-only mode, even if a fund field was bound by an earlier
         * setFields call.
         */
        public FixField getFundField()
        {
                if (m_hasFund)
                {
                        return m_FundFld;
                }
                return null;
        }

        public FixField getCopiesField()
        {
                return m_CopiesFld;
        }

        public MultiField getMultiLocationsField()
        {
                return m_MultiLocationsFld;
        }

        public MultiField getMultiFundsField()
        {
                if (m_hasFund)
                {
                        return m_MultiFundsFld;
                }
                return null;
        }

        // this adds the location (and its associated fund & copies)
        // of the current row in the table, but only if a location
        // value has been entered there.
        //
        private void addEntry()
        {
                // get the editing row
                EditTable.Cell currCell =
                        m_Table.getCurrentCell();

                // grab the location data
                //
                String sLocation =
                        
                        m_TableModel.getLocationAt(currCell.row);

                // ok, should we grab the fund data too?
                //
                String sCopies = "";
                String sFund;
                if( m_hasFund )
                {
                        sFund =
                                m_TableModel.getFundAt( currCell.row );
                }
                else
                {
                        sFund = "";
                }

                // A row with no location adds nothing, even if a fund and copies were entered.
                if( sLocation == null || sLocation.length() == 0 )
                {
                        // we don't do anything (didn't put in a location value)
                        return;
                }

                if( !isCopiesFldSupressed() )
                {
                        sCopies = m_TableModel.getCopiesAt(currCell.row);
                        // Empty or missing copies are stored as '0'; a blank copies cell adds the
                        // location with '0' copies.
                        if(sCopies == null || sCopies.length() == 0 || sCopies.equals("0"))
                        {
                                sCopies = "0";
                        }
                }
                else
                {
                        // With copies suppressed, the entry carries an empty string rather than
                        // '0'.
                        sCopies = "";
                }

                // Appends the current row's values as a location entry; Add Row calls this for bib
                // records, and only after addRow succeeds.
                m_TableModel.addLocation(sLocation,sFund,sCopies);
        }

        /**
         * Deletes the current row after a yes/no confirmation, unless its copies cell is not
         * editable, which the code treats as copies already paid. Afterwards the selection moves
         * to the row above, Remove Row is disabled once a single row remains, and OK is enabled
         * only if the percentage check passes.
         */
        public void removeEntry()
        {
                int rowToDelete = -1;
                EditTable.Cell currentCell = m_Table.getCurrentCell();

                if( currentCell == null )
                {
                        milmsgbox mb = new milmsgbox(m_String.getString("System Message"));
                        mb.addMessage(m_String.getString("You must select a row first"));
                        mb.showDialog(this);

                        return;
                }

                rowToDelete = currentCell.row;


                if (m_Table.isCellEditable(rowToDelete,m_TableModel.getCopiesColumnIndex())) // Not allowed to delete pre-paid copies
                {
                        if (rowToDelete >= 0)
                        {
                                // Editing is cancelled first, so a pending edit is discarded
                                // rather than committed to the row that is about to be deleted.
                                m_Table.cancelEditing();

                                if( !showWarning( m_TableModel.getLocationAt(rowToDelete), false) )
                                {
                                        return;
                                }
                                m_TableModel.removeLocation(rowToDelete);
                                m_Table.clearSelection();

                                // Moves to the row above the deleted one; deleting row 0 passes
                                // row -1.
                                traverse(currentCell.row-1,currentCell.column);
                        }
                        else
                        {
                                milmsgbox mb = new milmsgbox(m_String.getString("System Message"));
                                mb.addMessage(m_String.getString("You must select a row first"));
                                mb.showDialog(this);
                        }
                }
                else
                {
                        milmsgbox mb = new milmsgbox(m_String.getString("Acquisitions Error"));
                        mb.addMessage(m_String.getString("The items in this row have already been paid"));
                        mb.showDialog(this);
                }

                // no sense trying to delete 'row 0'
                //
                if( m_TableModel.getRowCount() <= 1 )
                {
                        m_btnRemoveRow.setEnabled(false);
                }

                m_btnAddRow.setEnabled( true );

                // verifyDataTotal returns -1 when copies are not percentages, or when they add up
                // to exactly 100.
                m_btnOK.setEnabled(verifyDataTotal() == -1);

                m_btnAddRow.requestFocus();
        }

        /**
         * Removes every row except row 0, working from the bottom up so that the indexes of rows
         * not yet visited do not shift. Rows whose copies cell is not editable are kept. OK is
         * then enabled without running the percentage check.
         */
        private void removeAllEntries()
        {
                // try to get rid of all 'table entries'
                // (except row 0)
                //
                int nRow = m_TableModel.getRowCount() - 1;

                for (int i = nRow; i > 0; i--)
                {
                        if (m_Table.isCellEditable(i,m_TableModel.getCopiesColumnIndex())) // Do not allow user to remove paid locations
                        {
                                m_TableModel.removeLocation(i);
                        }
                }

                // clear the selection on the table
                //
                m_Table.clearSelection();

                m_btnRemoveRow.setEnabled(false);
                m_btnRemoveAll.setEnabled(false);
                m_btnAddRow.setEnabled(true);
                m_btnOK.setEnabled(true);
                m_btnAddRow.requestFocus();
        }

        /**
         * Removes all codes from the multi-location field and, in fund mode, from the multi-fund
         * field. It walks from the last index down, so each removal leaves the lower indexes in
         * place. It does nothing when there is no multi-location field, even if a multi-fund field
         * exists.
         */
        private void clearLocations()
        {
                if (m_MultiLocationsFld == null)
                {
                        return ;
                }
                int cnt = m_MultiLocationsFld.getCodeCount();
                for (int i=cnt-1; i>=0; i--)
                {
                        m_MultiLocationsFld.removeCode(i);
                }
                if (m_hasFund && m_MultiFundsFld != null)
                {
                        cnt = m_MultiFundsFld.getCodeCount();
                        for (int i=cnt-1; i>=0; i--)
                        {
                                m_MultiFundsFld.removeCode(i);
                        }
                }
        }

        /**
         * A null value is ignored, so the field keeps its current content.
         */
        private void setLocation(String sLocation)
        {
                if (sLocation != null)
                {
                        FieldUtils.setContent(m_LocationFld,sLocation);
                }
        }

        private void setFund(String sFund)
        {
                if (sFund != null)
                {
                        FieldUtils.setContent(m_FundFld,sFund);
                }
        }

        /**
         * Skipped when there is no copies field; unlike setLocation, a null value is not filtered
         * out here.
         */
        private void setNumCopies(String sCopies)
        {
                if (m_CopiesFld != null)
                {
                        FieldUtils.setContent(m_CopiesFld,sCopies);
                }
        }

        private String getNumCopies()
        {
                return m_TableModel.getTotalCopies();
        }

        public void setIsCopiesFldSupressed(boolean bCopiesFldSupressed)
        {
                m_bIsCopiesFldSupressed = bCopiesFldSupressed;
        }

        public boolean isCopiesFldSupressed()
        {
                return m_bIsCopiesFldSupressed;
        }

        public void setEnableNone ( boolean b )
        {
        }

        public EditTable getTable()
        {
                return m_Table;
        }

        public JButton getCancelButton()
        {
                return m_btnCancel;
        }

        public void setOKBtnText(String sText)
        {
                computil.changeJButton(m_btnOK, sText);
        }

        public void setCancelBtnText(String sText)
        {
                computil.changeJButton(m_btnCancel, sText);
        }

        /**
         * Refreshes the total copies label from the model. In percentage mode a total of '0' is
         * shown as 1, which matches the single copy that verifyDataTotal writes once the
         * percentages reach 100.
         */
        private void computeCopiesTotal()
        {
                // don't compute if we don't have a copies label!
                //
                if( m_CopiesLabel == null )
                {
                        return;
                }

                String sTotal = getNumCopies();
                if (sTotal.equals("0") && m_TableModel.isPercentageDataEntered())
                {
                        sTotal = "1";
                }
                m_CopiesLabel.setText(m_String.getString("Total Copies: ") + " " + sTotal);

        }

        /**
         * Writes the table back into the record inside one coalesced edit of the location field's
         * document; the finally block ends that edit even when updateDocument throws.
         */
        public void updateData()
        {
                AbstractRecordDocument doc = (AbstractRecordDocument)m_LocationFld.getDocument();
                doc.coalesceEdits();
                try
                {
                        updateDocument();
                }
                finally
                {
                        doc.endCurrentEdit();
                }
        }

        /**
         * Chooses how to store the table from the number of complete rows: none, one, or several.
         */
        private void updateDocument()
        {
                int nRows = m_TableModel.getRowCount();

                // don't count a last row which is *NOT*
                // filled in completely
                //
                if( (nRows > 0) && !m_TableModel.isRowFilled(nRows-1) )
                {
                        --nRows;
                }

                switch (nRows)
                {
                        // With no rows, location and fund become 'none ' (with a trailing space),
                        // copies become '0', and both multi fields are removed from the record.
                        case 0:
                                clearLocations();
                                setLocation("none ");
                                if (m_MultiLocationsFld != null)
                                {
                                        FieldUtils.removeField(m_MultiLocationsFld);
                                        m_MultiLocationsFld = null;
                                }
                                if (m_hasFund)
                                {
                                        setFund("none ");
                                }
                                if (m_MultiFundsFld != null)
                                {
                                        FieldUtils.removeField(m_MultiFundsFld);
                                        m_MultiFundsFld = null;
                                }
                                setNumCopies("0");
                                break;
                        // With one row, its location goes into the plain field and any
                        // multi-location field is removed; the fund is written only when that
                        // row's copies are not '0'.
                        case 1:
                                {
                                        String sLocation = m_TableModel.getLocationAt(0);
                                        if (sLocation != null)
                                        {
                                                clearLocations();
                                                setLocation(sLocation);
                                                if (m_MultiLocationsFld != null)
                                                {
                                                        FieldUtils.removeField(m_MultiLocationsFld);
                                                        m_MultiLocationsFld = null;
                                                }
                                                setNumCopies(m_TableModel.getTotalCopies());
                                                String sCopies = m_TableModel.getCopiesAt(0);
                                                if (!sCopies.equals("0"))
                                                {
                                                        if (m_hasFund)
                                                        {
                                                                String sFund = m_TableModel.getFundAt(0);
                                                                setFund(sFund);
                                                                if ( m_MultiFundsFld != null)
                                                                {
                                                                        FieldUtils.removeField(m_MultiFundsFld);
                                                                        m_MultiFundsFld = null;
                                                                }
                                                        }
                                                }
                                        }
                                } break;
                        default:
                                {
                                        boolean multiLoc = m_TableModel.isMultiLocation();
                                        boolean multiFund = m_TableModel.isMultiFund();

                                        String sTotalCopies = m_TableModel.getTotalCopies();
                                        // A total of exactly one copy is stored as a single
                                        // location taken from row 0, even when the rows hold
                                        // different locations.
                                        if (sTotalCopies.equals("1"))
                                        {
                                                String sLocation = m_TableModel.getLocationAt(0);
                                                setLocation(sLocation);
                                                if (m_MultiLocationsFld != null)
                                                {
                                                        FieldUtils.removeField(m_MultiLocationsFld);
                                                        m_MultiLocationsFld = null;
                                                }
                                        }
                                        else if (multiLoc)
                                        {
                                                setLocation("multi");
                                                if (m_MultiLocationsFld == null)
                                                {
                                                        m_MultiLocationsFld = FieldUtils.createMultiField(m_LocationFld);
                                                }
                                                else
                                                {
                                                        clearLocations();
                                                }
                                        }
                                        else
                                        {
                                                setLocation(m_TableModel.getLocationAt(0));
                                                if (m_MultiLocationsFld != null)
                                                {
                                                        FieldUtils.removeField(m_MultiLocationsFld);
                                                        m_MultiLocationsFld = null;
                                                }
                                        }

                                        setNumCopies(sTotalCopies);

                                        if (m_hasFund)
                                        {
                                                if (multiFund)
                                                {
                                                        // Different funds: the fund field holds 'multi', and
                                                        // a newly created multi-fund field is given the
                                                        // record's paid-copies total when any copies are
                                                        // paid.
                                                        setFund("multi");
                                                        if (m_MultiFundsFld == null)
                                                        {
                                                                m_MultiFundsFld = FieldUtils.createMultiField(m_FundFld);
                                                                RecordDocument doc = m_FundFld.getRecordDocument();
                                                                String sRecID = doc.getRecordID().toString();
                                                                int paid = milpayprotocol.getInstance().getPaidCopiesTot(sRecID);
                                                                if (paid > 0)
                                                                {
                                                                        m_MultiFundsFld.setNumOfPaidCopies(paid);
                                                                }
                                                        }
                                                        else
                                                        {
                                                                clearLocations();
                                                        }
                                                }
                                                else
                                                {
                                                        setFund(m_TableModel.getFundAt(0));
                                                        if (m_MultiFundsFld != null)
                                                        {
                                                                FieldUtils.removeField(m_MultiFundsFld);
                                                                m_MultiFundsFld = null;
                                                        }
                                                }
                                        }
                                        // Each row whose copies are not '0' is written as a code
                                        // with its copies at its row index. In percentage mode the
                                        // first character is dropped, so '%25.5' is stored as
                                        // '25.5'.
                                        for (int row = 0; row < nRows; row++)
                                        {
                                                String sCopies = m_TableModel.getCopiesAt(row);
                                                if (!sCopies.equals("0"))
                                                {
                                                        if (m_MultiLocationsFld != null)
                                                        {
                                                                String sLocation = m_TableModel.getLocationAt(row);
                                                                m_MultiLocationsFld.setCodeCopies(sLocation,sCopies,row);
                                                        }
                                                        if (m_hasFund && m_MultiFundsFld != null)
                                                        {
                                                                String sFund = m_TableModel.getFundAt(row);
                                                                if (m_TableModel.isPercentageDataEntered())
                                                                {
                                                                        m_MultiFundsFld.setCodeCopies(sFund,sCopies.substring(1),row);
                                                                }
                                                                else
                                                                {
                                                                        m_MultiFundsFld.setCodeCopies(sFund,sCopies,row);
                                                                }
                                                        }
                                                }
                                        }
                                } break;
                }

                // Codes at indexes past the model's data size are removed from the end down. With
                // 5 codes and 3 data rows, codes 4 and 3 are removed.
                if (m_MultiFundsFld != null)
                {
                        int cnt = m_MultiFundsFld.getCodeCount();
                        int displayCnt = m_TableModel.getData().size();
                        for (int i=cnt-1; i>=displayCnt; i--)
                        {
                                m_MultiFundsFld.removeCode(i);
                        }
                }

        }

        public void clearEditor()
        {
        }

        /**
         * Does nothing for a record that does not exist; otherwise, in fund mode, it reattaches
         * the current model to the table. It needs a bound location field, because it reads that
         * field's record document first.
         */
        private void initModel()
        {
                RecordDocument doc = m_LocationFld.getRecordDocument();
                RecordID recID = doc.getRecordID();
                boolean usePercentage = false;
                if( !RecordUtils.recordExists(recID) )
                {
                        return;
                }

                if( m_hasFund )
                {
                        m_Table.setModel(m_TableModel);
                }
        }

        /**
         * Unhooks this panel from every button, the selection model, the popup menu, the cell
         * editors and the table model, then drops the references. It dereferences the buttons and
         * the label that pack builds, so pack must have run first. The table is removed from the
         * popup menu before m_Table is cleared, because that removal needs the table.
         */
        public void cleanup()
        {
                removeAll();
                m_CopiesLabel = null;
                m_SelectionsLabel.setLabelFor(null);
                m_SelectionsLabel = null;

                m_btnAddMSGGroup.removeActionListener( this );
                m_btnAddMSGGroup.removeKeyListener( this );
                m_btnAddMSGGroup = null;

                m_btnAddRow.removeActionListener( this );
                m_btnAddRow.removeKeyListener( this );
                m_btnAddRow = null;

                m_btnRemoveRow.removeActionListener( this );
                m_btnRemoveRow.removeKeyListener( this );
                m_btnRemoveRow = null;

                m_btnRemoveAll.removeActionListener( this );
                m_btnRemoveAll.removeKeyListener( this );
                m_btnRemoveAll = null;

                m_btnViewFund.removeActionListener( this );
                m_btnViewFund.removeKeyListener( this );
                m_btnViewFund = null;

                m_btnOK.removeActionListener( this );
                m_btnOK.removeKeyListener( this );
                m_btnOK = null;

                m_btnCancel.removeActionListener( this );
                m_btnCancel.removeKeyListener( this );
                m_btnCancel = null;

                ListSelectionModel lsm = m_Table.getSelectionModel();
                lsm.removeListSelectionListener(this);

                m_PopupMenu.removeAllMenuItems();
                m_PopupMenu.removePopupListener(this);
                m_PopupMenu.removePopupComponent(m_Table);
                m_PopupMenu = null;
                m_Table = null;

                m_locationEditor.removeCellEditorListener( this );
                m_locationEditor = null;

                m_fundEditor.removeCellEditorListener( this );
                m_fundEditor = null;

                m_copiesEditor.removeCellEditorListener( this );
                m_copiesEditor = null;

                m_TableModel.removeTableModelListener( this );
                m_TableModel = null;

                m_LocationFld = null;
                m_CopiesFld = null;
                m_FundFld = null;
                m_MultiLocationsFld = null;
                m_MultiFundsFld = null;
        }

        public void pack()
        {
                // must rebuild from scratch in the instance where an
                // editor is packed->cleared->packed->...
                //
                removeAll();

                // initModel reads the bound location field's record, so a field must already be
                // set when pack runs.
                initModel();
                initTable();

                // create the "add group, add row, remove row, clear all" buttons
                //
                m_btnAddMSGGroup = computil.getJButton("Add &Group");
                m_btnAddMSGGroup.addActionListener(this);
                m_btnAddMSGGroup.addKeyListener(this);

                m_btnAddRow = new AddRowButton();
                m_btnAddRow.setMnemonic(m_String.getMnemonic("&Add Row"));
                m_btnAddRow.addActionListener(this);
                m_btnAddRow.addKeyListener(this);

                m_btnRemoveRow = computil.getJButton("&Remove Row");
                m_btnRemoveRow.addActionListener(this);
                m_btnRemoveRow.addKeyListener(this);

                // For bib records, the add and remove buttons are renamed after the table's first
                // column.
                if (m_bForBibRecord)
                {
                        Object[] list = {
                                m_TableModel.getColumnName(0)
                        };
                        computil.changeJButton(m_btnAddRow, m_String.format("Add %0", list));
                        computil.changeJButton(m_btnRemoveRow, m_String.format("Remove %0", list));
                }

                m_btnRemoveAll = computil.getJButton("C&lear All");
                m_btnRemoveAll.addActionListener(this);
                m_btnRemoveAll.addKeyListener(this);

                // place the buttons in a row at the top of the panel
                //
                JPanel topBtnPanel = new JPanel();
                // Add Group is shown only when a fund field is bound.
                if( m_hasFund )
                        {
                                topBtnPanel.add(m_btnAddMSGGroup);
                        }
                topBtnPanel.add(m_btnAddRow);
                topBtnPanel.add(m_btnRemoveRow);
                // no 'remove all' button for bibs!
                //
                if (m_bForBibRecord == false)
                {
                        topBtnPanel.add(m_btnRemoveAll);
                }

                // create the "view fund" button
                //
                m_btnViewFund = computil.getJButton("View &Fund");
                m_btnViewFund.addActionListener(this);
                m_btnViewFund.addKeyListener(this);
                // View Fund starts enabled only if the current cell is in a filled row whose fund
                // is not 'none'.
                adjustFundButton();

                // create the ok and cancel buttons
                //
                m_btnOK = computil.getJButton("&OK");
                m_btnOK.addActionListener(this);
                m_btnOK.addKeyListener(this);

                m_btnCancel =
                        computil.getJButton("&Cancel");
                m_btnCancel.addActionListener(this);
                m_btnCancel.addKeyListener(this);

                // place the buttons in a row at the bottom of the panel
                //
                JPanel bottomBtnPanel = new JPanel();
                // OK and Cancel are still created, and OK is still enabled and disabled by the
                // checks, even when they are not placed on the panel.
                if (m_bAddOKAndCancel)
                {
                        bottomBtnPanel.add(m_btnOK);
                        bottomBtnPanel.add(m_btnCancel);
                }

                // no "view fund" button for bibs!
                //
                if (m_bForBibRecord == false)
                {
                        bottomBtnPanel.add(m_btnViewFund);
                }

                // lay out the buttons in 2 panels, 1 on top of another
                //
                JPanel btnPanel = new JPanel(new GridLayout(2,1));
                btnPanel.add(topBtnPanel);
                btnPanel.add(bottomBtnPanel);

                // build the 'selections' string
                //
                m_SelectionsLabel = computil.getJLabelFor(
                                m_String.getString("Selections:"),
                                m_Table);

                // now create the last panel, with the label over the table
                //
                iiipanel tblPanel = new iiipanel(new BorderLayout());
                tblPanel.add(m_SelectionsLabel,BorderLayout.NORTH);

                // also create the panel for the 'copies' label and the button box
                //
                iiipanel centerPanel = new iiipanel(new BorderLayout());

                // only show the 'copies label' when the table has copies
                //
                if( m_TableModel != null && m_TableModel.hasCopies() )
                {
                        m_CopiesLabel = computil.getJLabel("Total: ");
                        centerPanel.add(m_CopiesLabel, BorderLayout.CENTER);
                }
                centerPanel.add(btnPanel,BorderLayout.SOUTH);

                tblPanel.add(new JScrollPane(m_Table),BorderLayout.CENTER);
                tblPanel.add(centerPanel,BorderLayout.SOUTH);

                // and finally, add the 'total copies' and 'buttons' to the panel
                //
                setLayout(new BorderLayout());
                // Pads only the left side, by 10 pixels.
                setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
                add(tblPanel,BorderLayout.CENTER);

        }

        /**
         * Builds a new model and fills it from the record. It uses the multi-location codes if
         * there are any; otherwise the multi-fund codes, each paired with the plain location;
         * otherwise the plain location, fund and copies contents as a single row. Copies are
         * blanked when suppressed, and the last step sets which cells are editable when
         * percentages are present.
         */
        public void initTableModel()
        {
                m_TableModel = createModel();

                // fill in the initial values for the table model
                // (from the multifields, if they hold any codes)
                //
                String sLocation = null;
                String sFund = null;
                String sCopies = null;

                int count = 0;

                // first check for multis...
                //
                if( (m_MultiLocationsFld != null) &&
                    (m_MultiLocationsFld.getCodeCount() > 0) )
                {
                        count = m_MultiLocationsFld.getCodeCount();
                        for (int i =  0; i < count; i++)
                        {
                                sLocation = m_MultiLocationsFld.getCode(i);
                                sCopies = m_MultiLocationsFld.getCopiesStr(i);
                                // sFund is not reset between codes, so without a multi-fund field
                                // the first code reads the fund field's content and later codes
                                // reuse that value.
                                if( m_hasFund )
                                {
                                        if( m_MultiFundsFld != null )
                                        {
                                                sFund = m_MultiFundsFld.getCode(i);
                                        }
                                        if( sFund == null )
                                        {
                                                sFund =
                                                        m_FundFld.getContent();
                                        }
                                }
                                else
                                {
                                        sFund = "";
                                }
                                // Codes whose location or copies string is null are skipped.
                                if (sLocation != null && sCopies != null)
                                {
                                        if( isCopiesFldSupressed()  )
                                        {
                                                sCopies =  "";
                                        }
                                        m_TableModel.addLocation(sLocation, sFund, sCopies );
                                }
                        }
                }
                else if ((m_MultiFundsFld != null) && (m_MultiFundsFld.getCodeCount() > 0) )
                {
                        count = m_MultiFundsFld.getCodeCount();
                        for (int i=0; i<count; i++)
                        {
                                // Every fund code is paired with the same location, taken from the
                                // plain location field.
                                if( m_LocationFld != null )
                                {
                                        sLocation = m_LocationFld.getContent();
                                }
                                sCopies = m_MultiFundsFld.getCopiesStr(i);
                                if( m_hasFund )
                                {
                                        sFund = m_MultiFundsFld.getCode(i);
                                }
                                else
                                {
                                        sFund = "";
                                }
                                if (sLocation != null && sCopies != null)
                                {
                                        if( isCopiesFldSupressed() )
                                        {
                                                sCopies = "";
                                        }
                                        m_TableModel.addLocation(sLocation, sFund, sCopies );
                                }
                        }
                }
                else
                {
                        // if no values were entered before, what is in the physical field?
                        sLocation = m_LocationFld.getContent();
                        // Copies are read from the field only when they are shown and a copies
                        // field exists; otherwise the row gets an empty copies string.
                        if( !isCopiesFldSupressed() && m_CopiesFld != null )
                        {
                                sCopies = m_CopiesFld.getContent();
                        }
                        else
                        {
                                sCopies = "";
                        }
                        if( m_FundFld != null )
                        {
                                sFund = m_FundFld.getContent();
                        }
                        m_TableModel.addLocation(sLocation, sFund, sCopies );
                }

                handleMultiFundSingleLocation();
        }

        /**
         * Picks the column layout from the bound fields: location, fund and copies when both
         * fields exist; location and copies when copies are shown; location alone otherwise. It
         * also sets m_bForBibRecord, which is false only in the first case.
         */
        private combinedmultifldtablemodel createModel()
        {
                combinedmultifldtablemodel model;

                if( (m_FundFld != null) &&
                    (m_LocationFld != null) )
                {
                        // Location, Fund, Copies
                        //
                        model = new combinedmultifldtablemodel(m_LocationFld,true,true, m_nMaxTableSize);
                        // Acq record
                        //
                        m_bForBibRecord = false;
                }
                else if( (m_LocationFld != null) &&
                         !isCopiesFldSupressed())
                {
                        // Location, Copies
                        //
                        model = new combinedmultifldtablemodel(m_LocationFld,false,true, m_nMaxTableSize);
                        // Bib record
                        //
                        m_bForBibRecord = true;
                }
                else
                {
                        // Location
                        //
                        model = new combinedmultifldtablemodel(m_LocationFld,false,false, m_nMaxTableSize);
                        // Bib record
                        //
                        m_bForBibRecord = true;
                }

                // This panel listens to every model it creates, so tableChanged runs on each model
                // change.
                model.addTableModelListener(this);

                return model;
        }

        /**
         * Creates the table on first use, or attaches the new model to the existing table. It then
         * assigns the cell editors to the location, fund and copies columns. The assignment runs
         * on every call because the column indexes come from the current model.
         */
        public void initTable()
        {
                // already created this dude?  just reassociate the
                // model (which may have been re-built in 'initTableModel')
                //
                if( m_Table != null )
                {
                        m_Table.setModel(m_TableModel);
                }
                // regular startup case
                //
                else
                {

                        m_Table = new EditTable(m_TableModel);
                        m_Table.setRowHeight(25);
                        m_Table.addKeyListener(this);
                        m_Table.setCellSelectionEnabled(true);

                        // keep track of selection events in the table
                        //
                        ListSelectionModel lsm = m_Table.getSelectionModel();
                        lsm.addListSelectionListener(this);

                        m_copiesEditor = new CopiesCellEditor();
                        m_copiesEditor.addCellEditorListener(this);
                        m_locationEditor = new LocationCellEditor();
                        m_locationEditor.addCellEditorListener(this);
                        m_fundEditor = new FundCellEditor();
                        m_fundEditor.addCellEditorListener(this);

                        // The popup shows fund information, so the table is attached to it only in
                        // fund mode.
                        if( m_hasFund )
                        {
                                // call up the fund information popup
                                // but only if we actually have a fund in the field!
                                //
                                m_PopupMenu.addPopupComponent( m_Table );
                        }
                        else
                        {
                                m_PopupMenu.removePopupComponent( m_Table );
                        }
                }

                TableColumnModel cm = m_Table.getColumnModel();

                int index = m_TableModel.getCopiesColumnIndex();
                // A model without a copies column reports -1, and then no copies editor is set.
                if( index > -1 )
                {
                        TableColumn tc = cm.getColumn(m_TableModel.getCopiesColumnIndex());
                        if (tc != null)
                        {
                                tc.setCellEditor(m_copiesEditor);
                        }
                }
                TableColumn tc = cm.getColumn(m_TableModel.getLocationColumnIndex());
                if (tc != null)
                {
                        tc.setCellEditor(m_locationEditor);
                }
                if (m_hasFund)
                {
                        tc = cm.getColumn(m_TableModel.getFundColumnIndex());
                        if (tc != null)
                        {
                                tc.setCellEditor(m_fundEditor);
                        }
                }
        }

        /**
         * Routes button clicks. OK runs four checks in order: invalid rows, copies against paid
         * copies, copies against routed copies, and the percentage total. The first failure shows
         * a message, selects the offending row and stops. Only when all checks pass are incomplete
         * rows dropped and the OK listener called.
         */
        public void actionPerformed(ActionEvent e)
        {
                Object source = e.getSource();
                e.getActionCommand();
                if( source == m_btnOK )
                {
            		int nBadRow = 0;
            		// The flag is raised around stopEditing so that editingStopped does not append
            		// a row while OK commits the last cell.
            		m_bTableEditingComplete = true;
            		m_Table.stopEditing();
            		m_bTableEditingComplete = false;

            		nBadRow = fixInvalidRows();
            		if(nBadRow != -1)
            			{
                			milmsgbox box = new milmsgbox();
                			box.addMessage(m_String.getString("Invalid row found."));
                			box.showDialog(this);
                
                			traverse(nBadRow,0);
                			return;
            			}

            		nBadRow = verifyCopiesAgainstPaid();
            		// The paid-copies failure blocks OK only when the model reports more than one
            		// fund.
            		if( isMultiFundUsed() && nBadRow != -1 )
            			{
                			milmsgbox box = new milmsgbox();
                			box.addMessage(m_String.getString("Number of copies must be equal or greater than the copies already paid for."));
                			box.showDialog(this);
                
                			traverse(nBadRow,0);
                			return;
            	    		}

			if( verifyCopiesAgainstRouting() == false )
	    			{
					return;
	    			}

            		nBadRow = verifyDataTotal();
           		 if (nBadRow != -1)
           		         {
           		             milmsgbox box = new milmsgbox();
            			    box.addMessage(m_String.getString("Percentage Total must be 100%."));
           		             box.showDialog(this);
            
                			traverse(nBadRow,2);
                			return;
            		        }

                        m_TableModel.removeIncompleteRows();

            		if(m_OKActionListener != null)
            		{
                		m_OKActionListener.actionPerformed(e);
            		}
                }
                else if( source == m_btnCancel )
                {
                        clearEditor();
                }
                else if( source == m_btnAddMSGGroup )
                {
                        addRowFromTempMulti();
                }

                else if( source == m_btnRemoveRow )
                {
                        removeEntry();
                }
                else if( source == m_btnRemoveAll )
                {
                        // Clear All asks once for confirmation, then removes the rows.
                        if( showWarning(null, true) )
                        {
                                removeAllEntries();
                        }
                }
                else if( source == m_btnAddRow )
                {
                        m_Table.stopEditing();
                        // if the last row is NOT filled, we don't
                        // CREATE an additional row!!
                        //
                        if( !isLastRowFilled() )
                        {
                                return;
                        }

                        // for bibs, also add the entry of the current row
                        //
                        if (m_bForBibRecord)
                        {
                                // addEntry runs only when addRow succeeded, that is, when the
                                // funds limit was not reached.
                                if (addRow())
                                {
                                        addEntry();
                                }
                                return;
                        }

                        addRow();
                }
                else if( source == m_btnViewFund )
                {
                        EditTable.Cell currCell =
                                m_Table.getCurrentCell();
                        showFundDetail(currCell);
                }
        }

        /**
         * Return true if multi fund is used
         */
        private boolean isMultiFundUsed()
        {
                boolean bRetVal = m_TableModel.isMultiFund();
                return bRetVal;
        }

        /**
         * Sums the copies of all rows and compares the sum with the copies already paid for this
         * record. A non-numeric cell stops the sum at the rows read so far. It returns the last
         * row index when the status code is missing or one of 'o', 'c', 'q' or 'e' and the sum is
         * below the paid total; otherwise it returns -1. With 5 paid copies and rows of 2 and 2,
         * the sum of 4 is below 5, so the last row is reported.
         */
        private int verifyCopiesAgainstPaid()
        {
                int nRows	     = m_TableModel.getRowCount();
                RecordDocument doc   = m_LocationFld.getRecordDocument();
                String sStatus 	     = FieldUtils.getContent(doc, "20"); // Status Code
                RecordID recID       = doc.getRecordID();
                int copiesAlreadyPaid = milpayprotocol.getInstance().getPaidCopiesTot(recID.toString());
                int	totalCopies	= 0;

                try {
                        for (int j=0; j<nRows; j++)
                        {
                                totalCopies += Integer.parseInt(m_TableModel.getCopiesAt(j));
                        }
                }
                catch (NumberFormatException nfe)
                {
                        // potential for getting a null currently in there!
                        //
                }
                if( ((sStatus == null) ||
                     ( sStatus.equals("o") || sStatus.equals("c") || sStatus.equals("q") || sStatus.equals("e")) ) &&
                    (totalCopies < copiesAlreadyPaid) )
                {
                        return nRows - 1;
                }
                else
                {
                        return -1;
                }
        }

	/**
	 * Only check-in records are checked. If the highest routed copy number exceeds the table's
	 * total copies, a message names that copy and false is returned. A total that is not a number
	 * counts as 0, so any routed copy then fails the check.
	 */
	private boolean verifyCopiesAgainstRouting()
	{
		RecordDocument doc = m_LocationFld.getRecordDocument();

	        if (doc.getRecordType() != RecordType.CHECKIN)
        	{
		    return true;
		}

	    	int nMaxRoutedCopy = CheckinRecord.getHighestCopyRouted(doc);
		int totalCopies = 0;
    		try
        	{
	        	totalCopies = Integer.parseInt(m_TableModel.getTotalCopies());
        	}
    		catch (NumberFormatException nfe)
        	{
	    	}

    		if(nMaxRoutedCopy > totalCopies)
        	{
        		milmsgbox box = new milmsgbox();
        		box.addMessage(m_String.format("Copy %0 is routed.", Integer.toString(nMaxRoutedCopy)));
        		box.addMessage(m_String.getString("Number of copies must be equal or greater than highest routed copy."));
        		box.showDialog(this);
        	
        		return false;
        	}
		else
		{
			return true;
		}
	}

        public void setOKActionListener(ActionListener l)
        {
                m_OKActionListener = l;
        }

        public void removeOKActionListener()
        {
                m_OKActionListener = null;
        }

        public void tableChanged(TableModelEvent e)
        {
                computeCopiesTotal();

                // know the table model is NULL when re-init-ing the editor
                //
                if (m_TableModel == null)
                {
                        return ;
                }

                // Remove Row and Clear All are enabled only while the table has more than one row.
                boolean enable = m_TableModel.getRowCount() > 1;
                if( m_btnRemoveRow != null )
                {
                        m_btnRemoveRow.setEnabled(enable);
                }
                if( m_btnRemoveAll != null )
                {
                        m_btnRemoveAll.setEnabled(enable);
                }
        }

        /**
         * The width follows the layout, but the height is fixed at 250 pixels.
         */
        public Dimension getPreferredSize()
        {
                Dimension d = super.getPreferredSize();
                d.height = 250;
                return d;
        }

        /**
         * A focus request starts editing on the first editable cell instead; it is ignored until
         * both a model and a table exist.
         */
        public void requestFocus()
        {
				if( m_TableModel != null && m_Table != null )
				{
	                startEditingOnTable();
				}
        }

        public void startEditingOnTable()
        {
                // we *DON'T Request Focus*
                // until the first row which has an editable cell!!
                //
                // rows which cannot be edited (e.g. rows with paid
                // copies) are skipped, so the first editable cell
                // gets selected and focused.
                //
                int i = 0;
                int j = 0;

                boolean stop = false;

                for( i=0; (stop == false) && (i< m_TableModel.getRowCount()); i++ )
                {
                        for( j=0; (stop==false) && (j<m_TableModel.getColumnCount()); j++ )
                        {
                                if( m_Table.isCellEditable(i,j) )
                                {
                                        stop = true;
                                }
                        }
                }

                // Each for loop increments once more after the match before it tests stop, so i
                // and j end one past the editable cell and are stepped back. If no cell is
                // editable, they end on the last row and the last column.
                i--;
                j--;

                m_Table.requestFocus();
                traverse( i, j );
        }

        /**
         * Reruns the checks on Enter and after a code is picked. OK needs valid rows and a passing
         * percentage total, Add Row needs only valid rows, and the remove buttons need more than
         * one row.
         */
        public void enableButtons()
        {
                // don't do anything if this inside pack() when
                // m_TableModel is null
                //
                if (m_TableModel == null)
                {
                        return ;
                }

                boolean bRowFilled = fixInvalidRows() == -1;
                boolean bOkToGo = bRowFilled && verifyDataTotal() == -1;

                if( m_btnOK != null )
                {
                        m_btnOK.setEnabled(bOkToGo);
                }
                if( m_btnAddRow != null )
                {
                        m_btnAddRow.setEnabled(bRowFilled);
                }
                boolean bEnabledRemove = m_TableModel.getRowCount() > 1;
                if( m_btnRemoveRow != null )
                {
                        m_btnRemoveRow.setEnabled(bEnabledRemove);
                }
                if( m_btnRemoveAll != null )
                {
                        m_btnRemoveAll.setEnabled(bEnabledRemove);
                }

        }

        /**
         * Selects the cell only when the column is inside the table, so callers can pass column +
         * 1 past the last column; the View Fund button is updated in every case.
         */
        private void traverse(int row, int column)
        {
                if( column < m_TableModel.getColumnCount() )
                {
                        m_Table.changeSelection(row,column,false,false);
                }
                adjustFundButton();
        }

        //method to tell us if fund details viewable or not
        private boolean isFundViewable()
        {
                EditTable.Cell currentCell =
                        m_Table.getCurrentCell();
                if ( (currentCell != null) &&
                     (m_TableModel.isRowFilled(currentCell.row)))
                {
                        String sFund =
                                m_TableModel.getFundAt(currentCell.row);

                        // 'null' should never be returned here (due to the
                        // 'isRowFilled' above...
                        //
                        if (sFund.trim().equals("none ".trim()))
                        {
                                return false;
                        }
                        else
                        {
                                return true;
                        }
                }
                return false;
        }

        private void adjustFundButton()
        {
                boolean bEnable = isFundViewable();
                m_btnViewFund.setEnabled(bEnable);
        }

        /**
         * Handles only Enter. Button states are rechecked first. Enter on a button then acts like
         * a click; OK is only drawn pressed here and fires in keyReleased. Enter in the table or
         * on Add Row either continues a percentage split or appends a row.
         */
        public void keyPressed(KeyEvent e)
        {
                if (e.getKeyCode() != KeyEvent.VK_ENTER)
                {
                        return ;
                }

                EditTable.Cell cell = m_Table.getCurrentCell();
                //below check disables & enables the ok button depending on the validity of data & copies
                enableButtons();

                Object source = e.getSource();

                // if it's the 'OK' button, draw the button in the pressed state
                //
                if( source == m_btnOK )
                {
                        // !!!NOTE!!!  need to call this explicitly since the
                        // default drawing code never gets triggered in this
                        // case.
                        //
                        ButtonModel model = m_btnOK.getModel();
                        // Armed and pressed together draw OK as held down until keyReleased.
                        model.setArmed( true );
                        model.setPressed( true );
                }

                // otherwise fake out a 'doClick' on the button
                // instead of having to hack the UIs
                //
                else if( source == m_btnCancel )
                {
                        m_btnCancel.doClick();
                }
                else if( source == m_btnViewFund )
                {
                        m_btnViewFund.doClick();
                }
                else if( source == m_btnRemoveRow )
                {
                        m_btnRemoveRow.doClick();
                }
                else if( source == m_btnAddMSGGroup )
                {
                        m_btnAddMSGGroup.doClick();
                }
                else if( source == m_btnRemoveAll )
                {
                        m_btnRemoveAll.doClick();
                }

                // if enter was pressed in any field other than a '%age' value,
                // then the enter functions as a 'add row' dude!
                //
                else if( ( source == m_btnAddRow && !m_bEditMode ) || m_bForBibRecord )
                {
                        // A '%' in the current cell means percentage mode. While rows 0 through
                        // the current row total less than 100, a row with row 0's location is
                        // appended and given the remainder; at 100 or more, focus moves to OK and
                        // Add Row is disabled. With row 0 at '%30', 70 remains, so the new row
                        // gets '%70.0'.
                        if( (cell != null) && ((String) m_TableModel.getValueAt(cell.row,cell.column)).indexOf('%') > -1 )
                        {
                                double nRemaining = calculateRemainingPercent( cell.row + 1 );
                                if( nRemaining > 0 )
                                {
                                        addSameLocation( m_TableModel.getLocationAt( 0 ) );
                                        handlePercentageValues(cell);
                                }
                                else
                                {
                                        putFocusOnButton();
                                        m_btnAddRow.setEnabled( false );
                                }
                                // Add Group is turned off on both paths, because a group cannot be
                                // added once percentages are in use.
                                m_btnAddMSGGroup.setEnabled( false );
                        }

                        // otherwise add a row
                        //
                        else
                        {
                                if( isLastRowFilled() )
                                {
                                        addRow();
                                }
                                // Consumed so that later handlers of this key event skip it.
                                e.consume();
                        }
                }
                else
                {
                        adjustFundButton();
                }
        }

        /**
         * Used when no more percentage rows can be added: OK is enabled and focused. Some callers
         * disable Add Row right after this call enables it.
         */
        public void putFocusOnButton()
        {
                m_btnAddRow.setEnabled( true );

                adjustFundButton();
                m_btnOK.setEnabled( true );
                m_btnOK.requestFocus();
        }

        public void keyReleased(KeyEvent e)
        {
                if( e.getSource() == m_btnOK && e.getKeyCode() ==
                    KeyEvent.VK_ENTER )
                {
                        ButtonModel model = m_btnOK.getModel();
                        // Clearing pressed while the model is still armed makes the default button
                        // model fire the action, so OK's click happens here; armed is cleared only
                        // after that.
                        model.setPressed( false );
                        model.setArmed( false );
                }
        }

        public void keyTyped(KeyEvent e)
        {}

        /**
         * Runs after a cell edit is committed. For row 0 in percentage mode, a new location is
         * copied to every row; for row 0 otherwise, a copies edit makes the location column
         * editable again. A copies edit then either continues the percentage split or, on the last
         * cell of a complete last row, appends a row. The copies total is refreshed at the end.
         */
        public void editingStopped(ChangeEvent e)
        {
                EditTable.Cell cell = null;
                // A specialchangeevent carries its own row and column, and these are used in
                // preference to the table's current cell.
                if( e instanceof specialchangeevent )
                {
                        specialchangeevent spe =
                                (specialchangeevent) e;
                        cell = new EditTable.Cell(spe.getRow(),spe.getColumn());
                }
                else
                {
                        cell = m_Table.getCurrentCell();
                }

                if( cell != null )
                {
                        // if it contains a percentage value and indicates a change in the location - we put the same location all the way down
                        // and we need to manually move the values

                        boolean usePercentage = m_TableModel.isPercentageDataEntered();
                        if( cell.row == 0 )
                        {
                                if( usePercentage )
                                {
                                        if (m_TableModel.isLocationColumn(cell.column) )
                                        {
                                                String firstLoc = m_TableModel.getLocationAt( 0 );
                                                int rowCnt = m_TableModel.getRowCount();
                                                for( int i=1; i<rowCnt; i++ )
                                                {
                                                        m_TableModel.setValueAt( firstLoc, i, cell.column );
                                                }
                                        }
                                }
                                else
                                {
                                        if( m_TableModel.isCopiesColumn(cell.column) )
                                        {
                                                // After a plain copies edit on row 0, the model is
                                                // called with row -1 to make the location column
                                                // editable, reversing the lock set for percentage
                                                // rows.
                                                m_TableModel.setCellEditable(-1,m_TableModel.getLocationColumnIndex(),true);
                                        }
                                }
                        }

                        if (m_TableModel.isCopiesColumn(cell.column))
                        {
                                if( usePercentage )
                                {
                                        //Error check
                                        String sFund = m_TableModel.getFundAt(cell.row);
                                        // Percentage rows need a real fund, so a 'none' fund
                                        // disables OK and moves the selection to the fund cell
                                        // instead of splitting.
                                        if (sFund != null && sFund.trim().equals("none"))
                                        {
                                                showWarningMessage("System Message","Fund cannot be none when you have a %value.");
                                                m_btnOK.setEnabled( false );
                                                traverse( cell.row, m_TableModel.getFundColumnIndex() );
                                                return;
                                        }
                                        insertPercentageRow( cell );
                                }
                                else if (( cell.row + 1 == m_TableModel.getRowCount() ) && isLastRowFilled() && ( cell.column == m_TableModel.getColumnCount() - 1) && ( !m_bTableEditingComplete ) )
                                {
                                        addRow();
                                }
                        }
                        computeCopiesTotal();
                }
        }

        public void editingCanceled(ChangeEvent e)
        {
                computeCopiesTotal();
        }


        /**
         * Shared editor for location and fund cells: a text field of at most 15 characters in
         * insert mode, where a double click opens a code selection dialog for the column's field.
         */
        private class CodeCellEditor extends EditTable.Editor implements MouseListener {

                private milmsgbox m_dlgSelectCode;
                private fixcodesearchfield m_codeSelector;

                protected JTextField createField() {
                        iiitextfield field = new iiitextfield();
                        field.setMaxLength(15);
                        field.addMouseListener(this);
                        field.setInsertMode(true);
                        field.setAutoSelectAll(false);
                        return field;
                }

                public void mousePressed(MouseEvent e) {}


                public void mouseReleased(MouseEvent e) {}


                public void mouseEntered(MouseEvent e) {}


                public void mouseExited(MouseEvent e) {}


                /**
                 * When the mouse is clicked, check to see if it is a double
                 * click, if so, show the list of location values
                 */
                public void mouseClicked(MouseEvent e) {

                        // Single clicks are left to the text field.
                        if (e.getClickCount() < 2) {
                                return ;
                        }

                        // Get cell being edited
                        EditTable.Cell cell = this.getEditingCell();

                        String sNewValue = null;
                        String sLabel = m_TableModel.getColumnName(cell.column);

                        // Columns that are neither location nor fund open no list, so sNewValue
                        // stays null and nothing changes.
                        if (m_TableModel.isLocationColumn(cell.column)) {
                                sNewValue = showSelectionList(m_LocationFld,sLabel);
                        }
                        else if (m_TableModel.isFundColumn(cell.column)) {
                                sNewValue = showSelectionList(m_FundFld,sLabel);
                        }

                        if (sNewValue != null) {
                                setValue(sNewValue);
                                m_Table.stopEditing();
                                // After a pick, editing is committed and the selection moves one
                                // column right; traverse ignores a column past the end.
                                traverse(cell.row,cell.column + 1);

                                enableButtons();
                                adjustFundButton();
                        }
                }


                /**
                 * Opens a modal dialog with a code search list for the field's fix number; Enter
                 * or a double click in the list sets the dialog value to 'OK'. It returns the
                 * selected code when the result is 0, the first option button, and null for any
                 * other answer.
                 */
                protected String showSelectionList(FixField fld, String label) {

                        m_codeSelector =
                                new fixcodesearchfield ( fld.getFixnumStr() );
                        m_codeSelector.addActionListener(
                                        new ActionListener () {
                                                public void actionPerformed(ActionEvent e) {
                                                        String sCommand = e.getActionCommand();
                                                        if (sCommand == null) {
                                                                return ;
                                                        }
                                                        if (    sCommand.equals("enterpressed")  ||
                                                                sCommand.equals("listdoubleclicked") ) {

                                                                m_dlgSelectCode.setValue( "OK" );
                                                        }
                                                }
                                        }
                                        );

                        m_codeSelector.addNone();
                        m_codeSelector.setEnableNone(false);
                        m_codeSelector.setImmediateSelection(false);

                        m_dlgSelectCode =
                                new milmsgbox(label, milmsgbox.PLAIN_DIALOG );
                        m_dlgSelectCode.setTitle( label );
                        m_dlgSelectCode.addOptButton("&OK");
                        m_dlgSelectCode.addOptButton("&Cancel");
                        m_dlgSelectCode.addObjElement(m_codeSelector);
                        m_dlgSelectCode.setInitFocusElement(m_codeSelector);

                        Object response = m_dlgSelectCode.showDialog(combinedmultifldeditor.this);
                        int result =
                                ((Integer) response).intValue();

                        return result == 0 ? m_codeSelector.getCode() : null;
                }
        }
        /**
         * An invalid location opens the selection list. Picking a code replaces the typed value
         * and passes validation; cancelling writes 'none ' into the editor and fails validation.
         */
        private class LocationCellEditor extends CodeCellEditor {

                protected boolean validateCell(JTable table) {
                        Object value = getCellEditorValue();
                        String sValue = value != null ? value.toString() : "";

                        EditTable.Cell cell = this.getEditingCell();
                        if (m_TableModel.isValidEntry(sValue,cell,m_LocationFld) == false) {


                                int index =
                                        m_TableModel.getLocationColumnIndex();
                                String sNewValue =
                                        showSelectionList(m_LocationFld, m_TableModel.getColumnName(index));
                                if (sNewValue == null) {
                                        setValue( "none ");
                                        return false;
                                }
                                setValue(sNewValue);
                        }
                        return true;
                }
        }

        /**
         * Uses the same lookup as locations. The accepted fund is then recorded once in
         * m_FundsList for the funds limit. In percentage mode, a 'none' fund on a row whose copies
         * hold a '%' is rejected and OK is disabled.
         */
        private class FundCellEditor extends CodeCellEditor {

                protected boolean validateCell(JTable table) {
                        Object value = getCellEditorValue();
                        String sValue = value != null ? value.toString() : "";

                        EditTable.Cell cell = this.getEditingCell();
                        if (m_TableModel.isValidEntry(sValue,cell,m_FundFld) == false) {

                                int index = m_TableModel.getFundColumnIndex();
                                String sNewValue =
                                        showSelectionList(m_FundFld, m_TableModel.getColumnName(index));
                                if (sNewValue == null) {
                                        setValue("none ");
                                        return false;
                                }
                                setValue(sNewValue);
                        }

                        String sFund = getCellEditorValue() != null ? getCellEditorValue().toString() : null;
                        if (m_FundsList.indexOf(sFund) < 0)
                        {
                                m_FundsList.add(sFund);
                        }

                        if (m_TableModel.isPercentageDataEntered())
                        {
                                String sCopies = m_TableModel.getCopiesAt(cell.row);
                                if ((sCopies != null && sCopies.indexOf('%')>-1) && (sFund != null && sFund.trim().equals("none")))
                                {
                                        showWarningMessage("System Message","Fund cannot be none when you have a %value.");
                                        m_btnOK.setEnabled( false );
                                        return false;
                                }
                        }

                        return true;
                }
        }

        /**
         * Edits copies through a document filter that accepts only whole numbers up to the row's
         * maximum or '%' values, and applies the percentage rules when validation runs.
         */
        private class CopiesCellEditor extends EditTable.Editor {

                private FilteredTextField m_filterField;
                private CopiesFilter m_filter;

                protected JTextField createField() {
                        PlainDocument doc =
                                new PlainDocument();
                        m_filter = new CopiesFilter();
                        doc.setDocumentFilter(m_filter);

                        return new FilteredTextFieldSelectedOnPaint( doc );
                }

                public Component getTableCellEditorComponent(JTable table,
                                                             Object value, boolean isSelected, int row, int column) {
                        // reset the value here if it's not numeric
                        //
                        if (value instanceof String == false) {
                                value = "0";
                        }
                        // The filter's limit is refreshed for each row being edited, because each
                        // row can have its own maximum.
                        m_filter.maxValue = m_TableModel.getMaxCopiesAt( row );
                        return super.getTableCellEditorComponent(table,value,isSelected,row,column);
                }

                public boolean stopCellEditing() {
                        Object value = getCellEditorValue();
                        // An emptied cell is committed as '0', not as an empty string.
                        if (value == null || value.equals("")) {
                                setValue("0");
                        }
                        return super.stopCellEditing();
                }

                public void cancelCellEditing() {
                        Object value = getCellEditorValue();
                        // The same '0' default is applied when editing is cancelled.
                        if (value == null || value.equals("")) {
                                setValue("0");
                        }
                        super.cancelCellEditing();
                }


                protected boolean validateCell(JTable table) {
                        Object value = getCellEditorValue();
                        String sCopies = value != null ? value.toString() : "";

                        EditTable.Cell cell = this.getEditingCell();

                        int nRow = m_Table.getEditingRow();
                        boolean hasPercentage = sCopies.indexOf('%') > -1;
                        // The model decides percentage mode from this row and from whether the new
                        // text contains a '%'.
                        boolean usePercentage = m_TableModel.isPercentageDataEntered(nRow, hasPercentage);

                        if (usePercentage)
                        {
                                // check status...
                                //
                                RecordDocument doc = m_LocationFld.getRecordDocument();
                                // Only order records check for paid copies here; any other record
                                // type skips straight to the '%' checks.
                                if (doc.getRecordType() == RecordType.ORDER)
                                {
                                        String sStatus = FieldUtils.getContent(doc, "20"); // Status Code
                                        // statuses 'f' and 'g' allow % values even when copies are paid
                                        if ( sStatus != null && (sStatus.equals("f") || sStatus.equals("g")) )
                                        {
                                        }
                                        else
                                        {
                                                String sRecID = doc.getRecordID().toString();
                                                int copPaid = milpayprotocol.getInstance().getPaidCopiesTot(sRecID);
                                                if( copPaid > 0)
                                                {
                                                        showWarningMessage("Warning","You cannot enter % value when you have copies already paid for");
                                                        m_btnOK.setEnabled( false );
                                                        return false;
                                                }
                                        }
                                }

                                if (!hasPercentage)
                                {
                                        showWarningMessage("System Message","Only % values can be entered in the copies column.");
                                        m_btnOK.setEnabled( false );
                                        return false;
                                }
                                // The remaining percent is summed over the rows above this one;
                                // the entered value is then subtracted and the result rounded.
                                // With rows '%60' and '%25', 15 remains, so '%20' gives -5 and is
                                // rejected, while '%15' gives 0 and passes.
                                double remaining = calculateRemainingPercent(cell.row);
                                String actualString = sCopies.trim();
                                int percentPosition  = sCopies.indexOf("%");
                                String percentValue = sCopies.substring(percentPosition + 1,actualString.length());

                                double dPercent;
                                try
                                {
                                        dPercent = new Double(percentValue).doubleValue();
                                }
                                catch (NumberFormatException nfe)
                                {
                                        showWarningMessage("System Message","Invalid Number has been entered.");
                                        m_btnOK.setEnabled( false );
                                        return false;
                                }
                                // An unreadable earlier row makes calculateRemainingPercent return
                                // -1, which comes out negative here for any non-negative entry and
                                // is rejected.
                                remaining -= dPercent;
                                remaining = roundToThousandths(remaining);
                                if (remaining < 0 )
                                {
                                        showWarningMessage("System Message","Total percent value cannot be more than 100.");
                                        m_btnOK.setEnabled( false );
                                        return false;
                                }
                        }
                        else if (hasPercentage)
                        {
                                showWarningMessage("System Message","Only integers can be entered in the copies column.");
                                m_btnOK.setEnabled( false );
                                return false;
                        }

                        return true;
                }

		public void actionPerformed(ActionEvent e)
    		{
        		stopCellEditing();
    		}
        }

        /**
         * Checks every change to the copies field by building the text the change would produce,
         * and rejects the change unless that text is valid. Inserts and removals both go through
         * replace, so there is a single check.
         */
        private static class CopiesFilter extends DocumentFilter {

                /**
                 * Longest text allowed, and also the size of the scratch buffer; '%100.00', at 7
                 * characters, fits.
                 */
                private static final int MAXLENGTH = 8;

                private Segment docTxt;
                private Segment txt;
                /**
                 * Largest whole number allowed; CopiesCellEditor sets it for each row, and it is 0
                 * until then.
                 */
                private int maxValue = 0;

                public CopiesFilter()
                {
                        docTxt = new Segment();

                        char[] charArray = new char[MAXLENGTH];
                        txt = new Segment(charArray,0,0);
                }


                public void remove(FilterBypass fb, int offs, int len)
                throws BadLocationException {
                        replace(fb,offs,len,null,null);
                }

                public void insertString(FilterBypass fb, int offs,
                                         String str, AttributeSet a)
                throws BadLocationException {
                        replace(fb,offs,0,str,null);
                }

                public void replace(FilterBypass fb, int offs,
                                    int len, String str, AttributeSet a)
                throws BadLocationException {
                        // A change whose result is too long is dropped without touching the
                        // document.
                        if (loadSegment(fb,offs,len,str) == false) {
                                return ;
                        }
                        if (isValid()) {
                                fb.replace(offs,len,str,a);
                        }
                }


                /**
                 * Builds in txt the text the document would hold after replacing len characters at
                 * offs with str. For the document '12' with offs 1, len 0 and str '5', it copies
                 * '1', then '5', then '2', giving '152' with count 3. It returns false when the
                 * result would exceed MAXLENGTH.
                 */
                private boolean loadSegment(FilterBypass fb, int offs,
                                            int len, String str)
                throws BadLocationException {
                        Document doc = fb.getDocument();

                        // get the total length of the document
                        //
                        doc.getText(0,doc.getLength(),docTxt);

                        // set the internals of the 'txt' dude...
                        //
                        char[] docChars = docTxt.array;
                        int docOffs = docTxt.offset;
                        int docLen = docTxt.count;

                        // get the length of the string
                        // that is being added
                        //
                        int strLen = str != null ? str.length() : 0;

                        // total length = substract the # of characters which
                        // are being replaced plus the length of
                        // the new string that's being thrown in there!
                        //
                        int totalLen = docLen - len + strLen;

                        // too long?
                        //
                        if (totalLen > MAXLENGTH) {
                                return false;
                        }

                        // copy in the chars from the document to the left of the new string
                        //
                        if (offs > 0) {
                                // The document text is copied from docTxt.offset, because a
                                // segment's array can start before its text.
                                System.arraycopy(docChars,docOffs,txt.array,0,offs);
                        }

                        // copy in the new string here by converting it to a char array
                        //
                        if (str != null) {
                                char[] strChars = str.toCharArray();
                                System.arraycopy(strChars,0,txt.array,offs,strLen);
                        }

                        // figure out how much to copy to the right of the new string
                        //
                        int remaining =
                                docLen - (offs + len);
                        if (remaining > 0) {
                                System.arraycopy(docChars,docOffs + offs + len,txt.array,offs + strLen,remaining);
                        }

                        // must keep track of the 'count' here
                        //
                        txt.count = totalLen;

                        // and now return true
                        //
                        return true;
                }




                /**
                 * Accepts empty text, a whole number up to maxValue, or '%' followed by a number
                 * of at most 100 with at most two decimals.
                 */
                private boolean isValid() {
                        char[] chars = txt.array;
                        int cnt = txt.count;

                        // no length!?  that's OK
                        //
                        if (cnt == 0) {
                                return true;
                        }

                        // scan the input characters
                        //
                        boolean hasDecimal = false;
                        boolean hasPercent = false;

                        for (int i = 0; i < cnt; i++) {
                                char c = chars[i];

                                // if it's not a digit
                                //
                                if (Character.isDigit(c) == false) {

                                        // check for a decimal point...
                                        //
                                        if (c == '.') {
                                                // only 1 allowed
                                                //
                                                if (hasDecimal) {
                                                        return false;
                                                }

                                                // at most 2 digits after the dot!
                                                //
                                                if (cnt - 3 > i) {
                                                        return false;
                                                }

                                                // this guy has a decimal...
                                                //
                                                hasDecimal = true;
                                        }

                                        // if it has a percent sign...
                                        //
                                        else if (c == '%') {
                                                // only 1 allowed and it MUST be 1st ('%nn.nn')
                                                //
                                                if (hasPercent || i != 0) {
                                                        return false;
                                                }
                                                hasPercent = true;
                                        }

                                        // everything else is invalid
                                        //
                                        else {
                                                return false;
                                        }
                                }
                        }

                        // a decimal point is only allowed in a percent value
                        //
                        if (hasDecimal && hasPercent == false) {
                                return false;
                        }

                        // if it's a percent value...
                        //
                        if (hasPercent) {
                                // only has a percent sign?!?
                                //
                                if (cnt == 1) {
                                        return true;
                                }

                                String s = new String(txt.array,1,cnt - 1);
                                try {
                                        float f =
                                                Float.parseFloat(s);
                                        // '%100' passes and '%100.01' fails.
                                        if (f > 100.0) {
                                                return false;
                                        }
                                } catch (NumberFormatException e) {
                                        return false;
                                }
                        }

                        // no percent character!?  MUST BE AN INTEGER
                        //
                        else {
                                String s = new String(txt.array,0,cnt);
                                try {
                                        int n =
                                                Integer.parseInt(s);
                                        // With maxValue 10, '10' passes and '11' is refused; while
                                        // maxValue is still 0, only texts that parse to 0 pass.
                                        if (n <= maxValue) {
                                                return true;
                                        }
                                        else {
                                                return false;
                                        }
                                } catch (NumberFormatException e) {
                                        return false;
                                }
                        }

                        return true;
                }

        }

        /**
         * Add Row button that defers Shift+Tab: the key press is not passed on, and run later
         * selects the table's last cell instead.
         */
        private class AddRowButton extends JButton implements Runnable {

                private AddRowButton() {
                        super( milstring.getInstance().getString("&Add Row"));
                }


                public void processKeyEvent(KeyEvent e) {
                        // SHIFT + TAB collapses the 'forwardfocus' guy!  MUST
                        // invoke it LATER instead so that it's focus is kept!!!
                        //
                        if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_TAB) && (e.getModifiers() == KeyEvent.SHIFT_MASK)) {
                                SwingUtilities.invokeLater(this);
                                return ;
                        }

                        super.processKeyEvent(e);
                }


                /**
                 * Runs on the event thread after the deferred key press and selects the last row's
                 * last column.
                 */
                public void run() {
                        // if table model is null, then we don't do anything
                        //
                        if (m_TableModel == null) {
                                return ;
                        }

                        int lastRow = m_TableModel.getRowCount() - 1;
                        int lastCol = m_TableModel.getColumnCount() - 1;
                        traverse(lastRow,lastCol);
                }
        }



        /**
         * Method to show a message text in a warning message box.
         *
         * @param sTitle
         * title of the message text
         * @param sMessage
         * message text to show
         *
         */
        private void showWarningMessage( String sTitle, String sMessage )
        {
                milmsgbox dlg = new milmsgbox(sTitle);
                // The message is translated here, so callers pass untranslated text; the title is
                // used exactly as given.
                dlg.addMessage((milstring.getInstance()).getString(sMessage));
                dlg.showDialog(this);
        }

        /**
         * Opens the fund detail view for the fund in the given cell's row; a null cell or a fund
         * of 'none' (ignoring case) shows the invalid fund warning instead.
         */
        private void showFundDetail(EditTable.Cell pos)
        {
                String sFund = null;

                if( pos != null )
                {
                        sFund =
                                m_TableModel.getFundAt( pos.row );
                        if (sFund.equalsIgnoreCase("none ".trim()))
                        {
                                sFund = null;
                        }
                }

                if( sFund != null )
                {
                        fundrec fund = new fundrec(sFund);
                        editrec fundDetail = fund.getFundDetailPanel();

                        // The detail panel is sized at 700 by 350 before it shows the fund.
                        fundDetail.setPreferredSize( new Dimension(700, 350) );
                        fundDetail.doViewFund(sFund);
                }
                else
                {
                        showFundInfoWarning();
                }
        }

        /**
         * Handles the popup's fund item by finding the table cell under the point where the menu
         * was opened; any exception while locating that cell shows the invalid fund warning.
         */
        public void popupAction(popupevent e)
        {
                e.getSource();
                switch( e.getID() )
                {
                        case 0x0f:

                                // if they clicked on the table, then display
                                // the 'fund' defined at that point in the table
                                //
                                EditTable.Cell pos;
                                try
                                {
                                        Point p =
                                                m_PopupMenu.getPointInvokedAt();
                                        pos = m_Table.cellAtPoint(p);
                                } catch (Exception exp)
                                {
                                        showFundInfoWarning();
                                        return ;
                                }

                                showFundDetail(pos);
                                break;

                        default:
                                break;
                }
        }

        private void showFundInfoWarning()
        {
                milmsgbox msgBox = new milmsgbox("Invalid Fund", milmsgbox.WARNING_DIALOG);
                msgBox.addObjElement(m_String.getString("Please select a valid fund."));
                msgBox.addOptButton(m_String.getString("&OK"));

                msgBox.showDialog(this);
        }

        public void popupMenuCanceled(PopupMenuEvent e)
        {}

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {}

        /**
         * Menu items are enabled only when the row under the click is filled.
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
                // enable/disable the 'view fund' item depending on
                // the fund data in the 'clicked on' table cell
                //
                // we *know* it is *ONLY* 'Display Fund' so....
                //
                Point p = m_PopupMenu.getPointInvokedAt();
                Component ca[] = m_PopupMenu.getComponents();
                boolean bEnable = m_TableModel.isRowFilled( m_Table.cellAtPoint(p).row );
                for( int i=0; i<ca.length; i++ )
                {
                        if( ca[i] instanceof iiimenuitem )
                        {
                                ((iiimenuitem)ca[i]).setEnabled(bEnable);
                        }
                }
        }

        /**
         * Yes/no confirmation: bAll asks about all entries; otherwise the value's text is named
         * when present. Returns true only for answer 0.
         */
        private boolean showWarning(Object value, boolean bAll)
        {
                boolean bDeleteRecord = false;

                milmsgbox mb =
                        new milmsgbox(m_String.getString("Delete?"), milmsgbox.YESORNO_DIALOG);
                if (bAll)
                {
                        mb.addMessage(m_String.getString("Delete entries?"));
                }
                else if (value != null)
                {
                        mb.addMessage(m_String.format("Delete the '%0' entry?",
                                        value.toString()));
                }
                else
                {
                        mb.addMessage(m_String.getString("Delete this entry?"));
                }

                int m_nDelete = ((Integer) mb.showDialog(this)).intValue();

                if (m_nDelete == 0)
                {
                        bDeleteRecord = true;
                }

                return bDeleteRecord;
        }

        /**
         * Waits for the final event of an adjustment, then updates View Fund for the new current
         * cell.
         */
        public void valueChanged(ListSelectionEvent e)
        {
                if (e.getValueIsAdjusting())
                {
                        return ;
                }

                e.getFirstIndex();
                adjustFundButton();
        }

        private boolean hasReachedMaxFundsLimit()
        {
                // With MAX_FUNDS at 100, the limit is reached once the list holds 100 funds.
                return m_FundsList.size() > (MAX_FUNDS - 1);
        }

        /**
         * Adds a row unless the funds limit is reached. In percentage mode, a row is added only
         * while the rows up to the current one total under 100; it copies row 0's location and
         * puts the remainder in the new row. Otherwise, row entry ends by focusing OK. Returns
         * false only for the funds limit.
         */
        private boolean addRow()
        {
                if( hasReachedMaxFundsLimit() )
                {
                        milmsgbox m = new milmsgbox();
                        m.addMessage( m_String.getString("Can not have more than") +" " + MAX_FUNDS + " " + m_String.getString("funds") );
                        m.showDialog(this);
                        return false;
                }

                // first, we check to see if we can really add a row...
                // if percentage data has been entered (like %25.51)
                // then we go through this 'special-case-for-adding-a-row'
                // and "adding a row" has a 'slightly' different meaning
                //     -split the value into two
                //     -auto-fill the location
                //
                if (m_TableModel.isPercentageDataEntered())
                {
                        EditTable.Cell cell =
                                m_Table.getCurrentCell();
                        if( cell == null )
                        {
                                // Without a current cell, the split starts from the last row's
                                // copies cell.
                                cell = new EditTable.Cell( m_TableModel.getRowCount() - 1, m_TableModel.getCopiesColumnIndex() );
                        }
                        double nRemaining = calculateRemainingPercent( cell.row + 1 );
                        if( nRemaining > 0 )
                        {
                                addSameLocation( m_TableModel.getLocationAt( 0 ) );
                                handlePercentageValues(cell);
                        }
                        else
                        {
                                // give them a warning!
                                //
                                if( nRemaining == 0 )
                                {
                                        milmsgbox m = new milmsgbox();
                                        m.addMessage(m_String.getString("Total percent value cannot be more than 100."));
                                        m.showDialog(this);

                                        m_btnAddRow.setEnabled( false );
                                }

                                putFocusOnButton();
                                m_btnAddRow.setEnabled( false );
                                m_btnAddMSGGroup.setEnabled( false );
                        }
                }
                else
                {
                        // Plain mode appends an empty row and moves to it; View Fund is off
                        // because the new row has no fund yet.
                        m_TableModel.addRow();
                        setTheFocusInProperCell( false );
                        m_btnRemoveRow.setEnabled( true );
                        m_btnRemoveAll.setEnabled( true );
                        m_btnAddRow.setEnabled( true );
                        m_btnViewFund.setEnabled( false );
                }
                return true;
        }

        private void addSameLocation( String location )
        {
                m_TableModel.addSameLocation( location );
        }

        private void setTheFocusInProperCell( boolean forPercentage )
        {
                // Searches every row, up to and including the last.
                setTheFocusInProperCell( forPercentage, m_TableModel.getRowCount() - 1 );
        }

        // starting at row 0, keep looking for the first 'unfilled' row
        // for normal rows and only location and only % fields when in percentage mode
        private void setTheFocusInProperCell( boolean forPercentage, int nEndRow )
        {
                // In percentage mode, the first unfilled row up to nEndRow gets column 1. In plain
                // mode the loop does not stop, so the last unfilled row gets column 0. When every
                // row is filled, nEndRow's copies cell is selected.
                boolean traversalPicked = false;
                m_Table.requestFocus();
                for( int i=0; i<=nEndRow; i++ )
                {
                        if( !m_TableModel.isRowFilled( i ) )
                        {
                                if( forPercentage )
                                {
                                        traverse( i, 1 );
                                        traversalPicked = true;
                                        break;
                                }
                                else
                                {
                                        traverse( i, 0 );
                                        traversalPicked = true;
                                }
                        }
                }
                if( !traversalPicked )
                {
                        traverse( nEndRow, m_TableModel.getCopiesColumnIndex() );
                }
        }

        public boolean isLastRowFilled()
        {
                return m_TableModel.isLastRowFilled();
        }

        public void removeEmptyRow()
        {
                m_TableModel.removeLastEmptyLocation();
        }

        /**
         * Continues a percentage split below currentCell: it copies the row's location into the
         * next row, locks that location cell, and writes the remaining percentage there. The
         * passed cell's row is incremented in place, so the caller's cell object ends up on the
         * new row.
         */
        private void handlePercentageValues( EditTable.Cell currentCell )
        {
                // if the current 'copies' value is NOT percentage...
                //
                if( currentCell.column == m_TableModel.getCopiesColumnIndex() )
                {
                        String copiesData = m_TableModel.getCopiesAt( currentCell.row );
                        // A plain number in a copies cell while percentages are in use stops the
                        // split and disables OK.
                        if( copiesData.indexOf( '%' ) == -1 && m_TableModel.isPercentageDataEntered() )
                        {
                                milmsgbox mb =
                                        new milmsgbox(m_String.getString("System Message"));
                                mb.addMessage(m_String.getString("Only % values can be entered in the copies column."));
                                mb.showDialog(this);
                                m_btnOK.setEnabled( false );
                                return;
                        }
                }
                // The remainder is rounded before formatting; String.valueOf gives '70.0' for 70,
                // so the new row reads '%70.0'.
                double remainingPercent = roundToThousandths( calculateRemainingPercent( currentCell.row + 1 ) );
                String remainingPercentage = String.valueOf(remainingPercent);
                // get current value
                String locData = m_TableModel.getLocationAt(currentCell.row);

                m_TableModel.setValueAt(locData,currentCell.row + 1,m_TableModel.getLocationColumnIndex());

                currentCell.row++;

                // don't allow the location value to be editable for the percentage value row since it will be the same as above
                m_TableModel.setCellEditable(currentCell.row,m_TableModel.getLocationColumnIndex(),false);

                // put the remaining percentage in the copies column of the new row
                m_TableModel.setValueAt('%' + remainingPercentage,currentCell.row,m_TableModel.getCopiesColumnIndex());

                // Focus goes to the first unfilled row up to the new one, at column 1.
                setTheFocusInProperCell( true, currentCell.row );
        }

        /**
         * Runs after a percentage is entered. Below 100, a row is appended only when the last row
         * was being edited, and the remainder goes into the next row. At exactly 100, every row
         * below is removed and OK is focused. A negative result disables Add Row.
         */
        private void insertPercentageRow( EditTable.Cell currentCell )
        {
                double nRemaining = roundToThousandths( calculateRemainingPercent( currentCell.row + 1 ) );
                if( nRemaining > 0 )
                {
                        if( currentCell.row + 1 == m_TableModel.getRowCount() )
                        {
                                addSameLocation( m_TableModel.getLocationAt( 0 ) );
                        }
                        handlePercentageValues( currentCell );
                }
                else if( nRemaining == 0 )
                {
                        removeRemainingRows( currentCell );
                        putFocusOnButton();
                }
                else
                {
                        m_btnAddRow.setEnabled( false );
                }
        }

        /**
         * Deletes the rows after currentCell from the bottom up, so a total that reaches 100
         * leaves no rows beyond it.
         */
        private void removeRemainingRows( EditTable.Cell currentCell )
        {
                int nRows = m_TableModel.getRowCount() - 1;

                for (int i = nRows; i > currentCell.row; i--)
                {
                        m_TableModel.removeLocation(i);
                }
                m_Table.clearSelection();
        }

        private double roundToThousandths( double d )
        {
                // Rounds to three decimals: 33.3336 becomes 33334 / 1000 = 33.334. This lets sums
                // such as 33.333 + 33.333 + 33.334 compare equal to 100.
                return ((int)Math.round(d * 1000))/1000d;
        }

        /**
         * Parses the number after the first '%', up to the trimmed length; '%25.5' gives 25.5.
         * Without a '%', indexOf is -1, so the whole text is parsed and '3' gives 3.0. Non-numeric
         * or empty text throws NumberFormatException.
         */
        private double getCopiesPercentValue( int row ) throws NumberFormatException
        {
                String copiesData = m_TableModel.getCopiesAt( row );
                String actualString = copiesData.trim();
                int percentPosition  = copiesData.indexOf("%");
                String percentValue = copiesData.substring(percentPosition + 1,actualString.length());

                return new Double(percentValue).doubleValue();
        }

        private double calculateRemainingPercent()
        {
                return calculateRemainingPercent( m_TableModel.getRowCount() );
        }

        /**
         * return -1 to indicate that some invalid number was encountered
         * @param nEndRow number of rows to sum up
         * @return the percentage left over from 100
         */
        private double calculateRemainingPercent( int nEndRow )
        {
                double totalPercent = 0;

                // With rows '%25' and '%40' and nEndRow 2, the result is 100 - 65 = 35. A bad row
                // shows a message and returns -1, which callers that test for a positive remainder
                // treat as nothing left.
                for (int i =  0; i < nEndRow  ; i++)
                {
                        try
                        {
                                totalPercent += getCopiesPercentValue(i);
                        }
                        catch (NumberFormatException nfe)
                        {
                                milmsgbox box = new milmsgbox();
                                box.addMessage(m_String.getString("Invalid Number has been entered."));
                                box.showDialog(this);

                                return -1;
                        }
                }

                double remainingPercentage = 100 - totalPercent;
                return remainingPercentage;
        }

        private void handleMultiFundSingleLocation()
        {
                if (m_TableModel.isPercentageDataEntered() == false)
                {
                        // Without percentages, the model is called with -1 for both row and
                        // column, and m_bEditMode is left unchanged.
                        m_TableModel.setCellEditable(-1,-1,true);
                        return ;
                }

                // percentage rows share the first row's location, so the
                // locations below row 0 cannot be edited
                m_bEditMode = true;

                int column = m_TableModel.getLocationColumnIndex();

                // Row 0 keeps an editable location; rows 1 and below are locked because
                // editingStopped copies row 0's location into them.
                for (int row = 1; row < m_TableModel.getRowCount(); row++)
                {
                        m_TableModel.setCellEditable(row,column,false);
                }
        }

        /**
         * Asks the model to fix each row in turn. The first row index it reports is returned when
         * that row is filled or percentages are in use, so incomplete plain rows are passed over.
         * -1 means no problem row.
         */
        private int fixInvalidRows()
        {
                int nRows = m_TableModel.getRowCount();
                for (int i =  0; i < nRows; i++)
                {
                        int nResult =  m_TableModel.fixInvalidRow(i);
                        if(nResult != -1)
                        {
                                if( m_TableModel.isRowFilled(nResult) || m_TableModel.isPercentageDataEntered() )
                                        {
                                                return nResult;
                                        }
                        }
                }
                return -1;
        }

        /**
         * Checks percentage copies only: each row must parse to a non-zero value, and the running
         * rounded total must reach exactly 100. For '%60' and '%40' the total is 100, so -1 is
         * returned and the copies field is set to '1'. For '%60' and '%30' the total is 90, so the
         * last row index is returned. Plain copies always return -1.
         */
        private int verifyDataTotal()
        {
                boolean usePercentage = m_TableModel.isPercentageDataEntered();
                int nBadRow = -1;

                if (usePercentage)
                {
                        double total = 0;
                        int nRows = m_TableModel.getRowCount();
                        for( int i=0; i<nRows; i++ )
                        {
                                double currentValue;
                                try
                                {
                                        currentValue = getCopiesPercentValue( i );
                                        if( currentValue == 0.0 )
                                        {
                                                nBadRow = i;
                                                break;
                                        }
                                }
                                catch( NumberFormatException nfe )
                                {
                                        // this can occur if copies is null!!!
                                        //
                                        nBadRow = i;
                                        break;
                                }

                                total += currentValue;
                                total = roundToThousandths( total );
                                if( total > 100 )
                                {
                                        nBadRow = i;
                                        break;
                                }
                        }
                        // Any total other than 100, including one cut short by a bad row, reports
                        // the last row instead.
                        if( total != 100.00 )
                        {
                                nBadRow = nRows - 1;
                        }
                        if (total == 100)
                        {
                                setNumCopies( "1" );
                        }
                }
                return nBadRow;
        }
}

/*
 * Shows SLS collections in a sortable table, with a barcode search row above it, menu actions, a
 * right-click patron popup and printing. Rows come from SLSCollectionProtocol as maps and become
 * SLSCollection objects in SLSCollectionTableModel. That model is wrapped by DefaultSortTableModel
 * and displayed by SLSCollectionTable. Every view row index is converted to a model index through
 * m_SortModel.translate before the model is read or changed, and mapped back with reverseTranslate
 * when a row is reselected. Actions send changes to the server, then update or reload the model.
 * pack must run before setupActions, and setupActions must run before the first selection change,
 * because valueChanged and the action handlers use the fields those methods fill.
 */
package com.taltalix.sls;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DefaultSortTableModel;
import com.taltalix.ILSModel;
import com.taltalix.ILSPolicy;
import com.taltalix.NumberRenderer;
import com.taltalix.OptionKey;
import com.taltalix.ShowRecord;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.common.record.RecordManager;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiitextfield;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The panel registers itself as the listener for table selection, table mouse clicks, Enter in the
 * search field, the two buttons and the popup menu, so each handler below checks which source
 * fired. milprintable lets the printer call addPrintData on it.
 */
public class SLSCollectionSummaryPanel extends iiipanel implements ListSelectionListener, MouseListener,
                    KeyListener, ActionListener, milprintable, popuplistener {

    /**
     * Shared lookup used to translate and format every user-visible string in this panel.
     */
    private static final milstring m_String = milstring.getInstance();
    /**
     * Keys for the map returned by SLSCollectionProtocol.getSingleCollection;
     * loadCollectionObjects reads each field of a fully loaded collection through them.
     */
    public static final String ID = "CollectionID";
    public static final String VALUE = "nUnits";
    public static final String BARCODE = "sBarcode";
    public static final String TITLE = "sTitle";
    public static final String ITEM_COUNT = "nItemCount";
    public static final String DUE_DATE = "DueDate";
    public static final String STATUS = "eStatus";
    public static final String NOTE1 = "sNote1";
    public static final String NOTE2 = "sNote2";
    public static final String NOTE3 = "sNote3";
    public static final String NOTE4 = "sNote4";
    public static final String NOTE5 = "sNote5";
    public static final String NOTE6 = "sNote6";
    public static final String NOTE7 = "sNote7";
    public static final String NOTE8 = "sNote8";
    public static final String PATRON_NAME = "nPatronName";
    public static final String PATRON_RECNUM = "nPatronRecnum";

    /**
     * Id given to the "View this Patron" menu item and compared against the popup event id in
     * popupAction.
     */
    public static final int VIEW_CURRENT_PATRON  = 1;

    private iiitextfield m_SearchField;
    private JButton m_SearchButton;
    private JButton m_ViewAllButton;
    private SLSCollectionTable m_Table;
    /**
     * Holds rows in model order; all getters and mutators take model indices.
     */
    private SLSCollectionTableModel m_TableModel;
    /**
     * Wraps m_TableModel and sits between it and the table; translate maps a view row to a model
     * row and reverseTranslate maps back.
     */
    private DefaultSortTableModel m_SortModel;
    private JScrollPane m_Scrollpane;
    /**
     * Created on first use by getDetailDialog and reused for every new or edited collection; its
     * shouldSaveCollection answer is read after the dialog closes.
     */
    private SLSCollectionDetailPanel m_DetailPanel;

    /**
     * Each action is built once in setupActions and kept, so removeActions followed by
     * setupActions registers the same objects again.
     */
    private iiiaction m_NewAction = null;
    private iiiaction m_EditAction = null;
    private iiiaction m_PatronViewAction = null;
    private iiiaction m_DeleteAction = null;
    private iiiaction m_IssueAction = null;
    private iiiaction m_PrintAction = null;
    private iiiaction m_ReturnAction = null;
    private iiiaction m_AllocateAction = null;
    private iiiaction m_ShiftAction = null;
    private iiiaction m_UsageAction = null;

    /**
     * Popup over the table; its one item is enabled or disabled in mousePressed and handled in
     * popupAction.
     */
    private iiipopupmenu m_PopupMenu;
    private iiimenuitem m_ViewCurrentPatron;


    public SLSCollectionSummaryPanel() {
        setName("SLSCollectionSummaryPanel");
    }

    /**
     * Builds the search row, loads every collection from the server and wraps the rows in the sort
     * model. On the first call it also creates the table, scroll pane and popup and lays them out.
     * If the table already exists, it only swaps in the new sort model and returns before the
     * layout steps.
     */
    @Override
    public void pack() {

        // One row of six equal cells: label, search field, Search button, two blank spacer labels,
        // then View All.
        GridLayout gl = new GridLayout(1,6);
        gl.setHgap(5);

        JLabel label;

        m_SearchField = new iiitextfield();
        // Caps search input at 32 characters.
        m_SearchField.setMaxLength(32);
        // Enter in this field is handled by keyPressed, which runs the same search as the Search
        // button.
        m_SearchField.addKeyListener( this );

        m_SearchButton = computil.getJButton( "Search" );

        JPanel searchPanel = new JPanel(gl);

        m_SearchButton.addActionListener( this );

        m_ViewAllButton = computil.getJButton( "Vie&w All" );
        m_ViewAllButton.addActionListener( this );

        label = computil.getJLabel( "Collection Barcode" );
        label.setHorizontalAlignment( SwingConstants.CENTER );

        searchPanel.add( label );
        searchPanel.add( m_SearchField );
        searchPanel.add( m_SearchButton );
        searchPanel.add( new JLabel(" ") );
        searchPanel.add( new JLabel(" ") );
        searchPanel.add( m_ViewAllButton );

        searchPanel.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createLineBorder(Color.BLACK),
				BorderFactory.createEmptyBorder(10, 5, 10, 5)));


        // get the table data from the server
        List l = getSummaryFromServer(null);
        // A null filter asks the server for all collections, so the table starts unfiltered.
        m_TableModel = new SLSCollectionTableModel(l);

        // The sort wrapper, not the raw model, is what the table displays, which is why row
        // indices from the table must be translated.
        m_SortModel = new DefaultSortTableModel(m_TableModel);

        if (m_Table != null) {
            m_Table.setModel( m_SortModel );
            return;
        } else {
            m_Table = new SLSCollectionTable(m_SortModel);
            // Only one row can be selected at a time, so the getSelectedRows calls in Issue and
            // Delete return at most one row.
            m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // valueChanged reads the Edit, Delete and Issue action fields, so setupActions has to
            // have created them before the user can select a row.
            m_Table.getSelectionModel().addListSelectionListener(this);
            m_Table.addMouseListener( this );
            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground( getBackground() );
            // Built after m_Table exists because the popup attaches itself to the table.
            initPopupMenu();
        }

        setLayout(new BorderLayout());
        add(searchPanel, BorderLayout.NORTH);
        add(m_Scrollpane, BorderLayout.CENTER);
    }

    /**
     * Creates the single "View this Patron" item, tagged with VIEW_CURRENT_PATRON, and hooks the
     * popup to the table with this panel as its listener.
     */
    private void initPopupMenu() {
		m_ViewCurrentPatron = new iiimenuitem(m_String.getString("View this Patron"),
                VIEW_CURRENT_PATRON);

        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addMenuItem(m_ViewCurrentPatron);

        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);
	}

	/**
	 * Creates any action that is still null, registers all of them with the manager (Print under
	 * the file menu, the rest under Tools), then disables Edit, Delete and Issue. Because those
	 * three are disabled on every call, they stay off after re-entry until a new selection event
	 * turns them on.
	 */
	@Override
    public void setupActions(iiiactionmanager actionMgr) {

        if (m_NewAction == null) {
            // Requests a new collection id from the server and opens the detail dialog for it.
            m_NewAction = new iiiaction("NewSLSCollection", "&New", "New", "New", "add_record.png") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    newCollection();
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_EditAction == null) {
            // getSelectedRowIndex returns a model index, which is what editCollection expects.
            // Double-clicks in mouseClicked also come here.
            m_EditAction = new iiiaction("EditSLSCollection", "&Edit", "Edit", "Edit", "edit.png") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    editCollection( getSelectedRowIndex() );
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_PatronViewAction == null) {
            // Lets the user search for and pick a patron record, then shows it read-only in
            // SLSCollectionPatronViewPanel.
            m_PatronViewAction = new iiiaction("ViewPatronSLSCollection", "&View Institution", "View Institution", "View Institution", "view_record.png") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    SLSCollectionPatronViewPanel viewPanel = new SLSCollectionPatronViewPanel();
                    // we need to use the "patron only" policy here
                    ILSPolicy policy = ILSPolicy.getDefaultPolicy();
                    ILSModel model = new ILSModel();
                    // The chooser does not submit automatically when the search finds a single
                    // match, and it does not allow editing or creating records.
                    policy.setSubmitOnOneHit(false);
                    model.enableAllowEdit(false);
                    model.setAllowCreateAny(false);
                    // The search is limited to patron records, and the chooser is labelled "View".
                    WorkRec patronRecord = ShowRecord.chooseRecord(SLSCollectionSummaryPanel.this,
                                    new RecordType[] {RecordType.PATRON},
                                    "View", false, policy, model);
                    // A null result means the user picked nothing, so the handler only returns
                    // focus to the search field.
                    if (patronRecord == null) {
                        m_SearchField.requestFocus();
                        return;
                    }
                    viewPanel.setRecord(patronRecord);
                    viewPanel.show(SLSCollectionSummaryPanel.this, "Patron Record");
                    // The record is closed once show returns, so the view panel uses it only while
                    // it is displayed.
                    patronRecord.close();
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_DeleteAction == null) {
            // Asks for confirmation, naming the selected collection id, before deleting.
            m_DeleteAction = new iiiaction("DeleteSLSCollection", "&Delete", "Delete", "Delete", "delete.png") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    int confirmDelete = 0;
                    String collectionID = getSelectedCollectionID();
                    milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESORNO_DIALOG);
                    dlg.addMessage( m_String.format( "Do you want to delete collection %0?", collectionID ) );
                    // Only a result of 0 from the yes/no dialog calls deleteCollections; any other
                    // value leaves the table as it is.
                    confirmDelete = ((Integer) (dlg.showDialog(SLSCollectionSummaryPanel.this))).intValue();
                    m_SearchField.requestFocus();
                    switch ( confirmDelete )
                    {
                        case (0) :
                            deleteCollections();
                            break;
                    }
                }
            };
        }

        if (m_IssueAction == null) {
            // Refreshes the selected collections from the server, warns about any with zero units,
            // then opens the issue panel on them.
            m_IssueAction = new iiiaction("IssueSLSCollection", "&Issue", "Issue", "Issue", IconProxy.getProxy("tbissue.png")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    int[] rows = m_Table.getSelectedRows();
                    // Each selected row is reloaded with full details and stored back in the
                    // model, so the issue panel and the table share the same SLSCollection
                    // objects.
                    List listOfCollections = loadCollectionObjects(rows);
                    // if any of the selected collections have 0 value, we have to warn the user that
                    // there are some with a value of zero
                    int i = 0;
                    int confirmIssue = 0;
                    // Each zero-value collection gets its own prompt. A result of -1 from any
                    // prompt cancels the whole issue; any other result moves on to the next
                    // collection.
                    for (i = 0; i < listOfCollections.size(); i++)
                    {
                        SLSCollection col = (SLSCollection)listOfCollections.get(i);
                        // The value is held as a string; Integer.parseInt throws
                        // NumberFormatException if it is not a plain integer.
                        if (Integer.parseInt(col.getValue()) == 0) {
                                // at least one collection has a value of 0
                            milmsgbox dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
                            dlg.addMessage( m_String.getString(
                                            "This collection has a value of zero units.  Continue with issuance?" ) );
                            confirmIssue = ((Integer) (dlg.showDialog(SLSCollectionSummaryPanel.this))).intValue();
                            switch (confirmIssue) {
                                 case (-1) :
                                     m_SearchField.requestFocus();
                                     return;
                                 default :
                                     break;
                             }
                        }
                    }
                    // show the issue panel
                    SLSCollectionIssuePanel issuePanel
                        = new SLSCollectionIssuePanel(listOfCollections);
                    issuePanel.show(SLSCollectionSummaryPanel.this, m_String.getString("Issue"));
                    // the number of items may have changed, need to update the table.
                    m_TableModel.fireTableDataChanged();
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_ReturnAction == null) {
            // Opens a modal return dialog and reloads the table if anything was returned.
            m_ReturnAction = new iiiaction("ReturnSLSCollection", "&Return Items", "Return Items", "Return Items", IconProxy.getProxy("tbreturnitem.png")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    iiidialog dialog = new iiidialog( getTopLevelFrame(),
                            m_String.getString("SLS Collection Return Items"), true);
                    dialog.setSize( 750, 550 );
                    SLSCollectionReturnPanel panel = new SLSCollectionReturnPanel();
                    // The panel is started, tied to its dialog and set as the dialog's work panel
                    // before init, and only then is the dialog shown.
                    panel.startPanel();
                    panel.setParentDialog( dialog );
                    dialog.setWorkPanel( panel );
                    panel.init();
                    dialog.show();
                    panel.requestFocus();
                    dialog.dispose();
                    // Returns can change several collections at once, so the whole list is
                    // reloaded with a null filter, which also drops any active barcode search.
                    if (panel.numItemsReturned() > 0) {
                        // refresh the entire table since different collection values have changed
                        reloadCollectionTable(null);
                    }
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_PrintAction == null) {
            // Prints through the standard printer, which collects its content from addPrintData.
            m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    printTable();
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_AllocateAction == null) {
            // Gated by authorization 342. Without it, getAuthorization is called with this panel
            // as parent, and the handler returns either way without opening the allocate panel;
            // focus goes back to the search field only when that call returns null.
            m_AllocateAction = new iiiaction("AllocateUnitsSLSCollection","&Allocate Units") {

                @Override
				public void actionPerformed(ActionEvent e) {
                    // do the requisite authorization stuff
                    user theUser = user.getCurrentUser();
                    if (!theUser.hasAuthorization( 342 )) {
                        if (theUser.getAuthorization( 342, SLSCollectionSummaryPanel.this ) == null) {
                            m_SearchField.requestFocus();
                        }
                        return;
                    }
                    SLSCollectionAllocatePanel allocatePanel = new SLSCollectionAllocatePanel();
                    allocatePanel.show( SLSCollectionSummaryPanel.this, m_String.getString("Allocate Units") );
                    m_SearchField.requestFocus();
                }
            };
        }

        if (m_ShiftAction == null) {
            // Uses the same authorization gate as Allocate, then needs an OK/Cancel confirmation
            // whose button is relabelled "&Shift" before shiftUnits runs.
            m_ShiftAction = new iiiaction("ShiftUnitsSLSCollection", "&Shift Units") {

                @Override
				public void actionPerformed(ActionEvent e) {
                    // do the requisite authorization stuff
                    user theUser = user.getCurrentUser();
                    if (!theUser.hasAuthorization( 342 )) {
                        if (theUser.getAuthorization( 342, SLSCollectionSummaryPanel.this ) == null) {
                            m_SearchField.requestFocus();
                        }
                        return;
                    }
                    int confirmShift = 0;
                    JButton b = computil.getJButton("&Shift");
                    milmsgbox dlg = new milmsgbox(milmsgbox.OKORCANCEL_DIALOG);
                    dlg.changeOptButton(b, 0);
                    dlg.addMessage( m_String.getString(
                                    "This action will permanently shift all Period units for all institutions." ) );
                    confirmShift = ((Integer) (dlg.showDialog(SLSCollectionSummaryPanel.this))).intValue();
                    // A result of 0 runs the shift; any other result does nothing.
                    switch ( confirmShift )
                    {
                        case (0) :
                            shiftUnits();
                            break;
                        default :
                            break;
                    }
                    m_SearchField.requestFocus();
                }
            };

            // Nested inside the Shift block, so the Usage action is created in the same call that
            // first creates m_ShiftAction.
            if (m_UsageAction == null) {
                m_UsageAction = new iiiaction("UsageSLSCollection","&Usage Totals") {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Opens the usage totals panel; no authorization check is made here.
                        SLSCollectionUsagePanel usagePanel = new SLSCollectionUsagePanel();
                        usagePanel.show( SLSCollectionSummaryPanel.this, m_String.getString("Usage Totals") );
                        m_SearchField.requestFocus();
                    }
                };
            }
        }

        actionMgr.add( "&Tools", m_NewAction, true );
        actionMgr.add( "&Tools", m_EditAction, true );
        actionMgr.add( "&Tools", m_DeleteAction, true );
        actionMgr.add( "&Tools", m_IssueAction, true );
        actionMgr.add( "&Tools", m_ReturnAction, true );
        actionMgr.add( "&Tools", m_UsageAction, false );
        actionMgr.add( "&Tools", m_AllocateAction, false );
        actionMgr.add( "&Tools", m_ShiftAction, false );
        actionMgr.add( "&Tools", m_PatronViewAction, true );

        actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintAction, true );

        // Disabled at registration; valueChanged enables them once a row is selected.
        m_EditAction.setEnabled(false);
        m_DeleteAction.setEnabled(false);
        m_IssueAction.setEnabled(false);

        // The superclass call comes after the panel's own actions are registered.
        super.setupActions(actionMgr);
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr) {
        if ( m_NewAction != null )
        {
            actionMgr.remove( "NewSLSCollection" );
        }
        if ( m_EditAction != null )
        {
            actionMgr.remove( "EditSLSCollection" );
        }
        if ( m_DeleteAction != null )
        {
            actionMgr.remove( "DeleteSLSCollection" );
        }
        if ( m_IssueAction != null )
        {
            actionMgr.remove( "IssueSLSCollection" );
        }
        if ( m_PrintAction != null )
        {
            actionMgr.remove( "PrintTable" );
        }
        if ( m_ReturnAction != null )
        {
            actionMgr.remove( "ReturnSLSCollection" );
        }
        if ( m_PatronViewAction != null )
        {
            actionMgr.remove( "ViewPatronSLSCollection" );
        }
        if ( m_AllocateAction != null )
        {
            actionMgr.remove( "AllocateUnitsSLSCollection" );
        }
        if ( m_ShiftAction != null )
        {
            actionMgr.remove( "ShiftUnitsSLSCollection" );
        }
        if ( m_UsageAction != null )
        {
            actionMgr.remove( "UsageSLSCollection" );
        }
    	super.removeActions( actionMgr );
    }

    /**
     * Sets action availability from the current selection. Edit needs any selected row. Delete
     * also needs a status other than "issued". Issue needs that plus an item count above zero. For
     * example, a selected row with status "available" and 0 items enables Edit and Delete but not
     * Issue.
     */
    public void valueChanged( ListSelectionEvent e )
    {
        // Skips intermediate events while the selection is still being dragged; only the final
        // state matters.
        if ( e.getValueIsAdjusting() )
        {
            return;
        }

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        boolean selected = !(lsm.isSelectionEmpty());

        m_EditAction.setEnabled(selected);
        m_DeleteAction.setEnabled(selected &&
                !(m_TableModel.getCollectionStatus(getSelectedRowIndex()).equals("issued")) );
        m_IssueAction.setEnabled(selected &&
                !(m_TableModel.getCollectionStatus(getSelectedRowIndex()).equals("issued"))
                                    && (m_TableModel.getNumItems(getSelectedRowIndex()) > 0));

    }

    /**
     * Handles the popup item: finds the row under the point where the popup was opened, opens that
     * row's patron record by record number and shows it in a patron view panel.
     */
    public void popupAction(popupevent e) {
		// Turns on selecting a row with a right click in the table UI before handling the event.
		BasicTableUI.setSelectRowOnRightClick(true);
        if ( e.getID() == VIEW_CURRENT_PATRON )
        {
            Point p = m_PopupMenu.getPointInvokedAt();
            // The point comes from the popup itself, so the row is the one clicked rather than the
            // one previously selected; it is then translated to a model index.
            int nRow = m_Table.rowAtPoint( p );
            SLSCollectionPatronViewPanel viewPanel = new SLSCollectionPatronViewPanel();
	        RecordID recID = RecordID.Utils.createID(ApplicationContext.Registry.lookup(),
                    m_TableModel.getPatronRecnum(m_SortModel.translate(nRow)));
            // The record is opened for reading and closed after the view panel's show call
            // returns.
            WorkRec patronRecord = (WorkRec)RecordManager.Utils.openRead(this, recID);
            viewPanel.setRecord(patronRecord);
            viewPanel.show(this, "Patron");
            patronRecord.close();
        }
	}

	/**
	 * A click count of two or more runs the Edit handler directly. That handler ignores its event,
	 * so null is passed.
	 */
	public void mouseClicked( MouseEvent e )
    {
        if ( e.getClickCount() >= 2 )
        {
            m_EditAction.actionPerformed(null);
        }
    }

    /**
     * On a right-button press, enables "View this Patron" only when the selected row has a
     * non-empty patron name. With no selection the index is -1, the name stays null and the item
     * is disabled.
     */
    public void mousePressed(MouseEvent e) {
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
        	// right mouse popup action, so check to see if a patron is
        	// attached to this collection:
	        int nRow = getSelectedRowIndex();
            String name = nRow < 0 ? null : m_TableModel.getPatronName(nRow);
        	m_ViewCurrentPatron.setEnabled(name != null && name.length() > 0);
        }
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    /**
     * Enter in the search field runs a filtered reload. If nothing matches, it shows a warning and
     * puts focus back in the field.
     */
    public void keyPressed( KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER &&
             e.getSource() == m_SearchField )
        {
            reloadCollectionTable( m_SearchField.getText() );
            if ( m_Table.getRowCount() == 0 )
            {
                showError( "No matching collections found." );
                m_SearchField.requestFocus();
            }
        }
    }

    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}

    /**
     * Search reloads with the field text as the filter and warns when no rows match; View All
     * reloads with a null filter to show everything.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == m_SearchButton)
        {
            reloadCollectionTable( m_SearchField.getText() );
            if ( m_Table.getRowCount() == 0 )
            {
                showError( "No matching collections found." );
                m_SearchField.requestFocus();
            }
        }
        else if (src == m_ViewAllButton)
        {
            reloadCollectionTable( null );
            m_SearchField.requestFocus();
        }
    }

    /**
     * Adds the print title first, then the current date and time formatted by datefield, then the
     * table's own print data.
     */
    public void addPrintData(List prtData) {
        prtData.add(m_String.getString("SLS Collections"));

        Calendar today = Calendar.getInstance();
        String time = datefield.format(today, true);
        prtData.add(time);

        m_Table.addPrintData(prtData);
    }

    /**
     * Replaces the model's entire list with a fresh server fetch. A null filter returns all
     * collections; any text is passed to getCollectionTable as the filter.
     */
    public void reloadCollectionTable( String limitText )
    {
        m_TableModel.reloadData( getSummaryFromServer( limitText ) );
    }

    /**
     * Focus requested on the panel goes to the search field.
     */
    public void requestFocus() {
        m_SearchField.requestFocus();
    }

    /**
     * Unregisters the panel's actions and clears the search text, then returns true.
     */
    public boolean exit() {
        // clean up and empty the search field before leaving
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        removeActions(actionMgr);
        m_SearchField.setText("");
        return true;
    }

    /**
     * Returns the model index of the lowest selected view row, or -1 when nothing is selected. For
     * example, if sorting shows model row 5 in view row 0 and view row 0 is selected, this returns
     * 5.
     */
    private int getSelectedRowIndex()
    {
        ListSelectionModel lsm = m_Table.getSelectionModel();
        if ( lsm.isSelectionEmpty() )
        {
            return -1;
        }
        int index = lsm.getMinSelectionIndex();
        int modelIndex = m_SortModel.translate( index );
        return modelIndex;
    }

    /**
     * Returns the model row's collection id, or null when no row is selected.
     */
    private String getSelectedCollectionID()
    {
        int index = getSelectedRowIndex();
        String ID = null;
        if ( index > -1 )
        {
            ID = m_TableModel.getRowID( index );
        }
        return ID;
    }

    /**
     * Takes view row indices. For each one it fetches the collection's full record from the server
     * by id, overwrites every field, marks it fully loaded and stores it back at the same model
     * index. The loop stops at the first null reply, so the result holds only the collections
     * loaded before that one. For example, if rows {2, 4} are selected and the reply for row 4 is
     * null, the result has one entry.
     */
    private List loadCollectionObjects( int[] indices )
    {
        // get the full collection details for the selected indices from
        // the server, using each collection's ID.
        List returnList = new ArrayList();
        for (int i = 0; i < indices.length; i++)
        {
            SLSCollection c = m_TableModel.getCollectionAt( m_SortModel.translate( indices[i] ) );
            // The request uses the id the summary row already holds.
            Map map = SLSCollectionProtocol.getSingleCollection(c.getID());
            if (map == null) {
                break;
            }
            // fill in the collection with the long list.
            c.setID((String) map.get(ID));
            c.setBarcode((String) map.get(BARCODE));
            c.setTitle((String) map.get(TITLE));
            c.setValue((String) map.get(VALUE));
            c.setStatus((String) map.get(STATUS));
            c.setNumItems((String) map.get(ITEM_COUNT));
            c.setDueDate((String) map.get(DUE_DATE));
            c.setPatronName((String) map.get(PATRON_NAME));
            c.setPatronRecnum((String) map.get(PATRON_RECNUM));
            c.setNote1((String) map.get(NOTE1));
            c.setNote2((String) map.get(NOTE2));
            c.setNote3((String) map.get(NOTE3));
            c.setNote4((String) map.get(NOTE4));
            c.setNote5((String) map.get(NOTE5));
            c.setNote6((String) map.get(NOTE6));
            c.setNote7((String) map.get(NOTE7));
            c.setNote8((String) map.get(NOTE8));
            c.setFullyLoaded(true);
            // Removes and reinserts at the same model index. No table event is fired here; callers
            // fire one when the display needs updating.
            m_TableModel.replaceCollectionAt(m_SortModel.translate(indices[i]), c);
            returnList.add(c);
        }
        return returnList;
    }

    /**
     * Returns an empty list if the server gives no reply or when the status is not "ok".
     * Rows arrive under keys "row0" to "row<total_rows-1>", each a Vector of seven strings passed
     * to the constructor by position.
     */
    private List getSummaryFromServer( String limitText )
    {
        Map map = SLSCollectionProtocol.getCollectionTable( limitText );
        if (map == null) {
            return new ArrayList();
        }
        List summary = new ArrayList();

        String total_rows = (String)map.get( "total_rows" );

        String status = (String)map.get( "status" );

        // Anything other than a case-insensitive "ok" yields an empty list even when rows are
        // present.
        if (status != null && status.equalsIgnoreCase( "ok" ))
        {
            // When status is "ok", total_rows must be an integer string; otherwise parseInt throws
            // NumberFormatException.
            int nrows = Integer.parseInt(total_rows);

            for (int i = 0; i < nrows; i++)
            {
                Vector v = (Vector)map.get("row" + i);
                // Positions follow the constructor order that addRowData also uses: barcode, id,
                // status, item count, due date, patron name, then a seventh string.
                SLSCollection c = new SLSCollection( (String)v.elementAt( 0 ),
                                                     (String)v.elementAt( 1 ),
                                                     (String)v.elementAt( 2 ),
                                                     (String)v.elementAt( 3 ),
                                                     (String)v.elementAt( 4 ),
                                                     (String)v.elementAt( 5 ),
                                                     (String)v.elementAt( 6 ) );
                summary.add( c );
            }
        }

        return summary;
    }

    /**
     * Shows a modal warning with the given text, parented to this panel.
     */
    private void showError( String errmsg )
    {
        milmsgbox msg = new milmsgbox( milmsgbox.WARNING_DIALOG );
        msg.addMessage( errmsg );
        msg.showDialog( this );
    }

    private void printTable()
    {
        // Passes this panel to the printer as the printable whose addPrintData supplies the
        // content.
        milprinter.getStandardPrinter().print( this );
    }

    /**
     * Gets a new id from the server, lets the user fill in the collection in the detail dialog,
     * and saves it with putCollection when the panel asks to. It then adds a row showing status
     * "Available", an empty due date and an empty borrower, and selects that row.
     */
    private void newCollection()
    {
            // create a new collection and return a string with its ID.
        String ID = SLSCollectionProtocol.newCollection();
        SLSCollection collection = new SLSCollection();
        collection.setID(ID);
        showCollectionPanel( collection );
        if ( m_DetailPanel.shouldSaveCollection() )
        {

            // The dialog edits this same collection object, so the getters here return what the
            // user entered.
            SLSCollectionProtocol.putCollection( false,
                                        collection.getID(),
                                        collection.getValue(),
                                        collection.getBarcode(),
                                        collection.getTitle(),
                                        collection.getNote1(),
                                        collection.getNote2(),
                                        collection.getNote3(),
                                        collection.getNote4(),
                                        collection.getNote5(),
                                        collection.getNote6(),
                                        collection.getNote7(),
                                        collection.getNote8() );

        }
         // show the user the modified result
        String dueDate = "";
        String status = "Available";
        String name = "";
        m_TableModel.addRowData(collection.getID(),
                                collection.getBarcode(),
                                status,
                                Integer.parseInt(collection.getNumItems()),
                                dueDate,
                                name);
        // The new row is last in model order, and reverseTranslate finds where it appears in the
        // sorted view. For example, with 10 existing rows the new model index is 10, and if
        // sorting places it third the selected view row is 2.
        int modelIndex = m_SortModel.reverseTranslate( m_TableModel.getActualRowCount() - 1 );
        m_Table.setRowSelectionInterval( modelIndex, modelIndex );
    }

    /**
     * Takes a model index. Edits the collection object held by the model in the detail dialog and
     * saves it when the panel asks to. It then rewrites the row, keeping the model's existing
     * status, due date and patron name, and reselects it.
     */
    private void editCollection( int index )
    {

        SLSCollection collection = m_TableModel.getCollectionAt( index );

        showCollectionPanel( collection );
        if ( m_DetailPanel.shouldSaveCollection() )
        {
            SLSCollectionProtocol.putCollection( false,
                                        collection.getID(),
                                        collection.getValue(),
                                        collection.getBarcode(),
                                        collection.getTitle(),
                                        collection.getNote1(),
                                        collection.getNote2(),
                                        collection.getNote3(),
                                        collection.getNote4(),
                                        collection.getNote5(),
                                        collection.getNote6(),
                                        collection.getNote7(),
                                        collection.getNote8() );
        }
            // show the user the modified result
        String dueDate = m_TableModel.getDueDate(index);
        String status = m_TableModel.getCollectionStatus(index);
        String name = m_TableModel.getPatronName(index);
        m_TableModel.changeRowData(index,
                                collection.getID(),
                                collection.getBarcode(),
                                status,
                                Integer.parseInt(collection.getNumItems()),
                                dueDate,
                                name);
        // Maps the model index back to the row's current view position so the edited row is
        // selected again after the data-changed event.
        int originalIndex = m_SortModel.reverseTranslate( index );
        m_Table.setRowSelectionInterval( originalIndex, originalIndex );

    }

    /**
     * Deletes the selected rows on the server, removes from the model those the server reports no
     * error for, and shows the error pairs for the rest.
     */
    private void deleteCollections()
    {
        int[] indices = m_Table.getSelectedRows();
        // This is the same array as indices. Each slot is overwritten with its model index only
        // after the id has been read through the view index in that slot.
        int[] translatedIndices = indices;
        List ids = new Vector( indices.length );
        for ( int i = 0; i < indices.length; ++i )
        {
            ids.add( m_TableModel.getRowID( m_SortModel.translate( indices[i] ) ) );
            translatedIndices[i] = m_SortModel.translate( indices[i] );
        }
        // deleteRows looks the model rows up by binary search, so they must be in ascending order.
        Arrays.sort( translatedIndices );

        Map result = SLSCollectionProtocol.removeCollections(ids);
        List errors = m_TableModel.deleteRows( translatedIndices, result );

        // total_errors must be an integer string in the server reply, or parseInt throws
        // NumberFormatException.
        String numErrors = (String)result.get("total_errors");
        int numErrorsInt = Integer.parseInt(numErrors);
        if ( numErrorsInt > 0 )
        {
            String msg1;
            StringBuffer msg2 = new StringBuffer();
            StringBuffer combinedMsg = new StringBuffer();
            // More than one failure uses a formatted plural message; exactly one uses the fixed
            // singular text.
            if ( numErrorsInt > 1 )
            {
                msg1 = m_String.format( "%0 collections could not be removed.", numErrors );
            }
            else
            {
                msg1 = "1 collection could not be removed.";
            }
            msg2.append( "\n" );
            // deleteRows returns an id followed by its message, so the loop consumes two entries
            // per pass. For example, ["12", "in use"] appends the translated "CollectionID "
            // label, then "12:in use".
            for (int i = 0; i < errors.size(); i++)
            {
                msg2.append(m_String.getString("CollectionID ") + errors.get(i) + ":");
                i++;
                msg2.append(errors.get(i));
            }
            combinedMsg.append(msg1);
            combinedMsg.append(msg2);
            showError( combinedMsg.toString() );
        }
    }

    /**
     * Asks the server for the most recent shift date and passes it to shiftAllUnits. A null reply
     * at either step ends the method silently. A status of "ok" shows a success message; any other
     * status, including a missing one, shows a warning.
     */
    private void shiftUnits() {
        // get the most recently shifted date from the server
        String shiftDate;
        Map map1 = SLSCollectionProtocol.getMostRecentShiftDate();
        if (map1 == null) {
            return;
        } else {
            shiftDate = (String)map1.get("dateshifted");
        }

        Map map2 = SLSCollectionProtocol.shiftAllUnits(shiftDate);
        if (map2 == null) {
            return;
        }

        String status = (String)map2.get( "status" );

        if (status != null && status.equalsIgnoreCase( "ok" ))
        {
            milmsgbox.doWarning(this, "Success",
                  m_String.getString( "All Period units for all institutions have been shifted." ));
        } else {
            milmsgbox.doWarning(this, "Warning",
                    m_String.getString( "Unable to shift all Period units for all institutions." ));
        }
    }


    /**
     * Prepares the detail dialog for the collection and shows it only when the panel's init
     * succeeds; the dialog is disposed once show returns.
     */
    private void showCollectionPanel(SLSCollection collection) {
        iiidialog dialog = getDetailDialog(collection);
        if ( !m_DetailPanel.init() )
        {
            return;
        }
        dialog.show();
        dialog.dispose();
    }


    /**
     * Builds a new modal 750x550 dialog titled with the collection id. The first call creates and
     * starts the detail panel; later calls point the same panel at the new collection. Either way
     * the panel is tied to this dialog as its work panel.
     */
    private iiidialog getDetailDialog(SLSCollection collection) {

        iiidialog dialog = new iiidialog(  getTopLevelFrame(),
                m_String.getString("Collection " + collection.getID() + " Details"), true );
        dialog.setSize( 750, 550 );

        if ( m_DetailPanel == null )
        {
            m_DetailPanel = new SLSCollectionDetailPanel(collection);
            m_DetailPanel.startPanel();
        }
        else
        {
            m_DetailPanel.setCollection( collection );
        }

        m_DetailPanel.setParentDialog( dialog );
        dialog.setWorkPanel( m_DetailPanel );
        return dialog;
    }

    /**
     * Returns true only when the current time is more than 24 hours past the given timestamp. For
     * example, a due time of 10:00 stays false until 10:00 the next day. When the timestamp gives
     * no calendar, the result is false.
     */
    private boolean dateIsInThePast(String mildensetime) {
    	MilDenseTimestamp m = new MilDenseTimestamp( mildensetime );
    	Calendar date = m.toCalendar();
    	if (date != null) {
    		date.add(Calendar.HOUR, 24);
    		return Calendar.getInstance().after(date);
    	}
    	return false;
    }

    /**
     * Table view that uses a number renderer for the index column and a warning renderer for due
     * dates more than a day past. It formats the raw due-date value for display, and header
     * reordering is turned off.
     */
    private class SLSCollectionTable extends BasicTable
    {
        /**
         * View column positions used by the renderer and value lookups below.
         */
        public static final int INDEX = 0;
        public static final int BARCODE = 1;
        public static final int COLLECTION_ID = 2;
        public static final int COLLECTION_STATUS = 3;
        public static final int NUM_ITEMS = 4;
        public static final int DUE_DATE = 5;
        public static final int PATRON_NAME = 6;
        /**
         * Both renderers are created once per table and returned for every matching cell.
         */
        private NumberRenderer m_NumberRenderer;
        private WarningRenderer m_WarningRenderer;

        public SLSCollectionTable( BasicTableModel model ) {
            super( model );
            setRowHeightResizable( false );
            m_NumberRenderer = new NumberRenderer();
            m_WarningRenderer = new WarningRenderer();
            getTableHeader().setReorderingAllowed(false);
        }

        /**
         * The view row is translated so the due date checked belongs to the model row actually
         * shown in that row.
         */
        public TableCellRenderer getCellRenderer( int row, int column ) {
            int translatedRow = m_SortModel.translate( row );
            if ( column == SLSCollectionTable.INDEX )
            {
                return m_NumberRenderer;
            }
            if ( column == SLSCollectionTable.DUE_DATE )
            {
            	String date = m_TableModel.getDueDate( translatedRow );
            	if (dateIsInThePast(date)) {
            		return m_WarningRenderer;
            	} else {
            		return super.getCellRenderer(translatedRow, column);
            	}
            }
            return super.getCellRenderer( translatedRow, column );
        }

        /**
         * Reads through the table's model, which is the sort model, and converts only the due-date
         * column from its stored form to display text.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            TableModel m = getModel();
            if ( columnIndex == DUE_DATE )
            {
                return datefield.formatDisplay( (String)m.getValueAt( rowIndex, columnIndex ), false );
            }
            return m.getValueAt( rowIndex, columnIndex );
        }
    }

    /**
     * Draws the cell normally, then sets its foreground to the user's tab warning color. The
     * options cache is fetched on the first render and kept.
     */
    private class WarningRenderer extends SierraDefaultTableCellRenderer
    {
        private loginOptions im_userOpts;

        public WarningRenderer()
        {
        }

        public Component getTableCellRendererComponent( JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column )
        {
            Component c = super.getTableCellRendererComponent( table, value, isSelected,
                    hasFocus, row, column );
            if ( im_userOpts == null )
            {
                im_userOpts = optionscache.getInstance();
            }
            c.setForeground( im_userOpts.getColor( OptionKey.TAB_WARNING_COLOR ) );
            return c;
        }
    }

    /**
     * Holds the rows as a list of SLSCollection in model order and maps each column constant to
     * one collection field.
     */
    private class SLSCollectionTableModel extends BasicTableModel
    {
        /**
         * Model column positions used by getActualValueAt.
         */
        public static final int INDEX = 0;
        public static final int BARCODE = 1;
        public static final int COLLECTION_ID = 2;
        public static final int NUM_ITEMS = 3;
        public static final int COLLECTION_STATUS = 4;
        public static final int DUE_DATE = 5;
        public static final int PATRON_NAME = 6;
        private List im_RowList;

        /**
         * The names, class and weight arrays each have seven entries, one per column constant from
         * INDEX to PATRON_NAME, so adding a column means extending all three.
         */
        private final String[] COLUMN_NAMES = { m_String.getString( "#" ),
                m_String.getString( "Collection Barcode" ),
                m_String.getString( "ID" ),
                m_String.getString( "# Items" ),
                m_String.getString( "Collection Status" ),
                m_String.getString( "Due Date" ),
                m_String.getString( "Borrower" ) };

        private final Class[] COLUMN_CLASS_TYPES = {
                String.class, String.class, String.class,
                String.class, String.class, String.class,
                String.class
        };

        private final float[] COLUMN_WEIGHT = {
                0.03f, 0.28f, 0.05f, 0.10f, 0.15f, 0.10f, 0.13f };


        /**
         * Delegates with a null list, then replaces it with an empty list so addRowData has a list
         * to append to.
         */
        public SLSCollectionTableModel() {
            this( null );
            im_RowList = new ArrayList();
        }

        public SLSCollectionTableModel( List data )
        {
            im_RowList = data;
        }

        /**
         * Swaps in the whole new list and fires a full data-changed event.
         */
        public void reloadData( List data )
        {
            im_RowList = data;
            fireTableDataChanged();
        }

        /**
         * Appends a new collection built from the given values, with an empty seventh field, and
         * fires a full data-changed event.
         */
        public void addRowData( String ID,
                                String barcode,
                                String status,
                                int itemCount,
                                String dueDate,
                                String patname )
        {
            SLSCollection aCollection = new SLSCollection( barcode, ID, status, String.valueOf(itemCount), dueDate, patname, "");
            im_RowList.add( aCollection );
            fireTableDataChanged();
        }

        /**
         * Updates the collection at the given model index in place, then fires a full data-changed
         * event.
         */
        public void changeRowData( int index,
                                String ID,
                                String barcode,
                                String status,
                                int itemCount,
                                String dueDate,
                                String patname )
        {
            SLSCollection c = (SLSCollection) im_RowList.get(index);
            c.setID(ID);
            c.setBarcode(barcode);
            c.setStatus(status);
            c.setNumItems(String.valueOf(itemCount));
            c.setDueDate(dueDate);
            c.setPatronName(patname);
            fireTableDataChanged();
        }

        /**
         * indices must be model indices in ascending order for Arrays.binarySearch. result maps a
         * collection id to error text, and a missing or empty entry counts as success. index keeps
         * counting original positions after a removal because it advances for every element. For
         * example, with indices {1, 3} and result {B: "locked"} where row 3 has id B, row 1 is
         * removed and ["B", "locked"] is returned.
         */
        public List deleteRows( int[] indices, Map result )
        {
            // iterate through the rows and remove each one whose index is
            // in the list of indices, unless the server reported an error
            // for that collection; errors are returned as ID/message pairs.

            int index = 0;
            int searchResult = -1;
            List returnList = new ArrayList();
            boolean rowDeleted = false;

            for (Iterator iter = im_RowList.iterator(); iter.hasNext(); index++)
            {
                SLSCollection aCollection = (SLSCollection)iter.next();
                searchResult = Arrays.binarySearch( indices, index );
                if ( searchResult >= 0 )
                {
                    String collectionID = aCollection.getID();
                    String error = (String)result.get( collectionID );
                    if ( error == null || error.length() <= 0) {
                        iter.remove();
                        rowDeleted = true;
                    } else {
                        returnList.add(collectionID);
                        returnList.add(error);
                    }
                }
            }
            // The event is fired only when at least one row was actually removed.
            if (rowDeleted)
            {
                fireTableDataChanged();
            }
            return returnList;
        }

        /**
         * Takes a model index; List.get throws IndexOutOfBoundsException for -1 or any index past
         * the end.
         */
        public SLSCollection getCollectionAt( int rowIndex ) {
            SLSCollection c = (SLSCollection) im_RowList.get(rowIndex);
            return c;
        }

        public void replaceCollectionAt( int rowIndex, SLSCollection c ) {
            im_RowList.remove(rowIndex);
            im_RowList.add(rowIndex, c);
        }

        public String getCollectionStatus( int rowIndex ) {
            SLSCollection c = getCollectionAt(rowIndex);
            return c.getStatus();
        }

        public String getDueDate( int rowIndex ) {
            SLSCollection c = getCollectionAt(rowIndex);
            return c.getDueDate();
        }

        public String getPatronName( int rowIndex ) {
            SLSCollection c = getCollectionAt(rowIndex);
            return c.getPatronName();
        }

        public String getPatronRecnum( int rowIndex ) {
            SLSCollection c = getCollectionAt(rowIndex);
            return c.getPatronRecnum();
        }

        /**
         * The count is stored as a string and parsed on each call, so a non-integer value throws
         * NumberFormatException.
         */
        public int getNumItems( int rowIndex ) {
            SLSCollection c = getCollectionAt(rowIndex);
            return Integer.parseInt(c.getNumItems());
        }

        public String getRowID( int rowIndex ) {
            SLSCollection c = getCollectionAt(rowIndex);
            return c.getID();
        }

        /**
         * Counts rows in the model's list, not in the sorted view.
         */
        public int getActualRowCount()
        {
            return im_RowList.size();
        }

        public String getColumnName( int col )
        {
            return COLUMN_NAMES[col];
        }

        public int getColumnCount()
        {
            return COLUMN_NAMES.length;
        }

        public float getColumnWeight( int col )
        {
            return COLUMN_WEIGHT[col];
        }

        public Class getColumnClass( int col )
        {
            return COLUMN_CLASS_TYPES[col];
        }

        /**
         * The index column shows the 1-based model position, so after sorting it follows model
         * order rather than screen order; for example, model row 0 shows "1".
         */
        public Object getActualValueAt( int rowIndex, int columnIndex )
        {
            if ( columnIndex == INDEX )
            {
                return String.valueOf( rowIndex + 1 );
            }
            SLSCollection c = (SLSCollection) im_RowList.get( rowIndex );
            switch ( columnIndex )
            {
                case BARCODE:
                    return c.getBarcode();
                case COLLECTION_STATUS:
                    String status = c.getStatus();
                    // A case-sensitive match on "issued" shows "Issued"; every other status string
                    // is shown as "Available".
                    if (status.equals("issued")) {
                        return m_String.getString("Issued");
                    }
                        return m_String.getString("Available");
                case COLLECTION_ID:
                    return c.getID();
                case DUE_DATE:
                    return c.getDueDate();
                case NUM_ITEMS:
                    return c.getNumItems();
                case PATRON_NAME:
                	// A patron name of exactly "p0" is shown as an empty borrower cell.
                	if ("p0".equals(c.getPatronName())) {
                		return "";
                	} else {
                		return c.getPatronName();
                	}
                default:
                    return "";
            }
        }
    }



}

/*
 * Provides a Swing panel that runs a range search of order records, shows the hits in a paged
 * checkbox table under a brief record display, and acts on the selected rows. Status and TLOC
 * changes go through milpayprotocol. Events from the range model and table manager arrive in
 * processiiievent, which updates the current record, the status bar and the totals. OrderChanges
 * sent by a SelectionListTab are gathered in SelectionListChanges and added into the EpriceUnit
 * m_TotalEncumbered, which the optional SelTotals table also reads. The constructor runs
 * initialize, pack must run before display, and quit shows the session report and resets the
 * session.
 */
package com.taltalix;

import com.taltalix.acq.EpriceUnit;
import com.taltalix.acq.SelTotals;
import com.taltalix.connect.money;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class RevFilePanel extends iiipanel
		implements iiieventlistener, ActionListener, milprintable, KeyListener {

    /**
     * The renderer instance is reused for every cell, so alignment is set on each call: column 0
     * holds labels and goes left, and the amount columns go right so their digits line up.
     */
    protected class SelTotalCellRenderer extends SierraDefaultTableCellRenderer {

	public SelTotalCellRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column) {

	    if (column > 0) {
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	    } else {
		this.setHorizontalAlignment(SwingConstants.LEFT);
	    }

	    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

    }

    /**
     * 
     * Clicking the checkbox column header toggles every row's checkbox
     *
     */
    private class CheckboxHeaderMouseListener extends MouseAdapter {

	/**
	 * Inverts every row's checkbox rather than setting them all to one value. Checked rows become
	 * unchecked, and unchecked rows become checked and are added to the selection. For example,
	 * [true, false, false] becomes [false, true, true] with rows 1 and 2 selected.
	 */
	public void mouseClicked(MouseEvent e) {
	    JTableHeader h = (JTableHeader) e.getSource();
	    TableColumnModel columnModel = h.getColumnModel();

	    // The index of the column whose header has been clicked
	    int viewColumn = columnModel.getColumnIndexAtX(e.getX());

	    // The index of the column in the view may not match the index of
	    // the column in the table model
	    int col = columnModel.getColumn(viewColumn).getModelIndex();

	    // Get column (checkbox) index
	    int checkboxColumn = m_Table.getCheckboxColumn();

	    // This mouse click wasn't on the checkbox column so get out!
	    if (col != checkboxColumn) {
		return;
	    }

	    // With no rows there is nothing to toggle, but the header is still repainted.
	    if (m_Table.getRowCount() <= 0) {
		m_Table.repaint();
		return;
	    }

	    // ***** We know the mouse click is on the JCheckbox cell

	    boolean[] rows = new boolean[m_Table.getRowCount()];

	    // All current values are read before any are written, so the loop below works from the
	    // state as it was before the click.
	    for (int row = 0; row < rows.length; row++) {
		rows[row] = ((Boolean) m_Table.getValueAt(row, col)).booleanValue();
	    }

	    // The selection is cleared first so that afterwards only the rows just checked remain
	    // selected.
	    m_Table.getSelectionModel().clearSelection();

	    for (int row = 0; row < rows.length; row++) {
		if (rows[row]) {
		    m_DataModel.setValueAt(Boolean.FALSE, row, col);

		} else { // false
		    // Check - add row to selection interval
		    m_DataModel.setValueAt(Boolean.TRUE, row, col);
		    m_Table.addRowSelectionInterval(row, row);
		}

	    } // end for()

	    m_Table.repaint();
	} // public void mouseClicked(MouseEvent e)

    } //  CheckboxHeaderMouseListener

    /**
     * Collects one session's changes: merged OrderChanges per record, status-change and PO
     * counters, and a per-fund breakdown used by the report dialog and its printout. As an inner
     * class it adds into and zeroes the outer panel's m_TotalEncumbered.
     */
    public class SelectionListChanges implements milprintable {

	/**
	 * Keyed by RecordID and holding one merged OrderChanges per record.
	 */
	private Hashtable m_OrderChanges;
	/**
	 * Maps fund name to summed EpriceUnit. It is built by createEncumberedInfo and set back to
	 * null at the end of generateReport.
	 */
	private Hashtable m_FundEncumbered; // this is generated on demand;
	private int m_nStatusChanges = 0;
	private int m_nPrintPO = 0;
	/**
	 * The secondary counts are incremented only while createEncumberedInfo walks the saved
	 * changes, and they are added to the direct counts in the report.
	 */
	private int m_nSecondaryStatusChanges = 0;
	private int m_nSecondaryPrintPOChanges = 0;
	/**
	 * This table belongs to the report and is separate from the panel's result table; it holds the
	 * fund rows for display and printing.
	 */
	private BasicTable m_Table;
	private boolean m_bChanged = false;
	/**
	 * Kept by print so that addPrintData, which PrintDoc calls later, can reach the totals model.
	 */
	private SelTotals im_SelTotalPrint;

	public SelectionListChanges() {
	    m_OrderChanges = new Hashtable();
	    m_Table = new BasicTable(new miltablemodel());
	}

	/**
	 * Ignores a null change or one without a record id. Every accepted change adds its total price
	 * into the shared running total, whether it starts a new entry or is merged into an existing
	 * one for the same record.
	 */
	protected void saveOrderChanges(OrderChanges change) {
	    if ((change == null) || (change.getRecordID() == null)) {
		return;
	    }

	    OrderChanges OldChange = (OrderChanges) m_OrderChanges.get(change.getRecordID());
	    m_TotalEncumbered.add(change.getTotalPrice());

	    if (OldChange == null) {
		m_OrderChanges.put(change.getRecordID(), change);
	    } else {
		OldChange.merge(change);
	    }

	    m_bChanged = true;
	}

	/**
	 * Returns the running count after adding; addPrintPO works the same way for queued POs.
	 */
	public int addStatusChanges(int nValue) {
	    m_nStatusChanges += nValue;
	    m_bChanged = true;
	    return m_nStatusChanges;
	}

	public int addPrintPO(int nValue) {
	    m_nPrintPO += nValue;
	    m_bChanged = true;
	    return m_nPrintPO;
	}

	/**
	 * Zeroing the shared total and then calling updateSelTotals pushes the zero into the totals
	 * table as well.
	 */
	public void clear() {
	    m_OrderChanges.clear();
	    m_TotalEncumbered.zero();
	    updateSelTotals();
	    m_nStatusChanges = 0;
	    m_nPrintPO = 0;
	    m_nSecondaryStatusChanges = 0;
	    m_nSecondaryPrintPOChanges = 0;
	    m_bChanged = false;
	}

	/**
	 * Shows a modal report with the totals table when a model is given, and with the fund table
	 * plus summary lines when anything was recorded. Print is offered only when one of these was
	 * added. The method returns true once the dialog closes.
	 */
	public boolean generateReport(Component parent, SelTotals selTotalModel) {

	    boolean bEnablePrint = false;

	    milmsgbox report = new milmsgbox(milmsgbox.PLAIN_DIALOG);
	    report.setTitle(m_String.getString("Selection List Session Report"));

	    if (selTotalModel != null) {

		JTable SelTotalTable = new JTable(selTotalModel);
		SelTotalTable.setDefaultRenderer(Object.class, new SelTotalCellRenderer());

		Dimension size = new Dimension(600, 100);

		JScrollPane pane = new JScrollPane(SelTotalTable);
		pane.setPreferredSize(size);
		pane.setMaximumSize(size);

		report.addObjElement(pane);
		bEnablePrint = true;
	    }

	    if (m_bChanged) {
		JPanel panel = new JPanel();
		// makeTableData returns null when no OrderChanges were saved, for example when only the
		// counters changed. The fund table is then skipped, but the summary lines below still
		// appear.
		Vector vData = makeTableData();

		if (vData != null) {
		    panel.setLayout(new BorderLayout());
		    panel.add(computil.getJLabel("Fund Adjustments Table "), BorderLayout.NORTH);

		    // One type per column, in the same order as the six names below.
		    Vector vTypes = new Vector();
		    vTypes.add("index");
		    vTypes.add("callno"); // ok as string also!
		    vTypes.add("amount");
		    vTypes.add("amount");
		    vTypes.add("amount");
		    vTypes.add("amount");

		    Vector vNames = new Vector();
		    vNames.add("#");
		    vNames.add(milstring.getInstance().getString("Fund"));
		    vNames.add(SelTotals.LISTPRICE);
		    vNames.add(SelTotals.DISCOUNT);
		    vNames.add(SelTotals.VALUE_ADDED);
		    vNames.add(SelTotals.EPRICE);

		    miltablemodel TableModel = (miltablemodel) m_Table.getModel();
		    TableModel.setDataVector(vData, vNames, vTypes);

		    Dimension size = new Dimension(600, 200);

		    JScrollPane pane = new JScrollPane(m_Table);
		    pane.setPreferredSize(size);

		    panel.add(pane, BorderLayout.CENTER);
		}

		JPanel information = new JPanel();
		information.setLayout(new GridLayout(3, 1));

		money ePriceChanged;
		ePriceChanged = m_TotalEncumbered.getEPrice();

		// A negative total is shown with its sign removed under the "Subracted" label, so -25
		// appears as 25 after "Total Amount Subracted:".
		if (ePriceChanged.valueOf() >= 0) {
		    information.add(computil.getJLabel("Total Amount Added:  " + ePriceChanged.toString()));
		} else {
		    ePriceChanged.multiply(-1.0);
		    information.add(computil.getJLabel("Total Amount Subracted:  " + ePriceChanged.toString()));
		}

		// The secondary counts are filled by makeTableData above, so the table data must be built
		// before these labels are made.
		information.add(computil.getJLabel("Order Status Changes:  "
			+ (m_nStatusChanges + m_nSecondaryStatusChanges)));

		information.add(computil.getJLabel("Purchase orders queued:  "
			+ (m_nPrintPO + m_nSecondaryPrintPOChanges)));

		panel.add(information, BorderLayout.SOUTH);
		report.addObjElement(panel);

		bEnablePrint = true;
	    } else {
		report.addMessage("No Financial changes for this Session");
	    }

	    report.addOptButton("&OK");

	    if (bEnablePrint) {
		report.addOptButton("&Print");
	    }

	    // The returned index follows the order the buttons were added: 0 is OK and 1 is Print.
	    int nValue = ((Integer) report.showDialog(parent)).intValue();

	    if (bEnablePrint && nValue == 1) {
		// Printing happens here, before m_FundEncumbered is cleared, because addPrintData includes
		// the fund table only while that map is set.
		this.print(parent, selTotalModel);
	    }

	    m_FundEncumbered = null; // free the table data

	    return true;
	}

	protected String getTotalEncumberedStr() {
	    return m_TotalEncumbered.getEPricestr();
	}

	/**
	 * Builds one row per fund, numbered from 1, with the columns #, fund, list price, discount,
	 * value added and eprice. Rows come in Hashtable enumeration order, not sorted.
	 */
	protected Vector makeTableData() {
	    createEncumberedInfo();

	    if (m_FundEncumbered == null) {
		return null;
	    }

	    Vector Data = new Vector();

	    Enumeration Funds = m_FundEncumbered.keys();
	    int index = 0;

	    // This loop saves the info in a table form.
	    while (Funds.hasMoreElements()) {
		index++;
		String sFund = (String) Funds.nextElement();
		EpriceUnit eprice = (EpriceUnit) m_FundEncumbered.get(sFund);

		Vector row = new Vector(3);
		row.add(new Integer(index));
		row.add(sFund);
		row.add(eprice.getListPriceAmount());
		row.add(eprice.getDiscountAmount());
		row.add(eprice.getValueAddedAmount());
		row.add(eprice.getEPrice());

		Data.add(row);
	    }

	    return Data;
	}

	/**
	 * Does nothing when the map already exists or no changes were saved, so m_FundEncumbered stays
	 * null in the second case.
	 */
	private void createEncumberedInfo() {
	    if (m_FundEncumbered != null) {
		return;
	    }

	    if (m_OrderChanges.size() < 1) {
		return;
	    }

	    m_FundEncumbered = new Hashtable();
	    Object[] DataCollection = m_OrderChanges.values().toArray();

	    for (int i = 0; i < DataCollection.length; i++) {
		addOrderChange(m_FundEncumbered, (OrderChanges) DataCollection[i]);
	    }
	}

	/**
	 * Counts the change's status and PO flags, then sums each fund's EpriceUnit into FundTable.
	 * The first unit seen for a fund becomes the accumulator that later units for that fund are
	 * added into.
	 */
	private void addOrderChange(Hashtable FundTable, OrderChanges change) {
	    if (change == null) {
		return;
	    }

	    if (change.statusChanged()) {
		m_nSecondaryStatusChanges++;
	    }

	    if (change.queuedPO()) {
		m_nSecondaryPrintPOChanges++;
	    }

	    Enumeration Funds = change.getFunds();

	    if (Funds == null) {
		return;
	    }

	    while (Funds.hasMoreElements()) {
		String sFund = (String) Funds.nextElement();
		EpriceUnit eprice = change.getValue(sFund);
		EpriceUnit oldEprice = (EpriceUnit) FundTable.get(sFund);

		if (oldEprice != null) {
		    oldEprice.add(eprice);
		} else {
		    oldEprice = eprice;
		}

		FundTable.put(sFund, oldEprice);
	    }
	}

	/**
	 * Stores the totals model for addPrintData, then prints this object through a PrintDoc on the
	 * standard printer.
	 */
	public boolean print(Component parent, SelTotals selTotalModel) {
	    milprinter printer = milprinter.getStandardPrinter();

	    im_SelTotalPrint = selTotalModel;

	    printer.setParent(parent);
	    PrintDoc doc = new PrintDoc(this);

	    doc.setCharacterMargin(1);

	    return printer.print(doc);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.milprintable#addPrintData(java.util.List)
	 */
	public void addPrintData(List prtData) {
	    // The printout has a title, date and blank line, then the totals with a two-cell blank
	    // row, then, when anything changed, the fund deltas and three summary lines.
	    milstring mString = milstring.getInstance();

	    milprinter.addCenteredLine(mString.getString("Selection List Session Report"), prtData);
	    milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);

	    milprinter.addCenteredLine(" ", prtData);

	    if (im_SelTotalPrint != null) {
		im_SelTotalPrint.addPrintData(prtData);

		Vector v = new Vector();
		v.add("");
		v.add("");
		prtData.add(v);
	    }

	    if (m_bChanged) {
		milprinter.addCenteredLine("Fund Deltas", prtData);

		if (m_FundEncumbered != null) {
		    m_Table.addPrintData(prtData);
		}

		money ePriceChanged;

		ePriceChanged = m_TotalEncumbered.getEPrice();
		Vector v = new Vector();

		if (ePriceChanged.valueOf() >= 0) {
		    v.add(mString.getString("Total Amount Added:  " + ePriceChanged.toString()));
		} else {
		    ePriceChanged.multiply(-1.0);
		    v.add(mString.getString("Total Amount Subracted:  " + ePriceChanged.toString()));
		}

		prtData.add(v);

		v = new Vector();
		v.add(mString.getString("Order Status Changes:  " + (m_nStatusChanges + m_nSecondaryStatusChanges)));
		prtData.add(v);

		v = new Vector();
		v.add(mString.getString("Purchase orders queued:  " + (m_nPrintPO + m_nSecondaryPrintPOChanges)));
		prtData.add(v);
	    }
	}

    } // class SelectionListChanges

    // Working Values

    /**
     * message string wrapper
     */

    public milstring m_String = milstring.getInstance();

    /**
     * The state variable(true-search in progress )
     * 
     */
    protected boolean m_bSearchInProgress = false;

    /*
     * The changes made during the current session
     */

    private SelectionListChanges m_SelectionChanges;

    /**
     * The record last reported by the table manager. It is shown again when the panel becomes
     * visible and is cleared by quit.
     */
    private RecordID m_CurrentRecord;

    /** This is the action print panel operation **/
    private iiiaction m_PrintActn;

    /**
     * The display panel for the bibliographical information
     */
    private bibBriefDisplay m_BriefPanel;

    // display components

    private SelectionListControlPanel m_Control;

    private BasicTable m_Table;
    private JTable m_SelTotalTable;
    /**
     * Created only when SelTotals.hasSelTotal() is true and null otherwise, which is why its uses
     * are guarded.
     */
    private SelTotals m_SelTotalTableModel;
    private pagesumtablemanager m_TableManager;
    private PageSumTableModel m_DataModel;
    private delayscrollpane m_ScrollPane;

    private AddOrderRangeData m_RangeModel;
    /**
     * The last range that startSearch accepted. It is null after a rejected search, and doLimit
     * then does nothing.
     */
    private String m_sCurrentRange;

    private Component m_Parent; // parent for the session report dialog and its printing
    /**
     * Set by a successful search. quit produces a report only while it is set.
     */
    private boolean m_bSessionStarted = false;
    /**
     * The running eprice total for the session. SelectionListChanges adds into it, and the same
     * object is handed to the totals model as its delta.
     */
    private EpriceUnit m_TotalEncumbered;

    /** The paging panel for web skin **/
    private PagingPanel pagingPanel;

    /**
     * Constructor for RevFilePanel
     */
    public RevFilePanel() {
	super();
	initialize();
    }

    /**
     * Order matters here: the range model must exist before the data model that reads from it, the
     * data model before the table, and the table before its manager and listeners.
     */
    public void initialize() {
	m_RangeModel = new AddOrderRangeData();
	m_RangeModel.addiiieventlistener(this);

	m_DataModel = new PageSumTableModel(RecordType.ORDER, m_RangeModel);

	m_DataModel.setTags(RecordType.ORDER, EOFactory.getSumString(RecordType.ORDER));
	m_TotalEncumbered = new EpriceUnit();

	m_DataModel.setMultiPages(true);
	m_Table = new BasicTable(m_DataModel);

	m_Table.setAutoCreateColumnsFromModel(true);

	m_Table.setDefaultRenderer(java.lang.Number.class, new NumberRenderer());

	JTableHeader tableHeader = m_Table.getTableHeader();
	// Header clicks toggle the checkbox column, and column dragging is turned off.
	tableHeader.addMouseListener(new CheckboxHeaderMouseListener());
	tableHeader.setReorderingAllowed(false);

	m_ScrollPane = new delayscrollpane(m_Table);

	// pagingPanel is created only for the web skin, and every later use sits behind the same test.
	if (AppContext.isWebSkin()) {
	    m_DataModel.enablePaging();
	    pagingPanel = new PagingPanel(m_DataModel);
	    m_TableManager = new pagesumtablemanager(m_Table, m_ScrollPane, pagingPanel);
	} else {
	    
	    m_TableManager = new pagesumtablemanager(m_Table, m_ScrollPane);
	}

	m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	// Registered so the Enter handlers below can submit the current row.
	m_Table.addKeyListener(this); // to catch the enter key

	m_TableManager.addiiieventlistener(this);

	if (SelTotals.hasSelTotal()) {

	    m_SelTotalTableModel = new SelTotals();
	    // Passing the same EpriceUnit lets the totals table show the live session total.
	    m_SelTotalTableModel.setEpriceDelta(m_TotalEncumbered);
	    m_SelTotalTable = new JTable(m_SelTotalTableModel);
	    m_SelTotalTable.setDefaultRenderer(Object.class, new SelTotalCellRenderer());
	}

	m_Control = new SelectionListControlPanel(true);
	m_Control.setDisplayMode(4);
	m_Control.addActionListener(this);

	m_BriefPanel = new bibBriefDisplay(150);

	m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print",
		"Print (Standard Printer)", "print.png") {
	    public void actionPerformed(ActionEvent e) {
		RevFilePanel.this.print();
	    }
	};

	// Disabled until a search completes with at least one row.
	m_PrintActn.setEnabled(false);

	// session based stats
	m_SelectionChanges = new SelectionListChanges();
    }

    /**
     * @see com.taltalix.iiipanel#pack()
     */
    public void pack() {
	// Rebuilds the layout from scratch, so it can be called again. The brief display goes on top,
	// then the controls above the result table, the totals strip at the bottom, and the paging
	// panel under the table on the web skin.
	this.removeAll();
	this.setLayout(new BorderLayout());

	JPanel CenterPanel = new JPanel(new BorderLayout());

	m_Control.pack();
	m_BriefPanel.setDisplayAll(true);

	add(m_BriefPanel, BorderLayout.NORTH);

	CenterPanel.add(m_Control, BorderLayout.NORTH);
	CenterPanel.add(m_ScrollPane, BorderLayout.CENTER);

	add(CenterPanel, BorderLayout.CENTER);

	if (SelTotals.hasSelTotal()) {
	    // The totals strip keeps the table's preferred width but is fixed at a height of 100.
	    Dimension size = m_SelTotalTable.getPreferredSize();
	    size.height = 100;

	    JScrollPane southpane = new JScrollPane(m_SelTotalTable);
	    southpane.setPreferredSize(size);
	    
	    add(southpane, BorderLayout.SOUTH);
	}
	
	if (AppContext.isWebSkin()) {
	    CenterPanel.add(pagingPanel, BorderLayout.SOUTH);
	}
    }

    /**
     * @see com.taltalix.iiipanel#setupActions(com.taltalix.iiiactionmanager)
     */
    public void setupActions(iiiactionmanager actionMgr) {
	m_BriefPanel.setupActions(actionMgr);
	actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
    }

    /**
     * @see com.taltalix.iiipanel#removeActions(com.taltalix.iiiactionmanager)
     */
    public void removeActions(iiiactionmanager actionMgr) {
	m_BriefPanel.removeActions(actionMgr);
	actionMgr.remove(m_PrintActn);
    }

    // process the range editor request

    /**
     * sets the search criteria to the search string
     * 
     * @param sRangeStr
     *            The formatted search string
     */
    public void startSearch(String sRangeStr) {
	// The control's limit is either a PortlocaList.Entry, whose number is passed with a null
	// location string, or any other value, whose text is passed with number 0. The totals header
	// shows the entry's description, the user's own branch description for "ALL" (null if the
	// user's portloca has no entry), or the text itself.
	user u = user.getCurrentUser();

	Object limitedvalue = m_Control.getLimitedValue();
	String sLocationSearch = null;
	int portlocanum = 0;
	String branchHeading = null;
	PortlocaList.Entry userP = PortlocaList.getInstance().getEntry(u.getPortloca());
	if (userP != null) {
	    branchHeading = userP.getDescription();
	}

	if (limitedvalue instanceof PortlocaList.Entry) {
	    PortlocaList.Entry limitP = (PortlocaList.Entry) limitedvalue;

	    portlocanum = limitP.getNum();

	    if (SelTotals.hasSelTotal()) {
		m_SelTotalTableModel.change_branchHeader(limitP.getDescription());
	    }
	} else {
	    sLocationSearch = limitedvalue.toString();

	    if (SelTotals.hasSelTotal()) {
		// if branch selected is ALL substitute the users branch header
		if (sLocationSearch.equals("ALL")) {
		    m_SelTotalTableModel.change_branchHeader(branchHeading);
		} else {
		    m_SelTotalTableModel.change_branchHeader(sLocationSearch);
		}
	    }

	}

	m_PrintActn.setEnabled(false);

	// A rejected search clears m_sCurrentRange and leaves the session flag as it was.
	if (m_RangeModel.startSearch(sRangeStr, sLocationSearch, portlocanum, u.getPortloca())) {
	    m_bSearchInProgress = true;
	    m_sCurrentRange = sRangeStr;
	    m_bSessionStarted = true; // side effect of limit (for now)

	    if (SelTotals.hasSelTotal()) {
		m_SelTotalTableModel.setDataFileName(m_RangeModel.getDataFileName()); // pass the datafile name so
											// we can do and/or sums
	    }
	} else {
	    m_sCurrentRange = null;
	}
    }

    /**
     * Reruns the last accepted range, picking up whatever limit the control now holds.
     */
    public void doLimit() {
	if (m_sCurrentRange != null) {
	    startSearch(m_sCurrentRange);
	}
    }

    /*
     * Generate the record to be displayed
     */
    protected void setBriefRecordID(RecordID id) {
	// Loads the record in the calling thread for the brief display; a null id clears the display.
	// The status bar is then updated either way.
	if (id == null) {
	    setBriefRecord(null);
	} else {
	    WorkRec rec = WorkRec.getRecord(this, id, WorkRec.Op.READ);
	    rec.load();
	    setBriefRecord(rec);
	}

	updateStatus(id);
    }

    public boolean allowNext() {
	return m_TableManager.allowNext();
    }

    public boolean allowPrevious() {
	return m_TableManager.allowPrevious();
    }

    public void doNext() {
	m_TableManager.selectNextRow();
    }

    public void doPrev() {
	m_TableManager.selectPrevRow();
    }

    /**
     * Send the current record to the record cache, for the record view tab
     */

    protected void submitRecord(RecordID id) {
	// A null id still fires SUBMIT, but without a record.
	recordevent event;

	if (id == null) {
	    event = new recordevent(this, recordevent.SUBMIT);
	} else {
	    WorkRec rec = WorkRec.getRecord(this, id, WorkRec.Op.READ);
	    rec.load();
	    event = new recordevent(this, recordevent.SUBMIT, rec);
	}

	fireRecordEvent(event);
    }

    /**
     * 
     * Tell the world, the record has been selected.
     */
    protected void selectRecord(RecordID id) {
	recordevent event = new recordevent(this, recordevent.SELECTED, id);

	fireRecordEvent(event);
    }

    protected void setBriefRecord(WorkRec rec) {
	m_BriefPanel.setRecord(rec);
    }

    /**
     * With bSubmit the record is only submitted. Otherwise a visible panel shows it and fires
     * SELECTED, and a hidden panel submits it when the id is not null.
     */
    public void setCurrentRecord(RecordID id, boolean bSubmit) {
	m_CurrentRecord = id;

	if (bSubmit) {
	    submitRecord(id);
	    return;
	}

	if (isVisible()) {
	    setBriefRecordID(id);
	    selectRecord(id);
	} else if (id != null) {
	    submitRecord(id);
	}
    }

    /**
     * Returns true at once when no session is running. The flag is cleared before the report, so a
     * later call returns true without showing it again.
     */
    public boolean quit() {
	if (!m_bSessionStarted) { // no session started
	    return true;
	}

	m_bSessionStarted = false;

	// The dialog's parent is m_Parent, which stays null until setParentComponent is called.
	if (!m_SelectionChanges.generateReport(m_Parent, m_SelTotalTableModel)) {
	    return false;
	}

	m_CurrentRecord = null;

	setBriefRecord(null);

	if (m_SelTotalTableModel != null) {
	    m_SelTotalTableModel.setDataFileName(null);
	}

	m_RangeModel.cleanUp();

	// clear also zeroes the shared total and refreshes the totals table.
	this.m_SelectionChanges.clear();

	m_PrintActn.setEnabled(false);
	clearStatus();
	return true;
    }

    protected void reportNewData() {
	recordevent e = new recordevent(this, recordevent.RECORDS_AVAILABLE);
	fireRecordEvent(e);
    }

    // Events from the table manager, the range data and the selection list tabs

    public void processiiievent(iiievent e) {
	// This tab panel events

	if (e.getSource() == m_TableManager) {
	    // For the table manager, id 2 submits the record and id 1 selects it; other ids are
	    // ignored.
	    RecordID recID = (RecordID) e.getData();

	    switch (e.getId()) {
	    case 2:
		setCurrentRecord(recID, true);
		break;

	    case 1:
		setCurrentRecord(recID, false);
		break;
	    }
	} else if (e.getSource() == m_RangeModel) {
	    processRangeEvent(e.getId());
	}

	// selection list events
	if ((e.getSource() instanceof SelectionListTab) && (e.getId() == 0)) {

	    Object data = e.getData();
	    if (data instanceof OrderChanges) {
		// update the list, then the set, then the total
		m_SelectionChanges.saveOrderChanges((OrderChanges) data);

		// The changed record's cached row is dropped so its page is read again with the new
		// values.
		m_DataModel.clearRecordCache(((OrderChanges) data).getRecordID()); // safe guard pages

		updateSelTotals();
	    }
	}
    }

    /**
     * Hands the same shared unit back to the totals model so it can show the current amounts.
     */
    private void updateSelTotals() {
	if (m_SelTotalTableModel != null) {
	    m_SelTotalTableModel.setEpriceDelta(m_TotalEncumbered);
	}
    }

    // result events

    /**
     * Handles the range data events
     * <p>
     * 
     * @param id
     *            The orderrange event Id
     */
    protected void processRangeEvent(int id) {
	// Ids 1 and 2 mean new rows, 5 a completed search and 6 an interrupted one; any other id is
	// ignored.
	switch (id) {

	case 1:
	case 2:
	    updateStatus(m_CurrentRecord);

	    if (this.isVisible()) {
		// The panel's requestFocus selects the first cell when nothing is selected yet.
		this.requestFocus();
	    }
	    reportNewData();
	    break;

	case 5:
	    m_bSearchInProgress = false;
	    changeMessageStatus(m_String.getString("Search Completed"));
	    // Printing is enabled only when the completed search returned rows.
	    m_PrintActn.setEnabled(!this.isEmpty());
	    m_Table.revalidate();
	    m_Table.repaint();
	    if (AppContext.isWebSkin()) {
		pagingPanel.setPage(1);
	    }
	    break;
	case 6:
	    m_bSearchInProgress = false;
	    changeMessageStatus(m_String.getString("Search Interrupted"));
	    break;
	}
    }

    // statusbar functions

    /**
     * empty the statusbar trays
     * <p>
     */
    protected void clearStatus() {
	com.taltalix.statusbar StatusB = com.taltalix.statusbar.getStatusBar(this);

	StatusB.setStateTray("");
	StatusB.setMessageTray("");
	StatusB.setResultsTray("");
    }

    /**
     * update statusbar trays with session counts
     * <p>
     * 
     * @param id
     *            The bib records's id
     */
    protected void updateStatus(RecordID id) {

	// With no rows, every tray is cleared, but the session total is still shown again.
	if (m_DataModel.getActualRowCount() <= 0) {
	    clearStatus();
	    updateSessionStatus();
	    return;
	}

	com.taltalix.statusbar StatusB = com.taltalix.statusbar.getStatusBar(this);

	if (m_bSearchInProgress) {
	    StatusB.setMessageTray(m_String.getString("In Progress"));
	} else {
	    int nRow = m_Table.getSelectedRow();
	    int count = m_Table.getSelectedRowCount();
	    
	    // Converts the zero-based row to the one shown: a single selection at index 4 of 30 rows
	    // shows "Row 5 of 30 Selected.".
	    if ((nRow > -1) && (count == 1)) { // correct 1 based count
		nRow++; 
		StatusB.setMessageTray(m_String.getString("Row " + nRow + " of "
			+ m_DataModel.getActualRowCount() + " Selected."));
	    } else if (count > 1) { // selection has been made meaningfully
		StatusB.setMessageTray(m_String.getString( count
			+ " rows selected"));
	    } else { // default, return result counts
		StatusB.setMessageTray(m_String.getString(m_DataModel.getActualRowCount()
			+ " records available."));
	    }
	}

	if (id != null) {
	    StatusB.setStateTray(id.getName());
	} else {
	    StatusB.setStateTray("");
	}

	updateSessionStatus();
    }

    /**
     * update the statusbar with session stats
     * <p>
     */
    protected void updateSessionStatus() {
	// Hidden panels leave the status bar alone; setVisible(false) has already cleared it.
	if (!this.isVisible()) {
	    return;
	}

	com.taltalix.statusbar StatusB = com.taltalix.statusbar.getStatusBar(this);

	StatusB.setResultsTray(m_String.getString("Eprice Changed =") + " "
		+ m_SelectionChanges.getTotalEncumberedStr());
    }

    /**
     * update the statusbar with message string
     * <p>
     * 
     * @param sMessage
     *            The message to be put in the statusbar message tray
     */
    protected void changeMessageStatus(String sMessage) {
	com.taltalix.statusbar StatusB = com.taltalix.statusbar.getStatusBar(this);

	StatusB.setMessageTray(sMessage);
    }

    /**
     * Returns null, not an empty vector, when nothing is selected. Rows whose RecordID is null are
     * skipped.
     */
    protected Vector<String> getSelectedRecords() {

	if ((m_Table == null) || (m_DataModel == null)) {
	    return null;
	}

	int[] selectedRows = m_Table.getSelectedRows();

	if ((selectedRows == null) || (selectedRows.length == 0)) {
	    return null;
	}

	Vector<String> v = new Vector<String>();

	for (int i = 0; i < selectedRows.length; i++) {
	    RecordID id = m_DataModel.getRecordID(selectedRows[i]);

	    if (id != null) {
		v.add(id.toString());
	    }
	}

	return v;
    
    }

    // change the status of the marked records
    /**
     * 
     * Operation button processor, changes the state of the selected records 
     *
     */
    protected void doChangeStatus() {

	int[] selectedRows = m_Table.getSelectedRows();
	Vector<String> SelectedRecords = new Vector();

	if (selectedRows == null) {
	    return;
	}

	// Each selected row is sent as a one-based position string, so rows 0 and 3 become "1" and
	// "4".
	for (int i = 0; i < selectedRows.length; i++) {
	    
	    // convert the table index to the model (database)  
	    SelectedRecords.add(String.valueOf(selectedRows[i] + 1));
	}

	String status, sMessage;

	Hashtable ht = milpayprotocol.getInstance().changeStatusToO(
	SelectedRecords, m_Control.queuPO(), m_Control.getDateStr());
	status = (String) ht.get("status");

	// A null or "error" status shows the message and stops before any counts change or data is
	// reloaded.
	if ((status == null) || (status.equals("error"))) {
	    sMessage = (String) ht.get("message");
	    reportError(sMessage);
	    return;
	}
	int nSuccessFul = 0;
	// For "partial", the success count is the number selected minus the number unprocessed: 5
	// selected with 2 unprocessed counts 3.
	if ("partial".equals(status)) {
	    Vector v = (Vector) ht.get("unprocessed");
	    nSuccessFul = SelectedRecords.size() - v.size();
	    reportPartial(v);
	} else{
	    nSuccessFul = SelectedRecords.size();
	}
	
	// add to the session status change counts
	
	m_SelectionChanges.addStatusChanges(nSuccessFul);
	
	// Queued POs are counted with the same success count, and only when the control has PO queuing
	// on.
	if (m_Control.queuPO()){
	    m_SelectionChanges.addPrintPO(nSuccessFul);
	} 

	// reload the data
	
	changeMessageStatus(m_String.getString("refresh data"));
	m_RangeModel.refreshData();
    }

    /**
     * 
     * Operation button processor, changes the TLOC information
     *
     */
    protected void doChangeTLOC() {

	// Sends the selected record ids. After an error or partial report it still drops the cached
	// rows of every selected record.
	Vector<String> SelectedRecords = getSelectedRecords();
	
	if (SelectedRecords == null) {
	    return;
	}
	
	showSetToPending(SelectedRecords);

	String status;

	Hashtable ht = milpayprotocol.getInstance().changeTLOC(SelectedRecords);

	status = (String) ht.get("status");

	if ((status == null) || (status.equals("error"))) {
	    String sMessage = (String) ht.get("message");
	    reportError(sMessage);
	}

	if ("partial".equals(status)) {
	    Vector v = (Vector) ht.get("unprocessed");

	    reportPartial(v);
	}

	// drop the cached rows of the changed records
	m_DataModel.clearRecordCache(SelectedRecords);
    }

    protected void reportError(String message) {
	milmsgbox report = new milmsgbox(milmsgbox.WARNING_DIALOG);

	report.addMessage(m_String.getString(message));
	report.showDialog(this);
    }

    /**
     * report the records that did not go through
     * <p>
     * 
     * reportPartial
     *
     */
    protected void reportPartial(Vector vRecords) {
	// Lists the unprocessed entries in a scrollable list inside a warning dialog.
	milmsgbox report = new milmsgbox(milmsgbox.WARNING_DIALOG);

	JList data = new JList(vRecords);
	JScrollPane display = new JScrollPane(data);

	report.setTitle(m_String.getString("Unprocessed Records"));
	
	report.addMessage(m_String.getString("The following records failed to process: "));	
	report.addObjElement(display);
	report.showDialog(this);
    }
    
    /**
     * Joins each record string with its check digit, separated by commas with none after the last.
     * For two records a and b this gives "a" plus its digit, ", ", then "b" plus its digit. A null
     * or empty vector shows nothing.
     */
    protected void showSetToPending(Vector<String> vRecords){
	String sRecords = "";

	if ((vRecords == null) || (vRecords.size() < 1)) {
	    return;
	}

	for (int i = 0; i < vRecords.size() - 1; i++) {
	    String sRecord = vRecords.elementAt(i);
	    RecordID recID = RecordID.getRecordID(sRecord);

	    sRecords += (sRecord + recID.getCheckDigit() + ", ");
	}

	String sRecord = vRecords.elementAt(vRecords.size() - 1);
	RecordID recID = RecordID.getRecordID(sRecord);
	sRecords += (sRecord + recID.getCheckDigit());

	changeMessageStatus(m_String.getString("Set to Pending: " + sRecords));

    }

    /**
     * receives notification that the visibility of the panel has changed
     */
    public void setVisible(boolean bValue) {
	super.setVisible(bValue);

	if (bValue) {
	    // Showing the panel reloads the current record into the brief display and refreshes the
	    // status bar.
	    setBriefRecordID(m_CurrentRecord);

	} else {
	    clearStatus();
	}

    }

    public boolean isEmpty() {
	if (m_DataModel == null) {
	    return true;
	}

	return (m_DataModel.getActualRowCount() < 1);
    }

    public void requestFocus() {
	super.requestFocus();

	// Selects the first cell only when rows exist and none is selected, so an existing selection
	// is kept.
	if ((m_Table.getSelectedRow() < 0) && (m_DataModel.getActualRowCount() > 0)) {
	    m_TableManager.selectCell(0, 0);
	}

	m_Table.requestFocus();
    }

    public void setAuthorization() {
	user CurrentUser = user.getCurrentUser();

	// Function 197 is checked before 70. Both grant access, but only 197 enables the status
	// change.
	if (CurrentUser.isNobody()) {
	    denyAccess();
	} else if (CurrentUser.hasAuthorization(197)) {
	    grantAccess(197);
	} else if (CurrentUser.hasAuthorization(70)) {
	    grantAccess(70);
	} else {
	    denyAccess();
	}

	m_BriefPanel.setAuthorization();
    }

    /**
     * grants access to the table
     * <p>
     * 
     * @param nFunct
     *            Function id (197 also enables the status change)
     */
    private void grantAccess(int nFunct) {
	m_Control.setEnabled(true);
	m_Control.setEnablePending(true);
	m_Control.setEnableStatusO(nFunct == 197);
	m_Table.setEnabled(true);
	m_Control.reloadLimitSelection();
    }

    /**
     * denies access to the table fields
     * <p>
     */
    private void denyAccess() {
	// quit runs first, so an active session shows its report before the controls are disabled.
	quit();
	m_Control.setEnabled(false);
	m_PrintActn.setEnabled(false);
	m_Table.setEnabled(false);
    }

    /**
     * Prints the whole result list through this panel's own addPrintData.
     */
    public boolean print() {
	milprinter printer = milprinter.getStandardPrinter();
	printer.setParent(this);

	PrintDoc doc = new PrintDoc(this);

	doc.setCharacterMargin(1);

	return printer.print(doc);
    }

    /* (non-Javadoc)
     * @see com.taltalix.milprintable#addPrintData(java.util.List)
     */
    public void addPrintData(List prtData) {
	// Prints a title, the date and four blank rows, then a header and every actual row. Column 0,
	// the checkbox column, is skipped, and null values print as empty strings.
	milprinter.addCenteredLine("Selection List Search Results", prtData);
	milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
	milprinter.addCenteredLine(" ", prtData);

	// add a few empty lines
	Vector v = new Vector(1);

	v.addElement("");
	prtData.add(v);
	prtData.add(v);
	prtData.add(v);
	prtData.add(v);

	int rows = m_DataModel.getActualRowCount();
	int cols = m_DataModel.getColumnCount();

	v = new Vector(cols);

	for (int col = 1; col < cols; col++) { // skip the check mark
	    v.addElement(m_DataModel.getColumnName(col));
	}

	prtData.add(v);

	for (int row = 0; row < rows; row++) {
	    v = new Vector(cols);

	    for (int col = 1; col < cols; col++) {
		Object value = m_DataModel.getActualValueAt(row, col);

		v.addElement((value != null) ? value.toString() : "");
	    }

	    prtData.add(v);
	}
    }

    // -- Events support

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
	final int nAction = e.getID();

	// The control's action ids are 2 to rerun the limit, 0 to change status, 1 to change TLOC and
	// 4 to submit the current row; other ids are ignored.
	switch (nAction) {
	case 2:
	    doLimit();
	    break;
	case 0:
	    doChangeStatus();
	    break;
	case 1:
	    doChangeTLOC();
	    break;
	case 4:
	    m_TableManager.submitCurrentRow();
	    break;	    
	}
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
	// Enter is consumed on press so the table's own Enter handling does not also act on it; the
	// row is submitted on release.
	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
           e.consume();
	}

    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
           e.consume();
	}
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	    // Submitting on release means one Enter stroke submits the current row once.
	    m_TableManager.submitCurrentRow();
            e.consume();
	}

    }

    /**
     * Sets the parent component used for the session report dialog.
     * <p>
     * 
     * @param parent
     *            the parent component
     */
    public void setParentComponent(Component parent) {
	// Must be called before quit for the session report to have a parent.
	m_Parent = parent;
    }

} // class RevFilePanel

/*
 * Implements the circulation screen that lists items paged at a chosen pickup location for longer
 * than a configured number of hours and transfers selected ones. The constructor builds a criteria
 * panel and a results panel, and pack lays them out once in a vertical split. The View button runs
 * ViewPagedItemsTask inside a ProgressDialog. That task queries miltranspageprotocol with the
 * location string, stores the total, and sizes the results table model. Transfer, from the button
 * or the popup menu, runs TransferPagedItemsTask on the table's selected rows. Both tasks suspend
 * the session timeout around their protocol or model call, and resetPanel reports the
 * transferred-items index through doTransPageCleanup before clearing both sub-panels.
 */
package com.taltalix.circ.transpage;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.ProgressDialog;
import com.taltalix.ShowRecord;
import com.taltalix.authorizedaction;
import com.taltalix.circ.LocationPanel;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiiimageloader;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.portloca;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Circ's Transfer Paged Items Panel
 */
public class TransPagePanel extends iiipanel
	implements ActionListener
{
	/**
	 * Both sub-panels are built in the constructor but laid out only in pack; the criteria panel's
	 * three buttons report to this panel's actionPerformed.
	 */
	private CriteriaPanel m_CriteriaPanel;
	private ResultsPanel m_ResultsPanel;
	private ShowRecord m_ShowRecord;

	private String m_ErrorMessage;

	/**
	 * Fetched from the main frame in the constructor; the view task writes the item count into its
	 * results tray and resetPanel blanks it.
	 */
	private statusbar m_statusbar;

	/**
	 * Created lazily in setupActions so repeated setups reuse the same action objects;
	 * removeActions later removes them by the same string ids.
	 */
	private iiiaction m_PrintAction;
	private iiiaction m_ViewLogAction;

	public static milstring m_String = milstring.getInstance();

	/**
	 * Static, so the flag is shared by every TransPagePanel; it is set once any instance has packed.
	 */
	public static boolean m_bPacked = false;
	/**
	 * Per-instance guard that makes a second pack call return at once, so the border and split
	 * pane are not added twice.
	 */
	private boolean m_bInstancePacked = false;

public TransPagePanel()
{
	super();
	setName("Transfer Paged Items");
	m_CriteriaPanel = new CriteriaPanel(this);
	m_ResultsPanel = new ResultsPanel(this);
	// The protocol init runs after both sub-panels exist; the criteria panel has already read the
	// location description and page hour limit by this point.
	miltranspageprotocol.doTransPageInit();
	// Needs the application context and its main panel to be set up before this panel is
	// constructed.
	m_statusbar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
}
public void pack() {
	if (m_bInstancePacked)
		return;
	// The border is a 10-pixel line in the panel's own background colour around an etched border,
	// with 3 pixels of extra left padding inside it.
	javax.swing.border.Border emptyBorder = javax.swing.BorderFactory.createEmptyBorder(0, 3, 0, 0);
	javax.swing.border.Border innerBorder = javax.swing.BorderFactory.createEtchedBorder();
	setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(getBackground(), 10),
			javax.swing.BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));

	setLayout(new BorderLayout());
	// The sub-panels pack themselves before they are placed in the split pane, with criteria on
	// top and results below.
	m_CriteriaPanel.pack();
	m_ResultsPanel.pack();
	JSplitPane tableLevel = new JSplitPane(JSplitPane.VERTICAL_SPLIT,	m_CriteriaPanel, m_ResultsPanel);
	tableLevel.setDividerSize(5);
	add(tableLevel);

	m_bInstancePacked = true;
	// The instance flag guards this object; the static flag only records that some instance has
	// packed.
	m_bPacked = true;
}
public void setupActions(iiiactionmanager actionMgr)
{
	iiiimageloader imageLoader = new iiiimageloader();

	// The id "PrintTable" must match the id passed to actionMgr.remove in removeActions.
	if (m_PrintAction == null) m_PrintAction = new iiiaction("PrintTable",
		  "&Print (Standard Printer)",
		  "Print",
		  "Print (Standard Printer)",
		  "print.png")
	{
		public void actionPerformed(ActionEvent e)
		{
			printTable();
		}
	};

	if (m_ViewLogAction == null) m_ViewLogAction = new iiiaction("ViewPageTransferLog",
		  "&View Log",
		  "View Log",
		  "View Log",
		  "view_detail.png")
	{
		public void actionPerformed(ActionEvent e)
		{
			viewTransferLog();
		}
	};

	actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewLogAction, true);

	actionMgr.add(iiiactionmanager.FILE_MENU,	m_PrintAction, true);

	// Print starts disabled and is only enabled by ViewPagedItemsTask after a search returns at
	// least one item; resetPanel disables it again.
	m_PrintAction.setEnabled(false);
	m_ViewLogAction.setEnabled(true);

	super.setupActions(actionMgr);
}
public void removeActions(iiiactionmanager actionMgr)
{
	if (m_PrintAction != null) actionMgr.remove("PrintTable");
	if (m_ViewLogAction != null) actionMgr.remove("ViewPageTransferLog");
	super.removeActions(actionMgr);
}
public void initPanel() {
}
/**
 * The transferred-items index is read from the results model and handed to the protocol cleanup
 * before the model is cleared. The criteria panel then returns to its initial button states.
 */
public void resetPanel() {
	miltranspageprotocol.doTransPageCleanup(m_ResultsPanel.getTranferredItemsIndex());
	m_CriteriaPanel.resetPanel();
	m_ResultsPanel.resetPanel();
	m_PrintAction.setEnabled(false);
	m_statusbar.setResultsTray("");
}
public void printTable() {
	m_ResultsPanel.print();
}
/**
 * @param e ActionEvent
 */
public void actionPerformed(ActionEvent e) {
	// The three sources are distinct buttons, so at most one branch acts on a given event.
	Object source = e.getSource();
	if (source == m_CriteriaPanel.getViewButton())
		viewPagedItems();
	else if (source == m_CriteriaPanel.getClearButton())
		resetPanel();

	if (source == m_CriteriaPanel.getTransferButton()) {
		m_ResultsPanel.transferItem();
	}
}
/**
 * A new log panel is built on each request and shown as a dialog relative to this panel.
 */
public void viewTransferLog() {
	TransPageLogPanel transPageLogPanel = new TransPageLogPanel();
	transPageLogPanel.showDialog(this);
}
public void viewPagedItems() {
	// Disabling the criteria panel turns off View and the location chooser but turns Clear and
	// Transfer on; see CriteriaPanel.setEnabled.
	m_CriteriaPanel.setEnabled(false);

	ProgressDialog d = new ProgressDialog(getTopLevelFrame(),
												m_String.getString("Transfer Paged Items"),
												false, true);
	ViewPagedItemsTask task = new ViewPagedItemsTask();
	d.setTask(task);
	d.setIndeterminate(true);
	d.pack();
	d.getValue();

	// im_Total starts at 0 and is only set inside doTask, so if no count was stored the warning
	// path below is taken.
	int nTotal = task.getTotal();
	// A total of zero or less shows a warning and resets the whole panel. This re-enables View and
	// the location chooser and disables Clear, Transfer and Print.
	if (nTotal <= 0) {
		milmsgbox msgbox = new milmsgbox("Transfer Paged Items", milmsgbox.WARNING_DIALOG);
		msgbox.addMessage(m_String.getString("No items found."));
		msgbox.showDialog(m_ResultsPanel);
		resetPanel();
	}
}
private class CriteriaPanel
	extends JPanel
{
	private LocationPanel im_LocationPanel;
	private boolean im_bPacked = false;
	private JLabel im_PageLimitLabel;
	private JButton im_ViewButton, im_ClearButton, im_TransferButton;

/**
 * The hour limit comes from the "page_hour_limit" setting with a default of "0" and replaces %0 in
 * the label. For example, a setting of 48 gives "Items paged longer than 48 hours".
 */
public CriteriaPanel(TransPagePanel parent) {
	portloca circulation = new portloca(milcircmainpanel.getMilcircProto());
	im_LocationPanel = new LocationPanel(circulation.getDesc(), 0);

	String sPageLimitLabel = m_String.format("Items paged longer than %0 hours",
		EOFactory.getEO("page_hour_limit", "i", "0"));
	im_PageLimitLabel = computil.getJLabel(sPageLimitLabel);

	im_ViewButton = computil.getJButton("View &Paged Items");
	// Initially only View is usable; Clear and Transfer stay disabled until a search disables this
	// panel through setEnabled.
	im_ViewButton.setSelected(true);
	im_ClearButton = computil.getJButton("&Clear");
	im_ClearButton.setEnabled(false);
	im_TransferButton = computil.getJButton("T&ransfer");
	im_TransferButton.setEnabled(false);

	im_ViewButton.addActionListener(parent);
	im_ClearButton.addActionListener(parent);

	im_TransferButton.addActionListener(parent);
}
	public void pack()
	{
		// The flag is set before any layout work, so a repeated call adds no duplicate components.
		if (im_bPacked) return;
		im_bPacked = true;

		setLayout(new GridBagLayout());
		im_LocationPanel.setBorderText("Pickup Location");
		im_LocationPanel.pack();

		JPanel panel1 = new JPanel(new GridBagLayout());
		// The location panel sits in cell (0,0), the hour-limit label in (1,0) with a small
		// horizontal weight, and the button row in (0,1).
		add(im_LocationPanel, new iiigbc(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                               GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
		add(im_PageLimitLabel, new iiigbc(1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));

		// button panel
		JPanel panel2 = new JPanel(new GridBagLayout());
		panel2.add(im_ViewButton, new iiigbc(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 3, 3, 0),  0, 0));
		panel2.add(im_ClearButton, new iiigbc(1, 0, 1, 1, 0.1, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
		panel2.add(im_TransferButton, new iiigbc(2, 0, 1, 1, 0.1, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 3, 3, 0),  0, 0));
		add(panel2, new iiigbc(0, 1, 1, 1, 0.1, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));

	}
	/**
	 * Restores the constructor's button states: View and location on, Clear and Transfer off.
	 */
	public void resetPanel() {
		im_ViewButton.setEnabled(true);

		im_ViewButton.setSelected(true);
		im_ClearButton.setEnabled(false);
		im_TransferButton.setEnabled(false);
		im_LocationPanel.setEnabled(true);
	}
	/**
	 * This override flips the controls instead of disabling the whole panel. View and location
	 * follow bEnabled, while Clear and Transfer take the opposite value. It does not call
	 * JPanel.setEnabled.
	 */
	public void setEnabled(boolean bEnabled) {
		im_ViewButton.setEnabled(bEnabled);
		im_LocationPanel.setEnabled(bEnabled);
		im_ClearButton.setEnabled(!bEnabled);
		im_TransferButton.setEnabled(!bEnabled);
	}
	public JButton getViewButton() {return im_ViewButton;}
	public JButton getClearButton() {return im_ClearButton;}
	public JButton getTransferButton() {return im_TransferButton;}
	/**
	 * This string is what ViewPagedItemsTask passes to miltranspageprotocol.viewPagedItems.
	 */
	public String getLocationString() { return im_LocationPanel.getProtoString(); }
}
private class ResultsPanel
extends JPanel
    implements milprintable,
               PopupMenuListener, popuplistener
{

	private JScrollPane im_ScrollPane;
	private iiipopupmenu im_PopupMenu;
	private iiimenuitem im_ViewItem, im_ViewTransferToItem, im_TransferItem;
	private TransPageTable im_Table;
private TransPageTableModel im_TableModel = new TransPageTableModel();
	private iiipanel im_Parent;

/**
 * The popup menu is bound to the table and reports its three items by event ID to popupAction.
 * Enabling is recomputed in popupMenuWillBecomeVisible each time it opens.
 */
public ResultsPanel(iiipanel parent) {
	im_Table = new TransPageTable(im_TableModel);
	im_ScrollPane = new JScrollPane(im_Table);
	im_Parent = parent;
	im_PopupMenu = new iiipopupmenu();
	im_PopupMenu.addPopupComponent(im_Table);
	im_PopupMenu.addPopupListener(this);
	im_PopupMenu.addPopupMenuListener(this);

	im_ViewItem = new iiimenuitem(m_String.getString("View Current Item"), popupevent.VIEW_ITEM);
	im_ViewTransferToItem = new iiimenuitem(m_String.getString("View Transfer To Item"), popupevent.VIEW_TRANSFER_TO_ITEM);
	im_TransferItem = new iiimenuitem(m_String.getString("Transfer Item"), popupevent.TRANSFER_PAGE);
	im_PopupMenu.addMenuItem(im_ViewItem);
	im_PopupMenu.addMenuItem(im_ViewTransferToItem);
	im_PopupMenu.addMenuItem(im_TransferItem);

}
	public void pack()
	{
		setLayout(new BorderLayout());
		add(im_ScrollPane, BorderLayout.CENTER);
	}
	public void resetPanel() {
		// Clearing the model and then firing a structure change makes the table drop its rows and
		// re-read its columns.
		im_TableModel.clear();
		im_TableModel.fireTableStructureChanged();
	}
	/**
	 * @return java.util.Vector
	 */
	public Vector getTranferredItemsIndex() {
		return im_TableModel.getTranferredItemsIndex();
	}
	/**
	 * The model is cleared and resized to nTotal rows. The structure-change event is only fired
	 * here, through invokeAndWait, when the caller is off the event thread; any exception from
	 * that call is discarded.
	 */
	public void refreshPageSize(final int nTotal) {
		im_TableModel.clear();
		im_TableModel.setSize(nTotal);
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						im_TableModel.fireTableStructureChanged();
					}
				});
			} catch(Exception e) {}
		}
	}
	public boolean print() {
		// Always returns true, whatever the printer does with this panel.
		milprinter.getStandardPrinter().print(this);
		return true;
	}
	/**
	 * Adds the title, date, column headings and table rows to the print data;
	 * multi-line cells are spread over several printed rows.
	 * @param prtData java.util.List
	 */
	public void addPrintData(List prtData) {
		Date today = new Date() ;
		prtData.add(m_String.getString("Transfer Paged Item"));
		prtData.add(today.toString()) ;

		//column headings
		int nbrCols = 7;

		// Model column 0 is skipped, so model columns 1 to 7 become printed columns 0 to 6.
		Vector columnNames = new Vector(nbrCols);
		for (int index = 0; index < nbrCols; index++) {
			columnNames.add(im_TableModel.getColumnName(index+1));
		}
		prtData.add(columnNames);

		Vector rowVector = null;
		Vector v = null;
		String value = "";
		StringTokenizer tokens;
		// Rows are counted from the table but values are read from the model using the same row
		// index.
		int nbrRows = im_Table.getRowCount();
		int lineNbr = 0, size;
		for (int row = 0; row < nbrRows; row++) {
			rowVector = new Vector();
			for (int col = 0; col < nbrCols; col++) {
				// Each line of a cell goes into print row lineNbr-1 of the current table row, and
				// missing rows are created as seven blank strings. For example, cells "A\nB" in
				// column 0 and "C" in column 2 give two print rows: [A,"",C,...] and
				// [B,"","",...].
				lineNbr = 1;
				value = im_TableModel.getValueAt(row,col+1).toString();
				tokens = new StringTokenizer(value, "\n");
				while (tokens.hasMoreTokens()) {
					if (lineNbr > rowVector.size()) { // create new row vector
						v = new Vector(nbrCols);
						for (int i = 0; i < nbrCols; i++)
							v.add("");
						rowVector.add(v);
					}
					else {// get row vector
						v = (Vector)rowVector.get(lineNbr-1);
					}
					v.set(col, tokens.nextToken());
					lineNbr++;
				}
			}
			// A table row whose cells are all empty yields no tokens, so it adds no print rows.
			size = rowVector.size();
			for (int i = 0; i < size; i++)
				prtData.add(rowVector.get(i));
		}
	}

	/********************************
	* popuplistener / PopupMenuListener
	*********************************/
	public void popupAction(popupevent e) {
		final int nPopupeventID = e.getID();
		// Both view events share one authorizedaction, built with a function set of two
		// authorization codes. doAction uses the popup's invoke point to read the item id from
		// hidden column 4 or the transfer-to id from hidden column 6, then opens that record.
		switch (nPopupeventID) {
			case popupevent.VIEW_ITEM:
			case popupevent.VIEW_TRANSFER_TO_ITEM: {
				authorizedaction action = new authorizedaction() {

					private Set functions;

					// The function set is built on the first call and reused afterwards.
					protected Set getAuthorizedFunctions() {
						if (functions == null) {
							functions = new HashSet(2);
							functions.add(authfunc.getFunction(101));
							functions.add(authfunc.getFunction(121));
						}
						return functions;
					}

					public void doAction(ActionEvent e) {
						String sRecId ;
						if (nPopupeventID == popupevent.VIEW_ITEM )
							sRecId = getRecIDAtPoint(im_PopupMenu.getPointInvokedAt());
						else
							sRecId = getTransferToRecIDAtPoint(im_PopupMenu.getPointInvokedAt());

						doViewItem(sRecId);
					}
				};
				action.actionPerformed(null);
				break;
			}
			// Transfer acts on the table's selected rows, not necessarily on the row that was
			// right-clicked.
			case popupevent.TRANSFER_PAGE: {
				transferItem();
				break;
			}
		}

	}
	public void popupMenuCanceled(PopupMenuEvent e) {}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Outside a valid row, every menu item is disabled and nothing else is checked. Inside
		// one, View Current Item depends on a non-empty id in column 4. Both View Transfer To Item
		// and Transfer Item depend on column 6.
		Point p = im_PopupMenu.getPointInvokedAt();

		Component[] ca =  im_PopupMenu.getComponents();
		boolean bEnable = validRow(p);
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] instanceof iiimenuitem)
				((iiimenuitem) ca[i]).setEnabled(bEnable);
		}
		if (!bEnable) return;

		if ((im_ViewItem == null)
		||  (im_ViewTransferToItem == null)
		||  (im_TransferItem == null))
		    return;

		String sRecId;
		sRecId = getRecIDAtPoint(p);
		if ((sRecId != null) && (sRecId.length() > 0))
			im_ViewItem.setEnabled(true);
		else
			im_ViewItem.setEnabled(false);

		sRecId = getTransferToRecIDAtPoint(p);
		if ((sRecId != null) && (sRecId.length() > 0)) {
			im_ViewTransferToItem.setEnabled(true);
			im_TransferItem.setEnabled(true);
		}
		else {
			im_ViewTransferToItem.setEnabled(false);
			im_TransferItem.setEnabled(false);
		}
	}
	/**
	 * @return java.lang.String
	 */
	public String getRecIDAtPoint(Point p) {
		return getDataAtPoint(p, 4);
	}
	/**
	 * @return java.lang.String
	 */
	public String getTransferToRecIDAtPoint(Point p) {
		return getDataAtPoint(p, 6);
	}
	/**
	 * @return java.lang.String
	 */
	public String getDataAtPoint(Point p, int column) {
		// rowAtPoint gives -1 outside the rows; a null hidden value is returned as an empty
		// string, so callers test only for empty.
		int row = im_Table.rowAtPoint(p);
		Object value;
		if ((value = ((TransPageTableModel)im_Table.getModel()).getHiddenValueAt(row, column)) != null)
			return (String) value;
		else
			return "";
	}
	/**
	 * @return boolean
	 */
	public boolean validRow(Point p) {
		int row = im_Table.rowAtPoint(p);
		// Accepts a row only when it lies from 0 up to, but not including, the current row count.
		return ((row > -1) && (row < im_Table.getRowCount()));
	}
	/**
	 * Shows the item record read-only.
	 * @param sRecnum java.lang.String
	 */
	private void doViewItem(String sRecnum)
	{
		// An empty id, such as one returned by getDataAtPoint for a missing value, opens nothing.
		if ((sRecnum == null) || sRecnum.equals("")) return;

		ShowRecord showRecord;
		showRecord = new ShowRecord();
		// ShowRecord is set to read-only with no browsing, selecting, summary buttons or
		// course-record creation, and with holds as the primary link type.
		showRecord.setSelectMode(false);
		showRecord.setAllowBrowse(false);
		showRecord.setViewOnly(true, true);
		showRecord.setViewOnlyHolds(true);
		showRecord.setViewOnlyBookings(true);
		showRecord.setSummaryHideButtons(true);
		showRecord.setPrimaryLinkType(RecordType.HOLD);
		showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
		showRecord.getILSModel().enableAutoFire(true);

		RecordID recID = RecordID.getRecordID(sRecnum);
		WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
		RecordStatus status = rec.load();
		// On a load error the status message is shown and no record dialog is opened.
		if (status.isError()) {
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage(status.getMessage());
			errorDlg.showDialog(this);
			return;
		}

		// The item record opens on its edit-record tab, which is still read-only given the
		// settings above; the record is closed after showDialog returns.
		showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.EDIT_RECORD);
		showRecord.showDialog(im_Parent, rec, m_String.getString("View Item"));
		rec.close();
	}
	public void transferItem() {


		// Uses the same indeterminate progress dialog pattern as viewPagedItems, running
		// TransferPagedItemsTask.
		ProgressDialog d = new ProgressDialog(getTopLevelFrame(),
													m_String.getString("Transfer Paged Items"),
													false, true);
		TransferPagedItemsTask task = new TransferPagedItemsTask();
		d.setTask(task);
		d.setIndeterminate(true);
		d.pack();
		d.getValue();
	}

	private class TransferPagedItemsTask
		extends ProgressDialog.Task
	{
		public TransferPagedItemsTask() {}
		public Component getComponent() {
			return computil.getJLabel(m_String.getString("Please wait while transferring items"));
		}
		/**
		 * A maximum of 0 goes with the indeterminate progress display set by the caller.
		 */
		public int getMaximumValue() {
			return 0;
		}
		public void doTask() {
			suspendTimeOut(true); // Turn off time out while transferring items
			// The view's selected row indexes go straight to the model, which performs the
			// transfer. The panel is then invalidated, validated and repainted to show the updated
			// rows.
			im_TableModel.transferItems(im_Table.getSelectedRows());
			suspendTimeOut(false);

			invalidate();
			validate();
			repaint();
		}
	}
} // end ResultsPanel
	/**
	 * Stops or resumes the session time out while a long process is in progress
	 * @param bSuspend
	 */
	public static void suspendTimeOut(boolean bSuspend) {
		// Delegates to the main panel; every call with true in this panel is followed by a call
		// with false once the long step completes.
		AppContext.getAppContext().getMainPanel().suspendTimeout(bSuspend);
	}
//=========================================================================
//                            ViewPagedItemsTask Class
//=========================================================================
private class ViewPagedItemsTask
	extends ProgressDialog.Task
{
	/**
	 * Item count from the last search, read by viewPagedItems after the dialog's getValue call.
	 */
	private int im_Total;
public ViewPagedItemsTask () { }
public Component getComponent() {
	return computil.getJLabel(m_String.getString("Please wait while searching for items"));
}
public int getMaximumValue() { return 0; }
public int getTotal() { return im_Total; }
public void doTask()
{
	suspendTimeOut(true); // Need to stop time out during long process
	Hashtable ht = miltranspageprotocol.viewPagedItems(m_CriteriaPanel.getLocationString());
	// The protocol reply carries the count as the string under "total", parsed as a decimal int.
	String sTotal = (String) ht.get("total");
	int nTotal = Integer.parseInt(sTotal);
	im_Total = nTotal;
	// Only a positive count updates the display. For example, 12 sets the tray to "12 Items",
	// enables Print, disables View and sizes the results model to 12 rows.
	if (nTotal > 0) {
		m_statusbar.setResultsTray(m_String.format("%0 Items", nTotal+ ""));
		m_PrintAction.setEnabled(true);
		m_CriteriaPanel.getViewButton().setEnabled(false);
		m_ResultsPanel.refreshPageSize(nTotal);
		invalidate();
		validate();
		repaint();
	}
	suspendTimeOut(false);
}
} // end ViewPagedItemsTask

} // end TransPagePanel

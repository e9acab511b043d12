package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;

/**
 * Lists the items received in ship-shelf mode, one row per scan. A row counts as a checkout when
 * its hidden due date is a positive number. Only such rows enable the label and due date controls.
 */
public class ShipShelfReceivePanel extends milcirctablepanel
{
	// protocol object used to communicate with the server
	public static milcircprotocol m_Protocol;
	// we'll use this to prevent us from initializing certain UI components more than once
	private boolean m_bPacked = false;
	
	// buttons
	private JButton m_ReprintLabelButton, m_ChangeDueDateButton;	
	
	// other members
	private statusbar m_StatusBar;
	private Vector m_TableColumnNames, m_TableColumnTypes;
	/**
	 * Column indexes are assigned in createEmptyTable from each column's position. Every row built
	 * in updateTable must follow that same order.
	 */
	private int m_nPatronRecIdCol, m_nItemRecIdCol, m_nPatronNameCol, m_nBarcodeCol, m_nTitleCol,
		m_nShipToLocCol, m_nDueDateCol, m_nHiddenDueDateCol, m_nHiddenCheckoutTimestampCol;
	private iiiaction m_ReprintLabelAction, m_ChangeDueDateAction;	
	private ViewPatronAction m_ViewPatronAction;
	private iiimenuitem m_ReprintLabelMenuItem, m_ChangeDueDateMenuItem, m_ViewPatronMenuItem;
	private editrec m_EditRec;
	private iiidialog m_EditRecDialog;
	private int m_nNbrCheckouts;
	private iiiaction m_CloseAction;
	private milmainpanel m_MainPanel;
	
	/**
	 * Constructor
	 */
	public ShipShelfReceivePanel()
	{
		this.setName("ShipShelfReceivePanel");
		m_MainPanel = AppContext.getAppContext().getMainPanel();
		m_StatusBar = m_MainPanel.m_Frame.getStatusBar();
		
		// listener so that a particular item can be selected
		m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if(e.getValueIsAdjusting())
					return;
				
				updateMessageTray();
			}
		});
		
		// monitor changes to the table
		m_Table.getModel().addTableModelListener(this);
		
		// create a protocol object so that we can directly communicate with the server
		m_Protocol = new milcircprotocol();
	}
	
	private void createEmptyTable()
	{
		// Counts columns as they are added, so each stored index matches the column's position.
		// The checkbox and "#" columns get no stored index, so the patron record id lands at index
		// 2.
		int index = 0;
		
		// initialize the necessary vectors containing column information for the table
		if(m_TableColumnNames == null)
		{
			m_TableColumnNames = new Vector(9);
			m_TableColumnNames.add(" ");
			++index;
			m_TableColumnNames.add(m_String.getString("#"));
			++index;
			m_TableColumnNames.add("hidden patron recid");
			m_nPatronRecIdCol = index++;
			m_TableColumnNames.add("hidden item recid");
			m_nItemRecIdCol = index++;
			m_TableColumnNames.add(m_String.getString("Patron"));
			m_nPatronNameCol = index++;
			m_TableColumnNames.add(m_String.getString("Barcode"));
			m_nBarcodeCol = index++;
			m_TableColumnNames.add(m_String.getString("Title"));
			m_nTitleCol = index++;
			m_TableColumnNames.add(m_String.getString("Deliver To"));
			m_nShipToLocCol = index++;
			m_TableColumnNames.add(m_String.getString("Due Date"));
			m_nDueDateCol = index++;
			m_TableColumnNames.add("hidden duedate");
			m_nHiddenDueDateCol = index++;
			m_TableColumnNames.add("hidden checkout time");
			m_nHiddenCheckoutTimestampCol = index++;
			
			// Types pair with names by position. They must be added in the same order, one type
			// per name.
			m_TableColumnTypes = new Vector(9);
			m_TableColumnTypes.add("checkbox");
			m_TableColumnTypes.add("index");	// display a column containing an incremental index
			m_TableColumnTypes.add("_patron");	// patron record num
			m_TableColumnTypes.add("_recnum");	// item record num hidden column
			m_TableColumnTypes.add("patron");	// patron name
			m_TableColumnTypes.add("barcode");	// item barcode
			m_TableColumnTypes.add("title");	// item title
			m_TableColumnTypes.add("location");	// "Deliver to" location
			m_TableColumnTypes.add("date");	// due date
			m_TableColumnTypes.add("_duedate");	// hidden due date in dense time format
			m_TableColumnTypes.add("_checkouttime");	// hidden checkout time in dense time format
		}
		
		// Width weights are keyed by column type, not by column position.
		miltablemodel tm = (miltablemodel) m_Table.getModel();
		
		// set the column width weights
		tm.setColumnTypeWeight("checkbox", (float) .05);
		tm.setColumnTypeWeight("index", (float) .05);
		tm.setColumnTypeWeight("patron", (float) .2);	// patron name
		tm.setColumnTypeWeight("barcode", (float) .2);	// item barcode
		tm.setColumnTypeWeight("title", (float) .25);	// item title
		tm.setColumnTypeWeight("location", (float) .1);	// "Deliver to" location
		tm.setColumnTypeWeight("date", (float) .15);	// due date
		
		// define the table layout
		tm.setDataVector(new Vector(), m_TableColumnNames, m_TableColumnTypes);
	}
	
	/**
	 * Clears the table and the status bar
	 */
	public void clearTable()
	{
		m_Table.clearTable();
		m_Table.clearSelection();
		m_StatusBar.setStateTray(null);
		m_StatusBar.setMessageTray("");
		m_StatusBar.setResultsTray("");
		m_nNbrCheckouts = 0;
		m_CloseAction.setEnabled(false);
	}

	/**
	 * Initialize the user interface components
	 */
	public void pack()
	{
		// A repeated pack only empties the table. The buttons, layout and popup menu are built
		// once.
		if(m_bPacked)
		{
			clearTable();
			return;
		}
		m_bPacked = true;
		
		// setup the button panel
		JPanel buttonPanel = new JPanel(new FlowLayout());
		m_ReprintLabelButton = computil.getJButton("&Reprint Label");		
		m_ChangeDueDateButton = computil.getJButton("Change &Due Date");
		buttonPanel.add(m_ReprintLabelButton);
		buttonPanel.add(m_ChangeDueDateButton);
		
		// put the button panel and table in separate panels
		JScrollPane scrollPane = new JScrollPane(m_Table);
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(buttonPanel, BorderLayout.NORTH);
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		// setup actions for buttons and menu items
		m_ReprintLabelAction = new iiiaction("", "")
		{
			public void actionPerformed(ActionEvent e) { onReprintLabelButton(); }
		};
		
		// The authorizing function set is built on first use and cached for later checks.
		m_ChangeDueDateAction = new authorizedaction()
		{
			private Set functions;
			protected Set getAuthorizedFunctions()
			{
				if(functions == null)
				{
					authfunc func = milcircmainpanel.getAuthorizedFunction("due_date_passwd_lvl");
					functions = new HashSet(1);
					functions.add(func);
				}
				return functions;
			}
			public void doAction(ActionEvent e) { onChangeDueDateButton(); }
		};

		// associate their actions with the buttons
		m_ReprintLabelButton.addActionListener(m_ReprintLabelAction);
		m_ChangeDueDateButton.addActionListener(m_ChangeDueDateAction);

		// finalize the layout
		this.setLayout(new BorderLayout());
		this.add(buttonPanel, BorderLayout.NORTH);
		this.add(tablePanel, BorderLayout.CENTER);
		
		// these buttons start as disabled
		m_ReprintLabelButton.setEnabled(false);
		m_ChangeDueDateButton.setEnabled(false);
		
		createEmptyTable();
		initializePopupMenu();
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		// Both actions are created once and reused each time setupActions runs. removeActions
		// drops them by the names given here, "ViewPatron" and "CloseWindow".
		if(m_ViewPatronAction == null)
			m_ViewPatronAction = new ViewPatronAction();
		actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewPatronAction);
		
		if(m_CloseAction == null)
		{
			m_CloseAction = new iiiaction("CloseWindow",
				"Close", "Close", "Close",
				"close_file.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					// return to the item barcode scanning interface and clear this display
					clearTable();
					requestFocus();
				}
			};
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
		// Close stays disabled until updateTable adds a row. clearTable disables it again.
		m_CloseAction.setEnabled(false);
		super.setupActions(actionMgr);
	}
	
	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove("ViewPatron");
		actionMgr.remove("CloseWindow");
		super.removeActions(actionMgr);
	}
	
	/**
	 * Focus should always be given to the scan panel
	 */
	public void requestFocus()
	{
		// Focus always goes to the shared scan panel, so the next barcode scan is taken there.
		scanpanel.getInstance().requestFocus();
	}
	
	/**
	 * Print a shipshelf label
	 * @precondition Hashtable ht contains a key named "label" that is mapped to a Vector
	 * of Strings that constitute a shipshelf label
	 * @return true if the label was sent to the printer, false otherwise
	 */
	private boolean printLabel(Hashtable ht)
	{
		// Returns false only when the result has no "label" entry. True means the document was
		// handed to the label printer. Each label line becomes its own one-cell row, so a
		// three-line label gives three rows.
		final Vector label = (Vector) ht.get("label");
		if(label == null)
			return false;
		
		milprinter printer = milprinter.getLabelPrinter();
		PrintDoc doc = new PrintDoc(new milprintable()
		{
			public void addPrintData(final List data)
			{
				int size = label.size();
				for(int i=0; i < size; ++i)
				{
					Vector v = new Vector(1);
					v.add(label.get(i));
					data.add(v);
				}
			}
		});
		doc.useSectionSeparator(false);
		printer.print(doc);
		return true;
	}
	
	private void updateMessageTray()
	{
		// No selection returns -1. The tray then shows a single space.
		int selectedRow = m_Table.getSelectedRow();
		if(selectedRow < 0)
		{
			m_StatusBar.setMessageTray(" ");
			return;
		}
		
		miltablemodel tm = (miltablemodel) m_Table.getModel();
		
		// The hidden due date must parse as a long. A value above zero marks a checkout. Zero or
		// less means the row records something else.
		String duedate = (String) tm.getValueAt(selectedRow, m_nHiddenDueDateCol);
		
		// if the item is checked out
		if(Long.parseLong(duedate) > 0L)
		{
			String patronName = (String) tm.getValueAt(selectedRow, m_nPatronNameCol);
			// A blank patron name falls back to the patron record id.
			if(patronName.trim().length() == 0)
				patronName = (String) tm.getValueAt(selectedRow, m_nPatronRecIdCol);
			
			String checkoutTime = datefield.format((String) tm.getValueAt(selectedRow,
				m_nHiddenCheckoutTimestampCol), true);
			
			duedate = datefield.format(duedate, false);
			
			m_StatusBar.setMessageTray(m_String.format("Checked out on %0 to %1 due on %2",
				checkoutTime, patronName, duedate));
		}
		else	// this is not successful checkout
			m_StatusBar.setMessageTray(tm.getValueAt(selectedRow, m_nDueDateCol));
	}
	
	/**
	 * Called when a new item is scanned
	 */
	public void updateTable()
	{		
		// A null result or a status other than "ok" adds no row and changes neither counter nor
		// tray.
		Hashtable ht = m_Protocol.getShipshelfReceiveResults();
		if(ht == null || !ht.get("status").equals("ok"))
			// call to the server to get the results failed
			return;
		
		miltablemodel tm = (miltablemodel) m_Table.getModel();
		
		// Values are added in the column order set up in createEmptyTable. The "#" value is the
		// row count plus one, so the third scan shows 3.
		Vector row = new Vector();
		row.add(new Boolean(false));	// checkbox
		row.add(new Integer(tm.getRowCount() + 1));	// checkout number
		row.add(ht.get("precid"));	// hidden patron rec num
		row.add(ht.get("irecid"));	// hidden item rec num
		row.add(ht.get("patron_name"));
		row.add(ht.get("barcode"));
		row.add(ht.get("title"));
		row.add(ht.get("shiptoloc"));
		row.add(ht.get("duedate")); // due date
		String hiddenDuedate = (String) ht.get("hidden_duedate");
		row.add(hiddenDuedate);
		row.add(ht.get("hidden_checkout_timestamp"));
		
		tm.addRow(row);
		// Scrolls the new last row into view.
		m_Table.scrollToCell(tm.getRowCount() - 1, 0, true);
		
		// if the item is checked out
		if(Long.parseLong(hiddenDuedate) > 0L)
		{
			++m_nNbrCheckouts;
			m_StatusBar.setResultsTray(m_String.format("Total checkouts:  %0",
				Integer.toString(m_nNbrCheckouts)));
			// Shows the currently selected row, which adding a row does not change.
			updateMessageTray();
			printLabel(ht);
		}
		else	// this is not successful checkout
		{
			// give a message in the message tray
			updateMessageTray();			
			// display the total number of checkouts in the results tray
			m_StatusBar.setResultsTray(m_String.format("Total checkouts:  %0",
				Integer.toString(m_nNbrCheckouts)));
		}
		
		// enable the Close command
		m_CloseAction.setEnabled(true);
	}
	
	protected void initializePopupMenu()
	{
		// initialize the pop-up menu
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);
		
		// These ids are the case labels in popupAction. 6, 48 and 49 are handled here, and the
		// other ids go to the superclass.
		m_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), 0);
		m_ViewItem = new iiimenuitem(m_String.getString("View This Item"), 1);
		m_ViewPatronMenuItem = new iiimenuitem(m_String.getString("View This Patron"),
			6);
		m_ReprintLabelMenuItem = new iiimenuitem(m_String.getString("Reprint Label"),
			48);
		m_ChangeDueDateMenuItem = new iiimenuitem(m_String.getString("Change Due Date"),
			49);
		m_PrintTable = new iiimenuitem(m_String.getString("Print Table (" +
				getDefaultPrinterDescription() + ")"),
			2);
		
		// add the items to the pop-up menu
		m_PopupMenu.addMenuItem(m_CopyTableCell);	// copy
		// Copy comes first, then addItemsToPopupMenu appends the remaining items.
		addItemsToPopupMenu();
	}
	
	/**
	 * Called when a pop-up menu item is selected
	 */
	public void popupAction(popupevent e)
	{
		switch(e.getID())
		{
		case 6:	// view patron
			if(m_ViewPatronAction != null)
			{
				int selectedRow = m_Table.getSelectedRow();
				if(selectedRow < 0)
					break;
				
				miltablemodel tm = (miltablemodel) m_Table.getModel();
				String precid = (String) tm.getValueAt(selectedRow, m_nPatronRecIdCol);
				
				// The selected row's patron record id is stored before the action fires, since
				// doAction reads it from the action.
				m_ViewPatronAction.precid = precid;
				m_ViewPatronAction.actionPerformed(null);
				computil.invokeRevalidateAndRepaint(this);
			}
			break;
		case 48:	// reprint label
			m_ReprintLabelAction.actionPerformed(null);
			break;
		case 49:	// change due date
			m_ChangeDueDateAction.actionPerformed(null);
			computil.invokeRevalidateAndRepaint(this);
			break;
		default:
			super.popupAction(e);
		}
	}
	
	/**
	 * Called before the pop-up menu is displayed
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// Each menu item mirrors the enabled state of its action when the menu opens.
		super.popupMenuWillBecomeVisible(e);
		
		m_ViewItem.setEnabled(m_ViewItemActn.isEnabled());
		m_ViewPatronMenuItem.setEnabled(m_ViewPatronAction.isEnabled());
		m_ReprintLabelMenuItem.setEnabled(m_ReprintLabelAction.isEnabled());
		m_ChangeDueDateMenuItem.setEnabled(m_ChangeDueDateAction.isEnabled());
	}
	
	/**
	 * Called when the table has changed
	 */
	public void tableChanged(TableModelEvent e)
	{
		// The listener is registered in the constructor, before pack and setupActions create the
		// buttons and actions. That is why each one is null-checked. Only an empty table disables
		// here; enabling happens in enableActionsForRow.
		if(m_Table.getRowCount() == 0)
		{
			if(m_ViewItemActn != null)
				m_ViewItemActn.setEnabled(false);
			
			if(m_ViewPatronAction != null)
				m_ViewPatronAction.setEnabled(false);
			if(m_ReprintLabelAction != null)
				m_ReprintLabelAction.setEnabled(false);
			if(m_ChangeDueDateAction != null)
				m_ChangeDueDateAction.setEnabled(false);
			if(m_ReprintLabelButton != null)
				m_ReprintLabelButton.setEnabled(false);
			if(m_ChangeDueDateButton != null)
				m_ChangeDueDateButton.setEnabled(false);
		}
		
	}
	
	protected void addItemsToPopupMenu()
	{		
		if(m_PopupMenu == null)
			initializePopupMenu();
		
		// add the items to the pop-up menu
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_ReprintLabelMenuItem);
		m_PopupMenu.addMenuItem(m_ChangeDueDateMenuItem);
		m_PopupMenu.addMenuItem(m_ViewItem);
		m_PopupMenu.addMenuItem(m_ViewPatronMenuItem);
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_PrintTable);
	}
	
	/**
	 * Called when the Reprint Label button is pressed
	 */
	private void onReprintLabelButton()
	{
		// Reached only through controls enabled for a selected checkout row. The server rebuilds
		// the label from the row's patron, item and delivery location. If the server gives no
		// message, a generic one is shown.
		int selectedRow = m_Table.getSelectedRow();
		
		miltablemodel tm = (miltablemodel) m_Table.getModel();
		String precid = (String) tm.getValueAt(selectedRow, m_nPatronRecIdCol);
		String irecid = (String) tm.getValueAt(selectedRow, m_nItemRecIdCol);
		String shipToLoc = (String) tm.getValueAt(selectedRow, m_nShipToLocCol);
		
		Hashtable ht = m_Protocol.regenerateShipShelfLabel(precid, irecid, shipToLoc);
		if(!ht.get("status").equals("ok"))
		{
			String message = (String) ht.get("message");
			if(message == null)
				// compose a generic error message here
				message = m_String.getString("Could not reprint the label for this item.");
			
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(message);
			mb.showDialog(this);
			return;
		}
			
		if(!printLabel(ht))
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("Could not reprint the label for this item."));
			mb.showDialog(this);
			return;
		}
	}
	
	/**
	 * Called when the Change Due Date button is pressed
	 */
	private void onChangeDueDateButton()
	{
		// Acts on the selected row. The date dialog allows from the server's current date to one
		// year later. It marks the closed days fetched for this item.
		int selectedRow = m_Table.getSelectedRow();
		
		miltablemodel tm = (miltablemodel) m_Table.getModel();
		String value = (String) tm.getValueAt(selectedRow, m_nHiddenDueDateCol);
		Calendar currentDueDate = datefield.milDenseTimeToCalendar(value);
		String irecid = (String) tm.getValueAt(selectedRow, m_nItemRecIdCol);
		
		// get a list of closed days
		Hashtable daysClosed = null;
		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("getcloseddays");
		req.put("recnum", irecid);
		daysClosed = (Hashtable) mp.sendGet(req);
		
		Calendar today = datefield.getDateFromServer();
		// Cloned so that adding a year leaves the dialog's start date unchanged.
		Calendar nextYear = (Calendar) today.clone();
		nextYear.add(Calendar.YEAR, 1);
		mildatedialog dateDialog = new mildatedialog(m_String.getString("Change Due Date"),
			today, nextYear, daysClosed, false);
		dateDialog.setDateSelected(currentDueDate);
		Object newDueDate = dateDialog.showDialog(this);
		
		// Any result that is not a Calendar means no new date was chosen, and nothing is sent.
		if(newDueDate instanceof Calendar)	// the due date was changed
		{
			Hashtable ht = m_Protocol.shipshelfChangeDuedate(irecid, (Calendar) newDueDate);
			if(ht.get("status").equals("ok"))
			{
				String formattedDueDate = datefield.calendarToFmtString((Calendar)newDueDate);
				String milDenseDueDate = datefield.calendarToMilDenseTime((Calendar)newDueDate);
				// Both the visible and the hidden due date are updated. The message tray and the
				// enable checks read the hidden one.
				tm.setValueAt(formattedDueDate, selectedRow, m_nDueDateCol);
				tm.setValueAt(milDenseDueDate, selectedRow, m_nHiddenDueDateCol);
			}
			else
			{
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("Due date could not be changed because:  ") +
					ht.get("message"));
				mb.showDialog(this);
			}
		}
		
		// Refreshed whether or not the date changed.
		updateMessageTray();
	}
	
	/**
	 * Enable or disable actions based whether a row of the table is selected
	 * @param selectedRow is the index of the highlighted row
	 */
	protected void enableActionsForRow(int selectedRow)
	{
		super.enableActionsForRow(selectedRow);		
		
		// enable or disable the Reprint Label and Change Due Date controls
		boolean enabled = false;
		String value = selectedRow >= 0 ?
			(String) m_Table.getModel().getValueAt(selectedRow, m_nHiddenDueDateCol) : null;
		// A hidden due date that is not a number leaves the controls disabled.
		try {
			long duedate = Long.parseLong(value);
			if(duedate > 0)
				enabled = true;
		}
		catch(NumberFormatException e) {}
		
		m_ReprintLabelButton.setEnabled(enabled);
		m_ReprintLabelAction.setEnabled(enabled);
		m_ChangeDueDateButton.setEnabled(enabled);
		m_ChangeDueDateAction.setEnabled(enabled);
		
		if(selectedRow >= 0 && m_ViewPatronAction != null)
		{
			miltablemodel tm = (miltablemodel) m_Table.getModel();
			String precid = (String) tm.getValueAt(selectedRow, m_nPatronRecIdCol);
			
			// An empty or null patron record id disables View Patron. Otherwise the id is kept for
			// doAction.
			if(precid != null && precid.length() > 0)
			{
				m_ViewPatronAction.precid = precid;
				m_ViewPatronAction.setEnabled(true);
			}
			else
				m_ViewPatronAction.setEnabled(false);
		}
	}
	
	private void doViewPatron(String precid)
	{
		// The record editor and its listener are created once. Later views only reset its mode.
		if(m_EditRec == null)
		{
			m_EditRec = new editrec(1);
			m_EditRec.addRecordListener(new recordlistener()
			{
				public void recordAction(recordevent e) {
					// close the dialog when the record view is cancelled
					if(e.getID() == recordevent.QUIT)
						m_EditRecDialog.setVisible(false);
				}});
		}
		else
			m_EditRec.setMode(1);
		
		m_EditRec.setShowTitle(true);
		m_EditRec.setShowPanelTitle(false);
		// Skips the record id's first character, and the rest must parse as an int. For a value
		// whose first character is followed by 1234, the record number is 1234.
		RecordID recId = new RecordID(RecordType.PATRON, Integer.parseInt(precid.substring(1)));
		m_EditRec.setRecord(recId);
		m_EditRec.startPanel();
		
		// A new dialog is built for each view. It is disposed once setVisible returns, and the
		// field is cleared. The listener hides it when the record view sends event id 4.
		m_EditRecDialog = new iiidialog(getTopLevelFrame(), "", true);
		m_EditRecDialog.addWindowListener(m_EditRec);
		m_EditRecDialog.setWorkPanel(m_EditRec);
		m_EditRecDialog.setSize(750,550);
		m_EditRecDialog.setTitle(m_String.getString("View Patron Record"));
		m_EditRecDialog.setVisible(true);
		m_EditRecDialog.dispose();
		m_EditRecDialog = null;
	}
	
	/**
	 * The caller must set precid before firing. doAction does nothing while it is null. The
	 * authorizing set holds two functions and is built once.
	 */
	private class ViewPatronAction extends authorizedaction
	{
		private Set functions;
		// patron rec number
		protected String precid;
		
		private ViewPatronAction() {
			super("ViewPatron", "&Patron", "View",
			"View Patron Record", "view_record.png");	
			precid = null;
		}
		
		protected Set getAuthorizedFunctions()
		{
			if(functions == null)
			{
				functions = new HashSet(2);
				functions.add(authfunc.getFunction(101));
				functions.add(authfunc.getFunction(121));
			}
			return functions;
		}

		public void doAction(ActionEvent e)
		{
			if(precid != null)
				doViewPatron(precid);
		}
	}
}

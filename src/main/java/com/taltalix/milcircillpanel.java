/*
 * Shows the ILL table built from the protocol's getIll hashtable and adds an edit-barcode action
 * to the edit menu and the popup menu. Selection changes, popup opening and setupActions all go
 * through enableActionsForRow. It enables the action only for one valid row with a non-empty
 * "_recnum" while the patron record is locked, and stores that record number in the action.
 * Running the action goes through doEditBarcode: authorization and a read of the item's current
 * barcode, a text prompt, confirmations for removal, length and replacement, then illInsertBarcode
 * on the protocol. postEditActions reports the outcome and reloads the table, while the
 * EditBarcodeAction instance carries the record number, replace flag and current barcode between
 * these steps.
 */
package com.taltalix;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.security.authfunc;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * The ILL tab panel main object.
 */
class milcircillpanel extends milcirctablepanel implements enableable
{
	/**
	 * Popup item paired with m_EditBarcodeActn; the two are enabled and disabled together. The
	 * listeners test only m_EditBarcodeActn for null before touching both.
	 */
	protected iiimenuitem m_EditBarcode;
	protected EditBarcodeAction m_EditBarcodeActn;
	
	/**
	 * Some of these texts pass through m_String.getString before display and others are shown as
	 * written. The two HEADER constants prefix status-bar messages.
	 */
	public static final String IIB_PROTOCOL_FAIL = "Protocol failure - failed to retrieve status!"; 
	public static final String IIB_CONFIRM = "Please confirm ... ";
	public static final String IIB_CONFIRM_REMOVE = "Do you want to remove barcode?";
	public static final String IIB_ERROR = "Error";
	public static final String IIB_INPUT = "Edit barcode";
	public static final String IIB_INPUT_METHOD = "Key or scan item barcode";
	public static final String IIB_CONFIRM_REPLACE = "Do you want to replace existing barcode?";
	/**
	 * Formatted with the maximum length for %d and the truncated barcode for %s.
	 */
	public static final String IIB_CONFIRM_LENGTH = "Your barcode exceeded %d characters. Use '%s' instead ?";
	public static final String IIB_EDIT_FAIL = "Failed to edit barcode";
	public static final String IIB_BARCODE_DELETED = "Barcode deleted";
	public static final String IIB_BARCODE_EDITED = "Barcode edited";
	public static final String IIB_EDIT_SUCCESS = "Success";
	public static final String IIB_NOT_AUTH = "Not Authorized";
	public static final String IIB_NOT_AUTH_MSG = "You are not authorized to edit barcode";
	/**
	 * Input longer than this is cut to this many characters, but only if the user accepts the
	 * truncation.
	 */
	public static final int ILL_BARCODE_MAX_LENGTH = 128;
	public static final String IIB_FAIL_HEADER = "ERROR: ";
	public static final String IIB_SUCCESS_HEADER = "SUCCESS: ";
	
/******************************************************************************
 ***** milcircillpanel
 ******************************************************************************
 */
 	/**
 	 * Constructor.
 	 */
	public milcircillpanel()
	{
		super();
		// Only a single selected row can enable editing. Zero or several selected rows disable
		// both the action and its menu item.
		m_Table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
			//Ignore extra messages.
				if (e.getValueIsAdjusting()) {
					// Adjusting events are skipped, so the enable check runs once per finished
					// selection change.
					return;
				}
				int[] selectedRows = m_Table.getSelectedRows();
				if (selectedRows != null && selectedRows.length == 1) {
					enableActionsForRow(selectedRows[0]);
				} else {
					if(m_EditBarcodeActn != null) {
						m_EditBarcodeActn.setEnabled(false);
						m_EditBarcode.setEnabled(false);
					}
				}
			}
		});
		// Disables editing when the model becomes empty. A change that leaves rows in place keeps
		// the current enabled state.
		getTableModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				boolean tableIsEmpty = (((TableModel)(e.getSource())).getRowCount() == 0);
				if (tableIsEmpty) {
					if(m_EditBarcodeActn != null) {
						m_EditBarcodeActn.setEnabled(false);
						m_EditBarcode.setEnabled(false);
					}
				}
			}
		});
		m_sPanelName = "IllPanel";
		setCarePatronViewOnly(true);
	}
	
	/**
	 * Refresh the beast!!
	 */
	public synchronized void refreshTable()
	{
		// A null result from getIll leaves the current rows untouched.
		Hashtable ht = milcircmainpanel.m_Protocol.getIll();
		
		if(ht != null)
			m_Table.updateModel(ht);
	}
	
	public synchronized void loadTable() 
	{
		Hashtable ht = milcircmainpanel.m_Protocol.getIll();
		m_Table.updateModel(ht);
		//scroll down to last row
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Point current = m_Scrollpane.getViewport().getViewPosition();
				// The target y is one row past the row count, e.g. 10 rows of 16 px give 176, so
				// the view moves to the bottom of the table.
				int nRowCount = getRowCount() + 1;
				Point newPosition = new Point(current.x, nRowCount * m_Table.getRowHeight());
		    m_Scrollpane.getViewport().setViewPosition(newPosition);
		    //highlight last row
		    ListSelectionModel lsm = m_Table.getSelectionModel();
		    lsm.clearSelection();
		    // Selecting the last row fires the selection listener, which runs enableActionsForRow
		    // for that row.
		    lsm.setSelectionInterval(getRowCount() - 1, getRowCount() - 1);
			}
		});
	}

	/**
	 * Prints the ILL table
	 */
	public void printTable()
	{
		super.printTable();
		milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		// After printing, focus goes back to the main panel's check panel.
		mainPanel.getCheckPanel().requestFocus();
	}
	
	/**
	 * Pack the panel.
	 */
	public void pack()
	{
		// The popup, scroll pane and layout are built only on the first call. Later calls only
		// make the table and scroll pane visible and enabled again.
		if(!m_bPacked) 
		{
			initializePopupMenu();
			
			m_Scrollpane = new JScrollPane(m_Table);
			m_Scrollpane.setBackground(getBackground());
			setLayout(new BorderLayout());
			
			add(m_Scrollpane, BorderLayout.CENTER);
			
			m_bPacked = true;
		}
		
		m_Table.setVisible(true);
		m_Table.setEnabled(true);
			
		m_Scrollpane.setVisible(true);
	}
	
	public tabpanel.Name getTabName()
	{
		return tabpanel.ILL;
	}
			
	/**
	 * Update the tabpanel title.
	 * 
	 * @param value  Contains the tabpanel title count (can be null).  Depending on the indicated
	 *               panel, if this value is null, the title is not updated.
	 */
	public void updateTitle(Object value)
	{
		int cnt		   = 0;
		int pickup = 0;
		
		if (value instanceof Hashtable)
		{
			// A Hashtable gives the count from "illcount" and the warning from "illpickupcount". A
			// String is parsed as the count with no warning, and a non-numeric String throws
			// NumberFormatException. Any other value, including null, shows 0 and clears the
			// warning.
			cnt			   = getInt((Hashtable)value, "illcount");
			pickup 		 = getInt((Hashtable)value, "illpickupcount");
		}
		else if (value instanceof String)
			cnt		 = Integer.parseInt((String)value);
		
		setSierraTabTitle(m_String.getString("ILL"));
		setSierraTabValue(Integer.toString(cnt));
		setWarning(pickup > 0);
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		super.setupActions(actionMgr);
		// The action is created once and reused, so its record number and flags survive repeated
		// setupActions calls.
		if(m_EditBarcodeActn == null)
			m_EditBarcodeActn = new EditBarcodeAction();
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditBarcodeActn);
		// getSelectedRow returns -1 when nothing is selected, which disables the action.
		enableActionsForRow(m_Table.getSelectedRow());
	}
	
	public void removeActions(iiiactionmanager actionMgr)
	{
		// Removes the action by the id given as the first argument of the EditBarcodeAction
		// constructor.
		actionMgr.remove("ILL_InsertBarcode");
	
		// cleanup status bar
		statusbar statBar = statusbar.getStatusBar(getMainPanel());
		if (statBar != null) statBar.setMessageTray(null);
	}
	
	protected void addItemsToPopupMenu()
	{
		if(m_PopupMenu == null)
			super.initializePopupMenu();
		super.addItemsToPopupMenu();
		if(m_EditBarcode == null)
			m_EditBarcode = new iiimenuitem(m_String.getString(IIB_INPUT), popupevent.INSERT_VBARCODE);
		if(m_PopupMenu != null) {
			m_PopupMenu.addMenuItem(m_EditBarcode);
		}
	}
	
	protected void showNoAuthorization()
	{
		milmsgbox	errorDlg = new milmsgbox(m_String.getString(IIB_NOT_AUTH));
		errorDlg.addMessage(IIB_NOT_AUTH_MSG);
		errorDlg.showDialog(this);
	}
	
	public void popupAction(popupevent e)
	{
		switch(e.getID()) {
		case popupevent.INSERT_VBARCODE:
			// The popup path runs the action only when it is enabled, and it passes no event.
			if(m_EditBarcodeActn != null && m_EditBarcodeActn.isEnabled())
				m_EditBarcodeActn.actionPerformed(null);
			break;

		default:
			super.popupAction(e);
		}
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		super.popupMenuWillBecomeVisible(e);
		//since right-clicking on a row does not automatically select it in the table,
		//we may have to enable/disable some items that apply only to a selected row.
		int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
		enableActionsForRow(row);
	}
	
	protected void enableActionsForRow(int row)
	{
		if(m_EditBarcodeActn == null)
			return;
		boolean newActionState = false;
		// Editing needs a row inside the table, a locked patron record and a non-empty "_recnum"
		// in that row. Otherwise the action stays disabled.
		if (row >= 0 && row < m_Table.getRowCount())
		{
			PatronRecord	   patronRec			= getPatronRec();
			if(patronRec != null && patronRec.isLocked()) {
				String vRecNum = (String)getTableModel().getValueAt(row, "_recnum");
				if (vRecNum != null && vRecNum.length() > 0) {
					m_EditBarcodeActn.setItemRecNum(vRecNum);
					newActionState = true;
				}
			}
		}
		else
			newActionState = false;
		
		m_EditBarcode.setEnabled(newActionState);
		m_EditBarcodeActn.setEnabled(newActionState);
		// Clearing the replace flag on disable keeps a value set for an earlier row from carrying
		// over. preEditActions sets it again before each edit.
		if(!newActionState)
			m_EditBarcodeActn.setIsReplacing(false);
	}
	
	/**
	 * Returns TRUE if the item record has a barcode field, FALSE if it has none, and null if the
	 * record could not be opened or failed to load; a load failure also shows an error dialog. It
	 * also stores the current barcode text, or null, in the action for the input prompt.
	 */
	private Boolean itemHasBarcode(String recNum)
	{
		Boolean returnValue = Boolean.FALSE;
		
		RecordID	vItemID	  = RecordID.Utils.createID(null, recNum);
		ItemRecord iRec			= (ItemRecord)RecordManager.Utils.openRecord(this, vItemID, RecordOp.READ);
		
		if(iRec == null) {
			return null;
		} else if(!iRec.isLoaded()) {
			RecordStatus recStatus = iRec.load();
			if(recStatus.isError()) {
				milmsgbox	errorDlg = new milmsgbox(m_String.getString(IIB_ERROR));
				errorDlg.addMessage(recStatus.getMessage());
				errorDlg.showDialog(this);
				returnValue = null;
			}
		}
		if(returnValue != null) {
			VarField	barcodeField = iRec.getBarcodeField();
			if(barcodeField != null) {
				returnValue = Boolean.TRUE;
				m_EditBarcodeActn.setExistingBarcode(barcodeField.getContent());
			} else {
				m_EditBarcodeActn.setExistingBarcode(null);
			}
		}
		
		// Closes the record on both the loaded path and the load-failure path. When opening
		// failed, the method returned earlier with nothing to close.
		iRec.close();
		return returnValue;
	}
	
	private boolean confirmBarcodeRemoval()
	{
		milmsgbox 	mbox = new milmsgbox(IIB_CONFIRM, milmsgbox.YESORNO_DIALOG);
		mbox.addMessage(IIB_CONFIRM_REMOVE);
		Object			retVal = mbox.showDialog(this);
		// Only Yes confirms. No, or closing the dialog, keeps the barcode.
		if ((retVal instanceof Integer) && ((Integer)retVal).intValue() == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	
	private String confirmLength(String barcode)
	{
		String	newBarcode = null;
		
		if(barcode.length() > ILL_BARCODE_MAX_LENGTH) {
			newBarcode = barcode.substring(0, ILL_BARCODE_MAX_LENGTH);
			milmsgbox 	mbox = new milmsgbox(IIB_CONFIRM, milmsgbox.YESORNO_DIALOG);
			String msg = String.format(m_String.getString(IIB_CONFIRM_LENGTH), ILL_BARCODE_MAX_LENGTH, newBarcode);
			mbox.addMessage(msg);
			Object			retVal = mbox.showDialog(this);
			// No and closing the dialog both answer CLOSED_OPTION (-1) and abandon the edit; Yes keeps
			// the truncated value. For example, a 150-character scan becomes its first 128 characters.
			if ((retVal instanceof Integer) && ((Integer)retVal).intValue() == JOptionPane.CLOSED_OPTION) {
				newBarcode = null;
			}
		} else {
			newBarcode = barcode;
		}
		return newBarcode;
	}
	
	private boolean preEditActions()
	{
		// If not yet authorized, saveInitials runs and a second isAuthorized check decides.
		if(!m_EditBarcodeActn.isAuthorized())
			m_EditBarcodeActn.saveInitials();
		if (m_EditBarcodeActn.isAuthorized()) {
			PatronRecord	   pRec = getPatronRec();
			if(pRec == null)
				return false;
			String vRecNum = m_EditBarcodeActn.getItemRecNum();
			if (vRecNum != null && vRecNum.length() > 0) {
				// A null result ends the edit. Otherwise the replace flag records whether a
				// barcode already exists, and that flag is later sent to the protocol.
				Boolean hasBarcode = itemHasBarcode(vRecNum);
				if(hasBarcode != null) {
					m_EditBarcodeActn.setIsReplacing(hasBarcode);
					return true;
				} 
			}
		} else {
			showNoAuthorization();
		}
		return false;
	}
	
	protected void doEditBarcode()
	{
		if(!preEditActions())
			return;
		// inputBarcode returns null both for Cancel and for unchanged text, e.g. existing "A1"
		// submitted as "A1", so nothing is sent. An empty string means removal, which skips the
		// length and replace checks.
		String barcode = inputBarcode(m_EditBarcodeActn.getExistingBarcode());
		if(barcode == null) {
			return;
		} else if(barcode.length() == 0) {
			if(!confirmBarcodeRemoval())
				return;
		} else {
			barcode = confirmLength(barcode);
			if(barcode == null)
				return;
			if(m_EditBarcodeActn.getIsReplacing() && barcode.length() != 0) {
				if(!confirmReplaceBarcode())
					return;
			}
		}
		
		// For a removal the barcode sent is the empty string. The protocol's result hashtable,
		// possibly null, is handed to postEditActions.
		Hashtable result = milcircmainpanel.m_Protocol.illInsertBarcode(m_EditBarcodeActn.getItemRecNum(), m_EditBarcodeActn.getIsReplacing(), barcode);
		postEditActions(result);
	}
	
	private void postEditActions(Hashtable result)
	{
		statusbar 	statBar = statusbar.getStatusBar(getMainPanel());
		//default to RED so user doesn't miss it
		Color resultColor = Color.RED;
		
		loginOptions userOptions = optionscache.getInstance();
		if (userOptions != null) {
			resultColor = userOptions.getColor(OptionKey.TAB_WARNING_COLOR, resultColor);
		}
		//initialize tray
		if(statBar != null)
			statBar.setMessageTray(null);
		
		// A null result counts as a protocol failure and is shown in the status bar, or in a
		// warning dialog if there is no status bar.
		if (result == null) {
			if(statBar != null)
				statBar.setMessageTray(m_String.getString(IIB_FAIL_HEADER + IIB_PROTOCOL_FAIL), resultColor);
			else {
				milmsgbox mbox = new milmsgbox(m_String.getString(IIB_ERROR), milmsgbox.WARNING_DIALOG);
				mbox.addMessage(IIB_PROTOCOL_FAIL);
				mbox.showDialog(this);
			}
		} else {

			String resultStatus = (String)result.get("status");
			String resultCode = (String)result.get("code");
			
			String resultTitle = null;
			String resultMessage = null;
			
			// Success needs status "ok" and code "D" (barcode deleted) or "G" (barcode edited).
			// Any other status or code is reported as a failed edit.
			if(resultStatus != null && resultStatus.equals("ok") && resultCode != null) {
				// Without a status bar the title goes on a dialog and is localized. With one, the
				// raw header constant prefixes the tray message.
				resultTitle = statBar == null ? m_String.getString(IIB_EDIT_SUCCESS) : IIB_SUCCESS_HEADER;
				if(resultCode.equals("D")) {
					resultMessage = IIB_BARCODE_DELETED;
					resultColor = Color.BLACK;
				} else if(resultCode.equals("G")) {
					resultMessage = IIB_BARCODE_EDITED;
					resultColor = Color.BLACK;
				} else {
					resultTitle = statBar == null ? m_String.getString(IIB_ERROR) : IIB_FAIL_HEADER;
					resultMessage = IIB_EDIT_FAIL;
				}
			} else {
				resultTitle = statBar == null ? m_String.getString(IIB_ERROR) : IIB_FAIL_HEADER;
				resultMessage = IIB_EDIT_FAIL;
			}
			
			milmsgbox mbox = statBar == null ? new milmsgbox(resultTitle, milmsgbox.WARNING_DIALOG) : null;
			
			if(statBar == null) {
				mbox.addMessage(m_String.getString(resultMessage));
				mbox.showDialog(this);
			} else {
				statBar.setMessageTray(m_String.getString(resultTitle + resultMessage), resultColor);
			}
		}
		// The table is reloaded after every outcome, including protocol failure.
		refreshTable();		
	}
	
	private boolean confirmReplaceBarcode() 
	{
		milmsgbox 	mbox	 = new milmsgbox(m_String.getString(IIB_CONFIRM), milmsgbox.YESORNO_DIALOG);
		String		message  = m_String.getString(IIB_CONFIRM_REPLACE);
		mbox.addMessage(message);
		Object		retVal	 = mbox.showDialog(this);
		if ((retVal instanceof Integer) && ((Integer)retVal).intValue() == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	
	private String inputBarcode(String existingBarcode)
	{
		iiitextfield		   txtBarcode	 = new iiitextfield(20);

		milmsgbox	mbox = new milmsgbox(IIB_INPUT, milmsgbox.PLAIN_DIALOG);
		mbox.addMessage(m_String.getString(IIB_INPUT_METHOD));
		
		// A current barcode is prefilled and selected, so keying or scanning replaces it in one
		// step.
		if (existingBarcode != null && existingBarcode.length() != 0) {
			txtBarcode.setText(existingBarcode);
			txtBarcode.selectAll();
		}
		
		mbox.addObjElement(txtBarcode);

		JButton	okButton = computil.getJButton("&OK");
		JButton	cancelButton = computil.getJButton("&Cancel");
		mbox.addOptButton(okButton);
		mbox.addOptButton(cancelButton);
		
		mbox.assocOKButtonToTextField(okButton, txtBarcode);
		mbox.assocCancelButtonToTextField(cancelButton, txtBarcode);
			
		Object retVal = mbox.showDialog(this);
		
		// The OK button's answer is read as YES_OPTION. Anything else, such as Cancel or closing,
		// returns null.
		if ((retVal instanceof Integer) && ((Integer)retVal).intValue() == JOptionPane.YES_OPTION) {
			if(txtBarcode.getText().equals(existingBarcode))
				return null;
			return txtBarcode.getText();
		} else
			return null;
	}
	
	/**
	 * Holds the edit state that enableActionsForRow and preEditActions set and doEditBarcode
	 * reads: item record number, replace flag and current barcode.
	 */
	protected class EditBarcodeAction extends authorizedaction
	{
		private Set<authfunc>		functions = null;
		
		private String 		m_iRecNum = null;
		private boolean		m_replaceExisting;
		private String		m_existingBarcode = null;
		private EditBarcodeAction()
		{
			super("ILL_InsertBarcode", "&Edit Barcode", "Edit Barcode", "Edit the barcode field in an ILL item", "edit.png");
			m_replaceExisting = false;
			setEnabled(false);
		}
		
		/**
		 * Gets the list of functions for which this action may be authorized.
		 * 
		 * @return  A collection of authfuncs that may authorize this Action.
		 */
		protected Set<authfunc> getAuthorizedFunctions()
		{
			if(functions == null)
			{
				// The set is built from four getFunction lookups on the first call and reused
				// afterwards.
				functions = new HashSet<authfunc>(4);
				functions.add(authfunc.getFunction(124));
				functions.add(authfunc.getFunction(121));
				functions.add(authfunc.getFunction(164));
				functions.add(authfunc.getFunction(65));
			}
			return functions;
		}
		
		public void doAction(ActionEvent e)
		{
			// Runs only with a non-empty record number while enabled. Authorization is checked
			// here and again in preEditActions.
			if ((simpleValidate()) && isEnabled())
			{
				if(!isAuthorized())
					saveInitials();
				if (isAuthorized()) {
					doEditBarcode();
				} else {
					showNoAuthorization();
				}
			}
		}
		
		public boolean simpleValidate()
		{
			if (m_iRecNum == null)
				return false;
					
			if (m_iRecNum.length() <= 0)
				return false;
					
			return true;
		}
		
		protected void setIsReplacing(boolean state)
		{
			m_replaceExisting = state;
		}
		
		public boolean getIsReplacing()
		{
			return m_replaceExisting;
		}
		
		protected void setItemRecNum(String iRecNum)
		{
			m_iRecNum = iRecNum;
		}
		
		public String getItemRecNum()
		{
			return m_iRecNum;
		}
		
		protected void setExistingBarcode(String barcode)
		{
			m_existingBarcode = barcode;
		}
		
		public String getExistingBarcode()
		{
			return m_existingBarcode;
		}
		
		
		/**
		 * These equal the menu label, short name and description passed to the constructor.
		 */
		public static final String IIB_MENU_ITEM = "&Edit Barcode";
		public static final String IIB_SHORT_NAME = "Edit Barcode";
		public static final String IIB_DESC = "Edit the barcode field in an ILL item";
	}
}

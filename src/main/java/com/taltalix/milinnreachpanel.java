/*
 * Shows INN-Reach circulation transactions in a table and adds popup actions for virtual items.
 * loadTable pulls rows from the shared protocol, scrolls to the newest row and selects it; the
 * model's change events then call tableChanged, which refreshes the tab count through updateTitle.
 * When the popup opens, the row's item status decides whether the insert-barcode or delete action
 * is enabled, and popupAction sends either choice to a handler that calls the protocol and reloads
 * the table. The hold-slip choice is a static field, so every instance shares it for the session.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;

/**
 *  This is the table panel used for displaying the
 *  retrieved INN-Reach circulation transactions.
 */

class milinnreachpanel 
        extends milcirctablepanel
        implements enableable {

    /**
     * Shared string source used for every label, prompt and formatted message in this panel.
     */
    public static milstring m_string = milstring.getInstance();


    
    /**
     * Popup Menu options
     */
    private iiimenuitem m_DeleteVItemOpt = null;
    private iiimenuitem m_InsertVBarcodeOpt = null;

    /**
     * Shown as the number on the tab.
     */
    private int m_nINNReachCnt;
    /**
     * Any value above zero turns on the tab warning.
     */
    private int m_nPickupCnt;
    /**
     * Check if DCB enabled
     */
    private final boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    /**
     * Whether to print a hold slip, kept for the session
     */
    private static boolean m_bPrintHoldSlip = false;
    public milinnreachpanel() {
        super();

        m_sPanelName = "InnReachPanel";
        setTableType( m_string.getString("INN-Reach") );
        setCarePatronViewOnly(true);

    }
    /*-------------------------------------------------------------------------
    |   METHODS: Implementation of milCircListenerSource
    |
    -------------------------------------------------------------------------*/
    public void addMilcircListener(milcirclistener l) {
        // Listeners are stored in the Swing listenerList keyed by the milcirclistener class, so
        // they can be looked up by that type.
        listenerList.add(milcirclistener.class, l);
    }
    
    public void removemilCircListener(milcirclistener l) {
        listenerList.remove(milcirclistener.class, l);
    }
    
    /**
     *  Get the INN-Reach items from the server and store the data in the
     *  tablemodel.
     *  This also displays the data in the table.
     */
    public synchronized void loadTable() {
        
        m_Table.updateModel(milcircmainpanel.m_Protocol.getInnReach());
        
        Point current = m_Scrollpane.getViewport().getViewPosition();
        // Index of the last row, or -1 when the table is empty. Math.max keeps the scroll offset
        // at 0 in that case. With 5 rows and a row height of 16, the view moves to y = 4*16 = 64.
        int nRowCount = getRowCount()-1;
        Point newPosition = new Point(current.x, m_Table.getRowHeight()*Math.max(nRowCount, 0));
        m_Scrollpane.getViewport().setViewPosition(newPosition);

        ListSelectionModel lsm = m_Table.getSelectionModel();
        // Clearing first leaves the newest row as the only selection.
        lsm.clearSelection();
        lsm.setSelectionInterval(nRowCount,nRowCount);

    }
    /**
     * clear the table
     */
    public void clearTable() {
        super.clearTable();
    }
    public void printTable() {
        super.printTable();
        milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        // Focus goes back to the checkout panel only after printing has returned.
        mainPanel.getCheckPanel().requestFocus(); //put request focus on checkout panel -- happens after print
    }
    public boolean getPrintHoldSlip() {
        return m_bPrintHoldSlip;
    }
    /*-------------------------------------------------------------------------
    |   METHODS: enableable implementation
    |
    -------------------------------------------------------------------------*/
    public void enableObject() {
        super.enableObject();
    }
    /*-------------------------------------------------------------------------
    |   METHODS: overrides of iiipanel
    |
    -------------------------------------------------------------------------*/
    private iiipanel buttonpanel(){
        // Empty panel that fills the NORTH slot above the table.
        iiipanel panel = new iiipanel();
        return panel;
    }
    public void pack() {

        // The layout is built only once. Visibility and enabling are applied again on every call.
        if (!m_bPacked) {
            initializePopupMenu();

            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(getBackground());
            // The panel listens to its own model, so each reload reaches tableChanged and updates
            // the tab count.
            getTableModel().addTableModelListener(this);

            setLayout(new BorderLayout());
            add(buttonpanel(),BorderLayout.NORTH);
            add(m_Scrollpane,BorderLayout.CENTER);

            m_bPacked = true;
        } 
        m_Table.setVisible(true);
        m_Table.setEnabled(true);
        m_Scrollpane.setVisible(true);
    }
    /*-------------------------------------------------------------------------
    |   METHODS: Log Messages dialog
    |
    -------------------------------------------------------------------------*/
    private void showErrorDialog(Vector<String> errors){
		milmsgbox msgbox = new milmsgbox("Milcirc Error", milmsgbox.WARNING_DIALOG);
		// Each error string becomes its own line in a single warning box.
		for(String s: errors) {
			msgbox.addMessage(s);
		}
		msgbox.showDialog(this);
    }
    private void showSendItemToDialog(Hashtable<String,Object> ht){
		// The "message" entry holds pickup locations. Only the first one is shown, and nothing
		// appears when the list is missing or empty.
		List<String> lPickupLocList = (List<String>)ht.get("message");
		if ( lPickupLocList == null || lPickupLocList.isEmpty() )
			return;
		
		milmsgbox msgbox = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);		
		String sPickupLoc = lPickupLocList.get(0);
		// %0 in the template is replaced by the pickup location.
		msgbox.addMessage(m_string.format("Send item to pickup location %0.", sPickupLoc ));
		msgbox.showDialog(this);
    }

    /**
     * Prompt the user to swipe item barcodes
     */
    public String getBarcode() {
        return getBarcode(m_string.getString("Key or scan item barcode"), true);
    }
    
    public String getBarcode(String prompt, boolean bShowPrintHoldSlipCheckBox) {
        JCheckBox jx=null;
        iiitextfield jtBarcode = new iiitextfield(20);
        milmsgbox mbox = new milmsgbox("Insert Barcode", milmsgbox.PLAIN_DIALOG);
        // Stays empty unless OK (option 0) is chosen, so Cancel, closing the dialog or a
        // non-Integer result all return "".
        String retStr = "";

        mbox.addMessage(prompt);
        mbox.addObjElement(jtBarcode);
        
        mbox.addOptButton ("&OK");
        mbox.addOptButton ("&Cancel");
        if(bShowPrintHoldSlipCheckBox) {
        	jx = new SierraJCheckBox(m_string.getString("Print holdslip to place in book?") );
        	// start with the choice kept for the session
	        jx.setSelected(m_bPrintHoldSlip);
        	mbox.addObjElement(jx);
        }
        
        Object retVal = mbox.showDialog(this);
        // The checkbox state is saved for any Integer result, Cancel included. When the checkbox
        // is not shown, the flag is reset to false.
        if(retVal instanceof Integer){
        	// keep the hold slip choice for the rest of the session
        	m_bPrintHoldSlip = (jx != null && jx.isSelected()); 
	        if(((Integer)retVal).intValue() == 0) {
	            retStr = jtBarcode.getText();
	        }
        } 

        return retStr;
    }
    /*-------------------------------------------------------------------------
    |   METHODS: PopupMenu methods
    |
    -------------------------------------------------------------------------*/
    /**
     * Enable/Disable the virtual item menus depending on the selected row's item status
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        super.popupMenuWillBecomeVisible(e);
        // The menu acts on the row under the point where it was opened, not on the current
        // selection.
        int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
        miltablemodel tm = m_Table.getTableModel();

        String sItemStat = (String)tm.getValueAt(row,"_itemstat");
        String sStatus     = (String)tm.getValueAt(row,"status");
        if ( sStatus == null )
        	sStatus = "";
        // Menu states change only for a non-empty item status; otherwise they keep their last
        // values. Insert needs a status starting with '_' or '&' and a status text that does not
        // start with '*'. Delete needs '%' and a panel that is not patron-view-only.
        if ( sItemStat.length() > 0 ) {
            m_InsertVBarcodeOpt.setEnabled(
            		(sItemStat.charAt(0) == '_' || sItemStat.charAt(0) == '&') &&
            		!sStatus.startsWith("*"));
            m_DeleteVItemOpt.setEnabled(sItemStat.charAt(0) == '%' && !isPatronViewOnly());
        }

    }
    /**
     * Insert a barcode for the selected virtual item
     */
    private void doInsertVBarcode() {
        String sBarcode = getBarcode();
        // An empty result means the dialog was cancelled, so nothing is sent.
        if ( sBarcode.length() > 0 ) {
			String srecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
			// Passes the hold-slip flag that the barcode dialog has just set.
			Hashtable<String,Object> ht = milcircmainpanel.m_Protocol.insertBarcode(srecId, sBarcode, m_bPrintHoldSlip);
			if ( ht != null ) {
				String sStatus = (String)ht.get("status");
				// On "ok" the slip is printed, the table is reloaded with the row reselected, and
				// then the pickup message is shown. Any other status shows the returned messages
				// as errors. A null reply does nothing.
				if ( sStatus != null && sStatus.equals("ok") ) {
					mccheckpanel.printSlip(ht, this);
					showVirtualItemTable(srecId);
					showSendItemToDialog(ht);
				} else
					showErrorDialog((Vector<String>)ht.get("message"));
			}
        }
    }
    private void showVirtualItemTable(String srecId) {
    	loadTable();
		// setRowSelectionInterval replaces the selection on each match, so if several rows share
		// the id the last one stays selected.
		for ( int i=0; i < m_Table.getRowCount(); i++ ) {
			String sIthRowId = (String)m_Table.getTableModel().getValueAt(i, "_recnum");
			if ( sIthRowId.equals(srecId) )
				m_Table.setRowSelectionInterval(i, i);
		}
    }
    /**
     * Delete the virtual item with the given record id
     */
    private Hashtable<String,Object> procDeleteVItem(String srecId) {        		
		return milcircmainpanel.m_Protocol.deleteInnReach(srecId);
    }
    private boolean confirmDeleteVItem() {
        milmsgbox mb = new milmsgbox("Deleting Virtual Item",milmsgbox.YESORNO_DIALOG);
        mb.addMessage(m_string.getString("Delete this virtual item?"));

		Object retVal = mb.showDialog(this);
		// Only the first button (Yes) confirms. Any other result, including closing the dialog,
		// returns false.
		return (retVal instanceof Integer)? ((Integer)retVal).intValue() == 0: false;
    }
    /**
     * Delete the selected virtual item after authorization and confirmation
     */
    private void doDeleteVItem() {
    	
        // The record id is read before the authorization and confirmation dialogs open, so it
        // belongs to the row under the popup.
        String srecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());

        int id = 117;
        user theUser = user.getCurrentUser();
        // A null authorization stops the action before the user is asked to confirm.
        if ((theUser.getAuthorization(id, this)) == null) return;

        if( confirmDeleteVItem() ) {
			Hashtable<String,Object> ht = procDeleteVItem(srecId);
			if ( ht != null ) {
				String sStatus = (String)ht.get("status");
				if ( sStatus != null && sStatus.equals("ok") )
					loadTable();
				else
					showErrorDialog((Vector<String>)ht.get("message"));
			}
        }
    }

    /**
     * Redefine the table's popup menu
     */
    protected void addItemsToPopupMenu() {

        // Makes sure the menu exists before items are added to it.
        if (m_PopupMenu == null)
            initializePopupMenu();

        // ids 9 and 10 are handled in popupAction
        m_DeleteVItemOpt = new iiimenuitem(m_string.getString("Delete Virtual Item"), popupevent.DELETE_VITEM);
        m_InsertVBarcodeOpt = new iiimenuitem(m_string.getString("Insert Barcode"), popupevent.INSERT_VBARCODE);
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_ViewItem);
        m_PopupMenu.addMenuItem(m_DeleteVItemOpt);
        m_PopupMenu.addMenuItem(m_InsertVBarcodeOpt);
        // The print-table option is left off on DCB systems.
        if ( !m_bIsDCB ) {
            m_PopupMenu.addSeparator();
	        m_PopupMenu.addMenuItem(m_PrintTable);
        }
    }
    /*-------------------------------------------------------------------------
    |   METHODS: tab item accessors
    |
    -------------------------------------------------------------------------*/
	public tabpanel.Name getTabName() {
		return tabpanel.INNREACH;
	}
	public void updateTitle(Object value){
		// null resets both counts. A Hashtable supplies both counts. A String, such as "3" from
		// tableChanged when there are three rows, replaces only the INN-Reach count and keeps the
		// pickup count and its warning.
		if ( value == null ) {
			m_nPickupCnt = 0;
			m_nINNReachCnt = 0;
		} else if ( value instanceof Hashtable ) {
			m_nINNReachCnt = getInt((Hashtable)value,"innreachcount");
			m_nPickupCnt   = getInt((Hashtable)value,"innreachpickupcount");
		} else if ( value instanceof String ) // called from loadtable, don't get the pickupcount
			m_nINNReachCnt = Integer.parseInt((String)value);

		setSierraTabTitle(m_string.getString("INN-Reach"));
		setSierraTabValue(Integer.toString(m_nINNReachCnt));
		setSierraTabWarning( m_nPickupCnt > 0 );
	}
    /**
     * Catch the popup menu events and execute their corresponding item
     */
    public void popupAction(popupevent e) {
        switch (e.getID()) {
            case popupevent.DELETE_VITEM:
                doDeleteVItem();
                break;
            case popupevent.INSERT_VBARCODE:
                doInsertVBarcode();
                break;
            default:
                // Menu ids not handled here go to the superclass.
                super.popupAction(e);
                break;
        }
    }

    //--------------------------- MODELCHANGED --------------------------//
    public void tableChanged(TableModelEvent e) {
        // Sends the row count as a string, so only the displayed count changes.
        updateTitle("" + getRowCount());
    }
  }

/*
 * Runs the renew-without-patron circulation mode: buildPanel, reached through the loader from
 * createLoader, fetches the shared scanpanel, creates the renewal table panel, stores the main
 * panel and may create an RFID poller. performSpecialOperation depends on that build and, on
 * entry, restricts the main panel, installs the Close action, puts the protocol into renew mode,
 * loads the table and starts the poller. doQuit undoes the entry steps and stops the poller
 * without discarding it. The due slip option is read again once per entry through a reset flag and
 * cached for later calls.
 */
package com.taltalix;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.circ.padrfid.impl.RenewModeRFIDPoller;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.security.authfunc;
import com.taltalix.util.DueslipDeliveryMethodsUtils;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class renewmode extends milmainpanel.NavModeImpl {

    /**
     * Null until buildPanel runs, which is why clear checks it.
     */
    private milcirccurcheckout m_RenewPanel;
    private scanpanel m_ModePanel;
    private static final String NAME = "Renew (No Patron)";
    public static final String PANEL = "scan_panel";

    /**
     * The loader's construct calls buildPanel and returns the scanpanel.
     */
    private SwingWorker m_RenewLoader;

    /**
     * Built on the first request and reused afterwards.
     */
    private HashSet<authfunc> m_AuthList;

    /**
     * Assigned in buildPanel; performSpecialOperation, doQuit and requestFocus all need it set.
     */
    milcircmainpanel m_MainPanel;

    public static milstring m_String = milstring.getInstance();

    private iiiaction m_ClearActn;

    /**
     * Remains null whenever a condition in setupRFIDManager fails, so each use checks it first.
     */
    private MilcircRFIDManager rfidManager = null;

    //
    // Circulation Due Slip Values
    //
    private EnumDueSlip m_cCircDueslipValue;
    /**
     * Set on entering the mode and cleared by getCircDueslipEO after it reloads the option.
     */
    private boolean m_bResetDueslipValue;

    public renewmode(){

        super(OptionKey.RENEW_MODE, "Renew (&No Patron)", "Renew", "RENEW (NO PATRON)");

    }

    public Object buildPanel(){
        m_ModePanel = scanpanel.getInstance();
        m_ModePanel.setAuthorization();

        m_RenewPanel = new milcirccurcheckout( true, false, true, false, true);
        // This name is the card key that performSpecialOperation later uses for addCard and
        // showCard.
        m_RenewPanel.setName("RenewPanel");
        m_RenewPanel.startPanel();
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();

        // Runs after m_MainPanel is assigned because the poller is built with it; the early return
        // on a non-null manager keeps a rebuild from creating a second poller.
        setupRFIDManager(m_MainPanel);
        return m_ModePanel;
    }

    public void createLoader(){

        m_RenewLoader = new SwingWorker(){

            public Object construct(){

                return buildPanel();

            }

        };

    }

    public SwingWorker getLoader(){

        return m_RenewLoader;

    }

    public String getName(){

        return NAME;

    }

    public void setPanel(Object panel){

        // Throws ClassCastException for anything other than a scanpanel.
        this.m_ModePanel = (scanpanel)panel;

    }
    public scanpanel getPanel(){

        return this.m_ModePanel;

    }

    public String getPanelName(){

        return this.PANEL;

    }

    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    public HashSet<authfunc> getPermissionsListToEnter() {

        // A one-element set whose authfunc is renamed with the localized mode-entry text.
        if(m_AuthList == null){
            m_AuthList = new HashSet<>(1);
            authfunc item = milcircmainpanel.getAuthorizedFunction("renew");
            item.setName(m_String.getString("enter Renew (No Patron) mode"));
            m_AuthList.add(item);
        }
        return m_AuthList;

    }

    public boolean authorizationRequiredToEnter(){

        return true;

    }

    // Initialize RFIDManager to be used by this mode
    private void setupRFIDManager(milcircmainpanel mainPanel) {
        // if rfid manager is already initialized, return
        if(rfidManager != null) {
            return;
        }

        // in milill mode, return
        if(AppContext.getAppContext().getProgramMode().equals("milill")) {
            return;
        }

        // if the options don't allow rfidcirc, return
        boolean eoHasRFIDCirc = EOFactory.getEOBoolean("has_rfidcirc", false);
        if(!(eoHasRFIDCirc)) {
            return;
        }

        // find padServerInfo
        RFIDPadServerInfo serverInfo = MilcircRFIDManagerUtils.lookupPadServerInfo();
        if(serverInfo == null) {
            return;
        }

        // The poller is only created here; it is started in performSpecialOperation and stopped in
        // doQuit.
        rfidManager = new RenewModeRFIDPoller(mainPanel, serverInfo, "RenewModeRFIDPoller thread");
    }

    public boolean availableInReadOnlyMode(){

        return false;

    }

    public milcirccurcheckout getRenewPanel(){

        return this.m_RenewPanel;

    }

    public boolean hasSpecialOperation(){

        return true;

    }


    public void performSpecialOperation(){

        m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
        m_MainPanel.getCheckPanel().setScanMode(5);

        //Do no create record.
        m_MainPanel.setCreateRecordAllowed(false);

        //
        // The view record and edit record options should be disabled
        //
        m_MainPanel.setViewRecordAllowed(false);
        m_MainPanel.setEditRecordAllowed(false);

        //
        // Flag Circulation Due Slip Value to be reset
        //
        m_bResetDueslipValue = true;

        // The Close action is installed before the card is shown.
        setupActions(iiiactionmanager.getManager(m_MainPanel));

        m_MainPanel.showCard(getPanel().getName());
        m_ModePanel.setEnabled(true);

        //
        // Circulation Due Slip property
        //
        m_RenewPanel.setCircDueslipValue(getCircDueslipEO());

        milcircmainpanel.m_Protocol.setCheckoutMode("checkout");
        milcircmainpanel.m_Protocol.setRenewMode();
        m_RenewPanel.loadTable();
        m_ModePanel.addCard(m_RenewPanel, m_RenewPanel.getName());
        m_ModePanel.showCard(m_RenewPanel.getName());

        m_ModePanel.showScanPanel();
        m_ModePanel.hideBriefPatron();

        //Only allow the "b" and "." index labels.
        ArrayList filter = new ArrayList();
        filter.add("b");
        filter.add(".");
        this.m_MainPanel.setIndexLabelFilter(filter);

        //Set FOCUS.
        m_MainPanel.getCheckPanel().requestFocus();

        // Start RFIDManager for this mode
        if(rfidManager != null) {
            // Started before being handed to the renew panel.
            rfidManager.start();
            m_RenewPanel.setRFIDManager(rfidManager);
        }
    }

    private EnumDueSlip getCircDueslipEO() {

        // For example, entering sets the flag, so the first call reads getPrintingOption and
        // clears it; the postEnterInitialization call then returns the cached value without
        // reading again.
        if (m_bResetDueslipValue) {
            m_bResetDueslipValue = false;
            m_cCircDueslipValue = DueslipDeliveryMethodsUtils.getPrintingOption();
        }
        return m_cCircDueslipValue;

    }

    public void postEnterInitialization() {

        getPanel();
        m_RenewPanel.setCircDueslipValue(getCircDueslipEO());

    }

    public boolean doQuit(){

        // Stop RFIDManager for this mode
        if(rfidManager != null) {
            // Only stopped, so the next entry restarts the same instance and setupRFIDManager will
            // not replace it.
            rfidManager.stop();
        }

        m_MainPanel.getCheckPanel().doDone();
        // Passing null removes the index filter set on entry.
        this.m_MainPanel.setIndexLabelFilter(null);
        m_MainPanel.m_Frame.setSearchPanel(null);

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        removeActions(actionMgr);

        return true;

    }

    public void clear(){

        if(m_RenewPanel != null){
            m_RenewPanel.clearTable();
        }

    }

    public void updateProperty(String propName, Object value){

        // The table reloads only for the item_record property, and a null name throws.
        if(propName.equals("item_record")){
            m_RenewPanel.loadTable();

            this.requestFocus();
        }

    }

    public void requestFocus(){

        // If the check panel is not showing, set the focus to modepanel
        if (m_MainPanel.getCheckPanel() != null && m_MainPanel.getCheckPanel().isVisible()) {

            // Falls back to the mode panel when the check panel is missing or hidden.
            m_MainPanel.getCheckPanel().requestFocus();

        } else{

            m_ModePanel.requestFocus();

        }

    }

    public void setupActions(iiiactionmanager actionMgr){

        // The action and its table listener are created once, so later entries only re-register
        // the action and do not stack extra table listeners.
        if(m_ClearActn == null){

            new iiiimageloader();
            //Clear All
            m_ClearActn = new iiiaction("Clear", "&Close", "Close", "Close", "close_file.png"){

                public void actionPerformed(ActionEvent e){

                    // Runs refresh, then ends the check panel's current work.
                    refresh();
                    m_MainPanel.getCheckPanel().doDone();

                }

                public boolean isEnabled(){

                    // Close stays disabled while the renew table is empty.
                    return (m_RenewPanel.getRowCount() > 0);

                }

            };
            // Alt+Q triggers Close from the keyboard.
            m_ClearActn.putValue ("AcceleratorKey",
                                   KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                          InputEvent.ALT_MASK));

            // Keeps the action's enabled state equal to whether the table has rows after every
            // table change.
            m_RenewPanel.getTableModel().addTableModelListener(new TableModelListener(){

                public void tableChanged(TableModelEvent e){

                    TableModel model = (TableModel)e.getSource();
                    m_ClearActn.setEnabled(model.getRowCount() > 0);

                }

            });


        }

        actionMgr.add (iiiactionmanager.FILE_MENU, m_ClearActn, true);

    }

    public void removeActions(iiiactionmanager actionMgr){

        // Guards against a quit before setupActions ever created the action.
        if(m_ClearActn != null){
            actionMgr.remove(m_ClearActn);
        }

    }

}

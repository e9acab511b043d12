/*
 * Base class for the no-patron check-in navigation mode; the subclasses only pass different option
 * keys. buildPanel, which runs inside the worker made by createLoader, gathers the shared
 * scanpanel, the main panel, the RFID poller and the transit-box flag. On entry,
 * performSpecialOperation uses that state to set up menus, the scan mode, the protocol and the
 * check-in work panel, and doQuit reverses these settings. updateProperty reloads the table for
 * scanned items. For transit boxes it either checks in the whole box in one batch or lists its
 * contents. Two flags are static and so shared by all instances: whether the site has a transit
 * box, and whether recent options must be restored.
 */
package com.taltalix;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.circ.padrfid.impl.CheckInPatronNotPresentModeRFIDPoller;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.security.authfunc;
import com.taltalix.transitbox.RecordKey;
import com.taltalix.transitbox.TransitBoxInfo;
import com.taltalix.transitbox.TransitBoxItem;
import com.taltalix.transitbox.TransitBoxRecord;
import com.taltalix.transitbox.client.ClientTransitBoxManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class checkinmode extends milmainpanel.NavModeImpl
{
    private scanpanel m_ModePanel;
    private static final String NAME       = "Check-In (No Patron)";
    public static final String PANEL      = "scan_panel";
    /**
     * Made by createLoader; its construct runs buildPanel, so the caller must start it and read
     * the result through getLoader.
     */
    private SwingWorker m_CheckInLoader;
    /**
     * Built lazily in getPermissionsListToEnter and then reused.
     */
    private HashSet<authfunc> m_AuthList;
    /**
     * Assigned only in buildPanel, and nearly every other method dereferences it, so buildPanel
     * must run before the mode is entered.
     */
    milcircmainpanel m_MainPanel;
    public static milstring m_String = milstring.getInstance();
    /**
     * Set only under the web skin, to the mode label's font five points smaller, for example 14 to
     * 9; otherwise it stays null. CheckinNoHoldsAction applies it to the label.
     */
    private Font SWLabelFont = null;
    /**
     * Built once by setupActions and reused on every later entry.
     */
    private iiiaction                  m_ClearActn;
    /**
     * Tools-menu checkbox that toggles no-holds check-in; a new one is added on each entry.
     */
    private AbstractButton             m_CheckinNoHoldsItem;
    /**
     * Stays null unless setupRFIDManager finds RFID circulation enabled and a pad server.
     */
    private MilcircRFIDManager rfidManager = null;
    
    // Whether this site has a transitBox or not
    private static boolean m_bHasTransitBox = false;
    /**
     * Set only when entering the mode turned the browse panel's recent options off, so doQuit
     * turns them back on only in that case.
     */
    private static boolean resetAllowRecentOptions = false;

    /**
     * PURPOSE: <p> checkin mode constructor.
     */
    public checkinmode(OptionKey key, String sActionID, String sActionName, String sDesc)
    {
        super(key, sActionID, sActionName, sDesc);
    }

    public Object buildPanel()
    {
        m_ModePanel = scanpanel.getInstance();
        m_ModePanel.setAuthorization();
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().
            getMainPanel();
        // Returns early when a poller already exists, so repeated builds keep a single poller.
        setupRFIDManager(m_MainPanel);
        // Read again on every build. performSpecialOperation chooses the scan mode from it, 11
        // with a transit box and 2 without.
        m_bHasTransitBox = 
        	EOFactory.getEOBoolean("has_transitbox",false);
        if (AppContext.isWebSkin())
        {
            SWLabelFont=new Font(
                    m_MainPanel.getModeLabel().getFont().getName(),
                    m_MainPanel.getModeLabel().getFont().getStyle(),
                    m_MainPanel.getModeLabel().getFont().getSize()-5);
        }
        return m_ModePanel;
    }

    public void createLoader()
    {
        // create a background process to build a patron panel
        m_CheckInLoader = new SwingWorker()
            {
                public Object construct()
                {
                    return buildPanel();
                }
            };
    }
    public SwingWorker getLoader()
    {
        return m_CheckInLoader;
    }
    public String getName()
    {
        return NAME;
    }

    public void setPanel(Object panel)
    {
        m_ModePanel = (scanpanel) panel;
    }

    /**
     *  access to the template panel
     */
    public scanpanel getPanel()
    {
        return m_ModePanel;
    }

    /**
     * accessor
     *
     * @returns the associated panel's name
     */
    public String getPanelName()
    {
        return PANEL;
    }

    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }
    
    /**
     * In order to enter any mode, the user
     * must have these permissions
     */
    public HashSet<authfunc>getPermissionsListToEnter(){
        // The name set on the function is the localized text for entering this mode.
        if (m_AuthList == null){
            m_AuthList = new HashSet<authfunc>(1);
            authfunc item = milcircmainpanel.getAuthorizedFunction("checkin");
            item.setName(m_String.getString("enter " + NAME + " mode"));
            m_AuthList.add(item );
        }
        return m_AuthList;
    }
    
    public boolean authorizationRequiredToEnter(){
        return true;
    }
    
    public boolean hasSpecialOperation(){ return true;}
    
    public void performSpecialOperation()
    {
        m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
        // Recent options stay off while this mode is active; the flag records that doQuit must
        // switch them back on.
        if ( m_MainPanel.getBibPanel().getBrowse().getAllowRecentOptions() )
        {
            resetAllowRecentOptions = true;
            m_MainPanel.getBibPanel().getBrowse().setAllowRecentOptions(false);
        }
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        // doQuit removes this checkbox again by its action id "Check-In No Holds".
        m_CheckinNoHoldsItem = actionMgr.addCheckbox("&Tools",new CheckinNoHoldsAction());
        actionMgr.enableMenu("Recent Chec&k-Ins", false);
        if ( m_bHasTransitBox ) {
            m_MainPanel.getCheckPanel().setScanMode(11);
        } else {
            m_MainPanel.getCheckPanel().setScanMode(2);
        }

        iiipanel panel = getPanel();
        setupActions(iiiactionmanager.getManager(m_MainPanel));
        m_MainPanel.showCard(panel.getName());
        // Switches the protocol into check-in without a patron, then empties its cached check-in
        // table so earlier results do not carry over.
        milcircmainpanel.m_Protocol.setCheckinMode(false, false);//non-patron checkin mode
        milcircmainpanel.m_Protocol.clearCheckinTable();//clear cache table
        // send the waive fines setting to the server
        m_MainPanel.getCheckInPanel().updateWaiveFinesOnServer();  
        // Clearing and refreshing come before the work panel is shown, so it opens empty and shows
        // today's date.
        clear();
        refresh();
        m_ModePanel.showScanPanel();
        m_ModePanel.hideBriefPatron();
        m_MainPanel.getCheckInPanel().setPatronPresent(false);
        milcirccheckinpanel workPanel = m_MainPanel.getCheckInPanel();
        workPanel.setName("check_in");
        workPanel.enterPanel();
        // The shared check-in panel is added to the scan panel as the card "check_in" and brought
        // to the front.
        m_ModePanel.addCard(workPanel,workPanel.getName());
        m_ModePanel.showCard(workPanel.getName());
        m_ModePanel.setEnabled(true);
        m_MainPanel.getCheckPanel().requestFocus();
        //Start the RFID Reader Thread if it's needed.
        if (rfidManager != null) {
            // The poller is started on each entry and stopped in doQuit, and the check-in panel is
            // given the same instance.
            rfidManager.start();
            m_MainPanel.getCheckInPanel().setRFIDManager(rfidManager);
        }
        m_MainPanel.getCheckInPanel().resetScannedItemCounter();
        m_MainPanel.getCheckInPanel().refreshStatusBar();
    }

    public boolean availableInReadOnlyMode(){ return false;}

    public boolean hasSpecialQuitTest(){return true;}
    
    public boolean performSpecialQuitTest(){
        // A negative result from doDone on the check panel vetoes leaving the mode.
        if ( m_MainPanel.getCheckPanel().doDone() < 0 )
            return false;
        return true;
    }
    
    public boolean doQuit()
    {
        if (rfidManager != null) {
            rfidManager.stop();
        }
        scanpanel scanPanel = scanpanel.getInstance();
        // Gives the shared scanpanel back its check panel and brief-patron panels for whichever
        // mode comes next.
        scanPanel.setPanels(m_MainPanel.getCheckPanel(),m_MainPanel.getBriefPatron());
        m_MainPanel.getCheckInPanel().setTransitBoxBarcode(null);
        
        // doClick, rather than setSelected, runs CheckinNoHoldsAction, which also turns the
        // protocol's no-holds mode off; this step is skipped under the web skin.
        if ( !AppContext.isWebSkin() && m_CheckinNoHoldsItem.isSelected() )
            m_CheckinNoHoldsItem.doClick();
        removeActions(iiiactionmanager.getManager(m_MainPanel));
        if ( resetAllowRecentOptions )
        {
            resetAllowRecentOptions = false;
            m_MainPanel.getBibPanel().getBrowse().setAllowRecentOptions(true);
        }
        m_MainPanel.getModeLabel().setText("");
        m_MainPanel.m_Frame.setSearchPanel(null);
        return true;
    }
    
    private void setupRFIDManager(milcircmainpanel mainPanel) {
        if (rfidManager != null) {
            return;
        }
        // No poller is created when the program mode is "milill", when has_rfidcirc is off, or
        // when no pad server is found.
        if ((AppContext.getAppContext().getProgramMode().
                equals("milill"))) {
            return;
        }
        if (!EOFactory.getEOBoolean("has_rfidcirc", false)) {
            return;
        }
        RFIDPadServerInfo serverInfo =
                MilcircRFIDManagerUtils.lookupPadServerInfo();
        if (serverInfo == null) {
            return;
        }
        rfidManager = new CheckInPatronNotPresentModeRFIDPoller(mainPanel, serverInfo,"CheckInPatronNotPresentModeRFIDPoller thread");
    }
    
    public String getCheckinNoHoldsDisplayName()
    {
        String checkinNoHoldsStr = m_String.getString("Check-In (Do Not Fulfill Holds)");

        // For "Check-In (Do Not Fulfill Holds)", start is 9 and end is 30. The result is
        // "<html>Check-In (<font color=#ff0000>Do Not Fulfill Holds</font>)</html>" when the
        // warning colour is red. Text with no parentheses, or with "(" at index 0, is returned
        // unchanged.
        int start = checkinNoHoldsStr.indexOf("(");
        int end   = checkinNoHoldsStr.indexOf(")");
        if (start > 0 && end > 0 && end > start)
        {
            loginOptions options = optionscache.getInstance();
            Color color = options.getColor(OptionKey.TAB_WARNING_COLOR);

            // Red is used when no tab warning colour is configured.
            if (color == null)
                color = Color.red;

            color.getColorSpace();
            String before = checkinNoHoldsStr.substring(0, start + 1);
            String content = checkinNoHoldsStr.substring(start + 1, end);
            String after =checkinNoHoldsStr.substring(end, checkinNoHoldsStr.length());
            
            // The mask drops the alpha byte, and %06x pads to six hex digits, so red 0xFFFF0000
            // becomes "ff0000".
            checkinNoHoldsStr  = "<html>" + before + "<font color=#" +
                String.format("%06x", color.getRGB() & 0x00ffffff) + ">" + content+
                "</font>" + after + "</html>";
        }

        return checkinNoHoldsStr;
    }

    /**
     * PURPOSE: <p> clears out any displayed data on the screen
     */
    public void clear()
    {
        // Empties the charges, the item table and the remembered transit-box barcode, then hides
        // the brief-patron area.
        m_MainPanel.getCheckInPanel().clearCharges();
        m_MainPanel.getCheckInPanel().clearTable();
        m_MainPanel.getCheckInPanel().setTransitBoxBarcode(null);
        scanpanel scanPanel = scanpanel.getInstance();
        scanPanel.hideBriefPatron();
        scanpanel.refreshMainFrame();
    }

    /**
     * PURPOSE: <p> refreshes the date shown in the check-in panel
     */
    public void refresh()
    {
        m_MainPanel.getCheckInPanel().putTodaysDate();
    }

    /**
     * when a property of interest changes in the action model,
     * we need to update our listeners (gui widgets presuambly)
     *
     * @param prop string name of the property
     * @param value value associated with the prop name
     */
    public void updateProperty(String prop, Object value)
    {
        if(prop.equals("item_record"))
        {
            // A scanned item record reloads the check-in table and puts focus back on the scan
            // field.
            this.m_MainPanel.getCheckInPanel().loadTable(true, true);
            this.m_MainPanel.getCheckInPanel().setEnabled(true);
            requestFocus();            
        } else if ( prop.equals("transitbox_record"))
        {
            // The value must be a Hashtable holding the box's "barcode" and "desc" strings.
            Hashtable ht = (Hashtable)value;
            String barcode = (String)ht.get("barcode");
            String desc = (String)ht.get("desc");
            // make the panel
            BriefBox briefBox = new BriefBox(new GridLayout(4, 2));
            JLabel barcodeLabel = new JLabel("  Barcode");
            JLabel barcodeDisplay = new JLabel(barcode);
            JLabel descLabel = new JLabel("  Description");
            JLabel descDisplay = new JLabel(desc);
            JLabel emptyLabel = new JLabel("");
            briefBox.add(barcodeLabel);
            briefBox.add(barcodeDisplay);
            briefBox.add(descLabel);
            briefBox.add(descDisplay);
            briefBox.add(emptyLabel);
            briefBox.add(emptyLabel);
            briefBox.add(emptyLabel);
            briefBox.add(emptyLabel);
            scanpanel spanel = scanpanel.getInstance();
            spanel.setTopPanel(briefBox);
            spanel.showBriefPatron();
            spanel.validate();
            
            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();   
            ClientTransitBoxManager mgr = (ClientTransitBoxManager)
            beanFinder.findBeanByName("transitBoxManager");
            
            portloca ploc = new portloca(milcircmainpanel.m_Protocol);
            TransitBoxInfo info = mgr.getTransitBoxInfoByBarcode(barcode); 
            // A box whose destination is one of this login's trimmed locations is checked in item
            // by item as a batch. Any other box only has its contents listed.
            if ( info.getToLocationCode() != null && ploc.inListOfTrimmedLocations(info.getToLocationCode()) )
            {
                TransitBoxRecord rec = info.getTransitBoxRecord();
                RecordKey transitBoxKey = rec.getRecordKey();
                List<TransitBoxItem> items = mgr.getAssociatedItems(transitBoxKey);
                Iterator it = items.iterator();
                // The batch flag and the home location are set before the loop and cleared after
                // it, so single scans that follow are not treated as batch check-ins.
                m_MainPanel.getCheckPanel().setBatchCheckin(true);
                // Batch processing, so make sure to set the homeLoc
                m_MainPanel.getCheckPanel().setHomeLoc(info.getToLocationCode());
                TransitBoxItem item;
                RecordKey itemKey;
                while ( it.hasNext() )
                {
                    item = (TransitBoxItem)it.next();
                    itemKey = item.getItemRecordKey();
                    // Each item is scanned by a barcode built from its record number, for example
                    // 1234 gives ".i1234a".
                    m_MainPanel.getCheckPanel().doScanBarcode(".i" + itemKey.getRecordNumber() +"a");
                    // After checking the item in, disasociate the box
                    mgr.disassociateBox(itemKey);
                }
                m_MainPanel.getCheckPanel().setBatchCheckin(false);

                // Reset the homeLoc once we are done
                m_MainPanel.getCheckPanel().setHomeLoc(null);
            } else 
            {        
                m_MainPanel.getCheckInPanel().loadTransitBoxTable(barcode);
                m_MainPanel.getCheckInPanel().setEnabled(true);
                requestFocus();
            }  
            // Close is enabled after either branch, so the user can end the box session.
            m_ClearActn.setEnabled(true);
        }
    }

    public void requestFocus()
    {
        // Focus goes to the check panel when it exists and is visible; otherwise it goes to the
        // shared scanpanel.
        if (m_MainPanel.getCheckPanel() != null &&
            m_MainPanel.getCheckPanel().isVisible()) {
             m_MainPanel.getCheckPanel().requestFocus();
        }else {
             scanpanel.getInstance().requestFocus();
        }
        
    }
    
    public void setupActions(iiiactionmanager actionMgr)
    {
        // The action and its table listener are created only once, so repeated entries do not
        // stack duplicate listeners.
        if (m_ClearActn == null)
        {
            new iiiimageloader();
            m_ClearActn = new iiiaction("Clear", "&Close",
                                            "Close", "Close",
                                            "close_file.png")
            {

                public void actionPerformed(ActionEvent e)
                {
                	// Close finishes the current check-in session, resets the scanned counter and
                	// status bar, and unticks no-holds through its action.
                	m_MainPanel.doCheckPanelDone();
                    m_MainPanel.getCheckPanel().doDone();
                    m_MainPanel.getCheckInPanel().resetScannedItemCounter();
                    m_MainPanel.getCheckInPanel().refreshStatusBar();
                    if ( m_CheckinNoHoldsItem.isSelected() )
                        m_CheckinNoHoldsItem.doClick();
                }
                
            };
            m_ClearActn.setEnabled(false);
            // Alt+Q triggers Close.
            m_ClearActn.putValue("AcceleratorKey",KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.ALT_MASK));
            m_MainPanel.getCheckInPanel().getTableModel().addTableModelListener(
                    new TableModelListener()
                    {

                        public void tableChanged(TableModelEvent e)
                        {
                            // Close stays enabled only while the check-in table has rows.
                            m_ClearActn.setEnabled( ((TableModel)e.getSource()).getRowCount() > 0 );
                        }
                       
                    });
        }
        
        actionMgr.add(iiiactionmanager.FILE_MENU,m_ClearActn, true);
    }

    public void removeActions(iiiactionmanager actionMgr)
    {
        if (m_ClearActn != null)
            actionMgr.remove(m_ClearActn);
        // The no-holds checkbox is removed by its action id, whether or not it was added.
        actionMgr.remove("Check-In No Holds");
    }
    
    public class CheckinNoHoldsAction extends iiiaction
    {
        public CheckinNoHoldsAction()
        {
            super("Check-In No Holds","&Check-In (Do Not Fulfill Holds)");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Reads the checkbox state after the click, so selected means the user just ticked it.
            if (((AbstractButton)e.getSource()).isSelected()) 
            {
                // A null authorization result means the user was refused or cancelled, and the box
                // is unticked again.
                if (user.getCurrentUser().getAuthorization(331, m_MainPanel) != null)
                {
                    m_MainPanel.getModeLabel().setText(getCheckinNoHoldsDisplayName());
                    if (AppContext.isWebSkin())
                        {
                            m_MainPanel.getModeLabel().setFont(SWLabelFont);
                        }
                    m_MainPanel.m_Protocol.setCheckinNoHoldsMode(true);
                } else {
                    if (m_CheckinNoHoldsItem.isSelected()) //they cancelled
                        m_CheckinNoHoldsItem.setSelected(false);
                }
            } else {
                // Unticking puts the plain mode name back on the label and turns the protocol's
                // no-holds mode off.
                m_MainPanel.getModeLabel().setText(getName());
                m_MainPanel.m_Protocol.setCheckinNoHoldsMode(false);
            }
        }
    }

    /**
     * Plain grid panel for the transit-box details; enabling and disabling it does nothing.
     */
    private class BriefBox extends iiipanel implements enableable {

        public BriefBox(GridLayout gridLayout) {
            super(gridLayout, true);
        }

        public void disableObject() {
        }

        public void enableObject() {
        }
    }
}

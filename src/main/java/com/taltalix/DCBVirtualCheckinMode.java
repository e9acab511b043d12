package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.security.authfunc;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 *  Class that creates + manages the Virtual MyItemCheckIn Panel.
 */
public class DCBVirtualCheckinMode extends milmainpanel.NavModeImpl 
{
    /**
     * Manages the "Not My Item" DCB check-in mode, which works inside the scan panel.
     */
    private scanpanel               m_ModePanel;
    private static final String     NAME = "Not My Item Check-In";
    public static final String      PANEL = "scan_panel";
    private SwingWorker             m_DCBVirtualCheckinLoader;
    private HashSet<authfunc>       m_AuthList;
    milcircmainpanel                m_MainPanel;
    public static milstring         m_String = milstring.getInstance();
    private iiiaction               m_ClearActn;

    /**
     *  Sole Constructor; creates a "NotMyItemCheckInMode Navigator Mode" object.
     */
    public DCBVirtualCheckinMode()
    {
            super( OptionKey.DCB_VIRTUAL_CHECKIN_MODE, "&Not My Item Check-In", 
                    "Not My Item Check-In", "NOT MY ITEM CHECK-IN" );
    }

    /**
     *  Method to build the NotMyItemCheckIn Navigator Mode Panel.
     *  @return  The mode panel.
     */
    public Object buildPanel()
    {
        // This is the same scanpanel.getInstance() call the My Item mode uses, so both modes
        // configure whatever panel it returns.
        m_ModePanel = scanpanel.getInstance();
        m_ModePanel.setAuthorization();
        // m_MainPanel is assigned only here. performSpecialOperation, doQuit, clear, refresh and
        // updateProperty all dereference it, so buildPanel must have run first.
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        return m_ModePanel;
    }

    /**
     *  Method to create a NotMyItemCheckIn Navigator Mode Panel Loader.
     */
    public void createLoader()
    {
        // The loader only calls buildPanel, so until it has run, m_ModePanel and m_MainPanel stay
        // unset.
        m_DCBVirtualCheckinLoader = new SwingWorker()
        {
            public Object construct()
            {
                return buildPanel();
            }
        };
    }

    /**
     *  Method to return the NotMyItemCheckIn Navigator Mode Panel Loader.
     *  @return  The mode panel loader.
     */
    public SwingWorker getLoader()
    {
        return m_DCBVirtualCheckinLoader;
    }

    /**
     *  Method to get the name of the mode.
     *  @return  The name of the mode.
     */
    public String getName() 
    {
        return NAME;
    }

    /**
     *  Method to set the mode panel for the mode.
     *  @param  panel  The mode panel.
     */
    public void setPanel( Object panel )
    {
        m_ModePanel = (scanpanel)panel;
    }

    /**
     *  Method to get the mode panel for the mode.
     *  @return  The mode panel.
     */
    public scanpanel getPanel()
    {
        return m_ModePanel;
    }

    /**
     *  Method to get the name of the mode panel for the mode.
     *  @return  The name of the mode panel for the mode.
     */
    public String getPanelName()
    {
        return PANEL;
    }

    /**
     *  Method to determine if the mode is selectable on the system.
     *  @return  true - if the mode is selectable on the system,
     *           false - otherwise.
     */
    public boolean isAvailable()
    {
        return ApplicationContext.Utils.systemIsDCB();
    }

    /**
     *  Method to return a string representation of the mode.
     *  @return  The string representation of the mode.
     */
    public String toString()
    {
        return milstring.getInstance().getString( NAME );
    }

    /**
     *  Method to get the list of permissions to add to the Authorization
     *  Manager if this mode is to be selectable.
     *  @return  The list of permissions.
     */
    public HashSet<authfunc> getPermissionsListToEnter()
    {
            // Built once and cached. Its single entry is the "checkin" function renamed with this
            // mode's name, e.g. "enter Not My Item Check-In mode".
            if( m_AuthList == null )
            {
                    m_AuthList = new HashSet<authfunc>(1);
                    authfunc item = milcircmainpanel.getAuthorizedFunction("checkin");
                    item.setName( m_String.getString("enter "+NAME+" mode") );
                    m_AuthList.add(item);
            }
            return m_AuthList;
    }

    /**
     *  Method to determine if authorization is required to select this mode.
     *  @return  true - if authorization is required to select this mode,
     *           false - otherwise.
     */
    public boolean authorizationRequiredToEnter()
    {
        return true;
    }

    /**
     *  Method to determine if the mode has a special operation to perform
     *  when the mode is selected.
     *  @return  true - if the mode has a special operation to perform,
     *           false - otherwise.
     */
    public boolean hasSpecialOperation()
    {
            return true;
    }

    /**
     *  Method to perform the special mode operation.
     *  This may be things like displaying dialogs.
     */
    public void performSpecialOperation()
    {
            // The scan field goes in the frame's search area, as in the other check-in modes.
            m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
            // The scan mode and the hidden back-date and fines controls are set before the cards
            // are shown.
            m_MainPanel.getCheckPanel().setScanMode( 2 );
            m_MainPanel.getCheckInPanel().setBackDateVisible(false);
            m_MainPanel.getCheckInPanel().setFinesVisible(false);

            iiipanel panel = getPanel();

            // Setup the actions for this mode.
            setupActions( iiiactionmanager.getManager(m_MainPanel) );

            m_MainPanel.showCard( panel.getName() );

            // Here the protocol is pointed at this mode before the scan and check-in cards are set
            // up.
            m_MainPanel.m_Protocol.setDCBCheckinMode(this);

            m_ModePanel.showScanPanel();
            m_ModePanel.hideBriefPatron();
            m_MainPanel.getCheckInPanel().setPatronPresent(false);
            // Add the check-in panel
            iiipanel workPanel = m_MainPanel.getCheckInPanel();
            // addCard and showCard both read this name back through getName(), so the two calls
            // stay in step.
            workPanel.setName( "check_in" );
            workPanel.startPanel();
            m_ModePanel.addCard( workPanel, workPanel.getName() );
            m_ModePanel.showCard( workPanel.getName() );

            m_ModePanel.setEnabled( true );

            // Clear out the current pieces of the UI if needed.
            clear();

            // Give the focus to the appropriate component.
            m_MainPanel.getCheckPanel().requestFocus();
    }

    /**
     *  Method to handle performing a quit.
     *  @return  true - if the quit was allowed,
     *           false - otherwise.
     */
    public boolean doQuit()
    {
        // Always returns true, so this mode never blocks a quit. Its menu action is removed on the
        // way out.
        m_MainPanel.getCheckPanel().doDone();
        removeActions( iiiactionmanager.getManager(m_MainPanel) );
        return true;
    }

    /**
     *  Method to eliminate data on screen. It is used by the mode to clear the
     *  mode.
     */
    public void clear()
    {
        m_MainPanel.getCheckInPanel().clearCharges();
        m_MainPanel.getCheckInPanel().clearTable();
    }

    /**
     *  Method to refresh data on screen as necessary.
     */
    public void refresh()
    {
        m_MainPanel.getCheckInPanel().putTodaysDate();
    }

    /**
     *  Method to update a property-based component in the mode.
     *  @param  propName  The name of the property to update.
     *  @param  value     The value to set the property to. 
     */
    public void updateProperty( String propName, Object value )
    {
        // If this is an item record...
        if( propName.equals("item_record") )
        {
            m_MainPanel.getCheckInPanel().loadTable();
            m_MainPanel.getCheckInPanel().setEnabled(true);

            requestFocus();
        }
    }
	    
    /**
     *  Method to ask for focus for the mode.
     */
    public void requestFocus()
    {
        // Focus goes through scanpanel.getInstance() rather than m_ModePanel.
        scanpanel.getInstance().requestFocus();
    }

    /**
     *  Method to setup the actions for this mode
     *  @param  actionMgr  The action manager for the main panel.
     */
    public void setupActions( iiiactionmanager actionMgr )
    {
        // Create the action for this menu item.
        if( m_ClearActn == null )
        {
            // The new object is discarded; only its construction is kept, and it runs before the
            // action that names an image file.
            new iiiimageloader();

            // Created once per mode object. Re-entering the mode re-adds the same action, so the
            // table listener below is registered only once.
            m_ClearActn = new iiiaction( "Clear", "&Close", "Close", "Close", "close_file.png" )
                {
                        public void actionPerformed( ActionEvent e )
                        {
                            // Closing finishes the check panel through the main panel first, then
                            // through the check panel itself.
                            m_MainPanel.doCheckPanelDone();
                            m_MainPanel.getCheckPanel().doDone();
                        }
                };

            // Starts disabled; the listener below enables it only while the check-in table has
            // rows.
            m_ClearActn.setEnabled(false);
            // Alt+Q triggers the same action as the Close menu item.
            m_ClearActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('Q',InputEvent.ALT_MASK));

            m_MainPanel.getCheckInPanel().getTableModel().addTableModelListener
                (
                    new TableModelListener()
                    {
                        @Override
                        public void tableChanged( TableModelEvent e )
                        {
                                // The state follows the row count on each table change, e.g. 0
                                // rows disables Close and 1 or more enables it.
                                m_ClearActn.setEnabled( ((TableModel)e.getSource()).getRowCount() > 0 );
                        }
                    }
                );
        }

        actionMgr.add( iiiactionmanager.FILE_MENU, m_ClearActn, true );
    }

    /**
     *  Method to remove the actions from the main panel that are defined by
     *  this submode.
     *  @param  actionMgr  The action manager for the main panel.
     */
    public void removeActions( iiiactionmanager actionMgr )
    {
            // The guard covers a quit when setupActions never ran.
            if ( m_ClearActn != null )
                    actionMgr.remove( m_ClearActn );
    }
}

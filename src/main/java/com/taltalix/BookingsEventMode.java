/*
 * Navigation sub-mode for bookings event maintenance. It is offered only when the
 * "has_mil_booking" option is true, and entry requires authorization function 393. createLoader
 * wraps buildPanel in a SwingWorker, and buildPanel creates the tab holder panel and also stores
 * the main panel. performSpecialOperation uses both fields, so buildPanel must run first. doQuit
 * tells a built panel to exit and always allows quitting.
 */
package com.taltalix;

import com.taltalix.circ.bookings.BookingsTabHolderPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class BookingsEventMode extends milmainpanel.NavModeImpl
{
	private BookingsTabHolderPanel m_ModePanel;
	private static final String NAME = "Bookings Event Maintenance";
    public static final String PANEL = "booking event panel";
	private SwingWorker m_BookingEventsLoader;
	private HashSet<authfunc> m_AuthList;
	milcircmainpanel m_MainPanel;

	public BookingsEventMode()
	{
		super( OptionKey.BOOKINGS_EVENT_MODE, "Bookings Event (&3)", "Bookings Event", "BOOKINGS EVENT" );
	}
	
    public Object buildPanel()
    {
    	m_ModePanel = new BookingsTabHolderPanel();
    	// Authorization is set before startPanel, so the panel starts with its permissions in
    	// place.
    	m_ModePanel.setAuthorization();
    	m_ModePanel.startPanel();
    	// Stored for performSpecialOperation, which revalidates and repaints it.
    	m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
    	return m_ModePanel;
    }
    
    public void createLoader()
    {
    	// A new worker on each call; getLoader returns the latest one, or null before the first
    	// call.
    	m_BookingEventsLoader = new SwingWorker()
        {
    		public Object construct()
    		{
    			return buildPanel();
    		}
    		
        };
    }
    
    public SwingWorker getLoader()
    {
    	return m_BookingEventsLoader;
    }
    
    public String getName() { return NAME; }
    
    public void setPanel(Object panel)
    {
    	// Casts, so any other panel type throws ClassCastException.
    	m_ModePanel = (BookingsTabHolderPanel)panel;
    }
    
    public BookingsTabHolderPanel getPanel()
    {
    	return m_ModePanel;
    }

    public String getPanelName() { return PANEL; }
    
    public boolean isAvailable()
    {
    	return EOFactory.getEOBoolean( "has_mil_booking", false );
    }
    
    public String toString() { return milstring.getInstance().getString(NAME); }

    public HashSet<authfunc> getPermissionsListToEnter()
    {
    	// Built on the first call and cached; later calls return the same one-element set.
    	if ( m_AuthList == null )
    	{
    		m_AuthList = new HashSet<authfunc>(1);
    		m_AuthList.add( authfunc.getFunction( 393 ) );
    	}
    	return m_AuthList;
    }
    
    public boolean authorizationRequiredToEnter() { return true; }
    
    public boolean hasSpecialOperation()
    {
        return true;
    }

    public boolean isSubMode() { return true; }

    /**
     * Expires bookings and reloads the panel.
     */
    public void performSpecialOperation()
    {
    	// Expires bookings before the reload, so the reloaded panel reflects the expiry.
    	milstdprotocol.expireBookings();
    	m_ModePanel.reloadPanel();
    	m_ModePanel.requestFocus();
    	m_MainPanel.revalidate();
    	m_MainPanel.repaint();
    }
    
    public boolean doQuit()
    {
        // Null when no panel has been built or set yet; quitting still succeeds.
        if(m_ModePanel != null)
        	m_ModePanel.exit();
        
        return true;
    }
}

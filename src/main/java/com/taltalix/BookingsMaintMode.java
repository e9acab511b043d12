/*
 * Navigation sub-mode for bookings maintenance. It is offered only when the "has_mil_booking"
 * option is true, and entry requires authorization function 392. createLoader wraps buildPanel in
 * a SwingWorker. buildPanel expires bookings, creates and authorizes the maintenance panel, stores
 * the main panel and then starts the panel. performSpecialOperation expires bookings again,
 * re-initializes the panel and refreshes the main panel, so it needs buildPanel to have run.
 * doQuit clears the loading message and cleans up a built panel, and always allows quitting.
 */
package com.taltalix;

import com.taltalix.circ.bookings.BookingsMaintPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class BookingsMaintMode extends milmainpanel.NavModeImpl
{
	private BookingsMaintPanel m_ModePanel;
	private static final String NAME = "Bookings Maintenance";
    public static final String PANEL = "bookings maintenance panel";
	private SwingWorker m_BookingsMaintLoader;
	private HashSet<authfunc> m_AuthList;
	milcircmainpanel m_MainPanel;

	public BookingsMaintMode()
	{
		super( OptionKey.BOOKINGS_MAINT_MODE, "Bookings Maintenance (&2)", "Bookings Maintenance", "BOOKINGS MAINTENANCE" );
	}
	
    public Object buildPanel()
    {
		// Expires bookings before the panel exists, so its first load excludes them.
		milstdprotocol.expireBookings();
        
        m_ModePanel = new BookingsMaintPanel();
        m_ModePanel.setAuthorization();
    	m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        
        // Started last, after authorization and after the main panel is stored.
        m_ModePanel.startPanel();
        return m_ModePanel;
    }
    
    public void createLoader()
    {
    	// A new worker on each call; getLoader returns the latest one, or null before the first
    	// call.
    	m_BookingsMaintLoader = new SwingWorker()
        {
    		public Object construct()
    		{
    			return buildPanel();
    		}
    		
        };
    }
    
    public SwingWorker getLoader()
    {
    	return m_BookingsMaintLoader;
    }
    
    public String getName() { return NAME; }
    
    public void setPanel(Object panel)
    {
    	// Casts, so any other panel type throws ClassCastException.
    	m_ModePanel = (BookingsMaintPanel)panel;
    }
    
    public BookingsMaintPanel getPanel()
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
    		m_AuthList.add( authfunc.getFunction( 392 ) );
    	}
    	return m_AuthList;
    }
    
    public boolean authorizationRequiredToEnter() { return true; }
    
    public boolean hasSpecialOperation()
    {
        return true;
    }

    /**
     * Expires bookings and reinitializes the panel.
     */
    public void performSpecialOperation()
    {
		// Expires bookings before initPanel, so the re-initialized panel reflects the expiry.
		milstdprotocol.expireBookings();

    	m_ModePanel.initPanel();
   		m_ModePanel.requestFocus();
   		// Revalidates and repaints the main panel that buildPanel stored, so the rebuilt content
   		// is laid out and shown.
   		m_MainPanel.revalidate();
      	m_MainPanel.repaint();
    }

    public boolean doQuit()
    {
        if(m_ModePanel != null)
        {
        	// Clears the loading message before cleanUp; both are skipped when no panel exists,
        	// and quitting still succeeds.
        	m_ModePanel.clearLoadingResultsMessage();
        	m_ModePanel.cleanUp();
        }
        
        return true;
    }

    public boolean isSubMode() { return true; }
   
}

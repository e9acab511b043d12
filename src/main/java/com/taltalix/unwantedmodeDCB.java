/*
 * Concrete return-unwanted mode that is offered only when the system is DCB. buildPanel picks up
 * the shared scanpanel singleton and the main panel, and the loader's worker does nothing but call
 * buildPanel. On entry, performSpecialOperation switches the check panel to scan mode 2, registers
 * the Close action and clears the old table. It then shows the unwanted panel as a card inside the
 * scan panel. The entry permission is a single function that is built lazily from an EOFactory
 * value.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class unwantedmodeDCB extends unwantedmode
{
   public static final String PANEL = "scan_panel";

	private scanpanel m_ModePanel;

	private SwingWorker m_UnwantedLoader;

   /**
    * Returned unchanged by getName, while toString passes it through milstring for display.
    */
   private static final String NAME = "INN-Reach - Return Unwanted Item";

   private HashSet<authfunc> m_AuthList;
   
	public unwantedmodeDCB() 
	{
		super( OptionKey.DCB_RETURN_UNCIRC_MODE, "Return &Uncirculated Item", "Return Uncirculated Item", "RETURN UNCIRCULATED ITEM" );
	}

	public Object buildPanel()
	{
      m_ModePanel = scanpanel.getInstance();
      m_ModePanel.setAuthorization();
		// This assignment is what the inherited clear, updateProperty, setupActions and doExit
		// depend on.
		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

		return( m_ModePanel );
	}
   
   public void createLoader()
   {
      // getLoader returns null until this has been called.
      m_UnwantedLoader = new SwingWorker()
      {
         public Object construct() 
         {
            return( buildPanel() );
         }
      };
   }
   
   public SwingWorker getLoader()
   {
      return( m_UnwantedLoader );
   }
   
   public String getName()
   {
      return( NAME );
   }
   
   public String getPanelName()
   {
      return( PANEL );
   }
   
   public scanpanel getPanel()
   {
      return( m_ModePanel );
   }
   
	public void setPanel( Object obj )
	{
      m_ModePanel = (scanpanel)obj;
	}

   public void performSpecialOperation()
   {
      m_MainPanel.getCheckPanel().setScanMode( 2 );

      iiipanel panel = getPanel();

      // The Close action is built here on the first entry and is re-added on later entries.
      setupActions( iiiactionmanager.getManager( m_MainPanel ) );
		m_MainPanel.showCard( panel.getName() );

      milcircmainpanel.m_Protocol.setCheckinMode( false, false, true );

      // Clear of any old stuff happens here.
      clear();

      m_ModePanel.hideBriefPatron();
      	
      iiipanel workPanel = m_MainPanel.getUnwantedPanel();
      // The name set here is the card key that addCard and showCard use just below.
      workPanel.setName( "unwanted" );
      workPanel.startPanel();

      m_ModePanel.addCard( workPanel, workPanel.getName() );
      m_ModePanel.showCard( workPanel.getName() );

      m_ModePanel.setEnabled( true );

      m_MainPanel.getCheckPanel().requestFocus();
   }

	public String toString()
	{
		return( milstring.getInstance().getString( NAME ) );
	}

   public HashSet<authfunc> getPermissionsListToEnter()
   {
      // Built on the first call and then reused, so the lookup and label translation run once per
      // instance.
      if( m_AuthList == null )
      {
         m_AuthList = new HashSet<authfunc>( 1 );
         int ts = EOFactory.getEOInt( "irpasswd_rm_unwantd", "milcirc", 116 );
         authfunc item = authfunc.getFunction( ts, m_String.getString( "enter Return Uncirculated Item mode" ) );
         m_AuthList.add( item );
      }
      
      return( m_AuthList );
   }
   
   public boolean isAvailable()
   {
      return( ApplicationContext.Utils.systemIsDCB() );
   }
}

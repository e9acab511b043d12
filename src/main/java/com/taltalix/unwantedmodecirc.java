/*
 * INN-Reach variant of the return-unwanted mode. It is available only when AppContext reports
 * INN-Reach as reachable, and it is marked as a sub-mode. It follows the DCB mode's entry path,
 * but also installs the check panel as the frame's search panel and reloads the unwanted table
 * right after clearing it. doQuit reverses the search panel and the Close action and hides the
 * back-to-browse button. Its entry permission comes from the authorized function looked up by
 * name.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

public class unwantedmodecirc extends unwantedmode
{
   public static final String PANEL = "scan_panel";

   private scanpanel m_ModePanel;

   private SwingWorker m_UnwantedLoader;

   private static final String NAME = "INN-Reach - Return Unwanted Item";

   private HashSet<authfunc> m_AuthList;

   public unwantedmodecirc() 
   {
      // Uses a different option key and labels from the DCB mode, but the same NAME text and panel
      // key.
      super( OptionKey.UNWANTED_MODE, "INN-Reach Return &Item", "Return Item", "Return Unwanted Item" );
   }

   public Object buildPanel()
   {
      m_ModePanel = scanpanel.getInstance();
      m_ModePanel.setAuthorization();
      m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

      return( m_ModePanel );
   }

   public void createLoader()
   {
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
      // Paired with doQuit, which sets the search panel back to null.
      m_MainPanel.m_Frame.setSearchPanel( m_MainPanel.getCheckPanel() );

      m_MainPanel.getCheckPanel().setScanMode( 2 );

      iiipanel panel = getPanel();

      setupActions( iiiactionmanager.getManager( m_MainPanel ) );
		m_MainPanel.showCard( panel.getName() );

      milcircmainpanel.m_Protocol.setCheckinMode( false, false, true );

      // Clear of any old stuff happens here.
      clear();
      
      // clear empties the table and this call fills it again, so the table is repopulated on
      // entry; the DCB mode leaves it empty at this point.
      m_MainPanel.getUnwantedPanel().loadTable( true );

      m_ModePanel.hideBriefPatron();
      	
      iiipanel workPanel = m_MainPanel.getUnwantedPanel();
      workPanel.setName( "unwanted" );
      workPanel.startPanel();

      m_ModePanel.addCard( workPanel, workPanel.getName() );
      m_ModePanel.showCard( workPanel.getName() );

      m_ModePanel.setEnabled( true );

      m_MainPanel.getCheckPanel().requestFocus();
   }

	/**
	 * Repeats the base doExit steps, finishing the check panel and dropping the actions, then
	 * undoes the frame changes made on entry.
	 */
	public boolean doQuit()
	{
      m_MainPanel.getCheckPanel().doDone();
		removeActions( iiiactionmanager.getManager( m_MainPanel ) );

      m_MainPanel.m_Frame.setSearchPanel( null );
      m_MainPanel.getCheckPanel().getBackToBrowseBtn().setVisible( false );
		
      return( true );
	}

   /**
    * Overrides the base version, so after an item_record update focus goes to the check panel
    * instead of the scanpanel singleton.
    */
   public void requestFocus()
   {
      m_MainPanel.getCheckPanel().requestFocus();
   }

	public String toString()
	{
		return( milstring.getInstance().getString( NAME ) );
	}

   public boolean isAvailable()
   {
      return( AppContext.isINNReachable() );
   }

   public HashSet<authfunc> getPermissionsListToEnter()
   {
      if( m_AuthList == null )
      {
         m_AuthList = new HashSet<authfunc>( 1 );
         authfunc item = milcircmainpanel.getAuthorizedFunction( "irreturnunwanted" );
         // The set is built only once, so the display name is applied to the item on the first
         // call only.
         item.setName( m_String.getString( "enter Return Uncirculated Item mode" ) );
         m_AuthList.add( item );
      }
      
      return( m_AuthList );
   }

   public boolean isSubMode()
   {
      return( true );
   }   
}

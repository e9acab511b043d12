/*
 * URL checker navigation mode whose availability depends on the has_urlcheck option. buildPanel
 * uses the has_urldb option to choose between a URL database report panel and a plain URL check
 * panel, then starts the chosen panel and applies authorization. The loader's worker does nothing
 * but call buildPanel. The remaining overrides either return constants or pass straight through to
 * the superclass.
 */
package com.taltalix;

import com.taltalix.urlcheck.URLCheckPanel;
import com.taltalix.urldb.report.URLDBReportPanel;

public class urlcheckermode extends milmainpanel.NavModeImpl
{
   /**
    * Holds whichever panel buildPanel picked, or one handed in through setPanel.
    */
   private iiipanel m_URLCheckPanel;
	
   private static final String NAME = "URL Checker";
   public static final String PANEL = "urlcheck panel";
   
   private SwingWorker m_URLCheckLoader;
   
	public urlcheckermode( )
	{
		super( OptionKey.URLCHECK_MODE_CAT, "URL Chec&ker", "URL Chec&ker", "URL Checker Functions" );
	}

	public Object buildPanel()
	{
      // Only a true has_urldb value selects the report panel; otherwise the plain URLCheckPanel is
      // built.
      if( EOFactory.getEOBoolean( "has_urldb", false ) == true )
      {
         m_URLCheckPanel = new URLDBReportPanel();
      }
      else
      {
         m_URLCheckPanel = new URLCheckPanel();
      }
      
      // startPanel runs before setAuthorization for whichever panel was picked.
      m_URLCheckPanel.startPanel();
      m_URLCheckPanel.setAuthorization();
      
		return( m_URLCheckPanel );
	}

   public void createLoader()
   {
      m_URLCheckLoader = new SwingWorker()
      {
			public Object construct() 
			{
				return( buildPanel() );
			}
		};
   }
   
   public boolean isAvailable()
   {
      // Availability uses a separate option from the has_urldb choice made in buildPanel.
      return( EOFactory.getEOBoolean( "has_urlcheck", false ) );
   }
   
   public SwingWorker getLoader()
   {
      return( m_URLCheckLoader );
   }
   
   public String getName()
   {
      return( NAME );
   }
   
	public void setPanel( Object obj )
	{
      m_URLCheckPanel = (iiipanel)obj;
	}  
   
   public iiipanel getPanel()
   {
      return( m_URLCheckPanel );
   }
   
	public String getPanelName()
   {
      return( PANEL );
	}
   
	/**
	 * Leaving this mode does no cleanup and returns true.
	 */
	public boolean doQuit()
	{
		return( true );
	}
   
   /**
    * These overrides only delegate to the superclass and leave its behaviour unchanged.
    */
   public String getActionID()
   {
      return( super.getActionID() );
   }
   
   public String getActionName()
   {
      return( super.getActionName() );
   }   
   
   public String getDescription()
   {
      return( super.getDescription() );
   }
   
	public OptionKey getOptionKey()
   {
      return( super.getOptionKey() );
	}
   
	public String getParentMenu()
   {
      return( super.getParentMenu() );
	}
   
   public boolean isEnabled()
   {
      return( super.isEnabled() );
   }
	
   public void setParentMenu( String sMenu )
   {
      super.setParentMenu( sMenu );
   }

	public String toString()
	{
		return( milstring.getInstance().getString( NAME ) );
	}
}

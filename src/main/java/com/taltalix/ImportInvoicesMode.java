/*
 * Navigation mode that shows the invoice import panel. buildPanel creates and authorizes a
 * MilApprev, either directly or through the SwingWorker made by createLoader.
 * performSpecialOperation then wires the panel's actions and loads shipments, so it needs a panel
 * from buildPanel or setPanel first.
 */
package com.taltalix;

import com.taltalix.acq.apprev.MilApprev;

public class ImportInvoicesMode extends milmainpanel.NavModeImpl
{

	private MilApprev m_ModePanel ;
	private static final String NAME = "Import Invoices" ;
	public static final String PANEL = "import invoices panel" ;
	private SwingWorker m_AsrsLoader ;

	public ImportInvoicesMode()
	{
		super( OptionKey.APPREV_MODE, "I&mport Invoices", "I&mport Invoices", NAME ) ;
	}

	public Object buildPanel()
	{
		m_ModePanel = new MilApprev() ;
		m_ModePanel.startPanel() ;
		m_ModePanel.setAuthorization() ;
		return m_ModePanel ;
	}

	/**
	 * This only wraps buildPanel: the panel is built when the returned worker runs, and getLoader
	 * returns null until this method has been called.
	 */
	public void createLoader()
	{
		m_AsrsLoader = new SwingWorker()
			{
				public Object construct()
				{
					return buildPanel() ;
				}
			} ;
	}

	public SwingWorker getLoader()
	{
		return m_AsrsLoader ;
	}

	public String getName()
	{
		return NAME ;
	}

	public void setPanel( Object panel )
	{
		m_ModePanel = ( MilApprev ) panel ;
	}

	public MilApprev getPanel()
	{
		return m_ModePanel ;
	}

	public String getPanelName()
	{
		return PANEL ;
	}

	public String toString()
	{
		return milstring.getInstance().getString( "Import Invoices" ) ;
	}

	public boolean hasSpecialOperation()
	{
		return true ;
	}

	public void performSpecialOperation()
	{
		m_ModePanel.setupActions( iiiactionmanager.getManager( AppContext.getAppContext().getMainPanel() ) ) ;
		m_ModePanel.loadShipments() ;
	}

	public boolean doQuit()
	{
		// Quitting succeeds even if no panel was ever built.
		if ( m_ModePanel != null )
		{
			m_ModePanel.quit() ;
		}
		return true ;
	}
}

/*
 * Plugs a send-bind-files screen into the main panel's navigation as a mode. buildPanel creates a
 * SendBindFile and keeps both it and its content pane. createLoader wraps buildPanel in a
 * SwingWorker whose construct runs it, and getLoader hands that worker out. The kept SendBindFile
 * is reused by doQuit and performSpecialOperation, while isAvailable gates the mode on two
 * EOFactory flags.
 */
package com.taltalix;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SendBindFilesMode extends milmainpanel.NavModeImpl
{
	/**
	 * Null until buildPanel runs. doQuit allows for that, but performSpecialOperation calls reinit
	 * on it directly, so buildPanel must come first.
	 */
	private SendBindFile   		m_SendBindFile;
	private JComponent		m_SendBindFilePanel;
	private static final String NAME 				= "Send Bind Files";
													
	public static final String	PANEL				= "send bind files ser";
													
	private SwingWorker			m_SendBindFilesLoader;
													
													
	public SendBindFilesMode()						
	{												
		super( OptionKey.SEND_BIND_FILES_MODE_SER, "&SendBind Ser", "Send Bind &Files", "Send Bind Files" );
	}												
													
	@Override
	public Object buildPanel()						
	{												
		m_SendBindFile = new SendBindFile();
		m_SendBindFilePanel = m_SendBindFile.getContentPane();
		return m_SendBindFilePanel;
	}												
													
	public void createLoader()
	{
		// getLoader returns null until this has been called.
		m_SendBindFilesLoader = new SwingWorker()					
							{
								public Object construct()
								{
									return buildPanel();
								}
							};
	}

	public SwingWorker getLoader()
	{
		return m_SendBindFilesLoader;
	}
	
	public String getName()
	{
		return NAME;
	}

	@Override
	public void setPanel( Object panel )
	{
		// The argument must be a JSplitPane, otherwise the cast throws ClassCastException.
		m_SendBindFilePanel = (JSplitPane) panel;
	}

	@Override
	public Object getPanel()
	{
		return m_SendBindFilePanel;
	}

	@Override
	public String getPanelName()
	{
		return PANEL;
	}

	@Override
	public boolean doQuit()
	{
		if (m_SendBindFile != null)
		{
			m_SendBindFile.quit();
		}
		return true;
	}

	@Override
	public boolean hasSpecialOperation()
	{
		return true;
	}

	@Override
	public void performSpecialOperation()
	{
		m_SendBindFile.reinit();
	}

	@Override
	public String getActionID()
	{
		return super.getActionID();
	}

	@Override
	public String getActionName()
	{
		return super.getActionName();
	}
	
	@Override
	public String getDescription()
	{
		return super.getDescription();
	}

	@Override
	public OptionKey getOptionKey()
	{
		return super.getOptionKey();
	}

	@Override
	public String getParentMenu()
	{
		return super.getParentMenu();
	}
	@Override
	public boolean isAvailable()
	{
		// Both has_ser_bind and has_bind_files must read true for the mode to be offered.
		return ( EOFactory.getEOBoolean("has_ser_bind",true) && EOFactory.getEOBoolean("has_bind_files", false));

	}

	@Override
	public boolean isEnabled()
	{
		return super.isEnabled();
	}
	
	@Override
	public void setParentMenu( String sMenu )
	{
		super.setParentMenu( sMenu );
	}
	
	@Override
	public String toString()
	{
		return milstring.getInstance().getString("Send Bind Files");
	}

}

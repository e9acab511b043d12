package com.taltalix;

import javax.swing.JFrame;

public class sierraApp extends iiiapplet 
{
	private JFrame m_frame;
	/**
	 * The login dialog is held as a JFrame, not a JDialog.
	 */
	private JFrame m_LoginDialog;
	
	/**
	 * Supplies the Sierra-specific main panel to the applet.
	 */
	protected milmainpanel createMainPanel()
	{
		return new SierraPanel();
	}

	/**
	 * Returns the option subkey used by this applet.
	 */
	public String getOptionSubkey()
	{
		// Selects the "Sierra" section of the stored options.
		return "Sierra";
	}

	/**
	 * Returns sierraApp's JFrame.
	 */
	public JFrame getFrame()
	{
		return m_frame;
	}

	/**
	 * Sets the frame associated with this sierraApp.
	 */
	public void setFrame(JFrame frame)
	{
		m_frame = frame;
	}

	/**
	 * Returns the login dialog associated with this sierraApp.
	 */
	public JFrame getLoginDialog()
	{
		return m_LoginDialog;
	}

	/**
	 * Sets the login dialog associated with this sierraApp.
	 */
	public void setLoginDialog(JFrame dialog)
	{
		m_LoginDialog = dialog;
	}
}

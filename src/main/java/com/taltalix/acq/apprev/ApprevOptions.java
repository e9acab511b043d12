package com.taltalix.acq.apprev;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Class stores the current options for the Approval Reviews module and provides
 * a panel to change them.
 */
public class ApprevOptions extends com.taltalix.ScrollableIIIPanel implements com.taltalix.MilSettingsPanel.Settings
{
	/**
	 * The stored values are "rdate" for the first button, "both" for the second, and "false" for
	 * Neither.
	 */
	private JRadioButton m_invDate_as_rdate;
	private JRadioButton m_invDate_as_rdate_odate;
	private JRadioButton m_neither;

	/**
	 * The stored values are "process" and "extended". If neither button is selected, updateOptions
	 * leaves the option unwritten.
	 */
	private JRadioButton m_default_to_process;
	private JRadioButton m_default_to_extended;
	private JPanel m_SettingsPanel;

	/**
	 * ApprevOptions - 
	 * Constructor.
	 */
	public ApprevOptions()
	{
		super(new BorderLayout());
		
		disableVerticalScrollBar(false);
		m_SettingsPanel = new JPanel();

		// today's date as receive date, as both receive and order date, or neither
		m_invDate_as_rdate = com.taltalix.computil.getJRadioButton("Use today's date as &receive date");
		m_invDate_as_rdate_odate = com.taltalix.computil.getJRadioButton("Use today's date as &both receive date and order date");
		m_neither = com.taltalix.computil.getJRadioButton("&Neither");

		ButtonGroup bg = new ButtonGroup();
		bg.add(m_invDate_as_rdate);
		bg.add(m_invDate_as_rdate_odate);
		bg.add(m_neither);
		
		m_default_to_process = com.taltalix.computil.getJRadioButton("Process tab is the default tab in AcceptReject");
		m_default_to_extended = com.taltalix.computil.getJRadioButton("Extended View tab is the default tab in AcceptReject");

		// This is a separate group, so the date choice and the tab choice do not clear each other.
		bg = new ButtonGroup();
		bg.add(m_default_to_process);
		bg.add(m_default_to_extended);
	}

	/**
	 * Changes the local settings (if necessary) to reflect the supplied options
	 */
	public void changeSettings(com.taltalix.loginOptions options)
	{
		//get setting
		String sSetting = options.getValue(com.taltalix.OptionKey.TODAY_AS_RDATE_ODATE, "false");
		
		//update the radio buttons to reflect that setting
		if (sSetting.equals("rdate"))
			m_invDate_as_rdate.setSelected(true);
		else if (sSetting.equals("both"))
			m_invDate_as_rdate_odate.setSelected(true);
		else 
			m_neither.setSelected(true);
			
		// An unset value reads as "false", which matches neither button, so the tab buttons keep
		// their current state. AcceptRejectCard treats anything other than "extended" as the
		// process tab.
		sSetting = options.getValue(com.taltalix.OptionKey.ACCEPTREJECT_DEFAULT_TAB, "false");
		
		if (sSetting.equals("process"))
			m_default_to_process.setSelected(true);
		else if (sSetting.equals("extended"))
			m_default_to_extended.setSelected(true);
	}

	/**
	 * Updates the supplied options with the options in the panel.
	 */
	public void updateOptions(com.taltalix.loginOptions options)
	{
		//get option string from the radio buttons
		if (m_invDate_as_rdate.isSelected())
			options.putValue(com.taltalix.OptionKey.TODAY_AS_RDATE_ODATE, "rdate");
		else if (m_invDate_as_rdate_odate.isSelected())
			options.putValue(com.taltalix.OptionKey.TODAY_AS_RDATE_ODATE, "both");
		else 
			options.putValue(com.taltalix.OptionKey.TODAY_AS_RDATE_ODATE, "false");
			
		//get which tab remains the default - process or extended
		if (m_default_to_process.isSelected())
			options.putValue(com.taltalix.OptionKey.ACCEPTREJECT_DEFAULT_TAB, "process");
		else if (m_default_to_extended.isSelected())
			options.putValue(com.taltalix.OptionKey.ACCEPTREJECT_DEFAULT_TAB, "extended");
	}

	/**
	 * Returns the title of these settings.
	 */
	public String getSettingsTitle()
	{
		return com.taltalix.milstring.getInstance().getString("Import Invoice");
	}

	private JPanel buildDatesPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new com.taltalix.stacklayout(3));
		panel.add(m_invDate_as_rdate);
		panel.add(m_invDate_as_rdate_odate);
		panel.add(m_neither);
		
		panel.setBorder(BorderFactory.createTitledBorder(
			com.taltalix.milstring.getInstance().getString("rdate and odate options")));

		return panel;
	}

	private JPanel buildARDefaultTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new com.taltalix.stacklayout(3));
		panel.add(m_default_to_process);
		panel.add(m_default_to_extended);
		
		panel.setBorder(BorderFactory.createTitledBorder(
			com.taltalix.milstring.getInstance().getString("AcceptReject default tab option")));
			
		return panel;
	}

	public com.taltalix.ScrollableIIIPanel getSettingsPanel()
	{
		// build the setting panel
		m_SettingsPanel.removeAll();
		m_SettingsPanel.setLayout(new com.taltalix.stacklayout(6));
		m_SettingsPanel.add(buildDatesPanel());		
		m_SettingsPanel.add(buildARDefaultTabPanel());		
		// Adding the same settings panel again moves it rather than adding a second copy.
		this.add(m_SettingsPanel, BorderLayout.CENTER);
		return this;
	}
}

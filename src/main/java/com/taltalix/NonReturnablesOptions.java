package com.taltalix;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Settings panel for the ArticleReach options.
 */
public class NonReturnablesOptions extends ScrollableIIIPanel implements MilSettingsPanel.Settings
{
	/**
	 * Both strings are resolved through milstring once, when the class loads.
	 */
	private static final String TITLE = milstring.getInstance().getString("Options For ArticleReach");
	private static final String TAB = milstring.getInstance().getString("ArticleReach");
	private JPanel m_SettingsPanel;
	
	public NonReturnablesOptions()
	{
		super(new BorderLayout());
		disableVerticalScrollBar(false);
		m_SettingsPanel = new JPanel();
	}
	
	/**
	 * This is an empty implementation of the interface method.
	 */
	public void changeSettings(loginOptions options)
	{
	}
	
	/**
	 * This is an empty implementation of the interface method.
	 */
	public void updateOptions(loginOptions options)
	{
	}
	
	public String getSettingsTitle()
	{
		 // Returns the tab label, not the border title.
		 return TAB;
	}
	
	/**
	 * Each call clears and restyles the same inner panel. Adding it to CENTER again leaves a
	 * single copy in the layout. Returns this panel itself.
	 */
	public ScrollableIIIPanel getSettingsPanel()
	{
		m_SettingsPanel.removeAll();
		m_SettingsPanel.setLayout(new stacklayout(1));
		m_SettingsPanel.setBorder(BorderFactory.createTitledBorder(TITLE));
		add(m_SettingsPanel, BorderLayout.CENTER);
		return this;
	}
}

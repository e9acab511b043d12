/*
 * Settings page for choosing single or multi window mode and for maximizing windows, plus static
 * queries that the rest of the program uses to read those choices from the options cache.
 * changeSettings copies stored options into the radio buttons and checkbox, updateOptions writes
 * them back and notifies WindowUtils, and getSettingsPanel lays the controls out. A static force
 * flag, set by every constructor, pins the mode to single: it hides the mode buttons, makes
 * isMultiMode return false and makes updateOptions store single.
 */
package com.taltalix;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MultiWinOptions extends iiiwizardpanel implements MilSettingsPanel.Settings
{
	private static MultiWinOptions m_MultiWinOptions;
	public static String MULTI_MODE = "multi";
	public static String SINGLE_MODE = "single";
	/**
	 * Static, so the most recently constructed instance decides it for all callers; the lazy
	 * construction in getInstance sets it to false.
	 */
	private static boolean m_bForceSingleWindowMode;

	private String m_sUserName;

	private JRadioButton m_SingleRb;
	private JRadioButton m_MultiRb;

	private JCheckBox m_MaximizeWindowsCb;

	private ScrollableIIIPanel m_SettingsPanel;

	 public MultiWinOptions(String sUserName)
	 {
		 this(sUserName, false);
	 }

	 public MultiWinOptions(String sUserName, boolean bForceSingleWindowMode)
	 {
		m_sUserName = sUserName;

		m_SettingsPanel = new ScrollableIIIPanel();
		m_SettingsPanel.disableVerticalScrollBar(false);

	 	m_MultiRb = computil.getJRadioButton("&Multi Window Mode");
	 	m_SingleRb = computil.getJRadioButton("Si&ngle Window Mode");
		ButtonGroup bgroup = new ButtonGroup();
		bgroup.add(m_MultiRb);
		bgroup.add(m_SingleRb);

		m_bForceSingleWindowMode = bForceSingleWindowMode;

		m_MaximizeWindowsCb = computil.getJCheckbox("Ma&ximize all windows");
 	}

 	public static MultiWinOptions getInstance()
 	{
 		if (m_MultiWinOptions == null)
 			m_MultiWinOptions = new MultiWinOptions("demo");
 		return m_MultiWinOptions;
 	}

	 public static boolean isMultiMode()
	 {
	 	if ( !m_bForceSingleWindowMode )
	 	{
			loginOptions userOpt = optionscache.getInstance();
			String sMode = userOpt.getValue(OptionKey.WINDOW_MODE);
			// Anything other than exactly "multi", including an absent value, means single mode.
			return (sMode != null && sMode.equals(MULTI_MODE));
		}
		else
		{
			return false;
		}
	 }

 	public static boolean isWindowMax()
 	{
		loginOptions userOpt = optionscache.getInstance();
		String sMode = userOpt.getValue(OptionKey.WINDOW_MAX);
		return (sMode != null && sMode.equals("true"));
 	}

	/**
	 * Whether windows being cascaded or tiled are to lose their maximized state. That is so in
	 * multi window mode, where each record window is a frame of its own that the arrangement
	 * places; a maximized frame would cover the others.
	 */
	public static boolean isAvoidMaximize()
	{
		return isMultiMode();
	}

	public void changeSettings(loginOptions options)
	{
		String sMode = options.getValue(OptionKey.WINDOW_MODE);
		if (sMode != null)
		{
			if (sMode.equals(MULTI_MODE) && !m_bForceSingleWindowMode )
				m_MultiRb.setSelected(true);
			else
				m_SingleRb.setSelected(true);
				
		}
		else // default is single
			m_SingleRb.setSelected(true);

		// don't switch if there are outstanding frames!
		m_SingleRb.setEnabled(!ShowRecord.hasFrames());

		// When WINDOW_MAX is absent, the checkbox keeps its current state.
		sMode = options.getValue(OptionKey.WINDOW_MAX);
		if (sMode != null)
			m_MaximizeWindowsCb.setSelected(sMode.equals("true"));
	}

	public void updateOptions(loginOptions options) {
		// When forced, single mode is written regardless of the radio buttons, which keeps the
		// stored value consistent with isMultiMode.
		if ( !m_bForceSingleWindowMode )
			options.putValue(OptionKey.WINDOW_MODE, ((m_MultiRb.isSelected()) ? MULTI_MODE : SINGLE_MODE));
		else
			options.putValue( OptionKey.WINDOW_MODE, SINGLE_MODE );
			
		// Stored as the strings "true" or "false", the form isWindowMax compares against.
		options.putValue(OptionKey.WINDOW_MAX, ((m_MaximizeWindowsCb.isSelected()) ? "true" : "false"));
		
		// Passes the value just stored, so WindowUtils also sees a forced single mode.
		WindowUtils.modeChanged(options.getValue(OptionKey.WINDOW_MODE));
	}

	public String getSettingsTitle()
	{
		return m_String.getString("Windows");
	}

	public ScrollableIIIPanel getSettingsPanel()
	{
		// Rebuilt on each call; removeAll first keeps repeated calls from stacking duplicate
		// copies of the controls.
		m_SettingsPanel.removeAll();
		m_SettingsPanel.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new stacklayout(3));
		if ( !m_bForceSingleWindowMode )
		{
			panel.add(m_SingleRb);
			panel.add(m_MultiRb);
		}
		panel.add(m_MaximizeWindowsCb);
		panel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Window Mode")));
		m_SettingsPanel.add(panel, BorderLayout.NORTH);
		return m_SettingsPanel;
	}
}

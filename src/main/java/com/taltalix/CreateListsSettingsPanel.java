/*
 * Edits four Create Lists boolean login options through checkboxes, created in the constructor but
 * laid out only when the panel is first requested. changeSettings copies each option into its
 * checkbox, and updateOptions writes each checkbox back as the string "true" or "false", so the
 * two calls round-trip the same four keys.
 */
package com.taltalix;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CreateListsSettingsPanel
	extends ScrollableIIIPanel
	implements MilSettingsPanel.Settings
{
	private JCheckBox m_LookupCallCb;
	private JCheckBox m_Lookup880Cb,
		m_SearchHoldingsCb;
	private JCheckBox m_DefaultViewToClassic;
	
	public CreateListsSettingsPanel()
	{
		super(new BorderLayout());
		disableVerticalScrollBar(false);
		
		m_LookupCallCb = computil.getJCheckbox("&Look up call numbers");
		m_SearchHoldingsCb = computil.getJCheckbox(
			"&Include coverage database information");
		m_Lookup880Cb = computil.getJCheckbox("Include &equivalent 880s");
		m_DefaultViewToClassic =
		    computil.getJCheckbox("Set &default view to Classic");
	}
	
	/**
	 * Replaces the BorderLayout given to the constructor with a stacklayout, and nests the
	 * checkboxes in an inner panel that becomes this panel's only child.
	 */
	private void initialize()
	{
		setLayout(new stacklayout(10));
		JPanel panel = new JPanel(new stacklayout(1));
		panel.add(m_LookupCallCb);

		//
		// Coverage database option only with webbridge, ppro or erm
		//
		if (EOFactory.getEOBoolean("has_webbridge", false) ||
			EOFactory.getEOBoolean("has_ppro", false) ||
			EOFactory.getEOBoolean("has_erm", false))
		{
			panel.add(m_SearchHoldingsCb);
		}

		panel.add(m_Lookup880Cb);
		panel.add(m_DefaultViewToClassic);
		add(panel);
	}
	
	public void changeSettings(loginOptions options)
	{
		m_LookupCallCb.setSelected(
			options.getBooleanValue(OptionKey.BOOL_LOOKUP_CALL));
		m_Lookup880Cb.setSelected(
			options.getBooleanValue(OptionKey.BOOL_LOOKUP_880));
		// Runs even when the coverage checkbox was left out of the layout, so that hidden option's
		// stored value is still read and written back unchanged.
		m_SearchHoldingsCb.setSelected(
			options.getBooleanValue(OptionKey.BOOL_SEARCH_HOLDINGS));
		m_DefaultViewToClassic.setSelected(
			options.getBooleanValue(OptionKey.BOOL_DEFAULT_VIEW_TO_CLASSIC));
	}
	
	public void updateOptions(loginOptions options)
	{
		options.putValue(OptionKey.BOOL_LOOKUP_CALL,
			m_LookupCallCb.isSelected() ? "true" : "false");
		options.putValue(OptionKey.BOOL_LOOKUP_880,
			m_Lookup880Cb.isSelected() ? "true" : "false");
		options.putValue(OptionKey.BOOL_SEARCH_HOLDINGS,
			m_SearchHoldingsCb.isSelected() ? "true" : "false");
		options.putValue(OptionKey.BOOL_DEFAULT_VIEW_TO_CLASSIC,
		    m_DefaultViewToClassic.isSelected() ? "true" : "false");
	}

	public String getSettingsTitle()
	{
		return milstring.getInstance().getString("Create Lists");
	}
	
	public ScrollableIIIPanel getSettingsPanel()
	{
		// After the first call the inner panel makes the count one, so initialize runs only once
		// and repeated requests return the same built panel.
		if(getComponentCount() == 0)
		{
			initialize();
		}
		return this;
	}
}

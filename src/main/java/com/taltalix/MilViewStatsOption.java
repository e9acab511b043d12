/*
 * Settings page with a single checkbox for viewing session statistics when closing. changeSettings
 * loads the box from the login options and updateOptions writes it back as the string "true" or
 * "false". createPanels rebuilds the layout on each call and returns the panel itself.
 */
package com.taltalix;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

class MilViewStatsOption extends ScrollableIIIPanel
    implements MilSettingsPanel.Settings {
    private static milstring m_String = milstring.getInstance();
    String m_sUserName;

    public MilViewStatsOption(String sUserName) {
        m_sUserName = sUserName;
        disableVerticalScrollBar(false);
        init();
    }

    private void init() {
        m_ViewStatistics = computil.getJCheckbox("&View session statistics upon closing ");
        UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
    }

    public ScrollableIIIPanel getSettingsPanel() {
        return createPanels();
    }

    public ScrollableIIIPanel createPanels() {
        // Clearing first keeps repeated calls from adding the titled panel twice.
        removeAll();
        setLayout(new BorderLayout());

        JPanel panel = new JPanel(new stacklayout(2));
        panel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Option for Viewing Session Statistics")));
        panel.add(m_ViewStatistics);

        add(panel, BorderLayout.NORTH);

        return this;
    }

    public void changeSettings(loginOptions options) {
        m_ViewStatistics.setSelected(options.getBooleanValue(OptionKey.VIEW_STATS_ON_CLOSE));
    }

    public String getSettingsTitle() {
        return m_String.getString("Session Statistics");
    }

    public void updateOptions(loginOptions options) {
        // The value is stored as a literal string, not as a boolean.
        options.putValue(OptionKey.VIEW_STATS_ON_CLOSE, (getViewOnClose() ? "true" : "false"));
    }

    public boolean getViewOnClose() {
        return m_ViewStatistics.isSelected();
    }

    private JCheckBox m_ViewStatistics;
}

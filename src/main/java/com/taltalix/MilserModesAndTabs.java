/*
 * Builds the options panel that chooses which record tabs are shown. It has five checkboxes
 * (Record, Card, Holdings, Routing, Holds), each stored as a boolean option. Either of two static
 * factories creates a TabsPanel over an iiioptfile or over loginOptions. Both run init, which
 * creates the checkboxes and makes the panel their item listener. pack lays the panel out and then
 * loads each checkbox from the options, save writes all five back as the strings "true" or
 * "false", and any checkbox change marks the panel's data as changed.
 */
package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Holder for the TabsPanel factories only. The private constructor keeps it from being
 * instantiated.
 */
public class MilserModesAndTabs
{
    // private constructor prevents instantiation of this class
    private MilserModesAndTabs()
    {
    }

    /**
     * Factory for per-program option files. Both factories end up in the same init.
     */
    public static TabsPanel getTabsPanel(iiioptfile optFile)
    {
        return new TabsPanel(optFile);
    }

    /**
     * Factory for login options. The parameter name shadows a field name, which the hiding warning
     * suppression covers.
     */
    public static TabsPanel getTabsPanel(@SuppressWarnings("hiding") loginOptions m_options)
    {
        return new TabsPanel(m_options);
    }

    /**
     * The panel listens to its own checkboxes so that any toggle can flag unsaved changes through
     * setDataChanged.
     */
    public static class TabsPanel extends miloptpanel implements ItemListener
    {
        /**
         * Each checkbox stays null until init runs from a constructor. pack and save rely on that
         * having happened.
         */
        private JCheckBox m_ShowRecordTab = null;
        private JCheckBox m_ShowCardTab = null;
        private JCheckBox m_ShowHoldingsTab = null;
        private JCheckBox m_ShowRoutingTab = null;
        private JCheckBox m_ShowHoldsTab = null;

        private TabsPanel(iiioptfile optFile)
        {
            super(optFile);
            init();
        }

        private TabsPanel(loginOptions m_options)
        {
            super(m_options);
            init();
        }

        /**
         * init only creates the checkboxes and attaches listeners. Layout and option values come
         * later in pack, so the panel is empty until pack is called.
         */
        private void init()
        {

            m_ShowRecordTab = computil.getJCheckbox("Record");
            m_ShowRecordTab.addItemListener(this);

            m_ShowCardTab = computil.getJCheckbox("Card");
            m_ShowCardTab.addItemListener(this);

            m_ShowHoldingsTab = computil.getJCheckbox("Holdings");
            m_ShowHoldingsTab.addItemListener(this);

            m_ShowRoutingTab = computil.getJCheckbox("Routing");
            m_ShowRoutingTab.addItemListener(this);

            m_ShowHoldsTab = computil.getJCheckbox("Holds");
            m_ShowHoldsTab.addItemListener(this);
        }

        /**
         * removeAll lets pack be called repeatedly to rebuild the layout from scratch.
         */
        public void pack()
        {
            removeAll();

            // set up a layout for the panel
            setLayout(new GridBagLayout());
            // Each checkbox takes a full row (REMAINDER), anchored north-west, with a 5-pixel gap
            // below it.
            iiigbc gbc = new iiigbc(GridBagConstraints.REMAINDER,GridBagConstraints.RELATIVE,
                1,1,0.0,0.0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0);
            // The glue constraint has weights 1,1 and BOTH fill. It soaks up the leftover space so
            // the checkboxes stay packed at the top.
            iiigbc glueGbc = new iiigbc(GridBagConstraints.REMAINDER,GridBagConstraints.RELATIVE,
                1,1,1,1, GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH);
            setLayout(new GridBagLayout());

            add(m_ShowRecordTab,gbc);
            add(m_ShowCardTab,gbc);
            add(m_ShowHoldingsTab,gbc);
            // The Routing checkbox is shown only when the has_ser_rout setting is true, which is
            // its default. When hidden, it still holds its loaded value, so save writes that value
            // back unchanged.
            if (EOFactory.getEOBoolean( "has_ser_rout", true ))
                add(m_ShowRoutingTab,gbc);
            add(m_ShowHoldsTab,gbc);
            milstring ms = milstring.getInstance();
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(ms.getString("Select Tabs to Display")),
                BorderFactory.createEmptyBorder(10,10,10,10)));

            // The glue is added last so it sits below every checkbox row.
            add(Box.createGlue(),glueGbc);

            // now initialize the panel
            setupPanel();
        }

        /**
         * Loading values after the listeners are attached means a setSelected that changes a
         * checkbox's state can fire itemStateChanged and mark data changed. Each missing key
         * defaults to showing the tab.
         */
        private void setupPanel()
        {
            m_ShowRecordTab.setSelected(getOptionsFile().getBooleanValue(OptionKey.SHOW_RECORD_TAB, true));
            m_ShowCardTab.setSelected(getOptionsFile().getBooleanValue(OptionKey.SHOW_CARD_TAB, true));
            m_ShowHoldingsTab.setSelected(getOptionsFile().getBooleanValue(OptionKey.SHOW_HOLDINGS_TAB, true));
            m_ShowRoutingTab.setSelected(getOptionsFile().getBooleanValue(OptionKey.SHOW_ROUTING_TAB, true));
            m_ShowHoldsTab.setSelected(getOptionsFile().getBooleanValue(OptionKey.SHOW_MILSER_HOLDS_TAB, true));
        }

        /**
         * All five keys are written on every save, including routing when its checkbox was not
         * laid out.
         */
        public void save()
        {
            getOptionsFile().putValue(OptionKey.SHOW_RECORD_TAB, m_ShowRecordTab.isSelected() ? "true" : "false");
            getOptionsFile().putValue(OptionKey.SHOW_CARD_TAB, m_ShowCardTab.isSelected() ? "true" : "false");
            getOptionsFile().putValue(OptionKey.SHOW_HOLDINGS_TAB, m_ShowHoldingsTab.isSelected() ? "true" : "false");
            getOptionsFile().putValue(OptionKey.SHOW_ROUTING_TAB, m_ShowRoutingTab.isSelected() ? "true" : "false");
            getOptionsFile().putValue(OptionKey.SHOW_MILSER_HOLDS_TAB, m_ShowHoldsTab.isSelected() ? "true" : "false");
        }

        /**
         * The event is not inspected. Any selection change of any checkbox marks the panel dirty.
         */
        public void itemStateChanged(ItemEvent e)
        {
            setDataChanged(true);
        }
    }
}

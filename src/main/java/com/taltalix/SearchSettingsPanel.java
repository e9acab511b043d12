/*
 * Edits search preferences in a settings dialog: the default search mode, plus FRBR display
 * defaults and thresholds. The constructor creates every widget once, and pack lays them out,
 * adding the FRBR section only when the has_frbr flag is on. changeSettings copies values from a
 * loginOptions into the widgets, and updateOptions copies them back, so a caller loads with the
 * first and saves with the second. The Show FRBR checkbox drives setupFRBR, both on load and
 * through itemStateChanged, to enable or disable the FRBR controls.
 */
package com.taltalix;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;


public class SearchSettingsPanel extends ScrollableIIIPanel
    implements MilSettingsPanel.Settings, ItemListener {

    /**
     * Each label is paired with its text field in the threshold grid, and setupFRBR enables or
     * disables the label together with that field.
     */
    private JLabel m_maxBibsLb;
    private JLabel m_maxWorksLb;
    private JLabel m_minManifestLb;
    private iiitextfield m_maxBibsTf;
    private iiitextfield m_maxWorksTf;
    private iiitextfield m_minManifestTf;
    /**
     * Two button groups: m_selectIndex and m_inputText hold the search default, and m_browseRb and
     * m_frbrRb hold the default FRBR tab. Only one button of each pair is stored in the options.
     */
    private JRadioButton m_selectIndex;
    private JRadioButton m_inputText;
    private JRadioButton m_browseRb;
    private JRadioButton m_frbrRb;
    private JCheckBox m_showFrbrCb;

    public SearchSettingsPanel() {
        disableVerticalScrollBar(false);
        final ButtonGroup tabDefaultButtonGroup;
        final ButtonGroup searchDefaultButtonGroup;
        m_maxBibsTf = new iiitextfield(10);
        m_maxWorksTf = new iiitextfield(10);
        m_minManifestTf = new iiitextfield(10);
        m_maxBibsLb = computil.
            getJLabelFor("&Bibliographic Records (maximum)", m_maxBibsTf);
        m_maxWorksLb = computil.
            getJLabelFor("&Works (maximum)", m_maxWorksTf);
        m_minManifestLb = computil.
            getJLabelFor("&Manifestations (minimum)", m_minManifestTf);

        // Search Default
        m_selectIndex = computil.getJRadioButton("Select inde&x");
        m_inputText = computil.getJRadioButton("Input &text", 0.0);
        searchDefaultButtonGroup = new ButtonGroup();
        searchDefaultButtonGroup.add(m_selectIndex);
        searchDefaultButtonGroup.add(m_inputText);

        m_showFrbrCb = computil.getJCheckbox("Show &FRBR");
        // Registering this panel as the listener makes each toggle of Show FRBR run setupFRBR
        // again.
        m_showFrbrCb.addItemListener(this);
        m_browseRb = computil.getJRadioButton("B&rowse Tab");
        m_frbrRb = computil.getJRadioButton("FRBR T&ab");
        tabDefaultButtonGroup = new ButtonGroup();
        tabDefaultButtonGroup.add(m_browseRb);
        tabDefaultButtonGroup.add(m_frbrRb);

        // The three threshold fields accept digits only, since their text is stored as numeric
        // FRBR limits.
        m_maxBibsTf.setNumericInputOnlyMode(true);
        m_maxWorksTf.setNumericInputOnlyMode(true);
        m_minManifestTf.setNumericInputOnlyMode(true);
        // pack must run after every widget exists, because it only arranges the components created
        // above.
        pack();
    }

    public String getSettingsTitle() {
        return "Search";
    }

    public void changeSettings(loginOptions options) {
        m_maxBibsTf.setText(options.getValue(OptionKey.FRBR_MAX_BIBS));
        m_maxWorksTf.setText(options.getValue(OptionKey.FRBR_MAX_WORKS));
        m_minManifestTf.setText(options.getValue(OptionKey.FRBR_MIN_MANIFEST));

        // Both radios of each pair are set from one boolean, so exactly one of them is selected.
        // For example, SEARCH_DEFAULT_SELECT_INDEX true selects Select index and clears Input
        // text.
        m_selectIndex.setSelected(options.getBooleanValue(OptionKey.SEARCH_DEFAULT_SELECT_INDEX));
        m_inputText.setSelected(!options.getBooleanValue(OptionKey.SEARCH_DEFAULT_SELECT_INDEX));

        m_browseRb.setSelected(options.getBooleanValue(OptionKey.SEARCH_DEFAULT_BROWSE_TAB));
        m_frbrRb.setSelected(!options.getBooleanValue(OptionKey.SEARCH_DEFAULT_BROWSE_TAB));
        m_showFrbrCb.setSelected(options.getBooleanValue(OptionKey.FRBR_SHOW_FRBR));
        // setSelected fires an item event only when the checkbox state actually changes. This call
        // brings the FRBR controls in line even when the loaded value equals the current one.
        setupFRBR();
    }

    public void updateOptions(loginOptions options) {
        options.putValue(OptionKey.FRBR_MAX_BIBS, m_maxBibsTf.getText());
        options.putValue(OptionKey.FRBR_MAX_WORKS, m_maxWorksTf.getText());
        options.putValue(OptionKey.FRBR_MIN_MANIFEST, m_minManifestTf.getText());

        // m_inputText and m_frbrRb are not stored, because they are the complement of their
        // partners. The FRBR values are written even when pack left the FRBR section out, since
        // the widgets exist either way.
        options.putBoolean(OptionKey.SEARCH_DEFAULT_SELECT_INDEX, m_selectIndex.isSelected());
        options.putBoolean(OptionKey.SEARCH_DEFAULT_BROWSE_TAB, m_browseRb.isSelected());
        options.putBoolean(OptionKey.FRBR_SHOW_FRBR, m_showFrbrCb.isSelected());
    }

    public ScrollableIIIPanel getSettingsPanel() {
        return this;
    }

    public void pack() {
        // Clearing first means that a second call to pack rebuilds the layout instead of adding
        // the same components twice.
        removeAll();
        setLayout(new stacklayout(5));
        JPanel p1 = new JPanel(new stacklayout(5));
        p1.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Search default")));
        p1.add(m_selectIndex);
        p1.add(m_inputText);
        add(p1);
        if (EOFactory.getEOBoolean("has_frbr", false)) {
            JPanel pDisplay = new JPanel(new stacklayout(2));
            pDisplay.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Default Display")));
            pDisplay.add(m_browseRb);
            pDisplay.add(m_frbrRb);

            // The grid holds three rows of label and field pairs, with the labels in the left
            // column.
            JPanel pThresholds = new JPanel(new GridLayout(3, 2));
            pThresholds.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Thresholds")));
            pThresholds.add(m_maxBibsLb);
            pThresholds.add(m_maxBibsTf);
            pThresholds.add(m_maxWorksLb);
            pThresholds.add(m_maxWorksTf);
            pThresholds.add(m_minManifestLb);
            pThresholds.add(m_minManifestTf);

            JPanel p2 = new JPanel();
            p2.setLayout(new stacklayout(5));
            p2.setBorder(BorderFactory.
                         createTitledBorder(milstring.getInstance().
                                            getString("Options for FRBR")));
            p2.add(m_showFrbrCb);
            p2.add(pDisplay);
            p2.add(pThresholds);
            add(p2);
        }
    }

    private void setupFRBR() {
        // Every FRBR control except the checkbox itself follows the checkbox state, so the tab
        // choice and the thresholds cannot be edited while Show FRBR is off.
        m_browseRb.setEnabled(m_showFrbrCb.isSelected());
        m_frbrRb.setEnabled(m_showFrbrCb.isSelected());
        m_maxBibsLb.setEnabled(m_showFrbrCb.isSelected());
        m_maxWorksLb.setEnabled(m_showFrbrCb.isSelected());
        m_minManifestLb.setEnabled(m_showFrbrCb.isSelected());
        m_maxBibsTf.setEnabled(m_showFrbrCb.isSelected());
        m_maxWorksTf.setEnabled(m_showFrbrCb.isSelected());
        m_minManifestTf.setEnabled(m_showFrbrCb.isSelected());
    }

    public void itemStateChanged(ItemEvent e) {
        System.out.println("itemStateChanged called ");
        // Only events from the Show FRBR checkbox matter; events from any other source are
        // ignored.
        if (e.getSource() == m_showFrbrCb)
            setupFRBR();
    }

}

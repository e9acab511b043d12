/*
 * Builds the Global Update settings page and moves its values to and from loginOptions. The page
 * holds a MARC type combo box, a max search results field and a busy-records review-file checkbox.
 * The constructor creates these widgets once, and getInstance hands out one shared instance made
 * with the fixed user name "guuser". changeSettings copies stored options into the widgets,
 * updateOptions writes the widget values back, and getSettingsPanel lays the same widgets out
 * again on every call. Which max-hits widget exists depends on AppContext.isWebSkin(), so every
 * method that touches it branches on that same check.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.NumberField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The UI components for the global update options.
 */
class globalupdateoptions extends iiiwizardpanel implements MilSettingsPanel.Settings {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static globalupdateoptions m_GlobalUpdateOptions;

    private String m_sUserName;

    private combobox m_MarcTypeCmb;

    private iiitextfield m_MaxHitsTf;

    private NumberField m_MaxHitsNF;

    private JCheckBox m_createBusyRFileCb;

    private ScrollableIIIPanel m_SettingsPanel;

    /**
     * Only one of m_MaxHitsTf and m_MaxHitsNF is created, chosen by AppContext.isWebSkin(); the
     * other stays null, so later code must use the same check before touching either.
     */
    public globalupdateoptions(String sUserName) {
        m_sUserName = sUserName;
        m_SettingsPanel = new ScrollableIIIPanel();
        m_SettingsPanel.disableVerticalScrollBar(false);

        m_MarcTypeCmb = new combobox();
        // Codes and descriptions are paired by position: "-" goes with "(ANY)", " " with
        // "(MARC21)", "c" with "(Chinese MARC)", and so on, so both lists must keep the same order
        // and length.
        m_MarcTypeCmb.setCodeVector(getMarcCodes(), true);
        m_MarcTypeCmb.setDescVector(getMarcDesc());

        if (!AppContext.isWebSkin()) {
            m_MaxHitsTf = new iiitextfield(5);
            m_MaxHitsTf.setAcceptKeys("0123456789");
        }
        else {
            m_MaxHitsNF = new NumberField(10);
        }

        m_createBusyRFileCb = computil.getJCheckbox("Create &Review File of Busy Records");
    }

    public static globalupdateoptions getInstance() {
        if (m_GlobalUpdateOptions == null) {
            m_GlobalUpdateOptions = new globalupdateoptions("guuser");
        }
        return m_GlobalUpdateOptions;
    }

    /**
     * Implementation of the MilSettingsPanel interface that loads the given login options into the UI components.
     */
    public void changeSettings(loginOptions options) {
        String sSetting = options.getValue(OptionKey.MARC_TYPE);
        // When no MARC type is stored, index 0 is selected, which is the "-" code shown as
        // "(ANY)".
        if (sSetting != null)
            m_MarcTypeCmb.setSelectedItem(sSetting);
        else
            m_MarcTypeCmb.setSelectedIndex(0);
        sSetting = options.getValue(OptionKey.GU_MAX_HITS);
        // The stored text is passed to whichever max-hits widget this skin created.
        if (!AppContext.isWebSkin()) {
            m_MaxHitsTf.setText(sSetting);
        }
        else {
            m_MaxHitsNF.setText(sSetting);
        }
        // true is passed as the default, so the checkbox starts checked when the option has never
        // been stored.
        m_createBusyRFileCb.setSelected(options.getBooleanValue(OptionKey.CREATE_BUSYRFILE, true));
    }

    /**
     * Implementation of the MilSettingsPanel interface that stores the values of the UI components in the given
     * login options.
     */
    public void updateOptions(loginOptions options) {
        System.out.println("putting options " + m_MarcTypeCmb.getCode());
        // The code, not the shown description, is stored; for example, picking "(KORMARC)" stores
        // "k".
        options.putValue(OptionKey.MARC_TYPE, m_MarcTypeCmb.getCode());
        // The field text is stored as typed; the label tells the user that 0 means no limit.
        options.putValue(OptionKey.GU_MAX_HITS, AppContext.isWebSkin() ? m_MaxHitsNF.getText() : m_MaxHitsTf.getText());
        options.putBoolean(OptionKey.CREATE_BUSYRFILE, m_createBusyRFileCb.isSelected());
    }

    /**
     * Implementation of the MilSettingsPanel interface.
     */
    public String getSettingsTitle() {
        return m_String.getString("Global Update");
    }

    /**
     * Implementation of the MilSettingsPanel interface.
     */
    public ScrollableIIIPanel getSettingsPanel() {
        // Removing every child before adding them again keeps repeated calls from stacking
        // duplicate components on the shared panel.
        m_SettingsPanel.removeAll();
        m_SettingsPanel.setLayout(new BorderLayout());
        JLabel marcTypeLabel = computil.getJLabel("&Choose a MARC Type");
        GridBagLayout gridbag = new GridBagLayout();
        JPanel p = new JPanel(gridbag);
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Options For Global Update")));
        // Labels sit in grid column 0, aligned to the line start and kept at natural size. Inputs
        // sit in column 1 and stretch horizontally. Each row spans two grid rows, which is why the
        // rows start at y 0, 2 and 4.
        gridbag.setConstraints(marcTypeLabel, new GridBagConstraints(0, 0, 1, 2, .5, .2, GridBagConstraints.LINE_START,
                                                                     GridBagConstraints.NONE, new Insets(0, 5, 2, 10),
                                                                     0, 0));
        p.add(marcTypeLabel);
        gridbag.setConstraints(m_MarcTypeCmb, new GridBagConstraints(1, 0, 1, 2, .5, .2, GridBagConstraints.LINE_END,
                                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2,
                                                                                                               10), 0, 0));
        p.add(m_MarcTypeCmb);

        JLabel maxHitsLabel = computil.getJLabel("&Max Search Results (0 for No Limit)");
        gridbag.setConstraints(maxHitsLabel, new GridBagConstraints(0, 2, 1, 2, .5, .2, GridBagConstraints.LINE_START,
                                                                    GridBagConstraints.NONE, new Insets(0, 5, 2, 10), 0,
                                                                    0));
        p.add(maxHitsLabel);

        // The same isWebSkin check as in the constructor picks the widget that actually exists.
        gridbag.setConstraints((AppContext.isWebSkin() ? m_MaxHitsNF : m_MaxHitsTf), new GridBagConstraints(1, 2, 1,
                                                                                                            2, .5, .2,
                                                                                                            GridBagConstraints.LINE_END,
                                                                                                            GridBagConstraints.HORIZONTAL,
                                                                                                            new Insets(0,
                                                                                                                       5,
                                                                                                                       2,
                                                                                                                       10),
                                                                                                            0, 0));
        p.add((AppContext.isWebSkin() ? m_MaxHitsNF : m_MaxHitsTf));
        // The checkbox takes the column 0 slot at y 4 and has no label beside it.
        gridbag.setConstraints(m_createBusyRFileCb, new GridBagConstraints(0, 4, 1, 2, .5, .2,
                                                                           GridBagConstraints.LINE_START,
                                                                           GridBagConstraints.NONE, new Insets(0, 5, 2,
                                                                                                               10), 0, 0));
        p.add(m_createBusyRFileCb);

        // Placing the form in the North region keeps it at the top at its preferred height instead
        // of stretching to fill the scrollable panel.
        m_SettingsPanel.add(p, "North");
        return m_SettingsPanel;
    }

    /**
     * The order here must match getMarcDesc, because the combo box pairs codes and descriptions by
     * index.
     */
    private Vector getMarcCodes() {
        Vector vCodes = new Vector();
        vCodes.add("-");
        vCodes.add(" ");
        vCodes.add("c");
        vCodes.add("r");
        vCodes.add("k");
        vCodes.add("u");
        return vCodes;
    }

    private Vector getMarcDesc() {
        milstring ms = milstring.getInstance();
        Vector vDesc = new Vector();
        vDesc.add(ms.getString("(ANY)"));
        vDesc.add(ms.getString("(MARC21)"));
        vDesc.add(ms.getString("(Chinese MARC)"));
        vDesc.add(ms.getString("(KORMARC)"));
        vDesc.add(ms.getString("(UKMARC)"));
        vDesc.add(ms.getString("(UNIMARC)"));
        return vDesc;
    }
}

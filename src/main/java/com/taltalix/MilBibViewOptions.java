/*
 * Builds the Display page of the settings dialog: book-jacket, brief-display, summary, browse,
 * skin and toolbar-icon controls, grouped under titled borders. The constructor creates every
 * component once through init; createPanels, which getSettingsPanel also returns, clears the panel
 * and lays those same components out again. changeSettings copies values from a loginOptions into
 * the controls, and updateOptions writes the controls back into a loginOptions. The static DCB
 * test decides whether the checkin-card checkbox is created at all, so every method that touches
 * it repeats that test.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Panel for setting the display login options
 */
public class MilBibViewOptions extends ScrollableIIIPanel implements MilSettingsPanel.Settings
{
    String m_sUserName;
    private JCheckBox m_ShowBookJacket;
    private JCheckBox m_ShowAllIfNoChildren;
    private JCheckBox m_DefaultToCheckinCardTab;
    private JCheckBox m_SuppressAuthority;
    private JCheckBox m_Show880Brief;
    private JCheckBox m_BriefLargeFonts;
    private JCheckBox m_CompactBrowse;
    private combobox m_SkinCombo;
    private JLabel skinLabel;
    private JLabel toolbarLabel;
    private JRadioButton m_IconWithLabel;
    private JRadioButton m_IconOnly;
    private ButtonGroup bg;

    /**
     * Computed once when the class loads. When it is true, m_DefaultToCheckinCardTab is never
     * created and stays null, so each use of that field must sit behind the same !m_bIsDCB test or
     * it would throw NullPointerException.
     */
    private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
    private static final milstring m_String = milstring.getInstance();

    public MilBibViewOptions(String sUserName)
    {
        super(new stacklayout(2));
        disableVerticalScrollBar(false);
        m_sUserName = sUserName;
        // The components must exist before createPanels, changeSettings or updateOptions run,
        // because those methods dereference them without null checks.
        init();
    }

    private void init()
    {



        // Create components
        //
        m_ShowBookJacket = computil.getJCheckbox("Show &Book Jacket or Program Image");
        m_ShowAllIfNoChildren = computil.getJCheckbox("If &no records to display, show all others");

        if(!m_bIsDCB)
        {
            // The "holdings_name" setting, which defaults to true, changes only the label wording.
            // Both branches map to the same DEFAULT_TO_CHECKIN_CARD_TAB option.
            if(EOFactory.getEOBoolean("holdings_name", true))
            {
                m_DefaultToCheckinCardTab = computil.getJCheckbox("Default to checkin card tab for holdings records");
            }
            else
            {
                m_DefaultToCheckinCardTab = computil.getJCheckbox("Default to checkin card tab for checkin records");
            }
        }

        m_SuppressAuthority = computil.getJCheckbox("Su&ppress authority records in Advanced Search browse");
        m_Show880Brief      = computil.getJCheckbox("Display &equivalent 880 fields");
        m_BriefLargeFonts       = computil.getJCheckbox("&Use larger fonts (does not affect patron record brief display)");

        m_CompactBrowse = computil.getJCheckbox("&Compact Browse");

        m_SkinCombo = new combobox();
        skinLabel = computil.getJLabelFor("&Skin: ", m_SkinCombo);
        // The code and description vectors are parallel: code "default" is shown as the localized
        // "Half Dome" and "calm" as "Glacier Point". The codes, not the descriptions, are what
        // changeSettings selects by and what updateOptions stores.
        Vector skinCodes = new Vector();
        skinCodes.add("default");
        skinCodes.add("calm");
        Vector skinDescs = new Vector();
        skinDescs.add(m_String.getString("Half Dome"));
        skinDescs.add(m_String.getString("Glacier Point"));
        m_SkinCombo.setCodeVector(skinCodes, false);
        m_SkinCombo.setDescVector(skinDescs);

       m_IconWithLabel = computil.getJRadioButton("Icon and label");
       m_IconOnly = computil.getJRadioButton("Icon only");
       // The toolbar label is attached to the first radio button only. The pair is grouped below.
       toolbarLabel = computil.getJLabelFor("&Toolbar Icon Display:", m_IconWithLabel);

        // The group makes the two radio buttons mutually exclusive. Neither button is selected
        // until changeSettings picks one.
        bg = new ButtonGroup();
        bg.add(m_IconWithLabel);
        bg.add(m_IconOnly);

        // A listener on the global UIManager is added for each panel instance constructed, and it
        // receives this panel.
        UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
    }

//-------------------------------------------------------------------------------------
    public ScrollableIIIPanel getSettingsPanel()
    {
        return createPanels();
    }

//-------------------------------------------------------------------------------------
    private boolean isIndexAuthorities()
    {
        // The option shows only when the "avs_rectypes" setting contains 'a'. For example, "ba"
        // returns true, while the default "b" returns false and hides the checkbox.
        String sAvsRectypes = EOFactory.getEOString("avs_rectypes", "b");
        // Display the option if bib and authority records are indexed together
        if(sAvsRectypes.indexOf((int)'a') < 0)
        {
            return false;
        }
        return true;
    }

//-------------------------------------------------------------------------------------
    public ScrollableIIIPanel createPanels()
    {
        // The previous group panels are cleared so that repeated calls do not stack duplicates.
        // The same component instances are reused and move into the new group panels.
        removeAll();

        milstring ms = milstring.getInstance();
        JPanel p = new JPanel(new stacklayout(1));
        p.setBorder(BorderFactory.createTitledBorder(ms.getString("Options for Bib View")));
        p.add(m_ShowBookJacket);
        add(p);

        p = new JPanel(new stacklayout(1));
        p.setBorder(BorderFactory.createTitledBorder(ms.getString("Brief Display")));
        p.add(m_Show880Brief);
        p.add(m_BriefLargeFonts);
        add(p);

        p = new JPanel(new stacklayout(1));
        p.setBorder(BorderFactory.createTitledBorder(ms.getString("Summary View")));
        p.add(m_ShowAllIfNoChildren);
        if(!m_bIsDCB)
        {
            p.add(m_DefaultToCheckinCardTab);
        }
        add(p);

        p = new JPanel(new stacklayout(1));
        p.setBorder(BorderFactory.createTitledBorder(ms.getString("Browse Options")));
        // When the checkbox is hidden it is still read by updateOptions, so
        // BROWSE_SHOW_AUTHORITIES is still written from its current state.
        if(isIndexAuthorities())
        {
            p.add(m_SuppressAuthority);
        }
        p.add(m_CompactBrowse);
        add(p);

        // Look And Feel
        p = new JPanel(new stacklayout(0));
        p.setBorder(BorderFactory.createTitledBorder(ms.getString("Look And Feel")));

        JPanel skinPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        skinPanel.add(skinLabel);
        skinPanel.add(m_SkinCombo);
        p.add(skinPanel);

        JPanel toolbarPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        toolbarPanel.add(toolbarLabel);
        toolbarPanel.add(m_IconWithLabel);
        toolbarPanel.add(m_IconOnly);
        p.add(toolbarPanel);

        add(p);

        return this;
    }

//-------------------------------------------------------------------------------------
    public void changeSettings(loginOptions options)
    {
        m_ShowBookJacket.setSelected(options.getBooleanValue(OptionKey.SHOW_BOOK_JACKET));
        m_Show880Brief.setSelected(options.getBooleanValue(OptionKey.SHOW_880_BRIEF));
        m_BriefLargeFonts.setSelected(options.getBooleanValue(OptionKey.BRIEF_DISPLAY_USE_LARGE_FONTS));
        m_ShowAllIfNoChildren.setSelected(options.getBooleanValue(OptionKey.SHOW_ALL_IF_NO_CHILDREN));
        if(!m_bIsDCB)
        {
            m_DefaultToCheckinCardTab.setSelected(options.getBooleanValue(OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB));
        }
        // The checkbox has the inverse meaning of the stored option: the option means show
        // authorities, the checkbox means suppress them. updateOptions inverts it back.
        m_SuppressAuthority.setSelected(!options.getBooleanValue(OptionKey.BROWSE_SHOW_AUTHORITIES));
        m_CompactBrowse.setSelected(options.getBooleanValue(OptionKey.BROWSE_COMPACT_VIEW));
        // A stored skin code is passed straight to the combo. When no value is stored, "default"
        // is used.
        m_SkinCombo.setSelectedItem(options.getValue(OptionKey.SKIN, "default"));
        String iconValue = options.getValue(OptionKey.TOOLBAR_ICON_DISPLAY, "both");
        // Any value other than exactly "icon", including the default "both", selects the
        // icon-and-label button.
        if (iconValue.equals("icon")) {
            m_IconOnly.setSelected(true);
        } else {
            m_IconWithLabel.setSelected(true);
        }
    }

//-------------------------------------------------------------------------------------
    public String getSettingsTitle()
    {
        return milstring.getInstance().getString("Display");
    }

//-------------------------------------------------------------------------------------
    public void updateOptions(loginOptions options) {
        options.putBoolean(OptionKey.SHOW_BOOK_JACKET, m_ShowBookJacket.isSelected());
        options.putBoolean(OptionKey.SHOW_880_BRIEF, m_Show880Brief.isSelected());
        options.putBoolean(OptionKey.BRIEF_DISPLAY_USE_LARGE_FONTS, m_BriefLargeFonts.isSelected());
        options.putBoolean(OptionKey.SHOW_ALL_IF_NO_CHILDREN, m_ShowAllIfNoChildren.isSelected());
        // Under DCB this key is not written, so the options keep whatever value they already held.
        if (!m_bIsDCB) {
            options.putBoolean(OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB, m_DefaultToCheckinCardTab.isSelected());
        }
        options.putBoolean(OptionKey.BROWSE_SHOW_AUTHORITIES, !m_SuppressAuthority.isSelected());
        options.putBoolean(OptionKey.BROWSE_COMPACT_VIEW, m_CompactBrowse.isSelected());
        options.putValue(OptionKey.SKIN, m_SkinCombo.getCode());

        // When a loader cache exists, the chosen skin code is also written into it and the cache
        // is saved immediately, apart from the loginOptions.
        if (iiiloader.getIIILoaderCache() != null) {
            iiiloader.getIIILoaderCache().setSkin(m_SkinCombo.getCode());
            iiiloader.getIIILoaderCache().saveCache();
        }
        // The strings written here, "both" and "icon", are the ones changeSettings compares
        // against when reading the option back.
        if (m_IconWithLabel.isSelected()) {
            options.putValue(OptionKey.TOOLBAR_ICON_DISPLAY, "both");
        } else {
            options.putValue(OptionKey.TOOLBAR_ICON_DISPLAY, "icon");
        }

    }
}

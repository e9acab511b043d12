/*
 * Settings page for claiming and binding. It offers a checkbox for copying the claim note to the
 * next claim, plus two radio buttons choosing how the Print Pull Slip Queue is sorted.
 * changeSettings loads stored loginOptions values into the controls, and updateOptions writes the
 * controls back under the same two keys. getSettingsPanel lays the controls out and groups the
 * radio buttons. It also forces the title sort on, so a stored call-number choice only shows if
 * changeSettings runs after it.
 */
package com.taltalix;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MilserClaimingOptions extends ScrollableIIIPanel
    implements MilSettingsPanel.Settings
{
    /**
     * Bound to OptionKey.COPY_CLAIM_NOTE.
     */
    private JCheckBox m_keepNote;
    /**
     * This button and m_sortLocCallnum are bound to OptionKey.PULLPRINT_SORT_OPTION. They are
     * exclusive only once getSettingsPanel has put them in a ButtonGroup.
     */
    private JRadioButton m_sortLocTitle;
    private JRadioButton m_sortLocCallnum;

    //--------------------------------------------------------------------------
    // public MilserClaimingOptions constructor
    //--------------------------------------------------------------------------

    public MilserClaimingOptions()
    {
        super(new stacklayout(2));

        // The argument false is passed to the superclass. Its effect on the vertical scroll bar is
        // decided there.
        disableVerticalScrollBar(false);

        m_keepNote = computil.getJCheckbox("&Copy claim note to next claim");

        m_sortLocTitle = computil.getJRadioButton("Sort \"Print Pull Slip Queue\" by location, then title");
        m_sortLocCallnum = computil.getJRadioButton("Sort \"Print Pull Slip Queue\" by location, then call number");
    }

    //--------------------------------------------------------------------------
    // void changeSettings
    //--------------------------------------------------------------------------

    public void changeSettings(loginOptions options)
    {
        // A missing COPY_CLAIM_NOTE entry defaults to true, so the checkbox starts selected on a
        // fresh login.
        boolean setting = options.getBooleanValue(OptionKey.COPY_CLAIM_NOTE,true);
        if(setting)
            m_keepNote.setSelected(true);
        else
            m_keepNote.setSelected(false);

        // A missing sort option defaults to the title constant. Any stored value other than the
        // call-number constant, compared ignoring case, also selects title.
        String pullprintSortOpt = options.getValue(OptionKey.PULLPRINT_SORT_OPTION,
                bindbox.Pullprint_Sort_Title);
        // Until the ButtonGroup exists, selecting one radio button does not deselect the other. A
        // leftover selection could then make updateOptions save title.
        if(pullprintSortOpt.equalsIgnoreCase(bindbox.Pullprint_Sort_Callnum))
            m_sortLocCallnum.setSelected(true);
        else
            m_sortLocTitle.setSelected(true);    // default to title
    }

    //--------------------------------------------------------------------------
    // void updateOptions
    //--------------------------------------------------------------------------

    public void updateOptions(loginOptions options)
    {
        // copy note to the next claim?
        if(m_keepNote.isSelected())
            options.putBoolean(OptionKey.COPY_CLAIM_NOTE,true);
        else
            options.putBoolean(OptionKey.COPY_CLAIM_NOTE,false);

        // sort option of "Print Pull Slip Queue"
        if(m_sortLocTitle.isSelected())
            options.putValue(OptionKey.PULLPRINT_SORT_OPTION,bindbox.Pullprint_Sort_Title);
        else
            options.putValue(OptionKey.PULLPRINT_SORT_OPTION,bindbox.Pullprint_Sort_Callnum);
    }

    //--------------------------------------------------------------------------
    // String getSettingsTitle
    //--------------------------------------------------------------------------

    public String getSettingsTitle()
    {
        // The title is looked up through milstring, so the shown text is whatever string the
        // application maps to this key.
        return milstring.getInstance().getString("Claiming/Binding");
    }

    //--------------------------------------------------------------------------
    // ScrollableIIIPanel getSettingsPanel
    //--------------------------------------------------------------------------

    public ScrollableIIIPanel getSettingsPanel()
    {
        // Removing all children first lets the panel be rebuilt on each call without adding the
        // same components twice.
        removeAll();

        // claiming options

        JPanel panel = new JPanel(new stacklayout(1));
        panel.add(m_keepNote);
        panel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Options For Claiming")));

        // binding options

        JPanel bindpanel = new JPanel(new stacklayout(2));
        // This resets the sort choice to title every time the panel is built, overriding any value
        // changeSettings set earlier.
        m_sortLocTitle.setSelected(true);
        // A new ButtonGroup on every call makes the two radio buttons mutually exclusive from here
        // on.
        ButtonGroup bg = new ButtonGroup();
        bg.add(m_sortLocTitle);
        bg.add(m_sortLocCallnum);
        bindpanel.add(m_sortLocTitle);
        bindpanel.add(m_sortLocCallnum);
        bindpanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Options For Binding")));

        // all together

        add(panel,BorderLayout.CENTER);
        // The claiming box goes in the centre and the binding box along the bottom of the page.
        add(bindpanel,BorderLayout.SOUTH);

        // The page returns itself, so the settings container shows this same rebuilt instance.
        return this;
    }

}

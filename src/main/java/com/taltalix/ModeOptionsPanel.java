/*
 * Options panel listing one checkbox for each application mode that can be switched on or off.
 * pack asks the main panel for all modes and keeps those that are available and have an option
 * key. Each kept mode gets a ModeButton whose checkbox is created lazily from the mode's boolean
 * option, which defaults to true. reset reloads the checkboxes from the given options and clears
 * the changed flag, save writes each checkbox back with putBoolean, and a checkbox toggle marks
 * data as changed.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ModeOptionsPanel extends miloptpanel implements ItemListener
{
    /**
     * Starts as an empty array so reset and save loop zero times before pack has built any
     * buttons.
     */
    private ModeButton[] m_modeButtons = new ModeButton[0];

    public ModeOptionsPanel(loginOptions optFile)
    {
        super(optFile);

        setLayout(new BorderLayout());
    }

    /**
     * For the per-program manager panels, whose options are an iiioptfile.
     */
    public ModeOptionsPanel(iiioptfile optFile)
    {
        super(optFile);

        setLayout(new BorderLayout());
    }

    /**
     * Each pack rebuilds both the buttons and the layout from the current mode list.
     */
    public void pack()
    {
        removeAll();

        createButtons();

        // Checkboxes are stacked vertically inside a scroll pane, so a long mode list stays
        // reachable.
        JPanel p = new JPanel(new stacklayout(5));
        for (int i = 0; i < m_modeButtons.length; i++)
            p.add(m_modeButtons[i].getButton());

        add(new JScrollPane(p), BorderLayout.CENTER);
    }

    /**
     * Listeners on the old buttons are detached before they are dropped, so the old checkboxes no
     * longer call itemStateChanged on this panel.
     */
    private void createButtons()
    {
        if (m_modeButtons != null)
        {
            for (int i = 0; i < m_modeButtons.length; i++)
                m_modeButtons[i].removeItemListener(this);
            m_modeButtons = null;
        }

        Vector modes = new Vector();
        milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
        // With no main panel, no modes are found and the array ends up empty.
        if (mainPanel != null)
        {
            List allModes = mainPanel.getAllModes();
            int cnt = allModes.size();
            for (int i = 0; i < cnt; i++)
            {
                AppMode mode = (AppMode)allModes.get(i);
                // Modes without an option key are skipped because there is no key to read or store
                // their on/off state.
                if (mode.isAvailable() && (mode.getOptionKey() != null))
                {
                    // Creating the button does not create its checkbox. addItemListener below
                    // creates it through getButton and sets its selection before the listener is
                    // attached, so loading values does not mark data changed.
                    ModeButton modeButton = new ModeButton(mode);
                    modeButton.addItemListener(this);
                    modes.add(modeButton);
                }
            }

        }

        // The Vector is copied into a typed array that the other methods loop over.
        m_modeButtons = new ModeButton[modes.size()];
        modes.copyInto(m_modeButtons);
    }

    /**
     * Sets (or reverts) back to original settings.
     */
    public void reset(loginOptions opts)
    {
        super.reset(opts);
        resetButtons();
    }

    public void reset(iiioptfile opts)
    {
        super.reset(opts);
        resetButtons();
    }

    /**
     * setSelected in each reset can fire itemStateChanged and set the changed flag.
     * setDataChanged(false) therefore has to come after the loop.
     */
    private void resetButtons()
    {
        for (int i = 0; i < m_modeButtons.length; i++)
            m_modeButtons[i].reset();

        setDataChanged(false);
    }

    /**
     * Applies current settings.
     */
    public void save()
    {
        // Each mode's option is written with putBoolean under its own option key.
        for (int i = 0; i < m_modeButtons.length; i++)
        {
            m_modeButtons[i].save();
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        setDataChanged(true);
    }

    /**
     * Pairs one AppMode with its checkbox. The checkbox stays null until first asked for, and
     * every accessor except removeItemListener goes through getButton.
     */
    private class ModeButton
    {
        private AppMode im_mode;
        private JCheckBox im_checkBox;

        private ModeButton(AppMode mode)
        {
            im_mode = mode;
        }

        public void reset()
        {
            // A missing option key reads as true, so a mode is shown unless it was switched off.
            setSelected(getOptionsFile().getBooleanValue(im_mode.getOptionKey(), true));
        }

        public void save()
        {
            getOptionsFile().putBoolean(im_mode.getOptionKey(), isSelected());
        }

        /**
         * On the first call the checkbox is built with the mode's action name as its label, and
         * its state is read from the options.
         */
        private JCheckBox getButton()
        {
            if (im_checkBox == null)
            {
                im_checkBox = computil.getJCheckbox(im_mode.getActionName());
                im_checkBox.setSelected(getOptionsFile().getBooleanValue(im_mode.getOptionKey(), true));
            }

            return im_checkBox;
        }

        public boolean isSelected()
        { return getButton().isSelected(); }

        public void setSelected(boolean b)
        { getButton().setSelected(b); }

        public void addItemListener(ItemListener l)
        { getButton().addItemListener(l); }

        public void removeItemListener(ItemListener l)
        {
            // The null check keeps a checkbox from being created just to remove a listener from
            // it.
            if (im_checkBox != null)
                im_checkBox.removeItemListener(l);
        }
    }
}

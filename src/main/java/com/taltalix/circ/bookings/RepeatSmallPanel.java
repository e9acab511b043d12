/*
 * Shows a read-only summary of repeat settings that are edited in a RepeatPanel opened from the
 * Setup button. pack builds the grid once and blanks the display. showPopUp caches the RepeatPanel
 * state and waits for the dialog's response. On OK, setRepeatParameterDisplay copies the settings
 * into the labels and check boxes; on any other response the cached state is restored. A
 * CardLayout holder swaps a weekday check-box row and a single text label in the same grid cell.
 * One RepeatPanel instance is reused for every dialog and returned by getRepeatPanel, so settings
 * carry over between openings.
 */
package com.taltalix.circ.bookings;

import com.taltalix.SierraJCheckBox;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class RepeatSmallPanel extends iiipanel {

    /**
     * The editable settings behind the summary; created once and reused by every showPopUp, so
     * choices persist between dialog openings.
     */
    private RepeatPanel m_repeatPanel = null;

    /**
     * Used as the dialog owner when not null; otherwise showPopUp passes this panel itself.
     */
    private iiipanel m_iiipanelParent;
    /**
     * Looked up through m_String for the border text, but passed unchanged as the dialog title and
     * to the RepeatPanel constructor.
     */
    private String m_sFrameTitle;

    /**
     * Sits in grid cell (2,4) and shows either the text card or the check card, selected by name
     * in setRepeatParameterDisplay and clearSettingsDisplay.
     */
    private JPanel m_jPanelCardHolder = new JPanel();
    private JPanel m_jPanelTextCard = new JPanel();
    private JPanel m_jPanelCheckCard = new JPanel();

    private static final milstring m_String= milstring.getInstance();

    private JButton m_jButtonSetup = computil.getJButton("&Setup Repeats");

    // Translucent widgets to show repeat specs.
    private JCheckBox m_jCheckBoxMon = new SierraJCheckBox();
    private JCheckBox m_jCheckBoxTue = new SierraJCheckBox();
    private JCheckBox m_jCheckBoxWed = new SierraJCheckBox();
    private JCheckBox m_jCheckBoxThu = new SierraJCheckBox();
    private JCheckBox m_jCheckBoxFri = new SierraJCheckBox();
    private JCheckBox m_jCheckBoxSat = new SierraJCheckBox();
    private JCheckBox m_jCheckBoxSun = new SierraJCheckBox();

    private JLabel m_jLabelRepeatPeriod = new JLabel();     // Type of repeats: None, daily, weekly, monthly...
    private String m_sLabelEndsOn = "Ends on:";
    private String m_sLabelEndsAfter = "Ends after:";
    private String m_sLabelRepeat = "Repeat:";
    private String m_sLabelRepeatEvery = "Repeat every:";
    private String m_sLabelSelectedDays = "Selected days:";
    private JLabel m_jLabelRepeatEveryCond = new JLabel();      // Number of days/weeks repeats.
    private JLabel m_jLabelEndsOn = computil.getJLabel(m_sLabelEndsOn);         // Ends on or ends after
    private JLabel m_jLabelEndCond = new JLabel();              // Last day repeats or number of repeats
    private JLabel m_jLabelRepeatEvery = computil.getJLabel(m_sLabelRepeatEvery);
    /**
     * Created in pack rather than here, so it stays null until pack runs; the constructor calls
     * pack before anything else can use it.
     */
    private JLabel m_jLabelSelectedDays;
    private JLabel m_jLabelRepeat = computil.getJLabel(m_sLabelRepeat);
    /**
     * Its text is replaced by the second tab-separated token in the monthly case and reset to a
     * single space by clearSettingsDisplay.
     */
    private JLabel jLabelRow3Right // Instead of using check boxes, uses a simple label for monthly.
            = new JLabel(RepeatPanel.REPEAT_MONTHLY_EVERY_STRING);


    /**
     * Parent and title must be stored before pack, because pack reads m_sFrameTitle for the border
     * and for the RepeatPanel.
     */
    public RepeatSmallPanel(iiipanel iiipanelParent, String sFrameTitle) {
        m_iiipanelParent = iiipanelParent;
        m_sFrameTitle = sFrameTitle;
        pack();
    }

    @Override
    public void pack() {
        // Grid rows: 1 Setup button across two columns, 2 period, 3 repeat interval, 4 selected
        // days with the card holder, 5 end condition; column 1 holds captions and column 2 holds
        // values.
        setLayout(new GridBagLayout());

        setBorder(
                new TitledBorder(
                        BorderFactory.createLineBorder(Color.black, 1),
                        m_String.getString(m_sFrameTitle)));
        // Replaces the label made at field initialisation; this new instance is the one added to
        // the grid and updated by the other methods.
        m_jLabelRepeatEvery = computil.getJLabel(m_sLabelRepeatEvery);
        m_jLabelSelectedDays = new JLabel(m_sLabelSelectedDays);
        
        // Disabled so the boxes only mirror the weekly selection; days are changed through the
        // dialog.
        m_jCheckBoxMon.setEnabled(false);
        m_jCheckBoxTue.setEnabled(false);
        m_jCheckBoxWed.setEnabled(false);
        m_jCheckBoxThu.setEnabled(false);
        m_jCheckBoxFri.setEnabled(false);
        m_jCheckBoxSat.setEnabled(false);
        m_jCheckBoxSun.setEnabled(false);

        m_jPanelTextCard.setLayout(new GridBagLayout());
        m_jPanelCardHolder.setLayout(new CardLayout());
        m_jPanelCheckCard.setLayout(new GridBagLayout());

        add(m_jButtonSetup,
                new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0
                        , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        add(m_jLabelRepeatEvery,
                new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 0, 0));

        add(m_jLabelRepeat,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 0, 0));

        add(m_jLabelRepeatPeriod,
                new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        add(m_jLabelRepeatEveryCond,
                new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        add(m_jLabelSelectedDays,
                new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 0, 0));

        add(m_jLabelEndsOn,
                new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 0, 5));

        add(m_jLabelEndCond,
                new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Negative top and bottom insets of 5 pixels reduce the height the card holder adds to row
        // 4.
        add(m_jPanelCardHolder,
                new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(-5, 0, -5, 0), 0, 0));

        // The days occupy columns 0 to 6 of one row, Monday first; only Sunday gets a right inset
        // of 5.
        m_jPanelCheckCard.add(m_jCheckBoxMon,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jPanelCheckCard.add(m_jCheckBoxTue,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jPanelCheckCard.add(m_jCheckBoxWed,
                new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jPanelCheckCard.add(m_jCheckBoxThu,
                new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jPanelCheckCard.add(m_jCheckBoxFri,
                new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jPanelCheckCard.add(m_jCheckBoxSat,
                new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jPanelCheckCard.add(m_jCheckBoxSun,
                new GridBagConstraints(6, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        m_jPanelTextCard.add(jLabelRow3Right,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // These names are the keys later passed to CardLayout.show; renaming one here means
        // renaming it at both show calls.
        m_jPanelCardHolder.add(m_jPanelTextCard, "m_jPanelTextCard");
        m_jPanelCardHolder.add(m_jPanelCheckCard, "m_jPanelCheckCard");

        m_jButtonSetup.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) { showPopUp();   }
                });
                
        // pack runs from the constructor while m_repeatPanel is still null, so the shared
        // RepeatPanel is created here.
        if (m_repeatPanel == null) {
            m_repeatPanel = new RepeatPanel(false, m_sFrameTitle);
        }

        // Measured while the labels still hold their construction text, before
        // clearSettingsDisplay shrinks them to single spaces, then fixed as both minimum and
        // preferred size so the panel keeps that size.
        Dimension d1 = getPreferredSize();
        setMinimumSize( d1 );
        setPreferredSize( d1 );

        // Remove all the stuff that isn't valid or that we don't want to
        // show just yet - especially if the dialog is hidden and just waiting
        // to be shown again later.
        clearSettingsDisplay();
        // After clearing, the period shows the looked-up "None" text, since clearSettingsDisplay
        // does not touch this label.
        m_jLabelRepeatPeriod.setText( m_String.getString( "None" ) );
    }

    public void showPopUp() {
        if (m_repeatPanel == null) {
            m_repeatPanel = new RepeatPanel(false, this.m_sFrameTitle);
        }
        // The dialog embeds the shared RepeatPanel itself, so edits land directly in it and must
        // be undone on cancel.
        milmsgbox dlg = new milmsgbox( m_sFrameTitle, milmsgbox.PLAIN_DIALOG);
        dlg.addObjElement( m_repeatPanel );
        JButton okButton = dlg.addOptButton( "&OK" );
        dlg.setDefaultButton( okButton );
        dlg.addOptButton( "&Cancel" );
        dlg.setInitFocusElement( m_repeatPanel );

        // Remember the current settings so they can be restored if the
        // dialog is not confirmed with OK.
        m_repeatPanel.cacheRepeatPanelState();

        // OK was added as the first option, and a response of 0 is treated as OK; any other value,
        // such as Cancel, restores the state cached just before showing.
        int iResponse = ((Integer)   dlg.showDialog(
                m_iiipanelParent != null ? m_iiipanelParent : this )).intValue();
        if(iResponse == 0) {
            setRepeatParameterDisplay( m_repeatPanel );
        } else {
            m_repeatPanel.restoreRepeatPanelState();
        }
    }

    /**
     * Fill in params based upon the repeat panel state.
     * 
     * @param repeatPanel the panel holding the chosen repeat settings
     */
    private void setRepeatParameterDisplay( RepeatPanel repeatPanel )
    {
        // Clearing first stops values from an earlier choice lingering, for example weekly check
        // boxes after switching to monthly.
        clearSettingsDisplay();
        m_jLabelRepeatPeriod.setText(repeatPanel.getComboBoxText());

        // Index 0 returns at once, leaving the end-condition row blank; 2 fills the weekly rows, 3
        // the monthly row; any other index falls to default and shows only the period and end
        // condition.
        switch( repeatPanel.getComboBoxIndex() ) {
            case 0:
                // Nothing further to check or display.
                return;

            case 2:
                // Display the corresponding Repeat ____ Every widget
                m_jLabelRepeatEveryCond.setText( new Integer(repeatPanel.getRepeatsEvery()).toString() );
                m_jLabelRepeatEvery.setText(m_String.getString(m_sLabelRepeatEvery));

                // Put up the check boxes for selected days.
                m_jLabelSelectedDays.setText(m_String.getString(m_sLabelSelectedDays));
                m_jCheckBoxMon.setSelected(repeatPanel.getCheckBoxMon());
                m_jCheckBoxTue.setSelected(repeatPanel.getCheckBoxTues());
                m_jCheckBoxWed.setSelected(repeatPanel.getCheckBoxWeds());
                m_jCheckBoxThu.setSelected(repeatPanel.getCheckBoxThurs());
                m_jCheckBoxFri.setSelected(repeatPanel.getCheckBoxFri());
                m_jCheckBoxSat.setSelected(repeatPanel.getCheckBoxSat());
                m_jCheckBoxSun.setSelected(repeatPanel.getCheckBoxSun());

                ((CardLayout)m_jPanelCardHolder.getLayout()).show( m_jPanelCardHolder, "m_jPanelCheckCard" );
                break;

            case 3:
                // The formatted repeat line holds the label and the row text, tab separated.
                StringTokenizer st = new StringTokenizer(
                    repeatPanel.formattedRepeatLine(),
                    "\t" );
                if (st.hasMoreTokens()) {
                    m_jLabelSelectedDays.setText(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    jLabelRow3Right.setText(st.nextToken());
                }
                break;

            default:
                break;
        }

        // Reached for every index except 0; the caption and value come from either the end date or
        // the repeat count.
        if (repeatPanel.isEndsOn()) {
            m_jLabelEndsOn.setText(m_String.getString(m_sLabelEndsOn));
            m_jLabelEndCond.setText(repeatPanel.getEndsOnDate());
        } else {
            m_jLabelEndsOn.setText(m_String.getString(m_sLabelEndsAfter));
            m_jLabelEndCond.setText(repeatPanel.getEndsAfterCount());
        }
    }

    /**
     * Called from pack and at the start of setRepeatParameterDisplay; it leaves the period label
     * and check-box selections alone, hiding the boxes by showing the text card instead.
     */
    private void clearSettingsDisplay() {
        // Row 3 for monthly.
        jLabelRow3Right.setText( " " );

        // Show an empty title line, but pad the labels with a space so
        // they don't dissappear completely - or else, if there are no
        // labels, then there's a gap in the small GUI.
        
        m_jLabelEndsOn.setText( " " );
        m_jLabelEndCond.setText( " " );

        // Weekly row.
        m_jLabelRepeatEveryCond.setText( " " );
        m_jLabelRepeatEvery.setText( " " );
        m_jLabelSelectedDays.setText( " " );

        ((CardLayout) m_jPanelCardHolder.getLayout()).show( m_jPanelCardHolder, "m_jPanelTextCard" );
    }


    /**
     * Use this method to get the RepeatPanel behind this miniature
     * display panel.
     *
     * @return a handle to current repeat settings.
     */
    public RepeatPanel getRepeatPanel()
    {
        // Not null after construction, because pack creates the panel; it holds the last confirmed
        // settings, since cancelled edits are restored.
        return m_repeatPanel;
    }

}

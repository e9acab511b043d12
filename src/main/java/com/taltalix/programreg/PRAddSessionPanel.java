/*
 * Builds the Swing panel for entering one or more sessions of a section record: a first starting
 * date/time, a duration in hours and minutes, optional daily, weekly or monthly repeats, and a
 * summary that is either typed or generated. showAndAddSessions drives the flow. showAndValidate
 * shows the panel in an OK/Cancel message box until isValidState passes or the user cancels, and
 * the first start plus the repeat dates from the inner PRRepeatPanel then go, with one shared
 * duration, to the session tab or to MilProgUtil. The outer panel listens to its own controls and
 * to every control of the repeat panel, and while the summary is generated it rewrites the summary
 * area on each change. The combo box field is shared with the inner classes: its index selects the
 * visible repeat card and the rule that getStartDates applies. EndConditionPanel supplies each
 * card's end of series, either until a date or for N units.
 */
package com.taltalix.programreg;

import com.taltalix.AnyDateTimeField;
import com.taltalix.DateTimeField;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.calendar.EventOccurrence;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.datefield;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.SectionRecord;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ChangeListener, ActionListener and KeyListener, so edits in the time field, the
 * duration spinners, the repeat combo box and the repeat panel all lead to the same summary
 * refresh; keyTyped and keyPressed are left empty and only keyReleased reacts.
 */
public class PRAddSessionPanel extends iiipanel implements ChangeListener, KeyListener, ActionListener
{

    private AnyDateTimeField   m_dateTimeField;
    private JSpinner           m_jSpinnerHours;
    private JSpinner           m_jSpinnerMinutes;
    private JLabel             m_jLabelRepeatType;
    /**
     * Holds the repeat type. Its selected index (0 None, 1 Daily, 2 Weekly, 3 Monthly, from the
     * add order in pack) is read directly by the inner PRRepeatPanel and compared with the CARD_
     * constants and with the literals in getSessionSummaryString, so the item order must stay in
     * step with both.
     */
    private JComboBox          m_jComboBox = new SierraJComboBox();
    /**
     * Created in every case, even when bRepeats is false; then it is never added to the layout and
     * the combo box stays at index 0, so getStartDates returns an empty vector and only the first
     * session is produced.
     */
    private PRRepeatPanel      m_RepeatPanel;
    private JTextArea          m_sessionSummaryField;
    /**
     * Summary stored on the section record at construction time; it is loaded into the editable
     * area when the summary is not generated.
     */
    private String             m_sCurrentSessionSummary;
    /**
     * True only when the section had neither session fields nor a stored summary. It makes the
     * summary area read-only, lets the listener methods overwrite the area on each change, and
     * makes showAndValidate always store a freshly generated summary.
     */
    private boolean            m_bGenerateSummary;
    private boolean            m_bRepeats;
    private milstring          m_String = milstring.getInstance();

    /**
     * Spinner bounds: hours run from 0 to 24 and minutes from 0 to 59, starting at 1 hour 0
     * minutes, so the longest duration the spinners allow is 24*60 + 59 = 1499 minutes.
     */
    private static final int   INITIAL_HOURS    = 1;
    private static final int   INITIAL_MINUTES  = 0;
    private static final int   MINIMUM_HOURS    = 0;
    private static final int   MAXIMUM_HOURS    = 24;
    private static final int   MINIMUM_MINUTES  = 0;
    private static final int   MAXIMUM_MINUTES  = 59;


    /**
     * bRepeats decides whether the repeat combo box and the repeat panel are placed in the layout;
     * sectionRec is read here only for its stored summary and its session fields and is not kept.
     */
    public PRAddSessionPanel(SectionRecord sectionRec, boolean bRepeats)
    {
        // Create a PRAddSessionPanel.
        // Parameter bRepeats indicates whether to include the panel for options
        // for repeating sessions (e.g., guest speaker single session vs.
        // processes art club with sessions repeating every week).

        super();

        // initialize some members
        m_bRepeats =           bRepeats;
        m_sCurrentSessionSummary = sectionRec.getSessionSummary();
        // Both conditions must hold for generation. A section with existing session fields, or
        // with any non-null summary (even an empty string), keeps an editable summary.
        if ( (sectionRec.getSessionFields().isEmpty()) &&
             (sectionRec.getSessionSummary()==null) )
        {
            // No session fields and no summary yet.
            // Generate the session summary whenever the fields are changed.
            m_bGenerateSummary = true;
        }
        else
        {
            m_bGenerateSummary = false;
        }

        // create all components and add to layout
        pack();
        // setRanges needs m_dateTimeField, which pack creates, so it must come after pack; pack in
        // turn reads m_bGenerateSummary and m_sCurrentSessionSummary, which are set above.
        setRanges();

    }// public PRAddSessionPanel(SectionRecord sectionRec, boolean bRepeats)



    /**
     * Builds every control, wires the listeners and lays out a GridBagLayout in rows: starting
     * time in row 0, duration in row 1, repeat type and repeat panel in rows 2 and 3 (only when
     * m_bRepeats), and the session summary in row 4.
     */
    public void pack()
    {
        // create all the components and add to the layout of this panel

        // create JLabels
        JLabel jLabelStartingTime = computil.getJLabel("Starting time:");
        JLabel jLabelDuration = computil.getJLabel("Duration:");
        JLabel jLabelHours = computil.getJLabel("hours");
        JLabel jLabelMinutes = computil.getJLabel("minutes");
        JLabel jLabelSessionSummary = computil.getJLabel("Session summary:");

        //create time field
        m_dateTimeField = DateTimeField.getInstance();
        // Edits to the starting date/time reach stateChanged, which regenerates the summary while
        // it is in generated mode.
        m_dateTimeField.addChangeListener(this);

        //create duration - Hours
        SpinnerNumberModel mHours  = new SpinnerNumberModel(INITIAL_HOURS, MINIMUM_HOURS, MAXIMUM_HOURS, 1);
        m_jSpinnerHours = new JSpinner(mHours);
        // One Dimension object, widened by 20 pixels from the hours spinner's current size, serves
        // as the minimum size of both the hours and the minutes spinner.
        Dimension d = m_jSpinnerHours.getSize();
        d.setSize(d.width+20, d.height);
        m_jSpinnerHours.setMinimumSize(d);
        m_jSpinnerHours.addChangeListener(this);
        JSpinner.DefaultEditor hoursEditor = (JSpinner.DefaultEditor)m_jSpinnerHours.getEditor();
        // Typing in a spinner's text field does not change the model until the edit is committed,
        // so this key listener lets keyReleased refresh the summary while the user types;
        // getDurationMinutes commits the pending text before it reads.
        hoursEditor.getTextField().addKeyListener(this);

        //create duration - Minutes
        SpinnerNumberModel mMinutes  =  new SpinnerNumberModel(INITIAL_MINUTES, MINIMUM_MINUTES, MAXIMUM_MINUTES, 1);
        m_jSpinnerMinutes = new JSpinner(mMinutes);
        m_jSpinnerMinutes.setMinimumSize(d);
        m_jSpinnerMinutes.addChangeListener(this);
        JSpinner.DefaultEditor minutesEditor = (JSpinner.DefaultEditor)m_jSpinnerMinutes.getEditor();
        minutesEditor.getTextField().addKeyListener(this);

        //create JLabel for repeat type picker
        m_jLabelRepeatType = computil.getJLabel("Repeats:");

        //create date repeat type picker
        m_jComboBox.setPreferredSize(new Dimension(100,22));
        // The order of these four items fixes the index values that PRRepeatPanel maps to
        // CARD_NO_REPEAT through CARD_MONTHLY; the labels pass through m_String, so logic relies
        // on the index rather than on the displayed text.
        m_jComboBox.addItem(m_String.getString("None"));
        m_jComboBox.addItem(m_String.getString("Daily"));
        m_jComboBox.addItem(m_String.getString("Weekly"));
        m_jComboBox.addItem(m_String.getString("Monthly"));
        // Both listeners are attached after the items, so filling the list notifies neither of
        // them. The anonymous one dereferences m_RepeatPanel, which is assigned a few lines below,
        // and switches the visible repeat card; the second one, this panel, refreshes the summary.
        m_jComboBox.addActionListener(new ActionListener() {
                                         public void actionPerformed(ActionEvent e) {
                                             m_RepeatPanel.repeatTypeHandler(e);
                                         }});
        m_jComboBox.addActionListener(this);

        //create repeat options panel
        m_RepeatPanel = new PRRepeatPanel();
        // Registers this panel with the repeat panel, which passes it on to the day checkboxes,
        // frequency spinners, monthly radio buttons and end-condition controls, so a change on any
        // repeat card also refreshes the summary.
        m_RepeatPanel.addChangeListener(this);
        m_RepeatPanel.addKeyListener(this);

        //create session summary JTextArea
        m_sessionSummaryField = new JTextArea();
        m_sessionSummaryField.setRows(3);
        m_sessionSummaryField.setLineWrap(true);
        m_sessionSummaryField.setWrapStyleWord(true);
        m_sessionSummaryField.setSize(new Dimension(50,m_sessionSummaryField.getHeight()));

        //put session summary area in scroll pane
        JScrollPane sessionSummaryScrollPane = new JScrollPane(m_sessionSummaryField);
        sessionSummaryScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );

        // A generated summary is shown read-only on the panel's background, marking it as derived
        // text. Otherwise the stored summary is loaded for the user to edit, and the listener
        // methods leave it alone.
        if (m_bGenerateSummary)
        {
            m_sessionSummaryField.setEditable(false);
            m_sessionSummaryField.setBackground(this.getBackground());
        }
        else
        {
            m_sessionSummaryField.setEditable(true);
            m_sessionSummaryField.setEnabled(true);
            m_sessionSummaryField.setText(m_sCurrentSessionSummary);
        }

        // Add our components to ourself using a layout manager.
        setLayout(new GridBagLayout());

        // Column 0 holds the right-aligned labels and column 1 the controls; the starting time
        // spans two columns and takes all horizontal weight.
        add(jLabelStartingTime,      new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,
                                 GridBagConstraints.NONE,      new Insets(5,0,0,0), 0,0));
        add(m_dateTimeField.asComponent(),       new GridBagConstraints(1,0,2,1,1.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(5,5,0,10), 0,0));

        add(jLabelDuration,        new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,
                                 GridBagConstraints.NONE,      new Insets(5,0,0,0), 0,0));
        // Hours and minutes share one nested GridBagLayout row: spinner, "hours", spinner,
        // "minutes".
        JPanel jPanelHoursMinutes = new JPanel(new GridBagLayout());
        jPanelHoursMinutes.add(m_jSpinnerHours,            new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(5,0,0,0), 0,0));
        jPanelHoursMinutes.add(jLabelHours,                  new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(5,5,0,0), 0,0));

        jPanelHoursMinutes.add(m_jSpinnerMinutes,          new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(5,10,0,0), 0,0));
        jPanelHoursMinutes.add(jLabelMinutes,                    new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(5,5,0,0), 0,0));

        add(jPanelHoursMinutes,          new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(5,5,5,5), 0,0));

        // Without repeats, rows 2 and 3 stay empty, and the repeat panel is built and wired but
        // never shown.
        if (m_bRepeats)
        {
            add(m_jLabelRepeatType,  new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.EAST,
                                     GridBagConstraints.NONE,new Insets(5,0,0,0), 0,0));
            add(m_jComboBox,         new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,new Insets(5,5,0,0), 0,0));

            add(m_RepeatPanel,       new GridBagConstraints(1,3,5,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.NONE,      new Insets(20,0,20,0), 0,0));
        }

        add(jLabelSessionSummary,new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST,
                                 GridBagConstraints.NONE,      new Insets(0,0,10,0), 0,0));

        // The summary scroll pane spans two columns and two rows and stretches horizontally.
        add(sessionSummaryScrollPane,new GridBagConstraints(1,4,2,2,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,new Insets(0,5,10,0), 0,0));

    }// public void pack()


    /**
     * Returns hours*60 + minutes from the two spinner models. Pending text edits in both spinners
     * are committed first; a ParseException is swallowed, and the model then keeps its last valid
     * value.
     */
    public int getDurationMinutes()
    {
        // Get the duration in minutes from the hours and minutes choosers in
        // the wizard.  Returns 0 if you haven't entered any minutes or hours.

        try
        {
            m_jSpinnerMinutes.commitEdit();
            m_jSpinnerHours.commitEdit();
        }
        catch (java.text.ParseException pe){}

        int iMinutesValue = ((Integer)m_jSpinnerMinutes.getValue()).intValue();
        int iHoursValue   = ((Integer)m_jSpinnerHours.getValue()).intValue();

        // For example 1 hour and 30 minutes gives 1*60 + 30 = 90. The initial 1 hour 0 minutes
        // gives 60, and 0 hours 0 minutes gives 0, which isValidState rejects as a duration.
        return ( (iHoursValue*60) + iMinutesValue);

    }


    /**
     * Returns the field's timestamp only when it lies inside the range set by setRanges. Input
     * outside the range yields null, which getStartingDateTime and isValidState treat as no valid
     * start.
     */
    public MilDenseTimestamp getFirstStart()
    {
        // get the starting date/time of the first section session entered in
        // the dialog.
        if (m_dateTimeField.isWithinRange())
        {
            return m_dateTimeField.getTimestamp();
        }
        else
        {
            return null;
        }
    }


    /**
     * Passes mdt on to the repeat panel, whose daily and weekly rules return only dates after mdt
     * and never mdt itself; showAndAddSessions then puts the first session in front.
     */
    public Vector getRepeatStartingDates(MilDenseTimestamp mdt)
    {
        // Attempt to get any repeating event starting dates from the currently
        // running add-sessions wizard.


        return m_RepeatPanel.getStartDates(mdt);
    }



    public void setFirstStart(MilDenseTimestamp tstamp)
    {
        // Initialize the default starting date/time of the first session
        // of to the specified date.

        m_dateTimeField.setTimestamp(tstamp);
    }


    /**
     * Limits the starting time field to a window from the current time given by milstdprotocol
     * (multiplied by 1000 into the milliseconds Calendar expects) to the same instant one year
     * later.
     */
    private void setRanges()
    {
        // Set the range of the starting time field: from now until one year from now.

        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(milstdprotocol.getUnixTimestamp()*1000L);

        // The end is a clone, so adding a year leaves the start unchanged and setDateRange
        // receives two independent calendars.
        Calendar stop = (Calendar)startTime.clone();
        stop.add(Calendar.YEAR, 1);
        m_dateTimeField.setDateRange(startTime, stop);

    }




    /**
     * Validates without any message, because the dialog parent passed on is null.
     */
    public boolean isValidState()
    {
        // Return true if user has entered valid values in the dialog.
        // If not, do not call show Warning/Error.
        return (isValidState(null));
    }


    /**
     * Runs the checks in order and keeps only the first failure: a missing or invalid start, a
     * start in the past, a start outside the allowed range, a zero duration, and then, only when
     * repeats are shown, the repeat panel's own check. With a non-null dialogParent the message
     * appears in a warning box on its top-level window; the result is true only when no check
     * failed.
     */
    public boolean isValidState(iiipanel dialogParent)
    {
        //Return true if user has entered valid values in the dialog.
        //If not, showWarning or Error.

        String sErr = null;
        MilDenseTimestamp tstamp = getStartingDateTime();
        int duration             = getDurationMinutes();

        // validateIncludingHours is consulted even when a timestamp came back, so a date with an
        // unusable time part is also reported as an invalid starting time.
        if ((tstamp == null) || (!m_dateTimeField.validateIncludingHours()))
        {
            sErr = m_String.getString("Please enter a valid starting time.");
        }
        else if (tstamp.toCalendar().getTimeInMillis() < (milstdprotocol.getUnixTimestamp()*1000L))
        { // starting date required to be in future
            sErr = m_String.getString("Please enter a starting time in the future.");
        }
        else if (!m_dateTimeField.isWithinRange())
        {
            sErr = m_String.getString("Please enter a valid starting time within the range.");
        }
        else if (duration <= 0)
        {
            sErr = m_String.getString("Please enter a valid duration.");
        }
        else if (m_bRepeats)
        {
            // For weekly repeats this fails when no weekday checkbox is checked; the daily and
            // monthly types never fail here.
            sErr = m_RepeatPanel.isValidStateGetError();
        }

        if ( (dialogParent != null) && (sErr != null) )
            {
                Component c = dialogParent.getTopLevelAncestor();

                milmsgbox.doWarning(c, milstring.getInstance().getString("Invalid Data"), sErr);
            }

        return (sErr==null);

    }// public boolean isValidState(iiipanel dialogParent)




    /**
     * Places this panel in a milmsgbox with OK and Cancel buttons, shows it over dialogParent's
     * top-level window and returns true only when the returned value equals milmsgbox.OK_INT.
     * dialogParent is dereferenced, so it must not be null.
     */
    private boolean showIt(iiipanel dialogParent, String title)
    {

        milmsgbox msg = new milmsgbox(milstring.getInstance().getString(title), 5);

        msg.addObjElement(this);
        msg.addOptButton("&OK");
        msg.addOptButton("&Cancel");

        Component c = dialogParent.getTopLevelAncestor();

        Integer retVal = (Integer) msg.showDialog(c);
        boolean bSelected = (retVal.equals(milmsgbox.OK_INT));

        return bSelected;

    }


    /**
     * Calls showIt again and again until the user cancels or isValidState(dialogParent) passes.
     * The same panel is shown each time, so values entered before a failed check are still there
     * on the next attempt. sectionRec is written only on success.
     */
    public boolean showAndValidate(iiipanel dialogParent, SectionRecord sectionRec, String title)
    {
        // loop, calling the wizard dialog until the dialog is canceled or user
        // has entered valid values in all fields.
        //
        // return true if dialog was validated, otherwise return false if
        // dialog was canceled.

        boolean bAskAgain = true;
        boolean retval;

        while (bAskAgain)
        {
            retval = showIt(dialogParent, title);

            if (!retval)
            {
                return false; // dialog was canceled, invalid state ok
            }

            // if state is valid, exit loop
            if (isValidState(dialogParent))
            {
                bAskAgain = false;
            }
        }

        // add session summary string; a stored or user-edited summary in the area is kept
        String summary = m_sessionSummaryField.getText();
        // The summary is regenerated when the panel is in generated mode or the area is empty;
        // otherwise the text in the area, preloaded or edited, is stored. For example an editable
        // area cleared to "" receives a fresh generated string, while "Meets in room 4" is stored
        // as typed.
        sectionRec.setSessionSummary((m_bGenerateSummary || summary.length() == 0) ? getSessionSummaryString() : summary);
        return true;

    } // public boolean showAndValidate(iiipanel dialogParent,



    /**
     * Returns false and adds nothing when the dialog is canceled. On success the session list is
     * the first start at index 0 followed by every repeat start, all with one duration. A
     * PRSessionTab parent receives the list directly; with any other parent
     * MilProgUtil.addSessionsForNewSection adds it to the section record.
     */
    public boolean showAndAddSessions(SectionRecord section, iiipanel parent, String title)
    {
        // Ask the user to specify a series of sessions via an interactive
		// dialog.  Then add these to the parent session tab.

        if (!showAndValidate(parent, section, title)) // if dialog was canceled, return false
            return false;


        // At this point, we should be validated.  Call back and add session
        // to the in-memory session collection, and update on-screen model
        // of the program event, if present.

        MilDenseTimestamp tstamp=null;
        int duration=0;


        Vector vSessions;

        tstamp = getStartingDateTime();
        duration = getDurationMinutes();

        // Get the repeating starting dates, if present
        vSessions = getRepeatStartingDates(tstamp);
        if (vSessions == null)
            vSessions = new Vector();
        // The repeat dates exclude the first start, so it goes in front here. A weekly repeat that
        // starts on a Wednesday with Wednesday and Friday checked for 2 weeks gives first
        // Wednesday, Friday, next Wednesday, next Friday.
        vSessions.insertElementAt(tstamp, 0);


        // add sessions
        if (parent instanceof PRSessionTab)
        {
            ((PRSessionTab)parent).addSessionFromDialog(vSessions, duration);
        }
        else
        {
            MilProgUtil.addSessionsForNewSection(section, vSessions, duration);
        }

        return true;

    }// public boolean showAndAddSessions(SectionRecord section, iiipanel parent, String title)


    /**
     * Narrows getFirstStart further: the result is null when the start is out of range, when the
     * timestamp reports itself invalid, or when isFourAM() is true, and every caller in this panel
     * treats null as no start entered.
     */
    public MilDenseTimestamp getStartingDateTime()
    {
        // Get the date and time of the starting session for the initial wizard
		// or null if not specified.

		MilDenseTimestamp tstamp = getFirstStart();
		if (tstamp==null)
            return null;

        if (!tstamp.isValid())
            return null;

        if (tstamp.isFourAM())
            tstamp = null;

        return tstamp;
    }

    /**
     * Returns the last element of the repeat list; the daily and weekly generators append dates in
     * increasing order, so for them it is the latest date. With no repeats it falls back to the
     * start. Within this panel it is reached only through getDatesAndTimesString(true), which
     * getSessionSummaryString calls after confirming that the start is non-null.
     */
    public MilDenseTimestamp getLastSessionDateTime()
    {
        // Get the date and time of the last session, which is the
        // starting time of the last event in a repeat series.  If not
        // repeating, it is the same as the starting date time.

        Vector vRepeats = getRepeatStartingDates(getStartingDateTime());
        if ( (vRepeats != null) && (vRepeats.size() > 0) )
        {
                return (MilDenseTimestamp)vRepeats.lastElement();
        }
        else
        {
            return getStartingDateTime();
        }

    }



	// Set the hours and minutes choosers from a duration in minutes.
	public void setDurationMinutes(int iDuration)
	{
        // Splits with integer division: 135 minutes gives 135/60 = 2 hours and 135 - 120 = 15
        // minutes, and 59 gives 0 hours and 59 minutes.
        int iHours = iDuration / 60;
        int iMinutes = iDuration - (iHours*60);

        m_jSpinnerHours.setValue (new Integer(iHours));
        m_jSpinnerMinutes.setValue (new Integer(iMinutes));

	}

	/**
	 * Maps a Calendar day-of-week constant to a localized name through m_String. Any value the
	 * explicit cases do not match, not only Calendar.SATURDAY, falls to the default branch and
	 * yields Saturday.
	 */
	public String getDayOfWeekString(int iDayOfWeek, boolean plural)
	{
        // return the name of the day of the week as a internationalized string
        // Parameters: iDayOfWeek: one of java.util.Calendar.SUNDAY, MONDAY, TUESDAY, etc.
        //             plural: whether the resulting string is to be in plural form;
        //                     for example, "Friday" vs. "Fridays".

        switch (iDayOfWeek)
        {
            case Calendar.SUNDAY:
              if (plural)
                  return m_String.getString("Sundays");
              else
                  return m_String.getString("Sunday");

            case Calendar.MONDAY:
               if (plural)
                  return m_String.getString("Mondays");
                else
                    return m_String.getString("Monday");

            case Calendar.TUESDAY:
               if (plural)
                   return m_String.getString("Tuesdays");
               else
                   return  m_String.getString("Tuesday");

            case Calendar.WEDNESDAY:
               if (plural)
                   return  m_String.getString("Wednesdays");
                else
                   return  m_String.getString("Wednesday");

            case Calendar.THURSDAY:
               if (plural)
                   return  m_String.getString("Thursdays");
                else
                   return  m_String.getString("Thursday");

            case Calendar.FRIDAY:
                if (plural)
                   return  m_String.getString("Fridays");
                else
                   return  m_String.getString("Friday");

            default:
              if (plural)
                   return  m_String.getString("Saturdays");
                else
                   return  m_String.getString("Saturday");
        }

    }

    /**
     * Builds the list in Sunday-to-Saturday order, whatever order the boxes were clicked in, with
     * Calendar.DAY_OF_WEEK values as Integer objects; for example Monday and Friday checked give
     * [2, 6].
     */
    public List getWeeklyRepeatDays()
    {
        // get a list of the days of the week that are selected through
        // the wizard for weekly repeats.  Each day is of the week is the
        // value suitable for java.util.Calendar.DAY_OF_WEEK.
        // return an empty list if no repeats are specified.

        ArrayList days = new ArrayList();

        if (m_RepeatPanel.getCheckBoxSun()){ days.add(new Integer(Calendar.SUNDAY)); }
        if (m_RepeatPanel.getCheckBoxMon()){ days.add(new Integer(Calendar.MONDAY)); }
        if (m_RepeatPanel.getCheckBoxTues()){ days.add(new Integer(Calendar.TUESDAY)); }
        if (m_RepeatPanel.getCheckBoxWeds()){ days.add(new Integer(Calendar.WEDNESDAY)); }
        if (m_RepeatPanel.getCheckBoxThurs()){ days.add(new Integer(Calendar.THURSDAY)); }
        if (m_RepeatPanel.getCheckBoxFri()){ days.add(new Integer(Calendar.FRIDAY)); }
        if (m_RepeatPanel.getCheckBoxSat()){ days.add(new Integer(Calendar.SATURDAY)); }

        return days;
    }


    /**
     * Formats the date part with the date format from envvariables, and the time part from the
     * first session's start and end. With a 12:30 pm start and 135 minutes, EventOccurrence gives
     * an end of 2:45 pm. With multipleDates the date part runs from the first start to
     * getLastSessionDateTime. The start must be non-null, which getSessionSummaryString checks
     * before calling.
     */
    public String getDatesAndTimesString(boolean multipleDates)
    {
        //example output:
        //Starting Date, Starting/Ending Time: April 2 to May 7, 12:30 pm-2:45 pm.

        envvariables envvars = new envvariables();
        String datefmt = envvars.getDateFmt();
        MilDenseTimestamp startTstamp = getStartingDateTime();

        int duration             = getDurationMinutes();
        // The time range shown is that of the first session only: its end is the start plus the
        // duration from the spinners.
        EventOccurrence firstSessionEvent = new EventOccurrence(startTstamp, duration);

        if (!multipleDates)
        {   //one session

            return (startTstamp.toIIIFormat(datefmt, false) + ", " +
                    startTstamp.getFormattedTimeField() + " -" +  //12:00 p.m.
                    firstSessionEvent.getEndTime().getFormattedTimeField() );  //3:00 p.m.

        }
        else
        {   //multiple sessions

            return (startTstamp.toIIIFormat(datefmt, false) + " to " +
                    getLastSessionDateTime().toIIIFormat(datefmt, false) + ", " +
                    startTstamp.getFormattedTimeField() + " -" +
                    firstSessionEvent.getEndTime().getFormattedTimeField() );

        }
    }



    /**
     * Produces the text for the summary area: a day or repeat phrase, a comma, then
     * getDatesAndTimesString. It returns "" when there is no start. An empty repeat list is
     * described as one session; otherwise the method branches on the combo index (1 daily, 2
     * weekly, 3 monthly), which matches the order of the combo items.
     */
    public String getSessionSummaryString()
    {
        // Get the repeating session string generated by the repeating session panel

        String summaryString = null;
        MilDenseTimestamp startTstamp = getStartingDateTime();
        if (startTstamp==null)
            return "";

        Calendar startDateCalendar = startTstamp.toCalendar();
        int iStartingDayOfWeek = startDateCalendar.get(Calendar.DAY_OF_WEEK);

        Vector repeatDates = getRepeatStartingDates(startTstamp);
        // An empty list covers both the None type and repeat settings that produce no later dates,
        // such as a daily or weekly repeat-until with no end date; both are described as a single
        // session.
        if ( (repeatDates==null) || (repeatDates.size() < 1) )
        { // no repeats

            String sDayOfWeek = getDayOfWeekString(iStartingDayOfWeek,false);
            // A Tuesday start, for example, gives "Tuesday, " followed by the single-session date
            // and times.
            summaryString = sDayOfWeek + ", " + getDatesAndTimesString(false); //one session

        }
        else
        {
            if(m_RepeatPanel.getComboBoxIndex() == 1)
            { // daily
                String sDays = m_String.getString("Daily");

                summaryString = sDays + ", " + getDatesAndTimesString(true); //repeated sessions
            }
            else if (m_RepeatPanel.getComboBoxIndex() == 2)
            { // weekly

                StringBuffer sDays = new StringBuffer();
                int repeatsEvery = m_RepeatPanel.getRepeatFrequency();
                // The frequency prefix appears only above 1: every 2 weeks adds "Every 2 weeks.
                // ", while every week adds nothing.
                if (repeatsEvery > 1)
                {//every 2 weeks
                    String sRepeatFrequency = m_String.format("Every %0 weeks" , new Integer(repeatsEvery));
                    sDays.append(sRepeatFrequency);
                    sDays.append(".  ");
                }

                List repeatDays = getWeeklyRepeatDays();
                // When the start day is not among the checked days, the first day is named
                // separately; a Tuesday start with Monday, Wednesday and Friday checked reads
                // "Starts on a Tuesday, thereafter Monday/Wednesday/Friday, " followed by the
                // dates.
                if (!repeatDays.contains(new Integer(iStartingDayOfWeek)))
                { //thereafter, if starting day was turned off in checkboxes
                    sDays.append(m_String.format("Starts on a %0, thereafter" , getDayOfWeekString(iStartingDayOfWeek,false)));
                    sDays.append(" ");
                }
                // Exactly Monday to Friday with both weekend days clear collapses to "Weekdays".
                // This test comes before the single-day test. One checked day gives its plural
                // name, such as "Mondays", and any other set is joined with slashes in
                // Sunday-to-Saturday order.
                if (m_RepeatPanel.getCheckBoxMon() && m_RepeatPanel.getCheckBoxTues() &&
                    m_RepeatPanel.getCheckBoxWeds() && m_RepeatPanel.getCheckBoxThurs() &&
                    m_RepeatPanel.getCheckBoxFri() &&
                    !m_RepeatPanel.getCheckBoxSat() && !m_RepeatPanel.getCheckBoxSun())
                {//Monday through Friday only
                    sDays.append(m_String.getString("Weekdays"));
                }
                else if (repeatDays.size() == 1)
                {
                    int day = ((Integer)repeatDays.get(0)).intValue();

                    sDays.append(getDayOfWeekString(day, true));

                }
                else
                {//e.g. Monday/Wednesday/Friday

                    // This branch is reached only when getWeeklyRepeats produced at least one
                    // date, which needs at least one checked day, so repeatDays is never empty
                    // here.
                    for (int i=0; i<repeatDays.size(); i++)
                    {
                        if (i > 0) sDays.append("/"); //add separator (i.e., "/")
                        int day = ((Integer)repeatDays.get(i)).intValue();

                        sDays.append( getDayOfWeekString(day, false) );
                    }

                }

                summaryString = sDays + ", " + getDatesAndTimesString(true); //repeated sessions

            }//weekly

            else if (m_RepeatPanel.getComboBoxIndex() == 3)
            { //monthly

                // Day-of-month mode uses the start's day number: day 24 with frequency 3 gives
                // "Every 3 months on day 24", and with frequency 1 it gives "Every month on day
                // 24".
                if (m_RepeatPanel.isMonthlyRepeatSpecificDay() )
                {   //on specific day, repeat every n months
                    //e.g., Repeats on day 24 of every month.

                    int day = startDateCalendar.get(Calendar.DAY_OF_MONTH);

                    int repeatFrequency = m_RepeatPanel.getRepeatFrequency();
                    String sDays;
                    if (repeatFrequency > 1)
                    {
                        sDays = m_String.format("Every %0 months on day %1", new Integer(repeatFrequency),new Integer(day));
                    }
                    else //every month
                    {
                        sDays = m_String.format("Every month on day %0", new Integer(day));
                    }

                    summaryString = sDays + ", " + getDatesAndTimesString(true); //repeated sessions

                }
                else
                { //pre-defined day, ie 2nd Wednesday of each month, repeat every 1 months

                    // DAY_OF_WEEK_IN_MONTH counts which occurrence of its weekday the start is.
                    // The 10th of a month falling on a Wednesday gives (10-1)/7 + 1 = 2 and the
                    // text "The second  Wednesday  every month", where the double spaces come from
                    // the appended pieces. Dates within a month give 1 to 5, which the switch
                    // covers.
                    int iOccurrenceOfDay = startDateCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    int repeatFrequency  = m_RepeatPanel.getRepeatFrequency();

                    StringBuffer sDays = new StringBuffer();

                    switch(iOccurrenceOfDay)
                    {
                        case 1:
                            sDays.append(m_String.getString("The first ")); break;
                        case 2:
                            sDays.append(m_String.getString("The second ")); break;
                        case 3:
                            sDays.append(m_String.getString("The third ")); break;
                        case 4:
                            sDays.append(m_String.getString("The fourth ")); break;
                        case 5:
                            sDays.append(m_String.getString("The fifth ")); break;
                    }

                    sDays.append( " " + getDayOfWeekString(iStartingDayOfWeek,false) + " " );

                    if (repeatFrequency == 1)
                    {
                    	sDays.append(m_String.getString(" every month"));
                    }
                    else
                    {
                        sDays.append(m_String.format(" every %0 months" , new Integer(repeatFrequency)));
                    }

                    summaryString = sDays + ", " + getDatesAndTimesString(true); //repeated sessions
                }

            }//monthly repeats

        }//repeats

        return summaryString;

    } //getSessionSummaryString




    /**
     * When the summary is generated, any change in the time field, the duration spinners or the
     * repeat panel rewrites the whole summary area with freshly generated text.
     */
    public void stateChanged(ChangeEvent event)
    { //user changed a parameter for a session recurring event
        if (m_bGenerateSummary)
            m_sessionSummaryField.setText(getSessionSummaryString() );
    }

    /**
     * Receives the repeat combo box's action events and, as in stateChanged, regenerates the
     * summary only while it is in generated mode.
     */
    public void actionPerformed(ActionEvent event)
    { //user changed a parameter for a session recurring event
        if (m_bGenerateSummary)
            m_sessionSummaryField.setText(getSessionSummaryString() );
    }
    public void keyTyped(KeyEvent event)
    {}
    public void keyPressed(KeyEvent event)
    {}
    /**
     * Only key release refreshes the summary, so text typed into the spinner editors or into the
     * end-condition fields shows up once the key is let go.
     */
    public void keyReleased(KeyEvent event)
    { //user changed a parameter for a session recurring event
        if (m_bGenerateSummary)
            m_sessionSummaryField.setText(getSessionSummaryString() );
    }








    /**
     * Holds one card per repeat type in a CardLayout and turns the chosen card's settings into
     * later session dates. As an inner class it reads the outer m_jComboBox for the current type
     * and the outer m_String for text, and when the weekly card is chosen it calls back through
     * the outer m_RepeatPanel field.
     */
    public class PRRepeatPanel extends iiipanel
    {
        /**
         * Listeners registered from outside; addListenersToComponents attaches them to the
         * controls of the three repeating cards.
         */
        private List     m_changeListeners;
        private List     m_keyListeners;

        private JPanel m_jPanelCardHolder;
        private JLabel m_jLabelRepeatEveryWeekly;
        private JLabel m_jLabelRepeatEveryMonthly;
        private JLabel m_jLabelRepeatOn;

        // checkboxes for selecting which day of the week to repeat
        private JCheckBox m_jCheckBoxMon;
        private JCheckBox m_jCheckBoxTues;
        private JCheckBox m_jCheckBoxWeds;
        private JCheckBox m_jCheckBoxThurs;
        private JCheckBox m_jCheckBoxFri;
        private JCheckBox m_jCheckBoxSat;
        private JCheckBox m_jCheckBoxSun;

        private JSpinner m_jSpinnerWeeklyRepeats;
        private JSpinner m_jSpinnerMonthlyRepeats;

        private JLabel m_jLabelRepeatBy;
        private JRadioButton m_jRadioDayOfMonth;
        private JRadioButton m_jRadioDayOfWeek;

        /**
         * Start date last passed to initializeWeekdayCheckboxes; it is still null when pack builds
         * the end-condition panels, so those panels start with no end date preset.
         */
        private MilDenseTimestamp m_mdtFrom;

        //panels to get end-condition information
        private EndConditionPanel m_endCondPanelDaily;
        private EndConditionPanel m_endCondPanelWeekly;
        private EndConditionPanel m_endCondPanelMonthly;

        /**
         * Keeps repeatTypeHandler and isValidStateGetError from working before pack has created
         * the cards and controls.
         */
        private boolean m_bPacked = false; //set after pack, for protection vs. exceptions.
        private boolean m_bTitledFrame = false;
        private String  m_sFrameTitle;


        /**
         * These values equal the combo box indexes for None, Daily, Weekly and Monthly, which is
         * how each switch maps the selected index to a card; EndConditionPanel also uses them to
         * choose its units and spinner limits.
         */
        public static final int CARD_NO_REPEAT = 0;
        public static final int CARD_DAILY     = 1;
        public static final int CARD_WEEKLY    = 2;  //every N weeks on MTWRF
        public static final int CARD_MONTHLY     = 3;
        private JLabel m_jLabelMonths;
        private JLabel m_jLabelWeeks;

        public PRRepeatPanel()
        {
            this(false, null); // no titled frame by default
        }

        /**
         * The listener lists are created before pack because pack ends by calling
         * addListenersToComponents, which walks them. Both are empty at that point, so nothing is
         * attached until addChangeListener or addKeyListener is called.
         */
        public PRRepeatPanel(boolean bTitledFrame, String sFrameTitle)
        {
            m_changeListeners = new ArrayList();
            m_keyListeners = new ArrayList();

            m_bTitledFrame = bTitledFrame;
            m_sFrameTitle = sFrameTitle;

            pack();
        }


        /**
         * Records the listener and attaches the registered change listeners to the repeat
         * controls; the outer panel calls this and addKeyListener once each, right after building
         * this panel.
         */
        public void addChangeListener(ChangeListener listener)
        {
            m_changeListeners.add(listener);
            addListenersToComponents();
        }

        public void addKeyListener(KeyListener listener)
        {
            m_keyListeners.add(listener);
            addListenersToComponents();
        }

        /**
         * Change listeners go to both frequency spinners, all seven day checkboxes, both monthly
         * radio buttons and, through setChangeListener, each end-condition panel. Key listeners go
         * only to the parts that take typed text: the two frequency spinner editors and each
         * end-condition panel.
         */
        private void addListenersToComponents()
        {
            // For each listener that has been registered, add this listener
            // to all components that may change the behavior of the control.
            for (int i = 0; i < m_changeListeners.size(); i++)
            {
                ChangeListener listener = (ChangeListener)m_changeListeners.get(i);
                m_endCondPanelDaily.setChangeListener  (listener);
                m_jSpinnerWeeklyRepeats.addChangeListener      (listener);
                m_jCheckBoxSun.addChangeListener(listener);
                m_jCheckBoxMon.addChangeListener(listener);
                m_jCheckBoxTues.addChangeListener(listener);
                m_jCheckBoxWeds.addChangeListener(listener);
                m_jCheckBoxThurs.addChangeListener(listener);
                m_jCheckBoxFri.addChangeListener(listener);
                m_jCheckBoxSat.addChangeListener(listener);
                m_endCondPanelWeekly.setChangeListener  (listener);
                m_jSpinnerMonthlyRepeats.addChangeListener(listener);
                m_jRadioDayOfMonth.addChangeListener(listener);
                m_jRadioDayOfWeek.addChangeListener(listener);
                m_endCondPanelMonthly.setChangeListener(listener);
            }

            for (int i = 0; i < m_keyListeners.size(); i++)
            {
                KeyListener listener = (KeyListener)m_keyListeners.get(i);
                m_endCondPanelDaily.setKeyListener    (listener);
                JSpinner.DefaultEditor weeklyEditor = (JSpinner.DefaultEditor)m_jSpinnerWeeklyRepeats.getEditor();
                weeklyEditor.getTextField().addKeyListener(listener);
                m_endCondPanelWeekly.setKeyListener    (listener);
                JSpinner.DefaultEditor monthlyEditor = (JSpinner.DefaultEditor)m_jSpinnerMonthlyRepeats.getEditor();
                monthlyEditor.getTextField().addKeyListener(listener);
                m_endCondPanelMonthly.setKeyListener   (listener);
            }
        }

        /**
         * Builds four cards in a CardLayout holder: an empty NoRepeatCard, DailyCard, WeeklyCard
         * and MonthlyCard. It then shows NoRepeatCard and selects day-of-month as the default
         * monthly mode. The cards are later found by name, so the order in which they are added
         * has no effect.
         */
        public void pack()
        {
            // create and layout the components

            // Add ourself to a card panel.  Add different versions of
            // ourself to this card panel for different choices of repeat
            // frequency (None, Daily, Every Week, Monthly)

            final int REPEATSPACING = 8; //pxs between elements

            // Make the panel
            m_jPanelCardHolder = new JPanel(new CardLayout());

            // the panels to add to the holding panel
            JPanel NoRepeatCard   = new JPanel();
            JPanel DailyCard      = new JPanel();
            JPanel WeeklyCard     = new JPanel();
            JPanel MonthlyCard    = new JPanel();

            //Add elements to the Daily card
            DailyCard.setLayout(new GridBagLayout());

            // Each card gets its own EndConditionPanel, so the daily, weekly and monthly end
            // settings are kept apart and are read from the panel that matches the selected type.
            m_endCondPanelDaily = new EndConditionPanel(m_mdtFrom, CARD_DAILY);
            DailyCard.add(m_endCondPanelDaily,         new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(10,0,0,0), 0,0));

            //Add elements to the Weekly card
            WeeklyCard.setLayout(new GridBagLayout());

            m_jLabelRepeatEveryWeekly = computil.getJLabel("Repeat every:");
            m_jLabelRepeatEveryMonthly = computil.getJLabel("Repeat every:");
            m_jLabelWeeks = computil.getJLabel("weeks");

            // Every N weeks ranges from 1 to 52 and starts at 1.
            SpinnerNumberModel weeklyRepeatsSpinnerModel  =  new SpinnerNumberModel(1, 1, 52, 1);
            m_jSpinnerWeeklyRepeats = new JSpinner(weeklyRepeatsSpinnerModel);
            m_jSpinnerWeeklyRepeats.setValue(new Integer(1));

            m_jLabelRepeatOn       = new JLabel(m_String.getString("Repeat on:"));

            // Each checkbox shows the first character of the localized day name; with English
            // names Tuesday and Thursday both show T, and Saturday and Sunday both show S, so only
            // the position in the row tells them apart.
            m_jCheckBoxSun         = new SierraJCheckBox(getDayOfWeekString(Calendar.SUNDAY,false).substring(0,1));
            m_jCheckBoxMon         = new SierraJCheckBox(getDayOfWeekString(Calendar.MONDAY,false).substring(0,1));
            m_jCheckBoxTues        = new SierraJCheckBox(getDayOfWeekString(Calendar.TUESDAY,false).substring(0,1));
            m_jCheckBoxWeds        = new SierraJCheckBox(getDayOfWeekString(Calendar.WEDNESDAY,false).substring(0,1));
            Dimension dim = m_jCheckBoxWeds.getPreferredSize();
            m_jCheckBoxWeds.setPreferredSize(new Dimension(dim.width + 5, dim.height));  //widen the Wednesday checkbox
            m_jCheckBoxThurs       = new SierraJCheckBox(getDayOfWeekString(Calendar.THURSDAY,false).substring(0,1));
            m_jCheckBoxFri         = new SierraJCheckBox(getDayOfWeekString(Calendar.FRIDAY,false).substring(0,1));
            m_jCheckBoxSat         = new SierraJCheckBox(getDayOfWeekString(Calendar.SATURDAY,false).substring(0,1));

            m_endCondPanelWeekly = new EndConditionPanel(m_mdtFrom, CARD_WEEKLY);

            JPanel jPanelSelectDays = new JPanel(new GridBagLayout());
            jPanelSelectDays.add(m_jCheckBoxSun,       new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
            jPanelSelectDays.add(m_jCheckBoxMon,       new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
            jPanelSelectDays.add(m_jCheckBoxTues,      new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
            jPanelSelectDays.add(m_jCheckBoxWeds,      new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
            jPanelSelectDays.add(m_jCheckBoxThurs,     new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
            jPanelSelectDays.add(m_jCheckBoxFri,       new GridBagConstraints(5,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));
            jPanelSelectDays.add(m_jCheckBoxSat,       new GridBagConstraints(6,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,new Insets(0,0,0,0), 0,0));

            JPanel jPanelRepeatsOn = new JPanel(new GridBagLayout());
            jPanelRepeatsOn.add(m_jLabelRepeatOn,     new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
            jPanelRepeatsOn.add(jPanelSelectDays,     new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));

            JPanel jPanelRepeatEveryWeekly = new JPanel(new GridBagLayout());
            jPanelRepeatEveryWeekly.add(m_jLabelRepeatEveryWeekly,     new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
            jPanelRepeatEveryWeekly.add(m_jSpinnerWeeklyRepeats,     new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));
            jPanelRepeatEveryWeekly.add(m_jLabelWeeks,     new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));


            //add repeat-every-N-weeks panel to weekly
            WeeklyCard.add(jPanelRepeatEveryWeekly,    new GridBagConstraints(0,0,
                    								  	1,1,
                    								  	1.0,1.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets(REPEATSPACING, 0, REPEATSPACING, 0), 0,0));
            //add repeat-on-days panel to weekly
            WeeklyCard.add(jPanelRepeatsOn,    new GridBagConstraints(0,1,
                    								  	1,1,
                    								  	1.0,1.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets(REPEATSPACING, 0, REPEATSPACING, 0), 0,0));
            WeeklyCard.add(m_endCondPanelWeekly,         new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(REPEATSPACING,0,REPEATSPACING,0), 0,0));

            // Add elements to the Monthly card
            MonthlyCard.setLayout(new GridBagLayout());

            m_endCondPanelMonthly = new EndConditionPanel(m_mdtFrom, CARD_MONTHLY);

            m_jLabelMonths = computil.getJLabel("months");

            // Every N months ranges from 1 to 12 and starts at 1.
            SpinnerNumberModel monthlyRepeatsSpinnerModel  =  new SpinnerNumberModel(1, 1, 12, 1);
            m_jSpinnerMonthlyRepeats = new JSpinner(monthlyRepeatsSpinnerModel);
            m_jSpinnerMonthlyRepeats.setValue(new Integer(1));

            m_jLabelRepeatBy     = new JLabel(m_String.getString("Repeat by:"));
            m_jRadioDayOfMonth         = computil.getJRadioButton("day of the month");
            m_jRadioDayOfWeek         = computil.getJRadioButton("day of the week");
            // The button group lets only one of day-of-month and day-of-week be selected; pack
            // selects day-of-month.
            ButtonGroup buttonGroupMonthly = new ButtonGroup();
            buttonGroupMonthly.add(m_jRadioDayOfMonth);
            buttonGroupMonthly.add(m_jRadioDayOfWeek);

            JPanel jPanelRepeatEveryMonthly = new JPanel(new GridBagLayout());
            jPanelRepeatEveryMonthly.add(m_jLabelRepeatEveryMonthly,     new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
            jPanelRepeatEveryMonthly.add(m_jSpinnerMonthlyRepeats,     new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));
            jPanelRepeatEveryMonthly.add(m_jLabelMonths,     new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));

            JPanel jPanelRepeatBy = new JPanel(new GridBagLayout());
            jPanelRepeatBy.add(m_jLabelRepeatBy,     new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
            jPanelRepeatBy.add(m_jRadioDayOfMonth,     new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));
            jPanelRepeatBy.add(m_jRadioDayOfWeek,     new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(0,10,0,0), 0,0));

            MonthlyCard.add(jPanelRepeatEveryMonthly, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(REPEATSPACING,0,REPEATSPACING,0), 0,0));
            MonthlyCard.add(jPanelRepeatBy, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(REPEATSPACING,0,REPEATSPACING,0), 0,0));
            MonthlyCard.add(m_endCondPanelMonthly,       new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.WEST,
                                     GridBagConstraints.NONE, new Insets(REPEATSPACING,0,REPEATSPACING,0), 0,0));


            //Add all the cards to the card layout
            m_jPanelCardHolder.add( NoRepeatCard,                     "NoRepeatCard");
            m_jPanelCardHolder.add( WeeklyCard,                       "WeeklyCard");
            m_jPanelCardHolder.add( MonthlyCard,                      "MonthlyCard");
            m_jPanelCardHolder.add( DailyCard,                        "DailyCard");

            // The titled border appears only through the two-argument constructor; the no-argument
            // constructor used by the outer panel passes false.
            if (m_bTitledFrame)
            {
                setBorder( new TitledBorder(BorderFactory.createLineBorder(Color.black,1),
                                                       m_String.getString(m_sFrameTitle)) );
            }


            //select the container panel layout
            setLayout(new GridBagLayout());
            add(m_jPanelCardHolder,           new GridBagConstraints(0,0,2,1,0.0,0.0,GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));

            ((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "NoRepeatCard");

            m_jRadioDayOfMonth.setSelected(true);
            addListenersToComponents();

            m_bPacked = true;
        }

        /**
         * Returns the "no day selected" message unless at least one of the seven weekday
         * checkboxes is checked.
         */
        private String isWeeklyValidGetError()
        {
            String sErr = m_String.getString("A day of the week has not been selected.");

            if (getCheckBoxSun() || getCheckBoxMon() || getCheckBoxTues() || getCheckBoxWeds() ||getCheckBoxThurs() || getCheckBoxFri() || getCheckBoxSat())
            {
                 sErr=null;
            }
            return sErr;
        }


        /**
         * Of the four repeat types only weekly can fail, when no day is checked; daily, monthly
         * and None always pass here.
         */
        public String isValidStateGetError()
        {
            // if user has selected weekly repeats, verify that user has
            // selected at least one day.

            if (!m_bPacked)
                return null;

            String sErr = null;

            switch (m_jComboBox.getSelectedIndex())
            {
                case CARD_NO_REPEAT:
                    sErr =  null;
                    break;

                case CARD_DAILY:
                    sErr = null;
                    break;

                case CARD_WEEKLY:
                    sErr = isWeeklyValidGetError();
                    break;

                case CARD_MONTHLY:
                    sErr =  null;
                    break;

                default:
                    sErr =  null;
                    break;
            }

            return sErr;

        }// isValidStateGetError


        public boolean isValidState()
        {
            return (isValidStateGetError() == null);
        }


        /**
         * Shows the card whose name matches the selected combo index. Choosing weekly also checks
         * the box for the starting date's weekday through initializeWeekdayCheckboxes; with no
         * valid starting time that call does nothing.
         */
        public void repeatTypeHandler(ActionEvent e)
        {

            if (!m_bPacked)
                return;

            switch(m_jComboBox.getSelectedIndex())
            {
            case CARD_NO_REPEAT:
                ((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "NoRepeatCard");
                break;

            case CARD_DAILY:
                ((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "DailyCard");
                break;

            case CARD_WEEKLY:
                ((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "WeeklyCard");
                m_RepeatPanel.initializeWeekdayCheckboxes(getStartingDateTime());

                break;

            case CARD_MONTHLY:
                ((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "MonthlyCard");
                break;
            }

        }


        /**
         * Only ever checks one box and never clears the others, so days checked earlier stay
         * checked when the start date changes and weekly is chosen again.
         */
        public void initializeWeekdayCheckboxes(MilDenseTimestamp mdtFrom)
        {

            if (mdtFrom==null)
                return;

            m_mdtFrom = mdtFrom;

            Calendar cal = mdtFrom.toCalendar();
            int iDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            switch (iDayOfWeek)
            {
                case Calendar.SUNDAY:
                    m_jCheckBoxSun.setSelected(true);
                    break;

                case Calendar.MONDAY:
                    m_jCheckBoxMon.setSelected(true);
                    break;

                case Calendar.TUESDAY:
                   m_jCheckBoxTues.setSelected(true);
                    break;

                case Calendar.WEDNESDAY:
                   m_jCheckBoxWeds.setSelected(true);
                    break;

                case Calendar.THURSDAY:
                   m_jCheckBoxThurs.setSelected(true);
                    break;

                case Calendar.FRIDAY:
                   m_jCheckBoxFri.setSelected(true);
                    break;

                case Calendar.SATURDAY:
                    m_jCheckBoxSat.setSelected(true);
                    break;

                default:
                    break;
            }

        } // initializeWeekdayCheckboxes




        /**
         * Returns the session starts for the selected repeat type; None yields an empty vector,
         * and the daily and weekly rules leave mdtFrom itself out. mdtFrom is converted to a
         * Calendar before the switch, so it must not be null.
         */
        public Vector getStartDates(MilDenseTimestamp mdtFrom)
        {
            Calendar cal = mdtFrom.toCalendar();

            switch (m_jComboBox.getSelectedIndex())
            {
                case CARD_NO_REPEAT:
                    return new Vector();

                case CARD_DAILY:
                    return getDailyRepeats(cal);

                case CARD_WEEKLY:
                    return getWeeklyRepeats(cal);

                case CARD_MONTHLY:
                    return getMonthlyRepeats(cal);

                default:
                    return new Vector();
            }

        }

        public boolean getCheckBoxMon()
        {
            return m_jCheckBoxMon.isSelected();
        }

        public boolean getCheckBoxTues()
        {
            return m_jCheckBoxTues.isSelected();
        }

        public boolean getCheckBoxWeds()
        {
            return m_jCheckBoxWeds.isSelected();
        }

        public boolean getCheckBoxThurs()
        {
            return m_jCheckBoxThurs.isSelected();
        }

        public boolean getCheckBoxFri()
        {
            return m_jCheckBoxFri.isSelected();
        }

        public boolean getCheckBoxSat()
        {
            return m_jCheckBoxSat.isSelected();
        }

        public boolean getCheckBoxSun()
        {
            return m_jCheckBoxSun.isSelected();
        }

        /**
         * Reports the outer combo box index, which getSessionSummaryString compares with 1, 2 and
         * 3.
         */
        public int getComboBoxIndex()
        {
            return m_jComboBox.getSelectedIndex();
        }

        public String getComboBoxText()
        {
            return m_jComboBox.getSelectedItem().toString();
        }


        /**
         * Reads the end condition from the end-condition panel of the selected type; None and any
         * unknown index give false.
         */
        public boolean isRepeatUntil()
        {
            // return true if user has chosen to repeat until a specific date.
            // Either this or getEndsAfterCount() will be true.

            switch(m_jComboBox.getSelectedIndex())
            {
            case CARD_NO_REPEAT:
                return false;

            case CARD_DAILY:
                return m_endCondPanelDaily.isRepeatUntil();

            case CARD_WEEKLY:
                return m_endCondPanelWeekly.isRepeatUntil();

            case CARD_MONTHLY:
                return m_endCondPanelMonthly.isRepeatUntil();

            default:
                return false;
            }
        }

        /**
         * Returns the raw text of the selected card's end date field, or "" for None.
         */
        public String getRepeatUntilDate()
        {
            switch(m_jComboBox.getSelectedIndex())
            {
            case CARD_NO_REPEAT:
                return "";

            case CARD_DAILY:
                return m_endCondPanelDaily.getRepeatUntilText();

            case CARD_WEEKLY:
                return m_endCondPanelWeekly.getRepeatUntilText();

            case CARD_MONTHLY:
                return m_endCondPanelMonthly.getRepeatUntilText();

            default:
                return "";
            }
        }

        /**
         * Returns the "for N" count of the selected card as a decimal string such as "3"; None
         * gives "0".
         */
        public String getEndsAfterCount()
        {
            // Returns the number of occurrences of the event after which the
            // repeating event ends.

            int iRet = 0;
            switch(m_jComboBox.getSelectedIndex())
            {
            case CARD_NO_REPEAT:
                iRet = 0;
                break;

            case CARD_DAILY:
                iRet = m_endCondPanelDaily.getRepeatFor();
                break;

            case CARD_WEEKLY:
                iRet = m_endCondPanelWeekly.getRepeatFor();
                break;

            case CARD_MONTHLY:
                iRet = m_endCondPanelMonthly.getRepeatFor();
                break;

            default:
                break;
            }
            return new Integer(iRet).toString();
        }


        /**
         * Commits a pending spinner edit first and drops a ParseException, so the last valid value
         * stays. It returns the weekly or the monthly spinner value, and 0 for None and Daily,
         * which have no frequency control.
         */
        public int getRepeatFrequency()
        {
            // get the "every n weeks/months" frequency in which the repeats should occur.

            try
            {
                switch(m_jComboBox.getSelectedIndex())
                {
                case CARD_WEEKLY:
                    try {m_jSpinnerWeeklyRepeats.commitEdit();}
                    catch (java.text.ParseException pe){}

                    return ((Integer)m_jSpinnerWeeklyRepeats.getValue()).intValue();

                case CARD_MONTHLY:
                    try {m_jSpinnerMonthlyRepeats.commitEdit();}
                    catch (java.text.ParseException pe){}

                    return ((Integer)m_jSpinnerMonthlyRepeats.getValue()).intValue();

                default:
                    return 0;
                }
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }


        public boolean isMonthlyRepeatDayOfWeek()
        {
            return m_jRadioDayOfWeek.isSelected();
        }

        public boolean isMonthlyRepeatSpecificDay()
        {
            return m_jRadioDayOfMonth.isSelected();
        }


        /**
         * Advances the given calendar in place, one day at a time, and adds a timestamp for each
         * day after the start. The start itself is never included; showAndAddSessions adds it as
         * the first session.
         */
        private Vector getDailyRepeats(Calendar cal)
        {
            Vector vStarts = new Vector();

            if (m_endCondPanelDaily.isRepeatUntil())
            {
                Calendar calEndsOn = m_endCondPanelDaily.getRepeatUntil();
                if (calEndsOn == null)
                    return vStarts;

                // Moving the end to 23:59:59 makes the end day inclusive whatever the start time:
                // a start on Monday at 10:00 until Thursday gives Tuesday, Wednesday and Thursday
                // at 10:00.
                calEndsOn.set(Calendar.HOUR_OF_DAY, 23);
                calEndsOn.set(Calendar.MINUTE, 59);
                calEndsOn.set(Calendar.SECOND, 59);

                cal.add(Calendar.DATE, 1); //go out 1 day, 0 is already added
                while (!cal.after(calEndsOn))
                {
                    vStarts.add(new MilDenseTimestamp(cal));
                    cal.add(Calendar.DATE, 1);
                }

            }

            else
            {   //repeat for specific number of days
                // The count includes the first session, so the loop runs from 1: repeating for 3
                // days from Monday adds Tuesday and Wednesday, which makes 3 with the first
                // session, and a count of 1 adds nothing.
                for (int i=1; i<m_endCondPanelDaily.getRepeatFor(); i++)
                {
                    cal.add(Calendar.DATE, 1);
                    vStarts.add(new MilDenseTimestamp(cal));
                }
            }

            return vStarts;

        }



        /**
         * Scans day by day from the day after calFrom up to an end date and keeps each day whose
         * weekday is checked, at calFrom's time of day. On Saturday the scan jumps 1 +
         * (frequency-1)*7 days: every week moves it to the next Sunday, and every 2 weeks moves it
         * 8 days to the Sunday after next, skipping a whole week.
         */
        private Vector getWeeklyRepeats(Calendar calFrom)
        {
            Vector vStarts = new Vector();

            // A frequency below 1 yields no repeats.
            int iRepeatsEvery = getRepeatFrequency();
            if (iRepeatsEvery < 1)
                return vStarts;

            Calendar calEndDate;
            if (m_endCondPanelWeekly.isRepeatUntil())
            {   //repeat-until
                calEndDate = m_endCondPanelWeekly.getRepeatUntil();
                if (calEndDate == null)
                    return vStarts;

                calEndDate.set(Calendar.HOUR_OF_DAY, 23);
                calEndDate.set(Calendar.MINUTE, 59);
                calEndDate.set(Calendar.SECOND, 59);
            }
            else
            {   //repeat-for-N-weeks
                // A count below 1 yields no repeats.
                int iEndsAfter = m_endCondPanelWeekly.getRepeatFor();
                if (iEndsAfter < 1)
                    return vStarts;

                // use an end date which is one week * N-repeats - 1 day,
                // which ends the day before the first date's day of the week
                calEndDate = (Calendar)calFrom.clone();
                // The window ends 7*N - 1 days after the start: for 2 weeks from a Wednesday the
                // last scanned date is the Tuesday 13 days later, so the scan stops before the
                // same weekday comes around for the third time.
                calEndDate.add(Calendar.DATE, 7*iEndsAfter - 1);
                calEndDate.set(Calendar.HOUR, 23);
                calEndDate.set(Calendar.MINUTE, 59);
                calEndDate.set(Calendar.SECOND, 59);
            }

            // Scan the dates from first date + 1 day to end date, and gather
            // those that are matches.
            // Add 1 day (to 0) so that only subsequent events are generated.
            Calendar calDayScan = (Calendar)calFrom.clone();
            calDayScan.add(Calendar.DATE, 1);
            while (!calDayScan.after(calEndDate) )
            {   //loop through weeks and weekdays that repeats occur within
                int iDayOfWeek = calDayScan.get(Calendar.DAY_OF_WEEK);
                switch (iDayOfWeek)
                {
                    case Calendar.SUNDAY:
                        if (m_jCheckBoxSun.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        calDayScan.add(Calendar.DATE, 1);
                        break;

                    case Calendar.MONDAY:
                        if (m_jCheckBoxMon.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        calDayScan.add(Calendar.DATE, 1);
                        break;

                    case Calendar.TUESDAY:
                        if (m_jCheckBoxTues.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        calDayScan.add(Calendar.DATE, 1);
                        break;

                    case Calendar.WEDNESDAY:
                        if (m_jCheckBoxWeds.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        calDayScan.add(Calendar.DATE, 1);
                        break;

                    case Calendar.THURSDAY:
                        if (m_jCheckBoxThurs.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        calDayScan.add(Calendar.DATE, 1);
                        break;

                    case Calendar.FRIDAY:
                        if (m_jCheckBoxFri.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        calDayScan.add(Calendar.DATE, 1);
                        break;

                    case Calendar.SATURDAY:
                        if (m_jCheckBoxSat.isSelected())
                        {
                            vStarts.add(new MilDenseTimestamp(calDayScan));
                        }
                        //move on to Sunday, skipping one extra week for each repeat interval beyond 1
                        calDayScan.add(Calendar.DATE, 1 + (iRepeatsEvery-1)*7 );
                        break;
                }

            } // while

            return vStarts;

        }//getWeeklyRepeats


        /**
         * Gives a DateRepeaters month builder the monthly frequency, the end condition (the until
         * date or the number of months from the monthly end-condition panel) and the choice
         * between day-of-month and day-of-week, then copies the dates it produces into a Vector.
         */
        private Vector<MilDenseTimestamp> getMonthlyRepeats(Calendar calFrom)
        {
            DateRepeaters.MonthRepeaterBuilder builder =
                DateRepeaters.monthBuilder()
                    .setRepeatFrequency(getRepeatFrequency())
                    .setRepeatUntil(m_endCondPanelMonthly.isRepeatUntil());
            if( m_endCondPanelMonthly.isRepeatUntil() ) {
                builder.setRepeatUntilCalendar(m_endCondPanelMonthly.getRepeatUntil());
            } else {
                builder.setNumberOfMonths(m_endCondPanelMonthly.getRepeatFor());
            }
            
            builder.setDayOfMonth(m_jRadioDayOfMonth.isSelected());
            
            DateRepeaters.MonthRepeater repeater = builder.build();
            
            return new Vector<MilDenseTimestamp>(repeater.getMonthlyRepeats(calFrom));
        }

    }// class PRRepeatPanel


    /**
     * Edits the end of a repeat series: either until a date in a date field or for N units in a
     * spinner, with two radio buttons choosing between them. The card type passed in sets the
     * units and spinner limits: days up to 365, weeks up to 52, and otherwise months up to 12. As
     * an inner class of the outer panel it uses that panel's m_String for text.
     */
    class EndConditionPanel extends JPanel
    {
        /**
         * Start passed in at construction; when it is non-null and its Unix timestamp is non-zero,
         * pack presets the end date from it.
         */
        MilDenseTimestamp  m_mdtFromi;
        int m_iCard;
        String  m_sEndsAfterLabel;

        datefield m_endDateField;
        JSpinner m_jSpinnerRepeatFor;
        JRadioButton m_jRadioButtonRepeatUntil;
        JRadioButton m_jRadioButtonRepeatFor;
        JLabel m_jLabelRepeat;
        JLabel m_jLabelDays;

        //i18n form elements, split on the tab into radio button text and label text
        private final String   FOR_DAYS_STRING  = m_String.getString("for \t days");
        /**
         * These field initializers run before the constructor body, so the strings already exist
         * when pack calls addParsedLabelComponentsEC; each translation needs both parts around the
         * tab.
         */
        private final String   FOR_WEEKS_STRING = m_String.getString("for \t weeks");
        private final String   FOR_MONTHS_STRING = m_String.getString("for \t months");

        EndConditionPanel(MilDenseTimestamp mdtFrom, int iCard)
        {
            m_mdtFromi = mdtFrom;
            m_iCard = iCard;
            pack();
        }

        private void pack()
        {
            setLayout(new GridBagLayout());

            m_jLabelRepeat = computil.getJLabel("Repeat:");

            // Must run before the rest of the setup, because it creates the "for" radio button,
            // the units label and the spinner that the listener wiring and the layout below use.
            addParsedLabelComponentsEC(); //add rb, cb, jl

            m_jRadioButtonRepeatUntil = computil.getJRadioButton("until");
            m_endDateField = new datefield();
            // The preset is applied only for a non-null start with a non-zero timestamp; clearDate
            // is called on it again at the end of pack, when "for" is selected.
            if ( (m_mdtFromi != null) &&(m_mdtFromi.toUnixTimestamp() != 0))
                m_endDateField.setDate(m_mdtFromi.toCalendar());

            // Clicking into the end date selects "until", so the user need not pick the radio
            // button before typing a date.
            m_endDateField.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e)
                {
                    m_jRadioButtonRepeatUntil.setSelected(true);
                }
            });

            //set range of session event end date field
            Calendar calStart = (new MilDenseTimestamp(0L)).toCalendar();
            // The MilDenseTimestamp at 0 only supplies a Calendar, which is then set to the
            // current date; the end date may then range from today to one year later.
            calStart.setTime(new Date()); //today's date

            Calendar calEnd = (Calendar)calStart.clone();
            calEnd.add(Calendar.YEAR, 1);
            m_endDateField.setDateRange(calStart, calEnd);


            //add listener to spinner to automatically select radio button
            JFormattedTextField spinnerText =
                ((JSpinner.DefaultEditor)m_jSpinnerRepeatFor.getEditor()).getTextField();
            // Focusing the count spinner's text selects "for", which in turn fires the listener
            // below that clears the end date.
            spinnerText.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e)
                {
                    if (!m_jRadioButtonRepeatFor.isSelected())
                        m_jRadioButtonRepeatFor.setSelected(true);
                }
            });

            // A ChangeListener on a button fires for any change in the button's model (pressed,
            // armed, rollover, selected), not only for selection. The end date is cleared only
            // while "for" is selected.
            m_jRadioButtonRepeatFor.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e)
                {
                    if (m_jRadioButtonRepeatFor.isSelected())
                        m_endDateField.clearDate();
                }
            });

            ButtonGroup buttonGroupEndCond = new ButtonGroup();
            buttonGroupEndCond.add(m_jRadioButtonRepeatUntil);
            buttonGroupEndCond.add(m_jRadioButtonRepeatFor);

            add(m_jLabelRepeat, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
            add(m_jRadioButtonRepeatUntil, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));
            add(m_endDateField, new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0,0,0,5), 0,0));
            add(m_jRadioButtonRepeatFor, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));

            JPanel jPanel2ndRow = new JPanel(new GridBagLayout());
            jPanel2ndRow.add(m_jSpinnerRepeatFor, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
            jPanel2ndRow.add(m_jLabelDays, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0,5,0,0), 0,0));

            //add the subpanel to our own
            add(jPanel2ndRow, new GridBagConstraints( 1,2,2,1,1.0,1.0,GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));

            // create spinner defaults, default bullet
            m_jSpinnerRepeatFor.setValue(new Integer(1));
            // Makes "for" with a count of 1 the default. Because the clearing listener is already
            // installed, this selection also clears a date preset from m_mdtFromi.
            m_jRadioButtonRepeatFor.setSelected(true);

        }// pack()



        /**
         * Splits the translated string at the tab: the first token labels the "for" radio button
         * and the second labels the units after the spinner. Daily and weekly have their own
         * strings and limits; every other card type, monthly included, takes the default branch.
         */
        private void addParsedLabelComponentsEC()
        {
            // add label components for ends
            Vector  v = new Vector();
            StringTokenizer st;


            //CARD_NO_REPEAT: unused
            //CARD_DAILY:     1
            //CARD_WEEKLY:    2
            //CARD_MONTHLY:   3

            switch (m_iCard)
            {
                case PRRepeatPanel.CARD_DAILY:
                    st = new StringTokenizer(FOR_DAYS_STRING, "\t");
                    while (st.hasMoreTokens()){  v.add(st.nextToken()); };
                    // With fewer than two tokens, as with a translation that has no tab, it prints
                    // a message and returns before the button, label and spinner are created.
                    if (v.size() < 2) { System.out.println("PRRepeatPanel, i18n FOR_DAYS_STRING, parse error"); return; }
                    m_jRadioButtonRepeatFor  = computil.getJRadioButton((String)v.elementAt(0));
                    m_jLabelDays = computil.getJLabel((String)v.elementAt(1));

                    SpinnerNumberModel dailySpinnerModel  =  new SpinnerNumberModel(1, 1, 365, 1);
                    m_jSpinnerRepeatFor = new JSpinner(dailySpinnerModel);
                    break;

                case PRRepeatPanel.CARD_WEEKLY:
                    st = new StringTokenizer(FOR_WEEKS_STRING, "\t");
                    while (st.hasMoreTokens()){  v.add(st.nextToken()); };
                    if (v.size() < 2) { System.out.println("PRRepeatPanel, i18n FOR_WEEKS_STRING, parse error"); return; }
                    m_jRadioButtonRepeatFor  = computil.getJRadioButton((String)v.elementAt(0));
                    m_jLabelDays = computil.getJLabel((String)v.elementAt(1));

                    SpinnerNumberModel weeklySpinnerModel  =  new SpinnerNumberModel(1, 1, 52, 1);
                    m_jSpinnerRepeatFor = new JSpinner(weeklySpinnerModel);
                    break;

                default:
                    st = new StringTokenizer(FOR_MONTHS_STRING, "\t");
                    while (st.hasMoreTokens()){  v.add(st.nextToken()); };
                    if (v.size() < 2) { System.out.println("PRRepeatPanel, i18n FOR_MONTHS_STRING, parse error"); return; }
                    m_jRadioButtonRepeatFor  = computil.getJRadioButton((String)v.elementAt(0));
                    m_jLabelDays = computil.getJLabel((String)v.elementAt(1));

                    SpinnerNumberModel monthlySpinnerModel  =  new SpinnerNumberModel(1, 1, 12, 1);
                    m_jSpinnerRepeatFor = new JSpinner(monthlySpinnerModel);
                    break;
            }
        }



        /**
         * Returns the date field's Calendar; the daily and weekly generators treat a null result
         * as no repeats.
         */
        public Calendar getRepeatUntil()
        {
            return m_endDateField.getDate();
        }

        public String getRepeatUntilText()
        {
            return m_endDateField.getText();
        }

        /**
         * Commits pending text and returns the spinner value; an entry that cannot be parsed
         * leaves the previous value, which starts at 1.
         */
        public int getRepeatFor()
        {
            try { m_jSpinnerRepeatFor.commitEdit();} catch (java.text.ParseException pe){}

            try
            {
                return ((Integer)m_jSpinnerRepeatFor.getValue()).intValue();
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }

        public boolean isRepeatUntil()
        {
            return m_jRadioButtonRepeatUntil.isSelected();
        }

        public void setRepeatUntil(Calendar cal)
        {
            m_endDateField.setDate(cal);
        }

        /**
         * Sets the count directly on the spinner; the model's limits depend on the card type
         * chosen at construction.
         */
        public void setRepeatFor(int iEndsAfter)
        {
            try
            {
                m_jSpinnerRepeatFor.setValue(new Integer(iEndsAfter));
            }
            catch (NumberFormatException e)
            {
            }
        }


        /**
         * Adds rather than replaces: each call attaches one more key listener to the spinner's
         * text field and to the date field.
         */
        public void setKeyListener(KeyListener listener)
        {
            JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)m_jSpinnerRepeatFor.getEditor();
            editor.getTextField().addKeyListener(listener);

            m_endDateField.addKeyListener(listener);

        }

        /**
         * Adds the change listener to the date field, the count spinner and both radio buttons, so
         * switching between "until" and "for" also counts as a change.
         */
        public void setChangeListener(ChangeListener listener)
        {
            m_endDateField.addChangeListener(listener);
            m_jSpinnerRepeatFor.addChangeListener(listener);
            m_jRadioButtonRepeatFor.addChangeListener(listener);
            m_jRadioButtonRepeatUntil.addChangeListener(listener);
        }
    }


}// class PRAddSessionPanel

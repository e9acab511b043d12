/*
 * Swing panel that lets an operator choose no repeat, daily, weekly or monthly recurrence for a
 * booking, and turns those choices into a vector of MilDenseTimestamp start dates that follow a
 * given start. A combo box picks one of four CardLayout cards. The daily, weekly and monthly cards
 * each hold an EndConditionPanel, which bounds the series by an end date or by a count. Callers
 * construct the panel, call initializeSettings with the booking start, then use
 * isValidStateGetError and getStartDates. RepeatPanelState snapshots every control so that
 * cacheRepeatPanelState and a later restoreRepeatPanelState can undo edits.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AnyDateTimeField;
import com.taltalix.DateTimeField;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  * RepeatPanel holds the repeat (recurrence) settings UI and retrieves a
  * vector of start dates based on the recurrence defined by the pick-lists
  * and spinners.
  */
public class RepeatPanel extends iiipanel
{

	/**
	 * Holds the four cards by name; jComboBox_actionPerformed switches between them using those
	 * names.
	 */
	private JPanel m_jPanelCardHolder;
	private JRadioButton m_jRadio1Monthly, m_jRadio2Monthly;
	private JCheckBox m_jCheckBoxMon, m_jCheckBoxTues, m_jCheckBoxWeds,
	        m_jCheckBoxThurs, m_jCheckBoxFri, m_jCheckBoxSat,
	        m_jCheckBoxSun;

	/**
	 * Its item positions 0 to 3 must stay in the same order as the CARD_ constants, because every
	 * switch in this class compares getSelectedIndex against them.
	 */
	private JComboBox m_jComboBox = new SierraJComboBox();
	private iiinumberfield  m_iiinumberfieldWeeklyRepeats;
	private iiinumberfield  m_iiinumberfieldMonth1, m_iiinumberfieldMonth2,
	        m_iiinumberfieldMonth3, m_iiinumberfieldMonth4;
	/**
	 * Weekday for the monthly "N-th weekday" mode. Its values are localized day names, and
	 * getMonthlyRepeats maps them back to Calendar constants by comparing strings.
	 */
	private JSpinner  m_jSpinnerDayOfWeek;

	/**
	 * Start timestamp stored by initializeSettings. When pack runs from the constructor this is
	 * still null, so the end-condition panels it is passed to start without a preset end date.
	 */
	private MilDenseTimestamp m_mdtFrom;

	// Recurrence Panel interface members
	private EndConditionPanel m_endCondPanelDaily, m_endCondPanelWeekly,
	        m_endCondPanelMonthly;

	private static final milstring m_String = milstring.getInstance();
	/**
	 * Date format passed to SWdatefield.getText when an end date is shown as text.
	 */
	private static String DATEFMT = new envvariables().getDateFmt();
	
	/**
	 * m_bPacked stays false until pack has built every control; the combo listener and
	 * isValidStateGetError return early before then.
	 */
	private boolean m_bPacked = false, m_bTitledFrame = false;
	private String m_sFrameTitle;

	/**
	 * Card indexes, equal to the combo positions None, Daily, Weekly and Monthly.
	 */
	public final static int CARD_NO_REPEAT =    0;
	public final static int CARD_DAILY =        1;
	public final static int CARD_WEEKLY =       2;
	public final static int CARD_MONTHLY =      3;
	
	/**
	 * Each template below is a localized string that is split at '|' into the labels placed around
	 * the input fields. A slot written as '| |' yields a blank token, which the parsing code skips
	 * by index.
	 */
	private final static String MONTHLY_THE_STRING  = m_String.getString("Every | day of every | month");
	private final static String MONTHLY_EVERY_STRING = m_String.getString("The | | of every | month");
	private final static String REPEAT_MONTHLY_THE_STRING   = m_String.getString("Repeat the: | | of every | month");
	public final static String REPEAT_MONTHLY_EVERY_STRING = m_String.getString("Repeat every: | day of every | month");
	public final static String REPEAT_WEEKLY_EVERY_STRING  = m_String.getString("Repeats every | weeks");
	private final static String ENDS_AFTER_DAY_STRING = m_String.getString("Ends after | days");
	private final static String ENDS_AFTER_WEEK_STRING = m_String.getString("Ends after | weeks");
	private final static String ENDS_AFTER_MONTH_STRING = m_String.getString("Ends after | months");

	private JLabel m_jLabelDayOfEvery, m_jLabelMonth, m_jLabelMonthOfEvery, 
		m_jLabelMonth2, m_jLabelRepeats, m_jLabelWeeks;

	/**
	 * Snapshot filled by cacheRepeatPanelState; null until that is called.
	 */
	private RepeatPanelState m_repeatPanelState;

	/**
	 * When bTitledFrame is true, a titled line border with the localized sFrameTitle is added. All
	 * controls are built at once by pack.
	 */
	public RepeatPanel(boolean bTitledFrame, String sFrameTitle)
	{
		m_bTitledFrame = bTitledFrame;
		m_sFrameTitle = sFrameTitle;
		pack();
	}

	/**
	 * Builds every control and card. It is meant to run once, because each call appends the four
	 * combo items and adds the listeners again.
	 */
	public void pack()
	{
		m_jComboBox.setPreferredSize(new Dimension(100, 22));

		m_jComboBox.addItem(m_String.getString("None"));
		m_jComboBox.addItem(m_String.getString("Daily"));
		m_jComboBox.addItem(m_String.getString("Weekly"));
		m_jComboBox.addItem(m_String.getString("Monthly"));
		// Registered after the items are added, so filling the list reaches no handler here; later
		// user choices switch the visible card.
		m_jComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jComboBox_actionPerformed(e);
			}
		});

		m_jPanelCardHolder = new JPanel(new CardLayout());
		javax.swing.JPanel NoRepeatCard = new JPanel();
		javax.swing.JPanel DailyCard = new JPanel();
		javax.swing.JPanel WeeklyCard = new JPanel();
		javax.swing.JPanel MonthlyCard = new JPanel();

		// Must run before the cards are laid out, because it creates from the localized templates
		// the monthly radio buttons and the labels used below.
		addParsedLabelComponents();

		// DailyCard
			DailyCard.setLayout(new GridBagLayout());
			// Each repeat card gets its own end-condition panel; the card constant picks the "ends
			// after" wording and the size of the count field.
			m_endCondPanelDaily = new EndConditionPanel(m_mdtFrom, CARD_DAILY);
			DailyCard.add(m_endCondPanelDaily, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));

		// WeeklyCard
			WeeklyCard.setLayout(new GridBagLayout());
			m_endCondPanelWeekly = new EndConditionPanel(m_mdtFrom, CARD_WEEKLY);

			// Weekly interval in weeks, read by getRepeatsEvery; the starting text 1 means every
			// week.
			m_iiinumberfieldWeeklyRepeats = new iiinumberfield(52, 2);
			m_iiinumberfieldWeeklyRepeats.setText("1");

			JPanel jPanelSelectDays = new JPanel(new GridBagLayout());
			jPanelSelectDays.setBorder(new TitledBorder(BorderFactory.createLineBorder(Color.black,1), 
				m_String.getString("Select days")));
			m_jCheckBoxMon = computil.getJCheckbox("Monday");
			m_jCheckBoxTues = computil.getJCheckbox("Tuesday");
			m_jCheckBoxWeds = computil.getJCheckbox("Wednesday");
			m_jCheckBoxThurs = computil.getJCheckbox("Thursday");
			m_jCheckBoxFri = computil.getJCheckbox("Friday");
			m_jCheckBoxSat = computil.getJCheckbox("Saturday");
			m_jCheckBoxSun = computil.getJCheckbox("Sunday");

			// Saturday and Sunday share a second row that spans the five weekday columns.
			JPanel jPanelWeekend = new JPanel();
			jPanelWeekend.add(m_jCheckBoxSat, null);
			jPanelWeekend.add(m_jCheckBoxSun, null);

			jPanelSelectDays.add(m_jCheckBoxMon, 		 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanelSelectDays.add(m_jCheckBoxTues, 		 new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanelSelectDays.add(m_jCheckBoxWeds, 		 new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanelSelectDays.add(m_jCheckBoxThurs, 		 new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanelSelectDays.add(m_jCheckBoxFri, 		 new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanelSelectDays.add(jPanelWeekend, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			WeeklyCard.add(m_jLabelRepeats	,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 5, 5), 0, 0));
			WeeklyCard.add(m_iiinumberfieldWeeklyRepeats ,new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 0, 5, 0), 0, 0));
			WeeklyCard.add(m_jLabelWeeks		,new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 0), 0, 0));

			WeeklyCard.add(jPanelSelectDays		,new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			WeeklyCard.add(m_endCondPanelWeekly		,new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));

		// MonthlyCard
			MonthlyCard.setLayout(new GridBagLayout());
			m_endCondPanelMonthly = new EndConditionPanel(m_mdtFrom, CARD_MONTHLY);

			// Month1 and Month2 feed the "every day D of every M months" mode; Month3 and Month4
			// feed the "the N-th weekday of every M months" mode. All four start at 1.
			m_iiinumberfieldMonth1 = new iiinumberfield(31, 2); m_iiinumberfieldMonth1.setText("1");
			m_iiinumberfieldMonth2 = new iiinumberfield(12, 2); m_iiinumberfieldMonth2.setText("1");
			m_iiinumberfieldMonth3 = new iiinumberfield(5, 2);  m_iiinumberfieldMonth3.setText("1");
			m_iiinumberfieldMonth4 = new iiinumberfield(12, 2); m_iiinumberfieldMonth4.setText("1");
			// Days are listed in reverse weekday order. Nothing depends on their positions,
			// because the chosen value is compared by its localized name.
			Vector vDays = new Vector();
			vDays.add(m_String.getString("Sunday"));
			vDays.add(m_String.getString("Saturday"));
			vDays.add(m_String.getString("Friday"));
			vDays.add(m_String.getString("Thursday"));
			vDays.add(m_String.getString("Wednesday"));
			vDays.add(m_String.getString("Tuesday"));
			vDays.add(m_String.getString("Monday"));
			SpinnerListModel m_spinListModelDays = new SpinnerListModel(vDays);

			// Monthly's spinner
			m_jSpinnerDayOfWeek = new JSpinner(m_spinListModelDays);
			// DefaultEditor shows the value in a non-editable field, so the spinner only ever
			// holds one of the listed names.
			m_jSpinnerDayOfWeek.setEditor(new JSpinner.DefaultEditor(m_jSpinnerDayOfWeek));	

			JPanel jPanel1stMonthLine = new JPanel(new GridBagLayout());
			JPanel jPanel2ndMonthLine = new JPanel(new GridBagLayout());

			jPanel1stMonthLine.add(m_iiinumberfieldMonth1 , new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1stMonthLine.add(  m_jLabelDayOfEvery  , new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
			jPanel1stMonthLine.add(m_iiinumberfieldMonth2 , new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1stMonthLine.add(     m_jLabelMonth        , new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			MonthlyCard.add(jPanel1stMonthLine, new GridBagConstraints(1, 0, 4, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));

			jPanel2ndMonthLine.add(m_iiinumberfieldMonth3 ,				new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanel2ndMonthLine.add(m_jSpinnerDayOfWeek ,				new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			jPanel2ndMonthLine.add( m_jLabelMonthOfEvery  ,				new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			jPanel2ndMonthLine.add(m_iiinumberfieldMonth4 ,				new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			jPanel2ndMonthLine.add( m_jLabelMonth2 ,				new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			MonthlyCard.add(jPanel2ndMonthLine, new GridBagConstraints(1, 1, 4, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			MonthlyCard.add(m_jRadio1Monthly		,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
			MonthlyCard.add(m_jRadio2Monthly		,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			MonthlyCard.add(m_endCondPanelMonthly	,new GridBagConstraints(0, 5, 6, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 0, 35, 0), 0, 0));

			// The group makes the two monthly modes exclusive; getMonthlyRepeats and
			// formattedRepeatLine test only the first radio.
			ButtonGroup buttonGroupMonthly = new ButtonGroup();
			buttonGroupMonthly.add(m_jRadio1Monthly);
			buttonGroupMonthly.add(m_jRadio2Monthly);

		// Cards are looked up by these names, so the order they are added in does not matter.
		m_jPanelCardHolder.add(NoRepeatCard, "NoRepeatCard");
		m_jPanelCardHolder.add(WeeklyCard, "WeeklyCard");
		m_jPanelCardHolder.add(MonthlyCard, "MonthlyCard");
		m_jPanelCardHolder.add(DailyCard, "DailyCard");

		if (m_bTitledFrame)
			setBorder(new TitledBorder(BorderFactory.createLineBorder(Color.black,1),m_String.getString(m_sFrameTitle)));
		setLayout(new GridBagLayout());
		add(m_jComboBox,       new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));	
		add(m_jPanelCardHolder, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));	

		// Listeners are attached only after every field they touch exists.
		addFocusListeners();	
		// Widens the spinner's preferred width by half and keeps its height; for example, 80
		// pixels becomes 120.
		Dimension d = m_jSpinnerDayOfWeek.getPreferredSize();
		d.setSize(d.getWidth()*1.5, d.getHeight());
		m_jSpinnerDayOfWeek.setPreferredSize(d);
		((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "NoRepeatCard");
		// The spinner is set before the radio is selected. Changing the spinner fires its change
		// listener, which selects the second monthly radio, so swapping these two lines would
		// leave the "N-th weekday" mode chosen.
		m_jSpinnerDayOfWeek.setValue(m_String.getString("Monday"));
		m_jRadio1Monthly.setSelected(true);
		m_bPacked = true;
	}

	/**
	 * Splits each template at '|' and turns the pieces into the radio text and labels. If a
	 * translation has too few pieces, it prints to standard output and returns, leaving that
	 * component and every later component of this method unassigned.
	 */
	private void addParsedLabelComponents()
	{
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(MONTHLY_THE_STRING, "|");
		while(st.hasMoreTokens())
			v.add(st.nextToken());
		if(v.size() < 3)
		{
			System.out.println("RepeatPanel, i18n MONTHLY_THE_STRING, parse error");
			return;
		}
	
		// MONTHLY_THE_STRING = "Every | day of every | month"
		m_jRadio1Monthly = computil.getJRadioButton((String)v.elementAt(0));
		m_jLabelDayOfEvery = computil.getJLabel((String)v.elementAt(1));
		m_jLabelMonth = computil.getJLabel((String)v.elementAt(2));
					
		v = new Vector();
		st = new StringTokenizer(MONTHLY_EVERY_STRING, "|");
		while(st.hasMoreTokens())
			v.add(st.nextToken());
		if(v.size() < 4)
		{
			System.out.println("RepeatPanel, i18n MONTHLY_EVERY_STRING, parse error");
			return;
		}
		
		// MONTHLY_EVERY_STRING = "The | | of every | month"
		m_jRadio2Monthly = computil.getJRadioButton((String)v.elementAt(0));
	    m_jLabelMonthOfEvery = computil.getJLabel((String)v.elementAt(2));
		m_jLabelMonth2 = computil.getJLabel((String)v.elementAt(3));
		
		// get weekly repeat 
		v = new Vector();
		st = new StringTokenizer(REPEAT_WEEKLY_EVERY_STRING, "|");
		while(st.hasMoreTokens())
			v.add(st.nextToken());
		if(v.size() < 2)
		{
			System.out.println("RepeatPanel, i18n  , parse error");
			return;
		}
	
		// "Repeats every | weeks"
		m_jLabelRepeats = computil.getJLabel((String)v.elementAt(0));
		m_jLabelWeeks = computil.getJLabel((String)v.elementAt(1));
	}

	/**
	 * Focusing a field on one monthly line selects that line's radio, so the mode follows the
	 * fields the operator last touched. The spinner reacts to value changes instead of focus.
	 */
	void addFocusListeners()
	{
		m_iiinumberfieldMonth1.addFocusListener(new FocusAdapter() 
				{public void focusGained(FocusEvent e){m_jRadio1Monthly.setSelected(true);}	});		
		m_iiinumberfieldMonth2.addFocusListener(new FocusAdapter() 
				{public void focusGained(FocusEvent e){m_jRadio1Monthly.setSelected(true);}	});		
		m_iiinumberfieldMonth3.addFocusListener(new FocusAdapter() 
				{public void focusGained(FocusEvent e){m_jRadio2Monthly.setSelected(true);}	});		
		m_jSpinnerDayOfWeek.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {m_jRadio2Monthly.setSelected(true);}});
		m_iiinumberfieldMonth4.addFocusListener(new FocusAdapter() 
				{public void focusGained(FocusEvent e){m_jRadio2Monthly.setSelected(true);}	});	
	}

	/**
	 * Returns the localized message unless at least one day checkbox is ticked, in which case it
	 * returns null.
	 */
	private String isWeeklyValidGetError()
	{
		String sErr = m_String.getString("A day of the week has not been selected.");
		if(getCheckBoxSun() || getCheckBoxMon() || getCheckBoxTues() || getCheckBoxWeds() ||
			getCheckBoxThurs() || getCheckBoxFri() || getCheckBoxSat())
			sErr = null;
		return sErr;
	}

	/**
	 * Null means valid. Only the weekly card is checked, and only for at least one ticked day;
	 * before pack finishes, every state reports valid.
	 */
	public String isValidStateGetError()
	{
		if(!m_bPacked) return null;
		String sErr = null;
		switch(m_jComboBox.getSelectedIndex())	
		{
			case CARD_NO_REPEAT:
			case CARD_DAILY:
				sErr = null;
				break;
			case CARD_WEEKLY:
				sErr = isWeeklyValidGetError();
				break;
			case CARD_MONTHLY:
				sErr = null;
				break;
		}
		return sErr;
	}

	/**
	 * Boolean form of isValidStateGetError for callers that need no message.
	 */
	public boolean isValidState()
	{
		return isValidStateGetError() == null;
	}

	/**
	 * Shows the card whose index matches the new combo selection; any index outside 0 to 3 is
	 * ignored.
	 */
	void jComboBox_actionPerformed(ActionEvent e) 
	{
		if(!m_bPacked)return;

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
				break;
			case CARD_MONTHLY:
				((CardLayout)m_jPanelCardHolder.getLayout()).show(m_jPanelCardHolder, "MonthlyCard");
				break;
			default:
		}
	}

	/**	stores the start date and preselects its day of week in the
	    weekly checkboxes and the monthly spinner. **/
	public void initializeSettings(MilDenseTimestamp mdtFrom)
	{
		// Ticks the start date's weekday but leaves any earlier ticks in place. If the spinner
		// gets a different day, its change listener fires and selects the second monthly radio.
		m_mdtFrom = mdtFrom;
		Calendar cal = mdtFrom.toCalendar();
		switch(cal.get(Calendar.DAY_OF_WEEK)) // 1 = sun, 2 = mon, 3 = tues ...
		{
			case 1:	m_jCheckBoxSun.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Sunday"));
						break;
			case 2:	m_jCheckBoxMon.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Monday"));
						break;
			case 3:	m_jCheckBoxTues.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Tuesday"));
						break;
			case 4:	m_jCheckBoxWeds.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Wednesday"));
						break;
			case 5:	m_jCheckBoxThurs.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Thursday"));
						break;
			case 6:	m_jCheckBoxFri.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Friday"));
						break;
			case 7:	m_jCheckBoxSat.setSelected(true); m_jSpinnerDayOfWeek.setValue(m_String.getString("Saturday"));
						break;
		}
	}


	/**
	* returns a vector of repeat start dates. May be empty even if mdtFrom was legitimate.
	* In all cases, does not include mdtFrom in the vector.
	**/
	public Vector getStartDates(MilDenseTimestamp mdtFrom)
	{
		// Each call gets a fresh Calendar. getDailyRepeats advances it in place, while the weekly
		// and monthly builders work on clones. The combo index picks the builder.
		Calendar cal = mdtFrom.toCalendar();
		switch(m_jComboBox.getSelectedIndex())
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

	/**
	 * These day getters read the weekly card's checkboxes; isWeeklyValidGetError uses them to
	 * require at least one ticked day.
	 */
	public boolean getCheckBoxMon()
	{ return m_jCheckBoxMon.isSelected();}

	public boolean getCheckBoxTues()
	{ return m_jCheckBoxTues.isSelected();}

	public boolean getCheckBoxWeds()
	{ return m_jCheckBoxWeds.isSelected();}

	public boolean getCheckBoxThurs()
	{ return m_jCheckBoxThurs.isSelected();}

	public boolean getCheckBoxFri()
	{ return m_jCheckBoxFri.isSelected();}

	public boolean getCheckBoxSat()
	{ return m_jCheckBoxSat.isSelected();}

	public boolean getCheckBoxSun()
	{ return m_jCheckBoxSun.isSelected();}
	
	public int getComboBoxIndex()
	{ return m_jComboBox.getSelectedIndex(); }

	/**
	 * Returns the localized display text of the chosen item, not a fixed key.
	 */
	public String getComboBoxText()
	{ return m_jComboBox.getSelectedItem().toString(); }

	/**
	 * Reads the end-condition panel of the active card; with no repeat there is no end condition,
	 * so the result is false.
	 */
	public boolean isEndsOn()
	{
		switch(m_jComboBox.getSelectedIndex())
		{
			case CARD_NO_REPEAT:
				return false;
			case CARD_DAILY:
				return m_endCondPanelDaily.isEndsOn();
			case CARD_WEEKLY:
				return m_endCondPanelWeekly.isEndsOn();
			case CARD_MONTHLY:
				return m_endCondPanelMonthly.isEndsOn();
		}
		return false;
	}

	/**
	 * End date text of the active card, as produced by getEndsOnText; an empty string when nothing
	 * repeats.
	 */
	public String getEndsOnDate()
	{
		switch(m_jComboBox.getSelectedIndex())
		{
			case CARD_NO_REPEAT:
				return "";
			case CARD_DAILY:
				return m_endCondPanelDaily.getEndsOnText();
			case CARD_WEEKLY:
				return m_endCondPanelWeekly.getEndsOnText();
			case CARD_MONTHLY:
				return m_endCondPanelMonthly.getEndsOnText();
		}
		return "";
	}

	/**
	 * Count from the active card's "ends after" field as a decimal string; "0" for no repeat or
	 * for a field that does not parse.
	 */
	public String getEndsAfterCount()
	{
		int iRet = 0;
		switch(m_jComboBox.getSelectedIndex())
		{
			case CARD_NO_REPEAT: iRet = 0; break;
			case CARD_DAILY:	 iRet = m_endCondPanelDaily.getEndsAfter(); break;
			case CARD_WEEKLY:	 iRet = m_endCondPanelWeekly.getEndsAfter(); break;
			case CARD_MONTHLY:	 iRet = m_endCondPanelMonthly.getEndsAfter(); break;
		}
		return (new Integer(iRet)).toString();
	}

	/**
	 * Weekly interval in weeks. It is 0 whenever the weekly card is not selected or the text is
	 * not a number, and getWeeklyRepeats then returns an empty vector.
	 */
	public int getRepeatsEvery()
	{
		try
		{
			if(m_jComboBox.getSelectedIndex() != CARD_WEEKLY)
				return 0;
			return (new Integer(m_iiinumberfieldWeeklyRepeats.getText())).intValue();
		}catch(NumberFormatException e){return 0;}
	}
	
	/**
	 * The four month-field readers return 0 for text that is not a number; getMonthlyRepeats
	 * treats any value below 1 as no repeats.
	 */
	private int getMonth1Number()
	{
		try
		{ return (new Integer(m_iiinumberfieldMonth1.getText())).intValue();
		}catch(NumberFormatException e){return 0;}	
	}

	private int getMonth2Number()
	{
		try
		{ return (new Integer(m_iiinumberfieldMonth2.getText())).intValue();
		}catch(NumberFormatException e){return 0;}	
	}

	private int getMonth3Number()
	{
		try
		{ return (new Integer(m_iiinumberfieldMonth3.getText())).intValue();
		}catch(NumberFormatException e){return 0;}	
	}

	private int getMonth4Number()
	{
		try
		{ return (new Integer(m_iiinumberfieldMonth4.getText())).intValue();
		}catch(NumberFormatException e){return 0;}	
	}

	/**
	 * Builds a one-line summary of the monthly setting from a localized template, with a tab after
	 * the first piece. For example, radio 1 with day 15 every 2 months and the template "Repeat
	 * every: | day of every | month" gives "Repeat every: ", a tab, then "15 day of every 2
	 * month". A template with too few pieces returns an error line instead of throwing.
	 */
	public String formattedRepeatLine()
	{
		Vector v = new Vector();

		if(m_jRadio1Monthly.isSelected())
		{
			StringTokenizer st = new StringTokenizer(REPEAT_MONTHLY_EVERY_STRING, "|");
			while(st.hasMoreTokens())
				v.add(st.nextToken());
			if(v.size() < 3)
				return "error \t too few tokens in REPEAT_MONTHLY_EVERY_STRING";
			String s = (String)v.elementAt(0) + "\t" + getMonth1Number() + (String)v.elementAt(1)
				+ getMonth2Number() + (String)v.elementAt(2);
			return s;
		}
		// Second mode: the spinner's day name goes between the ordinal and the interval. For
		// example, 2, Tuesday and 1 give "Repeat the: ", a tab, then "2 Tuesday of every 1 month".
		StringTokenizer st = new StringTokenizer(REPEAT_MONTHLY_THE_STRING, "|");
		while(st.hasMoreTokens())
			v.add(st.nextToken());
		if(v.size() < 4)
			return "error \t too few tokens in REPEAT_MONTHLY_THE_STRING";
		String s = (String)v.elementAt(0) + "\t" + getMonth3Number() + (String)v.elementAt(1)
			+ (String)m_jSpinnerDayOfWeek.getValue() + (String)v.elementAt(2) 
			+ getMonth4Number() + (String)v.elementAt(3);
		return s;	
	}

	/** asks the operator whether to schedule just this one booking **/
	public static boolean warnNoRepeats(iiipanel iiipanelParent)
	{
		// showDialog returns the chosen button's index as an Integer, so the result is true only
		// when index 0, the single-booking button, comes back.
		milmsgbox mb = new milmsgbox("No Repeats", milmsgbox.PLAIN_DIALOG);
		mb.addMessage(m_String.getString("WARNING: These repeat settings will result in no repeats."));
		mb.addOptButton("&Schedule the single booking");
		mb.addOptButton("&Cancel");
		int iResult = ((Integer)mb.showDialog(iiipanelParent)).intValue();
		return(iResult == 0);
	}

	/*****************************************************************
	* Repeat Selection specific methods
	*****************************************************************/
	private Vector getDailyRepeats(Calendar cal)
	{
		// Advances the caller's Calendar in place one day at a time, keeping its time of day.
		Vector vStarts = new Vector();

		if(m_endCondPanelDaily.isEndsOn())
		{
			// Ends-on mode takes every day after the start up to the end date. For example, a
			// Monday 14:00 start ending Wednesday gives Tuesday 14:00 and Wednesday 14:00, because
			// the end is pushed to 23:59:59 below.
			Calendar calEndsOn = m_endCondPanelDaily.getEndsOn().toCalendar();
			// A null calendar from the end field gives an empty vector.
			if(calEndsOn == null) return vStarts;
			// move the end to 23:59:59 so the last day itself is included
			calEndsOn.set(Calendar.HOUR_OF_DAY, 23);
			calEndsOn.set(Calendar.MINUTE, 59);
			calEndsOn.set(Calendar.SECOND, 59);
			cal.add(Calendar.DATE, 1);
			while(!cal.after(calEndsOn))
			{ vStarts.add(new MilDenseTimestamp(cal)); cal.add(Calendar.DATE, 1); }
			return vStarts;
		}
		// Ends-after mode takes exactly getEndsAfter consecutive days after the start; a count of
		// 0 or a non-numeric count gives none.
		for(int i=0; i<m_endCondPanelDaily.getEndsAfter(); i++)
		{ cal.add(Calendar.DATE, 1); vStarts.add(new MilDenseTimestamp(cal)); }
		return vStarts;
	}

	private Vector getWeeklyRepeats(Calendar calFrom)
	{
		// Weeks run Sunday to Saturday. The days after the start are scanned up to the end bound,
		// each day whose checkbox is ticked is added, and each Saturday jumps to the Sunday of the
		// next week in the interval.
		Vector vStarts = new Vector();
		int iRepeatsEvery = getRepeatsEvery();
		// An interval below 1, including a non-weekly card or non-numeric text, gives no repeats.
		if(iRepeatsEvery < 1) return vStarts;
		boolean bFirstWeek = false;

		Calendar calEndDate;
		if(m_endCondPanelWeekly.isEndsOn())
		{
			calEndDate = m_endCondPanelWeekly.getEndsOn().toCalendar();
			if(calEndDate == null) return vStarts;

			// A 4:00 time marks a date without time, as in getEndsOnText. Only then is the end
			// pushed to 23:59:59 so the whole last day counts; any other time is kept as an exact
			// bound.
			if((calEndDate.get(Calendar.HOUR_OF_DAY) == 4) && (calEndDate.get(Calendar.MINUTE) == 0))
			{
				calEndDate.set(Calendar.HOUR_OF_DAY, 23);
				calEndDate.set(Calendar.MINUTE, 59);
				calEndDate.set(Calendar.SECOND, 59);
			}
		}
		else // End Condition == ends after <repeats> weeks
		{
			// The partial week that holds the start counts as week one, and the bound becomes the
			// Saturday that ends week N. Adding 7*N minus the Calendar weekday (Sunday 1 to
			// Saturday 7) lands on that Saturday: a Wednesday start (4) with N=2 adds 10 days and
			// reaches the following week's Saturday. A Saturday start adds 7*N and is not treated
			// as a partial week.
			int iEndsAfter = m_endCondPanelWeekly.getEndsAfter();
			// A count below 1, including a non-numeric field, gives no repeats.
			if(iEndsAfter < 1) return vStarts;
			calEndDate = (Calendar)calFrom.clone();			
			int iDayOfWk = calEndDate.get(Calendar.DAY_OF_WEEK);
			if(iDayOfWk == Calendar.SATURDAY)
			{
				bFirstWeek = false;
				calEndDate.add(Calendar.DATE, 7 * iEndsAfter);
			}
			else
			{
				bFirstWeek = true;
				calEndDate.add(Calendar.DATE, (7 * iEndsAfter) - iDayOfWk); 
			}
			calEndDate.set(Calendar.HOUR, 23);
			calEndDate.set(Calendar.MINUTE, 59);
			calEndDate.set(Calendar.SECOND, 59);
		}

		// Scanning starts the day after the start, so the start itself is never added. Every
		// branch advances at least one day, so the loop always passes the bound.
		Calendar calDayScan = (Calendar)calFrom.clone();
		calDayScan.add(Calendar.DATE, 1);
		while(!calDayScan.after(calEndDate))
		{
			switch(calDayScan.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.SUNDAY:
					if(m_jCheckBoxSun.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					calDayScan.add(Calendar.DATE, 1);
					break;
				case Calendar.MONDAY:
					if(m_jCheckBoxMon.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					calDayScan.add(Calendar.DATE, 1);
					break;
				case Calendar.TUESDAY:
					if(m_jCheckBoxTues.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					calDayScan.add(Calendar.DATE, 1);
					break;
				case Calendar.WEDNESDAY:
					if(m_jCheckBoxWeds.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					calDayScan.add(Calendar.DATE, 1);
					break;
				case Calendar.THURSDAY:
					if(m_jCheckBoxThurs.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					calDayScan.add(Calendar.DATE, 1);
					break;
				case Calendar.FRIDAY:
					if(m_jCheckBoxFri.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					calDayScan.add(Calendar.DATE, 1);
					break;
				// From Saturday the step is 1 + 7*(k-1) days: k=1 moves to the next day, a Sunday,
				// and k=2 moves 8 days, skipping one whole week.
				case Calendar.SATURDAY:
					if(m_jCheckBoxSat.isSelected())
						vStarts.add(new MilDenseTimestamp(calDayScan));
					// if the partial first week produced no repeat,
					// add one week to the outer bound
					if(bFirstWeek)
						if(vStarts.size() == 0)
						{
							// Cleared so the bound is extended at most once. Example: a Wednesday
							// start, every week, ends after 2, with only Monday ticked. Thursday
							// to Saturday give nothing, so the bound moves one more Saturday out,
							// and the result is the two following Mondays.
							bFirstWeek = false;
							calEndDate.add(Calendar.DATE, 7);
						}
					// jump to the Sunday of the next repeat week
					calDayScan.add(Calendar.DATE,(1 + (7*(iRepeatsEvery - 1))));
					break;
			}
		}
		return vStarts;	
	}

	private Vector getMonthlyRepeats(Calendar calFrom)
	{
		// Both monthly modes share one scan. Radio 1 repeats on a fixed day D of the month and
		// radio 2 on the N-th chosen weekday; in both, the scan visits the first of every M-th
		// month, starting from the start's month.
		Vector vStarts = new Vector();
		int iEvery1 = 0, iThe1 = 0, iMonthRepeat;
		if(m_jRadio1Monthly.isSelected())
		{
			iEvery1 =  getMonth1Number();
			iMonthRepeat = getMonth2Number();
			// A zero or non-numeric field in the chosen mode gives no repeats.
			if((iEvery1 < 1) || (iMonthRepeat < 1)) return vStarts;
		}
		else
		{
			iThe1 = getMonth3Number();
			iMonthRepeat = getMonth4Number();
			if((iThe1 < 1) || (iMonthRepeat < 1)) return vStarts;
		}

		// get the end date from the monthly end condition panel
		Calendar calEndDate;
		if(m_endCondPanelMonthly.isEndsOn())
		{
			calEndDate = m_endCondPanelMonthly.getEndsOn().toCalendar();
			if(calEndDate == null) return vStarts;
			// Same 4:00 date-only rule as the weekly end date.
			if((calEndDate.get(Calendar.HOUR_OF_DAY) == 4) && (calEndDate.get(Calendar.MINUTE) == 0))
			{
				calEndDate.set(Calendar.HOUR_OF_DAY, 23);
				calEndDate.set(Calendar.MINUTE, 59);
				calEndDate.set(Calendar.SECOND, 59);
			}
		}
		else // End Condition == ends after <repeats> months
		{
			// Ends after N months: the bound is the last day of the month N months after the
			// start, at 23:59:59. With the first-pass pull-back below, a January 10 start with N=2
			// and day 20 ends on the last day of February and gives January 20 and February 20.
			// Day 5 misses January, keeps the March bound, and gives February 5 and March 5.
			calEndDate = (Calendar)calFrom.clone();			
			calEndDate.add(Calendar.MONTH, m_endCondPanelMonthly.getEndsAfter());
			int iDays = calEndDate.getActualMaximum(Calendar.DATE);
			calEndDate.set(Calendar.DATE, iDays);
			calEndDate.set(Calendar.HOUR_OF_DAY, 23);
			calEndDate.set(Calendar.MINUTE, 59);
			calEndDate.set(Calendar.SECOND, 59);
		}

		// Search by the 'the' option calendar day of week if necessary
		int iCalDay = 0;
		// Maps the localized spinner text back to a Calendar weekday. If no name matches, iCalDay
		// stays 0; no weekday equals 0, so no month gets a hit.
		if(!m_jRadio1Monthly.isSelected()) 
		{
			String sDay = (String)m_jSpinnerDayOfWeek.getValue();
			if(sDay.equals(m_String.getString("Sunday")))
				iCalDay = Calendar.SUNDAY;
			else if(sDay.equals(m_String.getString("Monday")))
				iCalDay = Calendar.MONDAY;
			else if(sDay.equals(m_String.getString("Tuesday")))
				iCalDay = Calendar.TUESDAY;
			else if(sDay.equals(m_String.getString("Wednesday")))
				iCalDay = Calendar.WEDNESDAY;
			else if(sDay.equals(m_String.getString("Thursday")))
				iCalDay = Calendar.THURSDAY;
			else if(sDay.equals(m_String.getString("Friday")))
				iCalDay = Calendar.FRIDAY;
			else if(sDay.equals(m_String.getString("Saturday")))
				iCalDay = Calendar.SATURDAY;	
		}

		// The scan keeps the start's time of day, so a repeat on the start date itself compares
		// equal and fails the strict after test.
		Calendar calFirstOfMonthScan = (Calendar)calFrom.clone();
		calFirstOfMonthScan.set(Calendar.DATE, 1);
		boolean bFirstPass = true;
		while(!calFirstOfMonthScan.after(calEndDate))
		{
			Calendar calRepeat = (Calendar)calFirstOfMonthScan.clone();
			int iMonth = calFirstOfMonthScan.get(Calendar.MONTH);
			if(!m_jRadio1Monthly.isSelected()) // the
			{
				// find the n-th occurrence of the chosen weekday in this month
				int iWeekOfMonth = 1;
				int iDaysInMonth = calRepeat.getActualMaximum(Calendar.DATE);
                boolean bHit = false;
				// Walks the month from day 1, counting occurrences of the weekday until the N-th.
				// Example: N=2 with Tuesday, in a month whose 1st is a Thursday: the Tuesday on
				// the 6th is occurrence 1 and the 13th is the hit. If the month has fewer than N
				// such days, bHit stays false and nothing is added.
				for(int iDayOfMonth = 0; iDayOfMonth < iDaysInMonth; ++iDayOfMonth)
				{
					int iThisDayOfWeek = calRepeat.get(Calendar.DAY_OF_WEEK);
					if((iThisDayOfWeek == iCalDay) && (iWeekOfMonth == iThe1) )
					{ bHit = true; break;}
					if(iThisDayOfWeek == iCalDay)
						++iWeekOfMonth;
					calRepeat.add(Calendar.DATE, 1);
				}
                if(!calRepeat.after(calEndDate))
                    if(calRepeat.after(calFrom))
					    if(bHit)
						    vStarts.add(new MilDenseTimestamp(calRepeat));				
			} 
			else // every
			{
				calRepeat.set(Calendar.DATE, iEvery1);
				// The repeat must fall within the bound and come strictly after the start.
				if(!calRepeat.after(calEndDate))
					if(calRepeat.after(calFrom)) // prevent repeat on same day
						// skip months too short for the requested day, where
						// setting the date rolled over into the next month
						if(iMonth == calRepeat.get(Calendar.MONTH))
							vStarts.add(new MilDenseTimestamp(calRepeat));
			}
			// once the first month has produced a repeat, pull the end date
			// back one month to its last day
			if(bFirstPass)
			{
				// This runs once, for the first visited month only, in both end modes.
				bFirstPass = false;
				if(vStarts.size() > 0)
				{
					calEndDate.add(Calendar.MONTH, -1);
					int iDays = calEndDate.getActualMaximum(Calendar.DATE);
					calEndDate.set(Calendar.DATE, iDays);
				}
			}
			// Steps by the interval from the first of the month; for example, every 2 months from
			// January visits January, March and May.
			calFirstOfMonthScan.add(Calendar.MONTH, iMonthRepeat);
		}		
		return vStarts;
	}

	/*****************************************************************
	* Cache/Reset repeat panel state 
	*****************************************************************/
	public void cacheRepeatPanelState()
	{
		// Copies the current values of all controls; a later restore writes them back.
		m_repeatPanelState = new RepeatPanelState();
	}

	public void restoreRepeatPanelState()
	{
		// Requires an earlier cacheRepeatPanelState, because until then the snapshot is null.
		m_repeatPanelState.resetState();
	}

	/***********************************************
	* Inner classes
	***********************************************/
	class EndConditionPanel extends javax.swing.JPanel
	{
		/**
		 * Start timestamp used to preset the end date field; it may be null.
		 */
		MilDenseTimestamp m_mdtFromi; 
		/**
		 * One of CARD_DAILY, CARD_WEEKLY or CARD_MONTHLY; it picks the unit wording and the count
		 * field.
		 */
		int m_iCard;

		String m_sEndsAfterLabel;
		AnyDateTimeField m_dateTimeFieldEnd;
		iiinumberfield m_iiinumberfieldEndsAfter;
		JRadioButton m_jRadioButtonEndsOn, m_jRadioButtonEndsAfter;
		JLabel m_jLabelDays;

		EndConditionPanel(MilDenseTimestamp mdtFrom, int iCard)
		{
			m_mdtFromi = mdtFrom;
			m_iCard = iCard;
			pack();
		}

		/**
		 * addParsedLabelComponentsEC must run first, because it creates the "ends after" radio,
		 * the unit label and the count field used below.
		 */
		private void pack()
		{
			setLayout(new GridBagLayout());
			setBorder(new TitledBorder(BorderFactory.createLineBorder(Color.black,1),
					m_String.getString("End Condition")));
			addParsedLabelComponentsEC();
	
			m_jRadioButtonEndsOn = computil.getJRadioButton("Ends on");
			// AnyDateTimeField  construction
			m_dateTimeFieldEnd = DateTimeField.getInstance();
			// A null or zero start leaves the end field at its own default.
			if(m_mdtFromi != null && m_mdtFromi.toUnixTimestamp() != 0)
				m_dateTimeFieldEnd.setTimestamp(m_mdtFromi);
			m_dateTimeFieldEnd.addFocusListener(new FocusAdapter() {
			public void 	focusGained(FocusEvent e)
				{m_jRadioButtonEndsOn.setSelected(true); }});	

			// Gives the end field a range from the current time to one year later.
			Calendar calStart = (new MilDenseTimestamp(0L)).toCalendar();
			calStart.setTime((new Date()));
			Calendar calEnd = (Calendar)calStart.clone();
			calEnd.add(Calendar.YEAR, 1);
			m_dateTimeFieldEnd.setDateRange(calStart, calEnd);
			// iiiNumberfield events
			m_iiinumberfieldEndsAfter.addFocusListener(new FocusAdapter() {
			public void 	focusGained(FocusEvent e)
				{m_jRadioButtonEndsAfter.setSelected(true); }});

			ButtonGroup buttonGroupEndCond = new ButtonGroup();
			buttonGroupEndCond.add(m_jRadioButtonEndsOn);
			buttonGroupEndCond.add(m_jRadioButtonEndsAfter);

			add(m_jRadioButtonEndsOn, 		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			add(m_dateTimeFieldEnd.asComponent(), 		new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			add(m_jRadioButtonEndsAfter, 	new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST  , GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// day count field
			JPanel jPanel2ndRow = new JPanel(new GridBagLayout());
			jPanel2ndRow.add(m_iiinumberfieldEndsAfter, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanel2ndRow.add(m_jLabelDays, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			add(jPanel2ndRow, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// Defaults are a count of 1 with the ends-on mode selected.
			m_iiinumberfieldEndsAfter.setText("1");
			m_jRadioButtonEndsOn.setSelected(true);
		}

		/**
		 * Splits the unit template like the outer templates; each card gets its own unit label and
		 * count field. A short template prints and returns, leaving the radio, label and count
		 * field unassigned.
		 */
		private void addParsedLabelComponentsEC()
		{
			Vector v = new Vector();
			StringTokenizer st;
			switch(m_iCard)
			{
				case CARD_DAILY:
					st = new StringTokenizer(ENDS_AFTER_DAY_STRING, "|");
					while(st.hasMoreTokens())
						v.add(st.nextToken());
					if(v.size() < 2)
					{
						System.out.println("RepeatPanel, i18n ENDS_AFTER_DAY_STRING, parse error");
						return;
					}
					// "Ends after | days"
					m_jRadioButtonEndsAfter = computil.getJRadioButton((String)v.elementAt(0));
					m_jLabelDays = computil.getJLabel((String)v.elementAt(1));
					// up to 365 days
					m_iiinumberfieldEndsAfter = new iiinumberfield(365L, 3);
					break;
				case CARD_WEEKLY:
					st = new StringTokenizer(ENDS_AFTER_WEEK_STRING, "|");
					while(st.hasMoreTokens())
						v.add(st.nextToken());
					if(v.size() < 2)
					{
						System.out.println("RepeatPanel, i18n ENDS_AFTER_WEEK_STRING, parse error");
						return;
					}
					// "Ends after | weeks"
					m_jRadioButtonEndsAfter = computil.getJRadioButton((String)v.elementAt(0));
					m_jLabelDays = computil.getJLabel((String)v.elementAt(1));
					// up to 52 weeks
					m_iiinumberfieldEndsAfter = new iiinumberfield(52L, 2);
					break;
				case CARD_MONTHLY:
				// Any card value other than daily or weekly uses the monthly wording.
				default:
					st = new StringTokenizer(ENDS_AFTER_MONTH_STRING, "|");
					while(st.hasMoreTokens())
						v.add(st.nextToken());
					if(v.size() < 2)
					{
						System.out.println("RepeatPanel, i18n ENDS_AFTER_MONTH_STRING, parse error");
						return;
					}
					// "Ends after | months"
					m_jRadioButtonEndsAfter = computil.getJRadioButton((String)v.elementAt(0));
					m_jLabelDays = computil.getJLabel((String)v.elementAt(1));
					// up to 12 months
					m_iiinumberfieldEndsAfter = new iiinumberfield(12L, 2);
			}
		}
		/**
		 * Timestamp now in the end field; the weekly and monthly builders treat a 4:00 time as
		 * date-only.
		 */
		public MilDenseTimestamp getEndsOn()
		{ return m_dateTimeFieldEnd.getTimestamp();}

		public String getEndsOnText()
		{ 
		    // a 4:00 time marks a date without time; show only the date then
		    if(m_dateTimeFieldEnd instanceof SWdatefield)
		    {
		        Calendar c = ((SWdatefield)m_dateTimeFieldEnd).getDate();
		        // With no date set, the field's plain text is returned; fields that are not
		        // SWdatefield also fall through to plain text.
		        if(c == null) return m_dateTimeFieldEnd.getText();
		        if((c.get(Calendar.HOUR_OF_DAY) == 4) && (c.get(Calendar.MINUTE) == 0))
		            return ((SWdatefield)m_dateTimeFieldEnd).getText(DATEFMT, false);
		        else
		            return ((SWdatefield)m_dateTimeFieldEnd).getText(DATEFMT, true);    
		    }
    		return m_dateTimeFieldEnd.getText();
		}
		 
		/**
		 * 0 when the count text is not a number.
		 */
		public int getEndsAfter()
		{ try{ return (new Integer(m_iiinumberfieldEndsAfter.getText())).intValue();
		}catch(NumberFormatException e){return 0;}
		}

		public boolean isEndsOn()
		{ return m_jRadioButtonEndsOn.isSelected(); }

		public void setEndsOn(MilDenseTimestamp mdt)
		{	m_dateTimeFieldEnd.setTimestamp(mdt);}

		public void setEndsAfter(int iEndsAfter)
		{ 	try
			{ m_iiinumberfieldEndsAfter.setText((new Integer(iEndsAfter)).toString());
			}catch(NumberFormatException e){}	
		}

		/**
		 * This boolean overload selects the ends-on radio; the timestamp overload above fills the
		 * date field.
		 */
		public void setEndsOn(boolean bSelectEndsOn)
		{	m_jRadioButtonEndsOn.setSelected(bSelectEndsOn);	}	
	}	// end EndConditionPanel inner class

	/**
	 * Plain snapshot of the enclosing panel's controls. The constructor reads the live controls,
	 * and resetState writes every captured value back.
	 */
	class RepeatPanelState
	{
		private boolean mi_bRadio1Monthly, mi_bCheckBoxMon, mi_bCheckBoxTues, mi_bCheckBoxWeds,
						mi_bCheckBoxThurs, mi_bCheckBoxFri, mi_bCheckBoxSat, mi_bCheckBoxSun;
		private int mi_iComboBox, mi_iWeeklyRepeats, mi_iMonth1, mi_iMonth2, mi_iMonth3, 
					mi_iMonth4, mi_iEndsAfterDaily, mi_iEndsAfterWeekly, mi_iEndsAfterMonthly;
		private String m_sSpinnerDayOfWeek;
		private MilDenseTimestamp mi_dateTimeFieldEndDaily, mi_dateTimeFieldEndWeekly, 
					mi_dateTimeFieldEndMonthly;
		private boolean mi_bEndsOnDaily, mi_bEndsOnWeekly, mi_bEndsOnMonthly;

		RepeatPanelState()
		{
			mi_bRadio1Monthly = m_jRadio1Monthly.isSelected();
			mi_bCheckBoxMon = m_jCheckBoxMon.isSelected();
			mi_bCheckBoxTues = m_jCheckBoxTues.isSelected();
			mi_bCheckBoxWeds = m_jCheckBoxWeds.isSelected();
			mi_bCheckBoxThurs = m_jCheckBoxThurs.isSelected();
			mi_bCheckBoxFri = m_jCheckBoxFri.isSelected();
			mi_bCheckBoxSat = m_jCheckBoxSat.isSelected();
			mi_bCheckBoxSun = m_jCheckBoxSun.isSelected();
			mi_iComboBox = m_jComboBox.getSelectedIndex();
			// Read directly rather than through getRepeatsEvery, so the weekly interval is
			// captured even when another card is showing.
			try { mi_iWeeklyRepeats = (new Integer(m_iiinumberfieldWeeklyRepeats.getText())).intValue();
			}catch(NumberFormatException e){ mi_iWeeklyRepeats = 0; }
			mi_iMonth1 = getMonth1Number();
			mi_iMonth2 = getMonth2Number();
			mi_iMonth3 = getMonth3Number();
			mi_iMonth4 = getMonth4Number();
			m_sSpinnerDayOfWeek = (String)m_jSpinnerDayOfWeek.getValue();
			mi_dateTimeFieldEndDaily =  m_endCondPanelDaily.getEndsOn();
			mi_iEndsAfterDaily = m_endCondPanelDaily.getEndsAfter();
			mi_bEndsOnDaily = m_endCondPanelDaily.isEndsOn();
			mi_dateTimeFieldEndWeekly =  m_endCondPanelWeekly.getEndsOn();
			mi_iEndsAfterWeekly = m_endCondPanelWeekly.getEndsAfter();
			mi_bEndsOnWeekly = m_endCondPanelWeekly.isEndsOn();
			mi_dateTimeFieldEndMonthly =  m_endCondPanelMonthly.getEndsOn();
			mi_iEndsAfterMonthly = m_endCondPanelMonthly.getEndsAfter();
			mi_bEndsOnMonthly = m_endCondPanelMonthly.isEndsOn();		
		}
		
		public void resetState()
		{
			m_jRadio1Monthly.setSelected(mi_bRadio1Monthly);
			m_jCheckBoxMon.setSelected(mi_bCheckBoxMon);
			m_jCheckBoxTues.setSelected(mi_bCheckBoxTues);
			m_jCheckBoxWeds.setSelected(mi_bCheckBoxWeds);
			m_jCheckBoxThurs.setSelected(mi_bCheckBoxThurs);
			m_jCheckBoxFri.setSelected(mi_bCheckBoxFri);
			m_jCheckBoxSat.setSelected(mi_bCheckBoxSat);
			m_jCheckBoxSun.setSelected(mi_bCheckBoxSun);
			// Setting the combo index fires its action listener, which shows the matching card
			// again.
			m_jComboBox.setSelectedIndex(mi_iComboBox);
			m_iiinumberfieldWeeklyRepeats.setText((new Integer(mi_iWeeklyRepeats)).toString());
			// Month fields are written back from the parsed numbers, so a field that did not parse
			// when cached comes back as 0.
			m_iiinumberfieldMonth1.setText((new Integer(mi_iMonth1)).toString());
			m_iiinumberfieldMonth2.setText((new Integer(mi_iMonth2)).toString());
			m_iiinumberfieldMonth3.setText((new Integer(mi_iMonth3)).toString());
			m_iiinumberfieldMonth4.setText((new Integer(mi_iMonth4)).toString());
			m_jSpinnerDayOfWeek.setValue(m_sSpinnerDayOfWeek);
			m_endCondPanelDaily.setEndsOn(mi_dateTimeFieldEndDaily);
			m_endCondPanelDaily.setEndsAfter(mi_iEndsAfterDaily);
			m_endCondPanelDaily.setEndsOn(mi_bEndsOnDaily);
			m_endCondPanelWeekly.setEndsOn(mi_dateTimeFieldEndWeekly);
			m_endCondPanelWeekly.setEndsAfter(mi_iEndsAfterWeekly);
			m_endCondPanelWeekly.setEndsOn(mi_bEndsOnWeekly);
			m_endCondPanelMonthly.setEndsOn(mi_dateTimeFieldEndMonthly);
			m_endCondPanelMonthly.setEndsAfter(mi_iEndsAfterMonthly);
			m_endCondPanelMonthly.setEndsOn(mi_bEndsOnMonthly);
						
		}
	}
}

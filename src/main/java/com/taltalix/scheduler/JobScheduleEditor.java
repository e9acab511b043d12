/*
 * Provides a Swing panel for viewing and editing a JobSchedule's fields (MONTH, DAY_OF_MONTH,
 * DAY_OF_WEEK, HOUR, MINUTE). An outer card panel shows a "No schedule." card, a card with radio
 * buttons for the four preset types, or a card with a per-field checkbox grid for MANUAL. Each
 * type has one lazily built SchedulePanel, cached by type, that copies schedule values into its
 * widgets in updateView and writes user edits straight back into the shared JobSchedule. Each
 * panel's im_bMarkChanges flag is cleared while updateView sets widgets, so those programmatic
 * changes are not written back. Registered ChangeListeners are notified after each user edit and
 * after each change of preset type.
 */
package com.taltalix.scheduler;

import com.taltalix.CardPanel;
import com.taltalix.FormLayout;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
    * A UI object to edit a JobSchedule.
*/

public class JobScheduleEditor extends iiipanel implements ItemListener {

    /**
     * One shared, stateless border instance serves every editor, since paintBorder keeps no state
     * between calls.
     */
    private static final Bar BAR = new Bar();

    /**
     * Card names for m_cardPanel; the panels of the four preset types go into m_typePanel, keyed
     * by type.getName(), not by these names.
     */
    private static final String BLANK_CARD = "blank";
    private static final String TYPE_CARD = "type";
    private static final String MANUAL_CARD = "manual";

    /**
        * Creates a new JobScheduleEditor
    */
    public JobScheduleEditor() {
	// The field initializers, such as m_bEditable = true, have run by now, so panels created later
	// in this constructor pick up the editable state.
	super(new BorderLayout());
	m_typeSelectors = new ArrayList();
	m_panels = new Hashtable();

	m_cardPanel = new CardPanel();

	JPanel p = new JPanel(new BorderLayout());
	p.add(computil.getJLabel("No schedule."), BorderLayout.CENTER);
	m_cardPanel.add(p, BLANK_CARD);

	// MANUAL is deliberately absent, so no radio button can switch a schedule into manual mode;
	// only a schedule whose getType() is MANUAL reaches that card.
	JobSchedule.Type types[] = {
		JobSchedule.Type.DAILY,
		JobSchedule.Type.WEEKLY,
		JobSchedule.Type.MONTHLY,
		JobSchedule.Type.YEARLY
	};
	JPanel selectorPanel = new JPanel(new stacklayout(5));
	// The ButtonGroup keeps at most one type selected, so one click fires a deselect event on the
	// old button and a select event on the new one.
	ButtonGroup group = new ButtonGroup();
	for (int i = 0; i < types.length; ++i) {
	    TypeSelector selector = new TypeSelector(types[i]);
	    // The editor itself listens to every radio button; itemStateChanged ignores deselect
	    // events.
	    selector.addItemListener(this);
	    group.add(selector);
	    selectorPanel.add(selector);
	    m_typeSelectors.add(selector);
	}
	p = new JPanel(new BorderLayout());
	// Bar draws a two-pixel divider down the right edge of the selector column, separating it from
	// the type panel.
	selectorPanel.setBorder(BAR);
	p.add(selectorPanel, BorderLayout.BEFORE_LINE_BEGINS);

	m_typePanel = new CardPanel();
	p.add(m_typePanel, BorderLayout.CENTER);
	m_cardPanel.add(p, TYPE_CARD);

	add(m_cardPanel, BorderLayout.CENTER);

	// Create default panels
	getPanelForType(JobSchedule.Type.MONTHLY);
	getPanelForType(JobSchedule.Type.WEEKLY);

	// Runs last, once every card is registered, so updateView can show BLANK_CARD right away.
	setSchedule(null);
    }

    /**
     * A raised right-edge divider drawn in darker and brighter shades of the component's own
     * background colour.
     */
    private static class Bar extends javax.swing.border.AbstractBorder{

	/**
	 * Translating first lets the lines use coordinates relative to the border's origin; the
	 * closing translate restores the Graphics for later painting. Example: w = 100 gives a dark
	 * line at x = 98 and a light line at x = 99, with one light pixel joining them at the bottom.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		g.translate(x, y);

		g.setColor(c.getBackground().darker());
		g.drawLine(w - 2, 0, w - 2, h - 2);
		g.setColor(c.getBackground().brighter());
		g.drawLine(w - 1, 0, w - 1, h - 1);
		g.drawLine(w - 2, h - 1, w -1, h - 1);

		g.translate(-x, -y);
	}

	/**
	 * The insets are 2 pixels on every side, although the painting only touches the two right-hand
	 * columns.
	 */
	public Insets getBorderInsets(Component c) {
		return new Insets(2, 2, 2, 2);
	}

	public boolean isBorderOpaque() {
		return true;
	}
    }

    /**
        * Returns the JobSchedule being edited.
        * @return The JobSchedule object
    */
    public JobSchedule getSchedule() {
	return m_schedule;
    }

    /**
        * Sets the JobSchedule for this object to edit.
        * @param schedule The new JobSchedule object
    */
    public void setSchedule(JobSchedule schedule) {
	// The editor keeps the caller's object itself, so every edit made here changes the caller's
	// schedule directly.
	m_schedule = schedule;
	// An empty schedule is seeded with 12:00, noon in the 24-hour HOUR field, so the time combos
	// have a value to show; null schedules are left as null and show the blank card.
	if (m_schedule != null && m_schedule.isEmpty()) {
	    m_schedule.add(JobSchedule.HOUR, 12);
	    m_schedule.add(JobSchedule.MINUTE, 0);
	}
	updateView();
    }

    /**
        * Updates this editor with the current JobSchedule
    */
    public void updateView() {
	JobSchedule schedule = getSchedule();

	// A null schedule shows the "No schedule." card and leaves every panel's widgets untouched.
	if (schedule == null) {
	    m_cardPanel.showCard(BLANK_CARD);
	}
	else {
	    JobSchedule.Type type = schedule.getType();
	    // Called before either branch so that the panel exists, and has been added to its card
	    // panel, before showCard looks it up by name.
	    SchedulePanel panel = getPanelForType(type);

	    if (type == JobSchedule.Type.MANUAL) {
		m_cardPanel.showCard(MANUAL_CARD);
	    }
	    else {
		m_cardPanel.showCard(TYPE_CARD);
		// The card key must match the one createPanelForType used, which is type.getName().
		m_typePanel.showCard(type.getName());
		// Update type selectors
		int cnt = m_typeSelectors.size();
		for (int i = 0; i < cnt; ++i) {
		    TypeSelector selector = (TypeSelector)m_typeSelectors.get(i);
		    if (selector.getType() == type) {
			// Detaching the editor first stops setSelected from reaching itemStateChanged, which
			// would reset the schedule and fire a change event during a plain refresh.
			selector.removeItemListener(this);
			selector.setSelected(true);
			selector.addItemListener(this);
		    }
		}
	    }
	    panel.updateView();
	}
    }

    /**
        * Returns whether this object is editable.
        * @return <B>true</B> if editable, <B>false</B> if not
    */
    public boolean isEditable() {
	return m_bEditable;
    }

    /**
        * Sets whether this object is editable.
        * @param b <B>true</B> if editable, <B>false</B> if not
    */
    public void setEditable(boolean b) {
	m_bEditable = b;
	// Only panels built so far are reached here; panels built later copy isEditable() in
	// createPanelForType.
	Iterator i = m_panels.values().iterator();
	while (i.hasNext()) {
	    SchedulePanel panel = (SchedulePanel)i.next();
	    panel.setEditable(b);
	}
	for (int j = 0; j < m_typeSelectors.size(); ++j) {
	    ((TypeSelector)m_typeSelectors.get(j)).setEnabled(b);
	}
    }

    /**
     * Returns the cached panel for the type, building and registering one on first request, so
     * each type has at most one panel.
     */
    private SchedulePanel getPanelForType(JobSchedule.Type type) {
	SchedulePanel panel = (SchedulePanel)m_panels.get(type);
	if (panel == null) {
	    panel = createPanelForType(type);
	}
	return panel;
    }

    /**
     * Any type that is not one of the four presets gets a ManualPanel. The panel is set up, given
     * the current editable state, and added to its card panel before it is cached.
     */
    private SchedulePanel createPanelForType(JobSchedule.Type type) {
	SchedulePanel panel;

	if (type == JobSchedule.Type.DAILY) {
	    panel = new DailyPanel();
	}
	else if (type == JobSchedule.Type.WEEKLY) {
	    panel = new WeeklyPanel();
	}
	else if (type == JobSchedule.Type.MONTHLY) {
	    panel = new MonthlyPanel();
	}
	else if (type == JobSchedule.Type.YEARLY) {
	    panel = new YearlyPanel();
	}
	else {
	    panel = new ManualPanel();
	}
	panel.startPanel();
	panel.setEditable(isEditable());
	// The manual panel sits beside the blank and type cards in the outer card panel, while preset
	// panels go into the inner m_typePanel.
	if (type == JobSchedule.Type.MANUAL) {
	    m_cardPanel.add(panel, MANUAL_CARD);
	}
	else {
	    m_typePanel.add(panel, type.getName());
	}
	// Caching here is what stops getPanelForType from building a second panel for the same type.
	m_panels.put(type, panel);
	return panel;
    }

    /**
        * Add a ChangeListener to the editor.
        * @param l the ChangeListener to add
    */
    public void addChangeListener(ChangeListener l) {
	// Listeners go into the inherited listenerList, keyed by ChangeListener.class, so other
	// listener kinds kept there are left alone.
	listenerList.add(ChangeListener.class, l);
    }

    /**
        * Removes a ChangeListener from the editor.
        * @param l the ChangeListener to remove
    */
    public void removeChangeListener(ChangeListener l) {
	listenerList.remove(ChangeListener.class, l);
    }

    /**
        * Signal to all ChangeListeners a state change.
    */
    protected void fireStateChanged() {
	// The listener list holds alternating pairs of class and listener, so the loop steps by 2 and
	// walks from the end, calling the most recently added listener first.
	Object listeners[] = listenerList.getListenerList();
	ChangeEvent e = null;

	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == ChangeListener.class) {
		// The event is created only when at least one ChangeListener is present, and that single
		// instance is shared by all of them.
		if (e == null) {
		    e = new ChangeEvent(this);
		}
		((ChangeListener)listeners[i+1]).stateChanged(e);
	    }
	}
    }

    /**
     * Reacts to the user picking a preset type: it shows that type's panel, makes the schedule's
     * fields fit the type, refreshes the panel and notifies listeners.
     */
    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() instanceof TypeSelector) {
	    TypeSelector selector = (TypeSelector)e.getSource();
	    // Deselect events from the ButtonGroup are skipped, so each click does this work once.
	    if (selector.isSelected()) {
		JobSchedule.Type type = selector.getType();
		SchedulePanel panel = getPanelForType(type);
		m_cardPanel.showCard(TYPE_CARD);
		m_typePanel.showCard(type.getName());
		JobSchedule schedule = getSchedule();
		if (schedule != null) {
		    // resetSchedule edits the shared schedule in place, for example clearing DAY_OF_MONTH
		    // when switching to weekly, and it must run before panel.updateView so the widgets
		    // show the adjusted values.
		    panel.resetSchedule(schedule);
		}
		panel.updateView();
		fireStateChanged();
	    }
	}
    }

    /**
     * A radio button that remembers the preset type it selects; its label is looked up through
     * milstring using the type's name.
     */
    private static class TypeSelector extends JRadioButton {

	private JobSchedule.Type im_type;

	private TypeSelector(JobSchedule.Type type) {
	    super(milstring.getInstance().getString(type.getName()));
	    im_type = type;
	}

	public JobSchedule.Type getType() {
	    return im_type;
	}
    }

    /**
     * Base for the per-type panels. The editor calls setEditable, updateView and resetSchedule on
     * it, and each subclass reads and writes the editor's current schedule through
     * JobScheduleEditor.this.
     */
    protected abstract class SchedulePanel extends iiipanel {
	/**
	    * Creates a new SchedulePanel.
	*/
        protected SchedulePanel() {
	    super();
	}

	/**
	    * Sets whether this panel is editable.
	    * @param b <B>true</B> if editable, <B>false</B> if not
	*/
	public abstract void setEditable(boolean b);

	/**
	    * Updates the display.
	*/
	public abstract void updateView();

	/**
	    * Resets the schedule that's passed in after the type of
	    * schedule has changed.
	    * @param schedule the schedule to reset
	*/
	public abstract void resetSchedule(JobSchedule schedule);

	/**
	    * Flag to indicate whether changes to this panel should have
	    * the schedule marked as changed.
	*/
	protected boolean im_bMarkChanges = true;

	/**
	 * A checkbox that stands for one value of one schedule field, such as DAY_OF_WEEK 3. Handlers
	 * add or remove that pair in the schedule.
	 */
	protected class FieldSelector extends JCheckBox {

	    protected FieldSelector(JobSchedule.Field field, int nValue, String text) {
		super(text);
		im_field = field;
		im_nValue = nValue;
	    }

	    protected JobSchedule.Field getField() {
		return im_field;
	    }

	    protected int getValue() {
		return im_nValue;
	    }

	    private JobSchedule.Field im_field;
	    private int im_nValue;
	}
    }

    /**
     * Adds the shared start-time row: an hour combo from 1 to 12, a minute combo in 5-minute
     * steps, and an AM/PM combo, all mapped to and from the schedule's 24-hour HOUR and MINUTE
     * fields.
     */
    protected abstract class BasicPanel extends SchedulePanel implements ActionListener {

        protected BasicPanel() {
	    super();
	    setLayout(new BorderLayout());

	    // Item index equals hour - 1, so index 0 is "01" and index 11 is "12".
	    Object[] items = {"01", "02", "03", "04", "05", "06",
			      "07", "08", "09", "10", "11", "12"};
	    im_hours = new SierraJComboBox(items);
	    im_hours.setEditable(false);
	    im_hours.addActionListener(this);

	    // Item index equals minute / 5, so index 3 is "15".
	    items = new Object[]{"00", "05", "10", "15",
				 "20", "25", "30", "35",
				 "40", "45", "50", "55"};
	    im_minutes = new SierraJComboBox(items);
	    im_minutes.setEditable(false);
	    im_minutes.addActionListener(this);

	    items = new Object[]{"AM", "PM"};
	    im_ampm = new SierraJComboBox(items);
	    im_ampm.setEditable(false);
	    im_ampm.addActionListener(this);
	}

        /**
         * Lays out the time row at the top and the subclass's createCustomPanel() below it, pinned
         * to the top-left so it does not stretch.
         */
        public final void pack() {
	    JPanel p = new JPanel();
	    p.add(computil.getJLabel("Start:"));
	    p.add(im_hours);
	    p.add(new JLabel(":"));
	    p.add(im_minutes);
	    p.add(im_ampm);
	    JPanel p2 = new JPanel(new BorderLayout());
	    p2.add(p, BorderLayout.BEFORE_LINE_BEGINS);
	    add(p2, BorderLayout.NORTH);

	    p = new JPanel(new BorderLayout());
	    p.add(createCustomPanel(), BorderLayout.BEFORE_LINE_BEGINS);
	    p2 = new JPanel(new BorderLayout());
	    p2.add(p, BorderLayout.NORTH);

	    add(p2, BorderLayout.CENTER);
	}

	protected abstract JPanel createCustomPanel();

        public void setEditable(boolean b) {
            im_hours.setEnabled(b);
            im_minutes.setEnabled(b);
            im_ampm.setEnabled(b);
        }

        public void updateView() {
	    boolean oldMarkChanges = im_bMarkChanges;
	    // setSelectedIndex on a combo fires an action event, so writes back are turned off here.
	    // The old value is restored rather than true because subclass updateView methods call this
	    // while already holding the flag off.
	    im_bMarkChanges = false;
            // Without a schedule, or with no HOUR or MINUTE values, the combos show 12:00 PM.
            int hour = 12;
            int minute = 0;
            boolean isPM = true;
            JobSchedule schedule = JobScheduleEditor.this.getSchedule();
            if (schedule != null) {
                Iterator i = schedule.iterator(JobSchedule.HOUR);
                if (i != null && i.hasNext()) {
                    hour = ((Integer)i.next()).intValue();
                }
                i = schedule.iterator(JobSchedule.MINUTE);
                if (i != null && i.hasNext()) {
                    minute = ((Integer)i.next()).intValue();
                }
                // 24-hour to 12-hour conversion: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12 PM,
                // and 13 to 23 lose 12 and become PM. Example: 15 gives 3 PM, shown as index 2 and
                // PM.
                if (hour < 12) {
                    if (hour == 0) {
                        hour = 12;
                    }
                    isPM = false;
                }
                else if (hour > 12) {
                    hour -= 12;
                    isPM = true;
                }
            }
            im_hours.setSelectedIndex(hour - 1);
            // Integer division snaps the minute to its 5-minute slot. Example: 35 / 5 gives index
            // 7, shown as "35".
            im_minutes.setSelectedIndex(minute / 5);
            im_ampm.setSelectedIndex(isPM ? 1 : 0);
	    im_bMarkChanges = oldMarkChanges;
        }

	public void resetSchedule(JobSchedule schedule) {
	    // Keep an hour and a minute
	    if (schedule.size(JobSchedule.HOUR) != 1) {
		schedule.clear(JobSchedule.HOUR);
		schedule.add(JobSchedule.HOUR, 12);
	    }
	    if (schedule.size(JobSchedule.MINUTE) != 1) {
		schedule.clear(JobSchedule.MINUTE);
		schedule.add(JobSchedule.MINUTE, 0);
	    }
	}

        /**
         * Combo changes are ignored while updateView is filling the combos; a user change rewrites
         * the time and then notifies the editor's listeners.
         */
        public void actionPerformed(ActionEvent e) {
	    if (!im_bMarkChanges)
                return;
            Object source = e.getSource();
            if (source == im_hours || source == im_minutes || source == im_ampm) {
                updateTime();
                JobScheduleEditor.this.fireStateChanged();
            }
        }

        private void updateTime() {
            JobSchedule schedule = JobScheduleEditor.this.getSchedule();
            if (schedule == null) {
                return;
            }

            // getSelectedIndex returns -1 when nothing is selected, which gives 0 here and falls
            // back to 12; the minute fallback below works the same way.
            int hour = im_hours.getSelectedIndex() + 1;
            if (hour <= 0) {
                hour = 12;
            }
            int minute = im_minutes.getSelectedIndex() * 5;
            if (minute < 0) {
                minute = 0;
            }
            boolean isPM = (im_ampm.getSelectedIndex() == 1);

            // 12-hour to 24-hour conversion. Example: 3 PM gives 15, 12 PM stays 12, and 12 AM
            // gives 0.
            if (isPM) {
                if (hour != 12) {
                    hour += 12;
                }
            }
            else {
                if (hour == 12) {
                    hour = 0;
                }
            }

            // Each field is cleared before the add so that the schedule holds exactly one hour and
            // one minute.
            schedule.clear(JobSchedule.HOUR);
            schedule.add(JobSchedule.HOUR, hour);
            schedule.clear(JobSchedule.MINUTE);
            schedule.add(JobSchedule.MINUTE, minute);
        }

        private JComboBox im_hours;
        private JComboBox im_minutes;
        private JComboBox im_ampm;
    }

    /**
     * The daily type adds nothing to the time row, so its custom area is an empty panel.
     */
    private class DailyPanel extends BasicPanel {

        private DailyPanel() {
	    super();
	    m_blankPanel = new JPanel();
	}

	/**
	 * Returns the panel built in the constructor, so it must not run before that constructor has
	 * finished.
	 */
	protected JPanel createCustomPanel() {
	    return m_blankPanel;
	}

	/**
	 * A daily schedule keeps only the time, so all the date fields are cleared.
	 */
	public void resetSchedule(JobSchedule schedule) {
	    super.resetSchedule(schedule);
	    schedule.clear(JobSchedule.MONTH);
	    schedule.clear(JobSchedule.DAY_OF_MONTH);
	    schedule.clear(JobSchedule.DAY_OF_WEEK);
	}

	private JPanel m_blankPanel;
    }

    /**
     * Adds seven day-of-week checkboxes. Each one's array index is also its DAY_OF_WEEK value,
     * Sunday 0 to Saturday 6.
     */
    private class WeeklyPanel extends BasicPanel implements ItemListener {

        private WeeklyPanel() {
	    super();
	    m_daysOfWeek = new FieldSelector[7];
	    m_daysOfWeek[0] = createSelector(0, "Sunday");
	    m_daysOfWeek[1] = createSelector(1, "Monday");
	    m_daysOfWeek[2] = createSelector(2, "Tuesday");
	    m_daysOfWeek[3] = createSelector(3, "Wednesday");
	    m_daysOfWeek[4] = createSelector(4, "Thursday");
	    m_daysOfWeek[5] = createSelector(5, "Friday");
	    m_daysOfWeek[6] = createSelector(6, "Saturday");
	}

	private FieldSelector createSelector(int value, String text) {
	    FieldSelector selector = new FieldSelector(JobSchedule.DAY_OF_WEEK, value, text);
	    selector.addItemListener(this);
	    return selector;
	}

	protected JPanel createCustomPanel() {
	    // A 2-by-4 grid holds the seven checkboxes and leaves the last cell empty.
	    JPanel p = new JPanel(new GridLayout(2, 4));
	    for (int i = 0; i < m_daysOfWeek.length; ++i) {
		p.add(m_daysOfWeek[i]);
	    }
	    return p;
	}

	public void setEditable(boolean b) {
	    super.setEditable(b);
	    for (int i = 0; i < m_daysOfWeek.length; ++i) {
		m_daysOfWeek[i].setEnabled(b);
	    }
	}

	public void updateView() {
	    super.updateView();
	    boolean oldMarkChanges = im_bMarkChanges;
	    im_bMarkChanges = false;
	    JobSchedule schedule = JobScheduleEditor.this.getSchedule();
	    if (schedule != null) {
		// The array index is used directly as the DAY_OF_WEEK value to look for in the schedule.
		for (int i = 0; i < m_daysOfWeek.length; ++i)
		    m_daysOfWeek[i].setSelected(schedule.contains(JobSchedule.DAY_OF_WEEK, i));
	    }
	    else {
		for (int i = 0; i < m_daysOfWeek.length; ++i)
		    m_daysOfWeek[i].setSelected(false);
	    }
	    im_bMarkChanges = oldMarkChanges;
	}

	/**
	 * DAY_OF_WEEK is kept, so days already chosen stay checked after switching to weekly.
	 */
	public void resetSchedule(JobSchedule schedule) {
	    super.resetSchedule(schedule);
	    schedule.clear(JobSchedule.MONTH);
	    schedule.clear(JobSchedule.DAY_OF_MONTH);
	}

        public void itemStateChanged(ItemEvent e) {
	    if (!im_bMarkChanges)
		return;
	    JobSchedule schedule = JobScheduleEditor.this.getSchedule();
	    if (schedule == null) {
		return;
	    }

	    // The source is matched against this panel's own array to find its index; that index is
	    // the value added or removed, and a source not found in the array changes nothing.
	    Object source = e.getSource();
	    if (e.getSource() instanceof FieldSelector) {
		FieldSelector selector = (FieldSelector)e.getSource();
		JobSchedule.Field field = selector.getField();
		for (int i = 0; i < m_daysOfWeek.length; ++i) {
		    if (selector == m_daysOfWeek[i]) {
			if (selector.isSelected()) {
			    schedule.add(field, i);
			}
			else {
			    schedule.remove(field, i);
			}
			JobScheduleEditor.this.fireStateChanged();
			return;
		    }
		}
	    }
        }

	private FieldSelector[] m_daysOfWeek;
    }

    /**
     * Adds 31 day-of-month checkboxes; index i stands for DAY_OF_MONTH value i + 1.
     */
    private class MonthlyPanel extends BasicPanel implements ItemListener {

        private MonthlyPanel() {
	    super();
	    // Values run from 1 to 31. Example: m_daysOfMonth[0] is day 1 and m_daysOfMonth[30] is day
	    // 31.
	    m_daysOfMonth = new FieldSelector[31];
	    for (int i = 0; i < m_daysOfMonth.length; ++i) {
		m_daysOfMonth[i] = createSelector(i + 1);
	    }
	}

	private FieldSelector createSelector(int i) {
	    FieldSelector selector = new FieldSelector(JobSchedule.DAY_OF_MONTH, i,
							String.valueOf(i));
	    selector.addItemListener(this);
	    return selector;
	}

	protected JPanel createCustomPanel() {
	    // A 5-by-7 grid gives 35 cells, so the 31 days fill four full rows and leave four cells
	    // empty at the end.
	    JPanel p = new JPanel(new GridLayout(5, 7));
	    for (int i = 0; i < m_daysOfMonth.length; ++i) {
		p.add(m_daysOfMonth[i]);
	    }
	    return p;
	}

	public void setEditable(boolean b) {
	    super.setEditable(b);
	    for (int i = 0; i < m_daysOfMonth.length; ++i) {
		m_daysOfMonth[i].setEnabled(b);
	    }
	}

	public void updateView() {
	    super.updateView();
	    boolean oldMarkChanges = im_bMarkChanges;
	    im_bMarkChanges = false;
	    JobSchedule schedule = JobScheduleEditor.this.getSchedule();
	    if (schedule != null) {
		for (int i = 0; i < m_daysOfMonth.length; ++i) {
		    FieldSelector selector = m_daysOfMonth[i];
		    // The + 1 turns the zero-based array index into the day value, matching the offset
		    // used in createSelector.
		    selector.setSelected(schedule.contains(selector.getField(), i + 1));
		}
	    }
	    else {
		for (int i = 0; i < m_daysOfMonth.length; ++i)
		    m_daysOfMonth[i].setSelected(false);
	    }
	    im_bMarkChanges = oldMarkChanges;
	}

	/**
	 * DAY_OF_MONTH is kept, so days already chosen stay checked.
	 */
	public void resetSchedule(JobSchedule schedule) {
	    super.resetSchedule(schedule);
	    schedule.clear(JobSchedule.MONTH);
	    schedule.clear(JobSchedule.DAY_OF_WEEK);
	}

        public void itemStateChanged(ItemEvent e) {
	    if (!im_bMarkChanges)
		return;
	    JobSchedule schedule = JobScheduleEditor.this.getSchedule();
	    if (schedule == null) {
		return;
	    }

	    Object source = e.getSource();
	    if (e.getSource() instanceof FieldSelector) {
		FieldSelector selector = (FieldSelector)e.getSource();
		JobSchedule.Field field = selector.getField();
		// Writes back the day value i + 1, not the index, the same offset used when the checkboxes
		// are filled.
		for (int i = 0; i < m_daysOfMonth.length; ++i) {
		    if (selector == m_daysOfMonth[i]) {
			if (selector.isSelected()) {
			    schedule.add(field, i + 1);
			}
			else {
			    schedule.remove(field, i + 1);
			}
			JobScheduleEditor.this.fireStateChanged();
			return;
		    }
		}
	    }
        }

	private FieldSelector[] m_daysOfMonth;
    }

    /**
     * Adds a month combo and a day combo; a yearly schedule holds one MONTH and one DAY_OF_MONTH,
     * plus the time inherited from BasicPanel.
     */
    private class YearlyPanel extends BasicPanel {

        private YearlyPanel() {
	    super();
	    milstring ms = milstring.getInstance();
	    Object[] items = {
		ms.getString("January"),
		ms.getString("February"),
		ms.getString("March"),
		ms.getString("April"),
		ms.getString("May"),
		ms.getString("June"),
		ms.getString("July"),
		ms.getString("August"),
		ms.getString("September"),
		ms.getString("October"),
		ms.getString("November"),
		ms.getString("December")
	    };
	    // Month labels go through milstring, and index k stands for MONTH k + 1.
	    im_months = new SierraJComboBox(items);
	    im_months.setEditable(false);
	    im_months.addActionListener(this);

	    // Day items "1" to "31", where index k stands for DAY_OF_MONTH k + 1.
	    items = new Object[31];
	    for (int i = 0; i < items.length; ++i) {
		items[i] = String.valueOf(i + 1);
	    }
	    im_daysOfMonth = new SierraJComboBox(items);
	    im_daysOfMonth.setEditable(false);
	    im_daysOfMonth.addActionListener(this);
	}

	protected JPanel createCustomPanel() {
	    JPanel p = new JPanel();
	    p.add(im_months);
	    p.add(im_daysOfMonth);
	    return p;
	}

	public void setEditable(boolean b) {
	    super.setEditable(b);
	    im_months.setEnabled(b);
	    im_daysOfMonth.setEnabled(b);
	}

	public void updateView() {
	    super.updateView();
	    boolean oldMarkChanges = im_bMarkChanges;
	    im_bMarkChanges = false;
	    // With no MONTH or DAY_OF_MONTH value present, the combos show January 1.
	    int month = 1;
	    int dayOfMonth = 1;
	    JobSchedule schedule = JobScheduleEditor.this.getSchedule();
	    if (schedule != null) {
		Iterator i = schedule.iterator(JobSchedule.MONTH);
		if (i != null && i.hasNext()) {
		    month = ((Integer)i.next()).intValue();
		}
		i = schedule.iterator(JobSchedule.DAY_OF_MONTH);
		if (i != null && i.hasNext()) {
		    dayOfMonth = ((Integer)i.next()).intValue();
		}
	    }
	    // The - 1 turns the one-based schedule values into combo indices. Example: MONTH 3 selects
	    // index 2, March.
	    im_months.setSelectedIndex(month - 1);
	    im_daysOfMonth.setSelectedIndex(dayOfMonth - 1);
	    im_bMarkChanges = oldMarkChanges;
	}

	public void resetSchedule(JobSchedule schedule) {
	    super.resetSchedule(schedule);
	    schedule.clear(JobSchedule.DAY_OF_WEEK);
	    // Several months are cut down to the first value the iterator returns. A field with no
	    // values is left empty, and updateView then shows January or day 1 until the user picks a
	    // value.
	    if (schedule.size(JobSchedule.MONTH) > 1) {
		int month;
		Iterator i = schedule.iterator(JobSchedule.MONTH);
		month = ((Integer)i.next()).intValue();
		schedule.clear(JobSchedule.MONTH);
		schedule.add(JobSchedule.MONTH, month);
	    }
	    if (schedule.size(JobSchedule.DAY_OF_MONTH) > 1) {
		int dayOfMonth;
		Iterator i = schedule.iterator(JobSchedule.DAY_OF_MONTH);
		dayOfMonth = ((Integer)i.next()).intValue();
		schedule.clear(JobSchedule.DAY_OF_MONTH);
		schedule.add(JobSchedule.DAY_OF_MONTH, dayOfMonth);
	    }
	}

        public void actionPerformed(ActionEvent e) {
	    // The base class handles the time combos and ignores these two, since its source test
	    // matches only the hour, minute and AM/PM combos.
	    super.actionPerformed(e);
	    if (!im_bMarkChanges)
                return;
            Object source = e.getSource();
            if (source == im_months || source == im_daysOfMonth) {
		JobSchedule schedule = JobScheduleEditor.this.getSchedule();
		if (schedule == null) {
		    return;
		}

		// Month and day are both rewritten whichever combo changed, keeping exactly one value of
		// each. Example: choosing "March", index 2, stores MONTH 3.
		int month = im_months.getSelectedIndex() + 1;
		schedule.clear(JobSchedule.MONTH);
		schedule.add(JobSchedule.MONTH, month);

		int dayOfMonth = im_daysOfMonth.getSelectedIndex() + 1;
		schedule.clear(JobSchedule.DAY_OF_MONTH);
		schedule.add(JobSchedule.DAY_OF_MONTH, dayOfMonth);
		JobScheduleEditor.this.fireStateChanged();
	    }
	}

	private JComboBox im_months;
	private JComboBox im_daysOfMonth;
    }

    /**
     * Free-form editor: one checkbox per allowed value of every field, each stored as its own
     * (field, value) pair in the schedule. No type resetting is involved.
     */
    private class ManualPanel extends SchedulePanel implements ItemListener {

        private ManualPanel() {
	    super();
	    setLayout(new BorderLayout());

	    JobSchedule.Field field = JobSchedule.MONTH;
	    m_months = new FieldSelector[12];
	    m_months[0] = createSelector(field, 1, "January");
	    m_months[1] = createSelector(field, 2, "February");
	    m_months[2] = createSelector(field, 3, "March");
	    m_months[3] = createSelector(field, 4, "April");
	    m_months[4] = createSelector(field, 5, "May");
	    m_months[5] = createSelector(field, 6, "June");
	    m_months[6] = createSelector(field, 7, "July");
	    m_months[7] = createSelector(field, 8, "August");
	    m_months[8] = createSelector(field, 9, "September");
	    m_months[9] = createSelector(field, 10, "October");
	    m_months[10] = createSelector(field, 11, "November");
	    m_months[11] = createSelector(field, 12, "December");

	    field = JobSchedule.DAY_OF_MONTH;
	    m_daysOfMonth = new FieldSelector[31];
	    for (int i = 0; i < m_daysOfMonth.length; ++i) {
		m_daysOfMonth[i] = createSelector(field, i + 1);
	    }

	    field = JobSchedule.DAY_OF_WEEK;
	    m_daysOfWeek = new FieldSelector[7];
	    m_daysOfWeek[0] = createSelector(field, 0, "Sunday");
	    m_daysOfWeek[1] = createSelector(field, 1, "Monday");
	    m_daysOfWeek[2] = createSelector(field, 2, "Tuesday");
	    m_daysOfWeek[3] = createSelector(field, 3, "Wednesday");
	    m_daysOfWeek[4] = createSelector(field, 4, "Thursday");
	    m_daysOfWeek[5] = createSelector(field, 5, "Friday");
	    m_daysOfWeek[6] = createSelector(field, 6, "Saturday");

	    field = JobSchedule.HOUR;
	    m_hours = new FieldSelector[24];
	    // Hours 0 to 9 get a leading zero so their labels match 10 to 23; each checkbox's value is
	    // its index.
	    for (int i = 0; i < 10; ++i) {
		m_hours[i] = createSelector(field, i, "0" + i);
	    }
	    for (int i = 10; i < m_hours.length; ++i) {
		m_hours[i] = createSelector(field, i);
	    }

	    field = JobSchedule.MINUTE;
	    m_minutes = new FieldSelector[12];
	    m_minutes[0] = createSelector(field, 0, "00");
	    m_minutes[1] = createSelector(field, 5, "05");
	    // Minute values are i * 5. Example: i = 11 gives 55; the first two were built above with
	    // zero-padded labels.
	    for (int i = 2; i < m_minutes.length; ++i) {
		m_minutes[i] = createSelector(field, i * 5);
	    }
	}

	/**
	 * Both overloads register this panel as the item listener, so every checkbox's changes reach
	 * itemStateChanged.
	 */
	private FieldSelector createSelector(JobSchedule.Field field, int value, String text) {
	    FieldSelector selector = new FieldSelector(field, value, text);
	    selector.addItemListener(this);
	    return selector;
	}

	private FieldSelector createSelector(JobSchedule.Field field, int i) {
	    FieldSelector selector = new FieldSelector(field, i, String.valueOf(i));
	    selector.addItemListener(this);
	    return selector;
	}

	private JLabel createLabel(String s) {
	    JLabel l = computil.getJLabel(s);
	    l.setVerticalAlignment(SwingConstants.TOP);
	    return l;
	}

        /**
         * Builds a FormLayout of label and grid pairs. Each grid's rows and columns are chosen to
         * hold its group: 2 by 6 for 12 months, 5 by 7 for 31 days, 2 by 4 for 7 weekdays, 4 by 6
         * for 24 hours and 2 by 6 for 12 minute steps.
         */
        public void pack() {
	    JPanel p = new JPanel(new FormLayout());

	    p.add(createLabel("Months"));
	    JPanel p2 = new JPanel(new GridLayout(2, 6));
	    for (int i = 0; i < m_months.length; ++i) {
		p2.add(m_months[i]);
	    }
	    p.add(p2);

	    p.add(createLabel("Days of Month"));
	    p2 = new JPanel(new GridLayout(5, 7));
	    for (int i = 0; i < m_daysOfMonth.length; ++i) {
		p2.add(m_daysOfMonth[i]);
	    }
	    p.add(p2);

	    p.add(createLabel("Days of Week"));
	    p2 = new JPanel(new GridLayout(2, 4));
	    for (int i = 0; i < m_daysOfWeek.length; ++i) {
		p2.add(m_daysOfWeek[i]);
	    }
	    p.add(p2);

	    p.add(createLabel("Hours"));
	    p2 = new JPanel(new GridLayout(4, 6));
	    for (int i = 0; i < m_hours.length; ++i) {
		p2.add(m_hours[i]);
	    }
	    p.add(p2);

	    p.add(createLabel("Minutes"));
	    p2 = new JPanel(new GridLayout(2, 6));
	    for (int i = 0; i < m_minutes.length; ++i) {
		p2.add(m_minutes[i]);
	    }
	    p.add(p2);

	    add(p, BorderLayout.CENTER);
	}

        public void setEditable(boolean b) {
	    FieldSelector groups[][] = {m_months, m_daysOfMonth, m_daysOfWeek,
					m_hours, m_minutes};
            for (int i = 0; i < groups.length; ++i) {
                for (int j = 0; j < groups[i].length; ++j) {
                    groups[i][j].setEnabled(b);
                }
            }
        }

        /**
         * Every checkbox is set from contains(field, value), so values in the schedule that have
         * no checkbox, such as minute 7, are simply not shown.
         */
        public void updateView() {
	    boolean oldMarkChanges = im_bMarkChanges;
	    im_bMarkChanges = false;
	    FieldSelector groups[][] = {m_months, m_daysOfMonth, m_daysOfWeek,
					m_hours, m_minutes};
	    JobSchedule schedule = JobScheduleEditor.this.getSchedule();
	    if (schedule != null) {
		for (int i = 0; i < groups.length; ++i) {
		    for (int j = 0; j < groups[i].length; ++j) {
			FieldSelector selector = groups[i][j];
			selector.setSelected(schedule.contains(selector.getField(),
									selector.getValue()));
		    }
		}
	    }
	    else {
		for (int i = 0; i < groups.length; ++i) {
		    for (int j = 0; j < groups[i].length; ++j) {
			groups[i][j].setSelected(false);
		    }
		}
	    }
	    im_bMarkChanges = oldMarkChanges;
	}

	/**
	 * No TypeSelector carries MANUAL, so itemStateChanged never calls this, and the schedule's
	 * fields are left exactly as they are.
	 */
	public void resetSchedule(JobSchedule schedule) {
	}

        public void itemStateChanged(ItemEvent e) {
	    if (!im_bMarkChanges)
		return;
	    if (e.getSource() instanceof FieldSelector) {
		FieldSelector selector = (FieldSelector)e.getSource();
		JobSchedule schedule = JobScheduleEditor.this.getSchedule();
		if (schedule != null) {
		    if (selector.isSelected()) {
			// The checkbox's own field and value are written, so one handler serves all five
			// groups.
			schedule.add(selector.getField(), selector.getValue());
		    }
		    else {
			schedule.remove(selector.getField(), selector.getValue());
		    }
		    JobScheduleEditor.this.fireStateChanged();
		}
	    }
        }

	private FieldSelector m_months[];
	private FieldSelector m_daysOfMonth[];
	private FieldSelector m_daysOfWeek[];
	private FieldSelector m_hours[];
	private FieldSelector m_minutes[];
    }

    /**
     * Outer cards: BLANK_CARD, TYPE_CARD, and MANUAL_CARD once the manual panel has been built.
     */
    private CardPanel m_cardPanel;
    /**
     * The four radio buttons in the order DAILY, WEEKLY, MONTHLY, YEARLY, used by updateView and
     * setEditable.
     */
    private List m_typeSelectors;
    /**
     * Inner cards holding the preset-type panels, keyed by type.getName().
     */
    private CardPanel m_typePanel;
    /**
     * Cache from JobSchedule.Type to its single SchedulePanel, filled by createPanelForType.
     */
    private Map m_panels;
    /**
     * The schedule being edited; null means the blank card is showing, and all panel writes are
     * skipped.
     */
    private JobSchedule m_schedule;
    /**
     * Copied into each new panel when it is built, and pushed to existing panels by setEditable.
     */
    private boolean m_bEditable = true;
    private boolean m_bMarkChanges = true;
}

/*
 * A Swing panel that edits a date, and optionally a time, as a row of small key-driven text
 * editors, one per calendar element, all backed by one Calendar held in timeVal. Each editor turns
 * keystrokes into text, parses it and hands the number to setDateElem, which writes it into
 * timeVal, redraws every editor through setCalendar and fires change listeners once year, month
 * and day are all filled. Whether the date is blank is judged from the editors' placeholder text,
 * not from timeVal, which holds 2000-01-01 04:00:00 am while blank. Focus moves between the
 * editors are filtered so the panel's own focus listeners only see the whole group being entered
 * or left, and leaving fires a change event when timeVal differs from the copy saved on entry.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AnyDateTimeField;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.OptionKey;
import com.taltalix.connect.envvariables;
import com.taltalix.date.DateParser;
import com.taltalix.datefield;
import com.taltalix.iiifld;
import com.taltalix.mildatedialog;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SWdatefield extends JPanel implements AnyDatefield, AnyDateTimeField, iiifld {
    /**
     * Lower bound for the calendar dialog when no start date is set; the dialog gets
     * GregorianCalendar(1900, 0, 0), and the lenient day 0 of January rolls back to 31 December
     * 1899.
     */
    private final int DEFAULT_YEAR_BEGIN = 1900;

    private String title = "Select Date";
    /**
     * Read by paint: when true the editable background colour is applied even while the field is
     * disabled.
     */
    private boolean changeBackgroundFlag = false;

    /**
     * The single value behind all editors; getDate and getCalendar return this object itself, so a
     * caller that changes the returned Calendar changes the field's value without any event.
     */
    Calendar timeVal = null;
    /**
     * Bounds copied in by setDateRange; null means unbounded on that side, both for isPossibleDate
     * and for the calendar dialog.
     */
    Calendar startDate = null;
    Calendar endDate = null;
    /**
     * Snapshot of timeVal taken on entering the group, on every fireChangeListener and on a
     * suppressed blanking; checkLeft fires a change only when timeVal no longer equals it.
     */
    Calendar savedTime = null;
    /**
     * Fixed slots: 0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second, 6 am/pm. Slots for hidden
     * elements stay null, so every method that indexes a slot other than 0 or 1 must either check
     * for null or only run when that element is shown.
     */
    DateFieldEditor dateFields[] = new DateFieldEditor[7];
    JLabel tzLabel;
    /**
     * When true, the year editor pushes each setText straight into timeVal instead of waiting for
     * focus loss, Enter or an arrow key.
     */
    boolean updateValueNow = false;

    // When set, blanking the date doesn't fire change events
    boolean suppressChangeForBlank = false;

    boolean useUserEditorFont = false;
    /**
     * Read once at construction and applied by every editor's setText when useUserEditorFont is
     * set.
     */
    Font f = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);

    private final boolean showDay;
    private final boolean showTime;
    private final boolean showSeconds;
    private final boolean showTimezone;

    /**
     * Pairs each date element with the lowercase name returned by getFieldName.
     */
    public enum DateFields {
        YEAR ("year"),
        MONTH ("month"),
        DAY ("day"),
        HOUR ("hours"),
        MINUTE ("minutes"),
        SECOND ("seconds"),
        AMPM ("ampm"),
        TIMEZONE ("timezone");

        private String fieldName;

        DateFields(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    public SWdatefield(int numDateFields) {
        this(numDateFields, false);
    }

    public SWdatefield(int numDateFields, boolean suppressChangeForBlank) {
        this(numDateFields, suppressChangeForBlank, false);
    }

    /**
     * numDateFields fixes the layout for the life of the field; suppressChangeForBlank withholds
     * the event when the user blanks a complete date; useUserEditorFont switches labels and
     * editors to the configured editor font.
     */
    public SWdatefield(int numDateFields, boolean suppressChangeForBlank, boolean useUserEditorFont) {
        this.suppressChangeForBlank = suppressChangeForBlank;
        this.useUserEditorFont = useUserEditorFont;
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        setBorder(UIManager.getBorder("TextField.border"));
        setBackground(Color.WHITE);

        // Thresholds on numDateFields: 2 gives year and month, 3 adds day, 4 or 5 add hour, minute
        // and am/pm, 6 or more also add seconds. For example 5 and 4 build the same editors,
        // because seconds need more than 5.
        showDay = numDateFields > 2;
        showTime = numDateFields > 3;
        showSeconds = numDateFields > 5;

        // The timezone label is only added inside the showTime block, so this setting has no
        // visible effect on a date-only field.
        showTimezone = EOFactory.getEOBoolean("show_timezone", false);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        // timeVal must exist before the time zone is set on it below and before setBlankDate runs
        // at the end of the constructor.
        timeVal = Calendar.getInstance();

        // Year and month editors always exist; getYear, getMonth, setCalendar and
        // getReadableDateText rely on slots 0 and 1 never being null.
        dateFields[0] = new DateFieldEditor(Calendar.YEAR, this);
        dateFields[1] = new DateFieldEditor(Calendar.MONTH, this);
        if (showDay)
            dateFields[2] = new DateFieldEditor(Calendar.DATE, this);

        // Pull in the month, day year, based on evaluation of EO setting, or use default
        String m_sDateFmt = (new envvariables()).getDateFmt();
        if ( m_sDateFmt == null)
            m_sDateFmt = "mdymo-dy-yr";

        // A "-" separator label goes before every element except the one at position 0, so the
        // three editors are joined by two dashes.
        for (int i = 0; i < 3; i++) {
            switch (m_sDateFmt.charAt(i)) {
            case 'm':
                if (i > 0)
                    add(getLabel("-"));
                c.weightx = 0.0;
                add(dateFields[1], c);
                break;

            case 'd':
                // A field without a day editor skips the day position entirely, leaving month and
                // year joined by one dash in the default order.
                if (dateFields[2] == null)
                    break;
                if (i > 0)
                    add(getLabel("-"));
                c.weightx = 0.0;
                add(dateFields[2], c);
                break;

            case 'y':
                if (i > 0)
                    add(getLabel("-"));
                c.weightx = 0.0;
                add(dateFields[0], c);
                break;
            }
        }

        c.weightx = 0.0;
        if (showTime) {
            // The time part is a space, hour, ": ", minute, an optional ": " and seconds, then the
            // am/pm editor with no separator before it.
            add(getLabel(" "));

            dateFields[3] = new DateFieldEditor(Calendar.HOUR, this);
            add(dateFields[3], c);

            add(getLabel(": "));
            dateFields[4] = new DateFieldEditor(Calendar.MINUTE, this);
            add(dateFields[4], c);

            if (showSeconds) {
                add(getLabel(": "));
                dateFields[5] = new DateFieldEditor(Calendar.SECOND, this);
                add(dateFields[5], c);
            }

            dateFields[6] = new DateFieldEditor(Calendar.AM_PM, this);

            // This local f hides the field of the same name; it holds the am/pm editor's own font
            // so it can be drawn one point smaller.
            Font f = dateFields[6].getFont();
            if (f != null)
                dateFields[6].setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 1));

            add(dateFields[6]);

            // Add the timezone label if the client is configured to show the timezone
            // for dates in the client.
            if (showTimezone) {
                // Setting the client time zone on timeVal makes every get of hour, minute and so
                // on read in that zone, and showTimeZone names it.
                timeVal.setTimeZone(AppContext.getAppContext().getClientTimeZone());
                tzLabel = getLabel("");
                add(tzLabel);
                showTimeZone();
            }
        }

        // Add a final dummy column
        c.weightx = 0.01;
        add(new JLabel(""), c);

        // Because addMouseListener is overridden to also register on each existing editor, a
        // double click on the panel or on any editor opens the calendar dialog.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled() && !e.isConsumed()) {
                    showDateDialog();
                    e.consume();
                }
            }
        });

        // Set a blank date
        setBlankDate();
    }

    /**
     * Shows the short zone name, choosing the daylight-saving variant when the current timeVal
     * instant falls in daylight time.
     */
    private void showTimeZone() {
        if (timeVal == null || tzLabel == null)
            return;
        TimeZone tz = timeVal.getTimeZone();
        tzLabel.setText(tz.getDisplayName(tz.inDaylightTime(timeVal.getTime()), TimeZone.SHORT));
    }

    @Override
    public void setEnabled(boolean flag) {
        // The editors are separate components and need their own enabled state; focus traversal
        // policy provision is switched together with it.
        super.setEnabled(flag);
        for (int i = 0; i < dateFields.length; i++) {
            if (dateFields[i] != null) {
                dateFields[i].setEnabled(flag);
            }
        }

        setFocusTraversalPolicyProvider(flag);
    }

    /**
     * The title is looked up through milstring when the dialog opens; returning this lets the call
     * be chained after construction.
     */
    public SWdatefield setTitle(String title) {
        this.title = title;
        return this;
    }

    public JLabel getLabel(String text) {
        JLabel l = new JLabel(text);
        if (useUserEditorFont) {
            l.setFont(optionscache.getInstance().getFont(OptionKey.EDITOR_FONT));
        }
        return l;
    }

    @Override
    public JComponent asComponent() {
        return this;
    }

    @Override
    public Component getComponent() {
        return asComponent();
    }

    /**
     * Converts a displayed number into Calendar terms and stores it: month 1-12 becomes 0-11, and
     * hour 12 becomes 0 because Calendar.HOUR counts 0-11. Returns false only for a day past the
     * end of timeVal's current month, for example 30 while timeVal is in February, which makes the
     * editor restore its previous text on focus loss. An unchanged value returns true without
     * redrawing or firing.
     */
    protected boolean setDateElem(int dateField, int value) {
        if (dateField == Calendar.MONTH) {
            value--;
        }

        if (dateField == Calendar.HOUR && value == 12) {
            value = 0;
        }

        // The month length is taken from timeVal as it stands now, so it depends on the month and
        // year already stored, including the blank default of January 2000.
        if (dateField == Calendar.DATE && value > timeVal.getActualMaximum(Calendar.DATE))
            return false;

        if (timeVal.get(dateField) == value) {
            return true;
        } else {
            timeVal.set(dateField, value);
            // Redraws with allowBlank so editors that are still blank keep their placeholders
            // while one element is being typed.
            setCalendar(true);
            // The event waits until year, month and day are all filled; time elements can change
            // before that without notifying anyone.
            if (isCompleteDate())
                fireChangeListener();
            return true;
        }
    }

    /**
     * Blanks every editor and resets timeVal without any event; setBlankDate(boolean) adds the
     * event handling.
     */
    public void setBlankDate() {
        for (int i = 0; i < dateFields.length; i++) {
            if (dateFields[i] != null)
                dateFields[i].setBlank();
        }

        if (timeVal == null)
            timeVal = Calendar.getInstance();

        // clear resets every field, including milliseconds and AM_PM, so the blank instant is
        // always the same; the time zone is kept.
        timeVal.clear();

        // Hour of day 4 gives 04:00:00 am, the same default time that setCalendar treats as no
        // time and that setTimestamp(String) pads short values with.
        timeVal.set(2000, 0, 1, 4, 0, 0);
    }

    /**
     * The event is only due when a complete date became blank. With suppressChangeForBlank,
     * savedTime is set to the blank value instead, so checkLeft also sees no difference and stays
     * silent when focus leaves.
     */
    protected void setBlankDate(boolean fireChanged) {
        // If the date was already blank, we don't want to fire the change event
        if (!isCompleteDate())
            fireChanged = false;
        setBlankDate();
        if (fireChanged) {
            if (suppressChangeForBlank)
                savedTime = (Calendar) timeVal.clone();
            else
                fireChangeListener();
        }
    }

    /**
     * Only year, month and day count; an absent day editor counts as filled, and time editors
     * never make the date incomplete.
     */
    public boolean isCompleteDate() {
        for (int i = 0; i < 3; i++) {
            if (dateFields[i] != null && dateFields[i].isBlank()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if a Calendar object is within the permitted start and end date, if
     * the latter are set. If the date is not complete or if the start and end dates
     * are not set, return true.
     *
     * @param c the date to check
     */
    public boolean isPossibleDate(Calendar c) {
        if (startDate == null && endDate == null)
            return true;

        if (isCompleteDate()) {
            // Both bounds are inclusive at the millisecond, and the time of day counts: with a
            // start of 10:00 on some day, the same day at the 04:00 default is rejected.
            // Completeness is taken from this field's editors, not from c.
            if (startDate != null && startDate.after(c))
                return false;
            if (endDate != null && endDate.before(c))
                return false;
        }

        return true;
    }

    /**
     * Check if the current stored Calendar object is within the permitted start and
     * end date, if the latter are set.
     */
    public boolean isPossibleDate() {
        return isPossibleDate(timeVal);
    }

    /**
     * Writes timeVal into the editors. With allowBlank true, an editor that is blank stays blank,
     * so filling one element doesn't fill the others; with false, every shown editor is filled.
     */
    public void setCalendar(boolean allowBlank) {
        if (!allowBlank || !dateFields[0].isBlank())
            dateFields[0].setText(String.format("%04d", timeVal.get(Calendar.YEAR)));
        if (!allowBlank || !dateFields[1].isBlank())
            dateFields[1].setText(String.format("%02d", 1 + timeVal.get(Calendar.MONTH)));
        if (dateFields[2] != null && (!allowBlank || !dateFields[2].isBlank())) {
            dateFields[2].setText(String.format("%02d", timeVal.get(Calendar.DATE)));
        }

        // Time elements without an editor are forced to 04:00:00 am, so a date-only field always
        // stores that same time of day whatever instant was set.
        if (dateFields[3] == null)
            timeVal.set(Calendar.HOUR, 4);
        if (dateFields[4] == null)
            timeVal.set(Calendar.MINUTE, 0);
        if (dateFields[5] == null)
            timeVal.set(Calendar.SECOND, 0);
        if (dateFields[6] == null)
            timeVal.set(Calendar.AM_PM, 0);

        // A field with no hour editor has no time editors at all, so nothing more needs drawing.
        if (dateFields[3] == null)
            return;

        // Keep the time fields blank while the hour is blank and the time is the 04:00:00 am default
        if (dateFields[3].getText().equals("hh") && timeVal.get(Calendar.HOUR) == 4
                && timeVal.get(Calendar.MINUTE) == 0 && timeVal.get(Calendar.SECOND) == 0
                && timeVal.get(Calendar.AM_PM) == 0) {
            if (dateFields[3] != null)
                dateFields[3].setBlank();
            if (dateFields[4] != null)
                dateFields[4].setBlank();
            if (dateFields[5] != null)
                dateFields[5].setBlank();
            if (dateFields[6] != null)
                dateFields[6].setBlank();
            return;
        }

        if (dateFields[3] != null) {
            // Calendar.HOUR 0 is twelve o'clock, so it is shown as 12; setDateElem maps a typed 12
            // back to 0.
            int nHour = timeVal.get(Calendar.HOUR);
            if (nHour == 0)
                nHour = 12;
            dateFields[3].setText(String.format("%02d", nHour));
        }

        if (dateFields[4] != null)
            dateFields[4].setText(String.format("%02d", timeVal.get(Calendar.MINUTE)));
        if (dateFields[5] != null)
            dateFields[5].setText(String.format("%02d", timeVal.get(Calendar.SECOND)));
        if (dateFields[6] != null)
            dateFields[6].setText(timeVal.get(Calendar.AM_PM) == 0 ? "am" : "pm");

        showTimeZone();
    }

    /**
     * Copies only the instant, not c's time zone, so fields are read in timeVal's zone; no event
     * is fired.
     */
    public void setCalendar(Calendar c) {
        timeVal.setTime(c.getTime());
        setCalendar(false);
    }

    /**
     * Same as getDate: null until the date is complete, then the live timeVal.
     */
    public Calendar getCalendar() {
        if (!isCompleteDate()) {
            return null;
        }

        return timeVal;
    }

    public void setDate(Date d) {
        timeVal.setTime(d);
        setCalendar(false);
    }

    /**
     * No event when the instant is unchanged. A blank field holds 2000-01-01 04:00:00, so setting
     * that exact instant on a blank field redraws the editors but fires nothing.
     */
    public void setDate(Date d, boolean fireChange) {
        if (d.equals(timeVal.getTime())) {
            fireChange = false;
        }

        setDate(d);

        if (fireChange) {
            fireChangeListener();
        }
    }

    @Override
    public void setDate(Calendar c) {
        // A null Calendar blanks the field without firing an event.
        if (c == null) {
            setBlankDate();
        } else {
            setDate(c.getTime());
        }
    }

    /**
     * Handles the up and down arrows. The editor's current text is stored first, so typed digits
     * count, then Calendar.add carries into larger elements: adding 1 to December gives January of
     * the next year, and adding 1 to day 31 of January gives 1 February. Empty text for a time
     * element starts from its default; for a date element nothing happens and false is returned.
     */
    public boolean adjustDate(int dateElem, String curText, int amt) {
        if (curText.length() == 0) {
            if (dateElem == Calendar.HOUR)
                curText = "04";
            else if (dateElem == Calendar.MINUTE)
                curText = "00";
            else if (dateElem == Calendar.SECOND)
                curText = "00";
            else if (dateElem == Calendar.AM_PM)
                curText = "am";
            else
                return false;
        }
        if (dateElem == Calendar.AM_PM)
            setDateElem(dateElem, curText.equals("am") ? 0 : 1);
        else {
            // Integer.parseInt throws NumberFormatException if the text is not a plain number once
            // trimmed.
            setDateElem(dateElem, Integer.parseInt(curText.trim()));
        }

        timeVal.add(dateElem, amt);
        // Redraws with allowBlank, so if year or month is still blank the carried result shows
        // only in the editors that are filled.
        setCalendar(true);
        if (isCompleteDate())
            fireChangeListener();

        return true;
    }

    @Override
    public Calendar getDate() {
        if (!isCompleteDate()) {
            return null;
        }

        return timeVal;
    }

    /**
     * Text that parses to null or fails to parse blanks the field; neither case fires an event.
     */
    @Override
    public void setText(String text) {
        try {
            Calendar c = datefield.parse(text);
            if (c == null) {
                setBlankDate();
            } else {
                setCalendar(c);
            }
        } catch (ParseException e) {
            setBlankDate();
        }
    }

    @Override
    public String getText() {
        return new MilDenseTimestamp(getDate()).toString();
    }

    public String getText(String dateFmt, boolean bIncludeTime) {
        MilDenseTimestamp mdt = new MilDenseTimestamp(getDate());
        if (mdt == null)
            return "";
        return mdt.toIIIFormat(dateFmt, bIncludeTime);
    }

    @Override
    public void setDateRange(Calendar fromDate, Calendar toDate) {
        if (fromDate != null)
            startDate = (Calendar) fromDate.clone();
        if (toDate != null)
            endDate = (Calendar) toDate.clone();
    }

    @Override
    public boolean isDateBlank() {
        return !isCompleteDate();
    }

    @Override
    public boolean formattedDateMatches(Calendar c) {
        for (int i = 0; i < dateFields.length; i++) {
            if (dateFields[i] != null) {
                if (c.get(dateFields[i].getDateElement()) != timeVal.get(dateFields[i].getDateElement())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True only when c is the last DateFieldEditor in layout order: the am/pm editor when time is
     * shown, otherwise the last of the three date positions.
     */
    protected boolean isLastDateFieldEditor(Component c) {
        if (c == null)
            return false;

        Component[] components = getComponents();

        for (int i = components.length - 1; i >= 0; i--) {
            if (components[i] instanceof DateFieldEditor) {
                if (components[i] == c)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * getComponents lists children in layout order, with separator labels between the editors.
     * Each unit of amt moves to the next editor in that direction, skipping labels; in the default
     * order, month plus 1 passes the "-" label and lands on day. Running off either end returns
     * false and leaves focus where it was.
     */
    protected boolean shiftPosition(Component from, int amt) {
        Component components[] = getComponents();

        if (from == null)
            return false;

        int i;
        // Find the starting component
        for (i = 0; i < components.length && components[i] != from; i++)
            ;

        if (i == components.length)
            return false;

        for (; amt > 0; amt--) {
            for (i += 1; i < components.length && !(components[i] instanceof DateFieldEditor); i++)
                ;
            if (i >= components.length)
                return false;
        }

        for (; amt < 0; amt++) {
            for (i -= 1; i >= 0 && !(components[i] instanceof DateFieldEditor); i--)
                ;
            if (i < 0)
                return false;
        }

        components[i].requestFocus();

        return true;
    }

    /**
     * An action for number key editing of a date field
     */
    @SuppressWarnings("serial")
    public class NumFieldAction extends AbstractAction {
        String key;

        NumFieldAction(String name, String key) {
            super(name);
            this.key = key;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DateFieldEditor tx = (DateFieldEditor) e.getSource();
            // focusGained sets the caret to 0, so the first digit typed after entering an editor
            // replaces its whole text, placeholder or not.
            int caret = tx.getCaretPosition();
            String text = tx.getText();
            if (text.length() < caret)
                caret = text.length();

            // For example a month editor showing MM with the caret at 0 becomes "1".
            text = text.substring(0, caret) + key;

            int size = tx.getColumns();
            tx.setText(text);
            // The value is stored on every keystroke, so timeVal follows partial entries such as a
            // month of 1 before the 2 of 12 is typed.
            tx.updateValue();

            // A full editor normally moves focus to the next editor. Only when that move fails on
            // the last editor is the text cut back to the column count, so a third digit typed at
            // the end of a full am/pm-less last field is dropped from view.
            if (text.length() < size || shiftPosition(tx, 1) || !isLastDateFieldEditor(tx))
                return;

            tx.setText(text.substring(0, size));
        }
    }

    /**
     * A disabled field never opens the dialog. Without a start or end date the dialog is limited
     * to 31 December 1899 through 31 December 2049.
     */
    public void showDateDialog() {
        Calendar disabledBeforeCal = startDate;
        Calendar disabledAfterCal = endDate;
        mildatedialog dateDialog = null;

        if (!isEnabled()) {
            return;
        }

        if (startDate == null) {
            disabledBeforeCal = new GregorianCalendar(DEFAULT_YEAR_BEGIN, 0, 0);
        }
        if (endDate == null) {
            disabledAfterCal = new GregorianCalendar(2049, 11, 31);
        }

        // A field without a day editor gets the month-picking form of the dialog; the constructor
        // arguments select that form.
        if (dateFields[2] == null)
            dateDialog = new mildatedialog(milstring.getInstance().getString(this.title), disabledBeforeCal,
                    disabledAfterCal, false, true);
        else
            dateDialog = new mildatedialog(milstring.getInstance().getString(this.title), disabledBeforeCal,
                    disabledAfterCal, null, false);

        // The dialog is preset to the current value only when the date is complete; a blank field
        // opens with the dialog's own default.
        if (isCompleteDate()) {
            if (dateFields[2] == null) {
                dateDialog.setMonthSelected(timeVal);
            } else {
                dateDialog.setDateSelected(timeVal);
            }
        }

        // The dialog is owned by the enclosing window, or by this panel when it is not yet placed
        // in one.
        Container c = getTopLevelAncestor();
        if (c == null) {
            c = this;
        }

        // Use a different method show the dialog depending on whether we're editing
        // months or days
        Object value = (dateFields[2] == null) ? dateDialog.showMonthDialog(c) : dateDialog.showDialog(c);

        // Only year, month and day are copied, so any time already entered is kept; a change event
        // fires even if the same date was picked again.
        if (value instanceof Calendar) {
            Calendar cValue = (Calendar) value;
            timeVal.set(Calendar.YEAR, cValue.get(Calendar.YEAR));
            timeVal.set(Calendar.MONTH, cValue.get(Calendar.MONTH));
            // Calendar defers recomputing fields until the next get, so setting month before day
            // doesn't clamp a day such as 31 against the new month in between.
            timeVal.set(Calendar.DAY_OF_MONTH, cValue.get(Calendar.DAY_OF_MONTH));

            setCalendar(false);
            fireChangeListener();
        }
        // -2 is the dialog's result for a blanked date
        if ((value instanceof Integer) && ((Integer) value).intValue() == -2) {
            setBlankDate(true);
        }

        // Focus goes back to the panel after the dialog closes, whatever the result.
        requestFocus();
    }

    @SuppressWarnings("serial")
    public class DateFieldEditor extends JTextField {
        private List<ActionListener> enterActionListeners;

        /**
         * Placeholder shown while blank; setText draws it in the disabled colour, and isBlank
         * compares against it.
         */
        String blankText = ""; // The blank value
        /**
         * Text to restore on focus loss when updateValue rejects the current text.
         */
        String savedText = null; // Used to restore from a bad value
        /**
         * Value a blank time editor stands for when stored; date editors leave it null, so
         * blanking them stores nothing.
         */
        String blankValue = null; // Value to set for blank when moving out
        int dateElem = Calendar.YEAR; // The calendar date element represented
        int min = 1; // The minimum value
        int max = 9999; // The maximum value
        int inspt = 0;
        /**
         * Width and height measured from a JLabel of the padded text in setText; getPreferredSize
         * uses it instead of the column count.
         */
        Dimension labelSize = null;
        SWdatefield parent = null;
        /**
         * Background while focused; enabledFG and disabledFG colour real text and the placeholder.
         */
        Color selectedBG = UIManager.getColor("TextField.selectionBackground");
        Color enabledFG = UIManager.getColor("TextField.foreground");
        Color disabledFG = UIManager.getColor("TextField.inactiveForeground");

        DateFieldEditor(int dateElem, SWdatefield parent) {
            // Year uses 4 columns and every other element 2; NumFieldAction moves focus once the
            // text reaches this count.
            super(dateElem == Calendar.YEAR ? 4 : 2);
            switch (dateElem) {
            // Accepted ranges: year 1900-2050, month 1-12, day 1-31, hour 1-12, minute and second
            // 0-59, am/pm 0-1. updateValue rejects values outside them without touching timeVal.
            case Calendar.YEAR:
                blankText = "YYYY";
                min = 1900;
                max = 2050;
                break;
            case Calendar.MONTH:
                blankText = "MM";
                max = 12;
                break;
            case Calendar.DATE:
                blankText = "DD";
                max = 31;
                break;
            case Calendar.AM_PM:
                min = 0;
                max = 1;
                blankText = "";
                blankValue = "am";
                break;
            case Calendar.HOUR:
                blankText = "hh";
                min = 1;
                max = 12;
                blankValue = "04";
                break;
            case Calendar.MINUTE:
                blankText = "mm";
                // Fall through to next case
            case Calendar.SECOND:
                // Minutes fall through to share the seconds' range of 0-59 and blank value "00".
                // Seconds have no placeholder text, so a blank seconds editor is simply empty.
                max = 59;
                blankValue = "00";
                min = 0;
                break;
            }

            // setBlank runs before parent and dateElem are assigned; it only succeeds because
            // setText calls updateValue just when updateValueNow is true, which it never is during
            // construction.
            setBlank();

            setBorder(BorderFactory.createEmptyBorder());

            this.parent = parent;
            this.dateElem = dateElem;

            enterActionListeners = new ArrayList<ActionListener>();

            setupActions();
            setOpaque(false);
        }

        @Override
        public String toString() {
            // Names the element and appends the current text in parentheses, for example
            // MONTH(03).
            String name = null;

            switch (dateElem) {
            case Calendar.YEAR:
                name = "YEAR";
                break;
            case Calendar.MONTH:
                name = "MONTH";
                break;
            case Calendar.DATE:
                name = "DAY";
                break;
            case Calendar.AM_PM:
                name = "AM/PM";
                break;
            case Calendar.HOUR:
                name = "HOUR";
                break;
            case Calendar.MINUTE:
                name = "MINUTE";
                break;
            case Calendar.SECOND:
                name = "SECOND";
                break;
            }

            String text = getText();
            return name + ((text != null) ? ("(" + text + ")") : "");
        }

        @Override
        public Dimension getPreferredSize() {
            // Before the first setText there is no measurement, so the text field's column-based
            // size is used.
            if (labelSize == null)
                return super.getPreferredSize();

            // Widen the year and month fields when they show the blank text or use the
            // user editor font, so all characters are shown.
            if ((!useUserEditorFont && !blankText.equals(getText())) || dateElem != Calendar.YEAR) {
                // Reached for every element except a year that shows real text in the default
                // font: month gets 2 extra pixels when blank or in the user font, day and time
                // editors get the bare measured size, and a year that is blank or in the user font
                // gets 5 extra pixels below.
                if ((useUserEditorFont || blankText.equals(getText())) && dateElem == Calendar.MONTH) {
                    return new Dimension(labelSize.width + 2, labelSize.height);
                } else {
                    return labelSize;
                }
            }

            return new Dimension(labelSize.width + 5, labelSize.height);
        }

        @Override
        public void setText(String text) {
            super.setText(text);
            // Placeholder text is drawn in the inactive colour so it reads as a hint rather than a
            // value.
            if (text.equals(blankText)) {
                setForeground(disabledFG);
            } else {
                setForeground(enabledFG);
            }

            // Pads with spaces for measuring only, so a month of "1" is measured as "1 " and keeps
            // a two-character width; the shown text is not changed.
            if (text.length() < getColumns()) {
                text = String.format("%-" + getColumns() + "s", text);
            }

            if (updateValueNow && dateElem == Calendar.YEAR) {
                // Update the text value immediately
                updateValue();
            }
            JLabel l = new JLabel(text);
            if (useUserEditorFont) {
                if (f != null) {
                    setFont(f);
                    l.setFont(f);
                }
            } else {
                // Measuring with the editor's own font keeps the label size matched to what is
                // drawn.
                l.setFont(getFont());
            }
            labelSize = l.getPreferredSize();
        }

        /**
         * Used by the enter methods: stores the text and always fires a change event, whether or
         * not updateValue accepted the value.
         */
        public void setTextAndUpdateValue(String text) {
            setText(text);
            updateValue();
            fireChangeListener();
        }

        @Override
        public void scrollRectToVisible(Rectangle r) {
            // Don't allow any scrolling
        }

        void setBlank() {
            setText(blankText);
            setCaretPosition(0);
        }

        boolean isBlank() {
            String text = getText();
            // An emptied editor, for example after Delete, counts as blank as well as one showing
            // its placeholder.
            return text.equals(blankText) || text.trim().isEmpty();
        }

        int getDateElement() {
            return dateElem;
        }

        void addKeyAction(Action a, int c) {
            // Bound in the focused input map, so each key only acts on the editor that has focus.
            getActionMap().put(a.getValue(Action.NAME), a);
            getInputMap().put(KeyStroke.getKeyStroke(c, 0), a.getValue(Action.NAME));
        }

        void addKeyAction(int c) {
            // VK_0 to VK_9 have the same codes as the characters '0' to '9', so casting the key
            // code yields the digit.
            addKeyAction(new NumFieldAction("Key_" + c, "" + (char) c), c);
        }

        /**
         * Keypad key codes are not digit characters, so the digit text is passed in separately.
         */
        void addKeyAction(int c, String character) {
            addKeyAction(new NumFieldAction("Key_" + c, character), c);
        }

        /**
         * Pushes the editor text into timeVal and reports whether it was accepted. Am/pm stores 1
         * for "pm" and 0 for anything else, including blank, and always succeeds. A blank minute
         * stands for "00" and so stores 0, while a blank date editor stores nothing and returns
         * true.
         */
        boolean updateValue() {
            String sValue = getText();

            if (dateElem == Calendar.AM_PM) {
                if (sValue.equals("pm")) {
                    parent.setDateElem(dateElem, 1);
                } else {
                    parent.setDateElem(dateElem, 0);
                }
                return true;
            }

            if (isBlank()) {
                if (blankValue == null)
                    return true;
                sValue = blankValue;
            }

            int value = Integer.parseInt(sValue.trim());

            // Out-of-range text returns false before reaching the calendar, for example a month of
            // 13.
            if (value < min || value > max) {
                return false;
            }

            savedText = sValue;
            // The result can still be false from setDateElem, for example day 31 while timeVal is
            // in April.
            return parent.setDateElem(dateElem, value);
        }

        public void addEnterActionListener(ActionListener listener) {
            enterActionListeners.add(listener);
        }

        void setupActions() {
            // Set the editor cursor out of sight by removing text editing ability
            setEditable(false);

            // Set up field entry listeners
            addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Snapshot taken on entry so focusLost can put back the text if the user
                    // leaves a rejected value.
                    savedText = getText();
                    if (savedText.equals(blankText)) {
                        setCaretPosition(0);
                    } else {
                        setCaretPosition(0);
                        if (dateElem == Calendar.DATE) {
                            // Reset the caret again after the pending events are processed
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    setCaretPosition(0);
                                }
                            });
                        }
                    }
                    // The editor is transparent until focused, so the selection colour only shows
                    // on the editor being edited.
                    setOpaque(true);
                    setBackground(selectedBG);

                    // Lets the panel decide whether focus came from outside the group before
                    // notifying its own focus listeners.
                    parent.checkEntered(e);
                }

                @Override
                public void focusLost(FocusEvent e) {
                    setOpaque(false);
                    // Rejected text is put back to what the editor showed on entry; timeVal was
                    // not changed by the rejected value.
                    if (!updateValue()) {
                        setText(savedText);
                    }

                    // checkLeft compares timeVal with the entry snapshot, so leaving the group
                    // after edits fires one change.
                    parent.checkLeft(e);
                }
            });

            // The am/pm editor takes only the A and P keys, not digits.
            if (dateElem != Calendar.AM_PM) {
                // Set up keys for digit entry
                for (int c = KeyEvent.VK_0; c <= KeyEvent.VK_9; c++) {
                    addKeyAction(c);
                }

                // Set up keys for number key pad entry
                for (int c = KeyEvent.VK_NUMPAD0; c <= KeyEvent.VK_NUMPAD9; c++) {
                    addKeyAction(c, String.format("%c", '0' + (c - KeyEvent.VK_NUMPAD0)));
                }
            }

            // 'T' = Today
            AbstractAction todaysDate = new AbstractAction("TodaysDate") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Sets both date and time to the current moment and fires a change if it
                    // differs; savedText is refreshed so focus loss doesn't revert it.
                    parent.setDate(new Date(), true);
                    savedText = getText();
                }
            };
            getActionMap().put(todaysDate.getValue(Action.NAME), todaysDate);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), "TodaysDate");

            // 'B' = Blank Date
            AbstractAction blankDate = new AbstractAction("BlankDate") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Blanks the whole field, not only this editor, with the event handling of
                    // setBlankDate(boolean).
                    parent.setBlankDate(true);
                    savedText = getText();
                }
            };
            getActionMap().put(blankDate.getValue(Action.NAME), blankDate);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), "BlankDate");

            // Delete field
            AbstractAction deleteField = new AbstractAction("deleteField") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Clear the text of the field
                    setText("");

                    // Am/pm is stored at once as am, since a blank am/pm editor stands for am.
                    if (dateElem == Calendar.AM_PM) {
                        parent.setDateElem(Calendar.AM_PM, 0);
                    }
                }
            };
            getActionMap().put(deleteField.getValue(Action.NAME), deleteField);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteField");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteField");

            // Increment the date element
            AbstractAction upArrow = new AbstractAction("upArrow") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Arrows do nothing on a blank editor, so adjustDate's empty-text defaults are
                    // not reached from here.
                    if (isBlank()) {
                        return;
                    }

                    parent.adjustDate(dateElem, getText(), 1);
                }
            };
            getActionMap().put(upArrow.getValue(Action.NAME), upArrow);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upArrow");

            // Decrement the date element
            AbstractAction downArrow = new AbstractAction("downArrow") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (isBlank())
                        return;
                    parent.adjustDate(dateElem, getText(), -1);
                }
            };
            getActionMap().put(downArrow.getValue(Action.NAME), downArrow);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downArrow");

            // Navigate to the left field
            AbstractAction leftArrow = new AbstractAction("leftArrow") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Stores the current text before moving; focusLost on this editor then runs
                    // updateValue again and reverts rejected text.
                    updateValue();
                    shiftPosition((Component) ae.getSource(), -1);
                }
            };
            getActionMap().put(leftArrow.getValue(Action.NAME), leftArrow);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "leftArrow");

            // Navigate to the right field
            AbstractAction rightArrow = new AbstractAction("rightArrow") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    updateValue();
                    shiftPosition((Component) ae.getSource(), 1);
                }
            };
            getActionMap().put(rightArrow.getValue(Action.NAME), rightArrow);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "rightArrow");
            // Space moves right as well, so a value can be confirmed without touching the arrows.
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "rightArrow");

            // 'C' = Calendar dialog
            AbstractAction calendarAction = new AbstractAction("calendarAction") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    showDateDialog();
                }
            };
            getActionMap().put(calendarAction.getValue(Action.NAME), calendarAction);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), "calendarAction");

            // Only the am/pm editor binds A and P, and each stores its value at once rather than
            // on focus loss.
            if (dateElem == Calendar.AM_PM) {
                AbstractAction AMaction = new AbstractAction("AMaction") {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        setText("am");
                        parent.setDateElem(Calendar.AM_PM, 0);
                    }
                };
                getActionMap().put(AMaction.getValue(Action.NAME), AMaction);
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), "AMaction");

                AbstractAction PMaction = new AbstractAction("PMaction") {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        setText("pm");
                        parent.setDateElem(Calendar.AM_PM, 1);
                    }
                };
                getActionMap().put(PMaction.getValue(Action.NAME), PMaction);
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), "PMaction");
            }

            AbstractAction enter = new AbstractAction("enter") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // The current text is stored before the enter listeners run, so they see the
                    // latest value; they receive a null event.
                    updateValue();
                    for (ActionListener listener : enterActionListeners) {
                        listener.actionPerformed(null);
                    }
                }
            };
            getActionMap().put(enter.getValue(Action.NAME), enter);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enter.getValue(Action.NAME));
        }
    }

    @Override
    public boolean isValid() {
        // Component.isValid also drives AWT layout validation, so while the date is incomplete the
        // panel reports itself invalid to the layout code as well as to callers checking the
        // value.
        if (!super.isValid())
            return false;
        return isCompleteDate();
    }

    @Override
    public boolean validateIncludingHours() {
        // Despite the name, only year, month and day are checked; time editors never make this
        // false.
        return isCompleteDate();
    }

    @Override
    public boolean isWithinRange() {
        // An incomplete date is never in range here, unlike isPossibleDate alone, which lets
        // incomplete dates through.
        return isCompleteDate() && isPossibleDate();
    }

    @Override
    public void setEnableToolTipActions(boolean b) {
        // Do nothing for sierra web code;
    }

    @Override
    public boolean isEnabledToolTipActions() {
        // There are no tool tip actions available for the sierra web code.
        return false;
    }

    @Override
    public void setTimestamp(Calendar c) {
        setDate(c);
    }

    @Override
    public void setTimestamp(MilDenseTimestamp mdt) {
        // A missing or invalid timestamp blanks the field; neither path fires an event.
        if (mdt == null || !mdt.isValid())
            setBlankDate();
        else
            setDate(mdt.toCalendar());
    }

    @Override
    public void setTimestamp(String s) {
        if (s == null) {
            setDate((Calendar) null);
            return;
        }

        // A 6-character value gets "01040000" appended and an 8-character one "040000", bringing
        // both to 14 characters; the appended time matches the 04:00:00 blank default. After the
        // first padding the length is 14, so the second check no longer applies.
        if (s.length() == 6) {
            s = s + "01040000";
        }

        if (s.length() == 8) {
            s = s + "040000";
        }
        setTimestamp(new MilDenseTimestamp(s));
    }

    @Override
    public MilDenseTimestamp getTimestamp() {
        // An incomplete date yields a timestamp built from a null Calendar rather than null
        // itself.
        if (!isCompleteDate()) {
            return new MilDenseTimestamp((Calendar) null);
        }

        return new MilDenseTimestamp(timeVal);
    }

    @Override
    public void setEditable(boolean b) {
        setEnabled(b);
    }

    @Override
    public boolean isEditable() {
        return isEnabled();
    }

    public void setUpdateValueNow(boolean b) {
        updateValueNow = b;
    }

    @Override
    public void cut() {
        // Not supported
    }

    @Override
    public void paste() {
        // Not supported
    }

    /**
     * Created on the first addChangeListener, so firing with no listeners added skips the loop.
     */
    Vector<ChangeListener> listeners;

    @Override
    public void addChangeListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new Vector<ChangeListener>();
        }
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * savedTime is refreshed first, so a checkLeft that follows sees no difference and does not
     * fire the same change again.
     */
    protected void fireChangeListener() {
        savedTime = (Calendar) timeVal.clone();

        if (listeners != null) {
            ChangeEvent e = new ChangeEvent(this);
            for (ChangeListener l : listeners) {
                l.stateChanged(e);
            }
        }

        // Fire any property change listeners
        PropertyChangeListener[] pcls = getPropertyChangeListeners("date");
        if (pcls.length > 0) {
            MilDenseTimestamp mdt = getTimestamp();
            PropertyChangeEvent pce = new PropertyChangeEvent(this, "date", null, (mdt == null) ? null : mdt.toString());
            for (PropertyChangeListener pcl : pcls) {
                pcl.propertyChange(pce);
            }
        }
    }

    /**
     * Moves between this panel's own children are ignored, so tabbing from month to day doesn't
     * look like entering the field. The event is then re-sent with the panel as its source, and
     * timeVal is saved for checkLeft.
     */
    private void checkEntered(FocusEvent e) {
        // Don't send entered event if opposite component is a child of the date field
        Component other = e.getOppositeComponent();
        if (other != null && other.getParent() == this)
            return;

        savedTime = (Calendar) timeVal.clone();

        FocusEvent ne = new FocusEvent(this, e.getID(), e.isTemporary(), other);
        for (FocusListener l : getFocusListeners()) {
            l.focusGained(ne);
        }
    }

    private void checkLeft(FocusEvent e) {
        // Don't send exited event if opposite component is a child of the date field
        Component other = e.getOppositeComponent();
        if (other != null && other.getParent() == this)
            return;

        // Calendar.equals compares the instant and the calendar's settings, so a change of time
        // zone alone also counts as a change.
        if (savedTime != null && !savedTime.equals(timeVal)) {
            fireChangeListener();
        }

        FocusEvent ne = new FocusEvent(this, e.getID(), e.isTemporary(), other);
        for (FocusListener l : getFocusListeners()) {
            l.focusLost(ne);
        }
    }

    @Override
    public boolean hasFocus() {
        // The panel reports focus when any child editor has it, so callers see the whole group as
        // focused.
        for (Component c : getComponents()) {
            if (c.hasFocus())
                return true;
        }
        return super.hasFocus();
    }

    @Override
    public void addMouseListener(MouseListener m) {
        // Listeners are copied to the editors that exist at the time of the call; all editors are
        // created in the constructor before its double-click listener is added.
        super.addMouseListener(m);
        for (int i = 0; i < dateFields.length; i++) {
            if (dateFields[i] != null)
                dateFields[i].addMouseListener(m);
        }
    }

    @Override
    public void addActionListener(ActionListener listener) {
        // Do nothing for sierra web code; ignore the call instead of throwing exception
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        // Do nothing for this code; ignore the call instead of throwing exception
    }

    @Override
    public JComponent asComponentToFocus() {
        return this;
    }

    @Override
    public boolean hasFocus(Component c) {
        for (DateFieldEditor dateField : dateFields)
            if (c.equals(dateField))
                return true;
        return false;
    }

    @Override
    public void setColumns(int columns) {
        // Do nothing with this sierra web code; arg is ignored
    }

    /**
     * Clear out the contents of the date field
     *
     * @see AnyDatefield
     */
    @Override
    public void clearDate() {
        setBlankDate();
    }

    /**
     * Joins the editors' raw text in the configured order with dashes, placeholders included. In
     * the default order, March 15 2024 gives "03-15-2024", a blank field gives "MM-DD-YYYY", and a
     * field without a day gives "03--2024". The format string's first three characters must each
     * be m, d or y.
     */
    private String getReadableDateText() {
        List<String> parts = new ArrayList<String>();
        // Pull in the month, day year, based on evaluation of EO setting, or use default
        String m_sDateFmt = (new envvariables()).getDateFmt();
        if ( m_sDateFmt == null) {
            m_sDateFmt = "mdymo-dy-yr";
        }

        for (int i = 0; i < 3; i++) {
            switch (m_sDateFmt.charAt(i)) {
            case 'm':
                parts.add(dateFields[1].getText());
                break;
            case 'd':
                if (dateFields[2] != null) {
                    parts.add(dateFields[2].getText());
                } else {
                    parts.add("");
                }

                break;
            case 'y':
                parts.add(dateFields[0].getText());
                break;
            default:
                break;
            }
        }

        return String.format("%s-%s-%s", parts.get(0), parts.get(1), parts.get(2));
    }

    @Override
    public String getText(boolean bStringForm) {
        String s = getText();
        // Text that DateParser recognises as a season string is returned unchanged; any other text
        // is replaced by the editors' dashed text when bStringForm is set.
        if (bStringForm && !(new DateParser()).isSeasonString(s)) {
            s = getReadableDateText();
        }
        return s;
    }

    @Override
    public void addDateChangedActionListener(ActionListener listener) {
        // Convert an action listener to a change listener - that is, add a state
        // change listener to it
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                listener.actionPerformed(null);
            }
        });
    }

    @Override
    public void addDateEnteredActionListener(ActionListener listener) {
        // Only editors that exist get the listener; it runs after the editor's value has been
        // stored on Enter.
        for (SWdatefield.DateFieldEditor editor : dateFields) {
            if (editor != null)
                editor.addEnterActionListener(listener);
        }
    }

    @Override
    public void setEnabledToolTipActions(boolean b) {
        // Do nothing for Sierra WEB version since
        // there are no tool tip actions
    }

    @Override
    public void setDisabledTextColor(Color c) {
        // Affects only the editors; setText still sets their foreground on every change.
        for (JTextField t : dateFields) {
            if (t != null)
                t.setDisabledTextColor(c);
        }
    }

    public void setChangeBackgroundFlag(boolean changeBackgroundFlag) {
        this.changeBackgroundFlag = changeBackgroundFlag;
    }

    /**
     * Paints the field and then sets the editor background.
     * The background only changes if asked to via the changeBackgroundFlag or if
     * the field is editable
     *
     * @param g
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // isEditable is isEnabled here, so an enabled field always takes the editable colour; the
        // flag lets a disabled field take it as well.
        if (isEditable() || changeBackgroundFlag) {
            setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR));
            AppContext.colorizeBackgroundOnly(this);
        }
    }

    /**
     * Indicates whether the days of the month selection is shown.
     * @return boolean flag indicating whether the days of the month selector is shown.
     */
    public boolean isDayShown() {
        return showDay;
    }

    /**
     * Indicates whether the time selection is shown.
     * @return boolean flag indicating whether the time selector is shown.
     */
    public boolean isTimeShown() {
        return showTime;
    }

    /**
     * Indicates whether the seconds selection is shown.
     * @return boolean flag indicating whether the seconds selector is shown.
     */
    public boolean isSecondsShown() {
        return showSeconds;
    }

    /**
     * Indicates whether the timezone selection is shown.
     * @return boolean flag indicating whether the timezone selector is shown.
     */
    public boolean isTimezoneShown() {
        return showTimezone;
    }

    /**
     * Returns "" for a blank editor. The day and time getters need their editors to exist, so
     * check isDayShown, isTimeShown or isSecondsShown first; a null slot throws
     * NullPointerException.
     */
    public String getYear() {
        return dateFields[0].isBlank() ? "" : dateFields[0].getText();
    }

    public String getMonth() {
        return dateFields[1].isBlank() ? "" : dateFields[1].getText();
    }

    public String getDayOfMonth() {
        return dateFields[2].isBlank() ? "" : dateFields[2].getText();
    }

    public String getHours() {
        return dateFields[3].isBlank() ? "" : dateFields[3].getText();
    }

    public String getMinutes() {
        return dateFields[4].isBlank() ? "" : dateFields[4].getText();
    }

    public String getSeconds() {
        return dateFields[5].isBlank() ? "" : dateFields[5].getText();
    }

    public String getAmPm() {
        return dateFields[6].isBlank() ? "" : dateFields[6].getText();
    }

    /**
     * Reads timeVal's zone whether or not the timezone label is shown.
     */
    public String getTimeZone() {
        TimeZone tz = timeVal.getTimeZone();
        return tz.getDisplayName(tz.inDaylightTime(timeVal.getTime()), TimeZone.SHORT);
    }

    /**
     * Each enter method stores the text through setTextAndUpdateValue and fires a change event, as
     * if the user had typed the value.
     */
    public void enterYear(String text) { dateFields[0].setTextAndUpdateValue(text); }
    public void enterMonth(String text) { dateFields[1].setTextAndUpdateValue(text); }
    public void enterDayOfMonth(String text) { dateFields[2].setTextAndUpdateValue(text); }
    public void enterHours(String text) { dateFields[3].setTextAndUpdateValue(text); }
    public void enterMinutes(String text) { dateFields[4].setTextAndUpdateValue(text); }
    public void enterSeconds(String text) { dateFields[5].setTextAndUpdateValue(text); }
    /**
     * Whitespace-only text blanks the editor, which stores am; only exactly "pm" gives pm, so "PM"
     * or "x" both become am.
     */
    public void enterAmPm(String text) {
        String newValue;
        if (text.trim().isEmpty()) {
            newValue = "";
        } else {
            newValue = text.equals("pm") ? text : "am";
        }
        dateFields[6].setTextAndUpdateValue(newValue);
    }
}

package com.taltalix;

import java.util.Calendar;

import javax.swing.JTextField;

/**
 * The time half of an OldDateTimeField: a text field holding a time of day as HH:MM:SS
 * (24-hour clock). An empty field stands for "no time", which leaves a calendar's time as it is.
 *
 * @see OldDateTimeField
 */
public class TimeField extends JTextField
{
    public TimeField()
    {
        super(8);
    }

    /**
     * Shows the time of day of the given calendar; null empties the field.
     */
    public void setTime(Calendar cal)
    {
        if (cal == null)
        {
            setText("");
            return;
        }
        setText(String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
    }

    /**
     * Sets hour, minute and second of cal from the field. Missing parts count as 0, and a trailing
     * "am"/"pm" is read as a 12-hour time. Text that is empty or not a time leaves cal unchanged.
     */
    public void getTime(Calendar cal)
    {
        if (cal == null)
            return;
        String text = getText().trim().toLowerCase();
        if (text.length() == 0)
            return;

        boolean pm = false;
        boolean twelveHour = false;
        if (text.endsWith("am") || text.endsWith("pm"))
        {
            twelveHour = true;
            pm = text.endsWith("pm");
            text = text.substring(0, text.length() - 2).trim();
        }

        String[] parts = text.split(":");
        int[] values = new int[3];
        try
        {
            for (int i = 0; i < parts.length && i < 3; i++)
                values[i] = Integer.parseInt(parts[i].trim());
        }
        catch (NumberFormatException e)
        {
            return;
        }

        int hour = values[0];
        if (twelveHour)
        {
            hour = hour % 12;
            if (pm)
                hour += 12;
        }
        if (hour < 0 || hour > 23 || values[1] < 0 || values[1] > 59 || values[2] < 0 || values[2] > 59)
            return;

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, values[1]);
        cal.set(Calendar.SECOND, values[2]);
    }
}

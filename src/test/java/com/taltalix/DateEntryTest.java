package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

import com.taltalix.util.IIIDateFormat;

/**
 * A date typed in the library's date format (mm-dd-yyyy), with or without a time, is read back as
 * the day and hour typed.
 */
public class DateEntryTest
{
    @Test
    public void aTypedDateAndTimeAreReadAsTyped() throws Exception
    {
        IIIDateFormat format = new IIIDateFormat();

        Calendar day = Calendar.getInstance();
        day.setTime(format.parse("03-15-2024"));
        assertEquals(15, day.get(Calendar.DATE));

        Calendar time = format.parseCal("03-15-2024 02:30PM");
        assertEquals(14, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }
}

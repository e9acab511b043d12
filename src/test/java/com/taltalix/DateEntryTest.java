package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.util.Calendar;

import org.junit.Test;
import org.mockito.Mockito;

import com.google.common.base.Suppliers;
import com.taltalix.connect.envvariables;
import com.taltalix.date.DateParser;
import com.taltalix.util.IIIDateFormat;

/**
 * A date typed in the library's date format (mm-dd-yyyy), with or without a time, is read back as
 * the day and hour typed. In the date field, the delimiter typed after the month goes to the day
 * whatever the order of the format, and leaving an edited date tells of the change once.
 */
public class DateEntryTest
{
    static
    {
        // Before AWT loads: the time list of a date field is an AWT list, which needs the screen.
        System.setProperty("java.awt.headless", "false");
    }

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

    /** A date field as datefield builds it, on the system date format given. */
    private static cdatefield fieldWithFormat(String sDateFmt)
    {
        envvariables env = Mockito.mock(envvariables.class);
        Mockito.when(env.getDateFmt()).thenReturn(sDateFmt);
        Mockito.when(env.getDelimeter()).thenReturn("-");
        datefield.supplyDateParserUsing(Suppliers.ofInstance(new DateParser(env)));
        return new cdatefield();
    }

    @Test
    public void theDelimiterTypedAfterTheMonthOfAYearFirstDateGoesToTheDay()
    {
        cdatefield date = fieldWithFormat("ymdyy-mo-da");
        try
        {
            date.setText("2024-03-15");
            date.setCaretPosition(7);
            date.processKeyEvent(new KeyEvent(date, KeyEvent.KEY_TYPED, 0, 0, 0, '-'));
            assertEquals(8, date.getCaretPosition());
        }
        finally
        {
            datefield.supplyDateParserUsing(null);
        }
    }

    @Test
    public void aMonthFieldKeepsItsWidthAndTellsOfEnterOnce()
    {
        // The month field (MonthField's, on Statistics' panels): Ctrl+Backspace leaves "03-2024"
        // whole, and Enter reaches its listener once.
        cmonthfield month = new cmonthfield(null, null);
        month.setText("03-2024");
        month.setCaretPosition(7);
        month.processKeyEvent(new KeyEvent(month, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_BACK_SPACE, '\b'));
        assertEquals("03-2024", month.getText());
        int[] entered = {0};
        month.addActionListener(e -> entered[0]++);
        month.processKeyEvent(new KeyEvent(month, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals(1, entered[0]);
    }

    @Test
    public void leavingAnEditedDateTwiceTellsOfOneChange()
    {
        cdatefield date = fieldWithFormat("mdymo-da-yy");
        try
        {
            date.setText("03-15-2024");
            int[] changes = {0};
            date.addChangeListener(e -> changes[0]++);
            date.setText("03-16-2024");
            date.focusLost(null);
            date.focusLost(null);
            assertEquals(1, changes[0]);
        }
        finally
        {
            datefield.supplyDateParserUsing(null);
        }
    }

    @Test
    public void aTimeSetOnTheTimeListSelectsThatTime()
    {
        fieldWithFormat("mdymo-da-yy");
        try
        {
            if (!AppContext.isInitialized())
                AppContext.initialize("sierra");
            datefield date = new datefield("Date", true, false);
            date.setTime(13);
            assertEquals("13:00", date.getTime());
            date.setTime(9, 0);
            assertEquals(" 9:00", date.getTime());
            date.setTime(9, 57);
            assertEquals("10:00", date.getTime());
        }
        finally
        {
            datefield.supplyDateParserUsing(null);
        }
    }

    /** A parameter table's date-time field (genreceditrowpanel's DateTimeSpinner): cleared, then set to its old date again. */
    @Test
    public void aClearedDateTimeSetToItsOldDateShowsIt() throws Exception
    {
        DateTimeSpinner spinner = new DateTimeSpinner();
        spinner.setEditor(new DateTimeSpinner.NullDateEditor(spinner, "MM-dd-yyyy hh:mm a", "Not set"));
        java.util.Date date = new java.text.SimpleDateFormat("MM-dd-yyyy hh:mm a").parse("03-15-2024 04:00 AM");
        javax.swing.JFormattedTextField text = ((javax.swing.JSpinner.DateEditor) spinner.getEditor()).getTextField();
        spinner.setValue(date);
        assertEquals("03-15-2024 04:00 AM", text.getText());
        spinner.setValue(null);
        assertEquals("Not set", text.getText());
        spinner.setValue(date);
        assertEquals("03-15-2024 04:00 AM", text.getText());
    }

    /** An empty OldDateTimeField in a window: its time field grows, and the window's layout follows. */
    @Test
    public void anEmptyDateTimeFieldPassesALayoutChangeToItsWindow()
    {
        fieldWithFormat("mdymo-da-yy");
        try
        {
            if (!AppContext.isInitialized())
                AppContext.initialize("sierra");
            OldDateTimeField stamp = new OldDateTimeField();
            javax.swing.JFrame frame = new javax.swing.JFrame();
            frame.add(stamp);
            frame.pack();
            javax.swing.JTextField time = (javax.swing.JTextField) stamp.getComponent(1);
            time.setColumns(20);
            frame.validate();
            assertEquals(time.getPreferredSize(), time.getSize());
            frame.dispose();
        }
        finally
        {
            datefield.supplyDateParserUsing(null);
        }
    }

    /** A text field on a TimeDocument (hhmm): a letter typed after "09" is refused. */
    @Test
    public void aTimeDocumentRefusesALetterTyped()
    {
        javax.swing.JTextField time = new javax.swing.JTextField(new TimeDocument(), null, 4);
        time.replaceSelection("09");
        time.setCaretPosition(2);
        time.replaceSelection("x");
        assertEquals("09", time.getText());
    }
}

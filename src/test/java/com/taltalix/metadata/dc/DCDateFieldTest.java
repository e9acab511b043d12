/*
 * Fills a date field through its own formatter, removes one character from the field's document
 * and checks the text that remains, position by position.
 */
package com.taltalix.metadata.dc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Dublin Core editor's date field: a deletion blanks the rest of its own segment only.
 */
public class DCDateFieldTest
{
    private static DCDateField field(String text) throws Exception
    {
        DCDateField fld = DCDateField.create();
        fld.setValue(fld.getFormatter().stringToValue(text));
        return fld;
    }

    @Test
    public void deletingTheLastYearDigitKeepsTheMonth() throws Exception
    {
        DCDateField fld = field("2004-07-15");
        // Offset 3 is the last year digit of 2004-07-15; it turns into a space, so the text keeps
        // its length of ten.
        fld.getDocument().remove(3, 1);
        assertEquals("200 -07-15", fld.getText());
    }

    @Test
    public void deletingTheLastMonthDigitKeepsTheDay() throws Exception
    {
        DCDateField fld = field("2004-07-15");
        fld.getDocument().remove(6, 1);
        assertEquals("2004-0 -15", fld.getText());
    }
}

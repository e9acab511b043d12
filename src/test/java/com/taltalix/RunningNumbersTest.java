package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The record editor's Assign Running Numbers against the central-server stand-in, with the
 * entry RunningNumbers finds for an item's call number (the system option running_numbers
 * configures item tag c, subfield b, four digits): the field's standard part and the next number
 * past those of the other items with the same call number, whether a number is taken and by whom;
 * a call number nobody has starts at one.
 */
public class RunningNumbersTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    /** Item i1000003's call number field given the text, as the editor holds it (not saved). */
    private com.taltalix.text.VarField callNumber(com.taltalix.record.WorkRec item, String text)
    {
        com.taltalix.text.FieldUtils.setContent(item, 'c', text);
        return com.taltalix.text.FieldUtils.getVarField(item, 'c');
    }

    @Test(timeout = 30000)
    public void nextNumberAndTakenNumbersOfACallNumber() throws Exception
    {
        assertEquals("i/c/0,b,c,4", EOFactory.getEOString("running_numbers", ""));
        com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000003"), com.taltalix.record.WorkRec.Op.READ);
        item.load();
        // Assign Running Numbers' entry for the field, as RunningNumbers finds it
        com.taltalix.text.VarField fld = callNumber(item, "|aDVD WEL|b");
        RunningNumbersBase.Entry entry = RunningNumbers.getEntry(fld);
        assertEquals("dvd wel", entry.normalizeField(fld));
        assertEquals(2, entry.getNextNumber(fld, null, null));

        assertEquals("i1000004", entry.runnerExists(fld, "0001").toString().substring(0, 8));
        assertNull(entry.runnerExists(fld, "7"));

        assertEquals(1, entry.getNextNumber(callNumber(item, "|aFIC ZZZ|b"), null, null));
        item.close();
    }
}

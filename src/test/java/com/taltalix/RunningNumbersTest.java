package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The record editor's Assign Running Numbers against the central-server stand-in, with the
 * requests its entry sends for an item's call number (the system option running_numbers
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

    /** A request as RunningNumbersBase.Entry builds it for a new item's call number field. */
    private static Map ask(String target, String field, String runner)
    {
        milproto.Request req = new milproto.Request(target);
        if (runner != null)
            req.put("runner", runner);
        req.put("field", field);
        req.put("recnum", "i10000991");
        req.put("milrec_fldlist", new Vector());
        req.put("rectypes", "i");
        req.put("tag", "c");
        req.put("mtag", "0");
        req.put("sfld", "b");
        req.put("itag", "c");
        req.put("length", "4");
        return milstdprotocol.sendRequest(req);
    }

    @Test(timeout = 30000)
    public void nextNumberAndTakenNumbersOfACallNumber() throws Exception
    {
        assertEquals("i/c/0,b,c,4", EOFactory.getEOString("running_numbers", ""));

        Map next = ask("runnum_next_number", "c:1:|aDVD WEL|b", null);
        assertEquals("dvd wel", next.get("stand_fld"));
        assertEquals("2", next.get("runner"));

        assertEquals("i1000004", ask("runnum_exists", "c:1:|aDVD WEL|b", "0001").get("recnum"));
        assertNull(ask("runnum_exists", "c:1:|aDVD WEL|b", "7").get("recnum"));

        assertEquals("1", ask("runnum_next_number", "c:1:|aFIC ZZZ|b", null).get("runner"));
        // Predict Ranganathan Number sends the field with a question mark, which comes back
        assertEquals("dvd wel?", ask("runnum_next_number", "c:1:|aDVD WEL|b?", null).get("stand_fld"));
    }
}

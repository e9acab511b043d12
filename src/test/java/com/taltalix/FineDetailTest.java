package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * A fine's details, as milcircfinespanel asks them for finedetaildialog (View > View Fine on a
 * patron's Fines tab): labelled lines, the charge adjustable, the amount owed its total.
 */
public class FineDetailTest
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

    @Test(timeout = 30000)
    public void detailsOfAFine() throws Exception
    {
        Hashtable fine = new milcircprotocol().getDetailFine("1000123");
        assertEquals("1000123", fine.get("invoice"));
        assertEquals(Arrays.asList(" Invoice: 1000123", " Item: 31234000000029", " Title: Citizen Kane / RKO Radio Pictures.",
                                   " Assessed: 02-01-2024", "$ Overdue: 1.50", "# Amount Billed: 1.50", "= Amount Owed: 1.50"),
                     fine.get("detail_fine"));
        // an invoice that no fine has
        assertEquals("error", new milcircprotocol().getDetailFine("999").get("status"));
    }
}

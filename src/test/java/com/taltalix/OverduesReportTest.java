package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Circulation's Overdues Report (Go > Circulation), through the circulation protocol as
 * HomeroomNoticesMode and HomeroomNoticesPanel send it: the report of the overdue items of patrons
 * with a homeroom is prepared, its locations and homerooms offered, searched and paged.
 */
public class OverduesReportTest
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
    public void overdueItemsAreReportedByLocationAndHomeroom() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("true", circ.hrnoticesCheckSharedMemory().get("valid"));
        // i1000003, due 2026-01-15, is out to p1000010 (homeroom 101): today's report exists, no prepared one
        Hashtable stale = circ.hrnoticesStalenessCheck();
        assertEquals("true", stale.get("reportexists"));
        assertEquals("false", stale.get("prepexists"));
        // searching before the report is prepared is refused
        assertEquals("error", circ.hrnoticesSearch("main", "101", false, false).get("status"));
        assertEquals("1", circ.hrnoticesPrep("start").get("nbrlines"));
        String processed = "0";
        while (processed.equals("0"))
            processed = (String) circ.hrnoticesPrep("query").get("nbrprocessed");
        assertEquals("1", processed);
        assertEquals("true", circ.hrnoticesStalenessCheck().get("prepisgood"));
        assertEquals(Arrays.asList("main|Main Library|101"), circ.hrnoticesGetLocations().get("locations"));
        Hashtable found = circ.hrnoticesSearch("main", "101", false, false);
        assertEquals("1", found.get("numentries"));
        assertEquals("Location|Homeroom|Patron ID|Patron Name|Barcode|Title|Due Date|Call Number|Item Price", found.get("names"));
        Vector row = (Vector) circ.hrnoticesTableFill(0, 1).get("row0");
        assertEquals(Arrays.asList("main", "101", "p1000010", "Doe, John", "31234000000011", "Pride and prejudice / Jane Austen.",
                                   "01-15-2026", "PR4034 .P7 1813", "15.00"), row);
        assertEquals("0", circ.hrnoticesSearch("main", "102", false, false).get("numentries"));
        assertEquals("1", circ.hrnoticesSearch("ALL", "", true, false).get("numentries"));
        // Print: the instructions above each homeroom's list, the Text of Circulation Notices line msg_odreport names.
        assertEquals(Arrays.asList("Please return the items below."), circ.getCircText(EOFactory.getEOInt("msg_odreport", 0)).get("circtext"));
        assertEquals("error", circ.getCircText(99).get("status"));
    }
}

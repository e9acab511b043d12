package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * DCB check-in (Go > Circulation > My Item Check-In and Not My Item Check-In, on the stand-in's DCB
 * system, data-dcb.txt): the site's agencies that the login settings offer, the mode each check-in
 * mode sets on the server, and the items then checked in without a patron.
 */
public class DcbCheckinTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-dcb.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void myItemAndNotMyItemCheckInCheckItemsIn() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        Hashtable agencies = circ.getDCBAgencies();
        assertEquals(Arrays.asList("main", "west"), agencies.get("local_agency_codes"));
        assertEquals(Arrays.asList("Main Library", "West Branch"), agencies.get("local_agency_names"));
        // as DCBRealCheckinMode enters: i1000004 (west), out to p1000010, comes back
        assertEquals("ok", circ.setDCBCheckinMode(new DCBRealCheckinMode()).get("status"));
        // its title is held for p1000010, to pick up at main: the desk is told to send it there
        Hashtable scan = circ.scanBarcodeGet("31234000000029", false);
        assertEquals(scan.toString(), "warning", scan.get("status"));
        assertEquals("i1000004", scan.get("recnum"));
        Hashtable warning = circ.getwarning("i1000004");
        assertEquals(warning.toString(), true, warning.get("message").toString().contains("IN TRANSIT to Main Library"));
        assertEquals("done", circ.getwarning("i1000004", "0").get("status"));
        Hashtable items = circ.getCheckedInItems(false);
        assertEquals(Arrays.asList("31234000000029"), items.get("BARCODE"));
        assertEquals(Arrays.asList("West Branch"), items.get("LOCATION"));
        // an unknown barcode is refused
        assertEquals("error", circ.scanBarcodeGet("39999999999999", false).get("status"));
        // the login's agency, as the login settings choose it: one of the site's
        assertEquals("error", circ.setDCBAgency("east").get("status"));
        assertEquals("ok", circ.setDCBAgency("west").get("status"));
    }
}

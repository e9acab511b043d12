package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;
import com.taltalix.asrs.milasrsprotocol;

/**
 * Request from ASRS and View ASRS log (the holds screen's item summary, HoldItemSummary, and the
 * circulation desk's View > ASRS), on the stand-in's system with an ASRS (data-asrs.txt).
 */
public class AsrsRequestTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-asrs.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void anItemIsRequestedFromTheAsrsAndLogged() throws Exception
    {
        assertTrue(milasrsprotocol.isActive());
        Hashtable pickup = milasrsprotocol.getASRSPickupLocations();
        assertEquals(Arrays.asList("main", "west"), pickup.get("locations"));
        // i1000003 (stored in the ASRS, at main) for p1000010, delivered to west
        assertEquals("ok", milasrsprotocol.requestItemFromASRS("west", "1000003", "1000010").get("status"));
        List<?> byItem = (List<?>) milasrsprotocol.mineServLog("31234000000011", false).get("data");
        assertEquals(1, byItem.size());
        assertTrue(byItem.toString(), byItem.get(0).toString().endsWith("item 31234000000011 (i1000003) requested for patron 21234000000010, pickup at west"));
        assertEquals(byItem, milasrsprotocol.mineServLog("21234000000010", true).get("data"));
        // asked again, or for an item that the ASRS does not store (i1000004, at west): refused
        assertEquals("error", milasrsprotocol.requestItemFromASRS("west", "1000003", "1000010").get("status"));
        assertEquals("error", milasrsprotocol.requestItemFromASRS("main", "1000004", "1000010").get("status"));
        assertEquals(0, ((List<?>) milasrsprotocol.mineServLog("31234000000029", false).get("data")).size());
    }
}

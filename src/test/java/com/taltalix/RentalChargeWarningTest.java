package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Closing the patron of Check Out (milcircmainpanel.checkRentalWarning): the server says whether
 * a rental charge on an item circulated for the patron is still owed, and the client warns.
 */
public class RentalChargeWarningTest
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
    public void anOwedRentalChargeOfTheSessionWarns() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
        // the patron's rented item has not been circulated yet
        assertFalse(circ.warnCurRentalNotTouched());
        assertEquals("ok", circ.setRenewMode().get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000045", false).get("status"));
        assertTrue(circ.warnCurRentalNotTouched());
    }
}

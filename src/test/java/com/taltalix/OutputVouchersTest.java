package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Output Vouchers against a stand-in of its own (the acquisitions jobs' stand-in clears the
 * payment history the vouchers are written from), through milpayprotocol as OutputVoucherPanel
 * calls it.
 */
public class OutputVouchersTest
{
    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        StandInSession.start(server);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 60000)
    public void outputVouchersWritesTheVoucherFileAndTellsItsDate() throws Exception
    {
        // As OutputVoucherPanel runs behind its purchase check (has_chargeact): no file yet.
        milpayprotocol pay = milpayprotocol.getInstance();
        assertEquals("error", pay.chargeActGetFileStatus().get("status"));
        java.util.Vector<String> units = new java.util.Vector<String>(Arrays.asList("0"));
        Map<?, ?> reply = pay.chargeActOutput(units, new java.util.Vector<String>(Arrays.asList("1")),
                                              new java.util.Vector<String>(Arrays.asList("2")), true, false, false);
        // Records 1-2: voucher 1001 (two payments), the three funds' encumbrances, no liens or appropriations.
        assertEquals(Arrays.asList("1,3,0,0"), reply.get("printedfile"));
        Map<?, ?> status = pay.chargeActGetFileStatus();
        assertEquals("ok", status.get("status"));
        assertTrue(((String) status.get("date")).matches("[0-9]{14}"));
        // A stop before the start is refused.
        assertEquals("error", pay.chargeActOutput(units, new java.util.Vector<String>(Arrays.asList("2")),
                                                  new java.util.Vector<String>(Arrays.asList("1")), false, false, false).get("status"));
    }
}

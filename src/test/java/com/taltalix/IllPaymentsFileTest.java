package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.acq.invoice.DirectInvoice;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.money;

/**
 * Interlibrary loan's Acquire on a system that pays its loans from a pay session (the ILL
 * expenditure pay file, data-illpay.txt): the session is locked, the expenditure entered in it as
 * reqacquire saves it (order xill, the staff's initials as the invoice number), then freed.
 */
public class IllPaymentsFileTest
{
    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn("/centralserver/data-illpay.txt");
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=sierra", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test
    public void anAcquiresExpenditureIsEnteredInTheIllPaymentsFile()
    {
        String payfile = milillprotocol.getInstance().getIllExpendAcqPayfile();
        assertEquals("ill", payfile);
        milpayprotocol pay = milpayprotocol.getInstance();
        assertEquals(1, pay.lockSession(payfile));
        DirectInvoice inv = new DirectInvoice();
        inv.setSuffix(payfile);
        inv.setRecnum("xill");
        inv.setInvoiceNum("js");
        inv.setFund("adult");
        inv.setExpenditure(new money(1250L));
        inv.setDisEncumbrance(new money(0L));
        inv.setNote("The art of interlibrary loan");
        assertTrue(pay.saveDirectInvoice(inv));
        assertEquals(1, pay.unlockSession(payfile));
        // the payments file holds the invoice js with its line of 12.50
        assertEquals("1250", pay.viewInvoice(payfile, "js", "").get("subtotal"));
        Vector codes = new Vector();
        Vector descriptions = new Vector();
        pay.getSessionList(codes, descriptions, "js", false);
        assertEquals("    1 Invoices, 1 Line Items, Open", descriptions.get(codes.indexOf("ill")));
    }
}

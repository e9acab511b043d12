package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

/**
 * E-check-in of a serials shipment (EPS) as the e-check-in servlets hand it on: ECheckin saves its
 * header and issues under the data directory of the server's file dictionary and queues it for the
 * server's EPS processor (the native library's stand-in, built into target/native).
 */
public class ECheckinTest
{
    private static final String SHIPMENT = "<?xml version=\"1.0\"?><EPS>"
        + "<SUPPLIER><SAN>1234567</SAN><NAME>Acme Subscriptions</NAME></SUPPLIER>"
        + "<SHIPMENT NUMBER=\"S100\" DATE=\"12/01/2026\" DATEFORMAT=\"mm/dd/yyyy\">%s</SHIPMENT></EPS>";
    private static final String ISSUE = "<EPS_ISSUE><SICI>0028-0836(202612%s)12:1&lt;&gt;1.0.TX;2-A</SICI>"
        + "<TRANSACTION TYPE=\"%s\"/><NUM_COPIES>1</NUM_COPIES><MEDIA><PRINT/></MEDIA></EPS_ISSUE>";

    private static EPS shipment(String issues) throws Exception
    {
        return new EPS(new ByteArrayInputStream(String.format(SHIPMENT, issues).getBytes("UTF-8")), "vendor1", "eps.xml", 0);
    }

    @Test(timeout = 30000)
    public void shipmentIsSavedAndProcessed() throws Exception
    {
        EPS eps = shipment(String.format(ISSUE, "01", "CHECKIN") + String.format(ISSUE, "08", "CHECKIN"));
        assertEquals(2, eps.getIssueCount());
        assertTrue(ECheckin.getECheckinInstance().process(eps));
        File dir = new File(ECheckin.makeDirectoryName(eps));
        assertTrue(new File(dir, eps.getServerPrefix() + ".tmp").isFile());
        assertTrue(new File(dir, eps.getServerPrefix() + ".eps").isFile());
        // The server's processor finds both issues of the saved shipment; a shipment it was never
        // handed is incomplete.
        assertEquals(2, ECheckin.nativeProcess(eps.getServerPrefix(), 0));
        assertEquals(-1, ECheckin.nativeProcess("vendor1_none", 0));
        // The same shipment is not saved twice.
        assertTrue(!ECheckin.save(eps));
        ECheckin.cleanUp();
    }

    @Test(timeout = 30000)
    public void onlyCheckInTransactionsAreTaken() throws Exception
    {
        try
        {
            shipment(String.format(ISSUE, "01", "CLAIM"));
            fail("a claim was taken");
        }
        catch (EPS.EPSFormatException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("CLAIM"));
        }
    }
}

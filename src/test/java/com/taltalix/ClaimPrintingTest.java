package com.taltalix;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Send Claims (serials), Print Claims (acquisitions) and Print/Send Orders as their panel loads
 * them: the claim-printing table model against the central-server stand-in, its formats, rows,
 * vendor limit, deleting and moving to print.
 */
public class ClaimPrintingTest
{
    @Test(timeout = 120000)
    public void claimPrinting() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that claimPrinting starts. */
    public static class InOwnJvm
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

        @Test(timeout = 60000)
        public void serialClaimsLoadLimitSendAndMoveToPrint() throws Exception
        {
            iiipanel parent = new iiipanel();
            printclaimtablemodel claims = new printclaimtablemodel(2);
            assertEquals(0, claims.load(parent));
            assertEquals(2, claims.getFormatCount());
            assertEquals("P", claims.getFormatCode2(0));
            assertEquals(2, claims.getActualRowCount());
            assertEquals("c1000071", claims.getActualValueAt(0, printclaimtablemodel.RECID));
            assertEquals("Library journal.", claims.getActualValueAt(1, printclaimtablemodel.TITLE));
            assertEquals("v.151 no.4", claims.getActualValueAt(1, printclaimtablemodel.ISSUE));
            assertEquals("baker", claims.getActualValueAt(0, printclaimtablemodel.VENDOR));
            // a vendor with no claims lists none
            claims.setVendorLimit("acme");
            assertEquals(0, claims.getActualRowCount());
            claims.setVendorLimit("baker");
            assertEquals(2, claims.getActualRowCount());
            // the e-mail list: one claim; moved to print, it joins the print list
            claims.setFormat('E');
            assertEquals(1, claims.getActualRowCount());
            assertEquals(0, claims.moveToPrint(parent));
            assertEquals(0, claims.getActualRowCount());
            claims.setFormat(printclaimtablemodel.PRINT_FORMAT);
            assertEquals(3, claims.getActualRowCount());
            claims.deleteRows(parent, "0");
            assertEquals(2, claims.getActualRowCount());
            assertEquals("v.151 no.4", claims.getActualValueAt(0, printclaimtablemodel.ISSUE));
            claims.quit();
            assertEquals(0, claims.getActualRowCount());
        }

        @Test(timeout = 60000)
        public void ordersAndAcquisitionClaimsLoad() throws Exception
        {
            iiipanel parent = new iiipanel();
            printclaimtablemodel orders = new printclaimtablemodel(3);
            assertEquals(0, orders.load(parent));
            assertEquals(1, orders.getActualRowCount());
            assertEquals("Pride and prejudice / Jane Austen.", orders.getActualValueAt(0, printclaimtablemodel.TITLE));
            assertEquals("acme", orders.getActualValueAt(0, printclaimtablemodel.VENDOR));
            orders.quit();

            printclaimtablemodel acq = new printclaimtablemodel(1);
            assertEquals(0, acq.load(parent));
            assertEquals(2, acq.getActualRowCount());
            assertEquals("claim", acq.getActualValueAt(0, printclaimtablemodel.CLAIM_OR_CANCEL));
            assertEquals("cancel", acq.getActualValueAt(1, printclaimtablemodel.CLAIM_OR_CANCEL));
            acq.quit();
        }
    }
}

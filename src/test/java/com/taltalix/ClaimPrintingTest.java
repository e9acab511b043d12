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
        public void acquisitionClaimsPrintToTheChosenPrinter() throws Exception
        {
            printclaimtablemodel acq = new printclaimtablemodel(1);
            assertEquals(0, acq.load(new iiipanel()));
            java.io.File file = java.io.File.createTempFile("claims", ".txt");
            file.deleteOnExit();
            milproto perm = milproto.getPermanentConnection();
            milproto.Request printer = new milproto.Request("setprinter");
            printer.put("name", file.getPath());
            perm.sendPost(printer);
            milproto.Request init = new milproto.Request("milstd_claimpr_print_init");
            init.put("num_copies", "1");
            init.put("claim_note", "1");
            assertEquals("ok", perm.sendPost(init).get("status"));
            milproto.Request entry = new milproto.Request("milstd_claimpr_print");
            entry.put("start_index", "0");
            assertEquals("ok", perm.sendPost(entry).get("status"));
            // an entry the list does not hold
            entry.put("start_index", "7");
            assertEquals("error", perm.sendPost(entry).get("status"));
            assertEquals("ok", perm.sendGet(new milproto.Request("milstd_claimpr_print_quit")).get("status"));
            String printed = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
            assertEquals("CLAIM\no1000020  Pride and prejudice / Jane Austen.  claim\nVendor acme, location main\n\n", printed);
            acq.quit();
        }

        @Test(timeout = 60000)
        public void purchaseOrdersPrintOnTheServersFormPrinter() throws Exception
        {
            // PO Print on a form printer of the server (po_multi_format 4, no printer of this
            // machine): the server prints each order; the claim note the panel sends is no PO's
            printclaimtablemodel orders = new printclaimtablemodel(3);
            assertEquals(0, orders.load(new iiipanel()));
            assertEquals(4, EOFactory.getEOInt("po_multi_format", 1));
            java.io.File file = java.io.File.createTempFile("orders", ".txt");
            file.deleteOnExit();
            milproto perm = milproto.getPermanentConnection();
            milproto.Request printer = new milproto.Request("setprinter");
            printer.put("name", file.getPath());
            perm.sendPost(printer);
            milproto.Request init = new milproto.Request("milstd_claimpr_print_init");
            init.put("num_copies", "2");
            init.put("claim_note", "1");
            assertEquals("ok", perm.sendPost(init).get("status"));
            milproto.Request entry = new milproto.Request("milstd_claimpr_print");
            entry.put("start_index", "0");
            assertEquals("ok", perm.sendPost(entry).get("status"));
            assertEquals("ok", perm.sendGet(new milproto.Request("milstd_claimpr_print_quit")).get("status"));
            String form = "o1000020  Pride and prejudice / Jane Austen.  \nVendor acme, location main\n\n";
            assertEquals(form + form, new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            orders.quit();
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

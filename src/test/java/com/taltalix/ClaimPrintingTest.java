package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        static
        {
            // Before AWT loads: Print's dialogs open on DISPLAY.
            System.setProperty("java.awt.headless", "false");
        }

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

        /**
         * The panel's Print (printclaimtablemodel.print) of the rows given (null: all), with the
         * claim note: the server's file printer (reports) chosen before is taken in Select a
         * Printer, a file's name typed (the server's), and the printout called not okay (No): Print
         * ends as not done (-1) and the rows stay. Gives what the server printed.
         */
        private static String print(printclaimtablemodel model, iiipanel parent, java.util.Vector<Integer> rows, int copies)
            throws Exception
        {
            milprinter form = milprinter.getFormPrinter();
            com.taltalix.print.FilePrinter reports = (com.taltalix.print.FilePrinter) com.taltalix.print.Printer.getServerPrinters(false).get(0);
            form.setPrinter(reports, false);
            // the session timeout the printer list suspends is the main panel's
            iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
            org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
            iiiapplet old = AppContext.getAppContext().getApp();
            AppContext.getAppContext().setApp(app);
            // the printer chosen is kept in the working folder's print.properties
            java.io.File prefs = new java.io.File("print.properties");
            boolean kept = prefs.exists();
            try
            {
                int[] result = { -2 };
                // Print pressed on the panel: on the event thread
                java.util.concurrent.CountDownLatch printed = new java.util.concurrent.CountDownLatch(1);
                javax.swing.SwingUtilities.invokeLater(() -> {
                    result[0] = model.print(parent, copies, true, rows);
                    printed.countDown();
                });
                CircProgramStartTest.click("Print");
                // the file name typed in the file printer's Input box
                javax.swing.JTextField[] name = new javax.swing.JTextField[1];
                for (int i = 0; i < 100 && name[0] == null; i++)
                {
                    Thread.sleep(100);
                    javax.swing.SwingUtilities.invokeAndWait(() -> {
                        for (java.awt.Window w : java.awt.Window.getWindows())
                            if (w.isShowing() && w instanceof java.awt.Dialog && "Input".equals(((java.awt.Dialog) w).getTitle()))
                                for (javax.swing.JTextField f : CircProgramStartTest.findAll(javax.swing.JTextField.class, w, new java.util.ArrayList<javax.swing.JTextField>()))
                                    name[0] = f;
                    });
                }
                String typed = "claims" + System.nanoTime();
                javax.swing.SwingUtilities.invokeAndWait(() -> name[0].setText(typed));
                CircProgramStartTest.click("Print");
                Thread.sleep(500);
                CircProgramStartTest.click("No");
                printed.await(30, java.util.concurrent.TimeUnit.SECONDS);
                assertEquals(-1, result[0]);
                // the file by that name in the printer's path on the server
                java.io.File file = new java.io.File(milstdprotocol.getPrinterPath(reports.getServerID()), typed + ".p");
                String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
                file.delete();
                return text;
            }
            finally
            {
                AppContext.getAppContext().setApp(old);
                if (!kept)
                    prefs.delete();
            }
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
            // no column sorted: the table is told its rows changed
            java.util.List<javax.swing.event.TableModelEvent> changes = new java.util.ArrayList<>();
            claims.addTableModelListener(changes::add);
            claims.deleteRows(parent, "0");
            assertTrue(!changes.isEmpty());
            assertEquals(2, claims.getActualRowCount());
            assertEquals("v.151 no.4", claims.getActualValueAt(0, printclaimtablemodel.ISSUE));
            claims.quit();
            assertEquals(0, claims.getActualRowCount());
        }

        @Test(timeout = 60000)
        public void acquisitionClaimsPrintToTheChosenPrinter() throws Exception
        {
            printclaimtablemodel acq = new printclaimtablemodel(1);
            iiipanel parent = new iiipanel();
            assertEquals(0, acq.load(parent));
            assertEquals(2, acq.getActualRowCount());
            // Print of the first row with the claim note, one copy, on the server's file printer;
            // the printout called not okay: the claims stay in the list
            String printed = print(acq, parent, new java.util.Vector<Integer>(java.util.Arrays.asList(0)), 1);
            assertEquals("CLAIM\no1000020  Pride and prejudice / Jane Austen.  claim\nVendor acme, location main\n\n", printed);
            assertEquals(2, acq.getActualRowCount());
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
            String form = "o1000020  Pride and prejudice / Jane Austen.  \nVendor acme, location main\n\n";
            assertEquals(form + form, print(orders, new iiipanel(), null, 2));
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

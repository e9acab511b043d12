package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.circ.ImportBlocks;
import com.taltalix.circ.holdscancelled.HoldsCancelLogPanel;
import com.taltalix.circ.holdsplaced.HoldsPlacedSQLRec;
import com.taltalix.circ.holdthresholds.HoldThresholdsReportPanel;
import com.taltalix.circ.holdsplaced.ViewHoldsPlacedUtil;
import com.taltalix.circ.sentnotices.LoggingSQLRec;
import com.taltalix.circ.sentnotices.SentNoticesTableModel;
import com.taltalix.circ.tns.TeleformLogPanel;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPConnection;
import com.taltalix.frbr.FRBRKey;
import com.taltalix.record.RecordID;

/**
 * The patron's logs and tools of circulation against the stand-in: Teleforms (View > Teleforms),
 * View Cancelled Holds and its restore, the postal register of check-out, Import Item Type Blocks
 * and Notice History, each through the classes its menu entry or button builds; View Outstanding
 * Holds' count and list and High-Demand Holds' report from the holds database; and the FTP
 * dialog of Data Exchange's Get, as far as the server's FTP side goes here.
 */
public class CirculationLogsTest
{
    private static final String JOB = "CirculationLogsTest notices";
    private static StandIn server;
    /** The largest key of holds.holdsplaced before this run: the rows above it are the holds placed here. */
    private static int lastKey;

    @BeforeClass
    public static void startServer() throws Exception
    {
        lastKey = PlaceHoldTest.lastHoldKey();
        server = new StandIn();
        StandInSession.start(server);
        milnoticesprotocol.m_Milproto = milproto.getPermanentConnection();
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
        // The hold placed again, as the server listed it for View Outstanding Holds.
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             PreparedStatement sql = db.prepareStatement("DELETE FROM holdsplaced WHERE nPatronNumber = ? AND nHoldRecNumber = ? AND nKey > ?"))
        {
            update(sql, 1000010, 1000005, lastKey);
        }
    }

    /** Runs sql with values as its parameters. */
    private static void update(PreparedStatement sql, Object... values) throws SQLException
    {
        for (int i = 0; i < values.length; i++)
            sql.setObject(i + 1, values[i]);
        sql.executeUpdate();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test(timeout = 30000)
    public void teleformsListThePatronsCallsWithTheirItems() throws Exception
    {
        TeleformLogPanel panel = new TeleformLogPanel(RecordID.getRecordID("p1000010"), null, new Dimension(900, 300));
        assertTrue(panel.isMySQLConnectionOkay());
        TableModel model = (TableModel) field(panel, TeleformLogPanel.class, "im_Model");
        assertEquals(2, model.getRowCount());
        assertEquals("Hold Pickup", model.getValueAt(0, 3));
        assertEquals("Citizen Kane / RKO Radio Pictures.", model.getValueAt(0, 4));
        assertEquals("DVD WEL 0001", model.getValueAt(0, 5));
        assertEquals("31234000000011", model.getValueAt(1, 6));
        assertEquals("3", model.getValueAt(1, 9));

        // A patron the server does not know: the menu entry says it cannot reach the log.
        assertFalse(new TeleformLogPanel(RecordID.getRecordID("p9999999"), null, new Dimension()).isMySQLConnectionOkay());
    }

    @Test(timeout = 30000)
    public void cancelledHoldsAreListedAndOneIsPlacedAgain() throws Exception
    {
        // The log as the holds panel's View Cancelled Holds asks for it
        java.lang.reflect.Method ask = milholdspanel.class.getDeclaredMethod("sendGetHoldsCancelLogRequest", RecordID.class);
        ask.setAccessible(true);
        Hashtable log = (Hashtable) ask.invoke(new org.objenesis.ObjenesisStd().newInstance(milholdspanel.class), RecordID.getRecordID("p1000010"));
        HoldsCancelLogPanel panel = new HoldsCancelLogPanel(null, new Dimension(), "Doe, John", log, null);
        assertTrue(panel.isMySQLConnectionOkay());
        assertEquals(2, panel.getCount());
        // A click on the header of the check box column sorts by it.
        Field model = HoldsCancelLogPanel.class.getDeclaredField("m_Model");
        model.setAccessible(true);
        assertEquals(-1, ((BasicTableModel) model.get(panel)).sortModel(0, BasicTableModel.SORT_ASCENDING));
        Vector<?> first = (Vector<?>) log.get("row0");
        assertEquals("i1000005", first.get(10));
        assertEquals("31234000000037", first.get(5));

        // The restore's checks and placing, as the holds panel sends them for the first row: the
        // patron is not blocked, and an item of the record is on the shelf (b1000002's DVD; not
        // i1000003, checked out).
        milcircprotocol circ = new milcircprotocol();
        // The request shows the busy cursor on the client's main panel.
        iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
        org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
        AppContext.getAppContext().setApp(app);
        List<mesglist> messages = new ArrayList<mesglist>();
        try
        {
            assertEquals("ok", circ.patronBlocked("p1000010", "addholds", messages, false).get("status"));
            // Mary Roe owes more than her patron type may
            assertEquals("Patron owes $15.00, more than the $10.00 allowed",
                         circ.patronBlocked("p1000011", "addholds", messages, false).get("message"));
        }
        finally
        {
            AppContext.getAppContext().setApp(null);
        }
        assertEquals("true", milstdprotocol.checkAvailableItems("p1000010", "b1000002", "main").get("availableitems"));
        assertEquals("false", milstdprotocol.checkAvailableItems("p1000010", "i1000003", "main").get("availableitems"));
        assertEquals("ok", milstdprotocol.patronCanHold("p1000010", "i1000005", messages, true).get("status"));
        Hashtable placed = milstdprotocol.placeHold("i1000005", "main", "", "", "", "", "p1000010", "1", "", "",
                                                    false, false, "", messages, true);
        assertEquals("ok", placed.get("status"));
        // Now held, and the second row's record was held already: neither can be placed again.
        assertEquals("error", milstdprotocol.patronCanHold("p1000010", "i1000005", messages, true).get("status"));
        assertEquals("error", milstdprotocol.patronCanHold("p1000010", "b1000001", messages, true).get("status"));
    }

    @Test(timeout = 30000)
    public void postalRegisterCollectsParcelsUntilPrinted() throws Exception
    {
        milcircprotocol protocol = new milcircprotocol();
        assertEquals("0", protocol.getGalicPostalRegisterCount());
        protocol.setGalicCheckoutInfo("p1000010", "RR123456789SE", 2);
        Vector<String> barcodes = new Vector<String>();
        barcodes.add("31234000000029");
        Vector<String> dues = new Vector<String>();
        dues.add("01-05-2027");
        // closing the patron prints the mailing label on the label printer chosen (the file printer,
        // synced with the server as the printer chooser does)
        com.taltalix.print.Printer printer = (com.taltalix.print.Printer) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        printer.setExternalName("circ2label" + System.nanoTime());
        printer.syncWithServer(null);
        File label = new File(milstdprotocol.getPrinterPath(printer.getServerID()), printer.getExternalName() + ".p");
        label.deleteOnExit();
        assertEquals("ok", protocol.printGalicMailingLabel("p1000010", 1, barcodes, dues).get("status"));
        assertEquals(Arrays.asList("Doe, John", "12 Main Street", "Springfield", "RR123456789SE"), Files.readAllLines(label.toPath()));
        assertEquals("1", protocol.getGalicPostalRegisterCount());
        // Print Postal Register prints on the standard printer chosen: the file printer, to the file named
        printer.setExternalName("register" + System.nanoTime());
        printer.syncWithServer(null);
        File page = new File(milstdprotocol.getPrinterPath(printer.getServerID()), printer.getExternalName() + ".p");
        page.deleteOnExit();
        assertEquals("ok", protocol.printGalicPostalRegister().get("status"));
        String printed = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        assertTrue(printed, printed.contains("RR123456789SE  Doe, John (p1000010)  items: 1 + 2 not circulating"));
        protocol.clearGalicPostalRegister();
        assertEquals("0", protocol.getGalicPostalRegisterCount());
    }

    @Test(timeout = 30000)
    public void itemTypeBlocksAreImportedLineByLine() throws Exception
    {
        final File file = File.createTempFile("itypeblocks", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "1,0,5\n2\t3\t10\nabc,1,2\n".getBytes("UTF-8"));
        ImportBlocks importer = new ImportBlocks(null, ImportBlocks.ITEMTYPE_MODE)
        {
            public File chooseFile() { return file; }
            public boolean doIfFinished() { return true; }
        };
        importer.uploadFile();
        assertEquals(2, field(importer, ImportBlocks.class, "m_nImportCnt"));
        assertEquals(1, field(importer, ImportBlocks.class, "m_nErrCnt"));
        assertEquals("[Line 3: abc,1,2]", field(importer, ImportBlocks.class, "m_Errors").toString());
    }

    @Test(timeout = 30000)
    public void noticeHistoryListsTheNoticeRuns() throws Exception
    {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/notices?useSSL=false", "milsql", "milsql");
             PreparedStatement clear = db.prepareStatement("DELETE FROM logging WHERE sJobName = ?");
             PreparedStatement add = db.prepareStatement("INSERT INTO logging VALUES (?, ?, ?, ?, ?, ?, ?)"))
        {
            update(clear, JOB);
            update(add, "2031-01-02 06:00:00", "odue", "main", 1, "email", JOB, 12);
            try
            {
                SentNoticesTableModel model = new SentNoticesTableModel();
                int size = model.getExpectedSize();
                assertTrue(size >= 1);
                // By date, newest first: the run of 2031 leads.
                model.setSortByColumn(SentNoticesTableModel.DATE_SENT);
                model.setSortByAscending(false);
                List<?> rows = model.getData(0, size);
                assertEquals(size, rows.size());
                LoggingSQLRec run = (LoggingSQLRec) rows.get(0);
                assertEquals(JOB, run.getJobName());
                assertEquals("2031-01-02 06:00", run.getDateSent());
                assertEquals("Overdue", run.getNoticeType());
                assertEquals(12, run.getCount());
            }
            finally
            {
                // As the panel's quit does.
                MySQLUtil.closeMySQLConnection();
                update(clear, JOB);
            }
        }
    }

    @Test(timeout = 30000)
    public void ftpListsTheServersHostsAndSaysWhyItCannotConnect() throws Exception
    {
        assertEquals("[ftp.acmebooks.example, marc.bakerlib.example]", FTPConnection.getFTPHosts().toString());
        FTPConnection.addFTPHost(new FTP.Host("ftp.vendor.invalid"));
        assertEquals(3, FTPConnection.getFTPHosts().size());
        assertFalse(FTPConnection.getSFTPAvailable());

        // No user given: the dialog asks for one before anything is sent.
        assertEquals(FTP.State.LOGIN_NEEDED, new FTPConnection(new FTP.Host("ftp.vendor.invalid"), null, null, false).open());
        // The server tries the host, which is not there: the dialog asks again.
        FTPConnection connection = new FTPConnection(new FTP.Host("ftp.vendor.invalid"), "vendor", "pw", false);
        assertEquals(FTP.State.ERROR, connection.open());
        assertFalse(connection.isOpen());

        FTPConnection.deleteFTPHosts(new FTP.Host[] { new FTP.Host("ftp.vendor.invalid") });
        assertEquals(2, FTPConnection.getFTPHosts().size());
    }

    @Test(timeout = 30000)
    public void purchasedFeaturesStayBehindTheirChecks() throws Exception
    {
        // The system has not bought FRBR: saving a record makes no keys and sends nothing.
        assertFalse(FRBRKey.getInstance().hasFRBR());
        assertEquals(null, FRBRKey.getInstance().insertFRBRKeys(null));
        assertFalse(new CoverageLoadModeAdmin().isAvailable());
        assertFalse(new CoverageEditModeAdmin().isAvailable());
        // Bookings, Collection Agency, the RFID pad and Express Lane are not bought either.
        assertFalse(new BookingsMaintMode().isAvailable());
        assertFalse(new BookingsEventMode().isAvailable());
        assertFalse(new CollectAgencyMode().isAvailable());
        assertFalse(EOFactory.getEOBoolean("has_rfidcirc", false));
        assertFalse(EOFactory.getEOBoolean("myselfcheck_pciecom", false));
    }

    @Test(timeout = 30000)
    public void outstandingHoldsAreCountedAndListedBeforeTheDate() throws Exception
    {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             PreparedStatement clear = db.prepareStatement("DELETE FROM holdsplaced WHERE sPickupLocation = ?");
             PreparedStatement add = db.prepareStatement("INSERT INTO holdsplaced (nHoldType, sPickupLocation, sTitle, sPatronName,"
                                                         + " timestampDatePlaced) VALUES (?, ?, ?, ?, ?)"))
        {
            update(clear, "zz26");
            update(add, 0, "zz26", "Early title", "Doe, John", "2026-01-10 10:00:00");
            update(add, 0, "zz26", "Late title", "Roe, Jane", "2026-11-10 10:00:00");
            try
            {
                // As View Outstanding Holds asks: placed before the date, picked up at the location.
                assertEquals(1, ViewHoldsPlacedUtil.getViewHoldsSize("20260601", "'zz26'", "", null));
                List<?> rows = ViewHoldsPlacedUtil.getViewHoldsData(0, 10, null, true, "20260601", "'zz26'", "", null);
                assertEquals(1, rows.size());
                assertEquals("Early title", ((HoldsPlacedSQLRec) rows.get(0)).getTitle());
                assertEquals(2, ViewHoldsPlacedUtil.getViewHoldsSize("20261231", "'zz26'", "", null));
                // A pickup location with no holds.
                assertEquals(0, ViewHoldsPlacedUtil.getViewHoldsSize("20261231", "'zz27'", "", null));
                // With the date cleared and no other limit every hold counts.
                assertTrue(ViewHoldsPlacedUtil.getViewHoldsSize("", null, null, null) >= 2);
            }
            finally
            {
                update(clear, "zz26");
            }
        }
    }

    @Test(timeout = 30000)
    public void highDemandHoldsReportTheTitlesOverTheirThreshold() throws Exception
    {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             PreparedStatement clear = db.prepareStatement("DELETE FROM holdsplaced WHERE sHoldIndexRecnum = ?");
             PreparedStatement add = db.prepareStatement("INSERT INTO holdsplaced (nHoldType, nBibRecnum, sHoldIndexRecnum, sPickupLocation,"
                 + " sMaterialType, sLongTitle, sNormLongTitle, nTotalAttachedItems, timestampDatePlaced) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"))
        {
            update(clear, "b9990026");
            // Two holds on a title with one item, both picked up at main: threshold 1 ([datafile holdthresholds]).
            for (String placed : new String[] { "2026-01-10 10:00:00", "2026-01-11 10:00:00" })
                update(add, 0, 9990026, "b9990026", "main", "a", "Much wanted", "much wanted", 1, placed);
            try
            {
                // The report part of the panel; its table's popup menu needs a screen, which the
                // headless test has not, so the panel is made without building its window parts.
                HoldThresholdsReportPanel panel = new org.objenesis.ObjenesisStd().newInstance(HoldThresholdsReportPanel.class);
                List<?> report = panel.generateReport("main", true);
                List<String> titles = new ArrayList<String>();
                for (Object bean : report)
                {
                    java.lang.reflect.Method index = bean.getClass().getMethod("getIndexRecnum");
                    index.setAccessible(true);
                    if ("b9990026".equals(index.invoke(bean)))
                    {
                        java.lang.reflect.Method title = bean.getClass().getMethod("getLongTitle");
                        title.setAccessible(true);
                        titles.add((String) title.invoke(bean));
                    }
                }
                assertEquals("[Much wanted]", titles.toString());
                // Nothing is picked up at a location that has no holds.
                assertTrue(panel.generateReport("zz27", true).isEmpty());
                assertTrue(panel.getErrorMessage(), panel.getErrorMessage().startsWith("No items have reached"));
            }
            finally
            {
                update(clear, "b9990026");
            }
        }
    }
}

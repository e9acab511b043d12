package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.iiiuser.IIIUserDesktopOption;

/**
 * The circulation and interlibrary-loan programs start as the launcher starts them against the
 * central-server stand-in: jsmith logs in with program=milcirc or program=milill, the applet class
 * that the page names builds its main panel (iiiapplet.start), and the panel takes the login's
 * workflows (init). The program opens on the first of them, its own (milill's: its Circulation Desk,
 * where a patron scanned shows the patron's items; milcirc's Check In tab, after which Checked-Out Items
 * counts the items still out). The launcher and the applet are
 * made without running the AWT constructors; the cataloguing program's main window is shown on the
 * display (DISPLAY), with its record search bar and its record panel's View menu.
 */
public class CircProgramStartTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): windows open on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        System.clearProperty("sierra.ws.host");
        System.clearProperty("sierra.ws.secure");
        server.close();
    }

    /** Each program starts in a launcher and a context of its own. */
    @After
    public void stopProgram() throws Exception
    {
        for (Window window : Window.getWindows())
            if (window.isShowing())
                window.setVisible(false);
        if (milproto.hasPermanentConnection())
        {
            milproto perm = new milproto(milproto.PERM);
            perm.stopKeepAlive();
            perm.close();
        }
        iiiloader.setLoginListener(null);
        iiiloader.setClearSocketInfo();
        iiiloader.clearIIILoader();
        ApplicationContext.Registry.register(null);
    }

    private static class AppletWouldStart extends RuntimeException
    {
        final Map<?, ?> params;
        AppletWouldStart(Map<?, ?> params) { this.params = params; }
    }

    /** `iiiloader ip=... port=... username=jsmith password=secret program=P local=true`, up to the applet page. */
    static Map<?, ?> launch(String program) throws Exception
    {
        iiiloader loader = new ObjenesisStd().newInstance(iiiloader.class);
        Map<String, String> args = new Hashtable<String, String>();
        String[][] values = {
            { "ip", "127.0.0.1" }, { "port", String.valueOf(server.port) }, { "workdir", "." },
            { "username", "" }, { "password", "" }, { "initials", "" }, { "initpass", "" },
            { "acctunit", "0" }, { "program", program }, { "toolbar", "false" }, { "local", "true" } };
        for (String[] v : values)
            args.put(v[0], v[1]);
        Field field = iiiloader.class.getDeclaredField("m_args");
        field.setAccessible(true);
        field.set(loader, args);
        loader.init();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));
        iiiloader.setLoginListener((LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, a) -> {
                if (method.getName().equals("onConnectedToServer"))
                    throw new AppletWouldStart((Map<?, ?>) a[0]);
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
        try
        {
            loader.connectToServer((String) reply.get("url"));
            fail("the launcher read no applet page");
            return null;
        }
        catch (AppletWouldStart e)
        {
            return e.params;
        }
        finally
        {
            iiiloader.setLoginListener(null);
        }
    }

    /** The page's applet with its parameters, its context (iiiapplet.init) and its main panel, initialised. */
    static milmainpanel start(final Map<?, ?> params) throws Exception
    {
        iiiapplet app = (iiiapplet) new ObjenesisStd().newInstance(Class.forName((String) params.get("code")));
        app.setStub(new AppletStub()
        {
            public boolean isActive() { return false; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return (String) params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        AppContext context = AppContext.initialize(app.getProgramName());
        context.setSystemType(SystemType.SIERRA);
        context.setApp(app);
        String ipPort = (String) params.get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params.get("pid"));
        context.setReconnectPassword((String) params.get("reconnect_password"));
        context.setLogin((String) params.get("username"));
        context.setDataPort(Integer.parseInt((String) params.get("mildata_port")));
        app.m_mainPanel = app.createMainPanel();
        app.m_mainPanel.init();
        return app.m_mainPanel;
    }

    private static NavMode firstMode(SierraPanel panel)
    {
        for (Object obj : panel.modes)
            if (obj instanceof NavMode)
                return (NavMode) obj;
        fail("no mode in " + panel.modes);
        return null;
    }

    @Test(timeout = 60000)
    public void circulationProgramOpensOnTheCirculationDesk() throws Exception
    {
        Map<?, ?> params = launch("milcirc");
        assertEquals("com.taltalix.milcircapp", params.get("code"));
        SierraPanel panel = (SierraPanel) start(params);
        assertEquals("milcirc", AppContext.getAppContext().getProgramName());
        assertEquals("Circulation Desk", panel.modes.get(0));
        assertTrue(String.valueOf(firstMode(panel)), firstMode(panel) instanceof PatronCheckoutMode);
        // patron pictures (patron_images, a purchase option) are not bought: the window's Admin menu
        // offers no Camera Options
        panel.start();
        List<String> items = new ArrayList<String>();
        // until the start has shown the window, so that stopProgram hides it while the context is set
        for (int i = 0; i < 300 && !(items.contains("Free Records In Use") && panel.m_Frame.isShowing()); i++)
        {
            Thread.sleep(100);
            items.clear();
            if (panel.m_Frame != null) // made on the event thread once the start's thread runs
                for (JMenuItem item : findAll(JMenuItem.class, panel.m_Frame, new ArrayList<JMenuItem>()))
                    items.add(item.getText());
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(items.toString(), items.contains("Free Records In Use") && !items.contains("Camera Options"));
    }

    @Test(timeout = 60000)
    public void interlibraryLoanProgramOpensOnItsOwnModes() throws Exception
    {
        Map<?, ?> params = launch("milill");
        assertEquals("com.taltalix.milillapp", params.get("code"));
        SierraPanel panel = (SierraPanel) start(params);
        // It runs as the circulation program, in the ILL program mode.
        assertEquals("milcirc", AppContext.getAppContext().getProgramName());
        assertEquals("Interlibrary Loan", panel.modes.get(0));
        assertTrue(String.valueOf(firstMode(panel)), firstMode(panel) instanceof checkoutmodeILL);
        assertTrue(panel.modes.toString(), panel.modes.indexOf("Interlibrary Loan") < panel.modes.indexOf("Circulation Desk"));
    }

    /**
     * milill's Circulation Desk (on the display): a patron scanned there shows the count of the
     * patron's checked-out items, and Checked-Out Items lists the item lent; a barcode that no
     * record has is refused and leaves the patron; Close takes the patron away.
     */
    @Test(timeout = 90000)
    public void interlibraryLoanDeskShowsThePatronsItems() throws Exception
    {
        milcircmainpanel main = (milcircmainpanel) start(launch("milill"));
        main.start();
        for (int i = 0; i < 300 && !(milcircmainpanel.getCurrentMode() instanceof checkoutmodeILL && main.getCheckPanel().isShowing()); i++)
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode("21234000000010"));
        milcheckedoutpanel checkedOut = (milcheckedoutpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
        assertEquals(1, checkedOut.getCheckedOutItemsCount());
        SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS));
        for (int i = 0; i < 100 && checkedOut.getTable().getRowCount() == 0; i++)
            Thread.sleep(100);
        assertEquals("31234000000011", checkedOut.getTableModel().getValueAt(0, "barcode"));
        // the patron header shows the expiration date (fixed field 43) in the date format
        List<String> header = new ArrayList<String>();
        for (javax.swing.JTextArea text : findAll(javax.swing.JTextArea.class, main.getBriefPatron(), new ArrayList<javax.swing.JTextArea>()))
            header.add(text.getText());
        assertTrue(header.toString(), header.contains("12-31-2026"));
        SwingUtilities.invokeLater(() -> main.getCheckPanel().doScanBarcode("29999999999999"));
        click("OK");
        Thread.sleep(1000);
        assertEquals("p1000010", main.getBriefPatron().getRecord().getRecordName());
        assertEquals(1, checkedOut.getCheckedOutItemsCount());
        click("Close");
        for (int i = 0; i < 50 && main.getBriefPatron().getRecord() != null; i++)
            Thread.sleep(100);
        // the rest of Close on the event thread (the patron's fines region unlocked, the desk's items
        // read again), and the table update it posts, are done before stopProgram closes the connection
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(null, main.getBriefPatron().getRecord());
        assertEquals(0, checkedOut.getCheckedOutItemsCount());
    }

    /**
     * The circulation desk's Check In tab (on the display): Mary Roe, with 31234000000045 out, borrows
     * 31234000000032, then brings back 31234000000045, the first row of her Checked-Out Items, on her
     * Check In tab; Checked-Out Items counts the one item still out, which its list shows, renumbered.
     * Back on Check Out, 31234000000045, a rental item, asks "Rental charge has not been collected.":
     * Cancel lends nothing, OK lends it and charges her its rental charge again. In a JVM of its own, whose desk modes no other program's main panel has used.
     */
    @Test(timeout = 120000)
    public void checkInOnThePatronsCheckInTabCountsTheItemsStillOut() throws Exception
    {
        StandInSession.runAlone(CheckInInOwnJvm.class);
    }

    public static class CheckInInOwnJvm
    {
        @BeforeClass
        public static void startServer() throws Exception { CircProgramStartTest.startServer(); }

        @AfterClass
        public static void stopServer() throws Exception { CircProgramStartTest.stopServer(); }

        @Test(timeout = 90000)
        public void checkInCountsTheItemsStillOut() throws Exception
        {
            milcircmainpanel main = (milcircmainpanel) start(launch("milcirc"));
            main.start();
            for (int i = 0; i < 300 && !(milcircmainpanel.getCurrentMode() instanceof PatronCheckoutMode && main.getCheckPanel().isShowing()); i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode("21234000000028"));
            for (int i = 0; i < 100 && main.getBriefPatron().getRecord() == null; i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode("31234000000032"));
            milcheckedoutpanel checkedOut = (milcheckedoutpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
            assertEquals(2, checkedOut.getCheckedOutItemsCount());
            // her list shown first: 31234000000045 in its first row
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS));
            for (int i = 0; i < 100 && checkedOut.getTable().getRowCount() != 2; i++)
                Thread.sleep(100);
            assertEquals("31234000000045", checkedOut.getTableModel().getValueAt(0, "barcode"));
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_IN));
            for (int i = 0; i < 100 && !(milcircmainpanel.getCurrentMode() instanceof PatronCheckinMode); i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode("31234000000045"));
            milcirccheckinpanel checkIn = (milcirccheckinpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
            for (int i = 0; i < 100 && checkIn.getTable().getRowCount() == 0; i++)
                Thread.sleep(100);
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(1, checkedOut.getCheckedOutItemsCount());
            // the row left, renumbered, before the list is read again
            assertEquals("31234000000032 1", checkedOut.getTableModel().getValueAt(0, "barcode") + " " + checkedOut.getTableModel().getValueAt(0, "index"));
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS));
            for (int i = 0; i < 100 && checkedOut.getTable().getRowCount() != 1; i++)
                Thread.sleep(100);
            assertEquals(1, checkedOut.getTable().getRowCount());
            assertEquals("31234000000032", checkedOut.getTableModel().getValueAt(0, "barcode"));
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT));
            for (int i = 0; i < 100 && !(milcircmainpanel.getCurrentMode() instanceof PatronCheckoutMode); i++)
                Thread.sleep(100);
            List<Integer> counts = new ArrayList<Integer>();
            for (String answer : new String[] { "Cancel", "OK" })
            {
                SwingUtilities.invokeLater(() -> main.getCheckPanel().doScanBarcode("31234000000045"));
                click(answer);
                Thread.sleep(1000);
                SwingUtilities.invokeAndWait(() -> { });
                counts.add(checkedOut.getCheckedOutItemsCount());
            }
            assertEquals(java.util.Arrays.asList(1, 2), counts);
            assertEquals(java.util.Arrays.asList("7", "7"), new milcircprotocol().getFines().get("_status"));
        }
    }

    /**
     * A library whose barcodes carry a check digit (the stand-in's data-checkdigits.txt; on the
     * display): at Check Out, John Doe's next item, whose barcode 31234000000029 predates the check
     * digits, asks "Invalid barcode, continue anyway?": Cancel lends nothing, OK lends it.
     */
    @Test(timeout = 120000)
    public void anItemBarcodeFailingItsCheckDigitIsLentOnlyOnOk() throws Exception
    {
        StandInSession.runAlone(CheckDigitInOwnJvm.class);
    }

    public static class CheckDigitInOwnJvm
    {
        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn("/centralserver/data-checkdigits.txt");
            System.setProperty("sierra.ws.host", "127.0.0.1");
            System.setProperty("sierra.ws.secure", "false");
        }

        @AfterClass
        public static void stopServer() throws Exception { CircProgramStartTest.stopServer(); }

        @Test(timeout = 90000)
        public void badCheckDigitAsks() throws Exception
        {
            milcircmainpanel main = (milcircmainpanel) start(launch("milcirc"));
            main.start();
            for (int i = 0; i < 300 && !(milcircmainpanel.getCurrentMode() instanceof PatronCheckoutMode && main.getCheckPanel().isShowing()); i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode("21234000000010"));
            for (int i = 0; i < 100 && main.getBriefPatron().getRecord() == null; i++)
                Thread.sleep(100);
            milcheckedoutpanel checkedOut = (milcheckedoutpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
            List<Integer> counts = new ArrayList<Integer>();
            for (String answer : new String[] { "Cancel", "OK" })
            {
                SwingUtilities.invokeLater(() -> main.getCheckPanel().doScanBarcode("31234000000029"));
                click(answer);
                Thread.sleep(1000);
                SwingUtilities.invokeAndWait(() -> { });
                counts.add(checkedOut.getCheckedOutItemsCount());
            }
            assertEquals(java.util.Arrays.asList(1, 2), counts);
        }
    }

    /**
     * The circulation desk (on the display): a patron picked in Check Out's patron browse is viewed
     * only, the patron up stays; Mark Damaged Items on a patron's Checked-Out Items gives the item the
     * damaged status, and the item listed again there is not offered Mark Damaged; the Check In tab
     * with no patron up brings up the borrower of the item checked in; a blocked patron's Add Holds places the hold
     * only once a login that may override the block does. In a JVM of its own.
     */
    @Test(timeout = 180000)
    public void deskPatronBrowseAndMarkDamaged() throws Exception
    {
        StandInSession.runAlone(DeskInOwnJvm.class);
    }

    public static class DeskInOwnJvm
    {
        private static milcircmainpanel main;

        @BeforeClass
        public static void startServer() throws Exception
        {
            CircProgramStartTest.startServer();
            main = (milcircmainpanel) start(launch("milcirc"));
            main.start();
            for (int i = 0; i < 300 && !(milcircmainpanel.getCurrentMode() instanceof PatronCheckoutMode && main.getCheckPanel().isShowing()); i++)
                Thread.sleep(100);
        }

        @AfterClass
        public static void stopServer() throws Exception { CircProgramStartTest.stopServer(); }

        /** Scans a patron's barcode at the desk and waits for the patron to come up. */
        private static void scanPatron(String barcode, String id) throws Exception
        {
            SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode(barcode));
            for (int i = 0; i < 100 && (main.getBriefPatron().getRecord() == null
                                        || !main.getBriefPatron().getRecord().getRecordName().equals(id)); i++)
                Thread.sleep(100);
            assertEquals(id, main.getBriefPatron().getRecord().getRecordName());
        }

        @Test(timeout = 60000)
        public void aPatronPickedInThePatronBrowseIsViewedOnly() throws Exception
        {
            scanPatron("21234000000010", "p1000010");
            assertTrue(!"21234000000028".equals(milcircstates.m_sScannedPBarcode));
            // Mary Roe's row selected in the browse (milcircmainpanel.doBrowseItemSelected): her
            // record is viewed only, its barcode kept as the one scanned...
            java.lang.reflect.Method selected = milcircmainpanel.class.getDeclaredMethod("doBrowseItemSelected", com.taltalix.record.RecordID.class);
            selected.setAccessible(true);
            SwingUtilities.invokeAndWait(() -> {
                try { selected.invoke(main, com.taltalix.record.RecordID.getRecordID("p1000011")); }
                catch (Exception e) { throw new RuntimeException(e); }
            });
            assertEquals("21234000000028", milcircstates.m_sScannedPBarcode);
            // ...so John Doe stays the patron up.
            assertEquals("p1000010", main.getBriefPatron().getRecord().getRecordName());
            click("Close");
            for (int i = 0; i < 50 && main.getBriefPatron().getRecord() != null; i++)
                Thread.sleep(100);
        }

        @Test(timeout = 60000)
        public void markDamagedGivesTheItemTheDamagedStatus() throws Exception
        {
            // Mary Roe's 31234000000045 selected on her Checked-Out Items, Mark Damaged Items, then the
            // dialog's Mark Damaged
            scanPatron("21234000000028", "p1000011");
            milcheckedoutpanel checkedOut = (milcheckedoutpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECKED_OUT_ITEMS));
            for (int i = 0; i < 100 && checkedOut.getTable().getRowCount() == 0; i++)
                Thread.sleep(100);
            assertEquals("31234000000045", checkedOut.getTableModel().getValueAt(0, "barcode"));
            Field button = milcheckedoutpanel.class.getDeclaredField("btDamagedItems");
            button.setAccessible(true);
            SwingUtilities.invokeAndWait(() -> checkedOut.getTable().setRowSelectionInterval(0, 0));
            SwingUtilities.invokeLater(() -> {
                try { ((AbstractButton) button.get(checkedOut)).doClick(); }
                catch (IllegalAccessException e) { throw new RuntimeException(e); }
            });
            click("Mark Damaged");
            // the item's record has the damaged status (fixed field 88, item_damaged_sts)
            String damaged = EOFactory.getEOString("item_damaged_sts", "c", "");
            String status = null;
            for (int i = 0; i < 50 && !damaged.equals(status); i++)
            {
                Thread.sleep(100);
                com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(this,
                    com.taltalix.record.RecordID.getRecordID("i1000006"), com.taltalix.record.WorkRec.Op.READ);
                status = com.taltalix.text.FieldUtils.getContent(item, com.taltalix.common.fields.FieldSpecFactory.getFix(88)).trim();
                item.close();
            }
            assertEquals(damaged, status);
            click("Close");
            // Listed again, it is damaged, so Mark Damaged is not offered for it.
            SwingUtilities.invokeAndWait(() -> checkedOut.getTable().setRowSelectionInterval(0, 0));
            SwingUtilities.invokeLater(() -> {
                try { ((AbstractButton) button.get(checkedOut)).doClick(); }
                catch (IllegalAccessException e) { throw new RuntimeException(e); }
            });
            AbstractButton[] mark = new AbstractButton[1];
            for (int i = 0; i < 100 && mark[0] == null; i++)
            {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows())
                        if (window.isShowing())
                            for (AbstractButton b : findAll(AbstractButton.class, window, new ArrayList<AbstractButton>()))
                                if ("Mark Damaged".equals(b.getText()) && b.isShowing())
                                    mark[0] = b;
                });
            }
            Thread.sleep(500);
            assertEquals(false, mark[0].isEnabled());
            click("Close");
        }
        /** The lines of a showing message box, once one shows. */
        private static String message() throws Exception
        {
            List<Object> texts = new ArrayList<Object>();
            for (javax.swing.JOptionPane pane : showing(javax.swing.JOptionPane.class))
                texts.addAll(java.util.Arrays.asList((Object[]) pane.getMessage()));
            return texts.toString();
        }

        /** The desk's Close (a patron up), then one of its tabs, in its mode (Close goes back to Check Out). */
        private static void closeThen(tabpanel.Name tab, Class<?> mode) throws Exception
        {
            if (main.getBriefPatron().getRecord() != null)
                click("Close");
            for (int i = 0; i < 50 && main.getBriefPatron().getRecord() != null; i++)
                Thread.sleep(100);
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tab));
            for (int i = 0; i < 100 && !mode.isInstance(milcircmainpanel.getCurrentMode()); i++)
                Thread.sleep(100);
        }

        /** The barcode in the last row of the Check In tab's list, once it is the one expected (or after a while). */
        private static Object lastCheckedIn(String barcode) throws Exception
        {
            miltablemodel list = ((milcirccheckinpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN)).getTableModel();
            Object last = null;
            for (int i = 0; i < 100 && !barcode.equals(last); i++)
            {
                Thread.sleep(100);
                last = list.getRowCount() == 0 ? null : list.getValueAt(list.getRowCount() - 1, "barcode");
            }
            return last;
        }

        @Test(timeout = 60000)
        public void checkInWithNoPatronUpBringsUpTheBorrower() throws Exception
        {
            // Check Out, no patron up: an item's barcode keyed at the patron prompt is no patron's
            closeThen(tabpanel.CHECK_OUT, PatronCheckoutMode.class);
            SwingUtilities.invokeLater(() -> main.getCheckPanel().doScanBarcode("31234000000032"));
            assertEquals("[Barcode 31234000000032 not found]", message());
            click("OK");
            // the Check In tab with no patron up: 31234000000011, lent to John Doe, is checked in and
            // Doe comes up; then 31234000000029, lent to Doe, fills his hold on its bib (in transit)
            closeThen(tabpanel.CHECK_IN, PatronCheckinMode.class);
            scanPatron("31234000000011", "p1000010");
            assertEquals("31234000000011", lastCheckedIn("31234000000011"));
            closeThen(tabpanel.CHECK_OUT, PatronCheckoutMode.class);
            scanPatron("21234000000010", "p1000010");
            SwingUtilities.invokeAndWait(() -> main.getCheckPanel().doScanBarcode("31234000000029"));
            closeThen(tabpanel.CHECK_IN, PatronCheckinMode.class);
            SwingUtilities.invokeLater(() -> main.getCheckPanel().doScanBarcode("31234000000029"));
            String transit = message();
            assertTrue(transit, transit.startsWith("[IN TRANSIT to Main Library"));
            click("OK");
            // the transit slip's two printer prompts, cancelled
            click("Cancel");
            Thread.sleep(1000);
            click("Cancel");
            assertEquals("31234000000029", lastCheckedIn("31234000000029"));
            assertEquals("p1000010", main.getBriefPatron().getRecord().getRecordName());
            closeThen(tabpanel.CHECK_OUT, PatronCheckoutMode.class);
        }

        @Test(timeout = 90000)
        public void aBlockedPatronsHoldIsPlacedOnlyWhenTheBlockIsOverridden() throws Exception
        {
            // Mary Roe owes more than her type allows: Add Holds tells the block and asks for a login
            // that may override patron blocks (98): cancelled, the client's message; circ1's, the hold.
            closeThen(tabpanel.CHECK_OUT, PatronCheckoutMode.class);
            scanPatron("21234000000028", "p1000011");
            SwingUtilities.invokeAndWait(() -> milcircdatapanel.getInstance().setSelectedTab(tabpanel.HOLDS_PATRON));
            click("Add Holds");
            List<Object> said = new ArrayList<Object>();
            for (javax.swing.JLabel label : showing(javax.swing.JLabel.class))
                said.add(label.getText());
            assertTrue(said.toString(), said.contains("Patron owes $15.00, more than the $10.00 allowed"));
            click("Do Not Override");
            Thread.sleep(1000);
            assertEquals("[Could not place hold because the patron block was not overridden.]", message());
            click("OK");
            click("Add Holds");
            List<JTextField> login = new ArrayList<JTextField>();
            for (JTextField field : showing(JTextField.class))
                if (SwingUtilities.getWindowAncestor(field) instanceof java.awt.Dialog)
                    login.add(field);
            SwingUtilities.invokeAndWait(() -> { login.get(0).setText("circ1"); login.get(1).setText("desk"); });
            click("OVERRIDE");
            // the hold's window, where the bib of author welles, Citizen Kane, is found
            Window hold = null;
            for (int i = 0; i < 100 && hold == null; i++)
                for (javax.swing.JLabel label : showing(javax.swing.JLabel.class))
                    if ("Hold for Roe, Mary".equals(label.getText()))
                        hold = SwingUtilities.getWindowAncestor(label);
            browse.BrowseSearchPanel bar = find(browse.BrowseSearchPanel.class, hold);
            SwingUtilities.invokeAndWait(() -> bar.searchPanel.m_Target.setText("welles"));
            click("Search");
            click("Hold Copy Returned Soonest");
            click("OK");
            milholdspanel holds = (milholdspanel) milcircdatapanel.getInstance().getTab(tabpanel.HOLDS_PATRON);
            for (int i = 0; i < 100 && holds.getRowCount() == 0; i++)
                Thread.sleep(100);
            assertEquals(1, holds.getRowCount());
            // cancelled again, so that no outstanding hold stays behind
            Hashtable placed = milcircmainpanel.m_Protocol.getHolds();
            assertEquals("ok", milholdqueue.getInstance(com.taltalix.record.RecordID.getRecordID("b1000002"))
                .deleteHold((String) ((List<?>) placed.get("_dateplaced")).get(0), new java.util.Vector()).get("status"));
        }
    }

    /**
     * The desk's Postal Register: the items of a patron's register are those checked out after its
     * tracking number, not an earlier patron's.
     */
    @Test(timeout = 60000)
    public void postalRegisterOfAPatronListsOnlyItsOwnItems() throws Exception
    {
        start(launch("milcirc"));
        // an item checked out with Postal Register ticked before any tracking number was keyed
        com.taltalix.circ.galic.PostalRegister.addItem("31234000000037", "20270105235900");
        // the next patron's tracking number and non-circulating count, in the desk's two prompts
        boolean[] keyed = new boolean[1];
        SwingUtilities.invokeLater(() -> {
            com.taltalix.circ.galic.PostalRegister.scanTrackingNumber(null, com.taltalix.record.RecordID.getRecordID("p1000011"));
            keyed[0] = true;
        });
        click("OK");
        Thread.sleep(1000);
        click("OK");
        for (int i = 0; i < 100 && !keyed[0]; i++)
            Thread.sleep(100);
        assertTrue(keyed[0]);
        com.taltalix.circ.galic.PostalRegister.addItem("31234000000029", "20261222235900");
        assertEquals(1, com.taltalix.circ.galic.PostalRegister.getCheckedoutCount());
    }

    /** Types text into the search bar in the header of the main window, in the index tag, and presses Enter. */
    private static void searchBar(milmainpanel main, String tag, String text) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            browse.BrowseSearchPanel bar = find(browse.BrowseSearchPanel.class, main.m_Frame.getContentPane());
            com.taltalix.core.PopComboBox index = find(com.taltalix.core.PopComboBox.class, bar);
            index.setSelectedIndex(index.getPopModel().getIndexOf(tag));
            JTextField field = bar.searchPanel.m_Target;
            field.requestFocusInWindow();
            field.setText(text);
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            Component field = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
                field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
        });
    }

    private static <T> T find(Class<T> type, Container c)
    {
        for (Component child : c.getComponents())
        {
            T found = type.isInstance(child) ? type.cast(child)
                : child instanceof Container ? find(type, (Container) child) : null;
            if (found != null && child.isShowing())
                return found;
        }
        return null;
    }

    /** Starts milcat's main window (milmainpanel.start) and returns its Catalog's record panel once the header's search bar shows. */
    private static ILSPanel startCatalog(milmainpanel main) throws Exception
    {
        main.start();
        ILSPanel record = null;
        for (int i = 0; i < 300 && record == null; i++)
        {
            Thread.sleep(100);
            record = main.m_Frame == null || find(browse.BrowseSearchPanel.class, main.m_Frame.getContentPane()) == null
                ? null : find(ILSPanel.class, main.m_Frame.getContentPane());
        }
        assertNotNull("no record search bar in the main window's header", record);
        return record;
    }

    /**
     * milcat's Catalog shows the record search bar in the main window's header (on the display):
     * a record number entered there and Enter opens the record; an unknown author opens none.
     */
    @Test(timeout = 90000)
    public void catalogSearchBarOpensTheRecordFound() throws Exception
    {
        milmainpanel main = start(launch("milcat"));
        ILSPanel record = startCatalog(main);
        // An author that no record has: the browse shows where it would be and opens no record.
        searchBar(main, "a", "zzz");
        Thread.sleep(2000);
        assertEquals("b0", record.getRecord().getRecordName());
        // The record number with its check digit opens the record in its view.
        searchBar(main, ".", "b1000001x");
        for (int i = 0; i < 100 && record.getRecord().getRecordName().equals("b0"); i++)
            Thread.sleep(100);
        assertEquals("b1000001", record.getRecord().getRecordName());
        assertTrue(record.getRecord().getTitle(), record.getRecord().getTitle().startsWith("b1000001x"));
    }

    /** Clicks the showing button (menu item, radio button) of the label, later on the event thread: it may open a modal dialog. */
    static void click(String label) throws Exception
    {
        AbstractButton[] button = new AbstractButton[1];
        for (int i = 0; i < 100 && button[0] == null; i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows())
                    for (AbstractButton b : !window.isShowing() ? new ArrayList<AbstractButton>()
                         :  findAll(AbstractButton.class, window, new ArrayList<AbstractButton>()))
                        if (label.equals(b.getText()) && b.isEnabled() && (b.isShowing() || b instanceof JMenuItem && button[0] == null))
                            button[0] = b;
            });
        }
        assertNotNull(label, button[0]);
        SwingUtilities.invokeLater(button[0]::doClick);
    }

    /** The showing components of the type in the showing windows, once one shows (or none after a while). */
    static <T extends Component> List<T> showing(Class<T> type) throws Exception
    {
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < 100 && found.isEmpty(); i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows())
                    for (T c : !window.isShowing() ? new ArrayList<T>() : findAll(type, window, new ArrayList<T>()))
                        if (c.isShowing())
                            found.add(c);
            });
        }
        return found;
    }

    static <T> List<T> findAll(Class<T> type, Container c, List<T> found)
    {
        for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                findAll(type, (Container) child, found);
        }
        return found;
    }

    /**
     * Record View Properties (View menu of milcat's Catalog): the bib records' view chosen there
     * and Save keep it in jsmith's options on the server, and a message box says so.
     */
    @Test(timeout = 90000)
    public void recordViewPropertiesSaveTheLoginsView() throws Exception
    {
        milmainpanel main = start(launch("milcat"));
        startCatalog(main);
        click("Record View Properties");
        click(ILSModel.VIEW_VIEW.getDisplay());
        click("Save");
        click("OK");
        click("Quit");
        String stored = null;
        for (IIIUserDesktopOption option : user.getIIIUserManager().getUserOptions("jsmith"))
            if (option.getCode().equals(OptionKey.BIB_PREF_RETRIEVAL_VIEW.toString()))
                stored = option.getValue();
        assertEquals(ILSModel.VIEW_VIEW.getID(), stored);
    }
    /**
     * milacq's Orders opens the bib found in the header's search bar on its orders (not its check-in
     * record); in a JVM of its own, whose login options hold no bib summary view saved by
     * recordViewPropertiesSaveTheLoginsView.
     */
    @Test(timeout = 120000)
    public void acquisitionsOrdersOpenTheBibOnItsOrders() throws Exception
    {
        StandInSession.runAlone(OrdersInOwnJvm.class);
    }

    public static class OrdersInOwnJvm
    {
        @BeforeClass
        public static void startServer() throws Exception { CircProgramStartTest.startServer(); }

        @AfterClass
        public static void stopServer() throws Exception { CircProgramStartTest.stopServer(); }

        @Test(timeout = 90000)
        public void ordersOpenTheBibOnItsOrders() throws Exception
        {
            milmainpanel main = start(launch("milacq"));
            ILSPanel record = startCatalog(main);
            searchBar(main, "a", "welles");
            for (int i = 0; i < 100 && record.getILSModel().getLinkedRecord() == null; i++)
                Thread.sleep(100);
            assertEquals("o1000041", record.getILSModel().getLinkedRecord().getRecordName());
        }
    }

    /**
     * milacq's Vendors (Vendor Maintenance) puts its vendor search bar in the main window's header:
     * a vendor code searched there finds the vendor record. Clicked as the window shows, Vendors waits
     * for the panels still being built (whose Invoices session list is filled then), not forever.
     */
    @Test(timeout = 90000)
    public void acquisitionsVendorsSearchBarFindsTheVendor() throws Exception
    {
        milmainpanel main = start(launch("milacq"));
        startCatalog(main);
        // at once, as a user may, while the launch thread may still be building the panels (Invoices' among them)
        click("Vendors");
        vendorhierpanel vendors = null;
        for (int i = 0; i < 300 && (vendors == null
             || find(browse.BrowseSearchPanel.class, main.m_Frame.getContentPane()) != vendors.getBrowse().getBrowseSearchPanel()); i++)
        {
            Thread.sleep(100);
            vendors = find(vendorhierpanel.class, main.m_Frame.getContentPane());
        }
        assertEquals(vendors.getBrowse().getBrowseSearchPanel(), find(browse.BrowseSearchPanel.class, main.m_Frame.getContentPane()));
        searchBar(main, "c", "acme");
        ILSPanel record = find(ILSPanel.class, vendors);
        for (int i = 0; i < 100 && (record.getRecord() == null || !record.getRecord().getRecordName().equals("v1000001")); i++)
            Thread.sleep(100);
        assertEquals("v1000001", record.getRecord().getRecordName());
    }
}

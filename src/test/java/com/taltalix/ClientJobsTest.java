package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import centralserver.StandIn;

import com.taltalix.circ.PatronCircInfo;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record2.RecordKey;

/**
 * Jobs of the circulation desk, the unified client's tools and the stand-alone drivers against the
 * central-server stand-in, logged in as the launcher does (jsmith): check-out counts the item on
 * the patron's Checked-Out Items tab, check-in with no patron fills the waiting hold and says so
 * (an item in transit, checked in at the pickup location, goes on the holdshelf),
 * an item trapped for a hold checked out to its patron only (another is asked first),
 * the character map's diacritics table, the facet settings, the server's environment variables, an
 * electronic-holdings update file checked against the server's DTD, an eduPerson document, and
 * Tools > Print Worksheets' record lines, a monographic label made, printed and queued, and Help >
 * Enable Console setting, then clearing, the launcher's console redirects; the Checked-Out Items
 * tab's Change Due Date and Claims Returned, the Check Out tab's due date chosen on a day the
 * location is open and its Add Message, a check-in's fine counted to its back date, and the Linked
 * Patrons tab.
 */
public class ClientJobsTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        iiiloader loader = new ObjenesisStd().newInstance(iiiloader.class);
        Map<String, String> args = new Hashtable<String, String>();
        String[][] values = {
            { "ip", "127.0.0.1" }, { "port", String.valueOf(server.port) }, { "workdir", "." },
            { "username", "" }, { "password", "" }, { "initials", "" }, { "initpass", "" },
            { "acctunit", "0" }, { "program", "sierra" }, { "toolbar", "false" }, { "local", "true" } };
        for (String[] v : values)
            args.put(v[0], v[1]);
        Field field = iiiloader.class.getDeclaredField("m_args");
        field.setAccessible(true);
        field.set(loader, args);
        loader.init();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));

        // The applet parameters, read up to where the applet would be made.
        final Map<?, ?>[] params = new Map<?, ?>[1];
        iiiloader.setLoginListener((LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, a) -> {
                if (method.getName().equals("onConnectedToServer"))
                {
                    params[0] = (Map<?, ?>) a[0];
                    throw new IllegalStateException("applet would start");
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
        try
        {
            loader.connectToServer((String) reply.get("url"));
        }
        catch (IllegalStateException e)
        {
            // the applet would start here
        }
        finally
        {
            iiiloader.setLoginListener(null);
        }

        // The context the applet sets up from them (iiiapplet.init).
        if (!AppContext.isInitialized())
            AppContext.initialize("sierra").setSystemType(SystemType.SIERRA);
        AppContext context = AppContext.getAppContext();
        String ipPort = (String) params[0].get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params[0].get("pid"));
        context.setReconnectPassword((String) params[0].get("reconnect_password"));
        context.setLogin((String) params[0].get("username"));
        context.setDataPort(Integer.parseInt((String) params[0].get("mildata_port")));
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        System.clearProperty("sierra.ws.host");
        System.clearProperty("sierra.ws.secure");
        try
        {
            if (milproto.hasPermanentConnection())
            {
                milproto perm = new milproto(milproto.PERM);
                perm.stopKeepAlive();
                perm.close();
            }
            iiiloader.setClearSocketInfo();
            iiiloader.clearIIILoader();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test(timeout = 60000)
    public void checkOutCountsTheItemOnTheCheckedOutTab() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        circ.scanBarcodeGet("31234000000029", false);
        // The counts the check-out mode hands to the Checked-Out Items and Holds tabs.
        PatronCircInfo info = BeanLoader.getCircManager().getPatronCircInfo(new RecordKey("p1000010"));
        assertEquals(((List<?>) circ.getHolds().get("TITLE")).size(), info.getHoldCount().getTotalCount());
        List<?> barcodes = (List<?>) circ.getCheckedout().get("BARCODE");
        assertTrue(barcodes.toString(), barcodes.contains("31234000000029"));
        assertEquals(info.getCheckoutCount().getTotalCount(), barcodes.size());
    }

    @Test(timeout = 60000)
    public void checkInWithNoPatronFillsTheWaitingHold() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        // Checked in without filling holds, the item is just checked in.
        circ.setCheckinNoHoldsMode(true);
        assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
        circ.setCheckinNoHoldsMode(false);
        // Item 31234000000029 belongs to the title John Doe holds: it goes to his pickup location.
        Map<?, ?> reply = circ.scanBarcodeGet("31234000000029", false);
        assertEquals(reply.toString(), "warning", reply.get("status"));
        assertEquals("i1000004", reply.get("recnum"));
        Map<?, ?> warning = circ.getwarning("i1000004");
        assertEquals("getwarning", warning.get("target"));
        assertEquals("ok", warning.get("status"));
        assertEquals("ok", warning.get("type"));
        assertEquals("IN TRANSIT to Main Library", ((List<?>) warning.get("message")).get(0));
        // with the transit slip that the desk prints (SlipGenerator, from mccheckpanel.printSlip)
        assertEquals("yes", warning.get("printer"));
        assertEquals("true", warning.get("transitslip"));
        List<?> slip = (List<?>) warning.get("printerdata");
        assertTrue(slip.toString(), slip.contains("v_i_barcode=31234000000029") && slip.contains("hold_pickup_loc=Main Library")
                   && slip.contains("f_i_itemstat_short=t"));
        // a reply without slip data prints nothing
        assertTrue(!mccheckpanel.printSlip(new Hashtable<String, Object>(), null));
        assertEquals("done", circ.getwarning("i1000004", "yes").get("status"));
        // Checked in again at jsmith's desk (statistics group 1: main), it goes on the holdshelf for Doe;
        assertEquals("warning", circ.scanBarcodeGet("31234000000029", false).get("status"));
        assertEquals("HOLD for Doe, John 21234000000010", ((List<?>) circ.getwarning("i1000004").get("message")).get(0));
        assertEquals("done", circ.getwarning("i1000004", "yes").get("status"));
        // once there, it fills no other hold.
        assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
        assertEquals("ok", circ.doCheckinFlush().get("status"));
        // An unknown barcode is refused.
        assertEquals("error", circ.scanBarcodeGet("39999999999999", false).get("status"));
    }

    @Test(timeout = 60000)
    public void anItemTrappedForAHoldGoesOnlyToItsPatron() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", milstdprotocol.placeHold("b10000013", "main", "", "", "", "", "p10000112", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        // Checked in, Pride and prejudice is trapped for Mary Roe: John Doe's hold on it was not wanted after January 2024.
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        assertEquals("warning", circ.scanBarcodeGet("31234000000011", false).get("status"));
        assertEquals("HOLD for Roe, Mary 21234000000028", ((List<?>) circ.getwarning("i1000003").get("message")).get(0));
        assertEquals("done", circ.getwarning("i1000003", "yes").get("status"));
        // John Doe is asked about it at check-out and, answered no, does not get it.
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals("warning", circ.scanBarcodeGet("31234000000011", false).get("status"));
        Map<?, ?> prompt = circ.getwarning("i1000003");
        assertEquals("yesorno", prompt.get("type"));
        assertEquals("ON HOLDSHELF for Roe, Mary 21234000000028", ((List<?>) prompt.get("message")).get(0));
        assertEquals("abort", circ.getwarning("i1000003", "no").get("status"));
        assertFalse(((List<?>) circ.getCheckedout().get("BARCODE")).contains("31234000000011"));
        // Checked out to Mary Roe, it fills her hold.
        assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000011", false).get("status"));
        assertTrue(((List<?>) circ.getCheckedout().get("BARCODE")).contains("31234000000011"));
        assertEquals(new ArrayList<Object>(), circ.getHolds().get("TITLE"));
    }

    @Test(timeout = 60000)
    public void clearHoldshelfRemovesTheExpiredHolds() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        // The request shows the busy cursor on the client's main panel.
        iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
        org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
        AppContext.getAppContext().setApp(app);
        try
        {
            // John Doe's hold on Pride and prejudice was not wanted after January 2024.
            Map<?, ?> view = circ.viewExpiredHolds("b", "");
            assertEquals("1", view.get("expiredholdcount"));
            assertEquals("[Pride and prejudice / Jane Austen.]", String.valueOf(view.get("TITLE")));
            assertEquals("[9]", String.valueOf(view.get("_result")));
            // Its Hold Detail's dates and status as the Holds tab shows them; on no holdshelf.
            assertEquals("[01-05-2023 09:00AM][01-05-2024 12:00AM][ON HOLD][]",
                         "" + view.get("_holddate") + view.get("_expireddate") + view.get("_status") + view.get("_holdshelf"));
            // The summary heading's time of the run, in the same form.
            assertTrue(String.valueOf(view.get("timestamp")).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d[AP]M"));
            // Limited to a location that holds none, nothing is cleared.
            assertEquals("0", circ.clearExpiredHolds("b", "west").get("expiredholdcount"));
            Map<?, ?> cleared = circ.clearExpiredHolds("b", "portloca");
            assertEquals("[1]", String.valueOf(cleared.get("_result")));
            assertEquals("0", circ.viewExpiredHolds("b", "").get("expiredholdcount"));
            // No location chosen: nothing is asked.
            assertEquals(null, circ.viewExpiredHolds("b", null));
        }
        finally
        {
            AppContext.getAppContext().setApp(null);
        }
    }

    @Test(timeout = 60000)
    public void checkedOutItemsTakeANewDueDateAndAreClaimedReturned() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
        org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
        AppContext.getAppContext().setApp(app);
        try
        {
            circ.setCheckoutMode("checkout");
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            assertEquals("ok", circ.scanBarcodeGet("31234000000037", false).get("status"));
            // Change Due Date after a renewal: the date is kept; in the past, Limit to Overdues lists the item.
            assertEquals("20200110040000", circ.alterDueDate("20200110040000", "i1000005").get("_duedate"));
            assertTrue(String.valueOf(circ.getOdues().get("_recnum")).contains("i1000005"));
            circ.alterDueDate("20301230040000", "i1000005");
            List<?> rows = (List<?>) circ.getCheckedout().get("_recnum");
            assertEquals("20301230040000", ((List<?>) circ.getCheckedout().get("_duedate")).get(rows.indexOf("i1000005")));
            assertFalse(String.valueOf(circ.getOdues().get("_recnum")).contains("i1000005"));
            // Claims Returned: the item is marked, the patron's count of claims goes up.
            Hashtable claimed = circ.claimReturned("_recnum", "i1000005", "20261210000000", new java.util.Vector());
            assertEquals("CLAIMS RETURNED", claimed.get("_status"));
            assertEquals("CLAIMS RETURNED", ((List<?>) circ.getCheckedout().get("STATUS")).get(rows.indexOf("i1000005")));
            assertTrue(circ.editRecord().get("milrec_fldlist").toString().contains("50:1"));
            // An item that is not checked out takes no due date.
            assertEquals("error", circ.alterDueDate("20301230040000", "i1000001").get("status"));
            circ.checkoutDonePost();
            checkIn("31234000000037");
        }
        finally
        {
            AppContext.getAppContext().setApp(null);
        }
    }

    /** Checks an item in at the desk, without filling holds. */
    private static void checkIn(String barcode)
    {
        milcircprotocol circ = new milcircprotocol();
        circ.setCheckinMode(false, false);
        circ.setCheckinNoHoldsMode(true);
        assertEquals("ok", circ.scanBarcodeGet(barcode, false).get("status"));
        circ.setCheckinNoHoldsMode(false);
        circ.doCheckinFlush();
    }

    @Test(timeout = 60000)
    public void checkOutTakesTheDueDateChosenOnAnOpenDayAndAMessage() throws Exception
    {
        // The days closed, edited as Admin > Parameters > Days Closed saves them: main closes in two days.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM-dd-yyyy");
        java.util.Calendar closed = java.util.Calendar.getInstance();
        closed.add(java.util.Calendar.DATE, 2);
        genrecpanel table = new genrecpanel();
        assertTrue(table.loadFile("dclosed", "dclosed", "Days Closed", null));
        table.start();
        java.lang.reflect.Field model = genrecpanel.class.getDeclaredField("m_dataModel");
        model.setAccessible(true);
        com.taltalix.genrec.GenrecTableModel rows = (com.taltalix.genrec.GenrecTableModel) model.get(table);
        // a row duplicated as Duplicate Row does, edited, and saved with the panel's Save
        genrecrow day = rows.getActualEntry(0).deepClone();
        day.getGenrecnode(0).setLeafString("main");
        day.getGenrecnode(1).setLeafString(format.format(closed.getTime()));
        day.getGenrecnode(2).setLeafString("Staff day");
        rows.addEntry(day);
        java.lang.reflect.Constructor<?> save = Class.forName("com.taltalix.genrecpanel$SaveAction").getDeclaredConstructor(genrecpanel.class);
        save.setAccessible(true);
        ((javax.swing.Action) save.newInstance(table)).actionPerformed(null);
        // The due date prompt's calendar: that day is closed at main, the next one open; west stays open.
        assertFalse(LibrarySchedule.getInstance().isOpenOnDate("main", closed));
        assertTrue(LibrarySchedule.getInstance().isOpenOnDate("west", closed));
        closed.add(java.util.Calendar.DATE, 1);
        assertTrue(LibrarySchedule.getInstance().isOpenOnDate("main", closed));
        milcircprotocol circ = new milcircprotocol();
        circ.setCheckoutMode("checkout");
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000037", false).get("status"));
        // Change Due Date on the item just checked out, then Add Message.
        assertEquals("ok", circ.setDuedate("20301115", "1200", false, new String[] { "i1000005" }).get("status"));
        assertEquals("20301115235900", ((List<?>) circ.getCurrentItems().get("_duedate")).get(0));
        assertEquals("ok", circ.addCheckoutMessage("i1000005", "Case cracked").get("status"));
        com.taltalix.record.WorkRec item = (com.taltalix.record.WorkRec) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, com.taltalix.record.RecordID.Utils.createID(null, "i1000005"), com.taltalix.common.record.RecordOp.READ);
        item.load();
        assertEquals("Case cracked", ((com.taltalix.text.VarField) com.taltalix.text.FieldUtils.getVarFields(item, com.taltalix.common.fields.FieldSpecFactory.getVar('m')).get(0)).getContent());
        item.close();
        // An empty message is not sent as one.
        assertEquals("error", circ.addCheckoutMessage("i1000005", "").get("status"));
        circ.checkoutDonePost();
        checkIn("31234000000037");
    }

    @Test(timeout = 60000)
    public void aBackdatedCheckInCountsTheOverdueFineToTheBackDate() throws Exception
    {
        // John Doe's 31234000000037 (Books: 25 cents a day), due 01-15-2026 by Change Due Date.
        milcircprotocol circ = new milcircprotocol();
        circ.setCheckoutMode("checkout");
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000037", false).get("status"));
        assertEquals("ok", circ.setDuedate("20260115", "1200", false, new String[] { "i1000005" }).get("status"));
        circ.checkoutDonePost();
        // Check-In, Backdate 02-14-2026, then the item: its fine counts 30 days, $7.50, not the days to today.
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        circ.clearCheckinTable();
        assertEquals("ok", circ.setBackdate("20260214").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000037", false).get("status"));
        miltablemodel checkedIn = new miltablemodel(circ.getCheckedInItems(false));
        assertEquals("$7.50", checkedIn.getValueAt(0, "amount"));
        // A date after today is refused as a back date. Then today again, and the fine waived, for the other tests.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertEquals("error", circ.setBackdate(String.valueOf(Long.parseLong(today) + 10000)).get("status"));
        assertEquals("ok", circ.setBackdate(today).get("status"));
        circ.doCheckinFlush();
        assertEquals("ok", circ.collectFines((String) checkedIn.getValueAt(0, "_invoice"), "$0.00", true, "jsm", " ", "").get("status"));
    }

    @Test(timeout = 60000)
    public void linkedPatronsAreLinkedListedAndUnlinked() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
        org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
        AppContext.getAppContext().setApp(app);
        try
        {
            assertEquals(java.util.Collections.emptyList(), circ.getFamilyRecs("p10000100").get("_recnum"));
            assertEquals("ok", circ.linkFamilyRec("p10000100", "p10000112").get("status"));
            Hashtable family = circ.getFamilyRecs("p10000100");
            assertEquals(java.util.Arrays.asList("p1000010", "p1000011"), family.get("_recnum"));
            assertEquals("2", family.get("famcount"));
            // Mary Roe is in the family already.
            assertEquals("error", circ.linkFamilyRec("p10000100", "p10000112").get("status"));
            // View Checkouts of Mary Roe.
            assertEquals(java.util.Arrays.asList("31234000000045"), circ.getListedPatronCheckouts(new java.util.Vector<String>(java.util.Arrays.asList("p1000011"))).get("BARCODE"));
            assertEquals("ok", circ.unlinkFamilyRec("p1000011").get("status"));
            assertEquals(java.util.Collections.emptyList(), circ.getFamilyRecs("p10000112").get("_recnum"));
        }
        finally
        {
            AppContext.getAppContext().setApp(null);
        }
    }

    @Test(timeout = 120000)
    public void panelsThatAskRunOnTheDisplay() throws Exception
    {
        StandInSession.runAlone(PanelsOnTheDisplay.class);
    }

    /**
     * The Homebound Report panel, whose Create Report ends on a message box, and the Batch
     * Check-In panel, whose Process asks first, on the display in a JVM of its own.
     */
    public static class PanelsOnTheDisplay
    {
        static
        {
            System.setProperty("java.awt.headless", "false");
        }

        @BeforeClass
        public static void startServer() throws Exception { ClientJobsTest.startServer(); }

        @AfterClass
        public static void stopAll() throws Exception { ClientJobsTest.stopAll(); }

        @Test(timeout = 60000)
        public void homeboundReportPutsTheHomeboundPatronsItemsIntoAReviewFile() throws Exception
        {
            // The panel as its mode makes it: the dates it may limit to, all patrons, the review
            // files listed; review file 4 chosen and Create Report, whose message is closed.
            homebndrptpanel panel = new homebndrptpanel();
            panel.setAuthorization();
            panel.startPanel();
            Field table = homebndrptpanel.class.getDeclaredField("m_RevFileTable");
            table.setAccessible(true);
            miltable files = (miltable) table.get(panel);
            assertEquals("bib4", files.getTableModel().getValueAt(3, "_filename"));
            files.setRowSelectionInterval(3, 3);
            Thread create = new Thread(() -> panel.actionPerformed(
                new java.awt.event.ActionEvent(panel, java.awt.event.ActionEvent.ACTION_PERFORMED, "CreateReport")));
            create.start();
            CircProgramStartTest.click("OK");
            create.join();
            // Mary Roe (patron type 5) has one item out; John Doe (type 3) is not homebound.
            assertEquals(1, com.taltalix.bool.ReviewFileServiceMethods.fileForId(4).get().size());
        }

        @Test(timeout = 60000)
        public void homeboundReportLimitsToThePatronWhoseBarcodeIsKeyed() throws Exception
        {
            // Limit to one patron: Mary Roe's barcode keyed and searched fixes her record.
            homebndrptpanel panel = new homebndrptpanel();
            Field search = homebndrptpanel.class.getDeclaredField("m_SearchFld");
            search.setAccessible(true);
            ((iiitextfield) search.get(panel)).setText("21234000000028");
            panel.actionPerformed(new java.awt.event.ActionEvent(panel, java.awt.event.ActionEvent.ACTION_PERFORMED, "ChoosePatron"));
            Field patron = homebndrptpanel.class.getDeclaredField("m_PatronID");
            patron.setAccessible(true);
            assertEquals("p1000011", String.valueOf(patron.get(panel)));
        }

        @Test(timeout = 60000)
        public void batchCheckInChecksInTheItemsOfAReviewFile() throws Exception
        {
            // The panel as its mode makes and enters it: the review files of items listed
            BatchCheckinPanel panel = new BatchCheckinPanel();
            panel.startPanel();
            javax.swing.SwingUtilities.invokeAndWait(panel::enter);
            Field selector = BatchCheckinPanel.class.getDeclaredField("reviewFileSelector");
            selector.setAccessible(true);
            javax.swing.JComboBox<?> files = (javax.swing.JComboBox<?>) selector.get(panel);
            for (int i = 0; i < 100 && files.getItemCount() == 0; i++)
                Thread.sleep(100);
            assertEquals("2. Items at all locations (2)", String.valueOf(files.getItemAt(0)));
            // Process, confirmed; when done, View Results shows the check-in log
            Field start = BatchCheckinPanel.class.getDeclaredField("startBtn");
            start.setAccessible(true);
            javax.swing.SwingUtilities.invokeLater(((javax.swing.JButton) start.get(panel))::doClick);
            CircProgramStartTest.click("Yes");
            javax.swing.JFrame frame = new javax.swing.JFrame();
            javax.swing.SwingUtilities.invokeAndWait(() -> { frame.add(panel); frame.pack(); frame.setVisible(true); });
            CircProgramStartTest.click("View Results");
            Thread.sleep(500);
            javax.swing.JTextArea log = CircProgramStartTest.findAll(javax.swing.JTextArea.class, panel, new ArrayList<javax.swing.JTextArea>()).get(0);
            assertEquals(log.getText(), 3, log.getText().split("\n").length);
            javax.swing.SwingUtilities.invokeAndWait(frame::dispose);
            // Afterwards neither item is checked out.
            milcircprotocol circ = new milcircprotocol();
            circ.setCheckoutMode("checkout");
            circ.scanBarcodeGet("21234000000010", false);
            assertEquals(0, BeanLoader.getCircManager().getPatronCircInfo(new RecordKey("p1000010")).getCheckoutCount().getTotalCount());
        }
    }

    @Test(timeout = 60000)
    public void characterMapKnowsTheStoredDiacritics() throws Exception
    {
        assertTrue(com.taltalix.text.chars.CharacterUtils.isStoreUnicode());
        // The diacritics table gives each character the length of its UTF-8 form.
        assertEquals(2, CharacterMapModel.getDiacUTF8Length(Character.valueOf('\u00e9')));
        assertEquals(3, CharacterMapModel.getDiacUTF8Length(Character.valueOf('\u266d')));
        // A character the table lacks counts as one.
        assertEquals(1, CharacterMapModel.getDiacUTF8Length(Character.valueOf('q')));
    }

    @Test(timeout = 60000)
    public void characterMapShowsEveryMarc8Character() throws Exception
    {
        // The MARC-8 Plus chart is the last map: its 65 characters take five rows of sixteen,
        // the last one alone in the fifth row.
        CharacterMapModel marc8 = CharacterMapModel.standardMaps[CharacterMapModel.standardMaps.length - 1];
        assertEquals(5, marc8.getRowCount());
        assertEquals(Character.valueOf('\u0313'), marc8.getValueAt(4, 1));
    }

    @Test(timeout = 60000)
    public void facetSettingsListTheFacetsInOrder() throws Exception
    {
        SierraFacetsManager facets = new SierraFacetsManager();
        List<String> names = new ArrayList<String>();
        for (FacetTypeDTO facet : facets.getFacets())
            names.add(facet.getDefaultName());
        assertEquals("[Availability, Found In, Format, Collection, Location, Language, Publish Date]", names.toString());
        assertFalse(facets.isCustom());
        List<String> displayed = new ArrayList<String>();
        for (FacetTypeDTO facet : facets.getDisplayedFacets())
            displayed.add(facet.getDefaultName());
        assertFalse(displayed.contains("Collection"));
        assertEquals(6, displayed.size());
    }

    @Test(timeout = 60000)
    public void environmentVariablesComeFromTheServer() throws Exception
    {
        envvariables env = new envvariables();
        assertEquals("mdymo-da-yy", env.getDateFmt());
        assertEquals("-", env.getDelimeter());
    }

    @Test(timeout = 60000)
    public void electronicHoldingsUpdateIsCheckedAgainstTheServersDtd() throws Exception
    {
        java.io.File dir = java.nio.file.Files.createTempDirectory("ehd").toFile();
        java.io.File good = new java.io.File(dir, "good.xml");
        String body = "<ElectronicHoldingsUpdate>\n<Supplier>Example Press</Supplier>\n<ServiceObject>\n"
            + "<ServiceIdentifier>%s</ServiceIdentifier>\n<ObjectDescription><Title>Journal of Examples</Title>"
            + "<ISSN>1234-5678</ISSN></ObjectDescription>\n</ServiceObject>\n</ElectronicHoldingsUpdate>\n";
        java.nio.file.Files.write(good.toPath(), ("<?xml version=\"1.0\"?>\n" + String.format(body, "<VendorId>EXP</VendorId>")).getBytes("UTF-8"));
        try
        {
            String parsed = new ElectronicHoldingsDocument(good, "127.0.0.1").toString();
            assertTrue(parsed, parsed.contains("SUPPLIER: Example Press"));
            assertTrue(parsed, parsed.contains("METADATA: [Title, ISSN]"));
            // A service object without its vendor is refused by the DTD.
            java.io.File bad = new java.io.File(dir, "bad.xml");
            java.nio.file.Files.write(bad.toPath(), ("<?xml version=\"1.0\"?>\n" + String.format(body, "")).getBytes("UTF-8"));
            try
            {
                new ElectronicHoldingsDocument(bad, "127.0.0.1");
                org.junit.Assert.fail("an update without a vendor was taken");
            }
            catch (org.xml.sax.SAXParseException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("VendorId"));
            }
        }
        finally
        {
            new java.io.File("output.xml").delete();
        }
    }

    @Test(timeout = 60000)
    public void eduPersonDocumentGivesThePatronFields() throws Exception
    {
        EduPersonXMLReader reader = new EduPersonXMLReader();
        String person = "<person><name><givenName>Ann</givenName><surname>Lee</surname></name>"
            + "<address1><street>5 Elm Road</street><city>Springfield</city><st>IL</st><postalCode>62701</postalCode></address1>"
            + "<email>ann.lee@example.org</email><libraryIDnumber>21234000000099</libraryIDnumber>"
            + "<affiliation>student</affiliation><DateofBirth><year>1990</year><month>4</month><day>12</day></DateofBirth>"
            + "</person>";
        assertTrue(reader.getErrorMessage(), reader.readXML(new java.io.StringReader(person)));
        assertEquals("Ann", reader.getGivenName());
        assertEquals("Lee", reader.getSurname());
        assertEquals("Springfield", reader.getAddress1City());
        assertEquals("ann.lee@example.org", reader.getEmail());
        // A document that is no person is refused with the reason.
        assertFalse(new EduPersonXMLReader().readXML(new java.io.StringReader("<eduPerson/>")));
        assertFalse(reader.readXML(new java.io.StringReader("<person><name><givenName>Ann</givenName></name></person>")));
        assertTrue(reader.getErrorMessage(), reader.getErrorMessage().contains("surname"));
    }

    @Test(timeout = 60000)
    public void printWorksheetsGivesTheRecordsFields() throws Exception
    {
        // Tools > Print Worksheets, record b1000001: the record editor's print lines, which the
        // worksheet prints under its date and title (WorksheetAction.RecordSetPrintable)
        com.taltalix.record.WorkRec rec = (com.taltalix.record.WorkRec) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, com.taltalix.record.RecordID.Utils.createID(null, "b1000001"), com.taltalix.common.record.RecordOp.READ);
        rec.load();
        RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        java.util.List<Object> lines = new java.util.ArrayList<Object>();
        editor.addPrintData(lines);
        String sheet = lines.toString();
        assertTrue(sheet, sheet.contains("Austen, Jane"));
        assertTrue(sheet, sheet.contains("Pride and prejudice"));
        rec.close();
        // a record the server lacks loads with the error that stops its printing
        com.taltalix.record.WorkRec none = (com.taltalix.record.WorkRec) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, com.taltalix.record.RecordID.Utils.createID(null, "b9999999"), com.taltalix.common.record.RecordOp.READ);
        none.load();
        assertTrue(none.getErrorMessage() != null);
        none.close();
    }

    @Test(timeout = 60000)
    public void monographicLabelIsMadeFromTheItemAndPrinted() throws Exception
    {
        // The record window's Print Monographic Label on item i1000003 (continuous labels)
        assertEquals(6, LabelParams.CONT.getMaxLines());
        com.taltalix.record.RecordID bibId = com.taltalix.record.RecordID.Utils.createID(null, "b1000001");
        com.taltalix.record.BibRecord bib = (com.taltalix.record.BibRecord) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, bibId, com.taltalix.common.record.RecordOp.READ);
        bib.load();
        com.taltalix.record.ItemRecord item = (com.taltalix.record.ItemRecord) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, com.taltalix.record.RecordID.Utils.createID(null, "i1000003"), com.taltalix.common.record.RecordOp.READ);
        item.load();
        java.util.Vector label = milstdprotocol.editMonoLabels(bib, new java.util.Vector<Object>(java.util.Arrays.asList(item)), "cont");
        assertEquals(7, label.size());
        assertEquals("PR4034      Austen, Jane, 1775-1817.", label.get(0));
        assertEquals("1813        31234000000011", label.get(2));
        // printing needs a printer chosen first
        assertEquals("error", milstdprotocol.batlabPrintEditLabels(label, "cont").get("status"));
        // the file printer chosen, synced with the server as the printer chooser does
        com.taltalix.print.Printer printer = (com.taltalix.print.Printer) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        printer.setExternalName("labels" + System.nanoTime());
        printer.syncWithServer(null);
        java.io.File file = new java.io.File(milstdprotocol.getPrinterPath(printer.getServerID()), printer.getExternalName() + ".p");
        file.deleteOnExit();
        assertEquals("ok", milstdprotocol.batlabPrintEditLabels(label, "cont").get("status"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").startsWith("PR4034      Austen"));
        // Edit Labels' Test Print (monolabel.testPrint) on the same printer: a label of X's; no label of a bib
        assertEquals("ok", milstdprotocol.batlabPrintLabels(null, "cont", true).get("status"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("\nXXXXXXXXXX  XXXXXXXXXX"));
        assertEquals("error", milstdprotocol.batlabPrintLabels(java.util.Arrays.asList("b1000001"), "cont", false).get("status"));
        // Queue Monographic Label to Print takes items only
        assertEquals("ok", milstdprotocol.queueMonoLabel(java.util.Arrays.asList("i1000003")).get("status"));
        assertEquals("error", milstdprotocol.queueMonoLabel(java.util.Arrays.asList("b1000001")).get("status"));
        item.close();
        bib.close();
    }

    @Test(timeout = 60000)
    public void enableConsoleSetsAndClearsTheLaxRedirects() throws Exception
    {
        // Help > Enable Console (MilActions.createHelpActions), offered where iiirunner.lax can be written
        java.io.File dir = java.nio.file.Files.createTempDirectory("lax").toFile();
        iiiactionmanager menus = org.mockito.Mockito.mock(iiiactionmanager.class);
        System.setProperty("lax.root.install.dir", dir.getPath());
        try
        {
            EnableConsoleAction.addIfNecessaryTo(menus, "&Help");
            org.mockito.Mockito.verifyNoInteractions(menus);
            java.nio.file.Path lax = new java.io.File(dir, "iiirunner.lax").toPath();
            java.nio.file.Files.write(lax, java.util.Arrays.asList("lax.stdout.redirect=", "lax.stderr.redirect="));
            EnableConsoleAction.addIfNecessaryTo(menus, "&Help");
            org.mockito.ArgumentCaptor<NamedAction> action = org.mockito.ArgumentCaptor.forClass(NamedAction.class);
            org.mockito.Mockito.verify(menus).addCheckbox(org.mockito.Mockito.eq("&Help"), action.capture());
            for (String value : new String[] { "console", "" })
            {
                try
                {
                    action.getValue().actionPerformed(new java.awt.event.ActionEvent(this, 0, "EnableConsole"));
                }
                catch (java.awt.HeadlessException e)
                {
                    // the message that tells of the change, after the file is written
                }
                assertEquals(java.util.Arrays.asList("lax.stdout.redirect=" + value, "lax.stderr.redirect=" + value),
                    java.nio.file.Files.readAllLines(lax));
            }
        }
        finally
        {
            System.clearProperty("lax.root.install.dir");
        }
    }

    @Test(timeout = 60000)
    public void aMenuItemOfAWrappedActionFollowsItsEnabledState() throws Exception
    {
        // A list editor's Select Code, added to the Tools menu as the dynamic menus add a plain action
        javax.swing.Action select = new ListEditorPane.SelectValidatedCodeAction("Select Code", new ListEditorPane());
        NamedAction named = iiiaction.getNamedAction(select);
        javax.swing.JMenuItem item = new javax.swing.JMenu("Tools").add(named);
        select.setEnabled(false);
        assertFalse(item.isEnabled());
        // the menus enabling it again, through the wrapper
        named.setEnabled(true);
        assertTrue(select.isEnabled() && item.isEnabled());
    }

    @Test(timeout = 60000)
    public void aTableReplyLackingOneColumnKeepsTheLaterColumnsInPlace() throws Exception
    {
        // A column-wise reply names barcode, title and amount but holds no title data.
        Hashtable<String, Object> reply = new Hashtable<String, Object>();
        reply.put(miltablemodel.COLNAMES, new java.util.Vector<String>(java.util.Arrays.asList("barcode", "title", "amount")));
        reply.put(miltablemodel.COLTYPES, new java.util.Vector<String>(java.util.Arrays.asList("barcode", "title", "amount")));
        reply.put("barcode", new java.util.Vector<String>(java.util.Arrays.asList("31234000000011")));
        reply.put("amount", new java.util.Vector<String>(java.util.Arrays.asList("$7.50")));
        miltablemodel table = new miltablemodel(reply);
        assertEquals("31234000000011", table.getValueAt(0, "barcode"));
        assertEquals("$7.50", table.getValueAt(0, "amount"));
    }
}

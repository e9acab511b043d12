package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordID;

/**
 * Placing an item hold from a bib's item list (Search / Holds: Hold Selected Item), through the
 * requests HoldItemSummary, milholdqueue and milholdspanel send: the bib's items, the patron's
 * remaining holds, the item locations and default pickup, the hold itself and the item's hold status;
 * a hold cancelled on the patron's Holds tab; an item's holds moved to another item (Transfer Holds);
 * a record's holds as its Bib-Level and Item-Level Holds tabs list them, and a hold placed as View
 * Outstanding Holds lists it and High-Demand Holds counts it; a check-in fills a hold only once it is needed and at its limit location;
 * a patron's Holds tab gives Modify Holds the hold's limit location and not-needed-before date, a bib's its pickup location;
 * a hold limited to a location is checked against the bib's items there.
 */
public class PlaceHoldTest
{
    private static StandIn server;
    /** The largest key of holds.holdsplaced before this run: the rows above it are the holds placed here. */
    private static int lastKey;

    static
    {
        // Before AWT loads: Modify Holds' dialog needs the screen (DISPLAY).
        System.setProperty("java.awt.headless", "false");
    }

    @BeforeClass
    public static void startServer() throws Exception
    {
        lastKey = lastHoldKey();
        server = new StandIn();
        StandInSession.start(server);
    }

    /** The largest key of holds.holdsplaced now: the rows above it are the holds placed after. */
    static int lastHoldKey() throws java.sql.SQLException
    {
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             java.sql.ResultSet max = db.createStatement().executeQuery("SELECT MAX(nKey) FROM holdsplaced"))
        {
            max.next();
            return max.getInt(1);
        }
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
        // The holds placed here, as the server listed them for View Outstanding Holds.
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             java.sql.PreparedStatement sql = db.prepareStatement("DELETE FROM holdsplaced WHERE nPatronNumber = ? AND nHoldRecNumber = ? AND nKey > ?"))
        {
            for (int patron : new int[] { 1000010, 1000011 })
                for (int hold : new int[] { 1000001, 1000003, 1000005, 1000009 })
                {
                    sql.setInt(1, patron);
                    sql.setInt(2, hold);
                    sql.setInt(3, lastKey);
                    sql.executeUpdate();
                }
        }
    }

    @Test(timeout = 30000)
    public void holdOnAnItemOfTheBib() throws Exception
    {
        Hashtable items = milstdprotocol.getHoldItemSum("b1000001x", null);
        assertEquals(Arrays.asList("31234000000011", "31234000000037", "31234000000045", "31234000000024", "31234000000032"), items.get("BARCODE"));
        assertEquals(Arrays.asList("i1000003", "i1000005", "i1000006", "i1000008", "i1000009"), items.get("_recnum"));
        // p1000010 has 3 of the 50 holds allowed
        Hashtable max = milstdprotocol.checkMaxHolds("p10000100");
        assertEquals("47", max.get("loan_rule_max"));
        assertEquals(Arrays.asList("main"), milstdprotocol.getItemLocations("i10000033"));
        assertEquals("main", milstdprotocol.getDefaultPickup("p10000100", "i10000033").get("location"));
        Hashtable placed = milstdprotocol.placeHold("i10000033", "main", "", "", "", "", "p10000100", "1", "", "",
                                                    false, false, "", null, true);
        assertEquals(placed.toString(), "ok", placed.get("status"));
        Hashtable status = milstdprotocol.getHoldStatus(RecordID.getRecordID("i10000033"));
        assertEquals(status.toString(), "DUE 01-15-26, 1 hold", status.get("holdstatus"));
        // a second hold of the patron on the same item is refused
        assertEquals("error", milstdprotocol.placeHold("i10000033", "main", "", "", "", "", "p10000100", "1", "", "",
                                                       false, false, "", null, true).get("status"));
    }

    @Test(timeout = 30000)
    public void aHoldCancelledOnThePatronsHoldsTabIsGone() throws Exception
    {
        // Mary Roe's hold on Citizen Kane, cancelled on her Holds tab as milholdspanel does it.
        assertEquals("ok", milstdprotocol.placeHold("b10000021", "main", "", "", "", "", "p10000112", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
        Hashtable holds = circ.getHolds();
        int row = ((java.util.List<?>) holds.get("_recnum")).indexOf("b1000002");
        String placed = (String) ((java.util.List<?>) holds.get("_dateplaced")).get(row);
        milholdqueue queue = milholdqueue.getInstance(RecordID.getRecordID("b1000002"));
        assertEquals("ok", queue.deleteHold(placed, new java.util.Vector()).get("status"));
        assertEquals(false, ((java.util.List<?>) circ.getHolds().get("_recnum")).contains("b1000002"));
        assertEquals(Arrays.asList("p1000010"), milstdprotocol.getViewHoldSum("b10000021", false).get("_patron"));
        // cancelled once, it is not there to cancel again
        assertEquals("error", queue.deleteHold(placed, new java.util.Vector()).get("status"));
    }

    @Test(timeout = 120000)
    public void transferHoldsOnAnItemSummaryMovesTheItemsHold() throws Exception
    {
        StandInSession.runAlone(TransferHoldsOnTheDisplay.class);
    }

    /** Transfer Holds' dialog on the display, in a JVM of its own (AWT loads there with DISPLAY). */
    public static class TransferHoldsOnTheDisplay
    {
        static
        {
            System.setProperty("java.awt.headless", "false");
        }

        @BeforeClass
        public static void startServer() throws Exception { PlaceHoldTest.startServer(); }

        @AfterClass
        public static void stopAll() throws Exception { PlaceHoldTest.stopAll(); }

        @Test(timeout = 60000)
        public void transferHoldsMovesTheItemsHold() throws Exception
        {
            // John Doe's hold on 31234000000037 (i1000005), moved by its item summary's Transfer Holds
            // (milholdqueue.transferHolds): the dialog offers the bib's other items, 31234000000045
            // (i1000006) first, and OK moves the hold there.
            assertEquals("ok", milstdprotocol.placeHold("i10000057", "main", "", "", "", "", "p10000100", "1", "", "",
                                                        false, false, "", null, true).get("status"));
            java.util.LinkedList<RecordID> ids = new java.util.LinkedList<RecordID>();
            ids.add(RecordID.getRecordID("i1000006"));
            ids.add(RecordID.getRecordID("i1000003"));
            com.taltalix.record.WorkRec[] moved = new com.taltalix.record.WorkRec[1];
            javax.swing.SwingUtilities.invokeLater(() -> moved[0] = milholdqueue.getInstance(RecordID.getRecordID("i1000005")).transferHolds(null, 1, ids));
            CircProgramStartTest.click("OK");
            for (int i = 0; i < 50 && moved[0] == null; i++)
                Thread.sleep(100);
            assertEquals("i1000006", moved[0].getRecordID().toString());
            com.taltalix.record.RecordUtils.freeRecord(moved[0]);
            // the Item-Level Holds tabs of the two items
            assertEquals(Arrays.asList("p1000010"), milstdprotocol.getViewHoldSum("i10000069", false).get("_patron"));
            assertEquals(Arrays.asList(), milstdprotocol.getViewHoldSum("i10000057", false).get("_patron"));
        }
    }

    @Test(timeout = 30000)
    public void holdsTabOfABibListsTheHoldsOnIt() throws Exception
    {
        // The Bib-Level Holds tab of b1000002, as milholdinfopanel loads it.
        Hashtable holds = milstdprotocol.getViewHoldSum("b10000021", false);
        assertEquals(Arrays.asList("p1000010"), holds.get("_patron"));
        assertEquals(Arrays.asList("Doe, John"), holds.get("PATRON"));
        assertEquals(Arrays.asList("ON HOLD"), holds.get("STATUS"));
        assertEquals("error", milstdprotocol.getViewHoldSum("b9999999", false).get("status"));
    }

    @Test(timeout = 30000)
    public void holdsTabCountsOneHoldFieldAHold() throws Exception
    {
        // milholdinfopanel's tab title counts the record's hold fields (tag 8): as many as its rows.
        com.taltalix.record.WorkRec bib = (com.taltalix.record.WorkRec) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, RecordID.Utils.createID(null, "b1000002"), com.taltalix.common.record.RecordOp.READ);
        bib.load();
        int fields = com.taltalix.text.FieldUtils.getVarFields(bib, com.taltalix.common.fields.FieldSpecFactory.getVar('8')).size();
        bib.close();
        assertEquals(((java.util.List<?>) milstdprotocol.getViewHoldSum("b10000021", false).get("_patron")).size(), fields);
        assertEquals(1, fields);
    }

    @Test(timeout = 30000)
    public void aHoldPlacedIsListedInOutstandingHolds() throws Exception
    {
        Hashtable placed = milstdprotocol.placeHold("b10000013", "main", "", "", "", "", "p10000112", "1", "", "",
                                                    false, false, "", null, true);
        assertEquals(placed.toString(), "ok", placed.get("status"));
        // The second hold on b1000001. As View Outstanding Holds asks: placed before tomorrow, picked up at main, any patron name;
        // of its rows, the one of this hold (placed by this run, not one a user placed before).
        String tomorrow = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        java.util.List<?> rows = com.taltalix.circ.holdsplaced.ViewHoldsPlacedUtil.getViewHoldsData(0, 100, null, true, tomorrow, "'main'", "''", "sNormPatronName");
        java.util.List<String> statuses = new java.util.ArrayList<String>();
        for (Object row : rows)
        {
            com.taltalix.circ.holdsplaced.HoldsPlacedSQLRec hold = (com.taltalix.circ.holdsplaced.HoldsPlacedSQLRec) row;
            if (hold.getPatronName().equals("Roe, Mary") && hold.getHoldRecnum().equals("b1000001") && hold.getKey() > lastKey)
                statuses.add(hold.getHoldStatus());
        }
        assertEquals(Arrays.asList("Bib hold, 5 attached items with 2 of 2 holds"), statuses);
        // High-Demand Holds counts it under the bib's material type (fixed field 30).
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             java.sql.PreparedStatement sql = db.prepareStatement("SELECT sMaterialType, sLongTitle FROM holdsplaced"
                 + " WHERE nPatronNumber = ? AND nHoldRecNumber = ? AND nKey > ? ORDER BY nKey DESC"))
        {
            sql.setInt(1, 1000011);
            sql.setInt(2, 1000001);
            sql.setInt(3, lastKey);
            java.sql.ResultSet type = sql.executeQuery();
            assertEquals(true, type.next());
            assertEquals("a", type.getString(1));
            assertEquals("Pride and prejudice / Jane Austen.", type.getString(2));
        }
    }

    @Test(timeout = 30000)
    public void aCheckInFillsAHoldOnlyWhenItIsNeededAndAtItsLimitLocation() throws Exception
    {
        // John Doe's hold on 31234000000032 (i1000009, at main), placed not needed before 20 days from now, then
        // modified as Modify Holds sends it: the item checked in leaves it on hold until it is needed and not limited elsewhere.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        String today = day.format(new java.util.Date()) + "000000";
        String later = day.format(new java.util.Date(System.currentTimeMillis() + 20 * 86400000L)) + "000000";
        assertEquals("ok", milstdprotocol.placeHold("i10000094", "main", later, "", "", "", "p10000100", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        String placed = com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar)
            new miltablemodel(milstdprotocol.getViewHoldSum("i10000094", false)).getValueAt(0, "calendar1"));
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        circ.scanBarcodeGet("31234000000032", false);
        assertEquals(Arrays.asList("ON HOLD"), milstdprotocol.getViewHoldSum("i10000094", false).get("STATUS"));
        // needed from today, but limited to west
        assertEquals("ok", milstdprotocol.modifyHold("i10000094", "p10000100", "main", placed, today, null, null, "west", "", false, false, true).get("status"));
        circ.scanBarcodeGet("31234000000032", false);
        assertEquals(Arrays.asList("ON HOLD"), milstdprotocol.getViewHoldSum("i10000094", false).get("STATUS"));
        // limited to main, the item's location: trapped for John Doe
        assertEquals("ok", milstdprotocol.modifyHold("i10000094", "p10000100", "main", placed, today, null, null, "main", "", false, false, true).get("status"));
        assertEquals("warning", circ.scanBarcodeGet("31234000000032", false).get("status"));
        assertEquals("HOLD for Doe, John 21234000000010", ((java.util.List<?>) circ.getwarning("i1000009").get("message")).get(0));
        assertEquals(Arrays.asList("READY FOR PICKUP"), milstdprotocol.getViewHoldSum("i10000094", false).get("STATUS"));
    }

    @Test(timeout = 30000)
    public void aHoldLimitedToALocationIsCheckedAgainstTheBibsItems() throws Exception
    {
        // Search / Holds on b1000001 (its five copies at main): its item list (HoldItemSummary on its panel) hands Place
        // Hold's queue the items' locations; a limit to main passes them, one to west asks whether to use it (No).
        HoldItemSummary items = new HoldItemSummary();
        new HoldItemSummary.Panel(items).pack();
        com.taltalix.record.BibRecord bib = (com.taltalix.record.BibRecord) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, RecordID.getRecordID("b1000001"), com.taltalix.common.record.RecordOp.READ);
        bib.load();
        items.setRecord(bib);
        milholdqueue queue = milholdqueue.getInstance(RecordID.getRecordID("b1000001"));
        queue.addHold(null, milholdqueue.HOLD_UNKNOWN, null, null, null, items.getItemLocations());
        new Thread(() -> { try { CircProgramStartTest.click("No"); } catch (Throwable e) { } }).start();
        assertEquals(true, queue.isLimitValid("main "));
        assertEquals(false, queue.isLimitValid("west "));
    }

    @Test(timeout = 30000)
    public void theItemListsHoldButtonsDrawOnlyTheirOwnFace() throws Exception
    {
        // Search / Holds: the item list's Place Item Hold button (a SierraButton on its action)
        // paints no look-and-feel border over its own face.
        HoldItemSummary items = new HoldItemSummary();
        new HoldItemSummary.Panel(items).pack();
        java.lang.reflect.Field hold = HoldItemSummary.class.getDeclaredField("itemHoldButton");
        hold.setAccessible(true);
        assertEquals(false, ((javax.swing.JButton) hold.get(items)).isBorderPainted());
    }

    @Test(timeout = 30000)
    public void theItemListsPopupOpensWithNoRowSelected() throws Exception
    {
        // Search / Holds on b1000001: its item list's popup opened with no row selected (a click
        // below the rows) offers Transfer Holds disabled.
        HoldItemSummary items = new HoldItemSummary();
        new HoldItemSummary.Panel(items).pack();
        com.taltalix.record.BibRecord bib = (com.taltalix.record.BibRecord) com.taltalix.common.record.RecordManager.Utils.openRecord(
            this, RecordID.getRecordID("b1000001"), com.taltalix.common.record.RecordOp.READ);
        bib.load();
        items.setRecord(bib);
        assertEquals(-1, items.getSelectedRow());
        items.popupMenuWillBecomeVisible(null);
        java.lang.reflect.Field transfer = HoldItemSummary.class.getDeclaredField("transferHoldMenuItem");
        transfer.setAccessible(true);
        assertEquals(false, ((javax.swing.JMenuItem) transfer.get(items)).isEnabled());
    }

    @Test(timeout = 30000)
    public void modifyHoldsOnAPatronsHoldsTabShowsAndKeepsTheHoldsLimitAndDate() throws Exception
    {
        // Ann Poe's hold on Pamela, placed limited to main and not needed before 20 days on; her Holds tab's row handed
        // to Modify Holds as milholdspanel hands it (a ModifyOneHoldTask: milholdqueue.modifyHold and its dialog): the
        // dialog shows the limit location and the date, and OK with a note added keeps both.
        String inTwentyDays = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 20 * 86400000L));
        assertEquals("ok", milstdprotocol.placeHold("b1000950", "main", inTwentyDays + "000000", "", "main", "", "p10000124", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000018", false).get("status"));
        miltablemodel tab = new miltablemodel(circ.getHolds());
        int row = tab.findRow("_recnum", "b1000950");
        String[] v = new String[8];
        for (int i = 0; i < v.length; i++)
            v[i] = (String) tab.getValueAt(row, "_patron _pickup _dateplaced _datennb _datenna _datedpu _limloc _holdnote".split(" ")[i]);
        v[5] = (String) milstdprotocol.getPickupDate("b1000950", v[0]).get("pickupdate");
        ModifyOneHoldTask task = new ModifyOneHoldTask(row, RecordID.getRecordID("b1000950"), null, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
                                                       false, false, true, true);
        Object[] shown = answerModifyHolds("at the desk", 1);
        assertEquals(milholdqueue.ACTION_DONE, task.modifyHold(null));
        assertEquals("main ", shown[1]);
        assertEquals(inTwentyDays, shown[2]);
        tab = new miltablemodel(circ.getHolds());
        row = tab.findRow("_recnum", "b1000950");
        assertEquals("main at the desk " + inTwentyDays, tab.getValueAt(row, "_limloc") + " " + tab.getValueAt(row, "_holdnote") + " "
                     + ((String) tab.getValueAt(row, "_datennb")).substring(0, 8));
        assertEquals("ok", milholdqueue.getInstance(RecordID.getRecordID("b1000950")).deleteHold("p1000012", v[2], "", new java.util.Vector(), false).get("status"));
    }

    /** Answers Modify Holds' dialog, once shown: its pickup location, limit location and not-needed-before date; a note, then OK (and the message's OK). */
    static Object[] answerModifyHolds(String note, int oks)
    {
        Object[] shown = new Object[3];
        new Thread(() -> {
            try
            {
                for (editholdpanel p : CircProgramStartTest.showing(editholdpanel.class))
                    javax.swing.SwingUtilities.invokeAndWait(() -> {
                        try
                        {
                            shown[0] = p.getPickupLocation();
                            shown[1] = p.getLimitLocation();
                            shown[2] = new java.text.SimpleDateFormat("yyyyMMdd").format(p.getNotBeforeDate().getTime());
                            CircProgramStartTest.findAll(iiitextfield.class, p, new java.util.ArrayList<iiitextfield>()).get(0).setText(note);
                        }
                        catch (Exception e) { shown[2] = e; }
                    });
                for (int i = 0; i < oks; i++, Thread.sleep(1000))
                    CircProgramStartTest.click("OK");
            }
            catch (Exception e) { }
        }).start();
        return shown;
    }

    @Test(timeout = 30000)
    public void modifyHoldsOnABibsHoldsTabShowsThePickupLocation() throws Exception
    {
        // Mary Roe's hold on b1000070, picked up at west: the Bib-Level Holds tab (milholdinfopanel) hands the selected
        // row to Modify Holds' dialog, which shows the pickup location.
        assertEquals("ok", milstdprotocol.placeHold("b1000070", "west", "", "", "", "", "p10000112", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        milholdinfopanel tab = new milholdinfopanel(tabpanel.HOLDS_BIB, 0);
        tab.setModel(new ILSModel());
        tab.pack();
        tab.setData(RecordID.getRecordID("b1000070"));
        CircProgramStartTest.findAll(miltable.class, tab, new java.util.ArrayList<miltable>()).get(0).setRowSelectionInterval(0, 0);
        Object[] shown = answerModifyHolds("at the desk", 2);
        for (javax.swing.AbstractButton b : CircProgramStartTest.findAll(javax.swing.AbstractButton.class, tab, new java.util.ArrayList<javax.swing.AbstractButton>()))
            if ("Modify Holds".equals(b.getText()))
                b.doClick();
        assertEquals("west ", shown[0]);
        miltablemodel rows = new miltablemodel(milstdprotocol.getViewHoldSum("b1000070", false));
        String placed = com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar) rows.getValueAt(0, "calendar1"));
        assertEquals("ok", milholdqueue.getInstance(RecordID.getRecordID("b1000070")).deleteHold("p1000011", placed, "", new java.util.Vector(), false).get("status"));
    }

    @Test(timeout = 30000)
    public void modifyHoldsOnARecordsHoldsTabSetsItsLimitLocationAndDates() throws Exception
    {
        // Mary Roe's hold on b1000070, modified as the Bib-Level Holds tab's Modify Holds does for its
        // selected rows: a ModifyOneHoldTask from the row of the tab's table, with the changes asked once.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        String inTwentyDays = day.format(new java.util.Date(System.currentTimeMillis() + 20 * 86400000L));
        // placed with no not-wanted-after date (as Add Patron leaves it blank): the system's 180 days (hold_nna_days)
        String inHalfAYear = day.format(new java.util.Date(System.currentTimeMillis() + 180 * 86400000L));
        assertEquals("ok", milstdprotocol.placeHold("b1000070", "main", "", "", "", "", "p10000112", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        RecordID bib = RecordID.getRecordID("b1000070");
        miltablemodel tab = new miltablemodel(milstdprotocol.getViewHoldSum("b1000070", false));
        int row = tab.findRow("_patron", "p1000011");
        ModifyOneHoldTask task = new ModifyOneHoldTask(row, bib, null, "p1000011", (String) tab.getValueAt(row, "pickup"),
            com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar) tab.getValueAt(row, "calendar1")),
            com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar) tab.getValueAt(row, "calendar2")),
            com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar) tab.getValueAt(row, "calendar3")),
            com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar) tab.getValueAt(row, "calendar4")),
            (String) tab.getValueAt(row, "limloc"), (String) tab.getValueAt(row, "holdnote"), true, false, true, true);
        // a not-needed-before date more than 180 days after the hold was placed is refused
        String inTwoHundredDays = day.format(new java.util.Date(System.currentTimeMillis() + 200 * 86400000L));
        assertEquals(milholdqueue.ACTION_FAILED, task.modifyHold(new milholdqueue.HoldChanges(null, inTwoHundredDays + "000000", null, null, null, null)));
        assertEquals("Invalid Not Wanted Before date entered.", task.getErrorMessage());
        assertEquals(milholdqueue.ACTION_DONE, task.modifyHold(new milholdqueue.HoldChanges("west", inTwentyDays + "000000", null, null, "main", null)));

        // The tab reloaded: the row shows the pickup location, the limit location and the dates.
        tab = new miltablemodel(milstdprotocol.getViewHoldSum("b1000070", false));
        row = tab.findRow("_patron", "p1000011");
        assertEquals("west", tab.getValueAt(row, "pickup"));
        assertEquals("main", tab.getValueAt(row, "limloc"));
        assertEquals(inTwentyDays, day.format(((java.util.Calendar) tab.getValueAt(row, "calendar2")).getTime()));
        assertEquals(inHalfAYear, day.format(((java.util.Calendar) tab.getValueAt(row, "calendar3")).getTime()));
        assertEquals(inHalfAYear, day.format(((java.util.Calendar) tab.getValueAt(row, "calendar4")).getTime()));
        String placed = com.taltalix.util.MilDenseTimestamp.calendarToMilDenseTimestamp((java.util.Calendar) tab.getValueAt(row, "calendar1"));
        assertEquals("ok", milholdqueue.getInstance(bib).deleteHold("p1000011", placed, "", new java.util.Vector(), false).get("status"));
    }

    @Test(timeout = 30000)
    public void aModifyHoldsFieldWithNoModifyLinkStaysOpen() throws Exception
    {
        // A field that is not toggleable gets no modify link, so Modify Holds' fields panel leaves it open for change.
        com.taltalix.fields.ChangeableTextField note = new com.taltalix.fields.ChangeableTextField("Hold Note", 20, 127, "call first");
        note.setToggleable(false);
        new com.taltalix.fields.ChangeFieldsPanel().setFields(Arrays.<com.taltalix.fields.ChangeableField>asList(note));
        assertEquals("call first", note.getChangedValue());
    }
}

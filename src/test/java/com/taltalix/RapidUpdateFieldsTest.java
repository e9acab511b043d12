package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;

import centralserver.StandIn;

/**
 * Rapid Update's Field box, as its panel fills it (editoptions of program milrapidup) from the
 * central-server stand-in: the fixed fields and variable-field tags offered for bibs; a record
 * type the options name no fields for offers none; Start changes the review file's (or an index
 * range's) records (a location chosen from its list stored unpadded), the locations changed from the old ones
 * typed (on the display, DISPLAY), and
 * Update Individual Record the keyed one (a number the data lacks refused), and Update Due Date the
 * due dates of a review file's checked-out items, each read back.
 */
public class RapidUpdateFieldsTest
{
    @Test(timeout = 120000)
    public void rapidUpdateFields() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that rapidUpdateFields starts. */
    public static class InOwnJvm
    {
        static
        {
            // Before AWT loads: the Update Location dialog's panel needs the screen (DISPLAY).
            System.setProperty("java.awt.headless", "false");
        }

        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            StandInSession.start(server);
            iiiutils.disableSystemExitOnFatal(); // a stand-in that fails fails the test, not ends its JVM with 0
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        /** A fixed field of a record, as the record editor reads it. */
        static String fixedField(String recnum, String fixnum) throws Exception
        {
            com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(InOwnJvm.class,
                com.taltalix.record.RecordID.getRecordID(recnum), com.taltalix.record.WorkRec.Op.READ);
            try { return String.valueOf(FieldUtils.getData(FieldUtils.getFixField(rec, com.taltalix.common.fields.FieldSpecFactory.getFix(fixnum)))).trim(); }
            finally { rec.close(); }
        }

        /** A panel's part, as the screen holds it. */
        static Object part(Object panel, String name) throws Exception
        {
            java.lang.reflect.Field field = panel.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(panel);
        }

        @Test(timeout = 60000)
        public void fieldBoxOffersTheOptionsFields() throws Exception
        {
            editoptions options = editoptions.getOptions("milrapidup");
            List<String> fixed = new ArrayList<String>();
            for (Object spec : options.getDispCodeFix(RecordType.BIB))
                fixed.add(FieldUtils.getFixnumStr(((FieldSpec.Fix) spec).getFixnum()));
            assertEquals("[26, 30]", fixed.toString());
            List<String> tags = new ArrayList<String>();
            for (Object spec : options.getDispCodeVar(RecordType.BIB))
                tags.add(String.valueOf(((FieldSpec.Var) spec).getTag()));
            assertEquals("t", tags.get(0));
            // patrons: no fields named for them
            assertEquals(0, options.getDispCodeFix(RecordType.PATRON).size());
        }

        @Test(timeout = 60000)
        public void startUpdatesTheReviewFilesRecords() throws Exception
        {
            // Start on review file 1 with the command "30 Material Type = g"; a record the data
            // lacks is passed over
            java.util.Hashtable reply = milstdprotocol.updateReviewFile(new java.util.Vector(java.util.Arrays.asList(
                "b1000001", "b1000002", "b9999999")), new java.util.Vector(java.util.Arrays.asList("30|g|f")), null, null);
            assertEquals("ok", reply.get("status"));
            assertEquals("0", reply.get("couldnotupdate"));
            assertEquals("g", fixedField("b1000001", "30"));
        }

        @Test(timeout = 60000)
        public void startStoresALocationChosenFromItsListUnpadded() throws Exception
        {
            // Start on review file 2's items with the command "79 Item Location = west", the code as
            // the Value box's list gives it ("west "): the items hold it as a record editor's save does
            java.util.Hashtable reply = milstdprotocol.updateReviewFile(new java.util.Vector(java.util.Arrays.asList(
                "i1000003", "i1000004")), new java.util.Vector(java.util.Arrays.asList("79|west |f")), null, null);
            assertEquals("[i1000003|Processed, i1000004|Processed]", String.valueOf(reply.get("busyrecords")));
            com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(InOwnJvm.class,
                com.taltalix.record.RecordID.getRecordID("i1000003"), com.taltalix.record.WorkRec.Op.READ);
            try { assertEquals("west", String.valueOf(FieldUtils.getData(FieldUtils.getFixField(rec, com.taltalix.common.fields.FieldSpecFactory.getFix("79"))))); }
            finally { rec.close(); }
        }

        @Test(timeout = 60000)
        public void startOnAnIndexRangeChangesTheLocationsTypedAndListsTheRecordsInHistory() throws Exception
        {
            // Update Multiple Records, Index: Author (a) welles to welles, the command "26 Location"
            // from the old location typed (west) to main. The range panel's Find, then its scan.
            java.util.Hashtable find = milstdprotocol.milstdRangeSetState("index", "awelles", "awelles", RecordType.BIB,
                milrangepanel.Filter.RAPID_UPDATE.getFilterName(), false, false);
            assertEquals("1", String.valueOf(find.get("total")));
            // The Update Location dialog takes the old location typed and Enter.
            milrapidupdatepanel.locationupdatepanel dialog = new milrapidupdatepanel(milrapidupdatepanel.CAT_MODE).new locationupdatepanel();
            dialog.setEntries(null);
            dialog.pack();
            com.taltalix.core.PopField oldLocation = (com.taltalix.core.PopField) ((java.awt.Container) dialog.getComponent(1)).getComponent(1);
            oldLocation.setSelectedCode("west ");
            oldLocation.keyPressed(new java.awt.event.KeyEvent(oldLocation, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
                java.awt.event.KeyEvent.VK_ENTER, '\n'));
            assertEquals("[west ]", dialog.getOldLocations().toString());
            java.util.Hashtable reply = milstdprotocol.updateReviewFile(new java.util.Vector(java.util.Arrays.asList("b1000002")),
                new java.util.Vector(java.util.Arrays.asList("26|New Location: main; Old Locations: [west]|m")),
                dialog.getOldLocations(), "main");
            // History lists each record with its status
            assertEquals("[b1000002|Processed]", String.valueOf(reply.get("busyrecords")));
            assertEquals("main", fixedField("b1000002", "26"));
            // a heading no record has: nothing to update
            assertEquals("0", String.valueOf(milstdprotocol.milstdRangeSetState("index", "azzz", "azzz", RecordType.BIB,
                milrangepanel.Filter.RAPID_UPDATE.getFilterName(), false, false).get("total")));
        }

        @Test(timeout = 60000)
        public void updateDueDateExtendsTheCheckedOutItemsOfTheReviewFile() throws Exception
        {
            // Tools > Rapid Update Options > Update Due Date (offered on duedate_rapidup): field 65 of
            // items, 013027 typed into Value; Start on review file 2 hands its records to the panel.
            user.setCurrentUser(new user("jsmith", "secret", false)); // the login's authorizations (330)
            milrapidupdatepanel panel = new milrapidupdatepanel(milrapidupdatepanel.CAT_MODE);
            panel.startPanel();
            iiiactionmanager menus = Mockito.mock(iiiactionmanager.class);
            panel.setupActions(menus);
            ArgumentCaptor<NamedAction> mode = ArgumentCaptor.forClass(NamedAction.class);
            Mockito.verify(menus).addAndSetEnabled(Mockito.eq(milrapidupdatepanel.SUBMENU_SEARCH), mode.capture(), Mockito.eq(true));
            mode.getValue().actionPerformed(null);
            cdatefield date = (cdatefield) ((AnyDatefield) ((milrapidupdatefield) part(panel, "m_ValueField")).getComponent()).asComponentToFocus();
            for (char c : "013027".toCharArray())
                date.processKeyEvent(new java.awt.event.KeyEvent(date, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, c));
            panel.recordAction(new recordevent(part(panel, "m_oRangePanel"), 20, (com.taltalix.record.WorkRec) null,
                new java.util.Vector(java.util.Arrays.asList("i1000003", "i1000004"))));
            // History: i1000003 Processed; i1000004, checked out to no one, Not checked out
            miltable history = (miltable) part(panel, "m_RecordTable");
            assertEquals("Processed", history.getValueAt(0, 3));
            assertEquals("Not checked out", history.getValueAt(1, 3));
            // John Doe's checked-out items show the new due date
            milcircprotocol circ = new milcircprotocol();
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            java.util.Hashtable out = circ.getCheckedout();
            int row = ((List<?>) out.get("BARCODE")).indexOf("31234000000011");
            assertEquals("20270130000000", ((List<?>) out.get("DUE DATE")).get(row));
            circ.checkoutDonePost();
        }

        @Test(timeout = 60000)
        public void updateIndividualRecordWritesTheCommandIntoTheKeyedItem() throws Exception
        {
            // Tools > Rapid Update Options > Update Individual Record on items: the record number
            // keyed is checked and held (one the data lacks is refused, "Invalid Record Number"),
            // then Submit and quit.
            assertEquals("error", milstdprotocol.validateOrderNumber(".i1000099").get("status"));
            assertEquals("ok", milstdprotocol.validateOrderNumber(".i1000004").get("status"));
            assertEquals("ok", milstdprotocol.sendRecordData(new java.util.Vector(java.util.Arrays.asList("79|west|f"))).get("status"));
            milstdprotocol.freeTheRecord(".i1000004");
            assertEquals("west", fixedField("i1000004", "79"));
        }

        @Test(timeout = 60000)
        public void enterInTheEmptyFieldBoxSendsNothingWhileSubmitIsOff() throws Exception
        {
            // Update Individual Record with a command row but no record number validated on the
            // panel (Submit off), while the connection still holds i1000003: Enter in the empty
            // Field box leaves the item as it was.
            user.setCurrentUser(new user("jsmith", "secret", false));
            milrapidupdatepanel panel = new milrapidupdatepanel(milrapidupdatepanel.CAT_MODE);
            panel.startPanel();
            panel.setMode(milrapidupdatepanel.RAPIDUP_MODE);
            String before = fixedField("i1000003", "79");
            assertEquals("ok", milstdprotocol.validateOrderNumber(".i1000003").get("status"));
            ((miltable) part(panel, "m_DataTable")).getTableModel().addRow(new java.util.Vector(java.util.Arrays.asList("79 Item Location", "zz", Boolean.TRUE)));
            panel.processiiievent(new com.taltalix.event.iiievent(part(panel, "m_Fields"), com.taltalix.core.PopField.ENTER));
            milstdprotocol.freeTheRecord(".i1000003");
            assertEquals(before, fixedField("i1000003", "79"));
        }
    }
}

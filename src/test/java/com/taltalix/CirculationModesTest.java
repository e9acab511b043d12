package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Circulation modes of the unified client's Go menu, through the circulation protocol as each mode
 * sends its requests: Renew (No Patron), View Outstanding Holds' pickup locations, Missing Items, Count Use (scanned, by patron, and from a portable reader's file),
 * Merge Patrons, the desk's regression-test script, Edit on the patron up, a patron saved at the desk, a new patron on the fly.
 */
public class CirculationModesTest
{
    @Test(timeout = 120000)
    public void circulationModes() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /**
     * Check Out with no patron up (on the display): an unknown barcode of the patrons' form opens the
     * patron-on-the-fly editor with the barcode in the new patron's barcode field; Save and Close saves
     * the patron, who comes up at the desk. In a JVM of its own.
     */
    @Test(timeout = 120000)
    public void anUnknownPatronBarcodeAtCheckOutStartsANewPatron() throws Exception
    {
        StandInSession.runAlone(PatronOnFly.class);
    }

    public static class PatronOnFly
    {
        @BeforeClass
        public static void startServer() throws Exception { CircProgramStartTest.startServer(); }

        @AfterClass
        public static void stopServer() throws Exception { CircProgramStartTest.stopServer(); }

        @Test(timeout = 90000)
        public void newPatronComesUp() throws Exception
        {
            milcircmainpanel main = (milcircmainpanel) CircProgramStartTest.start(CircProgramStartTest.launch("milcirc"));
            main.start();
            for (int i = 0; i < 300 && !(milcircmainpanel.getCurrentMode() instanceof PatronCheckoutMode && main.getCheckPanel().isShowing()); i++)
                Thread.sleep(100);
            javax.swing.SwingUtilities.invokeLater(() -> main.getCheckPanel().doScanBarcode("21234000000099"));
            // the patron editor, once it shows and has run what its start queued
            CircProgramStartTest.showing(editrec.class);
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
            CircProgramStartTest.click("Save/Close");
            for (int i = 0; i < 100 && main.getBriefPatron().getRecord() == null; i++)
                Thread.sleep(100);
            assertEquals("21234000000099", com.taltalix.text.FieldUtils.getContent(main.getBriefPatron().getRecord(), 'b').trim());
        }
    }

    /** The checks, in the JVM that circulationModes starts (the check-out path loads the data-service beans). */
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

        @Test(timeout = 30000)
        public void regressionScriptRunsTheCommandsOfItsFile() throws Exception
        {
            // ##0 keyed at the desk: the command file named is read from the server and each command
            // is handed to the desk (circtestscript -> milcircmainpanel.runCommand) in turn.
            final java.util.List<String> run = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
            testscript script = new testscript() {
                protected void runCommand(testcommand cmd) { run.add(cmd.getName() + "=" + cmd.getValue()); }
            };
            script.runScript("commands");
            while (run.size() < 2 || testscript.isRunning())
                Thread.sleep(100);
            assertEquals(java.util.Arrays.asList("SCAN=21234000000010", "SCAN=31234000000029"), run);

            run.clear();
            script.runScript("nosuch");
            Thread.sleep(500);
            assertTrue(run.isEmpty());
        }

        @Test(timeout = 30000)
        public void courseReservesListTheItemsWhoseStatusShouldChangeAndChangeIt() throws Exception
        {
            // Options > Records whose status should change: the review files of course records
            milresvreviewfilecombo files = new milresvreviewfilecombo(com.taltalix.record.RecordType.COURSE);
            assertEquals(1, files.getItemCount());
            String file = files.getSelectedFilename();
            milresvprotocol resv = new milresvprotocol();
            // the active reserves of the file's courses that end in December
            Map list = (Map) resv.getResvList(file, "a", "20261201000000", "20261231000000");
            miltablemodel rows = new miltablemodel(new Hashtable(list));
            assertEquals(2, rows.getRowCount());
            assertEquals("i1000004", rows.getValueAt(1, "_recnum"));
            assertEquals("20261220000000", rows.getValueAt(1, "_calendar2"));
            // Change Status inactivates one until the course's end
            Map changed = resv.changeStatus(com.taltalix.record.RecordID.getRecordID("r1000080"), "i1000003", "", "", "n", "i",
                                            "20261220000000", true);
            assertEquals(changed.toString(), "ok", changed.get("status"));
            assertEquals("1", ((Map) resv.getResvList("r1000080-1000081", "a", "20261201000000", "20261231000000")).get("rows"));
            Map inactive = (Map) resv.getResvList("r1000080-1000081", "i", "20261201000000", "20261231000000");
            assertEquals("i1000003", new miltablemodel(new Hashtable(inactive)).getValueAt(0, "_recnum"));
            // the course's Course List: its items with their reserve
            miltablemodel items = new miltablemodel(resv.getCourseItems(com.taltalix.record.RecordID.getRecordID("r1000080"), false));
            assertEquals(2, items.getRowCount());
            assertEquals("Inactive", items.getValueAt(0, 6));
            // a call number with subfields (Citizen Kane's |aDVD WEL|b0001) without their marks
            assertEquals("DVD WEL 0001", items.getValueAt(1, 1));
            // a range that is no course range is refused with a message
            assertTrue(resv.getResvList("b1000001-1000002", "a", "", "") instanceof String);
        }

        @Test(timeout = 30000)
        public void courseListAddsMovesAndRemovesItemsOnReserve() throws Exception
        {
            milresvprotocol resv = new milresvprotocol();
            com.taltalix.record.RecordID course = com.taltalix.record.RecordID.getRecordID("r1000081");
            // Add Items: a barcode search opens the scanned item's bib, whose summary lists its items
            com.taltalix.record.WorkRec found = com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
            found.load();
            java.util.List<String> listed = new java.util.ArrayList<String>();
            for (com.taltalix.common.record.RecordLink link
                     : com.taltalix.common.record.LinkUtils.getLinksOfType(found, com.taltalix.record.RecordType.ITEM))
                listed.add(link.getRecordID().toString().substring(0, 8));
            assertTrue(listed.toString(), listed.contains("i1000006"));
            // an item, then a bib's items
            Map added = resv.addItems(course, com.taltalix.record.RecordID.getRecordID("i1000006"), "", "", "n", "a", "20270515000000");
            assertEquals(added.toString(), "ok", added.get("status"));
            assertEquals("error", resv.addItems(course, com.taltalix.record.RecordID.getRecordID("i1000005"), "", "", "n", "a",
                                                "20270515000000").get("status"));
            Map bib = resv.putBibOnReserve(course, com.taltalix.record.RecordID.getRecordID("b1000002"), "", "", "n", "a",
                                           "20270515000000", "n");
            assertEquals(bib.toString(), "ok", bib.get("status"));
            miltablemodel items = new miltablemodel(resv.getCourseItems(course, false));
            assertEquals("i1000006", items.getValueAt(1, "_recnum"));
            int rows = items.getRowCount();
            // Move: the second item to the top, after the view is checked against the course
            java.util.Vector view = new java.util.Vector();
            for (int i = 0; i < rows; i++)
                view.add(items.getValueAt(i, "_recnum"));
            assertEquals("ok", resv.verifyClientCourseView(course, view).get("status"));
            assertEquals("ok", resv.moveCourseItems(course, new int[] { 1 }, 0, view).get("status"));
            items = new miltablemodel(resv.getCourseItems(course, false));
            assertEquals("i1000006", items.getValueAt(0, "_recnum"));
            assertEquals("error", resv.verifyClientCourseView(course, view).get("status"));
            // Remove Items, then the bib's items
            assertEquals("1", resv.deleteItems(course, "i1000006").get("okcount"));
            assertEquals("ok", resv.deleteItemsOnReserveForBib(course, "b1000002").get("status"));
            items = new miltablemodel(resv.getCourseItems(course, false));
            assertEquals(1, items.getRowCount());
            assertEquals("i1000005", items.getValueAt(0, "_recnum"));
            assertEquals("error", resv.deleteItems(course, "i1000006").get("status"));
        }

        @Test(timeout = 30000)
        public void courseRecordsAreClonedWithTheirItemsForANewYear() throws Exception
        {
            // Options > Generate course records clones (clone_resv_rec): r1000080, for the next year
            milresvprotocol resv = new milresvprotocol();
            Object done = resv.cloneresvrecs("r1000080-1000080", "20270901000000", "20271220000000", "a", "-", "-", "2027");
            assertTrue(String.valueOf(done), String.valueOf(done).startsWith("1 course records cloned for 2027: r"));
            String clone = ((String) done).replaceAll(".*: ", "");
            assertEquals(2, new miltablemodel(resv.getCourseItems(com.taltalix.record.RecordID.getRecordID(clone), false)).getRowCount());
            Map active = (Map) resv.getResvList(clone + "-" + clone.substring(1), "a", "", "");
            miltablemodel rows = new miltablemodel(new Hashtable(active));
            assertEquals("20271220000000", rows.getValueAt(rows.findRow("_recnum", "i1000004"), "_calendar2"));
            // the form's range left blank: nothing to clone
            assertEquals("error", ((Map) resv.cloneresvrecs(null, "", "", "-", "-", "-", "2027")).get("status"));
        }

        @Test(timeout = 30000)
        public void scannedArticlesOfABibRangeAreListedAndDeleted() throws Exception
        {
            // Options > Delete scanned articles (article_tag y962): the bibs with articles, with their courses
            milresvprotocol resv = new milresvprotocol();
            Map found = (Map) resv.getScannedArticles("b1000001-1000002");
            miltablemodel rows = new miltablemodel(new Hashtable(found));
            assertEquals(1, rows.getRowCount());
            assertEquals("b1000001", rows.getValueAt(0, 1));
            assertTrue(((java.util.Vector) rows.getValueAt(0, 3)).containsAll(Arrays.asList("r1000080", "r1000081")));
            // Delete Articles (articles only) of b1000001 and of b1000070, which has none
            Map deleted = resv.deleteScannedArticles(new String[] { "b1000001", "b1000070" }, false);
            assertEquals(Arrays.asList("0"), deleted.get("bibrec_removal_list"));
            assertEquals(1, ((java.util.List) deleted.get("message")).size());
            assertEquals(0, new miltablemodel(new Hashtable((Map) resv.getScannedArticles("b1000001-1000002"))).getRowCount());
        }

        @Test(timeout = 30000)
        public void renewWithoutPatronGivesTheItemANewDueDate() throws Exception
        {
            milcircprotocol circ = new milcircprotocol();
            // as renewmode enters the mode
            circ.setCheckoutMode("checkout");
            assertEquals("ok", circ.setRenewMode().get("status"));
            // i1000003 is checked out to p1000010
            Hashtable reply = circ.scanBarcodeGet("31234000000011", false);
            assertEquals(reply.toString(), "ok", reply.get("status"));
            assertTrue(circ.getCurrentItems().toString(), circ.getCurrentItems().toString().contains("31234000000011"));
            assertEquals("error", circ.scanBarcodeGet("39999999999999", false).get("status"));
        }

        @Test(timeout = 30000)
        public void checkOutIsDueByTheItemsLoanRule() throws Exception
        {
            // Loan Rules opened in genrecpanel, the DVD rule edited from 7 to 14 days and saved with its Save
            genrecpanel rules = new genrecpanel();
            assertTrue(rules.loadFile("loanrule", "loanrule", "Loan Rules", null));
            rules.start();
            java.lang.reflect.Field model = genrecpanel.class.getDeclaredField("m_dataModel");
            model.setAccessible(true);
            ((com.taltalix.genrec.GenrecTableModel) model.get(rules)).getActualEntry(1).getGenrecnode(2).setLeafString("14");
            java.lang.reflect.Constructor<?> save = Class.forName("com.taltalix.genrecpanel$SaveAction").getDeclaredConstructor(genrecpanel.class);
            save.setAccessible(true);
            ((javax.swing.Action) save.newInstance(rules)).actionPerformed(null);
            rules.stopEditing();
            // the desk checks the DVD (item type 2, rule 2) out to the sample patron
            milcircprotocol circ = new milcircprotocol();
            circ.setCheckoutMode("checkout");
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
            java.util.Calendar due = java.util.Calendar.getInstance();
            due.add(java.util.Calendar.DATE, 14);
            assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(due.getTime()) + "235900",
                         ((java.util.List) circ.getCurrentItems().get("_duedate")).get(0));
            // its due slip's lines, in the login's (default) layout, and the patron the slip names
            assertEquals("Title|Citizen Kane / RKO Radio |Barcode|31234000000029|Due Date|"
                         + new java.text.SimpleDateFormat("MM-dd-yy").format(due.getTime()),
                         ((java.util.List) circ.getCurrentItems().get("_dueslip_data")).get(0));
            assertEquals("Doe, John", ((java.util.List) circ.getCurrentItems().get("_patron_name")).get(0));
            circ.checkoutDonePost();
        }

        @Test(timeout = 30000)
        public void editOnThePatronUpGivesItsRecordToTheEditor() throws Exception
        {
            milcircprotocol circ = new milcircprotocol();
            circ.checkoutDonePost();
            // no patron up: the desk says it cannot edit
            assertEquals("error", circ.editRecord().get("status"));
            circ.setCheckoutMode("checkout");
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            java.util.List fields = (java.util.List) circ.editRecord().get("milrec_fldlist");
            assertEquals("@record_id=p1000010", fields.get(0));
            assertTrue(fields.toString(), fields.contains("b:1:21234000000010"));
        }

        @Test(timeout = 30000)
        public void aPatronSavedAtTheDeskComesUpByItsRecordNumber() throws Exception
        {
            // As the desk brings up a patron just saved: "." and the record number with its check digit.
            milcircprotocol circ = new milcircprotocol();
            circ.setCheckoutMode("checkout");
            assertEquals("p1000010", circ.scanBarcodeGet(".p10000100", false).get("recnum"));
            assertEquals("error", circ.scanBarcodeGet(".p99999990", false).get("status"));
        }

        @Test(timeout = 30000)
        public void outstandingHoldsOfferTheLocationsTheLoginServes() throws Exception
        {
            portloca locations = new portloca(new milcircprotocol());
            assertEquals(portloca.TYPE_VALID, locations.getListType());
            assertEquals(Arrays.asList("main", "west"), locations.getList());
            assertEquals("All Locations", locations.getDesc());
        }
    
        @Test(timeout = 30000)
        public void missingItemsAreListedByLocationAndCleared() throws Exception
        {
            // the circulation bean as MissingItemsMode takes it
            com.taltalix.circ.CircManager circ = (com.taltalix.circ.CircManager)
                new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("circManager");
            java.util.List<com.taltalix.circ.MissingItem> missing = new java.util.ArrayList<com.taltalix.circ.MissingItem>(circ.checkMissingItems("alllocs"));
            assertEquals(1, missing.size());
            assertEquals("i1000005", missing.get(0).itemKey().toString().substring(0, 8));
            assertEquals(Character.valueOf('m'), missing.get(0).status().get());
            // i1000005 is at main, so none is missing at west
            assertTrue(circ.checkMissingItems("west").isEmpty());
            circ.clearMissingItems(java.util.Arrays.asList(missing.get(0).itemKey()));
            assertTrue(circ.checkMissingItems("main").isEmpty());
        }
    
        /** The components of a type in a container, in the order it holds them. */
        private static <T> java.util.List<T> components(Class<T> type, java.awt.Container c, java.util.List<T> found)
        {
            for (java.awt.Component child : c.getComponents())
            {
                if (type.isInstance(child))
                    found.add(type.cast(child));
                if (child instanceof java.awt.Container)
                    components(type, (java.awt.Container) child, found);
            }
            return found;
        }

        private java.util.List<String> itemLinks(String patron)
        {
            com.taltalix.record.WorkRec record = com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID(patron), com.taltalix.record.WorkRec.Op.READ);
            record.load(true);
            java.util.List<String> links = new java.util.ArrayList<String>();
            for (com.taltalix.common.record.RecordLink link
                     : com.taltalix.common.record.LinkUtils.getLinksOfType(record, com.taltalix.record.RecordType.ALL))
                links.add(link.getRecordID().toString().substring(0, 8));
            return links;
        }

        @Test(timeout = 30000)
        public void mergePatronsMovesTheSourceIntoTheDestinationAndRemovesIt() throws Exception
        {
            // Mary Roe up at the desk, her record as the client holds it (i1000006), then 31234000000037 lent to her
            com.taltalix.record.WorkRec desk = com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID("p1000011"), com.taltalix.record.WorkRec.Op.READ);
            desk.load();
            milcircprotocol circ = new milcircprotocol();
            circ.setCheckoutMode("checkout");
            assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
            assertEquals("ok", circ.scanBarcodeGet("31234000000037", false).get("status"));
            circ.checkoutDonePost();
            // Merge Patron Records' preview (mergepatronpanel: source Roe, destination Doe, Merge Patrons) lists each
            // patron's items as they are now
            mergepatronpanel panel = new mergepatronpanel();
            panel.setupActions(org.mockito.Mockito.mock(iiiactionmanager.class));
            panel.pack();
            java.util.List<recidfield> fields = components(recidfield.class, panel, new java.util.ArrayList<recidfield>());
            fields.get(0).getDocument().insertString(2, "10000112", null);
            fields.get(1).getDocument().insertString(2, "10000100", null);
            panel.actionPerformed(new java.awt.event.ActionEvent(panel, java.awt.event.ActionEvent.ACTION_PERFORMED, "MergePatrons"));
            java.util.List<String> items = new java.util.ArrayList<String>();
            for (javax.swing.JLabel label : components(javax.swing.JLabel.class, panel, new java.util.ArrayList<javax.swing.JLabel>()))
                if (label.getText() != null && label.getText().startsWith("Items: "))
                    items.add(label.getText());
            assertEquals(items.toString(), 2, items.size());
            assertTrue(items.toString(), items.get(0).contains("i1000005") && items.get(0).contains("i1000006"));
            assertTrue(items.toString(), items.get(1).contains("i1000003"));
            // Update Patrons commits the merge
            panel.actionPerformed(new java.awt.event.ActionEvent(panel, java.awt.event.ActionEvent.ACTION_PERFORMED, "UpdatePatrons"));
            assertTrue(itemLinks("p1000010").contains("i1000006"));
            // the destination owes the source's $15.00 charge too, more than its patron type allows,
            // as the holds panel's block check reads it
            iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
            org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
            AppContext.getAppContext().setApp(app);
            try
            {
                assertEquals("Patron owes $16.50, more than the $10.00 allowed",
                             circ.patronBlocked("p1000010", "addholds", false).get("message"));
            }
            finally
            {
                AppContext.getAppContext().setApp(null);
            }
            // the source is gone
            assertTrue(com.taltalix.record.WorkRec.getRecord(this, com.taltalix.record.RecordID.getRecordID("p1000011"),
                com.taltalix.record.WorkRec.Op.READ).load(true).isError());
        }

        @Test(timeout = 30000)
        public void aDigitTypedOverAPatronNumberEndingInAnACheckDigitReplacesThatDigit() throws Exception
        {
            // Merge Patron Records' source field holding .p1000011a ('a' for any check digit); 0 typed
            // over the last digit takes its place, and the edit drops the 'a' (RecidDocument.remove)
            mergepatronpanel panel = new mergepatronpanel();
            panel.setupActions(org.mockito.Mockito.mock(iiiactionmanager.class));
            panel.pack();
            recidfield field = components(recidfield.class, panel, new java.util.ArrayList<recidfield>()).get(0);
            field.getDocument().insertString(2, "1000011a", null);
            field.setCaretPosition(8);
            field.replaceSelection("0");
            assertEquals(".p1000010_", field.getText());
        }

        @Test(timeout = 30000)
        public void countUseCountsEachScanInTheModesField() throws Exception
        {
            milcircprotocol circ = new milcircprotocol();
            // as the Internal Use Count mode enters: its field is INTL USE (93)
            assertEquals("ok", circ.setUseCountMode().get("status"));
            assertEquals("ok", circ.setUseCountIncrementField("93").get("status"));
            assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
            assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
            Hashtable counts = circ.getCurrentUseCounts();
            assertEquals(Arrays.asList("31234000000029"), counts.get("BARCODE"));
            assertEquals(Arrays.asList("2"), counts.get("COUNT"));
            assertEquals("error", circ.scanBarcodeGet("39999999999999", false).get("status"));
            assertEquals("ok", circ.setUseCountModeDone().get("status"));
        }

        @Test(timeout = 30000)
        public void countUsePhotocopiesByPatronCountsCopyUseWithoutLending() throws Exception
        {
            milcircprotocol circ = new milcircprotocol();
            // as Count Use - Photocopies by Patron enters: any other count is done, then counts by patron
            assertEquals("ok", circ.setUseCountModeDone().get("status"));
            assertEquals("ok", circ.setUseCountPatronMode().get("status"));
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            Object lent = circ.getCheckedout().get("BARCODE");
            circ.scanBarcodeGet("31234000000029", false);
            circ.scanBarcodeGet("31234000000029", false);
            Hashtable counts = circ.getCurrentUseCounts();
            assertEquals(Arrays.asList("31234000000029"), counts.get("BARCODE"));
            assertEquals(Arrays.asList("2"), counts.get("COUNT"));
            // the item is counted, not checked out to the patron
            assertEquals(lent, circ.getCheckedout().get("BARCODE"));
            circ.setUseCountModeDone();
            circ.checkoutDonePost();
        }

        @Test(timeout = 30000)
        public void countUsePortableReaderCountsEachTypeOfTheFileInItsField() throws Exception
        {
            // a portable reader's lines, parsed and grouped by count type as the mode reads its file
            useCountPortableReaderMode mode = new useCountPortableReaderMode();
            java.lang.reflect.Method parse = useCountPortableReaderMode.class.getDeclaredMethod("parseLine", String.class);
            parse.setAccessible(true);
            java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
            for (String line : new String[] {"b:31234000000037", "a:31234000000045", "x:31234000000011", "no type", "b:31234000000037"})
            {
                Object[] row = (Object[])parse.invoke(mode, line);
                if (row != null)
                    rows.add(row);
            }
            java.util.Collections.sort(rows, new useCountPortableReaderMode.PortableBarcodeReaderSort());
            assertEquals(3, rows.size());
            assertEquals("93", rows.get(0)[0]);
            // as processBarcodeList sends them: a type's field is chosen anew, then its barcodes are scanned
            milcircprotocol circ = new milcircprotocol();
            assertEquals("ok", circ.setUseCountXferMode().get("status"));
            String type = "";
            for (Object[] row : rows)
            {
                if (!type.equals(row[0]))
                {
                    type = (String)row[0];
                    circ.setUseCountModeDone();
                    circ.setUseCountIncrementField(type);
                }
                assertEquals("ok", circ.scanBarcodeGet((String)row[1], false).get("status"));
            }
            // the last group, b: COPY USE (94) of i1000005, counted twice
            Hashtable counts = circ.getCurrentUseCounts();
            assertEquals(Arrays.asList("31234000000037"), counts.get("BARCODE"));
            assertEquals(Arrays.asList("2"), counts.get("COUNT"));
            assertEquals("ok", circ.setUseCountModeDone().get("status"));
        }
    }
}

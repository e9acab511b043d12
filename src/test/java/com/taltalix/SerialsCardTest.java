package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.VarField;

/**
 * Serials Checkin's Create Card (editcard.createFirstBox): the card's first box is two check-in
 * fields of tag 2 with the MARC tag the field definitions give, which must be MARC fields. Routing:
 * a patron's routing list (RJLFile) as the Routing mode reads, edits and saves it. Holdings: a
 * range added under a new caption gives its OPAC view. The card's fields are checked against the
 * check-in records' MARC format file. A claim to a vendor that takes claims
 * electronically may carry the long note.
 */
public class SerialsCardTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the claim box finds its frame on DISPLAY.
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

    @Test(timeout = 30000)
    public void theFirstBoxOfANewCardIsMadeOfMarcFields() throws Exception
    {
        String tag = varflds.getDefaultMARCTag(RecordType.CHECKIN, "2");
        WorkRec checkin = RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN);
        assertTrue(FieldUtils.insertField(checkin, FieldSpecFactory.getVar("2" + tag)) instanceof MARCField);
        // a field that no definition names has no MARC tag
        assertEquals("000", varflds.getDefaultMARCTag(RecordType.ORDER, "2"));
    }

    @Test(timeout = 30000)
    public void theCardsFieldsAreCheckedAgainstTheCheckinFormatFile() throws Exception
    {
        // Opening c1000030's card gives its MARC fields their validators (MARCFormatManager) from
        // the check-in records' MARC format file: a box's status field (963) takes its subfields
        WorkRec card = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.READ);
        card.load();
        VarField box = FieldUtils.getVarField(card, FieldSpecFactory.getMARC('2', 963));
        com.taltalix.util.CharacterRange subfields = MARCFormatManager.getSubfieldRange(box);
        assertTrue(subfields.contains('1'));
        assertTrue(!subfields.contains('q'));
        card.close();
    }

    @Test(timeout = 30000)
    public void aClaimToAnElectronicClaimVendorTakesTheLongNote() throws Exception
    {
        // Claim One's note (claimbox.getMaxNotefieldLength): c1000030's vendor bt has vendor code 2
        // "e", one of the server's e-claim codes; acme has none.
        com.taltalix.record.VendorRecord bt = com.taltalix.record.VendorRecord.getVendorRecord(this, "bt");
        assertTrue(bt.isEClaimVendor());
        bt.close();
        com.taltalix.record.VendorRecord acme = com.taltalix.record.VendorRecord.getVendorRecord(this, "acme");
        assertTrue(!acme.isEClaimVendor());
        acme.close();
    }

    @Test(timeout = 30000)
    public void aPatronsRoutingListIsReadAndSaved() throws Exception
    {
        // as Routing opens a patron: the routee is the patron's record number
        WorkRec patron = WorkRec.getRecord(this, new RecordID(RecordType.PATRON, 1000010), WorkRec.Op.READ);
        patron.load();
        RJLFile list = new RJLFile((WorkRec.Parent) patron);
        assertEquals(1, list.getRoutLinks().size());
        VarField link = (VarField) list.getRoutLinks().get(0);
        assertEquals("c1000030", FieldUtils.getSubfield(link, 'r').getContent());
        assertEquals("1", list.getPriority());
        // the journal's name is its bibliographic record's title
        RecordID checkin = RecordID.getRecordID("c1000030");
        assertTrue(milstdprotocol.getJournalNames(java.util.Collections.singletonList(checkin)).get(checkin).startsWith("Citizen Kane"));
        // Delete Journal, then the list is saved and read again empty
        list.removeRoutLink(link);
        assertEquals(0, list.saveRoutLinks(null));
        assertEquals(0, new RJLFile((WorkRec.Parent) patron).getRoutLinks().size());
        // no routee named
        assertEquals("error", milstdprotocol.getRoutLink("").get("status"));
    }

    @Test(timeout = 30000)
    public void boxLabelsAndRoutingSlipOfACopy() throws Exception
    {
        // Check In's labels with the routing slip (boxpanel.printLabels, print method 0) on the first
        // box of c1000030's card, on the label printer chosen before (the server's file printer and
        // a file named): the server prints each copy's label, then its routing slip
        WorkRec bib = WorkRec.getRecord(this, RecordID.getRecordID("b1000002"), WorkRec.Op.READ);
        bib.load();
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        cardmodel card = new cardmodel((com.taltalix.record.CheckinRecord) rec);
        boxpanel boxes = new boxpanel(org.mockito.Mockito.mock(ILSModel.class));
        boxes.setCardlet(card, card.getCardlet(0));
        milprinter labels = milprinter.getLabelPrinter();
        com.taltalix.print.FilePrinter reports = (com.taltalix.print.FilePrinter) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        String typed = "labels" + System.nanoTime();
        reports.setDestination(labels, typed);
        labels.setPrinter(reports);
        java.lang.reflect.Method print = boxpanel.class.getDeclaredMethod("printLabels", boxmodel.class, int.class, int.class, int.class);
        print.setAccessible(true);
        print.invoke(boxes, card.getCardlet(0).getBox(0), 1, 1, 0);
        java.io.File file = new java.io.File(milstdprotocol.getPrinterPath(reports.getServerID()), typed + ".p");
        String printed = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        file.delete();
        assertEquals("Citizen Kane / RKO Radio Pictures\nv.12 no.1 2024 01  c.1\n\nROUTING SLIP  Citizen Kane / RKO Radio Pictures\n"
            + "v.12 no.1 2024 01  c.1\n  [ ] 1. Doe, John\n\n", printed);
        rec.close();
        bib.close();
    }

    @Test(timeout = 30000)
    public void claimOneBoxOfTheSavedCard() throws Exception
    {
        // Claim One on c1000030's first box (claimbox, as the card's box sets it up): OK saves the card,
        // posts the claim with its note, and the box counts one claim more
        // its bib open, as the record view shows the card under it
        WorkRec bib = WorkRec.getRecord(this, RecordID.getRecordID("b1000002"), WorkRec.Op.READ);
        bib.load();
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        cardletmodel cardlet = new cardmodel((com.taltalix.record.CheckinRecord) rec).getCardlet(0);
        boxmodel box = cardlet.getBox(0);
        int claims = box.getClaims();
        claimbox claim = claimbox.getInstance();
        claim.setMode(claimbox.CLAIM_BOX_MODE, box, cardlet, null);
        java.lang.reflect.Field note = claimbox.class.getDeclaredField("m_Note");
        note.setAccessible(true);
        ((javax.swing.text.JTextComponent) note.get(claim)).setText("not received");
        claim.getSubmitButton().doClick();
        assertEquals(claims + 1, box.getClaims());
        rec.close();
        bib.close();
    }

    @Test(timeout = 30000)
    public void movingAnAlternativeLevelKeepsTheIssueLevels() throws Exception
    {
        // Move Level on c1000030's last box (v.12 no.4): the alternative level moves, the
        // regular ones stay (the shared record is set back afterwards)
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        boxmodel box = new cardmodel((com.taltalix.record.CheckinRecord) rec).getCardlet(0).getBox(3);
        try {
            box.setAltEnumLevel(0, "7");
            box.moveAltEnumFromTo(0, 1);
            assertEquals("12", box.getEnumLevel(0));
            assertEquals("4", box.getEnumLevel(1));
            assertEquals("7", box.getAltEnumLevel(1));
            assertEquals("", box.getAltEnumLevel(0));
        } finally {
            box.setEnumLevel(0, "12");
            box.setEnumLevel(1, "4");
            box.setAltEnumLevel(0, "");
            box.setAltEnumLevel(1, "");
            rec.close();
        }
    }

    @Test(timeout = 30000)
    public void aSemimonthlyBoxStepsBackToTheIssueBefore() throws Exception
    {
        // Semimonthly (frequency s) on the 1st and 15th: one issue before the 15th of June is the
        // 1st of June, and one before the 1st is the 15th of May
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        boxmodel box = new cardmodel((com.taltalix.record.CheckinRecord) rec).getCardlet(0).getBox(3);
        java.util.GregorianCalendar date = box.getTransDateGregorianCalendar();
        String frequency = box.getLinkModel().getFrequency();
        String calChange = box.getLinkModel().getCalChange();
        try {
            box.getLinkModel().setFrequency("s");
            box.getLinkModel().setCalChange("1,15");
            box.setTransDate(new java.util.GregorianCalendar(2024, java.util.Calendar.JUNE, 15));
            box.adjustTransDate(-1);
            assertEquals(new java.util.GregorianCalendar(2024, java.util.Calendar.JUNE, 1).getTime(), box.getTransDateGregorianCalendar().getTime());
            box.adjustTransDate(-1);
            assertEquals(new java.util.GregorianCalendar(2024, java.util.Calendar.MAY, 15).getTime(), box.getTransDateGregorianCalendar().getTime());
        } finally {
            box.getLinkModel().setFrequency(frequency);
            box.getLinkModel().setCalChange(calChange);
            box.setTransDate(date);
            rec.close();
        }
    }

    @Test(timeout = 30000)
    public void insertingTwoBoxesBeforeOneStartsTwoIssuesBefore() throws Exception
    {
        // Insert Issue Boxes before Selected (editcard mode 4) on c1000030's third box, expected
        // 03-01-2024, monthly: with 2 boxes to add, OK (updateEditBeforeSubmit) starts them two
        // issues before it, the first expected 01-01-2024, no. 1
        WorkRec bib = WorkRec.getRecord(this, RecordID.getRecordID("b1000002"), WorkRec.Op.READ);
        bib.load();
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        cardmodel card = new cardmodel((com.taltalix.record.CheckinRecord) rec);
        cardletmodel cardlet = card.getCardlet(0);
        String frequency = cardlet.getBBULink().getFrequency();
        try {
            cardlet.getBBULink().setFrequency("m");
            boxpanel boxes = new boxpanel(org.mockito.Mockito.mock(ILSModel.class));
            boxes.setCardlet(card, cardlet);
            java.lang.reflect.Method select = boxpanel.class.getDeclaredMethod("selectBox", int.class);
            select.setAccessible(true);
            select.invoke(boxes, 2);
            java.lang.reflect.Field table = boxpanel.class.getDeclaredField("m_BoxTable");
            table.setAccessible(true);
            editcard edit = editcard.getInstance();
            edit.setMode(4, cardlet, (boxtable) table.get(boxes));
            java.lang.reflect.Field items = editcard.class.getDeclaredField("m_CardItems");
            items.setAccessible(true);
            ((javax.swing.text.JTextComponent) items.get(edit)).setText("2");
            java.lang.reflect.Method submit = editcard.class.getDeclaredMethod("updateEditBeforeSubmit");
            submit.setAccessible(true);
            submit.invoke(edit);
            java.lang.reflect.Field link = editcard.class.getDeclaredField("m_EditBBULink");
            link.setAccessible(true);
            java.lang.reflect.Field date = editlink.class.getDeclaredField("m_TransactionDate");
            date.setAccessible(true);
            java.util.Calendar first = ((AnyDatefield) date.get(link.get(edit))).getDate();
            assertEquals("01-01-2024", String.format("%tm-%<td-%<tY", first));
            // and its enumeration two before no. 3 (it stayed one before, a second no. 3)
            java.lang.reflect.Field begin = editlink.class.getDeclaredField("m_EnumLevelBegin");
            begin.setAccessible(true);
            assertEquals("1", ((iiitextfield[]) begin.get(link.get(edit)))[1].getText());
        } finally {
            cardlet.getBBULink().setFrequency(frequency);
            rec.close();
            bib.close();
        }
    }

    @Test(timeout = 30000)
    public void toBinderySlip() throws Exception
    {
        // To Bindery with Print Slip on c1000030's first box (bindbox in its To Bindery mode, its slip
        // format STANDARD, 1 copy, the note "rush"): the slip's rows shown for editing (OK), then printed on
        // the form printer chosen before (the server's file printer and a file named); its Issues row is the
        // range of the boxes' cover dates (boxmodel.getCoverStr), here the one box's
        WorkRec bib = WorkRec.getRecord(this, RecordID.getRecordID("b1000002"), WorkRec.Op.READ);
        bib.load();
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        cardletmodel cardlet = new cardmodel((com.taltalix.record.CheckinRecord) rec).getCardlet(0);
        boxmodel box = cardlet.getBox(0);
        boxtablemodel boxes = new boxtablemodel(new java.util.Vector<Object>(java.util.Arrays.asList(box)));
        boxes.setColumnCount(1);
        bindbox bind = bindbox.getInstance();
        bind.setMode(bindbox.TO_BINDER_MODE, new java.util.Vector<Object>(java.util.Arrays.asList(new java.awt.Point(0, 0))), cardlet, boxes, null);
        java.lang.reflect.Field note = bindbox.class.getDeclaredField("m_Note");
        note.setAccessible(true);
        ((javax.swing.text.JTextComponent) note.get(bind)).setText("rush");
        // Copies to Bind: 1
        java.lang.reflect.Field copies = bindbox.class.getDeclaredField("m_BoundNum");
        copies.setAccessible(true);
        ((wholenumberfield) copies.get(bind)).setValue(1);
        milprinter form = milprinter.getFormPrinter();
        com.taltalix.print.FilePrinter reports = (com.taltalix.print.FilePrinter) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        String typed = "bindery" + System.nanoTime();
        reports.setDestination(form, typed);
        form.setPrinter(reports);
        java.lang.reflect.Method slip = bindbox.class.getDeclaredMethod("submitBindSlip", boxmodel.class, boxmodel.class);
        slip.setAccessible(true);
        int[] result = { -2 };
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        javax.swing.SwingUtilities.invokeLater(() -> {
            try { result[0] = (Integer) slip.invoke(bind, box, box); }
            catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            finally { done.countDown(); }
        });
        CircProgramStartTest.click("OK");
        assertTrue(done.await(30, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, result[0]);
        java.io.File file = new java.io.File(milstdprotocol.getPrinterPath(reports.getServerID()), typed + ".p");
        String printed = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        file.delete();
        assertEquals("Title        Citizen Kane / RKO Radio Pictures\nIssues       Jan 2024 - Jan 2024\nLocation     main\nCopy         1\nNote         rush\n", printed);
        rec.close();
        bib.close();
    }

    @Test(timeout = 60000)
    public void printPullSlipOfTheChosenBox() throws Exception
    {
        // Print Pull Slip on c1000030's first box (boxpanel.autoPrintBindSlip: bindbox in its slip
        // mode, then its print): the standard printer, the server's file printer, taken and the file
        // named; the server prints the slip of the box's issue
        WorkRec bib = WorkRec.getRecord(this, RecordID.getRecordID("b1000002"), WorkRec.Op.READ);
        bib.load();
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.WRITE);
        rec.load();
        cardletmodel cardlet = new cardmodel((com.taltalix.record.CheckinRecord) rec).getCardlet(0);
        boxtablemodel boxes = new boxtablemodel(new java.util.Vector<Object>(java.util.Arrays.asList(cardlet.getBox(0))));
        boxes.setColumnCount(1);
        bindbox bind = bindbox.getInstance();
        bind.setMode(bindbox.PRT_SLIP_MODE, new java.util.Vector<Object>(java.util.Arrays.asList(new java.awt.Point(0, 0))), cardlet, boxes, null);
        String slip = printed(milprinter.getStandardPrinter(), bind::autoPrintPullSlip);
        assertTrue(slip, slip.startsWith("PULL SLIP  Citizen Kane") && slip.contains("\n  12:1 Jan 2024 (A)\n"));
        rec.close();
        bib.close();
    }

    /**
     * What the server prints when job runs on the event thread with the server's file printer
     * (reports) chosen before for printer: taken in its Select box (OK), a file's name typed (OK).
     */
    private static String printed(milprinter printer, Runnable job) throws Exception
    {
        com.taltalix.print.Printer reports = (com.taltalix.print.Printer) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        printer.setPrinter(reports, false);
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
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            javax.swing.SwingUtilities.invokeLater(() -> {
                job.run();
                done.countDown();
            });
            CircProgramStartTest.click("OK");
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
            String typed = "slip" + System.nanoTime();
            javax.swing.SwingUtilities.invokeAndWait(() -> name[0].setText(typed));
            CircProgramStartTest.click("OK");
            assertTrue(done.await(30, java.util.concurrent.TimeUnit.SECONDS));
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

    @Test(timeout = 30000)
    public void holdingsTabRangeGivesItsOpacView() throws Exception
    {
        // Holdings tab's Add New Range (checkinholdingspanel) on a record with no pattern: Create
        // Caption's Submit (captioneditor), then the range as the range editor submits it
        milserholding holding = new milserholding(
            (com.taltalix.record.CheckinRecord) RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN));
        holdcaption caption = holding.newIssueCaption();
        captioneditor editor = new captioneditor();
        editor.setCaption(caption, captioneditor.CREATE_CAPTION);
        editor.updateCaption();
        // A defined caption reads once: its levels, then its cover names
        assertEquals("v.#:no.#((year))", caption.toString());
        holdenum range = holding.addNewEnum(caption);
        range.setStartCover(0, "2026");
        range.setEndCover(0, "");
        range.setStartEnumLevel(0, "1");
        range.setEndEnumLevel(0, "", false);
        range.setStartEnumLevel(1, "1");
        range.setEndEnumLevel(1, "12", false);
        assertEquals(java.util.Arrays.asList("v.1:no.1-no.12(2026)"), holding.getIssueStrVector());
        // The end edited back to the start collapses the range to its start
        range.setEndEnumLevel(1, "1", false);
        assertEquals(java.util.Arrays.asList("v.1:no.1(2026)"), holding.getIssueStrVector());
        // Merge with Previous on the first range: there is none before it
        assertEquals(null, holding.mergeIssue(0));
    }

    @Test(timeout = 30000)
    public void aLibHasNoteSubmittedAgainFollowsTheFirst() throws Exception
    {
        // Edit Lib_Has's range (libhaslink) for c1000030's first box, on a new check-in record,
        // submitted twice with a note: one note, the second after the first
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("c1000030"), WorkRec.Op.READ);
        rec.load();
        java.util.Vector<Object> boxes = new java.util.Vector<Object>();
        boxes.add(new cardmodel((com.taltalix.record.CheckinRecord) rec).getCardlet(0).getBox(0));
        libhaslink link = new libhaslink((com.taltalix.record.CheckinRecord) RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN), boxes);
        java.lang.reflect.Field note = libhaslink.class.getDeclaredField("m_Note");
        note.setAccessible(true);
        for (String text : new String[] { "first", "second" })
        {
            ((javax.swing.text.JTextComponent) note.get(link)).setText(text);
            link.confirmSubmit();
        }
        assertEquals("first/ second", link.m_LibHas.getNote());
        rec.close();
    }

    @Test(timeout = 30000)
    public void insertRangeBeforeTheFirstRangeOfTheSecondPattern() throws Exception
    {
        // Holdings tab's Insert Range before Selected, the selection on the second pattern's range
        milserholding holding = new milserholding(
            (com.taltalix.record.CheckinRecord) RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN));
        for (int i = 0; i < 2; i++)
        {
            holdcaption caption = holding.newIssueCaption();
            captioneditor editor = new captioneditor();
            editor.setCaption(caption, captioneditor.CREATE_CAPTION);
            editor.updateCaption();
            holding.addNewEnum(caption).setStartCover(0, String.valueOf(2025 + i));
        }
        holdenum inserted = holding.insertIssueHoldEnum(1);
        // the new range comes before the second pattern's range, which follows it
        assertTrue(holding.getIssueField(1) == inserted);
        assertEquals("2026", ((holdenum) holding.getIssueField(2)).getStartCover(0));
    }

    @Test
    public void aBarcodeWithADayRangeMatchesItsIssue()
    {
        // A check-in barcode (browse's SICI index): ISSN, descriptor 949 (year, month, day of
        // each end), then the dates: the issue of 15 to 31 March 1990
        milsici sici = new milsici("00280836" + "949" + "19900315" + "19900331");
        assertEquals("0028-0836", sici.getIssn());
        assertTrue(sici.rightIssue("1990/1990", "03/03", "15/31", ""));
    }

    @Test
    public void aBarcodeWithDescriptor950IsRead()
    {
        // 950 reads as 900, as 953 reads as 903: no chronology
        assertEquals("", new milsici("00280836" + "950").getChron());
    }
}

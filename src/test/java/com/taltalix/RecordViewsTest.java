package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordType;

/**
 * Opening a record: the brief lines of its header (a bib's, its indexed fields click-to-search links; a course's), the summary rows of the listed records as the
 * summary tables ask for them (one field text a tag of the record's type), whether a
 * bibliographic record is suppressed, and a lent item's borrower.
 */
public class RecordViewsTest
{
    @Test(timeout = 120000)
    public void recordViews() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that recordViews starts. */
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

        @Test
        public void summaryAndSuppression()
        {
            Map<RecordType, List<String>> tags = new HashMap<RecordType, List<String>>();
            tags.put(RecordType.BIB, Arrays.asList("@t", "a", "30"));
            tags.put(RecordType.ITEM, Arrays.asList("79", "b", "@t"));
            Map<?, ?> reply = milstdprotocol.getRecordSummary(Arrays.asList("b1000001", "i1000003", "b9999999"), tags);
            assertEquals(Arrays.asList("Pride and prejudice / Jane Austen.", "Austen, Jane, 1775-1817.", "a"),
                         reply.get("b1000001"));
            assertEquals(Arrays.asList("main", "31234000000011", "Pride and prejudice / Jane Austen."),
                         reply.get("i1000003"));
            // A record the server lacks still has a row, of blanks, that the table can show.
            assertEquals(Arrays.asList("", "", ""), reply.get("b9999999"));

            assertTrue(milstdprotocol.isDisplaySuppressed("b1000002"));
            assertFalse(milstdprotocol.isDisplaySuppressed("b1000001"));
        }

        @Test
        public void briefHeaderShowsTheRecordsLines() throws Exception
        {
            // The header above an open record's tabs (displayrec's brief display): the record
            // type's brief fields from the record options, filled from the record
            List<Object> specs = new java.util.ArrayList<Object>(editoptions.sharedInstance().getBriefFixDisplay(RecordType.BIB));
            specs.addAll(editoptions.sharedInstance().getBriefVarDisplay(RecordType.BIB));
            com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.common.record.RecordOp.READ);
            bib.load();
            com.taltalix.text.BriefRecordDocument doc = new com.taltalix.text.BriefRecordDocument(bib, specs, true);
            String text = doc.getText(0, doc.getLength());
            assertTrue(text, text.contains("Austen, Jane, 1775-1817."));
            assertTrue(text, text.contains("Pride and prejudice / Jane Austen."));
            // its indexed fields (sda_click2search) are click-to-search links, the imprint is not
            List<String> links = new java.util.ArrayList<String>();
            links(doc.getDefaultRootElement(), links);
            assertEquals(Arrays.asList("Austen, Jane, 1775-1817.", "Pride and prejudice / Jane Austen."), links);
            // an attached item's (mix_string): its call number with subfields without their marks
            com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID("i1000004"), com.taltalix.common.record.RecordOp.READ);
            item.load();
            doc = new com.taltalix.text.BriefRecordDocument(item, editoptions.sharedInstance().getBriefMixDisplay(RecordType.ITEM), true);
            text = doc.getText(0, doc.getLength());
            assertTrue(text, text.contains("DVD WEL 0001"));

            // a course's (Course Reserves): its name and professor, labelled by their field names
            com.taltalix.record.WorkRec course = com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID("r1000080"), com.taltalix.common.record.RecordOp.READ);
            course.load();
            doc = new com.taltalix.text.BriefRecordDocument(course, editoptions.sharedInstance().getBriefVarDisplay(RecordType.COURSE), true);
            text = doc.getText(0, doc.getLength());
            assertTrue(text, text.contains("ENG 101 English literature"));
            assertTrue(text, text.contains("Bennet, Elizabeth"));
            assertEquals("Professor/TA", varflds.getName(RecordType.COURSE, "p"));
        }

        /** The text of the click-to-search links (indexed field elements) under an element. */
        private static void links(javax.swing.text.Element element, List<String> links) throws Exception
        {
            if (element instanceof com.taltalix.text.IndexedFieldElement)
                links.add(element.getDocument().getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset()).trim());
            for (int i = 0; i < element.getElementCount(); i++)
                links(element.getElement(i), links);
        }

        @Test
        public void itemCirculationHistoryListsItsLoans()
        {
            // Record editor, Edit > Patron View Actions > View circulation history (offered when the
            // system stores item history and the last patron field is displayed)
            assertTrue(EOFactory.getEOInt("circhist_item_store", 0) > 0);
            assertTrue(com.taltalix.record.ItemRecord.canViewLastPatron());
            com.taltalix.record.ItemRecord item = (com.taltalix.record.ItemRecord) com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID("i1000003"), com.taltalix.common.record.RecordOp.READ);
            List<?> loans = item.getPatronHistory();
            assertEquals(2, loans.size());
            CircHistoryData.CircHistoryRow last = (CircHistoryData.CircHistoryRow) loans.get(1);
            assertEquals("p1000010", last.getPatronId().toString().substring(0, 8));
            assertEquals(java.text.DateFormat.getInstance().format(new java.util.GregorianCalendar(2025, 9, 20, 17, 5).getTime()),
                         last.getCheckinDate());
            // an item never lent has none, and the action stays disabled
            com.taltalix.record.ItemRecord unlent = (com.taltalix.record.ItemRecord) com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID("i1000004"), com.taltalix.common.record.RecordOp.READ);
            assertTrue(unlent.getPatronHistory().isEmpty());
        }
    
        @Test
        public void aLentItemNamesItsBorrower() throws Exception
        {
            // Record editor, Edit > Patron View Actions > View patron w/item checked out: offered where
            // the item's current patron (fixed field 66) is displayed, for the patron the item is lent to.
            assertTrue(com.taltalix.record.ItemRecord.canViewCurrentPatron());
            assertEquals(1000010, borrower("i1000003"));
            // i1000009 on the shelf: checked out to John Doe at the desk, then checked in
            assertEquals(0, borrower("i1000009"));
            milcircprotocol circ = new milcircprotocol();
            circ.setCheckoutMode("checkout");
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            assertEquals("ok", circ.scanBarcodeGet("31234000000032", false).get("status"));
            assertEquals(1000010, borrower("i1000009"));
            circ.setCheckinMode(false, false);
            circ.scanBarcodeGet("31234000000032", false);
            assertEquals(0, borrower("i1000009"));
        }

        @Test
        public void aReserveWithAnEmptyMiddlePartIsActive()
        {
            // A course's reserve field (item:until:status) names the item and, by a code starting
            // with 'a', marks it active, as the item's and the bib's reserve counts ask for it.
            com.taltalix.record.CourseRecord course = (com.taltalix.record.CourseRecord) com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID("r1000080"), com.taltalix.common.record.RecordOp.READ);
            course.load();
            com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.insertField(
                course, com.taltalix.common.fields.FieldSpecFactory.getVar('9')), "i1000003::a");
            assertTrue(course.isActiveReserve(com.taltalix.record.RecordID.getRecordID("i1000003")));
            course.close();
        }

        private int borrower(String item)
        {
            com.taltalix.record.ItemRecord record = (com.taltalix.record.ItemRecord) com.taltalix.record.WorkRec.getRecord(
                this, com.taltalix.record.RecordID.getRecordID(item), com.taltalix.common.record.RecordOp.READ);
            int patron = record.getCurrentPatron();
            record.close();
            return patron;
        }
    
        @Test
        public void mandatoryFieldsCheckAFieldAgainstItsExpression()
        {
            // The record editor's save checks the record's fields against the mandatory-fields file
            // (editrec.validateRecordFields): a holdings record's identity, where it has one, starts
            // with a capital letter; a bib has no entry and always passes.
            mandatoryFields fields = mandatoryFields.getInstance();
            assertTrue(fields.fileExists());
            assertTrue(fields.isMandatoryRectype(RecordType.CHECKIN));
            assertFalse(fields.isMandatoryRectype(RecordType.BIB));
            assertEquals("", fields.getRequiredFieldsForRectype(RecordType.CHECKIN));
            assertEquals("i", fields.getNonRequiredFieldsForRectype(RecordType.CHECKIN));
            assertTrue(fields.isFieldValid(RecordType.CHECKIN, 'i', "Library Journal"));
            assertFalse(fields.isFieldValid(RecordType.CHECKIN, 'i', "library journal"));
        }
    
        @Test
        public void marcFormatFileChecksATag()
        {
            // The record editor's MARC format validation: the bib format file ([marcfmt b]) lists the
            // tags a field may take; 245 is one, 999 and a tag with a letter are not.
            // A record type without a file (orders) has no format to check against.
            MARCFormatFile bib = MARCFormatFile.getInstance(RecordType.BIB, ' ');
            assertTrue(MARCFormatManager.hasFormatFile(RecordType.BIB, ' '));
            MARCFormatManager.MARCTagValidator tags = new MARCFormatManager.MARCTagValidator(bib.getMARCFields());
            assertTrue(tags.segmentIsValid(new javax.swing.text.Segment("245".toCharArray(), 0, 3)));
            assertFalse(tags.segmentIsValid(new javax.swing.text.Segment("999".toCharArray(), 0, 3)));
            assertFalse(tags.segmentIsValid(new javax.swing.text.Segment("2a5".toCharArray(), 0, 3)));
            MARCFormatFile.getInstance(RecordType.ORDER, ' ');
            assertFalse(MARCFormatManager.hasFormatFile(RecordType.ORDER, ' '));
        }
    }
}

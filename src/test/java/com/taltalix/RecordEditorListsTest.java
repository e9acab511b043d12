package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.common.record.RecordBusyState;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.templt.MilTemplate;
import com.taltalix.templt.TemplateUtils;

/**
 * The record editor's lists from the central server: Tools > Explain Verification Codes picks the
 * codes of the record's MARC type (Verificationcodes), a substitution phrase %ID of the record
 * type gives its text (subphrases, as the editor replaces it), and Attach New Item's Multiple
 * Items numbers the copies' barcodes after the first (milstdprotocol.incrementBarcode, as
 * newitemdata asks it) and Save All creates the copies. And a template saved under a new code as Save as Template and the
 * template editor save it (TemplateUtils: lock the code, save, then the code is taken and the
 * template gives its fields; deleted, it is gone). Copy Record opens a bib's fields, less the scanned
 * article, as a new record that Save numbers. A bib summary's Transfer attached moves an item to
 * the other bib, whose list then holds it; an item in use elsewhere fails to save and stays on its bib.
 * A remote (Z39.50) search lists the remote catalogue's records, and Overlay > Automatic overlays the
 * local bib of the opened one's title; its search limits keep the records of their years. Backspace
 * keeps a field's tag, indicators and group. A bib's 008 shows, on one line, labelled by its field group.
 * A course's begin and end dates are keyed, saved and read back. The authority editor has its MARC format.
 * An order's two fields of tag 1 keep their order when its fields are sorted.
 */
public class RecordEditorListsTest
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
    public void verificationCodesOfTheRecordsMarcType() throws Exception
    {
        List<String> marc21 = codes(Verificationcodes.getInstance().getEntries(' '));
        assertTrue(marc21.contains("a") && marc21.contains("c"));
        assertTrue(!marc21.contains("d"));
        List<String> unimarc = codes(Verificationcodes.getInstance().getEntries('u'));
        assertTrue(unimarc.contains("d") && unimarc.contains("c") && !unimarc.contains("a"));
    }

    @Test(timeout = 60000)
    public void substitutionPhraseOfTheRecordType() throws Exception
    {
        subphrases.SubphraseModel bib = subphrases.getInstance().getSubphrases(RecordType.BIB);
        assertEquals("Library of Congress", bib.getEntry("lc").getData());
        assertNull(bib.getEntry("don"));
        assertNull(bib.getEntry("nosuch"));
    }

    @Test(timeout = 60000)
    public void findAfterDeletingTheFirstCharactersSelectsTheMatch() throws Exception
    {
        // Edit > Find (the FindPanel that RecordEditorKit opens) in a field whose first characters
        // were just deleted: Find Next from the start finds the searched text.
        javax.swing.JTextArea field = new javax.swing.JTextArea("a Pride and prejudice");
        field.getDocument().remove(0, 2);
        FindPanel find = FindPanel.getInstance(true);
        find.setTextComponent(field);
        int[] match = find.findNext(new com.taltalix.text.SearchMatcher("prejudice", true, false), 0, false);
        assertEquals("prejudice", field.getText().substring(match[0], match[1]));
    }

    @Test(timeout = 60000)
    public void findPreviousAfterDeletingTheFirstCharactersSelectsTheMatch() throws Exception
    {
        // The same field, searched up (Find Previous) from its end: the match before the caret is found.
        javax.swing.JTextArea field = new javax.swing.JTextArea("a Pride and prejudice");
        field.getDocument().remove(0, 2);
        FindPanel find = FindPanel.getInstance(true);
        find.setTextComponent(field);
        int[] match = find.findNext(new com.taltalix.text.SearchMatcher("pride", true, true), field.getText().length(), false);
        assertEquals("Pride", field.getText().substring(match[0], match[1]));
    }

    @Test(timeout = 20000)
    public void marcTagInfoWrapSearchFromTheLastRowEndsWhenNothingMatches() throws Exception
    {
        // Tools > MARC Tag Info, its last group (6XX) selected, Search with Wrap search for a text
        // no row holds: the search goes once round the rows and finds nothing.
        javax.swing.tree.DefaultMutableTreeNode root = new javax.swing.tree.DefaultMutableTreeNode("MARC");
        for (String group : new String[] {"1XX", "2XX", "6XX"})
            root.add(new javax.swing.tree.DefaultMutableTreeNode(group));
        javax.swing.JTree tree = new javax.swing.JTree(root);
        tree.setRootVisible(false);
        assertNull(new TreeSearchMatcher("zzz", true, false).getNextMatch(tree, 2, true, false));
    }

    @Test(timeout = 60000)
    public void multipleItemsBarcodesFollowTheFirst() throws Exception
    {
        Map reply = milstdprotocol.incrementBarcode("31234000000300", RecordType.ITEM, 2);
        assertEquals("ok", reply.get("status"));
        List barcodes = (List) reply.get("increment");
        assertEquals("31234000000301", barcodes.get(0));
        assertEquals("31234000000302", barcodes.get(1));

        assertTrue(!"ok".equals(milstdprotocol.incrementBarcode("3123A", RecordType.ITEM, 2).get("status")));
    }

    @Test(timeout = 60000)
    public void multipleItemsCopiesAreSavedByTheBibsSaveAll() throws Exception
    {
        // Attach New Item with Multiple Items: the first copy new, the others
        // made and linked by newitemdata; Save All creates each new link (saveNewRec).
        com.taltalix.record.WorkRec.Parent bib = (com.taltalix.record.WorkRec.Parent)
            com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        com.taltalix.record.ItemRecord first = (com.taltalix.record.ItemRecord)
            com.taltalix.record.WorkRec.getRecord(this, RecordType.ITEM);
        newitemdata data = newitemdata.getInstance();
        data.setMultiItems(true);
        data.setCopiesPerVolume(3);
        data.setFirstBarcode("31234000000500");
        data.updateNewItem(first);
        com.taltalix.common.record.LinkUtils.linkRecords(bib, first);
        assertEquals(2, data.createNewItemRecords((com.taltalix.record.BibRecord) bib, first));
        com.taltalix.common.record.RecordLink[] links = com.taltalix.common.record.LinkUtils.getNewLinks(bib);
        assertEquals(3, links.length);
        List<String> barcodes = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (com.taltalix.common.record.RecordLink link : links)
        {
            com.taltalix.record.WorkRec.Child copy = (com.taltalix.record.WorkRec.Child) link.getRecord();
            assertEquals(0, RecordUtils.createAndAttachRecord(bib, copy, false,
                new RecordUtils.DefaultUpdateHandler(null)));
            com.taltalix.record.WorkRec saved = com.taltalix.record.WorkRec.getRecord(this,
                copy.getRecordID(), com.taltalix.record.WorkRec.Op.READ);
            barcodes.add(com.taltalix.text.FieldUtils.getContent(saved, 'b'));
            ids.add(copy.getRecordID().toString());
        }
        data.initialize();
        assertEquals(java.util.Arrays.asList("31234000000500", "31234000000501", "31234000000502"), barcodes);
        assertEquals(0, com.taltalix.common.record.LinkUtils.getNewLinks(bib).length);
        // The bib, read again from the server, lists the copies (as Preserve Sort rewrites it).
        RecordUtils.reloadRecord(bib);
        List<String> items = new ArrayList<String>();
        for (com.taltalix.common.record.RecordLink link
                 : com.taltalix.common.record.LinkUtils.getLinksOfType(bib, RecordType.ITEM))
            items.add(link.getRecordID().toString());
        assertTrue(items.toString(), items.containsAll(ids));
    }

    @Test(timeout = 120000)
    public void remoteSearchesOnTheDisplay() throws Exception
    {
        StandInSession.runAlone(UpdateHoldingsOnTheDisplay.class);
    }

    /** The remote search's dialog on the display, in a JVM of its own (AWT loads there with DISPLAY). */
    public static class UpdateHoldingsOnTheDisplay
    {
        static
        {
            System.setProperty("java.awt.headless", "false");
        }

        @BeforeClass
        public static void startServer() throws Exception { RecordEditorListsTest.startServer(); }

        @AfterClass
        public static void stopAll() throws Exception { RecordEditorListsTest.stopAll(); }

        /** The MARC 850 fields of the remote record as the editor opens it (its WorkRec). */
        private List<String> holdings(milz39 z39, String entry)
        {
            com.taltalix.record.WorkRec record = RecordUtils.getWorkRec(this, RecordType.BIB,
                z39.getz39record(entry, new StringBuffer()), com.taltalix.record.WorkRec.Op.READ);
            List<String> fields = new ArrayList<String>();
            for (Object field : com.taltalix.text.FieldUtils.getVarFields(record, com.taltalix.common.fields.FieldSpecFactory.getVar('y')))
                if (((com.taltalix.text.VarField) field).getMARCTag() == 850)
                    fields.add(((com.taltalix.text.VarField) field).getContent());
            record.close();
            return fields;
        }

        @Test(timeout = 60000)
        public void updateHoldingsIsKeptInTheRecord() throws Exception
        {
            // Remote with LC and OCLC ticked, an author search in the search's dialog (milz39.search),
            // closed when complete: the OCLC entry's update type is 1, which enables the editor's
            // Tools > Update Holdings (Z39DataLoader: setUpdateTypeOCLC), the LC entries' 0.
            milz39 z39 = new milz39(null);
            java.lang.reflect.Field ticked = milz39.class.getDeclaredField("m_nTotalSelected");
            ticked.setAccessible(true);
            ticked.set(z39, 2);
            java.lang.reflect.Field dbs = milz39.class.getDeclaredField("m_SelectedDBs");
            dbs.setAccessible(true);
            ((int[]) dbs.get(z39))[1] = 2;
            z39.getZ39Tags();
            javax.swing.SwingUtilities.invokeLater(() -> z39.search("aausten"));
            CircProgramStartTest.click("Close");
            assertEquals(2, z39.getNumGroups());
            assertEquals("0", z39.getExtendedEntryInfo(0).get(2));
            List oclc = z39.getExtendedEntryInfo(1);
            assertEquals(java.util.Arrays.asList("Sense and sensibility / Jane Austen.", "3", "1", "OCLC"), oclc.subList(0, 4));

            // Update Holdings of the OCLC record gives it the library's holdings (850, its OCLC
            // symbol), which the record shows in the editor when it is retrieved again; the LC one has none.
            milz39.updateHoldings("B" + oclc.get(1));
            assertEquals(java.util.Arrays.asList("MAIN"), holdings(z39, "B3"));
            assertEquals(new ArrayList<String>(), holdings(z39, "B1"));
        }

        @Test(timeout = 60000)
        public void remoteSearchListsTheRemoteRecordsAndAutomaticOverlayFindsTheLocalBib() throws Exception
        {
            // The record search bar's Remote with LC ticked in its servers dialog, an author search in
            // the search's dialog (milz39.search), closed when complete, and the results as Z39DataLoader
            // reads them: one heading, two entries.
            milz39 z39 = new milz39(null);
            java.lang.reflect.Field ticked = milz39.class.getDeclaredField("m_nTotalSelected");
            ticked.setAccessible(true);
            ticked.set(z39, 1);
            assertEquals("a", z39.getZ39Tags().get(0));
            javax.swing.SwingUtilities.invokeLater(() -> z39.search("aausten"));
            CircProgramStartTest.click("Close");
            assertEquals(1, z39.getNumGroups());
            assertEquals(2, z39.getNumEntries());
            assertEquals("Austen, Jane, 1775-1817.", z39.getExtendedGroupInfo().get(0));
            List entries = z39.getExtendedEntryInfo(0);
            assertEquals(java.util.Arrays.asList("Pride and prejudice / Jane Austen.", "1"), entries.subList(0, 2));

            // The entry opened in the editor; Overlay > Automatic finds the local bib of its title and
            // overlays it with the remote record's fields, keeping its items.
            StringBuffer suffix = new StringBuffer();
            com.taltalix.record.WorkRec remote = RecordUtils.getWorkRec(this, RecordType.BIB,
                z39.getz39record("B" + entries.get(1), suffix), com.taltalix.record.WorkRec.Op.READ);
            assertTrue(milz39.enableAutomatic("B1", suffix.toString()));
            Z39Overlay overlay = new Z39Overlay();
            iiipanel editor = new iiipanel();
            com.taltalix.record.WorkRec local = overlay.getAutomaticRecord(editor, remote, "B1", suffix.toString());
            assertEquals("b1000001", local.getRecordID().toString());
            overlay.doOverlay(editor, remote, local, "B1", suffix.toString());
            assertTrue(com.taltalix.text.FieldUtils.getContent(local, 'p').contains("Oxford University Press"));
            assertEquals("i1000003", com.taltalix.common.record.LinkUtils.getLinksOfType(local, RecordType.ITEM)[0].getRecordID().toString());
            local.close();

            // Emma has no local bib: no candidate.
            com.taltalix.record.WorkRec emma = RecordUtils.getWorkRec(this, RecordType.BIB,
                z39.getz39record("B2", new StringBuffer()), com.taltalix.record.WorkRec.Op.READ);
            assertNull(overlay.getAutomaticRecord(editor, emma, "B2", "LC"));
            assertEquals("NO CANDIDATE", overlay.getMessage());
        }
    }

    @Test(timeout = 60000)
    public void editPinKeepsThePinInCryptForm() throws Exception
    {
        // The patron editor's Edit PIN, as its OK calls updatePIN: the PIN typed (in any case) is
        // kept in the server's crypt form, and the fields are no longer editable.
        pinfield pin = new pinfield(new iiipanel(), true);
        java.lang.reflect.Method update = pinfield.class.getDeclaredMethod("updatePIN", String.class);
        update.setAccessible(true);
        update.invoke(pin, "AbC1");
        String cipher = pin.getText();
        assertEquals(cipher, jcrypt.Jcrypt.crypt(cipher.substring(0, 2), "abc1"));
        java.lang.reflect.Field first = pinfield.class.getDeclaredField("m_PinField1");
        first.setAccessible(true);
        assertTrue(!((javax.swing.JTextField) first.get(pin)).isEditable());
    }

    @Test(timeout = 60000)
    public void modifyGroupOffersTheItemsFixedFieldsFromItsLocation() throws Exception
    {
        // A bib summary's Edit > Modify Group (recsummarypanel.doModifyGroup) on the selected items.
        List<com.taltalix.record.WorkRec> items = new ArrayList<com.taltalix.record.WorkRec>();
        for (String id : new String[] { "i1000003", "i1000005" })
            items.add(com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID(id), com.taltalix.record.WorkRec.Op.WRITE));
        EditSummary group = EditSummary.getInstance(items);
        com.taltalix.core.PopField field = null;
        for (java.awt.Component c : ((java.awt.Container) group.getComponent(0)).getComponents())
            if (c instanceof com.taltalix.core.PopField)
                field = (com.taltalix.core.PopField) c;
        assertEquals("79", field.getSelectedCode());
        assertEquals(5, field.getModel().size());

        // A location keyed in each row's cell (EditSummary.setFieldContent) and Save (updateRecords,
        // row by row); both items read back with it.
        EditSummaryTableModel rows = new EditSummaryTableModel();
        rows.setRecords(items, com.taltalix.common.fields.FieldSpecFactory.getSpec("79"));
        assertEquals(2, rows.getRowCount());
        for (int i = 0; i < 2; i++)
        {
            com.taltalix.text.FieldDocument cell = (com.taltalix.text.FieldDocument)
                rows.getActualValueAt(i, EditSummaryTableModel.DATA_COL);
            com.taltalix.text.FieldUtils.setContent(cell.getField(), "west");
            assertTrue(rows.updateRecord(i, null));
        }
        for (int i = 0; i < 2; i++)
        {
            items.get(i).close();
            com.taltalix.record.WorkRec saved = com.taltalix.record.WorkRec.getRecord(this,
                items.get(i).getRecordID(), com.taltalix.record.WorkRec.Op.READ);
            RecordUtils.reloadRecord(saved);
            assertEquals("west", com.taltalix.text.FieldUtils.getContent(saved, "79").trim());
        }
    }

    @Test(timeout = 60000)
    public void modifyGroupIncrementKeepsEachRowsOwnText() throws Exception
    {
        // Modify Group's Edit > Increment on a volume field (sum_edit_increment i=...Vbv): each
        // row below the selected one keeps its own text, with the count going on in its last number.
        List<com.taltalix.record.WorkRec> items = new ArrayList<com.taltalix.record.WorkRec>();
        for (String id : new String[] { "i1000003", "i1000005" })
            items.add(com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID(id), com.taltalix.record.WorkRec.Op.WRITE));
        EditSummary group = EditSummary.getInstance(items);
        group.setField(com.taltalix.common.fields.FieldSpecFactory.getSpec("v"));
        java.lang.reflect.Field model = EditSummary.class.getDeclaredField("m_TableModel");
        model.setAccessible(true);
        com.taltalix.text.RecordElement[] cells = new com.taltalix.text.RecordElement[2];
        String[] texts = { "v. 1", "copy 7" };
        for (int i = 0; i < 2; i++)
        {
            cells[i] = ((com.taltalix.text.FieldDocument) ((EditSummaryTableModel) model.get(group))
                .getActualValueAt(i, EditSummaryTableModel.DATA_COL)).getField();
            com.taltalix.text.FieldUtils.setContent(cells[i], texts[i]);
        }
        java.lang.reflect.Field increment = EditSummary.class.getDeclaredField("m_IncrementActn");
        increment.setAccessible(true);
        ((javax.swing.Action) increment.get(group)).actionPerformed(
            new java.awt.event.ActionEvent(group, java.awt.event.ActionEvent.ACTION_PERFORMED, "Increment"));
        assertEquals("v. 1", cells[0].getContent().trim());
        assertEquals("copy 2", cells[1].getContent().trim());
        for (com.taltalix.record.WorkRec item : items)
            item.close();
    }

    @Test(timeout = 60000)
    public void saveRefusesAFieldWhoseGroupTagTheRecordTypeLacks() throws Exception
    {
        // ENTER in a holdings record's field (RecordEditorKit.InsertFieldAction) adds a field tagged
        // '?' (labelled UNKNOWN); Save verifies the record (editrec.validateRecord) and refuses it
        // with the editor's message until the field has a tag of the record type.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("c1000030"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setEditable(true);
        editor.setCaretPosition(com.taltalix.text.FieldUtils.getVarField(rec, 'i').getStartOffset() + 1);
        com.taltalix.text.VarField fld = editor.insertField(com.taltalix.common.fields.FieldSpecFactory.getVar('?'));
        editor.setCaretPosition(fld.getTagElement().getEndOffset());
        editor.replaceSelection("an unknown field");
        final List<Object> said = new ArrayList<Object>();
        com.taltalix.text.RecordVerifier.Handler handler = new com.taltalix.text.RecordVerifier.Handler()
        {
            public boolean ignore(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
            public boolean canCorrect(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
            public boolean correct(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
            public void displayVerifyFailure(com.taltalix.text.RecordVerifier.Failure failure) { said.addAll(failure.getReason()); }
        };
        assertTrue(!RecordUtils.verifyRecord(rec, handler, true));
        assertEquals("[Field group tag '?' is invalid.]", said.toString());
        // The tag the editor's chooser offers for it (Note) passes.
        fld.getTagElement().setTag('n', true);
        assertTrue(RecordUtils.verifyRecord(rec, handler, true));
        rec.close();
    }

    @Test(timeout = 60000)
    public void backspaceKeepsTheFieldsTagIndicatorsAndLabel() throws Exception
    {
        // BACKSPACE (the kit's delete-previous, through the keymap) in b1000001's Subject 650 _0:
        // before the text and before the tag it takes nothing (no indicator, no hidden field-group
        // code, so the field keeps its group d); inside the text it takes the character before the caret.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setEditable(true);
        com.taltalix.text.MARCField subject = (com.taltalix.text.MARCField) com.taltalix.text.FieldUtils.getVarField(rec, 'd');
        javax.swing.Action backspace = editor.getKeymap().getAction(javax.swing.KeyStroke.getKeyStroke("pressed BACK_SPACE"));
        int text = subject.getSubfields().getStartOffset();
        for (int caret : new int[] { text, subject.getMARCTagElement().getStartOffset(), text + 2 })
        {
            editor.setCaretPosition(caret);
            backspace.actionPerformed(new java.awt.event.ActionEvent(editor, 0, null));
        }
        subject = (com.taltalix.text.MARCField) com.taltalix.text.FieldUtils.getVarField(rec, 'd');
        assertEquals("650 0", subject.getMARCTagElement().getText() + subject.getMARCIndicator1Element().getText()
            + subject.getMARCIndicator2Element().getText());
        assertEquals("Curtship|vFiction.", subject.getContent());
        rec.close();
    }

    @Test(timeout = 60000)
    public void theBibs008ShowsWithItsLabelOnOneLine() throws Exception
    {
        // b1000950's 008 is in the bib's field group y (Miscellaneous): the editor shows it with
        // that label, its fixed-layout parts (collapsed) side by side on one line.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000950"), com.taltalix.record.WorkRec.Op.READ);
        rec.load();
        RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setSize(1200, 2000);
        com.taltalix.text.SpecialField f008 = (com.taltalix.text.SpecialField) com.taltalix.text.FieldUtils.getVarField(rec, 'y');
        assertEquals(8, f008.getMARCTag());
        assertEquals("Miscellaneous", f008.getLabel());
        assertTrue(editoptions.sharedInstance().canView(f008));
        int text = f008.getSubfields().getStartOffset();
        java.awt.Rectangle first = editor.modelToView(text), last = editor.modelToView(text + 39);
        assertEquals(first.y, last.y);
        assertTrue(first + " " + last, last.x > first.x + 100);
        rec.close();
    }

    @Test(timeout = 60000)
    public void anIsbnAnotherBibHoldsIsADuplicateOnce() throws Exception
    {
        // Edit > Insert Field of a Standard No. (i) in b1000001: the field editor's OK asks for
        // duplicate checking (the record options' dup_check b=i); b1000950 holds the ISBN, so the
        // field's duplicate key searches the index i for it, once. An ISBN no other bib holds has none.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setEditable(true);
        editor.setCaretPosition(com.taltalix.text.FieldUtils.getVarField(rec, 'd').getStartOffset() + 1);
        com.taltalix.text.VarField fld = editor.insertField(com.taltalix.common.fields.FieldSpecFactory.getVar('i'));
        editor.setCaretPosition(fld.getTagElement().getEndOffset());
        editor.replaceSelection("0140434259");
        fld.enableDupCheck();
        assertEquals("i0140434259", fld.getDuplicateKey());
        assertNull(fld.getDuplicateKey());
        editor.setCaretPosition(fld.getEndOffset() - 1);
        editor.replaceSelection("5");
        fld.enableDupCheck();
        assertNull(fld.getDuplicateKey());
        rec.close();
    }

    @Test(timeout = 60000)
    public void summaryTableTurnsToSingleSelectionForTheHoldView() throws Exception
    {
        // A bib's Summary tab (recsummarypanel, not buildable headless) on View > h Hold: its table's
        // selection model, multiple intervals with a row selected, set to single selection.
        RowSelectionModel rows = new RowSelectionModel(new sumtablemodel(RecordType.ITEM));
        rows.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        rows.setSelectionInterval(1, 2);
        rows.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        assertEquals(1, rows.getMinSelectionIndex());
        assertEquals(1, rows.getMaxSelectionIndex());
    }

    @Test(timeout = 60000)
    public void summaryTableShiftClickUpwardSelectsTheRows() throws Exception
    {
        // Row 4 clicked, then row 2 shift-clicked: the table asks for the interval from 3 down to 1.
        RowSelectionModel rows = new RowSelectionModel(new sumtablemodel(RecordType.ITEM));
        rows.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        rows.setSelectionInterval(3, 1);
        assertEquals(1, rows.getMinSelectionIndex());
        assertEquals(3, rows.getMaxSelectionIndex());
    }

    @Test(timeout = 60000)
    public void editFieldOnAnItemsFixedFieldsOpensTheirOwnEditors() throws Exception
    {
        // Ctrl-E (RecordEditorKit.EditFieldAction) on a fixed field opens the field's own editor:
        // the list of codes for the status, the amount editor for the price (no multi field).
        com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000003"), com.taltalix.record.WorkRec.Op.READ);
        com.taltalix.text.FixField status = com.taltalix.text.FieldUtils.getFixField(item,
            com.taltalix.common.fields.FieldSpecFactory.getFix("88"));
        assertEquals("Select &Code", status.getAuxiliaryEditor().getAuxiliaryEditName());
        com.taltalix.text.FixField price = com.taltalix.text.FieldUtils.getFixField(item,
            com.taltalix.common.fields.FieldSpecFactory.getFix("62"));
        assertTrue(!com.taltalix.text.FieldUtils.canBeMulti(price));
        assertEquals(price, price.getAuxiliaryEditor());
    }

    @Test(timeout = 60000)
    public void templateSavedUnderANewCode() throws Exception
    {
        assertTrue(!TemplateUtils.checkTemplateCode("default", RecordType.ITEM));
        assertTrue(TemplateUtils.checkTemplateCode("westcopy", RecordType.ITEM));
        assertTrue(TemplateUtils.lockTemplate(RecordType.ITEM, "westcopy"));

        MilTemplate template = TemplateUtils.getTemplate(this, RecordType.ITEM, "default");
        template.setCode("westcopy");
        template.setDesc("West branch copy");
        assertTrue(TemplateUtils.saveTemplate(template, RecordBusyState.UNBUSY,
            new RecordUtils.DefaultUpdateHandler(null)));

        assertTrue(!TemplateUtils.checkTemplateCode("westcopy", RecordType.ITEM));
        MilTemplate saved = TemplateUtils.getTemplate(this, RecordType.ITEM, "westcopy");
        assertEquals("westcopy", saved.getCode());
        assertTrue(TemplateUtils.deleteTemplate(RecordType.ITEM, "westcopy"));
        assertNull(TemplateUtils.getTemplate(this, RecordType.ITEM, "westcopy"));
    }

    @Test(timeout = 60000)
    public void exportRecordWritesTheBibAsMarcThroughTheOutputTable() throws Exception
    {
        assertTrue(milstdprotocol.getB2MTabFilenames().contains("b2mtab.nosubj"));
        com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        String doc = milstdprotocol.doExportRecord(bib, "nosubj", ' ', "", "", "");
        java.io.InputStream in = com.taltalix.print.ServerByteStream.createByteStream(doc);
        String marc = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        in.close();
        assertEquals(Integer.parseInt(marc.substring(0, 5)), marc.length());
        assertTrue(marc.contains("Pride and prejudice") && marc.contains("245"));
        assertTrue(!marc.contains("Courtship"));

        assertEquals("", milstdprotocol.doExportRecord(bib, "nosuch", ' ', "", "", ""));
    }

    @Test(timeout = 60000)
    public void exportReadAfterTheDocumentIsDeletedFails() throws Exception
    {
        // Closing the stream deletes the server document; a second read gets an error, not empty data.
        com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        String doc = milstdprotocol.doExportRecord(bib, "nosubj", ' ', "", "", "");
        com.taltalix.print.ServerByteStream.createByteStream(doc).close();
        java.io.InputStream in = com.taltalix.print.ServerByteStream.createByteStream(doc);
        try
        {
            in.read();
            fail("read of a deleted document");
        }
        catch (java.io.IOException e)
        {
            assertTrue(e.getMessage().contains("No server document"));
        }
    }

    @Test(timeout = 60000)
    public void itemLinkedToAnAdditionalBibListsIt() throws Exception
    {
        // Edit > Link to additional bib record (editrec.LinkToAddtnlBibAction): link, save the item and
        // the bib; the item's Also linked to Bib record(s) (AdditionalLinksPanel) then lists both bibs.
        com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000004"), com.taltalix.record.WorkRec.Op.WRITE);
        com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.WRITE);
        assertTrue(!com.taltalix.common.record.LinkUtils.containsLink(bib, item.getRecordID()));
        com.taltalix.common.record.LinkUtils.linkRecords(bib, item);
        assertTrue(RecordUtils.updateRecord(item, new RecordUtils.DefaultUpdateHandler(null)));
        assertTrue(RecordUtils.updateRecord(bib, new RecordUtils.DefaultUpdateHandler(null)));
        item.close();
        bib.close();

        com.taltalix.record.WorkRec again = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000004"), com.taltalix.record.WorkRec.Op.READ);
        List<String> bibs = new ArrayList<String>();
        for (com.taltalix.common.record.RecordLink link
                 : com.taltalix.common.record.LinkUtils.getLinksOfType(again, RecordType.BIB))
            bibs.add(link.getRecordID().toString().substring(0, 8));
        assertTrue(bibs.contains("b1000001") && bibs.contains("b1000002"));
    }

    @Test(timeout = 60000)
    public void copyRecordOpensTheBibsFieldsAsANewRecordThatSaveNumbers() throws Exception
    {
        // Edit > Copy Record (CopyRecordAction.ParentHandler) with the template the chooser keeps.
        new NewRecordModel(RecordType.BIB).setTemplate("default");
        com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        com.taltalix.record.WorkRec copy = new CopyRecordAction.ParentHandler().copyRecord(null, bib);
        assertTrue(RecordUtils.isNewRecord(copy));
        assertEquals(com.taltalix.text.FieldUtils.getContent(bib, "t"), com.taltalix.text.FieldUtils.getContent(copy, "t"));
        assertEquals(com.taltalix.text.FieldUtils.getContent(bib, "a"), com.taltalix.text.FieldUtils.getContent(copy, "a"));
        assertTrue(com.taltalix.text.FieldUtils.getContent(copy, "t").contains("Pride and prejudice"));
        // the scanned article (article_tag y962) is not copied
        assertNull(com.taltalix.text.FieldUtils.getVarField(copy, 'y'));
        assertEquals(0, RecordUtils.createRecord(copy, new RecordUtils.DefaultUpdateHandler(null)));
        String number = copy.getRecordID().toString();
        assertTrue(number, number.startsWith("b") && !number.startsWith("b1000001"));
        copy.close();
    }

    @Test(timeout = 60000)
    public void transferAttachedMovesTheItemToTheOtherBib() throws Exception
    {
        // A bib summary's Edit > Transfer attached, once the other bib is chosen and OK pressed:
        // its task (TransferAttached.TransferTask) moves each item and saves it; the bibs, whose link is
        // kept in the item, are not saved.
        com.taltalix.record.WorkRec src = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        com.taltalix.record.WorkRec dst = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000002"), com.taltalix.record.WorkRec.Op.READ);
        com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000006"), com.taltalix.record.WorkRec.Op.WRITE);
        assertTrue(src.busy() && dst.busy());
        TransferAttached.m_logfile = new GenericLog("errlog", "transferattached.log", null, null,
            true, true, false, true, true, true);
        java.lang.reflect.Constructor<?> make = Class.forName("com.taltalix.TransferAttached$TransferTask")
            .getDeclaredConstructor(com.taltalix.record.WorkRec.class, com.taltalix.record.WorkRec.class,
                                    java.util.Set.class, iiipanel.class);
        make.setAccessible(true);
        // an item in use elsewhere (not locked here) fails to save: the task stops and keeps it on its bib
        com.taltalix.record.WorkRec inUse = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000005"), com.taltalix.record.WorkRec.Op.READ);
        ProgressDialog.Task task = (ProgressDialog.Task) make.newInstance(src, dst,
            new java.util.HashSet<Object>(java.util.Arrays.asList(inUse)), null);
        task.doTask();
        java.lang.reflect.Method error = task.getClass().getDeclaredMethod("getErrorRecID");
        error.setAccessible(true);
        assertEquals("i1000005", String.valueOf(error.invoke(task)).substring(0, 8));
        assertEquals(0, task.getValue());

        task = (ProgressDialog.Task) make.newInstance(src, dst,
            new java.util.HashSet<Object>(java.util.Arrays.asList(item)), null);
        task.doTask();
        assertEquals(null, error.invoke(task));
        dst.close();
        src.close();

        com.taltalix.record.WorkRec moved = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000006"), com.taltalix.record.WorkRec.Op.READ);
        RecordUtils.reloadRecord(moved);
        assertEquals("b1000002", com.taltalix.common.record.LinkUtils.getLink(moved, 0, RecordType.BIB)
            .toString().substring(0, 8));
        assertEquals(1, com.taltalix.common.record.LinkUtils.getLinkCount(moved, RecordType.BIB));
        assertTrue(linked("b1000002").contains("i1000006"));
        assertTrue(!linked("b1000001").contains("i1000006"));
        com.taltalix.record.WorkRec kept = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("i1000005"), com.taltalix.record.WorkRec.Op.READ);
        RecordUtils.reloadRecord(kept);
        assertEquals("b1000001", com.taltalix.common.record.LinkUtils.getLink(kept, 0, RecordType.BIB)
            .toString().substring(0, 8));
        assertTrue(!linked("b1000002").contains("i1000005"));
    }

    @Test(timeout = 60000)
    public void aHoldTransferredWithAttachedRecordsJoinsTheOtherBibsHolds() throws Exception
    {
        // Transfer attached with a hold selected puts b1000001's hold field (tag 8) among b1000002's,
        // ordered by their dates placed (yyyyMMddHHmmss).
        com.taltalix.record.WorkRec src = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        com.taltalix.record.WorkRec dst = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000002"), com.taltalix.record.WorkRec.Op.READ);
        RecordUtils.reloadRecord(src);
        RecordUtils.reloadRecord(dst);
        com.taltalix.common.fields.FieldSpec.Var spec = com.taltalix.common.fields.FieldSpecFactory.getVar('8');
        com.taltalix.text.HoldField hold = (com.taltalix.text.HoldField) com.taltalix.text.FieldUtils.getVarFields(src, spec).get(0);
        com.taltalix.text.FieldUtils.insertField(dst, hold);
        List holds = com.taltalix.text.FieldUtils.getVarFields(dst, spec);
        assertEquals(2, holds.size());
        assertEquals("20230105090000", ((com.taltalix.text.HoldField) holds.get(0)).getPlacedDate());
        assertEquals("20240110090000", ((com.taltalix.text.HoldField) holds.get(1)).getPlacedDate());
        dst.close();
        src.close();
    }

    @Test(timeout = 60000)
    public void aHoldSavedWithTheOtherBibLeavesItsBibOnTheServer() throws Exception
    {
        // Transfer attached saves b1000002 with b1000001's hold field (tag 8): the server's hold follows
        // it, as the bibs read from the server show; saved back with b1000001 (it stays second among
        // b1000002's, where [holds] has it), it returns.
        com.taltalix.common.fields.FieldSpec.Var spec = com.taltalix.common.fields.FieldSpecFactory.getVar('8');
        String[] bibs = { "b1000001", "b1000002", "b1000001" };
        for (int i = 1; i < bibs.length; i++)
        {
            com.taltalix.record.WorkRec src = RecordUtils.getServerRecord(this, com.taltalix.record.RecordID.getRecordID(bibs[i - 1]));
            com.taltalix.record.WorkRec dst = com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID(bibs[i]), com.taltalix.record.WorkRec.Op.WRITE);
            dst.load();
            com.taltalix.text.FieldUtils.insertField(dst, (com.taltalix.text.HoldField) com.taltalix.text.FieldUtils.getVarFields(src, spec).get(i - 1));
            assertTrue(RecordUtils.updateRecord(dst, new RecordUtils.DefaultUpdateHandler(null)));
            dst.close();
            assertEquals(i == 1 ? 2 : 1, com.taltalix.text.FieldUtils.getVarFields(RecordUtils.getServerRecord(this, dst.getRecordID()), spec).size());
            assertEquals(i == 1 ? 0 : 1, com.taltalix.text.FieldUtils.getVarFields(RecordUtils.getServerRecord(this, src.getRecordID()), spec).size());
        }
    }

    @Test(timeout = 60000)
    public void aCoursesDatesAreKeyedSavedAndReadBack() throws Exception
    {
        // r1000081's Course Begin and End Date (90, 91), keyed in the editor as the keys type them,
        // overwriting; Save, and the server's record holds them.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("r1000081"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        final RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setEditable(true);
        editor.setOverwriting(true, false);
        for (String fixnum : new String[] { "90", "91" })
        {
            editor.setCaretPosition(com.taltalix.text.FieldUtils.getFixField(rec,
                com.taltalix.common.fields.FieldSpecFactory.getFix(fixnum)).getStartOffset());
            for (final char c : (fixnum.equals("90") ? "091526" : "121826").toCharArray())
                javax.swing.SwingUtilities.invokeAndWait(() -> editor.replaceSelection(String.valueOf(c)));
        }
        assertTrue(RecordUtils.updateRecord(rec, new RecordUtils.DefaultUpdateHandler(null)));
        rec.close();
        com.taltalix.record.WorkRec saved = RecordUtils.getServerRecord(this, rec.getRecordID());
        assertEquals("09152026", com.taltalix.text.FieldUtils.getContent(saved, "90").trim());
        assertEquals("12182026", com.taltalix.text.FieldUtils.getContent(saved, "91").trim());
    }

    @Test(timeout = 60000)
    public void aCoursesDateOfDayZeroIsRefusedBySave() throws Exception
    {
        // r1000081's Course Begin Date (90) keyed as 09-00-2026: Save's verification refuses it.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("r1000081"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        final RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setEditable(true);
        editor.setOverwriting(true, false);
        editor.setCaretPosition(com.taltalix.text.FieldUtils.getFixField(rec,
            com.taltalix.common.fields.FieldSpecFactory.getFix("90")).getStartOffset());
        for (final char c : "090026".toCharArray())
            javax.swing.SwingUtilities.invokeAndWait(() -> editor.replaceSelection(String.valueOf(c)));
        assertEquals("09002026", com.taltalix.text.FieldUtils.getContent(rec, "90").trim());
        final List<Object> said = new ArrayList<Object>();
        com.taltalix.text.RecordVerifier.Handler handler = new com.taltalix.text.RecordVerifier.Handler()
        {
            public boolean ignore(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
            public boolean canCorrect(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
            public boolean correct(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
            public void displayVerifyFailure(com.taltalix.text.RecordVerifier.Failure failure) { said.addAll(failure.getReason()); }
        };
        assertTrue(said.toString(), !RecordUtils.verifyRecord(rec, handler, true));
        rec.close();
    }

    @Test(timeout = 60000)
    public void theAuthorityEditorHasItsMarcFormat() throws Exception
    {
        // File > New Record > Authority Record: the editor reads the record's MARC type (fixed field
        // 111) and the authority format file (marcfmt a), whose fields offer Tools > MARC info and
        // check the subfields of the heading (100: a, ..., t, not w).
        com.taltalix.record.WorkRec rec = TemplateUtils.getTemplate(this, RecordType.AUTHORITY, "default").getRecord();
        new RecordEditorPane().setRecord(rec);
        assertEquals("MARC Type", fixflds.getName("111"));
        assertTrue(MARCFormatManager.hasFormatFile(RecordType.AUTHORITY, com.taltalix.text.FieldUtils.getMARCType(rec.getDocument())));
        com.taltalix.util.CharacterRange subfields = MARCFormatManager.getSubfieldRange(com.taltalix.text.FieldUtils.getVarField(rec, 'a'));
        assertTrue(subfields.contains('t') && !subfields.contains('w'));
    }

    @Test(timeout = 60000)
    public void anOrdersFieldsOfTagOneKeepTheirOrderWhenSorted() throws Exception
    {
        // The record's fields are sorted as it is opened; two fields tagged 1 stay as they were.
        List<com.taltalix.common.fields.FieldSpec.Var> fields = new ArrayList<com.taltalix.common.fields.FieldSpec.Var>();
        fields.add(com.taltalix.common.fields.FieldSpecFactory.getVar('1', "adult"));
        fields.add(com.taltalix.common.fields.FieldSpecFactory.getVar('1', "juv"));
        recordsorter.sortVarFields(RecordType.ORDER, fields);
        assertEquals("adult", fields.get(0).getContent());
        assertEquals("juv", fields.get(1).getContent());
    }

    private List<String> linked(String bibID)
    {
        com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID(bibID), com.taltalix.record.WorkRec.Op.READ);
        RecordUtils.reloadRecord(bib);
        List<String> items = new ArrayList<String>();
        for (com.taltalix.common.record.RecordLink link
                 : com.taltalix.common.record.LinkUtils.getLinksOfType(bib, RecordType.ITEM))
            items.add(link.getRecordID().toString().substring(0, 8));
        return items;
    }

    private static List<String> codes(List entries)
    {
        List<String> codes = new ArrayList<String>();
        for (Object entry : entries)
            codes.add(((Verificationcodes.Entry) entry).getCode());
        return codes;
    }
}

package com.taltalix.bool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.taltalix.StandInSession;
import com.taltalix.iiicachedtablemodel;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.QueryToken;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.ojm.Marshalling;
import com.taltalix.milrangepanel;
import com.taltalix.tablemanager;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.record2.RecordType;

/**
 * Create Lists' searches: Auto-Search (with the environment value create_lists_2_0=true), the
 * review-file definitions of a JSON file, each searched into its review file as autoSearchFor's task
 * does; and Search Records' query (and an author index range typed into its range panel, and an item location chosen
 * from its list), searched into its review file as the search panel's task does.
 */
public class CreateListsAutoSearchTest
{
    @Test(timeout = 120000)
    public void autoSearchFillsTheReviewFilesOfTheDefinitionsRead() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in a JVM of their own (the review files are the data service's). */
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

        @Test(timeout = 60000)
        public void aLetterTypedInTheReviewFilesTableLeavesTheFileNumberToSelect() throws Exception
        {
            // The review-file table's row selector (boolmanagerPanel's tablemanager): "q" then "8"
            // typed in the table select file 8; the letter is not taken into the number.
            Vector<Object> files = new Vector<Object>();
            for (int i = 1; i <= 8; i++)
                files.add("file " + i);
            JTable table = new JTable(new iiicachedtablemodel(files) {
                public String[] getOrderedCaptions() { return new String[] { "Name" }; }
                public Object getFieldDataFromObject(Object o, String caption) { return o; }
                public int getExpectedNumberObjects() { return 8; }
                public Vector createData(int begin, int end, String timeStamp) { return new Vector(); }
                public int getWeight(String caption) { return 1; }
            });
            tablemanager manager = new tablemanager(table, new JScrollPane(table), false);
            for (char c : "q8".toCharArray())
                for (KeyListener listener : table.getKeyListeners())
                    listener.keyTyped(new KeyEvent(table, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, c));
            manager.flushRowSelector();
            assertEquals(7, table.getSelectedRow());
        }

        @Test(timeout = 60000)
        public void definitionsOfAJsonFileAreSearched() throws Exception
        {
            // The file as a script writes it (the marshaller Auto-Search reads with): review file 3,
            // the orders of a range.
            File json = File.createTempFile("autosearch", ".json");
            json.deleteOnExit();
            ReviewFile wanted = ReviewFile.builder().forId(3).named("Orders by script").definedBy(
                ReviewFileDefinition.builder().retrievingRecordsOfType(RecordType.ORDER)
                    .belongingToRange("o1000020-o1000042").build()).build();
            try (Writer out = Files.newWriter(json, Charsets.UTF_8))
            {
                GsonMarshaller.buildUsing(Marshalling.BUILDER).marshalTo(Arrays.asList(wanted), out);
            }
            ReviewFile read = CreateListsScripting.reviewFilesFrom(json).iterator().next();
            assertEquals("Orders by script", read.name().get());
            // The search as the task runs it fills the file with the range's orders.
            BoolManager bool = boolmanagerPanel.getBoolManager();
            new MatchSaver(null).assignRecordsTo(read, null);
            assertEquals(3, bool.getEntries(3, 0, 10).size());
            // A file that is no JSON gives no definitions.
            File text = File.createTempFile("autosearch", ".txt");
            text.deleteOnExit();
            Files.write("not a definition", text, Charsets.UTF_8);
            assertTrue(!CreateListsScripting.reviewFilesFrom(text).iterator().hasNext());
        }

        @Test(timeout = 60000)
        public void searchRecordsFillsAnEmptyFileWithTheBibsThatPassItsCondition() throws Exception
        {
            // Search Records into the empty file 4: Bibliographic Best Title has "pride", as the
            // classic editor's row gives it, over the bibs' range.
            PartialQuery query = PartialQuery.from(QueryToken.TARGET_START, RecordSpec.matchingRecordsOfType(RecordType.BIB),
                TargetSpec.Type.ID, 66001, QueryToken.TERM_START, Operator.HAS, ImmutableList.of("pride"),
                QueryToken.TERM_END, QueryToken.TARGET_END);
            boolqueryinfo info = boolqueryinfo.Create.withNameQueryRangeAndType("pride search", query,
                "b1000001x-b10009504", com.taltalix.record.RecordType.BIB);
            BoolStatus status = new MatchSaver(null).assignRecordsTo(
                ReviewFile.builder().forId(4).named("pride search").definedBy(info.asReviewFileDefinition()).build(), null);
            assertEquals('c', status.getStatusCode());
            // Of b1000001 (Pride and prejudice), b1000002 and b1000950 only the first is kept.
            List<BoolEntry> entries = new ArrayList<BoolEntry>(boolmanagerPanel.getBoolManager().getEntries(4, 0, 10));
            assertEquals(1, entries.size());
            assertEquals(1000001, entries.get(0).getRecordKey().getRecordNumber());
        }

        @Test(timeout = 60000)
        public void anItemLocationChosenFromItsListFindsTheItemsThere() throws Exception
        {
            // Search Records of items: Item Location (79) equal to main chosen from the Value A
            // list, which gives the code padded as an index file's ("main "), over the items' range.
            PartialQuery query = PartialQuery.from(QueryToken.TARGET_START, RecordSpec.matchingRecordsOfType(RecordType.ITEM),
                TargetSpec.Type.ID, 79, QueryToken.TERM_START, Operator.EQUALS, ImmutableList.of("main ", ""),
                QueryToken.TERM_END, QueryToken.TARGET_END);
            boolqueryinfo info = boolqueryinfo.Create.withNameQueryRangeAndType("items at main", query,
                "i10000033-i10000094", com.taltalix.record.RecordType.ITEM);
            new MatchSaver(null).assignRecordsTo(
                ReviewFile.builder().forId(4).named("items at main").definedBy(info.asReviewFileDefinition()).build(), null);
            // the six items at main; i1000004, at west, is left out
            assertEquals(6, boolmanagerPanel.getBoolManager().getEntries(4, 0, 10).size());
        }

        @Test(timeout = 60000)
        public void anAuthorIndexRangeFindsPrideAndPrejudice() throws Exception
        {
            // Search Records' range as the Search button takes it: Index, Author (the first index),
            // "Austen" to "Austen" typed; determineRange gives the ends normalized by the tag's rule.
            boolqueryinfo info = boolqueryinfo.Create.withNameAndEmptyQuery("austen index");
            info.setRecordType(com.taltalix.record.RecordType.BIB);
            boolinfopanel panel = new boolinfopanel(info, boolinfopanel.Params.whenAppendingIs(false));
            panel.startPanel();
            Container range = (Container) shown(panel, milrangepanel.class).get(0);
            ((JComboBox<?>) shown(range, JComboBox.class).get(0)).setSelectedItem(milrangepanel.INDEX_STR);
            for (Component field : shown(range, JTextField.class))
                ((JTextField) field).setText("Austen");
            new MatchSaver(null).assignRecordsTo(ReviewFile.builder().forId(3).named("austen index")
                .definedBy(panel.getBoolInfo().asReviewFileDefinition()).build(), null);
            List<BoolEntry> entries = new ArrayList<BoolEntry>(boolmanagerPanel.getBoolManager().getEntries(3, 0, 10));
            assertEquals(1, entries.size());
            assertEquals(1000001, entries.get(0).getRecordKey().getRecordNumber());
        }

        /** The components of a type that a panel shows (a card layout's current card only), in order. */
        private static List<Component> shown(Container in, Class<?> type)
        {
            List<Component> found = new ArrayList<Component>();
            for (Component c : in.getComponents())
            {
                if (c.isVisible() && type.isInstance(c))
                    found.add(c);
                else if (c.isVisible() && c instanceof Container)
                    found.addAll(shown((Container) c, type));
            }
            return found;
        }
    }
}

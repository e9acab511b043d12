package com.taltalix.cat.spinelabel;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.border.TitledBorder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.StandInSession;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

/**
 * Spine labels queued from the record editor (Tools > Queue Spine Labels to Print, offered when the
 * login uses print templates for spine labels): the label of an item as the queue holds it, from
 * the item and its bib as the stand-in serves them, and Find in the queues dialog.
 */
public class SpineLabelsTest
{
    @Test(timeout = 120000)
    public void queuedLabelCarriesTheItemsCallNumberAndTitle() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** A call number that ends in a dot after its class digits, and a location code shorter than three. */
    @Test
    public void callNumberEndingInADotAndAShortLocationMakeTheLabelsParts()
    {
        assertEquals("[PR, 4034 , , , ]", java.util.Arrays.toString(SpiffySpineUtils.separateCallNumberField("PR4034 .")));
        assertEquals("[QA, 76, ., , ]", java.util.Arrays.toString(SpiffySpineUtils.separateCallNumberField("QA76.")));
        assertEquals("w  ", SpiffySpineUtils.getItemFix79Len3("w"));
    }

    /** The checks, in a JVM of their own (the records are opened through the client's session). */
    public static class InOwnJvm
    {
        static
        {
            // Before AWT loads: the queues dialog opens on DISPLAY.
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

        /**
         * The developers' program shows the session's queues as View Spine Label Queues does (their
         * tables need the client's session); Find counts the labels of a queue that match.
         */
        @Test(timeout = 60000)
        public void findInTheQueuesDialogCountsTheMatchingLabels() throws Exception
        {
            SpiffySpineLabel label = new SpiffySpineLabel();
            label.setItemRecordName("i1000003");
            label.setBibmodelTitle("Pride and prejudice / Jane Austen.");
            ((SpiffySpineLabelQueue) SpiffySpineLabelQueues.getInstance().get(QueueNumber.Q1)).add(label);
            SpiffySpineQueuesDialog.main(new String[0]);
            SpiffySpineQueuesPanel.SearchPanel[] search = new SpiffySpineQueuesPanel.SearchPanel[1];
            while (search[0] == null)
            {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Window window : Window.getWindows())
                        if (window.isShowing() && window instanceof SpiffySpineQueuesDialog)
                            search[0] = find((Container) window);
                });
            }
            assertEquals("Search - 1 found", findTitle(search[0], "pride"));
            // A title that no label has.
            assertEquals("Search - 0 found", findTitle(search[0], "emma"));
        }

        private static SpiffySpineQueuesPanel.SearchPanel find(Container container)
        {
            SpiffySpineQueuesPanel.SearchPanel found = null;
            for (Component child : container.getComponents())
                if (found == null)
                    found = child instanceof SpiffySpineQueuesPanel.SearchPanel ? (SpiffySpineQueuesPanel.SearchPanel) child
                            : child instanceof Container ? find((Container) child) : null;
            return found;
        }

        /** Keys a title into the search panel, presses Find and answers the panel's title. */
        private static String findTitle(SpiffySpineQueuesPanel.SearchPanel search, String title) throws Exception
        {
            EventQueue.invokeAndWait(() -> {
                search.getTitleTextField().setText(title);
                search.getFindBtn().doClick();
            });
            return ((TitledBorder) search.getBorder()).getTitle();
        }

        @Test(timeout = 60000)
        public void labelOfItemI1000003() throws Exception
        {
            ItemRecord item = (ItemRecord) RecordManager.Utils.openRecord(this, new RecordID(RecordType.ITEM, 1000003), RecordOp.READ);
            BibRecord bib = (BibRecord) RecordManager.Utils.openRecord(this, new RecordID(RecordType.BIB, 1000001), RecordOp.READ);
            item.load();
            bib.load();
            SpiffySpineLabel label = new SpiffySpineLabel(item, bib);
            assertEquals("i1000003", label.getItemRecordName().substring(0, 8));
            assertEquals("PR4034 .P7 1813", label.getCallField());
            assertEquals("PR", label.getCallAlphaStart());
            // The library's name, the accounting unit's; a unit the system lacks has no name file.
            assertEquals("Taltalix Public Library", label.getAcctname());
            assertEquals(null, com.taltalix.milcatprotocol.getIIIDBDataFile("acct9//acctname"));
            // Without both records no label is made.
            assertEquals("", new SpiffySpineLabel(item, null).getCallField());
            item.close();
            bib.close();
        }
    }
}

package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.record.delete.ChildRecordDeleter;
import com.taltalix.record.delete.DeletionResult;
import com.taltalix.record2.RecordLinkManager;

/**
 * Deleting a child record as the Delete Records screen does, against the central-server stand-in:
 * an item is locked and deleted; an item that does not exist is reported with a message and
 * nothing is deleted.
 */
public class ChildRecordDeleteTest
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
    public void itemIsDeletedAndAMissingOneReported() throws Exception
    {
        ChildRecordDeleter deleter = new ChildRecordDeleter(ApplicationContext.Registry.lookup().getRecordManager(),
            BeanLoader.loadBean(RecordLinkManager.class), false);
        DeletionResult result = deleter.delete(RecordID.getRecordID("i1000004"));
        assertTrue(String.valueOf(result.message()), result.isSuccessful());

        DeletionResult again = new ChildRecordDeleter(ApplicationContext.Registry.lookup().getRecordManager(),
            BeanLoader.loadBean(RecordLinkManager.class), false).delete(RecordID.getRecordID("i1000004"));
        assertFalse(again.isSuccessful());
        assertNotNull(again.message());
    }
    @Test(timeout = 30000)
    public void bibIsDeletedWithItsAttachedRecords() throws Exception
    {
        // File > Delete Bibliographic Record ("... and all attached records?"), as DeleteRecordAction's handler deletes
        RecordManager manager = ApplicationContext.Registry.lookup().getRecordManager();
        WorkRec bib = (WorkRec) RecordManager.Utils.openRecord(manager, this, RecordID.getRecordID("b1000070"), RecordOp.WRITE);
        assertTrue(new DeleteRecordAction.DefaultHandler().deleteRecord(null, bib));
        for (String id : new String[] {"b1000070", "c1000071", "o1000072"})
            assertEquals(id, RecordStatus.DELETED, ((WorkRec) RecordManager.Utils.openRecord(manager, this, RecordID.getRecordID(id), RecordOp.READ)).getStatusType());
        // the deleted record holds no lock, so Delete refuses it a second time (RecordUtils.deleteRecord)
        assertFalse(bib.isLocked());
        // the jobs that walk the records skip the deleted ones: another bib's headings are verified
        WorkRec other = (WorkRec) RecordManager.Utils.openRecord(manager, this, RecordID.getRecordID("b1000002"), RecordOp.READ);
        assertFalse(milstdprotocol.verifyHeadings(other).isEmpty());
    }

    @Test(timeout = 30000)
    public void scannedBarcodeFindsItsItem() throws Exception
    {
        // Delete Records' File > Scan/Delete Items looks a scanned barcode up as ScanDeleteItems.searchForBarcode does
        SearchConnection conn = LocalSearchConnection.getInstance();
        SearchConnection.SearchHandle handle = new SearchConnection.SearchHandle();
        assertFalse(conn.sendSearch("b31234000000045|", SearchConnection.START, handle));
        assertEquals(1, handle.getEntryCount());
        java.util.List entries = new java.util.ArrayList();
        conn.loadEntries("b31234000000045|", 1, 1, entries, 'a', "B", 0, 0, handle);
        assertEquals("i1000006", ((indexentry) entries.get(0)).getRecnum());
        // a barcode no item has
        conn.sendSearch("b99999|", SearchConnection.START, handle);
        assertEquals(0, handle.getEntryCount());
    }

    @Test(timeout = 30000)
    public void reviewFileToDeleteIsReadWithItsRecordsAndType() throws Exception
    {
        // Go > Administration > Delete Records, Start on a review file: the file as the panel reads it
        com.taltalix.bool.boolfile file = new com.taltalix.bool.boolfile(milstdprotocol.listSingleReviewFile(2));
        assertEquals(2, file.getIndex());
        assertEquals("Items at all locations", file.getName());
        assertEquals(com.taltalix.record.RecordType.ITEM, file.getRecordType());
        assertTrue(file.getCurrentNumberRecords() >= 1);
        // the run's log of deleted records
        assertTrue(milstdprotocol.prepareDeleteRecords(java.util.Arrays.asList("i1000003")));
        assertTrue(milstdprotocol.logRecordDeletion("i1000003\n"));
        // a review file that is not there
        assertEquals(null, milstdprotocol.listSingleReviewFile(99));
    }

    @Test(timeout = 30000)
    public void aRowNumberTypedInTheReviewListShowsThatRecord() throws Exception
    {
        // Delete Records' list of review file 1 as Start builds it; the screen shows the record of
        // each finished selection change, as deleterecspanel's listener does.
        final com.taltalix.bool.deleterecsboolreview list = new com.taltalix.bool.deleterecsboolreview(
            new com.taltalix.bool.boolfile(milstdprotocol.listSingleReviewFile(1)));
        final RecordID[] shown = new RecordID[1];
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                list.startPanel();
                list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                    public void valueChanged(javax.swing.event.ListSelectionEvent e)
                    {
                        if (!e.getValueIsAdjusting())
                            shown[0] = list.getSelectedRecord();
                    }
                });
                // "2" typed in the list selects its second row (b10000021, Citizen Kane)
                javax.swing.JTable table = (javax.swing.JTable) ((javax.swing.JScrollPane) list.getComponent(0))
                    .getViewport().getView();
                list.keyPressed(new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_2, '2'));
            }
        });
        // the typed number is taken when the key timer runs out (750 ms)
        for (int i = 0; i < 40 && shown[0] == null; i++)
            Thread.sleep(100);
        assertNotNull(shown[0]);
        assertEquals(1000002, shown[0].getRecordNumber());
    }
}

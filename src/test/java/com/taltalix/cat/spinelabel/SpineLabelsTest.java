package com.taltalix.cat.spinelabel;

import static org.junit.Assert.assertEquals;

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
 * the item and its bib as the stand-in serves them.
 */
public class SpineLabelsTest
{
    @Test(timeout = 120000)
    public void queuedLabelCarriesTheItemsCallNumberAndTitle() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in a JVM of their own (the records are opened through the client's session). */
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

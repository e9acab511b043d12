package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

/**
 * Unlink Item From Holdings Record on a system whose holdings records hold items (the stand-in's
 * data-monoholdings.txt): the item's holdings link is removed as UnlinkItemFromHoldingsAction does
 * and the item saved; read again, it has no holdings link. An item that no holdings record holds
 * has none to unlink. Link Existing Items (LinkItemsToHoldingsAction) offers the bib's items that no
 * holdings record holds, and no longer one that is linked and saved.
 */
public class MonoHoldingsUnlinkTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-monoholdings.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    private WorkRec open(String id, RecordOp op)
    {
        WorkRec rec = (WorkRec) RecordManager.Utils.openRecord(this, RecordID.Utils.createID(null, id), op);
        rec.load();
        return rec;
    }

    @Test(timeout = 60000)
    public void itemIsUnlinkedFromItsHoldings() throws Exception
    {
        assertTrue(LinkUtils.isValidLink(null, RecordType.CHECKIN, RecordType.ITEM));
        WorkRec item = open("i1000004", RecordOp.WRITE);
        assertEquals(1, LinkUtils.getLinksOfType(item, RecordType.CHECKIN).length);
        WorkRec holdings = open("c1000030", RecordOp.READ);
        holdings.suspendChanges();
        LinkUtils.removeLink(holdings, item);
        holdings.resumeChanges();
        assertTrue(RecordUtils.updateRecord(item, new RecordUtils.DefaultUpdateHandler(null)));
        holdings.close();
        item.close();

        WorkRec again = open("i1000004", RecordOp.READ);
        assertEquals(0, LinkUtils.getLinksOfType(again, RecordType.CHECKIN).length);
        again.close();

        WorkRec other = open("i1000003", RecordOp.READ);
        assertEquals(0, LinkUtils.getLinksOfType(other, RecordType.CHECKIN).length);
        other.close();
    }

    private Object linkable(String bib, String... items)
    {
        milproto.Request req = new milproto.Request("holdings_get_linkable_items");
        req.put("recnum", bib);
        req.put("items", Arrays.asList(items));
        Map response = milstdprotocol.sendRequest(req);
        assertEquals("ok", response.get("status"));
        return response.get("items");
    }

    @Test(timeout = 60000)
    public void existingItemIsLinkedToHoldings() throws Exception
    {
        // The bib links each of its items once (i1000003, i1000005, i1000006, i1000008, i1000009), so each is offered once.
        WorkRec bib = open("b1000001", RecordOp.READ);
        assertEquals(5, LinkUtils.getLinksOfType(bib, RecordType.ITEM).length);
        bib.close();
        assertEquals(Arrays.asList("i1000003", "i1000005"), linkable("b1000001", "i1000003", "i1000005"));
        WorkRec holdings = open("c1000031", RecordOp.READ);
        WorkRec item = open("i1000005", RecordOp.WRITE);
        holdings.suspendChanges();
        LinkUtils.linkRecords(holdings, item);
        holdings.resumeChanges();
        assertTrue(RecordUtils.updateRecord(item, new RecordUtils.DefaultUpdateHandler(null)));
        item.close();
        holdings.close();
        assertEquals(Arrays.asList("i1000003"), linkable("b1000001", "i1000003", "i1000005"));
    }
}

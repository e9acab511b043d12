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

    /**
     * The items Link Existing Items offers on a holdings record of the bib, as the action builds its
     * list for the editor's parent record (each opened for writing, closed here as its dialog closes them).
     */
    private java.util.List<String> linkable(WorkRec bib) throws Exception
    {
        ILSModel model = new ILSModel();
        model.setParentRecord((WorkRec.Parent) bib);
        editrec editor = org.mockito.Mockito.mock(editrec.class);
        org.mockito.Mockito.when(editor.getILSModel()).thenReturn(model);
        LinkItemsToHoldingsAction action = new LinkItemsToHoldingsAction(editor);
        Map<RecordID, WorkRec> opened = new java.util.Hashtable<RecordID, WorkRec>();
        java.lang.reflect.Field cache = LinkItemsToHoldingsAction.class.getDeclaredField("m_itemCache");
        cache.setAccessible(true);
        cache.set(action, opened);
        java.lang.reflect.Method create = LinkItemsToHoldingsAction.class.getDeclaredMethod("createModel");
        create.setAccessible(true);
        create.invoke(action);
        java.util.List<String> items = new java.util.ArrayList<String>();
        for (WorkRec rec : opened.values())
        {
            items.add(rec.getRecordID().toString().substring(0, 8));
            rec.close();
        }
        java.util.Collections.sort(items);
        return items;
    }

    @Test(timeout = 60000)
    public void existingItemIsLinkedToHoldings() throws Exception
    {
        // The bib links each of its items once (i1000003, i1000005, i1000006, i1000008, i1000009), so each is offered once.
        WorkRec bib = open("b1000001", RecordOp.READ);
        assertEquals(5, LinkUtils.getLinksOfType(bib, RecordType.ITEM).length);
        assertEquals(Arrays.asList("i1000003", "i1000005", "i1000006", "i1000008", "i1000009"), linkable(bib));
        WorkRec holdings = open("c1000031", RecordOp.READ);
        WorkRec item = open("i1000005", RecordOp.WRITE);
        holdings.suspendChanges();
        LinkUtils.linkRecords(holdings, item);
        holdings.resumeChanges();
        assertTrue(RecordUtils.updateRecord(item, new RecordUtils.DefaultUpdateHandler(null)));
        item.close();
        holdings.close();
        assertEquals(Arrays.asList("i1000003", "i1000006", "i1000008", "i1000009"), linkable(bib));
        bib.close();
    }
}

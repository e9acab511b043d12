package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordID;

/**
 * A bib's holds tab on a system with multi-bib holds (data-multibibhold.txt): a hold modified or
 * cancelled there leaves its patron's record busy, and the tab frees the patrons it changed
 * (milholdinfopanel.cancelHolds, MilholdinfoModifyHoldsTaskRunner.processResults).
 */
public class MultiBibHoldsTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-multibibhold.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void patronsChangedOnABibsHoldsTabAreFreed() throws Exception
    {
        assertTrue(milholdqueue.isMultiBibhold());
        RecordID doe = RecordID.getRecordID("p1000010");
        // John Doe's hold on Citizen Kane, as the Bib-Level Holds tab lists it
        Hashtable tab = milstdprotocol.getViewHoldSum("b10000021", false);
        assertEquals(Arrays.asList("p1000010"), tab.get("_patron"));
        String placed = (String) ((List<?>) tab.get("DATE PLACED")).get(0);

        // Modify Holds (ModifyOneHoldTask through milholdqueue.modifyHold): the note is kept
        Hashtable modified = milstdprotocol.modifyHold("b10000021", "p1000010", "main", placed, "", "", "", "", "call first",
                                                       false, false, true);
        assertEquals(modified.toString(), "ok", modified.get("status"));
        assertEquals(Arrays.asList("call first"), milstdprotocol.getViewHoldSum("b10000021", false).get("NOTE"));
        assertTrue(milstdprotocol.checkBusyRecord(doe, false, false).isBusy());
        assertTrue(milstdprotocol.unbusyRecords(new Vector<String>(Arrays.asList("p1000010"))));
        assertEquals(false, milstdprotocol.checkBusyRecord(doe, false, false).isBusy());

        // Cancel Holds (milholdqueue.deleteHold for the row's patron), then the patrons freed
        Hashtable cancelled = milholdqueue.getInstance(RecordID.getRecordID("b10000021"))
            .deleteHold("p1000010", placed, "false", new Vector(), true);
        assertEquals(cancelled.toString(), "ok", cancelled.get("status"));
        assertEquals(0, ((List<?>) milstdprotocol.getViewHoldSum("b10000021", false).get("_patron")).size());
        assertTrue(milstdprotocol.checkBusyRecord(doe, false, false).isBusy());
        milstdprotocol.unbusyRecords(new Vector<String>(Arrays.asList("p1000010")));
        assertEquals(false, milstdprotocol.checkBusyRecord(doe, false, false).isBusy());
    }
}

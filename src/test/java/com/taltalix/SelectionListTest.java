package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Acquisitions' Selection List as its range data and review-file panel ask the central-server
 * stand-in: the selected orders (status 1) of a record range, limited by location, put on order
 * and queued for printing.
 */
public class SelectionListTest
{
    @Test(timeout = 120000)
    public void selectionList() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that selectionList starts. */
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
        public void selectedOrdersGoOnOrder() throws Exception
        {
            milpayprotocol pay = milpayprotocol.getInstance();
            assertEquals("ok", pay.searchForStatusOne("o1000020-1000075", "west", 0, 0).get("status"));
            assertEquals("1", pay.queryForAddOrderNumRows().get("numrows"));
            assertEquals("ok", pay.searchForStatusOne("o1000020-1000075", "ALL", 0, 0).get("status"));
            Hashtable rows = pay.queryForAddOrderNumRows();
            assertEquals("2", rows.get("numrows"));
            assertEquals("true", rows.get("done"));
            assertEquals(Arrays.asList("o1000074", "o1000075"), pay.getAddOrderRows(0, 2).get(AddOrderRangeData.GET_IDS));
            // the first goes on order and into the purchase-order print queue; row 5 is not in the list
            Hashtable changed = pay.changeStatusToO(new Vector<String>(Arrays.asList("1", "5")), true, "03-15-2025");
            assertEquals("partial", changed.get("status"));
            assertEquals(Arrays.asList("5"), changed.get("unprocessed"));
            assertEquals("1", pay.queryForAddOrderNumRows().get("numrows"));
            printclaimtablemodel orders = new printclaimtablemodel(3);
            assertEquals(0, orders.load(new iiipanel()));
            assertEquals(2, orders.getActualRowCount());
            // a review file name that is none is refused
            assertEquals("error", pay.searchForStatusOne("Rlist", "ALL", 0, 0).get("status"));
        }
    }
}

package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * and queued for printing; an order's locations, funds and copies saved from its Selection List tab.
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

        @Test(timeout = 60000)
        public void aRangeSearchStartedRightAfterCloseKeepsItsRows() throws Exception
        {
            // Close cleans the range up (RevFilePanel.quit) and Start searches again at once, while
            // the finished search's poller still waits out its interval.
            AddOrderRangeData range = new AddOrderRangeData();
            assertTrue(range.startSearch("o1000020-1000075", "ALL", 0, 0));
            while (range.size() == 0)
                Thread.sleep(20);
            int rows = range.size();
            range.cleanUp();
            assertTrue(range.startSearch("o1000020-1000075", "ALL", 0, 0));
            Thread.sleep(6000);
            assertEquals(rows, range.size());
        }

        @Test(timeout = 60000)
        public void theLimitLocationStaysChosenWhenStartReloadsIt() throws Exception
        {
            // Start grants access (RevFilePanel.grantAccess), which reloads the Limit Location list;
            // the location shown, ALL as pack chose it, is still the one the search is limited by.
            SelectionListControlPanel control = new SelectionListControlPanel(false);
            control.pack();
            assertEquals("ALL", control.getLimitedValue());
            control.reloadLimitSelection();
            assertEquals("ALL", control.getLimitedValue());
        }

        @Test(timeout = 60000)
        public void selectionListTabSavesTheOrdersLocationsFundsAndCopies() throws Exception
        {
            // The tab's rows as MultiLocFundPanel.updateData sends them: o1000074's row kept, one
            // added at west with 2 copies, one added and then deleted.
            milpayprotocol pay = milpayprotocol.getInstance();
            java.util.Map saved = pay.saveMultiFundLocList(1000074, Arrays.asList("main |adult|1|1|",
                "west |juv  |2||_insert", "west |media|1|2|_remove"), null, null, false, null);
            assertEquals("ok", saved.get("status"));
            assertEquals(Arrays.asList("main|adult|1|1", "west|juv|2|2"), saved.get("multifundloc"));
            assertEquals(saved.get("multifundloc"), pay.getMultiFundLocList(1000074).get("multifundloc"));
            // an order the data lacks is refused, so the tab says the update was unsuccessful
            assertEquals("error", pay.saveMultiFundLocList(9999999, Arrays.asList("main |adult|1|1|"), null, null, false, null).get("status"));
        }
    }
}

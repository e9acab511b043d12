package com.taltalix.circ.batchordercancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.StandInSession;

/**
 * Batch Cancel Orders' Show (Go > Acquisitions), as OrdersLoaderTask loads a review file of orders:
 * the orders already queued to be claimed or cancelled, then each order's title (its bib's), order
 * date, estimated price, vendor, fund, copies and status.
 */
public class BatchCancelOrdersTest
{
    @Test(timeout = 120000)
    public void showListsTheOrdersOfTheReviewFile() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in a JVM of their own (the review file is read through the data-service beans). */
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
        public void ordersOfReviewFile5() throws Exception
        {
            DebugTableDataProvider provider = new DebugTableDataProvider();
            // review file 5, "Orders to cancel", holds o1000020
            assertEquals(1, provider.initDataRetrieval(5));
            Order order = provider.getNextOrder(0);
            assertEquals("Pride and prejudice / Jane Austen.", order.title);
            assertEquals("2024-02-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(order.date));
            assertEquals("$25.00", order.estimatedMoneyPrice.toString());
            assertEquals("acme", order.vendorCode);
            assertEquals("adult", order.fund);
            assertEquals("Firm Order", order.orderType);
            assertEquals(1, order.copiesCount);
            assertEquals("On order", Order.getStatus(order.statusCode));
            // the claim and cancel queue already holds it
            assertTrue(order.isAlmostCancelled);
            // review file 3 is empty: no orders to show
            assertEquals(0, new DebugTableDataProvider().initDataRetrieval(3));
        }

        @Test(timeout = 60000)
        public void cancelWithoutLettersCancelsAnOrderNoSessionHolds() throws Exception
        {
            // review file 7, "Paid orders": o1000041 and o1000042 (no session holds them), o1000020
            DebugTableDataProvider provider = new DebugTableDataProvider();
            assertEquals(3, provider.initDataRetrieval(7));
            Order order = provider.getNextOrder(0);
            assertEquals("o10000410", order.orderRecId);
            assertTrue(!order.isAlmostCancelled);
            // its vendor (fixed field 22), a code of the vendor fixed fields' list
            assertEquals("bt", order.vendorCode);
            assertEquals("BT Library Supply", com.taltalix.fixcodes.getInstance().getModel("22").getDescription(order.vendorCode));
            // Cancel without Letters, one reason and date for all
            BatchCancelDialogs.CancellerParameters cancel = new BatchCancelDialogs.CancellerParameters(
                BatchCancelDialogs.CancellerParametersType.USE_COMMON_REASON_AND_DATE, OrderCanceller.OrderCancellerStrategy.WITHOUT_PRINT);
            cancel.reasonAndDate = new BatchCancelDialogs.ReasonAndDate("Out of print", java.util.Calendar.getInstance());
            assertEquals(OrderCanceller.OrderCancellationStatus.SUCCESS, OrderCanceller.cancelOrder(cancel, order.orderRecId, new javax.swing.JPanel(), order.title));
            // read back: cancelled, and now held by the claim-and-cancel session
            provider = new DebugTableDataProvider();
            provider.initDataRetrieval(7);
            order = provider.getNextOrder(0);
            assertEquals("z", order.statusCode);
            assertTrue(order.isAlmostCancelled);
            // cancelled once more: the server says so
            assertEquals(OrderCanceller.OrderCancellationStatus.ALREADY_CANCELLED, OrderCanceller.cancelOrder(cancel, order.orderRecId, new javax.swing.JPanel(), order.title));
        }
    }
}

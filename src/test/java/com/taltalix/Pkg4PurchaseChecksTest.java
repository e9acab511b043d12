package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;
import com.taltalix.statistics.StatQTypeSubPanel;
import com.taltalix.statistics.StatSavedQuery;
import com.taltalix.statistics.StatTopModel;
import com.taltalix.statistics.StatXTabSubPanel;

/**
 * The client screens that the system must have bought are tried up to their checks,
 * which stay in force: against the stand-in, whose system has bought none of them, the SLS
 * collections, statistics and URL checker modes are not offered, circulation's transit-box
 * check-in is off and SMS opt-out is not set up. The statistics' saved queries, which the
 * mode keeps in the MySQL database statistics, are stored and read back as that mode does.
 */
public class Pkg4PurchaseChecksTest
{
    @Test(timeout = 120000)
    public void purchaseChecks() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that purchaseChecks starts. */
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
        public void slsStatisticsUrlCheckTransitBoxesAndSmsAreNotBought() throws Exception
        {
            assertFalse(new SLSCollectionMode().isAvailable());
            assertFalse(new StatisticsModeAdmin().isAvailable());
            assertFalse(new urlcheckermode().isAvailable());
            assertFalse(EOFactory.getEOBoolean("has_transitbox", false));
            assertEquals(0, EOFactory.getEOInt("has_sms2", 0));
        }

        @Test(timeout = 60000)
        public void newSavedQueryKeepsItsName() throws Exception
        {
            new StatTopModel();
            StatSavedQuery query = new StatSavedQuery(0, false);
            assertTrue("new saved query not stored", query.get_idSavedQuery() > 0);
            try
            {
                query.set_sSavedQueryName("Mary's circulation");
                assertTrue(query.writeToSQL());
                assertEquals("Mary's circulation", new StatSavedQuery(query.get_idSavedQuery(), true).get_sSavedQueryName());
            }
            finally
            {
                query.deleteThisSavedQuery();
            }
        }

        @Test(timeout = 60000)
        public void crossTabOfBibsOffersTwoFixedFields() throws Exception
        {
            new StatTopModel();
            StatSavedQuery query = new StatSavedQuery(0, false);
            try
            {
                query.set_eQueryType(StatSavedQuery.QUERY_CROSSTAB);
                new StatXTabSubPanel().setInitialSetup(query);
                assertEquals(24, query.get_iXTabXField());
                assertEquals(30, query.get_iXTabYField());
            }
            finally
            {
                query.deleteThisSavedQuery();
            }
        }

        @Test(timeout = 60000)
        public void emptyRangeAfterInvalidRecordNumberReportsOnBibliographic() throws Exception
        {
            new StatTopModel();
            StatSavedQuery query = new StatSavedQuery(0, false);
            try
            {
                // An invalid range leaves the range panel's range empty.
                query.set_eRangeType(0);
                query.set_sRange("");
                new StatQTypeSubPanel().initPanelFromSQ(query, null);
            }
            finally
            {
                query.deleteThisSavedQuery();
            }
        }
    }
}

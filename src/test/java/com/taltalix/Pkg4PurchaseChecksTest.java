package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The client screens that the system must have bought are tried up to their checks,
 * which stay in force: against the stand-in, whose system has bought none of them, the SLS
 * collections, statistics and URL checker modes are not offered, circulation's transit-box
 * check-in is off and SMS opt-out is not set up.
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
    }
}

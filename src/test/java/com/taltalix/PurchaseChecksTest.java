package com.taltalix;

import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.myselfcheck.EOs;

/**
 * The self-check programs and the media program are tried up to their purchase checks, which stay
 * in force: against the stand-in, whose system has bought none of them, the self-check station's
 * options (read as the station reads them) and the staff self-check and media checks all refuse.
 */
public class PurchaseChecksTest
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
        public void selfCheckAndMediaAreNotBought() throws Exception
        {
            // the station reads its options from the server under its own prefix
            assertFalse(EOs.isHasMyselfcheckOn());
            assertFalse(EOFactory.getEOBoolean("has_mil_selfcheck", false));
            assertFalse(new MediaMode().isAvailable());
        }
    }
}

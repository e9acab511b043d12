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
 * Admin > Options (the login manager) as its article-request network's and circulation tabs ask the
 * central-server stand-in: the article-request agencies the login may connect as, and the DCB
 * local agencies (none on this system).
 */
public class OptionsAgencyListsTest
{
    @Test(timeout = 120000)
    public void agencyLists() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that agencyLists starts. */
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
        public void agenciesOfTheTabs() throws Exception
        {
            // the local institution first, then the agencies of the central server's requests
            assertEquals(Arrays.asList("tpl", "uoft"), MilNRProtocol.getAgencyList("item_type"));
            assertEquals(Arrays.asList("tpl", "uoft"), MilNRProtocol.getAgencyList("patron_type"));
            // a list type the server does not keep gives none
            assertTrue(MilNRProtocol.getAgencyList("branch_type").isEmpty());
            Hashtable dcb = new milcircprotocol().getDCBAgencies();
            assertEquals("ok", dcb.get("status"));
            assertEquals(new Vector<Object>(), dcb.get("local_agency_codes"));
        }
    }
}

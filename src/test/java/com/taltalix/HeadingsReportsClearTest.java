package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taltalix.headrpt.HeadingsLimit;
import com.taltalix.headrpt.HeadingsReportSQL;

import centralserver.StandIn;

/**
 * Cataloging > Headings Reports > Clear All Reports against the central-server stand-in: the
 * reports are removed, and the next report finds none; Create Review File's chooser lists every
 * review file.
 */
public class HeadingsReportsClearTest
{
    @Test(timeout = 120000)
    public void clearAllReports() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The check, in the JVM that clearAllReports starts. */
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
        public void clearAllReportsLeavesNoEntry() throws Exception
        {
            // the chooser's limit with every list at "All", as Create sends it
            HeadingsLimit all = new HeadingsLimit();
            all.setLocations(new ArrayList<String>());
            all.setFunctions(new ArrayList<String>());
            all.setUsers(new ArrayList<String>());
            all.setGroupStrings(new ArrayList<String>());
            HeadingsReportSQL sql = HeadingsReportSQL.getInstance();
            assertEquals(3, sql.getKeys(all).size());
            // what the Removing... dialog's task runs
            sql.deleteAllEntries();
            assertTrue(sql.getKeys(all).isEmpty());
        }

        @Test(timeout = 60000)
        public void createReviewFileOffersEveryReviewFile() throws Exception
        {
            // the list Tools > Create Review File's chooser asks for, with no start or stop
            Map response = milstdprotocol.m_Milproto.sendGet(new milproto.Request("bool_revfile_list"));
            ReviewFileChooser.ReviewFileTableModel model =
                new ReviewFileChooser.ReviewFileTableModel((Vector) response.get("reviewfiles"));
            assertEquals(8, model.getActualRowCount());
            // the empty file 3 can be chosen, not only file 1
            assertEquals(3, model.getEntry(2).getIndex());
            assertEquals(0, model.getEntry(2).getCurrent());
        }
    }
}

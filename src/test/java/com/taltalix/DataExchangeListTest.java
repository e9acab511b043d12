package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.jload.JLoadFile;
import com.taltalix.jload.JLoadManager;
import com.taltalix.jload.JLoadType;

/**
 * Data Exchange and Web Master as their screen loads them from the central-server stand-in: the load
 * types, and for the one chosen the server folder's files that it takes (with their error logs),
 * not the others.
 */
public class DataExchangeListTest
{
    @Test(timeout = 120000)
    public void dataExchange() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that dataExchange starts. */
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
        public void aLoadTypeListsTheFilesItTakes() throws Exception
        {
            List<String> codes = new ArrayList<String>();
            for (Object file : JLoadManager.getJLoadManager().getJLoadList(JLoadType.DATA_EXCHANGE))
                codes.add(((JLoadFile) file).getCode());
            assertTrue(codes.toString(), codes.contains("jload.marcload"));

            JLoadFile marc = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload");
            TableModel files = marc.getEntryTableModel();
            List<String> names = new ArrayList<String>();
            for (int row = 0; row < files.getRowCount(); row++)
                names.add(String.valueOf(files.getValueAt(row, 1)));
            assertEquals("[newbooks.errlog, newbooks.mrc, newbooks.out, serials.mrc]", names.toString());
            // one file of the folder, and one it does not hold
            assertEquals("/mil/jload/marcload/serials.mrc", JLoadManager.getJLoadManager().getJLoadFileEntry(marc.getDirectory(), "serials.mrc").getFilename());
            assertNull(JLoadManager.getJLoadManager().getJLoadFileEntry(marc.getDirectory(), "missing.mrc"));

            // Web Master, on the web catalogue's screens: the pages and style sheets, not the images
            assertEquals(1, JLoadManager.getJLoadManager().getJLoadList(JLoadType.WEB_MASTER).size());
            TableModel screens = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.WEB_MASTER, "webmaster.screens")
                .getEntryTableModel();
            assertEquals(3, screens.getRowCount());
        }
    }
}

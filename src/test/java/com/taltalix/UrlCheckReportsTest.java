package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;
import com.taltalix.urlcheck.URLCheckResultsPanel;
import com.taltalix.urlcheck.URLCheckResultsTableModel;
import com.taltalix.urldb.URLDBBlockListBase;

/**
 * The URL checker's results (a report's lines, sorted; a row's New URL editor, which Replace
 * and Find open) and the URL database's block list as its editor saves it.
 */
public class UrlCheckReportsTest
{
    @Test(timeout = 120000)
    public void urlCheckResults() throws Exception
    {
        // InOwnJvm's @BeforeClass sets java.awt.headless to false, so those checks run apart from
        // this class's other test.
        StandInSession.runAlone(InOwnJvm.class);
    }

    @Test(timeout = 60000)
    public void patternAddedThenRemovedIsNotSaved() throws Exception
    {
        URLDBBlockListBase list = new URLDBBlockListBase();
        list.addEntry(7, "ads.example");
        list.addPattern("tracker.example");
        list.removeEntryAt(1);
        // Both lists being empty shows that an entry added and then removed before any save leaves
        // nothing to send.
        assertTrue(list.getAdded().isEmpty());
        assertTrue(list.getRemoved().isEmpty());
    }

    /** The results, in the JVM that urlCheckResults starts. */
    public static class InOwnJvm
    {
        /**
         * Each line is a record number, a URL and a status, deliberately out of URL order: b, a,
         * c.
         */
        private static final String[] LINES = {
            "b1000002 http://b.example/ 404",
            "b1000001 http://a.example/ 404",
            "b1000003 http://c.example/ 404",
        };

        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            // the results panel makes its popup menus for the screen
            System.setProperty("java.awt.headless", "false");
            server = new StandIn();
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void resultsSortAscendingByUrl() throws Exception
        {
            URLCheckResultsTableModel model = new URLCheckResultsTableModel();
            model.setResults(new Vector(Arrays.asList(LINES)));
            // Sorting b, a, c ascending by URL gives a, b, c, so row 0 holds a.example and row 2
            // holds c.example.
            model.sortModel(URLCheckResultsTableModel.URL_COL, BasicTableModel.SORT_ASCENDING);
            assertEquals("http://a.example/", model.getActualValueAt(0, URLCheckResultsTableModel.URL_COL).toString());
            assertEquals("http://c.example/", model.getActualValueAt(2, URLCheckResultsTableModel.URL_COL).toString());
        }

        @Test(timeout = 60000)
        public void replaceOpensTheRowsNewUrlEditor() throws Exception
        {
            URLCheckResultsPanel panel = new URLCheckResultsPanel();
            panel.setResults(new Vector(Arrays.asList(LINES)));
            // getEditor is private, so it is reached by reflection; row 1 is the b1000001 line as
            // set, unsorted.
            Method getEditor = URLCheckResultsPanel.class.getDeclaredMethod("getEditor", int.class);
            getEditor.setAccessible(true);
            assertNotNull(getEditor.invoke(panel, 1));
        }
    }
}

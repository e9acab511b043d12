package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;
import com.taltalix.circ.toolongdata.TooLongTableModel;
import com.taltalix.circ.toolongdata.milolpagelistprotocol;

/**
 * The resource-sharing network's reports (Go > Circulation, its resource-sharing menu, Reports, on the
 * stand-in's resource-sharing system, data-innreach.txt): the returned-too-long report compiled from the
 * site's transactions, its rows as the results table pages and sorts them, and removing one.
 */
public class TooLongReportsTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-innreach.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void returnedTooLongListsSortsAndRemoves() throws Exception
    {
        // none has stayed returned 9999 days
        assertEquals("0", milolpagelistprotocol.compileReturnedReport("", "9999").get("totals"));
        assertEquals("2", milolpagelistprotocol.compileReturnedReport("", "1").get("totals"));
        TooLongTableModel model = new TooLongTableModel();
        model.setMode(TooLongTableModel.RETURNED);
        model.setSize(2);
        model.sortModel(TooLongTableModel.LOCATION, false);
        assertEquals("west-West Branch", model.getActualValueAt(0, TooLongTableModel.LOCATION));
        assertEquals("DVD WEL 0001", model.getActualValueAt(0, TooLongTableModel.CALL_NUM));
        assertEquals("main-Main Library", model.getActualValueAt(1, TooLongTableModel.HOME_LIB));
        assertEquals("p1000010", model.getActualValueAt(1, TooLongTableModel.RECORD_ID));
        // an entry that the report does not hold is refused
        assertEquals("error", milolpagelistprotocol.requestDetails(5).get("status"));
        Vector rows = new Vector();
        rows.add(Integer.valueOf(0));
        Hashtable removed = milolpagelistprotocol.removeItems(rows);
        assertEquals("1", removed.get("total"));
        assertEquals("1", milolpagelistprotocol.compileReturnedReport("", "1").get("totals"));
    }
}

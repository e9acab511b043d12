package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

/**
 * Serials routing on a system that routes to its staff by their initials (route_use_patron false,
 * data-routing.txt): the Routing mode's INITIALS search (browse's milrout) finds the routing
 * records, and a routing record's list names its journals.
 */
public class SerialsRoutingByInitialsTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the browse needs the screen.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-routing.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void routingRecordsAreFoundByStaffInitials() throws Exception
    {
        assertEquals(RecordType.ROUTING, RoutInfo.getRoutRecordType());
        // the INITIALS search as Routing's browse sends it (the index tag, then the initials)
        browse.milrout rout = new browse(RoutInfo.getRoutBrowseType()).new milrout();
        rout.search("iab");
        assertEquals(1, rout.getNumEntries());
        assertEquals("Baker, Anne", rout.getName("ab"));
        assertEquals(new RecordID(RecordType.ROUTING, 1000090), rout.getRecordID("ab"));
        // the routing record, as Routing opens it: its list is the one of its initials
        WorkRec ab = WorkRec.getRecord(this, rout.getRecordID("ab"), WorkRec.Op.READ);
        ab.load();
        RJLFile list = new RJLFile((WorkRec.Parent) ab);
        assertEquals("ab", list.getIdentifier());
        // its priority, which the routing record's status panel shows
        assertEquals("1", list.getPriority());
        assertEquals("c1000030", FieldUtils.getSubfield((VarField) list.getRoutLinks().get(0), 'r').getContent());
        // initials that no routing record holds: the list with "your search was not found" where they would sort
        rout.search("izz");
        assertEquals(3, rout.getNumEntries());
        assertEquals(2, rout.getYourEntry());
        assertNull(rout.getRecordID(2));
    }
}

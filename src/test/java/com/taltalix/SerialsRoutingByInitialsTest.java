package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

/**
 * Serials routing on a system that routes to its staff by their initials (route_use_patron false,
 * data-routing.txt): the Routing mode's INITIALS search (browse's milrout) finds the routing
 * records, and a routing record's list names its journals; its priority is changed by a login that
 * may maintain routing lists (circ1), and Edit is refused to one that may not (jsmith).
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

    @Test(timeout = 60000)
    public void aRoutingRecordsPriorityIsChangedByALoginThatMayMaintainRoutingLists() throws Exception
    {
        // Routing's Edit (pwrec.checkEditRecord) asks for a login with authorization 83 (maintain routing
        // lists): jsmith is refused, circ1 may
        RecordID id = new RecordID(RecordType.ROUTING, 1000091);
        WorkRec kl = WorkRec.getRecord(this, id, WorkRec.Op.WRITE);
        kl.load();
        assertFalse(mayEdit(kl, "jsmith", "secret"));
        assertTrue(mayEdit(kl, "circ1", "desk"));
        // its priority (field p) changed and saved as the record editor saves it, then read back
        FieldUtils.setContent(kl, 'p', "7");
        assertTrue(RecordUtils.updateRecord(kl, WorkRec.BusyState.UNBUSY, new RecordUtils.DefaultUpdateHandler(null)));
        WorkRec read = WorkRec.getRecord(this, id, WorkRec.Op.READ);
        read.load();
        assertEquals("7", new RJLFile((WorkRec.Parent) read).getPriority());
    }

    /** The Edit check, its login dialog answered with the login and password and "Try again?" with No. */
    private static boolean mayEdit(WorkRec rec, String login, String password) throws Exception
    {
        java.util.concurrent.FutureTask<Boolean> check = new java.util.concurrent.FutureTask<Boolean>(
            () -> com.taltalix.pwrec.checkEditRecord(rec, new java.awt.Frame(), false));
        new Thread(check).start();
        java.util.Set<java.awt.Window> handled = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<java.awt.Window, Boolean>());
        while (!check.isDone())
        {
            Thread.sleep(300);
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window window : java.awt.Window.getWindows())
                {
                    if (!(window instanceof java.awt.Dialog) || !window.isShowing() || !handled.add(window))
                        continue;
                    java.util.List<javax.swing.JTextField> fields = CircProgramStartTest.findAll(javax.swing.JTextField.class, window,
                                                                                                 new java.util.ArrayList<javax.swing.JTextField>());
                    if (!fields.isEmpty())
                    {
                        fields.get(0).setText(login);
                        fields.get(1).setText(password);
                    }
                    // the login dialog's OK button has no caption
                    String wanted = fields.isEmpty() ? "No" : "";
                    for (javax.swing.AbstractButton button : CircProgramStartTest.findAll(javax.swing.AbstractButton.class, window,
                                                                                         new java.util.ArrayList<javax.swing.AbstractButton>()))
                        if (button.isShowing() && button.getText().equals(wanted))
                            javax.swing.SwingUtilities.invokeLater(button::doClick);
                }
            });
        }
        return check.get();
    }
}

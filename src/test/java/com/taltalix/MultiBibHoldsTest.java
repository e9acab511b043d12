package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

/**
 * A bib's holds tab on a system with multi-bib holds (data-multibibhold.txt), on the display: a hold
 * modified or cancelled there leaves its patron's record busy, and the tab frees the patrons it
 * changed (milholdinfopanel.cancelHolds, MilholdinfoModifyHoldsTaskRunner.processResults).
 */
public class MultiBibHoldsTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the tab's dialogs open on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-multibibhold.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    /** Runs the tab's private action later on the event thread: it opens modal dialogs. */
    private static void later(milholdinfopanel tab, String action, Class<?>[] types, Object... args) throws Exception
    {
        Method method = milholdinfopanel.class.getDeclaredMethod(action, types);
        method.setAccessible(true);
        SwingUtilities.invokeLater(() -> {
            try { method.invoke(tab, args); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    @Test(timeout = 60000)
    public void patronsChangedOnABibsHoldsTabAreFreed() throws Exception
    {
        assertTrue(milholdqueue.isMultiBibhold());
        RecordID kane = RecordID.getRecordID("b1000002");
        RecordID doe = RecordID.getRecordID("p1000010");
        // Citizen Kane's Bib-Level Holds tab, as the record's tab manager makes it: John Doe's hold
        milholdinfopanel tab = new milholdinfopanel(tabpanel.HOLDS_BIB, 0);
        tab.setParentRecord((WorkRec.Parent) WorkRec.getRecord(this, kane, WorkRec.Op.READ));
        tab.setData(kane);
        miltablemodel rows = tab.getTableModel();
        assertEquals(1, tab.getRowCount());
        assertEquals("p1000010", rows.getValueAt(0, "_patron"));

        // Modify Holds on the row selected: the note typed in the hold's dialog, OK, then the results
        // (MilholdinfoModifyHoldsTaskRunner.processResults frees the patron)
        java.lang.reflect.Field table = milholdinfopanel.class.getDeclaredField("m_Table");
        table.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try { ((miltable) table.get(tab)).setRowSelectionInterval(0, 0); }
            catch (IllegalAccessException e) { throw new RuntimeException(e); }
        });
        later(tab, "modifyHolds", new Class<?>[0]);
        java.lang.reflect.Field note = editholdpanel.class.getDeclaredField("m_HoldNote");
        note.setAccessible(true);
        editholdpanel edit = null;
        for (int i = 0; i < 100 && edit == null; i++)
        {
            Thread.sleep(100);
            for (java.awt.Window window : java.awt.Window.getWindows())
                for (editholdpanel p : window.isShowing() ? CircProgramStartTest.findAll(editholdpanel.class, window, new java.util.ArrayList<editholdpanel>())
                                                           : new java.util.ArrayList<editholdpanel>())
                    edit = p;
        }
        final editholdpanel dialog = edit;
        SwingUtilities.invokeAndWait(() -> {
            try { ((iiitextfield) note.get(dialog)).setText("call first"); }
            catch (IllegalAccessException e) { throw new RuntimeException(e); }
        });
        CircProgramStartTest.click("OK");
        CircProgramStartTest.click("OK");
        for (int i = 0; i < 50 && !"call first".equals(rows.getValueAt(0, "holdnote")); i++)
            Thread.sleep(100);
        assertEquals("call first", rows.getValueAt(0, "holdnote"));
        for (int i = 0; i < 50 && milstdprotocol.checkBusyRecord(doe, false, false).isBusy(); i++)
            Thread.sleep(100);
        assertEquals(false, milstdprotocol.checkBusyRecord(doe, false, false).isBusy());

        // Cancel Holds on the row selected (milholdinfopanel.cancelHolds): the hold goes, the patron is freed
        SwingUtilities.invokeAndWait(() -> {
            try { ((miltable) table.get(tab)).setRowSelectionInterval(0, 0); }
            catch (IllegalAccessException e) { throw new RuntimeException(e); }
        });
        later(tab, "cancelHolds", new Class<?>[] { String.class }, "false");
        CircProgramStartTest.click("OK");
        for (int i = 0; i < 50 && tab.getRowCount() > 0; i++)
            Thread.sleep(100);
        assertEquals(0, tab.getRowCount());
        assertEquals(false, milstdprotocol.checkBusyRecord(doe, false, false).isBusy());
    }
}

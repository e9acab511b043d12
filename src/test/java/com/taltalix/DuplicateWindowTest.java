package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The record editor's duplicate window (an ISBN another bib holds), as dupcheck.showDuplicates
 * opens it: a ShowRecord dialog on the display (DISPLAY), whose record panel the next one reuses.
 */
public class DuplicateWindowTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the window needs the screen.
        System.setProperty("java.awt.headless", "false");
    }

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
    public void theDuplicateWindowOpensAgainOnItsFormerRecordPanel() throws Exception
    {
        // Edit > Insert Field of a Standard No. (i) that b1000950 holds, in b1000001: the field's OK
        // opens the duplicate window (dupcheck.showDuplicates), closed, and again: the second window
        // takes back the first's record panel, whose actions left with the first, and lists the duplicate.
        final com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        final RecordEditorPane editor = new RecordEditorPane();
        editor.setRecord(rec);
        editor.setEditable(true);
        editor.setCaretPosition(com.taltalix.text.FieldUtils.getVarField(rec, 'd').getStartOffset() + 1);
        final com.taltalix.text.VarField fld = editor.insertField(com.taltalix.common.fields.FieldSpecFactory.getVar('i'));
        editor.setCaretPosition(fld.getTagElement().getEndOffset());
        editor.replaceSelection("0140434259");
        final List<String> listed = new ArrayList<String>();
        javax.swing.SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < 2; i++)
                {
                    // closed (as its window's close box does) once it lists a record, or after ten seconds
                    final int[] tries = new int[1];
                    final javax.swing.Timer close = new javax.swing.Timer(200, null);
                    close.addActionListener(e -> {
                        for (java.awt.Window w : java.awt.Window.getWindows())
                        {
                            if (!(w instanceof java.awt.Dialog) || !w.isShowing()
                                || !"Duplicate record(s) found".equals(((java.awt.Dialog) w).getTitle()))
                                continue;
                            browse list = CircProgramStartTest.findAll(ILSPanel.class, w, new ArrayList<ILSPanel>()).get(0).getBrowse();
                            com.taltalix.record.RecordID id = list.getRowCount() > 0 ? list.getRecordID(0) : null;
                            if (id != null || ++tries[0] > 50)
                            {
                                listed.add(String.valueOf(id));
                                close.stop();
                                w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
                            }
                        }
                    });
                    close.start();
                    fld.enableDupCheck();
                    dupcheck.showDuplicates(fld, new iiipanel(), false);
                }
            }
        });
        rec.close();
        assertEquals(2, listed.size());
        assertEquals("b1000950", listed.get(0).substring(0, 8));
        assertEquals("b1000950", listed.get(1).substring(0, 8));
    }
}

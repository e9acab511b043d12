package com.taltalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Advanced System Administration's full-text editor (AdvSysAdminFileEditor), as AdvSysAdminPanel
 * uses it: an open file abandoned when the login loses access is not offered for saving.
 */
public class AdvSysAdminTest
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

    /** AdvSysAdminPanel.setAuthorization without access: quit() cancels, then setFile(null) stops editing. */
    @Test(timeout = 30000)
    public void anAbandonedFullTextFileIsNotOfferedForSaving() throws Exception
    {
        AdvSysAdminFileEditor editor = new AdvSysAdminFileEditor();
        editor.setupActions(org.mockito.Mockito.mock(iiiactionmanager.class));
        java.lang.reflect.Constructor<AdvSysAdminFile> file = AdvSysAdminFile.class.getDeclaredConstructor(String.class);
        file.setAccessible(true);
        editor.setFile(file.newInstance("notices|f|notices|0|0|k|Notice Text"));
        // the user's typing in the open file
        java.lang.reflect.Field text = AdvSysAdminFileEditor.class.getDeclaredField("m_editor");
        text.setAccessible(true);
        ((javax.swing.JTextArea) text.get(editor)).setText("Your item is overdue.\n");
        java.lang.reflect.Field save = AdvSysAdminFileEditor.class.getDeclaredField("m_saveActn");
        save.setAccessible(true);
        assertTrue(((javax.swing.Action) save.get(editor)).isEnabled());

        editor.cancelEditing();
        // stopEditing asks to save (and would send the emptied text) only while Save is enabled
        assertFalse(((javax.swing.Action) save.get(editor)).isEnabled());
        assertTrue(editor.stopEditing());
    }
}

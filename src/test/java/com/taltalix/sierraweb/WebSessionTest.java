package com.taltalix.sierraweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.StandInSession;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.PINField;

/**
 * The web variant's session, as IiiWebLoader opens it outside its web host: the session manager
 * takes its default time-outs and writes the session's file under ./sessions, the login adds the
 * browser's address and the server's pid renames it; a pid that is no number leaves it, and a
 * full session limit refuses a new session. A key typed in the PIN field of the web field editor
 * (the Edit field pop-up) opens the PIN dialog and leaves the editor on its field.
 */
public class WebSessionTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the PIN dialog needs the screen.
        System.setProperty("java.awt.headless", "false");
    }

    @Test(timeout = 60000)
    public void sessionFileFollowsTheLogin() throws Exception
    {
        File dir = Files.createTempDirectory("websession").toFile();
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", InOwnJvm.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
    }

    @Test
    public void aSkinNameThatNoSkinHasGivesTheDefaultSkin()
    {
        // iii.skin=halfdom in sierraweb.properties
        SierraWebContext context = new SierraWebContext();
        context.setSkin("halfdom");
        assertEquals("calm", context.getSkin().getSierraSkinName());
    }

    @Test(timeout = 60000)
    public void keyInThePinFieldOfTheFieldEditorOpensThePinDialog() throws Exception
    {
        StandIn server = new StandIn();
        StandInSession.start(server);
        try
        {
            WorkRec patron = WorkRec.getRecord(this, RecordID.getRecordID("p1000010"), WorkRec.Op.READ);
            SWFieldEditor editor = new SWFieldEditor();
            editor.setField(FieldUtils.getVarField(patron, '='));
            PINField pin = (PINField) editor.getField();
            FutureTask<Void> key = new FutureTask<Void>(editor::editRequested, null);
            SwingUtilities.invokeLater(key);
            String[] title = new String[1];
            while (!key.isDone())
            {
                Thread.sleep(200);
                // the PIN dialog is cancelled once it shows
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && w instanceof Dialog)
                        {
                            title[0] = ((Dialog) w).getTitle();
                            w.setVisible(false);
                        }
                });
            }
            key.get();
            assertEquals("Set PIN", title[0]);
            assertSame(pin, editor.getField());
        }
        finally
        {
            StandInSession.stop(server);
        }
    }

    /** The checks, in a JVM whose working folder is a new one. */
    public static class InOwnJvm
    {
        private static File[] sessionFiles()
        {
            File[] jvms = new File("sessions").listFiles(File::isDirectory);
            assertEquals(1, jvms.length);
            return jvms[0].listFiles();
        }

        @Test
        public void sessionFile() throws Exception
        {
            SessionManager sessionManager = new SessionManager();
            File[] files = sessionFiles();
            assertEquals(1, files.length);
            assertTrue(files[0].getName(), files[0].getName().startsWith("session."));

            sessionManager.addSessionInfo("browserip", "10.1.2.3");
            sessionManager.updateSession("4242");
            files = sessionFiles();
            assertTrue(files[0].getName(), files[0].getName().startsWith("connected.4242."));
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(files[0]))
            {
                props.load(in);
            }
            assertEquals("10.1.2.3", props.getProperty("browserip"));

            sessionManager.updateSession("pid?");
            assertEquals(files[0].getName(), sessionFiles()[0].getName());

            ServiceContext.getInstance().setMaxSessions(1);
            try
            {
                new SessionManager();
                fail("a second session past the limit of one");
            }
            catch (RuntimeException e)
            {
                assertEquals("No More Sierra Web Sessions Available", e.getMessage());
            }
        }
    }
}

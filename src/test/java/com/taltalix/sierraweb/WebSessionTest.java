package com.taltalix.sierraweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The web variant's session, as IiiWebLoader opens it outside its web host: the session manager
 * takes its default time-outs and writes the session's file under ./sessions, the login adds the
 * browser's address and the server's pid renames it; a pid that is no number leaves it, and a
 * full session limit refuses a new session.
 */
public class WebSessionTest
{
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

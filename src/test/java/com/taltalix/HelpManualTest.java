package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import centralserver.StandIn;

/**
 * Help > Manual (MilActions.ManualAction, hosted_doc): the client asks the central server for the
 * token of its initials and key and hands the manual's sign-in URL, carrying it, to the browser
 * launcher. Run in a JVM of its own whose PATH starts with an xdg-open that keeps the URL handed to it.
 */
public class HelpManualTest
{
    @Test(timeout = 120000)
    public void manualsUrlCarriesTheTokenToTheBrowserLauncher() throws Exception
    {
        File dir = Files.createTempDirectory("manual").toFile();
        File opener = new File(dir, "xdg-open");
        Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" > '" + new File(dir, "url") + "'\n").getBytes("UTF-8"));
        assertTrue(opener.setExecutable(true));
        ProcessBuilder child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", InOwnJvm.class.getName()).redirectErrorStream(true);
        child.environment().put("PATH", dir + File.pathSeparator + System.getenv("PATH"));
        try
        {
            Process process = child.start();
            String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
            assertEquals(out, 0, process.waitFor());
        }
        finally
        {
            new File(dir, "url").delete();
            opener.delete();
            dir.delete();
        }
    }

    /** The check, in the JVM that the test starts. */
    public static class InOwnJvm
    {
        @Test
        public void manual() throws Exception
        {
            StandIn server = new StandIn();
            try
            {
                StandInSession.start(server);
                // signed in as the main panel signs in the login
                user.setCurrentUser(new user("jsmith", "secret", false));
                new MilActions.ManualAction().actionPerformed(null);
                File url = new File(System.getenv("PATH").split(File.pathSeparator)[0], "url");
                for (int i = 0; i < 100 && url.length() == 0; i++)
                    Thread.sleep(100);
                String opened = new String(Files.readAllBytes(url.toPath()), "UTF-8").trim();
                assertTrue(opened, opened.matches("https://[^/]+:63100/sierra/admin/login/token\\?token=[0-9a-f]{32}"
                                                  + "&username=jsmith&redirect=/sierra/admin/help\\.htm"));
            }
            finally
            {
                StandInSession.stop(server);
            }
        }
    }
}

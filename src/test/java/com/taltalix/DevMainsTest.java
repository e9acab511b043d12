package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The developers' command-line programs that take the central server from their arguments
 * (mildebug.iiistart: ip= port= mildata_port= username= password=), run as the README says against
 * the stand-in started here.
 */
public class DevMainsTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.close();
    }

    private static String run(String program, int expectedExit) throws Exception
    {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Dsierra.ws.secure=false", "-cp", System.getProperty("java.class.path"),
                program, "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                "username=jsmith", "password=secret").redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void moneyPrintsAmountsInTheServersFormat() throws Exception
    {
        String out = run("com.taltalix.money", 0);
        assertTrue(out, out.contains("m1 = $1,000,000.00"));
        assertTrue(out, out.contains("m1 = $1,234,567,890.12"));
        assertFalse(out, out.contains("Exception"));
    }

    @Test(timeout = 60000)
    public void sendBindFileBuildsItsPanelFromTheServersBindFiles() throws Exception
    {
        String out = run("com.taltalix.SendBindFile", 0);
        assertFalse(out, out.contains("Exception"));
    }
}

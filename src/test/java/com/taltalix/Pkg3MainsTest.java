package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Command-line programs of the record, server and servers packages, run as the README says.
 */
public class Pkg3MainsTest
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

    static String run(int expectedExit, String... command) throws Exception
    {
        String[] line = new String[command.length + 4];
        line[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        line[1] = "-Djava.awt.headless=true";
        line[2] = "-cp";
        line[3] = System.getProperty("java.class.path");
        System.arraycopy(command, 0, line, 4, command.length);
        Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void recordTypePrintsTypesAndTheServersLabel() throws Exception
    {
        String out = run(0, "com.taltalix.record.RecordType", "ip=127.0.0.1", "port=" + server.port,
            "mildata_port=" + server.dataPort, "username=jsmith", "password=secret");
        assertTrue(out, out.contains("\tvend\n") && out.contains("Type for 'rout' is: rout"));
        assertTrue(out, out.contains("Label for 'b' is: Bibliographic"));
        assertTrue(out, out.contains("Vendor is standard: false"));
    }
}

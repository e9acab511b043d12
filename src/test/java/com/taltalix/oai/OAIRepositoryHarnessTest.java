package com.taltalix.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import centralserver.StandIn;

/**
 * The OAI repository's test harness, run as the README says against the stand-in's data port: a
 * GetRecord request answers the record in Dublin Core; an identifier the catalogue lacks is refused
 * with idDoesNotExist; without the port it prints its usage.
 */
public class OAIRepositoryHarnessTest
{
    private static String run(int expectedExit, String... args) throws Exception
    {
        String[] command = new String[4 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "com.taltalix.oai.OAIRepositoryTest";
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void getRecordAnswersDublinCore() throws Exception
    {
        try (StandIn server = new StandIn())
        {
            String port = String.valueOf(server.dataPort);
            String out = run(0, "127.0.0.1", port, "verb=GetRecord&identifier=oai:x:b1000001&metadataPrefix=oai_dc");
            assertTrue(out, out.contains("<dc:creator>Austen, Jane, 1775-1817.</dc:creator>"));
            out = run(0, "127.0.0.1", port, "verb=GetRecord&identifier=oai:x:b9999999&metadataPrefix=oai_dc");
            assertTrue(out, out.contains("<error code=\"idDoesNotExist\">"));
            assertTrue(run(1, "127.0.0.1").contains("Usage: OAIRepositoryTest"));
        }
    }
}

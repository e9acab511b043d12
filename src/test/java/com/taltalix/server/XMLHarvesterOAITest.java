/*
 * Runs XMLHarvester in a child JVM with the test's classpath, pointed at the OAI endpoint of an
 * embedded web container. The test then checks that the child exits with 0 and writes exactly one
 * .marc file holding both catalogue titles. The temporary folder holds FILEINFO, the h.cfg
 * settings and the marc and lock directories, and it is also the child's working directory.
 */
package com.taltalix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import webapps.Container;

/**
 * The harvester in OAI mode, run as the README says, against the web apps' OAI-PMH repository:
 * it harvests the catalogue's Dublin Core records and writes them as MARC.
 */
public class XMLHarvesterOAITest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 120000)
    public void harvestsTheRepositoryIntoMarc() throws Exception
    {
        File dir = folder.getRoot();
        // Each FILEINFO line is pipe-separated and points syserr and errdir into the temporary
        // folder.
        Files.write(new File(dir, "FILEINFO").toPath(), ("syserr|" + dir + "/syserr|0\nerrdir|" + dir + "|0\n")
            .getBytes(StandardCharsets.UTF_8));
        new File(dir, "marc").mkdir();
        new File(dir, "lock").mkdir();
        // XMLDIR names the marc directory the output is read from below, LOCKDIR names the lock
        // directory with a trailing slash, and USEOAI selects OAI harvesting.
        Files.write(new File(dir, "h.cfg").toPath(), ("@DBNAME=test\n@XMLDIR=" + dir + "/marc\n@LOCKDIR=" + dir
            + "/lock/\n@RECID_MARCTAG=907\n@USEOAI=true\n").getBytes(StandardCharsets.UTF_8));
        try (Container tomcat = new Container())
        {
            // "-c h.cfg" is a relative path, so it resolves only because directory(dir) makes the
            // folder the working directory. The -u URL uses the port the container reports.
            ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "com.taltalix.server.XMLHarvester", "-c", "h.cfg", "-f",
                "-u", "http://127.0.0.1:" + tomcat.port + "/oai/request").redirectErrorStream(true).directory(dir);
            // The child reads FILEINFO and IIIDB from its environment, so both are set to the
            // temporary folder's files.
            builder.environment().put("FILEINFO", new File(dir, "FILEINFO").getPath());
            builder.environment().put("IIIDB", dir.getPath());
            Process process = builder.start();
            // All output is read before waitFor, so a full pipe cannot stall the child; the merged
            // text becomes each assertion's message.
            String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
            assertEquals(out, 0, process.waitFor());
            File[] files = new File(dir, "marc").listFiles((d, name) -> name.endsWith(".marc"));
            assertEquals(out, 1, files.length);
            String marc = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
            assertTrue(out + marc, marc.contains("Pride and prejudice") && marc.contains("Citizen Kane"));
        }
    }
}

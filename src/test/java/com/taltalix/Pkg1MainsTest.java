package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Command-line programs of the common, erm and house packages, each run as its README command
 * (a JVM of its own: they end with System.exit), with a normal input and the mistake it checks
 * for: the MARC tag matcher, the coverage-date and ERM log drivers, the electronic-holdings DTD
 * writer, the record read-and-write-back test, the milproto log reader and session replayer, and
 * the web catalogue's load test, the last three against the central-server stand-in; and the ERM statistics
 * tables' patch, against the MySQL database ERM.
 */
public class Pkg1MainsTest
{
    private static StandIn server;
    private static File dir;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        dir = Files.createTempDirectory("pkg1mains").toFile();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.close();
    }

    private static String run(int expectedExit, String... command) throws Exception
    {
        String[] line = new String[command.length + 4];
        line[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        line[1] = "-Djava.awt.headless=true";
        line[2] = "-cp";
        line[3] = System.getProperty("java.class.path");
        System.arraycopy(command, 0, line, 4, command.length);
        Process process = new ProcessBuilder(line).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void marcMatcherMatchesTagsAndIndicators() throws Exception
    {
        assertTrue(run(0, "com.taltalix.common.fields.MARCMatcher", "245", "24510").contains("matches = true"));
        assertTrue(run(0, "com.taltalix.common.fields.MARCMatcher", "100-199,245", "24510").contains("matches = true"));
        assertTrue(run(0, "com.taltalix.common.fields.MARCMatcher", "100-199", "24510").contains("matches = false"));
    }

    @Test(timeout = 60000)
    public void coverageDatesAreNormalised() throws Exception
    {
        String out = run(0, "com.taltalix.erm.MatchEntryDate");
        assertTrue(out, out.contains("start date: 12-23-2003 normalized start date: 20031223"));
    }

    @Test(timeout = 60000)
    public void ermLogWritesItsLineToTheFile() throws Exception
    {
        File log = new File(dir, "erm.log");
        run(0, "com.taltalix.erm.ERMLogging", log.getPath());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim().endsWith("test"));
    }

    @Test(timeout = 60000)
    public void electronicHoldingsDtdIsWrittenIntoTheFolder() throws Exception
    {
        run(0, "com.taltalix.erm.ElectronicHoldingsUpdateDTD", dir.getPath());
        String dtd = new String(Files.readAllBytes(new File(dir, "ElectronicHoldingsUpdate.dtd").toPath()), StandardCharsets.UTF_8);
        assertTrue(dtd, dtd.contains("<!ELEMENT"));
        // No folder given: the usage line.
        assertTrue(run(1, "com.taltalix.erm.ElectronicHoldingsUpdateDTD").contains("usage:"));
    }

    @Test(timeout = 60000)
    public void aRecordIsReadAndWrittenBack() throws Exception
    {
        String login = "127.0.0.1:" + server.port + ":jsmith:secret";
        String out = run(0, "com.taltalix.common.record.basic.BasicRecordTest", login, "b1000001");
        assertTrue(out, out.contains("visitSubfield(a=Pride and prejudice /)"));
        assertTrue(out, out.contains("load status for write = ok"));
        // A record the server does not hold.
        out = run(0, "com.taltalix.common.record.basic.BasicRecordTest", login, "b9999999");
        assertTrue(out, out.contains("load status for read = error"));
    }

    @Test(timeout = 60000)
    public void aLoggedSessionIsReadAndReplayed() throws Exception
    {
        File log = new File(dir, "session.log");
        Files.write(log.toPath(), ("[\nMPD:RCV:1:20261201:2000:a:b:/MILPERM:POST\ntarget=circeos\n]\n"
            + "[\nMPD:RSP:1:20261201:2000:a\nstatus=ok\nmax_renewals=3\nhold_shelf_days=7\nfine_grace_days=1\n]\n"
            + "[\nMPD:RCV:1:20261201:2000:a:b:/MILPERM:POST\ntarget=cateos\n]\n"
            + "[\nMPD:RSP:1:20261201:2000:a\nstatus=ok\ndefault_bib_template=default\nmarc_editor=false\n]\n")
            .getBytes(StandardCharsets.UTF_8));
        String out = run(0, "com.taltalix.house.MilprotoLogReader", log.getPath());
        assertTrue(out, out.contains("Target=circeos") && out.contains("Target=cateos"));
        // Replayed against the server: only the option that differs from the log is reported.
        out = run(0, "com.taltalix.house.MilprotoClientSimulator", "-h", "127.0.0.1", "-p", String.valueOf(server.port), log.getPath());
        assertTrue(out, out.contains("marc_editor,file=false,server=true"));
        assertTrue(out, !out.contains("max_renewals,"));
    }

    @Test(timeout = 60000)
    public void loadTestUrlsAreReplayed() throws Exception
    {
        File urls = new File(dir, "urls.txt");
        String base = "http://127.0.0.1:" + server.dataPort + "/";
        Files.write(urls.toPath(), (base + "fundactivity.xsl\n" + base + "nosuchfile\n").getBytes(StandardCharsets.UTF_8));
        String out = run(0, "com.taltalix.house.webpacTest", "-u", urls.getPath(), "-c", "1");
        assertTrue(out, out.contains("URL: " + base + "fundactivity.xsl"));
        assertTrue(out, out.contains("UFILE FINISHED LINE #: 2"));
        // The file the server does not have.
        assertTrue(out, out.contains("Connection problem"));
    }

    @Test(timeout = 60000)
    public void ermTablesArePatchedOnce() throws Exception
    {
        File log = new File(dir, "patch.log");
        String login = "127.0.0.1:milsql:milsql:3306:ERM";
        run(0, "-Dlog=" + log.getPath(), "com.taltalix.erm.ERMDbPatch", login);
        // the version table now holds the patch, so a second run leaves the tables alone
        run(0, "-Dlog=" + log.getPath(), "com.taltalix.erm.ERMDbPatch", login);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("The DB patch for 1.1 has already run"));
        // no database in the argument: the usage line
        assertTrue(run(1, "com.taltalix.erm.ERMDbPatch", "127.0.0.1:milsql:milsql").contains("Usage:"));
    }
}

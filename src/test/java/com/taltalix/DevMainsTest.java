/*
 * Starts one StandIn server for the class and runs each program's main in a separate JVM on this
 * test's class path, then checks its combined output and exit code. The money, SendBindFile,
 * MatchEditPanel and charset programs go through run, which adds headless mode and the ip, port,
 * mildata_port and login arguments for that server. The MARC converter and the web crawler go
 * through runWith, which writes standard input and passes only the arguments given. Each test then
 * searches the captured text for expected lines and checks that error text is absent.
 */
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
 * the stand-in started here; and the MARC-to-XML converter and the web crawler, which need no server.
 */
public class DevMainsTest
{
    /**
     * Shared by all tests; its port and dataPort become the command-line arguments that run passes
     * to each program.
     */
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The server is only constructed here, with no session opened from this JVM, because the
        // child programs connect on their own from their arguments.
        server = new StandIn();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.close();
    }

    private static String run(String program, int expectedExit) throws Exception
    {
        // The child uses the same Java installation and class path as the test JVM. Stderr is
        // merged into stdout, so a stack trace lands in the returned text that the tests search
        // for "Exception".
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Dsierra.ws.secure=false", "-cp", System.getProperty("java.class.path"),
                program, "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                "username=jsmith", "password=secret").redirectErrorStream(true).start();
        // Reads to end of stream before waitFor, so a child that fills the pipe buffer cannot
        // block forever and leave only the test timeout.
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        // The output is the assertion message, so a wrong exit code shows what the program
        // printed.
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void moneyPrintsAmountsInTheServersFormat() throws Exception
    {
        String out = run("com.taltalix.money", 0);
        // Both amounts must appear with a dollar sign, comma grouping and two decimals.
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

    @Test(timeout = 60000)
    public void matchEditPanelBuildsItsPanelInTheServersContext() throws Exception
    {
        String out = run("com.taltalix.MatchEditPanel", 0);
        assertFalse(out, out.contains("Exception"));
    }

    /** A main of its own JVM with the given standard input and arguments. */
    private static String runWith(byte[] in, int expectedExit, String... args) throws Exception
    {
        // Unlike run, no headless flag or server arguments are added: args begins with the main
        // class, followed by that program's own arguments.
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
        command.addAll(java.util.Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing standard input after writing gives the child end of file; with an empty array it
        // sees end of file at once, which is the no-record case.
        process.getOutputStream().write(in);
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void marcOnStandardInputIsWrittenAsXml() throws Exception
    {
        // java com.taltalix.saxmarcparser < rec.mrc
        String f100 = "1 \u001faAusten, Jane.\u001e", f245 = "10\u001faPride and prejudice /\u001e";
        // Each directory entry is a tag, a four-digit length and a five-digit offset from the base
        // address, and 245 starts where 100 ends. Here f100 is 18 characters and f245 is 26, so
        // the two entries make a 24-character directory.
        String directory = String.format("100%04d%05d245%04d%05d", f100.length(), 0, f245.length(), f100.length());
        // Base address = 24-character leader + directory + field terminator: 24 + 24 + 1 = 49.
        int base = 24 + directory.length() + 1;
        // Record length = base + fields + record terminator: 49 + 18 + 26 + 1 = 94, written as
        // 00094. The leader format produces exactly 24 characters.
        String marc = String.format("%05dnam a22%05d a 4500", base + f100.length() + f245.length() + 1, base)
            + directory + "\u001e" + f100 + f245 + "\u001d";
        String out = runWith(marc.getBytes("UTF-8"), 0, "com.taltalix.saxmarcparser");
        assertTrue(out, out.contains("<field type=\"100\" i1=\"1\" i2=\" \">"));
        assertTrue(out, out.contains("<subfield type=\"a\">Pride and prejudice /</subfield>"));
        // no record on its input
        assertTrue(runWith(new byte[0], 0, "com.taltalix.saxmarcparser").contains("Must Input a Marc Record"));
    }

    @Test(timeout = 60000)
    public void marcControlFieldIsWrittenWhole() throws Exception
    {
        String f001 = "b1000001\u001e", f245 = "10\u001faPride and prejudice /\u001e";
        // Same layout with a control field: the 001 field is 9 characters with no indicators or
        // subfields, so the base is still 49 and the record length is 49 + 9 + 26 + 1 = 85.
        String directory = String.format("001%04d%05d245%04d%05d", f001.length(), 0, f245.length(), f001.length());
        int base = 24 + directory.length() + 1;
        String marc = String.format("%05dnam a22%05d a 4500", base + f001.length() + f245.length() + 1, base)
            + directory + "\u001e" + f001 + f245 + "\u001d";
        String out = runWith(marc.getBytes("UTF-8"), 0, "com.taltalix.saxmarcparser");
        assertTrue(out, out.contains("<field type=\"001\">b1000001</field>"));
    }

    @Test(timeout = 60000)
    public void utf8MarcIsReadWithLengthsAndOffsetsInBytes() throws Exception
    {
        // MARC counts lengths and offsets in bytes: "é" is two
        byte[] f245 = "10\u001faOrgueil et pr\u00e9jug\u00e9s\u001e".getBytes("UTF-8");
        // The leader and the one-entry directory are fixed here: base 37 = 24 + 12 + 1. The 245
        // field is 24 characters but 26 bytes, so the record length is 37 + 26 + 1 = 64; both
        // lengths come from the UTF-8 byte array.
        String head = String.format("%05dnam a2200037 a 4500245%04d00000\u001e", 37 + f245.length + 1, f245.length);
        java.io.ByteArrayOutputStream marc = new java.io.ByteArrayOutputStream();
        marc.write(head.getBytes("UTF-8"));
        marc.write(f245);
        // 0x1d is the record terminator, written as a raw byte after the field bytes.
        marc.write(0x1d);
        String out = runWith(marc.toByteArray(), 0, "com.taltalix.saxmarcparser");
        assertTrue(out, out.contains("<subfield type=\"a\">Orgueil et pr\u00e9jug\u00e9s</subfield>"));
    }

    @Test(timeout = 60000)
    public void crawlerListsThePagesLinkedFromASite() throws Exception
    {
        // java com.taltalix.wwwcrawler URL LIMIT, on a small site: index.html links a.html and b.html,
        // a.html links home and c.html
        com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(
            new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, which is read back below. Paths ending in
        // a.html or index.html get pages with links; every other path, including b.html and
        // c.html, gets a page with no links.
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String page = path.endsWith("a.html") ? "<html>A <a href=\"index.html\">home</a> <a href=\"c.html\">C</a></html>"
                : path.endsWith("index.html") ? "<html><a href=\"a.html\">A</a> <a href=\"b.html\">B</a></html>" : "<html>leaf</html>";
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.getResponseHeaders().add("Connection", "close");
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A HEAD response sends length -1, meaning no body. For GET the length is
            // page.length(), which equals the byte count only because the pages are ASCII.
            exchange.sendResponseHeaders(200, head ? -1 : page.length());
            if (!head)
                exchange.getResponseBody().write(page.getBytes("UTF-8"));
            exchange.close();
        });
        site.start();
        try
        {
            String base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
            String out = runWith(new byte[0], 0, "com.taltalix.wwwcrawler", base + "index.html", "5");
            // With a limit of 5, the first listed page is a.html, the first link on index.html.
            assertTrue(out, out.contains("1. " + base + "a.html"));
            // a limit of 2 lists two pages only
            out = runWith(new byte[0], 0, "com.taltalix.wwwcrawler", base + "index.html", "2");
            assertTrue(out, out.contains("2. " + base + "b.html"));
            assertFalse(out, out.contains("3. "));
            // no URL given
            assertTrue(runWith(new byte[0], 1, "com.taltalix.wwwcrawler").contains("Command: java wwwcrawler"));
        }
        finally
        {
            // Stops the site at once even when an assertion fails, freeing its port.
            site.stop(0);
        }
    }
    @Test(timeout = 60000)
    public void charsetSelfTestExpandsRangesAndNegations() throws Exception
    {
        // java com.taltalix.charset: each range expression and the set it gives
        String out = run("com.taltalix.charset", 0);
        // Both ranges are expanded, so the printed set holds all ten digits and all 26 lowercase
        // letters.
        assertTrue(out, out.contains("a-z0-9 => class com.taltalix.charset=[0123456789abcdefghijklmnopqrstuvwxyz]"));
        // Repeated characters appear only once in the printed set.
        assertTrue(out, out.contains("bbaadd => class com.taltalix.charset=[bad]"));
        // a caret not at the start is a plain character, a leading dash too
        assertTrue(out, out.contains("ab^c-g => class com.taltalix.charset=[^abcdefg]"));
        assertFalse(out, out.contains("failed"));
    }
}

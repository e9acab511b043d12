/*
 * Starts command-line programs of the record, server and servers packages in child JVMs on the
 * test's classpath, and checks their output, exit codes and the files they write. Given a folder,
 * run also makes it the working directory and points FILEINFO and IIIDB at it. serverFolder fills
 * the per-test temporary root with a FILEINFO that maps dtddir, syserr and errdir there. One
 * StandIn central server is shared by the class, a JDK HttpServer serves a two-page site to the
 * harvester, and serve launches a listening program on a free port and sends it a single raw HTTP
 * POST.
 */
package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Command-line programs of the record, server and servers packages, run as the README says.
 */
public class Pkg3MainsTest
{
    /**
     * Created before the first test and closed after the last; its port and dataPort are handed to
     * the RecordType program.
     */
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

    /**
     * The root is new for each test, so each test's FILEINFO and syserr file start out fresh.
     */
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

    /**
     * Package-private so Pkg2MainsTest can reuse it; a null folder leaves the child with this
     * JVM's working directory and environment.
     */
    static String run(int expectedExit, String... command) throws Exception
    {
        return run(null, expectedExit, command);
    }

    /** Runs a program from dir (a folder with the server's file list FILEINFO), or from here. */
    static String run(File dir, int expectedExit, String... command) throws Exception
    {
        // There are five fixed arguments before the program and its own arguments; for example,
        // two command words give a line of seven.
        String[] line = new String[command.length + 5];
        line[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        line[1] = "-Djava.awt.headless=true";
        line[2] = "-Dsierra.ws.secure=false";
        line[3] = "-cp";
        line[4] = System.getProperty("java.class.path");
        System.arraycopy(command, 0, line, 5, command.length);
        // Standard error is merged into the output, and all of it is read before waitFor. That
        // stops a child from blocking on a full pipe, and the message of a failed assertion
        // carries everything the child printed.
        ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true);
        if (dir != null)
        {
            builder.directory(dir);
            // The programs find their file list through FILEINFO and their database folder through
            // IIIDB, both set to the given folder.
            builder.environment().put("FILEINFO", new File(dir, "FILEINFO").getPath());
            builder.environment().put("IIIDB", dir.getPath());
        }
        Process process = builder.start();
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
        assertTrue(out, out.contains("Vendor is standard: true"));
    }

    private File serverFolder() throws Exception
    {
        // Each FILEINFO line is name|path|0. Here syserr maps to a file named syserr in this
        // folder, which the logger tests read back.
        File dir = folder.getRoot();
        Files.write(new File(dir, "FILEINFO").toPath(), ("dtddir|" + dir + "|0\nsyserr|" + dir + "/syserr|0\nerrdir|"
            + dir + "|0\n").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test(timeout = 60000)
    public void xmlTransformServerTransformsAFile() throws Exception
    {
        File dir = serverFolder();
        // The stylesheet prints Title: followed by /book/title, so b.xml should yield Title: Emma
        // between begin= and end=.
        Files.write(new File(dir, "t.xsl").toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/"
            + "Transform\"><xsl:output method=\"text\"/><xsl:template match=\"/\">Title: <xsl:value-of select=\"/book/"
            + "title\"/></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.xml").toPath(), "<book><title>Emma</title></book>".getBytes(StandardCharsets.UTF_8));
        // The names given after -t and -f are relative, so they resolve against dir, the working
        // directory.
        String out = run(dir, 0, "com.taltalix.server.XMLTransformServer", "-t", "t.xsl", "-f", "b.xml");
        assertTrue(out, out.contains("begin=\nTitle: Emma\nend="));
        // A stylesheet that does not exist makes the program exit with status 1.
        out = run(dir, 1, "com.taltalix.server.XMLTransformServer", "-t", "none.xsl", "-f", "b.xml");
        assertTrue(out, out.contains("Open Failed for none.xsl"));
    }

    @Test(timeout = 60000)
    public void harvesterCrawlsASiteIntoMarc() throws Exception
    {
        File dir = serverFolder();
        // Port 0 lets the system pick a free port, which is read back on the next line.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        final int port = site.getAddress().getPort();
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // index.html links to dc.xml. Any other path gets a null page and a 404.
            String page = path.equals("/index.html") ? "<html><body><a href=\"dc.xml\">letters</a></body></html>"
                : path.equals("/dc.xml") ? "<?xml version=\"1.0\"?><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Letters of the town council</dc:title><dc:date>1901</dc:date></metadata>" : null;
            byte[] bytes = page != null ? page.getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "application/xml" : "text/html");
            // A length of -1 tells HttpExchange there is no body, which is the case for the 404.
            // Zero would mean a chunked body instead.
            exchange.sendResponseHeaders(page != null ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        site.start();
        // The finally block stops the site even when an assertion fails, so its thread and port
        // are not left behind.
        try
        {
            new File(dir, "marc").mkdir();
            new File(dir, "lock").mkdir();
            // The marc and lock folders made above are named here. ALLOWED_TYPE matches the
            // Content-Type the site sends for .xml paths.
            Files.write(new File(dir, "h.cfg").toPath(), ("@DBNAME=test\n@XMLDIR=" + dir + "/marc\n@LOCKDIR=" + dir
                + "/lock/\n@RECID_MARCTAG=907\n@XML_TYPE=DC\n@ALLOWED_TYPE=application/xml\n@EXTENSION=.html\n@EXTENSION=.xml\n"
                + "@DEPTH=2\n").getBytes(StandardCharsets.UTF_8));
            String out = run(dir, 0, "com.taltalix.server.XMLHarvester", "-c", "h.cfg", "-f",
                "-u", "http://127.0.0.1:" + port + "/index.html");
            assertTrue(out, out.contains("XML records retrieved: 1, MARC records written: 1"));
            File[] files = new File(dir, "marc").listFiles((d, name) -> name.endsWith(".marc"));
            assertEquals(1, files.length);
            assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Letters of the town council"));
            // Without -c the harvester exits with status 1 and asks for a config file.
            out = run(dir, 1, "com.taltalix.server.XMLHarvester", "-u", "http://127.0.0.1:" + port + "/index.html");
            assertTrue(out, out.contains("-c configfile must be specified"));
        }
        finally
        {
            site.stop(0);
        }
    }

    @Test(timeout = 60000)
    public void developersMainsPrintWhatTheyRead() throws Exception
    {
        File dir = serverFolder();
        // A two-line config: harvesterConfig prints its parsed keys, and FileToMemory echoes the
        // lines and counts 2.
        Files.write(new File(dir, "h.cfg").toPath(), "@DBNAME=test\n@RECID_MARCTAG=907\n".getBytes(StandardCharsets.UTF_8));
        String out = run(dir, 0, "com.taltalix.server.harvesterConfig", "h.cfg");
        assertTrue(out, out.contains("RECID_MARCTAG => [907]") && out.contains("DBNAME => [test]"));
        out = run(dir, 0, "com.taltalix.server.FileToMemory", "h.cfg");
        assertTrue(out, out.contains("@RECID_MARCTAG=907") && out.contains("Number of lines in file: 2"));
        out = run(0, "com.taltalix.servers.DSRawResponse", "<a>", "</a>");
        assertTrue(out, out.contains(":responseString=<a></a>"));
    }

    /** Starts a server program from dir, sends it one raw request on its port and answers what it printed and replied. */
    private static String[] serve(File dir, String request, String... command) throws Exception
    {
        int port;
        // Binding port 0 and closing the socket straight away yields a port number that is free at
        // that moment for the child to take.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        // The array has one slot more than its four fixed arguments and the command, and that slot
        // holds the port. For example, a two-word command gives seven slots, with the port at
        // index 6.
        String[] line = new String[command.length + 5];
        line[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        line[1] = "-Djava.awt.headless=true";
        line[2] = "-cp";
        line[3] = System.getProperty("java.class.path");
        System.arraycopy(command, 0, line, 4, command.length);
        line[line.length - 1] = String.valueOf(port);
        ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true).directory(dir);
        builder.environment().put("FILEINFO", new File(dir, "FILEINFO").getPath());
        builder.environment().put("IIIDB", dir.getPath());
        File log = new File(dir, "server.out");
        // This replaces the output pipe, so whatever the child prints goes to server.out and is
        // read from that file rather than from a stream.
        builder.redirectOutput(log);
        Process process = builder.start();
        try
        {
            Socket socket = null;
            // Tries to connect up to 100 times, 100 ms apart, which gives the child about ten
            // seconds to start listening.
            for (int i = 0; socket == null && i < 100; i++)
            {
                try { socket = new Socket("127.0.0.1", port); }
                catch (IOException e) { Thread.sleep(100); }
            }
            // The message is the server's log so far, so a program that never listened shows why.
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), socket != null);
            String reply;
            try
            {
                // Content-Length counts UTF-8 bytes. For the accented request below that is more
                // than the number of characters.
                socket.getOutputStream().write(("POST / HTTP/1.0\r\nContent-Length: " + request.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n"
                    + request).getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                // readAllBytes returns once the server closes the connection; the ten-second
                // timeout bounds the wait.
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            catch (IOException e)
            {
                // When reading fails the reply is empty and the caller relies on the log instead.
                reply = "";
            }
            finally
            {
                socket.close();
            }
            // The pause gives the child time to write its output to server.out before the file is
            // read.
            Thread.sleep(300);
            return new String[] { reply, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) };
        }
        finally
        {
            // Waiting after destroy makes sure the child has ended before the temporary folder is
            // deleted.
            process.destroy();
            process.waitFor();
        }
    }

    @Test(timeout = 60000)
    public void serversAnswerMilprotoRequests() throws Exception
    {
        File dir = serverFolder();
        // The body is key=value lines between begin= and end=. -s is passed, and serve appends the
        // port.
        String[] transform = serve(dir, "begin=\ntarget=transform\nxsldata=<xsl:stylesheet version=\"1.0\" "
            + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/><xsl:template match=\"/\">"
            + "<xsl:value-of select=\"/a\"/></xsl:template></xsl:stylesheet>\nxmldata=<a>Emma</a>\nend=\n",
            "com.taltalix.server.XMLTransformServer", "-s");
        // The transform's output is returned as a list that begins with __listbegin__.
        assertTrue(transform[0], transform[0].contains("status=ok") && transform[0].contains("xslout=__listbegin__\nEmma\n"));
        // a body whose length in bytes exceeds its length in characters
        String[] accented = serve(dir, "begin=\ntarget=transform\nxsldata=<xsl:stylesheet version=\"1.0\" "
            + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/><xsl:template match=\"/\">"
            + "<xsl:value-of select=\"/a\"/></xsl:template></xsl:stylesheet>\nxmldata=<a>\u00c9mile Zola</a>\nend=\n",
            "com.taltalix.server.XMLTransformServer", "-s");
        assertTrue(accented[0], accented[0].contains("xslout=__listbegin__\n\u00c9mile Zola\n"));
        // a transform with no XSL: the server's own message
        String[] noXsl = serve(dir, "begin=\ntarget=transform\nxmldata=<a>Emma</a>\nend=\n",
                               "com.taltalix.server.XMLTransformServer", "-s");
        assertTrue(noXsl[0], noXsl[0].contains("status=error\nmessage=Must specify xslurl or xsldata in protocol\n"));
        // the same with transform parameters
        noXsl = serve(dir, "begin=\ntarget=transform\nparameters=__listbegin__\nlang=eng\n__listend__\nxmldata=<a>Emma</a>\nend=\n",
                      "com.taltalix.server.XMLTransformServer", "-s");
        assertTrue(noXsl[0], noXsl[0].contains("status=error\nmessage=Must specify xslurl or xsldata in protocol\n"));
        String[] bare = serve(dir, "begin=\ntarget=x\nend=\n", "com.taltalix.server.GenericServer");
        // bare[1] is the server's log, which holds the raw request line and the body it was sent.
        assertTrue(bare[1], bare[1].contains("POST / HTTP/1.0") && bare[1].contains("target=x"));
    }

    @Test(timeout = 60000)
    public void loggerWritesTheServersErrorFile() throws Exception
    {
        File dir = serverFolder();
        // With no arguments the logger writes its messages to the syserr file that FILEINFO names.
        run(dir, 0, "com.taltalix.server.iiilogger");
        String syserr = new String(Files.readAllBytes(new File(dir, "syserr").toPath()), StandardCharsets.UTF_8);
        assertTrue(syserr, syserr.contains("this is a severe msg for com.taltalix.record"));
        assertTrue(syserr, syserr.contains("Throwable"));
    }

    @Test(timeout = 60000)
    public void loggerGivenAnEmptyOptionStringKeepsTheDefaults() throws Exception
    {
        File dir = serverFolder();
        // -L followed by an empty string should still give the same severe message as the default
        // run.
        run(dir, 0, "com.taltalix.server.iiilogger", "-L", "");
        String syserr = new String(Files.readAllBytes(new File(dir, "syserr").toPath()), StandardCharsets.UTF_8);
        assertTrue(syserr, syserr.contains("this is a severe msg for com.taltalix.record"));
    }
}

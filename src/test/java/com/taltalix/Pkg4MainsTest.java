/*
 * Runs the command-line programs in JVMs of their own and checks their exit codes and printed
 * output. A StandIn started once for the class serves the client programs, which get its port and
 * dataPort as arguments. The URL checker tests add their own rows to the MySQL urldb database and
 * run the checker against a folder that checkerFolder fills with settings. They read back only the
 * status rows of the ids they got, then delete those rows. One test stays in this JVM and checks
 * the service URL that a system property gives to the DsAccess managers.
 */
package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import centralserver.StandIn;

import com.taltalix.service.ws.client.ClientSupport;

/**
 * Command-line programs of the text, tool, trans, urldb, util, wxp and suite packages, run as the
 * README says (the client ones against the stand-in started here).
 */
public class Pkg4MainsTest
{
    /**
     * Set once for the class; its port and dataPort are what the client programs are told to
     * connect to.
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs a program in its own JVM, from dir with its FILEINFO when dir is given. */
    private static String run(File dir, int expectedExit, String... command) throws Exception
    {
        // Five leading slots hold the java binary, two system properties, -cp and the classpath. A
        // two-word command gives seven entries, with the main class at index 5.
        String[] line = new String[command.length + 5];
        line[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        line[1] = "-Djava.awt.headless=true";
        line[2] = "-Dsierra.ws.secure=false";
        line[3] = "-cp";
        // The test JVM's own classpath, so the child can load the program's class and its
        // dependencies.
        line[4] = System.getProperty("java.class.path");
        System.arraycopy(command, 0, line, 5, command.length);
        // Merging stderr into stdout lets the returned text hold a stack trace, which the
        // PhraseSearchTool test looks for.
        ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true);
        if (dir != null)
        {
            builder.directory(dir);
            // FILEINFO names the fileinfo file that checkerFolder writes in dir, and IIIDB is dir
            // itself. When dir is null the child inherits this JVM's environment and working
            // directory.
            builder.environment().put("FILEINFO", new File(dir, "fileinfo").getPath());
            builder.environment().put("IIIDB", dir.getPath());
        }
        Process process = builder.start();
        // The output is read to its end before waitFor, so a child that prints more than the pipe
        // buffer holds is not left blocked waiting for a reader.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the assertion message, so a wrong exit code shows what the program
        // printed.
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void gridFormatterLaysOutItsGridsInTheLaunchersContext() throws Exception
    {
        String out = run(null, 0, "com.taltalix.text.GridFormatter", "ip=127.0.0.1", "port=" + server.port,
                         "mildata_port=" + server.dataPort);
        assertTrue(out, out.contains("one\tapple\n"));
        assertTrue(out, out.contains("three-hundred seventy-five\torange\n"));
        assertTrue(out, out.contains("one\tred\talpha\tfirst\n\t\tbeta\tsecond\n"));
    }

    @Test(timeout = 90000)
    public void phraseSearchToolFindsItsTermInTheAuthorIndex() throws Exception
    {
        String out = run(null, 0, "com.taltalix.tool.PhraseSearchTool", "austen", "ip=127.0.0.1",
                         "port=" + server.port, "mildata_port=" + server.dataPort, "username=jsmith",
                         "password=secret");
        assertTrue(out, out.contains("Found 1 entries:\n[ 0] b1000001 = austen jane 1775 1817"));

        // With no arguments the tool exits with 1 and prints an ArrayIndexOutOfBoundsException.
        out = run(null, 1, "com.taltalix.tool.PhraseSearchTool");
        assertTrue(out, out.contains("ArrayIndexOutOfBoundsException"));
    }

    @Test(timeout = 60000)
    public void translatorContextsPointTheirManagersAtTheDataService() throws Exception
    {
        String url = "http://127.0.0.1:" + server.dataPort + "/iii/ws/darc/message";
        // This is set in this JVM because the DsAccess objects below are built here, not in a
        // child. The finally block clears it so later tests in the same JVM do not see it.
        System.setProperty("sierra.ws.url", url);
        try
        {
            com.taltalix.trans.util.DsAccess access = new com.taltalix.trans.util.DsAccess();
            assertEquals(url, ((ClientSupport) access.getTransManager()).getDefaultUri());
            assertEquals(url, access.getSuiteManager().getDefaultUri());
            com.taltalix.webapps.trans.DsAccess web = new com.taltalix.webapps.trans.DsAccess();
            assertEquals(url, ((ClientSupport) web.getTransManager()).getDefaultUri());
        }
        finally
        {
            System.clearProperty("sierra.ws.url");
        }
    }

    /**
     * The URL checker checks the URLs of the urldb database (README: client-databases.sql) over
     * HTTP and stores each response; asked to shut down with none running, it says so.
     */
    @Test(timeout = 90000)
    public void urlCheckerStoresEachUrlsResponse() throws Exception
    {
        // A shutdown port of 0 goes into urldb.conf for this run.
        File dir = checkerFolder(0);
        // Both URLs point at the server's data port. One names a file and one does not, so the
        // expected responses are 200 and 404.
        String files = "http://127.0.0.1:" + server.dataPort + "/";
        try (Connection conn = DriverManager.getConnection(
                 "jdbc:mysql://127.0.0.1:3306/urldb?user=milsql&password=milsql&useSSL=false");
             PreparedStatement add = conn.prepareStatement("INSERT INTO url (url) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
             PreparedStatement status = conn.prepareStatement("SELECT url, response, worker FROM status WHERE url IN (?, ?) ORDER BY url"))
        {
            // its own URLs, by the ids they get: the URLs (and their checks) that were there before stay
            String[] urls = { files + "fundactivity.xsl", files + "nosuchfile.html" };
            // The generated ids are kept so that the status query and the cleanup touch only the
            // rows added here.
            int[] ids = new int[urls.length];
            for (int i = 0; i < urls.length; i++)
            {
                add.setString(1, urls[i]);
                add.executeUpdate();
                ResultSet key = add.getGeneratedKeys();
                key.next();
                ids[i] = key.getInt(1);
                // Status parameter i+1 gets the id of urls[i], because status.url holds the url
                // row's id rather than its text.
                status.setInt(i + 1, ids[i]);
            }

            run(dir, 0, "com.taltalix.urldb.local.URLDBChecker");

            // Ordered by url id, so the first insert (fundactivity.xsl) comes first when its key
            // is the smaller one.
            ResultSet rs = status.executeQuery();
            assertTrue(rs.next());
            assertEquals(200, rs.getInt(2));
            // After a check the worker column is null again.
            assertEquals(null, rs.getString(3));
            assertTrue(rs.next());
            assertEquals(404, rs.getInt(2));
            // The delete covers only this test's two ids; rows that were there before are kept.
            for (String sql : new String[] { "DELETE FROM status WHERE url IN (?, ?)", "DELETE FROM url WHERE id IN (?, ?)" })
                try (PreparedStatement delete = conn.prepareStatement(sql))
                {
                    delete.setInt(1, ids[0]);
                    delete.setInt(2, ids[1]);
                    delete.executeUpdate();
                }
        }

        // No checker is running now, so shutdown prints a failure message but still exits with 0.
        String out = run(dir, 0, "com.taltalix.urldb.local.URLDBChecker", "shutdown");
        assertTrue(out, out.contains("Failed to send shutdown"));
    }

    /**
     * A connection to the shutdown port that sends nothing leaves the listener waiting for the next
     * one, so a later `shutdown` still stops a checker that is busy on a URL that never answers.
     */
    @Test(timeout = 90000)
    public void urlCheckerStillShutsDownAfterAnEmptyConnection() throws Exception
    {
        int port;
        // Binding to port 0 and closing again yields a port that was free a moment ago, which
        // becomes the checker's shutdown port.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        File dir = checkerFolder(port);
        // This socket accepts connections (backlog 50) but never reads or answers, so the
        // checker's request to /never hangs.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
             Connection conn = DriverManager.getConnection(
                 "jdbc:mysql://127.0.0.1:3306/urldb?user=milsql&password=milsql&useSSL=false");
             PreparedStatement add = conn.prepareStatement("INSERT INTO url (url) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
             PreparedStatement worker = conn.prepareStatement("SELECT worker FROM status WHERE url = ?"))
        {
            add.setString(1, "http://127.0.0.1:" + silent.getLocalPort() + "/never");
            add.executeUpdate();
            ResultSet key = add.getGeneratedKeys();
            key.next();
            int id = key.getInt(1);
            worker.setInt(1, id);
            Process checker = null;
            // Started directly rather than through run, because run waits for the process to exit.
            // The output goes to a file so a full pipe cannot stall the checker.
            ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "com.taltalix.urldb.local.URLDBChecker").directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt"));
            builder.environment().put("FILEINFO", new File(dir, "fileinfo").getPath());
            builder.environment().put("IIIDB", dir.getPath());
            try
            {
                checker = builder.start();
                // the checker is busy once its worker holds the URL
                for (ResultSet rs = worker.executeQuery(); !rs.next() || rs.getString(1) == null; rs = worker.executeQuery())
                    Thread.sleep(200);

                // Connects to the shutdown port and closes without sending a byte.
                new Socket(InetAddress.getLoopbackAddress(), port).close();
                run(dir, 0, "com.taltalix.urldb.local.URLDBChecker", "shutdown");
                // waitFor with a limit returns false if the checker is still alive after 20
                // seconds.
                assertTrue("the checker did not stop on shutdown", checker.waitFor(20, TimeUnit.SECONDS));
            }
            finally
            {
                // Forcibly destroyed in finally, so a checker that ignored shutdown does not
                // outlive the test.
                if (checker != null)
                    checker.destroyForcibly().waitFor();
                for (String sql : new String[] { "DELETE FROM status WHERE url = ?", "DELETE FROM url WHERE id = ?" })
                    try (PreparedStatement delete = conn.prepareStatement(sql))
                    {
                        delete.setInt(1, id);
                        delete.executeUpdate();
                    }
            }
        }
    }

    /** The URL checker's settings (README: FILEINFO, sysopt, urldb.conf) in the test's folder. */
    private File checkerFolder(int shutdownPort) throws Exception
    {
        // The TemporaryFolder rule gives each test a fresh root, so both checker tests write their
        // settings without clashing.
        File dir = folder.getRoot();
        new File(dir, "err").mkdir();
        // fileinfo maps sysopt, errdir and datadir to paths inside dir. The err directory was
        // created just above.
        Files.write(new File(dir, "fileinfo").toPath(), ("sysopt|" + dir + "/sysopt|0\nerrdir|" + dir
                + "/err/|0\ndatadir|" + dir + "|0\n").getBytes(StandardCharsets.UTF_8));
        // The connection entry names the same host, user, password and port as the tests' own JDBC
        // URLs, so the checker sees the rows inserted here.
        Files.write(new File(dir, "sysopt").toPath(),
                    "x|*|x|mysql_connection|x|127.0.0.1:milsql:milsql:3306\n".getBytes(StandardCharsets.UTF_8));
        // The port given by the caller is written here: 0 for the first test, the free port for
        // the second.
        Files.write(new File(dir, "urldb.conf").toPath(), ("shutdownPort=" + shutdownPort + "\n").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** The developers' self-tests of the text and util packages print what they compute. */
    @Test(timeout = 120000)
    public void developerMainsPrintWhatTheyCompute() throws Exception
    {
        assertTrue(run(null, 0, "com.taltalix.util.RegexTransform", "-v").contains("RegexTransform.java"));
        assertTrue(run(null, 0, "com.taltalix.util.RegexTransform", "-t").contains("Testing target=abc"));
        assertTrue(run(null, 0, "com.taltalix.util.IntegerRange")
                   .contains("patronType=1 OR patronType BETWEEN 10 AND 20 OR patronType=50"));
        assertTrue(run(null, 0, "com.taltalix.util.CharUtils").contains("Round trip = true"));
        assertTrue(run(null, 0, "com.taltalix.text.chars.CharacterUtils").contains("Braced:  Plus/minus = {u00B1}"));
        assertTrue(run(null, 0, "com.taltalix.util.charset").contains("bbaadd => class com.taltalix.util.charset=[bad]"));
        // In Java source the argument is a b\|c, and the expected output shows the
        // backslash-escaped bar unescaped to a plain bar.
        assertTrue(run(null, 0, "com.taltalix.util.iiitok", "a b\\|c").contains("unescape(a b\\|c) = a b|c"));
        assertTrue(run(null, 0, "com.taltalix.text.MARCTagPattern$Range", "100-199", "150").contains("contains = true"));
        assertTrue(run(null, 0, "com.taltalix.text.MARCTagPattern$Range", "100-199", "245").contains("contains = false"));
        // pri starts at index 4 of "the pride" and ends before index 7, hence {4,7}.
        assertTrue(run(null, 0, "com.taltalix.text.SearchMatcher", "pri", "the pride").contains("nextMatch is {4,7}"));
        // The file is created in the same temporary folder and removed with it after the test.
        File xml = folder.newFile("w.xml");
        Files.write(xml.toPath(), "<a><b>t</b></a>".getBytes(StandardCharsets.UTF_8));
        assertTrue(run(null, 0, "com.taltalix.wxp.WxpJDOMBuilder", xml.getPath()).contains("<a><b>t</b></a>"));
        assertTrue(run(null, 0, "com.taltalix.suite.apps.encore.PatronFunction").contains("PatronFunction.HOLDS.getStub()"));
        assertTrue(run(null, 0, "com.taltalix.suite.apps.encore.MessageKeyConstant")
                   .contains("RECENTADDITIONS\tbestbets\trecentAdditions"));
    }

    /** WxpJDOMBuilder keeps the words of a text that spans lines apart, and reads an unquoted attribute. */
    @Test(timeout = 60000)
    public void wxpJDOMBuilderReadsAFileOfSeveralLines() throws Exception
    {
        File xml = folder.newFile("book.xml");
        // The id attribute is unquoted and the title's text spans a line break. The expected
        // output joins the title on one line with a space and separates the elements with spaces.
        Files.write(xml.toPath(), "<book id=1>\n<title>Pride and\nprejudice</title>\n</book>\n".getBytes(StandardCharsets.UTF_8));
        String out = run(null, 0, "com.taltalix.wxp.WxpJDOMBuilder", xml.getPath());
        assertTrue(out, out.contains("<book> <title>Pride and prejudice</title> </book>"));
    }
}

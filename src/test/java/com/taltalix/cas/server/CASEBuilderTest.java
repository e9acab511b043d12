/*
 * Prepares a temporary folder with a fileinfo index, a sysopt file and a builder config, and
 * inserts a client and one request into the local MySQL caseserver database. It checks that
 * CASEDatabase lists the pending request, then runs CASEBuilder in a child JVM until it exits. It
 * then reads the request's build joined to its error row. The config's output folder is never
 * created, so the build is expected to have a null file name and a stored error. The finally
 * removes the build and error rows, then the requests, then the client, reaching the child rows
 * through the client id.
 */
package com.taltalix.cas.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltalix.cas.CASEDatabase;

/**
 * A client's request waits for CASEBuilder, started as the README starts the CASE programs, and is
 * listed (as CASEClientViewer lists it) before it has a build; where the output folder is missing,
 * the build stores its error and no file.
 */
public class CASEBuilderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 60000)
    public void aPendingRequestIsListedAndABuildWithNoOutputFileStoresWhyNot() throws Exception
    {
        File dir = folder.getRoot();
        new File(dir, "err").mkdir();
        int port;
        // Opening and closing a socket on port 0 yields a free port number for the builder's
        // shutdownPort.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // Each fileinfo line is name|path|0 and maps sysopt, the error folder (with its trailing
        // slash) and the config file to files inside dir.
        Files.write(new File(dir, "fileinfo").toPath(), ("sysopt|" + dir + "/sysopt|0\nerrdir|" + dir
                + "/err/|0\ncasebuilder.conf|" + dir + "/casebuilder.conf|0\n").getBytes(StandardCharsets.UTF_8));
        // Points the builder at the same local MySQL server and root user that the test's JDBC URL
        // uses.
        Files.write(new File(dir, "sysopt").toPath(),
                    "x|*|x|mysql_connection|x|127.0.0.1:root::3306\n".getBytes(StandardCharsets.UTF_8));
        // outputDir names a "missing" subfolder that is never created, which is what produces the
        // stored error.
        Files.write(new File(dir, "casebuilder.conf").toPath(), ("shutdownPort=" + port + "\nidleTime=0\noutputDir="
                + dir + "/missing\n").getBytes(StandardCharsets.UTF_8));
        String url = "jdbc:mysql://127.0.0.1:3306/caseserver?user=root&useSSL=false";
        try (Connection conn = DriverManager.getConnection(url);
             PreparedStatement add = conn.prepareStatement("INSERT INTO client (site, affiliation, ftp_user) VALUES (?, ?, ?)",
                                                           Statement.RETURN_GENERATED_KEYS);
             PreparedStatement request = conn.prepareStatement("INSERT INTO request (client, requested) VALUES (?, NOW())");
             PreparedStatement result = conn.prepareStatement("SELECT b.filename, e.message FROM request r JOIN build b"
                 + " ON b.id = r.build LEFT JOIN error e ON e.id = b.error WHERE r.client = ?"))
        {
            add.setString(1, "test");
            add.setString(2, "Main Campus");
            // Adding the port to the user name keeps runs that draw different ports from sharing a
            // client row.
            add.setString(3, "buildtest" + port);
            add.executeUpdate();
            ResultSet keys = add.getGeneratedKeys();
            keys.next();
            // The generated client id ties together the request insert, the result query and the
            // cleanup.
            int client = keys.getInt(1);
            request.setInt(1, client);
            result.setInt(1, client);
            CASEDatabase database = CASEDatabase.create(DriverManager.getConnection(url));
            try
            {
                request.executeUpdate();
                // Checked before the builder runs, while the request still has no build.
                assertEquals(1, database.findRequestsByClient(database.findClientByID(client)).size());
                run(dir);
                ResultSet rs = result.executeQuery();
                assertTrue(rs.next());
                // No output folder means no file name is recorded, and the error row holds the
                // reason.
                assertNull(rs.getString(1));
                assertTrue(rs.getString(2), rs.getString(2).endsWith("No output file specified"));
            }
            finally
            {
                database.close();
                // Build and error rows are found by joining through request, so they are deleted
                // before the requests that lead to them, and the client goes last.
                for (String sql : new String[] { "DELETE b, e FROM request r JOIN build b ON b.id = r.build"
                                                 + " LEFT JOIN error e ON e.id = b.error WHERE r.client = ?",
                                                 "DELETE FROM request WHERE client = ?", "DELETE FROM client WHERE id = ?" })
                    try (PreparedStatement delete = conn.prepareStatement(sql))
                    {
                        delete.setInt(1, client);
                        delete.executeUpdate();
                    }
            }
        }
    }

    /** Runs the builder from dir as the README says; it ends once no request is left. */
    private static void run(File dir) throws Exception
    {
        // Uses the test's own java binary and classpath, with dir as the working folder.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), CASEBuilder.class.getName()).redirectErrorStream(true)
                .directory(dir);
        builder.environment().put("FILEINFO", new File(dir, "fileinfo").getPath());
        builder.environment().put("IIIDB", dir.getPath());
        Process process = builder.start();
        // Reads all merged output before waitFor so that the child cannot block on a full pipe,
        // and that output becomes the failure message if the exit code is not 0.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
    }
}

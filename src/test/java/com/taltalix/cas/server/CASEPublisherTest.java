/*
 * Prepares a temporary folder with a fileinfo index, a sysopt file and a publisher config whose
 * outputDir is that folder, and inserts a client into the local MySQL caseserver database. It
 * inserts a finished build and runs CASEPublisher in a child JVM before the client's subfolder
 * exists. It then creates the subfolder, inserts a second identical build and runs the publisher
 * again. The publish rows, read in build id order, show an error with no file for the first build
 * and a file path for the second. The finally deletes publish and error rows, then the client,
 * then its builds.
 */
package com.taltalix.cas.server;

import static org.junit.Assert.assertEquals;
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

/**
 * CASEPublisher, started as the README starts the CASE programs, publishes a finished build into
 * its client's output folder, and where that folder is missing stores the publish's error and
 * ends.
 */
public class CASEPublisherTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 60000)
    public void publishGoesToTheClientsFolderOrStoresWhyNot() throws Exception
    {
        File dir = folder.getRoot();
        new File(dir, "err").mkdir();
        int port;
        // Opening and closing a socket on port 0 yields a free port number for the publisher's
        // shutdownPort.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        Files.write(new File(dir, "fileinfo").toPath(), ("sysopt|" + dir + "/sysopt|0\nerrdir|" + dir
                + "/err/|0\ncasepublisher.conf|" + dir + "/casepublisher.conf|0\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "sysopt").toPath(),
                    "x|*|x|mysql_connection|x|127.0.0.1:root::3306\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "casepublisher.conf").toPath(), ("shutdownPort=" + port + "\nidleTime=0\noutputDir="
                + dir + "\n").getBytes(StandardCharsets.UTF_8));
        // The same name serves as the client's ftp_user and as its subfolder under dir, and the
        // port keeps it distinct between runs that draw different ports.
        String user = "pubtest" + port;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/caseserver?user=root&useSSL=false");
             PreparedStatement add = conn.prepareStatement("INSERT INTO client (site, affiliation, ftp_user) VALUES (?, ?, ?)",
                                                           Statement.RETURN_GENERATED_KEYS);
             PreparedStatement build = conn.prepareStatement("INSERT INTO build (client, started, finished, filename)"
                                                             + " VALUES (?, NOW(), NOW(), ?)");
             PreparedStatement result = conn.prepareStatement("SELECT p.filename, e.message FROM build b JOIN publish p"
                 + " ON p.id = b.publish LEFT JOIN error e ON e.id = p.error WHERE b.client = ? ORDER BY b.id"))
        {
            add.setString(1, "test");
            add.setString(2, "Main Campus");
            add.setString(3, user);
            add.executeUpdate();
            ResultSet keys = add.getGeneratedKeys();
            keys.next();
            // The generated client id ties together the build inserts, the result query and the
            // cleanup.
            int client = keys.getInt(1);
            build.setInt(1, client);
            build.setString(2, dir + "/build.xml");
            result.setInt(1, client);
            try
            {
                // The client's folder is missing: the worker is given no file, and its error is stored.
                build.executeUpdate();
                run(dir);
                // The folder name must match the ftp_user for the publisher to find it.
                new File(dir, user).mkdir();
                // With the folder, the build is published to the client's file there (the copy
                // itself needs the library server's mv7, which this machine lacks).
                build.executeUpdate();
                run(dir);
                ResultSet rs = result.executeQuery();
                assertTrue(rs.next());
                // The first row, by build id, is the build published before the folder existed.
                assertEquals(null, rs.getString(1));
                assertTrue(rs.getString(2), rs.getString(2).endsWith("No publish file specified"));
                assertTrue(rs.next());
                // The expected name is built from ftp_user and the affiliation with its space
                // turned into an underscore: pubtest<port>.case.Main_Campus.xml inside
                // dir/pubtest<port>, compared as a canonical path.
                assertEquals(new File(dir, user + "/" + user + ".case.Main_Campus.xml").getCanonicalPath(), rs.getString(1));
            }
            finally
            {
                // Publish and error rows are reached by joining through build.client, so they are
                // deleted while the build rows still exist.
                for (String sql : new String[] { "DELETE p, e FROM build b JOIN publish p ON p.id = b.publish"
                                                 + " LEFT JOIN error e ON e.id = p.error WHERE b.client = ?",
                                                 "DELETE FROM client WHERE id = ?", "DELETE FROM build WHERE client = ?" })
                    try (PreparedStatement delete = conn.prepareStatement(sql))
                    {
                        delete.setInt(1, client);
                        delete.executeUpdate();
                    }
            }
        }
    }

    /** Runs the publisher from dir as the README says; it ends once no finished build is left. */
    private static void run(File dir) throws Exception
    {
        // Uses the test's own java binary and classpath, with dir as the working folder.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), CASEPublisher.class.getName()).redirectErrorStream(true)
                .directory(dir);
        // FILEINFO names the index that maps sysopt, the error folder and the config to files in
        // dir.
        builder.environment().put("FILEINFO", new File(dir, "fileinfo").getPath());
        builder.environment().put("IIIDB", dir.getPath());
        Process process = builder.start();
        // Reads all merged output before waitFor so that the child cannot block on a full pipe,
        // and that output becomes the failure message if the exit code is not 0.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
    }
}

package com.taltalix.dataservice.app;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * For tests: the data service started as its README command starts it (its own JVM, with the
 * system folder of src/main/resources/dataservice), on a free port, against the database
 * "taltalix" on the local PostgreSQL, which is created when missing and filled anew from the
 * shipped schema and data files.
 */
public class RunningDataService implements AutoCloseable
{
    public static final String DATABASE = "taltalix";

    private final Process process;
    public final int port;
    public final String url;

    public RunningDataService() throws Exception
    {
        loadDatabase();
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + DataServiceApp.MESSAGE_PATH;
        File iiidb = new File("src/main/resources/dataservice").getAbsoluteFile();
        ProcessBuilder builder = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dcom.taltalix.sql.config.dir=" + new File(iiidb, "sqlconfig"),
            "-cp", System.getProperty("java.class.path"),
            DataServiceApp.class.getName(), "port=" + port);
        builder.environment().put("IIIDB", iiidb.getPath());
        builder.environment().put("FILEINFO", new File(iiidb, "fileinfo").getPath());
        builder.environment().put("DEPLOY", new File("target").getAbsolutePath());
        builder.redirectErrorStream(true);
        File log = new File(System.getProperty("java.io.tmpdir"), "dataservice-test-" + port + ".log");
        builder.redirectOutput(log);
        process = builder.start();
        long end = System.currentTimeMillis() + 60000;
        while (true)
        {
            // Ready when it says so: a program of another build may have taken the free port since.
            if (log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                .contains("Data service: SOAP messages at http://127.0.0.1:" + port + DataServiceApp.MESSAGE_PATH))
                break;
            else
            {
                if (!process.isAlive() || System.currentTimeMillis() > end)
                {
                    close();
                    throw new IllegalStateException("the data service did not start; see its log in "
                                                    + System.getProperty("java.io.tmpdir"));
                }
                Thread.sleep(200);
            }
        }
    }

    /** Creates the database when it is missing, then its tables and sample rows anew. */
    static void loadDatabase() throws Exception
    {
        String server = "jdbc:postgresql://127.0.0.1:5432/";
        try (Connection conn = DriverManager.getConnection(server + "postgres", "postgres", "");
             PreparedStatement known = conn.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?");
             Statement st = conn.createStatement())
        {
            known.setString(1, DATABASE);
            ResultSet rs = known.executeQuery();
            if (!rs.next())
                st.execute("CREATE DATABASE " + DATABASE);
        }
        try (Connection conn = DriverManager.getConnection(server + DATABASE, "postgres", "");
             Statement st = conn.createStatement())
        {
            for (String file : new String[] { "dataservice-schema.sql", "dataservice-data.sql" })
                st.execute(new String(Files.readAllBytes(new File("src/main/resources/sql", file).toPath()),
                                      StandardCharsets.UTF_8));
        }
    }

    public void close()
    {
        process.destroy();
        try { process.waitFor(); } catch (InterruptedException e) { }
    }
}

package com.taltalix.erm;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections used by the stand-alone ERM tools: a JDBC connection to an ERM MySQL database
 * from host, port and login given on the command line.
 */
public class MilAppConnectionHelper {

    private MilAppConnectionHelper() {
    }

    /**
     * Where and as whom to connect to the MySQL server.
     */
    public static class ConnectionParam {
        private final String host;
        private final String port;
        private final String username;
        private final String password;

        public ConnectionParam(String host, String port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    public static ConnectionParam getConnectionParam(String host, String port, String username, String password) {
        return new ConnectionParam(host, port, username, password);
    }

    /**
     * Opens a connection to the named database, or returns null (after printing why) when it
     * can't be opened.
     */
    public static Connection getDatabaseConnection(ConnectionParam param, String databaseName) {
        try {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
            String url = "jdbc:mysql://" + param.getHost() + ":" + param.getPort() + "/" + databaseName
                + "?useUnicode=true&characterEncoding=utf8&zeroDateTimeBehavior=convertToNull"
                + "&user=" + URLEncoder.encode(param.getUsername(), "UTF-8")
                + "&password=" + URLEncoder.encode(param.getPassword(), "UTF-8");
            return DriverManager.getConnection(url);
        } catch (SQLException e) {
            System.out.println("Unable to connect to the " + databaseName + " database: " + e.getMessage());
        } catch (Exception e) {
            System.out.println("Failed to instantiate MySQL driver: " + e);
        }
        return null;
    }
}

/*
 * Builds a MySQL DataSource for a named database from a connection string of the form
 * host:username:password:port. For "jobdb" the string comes from the jobdb_connection EO.
 * Otherwise, or when that EO is blank, a get_sql_update_login request is sent to the server, with
 * the mysql_connection EO used if the reply is not OK. EO flags can then replace the host with the
 * context's host, or add SSL properties, before the values go into a new SimpleDataSource.
 */
package com.taltalix.sql;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.EOResource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Supplies MySQL {@link DataSource}s for the current {@link ApplicationContext}.
 *
 * Connection parameters ({@code host:username:password:port}) are taken from the
 * {@code jobdb_connection} EO for the "jobdb" database, otherwise from the server
 * ({@code get_sql_update_login}), falling back to the {@code mysql_connection} EO.
 */
public class DataSourceSupplier {

    private static final boolean DEBUG =
            System.getProperty("com.taltalix.tunnel.log", "").equals("true");

    /**
     * Single shared instance; it keeps no per-call state, so every call reads the current context
     * afresh.
     */
    private static DataSourceSupplier INSTANCE = new DataSourceSupplier();
    /**
     * Used by the one-argument overload and whenever a caller passes null properties.
     */
    private static Map<String, String> DFLT_PROPERTIES = new HashMap<String, String>();
    static {
        DFLT_PROPERTIES.put("useUnicode", "true");
        DFLT_PROPERTIES.put("characterEncoding", "utf8");
        DFLT_PROPERTIES.put("autoReconnect", "true");
    }

    public static DataSourceSupplier get() {
        return INSTANCE;
    }

    public DataSource dataSourceFor(String databaseName) {
        return dataSourceFor(databaseName, DFLT_PROPERTIES);
    }

    public DataSource dataSourceFor(String databaseName, Map<String, String> properties) {
        ApplicationContext context = ApplicationContext.Registry.lookup();
        EOResource eos = context.getResourceLookup().getEOResource();
        String mysqlConnectionEo = "";
        if ("jobdb".equals(databaseName)) {
            // The default " " trims to "", so a missing EO falls through to the server request
            // below.
            mysqlConnectionEo = eos.getString("jobdb_connection", " ").trim();
        }
        // Names other than "jobdb" always arrive here, because the string is still "".
        if (mysqlConnectionEo.length() == 0) {
            // ask the server for the connection params, falling back to the eos
            Request request = new Request("get_sql_update_login");
            request.put("dbname", "mysql");
            Response response = context.sendRequest(request);
            if (response.statusOK()) {
                mysqlConnectionEo =
                		response.getString("sqlconnection", " ");
            } else {
                // Not trimmed, so a missing EO gives " ", which splits to the one-element array ["
                // "].
                mysqlConnectionEo = eos.getString("mysql_connection", " ");
            }
        }
        // Example: "db1:app:secret:3306" gives host db1, user app, password secret and port 3306.
        // Absent fields stay "" (or 0 for the port).
        String[] connParams = mysqlConnectionEo.split(":");
        String host = connParams.length > 0 ? connParams[0] : "";
        // mysql_localhost defaults to true, so the host from the string is used only when that EO
        // is explicitly false.
        if (eos.getBoolean("mysql_localhost", true)) {
            host = context.getHost();
        }
        String username = connParams.length > 1 ? connParams[1] : "";
        String password = connParams.length > 2 ? connParams[2] : "";
        // Stays 0 when the port field is absent or not a number.
        int port = 0;
        if (connParams.length > 3) {
            try {
                port = Integer.parseInt(connParams[3]);
            } catch (NumberFormatException e) {
                System.out.println("Invalid port in mysql_connection EO: " + connParams[3]);
            }
        }
        Endpoint endpoint = new Endpoint(host, port);
        if (eos.getBoolean("mysql_tunnel", false)) {
            // Works on a copy, so neither the caller's map nor DFLT_PROPERTIES is changed.
            Map<String, String> propertiesWithSsl = new HashMap<String, String>();
            propertiesWithSsl.putAll(properties != null ? properties : DFLT_PROPERTIES);
            propertiesWithSsl.put("useSSL", "true");
            propertiesWithSsl.put("verifyServerCertificate", "true");
            properties = propertiesWithSsl;
        }
        return new SimpleDataSource()
                .forEndpoint(endpoint)
                .forDatabase(databaseName)
                .forUsername(username)
                .forPassword(password)
                .withProperties(properties != null ? properties : DFLT_PROPERTIES);
    }

}

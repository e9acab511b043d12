package com.taltalix.connect;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.net.SocketFactory;

import org.apache.log4j.Logger;

/**
 * Sends single requests to the data server (/MILDATA) over an open data connection, or over a
 * one-time secure connection.
 */
public class MildataUtils {

    private static final Logger logger = Logger.getLogger(MildataUtils.class);

    private static final String MILDATA = "/MILDATA";

    /**
     * Password of the client keystore, as ConnectionTest opens it.
     */
    private static final char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD".toCharArray();

    private MildataUtils() {
    }

    /**
     * Sends the request as a GET and returns the reply.
     */
    public static Map getDataRequest(ServerConnection dataConn, Request req) {
        return dataConn.sendGet(req, MILDATA);
    }

    /**
     * Sends the request as a POST and returns the reply.
     */
    public static Map postDataRequest(ServerConnection dataConn, Request req) {
        return dataConn.sendPost(req, MILDATA);
    }

    /**
     * Opens an SSL connection to the data server with the keystore found at keystorePath, sends
     * the request (as a GET, like MilAppConnection.sendSecureDataRequest) and closes the
     * connection. Returns null when the server isn't given or the connection can't be made.
     */
    public static Map getSecureDataRequest(Request req, ServerInfo serverInfo, String keystorePath) {
        if (serverInfo == null || keystorePath == null) {
            logger.error("getSecureDataRequest: no secure data server or keystore configured");
            return null;
        }
        ServerConnection dataConn;
        try (InputStream keystoreIn = new FileInputStream(keystorePath)) {
            SocketFactory socketFactory = ServerConnection.createSecureSocketFactory(keystoreIn, KEYSTORE_PASSWORD);
            dataConn = ServerConnection.createConnection(serverInfo, socketFactory);
        } catch (Exception e) {
            logger.error("getSecureDataRequest: couldn't connect to " + serverInfo.getHost() + ":" + serverInfo.getPort(), e);
            return null;
        }
        try {
            return dataConn.sendGet(req, MILDATA);
        } finally {
            dataConn.close();
        }
    }

    /**
     * Asks the data server for the patron logged in to the web catalogue session, with the staff ptype
     * of the session's web catalogue options.
     */
    public static Map getPatronInfo(ServerConnection dataConn, String sessionId, String staffptype) {
        Request req = new Request("getpatroninfo");
        req.put("sessionid", sessionId);
        req.put("staffptype", staffptype);
        return dataConn.sendGet(req, MILDATA);
    }
}

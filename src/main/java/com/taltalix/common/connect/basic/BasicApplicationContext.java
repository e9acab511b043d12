package com.taltalix.common.connect.basic;

import com.taltalix.common.connect.ApplicationContext;
import com.taltalix.common.connect.CommException;
import com.taltalix.common.connect.ConnectionInfo;
import com.taltalix.common.connect.ConnectionStatus;
import com.taltalix.common.connect.ProtocolMethod;
import com.taltalix.common.connect.Request;
import com.taltalix.common.connect.Response;
import com.taltalix.common.connect.ServerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BasicApplicationContext is an ApplicationContext over a BasicConnection.
 * 
 */
public class BasicApplicationContext implements ApplicationContext {
    private ServerInfo m_servInfo;
    private ConnectionInfo m_connInfo;
    private BasicServerConnection m_conn;
    private ConnectionStatus m_connStatus;
    private Timer m_keepAliveTimer;
    private TimerTask m_keepAliveTask;
    private String m_sInitials;
    private int m_nAcctunit;
    private String m_sLanguage;
    
    
    private BasicApplicationContext(ServerInfo servInfo, ConnectionInfo connInfo) {
        m_servInfo = new ServerInfo();
        m_servInfo.setHost(servInfo.getHost());            // don't allow client code to change our servInfo
        m_servInfo.setPort(servInfo.getPort());
        m_servInfo.setPersistent(true);
        m_servInfo.setSocketTimeout(servInfo.getSocketTimeout());
        m_connInfo = connInfo;
        
        m_connStatus = ConnectionStatus.STATUS_DISCONNECTED;
    }
    
    /**
     * Creates an instance of this class.
     * @param servInfo The server information
     * @param connInfo The connection information
     * @return the BasicApplicationContext
     */
    public static BasicApplicationContext create(ServerInfo servInfo, ConnectionInfo connInfo) {
        return new BasicApplicationContext(servInfo, connInfo);
    }
    
    /**
     * Gets the host for this application context
     * @return the host
     */
    public String getHost() {
        return m_servInfo.getHost();
    }
    
    /**
     * Gets the port for this application context
     * @return the port
     */
    public int getPort() {
        return m_servInfo.getPort();
    }
    
    /**
     * Gets the username for this application context
     * @return the username
     */
    public String getUsername() {
        return m_connInfo.getUsername();
    }
    
    /**
     * Gets the password for this application context
     * @return the password
     */
    public String getPassword() {
        return m_connInfo.getUserPass();
    }
    
    /**
     * Gets the program for this application context
     * @return the program
     */
    public String getProgram() {
        return m_connInfo.getProgram();
    }
    
    /**
     * Gets the user's initials for this application context
     * @return the initials
     */
    public String getInitials() {
        return m_sInitials;
    }
    
    /**
     * Gets the account unit for this application context
     * @return the account unit
     */
    public int getAcctunit() {
        return m_nAcctunit;
    }
    
    /**
     * Gets the language of this application context
     * @return the language
     */
    public String getLanguage() {
        return m_sLanguage != null ? m_sLanguage : "eng";
    }
    
    /**
     * Returns true if the context is connected.
     * @return true if a connection is in place, false 
     * otherwise
     */
    public boolean isConnected() {
        return m_conn != null;
    }
    
    /**
     * Send a request and get a response.
     * @param req The request to send
     * @return the response
     */
    public Response sendRequest(Request req) {
        return sendRequest(ProtocolMethod.POST, req);
    }
    
    /**
     * Send a request and get a response.
     * @param method The method to use when sending, by default POST
     * @param req The request to send
     * @return the response
     */
    public Response sendRequest(ProtocolMethod method, Request req) {
        String lang;
        String langPrefix;
        List lines;
        Response response;
        
        lang = getLanguage();
        langPrefix = lang.equals("eng") ? "" : "/*" + lang;
        
        lines = m_conn.send(method, langPrefix + "/MILPERM", req);
        response = Response.create(lines);
        
        restartKeepAlive();
        
        return response;
    }
    
    /**
     * Opens a direct persistent connection.
     * The connection is made via a /SENDAPPLET
     * request.
     * @return true if connected
     */
    public boolean openDirectConnection() {
        BasicConnection conn;
        
        if (isConnected()) {
            return true;
        } else {
            try {
                conn = new BasicConnection(getHost(), getPort(), false);
            } catch (IOException e) {
                m_connStatus = ConnectionStatus.createError(
                    "Couldn't create connection to " + getHost() + ":" + getPort(),
                    e);
                return false;
            }
            
            m_connStatus = startConnection(conn, "/SENDAPPLET");
            return m_connStatus.getType() == ConnectionStatus.CONNECTED;
        }
    }
    
    /**
     * Logs in and opens a persistent connection for this context.
     * @return true if opened, false otherwise
     */
    public boolean openConnection() {
        BasicConnection conn;
        String url;
        Map postArgs;
        Response response;
        
        if (isConnected()) {
            return true;
        } else {
            try {
                conn = new BasicConnection(getHost(), getPort(), false);
            } catch (IOException e) {
                m_connStatus = ConnectionStatus.createError(
                        "Couldn't create connection to " + getHost() + ":" + getPort(),
                        e);
                return false;
            }
        }
        
        postArgs = new Hashtable();
        postArgs.put("username", urlEncode(getUsername()));
        postArgs.put("password", urlEncode(getPassword()));
        if (m_connInfo.getInitials() != null) {
            postArgs.put("require_initials", "true");
        }
        postArgs.put("initials", urlEncode(m_connInfo.getInitials()));
        postArgs.put("initpass", urlEncode(m_connInfo.getInitPass()));
        postArgs.put("acctunit", String.valueOf(m_connInfo.getAcctunit()));
        if (getProgram() != null) {
            postArgs.put("program", urlEncode(getProgram()));
        }
        
        response = null;
        try {
            response = conn.sendRequest("/LOGIN", postArgs);
        } catch (CommException e) {
            m_connStatus = ConnectionStatus.createError("Login request failed", e);
            try { conn.close(); } catch(IOException e2) {}
            return false;
        }
        if (response == null) {
            m_connStatus = ConnectionStatus.createError("No response from server");
            return false;
        }
        
        if (response.statusOK()) {
            url = response.getString("url", "");
            int index = url.lastIndexOf("/");
            if (index < 0) {
                m_connStatus = ConnectionStatus.createError("No connection URL");
                try { conn.close(); } catch(IOException e) {}
            } else {
                m_connStatus = startConnection(conn, url.substring(index));
            }
        } else {
            if (response.getString("status", "").equals("fail")) {
                String reason = response.getString("reason", "<unknown>");
                m_connStatus = ConnectionStatus.createError(reason);
                try { conn.close(); } catch(IOException e) {}
            } else {
            
                m_connStatus = ConnectionStatus.createError(response);
                try { conn.close(); } catch(IOException e) {}
            }
        }
        
        return m_connStatus.getType() == ConnectionStatus.CONNECTED;
    }
    
    
    /**
     * Gets the current connection status.
     * @return the connection status
     */
    public ConnectionStatus getConnectionStatus() {
        return m_connStatus;
    }
    
    
    private ConnectionStatus startConnection(BasicConnection conn, String request) {
        ConnectionStatus status;
        List lines;
        Map map;
        Response response;
        String s;
        
        lines = null;
        try {
            lines = conn.writeRequest(request, null);
        } catch (CommException e) {}
        if (lines == null) {
            status = ConnectionStatus.createError("No " + request + " response");
            try { conn.close(); } catch (IOException e2) {}
            return status;
        }
        map = parseContext(lines);
        s = (String) map.get("initials");
        if (s != null) {
            m_sInitials = s;
        }
        s = (String) map.get("acctunit");
        if (s != null && s.length() > 0) {
            try {
                m_nAcctunit = Integer.parseInt(s);
            } catch (NumberFormatException e) { }
        }
        
        m_conn = BasicServerConnection.create(m_servInfo, conn.getSocket());
        response = sendRequest(new Request("permconnect"));
        if (response.statusOK()) {
            status = ConnectionStatus.STATUS_CONNECTED;
        } else {
            stopKeepAlive();
            try { m_conn.close(); } catch (Throwable t) { }
            m_conn = null;
            status = ConnectionStatus.createError("permconnect failed");
        }
        
        return status;
    }
    
    /**
     * Closes the connection for this context.
     */
    public void close() {
        stopKeepAlive();
        
        if (m_conn != null) {
            m_conn.close();
        }
        
        m_conn = null;
    }
    
    /**
     * Restarts the keep-alive task. Will reschedule 
     * the task at the default time interval of 5 minutes
     * from the current time.
     */
    protected void restartKeepAlive() {
        if (m_keepAliveTimer == null) {
            m_keepAliveTimer = new Timer(true);
        }
        
        if (m_keepAliveTask != null) {
            m_keepAliveTask.cancel();
        }
        
        m_keepAliveTask = new KeepAliveTask();
        m_keepAliveTimer.schedule(m_keepAliveTask, 5 * 60 * 1000);
    }
    
    private void stopKeepAlive() {
        if (m_keepAliveTask != null) {
            m_keepAliveTask.cancel();
            m_keepAliveTask = null;
        }
        if (m_keepAliveTimer != null) {
            m_keepAliveTimer.cancel();
            m_keepAliveTimer = null;
        }
    }
    
    
    /**
     * Task that runs for each keep-alive call.
     */
    protected class KeepAliveTask extends TimerTask {
        public void run() {
            sendRequest(ProtocolMethod.GET, new Request("keepalive"));
        }
    }
    
    private static String urlEncode(String s) {
        StringBuffer buf;
        int len;
        char c;
        
        if (s == null) return "";
        
        buf = new StringBuffer(s.length());
        len = s.length();
        for (int i = 0; i < len; i++) {
            c = s.charAt(i);
            if (c == ' ') {
                buf.append("%20");
            } else if (c == '%') {
                buf.append("%25");
            } else if (c == '+') {
                buf.append("%2B");
            } else if (c == '#') {
                buf.append("%23");
            } else {
                buf.append(c);
            }
        }
        
        return buf.toString();
    }
    
    private static Map parseContext(List lines) {
        int i;
        int cnt;
        int index;
        String line;
        StringBuffer buf;
        Properties context;
        Iterator keyIter;
        Object key;
        Object value;
        String sValue;
        
        buf = new StringBuffer();
        
        // collect the properties text inside the first <EMBED ...> tag
        i = 0;
        cnt = lines.size();
        while (i < cnt) {
            line = (String) lines.get(i);
            index = line.indexOf("<EMBED");
            if (index < 0) {
                i++;
            } else if (line.indexOf(">", index) > -1) {
                buf.append(line.substring(index + 6, line.indexOf(">", index)));
                break;
            } else {
                buf.append(line.substring(index + 6));
                buf.append("\n");
                for (int j = i + 1; j < cnt; j++) {
                    line = (String) lines.get(j);
                    if (line.indexOf(">") > -1) {
                        buf.append(line.substring(0, line.indexOf(">")));
                        break;
                    }
                    buf.append(line);
                    buf.append("\n");
                }
                break;
            }
        }
        
        context = new Properties();
        try {
            context.load(new ByteArrayInputStream(buf.toString().getBytes()));
        } catch (IOException e) { }
        
        keyIter = context.keySet().iterator();
        while (keyIter.hasNext()) {
            key = keyIter.next();
            value = context.get(key);
            if (value instanceof String) {
                sValue = (String) value;
                if (sValue.startsWith("\"") && sValue.endsWith("\"")) {
                    int len = sValue.length();
                    if (len > 2) {
                        sValue = sValue.substring(1, len - 1);  // subst should exist
                    } else {
                        sValue = "";                            // contents == two double quote chars
                    }
                    context.put(key, sValue);
                }
            }
        }
        return context;
    }
}

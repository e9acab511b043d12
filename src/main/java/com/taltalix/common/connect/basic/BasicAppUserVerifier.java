package com.taltalix.common.connect.basic;

import com.taltalix.common.connect.CommException;
import com.taltalix.common.connect.Response;
import com.taltalix.common.connect.ServerInfo;
import com.taltalix.common.connect.VerifyStatus;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * BasicAppUserVerifier verifies application users against a server
 * through a BasicConnection.
 * 
 */
public class BasicAppUserVerifier {
    private ServerInfo m_servInfo;
    private String m_sApplication;
    
    /**
     * Creates an instance of the verifier.
     * @param host The host to verify against
     * @param port The port to verify against
     * @param sApplication The application to verify against
     */
    public BasicAppUserVerifier(String host, int port, String sApplication) {
        m_servInfo = new ServerInfo();
        m_servInfo.setHost(host);
        m_servInfo.setPort(port);
        m_servInfo.setPersistent(false);
        
        m_sApplication = sApplication;
    }
    
    /**
     * Verifies a user/password combination.
     * @param sUsername The username
     * @param sPassword The password
     * @return the VerifyStatus for this verify call
     */
    public VerifyStatus verify(String sUsername, String sPassword) {
        BasicConnection conn;
        Map postArgs;
        Response response;
        String sAuthLevel;
        String sConfig;
        
        if (sUsername == null || sPassword == null) {
            return VerifyStatus.STATUS_FAILED;
        }
        
        try {
            conn = new BasicConnection(m_servInfo.getHost(), m_servInfo.getPort(),
                    m_servInfo.isPersistent());
        } catch (IOException e) {
            return VerifyStatus.STATUS_FAILED;
        }
        
        postArgs = new Hashtable();
        postArgs.put("username", sUsername);
        postArgs.put("password", sPassword);
        postArgs.put("application", getApplication());
        
        response = null;
        try {
            response = conn.sendRequest("/LOGIN", postArgs);
        } catch (CommException e) {
            return VerifyStatus.STATUS_FAILED;
        }
        if (response == null) {
            return VerifyStatus.STATUS_FAILED;
        }
        
        sAuthLevel = (String) response.get("authlevel");
        sConfig = (String) response.get("config");
        if (response.statusOK() && sAuthLevel != null) {
            return VerifyStatus.createVerified(sUsername, new String[] {sAuthLevel}, sConfig);
        }
        
        return VerifyStatus.STATUS_FAILED;
    }
    
    private String getApplication() {
        return m_sApplication;
    }
}

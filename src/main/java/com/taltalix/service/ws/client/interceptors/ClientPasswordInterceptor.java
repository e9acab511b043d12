package com.taltalix.service.ws.client.interceptors;

import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;

import org.apache.log4j.Logger;

/**
 * This class is used by WebService client to intercept any messages as they propagate toward the
 * middle tier. It checks if the user and password are set, if so, it sets the username and
 * password into the message body.
 * ClientPasswordInterceptor allows a fixed, static, username and password be set into the request
 * and will always encode the same thing.<br><br>
 *
 * This is a generic interceptor for building into the WebService client. Typically this would be
 * used as part of a ClientSupport object so that all messages from this client tune through this
 * interceptor. However, you could also use it with a specific message as well.
 */
public class ClientPasswordInterceptor
    implements ClientInterceptor
{
    public static final Logger logger = Logger.getLogger(ClientPasswordInterceptor.class);

    /** the message body key name used to attach the username. */
    public static final String USERNAME = "username";

    /** the message body key name used to attach the password. */
    public static final String PASSWORD = "password";

    /** The username attached to the message body. */
    private String m_sUsername;

    /** The password attached to the message body. */
    private String m_sPassword;

    /**
     * Checks to see if the username and password have been set, if so, it encodes them into the
     * request prior to allowing the request through.
     *
     * @param request the request message
     * @return false if the username or password is not set or the request has no body,
     *         otherwise true
     */
    @Override
    public boolean handleRequest(Message request)
    {
        // Both values must be non-null; empty strings pass this check. It runs before the body
        // lookup, so a missing credential rejects the request even when the body is null.
        if ( m_sUsername == null || m_sPassword == null )
        {
            logger.error("username and/or password is not set");
            return false;
        }


        MessageBody body = request.getBody();
        if (body == null)
        {
            logger.error("body is null");
            return false;
        }

        // Every request gets the same fixed pair under these keys, written username first, then
        // password.
        body.setString(USERNAME, m_sUsername);
        body.setString(PASSWORD, m_sPassword);

        return true;
    }

    public String getUsername()
    {
        return m_sUsername;
    }

    public void setUsername(String mSUsername)
    {
        m_sUsername = mSUsername;
    }

    public String getPassword()
    {
        return m_sPassword;
    }

    public void setPassword(String mSPassword)
    {
        m_sPassword = mSPassword;
    }
}

package com.taltalix.service.ws.client.interceptors;

import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;

import org.apache.log4j.Logger;

/**
 * Injects the client's network port into the request message body, so that it can be accessed
 * in the backend.
 */
public class ClientNetworkAccessInterceptor
    implements ClientInterceptor
{
    public static final Logger logger = Logger.getLogger(ClientNetworkAccessInterceptor.class);

    /** the message body key name used to access the client's network address.*/
    public static final String IP = "IP";

    /** The message body key name used to access the client's network port. */
    public static final String PORT = "port";

    /** The local IP address. */
    private String m_sIP;

    /** The local port. If not set, will default to DEFAULT_PORT when a request is handled. */
    private int m_nPort = -1;

    /** The port used when no positive port has been set. */
    private static final int DEFAULT_PORT = 2000;


    /**
     * Return the local IP address.
     *
     * @return the local IP address.
     */
    public String getIp()
    {
        return m_sIP;
    }

    public void setIp(String sIP)
    {
        m_sIP = sIP;
    }

    /**
     * Return the port. If no port has been set and no request has been handled yet, this
     * returns -1.
     *
     * @return the port.
     */
    public int getPort()
    {
        return m_nPort;
    }

    public void setPort(int nPort)
    {
        m_nPort = nPort;
    }

    /**
     * Sets the port into the request body, falling back to DEFAULT_PORT if no positive port
     * has been set.
     *
     * @param request the request.
     * @return true if the port was set, false if the request has no body
     */
    @Override
    public boolean handleRequest(Message request)
    {
        // A port of zero or less counts as unset. The fallback is stored in the field, so from
        // then on getPort returns 2000 and a later setPort is needed to change it.
        if (m_nPort <= 0)
        {
            logger.info("no port set using " + DEFAULT_PORT);
            m_nPort = DEFAULT_PORT;
        }


        // The port fallback above is applied before this check, so even a request with no body
        // leaves the field at 2000.
        MessageBody body = request.getBody();
        if (body == null)
        {
            logger.error("body is null");
            return false;
        }

        // Only the port key is written here.
        body.setInt(ClientNetworkAccessInterceptor.PORT, m_nPort);

        return true;
    }

}

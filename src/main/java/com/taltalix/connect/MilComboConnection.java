package com.taltalix.connect;

/**
 * The connection class to a MILLennium server using a combo setup.
 */
public class MilComboConnection extends MilAppConnection
{
	protected MilComboConnection(ServerInfo serverInfo) {
    	// Combo connections carry no user info.
    	super(serverInfo, null);
	}

    public static MilAppConnection create(ServerInfo serverInfo)
    {
    	MilComboConnection conn = new MilComboConnection(serverInfo);
   	    return conn;
    }
    
    public Response sendRequest(ProtocolMethod method, Request req)
    {
    	// Without an open connection the request goes out as an on-demand data request, and method
    	// is not used.
    	if (!isConnected()) {
    		return sendDataRequest(req);
   		}
    	
		Response response = Response.create(m_serverConn.send(
								method, getLanguagePrefix() + "/MILPERM", req));
        // The keep-alive is restarted after every send over the connection.
        restartKeepAlive();
   		return response;
    }
    
    /**
     * Get account unit.  For mil combo connections, we just return 0.
     */
    public int getAcctunit() { return 0; }
}

/*
 * Manages one user's session with a server: it logs in or connects directly over a raw socket,
 * reads the server's context properties, and then hands the same socket to a persistent
 * ServerConnection for later requests. openConnection or openDirectConnection must succeed before
 * sendRequest is used, because sendRequest needs m_serverConn. Every sendRequest call reschedules
 * a keepalive timer, and close stops that timer and drops the connection. Data and secure data
 * requests open a short-lived connection to separate ports, found from the login context or from a
 * statically cached /INITAPP response. The nested SimpleConnection writes line-based HTTP/1.0
 * requests and collects the reply lines that startConnection and sendInit parse.
 */
package com.taltalix.connect;

import com.taltalix.common.record.RecordManager;
import com.taltalix.moneyfmt;
import com.taltalix.common.record.basic.BasicRecordManager;
import com.taltalix.resources.ResourceLookup;
import com.taltalix.resources.shared.SharedResourceLookup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.Deflater;

import javax.net.SocketFactory;

/**
 * Maintains the connections with the server for a user.
 * <pre>
 * 1)   Log a user in:
 *      MilAppConnection milInfo = MilAppConnection.create( serverInfo, userInfo );
 *      milInfo.openConnection()
 *      ...
 *      close();
 *
 * 2)   Connect without logging in:
 *      MilAppConnection milInfo = MilAppConnection.create( serverInfo, userInfo );
 *      milInfo.openDirectConnection()
 *      ...
 *      close();
 * </pre>
 */

public class MilAppConnection implements ApplicationContext{
    
	/**
	 * The server given at creation; its host and port are used for the login socket, and its host
	 * is reused for data connections.
	 */
	private ServerInfo m_serverInfo;
    private UserInfo m_userInfo;

    /**
     * The persistent connection built by startConnection; null means not connected, which
     * isConnected and isValid test.
     */
    protected ServerConnection m_serverConn;
    
    /**
     * Created lazily by restartKeepAlive as a daemon timer and set to null by stopKeepAlive,
     * because a cancelled Timer cannot schedule again.
     */
    protected Timer m_keepAliveTimer;
    protected TimerTask m_keepAliveTask;

	/**
	 * Set from the login context by setSystemType; stays null until a connection has been started.
	 */
	private SystemType m_systemType;
	private String m_sProgramName;
	private String m_sEnviron;
	private String m_sServerID;	
	private String m_sDatabase;
	/**
	 * Never null, since setRelease turns a missing value into an empty string.
	 */
	private String m_sRelease = "";
	private int m_nDataPort;
	
	/**
	 * Cached result of the /INITAPP lookup; the separate flag below records that the lookup ran,
	 * because null is a possible result.
	 */
	private String m_sDataUrlContext;
	private boolean m_bUrlContextInited = false;
	
    /**
     * -1 means not yet looked up; 0 means not configured, which is what startConnection stores
     * when the server sends no usable value.
     */
    private int m_nSecureDataPort = -1;
    private SocketFactory m_secureSocketFactory;

    /**
     * Built once from a "moneyfmt" data request and reused.
     */
    private moneyfmt m_LocalMoneyFormat;
	
	private boolean m_bAppAuthType = false;
	private String m_sId;
	private String m_sPSession;
	/**
	 * Created lazily by getRecordManager and kept for the life of this object.
	 */
	private RecordManager m_recordManager;
	
	// Cached response of the /INITAPP request.
    private static Response m_initAppReponse = null;
    
	/**
	 * The System type for the initial connection to the server
	 */
    private static SystemType m_initAppSystemType = SystemType.SIERRA;
    
	/**
	 * Constructor
	 * 
	 * @param serverInfo		The server to connect to
	 * @param userInfo			The user of the connection
	 */
    protected MilAppConnection(ServerInfo serverInfo, UserInfo userInfo){
    	m_serverInfo = serverInfo;
		m_userInfo = userInfo;
    }
    

	/**
	 * Creates a new MilAppConnection.
	 * @param serverInfo	The server to connect to
	 * @param userInfo		The user of the connection
	 * @return	MilAppConnection instance
	 */
    public static MilAppConnection create( ServerInfo serverInfo, UserInfo userInfo ){
		
    	// The factory only wraps the constructor; no connection is opened until openConnection or
    	// openDirectConnection is called.
    	MilAppConnection conn = new MilAppConnection( serverInfo, userInfo );
				
		return conn;
	}
    
    public String getHost(){
    	return m_serverInfo.getHost();
    }

    public int getPort() {
    	return m_serverInfo.getPort();
    }

    public String getUsername() {
    	return m_userInfo.getUsername();
    }

    public String getUserPass() {
    	return m_userInfo.getUserPass();
    }

    public String getInitials() {
    	return m_userInfo.getInitials();
    }
    
    public String getInitPass() {
    	return m_userInfo.getInitPass();
    }

    public String getStatgroup() {
    	return m_userInfo.getStatgroup();
    }
        
    public String getPortloca() {
    	return m_userInfo.getPortloca();
    }

    public int getOptionsGroup() {
    	return m_userInfo.getOptionsGroup();
    }

    public String getUserHostIP() {
    	return m_userInfo.getHostIP();
    }
    
    public String getSessionId(){
    	return m_userInfo.getSessionId();
    }
    
    public String getMemberUsername() {
    	return m_userInfo.getMemberUsername();
    }

    public String getMemberPassword() {
    	return m_userInfo.getMemberPassword();
    }

    public String getExternalUsername() {
    	return m_userInfo.getExternalUsername();
    }

    public String getExternalPassword() {
    	return m_userInfo.getExternalPassword();
    }
	/**
	 * @return The full user name. 
	 */
	public String getFullUsername() {
    	return m_userInfo.getFullUsername();
    }

    public String getId() {
    	return m_sId;
    }
    
	public String getPSession() {
		return m_sPSession;
	}
	
    /**
     * True from a successful startConnection until close, including after a permconnect failure
     * has been followed by close().
     */
    public boolean isConnected() {
    	return m_serverConn != null;
    }

    /**
     * Sets the UserInfo object associated with this connection
     *
     * @param userInfo      the UserInfo object
     */
    public void setUserInfo( UserInfo userInfo ) {
    	m_userInfo = userInfo;
    }
    
    /**
     * Gets the UserInfo object associated with this connection
     *
     * @return  the UserInfo object
     */
    public UserInfo getUserInfo() {
        return m_userInfo;
    }

	/**
	 * Sets the product type for this connection from the server's values.
	 * 
	 * @param response The values sent by the server
	 */
    private void setSystemType( Map response ) {
    	
        // The flags are checked in a fixed order and the first "true" wins, so a context with both
        // is_via and is_sierra set to "true" yields VIA. When no flag is "true", including on an
        // empty map, the type is MILLENNIUM.
        String value = (String) response.get( "is_symposia" );
		if ( value != null && value.equals("true") ) {
			m_systemType = SystemType.CONTENT_PRO;
			return;
		}
		
		value = (String) response.get( "is_via" );
		if ( value != null && value.equals("true") ) {
			m_systemType = SystemType.VIA;
			return;
		}

		value = (String) response.get( "is_dcb" );
		if ( value != null && value.equals("true") ) {
			m_systemType = SystemType.DCB;
			return;
		}

		value = (String) response.get( "is_sierra" );
		if ( value != null && value.equals("true") ) {
			m_systemType = SystemType.SIERRA;
			return;
		}

		m_systemType = SystemType.MILLENNIUM;		
    }
    

	public void setIsAppAuthType( boolean appAuthType ) {
		m_bAppAuthType = appAuthType;
	}
	
	public boolean isAppAuthType() {
		return m_bAppAuthType;
	}
	
	/**
	 * Chooses the login path that openConnection posts to.
	 */
	private String getLoginUrlPrefix() {
		if ( isAppAuthType() ) {
			return "/APPAUTH";
		}
		else
		{
			return "/LOGIN";
		}
	}
	
    public void setProgramName( String programName ) {
    	m_sProgramName = programName;
    }
    
    public String getEnvironment() {
    	return m_sEnviron;
    }
    
    public void setEnvironment(String environment) {
		m_sEnviron = environment;
    }
    
    public String getServerID() {
        return m_sServerID;
    }
    
	private void setServerID(String serverID){
		m_sServerID = serverID;
	}
	
	/**
	 * Zero works as the "unknown" marker, so when the /INITAPP lookup also yields 0 the lookup is
	 * repeated on every call.
	 */
	public int getDataPort(){
		if (m_nDataPort == 0 ){
			m_nDataPort = getDataPort(m_serverInfo);
		}

		return m_nDataPort;
	}
    
	
    /**
     * Runs the lookup at most once per instance, even when it returns null.
     */
    public String getDataUrlContext() {
    	if ( !m_bUrlContextInited ) {
    		m_sDataUrlContext = getDataUrlContext(m_serverInfo);
    		m_bUrlContextInited = true;
    	}
    	return m_sDataUrlContext;
    }
    
	public void setDataPort(int port) {
		m_nDataPort = port;
	}
    
	/**
	 * After startConnection has run, the value is at least 0, so this lookup only happens for
	 * connections that have not been started.
	 */
	public int getSecureDataPort(){
		if ( m_nSecureDataPort < 0 ){
			m_nSecureDataPort = getSecureDataPort(m_serverInfo);
		}
		return m_nSecureDataPort;
	}
	
	public void setSecureDataPort(int port){
		m_nSecureDataPort = port;
	}
	
	public SocketFactory getSecureSocketFactory(){
		return m_secureSocketFactory;
	}
	
	public void setSecureSocketFactory( SocketFactory socketFactory ){
		m_secureSocketFactory = socketFactory;
	}
	
	public SystemType getSystemType() {
		return m_systemType;
	}
	
	public String getProgramName() {
		return m_sProgramName;
	}
	
	//** API's ApplicationContext Methods	***********************************************	

	/**
	 * @see ApplicationContext#getContextID()
	 */
    public String getContextID(){
    	return getServerID();
    }

	/**
	 * The database name.
	 */
	public String getDatabase(){
		return m_sDatabase;
	}
	
	private void setDatabase(String database){
		m_sDatabase = database;
	}

	/**
	 * The release number.
	 */
	public String getRelease(){
		return m_sRelease;
	}
	
	private void setRelease(String release){
		m_sRelease = release != null ? release : "";
	}

	/**
	 * @see ApplicationContext#getLanguage()
	 */
	public String getLanguage() {
		// Falls back to "eng" when there is no user or the user's language is null or empty, so
		// callers such as getLanguagePrefix always get a non-null code.
		if ( m_userInfo == null ) {
			return "eng";
		}
	
		String lang = m_userInfo.getLanguage();
		if ( lang == null || lang.length() == 0 ) {
			lang = "eng";
		}
		return lang;
	}
	
	/**
	 * The user's default account/unit number.
	 */
    public int getAcctunit()
    {
    	return m_userInfo.getAcctunit();
    }
    
	/**
	 * Synchronized so that concurrent callers share one data request and one cached format.
	 */
	public synchronized moneyfmt getLocalMoneyFormat(){
		if ( m_LocalMoneyFormat == null ){
			Request req = new Request( "moneyfmt" );
			Response response = sendDataRequest(req);
			m_LocalMoneyFormat = moneyfmt.createLocalFormat( response );
		}

		return m_LocalMoneyFormat;
	}

	public TimeZone getClientTimeZone(){
		return TimeZone.getDefault();
	}

	/**
	 * Sends a request to the Millennium server using a POST method of HTTP
	 * 
	 * @param req Request containing the request parameters
	 * @return A hashtable containing the response data
	 */
    public Response sendRequest(Request req)
    {
    	return sendRequest( ProtocolMethod.POST, req );
    }
    
	/**
	 * Each call opens a new non-persistent connection to the data port, posts to the
	 * language-prefixed /MILDATA path, and closes it; the persistent connection and the keepalive
	 * timer are not touched.
	 */
	public Response sendDataRequest(Request req){
		ServerInfo dataServerInfo = new ServerInfo();
		dataServerInfo.setHost( getHost() );
		dataServerInfo.setPort( getDataPort() );
		dataServerInfo.setPersistent( false );
		
		ServerConnection dataConn = ServerConnection.createConnection( dataServerInfo );
		Response response = dataConn.sendPost( req, getLanguagePrefix() + "/MILDATA" );
		
		dataConn.close();

		return response;
	}
	
    /**
     * Send a request over a secure connection.
     * @param req request
     * @return result hash
     */
	public Response sendSecureDataRequest(Request req) throws CommException
	{
		// The secure data port must be configured. Returns 0 if not configured.
		int secureDataPort = getSecureDataPort();
		// Both 0 (not configured) and a negative value are rejected before any socket is opened.
		if ( secureDataPort <= 0 ){
			throw new CommException( "Secure data connection not configured.");
		}

		ServerInfo dataServerInfo = new ServerInfo();
		dataServerInfo.setHost(getHost());
		dataServerInfo.setPort(secureDataPort);
		dataServerInfo.setPersistent(false);

		// The connection is built with the configured secure socket factory; if none was set, the
		// factory passed is null.
		ServerConnection dataConn = ServerConnection.createConnection(dataServerInfo, getSecureSocketFactory() );
		
        // Secure data requests use GET instead of POST
		Response response = dataConn.sendGet( req, getLanguagePrefix() + "/MILDATA" );

		dataConn.close();

		return response;
	}
	
	public ResourceLookup getResourceLookup()
	{
		// The lookup is obtained from the shared registry, keyed by this context.
		return SharedResourceLookup.getResourceLookup(this);
	}

	/**
	 * Synchronized so that only one record manager is created per connection.
	 */
	public synchronized RecordManager getRecordManager()
	{
		if ( m_recordManager == null )
		{
			m_recordManager = new BasicRecordManager(this);
		}
		return m_recordManager;
	}

	
	/**
	 * Result of a connect attempt: a Type, an optional message, and the cause or server response
	 * that produced it.
	 */
	public static class Status
	{
		/**
		 * Types can only be created inside Status, so the constants below are the complete set and
		 * can be compared by identity.
		 */
		public static class Type
		{
			private String description;
			private Type(String desc)
			{ description = desc; }
			public String getDescription()
			{ return description; }
			public String toString()
			{
				StringBuffer buf = new StringBuffer();
				buf.append("Type[");
				buf.append(description);
				buf.append("]");
				return buf.toString();
			}
		}
		
		// MUST KEEP ALL_TYPES IN SYNC!
		public static final Type OK             = new Type( "OK"           );
		public static final Type INVALID_USERNAME = new Type( "ERR_USERNAME"   );
		public static final Type INVALID_INITIALS = new Type( "ERR_INITIALS"   );
		public static final Type INVALID_ACCTUNIT = new Type( "ERR_ACCTUNIT"   );
		public static final Type INVALID_MEMBUSER = new Type( "ERR_MEMBUSER"   );
		public static final Type INVALID_EXTLUSER = new Type( "ERR_EXTLUSER"   );
		public static final Type ERROR_MISMATCH = new Type( "ERR_MISMATCH" );
		public static final Type ERROR_NONMIL   = new Type( "ERR_NOTMIL" );
		public static final Type ERROR_NOLICENSE = new Type( "ERR_NOLICENSE" );
		public static final Type ERROR_NOLOGIN = new Type( "ERR_NOLOGIN" );
		public static final Type ERROR = new Type( "ERROR");
		/**
		 * createError(Response) finds types by searching this array, so a constant missing from it
		 * can never be returned for a server error code.
		 */
		private static final Type[] ALL_TYPES = new Type [] {
			OK, INVALID_USERNAME, INVALID_INITIALS, INVALID_ACCTUNIT,
			INVALID_MEMBUSER, INVALID_EXTLUSER, ERROR_MISMATCH, ERROR_NONMIL, ERROR_NOLICENSE,
			ERROR_NOLOGIN, ERROR
		};

		private Type im_type;
		private String im_message;
		private Throwable im_cause;
		private Response im_response;
		
		private Status(Type type, String message)
		{
			im_type = type;
			im_message = message;
		}

		public Type getType()
		{ return im_type; }
		public String getMessage()
		{ return im_message; }
		public Throwable getCause()
		{ return im_cause; }
		
		public Response getResponse()
		{ return im_response; }
		private void setResponse(Response resp)
		{ im_response = resp; }
		
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Status[");
			buf.append("type=");
			buf.append(getType());
			buf.append(",");
			buf.append("message=");
			buf.append(getMessage());
			if ( getCause() != null )
			{
				buf.append(",");
				buf.append("cause=");
				buf.append(getCause().getMessage());
			}
			buf.append("]");
			return buf.toString();
		}

		/**
		 * Shared instance returned for every successful connect and for a call made while already
		 * connected.
		 */
		public static final Status CONNECTED = new Status(OK, null);
		
		/**
		 * Only the exact message "All ports in use" maps to ERROR_NOLICENSE; any other text
		 * becomes a generic ERROR. The message must not be null.
		 */
		private static Status createError(String message, Throwable cause)
		{
			// For example, a login reply with reason "All ports in use" becomes ERROR_NOLICENSE,
			// and "Bad password" becomes ERROR.
			Type type = message.equals( "All ports in use" ) ? ERROR_NOLICENSE : ERROR;
			
			Status status = new Status(type, message);
			status.im_cause = cause;
			return status;
		}
		
		/**
		 * Maps the reply's "error" value to a Type by its description; for example, "ERR_INITIALS"
		 * gives INVALID_INITIALS with a null message, while a missing or unknown value gives ERROR
		 * with "Login failed".
		 */
		private static Status createError(Response response)
		{
			String errorType = response.getString( "error", "" );
			
			Type type = ERROR;
			// The linear search stops at the first match; description strings are unique, so the
			// order does not matter.
			for ( int i = 0; i < ALL_TYPES.length; i++ )
			{
				if (ALL_TYPES[ i ].getDescription().equals( errorType ) )
				{
					type = ALL_TYPES[ i ];
					break;
				}
			}
			
			String message;
			// Only the generic type gets a message; specific types are expected to be explained by
			// their Type and the attached response.
			if ( type == ERROR )
			{ message = "Login failed"; }
			else
			{ message = null; }

			Status status = new Status(type, message);
			status.setResponse( response );
			return status;
		}
	}

	/**
	 * Opens communication through a socket with the server.
	 * 
	 * @return The status of whether the connection was made.
	 */
	public Status openConnection() {
	
		// Returns at once without re-authenticating while a persistent connection exists.
		if ( isConnected() ) {
			return Status.CONNECTED;
		}
		
		SimpleConnection conn;
        try {
            // A plain, uncompressed socket to the main server port is used for the login exchange.
            conn = new SimpleConnection( m_serverInfo, false );
        }
        catch (IOException e) {
            return Status.createError( "Couldn't create connection to "
                    + getHost() + ":" + getPort(), e );
        }
        
		// Text fields go through urlEncode, which also turns null into an empty string, so
		// username, password, initials and initpass are always sent even when unset.
		Map postArgs = new Hashtable();
		postArgs.put( "username", urlEncode( getUsername() ) );
		postArgs.put( "password", urlEncode( getUserPass() ) );
		// The server is told to check initials only when the user has initials; otherwise they are
		// sent as empty values.
		if ( getInitials() != null )
		{ postArgs.put( "require_initials", "true" ); }
		postArgs.put( "initials", urlEncode( getInitials() ) );
		postArgs.put( "initpass", urlEncode( getInitPass() ) );
		postArgs.put( "acctunit", String.valueOf( getAcctunit() ) );
		if ( getSessionId() != null )
		   postArgs.put( "sessionId", String.valueOf( getSessionId() ));
		if ( getMemberUsername() != null )
		{
			postArgs.put( "membuser", urlEncode( getMemberUsername() ) );
			postArgs.put( "membpass", urlEncode( getMemberPassword() ) );
		}
		if ( getExternalUsername() != null )
		{
			postArgs.put( "extluser", urlEncode( getExternalUsername() ) );
			postArgs.put( "extlpass", urlEncode( getExternalPassword() ) );
		}
		if ( getProgramName() != null ) {
			postArgs.put( "program", urlEncode( getProgramName() ) );
		}
		if ( getUserHostIP() != null ){
			postArgs.put( "hostip", getUserHostIP() );
		}		
		if ( getEnvironment() != null ) {
			postArgs.put( "env", getEnvironment() );
		}
		
		String reason;
		Response response = null;
		try {
			// The login posts the argument map as "key=value" lines to /LOGIN or /APPAUTH.
			response = conn.sendRequest( getLoginUrlPrefix(), postArgs );
		}
		catch (CommException e) {
			try {
				conn.close();
			}
			catch (IOException ex) {
				// Do nothing
			}
			return Status.createError( "Login request failed", e );
		}
		// On a null response the socket is not closed here, and an error Status is returned.
		if (response == null) {
			return Status.createError("No response from server", null);
		}
		
		Status status;
		if (response.statusOK()) {
			String url = response.getString("url", "");
			int index = url.lastIndexOf("/");
			if (index < 0) {
				status = new Status(Status.ERROR, "No connection URL");
				try {
					conn.close();
				}
				catch (IOException e) {
					// Do nothing
				}
			}
			else {
				// The segment keeps its leading slash, as startConnection expects.
				status = startConnection(conn, url.substring(index));
			}
			
			// These are recorded whenever the login reply is OK, even if starting the connection
			// then fails.
			m_sId = response.getString( "id", null );
			m_sPSession = response.getString( "psession", null );
		}
		else if (response.getString("status", "").equals("fail")) {
			// A "fail" reply carries a free-text reason, which createError(String, Throwable)
			// classifies.
			reason = response.getString("reason", "<unknown>");
			status = Status.createError(reason, null);
			try {
				conn.close();
			}
			catch (IOException e) {
				// Do nothing
			}
		}
		else {
			// Any other non-OK reply is classified by its "error" code.
			status = Status.createError(response);
			try {
				conn.close();
			}
			catch (IOException e) {
				// Do nothing
			}
		}
		
		return status;
	}
	
    /**
     * <p>
     * Opens communication through a socket with the server, without logging in.
     * A user can later be associated with the connection using
     * {@link #setUser(UserInfo) setUser}.
     * 
     * @return The status of whether the connection was made.
     */
    public Status openDirectConnection()
    {
        // Unlike openConnection, no credentials are sent; the session is started straight from
        // /SENDAPPLET, and a user can be attached later with setUser.
        if (isConnected()) {
            return Status.CONNECTED;
        }
        
        SimpleConnection conn;
        try {
            conn = new SimpleConnection( m_serverInfo, false );
        }
        catch (IOException e) {
            return Status.createError( "Couldn't create connection to "
                    + getHost() + ":" + getPort(), e );
        }
        
        // startConnection closes the socket on failure and otherwise keeps it for the persistent
        // connection.
        return startConnection(conn, "/SENDAPPLET");
    }

    /**
     * Finishes processing after a socket has been opened with the server. If
     * applicable, the response to the given request is validated.
     * 
     * @param conn The connection to process.
     * @param request The request to send on the connection.
     * @return The status of whether the connection was made.
     */
    private Status startConnection(SimpleConnection conn, String request)
    {
		// Stays empty unless the request write or read fails; its text is only used in the
		// /SENDAPPLET error message.
		String connException = "";
      	List lines = null;
		try {
			lines = conn.writeRequest( request, null);
		} catch (CommException e) {
			// Collects the exception's message, its cause's message, and the cause's stack trace
			// into one string.
			connException =   e.getMessage() + ", " + e.getCause().getMessage() + ", " + Arrays.deepToString( e.getCause().getStackTrace() );
		}
      	

        Status status;
        // Lines are null only when writeRequest threw; a /SENDAPPLET failure is reported as
        // ERROR_NOLICENSE, and any other request as ERROR.
        if (lines == null) {
            if (request.equals("/SENDAPPLET"))
            	status = new Status(Status.ERROR_NOLICENSE, "No " + request + " response (" + connException + ")");
            else
            	status = new Status(Status.ERROR, "No " + request + " response");
            try {
                conn.close();
            }
            catch (IOException e) {
                // Do nothing
            }
            return status;
        }
        
		// A /SENDAPPLET reply made up of only the status line carries no context, and it is
		// reported as a license error.
		if ( lines.size() == 1 
				&& lines.get( 0 ).equals( "HTTP/1.0 200 OK" ) 
				&& request.equals( "/SENDAPPLET" ) )
		{
            status = new Status( Status.ERROR_NOLICENSE, "Empty " + request + " response" );
            try {
                conn.close();
            }
            catch (IOException e) {
                // Do nothing
            }
			return status;
		}
		
		// The context properties come from the first <EMBED ...> tag in the reply.
		Map map = parseContext( lines );
		// With no EMBED properties, the raw lines are scanned for "status=fail" and "reason=..."
		// so that a server refusal is reported. If there is no such failure, processing continues
		// with the empty map.
		if ( map.size() == 0 ) {
			String statusProp = null;
			String reasonProp = null;
			// The last matching status and reason lines win; each line is split at its first '='
			// only, so a reason may itself contain '='.
			for (Object line1 : lines)
			{
				if (line1 instanceof String)
				{
					String prop = (String) line1;

					if ( prop.startsWith( "status=" ) ){
						String[] propParts = prop.split("=",2);
						statusProp = propParts[1];
					}
					if ( prop.startsWith( "reason=" ) ){
						String[] propParts = prop.split("=",2);
						reasonProp = propParts[1];
					}
				}
			}

			if ( statusProp != null && statusProp.equals( "fail" ) ){
				if ( reasonProp == null ){
					reasonProp = "<unknown>";
				}
				status = Status.createError( reasonProp, null );
				try {
                    conn.close();
				}
                catch ( IOException e ) {
                	// do nothing
                }
				return status;
			}
		} // parameter map is zero size

		// All of the following values may be missing, in which case fields are set to null, empty,
		// or defaults; the order matters only in that setup runs before the persistent connection
		// is created.
		setSystemType( map );
		
        String value = (String) map.get( "gargv0" );
        setProgramName( value );
        
        value = (String) map.get( "pid" );
		setServerID( value );
		
		value = (String) map.get( "dbname" );
		setDatabase( value );
		value = (String) map.get( "rls" );
		setRelease( value );
		
        // A missing or non-numeric mildata_port leaves the data port unchanged, so getDataPort may
        // still look it up from /INITAPP.
        value = (String) map.get("mildata_port");
       	try {
            setDataPort( Integer.parseInt( value ) );
        } catch (NumberFormatException e) {
            // Do nothing
        }
        
		// A missing or unparsable value stores 0, which later makes sendSecureDataRequest refuse
		// rather than triggering another lookup.
		int secureDataPort = 0; // if not specified, the default value is 0, not configured
		value = (String) map.get("secure_data_port");
    	if ( value != null && value.length() > 0 ){
           	try {
           		secureDataPort = Integer.parseInt( value );
            } catch (NumberFormatException e) {
                // Do nothing
            }
    	}
        setSecureDataPort(secureDataPort);
        
        value = (String) map.get( "initials" );
        // When the server returns different initials, they replace the user's, and the init
        // password is cleared because it belonged to the old initials.
        if ( value != null && !value.equals( getInitials() ) ){
        	m_userInfo.setInitials( value );
        	m_userInfo.setInitPass( "" );
        }
        
        value = (String) map.get( "acctunit" );
		if (value != null && value.length() > 0) {
	    	try {
	            m_userInfo.setAcctunit( Integer.parseInt( value ) );
	        } catch (NumberFormatException e) {
			}
		}
        
        value = (String) map.get( "iiilang" );
        // The user's language defaults to "eng" when not given, and that also sets the language
        // prefix used on later request paths.
        m_userInfo.setLanguage( value != null && value.length() > 0 ? value : "eng" ); 
        m_userInfo.setPortloca( (String) map.get( "portloca" ) );
        m_userInfo.setStatgroup( (String) map.get( "statgroup" ) );
        
        value = (String) map.get( "eogroup" );

		if ( value != null && value.length() > 0 ){
        	try {
        		m_userInfo.setOptionsGroup( Integer.parseInt( value ) );
            } catch (NumberFormatException e) {
                // Do nothing
            }
		}
		
        
		// The login socket is handed to the persistent connection here, and SimpleConnection is
		// not closed on this path, so the socket stays open.
		m_serverConn = ServerConnection.createConnection( m_serverInfo, conn.getSocket() );
		
        // permconnect goes through sendRequest, which also starts the keepalive timer; on failure
        // close() stops that timer and drops the connection.
        Response response = sendRequest( new Request( "permconnect" ) );
		if ( response.statusOK() ){
			status = Status.CONNECTED;
		} else {
			status = new Status(Status.ERROR, "permconnect failed");
			close();
		}

		return status;
    }

    /**
     * Terminates the connection with the server.
     *
     */
    public void close() {
        // The keepalive is stopped first so that a pending task does not fire against a connection
        // being torn down.
        stopKeepAlive();
        if ( m_serverConn != null ){
			m_serverConn.close();
        }
		m_serverConn = null;
    }
 
   /**
    * Returns the validity of a Millennium Application Connection.
    * The connection is invalid if circumstances such as connectivity loss
    * require that it be reset in order to be used.
    * 
    * @return Whether this connection is valid or not.
    */
    public boolean isValid() {
		// A connection exists but is invalid when its client side has been shut down; a reset
		// needs close followed by a new open.
		return ( m_serverConn != null && !m_serverConn.isClientShutdown() );
    }

    protected String getLanguagePrefix() {
    	String lang = getLanguage();
    	return lang.equals( "eng" ) ? "" : "/*" + lang;
    }
    
	/**
	 * Sends a request to the Millennium server using a POST or GET method
	 * 
	 * @param method the HTTP method, {@link ProtocolMethod#POST POST} or
	 *          {@link ProtocolMethod#GET GET}
	 * @param req Request containing the parameters
	 * @return A hashtable containing the response data
	 */
    public Response sendRequest(ProtocolMethod method, Request req)
    {
    	// Needs an open persistent connection, since m_serverConn is used directly.
    	Response response = Response.create(
                m_serverConn.send( method, getLanguagePrefix() + "/MILPERM", req ) );
		// Each request pushes the next keepalive back by five minutes, so keepalives only flow on
		// an otherwise idle connection.
		restartKeepAlive();
		return response;
    }
    
    /**
     * Keeps the connection alive by scheduling a keepalive request
     * five minutes after the last request.
     */
    protected void restartKeepAlive()
    {
        // The timer is a daemon, so it does not keep the JVM running.
        if (m_keepAliveTimer == null) {
            m_keepAliveTimer = new Timer(true);
        }
        // Only one keepalive is pending at a time, because the previous task is cancelled before a
        // new one is scheduled.
        if (m_keepAliveTask != null) {
        	m_keepAliveTask.cancel();
        }
    	m_keepAliveTask = new KeepAliveTask();
        // 1000*60*5 = 300000 ms, which is five minutes.
        m_keepAliveTimer.schedule( m_keepAliveTask, 1000*60*5 );
    }
    
    private void stopKeepAlive()
    {
        if (m_keepAliveTask != null) {
            m_keepAliveTask.cancel();
        }
        // A cancelled Timer cannot schedule new tasks, so it is cleared and restartKeepAlive will
        // create a fresh one.
        if (m_keepAliveTimer != null) {
            m_keepAliveTimer.cancel();
            m_keepAliveTimer = null;
        }
    }
    
    /**
     * Runs on the timer thread; the sendRequest call it makes reschedules the next keepalive, so
     * keepalives repeat every five minutes until close.
     */
    protected class KeepAliveTask extends TimerTask
    {
        public void run()
        {
            // GET is used for keepalives, while normal requests use POST.
            sendRequest(ProtocolMethod.GET, new Request( "keepalive" ));
        }
	}
    
    /**
     * Fetches the /INITAPP reply once and caches it in a static field shared by all instances.
     * After the first success, the cached reply is returned whatever serverInfo is passed.
     */
    public static Response sendInit( ServerInfo serverInfo ) throws CommException {
		// If an earlier attempt threw, the cache is still null and the request is tried again.
		if ( m_initAppReponse == null ){	
			SimpleConnection conn;
			try {
				conn = new SimpleConnection( serverInfo, false );
			} catch (IOException e) {
				throw new CommException( "Couldn't create connection to " + serverInfo.getHost() + ":" + serverInfo.getPort(), e );
			}
			try {
				// Passing null data makes writeRequest send a GET, and the finally block closes
				// the socket whether or not the request succeeds.
				m_initAppReponse = conn.sendRequest( "/INITAPP", null );
			}
			finally {
            try {
                conn.close();
            }
            catch (IOException e) {
                // Do nothing
            }
			}
		}
		
		return m_initAppReponse;
    }

    /**
     * Associates a user (identified by the given UserInfo object) with this connection,
     * replacing any currently associated user.
     * 
     * @param newUser The user to associate with this connection;
     *          <code>initials</code> and <code>initpass</code> are optional.
     * @return The response returned from the server after validating the given
     *          initials and init password. The status will be
     *          &quot;ok&quot; if the user is associated with the connection.
     */
    public Response setUser(UserInfo newUser)
    {
		// Uses the persistent connection, so a connection must already be open; null initials and
		// password are sent as empty strings.
		Request req = new Request("validate_user");
		String initials = newUser.getInitials();
		req.put("initials", (initials != null ? initials : ""));
		String initpass = newUser.getInitPass();
		req.put("password", (initpass != null ? initpass : ""));
		Response response = sendRequest(req);
		// The server signals acceptance with "yes"; only then are the new values copied onto the
		// current UserInfo object, which is kept rather than replaced by newUser.
		if (response.getString("status", "").equals("yes")) {
			// Initials and password are stored as given, so they may be null here.
			m_userInfo.setInitials(initials);
			m_userInfo.setInitPass(initpass);
			m_userInfo.setAcctunit(response.getInt("acctunit", 0));
			m_userInfo.setPortloca(response.getString("portloca", ""));
			// The status is rewritten so that callers see the documented "ok".
			response.put("status", "ok");
		}
		return response;
    }
    
    
    /**
     * A one-request-at-a-time HTTP/1.0 client over a plain socket: writeRequest sends and reads
     * lines, and sendRequest also parses them into a Response.
     */
    public static class SimpleConnection
	{
		private Socket m_socket;
		private BufferedReader m_reader;
		private BufferedWriter m_writer;
    	private boolean m_bCompress;
	
    	/**
    	 * Connects at construction time and throws IOException if the socket cannot be opened;
    	 * compress only affects POST bodies.
    	 */
    	public SimpleConnection(ServerInfo serverInfo, boolean compress)
    			throws IOException
    	{
    		m_bCompress = compress; 
			m_socket = new Socket( serverInfo.getHost(), serverInfo.getPort() );
			m_writer = new BufferedWriter( new OutputStreamWriter( m_socket.getOutputStream() ) );
			m_reader = new BufferedReader( new InputStreamReader( m_socket.getInputStream() ) );
		}
    	
    	/**
    	 * Exposes the socket so that startConnection can hand it to a ServerConnection after the
    	 * handshake.
    	 */
    	public Socket getSocket()
		{
			return m_socket;
		}
    	
		/**
		 * Closes the reader, then the writer, then the socket.
		 */
		public void close() throws IOException
		{
			m_reader.close();
			m_writer.close();
			m_socket.close();
            m_socket = null;
		}
		
		/**
		 * Each reply line of the form key=value is split at its first '=', and lines without '='
		 * are skipped.
		 */
		public Response sendRequest(String request, Map data)
			throws CommException
		{
			List lines = writeRequest( request, data);
			
			// Construct a hashtable containing the data from the HTTP response
			Response response = new Response();
			// For example, the lines "a=1", "b=__listbegin__", "x", "y", "__listend__" produce
			// a="1" and b=["x","y"].
			int cnt = lines.size();
		    lineLoop:
			for (int i = 0; i < cnt; i++) {
		        String line = (String) lines.get( i );
		        int index = line.indexOf( '=' );
				if (index > -1) {
					String key = line.substring( 0, index );
					String value = line.substring( index + 1 );
					// The list collects raw lines, so list items may contain '='.
					if ( value.equals( "__listbegin__" ) )
					{
						// A list of anonymous values follows; it is kept only if terminated
						i++;
						java.util.Vector list = new java.util.Vector();
						for ( ; i < cnt; i++ )
						{
							value = (String) lines.get( i );
							if ( value.equals( "__listend__" ) )
							{
								response.put( key, list.toArray() );
								continue lineLoop;
							}
							else
							{ list.add( value ); }
						}
						// Reached only when __listend__ is missing; the index is then at the end,
						// so the loop ends and the key is left out of the response.
						continue lineLoop;
					}
					response.put( key, value );
				}
			}
			
			return response;
		}
		
		/**
		 * With data, a POST is sent with a "begin="/"end=" framed body of key=value lines; without
		 * data, a bare GET is sent. Reply lines are read until end of stream, a "</html>" line, or
		 * an "end=" block with nothing more buffered.
		 */
		public List writeRequest(String request, Map data)
			throws CommException
		{
			// Construct the request
			StringBuffer buf = new StringBuffer();
			// Newlines alone are used as line ends, and the key order follows the map's iteration
			// order.
			buf.append(( data != null ) ? "POST " : "GET ");
			buf.append(request);
			buf.append(" HTTP/1.0\n");
			if ( data != null )
			{
				// Construct the request data
				StringBuffer postBuf = new StringBuffer();
				postBuf.append( "begin=\n" );
				Set keys = data.keySet();
				for (Iterator i = keys.iterator(); i.hasNext(); )
				{
					Object key = i.next();
					postBuf.append( key );
					postBuf.append( '=' );
					postBuf.append( data.get( key ) );
					postBuf.append( '\n' );
				}
				postBuf.append("end=\n");
				// When compression is on, the whole framed body is deflated, hex-encoded, and sent
				// as a single "key=" line inside a new begin/end frame.
				if (m_bCompress) {
					String sCompressed = compress(postBuf.toString());
					postBuf = new StringBuffer();
					postBuf.append("begin=\n");
					postBuf.append("key=");
					postBuf.append(sCompressed);
					postBuf.append("\nend=\n");
				}
				// Add headers
				buf.append( "Content-length: " + postBuf.length() + "\n\n" );
				// The Content-length added just above is postBuf.length(), a count of characters
				// rather than encoded bytes.
				buf.append( postBuf.toString() );
			}
			else
				buf.append( "\n" );

			// The full request is written and flushed in one step before any reply is read.
			String sSend = buf.toString();
			try
			{
				m_writer.write( sSend );
				m_writer.flush();
			} 
			catch ( IOException e )
			{
				throw new CommException( "Couldn't write request:" + sSend, e );
			}
			
			// Lines are stored without line terminators, and "end=" lines are never stored.
			List lines = new Vector();

			String sRecv;
			for (;;)
			{
				try {
					sRecv = m_reader.readLine();
				}
				catch (IOException e) {
					throw new CommException("Couldn't read response", e);
				}
				// The check is case-insensitive, so "</HTML>" also ends the read.
				if (sRecv == null || sRecv.toLowerCase().equals("</html>") )
					break;
				
				// After "end=" one more line is discarded; reading stops if no further input is
				// already buffered, and otherwise continues with the next block.
				if ( sRecv.equals("end=") ) {
					try {
						m_reader.readLine(); // Skip the line following end=
					
						// ready() only reports data that is already buffered or available, so more
						// data arriving later is not read.
						if ( !m_reader.ready() )
							break;
					}
					catch (IOException e) {
						break;
					}
					continue;
				}
				lines.add(sRecv);
			} // read response loop for (;;)
			
			return lines;
		}
		
	    /**
	     * Output is 8 hex digits of the uncompressed UTF-8 byte length, followed by two hex digits
	     * per deflated byte; for example, a 300-byte input starts "0000012C". If UTF-8 is
	     * unsupported, an empty string is returned.
	     */
	    private String compress(String sIn) {
	        byte[] rawBuf;
	        try
	        {
	        	rawBuf = sIn.getBytes("UTF8");
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            return "";
	        }
	        Deflater deflater = new Deflater();
	        deflater.setInput(rawBuf, 0, rawBuf.length);
	        deflater.finish();
	        // The buffer starts at twice the input size and grows whenever fewer than two free
	        // slots remain.
	        byte[] comprBuf = new byte[2*rawBuf.length];
	        int cnt = 0;
	        while ( !deflater.finished() ) {
	            int n = deflater.deflate(comprBuf, cnt, comprBuf.length-cnt);
	            if ( n > 0 ) {
	                cnt += n;
	                // Growth doubles the array, or takes cnt+1 if that is larger, and keeps the
	                // bytes written so far.
	                if ( cnt+1 >= comprBuf.length ) {
	                    byte[] tmp = new byte[Math.max(comprBuf.length<<1, cnt+1)];
	                    System.arraycopy(comprBuf, 0, tmp, 0, cnt);
	                    comprBuf = tmp;
	                }
	            }
	        }
	        deflater.end();
	        
	        // 8 characters hold the length prefix and 2 each hold the cnt compressed bytes.
	        char[] hexBuf = new char[2*cnt+8];
	        String s = Integer.toHexString(rawBuf.length).toUpperCase();
	        int len = s.length();
	        // Order count starting from least significant
	        for(int i=0 ; i<8 ; i++) {
	            // The hex length is right-aligned into the first 8 slots and zero-padded on the
	            // left.
	            hexBuf[7-i] = (len > i) ? s.charAt(len-i-1) : '0';
	        }
	        int j = 8;
	        for (int i=0 ; i<cnt ; i++) {
	            // Bytes are signed, so a negative byte such as -1 gives "FFFFFFFF"; keeping only
	            // the last two characters yields "FF".
	            String sHex = Integer.toHexString(comprBuf[i]).toUpperCase();
	            if (sHex.length() == 1) {
	                // Force leading zero on single digit hex
	                hexBuf[j++] = '0';
	                hexBuf[j++] = sHex.charAt(sHex.length()-1);
	            } else {
	                // Force whole hex digit
	                hexBuf[j++] = sHex.charAt(sHex.length()-2);
	                hexBuf[j++] = sHex.charAt(sHex.length()-1);
	            }
	        }
	        return new String(hexBuf);
	    }

		
	}

	/**
	 * Escapes only space, '%', '+' and '#', and passes every other character through; for example,
	 * "a b%" becomes "a%20b%25". Null becomes "".
	 */
	private static String urlEncode( String value )
	{
		if ( value == null )
		{
			return "";
		}
		StringBuffer buf = new StringBuffer( value.length() );

		int len = value.length();
		for( int i = 0; i < len; i++ )
		{
			char c = value.charAt( i );
			// '%' is escaped as well, so existing "%xx" sequences in the input are not mistaken
			// for escapes.
			if (c == ' ')
			{
				buf.append( "%20" );
			}
			else if (c == '%')
			{
				buf.append( "%25" );
			}
			else if (c == '+')
			{
				buf.append( "%2B" );
			}
			else if (c == '#')
			{
				buf.append( "%23" );
			}
			else
			{
				buf.append( c );
			}
		}
		return buf.toString();
	}
	
	/**
	 * Takes the text between the first "<EMBED" and the next '>', which may span several lines,
	 * and loads it as Properties, one property per line. It then strips surrounding double quotes
	 * from the values. With no EMBED tag the result is empty.
	 */
	private static Map parseContext(List lines)
	{
		StringBuffer buf = new StringBuffer();
		
		// Start gathering lines of contents if an <EMBED> tag is found
		int i = 0;
		int cnt = lines.size();
		String line;
		int index;
		for ( ; i < cnt; i++ )
		{
			line = (String) lines.get( i );
			// The search is case-sensitive, so a lowercase "<embed" is not found.
			index = line.indexOf("<EMBED");
			if ( index >= 0 )
			{
				// When the tag closes on the same line, only that line is used and no later lines
				// are read.
				if ( line.indexOf(">", index) > -1 )
				{
					// Entire <EMBED...> tag on one line
					buf.append(line.substring(index + "<EMBED".length(), line.indexOf(">", index)));
					break;
				}
				else
				{
					buf.append(line.substring(index + "<EMBED".length()));
					buf.append("\n");
				}

				// Following lines are added until one containing '>' is found, and the text before
				// that '>' is kept; if none is found, the tag is taken to run to the end of the
				// reply.
				for (int j = i + 1; j < cnt; j++)
				{
					line = (String) lines.get( j );
					if (line.indexOf( ">" ) > -1)
					{
						buf.append( line.substring( 0, line.indexOf( ">" ) ) );
						break;
					} else
					{
						buf.append( line );
						buf.append( "\n" );
					}
				}
				break;
			}
		}
		
		// Parse the lines into a hashtable
		Properties context = new Properties();
		try
		{
			// The text is converted with the platform default charset before loading, and an
			// IOException leaves the properties loaded so far.
			context.load( new ByteArrayInputStream( buf.toString().getBytes() ) );
		}
		catch (IOException e)
		{
			// Do nothing
		}

		// Remove quotes from string values
		Iterator keyIterator = context.keySet().iterator();
		while (keyIterator.hasNext())
		{
			Object key = keyIterator.next();
			Object value = context.get( key );
			if ( value instanceof String )
			{
				String sValue = (String) value;
				// For example, "\"abc\"" becomes "abc"; a value of one or two quote characters
				// becomes "".
				if ( sValue.startsWith( "\"" ) && sValue.endsWith( "\"" ) )
				{
					int len = sValue.length();
					// The length check keeps a single '"', which both starts and ends with a
					// quote, from giving an invalid substring range.
					if ( len > 2 )
					{
						sValue = sValue.substring( 1, len - 1 );
					}
					else
					{
						sValue = "";
					}
					context.put( key, sValue );
				}
			}
		}

		return context;
	}
	
	/**
	 * Returns mildata_port from /INITAPP when it is a positive number. Otherwise it returns the
	 * port of the appletdir URL, which is -1 if the URL names no port. Any failure along the way
	 * leaves 0, the value it held when the failure happened.
	 */
	public static int getDataPort( ServerInfo serverInfo ){
		
        int dataPort = 0;
		
		try
		{
	        Response init = sendInit( serverInfo );
			String sMildataPort = (String)init.get( "mildata_port" );
			if ( sMildataPort != null && sMildataPort.length() > 0 ){
				dataPort = Integer.parseInt( sMildataPort );
			}
			// This fallback is also taken when mildata_port is present but is "0".
			if ( dataPort == 0 ){
				// No data port given; take the port where the applets were served.
				URL url = new URL( (String) init.get( "appletdir" ) );
				// URL.getPort returns -1 when the URL has no explicit port.
				dataPort = url.getPort();
			}
		} catch ( Exception e ){
			// Do nothing
		}
		return dataPort;
	}
	
	/**
	 * The result may be null when /INITAPP has no mildata_context, and failures from sendInit are
	 * not caught here.
	 */
	public static String getDataUrlContext( ServerInfo serverInfo ) {
		Response init = sendInit( serverInfo );
		String urlContext = (String)init.get( "mildata_context" );
		return urlContext;
	}
	
    /**
     * Any failure, including a failed /INITAPP request, yields 0, which sendSecureDataRequest
     * treats as not configured.
     */
    public static int getSecureDataPort(ServerInfo serverInfo)
    {
        int secureDataPort;
        try {
            Response initResponse = sendInit(serverInfo);
            secureDataPort = initResponse.getInt("secure_data_port", 0);
        }
        catch (Exception e) {
            secureDataPort = 0;
        }
		return secureDataPort;
	}
}

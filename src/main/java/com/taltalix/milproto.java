/*
 * Sends named requests to the server and turns the replies into Hashtables, over either a data
 * channel or a permanent socket channel. A data instance sends through a pooled HTTP(S) client
 * shared by all instances, or through a socket ServerConnection. Permanent instances share one
 * static sender, which the first PERM construction builds and opens with a "permconnect"
 * handshake. send() adds origin, sequence and tracing fields, builds a language-aware URL prefix,
 * parses the reply lines and checks the reply for pid-error and diagnostics flags. Each reply on
 * the shared permanent sender re-arms a static one-shot keep-alive ping.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.core.TraceMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.appdynamics.AppDynamicsWrapper;
import com.taltalix.connect.HttpClientRequestSender;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.RequestSender;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerConnectionRequestSender;
import com.taltalix.connect.ServerInfo;
import com.taltalix.md.ConversationTracer;
import com.taltalix.md.DiagnosticViewer;
import com.taltalix.millennium_ws_client.MessageOriginSupplier;
import com.taltalix.record.WorkRec;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.sierraweb.EarlyAppContext;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.log4j.Logger;

public class milproto
{
	/**
	 * When set, getDataConnection and getPermanentConnection delegate to this factory instead of
	 * constructing an instance here.
	 */
	private static milprotoFactory factory;

	public static final ProtocolMethod GET  = ProtocolMethod.GET;
	public static final ProtocolMethod POST = ProtocolMethod.POST;

	private static Logger logger = Logger.getLogger(milproto.class);

	/**
	 * Type codes for the int constructor; any other value makes it throw IllegalArgumentException.
	 */
	public static final int DATA = 0;
	public static final int PERM = 1;

	private static final boolean DEBUG = false;
	private static final boolean INCLUDE_MEMORY_INFO = false;

	/**
	 * Static, so every PERM instance shares one sender. The first PERM construction creates it;
	 * close() clears it, and the next PERM construction then builds a new one with a new
	 * handshake.
	 */
	private static RequestSender permRequestSender;
	private static String PERMPREFIX = "/MILPERM";

	/**
	 * Per instance; send compares requestSender with this by identity to decide whether to add the
	 * data-channel origin fields.
	 */
	private RequestSender dataRequestSender;
	private static String DATAPREFIX = "/MILDATA";

	/**
	 * Static and cleared by DefaultErrorHandler.connectionFailed. Once false, new data instances
	 * build no sender, and send answers data requests with an empty Hashtable without contacting
	 * the server.
	 */
	private static boolean DATA_CONN_ENABLED = true;

	/**
	 * Static; when true, a failed non-persistent connection no longer disables data requests for
	 * the session.
	 */
	private static boolean m_bKeepConnectionEnabled = false;

	private RequestSender requestSender;
	/**
	 * Path prefix given to the sender. Data prefixes contain DATAPREFIX, and send uses that to
	 * decide where the language segment goes.
	 */
	private String m_sUrlPrefix;
	private final AppDynamicsWrapper appDynamicsWrapper ;

	/**
	 * 1000 * 60 * 5 = 300000 ms, so the one-shot ping fires after five minutes without a request
	 * on the permanent sender.
	 */
	private static final int KEEP_ALIVE_INTERVAL = 1000 * 60 * 5;
	private static Timer m_KeepAliveTimer;
	private static TimerTask m_KeepAliveTask;

	private static final int MEM_USAGE_INTERVAL = 10;
	/**
	 * Static counter shared by all instances. It is compared to MEM_USAGE_INTERVAL before the
	 * increment, so memory is reported on the 11th, 22nd, 33rd permanent request, and so on.
	 */
	private static int m_nRequestCounter        = 0;

	/**
	 * DefaultErrorHandler prints at most the first 2048 characters of a message.
	 */
	private static final int MAX_LOG_MESSAGE_LENGTH = 2048;

	/**
	 * When non-null, overrides the AppContext language for this instance only.
	 */
	private String m_sLanguage = null;

    /**
     * Supplies the caller, user and app that are attached to every data and permanent request.
     */
    static private Supplier<MessageOrigin> originSupplier = MessageOriginSupplier.instance();

    /**
     * Memoized, so the client is built on the first get() and that same client is then handed to
     * every data connection.
     */
    static private Supplier<HttpClient> httpClientSupplier = Suppliers.memoize(
            Suppliers.synchronizedSupplier(new Supplier<HttpClient>() {

                @Override
                public HttpClient get() {
                    // A pooling connection manager lets several data instances use the shared
                    // client at the same time.
                    DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

                    try {
                        // Null key and trust managers make the context use the platform defaults;
                        // the resulting factory serves https on port 443.
                        SSLContext sc = SSLContext.getInstance("SSL");
                        sc.init(null, null, newSecureRandom());
                        httpClient.getConnectionManager().getSchemeRegistry().register(
                                new Scheme("https", 443, new SSLSocketFactory(sc)));
                    }
                    catch (Throwable t) {
                        //It's OK if this fails. It just means the scheme won't be added,
                        //and this will be used, by default, for http only.
                        System.err.println("Couldn't register https scheme: " + t);
                    }

                    return httpClient;
                }

                private SecureRandom newSecureRandom() {
                    // Let the platform seed the generator itself.
                    return new SecureRandom();
                }
            }
     ));

  /**
   * Without a factory, each call builds a new instance with its own data sender, though the HTTP
   * client behind it is shared.
   */
  public static milproto getDataConnection()
    {
    	// Check for an alternate factory such as an applet milproto factory
    	if(factory != null)
    		return factory.getDataConnection();

    	return new milproto(DATA);
    }

  /**
   * Without a factory, each call builds a new PERM instance; only the first one, or the first
   * after close(), performs the handshake.
   */
  public static milproto getPermanentConnection()
    {
      // Check for an alternate factory such as an applet milproto factory
      if(factory != null)
    		return factory.getPermanentConnection();

    	return new milproto(PERM);
    }

	/**
	 * Set an alternate factory from the default milproto factory.  This is especially
	 * useful for applets that have their own milproto factory.
	 */
	public static void setMilprotoFactory(milprotoFactory altFactory)
	{
		factory = altFactory;
	}

	/**
	 * The loader call can be missing from older loaders, and NoSuchMethodError is then treated
	 * like a missing socket. The returned instance owns its own sender, which is neither
	 * permRequestSender nor dataRequestSender, so send adds no client or origin fields for it and
	 * does not re-arm keep-alive.
	 */
	private static milproto initPermConn(String sProgram, ServerConnection.ErrorHandler errorHandler, boolean isFtp) {
		Socket sock = null;
		try {
			sock = iiiloader.getIIILoader().createSocketForProgram(sProgram, isFtp);
		}
		catch(NoSuchMethodError e) {
			System.err.println("iiiloader does not yet support createSocketForProgram");
			sock = null;
		}

		//if we cannot create a TCP connection to the server, then drop the permanent
		//connection way
		if(sock == null) {
			return null;
		}

		milproto mp = new milproto(sock, errorHandler);

		return mp;
	}
	/**
	 * Create an alternate permanent connection.  Again, the idea is that
	 * in some systems there will be multiple contexts requiring separate
	 * sockets.
	 * Can return null if the connection cannot be established so user can notify.
	 */
	public static milproto createPermanentConnection(String sProgram, ServerConnection.ErrorHandler errorHandler)
	{
		// Same as the FTP variant apart from the isFtp flag passed to the loader.
		return initPermConn(sProgram, errorHandler, false);
	}

	public static milproto createFtpPermanentConnection(String sProgram, ServerConnection.ErrorHandler errorHandler)
	{
		return initPermConn(sProgram, errorHandler, true);
	}

	/**
	 * Check to see if the default server has an open permanent connection.
	 */
	public static boolean hasPermanentConnection()
	{
		// Only the shared static sender counts; instances made by createPermanentConnection are
		// not seen here.
		return (permRequestSender != null);
	}

	/**
	 * Takes the host and port from the socket's remote end when a socket is given, otherwise from
	 * the AppContext, otherwise from the early context; if none is available they stay unset.
	 * Persistent is set to true in every case.
	 */
	private static ServerInfo getDefaultServerInfo(Socket socket)
	{
		ServerInfo info = new ServerInfo();

		if(socket != null)
		{
			info.setHost(socket.getInetAddress().getHostAddress());
			info.setPort(socket.getPort());
		}
		else if(AppContext.isInitialized())
		{
			AppContext appContext = AppContext.getAppContext();

			info.setHost(appContext.getServerIP());
			info.setPort(appContext.getServerPort());
		}
		else if(AppContext.getEarlyAppContext() != null)
		{
			EarlyAppContext earlyAppContext = AppContext.getEarlyAppContext();

			info.setHost(earlyAppContext.getServerIP());
			info.setPort(earlyAppContext.getServerPort());
		}

		info.setPersistent(true);

		// The early context is not consulted for the timeout; without an initialized AppContext
		// the timeout is 0.
		if(AppContext.isInitialized())
			info.setSocketTimeout(AppContext.getAppContext().getSocketTimeout());
		else
			info.setSocketTimeout(0);

		return info;
	}

	/**
	 * Equivalent to a DATA connection.
	 */
	public milproto()
	{
		this(DATA);
	}

  /**
   * Selects the sender and URL prefix for the given type. A PERM construction may also run the
   * handshake and post client properties before it returns.
   */
  public milproto(int type)
    {
        ServerInfo info;
        AppContext appContext;

        // Assigned before the switch because the PERM case calls sendGet, and through it the
        // AppDynamics helpers, while the constructor is still running.
        appDynamicsWrapper = new AppDynamicsWrapper();

        switch(type) {
            case DATA:
                info = getDefaultServerInfo(null);

                // The persistent variable is always true for getDefaultServerInfo but set it false below
                // in the case of the data connection.
                if (AppContext.isInitialized())
                {
                    appContext = AppContext.getAppContext();
                    // A secure data port switches the connection to HTTPS on that port; otherwise
                    // the plain data port replaces the server port.
                    if (appContext.getSecureDataPort().isPresent())
                    {
                        info.setSecure(true);
                        info.setPort(appContext.getSecureDataPort().get());
                    }
                    else
                        info.setPort(appContext.getDataPort());
                }
                else if (AppContext.getEarlyAppContext() != null)
                    info.setPort(AppContext.getEarlyAppContext().getDataPort());

                // Marking data connections non-persistent is what lets connectionFailed disable
                // data requests after a failure.
                info.setPersistent(false);

                if (DATA_CONN_ENABLED)
                {
                    ServerConnection.ErrorHandler errorHandler = new DefaultErrorHandler();
                    //need to differentiate between having an HTTP(S) implementation and a socket server, until socket is
                    //deprecated
                    boolean useHttp = "true".equals(System.getProperty("com.taltalix.milproto.http", "true"));
                    if (useHttp || info.isSecure()) {
                        dataRequestSender = new HttpClientRequestSender(httpClientSupplier.get(), info, errorHandler);
                    }
                    else {
                        dataRequestSender = new ServerConnectionRequestSender(ServerConnection.createConnection(info, errorHandler));
                    }
                }


                // For example, a data URL context of "/ctx" gives the prefix "/ctx/MILDATA"; with
                // no context at all the prefix is just "/MILDATA".
                if (AppContext.isInitialized() && AppContext.getAppContext().getDataUrlContext() != null)
                    m_sUrlPrefix = AppContext.getAppContext().getDataUrlContext() + DATAPREFIX;
                else if (AppContext.getEarlyAppContext() != null)
                    m_sUrlPrefix = AppContext.getEarlyAppContext().getDataUrlContext() + DATAPREFIX;
                else
                    m_sUrlPrefix = DATAPREFIX;

                // requestSender is the very same object, so the identity tests in send recognise
                // this instance as a data connection.
                requestSender = dataRequestSender;
                break;

            case PERM:
                // The shared sender already exists, so this instance just reuses it: no handshake,
                // property post or timer creation.
                if (permRequestSender != null)
                {
                    m_sUrlPrefix  = PERMPREFIX;
                    requestSender = permRequestSender;
                    break;
                }

                // The loader's socket may be null; getDefaultServerInfo then falls back to the
                // AppContext host and port.
                Socket socket   = iiiloader.getPermanentSocket();
                info            = getDefaultServerInfo(socket);
                ServerConnection conn = ServerConnection.createConnection(info, socket);
                conn.setErrorHandler(new DefaultErrorHandler());
                permRequestSender = new ServerConnectionRequestSender(conn);

                m_sUrlPrefix  = PERMPREFIX;
                requestSender = permRequestSender;

                // Make a dummy call to establish a connection before proceeding.  Make sure the
       			//   connection succeeded before allowing client start.
                if(socket != null)
                {
                	// Reconnect support is installed only when a socket was supplied. The callback
                	// returns null on restart; otherwise it asks the loader to reconnect using the
                	// server ID and reconnect password.
                	conn.setReconnect(new ServerConnection.Reconnect()
                	{
						public Socket createSocket(ServerInfo serverInfo, boolean restart)
						{
							if(restart)
								return null;

							AppContext appContext = AppContext.getAppContext();
							return iiiloader.getIIILoader().reconnect(appContext.getServerID(), appContext.getReconnectPassword());
						}
                	});
                }

                // Handshake. A status of "ok" starts the connection, and compression is turned on
                // only if the reply carries a version field. A failure is only logged and
                // construction still completes.
                Request req = new Request("permconnect");
				req.put("version", "1");

				// requestSender is already permRequestSender here, so send attaches the pid,
				// origin and memory fields to the handshake.
				Map response = sendGet(req);
				String sStatus  = null;
				String sVersion = null;
				if(response != null)
				{
					sStatus  = (String)response.get("status");
					sVersion = (String)response.get("version");
				}

				if(sStatus != null && sStatus.equals("ok"))
				{
					iiilog.sysprint("Socket Connection Started", false);
					conn.useCompression(sVersion != null);
				}
				else
					iiilog.sysprint("Socket Connect Failed in init", true);

                // Posts the client version and environment over the new permanent sender.
                logProperties();

				// Permanent connection is setup so initialize and start thread.
                m_KeepAliveTimer = new Timer(true);
                break;

            default:
                throw new IllegalArgumentException("unknown connection type: " + type);
        }
    }

	/**
	 * Builds an independent socket connection. DefaultErrorHandler stays in place through the
	 * handshake, so handshake failures are reported through it; the caller's handler is installed
	 * only after the handshake.
	 */
	public milproto(Socket socket, ServerConnection.ErrorHandler errorHandler)
	{
		ServerInfo info = getDefaultServerInfo(socket);

		m_sUrlPrefix = PERMPREFIX;
		ServerConnection conn = ServerConnection.createConnection(info, socket);
		conn.setErrorHandler(new DefaultErrorHandler());
		requestSender = new ServerConnectionRequestSender(conn);

		appDynamicsWrapper = new AppDynamicsWrapper();

		Request req = new Request("permconnect");
		req.put("version", "1");

		Map response = sendGet(req);
		String sStatus  = (response != null) ? (String)response.get("status") : null;
		if(sStatus != null && sStatus.equals("ok"))
		{
			System.out.println("Socket connection established");
			String sVersion = (String)response.get("version");
			conn.useCompression(sVersion != null);
		}
		else
			System.err.println("Socket connection failed: " + response);

		logProperties();
		// Set the alternate error handler on the connection.
		conn.setErrorHandler(errorHandler);
	}

    /**
     * PERMPREFIX is static, so the new prefix also applies to every PERM instance created later,
     * besides this one.
     */
    public void setUrlPrefix(String sUrlPrefix)
    {
        PERMPREFIX = sUrlPrefix;
		m_sUrlPrefix = PERMPREFIX;
    }

    /**
     * Closes and clears the shared permanent sender too, which affects every PERM instance. After
     * this, requestSender is null on this instance.
     */
    public void close()
    {
    	if (permRequestSender != null)
    	{
    		permRequestSender.close();
    		permRequestSender = null;
    	}
    	if (dataRequestSender != null)
    	{
    		dataRequestSender.close();
    		dataRequestSender = null;
    	}
    	requestSender = null;
    }

    /**
     * Closes the current sender but keeps every reference to it, unlike close().
     */
    public void closeUrlSocket()
	{
		requestSender.close();
	}

	/**
	 * Allow the milproto client to have a local language value.
	 * This can be useful in situations where multiple independent milproto connections
	 * are created where language may be an issue.
	 */
	public void setLanguage(String language)
	{
		m_sLanguage = language;
	}

	private String addLanguageToMildataRequest(String urlPrefix)
	{
		String language = getLanguage();
		if (language == null || language.equals(""))
			return urlPrefix;
		// Reached only when getLanguage returned text, which requires an initialized AppContext.
		String urlContext = AppContext.getAppContext().getDataUrlContext();
		if (urlContext == null || urlContext.equals(""))
			return (language + urlPrefix);
		int start = urlPrefix.indexOf(urlContext);
		if (start < 0)
			return (language + urlPrefix);
		StringBuffer buf = new StringBuffer();
		start += urlContext.length();
		buf.append(urlPrefix.substring(0, start));
		buf.append(language);
		if (urlPrefix.length() > start)
			buf.append(urlPrefix.substring(start));
		return buf.toString();
	}
	private String getLanguage()
	{
		if (!AppContext.isInitialized())
			return "";

		String sLanguage = m_sLanguage;

		if (sLanguage == null)
		{
			sLanguage = AppContext.getAppContext().getLanguage();
		}
		if (sLanguage.length() == 0 || sLanguage.equals("eng"))
			return "";
		else
			return "/*" + sLanguage;
	}
    /**
     * Sets a static flag, so it affects the failure handling of every instance.
     */
    public void keepDataConnectionEnabled()
    {
    	m_bKeepConnectionEnabled = true;
    }

    public Map sendGet(Request req)
    {
    	return send(GET, req);
    }

	public Map sendPost(Request req)
	{
	    return send(POST, req);
	}

	// Older logging libraries may not provide isTraceEnabled().
	private boolean isTraceEnabled() {
		try {
			return logger.isTraceEnabled();
		}
		catch(NoSuchMethodError e) {
			return false;
		}
	}

	/**
	 * Decorates the request for its channel, sends it with the language-aware prefix and parses
	 * the reply lines into a Hashtable. It then re-arms keep-alive, applies the pid check and the
	 * diagnostics flag, and logs the elapsed time. A null return means either that the sender
	 * produced no lines or that a pid error was found.
	 */
	public Map send(ProtocolMethod method, com.taltalix.connect.Request req)
	{
		long nStartTime = new Date().getTime();
		// Requests to "logsystemerr" and "errlog" are never debug-logged, but they can still be
		// trace-logged.
		if(logger.isDebugEnabled() && !req.getTarget().equals("logsystemerr") && !req.getTarget().equals("errlog"))
		{
			logger.debug("Req = " + req);
		}
		else if(isTraceEnabled()) {
			logger.trace("Req = " + req);
		}

		// Names the traced message "mildata:<target>" or "milperm:<target>" according to which
		// sender is in use.
		ConversationTracer.Message tracedMessage = ConversationTracer.Get.mine().newMessageNamed(((requestSender == dataRequestSender) ? "mildata" : "milperm") + ':' + req.getTarget());

		if (requestSender == permRequestSender)
		{
			addClientInfo(req, tracedMessage);
		}
		else if (requestSender == dataRequestSender)
		{
			if(!DATA_CONN_ENABLED)
			{
				System.out.println("ignoring data request; connection has failed");
				return new Hashtable();
			}

            MessageOrigin origin = originSupplier.get();
            req.put("_dsorigin", origin.describe());

            // Missing parts become empty, so an origin with only user "u1" gives ";u1;".
            String originAsString = String.format(
                    "%s;%s;%s",
                    origin.callerId().or(""),
                    origin.user().or(""),
                    origin.app().or(""));

            req.put("_origin", originAsString);
            req.setHeader("X-III-Origin", originAsString);
            req.setHeader("X-III-ServiceCall", "mildata" + '.' + req.getTarget());

			// The same sequence id goes out both as a parameter and as a header, matching the
			// traced message.
			String sequenceId = tracedMessage.getSequenceId();
			req.put("_sequenceId", sequenceId);
			req.setHeader("X-III-Sequence", sequenceId);

		}

		List lines = null;
		Map response = null;

        tracedMessage.started();
		try {
			String prefix = (m_sUrlPrefix != null && m_sUrlPrefix.contains(DATAPREFIX)) ? addLanguageToMildataRequest(m_sUrlPrefix) : getLanguage() + m_sUrlPrefix;
			// Taken before the AppDynamics header is added, so the perf stats include that step.
			long startNanos = System.nanoTime();
			addHeaderStartDynamicsTransaction(req);
			lines = requestSender.send(method, prefix, req);
			publishPerfStats(req, startNanos);
			// When the sender returns no lines, response stays null, which makes the keep-alive
			// task stop and skips the pid and diagnostics checks.
			if (lines != null)
				response = convertLines(lines);

			endAppDynamicsTransaction(response, req);
		} finally {
			// The traced message is finished even when the sender throws, although the AppDynamics
			// transaction is then not ended.
			tracedMessage.finished();
		}

		// Restart Keep Alive timer.
		if(m_KeepAliveTimer != null && requestSender == permRequestSender)
			restartKeepAlive();

		// A pid error has already triggered a fatal error, so the reply is discarded and null is
		// returned.
		if(checkForPIDError(response))
			response = null;

		long nEndTime = new Date().getTime();

		if(!req.getTarget().equals("logsystemerr") && !req.getTarget().equals("errlog")) {
			logger.info("Req target = " + req.getTarget() + ":" + String.valueOf(nEndTime - nStartTime));
		} else {
			logger.trace("Req target = " + req.getTarget() + ":" + String.valueOf(nEndTime - nStartTime));
		}
		sendDiagnosticsIfNecessary(response);

		return response;
	}

	/**
	 * Takes the header back off the request parameters and reports the error text from getError,
	 * which is null for a reply without error.
	 */
	private void endAppDynamicsTransaction(Map map, com.taltalix.connect.Request req) {
		if(AppContext.isWebSkin()) {
			appDynamicsWrapper.endExternalTransaction(getError(map), String.valueOf(req.remove("singularityheader")));
		}
	}

	/**
	 * Web skin only. The header goes out both as an HTTP header and as a URL-encoded parameter;
	 * UTF-8 is always available, so the encoding exception is not expected.
	 */
	private void addHeaderStartDynamicsTransaction(com.taltalix.connect.Request req) {
		if(AppContext.isWebSkin()) {
			String appdHeader = appDynamicsWrapper.startAppdExternalTransaction("milproto");
			if(appdHeader != null && !appdHeader.isEmpty()) {
				req.setHeader("singularityheader", appdHeader);
				try {
					req.put("singularityheader", URLEncoder.encode(appdHeader, "UTF-8"));
				}
				catch(UnsupportedEncodingException ignore) {}
			}
		}
	}

	/**
	 * Records the elapsed time in whole milliseconds, for example 2,500,000 ns becomes 2 ms. Any
	 * exception is logged and not rethrown, so statistics never fail a request.
	 */
	private void publishPerfStats(com.taltalix.connect.Request req, long startNanos) {
	    try {
			if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() && TraceMgr.isCollectRenderStats()) {
				ClientAgent agent = ClientAgent.getCurrentInstance();
				@SuppressWarnings("unchecked") String reqUuid = (String)agent.getRequestData().getParams().get("REQUID");
				@SuppressWarnings("unchecked") String testId = (String)agent.getRequestData().getParams().get(TraceMgr.perfTestNameToken);

				TraceMgr.traceRenderPerf(
						((requestSender == dataRequestSender) ? "mildata" : "milperm") +
						"," + req.getTarget() + "," + testId + "," + reqUuid, (System.nanoTime() - startNanos) / (1000L * 1000L), Integer.toString(agent.getClientId()), agent.getProcessId());
			}

		}
		catch (Exception e) {
			logger.error(" error at milproto AjaxSwingManager.isAjaxSwingRunning() && TraceMgr.isCollectRenderStats() ");
		}
	}

	@SuppressWarnings("unchecked")
	private static String getError(Map map) {
		String result = null;
		if(map == null) {
			result = "No data returned";
		}
		else {
			String sStatus  = (String)map.get("status");
			if(sStatus == null)
				result = "Status is null";
			else if(sStatus.equals("error")) {
				Object sMessage = map.get("message");
				Object sTarget  = map.get("target");
				if(sMessage == null) {
					result = "Got an error status from '" + sTarget + "' without a message";
				}
				else {
					result = "Got an error status from '" + sTarget + "' with message '" + sMessage + "'";
				}

			}
		}
		return result;
	}

	/**
	 * Default connection error handler. It prints truncated messages, tags message lists with a
	 * host and login identifier, and treats any connection failure as fatal.
	 */
	public static class DefaultErrorHandler implements ServerConnection.ErrorHandler
	{
		private String m_sID;
		/**
		 * The host and login part is built on the first call and cached, so a login that changes
		 * later is not reflected. Each call then appends "@" and the current time in milliseconds.
		 */
		private String getIdentifier()
		{
			if(m_sID == null)
			{
				String localAddr = "<unknown>";
				try
				{
					localAddr = InetAddress.getLocalHost().toString();
				}
				catch(UnknownHostException uhe)
				{
					// Use default.
				}

				String login = "<unknown>";
				if(AppContext.isInitialized())
					login = AppContext.getAppContext().getLogin();

				StringBuffer sb = new StringBuffer();
				sb.append("[localAddr=");
				sb.append(localAddr);
				sb.append(",login=");
				sb.append(login);
				sb.append("]");

				m_sID = sb.toString();
			}

			StringBuffer buf = new StringBuffer();
			buf.append(m_sID);
			buf.append("@");
			buf.append(System.currentTimeMillis());

			return buf.toString();
		}

		public void logError(String msg)
		{
			// Longer messages lose everything after the first 2048 characters.
			if(msg.length() > MAX_LOG_MESSAGE_LENGTH)
				System.err.println(msg.substring(0, MAX_LOG_MESSAGE_LENGTH));
			else
				System.err.println(msg);
		}

		public void logError(ServerConnection.Messages messages)
		{
			// Include ID information.
			StringBuffer buf = new StringBuffer();
			buf.append(getIdentifier());
			buf.append(messages);

			if(buf.length() > MAX_LOG_MESSAGE_LENGTH)
				System.err.println(buf.substring(0, MAX_LOG_MESSAGE_LENGTH));
			else
				System.err.println(buf.toString());
		}

		public void logMessage(String msg)
		{
			if(msg.length() > MAX_LOG_MESSAGE_LENGTH)
				System.out.println(msg.substring(0, MAX_LOG_MESSAGE_LENGTH));
			else
				System.out.println(msg);
		}

		public void logMessages(ServerConnection.Messages messages)
		{
			// Include ID information.
			StringBuffer buf = new StringBuffer();
			buf.append(getIdentifier());
			buf.append(messages);

			if(buf.length() > MAX_LOG_MESSAGE_LENGTH)
				iiilog.sysprint(buf.substring(0, MAX_LOG_MESSAGE_LENGTH));
			else
				iiilog.sysprint(buf.toString());
		}

		/**
		 * Calls fatalError in every case. Data requests are disabled only for a non-persistent
		 * connection when keepDataConnectionEnabled has not been called.
		 */
		public void connectionFailed(boolean persistent, ServerConnection.Messages messages)
		{
			// Make sure to stop data connections if not using Keep-Alive and prevent
			// future ones in this session.
			if(!persistent && !m_bKeepConnectionEnabled)
				DATA_CONN_ENABLED = false;

				iiiutils.fatalError();
		}
	}

	/**
	 * Sends the client version, a fixed list of system properties and the default locale to the
	 * "properties" target, echoing each value to standard output. The reply is ignored.
	 */
	private void logProperties()
	{
		Request req = new Request("properties");

		String programName = AppContext.getAppContext().getProgramName();

		req.put(programName + "-client.version", version.getVersion(programName));
		System.out.println(programName + "-client.version=" + version.getVersion(programName));

		String[] propNames =
			{
				"java.version",
				"os.name",
				"java.home",
				"java.vendor",
				"java.vendor.url",
				"file.separator",
				"java.class.path",
				"java.class.version",
				"line.separator",
				"os.arch",
				"os.name",
				"os.version",
				"path.separator",
				"user.dir",
				"user.home",
				"user.name",

			};

		int len = propNames.length;
		for(int i = 0; i < len; i++)
		{
			String s = propNames[i];
			req.put(s, System.getProperty(s));
			System.out.println(s + "=" + System.getProperty(s));
		}

		// Locale information
		Locale l = Locale.getDefault();
		// For example, a US English default locale gives "US:en".
		String s = l.getCountry() + ":" + l.getLanguage();
		req.put("Locale", s);
		System.out.println("Locale=" + s);

		sendPost(req);
	}

    /**
     * Adds the permanent-channel fields. Without an initialized AppContext the pid is "<unknown>";
     * with one whose server ID is null, no pid is put.
     */
    private static void addClientInfo(com.taltalix.connect.Request req, ConversationTracer.Message tracedMessage)
	{
		// Send the server ID.
		String serverID = "<unknown>";
		if(AppContext.isInitialized())
			serverID = AppContext.getAppContext().getServerID();
		if (serverID != null)
			req.put("pid", serverID);

        MessageOrigin origin = originSupplier.get();
        req.put("_dsorigin", origin.describe());
        req.put("_origin", String.format("%s;%s;%s", origin.callerId().or(""), origin.user().or(""), origin.app().or("")));
		req.put("_sequenceId", tracedMessage.getSequenceId());

		req.put("_appMode", origin.app().orNull());

		//Add the browser IP if this is a web skin request.
		String browserIP = AppContext.getBrowserIP();
		if (browserIP != null)
		{
			req.put("_browserip", browserIP);
		}

		// Track client memory usage.
		if (m_nRequestCounter++ == MEM_USAGE_INTERVAL)
		{
			StringBuffer buf = new StringBuffer();
			Runtime currentRuntime = Runtime.getRuntime();
			long freeMemory = currentRuntime.freeMemory();
			long totalMemory = currentRuntime.totalMemory();
			buf.append("total(");
			buf.append(totalMemory);
			buf.append("),");

			buf.append("used(");
			buf.append(totalMemory - freeMemory);
			buf.append("),");

			buf.append("rec_cache(");
			buf.append(WorkRec.getRecordCacheCount());
			buf.append(")");

			req.put("_memory", buf.toString());
			m_nRequestCounter = 0;
		}
	}

	/**
	 * Returns true only when the reply carries "_piderror" and a server ID is set; the fatal error
	 * is raised before returning, and send then discards the reply.
	 */
	private static final boolean checkForPIDError(Map map)
	{
		if(map == null)
			return false;

		if(map.containsKey("_piderror"))
		{
			AppContext appContext = AppContext.getAppContext();
			if(appContext.getServerID() != null)
			{
				String[] messages =
				{
					"Received invalid port assignment.",
					"The client must be restarted.",
				};
				iiiutils.fatalError(messages);

				return true;
			}
		}

		return false;
	}

    /**
     * The server asks for diagnostics by putting "_sendDiagnostics" in any reply.
     */
    private static void sendDiagnosticsIfNecessary(Map map)
	{
        if (map != null && map.containsKey("_sendDiagnostics"))
		{
        	DiagnosticViewer.writeToServer();
		}
	}

	// Create a private class that is used to ping the server at a regular
	// interval to keep the socket connection alive.
	private class KeepAliveTask extends TimerTask
	{
		/**
		 * One request and buffer are reused across runs; the memory value is overwritten on each
		 * run.
		 */
		private Request req = new Request("keepalive");
		private StringBuffer buf = new StringBuffer();

		public void run()
		{
			// Send the memory on the keep alive request.
			buf.setLength(0);
			Runtime currentRuntime = Runtime.getRuntime();
			long freeMemory = currentRuntime.freeMemory();
			long totalMemory = currentRuntime.totalMemory();
			buf.append("free(");
			buf.append(freeMemory);
			buf.append("),");

			buf.append("used(");
			buf.append(totalMemory - freeMemory);
			buf.append(")");

			req.put("memory", buf.toString());

			AppContext appContext = AppContext.getAppContext();
			// Remove pid if not a permanent connect so that the server no longer sends
			// the system id.
			if(appContext.getServerID() == null)
				req.remove("pid");

			Map map = sendGet(req);
			if(map == null)
				stopKeepAlive();
		}
	}

	/**
	 * Takes the class lock as well because the timer and task are static and shared by all
	 * instances. It cancels any pending ping and schedules a single run after 300000 ms. If
	 * scheduling throws, for example on a cancelled timer, the task reference is cleared.
	 */
	private synchronized void restartKeepAlive()
	{
		synchronized (milproto.class) {
		if(m_KeepAliveTimer == null)
			m_KeepAliveTimer = new Timer(true);

		// Cancel any old Keep Alive task that may be runnning.
		if(m_KeepAliveTask != null)
			m_KeepAliveTask.cancel();

		try
		{
			// Schedule a new Keep Alive task.
			m_KeepAliveTask = new KeepAliveTask();
			m_KeepAliveTimer.schedule(m_KeepAliveTask, KEEP_ALIVE_INTERVAL);
		}
		catch (Exception e)
		{
			m_KeepAliveTask = null;
		}
		}
	}

	/**
	 * Cancels and clears both the task and the daemon timer. Because send re-arms only while the
	 * timer exists, pings stay off until a PERM construction builds a new shared sender.
	 */
	public synchronized void stopKeepAlive()
	{
		synchronized (milproto.class) {
		// Cancel the Keep Alive task.
		if(m_KeepAliveTask != null)
		{
			m_KeepAliveTask.cancel();
			m_KeepAliveTask = null;
		}

		// Cancel the timer.   This will allow the application to terminate.
		if(m_KeepAliveTimer != null)
		{
			m_KeepAliveTimer.cancel();
			m_KeepAliveTimer = null;
		}
		}
	}

	/**
	 * Request type used throughout this class, adding an account-unit helper and text-based
	 * equality.
	 */
	public static class Request extends com.taltalix.connect.Request
	{
		public Request() {}
		public Request(String target) { super(target); }
		public Request(String target, Map values) { super(target, values); }

		public void putAcctunit()
		{
			put("acctunit", AppContext.getAppContext().getAcctunit());
		}

		/**
		 * Two requests are equal when their toString text matches, so the targets and values are
		 * compared by their rendered form.
		 */
		public boolean equals(Object obj)
		{
			if(obj == this)
				return true;

			if(obj instanceof Request)
				return toString().equals(obj.toString());

			return false;
		}
	}

    /**
     * Shared by every convertLines call.
     */
    private static Response.Parser MILPROTO_PARSER = new MilprotoParser() ;

	private static class MilprotoParser implements Response.Parser
	{

		/**
		 * For sections typed "__mesglistbegin__", replaces each line in place with a mesglist
		 * built from it and returns the same list; returns null for any other type.
		 */
		public Object parse(String name, String type, List lines)
		{
			if ("__mesglistbegin__".equals(type))
			{
				int cnt = lines.size();
				String line  = null;
				for (int i=0; i < cnt; i++)
				{
					line = (String)lines.get(i);
					lines.set(i, new mesglist(line));
				}
				return lines;
			}
			else
				return null;
		}

	}

	/**
	 * Sets the encoding on Response, which affects every later parse.
	 */
	public static void setBinaryEncoding(String s)
	{
		Response.setBinaryEncoding(s);
	}

	/**
	 * Parses reply lines with the milproto section parser and returns the resulting table.
	 */
	public static Hashtable convertLines(List lines)
	{
		Response response = Response.create( lines, MILPROTO_PARSER );
		return response.getHashtable();
	}

	/**
	 * Prints the title underlined with one dash per character, for example "Resp" over "----",
	 * followed by each key and value.
	 */
	public static final void dump(Map map, String title)
	{
		System.out.println();

		if(title != null)
		{
			System.out.println(title);

			int len = title.length();
			for(int i = 0; i < len; i++)
				System.out.print("-");
			System.out.println();
		}

		if(map == null)
		{
			System.out.println("map is null");
			return;
		}

		Set keys = map.keySet();
		for(Iterator i = keys.iterator(); i.hasNext();)
		{
			Object key = i.next();
			System.out.println(key + " --> " + map.get(key));
		}

		System.out.println();
	}

	/**
	 * Feeds a small XML block under key "a" through convertLines and prints the parsed value.
	 */
	public static void main(String[] args)
	{
		// Test convert lines.
		Vector lines = new Vector();

		lines.add("a=<?xml version='1.0' encoding='UTF-8'?>");
		lines.add("<start>");
		lines.add("test line");
		lines.add("</start>");

		Map response = milproto.convertLines(lines);
		System.out.println(response.get("a"));
	}
}

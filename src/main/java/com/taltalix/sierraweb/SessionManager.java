/*
 * Watches one web client session from its own thread. The constructor reads timeouts from the
 * current AjaxSwing client agent's properties, checks free heap, and registers fast-submit
 * handlers. It then claims a session slot from ServiceContext and registers a keep-alive handler
 * that stamps lastPing. run() wakes at a fixed delay and compares lastPing with the ping timeout;
 * two expired checks with no new ping between them force the application to exit. Its finally
 * block always releases the slot and shuts down the agent. The constructor calls
 * ClientAgent.getCurrentInstance(), so it must run where that returns this client's agent; start()
 * follows construction.
 */
package com.taltalix.sierraweb;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.AjaxSwingSessionListener;
import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.ClientAgentManager;
import com.creamtec.ajaxswing.core.ClientAgentRemote;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.core.KeepAliveEvent;
import com.creamtec.ajaxswing.core.KeepAliveEventHandler;
import com.google.gson.Gson;
import com.taltalix.AppContext;
import com.taltalix.SignatureCapture;
import com.taltalix.browse2.ProFieldsRenderer;
import com.taltalix.milmainpanel;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

/**
 * Sierra Web Session Manager
 */
public class SessionManager extends Thread {

	private static final Integer SHUTDOWN_TIMEOUT_SECS_DEFAULT = 30;          		// When session signals it should end it gets this time to close.
	private static final Integer LONG_IDLE_TIMEOUT_SECS_DEFAULT = 60 * 60;			// By default, allow this much time of real idling client before ending session w/o any notification
	private static final Integer IDLE_WHOLE_DAY = 24 * 60 * 60;                     //  Client can be idle or absent a whole day before the session times out
	private static final Integer SHORT_IDLE_TIMEOUT_SECS_DEFAULT = 60;				// In case client sends some notifications about absence, we prefer this shorter idling time to exceed to end session
	private static final Integer PING_TIMEOUT_SECS_DEFAULT = 120;					// After this much time no ping, should be considered not alive (disconnected)
	private static final Integer AJAXSWING_IS_ALIVE_CHECK_DELAY_SECS_DEFAULT = 60; 	// Check for ajaxswing being alive every this many seconds
	private static final int MEM_MB = 1024 * 1024;									// A mega byte in bytes 
	private static final int MEM_REQUIRED_NORMAL_MB = 500;							// Require this much memory in megs for normal operation
	private static final int MEM_REQUIRED_LOW_MB = 100;								// Require this much memory in megs when low memory (Max is < 1GB)
	private static final String LOG_PREFIX = "S.MANAGER> ";
	
	/**
	 * Keys looked up in the client agent's AjaxSwing properties by getPropertyOrDefault; when
	 * AjaxSwing is not running, the defaults above apply.
	 */
	private static final String PROPERTY_SHUTDOWN_TIMEOUT_SECS = "iii.shutdownTimeoutSecs";
	private static final String PROPERTY_LONG_IDLE_TIMEOUT_SECS = "iii.longIdleTimeoutSecs";
	private static final String PROPERTY_SHORT_IDLE_TIMEOUT_SECS = "iii.shortIdleTimeoutSecs";
	private static final String PROPERTY_PING_TIMEOUT_SECS = "iii.pingTimeoutSecs";
	private static final String PROPERTY_AJAXSWING_IS_ALIVE_CHECK_DELAY_SECS = "iii.ajaxSwingIsAliveCheckDelaySecs";
	
	// Members
	private final int shutdownTimeoutSecs;
	private final int longIdleTimeoutSecs;
	private final int shortIdleTimeoutSecs;
	private final int pingTimeoutSecs;
	private final int ajaxSwingIsAliveCheckDelaySecs;
	private final int sessionId;
	/**
	 * Epoch millis of the last keep-alive, written by KeepAliveHandler on a request thread and
	 * read by the run() thread; the atomic makes each write visible to the other thread.
	 */
	private final AtomicLong lastPing = new AtomicLong();
    /**
     * Not final because it is set after construction; the "sessionInfo" handler checks it for null
     * on each request.
     */
    private SessionListener sessionListener;
    private final String clientAgentUniqId;
    
    public SessionManager () {
		this.shutdownTimeoutSecs = getPropertyOrDefault(PROPERTY_SHUTDOWN_TIMEOUT_SECS, SHUTDOWN_TIMEOUT_SECS_DEFAULT);
		this.longIdleTimeoutSecs = getPropertyOrDefault(PROPERTY_LONG_IDLE_TIMEOUT_SECS, LONG_IDLE_TIMEOUT_SECS_DEFAULT);
		this.shortIdleTimeoutSecs = getPropertyOrDefault(PROPERTY_SHORT_IDLE_TIMEOUT_SECS, SHORT_IDLE_TIMEOUT_SECS_DEFAULT);
		this.pingTimeoutSecs = getPropertyOrDefault(PROPERTY_PING_TIMEOUT_SECS, PING_TIMEOUT_SECS_DEFAULT);
		this.ajaxSwingIsAliveCheckDelaySecs = getPropertyOrDefault(PROPERTY_AJAXSWING_IS_ALIVE_CHECK_DELAY_SECS, AJAXSWING_IS_ALIVE_CHECK_DELAY_SECS_DEFAULT);

		// Runs before any slot is opened, so a failed memory check throws without leaving a
		// session to close.
		checkMemoryRequirements();
		if(AjaxSwingManager.isAjaxSwingRunning()) {
			configureHandlers();
			// Starts with the short idle timeout (60 s by default) until a caller picks another of
			// the endSession* variants.
			endSessionWhenIdleShort();
		}
		
		// Outside AjaxSwing the session id is 0 and the agent id is empty.
		if (AjaxSwingManager.isAjaxSwingRunning()) {
			this.sessionId = ClientAgent.getCurrentInstance().getClientId();
			this.clientAgentUniqId = ClientAgent.getCurrentInstance().getId();
		} else {
			this.sessionId = 0;
			this.clientAgentUniqId = "";
		}

		ServiceContext.getLogger().info(LOG_PREFIX + "going to open session id=" + this.clientAgentUniqId + ", sessionId=" + this.sessionId); 

		// When no slot is available, the constructor throws, so no SessionManager exists and run()
		// never executes.
		boolean success = ServiceContext.getInstance().openSession(this.sessionId);
		if (!success) {
			ServiceContext.getLogger().info(LOG_PREFIX + "Maximum allowed sessions exceeded.");
			throw new RuntimeException("No More Sierra Web Sessions Available");
		}

		if(AjaxSwingManager.isAjaxSwingRunning()) {
			// Stamped before the handler is added; otherwise lastPing would stay 0 and the first
			// check in run() would see the ping as decades old.
			setLastPing();
			ClientAgent.getCurrentInstance().addKeepAliveEventHandler(new KeepAliveHandler());
		}
	}

	/**
	 * Get Session ID
	 */
	public int getSessionID () {
		return this.sessionId;
	}
	
    public void setSessionListener(SessionListener listener)
    {
        sessionListener = listener;
    }
	
	/**
	 * Sends the properties to the browser as JSON through its saveSessionInfo function; outside
	 * AjaxSwing the JSON is built and dropped.
	 */
	public void setPrintProperties(Properties properties)
	{
	    SessionInfo sessionInfo = new SessionInfo(properties);

	    Gson gson = new Gson();
	    String sessionInfoString = gson.toJson(sessionInfo);
	    
	    if(AjaxSwingManager.isAjaxSwingRunning()) {
		    ClientAgent.getCurrentInstance().appendJavaScript(
		    		String.format("saveSessionInfo(%s)", sessionInfoString));
	    }
	}
	
	/**
	 * The pid must parse as an int: "1234" renames the session, while "abc" is only logged. The
	 * original text is passed on unchanged, so "0012" stays "0012".
	 */
	public void updateSession(String pid)
	{
		try
		{
			Integer.parseInt(pid); // verify pid is valid
			ServiceContext.getInstance().renameSession(this.sessionId, pid);
		}
		catch (NumberFormatException e)
		{
			ServiceContext.getLogger().error(LOG_PREFIX + "Cannot rename session with pid [" + pid + "]");
		}
	}
	
	public void addSessionInfo(String name, String value) throws IOException {
		ServiceContext.getInstance().addSessionInfo(this.sessionId, name, value);
	}
	
	/**
	 * Each endSession* method only changes the AjaxSwing session timeout for this client; none of
	 * them ends the session directly.
	 */
	public void endSessionSoon() {
		endSessionSecsLater(shutdownTimeoutSecs);
	}
	
	public void endSessionWhenIdleShort() {
		endSessionSecsLater(shortIdleTimeoutSecs);
	}

    public void endSessionWhenIdleLong() {
        endSessionSecsLater(longIdleTimeoutSecs);
    }

    public void endSessionWhenIdleADay() {
        endSessionSecsLater(IDLE_WHOLE_DAY);
    }
    
	@Override
	public void run() {
		boolean ajaxSwingAlive = true;
		// Holds the lastPing value seen at the first expired check; 0 means no expired check is
		// pending.
		long checkLastPing = 0;
		
		try {
			if(AjaxSwingManager.isAjaxSwingRunning()) {
				ServiceContext.getLogger().info(LOG_PREFIX + "S.M. started");
				AjaxSwingSessionListener sessionListener = new SierraWebAjaxSwingSessionListener();
				AjaxSwingManager.setAjaxSwingSessionListener(sessionListener);
				ClientAgentManager.setMyAgent(Thread.currentThread(), ClientAgent.getCurrentInstance());
			}
			
			while (ajaxSwingAlive)
			{
				ServiceContext.getLogger().info(LOG_PREFIX + "loop sleep " + ajaxSwingIsAliveCheckDelaySecs + " sec");
				// The int multiplication gives 60000 ms with the default delay.
				Thread.sleep(ajaxSwingIsAliveCheckDelaySecs * 1000);
				
				if (AjaxSwingManager.isAjaxSwingRunning()) {
				
					// change shutdown state
					if (isPingExpired()) {
						ServiceContext.getLogger().info(LOG_PREFIX + "Exiting due to no keep-alive from browser client, expired:" + expiredSeconds() + " seconds");
						endSessionSoon();
					
						if (checkLastPing > 0) {
							
							// Equal means no ping arrived since the previous expired check. With
							// the defaults, a last ping at T is first found expired at a check
							// more than 120 s later, and exit is forced at the next check 60 s
							// after that. A ping that changes lastPing but is still expired leaves
							// the older value in checkLastPing.
							if (checkLastPing == getLastPing()) {
								ajaxSwingAlive = false;
								ServiceContext.getLogger().info(LOG_PREFIX + "Ping expired twice, force exit");
								
								// Run shutdown hooks
								SwingUtilities.invokeLater(
									new Runnable() {
										// Runs on the Swing event thread. It flags the exit and
										// runs the shutdown listeners before doExitImpl.
										public void run () {
											ServiceContext.getLogger().info(LOG_PREFIX + "IS_EXITING == true");
											AppContext.IS_EXITING = true;
											AppContext.runShutdownListeners();
											ServiceContext.getLogger().info(LOG_PREFIX + "Session manager exit impl called via invokeLater");
											milmainpanel.doExitImpl(false, null);
										}
									}
								);
						
								// Polls every 10 s until the agent is gone or shutting down, then
								// throws InterruptedException so the catch and finally below run
								// the usual teardown.
								while (true) {
									ServiceContext.getLogger().info(LOG_PREFIX + "Check&wait for interrupt ..." + ajaxSwingIsAliveCheckDelaySecs);
									if ((ClientAgent.getCurrentInstanceIfAny() == null) || (ClientAgent.getCurrentInstanceIfAny().isShutdownStarted())) {
										 throw new InterruptedException();
									}
									Thread.sleep(10000);
								}
							}
							
						}
						else {
							checkLastPing = getLastPing();
						}
					}
					else {
						checkLastPing = 0;
					}   
					
				}
			}
		} catch (InterruptedException ie) {
			ServiceContext.getLogger().info(LOG_PREFIX + "Session interrupted");
		} catch (ThreadDeath td) {
			ServiceContext.getLogger().info(LOG_PREFIX + "Session thread death");
			// Logged and rethrown; the finally block still releases the session first.
			throw td;
		} catch (Exception e) {
			ServiceContext.getLogger().info(LOG_PREFIX + "Session unexpected exception");
			throw e;
		} finally {
			// Runs on every exit path: it marks the app as exiting, releases the slot, tears down
			// the app session, and shuts down the agent unless shutdown has already begun.
			ServiceContext.getLogger().info(LOG_PREFIX + "close session in service context");
			AppContext.IS_EXITING = true;
			ServiceContext.getInstance().closeSession(this.sessionId);
			ServiceContext.getLogger().info(LOG_PREFIX + "teardown session in app context");
			AppContext.teardownSession();
			ServiceContext.getLogger().info(LOG_PREFIX + "shutdown agent if it's already run");
			ClientAgent agent = ClientAgent.getCurrentInstanceIfAny();
			if ((agent != null) && !agent.isShutdownStarted()) {
			    agent.shutdown();
			}
			Thread.currentThread().interrupt();
		}
		
		// Reached only on normal return or after InterruptedException; the rethrown errors above
		// skip it.
		if(AjaxSwingManager.isAjaxSwingRunning()) {
			try {
				AppContext.getAppContext().clearAjaxSwingClientAgent();
			} catch (AppContext.StateException e) {
				// ignored
			}
		}
		
		ServiceContext.getLogger().info(LOG_PREFIX + "Session manager thread exit");
	}
	
	/**
	 * Registers three fast-submit handlers keyed by action name ("sessionInfo", "signatureInfo",
	 * "recordProfile"). Each reads its input from the request parameters.
	 */
	private void configureHandlers()
	{
	    ClientAgent.getCurrentInstance().addFastSubmitHandler(
	        new FastSubmitHandler()
    		{
    			public void handle(ClientAgent agent, HttpRequestData requestData, String actionString)
    			{
    				Gson gson = new Gson();

    				// The client sends the session info as JSON in the "content" parameter; Gson
    				// maps it back onto SessionInfo.
    				String sessionInfoString = (String) requestData.getParams().get("content");
    				
    				SessionInfo sessionInfo = gson.fromJson(sessionInfoString, SessionInfo.class);
                    // Without a listener, the parsed info is dropped.
                    if (sessionListener != null) {
                        sessionListener.onSessionInfoReady(sessionInfo);
                    }
	             
    			}
    		},
    		"sessionInfo"
	    );
	    
	    ClientAgent.getCurrentInstance().appendJavaScript(
	    	"loadSessionInfo();");
	    
		ClientAgent.getCurrentInstance().addFastSubmitHandler
		(
			new FastSubmitHandler()
			{
				public void handle(ClientAgent agent, HttpRequestData requestData, String actionString)
				{
					String content = (String) requestData.getParams().get("content");
					Gson gson = new Gson();
					SignatureInfo sigInfo = gson.fromJson(content, SignatureInfo.class);
					
					SignatureCapture.getInstance().setBrowserSignature(sigInfo);
					// Replies with an empty component state list.
					agent.getResponseData().setHtmlPage("{actionableComponentStates:[]}");
				}
			},
			"signatureInfo"
		);
		
		ClientAgent.getCurrentInstance().addFastSubmitHandler
		(
			new FastSubmitHandler()
			{
			    // Created lazily on the first request and then reused by this handler for every
			    // later request.
			    ProFieldsRenderer emptyProFieldsRenderer = null;
			    
				public void handle(ClientAgent agent, HttpRequestData requestData, String actionString)
				{
				    if (emptyProFieldsRenderer == null)
		                    emptyProFieldsRenderer = new ProFieldsRenderer(null, null);
				    String recnumstr = (String) requestData.getParams().get("recnum");
				    String recordProfile = emptyProFieldsRenderer.retrieveTooltipText(recnumstr);
				    // Escape double quotes for the JSON reply
		                    recordProfile = recordProfile.replace("\"", "\\\"");
				    
				    agent.getResponseData().setHtmlPage("{\"actionableComponentStates\":[]," +
				    		"\"tooltip\":" + "\""+recordProfile+"\"}");
				}
			},
			"recordProfile"
		);
	}
	
	/**
	 * Defers the change to the Swing event thread. The agent is checked again there because it may
	 * have gone away before the task runs.
	 */
	private void endSessionSecsLater(final int secs)
	{
		if(AjaxSwingManager.isAjaxSwingRunning()
			&& (ClientAgent.getCurrentInstance() != null))
		{
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run()
					{
						if (ClientAgent.getCurrentInstance() != null) {
							// This sets the timeout in ajax swing and avoids the webapp's default ajax swing properties
							ClientAgent.getCurrentInstance().setSessionTimeout(secs);
							
							long sessionTimeout = ClientAgent.getCurrentInstance().getSessionTimeout();
							
							ServiceContext.getLogger().info(LOG_PREFIX + "Changing session timeout to "+ sessionTimeout + " seconds");
						}
					}
				}
			);
		}
	}	
	
	private void setLastPing () {
		lastPing.set(System.currentTimeMillis());
	}

	private long getLastPing () {
		return lastPing.get();
	}

	private boolean isPingExpired () {
		long currentTime = System.currentTimeMillis();
		// Strictly greater: with the default 120 s timeout, a gap of exactly 120000 ms does not
		// count as expired.
		boolean isPingExpired = (currentTime - lastPing.get()) > (pingTimeoutSecs * 1000);
		ServiceContext.getLogger().info(LOG_PREFIX + "ping expired " + isPingExpired + ", " + ((currentTime - lastPing.get()) / 1000));
		return isPingExpired;
	}

	/**
	 * Whole seconds since the last ping when expired, else 0. For example, a 185500 ms gap gives
	 * 185.
	 */
	private long expiredSeconds() {
		long currentTime = System.currentTimeMillis();
		long lastPingTime = lastPing.get();
		if((currentTime - lastPingTime) > (pingTimeoutSecs * 1000)) {
			long expiredSeconds = (currentTime - lastPingTime) / 1000;
			return expiredSeconds;
		}
		return 0;
	}
	
	
	/**
	 * The limit drops to 100 MB when the max heap is under 1024 MB. A 2048 MB max with 300 MB used
	 * leaves 1748 MB, which passes; a 768 MB max with 700 MB used leaves 68 MB, which is under 100
	 * and throws.
	 */
	private void checkMemoryRequirements() {
		long maxMemory = Runtime.getRuntime().maxMemory() / MEM_MB; 
		long currentMemoryUsed = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / MEM_MB;
		ServiceContext.getLogger().info(LOG_PREFIX + "Max memory: " + maxMemory + " MB");
		ServiceContext.getLogger().info(LOG_PREFIX + "Currently used memory: " + currentMemoryUsed + " MB");
		
		long requiredMemory = MEM_REQUIRED_NORMAL_MB;
		if (maxMemory < 1024) {
			requiredMemory = MEM_REQUIRED_LOW_MB;
		}
		
		long maxAvail = maxMemory - currentMemoryUsed;
		if (maxAvail < requiredMemory) {
			ServiceContext.getLogger().info(LOG_PREFIX + "Running low in memory.");
			throw new RuntimeException("Not Enough Memory to Start Sierra Web Session");
		}
		
	}

	private Integer getPropertyOrDefault (String propertyName, Integer defaultValue) {
		// Outside AjaxSwing, there is no agent to ask, so the default is returned.
		if (!AjaxSwingManager.isAjaxSwingRunning()) return defaultValue;
		AjaxSwingProperties props = ClientAgent.getCurrentInstance().getProps();
		return props.getIntProperty(propertyName, defaultValue);
	}
	
    /**
     * Only logs destroy events; the create callbacks do nothing.
     */
    private static class SierraWebAjaxSwingSessionListener implements AjaxSwingSessionListener
    {
        public void beforeCreate()
        {
        }
        
        public void afterCreate(int clientId, ClientAgentRemote clientAgent)
        {
        }
        
        public void beforeDestroy(int clientId, ClientAgentRemote clientAgent)
        {
        	ServiceContext.getLogger().info(LOG_PREFIX + "Client " + clientId + " is shutting down");
        }

        public void afterDestroy(int clientId, ClientAgentRemote clientAgent)
        {
        	ServiceContext.getLogger().info(LOG_PREFIX + " afterDestroy");
        }
    }
	
	private class KeepAliveHandler implements KeepAliveEventHandler {
	    
	    
	    /**
	     * The expiration for which updatePageLater was last scheduled. Repeated pings before that
	     * same expiration schedule nothing more.
	     */
	    Long lastPendingUpdateForExpiration = null;
		
		public void handle(ClientAgent agent, HttpRequestData reqData, KeepAliveEvent event) {
			// Stamped first, so every ping counts as a sign of life even when the method returns
			// early below.
			setLastPing();
			ServiceContext.getLogger().info(LOG_PREFIX + "set Last Ping for agent " + agent.getId());
			
			final Integer updateInterval = AppContext.getUpdateInterval();
			if (updateInterval != null) {
				Long expiration = AppContext.getUpdateIntervalExpiration();
				// A null expiration returns early, which also skips flushRunOnPingQueue for this
				// ping.
				if (expiration == null) {
				    ServiceContext.getLogger().info(LOG_PREFIX + "The update interval expiration is NULL");
					return;
				}
				long currentTime = System.currentTimeMillis();
				// Before the expiration and with a non-zero interval, a delayed update is
				// scheduled once per expiration. Otherwise the page is updated at once and the
				// interval is removed.
				if (currentTime <= expiration && updateInterval != 0) {
				    if (expiration.equals(lastPendingUpdateForExpiration)) {
		                        ServiceContext.getLogger().info(LOG_PREFIX + "The AppContext.updatePageLater is already running");
		                        return;
		                    }
				    lastPendingUpdateForExpiration = expiration;
					SwingUtilities.invokeLater(
						new Runnable() {
							public void run () {
								AppContext.updatePageLater(updateInterval);
							}
						}
					);
				} else {
					SwingUtilities.invokeLater(
						new Runnable() {
							public void run () {
								AppContext.updatePage();
								AppContext.removeUpdateInterval();
							}
						}
					);
				}
				
			}
		
			// Reached on each ping unless one of the early returns above was taken.
			AppContext.flushRunOnPingQueue();
		
		}
	}

}

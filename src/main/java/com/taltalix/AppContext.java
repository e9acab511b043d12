package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.ClientAgentManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.creamtec.ajaxswing.rendering.AbstractDocument;
import com.creamtec.core.TraceMgr;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.AbstractApplicationContext;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.CommException;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.RequestAugmentor;
import com.taltalix.connect.RequestStackTrace;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.SystemType;
import com.taltalix.connect.moneyfmt;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.StandaloneRecordManager;
import com.taltalix.resources.EOResource;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FixCodesResource;
import com.taltalix.resources.MessagesResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.resources.ResourceLookup;
import com.taltalix.resources.StringsResource;
import com.taltalix.resources.standalone.StandaloneFieldsResource;
import com.taltalix.resources.standalone.StandaloneFixCodesResource;
import com.taltalix.resources.standalone.StandaloneRecordTypeResource;
import com.taltalix.security.MagicInitials;
import com.taltalix.sierraweb.EarlyAppContext;
import com.taltalix.sierraweb.RunLaterQueue;
import com.taltalix.sierraweb.SWDelayedTimer;
import com.taltalix.sierraweb.ShutdownListener;
import com.taltalix.sierraweb.SierraWebContext;
import com.taltalix.sierraweb.SystemCache;
import com.taltalix.sierraweb.ui.SWDownloadHandler;
import com.taltalix.sierraweb.ui.SWVarFieldEditorPanel;
import com.taltalix.sierraweb.ui.validation.Rule;
import com.taltalix.text.HyperLinkElement;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordElement;
import com.taltalix.util.iiitok;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InvocationEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

public class AppContext extends AbstractApplicationContext
{
  private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(AppContext.class);
  /**
   * Set once the Sierra Web exit has started.
   */
  public static volatile boolean IS_EXITING=false;
  private static boolean sierraWebIsExiting = false;
  private static boolean sierraWebIsTearingDown = false;

  private RetrieveMillenniumWSBean beanFinder;

  /**
   * The constructor is private, so only AppContext itself creates these exceptions.
   */
  public static class StateException extends RuntimeException
  {
    private StateException(String message) { super(message); }
  }

  public static final AppContext initialize(String progName) {
	  return initialize(progName, null);
  }
  public static final AppContext initialize(String progName, String progMode)
  {
    // A second initialize through this path throws. initialize(AppContext) below does not make
    // this check and registers whatever it is given.
    if (isInitialized())
      throw new StateException("context already initialized");
    AppContext context = new AppContext(progName, progMode);
    initialize(context);
    return context;
  }

  public static final AppContext initialize(AppContext initContext)
  {
    ApplicationContext.Registry.register(initContext);
    return initContext;
  }

  public static AppContext getAppContext()
  {
    ApplicationContext context = ApplicationContext.Registry.lookup();
    if (context == null)
      throw new StateException("context not initialized");
    // getAppContext throws in both cases below; use getRegisteredApplicationContext to get null or
    // a context of any type instead.
    if (!(context instanceof AppContext))
      throw new StateException("context is not an AppContext but " + context);
    return (AppContext) context;
  }

  public static ApplicationContext getRegisteredApplicationContext()
  {
    return ApplicationContext.Registry.lookup();
  }

  public static boolean isInitialized()
  {
    ApplicationContext context = ApplicationContext.Registry.lookup();
    // Returns false while only an EarlyAppContext or another non-AppContext is registered. That
    // lets initialize run after setEarlyAppContext.
    return context != null && context instanceof AppContext;
  }

  protected AppContext(String progName, String progMode)
  {
    if (progName == null)
      throw new StateException("null program name");
    originalProgramName = progName;
    programName = progName;
    // With no mode given, the mode starts equal to the program name.
    programMode = (progMode != null) ? progMode : progName;
    if (isWebSkin()) {
      // some ugliness im putting here to cause all those images to get loaded
      String suffix = SierraWebContext.instance().getSkin().getSierraSkinSuffix();;
      // The folder depends on the skin suffix. For example, suffix S gives
      // "com/taltalix/images/miscS/minus.png". The same pattern is used for the plus and arrow icons.
      URL res = getClass().getClassLoader().getResource("com/taltalix/images/misc" + suffix + "/minus.png");
      ImageIcon icon = new ImageIcon(res);
      res = getClass().getClassLoader().getResource("com/taltalix/images/misc" + suffix + "/plus.png");
      icon = new ImageIcon(res);
      res = getClass().getClassLoader().getResource("com/taltalix/images/misc" + suffix + "/arrow.png");
      icon = new ImageIcon(res);
    }
  }

   /**
   * Cache of the expanded data type lookups. Java hashtables are thread-safe.
   *  Key is the fix number (String); value is Boolean.TRUE or Boolean.FALSE
   */
  private static Hashtable<String, Boolean> limitExpandedFixField = new Hashtable<String, Boolean>(5);
  
  /**
   * Asks the server whether the fix field has an expanded data type; the answer is cached.
   * @param fixnum the fix field number
   * @return true if the fix field has an expanded data type
   */
  public static Boolean hasExpandedDataType4FixField (String fixnum) {
	  // Hashtable rejects null keys, so a null fixnum throws NullPointerException here. Entries
	  // never expire for the life of the JVM.
	  Boolean boolObj = limitExpandedFixField.get(fixnum);
      if (boolObj == null) // cache miss
      {
    	  milproto.Request reqForExpansion = new milproto.Request ("hasExpandedDataType");
    	  reqForExpansion.put("fixnum", fixnum);
    	  String isExpanded = (String) milproto.getDataConnection().sendGet(reqForExpansion).get("value");
    	  // Only a value equal to "true", ignoring case, counts as expanded. A missing or
    	  // different value is stored as FALSE, so a negative answer is cached just like a
    	  // positive one.
    	  if (isExpanded != null && isExpanded.equalsIgnoreCase("true"))
    		  boolObj = Boolean.TRUE;
    	  else 
    		  boolObj = Boolean.FALSE;
    	  
          limitExpandedFixField.put(fixnum, boolObj);
      }
      return boolObj;
  }

// Ajax Swing related code =============================================================

  private static boolean useWebSkin = false;
  private static boolean developerMode = false;
  private static boolean QAMode = false;
  private static List<ShutdownListener> shutdownListeners = new ArrayList<ShutdownListener>();

  // Executor
  private static ExecutorService executor = null;
  private static Object clientAgent;
  
  // client and host
  private static String browserIP = null;
  private static String hostInURL = null;
  
  // early set up
  private static EarlyAppContext earlyAppContext;
  private static SystemCache systemCache;

  // download handler
  private static SWDownloadHandler downloadHandler = new SWDownloadHandler();
	    
  public static void setEarlyAppContext (EarlyAppContext context) {
  	earlyAppContext = context;
  	// The early context is registered only until a real AppContext exists. After that it is just
  	// stored and never replaces the registered context.
  	if (!isInitialized()) {
  		ApplicationContext.Registry.register(context);
  	}
  }

  public static EarlyAppContext getEarlyAppContext() {
  	return earlyAppContext;
  }

  public static void setSystemCache (SystemCache cache) {
  	systemCache = cache;
  }

  public static SystemCache getSystemCache() {
  	return systemCache;
  }  
	    
  public static void setUseWebSkin(boolean flag) {
  	useWebSkin = flag;
  }

  public static void setDeveloperMode(boolean flag) {
  	developerMode = flag;
  }

  public static void setQAMode(boolean flag) {
  	QAMode = flag;;
  }
  
  public static boolean isWebSkin() {
  	return useWebSkin;
  }

  public static boolean isDeveloperMode() {
  	return developerMode;
  }
  
  public static boolean isQAMode() {
  	return QAMode;
  }
    
  /**
   * Returns the application ID which is used as a prefix to file names
   */
  public static String getAppID()
  {
    // For SierraWeb, use the session ID and the browser IP (in case we have multiple clients).
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		// A missing address becomes "unknown". A session therefore gets an ID such as
  		// "<clientId>@unknown", or "@unknown" when no agent is bound to the thread.
  		String browserIP = getBrowserIP();
  		if (browserIP == null) {
				browserIP = "unknown";
			}
  		ClientAgent agent = ClientAgent.getCurrentInstanceIfAny();
  		if (agent != null) {
  			return agent.getClientId() + "@" + browserIP;
  		}
  		else {
  			return "@" + browserIP;
  		}
			    }
  	else {
  		// Outside the web skin this is the JVM runtime name, commonly of the form pid@hostname.
  		return ManagementFactory.getRuntimeMXBean().getName();
  	}
  }

  
  /**
   * Returns the client's browser IP address
   * @return the IP address taken from the client's HttpRequest, cached after the first lookup
   */
  public static String getBrowserIP() {
  	if (isWebSkin()) {
  		if (AjaxSwingManager.isAjaxSwingRunning()) {
  			// Once found, the address is kept in a static field and returned without asking any
  			// request again. A failed lookup leaves it null, so the next call tries again.
  			if (browserIP == null) {
  				try {
  					ClientAgent agent = ClientAgent.getCurrentInstanceIfAny();
  					if ( agent != null) {
	  					Object request = agent.getRequestData().getHttpRequest();
	  					if (request != null) {
	  						// The method is found by reflection on whatever request object the
	  						// agent holds, so no servlet type is referenced here. Any failure is
	  						// printed and leaves the value null.
	  						Method m = request.getClass().getMethod("getRemoteAddr");
	  						browserIP = (String) m.invoke(request);
	  					}
  				}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  			return browserIP;
  		}
  		else {
  			// Web skin without AjaxSwing running: the local machine's address is used in place of
  			// a browser address.
  			try {
  				return InetAddress.getLocalHost().getHostAddress();
  			}
  			catch (UnknownHostException e) {
  				e.printStackTrace();
  				return null;
  			}
  		}
  	}
  	else {
  		return null;
  	}
  }
 
  /**
   * Returns the the host name that the client used in the original URL to converse with the server - can
   * be either the host name or the IP address
   * @return the host name that the client used in the original URL to converse with the server
   */
  public static String getHostInURL() {
  	if (isWebSkin()) {
  		if (AjaxSwingManager.isAjaxSwingRunning()) {
  			// Cached the same way as browserIP. getCurrentInstance is used here, so a thread
  			// without an agent fails inside the try, and null is returned.
  			if (hostInURL == null) {
  				try {
  					Object request = ClientAgent.getCurrentInstance().getRequestData().getHttpRequest();
  					if (request != null) {
  						Method m = request.getClass().getMethod("getServerName");
  						hostInURL = (String) m.invoke(request);
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  			return hostInURL;
  		}
  		else {
  			try {
  				return InetAddress.getLocalHost().getHostAddress();
  			}
  			catch (UnknownHostException e) {
  				e.printStackTrace();
  				return null;
  			}
  		}
  	}
  	else {
  		return null;
  	}
  }
  
  public static SWDownloadHandler getDownloadHandler () {
  	return downloadHandler;
  }
  
  // Shutdown support
  
  public static void addShutdownListener (ShutdownListener listener) {
  	// Listeners are only kept in web-skin mode. Elsewhere they are dropped silently, which also
  	// means executors passed to autoShutdownExecutor are never shut down outside the web skin.
  	if (isWebSkin()) {
  		synchronized(shutdownListeners) {
  			shutdownListeners.add(listener);
  		}
  	}
  }

  public static void runShutdownListeners () {
		// The list is cleared after one pass, so a second call runs nothing. A listener that
		// throws stops the loop, and the list is then not cleared.
		synchronized(shutdownListeners) {
			for (ShutdownListener shutdownListener : shutdownListeners) {
				shutdownListener.onShutdown();
			}
			shutdownListeners.clear();
		}		
	}
  
  public static boolean canTearDownSierraWeb () {
  	// Test-and-set under the class lock, so exactly one caller ever gets true. The flag is never
  	// reset, so a second teardown in the same JVM does nothing.
  	synchronized (AppContext.class) {
  		if (!sierraWebIsTearingDown) {
  			sierraWebIsTearingDown = true;
  			return true;
  		}
  		return false;
  	}
	}

  public static void teardownSession () {
  	// Order of teardown: run the shutdown listeners first, then stop the keep-alive, then close
  	// the iiiloader socket, and only after that close the permanent connection. Any exception
  	// stops the rest of the sequence, but the final log line is still written.
  	if (canTearDownSierraWeb()) {
	    String prefix = "EXIT> ";
	    try {
		 		runShutdownListeners();
	      if (sierraWebIsExiting()) {
	      	logger.info(prefix + "Tearing down Sierra service connection during controlled exit");
	      }
	      else {
	      	logger.info(prefix + "Tearing down Sierra service connection without controlled exit");
	      }
	      if (milproto.hasPermanentConnection()){
	        logger.info (prefix + "Stopping permanent connection keep-alive");
	        milproto.getPermanentConnection().stopKeepAlive();
	      }
	      try {
	          // This IOException is caught here so that a failing socket close still lets the
	          // permanent connection below be closed.
	          if (iiiloader.getPermanentSocket() != null)  {
	        	logger.info(prefix+"Closing iiiloader permanent socket");
	            iiiloader.getPermanentSocket().close();
	          }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	
	      if (milproto.hasPermanentConnection()) {
	        logger.info(prefix+"Closing permanent connection");
	        milproto.getPermanentConnection().close();
	      }
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
			}
	    logger.info(prefix + "Done tearing down Sierra service connection");
		}
	}
  
  public static boolean canExitSierraWeb () {
  	// Same once-only pattern as canTearDownSierraWeb, but it uses its own flag, so exiting and
  	// tearing down are guarded separately.
  	synchronized (AppContext.class) {
  		if (!sierraWebIsExiting) {
  			sierraWebIsExiting = true;
  			return true;
  		}
  		return false;
  	}
	}

  public static boolean sierraWebIsExiting () {
  	// The read happens under the same lock as canExitSierraWeb, so a thread sees the flag as soon
  	// as the exit has been claimed.
  	synchronized (AppContext.class) {
  		return sierraWebIsExiting;
  	}
	}
  
  public static void exitSierraWeb (boolean failed) {
  	String prefix = "EXIT> ";
  	logger.info(prefix + "==== Normal shutdown called, AppContext.exitSierraWeb");
  	// IS_EXITING is set before the once-only guard. Every caller marks the exit, even one that
  	// arrives after another thread has already won canExitSierraWeb and is shutting down.
  	IS_EXITING=true;
  	// Only the first caller gets past this point. Later callers log the entry line and return
  	// without running listeners or calling System.exit.
  	if (canExitSierraWeb()) {
  		 if (failed && AjaxSwingManager.isAjaxSwingRunning()) {
  			 ClientAgent.getCurrentInstance().setException(new RuntimeException("Sierra Web exit due to failure"));
  		 }
  		 try {
			 	logger.info(prefix + "==== AppContext.exitSierraWeb call to runShutdownListeners");
			 	runShutdownListeners();
    	 }
    	 catch (Exception e) {
    		 e.printStackTrace();
    	 }
  		 logger.info(prefix + "Shutting down Sierra Web session");
  		 // When a security manager forbids exiting, System.exit throws AccessControlException. The
  		 // exit is then only logged, and the session keeps running with the shutdown listeners
  		 // already run and cleared.
  		 try {
    	 	System.exit(0);
    	 }
  		 catch (AccessControlException e) {
  			 logger.info(prefix + "====  ignore AccessControlException at AppContext.exitSierraWeb on Exit(0)");
  		 }
    }
	}
  
  
  // ------------------- Executor, Callbacks, DelayedTimer -----------------------

  /**
   * Creates a thread factory that will dedicate each thread to its client agent associating the thread with it
   * @return a ThreadFactory
   */  
  public static ThreadFactory newBackingThreadFactory() {
  	return new ThreadFactory() {
  		// The thread takes the agent held in clientAgent at the moment it is created. Only in web
  		// mode is it bound to that agent, renamed after it and made a daemon. Otherwise it is an
  		// ordinary non-daemon thread named "AppContext Executor".
  		public Thread newThread(final Runnable r) {
  			Thread t = new Thread(r,"AppContext Executor");
  			if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() && clientAgent != null) {
  				ClientAgent agent = (ClientAgent) clientAgent;
  				ClientAgentManager.setMyAgent(t, agent);
  				t.setName("AppContext Executor["+agent+"]");
  				t.setDaemon(true);
  			}
  			return t;
  		}
  	};
  }

  /**
   * Automatically shuts down this following executor when the application shuts down
   * @param ex - the executor to shut down
   */
  public static void autoShutdownExecutor (final ExecutorService ex) {
  	addShutdownListener(new ShutdownListener() {
  		@Override
  		public void onShutdown() {
				// shutdownNow interrupts running tasks and discards queued ones. The wait for them
				// to finish is capped at 60 seconds. An interrupt during the wait is printed and
				// ends the wait early.
				ex.shutdownNow();
				try {
					ex.awaitTermination(60,TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
  		}
  	});
  }

  private static void initExecutor() {  	  	
  	// The agent of the thread that first asks for the executor is captured here. Every pool
  	// thread, and every later routeToEventQueue call, uses that one agent.
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		clientAgent = ClientAgent.getCurrentInstance();
  	}

  	// Fixed pool of 12 threads. Tasks beyond 12 wait in the pool's unbounded queue.
  	executor = Executors.newFixedThreadPool(12,newBackingThreadFactory());
  	
  	autoShutdownExecutor(executor);
  }

  /**
   * Drops the client agent the executor was bound to, once its web session is over.
   */
  public void clearAjaxSwingClientAgent() {
  	clientAgent = null;
  }

  public static ExecutorService getExecutor() {
  	// Created lazily on first use, and registered for shutdown at the same moment.
  	if (executor == null) initExecutor();
    return executor;
  }
  
  
  /**
   * Makes sure that the runnable is executed on the agents event queue
   */
  public static void routeToEventQueue(Runnable runnable) {
  	// In web mode the runnable is posted to the event queue of the agent captured by initExecutor.
  	// getExecutor must therefore have run first, or clientAgent is still null. Outside web mode
  	// the runnable runs synchronously on the caller's thread.
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		logger.debug("-- routing to agent "+clientAgent);
    	ClientAgent agent = (ClientAgent)clientAgent;
    	agent.getEventQueue().postEvent(new InvocationEvent(Toolkit.getDefaultToolkit(),runnable));
    }
    else {
    	runnable.run();
    }
  }
  
  // ---------------------------------- Temp Files -----------------------------
  
  /**
   * Returns a temporary file that can be used by the browser
   * @param baseName of the file
   * @param extension of the file
   * @return a temporary file
   * @throws IOException
   */
	public static File createBrowserTempFile(String baseName, String extension)
					throws IOException {
  	File tmpFile;
  	if (AjaxSwingManager.isAjaxSwingRunning()) {
  		// Under AjaxSwing the file is created in the agent's temp directory and recorded in the
  		// agent's temp-file list. Outside it, the file goes to the default temp directory.
  		// File.createTempFile requires baseName to be at least three characters. A null extension
  		// gives ".tmp".
  		tmpFile = File.createTempFile(baseName, extension, new File(ClientAgent.getCurrentInstance().getInitData().getTempDirPath()));
  		ClientAgent.getCurrentInstance().getTempFiles().add(tmpFile.getCanonicalPath());
  	}
  	else {
  		tmpFile = File.createTempFile(baseName, extension);
  	}
  	// Applied in both branches, so the file is removed when the JVM exits normally.
  	tmpFile.deleteOnExit();
  	return tmpFile;
	}  

  /**
   * Switches the browser update interval between the router interval and the asynchronous update interval
   * @param async -- true to switch to the asynchronous update interval, false to switch back
   */
  public static void changeUpdateInterval(boolean async) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		ClientAgent agent = ClientAgent.getCurrentInstance();
  		// Defaults when the properties are absent: router interval 0, async interval 2.
  		int routerUpdate = agent.getProps().getIntProperty("router.updateInterval", 0);
  		int asyncUpdate = agent.getProps().getIntProperty("agent.monitorAsynchronousUpdates.interval", 2);
  		int interval = agent.getUpdateBrowserInterval();
  		// The interval is switched only when it currently equals the opposite setting. Any other
  		// interval, such as one set through shortenUpdateInterval, is left as it is.
  		if (async && interval == routerUpdate) {
  			agent.setUpdateBrowserInterval(asyncUpdate);
  		}
  		else if (!async && interval == asyncUpdate) {
  			agent.setUpdateBrowserInterval(routerUpdate);
  		}
  	}
  }
  
  // ---------------------------------- Method Wrapping ------------------------
  
  public static void logToAjaxSwing(Object obj, String msg) {
  	// Outside the web skin, nothing is logged at all.
  	if (AppContext.isWebSkin()) {
  		if (AjaxSwingManager.isAjaxSwingRunning()) {
  			TraceMgr.trace(obj, msg);
  		}
  		else {
  			System.out.println(obj+": "+msg);
  		}
  	}
  }
 
  public static boolean requestFocusInWindowForComponent (final JComponent component) {
  	if (isWebSkin()) {
  		// In web mode the request is deferred to the Swing event thread, and true is returned
  		// before it happens. The desktop branch returns the real result.
  		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					component.requestFocusInWindow();
				}
			});
  		return true;
    }
    else {
    	return component.requestFocusInWindow();
    }
  }
  
  public static void requestFocusForComponent(final JComponent component) {
  	if (isWebSkin()) {
  		SwingUtilities.invokeLater(new Runnable() {
  	      public void run() {
  	        component.requestFocus();
  	      }
  	    });
    }
    else {
    	component.requestFocus();    	
    }
  }
  
  public static void printPDF(File file) {
    if (AjaxSwingManager.isAjaxSwingRunning()) {
    	// The browser fetches the file from <docsURL>/temp/<name>. The file must therefore be in
    	// the agent's temp directory, as createBrowserTempFile places it. For a file a.pdf, the
    	// script is printPDF( '<docsURL>/temp/a.pdf' );
    	String url = ClientAgent.getCurrentInstance().getHTMLPage().getDocsURL()+"/temp/"+file.getName();
    	String cmd = "printPDF( '" + url + "' );";
    	System.out.println(cmd);
    	jsExec(cmd);
    }
    else {
      try {
	      String url = file.toURI().toString();
	    	System.out.println("open " + url);
          BrowserLauncher.openURL(url);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  // execute JavaScript
  public static void jsExec (String js){
  	if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
  		ClientAgent agent=ClientAgent.getCurrentInstance();
  		if(agent!=null){
  			// The duplicate test is a substring test on the script still waiting to be sent. A
  			// command that already appears inside the pending text, even as part of a longer
  			// command, is not appended again. Once the agent has flushed its pending script, the
  			// same command can be queued again.
  			String jsAlreadyExist=agent.getAppendJavaScript();
  			if(jsAlreadyExist==null || !jsAlreadyExist.contains(js))
  				//use append in order to allow any previous execJS to remain
  				//and be executed next time Ajaxswing needs to update the document
  				agent.appendJavaScript(js);
  		}
  	}
  }
  
  /**
   * force browser to be updated via v4 update action
   */
  public static void updatePage() {
    jsExec("v4Submit('/update/global/')");
  }

  /**
   * force browser to be updated via v4 update action but delay update by seconds
   * @param seconds -- how many seconds to delay
   */
  public static void updatePageLater(int seconds) {
    // Seconds are converted to milliseconds for setTimeout. For example, 3 gives 3000.
    jsExec(String.format("setTimeout(function() {v4Submit('/update/global/')},%d);", 1000*seconds));
  }

  /**
   * force browser to be reloaded from server
   */
  public static void reloadPage() {
    jsExec("reloadPage();");
  }

  /**
   * hide elements of following selector with black background
   * @param selector -- class selector, e.g. "form[name=tagForm] *"
   */
  public static void hideBlackElement(String selector){
  	// The filter compares against the browser's computed colour string, so only elements whose
  	// background reads exactly 'rgb(0, 0, 0)' are hidden.
  	jsExec("$('" + selector + "').filter(function() { return $(this).css('background-color') == 'rgb(0, 0, 0)' }).css('display','none');");
  }
  
  /**
   * make click on component a clipboard copier; a Calendar content is copied as a formatted date string
   * @param component -- the component that will act as the "copy" button
   * @param content -- the content
   */
  public static void makeClipboardCopier (JComponent component, Object content) {
  	makeClipboardCopier (component, content, false);
  }
  
  /**
   * make click on component a clipboard copier
   * @param component -- the component that will act as the "copy" button
   * @param content -- the content
   * @param dateLevel -- how a Calendar content is formatted
   */
  public static void makeClipboardCopier (JComponent component, Object content, boolean dateLevel){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
      String componentId = NameUtils.getComponentName(component);
      // A null content is a no-op. A Calendar is turned into text below before it is quoted.
      if (content == null) return;  // nothing to copy
  		if (content instanceof Calendar) {
  			if (!dateLevel) {
  				content = datefield.calendarToFmtString((Calendar)content);
  			}
  			else if (dateLevel) {
  				content = datefield.format((Calendar)content,true); 
  			}
  		}
  		String filteredContent = toJsString(content.toString());
  		String copier="$('#" + componentId + "').click(function(){ copyTextToClipboard(" + filteredContent + "); });";
      jsExec(copier);
    }
  }
  
  /**
   * Updates the browser's selected string object with the latest selection
   * @param str - the current selected text
   */
  public static void setSelectedString (String str) {
  	if (isWebSkin()) {
  		String jsCmd = String.format("setSelectedString(%s);", toJsString(str));
  		if (AjaxSwingManager.isAjaxSwingRunning()) {
  			jsExec(jsCmd);
    	}
    	else {
    		System.out.println(jsCmd);
    	}
  	}
  }

  /**
   * Sets a textfield's placeholder content
   * @param textfield -- the textfield component that should get the placeholder content
   * @param placeHolderContent -- the content that should be set
   */
  public static void setTextFieldInputPlaceHolder(final JComponent textfield, String placeHolderContent)
  {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		// The old submitted value and the field text are cleared first, so the placeholder is
  		// visible. Focus is then re-applied in the browser.
  		clearSubmittedValue(textfield);
  		String id = NameUtils.getComponentInputName(textfield);
  		String filteredPlaceHolderContent = toJsString(placeHolderContent);
  		String jsCmd = "$('#" + id + "').attr('placeholder', " + filteredPlaceHolderContent + ");";
  		jsExec(jsCmd);
  		jsFocus(textfield);
  	}
  }
  
  public static void clearSubmittedValue(final JComponent textfield) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String id = NameUtils.getComponentInputName(textfield);
      String  cmd = "$('#" + id + "').attr('submittedvalue', '');";
      jsExec(cmd);
      cmd = "$('#" + id + "').val('');";
      jsExec(cmd);
    }		
	}
  
  /**
   * Requests that the browser be refreshed within a default timeframe
   * @see AppContext#refreshBrowser(int, int)
   */
  public static void refreshBrowser() {
  	refreshBrowser(10,2);
  }

  /**
   * Requests that the browser be refreshed within a specified timeframe
   * @param duration - time in seconds to refresh the browser
   * @param interval - how often in seconds to refresh - generally a much faster rate
   */
  public static void refreshBrowser(final int duration, final int interval) {
  	if(isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			// The agent is looked up on the Swing event thread when the runnable runs, not on the
			// caller's thread. Nothing happens if no agent is bound there.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
		      ClientAgent agent = ClientAgent.getCurrentInstance();
		      if (agent != null) {
		      	agent.setUpdateBrowser(true);
		  			agent.monitorAsynchronousUpdates(duration,interval);
		  			logger.debug("-- refreshing browser on thread " + Thread.currentThread().getName());
		  		}
				}
			});
			
  	}
  }
  
  /**
   * Marks the browser for refresh during the server's regular update cycle
   */
  public static void markForRefresh() {
  	if(isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      ClientAgent agent = ClientAgent.getCurrentInstance();
      if (agent != null) {
      	agent.setUpdateBrowser(true);
  		}
  	}    
  }
  
   /**
   * Stores a temporary update interval in the session; it expires after five minutes.
   * If you use this method, make sure to call restoreUpdateInterval() when done.
   * @param interval -- interval to use temporarily now
   * @see ClientAgent#getUpdateBrowserInterval()
   */   
  public static void shortenUpdateInterval(Integer interval)
  {
  	if(isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      ClientAgent agent = ClientAgent.getCurrentInstance();
      if (agent != null) {
        agent.getSession().put(UPDATE_INTERVAL, interval);
        // Expiry is now plus 300,000 ms, which is five minutes.
        agent.getSession().put(UPDATE_INTERVAL_EXPIRATION, new Long(System.currentTimeMillis() + 1000 * 5 * 60)); // always expire within 5 min of client
  		}
  	}    
  }

  /**
   * restore the interval to whatever the routers recommended interval is again
   */
 	public static void restoreUpdateInterval() {
 		// This stores 0 rather than removing the entry. Afterwards getUpdateInterval returns 0,
 		// not null, and every later call rewrites 0 and pushes the expiry back five minutes.
 		// removeUpdateInterval is what brings back null.
 		if (getUpdateInterval() != null)
 			shortenUpdateInterval(0);
 	}
 	
  /**
   * Query the interval currently in effect.
   * @return -- null if default interval is in effect; otherwise the 
   * interval stored in the session
   */
 	public static Integer getUpdateInterval() {
 		if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      ClientAgent agent = ClientAgent.getCurrentInstance();
      if (agent != null) {
        return (Integer) agent.getSession().get(UPDATE_INTERVAL);
  		}
  	}
 		return null;
 	}

  /**
   * Query the expiration time in currently in effect.
   * @return -- The time at which the update interval expires.
   * Time is represented in milliseconds since midnight January 1, 1970 GMT.
   */  
 	public static Long getUpdateIntervalExpiration() {
 		if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      ClientAgent agent = ClientAgent.getCurrentInstance();
      if (agent != null) {
  			return (Long) agent.getSession().get(UPDATE_INTERVAL_EXPIRATION);
  		}
  	}
  	return null;
  }
  
  private static final String UPDATE_INTERVAL = "updateInterval";
  private static final String UPDATE_INTERVAL_EXPIRATION = "updateIntervalExpiration";
  
   /**
   * remove any updateinterval information from the session 
   * if present, restoring it to the original update interval
   */
  public static void removeUpdateInterval(){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      ClientAgent agent = ClientAgent.getCurrentInstance();
      if (agent != null) {
      	agent.getSession().remove(UPDATE_INTERVAL);
      	agent.getSession().remove(UPDATE_INTERVAL_EXPIRATION);;
  		}
  	}    
  }

  private static SWDelayedTimer dt = null;

  public static void setDelayedTimer(Runnable action) {
  	dt = new SWDelayedTimer(action);
  }

  public static SWDelayedTimer getDelayedTimer() {
  	return dt;
  }

  public static void clearDelayedTimer() {
  	dt = null;
  }

  /**
   * This method will suspend execution until the SW updater next wakes up.
   */
  public static void waitForPing() {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		// Blocks the calling thread until the delayed timer fires its action and counts the latch
  		// down. Setting the timer replaces any action already pending in dt. An interrupt is
  		// swallowed and simply ends the wait early.
  		final CountDownLatch cdl = new CountDownLatch(1);
      Runnable cd = new Runnable() { public void run() {cdl.countDown();} };
      AppContext.setDelayedTimer(cd);
      try {
				cdl.await();
			} catch (InterruptedException e1) {}
		}
  }
  
  private static RunLaterQueue runOnPingQueue = new RunLaterQueue();
  
	public static void runOnPing(Runnable r) throws InterruptedException {
		// Under AjaxSwing the runnable waits in the queue until flushRunOnPingQueue is called.
		// Otherwise it goes to the Swing event thread. There is no web-skin check here.
		if (AjaxSwingManager.isAjaxSwingRunning()) {
			runOnPingQueue.queue(r);
		}
		else {
	   	SwingUtilities.invokeLater(r);
		}
	}

	public static void flushRunOnPingQueue() {
		runOnPingQueue.flush();
	}

	/**
	 * Request client to ping server immediately.
	 */
  public static void requestClientPing() {
  	// requestClientPing and requestClientPingLater use getCurrentInstance without a web-skin
  	// check. Only the script is skipped, by jsExec, outside AjaxSwing.
  	ClientAgent agent = ClientAgent.getCurrentInstance();
  	if (agent != null) {
  		agent.setUpdateBrowser(true);
  	}
  	jsExec("pingSession();");
  }
  
  /**
	 * Request client to ping server after msecs milliseconds.
	 */
  public static void requestClientPingLater(int msecs) {
  	ClientAgent agent = ClientAgent.getCurrentInstance();
  	if (agent != null) {
  		agent.setUpdateBrowser(true);
  	}
  	// The delay is in milliseconds. For example, 500 gives setTimeout(function() { pingSession()
  	// }, 500);
  	jsExec("setTimeout(function() { pingSession() }, " + msecs + ");");
  }

  public static void addAttr (JComponent component, String attr, String value) {
  	// Like addCssClass, removeCssClass, setStyle, jsClick and setLabelText, this appends straight
  	// to the agent and bypasses the duplicate check in jsExec. Calling it twice before the next
  	// update sends the command twice.
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(component);
      ClientAgent.getCurrentInstance().appendJavaScript(
          "$('#" + componentId + "').attr('" + attr + "', '" + value + "');");
    }
  }
  
  public static void addCssClass (JComponent component, String cssClass) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		String componentId = NameUtils.getComponentName(component);
  		ClientAgent.getCurrentInstance().appendJavaScript("$('#" + componentId + "').addClass('" + cssClass + "');");
    }
  }
  
  public static void removeCssClass (JComponent component, String cssClass) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		String componentId = NameUtils.getComponentName(component);
  		ClientAgent.getCurrentInstance().appendJavaScript("$('#" + componentId + "').removeClass('" + cssClass + "');");
    }
  }
 
  public static void setStyle(JComponent component,String childSelector,String styleName,String value){
 		if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() ) {
      String componentId=NameUtils.getComponentName(component);
      ClientAgent.getCurrentInstance().appendJavaScript(
              String.format("$('#%s %s').css('%s','%s');", componentId,childSelector,styleName,value)
      );
 		}    
 	}
  
  public static void jsFocus(JComponent component){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  	   String componentId = NameUtils.getComponentName(component);
  	   String inputId     = NameUtils.getComponentInputName(component);
  	   jsExec("jsFocus('"+componentId+"','"+inputId+"');");
  	}
  }
  
  public static void selectText(JComponent component,int start, int length, int stringLength){
  	if(isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
  		String elementId  = NameUtils.getComponentName(component);
  		jsExec("selectText('"+elementId+"',"+start+","+length+","+stringLength+");");
  	}
  }
  
  public static void replaceText(JComponent component, String text) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		String elementId = NameUtils.getComponentName(component);
  		jsExec("replaceText('" + elementId + "'," + toJsString(text) + ");");
  	}
  }

  /**
   * Clicks the component in the browser
   * @param component
   */
  public static void jsClick(JComponent component){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(component);
      ClientAgent.getCurrentInstance().appendJavaScript("$('#" + componentId + "').click();");
    }
  }
  
  public static void clickModeBox() {
	  JComponent modeBox = getAppContext().getMainPanel().m_Frame.getModeComboBox();
	  AppContext.jsClick(modeBox);
  }

  
  public static String trimNonAscii(String str)
  {
	StringBuilder temp = new StringBuilder();
	    
	// Every char above 127 is dropped. For example, "café" gives "caf". A null string throws
	// NullPointerException.
	for(int i=0;i<str.length();i++)
	{
	  if(str.charAt(i) > 127) continue;
	  temp.append(str.charAt(i));  
	}

	return temp.toString();
  }  
  
  public static void preventNewLineOnEnter(JTextComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("preventNewLineOnEnter('" + componentId + "','" + inputId + "');");
    }
  }  
  
  public static void replaceEnterWithTab(JTextComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
    {
      String componentId = NameUtils.getComponentName(c);    
      jsExec("replaceEnterWithTab('" + componentId + "');");
    }    
  }

  public static void filterDecimal(JTextComponent c, char dec) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("filterDecimal('" + componentId + "','" + inputId + "','" + dec + "');");
    }
  }  
  
  public static void filterArrowsAndBackspace(JTextComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("filterArrowsAndBackspace('" + componentId + "','" + inputId + "');");
    }
  }    

  /**
   * Filters characters allowed on a text field
   * @param c is a JTextComponent
   * @param acceptableChars the characters accepted by the field
   * @param maxChars the maximum number of characters
   */
  public static void filterChars(JTextComponent c, String acceptableChars, int maxChars) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      // maxChars is passed as a quoted string, for example '10'. acceptableChars is placed between
      // single quotes as it is, without toJsString.
      jsExec("filterChars('" + componentId + "','" + inputId + "','" + acceptableChars + "','" + maxChars + "');");
    }
  }  

  /**
   * Filter key strokes for an amount field, using the given money format
   * @param validChars
   * @param fmt
   */  
  public static void filterKeyStrokesForAmountField(JTextComponent c, String validChars, moneyfmt fmt) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
    {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c); 
      char   decimal     = fmt.getDecimal();
      char   separator   = fmt.getSeparator();
      String symbol      = fmt.getSymbol();
      boolean prependSymbol = fmt.prependSymbol();
      int precision = fmt.getPrecision();
      jsExec("filterKeyStrokesForAmountField('" + componentId + "','" + inputId + "','" + validChars + "','" + decimal + "','" + separator + "','" + symbol + "','" + prependSymbol + "','" + precision+ "');");
    }    
  }

  /**
   * Remove separator characters from displayed field, so the numbers and decimal point remain
   * @param c
   */
  public static void removeSeparator (JTextComponent c, String sep) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("removeSeparator('" + inputId + "','" + sep + "');");
    }        
  }

  /**
   * hook up limit chars
   * @param c is a JTextComponent
   * @param n is number of chars to limit field to
   */
  public static void limitChars(JTextComponent c, int n) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("limitChars('" + componentId + "','" + inputId + "','" + n + "');");
    }
  }  

  public static void removeFocusOutline (JTextComponent classname) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      jsExec(String.format("removeFocusOutline('%s')", NameUtils.getComponentName(classname)));
    }
  }
  
  public static void makeInputWidthMatchStyleWidth (JTextComponent classname) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		String componentId = NameUtils.getComponentName(classname);
  		jsExec(String.format("makeInputWidthMatchStyleWidth('%s')", componentId));
  	}
  }
  
  public static void rightAlignTextfield(JTextComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("rightAlignTextfield('" + componentId + "','" + inputId + "');");
    }
  }

  public static void preventMouseClick(JTextComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId     = NameUtils.getComponentInputName(c);
      jsExec("preventMouseClick('" + componentId + "','" + inputId + "');");
    }
  }

  public static void addSignatureCanvas (JComponent c) {
  	if (AppContext.isWebSkin()){
  		if (AjaxSwingManager.isAjaxSwingRunning()) {
  			String componentId=NameUtils.getComponentName(c);
  			Gson gson=new Gson();
  			String clicks=gson.toJson(SignatureCapture.getInstance().getBrowserSignature().clicks);
  			jsExec("addSignatureCanvas('"+ componentId + "'," +clicks+ ");");
  		}
  	}	
  }
  
  public static void fixTextAreaPos(JTextComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      String inputId = NameUtils.getComponentInputName(c);
      jsExec("fixTextAreaPos('" + componentId + "','" + inputId + "');");
    }
  }

/**
 * Calls a Javascript function to highlight the specified words in a component
 * @param c - the JComponent
 * @param words - the List of Strings that will be highlighted
 * @param validColor - the color the words will be highlighted in
 * @param invalidWords - a list of words that will be highlighted in invalidColor
 */
  public static void highlightWords(JTextComponent c, List<String> words, Color validColor, List<String> invalidWords, 
  		Color invalidColor, Color validBgColor, Color invalidBgColor){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		String componentId = NameUtils.getComponentName(c);
  		String inputId = NameUtils.getComponentInputName(c);
  		// wordLists, colors and bgColors are parallel lists. Index 0 is the valid words, index 1
  		// the invalid words, and hyperlink subfields follow from index 2. All three must grow
  		// together.
  		List<List<String>> wordLists = new ArrayList<List<String>>();
  		wordLists.add(words);
  		wordLists.add(invalidWords);
  		List<Color> colors = new ArrayList<Color>();
  		colors.add(validColor);
  		colors.add(invalidColor);
  		List<Color> bgColors = new ArrayList<Color>();
  		bgColors.add(validBgColor);
  		bgColors.add(invalidBgColor);
  		List<String> jsWordsAndColorArrays = new ArrayList<String>();
  		
  		//This gets all the hyperlink elements that need highlighting and add them to the list
  		RecordElement subFields = ((SWVarFieldEditorPanel)c.getParent()).getElement().getSubfields();
  		int childCount = subFields.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				Object child = subFields.getChildAt(i);
				if(child != null && child instanceof HyperLinkElement){
					HyperLinkElement linkElement = (HyperLinkElement)child;
					wordLists.add(Collections.singletonList(linkElement.getContent()));
					colors.add(RecordConstants.getForeground(linkElement));
					bgColors.add(RecordConstants.getBackground(linkElement));
				}
			}
			
  		for (int i =0; i < wordLists.size(); ++i){
  			List<String> wordList = wordLists.get(i);
  			Color color = colors.get(i);
  			String colorStr = String.format("#%s%s%s", toBrowserHexValue(color.getRed()),
  					toBrowserHexValue(color.getGreen()),
  					toBrowserHexValue(color.getBlue()));
  			Color bgColor = bgColors.get(i);
  			String bgColorStr = String.format("#%s%s%s", toBrowserHexValue(bgColor.getRed()),
  					toBrowserHexValue(bgColor.getGreen()),
  					toBrowserHexValue(bgColor.getBlue()));
  			
  			
  			//Transfer the words from a Java List to a JS array
  			StringBuilder jsWordsArray =new StringBuilder();
  			for(String word : wordList) {
  				// Builds a JavaScript array of quoted words. For example, ["a","b"] gives
  				// ["a","b"].
  				if(jsWordsArray.length() == 0){
  					jsWordsArray.append("[");
  				}else {
  					jsWordsArray.append(",");
  				}
  				jsWordsArray.append(toJsString(word));
  			}
  			if(jsWordsArray.length() > 0) jsWordsArray.append("]");
  			else jsWordsArray.append("[]");
  			
  			Color tColor = c.getForeground();
  	    String textColor=String.format("#%s%s%s", toBrowserHexValue(tColor.getRed()), 
  					toBrowserHexValue(tColor.getGreen()), 
  					toBrowserHexValue(tColor.getBlue()));
  			String jsWordsAndColorArray = String.format("{color:'%s', bgColor: '%s' ,words:%s, textColor:'%s'}", colorStr, bgColorStr, jsWordsArray.toString(), textColor);
  			jsWordsAndColorArrays.add(jsWordsAndColorArray);
  		}
  		
  		// Entries 0 and 1 are always present. Link entries are appended after them in subfield
  		// order.
  		StringBuilder builder =new StringBuilder(String.format("colorizeWords('%s','%s',[%s,%s", componentId, inputId, jsWordsAndColorArrays.get(0), jsWordsAndColorArrays.get(1)));
  		for (int i = 2; i < jsWordsAndColorArrays.size(); ++i)
  			builder.append(",").append(jsWordsAndColorArrays.get(i));
  		jsExec(builder.append("]);").toString());
  	}
  }
   /** 
   * Calls a Javascript function to color the text of an entire component in its foreground color
   * @param c - the JComponent
   */  	
  public static void colorizeText(JComponent c){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
  		Color tColor = c.getForeground();
  		String textColor=String.format("#%s%s%s", toBrowserHexValue(tColor.getRed()), 
  				toBrowserHexValue(tColor.getGreen()), 
  				toBrowserHexValue(tColor.getBlue()));
  		jsExec(String.format("colorizeText('%s', '%s');", NameUtils.getComponentName(c), textColor));
  	}
  }

  /** 
   * Calls a Javascript function to color an entire component to source color
   * @param c - The JComponent whose background will be colored.
   * The text color is also set but this is not expected to actually be something used.
   */  	
  public static void colorizeBackground(JComponent c){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
  		Color bgColor = c.getBackground();
  		String textBgColor=String.format("#%s%s%s", toBrowserHexValue(bgColor.getRed()), 
  				toBrowserHexValue(bgColor.getGreen()), 
  				toBrowserHexValue(bgColor.getBlue()));
  			Color fgColor = c.getForeground();
  			String textFgColor=String.format("#%s%s%s", toBrowserHexValue(fgColor.getRed()), 
  					toBrowserHexValue(fgColor.getGreen()), 
  					toBrowserHexValue(fgColor.getBlue()));
  		jsExec(String.format("colorizeBackground('%s', '%s', '%s');", NameUtils.getComponentName(c), textBgColor, textFgColor));
  	}
  }

  /** 
   * Calls a Javascript function to color only the background of an entire component
   * @param c - The JComponent whose background will be colored.
   */  	
  public static void colorizeBackgroundOnly(JComponent c){
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
  		Color bgColor = c.getBackground();
  		String textBgColor=String.format("#%s%s%s", toBrowserHexValue(bgColor.getRed()), 
  				toBrowserHexValue(bgColor.getGreen()), 
  				toBrowserHexValue(bgColor.getBlue()));
  		jsExec(String.format("colorizeBackgroundOnly('%s', '%s');", NameUtils.getComponentName(c), textBgColor));
  	}
  }

  
  
  /**
   * Adds a validation rule for a component, stored as JSON in the "validRule" client property.
	 * @param component
	 * @param rule
	 * @see Rule
	 */
	public static void addValidationRule (JComponent component, Rule rule) {
		if (AppContext.isWebSkin()) {
			Gson gson = new Gson();
			component.putClientProperty("validRule",gson.toJson(rule));
		}
	}
	
  private static String toJsString(String s) {
  	return new Gson().toJson(String.valueOf(s));
  }

  /**
   * Converts one colour channel to upper-case hex for a CSS colour string. The & 0xFF keeps only
   * the low byte, so 255 gives "FF" and 300 gives "2C".
   */
  private static String toBrowserHexValue(int number){ 
  	StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xFF));
  	while(builder.length() < 2){
  		builder.insert(0, "0");
  	}
  	return builder.toString().toUpperCase(); 
  }

  /**
   * Sets the html text of a label in the browser
   * @param component the label component
   * @param text the text to show
   */
  public static void setLabelText (JComponent component, String text) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
  		String componentId=NameUtils.getComponentName(component);
  		// The three commands are appended in order: left offset and clip are reset before the HTML
  		// is replaced.
  		ClientAgent.getCurrentInstance().appendJavaScript(String.format("$('#%s .htmlString').css('left','2px');",componentId));
  		ClientAgent.getCurrentInstance().appendJavaScript(String.format("$('#%s .htmlString').css('clip','');",componentId));
  		ClientAgent.getCurrentInstance().appendJavaScript(String.format("$('#%s .htmlString').html(%s);", componentId, toJsString(text)));
  	}
  }
  
  /**
   * translate some chars into other chars here
   */
  public static char translateBrowserKey(char ch) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
          switch (ch) {
              case 190: return '.';
              // javascript reports the period key as 190
          }
      }
      return ch;
  }  

  /**
   * Make cells in table right justified
   * @param renderer
   */
  public static void rightJustifyCells (TableCellRenderer renderer) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
        jsExec(String.format("rightJustifyCells('.%s')", NameUtils.getComponentClassName(renderer)));
    }    
  }
  
  public static void makeTextReadOnly(Component className) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      jsExec(String.format("makeReadOnly('#%s')", NameUtils.getComponentInputName(className)));
    }    
  }

  /**
   * Keeps the text of a browse table read-only in the browser, as makeTextReadOnly does for one
   * component.
   */
  public static void makeTextReadOnlyForProBrowseTable(javax.swing.JTable table) {
    makeTextReadOnly(table);
  }

  /**
   * Right-aligns a label in the browser within the width of another component.
   */
  public static void rightJustifyLabel(JComponent label, Component widthDeterminer) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(label);
      ClientAgent.getCurrentInstance().appendJavaScript(
          String.format("$('#%s').css('width','%dpx').css('text-align','right');", componentId, widthDeterminer.getWidth()));
    }
  }
  
  /**
   * Method to select all text from the component. Useful when it gains focus 
   * @param c
   */
  public static void selectTextContent (JTextComponent c) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String inputId = NameUtils.getComponentInputName(c);
      jsExec(String.format("selectTextContent('%s')", inputId));
    }       
  }

  
  /**
   * Sets a FocusListener to c that selects all of c's text when it gains focus
   * @param c
   */
  public static void selectTextOnFocus(final JTextComponent c) {
  	// A new listener is added on every call, in every mode. It only has an effect in the web skin,
  	// because selectTextContent does nothing elsewhere.
  	c.addFocusListener(new FocusListener() {
  		@Override
  		public void focusLost(FocusEvent e) {}
  		@Override
  		public void focusGained(FocusEvent e) {
  			selectTextContent(c);
  		}    		
  	});
  }
  
  /**
   * Select part of the text of a component on focus gained. Useful for field where a search symbol should not be selected but only the search content
   * @param comp -- the component to handle
   * @param symbols -- symbols separated by whitespace, e.g. "% . B A C D"
   */
  public static void selectLargerPartWithoutSymbolsOnFocus(JTextComponent comp, String symbols) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String inputId = NameUtils.getComponentInputName(comp);
      jsExec("selectLargerPartWithoutSymbolsOnFocus('" + inputId + "', '" + symbols + "');");
    }
  }
  /**
   * Select from startPos to end on focus gained
   * @param c -- the component to handle
   * @param startPos -- start position of the selection
   */
   public static void selectPartToEndOnFocus(JTextComponent c, int startPos) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String inputId = NameUtils.getComponentInputName(c);
      jsExec("selectPartToEndOnFocus('" + inputId + "', '" + startPos + "');");
    }
  }
  
  /**
   * Select all of text on focus gained
   * @param c -- the component to handle
   */
  public static void selectAllOnFocus(JTextComponent c) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String inputId = NameUtils.getComponentInputName(c);
      jsExec("selectAllOnFocus('" + inputId + "');");
    }    
  }  
  
  public static void setCursorToEndOnFocus(JTextComponent c){
  	if(isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		String inputId = NameUtils.getComponentInputName(c);
  		jsExec("setCursorToEndOnFocus('" + inputId + "');");
  	}
  }
 
  public static void setCursorToBeginningOnFocus(JTextComponent c) {
    if(isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
        String inputId = NameUtils.getComponentInputName(c);
        jsExec("setCursorToBeginningOnFocus('" + inputId + "');");
    }
  }
  
  /**
   * Set the default button class on the component so it can be styled in CSS
   * @param comp -- component to manipulate
   */
  public static void setSWDefaultButtonClass(JComponent comp) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      jsExec("setDefaultButtonClass('" + NameUtils.getComponentName(comp) + "');");
    }    
  }

  /**
   * Registers the browser handler that moves the caret to a line of the given text component.
   * @param button -- button that triggers the handler
   * @param text -- text component
   * @param toLine -- component holding the to-line flag
   * @param lineValue -- component holding the line value
   */
  public static void registerLine2CaretHandler(JComponent button, JComponent text, JComponent toLine, JComponent lineValue) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String buttonId = NameUtils.getComponentName(button);
      String textId = NameUtils.getComponentInputName(text);
      String toLineId = NameUtils.getComponentInputName(toLine);
      String lineValueId = NameUtils.getComponentInputName(lineValue);
      jsExec("line2Caret('" + buttonId + "', '" + textId + "', '" + toLineId + "', '" + lineValueId + "');");
    }
  }

  /**
   * Registers the browser handler that saves the caret's line of the text component
   * @param text -- text component
   * @param lineValue -- component the line is saved in
   */
  public static void registerCaret2LineHandler(JComponent text, JComponent lineValue) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String textId = NameUtils.getComponentInputName(text);
      String lineValueId = NameUtils.getComponentInputName(lineValue);
      jsExec("caret2Line('" + textId + "', '" + lineValueId + "');");
    }
  }

  
  /**
   * Sets the initial caret position of the text component in the browser.
   * @param text -- text component
   * @param lineValue -- the line to place the caret on
   */
  public static void setInitialCaretPosition(JComponent text, String lineValue) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String textId = NameUtils.getComponentInputName(text);
      jsExec("setInitialCaretPosition('" + textId + "', '" + lineValue + "');");
    }
  }

  public static void setFont (JComponent c, String name, String size, String style, String weight) {
    if (isWebSkin()) {
    	if (c == null) return;
    	if (AjaxSwingManager.isAjaxSwingRunning()) {
    		String componentId = "";
    	  // Text fields and text areas are addressed by their input ID; other components by their
    	  // component ID.
    	  if (c instanceof JTextArea || c instanceof JTextField) {
    		  componentId = NameUtils.getComponentInputName(c);
    	  } else {
    		  componentId = NameUtils.getComponentName(c);
    	  }
    		setFont(componentId, name, size, style, weight);
    	}
  	}
  }
  
  public static void setFont (String componentId, String name, String size, String style, String weight) {
  	if (componentId == null) return;
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		// "px" is appended to size, so the caller passes a bare number such as "12".
  		jsExec("setFont('" + componentId + "', '" + name + "', '" + size + "px', '" + style + "' ,'" + weight + "');");
  	}
  }
 
  /**
   * Fixes the position of a popup panel in the browser.
   * @param c - JOptionPane, the panel to be positioned
   */
  public static void fixPopPanel(JComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      jsExec("fixPopPanel('" + componentId + "');");
    }
  }

  /**
   * Blocks clicks on the input of the given field in the browser.
   * @param c -- the field to block clicks on
   */
  public static void blockClicksOnInput(JComponent c) {
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      jsExec("blockClicksOnInput('" + componentId + "');");
    }
  }

  /**
   * Underlines the mnemonic character of an html string drawn in c.
   * @param c the JComponent where an html string is drawn
   * @param text the string that contains html tags
   * @param mnemonicIndex a string identifying the mnemonic
   */
  public static void underLineMnemonic (JComponent c, String text, String mnemonicIndex) {
    if (c == null) return;
    if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
      String componentId = NameUtils.getComponentName(c);
      jsExec("underLineMnemonic('" + componentId + "', " + toJsString(text) + ", '" + mnemonicIndex + "');");
    }
  } 
  
  /**
   * Makes sure that focus is transfered from this component even if in a listener it fires accepted.
   * @param text -- the textfield to transfer focus from
   */
  public static void transferFocus(JTextField text) {
		// This has no web-skin check of its own; jsExec skips the script outside AjaxSwing.
		String inputId = NameUtils.getComponentInputName(text);
    String jsCmd = "$('#" + inputId + "').blur();";
    jsExec(jsCmd);
	}
//=========================End of section Ajax Swing related code =======================  

  public void login(Map initResponse, String host, int port,
                    String username, String password, sierraApp app)
  {
    iiiloader loader = iiiloader.newIIILoader(host, port);
    boolean success = loader.startSierraApp(initResponse, username, password, app);
    // A failed start ends the JVM with status 0.
    if (!success) {
      logger.error("Failed to launch -- not enough license?");
      System.exit(0);
    }

    // Data port and URL context are passed on only when both are known.
    if (( getSierraDataPort() != null) && (getSierraDataURLContext() != null) &&
        (app != null))
    {
      app.setSierraDataPort(getSierraDataPort());
      app.setSierraDataURLContext(getSierraDataURLContext());
    }

    app.addedToAppContext(this);
  }

    public String getSierraDataPort()
    {
        return iiiloader.getIIILoader().getSierraDataPort();
    }
    public String getSierraDataURLContext() {
        return iiiloader.getIIILoader().getSierraDataURLContext();
    }
    
    
  private static boolean INN_REACH;
  private static boolean ILL;
  private static boolean CENTRAL;

  /**
   * @return -- true if INN-Reach was enabled
   */
  public static boolean isINNReachable() {
    return INN_REACH;
  }

  /**
   * Only "true", ignoring case, enables this flag. A null value disables it.
   */
  static void enableINNReachable(String is_innreach) {
    AppContext.INN_REACH = (is_innreach != null &&
        is_innreach.equalsIgnoreCase("true")) ? true : false;
  }

  static void setIsCentral(String iscentral) {
     AppContext.CENTRAL = (iscentral != null && iscentral.equalsIgnoreCase("true")) ? true : false;
  }
    public static boolean isCentral()
    {
        return AppContext.CENTRAL;
    }
    public static boolean isILL() {return AppContext.ILL;}
  /**
   * ILL can only be switched on; nothing here switches it off.
   */
  static void enableILL() {  AppContext.ILL = true; }

  private SystemType systemType = SystemType.UNKNOWN;
  void setSystemType(SystemType type) {
    // The system type can be set only once. getSystemType throws until it has been set.
    if (systemType != SystemType.UNKNOWN)
      throw new StateException("system type already initialized");
    systemType = type;
  }

  private iiiapplet app;
  public iiiapplet getApp() { return app; }
  public milmainpanel getMainPanel() {
      iiiapplet app = getApp();
      return (app != null) ? app.getMainPanel() : null;
  }
  public void setApp(iiiapplet app) { this.app = app; }

  private String originalProgramName;
  private String programName;
  private String programMode;
  public String getProgramMode() { return programMode; }
  public void setProgramMode(String progMode) { setProgramMode(progMode, true); }
  public void setProgramMode(String progMode, boolean firePropertyChange) {
    if (progMode == null)
      throw new StateException("null program mode");
    String oldProgramMode = programMode;
    programMode = progMode;
    // With firePropertyChange false, the mode changes without notifying listeners or
    // milstdprotocol.
    if (firePropertyChange)
    {
      firePropertyChange("programMode", oldProgramMode, programMode);
      milstdprotocol.setCurrentSierraProgram(progMode);
    }
  }

  private String serverIP;

  public String getServerIP()
  {
    // Loopback names are replaced by the host the browser used, or by this machine's canonical
    // name. Only addresses starting with "127.0" are treated as loopback. setServerIP must have
    // run before, because serverIP is used here without a null check.
    if ((serverIP.compareToIgnoreCase("localhost") == 0) || (serverIP.startsWith("127.0")))
    {
      try
      {

        String sServerIP = getHostInURL();
        if (sServerIP == null)
          sServerIP = InetAddress.getLocalHost().getCanonicalHostName();
        return sServerIP;
      }
      catch (UnknownHostException ukhe)
      {
        logger.info("Server IP is set to " + serverIP);
      }
    }
    return serverIP;
  }

  public void setServerIP(String ip) {
    if (ip == null)
      throw new StateException("server IP cannot be null");
    serverIP = ip;
  }

  private int serverPort;
  public int getServerPort() { return serverPort; }
  public void setServerPort(int port) { serverPort = port; }

  private String serverID;
  public String getServerID() { return serverID; }
  public void setServerID(String id) { serverID = id; }

  private int dataPort = 4600;
  private String dataURLContext;

  public int getDataPort() { return dataPort; }
  public String getDataUrlContext() { return dataURLContext; }

  private boolean parseRequestStackTraceEntry (Map<String, Integer> map, String line) {
    Vector v = iiitok.split(line, "|");
    // The line is split on "|". Field 0 is the name the caller matched, field 1 the protocol name
    // and field 2 a positive depth. For example, "<login>|search|3" maps search to 3. Fewer than
    // three fields, empty fields, a non-number or a depth of 0 or less are rejected.
    if (v.size() < 3)
      return false;
    String protoname = (String) v.get(1);
    String strDepth  = (String) v.get(2);
    if (protoname.length() == 0 || strDepth.length() == 0) return false;
    Integer depth = 0;
    try
    {
      depth = Integer.parseInt(strDepth);
    }
    catch (NumberFormatException e)
    {
      return false;
    }
    if (depth <= 0)
      return false;
    if (map==null) return false;
    // A later line for the same protocol replaces the depth from an earlier one.
    map.put(protoname, new Integer(depth));

  return true;
  }
  
  // reads the request stack trace entries for this login from the data file
	private void initializeRequestStackTrace() {
		ApplicationContext appContext = ApplicationContext.Registry.lookup();
		if (pccircapp.OFFLINECIRC.equals(appContext.getProgramName())) {
			// Can't send regular requests while in Offline
			return;
		}
  	  Response response;
      Request req = new Request("datafile");
      req.put("file", RequestStackTrace.FILENAME);
      response = appContext.sendDataRequest(req);
      if (response == null) {
      	return;
      }
      
      List data = (List) response.get("file"); // get List
      if (data == null) 
        return;
     
      ListIterator li = data.listIterator();
      // getLogin returns "" when no login is set. Every line then passes the startsWith filter
      // below.
      String login = getLogin();
      HashMap<String,Integer> map = new HashMap<String,Integer>();
      while (li.hasNext()) {
        String line = li.next().toString();
        if (line.startsWith(login) || (line.startsWith(RequestStackTrace.MILDATA_NAME)))
          parseRequestStackTraceEntry (map, line);
      }  
      RequestAugmentor reqAug = null;
      // The augmentor is installed only when create returns non-null. Otherwise any augmentor
      // already set stays in place.
      if ((reqAug = RequestStackTrace.create(map)) !=null)
        ServerConnection.setRequestAugmentor(reqAug);
  }
    
  public void setDataUrlContext(String context)
  {
      dataURLContext = context;
  }
  public void setDataPort(int port)
  {
    dataPort = port;
    // Each change of data port reloads the stack-trace entries from the server.
    initializeRequestStackTrace();
  }


 private Optional<Integer> secureDataPort = Optional.absent();

  public Optional<Integer> getSecureDataPort() {return secureDataPort;}

  public void setSecureDataPort(int n) {
    // Zero or a negative port clears the secure port, which makes URLs fall back to http on the
    // data port.
    secureDataPort = (n > 0) ? Optional.of(n) : Optional.<Integer>absent();
  }
  private String language;
  public void setLanguage(String lang) {
    // Codes of up to three characters are accepted. getLanguage returns "eng" while none is set.
    if (lang == null || lang.length() > 3)
      throw new StateException("invalid language " + lang);
    language = lang;
  }

  private String dfltOrientation;

  public String getDefaultOrientation()  {return dfltOrientation; }
  public void setDefaultOrientation(String orient) {
    if (orient != null) {
      dfltOrientation = orient;
    }
  }
  public String getOptionSubkey() {
    iiiapplet app = getApp();
    return (app != null) ? app.getOptionSubkey() : null;
  }
  public boolean canSaveOptions() {
    iiiapplet app = getApp();
    // Without an app, options can be saved.
    return (app != null) ? app.canSaveOptions() : true;
  }
  private String csdirLabel;
  public String getCSDirLabel() { return (csdirLabel != null) ? csdirLabel : "java"; }
  public void setCSDirLabel(String label) {
    if (label == null)
      throw new StateException("invalid csdir label " + label);
    csdirLabel = label;
  }

  private String dbName;
  public String getDBName() { return (dbName != null) ? dbName : ""; }
  public void setDBName(String name) {
    if (name == null)
      throw new StateException("DBNAME cannot be null");
    dbName = name;
  }


    private String release;
    void setRelease(String s) {
        release = s;
    }


    private String reconnectPassword;

  public String getReconnectPassword() {
    return reconnectPassword;
  }
  public void setReconnectPassword(String password) {
    reconnectPassword = password;
  }

  private int socketTimeout;
  public int getSocketTimeout() { return socketTimeout;  }
  public void setSocketTimeout(int timeout) {  socketTimeout = timeout; }

  private String login;
  public String getLogin() { return (login != null) ? login : ""; }
  public void setLogin(String s) {
    if (s == null)
      throw new StateException("login cannot be null");
    login = s;
  }

  private String password;
  public String getPassword() { return (password != null) ? password : ""; }
  public void setPassword(String s) {
    if (s == null)
      throw new StateException("password cannot be null");
    password = s;
  }

  private int acctunit;
  public void setAcctunit(int n) {
    // -1 is accepted; anything below it is rejected.
    if (n < -1)
      throw new StateException("acctunit cannot be negative");
    acctunit = n;
  }
    private String manualSection;
    public String getManualSection() { return manualSection; }
    public void setManualSection(String s) {
        manualSection = s;
    }

    private boolean read_only_access = false;
    /**
     * The user logged in to this application.
     */
    public user getUser() { return user.getCurrentUser(); }

    /**
     * True while the offline circulation program runs, which sends no regular requests.
     */
    public static boolean isOfflineMode() {
        ApplicationContext appContext = ApplicationContext.Registry.lookup();
        return appContext != null && pccircapp.OFFLINECIRC.equals(appContext.getProgramName());
    }

    public boolean isReadOnly() { return read_only_access; }

    public void setReadOnly(boolean b) {
        // The read-only mode in MagicInitials is updated before this context's own flag.
        MagicInitials.setReadOnlyMode(b);
        read_only_access = b;
    }

    public void onAppReady() {
        iiiloader.getIIILoader(false); // make sure its not null
        LoginListener listener = iiiloader.getLoginListener();
        if (listener != null)
            listener.onSuccess();
    }

    public void onAppFailedToInit(String reason) {
        iiiloader.getIIILoader(false); // make sure its not null
        LoginListener listener = iiiloader.getLoginListener();
        if (listener != null) {
            listener.onFailed("App failed to init: " + reason);
            listener.onMustExit();
        }
    }

    public void onSearchDone() {
    	// The update interval is restored before the login listener is told, in both the done and
    	// the cancelled case.
    	AppContext.restoreUpdateInterval();
      iiiloader.getIIILoader(false); // make sure its not null
      LoginListener listener = iiiloader.getLoginListener();
      if (listener != null)
          listener.onSearchDone();
    }

    public void onSearchCancelled () {
    	AppContext.restoreUpdateInterval();
    }

    public void onEnterMode(String name) {
        iiiloader.getIIILoader(false); // make sure its not null
        LoginListener listener = iiiloader.getLoginListener();
        if (listener != null)
            listener.onEnterMode(name);
    }

  public RetrieveMillenniumWSBean getBeanFinder()
  {
    if (beanFinder == null)
      beanFinder = new RetrieveMillenniumWSBean();
    return beanFinder;
  }

  public void setBeanFinder(RetrieveMillenniumWSBean beanFinder)
  {
    this.beanFinder = beanFinder;
  }

  public SystemType getSystemType()
  {
    if (systemType == SystemType.UNKNOWN)
      throw new StateException("system type not initialized");
    return systemType;
  }

  public String getHost() {
    return getServerIP();
  }

  public String getOriginalProgramName() {
    return originalProgramName;
  }

  public String getProgramName() {
    return programName;
  }
  public void setProgramName(String program) {
    if (program == null || program.equals(""))
      throw new StateException("null program name");
    String oldProgram = programName;
    programName = program;
    firePropertyChange("programName", oldProgram, programName);
  }
  public String getContextID() {return getServerID();  }
  public String getDatabase() {  return getDBName(); }

  public String getRelease() { return (release != null) ? release : ""; }
  public String getLanguage() {
    return (language != null) ? language : "eng";
  }
  public int getAcctunit() {
    return acctunit;
  }

  private com.taltalix.moneyfmt m_LocalMoneyFormat;
  public com.taltalix.moneyfmt getLocalMoneyFormat()
  {
    // Fetched from the server once and then cached for the life of this context.
    if (m_LocalMoneyFormat == null)
    {
      Request req = new Request("moneyfmt");
      Response response = sendDataRequest(req);
      m_LocalMoneyFormat = com.taltalix.moneyfmt.getFormat(response);
    }
    return m_LocalMoneyFormat;
  }

  public TimeZone getClientTimeZone() {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
  		return ClientAgent.getCurrentInstance().getTimeZone();
  	}
  	else {
  		return TimeZone.getDefault();
  	}
  }
  
  public Response sendRequest(Request req) {
    // Never returns null. When send returns null, the result is an empty Response.
    Response response = new Response();
    Map m = new milproto(1).send(ProtocolMethod.POST, req);
    if (m != null) {
      response.putAll(m);
    }
    return response;
  }

  public Response sendDataRequest(Request req) {
    Response response = new Response();
    Map m = new milproto(0).send(ProtocolMethod.POST, req);
    if (m != null) {
      response.putAll(m);
    }
    return response;
  }

  public Response sendSecureDataRequest(Request req) throws CommException {
    // This context always throws here; secure data requests are never sent.
    throw new CommException("Secure data requests not supported.");
  }

 private ResourceLookup resourceLookup;

  public ResourceLookup getResourceLookup() {
    if (resourceLookup == null)
      resourceLookup = new StandaloneResourceLookup();
    return resourceLookup;
  }

  private RecordManager recordManager;
  public RecordManager getRecordManager() {
    if (recordManager == null)
      recordManager = StandaloneRecordManager.getInstance();
    return recordManager;
  }

  private class StandaloneResourceLookup implements ResourceLookup {
    private StringsResource stringsResource;
    public StringsResource getStringsResource() {
      if (stringsResource == null)
        stringsResource = milstring.getInstance();
      return stringsResource;
    }
    public MessagesResource getMessagesResource() {
      // This lookup never provides a messages resource.
      return null;
    }
    private RecordTypeResource recordTypeResource;
    public RecordTypeResource getRecordTypeResource() {
      if (recordTypeResource == null)
        recordTypeResource = new StandaloneRecordTypeResource(AppContext.this);
      return recordTypeResource;
    }
    private EOResource eoResource;
    public EOResource getEOResource() {
      if (eoResource == null)
        eoResource = new StandaloneEOResource();
      return eoResource;
    }
    private FieldsResource fieldsResource;
    public FieldsResource getFieldsResource() {
      if (fieldsResource == null)
      	fieldsResource = StandaloneFieldsResource.getInstance();
      return fieldsResource;
    }
    private FixCodesResource fixCodesResource;
    public FixCodesResource getFixCodesResource() {
    	if (fixCodesResource == null)
    		fixCodesResource = StandaloneFixCodesResource.getInstance();
    	return fixCodesResource;
    }

    private class StandaloneEOResource implements EOResource {
      public boolean getBoolean(String name, boolean dflt)
      {
        return EOFactory.getEOBoolean(name, dflt);
      }

      public int getInt(String name, int dflt)
      {
        return EOFactory.getEOInt(name, dflt);
      }

      public String getString(String name, String dflt)
      {
        return EOFactory.getEOString(name, dflt);
      }
    }
  }

  private PropertyChangeSupport changeSupport;

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if (listener != null) {
      // The support object is created lazily under the lock. Null listeners are ignored in both
      // add and remove.
      synchronized (this) {
        if (changeSupport == null)
          changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(listener);
      }
    }
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    if (listener != null) {
      synchronized (this) {
        if (changeSupport != null)
          changeSupport.removePropertyChangeListener(listener);
      }
    }
  }

  protected void firePropertyChange(String propertyName,
                                    Object oldValue, Object newValue) {
    if (changeSupport != null)
      changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

  public static URL deriveUrl (String fileName) throws MalformedURLException {
    AppContext appContext = AppContext.getAppContext();
    return deriveUrl(appContext, fileName);
  }

  public static URL deriveUrl(AppContext appContext, String fileName) throws MalformedURLException {
    // We want URL file to be same as we've got, except for host and port,
    // which are our server host and data port, respectively.
    String protocol = "http";
    int port = appContext.getDataPort();
    if (appContext.getSecureDataPort().isPresent()) {
      protocol = "https";
      port = appContext.getSecureDataPort().get();
    }

    return new URL (protocol, appContext.getServerIP(), port, fileName);
  }

  public static URL deriveUrlFromString(AppContext appContext, String path) throws MalformedURLException {
    String protocol = "http";
    int port = appContext.getDataPort();
    if (appContext.getSecureDataPort().isPresent()) {
      protocol = "https";
      port = appContext.getSecureDataPort().get();
    }

    path = protocol + "://" + appContext.getServerIP() + ":" + port + path;

    return new URL(path);
  }
 public AbstractMap.Entry<String, Integer> deriveUrlProtocolAndPort(AbstractApplicationContext appContext, String path) {

    // The protocol and port are our server's data port, or the secure data port if set.
    String protocol = "http";
    int port = appContext.getDataPort();
    // The argument must be an AppContext, or these casts throw ClassCastException.
    if (((AppContext)appContext).getSecureDataPort().isPresent()) {
      protocol = "https";
      port = ((AppContext)appContext).getSecureDataPort().get();
    }
    return new AbstractMap.SimpleImmutableEntry<String, Integer>(protocol, port);

  }

  /**
   * By default the code should not force redraw, because there can be a
   * considerable performance loss.
   * You just have to locate the locations in the viewing engine
   * that really have to forceRedraw and that require this param to be sent
   * with value true.
   * @param isForceRedraw
   */
  public static void forceRedraw(boolean isForceRedraw) {
  	if (isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
        ClientAgent agent = ClientAgent.getCurrentInstance();
    	  if (agent !=null) {
    	    AbstractDocument doc = agent.getHTMLPage();
		      if ( doc !=null)
		        doc.setForceRedraw(isForceRedraw);
			}
		}
	}
  	 	
}

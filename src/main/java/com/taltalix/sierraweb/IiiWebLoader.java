/*
 * Sets up one web session and then hands control to iiiloader.main. It records the client agent
 * that is current at start, starts a session manager that keeps print preferences, and installs a
 * login listener on the loader. It also fills in missing ip and client_tz arguments and registers
 * fast-submit handlers. The listener keeps login state (dialog, permit job, abort flag, start
 * time) across its callbacks. Dialog-ready sets up logging, the system cache and modes; starting
 * queues for a permit, and readiness then runs the login on the Swing event thread; success,
 * failure or abort report back to the job. safeToProceed and logFailureDuringLogin share the
 * static agent and dialog to catch and report work done by a different client agent.
 */
package com.taltalix.sierraweb;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.LoginListener;
import com.taltalix.iiiloader;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.sierraweb.ajaxswing.fastsubmithandlers.JComboBoxItemSelectionFastSubmitHandler;
import com.taltalix.sierraweb.ajaxswing.fastsubmithandlers.ProBrowseTableRowSelectionFastSubmitHandler;
import com.taltalix.sierraweb.ajaxswing.fastsubmithandlers.RequestFocusFastSubmitHandler;
import com.taltalix.sierraweb.ajaxswing.fastsubmithandlers.SWRecordEditorFastSubmitHandler;
import com.taltalix.sierraweb.ajaxswing.fastsubmithandlers.SWdatefieldFastSubmitHandler;
import com.taltalix.sierraweb.permit.PermitListener;
import com.taltalix.sierraweb.permit.PermitOffice;
import com.taltalix.sierraweb.permit.PermittedJob;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class IiiWebLoader {

	private static Logger logger = Logger.getLogger(IiiWebLoader.class);


	/**
	 * Client agent current when main began, or null outside AjaxSwing. Callbacks compare the
	 * current agent with it to detect another session driving this UI; it is cast to ClientAgent
	 * wherever it is read.
	 */
	private static volatile Object startingClientAgent;
	/**
	 * Set by onLoginDialogReady so that the static logFailureDuringLogin can show errors on
	 * screen; while it is still null, failures are only logged.
	 */
	private static volatile iiiloader.SierraLoginDialog startingLoginDialog;

	public static void main(String[] args) {	
		try {
			if (AjaxSwingManager.isAjaxSwingRunning()) {
				startingClientAgent = ClientAgent.getCurrentInstance();
			}

			final SessionManager sessionManager = new SessionManager();
			
			// When session info is ready, later printer preference saves are sent back into the
			// session manager, and any print properties stored with the session are applied. A
			// null session info or null properties leaves the printer preferences as they are.
			sessionManager.setSessionListener(new SessionListener() {
				@Override
				public void onSessionInfoReady(SessionInfo sessionInfo){
					PrinterPrefs.setDataSaveListener(new DataSaveListener() {
						@Override
						public void onSavePrinterPref(Properties pref) {
							sessionManager.setPrintProperties(pref);
						}
					});
					if (sessionInfo != null){
						Properties properties = sessionInfo.getPrintProperties();
						if (properties != null) {
							PrinterPrefs.setPreferences(properties);
						}
					}
				}
			});
			// The session manager's name is assigned explicitly from this thread
			sessionManager.setName("SessionManager[" + startingClientAgent + "]");
			sessionManager.start();
			SierraWebContext.instance().init();
		
			
			// Shared permit office that queues logins. The throttle argument below can change its
			// maximum approved count, and the callbacks below report each job's outcome through
			// notifyDone, notifyError or notifyAborted.
			final PermitOffice loginPermitOffice = ServiceContext.getInstance().getLoginPermitOffice();
			iiiloader.setLoginListener(new LoginListener() {
				// Assigned in onLoginDialogReady; most later callbacks dereference it, so they
				// rely on that callback having run first.
				private iiiloader.SierraLoginDialog loginDialog;

				// Permit job handed over in onReady; it stays null if no permit was granted, which
				// is why onSuccess, onFailed and onLoginAborted check it.
				private PermittedJob job;
				// Set by onLoginAborted so that a later onStarting returns without queuing for a
				// permit.
				private boolean aborted = false; 

				// Taken on the event thread just before the login call, so durations exclude time
				// spent in the queue. Logged durations use integer division, e.g. 2999 ms logs as
				// 2 seconds.
				private long loginStartTime;

				private String loginSession = "LOGIN> ";
				// Used heap in MB seen at the previous onEnterMode; starts at 0.
				private long lastMemoryUsed = 0L;

				@Override
				public String onGetSierraSkinName() {
					return SierraWebContext.instance().getSkin().getSierraSkinName();
				}

				@Override
				public Properties onGetSierraSkinProperties() {
					return SierraWebContext.instance().getSkin().getSierraSkinProperties();
				}

				@Override
				public void onPaintLoginPanel(JComponent panel) {
					AppContext.jsExec("setupLoginOnLoad();");
					AppContext.hideBlackElement(".JPasswordField div");
				}

				@Override
				public void onLoginDialogReady(iiiloader.SierraLoginDialog loginDialog) {
					//log4j configuration - use SW4jLayout to append app id 
					if (Logger.getRootLogger() != null && Logger.getRootLogger().getAppender("C") != null && Logger.getRootLogger().getAppender("C").getLayout() != null) {
						Appender a = Logger.getRootLogger().getAppender("C");
						Layout l = Logger.getRootLogger().getAppender("C").getLayout();
						// Only PatternLayout appenders are converted, because their conversion
						// pattern is reused. The SW4jLayout check stops a later login from
						// wrapping the layout a second time.
						if (a.getLayout() instanceof PatternLayout && !(l instanceof SW4jLayout)){
							a.setLayout(new SW4jLayout(((PatternLayout) a.getLayout()).getConversionPattern()));
						}
					}
					String browserIP = AppContext.getBrowserIP();
					logger.info(loginSession + "Browser IP is " + browserIP);
					try {
						// A failure to record the browser IP is only logged; the login carries on.
						sessionManager.addSessionInfo("browserip", browserIP);
					} catch (FileNotFoundException e1) {
						logger.error("Failed to locate session file");
					} catch (IOException e1) {
						logger.error("Failed to add browser IP to session info");
					}
					JTextField usernameField = loginDialog.getPanel().getUsernameField();
					String componentName;
					if (AjaxSwingManager.isAjaxSwingRunning()) {
					  componentName = NameUtils.getComponentName(usernameField);
					} else {
						componentName = usernameField.toString();
					}
					logger.info(loginSession + "Username field is " + componentName);
					this.loginDialog = loginDialog;
					startingLoginDialog = loginDialog;
					Map<String, String> args = iiiloader.getIIILoader(false).getArgs();

					// Reuse or create the system cache for this host
					SystemCache systemCache = null;
					String ip = args.get("ip");
					// Without an ip argument the cache stays null, and null is then handed to
					// EarlyAppContext and AppContext.setSystemCache.
					if (ip != null) {
						systemCache = ServiceContext.getInstance().getSystemCache(ip);

						if (systemCache == null) {
							systemCache = new SystemCache(ip);
							ServiceContext.getInstance().putSystemCache(ip, systemCache);
						}
					}

					// Early version of AppContext for use during login
					AppContext.setEarlyAppContext(new EarlyAppContext(args, systemCache));

					AppContext.setSystemCache(systemCache);

					String devMode = args.get("devmode");
					// Only a case-insensitive "true" turns developer or QA mode on; any other
					// value leaves the mode unchanged.
					if (devMode != null && devMode.equalsIgnoreCase("true")) {
						AppContext.setDeveloperMode(true);
					}

					String qaMode = args.get("qamode");

					if (qaMode != null && qaMode.equalsIgnoreCase("true")) {		 			
						AppContext.setQAMode(true);
					}

					String throttle = args.get("throttle");
					// For example, throttle=3 sets maxApproved to 3. A non-numeric value falls
					// back to the processor count, e.g. 8 on an eight-core host. An empty or
					// missing value leaves the office unchanged.
					if (throttle != null && !throttle.isEmpty()) {
						int maxApproved = 1;
						try {
							maxApproved = Integer.valueOf(throttle);
						} catch (Exception e) {
							maxApproved = Runtime.getRuntime().availableProcessors();
						}
						logger.info(loginSession + "Setting throttle to " + maxApproved);
						loginPermitOffice.setMaxApproved(maxApproved);
					}
					// Early loading runs only when the cached system already holds an access
					// token; EOFactory.getInstance is called for its loading side effect.
					if (systemCache != null && systemCache.getAccessToken() != null) {
						try {
							logger.info(loginSession + "Loading EOs early");
							EOFactory.getInstance();
							logger.info(loginSession + "Done loading EOs early");
						} catch (Exception e) {
							logger.warn(loginSession + "Failed to load EO early, so make sure next load is not early and quit");
							systemCache.setAccessToken(null);
							AppContext.exitSierraWeb(true);
						}
					}
				}

				@Override
				public boolean onLoginEnterKeyPressed() {
					String usernameFieldName = getUsernameFieldName();
					logger.info(loginSession + "Login entered for field " + usernameFieldName);

					// Refuse to proceed if another client agent is driving this login
					if (!safeToProceed("Unexpected internal error during login.")) {
						return false;
					}

					return true;
				}

				@Override
				public void onLoginRequested() {
					String usernameFieldName = getUsernameFieldName();
					logger.info(loginSession + "Login requested for field " + usernameFieldName);
					AppContext.refreshBrowser(30, 2);
				}

				@Override
				public void onLoginInitiated() {
					String agentId = "unknown";
					JTextField usernameField = loginDialog.getPanel().getUsernameField();
					JPasswordField passwordField = loginDialog.getPanel().getPasswordField();
					String usernameFieldName;
					if (AjaxSwingManager.isAjaxSwingRunning()) {
						usernameFieldName = NameUtils.getComponentName(usernameField);
						NameUtils.getComponentName(passwordField);
						agentId = String.valueOf(ClientAgent.getCurrentInstance().getClientId());
					} else {
						usernameFieldName = usernameField.toString();
						passwordField.toString();
					}

					logger.info(loginSession + "Initiating login from " + Thread.currentThread().getName() +
							" for agent " + agentId + " using field " + usernameFieldName);
					// Unlike safeToProceed, this check compares with equals and fails hard: the
					// error is shown on the dialog and the RuntimeException stops the login.
					if (startingClientAgent != null &&
							!startingClientAgent.equals(ClientAgent.getCurrentInstance())) {
						logger.error(loginSession + "UI belonging to " +
								((ClientAgent)startingClientAgent).getClientId() +
								" is being modified by " + ClientAgent.getCurrentInstance().getClientId());
						loginDialog.getPanel().displayErrorMessage("Unexpected internal login error", true);
						throw new RuntimeException("UI belonging to " +
								((ClientAgent)startingClientAgent).getClientId() +
								" is being modified by " + ClientAgent.getCurrentInstance().getClientId());
				    }
					loginDialog.getPanel().displayMessage("Requesting login", false, false);
				}

				@Override
				public void onStarting(final iiiloader.iiiloaderevent event) {
				if (aborted) {
						logger.info(loginSession + "Login aborted before starting request");
						return;
					}
				
					try {
						logger.info(loginSession + "Requesting login");
						// Before queuing, the session is set to end after a long idle period.
						// Success replaces this with endSessionWhenIdleADay, and a timeout with
						// endSessionSoon.
						sessionManager.endSessionWhenIdleLong();
						loginPermitOffice.requestPermit(new PermitListener() {
							@Override
							public void onReady(PermittedJob assignedJob) {
								logger.info(loginSession + "logging in on thread " + Thread.currentThread().getName());
								// The kept job lets onSuccess, onFailed and onLoginAborted report
								// how this login ended.
								job = assignedJob;
								loginDialog.getPanel().displayMessage("Logging in", false, false);
								AppContext.refreshBrowser(30, 2);
								// The login itself is deferred to the Swing event thread, where
								// loginStartTime is also taken.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										JTextField usernameField = loginDialog.getPanel().getUsernameField();
										loginStartTime = System.currentTimeMillis();
										if (AjaxSwingManager.isAjaxSwingRunning()) {
											String componentName = NameUtils.getComponentName(usernameField);
											logger.info(loginSession + "Login user " + usernameField.getText() + " using field " + componentName);
											// Under AjaxSwing the browser IP is passed to the
											// login as browser_ip; otherwise the login runs
											// through loginWithExceptionWatching.
											loginDialog.loginSierraWeb(event, "browser_ip", AppContext.getBrowserIP());
										} else {
											String componentName = usernameField.toString();
											logger.info(loginSession + "Login user " + usernameField.getText() + " using field " + componentName);
											loginDialog.loginWithExceptionWatching(event);
										}
									}
								});
							}
							@Override
							public void onProgress(int position) {
								logger.info(loginSession + "Waiting for " + position + " other user(s) to log in on thread " + Thread.currentThread().getName());
								// position is the number of users ahead: 2 shows "Waiting for 2
								// other user(s) to log in.", and 0 shows "Ready to log in".
								if (position > 0) {
									loginDialog.getPanel().displayMessage("Waiting for " + position + " other user(s) to log in.", false, false);
								}else{
									loginDialog.getPanel().displayMessage("Ready to log in", false, false);
								}
								AppContext.refreshBrowser(30, 2);
							}

							@Override
							public void onError(String msg) {
								logger.info(loginSession + "error - " + msg);
							}

							@Override
							public void onTimedOut() {
								logger.info(loginSession + "timed out");
								sessionManager.endSessionSoon();
							}

							@Override
							public void onDequeued() {
								logger.info(loginSession + "removed from login queue");
							}
						}.makeUISafeProxy());
					} catch (InterruptedException e) {
						// If interrupted while requesting a permit, the stack trace is printed and
						// no permit request is left pending.
						e.printStackTrace();
					}
				}

				@Override
				public void onLoginAborted() {
					logger.info(loginSession + "login aborted");
					// The flag stops a later onStarting from queuing; job is still null if the
					// abort comes before onReady.
					aborted = true;
					if (job != null) {
						job.notifyAborted();
					}
					AppContext.exitSierraWeb(false);
				}

				@Override
				public void onLaunchingServer() {
					long duration = System.currentTimeMillis() - loginStartTime;
					logger.info(loginSession + "launching server after " + duration/1000 + " seconds");
				}

				@Override
				public void onConnectingToServer() {
					long duration = System.currentTimeMillis() - loginStartTime;
					logger.info(loginSession + "connecting to server after " + duration/1000 + " seconds");
				}

				@Override
				public void onConnectedToServer(Map<String, String> params) {
					// The pid from the connection parameters is stored in the session.
					sessionManager.updateSession(params.get("pid"));
				}

				@Override
				public void onSuccess() {
					long duration = System.currentTimeMillis() - loginStartTime;
					logger.info(loginSession + "logged in after " + duration/1000 + " seconds");
					doLoginLog();
					
					sessionManager.endSessionWhenIdleADay();
            		// job is null when the login did not queue for a permit (the launcher's own login prompt).
            		if (job != null) {
            			job.notifyDone();
            		}
					AppContext.markForRefresh();
				}

				private void doLoginLog() {
					// A missing dialog or field is logged as user "undefined", and the line is
					// written only when a current AjaxSwing client agent exists.
					JTextField usernameField = (loginDialog != null) ? loginDialog.getPanel().getUsernameField() : null;

					String usernameFieldName = "undefined";
					if (usernameField != null) {
						usernameFieldName = usernameField.getText();
					}
					ClientAgent clientAgent = ClientAgent.getCurrentInstance();
					if (clientAgent != null) {
						Timestamp currentTime = new Timestamp(System.currentTimeMillis());
					logger.info(currentTime.toString() + " jsessionid=" + clientAgent.getClientId() + " user " + usernameFieldName + " logged in");
					}
				}

				@Override
				public void onFailed(String reason) {
	           	 	long duration = System.currentTimeMillis() - loginStartTime;
					logger.info(loginSession + "failed to log in after " + duration/1000 + " seconds: " + reason);
					if (job != null) {
						// The error is reported to the job before it is marked done.
						job.notifyError("Failed to login");
						job.notifyDone();
					}
				}

				@Override
				public void onMustExit() {
					logger.error("Have to exit due to unexpected error");
					AppContext.exitSierraWeb(true);
				}

				@Override
				public void onInitApplet() {
					long duration = System.currentTimeMillis() - loginStartTime;
					logger.info(loginSession + "initializing applet: after " + duration/1000 + " seconds");
				}

				@Override
				public void onStartApplet() {
					long duration = System.currentTimeMillis() - loginStartTime;
					logger.info(loginSession + "starting applet after " + duration/1000 + " seconds");
				}

				@Override
				public void onSearchDone() {
					AppContext.markForRefresh();	
				}			

				@Override
				public void onEnterMode(String name) {
					// Used memory is total minus free heap in whole MB. For example, 300 MB after
					// 180 MB at the previous mode warns, since 120 > 100. The first call compares
					// against 0, so any usage over 100 MB warns.
					long currentMemoryUsed = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024*1024);
					logger.info("Entering mode: " + name);
					logger.info("Currently used memory: " + currentMemoryUsed + " MB");
					if (currentMemoryUsed - lastMemoryUsed > 100) {
						logger.warn("Memory spiked above 100 MB");
					}
					lastMemoryUsed = currentMemoryUsed;
					// An agent mismatch here is only logged; entering the mode still goes ahead.
					if (startingClientAgent != null &&
						!startingClientAgent.equals(ClientAgent.getCurrentInstance())) {
						logger.error("Entering mode should be handled by " + ((ClientAgent)startingClientAgent).getClientId() +
								" instead of " + ClientAgent.getCurrentInstance().getClientId());
					}
				}
				
				private String getUsernameFieldName() {
					// Without a dialog this returns "<unknown>" and also calls
					// logFailureDuringLogin, which only logs unless a login dialog was captured.
					if (loginDialog == null) {			
						logger.error("Unable to access login dialog to get username field name");
						logger.error("Should be handled by " + ((ClientAgent)startingClientAgent).getClientId() +
								" instead of " + ClientAgent.getCurrentInstance().getClientId());
						logFailureDuringLogin("Trouble accessing login dialog during login");
						return "<unknown>";
					}
					JTextField usernameField = loginDialog.getPanel().getUsernameField();
					String usernameFieldName;
					if (AjaxSwingManager.isAjaxSwingRunning()) {
						usernameFieldName = NameUtils.getComponentName(usernameField);
					} else {
						// Outside AjaxSwing the name is the field's identity hash code as a
						// decimal string.
						usernameFieldName = String.valueOf(System.identityHashCode(usernameField));
					}
					return usernameFieldName;
				}

				private String getPasswordFieldName() {
					JPasswordField passwordField = loginDialog.getPanel().getPasswordField();
					String passwordFieldName;
					if (AjaxSwingManager.isAjaxSwingRunning()) {
						passwordFieldName = NameUtils.getComponentName(passwordField);
					} else {
						passwordFieldName = String.valueOf(System.identityHashCode(passwordField));
					}
					return passwordFieldName;
				}
			});
			iiiloader.setUseWebSkin(true);
			AppContext.setUseWebSkin(true);
			// With no arguments, it connects to localhost on port 64000 in local mode; since ip=
			// is then present, the SIERRA_HOST lookup below is skipped.
			if (args.length == 0) {
				String host = "localhost";
				args = new String[] {
					"ip="+host, "port=64000", "local=true"};
			}
			boolean hasSierraHost = false;
			boolean hasTZ = false;
			for (String arg : args) {
				if (arg.startsWith("ip=")) {
					hasSierraHost = true;
				}
				if (arg.startsWith("client_tz=")) {
					hasTZ = true;
				}
			}
			// Without client_tz, the zone is taken from the browser's client agent under AjaxSwing
			// or from the JVM default otherwise, and is appended as e.g.
			// client_tz=America/Chicago. A null zone adds nothing.
			if (!hasTZ){
				TimeZone tz = null;
				if (AjaxSwingManager.isAjaxSwingRunning()) {
					tz = ClientAgent.getCurrentInstance().getTimeZone();
				} else {
					tz = TimeZone.getDefault();
				}
				if (tz != null){
					List<String> argsList = new ArrayList<String>(Arrays.asList(args));
					argsList.add("client_tz=" + tz.getID());
					args = argsList.toArray(new String[0]);
				}
			}

			// The host comes from the SIERRA_HOST environment variable, then the system property
			// of that name, then localhost, and is appended as ip=.
			if (!hasSierraHost) {
				Map<String, String> envvars = System.getenv();
				String sierraHost = envvars.get("SIERRA_HOST");
				if (sierraHost == null) {
					sierraHost = System.getProperty("SIERRA_HOST");
				}
				if (sierraHost == null) {
					sierraHost = "localhost";
					logger.info("No SIERRA_HOST environment variable, so defaulting to localhost");
				} else {
					logger.info("Using SIERRA_HOST environment variable with value " + sierraHost);
				}
				List<String> argsList = new ArrayList<String>();
				for (String arg : args) {
					argsList.add(arg);
				}
				argsList.add("ip=" + sierraHost);
				args = argsList.toArray(new String[0]);			
			}	

			setupCustomFastSubmitHandlers();

			iiiloader.main(args);
		} catch(Throwable t) {
			// Any throwable from setup is attached to the client agent under AjaxSwing, or printed
			// otherwise, before System.exit(0); an AccessControlException thrown by the exit is
			// swallowed.
			try {
				if (AjaxSwingManager.isAjaxSwingRunning()) {
					ClientAgent.getCurrentInstance().setException(t);
				} else {
					System.out.println(t);
				}
				System.exit(0);
			} catch(AccessControlException ace) {
			}
		}
	}  

	/**
	 * Always logs the message. Only when a login dialog was captured does it call
	 * AppContext.updatePage and then show the error on that dialog from the event thread.
	 */
	public static void logFailureDuringLogin(final String message) {
		logger.error(message);
		if (startingLoginDialog != null) {
			AppContext.updatePage();
			SwingUtilities.invokeLater(new Runnable() {
				@Override public void run() {
					startingLoginDialog.getPanel().displayErrorMessage(message, true);
				}
			}); 
		}
	}

	/**
	 * Returns false only under AjaxSwing, when a starting agent was recorded and the current agent
	 * is a different object (checked by identity); in that case it also reports the failure.
	 * Otherwise it returns true.
	 */
	public static boolean safeToProceed(String failureMessage) {		
		if (AjaxSwingManager.isAjaxSwingRunning() &&
			startingClientAgent != null && ClientAgent.getCurrentInstance() != startingClientAgent) {
			ClientAgent failedClientAgent = ClientAgent.getCurrentInstance();
			logger.error("Client agent " + failedClientAgent.getClientId() + " tried to access component owned by " + ((ClientAgent)startingClientAgent).getClientId());
			try {
				// Report the failure through the failed agent's own copy of this class
				Class c = Class.forName("com.taltalix.sierraweb.IiiWebLoader", true, failedClientAgent.getClassLoader());
				Class[] argTypes = new Class[] { String.class };
				Method m = c.getDeclaredMethod("logFailureDuringLogin", argTypes);
				m.invoke(null, failureMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Outside AjaxSwing nothing is registered. Under it, five handlers are added to the current
	 * client agent, each under its own name string.
	 */
	private static void setupCustomFastSubmitHandlers() {
		if (!AjaxSwingManager.isAjaxSwingRunning()) return;
		ClientAgent.getCurrentInstance().addFastSubmitHandler(new RequestFocusFastSubmitHandler(), "requestFocus");
		ClientAgent.getCurrentInstance().addFastSubmitHandler(new SWRecordEditorFastSubmitHandler(), "doFastSubmitSWRecordEditor");
		ClientAgent.getCurrentInstance().addFastSubmitHandler(new ProBrowseTableRowSelectionFastSubmitHandler(), "selectRowProBrowseTable");
		ClientAgent.getCurrentInstance().addFastSubmitHandler(new SWdatefieldFastSubmitHandler(), "swDateField");
		ClientAgent.getCurrentInstance().addFastSubmitHandler(new JComboBoxItemSelectionFastSubmitHandler(), "selectComboBoxItem");
	}
}

package com.taltalix;

import com.taltalix.connect.SystemType;
import com.taltalix.print.PrintServiceLoader;
import com.taltalix.resources.ResourceManager;
import com.taltalix.util.IIIDateFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Base applet that reads its page parameters into the shared AppContext during init() and builds
 * and runs the main panel in start().
 */
public abstract class iiiapplet extends JApplet {
	private AppContext appContext;

	/**
	 * Attaches this applet to the given context, then initializes and starts it.
	 */
	public void addedToAppContext(AppContext context) {
		// The context is stored before init() runs, so init() skips creating a new one.
		appContext = context;
		init();
		start();
	}

	/**
	 * Create the main panel for applets extending this class.
	 * 
	 * @return the main panel
	 */
	protected abstract milmainpanel createMainPanel();

	private boolean m_bUsePasspolicy = false;
	private String m_sDateFormat = "mdymo-da-yy";
	
	/**
	 * Gets main panel.
	 * 
	 * @return main panel
	 */
	public milmainpanel getMainPanel() {
		return m_mainPanel;
	}

	/**
	 * Indicate whether or not resources should be cached after application startup.
	 * 
	 * @return true, if resources should be cached
	 */
	protected boolean shouldCacheResources() {
		return true;
	}

	/**
	 * Gets program name.
	 * 
	 * @return program name
	 */
	protected String getProgramName() {
		return tryGetParameter("gargv0");
	}

	/**
	 * Gets options subkey.
	 * 
	 * @return options subkey
	 */
	public String getOptionSubkey() {
		return null;
	}

	/**
	 * Test whether or not options can be saved.
	 * 
	 * @return true, if options can be saved
	 */
	public boolean canSaveOptions() {
		return true;
	}

	/**
	 * Gets manual section.
	 * 
	 * @return manual section
	 */
	protected String getManualSection() {
		return null;
	}

	/**
	 * The applet initialization.
	 */
	@Override
	public void init() {
		super.init();
		PrintServiceLoader.startLoadingPrinterServices();

		// With no context attached, one is created from the program name.
		if (appContext == null) {
			AppContext.initialize(getProgramName());
			appContext = AppContext.getAppContext();
		}

		// The stop is posted to the event queue rather than called directly; init() then returns
		// and no parameters are applied.
		if (AppContext.IS_EXITING) {
			System.err.println("iiiapplet:Program aborted");
			SwingUtilities.invokeLater(new StopRunnable());
			return;
		}

		SystemType systemType = SystemType.SIERRA;
		String sIsSymposia = tryGetParameter("is_symposia");
		String sIsVia = tryGetParameter("is_via");
		String sIsDCB = tryGetParameter("is_dcb");

		// Only the exact, case-sensitive value "true" counts. The checks run in order symposia,
		// via, dcb, so the first match wins; with none set the type stays SIERRA.
		if (sIsSymposia != null && sIsSymposia.equals("true")) {
			systemType = SystemType.CONTENT_PRO;
		} else if (sIsVia != null && sIsVia.equals("true")) {
			systemType = SystemType.VIA;
		} else if (sIsDCB != null && sIsDCB.equals("true")) {
			systemType = SystemType.DCB;
		}
		appContext.setSystemType(systemType);

		// The web skin applies only to a SIERRA system whose program name is "sierra", in any
		// case.
		if (systemType == SystemType.SIERRA && "sierra".equalsIgnoreCase(this.getProgramName())) {
			String sUseWebSkin = tryGetParameter("useWebSkin");
			if (sUseWebSkin != null && sUseWebSkin.equalsIgnoreCase("true")) {
				AppContext.setUseWebSkin(true);
			}
		}

		String use_passpolicy = tryGetParameter("use_passpolicy");
		String sDateFormat = tryGetParameter("date_format");
		String sClientTZ = tryGetParameter("client_tz");
		if (use_passpolicy != null && use_passpolicy.equals("true")) {
			m_bUsePasspolicy = true;
		}
		// Any supplied value replaces the default, including an empty string.
		if (sDateFormat != null) {
			m_sDateFormat = sDateFormat;
		}
		if (sClientTZ != null) {
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
			IIIDateFormat.setDefaultClientTZ(TimeZone.getTimeZone(sClientTZ));
		}

		appContext.setApp(this);
		String pid = tryGetParameter("pid");
		appContext.setServerID(pid != null ? pid : "Unknown");

		String ipPort = tryGetParameter("ipPort");

		if (ipPort != null) {
			// The value is split at the first colon; for example "host:2000" gives IP "host" and
			// port 2000. A bad port is logged, the IP is kept and the port is left unset.
			int index = ipPort.indexOf(':');

			if (index > -1) {
				appContext.setServerIP(ipPort.substring(0, index));

				try {
					int port = Integer.parseInt(ipPort.substring(index + 1));
					appContext.setServerPort(port);
				} catch (NumberFormatException e) {
					System.err.println("invalid port in '" + ipPort + "'");
				}
			} else {
				// With no colon the whole value is taken as the IP and the port is left unchanged.
				appContext.setServerIP(ipPort);
			}
		}

        // The Sierra data port and URL context take precedence over mildata_port only if both are
        // set and the port parses. Otherwise mildata_port is used.
        boolean use_mildata_port_param = true;
        if (this.getSierraDataPort() !=  null && this.getSierraDataURLContext() != null) {
        	try {
        		// The parse happens first, so the URL context is stored only when the port is
        		// numeric.
        		int port = Integer.parseInt(getSierraDataPort());
    			appContext.setDataUrlContext(this.getSierraDataURLContext());
        		appContext.setDataPort(port);
        		use_mildata_port_param = false;
        	} catch (NumberFormatException e) {
        		System.err.println("invalid Sierra data port in '" + getSierraDataPort() + "'");
        	}
    	}        

		String dataPort = tryGetParameter("mildata_port");
		if (use_mildata_port_param && dataPort != null) {
			try {
				int port = Integer.parseInt(dataPort);
				appContext.setDataPort(port);
			} catch (NumberFormatException e) {
				System.err.println("invalid data port in '" + dataPort + "'");
			}
		}

        // The secure port is read only when mildata_secure is exactly "true".
        if ("true".equals(tryGetParameter("mildata_secure"))) {
        	String mildataSecurePort = tryGetParameter("mildata_secure_port");
            if (mildataSecurePort != null) {
                try {
                    appContext.setSecureDataPort(Integer.parseInt(mildataSecurePort));
                } catch (NumberFormatException e) {
                    System.err.println("invalid secure data port: '" + mildataSecurePort + "'");
                }
            }
        }
        
        // A missing, empty or non-numeric timeout becomes 0.
        appContext.setSocketTimeout(parseInt(tryGetParameter("socket_timeout"), 0));

		String reconnectPassword = tryGetParameter("reconnect_password");
		if (reconnectPassword != null) {
			appContext.setReconnectPassword(reconnectPassword);
		}

		String login = tryGetParameter("username");
		if (login != null) {
			appContext.setLogin(login);
		}

		String password = tryGetParameter("password");
		if (password != null) {
			appContext.setPassword(password);
		}

		String dbName = tryGetParameter("dbname");
		if (dbName != null) {
			appContext.setDBName(dbName);
		}

		String release = tryGetParameter("rls");
		if (release != null) {
			appContext.setRelease(release);
		}

		String sLanguage = tryGetParameter("iiilang");
		if (sLanguage != null) {
			appContext.setLanguage(sLanguage);
		}
		
		String orient = tryGetParameter("component_orientation");
		if (orient != null && orient.equalsIgnoreCase("rtl")) {
			appContext.setDefaultOrientation("rtl");
		} 
		
		// both the above can be controlled by the following parameter	
		orient = tryGetParameter("rtl");
		// This is applied after component_orientation, so it wins. Any value other than "true"
		// clears an rtl orientation set above.
		if (orient != null) {
			if (orient.equalsIgnoreCase("true")) {
				appContext.setDefaultOrientation("rtl");
			} else {
				appContext.setDefaultOrientation(null);
			}
		}

		// sets the account unit when the parameter is given
		String acctUnit = tryGetParameter("acctunit");
		if (acctUnit != null) {
			int n;

			try {
				n = Integer.parseInt(acctUnit);
				appContext.setAcctunit(n);
			} catch (NumberFormatException e) {
				System.err.println("bad acctunit '" + acctUnit + "'");
				n = 0;
			}
		}

		appContext.setManualSection(getManualSection());
		// The context class loader is set to the applet's loader before the resource lookups and
		// loading below.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		// Called only for its side effect; the returned resource is discarded.
		appContext.getResourceLookup().getRecordTypeResource();

		if (shouldCacheResources()) {
			ResourceManager manager = ResourceManager.getInstance();
			// Caching is switched on before any loads are queued.
			manager.enableCaching(true);

			manager.startLoading(milstring.PROXY);
			manager.startLoading(fixflds.PROXY);
			manager.startLoading(varflds.PROXY);
			manager.startLoading(fixcodes.PROXY);
			manager.startLoading(mandatoryFields.PROXY);
			manager.startLoading(mattypeicons.PROXY);
		}

		AppContext.enableINNReachable(tryGetParameter("is_innreach"));

		AppContext.setIsCentral(tryGetParameter("iscentral"));
		String csdirLabel = tryGetParameter("csdirlabel");

		// An empty label is ignored.
		if (csdirLabel != null && csdirLabel.length() > 0) {
			appContext.setCSDirLabel(csdirLabel);
		}

		String locale = tryGetParameter("locale");

		if (locale != null) {
			// The format is "lang:country"; for example "fr:CA" gives Locale("fr", "CA"). A value
			// with only a language leaves the default locale unchanged, and extra fields are
			// ignored.
			StringTokenizer st = new StringTokenizer(locale, ":");

			if (st.hasMoreTokens()) {
				String lang = st.nextToken();

				if (st.hasMoreTokens()) {
					String country = st.nextToken();

					Locale.setDefault(new Locale(lang, country));
					System.out.println("Locale.setDefault=(" + lang + "," + country + ")");
				}
			}
		}

		mildebug.setFlags(tryGetParameter("debug"));
		setBackground(Color.lightGray);

		String localAddr = "<unknown>";

		try {
			localAddr = InetAddress.getLocalHost().toString();
		} catch (UnknownHostException uhe) {
		}

		// If the local host cannot be resolved, "<unknown>" is used. A missing username appears as
		// "null".
		String id = localAddr + ":" + login + ":" + appContext.getServerID();

		// Only output written after this point carries the id prefix. Web skin mode keeps the
		// plain stream.
		if (!AppContext.isWebSkin()) {
			System.setErr(new errorprintstream(System.err, id));
		}

		setLookAndFeel();
	}

	private class StopRunnable implements Runnable {
		@Override
		public void run() {
			stop();
		}
	}

	/** The main panel. */
	protected milmainpanel m_mainPanel;

	/**
	 * The applet start() callback.
	 */
	@Override
	public void start() {
		super.start();

		// A new main panel is created on every start(). The password check is made only when a
		// panel exists.
		m_mainPanel = createMainPanel();
		LoginPwdExpire loginPwdExpire = null;
		if (m_mainPanel != null) {
			loginPwdExpire = new LoginPwdExpire(false);
		}
		
		initializeLoginPwdExpire(loginPwdExpire);
		// The login date format must be set before the expiration check runs.
		setDateFormatForLogin();
		// On a failed check the panel is never initialised and the applet stops through the event
		// queue.
		if (loginPwdExpire != null && (!loginPwdExpire.checkPasswordExpiration())) {
			loginPwdExpire.doExit();
			SwingUtilities.invokeLater(new StopRunnable());
			return;
		}
		
		if (m_mainPanel != null) {
			m_mainPanel.init();
			m_mainPanel.start();

			if (!"milmyselfcheck".equals(getProgramName())) {
				milprinter.setReadyForPrinterProperties();
			}
		}

		if (AppContext.IS_EXITING) {
			System.err.println("Program Aborted");
			SwingUtilities.invokeLater(new StopRunnable());

			return;
		}
	}

	/**
	 * The applet stop() callback.
	 */
	@Override
	public void stop() {
		// The panel is shut down before the applet itself stops.
		if (m_mainPanel != null) {
			m_mainPanel.doExit();
		}

		super.stop();
	}

	/**
	 * Applet initialization. This initializes the Login options passed via the parent HTML page
	 * using <PARAM TAG>
	 * 
	 * @param loginPwdExpire LoginPwdExpire instance to be intialized
	 */
	public void initializeLoginPwdExpire(LoginPwdExpire loginPwdExpire) {
		if (loginPwdExpire == null)
			return;
		
		// Initialize the Login panel options
		loginPwdExpire.setPasswordExpirationEnabled(m_bUsePasspolicy);
	}


	/** Sets date format in login options */
	public void setDateFormatForLogin() {
		// get the Login instance and set the Date Format
		login currentLogin = login.instance();
		currentLogin.getLoginPasswordSettings().setDateFormat(m_sDateFormat);
	}
	
	/**
	 * The applet destroy() callback.
	 */
	@Override
	public void destroy() {
		super.destroy();

		if (m_mainPanel != null) {
			m_mainPanel.destroy();
		}
	}

	/**
	 * Sets whether or not this {@code Applet} is visible.
	 * 
	 * @param b if {@code true}, shows this window; otherwise, hides this window.
	 * @see java.awt.Component#isVisible
	 */
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		if (m_mainPanel != null) {
			m_mainPanel.setVisible(b);
		}
	}

	/**
	 * Gets parent component.
	 * 
	 * @return parent component
	 */
	public Component getParentComponent() {
		return this;
	}

	/**
	 * Attempt to parse the input string as an integer.
	 * 
	 * @param s the string
	 * @param dflt the default value to use when {@code s} is not a valid integer
	 * @return the integer value contained in the string or the default value when it cannot be
	 *         parsed
	 */
	private static int parseInt(String s, int dflt) {
		// A null, empty or non-numeric string yields dflt; for example "abc" with dflt 0 gives 0.
		int n = dflt;

		if (s != null && s.length() > 0) {
			try {
				n = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				n = dflt;
			}
		}

		return n;
	}

	/**
	 * If a parameter tag exists for the parameterName then return its value, else return null.
	 * 
	 * @return value of the parameter or null if it doesn't exist
	 * @param paramName name of the parameter
	 */
	private String tryGetParameter(String paramName) {
		String s = null;

		// Any exception yields null. The message is shown in the status bar only while the applet
		// is active.
		try {
			s = getParameter(paramName);
		} catch (Exception e) {
			if (isActive()) {
				getAppletContext().showStatus(e.getMessage());
			}
		}

		return s;
	}

	/**
	 * Sets the look and feel of the application depending upon the default value set in options.
	 */
	protected void setLookAndFeel() {
		// Set again here because subclasses may call this outside init().
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		// get the default options from cache
		loginOptions options = optionscache.getInstance();

		// Initialize look and feel support
		lookandfeelsupport lookAndFeel = lookandfeelsupport.getInstance();

		// The default skin's tabbed panes (Mint) draw with the Mint theme, without window
		// decorations; the look and feel set from the options below stays in force.
		Properties mintTheme = new Properties();
		mintTheme.put("windowDecoration", "off");
		com.jtattoo.plaf.mint.MintLookAndFeel.setTheme(mintTheme);

		// set look and feel for this dialog
		lookAndFeel.setLookAndFeelByOptions(options);
	}

	/**
	 * Accepts an action listener; this implementation ignores it.
	 */
	public void addActionListener(ActionListener l) {
	}

	//Sierra data port
	protected String m_SierraDataPort;
	
	public String getSierraDataPort(){
		return m_SierraDataPort;
	}
	
	public void setSierraDataPort(String port){
		m_SierraDataPort = port;
	}

	//Sierra data URL context
	protected String m_SierraDataURLContext;

	public String getSierraDataURLContext(){
		return m_SierraDataURLContext;
	}
	
	public void setSierraDataURLContext(String urlContext){
		m_SierraDataURLContext = urlContext;
	}
	
}

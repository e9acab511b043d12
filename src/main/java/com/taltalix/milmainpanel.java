package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.acq.MSGEditor;
import com.taltalix.acq.VendWSSearchable;
import com.taltalix.browse2.FacetPanel;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.connect.envvariables;
import com.taltalix.debug.ThreadDumper;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.md.CoreDumper;
import com.taltalix.md.ExceptionPresenter;
import com.taltalix.md.StartupLogger;
import com.taltalix.print.PrintDoc;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.record.RecordType;
import com.taltalix.resources.MessageKey;
import com.taltalix.resources.ResourceManager;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.security.authfunc;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.text.RecordStyleContext;
import com.taltalix.urlcheck.URLCheckPanel;
import com.taltalix.urldb.report.URLDBReportPanel;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiithread;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class milmainpanel extends iiipanel implements cursorlistener, iiiutils.FatalErrorListener, progressdlglistener, Runnable, LimitedAmountAction
{
	private static Logger logger = Logger.getLogger( milmainpanel.class );

	public static String TITLEBAR_DELIMETER = " \u00b7 ";

	public static milstring m_String = milstring.getInstance();

	public static WindowQueue m_WindowQueue = new WindowQueue();

	public iiiframe m_Frame;
	private Thread m_mainThread;
	private WindowAdapter m_WindowAdapter;
	private IPCDispatcher m_IPCDispatcher;
	private AbstractButton m_tableTooltipsItem;
	private SchedulerDatabase m_schedulerDatabase;

	private miloptpanel m_ManagerOptPanel = null;
	private Rectangle size_at_close = null;
	private static boolean m_bDisplaySetClearPermissions;

	// -- for keyboard timeout --------
	private static final Logger m_Logger = Logger.getLogger( milmainpanel.class );

	private static final Dimension TIMEOUT_COUNTDOWN_DIM = new Dimension( 250, 80 );

	private JDialog 	m_CountdownDialog;
	private int 		m_nTimeoutCounter;

	private 		static final int MIN_COUNTDOWN		= 3;    // in seconds
	private 		static final int ONE_SECOND			= 1000; // in milliseconds
	private 		static final int TEN_SECONDS		= 10;
	private 		static	  boolean	m_bTimedOut	= false;

	private boolean m_bExitTimeoutDialog;
	private boolean m_bTimeoutExiting;
	private boolean m_bTimeoutSuspended = false;

	private boolean m_bUseThreadDumper = true;

	private static final String KEYBOARD_TIMEOUT                = "*** Keyboard Timeout! ***";
	private static final String KEYBOARD_TIMEOUT_WARNING		= "*** Keyboard Timeout Warning!";
	private static final String SECONDS_TILL_TIMEOUT_MSTR		= m_String.getString( "%d seconds until timeout" );
	private static final String SESSION_HAS_TIMED_OUT_MSTR		= m_String.getString( "Your session has timed out.  Please choose a function to continue using the application." );
	private static final String SESSION_HAS_TIMED_OUT_PERM_MSTR = m_String.getString( "Your session has timed out, and permissions have been cleared.  Please reset permissions to continue using the application." );
	private static final String TD_CLOSE 			            = "&CLOSE";
	private static final String TIMEOUT_WARNING_MSTR		    = m_String.getString( "KEYBOARD TIMEOUT WARNING" );

	private static final int TWO_MINUTES				= 120;

	// for the text field focus timeout hack
	private final String CANCEL_TIMEOUT = "X";
	private String m_sExitTimeoutDialogTextId = "";
	private String m_sExitTimeoutDialogPanelId = "";
	private String m_sCountdownDialogId = "";

	// -------------------------------------

	private loginOptions m_UserOpts;

	/**
	 * The per-login option files of the application panels that keep their options in
	 * iiioptfiles (mil_useropt and mil_opt), read on first use.
	 */
	private iiioptfile m_UserOptFile;
	private iiioptfile m_ManagerOptFile;

	/**
	 * Progress of the start-up work of the application panels; they count their steps on it.
	 */
	protected milprogresspanel m_Progress = new milprogresspanel();
    private iiidialog m_OptionsDlg;
	private prefstabpanel m_PrefsEditor;

	public 	String	getApplicationName() { return "";}

	public 	void	init() {
		boolean read_only = user.isConfigurable(BehaviorKeyConstant.READ_ONLY_ACCESS);
		AppContext.getAppContext().setReadOnly(read_only);

		mildebug.enableDebugCache();

		iiiutils.setFatalErrorListener(this);

		if ((System.getProperty("com.taltalix.check.event.hang", "").equals("-1") == false)&&(!AppContext.isWebSkin())) {
			computil.pushEventQueue(iiieventqueue.withEventHangTiming(EOFactory.getEOString("event_hang_timing", System.getProperty("com.taltalix.check.event.hang",""))));
		}

		if( System.getProperty("os.name").indexOf("Mac OS X") >= 0)
		{
			try
			{
				macOSXInit();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		boolean sda_context = login.instance().isSDAContextUser();
		m_bDisplaySetClearPermissions = sda_context && EOFactory.getEOBoolean("sda_initials", false);

		if( AppContext.isWebSkin() ) m_bUseThreadDumper = false;

	}

    // utility method to add quit support for Mac OS X
    private void macOSXInit() throws Exception
	{
    	InvocationHandler invoker = new InvocationHandler() {
		    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
				String strMethodName = method.getName();
				if( strMethodName != null && strMethodName.equals("handleQuit") ) {
					AppContext appContext = AppContext.getAppContext();
					milmainpanel mainPanel = appContext.getMainPanel();
					if (mainPanel.confirmExit()) {
						StartupLogger.writeExitToServer(" / macOSXInit");
						mainPanel.doExit();
					}
				}
			    return null;
		    }
		};

		Class applicationClass = Class.forName("com.apple.eawt.Application");
		Method getApplicationMethod = applicationClass.getMethod( "getApplication", (Class[])null);
		Object application = getApplicationMethod.invoke(null, (Object[])null);

		Class listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
		Object listener = java.lang.reflect.Proxy.newProxyInstance(
		    listenerClass.getClassLoader(), new Class[] { listenerClass }, invoker);

		Method addListenerMethod = applicationClass.getMethod( "addApplicationListener", listenerClass);
		addListenerMethod.invoke(application, listener);
	}

	public 	void	start() {

		if ( m_mainThread != null ) return;
		m_mainThread = new iiithread( this , "init" );
		m_mainThread.start();
	}

	protected boolean beforeVisible() {

		String login = AppContext.getAppContext().getLogin();
		String password = AppContext.getAppContext().getPassword();
		if ((login != null) && (password != null)) {
			if (false == displaySetAndClearPermissionsOptions()) {
				try {
					user.setCurrentUser(new user(login, password, false));
				} catch (IllegalArgumentException iae) {
					// ignore
				}

				String errorMsg = null;
				if (AppContext.isWebSkin()) {
					if (!getLoginOptions().getBooleanValue(OptionKey.SAM_SIERRA_WEB)) {
						errorMsg = "Sierra access not enabled for Sierra Web";
					}
				} else {
					if (!getLoginOptions().getBooleanValue(OptionKey.SAM_SIERRA_DESKTOP)) {
						errorMsg = "Sierra access not enabled for Sierra Desktop";
					}
				}
				if (errorMsg != null) {
					milmsgbox msg = new milmsgbox("Access Restricted", milmsgbox.WARNING_DIALOG);
					msg.addMessage(errorMsg);
					msg.showDialog(this);
					AppContext.exitSierraWeb(false);
				}
			}
		}

		m_Frame = createMainFrame(getApplicationName());
		m_WindowQueue.setMainWindow(m_Frame);

		UIManager.addPropertyChangeListener( new uipropertychangelistener( m_Frame.getRootPane() ) );

		String sMaxHeapSize = EOFactory.getEOString( "client_heap_size" , getMaxHeapDefault() );
		try
		{
			long bytes = 0L;
			int i = sMaxHeapSize.indexOf( 'M');
			if( i > -1 )
			{
				long megabytes = Long.parseLong( sMaxHeapSize.substring( 0 , i ) );
				bytes = megabytes * 1024 * 1024;
			}
			else
			{
				bytes = Long.parseLong(sMaxHeapSize);
			}
			ensureMaxHeapSize( bytes );
		}
		catch (NumberFormatException e)
		{
			/* invalid heap size specified; ignore */
			System.out.println( "Invalid client_heap_size '" + sMaxHeapSize + "'" );
		}

		if (EOFactory.getEOBoolean("prt_force_ltr", true)) PrintDoc.setForceLTR(true);

		FacetPanel.EnabledFacetsSupplier.get();
		return true;
	}

	protected String getMaxHeapDefault() { return "268435456"; } // 256M

	/**
	 * modify the LAX configuration file to set a minimum heap value, if required
	 * @param heapSizeInBytes -- the client max heap size (in bytes) to set
	 */
	private void ensureMaxHeapSize( long heapSizeInBytes )
	{
		if( heapSizeInBytes < (67108864) ) return; // 64M

		System.out.println( "Checking LAX file..." );

		File file = new File( ApplicationContext.Utils.systemIsVia() ? "viarunner.lax" : "iiirunner.lax" );
		if( !file.exists() ) { System.out.println( "  ... file not found" ); return; }

		String sPropertyName = "lax.nl.java.option.java.heap.size.max";

		try
		{
			boolean found = false , update = false;
			List<String> l = new ArrayList<String>();

			BufferedReader reader = new BufferedReader( new FileReader(file) );
			String line;
			while( (line=reader.readLine()) != null )
			{
				if( line.startsWith(sPropertyName) )
				{
					int index = line.indexOf('=');
					if( index > -1 )
					{
						String sHeapSize = line.substring(index+1).trim();
						try
						{
							found = true;
							long origHeapSize = Long.parseLong(sHeapSize);
							if( origHeapSize < heapSizeInBytes )
							{
								line = sPropertyName + "=" + heapSizeInBytes;
								update = true;
							}
							else System.out.println( "... no update required." );
						} catch( NumberFormatException e ) { }
					}
				}
				l.add(line);
			}
			reader.close();

			if( !found )
			{
				// add property definition
				l.add("");
				l.add("#   LAX.NL.JAVA.OPTION.JAVA.HEAP.SIZE.MAX");
				l.add("#   -------------------------------------");
				l.add("#   Defines the maximum heap size (in bytes) for the");
				l.add("#   installer that will be invoked. This number is");
				l.add("#   always specified in bytes, not in kilobytes or");
				l.add("#   megabytes, and is analogous to the VM parameter");
				l.add("#   -Xmx.");
				l.add(sPropertyName + "=" + heapSizeInBytes);
				update = true;
			}
			if( update )
			{
				BufferedWriter writer = new BufferedWriter( new FileWriter(file) );
				int cnt = l.size();
				for( int i=0; i < cnt; i++ )
				{
					writer.write( l.get( i ) );
					writer.newLine();
				}
				writer.flush();
				writer.close();
				System.out.println("Updated LAX file.");
			}
		}
		catch (IOException e)
		{
			System.out.println("Caught exception trying to read/update: " + e);
		}
	}

	protected void afterVisible()
	{
	}

	private void setupThreadDumper()
	{
		if ( !m_bUseThreadDumper ) return;
		int port = EOFactory.getEOInt( "thread_dump_port", 6666 );
		if ( port > 0 )
			ThreadDumper.start( port );
	}

	public final void run() {

		try {
			runWithException();
		} catch (RuntimeException ex) {
			new ExceptionPresenter("Error encountered on startup", ex).show(null);
			throw ex;
		}
	}

	private final void runWithException() {

        setupThreadDumper();

        Runnable after = new Runnable() {

			@Override
			public void run() {
				try {
					boolean makeVisible = beforeVisible();

					if (AppContext.IS_EXITING) {
						return;
					}

					if (makeVisible) setVisible( true );
					afterVisible();
					StartupLogger.writeToServer();

					if (AppContext.isWebSkin()) {
						AppContext.getAppContext().onAppReady();
					}
				} catch (RuntimeException ex) {
					if (!AppContext.isWebSkin()) {
						throw(ex);
					}

					ex.printStackTrace();

					String sMsg = ex.getMessage() + " (" + ex.getStackTrace()[0] + ")";
					AppContext.getAppContext().onAppFailedToInit(sMsg);
				}
			}

		};

		if (SwingUtilities.isEventDispatchThread()) {
			after.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(after);
			} catch (InterruptedException e) {
				System.err.println("afterVisible:" + e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				System.err.println("afterVisible:" + e);
				e.printStackTrace();
			}
		}
        setupIPCDispatcher();
        startKeyboardTimeout();
	}

	protected iiiframe createMainFrame( String title )
	{
		iiiframe mainFrame = new iiiframe(title) {
			@Override
			public void standardSize() {
				iiiapplet applet =  AppContext.getAppContext().getApp();
				if (applet instanceof sierraApp) {
					sierraApp app = (sierraApp) applet;
					if (app.getLoginDialog() != null) {
						JFrame dialog = app.getLoginDialog();
						setSize(dialog.getSize());
						setLocation(dialog.getX(), dialog.getY());
						return;
					}
				}

				setSize(1024, 800);
				centerDisplay();
			}
		};
		if (AppContext.isWebSkin()) {
			mainFrame.prepareForWeb();
		}

		WindowUtils.setRootFrame( mainFrame );

		milproto.Request req = new milproto.Request("libname");
		Map resp = new milproto().sendGet(req);
		String libname = (String) resp.get("value");

		user currentUser = user.getCurrentUser();
		String sUsername = currentUser.getFullname();

		if (libname != null) {
			if (sUsername != null) {
				mainFrame.setTitle(title, libname, sUsername);
			} else {
				mainFrame.setTitle(title, libname);
			}
		}

		mainFrame.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );

		m_WindowAdapter = new WindowAdapter() {
			@Override
        	public void windowClosing(WindowEvent e) {
    			if (confirmExit()) {
					StartupLogger.writeExitToServer(" / createMainFrame");
					doExit();
    			}
        	}
        };
    	mainFrame.addWindowListener( m_WindowAdapter );

    	return mainFrame;
	}

	public void ensureVisible() {
		if (m_Frame != null) {
			boolean wasShowing = m_Frame.isShowing();
			if (m_Frame.getState() == Frame.NORMAL)
				m_Frame.setState(Frame.ICONIFIED);
			m_Frame.setState(Frame.NORMAL);
			m_Frame.toFront();
			m_Frame.setVisible(true);
			if (!wasShowing) {
				m_Frame.setLocation(m_Frame.getLocation());
				m_Frame.toFront();
			}
		}
	}

	// Screen Methods................................................................

	public void	setVisible( boolean b ) {

		m_Logger.debug("milmainpanel.setVisible(" + b + ")");
		if (b) {
			super.setVisible(true);

			if (AppContext.isWebSkin()) {
				JRootPane rootPane = getRootPane();
				rootPane.setWindowDecorationStyle(JRootPane.NONE);
			}

			if (m_Frame != null) {
				m_Logger.debug("milmainpanel: m_Frame.toFront()");
		    	String sOs = System.getProperty("os.name");
		    	if (sOs.equals("Windows 98"))
		    		m_Frame.setState(java.awt.Frame.ICONIFIED);
	    		m_Frame.setState(java.awt.Frame.NORMAL);
	    		m_Frame.toFront();
		        m_Frame.setVisible(true);
			}

		} else {
			if (m_Frame != null) {
				m_Frame.setVisible(false);
			}
		}
	}

	public Rectangle getSizeAtClose() { return size_at_close; }

	public void setSizeAtClose(Rectangle rec) { size_at_close = rec; }

	public void setActionManagerOpts()
	{
		if( false == displaySetAndClearPermissionsOptions()) return;
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

        if (!user.getCurrentUser().isNobody()) {
	        actionMgr.setEnabled("SetPermissions", false);
	        actionMgr.setEnabled("ClearPermissions", true);
        } else {
	        actionMgr.setEnabled("SetPermissions", true);
	        actionMgr.setEnabled("ClearPermissions", false);
        }
	}

	// IPC Methods.................................................................

	private void setupIPCDispatcher() {

		m_IPCDispatcher = new IPCDispatcher();
		m_IPCDispatcher.addIPCListener( new IPCListener() {
			public void IPCAction( IPCEvent e ) {
				switch( e.getID() ) {
					case IPCEvent.TO_FRONT:
						setVisible( true );
						break;
				}
			}
		});
	}

	public void suspendTimeout( boolean b ) {

		m_bTimeoutSuspended = b;
		if ( false == m_bTimeoutSuspended ) {
			m_nTimeoutCounter = 0;
		}
	}

	protected void startKeyboardTimeout() {  // For keyboard timeout....

		if ( SwingUtilities.isEventDispatchThread() ) {
			// this method loops forever, so it must not block the event thread
			m_Logger.error("*** startKeyboardTimeout cannot be called on event thread ***");
			return;
		}

		int[] iaKbdTimeout = login.instance().getKeyboardTimeout();
		int nTimeoutWarning = iaKbdTimeout[0];
		// the timeout is never shorter than the warning
		int nKeyboardTimeout = ((iaKbdTimeout[1] < nTimeoutWarning)? nTimeoutWarning : iaKbdTimeout[1]);

		m_Logger.info( "Keyboard Timeout: "+nTimeoutWarning+" (warning), "+ nKeyboardTimeout+" (timeout)" );

		if ( (nTimeoutWarning > 0) && sierraCanQuitMode() ) {
			AWTEventListener listener = new AWTEventListener() {
				public void eventDispatched(AWTEvent event) {

					if ( ((event instanceof MouseEvent) && !(event.getSource() instanceof TimeoutDialog)) || (event instanceof KeyEvent) ) {
						m_nTimeoutCounter = 0; // Reset the counter
						m_bTimedOut = false;
					}
				}
			};

			try {
				Toolkit.getDefaultToolkit().addAWTEventListener( listener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK );
			} catch (SecurityException se) {
				m_Logger.error( "Insufficient security to implement keyboard timeout" );
			}

			// Calculate the countdown....  get a proportional break for short timeouts....
			int nCountdownInterval = (nKeyboardTimeout - nTimeoutWarning);

			nCountdownInterval = Math.min( nCountdownInterval, ((nCountdownInterval < TWO_MINUTES)? TEN_SECONDS : TWO_MINUTES) ); // Max countdown is 2 minutes

			if ( nCountdownInterval <= MIN_COUNTDOWN ) {
				nCountdownInterval = 0;
			}

			m_Logger.info(String.format("Countdown interval = %d",nCountdownInterval));

			if ( m_CountdownDialog == null ) {
				m_CountdownDialog = createCountdownDialog();
			}

			// Repeatedly check if we are timed out and sleep for one second.
			while(true) {
				if( (m_bTimeoutSuspended == false) && (m_bTimedOut == false) ) {
					checkIfTimedOut( nTimeoutWarning, nKeyboardTimeout, nCountdownInterval );
				}

				try {
					Thread.sleep( ONE_SECOND );
				} catch( InterruptedException e) {
					return;
				}
			}
		}
	}

	private void checkIfTimedOut( int nTimeoutWarning, int nKeyboardTimeout, int nCountdownInterval ) {

		boolean bSessionIsTimedOut = false;

		if ( m_nTimeoutCounter == nTimeoutWarning ) {
			// First warning...
			showFirstTimeoutWarning();
		} else if ( (nCountdownInterval > 0) && ((nKeyboardTimeout - m_nTimeoutCounter) <= nCountdownInterval) ) {
			// Show countdown
			bSessionIsTimedOut = showCountdownDialog( nCountdownInterval );
		} else if ( m_nTimeoutCounter >= nKeyboardTimeout ) {
			// Timed out!
			bSessionIsTimedOut = timedOut();
		}

		m_nTimeoutCounter++;

		if ( bSessionIsTimedOut ) {
			bSessionIsTimedOut = false;
			sessionTimeout( nTimeoutWarning );
		}
	}

	private void sessionTimeout( int nTimeoutWarning ) {

		m_Logger.info( KEYBOARD_TIMEOUT );

		m_nTimeoutCounter = nTimeoutWarning;

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {

					if (getLoginOptions().getBooleanValue(OptionKey.EXIT_ON_TIMEOUT)) {

						while (m_WindowQueue.closeLastWindow()) {
						};

						m_bTimeoutExiting = true;
						StartupLogger.writeExitToServer(" / session timeout");
						doExit();
						m_bTimeoutExiting = false;
					} else {

						while (m_WindowQueue.closeLastWindow()) {
						};

						showTimedoutDialog();
						addChooseAFunctionOption();

						showBlankPanel();

						boolean clearInitials = getLoginOptions().getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT);
						if (clearInitials) {
							clearInitials(false);
							if (user.getCurrentUser().isNobody()) {
								setInitials();
							}
						}

						while (m_WindowQueue.closeLastWindow()) {
						};

					}
				}
			});
		} catch (Exception e) {
			;  // ignored
		}
	}

	// For keyboard timeout....
	private JDialog createCountdownDialog() {

		JDialog td =  new TimeoutDialog( getTopLevelFrame(), TIMEOUT_WARNING_MSTR, true );

		td.setAlwaysOnTop(true);
		td.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		td.setSize( TIMEOUT_COUNTDOWN_DIM );
		td.setLocationRelativeTo(getTopLevelFrame());

	    //Add a keylistener so any key event will kill the dialog
	    KeyAdapter kl = new TimeoutCountdownDialogKeyListener();
	    td.addKeyListener( kl );

	    MouseAdapter ml = new TimeoutCountdownDialogMouseListener();
	    td.addMouseListener( ml );
	    td.addMouseMotionListener( ml );
	    td.addMouseWheelListener( ml );

	    if( AppContext.isWebSkin() ) {
	    	if( AjaxSwingManager.isAjaxSwingRunning()) {
				FocusAdapter fl = new TimeoutCountdownDialogFocusListener();
	  			td.addFocusListener(fl);
				m_sCountdownDialogId = NameUtils.getComponentName(td);
	    	}
	    }
		return td;
	}

	private boolean showCountdownDialog( int nCountdownInterval ) {

	    Container cont = m_CountdownDialog.getRootPane().getContentPane();
	    JLabel 		jl = new JLabel();
		JTextField 	tf = new iiitextfield( 1 );
		JPanel 		jp = null;
	    int 		nTimeRemaining = nCountdownInterval;
	    boolean 	bSessionIsTimedOut = false;
	    m_bExitTimeoutDialog = false;

	    if( cont != null ) {
		    cont.removeAll();
	    }

	    jl.setFont(new Font(getFont().getName(),Font.BOLD,getFont().getSize()+4 ));
	    m_CountdownDialog.add("West", Box.createHorizontalStrut(30));

	    if( AppContext.isWebSkin() ) {
	    	if( AjaxSwingManager.isAjaxSwingRunning()) {
				jp = new JPanel();
				m_sExitTimeoutDialogPanelId = NameUtils.getComponentName(jp);
			    int rgb = jp.getBackground().getRGB();
			    tf.setText("");
			    iiitextfield.overwritecaret owCaret = new iiitextfield.overwritecaret( false );
			    tf.setCaret( owCaret );
			    tf.setBackground( new Color( rgb ) );
			    tf.setForeground( new Color( rgb ) );
			    tf.setBorder( javax.swing.BorderFactory.createLineBorder( new Color( rgb ), 1 ) );
			    m_sExitTimeoutDialogTextId = NameUtils.getComponentInputName(tf);

			    AppContext.makeTextReadOnly( tf );
			    jl.setHorizontalAlignment(SwingConstants.LEFT);
			    jl.setLabelFor(tf);
				jp.add( jl );
				jp.add( tf );
				m_CountdownDialog.add("Center", jp);
	    	} else {
	    		m_CountdownDialog.add("Center", jl);
	    	}
	    } else {
	    	m_CountdownDialog.add("Center", jl);
	    }

	    SwingUtilities.updateComponentTreeUI(m_CountdownDialog);

		Runnable rn = new Runnable() {
			synchronized public void run() {
				if (!m_bExitTimeoutDialog)
					m_CountdownDialog.setVisible(true);
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			rn.run();
		} else {
			SwingUtilities.invokeLater(rn);
		}

		AppContext.waitForPing();

		while( nTimeRemaining > 0 && !m_bExitTimeoutDialog ) {

			if( AppContext.isWebSkin() ) AppContext.updatePageLater( 1 );
			jl.setText( String.format( SECONDS_TILL_TIMEOUT_MSTR, nTimeRemaining ) );

			if ( AppContext.isWebSkin() && tf.getText().equals( CANCEL_TIMEOUT ) ) { //  set by the focus listener's script on the web
				break;
			}

			try {
				Thread.sleep( ONE_SECOND ); // sleep a second
			} catch( InterruptedException e) {
				exitTimeoutDialog();
				break;
			}

			nTimeRemaining--;
			m_nTimeoutCounter++;
		}

		m_nTimeoutCounter = 0;

		if( AppContext.isWebSkin() && tf.getText().equals( CANCEL_TIMEOUT ) ) { //  set by the focus listener's script on the web
			exitTimeoutDialog();
		}

		if ( nTimeRemaining == 0 ) {
			exitTimeoutDialog();

			bSessionIsTimedOut = timedOut();
		}

		return bSessionIsTimedOut;
	}


	private void showTimedoutDialog() {

        milmsgbox td = new milmsgbox(TIMEOUT_WARNING_MSTR, milmsgbox.WARNING_DIALOG );

        statusbar.getStatusBar(this).clearAll();

		td.addMessage( getLoginOptions().getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT) ? SESSION_HAS_TIMED_OUT_PERM_MSTR : SESSION_HAS_TIMED_OUT_MSTR );

        td.changeOptButton( computil.getJButton(TD_CLOSE, true ), 0 );

        td.showDialog( this );

		if( AppContext.isWebSkin() )
			AppContext.reloadPage();

	}

	private void showFirstTimeoutWarning() {

		m_Logger.info( KEYBOARD_TIMEOUT_WARNING );
		playSound( "error.au" );
		playSound( "error.au" );
		playSound( "error.au" );

	}

	protected boolean timedOut() {

		m_bTimedOut = true;
		return true;
	}

	public Component getParentComponent() {
		return this;
	}

	public static boolean isTimedOut() {
		return( m_bTimedOut );
	}

	public void doMillennium() { m_IPCDispatcher.sendMessage( 1 ); }

	public boolean displaySetAndClearPermissionsOptions()
	{
		return m_bDisplaySetClearPermissions;
	}

	private String getDayOfWeekString( int iDayOfWeek ) {

			switch( iDayOfWeek ) {

					case    Calendar.SUNDAY 		:   return m_String.getString( "Sunday" );
					case    Calendar.MONDAY 		:   return m_String.getString("Monday");
					case    Calendar.TUESDAY 		:   return m_String.getString("Tuesday");
					case    Calendar.WEDNESDAY 		:   return m_String.getString("Wednesday");
					case    Calendar.THURSDAY 		:   return m_String.getString("Thursday");
					case    Calendar.FRIDAY 		:   return m_String.getString("Friday");
					default                      	:   return m_String.getString("Saturday");
			}
	}

    public static String getLogFileName() {
		return "millog.txt";
	}

	public static void saveLogFile() throws IOException
	{
		if ( mildebug.isDebugMode( "eventlog" ) ) iiieventlog.getInstance().print( getLogFileName() );
	}

	public void destroy() {
		if( m_Frame != null ) {
			m_Frame.removeWindowListener( m_WindowAdapter );
			m_WindowAdapter = null;
			setVisible( false );
			m_Frame.setIiipanel( null );
			m_Frame.dispose();
		}
	}

	protected boolean confirmExit() {
		boolean hasUnprintedSpiffySpineLabels = SpiffySpineLabelQueues.getInstance().hasLabels();
		StringBuffer exitMsg = new StringBuffer(m_String.format(hasUnprintedSpiffySpineLabels ? "Exit %0 anyway?" : "Exit %0?", getApplicationName()));
		String newLine = System.getProperty("line.separator");
		milmsgbox confirmDlg = null;

		// Warn that queued spine labels will be lost
		if (hasUnprintedSpiffySpineLabels) {
			confirmDlg = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);
			confirmDlg.addMessage(milstring.getInstance().getString("You have spine labels queued to print and the queue(s) will be lost if you quit." + newLine));
		} else {
			confirmDlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
		}

		confirmDlg.addMessage(exitMsg.toString());

		if (AppContext.isWebSkin()) {
			confirmDlg.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (AjaxSwingManager.isAjaxSwingRunning()) {
					}
				}
			});
		}
		Integer response = (Integer)confirmDlg.showDialog(getTopLevelFrame());
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
		}

		return response.intValue() == 0;
    }

 	protected boolean isExitingOnTimeout()
 	{
 		return m_bTimeoutExiting;
 	}

	public void doExit()
	{
		doExit( false );
	}

	public void doExit( boolean logOffOnly )
	{
		Rectangle sizeAtClose = getSizeAtClose();

		doExitImpl(logOffOnly, sizeAtClose);
	}

	public static void doExitImpl(boolean logOffOnly, Rectangle sizeAtClose) {

		logger.info( "====  milmainpanel doExitImpl start" );

		if (AppContext.isWebSkin()) doLogoutLog();

		if (mildebug.isDebugMode("eventlog")) milstring.saveMissingStringsToServer();

		try {
			saveLogFile();
		} catch (Exception e) {
			System.out.println("Exception saving log file");
			e.printStackTrace();
		}

		iiiapplet app = AppContext.getAppContext().getApp();
		iiiloader loader = iiiloader.getIIILoader(false);

		if (!AppContext.isWebSkin()) {
			if (iiiloader.getIIILoaderCache() != null) {
				boolean updateCache = false;

				if (sizeAtClose != null) {
					iiiloader.getIIILoaderCache().setLocation(sizeAtClose.getLocation());
					iiiloader.getIIILoaderCache().setSize(sizeAtClose.getSize());
					updateCache=true;
				}

				String current_skin = optionscache.getInstance().getValue(OptionKey.SKIN, "default");
				String cached_skin = iiiloader.getIIILoaderCache().getSkin();
				if (cached_skin == null || !current_skin.equals(cached_skin)) {
					iiiloader.getIIILoaderCache().setSkin(current_skin);
					updateCache = true;
				}

				if (updateCache) {
					iiiloader.getIIILoaderCache().saveCache();
				}
			}
		}

		if (logOffOnly) {
			if(loader == null) { System.out.println("Exit, iiiloader is null"); java.lang.System.exit(0); }
			if (loader.getServerIP()==null || loader.getServerPort()==null) { System.out.println("Exit, iiiloader ip and port information is null"); java.lang.System.exit(0); }

			String ip = "ip="+loader.getServerIP();
			String port = "port="+loader.getServerPort();
			String dir = "workdir="+loader.getWorkingDir();

			String[] args = {ip,port,dir};

			ResourceManager.destroy();
			EOFactory.refreshEOs();
			loader = null;
			milproto.getPermanentConnection().stopKeepAlive();

			try {
				iiiloader.getPermanentSocket().close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			milproto.getPermanentConnection().close();
			iiiloader.setClearSocketInfo();

			iiiloader.clearIIILoader();

			sierraprotocol.clearMilproto();
			milstdprotocol.refreshMilproto();
			ApplicationContext.Registry.register(null);
			loader = iiiloader.getIIILoader( args );
			loader.displaySierraLoginScreen();

		} else {

			logger.info( "====  milmainpanel doExitImpl, logOffOnly is false." );

			try {

				if(loader == null) { System.out.println("Exit, iiiloader is null"); java.lang.System.exit(0); }
				System.out.println("Exit, ok");

				loader.doExit( app );

			} catch( NoClassDefFoundError e1 ) {

				System.out.println("Exit, NoClassDefFoundError");
				if( app == null || !app.isActive() ) System.exit( 0 );

			} catch( NoSuchMethodError e2 ) {

				System.out.println("Exit, NoSuchMethodError");
				if( app == null || !app.isActive() ) System.exit( 0 );

			} catch (SecurityException e3) {

				System.out.println("Exit, SecurityException");
				logger.info( "==================== milmainpanel doExitImpl: catch expected security exception " );
				if (app == null || !app.isActive()) {
					if (AppContext.isWebSkin()) {
						String prefix = "EXIT> ";
						m_Logger.info(prefix + "User-initiated exit path");
						AppContext.exitSierraWeb(false);
					} else {
						System.exit(0);
					}
				}
			}
		}

	}

	private static void doLogoutLog() {

		ClientAgent clientAgent = ClientAgent.getCurrentInstance();

		String username = "undefined";
		Object usernameObj = iiiloader.getIIILoader().getArgs().get("username");
		if (usernameObj instanceof String)
			username = (String)usernameObj;

		if (clientAgent != null) {
			Timestamp currentTime = new Timestamp( System.currentTimeMillis() );
			logger.info(currentTime.toString() + " jsessionid=" + clientAgent.getClientId() + " user " + username +" logged out");
		}
	}

	protected void setInitials() {
		user u;
		if ((u = user.getUser(this)) != null)
			user.setCurrentUser(u);
		 user currentUser = user.getCurrentUser();

		iiiactionmanager actionMgr = null;
		if (iiiactionmanager.hasManager(this)) {

			actionMgr = iiiactionmanager.getManager(this);

			boolean nobody = currentUser.isNobody();
			actionMgr.setEnabled("SetPermissions", nobody);
			actionMgr.setEnabled("ClearPermissions", !nobody);
			actionMgr.setEnabled("InitialsManager", user.getCurrentUser().hasAuthorization(30));

	        NamedAction a = createLoginManagerAction();
	        if (a != null) {
				actionMgr.add("&Admin", a);
	        } else {
	        	actionMgr.remove("LoginManager");
	        }
		}
		setAuthorization();
		if (currentUser.getFullname() != null) {
			m_Frame.setTitle2(currentUser.getFullname());
		}
		initialsChanged();
		requestFocus();
	}

	protected void clearInitials() {
		clearInitials(true);
	}

	protected void clearInitials(final boolean wait) {

		if (wait) {
			final JProgressBar progress = new JProgressBar() {
				@Override
				public Dimension getPreferredSize() {
					return new Dimension(300, super.getPreferredSize().height);
				}
			};
			progress.setValue(0);
			progress.setMinimum(0);
			progress.setMaximum(5);

			milstring ms = milstring.getInstance();
			final milmsgbox dlg = new milmsgbox(ms.getString("Clearing Permissions"), milmsgbox.PLAIN_DIALOG);

			dlg.addObjElement(progress);
			dlg.addMessage(ms.getString("Clearing Permissions...."));
			dlg.addOptButton("&Cancel");

			new iiithread("progress") {
				@Override
				public void run() {
					try {
						for (int i = 0; i < 5; i++) {
							progress.setValue(progress.getValue() + 1);
							sleep(1000);
						}
					} catch (InterruptedException e) {
						//Ignore
					}

					dlg.setVisible(false);
				}
			}.start();

			Integer result = (Integer) dlg.showDialog(this);
			if (result.intValue() == 0)
				return;
		}
		user.setCurrentUser( null );

		iiiactionmanager actionMgr = null;
		if (iiiactionmanager.hasManager(this)) {

			actionMgr = iiiactionmanager.getManager(this);
			actionMgr.setEnabled("SetPermissions", true);
			actionMgr.setEnabled("ClearPermissions", false);
			actionMgr.remove("LoginManager");
		}
		setAuthorization();
		initialsChanged();
		m_Frame.setTitle2("");
	}

	public void setAuthorization() {

		WindowUtils.updateAuthorizations( ShowRecord.getFrames() );
	}

	private ActionListener m_PrefsActionListener = new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
			if (m_OptionsDlg != null) {
				m_OptionsDlg.setVisible( false );
			}

			final String cmd = e.getActionCommand();
			if ("ok".equals(cmd)) preferencesUpdated();
		}
	};

	protected loginOptions getLoginOptions() {
		if( m_UserOpts == null ) m_UserOpts = optionscache.getInstance();
		return m_UserOpts;
	}

	protected String getManagerOption(OptionKey key) {
		return getLoginOptions().getValue(key);
	}

	/**
	 * The login's user options file (colors, fonts, view settings).
	 */
	protected iiioptfile getUserOptions() {
		if (m_UserOptFile == null)
			m_UserOptFile = new miluseropt(AppContext.getAppContext().getLogin());
		return m_UserOptFile;
	}

	/**
	 * The login's manager options file (modes, images, behaviour set by the manager).
	 */
	protected iiioptfile getManagerOptions() {
		if (m_ManagerOptFile == null)
			m_ManagerOptFile = new milmanageropt(AppContext.getAppContext().getLogin());
		return m_ManagerOptFile;
	}

	public synchronized SchedulerDatabase getSchedulerDatabase()
	{
		if (m_schedulerDatabase == null) {
			try {
				m_schedulerDatabase = SchedulerDatabase.create(ApplicationContext.Registry.lookup());

			} catch (SchedulerDatabase.Exception x) {
				milstring ms = milstring.getInstance();

				milmsgbox dlg = new milmsgbox("Scheduler Error");
				dlg.addMessage(ms.getString("Scheduler is not available!"));
				dlg.addMessage(ms.getString(x.getMessage()));
				dlg.showDialog(this);
			}
		}
		return m_schedulerDatabase;
	}

	protected NamedAction createEditPreferencesAction()
    {
        return new iiiaction("Preferences", AppContext.isWebSkin() ? "Preferences" : "Pre&ferences") {
			public void actionPerformed( ActionEvent e ) {
				showPreferencesEditor();
			}
		};
    }

	public void showPasswordExpirationWarning() {
		envvariables envvar = new envvariables();
	    String format = 		envvar.getDateFmt();
		showPasswordExpirationWarning(format);
	}

	public void showPasswordExpirationWarning(String dateformat) {

		DateFormat timeFormat = DateFormat.getTimeInstance();

		login.LoginPasswordSettings loginSettings = login.instance().getLoginPasswordSettings();
		int numDaysUntilExpiration = loginSettings.getPasswordExpirationFrequency();
		Calendar m_PasswordExpirationDay = loginSettings.getPasswordExpirationDay();
		MilDenseTimestamp mdt = new MilDenseTimestamp(m_PasswordExpirationDay);

	    String sSentence1 = m_String.getString("Your login's password expires") + " " +
							(( numDaysUntilExpiration > 1 ) ? m_String.getString( "every") + " " + String.valueOf( numDaysUntilExpiration ) + " " + m_String.getString( "days") + "." :
	            								m_String.getString( "after one day") + ".");

		String sDayOfWeek = getDayOfWeekString( m_PasswordExpirationDay.get(Calendar.DAY_OF_WEEK) );
		String sSentence2 = m_String.getString("Your current password will expire on") + " " + sDayOfWeek + ", " +
							mdt.toIIIFormat(dateformat, false) + " " + m_String.getString( "at") + " " + timeFormat.format(m_PasswordExpirationDay.getTime()) + ".";

		milmsgbox passwordExpireDialog = new milmsgbox(m_String.getString("Your Login's Password Will Expire Soon"), milmsgbox.PLAIN_DIALOG);

		JPanel p = new JPanel( new stacklayout(5) );
		JTextArea ta = new JTextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setText(sSentence1 + " " + sSentence2);
		ta.setCaretPosition(0);
		ta.setEditable(false);
		JScrollPane sp = new JScrollPane( ta );
		JViewport vp = sp.getViewport();
		Dimension d = vp.getPreferredSize();
		d.height *= 6;
		vp.setPreferredSize( d );
		p.add( sp );

		passwordExpireDialog.addObjElement( p );
		passwordExpireDialog.addOptButton( "&OK" );
		passwordExpireDialog.addOptButton( "&Update Now" );

		Integer response = null;
		response = ((Integer)passwordExpireDialog.showDialog(this));

		if( response.intValue() == 1 ) {

			JFrame frame = new JFrame();
			frame.setIconImage(resourceutil.getInstance().getImage("sierra.gif"));

			// check for null to be sure that there is actually a login name to use
			String sLogin = AppContext.getAppContext().getLogin();
			if (sLogin != null) {
				IIIUser user_entry = user.getIIIUserManager().getIIIUserNoOption(sLogin);
				if (user_entry != null) {
					LoginPwdExpire passExp = new LoginPwdExpire(false);
					passExp.changePassword(user_entry, frame, null);
				}
			}
		}
	}

    void showPreferencesEditor() {

		milstring ms = milstring.getInstance();
        if( ! getLoginOptions().getBooleanValue( OptionKey.CAN_EDIT_PREFS ) ) {
			milmsgbox dlg = new milmsgbox(ms.getString("Security Error"));
			dlg.addMessage(ms.getString("You do not have the necessary login options to perform this operation."));
			dlg.showDialog(m_Frame);
        	return;
        }

		String login = AppContext.getAppContext().getLogin();

		if (m_PrefsEditor == null) {

			m_PrefsEditor = new prefstabpanel(login);
			m_PrefsEditor.addActionListener( m_PrefsActionListener );
		} else {
			m_PrefsEditor.reset( login );
		}

		m_PrefsEditor.startPanel();

        m_OptionsDlg = new iiidialog(m_Frame, "", true);
        m_OptionsDlg.setVisible(false);

		m_OptionsDlg.setIiipanel(m_PrefsEditor);

        m_OptionsDlg.setTitle(ms.getString("Preferences"));
        m_OptionsDlg.setBounds(new Rectangle(450,650));

		m_OptionsDlg.setVisible(true);

		m_OptionsDlg.clear();
		m_PrefsEditor.prepareForGc();

		m_OptionsDlg = null;
		m_PrefsEditor = null;
		Runnable r = new Runnable() {
			public void run() {
				revalidate();
				repaint();
			}
		};
		SwingUtilities.invokeLater(r);
    }

    protected void preferencesUpdated()
    {
    	// update display for record boxes and UI settings
		m_UserOpts = optionscache.getInstance();
		boxmodel.setBoxColors(getLoginOptions());
		RecordStyleContext.updateContexts();
		updateTableTooltipsEnabled();
    }


	protected NamedAction createLoginManagerAction() {

        user theUser = user.getCurrentUser();
        authfunc function = authfunc.getFunction(187, "use the Login Manager");
        theUser = theUser.getAuthorization(function,null);
        if (theUser == null) return null;

		return new iiiaction("LoginManager", "Optio&ns") {
			public void actionPerformed(ActionEvent e) {
				showLoginManager();
			}
		};

	}

	/**
	 * Adds Admin > Initials Manager; setInitials enables it for initials with authorization 30.
	 */
	protected void createInitialsManagerAction(iiiactionmanager actionMgr) {
		actionMgr.add("&Admin", new InitialsManagerAction(this, "InitialsManager", "&Initials Manager"));
		actionMgr.setEnabled("InitialsManager", user.getCurrentUser().hasAuthorization(30));
	}

	/**
	 * Shows the Initials Manager in a modal dialog once it has locked and read the initials file.
	 */
	protected final void showInitialsManager() {
		InitialsManager manager = new InitialsManager(m_Frame);
		iiidialog dlg = new iiidialog(manager, m_Frame, m_String.getString("Initials Manager"), true);
		if (manager.refreshData()) {
			dlg.pack();
			dlg.setVisible(true);
		}
		else {
			dlg.dispose();
		}
	}

	protected void doSettings() {
	}

	protected NamedAction createSettingsAction() {
		return new iiiaction("Settings", "Se&ttings") {
			public void actionPerformed(ActionEvent e) {
				doSettings();
			}
		};
	}

	protected boolean paramIsAvailable(String paramName) { return true; }

	protected void createAdminParametersActions( iiiactionmanager actionMgr ) {

		actionMgr.createSubMenu( "&Admin", "&Parameters" );
		addGeneralParamActions( actionMgr );
	}

	protected void removeAdminParametersActions( iiiactionmanager actionMgr ) {

		removeGeneralParamActions( actionMgr );
		actionMgr.removeSubMenu( "&Admin", "&Parameters" );
	}


	protected void addSecurityParamActions( iiiactionmanager actionMgr ) {
		actionMgr.createSubMenu("&Parameters", "Sec&urity");

		iiiaction passwordAction = new iiiaction("EditPasswordPolicy", "&Password Policies") {
			public void actionPerformed(ActionEvent e) {
				user theUser = user.getCurrentUser();
				Dialog dialog = LimitedAmountAction.dialogMap.get(getID());
				if (dialog != null && dialog.isEnabled()) {
					dialog.show();
				} else {
					if (LimitedAmountAction.dialogMap.size() >= 10)
						return;

					PasswordPolicyEditor passwordPolicyEditor = new PasswordPolicyEditor();
					if (theUser.hasAuthorization(607)) {
						passwordPolicyEditor.showDialog(milmainpanel.this, LimitedAmountAction.dialogMap, getID());
					} else {
						user aUser = theUser.getAuthorization(607,milmainpanel.this);
						if (aUser != null && aUser.hasAuthorization(607)) {
							passwordPolicyEditor.showDialog(milmainpanel.this, LimitedAmountAction.dialogMap, getID());
						}
					}
					LimitedAmountAction.dialogMap.put(getID(), passwordPolicyEditor.getDialog());
				}
			}
		};

		actionMgr.add( "Sec&urity", passwordAction );
	}

	protected void removeSecurityParamActions( iiiactionmanager actionMgr ) {
		actionMgr.removeSubMenu( "&Parameters", "Sec&urity" );
	}

	protected void addGeneralParamActions( iiiactionmanager actionMgr ) {

		HashMap<String, SubFunction> 	subFuncMap = new HashMap<String, SubFunction>();
		List<String> 					actionNameList = new ArrayList<String>();

		AppContext appContext = AppContext.getAppContext();
		if (appContext.getSystemType() == SystemType.CONTENT_PRO) {
			return;
		}

		actionMgr.createSubMenu( "&Parameters", "&General" );

		if( EOFactory.getEOBoolean("dp2009c_dslocation",false) ) {
			actionNameList.add("Branches");
			subFuncMap.put( "Branches", new SubFunction( "&General", new EditGenrecAction(
					EditGenrecAction.ACTN_BRANCHES,	"&Branches", "pubbranches_pub" , 652 ) ) );
		} else {
			actionNameList.add("Branches");
			subFuncMap.put( "Branches", new SubFunction( "&General", new EditGenrecAction(
					 EditGenrecAction.ACTN_BRANCHES,	"&Branches", "pubbranches", 652 ) ) );
		}

		actionNameList.add("Country Codes");
		subFuncMap.put( "Country Codes", new SubFunction( "&General", new EditGenrecAction(
				 EditGenrecAction.ACTN_COUNTRY,     "&Country Codes", "cntryfile", 653 ) ) );
		actionNameList.add("Fixed-length Codes");
		subFuncMap.put( "Fixed-length Codes", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_FIXCODES,         "&Fixed-length Codes",			"fixcodes", 655 ) ) );
		actionNameList.add("Variable-length Field Names");
		subFuncMap.put( "Variable-length Field Names", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_VAR_LENGTH_FIELDS,        "&Variable-length Field Names", "pubvarflds2", 643) ) );
		actionNameList.add("Fixed-length Field Names");
		subFuncMap.put( "Fixed-length Field Names", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACT_FIX_LENGTH_FIELD_NAMES,       "Fixed-length Field &Names",	"pubfixflds", 644 ) ) );
		actionNameList.add("Index Labels");
		subFuncMap.put( "Index Labels", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_INDEX_LABELS,         "Inde&x Labels",			"indexlabels", 645 ) ) );
		if( AppContext.hasExpandedDataType4FixField("88") ) {
			actionNameList.add("Item Status Codes");
			subFuncMap.put( "Item Status Codes", new SubFunction( "&General", new EditGenrecAction(
					EditGenrecAction.ACTN_ITEMSTATUSES,         "Item Stat&us Codes", "itemstatuses", 655 ) ) );
		}

		actionNameList.add("Item Types");
		subFuncMap.put( "Item Types", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_ITEMTYPES,        "&Item Types", "fixnum2", 656 ) ) );

		if( EOFactory.getEOBoolean( "has_agency" , false ) ) {
			actionNameList.add("Agency");
			subFuncMap.put( "Agency", new SubFunction( "&General", new EditGenrecAction(
					EditGenrecAction.ACTN_AGENCY,   "&Agency", "fixnum5", 657 ) ) );
		}

		actionNameList.add("Language Codes");
		subFuncMap.put( "Language Codes", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_LANGFILE,         "&Language Codes", "langfile", 654 ) ) );

		if( AppContext.hasExpandedDataType4FixField("30") ) {
			actionNameList.add("Material Types");
			subFuncMap.put( "Material Types", new SubFunction( "&General", new EditGenrecAction(
					EditGenrecAction.ACTN_MATTYPES,         "Material &Types", "mattypes", 655 ) ) );
		}

		actionNameList.add("Material Type Icons");
		subFuncMap.put( "Material Type Icons", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_MATTYPES_ICONS,	"&Material Type Icons", "mattypeicons", 705 ) ) );

		if( (EOFactory.getEOBoolean("has_erm", false) ||
			 EOFactory.getEOBoolean("has_webbridge", false) ||
			 EOFactory.getEOBoolean("has_wblr", false) ||
			 EOFactory.getEOBoolean("has_ppro", false) ) 	&& paramIsAvailable("az2format.txt") ) {
			String name = new String("Coverage Spreadsheet Conversion Rules");
			actionNameList.add(name);
			subFuncMap.put( name, new SubFunction( "&General", new ERMCoverageCoversionRulesEdit(this)) );
		}

		actionNameList.add("Patron Blocks");
		subFuncMap.put( "Patron Blocks", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_PBLOCKS,          "Patro&n Blocks", "pblocks", 379 ) ) );

		actionNameList.add("Patron Type");
		subFuncMap.put( "Patron Type", new SubFunction( "&General", new EditGenrecAction(
				EditGenrecAction.ACTN_PATRONTYPE,       "&Patron Type", "fixnum1", 673 ) ) );

		boolean bDCBMode = ApplicationContext.Utils.systemIsDCB();
		if ( !bDCBMode ) {
			actionNameList.add("Pcode3");
			subFuncMap.put( "Pcode3", new SubFunction( "&General", new EditGenrecAction(
					EditGenrecAction.ACTN_PCODE3,			"Pcode &3", "fixnum3", 674 ) ) );
		}

		if ( !bDCBMode && EOFactory.getEOInt("pcode4_max", 0) > 0 ) {
			actionNameList.add("Pcode4");
			subFuncMap.put( "Pcode4", new SubFunction( "&General",new EditGenrecAction(
					EditGenrecAction.ACTN_PCODE4,			"Pcode &4", "fixnum4", 675 ) ) );
		}

		// Start Adding array type genrec actions
		Map<String,String> accel_map = new HashMap<String,String>();
		List<RecordType> list = new ArrayList<RecordType>(multivarfield.getRecordTypes());
		Collections.sort(list,new Comparator<RecordType>() {
				public int compare(RecordType o1, RecordType o2) {return o1.toString().compareTo(o2.toString());}
		});

		Iterator<RecordType> i = list.iterator();
		while(i.hasNext()) {
			RecordType rectype = i.next();
			List tags = multivarfield.getTags(rectype);
			int cnt = tags.size();
			for(int j=0; j < cnt; j++) {
				String tag = (String)tags.get(j);
				String filename = multivarfield.getFilename(rectype,tag);
				String rectype_title_display = rectype.getTitleDisplay();
				String raw_rectype_title_display = rectype.getRawTitleDisplay();

				String menu_name = rectype_title_display;
				int k = 0;
				int len = (raw_rectype_title_display.length() - 1);
				boolean prepend_accelerator = false;
				// pick the first character not yet used as an accelerator
				for(; k < len; k++) {
					String possible_accelerator = raw_rectype_title_display.substring(k,k+1);
					possible_accelerator = possible_accelerator.toUpperCase();
					if (accel_map.get(possible_accelerator) != null) continue;
					else {
						accel_map.put(possible_accelerator,possible_accelerator);
						if (raw_rectype_title_display.equals(rectype_title_display) == false) {
						  // Encoded
						  prepend_accelerator = true;
					    } else if (k == 0) {
							menu_name = "&" + rectype_title_display;
						} else {
							menu_name = rectype_title_display.substring(0,k);
							menu_name = menu_name + "&";
							menu_name = menu_name + rectype_title_display.substring(k);
						}
						break;
					}
				}

				prepend_accelerator = raw_rectype_title_display.equals(rectype_title_display) == false;
				String title = milstring.getInstance().format("%0%1 %2 %3",
						prepend_accelerator ?"(&"+Character.toUpperCase(raw_rectype_title_display.charAt(k))+") " : "",
						menu_name,
						varflds.getName(rectype,tag),
						milstring.getInstance().getString("List"));

				String name = milstring.getInstance().format("%0 %1 %2",
						menu_name,
						varflds.getName(rectype,tag),
						milstring.getInstance().getString("List"))
						.replace("&","");
				actionNameList.add(name);

				subFuncMap.put( name, new SubFunction( "&General", new ERMAuthorizedMVField(filename,title,name,getTopLevelFrame())));
			}
		}

		Collections.sort( actionNameList );
		for ( int index = 0; index < actionNameList.size(); index++ ) {

			SubFunction tempFunc = (SubFunction)subFuncMap.get( (String)actionNameList.get( index ) );
			actionMgr.add( tempFunc.getActionString(), tempFunc.getAction() );
		}

		actionNameList = null;
		subFuncMap = null;
	}

	protected void removeGeneralParamActions(iiiactionmanager actionMgr)
	{
		AppContext appContext = AppContext.getAppContext();
		if (appContext.getSystemType() == SystemType.CONTENT_PRO) {
			actionMgr.removeSubMenu("&Parameters", "&General");
			return;
		} else {
			actionMgr.remove( EditGenrecAction.ACTN_BRANCHES );
			actionMgr.remove( EditGenrecAction.ACTN_COUNTRY );
			actionMgr.remove( EditGenrecAction.ACTN_RLOCBLOC );
			actionMgr.remove( EditGenrecAction.ACTN_FIXCODES );
			actionMgr.remove( EditGenrecAction.ACTN_VAR_LENGTH_FIELDS);
			actionMgr.remove( EditGenrecAction.ACT_FIX_LENGTH_FIELD_NAMES);
			actionMgr.remove( EditGenrecAction.ACTN_INDEX_LABELS);
			actionMgr.remove( EditGenrecAction.ACTN_ITEMTYPES );
			actionMgr.remove( EditGenrecAction.ACTN_AGENCY );
			actionMgr.remove( EditGenrecAction.ACTN_LANGFILE );
			actionMgr.remove( EditGenrecAction.ACTN_MATTYPES_ICONS );
			actionMgr.remove(EditGenrecAction.ACTN_WEBLINKS);

			actionMgr.removeSubMenu( "&Parameters", "&General" );
		}
	}

	protected void addAcqParamActions( iiiactionmanager actionMgr ) {

		actionMgr.createSubMenu("&Parameters", "Ac&quisitions");
		actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_CLAIMCYCLE,        "&Claim Cycle Values", "claimcode", 661 ) );
		actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_EXTFUND,          "&External Fund Codes", "extfund", 662) );
		if( EOFactory.getEOBoolean("want_cur_conversion",false) ) {
			actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_FORCUR,           "&Foreign Currency Codes and Rates", "forcur", 663) );
		}
		if( EOFactory.getEOBoolean("has_vendws",false) ) {
			actionMgr.add( "Ac&quisitions", new iiiaction( "Inventory Express", "&Inventory Express" ) {
				public void actionPerformed(ActionEvent e) {
					VendWSSearchable.Utils.editParams(milmainpanel.this, getID());
				}
			});
		}
		actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_LIBID,            "Library SAN File", "libid", 665) );

		actionMgr.add("Ac&quisitions", new iiiaction( "Multiselection Groups", "Multiselection &Groups" ) {

			public void actionPerformed( ActionEvent e ) {

				user theUser = user.getCurrentUser();
				if ( (false == theUser.hasAuthorization(683)) && (null == theUser.getAuthorization( 683, milmainpanel.this ))) return;

				Dialog dialog = LimitedAmountAction.dialogMap.get( getID() );
				if (dialog != null && dialog.isEnabled()) {
					dialog.show();
				} else {

					if (LimitedAmountAction.dialogMap.size() >= 10)
						return;
					MSGEditor editor = new MSGEditor();
					editor.showDialog( milmainpanel.this.getTopLevelFrame(), LimitedAmountAction.dialogMap, getID() );
					dialog = editor.getDialog();
					LimitedAmountAction.dialogMap.put( getID(), dialog);
				}
			}
		});

		String libaddrName;
		// Prefer the Chinese libaddr file when present
        if (milstdprotocol.lookupFile("libaddr.chi") != null)
			libaddrName = "libaddr.chi";
        else
			libaddrName = "libaddr";

		if( AppContext.hasExpandedDataType4FixField("18") ) {
			user theUser = user.getCurrentUser();
			int editID;
			if ( theUser.hasAuthorization(664) ) {
				editID = 655;
			} else {
				editID = -1;
			}
			actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_RLOCBLOC,        "&Receiving and Billing Locations", "rlocbloc", editID) );
		} else {
			actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_LIBADDR,          "&RLOC-BLOC Addresses", libaddrName, 664) );
		}
		if( !EOFactory.getEOString( "has_usetax", "n" ).equals( "n" ) ) {
			actionMgr.add( "Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_USETAX,     "&Use Tax Rate", "usetax", 666) );
		}
		// START VALADD ---------------------------------------------------------------------------------------
		if( EOFactory.getEOBoolean( "has_valadd", false ) ) {
			actionMgr.add("Ac&quisitions", new EditGenrecAction( EditGenrecAction.ACTN_VALADD, "Value &Added", "valadd", 684 ) );
		}
		// END VALADD -----------------------------------------------------------------------------------------

		// START VENDOR MESSAGES -----------------------------------------------------------------------------
		if( EOFactory.getEOBoolean( "vendor_is_iiirecord", false ) ) {
			actionMgr.add("Ac&quisitions", new iiiaction("Edit Vendor Messages", "Vendor &Messages") {

				public void actionPerformed(ActionEvent e) {

					user theUser = user.getCurrentUser();
					if ( !theUser.hasAuthorization(682) && (null == theUser.getAuthorization(682, milmainpanel.this )) )
						return;

					Dialog dialog = LimitedAmountAction.dialogMap.get(getID());
					if (dialog != null && dialog.isEnabled()) {
						dialog.show();
					} else {

						if (LimitedAmountAction.dialogMap.size() >= 10)
							return;

						VendMesgPanel vendPanel = new VendMesgPanel();
						vendPanel.showDialog(milmainpanel.this.getTopLevelFrame(), LimitedAmountAction.dialogMap, getID());
						LimitedAmountAction.dialogMap.put(getID(), vendPanel.getDialog());
					}
				}
			});
		}
		// END VENDOR MESSAGES -----------------------------------------------------------------------------
		if (!EOFactory.getEOBoolean("has_webbridge", false) && !EOFactory.getEOBoolean("has_ppro", false)) {
			actionMgr.add("Ac&quisitions", new EditGenrecAction(EditGenrecAction.ACTN_WEBLINKS, "&Web Links", "revurl", 660));
		}

		if( EOFactory.getEOBoolean("has_webselect",false) ) {
			actionMgr.add("Ac&quisitions", new iiiaction( "WebWorks Selection Lists Review Files", "&WebWorks Selection Lists Review Files" ) {
				public void actionPerformed( ActionEvent e ) {

					user theUser = user.getCurrentUser();
					if ( (false == theUser.hasAuthorization(605)) && (null == theUser.getAuthorization( 605, milmainpanel.this )))
						return;

					Dialog dialog = LimitedAmountAction.dialogMap.get( getID() );
					if (dialog != null && dialog.isEnabled()) {
						dialog.show();
					} else {

						if (LimitedAmountAction.dialogMap.size() >= 10)
							return;
						WebSelectRevEditor wsRevEditor = new WebSelectRevEditor();
						wsRevEditor.showDialog( milmainpanel.this.getTopLevelFrame(), LimitedAmountAction.dialogMap, getID() );
						LimitedAmountAction.dialogMap.put( getID(), wsRevEditor.getDialog() );
					}
				}
			});
		}
	}

	protected void removeAcqParamActions( iiiactionmanager actionMgr )
	{
		actionMgr.remove( EditGenrecAction.ACTN_CLAIMCYCLE);
		actionMgr.remove( EditGenrecAction.ACTN_EXTFUND);
		actionMgr.remove( EditGenrecAction.ACTN_FUNDMAINT);
		actionMgr.remove( EditGenrecAction.ACTN_FORCUR);
		actionMgr.remove( EditGenrecAction.ACTN_LIBADDR);
		actionMgr.remove( EditGenrecAction.ACTN_LIBID);
		actionMgr.remove( EditGenrecAction.ACTN_USETAX);
		actionMgr.remove( EditGenrecAction.ACTN_WEBLINKS);
		actionMgr.remove( EditGenrecAction.ACTN_VALADD);

		actionMgr.removeSubMenu( "&Parameters", "Ac&quisitions" );
	}

	protected void addCatParamActions( iiiactionmanager actionMgr )
	{
		actionMgr.createSubMenu( "&Parameters", "Cata&loging" );

		//special field codes
		actionMgr.add("Cata&loging", new EditGenrecAction( EditGenrecAction.ACTN_SPCODES,     "&Special Field Codes", "spcodes", -1) );
		if (milstdprotocol.jloadDoesFileExist("", "spcodes.chimarc"))
			actionMgr.add("Cata&loging", new EditGenrecAction( EditGenrecAction.ACTN_SPCODES_CHIMARC,     "Special Field Codes (&Chinese MARC)", "spcodes.chimarc", -1) );
		if (milstdprotocol.jloadDoesFileExist("", "spcodes.kormarc"))
			actionMgr.add("Cata&loging", new EditGenrecAction( EditGenrecAction.ACTN_SPCODES_KORMARC,     "Special Field Codes (&Korean MARC)", "spcodes.kormarc", -1) );
		if (milstdprotocol.jloadDoesFileExist("", "spcodes.unimarc"))
			actionMgr.add("Cata&loging", new EditGenrecAction( EditGenrecAction.ACTN_SPCODES_UNIMARC,     "Special Field Codes (&UNIMARC)", "spcodes.unimarc", -1) );

		// Special field defaults
		actionMgr.add("Cata&loging", new EditGenrecAction( EditGenrecAction.ACTN_SPFLDDEFAULTS,     "S&pecial Field Defaults", "spflddefaults", 669 ) {
			public void actionPerformed(ActionEvent e) {
				spfld.getInstance(" ").getDefaultContent(' ', RecordType.BIB, "008");				// Initialize 008 behavior before showing dialog
		        super.actionPerformed(e);
			}
		});
	}

	protected void removeCatParamActions( iiiactionmanager actionMgr )
	{
		// Special fields
		actionMgr.remove( EditGenrecAction.ACTN_SPCODES);
		actionMgr.remove( EditGenrecAction.ACTN_SPCODES_CHIMARC);
		actionMgr.remove( EditGenrecAction.ACTN_SPCODES_KORMARC);
		actionMgr.remove( EditGenrecAction.ACTN_SPCODES_UNIMARC);
		actionMgr.remove( EditGenrecAction.ACTN_SPFLDDEFAULTS);

		actionMgr.removeSubMenu( "&Parameters", "Cata&loging" );
	}

	protected void addCircParamActions( iiiactionmanager actionMgr ) {

		actionMgr.createSubMenu( "&Parameters", "C&irculation" );
		boolean bDCBMode  			= ApplicationContext.Utils.systemIsDCB();
		boolean hasTransitBox		= EOFactory.getEOBoolean( "has_transitbox", false );

		if ( !bDCBMode && EOFactory.getEOBoolean("sip2_mediatypes", false )) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_SIP2MEDIATYPES,	  "Automated Self Check-out Media Types (&8)", 	 "sip2mediatypes", 		373, 387 ));
		}

		if ( !bDCBMode && EOFactory.getEOBoolean("has_sip2selfcheck", false )) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_AUTOSELFCHECKMSGS,	"Automated Self Check-out Messages (&5)", 	 "sip2selfcheck", 		373, 387 ));
		}

		boolean hasMilBook = EOFactory.getEOBoolean("has_mil_booking", false);
		String sPrepEo = EOFactory.getEOString("prep_bookings", "false");
		if ( !bDCBMode && hasMilBook && (sPrepEo != null) && (sPrepEo.regionMatches(true, 0, "true", 0, 4)) ) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_BOOKINGSPREP,		"Boo&kings Preparation",	 "prepbooking", 		373, 390 ));
		}
		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_BRANCHADDR,		"&Branch Addresses",      "braddr", 				373, 668) );
		if ( !bDCBMode && EOFactory.getEOBoolean("has_milcollect", false )) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_COLAGENCY,		"Collection Agenc&y Settings",	 "colagency", 		373, 700 ));
		}

		if ( !bDCBMode && (EOFactory.getEOInt("crosstype", 0) > 0) ) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_CROSSTYPE,	"Cross Types (&x)",	 "crosstype", 		373, 702 ));
		}

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_DAYS_CLOSED,		    "&Days Closed",			      "dclosed", 				373, 374) );

		if ( !bDCBMode && !EOFactory.getEOString("has_doublecheck", "").equals("") )
			actionMgr.add("C&irculation",    new EditGenrecAction( EditGenrecAction.ACTN_DEPOSITCOLMAP,	        "Deposit &Collection Map",	"depositcolmap", 		373, 386) );

		actionMgr.add("C&irculation",    new EditGenrecAction( EditGenrecAction.ACTN_EMAILSUBJECT,		"&Email Subject",	"emailsubject", 		373, 701) );

		if ( !bDCBMode && EOFactory.getEOBoolean("has_firm_rec", false )) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_FIRMFILE,		 	    "&Firm Patrons",           "firmfile", 			373, 672) );
		}

		char floatLocTagValue  = EOFactory.getEOChar("float_loc_tag", '\u0000');
		// float location tag must be a lowercase letter
		if ( !bDCBMode && (floatLocTagValue > (char) 0x60) && (floatLocTagValue < (char) 0x7B) ) {
			actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_FLOATDET_TABLE,		"Flo&at Determiner Table",	"floatdet", 			373, 676) );
		}

		if ( !bDCBMode && EOFactory.getEOBoolean("has_shipshelf", false )) {
			actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_SHIPLOC,		    "Held Item Deli&very Locations",	"shiploc", 		373, 687) );
		}

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_HOLDSHELFMAP,		"&Hold Pickup Locations",	"holdshelfmap", 			373, 384) );

		if ( !bDCBMode && EOFactory.getEOBoolean("dp2007_puralertcon", false))
			actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_HOLD_THRESHOLDS,		"Hold Thresholds (&7)",	"holdthresholds", 			373, 388) );

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_HOURS_OPEN,		            "Hours &Open",			"libhours", 			373, 375) );

		if (!bDCBMode && EOFactory.getEOBoolean("patron_lang_pref", false)) {
			actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_LANGPREF,		            "Language Preference (&1)",			"langpref", 			-1 ) );
		}

		if( !bDCBMode && !EOFactory.getEOBoolean("pickup_priority", false )) {
			actionMgr.add("C&irculation",    new EditGenrecAction( EditGenrecAction.ACTN_LIB_PRIORITY,       "&Library Priority",         "libpriority",        373, 378) );
		}

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_LOANRULE_DET,	    "Loan R&ule Determiner",	"ruledet", 			373, 377) );

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_LOANRULES,			"Loan &Rules",				"loanrule", 		373, 376) );

		if (!bDCBMode && milstdprotocol.fileExists("data/socilorg")) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_ORGRECORDS,		    "Organi&zation Records",	"socilorg", 	 		373, 688) );
		}

		if( EOFactory.getEOBoolean( "payment_data", false )) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_PAYMENTTYPE,		"Payment Types (&6)",	"finespaidtypes", 		373, 312) );
		}

		if ( !bDCBMode && EOFactory.getEOBoolean("predef_charges", false )) {
			actionMgr.add("C&irculation",   new EditGenrecAction( EditGenrecAction.ACTN_PREDEF_CHARGES,	"Predefined Charges (&2)",	"predef_charges", 		373, 382)  );
		}

		if ( !bDCBMode && !EOFactory.getEOString("has_mobile", "").equals("") ) {
			actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_PREDEF_ROUTES,				"Predefined Route&s", "mobileroutes", 373, 383 ) );
		}

		if( !bDCBMode && EOFactory.getEOBoolean("has_sms", false )) {
			actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_SMS_TEXT,			"SMS Te&xt",	"smstext", 		373, 339) );
		}

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_STATGROUP_MAINT,		"Stat&istical Group Maintenance",	"statname", 				373, 689) );

		actionMgr.add("C&irculation", 	 new EditGenrecAction( EditGenrecAction.ACTN_CIRC_TEXT,			"&Text of Circulation Notices",	"circtext", 			373, 380) );

		if ( !bDCBMode ) {
		actionMgr.add("C&irculation",    new EditGenrecAction( EditGenrecAction.ACTN_RESHELVETIME,			"Ti&me to Reshelve",	"reshelve", 	373, 381)  );

		actionMgr.add("C&irculation",    new EditGenrecAction( EditGenrecAction.ACTN_TIME2HOLD,			"Time to Holdshel&f",	"time2hold", 		373, 381)  );
		}

		if( hasTransitBox ) {
			actionMgr.add("C&irculation",	 new EditGenrecAction( EditGenrecAction.ACTN_TRANSITBOXES,	"Transit Boxes",		"transitboxes", 		373, 338) );
		}
	}

	protected void removeCircParamActions( iiiactionmanager actionMgr ) {

		actionMgr.remove( EditGenrecAction.ACTN_BRANCHADDR);
		actionMgr.remove( EditGenrecAction.ACTN_CIRC_TEXT);
		actionMgr.remove( EditGenrecAction.ACTN_DAYS_CLOSED);
		actionMgr.remove( EditGenrecAction.ACTN_DEPOSITCOLMAP);
		actionMgr.remove( EditGenrecAction.ACTN_FIRMFILE);
		actionMgr.remove( EditGenrecAction.ACTN_PAYMENTTYPE);
		actionMgr.remove( EditGenrecAction.ACTN_FLOATDET_TABLE);
		actionMgr.remove( EditGenrecAction.ACTN_HOLDSHELFMAP);
		actionMgr.remove( EditGenrecAction.ACTN_HOLD_THRESHOLDS);
		actionMgr.remove( EditGenrecAction.ACTN_HOURS_OPEN);
		actionMgr.remove( EditGenrecAction.ACTN_LIB_PRIORITY);
		actionMgr.remove( EditGenrecAction.ACTN_LOANRULES);
		actionMgr.remove( EditGenrecAction.ACTN_PREDEF_CHARGES);
		actionMgr.remove( EditGenrecAction.ACTN_PREDEF_ROUTES );
		actionMgr.remove( EditGenrecAction.ACTN_BOOKINGSPREP);
		actionMgr.remove( EditGenrecAction.ACTN_SIP2MEDIATYPES);
		actionMgr.remove( EditGenrecAction.ACTN_AUTOSELFCHECKMSGS);
		actionMgr.remove( EditGenrecAction.ACTN_RESHELVETIME);
		actionMgr.remove( EditGenrecAction.ACTN_TIME2HOLD);
		actionMgr.remove( EditGenrecAction.ACTN_TRANSITBOXES);
		actionMgr.remove( EditGenrecAction.ACTN_LOANRULE_DET);
		actionMgr.remove( EditGenrecAction.ACTN_SHIPLOC);
		actionMgr.remove( EditGenrecAction.ACTN_ORGRECORDS );
		actionMgr.remove( EditGenrecAction.ACTN_STATGROUP_MAINT );
		actionMgr.remove( EditGenrecAction.ACTN_COLAGENCY );
		actionMgr.remove( EditGenrecAction.ACTN_CROSSTYPE );
		actionMgr.remove( EditGenrecAction.ACTN_EMAILSUBJECT );

		actionMgr.remove( EditGenrecAction.ACTN_LANGPREF );

		actionMgr.removeSubMenu( "&Parameters", "C&irculation" );
	}

	protected void addProgRegParamActions( iiiactionmanager actionMgr ) {

		actionMgr.createSubMenu( "&Parameters", "&Program Registration" );

		if ( EOFactory.getEOBoolean("patron_lang_pref", false) )
			actionMgr.add("&Program Registration",	 new EditGenrecAction( EditGenrecAction.ACTN_LANGPREF,		            "Language Preference (&1)",			"langpref", 			-1) );

		actionMgr.add("&Program Registration",    new EditGenrecAction( EditGenrecAction.ACTN_PELIGIBILITY,			"Patron &Eligibility",	"eligibility", 	775) );
		actionMgr.add("&Program Registration",    new EditGenrecAction( EditGenrecAction.ACTN_PREDEF_EMAIL_TEXT,			"Predefined Broadcast Email &Text",	"programalert", 	774) );
		actionMgr.add("&Program Registration",    new EditGenrecAction( EditGenrecAction.ACTN_PROGRAM_TYPE,			"Pro&gram Type",	"fixnum6", 	776) );
	}

	protected void removeProgRegParamActions( iiiactionmanager actionMgr ) {

		actionMgr.remove( EditGenrecAction.ACTN_BRANCHADDR);
		actionMgr.remove( EditGenrecAction.ACTN_DAYS_CLOSED);
		actionMgr.remove( EditGenrecAction.ACTN_HOURS_OPEN);
		actionMgr.remove( EditGenrecAction.ACTN_PREDEF_EMAIL_TEXT);
		actionMgr.remove( EditGenrecAction.ACTN_PROGRAM_TYPE);
		actionMgr.remove( EditGenrecAction.ACTN_STATGROUP_MAINT);
		actionMgr.remove( EditGenrecAction.ACTN_LANGPREF);

		actionMgr.removeSubMenu( "&Parameters", "&Program Registration" );
	}

	protected void addWebParamActions( iiiactionmanager actionMgr ) {

		List<EditGenrecAction> actions = new ArrayList<EditGenrecAction>();
		EditGenrecAction actn;

		if (milstdprotocol.fileExists("data/forward")) {
			actn = new EditGenrecAction(EditGenrecAction.ACTN_RESOURCETABLE, "&Forward Table", "forward", 696);
			actn.setDataFile(null);
			actions.add(actn);
		}

		if( milstdprotocol.fileExists("data/wam_ip_unverified")) {
			actn = new EditGenrecAction(EditGenrecAction.ACTN_UNVERIFIED_PATTABLE,"&Unverified Patron Table", "wam_unver", 697);
			actn.setDataFile(null);
			actions.add(actn);
		}

		if( milstdprotocol.fileExists("data/wam_ip_verified")) {
			actn = new EditGenrecAction(EditGenrecAction.ACTN_VERIFIED_PATTABLE, "&Verified Patron Table", "wam_ver", 698);
			actn.setDataFile(null);
			actions.add(actn);
		}

		if (milstdprotocol.fileExists("data/wamblocks")) {
			actn = new EditGenrecAction(EditGenrecAction.ACTN_WAMBLOCKS, "&WAM Blocks", "wamblocks", 696);
			actn.setDataFile(null);
			actions.add(actn);
		}

		if( !actions.isEmpty()) {
			actionMgr.createSubMenu( "&Parameters", "&Web Access Management" );
			int cnt = actions.size();
			for( int i=0; i < cnt; i++ ) {
				actionMgr.add( "&Web Access Management", (iiiaction) actions.get(i));
			}
		}
	}

	protected void removeWebParamActions( iiiactionmanager actionMgr ) {

		actionMgr.remove( EditGenrecAction.ACTN_WAMBLOCKS );
		actionMgr.remove( EditGenrecAction.ACTN_RESOURCETABLE );
		actionMgr.remove( EditGenrecAction.ACTN_UNVERIFIED_PATTABLE );
		actionMgr.remove( EditGenrecAction.ACTN_VERIFIED_PATTABLE );
		actionMgr.removeSubMenu( "&Parameters", "&Web Access Management" );
	}


	protected void addSerParamActions( iiiactionmanager actionMgr ) {

		List<iiiaction> actions = new ArrayList<iiiaction>();
		actions.add( new EditGenrecAction(EditGenrecAction.ACTN_BOXLABELS, "&Box Status Labels", "boxlabels", 659 ));

		if( EOFactory.getEOBoolean( "has_text2hold", false )) {
			actions.add(new EditGenrecAction(EditGenrecAction.ACTN_TEXT2HOLD, "&Holdings Update Identifiers", "text2holdids" , 695) );
		}

		// The mode list (SierraModes) is built under the unified client's main panel only.
		NavMode mode = (this instanceof milcircmainpanel) ? SierraModesFactory.getModeByClassName("com.taltalix.SerialsECheckinMode") : null;
		if( mode != null && mode.isEnabled() ) {
			actions.add( new iiiaction( "vendoradmin", "&Vendor Administration" ) {
				public void actionPerformed(ActionEvent e) {
					if (LimitedAmountAction.dialogMap.size() >= 10)
						return;

					Dialog dialog = LimitedAmountAction.dialogMap.get(getID());
					if (dialog != null && dialog.isEnabled()) {
						dialog.show();
					} else {
						if (LimitedAmountAction.dialogMap.size() >= 10)
							return;

						VendorManagerPanel vendorManagerPanel = new VendorManagerPanel();
						vendorManagerPanel.showDialog(milmainpanel.this, LimitedAmountAction.dialogMap, getID());

						LimitedAmountAction.dialogMap.put(getID(), vendorManagerPanel.getDialog() );
					}
				}
			});

		}

		if( !actions.isEmpty()) {

			actionMgr.createSubMenu( "&Parameters", "Se&rials" );
			int cnt = actions.size();
			for( int i=0; i < cnt; i++ ) {

				actionMgr.add( "Se&rials", (iiiaction) actions.get(i));
			}
		}
	}

	protected void removeSerParamActions( iiiactionmanager actionMgr ) {

		actionMgr.remove( EditGenrecAction.ACTN_TEXT2HOLD );
		actionMgr.removeSubMenu( "&Parameters", "Se&rials" );
	}


	protected void addERMParamActions( iiiactionmanager actionMgr ) {

		HashMap<String,String> accel_map = new HashMap<String,String>();

		if( !EOFactory.getEOBoolean("has_erm",false) ) { return; }

		actionMgr.createSubMenu( "&Parameters", "&ERM" );

		actionMgr.add("&ERM", new BatchHoldingsUpdatePanel(this));

		accel_map.put( "A" , "A" );

		actionMgr.add("&ERM", new EditGenrecAction( EditGenrecAction.ACTN_ERM_TICKLER,           "&ERM Tickler", "ermtickler", 690) );

		accel_map.put( "E" , "E" );

		actionMgr.add("&ERM", new EditGenrecAction( EditGenrecAction.ACTN_ERM_AUTOSTAT,   "ERM AutoStat &Configuration",       "autostat", 685) );

		accel_map.put( "C" , "C" );
	}

	protected void removeERMParamActions( iiiactionmanager actionMgr ) {

		actionMgr.remove( EditGenrecAction.ACTN_ERM_TICKLER );
		actionMgr.removeSubMenu( "&Parameters", "&ERM" );
	}

	protected void addINNReachParamActions( iiiactionmanager actionMgr ) {
		boolean bSubMenuCreated = false;

		if(AppContext.isCentral()) {
			actionMgr.createSubMenu( "&Parameters", "I&NN-Reach" );
			bSubMenuCreated = true;

			if (milstdprotocol.lookupFile( "dlruledet" ) != null) {
				actionMgr.add( "I&NN-Reach", new EditGenrecAction( EditGenrecAction.ACTN_PUA_LOANRULEDET, "&PUA Loan Rule Determiner", "dlruledet", 691 ) );
			}

			actionMgr.add( "I&NN-Reach", new EditGenrecAction( EditGenrecAction.ACTN_REQUESTBAL, "&Request Balance", "irreqpriority", 692 ) );
			actionMgr.add( "I&NN-Reach", new EditGenrecAction( EditGenrecAction.ACTN_ITEMTYPEMAP, "&Item Type Mapping", "itemmap", 693 ) );
			actionMgr.add( "I&NN-Reach", new EditGenrecAction( EditGenrecAction.ACTN_PATRONTYPEMAP, "Patron &Type Mapping", "patronmap", 694 ) );
		}
		if(AppContext.isINNReachable()) {
			if ( !bSubMenuCreated ) {
				actionMgr.createSubMenu( "&Parameters", "I&NN-Reach" );
				bSubMenuCreated = true;
			}

			String centralList = MildataProtocols.getEnv("ILLCENTRAL");
			System.out.println("ILLCENTRAL = " + centralList);
			String IIIDB = milstdprotocol.getIIIDBFromServer();

			if( centralList != null && !centralList.isEmpty()) {

				String[] centrals = centralList.split(":");
				for(String name : centrals) {
					if (milstdprotocol.fileExists(IIIDB + "/data/iragencymap." + name)) {
						actionMgr.add("I&NN-Reach", new EditGenrecAction( EditGenrecAction.ACTN_IRAGENCYMAP + "_" + name,
								"InnReach Agency Mapping - " + name, "iragencymap", "iragencymap." + name,
								794 ));
					}
				}
			}

			if(milstdprotocol.fileExists(IIIDB + "/data/iragencymap")) {
				actionMgr.add("I&NN-Reach", new EditGenrecAction( EditGenrecAction.ACTN_IRAGENCYMAP, "InnReach Agency Mapping", "iragencymap", 794 ));
			}
		}
	}

	protected void removeINNReachParamActions( iiiactionmanager actionMgr ) {

		actionMgr.remove( EditGenrecAction.ACTN_PUA_LOANRULEDET );
		actionMgr.remove( EditGenrecAction.ACTN_REQUESTBAL );
		actionMgr.remove( EditGenrecAction.ACTN_ITEMTYPEMAP );
		actionMgr.remove( EditGenrecAction.ACTN_PATRONTYPEMAP );
		actionMgr.remove( EditGenrecAction.ACTN_IRAGENCYMAP );

		if (AppContext.isINNReachable()) {

			String centralList = MildataProtocols.getEnv("ILLCENTRAL");
			String IIIDB = milstdprotocol.getIIIDBFromServer();

			if (centralList != null && !centralList.isEmpty()) {
				String[] centrals = centralList.split(":");
				for (String name : centrals) {

					System.out.println(IIIDB + "/data/iragencymap." + name + " exists");
					actionMgr.remove(EditGenrecAction.ACTN_IRAGENCYMAP + "_" + name);
				}
			}

			actionMgr.removeSubMenu( "&Parameters", "I&NN-Reach" );
		}
	}

	protected void addWebCatParamActions( iiiactionmanager actionMgr ) {

		if( EOFactory.getEOBoolean( "has_webcat_config" , false ) ) {
			actionMgr.createSubMenu( "&Parameters", "&Web Cataloging" );
			actionMgr.add("&Web Cataloging", new iiiaction("editConfig","&Edit Record Config") {
				public void actionPerformed(ActionEvent e) {
					EditConfigEditor.show(milmainpanel.this);
				}
			});
		}
	}

	protected void removeWebCatParamActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(EditGenrecAction.ACTN_EDITCONFIG);
		actionMgr.removeSubMenu( "&Parameters", "&Web Cataloging" );
	}

	private void showManagerOptDialog(final loginOptions options) {

		if (m_ManagerOptPanel == null) {

			m_ManagerOptPanel = optionscache.createManagerOptEditor();
			m_ManagerOptPanel.startPanel();
			// Use escape to close.
			computil.registerEscape(m_ManagerOptPanel);
		}

		String username = options.getUserName();
		m_ManagerOptPanel.reset(options);
		String sTitle = milstring.getInstance().format("Options For %0 Login",username);
	    final iiidialog dlg = new iiidialog(AppContext.getAppContext().getMainPanel().m_Frame, sTitle, true);
		dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    dlg.setResizable(true);
		iiipanel p = new iiipanel(new BorderLayout());
	    p.add(m_ManagerOptPanel,BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();

		JButton btn = computil.getJButton("&OK");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    if (m_ManagerOptPanel.exit()) {
			        m_ManagerOptPanel.getOptionsFile();
			        if (!options.save()) {
			            System.err.println("milmainpanel.java:  Unable to save options.  Please try again.");
			        }
			        loginManagerUpdated(true);
			        dlg.setVisible(false);
			    }
			}
		});
	    buttonPanel.add(btn);
		btn = computil.getJButton("&Cancel");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        dlg.setVisible(false);
			}
		});
	    buttonPanel.add(btn);

	    p.add(buttonPanel,BorderLayout.SOUTH);


		dlg.setIiipanel(p);
		dlg.pack();
		computil.centerWindow(dlg);
		dlg.setVisible(true);
		dlg.dispose();
	}

	protected final void showLoginManager() {

			milstring    ms = milstring.getInstance();
	    	user         theUser = user.getCurrentUser();
	        authfunc function = authfunc.getFunction( 187, "use the Login Manager" );
	        user         currentUser = theUser;
	        if( (theUser = theUser.getAuthorization( function , this )) == null ) {
	        	if( currentUser != null && !currentUser.getAuthorizationWasCancelled() ) {
					milmsgbox dlg = new milmsgbox( ms.getString("Security Error"));
	        		dlg.addMessage( ms.getString("You do not have the necessary login options to perform this operation.") );
					dlg.showDialog(m_Frame);
					return;
	        	}
				return;
	        }

		String userName = AppContext.getAppContext().getLogin();
	    	loginOptions options;

		if (userName==null || userName.equals("")) {
			return;
	    	}
		else {
			options = optionscache.getInstance(userName);

			showManagerOptDialog(options);

			setAuthorization();
			Runnable r = new Runnable() {
				public void run() {
					revalidate();
					repaint();
				}
			};
			SwingUtilities.invokeLater(r);
			}
	}

/**
 * Called after a keyboard timeout when the session is not exited; subclasses may reset the display.
 */

	protected void showBlankPanel() {};

/**
 * Called after a keyboard timeout when the session is not exited; subclasses may offer a way to choose a function.
 */

	protected void addChooseAFunctionOption() {};

	protected boolean sierraCanQuitMode() { return true; };

	protected void initialsChanged() {};

	//Gets called after the login manager is updated
	protected void loginManagerUpdated(boolean refreshModesAndApps ) {
		loginManagerUpdated( refreshModesAndApps, true );
	}

	//Gets called after the login manager is updated
	protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView ) {

		m_UserOpts = optionscache.getInstance(); //update the options so that they reflect the changes
		boxmodel.setBoxColors(getLoginOptions());
		RecordStyleContext.updateContexts();
		updateTableTooltipsEnabled();
	}

	public void unlockUoptionsFile() {
		milstdprotocol.unlockFile("uoptions");
	}

	public List getAllModes() { return Collections.EMPTY_LIST; }
	protected static AppMode createAppMode(OptionKey optionKey, String sActionID, String sActionName, String sDesc) {

		return new AppModeImpl(optionKey, sActionID, sActionName, sDesc);
	}

	protected static class AppModeImpl implements AppMode  {

		private OptionKey m_optionKey;
		private String m_sActionID;
		private String m_sActionName;
		private String m_sDesc;
		private String m_sI18NDesc;
		private String m_sParentMenu = "Default";

		protected AppModeImpl(OptionKey optionKey) {
			this(optionKey, "", "", "");

		}

		protected AppModeImpl(OptionKey optionKey, String sActionID, String sActionName, String sDesc) {
			m_optionKey = optionKey;
			m_sActionID = sActionID;
			m_sActionName = sActionName;
			m_sDesc = sDesc;
		}

		public boolean isAvailable() { return true; }

		public boolean isEnabled() { return isAvailable(); }

		public OptionKey getOptionKey() { return m_optionKey; }

		public String getActionID() {
			return m_sActionID;
		}

		public String getActionName() {
			return m_sActionName;
		}

		public String getDescription() {

			if (m_sI18NDesc == null) {
				m_sI18NDesc = milstring.getInstance().getString(m_sDesc);
			}
			return m_sI18NDesc;
		}

		public String getParentMenu() {
			return m_sParentMenu;
		}

		public void setParentMenu(String sParentMenu) {
			m_sParentMenu = sParentMenu;
		}
	}

	public static class NavModeImpl extends AppModeImpl implements NavMode {

		private String name;
		private SwingWorker loader;
		private Object panel;
		private String panelName;
		private String requestedSubMode = null;
		private HashSet m_AuthList; // authfunc entries and authfunc.Grouping markers from setPermissions()
		protected milcircmainpanel m_MainPanel;

		protected NavModeImpl(OptionKey optionKey)
		{
			super(optionKey);
		}

		protected NavModeImpl(OptionKey optionKey, String sActionID, String sActionName, String sDesc)
		{
			super(optionKey, sActionID, sActionName, sDesc);
		}

		protected NavModeImpl(OptionKey optionKey, MessageKey actionID, MessageKey actionName, MessageKey desc)
		{
			this(optionKey, actionID.english(), actionName.english(), desc.english());
		}

		public boolean isEnabled() {
			return isAvailable();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void createLoader() {
		}

		public SwingWorker getLoader() {
			return loader;
		}

		public Object buildPanel() {
			return panel;
		}

		public Object getPanel() {
			return panel;
		}

		public void setPanel(Object panel) {
			this.panel = panel;
		}

		public String getPanelName() {
			return panelName;
		}

		public void setPanelName(String panelName) {
			this.panelName = panelName;
		}

		public boolean getFrameRequired() {
			return false;
		}

		public void setFrame(JPanel panel) {
		}

		public boolean hasSpecialQuitTest() {
			return false;
		}

		public boolean performSpecialQuitTest() {
			return true;
		}

		public boolean availableInReadOnlyMode() {
			return true;
		}

		public boolean canQuitByTimeOut() { return true; }

		public boolean doQuit() {
			return true;
		}

		public boolean doExit() {
			return true;
		}

		public OptionKey getImage() {
			return null;
		}

		public boolean hasSpecialOperation() {
			return false;
		}

		public void performSpecialOperation() {
		}

		public boolean hasLoginManagerUpdatedOperation() {
			return false;
		}

		public void performLoginManagerUpdatedOperation() {

		}

		public boolean hasInitialsChangedOperation() { return false; }

		public void performInitialsChangedOperation() {};

		public boolean authorizationRequiredToEnter() { return getPermissionsListToEnter() != null; }

		public HashSet<authfunc> getPermissionsListToEnter() {
			// Built once from what setPermissions() adds; no entries means no authorization needed.
			if (m_AuthList == null) {
				m_AuthList = new HashSet();
				setPermissions();
			}
			return m_AuthList.isEmpty() ? null : m_AuthList;
		}

		/** Subclasses add the permissions needed to enter with addAuth and addGrouping. */
		protected void setPermissions() {}

		protected void addAuth(int[] ids) {
			for (int id : ids)
				m_AuthList.add(authfunc.getFunction(id));
		}

		protected void addGrouping(authfunc.Grouping grouping) {
			m_AuthList.add(grouping);
		}

		public void setRequestedSubModeName(String name)
		{
			requestedSubMode = name;
		}

		public void updateProperty(String propName, Object newValue) {
		}

		public void clear() {}

		public void requestFocus() {}

		public void refresh()
		{
			/* no action */
		}

		public boolean hasSpecialInitializationTest()
		{
			return false;
		}

		public boolean performSpecialInitializationTest()
		{
			return true; /* default is successful */
		}

		public boolean hasBuildPanelInitializationTest()
		{
			return false;
		}

		public boolean performBuildPanelInitializationTest()
		{
			return true;
		}

		public boolean hasSubMode() {
			return false;
		}

		public boolean isSubMode() {
			return false;
		}

		public boolean hasSpecialNavbarLabel()
		{
			return false;
		}

		public String getSpecialNavbarLabel()
		{
			return null;
		}

		public boolean hasSpecialSubNavbarLabel()
		{
			return false;
		}

		public String getSpecialSubNavbarLabel()
		{
			return null;
		}

		public boolean hasPreShowCardOperations() { return false; };

		public void doPreShowCardOperations() {};

		@Override
		public boolean isDataNeededAtCentral() {
			return false;
		}

		@Override
		public boolean sendDataNeededToCentral() {
			return true;
		}
	}

	protected static class CreateListsMode extends AppModeImpl {
		protected CreateListsMode() {
			super(OptionKey.CREATE_LISTS_MODE,
					"Create &Lists",
					"Create &Lists",
					"Create Lists Functions");
		}
		@Override
		public boolean isAvailable() {
			return EOFactory.getEOBoolean("has_milbool", true);
		}
	}

	public static class SchedulerMode extends AppModeImpl {
		public SchedulerMode() {
			super(OptionKey.SCHEDULER_MODE,
					"&Scheduler",
					"&Scheduler",
					"&Scheduler");
		}
		@Override
		public boolean isAvailable() {
			return SchedulerDatabase.isSchedulerAvailable(
					ApplicationContext.Registry.lookup());
		}
	}

	public static class TaskBuilderMode extends AppModeImpl {
		public TaskBuilderMode() {
			super(OptionKey.TASK_BUILDER_MODE,
					"T&ask Builder",
					"T&ask Builder",
					"T&ask Builder");
		}
		@Override
		public boolean isAvailable() {
			return SchedulerDatabase.isTaskBuilderAvailable(
					ApplicationContext.Registry.lookup());
		}
	}

	public static class SchedulerHistoryMode extends AppModeImpl {
		public SchedulerHistoryMode()
		{
			super(OptionKey.SCHED_HISTORY_MODE,
					"&Job History",
					"&Job History",
					"&Job History");
		}
		@Override
		public boolean isAvailable() {
			return SchedulerDatabase.isSchedulerAvailable(
					ApplicationContext.Registry.lookup());
		}
	}

	protected static class CreateDeleteRecsMode extends AppModeImpl {
		protected CreateDeleteRecsMode() {
			super(OptionKey.DELETE_RECS_MODE,
					"Delete Records (&1)",
					"Delete Records (&1)",
					"Delete Records");
		}
		@Override
		public boolean isAvailable() {
			return EOFactory.getEOBoolean("dp2_mil_deleterecs", false);
		}
	}

	public static class URLCheckMode extends AppModeImpl {
		public URLCheckMode(){
			super(OptionKey.URLCHECK_MODE,
					"URL Chec&ker",
					"URL Chec&ker",
					"URL Checker Functions");
		}
		@Override
		public boolean isAvailable() {
			return EOFactory.getEOBoolean("has_urlcheck", false);
		}

		public iiipanel createPanel(){
			if(EOFactory.getEOBoolean("has_urldb", false))
				return new URLDBReportPanel();
			else
				return new URLCheckPanel();
		}
	}

	protected void playSound(String sFilename) {

		String sSystemSounds = getManagerOption(OptionKey.SYSTEM_SOUNDS);
		if( sSystemSounds == null || sSystemSounds.equals( "disabled" )) return;
		if( sSystemSounds.equals( "system_default" ))
		{
			beep();
			return;
		}

		if( (sFilename != null) && (sFilename.length() > 0) ) {
			iiiaudioclip ac = new iiiaudioclip( sFilename );
			if( ac != null ) ac.play();
		}
	}

	protected void beep()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
						Toolkit.getDefaultToolkit().beep();
				}
				catch( Exception e )
				{
						// shouldn't happen, but just in case
						System.err.println( "System beep exception: " + e );
						e.printStackTrace();
				}
			}
		}.start();
	}
	public void cursorEvent( cursorevent e )
	{
		int nID = e.getID();

		if ( nID == 1 )
			m_Frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

		if ( nID == 2 )
			m_Frame.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
	}

	public void progressdlgAction( progressdlgevent e ) {

		if (e.getID() == 1)
		{
			AppContext.IS_EXITING = true;
			if (AppContext.getAppContext().getMainPanel()!=null)
				AppContext.getAppContext().getMainPanel().doExit();
			System.out.println("Login Canceled");
		}

	}

	@Override
	public void fatalErrorOccurred(final String[] messages) {
		if (AppContext.IS_EXITING) {
			return;
		}

		// Run core dumper on new thread so it doesn't hurt the UI
		new Thread(CoreDumper.forFileNamed("sierra.dump")).start();

		Runnable r = new Runnable() {
			@Override
			public void run() {
				milmsgbox dlg = new milmsgbox("Error");
				int len = messages.length;
				for (int i = 0; i < len; i++) {
					dlg.addMessage(messages[i]);
				}
				dlg.showDialog(milmainpanel.this);
				try {
					doExit();
				} catch (Exception ex) {
					System.err.println("Failed Exit");
					ex.printStackTrace();
					System.exit(-1);
				}
				System.err.println("Exiting on fatal error");
				System.exit(1);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public class SubFunction {
		private String actionString = null;
		private iiiaction action = null;

		public SubFunction() {
		}

		public SubFunction(String actionString, iiiaction action) {
			this.action = action;
			this.actionString = actionString;
		}

		public String getActionString() {
			return actionString;
		}

		public iiiaction getAction() {
			return action;
		}
	}

	protected class EditGenrecAction extends iiiaction implements LimitedAmountAction {
        public static final String ACTN_INDEX_LABELS            = "indexLabels";
        public static final String ACT_FIX_LENGTH_FIELD_NAMES   = "fixedLengthFieldNames";
        public static final String ACTN_VAR_LENGTH_FIELDS       = "varLengthFields";
        public static final String ACTN_BRANCHES 			    = "branches";
        public static final String ACTN_COUNTRY 			    = "countryfile";
        public static final String ACTN_RLOCBLOC 			    = "rlocbloc";
        public static final String ACTN_FIXCODES 			    = "fixcodes";
        public static final String ACTN_ITEMTYPES 			    = "itemTypes";
        public static final String ACTN_AGENCY 			    	= "agency";
        public static final String ACTN_LANGFILE                = "languageCodes";
        public static final String ACTN_LANGPREF    		    = "languagePreference";
        public static final String ACTN_WEBLINKS    		    = "webLinks";
        public static final String ACTN_VALADD                  = "valadd";
        public static final String ACTN_CLAIMCYCLE    		    = "claimCycleValues";
        public static final String ACTN_EXTFUND    		        = "externalFundCodes";
        public static final String ACTN_FUNDMAINT    	        = "fundMaintenance";
        public static final String ACTN_FORCUR             		= "foreignCurrencyCodesRates";
        public static final String ACTN_LIBADDR             	= "RLOC_BLOC_addresses";
        public static final String ACTN_LIBID                  	= "vendorSANFile";
        public static final String ACTN_USETAX             		= "useTaxRate";
        public static final String ACTN_SPCODES             	= "spcodes";
        public static final String ACTN_SPCODES_UNIMARC         = "spcodesunimarc";
        public static final String ACTN_SPCODES_CHIMARC         = "spcodeschimarc";
        public static final String ACTN_SPCODES_KORMARC         = "spcodeskormarc";
        public static final String ACTN_SPFLDDEFAULTS           = "spflddefaults";
        public static final String ACTN_BRANCHADDR              = "branchAddresses";
        public static final String ACTN_CIRC_TEXT               = "circNotices";
        public static final String ACTN_DAYS_CLOSED             = "daysClosed";
        public static final String ACTN_DEPOSITCOLMAP           = "depositColmap";
        public static final String ACTN_FIRMFILE                = "firmFile";
        public static final String ACTN_PATRONTYPE              = "patronType";
        public static final String ACTN_PAYMENTTYPE	            = "finespaidtypes";
        public static final String ACTN_PCODE3                 	= "pcode3";
        public static final String ACTN_PCODE4                 	= "pcode4";
        public static final String ACTN_FLOATDET_TABLE          = "floatDetTable";
        public static final String ACTN_HOLDSHELFMAP            = "holdPickupLocations";
        public static final String ACTN_HOLD_THRESHOLDS         = "holdThresholds";
        public static final String ACTN_HOURS_OPEN              = "hoursOpen";
        public static final String ACTN_LIB_PRIORITY            = "libraryPriority";
        public static final String ACTN_LOANRULES               = "loanRules";
        public static final String ACTN_PBLOCKS                 = "patronBlocks";
        public static final String ACTN_PREDEF_CHARGES          = "predefinedCharges";
        public static final String ACTN_PREDEF_EMAIL_TEXT       = "predefinedEmail";
        public static final String ACTN_PREDEF_ROUTES           = "predefinedRoutes";
        public static final String ACTN_PROGRAM_TYPE            = "programType";
        public static final String ACTN_BOOKINGSPREP            = "bookingsPreparation";
        public static final String ACTN_SIP2MEDIATYPES          = "sip2mediatypes";
        public static final String ACTN_AUTOSELFCHECKMSGS       = "autoSelfCheckMsgs";
        public static final String ACTN_RESHELVETIME            = "timeToReshelve";
        public static final String ACTN_TIME2HOLD               = "timeToHoldShelf";
        public static final String ACTN_TRANSITBOXES            = "transitBoxes";
        public static final String ACTN_LOANRULE_DET            = "loanRuleDeterminer";
        public static final String ACTN_SHIPLOC                 = "heldItemDeliveryLoc";
        public static final String ACTN_ORGRECORDS              = "organizationRecords";
        public static final String ACTN_STATGROUP_MAINT         = "statGroupMaintenance";
        public static final String ACTN_COLAGENCY               = "collectionAgencySettings";
        public static final String ACTN_CROSSTYPE               = "CrossTypeSettings";
        public static final String ACTN_EMAILSUBJECT            = "emailSubject";
        public static final String ACTN_TEXT2HOLD               = "text2holdIdentities";
        public static final String ACTN_RESOURCETABLE           = "resourceTable";
        public static final String ACTN_WAMBLOCKS               = "wamBlocks";
        public static final String ACTN_UNVERIFIED_PATTABLE     = "unverPatTable";
        public static final String ACTN_VERIFIED_PATTABLE       = "verPatTable";
        public static final String ACTN_ERM_TICKLER             = "ERMTickler";
        public static final String ACTN_ERM_AUTOSTAT            = "ERMAutostat";
        public static final String ACTN_PUA_LOANRULEDET         = "PUALoanRuleDeterminer";
        public static final String ACTN_REQUESTBAL              = "requestBalance";
        public static final String ACTN_ITEMTYPEMAP             = "itemTypeMapping";
        public static final String ACTN_PATRONTYPEMAP           = "patronTypeMapping";
        public static final String ACTN_BOXLABELS               = "serialBoxStatusLabels";
        public static final String ACTN_PELIGIBILITY            = "patronEligibility";
        public static final String ACTN_SMS_TEXT                = "smstext";
        public static final String ACTN_ITEMSTATUSES            = "itemstatuses";
        public static final String ACTN_MATTYPES                = "mattypes";
        public static final String ACTN_MATTYPES_ICONS          = "mattypeicons";
        public static final String ACTN_IRAGENCYMAP             = "iragencymap";
		public static final String ACTN_EDITCONFIG			    = "editConfig";

      public static final int ALWAYS_ALLOWED = -2;
      private int im_nViewID;
      private int im_nEditID;
	private String im_sActionID;
	private String im_sLabel;
	private String im_sDefxFile;
	private String im_sDataFile;
	private String im_sPreCmdArg;

	protected EditGenrecAction(String actionID, String label, String defxFile, int editID) {
		this(actionID, label, defxFile, defxFile, 651, editID);
	}

	protected EditGenrecAction(String actionID, String label, String defxFile, String dataFile, int editID) {
		this(actionID, label, defxFile, dataFile, 651, editID);
	}

	protected EditGenrecAction(String actionID, String label, String defxFile, int viewID, int editID) {
		this(actionID, label, defxFile, defxFile, viewID, editID);
	}

	protected EditGenrecAction(String actionID, String label, String defxFile, String dataFile, int viewID, int editID) {
		super(actionID, label);
		im_sActionID = actionID;
		im_sLabel = label;
		im_sDefxFile = defxFile;
		im_sDataFile = defxFile;
		im_sPreCmdArg = dataFile;
		im_nViewID = viewID;
		im_nEditID = editID;
	}

	private void setDataFile(String s) {
		im_sDataFile = s;
	}

	public void actionPerformed(ActionEvent e)
	{
		user theUser = user.getCurrentUser();
		if (im_nEditID == ALWAYS_ALLOWED) {
			showPanel(true);
		} else if (im_nEditID>0 && theUser.hasAuthorization(im_nEditID)) {
			showPanel(true);
		} else if (im_nViewID>0 && !theUser.hasAuthorization(im_nViewID)) {
			//Need to acquire permission--first check for editing
			user aUser;
			if ((aUser=theUser.getAuthorization(im_nViewID,milmainpanel.this)) != null) {
				if (im_nEditID>0 && aUser.hasAuthorization(im_nEditID)) {
					showPanel(true);
				}
				else if (aUser.hasAuthorization(im_nViewID))
					showPanel(false);
			}
		} else {
			showPanel(false);
		}
	}

	private void showPanel(boolean editable) {
		Dialog dialog = dialogMap.get(getID());
		if (dialog != null && dialog.isEnabled()) {
			dialog.show();
		} else {
			if (dialogMap.size() >= 10)
				return;
			genrecpanel panel = new genrecpanel();
			panel.setEditable(editable);
			if (panel.loadFile(im_sDefxFile, im_sDataFile, im_sLabel, im_sPreCmdArg)) {
					panel.start();
				panel.showDialog(milmainpanel.this.getTopLevelFrame(),dialogMap,getID());
				}
				if (panel.getDataModel().isRecordArray() && panel.isFileEditable())
					dialog = panel.getEditor().getRowEditor();
				else
					dialog = panel.getDialog();

				dialogMap.put(getID(),dialog);
			}
		}
	}

	protected void createViewActions(iiiactionmanager actionMgr)
	{
		actionMgr.createMenu( iiiactionmanager.VIEW_MENU );
		m_tableTooltipsItem = actionMgr.addCheckbox( iiiactionmanager.VIEW_MENU, new iiiaction( "ViewTableTooltips", "Tab&le Tooltips") {
			public void actionPerformed( ActionEvent e ) {
				AbstractButton btn = (AbstractButton) e.getSource();
				setTableTooltipsEnabled( btn.isSelected() );
			}
		});

		updateTableTooltipsEnabled();
	}

	protected void setTableTooltipsEnabled(boolean b) {

		BasicTable.enableTooltips(b);
	}

	private void updateTableTooltipsEnabled() {

		loginOptions opts = getLoginOptions();
		boolean enable = opts.getBooleanValue( OptionKey.SHOW_TABLE_TOOLTIPS );

		setTableTooltipsEnabled( enable );
		if (m_tableTooltipsItem != null) m_tableTooltipsItem.setSelected( enable );
	}

    public void _paint(Graphics g) {
        Graphics2D g2 = ((Graphics2D)g);

        super.paint(g2);
        paintClassNamesOnUIObjects(g2);
    }

	private void paintClassNamesOnUIObjects( Graphics2D g2 ) {
        int level = 0;
        g2.setPaint(Color.red);
        g2.setFont(new Font("Serif", Font.PLAIN, 9));
        int xOff = 0;
        int yOff = 0;
        Area allTagShapes = new Area();

		try {

			xOff = getLocationOnScreen().x;
			yOff = getLocationOnScreen().y;

		} catch ( Exception e ) {
			System.err.println( e );
		}

		Point offset = new Point( xOff, yOff );
        displayKids(this, g2, offset , level++,allTagShapes);
	}

	// Draws each showing component's class name and y position, shifting labels so they don't overlap.
	private void displayKids(Container c, Graphics2D g, Point offset , int level,Area allTagShapes) {

        if ( level > 200 ) {
			return;
		}
		Component[] kids = c.getComponents();
		for (int i=0; i<kids.length; i++) {

			tagPlaced: {
				if (kids[i].isShowing()) {
					String showString = kids[i].getClass().toString();
					int lastBlank = showString.lastIndexOf(' ');
					if (lastBlank!=-1) {
						showString = showString.substring(lastBlank);
					}
					int lastPeriod = showString.lastIndexOf('.');
					if (lastPeriod!=-1) {
						showString = showString.substring(lastPeriod);
					}

					int x = -1;
					int y = -1;
					int exactY = -1;
					try {
						x = kids[i].getLocationOnScreen().x - offset.x + 5;
						y = kids[i].getLocationOnScreen().y - offset.y + 5;
						exactY = y -5;

					} catch ( Exception e ) {
						System.err.println( e );
					}

					showString += ":" + exactY;

					Rectangle2D thisTagBound = null;
					do {
						if(thisTagBound != null && !allTagShapes.intersects(thisTagBound)) {

							g.drawString(showString, x ,y);
							allTagShapes.add(new Area(thisTagBound));
							break tagPlaced;
						}
						x += 7;
						y += 7;
						thisTagBound = g.getFont().getStringBounds(showString,g.getFontRenderContext());
						thisTagBound = new Rectangle2D.Double(x, y, thisTagBound.getWidth(), thisTagBound.getHeight());

					} while( y <= 1000 );

					return;
				}
			}
			if (kids[i] instanceof Container) {
				displayKids((Container) kids[i], g, offset , level++,allTagShapes);
			}
		}
	}

	// for keyboard timeout, a dialog type the AWT event listener can recognize...
	private class TimeoutDialog extends JDialog {

		private TimeoutDialog( Frame f, String s, boolean b ) {

			super( f, s, b );
		}
	}

	// -- for keyboard timeout
	private class TimeoutCountdownDialogKeyListener extends KeyAdapter {@Override
		public void keyPressed(KeyEvent e) {exitTimeoutDialog();} @Override
		public void keyTyped(KeyEvent e) {exitTimeoutDialog();}}

	private class TimeoutCountdownDialogMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) { m_bMovedOnce = false; exitTimeoutDialog(); }
		public void mousePressed(MouseEvent e) { m_bMovedOnce = false; exitTimeoutDialog(); }
		public void mouseWheelMoved(MouseWheelEvent e) { m_bMovedOnce = false; exitTimeoutDialog(); }
		public void mouseDragged(MouseEvent e) { m_bMovedOnce = false; exitTimeoutDialog(); }
		public void mouseMoved(MouseEvent e) { if (m_bMovedOnce) { m_bMovedOnce = false; exitTimeoutDialog(); } else { m_bMovedOnce = true; } }
		private boolean m_bMovedOnce;
	}
	private class TimeoutCountdownDialogFocusListener extends FocusAdapter {
		public void focusLost(FocusEvent e) { ; }
		public void focusGained(FocusEvent e) {

        	String cancelTimeoutHandler = "$('#"+m_sExitTimeoutDialogPanelId+"').mousemove(function() { $('#"+m_sExitTimeoutDialogTextId +"').val('" + CANCEL_TIMEOUT + "'); });";
			AppContext.jsExec(cancelTimeoutHandler);
        	cancelTimeoutHandler =  "$('#"+m_sCountdownDialogId+"').keydown(function() { $('#"+m_sExitTimeoutDialogTextId +"').val('" + CANCEL_TIMEOUT + "'); });";
			AppContext.jsExec(cancelTimeoutHandler);
		}
	}

	protected void exitTimeoutDialog() {

		Runnable rn = new Runnable() {
			public void run() {
		        m_CountdownDialog.setVisible(false);
		        m_bExitTimeoutDialog = true;
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			rn.run();
		} else {
			SwingUtilities.invokeLater(rn);
		}
	}
}

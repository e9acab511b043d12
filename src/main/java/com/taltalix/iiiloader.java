package com.taltalix;

import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.loader.JarCache;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.FocusManager;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Runs as a JApplet (from a page or from main) and, as JarCache.Host, gives the jar cache server
 * jar info, download prompts, downloads and error dialogs.
 */
public class iiiloader extends JApplet implements JarCache.Host
{
    /**
     * Printed by main when the only argument is -v.
     */
    private final static String VERSION = "320" + "@" + "(#) iiiloader.java 320.8" + "@" + "(#) 7/11/06 15:03:36";

    private static final int WINDOWS = 0;
    private static final int MACOSX  = 1;
    private static final int OTHER   = 2;
    /**
     * Set once by the static initializer from os.name. It picks the java executable path, the
     * installer file suffix and the command that runs an installer.
     */
    private static int OS;

    /**
     * Used when INITAPP sends no jre_requirements. The format is "version,installer[,installer]"
     * with no colon, so parseJRERequirements treats it as a required JRE only: version 1.3.0 with
     * installers milup130 and viaup130.
     */
    private static final String DEFAULT_JRE_REQS = "1.3.0,milup130,viaup130";
    private JRE m_requiredJRE;
    private JRE m_recommendedJRE;

    /**
     * printStr replaces the value that follows each of these keys with asterisks before printing.
     */
    private static final String[] HIDDEN_PARAMS =
    {
        "password=",
        "initpass=",
        "reconnect_password="
    };

    static
    {
        String osName = System.getProperty("os.name");

        // Only the exact name "Mac OS X" counts as MACOSX; any other name that does not start with
        // "Windows" falls to OTHER.
        if (osName.equals("Mac OS X"))
            OS = MACOSX;
        else if (osName.startsWith("Windows"))
            OS = WINDOWS;
        else
            OS = OTHER;
    }

    /**
     * Loader arguments by name. It is a Hashtable, so getArg returns null for a key never set and
     * a null value cannot be stored; the constructor's defaults keep every login field non-null.
     */
    private Map m_args = new Hashtable();
    /**
     * The INITAPP reply as key/value pairs, with lists as Object[]. It stays null when the server
     * gave no reply, and most getters below dereference it without checking, so they need a
     * successful init or startSierraApp first.
     */
    private Map m_initResponse;
    /**
     * Owner frame for every dialog here: the empty LOGIN frame made by start or
     * displaySierraLoginScreen. It is disposed just before the client applet starts.
     */
    private JFrame m_parent;
    /**
     * The socket of the last milsock built with canReuse; reconnect hands it out after a
     * successful LOGIN.
     */
    private static Socket m_lastSocket;
    /**
     * getPermanentSocket returns m_lastSocket only while this is true. milsock sets it for port-0
     * URLs or when a loginport is given; setClearSocketInfo resets it.
     */
    private static boolean m_bReuseSocket;
    private static iiiloader m_IIILoader;
    /**
     * Makes only the first secure socket of this loader show the "Initializing encryption"
     * progress window.
     */
    private boolean m_bSecureSocketCreated;
    /**
     * Lazily loaded contents of security/iii.policy under the working dir; see
     * getPolicyProperties.
     */
    private Properties m_securityPolicy;

    public static void main(String[] args)
    {
        // -v must be the only argument; otherwise every argument is passed to the loader as a
        // key=value setting.
        if (args.length == 1 && args[0].equals("-v"))
        {
            System.out.println(iiiloader.VERSION);
            System.exit(0);
        }
        // Creates, initializes and starts the shared loader; the login and the applet launch all
        // happen inside this call.
        getIIILoader(args);
    }

    public iiiloader()
    {
        this(null);
    }

    /**
     * Default settings first, then each argument overrides one. The split is at the first '=', so
     * "password=a=b" gives key password and value "a=b". An argument without '=' becomes a flag
     * set to "true", e.g. "local" makes isUseClasspath true.
     */
    public iiiloader(String[] args)
    {
        // Default values
        setArg("ip", "ping");
        // INITAPP and LOGIN go to this port unless a port= argument replaces it.
        setArg("port", "2000");
        // Working dir used for the jar cache, jarmap, the security folder and as user.dir for
        // launched programs; init may rewrite it for a via system.
        setArg("workdir", "c:\\millennium");
        setArg("username", "");
        setArg("password", "");
        setArg("initials", "");
        setArg("initpass", "");
        setArg("acctunit", "0");

        if (args != null)
        {
            for (int i=0; i<args.length; i++)
            {
                String s = args[i];
                int index = s.indexOf('=');

                String key;
                String value;

                if (index > -1)
                {
                    key = s.substring(0, index);
                    value = s.substring(index+1);
                }
                else
                {
                    key = s;
                    value = "true";
                }

                setArg(key, value);
            }
        }
    }

    public static iiiloader getIIILoader()
    {
        return getIIILoader(null);
    }

    /**
     * Returns the existing loader, or null unless bCreate, in which case it builds one with no
     * arguments, running init and start. The nested getIIILoader call takes the same class lock
     * again, which Java's reentrant monitors allow.
     */
    public synchronized static iiiloader getIIILoader(boolean bCreate)
    {
        if (m_IIILoader != null)
            return m_IIILoader;
        return (bCreate ? getIIILoader() : null);
    }

    /**
     * The new instance is published under the class lock before init runs, so a concurrent caller
     * gets this same loader even while INITAPP and login are still in progress.
     */
    public static iiiloader getIIILoader(String[] args)
    {
        iiiloader loader;
        synchronized (iiiloader.class)
        {
            if (m_IIILoader != null)
                return m_IIILoader;
            m_IIILoader = loader = new iiiloader(args);
        }
        // Started outside the lock: the client's threads ask for the loader while it starts.
        loader.init();
        loader.start();
        return loader;
    }

    // ----------------------------------------------------------------------------------------
    // The unified client's login screen, its start and web-skin hooks
    // ----------------------------------------------------------------------------------------

    private static LoginListener m_LoginListener;
    /**
     * When set, getIIILoaderCache returns null.
     */
    private static boolean m_bUseWebSkin;
    /**
     * Created on first use by getIIILoaderCache and kept for the rest of the run.
     */
    private static iiiLoaderCacheIF m_LoaderCache;
    /**
     * Set only after the client applet's start() returns without throwing; startSierraApp and
     * displaySierraLoginScreen read it to tell whether a launch succeeded.
     */
    private boolean m_bAppStarted;

    /**
     * Sets the listener told about each step of a login to the unified client (the web skin sets one).
     */
    public static void setLoginListener(LoginListener listener)
    {
        m_LoginListener = listener;
    }

    public static LoginListener getLoginListener()
    {
        return m_LoginListener;
    }

    public static void setUseWebSkin(boolean b)
    {
        m_bUseWebSkin = b;
    }

    /**
     * The cache of the desktop login (user name, window place and size, skin);
     * null under the web skin.
     */
    public static synchronized iiiLoaderCacheIF getIIILoaderCache()
    {
        // The web skin keeps its own login state, so no desktop cache is handed out.
        if (m_bUseWebSkin)
            return null;
        if (m_LoaderCache == null)
            m_LoaderCache = new iiiLoaderNoWebStartCache();
        return m_LoaderCache;
    }

    /**
     * Requests the focus for c once the pending events are done.
     */
    public static void invokeRequestFocus(final Component c)
    {
        if (c == null)
            return;
        // Deferred to the event thread so the request comes after the window that holds c has been
        // shown.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                c.requestFocus();
            }
        });
    }

    /**
     * Forgets the socket of the last login, so the next login opens a new one.
     */
    public static synchronized void setClearSocketInfo()
    {
        // After this, getPermanentSocket returns null and isSecure returns false until a later
        // milsock records a socket again.
        m_lastSocket = null;
        m_bReuseSocket = false;
    }

    /**
     * Forgets the loader, so getIIILoader(args) makes a new one.
     */
    public static synchronized void clearIIILoader()
    {
        m_IIILoader = null;
    }

    /**
     * Makes the loader for a server whose INITAPP reply the caller already has
     * (see startSierraApp).
     */
    public static synchronized iiiloader newIIILoader(String host, int port)
    {
        // Unlike getIIILoader, this replaces any existing loader and runs neither init nor start,
        // so m_initResponse stays null until startSierraApp supplies it.
        m_IIILoader = new iiiloader(new String[] { "ip=" + host, "port=" + port });
        return m_IIILoader;
    }

    /**
     * The loader arguments (and their defaults), by name.
     */
    public Map getArgs()
    {
        return m_args;
    }

    /**
     * @return true when INITAPP said the server runs the unified client (is_sierra=true)
     */
    public boolean isSierraSystem()
    {
        // Written as "true".equals(...) so a missing is_sierra key gives false instead of an
        // exception.
        return m_initResponse != null && "true".equals(m_initResponse.get("is_sierra"));
    }

    /**
     * @return the data port INITAPP gave (mildata_port), or null
     */
    public String getSierraDataPort()
    {
        return (m_initResponse != null) ? (String) m_initResponse.get("mildata_port") : null;
    }

    /**
     * @return the data URL context INITAPP gave (mildata_context), or null
     */
    public String getSierraDataURLContext()
    {
        return (m_initResponse != null) ? (String) m_initResponse.get("mildata_context") : null;
    }

    /**
     * Logs in with the given INITAPP reply, user name and password and starts the given
     * applet with the parameters of the server's applet page.
     * @return false when the login failed
     */
    public boolean startSierraApp(Map initResponse, String username, String password, Applet app)
    {
        // The reply is stored first because launchServer reads it through isControlBarEnabled and
        // isSecureLoginAvailable, and the credentials are stored as args because
        // createLoginRequest reads them from there.
        m_initResponse = initResponse;
        setArg("username", username);
        setArg("password", password);

        if (m_LoginListener != null)
            m_LoginListener.onLaunchingServer();
        // With a loginport this only builds a SENDAPPLET URL; otherwise it runs the LOGIN loop,
        // which may open dialogs and returns null when the user gives up or the server refuses.
        String sURL = launchServer();
        if (sURL == null)
        {
            if (m_LoginListener != null)
                m_LoginListener.onFailed("Login failed");
            return false;
        }
        // connectToServer catches its own failures and returns nothing, so m_bAppStarted is the
        // only sign that the given applet reached start().
        connectToServer(sURL, app);
        if (!m_bAppStarted)
        {
            if (m_LoginListener != null)
                m_LoginListener.onFailed("Could not start application");
            return false;
        }
        if (m_LoginListener != null)
            m_LoginListener.onSuccess();
        return true;
    }

    /**
     * Shows the unified client's login screen, unless this loader has already started an application
     * (e.g. from the login arguments); its login button logs in through
     * launchServerFromSplashPanel and starts the application.
     */
    public void displaySierraLoginScreen()
    {
        // A loader that already launched an application (for instance from login arguments passed
        // to start) shows no second login screen.
        if (m_bAppStarted)
            return;
        // A zero-size frame at the screen center serves only as the dialog owner when start has
        // not made one.
        if (m_parent == null)
        {
            JFrame f = new JFrame("LOGIN");
            f.pack();
            Point p = iiiloader.getCenteredPoint(f);
            f.setBounds(p.x, p.y, 0, 0);
            f.setVisible(true);
            m_parent = f;
        }
        // The dialog is not modal, so setVisible returns at once and the focus request below is
        // queued after it appears.
        SierraLoginDialog dialog = new SierraLoginDialog(m_parent);
        if (m_LoginListener != null)
            m_LoginListener.onLoginDialogReady(dialog);
        dialog.setVisible(true);
        invokeRequestFocus(dialog.getPanel());
    }

    /**
     * Called by the login button of the unified client's login screen. With a login listener (web skin)
     * the listener is told and starts the login itself through SierraLoginDialog; the reply
     * then has status=pending. Otherwise the login is sent at once.
     * @return the reply for SierraLoginPanel.parse_login_response
     */
    public Map launchServerFromSplashPanel(String username, String password)
    {
        // With a listener nothing is sent here: the listener is told of the request and a
        // status=pending map is returned so the panel waits.
        if (m_LoginListener != null)
        {
            m_LoginListener.onLoginRequested();
            m_LoginListener.onLoginInitiated();
            m_LoginListener.onStarting(new iiiloaderevent(this, username, password));
            Map pending = new Hashtable();
            pending.put("status", "pending");
            return pending;
        }
        return sendSplashLogin(username, password, null);
    }

    /**
     * Sends LOGIN for the unified client's login screen and turns the reply into the form
     * SierraLoginPanel reads: status=ok with url, or status=error with error_type
     * (and error_cause or end_login).
     */
    private Map sendSplashLogin(String username, String password, Map extraArgs)
    {
        // The credentials go into args first so createLoginRequest, later reconnects and
        // getConnectionInfo all see them.
        setArg("username", username);
        setArg("password", password);

        Map postArgs = new Hashtable();
        String req = createLoginRequest(postArgs);
        // Unlike sendLoginRequest, no program is filled in when none was given, and appjar is not
        // sent.
        postArgs.put("toolbar", String.valueOf(isControlBarEnabled()));
        String sProgram = getArg("program");
        if (sProgram != null)
            postArgs.put("program", mapSpecial(sProgram));
        if (extraArgs != null)
            postArgs.putAll(extraArgs);

        // canReuse=true makes milsock record the socket as m_lastSocket and use the secure login
        // port when INITAPP offered it.
        Map response = new milsock(req, postArgs, true).send();
        Map result = new Hashtable();
        // send gives null only when writing the request fails. An unreachable server gives an
        // empty map, which falls through to the status=error, error_type=fail result below because
        // both status and error are missing.
        if (response == null)
        {
            result.put("status", "error");
            result.put("error_type", "fail");
            return result;
        }

        String sStatus = (String) response.get("status");
        if ("ok".equals(sStatus) && response.get("url") != null)
        {
            // Replace the host with the configured server IP
            String sURL = (String) response.get("url");
            StringBuffer buf = new StringBuffer(sURL);
            int start = buf.indexOf("://") + "://".length();
            int end   = sURL.indexOf(':', start);
            if (end > start)
                buf.replace(start, end, getServerIP());
            result.put("status", "ok");
            result.put("url", buf.toString());
            return result;
        }

        result.put("status", "error");
        String sError = (String) response.get("error");
        // A plain failure, or an error reply with no error code, is reported only as "fail", with
        // no message text.
        if ("fail".equals(sStatus) || sError == null)
        {
            result.put("error_type", "fail");
            return result;
        }
        result.put("error_type", sError);
        String sReason = (String) response.get("reason");
        // These two codes end the login with a final message (end_login); any other code gives an
        // error_cause the user can correct and retry.
        if (sError.equals("ERR_NOLOGIN") || sError.equals("ERR_FATAL"))
            result.put("end_login", sReason != null ? sReason : "Login is not allowed at this time.");
        else
            result.put("error_cause", sReason != null ? sReason : "Incorrect username or password.");
        return result;
    }

    /**
     * A login the unified client's login screen asks for: user name and password.
     */
    public static class iiiloaderevent extends java.util.EventObject
    {
        private final String m_sUsername;
        private final String m_sPassword;

        public iiiloaderevent(Object source, String username, String password)
        {
            super(source);
            m_sUsername = username;
            m_sPassword = password;
        }

        public String getUsername()
        {
            return m_sUsername;
        }

        public String getPassword()
        {
            return m_sPassword;
        }
    }

    /**
     * The dialog of the unified client's login screen. It closes once the login has started the
     * application (SierraLoginPanel.START_SERVER).
     */
    public class SierraLoginDialog extends JDialog implements com.taltalix.event.iiieventlistener
    {
        private final SierraLoginPanel m_Panel;

        private SierraLoginDialog(JFrame owner)
        {
            // Non-modal, so the owner frame and the caller keep running while it is shown.
            super(owner, "Login", false);
            m_Panel = new SierraLoginPanel();
            m_Panel.addiiieventlistener(this);
            getContentPane().add(m_Panel);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            addWindowListener(new WindowAdapter()
            {
                // Closing the window disposes it (DISPOSE_ON_CLOSE) and tells the listener the
                // login was abandoned.
                public void windowClosing(WindowEvent e)
                {
                    if (m_LoginListener != null)
                        m_LoginListener.onLoginAborted();
                }

                public void windowOpened(WindowEvent e)
                {
                    com.taltalix.jmx.LoginTiming.loginPresented();
                }
            });
            // pack must come before centering because getCenteredPoint uses the dialog's current
            // size.
            pack();
            Point p = iiiloader.getCenteredPoint(this);
            setLocation(p);
        }

        public SierraLoginPanel getPanel()
        {
            return m_Panel;
        }

        /**
         * Sends the login of the event; a failure is shown on the panel and told to the listener.
         */
        public void loginWithExceptionWatching(iiiloaderevent event)
        {
            login(event, null);
        }

        /**
         * Like loginWithExceptionWatching, with one more LOGIN argument (e.g. browser_ip).
         */
        public void loginSierraWeb(iiiloaderevent event, String key, String value)
        {
            // The extra argument is added only when both key and value are non-null, and its value
            // is escaped like the other LOGIN fields.
            Map extra = new Hashtable();
            if (key != null && value != null)
                extra.put(key, mapSpecial(value));
            login(event, extra);
        }

        /**
         * Any Throwable from the request is caught so the failure is shown on the panel and told
         * to the listener instead of escaping to the caller's thread. On a non-ok reply the
         * listener hears the error_type before the panel parses the reply.
         */
        private void login(iiiloaderevent event, Map extra)
        {
            try
            {
                Map response = sendSplashLogin(event.getUsername(), event.getPassword(), extra);
                if (m_LoginListener != null && !"ok".equals(response.get("status")))
                    m_LoginListener.onFailed((String) response.get("error_type"));
                m_Panel.parse_login_response(response);
            }
            catch (Throwable t)
            {
                printStr("Login failed: " + t);
                t.printStackTrace();
                m_Panel.displayErrorMessage("Login failed: " + t, true);
                if (m_LoginListener != null)
                    m_LoginListener.onFailed(t.toString());
            }
        }

        public void processiiievent(com.taltalix.event.iiievent e)
        {
            // Comparing in this order keeps a null event payload from throwing.
            if (SierraLoginPanel.START_SERVER.equals(e.getData()))
            {
                if (m_LoginListener != null)
                    m_LoginListener.onSuccess();
                dispose();
            }
        }
    }

    public static File getTempDir()
    {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Escapes only space, '%', '+' and '#' as %20, %25, %2B and %23; every other character is
     * kept. "a b%" becomes "a%20b%25", and because each character is handled once, the '%' of an
     * added escape is never escaped again. Null becomes "", so a login field is sent as empty
     * instead of as "null".
     */
    public static String mapSpecial(String s)
    {
        if (s == null)
            return "";

        StringBuffer buf = new StringBuffer();
        int cnt = s.length();
        for (int i=0; i<cnt; i++)
        {
            char c = s.charAt(i);
            if (c == ' ')
                buf.append("%20");
            else if (c == '%')
                buf.append("%25");
            else if (c == '+')
                buf.append("%2B");
            else if (c == '#')
                buf.append("%23");
            else
                buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Drops at most one leading and one trailing double quote, each on its own: "\"abc\"" gives
     * abc, "\"abc" gives abc, and a string with neither is returned as the same instance.
     */
    private static String stripQuotes(String s)
    {
        if (s == null)
            return null;

        int start = 0;
        int len = s.length();
        int end = len;

        if (s.charAt(0) == '"')
            start ++;
        if (s.charAt(len-1) == '"')
            end --;

        return (start == 0 && end == len ? s : s.substring(start, end));
    }

    /**
     * A value without a space is returned unchanged. Otherwise all quotes inside it are dropped
     * and the whole value is wrapped once, so C:\My Dir\a"b becomes "C:\My Dir\ab".
     */
    private static String quoteIfNeeded(String s)
    {
        if (s.indexOf(' ') < 0)
            return s;

        if (s.indexOf('"') > -1)
            s = s.replaceAll("\"", "");

        return new StringBuffer().append("\"").append(s).append("\"").toString();
    }

    /**
     * For each hidden key, only its first occurrence is masked: the value runs to the next space,
     * else to the next '&', else to the end. "LOGIN password=abc&x=1" prints as "loader:LOGIN
     * password=******&x=1". msg is refreshed from buf after each replacement so the next key's
     * positions are found in the already-masked text.
     */
    public static void printStr(String msg)
    {
        if (msg == null)
        {
            System.out.println("loader:<no message>");
            return;
        }

        StringBuffer buf = new StringBuffer(msg);
        for (int i=0; i<HIDDEN_PARAMS.length; i++)
        {
            String sArg = HIDDEN_PARAMS[i];
            int start;

            if ( (start = msg.indexOf(sArg)) > -1 )
            {
                int end = msg.indexOf(" ", start);
                if (end < 0)
                    end = msg.indexOf("&", start);
                if (end < 0)
                    end = msg.length();

                buf.replace(start+sArg.length(), end, "******");
                msg = buf.toString();
            }
        }

        System.out.println("loader:" + msg);
    }

    /**
     * Uses the component's current size, so it should be called after pack; a component not yet
     * sized (0 by 0) gets the exact screen center.
     */
    private static final Point getCenteredPoint(Component c)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        return new Point((screenSize.width  - c.getWidth())/2,
                         (screenSize.height - c.getHeight())/2);
    }

    private String getArg(String name)
    {
        return (String) m_args.get(name);
    }

    private void setArg(String name, String value)
    {
        m_args.put(name, value);
    }

    public String getServerIP()
    {
        return getArg("ip");
    }

    public String getServerPort()
    {
        return getArg("port");
    }

    public String getWorkingDir()
    {
        return getArg("workdir");
    }

    public void setWorkingDir(String s)
    {
        setArg("workdir", s);
    }

    /**
     * Server-side jar directory URL from INITAPP (appletdir); createDataRequest takes the data
     * port from it.
     */
    public String getServerJarDir()
    {
        return (String) m_initResponse.get("appletdir");
    }

    /**
     * Server path (mildir) used as the prefix for icons and security files; init derives it from
     * appletdir when INITAPP omits it.
     */
    public String getServerDir()
    {
        return (String) m_initResponse.get("mildir");
    }

    public void setServerDir(String s)
    {
        m_initResponse.put("mildir", s);
    }

    /**
     * True only for a local=true argument; connectToServer then builds jar URLs from this JVM's
     * own classpath instead of downloading.
     */
    public boolean isUseClasspath()
    {
        String s = getArg("local");
        return (s != null && s.equals("true"));
    }

    /**
     * True only for promptjar=true; confirmDownloadJar then asks before each jar download.
     */
    public boolean isPromptDownload()
    {
        String s = getArg("promptjar");
        return (s != null && s.equals("true"));
    }

    /**
     * Tests if control bar is enabled. Note that enabling is based
     * on its availability. If it is not available, then this returns false.
     */
    public boolean isControlBarEnabled()
    {
        // Any toolbar value except "false", including none, counts as wanted; the result still
        // depends on INITAPP offering the control bar.
        String s = getArg("toolbar");
        boolean b = (s == null || !s.equals("false"));
        
        return b && isControlBarAvailable();
    }

    public boolean isControlBarAvailable()
    {
        // A missing controlbar key counts as available.
        String s = (String) m_initResponse.get("controlbar");
        return (s == null || s.equals("true"));
    }

    public boolean isCompressionAvailable()
    {
        // needkey=true makes readVector send POST bodies in compressed hex form.
        String s = (String) m_initResponse.get("needkey");
        return (s != null && s.equals("true"));
    }

    /**
     * The only INITAPP getter that checks for a null reply, so milsock can call it before init has
     * a reply.
     */
    public boolean isSecureLoginAvailable()
    {
        if (m_initResponse == null)
            return false;

        String s = (String) m_initResponse.get("secure");
        return (s != null && s.equals("true"));
    }

    public int getSecureLoginPort()
    {
        // Falls back to 2005 when secure_port is missing or not a number.
        int port = 2005;
        String s = (String) m_initResponse.get("secure_port");
        if (s != null)
        {
            try { port = Integer.parseInt(s); }
            catch (NumberFormatException e) { }
        }
        return port;
    }

    public boolean isViaSystem()
    {
        String s = (String) m_initResponse.get("is_via");
        return (s != null && s.equals("true"));
    }

    /**
     * A loginport greater than 0 makes launchServer skip LOGIN and go straight to SENDAPPLET on
     * that port, and makes milsock mark reusable sockets for getPermanentSocket. A missing, empty
     * or non-numeric value gives 0.
     */
    public int getLocalPort()
    {
        int port = 0;
        String s = getArg("loginport");
        if (s != null && s.length() > 0)
        {
            try { port = Integer.parseInt(s); }
            catch (NumberFormatException e) { }
        }
        return port;
    }

    /**
     * Returns the name of the file map that contains the mapping between JAR names and their
     * corresponding cache file names.
     */
    public String getJarMap()
    {
        String s = getArg("jarmap");
        return (s != null ? s : "");
    }

    /**
     * Returns the name of the file to which the program should redirect stderr and stdout
     */
    public String getLogFile()
    {
        String s = getArg("javalog");
        return (s != null ? s : "");
    }

    /**
     * Parses out the host name/IP from the passed URL */
    private static String parseHost(String sURL)
    {
        int start = "http://".length();
        int end   = Math.min(sURL.indexOf(':', start), sURL.indexOf('/', start));
        return sURL.substring(start, end);
    }

    private static int parsePort(String sURL)
    {
        int start = "http://".length();
        int end   = Math.min(sURL.indexOf(':', start), sURL.indexOf('/', start));
        int port  = 80;

        if (sURL.charAt(end) != '/')
        {
            start  = end + 1;
            end    = sURL.indexOf('/', start);

            try { port = Integer.parseInt(sURL.substring(start, end)); }
            catch (NumberFormatException e) { }
        }
        return port;
    }

    /**
     * Everything from the first '/' after the host, e.g. "/LOGIN" or "/SENDAPPLET".
     */
    private static String parseRequest(String sURL)
    {
        int start = "http://".length();
        return sURL.substring(sURL.indexOf('/', start));
    }

    private String insertTarget(String sTarget, String sURL)
    {
        if (!sURL.startsWith("http://"))
            return sURL;

        int start = "http://".length();
        int index = sURL.indexOf('/', start);

        StringBuffer buf = new StringBuffer();

        buf.append(sURL.substring(0, index));
        buf.append("/target=");
        buf.append(sTarget);
        buf.append("&mime=true&value=");
        buf.append(sURL.substring(index));

        return buf.toString();
    }

    private String createServerRequest(String request)
    {
        StringBuffer buf = new StringBuffer();

        buf.append("http://");
        buf.append(getServerIP());
        buf.append(':');
        buf.append(getServerPort());
        buf.append(request);

        return buf.toString();
    }

    /**
     * Puts the five login fields, escaped by mapSpecial, into postArgs and returns the LOGIN URL;
     * callers add program, toolbar and other keys to the same map before sending.
     */
    private String createLoginRequest(Map postArgs)
    {
        final String[] loginParams =
        {
            "username",
            "password",
            "initials",
            "initpass",
            "acctunit"
        };

        for (int i=0; i<loginParams.length; i++)
        {
            String name = loginParams[i];
            postArgs.put(name, mapSpecial(getArg(name)));
        }

        return createServerRequest("/LOGIN");
    }

    private String createDataRequest(String request)
    {
        String s        = getServerJarDir();
        int    start    = s.indexOf(':');
        start           = s.indexOf(':', start+1);
        int    end      = s.indexOf('/', start);
        String sPort    = s.substring(start+1, end);
        StringBuffer buf      = new StringBuffer();

        buf.append("http://");
        buf.append(getServerIP());
        buf.append(':');
        buf.append(sPort);
        buf.append(request);

        return buf.toString();
    }

    private void exit(int val)
    {
        System.exit(val);
    }

    /**
     * Ends the whole JVM with status 0; the applet argument is not used.
     */
    public void doExit(Applet applet)
    {
        printStr("Received exit request");
        printStr("Gc");
        Runtime.getRuntime().gc();
        System.exit(0);
    }

    public void init()
    {
        super.init();

        // A throwaway socket (canReuse false) so INITAPP does not become the recorded login
        // socket; it is closed right after the reply.
        String req = createServerRequest("/INITAPP");
        printStr("Sending " + req);

        milsock sock = new milsock(req, false);
        m_initResponse = sock.send();
        sock.close();

        // A server that cannot be reached gives an empty reply
        if (m_initResponse == null || m_initResponse.isEmpty())
        {
            printStr("Error:No response to INITAPP request");
            m_initResponse = null;
            return;
        }

        String status = (String) m_initResponse.get("status");
        // Only ERR_NOLOGIN stops here, showing the server's errmsg lines before exiting; other
        // error replies carry on with whatever keys they hold.
        if (status != null && status.equals("error"))
        {
            String s = (String) m_initResponse.get("error");
            if (s != null && s.equals("ERR_NOLOGIN"))
            {
                showNoLoginDialog((Object[]) m_initResponse.get("errmsg"));
                System.exit(0);
            }
        }

        if (getServerDir() == null)
        {
            // Derive the server dir from the server jar dir
            printStr("Server dir not found");

            String serverJarDir = getServerJarDir();
            printStr("Generating server dir from " + serverJarDir + " ...");

            int start = serverJarDir.indexOf('/', "http://".length());
            int end = serverJarDir.indexOf("software", start);
            String serverDir = serverJarDir.substring(start, end) + "mil/";
            printStr("... " + serverDir);
            setServerDir(serverDir);
        }

        // For a via system, the first case-insensitive match of the searched folder name in the
        // working dir is swapped for "Via", but only when that folder exists; otherwise the
        // working dir stays as given.
        if (isViaSystem())
        {
            // Check for ...\Millennium\... equivalent in working dir
            // and replace it with the same path but use Via instead of Millennium
            String sWorkDir = getWorkingDir();
            int index;
            if (sWorkDir != null &&
                (index = sWorkDir.toLowerCase().indexOf("millennium")) > -1)
            {
                StringBuffer buf = new StringBuffer(sWorkDir);
                buf.replace(index, index + "millennium".length(), "Via");

                File dir = new File(buf.toString());
                if (dir.exists() && dir.isDirectory())
                    setWorkingDir(buf.toString());
            }
        }

        // Publishes this instance as the shared loader even when it was built by an applet
        // container instead of getIIILoader.
        m_IIILoader = this;
    }

    public void start()
    {
        super.start();

        // Failure to set Metal only logs; the default look and feel stays.
        try { UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"); }
        catch (Exception e)
        {
            printStr("iiiloader: setting look and feel: caught exception");
        }

        File tempdir = getTempDir();

        // Deletes every file whose name starts with jar_cache in the temp dir before any jar is
        // fetched.
        if (tempdir.exists())
        {
            FilenameFilter filter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.startsWith("jar_cache");
                }
            };

            String[] filenames = tempdir.list(filter);

            for (int i=0; i<filenames.length; i++)
            {
                File jarFile = new File(tempdir, filenames[i]);
                jarFile.delete();
            }
        }
        
        String logFile = getLogFile();
        
        // Redirection happens only when a javalog argument names a file.
        if (logFile.length() > 0)
            redirectIO(logFile);

        // Pop up an empty window to indicate that iiiloader has started

        JFrame f = new JFrame("LOGIN");
        f.pack();
        Point p = iiiloader.getCenteredPoint(f);
        f.setBounds(p.x, p.y, 0, 0);
        f.setVisible(true);

        // init got no reply, so there is no server to log in to.
        if (m_initResponse == null)
        {
            showAllFailed();
            doExit(null);
            return;
        }

        // The icon comes from the server's data port; a bad URL only logs and leaves the default
        // icon.
        URL logoURL = getLogoURL();
        if (logoURL != null)
        {
            printStr("Logo=" + logoURL);
            Image icon = Toolkit.getDefaultToolkit().getImage(logoURL);
            if (icon != null)
                f.setIconImage(icon);
        }

        // Set after the icon so every later dialog, including the JRE prompts, is owned by this
        // frame.
        m_parent = f;

        // False means checkJRE has already started an upgrade or an exit.
        if (!checkJRE())
            return;

        String sURL = launchServer();

        // A null URL means the login was refused or abandoned; the stored login fields are reset
        // before the failure message and exit.
        if (sURL == null)
        {
            // Clear any failed login information
            setArg("password",  "");
            setArg("initials",  "");
            setArg("initpass",  "");
            setArg("acctunit",  "0");

            showAllFailed();
            doExit(null);
        }

        connectToServer(sURL);
    }

    private void redirectIO(String sLogFile)
    {
        // The log file is relative to user.dir. An old file is deleted here and then recreated by
        // the FileOutputStreams below, so each run starts an empty log.
        File logFile = new File(System.getProperty("user.dir"), sLogFile);

        if (logFile.exists())
        {
            printStr("logFile exists");
            logFile.delete();
        }
        else
        {
            try {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                printStr("IOException failed to create log file " + sLogFile);
                return;
            }
        }
        
        // Captures the console stream before System.setOut so the tee keeps writing to the console
        // rather than to itself.
        final PrintStream m_Stdout = System.out;

        PrintStream logStream = null;
        try {
            logStream = new PrintStream(
                            new BufferedOutputStream(
                                new FileOutputStream(
                                    logFile.getAbsolutePath(), true)))
                        {
                            // Only print(String) and println(String) are overridden, so they go to
                            // both the console and the file; other print overloads reach the file
                            // only. println writes the text and the line separator through the
                            // file stream.
                            public void print(String s) { m_Stdout.print(s); super.print(s); }
                            public void println(String s) { m_Stdout.println(s); super.print(s); super.println(); }
                        };
        }
        catch (FileNotFoundException e)
        {
            printStr(e.getMessage());
        }

        if (logStream != null)
            System.setOut(logStream);

        // stderr gets a second append-mode stream on the same file, teeing the same way to the
        // original System.err.
        final PrintStream m_Stderr = System.err;

        PrintStream logStreamErr = null;
        try {
            logStreamErr = new PrintStream(
                            new BufferedOutputStream(
                                new FileOutputStream(
                                    logFile.getAbsolutePath(), true)))
                        {
                            public void print(String s) { m_Stderr.print(s); super.print(s); }
                            public void println(String s) { m_Stderr.println(s); super.print(s); super.println(); }
                        };
        }
        catch (FileNotFoundException e)
        {
            printStr(e.getMessage());
        }

        if (logStreamErr != null)
            System.setErr(logStreamErr);
    }
    
    private URL getLogoURL()
    {
        StringBuffer buf = new StringBuffer();

        buf.append(getServerDir());
        buf.append("icons/");

        // Icon depends on the system type
        buf.append(isViaSystem() ? "via.gif" : "millennium.gif");

        String sURL = createDataRequest(buf.toString());

        URL url = null;

        try { url = new URL(sURL); }
        catch (MalformedURLException e)
        {
            printStr("Error:Invalid logo URL " + sURL);
        }

        return url;
    }

    private String launchServer()
    {
        // With a loginport the LOGIN exchange is skipped and the applet page is asked for directly
        // on that port.
        if (getLocalPort() > 0)
        {
            StringBuffer buf = new StringBuffer();

            buf.append("http://");
            buf.append(getServerIP());
            buf.append(':');
            buf.append(getLocalPort());
            buf.append("/SENDAPPLET");

            return buf.toString();
        }
        else
        {
            // Login error message flags
            // Used to delay showing an error message until we get the next error
            boolean bShowUsernameErrMsg = false;
            boolean bShowInitialsErrMsg = false;

            // Each pass sends LOGIN with the current args. Only ok returns a URL; dialogs that
            // change the args lead to another pass, and any other outcome returns null.
            while (true)
            {
                Map response = sendLoginRequest();

                if (response == null)
                    return null;

                String sStatus = (String) response.get("status");

                if (sStatus == null)
                    return null;

                if (sStatus.equals("ok"))
                {
                    String sLaunchApp = (String) response.get("launchapp");

                    if (sLaunchApp != null)
                    {
                        // Save launch app as the default program
                        // in the iii.launchapp property

                        // Keep only the program name before the first space
                        int index = sLaunchApp.indexOf(' ');
                        if (index > 0)
                            sLaunchApp = sLaunchApp.substring(0, index);

                        // miltoolbar is not saved as the launch app
                        if (!sLaunchApp.equals("miltoolbar"))
                        {
                            printStr("Saving launch app = " + sLaunchApp);
                            System.setProperty("iii.launchapp", sLaunchApp);
                        }
                        else
                        {
                            printStr("Not saving launch app " + sLaunchApp);
                        }
                    }

                    String sURL = (String) response.get("url");

                    if (sURL == null)
                        return null;

                    // Replace the host with the configured server IP
                    StringBuffer buf = new StringBuffer(sURL);
                    int start = buf.indexOf("://") + "://".length();
                    int end   = sURL.indexOf(':', start);

                    // Puts the configured IP in place of the host in the returned URL, as in
                    // sendSplashLogin; this needs a ':' port after the host.
                    buf.replace(start, end, getServerIP());

                    return buf.toString();
                }
                else if (sStatus.equals("fail"))
                {
                    // A fail reply without a reason returns null with no dialog.
                    String reason = (String) response.get("reason");
                    if (reason != null)
                        showLoginFailure(reason);
                    return null;
                }
                else // sStatus.equals("error")
                {
                    String sError = (String) response.get("error");
                    if (sError == null)
                    {
                        return null;
                    }
                    else if (sError.equals("ERR_USERNAME"))
                    {
                        if (bShowUsernameErrMsg)
                            showLoginFailure("Incorrect username and password");
                        if (showUsernameDialog())
                            bShowUsernameErrMsg = true;
                        else
                            return null;
                    }
                    else if (sError.equals("ERR_INITIALS"))
                    {
                        if (bShowInitialsErrMsg)
                            showLoginFailure("Incorrect initials and password");
                        if (showInitialsDialog())
                            bShowInitialsErrMsg = true;
                        else
                            return null;
                    }
                    else if (sError.equals("ERR_ACCTUNIT"))
                    {
                        // maxunit must be numeric. After OK, continue re-sends LOGIN with the
                        // chosen acctunit; Cancel ends the login.
                        String sMaxUnit = (String) response.get("maxunit");
                        if (showAcctunitDialog(Integer.parseInt(sMaxUnit)))
                            continue;
                        else
                            return null;
                    }
                    else if (sError.equals("ERR_NOTMIL"))
                    {
                        // Tells the user the name is not a login for this system type, then asks
                        // for a new one. The flag makes a following ERR_USERNAME also warn.
                        String username = getArg("username");
                        if (username == null)
                            username = "Login";

                        StringBuffer buf = new StringBuffer();

                        buf.append(username);
                        buf.append(isViaSystem() ? " is not a Via login" : " is not a Millennium login");

                        showLoginFailure(buf.toString());

                        if (showUsernameDialog())
                            bShowUsernameErrMsg = true;
                        else
                            return null;
                    }
                    else if (sError.equals("ERR_NOLOGIN"))
                    {
                        // The server refuses logins now: show its message lines and end the JVM.
                        showNoLoginDialog((Object[]) response.get("errmsg"));
                        System.exit(0);
                    }
                    else if (sError.equals("ERR_FATAL"))
                    {
                        return null;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Sends LOGIN with the login fields, the toolbar flag, program and appjar. appjar is sent
     * without escaping.
     */
    private Hashtable sendLoginRequest()
    {
        Map postArgs = new Hashtable();
        String req = createLoginRequest(postArgs);
        postArgs.put("toolbar", String.valueOf(isControlBarEnabled()));

        String sProgram = getArg("program");
        // With no program argument and the control bar on, the toolbar program is asked for; the
        // loginport test is always true here because launchServer only calls this without one.
        if (sProgram == null && isControlBarEnabled() && getLocalPort() == 0)
            sProgram = "miltoolbar";

        if (sProgram != null)
            postArgs.put("program", mapSpecial(sProgram));

        String sAppJar = getArg("appjar");
        if (sAppJar != null)
            postArgs.put("appjar", sAppJar);

        return new milsock(req, postArgs, true).send();
    }

    private boolean showUsernameDialog()
    {
        return showOverrideDialog("Enter Login and Password",
                                  "Username",
                                  'u',
                                  null,
                                  "username",
                                  "password");
    }

    private boolean showInitialsDialog()
    {
        List messages = new Vector(3);

        messages.add("Enter initials and password to set");
        messages.add("the accounting/serials unit for");
        messages.add("this session.");

        return showOverrideDialog("Enter Initials and Password",
                                  "Initials",
                                  'i',
                                  messages,
                                  "initials",
                                  "initpass");
    }

    /**
     * One modal dialog with a text field and a password field, prefilled from the args named by
     * initialsName and passwordName. Both are written back only on OK, which returns true; Cancel
     * or closing returns false and leaves the args unchanged.
     */
    private boolean showOverrideDialog(String sTitle,
                                       String sLabel,
                                       char labelMnemonic,
                                       List  messages,
                                       String initialsName,
                                       String passwordName)
    {
        // Enter in either field moves focus to the next component: from the first field to the
        // password field, then to the OK button.
        KeyListener enterNext = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                switch (e.getKeyCode())
                {
                case KeyEvent.VK_ENTER:
                    {
                        Component c = (Component) e.getSource();
                        FocusManager fm = FocusManager.getCurrentManager();
                        fm.focusNextComponent(c);
                    }
                    break;
                }
            }
        };

        // Selecting all on focus lets typing replace a prefilled value at once.
        FocusListener fieldSelect = new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                Component c = e.getComponent();
                if (c instanceof JTextField)
                {
                    JTextField tf = (JTextField) c;
                    tf.selectAll();
                }
            }
        };

        JPanel panel = new JPanel(new GridBagLayout());

        JTextField initialsFld = new JTextField(10);
        initialsFld.setText(getArg(initialsName));
        initialsFld.addFocusListener(fieldSelect);
        initialsFld.addKeyListener(enterNext);
        panel.add(initialsFld, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 3, 10), 0, 0));

        JLabel label = new JLabel(sLabel + ":");
        label.setDisplayedMnemonic(labelMnemonic);
        label.setLabelFor(initialsFld);
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 3, 5), 0, 0));

        JPasswordField passwordFld = new JPasswordField(10);
        passwordFld.setText(getArg(passwordName));
        passwordFld.addFocusListener(fieldSelect);
        passwordFld.addKeyListener(enterNext);
        panel.add(passwordFld, new GridBagConstraints(1,1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 10), 0, 0));

        label = new JLabel("Password:");
        label.setDisplayedMnemonic('p');
        label.setLabelFor(passwordFld);
        panel.add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 5), 0, 0));

        int msgcnt = (messages != null ? messages.size() : 0);
        // JOptionPane stacks these top to bottom: any message lines first, then the field panel
        // last.
        Object[] elements = new Object[msgcnt + 1];

        for (int i=0; i<msgcnt; i++)
            elements[i] = messages.get(i);
        elements[msgcnt] = panel;

        JButton okBtn = new JButton("OK");
        okBtn.setMnemonic('o');
        okBtn.setActionCommand("OK");
        // Enter on a focused button presses it; see registerButtonKeyboardActions.
        registerButtonKeyboardActions(okBtn);

        JButton cancelBtn = new JButton("CANCEL");
        cancelBtn.setMnemonic('c');
        cancelBtn.setActionCommand("CANCEL");
        registerButtonKeyboardActions(cancelBtn);

        Object[] options = { okBtn, cancelBtn };

        JOptionPane pane = new JOptionPane(elements,
                                           JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.DEFAULT_OPTION,
                                           null,
                                           options,
                                           initialsFld);

        // An anonymous class cannot take constructor arguments, so setPane stores the pane and
        // returns the action. Setting the pane's value to the clicked button is what closes the
        // dialog created by createDialog.
        AbstractAction ac = new AbstractAction()
        {
            private JOptionPane im_pane;

            public AbstractAction setPane(JOptionPane pane) { im_pane = pane; return this; }
            public void actionPerformed(ActionEvent e) { im_pane.setValue(e.getSource()); }
        }.setPane(pane);

        okBtn.addActionListener(ac);
        cancelBtn.addActionListener(ac);

        pane.selectInitialValue();
        // createDialog makes a modal dialog, so show() below blocks until a button sets the value
        // or the window is closed.
        JDialog dialog = pane.createDialog(m_parent, sTitle);

        Point p = getCenteredPoint(dialog);
        dialog.setLocation(p.x, p.y);

        dialog.pack();
        dialog.setResizable(true);
        dialog.show();

        // The value is the button that was pressed; closing the window leaves some other value, so
        // anything other than okBtn counts as Cancel.
        Object selectedValue = pane.getValue();

        unregisterButtonKeyboardActions(okBtn);
        unregisterButtonKeyboardActions(cancelBtn);

        if (selectedValue == okBtn)
        {
            setArg(initialsName, initialsFld.getText());
            setArg(passwordName, passwordFld.getText());
            return true;
        }

        return false;
    }

    /**
     * Shows units "1" to maxUnit with the first selected, and on OK stores the selected index plus
     * one as acctunit. With maxUnit 0 the list is empty, the index is -1, and OK stores "0".
     */
    private boolean showAcctunitDialog(int maxUnit)
    {
        JButton okBtn = new JButton("OK");
        registerButtonKeyboardActions(okBtn);

        JButton cancelBtn = new JButton("CANCEL");
        registerButtonKeyboardActions(cancelBtn);

        Object[] options = { okBtn, cancelBtn };

        JList list = new JList();
        list.setBorder(BorderFactory.createLoweredBevelBorder());

        Vector v = new Vector(maxUnit);
        for (int i=0; i<maxUnit; i++)
            v.add(String.valueOf(i+1));

        list.setListData(v);
        list.setSelectedIndex(0);

        Object[] elements =
        {
            "Enter Accounting/Serials Unit",
             list
        };

        JOptionPane pane = new JOptionPane(elements,
                                           JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.DEFAULT_OPTION,
                                           null,
                                           options,
                                           list);

        list.addMouseListener(new MouseAdapter()
        {
            private JOptionPane im_pane;
            private Object[]    im_options;

            public MouseListener setData(JOptionPane pane, Object[] options)
            {
                im_pane    = pane;
                im_options = options;
                return this;
            }

            public void mouseClicked(MouseEvent e)
            {
                // A double click on the list is the same as OK.
                if (e.getClickCount() > 1)
                    im_pane.setValue(im_options[0]);
            }
        }.setData(pane, options));

        AbstractAction ac = new AbstractAction()
        {
            private JOptionPane im_pane;

            public AbstractAction setPane(JOptionPane pane) { im_pane = pane; return this; }
            public void actionPerformed(ActionEvent e) { im_pane.setValue(e.getSource()); }
        }.setPane(pane);

        okBtn.addActionListener(ac);
        cancelBtn.addActionListener(ac);

        pane.selectInitialValue();
        JDialog dialog = pane.createDialog(m_parent, "Enter Accounting/Serials Unit");

        Point p = getCenteredPoint(dialog);
        dialog.setLocation(p.x, p.y);

        list.addKeyListener(new KeyAdapter()
        {
            private JOptionPane im_pane;
            private JDialog     im_dialog;
            private JButton     im_okBtn;

            public KeyListener setData(JOptionPane pane, JButton okBtn, JDialog dialog)
            {
                im_pane   = pane;
                im_okBtn  = okBtn;
                im_dialog = dialog;
                return this;
            }

            public void keyReleased(KeyEvent e)
            {
                switch (e.getKeyCode())
                {
                case KeyEvent.VK_ENTER:
                    {
                        // Enter on the list hides the dialog and picks OK, so the blocked show()
                        // returns with okBtn as the value.
                        im_dialog.hide();
                        im_pane.setValue(im_okBtn);
                    }
                    break;
                }
            }
        }.setData(pane, okBtn, dialog));

        dialog.addWindowListener(new WindowAdapter()
        {
            private JOptionPane im_pane;
            private Object[]    im_options;

            public WindowListener setData(JOptionPane pane, Object[] options) { im_pane = pane; im_options = options; return this; }
            public void windowClosing(WindowEvent e)
            {
                // Closing the window counts as Cancel for this dialog.
                im_pane.setValue(im_options[1]);
                ((Window) e.getSource()).setVisible(false);
            }
        }.setData(pane, options));

        dialog.pack();
        dialog.setResizable(true);
        dialog.show();

        Object selectedValue = pane.getValue();

        unregisterButtonKeyboardActions(okBtn);
        unregisterButtonKeyboardActions(cancelBtn);

        if (selectedValue == okBtn)
        {
            int acctunit = list.getSelectedIndex() + 1;
            setArg("acctunit",  String.valueOf(acctunit));
            return true;
        }

        return false;
    }

    private void showNoLoginDialog(Object[] message)
    {
        // errmsg from the server holds the lines of the message; without it one default line is
        // shown.
        if (message == null)
            message = new String[]{"Login unavailable at this time."};

        JOptionPane.showMessageDialog(m_parent, message, "Login Unavailable", JOptionPane.ERROR_MESSAGE);
    }

    private void showLoginFailure(String reason)
    {
        JOptionPane.showMessageDialog(m_parent, reason, "Login Failed", JOptionPane.WARNING_MESSAGE);
    }

    private void showAllFailed()
    {
        JOptionPane.showMessageDialog(m_parent, "Could not connect to server", "Login Failed", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Makes ENTER press the focused button on key press
     * and release it on key release.
     */
    private void registerButtonKeyboardActions(JButton button)
    {
        // On Enter press the focused button is armed and pressed; on release it is unpressed, and
        // Swing's button model fires the action when an armed, pressed button is released, so
        // ActionListeners such as the pane action run.
        button.registerKeyboardAction(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ButtonModel model = ((JButton) e.getSource()).getModel();
                    model.setArmed(true);
                    model.setPressed(true);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
            JComponent.WHEN_FOCUSED);

        button.registerKeyboardAction(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ButtonModel model = ((JButton) e.getSource()).getModel();
                    model.setPressed(false);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
            JComponent.WHEN_FOCUSED);
    }

    /**
     * Removes both Enter bindings added by registerButtonKeyboardActions.
     */
    private void unregisterButtonKeyboardActions(JButton button)
    {
        button.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false));
        button.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
    }

    public void connectToServer(String sURL)
    {
        connectToServer(sURL, null);
    }

    /**
     * Fetches the applet page at sURL and starts its applet; a given applet is started
     * with the page's parameters instead of a new instance of the page's class.
     */
    private void connectToServer(String sURL, Applet givenApplet)
    {
        printStr("Connecting to " + sURL + " ...");
        if (m_LoginListener != null)
            m_LoginListener.onConnectingToServer();

        // Reads the applet page over a reusable socket, and parseResponse turns it into the
        // parameter map for the stub, with the loader args as defaults.
        List response = new milsock(sURL, true).readVector();
        Map params    = parseResponse(m_args, response);
        if (m_LoginListener != null)
            m_LoginListener.onConnectedToServer(params);
        String sClassName = stripQuotes((String) params.get("code"));

        // A page without a code attribute cannot be launched; the JVM exits with status 1.
        if (sClassName == null)
        {
            printStr("Error:Class name not present");
            exit(1);
        }

        // "com.x.App.class" becomes "com.x.App" for Class.forName.
        int index = sClassName.indexOf(".class");
        if (index > -1)
            sClassName = sClassName.substring(0, index);
        printStr("App = " + sClassName);

        URL[] jarURLs = null;

        if (isUseClasspath())
        {
            // Each entry of this JVM's classpath becomes a jar URL; the entry "." plus the
            // separator is replaced by user.dir. An entry that cannot become a URL only logs and
            // stays null in the array.
            String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
            jarURLs = new URL[path.length];

            for (int i=0; i<path.length; i++)
            {
                String sPathElem = path[i];

                if (sPathElem.equals("." + File.separator))
                    sPathElem = System.getProperty("user.dir");

                try
                {
                    jarURLs[i] = new File(sPathElem).toURL();
                }
                catch (MalformedURLException e)
                {
                    printStr(e.toString());
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // For SENDAPPLET URLs, send keepalive requests while the jars are fetched
            Timer keepaliveTimer = null;

            if (sURL.indexOf("/SENDAPPLET") > -1)
            {
                int start = sURL.indexOf("/SENDAPPLET");
                int end   = start + "/SENDAPPLET".length();
                StringBuffer buf = new StringBuffer(sURL);
                buf.replace(start, end, "/target=keepalive");

                final String sKeepaliveURL = buf.toString();
                printStr("Starting keepalive for URL:" + sKeepaliveURL);

                // Every 300000 ms (5 minutes) a GET is sent to the same server with SENDAPPLET
                // replaced by target=keepalive, for as long as the jar fetch below takes. A Swing
                // Timer runs this on the event thread.
                keepaliveTimer =
                    new Timer(300000, new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            printStr("Sending keepalive...");
                            new milsock(sKeepaliveURL, true).readVector();
                        }
                    });

                keepaliveTimer.setRepeats(true);
                keepaliveTimer.start();
            }

            File workingDir = new File(getWorkingDir());
            String codebase = (String) params.get("codebase");
            // A trailing '/' is dropped from codebase before it is handed to the jar cache.
            if (codebase.endsWith("/"))
                codebase = codebase.substring(0, codebase.length()-1);
            JarCache cache = new JarCache(this, workingDir, codebase);

            String sJarMap = getJarMap();

            // A jarmap file is used only when it exists in the working dir.
            if (sJarMap.length() > 0)
            {
                File jarMap = new File(workingDir, sJarMap);
                if (jarMap.exists())
                    cache.setJarMap(jarMap);
            }

            String[] jarNames = (String[]) params.get("jars");

            try
            {
                jarURLs = cache.getLocalJarURLs(jarNames);
            }
            catch (IOException e)
            {
                printStr(e.getMessage());
                exit(1);
            }

            // Stopped once the jar URLs are known, whether they came from the cache or the process
            // exited on error.
            if (keepaliveTimer != null)
                keepaliveTimer.stop();
        }

        // The owner frame goes away before the client applet runs.
        if (m_parent != null)
            m_parent.dispose();

        try
        {
            Applet applet = givenApplet;
            if (applet == null)
            {
                // The client's classes load from the jar URLs, with this loader's class loader as
                // parent, and the class needs a public no-argument constructor.
                Class clazz = Class.forName(sClassName, true, new URLClassLoader(jarURLs, this.getClass().getClassLoader()));
                applet = (Applet) clazz.newInstance();
            }
            // The stub is set before init so the applet can read parameters during init. Any
            // failure from here on is logged and leaves m_bAppStarted false.
            applet.setStub(new AppletStubImpl(this, params));
            if (m_LoginListener != null)
                m_LoginListener.onInitApplet();
            applet.init();
            if (m_LoginListener != null)
                m_LoginListener.onStartApplet();
        	applet.start();
            m_bAppStarted = true;
        }
        catch (Throwable t)
        {
            printStr(t.toString());
            t.printStackTrace();
        }
    }

    /**
     * Starts from a copy of the loader args so page attributes override them. Only the first
     * "<EMBED" tag is used: its text up to '>' is collected, joining lines with spaces when the
     * tag spans lines. Whitespace-separated name=value tokens become parameters with quotes
     * stripped, so a quoted value that contains a space is split into separate tokens.
     */
    private static Map parseResponse(Map args, List response)
    {
        Map params = new HashMap(args);
        StringBuffer buf = new StringBuffer();

        int cnt = response.size();
        for (int i=0; i<cnt; i++)
        {
            String s = (String) response.get(i);
            int index;

            if ( (index = s.indexOf("<EMBED")) >= 0 )
            {
                s = s.substring(index + "<EMBED".length());
                index = s.indexOf('>');
                if (index > -1)
                {
                    buf.append(s.substring(0, index).trim());
                    break;
                }
                buf.append(s.trim());
                for (int j=i+1; j<cnt; j++)
                {
                    buf.append(' ');
                    s = (String) response.get(j);
                    index = s.indexOf('>');
                    if (index > -1)
                    {
                        buf.append(s.substring(0, index).trim());
                        break;
                    }
                    buf.append(s.trim());
                }
            }
        }

        StringTokenizer tokens = new StringTokenizer(buf.toString());
        while (tokens.hasMoreTokens())
        {
            String s = tokens.nextToken();
            int index;

            if ( (index = s.indexOf('=')) < 0 )
                continue;

            params.put(s.substring(0, index), stripQuotes(s.substring(index+1)));
        }

        String value = (String) params.get("archive");
        // jars is always set, empty when there is no archive: archive="a.jar,b.jar" gives {
        // "a.jar", "b.jar" }.
        params.put("jars", value != null && value.length() > 0 ? value.split(",") : new String[0]);

        value = (String) params.get("ipPort");
        int index;
        // "host:2001" becomes ip + ":2001" using the configured IP; values without a ':' after the
        // first character are kept.
        if (value != null && (index = value.indexOf(':')) > 0)
        {
            buf.setLength(0);
            buf.append(value);
            buf.replace(0, index, (String) args.get("ip"));
            params.put("ipPort", buf.toString());
        }

        value = (String) params.get("codebase");
        int codebaseIndex;
        if (value != null && (codebaseIndex = value.indexOf("http://")) > -1)
        {
            buf.setLength(0);
            buf.append(value);

            int start = codebaseIndex + "http://".length();
            int end = value.indexOf(':', start);
            if (end > -1)
            {
                buf.replace(start, end, (String) args.get("ip"));
                params.put("codebase", buf.toString());
            }
        }

        return params;
    }

    /**
     * im_applet is the loader itself (connectToServer passes this), so the client applet's
     * context, code base, document base, active state and resizes all come from the loader applet;
     * only getParameter reads the page map.
     */
    private static class AppletStubImpl implements AppletStub
    {
        private Applet im_applet;
        private Map    im_params;

        private AppletStubImpl(Applet applet, Map params)
        {
            im_applet = applet;
            im_params = params;
        }

        public void appletResize(int width, int height)
        {
            im_applet.resize(width, height);
        }

        public AppletContext getAppletContext()
        {
            return im_applet.getAppletContext();
        }

        public URL getCodeBase()
        {
            return im_applet.getCodeBase();
        }

        public URL getDocumentBase()
        {
             return im_applet.getDocumentBase();
        }

        public String getParameter(String name)
        {
            return (String) im_params.get(name);
        }

        public boolean isActive()
        {
            return im_applet.isActive();
        }
    }

    /**
     * Null unless a reusable socket has been recorded; see m_bReuseSocket.
     */
    public static Socket getPermanentSocket()
    {
        return (m_bReuseSocket ? m_lastSocket : null);
    }

    /**
     * Tests if the underlying socket is a secure socket.
     */
    public static boolean isSecure()
    {
        // False when there is no permanent socket, since instanceof is false for null.
        return (getPermanentSocket() instanceof SSLSocket);
    }
    
    /**
     * Builds one SSL socket on a background thread, started by the constructor, while an optional
     * progress window shows on the event thread. get() waits for that thread and returns the
     * socket. im_threadVar holds the worker until it finishes, and the socket field is read and
     * written under this object's lock.
     */
    private class SecureSocketCreator
    {
        private String   im_sHost;
        private int      im_nPort;
        private boolean  im_bShowProgress;
        private JWindow  im_window;
        private JProgressBar im_progress;
        private Timer    im_timer;
        private Socket   im_socket;
        private Thread   im_thread;
        private ThreadVar im_threadVar;

        /**
         * Lets get() see, under a lock, whether the worker thread is still running; cleared by the
         * worker when it ends.
         */
        private class ThreadVar
        {
            private Thread thread;

            private ThreadVar(Thread t)
            {
                this.thread = t;
            }

            synchronized Thread get()
            {
                return this.thread;
            }

            synchronized void clear()
            {
                this.thread = null;
            }
        }

        public SecureSocketCreator(String sHost, int nPort, boolean bShowProgress)
        {
            this.im_sHost         = sHost;
            this.im_nPort         = nPort;
            this.im_bShowProgress = bShowProgress;

            // The window and its timer are made on the calling thread before the worker starts, so
            // construct can start the timer.
            if (this.im_bShowProgress)
                initializeProgress();

            Runnable doFinished = new Runnable()
            {
                public void run() { finished(); }
            };

            Runnable doConstruct = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Stored through the synchronized setter so get() on another thread sees
                        // the result.
                        setSocket(construct());
                    }
                    finally
                    {
                        // Cleared in finally so get() stops waiting even when construct throws.
                        im_threadVar.clear();
                    }

                    // Hiding the progress window is posted to the event thread because Swing
                    // components are touched there.
                    SwingUtilities.invokeLater(doFinished);
                }
            };

            // The ThreadVar is set before start() so get() always has a thread to join.
            Thread t = new Thread(doConstruct);
            this.im_threadVar = new ThreadVar(t);
            t.start();
        }

        private void initializeProgress()
        {
            // Range 0 to 100, advanced by one each second by im_timer; after 100 seconds
            // JProgressBar keeps the value at its maximum.
            im_progress = new JProgressBar();
            im_progress.setMinimum(0);
            im_progress.setMaximum(100);

            JPanel panel = new JPanel(new GridLayout(2,1));
            JLabel label = new JLabel("Initializing encryption...");
            Font f = label.getFont();
            label.setFont(new java.awt.Font(f.getName(), Font.BOLD, f.getSize()+6));
            label.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));

            panel.add(label );
            panel.add(im_progress);
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // A borderless window owned by the login frame, centered after pack.
            im_window = new JWindow(m_parent);
            im_window.setContentPane(panel);
            im_window.pack();
            Point p = getCenteredPoint(im_window);
            im_window.setLocation(p.x, p.y);
            im_window.setVisible(true);

            this.im_timer = new Timer(1000, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    im_progress.setValue(im_progress.getValue()+1);
                }
            });
            this.im_timer.setRepeats(true);
        }

        private synchronized Socket getSocket()
        {
            return this.im_socket;
        }

        private synchronized void setSocket(Socket newSocket)
        {
            this.im_socket = newSocket;
        }

        /**
         * Tries a secure socket connection and returns null if it fails.
         */
        public Socket construct()
        {
            // The progress timer starts when the socket work starts, on the worker thread.
            if (this.im_timer != null)
                this.im_timer.start();

            Socket socket        = null;
            SSLSocketFactory factory = null;

            try
            {
                // When the server publishes its own CA file, that keystore is used both for key
                // managers and for trust managers; otherwise the JVM's default SSL factory is
                // used.
                String localCACerts = getLocalCACertsFilename();
                if (localCACerts != null)
                {
                    KeyStore keystore = KeyStore.getInstance("jks");

                    // Password of the downloaded keystore
                    char[] password = "<keystore-password>".toCharArray();

                    FileInputStream fis = new FileInputStream(localCACerts);
                    keystore.load(fis, password);
                    fis.close();
                    fis = null;

                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(keystore, password);

                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keystore);

                    SSLContext context = SSLContext.getInstance("SSL");

                    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

                    factory = context.getSocketFactory();
                }
                else
                {
                    factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }

                if (factory != null)
                {
                    // The handshake is forced here so it runs on the worker thread while the
                    // progress window shows, not on the first read or write. Exceptions are only
                    // printed to stderr.
                    socket = factory.createSocket(this.im_sHost, this.im_nPort);
                    if (socket instanceof SSLSocket)
                    {
                        ((SSLSocket)socket).startHandshake();
                    }
                }
            }
            catch (Exception e)
            {
                System.err.println("Couldn't create secure socket: " + e);
            }

            return socket;
        }

        /**
         * Runs in event thread after construct */
        public void finished()
        {
            if (this.im_bShowProgress)
            {
                // The timer and window exist only when progress was asked for.
                im_timer.stop();
                im_window.setVisible(false);
            }
        }

        public Socket get()
        {
            // Joins the worker until ThreadVar reports it gone, then returns the stored socket. An
            // interrupt while waiting restores the thread's interrupt flag and gives null.
            while (true)
            {
                Thread t = this.im_threadVar.get();
                if (t == null)
                {
                    return getSocket();
                }
                try
                {
                    t.join();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /**
     * One request and its reply over one socket. The constructor chooses the socket, send or
     * readVector writes the request and reads the reply, and close releases the socket unless it
     * is the shared one. If no socket could be opened, empty in-memory streams are used, so a
     * request yields an empty reply instead of an exception.
     */
    private class milsock
    {
        public  Socket        m_Socket;
        public  BufferedWriter  m_OutStream;
        public  BufferedReader  m_InStream;

        private String        m_sRequest;
        private Map           m_postArgs;

        private milsock(String sUrl, boolean canReuse)
        {
            this(sUrl, null, canReuse);
        }

        private milsock(String sUrl, Map postArgs, boolean canReuse)
        {
            String  sHost = parseHost(sUrl);
            int     nPort = parsePort(sUrl);

            m_sRequest = parseRequest(sUrl);
            m_postArgs = postArgs;

            // Port 0 in the URL means "use the recorded login socket", and turns on socket reuse.
            if (nPort == 0)
            {
                m_Socket = m_lastSocket;
                m_bReuseSocket = true;
            }
            else
            {
                // When INITAPP offered secure login, reusable requests go to the secure port with
                // SSL and the URL's port is not used; one-off requests always use a plain socket
                // on the URL's port.
                m_Socket = (iiiloader.this.isSecureLoginAvailable() && canReuse
                            ? createSecureSocket(sHost, iiiloader.this.getSecureLoginPort())
                            : createInsecureSocket(sHost, nPort));

                // Only reusable requests are recorded. With a loginport the socket is also handed
                // out through getPermanentSocket.
                if (canReuse)
                {
                    m_lastSocket = m_Socket;
                    if (iiiloader.this.getLocalPort() > 0)
                        m_bReuseSocket = true;
                }
            }

            InputStream in = null;
            OutputStream out = null;

            if (m_Socket != null)
            {
                try
                {
                    in = m_Socket.getInputStream();
                    out = m_Socket.getOutputStream();
                }
                catch (IOException e)
                {
                    printStr(e.getMessage());
                }
            }

            if (in == null)
                in = new ByteArrayInputStream(new byte[0]);
            if (out == null)
                out = new ByteArrayOutputStream();

            m_OutStream = new BufferedWriter(new OutputStreamWriter(out));
            m_InStream  = new BufferedReader(new InputStreamReader(in));
        }

        /**
         * Opens an insecure socket. */
        private Socket createInsecureSocket(String sHost, int nPort)
        {
            Socket socket = null;

            try
            {
                socket = new Socket(sHost, nPort);
            }
            catch (UnknownHostException e)
            {
                System.err.println("Couldn't create insecure socket: " + e);
            }
            catch (IOException e)
            {
                System.err.println("Couldn't create insecure socket: " + e);
            }

            return socket;
        }

        private Socket createSecureSocket(String sHost, int nPort)
        {
            System.out.println("createSecureSocket");

            SecureSocketCreator ssc = new SecureSocketCreator(sHost, nPort, !m_bSecureSocketCreated);
            m_bSecureSocketCreated = true;

            return ssc.get();
        }

        /**
         * Closes the reader, writer and socket; a failure on each is only logged.
         */
        public void close()
        {
            // A socket taken over from m_lastSocket (port 0) stays open for the requests after it
            if (m_Socket != null && m_Socket == m_lastSocket)
                return;

            try { m_InStream.close(); }
            catch (IOException e)
            {
                printStr("IOException failed to close m_InStream");
            }

            try { m_OutStream.close(); }
            catch (IOException e)
            {
                printStr("IOException failed to close m_OutStream");
            }

            if (m_Socket != null)
            {
                try { m_Socket.close(); }
                catch (IOException e)
                {
                    printStr("IOException failed to close m_Socket");
                }
            }
        }

        /**
         * Sends "GET|POST path HTTP/1.0". A POST body is "begin=", one key=value line per
         * argument, then "end=". The reply is read line by line until end of stream, "</HTML>", or
         * an "end=" line. After "end=" one more line is read and dropped, and reading resumes only
         * if more input is already waiting.
         */
        public Vector readVector()
        {
            // Build data request
            // [GET|POST] /PATH HTTP/1.0^j
            // [<name=value>^j]*
            // ^j
            StringBuffer buf = new StringBuffer();

            buf.append(m_postArgs != null ? "POST " : "GET ");
            buf.append(m_sRequest);
            buf.append(" HTTP/1.0\n");

            if (m_postArgs == null)
            {
                buf.append('\n');
            }
            else
            {
                StringBuffer postBuf = new StringBuffer();

                postBuf.append("begin=\n");
                // Hashtable key order is not defined, so the argument lines may come in any order.
                Set keys = m_postArgs.keySet();

                Iterator i = keys.iterator();
                while (i.hasNext())
                {
                    Object key = i.next();
                    postBuf.append(key);
                    postBuf.append('=');
                    postBuf.append(m_postArgs.get(key));
                    postBuf.append('\n');
                }

                postBuf.append("end=\n");

                // When INITAPP set needkey, the whole plain body is replaced by one key= line
                // holding compress's hex text, framed again by begin= and end=.
                if (isCompressionAvailable())
                {
                    String sCompressed = compress(postBuf.toString());

                    postBuf = new StringBuffer();
                    postBuf.append("begin=\n");
                    postBuf.append("key=");
                    postBuf.append(sCompressed);
                    postBuf.append("\nend=\n");
                }

                // The length counts characters of the body, which equals bytes only for
                // single-byte text.
                buf.append("Content-length: " + postBuf.length() + "\n\n");

                buf.append(postBuf.toString());
            }

            String sSendString = buf.toString();

            // A failed write returns null, which callers treat as no reply.
            if (PutRaw(sSendString) < 0)
            {
                printStr("Socket Error trying to PUT request: " + sSendString);
                return null;
            }

            Vector v = new Vector();
            String sRecvString;

            while (true)
            {
                try { sRecvString = GetRaw(); }
                catch(IOException e)
                {
                    printStr("urlsock::sendURL SOCKETGETERROR " + e.getMessage());
                    break;
                }

                if (sRecvString == null || sRecvString.equals("</HTML>"))
                    break;

                if (sRecvString.equals("end="))
                {
                    try
                    {
                        sRecvString = GetRaw();

                        if (m_InStream.ready())
                            continue;
                    }
                    catch(IOException e)
                    {
                        // Do nothing
                    }

                    break;
                }

                v.addElement(sRecvString);
            }

            return v;
        }

        /**
         * Turns reply lines into a map. Lines without '=' are skipped, the value is everything
         * after the first '=', and a later duplicate key replaces an earlier one. A value of
         * __listbegin__ starts a list: the following lines up to __listend__ are stored as an
         * Object[] under that key (errmsg is read this way). A list never closed is not stored.
         */
        public Hashtable send()
        {
            Vector v = readVector();

            if (v == null)
                return null;

            Hashtable ht = new Hashtable();

            for (int i = 0; i < v.size(); i++)
            {
                String sIn    = (String) v.elementAt(i);
                int    nIndex = sIn.indexOf('=');

                if (nIndex < 0)
                    continue;

                String sKey    = sIn.substring(0, nIndex);
                String sValue  = sIn.substring(nIndex + 1);

                if (sValue.equals("__listbegin__"))
                {
                    i++;
                    Vector list = new Vector();

                    while (i < v.size())
                    {
                        sValue = (String) v.elementAt(i++);

                        if (sValue.equals("__listend__"))
                        {
                            ht.put(sKey, list.toArray());
                            break;
                        }

                        list.add(sValue);
                    }
                }
                else
                {
                    ht.put(sKey, sValue);
                }
            }

            return ht;
        }

        /**
         * Returns -1 when the write fails; on success any non-negative count, which callers only
         * test for its sign.
         */
        private int PutRaw(String sData)
        {
            byte[] byData = new byte[sData.length() + 1];
            sData.getBytes(0, sData.length(), byData, 0);

            try
            {
                m_OutStream.write(sData);
                m_OutStream.flush();
            }
            catch(IOException e)
            {
                printStr(e.getMessage());
                return -1;
            }

            return byData.length;
        }

        private String GetRaw() throws IOException
        {
            return m_InStream.readLine();
        }

        /**
         * Deflates the text's UTF-8 bytes, then writes the uncompressed length as 8 uppercase hex
         * digits followed by two hex digits per compressed byte. 300 input bytes give the prefix
         * "0000012C". A byte of 5 is written "05", and a negative byte such as -1, whose
         * toHexString is "FFFFFFFF", is written from its last two digits as "FF".
         */
        private String compress(String sIn)
        {
            byte[] rawBuf;
            try { rawBuf = sIn.getBytes("UTF8"); }
            catch (UnsupportedEncodingException e) { return ""; }

            Deflater deflater = new Deflater();
            deflater.setInput(rawBuf, 0, rawBuf.length);
            deflater.finish();

            // Starts at twice the input size; the check below doubles it whenever at most one free
            // byte remains, so deflate always gets room to write.
            byte[] comprBuf = new byte[2*rawBuf.length];

            int cnt = 0;
            while (!deflater.finished())
            {
                int n = deflater.deflate(comprBuf, cnt, comprBuf.length-cnt);
                if (n > 0)
                {
                    if ( (cnt += n) + 1 >= comprBuf.length )
                    {
                        byte[] tmp = new byte[Math.max(comprBuf.length << 1, cnt+1)];
                        System.arraycopy(comprBuf, 0, tmp, 0, cnt);
                        comprBuf = tmp;
                    }
                }
            }

            char[] hexBuf = new char[2*cnt + 8];

            String s = Integer.toHexString(rawBuf.length).toUpperCase();
            int len = s.length();
            // Left-pads the length to 8 digits, filling from the right end of hexBuf.
            for (int i=0; i<8; i++)
            {
                hexBuf[7 - i] = (len > i
                                 ? s.charAt(len-i-1)
                                 : '0');
            }

            int j = 8;
            for (int i=0; i<cnt; i++)
            {
                String sHex = Integer.toHexString(comprBuf[i]).toUpperCase();

                if (sHex.length() == 1)
                {
                    hexBuf[j++] = '0';
                    hexBuf[j++] = sHex.charAt(sHex.length()-1);
                }
                else
                {
                    hexBuf[j++] = sHex.charAt(sHex.length()-2);
                    hexBuf[j++] = sHex.charAt(sHex.length()-1);
                }
            }

            return new String(hexBuf);
        }
    }

    public Socket reconnect(String program)
    {
        return reconnect(program, null, null);
    }

    public Socket reconnect(String pid, String password)
    {
        return reconnect(null, pid, password);
    }

    /**
     * reconnect(str, null, null)
     *      will login using Millennium:Program
     * reconnect(null, str, str)
     *      will login using Millennium:PID:password
     */
    private Socket reconnect(String program, String pid, String password)
    {
        Map postArgs = new Hashtable();
        String req = createLoginRequest(postArgs);

        // Reconnect case
        if (pid != null && password != null)
        {
            postArgs.put("reconnect_pid",      pid);
            postArgs.put("reconnect_password", password);
        }

        // Millennium:Program case
        if (program != null)
            postArgs.put("program", program);

        postArgs.put("toolbar", String.valueOf(isControlBarEnabled()));

        // With secure login available this goes over SSL to the secure port, like every reusable
        // request.
        Map response = new milsock(req, postArgs, true).send();

        Socket socket = null;
        if (response != null)
        {
            String sStatus = (String) response.get("status");
            if (sStatus != null && sStatus.equals("ok"))
            {
                socket = m_lastSocket;
            }
        }

        return socket;
    }

    /** Creates a socket for launching the given program but does NOT
     *  record it as the last socket.
     */
    public Socket createSocketForProgram(String sProgram)
    {
        return createSocketForProgram(sProgram, false);
    }

    /** Creates a socket for launching the given program but does NOT
     *  record it as the last socket. An FTP socket is marked with ftp=true.
     */
    public Socket createSocketForProgram(String sProgram, boolean isFtp)
    {
        // Same LOGIN as reconnect but on a one-off plain socket that is not recorded. On ok the
        // open socket is handed to the caller; otherwise null is returned and the socket is not
        // closed here.
        Map postArgs = new Hashtable();
        String req = createLoginRequest(postArgs);
        postArgs.put("program", sProgram);
        if (isFtp)
            postArgs.put("ftp", "true");

        milsock sock = new milsock(req, postArgs, false);
        Map response = sock.send();
        Socket socket = null;

        if (response != null)
        {
            String sStatus = (String) response.get("status");
            if (sStatus != null && sStatus.equals("ok"))
                socket = sock.m_Socket;
        }

        return socket;
    }

    public void getConnectionInfo(ServerInfo serverInfo, UserInfo userInfo)
    {
        // A port or acctunit that is not a number leaves that setter uncalled.
        serverInfo.setHost(getServerIP());

        try { serverInfo.setPort(Integer.parseInt(getServerPort())); }
        catch (NumberFormatException nfe) { }

        userInfo.setUsername(getArg("username"));
        userInfo.setUserPass(getArg("password"));
        userInfo.setInitials(getArg("initials"));
        userInfo.setInitPass(getArg("initpass"));

        try { userInfo.setAcctunit(Integer.parseInt(getArg("acctunit"))); }
        catch (NumberFormatException nfe) { }
    }

    /**
     * A fatal jar error ends the JVM with status 1 after the dialog is dismissed.
     */
    public void showError(String message, boolean fatal)
    {
        JOptionPane.showMessageDialog(m_parent, message, "Jar Error", JOptionPane.ERROR_MESSAGE);
        if (fatal)
            exit(1);
    }

    public String getJarID(String sJarURL)
    {
        String s = parseHost(sJarURL) + parseRequest(sJarURL);
        return s.replace('.', '_').replace('/', '_');
    }

    /**
     * Asks the server for the jar's densetime with digest=true on a one-off socket; an unreachable
     * server gives an empty map.
     */
    public Map getServerJarInfo(String sJarURL)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(insertTarget("densetime", sJarURL));
        buf.append("&digest=true");

        milsock sock = new milsock(buf.toString(), false);
        Map response = sock.send();
        sock.close();
        return response;
    }

    public boolean confirmDownloadJar(final String sJarName)
    {
        // Without promptjar every newer jar is downloaded without asking.
        if (!isPromptDownload())
            return true;

        Object[] options = new Object[2];

        options[0] = UIManager.get("OptionPane.yesButtonText");
        options[1] = UIManager.get("OptionPane.noButtonText");

        int val =
            JOptionPane
                .showOptionDialog(m_parent,
                                  "A more recent " + sJarName + " file exists on the server.\n" +
                                  "Download the latest " + sJarName + " file?",
                                  "Download " + sJarName,
                                  JOptionPane.YES_NO_OPTION,
                                  JOptionPane.QUESTION_MESSAGE,
                                  null,
                                  options,
                                  options[1]);

        // Yes is option 0; No, or closing the dialog (-1), declines.
        return (val == 0);
    }

    public boolean downloadJar(String sJarURL, File jarFile, String sJarName)
    {
        return downloadFile(sJarURL, jarFile, sJarName);
    }

    private boolean downloadFile(String sURL, File file)
    {
        return downloadFile(sURL, file, (JProgressBar) null);
    }

    /**
     * Shows a non-modal progress dialog while the download runs on the calling thread, then hides
     * it; the result is the download's.
     */
    private boolean downloadFile(String sURL, File file, final String sFilename)
    {
        JPanel panel = new JPanel(new GridLayout(2,1));
        JLabel label = new JLabel("Downloading " + sFilename);
        Font f = label.getFont();
        label.setFont(new java.awt.Font(f.getName(), Font.BOLD, f.getSize()+6));
        label.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));

        JProgressBar progressBar = new JProgressBar();
        progressBar.setMinimum(0);

        panel.add(label );
        panel.add(progressBar);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JDialog dlg = new JDialog(m_parent, "Downloading File");
        dlg.setContentPane(panel);
        dlg.pack();
        Point p = getCenteredPoint(dlg);
        dlg.setLocation(p.x, p.y);
        dlg.setVisible(true);

        boolean result = downloadFile(sURL, file, progressBar);

        dlg.setVisible(false);

        return result;
    }

    private boolean downloadFile(String sURL, File file, JProgressBar bar)
    {
        return downloadFile(sURL, file, bar, true);
    }

    /**
     * Downloads through the server's target=path form. A malformed URL always exits; open and read
     * errors exit only when exitOnException is set, and otherwise give false. Save errors always
     * give false.
     */
    private boolean downloadFile(String sURL, File file, JProgressBar bar, boolean exitOnException)
    {
        sURL = insertTarget("path", sURL);

        URL url = null;
        try { url = new URL(sURL); }
        catch (MalformedURLException e)
        {
            printStr("Invalid URL for download = " + sURL);
            exit(1);
        }

        URLConnection conn = null;
        try { conn = url.openConnection(); }
        catch (IOException e)
        {
            printStr("Error trying to open " + sURL + " = " + e);
            if (exitOnException)
                exit(1);
        }

        if (conn == null)
        {
            printStr("Failed to connect to " + sURL);
            if (exitOnException)
                exit(1);
            return false;
        }

        // Reading a header value makes URLConnection connect and read the response headers before
        // the length is asked for.
        conn.getContentEncoding();
        conn.getContentType();

        int nLen = conn.getContentLength();

        // A missing Content-Length (-1) is treated as a file not on the server.
        if (nLen < 0)
        {
            printStr("File does not exist at " + sURL);
            return false;
        }
        // A local file whose size equals the server's length counts as current and is not fetched
        // again: a 10240-byte file against a reported 10240 returns true at once.
        if (nLen == file.length())
        {
            return true;
        }

        if (bar != null)
        {
            bar.setMaximum(nLen);
            bar.revalidate();
        }

        InputStream in = null;

        try { in = conn.getInputStream(); }
        catch (IOException e)
        {
            printStr("Failed to read " + sURL + ":" + e);
            if (exitOnException)
                exit(1);
            return false;
        }

        if (in == null)
        {
            printStr("Could not read " + sURL);
            return false;
        }

        // The whole body is held in memory, sized from the header, and read until filled; an early
        // end of stream becomes an IOException.
        byte[] bytes = new byte[nLen];

        try
        {
            int bytesRead = 0;

            while (bytesRead < nLen)
            {
                int n = in.read(bytes, bytesRead, nLen - bytesRead);
                if (n < 0)
                    throw new IOException("Unexpected end of stream");
                bytesRead += n;
                if (bar != null)
                    bar.setValue(bytesRead);
            }

            in.close();
        }
        catch (IOException e)
        {
            printStr("Error reading " + sURL + ":" + e);
            if (exitOnException)
                exit(1);
            return false;
        }

        try
        {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();

            return true;
        }
        catch (IOException e)
        {
            printStr("Error saving " + sURL + " to "  + file.getAbsolutePath() + ":" + e);
        }

        return false;
    }

    /**
     * Stores information about the locally-saved iiicacerts, if
     * any. Stored in the iii.policy file, in the form
     *  iiicacerts.file=<filename>
     *  iiicacerts.version=<serverversion>
     * If the standard Java cacerts file should be used, the property
     * iiicacerts.file equals the string "<standard>" without the double quotes.
     */

    /**
     * Calculates local file name and downloads iiicacerts from server
     * as needed. Returns fully qualified pathname of local file if
     * iiicacerts from server needs to be used, or null if the standard
     * Java file should be used.
     */
    private String getLocalCACertsFilename()
    {
        // Get version
        String sURL = createDataRequest("/target=densetime&value=security/iiicacerts");
        // Asks, on the data port, for the densetime of the server's security/iiicacerts; that
        // value serves as its version. No version means the default trust store is used.
        milsock sock = new milsock(sURL, false);
        Map response = sock.send();
        sock.close();
        String remoteVersion = (response != null ? (String) response.get("densetime") : null);
        if (remoteVersion == null)
            return null;

        // Check policy property file
        Properties props = getPolicyProperties();
        String filename = props.getProperty("iiicacerts.file", "");
        // A policy entry of "<standard>" always picks the default trust store.
        if (filename.equals("<standard>"))
            return null;

        String localVersion = props.getProperty("iiicacerts.version", "");

        // An unchanged version reuses the recorded file without downloading it again.
        if (localVersion.equals(remoteVersion))
            return filename;
        
        String sWorkdir = getWorkingDir();
        if (sWorkdir == null)
            return null;

        File securityDir = new File(sWorkdir, "security");
        if (!securityDir.exists() && !securityDir.mkdir())
        {
            System.err.println("Couldn't create security directory");
            return null;
        }

        File cacertsFile = new File(securityDir, "iiicacerts");
        // An old file that cannot be deleted stops the update, and the default trust store is
        // used.
        if (cacertsFile.exists() && !cacertsFile.delete())
        {
            String s = cacertsFile.getAbsolutePath();
            try { s = cacertsFile.getCanonicalPath(); } catch (IOException e) { }

            System.err.println("Couldn't remove old cacerts file: " + s);
            return null;
        }

        sURL = createDataRequest(getServerDir() + "security/iiicacerts");
        // The download shows a progress dialog named "certificate" and exits the JVM on read
        // errors, since exitOnException is true.
        if (!downloadFile(sURL, cacertsFile, "certificate"))
            return null;

        try { filename = cacertsFile.getCanonicalPath(); }
        catch (IOException e) { filename = cacertsFile.getAbsolutePath(); }

        // The new file and its version are recorded so the next run can skip the download.
        props.setProperty("iiicacerts.file", filename);
        props.setProperty("iiicacerts.version", remoteVersion);
        storePolicyProperties(props);

        return filename;
    }

    /**
     * Returns the Properties containing iiicacerts properties.
     * If the iii.policy file exists, then this  returns the parsed
     * contents of that file. */
    private Properties getPolicyProperties()
    {
        // Loaded once per loader; a missing or unreadable policy file gives empty properties, so
        // the lookups above fall back to "".
        if (m_securityPolicy == null)
        {
            m_securityPolicy = new Properties();

            String sWorkdir = getWorkingDir();
            if (sWorkdir != null)
            {
                File securityDir = new File(sWorkdir, "security");
                File policyFile = new File(securityDir, "iii.policy");
                if (policyFile.exists())
                {
                    FileInputStream in = null;
                    try { in = new FileInputStream(policyFile); m_securityPolicy.load(in); }
                    catch (IOException e)
                    {
                        System.err.println("Could not load " + policyFile.getAbsolutePath() + ": " + e);
                    }
                    finally
                    {
                        if (in != null)
                            try { in.close(); } catch (IOException e) { }
                    }
                }
            }
        }

        return m_securityPolicy;
    }

    /**
     * Writes new Properties to iii.policy.
     */
    private void storePolicyProperties(Properties props)
    {
        // Writes m_securityPolicy, which is the same object getPolicyProperties returned and the
        // caller edited.
        if (props == null)
            return;

        String sWorkdir = getWorkingDir();
        if (sWorkdir != null)
        {
            File securityDir = new File(sWorkdir, "security");
            File policyFile = new File(securityDir, "iii.policy");
            if (!policyFile.exists())
            {
                try { policyFile.createNewFile(); }
                catch (IOException e)
                {
                    System.err.println("Could not create " + policyFile.getAbsolutePath());
                    return;
                }
            }

            FileOutputStream out = null;
            try { out = new FileOutputStream(policyFile); m_securityPolicy.store(out, ""); }
            catch (IOException e)
            {
                System.err.println("Could not update " + policyFile.getAbsolutePath() + ": " + e);
            }
            finally
            {
                if (out != null)
                    try { out.close(); } catch (IOException e) { }
            }
        }
    }

    public String getJreCommand(String sCommand)
    {
        // Works on a copy so the loader's own args are not changed. A program with a space is
        // wrapped in quotes so getIiirunnerCommand can keep it as one token.
        Map args = new HashMap(m_args);

        if (sCommand != null && sCommand.indexOf(' ') > -1)
            args.put("program", new StringBuffer().append("\"").append(sCommand).append("\"").toString());
        else
            args.put("program", sCommand);

        args.put("classpath", System.getProperty("java.class.path"));

        // Subsequently launched programs don't log output
        args.remove("javalog");

        return getIiirunnerCommand(args);
    }

    /**
     * Builds the java executable path from java.home, quoted on Windows.
     */
    public static String getJavaCommand()
    {
        StringBuffer buf = new StringBuffer();
        String sJavaHome = System.getProperty("java.home");

        switch (OS)
        {
        case WINDOWS:
            {
                File javaDir  = new File(sJavaHome, "bin");
                File javaFile = new File(javaDir, "java.exe");

                buf.append('"');
                buf.append(javaFile.getAbsolutePath());
                buf.append('"');
            }
            break;

        case MACOSX:
            {
                // On Mac OS X, java.home's last path element is replaced by Commands:
                // "/x/Versions/1.4/Home" gives "/x/Versions/1.4/Commands/java".
                int lastSlash  = sJavaHome.lastIndexOf(File.separatorChar);
                File javaDir   = new File(sJavaHome.substring(0, lastSlash), "Commands");
                File javaFile  = new File(javaDir, "java");
                buf.append(javaFile.getAbsolutePath());
            }
            break;

        default:
            {
                File javaDir  = new File(sJavaHome, "bin");
                File javaFile = new File(javaDir, "java");
                buf.append(javaFile.getAbsolutePath());
            }
            break;
        }

        return buf.toString();
    }

    /** Returns the com.taltalix JVM System Properties as -D options
        for passing to Java on the command line.
    */
    public static String getIIIJavaProperties()
    {
        StringBuffer buf = new StringBuffer();

        Properties systemProps = System.getProperties();

        for (Enumeration propNames = systemProps.propertyNames(); propNames.hasMoreElements(); )
        {
            Object key = propNames.nextElement();

            if (!(key instanceof String)) continue;

            String propName = (String) key;

            if ( !propName.startsWith("com.taltalix") ) continue;

            Object value = systemProps.getProperty(propName);

            if (value != null)
            {
                buf.append(" -D");
                buf.append(propName);
                buf.append("=");
                buf.append(value.toString());
            }
        }

        return buf.toString();
    }

    private String getIiirunnerCommand(Map args)
    {
        String  sClasspath = (String) args.get("classpath");
        // Sets this JVM's user.dir to the working dir as well as building the command.
        System.setProperty("user.dir", getWorkingDir());

        StringBuffer cmdBuf = new StringBuffer();

        // Each argument becomes key=value. When the value has a space the whole token is wrapped
        // in quotes and any quotes around the value are removed first: program "\"a b\"" becomes
        // "program=a b" in quotes. Tokens are separated by single spaces.
        for (Iterator i = args.keySet().iterator(); i.hasNext();)
        {
            Object key = i.next();
            Object value = args.get(key);
            if (value == null)
                continue;

            String sValue = value.toString();
            boolean quote = (sValue.indexOf(' ') >= 0);

            if (quote) cmdBuf.append('"');
            cmdBuf.append(key);
            cmdBuf.append('=');

            if (quote)
            {
                if (sValue.startsWith("\"") && sValue.endsWith("\""))
                {
                    int len = sValue.length();
                    sValue = (len > 2 ? sValue.substring(1, len-1) : "");
                }
            }

            cmdBuf.append(sValue);

            if (quote) cmdBuf.append('"');
            if (i.hasNext()) cmdBuf.append(' ');
        }

        StringBuffer buf = new StringBuffer();

        buf.append(getJavaCommand());

        // The -Xmx value is taken from this system property when it is set and not empty.
        String maxHeap = System.getProperty("lax.nl.java.option.java.heap.size.max");

        if (maxHeap != null && maxHeap.length() > 0)
        {
            buf.append(" -Xmx");
            buf.append(maxHeap);
        }

        buf.append(getIIIJavaProperties());

        buf.append(" -classpath ");
        // The command is java, optional -Xmx, the com.taltalix -D options, -classpath with
        // quoting, then the iiirunner class and the arguments.
        buf.append(quoteIfNeeded(sClasspath));
        buf.append(" iiirunner ");

        buf.append(cmdBuf.toString());

        return buf.toString();
    }

    /**
     * Parses "version,installer[,installer]". "1.4.2,milup142" gives version 1.4.2, installer
     * milup142, and a second installer viaup142 because a leading "mil" is swapped for "via". A
     * string without a comma gives an empty version, which usingOlderJre never reports as older,
     * so no upgrade is offered.
     */
    private static class JRE
    {
        private String version;
        private String milInstaller;
        private String viaInstaller;

        private JRE(String s)
        {
            int index = s.indexOf(',');
            if (index > -1)
            {
                this.version      = s.substring(0, index);
                this.milInstaller = s.substring(index + 1);
                index             = this.milInstaller.indexOf(',');
                if (index > -1)
                {
                    this.viaInstaller = this.milInstaller.substring(index + 1);
                    this.milInstaller = this.milInstaller.substring(0, index);
                }
                else
                {
                    this.viaInstaller = this.milInstaller;
                    if (this.viaInstaller.startsWith("mil"))
                    {
                        this.viaInstaller = "via" + this.viaInstaller.substring(3);
                    }
                }
            }
            else
            {
                System.err.println("iiiloader:Incorrect JRE '" + s + "'");
                // Will not upgrade at all
                this.milInstaller = "";
                this.version = "";
            }
        }

        /**
         * Returns platform-dependent string
         */
        private String getInstallerFilename(boolean isVia)
        {
            // Adds the platform suffix: .exe on Windows, .zip on Mac OS X, .bin elsewhere.
            String filename = isVia ? this.viaInstaller : this.milInstaller;

            switch (OS)
            {
            case WINDOWS:
                filename += ".exe";
                break;

            case MACOSX:
                filename += ".zip";
                break;

            default:
                filename += ".bin";
                break;
            }
            
            return filename;
        }
    }

    /**
     * The recommended JRE is checked first: if the current one is older and the user agrees, the
     * new one is installed and the JVM exits; if the user declines, the required JRE is checked
     * next. For the required JRE, declining also exits. A JRE that is new enough gets any leftover
     * installer removed. True means neither needs an upgrade and the login may go on.
     */
    private boolean checkJRE()
    {
        parseJRERequirements();

        if (m_recommendedJRE != null)
        {
            if (usingOlderJre(m_recommendedJRE))
            {
                if (confirmUpgradeJRE(m_recommendedJRE, false))
                {
                    upgradeJRE(m_recommendedJRE);
                    upgradeSuccess(m_recommendedJRE);
                    exit(0);

                    return false;
                }
            }
            else
            {
                removeInstaller(m_recommendedJRE);
            }
        }

        if (m_requiredJRE != null)
        {
            if (usingOlderJre(m_requiredJRE))
            {
                if (confirmUpgradeJRE(m_requiredJRE, true))
                {
                    upgradeJRE(m_requiredJRE);
                    upgradeSuccess(m_requiredJRE);
                    exit(0);
                }
                else
                {
                    doExit(null);
                }

                return false;
            }
            else
            {
                removeInstaller(m_requiredJRE);
            }
        }

        return true;
    }

    private void parseJRERequirements()
    {
        // The list may come from INITAPP; without it DEFAULT_JRE_REQS is used, and an empty string
        // sets neither requirement.
        String sJREs = (m_initResponse != null
                        ? (String) m_initResponse.get("jre_requirements")
                        : null);

        if (sJREs == null)
            sJREs = DEFAULT_JRE_REQS;

        if (sJREs.length() > 0)
        {
            // A ':' splits required from recommended: "1.4.2,a:1.5.0,b" sets both, ":1.5.0,b" sets
            // only the recommended one, and no ':' sets only the required one.
            int index = sJREs.indexOf(':');

            if (index < 0)
            {
                // Required JRE only
                this.m_requiredJRE = new JRE(sJREs);
            }
            else if (index == 0)
            {
                // Recommended JRE only
                this.m_recommendedJRE = new JRE(sJREs.substring(1));
            }
            else if (index > 0)
            {
                // Required AND recommended JREs
                this.m_requiredJRE    = new JRE(sJREs.substring(0, index));
                this.m_recommendedJRE = new JRE(sJREs.substring(index+1));
            }
        }
    }

    /**
     * Compares dot-separated parts as numbers, cutting each part of the current version at '_' or
     * '-'; a part that is not a number counts as 0. "1.4.2_05" against "1.4.2" compares 1, 4 and 2
     * as equal and gives false. "1.3.1" against "1.4" gives true at 3 < 4. "1.4" against "1.4.2"
     * gives true because the current version runs out first.
     */
    private boolean usingOlderJre(JRE jre)
    {
        if (jre == null)
            return false;

        String sCurrentJre = System.getProperty("java.version");
        StringTokenizer stCurrentJre = new StringTokenizer(sCurrentJre, ".");
        StringTokenizer stTargetJre  = new StringTokenizer(jre.version, ".");

        while (true)
        {
            if (!stTargetJre.hasMoreTokens())
            {
                if (!stCurrentJre.hasMoreTokens())
                    return false; // Considered equal
                return false; // Target version is shorter
            }

            if (!stCurrentJre.hasMoreTokens())
                return true; // Using shorter version

            String sTokenCurrentJre = stCurrentJre.nextToken();
            int index = sTokenCurrentJre.indexOf('_');
            if (index > -1)
                sTokenCurrentJre = sTokenCurrentJre.substring(0, index);
            index = sTokenCurrentJre.indexOf('-');
            if (index > -1)
                sTokenCurrentJre = sTokenCurrentJre.substring(0, index);

            int nCurrentJre = 0;
            try { nCurrentJre = Integer.parseInt(sTokenCurrentJre); }
            catch (NumberFormatException e) { nCurrentJre = 0; }

            String sTokenTargetJre = stTargetJre.nextToken();
            int nTargetJre = 0;
            try { nTargetJre = Integer.parseInt(sTokenTargetJre); }
            catch (NumberFormatException e) { nTargetJre = 0; }

            if (nCurrentJre < nTargetJre)
                return true;
            if (nCurrentJre > nTargetJre)
                return false;
        }
    }

    private boolean confirmUpgradeJRE(JRE jre, boolean isRequired)
    {
        // On Mac OS X only instructions are shown and false is returned, so no installer is run
        // there.
        if (OS == MACOSX)
        {
            JOptionPane.showMessageDialog(
                    m_parent,
                    "Your current Java Runtime Environment version is " +
                        System.getProperty("java.version") + ".\n" +
                    "The " + (isRequired ? "required" : "recommended") 
                           + " Java Runtime Environment version is " +
                        jre.version + ".\n" +
                    "You " + (isRequired ? "will need to" : "should") +
                    " install Java, Version " + jre.version + " using " +
                    "the Software\nUpdate feature of System Preferences.",
                    "Install Java Runtime Environment",
                    JOptionPane.WARNING_MESSAGE);

            return false;
        }

        Object[] options = new Object[2];

        options[0] = UIManager.get("OptionPane.yesButtonText");
        options[1] = UIManager.get("OptionPane.noButtonText");

        int val =
            JOptionPane.showOptionDialog(
                    m_parent,
                    "Your current Java Runtime Environment version is " +
                        System.getProperty("java.version") + ".\n" +
                    "The " + (isRequired ? "required" : "recommended") 
                           + " Java Runtime " +
                        "Environment version is " + jre.version + ".\n" +
                    "The installation requires 15MB of additional hard drive\n" +
                    "space and will take several minutes.\n" +
                    "Do you want to install Java Runtime Environment " +
                        jre.version + " now?",
                    "Install Java Runtime Environment",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);

        // Yes is option 0; No or closing the dialog declines.
        return (val == 0);
    }

    private void upgradeJRE(JRE jre)
    {
        // The installer is fetched from the server jar directory under the name for this system
        // type and platform, and saved in the temp dir.
        String installer = jre.getInstallerFilename(isViaSystem());
        File   installerFile = new File(getTempDir(), installer);

        String sURL = getServerJarDir() + "/" + installer;
        printStr("Downloading installer from: " + sURL);

        // The server host is written to a server_ip file before the installer runs, and the file
        // is deleted after it.
        File ipFile = createServerIPFile(sURL);
        
        // A failed download shows an error message and ends the JVM with status 0.
        if (!downloadFile(sURL, installerFile, installer))
        {
            String[] message = { "Could not download " + installer + ".", "Please contact Example Support." };
            JOptionPane.showMessageDialog(m_parent, message, "Install JRE", JOptionPane.ERROR_MESSAGE);
            exit(0);
        }

        String command;

        try
        {
            StringBuffer cmdBuf = new StringBuffer();
            
            switch (OS)
            {
            case WINDOWS:
                {
                    cmdBuf.append(installerFile.getAbsolutePath());
                }
                break;

            case MACOSX:
                {
                    cmdBuf.append("open ");
                    cmdBuf.append(installerFile.getAbsolutePath());
                }
                break;

            case OTHER:
                {
                    cmdBuf.append("sh ");
                    cmdBuf.append(installerFile.getAbsolutePath());
                }
                break;
            }

            command = cmdBuf.toString();

            printStr("Running " + command);

            String sPath = installerFile.getAbsolutePath();
            // Runs the file directly on Windows, through open on Mac OS X and through sh
            // elsewhere, as separate array elements so a path with spaces stays one argument, and
            // waits for it to finish. The command string above is only for the log.
            Process process = Runtime.getRuntime().exec(OS == WINDOWS ? new String[] { sPath } : new String[] { OS == MACOSX ? "open" : "sh", sPath });
            process.waitFor();

            printStr("Done running " + command);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exit(0);
        }
        
        installerFile.delete();
        ipFile.delete();
    }

    private File createServerIPFile(String sURL) {
        String sBeginIp = sURL.substring("http://".length());
        StringTokenizer st = new StringTokenizer(sBeginIp, ":");
        String serverIP;
        
        if (st.hasMoreTokens())
            serverIP = st.nextToken();
        else
            serverIP = getServerIP();
        
        File ipFile = new File("server_ip");
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(ipFile);
            out.write(serverIP.getBytes());
            out.close();
        }
        catch (IOException e)
        {
            printStr("IOException while creating" +
                    ipFile.getAbsolutePath() + ":" + e);
        }
        
        return ipFile;
    }

    /**
     * Deletes a leftover installer for this JRE from the temp dir when the current JRE is already
     * new enough.
     */
    private void removeInstaller(JRE jre)
    {
        String installer = jre.getInstallerFilename(isViaSystem());
        File   f = new File(getTempDir(), installer);
        if (f.exists())
            f.delete();
    }

    private void upgradeSuccess(JRE jre)
    {
        // Shown after the installer finishes; checkJRE then exits so the user restarts on the new
        // JRE.
        JOptionPane.showMessageDialog(
                m_parent,
                "Your Java Runtime Environment was\n" +
                "successfully upgraded to version " + jre.version + ".\n\n" +
                "Please restart your application.",
                "Java Runtime Environment upgrade complete.",
                JOptionPane.INFORMATION_MESSAGE);
    }
}

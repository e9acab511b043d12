/*
 * Runs as a desktop Swing window that lets the user pick a site, shows what a server reports about
 * it, and launches a separate Java program against one of the site's addresses. Startup parses
 * key=value arguments into host, port and work directory. start() then fetches the site list,
 * builds the frame and fills the site view. Each server query goes through parseUrl, which sends
 * one HTTP/1.0 GET through the inner milsock class and turns the reply lines into a Hashtable with
 * dataVector2HashTable. Choosing a site rebuilds the info and address panels, and clicking an
 * address button launches the child program on a background thread while the address buttons are
 * disabled.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Extends JApplet yet shows its content in its own JFrame built in start(); main calls init and
 * start by hand. It listens both for button clicks and for events from the site field.
 */
public class mildial extends JApplet implements AppletStub, ActionListener, iiieventlistener  {

	/**
	 * Marker lines of the server's reply format: begin= and end= bound the data, and the list
	 * markers open and close multi-line values read by dataVector2HashTable.
	 */
	static public String MESGLISTBEGIN = "__mesglistbegin__";
	static public String MESGLISTEND = "__mesglistend__";
	static public String POSTBEGIN = "begin=";
	static public String POSTEND = "end=";
	static public String LISTBEGIN = "__listbegin__";
	static public String LISTEND = "__listend__";
	/**
	 * Parsed arguments; stays null when the no-argument constructor is used, which getParameter
	 * allows for.
	 */
	Hashtable m_hArgs = null;
	Hashtable m_hNewArgs = null;
	JFrame m_Frame;
	private String m_sHost;
	private int m_nPort;
	private String m_sWorkdir;
	/**
	 * Set by a bare argument without '='; when present, pack selects it in the field and start
	 * shows it.
	 */
	private String m_sSite = null;
	private PopField m_SiteField;
	private JPanel m_SitePanel;
	private JLabel m_SiteLabel;
	private JPanel m_SiteInfoPanel;
	private JPanel m_SiteIpPanel;
	/**
	 * Address buttons created by setSite, kept so setEnableActions can toggle them together.
	 */
	public Vector m_vActions = new Vector();
	/**
	 * Applied to buttons created later, so switching site during a launch still shows them
	 * disabled.
	 */
	public boolean m_bActionsEnabled = true;
	private JButton m_btnQuit = computil.getJButton("&Quit");
	KeyStroke pressed = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false);
	KeyStroke unpressed = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true);

	public static void main(String[] args) {
		mildebug.iiistart(args);
		mildial app = new mildial(args);
		app.init();
		app.start();
	}
	public void init() {
		super.init() ;
	}

	/**
	 * Order matters: parseArgs fills m_hArgs, which the three parse methods then read. Because
	 * initArgs seeds ip, port and workdir, those lookups find a value.
	 */
	public mildial(String[] args) {
		m_hArgs = parseArgs(args);
		m_sHost = parseHost();
		m_nPort = parsePort();
		m_sWorkdir = parseWorkdir();
	}
	public mildial() {
		
	}
	private int parsePort() {
		String sPort = (String)m_hArgs.get("port");
		// A value that is not a whole number, such as port=abc, falls back to 4804 instead of
		// throwing.
		if (sPort == null) return 4804;
		int nPort;
		try {
			nPort = Integer.parseInt(sPort);
		}
		catch (NumberFormatException e) {
			nPort = 4804;
		}
		return nPort;
	}
	private String parseHost() {
		String sPort = (String)m_hArgs.get("ip");
		if (sPort == null) return "ping";
		return sPort;
	}
	private String parseWorkdir() {
		String sWorkdir = (String)m_hArgs.get("workdir");
		if (sWorkdir == null) return "c:" + File.separator + "millennium";
		return sWorkdir;
	}
	private String parseSite() {
		String sSite = (String)m_hArgs.get("site");	
		if (sSite == null) return "";
		return sSite;
	}
	/**
	 * The site field is built first because pack places it. Its model comes from a blocking server
	 * query, so the window appears only after the site list arrives, or not at all if getSiteList
	 * exits.
	 */
	public void start() {
		super.start();
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception e) {
			System.out.println("mildial: setting look and feel: caught exception");
		}

		m_SiteField = new PopField();
        m_SiteField.setPreferredSize(new Dimension(100, 20));
        m_SiteField.setManagingFocus(true);
        m_SiteField.addiiieventlistener(this);
        m_SiteField.setUseBorder(true);
		m_SiteField.setModel(getSiteList());
		// Selecting entry 0 before pack lets pack's setSite(null) show the first site when no site
		// argument was given.
		m_SiteField.setSelectedIndex(0);
	    m_Frame = new JFrame("MILDIAL");
	    m_Frame.setBounds(50, 50, 700, 500);
	    m_Frame.addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent we) { System.exit(0); }
	    });
	    // pack writes into m_Frame's content pane, so the frame must already exist.
	    pack();
	    m_Frame.setVisible(true);
		if (m_sSite != null) setSite(m_sSite);
	    m_btnQuit.addActionListener(this);
	}
	private JPanel packListPanel() {
		JPanel p = new JPanel();
		p.add(new JLabel("Site:"));
		p.add(m_SiteField);
		p.add(m_btnQuit);
		return p;
	}
	/**
	 * Null means use the field's current code. An empty name clears both panels without a server
	 * query; otherwise one siteinfo request supplies lastconnect, message and iplist.
	 */
	private void setSite(String sSite) {
		if (sSite == null) sSite = m_SiteField.getSelectedCode();
		m_SiteLabel.setText("Site: " + sSite);
		
		if (sSite.length() > 0) {
			Hashtable h = getSiteInfo(sSite);
			m_SiteInfoPanel.removeAll();
			m_SiteInfoPanel.add(new JLabel("Last Connection:" + (String)h.get("lastconnect")));
			m_SiteInfoPanel.add(new JLabel(" "));
			Vector vMessage = (Vector)h.get("message");
			if (vMessage != null) {
				for (int i = 0; i < vMessage.size(); i++) {
					String sMessage = (String)vMessage.elementAt(i);
					m_SiteInfoPanel.add(new JLabel(sMessage));
				}
			}
			
			// Detaching the listeners stops buttons of the previous site from triggering a launch
			// once they leave the panel.
			for (int i = 0; i < m_vActions.size(); i++) {
				JButton b = (JButton)m_vActions.elementAt(i);
				b.removeActionListener(this);
			}
			m_SiteIpPanel.removeAll();
			// One button per address in the site's ip list
			Vector vIp = (Vector)h.get("iplist");
			if (vIp != null) {
				for (int i = 0; i < vIp.size(); i++) {
					String sButton = (String)vIp.elementAt(i);
					JButton b = new JButton(sButton);
					b.addActionListener(this);
					// New buttons take the current flag, so buttons created while a launch runs
					// stay disabled.
					b.setEnabled(m_bActionsEnabled);
					b.setVisible(true);
					m_vActions.addElement(b);
					m_SiteIpPanel.add(b);	
				}
			}

		}
		else {
			m_SiteInfoPanel.removeAll();
			m_SiteIpPanel.removeAll();
		}
		
		// Revalidating after removeAll and add makes Swing lay out the replaced children.
		m_SiteInfoPanel.revalidate();
		m_SitePanel.revalidate();
	}
	/**
	 * Site label on top, a scrollable info column in the centre and a scrollable column of address
	 * buttons at the bottom.
	 */
	private void packSitePanel() {
		m_SitePanel = new JPanel();
		m_SitePanel.setLayout(new BorderLayout());
		m_SiteLabel = new JLabel("Site: ");
		m_SitePanel.add(m_SiteLabel, BorderLayout.NORTH);
		m_SiteInfoPanel = new JPanel();
		m_SiteInfoPanel.setLayout(new BoxLayout(m_SiteInfoPanel, BoxLayout.Y_AXIS));
		JScrollPane p = new JScrollPane();
		p.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		p.getViewport().add(m_SiteInfoPanel);
		m_SitePanel.add(p, BorderLayout.CENTER);
		m_SiteIpPanel = new JPanel();
		m_SiteIpPanel.setLayout(new BoxLayout(m_SiteIpPanel, BoxLayout.Y_AXIS));
		p = new JScrollPane();
		p.getViewport().add(m_SiteIpPanel);
		m_SitePanel.add(p, BorderLayout.SOUTH);
		m_SitePanel.revalidate();
	}
	/**
	 * packSitePanel must run before setSite, which writes into the panels it creates.
	 */
	public void pack() {
		JPanel mainPanel = new JPanel();
		mainPanel.removeAll();
		mainPanel.setLayout(new BorderLayout());
		JPanel listPanel = packListPanel();
		packSitePanel();
		// Without a site argument setSite(null) reads the field's selection; otherwise only the
		// field is updated here.
		if (m_sSite == null) setSite(m_sSite);
		else m_SiteField.setSelectedCode(m_sSite);
        mainPanel.add(listPanel, BorderLayout.NORTH);
        mainPanel.add(m_SitePanel, BorderLayout.CENTER);
		m_Frame.getContentPane().add(mainPanel, BorderLayout.CENTER);
	}
	public void stop() {
		m_Frame.dispose();
	}

    /**
     * Percent-escapes only space, '%', '+' and '#' so a site name can go into the request path;
     * for example "a b%" becomes "a%20b%25". Null yields an empty string.
     */
    public static String mapSpecial(String s) {
        if (s == null) return ("");

        String t = new String ("");
        for (int i = 0 ; i < s.length(); i++) {

            if (s.charAt(i) == ' ') t += "%20";
            else if (s.charAt(i) == '%') t += "%25";
            else if (s.charAt(i) == '+') t += "%2B";
            else if (s.charAt(i) == '#') t += "%23";

            else t += s.charAt(i);
        }
        return (t);
    }

//  Unlike requestFocus, this always visits the event queue, even
//  if the argument component can successfully grant the focus.
//  The way to think of this is that it queues up a call to requestFocus.

	public static void invokeRequestFocus(final Component c) {
	if (c == null) return;
		SwingUtilities.invokeLater(new Runnable() {
	    		private Component comp = c;
			public void run() {
				comp.requestFocus();
	        	}
		});
	}

	/**
	 * Uses the root pane's top-level ancestor when it is a Frame, otherwise whatever
	 * JOptionPane.getFrameForComponent gives for this component.
	 */
	private Frame getTopLevelFrame() {
		Container c = getRootPane().getTopLevelAncestor();

		if (c != null && c instanceof java.awt.Frame) 
			return (java.awt.Frame)c;

		return JOptionPane.getFrameForComponent(this);
	}

/**
 * Lines split at their first '='. Lines without '=' and the exact line begin= are skipped, and the
 * exact line end= stops parsing. A value containing a list marker turns the following lines, up to
 * the matching end marker, into a Vector: Strings for __listbegin__, mesglist objects for
 * __mesglistbegin__.
 */
private Hashtable dataVector2HashTable(Vector v) {
	Hashtable h = new Hashtable();
	int i = 0; 
	int nSize = v.size();
	for (i = 0; i < nSize; i++) {
		String sElement = (String)v.elementAt(i);
		if (! sElement.equals(POSTBEGIN)) {
			if (sElement.equals(POSTEND)) break;
			int nIndex = sElement.indexOf('=');
			if (nIndex >= 0) {
				String sKey = sElement.substring(0, nIndex);
				String sValue = sElement.substring(nIndex + 1);
				if (sValue.indexOf(LISTBEGIN) >= 0) {
					int nCount = -1;
					nIndex = sValue.indexOf('=');
					// Example: sitelist=__listbegin__=2 gives key sitelist and value
					// __listbegin__=2, whose own '=' yields capacity 2. A count that is not an
					// integer throws NumberFormatException out of this method.
					if (nIndex >= 0) nCount = Integer.parseInt(sValue.substring(nIndex + 1));
					Vector list;
					if (nCount >= 0) list = new Vector(nCount);
					else list = new Vector();
					// The shared index i moves past the list, so the outer loop resumes after the
					// end marker; without an end marker the list takes all remaining lines.
					for (i = i + 1; i < nSize; i++) {
						sElement = (String)v.elementAt(i);
						if (sElement.compareTo(LISTEND) == 0) break;
						list.addElement(sElement);
					}
					h.put(sKey, list);
				}
				else if (sValue.indexOf(MESGLISTBEGIN) >= 0) {
					int nCount = -1;
					nIndex = sValue.indexOf('=');
					if (nIndex >= 0) nCount = Integer.parseInt(sValue.substring(nIndex + 1));
					Vector list;
					if (nCount >= 0) list = new Vector(nCount);
					else list = new Vector();
					for (i = i + 1; i < nSize; i++) {
						sElement = (String)v.elementAt(i);
						if (sElement.compareTo(MESGLISTEND) == 0) break;
						list.addElement(new mesglist(sElement));
					}
					h.put(sKey, list);
				}
				else {
					// A repeated key overwrites its earlier value.
					h.put(sKey, sValue);
				}
			}
		}
	}
	return h;
}

private PopModel getSiteList() {
	Hashtable h = parseUrl("/target=sitelist");
	Vector v = (Vector)h.get("sitelist");
	// A missing or empty sitelist ends the process after printing the status value, so the model
	// below always gets at least one entry.
	if (v == null || v.isEmpty()) {
		String s = (String)h.get("status"); // Check for errors from server
		System.out.println("SERVER ERROR! " + s);
		System.exit(0);
	}
	PopModel model = new DefaultPopModel();
	int cnt = v.size();
	for (int i = 0; i < cnt; i++) {
		Object obj = v.get(i);
		model.add(new DefaultPopModel.Entry(obj, obj));
	}
	return model;
}
private Hashtable getSiteInfo(String sSite) {
	Hashtable h = parseUrl("/target=siteinfo&sitename=" + mapSpecial(sSite));
	return h;
}
/**
 * Each call opens a new connection. A failed connect or send makes readVector return null,
 * replaced by an empty vector, so callers get an empty table, not null.
 */
private Hashtable parseUrl(String sRequest) {
	milsock sock = new milsock(m_sHost, m_nPort, sRequest);
	Vector v = sock.readVector();
	if (v == null) v = new Vector();
	sock.close();
	return dataVector2HashTable(v);
}
/**
 * Removes a single trailing '/'; an empty string throws StringIndexOutOfBoundsException.
 */
private String stripSlash(String s) {
	if (s.charAt(s.length() - 1) == '/') {
		s = s.substring(0, s.length() - 1);
	}
	return s;
}
private Hashtable initArgs() {
	Hashtable ht = new Hashtable();
	ht.put("ip", "ping");
	ht.put("port", "2000");
	ht.put("workdir", "c:\\millennium");
	return ht;
}
/**
 * Splits each argument at its first '=', so workdir=a=b stores a=b under workdir. An argument
 * without '=' becomes m_sSite, a later one replacing an earlier one.
 */
private Hashtable parseArgs(String[] args) {
    Hashtable ht = initArgs();
    if (args != null) {
        for (int i = 0; i < args.length; i++) {
            String sElement = args[i];
            int nIndex = sElement.indexOf('=');
            if (nIndex >= 0) {
                String sKey = sElement.substring(0, nIndex);
                String sValue = sElement.substring(nIndex + 1);
                ht.put(sKey, sValue);
            }
            else {
            	m_sSite = sElement;
            }
        }
    }
	return ht;
}
/**
 * Changes Swing buttons, so the launcher thread reaches it only through enableActionsLater.
 */
public void setEnableActions(boolean bEnabled) {
	m_bActionsEnabled = bEnabled;
	for (int i = 0; i < m_vActions.size(); i++) {
		JButton b = (JButton)m_vActions.elementAt(i);
		b.setEnabled(m_bActionsEnabled);
	}
}
private void enableActionsLater(final boolean bEnabled) {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			setEnableActions(bEnabled);
		}
	});
}
/**
 * Runs on its own thread so the event thread stays free while the child runs. If the INITAPP URL
 * on port 2002 opens, the child gets port 2002, otherwise 2000. Buttons are disabled for the whole
 * run and re-enabled afterwards, even after an exception.
 */
public void loadMillennium(final String sIp) {
	Thread t = new Thread() {
		public void run() {
			enableActionsLater(false);
			String sPort = "2000";
			try {
				URL u = new URL("http://"+ sIp + ":2002/INITAPP");
				try {
					u.openStream().close();
					sPort = "2002";
				}
				catch (java.io.IOException e) {
				}
			}
			catch (java.net.MalformedURLException e) {}
			String s ;
			// s only mirrors cmd for logging. On Unix the classpath reads ./:./iiirunner.jar, the
			// current directory plus the jar, and the array form keeps a work directory with
			// spaces as one argument.
			s = "java -classpath ." + File.separator + File.pathSeparator + "." + File.separator + "iiirunner.jar";
			s +=  " iiirunner" + " ip=" + sIp +" port=" + sPort + " workdir=" + m_sWorkdir;
			String[] cmd = {
				"java",
				"-classpath",
				"." + File.separator + File.pathSeparator + "." + File.separator + "iiirunner.jar",
				"iiirunner",
				"ip=" + sIp,
				"port=" + sPort,
				"workdir=" + m_sWorkdir
			};
			try {
				System.out.println("Running " + s);
				// With stderr merged into stdout, br1 carries all output and br2 gets none;
				// reading br1 blocks until the child closes its output.
				Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
				BufferedReader br1 = new BufferedReader(new InputStreamReader(p.getInputStream()));
				BufferedReader br2 = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String str;
				while ((str = br1.readLine()) != null) System.out.println(str);
				while ((str = br2.readLine())!= null) System.out.println(str);				
				br1.close();
				br2.close();
				p.getOutputStream().close();
				p.destroy();
				System.out.println("Done Running " + s);
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			enableActionsLater(true);
		}
	};
	t.start();
}
public void processiiievent(iiievent e) {
    // Only events with id 1 rebuild the site view, from the field's current code.
    if (e.getId() == 1) {
		String s = m_SiteField.getSelectedCode();
		setSite(s);    	
    }
}
public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof JButton) {
		if (e.getSource() == m_btnQuit) System.exit(0);
		else {
			// Address buttons use their label as action command; only the part before the first
			// ':' is passed on, so a label host:port launches with host. An empty label gives no
			// token and nothing happens.
			String sCmd = e.getActionCommand();
			StringTokenizer st = new StringTokenizer(sCmd, ":");
			if (st.hasMoreTokens()) {
				String sIp = st.nextToken();
				loadMillennium(sIp);
			}
		}
	}
}
public void appletResize(int width, int height) {
	super.resize(width, height);
}
public AppletContext getAppletContext() {
	return super.getAppletContext();
}
public URL getCodeBase() {
	return super.getCodeBase();
}
public URL getDocumentBase() {
	return super.getDocumentBase();
}
public String getParameter(String name) {
	// Prefers m_hNewArgs when set; returns null when neither table exists or the name is absent.
	Hashtable h = (m_hNewArgs != null) ? m_hNewArgs : m_hArgs;
	if (h == null) return null;
	String sParam = (String)h.get(name);
	return sParam;
}
public boolean isActive() {
	return super.isActive();
}
class dialaction extends AbstractAction {
	public void actionPerformed(ActionEvent e) {
	}
}

/**
 * One request per instance: the constructor connects, readVector sends and reads until the server
 * closes, close releases everything. Connection errors are printed rather than thrown, leaving
 * m_Socket null.
 */
class milsock {
	public Socket m_Socket;
	public String m_sRequest;
	public BufferedWriter	m_OutStream ;
	public BufferedReader	m_InStream ;
	public void close() {
		// A null socket means no streams were opened, so nothing needs closing.
		if (m_Socket == null) return;
		try {
			m_InStream.close();
		}
		catch (IOException e) {
			System.out.println("IOException failed to close m_InStream");
		}
		try {
			m_OutStream.close();
		}
		catch (IOException e) {
			System.out.println("IOException failed to close m_OutStream");
		}
		try {
			m_Socket.close();
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	milsock(String sHost, int nPort, String sRequest) {
		m_sRequest = sRequest;
		try {
			m_Socket = new Socket(sHost, nPort);
		}
		catch (UnknownHostException e) {
			System.out.println(e.getMessage() + " " + sHost);
		}
		catch (IOException e) {
			System.out.println(e.getMessage() + " " + sHost);
		}
		if (m_Socket == null) return;

		try {
			m_OutStream = new BufferedWriter(new OutputStreamWriter(m_Socket.getOutputStream()));
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
		}
		try {
			m_InStream = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	/**
	 * Collects every reply line, status line and headers included, until end of stream. Returns
	 * null when not connected or the send fails; a read error returns the lines gathered so far.
	 */
	public Vector readVector() {
		String	sRecvString;
		String sSendString = "GET " + m_sRequest + " HTTP/1.0\n\n\n";
		Vector v = new Vector();
		if (m_Socket == null) return null;
		if (PutRaw(sSendString) < 0) {
			System.out.println("Socket Error trying to PUT request: " + sSendString);
			return null;
		}
		while (true) {
			try {
				sRecvString = GetRaw(); 
			}
			catch (IOException e) {
				System.out.println("urlsock::sendURL SOCKETGETERROR " + e.getMessage());
				return v;
			}
			if (sRecvString == null) break;
			v.addElement(sRecvString);
		}
		return v;
	}
	/**
	 * Returns -1 on failure, otherwise one more than the string length; readVector checks only the
	 * sign, and the byte array exists only for that count.
	 */
	private int PutRaw(String sData) {
		byte[] byData = new byte[sData.length() + 1];
		sData.getBytes(0,sData.length(), byData, 0);
		try {
			m_OutStream.write(sData);
			m_OutStream.flush();
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
			return -1;
		}
		return byData.length;
	}
	private String GetRaw()
		throws IOException 
	{
		// readLine yields null at end of stream, which ends readVector's loop.
		String sData = m_InStream.readLine();
		return sData;
	}
}

}

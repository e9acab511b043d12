package com.taltalix;

import com.taltalix.connect.SystemType;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Debug helpers. Each flag is the system property "com.taltalix.debug.<flag>" set to "true".
 */
public class mildebug
{


	/**
	 * This provides the ability to enable debugging features in many
	 * places.  It should only be done at startup as it doesn't set up
	 * event listeners if the flag is initially false and the modules
	 * aren't necessarily made aware when the flag changes.
	 */

	public static final String DEBUG_CACHE = "cache";
	public static final String DEBUG_PROTO = "proto";

	/**
	 * Comma-separated, so "cache,proto" sets both properties. Tokens are not trimmed, and null is
	 * ignored.
	 */
	/**
	 * Sets up the application context for a class's stand-alone driver (its main), without the
	 * launcher. The arguments are key=value pairs as the launcher takes them: program (default
	 * milcirc), ip (default localhost), port (the permanent port, default 2000), mildata_port
	 * (default 4600), pid, username, password and debug (flags as for setFlags); the system type is
	 * that of a system the parameters name no other type for.
	 */
	public static void iiistart(String[] args)
	{
		java.util.Map<String, String> params = new java.util.HashMap<String, String>();
		params.put("program", "milcirc");
		params.put("ip", "localhost");
		params.put("port", "2000");
		params.put("mildata_port", "4600");
		params.put("pid", "Unknown");
		params.put("username", "");
		params.put("password", "");
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				int index = args[i].indexOf('=');
				if (index > 0)
					params.put(args[i].substring(0, index), args[i].substring(index + 1));
				else
					params.put(args[i], "true");
			}
		}

		setFlags(params.get("debug"));
		if (!AppContext.isInitialized())
			AppContext.initialize(params.get("program"));
		AppContext context = AppContext.getAppContext();
		context.setServerIP(params.get("ip"));
		context.setServerPort(Integer.parseInt(params.get("port")));
		context.setDataPort(Integer.parseInt(params.get("mildata_port")));
		context.setServerID(params.get("pid"));
		context.setLogin(params.get("username"));
		context.setPassword(params.get("password"));
		// The system type, as the applet takes it from its parameters.
		if ("true".equals(params.get("is_symposia")))
			context.setSystemType(SystemType.CONTENT_PRO);
		else if ("true".equals(params.get("is_via")))
			context.setSystemType(SystemType.VIA);
		else
			context.setSystemType("true".equals(params.get("is_dcb")) ? SystemType.DCB : SystemType.SIERRA);
		// The user with the authorizations of the login, as the main panel sets it.
		if (params.get("username").length() > 0)
			user.setCurrentUser(new user(params.get("username"), params.get("password")));
	}

	public static void setFlags(String sFlags)
	{
		if (sFlags != null)
		{
			StringTokenizer tokens = new StringTokenizer(sFlags, ",");
			while (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				System.setProperty("com.taltalix.debug." + token, "true");
			}
		}
	}	
	public static void addFlag(String sFlag)
	{
		System.setProperty("com.taltalix.debug." + sFlag,"true");
	}
	
	/**
	 * Only the exact value "true" counts. A null flag is false.
	 */
	public static boolean isDebugMode(String sFlag)
	{
		if (sFlag == null)
		{
			return false;
		}
		return System.getProperty("com.taltalix.debug." + sFlag,"")
					.equals("true");
	}

	public static void enableDebugCache()
	{
		// The flag is read only at call time, and each call adds another global listener.
		if (isDebugMode(mildebug.DEBUG_CACHE))
		{
			Toolkit.getDefaultToolkit().addAWTEventListener(
				new AWTEventListener(){
					public void eventDispatched(AWTEvent e)
					{
						if (e.getID() == KeyEvent.KEY_PRESSED)
						{
							KeyEvent ke = (KeyEvent)e;
							// Ctrl+Shift+D opens the WorkRec cache window.
							if (ke.isControlDown() &&
									ke.isShiftDown() && 
									ke.getKeyCode() == KeyEvent.VK_D)
							{
								showWorkRecCache();
							}
						}
					}
				},AWTEvent.KEY_EVENT_MASK);
		}
	}

	public static void showWorkRecCache()
	{
		final JFrame f = new JFrame("WorkRec Cache");
		f.addWindowListener(
			new WindowAdapter(){
				public void windowClosing(WindowEvent e)
				{
					f.setVisible(true);
					f.dispose();
				}
			}
		);

		f.getContentPane().add(WorkRec.getCacheDisplay());
		// The Test menu appears only when com.taltalix.loadtest is non-empty.
		if (System.getProperty("com.taltalix.loadtest","").length() > 0)
		{
			JMenuBar menuBar = new JMenuBar();
			JMenu testMenu = new JMenu("Test");
			testMenu.add(new AbstractAction("Network"){
				public void actionPerformed(ActionEvent e)
				{
					String s = System.getProperty("com.taltalix.loadtest", "");
					RecordID recID = null;
					int cnt = 0;
					try
					{
						// Format is "<recordId>,<count>" or just "<recordId>" for 25 runs. Parse
						// errors are swallowed and end in the invalid-setting message.
						int index = s.indexOf(',');
						if (index > -1)
						{
							recID = RecordID.getRecordID(s.substring(0,index));
							cnt = Integer.parseInt(s.substring(index + 1));
						}
						else
						{
							recID = RecordID.getRecordID(s);
							cnt = 25;
						}
					}
					catch (Exception exc) { }
					if (recID == null || cnt == 0)
					{
						System.out.println("invalid com.taltalix.loadtest setting!");
						return;
					}
					// Each timed run covers getRecord, load and close.
					long start = System.currentTimeMillis();
					for (int i = 0; i < cnt; i++)
					{
						WorkRec rec = WorkRec.getRecord("test",recID,WorkRec.Op.READ);
						rec.load();
						rec.close();
					}
					long end = System.currentTimeMillis();
					StringBuffer buf = new StringBuffer();
					buf.append("finished loading ").append(recID).append(" ");
					buf.append(cnt).append(" times. time = ").append(end - start).append(" millis.");
					System.out.println(buf);
				}
			});
			menuBar.add(testMenu);
			f.setJMenuBar(menuBar);
		}
		f.pack();
		f.setVisible(true);
	}

	/**
	 * The frame is neither packed nor shown. Closing it exits the JVM.
	 */
	public static Window getMainWindow(String sTitle, Container c)
	{
		JFrame f = new JFrame(sTitle);
		f.setContentPane(c);
		f.addWindowListener(
			new WindowAdapter(){
				public void windowClosing(WindowEvent e)
				{
					System.exit(0);
				}
			}
		);
		return f;
	}

	public static void debugFocus()
	{
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		kfm.addPropertyChangeListener(
			new PropertyChangeListener(){
				// Prints only the class names of the old and new values.
				public void propertyChange(PropertyChangeEvent e)
				{
					Object o1 = e.getOldValue();
					Object o2 = e.getNewValue();
					System.out.println(">>kfm('" + e.getPropertyName() + "'):" +
						(o1 != null ? o1.getClass().getName() : "<null>") + "-->" + 
						(o2 != null ? o2.getClass().getName() : "<null>"));
				}
		});
	}

	public static void dump(Object obj)
	{
		// Throws NullPointerException when obj is null.
		dump(obj,obj.getClass(),new PrintWriter(System.out));
	}

	/**
	 * Writes c's declared fields, including private ones, then recurses through the superclasses.
	 * Output is flushed only after Object, so an exception can leave earlier lines unflushed.
	 */
	public static void dump(Object obj, Class c, Writer out)
	{
		try
		{
			out.write("====" + c.getName() + "====\n");
			Field[] fields = c.getDeclaredFields();
			out.write("====DECLARED FIELDS====\n");
			for (int i=0; i<fields.length; i++)
			{
				Field field = fields[i];
				field.setAccessible(true);
				String sField = parseField(field.toString());
				out.write(sField + "= " + field.get(obj) + "\n");
			}
			Class parent = c.getSuperclass();
			if(parent != null)
				dump(obj,parent,out);
			else
			{
				out.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getString(Object obj)
	{
		StringWriter out = new StringWriter();
		dump(obj,obj.getClass(),out);
		return out.toString();
	}

	/**
	 * Shortens each dotted token to its last part, so "private int com.taltalix.Foo.count" becomes
	 * "private int count ", with a trailing space.
	 */
	private static String parseField(String sField)
	{
		String sOut = "";
		StringTokenizer tok = new StringTokenizer(sField, " ");
		while (tok.hasMoreTokens())
		{
			String sNext = tok.nextToken();
			int nIndex = sNext.lastIndexOf(".");
			if(nIndex > 0)
			{
				sOut += (sNext.substring(sNext.lastIndexOf(".") + 1) + " ");
			}
			else
			{
				sOut += sNext + " ";
			}
		}
		return sOut;
	}

}

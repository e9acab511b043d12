/*
 * Formats a message into one log line with optional prefixes and a pid suffix. It then wraps the
 * line, the target directory, the file name and the formatting flags in a "genericlog" milproto
 * request, and hands that request to a GenericLogRunnable started on an iiithread named
 * "generic-log". Settings are fixed at construction, and logToFile reads them on each call. The
 * host address used as the IP prefix is looked up once and kept in a static field shared by every
 * instance.
 */
package com.taltalix;

import com.taltalix.util.iiithread;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class GenericLog
{
	private String m_delimiter = " : ";
	private String m_constantString = "";
	private boolean m_bPrintPID = false;
	private boolean m_bPrintDateTime = true;
	private boolean m_blogToJavaConsole = false;	
 	private String m_FileName = ""; 	
	private String m_DirName = "";
	private boolean m_bPrintIPAddress = false;
	private boolean m_bPrintProgramName = false;
	private boolean m_bUserName = false;
	private boolean m_bPidInfo = false;
	
	/**
	 * Static, so the first lookup by any instance serves all of them; both constructors fill it
	 * through getClientIP.
	 */
	private static String m_sClientIP;
	
	public
	GenericLog()
	{
		m_DirName = "errlog";
		m_FileName = "milgenericlog";
		// Overrides the " : " field initializer, so default instances join parts with a bare
		// colon.
		m_delimiter = ":";
		m_constantString = "";
		m_bPrintPID = false;
		m_bPrintDateTime = true;
		m_blogToJavaConsole = false;	
		m_bPrintIPAddress = false;
		m_bPrintProgramName = false;
		m_bPidInfo = false;
		m_sClientIP = getClientIP();
		m_bUserName = false;
	}
	
	public 
	GenericLog(String dir_name, String file_name, String const_string, String str_delimiter, 
		    boolean b_print_pid, boolean b_print_date_time, boolean b_log_to_console, 
		    boolean b_print_ip, boolean b_program_name, boolean b_user_name)
	{
		// A null delimiter keeps the " : " initializer, and a null or empty const_string keeps the
		// empty default, which turns the constant prefix off.
		if (str_delimiter != null)
			m_delimiter = str_delimiter;
			
		m_DirName = dir_name;
		m_FileName = file_name;	
		if (const_string != null && const_string.length() > 0)
			m_constantString = const_string;
		m_bPrintPID = b_print_pid;
		m_bPrintIPAddress = b_print_ip;
		m_bPrintDateTime = b_print_date_time;
		m_blogToJavaConsole = b_log_to_console;	
		m_bPrintProgramName = b_program_name;
		m_sClientIP = getClientIP();
		m_bUserName = b_user_name;
	}
        
	public synchronized void
	logToFile( String msg )
	{
	    milproto.Request req;
	    AppContext appContext = AppContext.getAppContext();
	    String logMessage = msg;
            
	    // Each later prefix goes in front of the earlier ones. With delimiter ":", constant "C",
	    // IP prefix "h/ip", program name "P" and login off, message "m" becomes "P:h/ip:Cm:", so
	    // the constant sits right before the message and a delimiter follows it.
	    if (m_constantString.length() > 0 )
		logMessage = m_constantString + logMessage + m_delimiter;
		
	    if (m_bPrintIPAddress)
		logMessage = m_sClientIP + m_delimiter + logMessage;
		
	    if (m_bUserName)
		logMessage = AppContext.getAppContext().getLogin() + m_delimiter + logMessage;
	
		if (m_bPrintProgramName)
			logMessage = AppContext.getAppContext().getProgramName() + m_delimiter + logMessage;

	    // The pid part is the only piece appended after the message.
	    if (m_bPrintPID)
		logMessage = logMessage + m_delimiter +  "pid=" + appContext.getServerID();
	
	    req = new milproto.Request( "genericlog" );
	    req.put( "dirname", m_DirName );
	    req.put( "filename", m_FileName );
	    req.put( "printdate", m_bPrintDateTime ? "true" : "false" );
	    req.put( "printpid", m_bPidInfo ? appContext.getServerID() : "n" );
	    req.put( "delimiter", m_delimiter );
	    // Newlines become '&' so the value is sent as a single line.
	    req.put( "value", logMessage.replace( '\n', '&'));
	
	    // Echoes the same fields that go into the request, for debugging, before the request is
	    // sent.
	    if (m_blogToJavaConsole)
	    {
		Vector v = new Vector();
		v.add( "dirname=" + m_DirName );
		v.add( "filename=" + m_FileName );
		v.add( "printdate=" + (m_bPrintDateTime ? "true" : "false" ));
		v.add( "printpid=" + (m_bPidInfo ? appContext.getServerID() : "n" ));
		v.add( "delimiter=" + m_delimiter );
		v.add( "value=" + logMessage.replace( '\n', '&'));
		System.out.println( v );
	    }
	
	    // A new thread is started for every call, so this method returns without waiting for the
	    // post.
	    new iiithread(new GenericLogRunnable(req), "generic-log").start();
	}
        
	public static String
	getClientIP()
	{
	    // On the first call, getLocalHost().toString() gives a "hostname/address" string. If the
	    // host cannot be resolved, "<unknown>" is stored instead, so the lookup is not retried.
	    if ( m_sClientIP == null )
	    {
	        String localAddr;
	        try
	        {
	            localAddr = InetAddress.getLocalHost().toString();
	        }
	        catch ( UnknownHostException uhe )
	        {
	            localAddr = "<unknown>";
	        }
	        m_sClientIP = localAddr;
	    }
	    return m_sClientIP;
	}
}

package com.taltalix.server.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

// Class to retrieve the darc message service URI and service group.
// Starts from the default values; if there is a darcservice eo, it overrides the default settings.
//  
// The given eogroup is used; if there is none, the environment variable EOGROUP applies.
public class LookupDARCServiceEO
{

	public static final String DEFAULT_PORT = "80";
	public static final String DEFAULT_HOST = "localhost";
	public static final String DEFAULT_CONTEXT = "/iii/ws/darc/message";
	public static final String DEFAULT_APPPORT = "60000";
	public static final String DEFAULT_SERVICE_GROUP_NAME = "default";

	public static final String UNSECURE_HTTP = "http://";

	private static final String KEY_PORT = "port";
	private static final String KEY_HOST = "host";
	private static final String KEY_APPPORT = "appport";
	private static final String KEY_SERVICEGROUP = "servicegroup";
	private static final String KEY_URLCONTEXT = "urlcontext"; 

	/**
	 * Shared by all instances; changing it through setDefaultPrintStream affects only objects
	 * constructed afterwards.
	 */
	private static PrintStream defaultPs = System.out;

	private String m_sServiceURI;
	private String m_sServiceGroupName;

	/**
	 * This initializer runs before the constructor body, so init always prints to the default
	 * stream as it was at construction; setPrintStream can only redirect later getter output.
	 */
	private PrintStream ps = defaultPs;

	public LookupDARCServiceEO()
	{
		init(null, true, null);
	}

	public LookupDARCServiceEO(boolean bUsePort)
	{
		init(null, bUsePort, null);
	}

	public LookupDARCServiceEO(String appName)
	{
		init(appName, true, null);
	}

	public LookupDARCServiceEO(String appName, boolean bUsePort)
	{
		init(appName, bUsePort, null);
	}

	public LookupDARCServiceEO(String appName, boolean bUsePort, String eogroup)
	{
		init(appName, bUsePort, eogroup);
	}
	
	private void init(String appName, boolean bUsePort, String eogroup)
	{
		String sDefaultURI = buildDefaultURI(bUsePort);
		setServiceURI(sDefaultURI);
		setServiceGroupName(DEFAULT_SERVICE_GROUP_NAME);

		ps.println("LookupDARCServiceEO - appName: " + appName);
		
		ExternalOptions eos = null;

		// Without an explicit group, the options are looked up by appName alone, and EOGROUP is
		// read here only for the log line that follows.
		if (eogroup == null)
		{
			eos = new ExternalOptions(appName);
            eogroup = Env.getEnv("EOGROUP");
		} else
		{
			eos = new ExternalOptions(appName, eogroup);
		}

		ps.println("EOGROUP: " + eogroup);
		
		// get the darc service eo
		String darcservice = eos.getEO("darcservice");
		ps.println("darcservice eo found: " + darcservice);
		// An empty option leaves the defaults already set at the start of init unchanged.
		if(darcservice.length()>0)
		{
			// Prefilling with the defaults means any key missing from the option keeps its
			// default; keys other than these five are stored but never read.
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_PORT,DEFAULT_PORT);
			map.put(KEY_HOST,DEFAULT_HOST);
			map.put(KEY_APPPORT,DEFAULT_APPPORT);
			map.put(KEY_URLCONTEXT, DEFAULT_CONTEXT);
			map.put(KEY_SERVICEGROUP, DEFAULT_SERVICE_GROUP_NAME);
			String[] sArr = darcservice.split(":");
			for(int i=0; i<sArr.length;i++)
			{
				String[] sPropArr = sArr[i].split("=");
				if(sPropArr.length == 2)
				{
					map.put(sPropArr[0], sPropArr[1]);
				}
			}
			StringBuffer uri = new StringBuffer(UNSECURE_HTTP);
			uri.append(map.get(KEY_HOST)).append(":");
			// Same choice as buildDefaultURI: "port" when bUsePort is true, "appport" otherwise.
			if (bUsePort)
			{
				uri.append(map.get(KEY_PORT));
			}
			else
			{
				uri.append(map.get(KEY_APPPORT));
			}
			
			String sUrlContext = 
				normalizeUrlContext(map.get(KEY_URLCONTEXT));
			uri.append(sUrlContext);
					
			ps.println("darcservice eo -> uri = " + uri.toString());
			ps.println("darcservice eo -> serviceGroup = " + map.get(KEY_SERVICEGROUP));
			
			setServiceURI(uri.toString());
			setServiceGroupName(map.get(KEY_SERVICEGROUP));
			
		}
		
	}
	
	private String normalizeUrlContext(String sUrlContext)
	{
		// "/iii/ws/darc" becomes "/iii/ws/darc/message", while values already ending in "/message"
		// or "/message/" pass through. The context is appended straight after the port, so it must
		// carry its own leading "/".
		if(!sUrlContext.endsWith("/message") && !sUrlContext.endsWith("/message/"))
		{
			return sUrlContext + "/message";
		}
		else
		{
			return sUrlContext;
		}
	}

	private String buildDefaultURI(Boolean bUsePort)
	{
		StringBuffer defaultURI = new StringBuffer(UNSECURE_HTTP);
		defaultURI.append(DEFAULT_HOST);
		defaultURI.append(":");

		if (bUsePort)
		{
			defaultURI.append(DEFAULT_PORT);
		}
		else
		{
			defaultURI.append(DEFAULT_APPPORT);
		}
		defaultURI.append(DEFAULT_CONTEXT);

		return defaultURI.toString();
	}

	/**
	 * Each call logs the URI to the current print stream before returning it.
	 */
	public String getServiceURI()
	{
		ps.println("using " + m_sServiceURI);
		return m_sServiceURI;
	}

	public void setServiceURI(String serviceURI)
	{
		m_sServiceURI = serviceURI;
	}

	public String getServiceGroupName()
	{
		ps.println("using " + m_sServiceGroupName);
		return m_sServiceGroupName;
	}

	public void setServiceGroupName(String serviceGroupName)
	{
		m_sServiceGroupName = serviceGroupName;
	}

	public static PrintStream getDefaultPrintStream()
	{
		return defaultPs;
	}

	public static void setDefaultPrintStream(PrintStream stream)
	{
		defaultPs = stream;
	}

	public PrintStream getPrintStream()
	{
		return ps;
	}

	public void setPrintStream(PrintStream stream)
	{
		ps = stream;
	}

}

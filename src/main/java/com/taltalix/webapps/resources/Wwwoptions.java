/*
 * Loads web option settings and answers lookups of one option for the current session's language,
 * scope and patron type. getWwwoptions builds a shared instance whose init first reads
 * WEB-INF/WwwoptionsConfig.xml into per-name configs. It then fetches a version listing and the
 * options file over HTTP from a host and port chosen by the request's AJP port and JNDI settings,
 * and caches every name=value line together with the XML defaults. ParsedProp splits each name
 * into a base name and context suffixes, and the value becomes a WwwoptionProp grouped per base
 * name in WwwoptionsProps, from which getWwwoption picks the best-matching variant. JNDI host,
 * ports and the data port are resolved once and kept in static fields shared by all instances.
 */
package com.taltalix.webapps.resources;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.webapps.JNDIUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Wwwoptions
{
	/**
	 * Stays null until initJndiConstants succeeds; that method treats a non-null host as "JNDI
	 * settings already loaded" and returns early.
	 */
	static private String m_sMilAppHost = null; 
	static private int m_iMilAppPort;
	/**
	 * Zero means the data port has not been asked for yet; getDataConnection fills it once from
	 * the app server and reuses it afterwards.
	 */
	static private int m_iMilDataPort;
	/**
	 * Config name to WwwoptionConfig, rebuilt by every init; being static, a refresh replaces it
	 * for every instance.
	 */
	private static HashMap m_hWwwoptionsConfigs;
	private static String m_sWwwoptionsFilename;
	private static List m_wwwoptionsLines;
	/**
	 * AJP port string to PortLookup, built from the colon-separated JNDI port list in
	 * initJndiConstants.
	 */
	private static HashMap m_hSSLToClear;
	private static Wwwoptions m_Wwwoptions = null;

	/**
	 * Datatype name to factory, consulted only while options are being cached, so a factory
	 * registered after the shared instance is built takes effect only on the next refresh.
	 */
	private static HashMap m_hWwwoptionFactories = new HashMap();

	/**
	 * Base option name to WwwoptionsProps; cacheWwwoptions replaces the whole map.
	 */
	private HashMap wwwoptions = new HashMap();

	/**
	 * Builds a fresh instance on the first call or when refresh is true and publishes it only
	 * after init returns, so a failing init throws and leaves any previous instance in place;
	 * synchronized, so concurrent first calls build only once.
	 */
	public static synchronized Wwwoptions getWwwoptions(boolean refresh, HttpServletRequest request)
			throws ServletException
	{
		if (m_Wwwoptions == null)
		{
			Wwwoptions w = new Wwwoptions();
			w.init(request);
			m_Wwwoptions = w;
		}
		else if (refresh)
		{
			Wwwoptions w = new Wwwoptions();
			w.init(request);
			m_Wwwoptions = w;
		}
		return m_Wwwoptions;
	}

	public static synchronized void registerFactory(WwwoptionFactory factory, String datatype)
	{
		// A second registration under the same datatype replaces the first factory.
		m_hWwwoptionFactories.put(datatype, factory);
	}

	public WwwoptionProp getWwwoption(HttpSession session, String name) throws ServletException
	{

		// Language is "" when the session has no locale or an English one, which lookups treat as
		// "no language".
		Locale locale = (Locale) session.getAttribute(SessionResource.LOCALE_NAME);
		String lang;
		if (locale == null)
		{
			lang = "";
		}
		else
		{
			lang = locale.getLanguage();
			// Drops a four-character "iii_" prefix so the remaining code can match the suffix used
			// in option names.
			if (lang.startsWith("iii_"))
			{
				lang = lang.substring(4);
			}
			if (lang.equals("en") || lang.equals("eng"))
			{
				lang = "";
			}
		}
		// Defaults 0 and -1 mean "no scope" and "no patron type"; a non-numeric session value
		// throws NumberFormatException.
		int scope = 0;
		int patronType = -1;
		String buf = (String)session.getAttribute(SessionResource.SCOPE);
		if (buf != null)
		{
			scope = Integer.parseInt(buf);
		}
		buf = (String)session.getAttribute(SessionResource.PTYPE);
		if ( buf!= null)
		{
			patronType = Integer.parseInt(buf);
		}

		// Keys are base names, so callers pass the name without language, patron or scope
		// suffixes.
		WwwoptionsProps o = (WwwoptionsProps) wwwoptions.get(name);
		if (o == null)
		{
			throw new ServletException("Unable to find wwwoption " + name);
		}
		return o.getWwwoptionProp(lang, scope, patronType); 
	}

	public void init(HttpServletRequest request) throws ServletException
	{
		// The XML config must be loaded before the lines are cached, because createWwwoptionProp
		// and the defaults pass both read m_hWwwoptionsConfigs.
		initWwwoptionsConfig(request.getSession().getServletContext());
		List lines = retrieveWwwoptionList(request);
		this.m_wwwoptionsLines = lines;
		if (this.m_wwwoptionsLines == null)
		{
			throw new ServletException("retrieved wwwoptions file was null");
		}
		cacheWwwoptions(this.m_wwwoptionsLines, request);
	}

	public List retrieveWwwoptionList(HttpServletRequest request) throws ServletException
	{
		ArrayList list = new ArrayList();

		URL url = null;
		String wwwoptionsFname = null;
		InputStream inputStream = null;
		try
		{

			// First request: /VERSION on the web server picked by getWebPacHost and getWebPacPort
			// names the options file to fetch.
			url = new URL("http", getWebPacHost(request), getWebPacPort(request), "/VERSION");
			inputStream = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = reader.readLine();
			try
			{
				while (line != null)
				{
					if (line.startsWith("WWWoptions:"))
					{
						// Skips the colon plus one more character, so "WWWoptions: opts.txt" takes
						// the text from index 12 and trims it to "opts.txt"; when several lines
						// match, the last one wins.
						wwwoptionsFname = line.substring("WWWoptions:".length() + 1).trim();
					}
					line = reader.readLine();
				}
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ignore)
					{

					}
				}
			}

			// Second request fetches the named file; every line is kept as is, including comments
			// and blanks, which cacheWwwoptions skips later.
			url = new URL("http", getWebPacHost(request), getWebPacPort(request), "/" + wwwoptionsFname);

/* find the encoding if default */
			URLConnection conn = url.openConnection();
			inputStream = conn.getInputStream();
			String charset = null;
			// The charset is whatever follows "charset=" in Content-Type, and the platform
			// default charset when that header gives none.
			String contentType = conn.getHeaderField("Content-Type");
			int i = 0;
			if (contentType != null && (i = contentType.indexOf("charset=")) > -1)
			{
				charset = contentType.substring(i + "charset=".length());
			}
			// An unknown charset name makes InputStreamReader throw UnsupportedEncodingException,
			// an IOException that is wrapped below like any other read failure.
			if (charset != null && charset.length() != 0)
			{
				reader = new BufferedReader(new InputStreamReader(inputStream, charset));
			}
			else
			{
				reader = new BufferedReader(new InputStreamReader(inputStream));
			}

			line = reader.readLine();
			try
			{
				while (line != null)
				{
					list.add(line);
					line = reader.readLine();
				}
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ignore)
					{

					}
				}
			}

			return list;
		}
		catch (MalformedURLException me)
		{
			throw new ServletException("unable to construct url for wwwoptions " + request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort(), me);
		}
		catch (IOException me)
		{
			String p;
			if (url == null)
			{
				p = "no url path";
			}
			else
			{
				// The message shows whichever URL was being read when the failure happened, the
				// VERSION page or the options file.
				p = url.toString();
			}
			me.printStackTrace();
			throw new ServletException("unable to retrieve wwwoptions, io exception " + request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort() + " url: " + p, me);
		}
	}

	/**
	 * Posts an "httpfile" request for m_sWwwoptionsFilename to /MILDATA and returns the response's
	 * "file" entry cast to a List; the connection is closed before the response is read, and a
	 * missing or non-OK response raises ServletException.
	 */
	public List retrieveMilDataWwwoptionList(ServletContext servletContext) throws ServletException
	{
		ServerConnection dataConn = null;
		Response response = null;

		try
		{
			dataConn = getDataConnection();
			Request req = new Request("httpfile");
			req.put("file", m_sWwwoptionsFilename);
			response = dataConn.sendPost(req, "/MILDATA");
		}
		finally
		{
			if (dataConn != null)
			{
				dataConn.close();
			}
		}

		if (response != null && response.statusOK())
		{
			List lines = (List) response.get("file");
			return lines;
		}
		else
		{
			throw new ServletException("unable to retrieve wwwoptions file from mildata");
		}
	}

	/**
	 * The caller owns the returned non-persistent connection and must close it, as the methods
	 * here do in finally blocks.
	 */
	public static synchronized ServerConnection getDataConnection() throws ServletException
	{
		initJndiConstants();
		if (m_iMilDataPort == 0)
		{
			ServerInfo si = new ServerInfo();
			si.setHost(m_sMilAppHost);
			si.setPort(m_iMilAppPort);
			// The data port is obtained from the app server at the JNDI host and app port, then
			// cached for all later connections.
			m_iMilDataPort = MilAppConnection.getDataPort(si);
		}

		ServerInfo dataServerInfo = new ServerInfo();
		dataServerInfo.setHost(m_sMilAppHost);
		dataServerInfo.setPort(m_iMilDataPort);
		dataServerInfo.setPersistent(false);

		return ServerConnection.createConnection(dataServerInfo);
	}

	/**
	 * Reads java:comp/env once; a NamingException is logged and rethrown as ServletException.
	 */
	private static synchronized void initJndiConstants() throws ServletException
	{
		if (m_sMilAppHost != null)
		{
			return;
		}
		try
		{
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			m_sMilAppHost = (String) envCtx.lookup("com.taltalix.MilAppHost");
			Integer port = (Integer) envCtx.lookup("com.taltalix.MilAppPort");
			m_iMilAppPort = port;
			String ports = (String)envCtx.lookup("com.taltalix.AllClearAndSSLPorts");
			// For example "80:443:8009:web1:2082" yields one PortLookup keyed by "8009" with
			// webpac host "web1" and webpac port "2082".
			String[] parts = ports.split(":");
			m_hSSLToClear = new HashMap();

			// groups of five: http, https, ajp, webpac host, webpac port
			for (int i = 0; i < parts.length;i++)
			{
				// Together with the loop's own increment, i += 4 moves to the next group of five;
				// a trailing group with fewer than five parts is ignored.
				if (parts.length > i+4) {
					PortLookup pl = new PortLookup(parts[i], parts[i+1], parts[i+2], parts[i+3], parts[i+4]);
					m_hSSLToClear.put(pl.getAjpPort(), pl);
					i += 4;
				}
			}
		}
		catch (NamingException nme)
		{
			nme.printStackTrace();
			throw new ServletException("ERROR: unable to retrieve host, port, and wwwoptions filename from jndi:comp/env", nme);
		}
	}

	/**
	 * One group from the JNDI port list; every value is trimmed so lookups by AJP port string
	 * match exactly.
	 */
	private static class PortLookup
	{
		private String httpPort;
    private String httpsPort;
    private String ajpPort;
		private String webPacPort;
		private String webPacHost;

		PortLookup(String httpPort, String httpsPort, String ajpPort, String webPacHost, String webPacPort)
		{
				this.httpPort = httpPort.trim();
				this.httpsPort = httpsPort.trim();
				this.ajpPort = ajpPort.trim();
				this.webPacPort = webPacPort.trim();
				this.webPacHost = webPacHost.trim();
		}

		String getHttpPort()
		{
				return httpPort;
		}
		String getHttpsPort()
		{
				return httpsPort;
		}
		String getAjpPort()
		{
				return ajpPort;
		}
		String getWebPacPort()
		{
				return webPacPort;
		}
		String getWebPacHost()
		{
				return webPacHost;
		}
	};

	private void initWwwoptionsConfig(ServletContext servletContext) throws ServletException
	{
//get the real path
//open the xml config
		String path = servletContext.getRealPath("/") + "/WEB-INF/WwwoptionsConfig.xml";
		File wwwoptionsFile = new File(path);
		// Without the config file the map is left empty, so options still load but with no XML
		// defaults, no "@" includes and no factories.
		if(!wwwoptionsFile.exists())
		{
			System.out.println("unable to find wwwoptionsConfig.xml file " + path);
			m_hWwwoptionsConfigs = new HashMap();
			return;
		}
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(wwwoptionsFile));
		}
		catch (FileNotFoundException fnfe)
		{
			throw new ServletException("Unable to open wwwoptions config file", fnfe);
		}
		SAXBuilder builder = new SAXBuilder();
		// External entities are turned off so parsing the config cannot pull in outside files.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		Document xmlDocument = null;
		try
		{
			xmlDocument = builder.build(reader);
		}
		catch (JDOMException jde)
		{
			throw new ServletException("Unable to parse xml file " + jde.getMessage(), jde);
		}
		catch (IOException ioe)
		{
			throw new ServletException("Unable to load xml file " + ioe.getMessage(), ioe);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException ignore)
			{

			}
		}

		Element element = xmlDocument.getRootElement();
		// Only WwwoptionConfig children of the root are read; entries without a name are dropped,
		// and a later entry with the same name replaces an earlier one.
		List functions = element.getChildren("WwwoptionConfig"); 
		Iterator iter = functions.iterator();
		m_hWwwoptionsConfigs = new HashMap();
		while (iter.hasNext())
		{
			WwwoptionConfig wc = new WwwoptionConfig((Element)iter.next());
			if (wc.getName() != null)
			{
				m_hWwwoptionsConfigs.put(wc.getName(), wc);
			}
		}
	}

	private void cacheWwwoptions(List lines, ServletRequest request) throws ServletException
	{
		wwwoptions = new HashMap();
		Iterator iter = lines.iterator();

		while (iter.hasNext())
		{
			ParsedProp parsedProp;
			String line = (String) iter.next();

			// Comment and blank checks use the trimmed text, but the name and value below come
			// from the untrimmed line, so spaces around "=" stay part of them.
			String t = line.trim();
			if (t.startsWith("#"))
			{
				continue;
			}
			if (t.equals(""))
			{
				continue;
			}
			// Splits at the first "=", so a value may itself contain "="; lines without one are
			// reported and skipped.
			int i = line.indexOf("=");
			if (i == -1)
			{
				System.out.println("WARNING: badly formed wwwoption " + line);
				continue;
			}
			String wwwoptionName = line.substring(0, i);
			String value = line.substring(i+1);
			parsedProp = new ParsedProp(wwwoptionName);

			WwwoptionProp wp = createWwwoptionProp(parsedProp, value, request);
			WwwoptionsProps wps = (WwwoptionsProps)wwwoptions.get(parsedProp.getName());
			if (wps == null) 
			{
				// The first line for a base name creates its group; later lines add context
				// variants to it.
				wps = new WwwoptionsProps(parsedProp, wp);
				wwwoptions.put(parsedProp.getName(), wps);
			}
			else
			{
				wps.addProp(parsedProp, wp);
			}
		}
//All defaults
		iter = m_hWwwoptionsConfigs.keySet().iterator();
		while (iter.hasNext())
		{
			String name = (String)iter.next();
			WwwoptionConfig wc = (WwwoptionConfig)m_hWwwoptionsConfigs.get(name);
			ArrayList defaults = wc.getDefaultProps();
			for (int i = 0; i < defaults.size(); i++)
			{
				ParsedProp parsedProp = (ParsedProp)defaults.get(i);
				WwwoptionProp wp = createWwwoptionProp(parsedProp, parsedProp.getValue(), request);
				WwwoptionsProps wps = (WwwoptionsProps)wwwoptions.get(parsedProp.getName());
				if (wps == null) 
				{
					wps = new WwwoptionsProps(parsedProp, wp);
					wwwoptions.put(parsedProp.getName(), wps);
				}
				else
				{
					wps.addProp(parsedProp, wp);
				}
			}
		}
	}


	private String getIncludeFileAtrribute(String attributeName, String line, ServletRequest request) throws ServletException
	{
		// A value starting with "@" names a file on the webpac server, whose lines are joined with
		// a newline after each; any other value is returned unchanged.
		if (line.startsWith("@")) 
		{
			List list = getFile(request, line.substring(1).trim());
			StringBuffer sb = new StringBuffer();
			
			Iterator iter = list.iterator();
			while (iter.hasNext())
			{
				sb.append((String)iter.next());
				sb.append("\n");
			}
			
			
			return sb.toString();
		}
		else
		{
			return line;
		}
	}

	private PortLookup getPortLookup(ServletRequest request)
	  throws ServletException
	{
		// Returns null when JNDIUtils.findAJPPort gives 0 or when no configured group has that AJP
		// port.
		initJndiConstants();
		int ajpPort = JNDIUtils.findAJPPort(request);
		if (ajpPort == 0) {
			return null;
		}
		return (PortLookup)m_hSSLToClear.get(String.valueOf(ajpPort));
	}

	private int getClearPort(ServletRequest request)
	  throws ServletException
	{
		PortLookup pl;
		pl = getPortLookup(request);
		try
		{
			// Both a missing lookup and a non-numeric webpac port fall through to the exception,
			// so there is no default port.
			if (pl != null)
			{
				return Integer.parseInt(pl.getWebPacPort());
			}
		}
		catch (NumberFormatException nfe)
		{
		}
		throw new ServletException("unable to locate clear wwwoptions port " + request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort());
	}


	public String getWebPacHost(ServletRequest req) throws ServletException
	{
		PortLookup pl = getPortLookup(req);
		if (pl != null)
		{
			return pl.getWebPacHost();
		}
		// With no matching port group, the host falls back to the request's server name, while
		// getWebPacPort still throws.
		return req.getServerName();
	}

	public int getWebPacPort(ServletRequest req) throws ServletException{
		return getClearPort(req);
	}

	/**
	 * Same HTTP fetch as the options file but always with the platform default charset; used for
	 * "@" include files.
	 */
	private List getFile(ServletRequest request, String path) throws ServletException
	{
		ArrayList list = new ArrayList();

		URL url = null;
		InputStream inputStream = null;
		try
		{

			url = new URL("http", getWebPacHost(request), getWebPacPort(request), "/" + path);
			inputStream = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = reader.readLine();
			try
			{
				while (line != null)
				{
					list.add(line);
					line = reader.readLine();
				}
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ignore)
					{

					}
				}
			}

			return list;
		}
		catch (MalformedURLException me)
		{
			throw new ServletException("unable to construct url for wwwoptions " + request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort(), me);
		}
		catch (IOException me)
		{
			String p;
			if (url == null)
			{
				p = "no url path";
			}
			else
			{
				p = url.toString();
			}
			me.printStackTrace();
			throw new ServletException("unable to retrieve wwwoptions, io exception " + request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort() + " url: " + p, me);
		}
	}

	/**
	 * Fetches an include file through the data server; a failed request or a missing "file" entry
	 * is logged and gives null instead of an exception.
	 */
	private String getIncludedFile(String attributeName, String filename) throws ServletException
	{
		Response response = null;
		Request req = new Request("httpfile");
		req.put("file", filename);
		ServerConnection dataConn = null;
		try
		{
			dataConn = getDataConnection();
			response = dataConn.sendPost(req, "/MILDATA");
		} finally
		{
			if (dataConn != null)
			{
				dataConn.close();
			}
		}

		if (response != null && response.statusOK())
		{
			List lines = (List) response.get("file");
			if (lines == null)
			{
				System.out.println("ERROR: retrieved wwwoptions include file was null (" + attributeName + ") : " + filename);
				return null;
			}
			Iterator iter = lines.iterator();
			StringBuffer sb = new StringBuffer(); 
			while (iter.hasNext())
			{
				String s = (String)iter.next();
				sb.append(s);
				sb.append("\n");
			}
			return sb.toString();
		}
		else
		{
			System.out.println("ERROR: include attribute value (" + attributeName + ") " + filename + " was null");
			return null;
		}
	}

	/**
	 * Falls back to DefaultWwwoptionProp when the name has no config, the config has no datatype,
	 * no factory is registered for it, or the factory returns null.
	 */
	private WwwoptionProp createWwwoptionProp(ParsedProp parsedProp, String value, ServletRequest request) throws ServletException
	{
		WwwoptionConfig wc = (WwwoptionConfig)m_hWwwoptionsConfigs.get(parsedProp.getName());
		String val = null;
		WwwoptionProp prop = null;
		if (wc != null)
		{
			if (wc.isIncludeAllowed())
			{
				// The value is trimmed only when includes are allowed; otherwise it keeps its
				// spaces.
				value = getIncludeFileAtrribute(parsedProp.getOriginalName(), value.trim(), request);
			}
			if (wc.getDatatype() != null)
			{
				WwwoptionFactory fac = (WwwoptionFactory)m_hWwwoptionFactories.get(wc.getDatatype());
				if (fac != null)
				{
					prop = fac.createWwwoptionProp(parsedProp.getName(), value);
				}
			}
		}
		if (prop == null)
		{
			prop = new DefaultWwwoptionProp(parsedProp.getName(), value);
		}

		return prop;
	}


	private static class ParsedProp
	{
		private String m_sName;
		private String m_sOriginalName;
		private String m_sLang = "";
		private int m_iScope;
		private int m_iPatronType = -1;
		private String m_sValue;

		// splits a wwwoption name into base name, scope digits, _P<patron type> and _<lang> suffixes
		private ParsedProp(String lhs)
		{
			// For example "BANNER2_P3_fre" gives lang "fre", patron type 3, scope 2 and base name
			// "BANNER".
			m_sOriginalName = lhs;

			if (lhs.startsWith("IMAGE_AVS"))
			{
				// Removes the character right after "IMAGE_AVS": "IMAGE_AVSX2" becomes
				// "IMAGE_AVS2", and a ten-character name becomes plain "IMAGE_AVS".
				if (lhs.length() > 10)
				{
					lhs = "IMAGE_AVS" + lhs.substring(10);
				}
				else
				{
					lhs = "IMAGE_AVS";
				}
			}

			int l = lhs.length();
			if (l > 4)
			{
				String s = lhs.substring(l - 4);
				// A language suffix is four characters starting with "_" and containing no
				// uppercase letters, such as "_fre"; "_P12" fails the lowercase test and is left
				// for the patron check.
				if (s.startsWith("_") && s.equals(s.toLowerCase()))
				{
					m_sLang = s.substring(1);
					lhs = lhs.substring(0, l - 4);
				}
			}

			// The patron type is the digits after the last "_P", read after the language suffix
			// has been removed.
			if (lhs.matches(".*_P[0-9]+$"))
			{
				int i = lhs.lastIndexOf("_P");
				m_iPatronType = Integer.parseInt(lhs.substring(i+2));
				lhs = lhs.substring(0, i);
			}
			if (lhs.matches(".+[0-9]+$"))
			{
				l = lhs.length();
		    StringBuffer numbuf = new StringBuffer();
				int i;
				// The scan stops at index 1, so the first character is never part of the scope:
				// "12" becomes name "1" and scope 2; a digit run too long for an int throws
				// NumberFormatException.
				for (i = l-1; i > 0; i--)
				{
			    if (Character.isDigit(lhs.charAt(i)))
			    {
				    numbuf.append(lhs.charAt(i));
			    }
			    else
			    {
				    break;
			    }
				}
				numbuf.reverse();
				m_iScope = Integer.parseInt(numbuf.toString());
				lhs = lhs.substring(0, i+1);
			}
			m_sName = lhs;
		}

		/**
		 * Used for XML defaults, whose context comes from attributes rather than name suffixes;
		 * the original name stays null.
		 */
		public ParsedProp(String name, String lang, int scope, int patronType, String value)
		{
			m_sName = name;
			m_sLang = lang;
			m_iScope = scope;
			m_iPatronType = patronType;
			m_sValue = value;
		}

		public String getName()
		{
			return m_sName;
		}

		public String getOriginalName()
		{
			return m_sOriginalName;
		}

		public String getLang()
		{
			return m_sLang;
		}

		public int getScope()
		{
			return m_iScope;
		}

		public int getPatronType()
		{
			return m_iPatronType;
		}

		public String getValue()
		{
			return m_sValue;
		}
	}


	private static class WwwoptionConfig
	{
		private boolean m_bIncludeAllowed = false;
		private String m_sName = null;
		private String m_sValue = null;
		private boolean m_bLangOpt = false;
		private boolean m_bScopeable = false;
		private String m_sDatatype = null;
		private ArrayList m_DefaultWwwoptions = new ArrayList();

		private WwwoptionConfig(Element element)
		{
			Attribute attr = element.getAttribute("includeAllowed");
			// Each boolean attribute counts only when its value is exactly "true"; anything else,
			// or no attribute, means false.
			if (attr != null && attr.getValue().equals("true"))
			{
				m_bIncludeAllowed = true;
			}
			else
			{
				m_bIncludeAllowed = false;
			}
			attr = element.getAttribute("name");
			if (attr != null)
			{
				 m_sName = attr.getValue();
			}
			attr = element.getAttribute("langOpt");
			if (attr != null && attr.getValue().equals("true"))
			{
				m_bLangOpt = true;
			}
			else
			{
				m_bLangOpt = false;
			}
			attr = element.getAttribute("scopeable");
			if (attr != null && attr.getValue().equals("true"))
			{
				m_bScopeable = true;
			}
			else
			{
				m_bScopeable = false;
			}
			attr = element.getAttribute("datatype");
			if (attr != null)
			{
				m_sDatatype = attr.getValue();
			}


			addDefaultWwwoptions(element);
		}

		private void addDefaultWwwoptions(Element element)
		{
			// Each WwwoptionDefault child becomes a ParsedProp under this config's name; a missing
			// lang, scope or patronId gives "", 0 or -1, and non-numeric scope or patronId throws
			// NumberFormatException.
			List defaults = element.getChildren("WwwoptionDefault");
			Iterator iter = defaults.iterator();
			while (iter.hasNext())
			{
				Element e = (Element)iter.next();
				String lang = "";
				int scope = 0;
				int patronType = -1;
				String value = "";
				Attribute a = e.getAttribute("lang");
				if (a != null)
				{
					lang = a.getValue();
				}
				 a = e.getAttribute("scope");
				if (a != null && a.getValue() != null)
				{
					scope = Integer.parseInt(a.getValue());
				}
				a = e.getAttribute("patronId");
				if (a != null && a.getValue() != null)
				{
					patronType = Integer.parseInt(a.getValue());
				}
				value = e.getText();
				m_DefaultWwwoptions.add(new ParsedProp(m_sName, lang, scope, patronType, value));
			}
		}

		public boolean isIncludeAllowed()
		{
			return m_bIncludeAllowed;
		}

		public String getName()
		{
			return m_sName;
		}

		public String getDatatype()
		{
			return m_sDatatype;
		}

		public ArrayList getDefaultProps()
		{
			return m_DefaultWwwoptions;
		}
	}

	/**
	 * All variants of one base name: a context-free default plus ContextProp entries keyed by
	 * language, scope and patron type.
	 */
	private class WwwoptionsProps
	{
		/**
		 * Stays null if only context-specific variants exist, in which case a lookup that matches
		 * none of them returns null.
		 */
		private WwwoptionProp m_default;
		private ArrayList m_props = new ArrayList();
		private String m_sName;

		private WwwoptionsProps(ParsedProp parsedProp, WwwoptionProp prop)
		{
			m_sName = prop.getName();
			addProp(parsedProp, prop);

		}

		private void addProp(ParsedProp parsedProp, WwwoptionProp prop)
		{
			// An entry with no language, no scope and no patron type becomes the default; only the
			// first such entry is kept.
			if (parsedProp.getScope() == 0 && parsedProp.getLang().equals("") && parsedProp.getPatronType() == -1)
			{
				if (m_default != null)
				{
					return;
				}
				m_default = prop;
			}
			else
			{
				boolean found = false;
				for (int i = 0; i < m_props.size(); i++)
				{
					ContextProp cp = (ContextProp)m_props.get(i);
					if (cp.getLang().equals(parsedProp.getLang()) 
							&& cp.getScope() == parsedProp.getScope()
							&& cp.getPatronType() == parsedProp.getPatronType())
					{
						found = true;
						break;
					}	
				}
				// A variant for a context already present is ignored, so the earliest entry wins
				// for each context.
				if (!found)
				{
					m_props.add(new ContextProp(parsedProp.getName(), parsedProp.getLang(), parsedProp.getScope(), parsedProp.getPatronType(), prop));
				}
			}
		}

		private WwwoptionProp getWwwoptionProp(String lang, int scope, int patronType)
		{
			WwwoptionProp bestMatch = m_default;
			// Lower ranks are better and 9 means only the default matched; the strict comparisons
			// mean the earliest entry at a given rank is kept.
			int order = 9;
			// English is normalized here too, so callers other than getWwwoption get the same
			// treatment.
			if (lang.equals("en") || lang.equals("eng"))
			{
				lang = "";	
			}
			for (int i = 0; i < m_props.size(); i++)
			{
				ContextProp prop = (ContextProp)m_props.get(i);
//first priority
				if (!lang.equals("") && prop.getLang().equals(lang) && scope > 0 && prop.getScope() == scope && patronType > -1 && prop.getPatronType() == patronType )
				{
					order = 1;
					return prop.getWwwoptionProp(); 
				}	
				else if (!lang.equals("") && prop.getLang().equals(lang) && patronType > -1 && prop.getPatronType() == patronType && order > 2)
				{
					order = 2;
					bestMatch = prop.getWwwoptionProp(); 
				}
				else if (scope > 0 && prop.getScope() == scope && patronType > -1 && prop.getPatronType() == patronType && order > 3)
				{
					order = 3;
					bestMatch = prop.getWwwoptionProp(); 
				}
				else if (!lang.equals("") && prop.getLang().equals(lang) && scope > 0 && prop.getScope() == scope && order > 4)
				{
					order = 4;
					bestMatch = prop.getWwwoptionProp(); 
				}
				else if (!lang.equals("") && prop.getLang().equals(lang) && order > 5)
				{
					order = 5;
					bestMatch = prop.getWwwoptionProp(); 
				}
				else if (scope > 0 && prop.getScope() == scope && order > 6)
				{
					order = 6;
					bestMatch = prop.getWwwoptionProp(); 
				}
				else if (patronType > -1 && prop.getPatronType() == patronType && order > 7)
				{
					order = 7;
					bestMatch = prop.getWwwoptionProp(); 
				}
			}
			// Example: for lang "fre", scope 2, patron 5 with variants (fre, 0, -1) at rank 5 and
			// ("", 2, 5) at rank 3, the second is returned.
			return bestMatch;
		}

		public String getName()
		{
			return m_sName;
		}
	}


	/**
	 * A single context-specific variant; the name is kept alongside it, while matching uses only
	 * language, scope and patron type.
	 */
	private static class ContextProp
	{
		private String m_sName;
		private String m_sLang;
		private int m_iScope;
		private int m_iPatronType;
		private WwwoptionProp m_WwwoptionProp;

		private ContextProp(String name, String lang, int scope, int patronType, WwwoptionProp prop)
		{
			m_sName = name;
			m_sLang = lang;
			m_iScope = scope;
			m_iPatronType = patronType;
			m_WwwoptionProp = prop;
		}

		private String getName()
		{
			return m_sName;
		}

		private String getLang()
		{
			return m_sLang;
		}

		private int getScope()
		{
			return m_iScope;
		}

		private int getPatronType()
		{
			return m_iPatronType;
		}

		private WwwoptionProp getWwwoptionProp()
		{
			return m_WwwoptionProp;
		}
	}

	/**
	 * Holds the value as a plain string and prints it unchanged; used for every option that no
	 * factory handles.
	 */
	public static class DefaultWwwoptionProp implements WwwoptionProp
	{
		private String m_sName;
		private String m_sValue;

		public DefaultWwwoptionProp(String name, String value)
		{
			m_sValue = value;
			m_sName = name;
		}

		public void print(JspWriter jspWriter) throws IOException
		{
			jspWriter.print(m_sValue);
		}

		public String getName()
		{
			return m_sName;
		}

		public String toString()
		{
			return m_sValue;
		}
	}

}

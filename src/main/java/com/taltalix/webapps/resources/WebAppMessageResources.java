/*
 * Struts message source that takes translated text from StringsResource objects fetched from a
 * server, instead of from property files, choosing them by mapping the request locale to a
 * language code. The constructor reads the server host, port and server language from the JNDI
 * environment and asks MilAppConnection for the data port. getMessage resolves the code, caches
 * one StringsResource per code in a static map shared by all instances, and translates the key;
 * the argument form then fills the text in with MessageFormat. Per-thread values hold a
 * StringsResource and a refresh flag, and the flag is passed on when a code is fetched.
 */
package com.taltalix.webapps.resources;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.resources.StringsResource;
import com.taltalix.resources.shared.SharedStringsResource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.struts.util.MessageResourcesFactory;
import org.apache.struts.util.PropertyMessageResources;

public class WebAppMessageResources extends PropertyMessageResources {

	private String m_sMilAppHost;
	private int m_iMilAppPort;
	private int m_iMilDataPort;
	private String m_sServerLang;

	/**
	 * Keys are lowercase language or language-country strings, as built in getMessage; values are
	 * the server's language codes.
	 */
	private static HashMap langmap;
	static {

		langmap = new HashMap();

		// these values are used to look up the milinet language code
		langmap.put("es", "spi");
		langmap.put("spi", "spi");
		langmap.put("zh", "chx");
		langmap.put("zh-cn", "chx");
		langmap.put("zh-hk", "cht");
		langmap.put("zh-mo", "cht");
		langmap.put("zh-sg", "cht");
		langmap.put("zh-tw", "cht");
		langmap.put("en-au", "aus");
		langmap.put("en", "eng");
		langmap.put("th", "thx");
		langmap.put("cy", "wex");
		langmap.put("gd", "iri");
		langmap.put("pt", "por");
		langmap.put("ja", "jpx");
		langmap.put("pl", "pol");
		langmap.put("gl", "gag");
		langmap.put("et", "est");
		langmap.put("fr", "frc");
		langmap.put("tr", "tur");
		langmap.put("is", "ice");
		langmap.put("isl", "ice");
		langmap.put("it", "ita");
		langmap.put("sv", "swe");
		langmap.put("fi", "fin");
		langmap.put("de", "ger");
		langmap.put("vi", "vie");
		langmap.put("gl-val", "val");
		langmap.put("ca", "cat");
		langmap.put("eu", "baq");
		langmap.put("ar", "ara");
                langmap.put("ko", "kor");
		langmap.put("ru", "rus");
		langmap.put("he", "heb");		
	}
	
	private static ThreadLocal m_ThreadLocalLanguage = new ThreadLocal();
	
	private static ThreadLocal m_ThreadLocalLanguageRefresh = new ThreadLocal();
	
	/**
	 * Shared by all instances and request threads, hence the concurrent map; entries are never
	 * removed, so the refresh flag only affects codes not cached yet.
	 */
	private static Map<String, StringsResource> stringsResources = new ConcurrentHashMap<String, StringsResource>();

	
	public static void setThreadStringsResource(StringsResource sr) {
		m_ThreadLocalLanguage.set(sr);
	}
	
	public static StringsResource getThreadStringsResource() {
		return (StringsResource)m_ThreadLocalLanguage.get();
	}


	/**
	 * The value stays on the thread for any later work it runs until it is set again.
	 */
	public static void setThreadStringsResourceRefresh(boolean refresh) {
		m_ThreadLocalLanguageRefresh.set(new Boolean(refresh));
	}
	
	/**
	 * A thread that never set the flag gets false.
	 */
	public static boolean getThreadStringsResourceRefresh() {
		Boolean refresh = (Boolean)m_ThreadLocalLanguageRefresh.get();
		if(refresh != null) {
			return refresh.booleanValue();
		} else {
			return false;
		}
	}

	public WebAppMessageResources(MessageResourcesFactory factory, String config, boolean returnNull) {
		super(factory, config, returnNull);
		// init runs after the parent constructor, so the connection settings are in place before
		// the first getMessage call.
		init();
	}
	
	/**
	 * Each lookup sits in its own try block, so a missing server language does not discard host
	 * and port; any value that fails to load keeps its default (null or 0), and the data port
	 * request still runs with those values.
	 */
	private void init() {
		
		try 
		{
			InitialContext initCtx = new InitialContext();

			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			m_sMilAppHost = (String) envCtx.lookup("com.taltalix.MilAppHost");
			Integer i = (Integer) envCtx.lookup("com.taltalix.MilAppPort");
			m_iMilAppPort = i.intValue();
		} 
		catch (NamingException e) 
		{
		}

		// null means no server language is configured, which turns off the second resolution rule
		// in getMessage.
		m_sServerLang = null;
		
		try 
		{
			InitialContext initCtx = new InitialContext();

			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			
			m_sServerLang = (String)envCtx.lookup("com.taltalix.ServerLang");

		} 
		catch (NamingException e) 
		{
		}



		ServerInfo si = new ServerInfo();
		si.setHost(m_sMilAppHost);
		si.setPort(m_iMilAppPort);
		// The data port, not the application port, is what the strings lookup in getMessage
		// connects to.
		m_iMilDataPort = MilAppConnection.getDataPort(si);
		
	}
	
	public String getMessage(Locale locale, String key)
	{
		// Struts' own keys skip the server lookup and are always read from the property files in
		// the US locale.
		if (key.startsWith("org.apache.struts"))
			return super.getMessage(Locale.US, key);
		
		String lang = locale.getLanguage();
		
		String mappedLang = "";
		String lc;
		/*
		 * Language resolution:
		 * - a language prefixed with "iii_" is used directly
		 * - the configured server language is used as is
		 * - otherwise language-country, then language, is looked up
		 *   in langmap, falling back to "eng"
		 */
					
		if (lang.startsWith("iii_"))
		{
			// For example, a language of "iii_kor" yields "kor" without consulting langmap.
			mappedLang = lang.substring(4);
		}
		else if (m_sServerLang != null && lang.equals(m_sServerLang))
		{
			mappedLang = m_sServerLang;
		}
		else 
		{
			// Example: zh_TW builds "zh-tw", which maps to "cht"; fr_CA builds "fr-ca", which is
			// not listed, so "fr" gives "frc"; a language with no entry at all ends at "eng". An
			// empty country builds e.g. "en-", which misses and falls through to "en".
			lc = lang + "-" + locale.getCountry().toLowerCase();
			mappedLang = (String) langmap.get(lc);
			if (mappedLang == null) 
			{
				mappedLang = (String)langmap.get(lang);
			}
			
			if (mappedLang == null) 
			{	
				mappedLang = "eng";
			}
		} 
		// On a miss the resource is fetched with the current thread's refresh flag; a null result
		// is not cached, so the next call for that code tries again.
		StringsResource stringsResource = stringsResources.get(mappedLang);
		if (stringsResource == null) 
		{

			stringsResource = SharedStringsResource.lookup(
					m_sMilAppHost,
					m_iMilDataPort,
					mappedLang,
					getThreadStringsResourceRefresh()
			);

			if (stringsResource == null ) 
			{
				System.out.println("unable to get a shared strings resource");
				return null;
			}
			
			stringsResources.put(mappedLang, stringsResource);
		}

		return stringsResource.translate(key);
	}
	
    public String getMessage(Locale locale, String key, Object args[])
    {
        // With no arguments, or only null ones, the text is returned as stored, without
        // MessageFormat parsing.
        if (args == null || args.length == 0)
            return getMessage(locale, key);

        boolean allNulls = true;
        for (int i = 0; i < args.length; i++)
            if (args[i] != null)
            {
                allNulls = false;
                break;
            }

        if (allNulls)
            return getMessage(locale, key);
        
        String formatString = getMessage(locale, key);
        if (formatString == null)
            return null;
        // escape, from the Struts parent class, adjusts single quotes before MessageFormat parses
        // the text, since MessageFormat otherwise treats them as quoting, e.g. "{0} can't" with
        // argument "Bob" gives "Bob can't".
        MessageFormat format = new MessageFormat(escape(formatString));
        return format.format(((Object) (args)));
    }
    
}

/*
 * Starts the web application when the container loads the servlet. init reads JNDI environment
 * entries, checks that the back-end servers answer, and then loads options, web forms, application
 * strings and generated JSP include files into the ServletContext for later requests. Each step
 * reports progress to an MFStatusWidget published under its class name. When a step fails, it sets
 * the context attribute applicationstatus to "not running" instead of throwing. The steps run in a
 * fixed order because later ones read what earlier ones stored: the language map filled from the
 * options, and the web forms that the JSP include writers fetch back by attribute name.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.AppContext;
import com.taltalix.eo;
import com.taltalix.milstring;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Starts up the Research Pro application when the servlet container loads
 * this servlet.
 * The init method sets up the application context and the webpac connection
 * and, if both succeed, the options, web forms, application strings, JSP
 * includes, version info, muse bridge and cache weight.
 * If a step fails, the context attribute applicationstatus is set to
 * "not running".
 */
public class MFConfigurationServlet extends HttpServlet
{
	/**
	 * Log4j logger shared by all instances. Each step writes to it as well as to the status
	 * widget, and logs failures at fatal level.
	 */
	private static Logger mLog = Logger.getLogger(MFConfigurationServlet.class.getName());
	
	/**
	 * The container creates the servlet with this no-argument constructor. All setup waits for
	 * init, when the ServletContext is available.
	 */
	public MFConfigurationServlet()
	{
	}

	/*************************************************************
	*
	*                        LOCAL VARS
	*
	**************************************************************/
	//
	private LinkedHashMap m_LanguagesMap = new LinkedHashMap();
	/**
	 * Line terminator that write appends after every generated JSP line. It is a single line feed,
	 * so generated includes get the same line endings on every platform.
	 */
	private String m_CRLF = "\n";
	/**
	 * Created in init and published in the context under MFStatusWidget's class name. Every
	 * initialize method writes to it, so init must assign it before calling any of them.
	 */
	private MFStatusWidget m_statusWidget;

  /**
   * Extension appended to every web form file name, e.g. screensDirectory + "MFHelp" +
   * WEBFORM_HTML, and to language variants such as MFHelp_spa.html.
   */
  private static final String WEBFORM_HTML = ".html";
  /**
   * Tail of the message logged when an English web form file cannot be read and createDefault
   * supplies a built-in form instead. It starts with a space because it is appended directly after
   * the file name.
   */
  private static final String WEBFORM_DEFAULT_MSG = " not found; using hardcoded default.";

  /**
   * Static settings filled from JNDI by intitializeAppContext. They stay null or 0 if the lookup
   * fails, which is why getURLPath substitutes a default.
   */
  private static String m_sURLPath;
	/**
	 * MilWSData host copied into AppContext. At the end of intitializeAppContext it must be
	 * non-null and longer than one character.
	 */
	private static String m_sMilWSDataHost;
	/**
	 * MilWSData port, used as both server and data port of AppContext. It must be greater than one
	 * for intitializeAppContext to succeed.
	 */
	private static int m_iMilWSDataPort;
	/**
	 * Options file name handed to MFOptions.getInstance in initializeMFOptions. That step only
	 * runs after the JNDI lookups succeeded.
	 */
	private static String m_sWwwoptions;

  /**
   * Webpac host from JNDI, kept for initializeMFCommonUtil. initializeWebpacConnection reads the
   * same entries again into locals and publishes those, so the two copies agree only as long as
   * JNDI returns the same values.
   */
  private static String m_webpacHost = null;
  /**
   * Boxed webpac port as looked up. It starts as 0, so it holds a value even before any lookup.
   */
  private static Integer m_webpacPortInteger = new Integer(0);
  /**
   * Primitive copy of the webpac port, passed to MFCommonUtil.initialize.
   */
  private static int m_webpacPortInt = 0;

  /**
   * Result of the has_mfrpro check. intitializeAppContext stops with failure when it is false.
   */
  private static boolean m_bHasMetaFindEO;
  /**
   * Cache weight set in initializeCacheWeight. It stays at its previous value, initially 0, if
   * that read throws; otherwise it is also published boxed as the cacheweight attribute.
   */
  private static int m_nCacheWeight;

  ///////////////////////////////////////////////////////////////////////////

  /*
   * init 
   * 
   * @param none
   * @return none
   * @exception ServletException
   * 
   */
  public void init() throws ServletException
  {
    // Failures in the steps below are recorded by setting applicationstatus rather than by
    // throwing ServletException. This flag and the next one only decide whether the later steps
    // run at all.
    boolean bAppContextInitialized = false;

    //Initialize the MFStatusWidget and publish it as a context attribute
    m_statusWidget = new MFStatusWidget();
    getServletContext().setAttribute(MFStatusWidget.class.getName(),m_statusWidget);
    // Every later step depends on the JNDI values and the AppContext set here, so a false result
    // skips all of them.
    bAppContextInitialized = intitializeAppContext();

    if(bAppContextInitialized)
    {
      boolean bWebpacConnectionInitialized = false;
      // Checked second because initializeMFCommonUtil uses the webpac host and port. If the probe
      // fails, none of the loading steps run, but the status summary below still runs.
      bWebpacConnectionInitialized = initializeWebpacConnection();

      if(bWebpacConnectionInitialized)
      {
        // The steps from here run in sequence whatever each one returns. A failing step only sets
        // applicationstatus, so later steps still run and may log their own failures.
        initializeMFCommonUtil();
        initializeValidateXML();

        // Must run before the web forms, application strings and JSP includes, because it fills
        // m_LanguagesMap, which those steps iterate.
        initializeMFOptions();
        // Web forms must be in the context before initializeJSPIncludes, which fetches them back
        // by the attribute names built here. Swapping these two calls would make the include step
        // stop at its first file with "webform ... not found".
        initializeMFWebForms();
        initializeApplicationStrings();
        initializeJSPIncludes();
        initializeVersionInfo();

        initializeMuseBridge();
        
        initializeCacheWeight();
        
        // call the logging to report current cache status 
        MFFileUtil.logCacheStats();
      }

      // The summary depends only on the context attribute. Any step that set "not running"
      // therefore produces the fatal message, even though init itself returns normally.
      String applicationstatus = (String)getServletContext().getAttribute("applicationstatus");
      if(applicationstatus != null && applicationstatus.equals("not running"))
      {
        // Reached when the first two checks passed but a later step recorded "not running". The
        // status widget and the log hold the message of the step that failed.
        mLog.fatal("Research Pro is NOT running");
      }
      else
      {
        mLog.debug("Research Pro is running");
      }
    }
    else
    {
      mLog.fatal("Research Pro is NOT running");
    }
  }

  /*
   * getURLPath
   * 
   * @param none
   * @return static String
   * @exception none
   * 
   */
	public static String getURLPath()
	{
		// Falls back to the fixed path when init has not run or the JNDI lookup failed before this
		// value was read, so callers always get a non-null path.
		return(m_sURLPath!=null?m_sURLPath:"/iii/mfrpro/");
	}

  /*
   * intitializeAppContext
   * 
   * @param none
   * @return boolean
   * @exception none
   * 
   * this should really be something that sets attributes
   * like context, host, wwwoptions etc.
   */
  private boolean intitializeAppContext()
  {
    mLog.info("initializing application context...");
    m_statusWidget.log("initializing application context...",0);
    ServletContext application = getServletContext();
    // Returns true only if four stages pass in order: the JNDI lookups, the AppContext setup, the
    // has_mfrpro check and the host/port sanity check. Each of the first three stages returns
    // false at once on failure, after logging and setting applicationstatus to "not running".
    boolean rc = true;

    // should this be getting the context defaults from .properties file ???
    ///////////////////////////////////////////////////////////////////////////
    try
    {
      // All values come from java:comp/env. The first missing entry throws NamingException, so
      // later fields keep their previous values.
      InitialContext initialContext = new InitialContext();
      Context environmentContext = (Context)initialContext.lookup("java:comp/env");
      m_sURLPath = (String)environmentContext.lookup("iii.mfrpro.urlpath");
      m_sMilWSDataHost = (String)environmentContext.lookup("com.taltalix.MilDataHost");
      // The entry must be an Integer; it is unboxed into the int field.
      m_iMilWSDataPort = (Integer)environmentContext.lookup("com.taltalix.MilDataPort");
      mLog.info("Research Pro will connect to the milwsdata on host '" + m_sMilWSDataHost + "' on port '" + m_iMilWSDataPort + "'");
      mLog.info("Research Pro will respond on the initial url path '" + m_sURLPath +"'");

      m_sWwwoptions = (String)environmentContext.lookup("iii.wwwoptions.filename");

      m_webpacHost = (String)environmentContext.lookup("com.taltalix.webpac.host");
      m_webpacPortInteger = (Integer)environmentContext.lookup("com.taltalix.webpac.port");
      // The port is kept in both boxed and primitive form; initializeMFCommonUtil uses the int.
      m_webpacPortInt = m_webpacPortInteger.intValue();
    }
    catch(NamingException e)
    {
      String sMsg = "Failed to retrieve mildataws host + port from initial context:  " + e;
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      mLog.fatal("...application context NOT initialized successfully");
      m_statusWidget.log("...application context NOT initialized successfully",2);
      // Every failing branch in this method sets the same attribute value, which init reads after
      // all steps to choose its final message.
      application.setAttribute("applicationstatus","not running");
      return(false);
    }
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    try
    {
      // AppContext.initialize runs before getAppContext so that the returned instance is the one
      // configured with the MilWSData host and port.
      AppContext.initialize("mfrpro","mfrpro");
      AppContext appContext = AppContext.getAppContext();
      appContext.setServerIP(m_sMilWSDataHost);
      appContext.setServerPort(m_iMilWSDataPort);
      appContext.setDataPort(m_iMilWSDataPort);
      mLog.debug("m_sMilWSDataHost = '" + m_sMilWSDataHost + "', m_iMilWSDataPort = " + m_iMilWSDataPort);
    }
    catch(Exception e)
    {
      String sMsg = "Failed to get or set the AppContext: " + e;
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      mLog.fatal("...application context NOT initialized successfully");
      m_statusWidget.log("...application context NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
      return(false);
    }
    ///////////////////////////////////////////////////////////////////////////

    // Test milwsdata is binding correctly and MF flag is set on the server.
    eo.usePerm(false);
		// Runs only after AppContext has been given the host and port above. Any exception from
		// this call is reported as a failed connection to milwsdata and ends the step.
		try
		{
		  m_bHasMetaFindEO = eo.getEOBoolean("has_mfrpro",false); //Should be false
		}
    catch (Exception e)
    {
      String sMsg = "The connection to milwsdata failed!";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      mLog.fatal("...application context NOT initialized successfully");
      m_statusWidget.log("...application context NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
      return(false);
    }

    // A false result stops initialization with the application marked not running, even though the
    // connection itself worked.
    if(!m_bHasMetaFindEO)
    {
      String sMsg = "The has_mfrpro is undefined or false on the configured milwsdata host";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      mLog.fatal("...application context NOT initialized successfully");
      m_statusWidget.log("...application context NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
      return(false);
    }

    // Final sanity check. Host "h" (length 1) or port 1 fail, while host "db1" with port 8080
    // passes. A null host also fails, without a NullPointerException, because the && test stops at
    // the null check.
    rc = (m_sMilWSDataHost != null && m_sMilWSDataHost.length() > 1 && m_iMilWSDataPort > 1);

    if(rc)
    {
      mLog.info("...application context initialized successfully");
      m_statusWidget.log("...application context initialized successfully",0);
    }
    else
    {
      mLog.fatal("...application context NOT initialized successfully");
      m_statusWidget.log("...application context NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
    }

    return(rc);
  }

  /*
   * initializeWebpacConnection
   * 
   * @param none
   * @return boolean
   * @exception none
   * 
   */
  private boolean initializeWebpacConnection()
  {
    mLog.info("initializing webpac connection...");
    m_statusWidget.log("initializing webpac connection...",0);
    ServletContext application = getServletContext();

    // Reads the webpac host and port from JNDI into locals rather than using the static fields,
    // then probes the server. The host and port are published as context attributes only when the
    // probe succeeds.
    String webpacHost = null;
    Integer webpacPortInteger = new Integer(0);
    int webpacPortInt = 0;
    boolean rc = true;

    // should this be getting the webpac defaults from .properties file ???
    ///////////////////////////////////////////////////////////////////////////
    try
    {
      InitialContext initialContext = new InitialContext();
      Context environmentContext = (Context)initialContext.lookup("java:comp/env");

      webpacHost = (String)environmentContext.lookup("com.taltalix.webpac.host");
      webpacPortInteger = (Integer)environmentContext.lookup("com.taltalix.webpac.port");
      webpacPortInt = webpacPortInteger.intValue();
      mLog.debug("webpacHost/webpacPort = " + webpacHost + "/" + webpacPortInt);
    }
    catch(NamingException e)
    {
      mLog.fatal("Failed to retrieve webpac host and port from initial context:  " + e);
      m_statusWidget.log("Failed to retrieve webpac host and port from initial context:  " + e,2);
      // A failed lookup does not return early. rc is never set back to true, so the method returns
      // false whatever the probe below does.
      rc = false;
    }
    ///////////////////////////////////////////////////////////////////////////

    // Test webpac is up correctly
    URL versionURL = null;
    // Stays 0 unless a line contains "webpac.c" at an index above 0. A match at the very start of
    // a line (index 0) counts as no match.
    int verificationLineLoc = 0;
    try
    {
      versionURL = new URL("http",webpacHost,webpacPortInt,"/VERSION");
      mLog.debug("versionURL = " + versionURL.toExternalForm());
      InputStream inputStream = versionURL.openStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String oneLine = reader.readLine();
      try
      {
        int i = 0;
        // Scans at most 11 lines (i from 0 to 10) and stops at the first match. For example, if
        // the third line has "webpac.c" at index 4, verificationLineLoc becomes 4 and the loop
        // exits with i = 3.
        while(oneLine != null && verificationLineLoc <= 0 && i <= 10)
        {
          mLog.debug("oneLine = " + oneLine);
          verificationLineLoc = oneLine.indexOf("webpac.c");
          oneLine = reader.readLine();
          i++;
        }
        // No match within the scanned lines, or an empty response, fails the probe. In that case
        // no host or port attribute is published.
        if(verificationLineLoc <= 0)
        {
          mLog.fatal("Failed to get /VERSION from webpac:  " + versionURL.toString());
          m_statusWidget.log("Failed to get /VERSION from webpac:  " + versionURL.toString(),2);
          rc = false;
        }

        else
        {
          // Lower-case names are set here, and the mixed-case names webpacHost and webpacPort
          // again below on overall success, so readers of either spelling find the values. The
          // port is stored as a String.
          application.setAttribute("webpachost",webpacHost);
          application.setAttribute("webpacport",webpacPortInteger.toString());
        }
      }
      finally
      {
        // Closing the reader also closes the URL stream under it. A close failure on its own marks
        // the connection as failed.
        if(reader != null)
        {
          try
          {
            reader.close();
          }
          catch(IOException e)
          {
            mLog.fatal("IOException on close of reader:  " + e);
            m_statusWidget.log("IOException on close of reader:  " + e,2);
            rc = false;
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any exception from building, opening or reading the URL marks the probe failed.
      mLog.fatal("Failed to get " + versionURL.toExternalForm() + ":  " + e);
      m_statusWidget.log("Failed to get " + versionURL.toExternalForm() + ":  " + e,2);
      rc = false;
    }

    if(rc)
    {
      application.setAttribute("webpacHost",webpacHost);
      application.setAttribute("webpacPort",webpacPortInteger.toString());
      mLog.info("...webpac connection initialized successfully");
      m_statusWidget.log("...webpac connection initialized successfully",0);
    }
    else
    {
      mLog.fatal("...webpac connection NOT initialized successfully");
      m_statusWidget.log("...webpac connection NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
    }

    return(rc);
  }

  /*
   * initializeMFCommonUtil
   * 
   * @param none
   * @return boolean
   * @exception none
   * 
   */
	private boolean initializeMFCommonUtil()
	{
    mLog.info("initializing MFCommonUtil...");
    m_statusWidget.log("initializing MFCommonUtil...",0);
    ServletContext application = getServletContext();
    // The session timeout comes from the servlet init parameter session-timeout if present.
    // Otherwise it is taken from WEB-INF/web.xml by plain text search, without XML parsing.
    String sTimeout = getInitParameter("session-timeout");
    if (sTimeout == null){
        String WEB_XML_PATH = "WEB-INF/web.xml";
        InputStream is = application.getResourceAsStream(WEB_XML_PATH);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        if (reader != null) {
            try {
                // Each line is searched as text, so the tag is matched wherever it appears,
                // including inside an XML comment.
                String oneLine = reader.readLine();
                while(oneLine != null){
                    // Only the first line that contains the opening tag is used. If the closing
                    // tag is not on that line, the rest of the line after the opening tag is
                    // taken.
                    int startPos = oneLine.indexOf("<session-timeout>");
                    if (startPos > -1){
                        int endPos = oneLine.indexOf("</session-timeout>");
                        if (endPos > -1){
                        	// 17 is the length of "<session-timeout>". Example: "
                        	// <session-timeout>30</session-timeout>" has startPos 2 and endPos 21,
                        	// so substring(19, 21) yields "30".
                        	sTimeout = oneLine.substring(startPos + 17, endPos);
                        }else{
                        	sTimeout = oneLine.substring(startPos + 17);
                        }
                        break;
                    }
                    oneLine = reader.readLine();
                }
            } catch (IOException ioe) {
                mLog.error("Failed to get   " + ioe);
            }
            // The reader is closed after the scan whether or not reading failed; errors here are
            // only logged.
            try {
                reader.close();
            } catch (IOException ioe) {
                mLog.error("IOException on close of reader:  " + ioe);
            }
        }
    }
    // -1 is passed to MFCommonUtil.initialize when no timeout was found anywhere.
    int nTomcatTimeout = -1;
    if (sTimeout != null) {
    	// The text must be a plain decimal integer. Surrounding spaces or a value like "30m" make
    	// parseInt throw NumberFormatException, which is not caught here and propagates out of
    	// init.
    	nTomcatTimeout = Integer.parseInt(sTimeout, 10);
    }

    // Uses the static webpac host and port from intitializeAppContext, not the locals of
    // initializeWebpacConnection.
    boolean rc = MFCommonUtil.initialize(m_webpacHost,m_webpacPortInt, nTomcatTimeout);

    if(rc)
    {
      mLog.info("...MFCommonUtil initialized successfully");
      m_statusWidget.log("...MFCommonUtil initialized successfully",0);
    }
    else
    {
      // On failure, MFCommonUtil supplies its own error text, which is logged before the generic
      // message.
      String sMsg = MFCommonUtil.getInitErrorMessage();
      mLog.fatal(sMsg);
      mLog.fatal("...MFCommonUtil NOT initialized successfully");
      m_statusWidget.log(sMsg,2);
      m_statusWidget.log("...MFCommonUtil NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
    }

		return(rc);
	}
	
  /*
   * initializeMFOptions 
   * 
   * @param none
   * @return boolean
   * @exception none
   * 
   */
	private boolean initializeMFOptions()
	{
		boolean rtn = true;
		// m_sWwwoptions was read from JNDI in intitializeAppContext; this step only runs when
		// those lookups succeeded.
		mLog.info("initializing MFOptions with file " + m_sWwwoptions + "...");
		m_statusWidget.log("initializing MFOptions...",0);
    ServletContext application = getServletContext();
		// A null result means the options could not be loaded. It marks the application not
		// running and leaves m_LanguagesMap empty.
		MFOptions mfOptions = MFOptions.getInstance(m_sWwwoptions);
	
		if(mfOptions==null)
    {
      mLog.fatal("...MFOptions NOT initialized successfully");
      m_statusWidget.log("...MFOptions initialization failed",2);
      application.setAttribute("applicationstatus","not running");
			rtn = false;
		}
		else
		{
			//////////////////////////////////////////////////////////////////////

			//Read the search results screen and the language list
			String mfSearchResultsScreen = mfOptions.getOption("MF_SEARCHRESULTSSCREEN").trim().toLowerCase();
			mLog.debug("mfSearchResultsScreen = " + mfSearchResultsScreen);
			// The screen name is stored trimmed and lower-cased, e.g. " Tabbed " becomes "tabbed".
			application.setAttribute("mfSearchResultsScreen",mfSearchResultsScreen);

			// MF_LANGUAGE holds pipe-separated entries, each a comma-separated code and label.
			// Example: "eng,English|spa,Spanish" gives {eng=English, spa=Spanish}, in that order.
			String sMFLanguages = mfOptions.getOption("MF_LANGUAGE");
			mLog.debug("sMFLanguages = " + sMFLanguages);
			if(sMFLanguages != null)
			{
				// m_LanguagesMap is a LinkedHashMap, so later loops visit languages in the order
				// they appear in the option. A repeated code replaces the label but keeps its
				// first position.
				StringTokenizer stringTokenizerHigh = new StringTokenizer(sMFLanguages,"|");
				while(stringTokenizerHigh.hasMoreTokens())
				{
					String sOneLangCodeAndLabel = stringTokenizerHigh.nextToken();
					mLog.debug("sOneLangCodeAndLabel = " + sOneLangCodeAndLabel);

					String sOneLangCode = null;
					String sOneLangLabel = null;
					StringTokenizer stringTokenizerLow = new StringTokenizer(sOneLangCodeAndLabel,",");
					// Only the first two comma tokens count. "ger,German,extra" keeps ger to
					// German, and "fre" alone has no label. StringTokenizer drops empty tokens, so
					// "ita,,Italian" still maps ita to Italian.
					while(stringTokenizerLow.hasMoreTokens())
					{
						String sOneLangCodeOrLabel = stringTokenizerLow.nextToken();
						if(sOneLangCode == null)
							sOneLangCode = sOneLangCodeOrLabel;
						else if(sOneLangLabel == null)
							sOneLangLabel = sOneLangCodeOrLabel;
					}
					// A pair is stored only when both a code and a label were found; otherwise the
					// entry is skipped without a message.
					if(sOneLangCode != null && sOneLangLabel != null)
					{
						m_LanguagesMap.put(sOneLangCode,sOneLangLabel);
					}
				}
				// The same map object is published, so later changes to m_LanguagesMap show
				// through the languagesMap attribute.
				application.setAttribute("languagesMap",m_LanguagesMap);

        mLog.info("...MFOptions initialized successfully");
        m_statusWidget.log("...MFOptions initialized successfully",0);
			}
      else
      {
        // A missing MF_LANGUAGE option makes this method return false, with the language map left
        // empty. This branch leaves applicationstatus unchanged.
        mLog.fatal("...MFOptions initialization failed");
        m_statusWidget.log("...MFOptions initialization failed",2);
        rtn = false;
      }
			//////////////////////////////////////////////////////////////////////
		}

		return(rtn);
	}

  /*
   * initializeMFWebForms 
   * 
   * This is the for loop that sets up all of the webforms for each Library account
   * for each language. 
   *
   * @param none
   * @return none
   * @exception none
   * 
   */
  private void initializeMFWebForms()
  {
    mLog.info("initializing MFWebForms...");
    m_statusWidget.log("initializing MFWebForms...",0);
    ServletContext application = getServletContext();
    boolean rcAllAccounts = true;

    // iterating over accounts
    List allAccountIDs = MFCommonUtil.getAccountsByID();
    ListIterator allAccountIDsIter = allAccountIDs.listIterator();
    
    // An empty account list skips the loop and fails the step.
    if(allAccountIDsIter.hasNext())
    {
      boolean rcOneAccount = true;
      while(allAccountIDsIter.hasNext())
      {
        String sAccountID = (String)allAccountIDsIter.next();

        // Each account has its own screens directory, so forms are loaded per account and stored
        // under account-specific attribute names.
        String screensDirectory = MFDirectoryUtil.getMetaFindScreensDirectory(sAccountID);
        // A failure for one account is remembered but does not stop the loop; the remaining
        // accounts are still loaded.
        rcOneAccount = initializeMFWebFormsOneAccount(screensDirectory,sAccountID);
        if(!rcOneAccount) 
          rcAllAccounts = false;
      }
    }
    else
    {
      rcAllAccounts = false;
      mLog.fatal("MFWebForms could not retrieve account list");
      m_statusWidget.log("MFWebForms could not retrieve account list",2);
    }

    if(rcAllAccounts)
    {
      mLog.info("...MFWebForms successfully initialized");
      m_statusWidget.log("...MFWebForms successfully initialized",0);
    }
    else
    {
      mLog.fatal("...MFWebForms NOT initialized successfully");
      m_statusWidget.log("...MFWebForms NOT successfully initialized",2);
      application.setAttribute("applicationstatus","not running");
    }
  }
	
  /**
   * Loads 15 web forms for one account. It first loads the English forms from unsuffixed files,
   * then, if all of them exist, each other language from files suffixed "_<code>". Returns false
   * only when an English form is null even after createDefault. Missing translations fall back to
   * the English object and do not change the result.
   */
  private boolean initializeMFWebFormsOneAccount(String screensDirectory, String sAccountID)
  {
    ServletContext application = getServletContext();
    boolean rc = true;

    // English is fixed here rather than taken from the language map. Its files carry no language
    // suffix, but its attribute names do.
    String sOneLang = "eng"; // artificially set to eng
    String suffix = "_" + sOneLang;
    String fullSuffix = suffix;
    // Example: account "main" gives fullSuffix "_eng_main" and the attribute
    // mfSimpleSearchWebForm_eng_main. A null account gives "_eng" and mfSimpleSearchWebForm_eng.
    if (sAccountID != null)
      fullSuffix += "_" + sAccountID;
    mLog.debug("initializeMFWebFormsOneAccount directory " + screensDirectory);
    
    //Get all of the MFSimpleSearchWebForm-noLanguge screens
    MFSimpleSearchWebForm mfSimpleSearchWebFormEng =
        MFSimpleSearchWebForm.create(screensDirectory + "MFSimpleSearch" + WEBFORM_HTML);
    // Every English form below follows the same pattern. It is created from its file, or from
    // createDefault with a non-fatal message, then stamped with language and account and stored.
    // Only when both calls give null is the account marked failed.
    if(mfSimpleSearchWebFormEng == null)
    {
      String sMsg = "MFSimpleSearch" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      // The default form is stored under the same attribute name as a form read from file.
      mfSimpleSearchWebFormEng = MFSimpleSearchWebForm.createDefault();
    }
    if(mfSimpleSearchWebFormEng != null)
    {
      mLog.debug("MFSimpleSearch" + fullSuffix + WEBFORM_HTML);
      mfSimpleSearchWebFormEng.setWebFormLang(sOneLang);
      mfSimpleSearchWebFormEng.setWebFormAccountID(sAccountID);

      // These names are the ones the JSP include writers look up, e.g. "mf" + "Simple" +
      // "SearchWebForm" + "_eng_main".
      application.setAttribute("mfSimpleSearchWebForm" + fullSuffix,mfSimpleSearchWebFormEng);
    }
    else
    {
      String sMsg = "MFSimpleSearch " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFSimpleSearchCategoryWebForm-noLanguge screens
    MFSimpleSearchCategoryWebForm mfSimpleSearchCategoryWebFormEng =
        MFSimpleSearchCategoryWebForm.create(screensDirectory + "MFSimpleSearchCategory" + WEBFORM_HTML);
    if(mfSimpleSearchCategoryWebFormEng == null)
    {
      String sMsg = "MFSimpleSearchCategory" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfSimpleSearchCategoryWebFormEng = MFSimpleSearchCategoryWebForm.createDefault();
    }
    if(mfSimpleSearchCategoryWebFormEng != null)
    {
      mLog.debug("MFSimpleSearchCategory" + fullSuffix + WEBFORM_HTML);
      mfSimpleSearchCategoryWebFormEng.setWebFormLang(sOneLang);
      mfSimpleSearchCategoryWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfSimpleSearchCategoryWebForm" + fullSuffix,mfSimpleSearchCategoryWebFormEng);
    }
    else
    {
      String sMsg = "MFSimpleSearchCategory " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFSimpleSearchResourceGroupWebForm-noLanguge screens
    MFSimpleSearchResourceGroupWebForm mfSimpleSearchResourceGroupWebFormEng =
        MFSimpleSearchResourceGroupWebForm.create(screensDirectory +
        		"MFSimpleSearchResourceGroup" + WEBFORM_HTML);
    if(mfSimpleSearchResourceGroupWebFormEng == null)
    {
      String sMsg = "MFSimpleSearchResourceGroup" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfSimpleSearchResourceGroupWebFormEng = MFSimpleSearchResourceGroupWebForm.createDefault();
    }
    if(mfSimpleSearchResourceGroupWebFormEng != null)
    {
      mLog.debug("MFSimpleSearchResourceGroup" + fullSuffix + WEBFORM_HTML);
      mfSimpleSearchResourceGroupWebFormEng.setWebFormLang(sOneLang);
      mfSimpleSearchResourceGroupWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfSimpleSearchResourceGroupWebForm" + fullSuffix,mfSimpleSearchResourceGroupWebFormEng);
    }
    else
    {
      String sMsg = "MFSimpleSearchResourceGroup " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFSimpleSearchResourceWebForm-noLanguge screens
    MFSimpleSearchResourceWebForm mfSimpleSearchResourceWebFormEng =
        MFSimpleSearchResourceWebForm.create(screensDirectory + "MFSimpleSearchResource" + WEBFORM_HTML);
    if(mfSimpleSearchResourceWebFormEng == null)
    {
      String sMsg = "MFSimpleSearchResource" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfSimpleSearchResourceWebFormEng = MFSimpleSearchResourceWebForm.createDefault();
    }
    if(mfSimpleSearchResourceWebFormEng != null)
    {
      mLog.debug("MFSimpleSearchResource" + fullSuffix + WEBFORM_HTML);
      mfSimpleSearchResourceWebFormEng.setWebFormLang(sOneLang);
      mfSimpleSearchResourceWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfSimpleSearchResourceWebForm" + fullSuffix,mfSimpleSearchResourceWebFormEng);
    }
    else
    {
      String sMsg = "MFSimpleSearchResource " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFAdvancedSearchWebForm-noLanguge screens
    MFAdvancedSearchWebForm mfAdvancedSearchWebFormEng =
        MFAdvancedSearchWebForm.create(screensDirectory + "MFAdvancedSearch" + WEBFORM_HTML);
    if(mfAdvancedSearchWebFormEng == null)
    {
      String sMsg = "MFAdvancedSearch" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfAdvancedSearchWebFormEng = MFAdvancedSearchWebForm.createDefault();
    }
    if(mfAdvancedSearchWebFormEng != null)
    {
      mLog.debug("MFAdvancedSearch" + fullSuffix + WEBFORM_HTML);
      mfAdvancedSearchWebFormEng.setWebFormLang(sOneLang);
      mfAdvancedSearchWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfAdvancedSearchWebForm" + fullSuffix,mfAdvancedSearchWebFormEng);
    }
    else
    {
      String sMsg = "MFAdvancedSearch " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFAdvancedSearchCategoryWebForm-noLanguge screens
    MFAdvancedSearchCategoryWebForm mfAdvancedSearchCategoryWebFormEng =
        MFAdvancedSearchCategoryWebForm.create(screensDirectory + "MFAdvancedSearchCategory" + WEBFORM_HTML);
    if(mfAdvancedSearchCategoryWebFormEng == null)
    {
      String sMsg = "MFAdvancedSearchCategory" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfAdvancedSearchCategoryWebFormEng = MFAdvancedSearchCategoryWebForm.createDefault();
    }
    if(mfAdvancedSearchCategoryWebFormEng != null)
    {
      mLog.debug("MFAdvancedSearchCategory" + fullSuffix + WEBFORM_HTML);
      mfAdvancedSearchCategoryWebFormEng.setWebFormLang(sOneLang);
      mfAdvancedSearchCategoryWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfAdvancedSearchCategoryWebForm" + fullSuffix,mfAdvancedSearchCategoryWebFormEng);
    }
    else
    {
      String sMsg = "MFAdvancedSearchCategory " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFAdvancedSearchResourceGroupWebForm-noLanguge screens
    MFAdvancedSearchResourceGroupWebForm mfAdvancedSearchResourceGroupWebFormEng =
        MFAdvancedSearchResourceGroupWebForm.create(screensDirectory +
        "MFAdvancedSearchResourceGroup" + WEBFORM_HTML);
    if(mfAdvancedSearchResourceGroupWebFormEng == null)
    {
      String sMsg = "MFAdvancedSearchResourceGroup" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfAdvancedSearchResourceGroupWebFormEng = MFAdvancedSearchResourceGroupWebForm.createDefault();
    }
    if(mfAdvancedSearchResourceGroupWebFormEng != null)
    {
      mLog.debug("MFAdvancedSearchResourceGroup" + fullSuffix + WEBFORM_HTML);
      mfAdvancedSearchResourceGroupWebFormEng.setWebFormLang(sOneLang);
      mfAdvancedSearchResourceGroupWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfAdvancedSearchResourceGroupWebForm" + fullSuffix,mfAdvancedSearchResourceGroupWebFormEng);
    }
    else
    {
      String sMsg = "MFAdvancedSearchResourceGroup " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFAdvancedSearchResourceWebForm-noLanguge screens
    MFAdvancedSearchResourceWebForm mfAdvancedSearchResourceWebFormEng =
        MFAdvancedSearchResourceWebForm.create(screensDirectory + "MFAdvancedSearchResource" + WEBFORM_HTML);
    if(mfAdvancedSearchResourceWebFormEng == null)
    {
      String sMsg = "MFAdvancedSearchResource" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfAdvancedSearchResourceWebFormEng = MFAdvancedSearchResourceWebForm.createDefault();
    }
    if(mfAdvancedSearchResourceWebFormEng != null)
    {
      mLog.debug("MFAdvancedSearchResource" + fullSuffix + WEBFORM_HTML);
      mfAdvancedSearchResourceWebFormEng.setWebFormLang(sOneLang);
      mfAdvancedSearchResourceWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfAdvancedSearchResourceWebForm" + fullSuffix,mfAdvancedSearchResourceWebFormEng);
    }
    else
    {
      String sMsg = "MFAdvancedSearchResource " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFTabbedSearchWebForm-noLanguge screens
    MFTabbedSearchWebForm mfTabbedSearchWebFormEng =
        MFTabbedSearchWebForm.create(screensDirectory + "MFTabbedSearch" + WEBFORM_HTML);
    if(mfTabbedSearchWebFormEng == null)
    {
      String sMsg = "MFTabbedSearch" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfTabbedSearchWebFormEng = MFTabbedSearchWebForm.createDefault();
    }
    if(mfTabbedSearchWebFormEng != null)
    {
      mLog.debug("MFTabbedSearch" + fullSuffix + WEBFORM_HTML);
      mfTabbedSearchWebFormEng.setWebFormLang(sOneLang);
      mfTabbedSearchWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfTabbedSearchWebForm" + fullSuffix,mfTabbedSearchWebFormEng);
    }
    else
    {
      String sMsg = "MFTabbedSearch " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFSearchResultsStandardWebForm-noLanguge screens
    MFSearchResultsStandardWebForm mfSearchResultsStandardWebFormEng =
        MFSearchResultsStandardWebForm.create(screensDirectory + "MFSearchResultsStandard" + WEBFORM_HTML);
    if(mfSearchResultsStandardWebFormEng == null)
    {
      String sMsg = "MFSearchResultsStandard" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfSearchResultsStandardWebFormEng = MFSearchResultsStandardWebForm.createDefault();
    }
    if(mfSearchResultsStandardWebFormEng != null)
    {
      mLog.debug("MFSearchResultsStandard" + fullSuffix + WEBFORM_HTML);
      mfSearchResultsStandardWebFormEng.setWebFormLang(sOneLang);
      mfSearchResultsStandardWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfSearchResultsStandardWebForm" + fullSuffix,mfSearchResultsStandardWebFormEng);
    }
    else
    {
      String sMsg = "MFSearchResultsStandard " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFSearchResultsTabbedWebForm-noLanguge screens
    MFSearchResultsTabbedWebForm mfSearchResultsTabbedWebFormEng =
        MFSearchResultsTabbedWebForm.create(screensDirectory + "MFSearchResultsTabbed" + WEBFORM_HTML);
    if(mfSearchResultsTabbedWebFormEng == null)
    {
      String sMsg = "MFSearchResultsTabbed" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfSearchResultsTabbedWebFormEng = MFSearchResultsTabbedWebForm.createDefault();
    }
    if(mfSearchResultsTabbedWebFormEng != null)
    {
      mLog.debug("MFSearchResultsTabbed" + fullSuffix + WEBFORM_HTML);
      mfSearchResultsTabbedWebFormEng.setWebFormLang(sOneLang);
      mfSearchResultsTabbedWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfSearchResultsTabbedWebForm" + fullSuffix,mfSearchResultsTabbedWebFormEng);
    }
    else
    {
      String sMsg = "MFSearchResultsTabbed " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFHelpWebForm-noLanguge screens
    MFHelpWebForm mfHelpWebFormEng =
        MFHelpWebForm.create(screensDirectory + "MFHelp" + WEBFORM_HTML);
    if(mfHelpWebFormEng == null)
    {
      String sMsg = "MFHelp" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfHelpWebFormEng = MFHelpWebForm.createDefault();
    }
    if(mfHelpWebFormEng != null)
    {
      mLog.debug("MFHelp" + fullSuffix + WEBFORM_HTML);
      mfHelpWebFormEng.setWebFormLang(sOneLang);
      mfHelpWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfHelpWebForm" + fullSuffix,mfHelpWebFormEng);
    }
    else
    {
      String sMsg = "MFHelp " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFPVerifyWebForm-noLanguge screens
    MFPVerifyWebForm mfPVerifyWebFormEng =
        MFPVerifyWebForm.create(screensDirectory + "MFPVerify" + WEBFORM_HTML);
    if(mfPVerifyWebFormEng == null)
    {
      String sMsg = "MFPVerify" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfPVerifyWebFormEng = MFPVerifyWebForm.createDefault();
    }
    if(mfPVerifyWebFormEng != null)
    {
      mLog.debug("MFPVerify" + fullSuffix + WEBFORM_HTML);
      mfPVerifyWebFormEng.setWebFormLang(sOneLang);
      mfPVerifyWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfPVerifyWebForm" + fullSuffix,mfPVerifyWebFormEng);
    }
    else
    {
      String sMsg = "MFPVerify " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    //Get all of the MFErrorWebForm-noLanguge screens
    MFErrorWebForm mfErrorWebFormEng =
        MFErrorWebForm.create(screensDirectory + "MFError" + WEBFORM_HTML);
    if(mfErrorWebFormEng == null)
    {
      String sMsg = "MFError" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfErrorWebFormEng = MFErrorWebForm.createDefault();
    }
    if(mfErrorWebFormEng != null)
    {
      mLog.debug("MFError" + fullSuffix + WEBFORM_HTML);
      mfErrorWebFormEng.setWebFormLang(sOneLang);
      mfErrorWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfErrorWebForm" + fullSuffix,mfErrorWebFormEng);
    }
    else
    {
      String sMsg = "MFError " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,1);

      rc = false;
    }

    //Get all of the MFFatalErrorWebForm-noLanguge screens
    MFFatalErrorWebForm mfFatalErrorWebFormEng =
        MFFatalErrorWebForm.create(screensDirectory + "MFFatalError" + WEBFORM_HTML);
    if(mfFatalErrorWebFormEng == null)
    {
      String sMsg = "MFFatalError" + WEBFORM_HTML + WEBFORM_DEFAULT_MSG;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);

      mfFatalErrorWebFormEng = MFFatalErrorWebForm.createDefault();
    }
    if(mfFatalErrorWebFormEng != null)
    {
      mLog.debug("MFFatalError" + fullSuffix + WEBFORM_HTML);
      mfFatalErrorWebFormEng.setWebFormLang(sOneLang);
      mfFatalErrorWebFormEng.setWebFormAccountID(sAccountID);

      application.setAttribute("mfFatalErrorWebForm" + fullSuffix,mfFatalErrorWebFormEng);
    }
    else
    {
      String sMsg = "MFFatalError " + fullSuffix + WEBFORM_HTML + " not found";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
    }

    // Translations are loaded only while rc is still true, i.e. when every English form exists,
    // because each translation falls back to the English object of the same form.
    if(rc && m_LanguagesMap != null)
    {
      //init arraylist of languages
      List mfLanguagesCodesList = new ArrayList(m_LanguagesMap.keySet());
      ListIterator mfLanguagesCodesListIter = mfLanguagesCodesList.listIterator();
      while(mfLanguagesCodesListIter.hasNext())
      {
        sOneLang = (String)mfLanguagesCodesListIter.next();
        // English was handled above, so it is skipped here even when the options list it.
        if(sOneLang.equals("eng"))
          continue;

        // Example: language "spa" for account "main" reads MFSimpleSearch_spa.html and stores the
        // result as mfSimpleSearchWebForm_spa_main.
        suffix = "_" + sOneLang;
        fullSuffix = suffix;
        if (sAccountID != null)
          fullSuffix += "_" + sAccountID;

        //Get all of the MFSimpleSearchWebForm--languge screens
        MFSimpleSearchWebForm mfSimpleSearchWebFormOneLang =
            MFSimpleSearchWebForm.create(screensDirectory + "MFSimpleSearch" + suffix + WEBFORM_HTML);
        // A translated form found on disk is stamped with its own language code and the account.
        if(mfSimpleSearchWebFormOneLang != null)
        {
          mfSimpleSearchWebFormOneLang.setWebFormLang(sOneLang);
          mfSimpleSearchWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfSimpleSearchWebForm" + fullSuffix,mfSimpleSearchWebFormOneLang);
        }
        else
        {
          String sMsg = "MFSimpleSearch" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          // The fallback stores the same English object under the translated name without calling
          // setWebFormLang, so it still reports language "eng". A missing translation never
          // changes rc.
          if(mfSimpleSearchWebFormEng != null)
          {
            sMsg = "using the eng version for MFSimpleSearch" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfSimpleSearchWebForm" + fullSuffix,mfSimpleSearchWebFormEng);
          }
        }

        //Get all of the MFSimpleSearchCategoryWebForm--languge screens
        MFSimpleSearchCategoryWebForm mfSimpleSearchCategoryWebFormOneLang =
            MFSimpleSearchCategoryWebForm.create(screensDirectory + "MFSimpleSearchCategory" + suffix + WEBFORM_HTML);
        if(mfSimpleSearchCategoryWebFormOneLang != null)
        {
          mfSimpleSearchCategoryWebFormOneLang.setWebFormLang(sOneLang);
          mfSimpleSearchCategoryWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfSimpleSearchCategoryWebForm" + fullSuffix,mfSimpleSearchCategoryWebFormOneLang);
        }
        else
        {
          String sMsg = "MFSimpleSearchCategory" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfSimpleSearchCategoryWebFormEng != null)
          {
            sMsg = "using the eng version for MFSimpleSearchCategory" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfSimpleSearchCategoryWebForm" + fullSuffix,mfSimpleSearchCategoryWebFormEng);
          }
        }

        //Get all of the MFSimpleSearchResourceGroupWebForm--languge screens
        MFSimpleSearchResourceGroupWebForm mfSimpleSearchResourceGroupWebFormOneLang =
            MFSimpleSearchResourceGroupWebForm.create(screensDirectory +
            "MFSimpleSearchResourceGroup" + suffix + WEBFORM_HTML);
        if(mfSimpleSearchResourceGroupWebFormOneLang != null)
        {
          mfSimpleSearchResourceGroupWebFormOneLang.setWebFormLang(sOneLang);
          mfSimpleSearchResourceGroupWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfSimpleSearchResourceGroupWebForm" + fullSuffix,mfSimpleSearchResourceGroupWebFormOneLang);
        }
        else
        {
          String sMsg = "MFSimpleSearchResourceGroup" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfSimpleSearchResourceGroupWebFormEng != null)
          {
            sMsg = "using the eng version for MFSimpleSearchResourceGroup" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfSimpleSearchResourceGroupWebForm" + fullSuffix,mfSimpleSearchResourceGroupWebFormEng);
          }
        }

        //Get all of the MFSimpleSearchResourceWebForm--languge screens
        MFSimpleSearchResourceWebForm mfSimpleSearchResourceWebFormOneLang =
            MFSimpleSearchResourceWebForm.create(screensDirectory + "MFSimpleSearchResource" + suffix + WEBFORM_HTML);
        if(mfSimpleSearchResourceWebFormOneLang != null)
        {
          mfSimpleSearchResourceWebFormOneLang.setWebFormLang(sOneLang);
          mfSimpleSearchResourceWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfSimpleSearchResourceWebForm" + fullSuffix,mfSimpleSearchResourceWebFormOneLang);
        }
        else
        {
          String sMsg = "MFSimpleSearchResource" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfSimpleSearchResourceWebFormEng != null)
          {
            sMsg = "using the eng version for MFSimpleSearchResource" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfSimpleSearchResourceWebForm" + fullSuffix,mfSimpleSearchResourceWebFormEng);
          }
        }

        //Get all of the MFAdvancedSearchWebForm--languge screens
        MFAdvancedSearchWebForm mfAdvancedSearchWebFormOneLang =
            MFAdvancedSearchWebForm.create(screensDirectory + "MFAdvancedSearch" + suffix + WEBFORM_HTML);
        if(mfAdvancedSearchWebFormOneLang != null)
        {
          mfAdvancedSearchWebFormOneLang.setWebFormLang(sOneLang);
          mfAdvancedSearchWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfAdvancedSearchWebForm" + fullSuffix,mfAdvancedSearchWebFormOneLang);
        }
        else
        {
          String sMsg = "MFAdvancedSearch" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfAdvancedSearchWebFormEng != null)
          {
            sMsg = "using the eng version for MFAdvancedSearch" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfAdvancedSearchWebForm" + fullSuffix,mfAdvancedSearchWebFormEng);
          }
        }


        //Get all of the MFAdvancedSearchCategoryWebForm--languge screens
        MFAdvancedSearchCategoryWebForm mfAdvancedSearchCategoryWebFormOneLang =
            MFAdvancedSearchCategoryWebForm.create(screensDirectory + "MFAdvancedSearchCategory" + suffix + WEBFORM_HTML);
        if(mfAdvancedSearchCategoryWebFormOneLang != null)
        {
          mfAdvancedSearchCategoryWebFormOneLang.setWebFormLang(sOneLang);
          mfAdvancedSearchCategoryWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfAdvancedSearchCategoryWebForm" + fullSuffix,mfAdvancedSearchCategoryWebFormOneLang);
        }
        else
        {
          String sMsg = "MFAdvancedSearchCategory" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfAdvancedSearchCategoryWebFormEng != null)
          {
            sMsg = "using the eng version for MFAdvancedSearchCategory" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfAdvancedSearchCategoryWebForm" + fullSuffix,mfAdvancedSearchCategoryWebFormEng);
          }
        }

        //Get all of the MFAdvancedSearchResourceGroupWebForm--languge screens
        MFAdvancedSearchResourceGroupWebForm mfAdvancedSearchResourceGroupWebFormOneLang =
            MFAdvancedSearchResourceGroupWebForm.create(screensDirectory + "MFAdvancedSearchResourceGroup" + suffix + WEBFORM_HTML);
        if(mfAdvancedSearchResourceGroupWebFormOneLang != null)
        {
          mfAdvancedSearchResourceGroupWebFormOneLang.setWebFormLang(sOneLang);
          mfAdvancedSearchResourceGroupWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfAdvancedSearchResourceGroupWebForm" + fullSuffix,mfAdvancedSearchResourceGroupWebFormOneLang);
        }
        else
        {
          String sMsg = "MFAdvancedSearchResourceGroup" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfAdvancedSearchResourceGroupWebFormEng != null)
          {
            sMsg = "using the eng version for MFAdvancedSearchResourceGroup" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfAdvancedSearchResourceGroupWebForm" + fullSuffix,mfAdvancedSearchResourceGroupWebFormEng);
          }
        }

        //Get all of the MFAdvancedSearchResourceWebForm--languge screens
        MFAdvancedSearchResourceWebForm mfAdvancedSearchResourceWebFormOneLang =
            MFAdvancedSearchResourceWebForm.create(screensDirectory + "MFAdvancedSearchResource" + suffix + WEBFORM_HTML);
        if(mfAdvancedSearchResourceWebFormOneLang != null)
        {
          mfAdvancedSearchResourceWebFormOneLang.setWebFormLang(sOneLang);
          mfAdvancedSearchResourceWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfAdvancedSearchResourceWebForm" + fullSuffix,mfAdvancedSearchResourceWebFormOneLang);
        }
        else
        {
          String sMsg = "MFAdvancedSearchResource" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfAdvancedSearchResourceWebFormEng != null)
          {
            sMsg = "using the eng version for MFAdvancedSearchResource" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfAdvancedSearchResourceWebForm" + fullSuffix,mfAdvancedSearchResourceWebFormEng);
          }
        }

        //Get all of the MFTabbedSearchWebForm--languge screens
        MFTabbedSearchWebForm mfTabbedSearchWebFormOneLang =
            MFTabbedSearchWebForm.create(screensDirectory + "MFTabbedSearch" + suffix + WEBFORM_HTML);
        if(mfTabbedSearchWebFormOneLang != null)
        {
          mfTabbedSearchWebFormOneLang.setWebFormLang(sOneLang);
          mfTabbedSearchWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfTabbedSearchWebForm" + fullSuffix,mfTabbedSearchWebFormOneLang);
        }
        else
        {
          String sMsg = "MFTabbedSearchWebForm" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfTabbedSearchWebFormEng != null)
          {
            sMsg = "using the eng version for MFTabbedSearch" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfTabbedSearchWebForm" + fullSuffix,mfTabbedSearchWebFormEng);
          }
        }

        //Get all of the MFSearchResultsStandardWebForm--languge screens
        MFSearchResultsStandardWebForm mfSearchResultsStandardWebFormOneLang =
            MFSearchResultsStandardWebForm.create(screensDirectory + "MFSearchResultsStandard" + suffix + WEBFORM_HTML);
        if(mfSearchResultsStandardWebFormOneLang != null)
        {
          mfSearchResultsStandardWebFormOneLang.setWebFormLang(sOneLang);
          mfSearchResultsStandardWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfSearchResultsStandardWebForm" + fullSuffix,mfSearchResultsStandardWebFormOneLang);
        }
        else
        {
          String sMsg = "MFSearchResultsStandard" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfSearchResultsStandardWebFormEng != null)
          {
            sMsg = "using the eng version for MFSearchResultsStandard" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfSearchResultsStandardWebForm" + fullSuffix,mfSearchResultsStandardWebFormEng);
          }
        }

        //Get all of the MFSearchResultsTabbedWebForm--languge screens
        MFSearchResultsTabbedWebForm mfSearchResultsTabbedWebFormOneLang =
            MFSearchResultsTabbedWebForm.create(screensDirectory + "MFSearchResultsTabbed" + suffix + WEBFORM_HTML);
        if(mfSearchResultsTabbedWebFormOneLang != null)
        {
          mfSearchResultsTabbedWebFormOneLang.setWebFormLang(sOneLang);
          mfSearchResultsTabbedWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfSearchResultsTabbedWebForm" + fullSuffix,mfSearchResultsTabbedWebFormOneLang);
        }
        else
        {
          String sMsg = "MFSearchResultsTabbed" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfSearchResultsTabbedWebFormEng != null)
          {
            sMsg = "using the eng version for MFSearchResultsTabbed" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfSearchResultsTabbedWebForm" + fullSuffix,mfSearchResultsTabbedWebFormEng);
          }
        }

        //Get all of the MFHelpWebForm--languge screens
        MFHelpWebForm mfHelpWebFormOneLang =
            MFHelpWebForm.create(screensDirectory + "MFHelp" + suffix + WEBFORM_HTML);
        if(mfHelpWebFormOneLang != null)
        {
          mfHelpWebFormOneLang.setWebFormLang(sOneLang);
          mfHelpWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfHelpWebForm" + fullSuffix,mfHelpWebFormOneLang);
        }
        else
        {
          String sMsg = "MFHelp" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfHelpWebFormEng != null)
          {
            sMsg = "using the eng version for MFHelp" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfHelpWebForm" + fullSuffix,mfHelpWebFormEng);
          }
        }

        //Get all of the MFPVerifyWebForm--languge screens
        MFPVerifyWebForm mfPVerifyWebFormOneLang =
            MFPVerifyWebForm.create(screensDirectory + "MFPVerify" + suffix + WEBFORM_HTML);
        if(mfPVerifyWebFormOneLang != null)
        {
          mfPVerifyWebFormOneLang.setWebFormLang(sOneLang);
          mfPVerifyWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfPVerifyWebForm" + fullSuffix,mfPVerifyWebFormOneLang);
        }
        else
        {
          String sMsg = "MFPVerify" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfPVerifyWebFormEng != null)
          {
            sMsg = "using the eng version for MFPVerify" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfPVerifyWebForm" + fullSuffix,mfPVerifyWebFormEng);
          }
        }

        //Get all of the MFErrorWebForm--languge screens
        MFErrorWebForm mfErrorWebFormOneLang =
            MFErrorWebForm.create(screensDirectory + "MFError" + suffix + WEBFORM_HTML);
        if(mfErrorWebFormOneLang != null)
        {
          mfErrorWebFormOneLang.setWebFormLang(sOneLang);
          mfErrorWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfErrorWebForm" + fullSuffix,mfErrorWebFormOneLang);
        }
        else
        {
          String sMsg = "MFError" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfErrorWebFormEng != null)
          {
            sMsg = "using the eng version for MFError" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfErrorWebForm" + fullSuffix,mfErrorWebFormEng);
          }
        }

        //Get all of the MFFatalErrorWebForm--languge screens
        MFFatalErrorWebForm mfFatalErrorWebFormOneLang =
            MFFatalErrorWebForm.create(screensDirectory + "MFFatalError" + suffix + WEBFORM_HTML);
        if(mfFatalErrorWebFormOneLang != null)
        {
          mfFatalErrorWebFormOneLang.setWebFormLang(sOneLang);
          mfFatalErrorWebFormOneLang.setWebFormAccountID(sAccountID);

          application.setAttribute("mfFatalErrorWebForm" + fullSuffix,mfFatalErrorWebFormOneLang);
        }
        else
        {
          String sMsg = "MFFatalError" + suffix + WEBFORM_HTML + " not found";
          mLog.error(sMsg);
          m_statusWidget.log(sMsg,1);

          if(mfFatalErrorWebFormEng != null)
          {
            sMsg = "using the eng version for MFFatalError" + fullSuffix;
            mLog.info(sMsg);
            m_statusWidget.log(sMsg,0);

            application.setAttribute("mfFatalErrorWebForm" + fullSuffix,mfFatalErrorWebFormEng);
          }
        }
      }
    }
    // The result reflects the English forms only.
    return rc;
  }

  /*
   * initializeMFXSLStylesheets 
   * 
   * @param none
   * @return none
   * @exception none
   * 
   * Checks that the wwwoption MF_DISPLAY_LEVEL specifies stylesheets for
   * every account and language.
   */
	private void initializeMFXSLStylesheets()
	{
    mLog.info("initializing XSL stylesheets...");
    m_statusWidget.log("initializing XSL stylesheets...",0);
    ServletContext application = getServletContext();

    boolean rc = true;

    // iterating over accounts
    List allAccountIDs = MFCommonUtil.getAccountsByID();
    // Fails at once, marking the application not running, when there are no accounts.
    ListIterator allAccountIDsIter = allAccountIDs.listIterator();
    if(!allAccountIDsIter.hasNext())
    {
      String sMsg = "initializeMFXSLStylesheets could not retrieve account id list";
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      mLog.fatal("...XSL stylesheets NOT initialized successfully");
      m_statusWidget.log("...XSL stylesheets NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
      return;
    }
    while(allAccountIDsIter.hasNext())
    {
      String sOneLang = "eng"; // artificially set to eng
      String sOneAccountID = (String)allAccountIDsIter.next();
      mLog.debug("sOneAccountID (doing eng) = " + sOneAccountID);
      // The anonymous account gets no MF_DISPLAY_LEVEL check at all.
      if(sOneAccountID.equals("anonymous")) continue;     // prevent retrieval of stylesheet for anonymous
      // A null map for the account and language means no stylesheet is configured for that pair.
      // That failure sets rc to false and moves on to the next account.
      HashMap oneLangOneAccountIDMFDisplayLevelMap = MFOptions.getInstance().getOptionAsMap("MF_DISPLAY_LEVEL",sOneLang,sOneAccountID);
      if(oneLangOneAccountIDMFDisplayLevelMap == null)
      {
        String sMsg = "no .xsl specified in wwwoption MF_DISPLAY_LEVEL for language " + sOneLang + " and account " + sOneAccountID;
        mLog.fatal(sMsg);
        m_statusWidget.log(sMsg,2);
        rc = false;
        continue;
      }
      mLog.debug("oneLangOneAccountIDMFDisplayLevelMap.size() (doing eng) = " + oneLangOneAccountIDMFDisplayLevelMap.size());

    	// Once any check has failed, rc stays false. Later accounts then get only their English
    	// check, and every failure still ends in "not running".
    	if(rc && m_LanguagesMap != null)
    	{
    		//init arraylist of languages
    		List mfLanguagesCodesList = new ArrayList(m_LanguagesMap.keySet());
    		ListIterator mfLanguagesCodesListIter = mfLanguagesCodesList.listIterator();
    		while(mfLanguagesCodesListIter.hasNext())
    		{
    			sOneLang = (String)mfLanguagesCodesListIter.next();
    			if(sOneLang.equals("eng"))
    				continue;

          mLog.debug("sOneAccountID (doing " + sOneLang + ") = " + sOneAccountID);
          // A failure for one non-English language skips to the next language, not the next
          // account.
          oneLangOneAccountIDMFDisplayLevelMap = MFOptions.getInstance().getOptionAsMap("MF_DISPLAY_LEVEL",sOneLang,sOneAccountID);
          if(oneLangOneAccountIDMFDisplayLevelMap == null)
          {
            String sMsg = "no .xsl specified in wwwoption MF_DISPLAY_LEVEL for language " + sOneLang + " and account " + sOneAccountID;
            mLog.fatal(sMsg);
            m_statusWidget.log(sMsg,2);
            rc = false;
            continue;
          }
          mLog.debug("oneLangOneAccountIDMFDisplayLevelMap.size() (doing " + sOneLang + ") = " + oneLangOneAccountIDMFDisplayLevelMap.size());
    		}
    	}
    }

    if(rc)
    {
      mLog.info("...XSL stylesheets initialized successfully");
      m_statusWidget.log("...XSL stylesheets initialized successfully",0);
    }
    else
    {
      mLog.fatal("...XSL stylesheets NOT initialized successfully");
      m_statusWidget.log("...XSL stylesheets NOT initialized successfully",2);
      application.setAttribute("applicationstatus","not running");
    }
	}

  /*
   * initializeApplicationStrings 
   * 
   * @param none
   * @return none
   * @exception none
   * 
   * This method loads the milstring instance for each language.
   */
	private void initializeApplicationStrings()
	{
    mLog.info("initializing application strings...");
    m_statusWidget.log("initializing application strings...",0);
    ServletContext application = getServletContext();

    boolean rc = true;

  	String sOneLang = "eng";
  	milstring oneLangMilString = null;
  	try
  	{
  		// Attribute names join the language code and "MilString", e.g. "engMilString" and
  		// "spaMilString". English is loaded first in every case, and the other languages come from
  		// m_LanguagesMap.
  		oneLangMilString = milstring.getInstance(sOneLang);
  		application.setAttribute(sOneLang + "MilString",oneLangMilString);
  	}
  	catch (Exception e)
  	{
      String sMsg = "Failed to get milstring for " + sOneLang;
      mLog.fatal(sMsg);
      m_statusWidget.log(sMsg,2);

      rc = false;
  	}

  	if(m_LanguagesMap != null)
  	{
  		//init arraylist of languages
  		List mfLanguagesCodesList = new ArrayList(m_LanguagesMap.keySet());
  		ListIterator mfLanguagesCodesListIter = mfLanguagesCodesList.listIterator();
  		while(mfLanguagesCodesListIter.hasNext())
  		{
  			oneLangMilString = null;
  			sOneLang = (String)mfLanguagesCodesListIter.next();
  			if(sOneLang.equals("eng"))
  				continue;

        try
  			{
  				oneLangMilString = milstring.getInstance(sOneLang);
  				application.setAttribute(sOneLang + "MilString",oneLangMilString);
  			}
  			catch (Exception e)
  			{
          String sMsg = "Failed to get milstring for " + sOneLang;
          mLog.fatal(sMsg);
          m_statusWidget.log(sMsg,2);

          // A failure for one language is recorded, but the loop goes on, so every missing
          // language is reported.
          rc = false;
  			}
  		}
  	}

    if(rc)
    {
    	mLog.info("...application strings successfully initialized");
    	m_statusWidget.log("...application strings successfully initialized",0);
    }
    else
    {
      mLog.fatal("...application strings NOT initialized successfully");
      m_statusWidget.log("...application strings NOT successfully initialized",2);
      application.setAttribute("applicationstatus","not running");
    }
	}	

  /*
   * initializeJSPIncludes 
   * 
   * @param none
   * @return none
   * @exception none
   * 
   * Writes a JSP include for every webform, language and account.
   */
	private void initializeJSPIncludes()
	{
    mLog.info("initializing JSPIncludes...");
    m_statusWidget.log("initializing JSPIncludes...",0);
    ServletContext application = getServletContext();

    // These variables live outside the try so the catch can name the file that was being written
    // when the exception occurred.
    String sFileNameSegment = null;
  	String sOneLang = null;
    String sAccountID = null;
  	try
  	{
    	// iterating over accounts
      List allAccountIDs = MFCommonUtil.getAccountsByID();
      ListIterator allAccountIDsIter = allAccountIDs.listIterator();
      // Unlike the web form step, English is not skipped here. Every account gets nine include
      // files for each language in m_LanguagesMap, e.g. 2 accounts and 3 languages give 54 files.
      if(allAccountIDsIter.hasNext())
      {
        while(allAccountIDsIter.hasNext())
        {
          sAccountID = (String)allAccountIDsIter.next();

        	//init arraylist of languages
        	List mfLanguagesCodesList = new ArrayList(m_LanguagesMap.keySet());
        	ListIterator mfLanguagesCodesListIter = mfLanguagesCodesList.listIterator();
        	while(mfLanguagesCodesListIter.hasNext())
        	{
        		sOneLang = (String)mfLanguagesCodesListIter.next();

      			// Simple, Advanced and Tabbed go to the search writer, which names files
      			// MF<segment>SearchInclude_...; the other segments use MF<segment>Include_....
      			sFileNameSegment = "Simple";
        		initializeOneSearchJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "Advanced";
      			initializeOneSearchJSPInclude(sFileNameSegment,sOneLang,sAccountID);

      			sFileNameSegment = "Tabbed";
        		initializeOneSearchJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "SearchResultsTabbed";
      			initializeOneOtherJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "SearchResultsStandard";
      			initializeOneOtherJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "Help";
      			initializeOneOtherJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "FatalError";
      			initializeOneOtherJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "Error";
      			initializeOneOtherJSPInclude(sFileNameSegment,sOneLang,sAccountID);

        		sFileNameSegment = "PVerify";
      			initializeOneOtherJSPInclude(sFileNameSegment,sOneLang,sAccountID);
        	}
        }
      }
  	}
  	catch (Exception e)
  	{
  		// startsWith("SearchR") matches both SearchResultsTabbed and SearchResultsStandard, so the
  		// message rebuilds the file name the non-search writer uses. The three search segments get
  		// the SearchInclude form.
  		if(sFileNameSegment.equals("Help") || sFileNameSegment.startsWith("SearchR")
  			|| sFileNameSegment.equals("FatalError") || sFileNameSegment.equals("Error")
  			|| sFileNameSegment.equals("PVerify"))
      {
    	  String sMsg = "Error creating MF" + sFileNameSegment + "Include_" + sOneLang + "_" + sAccountID + ".jsp:  " + e;
        mLog.fatal(sMsg);
        m_statusWidget.log(sMsg,2);
      }
  		else
      {
    	  String sMsg = "Error creating MF" + sFileNameSegment + "SearchInclude_" + sOneLang + "_" + sAccountID + ".jsp:  " + e;
        mLog.fatal(sMsg);
        m_statusWidget.log(sMsg,2);
      }

      mLog.fatal("...JSPIncludes NOT successfully initialized");
      m_statusWidget.log("...JSPIncludes NOT initialized successfully",2);
      // The first exception stops all remaining files for every account and language. Files
      // already written stay on disk.
      application.setAttribute("applicationstatus","not running");
  		return;
  	}

  	// With an empty account list nothing is written, and this success message is still logged.
  	mLog.info("...JSPIncludes successfully initialized");
  	m_statusWidget.log("...JSPIncludes successfully initialized",0);
	}

  /*
   * initializeOneSearchJSPInclude
   * 
   * @param String, String, String
   * @return
   * @exception
   * 
   */
	private void initializeOneSearchJSPInclude(String searchType, String sOneLang, String sAccountID)
  throws Exception
	{
		// Example: searchType "Simple", language "eng" and account "main" write <webapp
		// root>/jsp/include/MFSimpleSearchInclude_eng_main.jsp from the attribute
		// mfSimpleSearchWebForm_eng_main.
		String suffix = "_" + sOneLang + "_" + sAccountID;
    ServletContext application = getServletContext();
    String pathAndFileName = application.getRealPath("/") + "jsp/include/MF" + searchType + "SearchInclude" + suffix + ".jsp";
		File outputFile = new File(pathAndFileName);
    // FileOutputStream creates the file or truncates an existing one, so each start regenerates
    // the includes. The jsp/include directory must already exist, or this throws.
    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
    try
    {
		
		// Taglib directives are written first, so their prefixes are declared before the processed
		// form lines.
		addTaglibURIs(fileOutputStream);
		
		String outputLine;	
		// The tabbed include also declares three page variables: the session's language and the
		// relative paths of the simple and advanced includes for the same language and account,
		// e.g. ../include/MFSimpleSearchInclude_eng_main.jsp.
		if(searchType.equals("Tabbed"))
		{
			outputLine = "<%String sLanguage = (String)session.getAttribute(\"language\");%>";
			write(fileOutputStream,outputLine);

			outputLine = "<%String simpleSearchIncludeJSPName = \"../include/MFSimpleSearchInclude" + suffix + ".jsp\";%>";
			write(fileOutputStream,outputLine);

			outputLine = "<%String advancedSearchIncludeJSPName = \"../include/MFAdvancedSearchInclude" + suffix + ".jsp\";%>";
			write(fileOutputStream,outputLine);
		}
		
		// One MFAssortedData object is reused for all lines; setWebFormLine replaces its current
		// line before each processLine call.
		MFAssortedData assortedData = new MFAssortedData(application,sOneLang,sAccountID);

    //select the appropriate webform context instance from application context
    String oneWebFormName = "mf" + searchType + "SearchWebForm" + suffix;
    // The form is fetched by name from the context, which is why this method depends on
    // initializeMFWebForms having stored it.
    MFBaseWebForm someWebForm = (MFBaseWebForm)application.getAttribute(oneWebFormName);
    if(someWebForm == null)
    {
      // Thrown when no form was stored under this name. initializeJSPIncludes catches it and stops
      // writing.
      throw new Exception("webform " + oneWebFormName + " not found in application");
    }
    
		ListIterator iterForm = someWebForm.getWebForm().listIterator();
		while(iterForm.hasNext())
		{
			String oneWebFormLine = (String)iterForm.next();
      assortedData.setWebFormLine(oneWebFormLine);

			// Each form line becomes one output line: the processLine result, followed by the
			// terminator that write adds.
			write(fileOutputStream,someWebForm.processLine(assortedData));
		}
		
    fileOutputStream.flush();
    }
    finally
    {
    // Closed in finally so the file handle is released even on error. A file that failed midway
    // stays partially written.
    fileOutputStream.close();
    }
		
	}

  /*
   * initializeOneOtherJSPInclude
   * 
   * @param String, String, String
   * @return
   * @exception
   * 
   */
	private void initializeOneOtherJSPInclude(String sFileNameSegment, String sOneLang, String sAccountID)
  throws Exception
	{
    String suffix = "_" + sOneLang + "_" + sAccountID;
    ServletContext application = getServletContext();
    // Works like the search writer, without the tabbed prelude. For example, segment "Help" writes
    // MFHelpInclude_eng_main.jsp from mfHelpWebForm_eng_main.
    String pathAndFileName = application.getRealPath("/") + "jsp/include/MF" + sFileNameSegment + "Include" + suffix + ".jsp";
		File outputFile = new File(pathAndFileName);
    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
    try
    {
		
		addTaglibURIs(fileOutputStream);
		
		MFAssortedData assortedData = new MFAssortedData(application,sOneLang,sAccountID);

    //select the appropriate webform context instance from application context
    String oneWebFormName = "mf" + sFileNameSegment + "WebForm" + suffix;
    // Segment names must match the web form attribute names exactly; "SearchResultsTabbed" looks
    // up mfSearchResultsTabbedWebForm_<lang>_<account>.
    MFBaseWebForm someWebForm = (MFBaseWebForm)application.getAttribute(oneWebFormName);
    if(someWebForm == null)
    {
      throw new Exception("webform " + oneWebFormName + " not found in application");
    }
    
    ListIterator iterForm = someWebForm.getWebForm().listIterator();
		while(iterForm.hasNext())
		{
			String oneWebFormLine = (String)iterForm.next();
      assortedData.setWebFormLine(oneWebFormLine);

			write(fileOutputStream,someWebForm.processLine(assortedData));
		}
		
    fileOutputStream.flush();
    }
    finally
    {
    fileOutputStream.close();
    }
	}

  /*
   * addTaglibURIs
   * 
   * @param OutputStream
   * @return
   * @exception
   * 
   */
	private void addTaglibURIs(FileOutputStream fileOutputStream)
  throws Exception
	{
		// Writes five taglib directives, each on its own line. They make the prefixes bean, html,
		// mLogic, tiles and iiihtml available to the rest of the generated page.
		String taglibLine = "<%@ taglib uri=\"/WEB-INF/struts-bean.tld\" prefix=\"bean\"%>";
		write(fileOutputStream,taglibLine);
		
		taglibLine = "<%@ taglib uri=\"/WEB-INF/struts-html.tld\" prefix=\"html\"%>";
		write(fileOutputStream,taglibLine);
		
		taglibLine = "<%@ taglib uri=\"/WEB-INF/struts-logic.tld\" prefix=\"mLogic\"%>";
		write(fileOutputStream,taglibLine);
		
		taglibLine = "<%@ taglib uri=\"/WEB-INF/struts-tiles.tld\" prefix=\"tiles\"%>";
		write(fileOutputStream,taglibLine);
		
		taglibLine = "<%@ taglib uri=\"/WEB-INF/iii-html.tld\" prefix=\"iiihtml\"%>";
		write(fileOutputStream,taglibLine);
	}

  /*
   * write
   * 
   * @param OutputStream, String
   * @return
   * @exception
   * 
   */
	private void write(FileOutputStream fileOutputStream, String buffer)
  throws Exception
	{
    // A null buffer writes only the terminator, giving an empty line. getBytes() uses the JVM's
    // default charset, so non-ASCII form text is encoded in that charset.
    if(buffer != null)
      fileOutputStream.write(buffer.getBytes());
    fileOutputStream.write(m_CRLF.getBytes());
	}
	
  /*
   * initializeMuseBridge
   * 
   * @param
   * @return
   * @exception
   * 
   */
	private void initializeMuseBridge()
	{
		mLog.info("initializing muse bridge...");
		m_statusWidget.log("initializing muse bridge...",0);
    ServletContext application = getServletContext();

		// Host and port come from servlet init parameters, not from JNDI, and both must be
		// non-empty.
		String sMuseBridgeHost = getInitParameter("muse_bridge_host");
		String sMuseBridgePort = getInitParameter("muse_bridge_port");
		if(sMuseBridgeHost == null || sMuseBridgeHost.length() == 0
		 || sMuseBridgePort == null ||sMuseBridgePort.length() == 0)
		{
			String sMsg = "no value for muse_bridge_host or muse_bridge_port in web.xml";
			mLog.fatal(sMsg);
			m_statusWidget.log(sMsg,2);

			mLog.fatal("...muse bridge NOT initialised successfully");
			m_statusWidget.log("...muse bridge NOT initialised successfully",2);
			// Missing parameters stop this step before any attribute is published.
			application.setAttribute("applicationstatus","not running");
			return;
		}
		
		int nMuseBridgePort = 0;
		try
		{
			// The port must parse as a decimal integer. "5000" gives 5000, while "5000 " or "port"
			// throw and stop this step.
			nMuseBridgePort = (new Integer(sMuseBridgePort)).intValue();
		}
		catch(Exception e)
		{
			String sMsg = "the value for muse_bridge_port in web.xml is not an integer";
			mLog.fatal(sMsg);
			m_statusWidget.log(sMsg,2);

			mLog.fatal(sMsg);
			mLog.fatal("...muse bridge NOT initialised successfully");
			m_statusWidget.log("...muse bridge NOT initialised successfully",2);
			application.setAttribute("applicationstatus","not running");
			return;
		}
		
		// The host and port attributes are published before the connection test, so they exist
		// even if the connection or logon below fails. The port is stored as the original string.
		application.setAttribute("musebridgehost",sMuseBridgeHost);
		application.setAttribute("musebridgeport",sMuseBridgePort);
		mLog.info("for muse bridge:  using host " + sMuseBridgeHost + " and port " + sMuseBridgePort);
		m_statusWidget.log("for muse bridge:  using host " + sMuseBridgeHost + " and port " + sMuseBridgePort,0);

    ICEConnect iceConnect = null;
		try
	  {
			// Any exception while constructing the connection counts as a failure to connect.
			iceConnect = new ICEConnect(sMuseBridgeHost,nMuseBridgePort);
	  }
	  catch(Exception e)
	  {
  		String sMsg = "could not connect to muse bridge:  " + e;
  		mLog.fatal(sMsg);
  		m_statusWidget.log(sMsg,2);

			mLog.fatal(e + " ...muse bridge NOT initialised successfully");
			m_statusWidget.log("...muse bridge NOT initialised successfully",2);
			application.setAttribute("applicationstatus","not running");
	    return;
	  }
	  
	  if(iceConnect == null)
	  {
  		String sMsg = "could not connect to muse bridge:  iceConnect is null";
  		mLog.fatal(sMsg);
  		m_statusWidget.log(sMsg,2);

  		mLog.fatal("...muse bridge NOT initialised successfully");
  		m_statusWidget.log("...muse bridge NOT initialised successfully",2);
			application.setAttribute("applicationstatus","not running");
	    return;
	  }

		// The test logs on as "anonymous" with an empty password and a fresh reference ID, then
		// logs off with the same ID.
		String sReferenceID = MFICEConnectUtil.getReferenceID();
		mLog.debug("sReferenceID = " + sReferenceID);

		String sAccountID = "anonymous";
		String sAccountPassword = "";
	  MFLogonRequest mfLogonRequest = new MFLogonRequest();
	  mfLogonRequest.buildRequest(sReferenceID,sAccountID,sAccountPassword);
	  MFLogon mfLogon = new MFLogon();

    // The boolean from logon is the only success test. The logoff below is sent without checking
    // its result.
    if(!mfLogon.logon(iceConnect, mfLogonRequest, sReferenceID))
	  {
  		String sMsg = "could not log on to muse bridge as " + sAccountID + "/" + sAccountPassword;
  		mLog.fatal(sMsg);
  		m_statusWidget.log(sMsg,2);

  		mLog.fatal("...muse bridge NOT initialised successfully");
  		m_statusWidget.log("...muse bridge NOT initialised successfully",2);
			application.setAttribute("applicationstatus","not running");
	    return;
	  }

	  MFLogoffRequest mfLogoffRequest = new MFLogoffRequest();
	  mfLogoffRequest.buildRequest(sReferenceID);
	  MFLogoff mfLogoff = new MFLogoff();
	  mfLogoff.logoff(iceConnect,mfLogoffRequest,sReferenceID);
		
	  mLog.info("...muse bridge initialized successfully");
	  m_statusWidget.log("...muse bridge initialized successfully",0);
	}

	/**
	 * The weight of the cache of databases.
	 * 
	 * The config parameter is mfrpro_cache_wght
	 * 
	 */
	private void initializeCacheWeight()
	{
    // This step never sets applicationstatus, so a cache weight failure does not mark the
    // application not running.
    ServletContext application = getServletContext();

		// get the cache weight from milwsdata
    //////////////////////////////////////////////////////////////////////
  	try
  	{
  		// If this throws, the method returns before publishing cacheweight, and m_nCacheWeight
  		// keeps its previous value.
  		m_nCacheWeight = eo.getEOInt("mfrpro_cache_wght",4);
  	}
  	catch (Exception e)
  	{
      String sMsg = "The connection to milwsdata failed!";
      mLog.fatal(sMsg);
  		m_statusWidget.log(sMsg + e,2);
      return;
    }

    ////////////////////////////////////////////////////////////////////

    mLog.debug("setting cacheweight to " + m_nCacheWeight);
    // Published boxed under cacheweight for code that reads the context.
    application.setAttribute("cacheweight",new Integer(m_nCacheWeight));
	}

  private void initializeVersionInfo()
  {
    mLog.info("initializing version info...");
    m_statusWidget.log("initializing version info...",0);

    String [] versions = null;

    try {
      // Loads a class named ClassVersions from the default package and calls its public
      // getVersions, which takes no arguments. Invoking with a null target works only because that
      // method is static. The result is cast to String[].
      Class clazz = Class.forName("ClassVersions");
      Method m = clazz.getMethod("getVersions",null);
      versions = (String []) m.invoke(null,null);
    } catch(ClassNotFoundException cnfe) {
      // Each reflection failure is logged at error level and ends the step without setting
      // VERSION_INFO or applicationstatus.
      String sMsg = "Unable to load ClassVersion" + cnfe;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);
      return;
    } catch(NoSuchMethodException nsme ) {
      String sMsg = "Unable to execute getVersions: " + nsme;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);
      return;
    } catch(IllegalAccessException iae) {
      String sMsg = "Unable to execute getVersions: " + iae;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);
      return;
    } catch(InvocationTargetException ite) {
      String sMsg = "Unable to execute getVersions: " + ite;
      mLog.error(sMsg);
      m_statusWidget.log(sMsg,1);
      return;
    }

    //OK, we got here without exceptions.  Use it.
    getServletContext().setAttribute("VERSION_INFO",versions);
    mLog.info("...version info initialised successfully");
    m_statusWidget.log("...version info initialised successfully",0);


  }


	/*
	 * Reads the servlet init parameters that switch validation of
	 * library-editable and non-library-editable API request xml.
	 */
	private void initializeValidateXML()
	{
		mLog.info("initializing xml validation...");
		m_statusWidget.log("initializing xml validation...",0);

    // Only the text "true", in any letter case, enables validation. "TRUE" does; "yes", "1" or an
    // absent parameter do not.
    boolean validateLibraryEditableXMLBoolean = false; // default to false
    String validateLibraryEditableXMLString = getInitParameter("validate_library_editable_xml");
    mLog.debug("validateLibraryEditableXMLString = " + validateLibraryEditableXMLString);
    if(validateLibraryEditableXMLString != null && validateLibraryEditableXMLString.equalsIgnoreCase("true"))
    	validateLibraryEditableXMLBoolean = true;
    // The flag is passed to a static setter on MFXMLUtil, set before the options and web form
    // steps run.
    MFXMLUtil.setValidateLibraryEditableXML(validateLibraryEditableXMLBoolean);
    mLog.info("validate_library_editable_xml = " + validateLibraryEditableXMLBoolean);
    m_statusWidget.log("validate_library_editable_xml = " + validateLibraryEditableXMLBoolean,0);

    boolean validateNonLibraryEditableXMLBoolean = false; // default to false
    String validateNonLibraryEditableXMLString = getInitParameter("validate_non_library_editable_xml");
    mLog.debug("validateNonLibraryEditableXMLString = " + validateNonLibraryEditableXMLString);
    // The second flag follows the same parsing rule.
    if(validateNonLibraryEditableXMLString != null && validateNonLibraryEditableXMLString.equalsIgnoreCase("true"))
    	validateNonLibraryEditableXMLBoolean = true;
    MFXMLUtil.setValidateNonLibraryEditableXML(validateNonLibraryEditableXMLBoolean);
    mLog.info("validate_non_library_editable_xml = " + validateNonLibraryEditableXMLBoolean);
    m_statusWidget.log("validate_non_library_editable_xml = " + validateNonLibraryEditableXMLBoolean,0);

    mLog.info("...xml validation initialized");
    m_statusWidget.log("...xml validation initialized",0);
	}

  /*
   * getVersion
   * 
   * @param none
   * @return static String
   * @exception none
   * 
   */
  public static String getVersion()
  {
    // Returns a fixed string, independent of the VERSION_INFO attribute loaded by
    // initializeVersionInfo.
    String sFullVersion = "320.53";
    return sFullVersion;
  }
}

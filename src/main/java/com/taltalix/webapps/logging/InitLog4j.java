/*
 * Builds a log4j configuration for a web application from XML files, applies it, and then routes
 * System.out and System.err into log4j. doInitialization needs an app name, so setAppName and
 * setContext must be called first. It then calls initForWebApp, which parses the WEB-INF file, may
 * overlay a site file from /iiibase, and hands the resulting DOM to DOMConfigurator. parseFile
 * rewrites each appender "File" param into an absolute path under catalina.base/logs. All state
 * sits in static fields reached through one lazily made instance, and refresh reruns setup with
 * the last context name.
 */
package com.taltalix.webapps.logging;

import com.taltalix.logging.LoggerFactory;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InitLog4j {

	/**
	 * Read once at class load. When the property is absent, initForWebApp refuses to configure
	 * anything.
	 */
	private final static String mCatbase = System.getProperty("catalina.base");
    private final static String mLog4jFile = "log4j.xml";
     
	private static String mAppName = null;
	private static String mAppLogName = null;
	private static String mErrLogName = null;
	private static String mPerfLogName = null;
	
	/**
	 * When empty, parseFile adds no prefix to appender file names. setContext ignores null or
	 * empty input, so an earlier context is kept.
	 */
	private static String mContext = "";

	private static InitLog4j mInstance = null;

	/**
	 * True only while the last doInitialization configured log4j. logMessage also reads it to
	 * decide whether the app logger may be used yet.
	 */
	private static boolean mFirstInit = false;
	
	/**
	 * Stored by initForWebApp so that refresh can rerun setup with the same context name.
	 */
	private static String m_sContextName = "";
	
    private static LoggerFactory mLogFactory;
    
    /**
     * Resets the flag and caches the shared LoggerFactory, which the setters below forward their
     * names to.
     */
    private InitLog4j(){
        mFirstInit = false;
        mLogFactory = LoggerFactory.getInstance();
    }

	
    public static InitLog4j getInstance(){
		if (mInstance == null) {
			mInstance = new InitLog4j();
		}
		return mInstance;
    }
	 
	public void setContext(String sContext){
		if(sContext != null && sContext.length() > 0){
			mContext = sContext; 
		} 
		logMessage("Context = \"" + mContext + "\"");	
	}

	public void setAppName(String sAppName){
		mAppName = sAppName;
		mLogFactory.setAppName(mAppName);
	}
	
	public String getAppName(){
	    return mAppName;
	}
		
	/**
	 * Goes through the factory's setAppName, the same call setAppName makes, so whichever of the
	 * two runs later sets the factory's value.
	 */
	public void setAppLogName(String sAppName){
		mAppLogName = sAppName;
		mLogFactory.setAppName(mAppLogName);
	}

	public String getAppLogName(){
	    return mAppLogName;
	}

	public void setErrLogName(String sErrName){
	    mErrLogName = sErrName;
		mLogFactory.setErrName(mErrLogName);
	}

	public String getErrLogName(){
	    return mErrLogName;
	}
	
	public void setPerfLogName(String sPerfName){
	    mPerfLogName = sPerfName;
		mLogFactory.setPerfName(mPerfLogName);
	}

	public String getPerfLogName(){
	    return mPerfLogName;
	}
	
	public boolean isInitialized(){
	    return mFirstInit;
	}
	    

	
    /**
     * Uses "log4j.xml" as the file name, both in WEB-INF and in the site directory.
     */
    public boolean doInitialization(String sRealPath, String sContextName){ 
        return doInitialization(mLog4jFile, sRealPath, sContextName);
    }
    
    public boolean doInitialization(String sFileName, String sRealPath, String sContextName) { 
		// With no app name nothing is configured, and the earlier flag value is returned
		// unchanged.
		if (mAppName == null || mAppName.length() == 0) {
			logMessage("Could not resolve appName"); 
			return mFirstInit;
		}
		else{
		    logMessage("doInitialization: " + "catalina.base=" + mCatbase + ", appName=" + mAppName + ", sContextName=" + sContextName);
	        mLogFactory.clearAllLoggers();

			if ( ! initForWebApp( sRealPath, mAppName, sFileName, sContextName )) {
			   // A failed run marks logging uninitialized even if an earlier run succeeded.
			   mFirstInit = false;
			}
			else {
			    logMessage("doInitialization factory " + mLogFactory);
			    mFirstInit = true;
			    Logger rootLog = Logger.getRootLogger();
			    logMessage("rootLogger = " + rootLog);
			    // The root logger counts as configured when it has at least one appender. The
			    // appender names are only logged.
			    boolean rootIsConfigured = rootLog.getAllAppenders().hasMoreElements();
	            logMessage("rootIsConfigured " + rootIsConfigured);
		        if(rootIsConfigured){
			        Enumeration e = rootLog.getAllAppenders();
			        while(e.hasMoreElements()){
			            Appender appender = (Appender)e.nextElement();
			            logMessage("root appender " + appender.getName());
			        }
		        }
			     
                // Standard streams are redirected only after a successful configuration.
                setSystemLogger();
			}
			logMessage("doInitialization done " + mFirstInit);
	        return mFirstInit;
		}
	}	    



    /**
     * Joins up to two files: sRealPath/WEB-INF/sFilename and /iiibase/<base>.sFilename. The base
     * is sPrefix, or sContextName when the app name is "mfrpro", so prefix "shop" looks for
     * /iiibase/shop.log4j.xml. When both files parse, the site entries are merged into the war
     * document; when only the site file parses, it is used alone. Returns true only if some
     * document was found and configured without a FactoryConfigurationError.
     */
    public boolean initForWebApp(String sRealPath, String sPrefix, String sFilename, String sContextName) {

        boolean fInit = true;
        // Stored before any check, so refresh reuses it even when this call fails.
        m_sContextName = sContextName;
        
        if (mCatbase == null) {
            logMessage("ERROR: catalina.base is null");
            logMessage("initForWebApp done false");
            return false;
        }

        fInit = false;

        logMessage("initForWebApp path " + sRealPath + " prefix " + sPrefix + " filename " + sFilename);

        Document doc = null;

        File webinfDir = new File(sRealPath, "WEB-INF");
        File srcConfig = new File(webinfDir, sFilename);
        if (srcConfig.exists()) {
            doc = parseFile(srcConfig);
        }

        if (sPrefix != null && sPrefix.length() > 0) {
            String sFileBaseName = sPrefix;
            if (mAppName.equals("mfrpro"))
            	sFileBaseName = sContextName;
            // Built from the file-system separator, so on Unix this is the root-level directory
            // /iiibase.
            File siteConfigDir = new File(File.separator, "iiibase");
            File siteConfig = new File(siteConfigDir, sFileBaseName + "." + sFilename);
            if (siteConfig.exists()) {
                Document siteDoc = parseFile(siteConfig);
                if (doc != null) {
                    // If the site file fails to parse, the war document stays as it was.
                    if (siteDoc != null) mergeDocuments(siteDoc, doc);
                    logMessage("Overrode the log4j.xml in the war with settings from '"
                            + siteConfig.getAbsolutePath() + "'");
                }
                else {
                    doc = siteDoc;
                    logMessage("Did not find '" + siteConfig.getAbsolutePath()
                            + "', so the log4j.xml in the war was not overridden");
                }
            }
            else {
                logMessage("Did not find '" + siteConfig.getAbsolutePath()
                        + "', so the log4j.xml in the war was not overridden");
            }
        }

        // Without any document, log4j is left as it was and false is returned.
        if (doc != null) {
            fInit = true;
            try {
                DOMConfigurator.configure(doc.getDocumentElement());
            } catch (FactoryConfigurationError fce) {
                System.out.println(fce);
                fce.printStackTrace(System.out);
                fInit = false;
            }
        }
       

        logMessage("initForWebApp done " + fInit);
        return fInit;
    }
        
                
    /**
     * Puts back the streams captured when the instance was built, undoing setSystemLogger's
     * redirection.
     */
    public void reset() {
        System.setOut(m_origOut);
        System.setErr(m_origErr);
    }
    
    /**
     * sPath is the webapp's real path. reset runs first so messages printed during setup reach the
     * original console streams, not loggers that are being rebuilt.
     */
    public boolean refresh(String sPath){
        reset();
        return doInitialization(sPath, m_sContextName);
    }
    

  	

	/**
	 * Returns null when the file is missing, cannot be parsed, or when catalina.base/logs cannot
	 * be created. Otherwise it returns the DOM with each appender's File param rewritten in place.
	 */
	public Document parseFile(File file) {
		if (file == null || ! file.exists()) {
			return null;
		}

		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external entity resolution while parsing the config files.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(file);
		}
		catch( Throwable t ) {
			System.out.println("InitLog4j: Unable to parse " + file.getPath());
			System.out.println(t);
			t.printStackTrace(System.out);
		}
		if (doc == null) {
			return null;
		}

		File logDir = new File(mCatbase, "logs");
		if (!logDir.exists()) {
			// mkdir creates only the last level of the path, so this fails when catalina.base
			// itself does not exist.
			if (!logDir.mkdir()) {
				logMessage("parseFile Could not create " + logDir.getPath());
				return null;
			}
		}

		Element elem = doc.getDocumentElement();		
	    // getElementsByTagName matches at any depth, so param elements nested anywhere under an
	    // appender are rewritten too.
	    NodeList appenders = elem.getElementsByTagName("appender");
	   	for (int i = 0; i < appenders.getLength(); i++) {
	    	Element appender = (Element)appenders.item(i);
	    	appender.getAttribute("name");
	    				    	
     	    NodeList params = appender.getElementsByTagName("param");
     	    for (int j = 0; j < params.getLength(); j++) {
     	        Element param = (Element)params.item(j);
     	        if ("File".equals(param.getAttribute("name"))) {
     	            Attr valueAttr = param.getAttributeNode("value");
                    if (valueAttr != null) {
                        String sValue = valueAttr.getNodeValue();
						// replace a "$NAME/" prefix with the value of the environment variable NAME
						if (sValue.matches(".*\\$[0-9a-zA-Z]+/.*")) {
							// The greedy pattern picks the last $NAME/ in the value. For example,
							// "$LOGHOME/app.txt" with LOGHOME set to "/data" becomes
							// "/data/app.txt". An unset variable leaves the text as written.
							String sEnvKey = sValue.replaceAll(".*\\$([0-9a-zA-Z]+)/.*", "$1");
							if (sEnvKey != null) {
								String sEnvValue = System.getenv(sEnvKey);
	                        	// quoteReplacement keeps any $ or backslash in the variable's
	                        	// value literal instead of treating it as a group reference.
	                        	if (sEnvValue != null) sValue = sValue.replaceAll("\\$"+sEnvKey,Matcher.quoteReplacement(sEnvValue));
							}                        	
						}	                        

                        if (mContext != null && mContext.length() > 0) {
                        	// A context containing "/mfrpro", "/xrpro" or "\xrpro" is treated as a
                        	// directory, giving "ctx/logs/app.txt". Any other context becomes a
                        	// name prefix, giving "shop.app.txt".
                        	if (mContext.indexOf("/mfrpro") > -1 || mContext.indexOf("/xrpro") > -1 || mContext.indexOf("\\xrpro") > -1) {
                        		sValue = mContext + "/logs/" + sValue;
                        	}
                        	else {
                        		sValue = mContext + "." + sValue;
                        	}
                        }
                             
                        File f = new File(sValue);
                        // A relative result is placed under catalina.base/logs, so "shop.app.txt"
                        // becomes <catalina.base>/logs/shop.app.txt.
                        if(!f.isAbsolute()){
	                        f = new File(logDir, sValue);
                        }                        
                        String sPath = f.getAbsolutePath();
                        // On Windows the backslashes become forward slashes, so the value always
                        // uses '/'.
                        if (File.separatorChar != '/') {
                            sPath = sPath.replace(File.separatorChar, '/');
                        }
                        valueAttr.setNodeValue( sPath );
                    }
     	        }
     	    }
    	}

	    return doc;
	}

	/**
	 * A source appender with the same name as a destination appender replaces it whole. Loggers
	 * with matching names are merged attribute by attribute. Unmatched entries are deep-copied and
	 * appended beside the first destination element of that kind. Source elements without a name
	 * are skipped. If the destination has no appender, or no logger, the unmatched source entries
	 * of that kind are dropped.
	 */
	public static void mergeDocuments(Document srcDoc, Document dstDoc) {
		Element srcRoot = srcDoc.getDocumentElement();
		Element dstRoot = dstDoc.getDocumentElement();
	    NodeList srcAppenders = srcRoot.getElementsByTagName("appender");
    	// DOM lists from getElementsByTagName are live, so copies appended here can be matched by
    	// a later source entry with the same name.
    	NodeList dstAppenders = dstRoot.getElementsByTagName("appender");
	    for (int i = 0; i < srcAppenders.getLength(); i++) {
	    	Element srcAppender = (Element)srcAppenders.item(i);
	    	String srcName = srcAppender.getAttribute("name");
	    	if (srcName.length() > 0) {
	    		boolean found = false;
	    		for (int j = 0; j < dstAppenders.getLength(); j++) {
			    	Element dstAppender = (Element)dstAppenders.item(j);
			    	if (srcName.equals( dstAppender.getAttribute("name") )) {
			    		mergeAppenders(srcAppender, dstAppender);
			    		found = true;
			    		break;
			    	}
	    		}
	    		if (!found && dstAppenders.getLength() > 0) {
	    			// importNode with deep=true copies the whole subtree into dstDoc before it is
	    			// appended.
	    			Node newNode = dstDoc.importNode(srcAppender, true);
	    			Node parent = dstAppenders.item(0).getParentNode();
	    			parent.appendChild( newNode );
	    		}
	    	}
	    }
	    

    	NodeList srcLoggers = srcRoot.getElementsByTagName("logger");
    	NodeList dstLoggers = dstRoot.getElementsByTagName("logger");
	    for (int i = 0; i < srcLoggers.getLength(); i++) {
	    	Element srcLogger = (Element)srcLoggers.item(i);
	    	String srcName = srcLogger.getAttribute("name");
	    	if (srcName.length() > 0) {
	    		boolean found = false;
	    		for (int j = 0; j < dstLoggers.getLength(); j++) {
			    	Element dstLogger = (Element)dstLoggers.item(j);
			    	if (srcName.equals( dstLogger.getAttribute("name") )) {
			    		mergeLoggers(srcLogger, dstLogger);
			    		found = true;
			    		break;
			    	}
	    		}
	    		if (!found && dstLoggers.getLength() > 0) {
	    			Node newNode = dstDoc.importNode(srcLogger, true);
	    			Node parent = dstLoggers.item(0).getParentNode();
	    			parent.appendChild( newNode );
	    		}
	    	}
	    }
	}
	
	/**
	 * Swaps dstAppender, in its own position, for a deep copy of srcAppender, so nothing from the
	 * destination appender survives.
	 */
	public static void mergeAppenders(Element srcAppender, Element dstAppender) {
		Document dstDoc = dstAppender.getOwnerDocument();
		Node newNode = dstDoc.importNode(srcAppender, true);
		dstAppender.getParentNode().replaceChild( newNode, dstAppender );
	}
	
	/**
	 * Copies the logger's own attributes, then the attributes of its first priority and first
	 * level elements, in each case only when both sides have one. No other child elements of
	 * srcLogger are copied.
	 */
	public static void mergeLoggers(Element srcLogger, Element dstLogger) {
		mergeAttributes(srcLogger, dstLogger);
		
        NodeList srcElems = srcLogger.getElementsByTagName("priority");
        NodeList dstElems = dstLogger.getElementsByTagName("priority");
        if (srcElems.getLength() > 0 && dstElems.getLength() > 0) {
        	mergeAttributes((Element)srcElems.item(0), (Element)dstElems.item(0) );
        }
        srcElems = srcLogger.getElementsByTagName("level");
        dstElems = dstLogger.getElementsByTagName("level");
        if (srcElems.getLength() > 0 && dstElems.getLength() > 0) {
        	mergeAttributes((Element)srcElems.item(0), (Element)dstElems.item(0) );
        }
	}
	
	/**
	 * Adds or overwrites each source attribute. Attributes found only on dstElem are kept.
	 */
	public static void mergeAttributes(Element srcElem, Element dstElem) {
		NamedNodeMap srcAttrs = srcElem.getAttributes();
        for (int i = 0; i < srcAttrs.getLength(); i++) {
        	Attr srcAttr = (Attr) srcAttrs.item(i);
        	dstElem.setAttribute(srcAttr.getName(), srcAttr.getValue());
        }
	}

	
    /**
     * Captured when the single instance is built, before any redirection, so reset can restore
     * them.
     */
    private PrintStream m_origOut = System.out;
    private PrintStream m_origErr = System.err;


    /**
     * Until logging is initialized, or while there is no app name, messages go only to System.out.
     * After that they are also sent at info level to the app logger, but only when that logger has
     * debug enabled.
     */
    protected void logMessage(String message) {
        
        if (mAppName == null || ! mFirstInit) {
            System.out.println(message);
            return;
        }
        
        Logger mLog = com.taltalix.logging.LoggerFactory.getInstance().getAppLogger();
        if (mLog.isDebugEnabled()) {
            mLog.info(message);
        }
        

        System.out.println(message);
    }

    /**
     * Both redirections use the logger named "System" and happen only when it has debug enabled.
     * Lines from stderr are logged at WARN, lines from stdout at INFO. Returns false if either
     * redirection is skipped or an IllegalArgumentException is thrown.
     */
    private boolean setSystemLogger() {
        boolean fInit = true;
        Logger rootLog = Logger.getRootLogger();
        try {
	        Logger err = Logger.getLogger("System");
	        if(err != null && err.isDebugEnabled()) {     
        		boolean errIsConfigured = err.getAllAppenders().hasMoreElements();
        		err.debug(err.getName() + " errIsConfigured " + errIsConfigured);
        		// Flushes pending output into the old stream before it is replaced.
        		System.err.flush();
        		PrintStream ps = new PrintStream(new LoggingOutputStream(err, Level.WARN), true);
        		System.setErr(ps);
	        }
	        else {
	        	rootLog.warn("InitLog4j did not get syserr logger");
	        	fInit = false;
	        }
	        Logger out = Logger.getLogger("System");
	        if(out != null && out.isDebugEnabled()) {     
        		boolean outIsConfigured = out.getAllAppenders().hasMoreElements();
        		out.debug(out.getName() + " outIsConfigured " + outIsConfigured);
        		System.out.flush();
        		PrintStream ps = new PrintStream(new LoggingOutputStream(out, Level.INFO),true);
        		System.setOut(ps);
	        }
	        else {
	        	rootLog.warn("InitLog4j did not get sysout logger");
	        	fInit = false;
	        }
		} catch(IllegalArgumentException iae) {
		    System.out.println("initLog4j setSystemLogger " + iae.getMessage());
		    iae.printStackTrace(System.out);
            fInit = false;
		} 
		return fInit;
	}	

	/**
	 * Prints an element tree to System.out, indenting one space per level. Each element shows as
	 * "[Element: tag", then one "  name=value" line per attribute, then "]".
	 */
	private static void dump(Element elem) {
	    dump(elem, 0);
	}

	private static void dump(Element elem, int indent) {
	    StringBuffer buf = new StringBuffer(indent);
	    for (int i = 0; i < indent; i++) {
	        buf.append(' ');
	    }
	    buf.append("[Element: ");
	    buf.append(elem.getTagName());
	    System.out.println(buf);

	    // Cuts the buffer back to its indentation so each printed line starts at the same column.
	    buf.setLength(indent);
	    NamedNodeMap attrs = elem.getAttributes();
	    for (int i = 0; i < attrs.getLength(); ++i) {
	        Attr attr = (Attr)attrs.item(i);
	        buf.append("  ");
	        buf.append(attr.getName());
	        buf.append('=');
	        buf.append(attr.getValue());
	        System.out.println(buf);
	        buf.setLength(indent);
	    }
	    buf.append(']');
	    System.out.println(buf);

	    buf.setLength(indent);
	    NodeList elems = elem.getChildNodes();
	    for (int i = 0; i < elems.getLength(); i++) {
	        if (elems.item(i) instanceof Element) {
	            dump((Element)elems.item(i), indent+1);
	        }
	    }
	}

  
}

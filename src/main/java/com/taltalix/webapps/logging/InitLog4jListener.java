/*
 * Runs logging setup when the web application starts. It reads the appName, appLoggerName,
 * errLoggerName and perfLoggerName init parameters into the shared InitLog4j instance and derives
 * a context from the real path before calling doInitialization, which depends on those values.
 * Failures are logged and not rethrown, so startup goes on.
 */
package com.taltalix.webapps.logging;

import com.taltalix.logging.LoggerFactory;

import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class InitLog4jListener implements ServletContextListener {

    private InitLog4j mLog = InitLog4j.getInstance();
    private String mAppName;

    
	public InitLog4jListener () {
	}

	public void contextDestroyed(ServletContextEvent sce) {
	}
	
	public void contextInitialized(ServletContextEvent sce) {
	
        ServletContext sc = sce.getServletContext();
        

        
	    String sDir = null;
	    
	    mAppName = sc.getInitParameter("appName");
	    // Must come before doInitialization, which does nothing without an app name.
	    mLog.setAppName(mAppName);
	    
	        // getRealPath can return null, for example for an unpacked archive, so an empty string
	        // is passed to getContext instead.
	        sDir = sc.getRealPath("/");
	    
	    LoggerFactory logFactory = LoggerFactory.getInstance();
	    if(logFactory.getAppLogger().isDebugEnabled()){ 
	        logFactory.getAppLogger().debug("InitLog4jListener.contextInitialized: sDir = " + sDir); 
	    }
	    
	    mLog.setContext(getContext(sDir == null ? "" : sDir));
	    
	    mLog.setAppLogName(sc.getInitParameter("appLoggerName"));
		mLog.setErrLogName(sc.getInitParameter("errLoggerName"));
		mLog.setPerfLogName(sc.getInitParameter("perfLoggerName"));
		try{
			// The context name is the URL path from "mfrpro" up to its last slash. For example,
			// "/srv/mfrpro_a/" gives "mfrpro_a". Any exception here, including one from a null
			// URL, is caught and logged.
			URL url = sc.getResource("/");
			String sUrlFile = url.getFile();
            String sContextName = "";
            if (sUrlFile.indexOf("mfrpro") > -1) {
            	sContextName = sUrlFile.substring(sUrlFile.indexOf("mfrpro"), sUrlFile.lastIndexOf("/"));
            }
			if (!mLog.doInitialization(sDir, sContextName)) {
				logFactory.getAppLogger().error("InitLog4jListener.contextInitialized: not properly initialized " + sDir);
			}
		}catch (Exception e){
		    System.out.println("contextInitialized threw " + e);
		    logFactory.getAppLogger().error("contextInitialized threw " + e);
		}
	}
    
    /**
     * A path containing "/mfrpro" or "xrpro" is returned whole. Otherwise the text between the
     * first underscore and the next slash is used, so "/apps/site_shop/" gives "shop". With no
     * underscore, or no slash after it, the result is empty, which setContext ignores.
     */
    private String getContext(String sRealPath){
        String sContext = "";
        int index = sRealPath.indexOf("_");
        
        if(sRealPath.indexOf("/mfrpro") > -1){
        	sContext = sRealPath;
        }
        else if(sRealPath.indexOf("xrpro") > -1){
        	sContext = sRealPath;
        } else if (index > -1){
			int index2 = sRealPath.indexOf("/",index+1);
			if(index2 > -1){
			    sContext = sRealPath.substring(index+1,index2).trim();
			}
        }

        System.out.println("InitLog4jListener.getContext: returned sContext = " + sContext);
        return sContext;
    }

    private void dump(ServletContext sc){
        System.out.println("InitLog4jListener.dump: servlet context " + sc.getServletContextName() + " server info " + sc.getServerInfo() + " version " + sc.getMajorVersion() + "." + sc.getMinorVersion() + " appname " + mAppName);
        System.out.println("Attribute names");
        Enumeration attributeNames = sc.getAttributeNames();
        while(attributeNames.hasMoreElements()){
            System.out.println("    " + (String)attributeNames.nextElement());
        }
        System.out.println("Init parameters");
        Enumeration initParameterNames = sc.getInitParameterNames();
        while(initParameterNames.hasMoreElements()){
            System.out.println("    " + (String)initParameterNames.nextElement());
        }
    }
    
}

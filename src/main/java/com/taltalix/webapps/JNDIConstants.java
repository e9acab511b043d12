/*
 * Holds the JNDI lookup names as string constants, so code that binds or reads a resource can
 * refer to one shared name. Each value is a case-sensitive key beginning with com.taltalix.
 */
package com.taltalix.webapps;

/*
 * Centralized list of names used for JNDI resources.
 */
public class JNDIConstants
{

    /**
     * Each group lists separate host and port keys for one service, so every value must be looked
     * up under its own name.
     */
    public final static String MilAppHost	       = "com.taltalix.MilAppHost";
    public final static String MilAppPort	       = "com.taltalix.MilAppPort";
    public final static String MilDataHost	       = "com.taltalix.MilDataHost";
    public final static String MilDataPort	       = "com.taltalix.MilDataPort";
    public final static String MilDataSPort    	   = "com.taltalix.MilDataSPort";

    /**
     * The web-service data and auth groups add a Wwwoptions key beside their host and port keys.
     */
    public final static String MilWSDataHost	   = "com.taltalix.MilWSDataHost";
    public final static String MilWSDataPort	   = "com.taltalix.MilWSDataPort";
    public final static String MilWSDataSPort  	   = "com.taltalix.MilWSDataSPort";
    public final static String MilWSDataWwwoptions = "com.taltalix.MilWSDataWwwoptions";

    public final static String MilDataAuthHost      = "com.taltalix.MilDataAuthHost";
    public final static String MilDataAuthPort      = "com.taltalix.MilDataAuthPort";
    public final static String MilDataAuthSPort     = "com.taltalix.MilDataAuthSPort";
    public final static String MilDataAuthWwwoptions= "com.taltalix.MilDataAuthWwwoptions";

    public final static String UDB          = "com.taltalix.UDB";
    public final static String ServerLang   = "com.taltalix.ServerLang";
    public final static String WebAppName   = "com.taltalix.WebAppName";
    public final static String WebAppProgramName = "com.taltalix.WebAppProgramName";
    /**
     * These keys use lower-case dotted names, unlike the CamelCase ones above, so the constant
     * should be used rather than retyping the string.
     */
    public final static String WebpacHost   = "com.taltalix.webpac.host";
    public final static String WebpacPort   = "com.taltalix.webpac.port";
    public final static String Username     = "com.taltalix.username";
    public final static String Initials     = "com.taltalix.initials";
    public final static String AcctUnit     = "com.taltalix.acctunit";
    public final static String KeyStoreLocation = "com.taltalix.KeyStoreLocation";
    public final static String SMTPServer   = "com.taltalix.smtphost";

    // Used for a list of all clear and SSL ports
    public final static String AllClearAndSSLPorts = "com.taltalix.AllClearAndSSLPorts";

    public final static String TomcatClearPort   = "com.taltalix.TomcatClearPort"; 

    // Used for a list of all data source in JNDI
    public final static String AllDataSources   = "com.taltalix.AllDataSources";
    
    /**
     * This value is dotted and lower case as well, while its field name is CamelCase.
     */
    public final static String LogoffRedirect = "com.taltalix.logoff.redirect";
    
    public final static String HibernateSessionFactory  = "com.taltalix.HibernateSessionFactory";

    /**
     * The field name is upper case with underscores, yet its value keeps the CamelCase form
     * com.taltalix.SkipMilsh.
     */
    public final static String SKIP_MILSH = "com.taltalix.SkipMilsh";
    
}

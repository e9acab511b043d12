/*
 * Shared string constants: the configuration file location and its override property, XML element
 * and attribute names matched while parsing, application type values and program names.
 */
package com.taltalix.darc.darcconfig;

import java.io.File;

public class Constants
{
	/**
	 * Built with the platform separator, so it reads /iiibase/darcconfig.xml on Unix-like systems
	 * and \iiibase\darcconfig.xml on Windows, a path from the filesystem root or the current
	 * drive's root.
	 */
	public static final String DEFAULT_DARCCONFIG_FILE =
		File.separator + "iiibase" + File.separator + "darcconfig.xml";
	
	/**
	 * System property that DarcFileManager's no-argument constructor reads; when it is unset, the
	 * default path above is used.
	 */
	public static final String DARCCONFIG_XML_PROP = "com.taltalix.darcconfig.file";

	/**
	 * Element local names; readChildNodes looks them up in its registration map, so matching is
	 * exact and case-sensitive.
	 */
	static final String NODENAME_ALLOWHOST = "AllowHost";
	static final String NODENAME_CONTEXT = "Context";
	static final String NODENAME_CONTEXTPARAM = "ContextParam";
	static final String NODENAME_CONTEXTREF = "ContextRef";
	static final String NODENAME_DARCCONFIG = "DarcConfig";
	static final String NODENAME_DATASOURCE = "DataSource";
	static final String NODENAME_DBCONNECTION = "DBConnection";
	static final String NODENAME_DBCONNECTIONREF = "DBConnectionRef";
	static final String NODENAME_HTTPD = "Httpd";
	static final String NODENAME_JCONTAINER = "JContainer";
	static final String NODENAME_JCONTAINERLISTENER = "JContainerListener";
	static final String NODENAME_JCONTAINERREF = "JContainerRef";
	static final String NODENAME_JUNCTION = "Junction";
	static final String NODENAME_KEYSTORE = "Keystore";
	static final String NODENAME_KEYSTOREREF = "KeystoreRef";
	static final String NODENAME_LISTEN = "Listen";
	static final String NODENAME_LOGCONFIG = "LogConfig";
	static final String NODENAME_LUCENEINDEX = "LuceneIndex";
	static final String NODENAME_LUCENESEARCH = "LuceneSearch";
	static final String NODENAME_LUCENESERVER = "LuceneServer";
	static final String NODENAME_MILDATA = "MilData";
	static final String NODENAME_MILDATAAUTHREF = "MilDataAuthRef";
	static final String NODENAME_MILDATAREF = "MilDataRef";
	static final String NODENAME_MILSH = "Milsh";
	static final String NODENAME_MILSHREF = "MilshRef";
	static final String NODENAME_SERVICE = "Service";
	static final String NODENAME_SERVICECONTAINER = "ServiceContainer";
	static final String NODENAME_SERVICEPARAM = "ServiceParam";
	static final String NODENAME_SERVICEREF = "ServiceRef";
	static final String NODENAME_SMTPREF = "SMTPRef";
	static final String NODENAME_SQLCONFIG = "SQLConfig";
	static final String NODENAME_WEBPAC = "WebPac";
	static final String NODENAME_WEBPACREF = "WebPacRef";
	
	/**
	 * Values compared with a Context's apptype attribute by getContextsByAppType using equals, so
	 * case must match.
	 */
	public static final String APPTYPE_DATASERVICE = "dataservice";
	public static final String APPTYPE_DARC = "darc";
	
	/**
	 * Attribute names, read with a null namespace URI, so the attribute's namespace is not
	 * checked.
	 */
	static final String ATTRNAME_APPTYPE = "apptype";
	static final String ATTRNAME_ID = "id";
	static final String ATTRNAME_REFID = "refid";
	static final String ATTRNAME_NAME = "name";
	static final String ATTRNAME_HTTP_PORT = "httpPort";
	static final String ATTRNAME_HTTPS_PORT = "httpsPort";
	static final String ATTRNAME_SHUTDOWN_PORT = "shutdownPort";
	static final String ATTRNAME_HOST = "host";
	static final String ATTRNAME_SECURE = "secure";
	static final String ATTRNAME_BASE_PATH = "basePath";
	static final String ATTRNAME_PORT = "port";
	
	public static final String PROGNAME_JUNCTION = "junction";
	public static final String PROGNAME_RUNTOMCAT = "runtomcat";
}

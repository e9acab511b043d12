/*
 * Holds shared string constants as public static finals with no behavior: repository locations,
 * local temp directory paths, XML element and attribute names, pieces of a file header, login
 * values and the lines of a publish request.
 */
package com.taltalix.trans.util;

/**
 * Constants for use throughout Rosetta.
 * 
 */
public class TransConstants {
	
	/**
	 * Ends with a slash, so a file name such as PROP_FILE_NAME can be appended directly to form
	 * the file's URL.
	 */
	public static final String PROP_FILE_DIR = "http://svn.example/source/svn_repos/branches/inhouse/rosetta/";
	public static final String PROP_FILE_NAME = "config.properties";

	public static final String PROP_CONSTANT_JAR_PATH = "rosetta_constants_jar";
	public static final String PROP_CONSTANT_SVN_DIR = "rosetta_constants_directory";
	public static final String PROP_WORKDIR = "rosetta_work_directory";
	public static final String PROP_PUBLISH_DIRECTORY = "rosetta_publish_directory";
	
	public static final String SVN_ROOT = "http://svn.example/source/svn_repos/";

	public static final String TEST_DIR = "test/";	
	
	public static final String ADMIN_MESSAGE_APPS_DIR = "apps";
	public static final String BASE_PACKAGE = "com.taltalix.suite.apps.";
	public static final String TMP_DIR_ROOT = "/usr/tmp";
	/**
	 * Starts and ends with a slash, so it can sit between TMP_DIR_ROOT and a further name when
	 * strings are concatenated.
	 */
	public static final String TMP_TRANS_DIR = "/webapps_trans/";
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Joined in order, the four parts make one XML comment with Subversion keyword markers; kept
	 * apart, no single constant here is itself a keyword.
	 */
	public static final String SVN_VERSION_HEADER1 = "<!-- VERSION = $I";
	public static final String SVN_VERSION_HEADER2 = "d$ $R";
	public static final String SVN_VERSION_HEADER3 = "ev$ $Da";
	public static final String SVN_VERSION_HEADER4 = "te$ -->";				
	public static final String APPLICATION = "ApplicationMessage";
	public static final String KEY = "Key";
	public static final String TRANSLATION = "Translation";
	/**
	 * Built from KEY and APPLICATION, so renaming either element also changes its matching closing
	 * tag.
	 */
	public static final String END_KEY = "</" + KEY + ">";
	public static final String END_APPLICATION = "</" + APPLICATION + ">";
	public static final String APP = "app";
	public static final String KEYNAME = "name";
	public static final String ENGLISH = "eng";
	public static final String REVISION = "revision";
	public static final String LANGUAGE = "lang";
	public static final String TEXT = "text";		
	public static final String USERNAME = "svnuser";
	public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Each publish line ends with a newline, so the lines can be concatenated straight into one
	 * multi-line text.
	 */
	public static final String PUBLISH_CALL_NUM = "call=rosetta\n";
	public static final String PUBLISH_CALL_HEADER = "proj=Translation Station call\n";
	public static final String SUPPRESS_PD_EMAIL = "suppressLogging=PD_ALERT_EMAIL\n";
	public static final String JIRA_ID = "jiraid=rosetta\n"; 
}

package com.taltalix.commandline;

public class Constants {
	static final String FILEINFO_ENV_VAR_NAME = "FILEINFO";
	static final String IIIDB_ENV_VAR_NAME = "IIIDB";
	
	// The prefix and suffix of a sql configuration file name. The
	// caller supplies the middle part of the name, for example 'iii', or
	// 'admin'; combine it with these two constants, and you get the
	// full name of a sql configuration file.
	static final String SQLCONFIGFILE_PREFIX = "sql.";
	static final String SQLCONFIGFILE_SUFFIX = ".conf";
	
	// Where to find sql config files relative to the IIIDB directory.
	static final String DEFAULT_SQLCONFIG_FOLDER_NAME = "sqlconfig";
	
	// The default logical database name.
	static final String DEFAULT_LOGICAL_DB_NAME = "iii";

	// The key that holds the name of the sqlconfig dir.
	static final String SQLCONFIGDIR_KEY = "sqlconfigdir";
	
	// The name of the system property that a caller can use to specify
	// the path to the folder that our sql config files are in.
	static final String SYSPROP_SQL_CONFIG_DIR = "com.taltalix.sql.config.dir";
	
	// These can be returned from the top-level main method to
	// indicate normal, or erroneous, exit.
	public final static int STD_EXIT = 0;
	public final static int ERR_EXIT = 1;

	// The name of the bean that holds the datasource.
	static final String BEAN_NAME_DATASOURCE = "dataSource";

}

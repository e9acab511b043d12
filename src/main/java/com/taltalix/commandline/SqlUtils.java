package com.taltalix.commandline;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;
import com.taltalix.blackboard.bbCommonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlUtils {
	
	/**
	 * This system property holds the logical part of a SQL-config filename;
	 * the value does not include the path, prefix or suffix.
	 * For example the logical name 'admin' implies the file name 'sql.admin.conf'
	 */
	public static final String SYSPROP_SQL_LOGICAL_NAME = "com.taltalix.sql.sqlLogicalName";

	private SqlUtils() {
		// Don't instantiate.
		}




	/**
	 * Finds a SQL config file using logicalDbName, returns a string
	 * containing the qualified path to the file.
	 * 
	 * <p> If caller passes in a null value for logicalDbName, this
     * method
	 * defaults to Constants.DEFAULT_LOGICAL_DB_NAME.
	 * 
	 * @param logicalDbName	a string whose value is the part of
     * the SQl config
	 * filename that represents the logical type of the database.
     *
     * @throws SqlConfigException if the caller's SQl config instructions are incorrect.
     *
     * @throws IOException  if the SQl config instructions are correct, but something
     * is wrong with the configuration files themselves.
	 *
	 */
	public static String findSqlConfigFilename(String logicalDbName)
								throws SqlConfigException, IOException {
	    if (logicalDbName == null) {
		    logicalDbName = Constants.DEFAULT_LOGICAL_DB_NAME;
	    }
	    String sqlConfigFilePathname;
	    String sqlConfigFolderPathname =
			    System.getProperty(Constants.SYSPROP_SQL_CONFIG_DIR);
	    if (sqlConfigFolderPathname != null &&
			    sqlConfigFolderPathname.length() > 0) {
		    // In this scenario, the caller does not need to set the
		    // IIIDB or FILEINFO environment variables. The system
		    // property holds the complete pathname of the sqlconfig folder.
		    sqlConfigFilePathname =
				    buildPathname(sqlConfigFolderPathname, null,
						    logicalDbName);
	    }
	    else {
		    // The caller did not supply the name of the sqlconfig
		    // folder in a system property, so look in the map file.
		    Map<String, String> configMap = loadConfigMapFile();
		    // A non-null value is the name of the sql config file
		    // registered in the map file. If it is null, the default
		    // name, sql.<logicalDbName>.conf, is used.
		    String sqlConfigFileName = findSqlConfigFileName(
				    configMap, logicalDbName);
		    if (sqlConfigFileName != null) {
			    // If the file-name is already complete, don't
			    // combine it with any folder.
			    if (isCompletePath(sqlConfigFileName)) {
				    sqlConfigFilePathname = sqlConfigFileName;
			    }
			    // Otherwise it is relative to IIIDB.
			    else {
				    sqlConfigFilePathname = buildPathname(
						    getEnv(Constants.IIIDB_ENV_VAR_NAME),
						    sqlConfigFileName, null);
			    }
		    }
		    else {
			    // If the config map doesn't have an entry for
			    // this specific SQL config file, then we'll look in
			    // the config-folder entry or use the default value
			    // of IIIDB plus sqlconfig.
			    sqlConfigFolderPathname = findSqlConfigFolderPathname(
					    configMap, logicalDbName);
			    sqlConfigFilePathname = buildPathname(
					    sqlConfigFolderPathname, sqlConfigFileName,
					    logicalDbName);
		    }
	    }
	    return sqlConfigFilePathname;
    }

	/**
	 * Finds the SQL config file for the caller's logical name, and returns
	 * a File object that represents its path.
	 *
	 * @throws SqlConfigException if the file cannot be found or read.
	 */
	public static File findSqlConfig(String logicalDbName)
                   throws SqlConfigException, IOException {
        String sqlConfigFilePathname = findSqlConfigFilename(logicalDbName);
		File sqlConfigFile = new File(sqlConfigFilePathname);
		confirmFileExistence(sqlConfigFile,
		 "The expected SQL config file location, ");
		return sqlConfigFile;
    }

	/**
	 * Returns a stream that contains the contents of the sql config file,
	 * with any encrypted passwords decrypted.
	 * @param confFile	a reference to the file you want to read
	 * @return   	a stream of the file's contents, encoded as UTF-8
	 *
	 */
	public static InputStream openSqlConfig(File confFile)
				 throws SqlConfigException, IOException {
		String s = parseConfFile(confFile);
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
		}
	
	/**
	 * Finds the sql config file for a logical name and returns its
	 * contents, with any encrypted passwords decrypted, in a stream.
	 * @param logicalName	the logical name of the file you want to read
	 * @return   	a stream of the file's contents
     *
     * @throws SqlConfigException if the caller's SQl config instructions are incorrect.
     *
     * @throws IOException  if the SQl config instructions are correct, but something
     * is wrong with the configuration files themselves.
	 *
	 */
	public static InputStream openSqlConfig(String logicalName)
				 throws SqlConfigException, IOException {
		File confFile = findSqlConfig(logicalName);
		if (!isQuiet) {
			System.out.println("SQL config found at " +
				confFile.getAbsolutePath());
		}
		String s = parseConfFile(confFile);

		return new ByteArrayInputStream(s.getBytes());
		}

	private static boolean isQuiet = false;
	public static void setQuiet(boolean isQuiet) {
		SqlUtils.isQuiet = isQuiet;
	}
	
	/**
	 * This method is used to decrypt any passwords found in the sql.xxxx.conf file
	 * _IF_ the file is encrypted.  It checks for the &quot;encrypted&quot; line in the
	 * sql.xxxx.conf file and for any password lines that need to be decrypted.
     * Comment lines and the &quot;encrypted&quot; line are dropped.
     * Then it returns the resulting, decrypted String.
	 *
     * @param sqlConfigFile  the SQL config file for reading and decrypting
     * @throws FileNotFoundException when the file is not found
     * @throws  IOException when the file cannot be read
     * @throws SqlConfigException when the file is detected to be wrong in some way
	 */
	private static String parseConfFile(File sqlConfigFile) 
		throws FileNotFoundException, IOException, SqlConfigException {
		boolean isEncrypted = false;
		BufferedReader reader =
            new BufferedReader(new FileReader(sqlConfigFile));
		StringWriter out = new StringWriter();
		String line = null;
		try {
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("#") && !line.startsWith("!")) {
				String[] tokens = line.split("=", 2);
				if (tokens[0].equalsIgnoreCase("encrypted")) {
					isEncrypted = tokens[1].equalsIgnoreCase("true");
					}
				else {
					if (tokens[0].endsWith("_password") && isEncrypted) {
						tokens[1] = bbCommonUtil.decrypt(tokens[1]);
						out.write(tokens[0] + "=" + tokens[1] + "\n");
						}
					else {
						out.write(line + "\n");
						}
					}
				}
			}
		}
		finally {
		try {
			reader.close();
			}
		catch (IOException e)  {
			//ignore
			}
		}
		return out.getBuffer().toString();
	}


	private static void confirmFileExistence(File sqlConfigFile, String errMsgPrefix)
    																		 throws SqlConfigException {
		// Validate the complete path as a single unit, regardless of
		// how it was put together.
		if (!sqlConfigFile.exists()) {
            throw new SqlConfigException(errMsgPrefix + "'" + sqlConfigFile.getAbsolutePath() +
															"', cannot be found.");
		}
		if (!sqlConfigFile.canRead()) {
			throw new SqlConfigException(errMsgPrefix + "'" +
					sqlConfigFile.getAbsolutePath() + "', cannot be read.");
		}
		if (!sqlConfigFile.isFile()) {
			throw new SqlConfigException(errMsgPrefix + "'" +
					sqlConfigFile.getAbsolutePath() + "', points to a folder, not a file.");
		}
	}

	private static String buildPathname(String sqlConfigFolderPathname,
									  String sqlConfigFileName,
									  String logicalDbName) {
		String sqlConfigFilePathname;
		if (sqlConfigFileName != null) {
			// If the filename is fully qualified, then leave it just
			// as it was; otherwise place it in the specified
			// folder.
			if (isCompletePath(sqlConfigFileName)) {
				sqlConfigFilePathname = sqlConfigFileName;
			}
			else {
				sqlConfigFilePathname = sqlConfigFolderPathname + File.separatorChar +
														sqlConfigFileName;
			}
		}
		else {
			sqlConfigFilePathname = sqlConfigFolderPathname +
					File.separator + Constants.SQLCONFIGFILE_PREFIX + 
					logicalDbName + Constants.SQLCONFIGFILE_SUFFIX;
		}
		return sqlConfigFilePathname;
	}

	
	/**
	 * Returns true if the path starts with / or a digit or a period,
	 * meaning it is used as it is rather than combined with a folder.
	 * Null and empty paths are not complete.
	 */
	private static boolean isCompletePath(String path) {
		boolean isCompletePath;
		if (path == null || path.length() == 0) {
			isCompletePath = false;
		}
		else {
			char firstCharInFileName = path.charAt(0);
			if (firstCharInFileName == '.' || firstCharInFileName == '/' ||
                                                          Character.isDigit(firstCharInFileName)) {
				isCompletePath = true;
			}
			else {
				// A plain name is relative to some folder.
				isCompletePath = false;
			}
		}
		return isCompletePath;
	}

	private static Map<String, String> loadConfigMapFile() throws IOException, SqlConfigException {
		Map<String, String> configMap = new HashMap<String, String>();
		String mapFilePath = getEnv(Constants.FILEINFO_ENV_VAR_NAME);
		File mapFile = new File(mapFilePath);
		confirmFileExistence(mapFile, "The " + Constants.FILEINFO_ENV_VAR_NAME +
			" environment variable should hold the location of the file that we use " +
			"to look up the location of our SQL config files. The current value of that variable, ");
		BufferedReader reader =
			new BufferedReader(new FileReader(mapFile));
		try {
			// Read the lines one by one; skip empty lines and comments,
			// and map the first pipe-separated field to the second.
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				String [] tokens = line.split("\\|");
				if (tokens.length >= 2) {
					configMap.put(tokens[0], tokens[1]);
				}
			}
		}
		finally {
			try {
				reader.close();
			}
			catch (IOException e) {
				// The fact that we can't close a perfectly good
				// stream should have no effect on the quality of
				// information returned by an otherwise successful
				// call to loadConfigMapFile().
			}
		}
		return configMap;
	}

	private static String findSqlConfigFolderPathname(Map<String, String> configMap,
                                                      String logicalDbName)
                                                      throws SqlConfigException {
		String sqlConfigFolderPathname;
		String sqlconfigdirValue = configMap.get(Constants.SQLCONFIGDIR_KEY);
		if (sqlconfigdirValue != null) {
			String sqlConfigFolderName =
				substituteEnvironmentVariables(sqlconfigdirValue);
			// A folder name that is not a complete path is relative
			// to IIIDB.
			sqlConfigFolderPathname = buildPathname(getEnv(Constants.IIIDB_ENV_VAR_NAME),
					sqlConfigFolderName, logicalDbName);
		}
		else {
			// Use IIIDB plus sqlconfig.
			sqlConfigFolderPathname =
				buildPathname(getEnv(Constants.IIIDB_ENV_VAR_NAME),
					Constants.DEFAULT_SQLCONFIG_FOLDER_NAME,
					logicalDbName);
		}
		return sqlConfigFolderPathname;
	}

	/**
	 * Replaces each $NAME in the string with the value of the environment
	 * variable NAME (or nothing if it is not set). A backslash copies
	 * the character after it literally.
	 * 
     * @param inStr  a String that may contain environment variable references
     *
     * @return The substituted String
     *
     * @throws NullPointerException if the caller passes a null pointer
     *
	 */
	private static String substituteEnvironmentVariables(String inStr) {
		StringBuffer outStr = new StringBuffer();
		if (inStr == null) {
			throw new NullPointerException(
				"substituteEnvironmentVariables() must " +
				"receive a non-NULL string.");
		}
		// Nothing to substitute.
		if (inStr.indexOf((int) '$') == -1) {
			return inStr;
		}
		for (int i=0; i<inStr.length(); i++) {
			char inChar = inStr.charAt(i);
			switch(inChar) {
			case '$':
				String envVarName = getEnvVarName(inStr, i);
				String envVarValue = System.getenv(envVarName);
				// If there is not such variable, then blank out the part
				// of the user-defined string that held it.
				outStr.append(envVarValue == null ? "" : envVarValue);
				i += envVarName.length();
				break;
			case '\\' :
				// This is an escape char, so skip over it and copy
				// the next character into the buffer as it is.
				i++;
				outStr.append(inStr.charAt(i));
				break;
			default:
				outStr.append(inChar);
				break;
			}
		}
		return outStr.toString();
	}

	/**
	 * Returns the run of letters that follows the dollar sign.
	 * @param str
	 * @param dollarSignIndex	zero-relative index of the dollar sign in
	 * 							in the caller's string.
	 * @return	a String containing the name of the environment variable
	 */
	private static String getEnvVarName(String str, int dollarSignIndex) {
		int nextCharIndex = dollarSignIndex + 1;
		StringBuffer envVarName = new StringBuffer();
		Character nextChar;
		while (nextCharIndex < str.length() &&
				Character.isLetter(nextChar = Character.valueOf(str.charAt(nextCharIndex++)))) {
				envVarName.append(nextChar);
		}
		return envVarName.toString();
	}
	
	private static String buildSqlConfigFileKey(String logicalDbName) {
		String sqlConfigFileKey =
			Constants.SQLCONFIGFILE_PREFIX + logicalDbName +
			Constants.SQLCONFIGFILE_SUFFIX;
		return sqlConfigFileKey;
	}

	/**
	 * Returns the sql config file name registered in the map file for
	 * this logical name, with environment variables substituted, or null
	 * if there is no entry.
	 */
	private static String findSqlConfigFileName(Map<String, String> configMap,
												String logicalDbName) {
		String sqlConfigFileName = null;
		String sqlConfigFileKey = buildSqlConfigFileKey(logicalDbName);
		String sqlConfigFileValue = configMap.get(sqlConfigFileKey);
		if (sqlConfigFileValue != null) {
			sqlConfigFileName =
				substituteEnvironmentVariables(sqlConfigFileValue);
		}
		return sqlConfigFileName;
	}
	
	private static String getEnv(String envVarName) throws SqlConfigException {
		String val = System.getenv(envVarName);
		if (val == null) {
			throw new SqlConfigException(
				"Your '" + envVarName + " 'environment variable is not set." +
				" This makes it impossible to find your SQL configuration." +
				" Please contact Example Systems for more information.");
		}
		return val;
	}
	
    /**
	 * <p>Joins values from the specified sqlConfig configuration file {@code
	 * logicalName} into a String value delimited by the specified {@code separator}
	 * in the same order as the {@code names}. Missing values are empty, and
	 * values whose names contain "password" are URL-encoded.
	 *
     * @throws SqlConfigException if the caller's SQl config instructions are incorrect.
     *
     * @throws IOException  if the SQl config instructions are correct, but something
     * is wrong with the configuration files themselves.
     *
	 */
	public static String joinValues(String logicalName, String separator, String... names)
                                                                    throws SqlConfigException, IOException {
		InputStream in = openSqlConfig(logicalName);
		Map<String, String> valuesByName = CharStreams.readLines(new InputStreamReader(in),
                                                                              new NameValueProcessor());
		List<String> values = Lists.newArrayList();
		for (String name : names) {
			String value = Optional.fromNullable(valuesByName.get(name)).or("");
			values.add(name.contains("password") ? URLEncoder.encode(value) : value);
		}
		return Joiner.on(separator).join(values);
	}

	private static class NameValueProcessor implements LineProcessor<Map<String, String>> {

		private final Map<String, String> lastValues = new HashMap<String, String>();

		@Override
		public Map<String, String> getResult() {
			return ImmutableMap.copyOf(lastValues);
		}

		@Override
		public boolean processLine(String line) {
			if (!line.startsWith("#") && line.contains("=")) {
				// Split on the first occurrence of "=" so right-side
				// strings may contain their own "=" literally.
				int i = line.indexOf('=');
				lastValues.put(line.substring(0, i), line.substring(i + 1));
			}
			return true;
		}
	}



}

package com.taltalix.commandline;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 
 * Loads itself with the configuration information found in the
 * SQL configuration file, then uses that information to create a bean
 * definition representing the choices that Spring should use when it creates
 * our datasource. After you call loadBeanDefinition(), you can call the
 * getter methods to read other settings we discovered.
 *
 */
public class DataSourceBeanLoader {

	private String appName;
	private String sqlLogicalName;
	private List<String> schemaNames;
	private File sqlConfigFile;
	
	// Valid settings for the appName property in the SQL config file.
	// They control whether the application may run against the
	// configured database.
	private static final String HOST_RESTRICTION_ALLOW = "allow";
	private static final String HOST_RESTRICTION_DISALLOW = "disallow";
	private static final String HOST_RESTRICTION_DEFAULT = "default";
	
	public DataSourceBeanLoader(String appName, String sqlLogicalName) {
		this.appName = appName;
		this.sqlLogicalName = sqlLogicalName;
	}
	
	/**
	 * Loads this instance with database configuration options. The options
	 * are loaded from the sql config file for this loader's logical name.
	 * If the logical name is 'admin,' for example, then the loader will search
	 * for a file whose name matches the following pattern: sql.admin.conf
	 * 
	 * <p> Once loadBeanDefinition has been called, the caller can
	 * retrieve the list of schema names and the sql config file that
	 * was read.
	 *
	 * @return the bean definition for the datasource
	 */
	public Map<String, Object> loadBeanDefinition() throws IOException,
								 SqlConfigException {
		Properties dataSourceConfig = new Properties();
		
		// findSqlConfig() throws an exception if the file doesn't exist.
		sqlConfigFile = SqlUtils.findSqlConfig(sqlLogicalName);
		System.out.println("SQL config found at " +
				sqlConfigFile.getAbsolutePath());
		
		// Read the config file, with any encrypted passwords decrypted.
		InputStream sqlConfigStream = SqlUtils.openSqlConfig(sqlConfigFile);
		try {
			dataSourceConfig.load(sqlConfigStream);
		}
		finally {
			sqlConfigStream.close();
		}
		return createBeanDefinition(dataSourceConfig, sqlConfigFile);
	}
	
	/**
	 * Takes the configuration in sqlConfigProps and uses it to configure
	 * a Spring data source.
	 * @param sqlConfigProps	the properties read from the sql config file
	 * @param sqlConfigFile	the sql config file, used in error messages
	 * @return the bean definition for the datasource
	 * @throws IOException
	 * @throws SqlConfigException if the host restriction forbids this run
	 */
	protected Map<String, Object> createBeanDefinition(Properties sqlConfigProps,
			File sqlConfigFile) throws IOException, SqlConfigException {
		Map<String, Object> bean = new HashMap<String, Object>();
		
		// Create the bean for Spring to build our datasource.
		String beanName = Constants.BEAN_NAME_DATASOURCE;
		bean.put(beanName + ".(class)",
			"org.springframework.jdbc.datasource.DriverManagerDataSource");

		String vendor = sqlConfigProps.getProperty("vendor", "postgresql");
		String driverClassname;
		if (vendor.equals("postgresql")) {
			driverClassname = "org.postgresql.Driver";
		}
		else {
			// Default to PostgreSQL.
			vendor = "postgresql";
			driverClassname = "org.postgresql.Driver";
		}
		
		bean.put(beanName + ".driverClassName", driverClassname);
		
		String host = sqlConfigProps.getProperty("host", "localhost");
		String databaseName = sqlConfigProps.getProperty("database", "mil");

		// Does the sqlconfig file allow this run of dbupgrade?
		String hostRestriction = sqlConfigProps.getProperty(
				appName, HOST_RESTRICTION_DEFAULT);

		schemaNames = loadSchemaNames(sqlConfigProps);

		// Compose the connection URL of our main database.
		StringBuffer connBuf = new StringBuffer();
		connBuf.append("jdbc:");
		connBuf.append(vendor);
		connBuf.append("://");
		connBuf.append(host);
		connBuf.append(":");
		connBuf.append(sqlConfigProps.getProperty("port", "3306"));
		connBuf.append("/");
		connBuf.append(databaseName);
		connBuf.append("?");
		connBuf.append("characterEncoding=UTF-8" +
			"&autoReconnect=true");
		
		// 'disallow' always refuses to run. 'default' refuses to run against
		// a database that is not on localhost, unless its name ends in
		// '_junk'. 'allow' always runs. Any other value is rejected.
		if (HOST_RESTRICTION_DISALLOW.equals(hostRestriction)) {
			throw new SqlConfigException("This machine is currently configured to prevent " +
					"dbupgrade" + " from\n" +
					"running. If this is inappropriate, you can either change the\n" +
					"value of the '" + appName + "' property in the\n" +
					"'" + sqlConfigFile.getAbsolutePath() + "' file to '" +
						HOST_RESTRICTION_ALLOW + "'\n" +
					"(if you need to upgrade production database on other machines),\n" +
					"or remove that property completely (if you only need to\n" +
					"upgrade production databases on this machine, or '_junk'\n" +
					"databases on other machines).");
		}
		else if (HOST_RESTRICTION_DEFAULT.equals(hostRestriction)) {
			if (!host.equals("localhost") && !databaseName.endsWith("_junk")) {
				throw new SqlConfigException("This machine is currently configured to prevent " +
						"dbupgrade" + " from\n" +
						"running against a database whose host-name is not 'localhost'.\n" +
						"The only exception to this rule is for test-only databases,\n" +
						"whose names always end with '_junk'. This database, whose name\n" +
						"is '" + databaseName + "' and whose host-name is '" + host + "',\n" +
						"does not meet either of those criteria.\n" +
						"If this is inappropriate, you can set the value of the '" + appName + "'\n" +
						"property in the '" + sqlConfigFile.getAbsolutePath() + "'\n" +
						"file to '" + HOST_RESTRICTION_ALLOW + "'.");
			}
		}
		else if (!HOST_RESTRICTION_ALLOW.equals(hostRestriction)) {
			throw new SqlConfigException("The '" + appName + "' property in the '" +
					sqlConfigFile.getAbsolutePath() + "'\n" +
					"file can take one of the following values (without the\n" +
					"enclosing quotes): '" + HOST_RESTRICTION_DEFAULT +
					"', '" + HOST_RESTRICTION_ALLOW + "', or '" + 
					HOST_RESTRICTION_DISALLOW + "'.\n" +
					"The current value of this property, '" + hostRestriction +
						"', is not allowed.");
		}
		
		// Remote connections use SSL, with the server certificate and
		// host name verified.
		if (!host.equals("localhost")) {
			connBuf.append("&").append("ssl=true");
			connBuf.append("&").append("sslmode=").
				append("verify-full");
		}
		bean.put(beanName + ".url", connBuf.toString());
		
		String username =
			sqlConfigProps.getProperty("root_username");
		String password =
			sqlConfigProps.getProperty("root_password");
		
		bean.put(beanName + ".username", username);
		bean.put(beanName + ".password", password);
		
		return bean;
	}

	/**
	 * Returns a newly-allocated list that contains all of the
	 * schema names from the comma-separated 'schemas' property.
	 * If the property is missing, the list is empty. The order in
	 * which the names appear in this list is the order in which they
	 * appeared in the configuration file.
	 * @param sqlConfigProps the Properties object read from the
	 * sql config file.
	 * @return List of schemas, in the configured order.
	 */
	private List<String> loadSchemaNames(Properties sqlConfigProps) {
		List<String> schemaNames = new ArrayList<String>();
		String commaSeparatedSchemaNames =
			sqlConfigProps.getProperty("schemas", "");
		StringTokenizer tokenizer =
			new StringTokenizer(commaSeparatedSchemaNames, ",");
		while (tokenizer.hasMoreTokens()) {
			schemaNames.add(tokenizer.nextToken());
		}
		return schemaNames;
	}

	/**
	 * Returns the schema names read by loadBeanDefinition().
	 * @return The schema names from the sql config file
	 * @throws	IllegalStateException	if this method is called
	 * before loadBeanDefinition().
	 */
	public List<String> getSchemaNames() {
		if (schemaNames == null) {
			throw new IllegalStateException(
				"It's illegal to call DataSourceBeanLoader." +
				"getSchemaNames() before calling " +
				"DataSourceBeanLoader.loadBeanDefinition().");
		}
		return schemaNames;
	}

	/**
	 * Returns the sql config file found by loadBeanDefinition().
	 * @return The sql config file we ended up reading
	 * @throws	IllegalStateException	if this method is called
	 * before loadBeanDefinition().
	 */
	public File getSqlConfigFile() {
		if (sqlConfigFile == null) {
			throw new IllegalStateException(
				"It's illegal to call DataSourceBeanLoader" +
				".getSqlConfigFile() before calling " +
				"DataSourceBeanLoader.loadBeanDefinition().");
		}
		return sqlConfigFile;
	}
}

package com.taltalix.dataservice.config;

import com.taltalix.commandline.SqlConfigException;
import com.taltalix.commandline.SqlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.PropertiesBeanDefinitionReader;

/**
 * Generates Spring bean definitions for a <code>dataSource</code> bean from a Properties
 * object. The resulting definitions can either be registered with a Spring
 * <code>BeanDefinitionRegistry</code> or loaded once into a {@link DataSourceBean}.
 * <p>
 * Keys of the form <code>com.taltalix.datasource.xxx</code> override the default data source
 * setting <code>xxx</code>. The following sub-keys are consumed here and not passed on:
 * <li/> <code>config</code> - logical name of the sql config to read connection settings from
 * <li/> <code>access</code> - access mode whose credentials are used;
 *              default to <code>update</code>
 * <li/> <code>id</code>, <code>sqlConfig</code> - ignored
 * <p>
 * All other sub-keys (e.g. <code>maxActive</code>, <code>maxIdle</code>, <code>maxWait</code>,
 * <code>validationQuery</code>, <code>timeBetweenEvictionRunsMillis</code>) are set on the
 * data source as is.
 * </p>
 */
public class DataSourceBeanLoader {
    public static final String READ_ONLY_MODE = "read";
    public static final String UPDATE_MODE = "update";

    public static final Logger logger = Logger.getLogger(DataSourceBeanLoader.class);

    /** logical DB used by the last bean definitions created */
    public static String LogicalDB = null;

    private String applicationName;
    private String dfltAccessMode = UPDATE_MODE;

    public String getApplicationName() { return applicationName; }
    public void setApplicationName(String applicationName) { this.applicationName = applicationName; }

    public void setConfigDir(File configDir) { }
    public void setDefaultAccessMode(String accessMode) { this.dfltAccessMode = accessMode; }

    /**
     * Fixed name that prefixes every generated key, e.g. "dataSource.url". It is final so
     * getDefaultBeanName() always gives the same name.
     */
    public final String getBeanName() {
        return "dataSource";
    }

    public static final String getDefaultBeanName() {
        return new DataSourceBeanLoader().getBeanName();
    }

    /**
     * Returns a flat Spring properties map, e.g. "dataSource.(class)" and "dataSource.maxActive".
     * Each call reads the sql config again and overwrites the static LogicalDB.
     */
    public Map<String, String> loadBeanDefinitions(Properties props) throws IOException, SqlConfigException {
        // Read datasource keys; they override the default pool settings
        return createBeanDefinitions(parseDataSourceDefinitions(props));
    }

    public DataSourceBean load(Properties props) throws IOException, SqlConfigException {
        Map<String,String> data = loadBeanDefinitions(props);
        return new DataSourceBean(data,getBeanName());
    }

    /**
     * createBeanDefinitions always adds a class entry, so the map is never empty here. After
     * registering, close is set as the destroy method of whatever definition the registry holds
     * under the bean name. If there is none, an AssertionError is thrown instead of a checked
     * exception.
     */
    public void loadBeanDefinitions(Properties props, BeanDefinitionRegistry reg) throws IOException, SqlConfigException {
        // Read datasource keys; they override the default pool settings
        Map<String,String> dataSourceDefinitions = parseDataSourceDefinitions(props);

        Map<String,String> map = createBeanDefinitions(dataSourceDefinitions);
        if (!map.isEmpty()) {
            PropertiesBeanDefinitionReader propReader = new PropertiesBeanDefinitionReader(reg);

            int beanCnt = propReader.registerBeanDefinitions(map);
            logger.info("Read " + beanCnt + " data source beans...");
        }

        try {
            AbstractBeanDefinition beanDef = (AbstractBeanDefinition) reg.getBeanDefinition(getBeanName());
            beanDef.setDestroyMethodName("close");
        }
        catch (NoSuchBeanDefinitionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the Properties object and returns a Map containing the data source
     * settings. Keys of the form <code>com.taltalix.datasource.xxx</code> are returned
     * with <code>xxx</code> as the key.
     */
    protected Map<String,String> parseDataSourceDefinitions(Properties props) throws IOException {
        Map<String,String> dataSourceDefinitions = new HashMap<String,String>();

        // Everything after the prefix becomes the key, dots included:
        // "com.taltalix.datasource.maxActive" gives "maxActive" and "com.taltalix.datasource.a.b" gives
        // "a.b". Keys without the prefix are skipped.
        Pattern dataSourcePtn = Pattern.compile("^com\\.taltalix\\.datasource\\.(.*)");

        String sPropertyName;
        Matcher m;
        // Entries held in props and in its defaults (the system properties) are both seen.
        for (Iterator iterator = props.stringPropertyNames().iterator(); iterator.hasNext();) {
            sPropertyName = iterator.next().toString();

            m = dataSourcePtn.matcher(sPropertyName);
            if (m.matches()) {
                String sDataSourceName = m.group(1);
                dataSourceDefinitions.put(sDataSourceName, props.getProperty(sPropertyName));
            }
        }

        return dataSourceDefinitions;
    }

    /**
     * Generates the Spring bean definition from the given data source settings.
     * The connection URL, driver and credentials are taken from the sql config
     * named by the <code>config</code> setting; the user id and password are those
     * of the <code>access</code> mode, empty if not found.
     * All other settings are added to the bean definition as is.
     * The bean class is either <code>OriginAwareDataSource</code> or DBCP's
     * <code>BasicDataSource</code>.
     * @see javax.sql.DataSource
     * @see org.apache.commons.dbcp.BasicDataSource
     */
    protected Map<String,String> createBeanDefinitions(Map<String,String> dataSourceDefinitions) throws IOException, SqlConfigException  {
        Map<String,String> beanMap = new HashMap<String,String>();

        // Default pool settings
        Map<String,String> dataSourceMap = new HashMap<String,String>();
        // Defaults come first so that any override put below replaces them. "access" is among
        // them, so the access mode is never null.
        dataSourceMap.put("access", dfltAccessMode);
        dataSourceMap.put("maxActive", "100");
        dataSourceMap.put("maxIdle", "30");
        dataSourceMap.put("maxWait", "10000");
        dataSourceMap.put("validationQuery", "SELECT 1");
        dataSourceMap.put("testOnBorrow", "true");
        dataSourceMap.put("testWhileIdle", "true");
        dataSourceMap.put("timeBetweenEvictionRunsMillis", "3600000");
        dataSourceMap.put("minEvictableIdleTimeMillis", "60000");

        // An override key that is not a default is still added, and the last loop turns it into a
        // bean property.
        for (String propName : dataSourceDefinitions.keySet()) {
            String sValue = dataSourceDefinitions.get(propName);
            dataSourceMap.put(propName, sValue);
            logger.info("Overriding default " + propName + " with " + sValue);
        }

        logger.info("DataSource = " + dataSourceMap);

        // access mode selects the credentials read from the sql config
        String accessMode = dataSourceMap.get("access");

        // Falls back to the com.taltalix.sql.sqlLogicalName system property. If neither is set, the log
        // shows "iii" and null is passed on to SqlUtils.openSqlConfig as is.
        LogicalDB = dataSourceMap.get("config");
        if (LogicalDB == null) LogicalDB = System.getProperty("com.taltalix.sql.sqlLogicalName");
        logger.info("Using logical DB = " + (LogicalDB != null ? LogicalDB : "iii"));

        Properties sqlConfigProps = new Properties();
        InputStream sqlConfigIn = SqlUtils.openSqlConfig(LogicalDB);
        try {
            sqlConfigProps.load(sqlConfigIn);
        }
        finally {
            sqlConfigIn.close();
        }

        String beanName = getBeanName();
        // A missing key, or "true" in any case, selects OriginAwareDataSource. Any other value
        // selects BasicDataSource.
        boolean modifyApplicationName = sqlConfigProps.getProperty("log_application_name", "true").equalsIgnoreCase("true");

        String beanDef = modifyApplicationName ? "com.taltalix.dataservice.config.OriginAwareDataSource" : "org.apache.commons.dbcp.BasicDataSource";
        beanMap.put(beanName + ".(class)", beanDef);

        //=============================================================
        // Build connection string
        //
        String vendor = sqlConfigProps.getProperty("vendor", "postgresql");
        String driverClassname = null;
        if (vendor.equals("postgresql")) {
            driverClassname = "org.postgresql.Driver";
        } 
        else if (vendor.equals("mysql")) {
            driverClassname = "org.gjt.mm.mysql.Driver";
        } 
        else {
            // An unknown vendor is rewritten to postgresql so that the URL scheme matches the
            // driver.
            vendor = "postgresql";
            driverClassname = "org.postgresql.Driver";
        }

        beanMap.put(beanName + ".driverClassName", driverClassname);

        String host = sqlConfigProps.getProperty("host", "localhost");
        String appName = LifecycleAid.lookUpJContainerId(applicationName);
        if (modifyApplicationName) {
            // Only set when OriginAwareDataSource is the chosen class. appName may be null when
            // neither the JNDI id nor applicationName is set.
            beanMap.put(beanName + ".baseApplicationName", appName);
        }
        StringBuilder connBuf = new StringBuilder();
        connBuf.append("jdbc:").append(vendor).
                append("://").append(host).
                append(":").append(sqlConfigProps.getProperty("port", "3306")).
                append("/").append(sqlConfigProps.getProperty("database", "mil")).
                append("?").append("characterEncoding=UTF-8").
                append("&").append("autoReconnect=true");

        // the application name is only passed to postgres
        if (vendor.equals("postgresql") && appName != null) {
            connBuf.append("&").append("ApplicationName=").append(appName);
        }

        // Only for postgres on a host other than exactly "localhost". ssl_required must be exactly
        // "true", which is case-sensitive, unlike log_application_name.
        String sslRequired = sqlConfigProps.getProperty("ssl_required", "true");
        if (vendor.equals("postgresql") && (host.equals("localhost") == false) &&
            sslRequired.equals("true")) {
            connBuf.append("&").append("ssl=true");
        }

        beanMap.put(beanName + ".url", connBuf.toString());
        // Credentials are looked up by access mode, e.g. "read" uses read_username and
        // read_password. A missing key gives an empty string.
        beanMap.put(beanName + ".username", sqlConfigProps.getProperty(accessMode + "_username", ""));
        beanMap.put(beanName + ".password", sqlConfigProps.getProperty(accessMode + "_password", ""));

        // Load user-add settings which are added as is to datasource
        for (String propName : dataSourceMap.keySet()) {
            // These tags were already used by the previous section
            if (!propName.equals("id") && !propName.equals("config") &&
                !propName.equals("sqlConfig") && !propName.equals("access")) {
                // This runs after url, username and password are put, so a setting with one of
                // those names, or driverClassName, replaces the value derived from the sql config.
                beanMap.put(beanName + "." + propName, dataSourceMap.get(propName));
            }
        }

        return beanMap;
    }

    /** wraps the bean definition */
    public static class DataSourceBean {
        /**
         * Holds the given map itself. The getters return null unless the map was built with this
         * bean name.
         */
        private final Map<String,String> properties;
        private final String beanName;

        public DataSourceBean(final Map<String,String> data, final String name) {
            this.properties = data;
            this.beanName = name;
        }

        public String getUserName() { return properties.get(beanName + ".username"); }
        public String getPassword() { return properties.get(beanName + ".password"); }
        public String getUrl() { return properties.get(beanName + ".url"); }
    }
}

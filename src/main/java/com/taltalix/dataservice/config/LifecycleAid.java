/*
 * Coordinates start-up and shutdown of the contexts that share one JVM. Static fields hold state
 * for this class, while JvmGlobal keeps a context count and once-only markers in system
 * properties, which are visible to all code in the JVM. aidContainerStartUp must run first, since
 * the aid stays disabled until it sets __isInTomcat; the first aided start-up in the JVM then
 * connects with root credentials to a local Postgres and cancels backends matching the container
 * id. On shutdown, queries of registered sessions are cancelled, the count goes down, and the last
 * context waits for live requests before marking the shutdown done.
 */
package com.taltalix.dataservice.config;

import com.google.common.io.Resources;
import com.taltalix.commandline.SqlConfigException;
import com.taltalix.junction.utils.RequestCounts;
import com.taltalix.util.Plural;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Random;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.hibernate.SessionException;
import org.hibernate.classic.Session;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;

/**
 * Aids start-up and shutdown of contexts running in one web container.
 * <p>
 * On the first context start-up in the JVM, postgres backends still left from a
 * previous instance of this container are cancelled (local databases only).
 * <p>
 * On context shutdown, the queries of all registered Hibernate sessions are
 * cancelled; when the last context shuts down, live requests are waited for.
 * <p>
 * Controlled by the EO property <code>ds_aid_lifecycle</code> (default on) and
 * only active within a Tomcat-managed context.
 */
public class LifecycleAid {

    private static final Logger logger = Logger.getLogger(LifecycleAid.class);

    /**
     * Read once when the class loads; later changes to the property have no effect.
     */
    private static final boolean __isEoEnabled = ServiceConfig.EOs.getBoolean("ds_aid_lifecycle", true);

    static { JvmGlobal.touch(); }

    // set once a context has started up
    private static volatile boolean __isInTomcat;

    /**
     * Set true when shutdown begins and back to false by the first aided start-up; reported by
     * isShuttingDown.
     */
    private static volatile boolean shuttingDown;

    // shutdown is aided at most once per context
    private static volatile boolean contextShutdownAidded;

    /**
     * Only static members; no instances.
     */
    private LifecycleAid() {}

    /** @return true when within a Tomcat managed context and the lifecycle aid is enabled */
    public static boolean isEnabled() { return __isEoEnabled && __isInTomcat; }

    /** @return true when not within a Tomcat-managed context and/or the lifecycle aid is disabled */
    public static boolean isDisabled() { return (!__isEoEnabled || !__isInTomcat); }

    /** @return true if during shutdown, usually during Tomcat shutdown */
    public static boolean isShuttingDown() { return shuttingDown; }

    public static void aidContainerStartUp() {
        // Only a call made while __isInTomcat is still false counts as a new context, so repeated
        // calls do not increment the count twice.
        final boolean isContextStart = !__isInTomcat;

        // Set before isDisabled is checked, since the enabled state depends on it.
        __isInTomcat = true;
        if (isDisabled()) return;

        // count contexts so shutdown can tell the last one
        if ( isContextStart ) JvmGlobal.incrementContextCount();

        // The count is raised before this check, so every context is counted, but only the first
        // in the JVM cancels backends.
        if ( JvmGlobal.alreadyAiddedForStartUp() ) return;

        logger.info("commencing aidded start-up sequence");

        shuttingDown = false;
        try { cancelPostgresQueries(); }
        finally {
            // Marked in finally, so a failed cancel is not retried by later contexts.
            JvmGlobal.markContainerStartUp();
        }
    }

    public static void aidContainerShutdown() {
        if (isDisabled()) return;

        // Static flag, so a repeated shutdown call in this class does nothing.
        if (contextShutdownAidded) return;

        // the container shutdown has already been aided
        if ( JvmGlobal.alreadyAiddedForShutdown() ) return;

        // Set before cancelling, so isShuttingDown is already true while queries are cancelled.
        shuttingDown = true;

        logShutdownAid();

        try {
            cancelSessionQueries();
        }
        finally {
            // In finally so the count drops even if cancelling throws; with two contexts the count
            // goes 2 to 1, then 1 to 0 on the second shutdown, which makes it the last.
            contextShutdownAidded = true;
            JvmGlobal.decrementContextCount();
        }

        if ( isLastContext() ) {
            // The shutdown marker is set even if waiting fails, so later calls return early.
            try { waitForLiveRequests(); }
            finally { JvmGlobal.markContainerShutdown(); }
        }
    }

    private static void logShutdownAid() {
        final String msgPrefix = "commencing aidded shutdown sequence";
        final String context = lookUpContextId();
        // The context id is appended only when the lookup returned a non-empty value.
        if (context != null && ! context.isEmpty() ) logger.info(msgPrefix + " context " + lookUpContextId());
        else logger.info(msgPrefix);
    }

    /**
     * Uses <= 0, so a count pushed below zero by a shutdown without a counted start-up is also
     * treated as last.
     */
    private static boolean isLastContext() { return ( JvmGlobal.getContextCount() <= 0 ); }

    /**
     * Synchronized on the class, so only one cancellation pass runs at a time.
     */
    private static synchronized void cancelSessionQueries() {
        logger.info("cancelling queries");

        for (Session session : SessionRegistry.getAllSessions()) {
            try { session.cancelQuery();}
            catch (Exception cause) {
                if (cause instanceof SessionException) {
                    final String msg = cause.getMessage();
                    // A session already closed has nothing to cancel and is skipped without a
                    // warning; any other failure is logged and the loop moves on.
                    if ( msg != null && msg.contains("Session is closed") ) {
                        // already closed; nothing to cancel
                        continue;
                    }
                }
                logger.warn("unable to cancel query:" + session, cause);
            }
        }
    }

    private static void waitForLiveRequests() {
        final RequestCounts counts = new RequestCounts();
        counts.countDownToZero();
    }

    private static String asString(InputStream inputStream) throws IOException {
        // InputStreamReader uses the platform default charset, and Spring's copyToString closes
        // the reader when done.
        return FileCopyUtils.copyToString(new InputStreamReader(inputStream));
    }

    /**
     * Every exception is caught and logged, so start-up never fails because of this step; the
     * connection is closed in finally.
     */
    private static void cancelPostgresQueries() {
        Connection conn = null;

        try {
            // An empty default means the JNDI entry was not found.
            String jcontainerId = LifecycleAid.lookUpJContainerId("") ;
            final String contextId = LifecycleAid.lookUpContextId();

            // lookUpContextId defaults to "", so contextId is never null here.
            if ( jcontainerId.isEmpty() ) {
                // no container id to match backends against
                return;
            }

            else if (contextId.contains("extlink") || contextId.contains("summit") ) {
                return;
            }

            // quotes are stripped since the id is placed into the SQL
            jcontainerId = StringUtils.deleteAny(jcontainerId, "'\"");

            conn = getConnection();
            // Null means the configured URL is not local, so nothing is cancelled.
            if (conn == null) return;

            final DatabaseMetaData metaData = conn.getMetaData();
            final int majorVersion = metaData.getDatabaseMajorVersion();
            final int minorVersion = metaData.getDatabaseMinorVersion();

            // Version 8.4 stops here; 9.0 and later go on.
            if (majorVersion < 9) {
                logger.info("postgres 8.4 or lower; not cancelling previous instance's queries");
                return;
            }

            final String sql = getPgCancelQuery(jcontainerId, majorVersion, minorVersion);

            // With suppressClose true the template does not close the connection; the finally
            // block closes it.
            final JdbcTemplate template = new JdbcTemplate( new SingleConnectionDataSource(conn, true));
            template.afterPropertiesSet();

            // The query must return one row with one integer, taken as the number of backends it
            // tried to cancel.
            final int numAttempted = template.queryForInt(sql);
            final String msg = String.format(
                    "attempted to cancel %s backend%s", numAttempted, new Plural(numAttempted));
            logger.info(msg);
        }
        catch (Exception cause) { logger.error("error canceling queries", cause); }

        finally {
            try { if (conn != null) conn.close(); }
            catch (SQLException e) { logger.warn("unable to close connection", e); }
        }
    }

    private static Connection getConnection()
            throws SQLException, IOException, SqlConfigException {
        // connects with the root credentials, only to a local database
        final DataSourceBeanLoader loader = new DataSourceBeanLoader();
        // The root mode picks the root_username and root_password keys of the sql config.
        loader.setDefaultAccessMode("root");
        // An empty Properties yields no datasource overrides, so the logical DB comes from the
        // com.taltalix.sql.sqlLogicalName system property; this also sets
        // DataSourceBeanLoader.LogicalDB.
        final DataSourceBeanLoader.DataSourceBean dataSourceBean = loader.load(new Properties());

        final Properties connectionProps = new Properties();
        connectionProps.put("user", dataSourceBean.getUserName());
        connectionProps.put("password", dataSourceBean.getPassword());

        final String url = dataSourceBean.getUrl();
        return (url.contains("localhost") ) ? DriverManager.getConnection(url, connectionProps) : null;
    }

    private static String getPgCancelQuery(String appName, int major, int minor) throws IOException {
        String fileName = "LifecycleAid.java.xml";
        // 9.1 uses the base resource; 9.2 and 10.0 use the _92 resource.
        if ( major > 9 || (major == 9 && minor >= 2)) fileName = "LifecycleAid.java_92.xml";

        final URL resource = Resources.getResource(LifecycleAid.class, fileName);
        final InputStream input = resource.openStream();
        String sql = asString(input);
        input.close();

        sql = sql.replace("$appName", appName);
        // A new random nonce is placed into the SQL on each call.
        sql = sql.replace("$nonce", String.valueOf(new Random().nextLong()) );
        return sql;
    }

    /**
     * System properties outlive a context reload and are shared by every class loader in the JVM,
     * so these markers and the count span all contexts.
     */
    private static class JvmGlobal {

        private static final String shutdownKey = "iii.aidded_shutdown";
        private static final String startUpKey = "iii.aidded_startup";
        private static final String contextCountKey = "iii.aid_count";

        // forces class initialization
        public static void touch() {}
        // --------------------------------- shutdown meta data

        public static boolean alreadyAiddedForShutdown() {
            return (System.getProperty(shutdownKey) != null );
        }

        public static void incrementContextCount() {
            // The read, change and write run while holding the lock on the system properties
            // object, so callers locking the same object cannot lose an update.
            synchronized (System.getProperties()) {
                int count = getContextCount();
                ++count;
                setContextCount(count);
            }
        }

        public static void decrementContextCount() {
            synchronized (System.getProperties()) {
                int count = getContextCount();
                --count;
                setContextCount(count);
            }
        }

        public static int getContextCount() {
            final String countValue = System.getProperty(contextCountKey);
            // A value that is not an integer makes parseInt throw NumberFormatException.
            return (countValue == null) ? 0 : Integer.parseInt(countValue);
        }

        private static void setContextCount(int count) {
            System.setProperty(contextCountKey, String.valueOf(count));
        }

        public static void markContainerShutdown() {
            // Only presence is checked, so the value itself does not matter.
            System.setProperty(shutdownKey, "1");
        }

        // --------------------------------- start-up meta data

        public static boolean alreadyAiddedForStartUp() {
            return (System.getProperty(startUpKey) != null );
        }

        public static void markContainerStartUp() {
            System.setProperty(startUpKey, "1");
        }
    }

    static String lookUpJContainerId(String dflt) {
        return lookUp( "com/taltalix/jcontainerId", dflt );
    }

    static String lookUpContextId() { return lookUp( "com/taltalix/contextId",  "" ); }

    /**
     * Looks the key up under java:comp/env; any failure, such as no naming context outside a
     * container, a missing key or a non-String value, returns dflt.
     */
    private static String lookUp(String key, String dflt) {
        try {
            final InitialContext context = new InitialContext();
            try {
                final Context envContext = (Context) context.lookup("java:comp/env");

                final String value = (String) envContext.lookup(key);
                return (value == null) ? dflt : value;
            }
            finally {
                try { context.close(); }
                catch (Exception ignoreClose) { logger.trace("unable to close naming context", ignoreClose); }
            }
        }
        catch (Exception ignore) {
            logger.trace("unable to find jcontainer id", ignore);
            return dflt;
        }
    }
}

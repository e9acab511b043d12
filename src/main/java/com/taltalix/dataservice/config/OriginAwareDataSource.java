package com.taltalix.dataservice.config;

import com.google.common.base.Strings;
import com.taltalix.ojm.message.JsonMessageOrigins;
import com.taltalix.service.message.MessageOrigin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbcp.AbandonedConfig;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.SQLNestedException;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.log4j.Logger;

/**
 * Encapsulates a data source that is aware of originating business services and/or end-user applications.
 */
public class OriginAwareDataSource extends BasicDataSource {
  /**
   * Per-thread origin, read only in validateConnection, so it must be set on the thread that
   * borrows the connection before the pool validates it. It is never cleared here; a pooled thread
   * keeps its value until setOrigin(null) is called.
   */
  private static final ThreadLocal<MessageOrigin> Origin = new ThreadLocal<MessageOrigin>();
  /**
   * Cap on the combined application name. Longer names keep only their first 64 characters.
   */
  private static final int MAX_NAME_LEN = 64;

  /**
   * Per-thread suffix for the application name. It is joined to the base name with ':' and
   * replaced on each set, not accumulated.
   */
  private static final ThreadLocal<String> Addendum = new ThreadLocal<String>();

  /**
   * Name restored on every passivated connection. Empty unless configured.
   */
  private String baseApplicationName = "";

  private final Logger logger = Logger.getLogger(getClass());

  /**
   * Sets the base name of the end-user application.
   * @param name  the name of the end-user application, or {@code null} if there is none
   */
  public void setBaseApplicationName(String name) {
    // Null becomes empty and surrounding whitespace is dropped, so "  app " is stored as "app".
    this.baseApplicationName = Strings.nullToEmpty(name).trim();
  }

  /**
   * {@inheritDoc}
   * @see org.apache.commons.dbcp.BasicDataSource#createPoolableConnectionFactory(org.apache.commons.dbcp.ConnectionFactory,
   *      org.apache.commons.pool.KeyedObjectPoolFactory, org.apache.commons.dbcp.AbandonedConfig)
   */
  @Override
  protected void createPoolableConnectionFactory(ConnectionFactory driverConnectionFactory,
                                                 KeyedObjectPoolFactory statementPoolFactory,
                                                 AbandonedConfig configuration)
      throws SQLException {
    PoolableConnectionFactory connectionFactory = null;
    try {
      // The session variables are written only when the pool validates a connection, and reset
      // when it is passivated. Pool settings decide how often validation runs.
      connectionFactory = new PoolableConnectionFactory(driverConnectionFactory, connectionPool, statementPoolFactory,
          validationQuery, validationQueryTimeout, connectionInitSqls, defaultReadOnly, defaultAutoCommit,
          defaultTransactionIsolation, defaultCatalog, configuration) {
            /**
             * {@inheritDoc}
             * <p>
             * Adds session variables indicating the originating Web service and/or originating end-user application.
             * </p>
             */
            @Override
            public void validateConnection(Connection conn)
                throws SQLException {
              // The validation query runs first. If it throws, no session variables are set for
              // this connection.
              super.validateConnection(conn);
              final MessageOrigin origin = Origin.get();
              // A null origin writes an empty string, which overwrites whatever the previous
              // borrower left.
              setSessionVariables(conn, getCurrentApplicationName(),
                  (origin != null ? JsonMessageOrigins.asJson(origin) : ""));
            }

            /**
             * {@inheritDoc}
             * <p>
             * Clears session variables specifying the originating Web service and/or originating end-user
             * application.
             * </p>
             */
            @Override
            public void passivateObject(Object obj)
                throws Exception {
              if (obj instanceof Connection) {
                final Connection conn = (Connection) obj;
                // Reset to the base name and an empty origin before the connection goes back to
                // the pool, so the next borrower does not inherit this thread's values.
                if (!conn.getAutoCommit()) {
                  conn.rollback();
                }
                setSessionVariables(conn, baseApplicationName, "");
                if (!conn.getAutoCommit()) {
                  conn.commit();
                }
              }
              super.passivateObject(obj);
            }
          };
      validateConnectionFactory(connectionFactory);
    } catch (final RuntimeException e) {
      // Unchecked exceptions pass through as they are; only checked ones are wrapped below.
      throw e;
    } catch (final Exception e) {
      throw new SQLNestedException("Cannot create PoolableConnectionFactory (" + e.getMessage() + ")", e);
    }
  }

  /**
   * Sets session variables indicating the originating Web service and/or originating end-user application.
   */
  private void setSessionVariables(Connection conn, String applicationName, String origin) {
    // Attempt to create the statement
    Statement stmt = null;
    // Every failure in this method is only logged. The connection stays usable but keeps its
    // previous session values.
    try {
      stmt = conn.createStatement();
    } catch (final Throwable t) {
      // Cannot create the statement
      logger.error("Failed to create statement: " + t, t);
    }

    if (stmt != null) {
      // Replace any characters that are not allowable in an application name (Note: This includes single-quote but
      // excludes control characters. Values for origin are expected to include single-quotes, so do not filter them
      // out; they are escaped instead.)
      applicationName = applicationName.replaceAll("[^0-9A-Za-z.:; -&(-@]", "_");

      // Attempt to set the application name
      try {
        // The name is placed inside quotes unescaped, so this relies on the filter above having
        // removed single quotes.
        stmt.execute(String.format("SET application_name = '%s'", applicationName));
      } catch (final Throwable t) {
        // Cannot set the application name
        logger.error(String.format("Failed to set application_name to '%s': %s", applicationName, t), t);
      }

      // Attempt to set the message origin
      try {
        // Quotes are doubled, so "it's" is sent as 'it''s'. With false as the third argument the
        // setting lasts for the session, not just the current transaction.
        stmt.execute(String.format("SELECT set_config('iii.origin','%s',false)", origin.replace("'", "''")));
      } catch (final Throwable t) {
        // Cannot set the message origin
        logger.error(String.format("Failed to set iii.origin to '%s': %s", origin, t), t);
      }

      // Attempt to close the statement
      try {
        stmt.close();
      } catch (final Exception e) {
        // Oh well, we tried
      }
    }
  }

  /**
   * Returns the complete name of the end-user application to associate with the current thread.
   */
  private String getCurrentApplicationName() {
    // With base "app" and addendum "job7" the result is "app:job7". An empty base gives "job7",
    // and an empty or blank addendum gives "app".
    final StringBuilder buf = new StringBuilder().append(baseApplicationName);
    final String addendum = Strings.nullToEmpty(Addendum.get()).trim();
    if (addendum.length() > 0) {
      if (buf.length() > 0) {
        buf.append(':');
      }

      buf.append(addendum);
    }

    String name = buf.toString();
    // Truncation happens after joining, so an over-long name loses the end of the addendum first.
    if (name.length() > MAX_NAME_LEN) {
      name = name.substring(0, MAX_NAME_LEN);
    }

    return name;
  }

  /**
   * Sets the present originating Web service associated with the current thread.
   * @param origin  the Web service, or {@code null} if there is none
   */
  public static void setOrigin(MessageOrigin origin) {
    // Stays in effect for this thread until replaced. Pass null to stop sending an origin.
    Origin.set(origin);
  }

  /**
   * Adds information to the name of the present end-user application associated with the current thread.
   * @param name  the name to add, or {@code null} if there is none
   */
  public static void addToApplicationName(String name) {
    // Replaces any earlier addendum for this thread. Null or blank means the base name is used
    // alone.
    Addendum.set(name);
  }
}

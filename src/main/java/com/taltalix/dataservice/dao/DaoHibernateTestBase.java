package com.taltalix.dataservice.dao;

import com.taltalix.dataservice.beans.BeanFactoryHelper;
import com.taltalix.service.ServiceType;

import java.io.InputStream;
import java.util.Map;

import javax.sql.DataSource;

import org.dbunit.DefaultDatabaseTester;
import org.dbunit.IDatabaseTester;
import org.dbunit.database.DatabaseDataSourceConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.ext.hsqldb.HsqldbDataTypeFactory;
import org.dbunit.operation.DatabaseOperation;
import org.junit.After;
import org.junit.Before;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.core.io.Resource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Facilitates testing of {@code Dao} and {@code DaoHibernate} objects.
 * <ul>
 * <li>A new instance of {@code PlatformTransactionManager} is retrieved from a bean factory.</li>
 * <li>The database is initialized with data sets from the subclass.</li>
 * <li>A transaction is created and afterwards rolled back.</li>
 * </ul>
 */
public abstract class DaoHibernateTestBase {
  private BeanFactory beanFactory;

  private IDatabaseTester databaseTester;

  private PlatformTransactionManager txManager;
  private TransactionStatus txStatus;

  /**
   * Loads the bean factory, refreshes the database, and creates a new transaction.
   */
  @Before
  public final void loadBeanFactoryAndSetUpDatabaseForTransaction()
      throws Exception {
    // Order matters: setUpDatabase looks up beans from the factory. The data set is loaded before
    // the transaction starts.
    loadBeanFactory();
    setUpDatabase();
    startTransaction(false);
  }

  /**
   * Rolls back the transaction and tears down the database.
   */
  @After
  public final void rollBackTransactionAndTearDownDatabase()
      throws Exception {
    // Rolls back whichever status was stored last, then deletes all rows in the data set's tables.
    rollbackTransaction();
    tearDownDatabase();
  }

  private void loadBeanFactory() {
    beanFactory = BeanFactoryHelper.beanFactoryFrom(configs());
  }

  /**
   * Returns the configuration settings (as resources) to pass to the factory.
   * @see #configsFor(ServiceType)
   * @see #overridePropertiesUsing(Map)
   */
  protected abstract Iterable<Resource> configs();

  /**
   * @see BeanFactoryHelper#configsFor(ServiceType)
   */
  protected Iterable<Resource> configsFor(ServiceType serviceType) {
    return BeanFactoryHelper.configsFor(serviceType);
  }

  /**
   * @see BeanFactoryHelper#overridePropertiesUsing(Map)
   */
  protected Resource overridePropertiesUsing(Map<String, String> props) {
    return BeanFactoryHelper.overridePropertiesUsing(props);
  }

  /**
   * Returns the bean with the given name.
   */
  protected Object beanNamed(String name) {
    return beanFactory.getBean(name);
  }

  // Now set up the database
  private void setUpDatabase()
      throws Exception {
    // The configuration must define beans named "txManager" and "dataSource".
    txManager = (PlatformTransactionManager) beanNamed("txManager");
    final DataSource dataSource = (DataSource) beanNamed("dataSource");
    final IDatabaseConnection conn = new DatabaseDataSourceConnection(dataSource);
    // Table names in data sets must be schema-qualified because qualifiedTableNames is on.
    conn.getConfig().setProperty("http://www.dbunit.org/properties/datatypeFactory", new HsqldbDataTypeFactory());
    conn.getConfig().setFeature("http://www.dbunit.org/features/datatypeWarning", false);
    conn.getConfig().setFeature("http://www.dbunit.org/features/qualifiedTableNames", true);
    databaseTester = new DefaultDatabaseTester(conn);
    // DELETE_ALL empties every table named in the current data set on teardown, not only the rows
    // it inserted.
    databaseTester.setTearDownOperation(DatabaseOperation.DELETE_ALL);
    initializeDatabase(createDataSet());
  }

  /**
   * Reinitializes the database with the given data sets.
   */
  protected void reinitializeDatabase(IDataSet dataSet)
      throws Exception {
    // Clears the tables of the current data set before loading the new one. Tables only in the new
    // set are not emptied first.
    tearDownDatabase();
    initializeDatabase(dataSet);
  }

  private void initializeDatabase(IDataSet dataSet)
      throws Exception {
    databaseTester.setDataSet(dataSet);
    databaseTester.onSetup();
  }

  public void tearDownDatabase()
      throws Exception {
    databaseTester.onTearDown();
  }

  /**
   * Returns a data set for setting up the database.
   */
  protected abstract IDataSet createDataSet()
      throws DataSetException;

  /**
   * Loads a flat XML data set from the given classpath resource.
   */
  protected IDataSet loadDataSetFromClasspath(String resource)
      throws DataSetException {
    IDataSet dataSet = null;

    try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
      // The path is relative to the classpath root. A missing resource or parse failure surfaces
      // as DataSetException.
      dataSet = new FlatXmlDataSet(in);
    } catch (final Throwable t) {
      throw new DataSetException(t);
    }

    return dataSet;
  }

  /**
   * Creates a new transaction.
   */
  protected void startTransaction(boolean readOnly) {
    final DefaultTransactionDefinition txDefn = new DefaultTransactionDefinition();
    txDefn.setReadOnly(readOnly);
    // Overwrites the previous status. Commit and rollback act only on the most recent transaction.
    txStatus = txManager.getTransaction(txDefn);
  }

  /**
   * Commits the current transaction.
   */
  protected void commitTransaction() {
    // A test that commits should start a new transaction afterwards, since the after-test rollback
    // uses this same status.
    txManager.commit(txStatus);
  }

  /**
   * Rolls back the current transaction.
   */
  protected void rollbackTransaction() {
    txManager.rollback(txStatus);
  }
}

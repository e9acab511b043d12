package com.taltalix.gensql;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.Query;

/**
 * The executor for the named statements with the parameters.
 */
public interface NamedStatementExecutor {

  /**
   * Executes the named statement with the parameters and returns a result set.
   * 
   * @param statementName  the statement name
   * @param params  the parameters
   * @return  the result set
   */
  public ResultSet executeQuery(String statementName, Parameters params);
  
  /**
   * Executes the named statement with the query object and the parameters and returns the 
   * result set.
   * 
   * @param statementName  the statement name
   * @param query  the query object
   * @param params  the parameters
   * @return  the result set
   */
  ResultSet executeQuery(String statementName, Query query, Parameters params);
  
  /**
   * Executes the named prepared statement with the parameters and update to the database.
   */
  public void executeUpdate(String name, Parameters params);

  /**
   * Executes the named prepared statement with the parameters and update to the database.
   * The additional query object can be used to apply to the statement.
   */
  public void executeUpdate(String name, Query query, Parameters params);
  
  /**
   * Executes as a batch SQL together with a list of parameters.
   * 
   * @param name  the SQL statement name
   * @param paramsList  the parameters for each statement of the batch
   */
  public void executeBatch(String name, ParametersList paramsList);
  
  /**
   * Executes the query and returns the auto-incremented key from the database. 
   * 
   * @param name the SQL statement name;  
   * @param params parameters not related to the key.
   * @return  the key from the database, or Optional.absent() if key value is not returned
   */
  public Optional<Number> executeInsert(String name, Parameters params);

  /**
   * Creates a scratch table with the given name. 
   * 
   * @param name  the table name
   * @return the table name with schema
   */
  public String createScratchTable(String name);

  /**
   * Drops the scratch table. Used with {@link #createScratchTable(String)}.
   * 
   * @param tableName  table name with schema name prefixed.
   */
  public void deleteScratchTable(String tableName);
}

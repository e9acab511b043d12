package com.taltalix.gensql;

import com.google.common.base.Optional;

/**
 * The interface to provide the access to the named statement executors for 
 * databases.
 */
public interface GenericSqlManager {

  /**
   * An absent result means no executor is available for that database name.
   */
  Optional<NamedStatementExecutor> executorForDatabase(String database);
}

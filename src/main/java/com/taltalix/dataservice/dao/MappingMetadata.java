package com.taltalix.dataservice.dao;

import java.io.Serializable;

/**
 * Encapsulates database mapping metadata.
 */
public interface MappingMetadata {
  /**
   * Returns the fully-qualified table name of the given persistent class.
   */
  String getFqTableName(Class<?> persistentClass);

  /**
   * Column lookup for one persistent class. columnOfProperty takes the property as an Object
   * rather than as a name.
   */
  public interface ColumnMetadata<T> {
    T bean();

    String columnOfProperty(Object property);
  }

  /**
   * Returns the table name of the given Java bean class.
   */
  String getTableName(Class<?> persistentClass);

  /**
   * Returns metadata about the given persistent class.
   */
  <T> ColumnMetadata<T> getColumnMetadata(Class<T> persistentClass);

  /**
   * Returns the key of the given entity.
   */
  Serializable getIdentifier(Object entity);
}

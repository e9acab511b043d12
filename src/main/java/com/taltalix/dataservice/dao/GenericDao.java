package com.taltalix.dataservice.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for Data Service Dao objects.
 * @param <T>  the entity object type (every Data Service entity must extend {@code Entity<T, ID>} defined in a
 *     subinterface of {@code DataServiceType})
 * @param <ID>  the primary key type
 */
public interface GenericDao<T, ID extends Serializable> {
  /**
   * Identifier property name as a string. It has to match the mapped entity's identifier property
   * wherever it is used in queries or criteria.
   */
  public static final String ID_PROP = "id";

  /**
   * Returns the entity with the given identifier.
   * <p>
   * Returns {@code null} if there is no such entity in the database.
   * </p>
   */
  T findById(ID id, boolean lock);

  /**
   * Returns all entities.
   */
  List<T> findAll();

  /**
   * Returns all entities matching the given criteria.
   */
  List<T> findByExample(T exampleEntity, String... excludedProperties);

  /**
   * Persists an entity.
   */
  void persist(T entity);

  /**
   * Deletes an entity.
   */
  void delete(T entity);

  /**
   * Flushes the session.
   */
  void flush();

  /**
   * Clears the session.
   */
  void clear();
}

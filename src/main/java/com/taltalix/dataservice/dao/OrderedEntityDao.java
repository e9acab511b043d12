package com.taltalix.dataservice.dao;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

/**
 * Interface for Dao objects that query {@code Entity<T, ID>} objects from the database.
 * @param <T>  the entity object type (every Data Service entity must extend {@code Entity<T, ID>} defined in a
 *     subinterface of {@code DataServiceType})
 * @param <ID>  the primary key type
 */
public interface OrderedEntityDao<T, ID extends Serializable>
    extends GenericDao<T, ID> {
  /**
   * Property names as strings. They must match the entity's property names wherever they are used
   * in queries or criteria.
   */
  public final static String LAST_MODIFIED_PROP = "lastModified";
  public final static String CREATION_DATE_PROP = "creationDate";

  /**
   * The number of entities in the database.
   */
  int findCount();

  /**
   * The time the most recently modified entity was created or updated.
   * <p>
   * Similar to linux "date -r" command.
   * </p>
   */
  Date findLastModified();

  /**
   * The time the entity with the given identifier was created or updated.
   * <p>
   * Similar to "ls -l --time-style=+'%s'" command.
   * </p>
   */
  Date findLastModifiedById(Long id);

  /**
   * Imports entities from the given source.
   * @param src  the import source object
   * @return the number of entities imported successfully
   */
  int importEntities(ImportSource<T> src)
      throws ParseException;
}

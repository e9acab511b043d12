package com.taltalix.dataservice.dao;

import java.text.ParseException;
import java.util.Iterator;

/**
 * An object for use with {@link EntityImporter#importEntities(ImportSource src)}.
 * @param <T>  the entity class (must extend {@code Entity<T, ID>} in some
 *     extension of {@code DataServiceType})
 */
public interface ImportSource<T> {
  /**
   * Removes (and returns) the entity in this import source that corresponds to the given existing entity.
   */
  T remove(T existingEntity)
      throws ParseException;

  /**
   * Returns those entities that remain in this import source.
   */
  Iterator<T> remaining()
      throws ParseException;
}

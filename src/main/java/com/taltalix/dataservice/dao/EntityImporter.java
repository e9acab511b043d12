package com.taltalix.dataservice.dao;

import java.text.ParseException;

/**
 * An object that imports entities from an {@link ImportSource object}.
 * @param <T>  the entity class (must extend {@code Entity<T, ID>} in some
 *     extension of {@code DataServiceType})
 */
public interface EntityImporter<T> {
  /**
   * Imports entities from the given source.
   * @param src  the import source object
   * @return the number of entities imported successfully
   */
  int importEntities(ImportSource<T> src)
      throws ParseException;
}

package com.taltalix.dataservice.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Interface for Dao objects that modify {@code TableChange<G, T, ID>} objects in the database.
 * @param <T>  the table change object type (every Data Service table change must extend {@code TableChange<G, T, ID>}
 *     defined in a subinterface of {@code DataServiceType})
 * @param <G>  the subject entity object type
 * @param <ID>  the primary key type
 */
public interface TableChangeDao<T, G, ID extends Serializable>
    extends OrderedEntityDao<T, ID> {

  /**
   * The constant is named for a date, but the property it names is "changeTime". The value must
   * match the table change's actual property name.
   */
  public final static String CHANGE_DATE_PROP = "changeTime";

  /**
   * Logs the updating of the given entity.
   */
  void logEntryChange(G before, G after);

  /**
   * Logs the updating of the given entity.
   */
  void logEntryChange(G before, G after, String newChangeReason);

  /**
   * Logs the deletion of the given entity.
   */
  void logEntryDeletion(G entry);

  /**
   * Logs the deletion of the given entity.
   */
  void logEntryDeletion(G entry, String newChangeReason);

  /**
   * Returns the date-time when the most recent entry was modified.
   */
  Date findLastChange();

  /**
   * Returns the changes for the given entry, most recent first.
   */
  List<T> findChangesOnEntry(G entry, int firstResult, int maxResults);

  /**
   * Returns the changes recorded after the given date, [oldest, ..., newest].
   */
  List<T> findChangesAfterTime(Date someTime);

  /**
   * Records the old/new JSON of an entry.
   */
  void logEntryChange(String oldJson, String newJson);
}

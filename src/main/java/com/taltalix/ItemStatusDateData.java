/*
 * Reports when one item record's status last changed by asking an item manager bean, fetched by
 * name on first use, for the key built from the item's record number.
 */
package com.taltalix;

import com.taltalix.item.Manager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.RecordID;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Date;

public class ItemStatusDateData {

  public ItemStatusDateData(RecordID itemId) {
    m_itemId = itemId;
  }

  /**
   * Looks the bean up only once; later calls reuse the cached manager.
   */
  private Manager getItemManager() {
    if (m_itemManager == null) {
      RetrieveMillenniumWSBean beanFinder =
        new RetrieveMillenniumWSBean();
      m_itemManager =
        (Manager) beanFinder.findBeanByName("itemManager");
    }
    return m_itemManager;
  }

  public Date getLastStatusUpdate() {
    // Each call queries the manager again, so the date is not cached.
    return getItemManager().getLastStatusUpdate(
      new RecordKey(RecordType.ITEM, m_itemId.getRecordNumber(), ""));
  }

  private Manager m_itemManager;
  private RecordID m_itemId;
}

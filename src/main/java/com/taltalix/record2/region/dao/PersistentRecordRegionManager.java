/*
 * Implements the region manager by passing both calls straight to the RecordRegionLockDao given at
 * construction, adding no checks or changes of its own. Lock rules and failure reasons therefore
 * come entirely from that DAO.
 */
package com.taltalix.record2.region.dao;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.region.LockResult;
import com.taltalix.record2.region.RecordRegionLock;
import com.taltalix.record2.region.RecordRegionManager;

public class PersistentRecordRegionManager implements RecordRegionManager
{
  private final RecordRegionLockDao lockDao;
  
  public PersistentRecordRegionManager(RecordRegionLockDao lockDao)
  {
    this.lockDao = lockDao;
  }

  @Override
  public LockResult acquireLock(RecordKey recordKey, String regionName,
      Optional<? extends Number> intervalMillis, Optional<String> intervalDescription)
  {
    return lockDao.acquireLock(recordKey, regionName, intervalMillis, intervalDescription);
  }

  @Override
  public void releaseLock(RecordRegionLock lock)
  {
    lockDao.releaseLock(lock);
  }
}

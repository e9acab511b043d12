/*
 * Storage-level contract for acquiring and releasing region locks, with the same arguments and
 * LockResult outcome as the region manager.
 */
package com.taltalix.record2.region.dao;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.region.LockResult;
import com.taltalix.record2.region.RecordRegionLock;

public interface RecordRegionLockDao
{
  LockResult acquireLock(RecordKey recordKey, String regionName,
      Optional<? extends Number> intervalMillis, Optional<String> intervalDescription);
  
  void releaseLock(RecordRegionLock lock);
}

package com.taltalix.record2.region;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

/**
 * Locks are per record and named region. To release, a caller passes the lock object that
 * acquireLock returned.
 */
public interface RecordRegionManager
{
  /**
   * Called to acquire a lock in a given region of a given record.
   */
  LockResult acquireLock(RecordKey recordKey, String regionName, Optional<? extends Number> intervalMillis, Optional<String> intervalDescription);
    
  /**
   * Called to release a previously acquired lock.
   */
  void releaseLock(RecordRegionLock lock);
}

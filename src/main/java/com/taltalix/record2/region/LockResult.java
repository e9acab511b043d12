/*
 * Holds the outcome of a lock request: either a held lock or a non-empty failure reason, each
 * wrapped in a Guava Optional so callers test presence instead of null.
 */
package com.taltalix.record2.region;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class LockResult
{
  public static LockResult success(RecordRegionLock lock)
  {
    Preconditions.checkArgument(lock != null, "A lock must be specified");
    return new LockResult(lock, null);
  }
  
  public static LockResult failure(String reason)
  {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(reason), "A reason must be specified");
    return new LockResult(null, reason);
  }
  
  private final Optional<RecordRegionLock> lock;
  private final Optional<String> reason;
  
  /**
   * Only the two factories call this, so exactly one of the two Optionals is present.
   */
  private LockResult(RecordRegionLock lock, String reason)
  {
    this.lock = Optional.fromNullable(lock);
    this.reason = Optional.fromNullable(reason);
  }
  
  public Optional<RecordRegionLock> lock()
  {
    return lock;
  }
  
  public Optional<String> reason()
  {
    return reason;
  }
}

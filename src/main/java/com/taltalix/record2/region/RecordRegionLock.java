/*
 * Describes a lock on one named region of one record, identified by a token, with an immutable
 * implementation and a builder. The builder stores whatever it is given. build passes those values
 * to the Impl constructor, which rejects a null key or an empty region or token. Missing values
 * therefore raise IllegalArgumentException only when build is called.
 */
package com.taltalix.record2.region;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.taltalix.record2.RecordKey;

public interface RecordRegionLock
{
  RecordKey recordKey();
  String region();
  String token();
  
  class Impl implements RecordRegionLock
  {    
    private final RecordKey recordKey;
    private final String region;
    private final String token;
    
    /**
     * This constructor is private, so instances come from Builder.build.
     */
    private Impl(RecordKey recordKey, String region, String token)
    {
      Preconditions.checkArgument(recordKey != null, "record key must be specified");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(region), "region must be specified");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(token), "token must be specified");
      this.recordKey = recordKey;
      this.region = region;
      this.token = token;
    }
    
    @Override
    public RecordKey recordKey()
    {
      return recordKey;
    }

    @Override
    public String region()
    {
      return region;
    }

    @Override
    public String token()
    {
      return token;
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      // Accepts any RecordRegionLock implementation and compares through its accessors, so two
      // locks are equal when key, region and token all match.
      if (obj instanceof RecordRegionLock)
      {
        RecordRegionLock that = (RecordRegionLock)obj;
        return Objects.equal(recordKey, that.recordKey())
            && Objects.equal(region, that.region())
            && Objects.equal(token, that.token());
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      // Uses the same three fields as equals, so equal locks share a hash.
      return Objects.hashCode(recordKey, region, token);
    }
  }
  
  class Builder
  {
    private RecordKey recordKey;
    private String region;
    private String token;
    
    public Builder forRecord(RecordKey key)
    {
      this.recordKey = key;
      return this;
    }
    
    public Builder withRegion(String regionName)
    {
      this.region = regionName;
      return this;
    }
    
    public Builder withToken(String tokenValue)
    {
      this.token = tokenValue;
      return this;
    }
    
    public RecordRegionLock build()
    {
      return new Impl(recordKey, region, token);
    }
  }
}

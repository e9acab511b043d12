/*
 * Resolves the type of a record property id. An id with a fixed type returns that type directly. A
 * LOOKUP id is resolved through a time-expiring cache whose loader asks the callback set by
 * setCallback. Any load failure, including a missing callback, is logged and falls back to the
 * id's old type.
 */
package com.taltalix.record2;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.taltalix.recordproperty.RecordPropertyType;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class CachingRecordPropertyTypeLookupImpl
  implements RecordPropertyTypeLookup
{

  
  private Logger logger = Logger.getLogger(CachingRecordPropertyTypeLookupImpl.class);

  
  private	LoadingCache<RecordPropertyId, RecordPropertyType> cache;
  
  public static final int	DEFAULT_CACHE_EXPIRATION_IN_MINUTES = 20;

  /**
   * Returns expiration time, in minutes.
   */
  public static int	getCacheExpiryInMinutes() {
    // The expiry in minutes comes from a system property, and a non-numeric value makes parseInt
    // throw NumberFormatException during construction.
    String cacheExpiry = System.getProperty("com.taltalix.recordpropertytypelookup.expiration");
    return
    		cacheExpiry == null
    			? DEFAULT_CACHE_EXPIRATION_IN_MINUTES
    			: Integer.parseInt(cacheExpiry);
  }
  
  public CachingRecordPropertyTypeLookupImpl() {
    // Converts minutes to seconds, so the default of 20 minutes becomes 1200 seconds.
    this(getCacheExpiryInMinutes() * 60 );
  }
  public CachingRecordPropertyTypeLookupImpl(int cacheExpiryInSeconds)
  {
    // Each entry expires a fixed time after it is loaded, and the next lookup after that asks the
    // callback again.
    cache = CacheBuilder.newBuilder().expireAfterWrite(cacheExpiryInSeconds, TimeUnit.SECONDS).build(
            new RecordPropertyTypeLoader());
  }
  
  private RecordPropertyTypeLookupCallback recordPropertyTypeLookupCallback;
  public void setCallback(RecordPropertyTypeLookupCallback cb) {
	  recordPropertyTypeLookupCallback = cb; 
  }
  
  public RecordPropertyType typeFor(RecordPropertyId id)
  {
    RecordPropertyType type = id.getType();
    if (type == RecordPropertyType.LOOKUP)
      type = lookupTypeInDatabaseFor(id);
    return type;
  }

  public boolean isExpanded(RecordPropertyId id)
  {
    // True when the resolved type differs from the old type. For a non-LOOKUP id, this compares
    // the id's own type with its old type.
    return typeFor(id) != lookupOldTypeFor(id);
  }
  
  protected RecordPropertyType lookupTypeInDatabaseFor(RecordPropertyId id)
  {
	  try {
		  return cache.get(id);
	  } catch (Exception e) {
		  logger.warn("Improper setup of fixfld type information - use dataservicem to populate suitable data");
		  return lookupOldTypeFor(id);
	  }
  }
  protected RecordPropertyType lookupOldTypeFor(RecordPropertyId id)
  {
    logger.debug("lookupOldTypeFor " + id.name() + ", " + id.getFixnum());
	return RecordPropertyId.getOldType(id);
  }

  protected	RecordPropertyType	cacheLoaderLoad(RecordPropertyId id)
  {
	  return recordPropertyTypeLookupCallback.typeFromCallback(id);
  }
  
  /**
   * Discards all cached types, so later lookups load fresh values.
   */
  protected	void	clear()
  {
	  cache.invalidateAll();
  }
  
  private class RecordPropertyTypeLoader extends CacheLoader<RecordPropertyId, RecordPropertyType> {
	@Override
	public RecordPropertyType load(RecordPropertyId id) throws Exception {
		// Delegates to the overridable cacheLoaderLoad, so subclasses can change how a cache miss
		// is resolved.
		return cacheLoaderLoad(id);
	}  
  }
}

package com.taltalix.urldb;

import com.taltalix.record2.RecordKey;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * UrldbManager
 *
 */
public interface UrldbManager
{
    /**
     * @return <code>true</code> if enabled; otherwise <code>false</code>
     */
    public boolean isEnabled();
    
    /**
     * Returns the URLs associated with the specified key.
     * @param recordKey record key (a record type and record number)
     * @return list of associated URLs
     */
    public List<String> findURLsForRecordKey(RecordKey recordKey);
    
    /**
     * Replaces all occurances of oldURL with newURL; this is a very limited update
     * used to repair data. 
     * @param oldURL old url 
     * @param newURL new url
     */
    public void updateURL(String oldURL, String newURL);
    
    /**
     * Replace all urls associated with the record key with the specified urls.
     * @param recordKey
     * @param urls
     */
    public void updateURLsForRecordKey(RecordKey recordKey, List<String> urls);
    
    /**
     * Delete all urls associated with the specified record key.
     * @param recordKey
     */
    public void deleteURLsForRecordKey(RecordKey recordKey);
    
    /**
     * ClientUrldbManager sends nCount and worker as "count" and "worker". releaseWorkers resets
     * the URLs claimed under the same worker name, so both calls must use the same name.
     */
    public List<String> getUncheckedAndOldestURLs(int nCount, String worker);
    
	/**
	 * @param url
	 * @param responseCode
	 * @param location
	 * @return <code>true</code> if successful
	 */
	public boolean updateResponse(String url, int responseCode, String location);
	
	/**
	 * Reset GMT dates for all known URLS previously "claimed" by worker.
	 * @param worker worker
	 * @return <code>true</code> if successful
	 */
	public boolean releaseWorkers(String worker);
    
    /**
     * @return date of last update
     */
    public Date getLastUpdate();
    
    /**
     * @return number of error count
     */
    public int getErrorCount();
    
    /**
     * Returns a map of the accumulated, unoptimized response stats.
     * 
     * @return value is number of entries
     */
    public Map<String, String> getResponseStats();
    
    /**
     * Returns a list of URL addresses for a specified response type.
     * @param responseCode
     * @return list of URL addresses; never <code>null</code>; may be empty
     */
    public List<? extends UrlAddress> getUrlAddressForResponseType(int responseCode);

    /**
     * @return list of block lists urls
     */
    public List<? extends Entry> getBlockList();
    
    /**
     * Delete patterns from block list.
     * @param entry
     */
    public void deleteBlockPatterns(Entry entry);
    
    /**
     * Add all the patterns that don't already exist in the database.
     * @param patterns
     */
    public void addBlockPatterns(List<? extends Entry> patterns);
    
    /**
     * Takes a single entry. Entry keeps both the original and the current pattern, and
     * hasChanged() tells whether they differ.
     */
    public void updateBlockPatterns(Entry entry);
    
    /**
     * logUrldbEvents to queue for processing
     * @param list list of {@link UrldbEvent}s
     * @return <code>true</code> if successful
     */
    public boolean logUrldbEvents(List<UrldbEvent> list);
    
    /**
     * Returns a list of entries from the URLDB or an empty list if there are no
     * entries.
     *
     * @return list of URL addresses
     */
    public List<? extends UrlAddress> getUrlAddress();
    
}

package com.taltalix.bib;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for bib-level business logic.
 */

public interface BibManager {
    
    /**
     * Interface constants are implicitly public static final. Keep the two values distinct.
     */
    final static int UNABLE_TO_GET_BIB_DIMENSIONS = 0;
    final static int UNABLE_TO_GET_TIMESTAMP = 1;
    
	/**
	 * Takes the same date window, start token and cap as getBibIds but returns full dimensions.
	 * Each result carries getTokenNum in the same numbering as startTokenNum.
	 */
	Collection<BibDimension> getBibDimensionData(
		Date startDate , Date endDate , long startTokenNum , int maxCount );
	
	Date getCurrentTimestamp();

	/**
	 * Determines "available at library" for a bib record.
	 * 
	 * @param bibKey identifies a bib
	 * @return true if the bib is available at library
	 */
	boolean isAvailableAtLibrary( BibRecordKey bibKey );
	
	/**
	 * This method and the ones above it take BibRecordKey (number plus campus). The volume, item
	 * and holdings methods further down take com.taltalix.record2.RecordKey, which is a different type.
	 */
	boolean generateAvailableAtLibrary( BibRecordKey bibKey );

	/**
	 * @param bibKey identifies the bib
	 * @return call number prefixes for a bib
	 */
	Set<String> getCallNumberPrefixes(BibRecordKey bibKey);
	Set<String> generateCallNumberPrefixes(BibRecordKey bibKey);

    /**
     * This function determines if the search result list should get the approximate
     * indicator
     * @param bibKey identifies the bib
     * @return true if the search result list should get the approximate indicator 
     * for this bib
     */
    boolean isRightResultExact(BibRecordKey bibKey);
    /**
     * Single-bib counterpart of setRightResultExactForRecords, which takes bare record numbers
     * plus a record type.
     */
    void setRightResultExact(BibRecordKey bibKey, boolean rightResultExact);
    

	/**
	 * @param recordId identifies the bib
	 * @return A {@link BibDimension} for the given bib id.  May be <code>
	 * 			null</code> if that id is not found.
	 */
    BibDimension getBibDimensionDataByRecordId(RecordId recordId);
    
    /**
     * Get {@link BibDimension}s for given bib RecordIds.
     * @return A Collection of BibDimensions.  May not be instance of Set.
     */
    Collection<BibDimension> getBibDimensionDataByIds(Collection<RecordId> recordIds);
        
    /**
     * Same window and paging parameters as getBibDimensionData, but returns ids only.
     */
    Collection<RecordId> getBibIds( Date startDate , Date endDate , long startTokenNum , int maxCount );
    
    /**
     * Get bib record numbers in the specified range that have a right
     * result exact indicator matching the boolean rightResultExact
     * parameter.
     * 
     * @param recordType
     * @param fromRecordNum - starting record number
     * @param maxCount - maximum number of record numbers to return
     * @param rightResultExact
     * @return the collection of bib record numbers matching
     *          the rightResultExact indicator
     */
    Collection<Integer> getRightResultExactRecordNumbers(
            RecordType recordType,
            int fromRecordNum,
            int maxCount,
            boolean rightResultExact);
    
    /** 
     * Sets the right results exact indicator for each bib in recordNums
     * 
     * @param recordType 
     * @param recordNums 
     * @param rightResultExact indicator to set 
     */
    void setRightResultExactForRecords(
            RecordType recordType,
            Collection<Integer> recordNums,
            boolean rightResultExact);
    

    /**
     * Finds the usable volumes for this bibRecordKey.
     *
     * @param bibRecordKey
     * @return a collection of the usable volumes for <code>bibRecordKey</code>
     */
    Collection<RecordKey> getVolumeLinkableItems(RecordKey bibRecordKey);
    
    /**
     * Finds the requestable volumes for this bibRecordKey.
     *
     * @param bibRecordKey
     * @param filtered determines if the volumes returned are "filtered"
     * @return a collection of the requestable volumes for <code>bibRecordKey</code>
     */
    Collection<RecordKey> getRequestableVolumes(RecordKey bibRecordKey, boolean filtered);
    
    /**
     * Returns the location codes in a given bib record.
     * @param bibId Bib Record Key
     * @return the location codes in the given bib record
     */
    Collection<String> getBibItemLocationCodes(RecordKey bibId);

    /**
     * Gets summary items for the given bibs.
     * 
     * @param bibKeys
     * @param scopeMask
     * @param maxLocations
     * @param ip
     * @param port
     * @param homeLib
     */
    Map<String,ItemSummaryBatch> getSummaryItems( 
            List<RecordKey> bibKeys , String scopeMask , 
            int maxLocations , String ip , String port , String homeLib );

    /**
     * Gets items in pubdisp order.
     * 
     * @param params
     */
    PubdispOrderResponse getItemsInPubdispOrder( PubdispOrderParams params );
    
    /**
     * Given a WebpacRecordBrowseRequest, returns a WebpacRecordBrowseResponse.
     *
     * @param request See {@link WebpacRecordBrowseRequest}.
     * @return see {@link WebpacRecordBrowseResponse}
     */
    WebpacRecordBrowseResponse getWebpacRecordBrowse(WebpacRecordBrowseRequest request);
 
    /**
     * Gets holdings in pubdisp order.
     * @param bestBibParams
     */
    PubdispOrderResponse getHoldingsInPubdispOrder(PubdispOrderParams bestBibParams);

    /**
     * Returns the number of central holdings institute groups the bib is linked to.
     * @param recordKey
     */
    int getCentralHoldingsInstitutionCount(RecordKey recordKey);
    
    /**
     * Returns list of the locations codes of central catalog sites a bib is linked to.
     * @param recordKey
     */
    Collection<String> getCentralHoldingsInstitutionCodes(RecordKey recordKey);
    
    /**
     * Returns the home location codes for a given library (portlocaNum).
     */
    Collection<String> getHomeLocationCodesByPortlocaNum(int portlocaNum);

    /**
     * Get [course;professor] information for a bib by record key.
     */
    Collection<BibCourseInfo> getBibCourseInfo(RecordKey bibKey);

    /**
     * Takes an Iterable, so callers do not need to build a Collection of keys.
     */
    List<XcatBibInfo> getXcatBibInfoResponse(String libKey, Iterable<RecordKey> bibKeys);

}

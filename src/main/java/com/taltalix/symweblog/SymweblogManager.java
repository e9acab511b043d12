package com.taltalix.symweblog;

import java.util.Date;
import java.util.List;

/**
 * The Symweblog Service will monitor the activities of a Symphony system, and
 * provide summary and detail information on the patrons' access to Symphony resources.
 * A Symweblog instance will be produced for each access request made to Symphony by any
 * patron through a web browser, the XC services, or any third party application.
 */
public interface SymweblogManager {
	
	/**
	 * Is the SymWeblog enabled at this location?
	 *
	 * @return true if the SymWeblog is enabled at this location, false, otherwise.
	 */
	public boolean isEnabled();
	
	/**
	 * Gets a count of how many times any community was accessed in a given time period.
	 *
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of records (community keys and their count)
	 */
	public List<RecordCount> getPopularCommunitySummary(Date start, Date end);
	
	/**
	 * Gets a count of how many times any collection was accessed in a given time period.
	 *
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of records (collection keys and their count)
	 */
	public List<RecordCount> getPopularCollectionSummary(Date start, Date end);
	
	/**
	 * Gets a count of how many times any item was accessed in a given time period.
	 *
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of records (item keys and their count)
	 */
	public List<RecordCount> getPopularItemSummary(Date start, Date end);
	
	/**
	 * Gets a count of how many times any item (all types: community, collection, and items) was accessed in a given time period.
	 *
	 * @param type for a community, collection, or item to filter the events by the record type
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of records (object keys and their count)
	 */
	public List<RecordCount> getPopularObjectSummary(String type, Date start, Date end);
	
	/**
	 * Gets the details of how many collection and item accesses were made for a
	 * community, in a given time period.
	 *
	 * @param recordNumber the number of the record to filter the events by
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param recordType the type of record to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of summaries for each community object accessed
	 */
	public List<RecordCount> getEachCommunityCollectionCount(String recordNumber, String entryType, String recordType, Date start, Date end);
	
	/**
	 * Gets the details of how many item accesses were made for a given
	 * collection, in a given time period.
	 *
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param recordData the record data to filter the events by
	 * @param recordNumber the number of the record to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of summaries for each collection object accessed
	 */
	public List<RecordCount> getEachObjectCount(String entryType, String recordData, String recordNumber, Date start, Date end);
	
	/**
	 * Gets all patrons' information who accessed an object, in a given time period.
	 * 
	 * @param recordKey the record key to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of all visitor information (i.e. date, IP, and hostname of accessor)
	 */
	public List<RequestEvent> getAllVisitorInformation(RecordKey recordKey, Date start, Date end);
	
	/**
	 * Gets visitor information for an object for a given Top or International Domain.
	 * 
	 * @param recordKey the record key to filter the events by
	 * @param suffix the domain extension to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of all visitor information (i.e. date, IP, and hostname of accessor) for the given domain suffix
	 */
	public List<RequestEvent> getAllVisitorInformationBySuffix(RecordKey recordKey, String suffix, Date start, Date end);
	
	/**
	 * Gets details on how many patrons' access an object, in a given time period
	 * 
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param recordKey the key of the record to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return all information for the object (i.e., date, IP, and hostname of accesses made)
	 */
	public List<RequestEvent> getVisitorInformationByEntryType(String entryType, RecordKey recordKey, Date start, Date end);
	
	/**
	 * Gets additional details based on the top or international domain, for a given type of
	 * information on patrons' accesses to Symphony in a given time period.
	 * 
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param suffix the domain extension to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return all information for the suffix (i.e., date, IP, and hostname of accesses made)
	 */
	public List<RequestEvent> getVisitorInformationBySuffix(String entryType, String suffix, Date start, Date end);
	
	/**
	 * Gets additional details based on the top or international domain for a type of
	 * object accessed.
	 * 
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param recordKey the key of the record to filter the events by
	 * @param suffix the domain extension to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return all information for the suffix (i.e., date, IP, and hostname for the record)
	 */
	public List<RequestEvent> getVisitorInformationBySuffixAndRecord(String entryType, RecordKey recordKey, String suffix, Date start, Date end);
	
	/**
	 * Gets a list of domain suffixes that accessed the Symphony system in the given time period.
	 * 
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of Top or International Domains (i.e. .us, .com, .ca, .uk)
	 */
	public List<String> getSuffixes(Date start, Date end);
	
	/**
	 * Gets a list of how many accesses each Top or International Domain made to Symphony in a given time period.
	 * 
	 * @param suffix the domain extension to filter the events by
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param recordType the type of record to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of record keys and their accesses for the given Top or International domain (i.e. .us, .com, .ca, .uk)
	 */
	public List<RecordCount> getEachSuffixCount(String suffix, String entryType, String recordType, Date start, Date end);
	
	/**
	 * Gets details on the list of Domain Suffixes supported by the Symweblog.
	 * 
	 * @return List of Domain Suffixes (i.e. .us, .com, .ca, .uk)) supported by the Symweblog
	 */
	public List<DomainSuffix> getDomainSuffix();
	
	/**
	 * Deletes a specified country/domain suffix.
	 * 
	 * @param id the id of the suffix to delete
	 */
	public void deleteSuffixEntry(int id);
	
	/**
	 * Adds information about a country/domain suffix.
	 * 
	 * @param suffix a Top or International Domain suffix (i.e. .us, .ca, .com, .org)
	 * @param language for a given country code (i.e. US, CA, UK)
	 * @param description for a given country code (i.e. UNITED STATES, CANADA)
	 */
	public void addSuffixEntry(String suffix, String language, String description);
	
	/**
	 * Update the domain details for a given suffix.
	 * 
	 * @param id the ID of the domain to update (returned from a get domain suffix)
	 * @param suffix the new domain suffix to set
	 * @param language the new domain language to set
	 * @param description the new domain description to set
	 */
	public void updateSuffixEntry(int id, String suffix, String language, String description);
	
	/**
	 * Gets total number of accesses Symphony had in a given time period, per category
	 * of community, collection, or item.
	 * 
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of all records that were in Symphony and their counts
	 */
	public List<RecordCount> getAllPeriodTotals(Date start, Date end);
	
	/**
	 * Gets a list for each community, collection, or item, in a given time period showing
	 * the number of accesses made.
	 * 
	 * @param entryType the type of entry to filter the events by (i.e. c=community, o=collection, i=item)
	 * @param recordType the type of record to filter the events by
	 * @param start the start date for the group counts
	 * @param end the end date for the group counts
	 * @return List of entry types and their counts
	 */
	public List<RecordCount> getPeriodCount(String entryType, String recordType, Date start, Date end);
	
	/**
	 * Logs the given list of <code>SymweblogEvent</code> objects.
	 * 
	 * @param events to log
	 * @return true if the list was logged correctly
	 */
	public boolean logSymweblogEvents(List<SymweblogEvent> events);

}

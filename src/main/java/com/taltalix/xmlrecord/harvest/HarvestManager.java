package com.taltalix.xmlrecord.harvest;

import com.taltalix.oai.OaiDateRange;
import com.taltalix.oai.OaiHeader;
import com.taltalix.oai.OaiRecord;
import com.taltalix.xmlrecord.XmlFormat;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Runs go through startHarvestRun, then repeated findDateRangeForRun, queueHeadersForRun and
 * updateOaiRecords calls, and end with finishHarvestRun. While a run is active, the last-harvested
 * time is set on the HarvestRun, not through setLastHarvestedOn. startHarvesting only queues a
 * request, whereas startHarvestRun creates the run directly.
 */
public interface HarvestManager {

	boolean isEnabled();

	List<String> listProfileNames();

	List<String> listProfileCodesAndNames();

	HarvestProfile findProfileByName(String name);

	/**
	 * Returns every profile whose repository has the given code.
	 */
	Collection<HarvestProfile> findProfilesByRepositoryCode(String code);

	/**
	 * Sets the last harvested timestamp for the given harvest profile and can
	 * only be used when the profile is not currently harvesting. Otherwise,
	 * invoke this method on the <code>HarvestRun</code> object.
	 *
	 * @param profile
	 * @param lastHarvestedOn
	 */
	void setLastHarvestedOn(HarvestProfile profile, Date lastHarvestedOn);

	/**
	 * Starts a new harvest run for the given profile.
	 *
	 * @param profile
	 * @return the new <code>HarvestRun</code> object with a unique id
	 */
	HarvestRun startHarvestRun(HarvestProfile profile);

	/**
	 * Interrupts the currently running harvest run for the given profile.
	 *
	 * @param profile
	 * @return true if successful, otherwise false if no harvest run is active
	 */
	boolean interruptHarvestRun(HarvestProfile profile);

	/**
	 * Set updates are tied to a profile object, while the update methods below look the profile up
	 * by name.
	 */
	void updateSets(HarvestProfile profile, Map<String, String> sets);

	/**
	 * Queues up a list of <code>OaiHeader</code> objects for
	 * processing. The ignoredCount is incremented and the date range removed if
	 * the list of headers is empty.
	 *
	 * @param run
	 * @param headers
	 */
	void queueHeadersForRun(HarvestRun run, List<OaiHeader> headers);

	/**
	 * Returns a queued date range for the current harvest run.
	 *
	 * @param run
	 * @param attempts
	 * @return a date range or null if none available
	 */
	OaiDateRange findDateRangeForRun(HarvestRun run, int attempts);

	/**
	 * Removes the date range from the harvest run. This method is
	 * intended solely for date ranges that return errors. You cannot remove
	 * date ranges for a different run.
	 *
	 * @param run
	 * @param range 
	 */
	void removeDateRangeForRun(HarvestRun run, OaiDateRange range);

	/**
	 * Removes all queued headers and date ranges for the current run. Useful
	 * when you need to restart a harvest repository at the beginning.
	 *
	 * @param run
	 */
	void removeAll(HarvestRun run);

	/**
	 * Updates or deletes the list of <code>XmlRecord</code> objects into the
	 * search service. If the list is null or empty, then the date range is
	 * removed and the ignoredCount incremented.
	 *
	 * @param run
	 * @param records
	 */
	void updateOaiRecords(HarvestRun run, List<OaiRecord> records);

	/**
	 * Finishes a harvest run.
	 *
	 * @param run
	 * @param status
	 * @param errorMessage 
	 */
	void finishHarvestRun(HarvestRun run, HarvestStatus status, String errorMessage);

	/**
	 * This and the following update methods find the profile by its name, so that name must
	 * already exist.
	 */
	void updateProfileDescription(String name, String description);

	/**
	 * 
	 * @param profileName used to uniquely identify the HarvestProfile to update
	 * @param prefix the metadata prefix required to be used for the harvest run, NULL means use default (oai_dc)
	 */
	void updateProfileMetadataPrefix(String profileName, String prefix);

	void updateProfileFormat(String name, XmlFormat format);

	void updateProfileSetName(String name, String setName);

	/**
	 * A profile is created with only a name and a set name. Description, format and metadata
	 * prefix are left to the update methods.
	 */
	void createProfile(String name, String setName);

	/**
	 * Deletion is also keyed by profile name.
	 */
	void deleteProfile(String name);

	/**
	 * Request to start the harvest run which will be processed as soon as it
	 * reaches the front of the run queue.
	 *
	 * @param name
	 */
	void startHarvesting(String name);
	
	/**
	 * Request to start a harvest run with advanced options.
	 *
	 * @param name
	 * @param fromDate
	 * @param untilDate
	 * @param repositoryScope
	 */
	void startAdvHarvesting(String name, boolean fromDate, boolean untilDate, boolean repositoryScope);

	/**
	 * Request to stop the currently running harvest run. The operation may pend
	 * if the harvest run is currently waiting for the repository.
	 *
	 * @param name
	 */
	void stopHarvesting(String name);

	/**
	 * Returns the currently running harvest run for the given profile name,
	 * otherwise null if not running. You can use this method to provide on-
	 * going statistics to the user.
	 *
	 * @param profileName
	 * @return HarvestRun
	 */
	HarvestRun getCurrentHarvestingRun(String profileName);

	/**
	 * Returns all completed harvest runs for the profile matching the name.
	 *
	 * @param profileName
	 * @param fromDate
	 * @return a collection of <code>HarvestRun</code> objects (possibly empty)
	 */
	Collection<HarvestRun> getHarvestRuns(String profileName, Date fromDate);

	/**
	 * Returns all log messages for a harvest run based on the given log filter
	 * spec.
	 */
	Collection<HarvestLog> getHarvestLogsForRun(LogFilter filter);

	/**
	 * Returns the count of log messages for a harvest run based on the given log filter
	 * spec.
	 */
	Integer getHarvestLogsCountForRun(LogFilter filter);

    /**
     *
     * @param profile
     * @param lastStatus
     * @param errorMessage
     * @return Was status set?
     */
    boolean updateLastHarvestRunStatus(HarvestProfile profile, HarvestStatus lastStatus, String errorMessage);
}

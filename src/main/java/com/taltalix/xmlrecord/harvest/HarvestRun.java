package com.taltalix.xmlrecord.harvest;

import java.util.Date;

/**
 * Progress counters and final status of one harvest run. The increment methods are meant to be
 * called once a target date range is finished, so each range's contribution can be compared.
 */
public interface HarvestRun {

	/**
	 * Each run returned by HarvestManager.startHarvestRun gets a unique id.
	 */
	Integer getId();

	HarvestProfile getProfile();

	Date getStartedOn();

	Date getFinishedOn();

	/**
	 * setHeadersQueued sets the starting value from a count or list size, while
	 * incrementHeadersQueued adds to it afterwards.
	 */
	int getHeadersQueued();

	/**
	 * Should only be called after finishing a target OaiDateRange in a harvest
	 * run so it can be contrasted against the others.
	 *
	 * @param count
	 */
	void incrementHeadersQueued(int count);

	int getRecordsUpdated();

	/**
	 * Should only be called after finishing a target OaiDateRange in a harvest
	 * run so it can be contrasted against the others.
	 *
	 * @param count
	 */
	void incrementRecordsUpdated(int count);

	int getRecordsDeleted();

	/**
	 * Should only be called after finishing a target OaiDateRange in a harvest
	 * run so it can be contrasted against the others.
	 *
	 * @param count
	 */
	void incrementRecordsDeleted(int count);

	int getRecordsIgnored();

	/**
	 * Should only be called after finishing a target OaiDateRange in a harvest
	 * run so it can be contrasted against the others.
	 *
	 * @param count
	 */
	void incrementRecordsIgnored(int count);

	HarvestStatus getStatus();

	String getErrorMessage();

	void finish(HarvestStatus status, String errorMessage);

	/**
	 * @return the count of new records created during this harvest run
	 */
	int getRecordsCreated();

	/**
	 * Should only be called after finishing a target OaiDateRange in a harvest
	 * run so it can be contrasted against the others.
	 * 
	 * @param count
	 */
	void incrementRecordsCreated(int count);

	/**
	 * Update the  Headers that were queued, used to set the initial number of queued records based on count or list size 
	 * @param headersQueued
	 */
	void setHeadersQueued(Integer headersQueued);

}

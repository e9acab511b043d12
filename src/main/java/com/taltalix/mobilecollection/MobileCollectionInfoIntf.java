package com.taltalix.mobilecollection;

import java.util.Calendar;

/**
 * Read-only accessors for a mobile collection's settings: name, dates, end location, status and
 * the options applied on completion.
 */
interface MobileCollectionInfoIntf {
	/**
	 * 
	 * @return {@link String} - id of loc where the mobile 
	 * collection end.
	 */
	public String getEndLocation();
	/**
	 * 
	 * @return {@link String} collection name
	 */
	public String getCollectionName();
	/**
	 * 
	 * @return {@link Calendar} start date
	 */
	public Calendar getStartDate();

	/**
	 * 
	 * @return {@link Calendar} expected date
	 */
	public Calendar getExpectedDate();

	/**
	 * 
	 * @return <code>true</code> if use original location as
	 * final location.
	 */
	public boolean isUseOriLocAsFinalLoc();
	/**
	 * 
	 * @return <code>true</code> to remove HOLD ID when
	 * mobile collection is completed.
	 */
	public boolean isRemoveIDWhenCompleted();

	public MobileCollectionStatus getStatus();

	public String getCollectionID();
}

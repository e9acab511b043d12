package com.taltalix.collectionagency;

import com.taltalix.record2.RecordKey;

import java.util.Date;

/**
 * Patrons to be excluded from reports.
 */
public interface PatronsToExclude
{

    /**
     * @return the unique internal ID
     */
    Long getId();

    /**
     * @return the patron ID
     */
    RecordKey getPatronKey();

    /**
     * @return the time this patron was added to this table
     */
    Date getTimeAddedToTable();

}

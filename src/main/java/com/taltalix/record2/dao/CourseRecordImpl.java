/*
 * Course record that keeps its begin and end dates, three ccodes and location code as properties
 * in RecordImpl, each under its own RecordPropertyId. Each getter and its setter use the same id,
 * so they read and write the same property. The string getters pass a single space as the second
 * argument to the property lookup, and the date getters pass null.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;

import java.util.Date;

/**
 * Course Record Implementation.
 * 
 * 
 */
public class CourseRecordImpl extends RecordImpl implements CourseRecord {

    protected CourseRecordImpl() {
        super();
    }

    /**
     * Create a CourseRecordImpl object.
     * 
     * @param recId
     *            the id of the record
     */
    CourseRecordImpl(RecordId recId) {
        super(recId);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#getBeginDateGMT()
     */
    @Override
    public Date getBeginDateGMT() {
        // Reads the same property that setBeginDateGMT writes.
        return getDateProperty(RecordPropertyId.R_BEGIN_DATE, null);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#getCcode1()
     */
    @Override
    public String getCcode1() {
        // The three ccodes are separate properties, so setting one does not change the others.
        return getStringProperty(RecordPropertyId.R_CCODE1, " ");
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#getCcode2()
     */
    @Override
    public String getCcode2() {
        return getStringProperty(RecordPropertyId.R_CCODE2, " ");
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#getCcode3()
     */
    @Override
    public String getCcode3() {
        return getStringProperty(RecordPropertyId.R_CCODE3, " ");
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#getEndDateGMT()
     */
    @Override
    public Date getEndDateGMT() {
        // Reads the same property that setEndDateGMT writes.
        return getDateProperty(RecordPropertyId.R_END_DATE, null);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#getLocationCode()
     */
    @Override
    public String getLocationCode() {
        // Stored under R_LOCATION, which setLocationCode also writes.
        return getStringProperty(RecordPropertyId.R_LOCATION, " ");
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#setBeginDateGMT(java.util.Date)
     */
    @Override
    public void setBeginDateGMT(Date beginDateGMT) {
        // The date is handed to RecordImpl's date property storage under R_BEGIN_DATE.
        setDateProperty(RecordPropertyId.R_BEGIN_DATE, beginDateGMT);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#setCcode1(java.lang.String)
     */
    @Override
    public void setCcode1(String ccode1) {
        // Whatever value is given, including null, is passed to RecordImpl unchanged.
        setStringProperty(RecordPropertyId.R_CCODE1, ccode1);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#setCcode2(java.lang.String)
     */
    @Override
    public void setCcode2(String ccode2) {
        setStringProperty(RecordPropertyId.R_CCODE2, ccode2);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#setCcode3(java.lang.String)
     */
    @Override
    public void setCcode3(String ccode3) {
        setStringProperty(RecordPropertyId.R_CCODE3, ccode3);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#setEndDateGMT(java.util.Date)
     */
    @Override
    public void setEndDateGMT(Date endDateGMT) {
        // Uses R_END_DATE, the same id getEndDateGMT reads.
        setDateProperty(RecordPropertyId.R_END_DATE, endDateGMT);
    }

    /**
     * 
     * @see com.taltalix.record2.CourseRecord#setLocationCode(java.lang.String)
     */
    @Override
    public void setLocationCode(String locationCode) {
        // Written under R_LOCATION, where getLocationCode reads it.
        setStringProperty(RecordPropertyId.R_LOCATION, locationCode);
    }

}

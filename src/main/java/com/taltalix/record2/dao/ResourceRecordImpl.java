/*
 * Resource record whose codes, dates and strings are read and written through the property storage
 * it inherits, each keyed by a fixed RecordPropertyId. Single-character codes, dates and strings
 * each go through their own typed getters and setters. Strings are always stripped on the way in
 * by one helper. A single flag, the exact-result marker, is an ordinary field instead of a
 * property.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.ResourceRecord;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ResourceRecordImpl extends RecordImpl implements ResourceRecord {

    /**
     * Plain field, so it is not kept in the keyed property storage used by the other accessors; it
     * starts false.
     */
    private boolean rightResultExact = false;

    protected ResourceRecordImpl(){}

    ResourceRecordImpl(RecordId recId){
        super(recId);
    }

    @Override
    public boolean isRightResultExact() {
        return rightResultExact;
    }

    @Override
    public void setRightResultExact(Boolean value) {
        // Unboxes without risk: a null is stored as false, so isRightResultExact never reflects an
        // unset value.
        this.rightResultExact = value == null ? false : value.booleanValue();
    }

    /**
     * Character codes use E_ECODE0 to E_ECODE7: rights on 0, suppress on 1, resource codes on 2 to
     * 5, status on 6 and package on 7.
     */
    @Override
    public Character getRightsCode() { return getCharProperty(RecordPropertyId.E_ECODE0); }

    @Override
    public void setRightsCode(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE0, code); }

    @Override
    public Character getSuppressCode() { return getCharProperty(RecordPropertyId.E_ECODE1); }

    @Override
    public void setSuppressCode(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE1, code); }

    /**
     * Numbering shifts by one here: getResourceCode1 reads E_ECODE2 and getResourceCode4 reads
     * E_ECODE5. Each setter writes the same id that its getter reads.
     */
    @Override
    public Character getResourceCode1() { return getCharProperty(RecordPropertyId.E_ECODE2); }

    @Override
    public void setResourceCode1(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE2, code); }

    @Override
    public Character getResourceCode2() { return getCharProperty(RecordPropertyId.E_ECODE3); }

    @Override
    public void setResourceCode2(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE3, code); }

    @Override
    public Character getResourceCode3() { return getCharProperty(RecordPropertyId.E_ECODE4); }

    @Override
    public void setResourceCode3(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE4, code); }

    @Override
    public Character getResourceCode4() { return getCharProperty(RecordPropertyId.E_ECODE5); }

    @Override
    public void setResourceCode4(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE5, code); }

    @Override
    public Character getResourceStatusCode() { return getCharProperty(RecordPropertyId.E_ECODE6); }

    @Override
    public void setResourceStatusCode(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE6, code); }

    @Override
    public Character getPackageCode() { return getCharProperty(RecordPropertyId.E_ECODE7); }

    @Override
    public void setPackageCode(Character code) { setCharacterProperty(RecordPropertyId.E_ECODE7, code); }

    /**
     * Dates use E_EDATE0 to E_EDATE6 in this order: trial begin, trial end, renewal, registration,
     * activation, then the two numbered dates on 5 and 6.
     */
    @Override
    public Date getTrialBeginDate() { return getDateProperty(RecordPropertyId.E_EDATE0); }

    @Override
    public void setTrialBeginDate(Date date) { setDateProperty(RecordPropertyId.E_EDATE0, date); }

    @Override
    public Date getTrialEndDate() { return getDateProperty(RecordPropertyId.E_EDATE1); }

    @Override
    public void setTrialEndDate(Date date) { setDateProperty(RecordPropertyId.E_EDATE1, date); }

    @Override
    public Date getRenewalDate() { return getDateProperty(RecordPropertyId.E_EDATE2); }

    @Override
    public void setRenewalDate(Date date) { setDateProperty(RecordPropertyId.E_EDATE2, date); }

    @Override
    public Date getRegistrationDate() { return getDateProperty(RecordPropertyId.E_EDATE3); }

    @Override
    public void setRegistrationDate(Date date) { setDateProperty(RecordPropertyId.E_EDATE3, date); }

    @Override
    public Date getActivationDate() { return getDateProperty(RecordPropertyId.E_EDATE4); }

    @Override
    public void setActivationDate(Date date) { setDateProperty(RecordPropertyId.E_EDATE4, date); }

    @Override
    public Date getResourceDate5() { return getDateProperty(RecordPropertyId.E_EDATE5); }

    @Override
    public void setResourceDate5(Date date) { setDateProperty(RecordPropertyId.E_EDATE5, date); }

    @Override
    public Date getResourceDate6() { return getDateProperty(RecordPropertyId.E_EDATE6); }

    @Override
    public void setResourceDate6(Date date) { setDateProperty(RecordPropertyId.E_EDATE6, date); }

    /**
     * Each string getter passes an empty string as the second argument of getRecordProperty. Each
     * string setter goes through setStringProp.
     */
    @Override
	public String getLanguageCode() { return getRecordProperty(RecordPropertyId.E_LANG, ""); }

	@Override
    public void setLanguageCode(String value) { setStringProp(RecordPropertyId.E_LANG, value); }

    @Override
    public String getCountryCode() { return getRecordProperty(RecordPropertyId.E_CNTRY, ""); }

    @Override
    public void setCountryCode(String value) { setStringProp(RecordPropertyId.E_CNTRY, value); }

    @Override
    public String getAccessProviderCode() { return getRecordProperty(RecordPropertyId.E_VENDOR, ""); }

    @Override
    public void setAccessProviderCode(String value) { setStringProp(RecordPropertyId.E_VENDOR, value); }

    @Override
    public String getLocationCode() { return getRecordProperty(RecordPropertyId.E_location, ""); }

    @Override
    public void setLocationCode(String value) { setStringProp(RecordPropertyId.E_location, value); }

    @Override
    public String getPublisherCode() { return getRecordProperty(RecordPropertyId.E_ESTRING2, ""); }

    @Override
    public void setPublisherCode(String value) { setStringProp(RecordPropertyId.E_ESTRING2, value); }

    @Override
    public String getLicensorCode() { return getRecordProperty(RecordPropertyId.E_ESTRING3, ""); }

    @Override
    public void setLicensorCode(String value) { setStringProp(RecordPropertyId.E_ESTRING3, value); }

    @Override
    public String getCopyrightHolderCode() { return getRecordProperty(RecordPropertyId.E_ESTRING4, ""); }

    @Override
    public void setCopyrightHolderCode(String value) { setStringProp(RecordPropertyId.E_ESTRING4, value); }

    @Override
    public String getDataProviderCode() { return getRecordProperty(RecordPropertyId.E_ESTRING5, ""); }

    @Override
    public void setDataProviderCode(String value) { setStringProp(RecordPropertyId.E_ESTRING5, value); }

    @Override
    public String getConsortiumCode() { return getRecordProperty(RecordPropertyId.E_CNSRTM, ""); }

    @Override
    public void setConsortiumCode(String value) { setStringProp(RecordPropertyId.E_CNSRTM, value); }

    /**
     * Strips leading and trailing whitespace and turns null into an empty string before storing.
     * For example, "  en " is stored as "en", while both null and "   " become "". A value set
     * through these setters is therefore never null.
     */
    private void setStringProp(RecordPropertyId id, String value) {
        setRecordProperty(id, StringUtils.stripToEmpty(value));
    }

}

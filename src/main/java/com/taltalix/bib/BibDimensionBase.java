/*
 * Mutable bean implementing BibDimension: each getter returns the value its setter last stored,
 * with no validation, copying or conversion. Unset fields read as null, 0 or false, apart from the
 * scat range numbers, which start as an empty list. Values are filled in one setter at a time, so
 * an instance can be only partly populated while it is being built.
 */
package com.taltalix.bib;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Simple holder of BibDimension information
 */

public class BibDimensionBase implements BibDimension {

    // Simple data types
    private long m_nTokenNum;
    private BibRecordKey m_recordKey;
    private String m_sBibLevelCode;
    private String m_sMaterialTypeCode;
    private String m_sBCode3;
    private String m_sCountryOfPublicationCode;
    private String m_sTitle;
    private String m_sAuthor;
    private String m_sStandardNum;
    private String m_sStandardNumType;
    private String m_sLanguageCode;
    /**
     * Date is mutable and stored by reference, so changing a Date after passing it in also changes
     * what this object reports.
     */
    private Date m_bibDeletionDate;
    private Date m_bibCreationDate;
    private Date m_bibCatalogDate;
    /**
     * The publication date is kept as a String, unlike the other dates, and is never parsed here.
     */
    private String m_bibPublicationDate;
    private boolean m_bIsSuppressed;
    private String m_sCallNumber;
    
    // Collection types
    private Collection<String> m_lBibLocationCodes;
    /**
     * Starts as Collections.emptyList so the getter does not return null before a set; that list
     * is immutable, so callers replace it with setScatRangeCodeNums rather than adding to it.
     */
    private Collection<Integer> scatRange = Collections.<Integer>emptyList();
    
    private Date m_recordLastUpdated;
    
    // Simple getters and setters
	public long getTokenNum() {return m_nTokenNum; }
    public void setTokenNum(long tokenNum) {m_nTokenNum = tokenNum; }
    public BibRecordKey getRecordKey() {return m_recordKey; }
    public void setRecordKey(BibRecordKey key) {m_recordKey = key;}
	public String getBibLevelCode() {return m_sBibLevelCode; }
    public void setBibLevelCode(String bibLevelCode) {m_sBibLevelCode = bibLevelCode; }
	public String getMaterialTypeCode() {return m_sMaterialTypeCode; }
    public void setMaterialTypeCode(String materialTypeCode) {m_sMaterialTypeCode = materialTypeCode; }
    public String getBCode3(){ return m_sBCode3; }
    public void setBCode3(String code3){ m_sBCode3 = code3; }
    public String getCountryOfPublicationCode() {return m_sCountryOfPublicationCode; }
    public void setCountryOfPublicationCode(String countryOfPublicationCode) {m_sCountryOfPublicationCode = countryOfPublicationCode; }
    public String getTitle() {return m_sTitle; }
    public void setTitle(String title) {m_sTitle = title; }
    public String getAuthor() {return m_sAuthor; }
    public void setAuthor(String author) {m_sAuthor = author; }
    public String getStandardNum() {return m_sStandardNum; }
    public void setStandardNum(String standardNum) {m_sStandardNum = standardNum; }
    public String getStandardNumType() {return m_sStandardNumType; }
    public void setStandardNumType(String standardNumType) {m_sStandardNumType = standardNumType; }
    public String getLanguageCode() {return m_sLanguageCode; }
    public void setLanguageCode(String languageCode) {m_sLanguageCode = languageCode; }
    public Date getBibDeletionDate() {return m_bibDeletionDate;}
    public void setBibDeletionDate(Date mBibDeletionDate) {
        m_bibDeletionDate = mBibDeletionDate;
    }
    /**
     * Unlike getScatRangeCodeNums, this returns null until setBibLocationCodes is called.
     */
    public Collection<String> getBibLocationCodes() {
        return m_lBibLocationCodes;
    }
    /**
     * Keeps the caller's collection itself, so later changes to it show through the getter; the
     * same holds for setScatRangeCodeNums.
     */
    public void setBibLocationCodes(Collection<String> lBibLocationCodes) {
        m_lBibLocationCodes = lBibLocationCodes;
    }
    public Date getBibCreationDate() {return m_bibCreationDate; }
    public void setBibCreationDate(Date mBibCreationDate) {
        m_bibCreationDate = mBibCreationDate;
    }
    public Date getBibCatalogDate() {return m_bibCatalogDate; }
    public void setBibCatalogDate(Date mBibCatalogDate) {
        m_bibCatalogDate = mBibCatalogDate;
    }
    public String getBibPublicationDate() {return m_bibPublicationDate; }
    public void setBibPublicationDate(String mBibPublicationDate) {
        m_bibPublicationDate = mBibPublicationDate;
    }
    public void setIsSuppressed(boolean m_bIsSuppressed)
	{
		// The parameter shadows the field, so this. is needed; without it the assignment would
		// only change the parameter.
		this.m_bIsSuppressed = m_bIsSuppressed;
	}
    @Override
    public boolean isSuppressed()
    {
    	return m_bIsSuppressed;
    }
    public String getCallNumber() { return m_sCallNumber; }
    public void setCallNumber(String callNumber) { 
        m_sCallNumber = callNumber; 
    }
    
    public Collection<Integer> getScatRangeCodeNums() { return scatRange; }
    /**
     * Passing null replaces the empty default, after which getScatRangeCodeNums returns null.
     */
    public void setScatRangeCodeNums(Collection<Integer> c) { scatRange = c; }
    
    public void setRecordLastUpdated(Date m_recordLastUpdated) {
        // As in setIsSuppressed, this. selects the field over the parameter of the same name.
        this.m_recordLastUpdated = m_recordLastUpdated;
    }
    public Date getRecordLastUpdated() { return m_recordLastUpdated; }
    
}

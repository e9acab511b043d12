package com.taltalix.vendor;

import java.util.Date;

/**
 * 
 * @see VendorDimension
 *
 */
public class VendorDimensionBase implements VendorDimension {

    /**
     * The token number for this dimension.
     */
    private long m_nTokenNum;
    
    /**
     * The VendorRecordKey for this dimension.
     */
    private VendorRecordKey m_recordKey;
    
    /**
     * The accounting unit code number for this dimension.
     */
    private int accountingUnitCodeNum;
    
    /**
     * This dimension's code.
     */
    private String code;
    
    /**
     * This dimension's name.
     */
    private String name;

    /**
     * This dimension's deletion date.
     */    
    private Date deletionDate;

    /**
     * This dimension's creation date.
     */ 
    private Date creationDate;

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTokenNum() {
        // 0 until setTokenNum is called.
        return m_nTokenNum;
    }

    /**
     * @param tokenNum This dimension's token number.
     */
    public void setTokenNum(final long tokenNum) {
        this.m_nTokenNum = tokenNum;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public VendorRecordKey getRecordKey() {
        // Returns the held reference, so changes made through its setters show up in this
        // dimension.
        return m_recordKey;
    }
    
    /**
     * @param key This dimension's record key.
     */
    public void setRecordKey(final VendorRecordKey key) {
        // Stores the reference, not a copy; a VendorRecordKeyBase changed later through its
        // setters changes this key too.
        m_recordKey = key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getAccountingUnitCodeNum() {
        return accountingUnitCodeNum;
    }

    /**
     * @param accountingUnitCodeNum This dimension's accounting unit code number.
     */
    public void setAccountingUnitCodeNum(final int accountingUnitCodeNum) {
        this.accountingUnitCodeNum = accountingUnitCodeNum;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return code;
    }

    /**
     * @param code This dimension's code.
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name This dimension's name.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDeletionDate() {
        // Date is mutable and the held instance is returned, so changing it changes this
        // dimension.
        return deletionDate;
    }

    /**
     * @param deletionDate This dimension's deletion date.
     */
    public void setDeletionDate(final Date deletionDate) {
        // Keeps the caller's Date instance rather than a copy.
        this.deletionDate = deletionDate;
    }

    /**
     * @param creationDate This dimension's creation date.
     */
    public void setCreationDate(final Date creationDate) {
        // Keeps the caller's Date instance rather than a copy.
        this.creationDate = creationDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getCreationDate() {
        return creationDate;
    }

}

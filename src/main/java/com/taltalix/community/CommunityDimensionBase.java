package com.taltalix.community;

import java.util.Collection;

/**
 * Implemention of CommunityDimension interface
 *
 */
public class CommunityDimensionBase
        implements CommunityDimension
{

    /**
     * Constructor for CommunityDimensionBase.
     */
    public CommunityDimensionBase()
        {
        }

    /**
     *
     * @param tokenNum
     * @param assetRecordKey
     * @param contributions
     */
    public CommunityDimensionBase(Long tokenNum,
                                  RecordKey assetRecordKey,
                                  Collection<? extends PatronContribution>
                                          contributions)
    {
        // tokenNum is unboxed into a primitive field, so passing null throws NullPointerException
        // here.
        this.m_nTokenNum = tokenNum;
        this.m_recordKey = assetRecordKey;
        // The collection is kept as passed and not copied, so later changes made by the caller
        // show through.
        this.m_lPatronContributions = contributions;
    }

    /**
     * getter for tokenNum
     */
    public long getTokenNum()
    {
        return m_nTokenNum;
    }



    /**
     * getter for asset record key
     */
    public RecordKey getAssetRecordKey()
    {
        return m_recordKey;
    }

    /**
     * getter for collection of contribution dimensions
     */
    public Collection<PatronContribution> getPatronContributions()
    {
        // This unchecked cast widens the element type for callers. Callers should only read from
        // it, since the stored collection may hold a narrower PatronContribution subtype.
        return (Collection<PatronContribution>) m_lPatronContributions;
    }




    /**
     * token num
     */
    protected long m_nTokenNum;


    protected RecordKey m_recordKey;


    protected Collection<? extends PatronContribution> m_lPatronContributions;
}

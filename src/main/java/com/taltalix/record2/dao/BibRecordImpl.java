package com.taltalix.record2.dao;

import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.record2.BibLocalDeletion;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.SkyMatchKey;
import com.taltalix.util.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BibRecordImpl
    extends LocatableRecordBase<LocationField<BibRecord>>
    implements BibRecord
{
    private boolean isAvailableAtLibrary = true;

    private Set<String> callNumberPrefixes;

    private int indexChangeCount;

    private boolean isOnCourseReserve = false;
    
    private boolean rightResultExact = false;

    /**
     * The same list instance lives as long as the record. setBibLocalDeletions copies into it
     * rather than replacing it.
     */
    private List<BibLocalDeletion> localDeletionList = Lists.newArrayList();

    private List<SkyMatchKey> skyMatchKeys = Collections.emptyList();



    protected BibRecordImpl()
    {
    }

    BibRecordImpl(RecordId recId)
    {
        super(recId);
    }

    /**
     * Returns the language from the b_lang field
     * 
     * @return String
     */
    public String getLang()
    {
        return getStringProperty(RecordPropertyId.B_LANG, null);
    }

    /**
     * Sets the language field b_lang
     * 
     * @param lang the language code
     */
    public void setLang(String lang)
    {
        setStringProperty(RecordPropertyId.B_LANG, lang);
    }

    /**
     * Determine bib level; the media_fld setting selects where it is stored
     * 
     * @return string for bib level
     */
    public String getBibLevel()
    {
        String bibLevel;
        // media_fld must be configured; a null value throws NullPointerException here. "1" takes
        // bcode2, "3" the leader's bib level code, any other value bcode1.
        String mediaFld = ServiceConfig.EOs.getEO("media_fld");

        if (mediaFld.equals("1"))
        {
            bibLevel = getBcode2();
        }
        else if (mediaFld.equals("3"))
        {
            // media_fld 3 takes the bib level from the leader
            bibLevel = getLeaderField().getBibLevelCode() + "";
        }
        else
        {
            // Appending "" turns the char into a one-character String, for example '-' becomes
            // "-".
            bibLevel = getBcode1() + "";
        }

        return bibLevel;
    }

    /**
     * Returns the b_bcode1 field
     * 
     * @return char
     */
    public char getBcode1()
    {
        // Returns '-' when the property is unset.
        return getCharProperty(RecordPropertyId.B_BCODE1, '-');
    }

    /**
     * Sets the field b_bcode1
     * 
     * @param code the bcode1 value
     */
    public void setBcode1(char code)
    {
        setCharProperty(RecordPropertyId.B_BCODE1, code);
    }


    /**
     * Determine material type; the media_fld setting selects where it is stored
     * 
     * @return string for material type
     */
    public String getMaterialType()
    {
        // The mapping is the reverse of getBibLevel for "1" and the default. "1" takes bcode1, "3"
        // the leader's record type code, any other value bcode2.
        String mediaFld = ServiceConfig.EOs.getEO("media_fld");
        String mType;

        if (mediaFld.equals("1"))
        {
            mType = getBcode1() + "";
        }
        else if (mediaFld.equals("3"))
        {
            // media_fld 3 takes the material type from the leader's record type code
            mType = getLeaderField().getRecordTypeCode() + "";
        }
        else
        {
            mType = getBcode2();
        }

        return mType;
    }

    /**
     * Returns the b_bcode2 field
     * 
     * @return String
     */
    public String getBcode2()
    {
        // Returns "-" when the property is unset.
        return getStringProperty(RecordPropertyId.B_BCODE2, "-");
    }

    /**
     * Sets the field b_bcode2
     * 
     * @param code the bcode2 value
     */
    public void setBcode2(String code)
    {
        setStringProperty(RecordPropertyId.B_BCODE2, code);
    }

    /**
     * Returns the b_bcode3 field
     * 
     * @return char
     */
    public char getBcode3()
    {
        return getCharProperty(RecordPropertyId.B_BCODE3, '-');
    }

    /**
     * Sets the field b_bcode3
     * 
     * @param code the bcode3 value
     */
    public void setBcode3(char code)
    {
        setCharProperty(RecordPropertyId.B_BCODE3, code);
    }

    /**
     * Returns the country from the b_country field
     *
     * @return String
     */
    public String getCountry()
    {
        return getStringProperty(RecordPropertyId.B_COUNTRY, null);
    }

    /**
     * Sets the country field b_country
     *
     * @param country the country code
     */
    public void setCountry(String country)
    {
        setStringProperty(RecordPropertyId.B_COUNTRY, country);
    }

    public boolean getIsAvailableAtLibrary()
    {
        return isAvailableAtLibrary;
    }

    public void setIsAvailableAtLibrary(boolean value)
    {
        isAvailableAtLibrary = value;
    }

    public Set<String> getCallNumberPrefixes()
    {
        return callNumberPrefixes;
    }

    public void setCallNumberPrefixes(Set<String> prefixes)
    {
        if (prefixes != null)
        {
            Set<String> normalized = new LinkedHashSet<String>();
            for (String prefix : prefixes)
            {
                normalized.add(prefix.toLowerCase().trim());
            }
            prefixes = normalized;
        }

        callNumberPrefixes = prefixes;
    }

    public int getIndexChangeCount()
    {
        return indexChangeCount;
    }

    public void setIndexChangeCount(int count)
    {
        indexChangeCount = count;
    }

    public LocationField<BibRecord> newLocationInstance()
    {
        return new BibLocationFieldImpl(this);
    }

    public void markIndexChanged()
    {
        // A new record is left unchanged and nothing is logged.
        if (isNew()) return;   // Nothing to mark

        logger.info("Inc indexChanged");

        int current = getIndexChangeCount();
        // Wraps to 0 instead of overflowing to Integer.MIN_VALUE. For example, 2147483647 becomes
        // 0 and 5 becomes 6.
        if (current == Integer.MAX_VALUE)
        {
            setIndexChangeCount(0);
        }
        else
        {
            setIndexChangeCount(++current);
        }
    }

    public boolean getIsOnCourseReserve()
    {
        return isOnCourseReserve;
    }

    public void setIsOnCourseReserve(Boolean value)
    {
        // Null is treated as false.
        isOnCourseReserve = value == null ? false : value;
    }
    
    public boolean isRightResultExact()
    {
        return rightResultExact;
    }

    public void setRightResultExact(Boolean value)
    {
        rightResultExact = value == null ? false : value;
    }

    public Date getCatalogingDate()
    {
        return getRecordProperty(RecordPropertyId.B_CAT_DATE, null);
    }

    public Integer getSkipNum()
    {
        // Returns 0 when the property is unset.
        return getRecordProperty(RecordPropertyId.B_SKIP, 0);
    }

    public void setCatalogingDate(Date catDate)
    {
        setDateProperty(RecordPropertyId.B_CAT_DATE, catDate);
    }

    public void setSkipNum(Integer skipNum)
    {
        setRecordProperty(RecordPropertyId.B_SKIP, skipNum);
    }

    /**
     * Returns the MARC type field
     * 
     * @return character, or null if not set
     */
    @SuppressWarnings({"NullableProblems"})
    public Character getMarcType()
    {
        return getRecordProperty(RecordPropertyId.B_MARC, null);
    }

    /**
     * Sets the MARC type field
     * 
     * @param marcType
     */
    public void setMarcType(Character marcType)
    {
        setRecordProperty(RecordPropertyId.B_MARC, marcType);
    }

    /**
     * Returns the LDR field of a MARC record.
     * 
     * @return LeaderField item
     */
    public LeaderField getLeaderField()
    {
        return getRecordBase().getLeaderField();
    }

    /**
     * Sets the LDR field of a MARC record.
     * 
     * @param leaderField
     */
    public void setLeaderField(LeaderField leaderField)
    {
        getRecordBase().setLeaderField(leaderField);
    }

    public List<ControlField> getControlFields()
    {
        return getRecordBase().getControlFields();
    }

    public void setControlFields(List<ControlField> controlFields)
    {
        getRecordBase().setControlFields(controlFields);
    }

    public List<BibLocalDeletion> getBibLocalDeletions()
    {
        return localDeletionList;
    }

    public void setBibLocalDeletions(List<BibLocalDeletion> newLocalList)
    {
        // Passing the list that getBibLocalDeletions returned does nothing. Without this check,
        // the clear below would empty the source before it is copied.
        if (localDeletionList == newLocalList)
        {
            return;
        }

        localDeletionList.clear();

        // A null argument leaves the list empty.
        if (newLocalList == null)
        {
            return;
        }

        // Keeps the given order and any duplicates. BibLocalDeletionImpl entries are reattached to
        // this bib; other implementations are added unchanged.
        for (BibLocalDeletion other : newLocalList)
        {
            localDeletionList.add(other);
            if (other instanceof BibLocalDeletionImpl)
            {
                ((BibLocalDeletionImpl)other).setParent(this);
            }
        }
    }

    public List<SkyMatchKey> getSkyMatchKeys()
    {
        // Callers get a read-only view; changes through it throw UnsupportedOperationException.
        return Collections.unmodifiableList(skyMatchKeys);
    }

    public Date getRecordLastUpdated()
    {
        return getDateProperty(RecordPropertyId.B_RECORD_LAST_UPDATED);
    }

    public void setRecordLastUpdated(Date recordLastUpdated)
    {
        setDateProperty(RecordPropertyId.B_RECORD_LAST_UPDATED, recordLastUpdated);
    }
}

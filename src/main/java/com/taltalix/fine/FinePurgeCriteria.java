package com.taltalix.fine;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Criteria/filters for deciding which fines to purge.
 * The fines matching the given criteria are purged.
 * Unset criteria are left as null.
 */
public class FinePurgeCriteria
{
    /** Search for fines assessed before this date */
    private Date finedBefore;
    
    /** Search for fines assessed less than this value */
    private BigDecimal fineLessThan;
    
    /** Search for fines of this type; null means don't check for fine type. */
    private Character fineType;
    
    /** Search for items checked out from this location */
    private String itemLocation;
    
    /** Search for patrons who have the supplied home library. */
    private String patronHomeLib;
    
    /** Search for patrons who have this patron type; null means don't check for patron type. */
    private Integer patronType;
    
    /** Also write the purged fines to the FinesPaid table; defaults to false. */
    private boolean writeToFinesPaid;
    
    /** Boolean search code; cleared when a patron record range is set. */
    private Integer boolSearch;
    
    /** Search for this Patron by Unique ID number. (The lowest value in a range)
     *  @see #setPatronRecordRange(String, String)
     */
    private String patronRecordStartRange;
    
    /** Limit search for this Patron by Unique ID number. (The highest value in a range)
     * @see #setPatronRecordRange(String, String)
     */
    private String patronRecordEndRange;
    
    /** Fine assessed marker time. */
    private Timestamp fineAssessedMarker;
    
    /** Statistics group number. (0 if not set) */
    private int statGroup;
    
    /** Operator login name */
    private String login;
    
    /**
     * Construct an empty criteria: everything null, writeToFinesPaid false and statGroup 0.
     */
    public FinePurgeCriteria()
    {
        super();
        // fineAssessedMarker is not assigned here; as an unassigned field it is already null.
        this.finedBefore = null;
        this.fineLessThan = null;
        this.fineType = null;
        this.itemLocation = null;
        this.patronHomeLib = null;
        this.patronType = null;
        this.writeToFinesPaid = false;
        this.boolSearch = null;
        this.patronRecordStartRange = null;
        this.patronRecordEndRange = null;
        this.statGroup = 0;
        this.login = null;
    }

    /**
     * Builds criteria from the common filters; boolSearch, the patron record range and
     * fineAssessedMarker start null. Only finedBefore goes through its setter, since Date is the
     * one mutable argument and gets cloned; the BigDecimal, Character, Integer and String
     * arguments are immutable and kept as given.
     */
    public FinePurgeCriteria(Date finedBefore, BigDecimal fineLessThan,
            Character fineType, String itemLocation, String patronHomeLib,
            Integer patronType, boolean writeToFinesPaid,
            int statGroup, String login)
    {
        super();
        this.setFinedBefore(finedBefore);
        this.fineLessThan = fineLessThan;
        this.fineType = fineType;
        this.itemLocation = itemLocation;
        this.patronHomeLib = patronHomeLib;
        this.patronType = patronType;
        this.writeToFinesPaid = writeToFinesPaid;
        this.boolSearch = null;
        this.statGroup = statGroup;
        this.login = login;
        this.patronRecordStartRange = null;
        this.patronRecordEndRange = null;
    }
    
    
    /**
     * Lists every field, so a new field should be added here too to keep log output complete.
     */
    @Override
    public String toString()
    {
        return "FinePurgeCriteria [finedBefore=" + finedBefore
                + ", fineLessThan=" + fineLessThan + ", fineType=" + fineType
                + ", itemLocation=" + itemLocation + ", patronHomeLib="
                + patronHomeLib + ", patronType=" + patronType
                + ", writeToFinesPaid=" + writeToFinesPaid 
                + ", boolSearch=" + boolSearch
                + ", patronRecordStartRange=" + patronRecordStartRange
                + ", patronRecordEndRange=" + patronRecordEndRange
                + ", fineAssessedMarker=" + fineAssessedMarker
                + ", statGroup=" + statGroup
                + ", login=" + login + "]";
    }

    /**
     * @return the finedBefore (cloned copy)
     */
    public Date getFinedBefore()
    {
        // Return a copy so a caller mutating the Date cannot change these criteria.
        if (finedBefore != null)
            return (Date)finedBefore.clone();
        else
            return null;
    }
    /**
     * @param finedBefore the finedBefore to set (cloned copy)
     */
    public void setFinedBefore(Date finedBefore)
    {
        // Keep a copy so later changes to the caller's Date do not alter these criteria.
        if (finedBefore != null)
            this.finedBefore = (Date)finedBefore.clone();
        else
            this.finedBefore = null;
    }
    /**
     * @return the fineLessThan
     */
    public BigDecimal getFineLessThan()
    {
        return fineLessThan;
    }
    /**
     * @param fineLessThan the fineLessThan to set
     */
    public void setFineLessThan(BigDecimal fineLessThan)
    {
        this.fineLessThan = fineLessThan;
    }
    
    /**
     * @return the fineType
     */
    public Character getFineType()
    {
        return fineType;
    }
    /**
     * @param fineType the fineType to set
     */
    public void setFineType(Character fineType)
    {
        this.fineType = fineType;
    }
    /**
     * @return the itemLocation
     */
    public String getItemLocation()
    {
        return itemLocation;
    }
    /**
     * @param itemLocation the itemLocation to set
     */
    public void setItemLocation(String itemLocation)
    {
        this.itemLocation = itemLocation;
    }
    /**
     * @return the patronHomeLib
     */
    public String getPatronHomeLib()
    {
        return patronHomeLib;
    }
    /**
     * @param patronHomeLib the patronHomeLib to set
     */
    public void setPatronHomeLib(String patronHomeLib)
    {
        this.patronHomeLib = patronHomeLib;
    }
    /**
     * @return the patronType
     */
    public Integer getPatronType()
    {
        return patronType;
    }
    /**
     * @param patronType the patronType to set
     */
    public void setPatronType(int patronType)
    {
        // This setter takes an int, so it can't restore null, which means patron type is not
        // checked; only the constructors leave it null.
        this.patronType = patronType;
    }
    /**
     * @return the writeToFinesPaid
     */
    public boolean isWriteToFinesPaid()
    {
        return writeToFinesPaid;
    }
    /**
     * @param writeToFinesPaid the writeToFinesPaid to set
     */
    public void setWriteToFinesPaid(boolean writeToFinesPaid)
    {
        this.writeToFinesPaid = writeToFinesPaid;
    }
    
    /**
     * @return the boolSearch
     */
    public Integer getBoolSearch()
    {
        return boolSearch;
    }

    /**
     * Set the boolSearch and clear the patron record range.
     * @param boolSearch the boolSearch to set
     * @see #boolSearch
     */
    public void setBoolSearch(Integer boolSearch)
    {
        // boolSearch and the patron record range are kept exclusive: whichever of this and
        // setPatronRecordRange is called last decides which filter remains.
        this.boolSearch = boolSearch;
        this.patronRecordEndRange = null;
        this.patronRecordStartRange = null;
    }

    /**
     * @return lowest Patron Unique ID #
     */
    public String getPatronRecordStartRange()
    {
        return patronRecordStartRange;
    }

    /**
     * @return highest Patron Unique ID #
     */
    public String getPatronRecordEndRange()
    {
        return patronRecordEndRange;
    }

    /**
     * @param startRange lowest Patron Unique ID #
     */
    public void setPatronRecordStartRange(String startRange)
    {
        // Unlike setPatronRecordRange, this leaves boolSearch as it is.
        this.patronRecordStartRange = startRange;
    }

    /**
     * @param endRange highest Patron Unique ID #
     */
    public void setPatronRecordEndRange(String endRange)
    {
        // This also leaves boolSearch untouched, so both filters can end up set together.
        this.patronRecordEndRange = endRange;
    }
    
    /**
     * Set both ends of the patron record range and clear the boolSearch.
     * @param startRange lowest Patron Unique ID #
     * @param endRange highest Patron Unique ID #
     */
    public void setPatronRecordRange(String startRange, String endRange)
    {
        this.patronRecordStartRange = startRange;
        this.patronRecordEndRange = endRange;
        this.boolSearch = null;
    }

    /**
     * @return the fineAssessedMarker (cloned copy)
     */
    public Timestamp getFineAssessedMarker()
    {
        // The cast holds because clone keeps the runtime class, and the nanoseconds are copied
        // along with the millisecond time.
        if (fineAssessedMarker != null)
            return (Timestamp)fineAssessedMarker.clone();
        else
            return null;
    }

    /**
     * @param fineAssessedMarker the fineAssessedMarker to set (cloned copy)
     */
    public void setFineAssessedMarker(Timestamp fineAssessedMarker)
    {
        // Store a copy so later changes to the caller's Timestamp do not reach these criteria.
        if (fineAssessedMarker != null)
            this.fineAssessedMarker = (Timestamp)fineAssessedMarker.clone();
        else
            this.fineAssessedMarker = null;
    }

    /**
     * 0 means no statistics group; the default constructor leaves it there.
     */
    public int getStatGroup()
    {
        return statGroup;
    }

    public void setStatGroup(int statGroup)
    {
        this.statGroup = statGroup;
    }
    
    /**
     * @return the login
     */
    public String getLogin()
    {
        return login;
    }

    /**
     * @param login the login to set
     */
    public void setLogin(String login)
    {
        this.login = login;
    }
}

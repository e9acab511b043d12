package com.taltalix.record2;

import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.contacts.Phone;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Primitive fields such as ptype, pcode1 to pcode4, mblock and patron agency can never be null.
 * The counts, totals, dates and amounts are boxed or objects and may be null, so check them before
 * unboxing. Fines, names, addresses and phones are lists. Reading-history opt-in is a Boolean with
 * no setter here.
 */
public interface PatronRecord extends Record {

    /**
     * Widths differ across codes: ptype and pcode3 are short, pcode4 is int, pcode1 and pcode2 are
     * char. Copying between them needs explicit casts.
     */
    public short getPtype();

    public void setPtype( short ptype );

    
    
    /** home library of this patron */
    public String getHomeLibrary();

    /** home library of this patron */
    public void setHomeLibrary( String v );

    
    
    /** expiration date */
    public Date getExpirationDate();

    /** expiration date */
    public void setExpirationDate( Date expiration_gmt );

    
    
    /** patron code 1 */
    public char getPcode1();

    /** patron code 1 */
    public void setPcode1( char value );

    
    
    /** patron code 2 */
    public char getPcode2();

    /** patron code 2 */
    public void setPcode2( char value );

    
    
    /** patron code 3 */
    public short getPcode3();

    /** patron code 3 */
    public void setPcode3( short value );

    
    
    /** patron code 4 */
    public int getPcode4();

    /** patron code 4 */
    public void setPcode4( int value );

    
    
    /** creation datetime */
    public Date getCreateDate();

    /** creation datetime */
    public void setCreateDate( Date value );

    
    
    /** date of birth */
    public Date getBirthDate();

    /** date of birth */
    public void setBirthDate( Date v );

    
    
    /** manual block code */
    public char getMblock();

    /** manual block code */
    public void setMblock( char mblock );

    
    
    /** patron firm */
    public String getFirm();

    /** patron firm */
    public void setFirm( String firm );

    
    
    /** date until which the patron is blocked */
    public Date getBlockUntil();

    /** date until which the patron is blocked */
    public void setBlockUntil( Date block_until_gmt );

    
    
    /** patron agency */
    public short getPatronAgency();

    /** patron agency */
    public void setPatronAgency( short v );

    
    
    /** patron contact language preference */
    public String getLangPref();

    /** patron contact language preference */
    public void setLangPref( String v );

    
    
    /** notice preference */
    public String getNoticePref();

    /** notice preference */
    public void setNoticePref( String value );

    
    
    /** total checkouts */
    public Integer getCheckoutTotal();

    /** total checkouts */
    public void setCheckoutTotal( Integer v );

    
    
    /** total renewals */
    public Integer getRenewalTotal();

    /** total renewals */
    public void setRenewalTotal( Integer v );

    
    
    /** current checkouts */
    public Integer getCheckoutCount();

    /** current checkouts */
    public void setCheckoutCount( Integer v );

    
    
    /** patron message code */
    public Character getPatronMessageCode();

    /** patron message code */
    public void setPatronMessageCode( Character v );

    
    
    /** highest level overdue notice */
    public Integer getHighestLevelOverdueNum();

    /** highest level overdue notice */
    public void setHighestLevelOverdueNum( Integer v );

    
    
    /** total claims returned */
    public Integer getClaimsReturnedTotal();

    /** total claims returned */
    public void setClaimsReturnedTotal( Integer v );

    
    
    /** amount owed */
    public BigDecimal getOwedAmount();


    /** amount owed */
    public void setOwedAmount( BigDecimal bigDecimal );

    
    
    /** item A count */
    public Integer getItemACount();

    /** item A count */
    public void setItemACount( Integer i );

    
    
    /** item B count */
    public Integer getItemBCount();

    /** item B count */
    public void setItemBCount( Integer i );

    
    
    /** in-house use total */
    public Integer getInHouseUseTotal();

    /** in-house use total */
    public void setInHouseUseTotal( Integer v );

    
    
    /** overdue penalty */
    public Integer getOverduePenalty();

    /** overdue penalty */
    public void setOverduePenalty( Integer v );

    
    
    /** cumulative inter library loan checkouts */
    public Integer getIllCheckoutTotal();

    /** cumulative inter library loan checkouts */
    public void setIllCheckoutTotal( Integer v );

    
    
    /** debit balance */
    public BigDecimal getDebitAmount();

    /** debit balance */
    public void setDebitAmount( BigDecimal v );

    
    
    /** item C count */
    public Integer getItemCCount();

    /** item C count */
    public void setItemCCount( Integer v );

    
    
    /** item D count */
    public Integer getItemDCount();

    /** item D count */
    public void setItemDCount( Integer i );

    
    
    /** last activity date */
    public Date getActivityGmt();

    /** last activity date */
    public void setActivityGmt( Date activity_gmt );

    
    
    /** notification medium code */
    public Character getNotificationMediumCode();

    /** notification medium code */
    public void setNotificationMediumCode( Character v );

    
    
    /** count of library business registrations */
    public Integer getRegistrationCount();

    /** count of library business registrations */
    public void setRegistrationCount( Integer i );

    
    
    /** count of all library business registrations */
    public Integer getRegistrationTotal();

    /** count of all library business registrations */
    public void setRegistrationTotal( Integer i );

    
    
    /** count of all library business attendances */
    public Integer getAttendanceTotal();

    /** count of all library business attendances */
    public void setAttendanceTotal( Integer i );

    
    
    /** count of library business waitlist attendances */
    public Integer getWaitlistCount();

    /** count of library business waitlist attendances */
    public void setWaitlistCount( Integer i );

    

    /** list of fines for a patron */
    public List<Fine> getFines();

    /** list of fines for a patron */
    public void setFines( List<Fine> fines );

    

    /** list of names for a patron */
    public List<PatronName> getNames();

    /** list of names for a patron */
    public void setNames( List<PatronName> names );

    

    /** set of addresses */
    public List<Address> getAddresses();

    /** set of addresses */
    public void setAddresses( List<Address> addresses );

    

    /** set of phones */
    public List<Phone> getPhones();

    /** set of phones */
    public void setPhones( List<Phone> phones );

    

    /**
     * Last update time of the record, a setter and getter pair also found on OrderRecord.
     */
    public void setRecordLastUpdated( Date date );
    
    public Date getRecordLastUpdated();



    /**
     * flag of whether this patron wants their reading history registered
     */
    public Boolean getIsReadingHistoryOptIn();

}

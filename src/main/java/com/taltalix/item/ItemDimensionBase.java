/*
 * Holds one item's descriptive and circulation values as a plain mutable holder. Each setter
 * stores the given value in a private field, and the matching getter returns it unchanged, with no
 * validation, conversion or copying. No field is derived from another, so callers fill it field by
 * field after the no-argument constructor, in any order. Until set, primitive fields read as 0 or
 * false and object fields read as null, except the scat range collection, which starts empty.
 */
package com.taltalix.item;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class ItemDimensionBase implements ItemDimension
{
	/**
	 * Leaves every field at its initial value, because no field is required before the object is
	 * used.
	 */
	public ItemDimensionBase()
	{
	}

	/** Gets the token number */
	public long      getTokenNum()                      { return m_nTokenNum; }
	/**
	 * The token number is 0 until set, and a caller cannot tell that apart from a real token of 0.
	 */
	public void      setTokenNum( long l )              { m_nTokenNum = l; }

	public ItemRecordKey getRecordKey()                 { return m_recordKey; }
	/**
	 * The key is stored by reference, so the getter returns the caller's own object.
	 */
	public void      setRecordKey( ItemRecordKey k )    { m_recordKey = k; }

	public int       getIcode1()                        { return m_nIcode1; }
	public void      setIcode1( int n )                 { m_nIcode1 = n; }

	public String    getIcode2()                        { return m_sIcode2; }
	public void      setIcode2( String s )              { m_sIcode2 = s; }

	public String    getItemLocationCode()              { return m_sItemLocationCode; }
	public void      setItemLocationCode( String s )    { m_sItemLocationCode = s; }

	public int       getItype()                         { return m_nItype; }
	public void      setItype( int n )                  { m_nItype = n; }

	public String    getItemBranchLocationCode()        { return m_sItemBranchLocationCode; }
	public void      setItemBranchLocationCode(
			         String   s )                       { m_sItemBranchLocationCode = s; }

	public String    getItemAgencyCode()                { return m_sItemAgencyCode; }
	public void      setItemAgencyCode( String  s )     { m_sItemAgencyCode = s; }

	public String    getCallNumber()                    { return m_sCallNumber; }
	public void      setCallNumber( String s )          { m_sCallNumber = s; }

	public StatCatReference     getStatCatReference()                            { return m_statCatReference; }
	/**
	 * This stores the reference as given; unset, the getter returns null.
	 */
	public void      setStatCatReference( StatCatReference cr )     { m_statCatReference = cr; }

	public Date      getItemDeletionDate()              { return m_itemDeletionDate; }
	/**
	 * Dates are kept by reference in both directions, so a later change to the caller's Date
	 * object shows through the getter.
	 */
	public void      setItemDeletionDate( Date mItemDeletionDate )    { m_itemDeletionDate = mItemDeletionDate; }

	public void      setItemCreationDate( Date mItemCreatedDate )   { m_itemCreationDate = mItemCreatedDate; }
	public Date      getItemCreationDate()              { return m_itemCreationDate; }

	public void      setBibRecordNumber( long recnum )  { m_lBibRecNum = recnum; }
	public long      getBibRecordNumber()               { return m_lBibRecNum; }

	public void      setGovernmentDocNumber( String docNum )  { m_sGovernmentDocNum = docNum; }
	public String    getGovernmentDocNumber()           { return m_sGovernmentDocNum; }

	public boolean   isSuppressed()                     { return m_bIsSuppressed; }
	/**
	 * The setter is named setIsSuppressed while its getter is isSuppressed, so the two names
	 * differ in form.
	 */
	public void      setIsSuppressed( boolean b )       { m_bIsSuppressed = b; }

	/**
	 * The BigDecimal is kept exactly as passed, with no rounding or scale change; it is null until
	 * set.
	 */
	public void 	 setItemPrice(BigDecimal m_fItemPrice) {
		this.m_fItemPrice = m_fItemPrice;
	}

	public BigDecimal 	getItemPrice() {
		return m_fItemPrice;
	}

	public Collection<Integer> getScatRangeCodeNums()   { return scatRange; }
	/**
	 * The given collection replaces the empty default by reference, so passing null makes the
	 * getter return null.
	 */
	public void      setScatRangeCodeNums( Collection<Integer> c ) { scatRange = c; }

	/** 
	* Gets the date/time this item was last checked-in. 
	*/
	public Date getLastCheckinGmt()                          { return lastCheckinGmt; }

	/**
	 * Gets the total number of times this item has been checked out.
	 */
	public Integer getCheckoutTotal()                          { return checkoutTotal;  }

	/** Gets the total number of times this item has been renewed. */
    public Integer getRenewalTotal()                           { return renewalTotal; }

	public void    setLastCheckinGmt(Date lastCheckinGmt)      { this.lastCheckinGmt = lastCheckinGmt; }
	/**
	 * These counters are boxed Integers, so an unset total reads as null rather than 0.
	 */
	public void    setCheckoutTotal(Integer checkoutTotal)      { this.checkoutTotal = checkoutTotal; }
	public void    setRenewalTotal(Integer renewalTotal)      { this.renewalTotal = renewalTotal; }

	/** Gets the number of checkouts of this item in the last year to date. */
	public Integer getLastYearToDateCheckoutTotal()        { return lastYearToDateCheckoutTotal; }

	/**
	 * Like the other year totals, this is null until set, not 0.
	 */
	public void setLastYearToDateCheckoutTotal(Integer lastYearToDateCheckoutTotal) { this.lastYearToDateCheckoutTotal = lastYearToDateCheckoutTotal; }

	/** Gets the number of checkouts of this item in the current year to date. */ 
	public Integer getYearToDateCheckoutTotal()     { return yearToDateCheckoutTotal; }
	/**
	 * The year-to-date and last-year-to-date counts are independent fields; neither is computed
	 * from checkoutTotal.
	 */
	public void    setYearToDateCheckoutTotal(Integer n) { yearToDateCheckoutTotal = n; }


	public Date getDueDate() {  	return this.dueDate;       }
	/**
	 * The due date is stored by reference like the other Date fields and is null until set.
	 */
	public void setDueDate(Date dueDate) {	        this.dueDate = dueDate;      }

	public Integer getLoanruleCodeNum() { return loanruleCodeNum;     }
	/**
	 * The loan rule code number stays null until set, distinguishing "no rule recorded" from code
	 * 0.
	 */
	public void setLoanruleCodeNum(Integer loanruleCodeNum) {	this.loanruleCodeNum = loanruleCodeNum;      }

	/** The volume's barcode */
	public String getBarCode() {  	return  barCode;    }
	public void   setBarCode(String s) {	barCode = s;      }

	/** get the Status of the item. */  
	public String getStatus() { return   this.status;  }
	public void   setStatus(String status)   {	        this.status = status;     }

    public void setLastUpdateDate(Date lastUpdateDate) {	this.lastUpdateDate = lastUpdateDate; }

	/** get the date the record was last updated */
    public Date getLastUpdateDate() { return lastUpdateDate;  }

	/**
	 * The numbers in this group are primitives and so default to 0 or false, not null.
	 */
	private long    m_nTokenNum;
	private ItemRecordKey m_recordKey;                                          // rec number / campus code
	private int          m_nIcode1;
	private String     m_sIcode2;
	private String     m_sItemLocationCode;
	private int          m_nItype;                                              // I-Type
	private String     m_sItemBranchLocationCode;
	private String     m_sItemAgencyCode;
	private String     m_sCallNumber;
	private StatCatReference m_statCatReference;                                          // Statistical Category reference
	private String     m_sGovernmentDocNum;
	/**
	 * With no setter call, this reads 0.
	 */
	private long  m_lBibRecNum;                                                // Bib Record number
	private Date         m_itemDeletionDate;
	private Date         m_itemCreationDate;
	private boolean   m_bIsSuppressed;
	private BigDecimal m_fItemPrice;

	private Date lastCheckinGmt;
	private Integer checkoutTotal;
	private Integer renewalTotal;
	private Integer yearToDateCheckoutTotal;
	private Integer lastYearToDateCheckoutTotal;

	/**
	 * The field starts as the shared immutable empty list, so the getter returns an empty
	 * collection instead of null. Adding to that default throws UnsupportedOperationException.
	 */
	private Collection<Integer> scatRange = Collections.emptyList();

	private Date dueDate;
	private Integer loanruleCodeNum;
	private String barCode;
	private String status;
	private Date lastUpdateDate;
}

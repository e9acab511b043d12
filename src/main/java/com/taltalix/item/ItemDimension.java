package com.taltalix.item;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * Read-only view of one item's data, as returned in pages by ItemManager.getItemDimensionData.
 */
public interface ItemDimension
{
	/** Gets the token number */
	public long      getTokenNum();

	/**
	 * Icode1, itype, the token and the bib record number are primitives, so an unset value reads
	 * as 0, never null.
	 */
	public int       getIcode1();
	public String    getIcode2();
	public String    getItemLocationCode();
	public int       getItype();
	public String    getItemBranchLocationCode();
	public String    getItemAgencyCode();
	public String    getCallNumber();
	public ItemRecordKey getRecordKey();
	public StatCatReference    getStatCatReference();
	public Date      getItemDeletionDate();
	public Date      getItemCreationDate();
	public String    getGovernmentDocNumber();
	public long      getBibRecordNumber();
	public boolean   isSuppressed();
	/**
	 * Price is a BigDecimal; compare prices with compareTo, since equals also weighs scale (2.0
	 * differs from 2.00).
	 */
	public BigDecimal getItemPrice();

	/** 
	* Gets the date/time this item was last checked-in. 
	*/
	public Date getLastCheckinGmt();

	/**
	 * Gets the total number of times this item has been checked out.
	 */
	public Integer getCheckoutTotal();

	/** Gets the total number of times this item has been renewed. */
     public Integer getRenewalTotal();

	/** Gets the number of checkouts of this item in the current year to date. */ 
     public Integer getYearToDateCheckoutTotal();

	/** Gets the number of checkouts of this item in the last year to date. */
	public Integer getLastYearToDateCheckoutTotal();


	/** get the timestamp of the item due date */
	public Date getDueDate();

	/** Gets the codenum of the loanrule that governs this item. */
	public Integer getLoanruleCodeNum();

	/** The volume's barcode */
	public String getBarCode();

	/** get the Status of the item. */  
	public String getStatus();

	/** get the date the record was last updated */
	public Date getLastUpdateDate();

	/** Gets the collection of ScatRange code numbers applied to this item
	 */
	public Collection<Integer> getScatRangeCodeNums();


}

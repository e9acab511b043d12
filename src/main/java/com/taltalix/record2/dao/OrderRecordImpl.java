/*
 * An order record whose attributes are split between plain fields and a keyed property store
 * inherited from LocatableRecordBase. Store-backed getters read by RecordPropertyId and pass a
 * fallback: a space for char codes, an empty string for text, null for dates and 0.0 for estimated
 * price. Store-backed setters write the value back under the same id. The record owns three child
 * sets (payments, status events and receipts) and an address list. Their setters refill the
 * existing collection in place rather than replacing the reference, and the sorted getters return
 * sorted copies.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderRecordCMF;
import com.taltalix.record2.OrderRecordERStatus;
import com.taltalix.record2.OrderRecordPaid;
import com.taltalix.record2.OrderRecordReceived;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.contacts.Address;
import com.taltalix.util.Lists;
import com.taltalix.util.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class OrderRecordImpl 
    extends LocatableRecordBase<OrderRecordCMF> 
    implements OrderRecord
{
	/**
	 * These values live in plain fields rather than the property store, starting at 0 and the
	 * empty string.
	 */
	int accountingUnitCodeNum = 0;
	String blanketPurchaseOrderNum = "";
    String reopenText = "";
    /**
     * The list-price amounts have no default and stay null until their setters run.
     */
    BigDecimal listPrice;
    BigDecimal listPriceForeignAmt;
    BigDecimal listPriceDiscountAmt;
    BigDecimal listPriceServiceCharge;
    
    private String foreignFormat;
	
    private BibRecord bibRecord;

    /**
     * Created once and never reassigned: setPaidFields copies into this same set, so a reference
     * handed out earlier by getPaidFields sees later replacements.
     */
    private Set<OrderRecordPaid> paidFields = Sets.newHashSet();

    private Set<OrderRecordERStatus> erStatusFields = Sets.newHashSet();

    private Set<OrderRecordReceived> receivedFields = Sets.newHashSet();

    private List<Address> addresses = Lists.newArrayList();
	
    private Integer copiesPaid;
    private RecordKey orderKey;
    
    protected OrderRecordImpl()
    {
    }
    
    /**
     * Passes the record id to the base class; the protected no-argument constructor does not.
     */
    OrderRecordImpl(RecordId recId)
    {
        super(recId);
    }
    
    public RecordKey getOrderRecordKey()
    {
        return orderKey;
    }

    public int getAccountingUnitCodeNum()
    {
        return accountingUnitCodeNum;
    }


    /**
     * Reads O_ACQTYPE from the inherited property store, with a space as the fallback argument;
     * the other char-code getters follow the same pattern with their own ids.
     */
    public char getAcqTypeCode()
    {
        return getCharProperty(RecordPropertyId.O_ACQTYPE, ' ');
    }


    public Date getCatalogDate()
    {
        return getDateProperty(RecordPropertyId.O_CDATE, null);
    }


    public char getClaimActionCode()
    {
        return getCharProperty(RecordPropertyId.O_CLAIM, ' ');
    }


    public char getCode1()
    {
        return getCharProperty(RecordPropertyId.O_CODE1, ' ');
    }


    public char getCode2()
    {
        return getCharProperty(RecordPropertyId.O_CODE2, ' ');
    }


    public char getCode3()
    {
        return getCharProperty(RecordPropertyId.O_CODE3, ' ');
    }


    public char getCode4()
    {
        return getCharProperty(RecordPropertyId.O_CODE4, ' ');
    }


    public BigDecimal getEstimatedPrice()
    {
        // The fallback is BigDecimal "0.0" with scale 1, so comparing it with equals to a zero of
        // scale 0 gives false, while compareTo gives 0.
        return getBigDecimalProperty(RecordPropertyId.O_EPRICE, new BigDecimal("0.0"));
    }


    public char getMaterialTypeCode()
    {
        return getCharProperty(RecordPropertyId.O_FORM, ' ');
    }


    public Date getOrderDate()
    {
        return getDateProperty(RecordPropertyId.O_ODATE, null);
    }


    public char getOrderNoteCode()
    {
        return getCharProperty(RecordPropertyId.O_ORDNOTE, ' ');
    }


    public char getOrderTypeCode()
    {
        return getCharProperty(RecordPropertyId.O_ORDTYPE, ' ');
    }


    public char getReceivingActionCode()
    {
        return getCharProperty(RecordPropertyId.O_RACTION, ' ');
    }


    public Date getReceivedDate()
    {
        return getDateProperty(RecordPropertyId.O_RDATE, null);
    }


    public String getReceivingLocationCode()
    {
        return getStringProperty(RecordPropertyId.O_RLOC, "");
    }


    public String getBillingLocationCode()
    {
        return getStringProperty(RecordPropertyId.O_BLOC, "");
    }


    public char getOrderStatusCode()
    {
        return getCharProperty(RecordPropertyId.O_STATUS, ' ');
    }


    public char getTemporaryLocationCode()
    {
        return getCharProperty(RecordPropertyId.O_TLOC, ' ');
    }


    public String getVendorRecordCode()
    {
        return getStringProperty(RecordPropertyId.O_VENDOR, "");
    }


    public String getLanguageCode()
    {
        return getStringProperty(RecordPropertyId.O_LANG, "");
    }


    /**
     * Comes from the plain field, not the property store.
     */
    public String getBlanketPurchaseOrderNum()
    {
        return blanketPurchaseOrderNum;
    }


    public String getCountryCode()
    {
        return getStringProperty(RecordPropertyId.O_COUNTRY, "");
    }

    public Integer getVolumeCount()
    {
        // Uses the generic property read with a null fallback; the Integer type is inferred from
        // the return type.
        return getRecordProperty(RecordPropertyId.O_VOLUMES, null);
    }


    public String getReopenText()
    {
        return reopenText;
    }


    /**
     * @return Returns the listPrice.
     */
    public BigDecimal getListPrice()
    {
        return listPrice;
    }

    /**
     * @return Returns the listPriceForeignAmt.
     */
    public BigDecimal getListPriceForeignAmt()
    {
        return listPriceForeignAmt;
    }

    /**
     * @return Returns the listPriceDiscountAmt.
     */
    public BigDecimal getListPriceDiscountAmt()
    {
        return listPriceDiscountAmt;
    }

    /**
     * @return Returns the listPriceServiceCharge.
     */
    public BigDecimal getListPriceServiceCharge()
    {
        return listPriceServiceCharge;
    }


    public void setAccountingUnitCodeNum(int accountingUnitCodeNum)
    {
        this.accountingUnitCodeNum = accountingUnitCodeNum;
    }


    public void setAcqTypeCode(char acqTypeCode)
    {
        setCharProperty(RecordPropertyId.O_ACQTYPE, acqTypeCode);
    }


    public void setCatalogDate(Date catalogDate)
    {
        setDateProperty(RecordPropertyId.O_CDATE, catalogDate);
    }

    
    public void setClaimActionCode(char claimActionCode)
    {
        setCharProperty(RecordPropertyId.O_CLAIM, claimActionCode);
    }


    public void setCode1(char code1)
    {
        setCharProperty(RecordPropertyId.O_CODE1, code1);
    }


    public void setCode2(char code2)
    {
        setCharProperty(RecordPropertyId.O_CODE2, code2);
    }


    public void setCode3(char code3)
    {
        setCharProperty(RecordPropertyId.O_CODE3, code3);
    }


    public void setCode4(char code4)
    {
        setCharProperty(RecordPropertyId.O_CODE4, code4);
    }


    public void setEstimatedPrice(BigDecimal estimatedPrice)
    {
        setBigDecimalProperty(RecordPropertyId.O_EPRICE, estimatedPrice);
    }


    public void setMaterialTypeCode(char materialTypeCode)
    {
        setCharProperty(RecordPropertyId.O_FORM, materialTypeCode);
    }


    public void setOrderDate(Date orderDate)
    {
        setDateProperty(RecordPropertyId.O_ODATE, orderDate);
    }


    public void setOrderNoteCode(char orderNoteCode)
    {
        setCharProperty(RecordPropertyId.O_ORDNOTE, orderNoteCode);
    }


    public void setOrderTypeCode(char orderTypeCode)
    {
        setCharProperty(RecordPropertyId.O_ORDTYPE, orderTypeCode);
    }


    public void setReceivingActionCode(char receivingActionCode)
    {
        setCharProperty(RecordPropertyId.O_RACTION, receivingActionCode);
    }


    public void setReceivedDate(Date receivedDate)
    {
        setDateProperty(RecordPropertyId.O_RDATE, receivedDate);
    }


    public void setReceivingLocationCode(String receivingLocationCode)
    {
        setStringProperty(RecordPropertyId.O_RLOC, receivingLocationCode);
    }


    public void setBillingLocationCode(String billingLocationCode)
    {
        setStringProperty(RecordPropertyId.O_BLOC, billingLocationCode);
    }


    public void setOrderStatusCode(char orderStatusCode)
    {
        setCharProperty(RecordPropertyId.O_STATUS, orderStatusCode);
    }


    public void setTemporaryLocationCode(char temporaryLocationCode)
    {
        setCharProperty(RecordPropertyId.O_TLOC, temporaryLocationCode);
    }


    public void setVendorRecordCode(String vendorRecordCode)
    {
        // Passes the code through the inherited rtrim before storing it; vendor, language and
        // country codes take this step, while receiving and billing location codes are stored as
        // passed.
        setStringProperty(RecordPropertyId.O_VENDOR, rtrim(vendorRecordCode));
    }


    public void setLanguageCode(String languageCode)
    {
        setStringProperty(RecordPropertyId.O_LANG, rtrim(languageCode));
    }


    public void setBlanketPurchaseOrderNum(String blanketPurchaseOrderNum)
    {
        this.blanketPurchaseOrderNum = blanketPurchaseOrderNum;
    }


    public void setCountryCode(String countryCode)
    {
        setStringProperty(RecordPropertyId.O_COUNTRY, rtrim(countryCode));
    }

    public void setVolumeCount(Integer volumeCount)
    {
        setRecordProperty(RecordPropertyId.O_VOLUMES, volumeCount);
    }


    public void setReopenText(String reopenText)
    {
        this.reopenText = reopenText;
    }

    /**
     * @param price The listPrice to set.
     */
    public void setListPrice(BigDecimal price)
    {
        this.listPrice = price;
    }

    /**
     * @param amt The listPriceForeignAmt to set.
     */
    public void setListPriceForeignAmt(BigDecimal amt)
    {
        this.listPriceForeignAmt = amt;
    }

    /**
     * @param amt The listPriceDiscountAmt to set.
     */
    public void setListPriceDiscountAmt(BigDecimal amt)
    {
        this.listPriceDiscountAmt = amt;
    }

    /**
     * @param charge The listPriceServiceCharge to set.
     */
    public void setListPriceServiceCharge(BigDecimal charge)
    {
        this.listPriceServiceCharge = charge;
    }

    public String getForeignFormat()
    {
        return foreignFormat;
    }

    public void setForeignFormat(String format)
    {
        this.foreignFormat = format;
    }
    /**
     * @return Returns the bibRecord.
     */
    public BibRecord getBibRecord()
    {
        return bibRecord;
    }
    /**
     * @param record The bibRecord to set.
     */
    public void setBibRecord(BibRecord record)
    {
        this.bibRecord = record;
    }
    @Override
    public String toString()
    {
        // Class name plus record id, e.g. "com.taltalix.record2.dao.OrderRecordImpl:" followed by the
        // id's own text.
        return getClass().getName() + ":" + getRecordId();
    }

    @Override
    public OrderRecordCMF newLocationInstance()
    {
        // Each call builds a new per-location child bound to this order through the constructor
        // argument.
        return new OrderRecordCMFImpl(this);
    }

    public Set<OrderRecordPaid> getPaidFields()
    {
        // Returns the owned set itself, not a copy, so changes made by the caller alter this
        // record's payments.
        return paidFields;
    }

    /* (non-Javadoc)
     * @see com.taltalix.record2.OrderRecord#getSortedPaidFields()
     */
    public List<OrderRecordPaid> getSortedPaidFields()
    {
        // Sorting works on a copy, so the owned set is untouched. For example, display orders 3,
        // 1, 2 come out as 1, 2, 3. Ties keep the hash set's iteration order because
        // Collections.sort is stable.
        List<OrderRecordPaid> sortedList = 
            new ArrayList<OrderRecordPaid>(paidFields);
        Collections.sort(sortedList, new Comparator<OrderRecordPaid>() {
            public int compare(OrderRecordPaid first, OrderRecordPaid second)
            {
                // Boxing and Integer.compareTo avoid the overflow that subtracting two ints could
                // cause at extreme values.
                return new Integer(first.getDisplayOrder()).compareTo(second.getDisplayOrder()); 
            }
        });
        return sortedList;
    }

    public void setPaidFields(Set<OrderRecordPaid> newPaidFields)
    {
    	// Passing the owned set itself must return here; otherwise clear() would empty it before
    	// addAll copied from it, leaving no entries.
    	if (paidFields == newPaidFields)
    		return;

        paidFields.clear();
        // A null argument leaves the owned set empty rather than null, so getERStatusFields-style
        // getters never return null.
        if(newPaidFields == null)
        	return;

        paidFields.addAll(newPaidFields);
    }


    public Set<OrderRecordERStatus> getERStatusFields()
    {
        return erStatusFields;
    }

    /* (non-Javadoc)
     * @see com.taltalix.record2.OrderRecord#getSortedERStatusFields()
     */
    public List<OrderRecordERStatus> getSortedERStatusFields()
    {
        List<OrderRecordERStatus> sortedList = 
            new ArrayList<OrderRecordERStatus>(erStatusFields);
        Collections.sort(sortedList, new Comparator<OrderRecordERStatus>() {
            public int compare(OrderRecordERStatus first, OrderRecordERStatus second)
            {
                // Ascending by event time; every entry must have a non-null event time or
                // compareTo throws.
                return first.getEventDateGmt().compareTo(second.getEventDateGmt()); 
            }
        });
        return sortedList;
    }

    public void setERStatusFields(Set<OrderRecordERStatus> newERStatusFields)
    {
    	if (erStatusFields == newERStatusFields)
    		return;

        erStatusFields.clear();
        if(newERStatusFields == null)
        	return;

        erStatusFields.addAll(newERStatusFields);
    }

    public Set<OrderRecordReceived> getReceivedFields()
    {
        return receivedFields;
    }
    

    /* (non-Javadoc)
     * @see com.taltalix.record2.OrderRecord#getSortedReceivedFields()
     */
    public List<OrderRecordReceived> getSortedReceivedFields()
    {
        List<OrderRecordReceived> sortedList = 
            new ArrayList<OrderRecordReceived>(receivedFields);
        Collections.sort(sortedList, new Comparator<OrderRecordReceived>() {
            public int compare(OrderRecordReceived first, OrderRecordReceived second)
            {
                int result = 0;
                
                
                // Display order decides only when both values are non-null and differ. If either
                // is null or they are equal, the received time decides. For example, (2, t5)
                // against (null, t1) keeps result at 0, so the entry received at t1 sorts first.
                Integer firstDisplayOrder = first.getDisplayOrder();
                Integer secondDisplayOrder = second.getDisplayOrder();

                if (firstDisplayOrder != null && secondDisplayOrder != null)
                {
                	result = firstDisplayOrder.compareTo(secondDisplayOrder);
                }
                
                if (result == 0)
                {
                	// Received times must be non-null whenever this fallback is reached.
                	return first.getReceivedDateGmt().compareTo(second.getReceivedDateGmt());
                }

                return result;
            }
        });
        return sortedList;
    }

    public void setReceivedFields(Set<OrderRecordReceived> newReceivedFields)
    {
    	if (receivedFields == newReceivedFields)
    		return;

        receivedFields.clear();
        if(newReceivedFields == null)
        	return;

        receivedFields.addAll(newReceivedFields);
    }

    public List<Address> getAddresses()
    {
        return addresses;
    }

    public void setAddresses(List<Address> addr)
    {
        // Passes the owned list as the target to PatronRecordImpl.setChildren rather than storing
        // addr, so the field reference is kept.
        PatronRecordImpl.setChildren(addresses, addr);
    }


	public Integer getCopiesPaid()
	{
		return copiesPaid;
	}

	public void setCopiesPaid(Integer n)
	{
		copiesPaid = n;
	}


	@Override
	public Date getRecordLastUpdated()
	{
		// Overrides the base version so that the value is read from and written to the
		// O_RECORD_LAST_UPDATED property of the store.
		return getDateProperty(RecordPropertyId.O_RECORD_LAST_UPDATED, null);
	}


	@Override
	public void setRecordLastUpdated(Date recordLastUpdated)
	{
		setDateProperty(RecordPropertyId.O_RECORD_LAST_UPDATED, recordLastUpdated);
	}


}

/*
 * Holds one receipt entry of an order: location and fund codes, copy and volume numbers, a linked
 * item key, a received time and an optional display position. The received-time setter passes its
 * value through DateUtil.toDate, while the other setters store values as given. Equality compares
 * parent, received time, location, fund, copy, volume and item key but not display order. The hash
 * uses only the parent.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderRecordReceived;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.util.DateUtil;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.ObjectUtils;

public class OrderRecordReceivedImpl implements OrderRecordReceived
{
	private Long id;
    private OrderRecord parent;
    private String locationCode;
    private String fundCode;
	private int copyNum;
	private int volumeNum;
    private RecordKey itemRecordKey;
	private Date receivedDateGmt;
	/**
	 * May be null; OrderRecordImpl's receipt sort then falls back to the received time.
	 */
	private Integer displayOrder;
    private RecordKey orderKey;
    
    OrderRecordReceivedImpl()
    {
    	
    }
    
    public OrderRecordReceivedImpl(OrderRecord parent)
    {
        this.parent = parent;
    }
    
    
    public RecordKey getOrderRecordKey()
    {
        return orderKey;
    }
    
    
    public Long getId()
    {
        return id;
    }

    public OrderRecord getOrder()
    {
    	return parent;
    }
    
    
    public String getLocationCode()
    {
        return locationCode;
    }

    public void setLocationCode(String code)
    {
        this.locationCode = code;
    }

    
    public String getFundCode()
    {
        return fundCode;
    }

    public void setFundCode(String code)
    {
        this.fundCode = code;
    }

    
    public int getCopyNum()
    {
        return copyNum;
    }

    public void setCopyNum(int num)
    {
        this.copyNum = num;
    }

    
    
    public int getVolumeNum()
    {
        return volumeNum;
    }

    public void setVolumeNum(int num)
    {
        this.volumeNum = num;
    }

    
   
    
    
    public RecordKey getItemRecordKey()
    {
        return itemRecordKey;
    }

    public void setItemRecordKey(RecordKey key)
    {
        this.itemRecordKey = key;
    }

    public Date getReceivedDateGmt()
    {
        return receivedDateGmt;
    }

    public void setReceivedDateGmt(Date receivedDate)
    {
        this.receivedDateGmt = DateUtil.toDate(receivedDate);
    }

   
    

    public Integer getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(Integer num)
    {
        this.displayOrder = num;
    }

    
    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof OrderRecordReceivedImpl))
            return false;
        OrderRecordReceivedImpl other = (OrderRecordReceivedImpl)o;
        // The parent must be non-null. Display order is not compared, so two receipts that differ
        // only in position are equal.
        return parent.equals(other.parent)
            && ObjectUtils.nullSafeEquals(receivedDateGmt, other.receivedDateGmt)
            && ObjectUtils.nullSafeEquals(locationCode, other.locationCode)
            && ObjectUtils.nullSafeEquals(fundCode, other.fundCode)
            && copyNum == other.copyNum
            && volumeNum == other.volumeNum
            && ObjectUtils.nullSafeEquals(itemRecordKey, other.itemRecordKey);
    }
    
    @Override
    public int hashCode()
    {
        // Every receipt of one order gets the same hash; equals still tells them apart.
        return 37 * parent.hashCode();
    }
    
    @Override 
    public String toString()
    {
        // Only the parent and the received time appear in the text.
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
            .append("order", parent)
            .append("received", receivedDateGmt)
            .toString();
    }




}

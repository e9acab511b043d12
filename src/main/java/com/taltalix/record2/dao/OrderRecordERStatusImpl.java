/*
 * Holds one status event tied to an order record: a code, a message and an event time, with the
 * owning order set through the public constructor. The event-time setter passes its value through
 * DateUtil.toDate before storing it. Equality compares parent, event time, code and message, while
 * the hash uses only the parent, so entries of one order share a hash yet stay distinct in a set
 * when any compared field differs.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderRecordERStatus;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.util.DateUtil;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.ObjectUtils;

public class OrderRecordERStatusImpl implements OrderRecordERStatus
{
    private Long id;
    private OrderRecord parent;
    private String code;
    private String message;
    private Date eventDateGmt;
    private RecordKey orderKey;
    
    /**
     * The package-private no-argument constructor leaves every field null, including parent, which
     * equals and hashCode dereference.
     */
    OrderRecordERStatusImpl()
    {        
    }
    
    public OrderRecordERStatusImpl(OrderRecord parent)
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
    
    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }


    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Date getEventDateGmt()
    {
        return eventDateGmt;
    }

    public void setEventDateGmt(Date eventDateGmt)
    {
        this.eventDateGmt = DateUtil.toDate(eventDateGmt);
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof OrderRecordERStatusImpl))
            return false;
        OrderRecordERStatusImpl other = (OrderRecordERStatusImpl)o;
        // The parent must be non-null here because it is called directly; the other three fields
        // may be null on either side.
        return parent.equals(other.parent)
            && ObjectUtils.nullSafeEquals(eventDateGmt, other.eventDateGmt)
            && ObjectUtils.nullSafeEquals(code, other.code)
            && ObjectUtils.nullSafeEquals(message, other.message);
    }
    
    @Override
    public int hashCode()
    {
        // Draws only on the parent, which equals also compares, so equal entries hash alike.
        return 37 * parent.hashCode();
    }
    
    @Override 
    public String toString()
    {
        // Only the parent and the event time appear in the text, the time under the label "paid";
        // code and message are left out.
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
            .append("order", parent)
            .append("paid", eventDateGmt)
            .toString();
    }


}

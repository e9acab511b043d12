/*
 * Location field of an order record that adds a fund code to the inherited copies and location
 * code. copyFields, equals, hashCode and toString each extend the base versions with the fund
 * code. As a result, two entries match only when fund, copies, location code and parent all agree.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.LocationField;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderRecordCMF;
import com.taltalix.record2.RecordKey;

public class OrderRecordCMFImpl extends LocationFieldBase<OrderRecord>
    implements OrderRecordCMF
{
    private String fundCode = "";
    private RecordKey parentKey;
    
    
    private OrderRecordCMFImpl()
    {
    }
    
    protected OrderRecordCMFImpl(OrderRecord order)
    {
        super(order);
    }

    
    public String getFundCode()
    {
        return this.fundCode;
    }
    
    
    /**
     * Stored as given; unlike the location code, it is not passed through RecordImpl.rtrim.
     */
    public OrderRecordCMF setFundCode(String fundCode)
    {
        this.fundCode = fundCode;
        return this;
    }
    
    public <W extends LocationField<?>> void copyFields(W src)
    {
        super.copyFields(src);
        // A source that is a plain location field leaves the current fund code unchanged.
        if (src instanceof OrderRecordCMF)
        {
            this.setFundCode(((OrderRecordCMF)src).getFundCode());
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof OrderRecordCMFImpl)
        {
            OrderRecordCMFImpl other = (OrderRecordCMFImpl)obj;
            return (this.fundCode.equals(other.fundCode) && super.equals(other));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return this.fundCode.hashCode() * 131 + super.hashCode();
    }
    
    
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer(75);

        // E.g. 2 copies, fund "abc" and location "main" print as the class name followed by
        // [2|abc|main].
        buf.append(getClass().getName());
        buf.append('[');
        buf.append(getCopies());
        buf.append('|');
        buf.append(this.getFundCode());
        buf.append('|');
        buf.append(getLocationCode());
        buf.append(']');

        return buf.toString();
    }
}

/*
 * Delivery options for a booking, each carrying a short code.
 */
package com.taltalix.record2;

public enum BookingDelivery
{
    PatronPickUp(0),
    Deliver(1),
    DelieverAndPickUp(2);
    //If this enum list gets longer over time see BookingType
    
    private short code;
    
    BookingDelivery(int code)
    {
        this.code = (short)code;
    }
    
    public short getCode()
    {
        return code;
    }
    
    public static final BookingDelivery getByCode(short code)
    {
        BookingDelivery[] vals = BookingDelivery.values();
        // Codes equal the constants' positions, so 0 to 2 map by index and anything else gives
        // null; the constants must therefore stay in code order.
        if (0 <= code && code < vals.length)
            return vals[code];
        return null;
    }
}

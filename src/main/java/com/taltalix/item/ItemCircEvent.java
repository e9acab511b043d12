package com.taltalix.item;

import com.taltalix.record2.RecordKey;

import java.util.Date;

/**
 * Interface that provides information about checking out an item on one loan period
 */
public interface ItemCircEvent
{
    /**
     * Checkout and checkin dates bound a single loan period of the item.
     */
    RecordKey getPatronKey();
    RecordKey getItemKey();
    Date getCheckoutDate();
    Date getCheckinDate();
}

package com.taltalix.circ;

import com.taltalix.record2.Checkout;

/**
 * Circulation calculations that work on a single checkout.
 */
public interface CircUtils {
    
    /**
     * calculate overdue days of the given checkout
     * 
     * @param checkout input item
     * @return overdue days
     */
    public int getFineDays(Checkout checkout);
}

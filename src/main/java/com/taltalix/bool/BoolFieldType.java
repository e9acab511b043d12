/*
 * Groups integer codes, record-type arrays and value classes for search fields.
 */
package com.taltalix.bool;

import com.taltalix.branch.Location;
import com.taltalix.record2.Checkout;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.Request;
import com.taltalix.util.MilDenseTimestamp;

import java.math.BigDecimal;

public class BoolFieldType
{
    /**
     * FIX through ALL take 0 to 3, and HOLD starts at 8, so no constant here has a value from 4 to
     * 7.
     */
    public static final int FIX = 0;
    public static final int VAR = 1;
    public static final int SPECIAL = 2;
    public static final int ALL = 3;

    public static final int HOLD = 8;
    public static final int FINE = 9;
    public static final int LINE = 10;
    public static final int PAID = 11;
    public static final int RECEIVED = 12;
    public static final int ROUTING = 13;
    public static final int BOOKING = 14;

    /**
     * Hold lists use three record types; the others hold one type each.
     */
    static RecordType[] HOLD_RECTYPES = new RecordType[] { RecordType.BIB, RecordType.VOLUME, RecordType.ITEM };
    static RecordType[] PATRON_RECTYPE = new RecordType[] { RecordType.PATRON };
    static RecordType[] ITEM_RECTYPE = new RecordType[] { RecordType.ITEM };
    static RecordType[] ORDER_RECTYPE = new RecordType[] { RecordType.ORDER };

    /**
     * Each Class names the Java type a field's value has, e.g. MONEY values are BigDecimal.
     */
    static final Class DATE     = java.util.Date.class;
    static final Class MONEY    = BigDecimal.class;
    static final Class RECORD   = com.taltalix.record2.RecordKey.class;
    static final Class BOOL     = Boolean.class;
    static final Class CHECKOUT = Checkout.class;
    static final Class REQUEST  = Request.class;
    static final Class MILDENSE = MilDenseTimestamp.class;
    static final Class LOCATION = Location.class;
}

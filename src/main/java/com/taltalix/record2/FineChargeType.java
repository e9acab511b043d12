/*
 * Pairs each fine charge type with a one-character code and a display name, and resolves a code
 * back to its constant through a static map.
 */
package com.taltalix.record2;

import com.taltalix.util.Maps;

import java.util.Map;

/**
 * Charge types
 * 
 */
public enum FineChargeType {

    MANUAL(1, "Manual"),
    OVERDUE(2, "Overdue"),
    REPLACEMENT(3, "Replacement"),
    ADJUSTMENT(4, "Adjustment"),
    LOST_BOOK(5, "Lost Book"),
    OVERDUE_RENEWAL(6, "Overdue Renewal"),
    RENTAL(7, "Rental"),
    RENTAL_ADJUSTMENT(8, "Rental Adjustment"),
    DEBIT(9, "Debit"),
    NOTICE('a', "Notice"),
    CREDIT_CARD('b', "Credit Card"),
    PROGRAM('p', "Program")
    ;
    
    private char code;
    
    private String name;
    
    /**
     * Filled in a static block because enum constants are built before the enum's other static
     * fields, so the constructors cannot reach this map.
     */
    private static Map<Character, FineChargeType> inverse = Maps.newHashMap();
    
    static {
        for (FineChargeType t : values()) {
            inverse.put(t.code, t);
        }
    }
    
    /**
     * A numeric code becomes its first decimal digit as a character, so OVERDUE(2) stores '2';
     * every number used here is a single digit, which keeps the codes distinct.
     */
    private FineChargeType(int code, String name) {
        this(Integer.toString(code).charAt(0), code);
        this.name = name;
    }

    private FineChargeType(char code, String name) {
        this(code, toInternal(code));
        this.name = name;
    }

    private FineChargeType(char code, int internalNum) {
        this.code = code;
    }

    private static int toInternal(char code) {
        return code - 'a' + 10;
    }

    public char getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    
    public static FineChargeType getByCode(char code) {
        return inverse.get(code);
    }

}

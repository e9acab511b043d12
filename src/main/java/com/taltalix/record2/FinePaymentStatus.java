/*
 * Lists fine payment states with one-character codes '0' to '8' and resolves a code through a
 * static map built when the enum loads; getByCode returns null for a character outside that set.
 */
package com.taltalix.record2;

import com.taltalix.util.Maps;

import java.util.Map;

/**
 * Fine payment status
 * 
 */
public enum FinePaymentStatus {

    NO_PAYMENT(0),
    FULL_PAYMENT(1),
    PARTIAL_PAYMENT(2),
    WAIVE(3),
    ITEM_BUSY(4),
    WILL_PAY(5),
    PURGE(6),
    CREDIT(7),
    ADJUSTMENT(8);
    
    private char code;
    
    private static Map<Character, FinePaymentStatus> inverse = Maps.newHashMap();
    
    static {
        for (FinePaymentStatus t : values()) {
            inverse.put(t.code, t);
        }
    }
    
    /**
     * Stores the first decimal digit as the code, so WAIVE(3) gets '3'; every number used here is
     * one digit.
     */
    private FinePaymentStatus(int code) {
        this(Integer.toString(code).charAt(0), code);
    }

    private FinePaymentStatus(char code) {
        this(code, toInternal(code));
    }

    private FinePaymentStatus(char code, int internalNum) {
        this.code = code;
    }

    private static int toInternal(char code) {
        return code - 'a' + 10;
    }

    public char getCode() {
        return code;
    }
    
    public static FinePaymentStatus getByCode(char code) {
        return inverse.get(code);
    }

}

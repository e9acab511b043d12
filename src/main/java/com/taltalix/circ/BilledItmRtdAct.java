package com.taltalix.circ;

/**
 * Maps single-character codes to the actions taken when a billed item comes back.
 */
public enum BilledItmRtdAct {
    BILL_LT_OVERDUE('x'), // Fee on billed items return earlier than due date
    BILL_GT_OVERDUE('w'), // Fee on billed items return later than due date
    BILL_TO_BILLFEE('y'),
    WAIVE_BILL('z');      // Waive fine for billed item
    
    private char code;
    
    private BilledItmRtdAct(char code) {
        this.code = code;
    }
    
    public char getCode() { return code; }
    
    /**
     * Linear scan over the four constants; returns null for any unknown code.
     */
    public static BilledItmRtdAct byCode(char code) {
        for (BilledItmRtdAct a : values()) {
            if (a.code == code) {
                return a;
            }
        }
        return null;
    }
}

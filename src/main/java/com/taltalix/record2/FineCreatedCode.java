/*
 * Lists how a fine bill was created, each with a one-character code; getByCode maps 'a', 'm' and
 * 'x' back to their constants with an explicit chain and returns null for any other character.
 */
package com.taltalix.record2;

/**
 * Fine bill created creation codes
 * 
 */
public enum FineCreatedCode {

    AUTOMATIC('a'),
    MANUAL('m'),
    ADJUSTMENT('x'),;
    
    private char code;
    
    private FineCreatedCode(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }
    
    public static FineCreatedCode getByCode(char code) {
        if (code == 'a') {
            return AUTOMATIC;
        } else if (code == 'm') {
            return MANUAL;
        } else if (code == 'x') {
            return ADJUSTMENT;
        } else {
            return null;
        }
    }

}

package com.taltalix.record2;

public enum BookingType
{
    // if this enum list gets longer over time, note 
    // net code below and see BookingDelivery for alternative.
    
    STANDARD('0'),
    SELF('s');
    
    private char code;
    
    BookingType(char code)
    {
        this.code = code;
    }
    
    public char getCode()
    {
        return this.code;
    } 
    
    /**
     * Codes are not ordinals, so each constant is compared in turn. An unknown character gives
     * null, and a new constant needs its own branch here.
     */
    public static BookingType getByCode(char c)
    {
        if (c == STANDARD.code)
            return STANDARD;
        else if (c == SELF.code)
            return SELF;
        return null;
    }    
}

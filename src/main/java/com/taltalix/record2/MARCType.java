package com.taltalix.record2;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies the MARC flavour:
 * <ul>
 *   <li>MARC21 (raw code = [space])</li>
 *   <li>UNIMARC (raw code = u)</li>
 *   <li>CHIMARC (raw code = c)</li>
 *   <li>UKMARC (raw code = k)</li>
 *   <li>KORMARC (raw code = r)</li>
 * </ul>
 */
public enum MARCType {
    /**
     * MARC21's code is a space, so a blank code char also resolves to MARC21 through the map.
     */
    MARC21( ' ' ),
    UNIMARC('u'),
    CHIMARC('c'),
    UKMARC('k'),
    KORMARC('r');
    
    
    char code;
    
    
    /**
     * Filled once by the static block below. Every code is distinct, so no entry replaces another.
     */
    static Map<Character, MARCType> BY_CODE;
    
    static {
        MARCType[] all = MARCType.values();
        BY_CODE = new HashMap<Character, MARCType>();
        for( MARCType obj : all ){
            BY_CODE.put( obj.getCode(), obj );
        }
    }
    

    MARCType( char code ){
        this.code = code;
    }
    
    
    /**
     * @return the raw code of this type
     */
    public char getCode(){ return this.code; }
    

    
    /**
     * returns MARCType matching the code
     * 
     * @param cCode a code char
     * 
     * @return a matching MARCType or null if none found
     */
    public static MARCType getByCode( char cCode ) {
        // cCode is autoboxed for the lookup. Codes outside the enum give null.
        return BY_CODE.get(cCode);
    }
    
    
    
    /**
     * returns MARCType matching the first char of the code
     * 
     * @param sCode a code string
     * 
     * @return a matching MARCType, MARC21 if the code is null or empty, or null if none found
     */
    public static MARCType getByCode( String sCode ) {
        // Null or empty maps to MARC21, a default the char overload does not have. Only the first
        // char is read, so "ux" gives UNIMARC.
        if (sCode == null || sCode.length() < 1) return MARCType.MARC21;
        return BY_CODE.get( sCode.charAt(0) );
    }
    
    
    
}

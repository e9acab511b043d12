/*
 * Maps lowercase string codes to fund type constants and back: the static block fills a
 * code-to-constant HashMap once at class initialization, findTypeByCode reads it, and toString
 * returns the code instead of the constant name.
 */
package com.taltalix.fund;

import java.util.HashMap;
import java.util.Map;

public enum FundType {
    FBAL("fbal"),
    OLDFBAL("oldfbal"),
    FPREVBAL("fprevbal");

    private final static Map<String, FundType> TYPE_CODE_MAP;

    static {
        TYPE_CODE_MAP = new HashMap<>();
        for (FundType type : values()) {
            TYPE_CODE_MAP.put(type.getCode(), type);
        }
    }
    private final String code;

    /**
     * Return FundType based on fundType code.
     */
    static public FundType findTypeByCode(String code) {
        // Case-sensitive; an unknown or null code gives null.
        return TYPE_CODE_MAP.get(code);
    }

    FundType(String code) {
        this.code = code;
    }

    /**
     * Return fundType code of this object
     */
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getCode();
    }

}

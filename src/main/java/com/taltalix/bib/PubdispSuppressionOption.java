/*
 * Maps each suppression option to a string code. findByCode scans the three constants and returns
 * null for an unknown or null code, so callers must check the result.
 */
package com.taltalix.bib;

public enum PubdispSuppressionOption {
    NONE("0"),
    PUBLIC("1"),
    COURSE_RESERVE("2");

    private String code;

    PubdispSuppressionOption(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static PubdispSuppressionOption findByCode(String code) {
        for (PubdispSuppressionOption obj: values()) {
            if (obj.code.equals(code)) {
                return obj;
            }
        }
        return null;
    }
}

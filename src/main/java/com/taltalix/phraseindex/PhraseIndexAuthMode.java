/*
 * Maps each phrase index authority mode to a one-digit string code, from "0" for NONE to "5" for
 * EXACT.
 */
package com.taltalix.phraseindex;

public enum PhraseIndexAuthMode {
    NONE("0"),
    PUBLIC("1"),
    STAFF("2"),
    MODE_7XX("3"),
    AEXACT("4"),
    EXACT("5");

    private String code;

    private PhraseIndexAuthMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans all six constants; an unknown code or a null code returns null rather than throwing,
     * so callers must check the result.
     */
    public static PhraseIndexAuthMode findByCode(String code) {
        for (PhraseIndexAuthMode obj: PhraseIndexAuthMode.values()) {
            if (obj.getCode().equals(code)) {
                return obj;
            }
        }
        return null;
    }

}

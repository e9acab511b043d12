/*
 * Maps each phrase index sort order to a one-character code, with "-" for SYSTEM.
 */
package com.taltalix.phraseindex;

public enum PhraseIndexSort {
    AUTHOR("a"),
    CALLNUM("n"),
    CHRONOLOGICAL("c"),
    MATTYPE("m"),
    REVERSE_CHRONOLOGICAL("r"),
    SYSTEM("-"),
    TITLE("t");

    private String code;

    private PhraseIndexSort(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares the code against all seven constants; an unknown or null code yields null, not an
     * exception.
     */
    public static PhraseIndexSort findByCode(String code) {
        PhraseIndexSort[] values = PhraseIndexSort.values();
        for (PhraseIndexSort s: values) {
            if (s.code.equals(code)) {
                return s;
            }
        }
        return null;
    }

}

/*
 * Describes one limit on a phrase search as a type, two targets and an operator;
 * PhraseIndexManager's Limited methods take collections of these as scope.
 */
package com.taltalix.phraseindex;

public interface PhraseLimit {

    /**
     * Each constant from here through F2marcPart holds its own name as its value.
     */
    public final static String F1 = "F1";
    public final static String F2 = "F2";
    public final static String F3 = "F3";
    public final static String F4 = "F4";
    public final static String SUPPRESS = "SUPPRESS";
    public final static String SCOPEMASK = "SCOPEMASK";
    public final static String AVAILABILITY = "AVAILABILITY";
    public final static String READING_HISTORY = "READING_HISTORY";
    public final static String SCOPED_AVAILABILITY = "SCOPED_AVAILABILITY";
    public final static String AUTH_MODE = "AUTH_MODE";

    //Sub types of F2
    public final static String F2fixnumPart = "F2fixnumPart";
    public final static String F2marcPart = "F2marcPart";

    //Sub types of F3
    public final static String F3internalPhraseIndex = "T";
    /**
     * The F3 subtypes instead hold single letters, "T" and "L", so compare values against these
     * constants rather than against their names.
     */
    public final static String F3internalAWS = "L";

    String getType();

    String getTarget1();

    String getTarget2();

    String getOperator();

}

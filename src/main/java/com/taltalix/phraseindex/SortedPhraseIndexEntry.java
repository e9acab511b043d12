/*
 * Pairs a phrase index entry with a sort key string.
 */
package com.taltalix.phraseindex;

public interface SortedPhraseIndexEntry {
    public PhraseIndexEntry getEntry();
    public String getSortKey();
}

/*
 * Carries a total-found count and a collection of sorted phrase index entries.
 */
package com.taltalix.phraseindex;

import java.util.Collection;

public interface SortedPhraseIndexResult {
    public int getTotalFound();
    public Collection<SortedPhraseIndexEntry> getEntries();
}

/*
 * Pairs one phrase index entry with a count; PhraseIndexBrowse collects these groups through its
 * own builder.
 */
package com.taltalix.phraseindex;

public interface PhraseIndexGroup {
    /**
     * Entry for this group.
     * 
     * @return the entry
     */
    PhraseIndexEntry getEntry();

    /**
     * Count for this group.
     * 
     * @return the count
     */
    int getEntryCount();

    public static class Impl implements PhraseIndexGroup {

        private final PhraseIndexEntry entry;
        private final int count;

        /**
         * Private, so only code nested in PhraseIndexGroup, here the Builder, can create
         * instances.
         */
        private Impl(PhraseIndexEntry entry, int count) {
            this.entry = entry;
            this.count = count;
        }

        @Override
        public PhraseIndexEntry getEntry() {
            return entry;
        }

        @Override
        public int getEntryCount() {
            return count;
        }
    }

    public static class Builder {

        private PhraseIndexEntry entry;
        private int count;

        public Builder forEntry(PhraseIndexEntry entry) {
            this.entry = entry;
            return this;
        }

        public Builder withCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Unset fields keep their defaults, so build() without forEntry gives a null entry and
         * without withCount a count of 0; each call returns a new Impl.
         */
        public PhraseIndexGroup build() {
            return new Impl(entry, count);
        }
    }
}

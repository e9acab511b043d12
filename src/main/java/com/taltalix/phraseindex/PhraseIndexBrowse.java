package com.taltalix.phraseindex;

import java.util.ArrayList;
import java.util.List;

public interface PhraseIndexBrowse {
    /**
     * Groups for this Phrase Index Browse.
     * 
     * @return the groups
     */
    List<PhraseIndexGroup> getGroups();

    public static class Impl implements PhraseIndexBrowse {

        private final List<PhraseIndexGroup> groups;

        private Impl(List<PhraseIndexGroup> groups) {
            this.groups = groups;
        }

        @Override
        public List<PhraseIndexGroup> getGroups() {
            return groups;
        }
    }

    public static class Builder {

        private final List<PhraseIndexGroup> groups = new ArrayList<PhraseIndexGroup>();

        public Builder addGroup(PhraseIndexGroup group) {
            groups.add(group);
            return this;
        }

        public PhraseIndexBrowse build() {
            // The builder's own list is passed without a copy, so calling addGroup after build
            // also changes the groups of the built browse.
            return new Impl(groups);
        }
    }
}

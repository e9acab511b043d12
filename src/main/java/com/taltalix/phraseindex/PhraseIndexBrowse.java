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
            // A copy of the builder's list is passed, so calling addGroup after build
            // does not change the groups of the built browse.
            return new Impl(new ArrayList<PhraseIndexGroup>(groups));
        }
    }
}

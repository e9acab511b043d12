/*
 * Holds the chain of community keys leading to an item, and optionally the collection at its end.
 * The list is stored as given.
 */
package com.taltalix.record2.symposia;

import java.util.List;

public class RepositoryTrail {

    private List<CommunityKey> communityTrail;
    private CollectionKey collection;

    /**
     * The collection is null when the trail ends at a community.
     */
    public RepositoryTrail(List<CommunityKey> communityTrail) {
        this(communityTrail, null);
    }

    public RepositoryTrail(List<CommunityKey> communityTrail, CollectionKey collection) {
        this.communityTrail = communityTrail;
        this.collection = collection;
    }

    public List<CommunityKey> getCommunityTrail() {
        return this.communityTrail;
    }

    public CollectionKey getCollection() {
        return this.collection;
    }

    @Override
    public String toString() {
        return new StringBuffer(getClass().getName())
                .append('[')
                .append("communities=").append(getCommunityTrail())
                .append(",")
                .append("collection=").append(getCollection())
                .append(']')
                .toString();
    }
}

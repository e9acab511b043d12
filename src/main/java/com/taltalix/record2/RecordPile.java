package com.taltalix.record2;

/**
 * RecordPileManager looks up and deletes piles by this name.
 */
public interface RecordPile {

    public String name();
}

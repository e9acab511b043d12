/*
 * Range of record keys that streams a named pile in chunks of 1000. Each iterator call looks up
 * the pile by name, then asks the pile manager for the keys after the last one returned.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Preconditions;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordPileManager;
import com.taltalix.record2.range.RecordPileRange;

import java.util.Iterator;

public class IteratingRecordPileRange extends RecordPileRange {

    private final RecordPileManager pileManager;

    IteratingRecordPileRange(String name, RecordPileManager pileManager) {
        super(name);
        this.pileManager = pileManager;
    }

    @Override
    public Iterator<RecordKey> iterator() {
        final String            name = name();
        final RecordPile pile = pileManager.pileNamed(name);
        // A missing pile raises IllegalStateException here instead of yielding an empty iterator.
        Preconditions.checkState(pile != null, "A pile named '" + name + "' does not exist!");
        return new ChunkingPileIterator(pile,  1000);
    }

    /**
     * A private implementation of Iterator for iterating over a pile of records in chunks.
     */
    private class ChunkingPileIterator implements Iterator<RecordKey> {
        private final RecordPile  pile;
        private final Integer        chunkSize;
        private RecordKey       lastRecordKey;
        private Iterator<RecordKey> chunk;

        private ChunkingPileIterator(RecordPile pile, Integer chunkSize) {
            this.pile = pile;
            this.chunkSize  = chunkSize;
        }

        @Override
        public boolean hasNext() {
            if (!advanceIfNecessary()) return false;
            return chunk.hasNext();
        }

        @Override
        public RecordKey next() {
            advanceIfNecessary();
            // Recording the key here moves the cursor; hasNext never moves it, so calling hasNext
            // repeatedly at the end repeats the same query.
            lastRecordKey = chunk.next();
            return lastRecordKey;
        }

        /**
         * Loads the next chunk of keys after the last returned key once the current chunk is exhausted.
         */
        private boolean advanceIfNecessary() {
            // A new chunk is fetched after the last returned key whenever the current one is used
            // up. Iteration ends only when a fetch comes back empty, so a chunk shorter than 1000
            // still triggers one more query.
            if (chunk == null || !chunk.hasNext()) {
                chunk = pileManager.recordKeysAfter(pile, lastRecordKey, chunkSize).iterator();
            }
            return chunk.hasNext();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("not supported");
        }
    }

}

/*
 * Holds a list of ItemSummary objects and answers emptiness and local/non-local questions by
 * scanning it, counting only summaries whose isInitialized() is true.
 */
package com.taltalix.bib.stub;

import com.taltalix.bib.ItemSummary;
import com.taltalix.bib.ItemSummaryBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemSummaryBatchStub implements ItemSummaryBatch {

    private List<ItemSummary> summaryList;

    public ItemSummaryBatchStub() {
        summaryList = new ArrayList<ItemSummary>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addItemSummary and the caller's own
     * changes affect the same list. A null list makes addItemSummary and the three checks throw
     * NullPointerException.
     */
    public ItemSummaryBatchStub(List<ItemSummary> summaryList) {
        this.summaryList = summaryList;
    }

    @Override
    public List<ItemSummary> getSummaryList() {
        return summaryList;
    }

    public void addItemSummary(ItemSummary itemSummary) {
        summaryList.add(itemSummary);
    }

    /**
     * Calculate if the ItemSummaryBatch is empty or not.
     * This method actually checks whether any ItemSummary in the summaryList list object is initialized.
     * @return true if ItemSummaryBatch have no any initialized ItemSummary item
     */
    @Override
    public boolean isEmpty() {
        boolean empty = true;
        Iterator<ItemSummary> summaryIter = summaryList.iterator();
        while (summaryIter.hasNext()) {
            if (summaryIter.next().isInitialized()) {
                empty = false;
            }
        }
        return empty;
    }

    @Override
    public boolean isHasLocalSummary() {
        // Uninitialized summaries are skipped even when isLocal() is true, and a batch can report
        // both a local and a non-local summary at the same time.
        boolean hasLocal = false;
        Iterator<ItemSummary> summaryIter = summaryList.iterator();
        while (summaryIter.hasNext()) {
            ItemSummary summary = summaryIter.next();
            if (summary.isInitialized() && summary.isLocal()) {
                hasLocal = true;
            }
        }
        return hasLocal;
    }

    @Override
    public boolean isHasNonLocalSummary() {
        boolean hasNonLocal = false;
        Iterator<ItemSummary> summaryIter = summaryList.iterator();
        while (summaryIter.hasNext()) {
            ItemSummary summary = summaryIter.next();
            if (summary.isInitialized() && !summary.isLocal()) {
                hasNonLocal = true;
            }
        }
        return hasNonLocal;
    }
}

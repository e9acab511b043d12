/*
 * Wraps another PopModel and adds a synthetic "multi" entry at index 0, shifting each of the
 * target's entries up by one. Lookups by index or by code check for the multi entry first and
 * otherwise defer to the target, adjusting the index where needed. Iteration, codes, descriptions
 * and headers pass straight to the target, so they leave out the multi entry even though size
 * counts it. The mutator methods do nothing.
 */
package com.taltalix.bool;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

class PopModelWithMulti implements PopModel {
    public PopModelWithMulti(PopModel target) {
        this.target = target;
        multiEntry = new DefaultPopModel.Entry("multi", "multi");
    }

    @Override
    public int getIndexOf(Object code) {
        // Example: a code at target index 2 gives 3, "multi" gives 0, and -1 (not found) stays -1.
        // If the target also holds a "multi" code, the synthetic entry wins.
        int index = target.getIndexOf(code);
        if (multiEntry.getCode().equals(code)) {
            index = 0;
        } else if (index > -1) {
            index++;
        }
        return index;
    }

    @Override
    public boolean ignoreCase() {
        return true;
    }

    @Override
    public int size() {
        return target.size() + 1;
    }

    @Override
    public String getDescription(Object code) {
        return multiEntry.getCode().equals(code) ? multiEntry.getDescription() : target.getDescription(code);
    }

    @Override
    public PopModel.Entry getEntry(int index) throws IndexOutOfBoundsException {
        // Index 1 maps to target index 0. Any other index, including a negative one, is passed on
        // as index - 1 for the target to reject.
        return (0 == index) ? multiEntry : target.getEntry(index - 1);
    }

    @Override
    public PopModel.Entry getEntry(Object code) {
        return multiEntry.getCode().equals(code) ? multiEntry : target.getEntry(code);
    }

    @Override
    public Iterator iterator() {
        return target.iterator();
    }

    @Override
    public Set codes() {
        return target.codes();
    }

    @Override
    public Collection descriptions() {
        return target.descriptions();
    }

    /**
     * Changes are ignored, and remove returns null, so the wrapped model can only be changed
     * through the target itself.
     */
    @Override
    public void add(PopModel.Entry entry) {
    }

    @Override
    public void add(int index, PopModel.Entry entry) {
    }

    @Override
    public PopModel.Entry remove(PopModel.Entry entry) {
        return null;
    }

    @Override
    public void removeAll() {
    }

    /**
     * Unlike getEntry, the header methods pass the index unshifted.
     */
    @Override
    public String getGroupHeader(int index) {
        return target.getGroupHeader(index);
    }

    @Override
    public int getColumnCount() {
        return target.getColumnCount();
    }

    @Override
    public String getPageHeader(int index) {
        return target.getPageHeader(index);
    }

    private final PopModel target;
    private final PopModel.Entry multiEntry;
}

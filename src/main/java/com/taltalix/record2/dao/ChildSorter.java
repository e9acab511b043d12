/*
 * Declares the operation that reorders records attached to a bib, reporting whether anything
 * changed, and the setter for the Suite2Lookup it uses.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.suite2.Suite2Lookup;

public interface ChildSorter {
    public boolean sortBibAttachedChildren(RecordKey bibKey);
    public void setSuite2Lookup(Suite2Lookup suite2Lookup);
}

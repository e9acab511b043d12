package com.taltalix.cat.spinelabel;

import com.taltalix.record.BibRecord;

import java.util.List;

/**
 * This interface may be implemented by any class that provides data
 * for spiffy spine.  For a given bib record, it should return a
 * list of item records that should be printed.
 *
 */

public interface SpiffySpineLabelDataProvider {
    /**
     * Returned as a raw List; per the interface comment, it holds item records of getBibRecord's
     * bib.
     */
    public List getItemRecords();
    
    public BibRecord getBibRecord();
}

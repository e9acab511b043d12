package com.taltalix.record2;

/**
 * Represents a single bib entry within a BibBrowseContext.
 */
public interface BrowseEntry {
    public RecordId getRecordId();
    public String getTitle();
    /**
     * A shortened form of getTitle for display.
     */
    public String getTitleTruncated();
}

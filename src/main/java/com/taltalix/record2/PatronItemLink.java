package com.taltalix.record2;

/** link for getting a list of linked item records for a patron */
public interface PatronItemLink extends OrderedChildLink<PatronRecord, ItemRecord> {
    

    /**
     * Row id. Ordering comes from the inherited setPositionInParent.
     */
    public Long getId();

    /** type of the link */
    public String getLinkType();

    public VirtualPatronInfo getVirtualPatronInfo();

}

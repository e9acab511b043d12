package com.taltalix.record2;

/** link for getting a list of linked item records for a patron */
public interface PatronItemLinkKey extends OrderedChildKeyLink {
    

    /**
     * Key-only variant of PatronItemLink with the same accessors.
     */
    public Long getId();

    /** type of the link */
    public String getLinkType();

    public VirtualPatronInfo getVirtualPatronInfo();

}

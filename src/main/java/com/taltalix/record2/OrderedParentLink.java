package com.taltalix.record2;

/**
 * Parent-child record link that also stores the link's position within the child.
 */
public interface OrderedParentLink<P extends Record, C extends Record> extends RecordLink<P, C> {

    public void setPositionInChild( Integer pos );

}

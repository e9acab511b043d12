package com.taltalix.record2;

/*
 * link between a parent and a child record for the purposes of an ordered list
 */
public interface OrderedChildLink<P extends Record, C extends Record> extends RecordLink<P, C> {

    /**
     * Position of the child among the parent's children. Integer, so null is allowed by the type.
     */
    public void setPositionInParent( Integer pos );

}

package com.taltalix.record2;

/** interface for an ordered record.id relationship */
public interface OrderedChildKeyLink extends RecordKeyLink {

    /**
     * Integer, so the type lets null through as a position.
     */
    public void setPositionInParent( Integer pos );

}

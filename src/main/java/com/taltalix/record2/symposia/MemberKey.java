/*
 * Serializable key for a member, wrapping a single record number. Two keys are equal exactly when
 * their record numbers match.
 */
package com.taltalix.record2.symposia;

import java.io.Serializable;

public class MemberKey implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private int recordNumber;
    
    /**
     * Creates a new member key using the supplied record number.
     * 
     * @param recordNumber The record number to use for this key
     */
    public MemberKey(int recordNumber) {
        this.recordNumber = recordNumber;
    }
    
    public int getRecordNumber() {
        return this.recordNumber;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MemberKey) {
            return getRecordNumber() == ((MemberKey) obj).getRecordNumber();
        }
        return false;
    }
    
    /**
     * Returning the record number keeps the hash consistent with equals, so two keys built from 42
     * both hash to 42 and collide as one map key.
     */
    @Override
    public int hashCode() {
        return getRecordNumber();
    }

    @Override
    public String toString() {
        // Produces, for example, "com.taltalix.record2.symposia.MemberKey[recnum=7]".
        return new StringBuffer(getClass().getName())
                .append('[')
                .append("recnum=").append(getRecordNumber())
                .append(']')
                .toString();
    }
}

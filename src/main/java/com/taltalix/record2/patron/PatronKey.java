/*
 * Identifies a patron by record number alone; SimplePatronKey implements it.
 */
package com.taltalix.record2.patron;

public interface PatronKey {

    int getRecordNumber();
}

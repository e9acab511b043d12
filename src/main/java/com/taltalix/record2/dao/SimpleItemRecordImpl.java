/*
 * Holds a reduced item record with a location, a status and a suppressed flag. It offers getters
 * only, with no setters, and isSuppressed overrides RecordImpl's version to return the stored
 * flag.
 */
package com.taltalix.record2.dao;

/**
 * Represents a single item record.
 *
 * @see SimpleBibItemLink
 *
 */
public class SimpleItemRecordImpl extends RecordImpl {
    // ------------------ Fields ---------------------------

    private String location;
    private String status;
    private boolean suppressed;

    // ------------------ Constructors ---------------------------

    protected SimpleItemRecordImpl() {
    }

    // ------------------ Public Instance Methods ---------------------------

    public String getLocation() {
        return this.location;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

}

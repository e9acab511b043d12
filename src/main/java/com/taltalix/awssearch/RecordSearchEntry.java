package com.taltalix.awssearch;

import com.taltalix.record2.RecordId;

import java.io.Serializable;

/**
 * Identifies a search result entry.
 * <p>
 * A search result is a list of entries, where each entry identifies
 * a single result and the relevance of its match.
 * </p>
 */
public class RecordSearchEntry implements AwsSearchEntry<RecordId>, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * ID from search engine.
     */
    private RecordId m_id;

    /**
     * Relevance from the search engine.
     */
    private float m_fRelevance;

    /**
     * Creates the search result entry for the indicated result.
     * <p>
     * Relevance should be greater than 0.0 to indicate a matching result.
     * </p>
     * @param id ID of record from search engine.
     * @param relevance Relevance to the search query.
     * @throws NullPointerException If id specified as null.
     */
    public RecordSearchEntry(RecordId id, float relevance)
            throws NullPointerException {
        super();

        // Rejected here so equals, hashCode and toString can use the id without null checks.
        if (id == null) {
            throw new NullPointerException("Must specify non-null id");
        }

        m_id = id;
        m_fRelevance = relevance;
    }

    @Override
    public RecordId getId() {
        return m_id;
    }

    @Override
    public float getRelevance() {
        return m_fRelevance;
    }

    /**
     * Two record entries are equal only if they are the exact same instance,
     * or they have equal IDs and equal relevance values.
     * @param obj Object to compare.
     * @return <code>true</code> if equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof RecordSearchEntry) {
            RecordSearchEntry entry = (RecordSearchEntry)obj;
            // Relevance is compared with ==, so a NaN relevance never matches a separate instance,
            // while 0.0f and -0.0f do match.
            return entry.getId().equals(getId()) && (entry.getRelevance() == getRelevance());
        }

        return false;
    }

    /**
     * Hash code is value of search ID.
     * @return Hashcode for the underlying search ID.
     */
    public int hashCode() {
        // Only the id feeds the hash, which keeps it consistent with equals. Entries differing
        // only in relevance collide.
        return this.getId().hashCode();
    }

    /**
     * Readable string content of entry. Returns the record type code
     * and record number of the document, a colon, and the floating
     * point representation of the relevance.
     * @return Search entry as string.
     */
    public String toString() {
        // There is no separator between code and number: code b, number 123 and relevance 0.5 give
        // "b123:0.5".
        return new StringBuilder().append(this.getId().getRecordType().getCode()).append(this.getId().getRecordNumber())
                .append(':').append(getRelevance()).toString();
    }
}

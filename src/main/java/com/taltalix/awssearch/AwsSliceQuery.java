package com.taltalix.awssearch;

import java.io.Serializable;

/**
 * Wraps a query string and a search slice's id. Provides a format string for
 * the search slice.
 */
public class AwsSliceQuery implements AwsQuery, Serializable {
    /** serial version UID. */
    private static final long serialVersionUID = 1L;
    /**
     * The search slice. The text of this query is limited to the fields
     * supported by this slice.
     */
    private SearchSlice m_slice = null;
    /** The search string. */
    private String m_sTarget = null;

    /**
     * Constructs a new instance with the given slice and query string.
     * 
     * @param slice
     *            the search slice
     * @param s
     *            the query string
     */
    AwsSliceQuery(final SearchSlice slice, final String s) {
        // The slice is required because asString reads its name. A null target becomes "".
        if (slice == null) {
            throw new NullPointerException("Must specify non-null slice");
        }
        m_slice = slice;
        m_sTarget = s != null ? s : "";
    }

    /**
     * @return the current slice of this query.
     */
    public SearchSlice getSlice() {
        return m_slice;
    }

    /**
     * Gets the query text.
     * 
     * @return the query text
     */
    public String getTarget() {
        return m_sTarget;
    }

    @Override
    public AwsQuery copy() {
        return new AwsSliceQuery(getSlice(), getTarget());
    }

    /**
     * Leaves this query unchanged and returns a new AwsRawQuery built from "name:(target)", so the
     * result is no longer a slice query.
     */
    @Override
    public AwsQuery add(AwsQuery query, BooleanMatch match) {
        if (match == null)
            return this;

        // combine as a raw query built from this slice query's string form
        return new AwsRawQuery(asString()).add(query, match);
    }

    @Override
    public String asString() {
        // For example, slice "title" with target "cat" gives "title:(cat)". This is the form
        // AwsQueryParser.parse turns back into a slice query when the slice is known and the
        // parentheses balance.
        return new StringBuilder().append(getSlice().getName()).append(':')
                .append('(').append(getTarget()).append(')').toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // Equality is by this string form, so slices are compared by name only.
        if (obj instanceof AwsSliceQuery) {
            return ((AwsSliceQuery) obj).asString().equals(this.asString());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.asString().hashCode();
    }

    @Override
    public String toString() {
        return this.asString();
    }

}

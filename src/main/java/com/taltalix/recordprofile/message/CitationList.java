package com.taltalix.recordprofile.message;

import com.taltalix.recordprofile.Citation;

/**
 * Collects together the {@link Citation}s for a profile-based list operation.
 *
 */
public class CitationList
{
    /**
     * Holds the iterable as passed, without copying. Null is possible if a caller passes it.
     */
    private final Iterable<Citation>    citations;

    public CitationList(Iterable<Citation> citations)
    {
        this.citations = citations;
    }

    /**
     * Returns the list of {@link Citation}s.
     *
     * @return the citations
     */
    public Iterable<Citation> citations()
    {
        return citations;
    }
}

package com.taltalix.community;

import java.util.Collection;

/**
 * Holds one patron's record key, review, rating and comments. The no-arg constructor leaves every
 * field null.
 */
public class PatronContributionBase implements PatronContribution {
    /**
     * Record Key.
     */
    protected RecordKey m_recordKey;

    /**
     * Review Instance.
     */
    protected Review m_sReview;

    /**
     * Rating Instance.
     */
    protected Rating m_iRating;

    /**
     * Comment Collections.
     */
    protected Collection<? extends Comment> m_sComments;

    /**
     * No-arg constructor.
     */
    public PatronContributionBase() {}

    /**
     * Create a new <code>PatronContribution</code> instance.
     * 
     * @param patronRecordKey Patron's record key.
     * @param review Patron's review.
     * @param rating Patron's rating.
     * @param comments Patron's comments.
     */
    public PatronContributionBase(RecordKey patronRecordKey,
                                  Review review,
                                  Rating rating,
                                  Collection<Comment> comments) {
        m_recordKey = patronRecordKey;
        m_iRating = rating;
        // The collection is stored as given, not copied, so later changes by the caller show in
        // getComments.
        m_sComments = comments;
        m_sReview = review;
    }

    @Override
    public RecordKey getRecordKey() {
        return m_recordKey;
    }

    @Override
    public Review getReview() {
        return m_sReview;
    }

    @Override
    public Rating getRating() {
        return m_iRating;
    }

    @Override
    public Collection<Comment> getComments() {
        // Unchecked cast. The public constructor only accepts Collection<Comment>, so the cast
        // holds for values set there. The wildcard field lets subclasses assign narrower
        // collections.
        return (Collection<Comment>) m_sComments;
    }
}

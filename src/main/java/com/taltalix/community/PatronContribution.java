package com.taltalix.community;

import java.util.Collection;

/**
 * PatronContribution object.
 */

public interface PatronContribution {
    /**
     * Returns Patron's record key.
     * 
     * @return Patron's record key.
     */
    RecordKey getRecordKey();

    /**
     * Returns Patron's review.
     * 
     * @return Patron's review Object.
     */
    Review getReview();

    /**
     * Returns Patron's rating object.
     * 
     * @return Patron's rating object.
     */
    Rating getRating();

    /**
     * Returns Patron's comment collections.
     * 
     * @return returns comment collections.
     */
    Collection<Comment> getComments();

    /*
     * Note: Any future additions to the above list should use getter style names.
     */
}

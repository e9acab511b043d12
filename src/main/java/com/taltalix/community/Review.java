package com.taltalix.community;

import java.util.Date;

/**
 * Review object.
 */

public interface Review {
    /**
     * Returns the asset that was reviewed.
     * 
     * @return Asset that was reviewed.
     */
    Asset getAsset();

    /**
     * Returns the patron who made the review.
     * 
     * @return User who made the review.
     */
    User getUser();

    /**
     * Returns the headline of the review.
     * 
     * @return headline of review.
     */
    String getHeadline();

    /**
     * Returns the content text of the review.
     * 
     * @return content text of review.
     */
    String getContent();

    /**
     * Returns the date of the review.
     * 
     * @return date of review.
     */
    Date getReviewDate();

    /**
     * Returns the Approval object.
     * 
     * @return the approval of the review.
     */
    Approval getApproval();

    /**
     * Returns review ID.
     * 
     * @return review ID; may be <code>null</code>.
     */
    Long getId();

    /**
     * Returns the review date shifted by the local raw time zone offset.
     * 
     * @return reviewDateGmt Date object.
     */
    Date getReviewDateGmt();

    /*
     * Note: Any future additions to the above list should use getter style names.
     */
}

package com.taltalix.community;

import java.util.Date;

/**
 * Patron comment for an asset,
 * used in community service
 */
public interface Comment
    {
        /**
         * getter for asset
         *
         * @return the asset commented on
         */
        Asset getAsset();

        /**
         * getter for user
         *
         * @return user who posted the comment
         */
        User getUser();

        /**
         * getter for content
         *
         */
        String getContent();

        /**
         * getter for commentDate
         *
         * @return date the comment posted
         */
        Date getCommentDate();

        /**
         * getter for approval
         *
         */

        Approval getApproval();

        /**
         * getter for id
         *
         * @return ID for the comment
         */
       Long getId();

        /**
         * getter for commentDate
         *
         * @return date set to GMT-0 time Zone
         */
        Date getCommentDateGmt();

}

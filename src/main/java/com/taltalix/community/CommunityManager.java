package com.taltalix.community;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Access public reviews.
 */
public interface CommunityManager
{
    /**
     * This is a compile-time constant, so the compiler inlines it into the classes that use it.
     * Changing the value requires recompiling them.
     */
    public static final int UNABLE_TO_GET_COMMUNITY_DIMENSIONS = 0;

    /**
     * indicate if the community services in on or not
     *
     * @return flag indicating if the community service is on
     */
    boolean isEnabled();

////Rating Part ///////////
    /**
     * update/add ratings for an asset,
     * return updated asset rating stats
     *
     * @param asset asset to which rating is added
     * @param user user for whom rating is added
     * @param rating rating value
     * @return rating statstics about an asset
     */
    RatingStats updateRating(Asset asset,
                             User user,
                             int rating);

    /*
     * delete rating for an asset from a user, and
     * return updated asset rating stats
     *
     * @param asset asset whose rating is deleted
     * @param user user for whom rating is deleted
     * @return rating statstics about an asset
     */
    RatingStats deleteRating(Asset asset,
                          User user);
    

    /**
     * find the rating of a user for an asset
     *
     * @param asset for which the rating was asked
     * @param user for whom the rating was asked
     * @return the rating, null if not found
     */
    Integer findRating(Asset asset,
                       User user);

    Collection<Rating> findRatingsForUser(User user);

    /**
     * find rating stats for an asset
     *
     * @param asset for which rating stats asked
     * @return RatingStats rating statstics about an asset
     */
    RatingStats findRatingStats(Asset asset);

    /**
     * Find rating status for given set of assets
     *
     * @param assets
     */
    Set<RatingStats> findRatingStatsForAssets(Set<Asset> assets);

    /**
     * Get paginated listing of ratings
     * @param offset
     * @param limit
     */
    Collection<Rating> findRatingPage(int offset,
                                      int limit);

    /**
     * Delete all ratings
     */
    int deleteAllRatings();

/////Reviews Part //////////////    
    /**
     * find reviews for given resource
     *
     * @param asset for which the review was asked
     * @param approved flag indicating if the comment approved
     *                 if null no restriction
     * @return Collection&lt;Review&gt; the returned collection
     */
    Collection<Review> findReviewsForAsset(Asset asset,
                                           Boolean approved);

    /**
     * find reviews for given user
     *
     * @param user resource whose comment asked
     * @param approved flag indicating if the comment approved
     *                 if null no restriction
     * @return Collection&lt;Review&gt; the returned collection
     */
    Collection<Review> findReviewsForUser(User user,
                                          Boolean approved);
    /**
     * find reviews for all.
     *
     * @param approved flag indicating if the comment approved
     * @return Collection<Review>
     */
    Collection<Review> findAllReviews(Boolean approved);
    /**
     * find review by ID
     *
     * @param id review id to find
     * @return the review, may be null
     */
    Review findReviewById(int id);

    /**
     *
     * find review by asset, user and approved  flags
     * @param asset for which the review was asked
     * @param user for whom the review was asked
     * @param approved flag indicating if  approved
     * @return the Review, null if not found
     */
    Review findReview(Asset asset,
                      User user,
                      Boolean approved);

    /**
     * add a review
     *
     * @param review the review to add
     */
    void addReview(Review review);

    /**
     * update a review
     *
     * @param review the review to update
     */
    void updateReview(Review review);

    /**
     * delete a review
     *
     * @param review the review to delete
     */
    void deleteReview(Review review);

    /**
     * delete a review
     *
     * @param asset of delete
     * @param user of delete
     */
    void deleteReviewForAssetUser(Asset asset,
                                  User user);

//Comment Part ///////////
    /**
     * find comments for given resource
     * 
     * @param asset comment whose comment asked
     * @param approved flag indicating if the comment approved
     *                 if null no restriction
     * @return Collection&lt;Comment&gt; the returned collection
     */
    Collection<Comment> findCommentsForAsset(Asset asset,
                                             Boolean approved);

    /**
     * find comments for given user
     *
     * @param user resource whose comment asked
     * @param approved flag indicating if the comment approved
     *                 if null no restriction
     * @return Collection&lt;Comment&gt; the returned collection
     */
    Collection<Comment> findCommentsForUser(User user,
                                            Boolean approved);

    /**
     * find all comments.
     * @param approved flag indicating if the comment approved
     * @return Collection<Comment>
     */

    Collection<Comment> findAllComments(Boolean approved);

    /**
     * find  comment by ID
     *
     * @param id comment id to find
     * @return the comment by id, may be null
     */
    Comment findCommentById(Long id);

    /**
     * find comments
     * @param asset comment whose comment asked
     * @param user resource whose comment asked
     * @param approved flag indicating if the comment approved
     *                 if null no restriction
     * @return Collection&lt;Comment&gt; the returned collection
     */
    Collection<Comment> findComments(Asset asset,
                                             User user,
                                             Boolean approved);

    /**
     * add a comment
     *
     * @param comment the comment to add
     */
    void addComment(Comment comment);

    /**
     * update a comment
     *
     * @param comment the comment to update
     */
    void updateComment(Comment comment);

    /**
     * delete a comment
     *
     * @param comment the comment to delete
     */
    void deleteComment(Comment comment);

    /**
     * delete all comments on an asset
     * from a user
     *
     * @param asset asset whose comments are deleted
     * @param user user whose comments are deleted
     */
    void deleteCommentsForAssetUser(Asset asset,
                             User user);

/////delete whole asset
    
    /**
     * delete all reviews ,ratings and comment on a asset
     *
     * @param asset comment whose comment asked
     */
    void deleteAsset(Asset asset);

 ////Get Community Dimension data   
    /*
     * Get community dimension data for use in publishing
     *
     * @param startScanDate included
     * @param endScanDate included
     * @param firstLastModTokenNum included
     * @param pageSize
     */
    Collection<? extends CommunityDimension> getCommunityDimensionData(
            Date startScanDate, Date endScanDate,
            long firstLastModTokenNum, int pageSize);


    /**
     * remove all community data
     */
    void truncateCommunityData();
    
}

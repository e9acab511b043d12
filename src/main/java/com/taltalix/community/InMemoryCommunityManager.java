package com.taltalix.community;

import com.taltalix.community.stub.ApprovalStub;
import com.taltalix.community.stub.AssetStub;
import com.taltalix.community.stub.CommentStub;
import com.taltalix.community.stub.RatingStub;
import com.taltalix.community.stub.ReviewStub;
import com.taltalix.community.stub.UserStub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * An in memory basic <code>CommunityManager</code> implementation; useful for testing.
 */
public class InMemoryCommunityManager implements CommunityManager {
    /**
     * Map of <code>RatingStub</code> to <code>RatingStub</code> containing all the user/asset ratings.
     */
    private Map<RatingStub, RatingStub> m_ratings = new HashMap<>();

    private List<Review> m_reviews = new ArrayList<>();

    //for testing purposes
    private List<ReviewContent> bibReviews = new ArrayList<>();
    private List<ReviewContent> resourceReviews = new ArrayList<>();
    private List<ReviewContent> xmlReviews = new ArrayList<>();

    //for testing purposes
    private List<CommentContent> xmlComments = new ArrayList<>();

    /**
     * Creates a new <code>CommunityManager</code> instance to store ratings.
     */
    public InMemoryCommunityManager() {
        super();


        // Lookups index these lists by the last digit of an asset number, so each list must keep
        // at least nine entries. With eight, an asset number ending in 9 would throw
        // IndexOutOfBoundsException.
        bibReviews.add( new ReviewContent("Bib Review Heading 1", "Bib Review 1 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 2", "Bib Review 2 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 3", "Bib Review 3 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 4", "Bib Review 4 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 5", "Bib Review 5 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 6", "Bib Review 6 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 7", "Bib Review 7 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 8", "Bib Review 8 text !@#$%^&*()_+=-0987654321") );
        bibReviews.add( new ReviewContent("Bib Review Heading 9", "Bib Review 9 text !@#$%^&*()_+=-0987654321") );

        resourceReviews.add( new ReviewContent("Resource Review Heading 1", "Resource Review 1 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 2", "Resource Review 2 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 3", "Resource Review 3 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 4", "Resource Review 4 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 5", "Resource Review 5 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 6", "Resource Review 6 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 7", "Resource Review 7 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 8", "Resource Review 8 text !@#$%^&*()_+=-0987654321") );
        resourceReviews.add( new ReviewContent("Resource Review Heading 9", "Resource Review 9 text !@#$%^&*()_+=-0987654321") );

        xmlReviews.add( new ReviewContent("XML Review Heading 1", "XML Review 1 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 2", "XML Review 2 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 3", "XML Review 3 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 4", "XML Review 4 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 5", "XML Review 5 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 6", "XML Review 6 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 7", "XML Review 7 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 8", "XML Review 8 text !@#$%^&*()_+=-0987654321") );
        xmlReviews.add( new ReviewContent("XML Review Heading 9", "XML Review 9 text !@#$%^&*()_+=-0987654321") );

        xmlComments.add( new CommentContent("XML Comment 1 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 2 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 3 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 4 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 5 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 6 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 7 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 8 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
        xmlComments.add( new CommentContent("XML Comment 9 text !@#$%^&*()_+=-0987654321 http://www.google.com") );
    }

    /**
     * Tells whether or not this community manager is enabled.
     * 
     * @return Always <code>true</code>
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Updates the given user's rating for the given asset.
     * 
     * @param asset <code>Asset</code> to get the rating stats; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who is doing the rating; may <em>not</em> be <code>null</code>.
     * @param value The user-specified rating value.
     * 
     * @return The rating stats for the given asset.
     */
    @Override
    public RatingStats updateRating(Asset asset,
                                    User user,
                                    int value) {
        // An asset and user pair holds at most one rating here. Any existing stub is taken out
        // before the new one is stored.
        Rating rating = null;
        rating = findRatingStub(asset, user);
        if (rating == null) {
            rating = new RatingStub(asset, user, value);
            m_ratings.put((RatingStub)rating, (RatingStub)rating);
        } else {
            // If the new stub equals the old one, HashMap.put would keep the old key object and
            // swap only the value. findRatingStub returns keys, so without this removal it would
            // keep reporting the old value.
            m_ratings.remove(rating);
            rating = new RatingStub(asset, user, value);
            m_ratings.put((RatingStub)rating, (RatingStub)rating);
        }
        // Stats are recomputed over all stored ratings, so the returned total and count already
        // include the new value.
        return findRatingStats(asset);
    }

    /**
     * Deletes the given user's rating for the given asset.
     * 
     * @param asset <code>Asset</code> to get the rating stats; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who is doing the rating; may <em>not</em> be <code>null</code>.
     * 
     * @return The rating stats for the given asset.
     */
    @Override
    public RatingStats deleteRating(Asset asset, User user) {
        // Deleting a rating that does not exist changes nothing; the current stats are still
        // returned.
        RatingStub ratingstub = findRatingStub(asset, user);
        if (ratingstub != null) {
            m_ratings.remove(ratingstub);
        }
        return findRatingStats(asset);
    }

    /**
     * Gets the rating for a single user's rating of a single asset.
     * 
     * @param asset <code>Asset</code> to rate; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who is rating; may <em>not</em> be <code>null</code>.
     * 
     * @return The integer rating value for the given asset and user; <code>null</code> means no rating exists.
     */
    @Override
    public Integer findRating(Asset asset, User user) {
        // Null, not zero, signals that the user has not rated the asset, since zero can be a
        // stored value.
        Integer value = null;
        RatingStub rating = null;
        rating = findRatingStub(asset, user);
        if (rating != null) {
            value = rating.getValue();
        }
        return value;
    }

    /**
     * returns the rating records for a given user.
     * 
     * @param user <code>User</code> who is requesting ratings.
     * @return An empty collection of <code>Rating</code> objects.
     */
    @Override
    public Collection<Rating> findRatingsForUser(User user) {
        List<Rating> ratings = new ArrayList<>();
        return ratings;
    }

    /**
     * Gets the users' rating stats for the given asset, matched by asset number.
     * 
     * @param asset <code>Asset</code> to get the rating stats; may <em>not</em> be <code>null</code>.
     * 
     * @return A <code>RatingStats</code> instance; never <code>null</code>.
     */
    @Override
    public RatingStats findRatingStats(Asset asset) {
        RatingStats ratingstats = null;
        int total = 0;
        int count = 0;
        // Ratings are matched by asset number alone, unlike findRatingStub, which uses
        // Asset.equals. Any stored asset with the same number counts toward this total. The loop
        // reads a snapshot copy of the keys.
        Set<RatingStub> assetRatingslist = new HashSet<>(m_ratings.keySet());
        for (RatingStub rating : assetRatingslist) {
            if (rating.getAsset().getAssetNumber() == asset.getAssetNumber()) {
                total += rating.getValue();
                count++;
            }
        }

        // With no matching ratings this still returns a stats object with total 0 and count 0,
        // whose average is 0. Stored values 4 and 5 give total 9, count 2, average 5.
        ratingstats = new RatingStats(asset, total, count);

        return ratingstats;
    }

    /**
     * Returns random rating stats for the given assets, for testing.
     * 
     * @param assets <code>Asset</code>s to get the rating stats; may <em>not</em> be <code>null</code>.
     * 
     * @return A set of <code>RatingStats</code> instances; never <code>null</code>.
     */
    @Override
    public Set<RatingStats> findRatingStatsForAssets(Set<Asset> assets) {
        Set<RatingStats> ratingStats = new HashSet<>();
        Random random = new Random();
        for (Asset asset : assets) {
            // nextInt(30) gives 0 to 29. Zero is raised to 1, so count is 1 to 29 and getAverage
            // never takes its zero-count branch. Results differ on every call.
            int count = random.nextInt(30);
            if (count == 0) {
                count++;
            }
            // The total is count times a pick from 0 to 4, so the average is exactly that pick.
            // Count 12 with pick 3 gives total 36, average 3.
            ratingStats.add(new RatingStats(asset, count * random.nextInt(5), count));
        }
        return ratingStats;
    }

    /**
     * Returns null rather than an empty collection, whatever offset and maxCount are given.
     */
    @Override
    public Collection<Rating> findRatingPage(int offset, int maxCount) {
        return null;
    }

    @Override
    public int deleteAllRatings() {
        return 0;
    }

    // ---- REVIEW ----
    /**
     * Finds all reviews for a given asset.
     * 
     * @param asset <code>Asset</code> to get the reviews; may <em>not</em> be <code>null</code>.
     * @return A collection of <code>Review</code> objects. Will be empty if nobody has submitted a review for the
     * given asset.
     */
    @Override
    public Collection<Review> findReviewsForAsset(Asset asset, Boolean approved) {

        List<Review> reviews = new ArrayList<>(); 
        // Only BIB, RESOURCE and XML assets have stored reviews; other types get an empty list.
        List<ReviewContent> storedReviews = getStoredReviews(asset.getType());

        if ( storedReviews == null ) {
            return reviews;  //return empty list for asset types without stored reviews to represent "no reviews"
        }

        //add last digit of assetNumber reviews  
        for ( int i = 0; i < getLastDigit(asset.getAssetNumber()); i++ ) {
            // The loop runs as many times as the last digit of the asset number. So number 1234
            // yields the first four entries, headings 1 to 4, and a number ending in 0 yields an
            // empty list.
            ReviewContent content = storedReviews.get(i);
            // Every generated review has user 1 and an approved status stamped with the current
            // time, whatever user or approval flag the caller passed.
            Review review = new ReviewStub( asset, new UserStub(1), content.getHeader(), content.getText(), 
                                            new Date(), new ApprovalStub(true, "luser", new Date()) );
            reviews.add(review);
        }

        return reviews;
    }

    @Override
    public Collection<Review> findReviewsForUser(User user, Boolean approved) {
        List<Review> reviews = new ArrayList<Review>();
        return reviews;
    }

    /**
     * Finds all reviews.
     * 
     * @return A collection of <code>Review</code> objects; always empty here.
     */
    @Override
    public Collection<Review> findAllReviews(Boolean approved) {
        List<Review> reviews = new ArrayList<Review>();
        return reviews;
    }

    /**
     * Finds the review with the given id.
     * 
     * @return a fixed test <code>Review</code> object.
     */
    @Override
    public Review findReviewById(int id) {
        // The id is not used. Every call builds a new unapproved review on a fixed BIB asset stub
        // by user 1, dated now.
        Asset asset = new AssetStub(AssetType.BIB, 1, "0");
        Review r = new ReviewStub(asset, new UserStub(1), "My header", "Great book.  Loved it.", new Date(), new ApprovalStub(false));
        return r;
    }

    /**
     * Finds a given user's review for a given asset.
     * 
     * @param asset <code>Asset</code> to get the review; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who was the reviewer; may <em>not</em> be <code>null</code>.
     * 
     * @return An <code>Review</code> object; may be <code>null</code> if the user did not review that asset.
     */
    @Override
    public Review findReview(Asset asset, User user, Boolean approved) {

        ReviewStub r = null;
        // Returns a single review, or null for asset types without stored reviews.
        List<ReviewContent> storedReviews = getStoredReviews(asset.getType());
        
        if ( storedReviews == null ) {
            return r;  //return null for asset types without stored reviews to represent "no review"
        }

        // Last digit 3 selects the third stored entry, at index 2. Last digit 0 means no review,
        // and null is returned.
        int index = getLastDigit(asset.getAssetNumber());

        if ( index > 0 ) {
            ReviewContent content = storedReviews.get(index-1);
            // This review carries the caller's user, unlike the lists from findReviewsForAsset,
            // which always use user 1.
            r = new ReviewStub( asset, user, content.getHeader(), content.getText(), 
                                            new Date(), new ApprovalStub(true, "luser", new Date()) );

        }

        return r;
    }

    /*
     * test method returning the last decimal digit of the number; used as the number of test records for an asset
     */
    private int getLastDigit( int number ) {
         // Works from the decimal text, so 1234 gives 4 and 0 gives 0. A negative number such as
         // -57 gives 7, because only the final character is read. The result is always 0 to 9.
         String digits = String.valueOf(number);
         return Integer.parseInt ( digits.substring( digits.length()-1 ) );
    }

    /*
     * test method written to return review content based on the AssetType given
     */
    private List<ReviewContent> getStoredReviews(AssetType type) {

        // Any type other than these three yields null. The callers turn that into an empty list or
        // a null review.
        if ( type == AssetType.BIB ) {
            return bibReviews;
        }
        else if ( type == AssetType.RESOURCE ) {
            return resourceReviews;
        }
        else if ( type == AssetType.XML ) {
            return xmlReviews;
        }
        else {
            return null;
        }
    } 

    //return null for non-tested type
    private List<CommentContent> getStoredComments( AssetType type ) {
        // Only XML assets have comments. Every other type gets null here and then an empty list
        // from findCommentsForAsset.
        if ( type == AssetType.XML ) {
            return xmlComments;
        }
        else {
            return null;
        }
    }

    /**
     * Add a new review
     * 
     * @param review A <code>Review</code> object to be added
     */
    @Override
    public void addReview(Review review) {}

    /**
     * Update a existing review
     * 
     * @param review A <code>Review</code> object to be updated
     */
    @Override
    public void updateReview(Review review) {}

    /**
     * Delete a existing review
     * 
     * @param review A <code>Review</code> object to be deleted
     */
    @Override
    public void deleteReview(Review review) {}

    /**
     * deletes a given user's review for a given asset.
     * 
     * @param asset <code>Asset</code> to get the review; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who was the reviewer; may <em>not</em> be <code>null</code>.
     */
    @Override
    public void deleteReviewForAssetUser(Asset asset, User user) {}

    // ---- COMMENT ----

    /**
     * Finds all comments for a given asset.
     * 
     * @param asset <code>Asset</code> to get the comments; may <em>not</em> be <code>null</code>.
     * @return A collection of <code>Comment</code> objects. Will be empty if nobody has submitted a comment for the
     * given asset.
     */
    @Override
    public Collection<Comment> findCommentsForAsset(Asset asset, Boolean approved) {

        List<Comment> comments = new ArrayList<>();
        List<CommentContent> storedComments = getStoredComments( asset.getType() );

        if ( storedComments == null ) {
            return comments;  //return empty array for non-XML assets to get "no comments"
        }

        // As with reviews, the last digit of the asset number sets how many comments are built, at
        // most nine. Each is by user 1 and approved.
        for ( int i = 0; i < getLastDigit(asset.getAssetNumber()); i++ ) {
            CommentContent content = storedComments.get(i);
            Comment comment = new CommentStub( asset, new UserStub(1), content.getText(), new Date(), new ApprovalStub(true, "luser", new Date()) );
            comments.add(comment);
        }

        return comments;
    }

    @Override
    public Collection<Comment> findCommentsForUser(User user, Boolean approved) {
        List<Comment> comments = new ArrayList<>();
        return comments;
    }

    /**
     * Finds all comments.
     * 
     * @return A collection of <code>Comment</code> objects; always empty here.
     */
    @Override
    public Collection<Comment> findAllComments(Boolean approved) {
        List<Comment> comments = new ArrayList<>();
        return comments;
    }

    /**
     * Finds the comment with the given id.
     * 
     * @return a fixed test <code>Comment</code> object.
     */
    @Override
    public Comment findCommentById(final Long id) {
        // The id is not used. Every call returns a new unapproved comment on a fixed BIB asset
        // stub by user 1.
        Asset asset = new AssetStub(AssetType.BIB, 1, "0");
        Comment c = new CommentStub(asset, new UserStub(1), "Great book.  Loved it.", new Date(), new ApprovalStub(false));
        return c;
    }

    /**
     * Finds a given user's comments for a given asset.
     * 
     * @param asset <code>Asset</code> to get the comments; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who made the comments; may <em>not</em> be <code>null</code>.
     * 
     * @return An empty collection of <code>Comment</code> objects.
     */
    @Override
    public Collection<Comment> findComments(final Asset asset, final User user, Boolean approved) {
        // An immutable empty list, unlike the other finders, which return a new ArrayList. Callers
        // cannot add to it.
        return Collections.emptyList();
    }

    /**
     * Add a new comment
     * 
     * @param comment A <code>Comment</code> object to be added
     */
    @Override
    public void addComment(Comment comment) {}

    /**
     * Update a existing comment
     * 
     * @param comment A <code>Comment</code> object to be updated
     */
    @Override
    public void updateComment(Comment comment) {}

    /**
     * Delete a existing comment
     * 
     * @param comment A <code>Comment</code> object to be deleted
     */
    @Override
    public void deleteComment(Comment comment) {}

    /**
     * deletes comments for a given user and a given asset.
     * 
     * @param asset <code>Asset</code> to get the comments; may <em>not</em> be <code>null</code>.
     * @param user <code>User</code> who made the comments; may <em>not</em> be <code>null</code>.
     */
    @Override
    public void deleteCommentsForAssetUser(Asset asset, User user) {}

    /**
     * deletes the given asset.
     * 
     * @param asset <code>Asset</code> to delete.
     */
    @Override
    public void deleteAsset( Asset asset ) {}

    /**
     * truncates all community data.
     */
    @Override
    public void truncateCommunityData() {}

    /**
     * returns the community dimension data for a given timestamp. 
     * 
     * @param lasttimestamp : The timestamp from which to get the records.
     * @param currentRunTimestamp : The timestamp for which the records to be fetched .
     * @param nLastToken : The last token.
     * @param nPagesize : The pagesize to be returned.
     * @return : Always <code>null</code> here.
     */
    @Override
    public Collection<CommunityDimension> getCommunityDimensionData(Date lasttimestamp, Date currentRunTimestamp, long nLastToken,
            int nPagesize) {
        // Returns null, not an empty collection, whatever the timestamps, token and page size.
        return null;
    }

    /**
     * Finds a rating stub for the given asset and user.
     * 
     * @param asset Asset.
     * @param user User.
     * @return RatingStub or <code>null</code> if rating does not exist.
     */
    private RatingStub findRatingStub(Asset asset, User user) {
        // Linear scan over all keys. Matching uses Asset.equals and User.equals, not only the
        // asset number as in findRatingStats.
        for (Iterator<RatingStub> it = m_ratings.keySet().iterator(); it.hasNext();) {
            RatingStub stub = it.next();
            if (stub.getAsset().equals(asset) && stub.getUser().equals(user)) {
                // Returns the stored key object itself, which updateRating and deleteRating then
                // pass to remove.
                return stub;
            }
        }
        return null;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the manager that created
     * it. Holds the heading and text for generated reviews.
     */
    class ReviewContent {
        private String header;
        private String text;

        ReviewContent( String header, String text ) {
            this.header = header;
            this.text = text;
        }

        String getHeader(){
            return header;
        }
        String getText(){
            return text;
        }
    }

    /**
     * Holds the text for generated comments; also an inner class tied to its manager.
     */
    class CommentContent {
        private String text;

        CommentContent( String text ) {
            this.text = text;
        }

        String getText(){
            return text;
        }
    }

}

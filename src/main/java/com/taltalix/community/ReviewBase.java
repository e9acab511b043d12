package com.taltalix.community;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * implementation of Review.
 */
public class ReviewBase implements Review, Serializable {

    /**
     * Asset that was reviewed.
     */
    protected Asset asset;

    /**
     * User who made the review.
     */
    protected User user;

    /**
     * review headline string.
     */
    protected String headline;

    /**
     * review content string.
     */
    protected String content;

    /**
     * review date.
     */
    protected Date reviewDate;

    /**
     * The approval object.
     */
    protected Approval approval;

    /**
     * Unique review identification.
     */
    protected Long id;

    /**
     * No-arg constructor.
     */
    protected ReviewBase() {
    }

    /**
     * Create a new <code>Review</code> instance.
     * 
     * @param asset Asset that was reviewed.
     * @param user Who reviewed the asset.
     * @param headline Headline of review object.
     * @param content Content of review object.
     * @param reviewDate Date of review object.
     * @param approval the approval object.
     * @param id Review identification.
     */
    protected ReviewBase(final Asset asset,
                         final User user,
                         final String headline,
                         final String content,
                         final Date reviewDate,
                         final Approval approval,
                         final Long id) {
        this.asset = asset;
        this.user = user;
        this.headline = headline;
        this.content = content;
        this.reviewDate = reviewDate;
        this.approval = approval;
        this.id = id;
    }

    /**
     * Create a new <code>Review</code> instance.
     * 
     * @param asset Asset that was reviewed.
     * @param user Who reviewed the asset.
     * @param headline Headline of review object.
     * @param content Content of review object.
     * @param reviewDate Date of review object.
     * @param approval the approval object.
     */
    protected ReviewBase(final Asset asset,
                         final User user,
                         final String headline,
                         final String content,
                         final Date reviewDate,
                         final Approval approval) {
        // Leaves id null, and toString then omits the id.
        this.asset = asset;
        this.user = user;
        this.headline = headline;
        this.content = content;
        this.reviewDate = reviewDate;
        this.approval = approval;
    }

    @Override
    public Asset getAsset() {
        return asset;
    }

    /**
     * Asset and review date feed hashCode. Changing either while this review is held in a hash set
     * or as a map key makes it unfindable there.
     */
    public void setAsset(final Asset asset) {
        this.asset = asset;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    public void setHeadline(final String headline) {
        this.headline = headline;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    @Override
    public Date getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(final Date reviewDate) {
        this.reviewDate = reviewDate;
    }

    @Override
    public Approval getApproval() {
        return approval;
    }

    public void setApproval(final Approval approval) {
        this.approval = approval;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @Override
    public Date getReviewDateGmt() {
        Date reviewDate = getReviewDate(), reviewDateGmt = null;
        Calendar local = new GregorianCalendar();
        // The raw offset excludes daylight saving, so the shift is the same all year; UTC+1
        // subtracts 3,600,000 ms.
        int rawOffset = local.getTimeZone().getRawOffset();
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        try {
            // A null review date throws inside the try; the message is printed to standard output
            // and null is returned.
            reviewDateGmt = dateFormatGmt.parse(dateFormatGmt.format(new Date(reviewDate.getTime() - rawOffset)));
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return reviewDateGmt;
    }

    /**
     * Test the specified object for equality. Review is equal to another object if the provided object is a Review
     * of the same class with equal asset, user, headline, content and review date.
     * 
     * @return <code>true</code> if the object is equivalent to this.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        // Requires the exact same runtime class, so a subclass instance never equals a ReviewBase
        // with identical fields.
        if (obj instanceof Review && obj.getClass().equals(this.getClass())) {
            Review review = (Review) obj;
            // Approval and id are not compared. A null asset, user, headline, content or review
            // date on this side can throw NullPointerException.
            return this.getAsset().equals(review.getAsset())
                   && this.getUser().equals(review.getUser())
                   && this.getHeadline().equals(review.getHeadline())
                   && this.getContent().equals(review.getContent())
                   && this.getReviewDate().equals(review.getReviewDate());
        }
        return false;
    }

    /**
     * Base hashCode on asset and review date.
     * 
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Uses only asset and date, a subset of the equals fields, so equal reviews share a hash.
        // The long millisecond time is cut to its low 32 bits before multiplying by 37.
        return this.getAsset().hashCode() + (37 * (int) this.getReviewDate().getTime());
    }

    /**
     * Create a human-readable string of this object.
     * 
     * @return String representation.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        buf.append("[");
        buf.append("asset=");
        buf.append(this.getAsset());
        buf.append(",");
        buf.append("user=");
        buf.append(this.getUser());
        buf.append(",");
        buf.append("headline=");
        buf.append(this.getHeadline());
        buf.append(",");
        buf.append("content=");
        buf.append(this.getContent());
        buf.append(",");
        buf.append("reviewDate=");
        buf.append(this.getReviewDate());
        buf.append(",");
        buf.append("approval=");
        buf.append(this.getApproval());
        if(this.getId() != null) {
            buf.append(",");
            buf.append("id=");
            buf.append(this.getId().intValue());
        }
        buf.append("]");
        return buf.toString();
    }
}

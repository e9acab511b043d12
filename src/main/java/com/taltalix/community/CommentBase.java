package com.taltalix.community;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * base implementation of Comment
 */
public class CommentBase
        implements Comment, Serializable
{

    /**
     * default ctor
     */
    protected CommentBase()
    {
    }

    /**
     * named ctor
     *
     * @param asset
     * @param user
     * @param content
     * @param commentDate
     * @param approval
     * @param id
     */
    protected CommentBase(Asset asset,
                    User user,
                    String content,
                    Date commentDate,
                    Approval approval,
                    Long id)
    {
        this.asset = asset;
        this.user = user;
        this.content = content;
        this.commentDate = commentDate;
        this.approval = approval;
        this.id = id;
    }
    /**
     * named ctor
     *
     * @param asset
     * @param user
     * @param content
     * @param commentDate
     * @param approval
     */
    protected CommentBase(Asset asset,
                    User user,
                    String content,
                    Date commentDate,
                    Approval approval)
    {
        // This overload leaves id null, and toString then omits it.
        this.asset = asset;
        this.user = user;
        this.content = content;
        this.commentDate = commentDate;
        this.approval = approval;

    }

    /**
     * getter for asset
     *
     */
    public Asset getAsset()
    {
        return asset;
    }

    /**
     * setter for asset
     *
     * @param asset asset
     */
    public void setAsset(Asset asset)
    {
        this.asset = asset;
    }

    /**
     * getter for user
     *
     */
    public User getUser()
    {
        return user;
    }

    /**
     * setter for user
     *
     * @param user user who posted the comment
     */
    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * getter for content
     *
     */
    public String getContent()
    {
        return content;
    }

    /**
     * setter for content
     *
     * @param content
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * getter for commentDate
     *
     */
    public Date getCommentDate()
    {
        return commentDate;
    }

    /**
     * setter for commentDate
     *
     * @param date the comment posted
     */
    public void setCommentDate(Date date)
    {
        this.commentDate = date;
    }


    /**
     * getter for approval
     *
     */
    public Approval getApproval()
    {
        return approval;
    }

    /**
     * setter for approval
     *
     * @param approval approvel
     */
    public void setApproval(Approval approval)
    {
        this.approval = approval;
    }

    /**
     * getter for id
     *
     * @return ID for the comment
     */
    public Long getId()
    {
        return id;
    }

    /**
     * setter for id
     *
     * @param id for the comment
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * getter for commentDate
     *
     * @return date set to GMT-0 time Zone
     */
    public Date getCommentDateGmt()
    {
        // commentDate has to be set, because getTime is called on it below.
        Date commentDate = this.getCommentDate();
        Date reviewDateGmt = null;

        // shift the comment date by the local raw timezone offset
        Calendar local = new GregorianCalendar();
        // The raw offset leaves out daylight saving, so the shift is the same all year. For
        // example, a zone five hours behind GMT gives -18,000,000 ms, which moves the instant forward
        // five hours.
        int rawOffset = local.getTimeZone().getRawOffset();
        Date adjustedDate = new Date(commentDate.getTime() - rawOffset);

        // format and parse back with millisecond precision
        SimpleDateFormat dateFormatGmt =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        try
        {
            String str = dateFormatGmt.format(adjustedDate);
            reviewDateGmt = dateFormatGmt.parse(str);
        } catch (Exception ex) {
            // If parsing fails, the message is printed and null is returned.
            System.out.println(ex.getMessage());
        }
        return reviewDateGmt;
    }

    /**
     * test impl for equality
     *
     * @param obj another object
     * @return true if meet equality
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // An exact class match is required, which keeps equals symmetric across subclasses.
        if (obj instanceof Comment
                && obj.getClass().equals(getClass()))
        {
             Comment comment = (Comment) obj;

            // Approval and id are ignored, so comments with the same asset, user, content and date
            // are equal even when their ids differ.
            return getAsset().equals(comment.getAsset())
                    && getUser().equals(comment.getUser())
                    && getContent().equals(comment.getContent())
                    && getCommentDate().equals(comment.getCommentDate());
        }
        else
        {
            return false;
        }
    }

    /**
     * gen my hash
     *
     * @return my hash value
     */
    public int hashCode()
    {
        // This hashes a subset of the fields used by equals, so equal comments hash alike. The
        // date in milliseconds is cut to its low 32 bits.
        return getAsset().hashCode() + 37 * (int) getCommentDate().getTime();
    }

    /**
     * output me, just for logging
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // This is for logging, and the nested asset, user and approval print through their own
        // toString.
        buf.append(getClass().getName());
        buf.append("[");
        buf.append("asset=");
        buf.append(getAsset());
        buf.append(",");
        buf.append("user=");
        buf.append(getUser());
        buf.append(",");
        buf.append("content=");
        buf.append(getContent());
        buf.append(",");
        buf.append("commentDate=");
        buf.append(getCommentDate());
        buf.append(",");
        buf.append("approval=");
        buf.append(getApproval());
        // The id appears only once it has been set.
        if (getId() != null)
        {
            buf.append(",");
            buf.append("id=");
            buf.append(getId().intValue());
        }
        buf.append("]");

        return buf.toString();
    }

    /**
     * the asset commented on
     */
    protected Asset asset;

    /**
     * the user who posted the comment.
     */
    protected User user;

    /**
     * the comment content
     */
    protected String content;

    /**
     * date the comment posted
     */
    protected Date commentDate;
        /**
         * approval
         */

    protected Approval approval;

    /**
     * ID for the comment.
     */
    protected Long id;

}

/*
 * Holds a course-to-record link in which both ends are stored only as numeric hashes, along with
 * two display orders and a status code with its change time. Parent and child are wrapped in a new
 * RecordKey on each call. An unset display order reads as MAX_LINKS, so it reports the largest
 * position.
 */
package com.taltalix.record2;

import java.util.Date;

/**
 * Link between a course and a record, identified by the records' hashes.
 */
public class CourseKeyLinkData {

    private Long id;

   /**
    * Package-private hashes of the two ends; getParent and getChild wrap these values without
    * checking them.
    */
   Long course;
   Long record;

    private Integer parentDisplayOrder;
    private Integer childDisplayOrder;

    private Date statusChangeDateGMT;
    private String statusCode;

    /**
     * Position returned when a display order is null; for example, a link with no
     * childDisplayOrder reports 10000 from getPositionInParent.
     */
    public static final int MAX_LINKS = 10000;

	protected CourseKeyLinkData() {
		super();
	}

    public RecordType getParentType() {
        return RecordType.COURSE;
    }

    public RecordType getChildType() {
        return null;
    }


	public Long getId() {
		return id;
	}

	public RecordKey getParent() {
		return new RecordKey(course);
	}

    public RecordKey getChild() {
        return new RecordKey(record);
    }

    public Long getParentHash() {
        return course;
    }

    public int getPositionInParent() {
        return childDisplayOrder == null ? MAX_LINKS : childDisplayOrder;
    }

    public Long getChildHash() {
        return record;
    }

    public int getPositionInChild() {
        return parentDisplayOrder == null ? MAX_LINKS : parentDisplayOrder;
    }

    public Date getStatusChangeDateGMT() {
        return statusChangeDateGMT;
    }

    /**
     * Stores a copy of the date, so later changes to the caller's Date object do not alter this
     * link.
     */
    public void setStatusChangeDateGMT(Date statusChangeDateGMT) {
        this.statusChangeDateGMT = statusChangeDateGMT != null ? new Date(statusChangeDateGMT.getTime()) : null;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof  CourseKeyLinkData) {
			CourseKeyLinkData that = (CourseKeyLinkData) obj;
			boolean s1 = (this.course == that.course || this.course.equals(that.course));
			boolean s2 = (this.childDisplayOrder == that.childDisplayOrder || (this.childDisplayOrder != null && this.childDisplayOrder.equals(that.childDisplayOrder)));
            boolean s3 = (this.parentDisplayOrder == that.parentDisplayOrder || (this.parentDisplayOrder != null && this.parentDisplayOrder.equals(that.parentDisplayOrder)));
            return s1 && this.record.equals(that.record) && s2 && s3;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Uses only the record hash, so links that differ in course or order can share a hash
		// code; this still agrees with equals, because equal links have equal records.
		return 37 * record.hashCode();
	}

    @Override
    public final String toString() {
        return getClass().getName() + '[' + course + "-->" + record + ']';
    }

	/**
	 * Copies the status date as a fresh Date, the status code and the child display order, and
	 * leaves the parent display order untouched. A null order in the source arrives here as 10000.
	 */
	public void copy(CourseKeyLinkData data) {
		setStatusChangeDateGMT(data.getStatusChangeDateGMT());
		setStatusCode(data.getStatusCode());
		this.childDisplayOrder = data.getPositionInParent();
    }
}

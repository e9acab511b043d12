/*
 * Holds a link from a course record to another record of type C, with two display orders, a status
 * code and its change time. Instances come from newInstance, the protected constructors or the
 * copy constructor. The copy constructor takes both ends from the source and then calls copy for
 * the remaining fields. Hashes are read from the ends' ids when asked for, and null display orders
 * read as MAX_LINKS.
 */
package com.taltalix.record2;

import java.util.Date;

/**
 * Link between a course and a record.
 */

public class CourseLinkData<C extends Record> {

    private Long id;

    CourseRecord course;
 C record;

    private Integer parentDisplayOrder;
    private Integer childDisplayOrder;

    private Date statusChangeDateGMT;
    private String statusCode;

    /**
     * Position reported when a display order is unset; a link built with a null childDisplayOrder
     * returns 10000 from getPositionInParent.
     */
    public static final int MAX_LINKS = 10000;

	protected CourseLinkData() {
		super();
	}

	public Long getId() {
		return id;
	}

	/**
	 * The two ends are shared with the source rather than copied, and copy then turns any null
	 * display order in the source into 10000.
	 */
	public CourseLinkData(CourseLinkData<C> data) {
		super();
		this.course = data.getParent();
		this.record = data.getChild();
		copy(data);
	}

	/**
	 * Keeps the given date reference as is, unlike setStatusChangeDateGMT, which stores a copy.
	 */
	protected CourseLinkData(CourseRecord course, C record,
							 Date statusChangeDateGMT, String statusCode,
							 Integer parentDisplayOrder, Integer childDisplayOrder) {
		super();
		this.course = course;
		this.record = record;

        this.parentDisplayOrder = parentDisplayOrder;
        this.childDisplayOrder = childDisplayOrder;

        this.statusChangeDateGMT = statusChangeDateGMT;
        this.statusCode = statusCode;
	}

	public static <T extends Record> CourseLinkData<T> newInstance(CourseRecord course, T record,
																   Date statusChangeDateGMT, String statusCode,
																   Integer parentDisplayOrder, Integer childDisplayOrder) {
		return new CourseLinkData<T>(course, record, statusChangeDateGMT, statusCode,
                                     parentDisplayOrder, childDisplayOrder);
	}

    public RecordType getParentType() {
        return RecordType.COURSE;
    }

    public RecordType getChildType() {
        return null;
    }

    /**
     * Delegates to the course's getId, so the course must be set before this is called.
     */
    public Long getParentHash() {
        return course.getId();
    }

    public Long getChildHash() {
        return record.getId();
    }

	public CourseRecord getParent() {
		return course;
	}

    public int getPositionInParent() {
        return childDisplayOrder == null ? MAX_LINKS : childDisplayOrder;
    }

    /**
     * Setting a position replaces a null order, so the getter no longer falls back to MAX_LINKS.
     */
    public void setPositionInParent(int n) {
        childDisplayOrder = n;
    }

    public void setPositionInChild(int pos) {
        parentDisplayOrder = pos;
    }

    public C getChild() {
        return record;
    }

	public int getPositionInChild() {
        return parentDisplayOrder == null ? MAX_LINKS : parentDisplayOrder;
    }

    public Date getStatusChangeDateGMT() {
        return statusChangeDateGMT;
    }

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
		if (obj instanceof CourseLinkData<?>) {
			CourseLinkData<?> that = (CourseLinkData<?>) obj;
			boolean s1 = (this.course == that.course || this.course.equals(that.course));
			boolean s2 = (this.childDisplayOrder == that.childDisplayOrder || (this.childDisplayOrder != null && this.childDisplayOrder.equals(that.childDisplayOrder)));
            boolean s3 = (this.parentDisplayOrder == that.parentDisplayOrder || (this.parentDisplayOrder != null && this.parentDisplayOrder.equals(that.parentDisplayOrder)));
            return s1 && this.record.equals(that.record) && s2 && s3;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Based on the record alone, which keeps equal links on equal hash codes.
		return 37 * record.hashCode();
	}

    @Override
    public final String toString() {
        // Needs the record to expose a record id with a display string.
        return getClass().getName() + '[' + course + "-->" + record.getRecordId().toDisplayString() + ']';
    }

	/**
	 * Copies the status date through the copying setter, then the status code, then both positions
	 * through the getters, so a null order in the source becomes 10000 here.
	 */
	public void copy(CourseLinkData<C> data) {
		setStatusChangeDateGMT(data.getStatusChangeDateGMT());
		setStatusCode(data.getStatusCode());
		this.parentDisplayOrder = data.getPositionInChild();
		this.childDisplayOrder = data.getPositionInParent();
    }
}

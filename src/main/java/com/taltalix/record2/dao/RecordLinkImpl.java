/*
 * Represents a link between two loaded records, typed by the parent and child record classes, and
 * answers both the full RecordLink view and the hash-only RecordKeyLink view. Hashes and types are
 * read from the held records on every call rather than stored. Static helpers supply equality,
 * hashing and text forms that any RecordLink implementation can reuse; this class itself uses only
 * the text form.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordType;

import org.apache.commons.lang.Validate;

public class RecordLinkImpl<P extends Record, C extends Record> implements RecordLink<P, C>, RecordKeyLink
{
	private P parent;

	private C child;

	private Integer parentsPosition;

	Integer childsPosition;

	protected RecordLinkImpl()
    {
    }

    public RecordLinkImpl(P parent, C child, Integer childsPosition)
    {
        this(parent, child, null, childsPosition);
    }

    /**
     * Both records must be non-null, or Validate.notNull throws IllegalArgumentException; either
     * position may be null and then reads as 0.
     */
    public RecordLinkImpl(P parent, C child, Integer parentsPosition, Integer childsPosition)
    {
        this.parent = parent;
        this.child = child;
        this.parentsPosition = parentsPosition;
        this.childsPosition = childsPosition;

        Validate.notNull(parent);
        Validate.notNull(child);
    }

    @Override
    public Long getChildHash()
    {
        return child.getId();
    }

	@Override
	public Long getParentHash()
	{
		return parent.getId();
	}

    @Override
    public RecordType getChildType()
    {
        return child.getRecordType();
    }

    @Override
	public RecordType getParentType()
	{
		return parent.getRecordType();
	}

	@Override
    public C getChild()
    {
        return child;
    }

    @Override
    public P getParent()
    {
        return parent;
    }

    void setChild(C child)
    {
        Validate.notNull(child);
        this.child = child;
    }

    void setParent(P parent)
    {
        Validate.notNull(parent);
        this.parent = parent;
    }

    @Override
    public int getPositionInChild()
	{
		return parentsPosition == null ? 0 : parentsPosition;
	}

    @Override
	public int getPositionInParent()
	{
		return childsPosition == null ? 0 : childsPosition;
	}

	protected void setPositionInChild(Integer pos)
	{
	    parentsPosition = pos;
	}

    protected void setPositionInParent(Integer pos)
    {
        childsPosition = pos;
    }

	@Override
	public String toString()
	{
		return standardToString(this);
	}

	/**
	 * Builds a fresh RecordKey from the child's id on each call, reading the field directly, so
	 * the link must hold a non-null child.
	 */
	public static RecordKey getChildRecordKey(RecordLinkImpl<?, ?> link)
	{
		return new RecordKey(link.child.getId());
	}

	public static RecordKey getParentRecordKey(RecordLinkImpl<?, ?> link)
	{
		return new RecordKey(link.parent.getId());
	}


	/**
	 * Equality depends only on the parent and child records, not on positions or on the link's
	 * class, so two different RecordLink implementations joining the same records compare equal.
	 */
	public static boolean standardEquals(RecordLink<?, ?> link, Object obj)
	{
		if (link == obj)
		{
			return true;
		}

		if ((obj instanceof RecordLink))
		{
			RecordLink<?, ?> other = (RecordLink<?, ?>)obj;
			return link.getParent().equals(other.getParent())
				&& link.getChild().equals(other.getChild());
		}

		return false;
	}

	public static int standardHashCode(RecordLink<?, ?> link)
	{
		// Parent hash plus 37 times child hash, in int arithmetic that may wrap; for parent hash 3
		// and child hash 5 this gives 3 + 185 = 188.
		return link.getParent().hashCode() + 37 * link.getChild().hashCode();
	}

    public static String standardToString(RecordLink<?, ?> link)
    {
        StringBuilder sb = new StringBuilder(150);
        sb.append(link.getClass().getSimpleName()).append('[');
        sb.append(link.getParent().getRecordId().toDisplayString()).append("->");
        sb.append(link.getChild().getRecordId().toDisplayString()).append(']');
        return sb.toString();
    }
}

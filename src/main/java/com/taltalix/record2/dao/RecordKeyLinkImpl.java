/*
 * Represents a link between two records purely by their numeric hashes, with no loaded record
 * objects. The record types of both ends are derived once from the hashes in the constructor. The
 * optional position of each end inside the other reads as 0 when unset.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordType;

import org.apache.commons.lang.Validate;

public class RecordKeyLinkImpl implements RecordKeyLink
{
    private long parent;

    private long child;

    private RecordType parentRecordType;

    private RecordType childRecordType;

    /**
     * Position of the parent within the child's list; null means unset, and getPositionInChild
     * reports it as 0.
     */
    protected Integer parentsPosition;

    protected Integer childsPosition;

    protected RecordKeyLinkImpl()
    {
    }

    public RecordKeyLinkImpl(long parent, long child, Integer childsPosition)
    {
        this(parent, child, null, childsPosition);
    }

    public RecordKeyLinkImpl(long parent, long child, Integer parentsPosition, Integer childsPosition)
    {
        this.parent = parent;
        this.child = child;
        this.parentsPosition = parentsPosition;
        this.childsPosition = childsPosition;

        Validate.notNull(parent);
        Validate.notNull(child);

        // Types are computed here and kept; the protected no-argument constructor skips this step,
        // so both type fields stay null on that path.
        parentRecordType = RecordType.getFromRecordHash(parent);
        childRecordType = RecordType.getFromRecordHash(child);
    }

	@Override
	public Long getChildHash()
	{
		return child;
	}

	@Override
	public RecordType getChildType()
	{
		return childRecordType;
	}

	@Override
	public Long getParentHash()
	{
		return parent;
	}

	@Override
	public RecordType getParentType()
	{
		return parentRecordType;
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
        return toString(this);
    }

	/**
	 * Works for any RecordKeyLink, using only its class name and hashes; for example, a
	 * RecordKeyLinkImpl from 12 to 34 prints RecordKeyLinkImpl[12->34].
	 */
	public static String toString(RecordKeyLink link)
	{
		StringBuilder sb = new StringBuilder(150);
		sb.append(link.getClass().getSimpleName())
		  .append('[')
		  .append(link.getParentHash())
		  .append("->").append(link.getChildHash()).append(']');
		return sb.toString();
	}
}

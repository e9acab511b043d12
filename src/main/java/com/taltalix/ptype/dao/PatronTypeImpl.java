package com.taltalix.ptype.dao;

import com.taltalix.ptype.PatronType;
import com.taltalix.recordproperty.dao.BytePropertyImpl;

/**
 * A corresponding DAO object to represent a value for patron type. 
 * 
 */
class PatronTypeImpl extends BytePropertyImpl implements PatronType
{
	/**
	 * The flags start as false and play no part in equals or hashCode.
	 */
	private boolean taggingAllowed;
	private boolean forceRightResultExactAllowed;
	private boolean commentAutoApproved;
	
	/**
	 * Constructs an uninitialized instance of PatronTypeImpl.
	 */
	protected PatronTypeImpl()
	{
	}

	/**
	 * Construct a new PatronTypeImpl instance with the specified value.
	 * @param value the patron type's value
	 */
	PatronTypeImpl(short value)
	{
		// The first argument is value + 1, computed as an int, so value 4 gives 5 and 32767 gives
		// 32768 without short overflow.
		super(new Integer(value + 1), value);
	}

	public boolean isTaggingAllowed()
	{
		return taggingAllowed;
	}
	
	public void setTaggingAllowed(boolean b)
	{
		this.taggingAllowed = b;
	}
	
	public boolean isForceRightResultExactAllowed() {
		return forceRightResultExactAllowed;
	}

	public void setForceRightResultExactAllowed(boolean b) {
		this.forceRightResultExactAllowed = b;
	}


	public boolean isCommentAutoApproved() {
		return commentAutoApproved;
	}

	public void setCommentAutoApproved(boolean b) {
		this.commentAutoApproved = b;
	}

	/**
	 * Override of the equals method.
	 * @param obj the object to compare against
	 * @return <code>true</code> if the object is a PatronTypeImpl and has the same 
	 * value as this object, <code>false</code> otherwise
	 */
	public boolean equals(Object obj)
	{
		// Equality depends on the value alone, and subclasses can compare equal. A
		// SimplePatronType with the same value is never equal to this.
		if (obj instanceof PatronTypeImpl)
		{
			PatronTypeImpl type = (PatronTypeImpl)obj;
			return (type.getValue() == this.getValue());
		}
		return false;
	}
	
	public int hashCode()
	{
		// This is consistent with equals, which compares only the value.
		return this.getValue();
	}
}

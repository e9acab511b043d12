package com.taltalix.ptype;

import com.taltalix.recordproperty.ByteProperty;

/**
 * A patron type used in Millennium. Supplies a value and a description, 
 * plus access to patron type options.
 * 
 */
public interface PatronType extends ByteProperty
{
	/**
	 * Checks to see if tagging of records is allowed.
	 * @return <code>true</code> if tagging is allowed, <code>false</code> otherwise.
	 */
	public boolean isTaggingAllowed();
	
	/**
	 * Sets whether or not tagging of records is allowed.
	 * @param b <code>true</code> if tagging is allowed, <code>false</code> otherwise.
	 */
	public void setTaggingAllowed(boolean b);
	
	/**
	 * Checks to see if ForceRightResultExact is allowed
	 * @return <code>true</code> if ForceRightResultExact is allowed.
	 */
	public boolean isForceRightResultExactAllowed();
	
	/**
	 * Sets whether or not ForceRightResultExact is allowed
	 * @param b <code>true</code> if ForceRightResultExact is allowed.
	 */
	public void setForceRightResultExactAllowed(boolean b);
	
	/**
	 * Checks to see if comment is by default auto approved
	 * @return <code>true</code> if comment is by default auto approved
	 */
	public boolean isCommentAutoApproved();
	
	/**
	 * Sets whether comment is by default auto approved.
	 * @param b <code>true</code> to set to default auto approved
	 */
	public void setCommentAutoApproved(boolean b);
}

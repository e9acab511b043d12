package com.taltalix.codedproperty;

import com.taltalix.recordproperty.PtypeProperty;
import com.taltalix.recordproperty.PtypePropertyCategory;

/**
 * These flag setters take the Ptype id as int, while stubs hold ids as Long, so ids beyond int
 * range cannot be addressed.
 */
public interface PtypePropertyManager extends CodedPropertyManager<PtypeProperty, PtypePropertyCategory> {
	/**
	 * Set is forceRightResultExactAllowed to one(1) PType
	 * @param ptypeId PType id
	 * @param allowed allowed or not
	 */
	public void setForceRightResultExactAllowed(int ptypeId, boolean allowed);
	
	/**
	 * Set is commentAutoApproved to one(1) PType
	 * @param ptypeId PType id
	 * @param allowed allowed or not
	 */
	public void setCommentAutoApproved(int ptypeId, boolean allowed);
	
	/**
	 * Set is reviewAutoApproved to one(1) PType
	 * @param ptypeId PType id
	 * @param allowed allowed or not
	 */
	public void setReviewAutoApproved(int ptypeId, boolean allowed);
}

/*
 * Holds a coded property of type PTYPE plus four boolean flags: tagging allowed, force right
 * result exact allowed, comment auto-approved and review auto-approved. The constructor sets all
 * four and the class exposes them through getters only, while display order and category id go to
 * the six-argument parent constructor.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.PtypeProperty;

import java.util.Map;

public class PtypePropertyStub extends CodedPropertyStub implements PtypeProperty {
	/**
	 * These flags are protected, so subclasses can change them directly even though this class
	 * offers no setters.
	 */
	protected boolean taggingAllowed;
	protected boolean forceRightResultExactAllowed;
	protected boolean commentAutoApproved;
	protected boolean reviewAutoApproved;

	public PtypePropertyStub(Long id, String code, Integer displayOrder, Map<String, String> descriptions,
			boolean taggingAllowed, boolean forceRightResultExactAllowed, boolean commentAutoApproved,
			boolean reviewAutoApproved, Long categoryId) {
		super(CodedPropertyType.PTYPE, id, code, displayOrder, descriptions, categoryId);
		this.taggingAllowed = taggingAllowed;
		this.forceRightResultExactAllowed = forceRightResultExactAllowed;
		this.commentAutoApproved = commentAutoApproved;
		this.reviewAutoApproved = reviewAutoApproved;
	}

	@Override
	public boolean isTaggingAllowed() {
		return taggingAllowed;
	}

	@Override
	public boolean isForceRightResultExactAllowed() {
		return forceRightResultExactAllowed;
	}

	@Override
	public boolean isCommentAutoApproved() {
		return commentAutoApproved;
	}

	@Override
	public boolean isReviewAutoApproved() {
		return reviewAutoApproved;
	}

	@Override
	public String toString() {
		// Appends the four flags as name: value pairs after the parent's text, reading each one
		// through its getter, so a subclass that overrides a getter changes what is printed.
		return super.toString() + ", taggingAllowed: " + isTaggingAllowed() + ", forceRightResultExactAllowed: "
				+ isForceRightResultExactAllowed() + ", commentAutoApproved: " + isCommentAutoApproved()
				+ ", reviewAutoApproved: " + isReviewAutoApproved();
	}

}

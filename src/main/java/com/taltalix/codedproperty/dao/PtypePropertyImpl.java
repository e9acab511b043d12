/*
 * Models a Ptype coded property whose returned code is always the decimal form of the int value
 * field. setCode parses the code into value, and setValue writes the value back as code, so
 * getCode, equality and hashing all read the number. Four flags carry defaults; only tagging has a
 * public setter, and the other three can be changed only from this package or from subclasses.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.PtypeProperty;
import com.taltalix.translation.dao.LanguageDao;

public class PtypePropertyImpl extends CodedPropertyBase implements PtypeProperty
{
	private int value;
	/* Default values */
	private boolean taggingAllowed = true;
	private boolean forceRightResultExactAllowed = false;
	private boolean commentAutoApproved = false;
	private boolean reviewAutoApproved = false;

	PtypePropertyImpl()
	{

	}

	PtypePropertyImpl(Long id, String code, Integer displayOrder)
	{
		super(id, code, displayOrder);
	}

	public PtypePropertyImpl(CodedProperty codedProperty, LanguageDao languageDao)
	{
		super(codedProperty, languageDao);
		this.setId(codedProperty.getId());
		// A non-numeric code makes setCode throw NumberFormatException, so the copy fails instead
		// of holding a value that does not match its code.
		this.setCode(code);   //Force value assign from code
	}

	@Override
	public boolean isTaggingAllowed()
	{
		return this.taggingAllowed;
	}

	@Override
	public boolean isForceRightResultExactAllowed()
	{
		return this.forceRightResultExactAllowed;
	}

	@Override
	public boolean isCommentAutoApproved()
	{
		return this.commentAutoApproved;
	}

	@Override
	public boolean isReviewAutoApproved()
	{
		return this.reviewAutoApproved;
	}

	public int getValue()
	{
		return this.value;
	}

	public void setValue(final int value)
	{
		this.value = value;
		// Going through setCode keeps the base class's code in step with value; the round trip
		// re-parses the same digits.
		setCode(String.valueOf(value));
	}

	@Override
	public String getCode()
	{
		return String.valueOf(getValue());
	}

	@Override
	public void setCode(final String s)
	{
		super.setCode(s);
		// Make sure to also load value from code
		this.value = Integer.parseInt(code);
	}

	public void setTaggingAllowed(final boolean enabled)
	{
		this.taggingAllowed = enabled;
	}

	protected void setForceRightResultExactAllowed(final boolean enabled)
	{
		this.forceRightResultExactAllowed = enabled;
	}

	protected void setCommentAutoApproved(final boolean enabled)
	{
		this.commentAutoApproved = enabled;
	}

	protected void setReviewAutoApproved(final boolean enabled)
	{
		this.reviewAutoApproved = enabled;
	}

	@Override
	public CodedPropertyType getType()
	{
		return CodedPropertyType.PTYPE;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof PtypeProperty)
		{
			return this.getCode().equals(((PtypeProperty) o).getCode());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getCode().hashCode();
	}
}

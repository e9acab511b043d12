package com.taltalix.ptype;

import com.taltalix.translation.IIILanguage;

import java.util.Collections;
import java.util.Map;

/**
 * An implementation of a patron type used in Millennium. 
 * 
 */
public class SimplePatronType implements PatronType
{
	private short value;
	private String description;
	private boolean taggingAllowed;
	private boolean forceRightResultExactAllowed;
	private boolean commentAutoApproved;

	/**
	 * Construct a new patron type.
	 * @param value the patron type's value
	 * @param description the patron type's description
	 */
	public SimplePatronType(short value, String description)
	{
		// The three flags start as false. The description must be non-null, because equals and
		// hashCode call methods on it.
		this.value = value;
		this.description = description;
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

	/**
	 * @return the commentAutoApproved
	 */
	public boolean isCommentAutoApproved() {
		return commentAutoApproved;
	}

	/**
	 * @param commentAutoApproved the commentAutoApproved to set
	 */
	public void setCommentAutoApproved(boolean commentAutoApproved) {
		this.commentAutoApproved = commentAutoApproved;
	}


	public short getValue()
	{
		return value;
	}

	public String getDescription()
	{
		return description;
	}
	
	/**
	 * Get the description of this property for a particular language. In this implementation, the 
	 * description never changes so the provided language is ignored.
	 * @param lang this parameter is ignored
	 * @return the description of this patron type
	 */
	public String getDescription(IIILanguage lang)
	{
		// The same description is returned whatever the language, null included.
		return description;
	}

	/**
	 * Set the description of this property for a particular language. In this implementation, the 
	 * description never changes so the provided language is ignored. This method currently does nothing.
	 * @param language this parameter is ignored
	 * @param desc this parameter is ignored
	 */
	public void setDescription(IIILanguage language, String desc)
	{
		// do nothing.
	}
	
	/**
	 * Get the descriptions of this property. In this implementation, the 
	 * description never changes so this method returns an empty map.
	 * @return the empty map
	 */
	public Map<IIILanguage,String> getDescriptions()
	{
		// This map is empty, not a map holding the description. Collections.emptyMap cannot be
		// modified.
		return Collections.emptyMap();
	}
	
	/**
	 * Set the descriptions for this property. In this implementation, the 
	 * description never changes so this method currently does nothing.
	 * @param descs this parameter is ignored
	 */
	public void setDescriptions(Map<IIILanguage,String> descs)
	{
		// do nothing.
	}

	/**
	 * Override of the equals method.
	 * @param obj the object to compare against
	 * @return <code>true</code> if the object is a patron type and has the same 
	 * values as this object, <code>false</code> otherwise
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// An exact class match is required, so subclasses and other PatronType implementations
		// never compare equal, even with the same value.
		if (obj instanceof PatronType &&
			obj.getClass().equals(this.getClass()))
		{
			PatronType patronType = (PatronType)obj;
			return ((this.getValue() == patronType.getValue()) &&
				this.getDescription().equals(patronType.getDescription()) &&
				this.isCommentAutoApproved() == patronType.isCommentAutoApproved() &&
				this.isForceRightResultExactAllowed() == patronType.isForceRightResultExactAllowed() &&
				this.isTaggingAllowed() == patronType.isTaggingAllowed());
		}

		return false;
	}
	
	@Override
	public int hashCode() {
		// This uses the same fields as equals, so equal instances hash alike. For example, with
		// all three flags true the flag term is 37 * 41 * 51 * 61 = 4719387, which is added to the
		// value and 37 times the description's hash.
		return (this.getValue() + 
			37 * this.getDescription().hashCode() +
			37 * (this.isCommentAutoApproved()? 41: 42) * (this.isForceRightResultExactAllowed()? 51: 52) * (this.isTaggingAllowed()? 61: 62));
	}

	@Override
	public String toString()
	{
		// The description is not included in the output.
		StringBuffer buf = new StringBuffer();
		buf.append(this.getClass().getName());
		buf.append("[");
		buf.append("value=").append(this.getValue());
		buf.append(",");
		buf.append("isCommentAutoApproved=").append(this.isCommentAutoApproved());
		buf.append(",");
		buf.append("isForceRightResultExactAllowed=").append(this.isForceRightResultExactAllowed());
		buf.append(",");
		buf.append("isTaggingAllowed=").append(this.isTaggingAllowed());
		buf.append("]");

		return buf.toString();
	}
}

/*
 * Holds one fix field code and its description, built only through createInfo, and formats the
 * pair for display and for debugging output. Instances are Serializable, so both strings travel
 * with the object.
 */
package com.taltalix.resources;

import java.io.Serializable;

/**
 * Represents the info that goes along with a fix field code.
 */
public class FixCodeInfoImpl implements FixCodesResource.FixCodeInfo, Serializable
{
	private String m_sCode = "";
	private String m_sDescription = "";
	/**
	 * Builds a new instance and fills its code and description from the given strings.
	 */
	public static FixCodeInfoImpl createInfo(FieldsResource.FixInfo fixInfo,
		String sCode,
		String sDescription)
	{
		FixCodeInfoImpl info = new FixCodeInfoImpl();
		info.initialize(fixInfo, sCode, sDescription);
		return info;
	}
	
	private void initialize(FieldsResource.FixInfo fixInfo, String sCode, String sDescription)
	{
		m_sCode = sCode;
		m_sDescription = sDescription;
	}
	
	public String getCode()
	{
		return m_sCode;
	}
	public String getDescription()
	{
		return m_sDescription;
	}
	/**
	 * Joins the code and description with one space, so code "a" with description "Adult" gives "a
	 * Adult".
	 */
	public String getCodeDescription()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_sCode).append(" ").append(m_sDescription);
		return sb.toString();
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("FixCodeInfoImpl[");
		buf.append(getCode());
		buf.append(',');
		buf.append(getDescription());
		buf.append(']');
		return buf.toString();
	}
	
}

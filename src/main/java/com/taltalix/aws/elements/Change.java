package com.taltalix.aws.elements;

import org.w3c.dom.Element;

/**
 * Represents a change in the XML configuration.
 */
public class Change
{
	/**
	 * The type or category of change.
	 */
	public static class Type 
	{
		private String im_sType;
		public Type(String sType)
		{
			im_sType = sType;
		}
		public String toString()
		{
			return im_sType;
		}
	}

	/**
	 * Constructor
	 * @param oElem The main element being changed
	 * @param sDesc A description of the change.
	 * @param oType The type of change
	 */
	public Change(Element oElem, Type oType, String sDesc)
	{
		m_oElem = oElem;
		m_oType = oType;
		m_sDesc = sDesc;
	}
	
	/**
	 * Utility method for getting a change from an attribute.
	 * @param oElem The element being changed
	 * @param sId The id of the element in the change
	 * @param sAttribute The attribute being changed.
	 * @param sOldValue The previous value
	 * @param sValue The new attribute value.
	 * @return A Change object
	 */
	public static Change getAttributeChange( 
			Element oElem,
			String sId,
			String sAttribute,
			String sOldValue,
			String sValue )
	{
			Change oChange =null;
		oChange = new Change( oElem, Change.UPDATE, 
				getAttribDescription(sId, sAttribute, sOldValue, sValue ) );
		return oChange;
	}

	/**
	 * Shared label instances; each text ends in ": " so it can prefix a description directly.
	 */
	public static Type ADD = new Type("Added: ");
	public static Type REMOVE = new Type("Removed: ");
	public static Type UPDATE = new Type("Changed: ");
	private Element m_oElem;
	private String m_sDesc;
	private Type m_oType;
	
	private static String getAttribDescription(
			String sId,
			String sAttribute,
			String sOldValue,
			String sValue )
	{
		// Example: id "title", attribute "rule", old "a", new "b" gives "title rule (a -> b)".
		return sId + " " + sAttribute + " (" + sOldValue + " -> " + sValue + ")";
	}
	
	public String toString()
	{
		// Each type label already ends in ": ", so this reads as, for example, "Changed: "
		// followed by the description.
		return m_oType + m_sDesc;
	}
}

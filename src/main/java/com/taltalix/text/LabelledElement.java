package com.taltalix.text;

/**
 * This interface describes the basic requirements of a labelled Element.
 * Namely, the label is defined and it is assumed the element includes data
 * that needs labelling.
 */
public interface LabelledElement
{
	/**
	 * Name used for label elements.
	 */
	public static final String Name = "label";
	
	/**
	 * Private constructor limits Type to the four constants below, so compare by identity.
	 */
	public static class Type
	{
		public static final Type FIXFLD = new Type();
		public static final Type SPECIAL = new Type();
		public static final Type LEADER = new Type();
		public static final Type MULTILINE = new Type();
		
		private Type()
		{
		}
	}
	
	public Type getType();
	public String getLabel();	
}

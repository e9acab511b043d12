package com.taltalix.ptype;

/**
 * A factory for creating patron type objects. It also reveals 
 * the implementation class of the object.
 * 
 */
public interface PatronTypeFactory
{
	/**
	 * Retrieve the class of the object this factory creates.
	 * @return a class instance
	 */
	public Class getImplClass();
	
	/**
	 * Create an instance of patron type with the specified value.
	 * @param value the value of the new object
	 * @return the new instance
	 */
	public PatronType createType(short value);
}

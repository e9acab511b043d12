package com.taltalix.ptype.dao;

import com.taltalix.ptype.PatronType;
import com.taltalix.ptype.PatronTypeFactory;

/**
 * A factory for creating DAO-managed patron type objects. It also reveals 
 * the implementation class of the object.
 * 
 */
public class PatronTypeImplFactory implements PatronTypeFactory
{
	/**
	 * Retrieve the class of the object this factory creates.
	 * @return a class instance
	 */
	public Class getImplClass()
	{
		// The returned class is package-private, so callers outside this package can hold the
		// Class but cannot name the type.
		return PatronTypeImpl.class;
	}

	/**
	 * Create an instance of patron type with the specified value.
	 * @param value the value of the new object
	 * @return the new instance
	 */
	public PatronType createType(short value)
	{
		// Each call returns a new, unsaved instance; nothing is looked up or persisted.
		return new PatronTypeImpl(value);
	}
}

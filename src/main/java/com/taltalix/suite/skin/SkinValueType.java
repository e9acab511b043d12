package com.taltalix.suite.skin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A type of SkinValue, for values created in the Suite Infrastructure's Skin and
 * Translation engine.
 * 
 * 
 */
public class SkinValueType implements Serializable
{
	private String m_id;
	
	public static final SkinValueType STRING = new SkinValueType("string");
	public static final SkinValueType HTML 	 = new SkinValueType("html");
	public static final SkinValueType MAP 	 = new SkinValueType("map");
	public static final SkinValueType UNKNOWN = new SkinValueType("unknown");
	
	// This is a quick way to map the string value to its instance.
	private static final Map<String, SkinValueType> TYPES = new HashMap<String, SkinValueType>();

	/**
	 * UNKNOWN is left out of the map on purpose. getType still returns it through the null
	 * fallback, so "unknown" resolves the same way as any unmatched id.
	 */
	static
	{
		TYPES.put(STRING.toString(), 	STRING);
		TYPES.put(HTML.toString(), 		HTML);
		TYPES.put(MAP.toString(), 		MAP);
	}

	
	private SkinValueType(String id)
	{
		m_id = id;
	}
	
	
	/**
	 * Get the SkinValueType instance by Id.  
	 * This is a slight alternative to creating a new instance of SkinValueType,
	 * as we want to control how many of these beasties we create.
	 */
	public static SkinValueType getType(String id)
	{
		// Lookup ignores case, so "HTML" and "Html" both give HTML. A null id throws
		// NullPointerException.
		SkinValueType type = TYPES.get(id.toLowerCase());
		
		// reuse an object for all unknown values
		if (type == null)
		{
			type = UNKNOWN;
		}

		return type;
	}
	
	
	public String toString()
	{
		return m_id;
	}

	
	/**
	 * Implementation of serialization to make sure we find everything in the enumeration.
	 * readResolve is called after the object is read by a serialization input stream
	 * @return the get (id.toLowerCase()) instance from this map
	 */
	public Object readResolve()
	{
		// Swaps a deserialized copy for the shared constant. This keeps == checks, such as the one
		// in AbstractSkinKeyConstant, true after serialization.
		return getType(m_id);
	}

	
}

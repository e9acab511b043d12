/*
 * Ties each constant to a lowercase name, and the static block builds a name-to-constant map once
 * all constants exist. findTypeByName does an exact, case-sensitive lookup and returns null for an
 * unknown name.
 */
package com.taltalix.genrec;

import java.util.HashMap;
import java.util.Map;

public enum GenrecType
{
	BRADDR( "braddr" ),
	LOCATION( "location" ),
	BRANCHES( "branches" ),
	CNTRYFILE( "cntryfile" ),
	LANGFILE( "langfile" ),
	FIXNUM1( "fixnum1" ),
	FIXNUM2( "fixnum2" ),
	FIXNUM3( "fixnum3" ),
	FIXNUM4( "fixnum4" ),
	FIXNUM5( "fixnum5" ),
	FIXNUM6( "fixnum6" );
	private static final Map<String, GenrecType> TYPE_MAP = new HashMap<String, GenrecType>();
	static
	{
		GenrecType[] allTypes = GenrecType.values();

		for ( GenrecType type : allTypes )
		{
			TYPE_MAP.put( type.getName(), type );
		}
	}

	private String m_sName;

	GenrecType( String name )
	{
		m_sName = name;
	}

	public static GenrecType findTypeByName( String name )
	{
		return TYPE_MAP.get( name );
	}

	public String getName()
	{
		return m_sName;
	}
}

/*
 * A lazy singleton holding a name-to-string map fetched once by a GET of myselfcheck_eos under
 * /MYSELFCHECK. Lookups return the caller's default for absent names.
 */
package com.taltalix.myselfcheck;

import com.taltalix.milproto;

import java.util.Map;

public class MySelfCheckEOs
{
	private static MySelfCheckEOs instance = null;

	private Map map;

	/**
	 * The network fetch happens here, so the first getInstance call blocks on it.
	 */
	private MySelfCheckEOs( ) {
		milproto mp = new milproto( 1 );
		mp.setUrlPrefix( "/MYSELFCHECK" );
		milproto.Request req = new milproto.Request( "myselfcheck_eos" );
		map = mp.sendGet( req );
	}

	public static MySelfCheckEOs getInstance( ) {
		if ( instance == null )
			instance = new MySelfCheckEOs( );
		return instance;
	}

	public String get( String name, String defaultValue ) {
		String value = (String)map.get( name );
		if ( value == null )
			return defaultValue;
		return value;
	}

	public boolean getBoolean( String name, boolean defaultValue ) {
		String value = (String)map.get( name );
		if ( value == null )
			return defaultValue;
		// Only the exact string "true" yields true. "TRUE" or "yes" yield false, not the default.
		return value.equals( "true" );
	}
}

/*
 * Provides icon file names and labels for material types from two sources: a table fetched from
 * the server and two fixed tables keyed by single-letter codes. The server table is a static
 * field, so every instance shares it. getInstance gets the instance through ResourceManager with
 * PROXY and then calls the loader again. That call fetches only when no table is held yet, and a
 * failed fetch leaves the field null so that a later call retries. reloadMaterialTypesAndIcons
 * forces a new fetch even when a table is already held.
 */
package com.taltalix;

import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
   This class contains the material type icon data retrieved from the
   server. It contains access methods to that data.
*/

public class mattypeicons implements Resource
{
    public static Resource.Proxy PROXY = new MaterialTypesProxy();
    public static final String NAME = "mattypeicons";
    public static final String REGEX_DELIM = "\\|";

    private static mattypeicons m_instance;
    /**
     * Stays null until a fetch succeeds; while it is null, getIconName returns null and the next
     * non-forced load tries the server again.
     */
    private static Hashtable<String, String> m_entries = null;
    private static final Hashtable<String, String> m_z39entries;
    private static final Hashtable<String, String> m_z39Labelentries;
    private static final String DELIMITER = "|";

    static
    {
	// Fixed tables filled once when the class loads; both use the same letter keys, so for example
	// "a" gives "book.png" here and "Book" in the label table.
	m_z39entries = new Hashtable<String, String>();
	m_z39entries.put("a", "book.png" );
        m_z39entries.put("c", "printed_music.png" );
        m_z39entries.put("d", "printed_music.png" );
        m_z39entries.put("e", "map.png" );
        m_z39entries.put("f", "map.png" );
        m_z39entries.put("g", "projected_media.png" );
        m_z39entries.put("i", "cassette.png" );
        m_z39entries.put("j", "music.png" );
        m_z39entries.put("k", "2d_object.png" );
        m_z39entries.put("m", "cd.png" );
        m_z39entries.put("o", "audio_book.png" );
        m_z39entries.put("p", "audio_book.png" );
        m_z39entries.put("r", "3d_object.png" );
        m_z39entries.put("t", "book.png" );


        m_z39Labelentries = new Hashtable<String, String>();
	m_z39Labelentries.put("a", "Book" );
        m_z39Labelentries.put("c", "Printed Music" );
        m_z39Labelentries.put("d", "Printed Music" );
        m_z39Labelentries.put("e", "Map" );
        m_z39Labelentries.put("f", "Map" );
        m_z39Labelentries.put("g", "Projected Media" );
        m_z39Labelentries.put("i", "Cassette" );
        m_z39Labelentries.put("j", "Music" );
        m_z39Labelentries.put("k", "2d Object" );
        m_z39Labelentries.put("m", "CD" );
        m_z39Labelentries.put("o", "Audio Book" );
        m_z39Labelentries.put("p", "Audio Book" );
        m_z39Labelentries.put("r", "3d Object" );
        m_z39Labelentries.put("t", "Book" );


    }

    private mattypeicons()
    {
	loadMaterialTypesAndIcons();
    }

    public static mattypeicons getInstance()
    {
	if ( m_instance == null )
	{
	    m_instance = (mattypeicons)ResourceManager.getInstance().load( PROXY );
	    // Fills the shared table if the instance was obtained without running the constructor or
	    // the earlier fetch failed; otherwise it returns at once because of the guard in the
	    // loader.
	    loadMaterialTypesAndIcons();
	}
	return m_instance;
    }

    private static class MaterialTypesProxy extends Resource.Proxy
    {
	public String getLogicalName() { return NAME; }
	public String getLocalName()   { return NAME + ".ser"; }
	public Resource download() { return new mattypeicons(); }
    }

    /**
       Loads the contents of the icon-textual definitions file into memory.
    */
    public static void loadMaterialTypesAndIcons()
    {
	loadMaterialTypesAndIcons( false );
    }

    public static void loadMaterialTypesAndIcons( boolean reload )
    {
	// Without reload, an existing table is kept and no request is sent.
	if ( m_entries != null && !reload )
	    return;
	Hashtable<String, String> entries = new Hashtable<String, String>( 101 );
	milproto m = milproto.getDataConnection();
	milproto.Request req = new milproto.Request( NAME );
	Map response = m.sendGet( req );
	// On failure the current table, or null, is left unchanged.
	if ( response == null || !response.get( "status" ).equals( "ok" ) )
	{
	    System.err.println( "Cannot load material type icons" );
	    return;
	}
	Vector l = (Vector)response.get( "values" );
	Iterator<String> iter = l.iterator();
	while ( iter.hasNext() )
	{
	    String unparsedValue = iter.next();
	    // Skips null values and values of at most one character, which cannot hold a key, a
	    // delimiter and a value.
	    if ( unparsedValue == null || unparsedValue.length() <= 1 )
		continue;
	    // split takes a regular expression, so the pipe is escaped; "x |y.png" splits into "x "
	    // and "y.png", stored as key "x" with the value left untrimmed, and values with no pipe or
	    // more than one are dropped.
	    String[] arr = unparsedValue.split( REGEX_DELIM );
	    if ( arr.length == 2 )
		entries.put( arr[ 0 ].trim(), arr[ 1 ] );
	}
	// The new table is swapped in only after the whole list is parsed, so readers see either the
	// old table or the complete new one.
	m_entries = entries;
    }

    public void reloadMaterialTypesAndIcons()
    {
	loadMaterialTypesAndIcons( true );
    }

    public boolean allowsCaching()
    {
	return true;
    }

    public String getIconName( String materialType )
    {
	return m_entries == null ? null : m_entries.get( materialType );
    }

    public String getZ39IconName( String materialType )
    {
	return m_z39entries.get( materialType );
    }

    public String getZ39LabelName( String materialType )
    {
	return m_z39Labelentries.get( materialType );
    }
}//end of class mattypeicons

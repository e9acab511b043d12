/*
 * Loads, for one MARC format, a table of fixed-field position entries from a line list fetched
 * through milstdprotocol, groups them by record type and MARC tag, and answers lookups by tag,
 * control tags, offset or id. getInstance keeps one instance per format string, and constructing
 * an instance starts a background thread that parses the table. Each lookup method calls
 * checkInit, directly or through getEntries, and that call blocks until the thread has set the
 * initted flag. Filtered lists are memoized in m_EntryLists and leader lists in m_LeaderEntries,
 * and sorted lists get PlaceHolder entries filling offset gaps. getDefaultContent builds a
 * fixed-width default string from server-supplied defaults, which are cached statically per
 * format, record type and tag.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.text.LeaderField;
import com.taltalix.util.OrderedMap;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class spfld 
{
	private static final String DELIMITER = "|";
	private static final milstring m_String   = milstring.getInstance();
	/**
	 * Orders entries by ascending concrete offset; getEntries uses it when a sorted list is
	 * requested.
	 */
	private static final Comparator m_Comparator = new EntryComparator();

	/**
	 * Instances keyed by MARC type string, with "" for the default format; it is read and written
	 * only inside the synchronized getInstance methods.
	 */
	private static Map m_Cache = new Hashtable(5);

	// The MARC format this spfld is for.
	private String m_sMARCType;

	// Recordtype specifice maps mapping MARC-tags (String objects) to Lists of Entries.
	private Map m_Entries;
	/**
	 * Memoized results of the four-argument getEntries, keyed by record type, tag, requested
	 * control tags and sort flag.
	 */
	private Map m_EntryLists = new HashMap(5);
	/**
	 * Per record type, the unmodifiable list built by getLeaderEntries.
	 */
	private Map m_LeaderEntries = new HashMap(3);

	/**
	 * Monitor shared by the loader thread and checkInit; its initted flag records that loadSpfld
	 * has finished.
	 */
	private final LockObject m_Lock = new LockObject();

	private static class LockObject
	{
		public boolean initted = false;
	}

	/**
	 * Returns before the table is loaded, because initialize only starts the loader thread.
	 */
	private spfld( String sMARCType )
	{
		m_sMARCType = sMARCType;
		initialize();
	}


	public static synchronized spfld getInstance()
		{ return getInstance( "" ); }

	/**
	 * A zero char maps to "", so it yields the same instance as the no-argument form.
	 */
	public static synchronized spfld getInstance( char cMARCType )
		{ return getInstance( cMARCType > 0 ? String.valueOf( cMARCType ) : "" ); }

	/**
	 * A null format is treated as "", so null and "" share one cached instance; the first call for
	 * a format creates it and starts its loader thread.
	 */
	public static synchronized spfld getInstance( String sMARCType )
	{
		if ( sMARCType == null )
			sMARCType = "";
		spfld instance = (spfld) m_Cache.get( sMARCType );
		if ( instance == null )
		{
			instance = new spfld( sMARCType );
			m_Cache.put( sMARCType, instance );
		}
		return instance;
	}


	/**
	 * The loader holds m_Lock for the whole of loadSpfld and sets initted before notifyAll, so a
	 * caller reaching checkInit later sees the flag and does not wait.
	 */
	private void initialize()
	{
		synchronized ( m_Lock )
		{
			if ( m_Lock.initted )
				return;
		}

		new iiithread( "load-spfld" )
		{
			public void run()
			{
				synchronized ( m_Lock )
				{
					if ( !m_Lock.initted )
					{
						loadSpfld();
						m_Lock.initted = true;
						m_Lock.notifyAll();
					}
				}
			}
		}.start();
	}


	/**
	 * Waits at most once; if wait ends by an exception, the exception is swallowed and the method
	 * returns.
	 */
	private void checkInit()
	{
		synchronized ( m_Lock )
		{
			if ( !m_Lock.initted )
			{
				try
					{ m_Lock.wait(); }
				catch ( Exception anyError )
					{}
			}
		}
	}

	/**
	 * The null check on m_Entries makes loading happen once. Blank and '#' lines do not advance
	 * index, but lines starting with the delimiter do, so an entry's id counts earlier non-comment
	 * lines. For example, with lines "#x", "A|..", "|..", "B|..", A gets id 0 and B gets id 2.
	 */
	private void loadSpfld()
	{
		if ( m_Entries != null )
			return;
		m_Entries = new Hashtable(5);
		List entryList = milstdprotocol.getSpfldFile( m_sMARCType );
		int index = -1;
		for ( Iterator iter = entryList.iterator(); iter.hasNext(); )
		{
			String line = (String) iter.next();
			if ( line.length() == 0 || line.charAt( 0 ) == '#' )
				continue;
			index++;
			if ( line.startsWith( DELIMITER ) )
				continue;
			Entry entry;
			try
				{ entry = new Entry( line, index ); }
			catch ( Exception anyError )
			{
				System.err.println( "spfld syntax error for '" + line + "'" + anyError );
				continue;
			}
			// Each character of the record-types token is one record type identifier, and the same
			// Entry object is filed under every type it names.
			boolean is008 = entry.im_sMARCTag.equals( "008" );
			int len = entry.im_sRectypes.length();
			for ( int j = 0; j < len; j++ )
			{
				RecordType rectype;
				try
					{ rectype = RecordType.getRecordType( entry.im_sRectypes.substring( j, j + 1 ) ); }
				catch ( RecordType.UnknownRecordType urte )
				{ 
					System.err.println( "spfld: unknown record type in '" + line + "': " + urte );
					continue;
				}
				// getOffsetString labels 008 offsets 40 to 45 as leader positions, which is why
				// these offsets are set aside for types that require a leader.
				if ( is008 && entry.im_nNonRepeatableOffset >= 40 && LeaderField.isRequired( rectype ) )
					continue; // Don't process these entries data will be used from the 'L'-fields instead.
				// Per type the map goes from MARC tag to a Vector of entries in file order.
				Map rectypeMap = (Map) m_Entries.get( rectype );
				if ( rectypeMap == null )
				{
					rectypeMap = new OrderedMap(3);
					m_Entries.put( rectype, rectypeMap );
				}
				List mtagList = (List) rectypeMap.get( entry.im_sMARCTag );
				if ( mtagList == null )
				{
					mtagList = new Vector();
					rectypeMap.put( entry.im_sMARCTag, mtagList );
				}	
				mtagList.add( entry );
			}
		}
	}

	/**
	 * True when the table holds at least one entry for this record type and tag.
	 */
	public boolean isSpecial( RecordType rectype, String mtag )
	{
		checkInit();
		Map rectypeMap = (Map) m_Entries.get( rectype );
		if ( rectypeMap == null )
			return false;
		return rectypeMap.containsKey( mtag );
	}

	/**
	 * Leader entries are filed under the empty MARC tag and have the field tag "_". If there are
	 * none, getEntries returns an empty list, and that empty result is cached as well.
	 */
	public List getLeaderEntries( RecordType rectype )
	{
		checkInit();
		List entries = (List) m_LeaderEntries.get( rectype );
		if ( entries == null )
		{
			List allEntries = getEntries( rectype, "" );
			List leaderEntries = new Vector();
			for ( Iterator i = allEntries.iterator(); i.hasNext(); )
			{
				Entry e = (Entry) i.next();
				if ( e.isLeader() )
					leaderEntries.add( e );
			}
			entries = Collections.unmodifiableList( leaderEntries );
			m_LeaderEntries.put( rectype, entries );
		}
		return entries;
	}

	public boolean hasLeaderEntries( RecordType rectype )
	{ return !getLeaderEntries( rectype ).isEmpty();
	}

	/**
	 * Scans the sorted list, so PlaceHolder entries take part too. A gap's concrete start can
	 * therefore match and return a PlaceHolder, and null is returned when nothing matches.
	 */
	public Entry getEntry( RecordType rectype, String mtag, String ctrlTags, int offs )
	{
		for ( Iterator iter = getEntries( rectype, mtag, ctrlTags, true ).iterator(); iter.hasNext(); )
		{
			Entry e = (Entry) iter.next();
			if ( e.getOffset() == offs )
				return e;
		}
		return null;
	}

	/**
	 * Linear scan of every type and tag. An entry filed under several types may be visited more
	 * than once, but the first hit is returned. Placeholders have id -1 and are not stored in
	 * m_Entries, so -1 finds nothing.
	 */
	public Entry getEntry( int id )
	{
		checkInit();
		for ( Iterator rectypes = m_Entries.values().iterator(); rectypes.hasNext(); )
		{
			Map rectypeMap = (Map) rectypes.next();
			for ( Iterator mtags = rectypeMap.values().iterator(); mtags.hasNext(); )
			{
				for ( Iterator entries = ((List) mtags.next()).iterator(); entries.hasNext(); )
				{
					Entry e;
					if ( (e = (Entry) entries.next()).im_nID == id )
						return e;
				}
			}
		}
		return null;
	}

	public List getEntries( RecordType rectype, String mtag, String ctrlTags )
	{ return getEntries( rectype, mtag, ctrlTags, false );
	}

	/**
	 * The cache key is built from the control tags as passed in, before any substitution below, so
	 * later calls with the same arguments hit the cache.
	 */
	public List getEntries( RecordType rectype, String mtag, String ctrlTags, boolean sort )
	{
		checkInit();
		LookupKey key = new LookupKey( rectype, mtag, ctrlTags, sort );
		List entries = (List) m_EntryLists.get( key );
		if ( entries != null )
			return entries;

		List mtagList = getEntries( rectype, mtag );
		boolean found = false;
		for ( Iterator i = mtagList.iterator(); i.hasNext(); )
		{
			Entry e = (Entry) i.next();
			// The first pass only looks for an entry with explicit types of record that accepts
			// ctrlTags. Entries with no types match any ctrlTags in contains, so they are excluded
			// here.
			if ( e.im_sRectypes.indexOf( rectype.getIdentifier() ) > -1
				&& e.im_sMARCTag.equals( mtag )
				&& e.im_ControlTags.im_sTypesOfRecord != null
				&& e.im_ControlTags.contains( ctrlTags ) )
			{
				found = true;
				break;
			}
		}
		if ( !found )
		{
			// Default control tags per tag. For example, BIB 008 with "" matches no typed entry,
			// becomes "a,m", and then keeps entries whose types include 'a' and whose bib levels,
			// if given, include 'm'.
			if ( mtag.equals( "006" ) )
				ctrlTags = "a";
			else if ( mtag.equals( "007" ) )
				ctrlTags = "z";
			else if ( mtag.equals( "008" ) )
			{
				if ( rectype == RecordType.AUTHORITY )
					ctrlTags = "z";
				else if ( rectype == RecordType.CHECKIN )
					ctrlTags = "y";
				else
					ctrlTags = "a,m";
			}
		}
		entries = new ArrayList();
		for ( Iterator entryIter = mtagList.iterator(); entryIter.hasNext(); )
		{
			Entry e = (Entry) entryIter.next();
			if ( e.im_sRectypes.indexOf( rectype.getIdentifier() ) > -1
				&& e.im_sMARCTag.equals( mtag )
				&& e.im_ControlTags.contains( ctrlTags ) )
				entries.add( e );
		}
		// All entries share one MARC tag, so concrete minus logical offset is the same for each of
		// them, and sorting by concrete offset also orders them by logical offset.
		if ( sort )
		{
			Collections.sort( entries, m_Comparator );
			int nextOffs = 0;
			int cnt = entries.size();
			// Fill gaps between consecutive entries with place holders.
			for ( int index = 0; index < cnt; index++ )
			{
				Entry e = (Entry) entries.get( index );
				int offs = e.getLogicalOffset();
				// A gap gets a PlaceHolder whose concrete start is shifted by the same delta. For
				// example, entries at logical 0 with length 4 and at logical 6 give a placeholder
				// at logical 4 with length 2. The two increments step past the entry that just
				// moved one slot right.
				if ( offs != nextOffs )
				{
					int delta = e.getOffset() - offs;
					entries.add( index, new PlaceHolder( nextOffs + delta, nextOffs, offs - nextOffs ) );
					index++;
					cnt++;
				}
				nextOffs = offs + e.getLength();
			}
		}
		// The first caller receives the list itself, while later callers receive the unmodifiable
		// view from the cache.
		m_EntryLists.put( key, Collections.unmodifiableList( entries ) );
		return entries;
	}


	/**
	 * Returns the stored Vector from m_Entries, not a copy. A missing type or tag is reported on
	 * stderr and yields the immutable empty list.
	 */
	public List getEntries( RecordType rectype, String mtag )
	{
		checkInit();
		Map rectypeMap = (Map) m_Entries.get( rectype );
		if ( rectypeMap == null )
		{
			System.err.println( "spfld getEntries: no entries for " + rectype );
			return Collections.EMPTY_LIST;
		}	
		List mtagList = (List) rectypeMap.get( mtag );
		if ( mtagList == null )
		{
			System.err.println( "spfld getEntries: no entries for " + rectype + ", " + mtag );
			return Collections.EMPTY_LIST;
		}
		return mtagList;
	}

	public Set getMARCTags( RecordType rectype )
	{
		checkInit();
		Map map = (Map)m_Entries.get( rectype );
		// The key set comes from the stored map, or is empty for an unknown type.
		return map != null ? map.keySet() : Collections.EMPTY_SET;
	}


	/**
	 * The length is the logical end of the last sorted entry, so placeholders count toward it; a
	 * last entry at logical 38 with length 2 gives 40 characters. The server default is truncated
	 * or space-padded to that length.
	 */
	public String getDefaultContent( char marctype, RecordType rectype, String mtag )
	{
		List entries = getEntries( rectype, mtag, "", true );
		if ( entries.size() == 0 )
			return "";
		Entry lastEntry = (Entry) entries.get( entries.size() - 1 );
		int totalLen = lastEntry.getLogicalOffset() + lastEntry.getLength();
		if ( totalLen == 0 )
			return "";
		if ( marctype == 0 )
			marctype = ' ';

		String dfltContent = lookupDefaultContent( marctype, rectype, mtag );
		int dfltLen = dfltContent.length();
		char[] chars = new char[ totalLen ];
		for ( int i = 0; i < totalLen; i++ )
			chars[ i ] = i < dfltLen ? dfltContent.charAt( i ) : ' ';
		// With no server default, the type-code positions are seeded to agree with the control-tag
		// defaults in getEntries. For 008, position 41 is the one getOffsetString labels L06 and
		// 42 is L07. Every two-character gap becomes "|b".
		if ( dfltLen == 0 )
		{
			if ( mtag.equals( "006" ) )
				chars[ 0 ] = 'a';
			else if ( mtag.equals( "007" ) )
				chars[ 0 ] = 'z';
			else if ( mtag.equals( "008" ) )
			{
				if ( totalLen > 41 )
				{
					if ( rectype == RecordType.AUTHORITY )
						chars[ 41 ] = 'z';
					else if ( rectype == RecordType.CHECKIN )
						chars[ 41 ] = 'y';
					else
						chars[ 41 ] = 'a';
				}
				if ( rectype == RecordType.BIB && totalLen > 42 )
					chars[ 42 ] = 'm';
			}
			for ( Iterator i = entries.iterator(); i.hasNext(); )
			{
				Entry e = (Entry) i.next();
				if ( e.isPlaceHolder() && e.getLength() == 2 )
				{
					int offs = e.getLogicalOffset();
					if ( totalLen > offs + 1 )
					{
						chars[ offs ] = '|';
						chars[ offs + 1 ] = 'b';
					}
				}
			}
		}
		return new String( chars, 0, totalLen );
	}


	/**
	 * Shared by all instances. It stores "" when the server returns no content, so each key is
	 * requested once.
	 */
	private static Map DEFAULT_CONTENT = new Hashtable();

	private static class DfltLookupKey
	{
		private char       im_marctype;
		private RecordType im_rectype;
		private String     im_sMARCTag;

		private DfltLookupKey( char marctype, RecordType rectype, String mtag )
		{
			im_marctype = marctype;
			im_rectype  = rectype;
			im_sMARCTag = mtag;
		}
		/**
		 * The MARC type is left out of the hash but checked in equals, so keys differing only by
		 * format share a hash and stay distinct.
		 */
		public int hashCode()
			{ return im_rectype.hashCode() + im_sMARCTag.hashCode() * 37; }
		public boolean equals ( Object obj )
		{
			if ( !( obj instanceof DfltLookupKey ) )
				return false;
			DfltLookupKey key = (DfltLookupKey) obj;
			return key.im_marctype == im_marctype 
					&& key.im_rectype == im_rectype
					&& key.im_sMARCTag.equals( im_sMARCTag );
		}
	}

	/**
	 * Sends get_spfld_defaults with format, record type identifier and tag, then reads "content"
	 * from the reply. A leading "|a" is stripped, so "|abc" is stored as "bc".
	 */
	private static String lookupDefaultContent( char marctype, RecordType rectype, String mtag )
	{
		Object key = new DfltLookupKey( marctype, rectype, mtag );
		String content = (String) DEFAULT_CONTENT.get( key );
		if ( content == null )
		{
			milproto.Request req = new milproto.Request( "get_spfld_defaults" );
			req.put( "marctype", String.valueOf( marctype ) );
			req.put( "rectype", rectype.getIdentifier() );
			req.put( "marctag", mtag );
			Map response = milstdprotocol.sendRequest( req );
			content = (String)response.get( "content" );
			if ( content == null )
				content = "";
			if ( content.startsWith( "|a" ) )
				content = content.substring( 2 );
			DEFAULT_CONTENT.put( key, content );
		}
		return content;
	}


	/**
	 * An inner class, so getMARCType reads the format of the enclosing instance.
	 */
	public class Entry
	{
		private int        im_nID;
		private String     im_sLabel;
		private String     im_sRectypes;
		private String     im_sFieldTag;
		private String     im_sMARCTag;
		private int        im_nNonRepeatableLength;
		private int        im_nRepeatableLength;
		private int        im_nNonRepeatableOffset;
		private int        im_nLogicalOffset;
		private int        im_nRepeatableOffset;
		private char       im_cType;
		private String     im_sValidity;
		private ControlTags im_ControlTags;
		private int        im_nCodePtr;
		private boolean    im_bEditable;
		private char       im_cMask;

		/**
		 * Used by PlaceHolder. ControlTags("") has no types of record, so contains always accepts
		 * it.
		 */
		protected Entry( int offs, int logicalOffs )
		{
			im_nID = -1;
			im_sLabel = im_sRectypes = im_sFieldTag = im_sMARCTag = "";
			im_nNonRepeatableLength = im_nRepeatableLength = 0;
			im_nNonRepeatableOffset = offs;
			im_nLogicalOffset = logicalOffs;
			im_nRepeatableOffset = 0;
			im_cType = 0;
			im_sValidity = "";
			im_ControlTags = new ControlTags( "" );
			im_nCodePtr = -1;
			im_bEditable = true;
			im_cMask = 0;
		}

		/**
		 * Tokens in order: label, record types, field tag, MARC tag, non-repeatable length,
		 * repeatable length, offset, repeatable offset, type char, validity, control tags, code
		 * pointer and an optional access token. Numeric tokens that do not parse become 0. Any
		 * other exception here makes loadSpfld report and skip the line.
		 */
		private Entry( String line, int id ) throws Exception
		{
			im_nID = id;
			iiitok tokens = new iiitok( line.trim(), DELIMITER );
			im_sLabel = tokens.nextToken();
			im_sRectypes = tokens.nextToken();
			im_sFieldTag = tokens.nextToken();
			im_sMARCTag = tokens.nextToken();
			try
				{ im_nNonRepeatableLength = Integer.parseInt( tokens.nextToken() ); }
			catch ( NumberFormatException nfe )
				{ im_nNonRepeatableLength = 0; }
			try
				{ im_nRepeatableLength = Integer.parseInt( tokens.nextToken() ); }
			catch ( NumberFormatException nfe )
				{ im_nRepeatableLength = 0; }
			try
				{ im_nNonRepeatableOffset = Integer.parseInt( tokens.nextToken() ); }
			catch ( NumberFormatException nfe )
				{ im_nNonRepeatableOffset = 0; }
			// For tags longer than two characters not starting with '0', the logical offset is two
			// less than the concrete one. Tag "245" at offset 5 gets logical 3, while "008" at
			// offset 5 stays 5.
			im_nLogicalOffset = im_nNonRepeatableOffset;
			if ( im_sMARCTag.length() > 2
				&& im_sMARCTag.charAt( 0 ) != '0'
				&& im_sMARCTag.charAt( 0 ) != '0' )
				im_nLogicalOffset -= 2;
			try
				{ im_nRepeatableOffset = Integer.parseInt( tokens.nextToken() ); }
			catch ( NumberFormatException nfe )
				{ im_nRepeatableOffset = 0; }
			im_cType = tokens.nextToken().charAt( 0 );
			im_sValidity = tokens.nextToken();
			im_ControlTags = new ControlTags( tokens.nextToken() );
			try
				{ im_nCodePtr = Integer.parseInt( tokens.nextToken() ); }
			catch ( NumberFormatException nfe )
				{ im_nCodePtr = 0; }
			im_bEditable = true;
			// An access token starting with 'p' or 'm' makes the entry read-only, and with 'm' a
			// second character becomes the mask, so "m*" sets '*'.
			if ( tokens.hasMoreTokens() )
			{
				String sAccess = tokens.nextToken();
				int len = sAccess.length();
				if ( len > 0 )
				{
					char c = sAccess.charAt( 0 );
					if ( c == 'p' || c == 'm' )
					{
						im_bEditable = false;
						if ( c == 'm' && len > 1 )
							im_cMask = sAccess.charAt( 1 );
					}
				}
			}
		}

		public boolean isPlaceHolder()
		{ return false;
		}

		public boolean isLeader()
		{ return im_sFieldTag.equals( "_" );
		}

		public String getMARCType()     { return m_sMARCType;      }
		public int getID()              { return im_nID;           }
		public String getLabel()        { return im_sLabel;        }
		public String getMARCTag()      { return im_sMARCTag;      }
		public char getType()           { return im_cType;         }
		public String getValidity()     { return im_sValidity;     }
		public int  getCodePtr()        { return im_nCodePtr;      }
		public boolean isEditable()     { return im_bEditable;     }
		public char getMaskChar()       { return im_cMask;   }

		/* Return the concrete offset of the entry. */
		public int getOffset()
			{ return im_nNonRepeatableOffset; }
		/* Return the logical offset of the entry. For MARC tags not starting with '0'
		 * this is the concrete offset less the two leading characters.
		 */
		public int getLogicalOffset()
			{ return im_nLogicalOffset; }
		/* Return the logical length of the content of the field described by this entry.
		 */
		public int getLength()
		{
			// Most types have fixed widths. P, D, S, p and u take their width from the validity
			// token as an integer, so 'P' with validity "12" gives 12; any other case gives 0.
			switch ( im_cType )
			{
			case '.': return 4;
			case '#': return 4;
			case '$': return 4;
			case 'b':
			case 'c':
			case 'i':
			case 's': return 1;
			case 'd': return 3;
			case 'l': return 3;
			case 'h':
			case 'e':
			case 't': return 4;
			case 'j':
			case 'k': return 2;
			case 'm': 
			case 'n': return 7;
			case 'P':
			case 'D':
			case 'S':
			case 'p':
			case 'u':
				try
					{ return Integer.parseInt( im_sValidity ); }
				catch ( NumberFormatException nfe )
					{ break; }
			}
			return 0;
		}

		public String getOffsetString()
		{
			// For 008, offsets 40 to 45 become leader position labels; any other offset becomes
			// its interned decimal string.
			int offs = getOffset();
			if ( getMARCTag().equals( "008" ) )
			{
				switch ( offs )
				{
					case 40 : return "L05";
					case 41 : return "L06";
					case 42 : return "L07";
					case 43 : return "L17";
					case 44 : return "L18";
					case 45 : return "L08";
				}
			}
			return String.valueOf( offs ).intern();
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append( "spfld.Entry[" );
			buf.append( im_nID ).append( ',' ).append( im_sLabel ).append( ',' ).append( im_sRectypes ).append( ',' )
				.append( im_sFieldTag ).append( ',' ).append( im_sMARCTag ).append( ',' )
				.append( im_nNonRepeatableLength ).append( ',' ).append( im_nRepeatableLength ).append( ',' )
				.append( getOffset() ).append( '(' ).append( getLogicalOffset() ).append( ')' ).append( ',' )
				.append( im_nRepeatableOffset ).append( ',' )
				.append( im_cType ).append( ',' ).append( im_sValidity ).append( ',' ).append( im_ControlTags ).append( ',' ).append( im_nCodePtr )
				.append( ',' ).append( im_bEditable ).append( ',' ).append( im_cMask );
			buf.append( ']' );
			return buf.toString();
		}

		/**
		 * Parses "types[,biblevels]". "" leaves both null, "am" and "am," set only the types, and
		 * "am,m" also sets bib levels to "m".
		 */
		public class ControlTags
		{
		    private String im_sTypesOfRecord;
		    private String im_sBibLevels;

			private ControlTags( String s )
			{
				int len = s.length();
				int i = s.indexOf( ',' );
				if ( i < 0 )
				{
					if ( len > 0 )
						im_sTypesOfRecord = s;
				}
				else if ( i + 1 == len )
					im_sTypesOfRecord = s.substring( 0, i ).intern();
				else
				{
					im_sTypesOfRecord = s.substring( 0, i ).intern();
					im_sBibLevels = s.substring( i + 1 ).intern();
				}
			}


			/**
			 * The first character of s must be one of the types of record, and when s has at least
			 * three characters its third, as in "a,m", must be a bib level if levels are set. For
			 * example, types "a" with levels "ms" accept "a,m" and reject "c".
			 */
			public boolean contains( String s )
			{
				if ( im_sTypesOfRecord == null )
					return true;
				if ( s == null || s.length() == 0 )
					return false;
				if ( im_sTypesOfRecord.indexOf( s.charAt( 0 ) ) < 0 )
					return false;
				if ( s.length() >= 3 
					&& im_sBibLevels != null
					&& im_sBibLevels.indexOf( s.charAt( 2 ) ) < 0 )
					return false;
				return true;
			}


			public String toString()
			{
				StringBuffer buf = new StringBuffer();
				buf.append( "ControlTags[" ).append( im_sTypesOfRecord );
				if ( im_sBibLevels != null && im_sBibLevels.length() > 0 )
					buf.append( "," ).append( im_sBibLevels );
				buf.append( "]" );
				return buf.toString();
			}
		}
	}

	/**
	 * Fills an offset gap in a sorted list, carrying its own length in place of one derived from
	 * type and validity.
	 */
	private class PlaceHolder extends Entry
	{
		private int im_nLength;

		private PlaceHolder( int offs, int logicalOffs, int length )
		{
			super( offs, logicalOffs );
			im_nLength = length;
		}
		public boolean isPlaceHolder()
			{ return true; }
		public int getLength()
			{ return im_nLength; }
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append( "spfld.PlaceHolder[" );
			buf.append( getOffset() ).append( '(' ).append( getLogicalOffset() ).append( ')' ).append( ',' ).append( getLength() );
			buf.append( ']' );
			return buf.toString();
		}
	}

	/**
	 * Null tag or control tags are stored as "", and only equals compares the sorted flag.
	 */
	private static class LookupKey
	{
		private RecordType rectype;
		private String     MARCTag;
		private String     ctrlTags;
		private boolean    sorted;

		private LookupKey( RecordType rectype, String MARCTag, String ctrlTags, boolean sorted )
		{ 
			this.rectype = rectype;
			this.MARCTag = MARCTag == null ? "" : MARCTag;
			this.ctrlTags = ctrlTags == null ? "" : ctrlTags;
			this.sorted = sorted;
		}

		public int hashCode()
		{
			int n = rectype.hashCode() + MARCTag.hashCode() + ctrlTags.hashCode();
			return n % 5;
		}

		public boolean equals( Object obj )
		{
			if ( !( obj instanceof LookupKey ) )
				return false;
			LookupKey key = (LookupKey) obj;
			return rectype == key.rectype
					&& MARCTag.equals( key.MARCTag )
					&& ctrlTags.equals( key.ctrlTags )
					&& sorted == key.sorted;
		}
	}

	private static class EntryComparator implements Comparator
	{ public int compare( Object obj1, Object obj2 )
		{
			// A non-Entry argument counts as offset -1, so it sorts ahead of real entries.
			int a = obj1 instanceof Entry ? ((Entry)obj1).getOffset() : -1;
			int b = obj2 instanceof Entry ? ((Entry)obj2).getOffset() : -1;
			return a - b;
		}
	}
}

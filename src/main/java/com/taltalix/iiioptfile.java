/*
 * Reads, edits and writes one options file for a user, or the system-wide file when the user name
 * is empty, fetching it by request on first access and saving it back as a list of text lines.
 * Lines take the form "key|value" or "key[subkey]|value", while blank and '#' lines are kept as
 * comments so a save reproduces the file's layout. OptionValues pairs a lookup map with an ordered
 * entry list, and each KeyValue holds a generic value plus per-subkey values; application-specific
 * keys read and write under the subkey AppContext supplies. A fetch without an "ok" status falls
 * back to the subclass's default lines, and a user file whose keys differ from the defaults is
 * merged into them and saved. Typed accessors encode colours as "r,g,b" and fonts as
 * "name,style,size", a successful save notifies change listeners, and moveMacros shifts "_KEY"
 * entries from manager options to user options.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Subclasses supply the base file name and the default lines; all loading, parsing, merging and
 * saving is shared here. Values live in m_values, which stays null until first needed and is then
 * filled by getDataFromServer.
 */
public abstract class iiioptfile implements Options

{
		/**
		 * Key under which each protocol response carries its result; in this class only the exact
		 * string "ok" counts as success.
		 */
		public static final String	PROTOCOL_RETURN_STATUS = "status";

		/**
		 * Separates key from value in a file line; only the first occurrence splits, so a value
		 * may itself contain this character.
		 */
		protected static final char	DELIMITER = '|';
		/**
		 * A line starting with this character, or an empty line, is kept verbatim as a Comment
		 * instead of being parsed as an option.
		 */
		protected static final char	COMMENT = '#';

		protected boolean			m_bIsSystem = false;

		protected String			m_sUserName;
		/**
		 * Set once a loaded user file has been compared with the defaults, so later loads on this
		 * object skip the comparison; it stays false after a failed merge save so the merge is
		 * tried again.
		 */
		protected boolean			m_bFileWasChecked = false;
		protected Vector			m_DefaultFile = null;

		/**
		 * Filled lazily by getValues; initialize(null) resets it to null, which makes the next
		 * access fetch the file again.
		 */
		private OptionValues		m_values;
		private EventListenerList	m_ListenerList = new EventListenerList();
		/**
		 * Class object for ChangeListener, resolved through classForName on first use and reused
		 * by add, remove and fireChange.
		 */
		static Class changeListenerClass;

		abstract public String getBaseFilename();
		abstract public Vector getDefaultFileStructure();

		/**
		 * A null user name or the literal "System" selects the system file: the stored name
		 * becomes empty, so getFilename returns just the base name.
		 */
		public iiioptfile( String sUserName )
		{
			if ( sUserName == null || sUserName.equals( "System" ) )
			{
				setIsSystem( true );
				m_sUserName = "";
			}
			else
			{
				m_sUserName = sUserName;
			}
		}

		/**
		 * Unlike the one-argument constructor, this one gives null or "System" no special meaning,
		 * and the system flag keeps its default of false. Values are deep-copied from options,
		 * which loads them first if that object has not loaded yet.
		 */
		public iiioptfile( String sLoginName, iiioptfile options )
		{
			m_sUserName = sLoginName;
			initialize( options );
		}

		private void initialize( iiioptfile src )
		{
			// Copying onto itself is skipped so the current values stay as they are.
			if (this == src) return;
			// src.getValues() may trigger a fetch for src; the copy constructor clones every
			// entry, so later puts on either object do not reach the other. A null src clears the
			// values, so the next read reloads from the server.
			m_values = ( src != null ) ? new OptionValues( src.getValues() ) : null;
		}

		/**
		 * Example: base "opts" with user "u1" gives "opts.u1", and an instance with an empty user
		 * name gives "opts". Lock and unlock use this name, while load, save and delete send base
		 * name and user name separately.
		 */
		public String getFilename()
		{
			StringBuffer buf = new StringBuffer();
			buf.append( getBaseFilename() );
			String sUsername = getUserName();
			if ( sUsername.length() > 0 )
			{
				buf.append( '.' );
				buf.append( sUsername );
			}
			return buf.toString();
		}

		public void setUserName( String sUserName )
		{
			m_sUserName = sUserName;
		}

		public String getUserName()
		{
			return m_sUserName;
		}

		/**
		 * The first access fetches the file; getDataFromServer assigns m_values on both of its
		 * branches, so the result is non-null unless that fetch throws.
		 */
		private OptionValues getValues()
		{
			if ( m_values == null ) getDataFromServer();
			return m_values;
		}

		/**
		 * A null options argument clears the values, so the next read fetches the file again.
		 */
		public void replace( iiioptfile options )
		{
			getValues(); // load current values first; they are then replaced by those of the given options
			initialize( options );
		}

		/**
		 * Synchronized with getValue so a first-time load and the map update do not interleave. A
		 * null key is ignored. For application-specific keys the value is stored under the
		 * AppContext subkey and the generic value is left as it was.
		 */
		public synchronized void putValue( OptionKey key, String value )
		{
			if (key != null) getValues().put( key, value );
		}

		/**
		 * Stored as the strings "true" or "false", which getBooleanValue reads back with
		 * Boolean.valueOf.
		 */
		public synchronized void putBoolean( OptionKey key, boolean value )
		{
			putValue( key, (value ? "true" : "false") );
		}

		/**
		 * The names the application panels use for putValue and putBoolean.
		 */
		public void setValue( OptionKey key, String value )
		{
			putValue( key, value );
		}

		public void setValue( OptionKey key, boolean value )
		{
			putBoolean( key, value );
		}

		public void putBooleanValue( OptionKey key, boolean value )
		{
			putBoolean( key, value );
		}

		public void setBooleanValue( OptionKey key, boolean value )
		{
			putBoolean( key, value );
		}

		/**
		 * Encodes decimal "r,g,b", so pure red becomes "255,0,0"; alpha is dropped. A null color
		 * stores an empty string, which getColor(OptionKey) turns back into null without any
		 * fallback.
		 */
		public synchronized void putColor( OptionKey key, Color color )
		{
			StringBuffer buf = new StringBuffer();
			if (color != null)
			{
				buf.append( Integer.toString(color.getRed()) );
				buf.append( "," );
				buf.append( Integer.toString(color.getGreen()) );
				buf.append( "," );
				buf.append( Integer.toString(color.getBlue()) );
			}
			putValue( key, buf.toString() );
		}

		/**
		 * Style code is 1 for bold, 2 for italic, 3 for both (equal to Font.BOLD, Font.ITALIC and
		 * their sum) and 4 for neither. A bold italic 12-point "Dialog" font is stored as
		 * "Dialog,3,12", a plain one as "Dialog,4,12"; getFont(String) passes the middle number
		 * straight to the Font constructor.
		 */
		public synchronized void putFont( OptionKey key, Font font )
		{
			StringBuffer buf = new StringBuffer();
			int fontStyle = 0;
			if( font.isBold() )
			{
				fontStyle++;
			}
			if( font.isItalic() )
			{
				fontStyle += 2;
			}
			if (fontStyle == 0)
			{
				fontStyle = 4;
			}
			buf.append( font.getName() );
			buf.append( "," );
			buf.append( fontStyle );
			buf.append( "," );
			buf.append( font.getSize() );
			putValue( key, buf.toString() );
		}

		/**
		 * Immutable holder pairing a display label with a colour's option key and a fallback
		 * colour, which may be null.
		 */
		public static class NamedColorImpl implements NamedColor
		{
			private String    label;
			private OptionKey key;
			private Color     defaultColor;

			public NamedColorImpl( String label, OptionKey key )
			{
				this( label, key, null );
			}

			public NamedColorImpl( String label, OptionKey key, Color defaultColor )
			{
				this.label = label;
				this.key = key;
				this.defaultColor = defaultColor;
			}

			public String getLabel()           { return label; }
			public OptionKey getKey()          { return key; }
			public Color getDefaultColor()     { return defaultColor; }
		}

		/**
		 * Describes one colour setting by its label, its option key and its fallback colour.
		 */
		public interface NamedColor
		{
			String getLabel();
			OptionKey getKey();
			Color getDefaultColor();
		}

		/**
		 * Returns null only for a null key, because the inner lookup yields an empty string when
		 * the option or its value is absent. If a synonym of key is present in the file, its value
		 * is returned and also copied under key as a side effect.
		 */
		public synchronized String getValue( OptionKey key )
		{
			if (key == null) return null;
			return getValues().get( key );
		}

		/**
		 * Since an absent option reads as an empty string, sDefault comes back only for a null
		 * key; an empty stored value is returned as empty.
		 */
		public String getValue( OptionKey key, String sDefault )
		{
			String value = getValue( key );
			if ( value == null ) return sDefault;
			return value;
		}

		/**
		 * Integer.valueOf throws NumberFormatException when the stored value is empty or not a
		 * decimal integer, which includes an absent option.
		 */
		public int getIntValue( OptionKey key )
		{
			return Integer.valueOf( getValue( key ) ).intValue();
		}

		/**
		 * The default applies only to a null key; an absent or empty option still reaches
		 * Integer.valueOf and throws NumberFormatException.
		 */
		public int getIntValue( OptionKey key, int nDefault )
		{
			String value = getValue( key );
			if ( value != null )
			{
				return Integer.valueOf( value ).intValue();
			}
			return nDefault;
		}

		/**
		 * Boolean.valueOf ignores case and gives false for anything but "true", so an absent
		 * option reads as false.
		 */
		public boolean getBooleanValue( OptionKey key )
		{
			return Boolean.valueOf( getValue( key ) ).booleanValue();
		}

		/**
		 * As with the other defaults, bDefault is used only for a null key; an absent option gives
		 * false.
		 */
		public boolean getBooleanValue( OptionKey key, boolean bDefault )
		{
			String value = getValue( key );
			if ( value != null )
			{
				return Boolean.valueOf( value ).booleanValue();
			}
			return bDefault;
		}

		/**
		 * An empty stored value, such as putColor(key, null) writes, returns null. Any other value
		 * that does not parse, or a null key, prints a message and falls back to the value for the
		 * same key in the map from a new iiitheme's getOptions, then to "192,192,192".
		 */
		public Color getColor( OptionKey key )
		{
			String sValue = getValue( key );
			if ( sValue != null && sValue.length() == 0 ) return null;
			Color color = getColor( sValue );
			if ( color == null )
			{
				System.out.println( "Invalid color for " + key + " in the options file" );
				Map themeOpts = new iiitheme().getOptions();
				// The theme map is looked up with the OptionKey object itself, not with its string
				// form.
				String s = (String) themeOpts.get( key );
				if (s == null) s = "192,192,192";
				color = getColor( s );
			}
			return color;
		}

		/**
		 * dflt replaces only a null result, which comes back for example when the stored value is
		 * empty.
		 */
		public Color getColor( OptionKey key, Color dflt )
		{
			Color color = getColor( key );
			return (color != null ? color : dflt);
		}

		/**
		 * Accepts exactly three comma-separated integers, e.g. "0,128,255"; any other count, or a
		 * non-numeric part, gives null. Parts are not trimmed, so "0, 128, 255" fails. Parts
		 * outside 0 to 255 make the Color constructor throw IllegalArgumentException, which is not
		 * caught here.
		 */
		public static Color getColor(String s)
		{
			Color color = null;
			if ( s != null && s.length() > 0 )
			{
				try
				{
					StringTokenizer tokens = new StringTokenizer( s, "," );
					if ( tokens.countTokens() == 3 )
					{
						color = new Color( Integer.parseInt( tokens.nextToken() ),
										   Integer.parseInt( tokens.nextToken() ),
										   Integer.parseInt( tokens.nextToken() ) );
					}
				}
				catch ( NumberFormatException e )
				{
				}
			}
			return color;
		}

		public Font getFont( OptionKey key )
		{
			// An absent option reads as an empty string, which getFont(String) turns into null.
			return getFont( getValue( key ) );
		}

		public Font getFont( OptionKey key, Font dflt )
		{
			Font font = getFont( key );
			return (font != null ? font : dflt);
		}

		/**
		 * Reverses putFont: "Dialog,3,12" gives Dialog at style 3 and size 12. Exactly three parts
		 * are required and the name is taken verbatim, so a font name containing a comma cannot be
		 * read back.
		 */
		public static Font getFont(String s)
		{
			Font font = null;
			if ( s != null && s.length() > 0 )
			{
				try
				{
					StringTokenizer tokens = new StringTokenizer( s, "," );
					if ( tokens.countTokens() == 3 )
					{
						font = new Font( tokens.nextToken(),
										 Integer.parseInt( tokens.nextToken() ),
										 Integer.parseInt( tokens.nextToken() )
						);
					}
				}
				catch ( NumberFormatException e )
				{
				}
			}
			return font;
		}

		private boolean canSaveOptions()
		{
			// When the application context refuses, both the write of default lines and the
			// merge-with-defaults save are skipped.
			return AppContext.getAppContext().canSaveOptions();
		}

		/**
		 * Fetches the file by base name and user name. Any status other than "ok", including a
		 * missing or empty one, falls back to the subclass's default lines and, where saving is
		 * allowed, writes them as the new file. On success the returned lines are parsed and, once
		 * per object, checked against the defaults.
		 */
		public void getDataFromServer()
		{
			milproto mp = new milproto();
			milproto.Request req = new milproto.Request( "getoptionfile" );
			req.put( "value", getBaseFilename() );
			req.put( "username", getUserName() );

			Map response = mp.sendGet( req );
			String status = (String) response.get( PROTOCOL_RETURN_STATUS );
			if ( status == null || status.equals("") || !status.equals( "ok" ) )
			{
				m_values = new OptionValues( getDefaultFileStructure() );

				// A failed save only logs; the default values stay in memory for this session.
				if (canSaveOptions() && !saveDataToServer())
				{
					System.err.println( "iiioptfile:  Unable to create default file: "
										+ getBaseFilename() + " for user: " + getUserName() );
				}
			}
			else
			{
				// The "file" entry is read as a list of strings, one per file line.
				m_values = new OptionValues( (List) response.get( "file" ) );

				if (!m_bFileWasChecked) compareWithSystemDefaults( m_values );
			}

			// adjust any old Font family names to use new ones, instead
			adjustControlFontName();
		}

		/**
		 * adjust any old Font family names to use new ones, instead
		 */
		private void adjustControlFontName()
		{
			// Reads through getFont, so the rewrite applies whether the value came from the
			// defaults or from the file. Example: "Helvetica,1,12" becomes "SansSerif,1,12". The
			// change stays in memory until the next save.
			Font controlFont = getFont( OptionKey.CONTROL_FONT );
			if (controlFont != null)
			{
				String fontName = controlFont.getName();
				String newFontName = null;
				if      (fontName.equals( "Helvetica"   )) newFontName = "SansSerif";
				else if (fontName.equals( "TimesRoman"  )) newFontName = "Serif";
				else if (fontName.equals( "Courier"     )) newFontName = "Monospaced";

				if (newFontName != null)
				{
					// The value is rebuilt in putFont's "name,style,size" layout from the parsed
					// font's style and size.
					putValue( OptionKey.CONTROL_FONT, newFontName + "," +
													  controlFont.getStyle() + "," +
													  controlFont.getSize() );
				}
			}
		}

		private void compareWithSystemDefaults( OptionValues src )
		{
			// Only the sets of top-level key names are compared, so a file with the same keys but
			// other subkeys counts as matching. If the defaults have a key the user file lacks,
			// putAll copies each user value onto the matching default entry, the new key keeps its
			// default, and keys found only in the user file are not carried over.
			OptionValues dflt = new OptionValues( getDefaultFileStructure() );
			if ( !OptionValues.keysEqual( dflt, src ) && canSaveOptions() )
			{
				// if user's options file was lacking some options, put
				// those from the system version into the user's options, then force a save

				dflt.putAll( src );
				m_values = dflt; // make possible save operation below use values with system options added
				if (!saveDataToServer())
				{
					System.err.println( "iiioptfile:  Unable to create default file: "
										+ getBaseFilename() + " for user: " + getUserName() );
					// Returning before the flag is set lets a later load on this object retry the
					// merge.
					return;
				}
			}
			// Also reached when keys differ but saving is not allowed, so this object does not
			// attempt the merge again.
			m_bFileWasChecked = true;
		}

		public boolean saveDataToServer()
		{
			// Returns false without a request when nothing has been loaded yet.
			if (m_values == null) return false;

			milproto mp = new milproto();
			milproto.Request req = new milproto.Request( "saveoptionfile" );
			req.put( "value", getBaseFilename() );
			req.put( "username", getUserName() );
			
			List lines = new ArrayList();
			// Lines follow im_order, so comments and option positions from the loaded file are
			// kept, with new options after them.
			m_values.write( lines );
			req.put( "file", lines );

			Map response = mp.sendPost( req );
			String status = (String) response.get( PROTOCOL_RETURN_STATUS );

			boolean bOk = status != null && status.equals( "ok" );
			// Listeners hear about the change only after an "ok" status.
			if (bOk) fireChange();

			return bOk;

		}

		/**
		 * Deletes the file for this base name and user name; m_values is not touched, so the
		 * values in memory stay readable.
		 */
		public boolean deleteData()
		{
			milproto mp = new milproto();
			milproto.Request req = new milproto.Request( "deletefile" );
			req.put( "value", getBaseFilename() );
			req.put( "username", getUserName() );

			Map response = mp.sendPost( req );
			String status = (String) response.get( PROTOCOL_RETURN_STATUS );

			if( status != null && status.equals( "ok" ) )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public boolean lockFile()
		{
			// Unlike load and save, lock and unlock name the file by getFilename and use a
			// milproto built with the argument 1. A null response counts as failure instead of
			// being read.
			milproto mp = new milproto(1);
			milproto.Request req = new milproto.Request( "lockfile" );
			req.put( "filename", getFilename() );
			Map response = mp.sendPost( req );
			if ( response == null )
			{
				return false;
			}

			String status = (String) response.get( PROTOCOL_RETURN_STATUS );
			return( status != null && status.equals( "ok" ) );
		}

		public boolean unlockFile()
		{
			// Mirrors lockFile with the "unlockfile" request.
			milproto mp = new milproto(1);
			milproto.Request req = new milproto.Request( "unlockfile" );
			req.put( "filename", getFilename() );
			Map response = mp.sendPost( req );
			if ( response == null )
			{
				return false;
			}

			String status = (String) response.get( PROTOCOL_RETURN_STATUS );
			return( status != null && status.equals( "ok" ) );
		}

		public boolean isSystem()
		{
			return m_bIsSystem;
		}

		public void setIsSystem( boolean bIsSystem )
		{
			m_bIsSystem = bIsSystem;
		}

		/**
		 * Implemented by each entry type held in OptionValues' order list; each appends its own
		 * text lines to the given list.
		 */
		private interface Writable
		{
			void write( List list );
		}
	
		/**
		 * Holds one blank or '#' line unchanged so a save reproduces the file's layout.
		 */
		private static class Comment implements Cloneable, Writable
		{
			private final String im_sLine;

			private Comment( String line )
			{
				this.im_sLine = line;
			}

			public void write( List list )
			{
				list.add( im_sLine );
			}

			public Object clone() throws CloneNotSupportedException
			{
				return super.clone();
			}
		}

		/**
		 * One option: a generic value plus optional per-subkey values, written as "key|value" and
		 * "key[subkey]|value" lines. im_values is created only when the first subkey value is put.
		 */
		private static class KeyValue implements Cloneable, Writable
		{
			private final String   im_sKey;
			private String         im_sGenericValue;
			private Hashtable      im_values;

			private KeyValue( String key )
			{
				this.im_sKey = key;
			}

			public String get( String subkey )
			{
				// A subkey without its own value falls back to the generic value, which may itself
				// be null. Example: generic "a" with {ACQ=b} gives "b" for ACQ and "a" for CAT.
				if (subkey == null) return im_sGenericValue;
				if (im_values == null) return im_sGenericValue;
				String value = (String) im_values.get( subkey );
				return ( value != null ) ? value : im_sGenericValue;
			}

			public void put( String subkey, String value )
			{
				// A null subkey sets the generic value; otherwise the subkey's entry is added or
				// replaced. Hashtable rejects null values, so putting null under a subkey throws
				// NullPointerException.
				if (subkey == null)
				{
					im_sGenericValue = value;
				}
				else
				{
					if (im_values == null)
					{
						im_values = new Hashtable( 5 );
					}
					im_values.put( subkey, value );
				}
			}

			public void write( List list )
			{
				// Example: key "K", generic "a" and {ACQ=b, CAT=a} give "K|a" and "K[ACQ]|b"; the
				// CAT line repeats the generic value and is dropped unless
				// eo.getEOBoolean("has_product_beta", false) returns true. Subkey lines follow
				// Hashtable iteration order, not insertion order, and a null generic value writes
				// "K|".
				StringBuffer buf = new StringBuffer();
				buf.append( im_sKey ).append( DELIMITER );
				if (im_sGenericValue != null)
				{
					buf.append( im_sGenericValue );
				}
				list.add( buf.toString() );
				if (im_values != null)
				{
					for( Iterator i = im_values.keySet().iterator(); i.hasNext();)
					{
						Object subkey = i.next();
						Object value = im_values.get( subkey );
						if (value != null && value.equals( im_sGenericValue ))
						{
							if (!eo.getEOBoolean( "has_product_beta", false ))
							{
								// only include macros if equal to generic settings in "beta" version of system
								continue;
							}
						}
						// The buffer is reused for each subkey line once the generic line has been
						// added.
						buf.setLength( 0 );
						buf.append( im_sKey ).append( '[' ).append( subkey ).append( ']' )
						   .append( DELIMITER );
						if (value != null)
						{
							buf.append( value );
						}
						list.add( buf.toString() );
					}
				}
			}

			/**
			 * Assign our internal values from another key-value object
			 * @param value the object whose values we should assign to our internal values
			 */
			public void putAll( KeyValue value )
			{
				// Only a non-null source generic value overwrites ours, so a source without one
				// keeps our generic value.
				if (value.im_sGenericValue != null)
				{
					this.im_sGenericValue = value.im_sGenericValue;

				}
				// When only the source has subkey values, a copy of its table is taken. When both
				// have them, this object takes the source's table itself: both then hold the same
				// Hashtable instance, and our own subkey entries are replaced, not merged.
				if (value.im_values != null)
				{
					if (this.im_values == null) this.im_values = new Hashtable( value.im_values );
					else                        this. im_values = value.im_values;
				}
            	else if (this.im_values != null)
            	{
            		// Example: with AppContext subkey "ACQ", our values {ACQ=x} and a source
            		// holding only generic "y", our ACQ entry becomes "y" along with our generic
            		// value.
            		String sSubkey = AppContext.getAppContext().getOptionSubkey();
            		if ( sSubkey != null && im_values.containsKey( sSubkey )
            			 && value.im_sGenericValue != null)
            		{
            			// if value has no subkey values but a generic value, and we have
            			// an entry for the optional subkey assigned to AppContext:
            			// update value for our optional subkey to value's generic value
            			im_values.put( sSubkey, value.im_sGenericValue );
            		}
            	}
			}

			/**
			 * Copies the Hashtable so subkey puts on the copy do not reach the original; the
			 * strings inside are shared.
			 */
			public Object clone()
			{
				try
				{
					KeyValue copy = (KeyValue) super.clone();
					if (im_values != null)
					{
						copy.im_values = (Hashtable) this.im_values.clone();
					}
					return copy;
				}
				catch( CloneNotSupportedException e )
				{
					System.err.println( "couldn't clone KeyValue(?!)" );
					e.printStackTrace();
					return null;
				}
			}
		}

		/**
		 * im_map finds KeyValue entries by key name, and im_order lists Comment and KeyValue
		 * entries in file order and drives write. Entries added through put appear in both, while
		 * weakPut adds to the map alone.
		 */
		private static class OptionValues implements Writable
		{
			private Map im_map;
			private List im_order;

			private OptionValues( OptionValues src )
			{
				try
				{
					// fill im_order, cloning everything in it
					List srcOrder = src.im_order;
					// Clones each entry first, then the map below is rebuilt from the clones, so
					// map and order refer to the same new objects and later puts leave the source
					// untouched.
					this.im_order = new Vector( srcOrder.size() );
					for (int i = 0, cnt = srcOrder.size(); i < cnt; ++i)
					{
						Object obj = srcOrder.get( i );
						if (obj instanceof KeyValue)
						{
							im_order.add( ((KeyValue) obj).clone() );
						}
						else if (obj instanceof Comment)
						{
							im_order.add( ((Comment) obj).clone() );
						}
					}
				}
				catch( CloneNotSupportedException e )
				{
					// If cloning fails, im_order keeps the entries cloned before the failure and
					// the map is built from those.
					System.err.println( "couldn't clone order(?!)" );
					e.printStackTrace();
				}
				
				// fill im_map using our clones from above
				this.im_map = new Hashtable();
				for (int i = 0, cnt = im_order.size(); i < cnt; ++i)
				{
					Object obj = im_order.get( i );
					if (obj instanceof KeyValue)
					{
						KeyValue value = (KeyValue) obj;
						im_map.put( value.im_sKey, value );
					}
				}
			}

			private OptionValues( List lines )
			{
				// Each line is parsed in turn; an empty list gives empty values, which loadData
				// returns when a fetch fails.
				this.im_map = new Hashtable();
				this.im_order = new Vector( lines.size() );
				for( int i = 0, cnt = lines.size(); i < cnt; ++i )
				{
					parseLine( (String) lines.get( i ) );
				}
			}

			private void parseLine( String s )
			{
				// Empty lines count as comments too, so blank spacing in the file survives a save.
				if (s.length() == 0 || s.charAt(0) == COMMENT)
				{
					im_order.add( new Comment( s ) );
					return;
				}
				
				// Only the first delimiter splits: "K|a|b" gives key "K" and value "a|b".
				int i = s.indexOf( DELIMITER );

				// determine key and value strings
				String sKey, sValue, sSubkey;
				sSubkey = null;
				if( i < 0 )
				{
					// if no delimiter found, assign given string as key and empty string as value
					sKey   = s;
					// A bare "K" line therefore defines K with an empty generic value.
					sValue = "";
				}
				else
				{
					// otherwise, assign part before delimiter as key and part after, as value
					sKey   = s.substring( 0, i );
					sValue = s.substring( i + 1 );
				}
				
				// check for sub-key in format "key[subkey]", and if present, parse it out
                if ( sKey.endsWith( "]" ) )
                {
                	// Example: "K[ACQ]" gives key "K" and subkey "ACQ"; "K]" without '[' stays as
                	// key "K]", and "K[]" gives an empty subkey.
                	i = sKey.indexOf( '[' );
                	if ( i > -1 )
                	{
                		sSubkey = sKey.substring( i + 1, sKey.length() - 1 );
                		sKey = sKey.substring( 0, i );
                	}
                }
				// A repeated key updates the existing entry, which keeps the position of its first
				// line.
				put( sKey, sSubkey, sValue );
			}

			/**
			 * Return optional subkey for given option key
			 * @param key option key to use
			 * @return optional subkey, or null (if given key is not application-specific)
			 */
			private static String getSubkey( OptionKey key )
			{
				return key.isApplicationSpecific()
						? AppContext.getAppContext().getOptionSubkey()
						: null;
			}

			/**
			 * Assign the given value to the given option key
			 * @param key   the option key whose value is to be updated
			 * @param sValue the value to be assigned to that key
			 */
			public void put( OptionKey key, String sValue )
			{
				// The subkey is chosen by getSubkey, not by the caller, so
				// non-application-specific keys set the generic value.
				put( key.toString(), getSubkey( key ), sValue );
			}

			private void put( String sKey, String sSubkey, String sValue )
			{
				// An entry is created on first use and appended to im_order, so options new to the
				// file are written after all loaded lines.
				KeyValue value = (KeyValue) im_map.get( sKey );
				if( value != null )
				{
					value.put( sSubkey, sValue );
				}
				else
				{
					value = new KeyValue( sKey );
					value.put( sSubkey, sValue );
					im_map.put( sKey, value );
					if( im_order != null )
					{
						im_order.add( value );
					}
				}
			}
			
			public String get( OptionKey key )
			{
				// Synonyms are checked in array order and the first one present wins; its value,
				// possibly empty, is stored under key, so an older name's value moves into the
				// current key. This write happens during a read, under getValue's lock.
				String sSubkey = getSubkey( key );
				if (key.hasSynonyms())
				{
					String [] synonyms = key.getSynonyms();
					for (int i = 0; i < synonyms.length; ++i)
					{
						if (im_map.containsKey( synonyms[i] ))
						{
							// synonym option exists: return its value, and
							// assign the same value to the current key
							String sValue = get( synonyms[i], sSubkey );
							put( key.toString(), sSubkey, sValue );
							return sValue;
						}
					}
				}
				
				return get( key.toString(), sSubkey );
			}

			private String get( String sKey, String sSubkey )
			{
				KeyValue value = (KeyValue) im_map.get( sKey );
				String sValue = value != null ? value.get( sSubkey ) : null;
				// An absent entry and an absent value both read as an empty string.
				return sValue != null ? sValue : "";
			}

			private boolean weakPut( Object key, KeyValue value )
			{
				// Adds only to im_map, leaving im_order alone, so write would not emit the entry;
				// moveMacros instead merges such values into a default structure whose own order
				// list is written. The KeyValue object is shared with the map it came from.
				boolean added = false;
				if (!im_map.containsKey( key ))
				{
					im_map.put( key, value );
					added = true;
				}
				return added;
			}

			private void removeAll( Set keySet )
			{
				for (Iterator i = keySet.iterator(); i.hasNext();)
				{
					// KeyValue does not override equals, so im_order.remove finds the exact object
					// just removed from the map.
					Object removed = this.im_map.remove( i.next() );
					if (removed != null) this.im_order.remove( removed );
				}
			}

			public void write( List list )
			{
				// Each entry appends its own lines in turn: one for a Comment, one or more for a
				// KeyValue.
				for( int i = 0, cnt = im_order.size(); i < cnt; ++i )
				{
					Object o = im_order.get( i );
					if (o instanceof Writable)
					{
						((Writable) o).write( list );
					}
				}
			}

			public static boolean keysEqual( OptionValues a, OptionValues b )
			{
				// True when both maps hold the same set of key names: equal sizes plus each key of
				// a found in b. Subkeys and values are not compared, and a null argument gives
				// false.
				if (a == null || b == null) return false;
				Map map1 = a.im_map;
				Map map2 = b.im_map;
				if (map1.size() != map2.size()) return false;
				for( Iterator i = map1.keySet().iterator(); i.hasNext(); )
				{
					Object key = i.next();
					if (!map2.containsKey( key ))
					{
						return false;
					}
				}
				return true;
			}

			/**
			 * Assign our internal values into this from matching values in another
             *
			 * @param src another options object whose internal values we should be added in
			 */
			public void putAll( OptionValues src )
			{
				// Only keys already in this object take values; source keys absent here are
				// dropped. For a key with synonyms, each synonym found in the source is merged
				// first and the key's own entry last, so its own values win. Example: defaults
				// hold K with generic "d" and the source holds K with "u", so K becomes "u"; a
				// default key the source lacks keeps its own value.
				final Map srcMap = src.im_map;
				KeyValue  value, srcValue;
				// assign options in our internal values from matching options in source values
				for (int i = 0, cnt = im_order.size(); i < cnt; ++i)
				{
					Object obj = im_order.get( i );
					if (obj instanceof KeyValue)
					{
						value = (KeyValue) obj;
						String sKeyName = value.im_sKey;
						// A name OptionKey.getOptionKey does not resolve skips the synonym step
						// but is still merged directly below.
						OptionKey key = OptionKey.getOptionKey( sKeyName );
						if (key != null && key.hasSynonyms())
						{
							// if we have synonyms for this key name, check each
							// in case source has all, or any, of those assigned
							String [] synonyms = key.getSynonyms();
							for (int j = 0; j < synonyms.length; ++j)
							{
								srcValue = (KeyValue) srcMap.get( synonyms[j] );
								if (srcValue != null)
								{
									value.putAll( srcValue );
								}
							}
						}
						srcValue = (KeyValue) srcMap.get( sKeyName );
						if (srcValue != null)
						{
							value.putAll( srcValue );
						}
					}
				}
			}

			private Map getMacroValues()
			{
				// Selects entries whose key name ends in "_KEY"; the map holds the same KeyValue
				// objects as im_map, not copies.
				Map macroValues = new HashMap();

				for (Iterator i = im_map.keySet().iterator(); i.hasNext();)
				{
					Object key = i.next();
					if (key.toString().endsWith( "_KEY" ))
					{
						macroValues.put( key, im_map.get( key ) );
					}
				}

				return macroValues;
			}
		}

		public static boolean moveMacros( String sUsername, boolean hasMgrOpt, boolean hasUserOpt )
		{
			// we use mgronly option for all programs
			iiioptfile mgrOpt = new milmanageropt( hasMgrOpt ? sUsername : "" );

			OptionValues mgrValues = loadData( mgrOpt );
			// loadData gives empty values, not null, when its fetch fails, so this early return is
			// not reached by a failed fetch.
			if (mgrValues == null) return false;
			boolean savedUserOpt = false;

			Map macroValues = mgrValues.getMacroValues();
			if (!macroValues.isEmpty())
			{
				iiioptfile userOpt = new miluseropt( hasUserOpt ? sUsername : "" );
				OptionValues userValues = loadData( userOpt );
				boolean changed = false;

				for (Iterator i = macroValues.keySet().iterator(); i.hasNext();)
				{
					Object key = i.next();
					Object value = macroValues.get( key );
					// only add macros that the user options don't have yet
					if ((value instanceof KeyValue) && userValues.weakPut( key, (KeyValue) value ))
					{
						changed = true;
					}
				}

				if (changed)
				{
					// When the values came from the file with an empty user name, a new options
					// object named for the user makes the save below create the user's own file.
					if (!hasUserOpt) userOpt = new miluseropt( sUsername );
					// if user's options file was lacking some options, put
					// those from the system version into the user's options
					OptionValues dflt = new OptionValues( userOpt.getDefaultFileStructure() );
					dflt.putAll( userValues );
					userValues = dflt;
					// Macros survive the merge only where the default user structure has a
					// matching key, because putAll copies values onto its own keys alone.
					if (saveData( userOpt, userValues ))
					{
						savedUserOpt = true;
						// Macros are removed from the manager file only when that file belongs to
						// this user, so the file with an empty user name is left as it is.
						if (mgrOpt.getUserName().length() > 0)
						{
							mgrValues.removeAll( macroValues.keySet() );
							// The result of this save is not checked; the return value reflects
							// the user file only.
							saveData( mgrOpt, mgrValues );
						}
					}
				}
			}

			return savedUserOpt;
		}

		private static OptionValues loadData( iiioptfile options )
		{
			List lines = null;
			// Sends the same fetch as getDataFromServer but returns the parsed values without
			// storing them, creating defaults or checking keys.
			milproto.Request req = new milproto.Request( "getoptionfile" );
			req.put( "value", options.getBaseFilename() );
			req.put( "username", options.getUserName() );

			Map response = new milproto().sendGet( req );
			String status = (String) response.get( PROTOCOL_RETURN_STATUS );
			if (status != null && status.equals( "ok" ))
			{
				lines = (List) response.get( "file" );
			}
			return new OptionValues( lines != null ? lines : Collections.EMPTY_LIST );
		}

		private static boolean saveData( iiioptfile options, OptionValues values )
		{
			// Writes the given values under options' base and user names without touching options'
			// own m_values or firing change events.
			milproto.Request req = new milproto.Request( "saveoptionfile" );
			req.put( "value", options.getBaseFilename() );
			req.put( "username", options.getUserName() );
			List lines = new ArrayList();
			values.write( lines );
			req.put( "file", lines );

			Map response = new milproto().sendPost( req );
			String status = (String) response.get( PROTOCOL_RETURN_STATUS );
			return status != null && status.equals( "ok" );
		}

		protected final void addSectionComment( Vector v, String sSection )
		{
			// Adds five lines: blank, rule, "# " title, rule, blank; parseLine keeps each as a
			// Comment.
			v.addElement( "" );
			v.addElement( "#---------------------------------" );
			v.addElement( "# " + sSection );
			v.addElement( "#---------------------------------" );
			v.addElement( "" );
		}

		protected final void addComment( Vector v, String sComment )
		{
			v.addElement( "" );
			v.addElement( "# " + sComment );
		}

		protected final void addOption( Vector v, OptionKey key, boolean b )
		{
			addOption( v, key, ( b ? "true" : "false" ) );
		}

		protected final void addOption( Vector v, OptionKey key, String value )
		{
			addOption( v, key, null, value );
		}

		protected final void addOption( Vector v, OptionKey key, String subkey, String value )
		{
			// Builds the layout parseLine reads back: key K, subkey "ACQ" and value "x" give
			// "K[ACQ]|x", and a null subkey gives "K|x". A null value is appended as the text
			// "null".
			StringBuffer buf = new StringBuffer();
			buf.append( key.toString() );
			if (subkey != null) buf.append( '[' ).append( subkey ).append( ']' );
			buf.append( DELIMITER ).append( value );
			v.add( buf.toString() );
		}

		public void prepareForGc()
		{
		}

		/**
		 * @param list Vector which we should add the default macros into
		 */
		protected void addDefaultMacros( Vector list )
		{
			// Adds a "Macros" section, then one block for each of F1 to F12 with no modifier and
			// then with ALT, CTRL and SHIFT, 48 keys in all.
			addSectionComment( list, "Macros" );
			
			addDefaultMacro( list, OptionKey.F1_KEY  );
			addDefaultMacro( list, OptionKey.F2_KEY  );
			addDefaultMacro( list, OptionKey.F3_KEY  );
			addDefaultMacro( list, OptionKey.F4_KEY  );
			addDefaultMacro( list, OptionKey.F5_KEY  );
			addDefaultMacro( list, OptionKey.F6_KEY  );
			addDefaultMacro( list, OptionKey.F7_KEY  );
			addDefaultMacro( list, OptionKey.F8_KEY  );
			addDefaultMacro( list, OptionKey.F9_KEY  );
			addDefaultMacro( list, OptionKey.F10_KEY );
			addDefaultMacro( list, OptionKey.F11_KEY );
			addDefaultMacro( list, OptionKey.F12_KEY );

			addDefaultMacro( list, OptionKey.ALT_F1_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F2_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F3_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F4_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F5_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F6_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F7_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F8_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F9_KEY  );
			addDefaultMacro( list, OptionKey.ALT_F10_KEY );
			addDefaultMacro( list, OptionKey.ALT_F11_KEY );
			addDefaultMacro( list, OptionKey.ALT_F12_KEY );

			addDefaultMacro( list, OptionKey.CTRL_F1_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F2_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F3_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F4_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F5_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F6_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F7_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F8_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F9_KEY  );
			addDefaultMacro( list, OptionKey.CTRL_F10_KEY );
			addDefaultMacro( list, OptionKey.CTRL_F11_KEY );
			addDefaultMacro( list, OptionKey.CTRL_F12_KEY );

			addDefaultMacro( list, OptionKey.SHIFT_F1_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F2_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F3_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F4_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F5_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F6_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F7_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F8_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F9_KEY  );
			addDefaultMacro( list, OptionKey.SHIFT_F10_KEY );
			addDefaultMacro( list, OptionKey.SHIFT_F11_KEY );
			addDefaultMacro( list, OptionKey.SHIFT_F12_KEY );
		}

		private void addDefaultMacro( Vector v, OptionKey key )
		{
			// value stays empty, so each key gets a generic line with an empty value after any
			// per-program subkey lines.
			String value = "";
			// The subkey strings and their macro texts equal the per-program constants further
			// down, e.g. ACQ's F1 matches milacqDefaultMacros.F1_KEY; keys without a branch, such
			// as F8, get only the empty generic line.
			if (key == OptionKey.F1_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%o" );
				addOption( v, key, "CAT",  "%ALT+g%c" );
				addOption( v, key, "SER",  "%ALT+g%c" );
				addOption( v, key, "CIRC", "%ALT+g%d%h" );
				addOption( v, key, "ILL",  "%ALT+g%d%h" );
			}
			else if (key == OptionKey.F2_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%c" );
				addOption( v, key, "CAT",  "%ALT+g%q" );
				addOption( v, key, "SER",  "%ALT+g%o" );
				addOption( v, key, "CIRC", "%ALT+g%c" );
				addOption( v, key, "ILL",  "%ALT+g%c" );
			}
			else if (key == OptionKey.F3_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%s%p" );
				addOption( v, key, "CAT",  "%ALT+g%u" );
				addOption( v, key, "SER",  "%ALT+g%n" );
				addOption( v, key, "CIRC", "%ALT+g%h" );
				addOption( v, key, "ILL",  "%ALT+g%h" );
			}
			else if (key == OptionKey.F4_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%a%u" );
				addOption( v, key, "CAT",  "%ALT+g%r" );
				addOption( v, key, "SER",  "%ALT+g%g" );
			}
			else if (key == OptionKey.F5_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%i" );
				addOption( v, key, "CAT",  "%ALT+g%l" );
				addOption( v, key, "SER",  "%ALT+g%a" );
			}
			else if (key == OptionKey.F6_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%u" );
				addOption( v, key, "CAT",  "%ALT+g%d" );
				addOption( v, key, "SER",  "%ALT+g%d" );
				addOption( v, key, "CIRC", "%ALT+g%d%i" );
				addOption( v, key, "ILL",  "%ALT+g%d%i" );
			}
			else if (key == OptionKey.F7_KEY)
			{
				addOption( v, key, "ACQ",  "%ALT+g%v" );
				addOption( v, key, "SER",  "%ALT+g%i" );
				addOption( v, key, "CIRC", "%ALT+g%d%d" );
				addOption( v, key, "ILL",  "%ALT+g%d%d" );
			}
			else if (key == OptionKey.F9_KEY)
			{
				addOption( v, key, "CIRC", "%ALT+g%d%c" );
				addOption( v, key, "ILL",  "%ALT+g%d%c" );
			}
			else if (key == OptionKey.SHIFT_F6_KEY)
			{
				addOption( v, key, "CIRC", "%ALT+g%n" );
				addOption( v, key, "ILL",  "%ALT+g%n" );
			}
			else if (key == OptionKey.SHIFT_F8_KEY)
			{
				addOption( v, key, "CIRC", "%ALT+g%d%f" );
				addOption( v, key, "ILL",  "%ALT+g%d%f" );
			}
			
			// Written after the subkey lines, but parseLine keeps an entry at the position of its
			// first line, so this does not move the entry.
			addOption( v, key, value );
		}

		/**
		 * Put default values for program-specific macros into this options object
		 */
		public void putDefaultMacros()
		{
			// Each program name selects one constant set, with pairs of programs sharing a set;
			// any other name changes nothing. Values go through putValue, so for
			// application-specific keys they land under the AppContext subkey. Nothing is saved
			// here.
			String programName = AppContext.getAppContext().getProgramName();
			if (programName.equals( "milacq" ))
			{
				putValue( OptionKey.F1_KEY, milacqDefaultMacros.F1_KEY );
				putValue( OptionKey.F2_KEY, milacqDefaultMacros.F2_KEY );
				putValue( OptionKey.F3_KEY, milacqDefaultMacros.F3_KEY );
				putValue( OptionKey.F4_KEY, milacqDefaultMacros.F4_KEY );
				putValue( OptionKey.F5_KEY, milacqDefaultMacros.F5_KEY );
				putValue( OptionKey.F6_KEY, milacqDefaultMacros.F6_KEY );
				putValue( OptionKey.F7_KEY, milacqDefaultMacros.F7_KEY );
			}
			else if (programName.equals( "milcat" ) || programName.equals( "miladmin" ))
			{
				putValue( OptionKey.F1_KEY, milcatDefaultMacros.F1_KEY );
				putValue( OptionKey.F2_KEY, milcatDefaultMacros.F2_KEY );
				putValue( OptionKey.F3_KEY, milcatDefaultMacros.F3_KEY );
				putValue( OptionKey.F4_KEY, milcatDefaultMacros.F4_KEY );
				putValue( OptionKey.F5_KEY, milcatDefaultMacros.F5_KEY );
				putValue( OptionKey.F6_KEY, milcatDefaultMacros.F6_KEY );
			}
			else if (programName.equals( "milser" ) || programName.equals( "milmm" ))
			{
				putValue( OptionKey.F1_KEY, milserDefaultMacros.F1_KEY );
				putValue( OptionKey.F2_KEY, milserDefaultMacros.F2_KEY );
				putValue( OptionKey.F3_KEY, milserDefaultMacros.F3_KEY );
				putValue( OptionKey.F4_KEY, milserDefaultMacros.F4_KEY );
				putValue( OptionKey.F5_KEY, milserDefaultMacros.F5_KEY );
				putValue( OptionKey.F6_KEY, milserDefaultMacros.F6_KEY );
				putValue( OptionKey.F7_KEY, milserDefaultMacros.F7_KEY );
			}
			else if (programName.equals( "milcirc" ) || programName.equals( "milill" ))
			{
				putValue( OptionKey.F1_KEY, milcircDefaultMacros.F1_KEY );
				putValue( OptionKey.F2_KEY, milcircDefaultMacros.F2_KEY );
				putValue( OptionKey.F3_KEY, milcircDefaultMacros.F3_KEY );
				putValue( OptionKey.F6_KEY, milcircDefaultMacros.F6_KEY );
				putValue( OptionKey.F7_KEY, milcircDefaultMacros.F7_KEY );
				putValue( OptionKey.F9_KEY, milcircDefaultMacros.F9_KEY );
				putValue( OptionKey.SHIFT_F6_KEY, milcircDefaultMacros.SHIFT_F6_KEY );
				putValue( OptionKey.SHIFT_F8_KEY, milcircDefaultMacros.SHIFT_F8_KEY );
			}
		}

		/**
		 * These strings equal the ACQ subkey values in addDefaultMacro, key for key.
		 */
		private static class milacqDefaultMacros
		{
			public static final String F1_KEY = "%ALT+g%o";
			public static final String F2_KEY = "%ALT+g%c";
			public static final String F3_KEY = "%ALT+g%s%p";
			public static final String F4_KEY = "%ALT+g%a%u";
			public static final String F5_KEY = "%ALT+g%i";
			public static final String F6_KEY = "%ALT+g%u";
			public static final String F7_KEY = "%ALT+g%v";
		}

		private static class milcatDefaultMacros
		{
			public static final String F1_KEY = "%ALT+g%c";
			public static final String F2_KEY = "%ALT+g%q";
			public static final String F3_KEY = "%ALT+g%u";
			public static final String F4_KEY = "%ALT+g%r";
			public static final String F5_KEY = "%ALT+g%l";
			public static final String F6_KEY = "%ALT+g%d";
		}

		private static class milserDefaultMacros
		{
			public static final String F1_KEY = "%ALT+g%c";
			public static final String F2_KEY = "%ALT+g%o";
			public static final String F3_KEY = "%ALT+g%n";
			public static final String F4_KEY = "%ALT+g%g";
			public static final String F5_KEY = "%ALT+g%a";
			public static final String F6_KEY = "%ALT+g%d";
			public static final String F7_KEY = "%ALT+g%i";
		}

		private static class milcircDefaultMacros
		{
			public static final String F1_KEY = "%ALT+g%d%h";
			public static final String F2_KEY = "%ALT+g%c";
			public static final String F3_KEY = "%ALT+g%h";
			public static final String F6_KEY = "%ALT+g%d%i";
			public static final String F7_KEY = "%ALT+g%d%d";
			public static final String F9_KEY = "%ALT+g%d%c";
			public static final String SHIFT_F6_KEY = "%ALT+g%n";
			public static final String SHIFT_F8_KEY = "%ALT+g%d%f";
		}

		static Class classForName( String className )
		{
			try
			{
				// Turns the checked ClassNotFoundException into a NoClassDefFoundError so the
				// listener methods can resolve the class inline.
				return Class.forName( className );
			}
			catch( ClassNotFoundException e )
			{
				throw new NoClassDefFoundError( e.getMessage() );
			}
		}

		protected void addChangeListener(ChangeListener l)
		{
			// changeListenerClass is filled on first use and reused; add, remove and fireChange
			// all register and match listeners under this one Class object.
			m_ListenerList.add( (changeListenerClass == null ? 
				(changeListenerClass = classForName("javax.swing.event.ChangeListener")) : 
					changeListenerClass), l );
		}

		protected void removeChangeListener(ChangeListener l)
		{
			m_ListenerList.remove( (changeListenerClass == null ? 
				(changeListenerClass = classForName("javax.swing.event.ChangeListener")) : 
					changeListenerClass), l );
		}

		protected void fireChange()
		{
			ChangeEvent c = new ChangeEvent(this);
			Object[] listeners = m_ListenerList.getListenerList();
			// getListenerList returns alternating type and listener entries, so the loop steps by
			// two from the last pair and notifies listeners in reverse order of registration,
			// passing each the same event with this object as its source.
			for (int i = listeners.length-2; i>=0; i-=2)
			{
				if (listeners[i]==(changeListenerClass == null ? 
					(changeListenerClass = classForName("javax.swing.event.ChangeListener")) : 
						changeListenerClass))
				{
					ChangeListener cl = (ChangeListener)listeners[i+1];
					cl.stateChanged(c);
				}
			}
		}
}

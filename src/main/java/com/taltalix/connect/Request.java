package com.taltalix.connect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
	The class which packages up Map() objects in a manner
	understandable by the server.

	<p>Proposed use is simply:

	<pre><code>
		Request req = new Request( target );

		req.put("key1", "value1");    // put string <key1, value1>
		req.put("key2", list1);       // put string list <key2, list1>

		Response resp = sendRequest(req); // calls ApplicationContext method
	</code></pre>

*/
public class Request
{
	// external state
	private Map<String,String> headers;
	private String target;
	private Map strings;
	private Map lists;
	private List messageList;
	private String hexKey;
	private byte[] hexValue;
	private String binKey;
	private byte[] binValue;

	// internal state
	private String encoding = "III";

	// build an empty request to send to a target
	public Request() {
	}

	// build a request without "anything" in it
	public Request(String target) {
		this.target = target;
	}

	// Construct a request to send to a target with a map.
	public Request(String target, Map values) {

		this(target);

		// This constructor creates strings eagerly and copies the entries of values, so later
		// changes to the caller's map are not seen.
		strings = new HashMap(5);

		if (values != null) {
			strings.putAll(values);
		}
	}

	public void setHeader( String name, String value )
	{
		// Null names are ignored. Order is insertion order, and re-putting a name replaces its
		// value but keeps its position.
		if( name == null ) return;
		if( headers == null ) {
			headers = new LinkedHashMap<String,String>();
		}
		headers.put( name, value );
	}

	public Iterable<Map.Entry<String,String>> getHeaders()
	{
		// Values are trimmed, and headers whose value is null or blank are dropped. The caller
		// gets a fresh copy each time.
		Map<String,String> nonEmptyHeaders = new LinkedHashMap<String,String>();

		if( headers != null ) {
			for( Map.Entry<String,String> entry : headers.entrySet() ) {
				String value = nullToEmpty( entry.getValue() ).trim();
				if( value.length() > 0 ) {
					nonEmptyHeaders.put( entry.getKey(), value );
				}
			}
		}

		return nonEmptyHeaders.entrySet();
	}

	private static String nullToEmpty( String s ) {
		return (( s != null ) ? s : "" );
	}

	// set the object which knows where we're going
	public void setTarget(String target) {
		this.target = target;
	}

	// get the object which knows where we're going
	public String getTarget() {
		return target;
	}

	// put a one or two-state value in the map
	public void put(Object key, boolean b) {
		put(key, b ? "true" : "false");
	}

	// put a string-ized integer in the map
	public void put(Object key, int n) {
		put(key, String.valueOf(n));
	}

	// put a string in the map
	public void put(Object key, String value) {
		if (strings == null) {
			strings = new HashMap(5);
		}
		// Null is stored as "", so write still emits "key=".
		strings.put(key, (value != null ? value : ""));
	}

	// put a list in the map
	public void put(Object key, List value) {
		if (lists == null) {
			// Hashtable rejects null keys and values.
			lists = new Hashtable(3);
		}
		lists.put(key, value);
	}

	/**
		Set this so a whole list of messages can be sent as one atomic change.
	*/
	public void setMessageList(List list)
	{
		messageList = list;
	}

	/**
	 * Only one hex field and one binary field exist; a second call replaces the first.
	 */
	public void putHex( String key, byte[] value )
	{
		hexKey = key;
		hexValue = value;
	}
	
	public void putBin( String key, byte[] value )
	{
		binKey = key;
		binValue = value;
	}

	/**
	 * Strings are checked before lists, so a key present in both loses only its string. Hex and
	 * binary fields are not affected.
	 */
	public Object remove( Object key )
	{
		if( (strings != null) && strings.containsKey( key ) ) {
			return strings.remove( key );
		}
		if( (lists != null) && lists.containsKey( key ) ) {
			return lists.remove( key );
		}
		return null;
	}

	public boolean containsKey( String key ) {
		if( (strings != null) && strings.containsKey( key ) ) {
			return true;
		}
		if( (lists != null) && lists.containsKey( key ) ) {
			return true;
		}
		return false;
	}

	// sink the map to bytes when basic browsing
	public void write(ProtocolMethod method, ByteWriter writer)
	{
		String separator = method.getSeparator();

		writer.write( method.getBegin() );
		// For GET with target x and a=1 this gives "?target=x&a=1&&". For POST it gives
		// "begin=\ntarget=x\na=1\nend=\n".
		if (method == ProtocolMethod.POST) {
			writer.write( separator );
		}
		write( separator, writer );
		writer.write( method.getEnd() );
		writer.write( separator );
	}

	// dump out multi-line version of request
	public void write(String separator, ByteWriter writer)
	{
		// put the target string
		writer.write("target");
		writer.write("=");
		// The target, like every key below, is written without encoding; only values are encoded.
		writer.write(target);
		writer.write( separator );

		// put the strings
		if( strings != null ) {
			// HashMap order, so the order of fields on the wire is not fixed.
			Iterator i = strings.keySet().iterator();
			while( i.hasNext() )
			{
				Object key = i.next();
				String value = strings.get(key).toString();

				writer.write( key.toString() );

				writer.write("=");
				// In a GET request an ampersand or equals sign in a value would split the field.
				writer.write( separator.equals( "&" )
					? encode( value, encoding ).replace( "&", "%26" ).replace( "=", "%3D" )
					: encode( value, encoding ) );
				writer.write( separator );
			}
		}

		// put the lists
		if (lists != null) {
			Iterator i = lists.keySet().iterator();
			while (i.hasNext()) {
				Object key = i.next();
				List value = (List) lists.get(key);

				writer.write(key.toString());

				writer.write("=");
				writer.write("__listbegin__");
				writer.write( separator );

				Iterator j = value.iterator();
				while (j.hasNext()) {
					Object obj = j.next();
					// Null elements are skipped entirely. An empty list still sends both markers.
					if (obj != null) {
						writer.write(encode(obj.toString(), encoding));
						writer.write( separator );
					}
				}
				writer.write("__listend__");
				writer.write( separator );
			}
		}

		// put the message list
		if (messageList != null) {
			writer.write("mesglist");
			writer.write("=");
			writer.write("__mesglistbegin__");
			writer.write( separator );
			Iterator i = messageList.iterator ();
			while (i.hasNext ()) {
				Object obj = i.next ();
				if (obj != null) {
					writer.write (encode (obj.toString (), encoding));
					writer.write( separator );
				}
			}
			writer.write ("__mesglistend__");
			writer.write( separator );
		}

		// put the hex
		if( (hexKey != null) && (hexValue != null) )
		{
			writer.write( hexKey );
			writer.write("=");
			writer.write("__hexbegin__");
			writer.write( separator );
			
			// These lines are already hex digits, so they are written without encoding.
			List list = encode( hexValue );
			Iterator i = list.iterator();
			while( i.hasNext() )
			{
				Object obj = i.next();
				if (obj != null) {
					writer.write( obj.toString() );
					writer.write( separator );
				}
			}
	
			writer.write("__hexend__");
			writer.write( separator );
		}
		
		// put the binary
		if( (binKey != null) && (binValue != null) )
		{
			writer.write( binKey );
			writer.write("=");
			writer.write("__binbegin__");
			// The byte count shares the line with the begin marker, ahead of the raw bytes.
			writer.write( String.valueOf( binValue.length ) );
			writer.write( separator );
			
			try {
				writer.write( binValue );
			} catch( IOException exc ) {
				// A write failure aborts the request; the end marker is not written.
				throw new IllegalStateException( "binary payload could not be written", exc );
			}
	
			writer.write("__binend__");
			writer.write( separator );
		}
	}

	// pretty-print the map to bytes
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Request[");
		buf.append(target);
		buf.append("]\n");
		buf.append("==============================");
		if (strings != null) {
			buf.append("\nstrings:");
			buf.append(strings);
		}
		if (lists != null) {
			buf.append("\nlists:");
			buf.append(lists);
		}
		if (messageList != null) {
			buf.append("\nmesglist:");
			buf.append(messageList);
		}
		if (hexKey != null) {
			buf.append("\nhexKey:");
			buf.append(hexKey);
		}
		if (binKey != null) {
			buf.append("\nbinKey:");
			buf.append(binKey);
		}

		buf.append("\n");

		return buf.toString();
	}

	/**
		Sets the encoding for the values in this object.
		<p>The value "III" means to use the built-in standard encoding.
	*/
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
		Replaces all special characters with a % sign and
		two uppercase hex digits.
	*/
	public static String encode(String s)
	{
		// Null becomes "", matching how put stores null values.
		if( s == null ) {
			return "";
		}

		int len = s.length();
		StringBuffer buf = new StringBuffer( len );
		for( int i = 0; i < len; ++i ) {
			char c = s.charAt(i);
			if( c == ' ' ) {
				buf.append("%20");
			} else if( c == '%' ) {
				buf.append("%25");
			} else if( c == '+' ) {
				buf.append("%2B");
			} else if( c == '\033' ) {
				buf.append("%1B");
			} else if( c == '#' ) {
				buf.append("%23");
			} else if( c == '\n' ) {
				buf.append("%0A");
			} else if( c == '\r' ) {
				buf.append("%0D");
			} else {
				buf.append( c );
			}
		}
		return buf.toString();
	}

	/**
		Encodes the given string so that it is protocol safe (through URL encoding).
	*/
	public static String encode(String s, String encoding)
	{
		// Null or "III" selects the built-in escaping above. Any other name goes through
		// URLEncoder, which writes a space as "+", and an unknown name falls back to the built-in
		// escaping.
		if( (encoding == null) || (encoding == "III") ) {
			return encode(s);   // special-case for the built-in encoding
		}

		try {
			return URLEncoder.encode(s, encoding);
		} catch(UnsupportedEncodingException e) {
			return encode(s);   // special-case for invalid encoding passed in
		}
	}

	public static List encode( byte[] bytes )
	{
		List lines = new ArrayList();
		StringBuffer buf = new StringBuffer( 160 );
		int len = bytes.length;
		for( int i = 0; i < len; ++i ) {
			int n = bytes[ i ];
			// Java bytes are signed; adding 256 maps -128..-1 to 128..255. For example, -1 gives
			// 255, which becomes "ff".
			if( n < 0 ) {
				n += 256;
			}
			String sHex = Integer.toHexString( n );
			// Pads to two digits, for example 10 becomes "0a".
			if( sHex.length() == 1 ) {
				buf.append( '0' );
			}
			buf.append( sHex );
			if( (i + 1) % 80 == 0 )
			{
				lines.add( buf.toString() );
				buf.setLength( 0 );
			}
		}
		if( buf.length() > 0 ) {
			lines.add( buf.toString() );
		}
		return lines;
	}
}

/*
 * Holds the key/value pairs of a server reply in a Hashtable-backed Map and builds them from the
 * reply's text lines in create. Plain lines become String values, list blocks become Vectors of
 * lines, and binary blocks become Vectors of byte arrays, each block running until its end marker.
 * Message-list blocks are kept only when a Parser turns them into a value. The typed getters read
 * from the same map and fall back to a default when the stored value has another type, and the
 * binary encoding is a static setting shared by every create call.
 */
package com.taltalix.common.connect;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class represents a structure of values returned by the server.
 */
public class Response implements Map
{
	/**
	 * Hashtable rejects null keys and values, so a put with either throws NullPointerException.
	 */
	private Map m_map = new Hashtable();

	public static final String LIST_BEGIN = "__listbegin__";
	public static final String LIST_END = "__listend__";

	public static final String MESGLIST_BEGIN = "__mesglistbegin__";
	public static final String MESGLIST_END = "__mesglistend__";

	// bin data
	public static final String BIN_BEGIN = "__binbegin__";
	public static final String BIN_END = "__binend__";

	/**
	 * Null until setBinaryEncoding is called; while null, create converts binary lines with the
	 * platform default charset.
	 */
	private static String BINARY_ENCODING;

	public String getString(String key, String dflt)
	{
		Object value = get(key);
		return (value instanceof String ? (String)value : dflt);
	}

	public int getInt(String key, int dflt)
	{
		int n = dflt;
		// Only String values are parsed: for example "12" yields 12, while "x" or a List yields
		// dflt.
		Object value = get(key);
		if(value instanceof String)
		{
			try {
				n = Integer.parseInt((String)value);
			}
			catch(NumberFormatException nfExc) {}
		}
		return n;
	}

	public List getList(String key)
	{
		Object value = get(key);
		return (value instanceof List ? (List)value : null);
	}

	public boolean statusOK()
	{
		// True only when "status" maps to exactly the String "ok"; a missing key compares "" and
		// gives false.
		return (getString("status", "").equals("ok"));
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Response[");
		buf.append(m_map);
		buf.append("]");
		return buf.toString();
	}

	/**
	 * This interface is a simple callback parser.
	 */
	public interface Parser
	{
		public Object parse(String key, String groupId, List lines);
	}

	// ------------- Map interface -------------------------------------------------------------------------------

	public void clear()
	{
		m_map.clear();
	}

	public boolean containsKey(Object key)
	{
		return m_map.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return m_map.containsValue(value);
	}

	public Set entrySet()
	{
		return m_map.entrySet();
	}

	public boolean equals(Object o)
	{
		return m_map.equals(o);
	}

	public Object get(Object key)
	{
		return m_map.get(key);
	}

	public int hashCode()
	{
		return m_map.hashCode();
	}

	public boolean isEmpty()
	{
		return m_map.isEmpty();
	}

	public Set keySet()
	{
		return m_map.keySet();
	}

	public Object put(Object key, Object value)
	{
		return m_map.put(key, value);
	}

	public void putAll(Map map)
	{
		m_map.putAll(map);
	}

	public Object remove(Object key)
	{
		return m_map.remove(key);
	}

	public int size()
	{
		return m_map.size();
	}

	public Collection values()
	{
		return m_map.values();
	}

	private static String getBinaryEncoding()
	{
		return BINARY_ENCODING;
	}

	/**
	 * Set the encoding used for binary data. The JRE on the particular platform must have the named
	 * charset available.
	 *
	 * The <code>Response</code> class uses this encoding to turn the lines of binary data from the
	 * server into byte arrays.
	 *
	 * @param encoding The string representing the encoding. If not set (null), the platform's default
	 * charset is used.
	 */
	public static void setBinaryEncoding(String encoding)
	{
		BINARY_ENCODING = encoding;
	}

	/* --------------------------------------------------------------------
	 *  static helper
	 * -------------------------------------------------------------------- */

	public static Response create(List lines)
	{
		return create(lines, null);
	}

	public static Response create(List lines, Parser parser)
	{
		int i;
		int cnt = lines.size();

		String line;
		String key, value;
		int index;
		List list;
		Response response = new Response();

		for(i=0; i<cnt; i++)
		{
			line = (String)lines.get(i);
			// Lines are read in order: "begin=" is skipped and "end=" stops parsing early, so any
			// later lines are ignored, and a line without '=' is dropped.
			if(line.equals("begin="))
				continue;

			if(line.equals("end="))
				return response;

			else if((index = line.indexOf('=')) > -1)
			{
				// Only the first '=' splits key from value, so "a=b=c" gives key "a" and value
				// "b=c".
				key = line.substring(0, index);
				value = line.substring(index + 1);

				// list
				if(value.indexOf(LIST_BEGIN) > -1)
				{
					int listCnt = -1;
					// A count after an '=' in the value, as in "__listbegin__=3", only sizes the
					// Vector; a non-numeric count throws NumberFormatException.
					if((index = value.indexOf('=')) > -1)
						listCnt = Integer.parseInt(value.substring(index + 1));

					list = new Vector(listCnt > 0 ? listCnt : 10);
					// The inner loop advances the shared index i, so the outer loop resumes after
					// the end marker; without a marker the block runs to the last line.
					for(i++; i<cnt; i++)
					{
						line = (String)lines.get(i);
						if(line.equals(LIST_END))
							break;
						list.add(line);
					}
					response.put(key, list);
				}

				// mesglist
				else if(value.indexOf(MESGLIST_BEGIN) > -1)
				{
					int listCnt = -1;
					if((index = value.indexOf('=')) > -1)
						listCnt = Integer.parseInt(value.substring(index + 1));

					list = new Vector(listCnt > 0 ? listCnt : 10);
					for(i++; i<cnt; i++)
					{
						line = (String)lines.get(i);
						if(line.equals(MESGLIST_END))
							break;
						list.add(line);
					}

					// Without a parser, or when it returns null, the collected block is discarded.
					if(parser != null)
					{
						Object obj = parser.parse(key, MESGLIST_BEGIN, list);
						if(obj != null)
							response.put(key, obj);
					}
				}

				// binary data
				else if(value.indexOf(BIN_BEGIN) > -1)
				{
					int listCnt = -1;
					if((index = value.indexOf('=')) > -1)
						listCnt = Integer.parseInt(value.substring(index + 1));

					String encoding = getBinaryEncoding();

					list = new Vector();
					for(i++; i<cnt; i++)
					{
						line = (String)lines.get(i);
						if(line.equals(BIN_END))
							break;
						if(encoding != null)
						{
							try {
								// A line whose conversion throws is skipped silently, so the
								// Vector may hold fewer entries than there were lines.
								list.add(line.getBytes(encoding));
							}
							catch(Exception e) {}
						}
						else
							list.add(line.getBytes());
					}
					response.put(key, list);
				}

				// Single Value
				else
					response.put(key, value);
			}
		}
		return response;
	}
}

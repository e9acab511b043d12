package com.taltalix.common.connect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents a structure of submitted parameters.
 */
public class Request
{
	private String target;
	private Map strings; // Strings
	private Map lists; // Lists of Objects
	private List messageList; // List of Strings

	private String hexKey;
	private byte[] hexValue;

	// binary data
	private String binKey;
	private byte[] binValue;

	public Request(String target)
	{
		this.target = target;
	}

	public String getTarget()
	{
		return target;
	}

	/**
	 * Places a boolean value for the specified key. The value is stored internally as a String.
	 * They come back out as Strings.
	 */
	public void put(Object key, boolean b)
	{
		put(key, b ? "true" : "false");
	}

	/**
	 * Places an int value for the specified key. The value is stored internally as a String.
	 * They come back out as Strings.
	 */
	public void put(Object key, int n)
	{
		put(key, String.valueOf(n));
	}

	public void put(Object key, String value)
	{
		if(strings == null)
			strings = new HashMap(5);
		strings.put(key, value!=null ? value : "");
	}

	/**
	 * Places a List under the specified key.
	 */
	public void put(Object key, List value)
	{
		if(lists == null)
			lists = new Hashtable(3);
		lists.put(key, value);
	}


	/**
	 * Sets a generic List of Strings, written as the message list.
	 */
	public void setMessageList(List list)
	{
		messageList = list;
	}

	/**
	 * Registers bytes that are written hex encoded under the given key.
	 */
	public void putHex(String key, byte[] value)
	{
		hexKey = key;
		hexValue = value;
	}

	/**
	 * Registers raw binary data that is written unencoded under the given key.
	 */
	public void putBin(String key, byte[] value)
	{
		binKey = key;
		binValue = value;
	}

	public Object remove(Object key)
	{
		if(strings != null && strings.containsKey(key))
			return strings.remove(key);
		else if(lists != null && lists.containsKey(key))
			return lists.remove(key);
		else
			return null;
	}

	public boolean containsKey(String s)
	{
		if(strings != null && strings.containsKey(s))
			return true;
		else if(lists != null && lists.containsKey(s))
			return true;
		else
			return false;
	}

	/**
	 * Writes this request to the given ByteWriter based on the given method.
	 */
	public void write(ProtocolMethod method, ByteWriter writer)
	{
		String separator = method.getSeparator();

		writer.write(method.getBegin());
		if(method == ProtocolMethod.POST)
			writer.write(separator);
		write(separator, writer);
		writer.write(method.getEnd());
		writer.write(separator);
	}

	/**
	 * Writes this request to the given ByteWriter using the given separator.
	 */
	public void write(String separator, ByteWriter writer)
	{
		// Target
		writer.write("target");
		writer.write("=");
		writer.write(target);
		writer.write(separator);

		// Strings
		if(strings != null)
		{
			Iterator i = strings.keySet().iterator();
			while(i.hasNext())
			{
				Object key = i.next();
				Object value = strings.get(key);
				String valueString = value.toString();
				writer.write(key.toString());
				writer.write("=");
				writer.write(encode(valueString, separator.equals("&")));
				writer.write(separator);
			}
		}

		// Lists
		if(lists != null)
		{
			Iterator i = lists.keySet().iterator();
			while(i.hasNext())
			{
				Object key = i.next();
				List list = (List)lists.get(key);
				writer.write(key.toString());
				writer.write("=");
				writer.write(Response.LIST_BEGIN);
				writer.write(separator);
				Iterator j = list.iterator();
				while(j.hasNext())
				{
					Object obj = j.next();
					if(obj != null)
					{
						writer.write(encode(obj.toString(), separator.equals("&")));
						writer.write(separator);
					}
				}
				writer.write(Response.LIST_END);
				writer.write(separator);
			}
		}

		// Message List
		if(messageList != null)
		{
			writer.write("mesglist");
			writer.write("=");
			writer.write(Response.MESGLIST_BEGIN);
			writer.write(separator);
			Iterator i = messageList.iterator();
			while(i.hasNext())
			{
				Object obj = i.next();
				if(obj != null)
				{
					writer.write(encode(obj.toString(), separator.equals("&")));
					writer.write(separator);
				}
			}
			writer.write(Response.MESGLIST_END);
			writer.write(separator);
		}

		// Hex
		if(hexKey != null && hexValue != null)
		{
			writer.write(hexKey);
			writer.write("=");
			writer.write("__hexbegin__");
			writer.write(separator);

			List list = encode(hexValue);

			Iterator i = list.iterator();
			while(i.hasNext())
			{
				Object obj = i.next();
				if(obj != null)
				{
					writer.write(obj.toString());
					writer.write(separator);
				}
			}
			writer.write("__hexend__");
			writer.write(separator);
		}

		// Bin
		// just the one value
		if(binKey != null && binValue != null)
		{
			writer.write(binKey);
			writer.write("=");
			writer.write(Response.BIN_BEGIN);
			writer.write(String.valueOf(binValue.length));
			writer.write(separator);

			try {
				writer.write(binValue);
			}
			catch(IOException exc) {
				exc.printStackTrace();
			}
			writer.write(Response.BIN_END);
			writer.write(separator);
		}
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Request[");
		buf.append(target);
		buf.append("]\n");
		buf.append("==============================");

		if(strings != null)
		{
			buf.append("\nstrings:");
			buf.append(strings);
		}

		if(lists != null)
		{
			buf.append("\nlists:");
			buf.append(lists);
		}

		if(messageList != null)
		{
			buf.append("\nmesglist:");
			buf.append(messageList);
		}

		if(hexKey != null)
		{
			buf.append("\nhexKey:");
			buf.append(hexKey);
		}

		// Bin
		if(binKey != null)
		{
			buf.append("\nbinKey:");
			buf.append(binKey);
		}

		buf.append("\n");
		return buf.toString();
	}

	// ----------------- static helpers ------------------------------------

	/**
	 * Encodes a given String for transmission over this protocol, where &amp;s are not encoded
	 */
	public static String encode(String s)
	{
		return encode(s, false);
	}

	/**
	 * Encodes a given String for transmission over this protocol
	 */
	public static String encode(String s, boolean bEncodeAmp)
	{
		if(s == null)
			return "";

		int len = s.length();
		StringBuffer buf = new StringBuffer(len);
		for(int i=0; i<len; i++)
		{
			char c = s.charAt(i);
			if(c == ' ')
				buf.append("%20");
			else if(c == '%')
				buf.append("%25");
			else if(bEncodeAmp && c == '&')
				buf.append("%26");
			else if(c == '+')
				buf.append("%2B");
			else if(c == 27)
				buf.append("%1B");
			else if(c == '#')
				buf.append("%23");
			else if(c == '\n')
				buf.append("%0A");
			else if(c == '\r')
				buf.append("%0D");
			else
				buf.append(c);
		}

		return buf.toString();
	}

	/**
	 * Encodes the given raw bytes in a format suitable for sending across the wire.
	 * The end result is a list of Strings that can be thrown into the request protocol.
	 */
	public static List encode(byte[] bytes)
	{
		List lines = new ArrayList();
		StringBuffer buf = new StringBuffer(160); // room for 80 bytes as two hex digits each
		int len = bytes.length;
		int i = 0;
		for(; i<len; i++)
		{
			// Converts bytes to positive ints & back to hex format
			int n = (int)bytes[i];
			if(n < 0)
				n += 256;

			String sHex = Integer.toHexString(n);
			if(sHex.length() == 1)
				buf.append('0');
			buf.append(sHex);

			// goes with the 160 above concerning buffer lengths, add these in groups of 80 hex 'numbers'
			if((i + 1) % 80 == 0)
			{
				lines.add(buf.toString());
				buf.setLength(0);
			}
		}
		// Adds any bits of extra "numbers" that are required for last line of bytes
		if(buf.length() > 0)
			lines.add(buf.toString());

		return lines;
	}
}

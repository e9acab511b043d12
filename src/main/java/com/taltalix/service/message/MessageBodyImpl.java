/*
 * Keeps message values in three in-memory hash maps for scalars, string lists and blobs. Each
 * single-key setter removes the key from the other two maps. getValue searches scalars, then
 * lists, then blobs. The typed getters accept a value that already has the wanted type; otherwise
 * they parse the scalar's string form and fall back to the default when it is absent or cannot be
 * parsed. Properties are stored as an XML string scalar.
 */
package com.taltalix.service.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Basic implementation of the {@link com.taltalix.service.message.MessageBody} interface.
 * All of the data within the message is stored in memory.
 *
 * 
 */
public class MessageBodyImpl implements MessageBody
{
    private Map<String,Object> m_scalars;
    private Map<String, List<String>> m_lists;
    private Map<String,MessageBlob> m_blobs;
    protected MessageBodyImpl()
    {
        m_scalars = new HashMap<String,Object>();
        m_lists = new HashMap<String,List<String>>();
        m_blobs = new HashMap<String,MessageBlob>();
    }
    /**
     * Empties all three maps, leaving the body as it was when first constructed.
     */
    protected void clear()
    {
    	m_scalars.clear();
    	m_lists.clear();
    	m_blobs.clear();
    }
    public Object getValue(String key)
    {
        Object value = m_scalars.get(key);
        if (value == null) {
        	value = m_lists.get(key);
        }
        if (value == null) {
        	value = m_blobs.get(key);
        }
        return value;
    }
    public Set<String> getKeys()
    {
    	// When lists or blobs hold any keys, the union is built in a new set. Otherwise the scalar
    	// key view is returned wrapped read-only.
    	Set<String> stringKeys = m_scalars.keySet();
    	if ((m_lists != null && !m_lists.isEmpty())
    			|| (m_blobs != null && !m_blobs.isEmpty())) {
        	Set<String> keys = new HashSet<>(stringKeys);
        	if (m_lists != null) {
        		keys.addAll(m_lists.keySet());
        	}
        	if (m_blobs != null) {
        		keys.addAll(m_blobs.keySet());
        	}
            return keys;
    	}
    	return Collections.unmodifiableSet(stringKeys);
    }
    public boolean getBoolean(String key, boolean dflt)
    {
        Object value = getValue(key);
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();

        // Only the text "true", in any letter case, gives true. Any other scalar that is present,
        // such as "yes" or "1", gives false. The default applies only when no scalar exists under
        // key.
        String s = getString(key, null);
        return s != null ? s.equalsIgnoreCase("true") : dflt;
    }
    public int getInt(String key, int dflt)
    {
        Object value = getValue(key);
        if (value instanceof Integer)
            return ((Integer)value).intValue();
        // Values set by setInt are stored as Integer and return at the check above. A string "42"
        // parses to 42, while "4.2" or a key held only as a list leaves the default.
        int n = dflt;
        String s = getString(key, null);
        if (s != null) {
            try {
                n = Integer.parseInt(s);
            } catch (NumberFormatException e) {}
        }
        return n;
    }
    public long getLong(String key, long dflt)
    {
        Object value = getValue(key);
        if (value instanceof Long)
            return ((Long)value).longValue();
        // setLong stores a String, so setLong(k, 7L) is read back by parsing "7" here rather than
        // through the Long check.
        long l = dflt;
        String s = getString(key, null);
        if (s != null) {
            try {
                l = Long.parseLong(s);
            } catch (NumberFormatException e) {}
        }
        return l;
    }
    public short getShort(String key, short dflt)
    {
        Object value = getValue(key);
        if (value instanceof Short)
            return ((Short)value).shortValue();
        short l = dflt;
        String s = getString(key, null);
        if (s != null) {
            try {
                l = Short.parseShort(s);
            } catch (NumberFormatException e) {}
        }
        return l;
    }
    public float getFloat(String key, float dflt)
    {
        Object value = getValue(key);
        if (value instanceof Float)
            return ((Float)value).floatValue();
        // setFloat and setDouble also store strings, so values set through them are always read
        // back by parsing.
        float f = dflt;
        String s = getString(key, null);
        if (s != null) {
            try {
                f = Float.parseFloat(s);
            } catch (NumberFormatException e) {}
        }
        return f;
    }
    public double getDouble(String key, double dflt)
    {
        Object value = getValue(key);
        if (value instanceof Double)
            return ((Double)value).doubleValue();
        double d = dflt;
        String s = getString(key, null);
        if (s != null) {
            try {
                d = Double.parseDouble(s);
            } catch (NumberFormatException e) {}
        }
        return d;
    }
    public BigDecimal getBigDecimal(String key, BigDecimal dflt)
    {
        Object value = getValue(key);
        if (value instanceof BigDecimal)
            return (BigDecimal)value;
        BigDecimal d = dflt;
        String s = getString(key, null);
        if (s != null) {
            try {
                d = new BigDecimal(s);
            } catch (NumberFormatException e) {}
        }
        return d;
    }
    public String getString(String key, String dflt)
    {
        // Reads scalars only and converts them with toString, so a list or blob under key yields
        // the default.
        Object value = m_scalars.get(key);
        return ( value != null ) ? value.toString() : dflt;
    }
    public List<String> getStrings(String key)
    {
        // Returns the stored list itself, so changes to it alter the body; appendString depends on
        // this.
        return m_lists.get(key);
    }
    public MessageBlob getBlob(String key)
    {
        return m_blobs.get(key);
    }
    public Map<String,Object> getScalarMap(String prefix)
    {
        Map<String,Object> values = new HashMap<String,Object>();
        Iterator<String> keysIter = m_scalars.keySet().iterator();
        while(keysIter.hasNext()) {
            String key = keysIter.next();
            // The prefix is stripped from the returned keys, so with prefix "p." a scalar "p.x"
            // comes back as "x".
            if(key.startsWith(prefix)) {
                values.put(key.substring(prefix.length()), m_scalars.get(key));
            }
        }
        return values;
    }
    public Properties getProperties(String key) {
        Properties prop = new Properties();
        Object value = m_scalars.get(key);
        // An absent or empty scalar yields an empty Properties. Parse failures are printed, and
        // the Properties object is returned with whatever it holds at that point.
        String xmlProp = value != null ? value.toString() : "";
        try {
        	if ((xmlProp != null) && (xmlProp.length() > 0)) {
                InputStream is = new ByteArrayInputStream(xmlProp.getBytes("UTF-8"));
                prop.loadFromXML(is);
        	}
        } catch (Exception e) {
			e.printStackTrace();
		}
        return prop;
    }
    public void setBoolean(String key, boolean value)
    {
        setScalar(key, value ? Boolean.TRUE : Boolean.FALSE);
    }
    public void setInt(String key, int value)
    {
        // Stored as an Integer, unlike setLong, setFloat and setDouble, which store text.
        setScalar(key, new Integer(value));
    }
    public void setLong(String key, long value)
    {
        setScalar(key, String.valueOf(value));
    }
    public void setFloat(String key, float value)
    {
        setScalar(key, String.valueOf(value));
    }
    public void setDouble(String key, double value)
    {
        setScalar(key, String.valueOf(value));
    }
    public void setBigDecimal(String key, BigDecimal value)
    {
        setScalar(key, value);
    }
    public void setString(String key, String value)
    {
        setScalar(key, value);
    }
    public void setStrings(String key, List<String> values)
    {
        setList(key, values);
    }
    public void appendString(String key, String value)
    {
    	List<String> list = getStrings(key);
        if (list == null) {
            list = new ArrayList<String>();
            // The new list is registered before the add, so the value lands in the stored list.
            setStrings(key, list);
        }
        list.add(value);
    }
    public void setScalarMap(String prefix, Map<String,Object> values)
    {
        // copy the values, renamed with the given prefix, into a new map that replaces m_scalars
        Map prefixedMap = new HashMap<String,Object>();
        Iterator<String> keysIter = values.keySet().iterator();
        while (keysIter.hasNext()) {
            String key = keysIter.next();
            // Keys already held as lists or blobs are not removed here, unlike in setScalar.
            prefixedMap.put( (prefix != null ? prefix : "") + key, values.get(key) );
        }
        m_scalars = prefixedMap;
    }
    public void setProperties(String key, Properties prop) {
        // collects each written byte as a character
        OutputStream output = new OutputStream() {
        	private StringBuilder string = new StringBuilder();
			// Keeps each byte as one char from 0 to 255, so the original bytes can be recovered
			// exactly by encoding the text as ISO-8859-1.
			@Override
			public void write(int b) throws IOException { this.string.append((char)(b & 0xFF) ); }
			@Override
			public String toString() { return this.string.toString(); }
		};
		if (prop != null) {
			try {
				prop.storeToXML(output, "");
				// storeToXML writes UTF-8 bytes. Re-encoding the collected chars as ISO-8859-1
				// restores those bytes, and decoding them as UTF-8 gives the correct text, so a
				// two-byte character such as é comes back as one character. A null prop stores
				// nothing and leaves any existing value in place.
				setScalar(key, new String(output.toString().getBytes("ISO-8859-1"), "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {output.close();} catch (IOException e) {e.printStackTrace();}
	}
	
    public void setBlob(String key, MessageBlob blob)
    {
        // A blob replaces any scalar or list under the same key, in the same way as setScalar and
        // setList.
        m_blobs.put(key, blob);
        m_scalars.remove(key);
        m_lists.remove(key);
    }
    ///////////////////////////////////////////////////
    // Convenience methods
    ///////////////////////////////////////////////////
    protected void setScalar(String key, Object value)
    {
        // Removing the key from the other maps keeps getValue's scalar-first search from returning
        // an outdated list or blob.
        m_scalars.put(key, value);
        m_lists.remove(key);
        m_blobs.remove(key);
    }
    protected void setList(String key, List<String> value)
    {    	
        m_lists.put(key, value);
        m_scalars.remove(key);
        m_blobs.remove(key);
    }
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
    	buf.append(getClass().getName());
    	buf.append("[");
    	// Keys are sorted so the output order does not depend on hash order.
    	List<String> keys = new ArrayList<>(getKeys());
    	Collections.sort(keys);
    	for (String key : keys)
    	{
    		buf.append("\n");
    		buf.append(key);
    		buf.append("=");
    		buf.append(getValue(key));
    	}
    	buf.append("\n");
    	buf.append("]");
    	return buf.toString();
    }
}

/*
 * Describes a keyed message payload that holds scalar values, string lists and blobs. The typed
 * getters take a default for keys that are absent. Scalar maps move groups of keys that share a
 * prefix, and Properties are carried as a single keyed value.
 */
package com.taltalix.service.message;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface MessageBody
{
	public Object getValue(String key);
	public Set<String> getKeys();
	public boolean getBoolean(String key, boolean dflt);
	public int getInt(String key, int dflt);
	public float getFloat(String key, float dflt);
	public double getDouble(String key, double dflt);
	public BigDecimal getBigDecimal(String key, BigDecimal dflt);
	public long getLong(String key, long dflt);
	public short getShort(String key, short dflt);
	public String getString(String key, String dflt);
	public List<String> getStrings(String key);
	public MessageBlob getBlob(String key);
	public Properties getProperties(String key);
	public Map<String,Object> getScalarMap(String prefix);
	
	public void setBoolean(String key, boolean value);
	public void setInt(String key, int value);
	public void setFloat(String key, float value);
	public void setDouble(String key, double value);
	public void setBigDecimal(String key, BigDecimal value);
	public void setLong(String key, long value);
	public void setString(String key, String value);
	public void setStrings(String key, List<String> values);
	/**
	 * Adds one value to the string list under key and creates the list when none exists.
	 */
	public void appendString(String key, String value);
	/**
	 * Stores each map entry under the prefix followed by the entry's own key.
	 */
	public void setScalarMap(String prefix, Map<String,Object> values);
	public void setBlob(String key, MessageBlob blob);
    public void setProperties(String key, Properties prop);
}

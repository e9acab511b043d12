package com.taltalix;

import java.util.HashMap;
import java.util.Map;

// 
// WARNING: MAKE SURE TO MODIFY 'CLONE' AS MEMBERS ARE ADDED
// 
public class iiidatasource implements java.util.Map, Cloneable {

    /**
    * Map object.
    *
    */
	private java.util.Map m_Map = getDefaultMap();

	public iiidatasource() {
	}
	 
    /**
 	*
 	* Adds all of the items in the specified data source to this data source.  If both
 	* contain the same key, this one is overridden with the setting in the specified data source.
 	*
 	*/
	public void addAll(iiidatasource source) {
		// Keys already present here are overwritten by the source's values.
		if( source != null )
			this.putAll(source.m_Map);
	}

    /**
 	*
 	* Return a default HashMap.  This method should be overridden to return your desired
 	* instance of a MAP.
 	*
 	*/
 	protected Map getDefaultMap() {
 		return new java.util.HashMap();
 	}
 	
	public void clear() {
		m_Map.clear();
	}

	public boolean containsKey(Object key) {
		return m_Map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return m_Map.containsValue(value);
	}

	public java.util.Set entrySet() {
		return m_Map.entrySet();
	}	

	public boolean equals(Object o) {
		// Delegates to the inner map, so this equals any Map holding the same entries.
		return m_Map.equals(o);
	}
	 	
	public Object get(Object key) {
		return m_Map.get(key);
	}
	
	public int hashCode() {
		return m_Map.hashCode();
	}

	public boolean isEmpty() {
		return m_Map.isEmpty();
	}	

	public java.util.Set keySet() {
		return m_Map.keySet();
	}	
	
	public Object put(Object key, Object value) {
		return m_Map.put(key,value);
	}	

	public void putAll(java.util.Map t) {
		m_Map.putAll(t);
	}
	
	public Object remove(Object key) {
		return m_Map.remove(key);
	}	


	public int size() {
		return m_Map.size();
	}	

	public java.util.Collection values() {
		return m_Map.values();
	}	
 
	public synchronized Object clone() {
		iiidatasource source = null;
		try {
			source = (iiidatasource) super.clone();
			if( source.m_Map != null ) {
				// Assumes getDefaultMap returns a HashMap; an override returning another Map type
				// makes clone throw ClassCastException. The copy is shallow, so keys and values
				// are shared.
				source.m_Map = (Map)((HashMap)source.m_Map).clone(); 
			}
		}
		catch( CloneNotSupportedException cns ) {
			cns.printStackTrace();
		}
		return source;
	}
}

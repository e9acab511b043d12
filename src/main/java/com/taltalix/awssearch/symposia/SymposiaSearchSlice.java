package com.taltalix.awssearch.symposia;

import com.taltalix.awssearch.SearchSlice;

import java.util.HashMap;
import java.util.Map;

/**
 * Symposia search slice implementation
 */
public enum SymposiaSearchSlice implements SearchSlice
{

	COMMUNITY("H", "Community"),
	COLLECTION("G", "Collection"),
	SUBJECT("D", "Subject"),
	TITLE("T", "Title"),
	CREATOR("A", "Creator"),
	FULL_TEXT("F", "Full Text"),
	NAME("N", "Name"),
	EMAIL("E", "Email"),
	PUBLIC("PUBLIC", "Public"),
	READER("READER", "Reader"),
	FORMAT("FORMAT", "Format")
	;

	/**
	 * The lookup is keyed by the short slice name, not the enum constant name. Names must stay
	 * unique, or a later constant replaces an earlier one in this map.
	 */
	private static final Map<String,SymposiaSearchSlice> BY_NAME = new HashMap<>();
		                                        
	static {
		SymposiaSearchSlice[] allSlices = SymposiaSearchSlice.values();
		for(SymposiaSearchSlice slice : allSlices) {
			BY_NAME.put(slice.getName(), slice);
		}
	}

	// slice name
	private String m_sName;

	// slice description
	private String m_sDescription;

	/**
	 * Create slice
	 *
	 * @param sName			name
	 * @param sDescription	description
	 */
	SymposiaSearchSlice(String sName, String sDescription)
	{
		m_sName = sName;
		m_sDescription = sDescription;
	}
	
	// obtain mapped SymposiaSearchSlice based on searchBy name
		public static SymposiaSearchSlice getByName(String name) {
			// This returns null for a null name or an unknown one. Matching is case-sensitive.
			if(name!=null) {
				return BY_NAME.get(name);
			}
			else {
				return null;
			}
		}
		
	/**
	 * Get slice name
	 *
	 * @return		name
	 */
	public String getName()
	{
		return m_sName;
	}

	/**
	 * Get description
	 *
	 * @return		description
	 */
	public String getDescription()
	{
		return m_sDescription;
	}

}

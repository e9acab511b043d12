package com.taltalix.record2.symposia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 	A class to denote the role a member has toward a record.
 */
public enum SymposiaRole implements Serializable {
	READ('1', "READ"),
	SUBMIT('2', "SUBMIT"),
	REVIEW('3', "REVIEW"),
	EDIT('4', "EDIT"),
	PUBLISH('5', "PUBLISH");
	
	/**
	 * Both maps are filled in the static block after all constants exist. Tags and codes must stay
	 * unique, or a later constant overwrites an earlier one and the earlier one can no longer be
	 * found.
	 */
	private static final Map<Character, SymposiaRole> BY_TAG = new HashMap<Character, SymposiaRole>();
	private static final Map<String, SymposiaRole> BY_CODE = new HashMap<String, SymposiaRole>();

	// the tag used in the persistence store
	private char m_cTag;
	// and the string code uses for indexing by string
	private String m_sCode; 
	
	static {
		for (SymposiaRole role : values()) {
			BY_TAG.put(role.getTag(), role);
			BY_CODE.put(role.getCode(), role);
		}
	}

	SymposiaRole(char cTag, String sCode) {
		m_cTag = cTag;
		m_sCode = sCode;
	}

	/**
	 * get the Member Role constant by using the character tag representing the role.
	 * @param cTag - the character used to mark the Member Role in the database
	 * @return - the constant representing the Member Role.
	 */
	public static SymposiaRole getByTag(char cTag) {
		// An unknown tag returns null rather than throwing, so callers must check the result.
		return (BY_TAG.get(cTag));
	}

	/**
	 * Get the Member Role constant by using the code used to mark it in the System Configuration listing.
	 * @param sCode - a String representing the code used to mark this role throughout the system.
	 * @return - the constant.
	 */
	public static SymposiaRole getByCode(String sCode) {
		// A null code returns null, as does any code not in the table.
		return ((sCode != null) ? BY_CODE.get(sCode) : null);
	}
	
	/**
	 * Retrieve the character tag used to represent this role in the database.
	 * @return - a character tag used to represent this role in the database.
	 */
	public char getTag() {
		return (m_cTag);
	}
	
	/**
	 * Retrieve the string code used in the system configuration.
	 * @return - a string code used in the system configuration.
	 */
	public String getCode() {
		return (m_sCode);
	}

	/**
	 * This returns the code, which currently equals the constant's name.
	 */
	public String toString() {
		return (getCode());
	}
}

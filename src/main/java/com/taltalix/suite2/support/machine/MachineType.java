/*
 * A machine role identified by a string code. Eight codes are predefined as constants, and
 * equality and hashing use the code alone, so an instance parsed from text equals the matching
 * constant. It parses comma-separated codes from strings or from the NODEROLES setting, and joins
 * sets back into that form.
 */
package com.taltalix.suite2.support.machine;

import com.google.common.base.Joiner;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MachineType
{
	public final static MachineType SDA = new MachineType("sda");
	public final static MachineType APP = new MachineType("app");
	public final static MachineType DS = new MachineType("ds");
	public final static MachineType LUCENE = new MachineType("lucene");
	public final static MachineType RDBMS = new MachineType("rdbms");
	public final static MachineType BACKUP = new MachineType("backup");
	public final static MachineType ENCORE = new MachineType("encore");
	public final static MachineType DSSLAVE = new MachineType("dsslave");
	
	private static final MachineType[] knownTypes = new MachineType[] {
		SDA, APP, DS, LUCENE, RDBMS, BACKUP, ENCORE, DSSLAVE
	};
	
	private String code;
	
	private MachineType(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Comparison is by code only, so fromCsvString("app") contains an instance equal to APP.
		if (o!=null && (o instanceof MachineType)) {
			return code.equals(((MachineType) o).getCode());
		}
		return false;
	}
	@Override
	public int hashCode()
	{
		return code.hashCode();
	}
	@Override
	public String toString()
	{
		return code;
	}

	
	public static Set<MachineType> fromEnvironment()
	{
		// NODEROLES is read first as a system property and then as an environment variable. If it
		// is absent from both, the result is an empty set.
		String nodeRoles = getenv("NODEROLES");
		if (nodeRoles == null) {
			return Collections.emptySet();
		}
		return fromCsvString(nodeRoles);
	}
	private static String getenv(String key)
	{
		String v = System.getProperty(key);
		if (v != null) {
			return v;
		}
		return System.getenv(key);
	}

	public static Set<MachineType> fromCsvString(String csvCodes)
	{
		Set<MachineType> typeSet = new LinkedHashSet<MachineType>();
		if (csvCodes != null) {
			// Tokens are not trimmed, so "app, ds" yields " ds", which does not equal DS. Empty
			// tokens are skipped, unknown codes are kept, and duplicates collapse while the first
			// order is kept.
			String[] tokens = csvCodes.split(",");
			for (String token : tokens) {
				if (!token.isEmpty()) {
					MachineType type = new MachineType(token);
					typeSet.add(type);
				}
			}
		}
		return typeSet;
	}
	
	public static String toCsvString(Set<MachineType> typeSet)
	{
		// The joiner uses toString, which is the code, so this reverses fromCsvString for codes
		// without commas. A null element throws NullPointerException.
		return Joiner.on(",").join(typeSet);
	}
	

	
	/**
	 * Enumerate compile-time set of known types.
	 */
	public static Set<MachineType> getKnownMachineTypes()
	{
		// Each call returns new instances in a fresh set, in the order of the knownTypes array, so
		// callers may modify the result freely.
		Set<MachineType> typeSet = new LinkedHashSet<MachineType>();
		for (MachineType m : knownTypes) {
			typeSet.add(new MachineType(m.code));
		}
		return typeSet;
	}
	
	
}

/*
 * Pairs a code string with a label, where the code may hold several segments split by a delimiter
 * that defaults to a dot. Equality and hashing use the code alone. The static sort orders a copy
 * of a list by label.
 */
package com.taltalix.enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class EnumEntry implements Serializable {
	private String code;
	private String label;
	private String codeDelimiter;

	public EnumEntry() {
		codeDelimiter = ".";
	}

	public EnumEntry(String code, String label) {
		this(code, label, ".");
	}

	public EnumEntry(String code, String label, String codeDelimiter) {
		this.code = code;
		this.label = label;
		this.codeDelimiter = codeDelimiter;
	}

	public String toString() {
		return code + ": " + label;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Pattern.quote makes the delimiter literal, so "." splits only on dots, not on any character:
	 * "12.a" gives ["12", "a"]. With a null delimiter the whole code is the single element.
	 */
	public String[] extractCodeDetails() {
		if (codeDelimiter != null) {
			return code.split(Pattern.quote(codeDelimiter));
		} else {
			return new String[]{code};
		}
	}

	public String extractPrimaryCode() {
		return extractCodeDetails()[0];
	}

	public boolean hasPrimaryCode(String primaryCode) {
		return extractPrimaryCode().equals(primaryCode);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Only the code takes part in equality; label and delimiter are ignored, matching hashCode
	 * below.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if ((obj instanceof EnumEntry)) {
			EnumEntry enumEntry= (EnumEntry) obj;
			return enumEntry.getCode().equals(getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 31 + code.hashCode();
		return hash;
	}

	/**
	 * Sorts a new ArrayList, so the caller's list keeps its order. Labels compare lexically and
	 * case-sensitively.
	 */
	public static List<EnumEntry> sort(List<EnumEntry> enumEntry) {

		List<EnumEntry> sortedList= new ArrayList<EnumEntry>(enumEntry);
		Collections.sort(sortedList,new Comparator<EnumEntry>() {
			@Override
			public int compare(EnumEntry list1, EnumEntry list2) {
			 return list1.getLabel().compareTo(list2.getLabel());
			}
		});

		return sortedList;

	}

}

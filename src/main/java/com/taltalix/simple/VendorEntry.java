/*
 * Value object for a vendor, holding a code, a description and a record number. Constructors and
 * setters store an empty string in place of a null code or description. Natural ordering and
 * equality use the code and then the description, case-sensitively, and ignore recnum.
 * getComparator offers case-insensitive orderings by code or by description, and an ordering by
 * record number.
 */
package com.taltalix.simple;

import java.util.Comparator;

public class VendorEntry implements Comparable<VendorEntry> { 
	
	String code;
	String description; 
	int recnum;
	
	private static final Comparator<VendorEntry> compareByCode = new java.util.Comparator<VendorEntry>() {
		public int compare(VendorEntry o1, VendorEntry o2) {
			// Identity shortcut: the same String object compares as 0 without calling
			// compareToIgnoreCase.
			if(o1.code == o2.code) {
				return 0;
			}
			// Case-insensitive, so "abc" and "ABC" compare as 0 here even though equals treats
			// them as different.
			return o1.code.compareToIgnoreCase(o2.code);
		}
	};
	
	private static final Comparator<VendorEntry> compareByDesc = new java.util.Comparator<VendorEntry>() {
		public int compare(VendorEntry o1, VendorEntry o2) {
			if(o1.description == o2.description) {
				return 0;
			}
			return o1.description.compareToIgnoreCase(o2.description);
		}
	};
	
	private static final Comparator<VendorEntry> compareByRecnum = new java.util.Comparator<VendorEntry>() {
		public int compare(VendorEntry o1, VendorEntry o2) {
			// Example: recnum 3 against 7 gives -4, so 3 sorts first; the default -1 sorts before
			// every record number that is zero or higher.
			return o1.recnum - o2.recnum;
		}
	};
	
	public VendorEntry () {
		this.code = "";
		this.description = "";
		// -1 means no record number is set.
		this.recnum = -1;
	}
	
	public VendorEntry (String key, String value) {
		if(key!=null) {
			this.code = new String(key);
		}
		else {
			this.code = "";
		}
		if(value!=null) {
			this.description = new String(value);
		}
		else {
			this.description = "";
		}
		this.recnum = -1;
	}
	
	public VendorEntry (String key, String value, int recnum) {
		if(key!=null) {
			this.code = new String(key);
		}
		else {
			this.code = "";
		}
		if(value!=null) {
			this.description = new String(value);
		}
		else {
			this.description = "";
		}
		this.recnum = recnum;
	}
	
	public boolean equals(Object o) {
		if(null == o) return false;
		// Entries with the same code and description are equal even when their recnum values
		// differ.
		return this == o || code.compareTo(((VendorEntry)o).code)==0 && description.compareTo(((VendorEntry)o).description)==0;
	}
	
	public int hashCode() {
		// Built from the same two fields as equals, so equal entries share a hash.
		return 31 * code.hashCode() + description.hashCode();
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		if(code==null) {
			this.code = "";
		}
		else {
			this.code = code;
		}
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		if(description==null) {
			this.description = "";
		}
		else {
			this.description = description;
		}
	}
	
	public int getRecnum() {
		return recnum;
	}

	public void setRecnum(int recnum) {
		this.recnum = recnum;
	}

	public String toString() {
		return "VendorEntry[recnum=" + recnum + ", code=" + code + ", description=" + description + "]";
	}
	
	public String toDisplayString () {
		// The code is padded or cut to exactly 5 characters: "ABCDEFG" shows as "ABCDE" and "AB"
		// as "AB   ", followed by two spaces and a tab.
		return String.format("%-5.5s  \t%s", code, description);
	}
	
	public int compareTo(VendorEntry o) {
		// Case-sensitive, so any uppercase letter sorts before every lowercase letter.
		int rc = code.compareTo(o.code);
		if(rc == 0) {
			return description.compareTo(o.description);
		}
		else {
			return rc;
		}
	}
	
	public static enum ComparatorType {BY_CODE, BY_DESC, BY_RECNUM};
  public static Comparator<VendorEntry> getComparator(ComparatorType type) {
    Comparator<VendorEntry> comparator = null;
    
    switch (type) {
      case BY_CODE:
        comparator = compareByCode;
        break;
        
      case BY_DESC:
        comparator = compareByDesc;
        break;
        
      case BY_RECNUM:
        comparator = compareByRecnum;
        break;
        
      default:
        break;
    
    }
    return comparator;
  }
}

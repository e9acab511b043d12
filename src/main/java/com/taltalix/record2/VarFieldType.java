/*
 * Read-only description of a kind of variable-length field: its record type, codes, per-key names
 * and display position.
 */
package com.taltalix.record2;

import java.util.Map;

public interface VarFieldType {
	RecordType getRecordType();

	String getCode();

	String getMarcTag();

	boolean isEnabled();

	Map<String, String> getShortNames();

	Map<String, String> getNames();

	int getDisplayOrder();
	
}

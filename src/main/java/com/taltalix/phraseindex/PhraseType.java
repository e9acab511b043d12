/*
 * Read-only description of a phrase index type: its record type, index tag, display order, and
 * string-keyed maps of singular and plural names.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.RecordType;

import java.util.Map;

public interface PhraseType {
	public RecordType getRecordType();
	public String getIndexTag();
	public int getDisplayOrder();
	public Map<String, String> getNames();
	public Map<String, String> getPluralNames();
}

/*
 * Read-only rule: a record type, a query string, and comments per language.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordType;
import com.taltalix.translation.IIILanguage;

import java.util.Map;

public interface RequestRule {

	RecordType getRecordType();
	String getQuery();
	Map<IIILanguage, String> getComments();

} // interface RequestRule

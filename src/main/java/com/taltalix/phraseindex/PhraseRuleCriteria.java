/*
 * Stores a record type and an index tag in final fields, set only through the static factory and
 * returned as Guava Optionals.
 */
package com.taltalix.phraseindex;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordType;

public class PhraseRuleCriteria {
	private final RecordType recordType;
	private final Character indexTag;
	
	public static PhraseRuleCriteria matchingRecordTypeAndIndexTag(RecordType recordType, char indexTag) {
		return new PhraseRuleCriteria(recordType, indexTag);
	}
	
	private PhraseRuleCriteria(RecordType recordType, Character indexTag) {
		this.recordType = recordType;
		this.indexTag = indexTag;
	}
	
	/**
	 * The char argument is autoboxed, so indexTag() is always present; only a null record type
	 * yields an absent Optional.
	 */
	public Optional<RecordType> recordType() { return Optional.fromNullable(recordType); }
	public Optional<Character> indexTag() { return Optional.fromNullable(indexTag); }
}

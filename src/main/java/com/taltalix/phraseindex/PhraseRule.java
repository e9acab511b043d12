/*
 * Read-only contract for a phrase rule: the criteria it matches, the phrase type it produces, its
 * number and order, a continue flag and a comment.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.RecordType;

public interface PhraseRule {

	public RecordType getRecordType();
	
	public String getVarFieldTypeCode();
	
	public String getMarcTagPattern();
	
	/**
	 * Boxed, so an implementation can return null.
	 */
	public Character getOperation();

	public String getSubFieldList();

	public String getPhraseTypeCode();
	
	public int getRuleNum();

	public boolean isContinue();

	public String getComment();

	public int getDisplayOrder();

}

/*
 * Pairs a phrase index entry with its variable-field data.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.VarFieldData;

public interface PhraseVarFieldData {
	public PhraseIndexEntry getPhraseEntry();
	public VarFieldData getVarFieldData();
}

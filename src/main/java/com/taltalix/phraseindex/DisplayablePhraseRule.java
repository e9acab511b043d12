/*
 * Read-only view of a phrase rule's fields, as returned by PhraseIndexManager.getPhraseRules.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.RecordType;

public interface DisplayablePhraseRule {

    RecordType getRecordType();

    String getVarFieldTypeName();

    String getMarcTagPattern();

    String getSubFields();

    String getPhraseTypeName();
}

/*
 * Read-only view of one phrase index row: the owning record key, index and field-group tags, three
 * type codes, entry text, plus insert-title and linked-bib details.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.RecordKey;

public interface PhraseIndexEntry {

    RecordKey getRecordKey();

    String getIndexTag();

    String getFieldGroupTag();

    int getOccurrence();

    boolean isPermuted();

    int getType1();

    int getType2();

    char getType3();

    String getEntry();

    String getInsertTitle();

    RecordKey getLinkedBibRecordKey();

    String getVarFldEntry();

    int getPhraseRuleCodeNum();

    String getSubfieldList();

    String getOriginalContent();

    String getOperator();

    int getInsertTitleOccurence();

    char getInsertTitleTag();

}

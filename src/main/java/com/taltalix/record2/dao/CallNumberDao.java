/*
 * Call-number lookups: a bib's call number by record key, call-number content and fields by an
 * integer id, and the call-number fields of a given record.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyVarField;
import com.taltalix.record2.VarField;

import java.util.List;

public interface CallNumberDao
{
    String findBibCallNumber(RecordKey bibKey);
    List<String> getBibCallNumberContent(int id);
    List<VarField> getAllUnsuppressedCallNumberFields(int id);
    List<RecordKeyVarField> get_050_090_CallNumberFields(int id);
    List<VarField> getCallNumberFields(Record record);
}

/*
 * Declares a text field holding a record identifier of a settable RecordType, with a check for
 * whether it contains one and a clear operation.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * @exclude
 */
public interface SierraRecIdField {
    JComponent asComponent();
    JTextField asTextField();
    boolean containsRecordID();
    void setRecordType(RecordType recType);
    RecordID getRecordID();
    void clear();
}

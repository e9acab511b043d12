/*
 * Callbacks a record field row sends to its owner: edit, insert, delete and next requests, a
 * context-menu screen location, focus changes and MARC tag changes, plus a query for the field at
 * the caret.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.Point;

public interface SWRecordFieldListener {
    public void editRequested();
    public void deleteVarFieldRequested();
    public void insertVarFieldRequested();
    public void menuRequestedAtScreenLoc(Point posi, RecordElement rele);    
    public void focusLostOnField(RecordElement varField);
    public void focusGainedOnField(RecordElement varField, SWFocusPosition focusPosition);
    public void marcChanged( VarField varField, String updatedTag );
    public VarField getVarFieldAtCaret();
    public void nextRequested();
}

/*
 * Adapts a DigitalItemEditor to the ILSParentEditor interface used by the ILS panel. The editor
 * shows the model's parent record only when that record is a DigitalItemRecord; any other record
 * or no record clears it. Editing and viewing states come from the opcode of the editor's current
 * item record. One editor event ID is redirected to this object's listeners with this object as
 * source.
 */
package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordOp;
import com.taltalix.iiipanel;
import com.taltalix.ils.ILSParentEditor;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import javax.swing.event.EventListenerList;

class SymposiaParentEditor implements ILSParentEditor, recordlistener {
    private DigitalItemEditor editor;
    private ILSModel model;

    protected EventListenerList listenerList = new EventListenerList();

    SymposiaParentEditor() {
        // The listener is attached before startPanel, so events raised while the panel starts are
        // also received.
        editor = new DigitalItemEditor();
        editor.addRecordListener(this);
        editor.startPanel();
    }

    private void setRecord(WorkRec.Parent rec, boolean edit) {
        // Any record that is not a digital item, including null, clears the editor in read-only
        // mode.
        if (rec instanceof DigitalItemRecord)
            editor.setRecord(rec, edit);
        else
            editor.setRecord(null, false);
    }

    public String getID() {
        return "_digitem";
    }

    public void setILSModel(ILSModel model) {
        this.model = model;
    }

    public void setRecord(WorkRec.Parent rec) {
        setRecord(rec, false);
    }

    public iiipanel getEditor() {
        return editor;
    }

    public boolean startEditing(boolean edit) {
        // Without a model the editor is cleared; the method returns true in every case.
        WorkRec.Parent rec = (model != null) ? model.getParentRecord() : null;
        setRecord(rec, edit);
        return true;
    }

    /**
     * Only a save asks the editor to quit and returns its answer; a discard returns true without
     * touching the editor.
     */
    public boolean stopEditing(boolean save) {
        if (save)
            return editor.quit();
        return true;
    }

    public boolean isEditing() {
        Record rec = editor.getItemRecord();
        return (rec != null && rec.getOpcode() == RecordOp.WRITE);
    }

    public boolean isViewing() {
        Record rec = editor.getItemRecord();
        return (rec != null && rec.getOpcode() == RecordOp.READ);
    }

    public void addRecordListener(recordlistener l) {
        listenerList.add(recordlistener.class, l);
    }

    public void removeRecordListener(recordlistener l) {
        listenerList.remove(recordlistener.class, l);
    }

    protected void fireRecordEvent(recordevent e) {
        Object [] listeners = listenerList.getListenerList();
        // EventListenerList stores class and listener in pairs, so the loop starts at the last
        // pair and steps by two, notifying the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==recordlistener.class)
                ((recordlistener)listeners[i+1]).recordAction(e);
        }
    }

    //----- recordlistener methods
    public void recordAction(recordevent e) {
        // Events with any other ID are not passed on.
        int id = e.getID();
        if (id == 11) // pass this event on with this editor as its source
            fireRecordEvent(recordevent.redirect(e, this));
    }
}

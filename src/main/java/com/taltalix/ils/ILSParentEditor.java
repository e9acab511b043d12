package com.taltalix.ils;

import com.taltalix.ILSModel;
import com.taltalix.iiipanel;
import com.taltalix.record.WorkRec;
import com.taltalix.recordlistener;

/**
 * This class is implemented by ILS parent record editors.
 */
public
interface ILSParentEditor
{

    //######################################################################
    //# Implementation
    //######################################################################
    /**
     * Returns this editor's unique identifier. Editors are identified
     * by character sequences, similar to <CODE>Component</CODE>'s names.
     */
    public String getID();

    /**
     * Sets this editor's ILS model.
     */
    public void setILSModel(ILSModel ilsModel);

    /**
     * Sets the record from the specified ILS parent view, which can be
     * null to clear.
     */
    public void setRecord(WorkRec.Parent record);

    /**
     * Return this editor's display component.
     */
    public iiipanel getEditor();

    /**
     * Start editing. The <CODE>edit</CODE> flag indicates if view
     * or edit mode.
     */
    public boolean startEditing(boolean edit);

    /**
     * Stop editing. To cancel, the <CODE>save</CODE> flag should be false.
     */
    public boolean stopEditing(boolean save);

    /**
     * Returns whether this editor is in edit mode.
     */
    public boolean isEditing();

    /**
     * Returns whether this editor is in view mode.
     */
    public boolean isViewing();

    //======================================================================
    /**
     * Adds a{@link recordlistener}
     */
    public void addRecordListener(recordlistener l);

    /**
     * Removes a{@link recordlistener}
     */
    public void removeRecordListener(recordlistener l);

} // interface ILSParentEditor

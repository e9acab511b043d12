package com.taltalix.sierraweb.ui;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.iiiactionmanager;
import com.taltalix.record.WorkRec;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.ReplaceRequest;
import com.taltalix.text.VarField;

import java.awt.Frame;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Provide caret/offset navigation, change notification and search/replace.
 * 
 * Interface to field editor used by Document and other UI elements.
 * This does not include wrapper methods for things like JSplitPane.
 */
public interface RecordEditor extends RecordVerifier.Handler
{

	public abstract JComponent asComponent();
	public void addCaretListener(CaretListener cl);
	public void removeCaretListener(CaretListener cl);

    public VarField getVarField(int nFieldRanking);
	public VarField getFirstVarFieldBeforeGroup(FieldGroup fg);
    public VarField getVarFieldAtCaret();
    public FixField getFixFieldAtCaret();

    public FixField getFixFieldAtCaretDot();

    /**
     * Returns the RecordElement if one is selected, otherwise null.
     * @return A RecordElement, null if non selected, or a RecordElementInfoPc if multiple elements are selected.
     */
    public RecordElement getElementAtCaret();

    public int getCaretPosition();
    public void setCaretPosition(int offset);
    public void moveCaretPosition(int offset);
    public void setSorting(boolean bFlag);

    public void setAllowSortFields(boolean bSort);
    public void setRecord(WorkRec wr);

    public WorkRec getRecord();
    public int getVisibleStart();
	public RecordDocument getRecordDocument();
	
	/**
	 * Displays the list of fields matching the given specs, instead of the full record.
	 * @param specs List of FieldSpecs of Var fields to display.
	 */
	public void setBriefDisplay(List specs);
	public void setBriefDisplay(List specs, boolean restoreExpansions);
	public boolean isBriefDisplay();

	/**
	 * Ensures that any active editor is committed and no longer selected. If
	 * this operation fails, the UI is not updated with the content selected by
	 * the user (nor is the editor focused). In complex cases where this method
	 * returns false, we should keep the current record displayed but remove the
	 * active selection box, returning to the "view" mode instead of the
	 * "inactive edit" mode
	 * 
	 * @return False if editor was unable to successfully commit because validation rules failed.
	 */
	public boolean stopEditing(); //return false on error! -- can't navigate away from edit field until valid!

	public void setEditable(boolean bFlag);
	public boolean isEditable();

	public void setupActions(iiiactionmanager am);
	public void removeActions(iiiactionmanager am);
	public void addPrintData(List m_printData);
	
	//for memory leak detection AFTER actually removing actions from iiiactionmanager
	public void prepareForGc();

	public boolean isOverwriting();
	public boolean isMARCVisible();

	public void replace(ReplaceRequest replaceReq) throws BadLocationException;

    /** Parses field as field spec, inserts it in proper group placed at cursor position.
     * @return VarField inserted or null;
     * @throws BadLocationException When parseVarField didn't create any fields, but not if field was duplicate. */
	public VarField insertField(FieldSpec.Var fspec) throws BadLocationException;

	public void clearSelectedVarFields() throws BadLocationException;

	public int getFieldStart(int offset);
	
	public void setDocument (Document doc);
	public Document getDocument();
	
	public void beep();

	public Frame getTopLevelFrame();

	/**
	 * An implementation of RecordEditor. StyledTextEditor generally can't delete fields,
	 * but sometimes TreeTableEditor wants to delete the field in the Document also.
	 * @return true if TreeTableEditor is allowed to delete this field in the Document also
	 */
	public boolean isAllowDeleteFixFields();
	public void toggleMARC();
	
	/**
	 * Toggles the expanded status of the given element.
	 * @return Number of lines added (or: positive = number of lines now in the document since it expanded) or removed (negative) to accommodate this change.
	 */
	public int toggleExpand(ExpandableField field, int newExpandedFieldCount);
	public void resetView();

	/**
	 * Remove the given FixField from the displayed record, if still possible (i.e., the implementation allows FixField deletion)
	 * @param field FixField item to remove.
	 */
	public void fixFieldDeleted(FixField field);

	/**
	 * Cause the view to update any settings that may have changed in the moneyfmt or other Global Preferences.
	 */
	public void preferencesChanged();


	/**Overrides setEditable/the 'current' view with the given view.  On its own, wouldn't make sense for SW.  Used 
	 * for setting a grid view.
	 * @param fixFieldsShouldBeInGridView true if this record should be in grid view.  False puts it in list.
	 * */
	public void showFixFieldsInGrid(boolean fixFieldsShouldBeInGridView);
	public void setBehindDialog(boolean bFlag);

	

}

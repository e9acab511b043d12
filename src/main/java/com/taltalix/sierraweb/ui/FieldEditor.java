package com.taltalix.sierraweb.ui;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;

import java.awt.event.ActionListener;

/**
 * Editor for a single field of a record.
 */
public interface FieldEditor extends RecordEditor
{

	public void addActionListener(ActionListener al);

	public void removeActionListener(ActionListener al);

	/**
	 * Returns the Document associated with the field's value, if any.
	 * @return null if the field has no specific Document associated with it.
	 */
	public RecordDocument getTargetDocument();

	public void setMoneyFormatter(MoneyFormatter mf);

	public RecordElement getField();
	public void setField(RecordElement field);
	public void setField(FieldSpec.Var fieldSpec, RecordDocument table);
	public void setFieldGroupTag(char fieldGroupTag);
	public RecordElement getOriginalField();
	public void update();

	/** Selects text contents for overwrite */
	public void selectAllForOverwrite();
}

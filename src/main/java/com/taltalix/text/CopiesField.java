package com.taltalix.text;

import com.taltalix.fixflds;

/**
 * Fixed field for Copies.
 * When the record contains multi fields, user-initiated edits are refused
 * and handed to this field's auxiliary editor instead.
 */
public class CopiesField extends FixField
{
	public CopiesField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
		super(parent, offs0, offs1, entry);
	}

	public String toString() {
		return "CopiesField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}

	public boolean canReplace(ReplaceRequest req) {
		// Only user edits while the record holds multi fields are refused, and they go to the
		// auxiliary editor, which is this field.
		if (req.userInitiated && FieldUtils.containsMulti(getRecordDocument())) {
			req.setAuxiliaryEditor(getAuxiliaryEditor());
			return false;
		}
		return super.canReplace(req);
	}

	public ElementEditor getAuxiliaryEditor() {
		return this;
	}
}

/*
 * Shows a read-only, system-generated variable field tagged ';' that names an item record, and
 * lets the user open that item in an editor dialog. edit reads the item ID from subfield a and
 * loads the record for writing. It shows the record in a dialog owned by the enclosing panel. It
 * then rebuilds the field from the record with createField and replaces this field's text if the
 * tag or content changed. createSelector returns a selector that collects only fields of this
 * class.
 */
package com.taltalix.text;

import com.taltalix.ShowRecord;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.iiipanel;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.Container;
import java.util.Map;

import javax.swing.text.BadLocationException;

/**
 * A system-generated, read-only variable field that refers to
 * an item record and lets the user open that item for editing.
 */
public class VolumeItemField extends VarField
{
	private static FieldSpec.Fix ITEM_HOLDINGS_TAG = FieldSpecFactory.getFix("264");
	private static FieldSpec.Fix ITEM_PRICE = FieldSpecFactory.getFix("62");
	private static FieldSpec.Fix ITEM_CREATED = FieldSpecFactory.getFix("83");
	private static FieldSpec.Fix ITEM_STATUS = FieldSpecFactory.getFix("88");
	private static FieldSpec.Fix ITEM_COPY = FieldSpecFactory.getFix("58");
	private static FieldSpec.Var ITEM_SAVE_ITEM = FieldSpecFactory.getVar('7');
	private static Map HoldingsMap;

	public VolumeItemField(RecordElement parent, int offs0, int offs1)
	{
		super(parent, offs0, offs1, false);
		// Not editable in place; changes reach this field only through edit.
		setEditable(false);
	}

	public String toString()
		{ return "VolumeItemField(" + getName() + ") " + getStartOffset() + "," + getEndOffset(); }

	//
	// RecordElement overrides
	//

	public boolean isSystemGenerated()
		{ return true; }

	protected FieldGroupTag createTag(int offs0, int offs1)
	{
		FieldGroupTag tag = super.createTag(offs0, offs1);
		// Shows the field group label on the tag.
		RecordConstants.setFieldGroupDisplay(tag, RecordConstants.ShowFieldGroupLabel);
		return tag;
	}

	public String getAuxiliaryEditName()
		{ return "&Edit Item"; }

	public boolean isAuxiliaryEditAllowed()
		{ return true; }

	public void edit(RecordEditor editor)
	{
		// Beeps and does nothing if auxiliary editing is not allowed; in this class that check
		// always passes.
		if (!isAuxiliaryEditAllowed())
		{
			editor.beep();
			return;
		}

		// With no subfield a there is no item to open, so nothing happens.
		Subfield sfld = FieldUtils.getSubfield(this, 'a');
		if (sfld != null)
		{
			// Subfield a's content is parsed as a record ID, and the item is fetched with write
			// access.
			RecordID itemID = RecordID.getRecordID(sfld.getContent(), true);
			ItemRecord irec = (ItemRecord) WorkRec.getRecord(this, itemID, WorkRec.Op.WRITE);
			iiipanel panel = null;
			Container c = editor.asComponent().getParent();
			// Walks up the component tree to the nearest iiipanel, which owns the dialog; panel
			// stays null if none is found.
			while (c != null)
			{
				if (c instanceof iiipanel)
				{
					panel = (iiipanel) c;
					break;
				}
				c = c.getParent();
			}
			ShowRecord sr = ShowRecord.createEditor(irec); 
			sr.showDialog(panel, irec, "Edit Record");

			// Rebuilt after the dialog closes so it reflects any edits; the item record is closed
			// once it has been read.
			FieldSpec.Var fldSpec = createField(irec);
			irec.close();
			// Update the field only if the item's MARC tag or content changed.
			if (fldSpec.getMARCTag() != this.getMARCTag() ||
				(!fldSpec.getContent().equals(this.getContent())))
			{
				StringBuffer buf = new StringBuffer();
				buf.append(String.valueOf(fldSpec.getMARCTag()));
				buf.append(fldSpec.getMARCIndicator1());
				buf.append(fldSpec.getMARCIndicator2());
				buf.append(fldSpec.getContent());
				int start = getStartOffset();
				int end = getEndOffset();
				// The replacement starts two characters into the field and spans end-start-3
				// characters, keeping the first two characters and the last one; for a field at
				// 10..30 it replaces 12 through 28.
				ReplaceRequest req = new ReplaceRequest(start + 2,
						end-start-3, buf.toString(), false);
				try
					{ getRecordDocument().replace(req); }
				catch (BadLocationException e)
					{ /* nothing to do */ }
			}
		}
	}

	//
	// Static methods
	//

	public static FieldSelector.VarFieldSelector createSelector()
		{ return new ItemFieldSelector(); }

	private static class ItemFieldSelector extends FieldSelector.VarFieldSelector
	{
		/**
		 * Selects variable fields with the ';' tag, the same tag createField gives.
		 */
		private ItemFieldSelector()
			{ super(String.valueOf(';')); }

		public void visitVarField(VarField fld)
		{
			// Of those fields, only VolumeItemField instances are reported as found.
			if (fld instanceof VolumeItemField)
				foundElement(fld);
			return;
		}
	}

	public static FieldSpec.Var createField(ItemRecord irec)
	{
		StringBuffer contentBuf = new StringBuffer();
		// The field content is just the item's record ID name; edit compares the rebuilt content
		// with this field's content.
		contentBuf.append(irec.getRecordID().getName());
		return FieldSpecFactory.getVar(';',contentBuf.toString());

	}
}

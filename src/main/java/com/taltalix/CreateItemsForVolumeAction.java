package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;

import java.awt.event.ActionEvent;

/**
 * Action for creating new item records attached to a volume.
 */
public class CreateItemsForVolumeAction
	extends editrec.RecordAction
{

	/**
	 * Constructs a new CreateItemsForVolumeAction.
	 * @param editor The editrec instance for which this action applies.
	 */
	public CreateItemsForVolumeAction(editrec editor)
	{
		super(editor,
			"create_items",
			"Attach Ne&w Items",
			"Items",
			"Items",
			"create.png");
			
		putValue(SHORT_DESCRIPTION, "Attach New Items");
	}

	/**
	 * Returns true if this is a valid action for the current record.
	 * @param rec The current record being displayed (may be null).
	 */
	public boolean isAvailable(WorkRec rec)
	{
		// Volume support is checked before any look at the record.
		if (!VolumeRecord.isAvailable())
		{
			return false;
		}
		
		if (rec == null)
		{
			return false;
		}
			
		rec.getRecordID();
		// Only volume records offer this action.
		return rec.getRecordType() == RecordType.VOLUME;
	}

	/**
	 * Updates the enabled state of this action.
	 */
	public void updateEnabled()
	{
		WorkRec rec = getRecord();
		// Checks only the record type, not VolumeRecord.isAvailable.
		setEnabled(rec != null &&
			rec.getRecordType() == RecordType.VOLUME);
	}

	/**
	 * Displays a dialog for attaching a new items.
	 * @param e The action event.
	 */
	public void actionPerformed(ActionEvent e)
	{
		ILSModel ilsModel = getEditor().getILSModel();
		if (ilsModel == null)
			return;
		
		WorkRec.Parent parentRec = ilsModel.getParentRecord();
		if (parentRec == null)
		{
			return;
		}
		
		// Replaces the model's parent with the record read by its ID.
		parentRec = (WorkRec.Parent)WorkRec.getRecord(this,
			parentRec.getRecordID(),
			WorkRec.Op.READ);

		// May be null; it becomes the sibling of each new item record.
		WorkRec vrec = ilsModel.getLinkedRecord();
		
		ILSModel newILSModel = new CreateItemModel(vrec);
		// Attributes are copied first so the browse and auto-create settings below override them.
		newILSModel.copyAttributes(ilsModel);
		newILSModel.enableAllowBrowse(false);
		newILSModel.enableAutoCreateNewrecs(true);
		
		ILSPolicy policy = newILSModel.getPolicy();
		policy.setPreferredSummaryType(RecordType.ALL, SummaryType.ITEM);
		// Unlike the checkin action, the summary view is set only for the parent's own record
		// type, with the extra flag false.
		policy.setPreferredParentView(parentRec.getRecordType(),
			ILSModel.SUMMARY_VIEW, false);
		
		newILSModel.setParentRecord(parentRec);
		
		ShowRecord sr = new ShowRecord();
		sr.setILSModel(newILSModel);
		sr.showDialog(getEditor(), parentRec, "Attach New Items");
		
		// Only a linked volume that the dialog changed is prepared for the editor again.
		if ((vrec != null) && (vrec.hasBeenChanged()))
		{
			vrec.prepareForEditor();		
		}		
	}

	/**
	 * Model that links each new item record to the volume as its sibling.
	 */
	private static class CreateItemModel
		extends ILSModel
	{
		private WorkRec im_sibling;

		private CreateItemModel(WorkRec rec)
		{
			im_sibling = rec;
		}
		
		public NewRecordModel createNewRecordModel(RecordType rectype)
		{
			NewRecordModel nrm = super.createNewRecordModel(rectype);
			// Other record types are created without a sibling.
			if (rectype == RecordType.ITEM)
			{
				nrm.setSibling(im_sibling);
			}
			return nrm;
		}
	}
	
}

package com.taltalix;

import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.event.ActionEvent;

/**
 * Action for creating new attached item records.
 */
public class CreateItemsAction
	extends editrec.RecordAction
{

	/**
	 * Constructs a new CreateItemsAction for the given
	 * editrec instance.
	 * @param editor The editrec instance for which this action applies.
	 */
	public CreateItemsAction(editrec editor)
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
		// The holdings feature check comes before any look at the record.
		if (!CheckinRecord.supportsMonoHoldings())
		{
			return false;
		}
		
		if (rec == null)
		{
			return false;
		}
			
		rec.getRecordID();
		// Only checkin records offer this action.
		return rec.getRecordType() == RecordType.CHECKIN;
	}

	/**
	 * Updates the enabled state of this action.
	 */
	public void updateEnabled()
	{
		WorkRec rec = getRecord();
		// Checks only the record type, not supportsMonoHoldings.
		setEnabled(rec != null &&
			rec.getRecordType() == RecordType.CHECKIN);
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
		WorkRec hrec = ilsModel.getLinkedRecord();
		
		ILSModel newILSModel = new CreateItemModel(hrec);
		// Attributes are copied first so the browse and auto-create settings below override them.
		newILSModel.copyAttributes(ilsModel);
		newILSModel.enableAllowBrowse(false);
		newILSModel.enableAutoCreateNewrecs(true);
		
		ILSPolicy policy = newILSModel.getPolicy();
		policy.setPreferredParentView(ILSModel.SUMMARY_VIEW);
		// Shows item summaries for every record type.
		policy.setPreferredSummaryType(RecordType.ALL, SummaryType.ITEM);
		
		newILSModel.setParentRecord(parentRec);
		
		ShowRecord sr = new ShowRecord();
		sr.setILSModel(newILSModel);
		sr.showDialog(getEditor(), parentRec, "Attach New Items");
		
		// Only a linked record that the dialog changed is prepared for the editor again.
		if ((hrec != null) && (hrec.hasBeenChanged()))
		{
			hrec.prepareForEditor();		
		}		
	}
	
	/**
	 * Model that links each new item record to the checkin record as its sibling.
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

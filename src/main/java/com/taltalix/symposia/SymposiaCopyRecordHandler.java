/*
 * Copies Symposia records while keeping their community links. A community copy refuses the root
 * and any community without a parent, then opens and locks the parent for writing. It then lets
 * the base class copy the record and opens a NewRecord editor that reports back through
 * recordAction. Event 7 saves the new community linked to the still-locked parent. A collection
 * copy is linked to the first of its parent communities. m_editor and m_parentCommunity are
 * per-call state that recordAction reads.
 */
package com.taltalix.symposia;

import com.taltalix.CopyRecordAction;
import com.taltalix.NewRecord;
import com.taltalix.NewRecordModel;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.editrec;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

class SymposiaCopyRecordHandler
	extends CopyRecordAction.ParentHandler
	implements recordlistener
{
	private editrec m_editor;
	private CommunityRecord m_parentCommunity;

	SymposiaCopyRecordHandler()
	{
	}

	public WorkRec copyRecord(editrec editor, WorkRec srcRec)
	{
		// Both fields are reset on each call because recordAction uses them while the new
		// community is being created.
		m_editor = editor;
		m_parentCommunity = null;

		if (srcRec instanceof CommunityRecord)
		{
			CommunityRecord community = (CommunityRecord)srcRec;
			if (community.isRoot())
			{
				milmsgbox dlg = new milmsgbox("Copy Record");
				dlg.addMessage(milstring.getInstance().getString(
					"Cannot copy root community."));
				dlg.showDialog(editor);
				return null;
			}

			RecordID parentID = community.getParentCommunity();
			// A parent record number of 0 means the community has no parent to link the copy into.
			if (parentID.getRecordNumber() == 0) // check for top-level community
			{
				milmsgbox dlg = new milmsgbox("Copy Record");
				dlg.addMessage(milstring.getInstance().getString(
					"Current community does not belong to a community."));
				dlg.showDialog(editor);
				return null;
			}

			m_parentCommunity =
				(CommunityRecord)RecordManager.Utils.openWrite(this, parentID);
			// The record is loaded before the lock is checked.
			m_parentCommunity.load();
			if (!m_parentCommunity.isLocked())
			{
				milmsgbox dlg = new milmsgbox("Copy Record");
				dlg.addMessage(milstring.getInstance().getString(
					"Couldn't lock parent community."));
				dlg.showDialog(editor);

				// Every early return closes the parent that was opened for writing.
				m_parentCommunity.close();
				return null;
			}
		}

		WorkRec newRec = super.copyRecord(editor, srcRec);
		if (newRec == null)
		{
			if (m_parentCommunity != null)
				m_parentCommunity.close();
			return null;
		}

		if (srcRec instanceof CommunityRecord)
		{
			NewRecord nr = NewRecord.create(new NewRecordModel(newRec), editor);
			nr.setAllowEdit(true);
			nr.addRecordListener(this);
			nr.createRecord(
				milstring.getInstance().getString("Copy Community"));

			if (!LinkUtils.containsLink(newRec, m_parentCommunity.getRecordID()))
			{
				// If the link to the parent is removed, that means the copy was
				// cancelled.
				newRec = null;
			}

			// The parent stays open and locked until the edit above finishes, then is closed
			// whether or not the copy was kept.
			m_parentCommunity.close();
		}
		else if (srcRec instanceof CollectionRecord)
		{
			CollectionRecord collection = (CollectionRecord)srcRec;
			RecordLink[] communities = collection.getParentCommunities();
			// Only the first parent community is linked; a collection with no parents gets no
			// link.
			if (communities.length > 0)
			{
				Record community = RecordManager.Utils.openRead(
					this, communities[0].getRecordID());
				LinkUtils.linkRecords(community, newRec);
				community.close();
			}
		}

		return newRec;
	}

	public void recordAction(recordevent e)
	{
		switch (e.getID())
		{
		// Event 7 carries the new community as its record and its UpdateHandler as its data.
		case 7:
			{
				CommunityRecord newCommunity = (CommunityRecord)e.getRecord();
				Object data = e.getData();

				if (!(data instanceof UpdateHandler))
				{
					milstring ms = milstring.getInstance();
					milmsgbox dlg = new milmsgbox("Error");
					dlg.addMessage(ms.getString("Cannot create new community:"));
					dlg.addMessage(ms.getString("No update handler was specified!"));
					dlg.showDialog(m_editor);
					return;
				}

				saveNewCommunity(newCommunity, (UpdateHandler)data);
			}
			break;
		default:
			break;
		}
	}

	private boolean saveNewCommunity(
		CommunityRecord newCommunity, UpdateHandler handler)
	{
		// The link is added before the new community is saved, and the parent is saved only if
		// that succeeds. The parent's own save result does not change the returned true.
		if ((m_parentCommunity != null) && m_parentCommunity.isLocked())
		{
			LinkUtils.linkRecords(m_parentCommunity, newCommunity);
			if (!RecordUtils.updateRecord(newCommunity, handler))
				return false;

			RecordUtils.updateRecord(m_parentCommunity, m_editor);
			return true;
		}

		// Something has gone wrong with the parent; deny the save
		milstring ms = milstring.getInstance();
		// The failure is reported through the handler instead of a dialog.
		handler.createFailed(UpdateHandler.Failure.createFailure(newCommunity,
			ms.getString("Couldn't lock parent community.")));
		return false;
	}
}

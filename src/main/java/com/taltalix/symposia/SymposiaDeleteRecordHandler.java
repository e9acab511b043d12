/*
 * Deletes Symposia records while keeping community links consistent. For a community with a
 * parent, it locks the parent and removes its link before the base deletion. Afterwards it either
 * saves the parent or restores the link if the deletion failed. A collection attached to two or
 * more communities is deleted only after the user confirms in a dialog that lists those
 * communities.
 */
package com.taltalix.symposia;

import com.taltalix.DeleteRecordAction;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.editrec;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.stacklayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SymposiaDeleteRecordHandler
	extends DeleteRecordAction.DefaultHandler
{
	SymposiaDeleteRecordHandler()
	{
	}

	public boolean deleteRecord(editrec editor, WorkRec rec)
	{
		CommunityRecord parentCommunity = null;
		if (rec instanceof CommunityRecord)
		{
			CommunityRecord community = (CommunityRecord)rec;
			if (community.isRoot())
			{
				milmsgbox dlg = new milmsgbox("Delete Record");
				dlg.addMessage(milstring.getInstance().getString(
					"Cannot delete root community."));
				dlg.showDialog(editor);
				return false;
			}

			RecordID parentID = community.getParentCommunity();
			// Record number 0 means a top-level community, so no parent is opened or changed.
			if (parentID.getRecordNumber() > 0) // check for top-level community
			{
				parentCommunity = (CommunityRecord)RecordManager.Utils.openWrite(
					this, parentID);
				parentCommunity.load();
				if (!parentCommunity.isLocked())
				{
					milmsgbox dlg = new milmsgbox("Delete Record");
					dlg.addMessage(milstring.getInstance().getString(
						"Couldn't lock parent community."));
					dlg.showDialog(editor);

					parentCommunity.close();
					parentCommunity = null;
					return false;
				}

				// The parent loses its link before the record is deleted, and the change is saved
				// only after the deletion succeeds.
				LinkUtils.removeLink(parentCommunity, rec);
			}
		}

		if (rec instanceof CollectionRecord)
		{
			CollectionRecord collection = (CollectionRecord)rec;
			if (!confirmDeleteCollection(collection, editor))
				return false;
		}

		boolean result = super.deleteRecord(editor, rec);

		if (parentCommunity != null)
		{
			if (result)
			{
				// A failed parent save makes the method return false even though the record is
				// already deleted.
				if (!RecordUtils.updateRecord(parentCommunity, editor))
					result = false;
			}
			else // retain link if record was not deleted
			{
				RecordID[] linkIDs = new RecordID[] { parentCommunity
					.getRecordID() };
				LinkUtils.moveLinks(rec, RecordType.COMMUNITY, linkIDs, 0);
			}

			// The parent opened for writing is closed on every path once it is locked.
			parentCommunity.close();
			parentCommunity = null;
		}

		return result;
	}

	private boolean confirmDeleteCollection(CollectionRecord coll,
		editrec editor)
	{
		RecordLink[] parents = coll.getParentCommunities();
		if (parents.length < 2)
		{
			// No need to confirm if the collection has one parent (or none)
			return true;
		}

		milstring ms = milstring.getInstance();
		milmsgbox dlg = new milmsgbox("Delete Collection",
			milmsgbox.PLAIN_DIALOG);
		dlg.addMessage(
			ms.format(
				"Collection %0 is attached to multiple communities. ",
				new Object[] { coll.getRecordID().getName() }),
				Integer.MAX_VALUE);
			dlg.addMessage(ms.getString("Deleting it will remove it from the following communities:"),
				Integer.MAX_VALUE);
		
		JPanel panel = new JPanel(new stacklayout(3));
		for (int i = 0; i < parents.length; i++)
		{
			RecordLink link = parents[i];
			CommunityRecord comm;
			boolean close = false;
			// Communities not yet saved are read from the link and left open. Saved ones are
			// opened read-only and closed once their title is read.
			if (link.isNewRecord())
				comm = (CommunityRecord)link.getRecord();
			else
			{
				comm =
					(CommunityRecord)RecordManager.Utils.openRead(this, link
						.getRecordID());
				close = true;
			}

			String label = comm.getCommunityTitle();
			// A blank or missing title falls back to the record ID's name.
			if ((label == null) || (label.trim().length() == 0))
				label = comm.getRecordID().getName();

			panel.add(new JLabel(label));

			if (close)
				comm.close();
		}

		dlg.addObjElement(new JScrollPane(panel));
		// Delete is option 0, so only that button confirms; Cancel returns false.
		dlg.addOptButton("&Delete");
		dlg.addOptButton("&Cancel");

		Integer response = (Integer)dlg.showDialog(editor);
		return (response.intValue() == 0);
	}
}

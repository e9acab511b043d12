/*
 * Adds one saved record to a review file that the user picks from a combo box of eligible files.
 * doAdd rejects unsaved records, builds the selector through getReviewFileSelector, shows it in a
 * dialog with Add and Cancel buttons, and asks the BoolManager whether the record key is already
 * in the chosen file before adding it. The chosen file's id is kept in a static field shared by
 * all instances, so the next selector opens with that file preselected. Each failure path shows a
 * warning dialog and returns.
 */
package com.taltalix;

import com.taltalix.bool.BoolManager;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.resources.MessageKey;
import com.taltalix.util.RecordBridge;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

public class AddToReviewFile
{
	private static int preferredReviewFileID = -1;

	private BoolManager getBoolManager()
	{
		// Looks the manager up by the bean name "boolManager" on each call; the cast throws if
		// that bean is of another type.
		RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
		return (BoolManager)beanFinder.findBeanByName( "boolManager" );
	}

	public void doAdd( iiipanel parent, WorkRec rec )
	{
		if ( RecordUtils.isNewRecord( rec ))
		{
			// you must save the record before you can save it to the review file
			milmsgbox errmsg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			errmsg.addMessage(new MessageKey("You must save your record before adding it to a review file."));
			errmsg.showDialog(parent);
			return;
		}
		RecordType recordType = RecordBridge.convertRecordType(rec.getRecordType());
		final JComboBox<ReviewFileWrapper> ReviewFileSelector = getReviewFileSelector(recordType);
		if ( ReviewFileSelector == null )
		{
			milmsgbox errmsg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			errmsg.addMessage(new MessageKey("No valid review file exists."));
			errmsg.showDialog(parent);
			return;
		}
		milmsgbox msgbox = new milmsgbox( new MessageKey("Choose a Review File"), 5 );
		msgbox.setDefaultButton( msgbox.addOptButton( milmsgbox.Buttons.ADD ));
		msgbox.addOptButton( milmsgbox.Buttons.CANCEL );
		msgbox.addObjElement(ReviewFileSelector);
		int nRet = (Integer)msgbox.showDialog( parent );
		if (nRet != 0) return;         // if not OK result then just bail
		ReviewFileWrapper rfw = (ReviewFileWrapper)ReviewFileSelector.getSelectedItem();
		if (rfw == null)
		{
			milmsgbox errmsg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			errmsg.addMessage(new MessageKey("No File Selected."));
			errmsg.showDialog(parent);
			return;
		}
		int id = rfw.getReviewFile().id();
		// The same one-element key list, made of the record type, the record number and an empty
		// string, is used for both the duplicate check and the add.
		List<RecordKey>   rk = Collections.singletonList(new RecordKey (recordType, rec.getRecordNumber(), ""));
		BoolManager boolManager = getBoolManager();
		Collection<RecordKey> existingKeys = boolManager.getMatchingRecordKeys( id, rk );
		if (existingKeys.size() > 0)
		{
			milmsgbox errmsg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			errmsg.addMessage(new MessageKey("Record is already in review file."));
			errmsg.showDialog(parent);
			return;
		}
		// The count is taken before and after the add, and an unchanged count is treated as a
		// failed add. The preferred id is stored before that check, so it changes even when the
		// add fails.
		int count = boolManager.getRecordCount( id );
		boolManager.addToBoolSet(id, rk );
		preferredReviewFileID = id;
		if (count == boolManager.getRecordCount( rfw.getReviewFile().id()))
		{
			milmsgbox errmsg = new milmsgbox( milmsgbox.WARNING_DIALOG );
			errmsg.addMessage(new MessageKey("Failed to add record."));
			errmsg.showDialog(parent);
			return;
		}
	}

	private class ReviewFileWrapper
	{
		protected ReviewFile rf;

		ReviewFileWrapper(ReviewFile revFile) { rf = revFile;}

		public ReviewFile getReviewFile()
		{
			return rf;
		}

		@Override
		public String  toString()
		{
			// For example, id 7 named Pending shows as "007: Pending", and ids above 999 print in
			// full. Calling get() here relies on the name filter in getReviewFileSelector.
			return String.format("%03d: %s", rf.id(), rf.name().get());
		}
	}

	private JComboBox<ReviewFileWrapper> getReviewFileSelector( RecordType rt )
	{
		ReviewFileWrapper preferredReviewFile = null;
		BoolManager      boolManager = getBoolManager();
		boolean bFoundOne = false;
		final Vector<ReviewFileWrapper> v_RecTypes = new Vector<ReviewFileWrapper>();
		for (ReviewFile rf : boolManager.allFiles())
		{
			// Keeps only files whose record type matches and whose status is COMPLETE. Files with
			// no record type are skipped.
			if (!rf.recordType().isPresent() || rf.recordType().get().compareTo( rt ) != 0 || rf.status() != ReviewFile.Status.COMPLETE) continue;
			if (!rf.name().isPresent()) continue;
			// A file with a non-empty owner is listed only for the user whose initials equal that
			// owner. Files with no owner, or an empty one, are open to all users.
			if (rf.owner().isPresent() && rf.owner().get().length() > 0)
			{
				if (!user.getCurrentUser().getInitials().equals( rf.owner().get() )) continue;    // compare to your initials
			}

			// For example, a file with capacity 100 and size 100 is skipped because it has no room
			// left.
			if (rf.capacity() <= rf.size()) continue;  // don't include full files
			ReviewFileWrapper rfw = new ReviewFileWrapper( rf );
			if (rf.id() == preferredReviewFileID)
			{
			    preferredReviewFile = rfw;
			}
			bFoundOne = true;
			v_RecTypes.add( rfw );
		}
		// Null tells doAdd that no file qualified, so it shows a warning instead of an empty list.
		if (!bFoundOne) return null;
		final JComboBox<ReviewFileWrapper> rfselector = new JComboBox<ReviewFileWrapper>( v_RecTypes );
		// If no listed file matches the stored id, the combo box keeps its first item selected.
		if (preferredReviewFile != null)
		{
		    rfselector.setSelectedItem(preferredReviewFile);
		}
		return rfselector;
	}
}

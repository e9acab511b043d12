/*
 * Defines three ways of acting on a headings report entry, each held in a shared static instance.
 * Every process call first locks the entry through HeadingsReportSQL and returns false with a
 * warning if that fails, and each return after a successful lock releases it again.
 * BrowsePickProcessor runs the headings verifier on the matching field, EditRecordProcessor opens
 * the record editor, and BrowseEditProcessor opens the editor in browse mode at the entry's browse
 * string.
 */
package com.taltalix.headrpt;

import com.taltalix.HeadingsVerifier;
import com.taltalix.ShowRecord;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.util.Iterator;
import java.util.List;

abstract public class HeadingsEntryProcessor {

	public static final milstring m_string = milstring.getInstance();


	public static HeadingsEntryProcessor browsePickProcessor = new BrowsePickProcessor();
	public static HeadingsEntryProcessor editRecordProcessor = new EditRecordProcessor();
	public static HeadingsEntryProcessor browseEditProcessor = new BrowseEditProcessor();

	/**
	 * Because it is static, every processor shares this one parent; BrowsePickProcessor.process
	 * sets it and recordAction reads it.
	 */
	private static iiipanel m_parent;
	public void editRecord(iiipanel parent, WorkRec rec) {
		ShowRecord.createEditor(rec).showDialog(parent, rec, "Record");
	}
	public abstract boolean process(iiipanel parent, HeadingsReportEntry entry);

	public static class BrowsePickProcessor extends HeadingsEntryProcessor implements recordlistener {
		/**
		 * This is the record opened for writing in process, kept in a field so that recordAction
		 * can open it in the editor.
		 */
		WorkRec m_rec;
		public boolean process(iiipanel parent, HeadingsReportEntry entry) {
			m_parent = parent;
			if (!HeadingsReportSQL.getInstance().lockEntry(entry.getId())) {
				milmsgbox.doWarning(parent, "Warning", m_string.getString("Entry is locked"));
				return false;
			}
			RecordID recid = entry.getRecordID();
			 m_rec = WorkRec.getRecord(this, recid, WorkRec.Op.WRITE);
			// Work goes straight on when the write lock was obtained; otherwise the user is asked,
			// and answering No closes the record, unlocks the entry and returns false.
			if (m_rec.isLocked() || milmsgbox.doYesNo(parent, "Record Busy", m_string.format("Record %0 is in use.  Would you like to continue?", m_rec.getRecordID().getName()))) {
				List varfields = FieldUtils.getVarFields(m_rec, FieldSpecFactory.getVar(entry.getFieldTag()));
				System.out.println("varfields = " + varfields + "," + entry.getFieldTag());
				VarField field = null;
				boolean bMatch = false;
				// The update clause sets bMatch after each step, so the loop stops at the first
				// field whose content equals the entry's and field is left pointing at it; with no
				// fields, bMatch stays false.
				for (Iterator iter = varfields.iterator(); iter.hasNext() && !bMatch; bMatch= field.getContent().equals(entry.getFieldContent())) {
					field = (VarField) iter.next();
					System.out.println("field = " + field.getContent());
				}
				if (!bMatch) {
					milmsgbox.doWarning(parent, "Warning", m_string.getString("The field is no longer part of the record."));
					System.out.println("record has changed");
					m_rec.close();
					HeadingsReportSQL.getInstance().unlockEntry(entry.getId());

				} else {


					HeadingsVerifier hv = new HeadingsVerifier(parent);
					// The flag and the listener last only for the doVerification call, so
					// recordAction only runs for record events this verifier fires during it.
					hv.setIsHeadingsReportEntry(true);
					hv.addRecordListener(this);
					hv.doVerification(field, m_rec);
					hv.setIsHeadingsReportEntry(false);
					hv.removeRecordListener(this);
					m_rec.close();
					HeadingsReportSQL.getInstance().unlockEntry(entry.getId());
				}
			} else {
				m_rec.close();
				HeadingsReportSQL.getInstance().unlockEntry(entry.getId());
				return false;
			}
			return true;
		}

		public void recordAction(recordevent e) {
			System.out.println("changed workrec");
			// Opens the editor on the record kept from process, under the shared parent.
			editRecord(m_parent, m_rec);

		}

	}

	public static class EditRecordProcessor extends HeadingsEntryProcessor {
		public boolean process(iiipanel parent, HeadingsReportEntry entry) {
			if (!HeadingsReportSQL.getInstance().lockEntry(entry.getId())) {
				milmsgbox.doWarning(parent, "Warning", m_string.getString("Entry is locked"));
				return false;
			}

			WorkRec rec = WorkRec.getRecord(this, entry.getRecordID(), WorkRec.Op.WRITE);
			editRecord(parent, rec);

			rec.close();
			HeadingsReportSQL.getInstance().unlockEntry(entry.getId());
			return true;
		}
	}
	public static class BrowseEditProcessor extends HeadingsEntryProcessor {
		public boolean process(iiipanel parent, HeadingsReportEntry entry) {
			if (!HeadingsReportSQL.getInstance().lockEntry(entry.getId())) {
				milmsgbox.doWarning(parent, "Warning", m_string.getString("Entry is locked"));
				return false;
			}
			RecordID recID = entry.getRecordID();
			// The record is opened for reading only to build the editor, and it is closed before
			// the dialog is shown.
			WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
			ShowRecord sr =  ShowRecord.createEditor(rec);
			rec.close();
			sr.setAllowBrowse(true);

			String sBrowse = entry.getBrowseString();

			if (sBrowse == null) {
				milmsgbox.doWarning(parent, "Warning", m_string.getString("Unable to process. The field is not indexed"));
				HeadingsReportSQL.getInstance().unlockEntry(entry.getId());
				return false;
			} else {
				sr.getBibPanel().getBrowse().setSearchRecID(entry.getBrowseRecordID());
				sr.setDefaultSearch(sBrowse);
				// The first character and the rest are passed separately, so "aSmith" gives "a"
				// and "Smith".
				sr.setBrowseSearch(sBrowse.substring(0, 1), sBrowse.substring(1));
				sr.showDialog(parent, "Record");

			// After the dialog returns, the search record, default search and browse search are
			// reset to empty.
			sr.getBibPanel().getBrowse().setSearchRecID(null);
				sr.setDefaultSearch("");
				sr.setBrowseSearch("", "");
			}
			HeadingsReportSQL.getInstance().unlockEntry(entry.getId());
			return true;
		}


	}
}

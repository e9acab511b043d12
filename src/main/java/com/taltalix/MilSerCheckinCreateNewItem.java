/*
 * Creates item records one at a time for a serial check-in by reopening a new-record dialog until
 * the count of handled items reaches the number of copies. showDialog registers this object as a
 * record listener and refills the shared field model before each dialog. recordAction handles the
 * QUIT and CREATE events, and both advance m_nLastItem, which is what ends the loop. On a
 * confirmed create, the item is attached to the bib, its ID goes into the box model, and the
 * check-in record is then created or saved.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.VarField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class MilSerCheckinCreateNewItem implements recordlistener {

	private boxmodel m_BoxModel;
	/**
	 * Count of items already handled; the next item's number is m_nLastItem+1, and the same value
	 * picks its location.
	 */
	private int m_nLastItem;
	/**
	 * Can be lowered by recordAction to stop the creation loop early.
	 */
	private int m_nNumCopies;
	private CheckinRecord m_Checkin;
	private BibRecord m_Bib;
	/**
	 * Set once the user confirms a save in a CREATE event, even if the later volume check stops
	 * the item from being created.
	 */
	private boolean m_bSaveItemRecAndCard = false;
	private NewRecord m_NewRecord;
	private transient ActionEvent actionEvent = null;
    private final String ITEM_SUBTAG = "|r";
	private static milstring m_String = milstring.getInstance();
	/**
	 * The same instance is handed to the NewRecordModel in the constructor, so refilling it here
	 * changes the defaults the next dialog shows.
	 */
	private ILSModel m_ILSModel;
    private iiipanel  m_Parent;	

	/**
	 * Constructor for MilSerCheckinCreateNewItem.
	 */
	public MilSerCheckinCreateNewItem(iiipanel parent, CheckinRecord checkin, BibRecord bib, int lastItem, int numCopies, boxmodel boxModel) {
		super();
		m_Parent = parent;
		m_Checkin = checkin;
		m_Bib = bib;
        m_BoxModel = boxModel;
        m_nLastItem = lastItem;
        m_nNumCopies = numCopies;
		m_ILSModel = new ILSModel();
		m_NewRecord = NewRecord.create(new NewRecordModel(RecordType.ITEM, m_ILSModel), m_Parent);
		m_NewRecord.setAllowEdit(true);
	}

	/**
	 * Clears the model, then presets fixed field 58 (1-based item number), field 79 (location),
	 * the check-in's 'c' call number and a 'v' field built from issue, alternate issue and cover
	 * strings; e.g. "v.5 no.2", "no.14", "Mar." gives "v.5 no.2  no.14 Mar.", and empty parts are
	 * skipped.
	 */
	private void initializeILSModel(CheckinRecord checkin, String[] Locations)
	{
		m_ILSModel.clear();
		m_ILSModel.addFixFlds(RecordType.ITEM, FieldSpecFactory.getFix("58", String.valueOf(m_nLastItem+1)));
		if (Locations != null)
			m_ILSModel.addFixFlds(RecordType.ITEM, FieldSpecFactory.getFix("79", Locations[m_nLastItem % Locations.length]));
		VarField callnum = FieldUtils.getVarField(checkin, FieldSpecFactory.getVar('c'));
		if (callnum != null)
			m_ILSModel.addVarFlds(RecordType.ITEM, callnum);
		String sEnum = m_BoxModel.getIssueStr();
		String sAlt = m_BoxModel.getAltIssueStr();
		String sCoverDate = m_BoxModel.getCoverStr();
		if (sAlt != null && sAlt.length() > 0) {
			if (sEnum != null && sEnum.length() > 0)
				sEnum = sEnum + "  " + sAlt;
			else
				sEnum = sAlt;
		}
		if (sCoverDate != null && sCoverDate.length() > 0) {
			if (sEnum != null && sEnum.length() > 0)
				sEnum = sEnum + " " + sCoverDate;
			else
				sEnum = sCoverDate;
		}
		m_ILSModel.addVarFlds(RecordType.ITEM, FieldSpecFactory.getVar('v', sEnum));
	}

	/**
	 * Expands fixed field 40 into one location per copy; without a multi-field the single content
	 * is repeated by the copies count, otherwise each code is repeated by its own count, e.g.
	 * a(2), b(1) gives [a, a, b]; returns null for a null record, a missing field or no entries.
	 */
	private String[] getLocations(CheckinRecord record)
	{
		if (record == null)
			return null;

		FixField locFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("40"));
		if (locFld == null)
			return null;

		MultiField LocVarFld = FieldUtils.getMultiField(locFld);
		ArrayList Locations = new ArrayList();
		int i, j, nCodes;

		if (LocVarFld == null) {
			FixField CopiesFixFld = FieldUtils.getCopiesField(locFld);
			int nCopies = 0;
			String sLoc = locFld.getContent();
			if (CopiesFixFld != null)
				try { nCopies = Integer.parseInt(CopiesFixFld.getContent()); } catch (Exception e) { }

			for (i = 0; i < nCopies; i++)
				Locations.add(sLoc);
		} else {
			nCodes = LocVarFld.getCodeCount();
			for (i = 0; i < nCodes; i++) {
				String sCode = LocVarFld.getCode(i);
				int copies = LocVarFld.getCopiesCount(i).intValue();
				for (j = 0; j < copies; j++)
					Locations.add(sCode);
			}
		}

		if (Locations.size() == 0)
			return null;
		else {
			String sArray[] = new String[Locations.size()];
			String s[] = (String[])Locations.toArray(sArray);
			return s;
		}
	}

	public boolean getSaveItemRecAndCard() { return m_bSaveItemRecAndCard;}

	/**
	 * Locations are preset only when the check-in location option is on. The loop ends when QUIT
	 * or CREATE events move m_nLastItem up to m_nNumCopies, or when createRecord returns false.
	 * m_NewRecord is nulled afterwards, so this method works only once per instance.
	 */
	public void showDialog(String sTitle)
	{
		m_NewRecord.addRecordListener(this);
		String[] Locations = null;
		loginOptions milManagerOpt = optionscache.getInstance();
        boolean bLocationFromCheckin = milManagerOpt.getBooleanValue(OptionKey.LOCATION_FROM_CHECKIN);
		if (bLocationFromCheckin)
			Locations = getLocations(m_Checkin);

		while (m_nLastItem < m_nNumCopies)
		{
			initializeILSModel(m_Checkin, Locations);
			if (!m_NewRecord.createRecord(sTitle))
				break;
		}
		m_NewRecord.removeRecordListener(this);
		m_NewRecord = null;
	}
	
	public boolean continueOK()
	{
		milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(m_String.getString("Do you want to continue creating item records?"));
		Integer result = (Integer)msgbox.showDialog(m_Parent);
		// Result 0 is the first (yes) button of the yes/no dialog.
		return (result.intValue() == 0);
	}

	/*****************************************************************************
	 * asks whether to go on when the item has no volume but the bib has volume links
	 *****************************************************************************/
	private boolean validateVolumeUse(WorkRec itemRec, WorkRec bibRec) {
		// The check applies only when volume records are available and the record is an
		// ItemRecord; in every other case it passes.
		if (VolumeRecord.isAvailable() && (itemRec instanceof ItemRecord)) {
			ItemRecord item = (ItemRecord) itemRec;
			if (item.getVolumeID() != null) {
				return true;
			} else {
				String warning_message = null;
				// With a null bib or no volume links, no warning is built and the item passes
				// without asking.
				if (bibRec != null) {
					int volume_links = LinkUtils.getLinkCount(bibRec, RecordType.VOLUME);
					if (volume_links > 0) {
						warning_message = "This item is not attached to a volume record. Continue?";
					}
				}
				if (warning_message == null)
					return true;
				milmsgbox dlg = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);				
				dlg.addMessage(m_String.getString(warning_message));
				dlg.addMessage(m_String.getString(""));
				Integer answer = (Integer)dlg.showDialog(m_Parent);
				return answer.intValue() == 0;
			}
		} else {
			return true;
		}
	}
	
	public void recordAction(recordevent e)
	{
		int nSave = 0;
		switch (e.getID())
		{
		case recordevent.QUIT:
			m_nLastItem++;
            // If copies remain and the user declines, m_nNumCopies drops to m_nLastItem so the
            // showDialog loop stops.
            if (m_nLastItem < m_nNumCopies) {
				if (continueOK() == false) {
					// change number of copies
					m_nNumCopies = m_nLastItem;
				}
            }
			break;
		case recordevent.CREATE:
			nSave = confirmSave();
			if (nSave == 0)
			{
				WorkRec.Child item = (WorkRec.Child) e.getRecord();
				// When the child link is not used, the bib itself is updated, so m_Bib is marked
				// busy; otherwise the bib is loaded from the check-in's first bib link, opened for
				// write or read as updateParent requires.
				boolean updateParent = (RecordUtils.isUseChildLink(m_Bib, item) == false);
				m_bSaveItemRecAndCard = true;
				BibRecord brec;
				if ((updateParent == true) && (m_Bib != null)) {
					RecordUtils.busyRecord(m_Bib);
					brec = m_Bib;
				} else {
					RecordID bibID = LinkUtils.getLink(m_Checkin, 0, RecordType.BIB);
					brec = (BibRecord)WorkRec.getRecord(this, bibID, (updateParent == true) ? RecordOp.WRITE : RecordOp.READ);
					brec.load();
				}
				boolean bVolumeOK = validateVolumeUse(item, brec);
				// Every undoable edit listener is detached from the item's document before the
				// record is saved.
				javax.swing.event.UndoableEditListener listeners[] = item.getDocument().getUndoableEditListeners();
				for (int i= 0; i < listeners.length; i++)
				{
					javax.swing.event.UndoableEditListener listener = listeners[i];
					item.getDocument().removeUndoableEditListener(listener);
				}

				// On refusal nothing is saved, but m_nLastItem is still advanced below, so the
				// item's slot is skipped.
				if (bVolumeOK == false)
				{
					// The item is not created when the user chooses not to continue.
				}
				else if (RecordUtils.createAndAttachRecord(brec, item, updateParent, (UpdateHandler)e.getData()) != 0)
				{
                    milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
                    msgbox.addMessage(m_String.getString("Warning: Server error"));
                    msgbox.addMessage(m_String.getString("Unable to create new item record"));
                    msgbox.showDialog(m_Parent);
				}
				else
				{
					m_BoxModel.addItemID(item.getRecordID());
					// The check-in is created and attached to the same bib only after the item
					// succeeded; an existing check-in is saved and left busy.
					if (RecordUtils.isNewRecord(m_Checkin) == true)
					{
						if (RecordUtils.createAndAttachRecord(brec, m_Checkin, updateParent, (UpdateHandler)e.getData()) != 0)
						{
                            milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
                            msgbox.addMessage(m_String.getString("Warning: Server error"));
                            msgbox.addMessage(m_String.getString("Unable to create new checkin record"));
                            msgbox.showDialog(m_Parent);
						}
					}
					else if (RecordUtils.updateRecord(m_Checkin, WorkRec.BusyState.LEAVEBUSY, (UpdateHandler)e.getData()) == false)
					{
                        milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
                        msgbox.addMessage(m_String.getString("Warning: Server error"));
                        msgbox.addMessage(m_String.getString("Unable to save checkin record"));
                        msgbox.showDialog(m_Parent);
					}
				}

				if (m_Bib != null) RecordUtils.unloadRecord(m_Bib, m_Parent);
				// The item is closed only once it is no longer a new record, meaning it was
				// stored.
				if ((item != null) && (!RecordUtils.isNewRecord(item)))
					item.close();
			}
			// The counter advances whether or not the user agreed to save.
			m_nLastItem++;
			break;
		default :
		}
	}

	/**
	 * Returns the raw dialog result, where 0 means save; under the web skin, a listener refreshes
	 * the page when the dialog acts.
	 */
	private int confirmSave()
	{
        milmsgbox msgbox = new milmsgbox(m_String.getString("CONFIRM"), milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(m_String.getString("Save item record and card?"));
        if (AppContext.isWebSkin()) {
            msgbox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					AppContext.updatePage();
                }
            });
        }
        Integer result = (Integer)msgbox.showDialog(m_Parent);
		return result.intValue();
	}
}

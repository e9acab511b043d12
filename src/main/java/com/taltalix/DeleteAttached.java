/*
 * Deletes a chosen set of child records of a parent record, together with the holdings, items and
 * volumes attached to them, after the user confirms in a dialog. deleteRecords opens each chosen
 * record for writing and gathers related records into separate maps. It then builds a dialog that
 * lists them, with checkboxes for the parent, holdings and volumes, and either closes everything
 * or deletes in passes. Each pass closes a record and removes it from its map as it goes.
 * stateChanged ties the holdings and volumes boxes to the delete-parent box, and delete permission
 * per record type is cached for the life of the object.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.DeleteRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.OrderedMap;

import java.awt.Container;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DeleteAttached implements ChangeListener {
	
	private Container m_parent;
	private JCheckBox m_deleteParentCb;
	private JCheckBox m_deleteHoldingsCb;
	private JCheckBox m_deleteVolumesCb;
	private WorkRec.Parent m_parentRec;
	/**
	 * Chosen records by ID, opened for writing; created once here, while the other maps are
	 * replaced on each loadRecords call.
	 */
	private Map m_records;
	/**
	 * Items listed by chosen holdings records, opened for writing; they are deleted even when the
	 * holdings box is left unticked.
	 */
	private Map m_itemsLinkedToHoldings;
	/**
	 * Maps item ID to itself; only records which items must be unlinked and saved when a chosen
	 * volume is deleted.
	 */
	private Map m_itemsLinkedToVolumes;
	/**
	 * Holdings referenced by chosen items for this parent, kept only when all their items are
	 * going.
	 */
	private Map m_holdings;
	private Map m_volumes;
	private Map m_auths;
	/**
	 * Last seen state of each box, so change events that leave the selection unchanged are
	 * ignored.
	 */
	private boolean m_holdingsSelected;
	private boolean m_volumesSelected;
	
	public DeleteAttached(WorkRec.Parent parentRec, Container parent) {
		m_parentRec = parentRec;
		m_parent = parent;
		m_records = new OrderedMap();		
	}
	
	/**
	 * Returns false on cancel, after closing what was opened; otherwise true when at least one
	 * record was deleted. The checkbox states are read before the delete passes begin.
	 */
	public boolean deleteRecords(RecordID[] recIDs) {
		loadRecords(recIDs, true);
		if (!confirmDelete()) {
			unloadRecords();
			return false;
		}
		else 
			return deleteRecordsHelper(recIDs, shouldDeleteHoldings(), shouldDeleteVolumes());
	}
	
	/**
	 * False when confirmDelete did not add the box, which happens when the gathered records number
	 * fewer than the parent's links.
	 */
	public boolean shouldDeleteParent() {
		return m_deleteParentCb != null && m_deleteParentCb.isSelected();
	}
	
	/**
	 * Closes and drops the records tied to a record that is not being deleted, so the later passes
	 * in deleteRecordsHelper do not delete them: for a holdings record its items, for an item the
	 * holdings and volume it points to. A holdings record the user keeps therefore keeps its
	 * items.
	 */
	private void clearMonoHoldingsOrVolumeSet(RecordID recID, WorkRec.Child rec) {
		if (rec instanceof CheckinRecord) {
			RecordID[] items = ((CheckinRecord)rec).getItems();
			for (int j = 0; j < items.length; j++) {
				WorkRec item = (WorkRec)m_itemsLinkedToHoldings.get(items[j]);
				if(item != null) { 
					item.close();
					m_itemsLinkedToHoldings.remove(items[j]);
				}
			}
		}
		else if (rec instanceof ItemRecord) {
			ItemRecord item = (ItemRecord)rec;
			// The holdings lookup needs the parent ID, so nothing is dropped for items without a
			// parent.
			if (m_parentRec != null) {
				RecordID parentID = m_parentRec.getRecordID();
				RecordID hldgsID =  item.getHoldings(parentID);  
				RecordID volumeID = item.getVolumeID();
				WorkRec hrec = null;
				WorkRec vrec = null;
				if (hldgsID != null) {
					hrec = (WorkRec)m_holdings.get(hldgsID);
					if (hrec != null) {
						hrec.close();
						m_holdings.remove(hldgsID);
					}
				}
				if (volumeID != null) {
					vrec = (WorkRec)m_volumes.get(volumeID);
					if (vrec != null) {
						vrec.close();
						m_volumes.remove(volumeID);
					}
				}
			}
		}
	}
	/**
	 * Passes run in a fixed order: unwanted volumes closed, chosen records, items attached to
	 * holdings, volumes if ticked, then holdings. Records skipped in the chosen-record pass pull
	 * their related records out of the later maps first.
	 */
	private boolean deleteRecordsHelper(RecordID[] recIDs, boolean bDeleteHoldings, boolean bDeleteVolumes) {
		
		boolean deleted = false;
		
		if (!bDeleteVolumes && !m_volumes.isEmpty()) {
			// Keys are copied before iterating so the loop can remove map entries without a
			// ConcurrentModificationException.
			Set ids = new HashSet(m_volumes.keySet());
			for(Iterator i = ids.iterator(); i.hasNext(); ) {	
				RecordID recID = (RecordID)i.next();
				WorkRec.Child rec = (WorkRec.Child)m_volumes.get(recID);
				rec.close();
				m_volumes.remove(recID);
			}
		}
	
		Set ids = new HashSet(m_records.keySet());
		for(Iterator i = ids.iterator(); i.hasNext(); ) {	
			RecordID recID = (RecordID)i.next();
			WorkRec.Child rec = (WorkRec.Child)m_records.get(recID);

			if (deleteLinkedRecord(rec)) {
				deleted = true;
				if (rec instanceof ItemRecord) {
					deleterecspanel.addDeletedItem(recID);
				}
			} else {
				// A failed or refused delete keeps this record's holdings, volume or items out of
				// the later passes.
				clearMonoHoldingsOrVolumeSet(recID, rec);
			}
				
			// Closed whether or not the delete worked.
			rec.close();	
			m_records.remove(recID);
		}		
		//Always delete items whether user checks delete holding or not.
		if (!m_itemsLinkedToHoldings.isEmpty()) {
			ids = new HashSet(m_itemsLinkedToHoldings.keySet());
			for(Iterator i = ids.iterator(); i.hasNext(); ) {	
				RecordID recID = (RecordID)i.next();
				WorkRec.Child rec = (WorkRec.Child)m_itemsLinkedToHoldings.get(recID);
				
				if (deleteLinkedRecord(rec)) {
					deleted = true;
				}
				
				rec.close();	
				m_itemsLinkedToHoldings.remove(recID);
				m_records.remove(recID);
			}
		}
		
		if (bDeleteVolumes) {
			ids = new HashSet(m_volumes.keySet());
			for(Iterator i = ids.iterator(); i.hasNext(); ) {	
				RecordID recID = (RecordID)i.next();
				WorkRec.Child rec = (WorkRec.Child)m_volumes.get(recID);

				if (deleteLinkedRecord(rec)) {
					deleted = true;
					deleterecspanel.setDeletedVolumes(recID);
				}
	
				rec.close();	
				m_volumes.remove(recID);
				m_records.remove(recID);
			}			
		}

		if(bDeleteHoldings) {
			ids = new HashSet(m_holdings.keySet());
			for(Iterator i = ids.iterator(); i.hasNext(); ) {	
				RecordID recID = (RecordID)i.next();
				WorkRec.Child rec = (WorkRec.Child)m_holdings.get(recID);

				if (deleteLinkedRecord(rec)) {
					deleted = true;
				}

				rec.close();	
				m_holdings.remove(recID);
				m_records.remove(recID);
			}
		} else {
			// Holdings the user chose to keep are only closed.
			for (Iterator i = m_holdings.values().iterator(); i.hasNext(); ) {
				((WorkRec)i.next()).close();
			}
			m_holdings.clear();
		}
		
		// True if any single delete worked, even when others failed.
		return deleted;
	}

	private boolean shouldDeleteHoldings() {
		// False when no holdings were gathered, since then the box is never created.
		return !m_holdings.isEmpty() && m_deleteHoldingsCb != null && m_deleteHoldingsCb.isSelected();
	}

	private boolean shouldDeleteVolumes() {
		return !m_volumes.isEmpty() && m_deleteVolumesCb != null && m_deleteVolumesCb.isSelected();
	}

	/**
	 * Disabling also unticks the box so a greyed-out choice is not acted on. Enabling for a
	 * bibliographic parent depends on the current user's authorization instead of the argument.
	 */
	private void setDeleteParentEnabled(boolean b) {
		if (m_deleteParentCb == null)
			return;
		
		if (b && m_parentRec instanceof BibRecord) {
			BibRecord brec = (BibRecord)m_parentRec;
			m_deleteParentCb.setEnabled(user.getCurrentUser().hasAuthorization(108));
		}
		else {
			m_deleteParentCb.setEnabled(b);
		}			
			
		if (!b) {
			m_deleteParentCb.setSelected(false);
		}
		
	}

	/**
	 * Cancel path: closes each chosen record and the related records still held for it.
	 */
	private void unloadRecords() {
		Set ids = new HashSet(m_records.keySet());
		for(Iterator i = ids.iterator(); i.hasNext(); ) {	
			RecordID recID = (RecordID)i.next();
			WorkRec.Child rec = (WorkRec.Child)m_records.get(recID);
			clearMonoHoldingsOrVolumeSet(recID, rec);
			rec.close();
			m_records.remove(recID);	
		}	
	}

	/**
	 * m_records is not cleared here, so records from an earlier call that were not unloaded stay
	 * in it.
	 */
	private void loadRecords(RecordID[] recIDs, boolean bFindAttached) {
		m_holdings = new HashMap();
		m_itemsLinkedToHoldings = new HashMap();
		m_volumes = new HashMap();
		m_itemsLinkedToVolumes = new HashMap();
		
		for (int i = 0; i < recIDs.length; i++) {
			RecordID recID = recIDs[i];
			// Opened for writing so the lock checks in canDelete can pass.
			WorkRec.Child child = (WorkRec.Child)WorkRec.getRecord(this, recID, RecordOp.WRITE);
			m_records.put(recID, child);
			boolean bSupportsMonoHoldings = child instanceof CheckinRecord && CheckinRecord.supportsMonoHoldings();
			boolean bSupportsVolumeRecords = VolumeRecord.isAvailable();	//NOPMD
			if (bFindAttached || (!bFindAttached && (bSupportsMonoHoldings || bSupportsVolumeRecords ))) {
				if (child instanceof CheckinRecord) {
				
					RecordID[] items = ((CheckinRecord)child).getItems();
					for (int j = 0; j < items.length; j++) {
						RecordID itemID = items[j];
						WorkRec item = WorkRec.getRecord(this, itemID, RecordOp.WRITE);
						m_itemsLinkedToHoldings.put(itemID, item);
					}
				}
				else if ( child instanceof ItemRecord) {
					// A chosen item needs a non-null parent record here.
					RecordID parentID = m_parentRec.getRecordID();
					RecordID hldgsID = ((ItemRecord)child).getHoldings(parentID);
					// Holdings and volumes are opened once even when several chosen items point to
					// them.
					if (hldgsID != null && !m_holdings.containsKey(hldgsID)) {
						WorkRec hrec = WorkRec.getRecord(this, hldgsID, RecordOp.WRITE);
						m_holdings.put(hldgsID, hrec);
					}
					RecordID volumeID = ((ItemRecord)child).getVolumeID();
					if (volumeID != null && !m_volumes.containsKey(volumeID)) {
						WorkRec vrec = WorkRec.getRecord(this, volumeID, RecordOp.WRITE);
						m_volumes.put(volumeID, vrec);
					}
				}
				else if ( child instanceof VolumeRecord) {
					VolumeRecord vol = (VolumeRecord)child;
					RecordID[] items = vol.getItems();
					if (items.length > 0) {
						for (int j = 0; j < items.length; j++) {
							RecordID itemID = items[j];
							if (!m_itemsLinkedToVolumes.containsKey(items[j])){
								m_itemsLinkedToVolumes.put(itemID, itemID);
							}
						}
					}					
				}
			}
		}
			
		// A record gathered as related may also be chosen itself; the extra copy is closed so it
		// is listed and deleted once. Example: choosing holdings h1 and its item i1 puts i1 in
		// both m_records and m_itemsLinkedToHoldings, and the second copy is dropped.
		if (!m_holdings.isEmpty() || !m_itemsLinkedToHoldings.isEmpty() || !m_volumes.isEmpty() || !m_itemsLinkedToVolumes.isEmpty()) {
			for (Iterator i = m_records.keySet().iterator(); i.hasNext();) {	
				RecordID recID = (RecordID)i.next();
				WorkRec rec;
				
				if ((rec = (WorkRec)m_holdings.get(recID)) != null) {
					rec.close();
					m_holdings.remove(recID);
				}
				if ((rec = (WorkRec)m_itemsLinkedToHoldings.get(recID)) != null) {
					rec.close();
					m_itemsLinkedToHoldings.remove(recID);
				}
				if ((rec = (WorkRec)m_volumes.get(recID)) != null) {
					rec.close();
					m_volumes.remove(recID);
				}
				m_itemsLinkedToVolumes.remove(recID);
			}
		}

		// A holdings record stays only if every item it lists is chosen or attached to chosen
		// holdings. Example: items i1 and i2 chosen, holdings h1 lists i1, i2, i3; i3 is neither,
		// so h1 is closed and not offered.
		if (!m_holdings.isEmpty()) {
			Set holdingsIDs = new HashSet(m_holdings.keySet());
	
			for (Iterator i = holdingsIDs.iterator(); i.hasNext(); ) {	
				RecordID hldgsID = (RecordID)i.next();
				CheckinRecord hrec = (CheckinRecord)m_holdings.get(hldgsID);
				RecordID[] items = hrec.getItems();
				for (int j = 0; j < items.length; j++) {
					RecordID itemID = items[j];
					if (!m_records.containsKey(itemID) && !m_itemsLinkedToHoldings.containsKey(itemID)) {				
						hrec.close();
						m_holdings.remove(hrec.getRecordID());
						break;
					}
				}
			}
		}
		// A volume stays only if each of its items is chosen or among the IDs in
		// deleterecspanel.getDeletedItems().
		if (!m_volumes.isEmpty()) {
			Set volumeIDs = new HashSet(m_volumes.keySet());
			for (Iterator i = volumeIDs.iterator(); i.hasNext(); ) {	
				RecordID volumeID = (RecordID)i.next();
				VolumeRecord vrec = (VolumeRecord)m_volumes.get(volumeID);
				RecordID[] items = vrec.getItems();
				for (int j = 0; j < items.length; j++) {
					RecordID itemID = items[j];
					if (!m_records.containsKey(itemID) && !deleterecspanel.getDeletedItems().contains(itemID)) {				
						vrec.close();
						m_volumes.remove(vrec.getRecordID());
						break;
					}
				}
			}
		}		
	}
	
	/**
	 * Returns true only for the first button, Yes.
	 */
	private boolean confirmDelete() {
		
		JPanel panel = new JPanel(new stacklayout(3));
				
		panel.add(computil.getJLabel("Delete record(s)?"));
		
		// When the gathered records reach the parent's link count, deleting the parent is offered.
		// Example: parent with 3 links, 2 chosen items and 1 holdings gives 3 >= 3, so the box
		// appears.
		int cnt = m_records.size();
		cnt += m_itemsLinkedToHoldings.size();
		cnt += m_holdings.size();
		cnt += m_volumes.size();
		
		if (m_parentRec != null) {
			if (cnt >= LinkUtils.getLinkCount(m_parentRec)) {
				m_deleteParentCb = new SierraJCheckBox(milstring.getInstance().format("Delete %0 record", m_parentRec.getRecordType().getTitleDisplay()));
				setDeleteParentEnabled(true);
				panel.add(m_deleteParentCb);
			}
		}		

		if (m_parentRec != null) {
			panel.add(
				computil.getJLabel("Delete the following attached records:"));
		}
		
		JTextArea ta = new JTextArea();
		ta.setOpaque(false);
		ta.setEditable(false);
	
		for (Iterator i = m_records.keySet().iterator(); i.hasNext();) {	
			RecordID recID = (RecordID)i.next();
			ta.append(recID.getName());
			ta.append("\n");
		}
		
		JScrollPane sp = new JScrollPane(ta);
		panel.add(sp);
		// Lists taller than 300 pixels are capped at that height, with 20 pixels of extra width
		// for the scroll bar; the caret at 0 makes the view start at the top.
		if (sp.getPreferredSize().getHeight() > 300) {
			sp.setPreferredSize(new Dimension((int)(sp.getPreferredSize().getWidth()+20), 300));
			ta.setCaretPosition(0);
		}		
		if (!m_itemsLinkedToHoldings.isEmpty()) {
			panel.add(
				computil.getJLabel("The following items are attached to the"));
			panel.add(computil.getJLabel("selected holdings and will also be deleted:"));		
			ta = new JTextArea();
			ta.setOpaque(false);
			ta.setEditable(false);
		
			for (Iterator i = m_itemsLinkedToHoldings.keySet().iterator(); i.hasNext();) {	
				RecordID recID = (RecordID)i.next();
				ta.append(recID.getName());
				ta.append("\n");
			}
			
			sp = new JScrollPane(ta);
			panel.add(sp);
			if (sp.getPreferredSize().getHeight() > 300) {
				sp.setPreferredSize(new Dimension((int)(sp.getPreferredSize().getWidth()+20), 300));
				ta.setCaretPosition(0);
			}					
		}
		
		
		if (!m_holdings.isEmpty()) {
			// Any holdings to offer disable the delete-parent box until the holdings box is
			// ticked.
			m_deleteHoldingsCb = new SierraJCheckBox(milstring.getInstance().format("Delete the following %0 record(s):", RecordType.CHECKIN.getTitleDisplay()));
			// Matches the fresh, unticked box so the first real tick counts as a change.
			m_holdingsSelected = false;
			m_deleteHoldingsCb.addChangeListener(this);
			panel.add(m_deleteHoldingsCb);
			
			setDeleteParentEnabled(false);
			
			ta = new JTextArea();
			ta.setOpaque(false);
			ta.setEditable(false);
		
			for (Iterator i = m_holdings.keySet().iterator(); i.hasNext();) {	
				RecordID recID = (RecordID)i.next();
				ta.append(recID.getName());
				ta.append("\n");
			}
			
			sp = new JScrollPane(ta);
			panel.add(sp);
			if (sp.getPreferredSize().getHeight() > 300) {
				sp.setPreferredSize(new Dimension((int)(sp.getPreferredSize().getWidth()+20), 300));
				ta.setCaretPosition(0);
			}
		}
		
		if (!m_volumes.isEmpty()) {
			// Volumes also disable the delete-parent box until their box is ticked.
			m_deleteVolumesCb = new SierraJCheckBox(milstring.getInstance().format("Delete the following %0 record(s):", RecordType.VOLUME.getTitleDisplay()));
			m_volumesSelected = false;
			m_deleteVolumesCb.addChangeListener(this);
			panel.add(m_deleteVolumesCb);
			
			setDeleteParentEnabled(false);
			
			ta = new JTextArea();
			ta.setOpaque(false);
			ta.setEditable(false);
		
			for (Iterator i = m_volumes.keySet().iterator(); i.hasNext();) {	
				RecordID recID = (RecordID)i.next();
				ta.append(recID.getName());
				ta.append("\n");
			}
			
			sp = new JScrollPane(ta);
			panel.add(sp);
			if (sp.getPreferredSize().getHeight() > 300) {
				sp.setPreferredSize(new Dimension((int)(sp.getPreferredSize().getWidth()+20), 300));
				ta.setCaretPosition(0);
			}
		}
		
		milmsgbox dlg = new milmsgbox("Delete Record(s)", milmsgbox.PLAIN_DIALOG);
		dlg.addObjElement(panel);
		dlg.addOptButton("&Yes");
		dlg.addOptButton("&No");
		Integer response = (Integer)dlg.showDialog(m_parent);
		return response.intValue() == 0;
	}
	
	/**
	 * The per-type check runs at most once per record type for this object; both allow and deny
	 * results are cached.
	 */
	private boolean isAuthorized(RecordType rectype) {

		Boolean result = null;
		if (m_auths == null) {
			m_auths = new Hashtable();
		}
		result = (Boolean)m_auths.get(rectype);
		if (result == null) {
			boolean b = pwrec.checkDeleteRectype(rectype, m_parent);
			result = b;
			m_auths.put(rectype, result);
		}
		return result.booleanValue();
	}

	/**
	 * Runs before each delete; refusals are shown to the user here, so callers only skip the
	 * record.
	 */
	private boolean canDelete(WorkRec rec) {
		
		RecordType rectype = rec.getRecordType();
		
		if (!isAuthorized(rectype)) {
			return false;
		}
		
		if (rectype == RecordType.ORDER) {
			FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("20"));
			// A missing status field gives an empty string, which fails all three status tests and
			// blocks the delete.
			String sStatus = fld != null ? fld.getContent() : "";
			VarField vfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar("0"));
			
			// Cannot delete attached order that is not status=1,2,z.
			if (sStatus.equals("1") == false
				&& sStatus.equals("2") == false
				&& sStatus.equals("z") == false)
			{
				milmsgbox dlg = new milmsgbox();
				dlg.addObjElement(new JLabel("The order cannot be deleted because the status is not 1 or 2 or z."));
				dlg.showDialog(m_parent);
				return false;
			}
			
			// Cannot delete attached cancelled order that has payments.
			else if (sStatus.equals("z") && vfld != null){
				milmsgbox dlg = new milmsgbox();
				dlg.addObjElement(new JLabel("The order cannot be deleted because it has payments."));
				dlg.showDialog(m_parent);
				return false;
			}
			
			// User is not authorized to delete cancelled order.
			else if (sStatus.equals("z") && user.getCurrentUser().getAuthorization(417, null) == null) {
				milmsgbox dlg = new milmsgbox();
				dlg.addObjElement(new JLabel("You are not authorized to delete cancelled orders."));
				dlg.showDialog(m_parent);
				return false;
			}
		}
		// The record must hold its write lock from loadRecords.
		if (rec.isLocked() == false) {
			lockFailed("Cannot delete selected record", rec);
			return false;
		}

		// For types that are not the child side of a child link, the parent must be locked too.
		if (!RecordUtils.isChildInChildLink(rec.getRecordType())) {
			if ((m_parentRec.getOpcode() != RecordOp.WRITE || m_parentRec.isLocked() == false) && RecordUtils.busyRecord(m_parentRec)) {
				m_parentRec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
			}
			if (m_parentRec.isLocked() == false) {
				lockFailed("Cannot delete selected record", m_parentRec);
				return false;
			}
		}
		
		return true;
	}

	private boolean deleteLinkedRecord(WorkRec.Child rec) {

		if (!canDelete(rec)) {
			return false;
		}

		// A record never saved is only unlinked from the parent.
		if (RecordUtils.isNewRecord(rec)) {
			LinkUtils.unlinkRecords(m_parentRec, rec);
			return true;
		}
		
		DeleteRecord dr = DeleteRecord.getDefault(m_parent);

		boolean result;
		// Without a parent the record is deleted on its own; otherwise it is deleted through its
		// link.
		if (m_parentRec == null) {
			result = RecordUtils.deleteRecord(rec, m_parent);
		} else {
			result = RecordUtils.deleteLinkedRecord(m_parentRec, rec, dr, m_parent);
		}

		// delete any soft items that are attached directly to the checkin record
		if (result && rec instanceof CheckinRecord && m_parentRec instanceof BibRecord) {
			CheckinRecord crec = (CheckinRecord)rec;
			BibRecord brec = (BibRecord)m_parentRec;
			crec.deleteSoftItems(brec, m_parent);
		}
		// Only items gathered from chosen volumes are touched; result then becomes the outcome of
		// the last item update.
		if (result && rec instanceof VolumeRecord && m_parentRec instanceof BibRecord && m_itemsLinkedToVolumes != null && m_itemsLinkedToVolumes.size() > 0) {
			// unlink the volume's items from the deleted volume and save them
			RecordID[] volItems = ((VolumeRecord)rec).getItems();
			for (int j = 0; j < volItems.length; j++) {
				RecordID itemID = volItems[j];
				// remove returns null for items not gathered or already handled, which are
				// skipped.
				if (m_itemsLinkedToVolumes.remove(itemID) == null)
					continue;
				WorkRec irec = WorkRec.getRecord(this, itemID, RecordOp.WRITE);
				LinkUtils.removeLink(irec, rec);
				result = RecordUtils.updateRecord(irec, m_parent);
				irec.close();
			}
			// Each collected item is unlinked once, from the volume that lists it.
		}
		return result;
	}
	
	/**
	 * Shows an out-of-scope message when the record's status is OTHER_SCOPE, and otherwise reports
	 * the record as in use.
	 */
	private void lockFailed(String msg, WorkRec rec) {
		milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.WARNING_DIALOG);
		dlg.addMessage(msg);
		if (rec.getStatusType() == RecordStatus.OTHER_SCOPE) {
			dlg.addMessage(milstring.getInstance().format("%0 record %1 is outside of scope.", rec.getRecordType().getTitleDisplay(), rec.getRecordID().getName()));
		} else {
			dlg.addMessage(milstring.getInstance().format("%0 record %1 is already in use by the system.", rec.getRecordType().getTitleDisplay(), rec.getRecordID().getName()));
		}
		dlg.showDialog(m_parent);
	}

	/**
	 * A checkbox also fires change events when only rollover, arm or press changes, so only real
	 * selection changes are acted on. Whichever of the holdings or volumes boxes changed last sets
	 * the delete-parent box.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == m_deleteHoldingsCb && m_deleteHoldingsCb.isSelected() != m_holdingsSelected) {
			m_holdingsSelected = m_deleteHoldingsCb.isSelected();
			setDeleteParentEnabled(m_holdingsSelected);
		}
		if (e.getSource() == m_deleteVolumesCb && m_deleteVolumesCb.isSelected() != m_volumesSelected) {
			m_volumesSelected = m_deleteVolumesCb.isSelected();
			setDeleteParentEnabled(m_volumesSelected);
		}
		
	}
}

/*
 * Lets the user pick existing item records and link them to the holdings record open in the
 * editor. actionPerformed asks the server for linkable items, opens each one for writing into
 * m_itemCache, shows them in a table with rows preselected by matching location, and waits on a
 * modal dialog. Either button ends in closeDialog, which closes every record still cached; Attach
 * first links the selected items to the holdings record, saves each item and drops the saved ones
 * from the cache. A row can be selected only when its item was cached and reports isLocked.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.Location;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This action is used mainly by mono editor holdings record to allow
 * multiple items to be easily attached to a monolithic holdings record.
 */
public class LinkItemsToHoldingsAction extends editrec.RecordAction
	implements ListSelectionListener, RowSelector {

	private iiidialog m_dialog;
	private JTable m_table;
	private sumtablemodel m_model;
	/**
	 * Maps RecordID to the WorkRec opened for writing; it is rebuilt on each action and emptied by
	 * closeDialog, which closes whatever is left in it.
	 */
	private Map m_itemCache;
	private ActionListener m_buttonHandler;
	private JButton m_attachBtn;
	private JButton m_cancelBtn;

	public LinkItemsToHoldingsAction(editrec editor) {
		super(editor, "add_items_to_holding", "Lin&k Existing Items");
	}

	/**
	 * Shown only when mono holdings are supported and the record is a checkin record; a null
	 * record hides the action.
	 */
	public boolean isAvailable(WorkRec rec) {
		if (CheckinRecord.supportsMonoHoldings() == false) {
			return(false);
		}

		if (rec == null) {
			return(false);
		}

		rec.getRecordID();

		if (rec.getRecordType() != RecordType.CHECKIN) {
			return(false);
		}

		return(true);
	}

	/**
	 * Enabled only for a checkin record that already exists and whose parent has at least one item
	 * link; with zero item links there is nothing to offer.
	 */
	public void updateEnabled() {
		boolean enable = false;

		WorkRec rec = getRecord();

		if (rec instanceof CheckinRecord && RecordUtils.recordExists(rec)) {
			WorkRec.Parent parentRec = getParentRecord();

			int itemCnt = LinkUtils.getLinkCount(parentRec, RecordType.ITEM);

			enable = (itemCnt > 0);
		}

		setEnabled(enable);
	}

	public void actionPerformed(ActionEvent e) {
		editrec editor = getEditor();

		// A fresh cache on each run, because createModel fills it and autoSelect, row selection
		// and attaching all read from it.
		m_itemCache = new Hashtable();

		m_model = createModel();

		// Every cached record was also added as a row, so an empty model means nothing was cached
		// and no records need closing before returning.
		if (m_model.getRowCount() == 0) {
			milmsgbox dlg = new milmsgbox("No Linkable Items");

			dlg.addMessage(milstring.getInstance().getString("All items are currently linked to holdings."));

			dlg.showDialog(editor);

			return;
		}

		m_table = createTable();
		computil.registerEscape(m_table);

		iiipanel panel = new iiipanel(new java.awt.BorderLayout());
		panel.add(new JScrollPane(m_table), "Center");

		JPanel buttonPanel = new JPanel();

		m_buttonHandler = new ButtonHandler();

		m_attachBtn = computil.getJButton("&Attach");
		m_attachBtn.addActionListener(m_buttonHandler);
		m_attachBtn.setEnabled(m_table.getSelectedRow() > 0);
		buttonPanel.add(m_attachBtn);

		m_cancelBtn = computil.getJButton("&Don't Attach");
		m_cancelBtn.addActionListener(m_buttonHandler);
		buttonPanel.add(m_cancelBtn);

		panel.add(buttonPanel, "South");

		computil.registerEscape(panel);

		// Must come after the buttons exist, because selection changes fire valueChanged, which
		// reads m_attachBtn.
		autoSelect();

		// The dialog is modal, so show returns only after the dialog has been hidden.
		m_dialog = iiidialog.createDialog(panel, editor, "Select Items to Attach to this Holdings Record", true);
		m_dialog.pack();
		m_dialog.show();
	}

	/**
	 * A row is linked only if its record is in the cache; the link is made between suspendChanges
	 * and resumeChanges on the holdings record, and an item that saves is closed and removed so
	 * closeDialog does not close it again.
	 */
	private void attachSelectedItems() {
		int [] rows = m_table.getSelectedRows();

		if (rows == null || rows.length == 0) {
			return;
		}

		WorkRec hrec = getRecord();

		boolean updated = false;

		new Vector(rows.length);

		for (int i = 0; i < rows.length; i++) {
			RecordID itemID = m_model.getRecordID(rows[i]);

			if (itemID == null) {
				continue;
			}

			WorkRec irec = (WorkRec) m_itemCache.get(itemID);

			if (irec == null) {
				continue;
			}

			hrec.suspendChanges();

			LinkUtils.linkRecords(hrec, irec);

			hrec.resumeChanges();

			if (RecordUtils.updateRecord(irec, getEditor())) {
				irec.close();
				m_itemCache.remove(itemID);
				updated = true;
			}
		}

		// The holdings record is prepared for the editor again only when at least one item was
		// saved.
		if (updated) {
			hrec.prepareForEditor();
		}
	}

	private void closeDialog() {
		if (m_dialog != null) {
			m_dialog.setVisible(false);
		}

		// Closes each record still cached, including items whose update failed or that were never
		// selected, then empties the map.
		Iterator i = m_itemCache.values().iterator();

		while (i.hasNext()) {
			Object obj = i.next();

			if (obj instanceof WorkRec) {
				((WorkRec) obj).close();
			}
		}

		m_itemCache.clear();
	}

	private class ButtonHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();

			if (source == m_attachBtn) {
				attachSelectedItems();
			}

			// Both buttons end here, so Don't Attach only closes the cached records and hides the
			// dialog.
			closeDialog();
		}
	}

	private sumtablemodel createModel() {
		sumtablemodel model = new sumtablemodel(RecordType.ITEM);

		Vector items = new Vector();

		ILSModel ilsModel = getEditor().getILSModel();

		if (ilsModel != null) {
			WorkRec.Parent parentRec = ilsModel.getParentRecord();

			if (parentRec != null) {
				milproto.Request req = new milproto.Request("holdings_get_linkable_items");

				// The request carries the parent's record number and the IDs of its item links
				// that still exist; the items list in an ok reply becomes the table rows.
				req.put("recnum", parentRec.getRecordID().toString());

				RecordLink [] itemLinks = LinkUtils.getLinksOfType(parentRec, RecordType.ITEM);

				List itemIDs = new ArrayList(itemLinks.length);

				for (int i = 0; i < itemLinks.length; i++) {
					RecordID itemID = itemLinks[i].getRecordID();
					if (RecordUtils.recordExists(itemID)) {
						itemIDs.add(itemID.toString());
					}
				}

				req.put("items", itemIDs);

				Map response = milstdprotocol.sendRequest(req);

				if (response != null) {
					String status = (String) response.get("status");
					if (status != null && status.equals("ok")) {
						List itemList = (List) response.get("items");

						if (itemList != null) {
							int cnt = itemList.size();

							for (int i = 0; i < cnt; i++) {
								String sRecID = (String) itemList.get(i);

								RecordID recID = RecordID.getRecordID(sRecID);

								// Each returned ID becomes a row even if its record cannot be
								// opened; such rows have no cache entry, so autoSelect,
								// isRowSelectable and attaching all skip them.
								WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.WRITE);

								items.add(recID);

								if (rec != null) {
									m_itemCache.put(recID, rec);
								}
							}
						}
					}
				}
			}
		}

		model.setVector(items);

		return(model);
	}

	private JTable createTable() {
		BasicTable table = new BasicTable(m_model);

		table.setRowHeightResizable(false);
		// Column 1 keeps a fixed width, and the selection model is given this action as the
		// RowSelector it receives.
		table.getColumnModel().getColumn(1).setResizable(false);
		table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer(true));
		table.setDefaultRenderer(Number.class, new NumberRenderer());
		table.setAutoCreateColumnsFromModel(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionModel(new RowSelectionModel(this));
		table.getSelectionModel().addListSelectionListener(this);

		return(table);
	}

	/**
	 * Preselects rows whose item location code equals the holdings location code after trimming,
	 * so a holdings location of "main " matches an item at "main"; nothing is selected unless the
	 * record is a checkin record with a location.
	 */
	private void autoSelect() {
		ListSelectionModel selModel = m_table.getSelectionModel();

		WorkRec rec = getRecord();

		if (!(rec instanceof CheckinRecord)) {
			return;
		}

		Location location = ((CheckinRecord) rec).getHoldingsLocation();

		if (location == null) {
			return;
		}

		String sLocation = location.getCode();

		int cnt = m_model.getRowCount();

		for (int row = 0; row < cnt; row++) {
			RecordID itemID = m_model.getRecordID(row);

			if (itemID == null) {
				continue;
			}

			WorkRec irec = (WorkRec) m_itemCache.get(itemID);

			if (irec == null) {
				continue;
			}

			String itemLoc = irec.getLocation().getCode();

			if (sLocation.trim().equals(itemLoc.trim())) {
				selModel.addSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Skips events fired while the selection is still adjusting, and enables Attach when any row
	 * is selected, since getSelectedRow gives -1 only when none is.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}

		m_attachBtn.setEnabled(m_table.getSelectedRow() >= 0);
	}

	/**
	 * Only rows whose item was opened into the cache and reports isLocked can be selected.
	 */
	public boolean isRowSelectable(int row) {
		RecordID itemID = m_model.getRecordID(row);

		if (itemID == null) {
			return(false);
		}

		WorkRec irec = (WorkRec) m_itemCache.get(itemID);

		return(irec != null && irec.isLocked());
	}
}

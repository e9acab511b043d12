/*
 * Coordinates the blob summary, editor and admin tabs around one shared selection model and a copy
 * of the current digital item record opened by setRecord. Rows list the record's blobs first, then
 * new blobs held in m_newBlobs until they are saved; the table model and the selection both index
 * this combined list. A settled selection change retitles the editor and admin tabs and notifies
 * whichever tabs are showing. New blobs can be added, saved into the record through a write copy,
 * or deleted.
 */
package com.taltalix.symposia;

import com.taltalix.BasicTableModel;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordUtils;
import com.taltalix.tabpanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BlobDirector implements ListSelectionListener {
	private SymposiaTabManager m_tabManager;
	private BlobSummaryTab m_blobSummary;
	private DigitalItemBlobTab m_blobEditor;
	private BlobAdminTab m_blobAdmin;
	private DigitalItemRecord m_record;
	private SummaryModel m_dataModel;
	/**
	 * Holds new blobs not yet in the record; the one at list position p sits at row (record blob
	 * count + p).
	 */
	private List m_newBlobs;
	private ListSelectionModel m_selectionModel;

	private static final int METS_ID_COLUMN = 0;
	private static final int ID_COLUMN = 1;
	private static final int FILENAME_COLUMN = 2;
	private static final int FORMAT_COLUMN = 3;
	private static final int FILESIZE_COLUMN = 4;
	private static final int MAX_COLUMN = FILESIZE_COLUMN + 1;

	/**
	 * Filled on first use by getColumnNames, indexed by the column constants and shared by every
	 * instance.
	 */
	private static String[] COLUMN_NAMES;

	BlobDirector(SymposiaTabManager tabManager) {
		super();
		m_tabManager = tabManager;
		m_newBlobs = new ArrayList();
		m_selectionModel = new DefaultListSelectionModel();
		m_selectionModel.addListSelectionListener(this);
	}

	ILSTabPanel createBlobSummary() {
		m_blobSummary = new BlobSummaryTab(this);
		return m_blobSummary;
	}

	ILSTabPanel createBlobEditor() {
		m_blobEditor = new DigitalItemBlobTab(this);

		return m_blobEditor;
	}

	ILSTabPanel createBlobAdmin() {
		m_blobAdmin = new BlobAdminTab(this);
		return m_blobAdmin;
	}

	void showEditor() {
		m_tabManager.showTab(tabpanel.DIGITEM_BLOB);
	}

	private DigitalItemRecord getRecord() {
		return m_record;
	}

	void setRecord(DigitalItemRecord rec) {
		// The same record with the same opcode is a no-op. The same record with another opcode is
		// reopened but keeps its selection and its new blobs.
		if (m_record != null && m_record.equals(rec)
				&& m_record.getOpcode() == rec.getOpcode()) return;
		int currentSelection = -1;
		if (m_record != null) {
			// A different record drops the current record's new blobs, while the same record
			// remembers the selected row so it can be restored.
			if (!m_record.equals(rec)) {
				// the record has changed, clean up the new binary objects
				// before updating
				clearNewBlobs();
			} else {
				currentSelection = getSelectionModel().getMinSelectionIndex();
			}
			m_record.close();
			m_record = null;
		}

		if (rec != null) {
			// Opens its own copy from the ID and opcode instead of keeping the caller's object,
			// which the caller still holds and closes.
			m_record = (DigitalItemRecord) RecordManager.Utils.openRecord(this,
					rec.getRecordID(), rec.getOpcode());
		}

		if (m_dataModel != null) {
			m_dataModel.recordChanged();
		}

		// The old row is restored only if it is still in range, otherwise row 0 is used: selection
		// 3 with 2 blobs now selects row 0. A changed selection fires valueChanged, which
		// refreshes the tabs.
		if (getBlobCount() > 0) {
			int row = 0;
			if (currentSelection > -1 && currentSelection < getBlobCount()) {
				row = currentSelection;
			}

			m_selectionModel.setSelectionInterval(row, row);
		} else {
			m_selectionModel.clearSelection();
		}
	}

	private int getBlobCount() {
		int cnt = 0;
		DigitalItemRecord rec = getRecord();
		if (rec != null) {
			cnt += rec.getBlobCount();
		}
		cnt += getNewBlobCount();
		return cnt;
	}

	/**
	 * Maps a row to a blob: with 2 record blobs, row 3 is new blob 1. Negative rows and rows past
	 * the end give null.
	 */
	private DigitalItemBlob getBlobAt(int index) {
		if (index < 0) return null;
		DigitalItemRecord rec = getRecord();
		int blobCnt = rec != null ? rec.getBlobCount() : 0;
		if (index < blobCnt) {
			return rec.getBlobAt(index);
		} else {
			index -= blobCnt;
			if (index < m_newBlobs.size()) {
				return (DigitalItemBlob) m_newBlobs.get(index);
			}
		}
		return null;
	}

	private String getBlobNameAt(int index) {
		// Names follow the row and are 1-based, so row 0 is "FILE1" and a blob's name can change
		// when rows before it are removed.
		return new StringBuffer().append("FILE").append(index + 1).toString();
	}

	private static final String[] getColumnNames() {
		if (COLUMN_NAMES == null) {
			milstring ms = milstring.getInstance();
			COLUMN_NAMES = new String[MAX_COLUMN];
			COLUMN_NAMES[METS_ID_COLUMN] = ms.getString("File ID");
			COLUMN_NAMES[ID_COLUMN] = ms.getString("ID");
			COLUMN_NAMES[FILENAME_COLUMN] = ms.getString("File name");
			COLUMN_NAMES[FORMAT_COLUMN] = ms.getString("Format");
			COLUMN_NAMES[FILESIZE_COLUMN] = ms.getString("File size");
		}
		return COLUMN_NAMES;
	}

	BasicTableModel getModel() {
		if (m_dataModel == null) {
			m_dataModel = new SummaryModel(this);
		}
		return m_dataModel;
	}

	private static class SummaryModel extends BasicTableModel {
		private final BlobDirector director;

		private SummaryModel(BlobDirector director) {
			this.director = director;
		}

		public String getColumnName(int col) {
			String[] names = getColumnNames();
			return col >= 0 && col < names.length ? names[col] : null;
		}

		public int getColumnCount() {
			return getColumnNames().length;
		}

		public int getActualRowCount() {
			return director.getBlobCount();
		}

		public Object getActualValueAt(int row, int column) {
			DigitalItemBlob blob = director.getBlobAt(row);
			if (blob == null) return null;
			Object value = null;
			switch (column) {
			case METS_ID_COLUMN:
				value = director.getBlobNameAt(row);
				break;
			case ID_COLUMN:
				if (blob.isNew()) {
					value = milstring.getInstance().getString("New Object");
				} else {
					value = blob.getBlobID();
				}
				break;
			case FILENAME_COLUMN:
				value = blob.getFilename();
				break;
			case FORMAT_COLUMN:
				value = blob.getFormat();
				break;
			case FILESIZE_COLUMN:
				value = getSizeText(blob.getFileSize());
				break;
			default:
				break;
			}
			return value;
		}

		private void recordChanged() {
			fireTableDataChanged();
		}
	}

	ListSelectionModel getSelectionModel() {
		return m_selectionModel;
	}

	DigitalItemBlob getSelectedBlob() {
		// The first selected row gives the blob; with no selection the result is null.
		int index = getSelectionModel().getMinSelectionIndex();
		if (index < 0) return null;
		return getBlobAt(index);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores interim events while the selection is still being adjusted.
		if (e.getValueIsAdjusting()) return;
		String blobName = "";
		int row = getSelectionModel().getMinSelectionIndex();
		blobName = row > -1 ? getBlobNameAt(row) : "";
		milstring ms = milstring.getInstance();
		if (blobName.length() > 0) {
			Object[] args = { blobName };
			m_blobEditor.setTabTitle(ms.format("Digital Object (%0)", args));
			m_blobAdmin.setTabTitle(ms.format("Admin (%0)", args));
		} else {
			m_blobEditor.setTabTitle(ms.getString("Digital Object"));
			m_blobAdmin.setTabTitle(ms.getString("Admin"));
		}

		// Hidden tabs are not told here; the admin tab reloads its blob in enter anyway.
		if (m_blobSummary.isShowing()) {
			m_blobSummary.blobChanged();
		}
		if (m_blobEditor.isShowing()) {
			m_blobEditor.blobChanged();
		}
		if (m_blobAdmin.isShowing()) {
			m_blobAdmin.blobChanged();
		}
	}

	int getNewBlobCount() {
		return m_newBlobs.size();
	}

	void addNewBlob(DigitalItemBlob blob) {
		// Only new blobs are taken. cnt is read before the add, so it is the new row's index, and
		// that row is then selected.
		if (!blob.isNew()) return;
		int cnt = getBlobCount();
		m_newBlobs.add(blob);
		if (m_dataModel != null) {
			m_dataModel.fireTableRowsInserted(cnt, cnt);
		}
		m_selectionModel.setSelectionInterval(cnt, cnt);
	}

	void saveNewBlobs() {
		if (getNewBlobCount() <= 0) return;
		if (m_record == null) return;

		// Reopens the record for write and passes that copy to setRecord, so m_record is reopened
		// from it. Because it is the same record, the new blobs are kept.
		DigitalItemRecord rec = (DigitalItemRecord) RecordManager.Utils
				.openWrite(this, m_record.getRecordID());
		setRecord(rec);
		// If the record did not come back OK_BUSIED, the user is told it is in use, nothing is
		// saved and the new blobs stay pending.
		if (rec.getStatusType() != RecordStatus.OK_BUSIED) {
			milmsgbox dlg = new milmsgbox("Save New Objects");
			milstring ms = milstring.getInstance();
			dlg.addMessage(ms.getString("Cannot save new objects:"));
			dlg.addMessage(ms.getString("Item is in use by system."));
			dlg.showDialog(m_tabManager);
			rec.close();
			return;
		}
		int cnt = m_newBlobs.size();
		// Each blob joins the record, and a still-new blob whose save fails is taken out again.
		// The list is cleared after the loop, so failed blobs are dropped.
		for (int i = 0; i < cnt; i++) {
			DigitalItemBlob blob = (DigitalItemBlob) m_newBlobs.get(i);
			m_record.addBlob(blob);
			if (blob.isNew()) {
				if (!BlobUtils.saveNewBlob(blob).statusOK()) {
					m_record.removeBlob(blob);
				}
			}
		}
		m_newBlobs.clear();
		RecordUtils.updateRecord(rec, RecordBusyState.LEAVEBUSY, m_tabManager);
		rec.close();
		if (m_dataModel != null) {
			m_dataModel.fireTableDataChanged();
		}
		m_selectionModel.clearSelection();
	}

	/**
	 * Saves one new blob, found among the rows by identity rather than equals; a blob that is not
	 * listed is ignored. On failure the blob leaves the record again, and either way it leaves the
	 * new list.
	 */
	void saveNewBlob(DigitalItemBlob blob) {
		if (!blob.isNew()) return;
		int index = -1;
		int cnt = getBlobCount();
		for (int i = 0; i < cnt; i++) {
			if (getBlobAt(i) == blob) {
				index = i;
				break;
			}
		}
		if (index < 0) return;

		m_record.addBlob(blob);
		if (!BlobUtils.saveNewBlob(blob).statusOK()) {
			m_record.removeBlob(blob);
		}
		m_newBlobs.remove(blob);
		if (m_dataModel != null) {
			m_dataModel.fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * Passes each still-new blob to BlobUtils.deleteNewBlob and then empties the list; setRecord
	 * refreshes the table afterwards.
	 */
	private void clearNewBlobs() {
		int cnt = m_newBlobs.size();
		for (int i = 0; i < cnt; i++) {
			DigitalItemBlob blob = (DigitalItemBlob) m_newBlobs.get(i);
			if (blob.isNew()) {
				BlobUtils.deleteNewBlob(blob);
			}
		}
		m_newBlobs.clear();
	}

	void deleteNewBlob(DigitalItemBlob blob) {
		if (blob.isNew()) {
			deleteBlobByID(blob.getBlobID());
		}
	}

	/**
	 * Removes the first row whose blob ID matches. A new blob leaves the list and goes to
	 * BlobUtils.deleteNewBlob, while a stored one leaves the record. Returns false when nothing
	 * matches or a removal fails.
	 */
	boolean deleteBlobByID(String blobID) {
		DigitalItemBlob blob = null;
		int index = -1;
		int cnt = getBlobCount();
		for (int i = 0; i < cnt; i++) {
			blob = getBlobAt(i);
			if (blob != null && blobID.equals(blob.getBlobID())) {
				index = i;
				break;
			}
		}
		// The index, not blob, tells whether a match was found, since blob keeps the last row
		// examined.
		if (blob != null && index >= 0) {
			if (blob.isNew()) {
				if (!m_newBlobs.remove(blob)) return false;
				BlobUtils.deleteNewBlob(blob);
			} else {
				if (!m_record.removeBlob(blob)) return false;
			}
			if (m_dataModel != null) {
				m_dataModel.fireTableRowsDeleted(index, index);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Formats a byte count with two decimals, truncated rather than rounded: 500 gives "500
	 * bytes", 1536 gives "1.50 Kb (1536 bytes)" and 1100 gives "1.07 Kb (1100 bytes)".
	 */
	static String getSizeText(long size) {
		milstring ms = milstring.getInstance();

		String sByteSize = String.valueOf(size);
		if (size < 1024) {
			return ms.format("%0 bytes", new Object[] { sByteSize });
		} else if (size < 1048576) {
			String sKbSize = String.valueOf(size / 1024.0);
			int index = sKbSize.indexOf('.');
			if (index > -1) {
				// Counts the digits after the point: three or more are cut to two, and one is
				// padded to two, so 1.0 becomes 1.00.
				int fraction = sKbSize.length() - index - 1;
				if (fraction > 2) {
					sKbSize = sKbSize.substring(0, index + 3);
				} else if (fraction == 1) {
					sKbSize = new StringBuffer().append(sKbSize).append("0")
							.toString();
				}
			}
			return ms.format("%0 Kb (%1 bytes)", new Object[] { sKbSize,
					sByteSize });
		} else {
			String sMbSize = String.valueOf(size / 1048576.0);
			int index = sMbSize.indexOf('.');
			if (index > -1) {
				// Megabytes are trimmed the same way, so 1048576 gives "1.00 Mb (1048576 bytes)".
				int fraction = sMbSize.length() - index - 1;
				if (fraction > 2) {
					sMbSize = sMbSize.substring(0, index + 3);
				} else if (fraction == 1) {
					sMbSize = new StringBuffer().append(sMbSize).append("0")
							.toString();
				}
			}
			return ms.format("%0 Mb (%1 bytes)", new Object[] { sMbSize,
					sByteSize });
		}
	}
}

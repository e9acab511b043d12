package com.taltalix.symposia;

import com.taltalix.BasicTable;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Tab listing the digital objects (blobs) of the digital item: METS id, id, file name, format and
 * size, from the director's model. Selecting a row selects the object for the editor and admin
 * tabs; a double click opens it in the editor.
 */
class BlobSummaryTab extends ILSTabPanel {
	private BlobDirector m_director;
	private BasicTable m_table;
	private DigitalItemRecord m_record;

	BlobSummaryTab(BlobDirector director) {
		super();
		m_director = director;
		setLayout(new BorderLayout());
		setTabTitle(milstring.getInstance().getString("Summary"));
	}

	public tabpanel.Name getTabName() {
		return tabpanel.DIGITEM_BLOB_SUMMARY;
	}

	public boolean enter() {
		// The table is built once, on first entry, over the director's model and selection.
		if (getComponentCount() == 0) {
			m_table = new BasicTable(m_director.getModel(), m_director.getSelectionModel());
			m_table.addMouseListener(new BlobSummaryTabMouseListener(this));
			JScrollPane scroll = new JScrollPane(m_table);
			scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(scroll, BorderLayout.CENTER);
		}

		Record rec = getParentRecord();
		if (rec instanceof DigitalItemRecord) {
			// The record is opened for writing only when the parent changes, and that copy is
			// passed to the director, as the editor and admin tabs do.
			if (!rec.equals(m_record)) {
				if (m_record != null) {
					m_record.close();
				}
				m_record = (DigitalItemRecord) RecordManager.Utils.openWrite(
						rec.getManager(), this, rec.getRecordID());
				m_director.setRecord(m_record);
			}
		} else if (m_record != null) {
			m_record.close();
			m_record = null;
		}
		blobChanged();
		return true;
	}

	public boolean exit() {
		if (m_record != null) {
			m_record.close();
			m_record = null;
		}
		return true;
	}

	/**
	 * Brings the selected object's row into view.
	 */
	void blobChanged() {
		if (m_table == null) {
			return;
		}
		int row = m_director.getSelectionModel().getMinSelectionIndex();
		if (row > -1 && row < m_table.getRowCount()) {
			Rectangle cell = m_table.getCellRect(row, 0, true);
			m_table.scrollRectToVisible(cell);
		}
		m_table.repaint();
	}

	/**
	 * Opens the selected object in the editor tab.
	 */
	void editSelectedBlob() {
		if (m_director.getSelectedBlob() != null) {
			m_director.showEditor();
		}
	}
}

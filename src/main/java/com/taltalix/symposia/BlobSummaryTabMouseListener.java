package com.taltalix.symposia;

import com.taltalix.BasicTable;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Table mouse listener to place into edit mode when doubleclick
 * is performed.
 */
class BlobSummaryTabMouseListener extends MouseAdapter {
	private final BlobSummaryTab summaryTab;
	
	BlobSummaryTabMouseListener(BlobSummaryTab summaryTab) {
		this.summaryTab = summaryTab;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Triple and further clicks also reach here, as they report a count above two.
		if (e.getClickCount() >= 2) {
			Object source = e.getSource();
			if (!(source instanceof BasicTable))
				return;
			BasicTable tbl = (BasicTable)source;
			
			// set correct selection for doubleclick location
			Point p = e.getPoint();
			int row = tbl.rowAtPoint(p);
			// rowAtPoint gives -1 below the last row, and such clicks are ignored.
			if (row < 0 || row >= tbl.getRowCount())
				return;
			// The row is selected first because editSelectedBlob acts on the current selection.
			tbl.setRowSelectionInterval(row, row);
			
			// now attempt to edit
			summaryTab.editSelectedBlob();
		}
	}
}

/*
 * Turns a double click on a summary table row into an expand or collapse of that row, but only
 * when the click lands left of the model's role column and the row is expandable.
 */
package com.taltalix.symposia;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AbstractRoleTabMouseListener extends MouseAdapter {
	private final AbstractRoleTab tab;
	

	AbstractRoleTabMouseListener(AbstractRoleTab tab) {
		this.tab = tab;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() >= 2) {
			Point p = e.getPoint();
			int row = tab.m_summary.rowAtPoint(p);
			// A click below the last row gives -1 and is ignored.
			if (row < 0 || row >= tab.m_summaryModel.getRowCount()) {
				return;
			}
			int column = tab.m_summary.columnAtPoint(p);
			if (column < tab.m_summaryModel.getRoleColumn()
					&& tab.m_summaryModel.isExpandable(row)) {
				tab.m_summaryModel.toggleExpanded(row);
			}
		}
	}
}

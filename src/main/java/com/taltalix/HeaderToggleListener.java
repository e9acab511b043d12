/*
 * Swaps table columns in and out when the user right-clicks the header of a bookings panel's
 * table. On release, the clicked column is compared with the panel's toggle column; if they match,
 * the hidden column takes its place and the two panel fields trade references. The second
 * toggle/hidden pair is considered only when the panel's m_bPrepBookings flag is set.
 */
package com.taltalix;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class HeaderToggleListener extends MouseAdapter {
	// A mouse listener that looks for right-clicks (button 3) on the column header.
	// This toggles a column's visibility.

	private final milcircbookingpanel panel;

	HeaderToggleListener(milcircbookingpanel panel) {
		this.panel = panel;
	}

	public void mouseReleased(MouseEvent e) {
		// Any release without the right (third) mouse button is ignored.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0)
			return;

		JTableHeader th = panel.m_Table.getTableHeader();
		if (th == null)
			return;

		int selCol = th.columnAtPoint(e.getPoint());
		if (selCol < 0)
			return;

		TableColumnModel tcm = panel.m_Table.getColumnModel();

		if (tcm.getColumn(selCol) == panel.m_ToggleTableColumn1) {
			tcm.removeColumn(panel.m_ToggleTableColumn1);
			tcm.addColumn(panel.m_HiddenTableColumn1);
			// addColumn appends at the end, so the new column is moved to the clicked index; with
			// five columns and selCol 2, index 4 moves to 2.
			tcm.moveColumn(tcm.getColumnCount() - 1, selCol);

			TableColumn temp = panel.m_HiddenTableColumn1;
			// Swapping the references lets the next right-click on this position restore the
			// previous column.
			panel.m_HiddenTableColumn1 = panel.m_ToggleTableColumn1;
			panel.m_ToggleTableColumn1 = temp;

			panel.setupToggleHeaderRenderer();
			panel.m_Table.sizeColumnsToFit(-1);
		}
		else if (panel.m_bPrepBookings) {
			if (tcm.getColumn(selCol) == panel.m_ToggleTableColumn2) {
				tcm.removeColumn(panel.m_ToggleTableColumn2);
				tcm.addColumn(panel.m_HiddenTableColumn2);
				tcm.moveColumn(tcm.getColumnCount() - 1, selCol);

				TableColumn temp = panel.m_HiddenTableColumn2;
				panel.m_HiddenTableColumn2 = panel.m_ToggleTableColumn2;
				panel.m_ToggleTableColumn2 = temp;

				panel.setupToggleHeaderRenderer();
				panel.m_Table.sizeColumnsToFit(-1);
			}
		}
	}
}

/*
 * Swing table that shows a row-number column and a multi-line message column from a
 * NoticesErrorTableModel, with the row height chosen by the model's display mode. The constructor
 * casts the model to NoticesErrorTableModel, so any other TableModel fails there. One text area is
 * reused to paint every message cell.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class NoticesErrorTable extends BasicTable {

	private NoticesErrorCellRenderer m_renderer;

	public NoticesErrorTable(TableModel newModel) {
		super(newModel);
		// The column indexes come from the model's constants, so both columns must already exist
		// in the column model when super returns.
		setUpMessageColumn(getColumnModel().getColumn(NoticesErrorTableModel.MESSAGE));
		setUpNumberColumn(getColumnModel().getColumn(NoticesErrorTableModel.NUMBER));

		getTableHeader().setReorderingAllowed(false);
		setAutoCreateColumnsFromModel(true);
		// Emailed rows get 60, not-printed rows 80 and busy rows 20. Any other mode keeps the
		// height the table already had.
		switch (((NoticesErrorTableModel) newModel).getMode()) {
			case NoticesErrorTableModel.EMAILED:
				setRowHeight(60);
				break;
			case NoticesErrorTableModel.BUSY:
				setRowHeight(20);
				break;
			case NoticesErrorTableModel.NOT_PRINTED:
				setRowHeight(80);
				break;
		}
	}

	private void setUpNumberColumn(TableColumn numCol) {
		NumberRenderer numRenderer = new NumberRenderer();
		numCol.setCellRenderer(numRenderer);
	}

	private void setUpMessageColumn(TableColumn messageCol) {
		m_renderer = new NoticesErrorCellRenderer();
		messageCol.setCellRenderer(m_renderer);
	}

	private class NoticesErrorCellRenderer extends SierraDefaultTableCellRenderer {

		public milstring m_String = milstring.getInstance();
		/**
		 * One shared area is returned for every message cell, so each call sets its text and
		 * colours before it is painted.
		 */
		private JTextArea m_Box = new JTextArea();

		/**
		 * Constructor for the NoticesErrorCellRenderer object
		 */
		public NoticesErrorCellRenderer() {
			m_Box.setEnabled(true);
			if (AppContext.isWebSkin())
				m_Box.setEditable(false);
			Dimension oldD = m_Box.getPreferredSize();
			// Triples the default preferred height so several lines of a message fit.
			m_Box.setPreferredSize(new Dimension(oldD.width, oldD.height * 3));
		}

		synchronized public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			JComponent rComponent = null;
			int nRowCount = 0;

			if (value != null) {
				m_Box.setText(value + "");
			}

			// Copies the table's selection or normal colours so the area matches the row's
			// selected state.
			if (isSelected) {
				m_Box.setForeground(table.getSelectionForeground());
				m_Box.setBackground(table.getSelectionBackground());
			}
			else {
				m_Box.setForeground(table.getForeground());
				m_Box.setBackground(table.getBackground());
			}

			rComponent = m_Box;
			return rComponent;
		}

	}
}

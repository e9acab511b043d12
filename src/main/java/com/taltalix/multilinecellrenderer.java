package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.io.Serializable;
import java.lang.reflect.Method;

import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

/**
 * A cell renderer for multiline cell data.  This renderer
 * displays the cell content using a SierraJTextArea, but for the row header
 * column, it delegates to a JToggleButton configured to look like a row header.
 */

public class multilinecellrenderer extends SierraJTextArea implements 
TableCellRenderer, Serializable {

	private JToggleButton rowHdrBtn;
	
	public multilinecellrenderer() {
		setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		rowHdrBtn = new JToggleButton();
		computil.installHeaderCellBorder(rowHdrBtn);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Column 0 reuses a single toggle button, so its text and selection are reset on every
		// call.
		if (column == 0) {
			rowHdrBtn.setText((value == null) ? "" : value.toString());
			rowHdrBtn.setSelected(isSelected);
			return rowHdrBtn;
		}
		
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}

		/* If the cell background is the same color as the (opaque) table
		 * background, the cell is made non-opaque; otherwise it is opaque,
		 * so that it only paints its own background when acting as a
		 * highlighter.
		 */
		Color back = getBackground();
		boolean colorMatch = (back != null && back.equals(table.getBackground()) && table.isOpaque());
		setOpaque(!colorMatch);
		
		setFont(table.getFont());
		setValue(value);

		// Row heights are adjusted here only for tables that are not multilinetable.
		if (!(table instanceof multilinetable)) {
			// Set the height of the row.
			int nRowHeight = (int) (getPreferredSize().getHeight());

			// The preferred height may be zero; estimate it from the lines.
			if (nRowHeight == 0) {
				// The estimate starts at one row per line and adds wrapped rows. For a 300-pixel
				// column with 10-pixel characters, a 75-character line adds 2.
				int nRows = getLineCount();
				int nTableColWidth = Math.max(1, table.getColumnModel().getColumn(column)
						.getWidth()
						/ getColumnWidth());
				for (int i = 0; i < getLineCount(); i++) {
					try {
						int nColumnWidth = getLineEndOffset(i)
								- getLineStartOffset(i);
						nRows += (nColumnWidth / nTableColWidth);
					} catch (BadLocationException e) {
					}
				}
				nRowHeight = nRows * getRowHeight();
			}
			// Get current row height via reflection.
			Integer intRow = new Integer(row);
			try {
				// The row height is read and set by reflection. Any failure is ignored and the row
				// keeps its height.
				Method method = JTable.class.getMethod("getRowHeight",
						new Class[] { int.class });
				int nOldRowHeight = ((Integer) method.invoke(table,
						new Object[] { intRow })).intValue();

				// If heights are equal do nothing..
				if (nRowHeight != nOldRowHeight) {
					method = JTable.class.getMethod("setRowHeight",
							new Class[] { int.class, int.class });
					method.invoke(table, new Object[] { intRow,
							new Integer(nRowHeight) });
				}
			} catch (Exception e) {
			}
		}

		return this;
	}

	protected void setValue(Object value) {
		setText((value == null) ? "" : value.toString());
	}
}

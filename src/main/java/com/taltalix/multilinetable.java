package com.taltalix;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table whose rows grow to fit multiline cells. Each row is made as high as its tallest cell,
 * measured with the cell's renderer at the width of its column, whenever the table is laid out.
 * multilinecellrenderer leaves row heights to this table.
 */
public class multilinetable extends JTable {

	private static final long serialVersionUID = 1L;

	public multilinetable() {
		super();
	}

	public multilinetable(TableModel model) {
		super(model);
	}

	public void doLayout() {
		super.doLayout();
		updateRowHeights();
	}

	/**
	 * Sets every row's height to the preferred height of its tallest cell.
	 */
	protected void updateRowHeights() {
		for (int row = 0; row < getRowCount(); row++) {
			int height = 1;
			for (int col = 0; col < getColumnCount(); col++) {
				TableCellRenderer renderer = getCellRenderer(row, col);
				Component comp = prepareRenderer(renderer, row, col);
				comp.setSize(getColumnModel().getColumn(col).getWidth(), Short.MAX_VALUE);
				height = Math.max(height, comp.getPreferredSize().height);
			}
			if (getRowHeight(row) != height)
				setRowHeight(row, height);
		}
	}
}

/*
 * Renders a RecordID cell as an opaque label that shows the record's name and repeats it as the
 * tooltip. It uses the table's selection or normal colours and takes the row's selectable state
 * from a RowSelector model.
 */
package com.taltalix.table;

import com.taltalix.RowSelector;
import com.taltalix.SierraJLabel;
import com.taltalix.record.RecordID;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class RecordIDTableCellRenderer extends SierraJLabel implements TableCellRenderer {
	public RecordIDTableCellRenderer() {
		setOpaque(true);
	}

	public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast happens before the null test. A null value passes the cast and shows empty
		// text, while a value of any other type throws ClassCastException.
		RecordID recordID = (RecordID)value;

		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		setText((value != null) ? recordID.getName() : "");
		setEnabled(table.isEnabled());
		// The tooltip copies the label text, so a null value also gets an empty tooltip.
		setToolTipText(getText());

		// take row enabling into account
		if (isEnabled()) {
			TableModel model = table.getModel();
			if (model instanceof RowSelector) {
				setEnabled(((RowSelector) model).isRowSelectable(row));
			}
		}


		return this;
	}
}

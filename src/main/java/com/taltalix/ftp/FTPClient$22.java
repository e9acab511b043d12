/*
 * A cell editor that gets its text field from the base editor and, on the first call, stores it in
 * the table and attaches a listener that copies edits to the model.
 */
package com.taltalix.ftp;

import com.taltalix.EditTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;

class FTPClient$22 extends EditTable.Editor
{
	FTPClient$22(FTPClient$21 table)
	{
		super();
		editTable = table;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		JTextField textfield = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Only the first call registers the listener, so repeated edits never add duplicate
		// listeners.
		if (editTable.m_TextField == null)
		{
			editTable.m_TextField = textfield;
			textfield.getDocument().addDocumentListener(new FTPClient$23(this));
		}
		return editTable.m_TextField;
	}

	final FTPClient$21 editTable;
}

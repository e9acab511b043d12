package com.taltalix.ftp;

import com.taltalix.EditTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/* editor used for local files */
class FTPClient$18 extends EditTable.Editor
{
	FTPClient$18(FTPClient$17 table)
	{
		super();
		editTable = table;
		panel = null;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The forced local extension with its dot, shown as a fixed label beside the field.
		String ext = new StringBuffer().append(".").append(editTable.client.m_model.getForcedLocalExtension()).toString();
		String text = (String) value;
		// Strips the extension so only the base name is edited: "report.txt" with "txt" gives
		// "report". A value that does not end with ext is edited as it is.
		if (text.endsWith(ext))
			text = text.substring(0, text.length() - ext.length());
		editTable.textfield = (JTextField) super.getTableCellEditorComponent(table, text, isSelected, row, column);
		// The panel and its listeners are built only once and reused, so listeners do not pile up
		// across edits.
		if (panel == null)
		{
			panel = new JPanel(new BorderLayout());
			panel.add(editTable.textfield, "Center");
			panel.add(new JLabel(ext), "East");
			editTable.textfield.getDocument().addDocumentListener(new FTPClient$19(this));
			panel.addFocusListener(new FTPClient$20(this));
		}
		editTable.textfield.requestFocus();
		return panel;
	}

	final FTPClient$17 editTable;
	private JPanel panel;

}

/*
 * A table that edits cells of Object-typed columns with FTPClient$18 and keeps keyboard focus in
 * that editor's text field as the selection moves. The editor stores its current field in
 * textfield, which changeSelection reads.
 */
package com.taltalix.ftp;

import com.taltalix.EditTable;

import javax.swing.JTextField;
import javax.swing.table.TableModel;

class FTPClient$17 extends EditTable
{
	FTPClient$17(FTPClient ftpClient, TableModel model)
	{
		super(model);
		client = ftpClient;
	}

	protected void createDefaultEditors()
	{
		super.createDefaultEditors();
		new EditTable.Editor();
		setDefaultEditor(FTPClient.class$java$lang$Object == null ? (FTPClient.class$java$lang$Object = FTPClient.class$("java.lang.Object")) : FTPClient.class$java$lang$Object, new FTPClient$18(this));
	}

	public void changeSelection(int row, int column, boolean toggle, boolean extend)
	{
		super.changeSelection(row, column, toggle, extend);
		// textfield stays null until the editor has been used once, so the first selection change
		// only moves the selection.
		if (textfield != null)
			textfield.requestFocus();
	}

	JTextField textfield;
	final FTPClient client;

}

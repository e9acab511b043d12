/*
 * Copies each text change from the remote-name editor into the table model at the cell being
 * edited, so the model follows typing.
 */
package com.taltalix.ftp;

class FTPClient$23 extends FTPClient.DocChangeListener
{
	FTPClient$23(FTPClient$22 ownerEditor)
	{
		ownerEditor.editTable.client.super();
		editor = ownerEditor;
	}

	void changeMade(String newText)
	{
		editor.editTable.getModel().setValueAt(newText, editor.editTable.getEditingRow(), editor.editTable.getEditingColumn());
	}

	private final FTPClient$22 editor;

}

/*
 * Copies each text change from the local-name editor into the table model at the cell being
 * edited, so the model follows typing.
 */
package com.taltalix.ftp;

class FTPClient$19 extends FTPClient.DocChangeListener
{
	FTPClient$19(FTPClient$18 ownerEditor)
	{
		ownerEditor.editTable.client.super();
		editor = ownerEditor;
	}

	void changeMade(String newText)
	{
		editor.editTable.getModel().setValueAt(newText, editor.editTable.getEditingRow(), editor.editTable.getEditingColumn());
	}

	private final FTPClient$18 editor;

}

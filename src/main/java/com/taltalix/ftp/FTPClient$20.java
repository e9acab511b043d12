package com.taltalix.ftp;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/* passes focus from the editor panel on to its text field */
class FTPClient$20 extends FocusAdapter
{
	FTPClient$20(FTPClient$18 ownerEditor)
	{
		editor = ownerEditor;
	}

	/**
	 * The panel holds no text of its own, so focus is forwarded to keep typing in the field.
	 */
	public void focusGained(FocusEvent e)
	{
		editor.editTable.textfield.requestFocus();
	}

	private final FTPClient$18 editor;

}

package com.taltalix;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

/**
 * An adapter for dialogs which disposes the dialog when it is
 * closing and removes it from the dialog map once it is closed.
 */
public class MultiWindowAdapter extends WindowAdapter
{
	String id;
	Map<String, Dialog> dialogMap;
	
	public MultiWindowAdapter(String id, Map<String, Dialog> dialogMap)
	{
		this.id = id;
		this.dialogMap = dialogMap;
	}
	
	public void windowClosing(WindowEvent e)
	{
		super.windowClosing(e);
		if (dialogMap != null)
		{
			// Disposes the dialog registered under id. Disposal fires windowClosed, which drops
			// the map entry below.
			Dialog dialog = dialogMap.get(id);
			closeDialog(dialog);
		}
	}
	
	public void windowClosed(WindowEvent e)
	{
		super.windowClosed(e);
		if (dialogMap != null)
			dialogMap.remove(id);
	}
	
	static public void closeDialog(Dialog dialog)
	{
		if (dialog != null)
			dialog.dispose();
	}
}

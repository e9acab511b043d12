/*
 * Abstract editor action that shows a modal dialog for an additional-number entry. actionPerformed
 * asks the given entry to build a panel for the stored field, wraps that panel in a dialog with
 * the title given to the constructor, and shows it. It does nothing when there is no editor or the
 * entry is null.
 */
package com.taltalix.text;

import com.taltalix.NamedAction;
import com.taltalix.RunningNumbersBase;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.event.ActionEvent;

public abstract class AdditionalNumberAction extends RecordEditorKit.EditorAction
	implements NamedAction
{
	public abstract String getID();

	protected VarField m_field;
	
	public AdditionalNumberAction(RecordEditor editor, VarField fld, String sID, String sTitle)
	{
		super(sID, editor);
		dialogTitle = sTitle;
		m_field = fld;
	}

	public void actionPerformed(ActionEvent e, RunningNumbersBase.Entry entry)
	{
		RecordEditor editor = getEditor();
		if (editor == null)
			return;
		if (entry == null)
		{
			return; 
		}
		iiipanel ui = entry.createUI(m_field, editor.asComponent());
		iiidialog dlg = iiidialog.createDialog(ui, 
			editor.asComponent(), dialogTitle, true);
		dlg.pack();
		dlg.setVisible(true); //modal
	}

	private final String dialogTitle;
}

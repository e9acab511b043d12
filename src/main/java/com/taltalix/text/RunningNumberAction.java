/*
 * Action that looks up the running-number entry for its field and hands it to the inherited
 * two-argument actionPerformed, with getID naming it AssignRunningNumber.
 */
package com.taltalix.text;

import com.taltalix.RunningNumbers;
import com.taltalix.RunningNumbersBase;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.event.ActionEvent;

public class RunningNumberAction extends AdditionalNumberAction
{
	public RunningNumberAction(RecordEditor editor, VarField fld)
	{
		super(editor, fld, "Assign Running Number(&1)", "Assign Running Number");
	}

	public String getID()
	{
		return "AssignRunningNumber";
	}

	public void actionPerformed(ActionEvent evt)
	{
		RunningNumbersBase.Entry rn = RunningNumbers.getEntry(m_field);
		actionPerformed(evt, rn);
	}
}

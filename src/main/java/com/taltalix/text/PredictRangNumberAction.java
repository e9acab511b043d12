/*
 * Gives a record editor an action that gets a running-number entry from PredictRangNumber for the
 * field and hands it to the inherited AdditionalNumberAction handling.
 */
package com.taltalix.text;

import com.taltalix.PredictRangNumber;
import com.taltalix.RunningNumbersBase;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.event.ActionEvent;

/**
 * Operates on a VarField; predicts a Ranganathan number using the PredictRangNumber class.
 */
public class PredictRangNumberAction extends AdditionalNumberAction {
	public PredictRangNumberAction(RecordEditor editor, VarField fld) {
		super(editor, fld, "Predict Ranganathan Number(&2)", "Predict Ranganathan Number");
	}

	public String getID() {return "PredictRangNumber";}


	public void actionPerformed(ActionEvent e) {
		// The entry is looked up anew on each invocation, then the two-argument overload acts on
		// it.
		RunningNumbersBase.Entry entry = PredictRangNumber.getEntry(m_field);
		actionPerformed(e, entry);
	}



}

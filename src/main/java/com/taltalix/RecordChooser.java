package com.taltalix;

import com.taltalix.record.RecordID;

import javax.swing.JComponent;

/**
 * A component for choosing a record by its record ID.
 */
public interface RecordChooser {

	public RecordID getRecordID();
	public void setRecordID(RecordID id);
	/**
	 * Returns the Swing component that shows this chooser.
	 */
	public JComponent asComponent();
	public void requestFocus();
	public void selectAll();
}

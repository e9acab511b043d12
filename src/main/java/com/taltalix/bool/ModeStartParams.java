/*
 * Holds a predefined record type and review file name and applies them once at mode startup
 * through the panel. If the panel refuses the record type, the user is warned in a message box.
 */
package com.taltalix.bool;

import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.record.RecordType;
import com.taltalix.resources.MessageKey;

import java.awt.Component;

public interface ModeStartParams
{
	public void setRecTypeAndReviewFile(RecordType type, String reviewFileName);
	
	public ModeSwitchHandler getPanel();
	
	default void applyModeStartupParameters() {
		if (getPredefinedRecordType() != null) {
			// Report a record type the panel cannot switch to
			boolean isRecordTypeAvailable = getPanel().setRecTypeAndReviewFile(getPredefinedRecordType(), getPredefinedReviewFileName());
			if (!isRecordTypeAvailable) {
				milmsgbox msgBox = new milmsgbox();
				msgBox.addMessage(new MessageKey(milmainpanel.m_String.format("The record type '%0' is not available", getPredefinedRecordType().getDisplay())));
				// The panel must also be an AWT Component, or this cast fails at runtime.
				msgBox.showDialog((Component) getPanel());
			}
			// Cleared even after a refused switch, so a later call does nothing.
			clearPredefinedParameters();
		}	
	}
	
	public RecordType getPredefinedRecordType();
	
	public String getPredefinedReviewFileName();
	
	public void clearPredefinedParameters();
}

/*
 * A text area that only passes its initial text to JTextArea.
 */
package com.taltalix.sierraweb.ui;

import javax.swing.JTextArea;

public class SWMonoTextArea extends JTextArea {

	public SWMonoTextArea(String text) {
		super(text);
	}
	
}

/*
 * Window listener that calls exit on its EditorTest when the user closes the window.
 */
package com.taltalix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorTest$1 extends WindowAdapter {
	private final EditorTest editorTest;

	EditorTest$1(EditorTest editorTest) {
	    this.editorTest = editorTest;
	}

        public void windowClosing(WindowEvent e) {
	    editorTest.exit();
	}
}

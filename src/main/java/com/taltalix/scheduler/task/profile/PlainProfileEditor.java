/*
 * Shows a task profile as the text its output method returns, in a word-wrapping text area.
 * Nothing is written back: stopEditing always returns true without touching the profile, while
 * text edits are still reported through fireStateChanged unless updateView is loading the text.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PlainProfileEditor extends TaskProfileEditor implements DocumentListener {

	private iiipanel m_panel;
	private JTextArea m_editor;

	private boolean m_bMarkChanges = true;


	public PlainProfileEditor() {
		m_editor = new JTextArea();
		m_editor.setLineWrap(true);
		m_editor.setWrapStyleWord(true);
		m_editor.setRows(10);
		m_editor.getDocument().addDocumentListener(this);
	}

	protected void updateView() {
		TaskProfile profile = getProfile();
		m_bMarkChanges = false;
		try {
			// A null profile clears the area, and the caret is moved to the start so the text
			// shows from its beginning.
			m_editor.setText(profile != null ? profile.output() : null);
			m_editor.setCaretPosition(0);
		} finally {
			m_bMarkChanges = true;
		}
	}

	public void setEditable(boolean b) {
		m_editor.setEditable(false);
	}

	public Component getEditorComponent() {
		if (m_panel == null) {
			// Built once on the first call, with the text area filling the panel.
			m_panel = new iiipanel(new BorderLayout());
			m_panel.add(m_editor, BorderLayout.CENTER);
		}
		return m_panel;
	}

	// TaskProfileEditor interface
	public boolean stopEditing() {
		return true;
	}

	// DocumentListener
	public void insertUpdate(DocumentEvent e) {
		if (m_bMarkChanges) {
			fireStateChanged();
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (m_bMarkChanges) {
			fireStateChanged();
		}
	}

	public void changedUpdate(DocumentEvent e) {}

}

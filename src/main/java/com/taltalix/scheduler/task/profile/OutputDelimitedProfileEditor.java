/*
 * Builds the form for a task profile that reviews a file, runs a saved search, exports records and
 * sends them by FTP, handing most fields to sub-editors. Every sub-editor gets the same profile
 * through setProfile and reports edits through stateChanged, which this editor passes on as its
 * own change event. It handles only the filename itself, as the name attribute of the profile's
 * file element: updateView loads it and stopEditing writes it back between the sub-editor commits.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FormLayout;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

public class OutputDelimitedProfileEditor extends TaskProfileEditor
	implements ChangeListener, DocumentListener {

	private Component m_editorComp;
	private BoolFileSelector m_boolFileSelector;
	private BoolFileEditor m_boolFileEditor;
	private BoolQuerySelector m_boolQuerySelector;
	private BoolExportEditor m_boolExportEditor;
	private JTextField m_filenameEditor;
	private FTPParamsEditor m_ftpParamsEditor;

	/**
	 * Cleared while updateView fills the filename field, so the document events raised by setText
	 * are not passed on as user edits.
	 */
	private boolean m_bMarkChanges = true;


	/**
	 * Each sub-editor and the filename document report to this object, so an edit anywhere reaches
	 * stateChanged, insertUpdate or removeUpdate.
	 */
	public OutputDelimitedProfileEditor() {
		m_boolFileSelector = new BoolFileSelector();
		m_boolFileSelector.addChangeListener(this);

		m_boolFileEditor = new BoolFileEditor();
		m_boolFileEditor.addChangeListener(this);

		m_boolQuerySelector = new BoolQuerySelector();
		m_boolQuerySelector.addChangeListener(this);

		m_boolExportEditor = new BoolExportEditor();
		m_boolExportEditor.addChangeListener(this);

		m_filenameEditor = new SierraJTextField(20);
		m_filenameEditor.getDocument().addDocumentListener(this);

		m_ftpParamsEditor = new FTPParamsEditor();
		m_ftpParamsEditor.addChangeListener(this);
	}

	/**
	 * The filename field is not read from the profile here; updateView fills it.
	 */
	public void setProfile(TaskProfile profile) {
		super.setProfile(profile);
		m_boolFileSelector.setProfile(profile);
		m_boolFileEditor.setProfile(profile);
		m_boolQuerySelector.setProfile(profile);
		m_boolExportEditor.setProfile(profile);
		m_ftpParamsEditor.setProfile(profile);
	}

	protected void updateView() {
		TaskProfile profile = getProfile();
		// The earlier flag value is saved and restored, so a call made while suppression is
		// already on leaves it on.
		boolean bMarkChanges = m_bMarkChanges;
		m_bMarkChanges = false;
		try {
			if (profile != null) {
				// A file element without a name attribute shows as an empty field.
				Element elem = profile.getElement("file", true);
				m_filenameEditor.setText(TaskProfile.Utils.getAttributeValue(elem, "name", ""));
			} else {
				m_filenameEditor.setText("");
			}
		} finally {
			m_bMarkChanges = bMarkChanges;
		}
	}

	public void setEditable(boolean b) {
		m_boolFileSelector.setEditable(b);
		m_boolFileEditor.setEditable(b);
		m_boolQuerySelector.setEditable(b);
		m_boolExportEditor.setEditable(b);
		m_filenameEditor.setEditable(b);
		m_ftpParamsEditor.setEditable(b);
	}

	public Component getEditorComponent() {
		if (m_editorComp == null) {
			m_editorComp = new EditorPanel();
		}
		return m_editorComp;
	}

	// TaskProfileEditor interface
	public boolean stopEditing() {
		// The sub-editors commit in a fixed order, and the first one that refuses makes this
		// return false and skips the rest. With no profile there is nothing to commit. The
		// filename is written before the FTP editor commits, so a refusal from the FTP editor
		// still leaves the new name stored.
		TaskProfile profile = getProfile();
		if (profile == null) return true;

		if (!m_boolFileSelector.stopEditing()) return false;
		if (!m_boolFileEditor.stopEditing()) return false;
		if (!m_boolQuerySelector.stopEditing()) return false;
		if (!m_boolExportEditor.stopEditing()) return false;

		Element elem = profile.getElement("file");
		// When the profile has no file element, the typed name is not stored.
		if (elem != null) {
			TaskProfile.Utils.setAttribute(elem, "name", m_filenameEditor.getText());
		}

		if (!m_ftpParamsEditor.stopEditing()) return false;

		return true;
	}

	// ChangeListener interface
	public void stateChanged(ChangeEvent e) {
		if (m_bMarkChanges) {
			fireStateChanged();
		}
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

	/**
	 * Only insertions and removals count as edits.
	 */
	public void changedUpdate(DocumentEvent e) {}


	/**
	 * Built on the first getEditorComponent call, it places each sub-editor's component after its
	 * label in a FormLayout.
	 */
	private class EditorPanel extends iiipanel implements Scrollable {

		private EditorPanel() {
			super(new FormLayout());

			add(createLabel("Review File"));
			add(m_boolFileSelector.getEditorComponent());

			add(createLabel("Rename as"));
			Component c;
			// An empty JLabel takes the place of a missing sub-editor component, so labels and
			// fields still alternate in the form.
			if ((c = m_boolFileEditor.getContentComponent()) != null) {
				add(c);
			} else add(new JLabel());

			add(createLabel("Store Record Type"));
			if ((c = m_boolFileEditor.getRecordTypeComponent()) != null) {
				add(c);
			} else add(new JLabel());

			JLabel label = createLabel("Search on");
			label.setVerticalAlignment(JLabel.CENTER);
			add(label);
			if ((c = m_boolFileEditor.getRangeComponent()) != null) {
				add(c);
			} else add(new JLabel());

			label = createLabel("Login");
			label.setVerticalAlignment(JLabel.CENTER);
			add(label);
			if ((c = m_boolFileEditor.getInitialsComponent()) != null) {
				add(c);
			} else add(new JLabel());

			add(createLabel("Saved Search"));
			add(m_boolQuerySelector.getEditorComponent());

			add(createLabel("Export"));
			add(m_boolExportEditor.getEditorComponent());

			add(createLabel("Filename"));
			add(m_filenameEditor);

			add(createLabel("FTP"));
			add(m_ftpParamsEditor.getEditorComponent());

			setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		}

		private JLabel createLabel(String s) {
			JLabel label = computil.getJLabel(s);
			label.setVerticalAlignment(JLabel.TOP);
			return label;
		}

		// Scrollable interface
		public Dimension getPreferredScrollableViewportSize() {
			return new Dimension(600, 300);
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 20;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 5;
		}

		/**
		 * The form stretches to the viewport width and scrolls only vertically, by 5 pixels per
		 * unit and 20 per block.
		 */
		public boolean getScrollableTracksViewportHeight() {return false;}
		public boolean getScrollableTracksViewportWidth() {return true;}

	}

}

/*
 * Builds the form for a task profile that reviews a file, runs a saved search, writes a MARC
 * export and sends it by FTP, with sub-editors that share one profile. Their change events, and
 * edits to the filename field, are passed on through fireStateChanged unless updateView is loading
 * the field. The filename is kept on the file element whose id is file1. When the profile also has
 * a label1 file element, stopEditing derives that element's name from the data filename, so the
 * two names stay in step.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FormLayout;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

public class OutputMARCProfileEditor extends TaskProfileEditor
	implements ChangeListener, DocumentListener {

	private Component m_editorComp;
	private BoolFileSelector m_boolFileSelector;
	private BoolFileEditor m_boolFileEditor;
	private BoolQuerySelector m_boolQuerySelector;
	private ExportMARCEditor m_exportMARCEditor;
	private JTextField m_filenameEditor;
	private FTPParamsEditor m_ftpParamsEditor;
	/**
	 * Must match the whole filename, DATA.<middle>.out, where group 1 is the middle part used to
	 * name the label file.
	 */
	private Pattern m_labelPtn;

	private boolean m_bMarkChanges = true;


	public OutputMARCProfileEditor() {
		m_boolFileSelector = new BoolFileSelector();
		m_boolFileSelector.addChangeListener(this);

		m_boolFileEditor = new BoolFileEditor();
		m_boolFileEditor.addChangeListener(this);

		m_boolQuerySelector = new BoolQuerySelector();
		m_boolQuerySelector.addChangeListener(this);

		m_exportMARCEditor = new ExportMARCEditor();
		m_exportMARCEditor.addChangeListener(this);

		m_filenameEditor = new SierraJTextField(20);
		m_filenameEditor.getDocument().addDocumentListener(this);

		m_ftpParamsEditor = new FTPParamsEditor();
		m_ftpParamsEditor.addChangeListener(this);

		m_labelPtn = Pattern.compile("DATA[.](.*)[.]out");
	}

	public void setProfile(TaskProfile profile) {
		super.setProfile(profile);
		m_boolFileSelector.setProfile(profile);
		m_boolFileEditor.setProfile(profile);
		m_boolQuerySelector.setProfile(profile);
		m_exportMARCEditor.setProfile(profile);
		m_ftpParamsEditor.setProfile(profile);
	}

	protected void updateView() {
		TaskProfile profile = getProfile();
		// Suppresses change events while the filename field is loaded, then switches them back on
		// in finally even if loading throws.
		m_bMarkChanges = false;
		try {
		if (profile != null) {
			// The file element is found by its id file1, and a missing name attribute shows as an
			// empty field.
			Element elem = profile.getElementByID("file", "file1", true);
			m_filenameEditor.setText(TaskProfile.Utils.getAttributeValue(elem, "name", ""));
		} else {
			m_filenameEditor.setText("");
		}
		} finally {
			m_bMarkChanges = true;
		}
	}

	public void setEditable(boolean b) {
		m_boolFileSelector.setEditable(b);
		m_boolFileEditor.setEditable(b);
		m_boolQuerySelector.setEditable(b);
		m_exportMARCEditor.setEditable(b);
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
		// Commits run in order and stop at the first refusal, which makes this return false; with
		// no profile there is nothing to commit. Both file names are written before the FTP editor
		// commits, so a refusal there still leaves them stored.
		TaskProfile profile = getProfile();
		if (profile == null) return true;

		if (!m_boolFileSelector.stopEditing()) return false;
		if (!m_boolFileEditor.stopEditing()) return false;
		if (!m_boolQuerySelector.stopEditing()) return false;
		if (!m_exportMARCEditor.stopEditing()) return false;

		Element elem = profile.getElementByID("file", "file1");
		if (elem != null) {
			String dataFilename = m_filenameEditor.getText();
			TaskProfile.Utils.setAttribute(elem, "name", dataFilename);
			// The label name is updated only when both the file1 and label1 elements exist.
			if ((elem = profile.getElementByID("file", "label1")) != null) {
				StringBuffer buf = new StringBuffer();
				buf.append("LABEL.");
				// For example, DATA.weekly.out matches and gives LABEL.weekly.txt, while books.mrc
				// does not match and is used whole, giving LABEL.books.mrc.txt. Because the group
				// is greedy, DATA.a.out.out gives LABEL.a.out.txt.
				Matcher m = m_labelPtn.matcher(dataFilename);
				if (m.matches()) {
					buf.append(m.group(1));
				} else {
					buf.append(dataFilename);
				}
				buf.append(".txt");

				TaskProfile.Utils.setAttribute(elem, "name", buf.toString());
			}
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
			// fields keep alternating.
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

			// The MARC export editor supplies four separate components, each placed on its own
			// labelled row.
			add(createLabel("Export Table"));
			add(m_exportMARCEditor.getTableSelector());

			add(createLabel("Create MARC Label File for OCLC?"));
			add(m_exportMARCEditor.getCreateMarcLabelFileEditor());

			// These two rows use right-aligned labels instead of the top-aligned ones used
			// elsewhere.
			add(createHorizontalLabel("Originating System ID"));
			add(m_exportMARCEditor.getSystemIDEditor());

			add(createHorizontalLabel("Project Identification"));
			add(m_exportMARCEditor.getProjectIDEditor());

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

		private JLabel createHorizontalLabel(String s) {
			JLabel label = computil.getJLabel(s);
			label.setHorizontalAlignment(JLabel.RIGHT);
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

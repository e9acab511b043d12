/*
 * Edits the rights, source and provenance metadata of the blob selected in the shared
 * BlobDirector, with one wrapped text area each. On enter the tab builds its components once,
 * opens a write copy of the parent digital item record, hands it to the director and loads the
 * selected blob's text. Document events set an unsaved-changes flag which, with the user's
 * authorization, enables the Save action. Saving copies the flattened editor text into the blob
 * and updates the record. Leaving the tab offers to save pending edits and closes the write copy.
 */
package com.taltalix.symposia;

import com.taltalix.FormLayout;
import com.taltalix.security.authfunc;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordUtils;
import com.taltalix.resources.IconProxy;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class BlobAdminTab extends ILSTabPanel implements DocumentListener {
	private BlobDirector m_director;
	private JTextArea m_rightsEditor;
	private JTextArea m_sourceEditor;
	private JTextArea m_digiprovEditor;
	private DigitalItemRecord m_record;
	/**
	 * True after a user edit since the editors were last loaded; it is part of the Save action's
	 * enable test.
	 */
	private boolean m_bHasChanged;
	/**
	 * Cleared while updateView fills the editors, so those document events are not counted as user
	 * edits.
	 */
	private boolean m_bMarkChanges = true;
	private SaveAction m_saveActn;

	BlobAdminTab(BlobDirector director) {
		super();
		m_director = director;
		setLayout(new FormLayout());
		setTabTitle(milstring.getInstance().getString("Admin"));
	}

	public tabpanel.Name getTabName() {
		return tabpanel.DIGITEM_BLOB_ADMIN;
	}

	public boolean enter() {
		// Components are built on the first entry only; later entries just reload the record and
		// the editors.
		if (getComponentCount() == 0) {
			JPanel p = new JPanel(new BorderLayout());
			JLabel label = computil.getJLabel("Rights:");
			label.setHorizontalAlignment(JLabel.RIGHT);
			p.add(label, BorderLayout.NORTH);
			add(p);
			add(new JScrollPane(getRightsEditor()));

			p = new JPanel(new BorderLayout());
			label = computil.getJLabel("Source:");
			label.setHorizontalAlignment(JLabel.RIGHT);
			p.add(label, BorderLayout.NORTH);
			add(p);
			add(new JScrollPane(getSourceEditor()));

			p = new JPanel(new BorderLayout());
			label = computil.getJLabel("Provenance:");
			label.setHorizontalAlignment(JLabel.RIGHT);
			p.add(label, BorderLayout.NORTH);
			add(p);
			add(new JScrollPane(getDigiprovEditor()));
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		Record rec = getParentRecord();
		if (rec instanceof DigitalItemRecord) {
			// A new write copy is opened only when the parent record differs from the one held,
			// and the old copy is closed first so just one stays open.
			if (!rec.equals(m_record)) {
				if (m_record != null) {
					m_record.close();
				}
				m_record = (DigitalItemRecord) RecordManager.Utils.openWrite(
						rec.getManager(), this, rec.getRecordID());
				m_director.setRecord(m_record);
			}
		} else if (m_record != null) {
			m_record.close();
			m_record = null;
		}
		updateView();
		return true;
	}

	public boolean exit() {
		// An enabled Save action means unsaved, authorized edits. Yes saves, No discards the edits
		// by reloading the blob's text, and Cancel keeps the user on the tab by returning false.
		if (m_saveActn != null && m_saveActn.isEnabled()) {
			milmsgbox dlg = new milmsgbox("Save Changes", milmsgbox.YESNOCL_DIALOG);
			milstring ms = milstring.getInstance();
			dlg.addMessage(ms.getString("The digital object's administrative metadata has changed."));
			dlg.addMessage(ms.getString("Save changes?"));
			Integer response = (Integer) dlg.showDialog(this);
			if (response.equals(milmsgbox.YES_INT)) {
				//a side effect of the save action is that it will cause updateView to be called
				m_saveActn.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
			} else if (response.equals(milmsgbox.NO_INT)) {
				updateView();
			} else if (response.equals(milmsgbox.YNCANCEL_INT)) {
				return false;
			}
		}
		// The write copy is closed on every exit that goes ahead, so the next enter opens it
		// again.
		if (m_record != null) {
			m_record.close();
			m_record = null;
		}
		return true;
	}

	public void setAuthorization() {
		super.setAuthorization();
		updateView();
	}

	public void setupActions(iiiactionmanager actionMgr) {
		super.setupActions(actionMgr);
		iiiaction actn;
		if ((actn = getSaveAction()) != null) {
			actionMgr.add("&File", actn, true);
		}
	}

	public void removeActions(iiiactionmanager actionMgr) {
		super.removeActions(actionMgr);
		if (m_saveActn != null) {
			actionMgr.remove(m_saveActn, true);
		}
	}

	/**
	 * Called by the director when the selection changes while this tab is showing.
	 */
	void blobChanged() {
		updateView();
	}

	private JTextArea getRightsEditor() {
		if (m_rightsEditor == null) {
			m_rightsEditor = createEditor();
		}
		return m_rightsEditor;
	}

	private JTextArea getSourceEditor() {
		if (m_sourceEditor == null) {
			m_sourceEditor = createEditor();
		}
		return m_sourceEditor;
	}

	private JTextArea getDigiprovEditor() {
		if (m_digiprovEditor == null) {
			m_digiprovEditor = createEditor();
		}
		return m_digiprovEditor;
	}

	private JTextArea createEditor() {
		JTextArea editor = new JTextArea();
		editor.setLineWrap(true);
		editor.setWrapStyleWord(true);
		editor.setRows(3);
		// Indexes 0 and 1 are the forward and backward focus traversal key sets. Null makes the
		// area inherit them, so Tab moves focus instead of typing a tab.
		editor.setFocusTraversalKeys(0, null);
		editor.setFocusTraversalKeys(1, null);
		AbstractDocument doc = (AbstractDocument) editor.getDocument();
		doc.addDocumentListener(this);
		// Each editor holds at most 3000 characters and never a '|'.
		doc.setDocumentFilter(new MetadataFilter(3000));

		return editor;
	}

	private static class MetadataFilter extends DocumentFilter {
		private int im_nMaxLen;

		private MetadataFilter(int maxLen) {
			super();
			im_nMaxLen = maxLen;
		}

		/**
		 * Strips every '|' by splitting on it and joining the pieces, so "a|b||c" becomes "abc";
		 * null stays null.
		 */
		private String removeDelimiters(String text) {
			if (text == null) return null;
			String s = text;
			int index = s.indexOf("|");
			if (index > -1) {
				String[] tokens = text.split("\\|");
				StringBuffer buf = new StringBuffer(text.length());
				for (int i = 0; i < tokens.length; i++) {
					buf.append(tokens[i]);
				}
				s = buf.toString();
			}
			return s;
		}

		public void insertString(FilterBypass fb, int offs, String text, AttributeSet attrs) throws BadLocationException {
			text = removeDelimiters(text);
			if (text == null || text.length() == 0) return;
			// This is the room left before the cap. With 2990 characters stored, a 20-character
			// paste keeps only its first 10; with 3000 stored, nothing is inserted.
			int remaining = im_nMaxLen- fb.getDocument().getLength() ;
			if ( remaining <= 0) return;
			if ( text.length() > remaining ) text = text.substring(0, remaining );
			fb.insertString(offs, text, attrs);
		}

		public void replace(FilterBypass fb, int offs, int len, String text,
				AttributeSet attrs) throws BadLocationException {
			text = removeDelimiters(text);
			if ( text != null && text.length() > 0 ) {
				// The len characters being replaced free their room. Selecting 5 of 3000
				// characters and pasting 8 leaves room for 5, so the paste is cut to 5. Empty or
				// null text skips the check, and the call then only deletes.
				int remaining = im_nMaxLen - fb.getDocument().getLength() + len ;
				if ( remaining <= 0 ) return ;
				if ( text.length() > remaining ) text = text.substring(0, remaining );
			}
			fb.replace(offs, len, text, attrs);
		}

	}

	/**
	 * Flattens the text to one line with no delimiters, so "a\r\nb|c" becomes "a  b c". A null
	 * editor gives null.
	 */
	private String getContent(JTextArea editor) {
		String content = null;
		if (editor != null) {
			content = editor.getText();
			content = content.replace('\n', ' ');
			content = content.replace('\r', ' ');
			content = content.replace('|', ' ');
		}
		return content;
	}

	private void updateView() {
		boolean enable = false;
		// Editing is allowed only when a blob is selected and the current user holds authorization
		// function 1226.
		DigitalItemBlob blob = m_director.getSelectedBlob();
		if (blob != null) {
			Set funcs = new HashSet();
			funcs.add(authfunc.getFunction(1226));
			enable = user.getCurrentUser().hasAuthorization(funcs);
		}

		// The previous flag is restored in finally, so an exception from a getter or from setText
		// cannot leave change tracking off.
		boolean markChanges = m_bMarkChanges;
		try {
			m_bMarkChanges = false;
			if (m_rightsEditor != null) {
				m_rightsEditor.setText(blob != null ? blob.getRightsMD() : "");
				// Shows each text from its start after the reload.
				m_rightsEditor.setCaretPosition(0);
				m_rightsEditor.setEditable(enable);
			}
			if (m_sourceEditor != null) {
				m_sourceEditor.setText(blob != null ? blob.getSourceMD() : "");
				m_sourceEditor.setCaretPosition(0);
				m_sourceEditor.setEditable(enable);
			}
			if (m_digiprovEditor != null) {
				m_digiprovEditor.setText(blob != null ? blob.getDigiprovMD() : "");
				m_digiprovEditor.setCaretPosition(0);
				m_digiprovEditor.setEditable(enable);
			}

		} finally {
			m_bMarkChanges = markChanges;
		}
		// The editors now hold the blob's stored text, so there are no unsaved edits.
		m_bHasChanged = false;
		
		if (m_saveActn != null) {
			m_saveActn.updateEnabled();
		}
	}

	/**
	 * The Save action is refreshed only when the flag flips, not on every keystroke.
	 */
	private void setHasChanged(boolean b) {
		boolean oldValue = m_bHasChanged;
		m_bHasChanged = b;
		if (oldValue != m_bHasChanged && m_saveActn != null) {
			m_saveActn.updateEnabled();
		}
	}

	/**
	 * Insertions and removals count as edits only while m_bMarkChanges is set.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (m_bMarkChanges) {
			setHasChanged(true);
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (m_bMarkChanges) {
			setHasChanged(true);
		}
	}

	public void changedUpdate(DocumentEvent e) {
		// attribute changes do not affect the metadata
	}

	/**
	 * Created on first request, as setupActions does. Until then m_saveActn is null, and
	 * updateView and setHasChanged skip it.
	 */
	SaveAction getSaveAction() {
		if (m_saveActn == null) {
			m_saveActn = new SaveAction(this);
			m_saveActn.updateEnabled();
		}
		return m_saveActn;
	}

	private static class SaveAction extends iiiaction {
		private final BlobAdminTab tab;

		private SaveAction(BlobAdminTab tab) {
			super("Save", "&Save", "Save", "Save", IconProxy
					.getProxy("tbsave.gif"));
			this.tab = tab;
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
		}

		/**
		 * Enabled only for a selected, already stored blob with unsaved edits and an authorized
		 * user. The checks stop at the first one that fails.
		 */
		public void updateEnabled() {
			DigitalItemBlob blob = tab.m_director.getSelectedBlob();
			boolean enable = blob != null && !blob.isNew();
			if (enable) {
				enable = tab.m_bHasChanged;
			}
			if (enable) {
				Set funcs = new HashSet();
				funcs.add(authfunc.getFunction(1226));
				enable = user.getCurrentUser().hasAuthorization(funcs);
			}
			setEnabled(enable);
		}

		/**
		 * Needs the write copy opened by enter. Metadata is copied only into a stored blob, yet
		 * the record is updated either way. Afterwards the flag is cleared and the editors reload
		 * from the blob.
		 */
		public void actionPerformed(ActionEvent e) {
			if (tab.m_record == null) return;
			DigitalItemBlob blob = tab.m_director.getSelectedBlob();
			if (blob != null && !blob.isNew()) {
				blob.setRightsMD(tab.getContent(tab.m_rightsEditor));
				blob.setSourceMD(tab.getContent(tab.m_sourceEditor));
				blob.setDigiprovMD(tab.getContent(tab.m_digiprovEditor));
			}
			RecordUtils.updateRecord(tab.m_record,
					RecordBusyState.LEAVEBUSY, tab);
			
			tab.setHasChanged(false);
			tab.updateView();
		}

	}

}

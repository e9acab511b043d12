/*
 * Lets the user edit, for each task type, the subject and message of four emails (begin, success,
 * failure, end) and save them to the scheduler database. A list of task names sits above an
 * EmailForm in a vertical split. Selecting a name loads a copy of that type's email info into the
 * form. Document listeners then mark the form dirty, which turns the save action on or off.
 * TypeSelectionModel puts a save prompt in front of every selection change, so cancelling the
 * prompt leaves the current type and its edits in place. EditAction loads the task types, shows
 * the editor in a dialog, registers the save and close actions, and removes them after the dialog
 * is hidden.
 */
package com.taltalix.scheduler.task;

import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TaskEmailEditor extends iiipanel implements ListSelectionListener {
	private JList m_list;
	private EmailForm m_emailForm;
	private SchedulerDatabase m_database;
	private SaveAction m_saveActn;
	private NamedAction m_closeActn;

	/**
	 * Every element of types must be a TaskType, or the cast throws ClassCastException. Each one
	 * is wrapped in a NameProxy so the JList shows its name through toString while the selection
	 * still gives back the TaskType.
	 */
	TaskEmailEditor(SchedulerDatabase database,
			List types) {
		super(new BorderLayout());
		m_database = database;

		Object[] entries = new Object[types.size()];
		int cnt = types.size();
		for (int i = 0; i < cnt; i++)
			entries[i] = ((TaskType) types.get(i)).createNameProxy();
		m_list = new JList(entries);
		// The visible height is capped at five rows. With 2 types the list shows 2 rows; with 12
		// it shows 5 and scrolls.
		m_list.setVisibleRowCount(Math.min(entries.length, 5));
		// The listener goes on the custom model, so valueChanged runs only after
		// TypeSelectionModel has let a change through its save prompt.
		ListSelectionModel selectionModel = new TypeSelectionModel();
		selectionModel.addListSelectionListener(this);
		m_list.setSelectionModel(selectionModel);

		m_emailForm = new EmailForm();

		iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, true,
				new JScrollPane(m_list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
				new JScrollPane(m_emailForm, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Overridden to add the save and close actions.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		// Both getters create their action on first use. Save goes to the Edit menu and close goes
		// to the File menu.
		NamedAction actn;
		if ((actn = getSaveAction()) != null)
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		if ((actn = getCloseAction()) != null)
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
	}

	/**
	 * Unlike setupActions, this creates nothing: it removes only the actions that already exist.
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		if (m_saveActn != null)
			actionMgr.remove(m_saveActn);
		if (m_closeActn != null)
			actionMgr.remove(m_closeActn);
	}

	// implementation of ListSelectionListener

	public void valueChanged(ListSelectionEvent e) {
		// An empty selection leaves selectedType null. The form then clears to an empty EmailInfo,
		// and hasChanged reports false.
		TaskType selectedType = null;
		Object obj = m_list.getSelectedValue();
		if (obj instanceof TaskType.NameProxy)
			selectedType = ((TaskType.NameProxy) obj).getType();
		m_emailForm.setType(selectedType);
	}

	/**
	 * Holds the selected type and a working EmailInfo that is detached from it. im_bMarkChanges
	 * stops text loaded by reset from counting as a user edit, and im_bChanged is the dirty flag
	 * read by the save action.
	 */
	private class EmailForm extends iiipanel implements DocumentListener {
			private TaskType im_type;
			private TaskType.EmailInfo im_emailInfo;
			private JTextField im_beginSubj, im_successSubj, im_failureSubj, im_endSubj;
			private JTextArea im_beginMsg, im_successMsg, im_failureMsg, im_endMsg;
			private boolean im_bMarkChanges = true;
			private boolean im_bChanged;

		/**
		 * Builds four titled sections in order: begin, success, failure, end. Each has a subject
		 * field above a scrolling message area, and every editor reports to this listener.
		 */
		private EmailForm() {
			super(new stacklayout(5));

			im_emailInfo = new TaskType.EmailInfo();

			im_beginSubj = createSubjectEditor();
			im_beginMsg = createMessageEditor();
			im_successSubj = createSubjectEditor();
			im_successMsg = createMessageEditor();
			im_failureSubj = createSubjectEditor();
			im_failureMsg = createMessageEditor();
			im_endSubj = createSubjectEditor();
			im_endMsg = createMessageEditor();

			milstring ms = milstring.getInstance();
			JPanel p = new JPanel(new FormLayout());
			p.add(computil.getJLabel("Subject:"));
			p.add(im_beginSubj);
			JLabel label = computil.getJLabel("Message:");
			label.setVerticalAlignment(JLabel.TOP);
			p.add(label);
			p.add(new JScrollPane(im_beginMsg));
			p.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(ms.getString("Begin")),
					BorderFactory.createEmptyBorder(3, 15, 3, 3)));
			add(p);

			p = new JPanel(new FormLayout());
			p.add(computil.getJLabel("Subject:"));
			p.add(im_successSubj);
			label = computil.getJLabel("Message:");
			label.setVerticalAlignment(JLabel.TOP);
			p.add(label);
			p.add(new JScrollPane(im_successMsg));
			p.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(ms.getString("Success")),
					BorderFactory.createEmptyBorder(3, 15, 3, 3)));
			add(p);

			p = new JPanel(new FormLayout());
			p.add(computil.getJLabel("Subject:"));
			p.add(im_failureSubj);
			label = computil.getJLabel("Message:");
			label.setVerticalAlignment(JLabel.TOP);
			p.add(label);
			p.add(new JScrollPane(im_failureMsg));
			p.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(ms.getString("Failure")),
					BorderFactory.createEmptyBorder(3, 15, 3, 3)));
			add(p);

			p = new JPanel(new FormLayout());
			p.add(computil.getJLabel("Subject:"));
			p.add(im_endSubj);
			label = computil.getJLabel("Message:");
			label.setVerticalAlignment(JLabel.TOP);
			p.add(label);
			p.add(new JScrollPane(im_endMsg));
			p.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(ms.getString("End")),
					BorderFactory.createEmptyBorder(3, 15, 3, 3)));
			add(p);

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private JTextField createSubjectEditor() {
			JTextField editor = new SierraJTextField(20);
			editor.getDocument().addDocumentListener(this);
			return editor;
		}

		private JTextArea createMessageEditor() {
			JTextArea editor = new JTextArea();
			editor.setLineWrap(true);
			editor.setWrapStyleWord(true);
			editor.setRows(3);
			// Passing null makes the area inherit the traversal keys of its ancestors, so Tab and
			// Shift-Tab move focus instead of typing into the message.
			editor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			editor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			editor.getDocument().addDocumentListener(this);
			return editor;
		}

		/**
		 * Returning true makes the form its own focus cycle root, so Tab cycles through the eight
		 * editors inside it.
		 */
		public boolean isFocusCycleRoot() {
			return true;
		}

		/**
		 * Sends focus requests for the whole form to the begin subject field.
		 */
		public void requestFocus() {
			im_beginSubj.requestFocus();
		}

		private TaskType getType() {
			return im_type;
		}

		/**
		 * Choosing the same type again returns early, so it does not discard unsaved edits. A
		 * different type reloads the form.
		 */
		private void setType(TaskType type) {
			if (im_type == type)
				return;
			im_type = type;
			reset();
		}

		private TaskType.EmailInfo getEmailInfo() {
			return im_emailInfo;
		}

		/**
		 * Must run before the database save, because im_emailInfo changes only here and still
		 * holds the values from the last reset.
		 */
		private void updateModel() {
			im_emailInfo.setBeginSubject(im_beginSubj.getText());
			im_emailInfo.setBeginMessage(im_beginMsg.getText());
			im_emailInfo.setSuccessSubject(im_successSubj.getText());
			im_emailInfo.setSuccessMessage(im_successMsg.getText());
			im_emailInfo.setFailureSubject(im_failureSubj.getText());
			im_emailInfo.setFailureMessage(im_failureMsg.getText());
			im_emailInfo.setEndSubject(im_endSubj.getText());
			im_emailInfo.setEndMessage(im_endMsg.getText());
		}

		/**
		 * Works on a copy from createEmailInfo, so typing never touches the type's stored info
		 * until a save. Each setText fires remove and insert events. Marking is switched off while
		 * the text loads and restored in finally, then the dirty flag is cleared.
		 */
		private void reset() {
			boolean oldMarkChanges = im_bMarkChanges;
			im_bMarkChanges = false;
			im_emailInfo = (im_type != null) ? im_type.createEmailInfo() : new TaskType.EmailInfo();
			try {
				im_beginSubj.setText(im_emailInfo.getBeginSubject());
				im_beginMsg.setText(im_emailInfo.getBeginMessage());
				im_successSubj.setText(im_emailInfo.getSuccessSubject());
				im_successMsg.setText(im_emailInfo.getSuccessMessage());
				im_failureSubj.setText(im_emailInfo.getFailureSubject());
				im_failureMsg.setText(im_emailInfo.getFailureMessage());
				im_endSubj.setText(im_emailInfo.getEndSubject());
				im_endMsg.setText(im_emailInfo.getEndMessage());
			} finally {
				im_bMarkChanges = oldMarkChanges;
			}
			setChanged(false);
		}

		private boolean hasChanged() {
			// With no type selected the form never reports a change, whatever im_bChanged holds.
			return (getType() != null) && im_bChanged;
		}

		private void setChanged(boolean changed) {
			// Acts only when the flag actually changes, so the save action updates once per
			// transition and not once per keystroke.
			if (im_bChanged == changed)
				return;
			im_bChanged = changed;
			if (m_saveActn != null)
				m_saveActn.updateEnabled();
		}

		// implementation of DocumentListener

		public void insertUpdate(DocumentEvent e) {
			if (im_bMarkChanges)
				setChanged(true);
		}

		public void removeUpdate(DocumentEvent e) {
			if (im_bMarkChanges)
				setChanged(true);
		}

		/**
		 * For plain text documents this event reports attribute changes, not edits to the text.
		 */
		public void changedUpdate(DocumentEvent e) {
			// ignore
		}
	}

	/**
	 * Returns false only when the user cancels the prompt, and callers then abort what they were
	 * doing. It returns true when nothing changed, when edits are discarded, after a save, and
	 * also after a failed save. A failed save skips reset, so the form stays dirty.
	 */
	private boolean saveChanges(boolean confirm) {
		if (!m_emailForm.hasChanged())
			return true;
		if (confirm) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Save Changes?", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(ms.getString("Email message(s) have changed."));
			dlg.addMessage(ms.getString("Save changes?"));
			Integer response = (Integer) dlg.showDialog(this);
			// No throws the edits away by reloading from the type. Cancel aborts. Any other answer
			// goes on to save.
			if (response.equals(milmsgbox.NO_INT)) {
				m_emailForm.reset();
				return true;
			}
			if (response.equals(milmsgbox.YNCANCEL_INT))
				return false;
		}
		try {
			m_emailForm.updateModel();
			// After a successful store, reset reloads the form from the type and clears the dirty
			// flag.
			m_database.setTaskTypeEmailInfo(m_emailForm.getType(), m_emailForm.getEmailInfo());
			m_emailForm.reset();
		} catch (SchedulerDatabase.Exception e) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Error");
			dlg.addMessage(ms.getString("Error saving changes:"));
			dlg.addMessage(e.toString());
			dlg.showDialog(this);
		}

		return true;
	}

	/**
	 * Allows only one selected item. Each change method first calls saveChanges(true); if it
	 * returns false the call ends early, and the list stays on the type being edited.
	 */
	private class TypeSelectionModel extends DefaultListSelectionModel {
		private TypeSelectionModel() {
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		public void clearSelection() {
			if (!saveChanges(true))
				return;
			super.clearSelection();
		}

		public void addSelectionInterval(int index0, int index1) {
			if (!saveChanges(true))
				return;
			super.addSelectionInterval(index0, index1);
		}

		public void removeSelectionInterval(int index0, int index1) {
			if (!saveChanges(true))
				return;
			super.removeSelectionInterval(index0, index1);
		}

		public void setSelectionInterval(int index0, int index1) {
			if (!saveChanges(true))
				return;
			super.setSelectionInterval(index0, index1);
		}
	}

	private NamedAction getSaveAction() {
		// Created on first use and enabled at once, so its state matches the form before any edit.
		if (m_saveActn == null) {
			m_saveActn = new SaveAction();
			m_saveActn.updateEnabled();
		}
		return m_saveActn;
	}

	private class SaveAction extends iiiaction {
		private SaveAction() {
			super("Save", "&Save", "Save", "Save", "save_changes.png");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
		}
		public void updateEnabled() {
			// Called by setChanged on each change of the dirty flag.
			setEnabled(m_emailForm.hasChanged());
		}
		public void actionPerformed(ActionEvent e) {
			// Saves straight away with no prompt.
			if (m_emailForm.hasChanged())
				saveChanges(false);
		}
	}

	private NamedAction getCloseAction() {
		if (m_closeActn == null)
			m_closeActn = new CloseAction();
		return m_closeActn;
	}

	private class CloseAction extends iiiaction {
		private CloseAction() {
			super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}
		public void actionPerformed(ActionEvent e) {
			// If nothing has changed, the window closes without a prompt.
			if (m_emailForm.hasChanged()) {
				// cancelling the save prompt keeps the editor open
				if (!saveChanges(true))
					return;
			}
			// Hides the window instead of disposing it. EditAction's setVisible(true) call returns
			// once it is hidden.
			Window win = SwingUtilities.getWindowAncestor(TaskEmailEditor.this);
			if (win != null)
				win.setVisible(false);
		}
	}

	public static class EditAction extends iiiaction {
		private SchedulerDatabase im_database;
		private Component im_parent;

		public EditAction(SchedulerDatabase database, Component parent) {
			super("_editTaskEmail", "&Email Messages");
			im_database = database;
			im_parent = parent;
		}
		public void actionPerformed(ActionEvent e) {
			// With no database the action does nothing.
			if (im_database == null)
				return;

			// If loading fails, an error message appears and no editor is built.
			List types = Collections.EMPTY_LIST;
			try {
				types = im_database.getTaskTypes();
			} catch (SchedulerDatabase.Exception exc) {
				milmsgbox dlg = new milmsgbox("Error");
				milstring ms = milstring.getInstance();
				dlg.addMessage(ms.getString("Could not retrieve task types:"));
				dlg.addMessage(exc.toString());
				dlg.showDialog(im_parent);
				return;
			}

			TaskEmailEditor editor = new TaskEmailEditor(im_database, types);
			editor.startPanel();
			iiidialog dlg = iiidialog.createDialog(editor, im_parent,
					"Edit Email Messages", true);
			editor.setupActions(iiiactionmanager.getManager(editor));
			computil.registerEscape(editor);
			dlg.pack();
			dlg.setVisible(true);
			// Runs after the dialog is hidden. It removes the save and close actions, but only if
			// a manager still exists for the editor.
			if (iiiactionmanager.hasManager(editor))
				editor.removeActions(iiiactionmanager.getManager(editor));
		}
	}
}

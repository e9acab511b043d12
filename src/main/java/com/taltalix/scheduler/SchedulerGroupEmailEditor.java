/*
 * Lets the user set one "from" name and email address and write them to a list of Scheduler job
 * groups. The fields start out showing the first group's values, and the form's document listener
 * flags any edit. That flag drives whether SaveAction is enabled and whether CloseAction prompts
 * before hiding the window. Saving writes the same name and address to every group in the list.
 * EditAction loads the groups, opens the editor in a dialog, registers its actions, and removes
 * them again once the dialog has closed.
 */
package com.taltalix.scheduler;

import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *
 *  Provides a panel that lets the user edit the email settings for a Scheduler group.
 */
public class SchedulerGroupEmailEditor extends iiipanel {

	// =================================== DATA MEMBERS ===================================

	private EmailForm m_emailForm;

	private SchedulerDatabase m_database;

	private List m_groups;

	private SaveAction m_saveActn;
	private NamedAction m_closeActn;

	// ================================= PUBLIC INTERFACE =================================

	SchedulerGroupEmailEditor(SchedulerDatabase database, List groups) {
		super(new BorderLayout());
		m_database = database;
		m_groups = groups;
		m_emailForm = new EmailForm();
		// Only the first group is loaded into the fields; with an empty list no group is set, so
		// hasChanged stays false and Save is never enabled.
		if (m_groups.size() > 0) m_emailForm.setGroup((JobGroup)m_groups.get(0));
		add(m_emailForm, BorderLayout.CENTER);
		}

	public void setupActions(iiiactionmanager actionMgr) {
		NamedAction actn;
		// Each getter creates its action on first use, so removeActions later finds only the
		// actions created here.
		if ((actn = getSaveAction()) != null) {
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
			}
		if ((actn = getCloseAction()) != null) {
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
			}
		}

	public void removeActions(iiiactionmanager actionMgr) {
		if (m_saveActn != null) actionMgr.remove(m_saveActn);
		if (m_closeActn != null) actionMgr.remove(m_closeActn);
		}

	// ============================== INTERNAL CLASS: EmailForm ==============================

	private class EmailForm extends iiipanel implements DocumentListener {

		private JobGroup im_group;			// the group we edit data for
		private String im_sName;
		private String im_sEmail;

		private JTextField im_name;			// from-email-name editor
		private JTextField im_email;		// from-email-address editor

		private boolean im_bMarkChanges = true;
		private boolean im_bChanged;		// flag set when something has changed

		/**
		 * Both editors must be built before any group is set, because reset writes into them.
		 */
		private EmailForm() {
			super(new FormLayout());

			// Create labels, fields and add them to form.
			im_name = createEditor();
			im_email = createEditor();
			add(computil.getJLabel("Name:"));
			add(im_name);
			add(computil.getJLabel("Email:"));
			add(im_email);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			}

		private JTextField createEditor() {
			JTextField editor = new SierraJTextField(20);
			// Every insert or delete in either field reaches insertUpdate or removeUpdate below,
			// including text replaced by reset.
			editor.getDocument().addDocumentListener(this);
			return editor;
			}

		private JobGroup getGroup() {return im_group;}

		private void setGroup(JobGroup group) {
			// Setting the same group again keeps any pending edits rather than reloading the
			// fields.
			if (im_group == group) return;
			im_group = group;
			reset();
			}

		private String getFromName() {return im_name.getText();}
		private String getFromEmail() {return im_email.getText();}

		private void reset() {
			// setText fires remove and insert events, so marking is switched off while loading;
			// the finally block restores the previous setting even if a getter throws.
			boolean oldMarkChanges = im_bMarkChanges;
			im_bMarkChanges = false;
			try {
				im_name.setText((im_group != null) ? im_group.getFromName() : "");
				im_email.setText((im_group != null) ? im_group.getFromEmail() : "");
			} finally {
				im_bMarkChanges = oldMarkChanges;
			}
			// This is called after marking is restored, so the state ends up unchanged and Save
			// ends up disabled.
			setChanged(false);
			}

		private boolean hasChanged() {return (getGroup() != null) && im_bChanged;}

		private void setChanged(boolean b) {
			// The enabled state is refreshed only when the flag actually flips. m_saveActn can be
			// null because the form is built before any action exists.
			if (im_bChanged == b) return;
			im_bChanged = b;

			// Update our save action's enabled state.
			if (m_saveActn != null) m_saveActn.updateEnabled();
			}

		public void insertUpdate(DocumentEvent e) {
			if (im_bMarkChanges) setChanged(true);
			}

		public void removeUpdate(DocumentEvent e) {
			if (im_bMarkChanges) setChanged(true);
			}

		public void changedUpdate(DocumentEvent e) {
			// Not interested.
			}

		}	// end, class EmailForm

	// ============================= INTERNAL CLASS: SaveAction =============================

	private boolean saveChanges(boolean confirm) {
		// If the user chooses No, the edits are thrown away by reloading the group. Cancel returns
		// false so the caller can stay open; Yes falls through to the save.
		if (!m_emailForm.hasChanged()) return true;			// Nothing to do!
		if (confirm) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Save Changes?", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(ms.getString("From name or address has changed."));
			dlg.addMessage(ms.getString("Save changes?"));
			Integer response = (Integer)dlg.showDialog(this);
			if (response.equals(milmsgbox.NO_INT)) {
				m_emailForm.reset();
				return true;
				}
			if (response.equals(milmsgbox.YNCANCEL_INT)) return false;
			}

		// Update the database.
		try {
			// The values typed once are written to each group in the list, not only to the first
			// group shown.
			int cnt = m_groups.size();
			for (int i = 0; i < cnt; i++) {
			JobGroup group= (JobGroup)m_groups.get(i);
			m_database.updateGroupEmail(group, m_emailForm.getFromName(), m_emailForm.getFromEmail());
			}
			// Rereading the first group clears the changed flag, which disables Save. On a
			// database error this step is skipped, the error box is shown, and true is still
			// returned.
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

	private SaveAction getSaveAction() {
		if (m_saveActn == null) {
			m_saveActn = new SaveAction();
			// The action starts enabled only if edits already exist.
			m_saveActn.updateEnabled();
			}
		return m_saveActn;
		}

	private class SaveAction extends iiiaction {

		private SaveAction() {
			super("Save", "&Save", "Save", "Save", "save_changes.png");
			putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
			}

		public void updateEnabled() {
			setEnabled(m_emailForm.hasChanged());
			}

		public void actionPerformed(ActionEvent e) {
			// Saving from the action skips the confirmation box.
			if (m_emailForm.hasChanged()) saveChanges(false);
			}

		}	// end, class SaveAction

	// ============================= INTERNAL CLASS: CloseAction =============================

	private NamedAction getCloseAction() {
		if (m_closeActn == null) m_closeActn = new CloseAction();
		return m_closeActn;
		}

	private class CloseAction extends iiiaction {

		private CloseAction() {
			super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
			putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
			}

		public void actionPerformed(ActionEvent e) {

			// If we have changes, offer to save them; stay open if the user cancels.
			if (m_emailForm.hasChanged() && !saveChanges(true)) return;

			// Hide this panel's window.
			Window win = SwingUtilities.getWindowAncestor(SchedulerGroupEmailEditor.this);
			// The window is null when the panel is not inside any window, and then nothing is
			// hidden.
			if (win != null) win.setVisible(false);
			}

		}	// end, class CloseAction

	// ================================ CREATOR FOR ACTION ================================

	public static class EditAction extends iiiaction {

		private SchedulerDatabase im_database;	// database we're editing job data for
		private Component im_parent;			// the calling panel

		public EditAction(SchedulerDatabase database, Component parent) {
			super("_editGroupEmail", "&From Email");
			im_database = database;
			im_parent = parent;
			}

		public void actionPerformed(ActionEvent e) {
			// Without a database the action does nothing.
			if (im_database == null) return;

			// Retrieve the list of current job groups.
			List groups = Collections.EMPTY_LIST;
			try {
				groups = im_database.getJobGroups(null, false);
			} catch (SchedulerDatabase.Exception exc) {
				milmsgbox dlg = new milmsgbox("Error");
				dlg.addMessage(milstring.getInstance().getString("Could not retrieve job groups:"));
				dlg.addMessage(exc.toString());
				dlg.showDialog(im_parent);
				// No editor is shown when the groups cannot be read.
				return;
				}

			// Construct an editor dialog for said groups.
			SchedulerGroupEmailEditor editor = new SchedulerGroupEmailEditor(im_database, groups);
			// The panel is started before it is wrapped in a dialog, and its actions are
			// registered afterwards with the manager found for the editor.
			editor.startPanel();
			iiidialog dlg = iiidialog.createDialog(editor, im_parent, "Edit From Email", true);
			editor.setupActions(iiiactionmanager.getManager(editor));
			computil.registerEscape(editor);
			dlg.pack();
			dlg.setVisible(true);

			// When the dialog is closed, shutdown the editor.
			if (iiiactionmanager.hasManager(editor)) editor.removeActions(iiiactionmanager.getManager(editor));
			}

		}	// end, class EditAction

	}	// end, class SchedulerGroupEmailEditor

/*
 * Shows the scheduler administrators as a list on the left and an editable name and email form for
 * the selected one on the right, with all changes written through a SchedulerDatabase. Every
 * selection change goes through AdminSelectionModel, which first calls saveChanges(true), so
 * pending edits are saved, discarded, or the change is refused. Only when the change goes ahead
 * does valueChanged load the new admin into AdminForm. AdminForm keeps a dirty flag fed by its
 * document listeners and refreshes the save action whenever the flag flips, while the delete
 * action follows the selection. EditAction builds the editor, registers its lazily created
 * actions, shows it in a dialog, and removes the actions after setVisible returns.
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
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor for scheduler administrators.
 */
public class SchedulerAdminEditor
	extends iiipanel
	implements ListSelectionListener
{
	/**
	 * Each element is a NameProxy built from one admin, and selection is driven by
	 * AdminSelectionModel rather than the JList default.
	 */
	private JList				m_list;
	private AdminForm			m_adminForm;
	private SchedulerDatabase	m_database;
	/**
	 * The action fields stay null until their getters run in setupActions, which is why every use
	 * of them elsewhere is null-guarded.
	 */
	private AdminAction			m_createActn;
	private AdminAction			m_deleteActn;
	private AdminAction			m_saveActn;
	private NamedAction			m_closeActn;

	/**
	 * Create a new SchedulerAdminEditor.
	 *
	 * @param database the SchedulerDatabase
	 * @param admins the admins 
	 */
	SchedulerAdminEditor(SchedulerDatabase database, List admins)
	{
		super(new BorderLayout());
		m_database = database;

		DefaultListModel model = new DefaultListModel();
		// Each element of admins is cast to SchedulerAdmin, so a list holding any other type fails
		// here with a ClassCastException.
		for (int i = 0, cnt = admins.size(); i < cnt; i++)
			model.addElement(
				((SchedulerAdmin)admins.get(i)).createNameProxy()
				);

		m_list = new JList(model);
		// The visible height is capped at five rows: 12 admins give 5 rows, 3 admins give 3, and
		// an empty list gives 0.
		m_list.setVisibleRowCount(Math.min(model.getSize(), 5));
		// The listener is attached to the selection model itself, so valueChanged only hears
		// changes the save check let through.
		ListSelectionModel selectionModel = new AdminSelectionModel();
		selectionModel.addListSelectionListener(this);
		m_list.setSelectionModel(selectionModel);

		m_adminForm = new AdminForm();

		iiisplitpane splitPane =
			new iiisplitpane(
				JSplitPane.HORIZONTAL_SPLIT,
				true,
				new JScrollPane(
					m_list,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
				    ),
				new JScrollPane(
					m_adminForm,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
				    )
				);

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Get the selected SchedulerAdmin.
	 *
	 * @return the admin if one is selected, else null
	 */
	private SchedulerAdmin getSelectedAdmin()
	{
		// Returns null both when nothing is selected and when the selected element is not a
		// NameProxy.
		SchedulerAdmin admin = null;
		Object value = m_list.getSelectedValue();
		if (value instanceof SchedulerAdmin.NameProxy)
			admin = ((SchedulerAdmin.NameProxy)value).getAdmin();
		return admin;
	}

	/** {@inheritDoc} */
	public void setupActions(iiiactionmanager actionMgr)
	{
		NamedAction actn;
		// Each getter creates its action on first call, so this method is what brings the action
		// fields into existence; create, delete and save go to the edit menu and close to the file
		// menu.
		if ((actn = getCreateAction()) != null)
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		if ((actn = getDeleteAction()) != null)
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		if ((actn = getSaveAction()) != null)
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		if ((actn = getCloseAction()) != null)
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
	}

	/** {@inheritDoc} */
	public void removeActions(iiiactionmanager actionMgr)
	{
		// Reads the fields directly instead of calling the getters, so no action is created just
		// to be removed.
		if (m_createActn != null)
			actionMgr.remove(m_createActn);
		if (m_deleteActn != null)
			actionMgr.remove(m_deleteActn);
		if (m_saveActn != null)
			actionMgr.remove(m_saveActn);
		if (m_closeActn != null)
			actionMgr.remove(m_closeActn);
	}

	/** {@inheritDoc} */
	public void valueChanged(ListSelectionEvent e)
	{
		SchedulerAdmin admin = null;
		Object obj = m_list.getSelectedValue();
		if (obj instanceof SchedulerAdmin.NameProxy)
			admin = ((SchedulerAdmin.NameProxy)obj).getAdmin();
		// setAdmin ignores the admin already shown, so repeated selection events for the same row
		// do not wipe edits in progress.
		m_adminForm.setAdmin(admin);
		// Delete is enabled only while an admin is selected, so it must be refreshed on every
		// selection change.
		if (m_deleteActn != null)
			m_deleteActn.updateEnabled();
	}


	// ----------------------------------------------------------------------
	// -----  ADMIN FORM  ---------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Admin form for editing.
	 */
	private class AdminForm
		extends iiipanel
		implements DocumentListener
	{
		/**
		 * Null when no admin is selected, and always null for the form built in createAdmin.
		 */
		private SchedulerAdmin	im_admin;
		private String			im_sName;
		private String			im_sEmail;
		private JTextField		im_name;
		private JTextField		im_email;
		/**
		 * Cleared while reset fills the fields, so that programmatic text changes are not taken
		 * for user edits.
		 */
		private boolean			im_bMarkChanges	= true;
		/**
		 * Raw dirty flag; hasChanged also requires an admin before it reports a change.
		 */
		private boolean			im_bChanged;

		/**
		 * Create a new AdminForm.
		 */
		private AdminForm()
		{
			super(new FormLayout());

			// This form listens to both documents, so typing in either field marks the form
			// changed.
			im_name = createEditor();
			im_email = createEditor();

			add(computil.getJLabel("Name:"));
			add(im_name);
			add(computil.getJLabel("Email:"));
			add(im_email);

			setBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5)
				);
		}

		/**
		 * Create an editor.
		 */
		private JTextField createEditor()
		{
			JTextField editor = new SierraJTextField(20);
			editor.getDocument().addDocumentListener(this);
			return editor;
		}

		/** Get the admin. */
		private SchedulerAdmin getAdmin()
		{
			return im_admin;
		}

		/** Set the admin. */
		private void setAdmin(SchedulerAdmin admin)
		{
			// Compares by identity, so passing the admin already being edited keeps the current
			// edits instead of reloading.
			if (im_admin == admin)
				return;
			im_admin = admin;
			reset();
		}

		/** Get the admin name. */
		private String getAdminName() { return im_name.getText(); }

		/** Get the admin email. */
		private String getAdminEmail() { return im_email.getText(); }

		/** Reset the form. */
		private void reset()
		{
			// The previous value is saved and restored rather than forced back to true, and the
			// finally block restores it even if setText throws.
			boolean oldMarkChanges = im_bMarkChanges;
			im_bMarkChanges = false;
			try
			{
				// setText replaces the text as a remove followed by an insert, and with marking
				// switched off neither event sets the flag.
				im_name.setText(im_admin != null
					? im_admin.getName()
					: ""
					);
				im_email.setText(im_admin != null
					? im_admin.getEmail()
					: ""
					);
			}
			finally
			{
				im_bMarkChanges = oldMarkChanges;
			}

			// Clears any flag left by earlier user edits, which also refreshes the save action
			// when the flag was set.
			setChanged(false);
		}

		/** Check if the form has changed. */
		private boolean hasChanged()
		{
			// A form with no admin never reports a change, so saveChanges returns true at once for
			// an empty selection.
			return getAdmin() != null && im_bChanged;
		}

		/** Set the changed flag. */
		private void setChanged(boolean changed)
		{
			// Only real transitions go on, so the save action is refreshed once per flip rather
			// than on every keystroke.
			if (im_bChanged == changed)
				return;

			im_bChanged = changed;

			// updateEnabled reads m_adminForm, so when the form from createAdmin fires, this
			// recomputes the main form's state.
			if (m_saveActn != null)
				m_saveActn.updateEnabled();
		}

		// implementation of DocumentListener

		/** Invoked when a document gets an insert. */
		public void insertUpdate(DocumentEvent e)
		{
			if (im_bMarkChanges)
				setChanged(true);
		}

		/** Invoked when a document gets a remove. */
		public void removeUpdate(DocumentEvent e)
		{
			if (im_bMarkChanges)
				setChanged(true);
		}

		/** Invoked when a document gets a change. */
		public void changedUpdate(DocumentEvent e)
		{
		}
	}


	// ----------------------------------------------------------------------
	// -----  SAVE CHANGES  -------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Save changes if needed.
	 *
	 * @param confirm if a confirmation dialog should be displayed
	 * before saving changes
	 * @return true on success; false if the operation is to be cancelled
	 */
	private boolean saveChanges(boolean confirm)
	{
		// With nothing pending the caller may always go ahead, whether it is a selection change,
		// save or close.
		if (!m_adminForm.hasChanged())
			return true;

		if (confirm)
		{
			milstring ms = milstring.getInstance();

			// A No answer reloads the admin's stored values and lets the caller go ahead, Cancel
			// refuses, and any other answer falls through to the save.
			milmsgbox dlg = new milmsgbox("Save Changes?", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(
				ms.getString("Administrator values have changed.")
				);
			dlg.addMessage(ms.getString("Save changes?"));
			// The cast assumes showDialog returns an Integer, and equals is then compared against
			// the message box constants.
			Integer response = (Integer)dlg.showDialog(this);

			if (response.equals(milmsgbox.NO_INT))
			{
				m_adminForm.reset();
				return true;
			}
			if (response.equals(milmsgbox.YNCANCEL_INT))
				return false;
		}

		try
		{
			// The unchanged admin object is passed with the new field texts, and reset then
			// reloads the fields from that admin and clears the flag.
			m_database.updateAdmin(
				m_adminForm.getAdmin(),
				m_adminForm.getAdminName(),
				m_adminForm.getAdminEmail()
				);
			m_adminForm.reset();
		}
		catch (SchedulerDatabase.Exception e)
		{
			// On failure the form keeps its text and dirty flag, so the user can correct the input
			// and try again.
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Error");
			dlg.addMessage(ms.getString("Error saving changes:"));
			dlg.addMessage(e.toString());
			dlg.showDialog(this);
			return false;
		}
		// A failed save shows the error and returns false, so the caller does not go ahead.
		return true;
	}


	// ----------------------------------------------------------------------
	// -----  SELECTION MODEL  ----------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * ListSelectionModel that offers to save pending changes
	 * before the selection changes.
	 */
	private class AdminSelectionModel
		extends DefaultListSelectionModel
	{
		/** Create a new AdminSelectionModel. */
		private AdminSelectionModel()
		{
			// Single selection makes the selected value the single admin shown in the form.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	
		/** Clear the selection. */
		public void clearSelection()
		{
			// If saveChanges refuses, super is never called, the old row stays selected and no
			// valueChanged event fires. For example, after editing a name, clicking another row
			// and choosing Cancel leaves the first admin in the form with the edits intact.
			if (!saveChanges(true))
				return;
			super.clearSelection();
		}

		/** Add the selection interval. */
		public void addSelectionInterval(int index0, int index1)
		{
			if (!saveChanges(true))
				return;
			super.addSelectionInterval(index0, index1);
		}
	
		/** Remove the selection interval. */
		public void removeSelectionInterval(int index0, int index1)
		{
			if (!saveChanges(true))
				return;
			super.removeSelectionInterval(index0, index1);
		}
	
		/** Set the selection interval. */
		public void setSelectionInterval(int index0, int index1)
		{
			if (!saveChanges(true))
				return;
			super.setSelectionInterval(index0, index1);
		}
	}


	// ----------------------------------------------------------------------
	// -----  EDITOR ACTION INTERFACE  --------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * NamedAction interface that also
	 * provides a means for updating dynamic state.
	 */
	private interface AdminAction
		extends NamedAction
	{
		/**
		 * Update enabled.
		 */
		void updateEnabled();
	}


	// ----------------------------------------------------------------------
	// -----  CREATE ACTION  ------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Get the create action.
	 */
	private AdminAction getCreateAction()
	{
		if (m_createActn == null) {

			m_createActn = new CreateAdminAction();
			// Sets the initial enabled state as soon as the action exists, before it is
			// registered.
			m_createActn.updateEnabled();
		}
		return m_createActn;
	}

	/**
	 * Create a new admin.
	 */
	private class CreateAdminAction
		extends iiiaction
		implements AdminAction
	{
		private CreateAdminAction()
		{
			super("NewRecord", "&New Administrator",
				"New", null, "add_record.png");
		}

		/**
		 * Creating an admin needs no selection, so this action is always enabled.
		 */
		public void updateEnabled() { setEnabled(true); }

		/** Invoked when an action occurs. */
		public void actionPerformed(ActionEvent e)
		{
			createAdmin();
		}
	}

	/**
	 * Create a new admin.
	 */
	private void createAdmin()
	{
		// A separate form with no admin is used, so hasChanged stays false for it and its fields
		// are only read once OK is pressed.
		AdminForm adminForm = new AdminForm();
		milmsgbox dlg = new milmsgbox("New Administrator", milmsgbox.PLAIN_DIALOG);
		dlg.addObjElement(adminForm);
		dlg.addOptButton("&OK");
		dlg.addOptButton("&Cancel");
		Integer response = (Integer)dlg.showDialog(this);

		// index 0 is the OK button
		if (response.intValue() == 0) {

			SchedulerAdmin admin = null;
			try
			{
				// If the database throws, admin stays null and the list is left untouched.
				admin = m_database.createAdmin(
					adminForm.getAdminName(),
					adminForm.getAdminEmail()
					);
			}
			catch (SchedulerDatabase.Exception e)
			{
				dlg = new milmsgbox("Error");
				dlg.addMessage(milstring.getInstance().getString(
					"Cannot add new administrator:"
					));
				dlg.addMessage(e.getMessage());
				dlg.showDialog(this);
			}

			// The new proxy is appended, so with 4 admins it lands at index 4, and size minus one
			// selects it.
			if (admin != null) { // added admin
				ListModel model = m_list.getModel();
				if (model instanceof DefaultListModel)
					((DefaultListModel)model).addElement(
						admin.createNameProxy()
						);
				int index = model.getSize() - 1;
				// Selecting the new row passes through AdminSelectionModel, which may first ask
				// whether to save edits to the previously selected admin.
				if (index > -1)
					m_list.setSelectedIndex(index);
			}
		}
	}


	// ----------------------------------------------------------------------
	// -----  DELETE ACTION  ------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Get the delete action.
	 */
	private AdminAction getDeleteAction()
	{
		if (m_deleteActn == null) {

			m_deleteActn = new DeleteAdminAction();
			m_deleteActn.updateEnabled();
		}
		return m_deleteActn;
	}

	/**
	 * Delete an admin.
	 */
	private class DeleteAdminAction
		extends iiiaction
		implements AdminAction
	{
		private DeleteAdminAction()
		{
			super("DeleteRecord", "&Delete Administrator",
				"Delete", null, "delete.png");
		}

		public void updateEnabled()
		{
			// Mirrors getSelectedAdmin, so the action is disabled whenever nothing is selected.
			setEnabled(getSelectedAdmin() != null);
		}

		/** Invoked when an action occurs. */
		public void actionPerformed(ActionEvent e)
		{
			SchedulerAdmin admin = getSelectedAdmin();
			if (admin != null)
				deleteAdmin(admin);
		}
	}

	/**
	 * Delete an admin.
	 */
	private void deleteAdmin(SchedulerAdmin admin)
	{
		milstring ms = milstring.getInstance();

		milmsgbox dlg = new milmsgbox(
			"Delete Administrator",
			milmsgbox.YESNOCL_DIALOG
			);
		dlg.addMessage(
			ms.getString("Delete the following administrator:")
			);
		dlg.addMessage(admin.getName());

		Integer response = (Integer)dlg.showDialog(this);
		// Any answer other than Yes, including No and Cancel, leaves the admin in place.
		if (!response.equals(milmsgbox.YES_INT))
			return;
		try
		{
			// The database delete runs first, and the list row is removed only if it succeeds.
			m_database.deleteAdmin(admin);
		}
		catch (SchedulerDatabase.Exception e)
		{
			dlg = new milmsgbox("Error");
			dlg.addMessage(ms.getString("Error deleting admin:"));
			dlg.addMessage(e.getMessage());
			dlg.showDialog(this);
			return;
		}

		ListModel model = m_list.getModel();
		if (model instanceof DefaultListModel) {

			// Removes the selected row, which is the admin actionPerformed passed in because it
			// came from getSelectedAdmin.
			int index = m_list.getSelectedIndex();
			if (index > -1)
				((DefaultListModel)model).remove(index);
		}
	}


	// ----------------------------------------------------------------------
	// -----  SAVE ACTION  --------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Get the save action.
	 */
	private AdminAction getSaveAction()
	{
		if (m_saveActn == null) {

			m_saveActn = new SaveAction();
			m_saveActn.updateEnabled();
		}
		return m_saveActn;
	}

	/**
	 * Save the current admin.
	 */
	private class SaveAction
		extends iiiaction
		implements AdminAction
	{
		private SaveAction()
		{
			super("Save", "&Save", "Save", "Save", "save_changes.png");
			// Binds Ctrl+S to saving.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
		}

		public void updateEnabled() {
			// Kept in step with the dirty flag through setChanged, so the action is only enabled
			// while there are edits to save.
			setEnabled(m_adminForm.hasChanged());
		}

		/** Invoked when an action occurs. */
		public void actionPerformed(ActionEvent e)
		{
			// Saves without a confirmation prompt; the result is ignored because saveChanges has
			// already shown any error.
			if (m_adminForm.hasChanged())
				saveChanges(false);
		}
	}


	// ----------------------------------------------------------------------
	// -----  CLOSE ACTION  -------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Get the close action.
	 */
	private NamedAction getCloseAction()
	{
		if (m_closeActn == null) {

			m_closeActn = new CloseAction();
		}
		return m_closeActn;
	}

	/**
	 * Close the window.
	 */
	private class CloseAction
		extends iiiaction
	{
		private CloseAction()
		{
			super("CloseRecord", "&Close",
				"Close", "Close", "close_file.png");
			// Binds Alt+Q to closing.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}

		/** Invoked when an action occurs. */
		public void actionPerformed(ActionEvent e)
		{
			// Pending edits trigger the save prompt, and Cancel or a failed save keeps the window
			// open.
			if (m_adminForm.hasChanged() && !saveChanges(true))
				return;
			// The enclosing window is hidden rather than disposed, and nothing happens if the
			// editor has no window ancestor.
			Window win = SwingUtilities.getWindowAncestor(
				SchedulerAdminEditor.this
				);
			if (win != null)
				win.setVisible(false);
		}
	}


	// ----------------------------------------------------------------------
	// -----  EDITOR INVOKER  -----------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Action for launching an SchedulerAdminEditor.
	 */
	public static class EditAction
		extends iiiaction
	{
		private SchedulerDatabase	im_database;
		private Component			im_parent;

		/**
		 * Create a new EditAction.
		 *
		 * @param database the SchedulerDatabase
		 * @param parent the parent component
		 */
		public EditAction(SchedulerDatabase database, Component parent)
		{
			super("_editAdmins", "&Administrators");
			im_database = database;
			im_parent = parent;
		}

		/** Invoked when an action occurs. */
		public void actionPerformed(ActionEvent e)
		{
			// Without a database there is nothing to list, so the action does nothing.
			if (im_database == null)
				return;

			List admins = Collections.EMPTY_LIST;
			try
			{
				// If the lookup fails, the error is shown over the parent component and no editor
				// is opened.
				admins = im_database.getSchedulerAdmins();
			}
			catch (SchedulerDatabase.Exception exc)
			{
				milmsgbox dlg = new milmsgbox("Error");
				dlg.addMessage(milstring.getInstance().getString(
					"Could not retrieve admins:"
					));
				dlg.addMessage(exc.toString());
				dlg.showDialog(im_parent);
				return;
			}

			SchedulerAdminEditor editor =
				new SchedulerAdminEditor(
					im_database, admins
					);
			editor.startPanel();
			iiidialog dlg = iiidialog.createDialog(editor,
				im_parent, "Edit Admins", true);
			// Actions are registered on the manager tied to the editor after the dialog is created
			// around it.
			editor.setupActions(iiiactionmanager.getManager(editor));
			computil.registerEscape(editor);
			dlg.pack();
			dlg.setVisible(true);

			// Runs after setVisible returns, taking the editor's actions off its manager only if
			// one is still found.
			if (iiiactionmanager.hasManager(editor))
				editor.removeActions(iiiactionmanager.getManager(editor));
		}
	}
}

/*
 * A Swing panel that shows one scheduler task's name, type, accounting unit, email addresses and
 * profile, and writes edits back to that task. setTask refills every field through updateView,
 * which mutes change tracking while it sets text, so only later user edits raise the changed flag.
 * Document events from both text fields and change events from the profile editor set that flag,
 * and the flag enables or disables the Save action. Save and Close actions are built lazily and
 * registered by setupActions. pack builds the layout once, on its first call.
 */
package com.taltalix.scheduler.task;

import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.task.profile.TaskProfile;
import com.taltalix.scheduler.task.profile.TaskProfileEditor;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TaskEditor extends iiipanel
	implements ChangeListener, DocumentListener
{
	private JTextField m_nameEditor;
	private JLabel m_typeLbl;
	private AcctunitInfo m_acctunitInfo;
	private JTextField m_emailEditor;
	private JScrollPane m_profileView;
	private TaskProfileEditor m_profileEditor;
	
	private SchedulerTask m_task;
	private boolean m_bAllowEditing;
	/**
	 * When false, the listener callbacks ignore events; updateView clears it while it loads values
	 * into the fields.
	 */
	private boolean m_bMarkChanges = true;
	/**
	 * Drives whether Save is enabled and whether Close offers to save.
	 */
	private boolean m_bChanged;
	private SaveAction m_saveActn;
	private NamedAction m_closeActn;
	
	TaskEditor() {
		super(new BorderLayout());
	
		m_nameEditor = new SierraJTextField(20);
		m_nameEditor.getDocument().addDocumentListener(this);
		
		m_typeLbl = new JLabel();
		m_acctunitInfo = new AcctunitInfo();
		
		m_emailEditor = new SierraJTextField(20);
		m_emailEditor.getDocument().addDocumentListener(this);
		
		m_profileView = new JScrollPane();
		
		// Starts with blank fields, a hidden accounting unit row and the changed flag cleared.
		setTask(null);
	}
	
	void setAllowEditing(boolean b) {
		m_bAllowEditing = b;
	}
	
	boolean isAllowEditing() {
		return m_bAllowEditing;
	}
	
	SchedulerTask getTask() {
		return m_task;
	}
	
	void setTask(SchedulerTask task) {
		m_task = task;
		updateView();
	}
	
	/**
	 * Fields are editable only when editing is allowed and the task is locked. setAllowEditing
	 * does not refresh the view, so a new value takes effect on the next setTask.
	 */
	private boolean isEditable() {
		if (!isAllowEditing()) return false;
		SchedulerTask task = getTask();
		return task != null && task.isLocked();
	}
	
	private void updateView() {
		// setText fires insert and remove events; muting the flag keeps loading from marking the
		// task changed, and the finally block restores it even if loading throws.
		boolean oldMarkChanges = m_bMarkChanges;
		m_bMarkChanges = false;
		try {
			SchedulerTask task = getTask();
			if (task != null) {
				m_nameEditor.setText(task.getName());
				m_typeLbl.setText(task.getType().getName());
				m_emailEditor.setText(task.getEmailAddresses());
				
				if (m_profileEditor != null) {
					// Detaching the old editor stops a discarded editor from raising the changed
					// flag.
					m_profileEditor.removeChangeListener(this);
					m_profileView.getViewport().setView(null);
				}
				
				// Each task gets a fresh profile editor from its own database.
				m_profileEditor = task.getDatabase().createProfileEditor(task);
				m_profileEditor.setProfile(TaskProfile.create(task));
				m_profileEditor.setEditable(isEditable());
				
				if (m_profileEditor != null) {
					m_profileEditor.addChangeListener(this);
					m_profileView.getViewport().setView(m_profileEditor.getEditorComponent());
				}
			} else {
				m_nameEditor.setText("");
				m_typeLbl.setText("");
				m_emailEditor.setText("");
				m_profileView.getViewport().setView(null);
			}
			
			m_nameEditor.setEditable(isEditable());
			m_emailEditor.setEditable(isEditable());
			m_acctunitInfo.updateView();
		} finally {
			m_bMarkChanges = oldMarkChanges;
		}
		// Runs after the flag is restored, so a freshly loaded task starts unchanged and Save
		// starts disabled.
		setChanged(false);
	}
	
	@Override public void pack() {
		// Builds only while the panel is empty, so repeated pack calls add no duplicate
		// components; header rows are added as label and value pairs.
		if (getComponentCount() == 0) {
			JPanel headerPanel = new JPanel(new FormLayout());
			headerPanel.add(computil.getJLabel("Name"));
			headerPanel.add(m_nameEditor);
			headerPanel.add(computil.getJLabel("Type"));
			headerPanel.add(m_typeLbl);
			headerPanel.add(m_acctunitInfo.getLabel());
			headerPanel.add(m_acctunitInfo.getAcctunitLabel());
			headerPanel.add(computil.getJLabel("Email Addresses"));
			headerPanel.add(m_emailEditor);
			add(headerPanel, BorderLayout.NORTH);
			
			JPanel profilePanel = new JPanel(new BorderLayout());
			profilePanel.add(m_profileView, BorderLayout.CENTER);
			profilePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(milstring.getInstance().getString("Profile")), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
			add(profilePanel, BorderLayout.CENTER);
		}
	}
	
	public void setupActions(iiiactionmanager actionMgr) {
		NamedAction actn;
		if ((actn = getSaveAction()) != null) actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		if ((actn = getCloseAction()) != null) actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
	}
	
	/**
	 * Uses the fields directly, so actions that were never created are not created here.
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		if (m_saveActn != null) actionMgr.remove(m_saveActn);
		if (m_closeActn != null) actionMgr.remove(m_closeActn);
	}
	
	private boolean hasChanged() {
		return m_bChanged;
	}
	
	private void setChanged(boolean b) {
		// The early return skips a redundant Save enable update when the flag is unchanged.
		if (m_bChanged == b) return;
		m_bChanged = b;
		if (m_saveActn != null) m_saveActn.updateEnabled();
	}
	
	/**
	 * Returns false only when the user picks Cancel or the profile editor will not stop editing.
	 * It returns true with no task, with nothing changed, on No, after a successful save and after
	 * a failed one.
	 */
	private boolean saveChanges(boolean confirm) {
		SchedulerTask task = getTask();
		if (task == null || !hasChanged()) return true;
		if (confirm) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Save Changes?", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(ms.getString("Task has changed."));
			dlg.addMessage(ms.getString("Save changes?"));
			Integer response = (Integer)dlg.showDialog(this);
			// No discards nothing and saves nothing, but the changed flag stays set.
			if (response.equals(milmsgbox.NO_INT)) return true;
			if (response.equals(milmsgbox.YNCANCEL_INT)) return false;
		}
		
		if (!m_profileEditor.stopEditing()) return false;
		
		task.setName(m_nameEditor.getText());
		// Separators are normalised, so "a@x;b@y" is stored as "a@x,b@y".
		task.setEmailAddresses(m_emailEditor.getText().replace(';', ','));
		
		TaskProfile profile = m_profileEditor.getProfile();
		task.setProfile(profile != null ? profile.output() : null);
		
		SchedulerDatabase.Exception exc = null;
		try {
			task.save();
		} catch (SchedulerDatabase.Exception e) {
			exc = e;
		}
		
		// After a failed save the task is reloaded from the database, but the editor fields keep
		// the user's text and the flag stays set, so Save remains enabled.
		if (exc != null) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Error");
			dlg.addMessage(ms.getString("Error saving changes:"));
			dlg.addMessage(exc.toString());
			dlg.showDialog(this);
			
			try {
				task.load(true);
			} catch (SchedulerDatabase.Exception e) {
				// A reload failure is only printed; the caller still gets true.
				System.out.println("Error reloading task after failed save: " + e);
			}
		} else {
			setChanged(false);
		}
		return true;
	}
	
	public void stateChanged(ChangeEvent e) {
		if (m_bMarkChanges) setChanged(true);
	}
	
	public void insertUpdate(DocumentEvent e) {
		if (m_bMarkChanges) setChanged(true);
	}
	
	public void removeUpdate(DocumentEvent e) {
		if (m_bMarkChanges) setChanged(true);
	}
	
	/**
	 * Attribute-only document changes do not mark the task changed.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
	
	/**
	 * Keeps the accounting unit caption and value together so both can be shown or hidden at once.
	 */
	private class AcctunitInfo {
		private JLabel im_label;
		private JLabel im_acctunitLbl;
		
		private AcctunitInfo() {
			im_label = computil.getJLabel("Accounting/Serials Unit");
			im_acctunitLbl = new JLabel();
		}
		
		private JLabel getLabel() {
			return im_label;
		}
		
		private JLabel getAcctunitLabel() {
			return im_acctunitLbl;
		}
				
		/**
		 * For unit 5 with an acctname of "Main" this gives "Main(5)", or "(5)" when acctname is
		 * missing. Zero or a negative unit gives "" and sends no request, which is also why
		 * getTask is non-null whenever a request is made.
		 */
		private String getAcctunitName(int acctunit) {
			if (acctunit <= 0) return "";
			ApplicationContext context = getTask().getApplicationContext();
			Request req = new Request("getacctunitname");
			req.put("acctunit", acctunit);
			Response response = context.sendRequest(req);
			StringBuffer buf = new StringBuffer();
			buf.append(response.getString("acctname", ""));
			buf.append('(');
			buf.append(acctunit);
			buf.append(')');
			return buf.toString();
		}
		
		private void updateView() {
			SchedulerTask task = getTask();
			int acctunit = task != null ? task.getAcctunit() : 0;
			im_acctunitLbl.setText(getAcctunitName(acctunit));
			// A task with no positive accounting unit hides the whole row.
			setVisible(acctunit > 0);
		}
		
		private void setVisible(boolean b) {
			im_label.setVisible(b);
			im_acctunitLbl.setVisible(b);
		}
	}
	
	private NamedAction getSaveAction() {
		if (m_saveActn == null) {
			m_saveActn = new SaveAction();
			// Sets the initial enabled state from the current flag; setChanged keeps it in step
			// afterwards.
			m_saveActn.updateEnabled();
		}
		return m_saveActn;
	}
	
	private class SaveAction extends iiiaction {
		private SaveAction() {
			super(	"Save",
					"&Save",
					"Save",
					"Save",
					"save_changes.png");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
		}
		
		public void updateEnabled() {
			setEnabled(hasChanged());
		}
		
		public void actionPerformed(ActionEvent e) {
			// Saves without asking for confirmation.
			if (hasChanged()) {
				saveChanges(false);
			}
		}
	}
	
	private NamedAction getCloseAction() {
		if (m_closeActn == null) m_closeActn = new CloseAction();
		return m_closeActn;
	}
	
	private class CloseAction extends iiiaction {
		private CloseAction() {
			super(	"CloseRecord",
					"&Close",
					"Close",
					"Close",
					"close_file.png");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// With no changes the window closes at once; when saveChanges returns false, it stays
			// open.
			if (hasChanged()) {	
				if (!saveChanges(true)) return;
			}
			// The window is hidden, not disposed; nothing happens if the panel is not inside a
			// window.
			Window win = SwingUtilities.getWindowAncestor(TaskEditor.this);
			if (win != null) win.setVisible(false);
		}
	}
	
}

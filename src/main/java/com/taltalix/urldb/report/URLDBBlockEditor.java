/*
 * Provides a modal editor for the URL block list. EditAction copies the manager's block patterns
 * into a local list, wraps that list in a table model and shows it in a dialog. Add, edit, delete
 * and in-cell edits change the local list and set a shared changed flag, which drives whether the
 * Save action is enabled. Saving sends removals, then the batch of additions, then changed
 * existing entries to the manager. Closing first commits any open cell edit, offers to save
 * pending changes and only hides the window, leaving disposal and action cleanup to EditAction.
 */
package com.taltalix.urldb.report;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.security.authfunc;
import com.taltalix.urldb.Entry;
import com.taltalix.urldb.URLDBBlockListBase;
import com.taltalix.urldb.client.ClientUrldbManager;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
**	Class defined for editing the URLDB block list.
*/
class URLDBBlockEditor
	extends iiipanel
	implements ListSelectionListener, WindowListener
{
	private ClientUrldbManager mgr;
	private BasicTable m_table;
	private BlockListModel m_model;
	/**
	 * True while the local list holds edits not yet sent to the manager; SaveAction.updateEnabled
	 * reads it, and every save clears it.
	 */
	private boolean m_bChanged;

	private NamedAction m_addEntryActn;
	private EditEntryAction m_editEntryActn;
	private NamedAction m_deleteEntryActn;
	private SaveAction m_saveActn;
	private NamedAction m_closeActn;
	
	private RetrieveMillenniumWSBean beanFinder;

	/**
	 * Builds the table over a model that wraps the given list; the list is edited in place and
	 * reaches the manager only on save.
	 */
	private URLDBBlockEditor(ClientUrldbManager manager, URLDBBlockListBase list)
	{
		super(new BorderLayout());
		beanFinder = new RetrieveMillenniumWSBean();
		mgr = (ClientUrldbManager) beanFinder.findBeanByName("urldbManager");
		mgr = manager;
		
		m_model = new BlockListModel(list);
		
		// Anonymous table subclass that suppresses the popup menu, so right-clicking a row offers
		// nothing.
		m_table = new URLDBTable(m_model)
		{
			protected void showPopupMenu(Point p)
			{
				/*
				** Nothing to do.
				*/
			}
		};

		// Single selection keeps the edit and delete actions working on exactly one row, and the
		// listener keeps Edit's enabled state in step with the selection.
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_table.getSelectionModel().addListSelectionListener(this);
		
		// Requests a viewport tall enough for ten rows: a row height of 16 and a margin of 1 give
		// 10 * 17 = 170 pixels, while the width stays as the table proposes.
		Dimension d = m_table.getPreferredScrollableViewportSize();
		m_table.setPreferredScrollableViewportSize(new Dimension(d.width,
			10 * (m_table.getRowHeight() + m_table.getRowMargin())));
	}

	/**
	 * Called by every path that edits the list; the null check covers edits made before
	 * setupActions has created the Save action.
	 */
	private void markChanged()
	{
		m_bChanged = true;
		if (m_saveActn != null) m_saveActn.updateEnabled();
	}

	/**
	 * With a Frame or Dialog ancestor, hands the save task to an indeterminate progress dialog;
	 * otherwise runs the task and its finish step directly on the calling thread. Either way it
	 * then clears the changed flag and refreshes Save, and it returns true in every case.
	 */
	private boolean saveList()
	{
		SaveTask task = new SaveTask();

		ProgressDialog dlg = null;
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Frame)
		{
			dlg = new ProgressDialog((Frame)w, "Saving", false);
		}
		else if (w instanceof Dialog)
		{
			dlg = new ProgressDialog((Dialog)w, "Saving", false);
		}

		if (dlg != null)
		{
			dlg.setIndeterminate(true);
			dlg.setTask(task);
			dlg.pack();
			dlg.getValue();
		}
		else
		{
			task.doTask();
			task.finishTask();
		}

		// The flag is cleared whatever the task did, so Save stays disabled until the next edit.
		m_bChanged = false;
		if (m_saveActn != null) m_saveActn.updateEnabled();
		
		return true;
	}

	/**
	 * Progress task whose only work is the model's save; its label component is built once, on the
	 * first request.
	 */
	private class SaveTask extends ProgressDialog.Task
	{
		private JLabel im_label;

		public Component getComponent()
		{
			if (im_label == null)
			{
				im_label = computil.getJLabel(
					"Saving block table to database...");
			}

			return im_label;
		}

		public void doTask()
		{
			m_model.save(mgr);
		}

		/**
		 * Paired with the indeterminate mode set in saveList, since doTask never reports
		 * intermediate progress.
		 */
		public int getMaximumValue()
		{
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Places the table in a scroll pane that fills the centre of the panel.
	 */
	public void pack()
	{
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}
	
	/**
	 * Creates each action on first use, then registers add, edit and delete under the edit menu
	 * and save and close under the file menu.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		NamedAction actn;

		if ((actn = getAddEntryAction()) != null)
		{
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		}

		if ((actn = getEditEntryAction()) != null)
		{
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		}

		if ((actn = getDeleteEntryAction()) != null)
		{
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		}

		if ((actn = getSaveAction()) != null)
		{
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
		}

		if ((actn = getCloseAction()) != null)
		{
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
		}
	}

	/**
	 * Removes only the actions that were created; fields still null were never registered.
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		if (m_addEntryActn   != null) actionMgr.remove(m_addEntryActn);
		if (m_editEntryActn  != null) actionMgr.remove(m_editEntryActn);
		if (m_deleteEntryActn != null) actionMgr.remove(m_deleteEntryActn);
		if (m_saveActn     != null) actionMgr.remove(m_saveActn);
		if (m_closeActn    != null) actionMgr.remove(m_closeActn);
	}

	/**
	 * Skips events while a selection change is still adjusting and refreshes Edit once it settles.
	 * Delete is not refreshed here; it checks the selection when run.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting()) return;

		if (m_editEntryActn != null) m_editEntryActn.updateEnabled();
	}

	public void windowActivated(WindowEvent e) { }
	public void windowClosed(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }
	/**
	 * Only closing is handled. Because EditAction sets DO_NOTHING_ON_CLOSE, the window's close
	 * button goes through closeWindow and its save prompt.
	 */
	public void windowClosing(WindowEvent e) { closeWindow(); }
	
	/**
	 * Table model over the local block list, with two columns: a 1-based row number and the
	 * editable pattern.
	 */
	private class BlockListModel
		extends BasicTableModel
	{
		private String [] COLUMN_NAMES;

		/**
		 * Column indices; MAX_COL is the column count, not a column.
		 */
		private final int ROW_COL = 0;
		private final int PATTERN_COL = 1;
		private final int MAX_COL = 2;

		private URLDBBlockListBase im_blockList;

		private BlockListModel(URLDBBlockListBase list)
		{
			im_blockList = list;
		}

		/**
		 * Returns null for any row outside 0..size-1, so callers can pass a -1 selection without
		 * range-checking.
		 */
		private Entry getEntryAt(int row)
		{
			if (row >= 0 && row < im_blockList.size())
			{
				return im_blockList.getEntryAt(row);
			}

			return null;
		}
		
		/**
		 * Fires an insert for the last row, relying on the block list appending the accepted
		 * pattern. A pattern the list refuses changes nothing and leaves the changed flag alone.
		 */
		private void addPattern(String pattern)
		{
			if (im_blockList.addPattern(pattern))
			{
				int lastRow = this.getRowCount() - 1;
				fireTableRowsInserted(lastRow, lastRow);
				markChanged();
			}
		}

		/**
		 * Only a removal that the list reports as done fires the delete event and marks the editor
		 * changed.
		 */
		private void deleteEntry(int row)
		{
			if (im_blockList.removeEntryAt(row))
			{
				fireTableRowsDeleted(row, row);
				markChanged();
			}
		}

		/**
		 * Sends pending removals one by one, then pending additions as a single batch, then
		 * updates for changed entries, emptying the removed and added lists as it goes; it always
		 * returns true.
		 */
		private boolean save(ClientUrldbManager manager)
		{
			// Walks the removed list from its end, so each remove(i) takes the last element and no
			// indices shift. For example, three removed entries are taken at indices 2, 1, 0.
			for (int i = im_blockList.getRemoved().size() - 1; i >= 0; --i) {
				Entry entry = im_blockList.getRemoved().remove(i);
				manager.deleteBlockPatterns(entry);
			}
			
			if (!im_blockList.getAdded().isEmpty()) {
				manager.addBlockPatterns(im_blockList.getAdded());
				im_blockList.getAdded().clear();
			}
			
			for (int i = 0; i < im_blockList.getEntries().size(); ++i)
			{
				Entry entry = (Entry)im_blockList.getEntries().get(i);

				// Only entries with a non-negative id that report a change are sent as updates;
				// entries with negative ids are skipped.
				if (entry.getEntryId() >= 0 && entry.hasChanged()) {
					manager.updateBlockPatterns(entry);
				}
			}
			// Redraws every row after the save.
			fireTableDataChanged();
			return true;
		}
		
		/**
		 * Stored column weights are keyed by this model's class name.
		 */
		public Object getColumnWeightKey()
		{
			return getClass().getName();
		}

		/**
		 * The number column gets no spare width and the pattern column takes all of it.
		 */
		public float [] getDefaultColumnWeights()
		{
			float [] colWeights = new float[MAX_COL];

			colWeights[ROW_COL] = 0.0f;
			colWeights[PATTERN_COL] = 1.0f;

			return colWeights;
		}

		public int getActualRowCount()
		{
			return im_blockList.size();
		}
		
		public int getColumnCount() { return MAX_COL; }

		/**
		 * Builds the header names once. Only the pattern header goes through milstring; the number
		 * header is a fixed hash sign, and any column past the last returns null.
		 */
		public String getColumnName(int column)
		{
			if (COLUMN_NAMES == null)
			{
				COLUMN_NAMES = new String[MAX_COL];
				milstring ms = milstring.getInstance();

				COLUMN_NAMES[ROW_COL] = "#";
				COLUMN_NAMES[PATTERN_COL] = ms.getString("Pattern");
			}

			return (column < COLUMN_NAMES.length) ?
				COLUMN_NAMES[column] : null;
		}

		public Class getColumnClass(int column)
		{
			Class clazz;

			switch (column)
			{
			case ROW_COL:
				clazz = Number.class;
				break;
			default:
				clazz = String.class;
				break;
			}

			return clazz;
		}

		public boolean isCellEditable(int row, int column)
		{
			return (column == PATTERN_COL);
		}

		/**
		 * Row numbers are shown 1-based, so row 0 shows 1; rows outside the list, or unknown
		 * columns, give null.
		 */
		public Object getActualValueAt(int row, int column)
		{
			Object value = null;
			Entry entry = getEntryAt(row);

			if (entry != null)
			{
				switch (column)
				{
				case ROW_COL:
					value = new Integer(row + 1);
					break;
				case PATTERN_COL:
					value = entry.getPattern();
					break;
				}
			}

			return value;
		}

		/**
		 * Null or empty input is dropped, so the table can never clear a pattern to an empty
		 * string; only pattern-column edits on an existing row change the entry.
		 */
		public void setValueAtActualCell(Object value, int row, int column)
		{
			String s = (value != null) ? value.toString() : "";
			if (s.length() == 0) return;

			Entry entry = getEntryAt(row);

			if (entry != null)
			{
				if (column == PATTERN_COL)
				{
					entry.setPattern(s);
					markChanged();
				}
			}
		}
	}
	
	/**
	 * Creates the add action on the first call and returns the same instance afterwards.
	 */
	private NamedAction getAddEntryAction()
	{
		if (m_addEntryActn == null)
		{
			m_addEntryActn = new AddEntryAction();
		}

		return m_addEntryActn;
	}
	
	private class AddEntryAction extends iiiaction
	{
		private AddEntryAction()
		{
			super("InsertField", "&Add Entry", "Add", "Add", "insert.png");
		}

		/**
		 * Asks for a pattern in an OK-or-cancel box whose first button is relabelled Add. Enter in
		 * the field moves focus to the next component, and a confirmed non-empty pattern is passed
		 * to the model.
		 */
		public void actionPerformed(ActionEvent e)
		{
			milmsgbox dlg = new milmsgbox("Add Entry", milmsgbox.OKORCANCEL_DIALOG);

			JPanel p = new JPanel(new FormLayout());
			JTextField editor = new SierraJTextField(20);
			editor.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					KeyboardFocusManager kfm =
						KeyboardFocusManager.getCurrentKeyboardFocusManager();
					kfm.focusNextComponent();
				}
			});
			p.add(computil.getJLabelFor("&Pattern:", editor));
			p.add(editor);
			dlg.addObjElement(p);
			dlg.setInitFocusElement(editor);
			dlg.changeOptButton("&Add", 0);

			Integer response = (Integer)dlg.showDialog(URLDBBlockEditor.this);
			if (response.equals(milmsgbox.YES_INT))
			{
				String pattern = editor.getText();
				if (pattern.length() > 0)
				{
					m_model.addPattern(pattern);
				}
			}
		}
	}

	/**
	 * Creates the edit action once and sets its enabled state from the current selection.
	 */
	private NamedAction getEditEntryAction()
	{
		if (m_editEntryActn == null)
		{
			m_editEntryActn = new EditEntryAction();
			m_editEntryActn.updateEnabled();
		}

		return m_editEntryActn;
	}

	private class EditEntryAction extends iiiaction
	{
		private EditEntryAction()
		{
			super("EditRecord", "&Edit Entry", "Edit", "Edit", "edit.png");
		}
		
		public void updateEnabled()
		{
			setEnabled(m_table.getSelectedRow() > -1);
		}

		/**
		 * Does nothing with no selection. Otherwise shows the selected entry's pattern preselected
		 * for replacement; on confirmation with non-empty text, the entry is changed in place, its
		 * row redrawn and the editor marked changed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			int row = m_table.getSelectedRow();

			if (row < 0) return;
			
			Entry entry = m_model.getEntryAt(row);

			milmsgbox dlg = new milmsgbox("Edit Entry", milmsgbox.OKORCANCEL_DIALOG);

			JPanel p = new JPanel(new FormLayout());
			JTextField editor = new SierraJTextField(20);
			editor.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					KeyboardFocusManager kfm =
						KeyboardFocusManager.getCurrentKeyboardFocusManager();
					kfm.focusNextComponent();
				}
			});
			p.add(computil.getJLabelFor("&Pattern:", editor));
			p.add(editor);

			if (entry != null)
			{
				editor.setText(entry.getPattern());
				editor.selectAll();
			}

			dlg.addObjElement(p);
			dlg.setInitFocusElement(editor);

			Integer response = (Integer)dlg.showDialog(URLDBBlockEditor.this);
			if (response.equals(milmsgbox.YES_INT))
			{
				String pattern = editor.getText();
				if (pattern.length() > 0 && entry != null)
				{
					entry.setPattern(pattern);
					m_model.fireTableRowsUpdated(row, row);
					markChanged();
				}
			}
		}
	}

	private NamedAction getDeleteEntryAction()
	{
		if (m_deleteEntryActn == null)
		{
			m_deleteEntryActn = new DeleteEntryAction();
		}

		return m_deleteEntryActn;
	}

	private class DeleteEntryAction extends iiiaction
	{
		private DeleteEntryAction()
		{
			super("DeleteRecord", "&Delete Entry", "Delete", "Delete", "delete.png");
		}

		/**
		 * Deletes the selected row, if any; an empty selection gives -1 and is ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			int row = m_table.getSelectedRow();
			
			if (row > -1)
			{
				m_model.deleteEntry(row);
			}
		}
	}
	
	private NamedAction getSaveAction()
	{
		if (m_saveActn == null)
		{
			m_saveActn = new SaveAction();
		}

		return m_saveActn;
	}
	
	/**
	 * Save command bound to Ctrl+S, enabled exactly while the changed flag is set; closeWindow
	 * checks this enabled state to decide whether to prompt.
	 */
	private class SaveAction extends iiiaction
	{
		private SaveAction()
		{
			super("Save", "&Save", "Save", "Save", "save_changes.png");
			
			this.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke("ctrl S"));

			updateEnabled();
		}
		
		public void updateEnabled()
		{
			setEnabled(m_bChanged);
		}

		public void actionPerformed(ActionEvent e)
		{
			saveList();
		}
	}
	
	private NamedAction getCloseAction()
	{
		if (m_closeActn == null)
		{
			m_closeActn = new CloseAction();
		}

		return m_closeActn;
	}
	
	/**
	 * Close command bound to Alt+Q, sharing closeWindow with the window's close button.
	 */
	private class CloseAction extends iiiaction
	{
		private CloseAction()
		{
			super("CloseRecord",  "&Close",  "Close",  "Close",
				"close_file.png");

			this.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke("alt Q"));
		}

		public void actionPerformed(ActionEvent e)
		{
			closeWindow();
		}
	}
	
	/**
	 * First stops any open cell edit, so a typed pattern is committed and marks the list changed
	 * before the prompt check; if the editor refuses to stop, closing is abandoned. With pending
	 * changes, Yes saves then closes, No closes without saving, and Cancel keeps the window open.
	 */
	private void closeWindow()
	{
		if (m_table.getCellEditor() != null)
		{
			if (!m_table.getCellEditor().stopCellEditing()) return;
		}

		if (m_saveActn != null && m_saveActn.isEnabled())
		{
			milmsgbox dlg = new milmsgbox("Save Changes", milmsgbox.YESNOCL_DIALOG);

			milstring ms = milstring.getInstance();
			dlg.addMessage(ms.getString("Data has changed."));
			dlg.addMessage(ms.getString("Save changes?"));

			Integer response = (Integer)dlg.showDialog(this);

			if (response.equals(milmsgbox.YES_INT))
			{
				if (!saveList()) return;
			}
			else if (response.equals(milmsgbox.YNCANCEL_INT))
			{
				return;
			}
		}
		
		// The window is only hidden; EditAction disposes it after setVisible returns.
		Window win = SwingUtilities.getWindowAncestor(this);

		if (win != null)
		{
			win.setVisible(false);
		}
	}
	
	/**
	 * Report-panel action that opens the block editor in a dialog.
	 */
	static class EditAction
		extends iiiaction
	{
		private URLDBReportPanel im_reportPanel;

		EditAction(URLDBReportPanel reportPanel)
		{
			super("EditURLBlock", "&URL Block");
			im_reportPanel = reportPanel;
			updateEnabled();
		}

		/**
		 * Enabled only when the report panel has a client manager and the current user holds
		 * authorization function 201.
		 */
		public void updateEnabled()
		{
			boolean enable = (im_reportPanel.getClientManager() != null);
			if (enable)
			{
				user theUser = user.getCurrentUser();
				enable = theUser.hasAuthorization(
					authfunc.getFunction(201));
			}
			
			setEnabled(enable);
		}

		/**
		 * Without a manager, shows a no-connection message. Otherwise copies the manager's block
		 * list into a fresh local list by id and pattern, so edits stay local until saved.
		 */
		public void actionPerformed(ActionEvent e)
		{
			ClientUrldbManager manager = im_reportPanel.getClientManager();
			if (manager == null)
			{
				milmsgbox dlg = new milmsgbox("Edit URL Block");
				milstring ms = milstring.getInstance();
				dlg.addMessage(ms.getString("Cannot edit URL Block:"));
				dlg.addMessage(ms.getString("No database connection"));
				dlg.showDialog(im_reportPanel);
			}
			else
			{
				URLDBBlockListBase list = new URLDBBlockListBase();
				
				List<Entry> entryList = manager.getBlockList();
				for(Entry entry : entryList) {
					list.addEntry(entry.getEntryId(), entry.getPattern());
				}
				
				
				URLDBBlockEditor editor = new URLDBBlockEditor(manager, list);
				editor.startPanel();

				iiidialog dlg = iiidialog.createDialog(editor,
					im_reportPanel, "Edit URL Block", true);
				// Close requests reach windowClosing instead of closing the dialog directly, so
				// unsaved changes can be offered for saving.
				dlg.setDefaultCloseOperation(
					WindowConstants.DO_NOTHING_ON_CLOSE);
				dlg.addWindowListener(editor);

				editor.setupActions(iiiactionmanager.getManager(editor));
				computil.registerEscape(editor);

				dlg.pack();
				// The cleanup below runs after setVisible returns: the editor's actions are
				// removed if it still has an action manager, the listener is detached and the
				// dialog disposed.
				dlg.setVisible(true);

				if (iiiactionmanager.hasManager(editor))
				{
					editor.removeActions(iiiactionmanager.getManager(editor));
				}

				dlg.removeWindowListener(editor);
				dlg.dispose();
			}
		}
	}
}

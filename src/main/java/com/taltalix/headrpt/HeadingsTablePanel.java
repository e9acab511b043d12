/*
 * Shows a headings report as a Swing table whose rows come from HeadingsReportTableModel, with
 * rows loaded a page at a time from HeadingsReportSQL. A row whose page is not loaded yet holds
 * the shared BlankEntry placeholder, and selecting that row loads its page inside a
 * ProgressDialog. If the loaded entry's id differs from the stored key, the server data has
 * changed, so all keys are reloaded. Each load or delete first clears the model's update flag,
 * which stops the table painting and taking keys, and sets it again afterwards. View, edit,
 * process, check, clear and review-file actions are added to an action manager by setupActions and
 * removed by removeActions, and the view and edit menus are rebuilt whenever the selection
 * changes.
 */
package com.taltalix.headrpt;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.ILSModel;
import com.taltalix.NumberRenderer;
import com.taltalix.ProgressDialog;
import com.taltalix.ReviewFileChooser;
import com.taltalix.ShowRecord;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.computil;
import com.taltalix.delayscrollpane;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiiutils;
import com.taltalix.login;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.statusbar;
import com.taltalix.table.HTMLTableCellRenderer;
import com.taltalix.table.MultilineTableCellRenderer;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class HeadingsTablePanel extends iiipanel
                                        implements MouseListener,
        											milprintable, HeadingsReportTableModel.Updater {
	private static Logger logger = Logger.getLogger(HeadingsTablePanel.class);

	/**
	 * Menu labels. VIEW_RECORD and EDIT_RECORD serve both as submenu names and as the titles of
	 * the default view and edit actions.
	 */
	private static final String CREATE_REVIEWFILE = "Create &Review File";
	private static final String VIEW_RECORD = "&View Record";
	private static final String EDIT_RECORD = "&Edit Record";

	private static final String ACTN_CHECK = "CheckActn";
	private static final String ACTN_UNCHECK = "UnCheckActn";

	/**
	 * Shared string source used for the formatted and translated texts in this panel.
	 */
	public static final milstring ms = milstring.getInstance();
	
	/**
	 * A catalog date at or before this instant is treated as unset and is left out of printed
	 * output.
	 */
	public static final Date epoch = new Date(0);
	
	private BasicTable m_Table;

	private HeadingsReportTableModel m_TableModel;

		
	
	/**
	 * m_ViewActn and m_EditActn act on whatever entry is selected. The Bib and Auth variants are
	 * built fresh for each selection that has an authority record, and they stay null until the
	 * first such selection.
	 */
	private ViewAction m_ViewActn = new ViewAction();
	private ViewAction m_ViewBibActn = null;
	private ViewAction m_ViewAuthActn = null;
	private EditAction m_EditActn = new EditAction();
	private EditAction m_EditBibActn = null;
	private EditAction m_EditAuthActn = null;
	
	/**
	 * The four review-file actions are created in the constructor, one per record type.
	 */
	private iiiaction m_ProcessActn = new ProcessAction();
	private iiiaction m_BibActn;
	private iiiaction m_AuthActn;
	private iiiaction m_ItemActn;
	private iiiaction m_PatronActn;
	
	private iiiaction m_ClearActn = new ClearAction();
	private iiiaction m_CheckActn = new CheckAction();
	private iiiaction m_UnCheckActn = new UnCheckAction();
	private JScrollPane m_scrollPane;
	
	// web paging
	private PagingPanel pagingPanel;	// only for web
		
	/**
	 * The model is created before the table that wraps it, and pack runs last because it places
	 * m_Table in a scroll pane and may enable paging on the model.
	 */
	public HeadingsTablePanel()
	{
		super();

		m_TableModel = new HeadingsReportTableModel(this);

		m_Table = new BasicTable(m_TableModel)
		{
			@Override
			public void paint(Graphics g)
			{
				// Painting is skipped while the model's update flag is false, so the table is not
				// drawn while a task is replacing its data.
				if (!((HeadingsReportTableModel)getModel()).isUpdate())
					return;

				super.paint(g);
			}

			@Override
			public boolean syncCheckBoxSelection()
			{
				return false;
			}

			// Clamps a row into 0 to actualRowCount-1. With 10 rows, 12 becomes 9 and -3 becomes
			// 0. With no rows, any row of 0 or more becomes -1.
			private int getValidRow(int nRow)
			{
				if (nRow >= m_TableModel.getActualRowCount())
					nRow = m_TableModel.getActualRowCount() - 1;
				else if (nRow < 0)
					nRow = 0;

				return nRow;
			}

			@Override
			protected void processKeyEvent(KeyEvent e)
			{
				int nRow = HeadingsTablePanel.this.m_Table.getSelectedRow();
				
				// Key events are swallowed while a load is running, so keyboard navigation cannot
				// start another page load.
				if (!((HeadingsReportTableModel)getModel()).isUpdate())
				{
					e.consume();
					return;
				}

				// Only the key press is handled. The event is consumed so the table's own Enter
				// handling does not also move the selection.
				if (e.getKeyCode() == KeyEvent.VK_ENTER
						&& e.getID() == KeyEvent.KEY_PRESSED)
				{
					HeadingsTablePanel.this.processSelectedEntry();
					e.consume();
					return;
				}

				super.processKeyEvent(e);
			}
		};

		if (AppContext.isWebSkin()) {
			m_Table.setupUI();
		}
		
		// On each selection change the view and edit menus are rebuilt. If a row is selected, its
		// page is then loaded when that row is still a placeholder.
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateViewActions();
				
				int selectedRow = HeadingsTablePanel.this.m_Table.getSelectedRow();
				if (selectedRow < 0)
					return;

				updatePage(selectedRow);
			}
		});
		
		m_Table.addMouseListener(this);
		m_Table.setRowHeightResizable(false);
		
		setTable();
		
		// updateActions calls setEnabled on these four actions without null checks, so they must
		// be assigned before it first runs.
		m_BibActn = new CreateReviewFileAction(RecordType.BIB);
		m_AuthActn = new CreateReviewFileAction(RecordType.AUTHORITY);
		m_ItemActn = new CreateReviewFileAction(RecordType.ITEM);
		m_PatronActn = new CreateReviewFileAction(RecordType.PATRON);

		pack();
	}

	/**
	 * Passes the collection to the model as page nPage. Only page 0 resets the scroll position,
	 * selection, actions and row height; for later pages the view stays where it is.
	 */
	public void setData(Collection<CatmaintEntry> set, int nPage)
	{
		m_TableModel.updatePage(set, nPage);
		
		if (nPage == 0)
		{
			m_Table.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
			m_Table.clearSelection();
	
			updateActions();
	
			m_Table.setRowHeight(100);
		}
	}

	public HeadingsReportTableModel getModel() {
		return m_TableModel;
	}

	/**
	 * Returning false stops the close. Users without authorization get no prompt. Buttons are
	 * numbered in the order they were added, so 0 is Yes (clear everything, then close) and 2 is
	 * Cancel. No, the default, closes and keeps the entries.
	 */
	@Override
	public boolean exit()
	{
		if (!hasAuthorization())
			return true;

		milmsgbox msg = new milmsgbox(milmsgbox.PLAIN_DIALOG);
		msg.addOptButton("&Yes");
		msg.setDefaultButton(msg.addOptButton("&No"));
		msg.addOptButton("&Cancel");
		msg.addMessage(milstring.getInstance().getString("Do you want to clear all entries in this report?"));
		
		int result = (Integer)msg.showDialog(this);
		System.out.println("result = " + result);
		
		if (result == 0 /* yes */ )
		{
			clearReportEntries();
			return true;
		}
		else if (result == 2 /* cancel */)
		{
			System.out.println("cancel");
			return false;
		}

		System.out.println("no");
		
		return true;
	}

	/**
	 * Asks the database for the keys of the given record type under the model's current limit and
	 * returns them in a new list.
	 */
	public List<RecordKey> getRecords(RecordType rectype)
	{
		HeadingsLimit lim = m_TableModel.getLimit();
		List<RecordKey> list = new ArrayList<RecordKey>(HeadingsReportSQL.getInstance().getRecordKeys(m_TableModel.getLimit(), rectype));
		return list;
	}

	/**
	 * Returns null when no row is selected. The entry returned may be the BlankEntry placeholder
	 * if the row's page has not been loaded.
	 */
	public HeadingsReportEntry getSelectedEntry()
	{
		int n = m_Table.getSelectedRow();
		if (n >= 0)
			return m_TableModel.getActualEntry(n);

		return null;
	}
	
	/**
	 * Loads page nPage through UpdatePageTask with the update flag cleared, then refreshes the
	 * table and sets the flag again. If row is nonzero, the view then scrolls to that row and
	 * selects it.
	 */
	public synchronized void updatePage(HeadingsLimit limit, int nPage, int row)
	{
		logger.info("updatePage; limit: " + limit + " nPage: " + nPage + " row: " + row);
		
		getModel().setUpdate(false);

		ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Loading...", false, false);
		JRootPane dialogRootPane = d.getRootPane();
		if (dialogRootPane != null)
			dialogRootPane.setDoubleBuffered(false);
		
		UpdatePageTask task = new UpdatePageTask(limit,nPage);
		
		d.setTask(task);
		d.pack();
		d.getValue();

		// The table is told about the new data only after getValue returns, which relies on the
		// task having filled the model by then.
		getModel().fireTableDataChanged();

		getModel().setUpdate(true);

		// A row of 0 means there is nothing to move to, so row 0 itself is never selected here.
		// Printing relies on this when it passes 0.
		if (row != 0) {
			
			// In the web skin, row is an absolute row. It is turned into the page shown by the
			// paging panel and a row within that page.
			if (AppContext.isWebSkin()) {
				int pageNumber = m_TableModel.getPageNumberForActualRow(row);
				pagingPanel.setPage(pageNumber);
				row = m_TableModel.getRelativeRow(row);
			}

			Rectangle r = m_Table.getCellRect(row, 0, true);
			m_Table.scrollRectToVisible(r);
			// Changing the selection fires the selection listener, which calls updatePage(int)
			// again. The row is loaded now, so that call returns without loading.
			m_Table.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Does nothing unless the row holds the placeholder. It also does nothing when the row's page
	 * number is 0 or another load has cleared the update flag.
	 */
	private synchronized void updatePage(int iRow)
	{
		logger.info("update page; iRow=" + iRow);
		
		HeadingsReportEntry entry = m_TableModel.getActualEntry(iRow);
		if (entry == null)
			return;

		if (entry == HeadingsReportEntry.BlankEntry)
		{
			int nPage = getModel().getPage(iRow);
			if (nPage == 0)
				return;

			if (!m_TableModel.isUpdate())
				return;

			updatePage(getModel().getLimit(), nPage, iRow);

			entry = getModel().getActualEntry(iRow);
			if (entry == null)
				return;
			
			// An id that differs from the key at this row means the server's entries have changed.
			// The keys are reloaded and the same row is tried again against the new keys.
			if (entry.getId() != getModel().getKeys().get(iRow)) {
				logger.info("row id = " + entry.getId());
				logger.info("key id = " + (Long)getModel().getKeys().get(iRow));
				updateKeys();
				updatePage(iRow);
			}
		}
	}
	
	/**
	 * Runs the page query for its limit and page and passes the result to the model. A null result
	 * leaves the model unchanged.
	 */
	public class UpdatePageTask extends ProgressDialog.Task
	{
		private int im_nPage;
		private HeadingsLimit im_limit;
		
		@Override
		public int getMaximumValue()
		{
			return 1;
		}
		
		public UpdatePageTask(HeadingsLimit limit,int nPage)
		{
			im_limit = limit;
			im_nPage = nPage;
			
		}
		@Override
		public Component getComponent()
		{
			return computil.getJLabel("Loading...");
		}

		@Override
		public void doTask()
		{
			Collection<CatmaintEntry> set = HeadingsReportSQL.getInstance().processQuery(im_limit, im_nPage);
			if (set != null)
			{
				HeadingsTablePanel.this.getModel().updatePage(set, im_nPage);
			}
		}
	}

	/**
	 * Reloads the complete key list for the model's current limit.
	 */
	public class UpdateTask extends ProgressDialog.Task
	{
		@Override
		public int getMaximumValue()
		{
			return 1;
		}

		@Override
		public Component getComponent()
		{
			return computil.getJLabel("Refreshing data...");
		}

		@Override
		public void doTask()
		{
			List lKeys = HeadingsReportSQL.getInstance().getKeys(HeadingsTablePanel.this.getModel().getLimit());
			HeadingsTablePanel.this.getModel().setKeys(lKeys);
		}
	}
	
	
	/**
	 * Warns the user, remembers the id of the selected entry (-1 when none), empties the keys and
	 * reloads them in a progress dialog. It then reselects the same entry at its new position.
	 */
	public synchronized void updateKeys()
	{
		logger.info("updating keys");
		
		getModel().setUpdate(false);

		milmsgbox.doWarning(this, "Warning",
				ms.getString("Headings Reports entries on the server have changed.  The table will be updated to reflect the current data."));

		int nRow = m_Table.getSelectedRow();
		final long nId = (nRow >= 0) ?  m_TableModel.getActualEntry(nRow).getId() : -1;
		
		m_Table.clearSelection();
		// The keys are emptied and the view scrolled to the top before the reload, so nothing
		// still points at rows from the old key list.
		getModel().setKeys(Collections.EMPTY_LIST);
		Rectangle r = m_Table.getCellRect(0, 0, true);
		m_Table.scrollRectToVisible(r);

		UpdateTask task = new UpdateTask();

		ProgressDialog d = new ProgressDialog(getTopLevelFrame(),
											"Underlying data has changed.  Refreshing data...", false, false);
		d.setTask(task);
		d.pack();
		d.getValue();

		getModel().fireTableDataChanged();

		updateStatusBar(true, true);

		// Reselection runs later on the event thread. The update flag stays false until then, so
		// painting and keys stay blocked until the row has been restored.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (nId >= 0)
				{
					// nId is boxed to a Long, so indexOf compares by value. If the entry no longer
					// exists, nothing is selected.
					int nRow = m_TableModel.getKeys().indexOf(nId);
					if (nRow >= 0)
					{	
						int pageNumber = m_TableModel.getPageNumberForActualRow(nRow);
						// the paging panel exists only in the web skin
						if (pagingPanel != null)
							pagingPanel.setPage(pageNumber);
						int tableRow = m_TableModel.getRelativeRow(nRow);
						logger.info("1. moving to "+nRow);

						Rectangle r = m_Table.getCellRect(tableRow, 0, true);
						m_Table.scrollRectToVisible(r);
						m_Table.setRowSelectionInterval(tableRow, tableRow);
					}
				}

				getModel().setUpdate(true);
			}
		});
	}

	/**
	 * Deletes every entry in the report; exit calls this when the user answers Yes. Unlike
	 * clearCheckedEntries, it does not refresh the table or the status bar.
	 */
	private void clearReportEntries()
	{
		m_TableModel.setUpdate(false);
		DeleteTask task = new DeleteTask(true);

		ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Removing...");
		d.setTask(task);
		d.pack();
		d.getValue();

		m_TableModel.setUpdate(true);
	}

	/**
	 * In delete-all mode ids come from the key list, so rows whose pages were never loaded are
	 * deleted too. Otherwise only loaded entries marked as viewed are deleted.
	 */
	private class DeleteTask extends ProgressDialog.Task
	{
		private boolean im_bDeleteAll = false;

		public DeleteTask(boolean bDeleteAll)
		{
			im_bDeleteAll = bDeleteAll;
		}

		@Override
		public int getMaximumValue()
		{
			return m_TableModel.getActualRowCount();
		}

		@Override
		public Component getComponent()
		{
			return computil.getJLabel("Removing...");
		}

		@Override
		public void doTask()
		{
			int nRows = m_TableModel.getActualRowCount();
			Collection<Long> nIds = new ArrayList<Long>();
			// Rows are walked from last to first, so removing row i does not shift the rows still
			// to be visited. Progress rises by one per row, which matches getMaximumValue.
			for (int i = nRows-1; i >= 0; --i)
			{
				long nId = -1;
				
				HeadingsReportEntry entry = m_TableModel.getActualEntry(i);
				
				if (im_bDeleteAll)
					nId = m_TableModel.getKeys().get(i);
				else if (entry != HeadingsReportEntry.BlankEntry
						&& entry.isViewed())
					nId = entry.getId();
				
				// Only positive ids are collected and removed. After the loop, all collected ids
				// are deleted in a single batch call, and nothing is sent when none were
				// collected.
				if (nId > 0)
				{
					nIds.add(nId);
					// Boxing the id makes this call List.remove(Object) rather than remove(int),
					// so the key is removed by value and not by position.
					m_TableModel.getKeys().remove(Long.valueOf(nId));
					
					m_TableModel.removeEntry(i, false);
				}

				incrementValue(1);
			}

			if (!nIds.isEmpty())
				HeadingsReportSQL.getInstance().batchDeleteEntriesByIds(nIds);
		}
	}

	/**
	 * Marks or unmarks the viewed flag on every highlighted row. The repaint covers the whole span
	 * from the lowest to the highest selected index, including unselected rows in between.
	 */
	private void checkHighlighted(boolean bCheck)
	{
		int[] aRows = m_Table.getSelectedRows();
		int nRows = aRows.length;
		if (nRows == 0)
			return;

		for (int i = 0; i < nRows; ++i)
		{
			HeadingsReportEntry entry = m_TableModel.getActualEntry(aRows[i]);
			// An unloaded row is marked through its key, so the shared placeholder stays unmarked;
			// the viewed refresh shows the mark once the row's page is loaded.
			if (entry == HeadingsReportEntry.BlankEntry) {
				HeadingsReportSQL.getInstance().setViewed(m_TableModel.getKeys().get(aRows[i]), bCheck);
				continue;
			}
			entry.setViewed(bCheck);
		}

		m_TableModel.fireTableRowsUpdated(m_Table.getSelectionModel().getMinSelectionIndex(),
				m_Table.getSelectionModel().getMaxSelectionIndex());
	}

	/**
	 * Authorization controls both the Clear action and the prompt shown on exit.
	 */
	private boolean hasAuthorization()
	{
		user currentUser = user.getCurrentUser();
		if (currentUser.hasAuthorization(303))
			return true;

		return false;
	}

	/**
	 * Asks for confirmation, then deletes the entries marked as viewed. Selection is cleared and
	 * the view scrolled to the top before rows are removed. The status bar is updated only while
	 * the panel is showing.
	 */
	private void clearCheckedEntries()
	{
		if (!milmsgbox.doOkCancel(this,
				"Clear checked entries",
				milstring.getInstance().getString("Do you want to clear checked entries?")))
			return;

		m_TableModel.setUpdate(false);

		m_Table.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		m_Table.clearSelection();

		DeleteTask task = new DeleteTask(false);

		ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Removing...");
		d.setTask(task);
		d.pack();
		d.getValue();

		m_TableModel.fireTableDataChanged();
		m_TableModel.setUpdate(true);

		if (isShowing())
			updateStatusBar(true, true);
	}

	/**
	 * Reached by Enter, a double-click or the Process action. The entry's own processor handles
	 * it, and only a true result marks the entry viewed and repaints its row.
	 */
	public void processSelectedEntry()
	{
		HeadingsReportEntry entry = getSelectedEntry();
		if (entry == null)
			return;

		if (entry.getProcessor().process(this, entry))
		{
			entry.setViewed(true);
			m_TableModel.fireTableRowsUpdated(m_Table.getSelectedRow(), m_Table.getSelectedRow());
		}
	}
	
	/**
	 * Renderers are chosen by column class. Enter is mapped to a named action in the input map,
	 * separate from the key handling in the table's processKeyEvent.
	 */
	private void setTable()
	{
		m_Table.getTableHeader().setReorderingAllowed(false);

		m_Table.setDefaultRenderer(Integer.class , new NumberRenderer());
		m_Table.setDefaultRenderer(String.class, new MultilineTableCellRenderer());
		m_Table.setDefaultRenderer(HeadingsReportEntry.class , new HTMLTableCellRenderer(true, true));
		m_Table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "$enter_pressed");
	}

	/**
	 * The web skin adds a PagingPanel at the bottom, enables paging on the model and uses a plain
	 * JScrollPane; other skins use delayscrollpane.
	 */
	@Override
	public void pack()
	{
		setLayout(new BorderLayout());
		setComponentOrientation(computil.getDefaultComponentOrientation());

		if (AppContext.isWebSkin()) {
			pagingPanel = new PagingPanel(m_TableModel);
			add(pagingPanel, BorderLayout.SOUTH);
			m_TableModel.enablePaging();
			m_scrollPane = new JScrollPane(m_Table);
		} else {
			m_scrollPane = new delayscrollpane(m_Table);
		}
		
		add(m_scrollPane);
		
		setDoubleBuffered(false);
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		m_Table.setEnabled(enable);
		updateActions(enable);
	}
	
	public void updateActions()
	{
		updateActions(isEnabled());
	}

	/**
	 * Every action is enabled only when the model has rows and the panel is enabled. Clear also
	 * requires authorization.
	 */
	public void updateActions(boolean enable)
	{
		enable = (m_TableModel.getRowCount() > 0) && enable;

		if (m_ViewActn != null)
			m_ViewActn.setEnabled(enable);
		if (m_ViewBibActn != null)
			m_ViewBibActn.setEnabled(enable);
		if (m_ViewAuthActn != null)
			m_ViewAuthActn.setEnabled(enable);
		if (m_ProcessActn != null)
			m_ProcessActn.setEnabled(enable);
		if (m_ClearActn != null)
			m_ClearActn.setEnabled(enable && hasAuthorization());
		if (m_CheckActn != null)
			m_CheckActn.setEnabled(enable);
		if (m_UnCheckActn != null)
			m_UnCheckActn.setEnabled(enable);

		m_BibActn.setEnabled(enable);
		m_AuthActn.setEnabled(enable);
		m_ItemActn.setEnabled(enable);
		m_PatronActn.setEnabled(enable);
	}

	/**
	 * Without an action manager nothing changes. Otherwise the old view and edit items and
	 * submenus are removed first, and nothing is added back when no row is selected.
	 */
	private void updateViewActions()
	{
		if (!iiiactionmanager.hasManager(this))
			return;
		
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		
		actionMgr.remove(m_ViewActn);
		actionMgr.remove(m_ViewBibActn);
		actionMgr.remove(m_ViewAuthActn);
		actionMgr.removeSubMenu(iiiactionmanager.VIEW_MENU, VIEW_RECORD);

		actionMgr.remove(m_EditActn);
		actionMgr.remove(m_EditBibActn);
		actionMgr.remove(m_EditAuthActn);
		actionMgr.removeSubMenu(iiiactionmanager.VIEW_MENU, EDIT_RECORD);
		
		HeadingsReportEntry entry = getSelectedEntry();
		if (entry == null)
			return;
		
		// An entry with an authority record gets View and Edit submenus holding a bibliographic
		// action and an authority action. Other entries get the single default actions.
		if (entry.getAuthRecordID() != null)
		{
			actionMgr.createSubMenuAndRemoveAll(iiiactionmanager.VIEW_MENU, VIEW_RECORD);
			m_ViewBibActn = new ViewAction(entry.getRecordID(), false);
			m_ViewAuthActn = new ViewAction(entry.getAuthRecordID(), true);
			actionMgr.add(VIEW_RECORD, m_ViewBibActn, true);
			actionMgr.add(VIEW_RECORD, m_ViewAuthActn, false);

			actionMgr.createSubMenuAndRemoveAll(iiiactionmanager.VIEW_MENU, EDIT_RECORD);
			m_EditBibActn = new EditAction(entry.getRecordID(), false);
			m_EditAuthActn = new EditAction(entry.getAuthRecordID(), true);
			actionMgr.add(EDIT_RECORD, m_EditBibActn, true);
			actionMgr.add(EDIT_RECORD, m_EditAuthActn, false);
		}
		else
		{
			actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewActn, true);
			actionMgr.add(iiiactionmanager.VIEW_MENU, m_EditActn, true);
		}
	}

	/**
	 * Enter becomes the Process action's accelerator here, and removeActions clears it again.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		m_ProcessActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		actionMgr.add("&Tools", m_ProcessActn, false);

		actionMgr.createSubMenu("&Tools", CREATE_REVIEWFILE);
		actionMgr.add(CREATE_REVIEWFILE, m_BibActn);
		actionMgr.add(CREATE_REVIEWFILE, m_AuthActn);
		actionMgr.add(CREATE_REVIEWFILE, m_ItemActn);
		actionMgr.add(CREATE_REVIEWFILE, m_PatronActn); 

		actionMgr.add("&Tools", m_ClearActn, true);
		actionMgr.add("&Tools", m_CheckActn);
		actionMgr.add("&Tools", m_UnCheckActn);

		actionMgr.setEnabled("CloseWindow", true);

		updateActions();
	}

	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove(m_ViewActn);
		actionMgr.remove(m_ViewBibActn);
		actionMgr.remove(m_ViewAuthActn);
		actionMgr.removeSubMenu(iiiactionmanager.VIEW_MENU, VIEW_RECORD);

		actionMgr.remove(m_ProcessActn);
		m_ProcessActn.putValue(Action.ACCELERATOR_KEY, null);

		actionMgr.remove(m_EditActn);
		actionMgr.remove(m_EditBibActn);
		actionMgr.remove(m_EditAuthActn);
		actionMgr.removeSubMenu(iiiactionmanager.VIEW_MENU, EDIT_RECORD);

		actionMgr.remove(m_BibActn);
		actionMgr.remove(m_AuthActn);
		actionMgr.remove(m_ItemActn);
		actionMgr.remove(m_PatronActn);
		actionMgr.removeSubMenu("&Tools", CREATE_REVIEWFILE);
		
		actionMgr.remove(m_ClearActn);
		actionMgr.remove(m_CheckActn);
		actionMgr.remove(m_UnCheckActn);
	}

	/**
	 * Counts every row, including rows whose pages are not yet loaded.
	 */
	private String getSearchInfo()
	{
		return ms.format("%0 Entries", String.valueOf(m_TableModel.getActualRowCount()));
	}
	
	/**
	 * Sets the results tray only when the base class reports that the status bar was updated.
	 */
	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{
		if (!super.updateStatusBar(bForce, bClear))
			return false;

		statusbar statusBar = statusbar.getStatusBar(this);
		statusBar.setResultsTray(getSearchInfo());
		
		return true;
	}

	/**
	 * Prints this panel as a page-numbered document on the standard printer and returns the
	 * printer's result.
	 */
	public boolean print()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setPageNumbering(true);
		return printer.print(doc);
	}

	private String getLeadTab()
	{
		return getLeadTab("");
	}

	/**
	 * Pads s with blanks to five characters, so "ab" becomes "ab" followed by three blanks and ""
	 * becomes five blanks. A string longer than five makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private String getLeadTab(String s)
	{
		String sBlanks = "     ";
		return s + sBlanks.substring(s.length());
	}

	/**
	 * Writes a dated title and a blank line, then one block per row: the row number and type, the
	 * entry text, a function line, a catalog date line when set, and a blank separator.
	 */
	public void addPrintData(List prtData)
	{
		milprinter.addCenteredLine(ms.format(
						"Headings Report %0", iiiutils.getTodaysDate()), prtData);
		prtData.add("");
		
		for (int i = 0; i < m_TableModel.getActualRowCount(); ++i)
		{
			ArrayList a1 = new ArrayList();
			HeadingsReportEntry entry = m_TableModel.getActualEntry(i);
			if (entry == null)
				continue;
			// A placeholder row first loads its page, passing row 0 so the selection does not
			// move. Later rows on the same page are then already loaded.
			if (entry == HeadingsReportEntry.BlankEntry) {
				int nPage = getModel().getPage(i);
				updatePage(getModel().getLimit(),nPage,0);
				entry = m_TableModel.getActualEntry(i);
			}
			a1.add(String.valueOf(i+1) + ".");
			a1.add(entry.getType());
			prtData.add(a1);
			entry.setCleanEntry(false);
			// The text is read with the clean-entry flag set to false, and the flag is set back to
			// true at once. StringTokenizer drops empty tokens, so blank lines in the text are not
			// printed.
			StringTokenizer tok = new StringTokenizer(entry.getEntryPrint(), HeadingsReportEntry.textNewLine);
			entry.setCleanEntry(true);

			while (tok.hasMoreTokens())
			{
				ArrayList a2 = new ArrayList();
				a2.add("");
				a2.add(tok.nextToken());
				prtData.add(a2);
			}
			String sDate = "";
			Date date = entry.getCatDate();
			if (date != null && date.after(epoch))
				sDate = entry.getCatDateFormatted();

			ArrayList a3 = new ArrayList();
			a3.add("");
			a3.add(ms.format("Function: %0  Group: %1  Initials: %2  Entry Date: %3",
							entry.getProgramCode(),
							entry.getStatGroup(),
							entry.getUserCode(),
							entry.getEntryDate()));
			prtData.add(a3);

			if (sDate.length() > 0)
			{
				a3 = new ArrayList();
				a3.add("");
				a3.add(ms.format("Catalog Date: %0", sDate));
				prtData.add(a3);
			}

			prtData.add("");
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
			processSelectedEntry();
		}
	}

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	
	/**
	 * Overwrites a chosen review file with the report's records of one type. If the file already
	 * holds records, the user must agree to overwrite them. The file is then emptied, renamed
	 * after the user and time, and marked complete.
	 */
	private class CreateReviewFileAction extends iiiaction {
		private RecordType im_rectype;
		
		private void doCreateReviewFile(RecordType rectype) {
			ReviewFileChooser chooser = new ReviewFileChooser();
			ReviewFileChooser.ReviewFileTableModel.Entry entry = 
				chooser.chooseReviewFile(HeadingsTablePanel.this, "Choose A Review File");
			
			if (entry == null)
				return;

			if (entry.getCurrent() > 0 && 
				!milmsgbox.doYesNo(HeadingsTablePanel.this, "Warning", 
					ms.getString("Warning: You are about to over-write " +
					"the contents of this review file.  Would you like to continue?")))
				return;

			BeanLoader.getBoolManager().emptyAndRenameReviewFile(entry.getIndex(),
					"headrpt " + login.instance().getUsername() + " " + Calendar.getInstance().getTime().toString());
			BeanLoader.getBoolManager().updateInformation(entry.getIndex(), null, login.instance().getUsername(), ReviewFile.Status.COMPLETE);
			Collection<RecordKey> allKeys = HeadingsTablePanel.this.getRecords(rectype);
			Collection<RecordKey> sendKeys = new ArrayList<RecordKey>();
			int i = 0;
			// Keys are sent in batches of at most 5000, and the remainder goes in a last call;
			// 12345 keys go out as 5000, 5000 and 2345.
			int nSize = 5000;
			for (RecordKey key : allKeys) {
				sendKeys.add(key);
				i++;
				if (i >= nSize) {
					BeanLoader.getBoolManager().addToBoolSet(entry.getIndex(), sendKeys);
					sendKeys.clear();
					i = 0;
				}
			}
			if (i > 0) {
				BeanLoader.getBoolManager().addToBoolSet(entry.getIndex(), sendKeys);
				sendKeys.clear();
			}
		}

		public CreateReviewFileAction(RecordType rectype) {
			// The action id includes the record type, so each of the four actions gets a distinct
			// id.
			super("Review File"+rectype.toString(), "&"+rectype.getTitleDisplay()+" "+milstring.getInstance().getString("Records"));
			im_rectype = rectype;
		}
		
		public void actionPerformed(ActionEvent ae) {
			doCreateReviewFile(im_rectype);
		}
	}
	
	private class ProcessAction extends iiiaction
	{
		public ProcessAction()
		{
			super("Process", "&Select Entry", "&Select", "&Select", "correct.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			HeadingsTablePanel.this.processSelectedEntry();
		}
	}

	private class ClearAction extends iiiaction
	{
		public ClearAction()
		{
			super("ClearReport", "&Clear Checked Entries", "Clear", "Clear Checked Entries", "clear.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			HeadingsTablePanel.this.clearCheckedEntries();
		}
	}

	private class CheckAction extends iiiaction
	{
		public CheckAction()
		{
			super(ACTN_CHECK, "Check &highlighted entries", "Check", "Check highlighted entries");
		}

		public void actionPerformed(ActionEvent e)
		{
			HeadingsTablePanel.this.checkHighlighted(true);
		}
	}

	private class UnCheckAction extends iiiaction
	{
		public UnCheckAction()
		{
			super(ACTN_UNCHECK, "&Uncheck highlighted entries", "Uncheck", "Uncheck highlighted entries");
		}

		public void actionPerformed(ActionEvent e)
		{
			HeadingsTablePanel.this.checkHighlighted(false);
		}
	}

	/**
	 * With no record ID, the action opens the record of whatever entry is selected when it runs.
	 * With an ID, which is fixed when the action is built, it always opens that record.
	 */
	private class ViewAction extends iiiaction
	{		
		private RecordID im_recID;

		private ViewAction()
		{
			this(null, false);
		}
		
		private ViewAction(RecordID recID, boolean bAlt)
		{
			// When bAlt is true, the record name is appended to the action id, so the
			// bibliographic and authority actions get different ids.
			super((!bAlt) ? "ViewBibRecord" : "ViewBibRecord" + recID.getName(),
					(recID == null) ? VIEW_RECORD : recID.getName() ,
							"View",
							"View Record",
							"view_record.png");

			im_recID = recID;
		}

		public void actionPerformed(ActionEvent e)
		{
			HeadingsReportEntry entry = getSelectedEntry();
			if (entry == null)
				return;

			RecordID recID = (im_recID != null) ? im_recID : entry.getRecordID();

			// The record is fetched for reading, shown in a ShowRecord dialog, and closed after
			// showDialog returns.
			WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
			boolean isParent = rec instanceof WorkRec.Parent;
			
			ShowRecord sr = ShowRecord.createEditor(rec, true);
			sr.showDialog(HeadingsTablePanel.this, rec, "Record");
			rec.close();
		}
	}

	/**
	 * Works like ViewAction, but fetches the record for writing. Parent records open in the edit
	 * view and all others in the summary view.
	 */
	private class EditAction extends iiiaction
	{
		private RecordID im_recID;

		private EditAction()
		{
			this(null, false);
		}

		private EditAction(RecordID recID, boolean bAlt)
		{
			super((!bAlt) ? "EditBib" : "EditBib" + recID.getName(),
					(recID == null) ? EDIT_RECORD : recID.getName() ,
							"Edit",
							"Edit Record",
							"edit.png");

			im_recID = recID;
		}

		public void actionPerformed(ActionEvent e)
		{
			HeadingsReportEntry entry = getSelectedEntry();
			if (entry == null)
				return;

			RecordID recID = (im_recID != null) ? im_recID : entry.getRecordID();

			WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.WRITE);
			boolean isParent = rec instanceof WorkRec.Parent;
			
			ShowRecord sr = ShowRecord.createEditor(rec, true);
			sr.getILSModel().getPolicy().setPreferredParentView(
					(rec instanceof WorkRec.Parent) ?
							ILSModel.EDIT_VIEW : ILSModel.SUMMARY_VIEW);
			sr.showDialog(HeadingsTablePanel.this, rec, "Record");
			rec.close();
		}
	}
}

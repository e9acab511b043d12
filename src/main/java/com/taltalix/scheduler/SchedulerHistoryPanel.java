/*
 * Shows Scheduler job-run history in a table and offers View Job and Print actions for it.
 * Entering the panel, or a change in the user's authorization, replaces the table model. A fresh
 * history model is built and filled from the database, or the shared empty model is used when
 * there is no database or the panel is disabled. Selection changes refresh every created action's
 * enabled state. Viewing loads the run's job, installs a context found through a Finder, shows a
 * modal JobViewer, and uninstalls the context afterwards.
 */
package com.taltalix.scheduler;

import com.taltalix.NamedAction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.traversable;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel shows job history.
 */
public class SchedulerHistoryPanel extends iiipanel
								   implements milprintable, traversable, ListSelectionListener {

	// =================================== DATA MEMBERS ===================================

	private SchedulerHistoryTable m_table;

	private SchedulerDatabase m_database;

	// Actions
	private HistoryAction m_viewActn;
	private HistoryAction m_printActn;

	/**
	 * Holds only the actions created so far by their getters; both updateActions and removeActions
	 * walk this list.
	 */
	private List m_actions;		// all actions defined

	// =================================== CONSTRUCTOR ===================================

	public SchedulerHistoryPanel(SchedulerDatabase database) {
		super(new BorderLayout());
		m_database = database;
		// The table is created here but is only put in the panel by pack.
		m_table = new SchedulerHistoryTable();
		m_table.getSelectionModel().addListSelectionListener(this);
		m_actions = new ArrayList();
		}

	// ============================= ACCESSOR HELPER METHODS =============================

	private SchedulerDatabase getDatabase() {return m_database;}

	private SchedulerJobRun getSelectedJobRun() {return m_table.getSelectedJobRun();}

	// ====================================== OVERRIDES ======================================

	public void pack() {
		// The component-count check stops repeated pack calls from adding a second scroll pane.
		if (getComponentCount() == 0) add(new JScrollPane(m_table), BorderLayout.CENTER);
		}

	public void setupActions(iiiactionmanager actionMgr) {
		NamedAction actn;
		if ((actn = getViewAction()) != null) actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		if ((actn = getPrintAction()) != null) actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
		}

	public void removeActions(iiiactionmanager actionMgr) {
		int cnt = m_actions.size();
		for (int i = 0; i < cnt; i++) {
			NamedAction actn = (NamedAction)m_actions.get(i);
			if (actn != null) actionMgr.remove(actn);
			}
		}

	private void updateActions() {
		int cnt = m_actions.size();
		for (int i = 0; i < cnt; i++) {
			HistoryAction actn = (HistoryAction)m_actions.get(i);
			if (actn != null) actn.updateEnabled();
			}
		}

	// ======================= OVERRIDE: subpanel Implementation =======================

	public void setAuthorization() {
		user theUser = user.getCurrentUser();
		// The enabled state is set first because updateTable and every action's updateEnabled read
		// isEnabled.
		setEnabled(theUser.hasAuthorization(612));
		updateTable();
		updateActions();
		}

	// =================== OVERRIDES: milprintable Implementation ===================

	public boolean print() {
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		return printer.print(new PrintDoc(this));
		}
	
	public boolean enter() {
		// A new model is built on each entry, so cached pages from an earlier model are dropped
		// and the row count is reread.
		updateTable();
		return true;
		}

	// ============================== INTERNAL HELPER: updateTable() ==============================

	private void updateTable() {
		SchedulerDatabase database = getDatabase();
		SchedulerHistoryModel model;
		// If updateModel throws, the error box is shown but the new model is still installed. Its
		// row count was never set, so the table shows zero rows.
		if ((database != null) && isEnabled()) {
			model = SchedulerHistoryModel.create(database);
			try {
				model.updateModel();
			} catch (SchedulerDatabase.Exception e) {
				milstring ms = milstring.getInstance();
				milmsgbox dlg = new milmsgbox("History Error");
				dlg.addMessage(ms.getString("Error reading history from database:"));
				dlg.addMessage(e.toString());
				dlg.addMessage(ms.getString("History not available."));
				dlg.showDialog(this);
				}
		} else {
			// One static empty model is shared by every panel that falls into this case.
			model = SchedulerHistoryModel.EMPTY_MODEL;
			}
		m_table.setModel(model);
		}

	// ============================================================================
    // Name : addPrintData
    // Desc : gets a list of strings for printing
    // ============================================================================

    public void addPrintData(List prtData) {
		// The print data is a title string, then a header Vector of column names, then one Vector
		// per table row. Null cells are printed as empty strings.
		prtData.add(milstring.getInstance().getString("Scheduler History"));
		int columns = m_table.getColumnCount();
		Vector header = new Vector(columns);
		for (int i = 0; i < columns; i++) {
			header.add(m_table.getColumnName(i));
			}
		prtData.add(header);

		int cnt = m_table.getRowCount();
		for (int i = 0; i < cnt; i++) {
			Vector row = new Vector(columns);
			for (int j = 0; j < columns; j++) {
				Object value = m_table.getValueAt(i, j);
				row.add((value != null) ? value.toString() : "");
				}

			prtData.add(row);
			}
		}

    // ====================================== OVERRIDE: valueChanged() ======================================

    public void valueChanged(ListSelectionEvent e) {
		// Updates are skipped while the selection is still being dragged, so actions refresh once
		// per finished selection.
		if (e.getValueIsAdjusting()) return;
		updateActions();
		}

	// =========================== INTERNAL CLASS: ViewJobAction ===========================

	private interface HistoryAction extends NamedAction {
		public void updateEnabled();
		}

	private HistoryAction getViewAction() {
		if (m_viewActn == null) {
			m_viewActn = new ViewJobAction();
			// Setting the enabled state before registering makes the action appear in its correct
			// state immediately.
			m_viewActn.updateEnabled();
			m_actions.add(m_viewActn);
			}
		return m_viewActn;
		}

	private class ViewJobAction extends iiiaction implements HistoryAction {

		private ViewJobAction() {
			super("ViewBibRecord", "&View Job", "View", null, "view_record.png");
			}

		public void updateEnabled() {
			// View needs three things: an enabled panel, authorization code 618 for the current
			// user, and a selected job run.
			boolean enable = SchedulerHistoryPanel.this.isEnabled();
			if (enable) {
				user theUser = user.getCurrentUser();
				enable = theUser.hasAuthorization(618);
				}
			setEnabled(enable && (getSelectedJobRun() != null));
			}

		public void actionPerformed(ActionEvent e) {
			SchedulerJobRun jobRun = getSelectedJobRun();
			if (jobRun != null) viewJobRun(jobRun);
			}

		}	// end, class ViewJobAction

	// ============================ INTERNAL HELPER: viewJobRun() ============================

	private void viewJobRun(SchedulerJobRun jobRun) {

		// Retrieve the job that this job run is for.
		SchedulerJob job = null;
		try {
			// Loading the job can fail. The user is then told, and no viewer opens.
			job = jobRun.getJob();
		} catch (SchedulerDatabase.Exception e) {
			milstring ms = milstring.getInstance();
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage(ms.getString("Error finding/loading job:"));
			errorDlg.addMessage(e.toString());
			errorDlg.addMessage(ms.getString("Job cannot be viewed."));
			errorDlg.showDialog(this);
			return;
			}

		// Install a context for viewing the job.
		try {
			SchedulerDatabase.ContextFinder finder = new Finder(job);
			// A null context ends viewing silently, with no message.
			SchedulerContext context = job.getDatabase().findContext(finder);
			if (context == null) return;
			// The context installed here is paired with uninstallContext once the viewer dialog
			// closes.
			job.installContext(context);
		} catch (SchedulerDatabase.Exception e) {
			milstring ms = milstring.getInstance();
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage(ms.format("Could not provide application context for '%0' database:", job.getEnvironment()));
			errorDlg.addMessage(e.toString());
			errorDlg.addMessage(ms.getString("Job cannot be viewed."));
			errorDlg.showDialog(this);
			return;
			}

		// Construct the viewer, providing it with the job
		JobViewer viewer = new JobViewer();
		// The viewer is started and given the job before the dialog is created around it.
		viewer.startPanel();
		viewer.setJob(job);
		String sTitle = milstring.getInstance().getString("View Job");
		iiidialog dlg = iiidialog.createDialog(viewer, this, sTitle, true);
		viewer.setupActions(iiiactionmanager.getManager(viewer));
		computil.registerEscape(viewer);
		dlg.pack();
		dlg.setVisible(true);

		// When the dialog is closed, shutdown the viewer.
		if (iiiactionmanager.hasManager(viewer)) viewer.removeActions(iiiactionmanager.getManager(viewer));
		job.uninstallContext();
		}

	// ======================= INTERNAL CLASS: Finder (ContextFinder) =======================

	private class Finder implements SchedulerDatabase.ContextFinder {

		private SchedulerJob im_job;
		private Finder(SchedulerJob job) {im_job = job;}

		public String getEnvironment() {return im_job.getEnvironment();}
		/**
		 * The account unit is fixed at 1, and chooseAcctunit returns 1 whatever maxUnit is
		 * offered.
		 */
		public int getAcctunit() {return 1;}

		public int chooseAcctunit(int maxUnit) {
			return 1;
			}

		}	// end, class Finder

	// ======================== INTERNAL CLASS: PrintAction ========================

	private HistoryAction getPrintAction() {
		if (m_printActn == null) {
			m_printActn = new PrintAction();
			m_printActn.updateEnabled();
			m_actions.add(m_printActn);
			}
		return m_printActn;
		}

	private class PrintAction extends iiiaction implements HistoryAction {

		private PrintAction() {
			super(
				"PrintTable",
				"&Print (Standard Printer)",
				"Print",
				null,
				"print.png"
				);
			putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
			}

		public void updateEnabled() {
			// Printing depends only on the panel being enabled, not on any selection.
			setEnabled(SchedulerHistoryPanel.this.isEnabled());
			}

		public void actionPerformed(ActionEvent e) {
			// print() here is the outer panel's method and sends the panel to the standard
			// printer.
			print();	// print to the standard printer
			}

		}	// end, class PrintAction

	}	// end, class SchedulerHistoryPanel

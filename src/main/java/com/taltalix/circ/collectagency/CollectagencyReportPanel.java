/*
 * Builds, shows and sends two collection-agency reports, new submissions and updated patrons, for
 * one selected agency setting, and lets the user remove selected patrons from the report on
 * screen. A card layout swaps between an empty card and the two table scroll panes, and
 * m_CurReportType records which card is current, which in turn picks the table, model and send or
 * remove path each action uses. Button clicks and popup items arrive through actionPerformed and
 * popupAction, and building and sending run as ProgressDialog tasks whose finishTask reports the
 * resulting Status. Each of those paths branches on CollectagencyUtil.useDataservice(): either one
 * CollectagencyProtocol call or batched CollectionAgencyManager calls. setReportSetting, initPanel
 * and reset rely on the buttons and card panel that pack() creates, so pack() has to run first.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.BasicTable;
import com.taltalix.ProgressDialog;
import com.taltalix.circ.collectagency.CollectagencyProtocol.Status;
import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyPatronSort;
import com.taltalix.collectionagency.ColagencyStatus;
import com.taltalix.collectionagency.CollectionAgencyManager;
import com.taltalix.computil;
import com.taltalix.iiicardlayout;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.mobilecollection.MobileCollectionUtil;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

/**
 * The panel is itself the listener for both tables' selection models, all four buttons and both
 * tables' popup menus, so handlers tell sources apart by identity or event ID.
 */
public class CollectagencyReportPanel extends iiipanel 
		implements ListSelectionListener, ActionListener, 
		PopupMenuListener, popuplistener  
{

  private static final long serialVersionUID = 1L;
	private static final milstring m_String = milstring.getInstance();
	private static final String NEW_REPORT_STR = "New Submissions";
	private static final String UPDATE_REPORT_STR = "Updated Patrons";
	private static final String REMOVE_PATRON_STR = "Remove Patron";
	
	/**
	 * Null, or a setting whose ID is negative, counts as invalid; build, send, remove and print
	 * then do nothing.
	 */
	private ColagencyRecord m_ReportSetting = null;
	private final int NO_REPORT = 0;
	private final int NEW_REPORT = 1;
	private final int UPDATE_REPORT = 2;
	/**
	 * While this is NO_REPORT, getCurTable and getCurTableModel return null and the empty card is
	 * meant to be showing.
	 */
	private int m_CurReportType = NO_REPORT;

	private CollectagencyReportTable m_NewReportTable;
	private ColagencyNewReporTableModel m_NewReportTableModel;
	private CollectagencyReportTable m_UpdateReportTable;
	private ColagencyUpdateReporTableModel m_UpdateReportTableModel;

	private JButton m_NewReportButton;
	private JButton m_UpdateReportButton;
	private JButton m_SendReportButton;
	private JButton m_RemovePatronButton;

	private JScrollPane m_NewReportScrollpane;
	private JScrollPane m_UpdateReportScrollpane;

	private JPanel m_EmptyPanel = new JPanel();
	private CardsPanel m_CardsPanel;
	/**
	 * Guards pack() so a second call does not build and add the components again.
	 */
	private boolean m_bPacked = false;
	private CollectagencyMainPanel mParentPanel = null;
	private CollectionAgencyManager m_collectionAgencyManager = null;

	/**
	 * Creates both models and tables and hooks their selection models to valueChanged; the scroll
	 * panes made here are replaced when pack() runs, and the buttons are only created there.
	 */
	public CollectagencyReportPanel(CollectagencyMainPanel parentPanel) {
	  mParentPanel = parentPanel;
		m_NewReportTableModel = new ColagencyNewReporTableModel();
		m_NewReportTable = new CollectagencyReportTable(getNewReportTableModel());
		m_NewReportScrollpane = new JScrollPane(getNewReportTable());
		getNewReportTable().getSelectionModel().addListSelectionListener(this);
		
		m_UpdateReportTableModel = new ColagencyUpdateReporTableModel();
		m_UpdateReportTable = new CollectagencyReportTable(getUpdateReportTableModel());
		m_UpdateReportScrollpane = new JScrollPane(getUpdateReportTable());
		getUpdateReportTable().getSelectionModel().addListSelectionListener(this);
		// Fetched once; every dataservice branch below goes through this instance.
		m_collectionAgencyManager = user.getCollectionAgencyManager();
	}

	private BasicTable getNewReportTable() {
		return m_NewReportTable;
	}

	public String getName() {
		return "collectagencyreportspanel";
	}

	/**
	 * Scroll panes are rebuilt before the card panel is filled and buttons are created before the
	 * button row adds them; swapping these steps would add stale panes or null buttons.
	 */
	public void pack() {
		if (m_bPacked)
			return;
		m_bPacked = true;
		packNewReportPanel();
		packUpdateReportPanel();
		initializeComponents();
		JPanel upperPanel = getTableButtonsPanel();
		JPanel lowerPanel = getLowerPanel();		
		setLayout(new BorderLayout());
		add(lowerPanel, BorderLayout.CENTER);
		add(upperPanel, BorderLayout.NORTH);		
	}

	/**
	 * The three constant names are the keys showCard uses, and reset starts on EMPTY_PANEL.
	 */
	private JPanel getLowerPanel() {
		m_CardsPanel = new CardsPanel();
		m_CardsPanel.add(m_EmptyPanel, CardsPanel.EMPTY_PANEL);
		m_CardsPanel.add(m_NewReportScrollpane, CardsPanel.NEWREPPORT_PANEL);
		m_CardsPanel.add(m_UpdateReportScrollpane, CardsPanel.UPDATEREPORT_PANEL);
		return m_CardsPanel;
	}

	private JPanel getTableButtonsPanel() {
		JPanel panel = new JPanel(new iiiflowlayout());
		panel.add(m_NewReportButton);
		panel.add(m_UpdateReportButton);
		panel.add(m_SendReportButton);
		panel.add(m_RemovePatronButton);
		return panel;
	}

	/**
	 * Prints only the table of the report now shown; with an invalid setting or NO_REPORT it
	 * returns quietly.
	 */
	public void printTable() {
		PrintDoc doc = null;
		if (!isReportSettingValid())
			return;
		BasicTable table = getCurTable();
		if (table == null)
			return;
		doc = new PrintDoc(table);
		if (doc != null) {
			milprinter prt = milprinter.getStandardPrinter();
			prt.print(doc);
		}
	}

	/**
	 * Every type change disables Remove Patron, because the selection on the newly shown table has
	 * not been checked yet; Send and the parent's print action follow whether a report is shown.
	 */
	private void setCurReportType(int type) {
		m_CurReportType = type;
		m_RemovePatronButton.setEnabled(false);
		m_SendReportButton.setEnabled(m_CurReportType != NO_REPORT);
		mParentPanel.enablePrint(m_CurReportType != NO_REPORT);
	}

	/**
	 * Asks for confirmation first, then sends whichever report card is current; NO_REPORT sends
	 * nothing.
	 */
	private void sendReport() {
		if (!isReportSettingValid())
			return;
		if (!isConfirmSendReport())
			return;
		if (isNewReportShowing())
			sendNewReport();
		else if (isUpdateReportShowing())
			sendUpdateReport();
	}

	/**
	 * Sends the updated-patron report inside a progress task; the dataservice branch works through
	 * the report 200 rows at a time.
	 */
	private void sendUpdateReport() {
		ProgressDialog.Task task = 
			new SendReportTask() {

			public Component getComponent() {
				return computil.getJLabel("sending update report...");
			}
			public int getMaximumValue() {
				return 10;
			}
			public void doTask() {
			  if (!CollectagencyUtil.useDataservice()) {
			    status = CollectagencyProtocol.sendUpdateReport(getReportSetting());
			  } else {
			    ColagencyRecord colagencyRecord = getReportSetting();
          int count = m_collectionAgencyManager.getUpdateReportSize(colagencyRecord.getCritId());
          int batchSize = 200;
          // Index of the last batch: for count 450 it is 449/200 = 2, so batches start at 400, 200
          // and 0; for count 0 Java gives -1/200 = 0, so one batch at offset 0 still runs.
          int offset = (count-1)/batchSize;
          Collection<ColagencyPatron> report = null;
          // batches are processed from the last one back to the first
          for (offset = (count-1)/batchSize; offset >= 0; offset--) {
            // The first fetched collection becomes the accumulator and later batches are appended
            // to it.
            if (report == null) {
              report = m_collectionAgencyManager.getUpdatePatronReport(colagencyRecord.getCritId(), offset*batchSize, batchSize, ColagencyPatronSort.NONE, true);
            } else { 
              report.addAll(m_collectionAgencyManager.getUpdatePatronReport(colagencyRecord.getCritId(), offset*batchSize, batchSize, ColagencyPatronSort.NONE, true));
            }
            // Each range is read into the report before sendUpdate is called for that same offset
            // and size.
            m_collectionAgencyManager.sendUpdate(colagencyRecord.getCritId(), offset*batchSize, batchSize);
          }
          // The email carries the patrons gathered from every batch; on this branch the task
          // status comes only from this call.
          status = CollectagencyProtocol.emailUpdateReport(colagencyRecord, report);
			  }
				// Reload runs on both branches so the table shows what is left, which
				// checkAndShowSendReportStatus then counts.
				getUpdateReportTableModel().reload(m_ReportSetting);
			}
		};
		ProgressDialog d = 
			new ProgressDialog(getTopLevelFrame(), m_String.getString("In progress"), false);
		showProgressDialog(d, task);
	}

	/**
	 * Sends the new-submission report; the dataservice branch sends all candidates with one
	 * sendNew call and emails the collection it returns.
	 */
	private void sendNewReport() {
		ProgressDialog.Task task = 
			new SendReportTask() {
			public Component getComponent() {
				return computil.getJLabel("sending new report...");
			}
			public int getMaximumValue() {
				return 10;
			}
			public void doTask() {
			  if (!CollectagencyUtil.useDataservice()) {
			    status = CollectagencyProtocol.sendNewReport(getReportSetting());
			  } else {
			    ColagencyRecord colagencyRecord = getReportSetting();
			    Collection<ColagencyPatron> report = m_collectionAgencyManager.sendNew(colagencyRecord.getCritId());
			    status = CollectagencyProtocol.emailNewReport(colagencyRecord, report);
			  }
				getNewReportTableModel().reload(m_ReportSetting);
			}
		};
		ProgressDialog d = 
			new ProgressDialog(getTopLevelFrame(), m_String.getString("In progress"), false);
		showProgressDialog(d, task);
	}

	/**
	 * A non-OK status shows its text as an error; for OK, an empty current table means everything
	 * went, while remaining rows produce a warning that they were not included.
	 */
	private void checkAndShowSendReportStatus(Status status) {
		if (status != Status.OK)
			MobileCollectionUtil.showError(this, status.toString());
		else if (getCurTable().getRowCount() <= 0)
			milmsgbox.doWarning(this, m_String.getString("Success"), 
				m_String.getString("The report has been sent successfully"));
		else
			milmsgbox.doWarning(this, m_String.getString("Success"), 
				m_String.getString("The report has been sent successfully, but records that still appear"
					+ " in the table were not included. Choose Send Report again to send the remaining records."));
	}

	/**
	 * Routes to the new or update removal by the current card; nothing happens with NO_REPORT or
	 * an invalid setting.
	 */
	private void removePatron() {
		if (!isReportSettingValid())
			return;
		if (isNewReportShowing())
			removePatron(true);
		else if (isUpdateReportShowing())
			removePatron(false);
	}

	private boolean isUpdateReportShowing() {
		return getCurReportType() == UPDATE_REPORT;
	}

	private boolean isNewReportShowing() {
		return getCurReportType() == NEW_REPORT;
	}

	/**
	 * Each selected entry is an int pair whose first value is the table row and second the patron
	 * number; successes only decide whether to reload, failures are listed by patron number.
	 */
	private void removePatron(boolean isNew) {
		List<?> selectedIDList = getSelectedPatronIDs();
		List<Integer> sucessfulList = new LinkedList<Integer>();
		Vector<String> failedVector = new Vector<String>();

		Iterator<?> iter = selectedIDList.iterator();
		// 行号 ／ 资料 id
		while (iter.hasNext()) {
		  int[] index_ID = (int[]) iter.next();
		  Status status;
		  // The protocol branch removes from the new or update list by isNew; the dataservice
		  // branch deletes by patron key whatever isNew is and always counts as OK.
		  if (!CollectagencyUtil.useDataservice()) {
		    if (isNew) {
		      status = CollectagencyProtocol.removeNewPatron(index_ID[1]);
		    } else {
		      status = CollectagencyProtocol.removeUpdatePatron(index_ID[1]);
		    }
		  } else {
		    int patronNum = index_ID[1];
		    // Key of patron type built from the number in index_ID[1], with an empty string as the
		    // third argument.
		    RecordKey patronKey = new RecordKey(RecordType.PATRON, patronNum, "");
		    m_collectionAgencyManager.deletePatron(patronKey);
		    status = Status.OK;
		  }
			if (status == Status.OK) {
				sucessfulList.add(new Integer(index_ID[0]));
			} else
				failedVector.add(RecordType.PATRON.toString() + new Integer(index_ID[1]));
		}

		// A single reload after the loop refreshes the table when at least one removal succeeded;
		// if all failed the table is left as it was.
		if (sucessfulList.size() > 0) {
			if (isNew)
				getNewReportTableModel().reload();
			else
				getUpdateReportTableModel().reload();
		}
		// Failed entries are gathered under one heading and shown together in a scrollable,
		// printable message.
		if (failedVector.size() > 0) {
			List<?> errorList = new LinkedList<Object>();
			MobileCollectionUtil.addError(
					failedVector,
					m_String.getString("The following patron records are busy"),
					errorList);
			computil
					.showScrollablePrintableMessage(this, m_String
							.getString("Remove-Patron Error"), errorList);
		}
	}

	/**
	 * Returns an empty list when no report is shown; otherwise the current model maps the selected
	 * rows to their ID pairs.
	 */
	private List<int[]> getSelectedPatronIDs() {
		if (getCurTableModel() == null)
			return new ArrayList<int[]>(0);

		List<Integer> list = getSelectedRowIndexes(getCurSelectionModel());
		return getCurTableModel().getIDs(list);
	}

	/**
	 * Scans from the lowest to the highest selected index and keeps only rows really selected,
	 * since a selection can have gaps: rows 1 and 3 selected give [1, 3] and skip 2.
	 */
	private List<Integer> getSelectedRowIndexes(ListSelectionModel model) {
		List<Integer> list = new LinkedList<Integer>();
		if (model.isSelectionEmpty())
			return list;
		int start = getCurSelectionModel().getMinSelectionIndex();
		int end = getCurSelectionModel().getMaxSelectionIndex();
		for (int i = start; i <= end; i++) {
			if (model.isSelectedIndex(i))
				list.add(new Integer(i));
		}
		return list;
	}

	private ListSelectionModel getCurSelectionModel() {
		BasicTable table = getCurTable();
		if (table == null)
			return null;
		return getCurTable().getSelectionModel();
	}

	private ColagencyNewReporTableModel getNewReportTableModel() {
		return m_NewReportTableModel;
	}

	/**
	 * All four buttons report to actionPerformed, which matches them by identity.
	 */
	private void initializeButtons() {
		m_NewReportButton = computil
				.getJButton("&" + NEW_REPORT_STR);
		m_NewReportButton.addActionListener(this);
		m_UpdateReportButton = computil
				.getJButton("&" + UPDATE_REPORT_STR);
		m_UpdateReportButton.addActionListener(this);
		m_SendReportButton = computil.getJButton("&Send Report");
		m_SendReportButton.addActionListener(this);
		m_RemovePatronButton = computil.getJButton("&" + REMOVE_PATRON_STR);
		m_RemovePatronButton.addActionListener(this);
	}

	private void initializeComponents() {
		initializeButtons();
	}

	/**
	 * Same effect as reset; the panel returns to its empty, no-report state.
	 */
	void initPanel() {
		reset();
	}

	/**
	 * Both build buttons depend only on having a valid setting; Send and Remove stay off until a
	 * report is built and rows are selected.
	 */
	private void initializeButtonStates() {
		m_NewReportButton.setEnabled(isReportSettingValid());
		m_UpdateReportButton.setEnabled(isReportSettingValid());
		m_SendReportButton.setEnabled(false);
		m_RemovePatronButton.setEnabled(false);
	}

	/**
	 * Replaces the constructor's scroll pane with a fresh one around the same table and matches
	 * the panel background; this one is what goes into the card panel.
	 */
	private void packNewReportPanel() {
		m_NewReportScrollpane = new JScrollPane(getNewReportTable());
		m_NewReportScrollpane.setBackground(getBackground());
	}

	private void packUpdateReportPanel() {
		m_UpdateReportScrollpane =
			new JScrollPane(getUpdateReportTable());
		m_UpdateReportScrollpane.setBackground(getBackground());
	}

	/**
	 * Shared by both tables' selection models and only sets the Remove Patron button's enabled
	 * state.
	 */
	public void valueChanged(ListSelectionEvent e) {

		// Intermediate events while a selection is being dragged are skipped, so only the final
		// selection is checked.
		if (e.getValueIsAdjusting())
			return;

		ListSelectionModel lsm =
				(ListSelectionModel) e.getSource();
		if (lsm.isSelectionEmpty()) {
			m_RemovePatronButton.setEnabled(false);
			return;
		} else if (!isUpdateReportShowing() && !isNewReportShowing())
			return;
		else if (isNewReportShowing()) {
			// On the new report any selection enables Remove as long as the table has rows.
			m_RemovePatronButton.setEnabled(
					getNewReportTableModel().getRowCount() > 0);
			return;
		} else if (getUpdateReportTableModel().getRowCount() <= 0) {
			m_RemovePatronButton.setEnabled(false);
			return;
		}

		// On the update report Remove stays on only if no selected row has status REMOVED: rows 0
		// and 2 selected with row 2 REMOVED disables it.
		int start = lsm.getMinSelectionIndex();

		// if there's any removed patron selected, 
		// return and disable remove-button
		for (int i = start; i <= lsm.getMaxSelectionIndex(); i++) {
			if (lsm.isSelectedIndex(i) && 
				(getCurTableModel().getStatus(i) == ColagencyStatus.REMOVED)) {
				m_RemovePatronButton.setEnabled(false);
				return;
			}
		}
		m_RemovePatronButton.setEnabled(true);
	}

	/**
	 * -1 stands for no setting so isReportSettingValid can simply test for a non-negative ID.
	 */
	private int getReportSettingID() {
		if (m_ReportSetting == null) {
			return -1;
		} else {
			return m_ReportSetting.getID();
		}
	}

	private ColagencyRecord getReportSetting() {
		return m_ReportSetting;
	}

	/**
	 * Changing the setting always resets, so tables built for the previous setting are cleared and
	 * the empty card returns.
	 */
	void setReportSetting(ColagencyRecord row) {
		m_ReportSetting = row;
		reset();
	}

	private boolean isReportSettingValid() {
		return getReportSettingID() >= 0;
	}

	/**
	 * Type goes back to NO_REPORT before the status bar update, so the forced update clears the
	 * bar instead of naming a report.
	 */
	public void reset() {
		setCurReportType(NO_REPORT);
		initializeButtonStates();
		getUpdateReportTableModel().reload(null);
		getNewReportTableModel().reload(null);
		m_CardsPanel.showCard(CardsPanel.EMPTY_PANEL);		
		updateStatusBar(true);
	}

	/**
	 * Sources other than the four buttons fall through with no action; the popup's remove item is
	 * handled in popupAction by its ID.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_NewReportButton)
			getNewReport();
		else if (source == m_UpdateReportButton)
			getUpdateReport();
		else if (source == m_SendReportButton)
			sendReport();
		else if (source == m_RemovePatronButton)
			removePatron();

	}

	/**
	 * Card container keyed by the three name constants; showCard makes the named child the visible
	 * one.
	 */
	private static class CardsPanel extends iiipanel
	{
    private static final long serialVersionUID = 1L;
	  private iiicardlayout im_CardLayout = new iiicardlayout();

		public static final String EMPTY_PANEL = "Empty";
		public static final String NEWREPPORT_PANEL = "NewReport";
		public static final String UPDATEREPORT_PANEL = "UpdateReport";
		public CardsPanel()
		{
			setLayout(im_CardLayout);
		}
		
		public void showCard(String name)
		{
			im_CardLayout.show(this, name);			
		}
		
	}

	private ColagencyUpdateReporTableModel getUpdateReportTableModel() {
		return m_UpdateReportTableModel;
	}

	private BasicTable getUpdateReportTable() {
		return m_UpdateReportTable;
	}

	/**
	 * @see com.taltalix.iiipanel#clear()
	 */
	public void clear() {
		m_NewReportTableModel.clear();
		m_UpdateReportTableModel.clear();
		updateStatusBar(false, true);
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Copies the Remove Patron button's state onto the popup item, so both entry points follow
		// the same selection rules.
		CollectagencyReportTable table = getCurTable();
		if (table == null)
			return;
		table.im_RemoveMenuItem.setEnabled(
				m_RemovePatronButton.isEnabled());
	}

	private CollectagencyReportTable getCurTable() {
		if (getCurReportType() == NEW_REPORT) {
			return m_NewReportTable;
		} else if (getCurReportType() == UPDATE_REPORT) {
			return m_UpdateReportTable;
		} else 
			return null;
	}

	private ColagencyReportTableModel getCurTableModel() {
		if (getCurReportType() == NEW_REPORT) {
			return getNewReportTableModel();
		} else if (getCurReportType() == UPDATE_REPORT) {
			return getUpdateReportTableModel();
		} else 
			return null;
	}

	/**
	 * Inner (non-static) so it can register the enclosing panel as listener for its popup menu and
	 * remove item.
	 */
	private class CollectagencyReportTable extends BasicTable 
	{

    private static final long serialVersionUID = 1L;
		private iiipopupmenu im_PopupMenu = new iiipopupmenu();
		private iiimenuitem im_RemoveMenuItem;

		public CollectagencyReportTable(TableModel dataModel) 
		{
			super(dataModel);
			im_PopupMenu.addPopupComponent(this);
			im_PopupMenu.addPopupMenuListener(
				CollectagencyReportPanel.this);
			im_PopupMenu.addPopupListener(
				CollectagencyReportPanel.this);
			
			im_RemoveMenuItem = 
				new iiimenuitem(m_String.getString(REMOVE_PATRON_STR),27);  
			im_RemoveMenuItem.addActionListener(CollectagencyReportPanel.this);
			im_PopupMenu.addMenuItem(im_RemoveMenuItem);
		}
	}

	private int getCurReportType() {
		return m_CurReportType;
	}

	/**
	 * Does nothing and returns false when neither flag is set; a forced update names the shown
	 * report or clears the bar, and clear alone just clears it.
	 */
	public boolean updateStatusBar(boolean bForce, boolean bClear) {
		if (!bForce && !bClear)
			return false;
		statusbar statusBar = statusbar.getStatusBar(this);
		if (bForce) {
			if (isNewReportShowing())
				statusBar.setStateTray(NEW_REPORT_STR);
			else if (isUpdateReportShowing())
				statusBar.setStateTray(UPDATE_REPORT_STR);
			else 
				statusBar.clearAll();
		} else if (bClear)
			statusBar.clearAll();
		return true;
	}

	/**
	 * @see com.taltalix.popuplistener#popupAction(com.taltalix.popupevent)
	 */
	public void popupAction(popupevent e) {
		// Only the ID given to the tables' remove item is handled; other popup IDs are ignored.
		switch (e.getID()) {
			case 27 :
				removePatron();
				break;
		}
	}
	/**
	 * Builds the updated-patron report inside a progress task, then loads and shows its table.
	 */
	private void getUpdateReport() {
		ProgressDialog.Task task = 
			new ViewReportTask() 
		{

			public Component getComponent() {
				return computil.getJLabel("preparing and loading update report...");
			}
			public int getMaximumValue() {
				return 10;
			}

			public void doTask() {
				// Set first so Send, print and getCurTable already point at the update report
				// while it is built.
				setCurReportType(UPDATE_REPORT);
				if (!CollectagencyUtil.useDataservice()) {
          status = CollectagencyProtocol.prepareUpdateReport(getReportSetting());
				} else {
				  ColagencyRecord colagencyRecord = getReportSetting();
				  // Builds the report over the existing report size in steps of 200: count 450
				  // gives offsets 0, 200 and 400; count 0 makes no call.
				  int count = m_collectionAgencyManager.getExistingReportSize(colagencyRecord.getCritId());
				  int batchSize = 200;
				  int offset =  0;
				  for (offset = 0; offset < count; offset += batchSize) {
				    m_collectionAgencyManager.createUpdatePatronReport(colagencyRecord.getCritId(), offset, batchSize);
				  }
				  status = Status.OK;
				}
				// The table is reloaded and its card shown only after preparation, on either
				// branch.
				m_UpdateReportTableModel.reload(m_ReportSetting);
				m_CardsPanel.showCard(CardsPanel.UPDATEREPORT_PANEL);	
				updateStatusBar(true);
			}
		};
		ProgressDialog d = 
			new ProgressDialog(getTopLevelFrame(), m_String.getString("In progress"), false);			
		showProgressDialog(d, task);
	}

	/**
	 * Builds the new-submission report inside a progress task, then loads and shows its table.
	 */
	private void getNewReport() {
		ProgressDialog.Task task = 
			new ViewReportTask() 
		{

			public Component getComponent() {
				return computil.getJLabel("preparing and loading new report...");
			}
			public int getMaximumValue() {
				return 10;
			}

			public void doTask() {
				setCurReportType(NEW_REPORT);
        if (!CollectagencyUtil.useDataservice()) {
          status = CollectagencyProtocol.prepareNewReport(getReportSetting());
        } else {
          ColagencyRecord colagencyRecord = getReportSetting();
          int count = m_collectionAgencyManager.getNewReportCandidatePatronCount(colagencyRecord.getCritId());
          int batchSize = 200;
          // Forcing 0 to 1 makes the loop run once at offset 0 even with no candidates; count 401
          // gives batches at 0, 200 and 400.
          if (count == 0) count = 1;
          for (int oneBatch = 0; oneBatch*batchSize < count; oneBatch++) {
            m_collectionAgencyManager.createNewPatronReportInBatches(colagencyRecord.getCritId(), new Long(oneBatch*batchSize), new Long(batchSize));
          }
          status = Status.OK;
        }
				m_NewReportTableModel.reload(m_ReportSetting);
				m_CardsPanel.showCard(CardsPanel.NEWREPPORT_PANEL);
				updateStatusBar(true);
			}
		};
		ProgressDialog d = 
			new ProgressDialog(getTopLevelFrame(), m_String.getString("In progress"), false);			
		showProgressDialog(d, task);
	}
	
	/**
	 * Shared by all four build and send actions; each runs its task in an indeterminate dialog.
	 */
	private void showProgressDialog(ProgressDialog d, ProgressDialog.Task task ) {
		d.setIndeterminate(true);
		d.setTask(task);
		d.pack();
		d.getValue();
	}
	/**
	 * Returns true only for option index 0; any other result aborts the send.
	 */
	private boolean isConfirmSendReport() {
		milmsgbox msg = new milmsgbox(milmsgbox.PLAIN_DIALOG);
		msg.setTitle("Confirmation");
		msg.addOptButton("&Send");
		msg.addOptButton("&Cancel");
		msg.addMessage("Send report to collection?");
		// option 0 is the "Send" button
		return ((Integer) msg.showDialog(this)).intValue() == 0;

	}

	/**
	 * A status left null shows nothing; OUT_DATED_SETTING also asks the parent panel to reload its
	 * settings after the error check.
	 */
	private abstract class ViewReportTask extends ProgressDialog.Task
	{
		protected CollectagencyProtocol.Status status = null;
		public void finishTask() {
			if (status != null) {
				CollectagencyUtil.checkAndShowError(
					CollectagencyReportPanel.this, status);
				if (status == CollectagencyProtocol.Status.OUT_DATED_SETTING)
					mParentPanel.reloadSetting();
			}
		}
	}
	/**
	 * Same as the view task but reports through checkAndShowSendReportStatus, which also counts
	 * rows left in the table.
	 */
	private abstract class SendReportTask extends ProgressDialog.Task
	{
		protected CollectagencyProtocol.Status status = null;
		public void finishTask() {
			if (status != null) {
				checkAndShowSendReportStatus(status);
				if (status == Status.OUT_DATED_SETTING)
					mParentPanel.reloadSetting();
			}
		}
	}


}

/*
 * Lists the saved queries (saved searches) in a single-selection table and shows the selected one
 * in a detail area above it, opening modal editors for new or existing queries. The constructor
 * loads the query list and a name-keyed lookup table through buildTableData, and pack then builds
 * the views from that list, so the data must exist before layout. Selecting a row looks the query
 * up by name and pushes it either into the term table or into the info panel, depending on
 * boolmanager.DP2_BOOLSRCH. Editor saves come back through editorSaveCommand into updateTables,
 * which updates the table model and the lookup table, while the parent's buttons are switched
 * through the iboolenabledbuttoncommand callback and setAuthorizedButtons.
 */
package com.taltalix.bool;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.editoptions;
import com.taltalix.emptyqueryexception;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Queries;
import com.taltalix.record.RecordType;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Panel used to display query information in a table.
 */
public class boolqueryselectpanel extends iiipanel implements
		ListSelectionListener, WindowListener {

	/**
	 * Code of the extra record-type choice for check-in records that also allows card search; it
	 * never becomes a RecordType of its own.
	 */
	private static final String CHECKIN_CARD_CODE = "cc";

	// ----- private data members
	// ------------------------------------------------------------------------------//
	private boolbuildqueryinfo mQueryInfo;

	private boolquery selectedQuery = null;
	/**
	 * Cached info of the selected row; showSelectedQueryInfo replaces it on each selection change,
	 * and getSelectedQueryInfo loads it lazily if it is null.
	 */
	private boolqueryinfo selectedQueryInfo = null;

	// query table display components
	private boolquerytable mBoolQueryTable;
	/**
	 * Replaced by reloadTable, so other code must read this field rather than keep its own
	 * reference.
	 */
	private boolquerytablemodel mBoolQueryTableModel;

	// callback for button enable/disable
	private iboolenabledbuttoncommand m_EnabledButtonCommand = null;

	// List of BoolQueryInfo instances.
	private Collection mBoolQueryInfoList;

	// hashtable storage.
	private Hashtable hQueryHashtable = new Hashtable();

	// editor dialog
	private iiidialog m_UpdateQueryDialog;

	private milstring m_Milstring = milstring.getInstance();

	/**
	 * Only created when DP2_BOOLSRCH is off; in that mode the selected query's terms are shown
	 * here.
	 */
	private booltermtablemodel mBoolTermTableModel;

	// editor
	private boolupdatequerypanel m_UpdateQueryPanel;
	/**
	 * Only created when DP2_BOOLSRCH is on; in that mode it takes the place of the term table.
	 */
	private boolinfopanel m_boolInfoPanel;

	/**
	 * Passed to the editor used in DP2_BOOLSRCH mode; may be null.
	 */
	private boolmanagerPanel m_boolMgrPanel;

	/**
	 * These buttons belong to the parent panel and are only narrowed by updateButtons; they stay
	 * null until setAuthorizedButtons is called, which the parent does after startPanel.
	 */
	private AbstractButton m_editBtn;
	private AbstractButton m_deleteBtn;

	/**
	 * Last authorization rank seen by setAuthorization; starts at 4, so the first call reloads the
	 * table unless the user holds full template authorization.
	 */
	private int m_nAuthLevel = 4;

	// ----- private member class
	// --------------------------------------------------------------------------//
	// Call back when update query save button is clicked
	private iboolsavecommand editorSaveCommand = new iboolsavecommand() {

		// The editor hands back the name it saved under; the tables are updated before the dialog
		// is torn down.
		public void saveAction(String chosenName, boolqueryinfo queryInfo) {
			updateTables(chosenName, queryInfo);
			closeEditQueryDialog();
		}
	}; // callback

	// callback when update query dialog cancel button is clicked
	private iboolclosecommand editorCloseCommand = new iboolclosecommand() {

		public void closeAction() {
			closeEditQueryDialog();
		}
	}; // callback

	// ----- methods
	// -------------------------------------------------------------------------------------//

	/**
	 *  Create a new boolqeuryselect object.
	 */
	public boolqueryselectpanel() {
		this(null);
	}

	/**
	 *  Create a new boolqeuryselect object.
	 * 
	 *  @param bcom
	 *                   callback used to enable/disable parent class buttons when
	 *                   this panel changes
	 */
	public boolqueryselectpanel(iboolenabledbuttoncommand bcom) {
		this(bcom, null);
	}

	/**
	 *  Create a new boolqeuryselect object.
	 * 
	 *  @param bcom
	 *                   callback used to enable/disable parent class buttons when
	 *                   this panel changes
	 *  @param boolMgrPanel
	 *                   the Create Lists panel that hears the saves of the query editor, or null
	 */
	public boolqueryselectpanel(iboolenabledbuttoncommand bcom, boolmanagerPanel boolMgrPanel) {
		// A null manager panel is allowed and is simply passed on to the DP2 editor.
		m_boolMgrPanel = boolMgrPanel;
		// add the enabled button
		if (bcom != null) {
			m_EnabledButtonCommand = bcom;
		}
		// create table data
		buildTableData();
	} // boolqueryselectpanel

	/*
	 * Called by startpanel 
	 */
	public void pack() {
		setLayout(new BorderLayout());

		// create boolterm panel
		if (!boolmanager.DP2_BOOLSRCH) {
			// The argument false is passed through to booltermtablemodel unchanged.
			mBoolTermTableModel = new booltermtablemodel(false);
			booltermtable boolTermTable = new booltermtable(mBoolTermTableModel);
			JScrollPane boolTermTableScrollPane = new JScrollPane(boolTermTable) {

				// Fixed 200x110 preferred size so the term list keeps its height above the query
				// table whatever its content.
				public Dimension getPreferredSize() {
					return new Dimension(200, 110);
				}
			};

			add(boolTermTableScrollPane, BorderLayout.NORTH);
		} else {
			boolquery bq = new boolquery();
			bq.addBoolTerm(new boolterm());

			// Placeholder with one empty term so the info panel has something to lay out; it stays
			// disabled and is replaced by setInfo once a row is selected.
			boolqueryinfo boolQueryInfo = boolqueryinfo.Create.withNameAndQuery("", Queries.asPartial(bq.asQuery()));

			m_boolInfoPanel = new boolinfopanel(boolQueryInfo, boolinfopanel.Params.forSavedSearchSelection());
			m_boolInfoPanel.startPanel();
			m_boolInfoPanel.setEnabled(false);

			add(m_boolInfoPanel, BorderLayout.NORTH);
		}

		Box glueVBox = Box.createVerticalBox();
		add(glueVBox, BorderLayout.CENTER);

		Component strut = Box.createVerticalStrut(12); // space field
		glueVBox.add(strut);

		// Reads the list filled by buildTableData in the constructor, which must run first.
		mBoolQueryTableModel = new boolquerytablemodel(mBoolQueryInfoList);
		mBoolQueryTable = new boolquerytable(mBoolQueryTableModel);
		JScrollPane boolQueryTableScrollPane = new JScrollPane(mBoolQueryTable);
		glueVBox.add(boolQueryTableScrollPane);

		ListSelectionModel selectionModel = mBoolQueryTable.getSelectionModel();
		// Single selection keeps getSelectedRow pointing at exactly one query.
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The default selection is made before the listener is added, so it does not fire
		// valueChanged; setDefaultSelection calls showSelectedQueryInfo itself instead.
		setDefaultSelection();
		selectionModel.addListSelectionListener(this);
	} // pack

	public void setAuthorizedButtons(AbstractButton editBtn, AbstractButton deleteBtn) {
		m_editBtn = editBtn;
		m_deleteBtn = deleteBtn;
	}

	public boolqueryinfo getSelectedQueryInfo() {
		if (selectedQueryInfo == null) {
			showSelectedQueryInfo();
		}
		return selectedQueryInfo;
	} // getSelectedQueryInfo

	/**
	 * Returns an empty string when no row is selected; updateTables relies on this never equalling
	 * a saved name, and deleteAQuery rejects empty names.
	 */
	public String getSelectedQueryName() {
		int selectedQueryIndex = mBoolQueryTable.getSelectedRow();
		if (selectedQueryIndex == -1) {
			return ""; // NOTE that other functions, which use this one, depend on this
		}

		boolqueryinfo _queryInfo = mBoolQueryTableModel.getRowAt(selectedQueryIndex);
		String queryName = _queryInfo.getName();
		return queryName;
	} // getSelectedQueryName

	/**
	 *  Open the edit query dialog for the currently selected query.
	 */
	public void editAQuery() {
		String queryName = getSelectedQueryName();
		String title = new StringBuffer().append(m_Milstring.getString("Editing Query: ")).append(queryName)
				.toString();
		// In DP2 mode editorDialog clones this info, so edits do not touch the cached instance
		// until a save.
		boolqueryinfo queryInfo = getSelectedQueryInfo();
		editorDialog(title, queryInfo, queryName);
	}

	/**
	 *  Open the edit query dialog in new query mode.
	 */
	public void newAQuery() {
		if (!boolmanager.DP2_BOOLSRCH) {

			DefaultPopModel model = new DefaultPopModel();
			// Builds one popup entry per primary record type, plus a second "AND CARD" entry for
			// the check-in type; for example, two types with the second being CHECKIN give three
			// entries.
			List rectypes = editoptions.sharedInstance().getPrimaryRecsList();
			int cnt = rectypes.size();
			for (int i = 0; i < cnt; i++) {
				RecordType rectype = (RecordType)rectypes.get(i);
				model.add(new RectypeEntry(rectype));
				if (rectype==RecordType.CHECKIN) {
					model.add(new RectypeEntry(
							rectype,
							CHECKIN_CARD_CODE,
							milstring.getInstance().format("%0 AND CARD", new Object[]{rectype.getDisplay()})));
				}
			}
			PopComboBox rectypeSelector = new PopComboBox();
			rectypeSelector.setEditable(false);
			rectypeSelector.setDisplayMode(PopModelField.DESC);
			// Starts with the first entry selected, so a plain OK always carries a record type.
			rectypeSelector.setPopModel(model, 0);
			
			milmsgbox dlg = new milmsgbox("Choose Record Type", milmsgbox.PLAIN_DIALOG);
			dlg.addMessage(milstring.getInstance().getString("Choose a record type for the new query:"));
			dlg.addObjElement(rectypeSelector);
			dlg.addOptButton("&OK");
			dlg.addOptButton("&Cancel");
			Integer response = (Integer)dlg.showDialog(this);
			// 0 is the index of the first option button added, "&OK"; Cancel or closing the dialog
			// creates nothing.
			if (response.intValue()== 0) {
				String title = milstring.getInstance().getString("New Query");
				boolquery query = new boolquery();
				RecordType rectype = null;
				boolean bCardSearch = false;
				PopModel.Entry entry = rectypeSelector.getSelectedEntry();
				if (entry instanceof RectypeEntry) {
					rectype = ((RectypeEntry)entry).im_rectype;
					// Only the extra check-in entry sets this flag, which is copied into the new
					// query's info as a card search.
					if (((RectypeEntry)entry).im_bAllowsCardSearch) {
						bCardSearch = true;
					}
				}
				TargetType targetType = TargetType.getType(rectype);
				query.addBoolTerm(new boolterm(targetType));
				boolqueryinfo queryInfo = boolqueryinfo.Create.withNameAndQuery("", Queries.asPartial(query.asQuery()));
				queryInfo.setCardSearch(bCardSearch);
				// A null name tells the editor this is a new query.
				editorDialog(title, queryInfo, null);
			}
		} else {

			String title = milstring.getInstance().getString("New Query");

			boolquery query = new boolquery();
			query.addBoolTerm(new boolterm());
			// In DP2 mode no record type is asked for; the query starts with one default term.
			editorDialog(title, boolqueryinfo.Create.withNameAndQuery("", Queries.asPartial(query.asQuery())), null);
		}
	} // newAQuery

	private static class RectypeEntry extends DefaultPopModel.Entry {
		private RecordType im_rectype;
		private boolean im_bAllowsCardSearch;
		
		/**
		 * Uses the record type's identifier and display text as the popup code and description.
		 */
		private RectypeEntry(RecordType rectype) {
			super(rectype.getIdentifier(), rectype.getDisplay());
			im_rectype = rectype;
		}

		/**
		 * Same record type with its own code and description, marked as allowing card search.
		 */
		private RectypeEntry(RecordType rectype, String code, String desc) {
			super(code, desc);
			im_rectype = rectype;
			im_bAllowsCardSearch = true;
		}
	}

	/**
	 *  Delete the currently selected query.
	 */
	public void deleteAQuery() {
		int index = mBoolQueryTable.getSelectedRow();
		String areYouSure = m_Milstring.getString("Are you sure you want to delete query");
		String errorDeletingQuery = m_Milstring.getString("Error Deleting Query");
		// The messages are looked up before the early return, so every call resolves all three
		// strings.
		String errorRetrievingQueryName = m_Milstring.getString("Error getting the query name to delete.");

		if (index == -1) {
			return;
		}

		// get the info at the selected row.
		boolqueryinfo _queryInfo = mBoolQueryTableModel.getRowAt(index);
		String queryName = _queryInfo.getName();

		if ((queryName == null) || queryName.equals("")) {
			showErrorMessage(errorRetrievingQueryName);
			return;
		}

		// update view, prompt user for delete request
		int result = JOptionPane.showConfirmDialog(this, new StringBuffer().append(areYouSure).append(" '").append(
				queryName).append("'?").toString(), m_Milstring.getString("Deleting Query"),
				JOptionPane.YES_NO_OPTION);

		if (result != JOptionPane.YES_OPTION) {
			return;
		}

		// The row is only removed after the stored query has been deleted; on failure the table is
		// left unchanged.
		boolean deleted = mQueryInfo.deleteQueryInFile(queryName);
		if (!deleted) {
			showErrorMessage(new StringBuffer().append(errorDeletingQuery).append(" '").append(queryName)
					.append("'.").toString());
			return;
		}

		// Picks the row to select after removal: it keeps the same index unless the last row was
		// removed, then moves up one. For example, with 3 rows deleting index 2 selects index 1,
		// and with 1 row deleting index 0 gives -1, meaning the table is now empty.
		int tableSize = mBoolQueryTableModel.getRowCount();
		int selectedIndex = index;
		if (selectedIndex == (tableSize - 1)) {
			--selectedIndex;
		}

		mBoolQueryTableModel.removeRowAt(index);
		// An empty table leaves nothing to edit or delete, so the parent's buttons are switched
		// off and the term view is cleared.
		if (selectedIndex == -1) {
			// disabled buttons
			if (m_EnabledButtonCommand != null) {
				m_EnabledButtonCommand.enabled(false);
			}
			// the term table only exists outside DP2 boolsearch mode
			if (mBoolTermTableModel != null) {
				mBoolTermTableModel.setBoolQuery(new boolquery());
			}
		} else {
			setQueryTableSelectionInterval(selectedIndex, selectedIndex);
			// Called directly because the detail view must show the newly selected row.
			showSelectedQueryInfo();
		}
	} // deleteAQuery

	/**
	 *  Gain the focus to the first row in the table.
	 */
	public void firstRowGainFocus() {
		mBoolQueryTable.requestFocus();
	}

	/**
	 * After this, noQueryInPanel, setDefaultSelection and updateTables can no longer use the
	 * lookup table, so it must only run during teardown.
	 */
	public void clearHashtable() {
		if (hQueryHashtable != null) {
			hQueryHashtable.clear();
			hQueryHashtable = null;
		}

		mQueryInfo = null;
	}

	//
	// return true if there is no query retrieved from the server for this panel.
	//
	public boolean noQueryInPanel() {
		// True when the lookup table built by buildTableData holds no queries; the parent uses
		// this to decide whether to disable its edit and delete buttons.
		return hQueryHashtable.isEmpty();
	}

	public void refreshTable(String name, boolqueryinfo newQueryInfo) {
		updateTables(name, newQueryInfo);
	}

	public void setAuthorization() {

		// The table is rebuilt only when the rank changes, because loading the queries again is a
		// server round trip.
		int nAuthLevel = getAuthLevel();
		if (m_nAuthLevel != nAuthLevel) {
			// Only the rank value is compared, so the returned numbers matter only as distinct
			// values.
			m_nAuthLevel = nAuthLevel;
			reloadTable();
		}
		updateButtons();
	}

	public int getAuthLevel() {

		// Checked from the strongest authorization down, so the first true test decides the rank.
		if (boolmanager.hasFullTemplateAuthorization()) {

			// full template authorization
			return 4;
		} else
			if (boolmanager.hasFullAuthorization()) {

				// full authorization
				return 3;
			} else
				if (boolmanager.hasFullAuthorization()) {

					return 2;

				} else
					if (boolmanager.hasLimitedAuthorization()) {

						// limited authorization
						return 1;
					} else {

						return 0;
					}
	} // getAuthLevel

	/**
	 *  Re-creates the table data and table and places them in the appropriate containers.
	 */
	private void reloadTable() {
		// Loads the queries again and installs a new model; the table's overloaded setModel then
		// reapplies its column settings.
		buildTableData();
		mBoolQueryTableModel = new boolquerytablemodel(mBoolQueryInfoList);
		mBoolQueryTable.setModel(mBoolQueryTableModel);
		setDefaultSelection();
	} // reloadTable

	/**
	 *  Create data for the query fields.
	 */
	private void buildTableData() {
		// A fresh list is created on every call, so reloadTable never mixes old and new rows.
		mBoolQueryInfoList = new Vector();

		mQueryInfo = new boolbuildqueryinfo((SavedSearchManager)
				new RetrieveMillenniumWSBean().findBeanByName("savedSearchManager"));
		// initialize is called before getQueryInfos.
		mQueryInfo.initialize();
		List lInfos = mQueryInfo.getQueryInfos();

		// A null list means the server read failed and an error is shown; an empty list is not an
		// error, and in both cases the table ends up with no rows.
		if (lInfos == null) {
			String errorQuery = m_Milstring.getString("Error getting query names from server, in boolbuildqueryinfo");
			showErrorMessage(errorQuery);
			return;
		}

		if (lInfos.isEmpty()) {
			return;
		}

		Iterator iter = lInfos.iterator();
		while (iter.hasNext())
			mBoolQueryInfoList.add(iter.next());

		// The saved searches come complete, so every one is kept by name at once.
		hQueryHashtable = new Hashtable();
		for (Object info : lInfos) {
			hQueryHashtable.put(((boolqueryinfo) info).getName(), info);
		}
	}

	private void showSelectedQueryInfo() {
		int index = mBoolQueryTable.getSelectedRow();
		// Returns null for no selection (index -1), in which case the detail view and buttons are
		// left as they are.
		selectedQueryInfo = getQueryInfoAt(index);
		if (selectedQueryInfo == null) {
			return;
		}

		if (!boolmanager.DP2_BOOLSRCH) {
			PartialQuery partialQuery = selectedQueryInfo.getPartialQuery();
			// A query info without a partial query is shown as an empty boolquery.
			boolquery query = partialQuery != null ? boolquery.buildQuery(partialQuery.asQuery()) : null;
			mBoolTermTableModel.setBoolQuery(query != null ? query : new boolquery());
		} else {
			// The two boolean flags are passed through to boolinfopanel unchanged.
			m_boolInfoPanel.setInfo(selectedQueryInfo, true, false);
		}

		// a query is shown, so enable the parent's buttons
		if (m_EnabledButtonCommand != null) {
			m_EnabledButtonCommand.enabled(true);
		}
	}

	/**
	 *  Get the boolqueryinfo object stored in the table model.
	 */
	private boolqueryinfo getQueryInfoAt(int index) {
		boolqueryinfo queryInfo = null;

		// Handles -1, which the table reports when no row is selected.
		if (index < 0) {
			return queryInfo;
		}

		if (index >= mBoolQueryTableModel.getRowCount()) {
			return queryInfo;
		}

		// The row only supplies the name; the info itself comes from the lookup table, which
		// updateTables keeps current after each save.
		boolqueryinfo _queryInfo = mBoolQueryTableModel.getRowAt(index);
		String name = _queryInfo.getName();

		if ((name == null) || (hQueryHashtable == null)) {
			return null;
		}

		// every saved search was loaded by buildTableData
		queryInfo = (boolqueryinfo) hQueryHashtable.get(name);

		return queryInfo;
	}

	private void setDefaultSelection() {
		// With no loaded queries nothing is selected, and the parent's buttons are left as they
		// are.
		if (hQueryHashtable.isEmpty()) { return; }
		setQueryTableSelectionInterval(0, 0);
		showSelectedQueryInfo();
	} // setDefaultSelection

	private void editorDialog(String title, boolqueryinfo queryInfo, String name) {

		if (!boolmanager.DP2_BOOLSRCH) {
			// The non-DP2 editor works on a boolquery rebuilt from the partial query, or on an
			// empty one.
			PartialQuery partialQuery = queryInfo.getPartialQuery();
			boolquery query = partialQuery != null ? boolquery.buildQuery(partialQuery.asQuery()) : null;
			m_UpdateQueryPanel = new boolupdatequerypanel(query != null ? query : new boolquery(),
					name, editorSaveCommand, editorCloseCommand);
			m_UpdateQueryPanel.startPanel();
			// The dialog is kept in a field so that the save, cancel and window-close paths can
			// all dispose of it through closeEditQueryDialog.
			m_UpdateQueryDialog = new iiidialog(m_UpdateQueryPanel, getTopLevelFrame(), title, true);
			m_UpdateQueryDialog.addWindowListener(this);
			m_UpdateQueryDialog.setSize(680, 500);
			m_UpdateQueryDialog.show();
		} else {
			// The editor gets a clone, so cancelling leaves the listed query untouched.
			BoolQueryEditorPanel editor = new BoolQueryEditorPanel((boolqueryinfo)queryInfo.clone(), name, editorSaveCommand, editorCloseCommand, m_boolMgrPanel);
			editor.startPanel();
			m_UpdateQueryDialog = new iiidialog(editor, getTopLevelFrame(), title, true );
			m_UpdateQueryDialog.addWindowListener(this);
			m_UpdateQueryDialog.setSize(680, 500);
			m_UpdateQueryDialog.show();
		}
	} // editorDialog

	private void updateTables(String chosenName, boolqueryinfo queryInfo) {

		// Unknown names become new rows; a known name replaces that row's info, so saving under an
		// existing name overwrites it.
		if (!mBoolQueryTableModel.hasBoolQueryInfo(chosenName)) {

			boolean added = mBoolQueryTableModel.addQueryInfo(chosenName, queryInfo);
			if (!added) {

				String cannotAddQuery = m_Milstring.getString("Can not put query");
				String inTable = m_Milstring.getString("in table");
				showErrorMessage(new StringBuffer().append(cannotAddQuery)
						.append(" ").append(chosenName).append(" ").append(
								inTable).toString());
				return;
			}
		} else {
			mBoolQueryTableModel.updateQueryInfo(chosenName, queryInfo);
		}

		// The lookup table must still exist, so this only works before clearHashtable or exit.
		if (hQueryHashtable == null) {
			throw new RuntimeException("Should not ocuur, hashtable is null");
		} else {
			hQueryHashtable.put(chosenName, queryInfo);
		}

		// if selected change view display
		if (chosenName.equals(getSelectedQueryName())) {
			showSelectedQueryInfo();
		}
	}

	private void setQueryTableSelectionInterval(int startIndex, int endIndex) {
		ListSelectionModel selectionModel = mBoolQueryTable.getSelectionModel();
		selectionModel.setSelectionInterval(startIndex, endIndex);
	}

	private void closeEditQueryDialog() {
		if (m_UpdateQueryDialog != null) {
			// The listener is removed before dispose so that no window event reaches this panel
			// for a dialog that is already gone.
			m_UpdateQueryDialog.removeWindowListener(this);
			m_UpdateQueryDialog.dispose();
			m_UpdateQueryDialog = null;
		}

		// Only set in non-DP2 mode; the DP2 editor is not kept in a field, so only the dialog is
		// disposed for it.
		if (m_UpdateQueryPanel != null) {
			m_UpdateQueryPanel.exit();
			m_UpdateQueryPanel = null;
		}
	} // closeEditQueryDialog

	private void showErrorMessage(String mesg) {
		JOptionPane.showMessageDialog(this, mesg, m_Milstring.getString("Error Message"),
				JOptionPane.ERROR_MESSAGE);
	}

	//
	// public methods
	//

	public void updateButtons() {
        // Without a selected row there is no template flag to check.
        if (mBoolQueryTable.getSelectedRow() < 0) return;
		// Only ever disables: a button that is already off stays off, and users with full template
		// authorization keep both buttons. For example, if the selected query is a template and
		// the user lacks template authorization, delete and edit are switched off.
		if (m_deleteBtn != null && m_deleteBtn.isEnabled() && !boolmanager.hasFullTemplateAuthorization())
			m_deleteBtn.setEnabled(!getSelectedQueryInfo().isTemplate());
		if (m_editBtn != null && m_editBtn.isEnabled() && !boolmanager.hasFullTemplateAuthorization())
			m_editBtn.setEnabled(!getSelectedQueryInfo().isTemplate());
	}

	//
	// CALLBACK METHODS
	//
	/**
	 *  ListSelectionListener implementation.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are skipped, so the view updates once per final
		// selection.
		if (!e.getValueIsAdjusting()) {
			showSelectedQueryInfo();
			updateButtons();
		}
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowActivated(WindowEvent e) {
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowClosed(WindowEvent e) {
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowClosing(WindowEvent e) {
		// Closing the editor window from its title bar takes the same path as its cancel button.
		if (e.getSource() == m_UpdateQueryDialog) {
			closeEditQueryDialog();
		}
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowIconified(WindowEvent e) {
	}

	/**
	 *  WindowListener implementation.
	 */
	public void windowOpened(WindowEvent e) {
	}

	public boolean exit() {
		mQueryInfo = null;

		clearHashtable();

		// The listener is removed before the table reference is dropped, so no selection event
		// reaches this panel after teardown.
		ListSelectionModel LModel = mBoolQueryTable.getSelectionModel();
		LModel.removeListSelectionListener(this);

		mBoolQueryTable = null;
		mBoolTermTableModel = null;
		m_EnabledButtonCommand = null;
		mBoolQueryInfoList = null;

		editorSaveCommand = null;

		return super.exit();
	} // exit
} // boolqueryselectpanel

/*
 * Shows and edits the location, fund and copy-count entries of one order record as a Swing panel,
 * in either a one-row-per-entry line view or a grid of card boxes. initializeData fetches the
 * entries from milpayprotocol into a FundLocTableModel and registers this panel as listener on
 * each FundLocData. Fund moves and copy changes raised by those entries are summed per fund in a
 * lazily created OrderChanges. Buttons add, delete or edit entries, or insert a multiselection
 * group's templates. updateData sends every entry back to the server, hands the accumulated
 * changes to the caller and reloads the list from the reply.
 */
package com.taltalix;

import com.taltalix.acq.CopyChange;
import com.taltalix.acq.EpriceUnit;
import com.taltalix.acq.FundChange;
import com.taltalix.acq.FundLocData;
import com.taltalix.acq.MSGTableView;
import com.taltalix.acq.MultiSelectGroup;
import com.taltalix.acq.TempMultiSettings;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.core.PopField;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWFundLocCellEditor;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * Receives table-manager and entry events (iiieventlistener), button and combo actions
 * (ActionListener), the display-mode popup (popuplistener), and print requests (milprintable);
 * registered ActionListeners get a DATA_CHANGED event after edits.
 */
public class MultiLocFundPanel
	extends iiipanel
	implements iiieventlistener, ActionListener, popuplistener, milprintable {
	/**
	 * Special values for location/fund fields when multiple locations/fund
	 * are used on the order.
	 */
	public static final String MULTI = "multi";
	/**
	 * Written into a fixed location or fund field when it holds no single code; the literal has a
	 * trailing space, while the makeData methods use "none" without one when a fixed field is
	 * absent.
	 */
	public static final String NONE = "none ";

	/**
	 * Id of the ActionEvent that fireDataChanged sends to the listeners added through
	 * addActionListener.
	 */
	public final static int DATA_CHANGED = 1;

	public final static milstring m_String = milstring.getInstance();

	/**
	 * Static and rewritten by updateOptions, so every panel shares it: 0 is line view, 1 is card
	 * view; setRecord applies it only when the record changes.
	 */
	private static int DEFAULT_DISPLAY = 0;

	private FundLocTable m_Table;

	private FundLocTableModel m_DataModel;
	/**
	 * Current order; null means the panel is disabled and updateData returns null without
	 * contacting the server.
	 */
	private OrderRecord m_Record;

	/**
	 * Both preference models are shared by the in-table cell editor and the FundLocEditor dialog,
	 * so grantAccess reloads them once for both.
	 */
	private FundPrefModel m_FundModel;
	private LocationPrefModel m_LocationModel;

	/**
	 * Forwards table events to processiiievent: id 1 on selection change, id 2 when an entry is to
	 * be edited.
	 */
	private MultiLocFundTableManager m_TableManager;
	private JScrollPane m_TablePanel;

	private FundLocCellRenderer m_CellRenderer;
	private abstractcelleditor m_CellEditor;

	private JButton m_btnAdd;
	private JButton m_btnDelete;
	private JButton m_btnEdit;
	private JButton m_AddMSGBtn;
	/**
	 * The limit combo uses its own LocationPrefModel, built with different flags from the editors'
	 * m_LocationModel.
	 */
	private JComboBox m_LimitLocation;
	private LocationPrefModel m_Locations;

	/**
	 * Estimated price pushed by setEPrice to every entry and to m_OChanges; null is shown as a
	 * default money value.
	 */
	private EpriceUnit m_EPrice;

	/**
	 * Popup items carry ids 1 (card) and 0 (line); popupAction passes the id straight to
	 * setDisplayMode.
	 */
	private iiipopupmenu m_DisplayChoice;

	private FundLocEditor m_Editor;

	/**
	 * Per-fund copy deltas since the last load or save; created on the first change and reset to
	 * null by initializeData and updateData.
	 */
	private OrderChanges m_OChanges;

	public MultiLocFundPanel() {
		// m_Record is still null here, so setRecord(null) reaches initializeData only through its
		// empty-model test, which leaves the panel disabled.
		initialize();
		setRecord(null);
	}

	/**
	 * Create, initialize and lay out components.
	 */
	public void initialize() {
		// The model must exist before the table, and m_CellRenderer must exist before
		// updateOptions at the end, since updateOptions sets its colors.
		m_DataModel = new FundLocTableModel();

		m_Table = new FundLocTable(m_DataModel);
		m_Table.setAutoCreateColumnsFromModel(true);
		m_Table.getTableHeader().setReorderingAllowed(false);
		m_Table.getTableHeader().setEnabled(true);
		m_Table.enableThisTooltips(false);
		m_Table.setAutoWrap(false);
		// Several rows or boxes can be selected together so deleteSelectedLines can remove them in
		// one call.
		m_Table.getSelectionModel().setSelectionMode(
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		m_FundModel = new FundPrefModel(false);
		m_LocationModel = new LocationPrefModel(false, false);

		if (AppContext.isWebSkin()) {
			m_Table.setupUI();
			m_CellEditor = new SWFundLocCellEditor(m_LocationModel, m_FundModel);
		} else {
			m_CellEditor = new FundLocCellEditor(m_LocationModel, m_FundModel);
		}
		// Editor and renderer are registered by class, so they apply to every column whose class
		// is FundLocData.
		m_Table.setDefaultEditor(FundLocData.class, m_CellEditor);

		m_CellRenderer = new FundLocCellRenderer();
		m_Table.setDefaultRenderer(FundLocData.class, m_CellRenderer);

		m_TablePanel = new JScrollPane(m_Table);
		m_TableManager = new MultiLocFundTableManager(m_Table, m_TablePanel);
		// Lets processiiievent react to selection (id 1) and edit (id 2) events from the manager.
		m_TableManager.addiiieventlistener(this);

		m_btnAdd = computil.getJButton("A&dd");
		m_btnDelete = computil.getJButton("De&lete");
		m_btnEdit = computil.getJButton("Edit Bo&x");
		m_btnAdd.addActionListener(this);
		m_btnDelete.addActionListener(this);
		m_btnEdit.addActionListener(this);

		m_AddMSGBtn = computil.getJButton("Add &Group");
		m_AddMSGBtn.addActionListener(this);

		m_LimitLocation = new SierraJComboBox();
		m_Locations = new LocationPrefModel(true, false);
		m_LimitLocation.setModel(m_Locations);
		// Each combo selection reaches actionPerformed and then doLimitLocation.
		m_LimitLocation.addActionListener(this);

		m_DisplayChoice = new iiipopupmenu();
		m_DisplayChoice.addPopupComponent(m_Table);
		m_DisplayChoice.setKeepPopupInside(true);
		m_DisplayChoice.addMenuItem(new iiimenuitem(m_String.getString("Display Card"), 1));
		m_DisplayChoice.addMenuItem(new iiimenuitem(m_String.getString("Display Line"), 0));
		m_DisplayChoice.addPopupListener(this);

		m_Editor = new FundLocEditor(m_FundModel, m_LocationModel);

		// Placed last because it needs m_CellRenderer; it also sets DEFAULT_DISPLAY before any
		// record is shown.
		updateOptions();
	}

	/**
	 * Set the record for which we are displaying multiple locations/funds
	 *
	 * @param Record the order record
	 */
	public void setRecord(WorkRec Record) {
		// Reloads when the record differs or the model has no list yet; a repeated call with the
		// same loaded record does nothing. initializeData runs before m_Record is reassigned,
		// which is why it is passed the record explicitly; a non-null Record must be an
		// OrderRecord or the cast below fails.
		if (m_Record != Record || m_DataModel.m_Data == null) {
			initializeData(Record);
		}
		if (m_Record != Record) {
			m_Record = (OrderRecord) Record;
			// The display mode resets to the configured default only on a record change, so
			// re-setting the same record keeps the user's chosen view.
			setDisplayMode(DEFAULT_DISPLAY);
		}
	}

	/**
	 * The mode goes to both the manager and the table; the table uses it to decide what Left and
	 * Right keys do.
	 */
	public void setDisplayMode(int nMode) {
		m_TableManager.setDisplayMode(nMode);
		m_Table.setDisplayMode(nMode);
	}

	// iiieventlistener interface
	public void processiiievent(iiievent e) {
		// Manager events: id 1 refreshes the Edit and Delete buttons; id 2 opens the edit dialog
		// for the event's entry.
		if (e.getSource() == m_TableManager) {
			FundLocData data = (FundLocData) e.getData();
			switch (e.getId()) {
				case 1 :
					{
						handleSelect();
						break;
					}
				case 2 :
					{
						// After a confirmed edit, card view moves to the next box, while line view
						// moves to the next row and column 2; focus returns to the panel even
						// after a cancel.
						if (doEdit(data)) {
							if (m_DataModel.getDisplayMode() == 1) {
								m_Table.traverseNextCell(
									m_Table.getSelectedRow(),
									m_Table.getSelectedColumn());
							} else {
								m_TableManager.selectNextRow();
								m_Table.gotoCell(m_Table.getSelectedRow(), 2);
							}
						}
						requestFocus();
						break;
					}
			}
		} else {
			// Entry events: null data or id 2 re-applies the location limit; a FundChange or
			// CopyChange updates m_OChanges. Listeners are told of the change in all these cases.
			if (e.getSource() instanceof FundLocData) {
				Object data = e.getData();
				if (data == null || e.getId() == 2) {
					m_DataModel.reLimit();
				} else {
					if (data instanceof FundChange) {
						saveFundChange((FundChange) data);
					} else {
						if (data instanceof CopyChange) {
							saveCopyChange((CopyChange) data);
							updatePriceInfo();
						}
					}
				}
				fireDataChanged();
			}
		}
	}

	/**
	 * Moves copies between funds: e.g. 3 copies moved from fund A to fund B record A -3 and B +3;
	 * a null side (entry added or cleared) records only the other half. Requires m_Record to be
	 * set when the accumulator is first created.
	 */
	protected void saveFundChange(FundChange FChange) {
		if (FChange == null) {
			return;
		}
		if (m_OChanges == null) {
			m_OChanges = new OrderChanges(m_Record.getRecordID(), m_EPrice);
		}
		if (FChange.getOldFund() != null) {
			m_OChanges.addFundCopies(FChange.getOldFund(), -FChange.getCopiesCount());
		}
		if (FChange.getNewFund() != null) {
			m_OChanges.addFundCopies(FChange.getNewFund(), FChange.getCopiesCount());
		}
	}

	/**
	 * Adds the signed copy change to the entry's fund, e.g. raising an entry from 2 to 5 copies
	 * adds +3.
	 */
	protected void saveCopyChange(CopyChange AChange) {
		if (AChange == null) {
			return;
		}
		if (m_OChanges == null) {
			m_OChanges = new OrderChanges(m_Record.getRecordID(), m_EPrice);
		}

		m_OChanges.addFundCopies(AChange.getFund(), AChange.getChange());
	}

	/**
	 * Re-Copy the edited order location and funds to the server
	 *
	 * @param bStatusO If true, change the status to o
	 * @param bChangeTLOC If true, send the TLOC value
	 * @param bQueuePO If true, queue a purchase order
	 * @param sODate Order purchase order date
	 *
	 * @throws IllegalStateException if the server does not accept the update
	 */
	public OrderChanges updateData(
		boolean bStatusO,
		boolean bChangeTLOC,
		boolean bQueuePO,
		String sODate) {
		if (m_Record == null) {
			return null;
		}

		// Each entry is serialized with toServerString, in model order.
		List serverStrs = new ArrayList();
		for (int i = 0; i < m_DataModel.m_Data.size(); i++) {
			FundLocData fLD = (FundLocData) m_DataModel.m_Data.get(i);
			serverStrs.add(fLD.toServerString());
		}

		String status = null;
		String tloc = null;
		// Status and tloc stay null unless their flags are set; only then are "o" and the
		// selection-list TLOC value sent.
		if (bStatusO) {
			status = "o";
		}
		if (bChangeTLOC) {
			tloc = SelectionListControlPanel.TLOC_VALUE;
		}
		Map resp =
			milpayprotocol.getInstance().saveMultiFundLocList(
				m_Record.getRecordID().getRecordNumber(),
				serverStrs,
				status,
				tloc,
				bQueuePO,
				sODate);

		// Any reply whose status is not "ok", including a missing status, throws before m_OChanges
		// is cleared, so the pending changes survive for a retry.
		if (!"ok".equals(resp.get("status"))) {
			throw new IllegalStateException("Can not update selection list at this time, try again later");
		}
		// On success the accumulated changes go to the caller and the accumulator restarts; the
		// model is rebuilt from the entry list in the same reply.
		OrderChanges OChanges = m_OChanges;
		m_OChanges = null;
		List vData = getDataFromServer(resp);
		m_DataModel.setDataCollection(vData);
		// A locked record is reloaded so its fields reflect what the server saved, and the price
		// is then recomputed from it.
		if (m_Record.isLocked()) {
			m_Record.load(true);
		}
		updateEPrice();
		return OChanges;
	}

	/**
	 * Removes every code from the location and fund variable fields, counting from the location
	 * field when it exists. Removal runs from the last index down, e.g. count 3 removes 2, 1, 0,
	 * so earlier indices do not shift mid-loop.
	 */
	private void clearFundLoc(WorkRec record) {
		FixField LocFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("02"));
		FixField FundFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("12"));
		MultiField LocVarFld = (LocFixFld == null) ? null : FieldUtils.getMultiField(LocFixFld);
		MultiField FundVarFld = (FundFixFld == null) ? null : FieldUtils.getMultiField(FundFixFld);
		if (LocVarFld == null && FundVarFld == null) {
			return;
		}

		int count;
		if (LocVarFld != null) {
			count = LocVarFld.getCodeCount();
		} else {
			count = FundVarFld.getCodeCount();
		}
		for (int i = count - 1; i >= 0; i--) {
			if (LocVarFld != null) {
				LocVarFld.removeCode(i);
			}
			if (FundVarFld != null) {
				FundVarFld.removeCode(i);
			}
		}
	}

	/**
	 * Marks both fixed fields as MULTI, stores the model's total copies in the copies field,
	 * creates variable fields if absent, then writes entry i at position i of both.
	 */
	private void saveMultiAll(WorkRec record) {
		if (record == null) {
			return;
		}
		FixField LocFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("02"));
		FixField FundFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("12"));

		FieldUtils.setContent(LocFixFld, MULTI);
		MultiField LocVarFld = FieldUtils.getMultiField(LocFixFld);
		FixField CopiesFixFld = FieldUtils.getCopiesField(LocFixFld);

		FieldUtils.setContent(FundFixFld, MULTI);
		MultiField FundVarFld = FieldUtils.getMultiField(FundFixFld);

		if (CopiesFixFld != null) {
			int nCopies = m_DataModel.getTotalValue();
			FieldUtils.setContent(CopiesFixFld, String.valueOf(nCopies));
		}

		if (LocVarFld == null) {
			LocVarFld = FieldUtils.createMultiField(LocFixFld);
		}
		if (FundVarFld == null) {
			FundVarFld = FieldUtils.createMultiField(FundFixFld);
		}

		int nCount = m_DataModel.getNumData();
		for (int i = 0; i < nCount; i++) {
			FundLocData currentData = m_DataModel.getDataAt(i);
			addFundLocToFld(currentData, LocVarFld, FundVarFld, i);
		}
	}

	/**
	 * Location becomes MULTI; the fund field gets NONE, replaced by the first entry's fund when
	 * that is non-empty. Needs at least one entry, since getDataAt(0) is dereferenced.
	 */
	private void saveMultiLoc(WorkRec record) {
		if (record == null) {
			return;
		}
		FixField LocFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("02"));
		FixField FundFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("12"));

		FieldUtils.setContent(LocFixFld, MULTI);
		MultiField LocVarFld = FieldUtils.getMultiField(LocFixFld);
		FixField CopiesFixFld = FieldUtils.getCopiesField(LocFixFld);

		FieldUtils.setContent(FundFixFld, NONE);

		if (CopiesFixFld != null) {
			int nCopies = m_DataModel.getTotalValue();
			FieldUtils.setContent(CopiesFixFld, String.valueOf(nCopies));
		}

		FundLocData data = m_DataModel.getDataAt(0);
		String sFund = data.getFund();
		if (sFund != null && sFund.length() > 0) {
			FieldUtils.setContent(FundFixFld, sFund);
		}

		if (LocVarFld == null) {
			LocVarFld = FieldUtils.createMultiField(LocFixFld);
		}

		int nCount = m_DataModel.getNumData();
		for (int i = 0; i < nCount; i++) {
			FundLocData currentData = m_DataModel.getDataAt(i);
			addFundLocToFld(currentData, LocVarFld, null, i);
		}
	}

	/**
	 * Mirror of saveMultiLoc: fund becomes MULTI and the location field takes NONE or the first
	 * entry's location.
	 */
	private void saveMultiFund(WorkRec record) {
		if (record == null) {
			return;
		}
		FixField LocFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("02"));
		FixField FundFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("12"));

		FieldUtils.setContent(LocFixFld, NONE);
		FixField CopiesFixFld = FieldUtils.getCopiesField(LocFixFld);

		FieldUtils.setContent(FundFixFld, MULTI);
		MultiField FundVarFld = FieldUtils.getMultiField(FundFixFld);

		if (CopiesFixFld != null) {
			int nCopies = m_DataModel.getTotalValue();
			FieldUtils.setContent(CopiesFixFld, String.valueOf(nCopies));
		}

		FundLocData data = m_DataModel.getDataAt(0);
		String sLoc = data.getLocation();
		if (sLoc != null && sLoc.length() > 0) {
			FieldUtils.setContent(LocFixFld, sLoc);
		}

		if (FundVarFld == null) {
			FundVarFld = FieldUtils.createMultiField(FundFixFld);
		}

		int nCount = m_DataModel.getNumData();
		for (int i = 0; i < nCount; i++) {
			FundLocData currentData = m_DataModel.getDataAt(i);
			addFundLocToFld(currentData, null, FundVarFld, i);
		}
	}

	/**
	 * Writes only the first entry's location and fund, each as NONE when missing or empty; the
	 * copies field still gets the model's total.
	 */
	private void saveSingleLocAndFund(WorkRec record) {
		if (record == null) {
			return;
		}
		FixField LocFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("02"));
		FixField FundFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("12"));
		FixField CopiesFixFld = FieldUtils.getCopiesField(LocFixFld);
		if (CopiesFixFld != null) {
			int nCopies = m_DataModel.getTotalValue();
			FieldUtils.setContent(CopiesFixFld, String.valueOf(nCopies));
		}

		FundLocData data = m_DataModel.getDataAt(0);
		String sLoc = null, sFund = null;

		if (data != null) {
			sLoc = data.getLocation();
			sFund = data.getFund();
		}

		if (sLoc == null || sLoc.length() <= 0) {
			FieldUtils.setContent(LocFixFld, NONE);
		} else {
			FieldUtils.setContent(LocFixFld, sLoc);
		}

		if (sFund == null || sFund.length() <= 0) {
			FieldUtils.setContent(FundFixFld, NONE);
		} else {
			FieldUtils.setContent(FundFixFld, sFund);
		}
	}

	/**
	 * Writes the entry's code and copy count at the same position in each given field; a null
	 * field is skipped, which lets single-list saves pass null.
	 */
	private void addFundLocToFld(
		FundLocData currentData,
		MultiField LocVarFld,
		MultiField FundVarFld,
		int position) {
		if (currentData == null) {
			return;
		}
		String sCopies = String.valueOf(currentData.getValue());

		if (LocVarFld != null) {
			String sLoc = currentData.getLocation();
			LocVarFld.setCodeCopies(sLoc, sCopies, position);
		}

		if (FundVarFld != null) {
			String sFund = currentData.getFund();
			FundVarFld.setCodeCopies(sFund, sCopies, position);
		}
	}

	private void initializeData(WorkRec record) {
		// Cleared first so a failed or skipped load never shows the previous record's entries.
		m_DataModel.clearModel();

		if (record == null) {
			setEnabled(false);
			m_DataModel.setDataCollection(null);
			return;
		}
		// A new record starts with no pending changes.
		m_OChanges = null;
		FixField LocFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("02"));
		FixField FundFixFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("12"));
		MultiField LocVarFld = null, FundVarFld = null;
		Vector vData = null;
		setEnabled(true);

		if (LocFixFld != null) {
			LocVarFld = FieldUtils.getMultiField(LocFixFld);
		}
		if (FundFixFld != null) {
			FundVarFld = FieldUtils.getMultiField(FundFixFld);
		}

		if (LocVarFld != null && LocVarFld.getCodeCount() > 0) {
			if (FundVarFld != null && FundVarFld.getCodeCount() > 0) {
				vData = getDataFromServer(record);
			} else {
				vData = getDataFromServer(record);
			}
		} else if (FundVarFld != null && FundVarFld.getCodeCount() > 0) {
			// A fund list whose first copy count starts with '%' is treated as a percentage order:
			// nothing is loaded and the panel is disabled. Every other case loads the list from
			// the server.
			if (percentageData(FundVarFld)) {
				dealWithPercentageData();
				vData = null;
			} else {
				vData = getDataFromServer(record);
			}
		} else {
			vData = getDataFromServer(record);
		}
		m_DataModel.setDataCollection(vData);
		// The record is passed explicitly because m_Record still refers to the previous record at
		// this point.
		updateEPrice((OrderRecord) record);
		updatePriceInfo();
	}

	/**
	 * Requests the entry list by record number and parses the reply.
	 */
	private Vector getDataFromServer(WorkRec rec) {
		Map resp =
			milpayprotocol.getInstance().getMultiFundLocList(rec.getRecordID().getRecordNumber());
		return getDataFromServer(resp);
	}

	private Vector getDataFromServer(Map resp) {

		Vector Data = new Vector();
		// The reply's "multifundloc" value is a Vector of entry strings; each becomes a
		// FundLocData with this panel as listener, so its edits reach processiiievent.
		Vector v = (Vector) resp.get("multifundloc");
		for (int i = 0; i < v.size(); i++) {
			FundLocData fldata = new FundLocData((String) v.get(i));
			Data.add(fldata);
			fldata.addiiieventlistener(this);
		}
		return Data;
	}

	private void dealWithPercentageData() {
		statusbar StatusBar = statusbar.getStatusBar(this);
		StatusBar.setMessageTray(
			m_String.getString("This record is a one copy (percentage) order.  It is not editable."));
		// This disable overrides the setEnabled(true) that initializeData performed earlier.
		setEnabled(false);
	}

	/**
	 * Checks only the first copy string: "%50" gives true, "2" false, and null or empty false.
	 */
	private boolean percentageData(MultiField FundVarFld) {
		boolean bRet = false;
		if (FundVarFld != null) {
			String sCopies = FundVarFld.getCopiesStr(0);
			if (sCopies != null && sCopies.length() > 0) {
				bRet = (sCopies.charAt(0) == '%');
			}
		}
		return bRet;
	}

	/**
	 * Also switches model editability; Edit and Delete may later be narrowed again by
	 * handleSelect.
	 */
	public void setEnabled(boolean bValue) {
		super.setEnabled(bValue);
		m_btnAdd.setEnabled(bValue);
		m_btnDelete.setEnabled(bValue);
		m_btnEdit.setEnabled(bValue);
		m_DataModel.setEditable(bValue);
		m_AddMSGBtn.setEnabled(bValue);
	}

	/**
	 * Pairs location code i with fund code i and takes copies from the location field; a
	 * non-numeric count such as "abc" becomes 0. The fund field must have at least as many codes
	 * as the location field.
	 */
	private Vector makeDataMultiLocAndFund(
		FixField LocFixFld,
		FixField FundFixFld,
		MultiField LocVarFld,
		MultiField FundVarFld) {
		Vector vData = new Vector();
		int count = LocVarFld.getCodeCount();
		for (int i = 0; i < count; i++) {
			String sLoc = LocVarFld.getCode(i);
			String sCopies = LocVarFld.getCopiesStr(i);
			int nCopies;

			try {
				nCopies = Integer.valueOf(sCopies).intValue();
			} catch (Exception e) {
				nCopies = 0;
			}

			String sFund = FundVarFld.getCode(i);
			FundLocData currentData = new FundLocData(sLoc, sFund, nCopies);
			currentData.addiiieventlistener(this);
			vData.add(currentData);
		}
		return vData;
	}

	/**
	 * Every location code gets the same fund: the fund field's content, or "none" when that field
	 * is absent.
	 */
	private Vector makeDataMultiLocOnly(
		FixField LocFixFld,
		FixField FundFixFld,
		MultiField LocVarFld) {
		Vector vData = new Vector();
		String sFund;

		if (FundFixFld != null) {
			sFund = FundFixFld.getContent();
		} else {
			sFund = "none";
		}

		int count = LocVarFld.getCodeCount();
		for (int i = 0; i < count; i++) {
			String sLoc = LocVarFld.getCode(i);
			String sCopies = LocVarFld.getCopiesStr(i);
			int nCopies;

			try {
				nCopies = Integer.valueOf(sCopies).intValue();
			} catch (Exception e) {
				nCopies = 0;
			}

			FundLocData currentData = new FundLocData(sLoc, sFund, nCopies);
			currentData.addiiieventlistener(this);
			vData.add(currentData);
		}
		return vData;
	}

	/**
	 * Every fund code gets the same location, from the location field or "none"; copies come from
	 * the fund field.
	 */
	private Vector makeDataMultiFundOnly(
		FixField LocFixFld,
		FixField FundFixFld,
		MultiField FundVarFld) {
		Vector vData = new Vector();
		String sLoc;
		if (LocFixFld != null) {
			sLoc = LocFixFld.getContent();
		} else {
			sLoc = "none";
		}
		int count = FundVarFld.getCodeCount();
		for (int i = 0; i < count; i++) {
			String sFund = FundVarFld.getCode(i);
			String sCopies = FundVarFld.getCopiesStr(i);
			int nCopies;
			try {
				nCopies = Integer.valueOf(sCopies).intValue();
			} catch (Exception e) {
				nCopies = 0;
			}

			FundLocData currentData = new FundLocData(sLoc, sFund, nCopies);
			currentData.addiiieventlistener(this);
			vData.add(currentData);
		}
		return vData;
	}

	/**
	 * Always yields exactly one entry; location and copies come from the location field and its
	 * copies field, and an unparsable copy count stays 0.
	 */
	private Vector makeDataSingleLocAndFund(
		FixField LocFixFld,
		FixField FundFixFld) {
		Vector vData = new Vector();

		String sLoc = "", sFund = "";
		int nCopies = 0;

		if (LocFixFld != null) {
			FixField CopiesFixFld = FieldUtils.getCopiesField(LocFixFld);
			sLoc = LocFixFld.getContent();
			if (CopiesFixFld != null) {
				try {
					nCopies = Integer.parseInt(CopiesFixFld.getContent());
				} catch (Exception e) {
				}
			}
		}

		if (FundFixFld != null) {
			sFund = FundFixFld.getContent();
		}

		FundLocData data = new FundLocData(sLoc, sFund, nCopies);
		data.addiiieventlistener(this);
		vData.add(data);
		return vData;
	}

	protected void addLine() {
		// Stopping the active cell edit first commits it before the model gains a row.
		if (m_Table.isEditing()) {
			m_Table.editingStopped(new ChangeEvent(this));
		}

		// The model already holds the new entry, since it is later looked up by row and removed on
		// cancel; it starts at 1 copy with the "_insert" command.
		FundLocData Data = m_DataModel.makeNewFundLoc();
		Data.setCommand("_insert");
		Data.setEPrice(m_EPrice);

		Data.addiiieventlistener(this);
		Data.setValue(1);
		// In card view the dialog opens at once and a cancel removes the new entry; line view just
		// selects column 2 of its row for in-table editing.
		if (m_DataModel.getDisplayMode() == 1) {
			if (!doEdit(Data)) {
				m_DataModel.removeFundLocData(Data);
			} else {
				int row = m_DataModel.getRowForData(Data);
				int column = m_DataModel.getColumnForData(Data);
				m_TableManager.selectDefaultCell(row, column);
				requestFocus();
			}
		} else {
			int row = m_DataModel.getRowForData(Data);
			m_TableManager.selectDefaultCell(row, 2);
			requestFocus();
		}
	}

	protected void editSelectedCell() {
		m_TableManager.submitCurrentRow();
	}

	/**
	 * False when the panel is disabled, the entry is null or the current user may not edit it;
	 * otherwise the dialog's OK/cancel result.
	 */
	protected boolean doEdit(FundLocData Data) {
		if (!isEnabled() || Data == null) {
			return false;
		}
		if (Data.isEditable(user.getCurrentUser())) {
			return m_Editor.edit(Data, this);
		}
		return false;
	}

	protected void deleteSelectedLines() {
		if (m_Table.isEditing()) {
			m_Table.editingStopped(new ChangeEvent(this));
		}

		// Collects editable entries from the selected cells and deletes them in one call; entries
		// the user may not edit are silently kept.
		int[] rows = m_Table.getSelectedRows();
		int[] columns = m_Table.getSelectedColumns();
		if (rows == null || columns == null) {
			return;
		}

		Vector vDeleteStuffs = new Vector();
		
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			int cnt = columns.length;
			// In line view each row is one entry, so only the first selected column is checked per
			// row; card view checks every selected column.
			if (m_DataModel.getDisplayMode() == 0) {
				cnt = 1;
			}
			for (int j = 0; j < cnt; j++) {
				int column = columns[j];
				if (m_Table.isCellSelected(row, column)) {
					FundLocData element = m_DataModel.getShownDataAt(row, column);

					if (element != null
						&& element.isEditable(user.getCurrentUser())) {
						vDeleteStuffs.add(element);
					}
				}
			}
		}
		m_DataModel.deleteCollection(vDeleteStuffs);
	}

	/**
	 * Delete stays enabled only if every selected cell holds an editable entry; Edit additionally
	 * needs exactly one cell. Example: two editable rows selected leaves Delete on and Edit off.
	 */
	protected void handleSelect() {
		boolean bAllowEdit = true, bAllowDelete = true;
		int[] rows = m_Table.getSelectedRows();
		int[] columns = m_Table.getSelectedColumns();
		if (rows == null
			|| columns == null
			|| rows.length == 0
			|| columns.length == 0) {
			m_btnDelete.setEnabled(false);
			m_btnEdit.setEnabled(false);
			return;
		}
		if (rows.length > 1 || columns.length > 1) {
			bAllowEdit = false;
		}
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			for (int j = 0; j < columns.length; j++) {
				int column = columns[j];
				if (m_Table.isCellSelected(row, column)) {
					FundLocData element = m_DataModel.getShownDataAt(row, column);
					if (element == null
						|| !element.isEditable(user.getCurrentUser())) {
						bAllowEdit = false;
						bAllowDelete = false;
					}
				}
			}
			// Once one cell blocks deletion both buttons are already off, so the remaining rows
			// are skipped.
			if (!bAllowDelete) {
				break;
			}
		}

		m_btnDelete.setEnabled(bAllowDelete && isEnabled());
		m_btnEdit.setEnabled(bAllowEdit && isEnabled());
	}

	/**
	 * Shows the price in the state tray and pushes it to the accumulator and to every entry, so
	 * their total-price values use the same estimate.
	 */
	protected void setEPrice(EpriceUnit Eprice) {
		m_EPrice = Eprice;
		money Money;

		if (m_EPrice != null) {
			Money = m_EPrice.getEPrice();
		} else {
			Money = new money();
		}

		statusbar StatusBar = statusbar.getStatusBar(this);
		StatusBar.setStateTray(m_String.getString("EPrice = " + Money.toString()));

		if (m_OChanges != null) {
			m_OChanges.setEPrice(m_EPrice);
		}

		for (int i = 0; i < m_DataModel.getDataCount(); i++) {
			FundLocData data = m_DataModel.getDataAt(i);
			data.setEPrice(m_EPrice);
		}
	}

	public void updateEPrice() {
		updateEPrice(m_Record);
	}

	private void updateEPrice(OrderRecord Record) {
		setEPrice(FinanceUtil.getEprice(Record));
	}

	/**
	 * Shows "No Change" when there is no accumulator or it reports zero total copies; otherwise
	 * the accumulator's total string.
	 */
	public void updatePriceInfo() {
		// update message bar
		statusbar StatusBar = statusbar.getStatusBar(this);
		if (m_OChanges == null || m_OChanges.getTotalCopies() == 0) {
			StatusBar.setResultsTray(m_String.getString("No Change"));
		} else {
			StatusBar.setResultsTray(m_String.getString("Record Change = " + m_OChanges.getTotalStr()));
		}
	}

	public void clearStatus() {
		// clear status bar
		statusbar StatusBar = statusbar.getStatusBar(this);
		StatusBar.setStateTray("");
		StatusBar.setMessageTray("");
		StatusBar.setResultsTray("");
	}

	/**
	 * The model filters the shown entries by location; an empty string comes from a null combo
	 * selection.
	 */
	public void LimitTo(String sLocation) {
		m_DataModel.setLimitLocation(sLocation);
		updatePriceInfo();
	}

	/**
	 * A nobody user is locked out; permission 197 or 70 grants access; any other user leaves the
	 * current state as it is.
	 */
	public void setAuthorization() {
		user CurrentUser = user.getCurrentUser();
		if (CurrentUser.isNobody()) {
			denyAccess();
		} else if (CurrentUser.hasAuthorization(197)
			|| CurrentUser.hasAuthorization(70)) {
			grantAccess();
		}
	}

	private void grantAccess() {
		setEnabled(true);
		m_Table.setEnabled(true);
		m_FundModel.reloadData();
		m_LocationModel.reloadData();
		m_DisplayChoice.setEnabled(true);
		m_LimitLocation.setEnabled(true);
	}

	private void denyAccess() {
		setEnabled(false);
		m_Table.setEnabled(false);
		m_DisplayChoice.setEnabled(false);
		m_LimitLocation.setEnabled(false);
	}

	/**
	 * Rebuilds the layout from scratch, so repeated calls do not duplicate components.
	 */
	public void pack() {
		removeAll();
		JPanel controlsa = new JPanel();
		controlsa.add(m_btnAdd);
		controlsa.add(m_AddMSGBtn);
		controlsa.add(m_btnDelete);
		controlsa.add(m_btnEdit);

		JPanel controlsb = new JPanel();
		JLabel locationLabel = computil.getJLabelFor("&Limit Location:", m_LimitLocation);
		controlsb.add(locationLabel);
		controlsb.add(m_LimitLocation);

		JPanel mainControls = new JPanel(new BorderLayout());
		mainControls.add(controlsa, BorderLayout.CENTER);
		mainControls.add(controlsb, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(mainControls, BorderLayout.NORTH);
		add(m_TablePanel, BorderLayout.CENTER);
		// A JComboBox selection normally fires its action listeners, so this also resets the
		// location limit to the first item.
		m_LimitLocation.setSelectedIndex(0);
	}

	/**
	 * Add and Delete notify listeners here; Edit and Add Group rely on the entry events or
	 * doTempMulti to do so.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_btnAdd) {
			addLine();
			fireDataChanged();
		} else if (e.getSource() == m_btnDelete) {
			deleteSelectedLines();
			fireDataChanged();
			requestFocus();
		} else if (e.getSource() == m_btnEdit) {
			editSelectedCell();
		} else if (e.getSource() == m_AddMSGBtn) {
			doTempMulti();
		} else if (e.getSource() == m_LimitLocation) {
			doLimitLocation();
		}
	}

	protected void doLimitLocation() {
		Object value = m_Locations.getSelectedValue();
		LimitTo(value != null ? value.toString() : "");
	}

	/**
	 * Uses the stored default group if it resolves; otherwise asks the user, and an OK (0) choice
	 * is stored as the new default so later calls skip the dialog. Cancel leaves g null and
	 * nothing is added.
	 */
	protected void doTempMulti() {
		MultiSelectGroup g = null;
		String defStr = TempMultiSettings.getDefaultGroup();
		if (defStr != null && defStr.length() > 0) {
			g = MultiSelectGroup.getMultiSelectGroup(defStr);
		}
		if (g == null) {
			MSGTableView view = new MSGTableView();
			view.pack();
			milmsgbox msgbox =
				new milmsgbox(
					m_String.getString("Select Multiselection Group"),
					milmsgbox.PLAIN_DIALOG);
			msgbox.addObjElement(view);
			msgbox.setInitFocusElement(view);
			msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
			msgbox.addOptButton("&Cancel");
			int val = ((Integer) msgbox.showDialog(this)).intValue();
			if (val == 0) {
				g = view.getSelectedGroup();
				if (g != null) {
					TempMultiSettings.setDefaultGroup(g.getName());
				}
			}
		}
		if (g != null) {
			FundLocData firstData = null;
			List templates = g.getTemplates();
			for (int i = 0; i < templates.size(); i++) {
				MultiSelectGroup.Template t =
					(MultiSelectGroup.Template) templates.get(i);
				// Each template becomes an "_insert" entry with the template's copies; templates
				// the user may not edit are dropped, and the first added entry is selected.
				FundLocData data =
					new FundLocData(t.getLocation(), t.getFund(), 0);
				data.setCommand("_insert");
				if (data.isEditable(user.getCurrentUser())) {
					data.addiiieventlistener(this);
					data.setEPrice(m_EPrice);
					data.setValue(t.getCopies());
					m_DataModel.addFundLocData(data);
					if (firstData == null) {
						firstData = data;
					}
				}
			}
			fireDataChanged();
			if (firstData != null) {
				int row = m_DataModel.getRowForData(firstData);
				int column = m_DataModel.getColumnForData(firstData);
				m_TableManager.selectDefaultCell(row, column);
				requestFocus();
			}
		}
	}

	public void popupAction(popupevent e) {
		setDisplayMode(e.getID());
	}

	///////////////////////////////////////////////////////////////////////////////
	// EVENT LISTENER HANDLING
	///////////////////////////////////////////////////////////////////////////////

	public void fireDataChanged() {
		fireAction(new ActionEvent(this, DATA_CHANGED, "", 0));
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * The listener array holds (class, listener) pairs, hence the step of 2; walking from the end
	 * notifies the most recently added listener first.
	 */
	public void fireAction(ActionEvent e) {
		ActionListener tl = null;
		Object[] listenerArray = listenerList.getListenerList();
		for (int i = listenerArray.length - 2; i >= 0; i -= 2) {
			if (listenerArray[i] == ActionListener.class) {
				tl = (ActionListener) listenerArray[i + 1];
				tl.actionPerformed(e);
			}
		}
	}

	/**
	 * Any stored mode other than "line" selects card view, e.g. "card" gives 1; a missing option
	 * defaults to "line" and gives 0. The change affects all panels on their next record change.
	 */
	public void updateOptions() {
		loginOptions managerOption = optionscache.getInstance();
		String sDisplayMode = managerOption.getValue(OptionKey.SELECTION_DISPLAY_MODE, "line");
		if (sDisplayMode != null && !sDisplayMode.equals("line")) {
			DEFAULT_DISPLAY = 1;
		} else {
			DEFAULT_DISPLAY = 0;
		}

		m_CellRenderer.setColors(optionscache.getInstance());
	}

	/**
	 * Add current printable data to the list supplied to this method.
	 * Data is added in the form of a List of Vector objects. Each internal
	 * Vector is a row of data.
	 * @param prtData the <code>List</code> to add printable data to
	 */
	public void addPrintData(List prtData) {
		money Money;

		if (m_EPrice != null) {
			Money = m_EPrice.getEPrice();
		} else {
			Money = new money();
		}
		Vector vData = new Vector(2);
		vData.add(m_String.getString("Order EPrice : "));
		vData.add(Money.toString());
		prtData.add(vData);

		vData = new Vector(2);

		if (m_OChanges == null || m_OChanges.getTotalCopies() == 0) {
			vData.add(m_String.getString("No Value Change"));
		} else {
			vData.add(m_String.getString("Record Change: "));
			vData.add(m_OChanges.getTotalStr());
		}

		prtData.add(vData);

		switch (m_DataModel.getDisplayMode()) {
			case 0 :
				addLineData(prtData);
				break;
			case 1 :
				addCardData(prtData);
				break;
		}
	}

	/**
	 * Headers start at column 1; each row prints its 1-based number, location, fund, copies and
	 * total price, taken from the entry in column 0.
	 */
	private void addLineData(List prtData) {
		Vector vData = new Vector(m_DataModel.getColumnCount() - 1);
		for (int i = 1; i < m_DataModel.getColumnCount(); i++) {
			vData.add(m_DataModel.getColumnName(i));
		}
		prtData.add(vData);
		for (int i = 0; i < m_DataModel.getRowCount(); i++) {
			FundLocData Data =
				m_DataModel.getShownDataAt(i, 0);
			vData = new Vector();
			vData.addElement(String.valueOf(i + 1));
			vData.addElement(Data.getLocation());
			vData.addElement(Data.getFund());
			vData.addElement(String.valueOf(Data.getValue()));
			vData.addElement(Data.getTotalPriceValue());
			prtData.add(vData);
		}

	}

	/**
	 * Each table row becomes five print rows: an underline separator behind a blank cell, then
	 * labeled location, fund, copies and total-price rows. Empty boxes are skipped, so a last row
	 * with 2 of 3 boxes filled prints 2 values after each label.
	 */
	private void addCardData(List prtData) {
		int nBoxesPerRow = m_DataModel.getColumnCount();
		for (int i = 0; i < m_DataModel.getRowCount(); i++) {
			Vector vData = new Vector(nBoxesPerRow);
			vData.addElement("          ");
			for (int j = 0; j < nBoxesPerRow; j++) {
				vData.addElement("__________");
			}
			prtData.add(vData);

			vData = new Vector(nBoxesPerRow);
			vData.add(FundLocCellRenderer.LOCATION);
			for (int j = 0; j < nBoxesPerRow; j++) {
				FundLocData Data = m_DataModel.getShownDataAt(i, j);
				if (Data != null) {
					vData.add(Data.getLocation());
				}
			}
			prtData.add(vData);

			vData = new Vector(nBoxesPerRow);
			vData.add(FundLocCellRenderer.FUND);
			for (int j = 0; j < nBoxesPerRow; j++) {
				FundLocData Data = m_DataModel.getShownDataAt(i, j);
				if (Data != null) {
					vData.add(Data.getFund());
				}
			}
			prtData.add(vData);

			vData = new Vector(nBoxesPerRow);
			vData.add(FundLocCellRenderer.COPIES);
			for (int j = 0; j < nBoxesPerRow; j++) {
				FundLocData Data = m_DataModel.getShownDataAt(i, j);
				if (Data != null) {
					vData.add(String.valueOf(Data.getValue()));
				}
			}
			prtData.add(vData);

			vData = new Vector(nBoxesPerRow);
			vData.add(FundLocCellRenderer.TOTAL_PRICE);
			for (int j = 0; j < nBoxesPerRow; j++) {
				FundLocData Data = m_DataModel.getShownDataAt(i, j);
				if (Data != null) {
					vData.add(Data.getTotalPriceValue());
				}
			}
			prtData.add(vData);
		}
	}

	// class exit handling
	public boolean exit() {
		// Commits any active cell edit, empties the model, tells the server the record's list is
		// closed and drops the record; it always allows the exit.
		if (m_Table.isEditing()) {
			m_Table.editingStopped(new ChangeEvent(this));
		}
		m_DataModel.clearModel();

		if (m_Record != null) {
			milpayprotocol.getInstance().closeMultiFundLocList(m_Record.getRecordID().getRecordNumber());
			m_Record = null;
		}
		clearStatus();
		return true;
	}

	/**
	 * With no entries focus goes to Add; otherwise the manager picks its default cell, given -1,
	 * -1 for no specific position.
	 */
	public void requestFocus() {
		if (m_DataModel.getRowCount() == 0) {
			m_btnAdd.requestFocus();
		} else {
			m_TableManager.selectDefaultCell(-1, -1);
			m_Table.requestFocus();
		}
	}

	/**
	 * Modal editing form for one entry: location and fund pick lists, a numeric copies field and a
	 * read-only total price.
	 */
	private class FundLocEditor
		extends iiipanel
		implements DocumentListener {

		private FundPrefModel m_FundDataModel;
		private LocationPrefModel m_LocationDataModel;

		private FundLocData m_CurrentData = null;

		private SierraPopField m_FundEditor;
		private SierraPopField m_LocationEditor;
		private iiitextfield m_CopiesEditor;

		private JTextField m_PriceField;

		/**
		 * Copies before the dialog opened; copy edits reach the entry as they are typed, so cancel
		 * restores this value.
		 */
		private int m_nOldValue;

		public FundLocEditor(
			FundPrefModel FundDataModel,
			LocationPrefModel LocationDataModel) {
			m_FundDataModel = FundDataModel;
			m_LocationDataModel = LocationDataModel;

			if (AppContext.isWebSkin()) {
				m_FundEditor = new SWPopField();
				m_LocationEditor = new SWPopField();
			} else {
				m_FundEditor = new PopField();
				m_LocationEditor = new PopField();
			}

			m_CopiesEditor = new iiitextfield();
			iiidefaultstyleddocument document =
				(iiidefaultstyleddocument) m_CopiesEditor.getDocument();
			// Digits only, at most 5 characters (up to 99999); each insertion or removal updates
			// the entry's copies and the price field.
			document.setNumericInputOnlyMode(true);
			document.addDocumentListener(this);
			document.setMaxLength(5);

			m_PriceField = new SierraJTextField();
			
			pack();
		}

		public void pack() {
			removeAll();
			this.setLayout(new GridLayout(4, 2));
			JLabel label;

			label = computil.getJLabelFor("&Location: ", m_LocationEditor.asComponent());
			add(label);
			add(m_LocationEditor.asComponent());

			label = computil.getJLabelFor("&Fund: ", m_FundEditor.asComponent());
			add(label);
			add(m_FundEditor.asComponent());

			label = computil.getJLabelFor("Co&pies: ", m_CopiesEditor);
			add(label);
			add(m_CopiesEditor);

			label = computil.getJLabel("Total Price: ");
			add(label);
			add(m_PriceField);
			m_PriceField.setEnabled(false);
			
			this.setPreferredSize(new Dimension(500, 100));
		}

		public void requestFocus() {
			m_LocationEditor.asComponent().requestFocus();
		}

		public boolean edit(FundLocData data, Component parent) {
			m_CurrentData = data;
			if (m_CurrentData == null) {
				return false;
			}

			// Stops any in-table edit so the cell editor and the dialog do not change the entry at
			// the same time.
			m_CellEditor.cancelCellEditing();
			int index;

			index = m_LocationDataModel.getIndexOf(m_CurrentData.getLocation());
			m_LocationEditor.setModel(m_LocationDataModel, index);

			index = m_FundDataModel.getIndexOf(m_CurrentData.getFund());
			m_FundEditor.setModel(m_FundDataModel, index);

			m_nOldValue = m_CurrentData.getValue();
			// Replacing the text removes the old digits and then inserts the new ones, so the
			// entry can pass through 0 copies before returning to m_nOldValue.
			m_CopiesEditor.setText(String.valueOf(m_nOldValue));
			m_PriceField.setText(m_CurrentData.getTotalPriceValue());
			
			milmsgbox Editor =
				new milmsgbox(
					"Edit Fund and Location Entry",
					milmsgbox.OKORCANCEL_DIALOG);

			Editor.addObjElement(this);
			Editor.setInitFocusElement(this);
			Integer result = (Integer) Editor.showDialog(parent);
			// OK (0) stores the chosen location and fund and redraws the table; cancel restores
			// only the copies, since location and fund were not yet written.
			if (result.intValue() == 0) {
				m_CurrentData.setLocation(m_LocationEditor.getSelectedCode());
				m_CurrentData.setFund(m_FundEditor.getSelectedCode());
				m_DataModel.fireTableDataChanged();
				return true;
			} else {
				m_CurrentData.setValue(m_nOldValue);
				return false;
			}
		}

		/**
		 * Empty or unparsable text sets 0 copies, e.g. "" gives 0 and "12" gives 12; the price
		 * field is recomputed from the entry.
		 */
		private void updateValue() {
			int newValue = 0;
			try {
				String sValue = m_CopiesEditor.getText();
				newValue = Integer.parseInt(sValue);
			} catch (Exception e) {
			}
			m_CurrentData.setValue(newValue);
			m_PriceField.setText(m_CurrentData.getTotalPriceValue());
		}

		public void changedUpdate(DocumentEvent e) {
		}
		public void insertUpdate(DocumentEvent e) {
			updateValue();
		}
		public void removeUpdate(DocumentEvent e) {
			updateValue();
		}
	}

	private class FundLocTable
		extends editable {

		private int m_nDisplayMode = 0;

		public FundLocTable(TableModel dm) {
			super(dm);
		}

		public void setDisplayMode(int nMode) {
			m_nDisplayMode = nMode;
		}

		/**
		 * In card view only Right and Left are handled, moving between boxes, and other commands
		 * are ignored; line view passes every command to the base table. A null command does
		 * nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			int currentRow = getSelectedRow();
			int currentColumn = getSelectedColumn();
			String sAction = e.getActionCommand();

			if (sAction == null) {
				return;
			}

			// in card mode, left/right move between boxes
			if (m_nDisplayMode == 1) {
				if (sAction.equals("Right")) {
					traverseNextCell(currentRow, currentColumn);
				} else if (sAction.equals("Left")) {
					traversePreviousCell(currentRow, currentColumn);
				}
			} else {
				super.actionPerformed(e);
			}
		}
	}

	public OrderRecord getOrderRecord() {
		return m_Record;
	}
}

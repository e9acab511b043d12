package com.taltalix.nr.page;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.EOFactory;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.computil;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiiutils;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRJournalInfo;
import com.taltalix.nr.NRPatronInfo;
import com.taltalix.nr.NRPickupConfigInfo;
import com.taltalix.nr.NRPickupConfigInfo.DELIVERY_PREF;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.nr.page.NRPagedListInfo.ERMFields;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.print.attribute.ForceWrap;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.queue.TemplateOutputQueue;
import com.taltalix.print_templates.queue.TemplateOutputQueueFactory;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.record.RecordType;
import com.taltalix.statusbar;
import com.taltalix.uipropertychangelistener;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.AccessException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.attribute.DocAttributeSet;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

/**
 * Displays paged list data and prints paging slips for the selected list entries.
 */
public class NRPageRequestsPanel extends iiipanel {

	private static final milstring m_String = milstring.getInstance();

	private static final String CALL_NUM = "CallNum";

	private static final String CALLNUM = m_String.getString("CALL NUMBER");

	private static final String CENTRAL = m_String.getString("CENTRAL RECORD");

	private static final String DATABASE_ACCESS_FAILED = m_String.getString("DATABASE ACCESS FAILED!");

	private static final String ERMDATA = "ERMData";

	/**
	 * Holds the label in front of the ERM fields.
	 */
	private static final String ERM_LICENSE_FIELDS = m_String.getString("ERM LICENSE FIELDS");

	private static final String HOLDINGS = m_String.getString("HOLDINGS");

	private static final String HOLDINGS_LC = "Holdings";

	private static final String HOLDINGS_INFO = m_String.getString("HOLDINGS INFORMATION");

	private static final String LOCATION = "Location";

	private static final String CLN_SP = ": ";

	private static final String FAX = m_String.getString("Fax");

	private static final String FAILED_TO_ACCESS_DATABASE = m_String.getString("Failed to access the Article Reach database.");

	private static final String FAILED_TO_CONNECT = m_String.getString("FAILED TO CONNECT!");

	private static final String FAILED_TO_CONNECT_TO = m_String.getString("Failed to connect to the central server.");

	private static final String KEEP_REPRINT_SETTING = m_String.getString("Do not warn me again.");

	private static final String LAST_UPDATE_TIME = m_String.getString("Refreshed");

	private static final String LOCAL = m_String.getString("Local");

	private static final String MAIL = m_String.getString("Mail");

	private static final String NRERROR = m_String.getString("Error");

	private static final String PASS = m_String.getString("Pass");

	private static final String PRINT_ALL_MSG = m_String.getString("Reprint previously printed requests?");

	private static final String PRINT_CANCELLED = m_String.getString("cancelled.");

	private static final String PRINT_FAILED = m_String.getString("Print process stopped at request id");

	private static final String PRINT_INTERRUPTED = m_String.getString("Print interrupted");

	private static final String PRINT_QUEUE_FAILURE = m_String.getString("FAILED TO QUEUE FOR PRINTING");

	private static final String PRINT_QUEUE_REQUEST_LIST = m_String.getString("The following requests failed to queue for printing:\n");

	private static final String PRINT_STATUS = m_String.getString("Print Status");

	private static final String PRINT_STATUS_MSG = m_String.getString("Print successful?");

	private static final String PRINT_TRYAGAIN = m_String.getString("Print status is not updated.");

	private static final String PRINT_UPDATE_FAILED = m_String.getString("Print status update to server failed");

	private static final String REQUEST_TOTAL = m_String.getString("Total requests");

	private static final String SCAN = m_String.getString("Electronic");

	private static final String SITES_PAGED = m_String.getString("(%s of %s sites paged)");

	private static final String SP = " ";

	/**
	 * Separator used in the paging slip legend.
	 */
	private static final String SPC_5 = "     ";

	private static final String WARNING = m_String.getString("Warning");

	/**
	 * Represents the column number where the print column is located.
	 */
	private static final int PRINT_ORD = NRPageRequestsTableModel.TABLE_COLUMN.PRINT.ordinal();

	/**
	 * Default automatic refresh time in minutes
	 */
	private static final int REFRESH_DFLT = 30;

	private static final int REQID_ORD = NRPageRequestsTableModel.TABLE_COLUMN.REQUEST_ID.ordinal();

	/**
	 * Represents the column number where the automatic row number is located.
	 */
	private static final int ROWNUM_ORD = NRPageRequestsTableModel.TABLE_COLUMN.ROW_NUMBER.ordinal();

	protected static String getCallnum() {
		return CALLNUM;
	}

	protected static String getCentral() {
		return CENTRAL;
	}

	protected static String getErmLicenseFields() {
		return ERM_LICENSE_FIELDS;
	}

	protected static String getFax() {
		return FAX;
	}

	protected static String getHoldings() {
		return HOLDINGS;
	}

	protected static String getHoldingsInfo() {
		return HOLDINGS_INFO;
	}

	protected static String getLocal() {
		return LOCAL;
	}

	protected static String getMail() {
		return MAIL;
	}

	protected static String getPass() {
		return PASS;
	}

	protected static String getScan() {
		return SCAN;
	}

	/**
	 * Initializes the data set of the paged list entry if it has not been set yet.
	 * @param oPagedListInfo info for a record/paged list
	 * @return true if the data is available, false if initialization failed
	 */
	private static boolean initializePagedListData(NRPagedListInfo oPagedListInfo) {
		boolean rt = true;

		if (!oPagedListInfo.isDataSet()) {
			try {
				oPagedListInfo.initDataSet();
			}
			catch (IllegalArgumentException e) {
				iiilog.sysprint(e.getMessage());

				rt = false;
			}
		}

		return rt;
	}

	public static void loadTableShowProgress(Frame fr, NRPageRequestsPanel nrp) {
		nrp.loadTableShowProgress(fr);
	}

	private static void nrPageRequestAddCopyright(Map<String, Object> mps, List<String> vPagedCopyright) {
		int i = 0;

		if (vPagedCopyright != null) {
			for (String s : vPagedCopyright) {
				if (s == null) {
					return;
				}

				mps.put("Copyright" + ++i, s);
			}
		}
	}

	private static void nrPageRequestAddHoldings(Map<String, Object> mps, NRPagedListInfo oPagedListInfo) {
		if (NRPageRequestsPanel.initializePagedListData(oPagedListInfo)) {
			mps.put(LOCATION, oPagedListInfo.getBranchName());
			mps.put(CALL_NUM, oPagedListInfo.getCallNum());
			mps.put(HOLDINGS_LC, oPagedListInfo.getHoldingsID());
		}
	}

	private transient boolean m_bReprintWarning = true;

	private transient JScrollPane m_ScrollPane;

	private transient Timer m_Timer;

	private final transient NRPageRequestsTableModel m_TableModel = new NRPageRequestsTableModel();
	private final transient BasicTable m_Table = new BasicTable(m_TableModel) {
		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			sizeColumnsToFit(-1);
		}
	};

	public NRPageRequestsPanel() {
		m_Table.setRowHeightResizable(false);

		m_Table.getColumnModel().getColumn(ROWNUM_ORD).setCellRenderer(new NRAutoNumberCellRenderer());

		m_Table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_Table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() >= 2) {
					showEntryDetails();
				}
			}
		});

		// print column renderer
		TableColumn printedCol = m_Table.getColumnModel().getColumn(PRINT_ORD);
		SierraDefaultTableCellRenderer renderer = new SierraDefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		printedCol.setCellRenderer(renderer);

		uipropertychangelistener uiListen = new uipropertychangelistener(m_Table);
		UIManager.addPropertyChangeListener(uiListen);
	}

	private void addElements(List<RowInfo> vSelectedRowInfo, int element) {
		String sReqID = (String)getTableModel().getValueAt(element, REQID_ORD);

		vSelectedRowInfo.add(new RowInfo(sReqID, element));
	}

	private Object addERMData(DataSourceFactory dsf, NRPagedListInfo oPagedListInfo) {
		List<Map> lso = new ArrayList<Map>();
		List<ERMFields> ERMList = oPagedListInfo.getERMFields();
		int j = 0;

		if (ERMList == null) {
			return null;
		}

		int nCount = ERMList.size();

		while (j < nCount) {
			ERMFields erm = ERMList.get(j);

			if (erm.getData().trim().isEmpty()) {
				++j;

				continue;
			}

			int nRecNum = erm.getLRecNum();

			AtomicInteger ai = new AtomicInteger(j);

			Map<String, Object> mps = new HashMap<String, Object>();

			mps.put("ResourceCount", Integer.toString(j));
			mps.put("LicenseLabel", RecordType.LICENSE.getRawDisplay());
			mps.put("LicenseRecord", Integer.toString(nRecNum));

			Object ermobj = addFieldData(dsf, ERMList, ai, nCount, nRecNum);

			if (ermobj != null) {
				mps.put("FieldData", ermobj);
				lso.add(mps);
			}

			j = ai.get();
		}

		return dsf.getDataSource(lso, null).getData();
	}

	private void addERMData(List<ERMFields> ERMList, List<?> prtData) {
		int nLastRecNum = -1;

		for (ERMFields erm : ERMList) {
			nLastRecNum = appendERMFields(erm, nLastRecNum, prtData);
		}
	}

	private Object addFieldData(DataSourceFactory dsf, List<ERMFields> ERMList, AtomicInteger ai, int nCount,
							  int nRecNum) {
		List<Map> lso = new ArrayList<Map>();
		int j = ai.get();
		ai.set(0);

		ERMFields erm = ERMList.get(j);

		while (erm != null && erm.getLRecNum() == nRecNum) {
			String sData = erm.getData().trim();

			if (!sData.isEmpty()) {
				Map<String, String> mps = new HashMap<String, String>();

				mps.put("ERMLabel", erm.getLabel());
				mps.put("ERMField", sData);
				lso.add(mps);
			}

			erm = ++j < nCount ? ERMList.get(j) : null;
		}

		ai.getAndAdd(j);

		return lso.isEmpty() ? null : dsf.getDataSource(lso, null).getData();
	}

	protected void addHoldings(List<NRPagedListInfo> vPagedListInfo, List<?> prtData) {
		int nPagedCount = vPagedListInfo.size();

		milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
		milprinter.addLeftJustifiedLine(NRPageRequestsPanel.getHoldingsInfo(), prtData);

		for (int i = 0; i < nPagedCount; ++i) {
			NRPagedListInfo oPagedListInfo = vPagedListInfo.get(i);

			if (NRPageRequestsPanel.initializePagedListData(oPagedListInfo)) {
				milprinter.addLeftJustifiedLine(NRPageRequestsPanel.getCentral() + CLN_SP
												+ "b" + oPagedListInfo.getBibID()
												+ "        " + NRPageRequestsPanel.getLocal()
												+ NRPageRequestsPanel.CLN_SP + oPagedListInfo.getLocalID(), prtData);
				addLine(oPagedListInfo.getBranchName(), NRShared.LOCATION, prtData);
				addLine(oPagedListInfo.getCallNum(), NRPageRequestsPanel.getCallnum(), prtData);
				addLine(oPagedListInfo.getHoldingsID(), NRPageRequestsPanel.getHoldings(), prtData);

				List<ERMFields> ERMList = oPagedListInfo.getERMFields();

				if (ERMList != null && !ERMList.isEmpty()) {
					addERMData(ERMList, prtData);
				}

				if (i < nPagedCount - 1) {
					milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				}
			}
		}
	}

	protected void addLine(String sLine, String sCaption, List<?> prtData) {
		if (sLine != null) {
			milprinter.addLeftJustifiedLine(sCaption + NRPageRequestsPanel.CLN_SP + sLine, prtData);
		}
	}

	public void addListSelectionListener(ListSelectionListener l) {
		ListSelectionModel lsm = m_Table.getSelectionModel();
		lsm.addListSelectionListener(l);
	}

	protected String addPagedLocations(String sPagedLocations, String sListPos, String sListTotal, boolean bAddCaption) {
		if (sPagedLocations == null || sPagedLocations.trim().isEmpty()) {
			return "";
		}

		String sDataStr = bAddCaption ? NRShared.PAGEDLIST + NRPageRequestsPanel.CLN_SP + sPagedLocations : sPagedLocations;
		StringBuilder sPagedData = new StringBuilder(sDataStr);
		int nCurrentPagedPos = sPagedData.indexOf("\u0001");

		if (nCurrentPagedPos >= 0) {
			sPagedData.replace(nCurrentPagedPos, nCurrentPagedPos + 1, ">>");
			sPagedData.insert(nCurrentPagedPos + 7, "<<");
		}

		if (!"-1".equals(sListPos)) {
			sPagedData.append("  " + String.format(NRPageRequestsPanel.SITES_PAGED, sListPos, sListTotal));
		}

		return sPagedData.toString();
	}

	protected void addPages(String sStartPage, String sEndPage, String sCaption, List<?> prtData) {
		if (sStartPage != null || sEndPage != null) {
			addLine((sStartPage == null ? NRPageRequestsPanel.SP : sStartPage) + "-" + (sEndPage == null ? "" : sEndPage),
					sCaption, prtData);
		}
	}

	private int appendERMFields(ERMFields erm, int nLastRecNum, List<?> prtData) {
		int nLRecNum = nLastRecNum;
		String sData = erm.getData();

		if (sData != null && !sData.trim().isEmpty()) {
			nLRecNum = erm.getLRecNum();

			if (nLastRecNum != nLRecNum && nLRecNum != 0) {
				if (nLastRecNum != -1) {
					milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				}

				milprinter.addLeftJustifiedLine(
					NRPageRequestsPanel.getErmLicenseFields() + " .l" + Integer.toString(nLRecNum) + ":", prtData);
			}

			milprinter.addLeftJustifiedLine(erm.toString(), prtData);
		}

		return nLRecNum;
	}

	private List<RowInfo> checkEntries(List<RowInfo> vPrintEntries) {
		List<RowInfo> vEntriesNotPrinted = new ArrayList<RowInfo>();
		List<RowInfo> vEntriesPrinted = new ArrayList<RowInfo>();
		List<List<String>> vPrintStatus = null;

		if (m_bReprintWarning) {
			UpdateRequestsTask task = new UpdateRequestsTask(vPrintEntries, UPDATE_TASK.NR_PRINT_STATUS_TASK);

			NRShared.setDialogTask(getTopLevelFrame(), task);
			vPrintStatus = task.getPrintedStatus();

			int nSize = vPrintStatus == null ? 0 : vPrintStatus.size();

			if (vPrintStatus != null && nSize == vPrintEntries.size()) {
				int i = 0;
				Collections.sort(vPrintEntries);
				Collections.sort(vPrintStatus, new RequestIDComparator());

				for (RowInfo ri : vPrintEntries) {
					int nPrintStatus = Integer.parseInt(vPrintStatus.get(i++).get(1));

					(nPrintStatus == 1 ? vEntriesPrinted : vEntriesNotPrinted).add(ri);
				}

				if (!vEntriesPrinted.isEmpty()) {
					// user has previously printed at least one of the selected requests

					// setup check box before the fact
					final JCheckBox noWarn = computil.getJCheckbox(KEEP_REPRINT_SETTING);
					noWarn.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							setReprintWarning(!noWarn.isSelected());
						}
					});
					noWarn.setSelected(false);

					// aim here is to not warn users who wish to reprint after the first warning
					milmsgbox printOptions = new milmsgbox(WARNING, milmsgbox.YESNOCL_DIALOG);

					printOptions.addMessage(PRINT_ALL_MSG);
					printOptions.setInitFocusButton(-1);
					printOptions.addObjElement(noWarn);

					int result = (Integer)printOptions.showDialog(this);

		            switch (result) {
					case -2:
						vEntriesNotPrinted = null;

						break;
					case -1:
						if (vEntriesNotPrinted.isEmpty()) {
							// all selected entries have been printed, this request is a no-op
							vEntriesNotPrinted = null;
						}

						break;
					case 0:
						// do everything
						vEntriesNotPrinted = vPrintEntries;

						break;
					default:
						break;
					}
				}
			}
		}
		else {
			vEntriesNotPrinted = vPrintEntries;
		}

		if (vEntriesNotPrinted == null && !vEntriesPrinted.isEmpty()) {
			updatePrintStatus(vEntriesPrinted);
		}

		return vEntriesNotPrinted;
	}

	public void clearSeletedRows() {

	    m_Table.clearSelection();

    }

	private void createAutoRefreshTimer(String optionValue, NamedAction refreshAction) {
		int nRefreshRateInMinutes = REFRESH_DFLT;

		// minutes as an integer value starting at the third character
		try {
			nRefreshRateInMinutes = Integer.parseInt(optionValue.substring(2));
		}
		catch (NumberFormatException e) {
			nRefreshRateInMinutes = 0; // resolves input of "aab" as a user entry
		}

		// must be greater than zero for the timer to start
		if (nRefreshRateInMinutes > 0) {
			// timer measures milliseconds, so convert rate from minutes to milliseconds
			m_Timer = new Timer(1000 * 60 * nRefreshRateInMinutes, refreshAction);
			m_Timer.start();
		}
	}

	public void doPrint(boolean bIsPagingSlip) {
		List<RowInfo> vEntries = getSelectedRows(true);
		List<RowInfo> vPrintEntries = bIsPagingSlip ? checkEntries(vEntries) : vEntries;

		String sReqId = "";

		if (vPrintEntries != null) {
			int i = 0;
			List<String> vPagedCopyright = bIsPagingSlip ? NRSystemConfigInfo.getPagedCopyright() : null;
			milprintable[] mps = new milprintable[vPrintEntries.size()];

			for (RowInfo ri : vPrintEntries) {
				sReqId = ri.getReqId();

				NRPageRequestInfo oRequestInfo = getTableModel().getRowAt(ri.getReqIndex());

				if (sReqId.equals(oRequestInfo.getRequestID())) {
					mps[i] = printSinglePage(oRequestInfo, vPagedCopyright, bIsPagingSlip);

					if (mps[i] == null) {
						if (bIsPagingSlip) {
							showWarning(sReqId);
						}

						return;
					}

					++i;
				} else {
					if (bIsPagingSlip) {
						showWarning(sReqId);
					}

					return;
				}
			}

			PrintDoc pDoc = new PrintDoc(mps);

			pDoc.setPageNumbering(false);

			DocAttributeSet attrs = pDoc.getAttributes();

			attrs.add(new FontSize(10));
			attrs.add(ForceWrap.TRUE);

			if (milprinter.getStandardPrinter().print(pDoc, true)) {
				if (bIsPagingSlip) {
					nrPageRequestUpdatePrintStatus(vPrintEntries);
				}
			}
			else {
				if (bIsPagingSlip) {
					showWarning(sReqId);
				}
			}
		}
	}

	public void doSpiffyPrint(OutputType outputtype) {
		List<RowInfo> vPrintEntries = checkEntries(getSelectedRows(true));

		if (vPrintEntries == null) {
			return;
		}

		DataSourceFactory dsf = DataSourceFactory.getImplementation();
		ArrayList list = new ArrayList();
		TemplateOutputQueue queue = TemplateOutputQueueFactory.getImplementation().createQueue(list);
		String sReqId = "";
		int nEntries = vPrintEntries.size();
		List<String> r = new ArrayList<String>(nEntries);

		for (RowInfo ri : new ArrayList<RowInfo>(vPrintEntries)) {
			NRPageRequestInfo oRequestInfo = getTableModel().getRowAt(ri.getReqIndex());
			sReqId = ri.getReqId();

			if (sReqId.equals(oRequestInfo.getRequestID())) {
				List<Map> mps = hashMapPut(dsf, sReqId, oRequestInfo);

				if (mps != null) {
					if (AppContext.isWebSkin()) {
						PrintTemplatesGuiUtils.print(getTopLevelFrame(), outputtype, dsf.getDataSource(mps, null), null,
													 null, null);
					} else {
						TemplateFamily family = PrintTemplatesGuiUtils.findSelectedTemplateFamily(getTopLevelFrame(),
																								  outputtype);

						if (family == null) {
							return;
						}

						OutputTemplate template = family.findMatchingPhysicalTemplate(null, null, null);

						if (template == null) {
							return;
						}

						QueuedPrintJob qpj = template.print(dsf.getDataSource(mps, null));

						if (qpj == null) {
							vPrintEntries.remove(ri);
							r.add(sReqId);
						} else {
							queue.add(qpj);
						}
					}
				}
			} else {
				showWarning(sReqId);

				return;
			}
		}

		if (AppContext.isWebSkin()) {
			// in the web skin each request has already been printed directly
			return;
		}

		if (!r.isEmpty()) {
			// nothing could be queued
			if (r.size() == nEntries) {
				showWarning(sReqId);

				return;
			}
			else {
				showQueueWarning(r);
			}
		}

		if (PrintTemplatesGuiUtils.print(getTopLevelFrame(), outputtype, queue)) {
			nrPageRequestUpdatePrintStatus(vPrintEntries);
		}
		else {
			showWarning(sReqId);
		}
	}

	/**
	 * Finds a request whose ID matches the given ID and applies it to the requestInfo
	 * parameter.
	 * @param sID
	 *            The request ID to search for.
	 * @return the index of the matching table entry if found; -1 if not found.
	 */
	public int findRequestByID(String sID, NRPageRequestInfo requestInfo, boolean selectFoundRequest) {
		int index = getTableModel().findRequestByID(sID, requestInfo);

		if (index >= 0 && selectFoundRequest) {
			ListSelectionModel lsm = m_Table.getSelectionModel();

			m_Table.makeRowVisible(index);
			lsm.setSelectionInterval(index, index);
		}

		return index;
	}

	protected JScrollPane getScrollPane() {
		return m_ScrollPane;
	}

	public List<RowInfo> getSelectedRows(boolean bIgnoringActualSelectionsIsOkay) {
		List<RowInfo> vSelectedRowInfo = new ArrayList<RowInfo>();
		int[] aRows = m_Table.getSelectedRows();

		if (aRows.length > 0) {
			for (int i : aRows) {
				addElements(vSelectedRowInfo, i);
			}
		}
		else if (bIgnoringActualSelectionsIsOkay) {
			// nothing is selected, so all rows shall be used
			int nRowCount = m_Table.getRowCount();

			for (int i = 0; i < nRowCount; ++i) {
				addElements(vSelectedRowInfo, i);
			}
		}

		return vSelectedRowInfo;
	}

	public BasicTable getTable() {
		return m_Table;
	}

	public NRPageRequestsTableModel getTableModel() {
		return m_TableModel;
	}

	private List<Map> hashMapPut(DataSourceFactory dsf, String sReqId, NRPageRequestInfo oRequestInfo) {
		List<NRPagedListInfo> vPagedListInfo = oRequestInfo.getPagedList();

		if (vPagedListInfo == null) {
			return null;
		}

		List<Map> mps = new ArrayList<Map>(vPagedListInfo.size());
		List<String> vPagedCopyright = NRSystemConfigInfo.getPagedCopyright();
		NRJournalInfo oJournalInfo = oRequestInfo.getJournalInfo();
		NRPatronInfo oPatronInfo = oRequestInfo.getPatronInfo();
		String sListPos = oRequestInfo.getListPos();
		String sListTotal = oRequestInfo.getListTotal();
		String sPageSlipHeader = NRSystemConfigInfo.getPageSlipHeader();
		int nKey = oRequestInfo.getPickupKey();
		DELIVERY_PREF ePreferred = NRPickupConfigInfo.getPreferred(nKey);

		for (NRPagedListInfo pli : vPagedListInfo) {
			Map<String, Object> hm = new HashMap<String, Object>();

			hm.put("PageHeader", (sPageSlipHeader == null ? "" : sPageSlipHeader + " ") + iiiutils.getTodaysDate());
			nrPageRequestAddCopyright(hm, vPagedCopyright);
			hm.put("RequestId", sReqId);
			hm.put("ArielCaption", DELIVERY_PREF.AR_ARIEL.deliveryPref());
			hm.put("ArielIP", DELIVERY_PREF.AR_ARIEL.getValue(nKey));
			hm.put("OdysseyCaption", DELIVERY_PREF.AR_ODYSSEY.deliveryPref());
			hm.put("OdysseyIP", DELIVERY_PREF.AR_ODYSSEY.getValue(nKey));
			hm.put("CentralArielPatronName", NRSystemConfigInfo.getCentArielPatronName());
			hm.put("CentralArielIP", NRSystemConfigInfo.getCentArielIPAddress());
			hm.put("Address", DELIVERY_PREF.AR_MAIL.getValue(nKey));
			hm.put("Fax", DELIVERY_PREF.AR_FAX.getValue(nKey));
			hm.put("Email", DELIVERY_PREF.AR_EMAIL.getValue(nKey));
			hm.put("PrecNum", ".p" + Integer.toString(oPatronInfo.getPrecNum()) + "@"
				   + oPatronInfo.getInstCode());
			hm.put("PatronEmail", oPatronInfo.getEmail());
			hm.put("PatronType", oPatronInfo.getPatronType());
			hm.put("PatPref", oRequestInfo.getPatronPref());
			hm.put("Note", oRequestInfo.getNote());
			hm.put("Citation", oRequestInfo.getCitation());
			hm.put("JournalTitle", oJournalInfo.getJournalTitle());
			hm.put("ArticleTitle", oJournalInfo.getArticleTitle());
			hm.put("Author", oJournalInfo.getAuthor());
			hm.put("ISSN", oJournalInfo.getISSN());
			hm.put("EISSN", oJournalInfo.getEISSN());
			hm.put("Year", oJournalInfo.getYear());
			hm.put("Month", oJournalInfo.getMonth());
			hm.put("Day", oJournalInfo.getDay());
			hm.put("Quarter", oJournalInfo.getQuarter());
			hm.put("Season", oJournalInfo.getSeason());
			hm.put("Volume", oJournalInfo.getVolume());
			hm.put("Issue", oJournalInfo.getIssue());
			hm.put("Number", oJournalInfo.getNumber());
			hm.put("PagedLocations", addPagedLocations(oRequestInfo.getPagedLocations(), sListPos, sListTotal, false));
			hm.put("StaffNote", oRequestInfo.getStaffNote());
			hm.put("StartPage", oJournalInfo.getArticleStartPage());
			hm.put("EndPage", oJournalInfo.getArticleEndPage());
			// markers around the preferred delivery method
			hm.put("A1", ePreferred == DELIVERY_PREF.AR_ARIEL ? ">>" : "");
			hm.put("A2", ePreferred == DELIVERY_PREF.AR_ARIEL ? "<<" : "");
			hm.put("B1", ePreferred == DELIVERY_PREF.AR_ODYSSEY ? ">>" : "");
			hm.put("B2", ePreferred == DELIVERY_PREF.AR_ODYSSEY ? "<<" : "");
			hm.put("C1", ePreferred == DELIVERY_PREF.AR_MAIL ? ">>" : "");
			hm.put("C2", ePreferred == DELIVERY_PREF.AR_MAIL ? "<<" : "");
			hm.put("D1", ePreferred == DELIVERY_PREF.AR_FAX ? ">>" : "");
			hm.put("D2", ePreferred == DELIVERY_PREF.AR_FAX ? "<<" : "");
			hm.put("E1", ePreferred == DELIVERY_PREF.AR_EMAIL ? ">>" : "");
			hm.put("E2", ePreferred == DELIVERY_PREF.AR_EMAIL ? "<<" : "");

			if (EOFactory.getEOBoolean("dp2008_ar_ermprint", false)) {
				hm.put("HoldingsData", nrPageRequestAddHoldings(dsf, pli));
			}
			else {
				NRPageRequestsPanel.nrPageRequestAddHoldings(hm, pli);
			}

			mps.add(hm);
		}

		return mps;
	}

	public void initTimer(NamedAction refreshAction) {
		if (m_Timer == null) {
			if (refreshAction != null) {
				loginOptions managerOpts = optionscache.getInstance();
				String optionValue = managerOpts.getValue(OptionKey.NR_AUTOREFRESH_PAGE);

				if (optionValue.charAt(0) == 'y') {
					createAutoRefreshTimer(optionValue, refreshAction);
				}
			}
		}
		else {
			m_Timer.restart();
		}
	}

	protected boolean isReprintWarning() {
		return m_bReprintWarning;
	}

	protected void loadTable() {
		try {
			// refresh the pickup configuration along with the table, before its rows are shown
			NRPickupConfigInfo.updateTable();
			getTableModel().load();
		}
		catch (AccessException e) {
			if (MilNRProtocol.getFailToConnect()) {
				milmsgbox.doWarning(this, FAILED_TO_CONNECT, FAILED_TO_CONNECT_TO);
			} else {
				milmsgbox.doWarning(this, DATABASE_ACCESS_FAILED, FAILED_TO_ACCESS_DATABASE);

				MilNRProtocol.setFailToAccess(true);
			}

			e.printStackTrace();

			return;
		}
		finally {
			updateStatusBarCount();
			updateStatusBarLastRefreshDate();
		}
	}

	private void loadTableShowProgress() {
		loadTableShowProgress(getTopLevelFrame());
	}

	private void loadTableShowProgress(Frame fr) {
		NRShared.setDialogTask(fr, new UpdateRequestsTask(UPDATE_TASK.NR_PAGED_TASK));
	}

	private Object nrPageRequestAddHoldings(DataSourceFactory dsf, NRPagedListInfo oPagedListInfo) {
		if (NRPageRequestsPanel.initializePagedListData(oPagedListInfo)) {
			List<Map> lso = new ArrayList<Map>();
			HashMap<String, Object> mps = new HashMap<String, Object>();

			mps.put(LOCATION, oPagedListInfo.getBranchName());
			mps.put(CALL_NUM, oPagedListInfo.getCallNum());
			mps.put(HOLDINGS_LC, oPagedListInfo.getHoldingsID());
			mps.put(ERMDATA, addERMData(dsf, oPagedListInfo));
			lso.add(mps);

			return dsf.getDataSource(lso, null).getData();
		}

		return null;
	}

	private void nrPageRequestUpdatePrintStatus(List<RowInfo> vPrintEntries) {
		milmsgbox printDoneMsg = new milmsgbox(PRINT_STATUS, milmsgbox.YESORNO_DIALOG);

		printDoneMsg.addMessage(PRINT_STATUS_MSG);

		int nResult = (Integer)printDoneMsg.showDialog(this);

        if (nResult == 0) {
        	UpdateRequestsTask task = new UpdateRequestsTask(vPrintEntries, UPDATE_TASK.NR_PRINT_UPDATE_TASK);

        	NRShared.setDialogTask(getTopLevelFrame(), task);

        	if (task.getPrintUpdateStatus()) {
        		updatePrintStatus(vPrintEntries);
        	}
        	else {
        		milmsgbox.doWarning(this, NRERROR, PRINT_UPDATE_FAILED);
        	}
        }
	}

	@Override
	public void pack() {
		setLayout(new BorderLayout());

		m_ScrollPane = new JScrollPane(m_Table);
		add(m_ScrollPane, BorderLayout.CENTER);
		m_Table.requestFocus();
	}

	private milprintable printSinglePage(final NRPageRequestInfo oRequestInfo, final List<String> vPagedCopyright,
										 final boolean bIsPagingSlip) {
		final List<NRPagedListInfo> vPagedListInfo = oRequestInfo.getPagedList();
		final NRJournalInfo oJournalInfo = oRequestInfo.getJournalInfo();
		final NRPatronInfo oPatronInfo = oRequestInfo.getPatronInfo();
		final String sListPos = oRequestInfo.getListPos();
		final String sListTotal = oRequestInfo.getListTotal();
		final String sNote = oRequestInfo.getNote();
		final String sPagedLocations = oRequestInfo.getPagedLocations();
		final String sPatronPref = oRequestInfo.getPatronPref();
		final String sReqId = oRequestInfo.getRequestID();
		final String sStaffNote = oRequestInfo.getStaffNote();
		final int nKey = oRequestInfo.getPickupKey();

		milprintable mp = new milprintable() {
			@Override
			public void addPrintData(List prtData) {
				String sPageSlipHeader = bIsPagingSlip ? NRSystemConfigInfo.getPageSlipHeader() : NRShared.DETAIL_TITLE;

				milprinter.addCenteredLine((sPageSlipHeader == null ? "" : sPageSlipHeader + NRPageRequestsPanel.SP)
										   + iiiutils.getTodaysDate(), prtData);

				if (vPagedCopyright != null && !vPagedCopyright.isEmpty()) {
					for (String sLine : vPagedCopyright) {
						if (sLine == null) {
							break;
						}

						milprinter.addLeftJustifiedLine(sLine, prtData);
					}

					milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				}

				milprinter.addLeftJustifiedLine(NRShared.REQID + NRPageRequestsPanel.CLN_SP + sReqId, prtData);
				milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				milprinter.addLeftJustifiedLine(NRShared.PATRON_INFO, prtData);
				milprinter.addLeftJustifiedLine(NRShared.PATRON_NUM + NRPageRequestsPanel.CLN_SP
												+ ".p" + oPatronInfo.getPrecNum() + "@"
												+ oPatronInfo.getInstCode(), prtData);
				milprinter.addLeftJustifiedLine(NRShared.PATRON_PREF + NRPageRequestsPanel.CLN_SP + sPatronPref, prtData);
				milprinter.addLeftJustifiedLine(NRShared.PATRON_TYPE + NRPageRequestsPanel.CLN_SP
												+ oPatronInfo.getPatronType(), prtData);
				milprinter.addLeftJustifiedLine(NRShared.PATRON_EMAIL + NRPageRequestsPanel.CLN_SP
												+ oPatronInfo.getEmail(), prtData);

				NRPageRequestsPanel.this.addLine(sNote, NRShared.PATRON_NOTE, prtData);
				milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				milprinter.addLeftJustifiedLine(NRShared.REQ_RECEIVING_INFO, prtData);

				StringBuilder sText = new StringBuilder();

				NRPickupConfigInfo.addReceivingMethods(sText, nKey, false);

				String[] sMethods = sText.toString().split("\n");

				for (String s : sMethods) {
					milprinter.addLeftJustifiedLine(s, prtData);
				}

				if (bIsPagingSlip) {
					milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
					// legend of the delivery methods followed by a fill-in field
					milprinter.addLeftJustifiedLine(NRPageRequestsPanel.getMail() + NRPageRequestsPanel.SPC_5
													+ NRPageRequestsPanel.getScan() + NRPageRequestsPanel.SPC_5
													+ NRPageRequestsPanel.getFax() + NRPageRequestsPanel.SPC_5
													+ NRPageRequestsPanel.getLocal() + NRPageRequestsPanel.SPC_5
													+ NRPageRequestsPanel.getPass() + NRPageRequestsPanel.CLN_SP
													+ "____________________", prtData);
				}

				milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				milprinter.addLeftJustifiedLine(NRSystemConfigInfo.CENT_ARIEL_IP_ADDRESS + NRPageRequestsPanel.CLN_SP
												+ NRSystemConfigInfo.getCentArielIPAddress(), prtData);
				milprinter.addLeftJustifiedLine(NRSystemConfigInfo.CENT_ARIEL_PNAME + NRPageRequestsPanel.CLN_SP
												+ NRSystemConfigInfo.getCentArielPatronName(), prtData);
				milprinter.addLeftJustifiedLine(NRPageRequestsPanel.SP, prtData);
				milprinter.addLeftJustifiedLine(NRShared.BIBLIOGRAPHIC_INFO, prtData);
				milprinter.addLeftJustifiedLine(NRShared.ARTICLE + NRPageRequestsPanel.CLN_SP
												+ oJournalInfo.getArticleTitle(), prtData);
				milprinter.addLeftJustifiedLine(NRShared.AUTHOR + NRPageRequestsPanel.CLN_SP
												+ oJournalInfo.getAuthor(), prtData);
				milprinter.addLeftJustifiedLine(NRShared.JOURNAL + NRPageRequestsPanel.CLN_SP
												+ oJournalInfo.getJournalTitle(), prtData);
				milprinter.addLeftJustifiedLine(NRShared.ISSN + NRPageRequestsPanel.CLN_SP
												+ oJournalInfo.getISSN(), prtData);
				milprinter.addLeftJustifiedLine(NRShared.EISSN + NRPageRequestsPanel.CLN_SP
												+ oJournalInfo.getEISSN(), prtData);

				NRPageRequestsPanel.this.addLine(oJournalInfo.getYear(), NRShared.YEAR, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getMonth(), NRShared.MONTH, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getDay(), NRShared.DAY, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getQuarter(), NRShared.QUARTER, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getSeason(), NRShared.SEASON, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getVolume(), NRShared.VOLUME, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getIssue(), NRShared.ISSUE, prtData);
				NRPageRequestsPanel.this.addLine(oJournalInfo.getNumber(), NRShared.NUMBER, prtData);

				NRPageRequestsPanel.this.addPages(oJournalInfo.getArticleStartPage(), oJournalInfo.getArticleEndPage(),
												  NRShared.PAGES, prtData);

				NRPageRequestsPanel.this.addLine(oRequestInfo.getCitation(), NRShared.CITATION, prtData);

				milprinter.addLeftJustifiedLine(NRPageRequestsPanel.this.addPagedLocations(sPagedLocations, sListPos,
																						   sListTotal, true), prtData);

				NRPageRequestsPanel.this.addLine(sStaffNote, NRShared.STAFFNOTE, prtData);

				if (vPagedListInfo != null) {
					NRPageRequestsPanel.this.addHoldings(vPagedListInfo, prtData);
				}
			}
		};

		return mp;
	}

	public boolean quit() {
		if (m_Timer != null) {
			m_Timer.stop();
		}

		statusbar.getStatusBar(this).setMessageTray(null);
		statusbar.getStatusBar(this).setStateTray(null);

		getTableModel().clearLastSort();

		resetViewport();

		return true;
	}

	public void refreshTable(boolean bShowProgressDialog) {
		if (bShowProgressDialog) {
			loadTableShowProgress();
		}
		else {
			loadTable();
		}
	}

	public void removePopupMenu(iiipopupmenu menu) {
		menu.removePopupComponent(m_Table);
	}

	private void resetSelectedRows(List<RowInfo> vri) {
		ListSelectionModel lsm = m_Table.getSelectionModel();
		int nRowCount = m_Table.getRowCount();

		lsm.setValueIsAdjusting(true);

		for (int i = 0; i < nRowCount; ++i) {
			String sReqID = (String)getTableModel().getValueAt(i, REQID_ORD);

			for (RowInfo ri : vri) {
				if (sReqID.equals(ri.getReqId())) {
					lsm.addSelectionInterval(i, i);
				}
			}
		}

		lsm.setValueIsAdjusting(false);
	}

	private void resetViewport() {
		// scroll back to the top row
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Point current = getScrollPane().getViewport().getViewPosition();

				getScrollPane().getViewport().setViewPosition(new Point(current.x, 0));
			}
		});
	}

	public void restoreTableAfterRefresh(List<RowInfo> selectedRows) {
		if (getTableModel().applyLastSort()) {
			m_Table.tableChanged(new TableModelEvent(getTableModel()));
			resetSelectedRows(selectedRows);
		}
	}

	protected void setReprintWarning(boolean bReprintWarning) {
		m_bReprintWarning = bReprintWarning;
	}

	public void setupPopupMenu(iiipopupmenu menu) {
		if (menu != null) {
			menu.addPopupComponent(m_Table);
		}
	}

	public void showEntryDetails() {
		List<NRPageRequestInfo> vPagedInfo = new ArrayList<NRPageRequestInfo>();
		int[] aRows = m_Table.getSelectedRows();

		if (aRows.length > 0) {
			for (int row : aRows) {
				vPagedInfo.add(getTableModel().getRowAt(row));
			}

			NRPageRequestsDetailPanel detailPanel = new NRPageRequestsDetailPanel(vPagedInfo, this);

			detailPanel.showDialog(getMainPanel().getParent());
		}
	}

	private void showQueueWarning(List<String> q) {
		StringBuilder sb = new StringBuilder();

		sb.append(PRINT_QUEUE_REQUEST_LIST);

		for (int i = 0; i < q.size() - 1; ++i) {
			sb.append(q.get(i) + ",");
		}

		// can't have a trailing comma
		sb.append(q.get(q.size() - 1));

		milmsgbox.doWarning(this, PRINT_QUEUE_FAILURE, sb.toString());
	}

	private void showWarning(String sReqId) {
		milmsgbox.doWarning(this, PRINT_INTERRUPTED + "/" + PRINT_CANCELLED,
							PRINT_FAILED + NRPageRequestsPanel.CLN_SP + sReqId + ".  " + PRINT_TRYAGAIN);
	}

	private void updatePrintStatus(List<RowInfo> vEntriesPrinted) {
		for (RowInfo ri : vEntriesPrinted) {
			getTableModel().setValueAt(Boolean.TRUE, ri.getReqIndex(), PRINT_ORD);
		}

		m_Table.tableChanged(new TableModelEvent(getTableModel()));
	}

	private void updateStatusBarCount() {
		int nRowCount = getTableModel().getRowCount();

		statusbar.getStatusBar(this).
			setResultsTray(NRPageRequestsPanel.REQUEST_TOTAL + NRPageRequestsPanel.CLN_SP
						   + Integer.toString(nRowCount < 0 ? 0 : nRowCount));
	}

	private void updateStatusBarLastRefreshDate() {
		Calendar cal = Calendar.getInstance();
		MilDenseTimestamp stamp = new MilDenseTimestamp(cal);

		statusbar.getStatusBar(this).
			setStateTray(NRPageRequestsPanel.LAST_UPDATE_TIME + NRPageRequestsPanel.CLN_SP
						 + stamp.getFormattedTimeField());
	}

	protected static class NRAutoNumberCellRenderer extends SierraDefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
													   int row, int column) {
			return getTableCellRendererComponent(table, isSelected, hasFocus, row, column);
		}

		public Component getTableCellRendererComponent(JTable table, boolean isSelected, boolean hasFocus, int row,
													   int column) {
			return super.getTableCellRendererComponent(table, row + 1, isSelected, hasFocus, row, column);
		}
	}

	static class RequestIDComparator implements Comparator<List<String>> {
		@Override
		public int compare(List<String> vs1, List<String> vs2) {
			return vs1.get(0).compareTo(vs2.get(0));
		}
	}

	// used to hold the row number and request number values instead of requiring multiple collections
	public static class RowInfo implements Comparable<RowInfo> {
		private final transient String m_sReqId;
		private final transient int m_nReqIndex;

		protected RowInfo(String sReqId, int nReqIndex) {
			m_sReqId = sReqId;
			m_nReqIndex = nReqIndex;
		}

		@Override
		public int compareTo(RowInfo ri) {
			return getReqId().compareTo(ri.getReqId());
		}

		public String getReqId() {
			return m_sReqId;
		}

		protected int getReqIndex() {
			return m_nReqIndex;
		}

		@Override
		public String toString() {
			return m_sReqId;
		}
	}

	private class UpdateRequestsTask extends ProgressDialog.Task {
		private transient List<List<String>> m_vPrintStatus;
		private transient boolean m_bStatus;

		private final transient List<RowInfo> m_vPrintEntries;
		private final transient UPDATE_TASK m_eTaskType;

		protected UpdateRequestsTask(List<RowInfo> vPrintEntries, UPDATE_TASK eTaskType) {
			m_vPrintEntries = vPrintEntries;
			m_eTaskType = eTaskType;
		}

		protected UpdateRequestsTask(UPDATE_TASK eTaskType) {
			m_vPrintEntries = null;
			m_eTaskType = eTaskType;
		}

		@Override
		public void doTask() {
			switch (m_eTaskType) {
			case NR_PRINT_STATUS_TASK:
				m_vPrintStatus = (new NRPageRequests()).checkPrintEntries(m_vPrintEntries);

				break;
			case NR_PRINT_UPDATE_TASK:
				m_bStatus = getTableModel().updateEntries(m_vPrintEntries);

				break;
			case NR_PAGED_TASK:
				loadTable();

				break;
			default:
				break;
			}
		}

		@Override
		public Component getComponent() {
			return m_eTaskType.getComponent();
		}

		@Override
		public int getMaximumValue() {
			return 1;
		}

		protected List<List<String>> getPrintedStatus() {
			return m_vPrintStatus;
		}

		protected boolean getPrintUpdateStatus() {
			return m_bStatus;
		}
	}

	private enum UPDATE_TASK {
		NR_PRINT_STATUS_TASK("Checking print status of requests..."),
		NR_PRINT_UPDATE_TASK("Updating print status of requests..."),
		NR_PAGED_TASK("Refreshing paged requests list...");

		private final String m_sCaption;

		UPDATE_TASK(String sCaption) {
			m_sCaption = sCaption;
		}

		protected final Component getComponent() {
			return computil.getJLabel(m_sCaption);
		}
	}
}

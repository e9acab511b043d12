/*
 * Shows the items checked out or renewed for the patron now loaded, and prints due slips for them.
 * loadTable fetches the current items from the protocol and rebuilds the table on the Swing event
 * thread. It then adds the chosen rows to the shared DueSlip and prints them according to the due
 * slip mode and the renew-mode check. clearTable prints any slip still pending and resets the
 * per-patron state, and setPatronRec switches the patron. setCircDueslipValue has to set dueSlip
 * before any slip is printed. When RFID circulation is on, a desensitization status column is kept
 * across refreshes, colours rows whose items are not confirmed desensitized and collects scanned
 * items that failed.
 */
package com.taltalix;

import com.google.common.base.Objects;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDErrorsPanel;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.money;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.util.IntegerRange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Listens to its own table selection to enable the buttons, and through tableChanged, registered
 * in pack, to the model so the tab title keeps the row count.
 */
public class milcirccurcheckout extends milcirctablepanel implements enableable, ListSelectionListener {
	/**
	 * Hidden column type that holds the due date as a dense date-time string; getItemDueDate
	 * converts it to a Calendar and the PDA beam reads it directly.
	 */
	private static final String DUEDATE = "_duedate";
	/**
	 * Hidden column holding a booking start in the same dense string form; getItemsToBeChanged
	 * compares it as text with a proposed due date.
	 */
	private static final String BOOKDATE = "_bookdate";
	/**
	 * Column type of the RFID status column; without RFID, loadTable renames it with a leading
	 * underscore so it is treated like the other hidden underscore columns.
	 */
	private static final String DESENSITIZATION_STATUS = "desensitization_status";
	/**
	 * Compared with getName() in loadTable and setupActions to tell whether this panel instance is
	 * the renew panel.
	 */
	public static final String RENEWMODE = "RenewPanel";
	public static milstring m_String = milstring.getInstance();
	public static loginOptions m_Options = optionscache.getInstance();
	public static milcircmainpanel m_App = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
	/**
	 * Static, so the first location fetched by the change due date action is shared by every
	 * instance; the empty string means it has not been fetched yet.
	 */
	private static String m_sPortlocaFirst = "";
	/**
	 * Static and reset on each setPatronRec; true when the patron's type falls in the home-bound
	 * range, which makes clearTable offer a rating sheet.
	 */
	private static boolean m_bPromptRatingSheet;
	/**
	 * Static copy of the current patron's record ID, read by printRatingSheet, which does nothing
	 * while it is null.
	 */
	private static RecordID m_PatronRecID;
	/**
	 * Static patron language set by setPatronRec and used when printing slips outside renew mode.
	 */
	private static String m_PatronLang;
	/**
	 * Current due slip mode; setCircDueslipValue replaces it and it decides when loadTable and
	 * clearTable print.
	 */
	private EnumDueSlip m_cCircDueslip = EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL;
	/**
	 * Read once in the constructor and passed to DueSlip.getInstance when no current slip exists.
	 */
	private boolean dueslipGraphical;

	public JButton m_ChangeDueDate = null;
	public JButton m_AddCheckoutMsg = null;

	// The following defines whether or not the panel has the RFID CIRC record procedure
	private boolean hasRFIDCIRC;

	// The following button is used to show the items detected that
	// could not be checked out because of errors.
	public JButton m_ShowRFIDErrors = null;
	/**
	 * Owns the due slip button and its delivery method; isPrintSlip and the renew-mode delivery
	 * check both read it.
	 */
	private DueSlipButtonManager dueSlipButtonManager;
	/**
	 * Set only by the five-argument constructor and passed on to the button manager; loadTable
	 * decides renew mode from the panel name instead.
	 */
	private boolean isRenewMode;

	/**
	 * Last count passed to updateTitle, which tableChanged feeds with the model's row count.
	 */
	private int m_nCheckOutCnt = 0;

	/**
	 * Evaluated once at class load and shared by all instances; when true, the change due date
	 * button stays hidden.
	 */
	private static final boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
	private boolean m_bShowControls = true;
	private boolean m_bShowButtons = true;

	// -2 means not looked up yet, -1 means no sensitization status column found,
	// 0 or greater is the column index.
	private int desensitizationStatusCol = -2;
	/**
	 * Set on each updateSensitizationStatus call.
	 */
	private int barcodeCol;
	private int recnumCol;

	/**
	 * Foreground saved from the shared renderer component the first time a warning colour is
	 * applied, so later rows can be restored.
	 */
	private Color savedCellRendererForegroundColor = null;

	/**
	 * Created only when RFID circulation is on; otherwise it stays null and
	 * recordRFIDItemNotCheckedOut skips the add.
	 */
	private List rfidNotCheckedOutList = null;
	
	/**
	 * Null until setCircDueslipValue runs; the slip-printing paths in loadTable and
	 * addDueSlipDataToSlip call it without a null check.
	 */
	private DueSlip dueSlip = null;
	/**
	 * Column indexes filled by initColumnTypes; itemBarcodeCol also marks whether that lookup has
	 * happened, so while it is -1 every lookup is repeated.
	 */
	private int itemBarcodeCol = -1;
	private int titleCol = -1;
	private int deliveryStopCol = -1;
	private int dueDateCol = -1;
	private int statusCol = -1;
	private int patronNameCol = -1;
	private int patronBarcodeCol = -1;
	private int precidCol = -1;
	private int irecidCol = -1;
	private int dueslipDataCol = -1;
	
	/**
	 * Single-panel layout puts the buttons in a panel above the table instead of among the title
	 * buttons.
	 */
	private boolean m_bSinglePanel = false;
	/**
	 * In visiting patron mode the add message button is left out of the single-panel layout and
	 * its visibility is not updated in pack.
	 */
	private boolean m_bVisitingPatronMode = false;

	/**
	 * Maps a column type to the due slip sort key. Null or any unlisted type gives checkout order;
	 * for example "pickup" gives DELIVERY_STOP and "_duedate" gives CHECKOUT_ORDER.
	 */
	private DueSlip.SortIndex columnType2SortIndex(String columnType) {
		if (columnType == null) {
			return DueSlip.CHECKOUT_ORDER;
		} else if (columnType.equals("barcode")) {
			return DueSlip.BARCODE;
		} else if (columnType.equals("title")) {
			return DueSlip.TITLE;
		} else if (columnType.equals("pickup")) {
			return DueSlip.DELIVERY_STOP;
		} else if (columnType.equals("duedate")) {
			return DueSlip.DUE_DATE;
		} else if (columnType.equals("status")) {
			return DueSlip.STATUS;
		} else if (columnType.equals(DESENSITIZATION_STATUS)) {
			return DueSlip.DESENSITIZATION_STATUS;
		} else {
			return DueSlip.CHECKOUT_ORDER;
		}
	}

	/**
	 * Installs the model before adding listeners, because getTableModel() returns the model that
	 * was just installed. The RFID flag is settled before the renderers and alerts button are set
	 * up, and the button layout is built later by pack.
	 */
	public milcirccurcheckout() {
		// keep the due slip sort order in step with the table, and sort the
		// visible due date column by the hidden _duedate column
		miltablemodel tm = new miltablemodel() {
			// The slip's sort key comes from the column that was clicked, before the due date
			// redirect. Clicking due date therefore sorts the slip by DUE_DATE, while the table
			// sorts on the dense hidden string rather than the display text.
			public boolean sortModel(int column, boolean ascending) {
				if (dueSlip != null) {
					dueSlip.setSortIndex(columnType2SortIndex(getColumnType(column)));
					dueSlip.setSortAscending(ascending);
				}
				// Columns are located by type; if the hidden due date column is missing, the sort
				// stays on the visible column.
				int visibleDueDateCol = findColumn("duedate");
				if (visibleDueDateCol == column) {
					int invisibleDueDateCol = findColumn("_duedate");
					if (invisibleDueDateCol >= 0) {
						column = invisibleDueDateCol;
					}
				}
				return super.sortModel(column, ascending);
			}
		};

		// install the table model
		getTable().setModel(tm);

		//
		// Add a TableModelListener so that we know when we switch
		// between empty and non-empty table.
		//
		getTableModel().addTableModelListener(new TableModelListener() {
			// Print is enabled exactly when the table has rows. View Item is only turned off here
			// and never turned on.
			public void tableChanged(TableModelEvent e) {
				TableModel model = (TableModel)e.getSource();
				boolean tableIsEmpty = model.getRowCount() == 0;

				if (m_PrintTableActn != null)	{
					m_PrintTableActn.setEnabled(!tableIsEmpty);
				}

				//
				// If we have no rows, then turn off the View Item action.
				//
				if (tableIsEmpty && m_ViewItemActn != null) {
					m_ViewItemActn.setEnabled(false);
				}
			}
		});

		// The shared data panel receives this panel's events.
		milcircdatapanel dataPanel = milcircdatapanel.getInstance();
		addIIIEventListener(dataPanel);

		m_sPanelName = "CurrentCheckedOutPanel";
		
		setTableType(m_String.getString("Current Check-Outs"));

		// compute auto-sizes based on prefered sizes
		tm.setColumnTypeWeight("title", 0.60f);
		tm.setColumnTypeWeight("barcode", 0.25f);
		tm.setColumnTypeWeight("duedate", 0.15f);

		dueSlipButtonManager = new DueSlipButtonManager();
		dueSlipButtonManager.addActionListener(this);

		// The message button runs AddCheckoutMessageAction, which checks authorization before
		// showing the dialog.
		m_AddCheckoutMsg = computil.getJButton("Add &Message");
		m_AddCheckoutMsg.addActionListener(new AddCheckoutMessageAction());
		
		m_ChangeDueDate = computil.getJButton("Change &Due Date_CIRC");
		m_AddCheckoutMsg.addActionListener(this);
		m_ChangeDueDate.addActionListener(new ChangeDueDateAction());

		// since we may now have the patron panel disabled without a patron record
		// I am defaulting this panel to not disabled
		setCarePatronViewOnly(true);

		// The EO flag defaults to false when it is not configured.
		hasRFIDCIRC = EOFactory.getEOBoolean("has_rfidcirc", false);

		// we need to be able to lookup our RFID server name
		if (hasRFIDCIRC && MilcircRFIDManagerUtils.lookupPadServerInfo() == null) {
			hasRFIDCIRC = false;
		}
		
		// no RFID support in the "milill" program mode
		milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		// The program mode check comes after the server check, so either one can turn RFID off.
		if (AppContext.getAppContext().getProgramMode().equals("milill")) {
			hasRFIDCIRC = false;
		}
		
		// find out if we have graphicaldueslip configured
		dueslipGraphical = EOFactory.getEOBoolean("dueslip_graphical", false);
		
		// The alerts button starts disabled; recordRFIDItemNotCheckedOut enables it and clearTable
		// and disableObject turn it off.
		if (hasRFIDCIRC) {
			setupColoredTableCellRenderers();

			rfidNotCheckedOutList = new ArrayList();

			m_ShowRFIDErrors = computil.getJButton("V&iew RFID Alerts");
			m_ShowRFIDErrors.setEnabled(false);
			m_ShowRFIDErrors.addActionListener(new ShowRFIDErrorsAction());

		}
	}

	/**
	 * Keeps the maximum width and caps the maximum height at the preferred height, so a layout
	 * cannot stretch the component vertically.
	 */
	private void setMaxSize(JComponent jc) {
		Dimension max = jc.getMaximumSize();
		Dimension pref = jc.getPreferredSize();
		max.height = pref.height;
		jc.setMaximumSize(max);
	}

	/**
	 * Fields are assigned after this() returns, so the no-argument constructor runs with the
	 * defaults: controls and buttons shown, not single panel.
	 */
	public milcirccurcheckout(boolean showControls) {
		this();
		m_bShowControls = showControls;
	}

	public milcirccurcheckout(boolean showControls, boolean bShowButtons) {
		this(showControls);
		m_bShowButtons = bShowButtons;
	}

	/**
	 * Chains through the one-flag constructor and then sets the button and single-panel flags
	 * itself.
	 */
	public milcirccurcheckout(boolean showControls, boolean bShowButtons, boolean bSinglePanel) {
		this(showControls);
		m_bShowButtons = bShowButtons;
		m_bSinglePanel = bSinglePanel;
	}
	
	public milcirccurcheckout(boolean showControls, boolean bShowButtons, boolean bSinglePanel, boolean bVisitingPatronMode) {
		this(showControls);
		m_bShowButtons = bShowButtons;
		m_bSinglePanel = bSinglePanel;
		m_bVisitingPatronMode = bVisitingPatronMode;
	}

	/**
	 * Builds the panel through the four-flag constructor, then tells the button manager to use
	 * renew mode.
	 */
	public milcirccurcheckout(boolean showControls, boolean bShowButtons, boolean bSinglePanel, boolean bVisitingPatronMode, boolean isRenewMode) {
		this(showControls, bShowButtons, bSinglePanel, bVisitingPatronMode);
		this.isRenewMode = isRenewMode;
		dueSlipButtonManager.setRenewMode(isRenewMode);
	}

	/**
	 * Each renderer draws as its base class does and then applies modifyRendererAsRequired, so
	 * Object, Calendar and money cells all get the warning colour.
	 */
	private void setupColoredTableCellRenderers() {
		m_Table.setDefaultRenderer(Object.class, new ColoredToolTipCellRenderer());
		m_Table.setDefaultRenderer(Calendar.class, new ColoredCalendarToolTipCellRenderer());
		m_Table.setDefaultRenderer(money.class,	new ColoredMoneyToolTipCellRenderer());
	}

	/**
	 *  Sets the circ dueslip value.
	 *
	 *@param c  The new circ dueslipValue value
	 */
	public void setCircDueslipValue(EnumDueSlip c)	{
		// With print templates, immediate one-slip-per-patron printing
		// is replaced by printing at the end of the check-out/renewal
		if (PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.DUE_SLIP)
				&& c == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON) {
			// The immediate per-patron mode is swapped for the end-of-transaction mode before it
			// is stored, so the rest of the panel never sees it while print templates are in use.
			c = EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL;
		}
		m_cCircDueslip = c;

		// Reuse the current DueSlip instance if there is one, otherwise
		// create a new one, and keep its CircDueslip EO value up-to-date.
		dueSlip = DueSlip.getCurrentInstance();
		if (dueSlip == null) {
			dueSlip = DueSlip.getInstance(m_cCircDueslip, dueslipGraphical);
		}
		dueSlip.updateCircDueslipEO(m_cCircDueslip);

		// If the panel is already packed this only refreshes button visibility; otherwise it
		// builds the whole layout.
		pack(m_bPacked);
	}

	/**
	 * Lets callers refresh the slip button label after a setting changes.
	 */
	public void updateDueSlipButton() {
		dueSlipButtonManager.setDueSlipButtonName();
	}

	/**
	 *  Gets circ dueslip value
	 * @return dueslip status
	 */
	public EnumDueSlip getCircDueslipValue() {
		return m_cCircDueslip;
	}

	/**
	 * Every print path in loadTable and clearTable is gated on this button state.
	 */
	public boolean isPrintSlip() {
		return dueSlipButtonManager.isPrintSlip();
	}

	/**
	 * Saves the status values by row position, refreshes, then writes them back to the same
	 * positions. With 3 saved rows and 4 refreshed rows, rows 0-2 get their old values and row 3
	 * keeps what the refresh gave it.
	 */
	private void updateModelSavingRFIDInfo(Hashtable ht) {
		// save the RFID fields so that we don't lose them when the table is refreshed
		miltablemodel tm = (miltablemodel)m_Table.getModel();
		int desensitizationCol = findDesensitizationStatusColumn(tm);

		Object[] savedSensitizationData = new String[m_Table.getRowCount()];
		for (int row = 0; row < savedSensitizationData.length; row++) {
			savedSensitizationData[row] = tm.getValueAt(row, desensitizationCol);
		}
		
		// update the currently checked out table
		m_Table.updateModel(ht);

		// restore the saved sensitization data
		for (int row = 0; row < savedSensitizationData.length; row++) {
			tm.setValueAt(savedSensitizationData[row], row, desensitizationCol);
		}
	}

	/**
	 * Chains to loadTable(null, false): no explicit rows to print and no back-to-browse button.
	 */
	public void loadTable() {
		// override
		loadTable(false);
	}

	public void loadTable(boolean showBackToBrowseBtn){
		// override
		loadTable(null,showBackToBrowseBtn);
	}

	// get Patron's name based on "Optins:  Print Name or Barcode on Receipt" selection.
	private String getPatronNameForDueSlip(int selectedRow){
		String printNameBarcode="";
		loginOptions options=optionscache.getInstance();
		printNameBarcode=options.getValue(OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP);
		miltablemodel tm=(miltablemodel)m_Table.getModel();
		int patronNameCol;
		String patronName=null;
		//selected name or barcode or patron record number based upon 'printNameBarcode' key value.
		if (printNameBarcode.equals("name")) {
			patronNameCol=tm.findColumn("_patron_name");
		 	patronName=(String)tm.getValueAt(selectedRow,patronNameCol);
		 }else if (printNameBarcode.equals("barcode")) {
		    int patronBarcodeCol=tm.findColumn("_patron_barcode");
			patronName=(String)tm.getValueAt(selectedRow,patronBarcodeCol);
		 }else {//patron record number
		    int patronRecidCol=tm.findColumn("_precid");
			patronName=(String)tm.getValueAt(selectedRow,patronRecidCol);
		 }
		 return patronName;
	}
	
	/**
	 * Looks up every column used by addDueSlipDataToSlip once and caches it in the fields; a found
	 * barcode column stops later calls from repeating the lookups.
	 */
	private void initColumnTypes() {
		if (itemBarcodeCol != -1) {
			return;
		}
		miltablemodel tm = (miltablemodel)m_Table.getModel();
		itemBarcodeCol = tm.findColumn("barcode");
		titleCol = tm.findColumn("title");
		deliveryStopCol = tm.findColumn("pickup");
		dueDateCol = tm.findColumn("duedate");
		statusCol = tm.findColumn("status");
		desensitizationStatusCol = findDesensitizationStatusColumn(tm);
		patronNameCol = tm.findColumn("_patron_name");
		patronBarcodeCol = tm.findColumn("_patron_barcode");
		precidCol = tm.findColumn("_precid");
		irecidCol = tm.findColumn("_recnum");
		dueslipDataCol = tm.findColumn("_dueslip_data");
	}
	
	/**
	 * Copies one table row into the due slip, turning each null cell into an empty string. A blank
	 * _recnum gives a null item ID. A patron ID containing '@' is built with different createID
	 * flags than a plain one.
	 */
	private void addDueSlipDataToSlip(int selectedRow) {
		// Get Patron's name based on "Optins:  Print Name or Barcode on Receipt" selection
		String printNameBarcode = null;
		loginOptions options = optionscache.getInstance();
		printNameBarcode = options.getValue(OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP);
		miltablemodel tm = (miltablemodel)m_Table.getModel();

		// Selected name or barcode or patron record number based upon
		// printNameBarcode key value.
		initColumnTypes();
		String itemBarcode = (String)tm.getValueAt(selectedRow, itemBarcodeCol);
		String title = (String)tm.getValueAt(selectedRow, titleCol);
		String deliveryStop = (String)tm.getValueAt(selectedRow, deliveryStopCol);
		String dueDate = (String)tm.getValueAt(selectedRow, dueDateCol);
		String status = (String)tm.getValueAt(selectedRow, statusCol);
		String desensitizationStatus = (String)tm.getValueAt(selectedRow, desensitizationStatusCol);
		String patronName;
		if (printNameBarcode.equals("name")) {
			patronName = (String)tm.getValueAt(selectedRow, patronNameCol);
		} else if (printNameBarcode.equals("barcode")) {
			patronName = (String)tm.getValueAt(selectedRow, patronBarcodeCol);
		} else { // patron record number
			patronName = (String)tm.getValueAt(selectedRow, precidCol);
		}
		String value = (String)tm.getValueAt(selectedRow, irecidCol);
		RecordID irecid = null;
		// A blank or missing item record number leaves irecid null rather than building an ID from
		// whitespace.
		if (value != null && value.trim().length() > 0) {
			irecid = RecordID.Utils.createID(null, value);
		}
		value = (String)tm.getValueAt(selectedRow, precidCol);
		RecordID precid = null;
		if (value != null && !value.trim().isEmpty()) {
			precid = (value.indexOf('@') >= 0)
					? RecordID.Utils.createID(null, value, false, false)
					: RecordID.Utils.createID(null, value, true, true);
		}
		String dueslipData = (String)tm.getValueAt(selectedRow, dueslipDataCol);
		if (itemBarcode == null) {
			itemBarcode = "";
		}
		if (title == null) {
			title = "";
		}
		if (deliveryStop == null) {
			deliveryStop = "";
		}
		if (dueDate == null) {
			dueDate = "";
		}
		if (status == null) {
			status = "";
		}
		if (desensitizationStatus == null) {
			desensitizationStatus = "";
		}
		if (patronName == null) {
			patronName = "";
		}
		if (dueslipData == null) {
			dueslipData = "";
		}

		dueSlip.addDueslipData(itemBarcode, title, deliveryStop, dueDate, status, desensitizationStatus, patronName, irecid, dueslipData, precid);
	}

	/**
	 * Returns the patron's language preference for renew-mode slips and falls back to the
	 * application language at each failed step: the EO flag is set, there is no _precid column,
	 * the value is not a 'p' record of at least three characters, the ID has no record type, the
	 * record cannot be opened, or the preference is empty.
	 */
	private String getPatronLanguageForRenewMode(int row) {
		if (EOFactory.getEOBoolean("patron_lang_pref", false) == true) {
			return AppContext.getAppContext().getLanguage();
		}
		miltablemodel tm = (miltablemodel)m_Table.getModel();
		int precidCol = tm.findColumn("_precid");
		if (precidCol < 0) {
			return AppContext.getAppContext().getLanguage();
		}

		String value = (String)tm.getValueAt(row, precidCol);
		// For example "p12" is opened, while "p1", null, or "x123" return the application
		// language.
		if (value == null || value.length() < 3 || value.charAt(0) != 'p') {
			return AppContext.getAppContext().getLanguage();
		}

		RecordID precid = RecordID.Utils.createID(null, value, true, false);
		if (precid.getRecordType() == null) {
			return AppContext.getAppContext().getLanguage();
		}

		// Reads the patron record from the record manager; a null result falls back to the
		// application language.
		PatronRecord patron = (PatronRecord)RecordManager.Utils.openRecord(this, precid, RecordOp.READ);
		if (patron == null) {
			return AppContext.getAppContext().getLanguage();
		}

		String language = null;		
		if (patron != null) {
			language = patron.getLanguagePreference();
		}
		if (language == null || language.length() == 0) {
			return AppContext.getAppContext().getLanguage();
		}
		return language;
	}

	/**
	 * Copies the new due date and status of the last row into the matching row, found by _recnum,
	 * on the Checked Out Items tab. Only the due date comes from the selected row, which is the
	 * last row because the first runnable in loadTable selects it before this runs.
	 */
	private void updateCheckedOutTable(int nRowCount) {
		tabpanel checkedOut = milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
		if (nRowCount > 0 && checkedOut instanceof milcirctablepanel) {
			miltablemodel checkedOutTable = ((milcirctablepanel)checkedOut).getTableModel();

			String recNum = getItemrecId(nRowCount - 1);
			if (recNum != null) {
				int nRow = checkedOutTable.findRow("_recnum", recNum);
				if (nRow != -1) {
					checkedOutTable.setValueAt(getItemDueDate(), nRow, checkedOutTable.findColumn("calendar1"));
					checkedOutTable.setValueAt((String)getTableModel().getValueAt(nRowCount - 1, statusCol), nRow, checkedOutTable.findColumn("status"));
				}
			}
		}
	}

	/**
	 * Chains with no back-to-browse button; rowsToPrint names the rows to print slips for, and
	 * null lets the mode decide.
	 */
	public synchronized void loadTable(final int[] rowsToPrint) {
		// override
		loadTable(rowsToPrint,false);
	}

	/**
	 * The items are fetched on the caller's thread. Two runnables are then queued on the event
	 * thread in order: the first rebuilds the table, prints slips and selects the last row, and
	 * the second scrolls and updates the checked-out tab using that selection.
	 */
	public synchronized void loadTable(final int[] rowsToPrint, boolean showBackToBrowseBtn) {
		if (showBackToBrowseBtn) {
			m_App.getCheckPanel().getBackToBrowseBtn().setVisible(true);
		}
		// Fetched before queueing, so the runnables work on this snapshot rather than fetching
		// again.
		final Hashtable ht = m_App.m_Protocol.getCurrentItems();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (hasRFIDCIRC) {
					updateModelSavingRFIDInfo(ht);
				} else {
					// special code to eliminate the desensitization status column name as a valid column.
					String coltypes = (String)ht.get("coltypes");
					if (coltypes != null) {
						coltypes = coltypes.replaceFirst(DESENSITIZATION_STATUS, '_' + DESENSITIZATION_STATUS);
						ht.put("coltypes", coltypes);
					}
					m_Table.setComponentOrientation(computil.getDefaultComponentOrientation());
					m_Table.updateModel(ht);
				}
				// The last row is taken as the item just added and is the one sent to the postal
				// register.
				int rowCount = m_Table.getModel().getRowCount();
				int nCurrentSelectedRow = rowCount - 1;
				//
				//  Auto populate the postal register:
				//  Check to see if the Postal Register button on the CheckPanel is checked
				//  and that there is a patron loaded onto the CheckPanel
				//
				if (m_App.getCheckPanel().isPostalRegisterChecked() && !m_App.getBriefPatron().isViewOnly()) {
					if (nCurrentSelectedRow >= 0) {
						miltablemodel tm = (miltablemodel)m_Table.getModel();
						String sBarcode = (String)tm.getValueAt(nCurrentSelectedRow, "barcode");
						String sDuedate = (String)tm.getValueAt(nCurrentSelectedRow, "_duedate");
						PostalRegister.addItem(sBarcode, sDuedate);
						m_App.setupStatusbar();
					}
				}

				String panelName = getName();
				// Renew mode here is decided by the panel's name, not by the isRenewMode field.
				boolean inRenewMode = (panelName != null) && panelName.equals(RENEWMODE);
				// Printing needs the slip button on. Outside renew mode the slip mode must be one
				// of the three printing modes; in renew mode the chosen delivery method must not
				// be the no-slip code.
				if (isPrintSlip() && ((!inRenewMode
						&& (m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON
							|| m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM
							|| m_cCircDueslip == EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL))
						|| (inRenewMode && !dueSlipButtonManager.getCurrentDueSlipDeliveryMethod().equals(EnumDueSlip.NO_SLIP.getCode())))) {

					// Picks the rows to print; in renew mode this also advances the counter so a
					// later reload does not print the same rows again.
					int[] selectedRows = dueSlipPrinLogic.rowsToPrintSlips(inRenewMode, rowCount, rowsToPrint, m_cCircDueslip);

					for (int i = 0; i < selectedRows.length; i++) {
						int selectedRow = selectedRows[i];
						addDueSlipDataToSlip(selectedRow);

						// In renew mode each item gets its own full slip in that patron's
						// language, and the data is cleared so the next item starts empty. The
						// immediate modes print one item. End-of-transaction mode only collects
						// data here and clearTable prints it.
						if (inRenewMode) {
							// In renew mode, print a full slip for each item in the patron's language
							String patronLanguage = getPatronLanguageForRenewMode(selectedRow);
							dueSlip.printFullDueSlip(patronLanguage, dueSlipButtonManager.getCurrentDueSlipDeliveryMethod());
							dueSlip.clearDueslipData();
						} else if (m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON
								|| m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM) {
							dueSlip.printDueSlipForOneItem(m_PatronLang);
						}
					}
				}

				// remember the rows that need no slip
				if (!isPrintSlip() && inRenewMode) {
					dueSlipPrinLogic.noSlipNeeded(rowCount);
				}

				// getRowCount()+1-2 is the last row index: with 5 rows it selects row 4. The
				// message button is enabled only when such a row exists.
				int nRowCount = getRowCount() + 1;
				ListSelectionModel lsm = m_Table.getSelectionModel();
				lsm.clearSelection();
				lsm.setSelectionInterval(nRowCount - 2, nRowCount - 2);
				if ((nRowCount - 2) > -1) {
					if (m_AddCheckoutMsg != null) {
						m_AddCheckoutMsg.setEnabled(true);
					}
				} else {
					if (m_AddCheckoutMsg != null) {
						m_AddCheckoutMsg.setEnabled(false);
					}
				}
				// Returns focus to the check panel without refreshing it, so scanning can
				// continue.
				m_App.doCheckPanelFocusWithoutRefresh();
			}
		});

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Scrolls to (rows+1) row heights from the top; for example 10 rows of height 16
				// move the view to y 176, placing the new last row in view.
				Point current = m_Scrollpane.getViewport().getViewPosition();
				int nRowCount = getRowCount() + 1;
				Point newPosition = new Point(current.x, nRowCount * m_Table.getRowHeight());
				m_Scrollpane.getViewport().setViewPosition(newPosition);

				// Runs after the first runnable has selected the last row, which getItemDueDate in
				// updateCheckedOutTable depends on.
				updateCheckedOutTable(getRowCount());
			}
		});
		// This runs on the caller's thread right away, before the queued runnables; a
		// "reloadFineTable" value of "yes" fires event 238 to the main panel.
		if (ht != null) {
			String temp = (String)ht.get("reloadFineTable");
			if (temp != null && temp.equals("yes")) {
				m_App.fireEvent(new milcircevent(this, 238));
			}
		}
	}
	
	/**
	 * Each panel keeps its own counter, reset by clearTable.
	 */
	DueSlipPrinLogic dueSlipPrinLogic = new DueSlipPrinLogic();
	// tracks which rows already got a slip in renew mode
	static class DueSlipPrinLogic {
		int renewModeDueSlipPrintingRowCount = 0;
		
		void clearRenewModeDueSlipPrintingRowCount() {
			renewModeDueSlipPrintingRowCount = 0;
		}
		
		/**
		 * With explicit rows they are returned unchanged. Without them, an empty table gives none,
		 * renew mode gives the last row only if it is new, end-of-transaction or other
		 * non-immediate modes give every row 0..n-1, and the immediate modes give the last row.
		 */
		int[] rowsToPrintSlips(boolean inRenewMode, int rowCount,
				               int[] rowsToPrint, EnumDueSlip cCircDueslip) {
			int[] selectedRows;
			if (rowsToPrint == null) {
				int currentRow = rowCount - 1;
				if (currentRow >= 0) {
					if (inRenewMode) {
						if (rowCount > renewModeDueSlipPrintingRowCount) {
							selectedRows = new int[] { currentRow };
							adjustRmdspRowCount(rowCount);
						} else {
							selectedRows = new int[0];
						}
					} else if (cCircDueslip != EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON
							&& cCircDueslip != EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_ITEM) {
						selectedRows = new int[rowCount];
						for (int row = 0; row < rowCount; row++) {
							selectedRows[row] = row;
						}
					} else {
						selectedRows = new int[] { currentRow };
					}
				} else {
					selectedRows = new int[0];
				}
			} else {
				selectedRows = rowsToPrint;
				adjustRmdspRowCount(rowCount);
			}
			return selectedRows;
		}
		
		void noSlipNeeded(int rowCount) {
			adjustRmdspRowCount(rowCount);
		}
		
		/**
		 * Only raises the counter, so a shrinking table never lowers it.
		 */
		void adjustRmdspRowCount(int rowCount) {
			if (rowCount > renewModeDueSlipPrintingRowCount) {
				renewModeDueSlipPrintingRowCount = rowCount;
			}
		}
	}

	/**
	 *  Update sensitization information for all rows in the table
	 *  based on the keys and values in the specified map, which maps
	 * item barcodes to the status of "checked_out" or "checked_in".
	 * Rows with any other status that have no value yet are marked as manual.
	 *
	 *  @param statusMap Map of item barcodes to checked_out or checked_in
	 */
	public void updateSensitizationStatus(Map statusMap) {
		miltablemodel tm = (miltablemodel)m_Table.getModel();

		// The selection is saved because fireTableDataChanged makes the JTable clear its
		// selection; it is re-added after the update.
		int[] selectedRows = m_Table.getSelectedRows();

		int colCount = tm.getColumnCount();
		System.out.println("colCount = " + colCount);

		// Returns early without changes when there is no status column or no barcode column.
		int desensitizationStatusCol = findDesensitizationStatusColumn(tm);
		if (desensitizationStatusCol < 0) {
			return;
		}

		barcodeCol = tm.findColumn("barcode");
		if (barcodeCol < 0) {
			return;
		}

		recnumCol = tm.findColumn("_recnum");

		int nbrRows = tm.getRowCount();
		boolean updated = false;
		for (int row = 0; row < nbrRows; row++) {
			String rowBarcode = (String)tm.getValueAt(row, barcodeCol);
			if (rowBarcode != null) {
				if (recnumCol >= 0) {
					String recnumStr = (String)tm.getValueAt(row, recnumCol);
					int index;
					// When _recnum holds an '@', the text after it is treated as a campus code. If
					// the barcode contains '@' and that code, the barcode is cut at the '@'
					// before the map lookup. Example: recnum "i12@xy" with barcode "9001@xy" looks
					// up "9001".
					if ((index = recnumStr.indexOf('@')) >= 0) {
						String campusCode = recnumStr.substring(index + 1);
						index = rowBarcode.indexOf("@" + campusCode);
						if (index >= 0) {
							rowBarcode = rowBarcode.substring(0, index);
						}
					}
				}

				// A barcode missing from the map becomes "unknown", so it goes to the manual
				// branch.
				Object status = statusMap.get(rowBarcode);
				if (status == null) {
					status = "unknown";
				}


				String newValue = null;
				Object value = tm.getValueAt(row, desensitizationStatusCol);
				// Only the raw markers are replaced. With checked_out, "unknown", "false" or ""
				// become the OK text; with checked_in, "unknown" or "" become the resensitized
				// text; with any other status, "unknown" or "" become Manual. A null cell is
				// skipped.
				if (value != null) {
					if (status.equals("checked_out")) {
						if (value.equals("unknown") || value.equals("false") || value.equals("")) {
							newValue = desensitizationStatusValueOf("true");
						}
					} else if (status.equals("checked_in")) {
						if (value.equals("unknown") || value.equals("")) {
							newValue = desensitizationStatusValueOf("false");
						}
					} else if (value.equals("unknown") || value.equals("")) {
						newValue = desensitizationStatusValueOf("manual");
					}
					if (newValue != null) {
						tm.setValueAt(newValue, row, desensitizationStatusCol);
						updated = true;
						if (dueSlip != null) {
							// The slip is told about the barcode after any campus suffix was
							// removed, matching the map key.
							dueSlip.updateDesensitizationStatus(rowBarcode, newValue);
						}
					}
				}
			}
		}

		// Only when a cell changed does the table get a full data-changed event and its saved
		// selection back.
		if (updated) {
			tm.fireTableDataChanged();
			if (selectedRows != null) {
				ListSelectionModel selectionModel = m_Table.getSelectionModel();
				for (int row : selectedRows) {
					selectionModel.addSelectionInterval(row, row);
				}
			}
		}
	}

	/**
	 * Add information about an RFID item that was scanned
	 * but which could not be checked out.
	 *
	 *  @param itemInfo Scanned item info
	 */
	public void recordRFIDItemNotCheckedOut(MilcircRFIDManagerUtils.ScannedItemInfo itemInfo) {
		if (itemInfo != null) {
			if (rfidNotCheckedOutList != null) {
				if (!rfidNotCheckedOutList.contains(itemInfo)) {
					rfidNotCheckedOutList.add(itemInfo);
				}
			}
			if (m_ShowRFIDErrors != null) {
				m_ShowRFIDErrors.setEnabled(true);
			}
		}
	}

	/**
	 * Prints the collected slip in end-of-transaction mode at the circ desk or in visiting patron
	 * mode. Outside renew mode, the immediate per-patron mode prints only the footer. The slip
	 * data is then cleared in every case.
	 */
	public void clearTable() {
		if (dueSlip != null) {
			NavMode circmode = m_App.getCurrentMode();
			if ((m_cCircDueslip == EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL)
				&& (circmode instanceof CircDeskMode || circmode instanceof visitingpatronmode)) {
				if (isPrintSlip()) {
					dueSlip.printFullDueSlip(m_PatronLang, dueSlipButtonManager.getCurrentDueSlipDeliveryMethod());
				}
			} else if (!(circmode instanceof renewmode)) {
				if (m_cCircDueslip == EnumDueSlip.IMMEDIATELY_ONE_SLIP_PER_PATRON && isPrintSlip()) {
					dueSlip.printDueSlipFooter();
				}
			}
			dueSlip.clearDueslipData();
		}

		int rows = m_Table.getRowCount();

		// Offered only when the table has rows and the patron is home-bound; a dialog result of 0
		// prints the sheet.
		if ((rows > 0) && m_bPromptRatingSheet) {
			milmsgbox  dlg = new milmsgbox("Print Rating Sheet", milmsgbox.YESORNO_DIALOG);
			dlg.addMessage(m_String.getString("Print rating sheet?"));
			Integer resp = (Integer)dlg.showDialog(this);
		        if (resp.intValue() == 0)
				printRatingSheet();
		}
		
		// The rating sheet is handled before the base class clears the table, because
		// printRatingSheet reads the item numbers from the rows.
		super.clearTable();

		if (m_AddCheckoutMsg != null) {
			m_AddCheckoutMsg.setEnabled(false);
		}
		if (m_ChangeDueDate != null) {
			m_ChangeDueDate.setEnabled(false);
		}

		if (m_ShowRFIDErrors != null) {
			m_ShowRFIDErrors.setEnabled(false);
		}

		//
		// Clear the list of scanned items that could not be checked out
		//
		if (rfidNotCheckedOutList != null) {
			rfidNotCheckedOutList.clear();
		}

		// reset interal state for due slip logic
		dueSlipPrinLogic.clearRenewModeDueSlipPrintingRowCount();
		
		// Dropping the patron ID and re-initialising leaves the slip button in its no-patron
		// state.
		dueSlipButtonManager.setPatronRecordID(null);

		dueSlipButtonManager.initDueSlipButton();
	}

	public void printTable() {
		super.printTable();
		m_App.getCheckPanel().requestFocus();
	}

	/**
	 * The table is cleared when either record is null or the record IDs differ. A new non-null
	 * patron that is not equal to the current one also re-initialises the slip button with its ID.
	 */
	public void setPatronRec(PatronRecord patronRec) {
		if ((m_PatronRec == null || patronRec == null || !m_PatronRec.getRecordID().equals(patronRec.getRecordID()) ) && m_Table != null) {
			m_Table.clearTable();
		}

		// Guava's Objects.equal is null-safe, so the first patron after none is handled without a
		// null check.
		if (patronRec != null && !Objects.equal(m_PatronRec, patronRec))
			{
			dueSlipButtonManager.setPatronRecordID(patronRec.getRecordID());
			dueSlipButtonManager.initDueSlipButton();
			}

		m_PatronRec = patronRec;
		m_bPromptRatingSheet = false;
		m_PatronRecID = null;

		if (m_PatronRec != null) {
			// Fixed field 47 is compared with the home-bound type range; Integer.parseInt throws
			// NumberFormatException if its content is not numeric.
			FieldSpec.Fix spec = FieldSpecFactory.getFix("47");
			FixField ptype = FieldUtils.getFixField(m_PatronRec, spec);
			IntegerRange ptypes = EOFactory.getHomeBoundPatronTypes();

			if (ptype != null && ptypes.contains(Integer.parseInt(ptype.getContent())))
				m_bPromptRatingSheet = true;

			m_PatronRecID = m_PatronRec.getRecordID();
	        }

		m_PatronLang = getCurrentPatronLanguage();

		// With no patron the panel is disabled; enableObject turns on change due date only when
		// rows exist.
		if (m_PatronRec == null) {
			disableObject();
		} else {
			enableObject();
	        }
	}

	/**
	 * Sends the patron and every row's _recnum to the server. It builds the table from the
	 * response, selects and saves a local printer if one is used, and prints in the 40-column or
	 * the wide layout. A missing ID, a status other than "ok", a missing header or a cancelled
	 * printer dialog stops it.
	 */
	private void printRatingSheet() {
		if (m_PatronRecID == null)
			return;

		String precnum = m_PatronRecID.toString();
                Vector items = new Vector(getRowCount());
                for (int row = 0; row < getRowCount(); row++) {
			items.add(getTableModel().getValueAt(row, "_recnum"));
		}

		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("printratingsheet");
		req.put("patron", precnum);
		req.put("items", items);

		Map response = mp.sendPost(req);
		String status = (String)response.get("status");
		if (status == null || !status.equals("ok"))
			return;

		Vector header = (Vector)response.get("header");
		if (header == null)
			return;

		Vector table = new Vector();
		int i = 0;
		// Reads "row0", "row1" and so on until the first missing key; given row0, row1 and row3,
		// only the first two are kept.
		while (true) {
			Vector row = (Vector)response.get("row" + i);
			if (row == null)
				break;

			table.addElement(row);
			i += 1;
		}

		milprinter printer = milprinter.getReceiptPrinter();

		if (printer.isLocalPrinter()) {
			if (!printer.getPrinter().select(printer, null, true)) {
				return;
			}
			// save any changed page or printer settings to subsequent use
			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
					printer.getLocalPrinter());
		}

		if (printer.isFortyColumnPrinting())
			printRatingSheetNarrow(header, table);
		else
			printRatingSheetWide(header, table);
	}

	/**
	 * Keeps header elements 0-6 up to the last non-blank one: if 5 and 6 are blank, elements 0-4
	 * are used, and if all are blank none are. Elements 7, 8 and 9 follow on their own lines, and
	 * element 10 is word-wrapped to 40 columns.
	 */
	private void printRatingSheetNarrow(Vector header, Vector table) {
		int i;
		for (i = 6; i >= 0; i--) {
			if (header.elementAt(i).toString().trim().length() > 0)
				break;
		}

		Vector title = new Vector();
		for (int j = 0; j <= i; j++)
			title.addElement(header.elementAt(j));
		title.addElement(" ");

		title.addElement(header.elementAt(7));
		title.addElement(header.elementAt(8));

		title.addElement(" ");
		title.addElement(header.elementAt(9));
		title.addElement(" ");

		title.addElement(" ");
		StringTokenizer tokens = new StringTokenizer(header.elementAt(10).toString());

		// wrap the text into lines of at most 40 characters
		String line = "";
		// Each line starts with a space; a token is added only if current length + token + 1 ≤ 40.
		// A line of 35 characters with a 5-character token gives 41, so the token starts a new
		// line; a single token longer than 39 still gets its own line.
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if ((line.length() + token.length() + 1) <= 40)
				line = line + " " + token;
			else {
				title.addElement(line);
				line = " " + token;
			}
		}

		if (line.length() > 0)
			title.addElement(line);

		title.addElement(" ");

                // Row 0 of the table holds the column names, upper-cased here. Each later cell
                // becomes "NAME: value": names [title, due] and row [Moby, x] give [TITLE: Moby,
                // DUE: x].
                Vector columnNameVector = (Vector)table.elementAt(0);
                String[] columnName = new String[columnNameVector.size()];
                for (i = 0; i < columnName.length; i++)
                        columnName[i] = columnNameVector.elementAt(i).toString().toUpperCase();
	
                int rowCount = table.size();
                for (i = 1; i < rowCount; i++) {
                        Vector row = (Vector)table.elementAt(i);
                        int itemCount = row.size();
                        for (int j = 0; j < itemCount; j++)
                                row.setElementAt(columnName[j] + ": " + row.elementAt(j), j);
                }

                // The name row is dropped; each item row gets a blank line inserted as its third
                // entry, and every row except the last gets a trailing blank to separate items.
                Vector[] tableArray = new Vector[table.size() - 1];
                for (i = 1; i <= tableArray.length; i++) {
                        Vector row = (Vector)table.elementAt(i);
			row.insertElementAt(" ", 2);
			if (i < tableArray.length)
                        	row.addElement(" ");
                        tableArray[i - 1] = row;
                }

		PrintDoc doc = new PrintDoc(new SimplePrintable(title, tableArray));
		doc.setPageNumbering(false);
		milprinter.getReceiptPrinter().print(doc, false);
	}

	/**
	 * Keeps the same header lines as the narrow layout but puts elements 7 and 8 on one line and
	 * element 10 unwrapped. Table rows, including the name row, are interleaved with one shared
	 * blank row: 3 rows make 5 entries, r0, blank, r1, blank, r2.
	 */
	private void printRatingSheetWide(Vector header, Vector table) {
		int i;
		for (i = 6; i >= 0; i--) {
			if (header.elementAt(i).toString().trim().length() > 0)
				break;
		}

		Vector title = new Vector();
		for (int j = 0; j <= i; j++)
			title.addElement(header.elementAt(j));
		title.addElement(" ");
		title.addElement(" ");

		title.addElement(header.elementAt(7) + "               " + header.elementAt(8));

		title.addElement(" ");
		title.addElement(header.elementAt(9));
		title.addElement(" ");

		title.addElement(" ");
		title.addElement(header.elementAt(10));
		title.addElement(" ");

		Vector blank = new Vector(3);
		blank.addElement(" ");
		blank.addElement(" ");
		blank.addElement(" ");

        	Vector[] tableArray = new Vector[table.size() * 2 - 1];
        	for (i = 0; i < tableArray.length; i += 2) {
			tableArray[i] = (Vector)table.elementAt(i / 2);
			if ((i + 1) < tableArray.length)
				tableArray[i + 1] = blank;
		}

		PrintDoc doc = new PrintDoc(new SimplePrintable(title, tableArray));
		doc.setPageNumbering(false);
		milprinter.getReceiptPrinter().print(doc, false);
	}

	/**
	 * Besides the base behaviour, change due date and the RFID alerts button are turned off.
	 */
	public void disableObject() {
		super.disableObject();

		if (m_ChangeDueDate != null)   {
			m_ChangeDueDate.setEnabled(false);
        	}
		if (m_ShowRFIDErrors != null)	{
			m_ShowRFIDErrors.setEnabled(false);
        	}
	}

	/**
	 * Change due date is re-enabled only when there are rows; the alerts button is left as it was.
	 */
	public void enableObject() {
		super.enableObject();

		if (m_ChangeDueDate != null)	{
			m_ChangeDueDate.setEnabled(getRowCount() > 0);
		}
	}

	/**
	 * Empty override, so this panel installs no extra popup behaviour here.
	 */
	public void enablePopupMenu() {
	}

	/**
	 * When packed, only refreshes button visibility from the options. Otherwise it rebuilds the
	 * layout, adds the scroll pane and controls, and starts both buttons disabled. m_bPacked makes
	 * the popup menu and model listener be registered only once.
	 */
	public void pack(boolean isPacked)	{
		dueSlipButtonManager.initDueSlipButton();

		if (isPacked) {
			if (m_bShowControls) {
				m_AddCheckoutMsg.setVisible(m_Options.getBooleanValue(OptionKey.ADD_CHECKOUTMSG) && m_bShowButtons);
				dueSlipButtonManager.getButton().setVisible(true);
				m_ChangeDueDate.setVisible(!m_bIsDCB && m_bShowButtons);
			}
		} else {
			removeAll();

			BorderLayout layout = new BorderLayout();
			layout.setVgap(10);
			setLayout(layout);

			m_Table.getSelectionModel().addListSelectionListener(this);
			m_Scrollpane = new JScrollPane(m_Table);
			m_Scrollpane.setViewport(new iiipanel.SierraColorViewport(m_Table));
			add(m_Scrollpane, BorderLayout.CENTER);
			if (!m_bPacked) {
				initializePopupMenu();
				getTableModel().addTableModelListener(this);
				m_bPacked = true;
			}

			if (m_bShowControls) {

				m_sierraTitleButtons.clear();
				m_titleLabel.setText(m_String.getString("Check Out"));
				setContentTitle("Check Out ");
				// The single-panel layout places the slip button on the left and the others in a
				// right-aligned flow panel; otherwise all buttons go into the title button bar.
				if (m_bSinglePanel) {
					JPanel controlsPanel = new JPanel(new GridBagLayout());
					JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					controlsPanel.add(flowPanel, new iiigbc(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

					if (hasRFIDCIRC) {
						flowPanel.add(m_ShowRFIDErrors);
					}
					
					controlsPanel.add(dueSlipButtonManager.getButton(),	new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

					if (!m_bVisitingPatronMode)
						flowPanel.add(m_AddCheckoutMsg);
					flowPanel.add(m_ChangeDueDate);

					add(controlsPanel, BorderLayout.NORTH);
				} else {
					m_sierraTitleButtons.add(new SierraTitleButtons(dueSlipButtonManager.getButton(), false));
					m_sierraTitleButtons.add(new SierraTitleButtons(Box.createHorizontalStrut(10), true));
					if (hasRFIDCIRC) {
						m_sierraTitleButtons.add(new SierraTitleButtons(m_ShowRFIDErrors, false));
					}
					m_sierraTitleButtons.add(new SierraTitleButtons(m_AddCheckoutMsg, false));
					m_sierraTitleButtons.add(new SierraTitleButtons(m_ChangeDueDate, false));
				}
				m_AddCheckoutMsg.setEnabled(false);
				m_ChangeDueDate.setEnabled(false);

				if (!m_bVisitingPatronMode)
					m_AddCheckoutMsg.setVisible(m_Options.getBooleanValue(OptionKey.ADD_CHECKOUTMSG) && m_bShowButtons);
				m_ChangeDueDate.setVisible(!m_bIsDCB && m_bShowButtons);
				dueSlipButtonManager.getButton().setVisible(true);
			}

			m_Table.setVisible(true);
			m_Table.setEnabled(true);
			m_Scrollpane.setVisible(true);
		}
	}

	/**
	 * Always rebuilds the layout rather than refreshing it.
	 */
	public void pack() {
		pack(false);
	}

	/**
	*	valueChanged is a listener for a row's changing
	*	to enable or disable the change due date button
	*	on the screen
	*/
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) 
			return;
		
		if (m_ChangeDueDate != null)   {
			m_ChangeDueDate.setEnabled(m_Table.getSelectedRow() >= 0);
		}
		
		if(m_AddCheckoutMsg != null)    {
			if (m_Table.getSelectedRows() != null) {
				m_AddCheckoutMsg.setEnabled(m_Table.getSelectedRow() >= 0 && m_Table.getSelectedRows().length == 1);
			}
			else {
				m_AddCheckoutMsg.setEnabled(false);
			}
		}
	}

	/**
	*	getItemDueDate gets the selected row's due date
	* @return Calendar		The due date.
	*/
	private Calendar getItemDueDate() {
        	int row = m_Table.getSelectedRow();
        	miltablemodel tm = m_Table.getTableModel();

		int duedateCol = tm.findColumn(DUEDATE);
		String sDueDate = (String)tm.getValueAt(row, duedateCol);

		return datefield.milDenseTimeToCalendar(sDueDate);
	}

	/**
	 * True only when the selected row's _hourly text starts with "true"; a missing column gives
	 * false.
	 */
	private boolean getItemIsHourly() {
        	int row = m_Table.getSelectedRow();
        	miltablemodel tm = m_Table.getTableModel();
		int col = tm.findColumn("_hourly");
		if (col != -1) {
			String s = (String)tm.getValueAt(row, col);
			if (s.startsWith("true")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For 10 rows and n = 3 this selects rows 7 to 9.
	 */
	public void setLastNRowsSelected(int n) {
		int lastRow = getRowCount() - 1;
		m_Table.setRowSelectionInterval((lastRow - n + 1), lastRow);
	}

	/**
	 *  this method gets the recids of all the selected rows before the user
	 *  changes any due dates and populates an array so that
	 *  recids can be set to the new due date
         *
	 * @param newDuedate Date to change due dates to.
	 * @return String[] of recids from all of the selected rows.
	 */
	private String[] getItemsToBeChanged(String newDuedate) {
        	int[] selRows = m_Table.getSelectedRows();
		if (selRows == null) {
            		return new String[] { null };
        	}

        	miltablemodel tm = getTableModel();

		String[] recids = new String[selRows.length];

		//
		//	if the due date selected is after
		//	a booking from the date, don't change the due date
		//
		int cnt = 0;
		for (int i = 0; i < selRows.length; i++) {
			String bookingFrom = (String)tm.getValueAt(selRows[i], BOOKDATE);
			// A row is rejected when its booking start is non-empty and sorts before the new due
			// date as text; the row is selected and an error is shown for each one.
			if (bookingFrom != null && bookingFrom.length() > 0 && newDuedate.compareTo(bookingFrom) > 0) {
				m_Table.setRowSelectionInterval(selRows[i],selRows[i]);
				milmsgbox dlg = new milmsgbox("Error");
    	    			dlg.addMessage(m_String.getString("The item is booked during that period.  The due date was not changed."));
            			dlg.showDialog(this);
			} else
				recids[cnt++] = (String)tm.getValueAt(selRows[i], "_recnum");
		}
		if (cnt != selRows.length)
			recids[cnt] = null;

		return recids;
	}

	/**
	 * Stays null until createPDABeamAction runs; the add, remove and enable calls are skipped
	 * while it is null.
	 */
	private PDABeamAction m_PDABeamAction = null;

	/**
	 * In the renew panel the View Item action is taken from where the base class put it and added
	 * to the View menu.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		super.setupActions(actionMgr);

		if (m_PDABeamAction != null) {
			actionMgr.add(iiiactionmanager.FILE_MENU, m_PDABeamAction, true);
			m_PDABeamAction.setEnabled(m_Table.getRowCount() > 0);
		}

		String panelName = getName();
		if (panelName != null && panelName.equals(RENEWMODE)) {
			actionMgr.remove(m_ViewItemActn);
			actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewItemActn, true);
		}
	}

	public void removeActions(iiiactionmanager actionMgr) {
		super.removeActions(actionMgr);
		if (m_PDABeamAction != null) {
			actionMgr.remove(m_PDABeamAction);
		}
	}

	public tabpanel.Name getTabName() {
		return tabpanel.CHECK_OUT;
	}

	public int getCheckOutItemsCount() {
		return m_nCheckOutCnt;
	}
	
	/**
	 * Non-string values are ignored; the string must parse as an integer, and tableChanged always
	 * passes the model's row count.
	 */
	public void updateTitle(Object value) {
		if (value instanceof String) {
			int cnt = Integer.parseInt((String)value);
			setSierraTabTitle(m_String.getString("Check Out"));
			setSierraTabValue(Integer.toString(cnt));
			m_nCheckOutCnt = cnt;
		}
	}

	/**
	 * Always returns true after refreshing the status bar.
	 */
	public boolean enter() {
		// update the status bar with any postal register statistics
		m_App.setupStatusbar();
	
		return true;
	}
	
	/**
	 * Change due date is turned on here when rows exist but never off; valueChanged and the
	 * enable/disable methods handle that.
	 */
	public void tableChanged(javax.swing.event.TableModelEvent e) {
		TableModel model = (TableModel)e.getSource();

		updateTitle( "" + model.getRowCount() );

		if (m_PDABeamAction != null) {
			m_PDABeamAction.setEnabled(model.getRowCount() > 0);
		}

		if (m_ChangeDueDate != null) {
			if (getRowCount() > 0) {
				m_ChangeDueDate.setEnabled(true);
			}
		}
	}
	
	/**
	 * Creates the action once; later calls keep the same instance.
	 */
	public void createPDABeamAction() {
		if (m_PDABeamAction == null) {
                        m_PDABeamAction = new PDABeamAction();
                }
        }

	/**
	 * Sends one reminder per distinct due date. The first row with a date holds the String, a
	 * repeat turns that slot into a one-element Vector, and every later row with the same date
	 * holds null. Dates A, B, A, A give [Vector[A], B, null, null].
	 */
	class PDABeamAction extends iiiaction {
		PDABeamAction() {
			super("PDABeam", "Bea&m", "Beam", "Beam duedate to PDA", new iiiimageloader().getDefaultImage("tbbeam.png"));
		}

		public void actionPerformed(ActionEvent e) {
			miltablemodel model = getTableModel();
			int rows = m_Table.getRowCount();
			if (rows <= 0) {
				return;
			}

			PatronRecord prec = getPatronRec();
			if (prec == null) {
				return;
			}

			String precnum = "p" + getPatronRec().getRecordNumber();

			// build up a vector of the possibly distinct due dates;
			// a Vector entry means the due date is shared by several items
			Vector duedates = new Vector(rows);
			int found = -1;

			for (int row = 0; row < rows; row++) {
				// the due date is read from the hidden _duedate column
				String duedate = (String)model.getValueAt(row, "_duedate");
				if ((found = duedates.indexOf(duedate)) < 0) {
					Vector grouped = new Vector();
					grouped.add(duedate);
					// Vector.equals compares contents, so this finds a slot already turned into a
					// group for the same date.
					if (duedates.indexOf(grouped) < 0) {
						duedates.add(duedate);
					} else {
						duedates.add(null);
					}
				} else {
					Vector v = new Vector();
					v.add(duedate);

					duedates.setElementAt(v, found);
					duedates.add(null);
				}
			}

			pdabeaminfo info = new pdabeaminfo("duedates");
			final String manyDue = m_String.getString("Library books due.");

// A String slot gets "<title> is due." from its own row, a Vector slot gets the shared "Library
// books due." text, and null slots are skipped.
loop:			for (int row = 0; row < rows; row++) {
				String s = manyDue;

				Object obj = duedates.elementAt(row);
				if (obj == null) {
					continue loop;
				}

				String duedate;
				if (obj instanceof String) {
					duedate = (String)obj;
					String title = (String)model.getValueAt(row, "title");
					s = m_String.format("%0 is due.", title);
				} else if (obj instanceof Vector) {
					duedate = (String)((Vector)obj).elementAt(0);
				} else {
					continue loop;
				}

				info.addEvent(datefield.milDenseTimeToCalendar(duedate), s);
			}

			pdabeamer.getInstance().transmit(info, milcirccurcheckout.this);
		}
	}

                /**
                 * If the current user lacks authorization 310, getAuthorization may return a
                 * different user; the dialog opens only when that user has it.
                 */
                private class AddCheckoutMessageAction
                     implements ActionListener
                {

                        public void actionPerformed(ActionEvent e)
                        {
                                         user  currentUser = user.getCurrentUser();
                                         if(currentUser.hasAuthorization(310))
                                         {
                                                showAddCheckoutMsgDialog();
                                         }
                                         else
                                         {
                                                currentUser = currentUser.getAuthorization(310, m_App); // gets possibly different authorization
                                                if(currentUser != null)
                                                {
                                                         if(currentUser.hasAuthorization(310))
                                                        {
                                                                showAddCheckoutMsgDialog();
                                                        }
                                                }
                                        }
                        }

                        /**
                         * Opens a dialog limited to 255 characters; a result of 0 sends the
                         * trimmed message for the selected row's _recnum. An empty message or an
                         * "error" status shows a warning instead.
                         */
                        private void showAddCheckoutMsgDialog()
                        {
                        	milmsgbox mb = new milmsgbox(m_String.getString("Add Message To Item"), milmsgbox.OKORCANCEL_DIALOG);
				iiitextfield tf = new iiitextfield();
				tf.setMaxLength(255);
				tf.setCaretPosition(0);
				mb.addMessage(m_String.getString("Message"));
				mb.addObjElement(tf);
				mb.setInitFocusElement(tf);
				int result = ((Integer)mb.showDialog(m_App)).intValue();
				switch (result)
				{
				case 0:
					String irecnum = (String)getTableModel().getValueAt(m_Table.getSelectedRow(), "_recnum");
					String message = tf.getText().trim();
					if (message.length() == 0)
					{
						milmsgbox errorbox = new milmsgbox("", milmsgbox.WARNING_DIALOG);
						errorbox.addMessage(m_String.getString("No message added to item record."));
						errorbox.showDialog(m_App);
						break;
					}
					Hashtable ht = m_App.m_Protocol.addCheckoutMessage(irecnum, message);
					if (ht.get("status").equals("error"))
					{
						milmsgbox errorbox = new milmsgbox("", milmsgbox.WARNING_DIALOG);
						errorbox.addMessage(m_String.getString("No item record selected."));
						errorbox.showDialog(m_App);
					}
					break;
				default:
					break;
				}
			}
        }

	/**
	 * The authorized function is built once, on the first call, from the due date password level
	 * setting and cached in the set.
	 */
	private class ChangeDueDateAction extends authorizedaction {

		private Set functions;

		protected Set getAuthorizedFunctions() {
			if (functions == null) {
				authfunc func = milcircmainpanel.getAuthorizedFunction("due_date_passwd_lvl");
				func.setName("change due date");
				functions = new HashSet(1);
        			functions.add(func);
			}

        		return functions;
		}
		
		/**
		 * Disables itself while running and needs at least one selected row. It fetches closed
		 * days by first login location or by the first selected item, offers dates from the
		 * server's today to one year later, and sends the chosen date to all rows that are not
		 * booked.
		 */
		private void doChangeDueDate() {
			if (!isEnabled()) {
				return;
			}
			int rowcnt = m_Table.getSelectedRowCount();	// get number of selected books
			if (rowcnt <= 0) {
				return;
			}

			setEnabled(false);

			miltablemodel tm = m_Table.getTableModel();

			String itemRecId = null;
			int recnumCol = tm.findColumn("_recnum");
			int[] selectedRows = m_Table.getSelectedRows();
			if (selectedRows == null || selectedRows.length == 0) {
				return;
			}
			itemRecId = (String)tm.getValueAt(selectedRows[0], recnumCol);

			milproto m = new milproto(1);
			milproto.Request req = new milproto.Request("getcloseddays");
			// With the login loan rule, closed days come from the first login location, fetched
			// once and shared in the static field.
			if (EOFactory.getEOBoolean("login_loanrule", false)) {
				if (m_sPortlocaFirst.equals("")) {
					portloca portloca = new portloca(milcircmainpanel.getMilcircProto());
					m_sPortlocaFirst = portloca.getFirstLocation();
				}
				req.put("location", m_sPortlocaFirst);
			} else {
				req.put("recnum", itemRecId);
			}

			Hashtable daysClosed = (Hashtable)m.sendGet(req);

			//popup change due date dialog
			Calendar startCal = datefield.getDateFromServer();
			Calendar lastCal = (Calendar)startCal.clone();
			lastCal.add(Calendar.YEAR, 1);	// set last year = today + 1 year

			mildatedialog dateDialog = new mildatedialog(m_String.getString("Change Due Date"), startCal, lastCal, daysClosed, false);
			dateDialog.enableCheckBox(null);	// item info has no financial info

			//if row selected, set date dialog due date to row's due date
			Calendar cDueDate = getItemDueDate();
			dateDialog.setDateSelected(cDueDate);
			if (getItemIsHourly()) {
				dateDialog.setHourSelected(cDueDate);	// get row hour and open hour dialog
			}

			//show change due date dialog
			Object value = dateDialog.showDialog(m_App);
			if (value instanceof Calendar) {
				// The date is built as year, two-digit month and two-digit day, and the time as
				// two-digit hour and minute. Month 3, day 5, hour 9 and minute 7 give "…0305" and
				// "0907".
				StringBuffer sDate = new StringBuffer();
				StringBuffer sTime = new StringBuffer();

				Calendar cal = (Calendar)value;	//cast Due Date calendar
				sDate.append(String.valueOf(cal.get(Calendar.YEAR)));
				int nVal = cal.get(Calendar.MONTH) + 1;
				if (nVal < 10)	{
					sDate.append('0');
                		}
				sDate.append(Integer.toString(nVal));
				nVal = cal.get(Calendar.DATE);
				if (nVal < 10)	{
					sDate.append('0');
                		}
				sDate.append(Integer.toString(nVal));
				nVal = cal.get(Calendar.HOUR_OF_DAY);
				if (nVal < 10)	{
					sTime.append('0');
                		}
				sTime.append(Integer.toString(nVal));
				nVal = cal.get(Calendar.MINUTE);
				if (nVal < 10)	{
					sTime.append('0');
                		}
                		sTime.append(Integer.toString(nVal));

                		boolean bState = dateDialog.getCheckBoxState();

				// The dense form of the chosen date is what gets compared with each row's booking
				// start.
				String[] recids = getItemsToBeChanged(datefield.calendarToMilDenseTime((Calendar)value));

				// pass user's name and password to server
				milcircmainpanel.getMilcircProto().checkPassword(
					user.getCurrentUser().getInitials(),
					user.getCurrentUser().getPassword(),
					String.valueOf(-1)
				);
				
				//call protocol
				if (recids[0] != null) {
					Hashtable ht = m_App.m_Protocol.setDuedate(sDate.toString(), sTime.toString(), bState, recids, getItemIsHourly());
					if (ht != null)
					{
						String sStatus = (String)ht.get("status");
						if (sStatus.equals("ok")) {
							loadTable(selectedRows);
	    				}
	    			}
	    		}	// end if rows selected
			}	// end if Date dialog displayed then OK pressed

			setEnabled(true);
		}

		/**
		 * Focus returns to the check panel after the action, whether or not anything changed.
		 */
		public void doAction(ActionEvent e) {
			doChangeDueDate();
			m_App.doCheckPanelFocus();
		}
	}
	
	/**
	 * Finds and caches the first column whose type is the status type, or -1. An empty model
	 * returns -1 without caching, so a later call looks again once columns exist.
	 */
	private int findDesensitizationStatusColumn(miltablemodel tm) {
		if (desensitizationStatusCol != -2) {
			return desensitizationStatusCol;
		}

		int colCount = tm.getColumnCount();
		if (colCount == 0) {
			return -1;
		}

		desensitizationStatusCol = -1;
		for (int i = 0; i < colCount; i++) {
			String type = tm.getColumnType(i);
			if (type.equals(DESENSITIZATION_STATUS)) {
				desensitizationStatusCol = i;
				break;
			}
		}
		return desensitizationStatusCol;
	}

	/**
	 * "true" gives OK, "manual" gives Manual, "unknown" gives the empty string, and anything else,
	 * including "false", gives Resensitized.
	 */
	private String desensitizationStatusValueOf(Object value) {
		if (value.equals("true")) {
			return m_String.getString("OK");
		} else if (value.equals("manual")) {
			return m_String.getString("Manual");
		} else if (value.equals("unknown")) {
			return "";
		} else {
			return m_String.getString("Resensitized");
		}
	}

	/**
	 * One renderer component is reused for every cell. The original foreground is saved the first
	 * time a warning color is applied and restored for rows whose value is "true" or the OK text. Rows with a
	 * null value keep whatever color the previous cell left behind.
	 */
	private void modifyRendererAsRequired(Component renderer, JTable table, int row) {
		miltablemodel tm = (miltablemodel)table.getModel();
		int desensitizationCol = findDesensitizationStatusColumn(tm);
		if (desensitizationCol == -1) {
			return;
		}

		Object value = tm.getValueAt(row, desensitizationCol);
		if (value == null) {
			return;
		}

		// The cell may hold the raw "true" or the translated OK text written by
		// updateSensitizationStatus, so both count as desensitized.
		if (!value.equals("true") && !value.equals(desensitizationStatusValueOf("true"))) {
			if (savedCellRendererForegroundColor == null) {
				savedCellRendererForegroundColor = renderer.getForeground();
			}

			// The warning colour is read from the options on every call, so a changed option shows
			// at the next repaint.
			Color warningColor = optionscache.getInstance().getColor(OptionKey.RFID_SENSITIZATION_STATUS_COLOR);
			renderer.setForeground(warningColor);
		} else if (savedCellRendererForegroundColor != null) {
			renderer.setForeground(savedCellRendererForegroundColor);
		}
	}
	
	
	/**
	 * Reports its cell as the base class does; the colour depends only on the row's status, not
	 * the column.
	 */
	private class ColoredToolTipCellRenderer extends BasicTable.ToolTipCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			miltablemodel tm = (miltablemodel)((miltable)table).getModel();
			table.getColumnModel().getColumn(column).getModelIndex();

			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			modifyRendererAsRequired(c, table, row);
			
			return c;
		}
	}

	private class ColoredCalendarToolTipCellRenderer extends BasicTable.CalendarToolTipCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			modifyRendererAsRequired(c, table, row);
			
			return c;
		}
	}

	private class ColoredMoneyToolTipCellRenderer extends BasicTable.MoneyToolTipCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			modifyRendererAsRequired(c, table, row);
			
			return c;
		}
	}

	private class ShowRFIDErrorsAction implements ActionListener {

		/**
		 * The list exists whenever this button does, since the constructor creates both only when
		 * RFID is on. The dialog title depends on whether the main panel is in renew mode.
		 */
		public void actionPerformed(ActionEvent e) {

			//
			// Convert the list (of MilcircRFIDManagerUtils.ScannedItemInfo)
			// into an array of ScannedItemInfo.
			//
			MilcircRFIDManagerUtils.ScannedItemInfo[] items = new MilcircRFIDManagerUtils.ScannedItemInfo[rfidNotCheckedOutList.size()];
			for (int i = 0; i < items.length; i++) {
				MilcircRFIDManagerUtils.ScannedItemInfo info = (MilcircRFIDManagerUtils.ScannedItemInfo)rfidNotCheckedOutList.get(i);
				items[i] = info;
			}
		
			//
			// Display the dialog
			//
			milcircmainpanel mainPanel = milcircmainpanel.class.cast(AppContext.getAppContext().getMainPanel());
			NavMode currentMode = mainPanel.getCurrentMode();
			String title;
			if (currentMode instanceof renewmode) {
				title = m_String.getString("RFID items that could not be renewed");
			} else {
				title = m_String.getString("RFID items that could not be checked out");
			}
			RFIDErrorsPanel.displayDialog(mainPanel.m_Frame, title, items);
		}
	}
	
}

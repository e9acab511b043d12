/*
 * A base Swing panel for patron circulation tabs that show one record per table row, with a hidden
 * "_recnum" column naming each row's record. The constructor builds the table, binds Ctrl+C to
 * copy the selected rows as tab-separated text, and adds listeners that enable the view and print
 * actions as the selection and row count change. setupActions and removeActions register and drop
 * those actions. initializePopupMenu and addItemsToPopupMenu build the right-click menu,
 * popupMenuWillBecomeVisible enables and relabels its items for the clicked row, and popupAction
 * carries out the chosen item. The remaining helpers build result dialogs and messages, print the
 * table to the default printer, and update the tab color and status bar.
 */
package com.taltalix;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.local.LangLocaleType;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.util.DateUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 *	Abstract class to be extended by TableList panels.
 */
public abstract class milcirctablepanel extends RecordTabPanel implements ActionListener,
																		  enableable,
																		  popuplistener,
																		  PopupMenuListener,
																		  tablecontainer,
																		  TableModelListener {

	/**
	 * Shared by every panel; every user-visible label and formatted message here goes through it.
	 */
	public static milstring m_String = milstring.getInstance();
	public static iiiimageloader m_ImageLoader = new iiiimageloader();

	/**
	 * Null until initializeOptions runs, then shared by all subclasses.
	 */
	protected static loginOptions m_Options;
	/**
	 * Static, so setTabWarningColor changes the warning color for every panel the next time its
	 * updateWarning runs.
	 */
	private static Color m_TabWarningColor = Color.red;
	protected miltable m_Table;
	protected JScrollPane m_Scrollpane;
	protected PatronRecord m_PatronRec;
	protected boolean m_bPacked = false;
	/**
	 * Used as the first argument of the printed title "%0 summary for %1".
	 */
	protected String m_sTableType = "Table";

	/**
	 * The popup menu and its items stay null until initializePopupMenu runs. m_PrintTable also
	 * stays null on a DCB system unless the panel is a milcirclostpanel, and m_SendRFIDMessage
	 * stays null unless has_rfidcirc is on.
	 */
	protected iiipopupmenu m_PopupMenu;
	protected iiimenuitem m_CopyTableCell;
	protected iiimenuitem m_ViewItem;
	protected iiimenuitem m_PrintTable;
	protected iiimenuitem m_SendRFIDMessage;

	/**
	 * Created lazily in setupActions; the listeners null-check both actions because they can fire
	 * before that.
	 */
	protected ViewItemAction m_ViewItemActn;
	protected iiiaction m_PrintTableActn;

	/**
	 * Changed only through setWarning, which also repaints the tab color.
	 */
	private boolean m_bIsWarning = false;			// Indicates if the overall table is
													// in warning status (e.g. 1 or more
													// items is overdue or has fines,
													// bookings are overdue, etc.)
	private boolean m_bCarePatronViewOnly = false;

	/** Flag to determine if this Sierra is a Digital Collection Builder Sierra */
	private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	/**
	 * setDefaultPrinter ignores null, so once a printer is set it is never cleared; printTable
	 * does nothing while this is null.
	 */
	private milprinter m_DefaultPrinter = null;
	
	private static TableCellRenderer defaultTableCellRenderer;

	/**
	 * Null until setRFIDManager is called; sendRFIDMessage does nothing while it is null.
	 */
	private MilcircRFIDManager rfidManager = null;
	
	/* RFID Circ */
	protected boolean hasRFIDCirc = false; 
	/**
	 *	Public constructor. Creates the table and sets up its key bindings and listeners.
	 */
	public milcirctablepanel() {

		setBackground(SierraColor.TABBED_PANEL_BACKGROUND);

		// Create the table with its model.
		m_Table = new miltable(new miltablemodel(true));

		// The renderer is static, so only the first panel constructed creates it and every later
		// panel shares it.
		if (defaultTableCellRenderer == null) {
			defaultTableCellRenderer = new SierraDefaultTableCellRenderer();
		}
		
		// Most of the tables do not allow you to resize their rows.
		m_Table.setRowHeightResizable(false);

		// Uses the receipt printer if there is one; otherwise the field stays null.
		setDefaultPrinter(milprinter.getReceiptPrinter());

		//get rid of old bindings for F2 and ctrl+c
		m_Table.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0));
		// The old bindings are removed first so that only the row-copy handler registered below
		// answers Ctrl+C.
		m_Table.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_DOWN_MASK));
		//tie ctrl+c to copy selected row(s)
		KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false);
		// Each selected row becomes one line of cell text joined by tabs. Calendar cells are
		// formatted through datefield and null cells become empty. For example, cells "12", null
		// and "abc" give "12\t\tabc\n".
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				int[] arSelRows = m_Table.getSelectedRows();
				StringBuffer plainBuf = new StringBuffer();
				for (int i = 0; i < arSelRows.length; i++)
				{
					int iSelRow = arSelRows[i];
					String val = null;
					for (int iCol = 0; iCol < m_Table.getColumnCount(); iCol++)
					{
						Object obj = m_Table.getValueAt(iSelRow, iCol);
						if (obj instanceof Calendar)
							val = (obj == null) ? "" : datefield.calendarToFmtString((Calendar) obj);
						else
							val = (obj == null) ? "" : obj.toString();
						plainBuf.append(val + "\t");
					}
					// Drops the tab after the row's last cell before ending the line.
					plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
				}
				StringSelection contents = new StringSelection(new String(plainBuf.toString()));
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// The table is passed as the clipboard owner.
				clipboard.setContents(contents,m_Table);
			}
		};
		// WHEN_FOCUSED means the copy fires only while the table itself has focus.
		m_Table.registerKeyboardAction(actionListener,null, keystroke,JComponent.WHEN_FOCUSED);

		//add handling for enabling, disabling view and print actions
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag-selection are skipped, so actions update only
				// for the final selection.
				if (e.getValueIsAdjusting()) //not done until false
					return;
				int iSelRow = -1;
				int[] arSelRows = m_Table.getSelectedRows();
				if (arSelRows != null) {
					// With exactly one row selected, enableActionsForRow decides from that row's
					// record. With none or several selected, the view action is disabled.
					if (arSelRows.length == 1) {
						iSelRow = arSelRows[0];
						enableActionsForRow(iSelRow);
					}
					else if (m_ViewItemActn != null)
						m_ViewItemActn.setEnabled(false);
				}
				else if (m_ViewItemActn != null)
					m_ViewItemActn.setEnabled(false);
			}
		});

		//add handling for print actions
		getTableModel().addTableModelListener(new TableModelListener() {
			// Print is enabled only while the model has rows. An empty model also disables view,
			// but a non-empty one never re-enables it; that is left to the selection listener.
			public void tableChanged(TableModelEvent e) {
				//enable print actions if table model contains rows
				boolean bDisable = (((TableModel)e.getSource()).getRowCount() == 0);
				if (m_PrintTableActn != null)
					m_PrintTableActn.setEnabled(!bDisable);
				//disable action for view item if no rows in table
				if (bDisable && (m_ViewItemActn != null))
					m_ViewItemActn.setEnabled(false);
			}
		});
	}

	/**
	 * Initializes any options needed for the subclasses once.
	 */
	protected static void initializeOptions() {
		// The cache is fetched once, and later calls reuse it.
		if (m_Options == null)
			m_Options = optionscache.getInstance();
	}

	/**
	 * Gets a filename from the options and returns it.
	 */
	protected static String getFilename(OptionKey key) {
		// Loads the options first so callers need not call initializeOptions themselves.
		initializeOptions();
		return m_Options.getValue(key);
	}

	//Gets int value of key in ht, or 0 if not found or not a number
	//ht: Hashtable object storing key value pairs
	//key: key in hashtable for the associated int value
	public static int getInt(Hashtable ht,String key)
	{
		// Returns 0 for a null table or key, a missing key (parseInt(null) throws
		// NumberFormatException) or non-numeric text. For example, "42" gives 42 and "4x" gives 0.
		// Stored values must be Strings.
		int iVal = 0;
		if (ht != null && key != null)
		{
			try
			{
				iVal = Integer.parseInt((String)ht.get(key));
			}
			catch(NumberFormatException nfe)
			{}
		}
		return iVal;
	}

	public static void setTabWarningColor(Color color){
		m_TabWarningColor = color;
	}

	/**
	 * Returns the tab name for this tabbedpanel.
	 * NOTE: This method *SHOULD* be overridden
	 */
	public tabpanel.Name getTabName(){ return tabpanel.UNDEFINED; }

	/**
	 * A null argument keeps the current printer.
	 */
	public void setDefaultPrinter(milprinter printer){
		if(printer != null){
			m_DefaultPrinter = printer;
		}
	}

	public milprinter getDefaultPrinter(){
		return m_DefaultPrinter;
	}

	protected String getDefaultPrinterDescription(){

		milprinter mp = getDefaultPrinter();
		// This fallback text appears in the print action and menu labels when no printer is set.
		return (mp != null) ? mp.getDescription() : "Unknown Printer";
	}

	/**
	 *	Adds the view item and print table actions to the action manager.
	 */
	public void setupActions(iiiactionmanager actionMgr){

		// The action is created once and reused on later setupActions calls, with Ctrl+Shift+T as
		// its accelerator.
		if (m_ViewItemActn == null){
			m_ViewItemActn = new ViewItemAction();
			m_ViewItemActn.putValue("AcceleratorKey",
									KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
		}
		// Added on every call; removeActions takes it out again by its name "ViewItemRecord".
		actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewItemActn);

		// Don't allow printing from Circ on a Digital Collection Builder,
		// except for the "Lost Items" table.
		if (!m_bIsDCB || this instanceof milcirclostpanel) {
			// The label captures the printer description when the action is first created, so a
			// later setDefaultPrinter does not rename it.
			if (m_PrintTableActn == null){
				String printerType = getDefaultPrinterDescription();
				m_PrintTableActn = new iiiaction("PrintTable", "&Print Table (" + printerType + ")",
						"Print", "Print Table (" + printerType + ")", "print.png"){

					public void actionPerformed(ActionEvent e){

						printTable();
					}
				};
				m_PrintTableActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
			}

			actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintTableActn, true);
		}
		
		// Brings the view action into line with the current selection; getSelectedRow returns -1
		// when nothing is selected, which disables it.
		enableActionsForRow(m_Table.getSelectedRow());
		
		// Outside the web skin, print is enabled only when the table has rows.
		if(!AppContext.isWebSkin() && m_PrintTableActn != null){
			m_PrintTableActn.setEnabled(m_Table.getRowCount() > 0);
		}
	}

	public void removeActions(iiiactionmanager actionMgr){

		// These names must match the ids given to the two actions in setupActions and
		// ViewItemAction.
		actionMgr.remove("ViewItemRecord");
		actionMgr.remove("PrintTable");
	}

	protected void initializePopupMenu(){

		// Read here, so the RFID item can exist only after this method has run.
		hasRFIDCirc = EOFactory.getEOBoolean("has_rfidcirc", false);
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);

		// The numbers given to the items match the cases handled in popupAction.
		m_CopyTableCell   = new iiimenuitem(m_String.getString("Copy"), 0);
		m_ViewItem        = new iiimenuitem(m_String.getString("View This Item"), 1);

		if (!m_bIsDCB || this instanceof milcirclostpanel) {
			// Uses the same DCB condition as addItemsToPopupMenu, which only adds this item under
			// that condition.
			m_PrintTable      = new iiimenuitem(m_String.getString("Print Table (" + getDefaultPrinterDescription() + ")"), 2);
		}

		// Copy comes first. The separator, view, RFID and print items come from
		// addItemsToPopupMenu, which subclasses may extend.
		m_PopupMenu.addMenuItem(m_CopyTableCell);
		if(hasRFIDCirc) {
			m_SendRFIDMessage = new iiimenuitem(m_String.getString("Send RFID Message"), 101);
		}
		addItemsToPopupMenu();
	}

	/**
	 * Allows subclasses to add additional menu items after the default items in the popup menu.
	 *
	 */
	protected void addItemsToPopupMenu(){

		if(m_PopupMenu == null){
			initializePopupMenu();
		}
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem(m_ViewItem);

		// The RFID item is created whenever has_rfidcirc is on, but it is only added on
		// milcirccurcheckout panels.
		if(hasRFIDCirc && m_SendRFIDMessage != null) { 
			if (this instanceof milcirccurcheckout)
				m_PopupMenu.addMenuItem(m_SendRFIDMessage);
		}

		if (!m_bIsDCB || this instanceof milcirclostpanel) {
			m_PopupMenu.addMenuItem(m_PrintTable);
		}
	}

	/**
	 *	Returns a string representing today's date.
	 */
	public String getTodaysDate(){

		// Formats the current time with a fixed pattern in the locale of the application language;
		// printTable uses it as the second header line.
		return DateUtil.dateToLocalizedFmtString(new Date(), LangLocaleType.getLocaleByLangCode(AppContext.getAppContext().getLanguage()), "EEE MMM d HH:mm:ss z yyyy");
	}

	/**
	 *	Returns the type of table. (e.g. Holds Placed)
	 */
	public String getTableType(){

		return m_sTableType;
	}

	public void setTableType(String sType){

		m_sTableType = sType;
	}

    /**
     *	Clears the selection of the table.
     */
    public void clearTableSelection(){

        // The selection listener then sees an empty selection and disables the view action.
        m_Table.getSelectionModel().clearSelection();
    }

    /**
     * Selects all rows in the table
     */
    public void selectAllRows()
    {
        // Does nothing on an empty table or in single-selection mode.
        int rowcnt = m_Table.getRowCount();
        if (rowcnt == 0) {
            return;
        }
        int selmode = m_Table.getSelectionModel().getSelectionMode();
        if (selmode == ListSelectionModel.SINGLE_SELECTION) {
            return;
        }
        m_Table.selectAll();
    }


    /**
     *	Sets the patron record of the tab.
     */
    public void setPatronRec(PatronRecord patronRec){

        // Rows are cleared when switching to a different patron or to or from null. Setting a
        // patron with an equal record ID keeps the loaded rows.
        if((m_PatronRec == null || patronRec == null || !m_PatronRec.getRecordID().equals(patronRec.getRecordID()) )&&
           m_Table != null ){

            m_Table.clearTable();
        }

        m_PatronRec = patronRec;

        // A null patron leaves the table and scroll pane disabled until a patron is set again.
        if(m_PatronRec == null){

            disableObject();
        }
        else
            enableObject();
    }

    public miltablemodel getTableModel(){

        return m_Table.getTableModel();
    }

    public int getRowCount(){

        return m_Table.getRowCount();
    }

    public PatronRecord getPatronRec(){

        return m_PatronRec;
    }

    public String getItemrecID() {

        int row;
        // Returns null when no row is selected (-1).
        if((row = m_Table.getSelectedRow()) < 0)
            return null;
        return getItemrecId(row);
    }

    public String getItemrecId(int row) {
        miltablemodel tm = m_Table.getTableModel();
        // Reads by column name, so the hidden "_recnum" column must exist in the model.
        return (String)tm.getValueAt(row, "_recnum");
    }

    public String[] getItemrecIds() {
        miltablemodel tm = m_Table.getTableModel();
        // The column index is looked up once. The IDs come back in the same order as
        // getSelectedRows.
        int col = tm.findColumn("_recnum");
        int[] rows = m_Table.getSelectedRows();
        int rowcnt = m_Table.getSelectedRowCount();
        String[] recids = new String[rowcnt];
        for (int i=0; i < rowcnt; i++) {
            recids[i] = (String)tm.getValueAt(rows[i], col);
        }
        return recids;
    }

    public String getRecIDAtPoint(Point p){

		return getDataAtPoint(p, "_recnum");
    }
    
    public String getBarcodeAtPoint(Point p){
    	return getDataAtPoint(p, "barcode");
    }
    
	public String getDataAtPoint(Point p, String sDataType){
		// rowAtPoint gives -1 outside the rows. A null cell yields "" and a non-null value must be
		// a String.
		int row = m_Table.rowAtPoint(p);
		Object value = null;
		if ((value = getTableModel().getValueAt(row, sDataType)) != null)
			return (String)value;
		return "";
	}
    
	public String getRecIdAtRow(int row){
		return getDataAtRow(row, "_recnum");
	}
	
	public String getDataAtRow(int row, String sDataType) {
		Object value = null;
		if ((value = getTableModel().getValueAt(row, sDataType)) != null)
			return (String)value;
		return "";
	}	

    public boolean validRow(){

        int row = m_Table.getSelectedRow();
        // True only for a selected row that lies inside the current row count.
        return (row >= 0 && row < getRowCount());
    }

    public boolean validRow(Point p){

        int row = m_Table.rowAtPoint(p);
        return (row > -1 && row < getRowCount());
    }

	/**
	* Check if any of the items are NCIP items in the selected rows from the table 
	*/

	public boolean ncipItemsSelected(){
		
		// Stops at the first NCIP item; returns false when nothing is selected.
		boolean bNCIPItemFound = false;
		
		int[] arSelRows = m_Table.getSelectedRows();

		if(arSelRows != null)
		{
			for (int iSelRow: arSelRows) 
			{
				String recidStr = getRecIdAtRow(iSelRow);
				RecordID recID = RecordID.getRecordID(recidStr);
				if(recID.isNCIPItem())
				{
					bNCIPItemFound = true;
					break;
				}
			}
		}
		
		return bNCIPItemFound;
	}
	/**
     * Provides a way for the subclasses to implement pack.
     */
    public abstract void pack();
	
    /**
     * This form leaves editing allowed in the shown record.
     */
    protected void doViewItem(String sRecnum, tabpanel.Name initialTab){

		doViewItem(sRecnum, initialTab, false);
	}
	
	protected void doViewItem(String sRecnum, tabpanel.Name initialTab, boolean bSetCanEditToFalse){

        // A null or empty record number opens nothing.
        if(sRecnum == null || sRecnum.equals(""))
            return;

        // The dialog is view-only, with browsing, selection, holds and bookings editing and
        // summary buttons turned off. Course records cannot be created from it.
        ShowRecord showRecord = new ShowRecord();
		showRecord.getBibPanel().setAlwaysShowBrief(true);
		showRecord.setSelectMode(false);
		showRecord.setAllowBrowse(false);
		showRecord.setViewOnly(true, true);
		showRecord.setViewOnlyHolds(true);
		showRecord.setViewOnlyBookings(true);
		showRecord.setSummaryHideButtons(true);
		showRecord.setPrimaryLinkType(RecordType.HOLD);
		showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
        if (bSetCanEditToFalse) {
            showRecord.getILSModel().enableAllowEdit(false);
        }
		showRecord.getILSModel().enableAutoFire(true);

		RecordID recID = RecordID.getRecordID(sRecnum);
		// The record is opened for reading and closed on both the error path and after showDialog
		// returns.
		WorkRec rec = WorkRec.getRecord(this,recID, RecordOp.READ);

		// If loading fails, the status message is shown in an error box and no record dialog
		// opens.
		RecordStatus status = rec.load();
		if(status.isError()){

			milmsgbox errorDlg = new milmsgbox("Error");

			errorDlg.addMessage(status.getMessage());
			errorDlg.showDialog(this);

			rec.close();
			return;
		}

		// The item opens on the requested tab.
		showRecord.getILSModel().setDefaultTab(RecordType.ITEM, initialTab);
		showRecord.showDialog(this, rec, m_String.getString("View Item"));
		rec.close();
    }
    
    public void setForceViewOnly(boolean bForce) {}

    protected boolean showResultDialog()
    {
        // Passes zero counts, so the "You have not selected any rows." warning shows and the
        // method returns false.
        return showResultDialog(null, null, 0, 0, (String[])null);
    }

    protected boolean showResultDialog(String successMsg, String errorMsg,
                                          int okCnt, int errCnt, String[] errmsgs)
    {
		return showResultDialog(successMsg, errorMsg, okCnt, errCnt, errmsgs, null);
    }

	//Creates and shows dialog box containing success, error and
	//any unprocessed messages passed in. Conditionally formats
	//error messages within a scrollable pane to prevent the dialog
	//from resizing itself dramatically.
    protected boolean showResultDialog(String successMsg, String errorMsg,
        int okCnt, int errCnt, String[] errmsgs, String unprocessed)
    {
		// Holds the length of the longest error message, which decides whether the scroll pane is
		// enlarged.
		int maxLength = 0;
        milmsgbox d;
        // When both counts are zero or below, only the no-rows warning is shown. Otherwise the
        // success and error headlines are added, followed by the detail text.
        if (okCnt <= 0 && errCnt <= 0)
        {
            d = new milmsgbox(m_String.getString("Warning"), milmsgbox.WARNING_DIALOG);
            d.addObjElement(m_String.getString("You have not selected any rows."));
        }
        else
        {
            d = new milmsgbox(m_String.getString("Results"), milmsgbox.WARNING_DIALOG);
            if (successMsg != null)
                d.addMessage(successMsg);
            if (errorMsg != null)
                d.addMessage(errorMsg);
            if (errCnt > 0)
            {
                String errText = "";
                // Only the first errCnt entries are read, so errmsgs must hold at least that many
                // when errCnt > 0. Null and empty entries are skipped.
                for (int i = 0; i < errCnt; i++)
                {
                    if (errmsgs[i] != null && errmsgs[i].length() > 0)
					{
						int curLength = errmsgs[i].length();
						if (curLength > maxLength) maxLength = curLength;
						if (errText.length() == 0)
                            errText = errmsgs[i];
                        else
                            errText = errText + "\n" + errmsgs[i];
                    }
                }
		        // Unprocessed text is set off from the errors by a blank line.
		        if (unprocessed != null)   errText = errText + "\n\n" + unprocessed;
                if (errText.length() > 0)
                {
					// With replaceSelection emptied as well as setEditable(false), typing or
					// pasting cannot change the messages.
					JTextArea textArea = new JTextArea() {
						public void replaceSelection(String content) {
							// leave empty to prevent the user from replacing the selected text
						}
					};
					textArea.setEditable(false);
					textArea.setLineWrap(true);
					textArea.setWrapStyleWord(true);
                    // More than five entries in errmsgs get a 20-row area; otherwise it has 5
                    // rows.
                    if (errmsgs.length > 5)
                    {
						textArea.setRows(20);
					}
					else
					{
						textArea.setRows(5);
					}
					textArea.setText(errText);
					JScrollPane scrPanel = new JScrollPane(textArea);
					// Matches the scroll pane so the area doesn't look like an input field.
					textArea.setBackground(scrPanel.getBackground());

					// when error message line extends beyond the normal 
					// scrollPane size, make adjustments in the dialog box
					if (maxLength > 30) {
						// The size is the panel's size minus 50 on each side, capped at 700 by
						// 400. For example, a 1000x600 panel gives 950x550, capped to 700x400, and
						// a 600x300 panel gives 550x250.
						Dimension maxSize = this.getSize();
						double width = maxSize.getWidth();
						double height = maxSize.getHeight();
						width = width - 50;
						height = height - 50;
						if (width > 700) width = 700;
						if (height > 400) height = 400;
						maxSize.setSize(width, height);
						scrPanel.setPreferredSize(maxSize);
					} 
					
					d.addObjElement(scrPanel);
                }
            }
        }
        d.showDialog(this);
        // Returns false when nothing succeeded, so callers can tell whether any row was processed.
        if (okCnt == 0)
            return false;
        return true;
    }

    public String getResultSuccessMessage(int okCnt, int errCnt,
                                          String sOneOfOne, String sOneOfMany,
                                          String sManyOfMany)
    {
        // For example, ok=1 and err=0 gives sOneOfOne; ok=1 and err=2 gives sOneOfMany with "3";
        // ok=0 and err=1 gives null; ok=3 and err=1 gives sManyOfMany with "3" and "4".
        if (okCnt == 1)
        {
            if (errCnt == 0)
                return m_String.getString(sOneOfOne);
            return m_String.format(sOneOfMany, (okCnt + errCnt) + "");
        }
        if (okCnt == 0 && errCnt == 1)
            return null;

        return m_String.format(sManyOfMany, okCnt + "", (okCnt + errCnt) + "");
    }

    public String getResultErrorMessage(int errCnt, String sOne, String sMany)
    {
        // Returns null for zero errors. sMany is looked up but not formatted with the count.
        if (errCnt == 0)
            return null;
        if (errCnt == 1)
            return m_String.getString(sOne);
        return m_String.getString(sMany);
    }

	public String getUnprocessedMessage(int unprocessed, String sOne, String sMany)
	{
		// Returns null for zero or negative counts. For many items, sMany is formatted with the
		// count, e.g. format(sMany, "4").
		if (unprocessed <= 0)
            return null;
		milstring mStrings = milstring.getInstance();
        if (unprocessed == 1)
            return mStrings.getString(sOne);
        return mStrings.format(sMany, unprocessed + "");
	}

    protected void enableActionsForRow(int row)
    {
		if (m_ViewItemActn == null)
			return;
		String recnum = null;
		boolean enableViewItem = false;
		// View is enabled only for a row in range whose "_recnum" is non-empty and not virtual.
		// The record number is stored in the action even when it is disabled, and is null for an
		// out-of-range row.
		if (row >= 0 && row < m_Table.getRowCount())
		{
			recnum = (String)getTableModel().getValueAt(row, "_recnum");
			if (recnum != null && recnum.length() > 0)
			{
				RecordID recID = RecordID.getRecordID(recnum);
				enableViewItem = !recID.isVirtual();
			}
		}
		m_ViewItemActn.im_sRecnum = recnum;
		m_ViewItemActn.setEnabled(enableViewItem);
	}

	protected void setWarning(boolean b){
		m_bIsWarning = b;
		updateWarning();
	}

	public void updateWarning(){
		// Passes null as the foreground when there is no warning.
		setTabForeground(m_bIsWarning ? m_TabWarningColor : null);
	}

	public void prepareForGc(){}

	/**
	 * Returns the patron's language if it is set and used, otherwise the application's language.
	 */
	protected String getCurrentPatronLanguage(){

		// The patron's language is used only when patron_lang_pref is on and the patron has a
		// non-empty preference. Otherwise the application language is returned.
		if(!EOFactory.getEOBoolean("patron_lang_pref", false)){

			return AppContext.getAppContext().getLanguage();
		}

		PatronRecord patron = getPatronRec();
		String language = null;

		if(patron != null){

			language = patron.getLanguagePreference();
		}

		if(language == null || language.length() == 0){

			return AppContext.getAppContext().getLanguage();
		}

		return language;
	}
	
	 /** 
     * Sets the title from the given value.
     * @param value
     */
    public void updateTitle(Object value){
    	// A null value leaves the title unchanged.
    	if(value != null){
    		setTitle(value.toString());
    	}
    }

	public boolean enter(boolean forceEnter){

		// A forced entry skips the authorization check.
		if(forceEnter) {

			return true;
		}

		milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		int nViewPatronInCheckout = milcircmainpanel.getAuthorizedFunction("view_patron_passwd_lvl").getLevel();

		authfunc viewPatronFunc;
		// A configured level of 0 or above is passed along with the function; otherwise the
		// function is requested without a level. Entry is allowed when the current user's
		// authorization comes back non-null.
		if(nViewPatronInCheckout >= 0){

			viewPatronFunc = authfunc.getFunction(94, nViewPatronInCheckout);
		}
		else{

			viewPatronFunc = authfunc.getFunction(94);
		}

		user theUser = user.getCurrentUser();
		return (theUser.getAuthorization(viewPatronFunc, this) != null);
	}

	public boolean enter(){

		return enter(false);
	}

	public boolean exit(){
		
		return true;	//patron tabs can always be moved away from
	}

	public void actionPerformed(ActionEvent e)
	{ }

	public void disableObject()
	{
		// Null checks are needed because setPatronRec calls these methods and m_Scrollpane is
		// never assigned here.
		if (m_Table != null)
			 m_Table.setEnabled(false);
		if (m_Scrollpane != null)
			 m_Scrollpane.setEnabled(false);
	}

	public void enableObject()
	{
		if (m_Table != null)
			 m_Table.setEnabled(true);
		if (m_Scrollpane != null)
			 m_Scrollpane.setEnabled(true);
	}

	public void popupAction(popupevent e) {

		// The cases match the numbers given to the menu items in initializePopupMenu.
		switch(e.getID()) {

			case 0:{

				Point p = m_PopupMenu.getPointInvokedAt();
				// Copies the cell under the point where the menu was opened.
				m_Table.copyValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p), true);
				break;
			}
			case 1:{
				// A one-off action, checked against the same pair of functions as ViewItemAction
				// and fired at once. The record at the click point is loaded and closed before
				// doViewItem opens it again.
				authorizedaction action = new authorizedaction(){
					private Set functions;	//cache possible authorized functions
					//checks for either of these functions
					protected Set getAuthorizedFunctions(){
						if(functions == null){
							functions = new HashSet(2);
							functions.add(authfunc.getFunction(101));
							functions.add(authfunc.getFunction(121));
						}
						return functions;
					}
					public void doAction(ActionEvent e){
						String sRecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
						RecordID recID = RecordID.Utils.createID(null, sRecId);
						WorkRec rec = (WorkRec)RecordManager.Utils.openRecord(this, recID, RecordOp.READ);
						rec.load(true);
						rec.close();
						doViewItem(sRecId, tabpanel.EDIT_RECORD);
					}
				};
				action.actionPerformed(null);
				break;
			}
			case 2:

				printTable();
				break;
				
			case 101:
				
				// The barcode comes from the row under the click, or "" when that cell is empty.
				String barcode = getBarcodeAtPoint(m_PopupMenu.getPointInvokedAt());
				sendRFIDMessage(barcode);
				
		}
	}
	
	/**
	 * Notifies the RFID pad of the barcode, if an RFID manager is set.
	 * Override as necessary
	 * @param barcode
	 */
	protected void sendRFIDMessage(String barcode) {
		if(rfidManager != null) { 
			rfidManager.notifyRFIDPadOfSuccessfulScan(barcode);
		}
	}
	
	
	public void setRFIDManager(MilcircRFIDManager rfidManager) {
		this.rfidManager = rfidManager;
	}	

	public void popupMenuCanceled(PopupMenuEvent e){ }
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e){ }

	public void popupMenuWillBecomeVisible(PopupMenuEvent e){

		// Every item is first enabled or disabled by whether the click landed on a row; nothing
		// more is done for a click outside the rows.
		Point p = m_PopupMenu.getPointInvokedAt();
		Component[] ca = m_PopupMenu.getComponents();
		boolean bEnable = validRow(p);
		for (int i=0; i < ca.length; i++) {
			if (ca[i] instanceof iiimenuitem) {
				((iiimenuitem)ca[i]).setEnabled(bEnable);
			}
		}
		
		if (!bEnable) {
			return;
		}

		Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
		// Copy is allowed only for non-null String or Calendar cells, matching what copyValueAt is
		// given.
		m_CopyTableCell.setEnabled(value != null && (value instanceof String || value instanceof Calendar));
		// Under the web skin, the copy item is wired straight to a clipboard copier for the value.
		if(AppContext.isWebSkin()){
			AppContext.makeClipboardCopier(m_CopyTableCell, value, true);
		}
		
		if(m_ViewItem != null) {
			String sRecId = getRecIDAtPoint(p);
			String sMenuText = null;
			// A row with no record ID disables view and returns early, which also skips relabeling
			// the RFID item.
			if(sRecId == null || sRecId.length() <= 0) {
				m_ViewItem.setEnabled(false);
				return;
			}
			RecordID recID = RecordID.getRecordID(sRecId);
			boolean bIsVirtual = recID.isVirtual();
			m_ViewItem.setEnabled(true);

			// Do this so View This Item menu item has the correct label.
			if(recID.getRecordType() == RecordType.BIB) {
				if(bIsVirtual) {
					sMenuText = m_String.getString("View Virtual Bib");
				} else {
					sMenuText = m_String.getString("View This Bib");
				}
			} else if (recID.getRecordType() == RecordType.VOLUME) {
				sMenuText = m_String.getString("View This Volume");
			}
			if(recID.getRecordType() == RecordType.ITEM) {
				if(bIsVirtual) {
					sMenuText = m_String.getString("View Virtual Item");
				} else {
					sMenuText = m_String.getString("View This Item");
				}
			}
			m_ViewItem.setText(sMenuText);
		}
		
		if(hasRFIDCirc && m_SendRFIDMessage != null) {
			String sMenuText = null;
			
			// The RFID label depends on the panel class. Checkout panels named "RenewPanel" get
			// the renew text, and the label is kept when no case matches.
			if(this instanceof milcirccheckinpanel) {
				sMenuText = m_String.getString("Send Check-in Message");
			}
			if(this instanceof milcirccurcheckout) { 
				if(getName() != null && getName().equals("RenewPanel")) {
					sMenuText = m_String.getString("Send Renew Message");
				} else {
					sMenuText = m_String.getString("Send Check-out Message");
				}
			}
			if(sMenuText != null) {
				m_SendRFIDMessage.setText(sMenuText);
			}
		}
	}

	public JTable getTable() { return m_Table; }

	/**
	 * Synchronized like loadTable and printTable. Clearing the patron afterwards also disables the
	 * table.
	 */
	public synchronized void clearTable(){

		if(m_Table != null){

			m_Table.clearTable();
		}
		setPatronRec(null);
		revalidate();
	}

	protected void updateView(){

		// loadTable does nothing here, so subclasses override it to fill the table.
		loadTable();
	}

	public synchronized void loadTable() { }

	/**
	 * Reloads the table of another tab of the patron's data panel after a change made here
	 * (e.g. billing an item changes the Fines and Checked Out tabs).
	 * @return that tab, or null when the data panel does not show it
	 */
	protected tabpanel updateSiblingTabPanel(tabpanel.Name tabName) {
		// Only table panels are reloaded; the tab is returned either way and may be null.
		tabpanel tab = milcircdatapanel.getInstance().getTab(tabName);
		if (tab instanceof milcirctablepanel)
			((milcirctablepanel) tab).loadTable();
		return tab;
	}

	public void printTable()
	{
		printTable(null);
	}

	public synchronized void printTable(Vector[] footer){
		String sDate = getTodaysDate();
		// Without a patron the name is empty, so the title becomes, for example, "Table summary
		// for ".
		String sName = "";
		if (m_PatronRec != null)
			sName = com.taltalix.record.PatronRecord.getName(m_PatronRec.getRecordID());
		String sTitle = m_String.format("%0 summary for %1", getTableType(), sName);
		miltablemodel model = getTableModel();
		Vector header = new Vector(2);
		header.add(sTitle);
		header.add(sDate);

		milprinter printer = getDefaultPrinter();
		// Nothing is printed when no default printer is set, or when the user cancels the local
		// printer selection.
		if(printer == null){
			return;
		}
		if(printer.isLocalPrinter()){
			if(!printer.getPrinter().select(printer, null, true)){
				return;
			}

			// The chosen local printer is saved to the preferences under its logical type.
			PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
		}

		// Forty-column printers get the narrow layout; all others get the wide one. A null footer
		// is passed through as is.
		PrintDoc doc = printer.isFortyColumnPrinting() ? model.createNarrowPrintDoc(header, footer) :
														 model.createWidePrintDoc(header, footer);
		doc.setCharacterMargin(1);
		printer.print(doc, false);
	}
	
	public void tableChanged(TableModelEvent e) { }
	
	protected boolean isPatronViewOnly() {
		milcircmainpanel mp = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		return mp.isPatronViewOnly();
	}	
	
	protected void setCarePatronViewOnly(boolean care) {
		m_bCarePatronViewOnly = care;
	}
	
	protected boolean isCarePatronViewOnly() {
		return m_bCarePatronViewOnly;
	}
	
	public boolean updateStatusBar(boolean bForce) { 
		
		// When the view-only flag is set, the tray is refreshed without clearing; otherwise the
		// parent clears it.
		if(isCarePatronViewOnly()) {
			return updateStatusBar(bForce, false); 
		} else {
			return super.updateStatusBar(bForce, true);
		}
	}
	
	public boolean updateStatusBar(boolean bForce, boolean bClear) {
		
		// An unforced update on a hidden panel returns false and changes nothing.
		if (!bForce && !isShowing())
			return false;
		
		statusbar sb = statusbar.getStatusBar(this);
		
		if (bClear) {
			sb.clearAll();
		} else {
			
			// The view-only message appears only when this panel tracks view-only state and the
			// main panel asks for it.
			if(isCarePatronViewOnly() && isShowPatronViewOnlyMsg()) {
				sb.setResultsTray(milcircmainpanel.PATRON_VIEWONLY_MSG);
			} else {
				sb.setResultsTray("");
			}
		}
		
		return true;
	}
	
	protected boolean isShowPatronViewOnlyMsg() {
		milcircmainpanel mp = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		return mp.isShowPatronViewOnlyMsg();
	}
	
	/**
	 * Created by setupActions. im_sRecnum is kept current by enableActionsForRow, and the action
	 * needs either of two authorized functions to run.
	 */
	protected class ViewItemAction extends authorizedaction
	{
		protected String im_sRecnum = null;
		private Set functions;	//cache possible authorized functions
		
		//checks for either of these functions
		protected Set getAuthorizedFunctions(){
			// The set is built on first request and then reused.
			if(functions == null){
				functions = new HashSet(2);
				functions.add(authfunc.getFunction(101));
				functions.add(authfunc.getFunction(121));
			}
			return functions;
		}
		private ViewItemAction()
		{
			super("ViewItemRecord", "&Item", "View", "View Item Record", "view_record.png");
		}

		public void doAction(ActionEvent e)
		{
			// A null record number, left by a row that is out of range, opens nothing.
			if (im_sRecnum != null)
			{
				doViewItem(im_sRecnum, tabpanel.EDIT_RECORD);
			}
		}
	}
}

/*
 * Drives the check-in tab of the circulation client. It lists the items checked in so far, totals
 * their fines, and lets staff collect or waive the fines on selected rows, backdate check-ins,
 * print receipts, and manage transit-box links and RFID sensitization data. Each loadTable call
 * fetches rows through milcircmainpanel.m_Protocol and applies them on the Swing event thread;
 * after that, totals are reset, a receipt may print and the matching row leaves the checked-out
 * tab. Row selection fills AmtOwed and AmtColValue, which collectMoney, waiveCharges and
 * processCheckinFines read and which updateAmountTotals resets after every load.
 */
package com.taltalix;

import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDErrorsPanel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.money;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.text.VarField;
import com.taltalix.transitbox.RecordKey;
import com.taltalix.transitbox.RecordKeyStub;
import com.taltalix.transitbox.TransitBoxInfo;
import com.taltalix.transitbox.TransitBoxItem;
import com.taltalix.transitbox.client.ClientTransitBoxManager;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 *  Main panel class for attaching the table that holds the items that have been
 *  checked-in.  Add methods to search the checked-out item container, move the
 *  info to the checked-in container and remove the info from the checked-out
 *  container and add properties for including a scroll pane and the collect
 *  money and waive charges buttons.
 */
public class milcirccheckinpanel extends milcirctablepanel
implements enableable,
ItemListener, ListSelectionListener
{
    public static milstring m_String =
    milstring.getInstance();            ///< string table
    /**
     * Static, so one value is shared by every instance. It starts true and is refreshed from the
     * library_collects setting the first time pack builds the layout. When it is false,
     * setEnabledFineButtons keeps Collect Money disabled while Waive Charges still follows the
     * selection.
     */
    private static boolean m_bLibraryCollect = true;
    /**
     * Last waive setting sent to the server. It is static, so it is shared by every instance.
     * setWaiveFines compares the checkbox state against it and skips the server call when nothing
     * changed, so it is only written there.
     */
    private static boolean m_bWaiveFines;

    private JTextField m_DateField;     ///< display field showing the check-in date
    private JCheckBox m_WaiveFines;     ///< show waive fines checkbox
    private JCheckBox m_PrintReceipt;   ///< show print receipt checkbox
    private JButton  m_BackDate;        ///< backdate button
    private JTextField m_TotalTextField; ///< display of total owed
    private JTextField m_AmtSelectedTextField; ///< display of total selected
    /**
     * Both fine buttons are enabled only through setEnabledFineButtons, which requires a present
     * patron and a positive selected total. getButtonPanel places them in the layout only when a
     * patron is present.
     */
    private JButton m_btCollectFines;
    private JButton m_btWaiveCharges;

    /**
     * Created only when RFID circulation is on and null otherwise, so every use checks it for null
     * first.
     */
    private JButton m_ShowRFIDErrors;
                                        ///< money total of fines on checked-in items
    private money m_TotalAmtFines = new money();
                                        ///< work value
    private money AmtOwed = new money("0");
                                        ///< money value for collection
    private money AmtColValue = new money();

    /**
     * Whether a patron is shown in the main window. It decides whether the fine buttons, the
     * amount-selected row and the print-receipt box are laid out, whether check-in receipts print,
     * and which menu and popup actions are added.
     */
    private boolean m_bPatronPresent;
    /**
     * Set by each loadTable call from its argument and the checkbox; printCheckin reads it inside
     * the queued table update.
     */
    private boolean m_bPrintReceipt = false; ///< save print flag

                                        /// authorization level for waiving fines on check-in
    private int m_nCheckinWaiveFines = 0;

    /**
     * Payment mode for the next fine action. updateAmountTotals resets it to PAYMENT_WHOLE and
     * waiveCharges sets PAYMENT_WAIVED. processCheckinFines switches it to PAYMENT_WAIVED or
     * PAYMENT_PARTIAL when less than the selected total is being collected. processCheckinFines
     * and printFinesReceipt both read it.
     */
    private int paymentOpt;             ///< payment option on collection
    private static final int PAYMENT_PARTIAL = 0;
    private static final int PAYMENT_WAIVED = 1;
    private static final int PAYMENT_WHOLE = 2;

    /**
     * Invoice returned by the last getDetailFine lookup. submitFine sends adjustments for it and
     * then reselects its row after the reload.
     */
    private String m_DetailFineInv;

    /**
     * Created on first use and reused for every later fine detail.
     */
    private finedetaildialog m_FineDetailDialog;

    /**
     * Created on first use and reused for every later receipt preview.
     */
    private milfinespreviewpanel m_PreviewPanel;

                                        ///< view fine popup menu item
    private iiimenuitem m_ViewFine = null;

                                        ///< disassociate transit box popup menu item
    private iiimenuitem m_DisassociateBox = null;

                                        ///< view fine menu action
    private iiiaction m_ViewFineActn;

                                        ///< back date panel component
    private JPanel m_BackDatePanel;

    /**
     * Column type the server uses for the RFID sensitization column. When RFID circulation is off,
     * loadTable renames it with a leading underscore, so findSensitizationStatusColumn does not
     * match it.
     */
    private static final String SENSITIZATION_STATUS = "sensitization_status";
    /**
     * Static, evaluated once when the class loads. When true, View Fine and Print Table are kept
     * out of the popup and View Fine out of the menus.
     */
    private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    /**
     * Starts from the has_rfidcirc setting, but the constructor clears it when no pad server info
     * is found or in milill mode. It controls the alerts button, the colored renderers and whether
     * sensitization values are kept across reloads.
     */
    private boolean hasRFIDCIRC = false;
    /**
     * From the has_transitbox setting. When true, loadTable links each newly checked-in item to
     * the current box and skips reloading bookings and holds, and the popup gains a disassociate
     * item.
     */
    private boolean hasTransitBox = false;

    /**
     * Cache for findSensitizationStatusColumn: -2 means not searched yet, -1 means searched and
     * not found, and any other value is the model column index.
     */
    private int sensitizationStatusCol = -2;
    /**
     * Both column indexes are looked up again on each updateSensitizationStatus call.
     */
    private int barcodeCol;
    private int recnumCol;

    /**
     * First foreground color seen by modifyRendererAsRequired before it recolored a cell. Renderer
     * components are reused across cells, so this color is needed to put the normal color back on
     * rows that need no warning.
     */
    private Color savedCellRendererForegroundColor = null;

                                        /// RFID items that could not be checked in
    private List rfidNotCheckedInList = null;
    /**
     * Barcode of the transit box whose items are being checked in, set by loadTransitBoxTable.
     * While it is non-null and transit boxes are on, each load links the newest row to that box.
     */
    private String m_TransitBoxBarcode = null;
    /**
     * Count of scanned items shown by refreshStatusBar. loadTransitBoxTable sets it to the box's
     * row count, and callers move it with the increment, decrement and reset methods.
     */
    private int scannedItemCounter = 0;

    /**
     *  Construct an instance of milcirccheckinpanel class.
     */
    public milcirccheckinpanel()
    {
        // Delegates with no patron present, which leaves out the fine buttons, the receipt
        // checkbox and View Fine.
        this(false);
    }

    /**
     *  Construct an instance of milcirccheckinpanel class.
     *
     *  @param  patronPresent   patron info present in main window
     */
    public milcirccheckinpanel(boolean patronPresent)
    {
        super();
        computil.applyComponentOrientation(this);

        // RFID support needs both the setting and pad server info. Otherwise the flag is cleared
        // before any RFID component is built below.
        hasRFIDCIRC = EOFactory.getEOBoolean("has_rfidcirc",
                                             false);

        if (hasRFIDCIRC && (MilcircRFIDManagerUtils.lookupPadServerInfo() == null))
        {
            hasRFIDCIRC = false;
        }

        milcircmainpanel mainPanel =
        (milcircmainpanel) AppContext.getAppContext().getMainPanel();

        // milill mode always turns RFID off, whatever the checks above found.
        if (AppContext.getAppContext().getProgramMode().equals("milill"))
        {
            hasRFIDCIRC = false;
        }

        hasTransitBox = EOFactory.getEOBoolean("has_transitbox",
                                               false);

        milcircdatapanel dataPanel =
        milcircdatapanel.getInstance();
        // Registers the shared data panel as a listener for this panel's events.
        addIIIEventListener(dataPanel);

        // Selection changes drive valueChanged, which recomputes the selected fine total and the
        // button states.
        m_Table.getSelectionModel().addListSelectionListener(this);

        m_sPanelName = "CheckinPanel";
        m_bPatronPresent = patronPresent;
        m_DateField = new SierraJTextField();

        // The date field is display-only and drawn without border or background, so it reads as a
        // label.
        m_DateField.setEditable(false);
        m_DateField.setBorder(BorderFactory.createEmptyBorder());
        m_DateField.setOpaque(false);

        m_WaiveFines = computil.getJCheckbox("Waive charges on items being checked in");
        // Both checkboxes report to itemStateChanged, which tells them apart by event source.
        m_WaiveFines.addItemListener(this);
        m_PrintReceipt = computil.getJCheckbox("Print receipt");
        m_PrintReceipt.addItemListener(this);

        m_BackDate = computil.getJButton("&Backdate_CIRC");
        // The Backdate button runs doBackdate only after authorizedaction checks the function
        // named ci_date_passwd_lvl. The function set is built on the first check and reused after
        // that.
        authorizedaction action = new authorizedaction()
            {
                private Set functions;

                protected Set getAuthorizedFunctions()
                {
                    if ( functions == null )
                    {
                        milcircmainpanel
                            App = (milcircmainpanel) getMainPanel();
                        functions =new HashSet(1);
                        functions.add( milcircmainpanel
                                       .getAuthorizedFunction("ci_date_passwd_lvl" ));
                    }
                    return functions;
                }

                public void doAction( ActionEvent e )
                {
                    doBackdate();
                }
            };
        m_BackDate.addActionListener(action);

        m_TotalTextField = new SierraJTextField();
        m_TotalTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        m_TotalTextField.setEditable(false);

        // The selected-amount field starts with AmtOwed's initial zero value.
        m_AmtSelectedTextField = new SierraJTextField(AmtOwed.toString());
        m_AmtSelectedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        m_AmtSelectedTextField.setEditable(false);

        m_btCollectFines = computil.getJButton("&Collect Money_CIRC");
        m_btCollectFines.addActionListener(new CollectMoneyAction());
        // Both fine buttons start disabled; valueChanged or enableObject turn them on once a
        // patron is present and a positive amount is selected.
        m_btCollectFines.setEnabled(false);

        m_btWaiveCharges = computil.getJButton("&Waive Charges_CIRC");
        m_btWaiveCharges.addActionListener(new WaiveChargesAction());
        m_btWaiveCharges.setEnabled(false);

        if (hasRFIDCIRC)
        {
            m_ShowRFIDErrors = computil.getJButton("V&iew Alerts");
            m_ShowRFIDErrors.addActionListener(new ShowRFIDErrorsAction());
            // The alerts button stays disabled until recordRFIDItemNotCheckedIn logs an item.
            m_ShowRFIDErrors.setEnabled(false);
        }

        setTableType(m_String.getString("Checked-In Items"));

        setCarePatronViewOnly(true);

        // The colored renderers and the failed-item list exist only with RFID, which is why
        // clearTable and recordRFIDItemNotCheckedIn check the list for null.
        if (hasRFIDCIRC)
        {
            setupColoredTableCellRenderers();
            rfidNotCheckedInList = new ArrayList();
        }
    }

    /**
     * Returns the scanned item's counter.
     * @return currently scanned items counter
     */
    public int getScannedItemCounter()
    {
        return scannedItemCounter;
    }

    /**
     * Sets scanned items counter to the provided counter.
     * @param counter new counter value
     */
    public void setScannedItemCounter(int counter)
    {
        scannedItemCounter = counter;
    }

    /**
     * increments the scanned item's counter.
     */
    public void incrementScannedItemCounter()
    {
        scannedItemCounter += 1;
    }

    /**
     * decrement the scanned item's counter.
     */
    public void decrementScannedItemCounter()
    {
        scannedItemCounter -= 1;
    }

    /**
     * Reset the scanned item's counter to zero.
     */
    public void resetScannedItemCounter()
    {
        scannedItemCounter = 0;
    }

    /**
     * Logs an RFID item that failed check-in, for the View Alerts dialog. A null item is ignored.
     * An item already in the list, compared by equals, is not added twice. The alerts button is
     * enabled whenever a non-null item arrives, whether or not it was a duplicate.
     */
    public void recordRFIDItemNotCheckedIn(
    MilcircRFIDManagerUtils.ScannedItemInfo itemInfo )
    {
        if (itemInfo != null)
        {
            if (rfidNotCheckedInList != null &&
                !rfidNotCheckedInList.contains(itemInfo))
            {
                rfidNotCheckedInList.add(itemInfo);
            }

            if (m_ShowRFIDErrors != null)
            {
                m_ShowRFIDErrors.setEnabled(true);
            }
        }
    }

    private void setupColoredTableCellRenderers()
    {
        // Replaces the default renderers for plain, Calendar and money cells, so every cell in a
        // row gets the sensitization warning color, not just the status column.
        m_Table.setDefaultRenderer(Object.class,
                                   new ColoredToolTipCellRenderer());
        m_Table.setDefaultRenderer(Calendar.class,
                                   new ColoredCalendarToolTipCellRenderer());
        m_Table.setDefaultRenderer(money.class,
                                   new ColoredMoneyToolTipCellRenderer());
    }

    /**
     *  Allows the application main panel to notify this panel whether a patron
     *  is logged in and the print button should be displayed.
     *
     *  @param  bPresent    true if a patron is present, false otherwise
     */
    public void setPatronPresent( boolean bPresent )
    {
        m_bPatronPresent = bPresent;

        // A change in patron presence re-applies the check-in waive-fines level to the checkbox.
        setFineOption();
    }

    /**
     *  Print the items just checked in, if patron present and Print Receipt
     *  checkbox is checked.
     */
    private void printCheckin()
    {
        // Receipts print only when a patron is present and the last loadTable call allowed
        // printing. An empty table prints nothing.
        if (!m_bPatronPresent || !m_bPrintReceipt)
            return;

        if (getRowCount() <= 0)
            return;

        // Receipt labels use the current patron's language, not the staff string table.
        milstring milStrings = milstring.getInstance( getCurrentPatronLanguage() );
        int Rc = getRowCount();
        PatronRecord rec = getPatronRec();
        Vector vec = new Vector();

        vec.addElement(datefield.format(datefield.getDateFromServer(), true ));
        vec.addElement(milStrings.getString("RECVD"));
        // Only the last row, the item just checked in, is printed. The lines are, in order: the
        // server date, the RECVD string, the item barcode, the item title, and then the patron
        // barcode (or a no-barcode string) and the patron name when a patron record exists.
        vec.addElement(getItemBarcode(Rc - 1));
        vec.addElement(getItemTitle(Rc - 1));

        if (rec != null)
        {
            VarField fld = rec.getBarcodeField();

            if (fld != null)
                vec.addElement(fld.getSubfields().getText());
            else
            {
                vec.addElement(milStrings.getString("No Barcode"));
            }
            vec.add( rec.getName() );
        }

        // SimplePrintable takes a header and one Vector per row. Each receipt line becomes its own
        // one-cell row under a header of two empty cells, so four to six lines print down the
        // slip.
        Vector vHeader = new Vector(2);
        vHeader.add("");
        vHeader.add("");
        Vector[] va = new Vector[vec.size()];

        for (int i = 0; i < vec.size(); i++)
        {
            va[i] = new Vector(1);
            va[i].add(vec.get(i));
        }
        PrintDoc doc = new PrintDoc(new SimplePrintable(vHeader, va));
        doc.setPageNumbering(false);
        doc.setCharacterMargin(1);
        milprinter.getReceiptPrinter().print(doc, false);
    }

    /**
     *  Show the number of scanned items in the status bar.
     */
    public void refreshStatusBar()
    {
        statusbar statusBar = statusbar.getStatusBar(this);
        // The status bar is cleared first, so only the scanned count remains.
        statusBar.clearAll();
        Object[] params = {getScannedItemCounter()};
        statusBar.setResultsTray(m_String.format("Items scanned : %0", params));
    }

    /**
     *  Remove the last just-checked-in item from the checked-out items table.
     *
     *  @param      nRowCount -- number of rows in this table
     */
    private void updateCheckedOutTable( int nRowCount )
    {
        // Treats the last row of this table as the item just checked in and looks up its record id
        // in the checked-out tab. Nothing happens on an empty table, when that tab is not a
        // milcirctablepanel, or when the id is null or not found.
        tabpanel checkedOut = milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
        if (0 < nRowCount && checkedOut instanceof milcirctablepanel)
        {
            miltablemodel checkedOutTable = ((milcirctablepanel)checkedOut).getTableModel();

            String recNum = getItemrecId(nRowCount - 1);

            if (recNum != null)
            {
                int nRow = checkedOutTable.findRow("_recnum", recNum);

                if (nRow != -1)
                {
                    // Removing a row leaves a gap in the index column, so rows from the removed
                    // position down are renumbered one-based. Removing model row 2 of 5 leaves
                    // four rows, and rows 2 and 3 become "3" and "4".
                    checkedOutTable.removeRow(nRow);

                    for (int i = nRow; i < checkedOutTable.getRowCount(); i++)
                        checkedOutTable.setValueAt(Integer.toString(i + 1), i, "index");
                }
            }
        }
    }

    /**
     *  Fire checked-out panel update event from fine panel update.
     */
    public void updateFineTable()
    {
        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        // Fires event 238 through the main panel; tableChanged calls this on every model change.
        App.fireEvent(new milcircevent(this,
                                       238));
    }

    /**
     * Finds the model column whose type is sensitization_status. After the first search of a
     * non-empty model the answer is cached in sensitizationStatusCol, including -1 for not found.
     * A model with no columns returns -1 without caching, so the search runs again on a later
     * call.
     */
    private int findSensitizationStatusColumn(miltablemodel tm)
    {
        if (sensitizationStatusCol != -2)
        {
            return sensitizationStatusCol;
        }

        int colCount = tm.getColumnCount();
        if (colCount == 0)
        {
            return -1;
        }

        sensitizationStatusCol = -1;
        for (int i = 0; i < colCount; i++)
        {
            String type = tm.getColumnType(i);
            if (type.equals(SENSITIZATION_STATUS))
            {
                sensitizationStatusCol = i;
                break;
            }
        }

        return sensitizationStatusCol;
    }

    /**
     *  Load this panel with data from the server.
     */
    public synchronized void loadTable()
    {
        // The default load allows a receipt and fires no recent-check-ins event.
        loadTable(true, false);
    }

    /**
     * Fills the table with the items linked to the transit box with this barcode, looked up
     * through the transitBoxManager bean. The box barcode and its destination location name are
     * passed to displayItemsInBox. The main panel's check-in panel gets its scanned counter set to
     * the new row count. The barcode is stored even when no table comes back, so later loads link
     * new check-ins to this box.
     */
    public void loadTransitBoxTable(String boxBarcode)
    {
        RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
        ClientTransitBoxManager mgr = (ClientTransitBoxManager)beanFinder.findBeanByName("transitBoxManager");
        TransitBoxInfo info = mgr.getTransitBoxInfoByBarcode(boxBarcode);
        RecordKey key = info.getTransitBoxRecord().getRecordKey();
        List<TransitBoxItem> items = mgr.getAssociatedItems(key);
        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        Hashtable ht  =  milcircmainpanel.m_Protocol.displayItemsInBox(items, boxBarcode, info.getToLocationName());
        if ( ht != null )
        {
            m_Table.updateModel(ht);
            milcirccheckinpanel checkinPanel = App.getCheckInPanel();
            checkinPanel.setScannedItemCounter(m_Table.getRowCount());
        }
        setTransitBoxBarcode(boxBarcode);
    }

    public String getTransitBoxBarcode()
    {
        return m_TransitBoxBarcode;
    }

    public void setTransitBoxBarcode(String barcode)
    {
        m_TransitBoxBarcode = barcode;
    }

    /**
     * Replaces the table data while keeping locally gathered sensitization values. The values are
     * saved by row position before updateModel and written back to the same positions after it, so
     * they only stay with their items when earlier rows keep their order. With three rows before
     * and four after, rows 0 to 2 get their saved values and row 3 keeps what the server sent.
     */
    private void updateModelSavingRFIDInfo( Hashtable ht )
    {
        miltablemodel tm = (miltablemodel)m_Table.getModel();
        int sensitizationCol = findSensitizationStatusColumn(tm);
        // The array is sized to the row count before the update, so rows added by the update are
        // left alone.
        Object[] savedSensitizationData = new String[m_Table.getRowCount()];
        for (int row = 0; row < savedSensitizationData.length; row++)
        {
            savedSensitizationData[row] = tm.getValueAt(row, sensitizationCol);
        }

        m_Table.updateModel(ht);

        for (int row = 0; row < savedSensitizationData.length; row++)
        {
            tm.setValueAt(savedSensitizationData[row], row, sensitizationCol);
        }
    }

    /**
     *  Load this panel with data from the server.
     *
     *  @param  printReceipt    if true, allow printing receipt; false, turn off receipt printing
     */
    public void loadTable(boolean printReceipt, boolean bFireCheckinRecentEvent)
    {
        // Not a circulation-desk check-in.
        loadTable(printReceipt, bFireCheckinRecentEvent, false);
    }

    /**
     *  Load this panel with data from the server.
     *
     *  @param  printReceipt    if true, allow printing receipt; false, turn off receipt printing
     */
    public synchronized void loadTable(boolean printReceipt, boolean bFireCheckinRecentEvent, final boolean circdeskCheckin)
    {
        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        // The fetch runs on the calling thread, but every change to the table, and to everything
        // that depends on it, is queued onto the Swing event thread below.
        final Hashtable ht =
            milcircmainpanel.m_Protocol.getCheckedInItems(circdeskCheckin);

        // The receipt flag is decided now and read later by printCheckin inside the queued update.
        if (printReceipt && m_PrintReceipt.isSelected())
        {
            m_bPrintReceipt = true;
        }
        else
        {
            m_bPrintReceipt = false;
        }

        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    if (hasRFIDCIRC)
                    {
                        updateModelSavingRFIDInfo(ht);
                    }
                    else
                    {
                        // Without RFID, the sensitization column type gets a leading underscore,
                        // so findSensitizationStatusColumn and updateSensitizationStatus do not
                        // match it. replaceFirst changes only the first occurrence in the coltypes
                        // string.
                        String coltypes = (String) ht.get("coltypes");
                        if ( coltypes != null )
                        {
                            coltypes = coltypes.replaceFirst
                                ( SENSITIZATION_STATUS,
                                  "_"+SENSITIZATION_STATUS );
                            ht.put("coltypes", coltypes);
                        }

                        m_Table.updateModel(ht);
                        // When transit boxes are on and a box barcode is recorded, the newest row
                        // is linked to that box for its destination location.
                        if ( hasTransitBox == true &&
                             getTransitBoxBarcode() != null)
                        {
                            int lastRow = getRowCount();
                            String sRecnum = getItemRecnum(lastRow - 1);
                            String sDestLoc = getItemDestLocCode(lastRow - 1);
                            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
                            ClientTransitBoxManager mgr = (ClientTransitBoxManager)beanFinder.findBeanByName("transitBoxManager");
                            TransitBoxInfo info = mgr.getTransitBoxInfoByBarcode(getTransitBoxBarcode());
                            RecordKey boxKey = info.getTransitBoxRecord().getRecordKey();
                            // The item key uses 'i' and the number after the record number's first
                            // character; a record number such as i1001 gives 'i' and 1001.
                            RecordKeyStub itemKey = new RecordKeyStub('i', Integer.valueOf(sRecnum.substring(1,sRecnum.length())));
                            // No link is attempted when the destination location is null or empty.
                            // If the first associateBox call returns false, the item is taken off
                            // whatever box it is on and the association is tried once more.
                            if ( sDestLoc != null && sDestLoc.length() != 0 )
                            {
                                if ( mgr.associateBox( boxKey,
                                                       itemKey,
                                                       sDestLoc
                                                       ) == false)
                                {

                                    mgr.disassociateBox(itemKey);
                                    mgr.associateBox( boxKey,
                                                      itemKey,
                                                      sDestLoc
                                                      );
                                }
                            }

                        }
                    }

                    if (0 < m_Table.getRowCount())
                    {
                        // Scrolls to the newest row, which is the last one.
                        m_Table.scrollToCell( m_Table.getRowCount() -1, 0, false );
                    }
                    // When rows were selected, clearing the selection makes valueChanged zero the
                    // selected amount. updateAmountTotals then resets the totals and the payment
                    // mode, so a fresh load never carries over an earlier selection.
                    m_Table.clearSelection();
                    updateAmountTotals();
                    // printCheckin and updateCheckedOutTable both read the last row, so they must
                    // run after updateModel.
                    printCheckin();
                    updateCheckedOutTable(m_Table.getRowCount());

                    // Bookings and holds are reloaded only when transit boxes are off. Either tab
                    // may be missing, hence the null checks.
                    if ( hasTransitBox == false)
                    {
                        milcircbookingpanel bookings =
                            (milcircbookingpanel)
                            milcircdatapanel.getInstance().getTab(tabpanel.BOOKINGS);
                        if (bookings != null)
                        {
                            bookings.loadTable();
                        }
                        milholdspanel holds = (milholdspanel)milcircdatapanel.getInstance().getTab(tabpanel.HOLDS_PATRON);
                        if (holds != null)
                        {
                            holds.loadTable();
                        }

                    }

                    if (bFireCheckinRecentEvent)
                    {
                        milcircmainpanel App = (milcircmainpanel) getMainPanel();
                        // Event 107 is fired only when the caller asked for it.
                        App.fireEvent(new milcircevent(this,
                                                       107));
                    }
                }
            } );
        }

    /**
     * Given a map of sensitization status by barcode, change the miltable
     * accordingly.
     */
    public void updateSensitizationStatus(Map statusMap)
    {
        // Applies RFID pad results, keyed by item barcode, to the sensitization column. Rows whose
        // value changes get the new code, and listeners get a single data-changed event only if at
        // least one row changed.
        miltablemodel tm = (miltablemodel)m_Table.getModel();
        int sensitizationStatusCol = findSensitizationStatusColumn(tm);
        if (sensitizationStatusCol < 0)
        {
            return;
        }

        // The sensitization and barcode columns are both required; without either one, nothing
        // changes.
        barcodeCol = tm.findColumn("barcode");
        if (barcodeCol < 0)
        {
            return;
        }

        // The record number column is optional. When it is missing, barcodes are compared as they
        // are.
        recnumCol = tm.findColumn("_recnum");

        boolean updated = false;
        int nbrRows = tm.getRowCount();
        for (int row = 0; row < nbrRows; row++)
        {
            String rowBarcode = (String)tm.getValueAt(row, barcodeCol);
            if (rowBarcode != null)
            {
                // If we're looking at the barcode of an invalid item, we want
                // to strip off the SP code, if there is one.  It would look
                // something like "1234567x@sp0" and we want "1234567x".
                if (recnumCol >= 0)
                {
                    String recnumStr = (String)tm.getValueAt(row, recnumCol);
                    int index;
                    // A record number containing '@' carries a campus code after it. The barcode
                    // is cut at the first place that '@' and code appear together.
                    if ((index = recnumStr.indexOf('@')) >= 0)
                    {
                        String campusCode = recnumStr.substring(index + 1);
                        index = rowBarcode.indexOf("@" + campusCode);
                        if (index >= 0)
                        {
                            rowBarcode = rowBarcode.substring(0, index);
                        }
                    }
                }
                Object status = statusMap.get(rowBarcode);
                if (status != null)
                {
                    String newValue = null;
                    Object value = tm.getValueAt(row, sensitizationStatusCol);
                    // Rows whose sensitization cell is null are never updated.
                    if (value != null)
                    {
                        // checked_in upgrades unknown, false or empty to "true".
                        if (status.equals("checked_in"))
                        {
                            if (value.equals("unknown") ||
                                value.equals("false") ||
                                value.equals(""))
                            {
                                newValue = "true";
                            }
                        }
                        else if (status.equals("checked_out"))
                        {
                            // checked_out writes "false" only over unknown or empty, so a value
                            // already "true" or "manual" stays.
                            if (value.equals("unknown") ||
                                value.equals(""))
                            {
                                newValue = "false";
                            }
                        }
                        else
                        {
                            // Any other status marks rows that are still unknown or empty as
                            // "manual".
                            if (value.equals("unknown") || value.equals(""))
                            {
                                newValue = "manual";
                            }
                        }

                        if (newValue != null)
                        {
                            tm.setValueAt(newValue, row, sensitizationStatusCol);
                            updated = true;
                        }
                    }
                }
            }
        }

        if (updated)
        {
            tm.fireTableDataChanged();
        }
    }

    /**
     *  Override of superclass method to print the table with a summary header.
     */
    public synchronized void printTable()
    {
        miltablemodel model = getTableModel();
        Vector header = new Vector(2);

        // The title includes the patron's name when a patron record is loaded; otherwise it shows
        // only the table type. Today's date forms the second header line.
        String sName =
            m_PatronRec != null
            ? PatronRecord.getName( m_PatronRec.getRecordID() )
            : null;

        String sTitle;
        if (null == sName)
        {
            sTitle = m_String.format("%0 summary", getTableType());
        }
        else
        {
            sTitle = m_String.format("%0 summary for %1",
                                     getTableType(),
                                     sName);
        }
        header.add(sTitle);
        header.add(getTodaysDate());

        milprinter prt = getDefaultPrinter();

        PrintDoc doc;

        // Forty-column printers get the narrow layout; all others get the wide one.
        if (prt.isFortyColumnPrinting())
        {
            doc = model.createNarrowPrintDoc(header);
        }

        else
        {
            doc = model.createWidePrintDoc(header);
        }

        doc.setCharacterMargin(1);
        prt.print(doc, false);

        milcircmainpanel mainPanel =
            (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        // Focus goes back to the check panel so the next scan lands there.
        mainPanel.getCheckPanel().requestFocus();
    }

    /**
     *  Override method to override superclass method to provide additional
     *  processing (enabling of the fine buttons).
     *
     *  @param      bEnable -- flag indicating enable or disable panel
     */
    public void setEnabled(boolean bEnable)
    {
        // Routes through enableObject and disableObject so the fine buttons follow the panel's
        // state.
        if (bEnable)
        {
            enableObject();
        }
        else
        {
            disableObject();
        }
    }

    public void disableObject()
    {
        super.disableObject();

        // Disabling always turns the fine buttons off.
        setEnabledFineButtons(false);
    }

    public void enableObject()
    {
        super.enableObject();

        // Re-enabling restores the fine buttons only when a patron is present and the amount to
        // collect is positive, the same rule valueChanged applies.
        setEnabledFineButtons(m_bPatronPresent &&
                              (0 < AmtColValue.valueOf() ));
    }

    /**
     *  Extension of superclass method to allow packing panel.
     */
    public void pack()
    {
        // The layout is built once, guarded by m_bPacked. Later calls only reapply the column
        // weights and make the table and scroll pane visible. getButtonPanel runs here, so the
        // checkin_waive_fines level that setFineOption relies on is only known after the first
        // pack.
        if( !m_bPacked )
        {
            initializePopupMenu();

            putTodaysDate();

            // Model changes now reach tableChanged, which updates the tab count and clears charges
            // when the table empties.
            getTableModel().addTableModelListener( this );

            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(SierraColor.TABBED_PANEL_BACKGROUND);

            setLayout(new BorderLayout());

            m_BackDatePanel = getButtonPanel();

            add( m_BackDatePanel, "North" );
            add( m_Scrollpane, "Center" );

            // Refreshes the static collect flag that setEnabledFineButtons reads.
            m_bLibraryCollect = checkLibraryCollectEO();
            m_bPacked = true;
        }

        m_Table.getTableModel().setColumnTypeWeight("barcode",  .12f);
        m_Table.getTableModel().setColumnTypeWeight("callno",   .15f);
        m_Table.getTableModel().setColumnTypeWeight("title",    .17f);
        m_Table.getTableModel().setColumnTypeWeight("names",    .12f);

        m_Table.setVisible(true);
        m_Table.setEnabled(true);
        m_Scrollpane.setVisible(true);
    }

    /**
     *  Check whether library collects fines.
     *
     *  @return     true if library collects fines, false otherwise
     */
    private boolean checkLibraryCollectEO()
    {
        return EOFactory.getEOBoolean("library_collects", true );
    }

    /**
     * Builds the strip above the table: the check-in date box with the Backdate button, an RFID
     * box when RFID is on, and the Fines box. Which fine controls appear depends on patron
     * presence and on the checkin_waive_fines level. That level is stored here for setFineOption.
     */
    private JPanel getButtonPanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );

        JPanel datePanel = new JPanel(new iiiflowlayout(3)
            {
                protected int getAvailableWidth(Container parent)
                {
                    return 10;
                }
            });

        datePanel.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
        m_DateField.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
        m_BackDate.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
        datePanel.add( m_DateField );
        datePanel.add( m_BackDate );
        datePanel.setBorder( BorderFactory.createTitledBorder( m_String.getString("Check-In Date_CIRC") ) );

        /* RFID Errors button  */
        JPanel rfidErrorsPanel = null;

        if (hasRFIDCIRC)
        {
            rfidErrorsPanel = new JPanel(new GridBagLayout());
            rfidErrorsPanel.setBorder(
                BorderFactory.createTitledBorder( m_String.getString("RFID")));
            rfidErrorsPanel.add( m_ShowRFIDErrors,
                                 new iiigbc( 0, 0, 0, 0, 0, 0,
                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new
                                       Insets(5,5,5,5),0,
                                       0 ) );
            rfidErrorsPanel.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
        }

        JPanel finesPanel =  new JPanel( new GridBagLayout() );
        finesPanel.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
        JLabel label = computil.getJLabel("Total:");
        label.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
        finesPanel.add( label, new iiigbc( -1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,5,3,0 ), 0, 0 ) );
        finesPanel.add( m_TotalTextField, new iiigbc( -1, 0, 1, 1, .75, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0,3,3,10), 0, 0 ) );
        finesPanel.add( Box.createHorizontalGlue(), new iiigbc( -1, 0, 1, 1, .25, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL ) );

        // The Collect Money button sits next to the total only when a patron is present.
        if ( m_bPatronPresent )
        {
            m_btCollectFines.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
            finesPanel.add( m_btCollectFines, new iiigbc( -1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0,15,3,5), 0, 0 ) );
        }

        if ( m_bPatronPresent )
        {
            // The second row, with the selected amount and Waive Charges, appears only with a
            // patron.
            label = computil.getJLabel("Amount selected:");
            label.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
            finesPanel.add( label, new iiigbc( -1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,5,3,0 ), 0, 0 ) );
            finesPanel.add( m_AmtSelectedTextField, new iiigbc( -1, 1, 1, 1, .75, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0,3,3,10), 0, 0 ) );
            finesPanel.add( Box.createHorizontalGlue(), new iiigbc( -1, 1, 1, 1, .25, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL ) );

            m_btWaiveCharges.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
            finesPanel.add( m_btWaiveCharges, new iiigbc( -1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,15,3,5), 0, 0 ) );
        }

        authfunc function =
            milcircmainpanel
            .getAuthorizedFunction( "checkin_waive_fines" );
        // The level is saved for setFineOption. A level of 0 leaves the waive-on-check-in checkbox
        // out of the panel; any other level adds it on its own row spanning four cells.
        m_nCheckinWaiveFines = function.getLevel();
        if (m_nCheckinWaiveFines != 0)
        {
            m_WaiveFines.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
            finesPanel.add( m_WaiveFines, new iiigbc( -1, 2, 4, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,5,0,0 ), 0, 0 ) );
        }

        finesPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Fines")));

        int gridx = 0;
        datePanel.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );

        // gridx advances only when a box is placed, so the Fines box sits right after the date box
        // or after the RFID box.
        panel.add( datePanel, new iiigbc( gridx++, 0, 1, 1, .5, 0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH ) );

        if (rfidErrorsPanel != null)
        {
            panel.add(rfidErrorsPanel,
                      new iiigbc(gridx++, 0, 1, 2, .5, 0, GridBagConstraints.LINE_START,
                                 GridBagConstraints.BOTH));
        }
        // With a patron, the Fines box spans two rows, leaving room for the print-receipt checkbox
        // under the date box. Without a patron it takes one row and no receipt checkbox is shown.
        if ( m_bPatronPresent )
        {
            panel.add( finesPanel, new iiigbc( gridx, 0, 1, 2, .5, 0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH ) );
            JPanel bottom = new JPanel();
            bottom.add( m_PrintReceipt );
            bottom.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
            m_PrintReceipt.setBackground( SierraColor.TABBED_PANEL_BACKGROUND );
            panel.add( bottom, new iiigbc( 0, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE ) );
        }
        else
        {
            panel.add( finesPanel, new iiigbc( gridx, 0, 1, 1, .5, 0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH ) );
        }

        return panel;
    }

    /**
     *  Override of superclass method.  Greets the user with today's date.
     */
    public void startPanel()
    {
        // startPanel runs enterPanel, which calls the superclass startPanel, so this override does
        // not call itself. The date field is then reset to today's server date, replacing any
        // backdate shown.
        enterPanel();
        putTodaysDate();
    }

    /**
     *  Called when user or code actually enters checkin panel.
     */
    public void enterPanel()
    {
        super.startPanel();
        setVisible(true);
    }

    /**
     *  Set the date field with the given Calendar.
     *
     *  @param  date    Calendar to set
     */
    public void setDate( Calendar date )
    {
        // The three leading spaces indent the date text inside its titled box.
        m_DateField.setText( "   " + datefield.calendarToFmtString( date, true, true ) );
    }

    /**
     *  Puts the current date in the date field.
     */
    void putTodaysDate()
    {
        setDate( datefield.getDateFromServer() );
    }

    /**
     *  Send the current waive fines setting to the server.
     */
    public void updateWaiveFinesOnServer()
    {
        // A null user means no initials are sent with the setting.
        updateWaiveFinesOnServer(null);
    }

    private void updateWaiveFinesOnServer(user waivingUser)
    {
        setWaiveFines(m_WaiveFines.isSelected(),
                      waivingUser);
    }

    /**
     * Sends the waive choice to the server as "waive" or "add", with the authorizing user's
     * initials when a different user gave the authorization. Nothing is sent when the value equals
     * the last one sent, and because the flag is static that comparison spans every instance.
     */
    private void setWaiveFines(boolean b, user waivingUser)
    {
        if (b == m_bWaiveFines)
        {
            return;
        }

        m_bWaiveFines = b;

        milcircmainpanel.m_Protocol.setCheckinFineOptions
            (m_bWaiveFines
             ? "waive"
             : "add",
             waivingUser != null
             ? waivingUser.getInitials()
             : null);
    }

    /**
     *  Enable or disable the fine collection and waive buttons.
     *
     *  @param      bEnable    flag indicating to enable or disable
     */
    private void setEnabledFineButtons( boolean bEnable )
    {
        // Libraries that do not collect fines keep Collect Money off; Waive Charges follows the
        // flag in both cases.
        if (m_bLibraryCollect)
        {
            m_btCollectFines.setEnabled(bEnable);
            m_btWaiveCharges.setEnabled(bEnable);
        }
        else
        {
            m_btCollectFines.setEnabled(false);
            m_btWaiveCharges.setEnabled(bEnable);
        }
    }

    /**
     *  Set the checkbox for waive fines.
     */
    public void setFineOption()
    {
        // Level -1 forces the waive checkbox off and level 1 forces it on; any other level leaves
        // the user's choice. A forced change fires itemStateChanged just as a click would.
        switch (m_nCheckinWaiveFines)
        {
            case -1:
            {
                if ( m_WaiveFines.isSelected() )
                {
                    m_WaiveFines.setSelected( false );
                }
                break;
            }

            case 1:
            {
                if ( !m_WaiveFines.isSelected() )
                {
                    m_WaiveFines.setSelected( true );
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     *  Implementation of ItemListener for the two checkboxes.
     *
     *  @param      e Event that occurred
     */
    public void itemStateChanged(ItemEvent e)
    {
        milcircmainpanel App = (milcircmainpanel) getMainPanel();

        // Waive handling is queued on the Swing event thread and reads the event there through the
        // effectively final parameter.
        if  (e.getSource() == m_WaiveFines )
        {
            final milcirccheckinpanel panel = this;
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        int state = e.getStateChange();
                        user waivingUser = null;
                        // Turning waiving on needs authorization at wav_fine_passwd_lvl. If it is
                        // refused, the box is cleared; that raises a deselect event, which sends
                        // nothing unless the stored flag differs. When the authorizing user is the
                        // logged-in user, no initials are sent.
                        if (state == ItemEvent.SELECTED)
                        {
                            user theUser = user.getCurrentUser();
                            authfunc function =
                                milcircmainpanel
                                .getAuthorizedFunction("wav_fine_passwd_lvl");
                            waivingUser = theUser.getAuthorization(function,
                                                                   panel);
                            if (waivingUser == null)
                            {
                                m_WaiveFines.setSelected(false);
                                return;
                            }

                            if (theUser.equals(waivingUser))
                            {
                                waivingUser = null;
                            }
                        }
                        updateWaiveFinesOnServer(waivingUser);
                    }
                });
        }

        if( e.getSource() == m_PrintReceipt )
        {
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        milcircmainpanel
                            App = (milcircmainpanel) getMainPanel();

                        // Checking Print receipt opens receipt printer selection. If selection
                        // fails the box is cleared again; otherwise the server check-in mode is
                        // set with printing on. Unchecking sets it with printing off.
                        if ( m_PrintReceipt.isSelected() )
                        {
                            if ( milprinter.getReceiptPrinter().select(true, true) )
                            {
                                milcircmainpanel.m_Protocol.setCheckinMode(m_bPatronPresent,
                                    true);
                            }
                            else
                            {
                                m_PrintReceipt.setSelected(false);
                            }
                            // The web skin fires event 205 here, and only when the box was
                            // checked. Other skins fire it once below, for every item event from
                            // either checkbox.
                            if (AppContext.isWebSkin())
                            {
                                App.fireEvent( new milcircevent( this,
                                                                 205 ) );
                            }
                        }
                        else
                        {
                            milcircmainpanel.m_Protocol.setCheckinMode(m_bPatronPresent,
                                false);
                        }
                    }
                });
        }
        // only fire the event once if skin!='web'
        if( !AppContext.isWebSkin() )
        {
            App.fireEvent( new milcircevent( this,
                                             205 ) );
        }
    }

    /**
     *  Process when date button is pressed.
     */
    public void doBackdate()
    {
        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        // The Backdate button stays disabled while the date dialog is open and is re-enabled
        // afterwards whatever the outcome. Event 205 is fired at the end even when the dialog is
        // cancelled.
        m_BackDate.setEnabled(false);

        mildatedialog dateDialog =
            new mildatedialog
            ( m_String.getString("Backdate"),
              null,
              datefield.getDateFromServer(),
              null,
              false );

        Object value = dateDialog.showDialog(App.getParentComponent());

        // Only a Calendar result counts; any other result leaves the date and table as they were.
        if ( value instanceof Calendar )
        {
            String sDate = "";
            Calendar cal = (Calendar)value;

            // Builds a yyyyMMdd string. Calendar.MONTH is zero-based, so one is added: a month
            // value of 2 becomes 3 and gets a leading zero, giving "03". A day of 7 likewise
            // becomes "07".
            sDate = String.valueOf(cal.get( Calendar.YEAR ));

            int nVal = cal.get( Calendar.MONTH );

            // The incremented nVal only feeds the under-10 test; the month is read again from the
            // Calendar for the text.
            if ( ++nVal < 10 )
            {
                sDate += "0";
            }

            sDate += String.valueOf( cal.get( Calendar.MONTH ) + 1 );
            nVal = cal.get( Calendar.DAY_OF_MONTH );

            if ( nVal < 10 )
            {
                sDate += "0";
            }

            sDate += String.valueOf( cal.get( Calendar.DAY_OF_MONTH ) );

            // The table reloads, without a receipt, only when the server answers status "ok". The
            // date field shows the chosen date whether or not the server accepted it.
            Hashtable ht = milcircmainpanel.m_Protocol.setBackdate( sDate );
            if ( ht != null )
            {
                String sStatus = (String) ht.get( "status" );
                if (sStatus.equals( "ok" ))
                {
                    loadTable( false, false );
                }
            }

            setDate(cal);
        }

        m_BackDate.setEnabled(true);

        App.fireEvent( new milcircevent( this,
                                         205 ) );
    }

    /**
     *  Process when collect money is selected.
     */
    public void collectMoney()
    {
        // The amount field is built from the current collectable amount. OK is option 0. Any other
        // result, including closing the dialog, only returns focus to the check panel.
        amountfield reduceAmt =
        new amountfield
            (new money(AmtColValue),
             new money(1L),
             new money(AmtColValue )
             );

        milmsgbox mbox = new milmsgbox( "Collect Money", milmsgbox.PLAIN_DIALOG );
        mbox.addMessage(m_String.getString("Amount to Collect:"));
        mbox.addObjElement(reduceAmt);
        mbox.setInitFocusElement(reduceAmt);
        mbox.addOptButton(m_String.getString("OK"));
        mbox.addOptButton(m_String.getString("Cancel"));

        Object retVal = mbox.showDialog(this);
        if (retVal instanceof Integer && (((Integer)retVal).intValue() == 0))
        {
            // The entered amount can only lower AmtColValue. A larger entry is ignored and the
            // full selected amount is collected.
            if (reduceAmt.getAmount().valueOf() < AmtColValue.valueOf())
            {
                AmtColValue.setValue(reduceAmt.getAmount().toString());
            }

            // Order matters here: the receipt reads the current selection and AmtColValue, so it
            // must be built before loadTable clears the selection and resets the totals.
            Set<String> unpaidInvoices = processCheckinFines();
            printFinesReceipt(unpaidInvoices);
            loadTable(false, false);
        }
        milcircmainpanel mainPanel =
            (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        mainPanel.getCheckPanel().requestFocus();
    }

    /**
     *  Process when waive charges is selected.
     */
    private void waiveCharges()
    {
        if (waiveDialog("Waive selected fines?"))
        {
            // Waiving sets the collected amount to zero and the mode to waived before processing.
            // processCheckinFines then sends a zero payment for every selected invoice and skips
            // the partial-payment question.
            paymentOpt = PAYMENT_WAIVED;
            AmtColValue.setValue(new money().toString());
            Set<String> unpaidInvoices = processCheckinFines();
            printFinesReceipt(unpaidInvoices);
            loadTable(false, false);
        }
        milcircmainpanel mainPanel =
            (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        mainPanel.getCheckPanel().requestFocus();
    }

    private PaymentTypeSelector selectPaymentType()
    {
        // The payment type dialog appears only when both the payment_data and dp2_add2finespaid
        // settings are on. Otherwise null makes the caller send an empty code and note. The dialog
        // has only an OK button, so whatever is selected is used.
        if (EOFactory.getEOBoolean("payment_data", false) && EOFactory.getEOBoolean("dp2_add2finespaid", false))
        {
            milmsgbox mbox = new milmsgbox("Payment Data", milmsgbox.PLAIN_DIALOG);
            PaymentTypeSelector m_ptSelector = new PaymentTypeSelector();
            m_ptSelector.pack();
            mbox.addObjElement(m_ptSelector);
            mbox.setInitFocusElement(m_ptSelector);
            mbox.addOptButton("&OK");
            mbox.showDialog(this);
            return m_ptSelector;
        }
        return null;
    }

    /**
     *  Worker function to do the fines processing when collect money is selected
     *
     *  @return the set of invoices that could not be paid, or null if the
     *          waive authorization was refused or the server did not accept it.
     */
    private Set<String> processCheckinFines()
    {
        // determine whether to pay or waive fines
        money amtDue = new money();
        // When a positive amount below the selected total is being collected, the user chooses
        // between waiving the rest and a partial payment. Collecting 7 of a selected 9 asks the
        // question; collecting all 9 keeps the mode set earlier.
        if (AmtColValue.valueOf() > 0 && AmtColValue.valueOf() < AmtOwed.valueOf())
        {
            if (waiveDialog("Waive remaining fines?"))
            {
                paymentOpt = PAYMENT_WAIVED;
            }
            else
            {
                paymentOpt = PAYMENT_PARTIAL;
            }
        }

        // A waive needs authorization at wav_fine_passwd_lvl. The current user is cloned, the
        // authorizing user becomes current for the server call, and the clone is restored at the
        // end. A refusal returns null before anything is sent or changed, so the caller prints no
        // receipt.
        user savedUser = null;
        if  (paymentOpt == PAYMENT_WAIVED)
        {
            user currentUser = user.getCurrentUser();
            savedUser = (user)currentUser.clone();
            authfunc function =
                milcircmainpanel
                .getAuthorizedFunction("wav_fine_passwd_lvl");
            user validUser = currentUser.getAuthorization(function,
                                                          getMainPanel());

            if (validUser == null)
            {
                return null;
            }

            user.setCurrentUser(validUser);
        }

        String sInvoiceList = "";
        miltablemodel tm = getTableModel();
        int[] selRows = m_Table.getSelectedRows();
        int row = 0;
        // The payment starts at the amount being collected and is spread over the selected rows in
        // selection order.
        money payment = new money(AmtColValue);

        // Builds entries of the form invoice:patron:amount joined by "|", leaving out rows with no
        // positive amount. Each row gets its full amount while the remaining payment covers it,
        // then whatever is left, then ":0" once nothing remains. Collecting 7 over rows owing 5
        // and 4, with the payment lowered by each amount due, gives amounts 5 and 2.
        if (selRows != null)
        {
            for (int i = 0; i < selRows.length; i++)
            {
                row = selRows[i];
                amtDue.setValue((String) tm.getValueAt(row, "amount"));
                if (0 < amtDue.valueOf())
                {
                    if (0 == sInvoiceList.length())
                    {
                        sInvoiceList +=
                        ((String) tm.getValueAt(row, "_invoice"));
                    }
                    else
                    {
                        sInvoiceList +=
                        "|" + ((String) tm.getValueAt(row, "_invoice"));
                    }
                    sInvoiceList +=
                        ":" + ((String) tm.getValueAt(row, "_patron"));

                    if (0 < payment.compareTo(new money(0L)))
                    {
                        if (0 <= payment.compareTo(amtDue))
                        {
                            sInvoiceList +=
                            ":" + (String) tm.getValueAt(row, "amount");
                        }
                        else
                        {
                            sInvoiceList += ":" + payment;
                        }
                        payment.subtract(amtDue);
                    }
                    else
                    {
                        sInvoiceList += ":0";
                    }
                }
            }
        }

        String sPayCode = "";
        String sPayNote = "";
        PaymentTypeSelector m_ptSelector = selectPaymentType();
        if (m_ptSelector != null)
        {
            sPayCode = m_ptSelector.getPaymentTypeCode();
            sPayNote = m_ptSelector.getPaymentNote();
        }

        Hashtable ht =
            milcircmainpanel.m_Protocol
            .collectFines(sInvoiceList, paymentOpt == PAYMENT_WAIVED, sPayCode, sPayNote);

        Set<String> unpaidInvoices = new HashSet<String>();
        // Only status "ok" counts. Each unpaid_invoices entry is "invoice|record", and the
        // record's type picks the warning. Busy items get one message each. Pending patron
        // payments are grouped, so each patron gets one message listing its invoices joined by
        // commas. Every unpaid invoice, whatever its type, goes into the returned set so the
        // receipt leaves it out.
        String sStatus = (String) ht.get("status");
        if (sStatus.equals("ok"))
        {
            milcircmainpanel App = (milcircmainpanel) getMainPanel();

            Vector vUnpaidInvoices = (Vector) ht.get("unpaid_invoices");
            if (vUnpaidInvoices != null && !vUnpaidInvoices.isEmpty())
            {
                // Record the patrons for each invoice that could not be paid.
                Hashtable<String, String> unpaidPatronInvoices = new Hashtable<String, String>();
                for (int i = 0; i < vUnpaidInvoices.size(); i++)
                {
                    String s = (String) vUnpaidInvoices.elementAt(i);
                    iiitok st = new iiitok(s, "|");
                    String sUnpaidInvoice = st.nextToken();
                    String sRecnum = st.nextToken();
                    if (sRecnum.startsWith(RecordType.ITEM.getIdentifier()))
                    {
                        // The item was busy
                        milmsgbox msgbox = new milmsgbox("Warning");
                        msgbox.addMessage(m_String.format("Item .%0 is busy", sRecnum));
                        msgbox.addMessage(m_String.format("Invoice No. %0 could not be paid", sUnpaidInvoice));
                        msgbox.showDialog(App.getParentComponent());
                    }
                    else if (sRecnum.startsWith(RecordType.PATRON.getIdentifier()))
                    {
                        // Another payment action was pending for the patron.
                        String invoices = unpaidPatronInvoices.get(sRecnum);
                        unpaidPatronInvoices.put(sRecnum, invoices == null ? sUnpaidInvoice : invoices + "," + sUnpaidInvoice);
                    }
                    unpaidInvoices.add(sUnpaidInvoice);
                }

                for (String patron : unpaidPatronInvoices.keySet())
                {
                    milmsgbox msgbox = new milmsgbox("Warning");
                    msgbox.addMessage(m_String.format("Another payment action is pending for patron .%0.  Try again later.", patron));
                    msgbox.addMessage(m_String.format("Invoice No. %0 could not be paid", unpaidPatronInvoices.get(patron)));
                    msgbox.showDialog(App.getParentComponent());
                }
            }
        }
        else
        {
            milmsgbox msgbox = new milmsgbox("Warning");
            msgbox.addMessage(m_String.getString("Fines could not be collected"));
            msgbox.showDialog(this);
            // A null result tells printFinesReceipt that nothing was collected.
            unpaidInvoices = null;
        }

        if (savedUser != null)
        {
            // Puts back the user saved before a waive authorization switched the current user.
            user.setCurrentUser(savedUser);
        }

        return unpaidInvoices;
    }

    private boolean waiveDialog(String waiveMessage)
    {
        // Asks a yes/no question with focus starting on the button at index 1; only a response of
        // 0 counts as agreement.
        milmsgbox mb = new milmsgbox("Question",milmsgbox.YESORNO_DIALOG);
        mb.setInitFocusButton(1);
        mb.addMessage(m_String.getString(waiveMessage));
        Object resp = mb.showDialog(this);
        int respVal = (Integer)resp;
        return (respVal == 0);
    }

    /**
     *  Print the collected fines receipt to the printer; none when the fines were not collected (null).
     */
    private void printFinesReceipt(Set<String> unpaidInvoices)
    {
        // A null set means the fines were not processed, so there is no receipt.
        if (unpaidInvoices == null)
        {
            return;
        }
        milprinter printer = milprinter.getReceiptPrinter();
        // A local receipt printer goes through a selection dialog first. Cancelling prints
        // nothing; otherwise the choice is saved as the current printer for its logical type.
        if (printer.isLocalPrinter())
        {
            if (!printer.getPrinter().select(printer, null, true))
            {
                return;
            }
            PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
                printer.getLocalPrinter());
        }

        boolean fortyColumnPrinting = printer.isFortyColumnPrinting();

        money totPaid = new money();
        money amtPaid = new money();
        money balance = new money();
        money amtDue = new money();
        money amtWaived = new money();

        milcircmainpanel App = (milcircmainpanel) getMainPanel();

        Vector vInvoiceNum = new Vector();
        Vector vTitle = new Vector();
        Vector vNames = new Vector();
        Vector vAmountOwed = new Vector();
        Vector vAmountPaid = new Vector();
        Vector vBalance = new Vector();
        Vector vStatus = new Vector();
        Vector vPrint[];
        Vector vTitleVector = new Vector();

        miltablemodel tm = getTableModel();
        int[] selRows = m_Table.getSelectedRows();

        // No selection means there is no receipt.
        if (selRows == null || selRows.length == 0)
        {
            return;
        }

        int row = 0;
        // Walks the selected rows in the same order processCheckinFines used. It skips rows with
        // nothing due and invoices the server did not pay, and works out each row's paid amount,
        // status and balance.
        for (int i = 0; i < selRows.length; i++)
        {
            row = selRows[i];
            amtDue.setValue((String)tm.getValueAt(row, "amount"));
            String invoice = (String) tm.getValueAt(row, "_invoice");
            if (0 >= amtDue.valueOf() || unpaidInvoices.contains(invoice))
            {
                // Nothing is due, or the invoice could not be paid
                continue;
            }

            vNames.add((String) tm.getValueAt(row, "names"));
            vInvoiceNum.add(invoice);
            vTitle.add((String) tm.getValueAt(row, "_title"));
            vAmountOwed.add(amtDue.toString());
            amtPaid.setValue((String) tm.getValueAt(row, "amount"));

            // totPaid is the running sum of full amounts; once it passes AmtColValue, amtLeft is
            // the uncovered part. Collecting 7 over rows of 5 and 4: the first row stays within 7
            // and is whole. At the second row totPaid is 9 and amtLeft is 2, so the row's 4 less 2
            // gives a paid amount of 2.
            totPaid.add(amtPaid);
            if (totPaid.valueOf() > AmtColValue.valueOf())
            {
                long amtLeft = totPaid.valueOf() - AmtColValue.valueOf();
                // Waived: when nothing was collected the row shows 0 paid. When the uncovered part
                // fits within this row, the paid amount is the row less the uncovered part;
                // otherwise it is 0. The row is marked WAIVED with zero balance. amtWaived is
                // overwritten with the running uncovered part, so after the loop it holds the
                // total waived, 2 in the example.
                if (paymentOpt == PAYMENT_WAIVED)
                {
                    // Fine was waived
                    if (AmtColValue.valueOf() == 0)
                    {
                        amtPaid.setValue(0l);
                    }
                    else if ( (amtLeft - amtPaid.valueOf()) <= 0)
                    {
                        amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                    }
                    else
                    {
                        amtPaid.setValue(0l);
                    }

                    vStatus.add(m_String.getString("WAIVED"));
                    amtWaived.setValue(amtLeft);
                    balance.setValue(0l);
                }
                else
                {
                    // Partial payment
                    if (amtPaid.valueOf() - amtLeft < 0)
                    {
                        amtPaid.setValue(0l);
                    }
                    else
                    {
                        amtPaid.setValue(amtPaid.valueOf() - amtLeft);
                    }

                    vStatus.add(m_String.getString("PARTIAL"));
                }
            }
            else
            {
                // Whole fine
                vStatus.add(m_String.getString("OVERDUE"));
            }
            vAmountPaid.add(amtPaid.toString());

            // The balance is recomputed as amount due less amount paid, except for waived rows
            // past the collected amount, which keep the zero set above. In the example, the
            // partial second row's balance is 4 less 2.
            if (paymentOpt != PAYMENT_WAIVED || totPaid.valueOf() <= AmtColValue.valueOf())
            {
                balance.setValue(amtDue.subtract(amtPaid));
            }
            vBalance.add(balance.toString());
        }

        // When every selected row was skipped, there is nothing to show.
        if (vInvoiceNum.isEmpty())
        {
            return;
        }

        String sDate = datefield.format(datefield.getDateFromServer(), true);

        // Receipt title lines: the library name, the RECEIPT string and the server date.
        vTitleVector.add(App.m_sLibname);
        vTitleVector.add(m_String.getString("RECEIPT"));
        vTitleVector.add(sDate);

        int nbrInvoices;
        // Forty-column receipts get one block per invoice, with each field on its own labelled
        // line. Two extra blocks are always allocated; when nothing was waived, only the first
        // holds Total Paid and the second stays empty.
        if (fortyColumnPrinting)
        {
            nbrInvoices = vInvoiceNum.size();

            vPrint = new Vector[nbrInvoices + 2];

            for (int i = 0; i < nbrInvoices+2; i++)
            {
                vPrint[i] = new Vector();
            }

            for (int i = 0; i < nbrInvoices; i++)
            {
                vPrint[i].add(m_String.getString("Name").toUpperCase() + ": " + vNames.get(i));
                vPrint[i].add(m_String.getString("Invoice").toUpperCase() + ": " + vInvoiceNum.get(i));
                vPrint[i].add(m_String.getString("Status").toUpperCase() + ": " + vStatus.get(i));
                vPrint[i].add(m_String.getString("Description").toUpperCase() + ": " + vTitle.get(i));
                vPrint[i].add(m_String.getString("Amount Owed").toUpperCase() + ": " + vAmountOwed.get(i));
                vPrint[i].add(m_String.getString("Amount Paid").toUpperCase() + ": " + vAmountPaid.get(i));
                vPrint[i].add(m_String.getString("Balance").toUpperCase() + ": " +vBalance.get(i));
            }
            if (amtWaived.valueOf() != 0)
            {
                vPrint[nbrInvoices].add( m_String.getString("Waived") + ": " + amtWaived);
                vPrint[nbrInvoices+1].add(m_String.getString("Total Paid")+": " + AmtColValue);
            }
            else
            {
                vPrint[nbrInvoices].add(m_String.getString("Total Paid")+": " + AmtColValue);
            }
        }
        else
        {
            // Wide receipts use a table: a header row of seven column names, one row per invoice,
            // then Waived and Total rows. Their first three cells are empty, so each label falls
            // under Description and each amount under Amount Owed. Unlike the narrow layout, the
            // Waived row is always present.
            nbrInvoices = vInvoiceNum.size();
            vPrint = new Vector[nbrInvoices+3];

            for (int i = 0; i < nbrInvoices+3; i++)
            {
                vPrint[i] = new Vector();
            }

            vPrint[0].add(m_String.getString("Name"));
            vPrint[0].add(m_String.getString("Invoice"));
            vPrint[0].add(m_String.getString("Status"));
            vPrint[0].add(m_String.getString("Description"));
            vPrint[0].add(m_String.getString("Amount Owed"));
            vPrint[0].add(m_String.getString("Amount Paid"));
            vPrint[0].add(m_String.getString("Balance"));

            for (int i = 1; i < nbrInvoices+1; i++)
            {
                vPrint[i].add(vNames.get(i - 1));
                vPrint[i].add(vInvoiceNum.get(i - 1));
                vPrint[i].add(vStatus.get(i - 1) );
                vPrint[i].add( vTitle.get(i - 1));
                vPrint[i].add( vAmountOwed.get(i - 1));
                vPrint[i].add( vAmountPaid.get(i - 1));
                vPrint[i].add( vBalance.get(i - 1));
            }
            vPrint[nbrInvoices + 1].add("");
            vPrint[nbrInvoices + 1].add("");
            vPrint[nbrInvoices + 1].add("");
            vPrint[nbrInvoices + 1].add( m_String.getString("Waived"));
            vPrint[nbrInvoices + 1].add( amtWaived.toString());
            vPrint[nbrInvoices + 2].add("");
            vPrint[nbrInvoices + 2].add("");
            vPrint[nbrInvoices + 2].add("");
            vPrint[nbrInvoices + 2].add( m_String.getString("Total"));
            vPrint[nbrInvoices + 2].add( AmtColValue.toString());
        }
        // Display the preview panel
        showPreviewFines(vTitleVector, vPrint);
    }

    /**
     *  Show the Preview Panel.
     *
     */
    private void showPreviewFines(Vector vTitle, Vector[] vaData)
    {
        if (m_PreviewPanel == null)
        {
            // The preview panel is created once and refilled on each receipt.
            m_PreviewPanel = new milfinespreviewpanel(this);
        }

        m_PreviewPanel.setData(vTitle, vaData);
        m_PreviewPanel.pack();
        m_PreviewPanel.showDialog();
    }

    /**
     *  Initiate a call to the server to revise the fine just entered in the adjust
     *  fine line.
     *
     *  @param      vAmountFields -- the amounts passed in from the adjust fine line
     */
    private void submitFine( Vector vAmountFields )
    {
        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        // Sends the adjusted amounts for m_DetailFineInv with the dialog's adjustment initials,
        // then reloads. loadTable queues its model update on the Swing event thread, and the
        // reselection below is queued after it, so it searches the refreshed rows.
        milcircmainpanel.m_Protocol.adjustCheckinFine
            ( m_DetailFineInv,
              vAmountFields,
              m_FineDetailDialog.getAdjustmentInitials() );
        loadTable( false, false );

        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    int row = getTableModel().findRow("_invoice", m_DetailFineInv);
                    if (row >= 0)
                    {
                        Point current = m_Scrollpane.getViewport().getViewPosition();
                        // The scroll position is the row times the row height plus margin; row 4
                        // with height 16 and margin 1 scrolls to 68.
                        Point newPosition = new Point(current.x, row * (m_Table.getRowHeight() + m_Table.getRowMargin()));
                        m_Scrollpane.getViewport().setViewPosition(newPosition);
                        ListSelectionModel lsm = m_Table.getSelectionModel();
                        lsm.setSelectionInterval(row, row);
                        Component f = getTopLevelFrame();
                        f.invalidate();
                        f.repaint();
                    }
                }
            } );
    }

    /**
     *  Display the adjust fine detail when user modifies a specific invoice from
     *  checked-in panel.
     *
     *  @param  sInvoice Name or number of invoice to show.
     */
    private void getDetailFine( String sInvoice )
    {
        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        // Asks the server for the invoice's fine detail and keeps the invoice it returns for
        // submitFine. A response without detail_fine shows nothing. A dialog result of 0 submits
        // the entered amounts.
        Hashtable ht =
            milcircmainpanel.m_Protocol.getCheckinDetailFine( sInvoice );

        m_DetailFineInv = (String) ht.get( "invoice" );

        Vector v = (Vector) ht.get( "detail_fine" );

        if ( v == null )
        {
            return;
        }

        // The detail dialog is created on first use and reused after that.
        if ( m_FineDetailDialog == null )
        {
            m_FineDetailDialog =
                new finedetaildialog( getTopLevelFrame() );
        }

        m_FineDetailDialog.setData( v );
        m_FineDetailDialog.setRecnum
            ( getPatronRec().getRecordID().getRecordNumber() );

        m_FineDetailDialog.setInvoice( sInvoice );
        m_FineDetailDialog.pack();
        m_FineDetailDialog.show();
        int result = m_FineDetailDialog.getValue();

        if ( result == 0 )
        {
            submitFine( m_FineDetailDialog.getAmounts() );
        }
    }

    /**
     *  Dis-associate an item from its transit box
     *
     * @param row               table row of the item
     * @param itemRecnum        item record number
     * @param transitboxBarcode barcode of the transit box
     */
    private void disassociate( int row,
                               String itemRecnum,
                               String transitboxBarcode )
    {
        // Removes the item's transit box link on the server, using the number after the record
        // number's first character as an item key. Only on success are the row's transitbox and
        // destloc cells cleared and the protocol told which row changed.
        RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
        ClientTransitBoxManager mgr =
            (ClientTransitBoxManager)beanFinder.findBeanByName("transitBoxManager");

        String recnum = itemRecnum.substring(1,itemRecnum.length());
        RecordKeyStub itemKey =
            new RecordKeyStub('i', Integer.valueOf(recnum));
        boolean success = mgr.disassociateBox(itemKey);
        if (success)
        {
            miltablemodel tm = getTableModel();

            tm.setValueAt("", row, "transitbox");
            tm.setValueAt("", row, "destloc");
            milcircmainpanel.m_Protocol.disassociateItemFromBox(row);
        }
    }

    /**
     * Computes the total of all the fines in the table.
     */
    private void getTotalAmtFines()
    {
        // Sums the amount column over every row, selected or not, into m_TotalAmtFines. The total
        // stays zero on an empty table or when there is no amount column.
        m_TotalAmtFines.setValue( 0L );

        if ( m_Table.getRowCount() <= 0 )
        {
            return;
        }

        miltablemodel tm = m_Table.getTableModel();
        int nCol = tm.findColumn("amount");

        if (nCol < 0)
        {
            return;
        }

        for (int row = 0; row < getRowCount(); row++)
        {
            m_TotalAmtFines.add((String)tm.getValueAt(row, nCol));
        }
    }

    /**
     *  Update the totals for collection and all fines charged.
     */
    public void updateAmountTotals()
    {
        // Shows the total of all fines, then zeroes the selected and collectable amounts and
        // resets the payment mode to whole. loadTable calls this after each reload, so any partial
        // or waive choice ends there.
        getTotalAmtFines();
        m_TotalTextField.setText( m_TotalAmtFines.toString() );
        AmtOwed.setValue( 0L );
        m_AmtSelectedTextField.setText(AmtOwed.toString());
        AmtColValue.setValue( 0L );
        paymentOpt = PAYMENT_WHOLE;
    }

    public void clearTable()
    {
        // Besides the rows, this also clears the fine totals and the logged RFID failures, and
        // disables the alerts button.
        super.clearTable();
        clearCharges();
        if (rfidNotCheckedInList != null)
        {
            rfidNotCheckedInList.clear();
        }
        if (m_ShowRFIDErrors != null)
        {
            m_ShowRFIDErrors.setEnabled(false);
        }
    }

    /**
     *  Clear all collection totals.
     */
    public void clearCharges()
    {
        // Resets the totals and disables the fine buttons, whatever the patron state.
        updateAmountTotals();

        setEnabledFineButtons(false);
    }

    /**
     *  Obtain the title from the row of interest.
     *
     *  @param row The row to return title from.
     */
    public String getItemTitle( int row )
    {
        miltablemodel tm = m_Table.getTableModel();
        // Returns a fixed placeholder when the column is missing; otherwise the cell for that row.
        int col = tm.findColumn("_title");

        if ( col < 0 )
        {
            return "UNKNOWN TITLE";
        }

        return ( (String) tm.getValueAt( row, col ) ); // set title
    }

    /**
    *  Obtain the barcode from the row of interest.
    *
    *  @param row The row to return barcode from.
    */
    public String getItemBarcode( int row )
    {
        miltablemodel tm = m_Table.getTableModel();
        // Returns a fixed placeholder when the column is missing; printCheckin uses the last row's
        // value.
        int col = tm.findColumn("barcode");

        if ( col < 0 )
        {
            return "UNKNOWNN BARCODE";
        }

        return ( (String) tm.getValueAt( row, col ) ); // set barcode
    }

    public String getItemRecnum( int row )
    {
        miltablemodel tm = m_Table.getTableModel();
        // loadTable uses this for the newest row when linking it to a transit box.
        int col = tm.findColumn("_recnum");

        if ( col < 0 )
        {
            return "UNKNOWNN RECNUM";
        }

        return ( (String) tm.getValueAt( row, col ) );
    }

    public String getItemDestLocCode(int row)
    {
        miltablemodel tm = m_Table.getTableModel();
        // Reads the _location column, which loadTable sends as the destination location for
        // transit-box linking.
        int col = tm.findColumn("_location");

        if ( col < 0 )
        {
            return "UNKNOWNN DESTLOC";
        }

        return ( (String) tm.getValueAt( row, col ) );
    }

    /**
     *  Get the patron record id from the last row added.
     *
     *  @return     String -- patron id
     */
    public String getLastPatronRecID()
    {
        miltablemodel tm = m_Table.getTableModel();
        // Reads the last row. A non-null patron number gets a "p" prefix; null stays null.
        int row = tm.getRowCount() - 1;
        int col = tm.findColumn("_patron");

        String recnum  = ((String)tm.getValueAt( row, col ));
        return recnum != null ? "p" + recnum : recnum;
    }

    /**
     *  Get the patron name from the last row added.
     *
     *  @return     String -- patron name
     */
    public String getLastPatronName()
    {
        miltablemodel tm = m_Table.getTableModel();
        int row = tm.getRowCount() - 1;
        // Falls back to the _result column when there is no names column.
        int col = tm.findColumn("names");

        if ( col < 0 )
        {
            col = tm.findColumn("_result");
        }

        return ( (String) tm.getValueAt( row, col ) ); // set patron name
    }

    /**
     *   Add items specific to this panel to the iiiactionmanager.
     *
     *   @param  actionMgr Action Map to attach menus to
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);

        // Without a patron, the View Item action is removed and added back to the View menu with
        // the extra true argument. With a patron, and outside DCB, a View Fine action is created
        // once and added disabled; valueChanged enables it when the first selected row has a
        // positive amount.
        if (!m_bPatronPresent)
        {
            actionMgr.remove(m_ViewItemActn);

            actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewItemActn, true);
        }
        else if (!m_bIsDCB)
        {
            if (m_ViewFineActn == null)
            {
                m_ViewFineActn =
                    new iiiaction("ViewFine", "View &Fine")
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Opens the detail for the first selected row's invoice. A row without
                            // an invoice does nothing.
                            int[] selectedRows = m_Table.getSelectedRows();
                            if (selectedRows == null)
                            {
                                return;
                            }

                            String invoice = (String)getTableModel().getValueAt(selectedRows[0],
                                                                                "_invoice");
                            if (invoice != null)
                            {
                                getDetailFine(invoice);
                            }
                        }
                    };
            }

            actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewFineActn);

            m_ViewFineActn.setEnabled(false);
        }
    }

    /**
     *  Disable items specific to this panel from the iiiactionmanager.
     *
     *  @param  actionMgr Action Map
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);

        // Removes View Fine only when a patron is present, matching where setupActions added it.
        // The recent-patrons and recent-check-ins menus are then enabled by their counts.
        if (m_bPatronPresent)
        {
            actionMgr.remove("ViewFine");
        }

        milcircmainpanel mainPanel =
            (milcircmainpanel) getMainPanel();

        actionMgr.enableMenu("&Recent Patrons",
                             mainPanel.getRecentPatronsCount() > 0);
        actionMgr.enableMenu("Recent Chec&k-Ins",
                             mainPanel.getRecentCheckinsCount() > 0);
    }

    /**
     *  Turn the backdate field panel on and off.
     *
     *  @param bVisible -- display the backdate field panel if true,
     *                     else false
     */
    public void setBackDateVisible(boolean bVisible)
    {
        // Needs pack to have run, since the panel is built there.
        m_BackDatePanel.setVisible(bVisible);
    }

    /**
     *  Turn the table scroll pane on and off.
     *
     *  @param bVisible -- display the table scroll pane if true,
     *                     else false
     */
    public void setFinesVisible(boolean bVisible)
    {
        // Needs pack to have run, since the scroll pane is built there.
        m_Scrollpane.setVisible(bVisible);
    }

    /**
     *  Return the tabpanel.Name that corresponds to this panel
     *
     *  @return tabpanel.Name that corresponds to this panel
     */
    public tabpanel.Name getTabName()
    {
        return tabpanel.CHECK_IN;
    }

    /**
     *  Extend method enter to send the waive fines setting and set the print
     *  receipt check box from the login options.
     */
    public boolean enter()
    {
        // Sends the waive setting before anything else. The print-receipt box is then set from the
        // login option on the Swing event thread; a change fires itemStateChanged as a click
        // would, which can open receipt printer selection.
        updateWaiveFinesOnServer();

        m_DateField.setOpaque( false );

        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    loginOptions
                        options = optionscache.getInstance();
                    m_PrintReceipt.setSelected(options.
                                               getBooleanValue(OptionKey.PRINT_CHECKIN_RECEIPTS));
                }
            } );
        return true;
    }

    /**
     *  Update the tab count for this panel.
     */
    public void updateTitle(Object value)
    {
        // A String count is parsed and shown as the tab value under the Check In title. Other
        // value types change nothing, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        int cnt = 0;

        if( value instanceof String )
        {
            cnt = Integer.parseInt((String)value );
            setSierraTabTitle(m_String.getString("Check In_CIRC"));
            setSierraTabValue(Integer.toString(cnt ) );
        }
    }

    /**
     *   Override of superclass method; adds specific popup menu items
     */
    protected void addItemsToPopupMenu()
    {
        // Builds the popup items; the IDs 3 and 73 given here are the ones popupAction switches
        // on. View Fine is created only outside DCB and added only with a patron present. The
        // disassociate item is added only when transit boxes are on.
        if (m_PopupMenu == null)
            initializePopupMenu();

        if (!m_bIsDCB)
        {
            m_ViewFine = new iiimenuitem(m_String.getString("View This Fine"),
                                         3);
        }

        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_ViewItem);
        if (hasRFIDCirc && m_SendRFIDMessage != null)
        {
            m_PopupMenu.addSeparator();
            m_PopupMenu.addMenuItem(m_SendRFIDMessage);
        }

        if (m_bPatronPresent && !m_bIsDCB)
        {
            m_PopupMenu.addMenuItem(m_ViewFine);
        }

        if (hasTransitBox)
        {

            m_DisassociateBox = new iiimenuitem(m_String.getString("Disassociate From Box"),
                                                73);
            m_PopupMenu.addMenuItem(m_DisassociateBox);
        }

        m_PopupMenu.addSeparator();
        if (!m_bIsDCB)
        {
            m_PopupMenu.addMenuItem(m_PrintTable);
        }
    }

    /**
     *   Adds specific popup menu actions
     */
    public void popupAction( popupevent e )
    {
        // Acts on the row under the point where the popup opened, not on the selection. A click
        // outside any row gives -1 and does nothing.
        switch ( e.getID() )
        {
           case 3:
           {
               int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
               if (row > -1)
               {
                   miltablemodel tm = getTableModel();
                   Object value = tm.getValueAt(row, "_invoice");
                   // Rows whose invoice is not a String are ignored.
                   if ( value != null && value instanceof String )
                   {
                       getDetailFine( (String)value );
                   }
               }
               break;
           }
           case 73:
           {
               int row = m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt());
               if (row > -1)
               {
                   miltablemodel tm = getTableModel();
                   Object box =
                       tm.getValueAt(row, "transitbox");
                   Object item =
                       tm.getValueAt(row, "_recnum");
                   // Needs both the box and the record number as strings.
                   if ( box != null && box instanceof String &&
                        item != null && item instanceof String)
                   {
                       disassociate(row, (String)item, (String)box);
                   }
               }
               break;
           }
           default:
             {
             // All other popup IDs go to the superclass.
             super.popupAction(e);
             }
        }
    }

    /**
     *   Adds specific popup menu actions
     */
    public void popupMenuWillBecomeVisible( PopupMenuEvent e )
    {
        super.popupMenuWillBecomeVisible( e );

        // Before the popup shows, View Fine is enabled only when the clicked row's amount is
        // positive, and Disassociate only when that row has a transit box value. The DCB check
        // matters because m_ViewFine is never created there.
        Point p = m_PopupMenu.getPointInvokedAt();

        if ( validRow( p ) )
        {
            money amtDue = new money();
            miltablemodel tm = getTableModel();
            amtDue.setValue((String)tm.getValueAt(m_Table.rowAtPoint(p),"amount"));
            if (!m_bIsDCB)
            {
                if (0 < amtDue.valueOf())
                {
                    m_ViewFine.setEnabled(true);
                }
                else
                {
                    m_ViewFine.setEnabled(false);
                }
            }

            if (hasTransitBox)
            {
                Object box =
                    tm.getValueAt(m_Table.rowAtPoint(p), "transitbox");
                if ( box != null && box instanceof String)
                {
                    m_DisassociateBox.setEnabled(true);
                }
                else
                {
                    m_DisassociateBox.setEnabled(false);
                }
            }

        }

    }

    /**
     *  Override of superclass method to adjust the money value of those selected.
     *
     *  @param  e - type of event to respond to
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Ignores intermediate events while a drag is still adjusting. Sums the amount of each
        // selected row between the lowest and highest selected index, so gaps in a multiple
        // selection are skipped. The total becomes both the amount owed and the amount to collect,
        // and the fine buttons are enabled for a present patron when it is positive. Selecting
        // rows of 5 and 4 gives 9.
        if (e.getValueIsAdjusting())
        {
            return;
        }

        miltablemodel tm = getTableModel();

        int amountCol = tm.findColumn("amount");
        if (amountCol < 0)
        {
            return;
        }

        money amountToCollect = new money();

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();

        if ((firstRow > -1) && (lastRow > -1))
        {
            for (int row = firstRow; row <= lastRow; row++)
            {
                if (lsm.isSelectedIndex(row))
                {
                    amountToCollect.add((String)tm.getValueAt(row, amountCol));
                }
            }
        }

        String sAmtCollect = amountToCollect.toString();

        m_AmtSelectedTextField.setText(sAmtCollect);
        AmtOwed.setValue(amountToCollect);
        AmtColValue.setValue(amountToCollect);
        setEnabledFineButtons(m_bPatronPresent
                              && (0 < amountToCollect.valueOf()));

        // View Fine follows the lowest selected row's amount. With no selection the amount stays
        // 0, so the action is disabled.
        if (m_ViewFineActn != null)
        {
            money amtDue = new money(0L);

            if (firstRow > -1)
            {
                amtDue.setValue((String)tm.getValueAt(firstRow, "amount"));
            }

            if (0 < amtDue.valueOf())
            {
                m_ViewFineActn.setEnabled(true);
            }
            else
            {
                m_ViewFineActn.setEnabled(false);
            }
        }
    }

    /**
     *  This method is called when the table contents change.
     *
     *  @param e Event that caused change
     */
    public void tableChanged(TableModelEvent e)
    {
        // On each model change, the tab title shows the row count and event 238 is fired. An
        // emptied table also clears the fine totals and disables the fine buttons.
        TableModel model = (TableModel)e.getSource();
        updateTitle("" + model.getRowCount());
        updateFineTable();

        if (0 >= getRowCount())
        {
            clearCharges();
        }
    }

    /**
     * Colors a cell by its row's sensitization value. Any value other than "true" (false, manual,
     * unknown or empty) gets the warning color from the options; "true" restores the saved normal
     * color. Without that column, or with a null value, the renderer is left as it is. The normal
     * color is captured the first time a warning is applied.
     */
    private void modifyRendererAsRequired(Component renderer, JTable table,
                                          int row)
    {
        miltablemodel tm = (miltablemodel)table.getModel();
        int sensitizationCol = findSensitizationStatusColumn(tm);
        if (sensitizationCol == -1)
        {
            return;
        }

        Object value = tm.getValueAt(row, sensitizationCol);

        if (value == null)
        {
            return;
        }

        if (!value.equals("true"))
        {
            if (savedCellRendererForegroundColor == null)
            {
                savedCellRendererForegroundColor = renderer.getForeground();
            }
            Color warningColor =
            optionscache.getInstance().getColor(OptionKey.RFID_SENSITIZATION_STATUS_COLOR);
            renderer.setForeground(warningColor);
        }
        else
        {
            if (savedCellRendererForegroundColor != null)
            {
                renderer.setForeground(savedCellRendererForegroundColor);
            }
        }
    }

    /**
     * Default renderer for plain cells. In the sensitization column it shows text instead of the
     * stored code: true as OK, manual as Manual, unknown as blank, and any other value, including
     * false, as Desensitized. Every cell is then colored by its row.
     */
    private class ColoredToolTipCellRenderer
        extends BasicTable.ToolTipCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column)
        {
            miltablemodel tm = (miltablemodel)((miltable)table).getModel();
            // The view column is converted to a model index, so the match still holds when columns
            // are reordered.
            int modelColumn =
                table.getColumnModel().getColumn(column).getModelIndex();
            Component c;
            if (modelColumn == findSensitizationStatusColumn(tm))
            {
                String newValue;
                if (value.equals("true"))
                {
                    newValue = m_String.getString("OK");
                }
                else if (value.equals("manual"))
                {
                    newValue = m_String.getString("Manual");
                }
                else if (value.equals("unknown"))
                {
                    newValue = "";
                }
                else
                {
                    newValue = m_String.getString("Desensitized");
                }
                c = super.getTableCellRendererComponent(table, newValue,
                                                        isSelected, hasFocus,
                                                        row, column);
            }
            else
            {
                c = super.getTableCellRendererComponent(table, value,
                                                        isSelected, hasFocus,
                                                        row, column);
            }

            modifyRendererAsRequired(c, table, row);
            return c;
        }
    }

    /**
     * Calendar cells are rendered normally, then colored so dates match the rest of the row.
     */
    private class ColoredCalendarToolTipCellRenderer
        extends BasicTable.CalendarToolTipCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table,
                                                              value, isSelected,
                                                              hasFocus, row,
                                                              column);
            modifyRendererAsRequired(c, table, row);
            return c;
        }
    }

    /**
     * Money cells are rendered normally, then colored so amounts match the rest of the row.
     */
    private class ColoredMoneyToolTipCellRenderer
        extends BasicTable.MoneyToolTipCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table,
                                                              value, isSelected,
                                                              hasFocus, row,
                                                              column);
            modifyRendererAsRequired(c, table, row);
            return c;
        }
    }

    /**
     * Collect Money runs only after authorizedaction checks col_fine_passwd_lvl; the function set
     * is built on the first check and reused.
     */
    private class CollectMoneyAction extends authorizedaction
    {
        private Set functions;

        protected Set getAuthorizedFunctions()
        {
            if (functions == null)
            {
                functions = new HashSet(1);
                functions.add(
                    milcircmainpanel
                    .getAuthorizedFunction( "col_fine_passwd_lvl" ));
            }

            return functions;
        }

        public void doAction(ActionEvent e)
        {
            collectMoney();
        }
    }

    /**
     * Checks wav_fine_passwd_lvl before waiveCharges runs. processCheckinFines asks for that
     * authorization again before the waive is sent.
     */
    private class WaiveChargesAction extends authorizedaction
    {
        private Set functions;

        protected Set getAuthorizedFunctions()
        {
            if (functions == null)
            {
                functions = new HashSet(1);
                functions.add(
                    milcircmainpanel
                    .getAuthorizedFunction( "wav_fine_passwd_lvl" ));
            }

            return functions;
        }

        public void doAction(ActionEvent e)
        {
            waiveCharges();
        }
    }

    /**
     * Copies the logged failures into an array, in the order recorded, and shows them in the main
     * frame's RFID alerts dialog. The button exists only with RFID on, and then the list is never
     * null.
     */
    private class ShowRFIDErrorsAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            MilcircRFIDManagerUtils.ScannedItemInfo[] items = new
                MilcircRFIDManagerUtils
                .ScannedItemInfo[rfidNotCheckedInList.size()];
            for (int i = 0; i < items.length; i++)
            {
                MilcircRFIDManagerUtils.ScannedItemInfo info =
                    (MilcircRFIDManagerUtils
                     .ScannedItemInfo)rfidNotCheckedInList.get(i);
                items[i] = info;
            }

            milcircmainpanel mainPanel =
                (milcircmainpanel) AppContext.getAppContext().getMainPanel();
            String title =
                m_String.getString("RFID items that could not be checked in");
            RFIDErrorsPanel.displayDialog(mainPanel.m_Frame, title, items);
        }
    }

}

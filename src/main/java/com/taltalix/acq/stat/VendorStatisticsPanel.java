/*
 * Runs vendor statistics for a range of order records and shows the results in tabs. The user
 * picks a range, a period, an optional order-type limit, whether to exclude serials, and Activity
 * or Performance mode. Start sends the request through milpayprotocol, which returns a work file
 * name. A DataThread then polls that file in pages of 50 while a progress dialog shows record
 * counts, and it feeds each entry string into the single VendStatDataModel. The four table models
 * and the HTML totals pane all read from that model. After a load completes, Copy to Vendors hands
 * the same work file name to StatUpdateVendors, and printing writes header lines followed by the
 * selected tab's own data.
 */
package com.taltalix.acq.stat;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DancingBearDialog;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraImage;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.core.PopCodeListSelector;
import com.taltalix.datefield;
import com.taltalix.fixcodes;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWJTabbedPane;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.stacklayout;
import com.taltalix.table.MultilineTableHeaderRenderer;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class VendorStatisticsPanel extends iiipanel  implements milprintable {
    /**
     * Titles and column headings are looked up through milstring once, when the class loads, and
     * the heading arrays of the table models below share them.
     */
    static final String ACTIVITY_TITLE =
            milstring.getInstance().getString("Vendor Activity Statistics");
    static final String PERFORMANCE_TITLE =
            milstring.getInstance().getString("Vendor Performance Statistics");
    static final String VENDOR =
            milstring.getInstance().getString("Vendor");
    static final String EST_PRICE_ORDERS =
            milstring.getInstance().getString("Est. Price Orders");
    static final String EST_PRICE_RECEIPTS =
            milstring.getInstance().getString("Est. Price Receipts");
    static final String EST_PRICE_CANCELED =
            milstring.getInstance().getString("Est. Price Canceled");
    static final String AMT_PAID =
            milstring.getInstance().getString("Amt Paid");
    static final String EST_PRICE_OUTSTANDING =
     milstring.getInstance().getString("Est. Price Outstanding");
    static final String ORDER_RECORDS =
            milstring.getInstance().getString("Order Records");
    static final String COPIES_ORDERED =
            milstring.getInstance().getString("Copies Ordered");
    static final String ORDERS_RECD =
            milstring.getInstance().getString("Orders Recd");
    static final String COPIES_RECD =
            milstring.getInstance().getString("Copies Recd");
    static final String ORDERS_CANCELED =
            milstring.getInstance().getString("Orders Canceled");
    static final String CLAIMS =
            milstring.getInstance().getString("Claims");
    static final String ORDERS_CLAIMED =
            milstring.getInstance().getString("Orders Claimed");
    static final String OUTSTD_ORDERS =
     milstring.getInstance().getString("Outstd Orders");
    static final String AVE_DELIV_TIME =
     milstring.getInstance().getString("Ave. Deliv. Time");
    static final String TWO_WKS =
     milstring.getInstance().getString("02 Wks");
    static final String FOUR_WKS =
     milstring.getInstance().getString("04 Wks");
    static final String EIGHT_WKS =
     milstring.getInstance().getString("08 Wks");
    static final String TWELVE_WKS =
     milstring.getInstance().getString("12 Wks");
    static final String SIXTEEN_WKS =
     milstring.getInstance().getString("16 Wks");
    static final String SEVENTEN_PLUS_WKS =
     milstring.getInstance().getString("17+ Wks");
    static final String ORDER_COUNT =
     milstring.getInstance().getString("Order Count");
    static final String AVE_EST_PRICE =
     milstring.getInstance().getString("Ave. Est. Price");
    static final String AVE_EST_RECD_PRICE =
     milstring.getInstance().getString("Ave. Est. Recd. Price");
    static final String AVE_AMOUNT_PAID =
     milstring.getInstance().getString("Ave. Amount. Paid");
    static final String PER_ORDERS_RECD =
     milstring.getInstance().getString("%Orders Recd");
    static final String PER_ORDERS_CANCELED =
     milstring.getInstance().getString("%Orders Canceled");
    static final String PER_ORDERS_CLAIMED =
     milstring.getInstance().getString("%Orders Claimed");
    static final String TOTAL_CLAIMED =
     milstring.getInstance().getString("Total Claimed");



    /**
     * Set up for vendor statistics on order records. Its range string is the one input a request
     * cannot go without, and addPrintData prints it in every report header.
     */
    private milrangepanel m_RangePanel;
    /**
     * addPrintData casts both date fields to SWdatefield under the web skin and to datefield
     * otherwise, so datefield.getInstance() must return the kind that matches the current skin.
     */
    private AnyDatefield m_StartDate;
    private AnyDatefield m_EndDate;
    private JCheckBox m_ExcludeSerials;
    /**
     * Built from the fixed-code model named in the constructor. A selection list of "NONE" is sent
     * to the server as an empty list.
     */
    private PopCodeListSelector m_OrderType;
    /**
     * The Activity and Performance buttons share one ButtonGroup. Activity sends checkDates as
     * true. Performance adds outstanding columns to the amounts and quantities tables and brings
     * the Percentages tab to the front.
     */
    private JRadioButton m_Activity;
    private JRadioButton m_Performance;
    /**
     * Its state is read only when Copy to Vendors is pressed, and it is passed to
     * StatUpdateVendors.startUp.
     */
    private JCheckBox m_InitAllVendors;
    private JButton m_UpdateVendors;
    private JButton m_Start;
    private iiiaction m_PrintActn;
    private iiiaction m_CopyToVendor;

    /**
     * Each tab wraps a display component together with the object that prints it.
     * VendStatPanel.getName supplies the tab titles.
     */
    private VendStatPanel m_AmountsPanel;
    private VendStatPanel m_QuantitiesPanel;
    private VendStatPanel m_DeliveryTimePanel;
    private VendStatPanel m_PercentagesPanel;
    private VendStatPanel m_TotalsTab;
    private VendStatPanel m_ErrorTab;

    private TotalsPanel m_TotalsPanel;
    private VendorStatErrors m_StatErrorPanel;


    private BasicTable m_AmountsTable;
    private BasicTable m_QuantitiesTable;
    private BasicTable m_DeliveryTimeTable;
    private BasicTable m_PercentagesTable;

    private JTabbedPane m_TabbedPanel;

    /**
     * The one store of loaded entries, shared by all four table models and by the totals pane.
     * DataThread clears and refills it only through the event thread.
     */
    private VendStatDataModel m_DataModel;

    /**
     * Created once and reused for every Copy to Vendors. Each successful request gives it the
     * newest work file name.
     */
    private StatUpdateVendors m_UpdateVendorsThread;

    /**
     * Written by DataThread. It becomes true when a load starts and false when the load is
     * interrupted or the server reports a cancel. Copy to Vendors and Reset All Vendors stay
     * disabled until it is true, and cleanupVendstat receives its negation.
     */
    private boolean m_bProcessCompleted = false;
    /**
     * Builds all controls, models and tabs, but does not lay them out; pack does the layout. The
     * constructor ends by applying Activity-mode column headings through setupPanels.
     */
    public VendorStatisticsPanel() {
        m_RangePanel = new milrangepanel(milrangepanel.Filter.VENDOR_STAT, false);
        m_RangePanel.setRecordType(RecordType.ORDER);
        m_RangePanel.startPanel();
        m_RangePanel.setFilter(milrangepanel.Filter.VENDOR_STAT);

        m_StartDate = datefield.getInstance();
        m_EndDate = datefield.getInstance();

        m_ExcludeSerials = computil.getJCheckbox("E&xclude serials");
        m_OrderType =
                new PopCodeListSelector(fixcodes.getInstance().getModel("15"),
                                        "&Limit by OrderType");


        // create but do not start the vendor update thread

        m_UpdateVendorsThread = new StatUpdateVendors(this);

        m_Activity = computil.getJRadioButton("Activity");
        m_Activity.setMnemonic('a');
        m_Activity.setSelected(true);
        m_Performance = computil.getJRadioButton("Performance");
        m_Performance.setMnemonic('m');
        ButtonGroup group = new ButtonGroup();
        group.add(m_Activity);
        group.add(m_Performance);

        m_Start = computil.getJButton("&Start");
        m_Start.addActionListener(new StartActionListener());
        m_UpdateVendors = computil.getJButton("Copy to &Vendors");
        m_UpdateVendors.addActionListener(new VendorUpdateAction());
        m_InitAllVendors = computil.getJCheckbox("&Reset All Vendors");

        // All four table models below take this same data model, so a single refreshTables call
        // after loading updates every tab.
        m_DataModel = new VendStatDataModel();
        AmountsTableModel AModel = new AmountsTableModel(m_DataModel);
        QuantitiesTableModel QModel = new QuantitiesTableModel(m_DataModel);
        DeliveryTimeTableModel DModel =
                new DeliveryTimeTableModel(m_DataModel);
        PercentagesTableModel PModel =
                new PercentagesTableModel(m_DataModel);

        m_AmountsTable = new BasicTable(AModel);
        m_QuantitiesTable = new BasicTable(QModel);
        m_DeliveryTimeTable = new BasicTable(DModel);
        m_PercentagesTable = new BasicTable(PModel);
        // Only the web skin needs the tables' extra UI setup. The desktop skin uses them as they
        // are built.
        if( AppContext.isWebSkin()) {
            m_AmountsTable.setupUI();
            m_QuantitiesTable.setupUI();
            m_DeliveryTimeTable.setupUI();
            m_PercentagesTable.setupUI();
        }

        m_StatErrorPanel = new VendorStatErrors();

        // Each table model also serves as its tab's print routine, so printing a table tab writes
        // that model's header row and data rows.
        m_AmountsPanel = new VendStatPanel(VendStatMode.AMOUNTS,
                                           m_AmountsTable,
                                           AModel);
        m_QuantitiesPanel = new VendStatPanel(VendStatMode.QUANTITIES,
                                              m_QuantitiesTable,
                                              QModel);
        m_DeliveryTimePanel = new VendStatPanel(VendStatMode.DELIVERYTIME,
                                                m_DeliveryTimeTable,
                                                DModel);
        m_PercentagesPanel = new VendStatPanel(VendStatMode.PERCENTAGES,
                                               m_PercentagesTable,
                                               PModel);
        m_TotalsPanel = new TotalsPanel(m_DataModel);
        // TotalsPanel is both what the tab displays and how the tab prints, since it implements
        // milprintable itself.
        m_TotalsTab =
                new VendStatPanel(VendStatMode.TOTALS, m_TotalsPanel, m_TotalsPanel);
        m_ErrorTab = new VendStatPanel(VendStatMode.ERRORS, m_StatErrorPanel, m_StatErrorPanel);

        // The tab pane class depends on the skin. Either way, the tabs are added below in the same
        // fixed order.
        if( !AppContext.isWebSkin()) {
            m_TabbedPanel = new JTabbedPane();
        }
        else  {
            m_TabbedPanel = new SWJTabbedPane();
        }
        m_TabbedPanel.add(m_AmountsPanel.getName(), m_AmountsPanel);
        m_TabbedPanel.add(m_QuantitiesPanel.getName(), m_QuantitiesPanel);
        m_TabbedPanel.add(m_DeliveryTimePanel.getName(), m_DeliveryTimePanel);
        m_TabbedPanel.add(m_PercentagesPanel.getName(), m_PercentagesPanel);
        m_TabbedPanel.add(m_TotalsTab.getName(), m_TotalsTab);
        m_TabbedPanel.add(m_ErrorTab.getName(), m_ErrorTab);


        //add the action for printing
        m_PrintActn =
                new iiiaction("PrintTable", "&Print (Standard Printer)", "Print",
                              "Print (Standard Printer)", "print.png") {
                    public void actionPerformed(ActionEvent e) {
                        VendorStatisticsPanel.this.print();
                    }
                };

        // setupPanels needs the tables, the totals pane and the buttons above to exist, so it runs
        // last.
        setupPanels();
    }

    /**
     * Clears and rebuilds the whole layout, so calling it again does not add the components twice.
     * The range panel sits on top, the mode, date and start controls in the middle, and the
     * vendor-copy controls on the right. All of that is placed above the tabs in a vertical split.
     */
    public void pack() {
        removeAll();
        setLayout(new BorderLayout());
        iiipanel controlPanel = new iiipanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(m_RangePanel, BorderLayout.NORTH);
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        JPanel p = new JPanel();
        p.setLayout(new stacklayout(2));
        p.add(m_Activity);
        p.add(m_Performance);
        p.setBorder(BorderFactory.createLineBorder(p.getBackground().brighter()));
        centerPanel.add(p, BorderLayout.WEST);
        p = new JPanel();
        p.setLayout(new iiiflowlayout());
        JLabel from = computil.getJLabelFor("F&rom", m_StartDate.asComponent());
        JLabel to = computil.getJLabelFor("&To", m_EndDate.asComponent());
        p.add(from);
        p.add(m_StartDate.asComponent());
        p.add(to);
        p.add(m_EndDate.asComponent());
        p.add(m_OrderType);
        p.add(m_ExcludeSerials);
        p.add(m_Start);
        p.setBorder(BorderFactory.createEtchedBorder());
        centerPanel.add(p, BorderLayout.CENTER);
        centerPanel.setMinimumSize(new Dimension(90, 90));
        JPanel pa = new JPanel();
        pa.setLayout(new stacklayout(2));
        pa.add(m_InitAllVendors);
        pa.add(m_UpdateVendors);
        pa.setBorder(BorderFactory.createLineBorder(pa.getBackground().brighter()));
        centerPanel.add(pa, BorderLayout.EAST);       
        controlPanel.add(centerPanel, BorderLayout.CENTER);
        
        // A resize weight of 0.08 gives most of any extra height to the result tabs rather than to
        // the controls.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, controlPanel, m_TabbedPanel);
        splitPane.setResizeWeight(0.08);
        splitPane.setDividerSize(7);
        add(splitPane, BorderLayout.CENTER);
        m_RangePanel.requestFocus();
    }

    public void setupActions(iiiactionmanager ActionMgr) {
        ActionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
    }

    public void removeActions(iiiactionmanager ActionMgr) {
        ActionMgr.remove("PrintTable");
    }

    /**
     * The current user is checked again on every call, so a change in that user's rights takes
     * effect the next time setAuthorization runs.
     */
    public boolean getIsAuthorized()
    {
        user CurrentUser = user.getCurrentUser();
        boolean Authorized =
                CurrentUser.hasAuthorization(82);
        return Authorized;
    }
    /**
     * Enables or disables the whole panel from the user's authorization. For an authorized user,
     * it then sets the two vendor-copy controls again from the completion flag and the read-only
     * flag, so they stay off until a load has completed.
     */
    public void setAuthorization() {
        boolean Authorized = getIsAuthorized();
        this.setEnabledContainer(this, Authorized);
        m_PrintActn.setEnabled(Authorized);
        if( Authorized ) {
            m_PrintActn.setEnabled(true);
            m_UpdateVendors.setEnabled(m_bProcessCompleted && !AppContext.getAppContext().isReadOnly());
            m_InitAllVendors.setEnabled(m_bProcessCompleted);
        }
    }

    /**
     * PrintDoc is given this panel as its milprintable, so the printer gets its lines by calling
     * back into addPrintData.
     */
    public boolean print() {
        milprinter P = milprinter.getStandardPrinter();
        P.setParent(this);
        PrintDoc Doc = new PrintDoc(this);
        Doc.setCharacterMargin(1);
        boolean Completed = P.print(Doc);
        return Completed;
    }

    /**
     * Writes centered header lines, then a blank row, then the selected tab's own print data. The
     * Errors tab gets only its title as a header. The other tabs get the mode title, the processed
     * range and the period. If no tab is selected, nothing is added.
     */
    public void addPrintData(List PrtData) {
        milstring M = milstring.getInstance();
        VendStatPanel SelectedPanel = (VendStatPanel) m_TabbedPanel.getSelectedComponent();
        if (SelectedPanel == null)
            return;
        if (SelectedPanel.im_Mode == VendStatMode.ERRORS) {
            milprinter.addCenteredLine(SelectedPanel.getName(), PrtData);
        }
        else if (m_Activity.isSelected()) {
            milprinter.addCenteredLine(ACTIVITY_TITLE + " - " +SelectedPanel.getName(), PrtData); //$NON-NLS-1$
            milprinter.addCenteredLine(M.getString("Processed Record # :")+ " " + m_RangePanel.getRangeStr(), PrtData); //$NON-NLS-1$ //$NON-NLS-2$
            if (AppContext.isWebSkin()) {
                // When the environment gives no date format, this fixed format string is used
                // instead, so the period line can still be printed.
                String m_sDateFmt = new envvariables().getDateFmt();
                if (m_sDateFmt == null)
                    m_sDateFmt = "mdymo-dy-yr";
	        milprinter.addCenteredLine(M.getString("Period")+ " " + //$NON-NLS-1$ //$NON-NLS-2$
                                       ((SWdatefield) m_StartDate).getText(m_sDateFmt, false) + M.getString(" to") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                                       ((SWdatefield) m_EndDate).getText(m_sDateFmt, false), PrtData);
            }
            else
	        milprinter.addCenteredLine(M.getString("Period")+ " " + //$NON-NLS-1$ //$NON-NLS-2$
                                       ((datefield) m_StartDate).getText(true) + M.getString(" to") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                                       ((datefield) m_EndDate).getText(true), PrtData);
        }
        else {
            // In Performance mode the period line describes it as the window for the orders that
            // are counted, matching the checkDates=false request.
            milprinter.addCenteredLine(PERFORMANCE_TITLE + " - " +SelectedPanel.getName(), PrtData); //$NON-NLS-1$
            milprinter.addCenteredLine(M.getString("Processed Record # :") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                                       m_RangePanel.getRangeStr(), PrtData);

            if (AppContext.isWebSkin()) {                                       
                String m_sDateFmt = new envvariables().getDateFmt();
                if (m_sDateFmt == null)
                    m_sDateFmt = "mdymo-dy-yr";
            	milprinter.addCenteredLine(M.getString("Count orders Placed in period") + " " +
                                           ((SWdatefield) m_StartDate).getText(m_sDateFmt, false) + M.getString(" to") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                                           ((SWdatefield) m_EndDate).getText(m_sDateFmt, false), PrtData);
            }
            else
            	milprinter.addCenteredLine(M.getString("Count orders Placed in period") + " " +
                                           ((datefield) m_StartDate).getText(true) + M.getString(" to") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                                           ((datefield) m_EndDate).getText(true), PrtData);
        }

        // Each row of PrtData is a Vector of cell strings. A one-cell row holding an empty string
        // separates the header lines from the table.
        Vector V = new Vector(1);
        V.addElement(""); //$NON-NLS-1$
        PrtData.add(V);
        SelectedPanel.addPrintData(PrtData);
    }

    /**
     * Applies the current mode to the amounts and quantities models, installs the renderers again,
     * and refreshes the totals HTML. It also gates the vendor-copy controls on the completion
     * flag. Both the constructor and Start call it.
     */
    private void setupPanels() {
        AmountsTableModel Amodel =
                (AmountsTableModel) m_AmountsTable.getModel();
        QuantitiesTableModel Qmodel =
                (QuantitiesTableModel) m_QuantitiesTable.getModel();
        // setShowPerformance fires a structure change, which can replace the table's column
        // objects. For that reason, all header renderers are installed after these two calls, not
        // before.
        Amodel.setShowPerformance(m_Performance.isSelected());
        Qmodel.setShowPerformance(m_Performance.isSelected());
        setupHeaderRenderer(m_AmountsTable);
        setupHeaderRenderer(m_QuantitiesTable);
        setupHeaderRenderer(m_DeliveryTimeTable);
        setupHeaderRenderer(m_PercentagesTable);
        // In Performance mode the Percentages tab is selected. In Activity mode the current tab is
        // left as it is.
        if (m_Performance.isSelected()) {
            m_TabbedPanel.setSelectedComponent(m_PercentagesPanel);
        }
        m_TotalsPanel.refreshDisplay();
        m_UpdateVendors.setEnabled(m_bProcessCompleted&& !AppContext.getAppContext().isReadOnly());
        m_InitAllVendors.setEnabled(m_bProcessCompleted);
    }

    /**
     * Fires a full data change on all four table models so that they read the data model again.
     * DataThread calls it on the event thread once loading ends, whether the load succeeded or
     * not.
     */
    private void refreshTables() {
        ((AbstractTableModel) m_AmountsTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) m_QuantitiesTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) m_DeliveryTimeTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) m_PercentagesTable.getModel()).fireTableDataChanged();
    }

    /**
     * Cells in column 0 are left-aligned and all other cells are right-aligned. Headers are 50
     * pixels tall so the multi-line renderer can wrap titles. Reordering is turned off because
     * VTableCellRenderer picks alignment by view column index, so moving the vendor column would
     * misalign the cells.
     */
    private void setupHeaderRenderer(JTable table) {
        table.setDefaultRenderer(Object.class, new VTableCellRenderer());

        TableColumnModel ColMod = table.getColumnModel();
        Dimension dim =
                table.getTableHeader().getPreferredSize();
        dim.height = 50;
        table.getTableHeader().setPreferredSize(dim);

        table.getTableHeader().setReorderingAllowed(false);

        MultilineTableHeaderRenderer multiRenderer =
                new MultilineTableHeaderRenderer();
        RightJustifyVTableCellRenderer rightJustifyRenderer =
                new RightJustifyVTableCellRenderer();
        for (int i = 0; i < ColMod.getColumnCount(); i++) {
            ColMod.getColumn(i).setHeaderRenderer(multiRenderer);
            // Under the web skin, every column after the vendor column also gets its own
            // right-justifying renderer, in addition to the table-wide default.
            if( AppContext.isWebSkin() && i > 0) {
                ColMod.getColumn(i).setCellRenderer(rightJustifyRenderer);
            }
        }
    }

    /**
     * Checks the inputs, starts the server process, and then runs the loading thread behind a
     * progress dialog. An empty range only moves focus back to the range panel, with no message. A
     * missing start or end date shows a warning and focuses that field.
     */
    private void sendVenStatRequest() {
        String sRangeStr = m_RangePanel.getRangeStr();

        if (sRangeStr == null || sRangeStr.length() <= 0) {
            m_RangePanel.requestFocus();
            return;
        }

        String sBeginDate = m_StartDate.getText();
        if (sBeginDate == null || sBeginDate.length() <= 0) {
            m_StartDate.asComponent().requestFocus();
            reportError("Please enter start date.");
            return;
        }

        String sEndDate = m_EndDate.getText();
        if (sEndDate == null || sEndDate.length() <= 0) {
            reportError("Please enter end date.");
            m_EndDate.asComponent().requestFocus();
            return;
        }
        // The selector reports "NONE" when no order type is chosen. That value is replaced so the
        // server receives an empty list rather than the literal word.
        String sOrderTypes = m_OrderType.getSelectionList();
        if (sOrderTypes.equals("NONE"))
            sOrderTypes = "";
        boolean bExcludesSerial = m_ExcludeSerials.isSelected();
        // Only Activity mode asks the server to check the dates. Performance sends the same dates
        // with checkDates set to false.
        boolean checkDates = m_Activity.isSelected();
        Map result =
                milpayprotocol.getInstance().startVendStatProcess(sRangeStr,
                                                                  checkDates,
                                                                  sBeginDate,
                                                                  sEndDate,
                                                                  bExcludesSerial,
                                                                  sOrderTypes);
        // A missing status is treated the same as "error". The server's message is shown, and no
        // thread or dialog is started.
        String status = (String) result.get("status");
        if (status == null || status.equals("error")) {
            reportError((String) result.get("message"));
            return;
        }
        // The work file name goes to the update thread before loading begins, so a later Copy to
        // Vendors works on the file that this request produced.
        String sFilename = (String) result.get("filename");
        m_UpdateVendorsThread.setWorkFileName(sFilename);
        String[] text =
            { milstring.getInstance().getString("Processing...        ") }; //$NON-NLS-1$
        DancingBearDialog progress =
            new DancingBearDialog(this,
                                  new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")),
                                  text,
                                  "Loading Vendor Statistic Data", true); //$NON-NLS-1$
        // The thread is started before showDialog. The thread itself closes the dialog as the last
        // step of its run method.
        progress.setPreferredSize(new Dimension(250, 90));
        DataThread dThread = new DataThread(sFilename, progress);
        dThread.start();
        progress.showDialog();

    }

    /**
     * The message is passed through milstring here, so callers pass the untranslated text.
     */
    protected void reportError(String message) {
        milmsgbox report = new milmsgbox(milmsgbox.WARNING_DIALOG);
        report.addMessage(milstring.getInstance().getString(message));
        report.showDialog(this);
    }


    /**
     * A fixed set of six tab kinds built with a private constructor. Each holds a numeric mode,
     * the tabpanel name returned by getTabName, and the localized title used for both the tab and
     * its print header.
     */
    static class VendStatMode {

        protected static final int QUANTITIES_MODE= 1;
        protected static final int AMOUNTS_MODE = 2;
        protected static final int DELIVERYTIME_MODE = 3;
        protected static final int TOTAL_MODE = 4;
        protected static final int PERCENTAGES_MODE = 5;
        protected static final int ERROR_MODE = 6;

        static final VendStatMode QUANTITIES =
            new VendStatMode(QUANTITIES_MODE, tabpanel.VENDSTAT_QUANTITIES,
                             milstring.getInstance().getString("Quantities"));
        static final VendStatMode AMOUNTS = 
            new VendStatMode(AMOUNTS_MODE, tabpanel.VENDSTAT_AMOUNTS,
                             milstring.getInstance().getString("Amounts"));
        static final VendStatMode DELIVERYTIME = 
            new VendStatMode(DELIVERYTIME_MODE, tabpanel.VENDSTAT_DELIVERY_TIME,
            milstring.getInstance().getString("Delivery Time"));
        static final VendStatMode TOTALS = 
            new VendStatMode(TOTAL_MODE, tabpanel.VENDSTAT_TOTALS,
                             milstring.getInstance().getString("Totals"));
        static final VendStatMode PERCENTAGES = 
            new VendStatMode(PERCENTAGES_MODE, tabpanel.VENDSTAT_PERCENTAGES,
                             milstring.getInstance().getString("Percentages"));
        static final VendStatMode ERRORS = 
            new VendStatMode(ERROR_MODE, tabpanel.VENDSTAT_ERRORS,
                             milstring.getInstance().getString("Errors"));
        
        protected tabpanel.Name m_iTabName;
        protected String m_isTitle;
        protected int m_inMode;
        
        private VendStatMode(int Mode, tabpanel.Name TabName, String title) {
            m_inMode = Mode;
            m_iTabName = TabName;
            m_isTitle = title;
        }
        
    }

    /**
     * Wraps one display component as a tab and sends printing to a separate milprintable.
     * addPrintData in the outer class checks im_Mode to give the Errors tab a shorter header.
     */
    class VendStatPanel  extends tabpanel implements milprintable {
        protected VendStatMode im_Mode;
        protected JComponent im_DisplayComp;
        protected milprintable m_PrintRoutine;
        protected VendStatPanel(VendStatMode Mode, JComponent DisplayComp,
                                milprintable PrintRoutine) {
            im_Mode = Mode;
            im_DisplayComp = DisplayComp;
            m_PrintRoutine = PrintRoutine;
            pack();

        }

        /**
         * An iiipanel is packed and placed directly. Any other component, such as a table or the
         * totals editor pane, is wrapped in a scroll pane. The constructor calls this, so
         * im_DisplayComp must be set before it runs.
         */
        public void pack() {
            removeAll();
            setLayout(new BorderLayout());
            if (im_DisplayComp instanceof iiipanel ) {
                ((iiipanel) im_DisplayComp).pack();
                add(im_DisplayComp, BorderLayout.CENTER);
            }
            else {
                JScrollPane scrollPane = new JScrollPane(im_DisplayComp);
                add(scrollPane, BorderLayout.CENTER);
                  }
        }

        /**
         * These tabs never block entering or leaving, so switching tabs is always allowed.
         */
        public boolean enter() {
            return true;
        }

        public boolean exit() {
            return true;
        }

        public tabpanel.Name getTabName() {
            return im_Mode.m_iTabName;
        }

        public String getTabTitle() {
            return getName();
        }

        public String getName() {
            return im_Mode.m_isTitle;
        }

        public void addPrintData(List PrtData) {
            m_PrintRoutine.addPrintData(PrtData);
        }

        /**
         * Under the web skin, the cell renderer of column 1 is right-justified again on every
         * paint. This applies only when the displayed component is a BasicTable.
         */
        public void paint(Graphics g) {
            super.paint(g);
            if( AppContext.isWebSkin() && 
                im_DisplayComp instanceof BasicTable ) {
                   AppContext.rightJustifyCells(((BasicTable)im_DisplayComp).getColumnModel().getColumn(1).getCellRenderer());
            }
        }
    }

    /**
     * A read-only HTML view of the totals that the data model formats. Its content changes only
     * when refreshDisplay is called.
     */
    class TotalsPanel extends JEditorPane implements milprintable {
        private VendStatDataModel im_DataModel;

        TotalsPanel(VendStatDataModel DataModel) {
            im_DataModel = DataModel;
            setContentType("text/html");
            setEditable(false);
        }

        /**
         * Wraps the model's HTML totals in html and body tags. If setText throws, the markup and
         * the stack trace are printed to standard output, and the exception does not reach the
         * caller.
         */
        protected void refreshDisplay() {
            StringBuffer Buf = new StringBuffer();
            Buf.append("<html><body>");
            im_DataModel.appendHTMLTotals(Buf);
            Buf.append("</body></html>");
            try {
	    setText(Buf.toString());
            }
            catch (Exception e) {
                System.out.println(Buf.toString());
                e.printStackTrace();
            }
        }

        public void addPrintData(List PrtData) {
            im_DataModel.printTotals(PrtData);
        }
    }

    /**
     * Prints any table model as rows of strings. The first row holds the column names, and then
     * there is one row per model row, with each null cell written as an empty string. The column
     * count is read again on each pass, so the printout follows the current performance setting.
     */
    abstract static class PrintableTableModel extends BasicTableModel
            implements milprintable {


        public PrintableTableModel() {
            super();
        }

        public void addPrintData(List PrtData) {
            int col;
            Vector v = new Vector(getColumnCount());
            for (col = 0; col < getColumnCount(); col++)
                v.addElement(getColumnName(col));
            PrtData.add(v);

            for (int row = 0; row < getRowCount(); row++) {
                v = new Vector(getColumnCount());
                for (col = 0; col < getColumnCount(); col++) {
                    Object value = getValueAt(row, col);
                    v.addElement((value != null) ? value.toString() : "");
                }
                PrtData.add(v);
            }
        }

    }

    /**
     * HEADING[0] holds the eight Activity columns, and HEADING[1] holds the nine Performance
     * columns, with Outstd Orders added at index 6. getColumnCount must return the length of
     * whichever row is in use, or getColumnName would go past the end of that row.
     */
    static class QuantitiesTableModel extends PrintableTableModel {
        private static final String[][] HEADING =
        {{VENDOR, ORDER_RECORDS, COPIES_ORDERED,
                ORDERS_RECD, COPIES_RECD, ORDERS_CANCELED, CLAIMS, ORDERS_CLAIMED},
                {VENDOR, ORDER_RECORDS, COPIES_ORDERED,
                        ORDERS_RECD, COPIES_RECD, ORDERS_CANCELED, OUTSTD_ORDERS, CLAIMS,
                        ORDERS_CLAIMED}};
        VendStatDataModel im_Data;
        private boolean im_bShowPerformance = false;

        public QuantitiesTableModel(VendStatDataModel Data) {
            super();
            im_Data = Data;
        }

        /**
         * For example, with performance shown, column 6 is Outstd Orders and column 7 is Claims.
         * Without it, column 6 is Claims.
         */
        public String getColumnName(int Column) {
            return HEADING[im_bShowPerformance ? 1 : 0][Column];
        }

        public int getActualRowCount() {
            return im_Data.getNumEntries();
        }

        public int getColumnCount() {
            if (im_bShowPerformance)
                return 9;
            return 8;
        }

        /**
         * Counts are boxed as Integer, so the table renders them as numbers. A null entry gives a
         * null cell, which printing writes as empty.
         */
        public Object getActualValueAt(int Row, int Column) {
            if ((Row < 0) || (Row > getRowCount()) || (Column < 0) ||
                (Column > getColumnCount()))
                return null;
            VendStatDataModel.StatEntry Entry = im_Data.getEntryAt(Row);
            if (Entry == null)
                return null;
            // The performance layout inserts Outstanding at column 6, which shifts the two claim
            // counts to columns 7 and 8.
            if (im_bShowPerformance) {
                switch (Column) {
                case 0:
                    return Entry.getDisplayName();
                case 1:
                    return new Integer(Entry.getOrderCount());
                case 2:
                    return new Integer(Entry.getCopyOrdered());
                case 3:
                    return new Integer(Entry.getReceiptCount());
                case 4:
                    return new Integer(Entry.getCopyReceived());
                case 5:
                    return new Integer(Entry.getCancelCount());
                case 6:
                    return new Integer(Entry.getOutstanding());
                case 7:
                    return new Integer(Entry.getClaimCount());
                case 8:
                    return new Integer(Entry.getClaimOrder());
                default:
                    return null;
                }
            }
            switch (Column) {
            case 0:
                return Entry.getDisplayName();
            case 1:
                return new Integer(Entry.getOrderCount());
            case 2:
                return new Integer(Entry.getCopyOrdered());
            case 3:
                return new Integer(Entry.getReceiptCount());
            case 4:
                return new Integer(Entry.getCopyReceived());
            case 5:
                return new Integer(Entry.getCancelCount());
            case 6:
                return new Integer(Entry.getClaimCount());
            case 7:
                return new Integer(Entry.getClaimOrder());
            default:
                return null;
            }
        }

        /**
         * Firing a structure change makes the table fetch the column count and the names again,
         * for the newly chosen layout.
         */
        protected void setShowPerformance(boolean bShowPerformance) {
            im_bShowPerformance = bShowPerformance;
            fireTableStructureChanged();
        }
    }

    /**
     * Formats every money column through one money instance that is reused. Each call sets that
     * instance's value and returns its string form. The vendor name is returned as it is.
     */
    static class AmountsTableModel extends PrintableTableModel {
        private static final String[][] HEADING =
        {{VENDOR, EST_PRICE_ORDERS,
                EST_PRICE_RECEIPTS, EST_PRICE_CANCELED, AMT_PAID},
                {VENDOR, EST_PRICE_ORDERS,
                        EST_PRICE_RECEIPTS, EST_PRICE_CANCELED, EST_PRICE_OUTSTANDING,
                        AMT_PAID}};
        VendStatDataModel im_Data;
        private money im_moneyFormat = new money();
        private boolean im_bShowPerformance = false;

        public AmountsTableModel(VendStatDataModel Data) {
            super();
            im_Data = Data;
        }

        public String getColumnName(int Column) {
            return HEADING[im_bShowPerformance ? 1 : 0][Column];
        }

        public int getActualRowCount() {
            return im_Data.getNumEntries();
        }

        public int getColumnCount() {
            if (im_bShowPerformance)
                return 6;
            return 5;
        }

        public Object getActualValueAt(int Row, int Column) {
            if ((Row < 0) || (Row > getRowCount()) || (Column < 0) ||
                (Column > getColumnCount()))
                return null;
            VendStatDataModel.StatEntry Entry = im_Data.getEntryAt(Row);
            if (Entry == null)
                return null;
            // The performance layout adds Est. Price Outstanding at column 4, so Amt Paid moves
            // from column 4 to column 5.
            if (im_bShowPerformance) {
                switch (Column) {
                case 0:
                    return Entry.getDisplayName();
                case 1:
                    im_moneyFormat.setValue(Entry.getEprice());
                    break;
                case 2:
                    im_moneyFormat.setValue(Entry.getEpriceReceived());
                    break;
                case 3:
                    im_moneyFormat.setValue(Entry.getEpriceCancel());
                    break;
                case 4:
                    im_moneyFormat.setValue(Entry.getOutstandingAmount());
                    break;
                case 5:
                    im_moneyFormat.setValue(Entry.getPaidAmt());
                    break;
                default:
                    return null;
                }
            } else {
                switch (Column) {
                case 0:
                    return Entry.getDisplayName();
                case 1:
                    im_moneyFormat.setValue(Entry.getEprice());
                    break;
                case 2:
                    im_moneyFormat.setValue(Entry.getEpriceReceived());
                    break;
                case 3:
                    im_moneyFormat.setValue(Entry.getEpriceCancel());
                    break;
                case 4:
                    im_moneyFormat.setValue(Entry.getPaidAmt());
                    break;
                default:
                    return null;
                }
            }
            // Reached only by the money columns. The vendor column and unknown columns have
            // already returned.
            return im_moneyFormat.toString();
        }

        protected void setShowPerformance(boolean bShowPerformance) {
            im_bShowPerformance = bShowPerformance;
            fireTableStructureChanged();
        }
    }

    /**
     * A single layout of eight columns: the vendor, the average delivery time as the entry
     * supplies it, and six counts, one for each delivery-time bucket in the headings.
     */
    static class DeliveryTimeTableModel extends PrintableTableModel {
        private static final String[] HEADER =
        {VENDOR, AVE_DELIV_TIME, TWO_WKS,
                FOUR_WKS, EIGHT_WKS, TWELVE_WKS, SIXTEEN_WKS,
                SEVENTEN_PLUS_WKS};
        VendStatDataModel im_Data;

        public DeliveryTimeTableModel(VendStatDataModel Data) {
            super();
            im_Data = Data;
        }

        public String getColumnName(int Column) {
            return HEADER[Column];
        }
        
        public int getActualRowCount() {
            return im_Data.getNumEntries();
        }

        public int getColumnCount() {
            return 8;
        }

        public Object getActualValueAt(int Row, int Column) {
            if ((Row < 0) || (Row > getRowCount()) || (Column < 0) ||
                (Column > getColumnCount()))
                return null;
            VendStatDataModel.StatEntry Entry = im_Data.getEntryAt(Row);
            if (Entry == null)
                return null;
            switch (Column) {
            case 0:
                return Entry.getDisplayName();
            case 1:
                return Entry.getAverageDeliveryTime();
            case 2:
                return new Integer(Entry.getTwoWeeks());
            case 3:
                return new Integer(Entry.getFourWeeks());
            case 4:
                return new Integer(Entry.getEightWeeks());
            case 5:
                return new Integer(Entry.getTwelveWeeks());
            case 6:
                return new Integer(Entry.getSixteenWeeks());
            case 7:
                return new Integer(Entry.getSeventeenWeeks());
            default:
                return null;
            }
        }
    }

    /**
     * A single layout of nine columns. The averages and percentages are returned exactly as the
     * entry supplies them, with no formatting here. The last column, Total Claimed, shows the
     * entry's claim count.
     */
    static class PercentagesTableModel extends PrintableTableModel {

        private static final String[] HEADER =
        {VENDOR, ORDER_COUNT, AVE_EST_PRICE,
                AVE_EST_RECD_PRICE, AVE_AMOUNT_PAID, PER_ORDERS_RECD,
                PER_ORDERS_CANCELED, PER_ORDERS_CLAIMED, TOTAL_CLAIMED};
        VendStatDataModel im_Data;

        public PercentagesTableModel(VendStatDataModel Data) {
            super();
            im_Data = Data;
        }

        public String getColumnName(int Column) {
            return HEADER[Column];
        }
        
        public int getActualRowCount() {
            return im_Data.getNumEntries();
        }

        public int getColumnCount() {
            return 9;
        }

        public Object getActualValueAt(int Row, int Column) {
            if ((Row < 0) || (Row > getRowCount()) || (Column < 0) ||
                (Column > getColumnCount()))
                return null;
            VendStatDataModel.StatEntry Entry = im_Data.getEntryAt(Row);
            if (Entry == null)
                return null;
            switch (Column) {
            case 0:
                return Entry.getDisplayName();
            case 1:
                return new Integer(Entry.getOrderCount());
            case 2:
                return Entry.getAverageEstPrice();
            case 3:
                return Entry.getAverageEstPriceRecd();
            case 4:
                return Entry.getAverageAmtPaid();
            case 5:
                return Entry.getPercentOrderRecd();
            case 6:
                return Entry.getPercentOrderCancelled();
            case 7:
                return Entry.getPercentOrderClaimed();
            case 8:
                return new Integer(Entry.getClaimCount());
            default:
                return null;
            }
        }
    }

    /**
     * The alignment is set on every call because one renderer instance draws every cell of the
     * table. Column 0 is left-aligned and all other columns are right-aligned.
     */
    protected class VTableCellRenderer extends SierraDefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            if (column == 0)
                super.setHorizontalAlignment(SwingConstants.LEFT);
            else
                super.setHorizontalAlignment(SwingConstants.RIGHT);

            // use SierraDefaultTableCellRenderer
            return super.getTableCellRendererComponent(table, value, isSelected,
                                                       hasFocus, row, column);

        }
    }
    /**
     * Adds no behavior of its own. It is a separate class only so that setupHeaderRenderer can
     * install it per column under the web skin.
     */
    protected class RightJustifyVTableCellRenderer extends VTableCellRenderer  {
        protected RightJustifyVTableCellRenderer()
        {
            super();
        }
    }

    /**
     * setupPanels runs after sendVenStatRequest returns, including when validation stopped the
     * request. The mode and the vendor-copy gating are applied again either way.
     */
    class StartActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            sendVenStatRequest();
            setupPanels();
        }

    }

    /**
     * Starts the vendor update using the work file from the most recent request, together with the
     * current Reset All Vendors choice.
     */
    class VendorUpdateAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            m_UpdateVendorsThread.startUp(m_InitAllVendors.isSelected());
        }

    }


    /**
     * Loads the server's results on a background thread. It also listens to the progress dialog,
     * so pressing Cancel interrupts the thread.
     */
    private class DataThread extends Thread implements ActionListener {
        DancingBearDialog im_Progress;
        String im_sFilename;

        private DataThread(String sFileName, DancingBearDialog Progress) {
            super("load vendor statistics");
            im_Progress = Progress;
            im_Progress.addActionListener(this);
            im_sFilename = sFileName;
        }

        /**
         * Polls the work file in pages of 50, sleeping 100 ms before each request. An "inprocess"
         * reply updates the counts shown and asks again at the same startIndex. A data reply adds
         * its entries, reads "total", and advances startIndex. For example, if the server reports
         * 120 entries in total, pages start at 0, 50 and 100, and the loop ends when startIndex
         * reaches 120. total starts at 1 so that the first request is always made.
         */
        public void run() {
            int total = 1;
            int startIndex = 0;
            boolean cancel= false;
            String message = null;
            // Set before polling begins. The interrupt and server-cancel paths below clear it
            // again.
            m_bProcessCompleted = true;
            // The model is cleared on the event thread and the worker waits, so the tables never
            // read a model that is only partly cleared.
            runOnEventThread(new Runnable() {
                public void run() {
                    m_DataModel.clear();
                }
            });
            while (startIndex < total) {

                // The sleep is where a cancel usually takes effect: the interrupt from
                // handleCancel surfaces here, marks the load as not completed, and leaves the
                // loop.
                try {
                    sleep(100);
                }
                catch (InterruptedException ex) {
                    System.out.println("vendor stat interrupted");
                    m_bProcessCompleted = false;
                    break;
                }


                Map results =
                        milpayprotocol.getInstance().
                        getVendStatData(im_sFilename, startIndex, 50);
                String status = (String) results.get("status");
                // A server message of "cancel" is replaced with readable text and clears the
                // completion flag. Any other error keeps the flag and only stores the message to
                // show.
                if (status.equals("error")) {
                    message = (String) results.get("message");
                    if (message.equals("cancel")) {
                        message = "Process is cancelled";
                        m_bProcessCompleted = false;

                    }
                    break;
                }
                // If a count cannot be parsed, it stays 0 in the progress text. The loop then asks
                // again without advancing startIndex.
                if (status.equals("inprocess")) {
                    int recordsSearched = 0;
                    int recordsFound = 0;
                    try {
                        recordsSearched =
                                Integer.parseInt((String) results.get("recordsSearched"));
                        recordsFound =
                                Integer.parseInt((String) results.get("recordsFound"));
                    }
                    catch (NumberFormatException ex) {

                    }
                    updateProgress(recordsSearched, recordsFound);
                    continue;
                }
                // The first data page hides the Cancel button. After that the load can no longer
                // be cancelled from the dialog.
                updateStatusToLoading();
                Vector vEntries = (Vector) results.get("entries");
                String sEntry;
                int i = 0;
                // Entries are added one at a time on the event thread. A parse error records its
                // message and sets total to 0, and the check just after the loop uses that to stop
                // polling altogether.
                while (i < vEntries.size()) {
                    try {
                        sEntry = (String) vEntries.elementAt(i);
                        addEntryOnEventThread(sEntry);
                        i++;
                    } catch (ParseException ex) {
                        message = ex.getMessage();
                        total = 0;
                        break;
                    }
                }
                if (total == 0)
                    break;

                // The total is read again after every page. If it is missing or cannot be parsed,
                // the previous value is kept. With the starting value of 1, any non-empty first
                // page then ends the loop.
                try {
                    total = Integer.parseInt((String) results.get("total"));
                }
                catch (NumberFormatException ex2) {

                }
                // The next request starts right after the entries received. For example, a page of
                // 50 entries taken from index 100 moves startIndex to 150.
                startIndex += vEntries.size();
            }
            // The error is posted with invokeLater so the worker does not wait for the warning
            // dialog. The cleanup below and the closing of the dialog go ahead at once.
            if (message != null)
                SwingUtilities.invokeLater(new ReportError(message));
            // Tables are refreshed on every exit path, so rows that were already loaded are shown
            // even after an error or a cancel.
            runOnEventThread(new Runnable() {
                public void run() {
                    refreshTables();
                }
            });
            // The second argument is true whenever the load did not complete, whether because of
            // an interrupt or a server cancel.
            milpayprotocol.getInstance().
                    cleanupVendstat(im_sFilename, !m_bProcessCompleted);
            im_Progress.closeDialog();
        }

        /**
         * A Runnable cannot throw a checked exception. The ParseException is therefore caught on
         * the event thread, kept in a one-element array, and thrown again here on the worker after
         * invokeAndWait returns.
         */
        private void addEntryOnEventThread(final String sEntry) throws ParseException {
            final ParseException[] error = new ParseException[1];
            runOnEventThread(new Runnable() {
                public void run() {
                    try {
                        m_DataModel.addEntry(sEntry);
                    } catch (ParseException ex) {
                        error[0] = ex;
                    }
                }
            });
            if (error[0] != null)
                throw error[0];
        }

        /**
         * invokeAndWait makes the worker wait for the task. If the wait is interrupted, the
         * interrupt flag is set again, so the next sleep throws at once and the load ends as
         * cancelled. A failure inside the task is thrown again unchecked.
         */
        private void runOnEventThread(Runnable task) {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException ex) {
                interrupt();
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex.getCause());
            }
        }

        /**
         * Replaces the processing counts with a single loading line once data starts to arrive.
         */
        private void updateStatusToLoading() {
            im_Progress.hideCancelButton();
            String[] text =
                new String[1];
            text[0] = milstring.getInstance().getString("Loading Data...");
            im_Progress.changeDialogText(text);
        }

        /**
         * Shows three lines. The counts are put into the text before the milstring lookup, so each
         * lookup receives the full sentence with its numbers.
         */
        private void updateProgress(int recordSearched, int recordFound) {
            String[] text =
                new String[3];
            text[0] = milstring.getInstance().getString("Processing...");
            text[1] = milstring.getInstance().getString(Integer.toString(recordSearched) +
                                                        " records searched");
            text[2] =
                    milstring.getInstance().getString(Integer.toString(recordFound) +
                                                      " matching records found.");
            im_Progress.changeDialogText(text);
        }

        /**
         * Only the dialog's cancel event is handled. Any other event from the dialog is ignored.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getID() == DancingBearDialog.CANCEL_DANCING_BEAR)
                handleCancel();
        }

        /**
         * The interrupt takes effect at the next sleep or event-thread wait. If the thread has
         * already finished, nothing happens.
         */
        private void handleCancel() {
            if (isAlive())
                interrupt();
        }
    }

    /**
     * Lets the loading thread queue a warning on the event thread with invokeLater, using the
     * outer panel's reportError.
     */
    private class ReportError implements Runnable {
        String im_sMessage;

        private ReportError(String message) {
            im_sMessage = message;
        }

        public void run() {
            reportError(im_sMessage);
        }
    }
}

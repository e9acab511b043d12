/*
 * Swing panel for keying invoice lines against order records: a header of invoice number, date,
 * vendor and optional use-tax, currency and blanket-PO controls sits above a line-item table,
 * beside a record panel that shows the bib and order behind the selected line. Stop-editing events
 * from the table are routed by column to handlers that look up and validate the order, prompt for
 * copies, amounts, tax, dates and notes, and then commit or finalize lines through the shared
 * Invoice. pack must run before editInvoice, because pack performs the one-time init and builds
 * the header fields that editInvoice fills. A State singleton (Enabled or Disabled) and a View
 * singleton (bib, invoice or both) decide which controls and menu actions are live and which
 * panels are laid out. Finish, suspend and quit close the invoice, clear the panel and notify
 * registered milpaylisteners with a done, suspend, cancel or close event.
 */
package com.taltalix.acq.invoice;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.DiacStyledDocument;
import com.taltalix.EOFactory;
import com.taltalix.FieldEditorPane;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.ILSPolicy;
import com.taltalix.OptionKey;
import com.taltalix.SierraJTextField;
import com.taltalix.SummaryType;
import com.taltalix.TimedOut;
import com.taltalix.acq.util.CurrencySelector;
import com.taltalix.amountdata;
import com.taltalix.amountfield;
import com.taltalix.bibmodel;
import com.taltalix.cdatefield;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.currency;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fixcodes;
import com.taltalix.flddisp;
import com.taltalix.forcurinfo;
import com.taltalix.hasusetax;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitextfield;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.milpayprotocol;
import com.taltalix.milpayxypanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SWTextField;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.specialchangeevent;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.VarField;
import com.taltalix.wholenumberfield;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

/**
 * Each listener interface is wired to a specific source: recordlistener to the record panel,
 * milpaylistener to the totals panel and use-tax control, ActionListener to the header fields and
 * currency selector, popuplistener to the table popup, iiieventlistener to the loaded Invoice, and
 * FocusListener to the invoice-number field.
 */
public class InvoiceWorkspace extends iiipanel implements recordlistener, milpaylistener, ActionListener,
        popuplistener, iiieventlistener, milprintable, FocusListener {

    /**
     * Tag passed with every message logged through debug.
     */
    private static String EVENT_TYPE = "InvoiceWorkspace";

    /**
     * Fixed field 16 holding any other value makes showRActionWarnings show a warning naming that
     * code.
     */
    private static final String STANDARD_RACTION_CODE = "-";

    /**
     * Obtained once when the class loads and shared by every instance.
     */
    private static milproto m_Milproto = milproto.getPermanentConnection();

    private static milstring m_String = milstring.getInstance();

    /**
     * Action names serve both as the labels shown and as the keys passed to the action manager and
     * to State.isEnabled, so renaming one changes both.
     */
    public static final String ACTN_CHANGE_FOCUS = "Shift F&ocus";

    // Actions for Tools Menu.
    public static final String ACTN_SUSPEND = "&Suspend";

    public static final String ACTN_FINISH = "Fi&nish";

    public static final String TOOLS_MENU = "&Tools";

    // Actions for View.
    public static final String ACTN_SHOW_BOTH = "Show B&oth";

    public static final String ACTN_SHOW_INV = "Show &Inv";

    public static final String ACTN_SHOW_BIB = "Show &Bib";

    /**
     * Label of the currency toggle; setupShowAmtActn picks this one or LOCAL_AMT, whichever
     * switches away from the current display.
     */
    public static final String FORCURR_AMT = "&Foreign";

    public static final String LOCAL_AMT = "&Local";

    /**
     * Key under which the single CurrToggleAction is registered; setupShowAmtActn removes this key
     * before adding a new toggle, so at most one toggle is in the menu.
     */
    public static final String ACTN_VIEW_INV_AMT = "View Inv Amount";

    public static final String ACTN_REMOVE_LINE = "&Remove Line";

    public static final String ACTN_PRINT_INVOICE = "&Print Invoice";

    /**
     * Registration key for the quit action; its visible label is chosen separately in setupActions
     * as "&Quit" or "&Cancel".
     */
    private static final String ACTN_QUIT_INVOICE = "Quit";

    // Strings.
    private static String ONEDUPINVMSG = "A possible duplicate invoice was found.";

    private static String MOREDUPINVMSG = "More than one possible duplicate invoice was found.";

    private static String VENDOR = "Vendor:";

    private static String INVOICE_NUMBER = "Invoice number:";

    private static String INVOICE_DATE = "Invoice date:";

    private static String INVOICE_TOTAL = "Invoice total:";

    // Field Names for Field Disabled State Management.
    private static final String CURR_SELECTOR_NAME = "currency_selector";

    private static final String SUPPLEMENTAL_NAME = "supplemental editor";

    private static final String BLANKET_NAME = "BlanketPO";

    /**
     * Both messages are translated once, at class load, and reused by doQuit.
     */
    private static final String INVOICE_QUIT_TIMEOUT_MSTR = InvoiceWorkspace.m_String
            .getString("This session has timed out. The invoice has been suspended.");
    private static final String INVOICE_QUIT_QUESTION_MSTR = InvoiceWorkspace.m_String.getString("Do you want to quit and delete this invoice?");

    private JPanel m_TablePanel;

    private JPanel m_MainPanel;

    protected milmainpanel m_MainCircPanel = AppContext.getAppContext().getMainPanel();

    private JPanel m_SupplementalPanel;

    /**
     * Line-item table; its cell editor listener drives the per-column handlers and its selection
     * listener keeps the record panel in step with the selected row.
     */
    private milpayordertable m_Table;

    private milpayordertablemodel m_TableModel;

    private hasusetax m_HasUsetax = null;

    private CurrencySelector m_CurrencySelector = null;

    private milpaytotalstablepanel m_TotalsPanel;

    /**
     * Shows the bib and order for the selected line, and is also where an order can be picked,
     * which arrives here through recordAction.
     */
    private ILSPanel m_PayBibPanel; // record summary

    private iiipopupmenu m_PopupMenu;

    private Dimension m_BibPanelDimension;

    /**
     * Shared by the copies dialogs, calculateNumberOfLinesToBeAdded and finalizeLine: first loaded
     * from the server's paid-copies total, then possibly reset to 0 for non-encumbering statuses
     * or set to the chosen starting copy minus one.
     */
    private int m_nCopiesAlreadyPaid = 0;

    /**
     * Fixed-field tag for subfunds, read once in init; checkSubFunds skips its check when this is
     * null or empty.
     */
    private String sSubFundFld;

    /**
     * False until invoiceDone runs; the first Finish moves to the totals step and sets this, and
     * the next Finish calls doFinish.
     */
    private boolean m_bDoFinish = false;

    /**
     * Records which side holds focus so the change-focus action can toggle between the table and
     * the record panel's index list.
     */
    private boolean m_bFocusOnTable = true;

    /**
     * Guards init so components are built only once even though pack may be called again.
     */
    private boolean m_bInitialized = false;

    private iiiaction m_RemoveLineActn;

    private iiiaction m_PrintAction;

    private iiitextfield m_InvoiceNumField;

    private iiitextfield m_BlanketPOSearch;

    private AnyDatefield m_InvoiceDateField;

    private JTextField m_VendorNameField;

    private JLabel m_InvoiceNumLabel;

    private JLabel m_VendorLabel;

    private JLabel m_InvoiceDateLabel;

    private JScrollPane m_ScrollPane;

    private wholenumberfield m_startingCopyField;

    private wholenumberfield m_numCopiesField;

    /**
     * The id 23 given here is the one popupAction matches to run popupRemoveLine.
     */
    private iiimenuitem m_RemoveLine = new iiimenuitem("Remove Line", 23);

    /**
     * Static, so every InvoiceWorkspace shares one loaded invoice, and the static State classes
     * can read it.
     */
    private static Invoice m_Invoice = null;

    /**
     * Recomputed by updateState from isEditable; decides which fields and actions are enabled.
     */
    private State m_State = Enabled.getInstance();

    /**
     * Current layout; hideBibPanel, hideInvoicePanel and showBothPanels set it, and setupActions
     * and setupShowActions offer only the views not already shown.
     */
    private View m_View = BothView.getInstance();

    private iiiactionmanager m_iiiactionmanager;

    /**
     * Optional outside hook given to editInvoice; setupShowActions adds and enables the action
     * manager through it.
     */
    private ActionManager m_ExternalActionManager;

    /**
     * Used by BlanketPOListener to run a blanket-PO search, so it has to be set through
     * setSwitcher before that field is used.
     */
    private InvoicingPanel.Switcher m_Switcher;

    /**
     * doQuit closes the invoice only when this is true; editInvoice sets it from its bCloseInv
     * argument.
     */
    private boolean m_bCloseInv = true;

    private boolean m_isWebSkin = false;

    /**
     * Builds the non-layout parts once: table model and table, cell and selection listeners,
     * popup, totals panel, the restricted record panel, and the optional currency selector and
     * blanket-PO field, each created only when its feature is configured.
     */
    private synchronized void init() {
        // The timeout flag is cleared on every call, before the one-time guard, so each pack
        // starts with the session marked as not timed out.
        TimedOut.setSessionHasTimedOut(false);
        if (m_bInitialized) {
            return;
        }

        m_bInitialized = true;
        if (AppContext.isWebSkin()) {
            m_isWebSkin = true;
        }

        m_sPanelName = "InvoiceWorkspace";

        m_TableModel = new milpayordertablemodel();

        m_Table = new milpayordertable(m_TableModel);
        if (AppContext.isWebSkin()) {
            m_Table.setupUI();
        }

        // Every stop-editing event from the table goes to InvoiceCellListener, which dispatches by
        // column.
        m_Table.addCellEditorListener(new InvoiceCellListener());

        m_ScrollPane = new JScrollPane(m_Table);
        ListSelectionModel selectionModel = m_Table.getSelectionModel();
        // The selection listener needs the scroll pane's viewport to scroll a selected row into
        // view.
        selectionModel.addListSelectionListener(new InvoiceListSelectionListener(m_ScrollPane, m_Table));

        // The popup has to exist before addItemsToPopupMenu, which clears and refills it.
        initializePopupMenu();
        addItemsToPopupMenu();

        m_TotalsPanel = new milpaytotalstablepanel();
        m_TotalsPanel.addMilPayListener(this);
        m_TotalsPanel.setName("totals_panel");

        m_PayBibPanel = new myILSPanel();
        ILSModel model = m_PayBibPanel.getILSModel();
        ILSPolicy policy = model.getPolicy();
        // The record panel is set to view rather than edit in general: bibs and authorities cannot
        // be created, and of the record types named here only orders can be selected.
        model.setAllowEditAny(false);
        model.setAllowCreateRectype(RecordType.BIB, false);
        model.setAllowCreateRectype(RecordType.AUTHORITY, false);
        model.setAllowSelectRectype(RecordType.ORDER, true);
        model.setAllowSelectRectype(RecordType.ITEM, false);
        model.setAllowSelectRectype(RecordType.CHECKIN, false);
        model.enableShowViewFund(false);
        model.enableShowViewVendor(false);
        model.setDefaultProgramMode("invoice");
        // privileges.
        policy.setViewAllowed(RecordType.ALL, ILSModel.RESOURCE_VIEW, false);
        policy.setViewAllowed(RecordType.ALL, ILSModel.METADATA_VIEW, false);
        policy.setViewAllowed(RecordType.ALL, ILSModel.MEDIA_VIEW, false);
        m_PayBibPanel.enableObject();
        // With quit events fired and this registered as a record listener, record-panel actions
        // reach recordAction.
        m_PayBibPanel.setFireQuitEvent(true);
        m_PayBibPanel.addRecordListener(this);

        // Started only after all model and policy settings above are applied.
        m_PayBibPanel.startPanel();

        m_MainPanel = new JPanel();

        sSubFundFld = EOFactory.getFixfldForSubfundTag();

        // Without foreign currency the selector stays null, and every later use checks for null
        // first.
        if (forcurinfo.hasForeignCurrency()) {
            m_CurrencySelector = forcurinfo.getInstance().getCurrencySelector(true);
            m_CurrencySelector.pack();
            m_CurrencySelector.addActionListener(this);
            m_CurrencySelector.setName(CURR_SELECTOR_NAME);
        } else {
            m_CurrencySelector = null;
        }

        // The blanket-PO field exists only when blanket POs are configured; createTablePanel and
        // updateState skip it when null.
        if (BlanketPOWorkspace.hasBlanketPO()) {
            m_BlanketPOSearch = new iiitextfield(20);
            m_BlanketPOSearch.setDocument(new DiacStyledDocument());
            m_BlanketPOSearch.addActionListener(new BlanketPOListener());
            m_BlanketPOSearch.setName(BLANKET_NAME);
        }

        // Left empty here; editInvoice fills it with the invoice's supplemental editors.
        m_SupplementalPanel = new JPanel();
        m_SupplementalPanel.setName(SUPPLEMENTAL_NAME);
    }

    /**
     * Delegates to the record panel, which holds the authorization state.
     */
    public void setAuthorization() {
        m_PayBibPanel.setAuthorization();
    }

    /**
     * Rebuilds the header row and table area; called from every pack, so the header fields are new
     * objects after each pack.
     */
    private void createTablePanel() {
        m_TablePanel = new JPanel();

        JPanel invNumPanel = new JPanel();

        if (AppContext.isWebSkin()) {
            // The web-skin field turns Enter into Tab.
            m_InvoiceNumField = (new SWTextField(7)).enableReplaceEnterWithTab();
        } else {
            m_InvoiceNumField = new iiitextfield(7);
        }

        m_InvoiceNumField.setDocument(new DiacStyledDocument());
        // Invoice numbers are limited to 19 characters, and pipe, newline, backslash and carriage
        // return cannot be typed.
        m_InvoiceNumField.setMaxLength(19);
        // Enter moves focus to the date field through actionPerformed; leaving the field runs the
        // duplicate-invoice check in focusLost.
        m_InvoiceNumField.addActionListener(this);
        m_InvoiceNumField.setExcludeKeys("|\n\\\r");
        m_InvoiceNumField.addFocusListener(this);
        m_InvoiceNumField.setName("invoice_num_field");

        m_InvoiceNumLabel = computil.getJLabelFor("Invoice #", m_InvoiceNumField);
        m_InvoiceNumLabel.setName("invoice_num_label");

        m_InvoiceDateField = datefield.getInstance();

        // Only the desktop date field is a datefield that takes a column count; the web-skin
        // instance is left as is.
        if (!m_isWebSkin) {
            ((datefield) m_InvoiceDateField).setColumns(7);
        }

        m_InvoiceDateField.addActionListener(this);
        m_InvoiceDateField.asComponent().setName("invoice_date_field");

        m_InvoiceDateLabel = computil.getJLabelFor(m_String.getString("Invoice Date"), m_InvoiceDateField.asComponent());
        m_InvoiceDateLabel.setName("invoice_date_label");

        // Vendor is display-only: not editable, not enabled, painted with the panel background,
        // and filled from the invoice.
        m_VendorNameField = new SierraJTextField(5);

        m_VendorLabel = computil.getJLabelFor("Vendor", m_VendorNameField);
        m_VendorLabel.setEnabled(false);
        m_VendorNameField.setEditable(false);
        m_VendorNameField.setBackground(this.getBackground());
        m_VendorNameField.setEnabled(false);
        m_VendorNameField.setName("vendor_name_field");

        invNumPanel.setLayout(new iiiflowlayout());
        invNumPanel.add(m_InvoiceNumLabel);
        invNumPanel.add(m_InvoiceNumField);
        invNumPanel.add(m_InvoiceDateLabel);
        invNumPanel.add(m_InvoiceDateField.asComponent());
        invNumPanel.add(m_VendorLabel);
        invNumPanel.add(m_VendorNameField);

        invNumPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        // The use-tax control is added only when use tax is configured; elsewhere m_HasUsetax is
        // null and is checked before use.
        if (hasusetax.hasUseTax()) {
            m_HasUsetax = new hasusetax();
            m_HasUsetax.addMilPayListener(this);
            m_HasUsetax.setName("hasusetax");

            invNumPanel.add(m_HasUsetax);
        }

        if (m_CurrencySelector != null) {
            JLabel label = computil.getJLabelFor("&Use Currency ", m_CurrencySelector);
            JPanel con = new JPanel();
            con.add(label);
            con.add(m_CurrencySelector);
            invNumPanel.add(con);
        }
        invNumPanel.add(m_SupplementalPanel);

        if (m_BlanketPOSearch != null) {
            JLabel label = computil.getJLabelFor("B&lanket PO: ", m_BlanketPOSearch);
            JPanel con = new JPanel();
            con.add(label);
            con.add(m_BlanketPOSearch);
            invNumPanel.add(con);
        }

        // The scroll pane may shrink to 40% of the table's preferred height; for a preferred
        // height of 500, minSize.height becomes 200 after the int truncation.
        Dimension minSize = m_Table.getPreferredSize();
        minSize.height *= 0.4;
        m_ScrollPane.setMinimumSize(minSize);

        m_TablePanel.setLayout(new BorderLayout());
        m_TablePanel.add(invNumPanel, BorderLayout.NORTH);
        m_TablePanel.add(m_ScrollPane, BorderLayout.CENTER);

    }

    /**
     * @return boolean
     * @param inv
     *            com.taltalix.acq.invoice.Invoice
     **/
    public boolean editInvoice(Invoice inv) {
        // Edits with no outside action manager and with the invoice closed on quit.
        return editInvoice(inv, null);
    }

    /**
     * @return boolean
     * @param inv
     *            com.taltalix.acq.invoice.Invoice
     * @param am
     *            com.taltalix.acq.invoice.InvoiceWorkspace.ActionManager
     **/
    public boolean editInvoice(Invoice inv, ActionManager am) {
        // Closes the invoice on quit.
        return editInvoice(inv, am, true);
    }

    /**
     * @return boolean
     * @param inv
     *            com.taltalix.acq.invoice.Invoice
     * @param am
     *            com.taltalix.acq.invoice.InvoiceWorkspace.ActionManager
     **/
    public boolean editInvoice(Invoice inv, ActionManager am, boolean bCloseInv) {
        m_ExternalActionManager = am;

        m_bCloseInv = bCloseInv;
        // inv has to be non-null because equals is called on it.
        if ((m_Invoice != null) && inv.equals(m_Invoice)) {
            debug("editInvoice: attempt to load record twice: " + inv.toString());
            return false;
        }

        debug("editInvoice: " + inv.toString());
        m_Invoice = inv;
        // The update handler is created against this workspace, so invoice updates are reported
        // back here.
        inv.setUpdateHandler(inv.createDefaultUpdateHandler(this));
        setupActions();

        loginOptions opt = optionscache.getInstance();
        // A read-only invoice makes the record panel view-only and blocks picking orders there.
        m_PayBibPanel.setViewOnly(!inv.isEditable());
        m_PayBibPanel.getILSModel().setAllowSelectRectype(RecordType.ORDER, inv.isEditable());

        // Header fields come first, then table and totals are bound, then switchCurrFormat(true)
        // sets foreign display and calls updateState, which needs m_Invoice already set.
        updateDisplayComponents(inv);
        m_TableModel.setInvoice(inv);
        m_TotalsPanel.setInvoice(inv);
        switchCurrFormat(true);

        if (inv.isNew()) {
            checkSubFunds();
            // Deferred so the focus request runs after the current event and layout work.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    m_InvoiceNumField.requestFocus();
                }
            });
        } else { // Starting at the last position of an existing invoice.
            if (inv.isEditable()) { // A suspended invoice.
                // Editing resumes on the last line; with 3 lines the row is 2, and with 0 lines
                // the row would be -1 and is clamped to 0.
                int row = inv.getNumLineItem() - 1;
                m_Table.requestFocus();
                row = row < 0 ? 0 : row;
                editNextCell(row, 0);
            }
        }

        if (m_CurrencySelector != null) {
            m_CurrencySelector.setSelectedCurrency(m_Invoice.getCurrency());
        }

        // The HIDE_BIB login option starts the session with only the invoice side shown.
        if (opt.getBooleanValue(OptionKey.HIDE_BIB)) { // Invoicing setup
            hideBibPanel();
        } else {
            showBothPanels();
        }

        // Incorporate the contents of the supplemental editors from Invoice.
        // If any.
        m_SupplementalPanel.removeAll();
        Vector SupEditors = m_Invoice.getSupplementalEditors();
        if (SupEditors != null) {
            Iterator i = SupEditors.iterator();
            while (i.hasNext()) {
                m_SupplementalPanel.add((Component) i.next());
            }
        }

        showInvoiceStatus();

        // From here on processiiievent receives this invoice's events; clearOrderPanel removes the
        // listener again.
        m_Invoice.addiiieventlistener(this);
        updateState();

        return true;
    }

    /**
     * Runs init, then lays out header plus table on one side of a split pane and the record panel
     * with its search bar on the other; unlike showBothPanels it neither changes m_View nor
     * installs actions.
     */
    public void pack() {
        init();

        m_MainPanel.removeAll();
        m_MainPanel.setLayout(new BorderLayout());
        setLayout(new BorderLayout());

        createTablePanel();

        iiipanel browsePanel = new iiipanel();
        browsePanel.setLayout(new BorderLayout());
        iiipanel searchPanel = m_PayBibPanel.getBrowse().getBrowseSearchPanel();
        searchPanel.setBackground(this.getBackground());
        browsePanel.add(searchPanel, BorderLayout.NORTH);
        browsePanel.add(m_PayBibPanel, BorderLayout.CENTER);

        // Allow this split pane to be resizeable by the user.
        iiisplitpane splitter = new iiisplitpane(0, m_TablePanel, browsePanel);

        m_MainPanel.add(splitter, java.awt.BorderLayout.CENTER);
        add(m_MainPanel, java.awt.BorderLayout.CENTER);

    }

    /**
     * Every resize also recomputes table column widths.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        updateTableColumns();
    }

    /**
     * Table columns are sized from the workspace's current width; before init there is no table
     * and nothing happens.
     */
    public void updateTableColumns() {
        if (m_Table == null) {
            return;
        }

        Rectangle rect = getBounds();
        m_Table.setColumnWidths((float) rect.getWidth());
    }

    private void showInvoiceStatus() {
        updateStatusBar(true, false);
    }

    /**
     * Returns false when the superclass declines the update; otherwise fills the message tray with
     * the voucher number and the state tray with the invoice status, each only when non-empty.
     */
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        if (!super.updateStatusBar(bForce, bClear)) {
            return false;
        }

        statusbar sbar = statusbar.getStatusBar(this);
        if (sbar != null && m_Invoice != null) {
            String sVoucher = m_Invoice.getVoucherNumber();
            if (sVoucher != null && sVoucher.length() > 0) {
                // The whole "Voucher #: " plus number string is passed to getString, not just the
                // label.
                sbar.setMessageTray(milstring.getInstance().getString("Voucher #: " + m_Invoice.getVoucherNumber()));
            }
            String sStatus = m_Invoice.getStatusString();
            if (sStatus != null && sStatus.length() > 0) {
                sbar.setStateTray(milstring.getInstance().getString(m_Invoice.getStatusString()));
            }

        }
        return true;
    }

    /**
     * Warns when the subfund code list for the configured tag has more than 7 entries, for example
     * 9 codes; a list of 7 or fewer gives no warning.
     */
    private void checkSubFunds() {

        // Only the first 7 subfunds are used.
        if (sSubFundFld != null && sSubFundFld.length() > 0) {
            PopModel m = fixcodes.getInstance().getModel(sSubFundFld);

            if (m != null && m.size() > 7) {
                // Set warning message
                statusbar sbar = statusbar.getStatusBar(this);
                if (sbar != null) {
                    sbar.setMessageTray(m_String.getString("Warning: only the first 7 subfunds will be used."));
                }
            }
        }
    }

    /**
     * Shows the invoice table with totals below it and drops the record panel's actions from this
     * workspace's action manager.
     */
    private void removeBibPanel() {
        m_MainPanel.removeAll();
        m_PayBibPanel.removeActions(iiiactionmanager.getManager(this));
        m_MainPanel.add(m_TablePanel, java.awt.BorderLayout.CENTER);

        m_MainPanel.add(m_TotalsPanel, java.awt.BorderLayout.SOUTH);
        add(m_MainPanel, java.awt.BorderLayout.CENTER);

        invalidate();
        validate();
        repaint();
    }

    /**
     * Shows only the record panel with its search bar, then loads the record for the selected line
     * so the panel is not blank.
     */
    private void removeInvoicePanel() {
        m_MainPanel.removeAll();

        iiipanel browsePanel = new iiipanel();
        browsePanel.setLayout(new BorderLayout());
        browsePanel.add(m_PayBibPanel.getBrowse().getBrowseSearchPanel(), java.awt.BorderLayout.NORTH);
        browsePanel.add(m_PayBibPanel, java.awt.BorderLayout.CENTER);
        m_MainPanel.add(browsePanel, java.awt.BorderLayout.CENTER);

        add(m_MainPanel, java.awt.BorderLayout.CENTER);
        showRecordForSelectedData();

        invalidate();
        validate();
        repaint();
    }

    /**
     * When the invoice is editable it first restores order selection and editing and clears
     * view-only; it quits the record panel only when the bib side is shown, and turns focus
     * management off beforehand and back on afterwards.
     */
    private void bibPanelQuit(boolean bWarning) {
        if (m_Invoice != null) {
            if (m_Invoice.isEditable()) {
                m_PayBibPanel.getILSModel().setManagingFocus(false);
                m_PayBibPanel.getILSModel().setAllowSelectRectype(RecordType.ORDER, true);
                m_PayBibPanel.getILSModel().setAllowEditRectype(RecordType.ORDER, true);
                m_PayBibPanel.setViewOnly(false);
            }

            if (m_View.hasBib()) {
                m_PayBibPanel.quit(bWarning);
            }
            m_PayBibPanel.getILSModel().setManagingFocus(true);
        }
    }

    /**
     * Order matters: the record panel is quit before it is removed, and m_View changes before
     * updateState rebuilds the view actions.
     */
    public void hideBibPanel() {
        bibPanelQuit(false);
        removeBibPanel();
        m_View = InvoiceView.getInstance();
        updateState();
        AppContext.reloadPage();
    }

    /**
     * setupActions runs after m_View is BibView, so Show Bib is not offered again.
     */
    private void hideInvoicePanel() {
        removeInvoicePanel();
        m_View = BibView.getInstance();
        setupActions();
        updateState();
    }

    /**
     * m_View is set first because setupActions and showRecordForSelectedData both read it.
     */
    private void showBothPanels() {

        m_View = BothView.getInstance();
        m_MainPanel.removeAll();

        iiipanel browsePanel = new iiipanel();
        browsePanel.setLayout(new BorderLayout());

        iiipanel searchPanel = m_PayBibPanel.getBrowse().getBrowseSearchPanel();
        searchPanel.setBackground(this.getBackground());

        browsePanel.add(searchPanel, java.awt.BorderLayout.NORTH);

        browsePanel.add(m_PayBibPanel, java.awt.BorderLayout.CENTER);

        // Allow this split pane to be resizeable by the user.
        iiisplitpane splitter = new iiisplitpane(0, m_TablePanel, browsePanel);

        m_MainPanel.add(splitter, java.awt.BorderLayout.CENTER);

        add(m_MainPanel, java.awt.BorderLayout.CENTER);

        setupActions();
        showRecordForSelectedData();

        updateState();

        repaint();
    }

    /**
     * Resets the workspace after an invoice ends; m_Invoice must still be set on entry because its
     * listener is removed here, and bibPanelQuit runs before m_Invoice is nulled since it only
     * acts on a loaded invoice.
     */
    private void clearOrderPanel() {
        if (m_Table.isEditing()) {
            m_Table.editingStopped(new ChangeEvent(m_Table));
        }
        m_PayBibPanel.getILSModel().setAllowSelectRectype(RecordType.ORDER, true);
        m_TableModel.setInvoice(null);
        m_InvoiceNumField.setText("");
        m_InvoiceDateField.setText("");
        m_VendorNameField.setText("");
        if (m_HasUsetax != null) {
            // The listener is detached while clearing so the clear does not come back through
            // milpayAction.
            m_HasUsetax.removeMilPayListener(this);
            m_HasUsetax.clear();
            m_HasUsetax.addMilPayListener(this);
        }

        m_TotalsPanel.getTable().clearTable();
        bibPanelQuit(true);
        m_Invoice.removeiiieventlistener(this);
        if (m_BlanketPOSearch != null) {
            m_BlanketPOSearch.setText("");
        }

        m_Invoice = null;
        m_bDoFinish = false;
        m_bFocusOnTable = true;

        // clear out any status messages displayed.
        updateStatusBar();
    }

    /**
     * Picks Enabled or Disabled from isEditable and applies it to each header control, the totals
     * table, the popup and the remove-line item; menu actions are only touched when the workspace
     * has a parent and a manager. It finishes with m_Invoice, so it must not run without an
     * invoice.
     */
    private void updateState() {
        if (isEditable()) {
            m_State = Enabled.getInstance();
        } else {
            m_State = Disabled.getInstance();
        }
        m_InvoiceNumField.setEnabled(m_State.isEnabled(m_InvoiceNumField.getName()));
        m_InvoiceDateField.setEnabled(m_State.isEnabled(m_InvoiceDateField.asComponent().getName()));

        if (m_HasUsetax != null) {
            m_HasUsetax.setEnabled(m_State.isEnabled(m_HasUsetax.getName()));
        }

        if (m_CurrencySelector != null) {
            m_CurrencySelector.setEnabled(m_State.isEnabled(m_CurrencySelector.getName()));
        }

        if (m_BlanketPOSearch != null) {
            m_BlanketPOSearch.setEnabled(m_State.isEnabled(m_BlanketPOSearch.getName()));
        }
        m_TotalsPanel.setTableEditable(m_State.isEnabled(m_TotalsPanel.getName()));

        if (m_State == Disabled.getInstance()) {
            // Disabled clears the popup, so no remove-line entry appears for read-only invoices.
            m_PopupMenu.removeAllMenuItems();
        } else {
            addItemsToPopupMenu();
        }

        m_RemoveLine.setEnabled(m_State.isEnabled(ACTN_REMOVE_LINE));

        iiiactionmanager actionMgr;
        if (((getParent()) != null) && ((actionMgr = iiiactionmanager.getManager(this)) != null)) {
            // View actions are removed and re-added so they match the current m_View.
            removeShowActions(actionMgr);
            setupShowActions(actionMgr);

            actionMgr.setEnabled(ACTN_SUSPEND, m_State.isEnabled(ACTN_SUSPEND));
            actionMgr.setEnabled(ACTN_FINISH, m_State.isEnabled(ACTN_FINISH));
            actionMgr.setEnabled(ACTN_REMOVE_LINE, m_State.isEnabled(ACTN_REMOVE_LINE));
            actionMgr.setEnabled(ACTN_PRINT_INVOICE, m_State.isPrintable());

            showInvoiceStatus();
        }

        m_Invoice.setEnabledSupplementalEditors(m_State.isEnabled(m_SupplementalPanel.getName()));
    }

    /**
     * Collects one line's data for an order picked in the record panel: copies, line-count check,
     * then list price, amount, tax, dates and notes as the invoice settings require. Any cancelled
     * step returns false, and recordAction then cancels the line.
     */
    private boolean invoiceLineWizard(OrderRecord orec, InvoiceLine data) {
        SierraAmountField amt;

        if (AppContext.isWebSkin()) {
            amt = new SWTextAmountField3(4);
        } else {
            amt = new amountfield();
        }

        amt.setCurrency(m_Invoice.getCurrency());

        int nCopies = 0;
        m_nCopiesAlreadyPaid = milpayprotocol.getInstance().getPaidCopiesTot(orec.getRecordID().toString());
        if (multiCopy(orec)) { // more than one copy
            nCopies = copiesPrompt(orec);
        } else {
            nCopies = 1;
        }

        if (nCopies < 1) {
            return false;
        }

        int nNumLinesAdded = calculateNumberOfLinesToBeAdded(orec, data, nCopies);
        // With 10 lines, 3 lines to add and a maximum of 11, the check is 10 + 3 - 1 = 12 > 11, so
        // the line is refused.
        if ((m_Invoice.getNumLineItem() + nNumLinesAdded - 1) > m_Invoice.getMaxItems()) {
            reportTooManyLines();
            return false;
        }

        data.setCopies(nCopies);

        if (AppContext.isWebSkin()) {
            m_TableModel.fireTableDataChanged();
            AppContext.reloadPage();
        }

        if (m_Invoice.UseListPrice() && !showListPriceDialog(data, amt)) {
            return false; // cancel
        }

        if (!showAmountDialog(data, amt)) {
            return false; // cancel
        }

        // The tax dialog is skipped for US-tax invoices and for dedicated-fund invoices.
        if (!m_Invoice.isUsTax() && !m_Invoice.isDedicatedFund() && !showTaxDialog(data, amt)) {
            return false; // cancel
        }

        if (m_Invoice.KeySubscriptionDates() && !showDatesDialog(data)) {
            return false; // cancel
        }

        if (m_Invoice.KeyNotes() && !showNoteDialog(data)) {
            return false; // cancel
        }

        return true;
    }

    /**
     * Asks for a list price with OK and Cancel; the subclass makes an action event from the amount
     * field count as OK. Returns true and stores the price only when the dialog result is 0.
     */
    private boolean showListPriceDialog(InvoiceLine data, SierraAmountField amt) {
        milmsgbox m = new milmsgbox(m_String.getString("List Price"), milmsgbox.PLAIN_DIALOG) {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof SierraAmountField) { // pop-up boxes.

                    m_sButtonPressed = e.getActionCommand();
                    setValue("OK");
                } else {
                    super.actionPerformed(e);
                }
            }
        };
        m.addMessage(m_String.getString("List Price"));

        amt.setText("0"); // default.
        amt.addActionListener(m);
        m.addObjElement(amt);
        m.addOptButton("&OK");
        m.addOptButton("&Cancel");
        if (!AppContext.isWebSkin()) {
            m.setInitFocusElement(amt.asComponent());
        } else {
            // On the web skin the dialog listens for the amount-entered action instead of setting
            // initial focus.
            amt.addAmountEnteredActionListener(m);
            AppContext.hideBlackElement(".SWTextAmountField3 div");
        }

        int nResult = ((Integer) m.showDialog(this)).intValue();
        amt.removeActionListener(m);

        if (nResult == 0) {
            data.setListPrice(new amountdata(m_Invoice.getCurrency(), amt.getAmount()));
            if (AppContext.isWebSkin()) {
                m_TableModel.fireTableDataChanged();
                AppContext.reloadPage();
            }
            return true;
        }

        return false;
    }

    /**
     * Asks for the paid amount with only an OK button, allowing negative values; the amount is
     * stored and true returned whatever the dialog result.
     */
    private boolean showAmountDialog(InvoiceLine data, SierraAmountField amt) {
        milmsgbox m = new milmsgbox(m_String.getString("Amount"), milmsgbox.PLAIN_DIALOG) {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof SierraAmountField) { // pop-up boxes.

                    m_sButtonPressed = e.getActionCommand();
                    setValue("OK");
                } else {
                    super.actionPerformed(e);
                }
            }
        };
        m.addMessage(m_String.getString("Amount"));

        amt.setText("0"); // default.
        amt.allowNegativeValues();
        amt.addActionListener(m);
        m.addObjElement(amt);
        m.addOptButton("&OK");
        if (!AppContext.isWebSkin()) {
            m.setInitFocusElement(amt.asComponent());
        } else {
            amt.addAmountEnteredActionListener(m);
            AppContext.hideBlackElement(".SWTextAmountField3 div");
        }

        ((Integer) m.showDialog(this)).intValue();
        amt.removeActionListener(m);

        data.setPaidAmount(new amountdata(amt.getCurrency(), amt.getAmount()));

        if (AppContext.isWebSkin()) {
            m_TableModel.fireTableDataChanged();
            AppContext.reloadPage();
        }

        return true;
    }

    /**
     * Same pattern as the list-price dialog, but titled with the invoice's tax type and offering
     * only OK.
     */
    private boolean showTaxDialog(InvoiceLine data, SierraAmountField amt) {
        milmsgbox m = new milmsgbox(m_Invoice.getTaxType(), milmsgbox.PLAIN_DIALOG) {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof SierraAmountField) { // pop-up boxes.

                    m_sButtonPressed = e.getActionCommand();
                    setValue("OK");
                } else {
                    super.actionPerformed(e);
                }
            }
        };
        m.addMessage(m_Invoice.getTaxType());

        amt.setText("0"); // default.
        amt.addActionListener(m);
        m.addObjElement(amt);
        m.addOptButton("&OK");
        if (!AppContext.isWebSkin()) {
            m.setInitFocusElement(amt.asComponent());
        } else {
            amt.addAmountEnteredActionListener(m);
        }

        int nResult = ((Integer) m.showDialog(this)).intValue();
        amt.removeActionListener(m);

        if (nResult == 0) {
            data.setTax(new amountdata(amt.getCurrency(), amt.getAmount()));
            if (AppContext.isWebSkin()) {
                m_TableModel.fireTableDataChanged();
                AppContext.reloadPage();
            }
            return true;
        }

        return false;
    }

    /**
     * Converts a displayed date to the dense form that checkSubDates compares.
     */
    private String formatDate(String dt) {
        Calendar cal = datefield.fmtStringToCalendar(dt);
        return datefield.calendarToMilDenseTime(cal);
    }

    /**
     * Accepts both dates blank or both set with FROM not after TO; otherwise shows the reason and
     * returns false. Dates are ordered by String.compareTo on their dense text.
     */
    private boolean checkSubDates(String from, String to) {
        String msg = null;
        if (from.equals("") != to.equals("")) {
            msg = "Should fill in both dates or neither.";
        } else if (msg == null && from.compareTo(to) > 0) {
            msg = "FROM date should not be greater than TO date.";
        }
        if (msg == null) {
            return true;
        }

        milmsgbox m = new milmsgbox(m_String.getString("Subscription Date Warning"), milmsgbox.PLAIN_DIALOG) {};
        m.addMessage(m_String.getString(msg));
        m.addOptButton("&OK");
        m.showDialog(this);
        return false;
    }

    /**
     * Shows FROM and TO date fields and returns true when OK (result 0) is chosen. On the web skin
     * Enter is bound to a doOK action in both fields; on the desktop the dialog itself listens to
     * the fields.
     */
    private boolean doDatesDialog(AnyDatefield df, AnyDatefield dt) {
        milmsgbox m = new milmsgbox(m_String.getString("Subscription Dates"), milmsgbox.PLAIN_DIALOG) {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof JTextField) { // pop-up boxes.

                    m_sButtonPressed = e.getActionCommand();
                    setValue("OK");
                } else {
                    super.actionPerformed(e);
                }
            }
        };

        if (AppContext.isWebSkin()) {
            df.asComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doOK");
            dt.asComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doOK");

            Action OKAction = new AbstractAction("doOK") {

                public void actionPerformed(ActionEvent e) {
                    m.setValue("OK");
                }
            };
            df.addDateEnteredActionListener(OKAction);
            dt.addDateEnteredActionListener(OKAction);

            df.asComponent().getActionMap().put(OKAction.getValue("Name"), OKAction);
            dt.asComponent().getActionMap().put(OKAction.getValue("Name"), OKAction);

        } else {
            df.addActionListener(m);
            dt.addActionListener(m);
        }

        JPanel jp1 = new JPanel(new GridLayout(1, 2));
        jp1.add(new JLabel("From:"));
        jp1.add(df.asComponent());

        JPanel jp2 = new JPanel(new GridLayout(1, 2));
        jp2.add(new JLabel("To:"));
        jp2.add(dt.asComponent());

        m.addObjElement(jp1);
        m.addObjElement(jp2);

        m.addOptButton("&OK");
        m.addOptButton("&Cancel");

        m.setInitFocusElement(df.asComponent());
        int nResult = ((Integer) m.showDialog(this)).intValue();
        df.removeActionListener(m);
        dt.removeActionListener(m);
        return nResult == 0;
    }

    /**
     * Both fields are reset, then the dialog repeats while OK is chosen but checkSubDates rejects
     * the pair; Cancel ends the loop and returns false without storing anything.
     */
    private boolean showDatesDialog(InvoiceLine data) {
        AnyDatefield df = datefield.getInstance();
        AnyDatefield dt = datefield.getInstance();

        df.setDate(datefield.fmtStringToCalendar(""));
        dt.setDate(datefield.fmtStringToCalendar(""));

        boolean bRes;
        do {
            bRes = doDatesDialog(df, dt);
        } while (bRes && !checkSubDates(datefield.calendarToMilDenseTime(df.getDate()),
                datefield.calendarToMilDenseTime(dt.getDate())));

        if (bRes) {
            data.setSubFrom(datefield.calendarToMilDenseTime(df.getDate()));
            data.setSubTo(datefield.calendarToMilDenseTime(dt.getDate()));
            if (AppContext.isWebSkin()) {
                m_TableModel.fireTableDataChanged();
                AppContext.reloadPage();
            }
            return true;
        }

        return false;
    }

    /**
     * Asks for a free-text note capped at the table model's maximum note length; the excluded
     * characters are also replaced with spaces. The note is stored only on OK.
     */
    private boolean showNoteDialog(InvoiceLine data) {
        milmsgbox m = new milmsgbox(m_String.getString("Note"), milmsgbox.PLAIN_DIALOG) {

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof JTextField) { // pop-up boxes.

                    m_sButtonPressed = e.getActionCommand();
                    setValue("OK");
                } else {
                    super.actionPerformed(e);
                }
            }
        };

        m.addMessage(m_String.getString("Note"));

        iiitextfield text = new iiitextfield(13);

        text.setDocument(new DiacStyledDocument());
        text.setExcludeKeys("|\n\\\r");
        int noteLength = m_TableModel.getMaxNoteLength();
        text.setMaxLength(noteLength);
        text.setReplaceWithSpace("|\n\\\r");
        text.addActionListener(m);
        m.addObjElement(text);

        m.addOptButton("&OK");
        m.addOptButton("&Cancel");

        m.setInitFocusElement(text);

        int nResult = ((Integer) m.showDialog(this)).intValue();
        text.removeActionListener(m);

        if (nResult == 0) {
            data.setNotes(text.getText());
            if (AppContext.isWebSkin()) {
                m_TableModel.fireTableDataChanged();
                AppContext.reloadPage();
            }

            return true;
        }

        return false;
    }

    /**
     * Print the current invoice.
     * 
     * @return true if the print was attempted.
     ***/
    public boolean print() {
        milprinter printer = milprinter.getStandardPrinter();
        if (printer == null) {
            return false;
        }

        if (printer.getPrinter() != null) {
            // A printer with its own selector uses it; otherwise the standard select is used.
            if (!printer.getPrinter().select(printer, null, true)) {
                return false;
            }
        } else if (!printer.select(true)) {
            return false;
        }

        // PrintDoc is built from this workspace, which supplies its lines through addPrintData.
        final PrintDoc doc = new PrintDoc(this);

        Thread printThread = new Thread() {
            public void run() {
                boolean ret = printer.print(doc);

                // Printing runs off the event thread; the status-bar update is posted back with
                // invokeLater because Swing components are touched there.
                javax.swing.SwingUtilities.invokeLater(new SwingWorker(ret));
            }

            class SwingWorker implements Runnable {
                private boolean m_bSuccess = false;

                public SwingWorker(boolean success) {
                    m_bSuccess = success;
                }

                public void run() {
                    String MESG = milstring.getInstance().getString("Invoice printed");
                    if (!m_bSuccess) {
                        MESG = milstring.getInstance().getString("Invoice failed to print");
                    }

                    // set status bar
                    statusbar sbar = statusbar.getStatusBar(InvoiceWorkspace.this);
                    if (sbar != null) {
                        m_Invoice.getVoucherNumber();
                        sbar.setMessageTray(milstring.getInstance().getString(MESG));

                        String sStatus = m_Invoice.getStatusString();
                        if (sStatus != null && sStatus.length() > 0) {
                            sbar.setStateTray(milstring.getInstance().getString(m_Invoice.getStatusString()));
                        }
                    }
                }
            }
        };
        printThread.start();
        return true;
    }

    /**
     * Hides the record panel; with bRunWizard the totals wizard runs, and a cancelled wizard
     * restores both panels while a completed one arms m_bDoFinish. Without the wizard, focus goes
     * to totals and m_bDoFinish is set.
     */
    private void invoiceDone(boolean bRunWizard) {
        hideBibPanel();
        if (bRunWizard) {
            boolean wizardCompleted = m_TotalsPanel.runWizard();
            if (!wizardCompleted) { // Cancelled.
                showBothPanels();
            } else {
                m_bDoFinish = true;
            }
        } else {
            m_TotalsPanel.requestFocus();
            m_bDoFinish = true;
        }
    }

    private void showWarning(String sError) {
        milmsgbox warningBox = new milmsgbox();
        warningBox.addMessage(sError);
        warningBox.showDialog(this);
    }

    /**
     * Yes maps to result 0, which returns true.
     */
    private boolean showConfirmMsg(String sMsg) {
        milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
        mb.addMessage(m_String.getString(sMsg));
        int result = ((Integer) mb.showDialog(this)).intValue();
        return result == 0;
    }

    private void doRecnumSelected(RecordID id, int nRow) {
        RecordID bibID = RecordUtils.getBibID(id);
        if (bibID == null) {
            iiilog.sysprint("no bib rec found for this order: " + id.toString());
            return;
        }
    }

    /**
     * Copies the header fields, and use-tax type and rate when present, into the invoice; called
     * before suspend, commit and finish so the invoice holds what is on screen.
     */
    private void updateInvoiceFields() {
        m_Invoice.setInvoiceNum(m_InvoiceNumField.getText());
        m_Invoice.setInvoiceDate(m_InvoiceDateField.getText());
        if (m_HasUsetax != null) {
            m_Invoice.setUsetaxType(m_HasUsetax.getUsetaxType());
            m_Invoice.setUsetaxRate(m_HasUsetax.getUsetaxRate());
        }
    }

    /**
     * Returns false and leaves the record panel alone when the invoice refuses to suspend.
     */
    private boolean suspendSession() {
        updateInvoiceFields();
        if (m_Invoice.suspend()) {
            bibPanelQuit(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A local-to-local change is ignored; otherwise the invoice gets the currency before the
     * table, and the display switches to foreign.
     */
    private void updateInvoiceCurrency() {
        if (m_CurrencySelector == null) {
            return;
        }

        currency oldCurr = m_Invoice.getCurrency();
        currency curr = m_CurrencySelector.getSelectedCurrency();
        if (oldCurr.isLocal() && curr.isLocal()) {
            return; // nothing to change for a local-only case.
        }

        m_Invoice.setCurrency(curr); // set on invoice first.
        m_Table.setCurrency(curr);

        switchCurrFormat(true);
    }

    /**
     Update the display components to reflect the Invoice information.
     **/
    private void updateDisplayComponents(Invoice inv) {
        // The component listeners are suspended while the fields are modified.
        m_InvoiceNumField.removeActionListener(this);
        m_InvoiceDateField.removeActionListener(this);

        // Invoice number and date fields.
        m_InvoiceNumField.setText(inv.getInvoiceNum());
        m_InvoiceDateField.setText(inv.getInvoiceDate());
        m_VendorNameField.setText(inv.getVendor());

        // the table.
        m_Table.setCurrency(inv.getCurrency());

        // Usetax type and rate (if applicable).
        if (m_HasUsetax != null) {
            // The use-tax listener is removed for the same reason, so loading values does not run
            // milpayAction.
            m_HasUsetax.removeMilPayListener(this);
            m_HasUsetax.setUsetaxType(inv.getUsetaxType());
            debug("usetax type: " + inv.getUsetaxType());
            m_HasUsetax.setUsetaxRate(inv.getUsetaxRate());
            debug("usetax info: " + inv.getUsetaxRate());
            m_HasUsetax.addMilPayListener(this);
        }

        m_InvoiceNumField.addActionListener(this);
        m_InvoiceDateField.addActionListener(this);
    }

    public void updateVendorLabel() {
        m_VendorNameField.setText(m_Invoice.getVendor());
    }

    /**
     * Deferred to a later event; stops at the first failed guard (header fields, totals,
     * confirmation). It then ends editing, pushes header fields, finishes the invoice and takes
     * its summary before closing it. The invoice is closed whether or not finishing worked, and
     * listeners get done on success or close on failure.
     */
    private void doFinish() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (!okToExit()) {
                    return;
                }

                if (!m_TotalsPanel.totalsOK()) {
                    return;
                }

                if (!showConfirmMsg("Are you sure you want to finish this invoice?")) {
                    return;
                }

                if (m_Table.isEditing()) {
                    m_Table.editingStopped(new ChangeEvent(m_Table));
                }
                updateInvoiceFields();

                boolean bProcessed = m_Invoice.finish();
                // The summary is taken before close and before clearOrderPanel nulls m_Invoice, so
                // the done event still has it.
                WorkRecInvoice.InvoiceSummary is = ((WorkRecInvoice) m_Invoice).getInvoiceSummary(false);
                if (!bProcessed) {
                    iiilog.sysprint("milacq:invoicing: error finishing invoice");
                    showWarning(m_String.getString("Invoice could not be finished.  Please contact Innovative."));
                }

                // Close the Invoice object even if not processed.
                m_Invoice.close();
                removeActions();
                clearOrderPanel();

                if (bProcessed) {
                    fireDoneInvoice(is);
                } else {
                    fireCloseInvoice();
                }
            }
        });
    }

    public void updateOptions() {
        m_PayBibPanel.getILSModel().updateOptions();
    }

    private void removeSelectedLine() {
        removeLine(m_Table.getSelectedRow());
    }

    /**
     * A negative row or an empty line only gets a warning. Editing is stopped before removal; when
     * removal fails an error dialog is shown, and on success the record panel is quit and editing
     * moves to the last line.
     */
    private void removeLine(int nRow) {

        if (nRow < 0) {
            milmsgbox warning = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
            warning.addMessage(m_String.getString("Please select a line to be removed"));
            warning.showDialog(this);
            return;
        }

        InvoiceLine line = m_Invoice.getLineItemAt(nRow);
        if (line == null || line.isEmpty()) {
            milmsgbox warning = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
            warning.addMessage(m_String.getString("Cannot remove an empty line."));
            warning.showDialog(this);
            return;
        }

        if (m_Table.isEditing()) {
            m_Table.editingStopped(new ChangeEvent(m_Table));
        }

        if (!m_Invoice.removeLine(nRow, this)) {
            // Error occurred removing line(s).
            iiipanel errorPanel = new iiipanel(new GridBagLayout());
            errorPanel.add(computil.getJLabel(m_String.getString("Unable to remove line(s).")), new iiigbc(0, 0, 1, 1, 0.0,
                    0.0, iiigbc.NORTHEAST, iiigbc.NONE, new Insets(2, 0, 3, 3), 0, 0));

            milmsgbox errorDlg = new milmsgbox("Error", milmsgbox.PLAIN_DIALOG);
            errorDlg.addObjElement(errorPanel);
            JButton ok = computil.getJButton("&OK");
            errorDlg.addOptButton(ok);

            Integer errorResult = (Integer) errorDlg.showDialog(this);
        } else {
            m_PayBibPanel.quit(false);

            // move cursor to the last line after removing a line.
            editNextCell(m_Invoice.getNumLineItem() - 1, 0);

        }
    }

    /**
     The user has selected a menu option to remove the line item from the invoice.
     **/
    public void popupRemoveLine() {
        Point p = m_PopupMenu.getPointInvokedAt();
        int row = m_Table.rowAtPoint(p);
        removeLine(row);
    }

    /**
     * Fills a line from the order and parent: order number as "." plus the record name, fund from
     * fixed field 12 with multi flag '!' when the fund is "multi", use tax from the configured
     * fixed field when that setting is above 0, and title from the parent.
     */
    private void gatherDataInfo(OrderRecord orec, WorkRec.Parent brec, InvoiceLine data) {
        if (data == null) {
            System.err.println("bad data sent to gatherDataInfo");
        }

        if (orec != null) {
            data.setOrderNumber("." + orec.getRecordID().getName());

            FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("12"));
            data.setFund(fld.getContent());

            if (fld.getContent().equals("multi")) { //"multi" fund.
                data.setMultiFlag('!');
            }

            fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22"));
            String sFixfldForUsetax = EOFactory.getEO("fixfld_for_usetax", "l", "n");
            // Integer.parseInt throws NumberFormatException if the configured use-tax field
            // setting is not a whole number.
            int nFixfldForUsetax = Integer.parseInt(sFixfldForUsetax);
            if (nFixfldForUsetax > 0) {
                fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix(sFixfldForUsetax));
                data.setUsetax(fld.getContent().equals("y"));
            }
        }

        if (brec != null) {
            data.setTitle(this.getTitle(brec));
        }
    }

    /**
     * ERM records take their title from var field 't' when present; everything else goes through
     * bibmodel.getTitle.
     */
    private String getTitle(WorkRec wrec) {
        if (wrec instanceof ERMRecord) {
            VarField fld = FieldUtils.getVarField(wrec, FieldSpecFactory.getVar('t'));
            if (fld != null) {
                return flddisp.clean(fld);
            }
        }
        return bibmodel.getTitle(wrec);
    }

    /**
     * Handles a finished record-number cell: for an empty line it only moves on, or offers to end
     * keying; otherwise it checks capacity, sends X/Y lines to the XY panel, then loads and
     * validates order and parent, sets the vendor, shows warnings, shows the records, prompts for
     * copies, checks capacity again, fills the line and moves to the next cell. Every failure
     * cancels the line.
     */
    private void doRecnumCellStopEditing(specialchangeevent e) {
        int nCopies = 0;
        int nRow = e.getRow();
        int nColumn = e.getColumn();
        OrderRecord orec;
        WorkRec.Parent brec;

        InvoiceLine data = m_Invoice.getLineItemAt(nRow);

        data.getPaidAmount().setCurrency(m_Invoice.getCurrency());

        if (data == null) {
            return; // just make sure.
        }

        String sRecnum = data.getOrderNumber();

        if (data.isEmpty()) {
            // The event's text tells why editing stopped; "no traverse" for an empty line just
            // ends here.
            if (e.toString().equals("no traverse")) {
                return; // from table.
            }

            // Tabbing out of an empty line asks whether keying is done; yes ends keying without
            // the totals wizard.
            if (e.toString().equals("traverse cell")) {
                if (isDone()) {
                    invoiceDone(false);
                    return;
                }
            }

            // Otherwise editing returns to column 0 of the same row after the current event.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    editNextCell(nRow, 0);
                }
            });
            return;
        }

        // With 51 lines and a maximum of 50, 51 - 1 >= 50, so no more orders are accepted.
        if ((m_Invoice.getNumLineItem() - 1) >= m_Invoice.getMaxItems()) {
            reportTooManyLines();
            data.cancel(this);
            return;
        }

        // Check if there is an entry for Y or X record and bring up XY panel
        if (data.isXYRecord()) {
            if (doProcessXY(data)) {
                editNextCell(nRow, nColumn);
            } else {
                data.cancel(this);
            }
            return;
        }

        // look up record.
        orec = canLoadOrder(sRecnum);
        if (orec == null) {
            data.cancel(this);
            editNextCell(nRow, 0);
            return;
        }

        brec = isValid(orec, true);
        if (brec == null) {
            data.cancel(this);
            orec.close();
            editNextCell(nRow, 0);
            return;
        }

        if (!setVendorField(data, orec)) {
            data.cancel(this);
            orec.close();
            brec.close();
            editNextCell(nRow, 0);
            return;
        }

        displayOrderMessages(orec, brec);

        // When the record panel is shown it keeps the parent record it was given, so the parent is
        // closed below only when the panel is hidden.
        boolean bBibShown = m_PayBibPanel.isShowing();
        if (bBibShown) {
            OrderRecord linkRec = InvoiceUtil.getOrderRecord(this, data, true);
            m_PayBibPanel.getILSModel().setAllowSelectRectype(RecordType.ORDER, false);
            m_PayBibPanel.getILSModel().setAllowEditRectype(RecordType.ORDER, false);
            m_PayBibPanel.getILSModel().setSummaryType(SummaryType.ORDER);
            m_PayBibPanel.setRecord(brec, linkRec);
            m_PayBibPanel.setViewOnly(true);
        }

        // Loaded from the server before the copies prompt, which may change it.
        m_nCopiesAlreadyPaid = milpayprotocol.getInstance().getPaidCopiesTot(orec.getRecordID().toString());

        if (multiCopy(orec)) { // more than one copy
            nCopies = copiesPrompt(orec);
        } else {
            nCopies = 1;
        }

        if (nCopies < 1) {
            data.cancel(this);
            orec.close();
            if (!bBibShown) {
                brec.close();
            }
            bibPanelQuit(false);
            editNextCell(nRow, 0);
            return;
        }

        // Multi-fund orders can split into several lines, so capacity is checked again with the
        // real line count.
        int nNumLinesAdded = calculateNumberOfLinesToBeAdded(orec, data, nCopies);
        if ((m_Invoice.getNumLineItem() + nNumLinesAdded - 1) > m_Invoice.getMaxItems()) {
            reportTooManyLines();
            data.cancel(this);
            orec.close();
            if (!bBibShown) {
                brec.close();
            }
            bibPanelQuit(false);
            return;
        }

        gatherDataInfo(orec, brec, data);

        // The order leaves busy state before it is closed.
        leaveBusyClearOrder(orec);
        orec.close();
        if (!bBibShown) {
            brec.close();
        }
        // Copies are stored only after every check has passed.
        data.setCopies(nCopies);
        editNextCell(nRow, nColumn);
        updateStatusBar();
    }

    /**
     * For X lines with a list price of 0 or less, the dialog repeats until the field holds a
     * positive amount. Then tabbing moves past the list-price column, a filled line is saved
     * (cancelled if the save is refused), and any other line is sent to the paid-amount prompt.
     */
    private void doListPriceCellStopEditing(specialchangeevent evt) {
        InvoiceLine data = m_Invoice.getLineItemAt(evt.getRow());

        if (data != null && data.isXRecord()) {
            amountdata amt = data.getListPriceAmount();
            if (amt != null && amt.getLocalAmount().valueOf() <= 0) {
                SierraAmountField amtFld;
                if (AppContext.isWebSkin()) {
                    amtFld = new SWTextAmountField3(4);
                } else {
                    amtFld = new amountfield();
                }
                amtFld.setCurrency(m_Invoice.getCurrency());
                while (amtFld.getAmount().valueOf() <= 0) {
                    showListPriceDialog(data, amtFld);
                }
            }
        }

        if (evt.getAction().equals("traverse cell")) {
            editNextCell(evt.getRow(), m_TableModel.getListPriceColumn());
        } else if (data.isFilled()) {
            if (!saveLine(evt.getRow())) {
                data.cancel(this);
            }
        } else {
            forcePaidAmountDialog(evt.getRow());
        }
    }

    /**
     * For X lines with a zero paid amount, the dialog repeats until the amount is non-zero.
     * Tabbing finalizes the line and picks the next cell from the invoice settings; otherwise a
     * missing amount cancels the line, a zero amount forces the prompt, and any other amount
     * finalizes.
     */
    private void doPaidCellStopEditing(specialchangeevent e) {
        InvoiceLine data = m_Invoice.getLineItemAt(e.getRow());

        if (data != null && data.isXRecord()) {
            amountdata amt = data.getPaidAmount();
            if (amt != null && amt.getLocalAmount().valueOf() == 0) {
                SierraAmountField amtFld;
                if (AppContext.isWebSkin()) {
                    amtFld = new SWTextAmountField3(4);
                } else {
                    amtFld = new amountfield();
                }
                amtFld.setCurrency(m_Invoice.getCurrency());
                while (amtFld.getAmount().valueOf() == 0) {
                    showAmountDialog(data, amtFld);
                }
            }
        }

        if (e.toString().equals("traverse cell")) {
            int nRowsAdded = finalizeLine(e.getRow());
            // When finalizing adds no lines, the record panel is quit and editing goes back to
            // column 1 of the same row.
            if (nRowsAdded < 1) {
                bibPanelQuit(false);
                editCellAt(e.getRow(), 1);
                return;
            }

            // The column handed to editNextCell depends on which later fields are keyed; with
            // none, editing jumps to column 0 below the added rows, so row 4 with 2 rows added
            // goes to row 6.
            if (!m_Invoice.isUsTax() && !m_Invoice.isDedicatedFund()) {
                editNextCell(e.getRow(), m_TableModel.getPaidColumn());
            } else {
                if (m_Invoice.KeySubscriptionDates()) {
                    editNextCell(e.getRow(), m_TableModel.getFundColumn());
                } else if (m_Invoice.KeyNotes()) {
                    editNextCell(e.getRow(), m_TableModel.getSubToColumn());
                } else if (m_HasUsetax != null && m_HasUsetax.getUsetaxType().equals("Some")) {
                    editNextCell(e.getRow(), m_TableModel.getNotesColumn());
                } else {
                    editNextCell(e.getRow() + nRowsAdded, 0);
                }
            }
        } else {
            data = m_Invoice.getLineItemAt(e.getRow());
            amountdata amt = data.getPaidAmount();
            if (amt == null) {
                data.cancel(this);
                editNextCell(e.getRow(), 0);
                return;
            }

            if (amt.getLocalAmount().valueOf() == 0) {
                forcePaidAmountDialog(e.getRow());
            } else {
                finalizeLine(e.getRow());
            }
        }
    }

    /**
     * Only tabbing moves on: the column handed to editNextCell depends on whether dates, notes or
     * partial use tax are keyed, otherwise the first column of the next line or group.
     */
    private void doTaxCellStopEditing(specialchangeevent evt) {
        if (evt.toString().equals("traverse cell")) {
            if (m_Invoice.KeySubscriptionDates()) {
                editNextCell(evt.getRow(), m_TableModel.getTaxColumn());
            } else if (m_Invoice.KeyNotes()) {
                editNextCell(evt.getRow(), m_TableModel.getSubToColumn());
            } else if (m_HasUsetax != null && m_HasUsetax.getUsetaxType().equals("Some")) {
                editNextCell(evt.getRow(), m_TableModel.getNotesColumn());
            } else {
                editNextCell(this.getNextRow(evt), 0);
            }
        }
    }

    /**
     * Only tabbing moves on; the line is saved earlier by doCellForwarding.
     */
    private void doSubFromCellStopEditing(specialchangeevent evt) {
        if (evt.getAction().equals("traverse cell")) {
            editNextCell(evt.getRow(), m_TableModel.getSubFromColumn());
        }
    }

    /**
     * Without notes or partial use tax left to key, the line is finalized here before moving to
     * the next line or group.
     */
    private void doSubToCellStopEditing(specialchangeevent evt) {
        if (evt.getAction().equals("traverse cell")) {
            if (m_Invoice.KeyNotes()) {
                editNextCell(evt.getRow(), m_TableModel.getSubToColumn());
            } else if (m_HasUsetax != null && m_HasUsetax.getUsetaxType().equals("Some")) {
                editNextCell(evt.getRow(), m_TableModel.getNotesColumn());
            } else {
                finalizeLine(evt.getRow());
                editNextCell(this.getNextRow(evt), 0);
            }
        }
    }

    /**
     * Notes are the last field unless partial use tax is keyed, in which case editing stays on
     * this row.
     */
    private void doNoteCellStopEditing(specialchangeevent evt) {
        if (evt.getAction().equals("traverse cell")) {
            if (m_HasUsetax != null && m_HasUsetax.getUsetaxType().equals("Some")) {
                editNextCell(evt.getRow(), m_TableModel.getNotesColumn());
            } else {
                finalizeLine(evt.getRow());
                editNextCell(this.getNextRow(evt), 0);
            }
        }
    }

    /**
     * The line is saved on every stop, and editing moves on only when tabbing.
     */
    private void doUsetaxCellStopEditing(specialchangeevent evt) {
        this.saveLine(evt.getRow());
        if (evt.getAction().equals("traverse cell")) {
            editNextCell(this.getNextRow(evt), 0);
        }
    }

    /**
     * A multi-fund group is skipped as a whole: row 3 starting a 3-row group gives row 6, and a
     * plain line at row 3 gives row 4.
     */
    private int getNextRow(specialchangeevent evt) {
        InvoiceLine data = m_Invoice.getLineItemAt(evt.getRow());
        if (data.isMulti()) {
            return evt.getRow() + countMultiLines(data);
        } else {
            return evt.getRow() + 1;
        }
    }

    /**
     * For a multi-fund group, the edited subscription date or note is copied from the edited row
     * into the rows after it up to the group's last member, and all those rows are saved together.
     * For example, start row 2 with 3 rows copies into rows 3 and 4 and saves 2 to 4. If the save
     * is refused every row in that span is cancelled and false returned.
     */
    private boolean doCellForwarding(specialchangeevent evt) {
        boolean multi = false;
        int startRow = evt.getRow();
        int currentRow = startRow + 1;
        InvoiceLine orderdataRow = m_Invoice.getLineItemAt(startRow);
        if (multi = orderdataRow.isMulti()) { // more than one row
            int lines = countMultiLines(orderdataRow);
            orderdataRow = m_Invoice.getLineItemAt(startRow);
            new String(orderdataRow.getNotes());
            while (currentRow < startRow + lines) {
                if (m_TableModel.getShowSub()
                        && evt.getColumn() == m_TableModel.getSubFromColumn()) {
                    m_TableModel.setValueAt(orderdataRow.getSubFrom(), currentRow, evt.getColumn());
                } else if (m_TableModel.getShowSub()
                        && evt.getColumn() == m_TableModel.getSubToColumn()) {
                    m_TableModel.setValueAt(orderdataRow.getSubTo(), currentRow, evt.getColumn());
                } else if (evt.getColumn() == m_TableModel.getNotesColumn()) {
                    m_TableModel.setValueAt(orderdataRow.getNotes(), currentRow, evt.getColumn());
                }

                currentRow++;
            }

            Vector v = new Vector();
            for (int i = 0; i < lines; i++) {
                v.add(new Integer(startRow + i));
            }

            if (!saveLine(v)) {
                // reset screen.
                orderdataRow = m_Invoice.getLineItemAt(startRow);
                orderdataRow.cancel(this);
                currentRow = startRow + 1;
                while (currentRow < startRow + lines) {
                    orderdataRow = m_Invoice.getLineItemAt(currentRow++);
                    orderdataRow.cancel(this);
                }
                return false;
            }
        } else {
            if (!saveLine(evt.getRow())) {
                // reset screen.
                orderdataRow.cancel(this);
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the lines paying nCopies will create: percent-based multi-funds give one line per
     * fund code, plain orders and orders with no unpaid fund give 1, and copies that spill past
     * the first unpaid fund are counted by calcNumLinesMulti. For example, 5 copies against a
     * first fund with 2 unpaid spills.
     */
    private int calculateNumberOfLinesToBeAdded(OrderRecord orec, InvoiceLine data, int nCopies) {
        int nFundSubfldNum;
        int nUnpaidCopiesPerFund;
        // One-element array serving as an out-parameter for the unpaid count of the first unpaid
        // fund.
        int[] unpaidCopiesPerFund = new int[1];

        MultiField multiField = orec.getMultiFundField();
        if (multiField != null && multiField.hasPercentValue()) {
            return multiField.getCodeCount();
        }

        if (multiField == null) {
            // not multifund
            return 1;
        }

        InvoiceUtil.ValidFundField fundField = new InvoiceUtil.ValidFundField(multiField);

        nFundSubfldNum = InvoiceUtil.getFirstUnpaidFund(fundField, unpaidCopiesPerFund, m_nCopiesAlreadyPaid);

        if (nFundSubfldNum == 0) {
            return 1;
        }

        else {
            nUnpaidCopiesPerFund = unpaidCopiesPerFund[0];
            if (nUnpaidCopiesPerFund < nCopies) {
                // the case where the # of copies to be paid spills over more than
                // one fund.
                return calcNumLinesMulti(fundField, data, nUnpaidCopiesPerFund, nCopies, nFundSubfldNum);
            }

            else {
                return 1;
            }
        }
    }

    // get the number of lines to be added for a multi fund record.

    private int calcNumLinesMulti(InvoiceUtil.ValidFundField multiFundField, InvoiceLine sourceData, int nUnpaidCopiesPerFund, int nTotalNumCopiesPaid, int nFundSubfldNum) {
        int nNumLinesAdded = 0;
        InvoiceLine data = sourceData;
        int nNumCopiesRemaining = nTotalNumCopiesPaid;

        while (nNumCopiesRemaining > 0) {
            nUnpaidCopiesPerFund = multiFundField.getCopiesCount(nFundSubfldNum);
            int nCopiesToBePaid;

            if (nUnpaidCopiesPerFund > nNumCopiesRemaining)
                nCopiesToBePaid = nNumCopiesRemaining;
            else
                nCopiesToBePaid = nUnpaidCopiesPerFund;

            nFundSubfldNum++;
            nNumCopiesRemaining -= nCopiesToBePaid;
            data = m_Invoice.getIncompleteLine();
            nNumLinesAdded++;
        }
        return nNumLinesAdded;
    }

    /**
     * Wraps one row in a list for the multi-row save.
     */
    private boolean saveLine(int nRow) {
        Vector v = new Vector(1);
        v.add(new Integer(nRow));
        return saveLine(v);
    }

    /**
     * Header fields are pushed first; commitChanges returns null on success or a message, which is
     * shown, and false is returned.
     */
    private boolean saveLine(Vector v) {
        updateInvoiceFields();

        String sMessage = m_Invoice.commitChanges(v);

        if (sMessage == null) {
            return true;
        } else {
            // a non-null result is a message to display to the user
            // instead of adding the line.

            showWarning(sMessage);
            return false;
        }

    }

    private void reportTooManyLines() {
        debug("reporting that they have reached the max invoice size");
        milmsgbox m = new milmsgbox(milmsgbox.WARNING_DIALOG);
        m.addMessage(m_String.getString("You have reached the maximum size of an invoice."));
        m.showDialog(this);
    }

    /**
     * Sets the clearing busy state and then unloads and reloads the order, so its copy here is
     * brought up to date.
     */
    private void leaveBusyClearOrder(OrderRecord orec) {
        orec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
        RecordUtils.unloadRecord(orec, this);
        RecordUtils.reloadRecord(orec);
    }

    /**
     * A changed vendor only produces a warning. The line's vendor comes from fixed field 22, and a
     * blank or "none" value asks the user instead; cancelling that prompt returns false.
     */
    private boolean setVendorField(InvoiceLine data, OrderRecord orec) {
        FixField fld;
        String str;

        if (vendorChanged(orec)) {
            milmsgbox m = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("Vendor has changed."));
            m.showDialog(this);
        }

        fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22"));
        str = fld.getContent();

        // prompt for a vendor when the order has none.
        if (str == null || str.trim().length() == 0 || str.trim().equals("none")) {
            str = promptForVendor();
            if (str == null) {
                return false;
            }
        }

        data.setVendor(str);
        return true;
    }

    /**
     * Returns the chosen vendor code or null on cancel. With vendor records, field 22 of a
     * temporary new order record is edited in a field editor and that record is closed afterwards;
     * otherwise the codes for fixed field 22 are offered in a pop field.
     */
    private String promptForVendor() {
        milmsgbox m = new milmsgbox(m_String.getString("Select Vendor"), milmsgbox.PLAIN_DIALOG);

        if (EOFactory.getEOBoolean("vendor_is_iiirecord", false)) {
            // set up dialog with a vendor field (iii file)
            WorkRec orec = (WorkRec) RecordManager.Utils.openNewRecord(this, RecordType.ORDER);
            FixField vendor_fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22"));
            try {
                vendor_fld.setText("none ");
            } catch (BadLocationException exp) {
            }

            FieldEditorPane fep = new FieldEditorPane();
            fep.setField(vendor_fld);
            iiipanel ip = new iiipanel(new GridLayout(1, 1));
            ip.add(fep);

            m.addObjElement(ip);

            JButton ok = computil.getJButton("&OK", 0.0);
            m.addOptButton(ok);
            JButton cancel = computil.getJButton("&Cancel", 0.0);
            m.addOptButton(cancel);
            m.addMessage(m_String.getString("Vendor"));

            FieldEditorPaneListener al = new FieldEditorPaneListener(m, ok, cancel);
            fep.addActionListener(al);

            int nResult = ((Integer) m.showDialog(this)).intValue();
            // The editor is updated before the field's content is read.
            fep.update();
            fep.removeActionListener(al);

            debug("dialog returned " + nResult);
            if (nResult == 0) {
                String vendor = vendor_fld.getContent();
                debug("we chose vendor " + vendor);
                orec.close();
                return vendor;
            }
            orec.close();
        } else {
            // set up dialog with a vendor field (marc fixfld)
            PopField pf = new PopField(fixcodes.getInstance().getModel("22"));

            m.addObjElement(pf);
            m.addMessage(m_String.getString("Vendor"));
            m.addOptButton("&OK");
            m.addOptButton("&Cancel");

            int nResult = ((Integer) m.showDialog(this)).intValue();
            if (nResult == 0) {
                return pf.getSelectedCode();
            }


        }
        return null;
    }

    // Prompts for the paid amount if the line has none yet, then finalizes the line.
    private void forcePaidAmountDialog(int nRow) {
        // A missing amount, or one of 0 or less, opens the amount dialog; a failed finalize is
        // only logged, not shown.
        InvoiceLine data = m_Invoice.getLineItemAt(nRow);
        SierraAmountField amtfld;

        if (AppContext.isWebSkin()) {
            amtfld = new SWTextAmountField3(4);
        } else {
            amtfld = new amountfield();
        }

        amtfld.setCurrency(m_Invoice.getCurrency());

        amountdata amt = data.getPaidAmount();
        if (amt == null || amt.getLocalAmount().valueOf() <= 0) {
            showAmountDialog(data, amtfld);
        }

        int nRowsAdded = finalizeLine(nRow);
        if (nRowsAdded < 1) {
            iiilog.sysprint("unable to save line item [" + nRow + "]", true);
        }

    }

    /**
     * Returns 0 for a line outside a multi-fund group; otherwise counts rows from this line's
     * index through the group's last member, so index 4 with the last member at 6 gives 3.
     */
    private int countMultiLines(InvoiceLine orderdataRow) {
        if (!orderdataRow.isMulti()) {
            return 0;
        }
        int lines = 0;
        int currentRow = orderdataRow.getIndex();
        while (!orderdataRow.isLastMemberOfMulti()) {
            lines++;
            orderdataRow = m_Invoice.getLineItemAt(++currentRow);
        }
        lines++;
        return lines;
    }

    /**
     Test whether the order has multiple copies.
     **/
    private boolean multiCopy(OrderRecord orec) {
        // Integer.parseInt throws NumberFormatException if field 05 does not hold a whole number.
        FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("05"));
        String sCopies = fld.getContent();

        if (Integer.parseInt(sCopies) > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the total copies from the multi-fund total or from field 05. When all are already
     * paid, or for statuses f and g, the user picks a starting copy and count; otherwise only a
     * count. Returns the count chosen or -1 when cancelled.
     */
    private int copiesPrompt(OrderRecord orec) {
        FixField fld;
        String sCopies;
        int nCopies;

        // if we have multi fund, get total copies from fund subfield count
        // else get total copies from copies field in 05.
        if (orec.hasMultiFund()) {
            InvoiceUtil.ValidFundField multiField = new InvoiceUtil.ValidFundField(orec.getMultiFundField());
            nCopies = multiField.getTotalCopies();
        } else {
            fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("05"));
            sCopies = fld.getContent();
            nCopies = Integer.parseInt(sCopies);
        }

        // order status forthcoming (f) or bill pending (g) asks which copies to charge.
        String sStatus = FieldUtils.getContent(orec.getDocument(), "20");

        int nResult = -1;
        if (m_nCopiesAlreadyPaid >= nCopies) { // all copies already paid
            nResult = this.whichCopiesDialog(nCopies, true);
        } else if (sStatus.equals("f") || sStatus.equals("g")) {
            nResult = this.whichCopiesDialog(nCopies, false);
        } else {
            nResult = showCopiesDialog(orec, nCopies);
        }
        return nResult;
    }

    /**
     * Asks how many of the unpaid copies to pay now, returning the number on OK and -1 otherwise.
     * Only statuses o, a, q and e keep the already-paid total; any other status resets it to 0.
     * The maximum is ordered minus paid, so 5 ordered with 2 paid allows 3.
     */
    private int showCopiesDialog(OrderRecord orec, int nCopies) {
        String sStatus = FieldUtils.getContent(orec.getDocument(), "20");

        boolean noEncumbering = !(sStatus.equals("o") || sStatus.equals("a") || sStatus.equals("q") || sStatus
                .equals("e"));

        if (noEncumbering) {
            m_nCopiesAlreadyPaid = 0;
        }

        int nMaxCopies = nCopies - m_nCopiesAlreadyPaid;

        // translate any strings
        String sMessage1 = nCopies + " " + m_String.getString("copies ordered,") + " " + m_nCopiesAlreadyPaid + " "
                + m_String.getString("copies already paid.");
        String sMessage2 = m_String.getString("How many are being paid for now?");
        String sMessage3 = ("(" + nMaxCopies) + " " + m_String.getString("max.") + ")";

        // The field is created once and reused, so its content and maximum are reset on each call.
        if (m_numCopiesField == null) {
            m_numCopiesField = new wholenumberfield(0, 20, false);
        }
        m_numCopiesField.setColumns(20);
        m_numCopiesField.clearContent();
        m_numCopiesField.setHasMaxValue(true);
        m_numCopiesField.setMaxValue(nMaxCopies);

        // build content for panel
        iiipanel copiesPanel = new iiipanel(new GridBagLayout());

        // The ordered and paid line is shown only when the paid total is kept.
        if (!noEncumbering) {
            copiesPanel.add(computil.getJLabel(m_String.getString(sMessage1)), new iiigbc(0, 0, 1, 1, 0.0, 0.0,
                    iiigbc.WEST, iiigbc.NONE, new Insets(2, 0, 3, 3), 0, 0));
        }

        copiesPanel.add(computil.getJLabel(sMessage2 + sMessage3), new iiigbc(0, 1, 1, 1, 0.0, 0.0, iiigbc.WEST,
                iiigbc.NONE, new Insets(2, 0, 3, 3), 0, 0));

        copiesPanel.add(m_numCopiesField, new iiigbc(0, 2, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 3,
                3, 0), 0, 0));

        final milmsgbox copyDialog = new milmsgbox("Enter Number of copies", milmsgbox.PLAIN_DIALOG);
        copyDialog.addObjElement(copiesPanel);
        final JButton ok_Btn = copyDialog.addOptButton("&OK");
        copyDialog.addOptButton("&Cancel");
        copyDialog.setInitFocusElement(m_numCopiesField);

        // Allows for the pressing of the ENTER key in addition to the pointing and clicking.
        KeyAdapter kw = new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == e.VK_ENTER)) {
                    copyDialog.setValue(ok_Btn);
                }
            }
        };

        m_numCopiesField.addKeyListener(kw);
        Object rVal = copyDialog.showDialog(this);
        // removeAll frees the reused field from this panel before it is placed in another dialog.
        copiesPanel.removeAll();
        m_numCopiesField.removeKeyListener(kw);

        if (((Integer) rVal).intValue() == 0) { // ok button
            return m_numCopiesField.getValue();
        }

        return -1;
    }

    /**
     * Asks for a starting copy and a count, both between 1 and nCopies. On OK with both at least
     * 1, the already-paid total becomes starting copy minus one and the count is returned; any
     * other outcome gives -1.
     */
    private int whichCopiesDialog(int nCopies, boolean bFullyPaid) {
        // Create final variable so anonymous class can access the variable.
        final int finalCopies = nCopies;

        new iiigbc(0, 1, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(2, 0, 3, 3), 0, 0);
        // make up labels for dialog
        JLabel label1;
        if (bFullyPaid) {
            label1 = new JLabel(m_String.getString("All copies have already been paid, adding a payment"));
        } else {
            label1 = new JLabel(nCopies + " " + m_String.getString("copies ordered."));
        }

        JLabel label2 = new JLabel(m_String.getString("Start charging with which copy in list") + " (1-" + nCopies + ")");
        JLabel label3 = new JLabel(m_String.getString("How many being paid for now") + " (1-" + nCopies + ")");

        // make up field for dialog
        if (m_startingCopyField == null) {
            m_startingCopyField = new wholenumberfield(0, 7, false);
        }
        m_startingCopyField.clearContent();
        m_startingCopyField.setHasMaxValue(true);
        m_startingCopyField.setMaxValue(nCopies);

        if (m_numCopiesField == null) {
            m_numCopiesField = new wholenumberfield(0, 7, false);
        }
        m_numCopiesField.setColumns(7);
        m_numCopiesField.clearContent();
        m_numCopiesField.setHasMaxValue(true);
        m_numCopiesField.setMaxValue(nCopies);

        FocusListener fl = new FocusListener() {

            public void focusGained(FocusEvent e) {}

            // Leaving the starting-copy field lowers the count's maximum: with 6 copies, starting
            // at copy 3 sets already paid to 2 and the maximum to 4.
            public void focusLost(FocusEvent e) {
                m_nCopiesAlreadyPaid = m_startingCopyField.getValue() - 1;
                if (m_nCopiesAlreadyPaid < 0) {
                    m_nCopiesAlreadyPaid = 0;
                }

                int newMax = finalCopies - m_nCopiesAlreadyPaid;

                // Update the second prompt to reflect the new max.
                label3.setText(m_String.getString("How many being paid for now") + " (1-" + newMax + ")");
                m_numCopiesField.setMaxValue(newMax);
            }
        };
        m_startingCopyField.addFocusListener(fl);

        // make up panel with components
        iiipanel copiesPanel = new iiipanel(new GridBagLayout()) {

            // Initial focus is set on the panel, so this redirect puts the cursor in the
            // starting-copy field.
            public void requestFocus() { // catch any requests for focus
                m_startingCopyField.requestFocus();
            }
        };
        int y = 0;
        copiesPanel.add(label1, new iiigbc(0, y++, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(2, 0, 3, 3), 0,
                0));

        copiesPanel.add(label2, new iiigbc(0, y, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(2, 0, 3, 3), 0, 0));

        copiesPanel.add(m_startingCopyField, new iiigbc(1, y++, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(2, 0,
                3, 3), 0, 0));

        copiesPanel.add(label3, new iiigbc(0, y, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(2, 0, 3, 3), 0, 0));

        copiesPanel.add(m_numCopiesField, new iiigbc(1, y, 1, 1, 0.0, 0.0, iiigbc.WEST, iiigbc.NONE, new Insets(2, 0,
                3, 3), 0, 0));

        final milmsgbox m = new milmsgbox("Enter Number of copies", milmsgbox.PLAIN_DIALOG);
        m.addObjElement(copiesPanel);
        final JButton ok_Btn = m.addOptButton("&OK");
        m.addOptButton("&Cancel");
        m.setInitFocusElement(copiesPanel);

        // Allows for the pressing of the ENTER key in addition to the pointing and clicking.
        KeyAdapter kw = new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == e.VK_ENTER)) {
                    m_numCopiesField.requestFocus();
                }
            }
        };
        m_startingCopyField.addKeyListener(kw);

        KeyAdapter kw2 = new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == e.VK_ENTER)) {
                    m.setValue(ok_Btn);
                }
            }
        };
        m_numCopiesField.addKeyListener(kw2);

        Integer results = (Integer) m.showDialog(this);
        // The reused fields are released from the panel and the listeners removed, so later
        // dialogs don't inherit them.
        copiesPanel.removeAll();

        // Clean up listeners.
        m_startingCopyField.removeFocusListener(fl);
        m_startingCopyField.removeKeyListener(kw);
        m_numCopiesField.removeKeyListener(kw2);
        if (results.intValue() == 0) { // results from 'OK' button
            // Both the starting copy and the number of copies must be at least 1.
            if ((m_startingCopyField.getValue() >= 1) && (m_numCopiesField.getValue() >= 1)) {
                m_nCopiesAlreadyPaid = m_startingCopyField.getValue() - 1;
                return m_numCopiesField.getValue();
            }
        }

        return -1;
    }

    /**
     * Returns false while the invoice has no vendor; otherwise asks the invoice whether field 22's
     * vendor differs from its own.
     */
    private boolean vendorChanged(OrderRecord orec) {
        String curVend = m_Invoice.getVendor();
        if (curVend == null || curVend.length() == 0) {
            return false;
        }

        FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22"));

        String sVendor = fld.getContent();
        return m_Invoice.hasVendor() && m_Invoice.newVendor(sVendor);
    }

    /**
     * Only with the receive warning enabled: an order whose fixed field 17 is null or empty counts
     * as not received.
     */
    private boolean notifyOrderNotReceived(OrderRecord orec) {
        if (m_Invoice.UseReceiveWarning()) {
            FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("17"));
            String sRDate = fld.getContent();
            if (sRDate == null ? true : sRDate.equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing record counts as having no title, as does a null or empty title.
     */
    private boolean noTitle(WorkRec rec) {
        if (rec == null) {
            return true;
        }
        String sTitle = getTitle(rec);
        if (sTitle == null || sTitle.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a warning chosen by the first character of status field 20: z, a, and q or e each have
     * a message, and any other status shows nothing.
     */
    private void showStatusWarnings(OrderRecord orec) {
        milmsgbox m = new milmsgbox(m_String.getString("Warning"), milmsgbox.WARNING_DIALOG);

        FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("20"));

        String sStatus = fld.getContent();
        switch (sStatus.charAt(0)) {
            case 'z':
                m.addMessage(m_String.getString("ITEM ALREADY CANCELED"));
                m.showDialog(this);
                break;
            case 'a':
                m.addMessage(m_String.getString("ITEM ALREADY PAID FOR"));
                m.showDialog(this);
                break;
            case 'q':
            case 'e':
                m.addMessage(m_String.getString("ITEM ALREADY PARTIALLY PAID"));
                m.showDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * Any receiving action other than "-" is reported with its code description, or with none if
     * fixcodes has no description.
     */
    private void showRActionWarnings(OrderRecord orec) {
        FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("16"));
        String sRAction = fld.getContent();
        if (!sRAction.equals(STANDARD_RACTION_CODE)) {
            String desc = fixcodes.getInstance().getDescription("16", sRAction);
            if (desc == null) {
                desc = "";
            }
            milmsgbox m = new milmsgbox(m_String.getString("Warning"), milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("Receiving action for") + " " + orec.getRecordID().getName() + " "
                    + m_String.getString("is") + " \"" + sRAction + "\"" + " " + desc + ".");
            m.showDialog(this);
        }
    }

    /**
     * Runs the four order checks in order, each showing its own warning; the receiving-action
     * check runs only when the invoice uses the paid date.
     */
    private void displayOrderMessages(OrderRecord orec, WorkRec.Parent brec) {
        if (notifyOrderNotReceived(orec)) {
            milmsgbox m = new milmsgbox(m_String.getString("Warning"), milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("Order has not been received"));
            m.showDialog(this);
        }

        if (noTitle(brec)) { // no linked bib record.
            milmsgbox m = new milmsgbox(m_String.getString("Warning"), milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("The record has no title"));
            m.showDialog(this);
        }

        showStatusWarnings(orec);

        if (m_Invoice.UsePaidDate()) {
            showRActionWarnings(orec);
        }

    }

    /**
     * Returns a loaded, writable order or null. Numbers shorter than 2 characters, invalid
     * numbers, numbers outside the account unit, new IDs and orders the user declines in
     * inUseByTheSystem all give null. Any exception during lookup also gives null, with no
     * message.
     */
    private OrderRecord canLoadOrder(String sRecnum) {
        OrderRecord orec = null;

        if (sRecnum == null || sRecnum.length() < 2) {
            milmsgbox m = new milmsgbox("ERROR", milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("Invalid Record Number"));
            m.showDialog(this);
            return null;
        }

        StringBuffer errMsg = new StringBuffer();
        if (!RecordID.isValid(sRecnum, true, errMsg)) {
            milmsgbox m = new milmsgbox("Error");
            m.addMessage(m_String.getString(errMsg.toString()));
            m.showDialog(this);

            return null;
        }

        try {
            RecordID orderID = RecordID.Utils.createID(null, sRecnum, true, true);

            if (!(orderID.isWithinAcctUnit())) {
                milmsgbox m = new milmsgbox("ERROR", milmsgbox.WARNING_DIALOG);
                m.addMessage(m_String.getString("Invalid Record Number"));
                m.showDialog(this);
                return null;
            }

            if (orderID != null) {
                if (!orderID.isNew()) {
                    // The order is opened for writing because the line's payment is posted to it.
                    orec = (OrderRecord) RecordManager.Utils.openRecord(this, orderID, RecordOp.WRITE);
                    if (orec != null) {
                        orec.load();
                        if (inUseByTheSystem(orec)) {
                            orec.close();
                            orec = null;
                        }
                    }
                }
            }
        } catch (Exception exp) {
            orec = null;
        }

        return orec;
    }

    /**
     * Only matters for busy records. For statuses z, d, a, g and f the user is asked whether to
     * use the stale record and a result of -1 rejects it; statuses e, q, o and c are refused
     * outright. Returns true when the record must not be used.
     */
    private boolean inUseByTheSystem(OrderRecord orec) {
        if (orec.getStatusType() == RecordStatus.BUSY) {
            FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("20"));

            String sStatus = fld.getContent();
            switch (sStatus.charAt(0)) {
                case 'z':
                case 'd':
                case 'a':
                case 'g':
                case 'f': {
                    milmsgbox mbox = new milmsgbox(m_String.getString("Warning"), milmsgbox.YESORNO_DIALOG);
                    mbox.addMessage(m_String.getString("An Update to this record has NOT yet been posted"));
                    mbox.addMessage(m_String.getString("This means that the info about to be retrieved is not up-to-date."));
                    mbox.addMessage(m_String.getString("Use this record anyway ? "));
                    Object ob = mbox.showDialog(this);
                    if (((Integer) ob).intValue() == -1) {
                        return true;
                    } else {
                        break;
                    }
                }
                case 'e':
                case 'q':
                case 'o':
                case 'c':
                    showWarning(m_String.getString("An Update to this record has NOT yet been posted. "
                            + "You CANNOT use this record right now."));
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Follows the order's bib link, falling back to its ERM link, and returns the parent opened
     * for reading and loaded, or null when neither link exists.
     */
    private WorkRec.Parent canLoadBib(OrderRecord orec) {
        RecordID parentID = LinkUtils.getLink(orec, 0, RecordType.BIB);

        if (parentID == null) {
            parentID = LinkUtils.getLink(orec, 0, RecordType.ERM);
            if (parentID == null) {
                return null;
            }
        }

        WorkRec.Parent brec = (WorkRec.Parent) RecordManager.Utils.openRecord(this, parentID, RecordOp.READ);
        brec.load();
        return brec;
    }

    /**
     * Rejects an order whose status field is missing or empty, or starts with 1 or 2, showing a
     * message for each case.
     */
    private boolean invalidStatus(OrderRecord orec) {
        milmsgbox m = new milmsgbox("ERROR", milmsgbox.WARNING_DIALOG);

        FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("20"));

        String sStatus = null;
        if (fld != null) {
            sStatus = fld.getContent();
        }
        if (sStatus == null || sStatus.length() < 1) {
            m.addMessage(m_String.getString("null status"));
            m.showDialog(this);
            return true;
        } else if ((sStatus).charAt(0) == '1') {
            m.addMessage(m_String.getString("On HOLD (1) status"));
            m.showDialog(this);
            return true;
        } else if (sStatus.charAt(0) == '2') {
            m.addMessage(m_String.getString("ERROR: Status = 2"));
            m.showDialog(this);
            return true;
        }
        return false;
    }

    /**
     * Orders picked in the record panel also get the busy-record check but skip the hold alert.
     */
    private WorkRec.Parent orderFromBibpanelValid(OrderRecord orec) {
        if (inUseByTheSystem(orec)) {
            return null;
        }

        return isValid(orec, false);
    }

    /**
     * A multi-fund order is invalid without its fund field; with percentages every code must be a
     * valid fund, and without them the codes are not checked here. A single fund is checked from
     * the fund field text.
     */
    private boolean recHasValidFund(OrderRecord order) {
        if (order.hasMultiFund()) {
            MultiField multiField = order.getMultiFundField();
            if (multiField == null) {
                return false;
            }

            if (multiField.hasPercentValue()) {
                int fundCount = multiField.getCodeCount();
                for (int i = 0; i < fundCount; i++) {
                    if (!InvoiceUtil.ValidFundField.validFund(multiField.getCode(i))) {
                        return false;
                    }
                }
            }
            return true;
        }
        return InvoiceUtil.ValidFundField.validFund(order.getFundField().getText());
    }

    /**
     * Returns the loaded parent record when the order passes, in this order: a parent exists, an
     * optional hold alert for bibs, a usable status, and a valid fund; each failure shows a
     * message and returns null.
     */
    private WorkRec.Parent isValid(OrderRecord orec, boolean bCheckForHold) {
        WorkRec.Parent prec = canLoadBib(orec);
        if (prec == null) {
            milmsgbox m = new milmsgbox("ERROR", milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("Unable to find attached bibliographic record"));
            m.showDialog(this);
            return null;
        }
        if (bCheckForHold) {
            if (prec instanceof BibRecord) {
                checkForHolds((BibRecord) prec);
            }
        }
        if (invalidStatus(orec)) {
            return null;
        }

        if (!recHasValidFund(orec)) {
            milmsgbox m = new milmsgbox("ERROR", milmsgbox.WARNING_DIALOG);
            m.addMessage(m_String.getString("Please enter valid fund"));
            m.showDialog(this);
            return null;
        }
        return prec;
    }

    // Show a hold alert when the bib has a hold count > 0
    private void checkForHolds(BibRecord brec) {

        loginOptions options = optionscache.getInstance();

        if (options.getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false)) {
            FieldSpec.Var spec = FieldSpecFactory.getVar("8");
            int holdItems = FieldUtils.getVarFields(brec, spec).size();

            if (holdItems > 0) {
                milstring m = milstring.getInstance();
                milmsgbox box = new milmsgbox("Hold Alert");
                if (holdItems == 1) {
                    box.addMessage(m.getString("There is 1 hold on this title"));
                } else {
                    // The count replaces the %0 placeholder in the translated message.
                    box.addMessage(m.format("There are %0 holds on this title", m.getString((new Integer(holdItems)).toString())));
                }
                box.showDialog(this);
            }
        }

    }

    /**
     * Yes maps to result 0, which returns true.
     */
    private boolean isDone() {
        milmsgbox doneMsgBox = new milmsgbox("Confirmation", milmsgbox.YESORNO_DIALOG);
        doneMsgBox.addMessage(m_String.getString("Are you done keying line items?"));
        Integer result = (Integer) doneMsgBox.showDialog(this);
        if (result.intValue() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The first-line flag is true only for an X or Y line at index 0; that line takes vendor and
     * free-text address from the panel, and any other line takes the invoice's vendor. Cancelling
     * the panel returns false.
     */
    private boolean doProcessXY(InvoiceLine data) {
        milpayxypanel xyPanel = new milpayxypanel(data.isXRecord() || data.isYRecord() ? data.getIndex() == 0
                : false, data);
        xyPanel.setRecnum(data.getOrderNumber());
        xyPanel.setCurrency(m_Invoice.getCurrency());
        xyPanel.setShowListPrice(m_Invoice.UseListPrice());
        xyPanel.setUseForCurr(m_Invoice.useForeignCurrency());
        xyPanel.pack();

        if (!xyPanel.showXYPanel(this)) {
            return false;
        }

        if ((data.isXRecord() || data.isYRecord()) && data.getIndex() == 0) {
            data.setVendor(xyPanel.getVendor());
            data.setVendAddr(xyPanel.getFreeTextVendor());
        } else {
            data.setVendor(m_Invoice.getVendor());
        }
        return true;
    }

    /**
     * Returns how many lines finalizing created; fewer than one means it failed, and the invoice's
     * error text is shown.
     */
    private int finalizeLine(int nLine) {
        StringBuffer ErrBuf = new StringBuffer();
        int nLinesAdded = m_Invoice.finalizeLine(nLine, m_nCopiesAlreadyPaid, ErrBuf, this);
        if (nLinesAdded < 1) {
            showWarning(ErrBuf.toString());
        }
        return nLinesAdded;
    }

    /**
     Handle milpayevents.
     **/
    public void milpayAction(milpayevent e) {
        if (e.getID() == milpayevent.HASUSETAX && m_Invoice != null) {
            m_Invoice.setUsetaxType(m_HasUsetax.getUsetaxType());
            m_Invoice.setUsetaxRate(m_HasUsetax.getUsetaxRate());
            updateTableColumns();
        }
    }

    private void fireDoneInvoice(WorkRecInvoice.InvoiceSummary is) {
        fireMilPayEvent(new milpayevent(this, milpayevent.DONE_INVOICE, is));
    }

    private void fireCancelInvoice() {
        fireMilPayEvent(new milpayevent(this, milpayevent.CANCEL_INVOICE));
    }

    private void fireCloseInvoice() {
        fireMilPayEvent(new milpayevent(this, milpayevent.CLOSE_INVOICE));
    }

    private void fireSuspendInvoice(WorkRecInvoice.InvoiceSummary is) {
        fireMilPayEvent(new milpayevent(this, milpayevent.SUSPEND_INVOICE, is));
    }

    protected void fireMilPayEvent(milpayevent e) {
        // Guaranteed to return a non-null array !!
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == milpaylistener.class) {
                ((milpaylistener) listeners[i + 1]).milpayAction(e);
            }
        }
    }

    /**
     * Returns true to go on. An empty list goes straight through; one duplicate loads that
     * invoice, shows its vendor, number, date and total in a read-only table and unbusies it;
     * several show a message. Only Continue (result 0) returns true.
     */
    private boolean promptInvoiceDupDialog(java.util.List dups) {
        int dupCnt = dups.size();
        if (dupCnt > 0) {
            milmsgbox msgbox = new milmsgbox(m_String.getString("Duplicate Invoice"), milmsgbox.PLAIN_DIALOG);
            if (dupCnt == 1) {
                msgbox.addMessage(m_String.getString(ONEDUPINVMSG));
                String dup = (String) dups.get(0);
                Object[][] rows = (Object[][]) null;
                String[] cols = { "1", "2" };

                WorkRecInvoice invrec = InvoiceUtil.loadInvoice(this, dup);
                Object[][] theRows = { { m_String.getString(VENDOR), invrec.getVendor() },
                        { m_String.getString(INVOICE_NUMBER), invrec.getInvoiceNum() },
                        { m_String.getString(INVOICE_DATE), invrec.getInvoiceDate(true) },
                        { m_String.getString(INVOICE_TOTAL), invrec.getTotal() } };
                rows = theRows;

                invrec.unbusy();

                JTable table = new JTable(rows, cols);
                table.setShowGrid(false);
                table.setEnabled(false); // shut off interaction to table.
                msgbox.addObjElement(table);
            } else { // multiple.
                msgbox.addObjElement(m_String.getString(MOREDUPINVMSG));
            }

            msgbox.addOptButton("&Continue");
            msgbox.addOptButton("&Return to Session");
            Integer result = (Integer) msgbox.showDialog(this);
            if (result.intValue() != 0) // cancel
            {
                return false; // don't process.
            }
        }
        return true; // process
    }

    public void focusGained(FocusEvent e) {}

    /**
     * Only the invoice-number field is checked, and only when it is non-empty and differs from the
     * invoice's number. If duplicates exist and the user returns to the session, doQuit runs,
     * which for an editable invoice still asks before deleting.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == m_InvoiceNumField) {
            if (m_InvoiceNumField.getText().length() == 0) {
                return; // return on empty invoice number.
            }

            if ((m_Invoice != null) && (m_Invoice.getInvoiceNum() != null) &&
                    (m_Invoice.getInvoiceNum().equals(m_InvoiceNumField.getText()))) {
                return; // invoice number unchanged.
            }

            // check for duplicate invoices.
            String inum = m_InvoiceNumField.getText();
            Map resp = milpayprotocol.getInstance().checkInvoiceDup(inum);
            if (resp.get("dup_invs") != null) {
                if (!promptInvoiceDupDialog((java.util.List) resp.get("dup_invs"))) {
                    doQuit(true); // return to work session and clear state.
                }
            }
        }
    }

    public void addMilPayListener(milpaylistener l) {
        listenerList.add(milpaylistener.class, l);
    }

    public void removeMilPayListener(milpaylistener l) {
        listenerList.remove(milpaylistener.class, l);
    }

    /**
     * Each header line starts with a space; the date is formatted differently on the web skin and
     * on the desktop, and a "Today" line uses Date.toString before the table and totals append
     * their rows.
     */
    public void addPrintData(List printData) {
        String SPACE = " ";
        String hdr = SPACE;
        hdr += milstring.getInstance().getString("Invoice");
        hdr += ":" + SPACE + m_InvoiceNumField.getText();
        printData.add(hdr);
        hdr = SPACE;
        hdr += milstring.getInstance().getString("Vendor");
        hdr += ":" + SPACE + m_VendorNameField.getText();
        printData.add(hdr);
        hdr = SPACE;
        hdr += milstring.getInstance().getString("Invoice Date");
        hdr += ":" + SPACE;
        if (m_isWebSkin) {
            hdr += (datefield.formatDisplay(m_InvoiceDateField.getDate(), false));
        } else { // swing client
            hdr += ((datefield) m_InvoiceDateField).getText(true);
        }

        printData.add(hdr);

        Date date = new Date();

        hdr = SPACE;
        hdr += milstring.getInstance().getString("Today");
        hdr += ":" + SPACE;
        hdr += date.toString();
        printData.add(hdr);

        // the data.
        if (m_Table != null) {
            m_Table.addPrintData(printData);
        }

        if (m_TotalsPanel != null) {
            m_TotalsPanel.addPrintData(printData);
        }
    }

    /**
     Handle actionevents.
     **/
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof cdatefield) {
            if (m_HasUsetax != null) {
                m_HasUsetax.requestFocus();
            } else if (m_CurrencySelector != null && m_CurrencySelector.isEnabled()) {
                m_CurrencySelector.requestFocus();
            } else {
                // editNextCell(-1, -1) asks the table for its first editable cell.
                editNextCell(-1, -1);
            }

        } else if (e.getSource() instanceof iiitextfield) {
            m_InvoiceDateField.asComponent().requestFocus();

        } else if (e.getSource() instanceof CurrencySelector) {
            updateInvoiceCurrency();
            if (AppContext.isWebSkin()) {
                m_TableModel.fireTableDataChanged();
                AppContext.reloadPage();
            }
        }
    }

    /**
     Data listener implementation.
     **/
    public void recordAction(recordevent e) {
        switch (e.getID()) {
            case 13:
                OrderRecord orec = (OrderRecord) RecordManager.Utils.openRecord(this, e.getRecordID(), RecordOp.WRITE);
                WorkRec.Parent brec = orderFromBibpanelValid(orec);
                if (brec == null) {
                    orec.close();
                    return;
                }
                displayOrderMessages(orec, brec);
                if (m_Table.isEditing()) {
                    m_Table.editingStopped(new ChangeEvent(m_Table));
                }
                InvoiceLine data = m_Invoice.getIncompleteLine();
                gatherDataInfo(orec, brec, data);
                // update the table and layout components.
                if (AppContext.isWebSkin()) {
                    m_TableModel.fireTableDataChanged();
                    AppContext.reloadPage();
                }
                requestFocus();
                if (!setVendorField(data, orec) || !invoiceLineWizard(orec, data)) {
                    data.cancel(this);
                } else {
                    leaveBusyClearOrder(orec);
                    finalizeLine(data.getIndex());
                }
                orec.close();

                m_Invoice.getIncompleteLine();
                m_Table.traverseNextEditable(m_Invoice.getNumLineItem() - 1, 0);
                if (m_PayBibPanel.getBrowse() != null) {
                    m_PayBibPanel.getBrowse().forceFocusOnIndexList();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only events from the Invoice matter: id 104 refreshes state once no completed line is left,
     * id 103 refreshes it when the line count reaches 2, and id 102 refreshes the vendor label.
     */
    public void processiiievent(iiievent e) {
        if (e.getSource() instanceof Invoice) {
            if (e.getId() == 104
                    && !m_Invoice.hasCompletedLine()) {
                updateState();
            } else if (e.getId() == 103
                    && m_Invoice.getNumLineItem() == 2) {
                updateState();
            } else if (e.getId() == 102) {
                updateVendorLabel();
            }
        }
    }

    /**
     * All three must hold: an invoice is loaded, it is editable, and the table model allows
     * editing.
     */
    private boolean isEditable() {
        return (m_Invoice != null) && m_Invoice.isEditable() && m_TableModel.isEditable();
    }

    /**
     * Sets the global default display of amountdata, which affects every amount display, then
     * refreshes table and totals. Foreign display makes the table editable for editable invoices;
     * local display stops totals editing and makes the table read-only. The toggle then offers the
     * other mode.
     */
    private void switchCurrFormat(boolean bShowForeign) {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        if (bShowForeign) {
            amountdata.setDefaultDisplay(amountdata.Display.FOREIGN);
            m_Table.refresh();
            m_TotalsPanel.refresh();

            if (m_Invoice.isEditable()) {
                m_TableModel.setEditable(true);
            }
        } else {
            m_TotalsPanel.stopEditing();
            amountdata.setDefaultDisplay(amountdata.Display.LOCAL);
            m_Table.refresh();
            m_TotalsPanel.refresh();

            m_TableModel.setEditable(false);
        }

        updateState();
        setupShowAmtActn(actionMgr, !bShowForeign);
    }

    /**
     * Re-adds the toggle only when foreign currency is configured and the invoice uses it. While
     * foreign amounts are shown, bShowForeignToggle is false, so the toggle reads Local and
     * switches to local display.
     */
    private void setupShowAmtActn(iiiactionmanager actionMgr, boolean bShowForeignToggle) {
        actionMgr.remove(ACTN_VIEW_INV_AMT);
        if (forcurinfo.hasForeignCurrency() && m_Invoice.useForeignCurrency()) {
            String sActn = "";
            String sShortDesc = "";
            String sLongDesc = "";
            if (bShowForeignToggle) {
                sActn = FORCURR_AMT;
                sShortDesc = "Foreign";
                sLongDesc = "Show amount in foreign currency";
            } else {
                sActn = LOCAL_AMT;
                sShortDesc = "Local";
                sLongDesc = "Show amount in local currency";
            }

            iiiaction showAmtActn = new CurrToggleAction(sActn, sShortDesc, sLongDesc, bShowForeignToggle);
            actionMgr.add(TOOLS_MENU, showAmtActn, true);
            actionMgr.setEnabled(showAmtActn, true);
        }
    }

    /**
     Setup the action objects for this workspace.
     **/
    void setupActions() {
        if (m_iiiactionmanager == null) {
            m_iiiactionmanager = iiiactionmanager.getManager(this);
        }
        setupActions(m_iiiactionmanager);
    }

    /**
     * Removes four generic record actions, then adds print, finish, suspend and quit, the view
     * switches other than the current view, the Tools menu order, the focus toggle on Ctrl+S and
     * remove line, and finally the record panel's actions unless only the invoice is shown.
     */
    public void setupActions(iiiactionmanager actionMgr) {

        this.m_iiiactionmanager = actionMgr;
        String sDesc = "";
        actionMgr.remove("BackToBrowse");
        actionMgr.remove("CloseRecord");
        actionMgr.remove("PrintTable");
        actionMgr.remove("ILSView");

        // Quit and cancel use slightly different terminology.
        String ACTN_QUIT;
        // updateState does not call this method, so the quit label matches the state at the last
        // setupActions call.
        if (Disabled.getInstance() == m_State) {
            ACTN_QUIT = "&Quit";
            sDesc = m_String.getString("Quit Viewing Invoice");
        } else {
            ACTN_QUIT = "&Cancel";
            sDesc = m_String.getString("Cancel Keying Invoice");
        }

        if (m_PrintAction == null) {
            m_PrintAction = new PrintAction();
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(TOOLS_MENU, new iiiaction(ACTN_FINISH,
                                             "Fi&nish",
                                             "Fi&nish",
                                             "Finish Keying Invoice",
                                             "correct.png") {

            // The open cell edit is committed first so its value is counted; the first Finish ends
            // keying, with the wizard only when both panels are shown, and the next one finishes.
            public void actionPerformed(ActionEvent e) {

                CellEditor editor = m_Table.getCellEditor();
                if (editor != null) {
                    editor.stopCellEditing();
                }

                if (!m_bDoFinish) {
                    invoiceDone(m_View.hasBoth());
                } else {
                    doFinish();
                }
            }
        }, true);

        actionMgr.setEnabled(ACTN_FINISH, m_State.isEnabled(ACTN_FINISH));

        actionMgr.add(TOOLS_MENU, new iiiaction(ACTN_SUSPEND,
                                             ACTN_SUSPEND,
                                             ACTN_SUSPEND,
                                             "Suspend Invoice",
                                             "suspend_invoice.png") {

            public void actionPerformed(ActionEvent e) {
                performSuspend();
            }
        }, true);
        actionMgr.setEnabled(ACTN_SUSPEND, m_State.isEnabled(ACTN_SUSPEND));

        actionMgr.add(TOOLS_MENU, new iiiaction(ACTN_QUIT_INVOICE, ACTN_QUIT, ACTN_QUIT, sDesc, "cancel.png") {

            public void actionPerformed(ActionEvent e) {
                doQuit(true);
            }
        }, true);
        actionMgr.setEnabled(ACTN_QUIT_INVOICE, true);

        if (!(m_View instanceof BibView)) {
            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_BIB,
                                                                 ACTN_SHOW_BIB,
                                                                 "Show Bib",
                                                                 "Show Bibliographic",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    hideInvoicePanel();
                }
            }, true);
        }

        if (!(m_View instanceof InvoiceView)) {
            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_INV,
                                                                 ACTN_SHOW_INV,
                                                                 "Show Inv",
                                                                 "Show Invoice",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    hideBibPanel();
                }
            }, true);
        }

        if (!(m_View instanceof BothView)) {
            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_BOTH,
                                                                 ACTN_SHOW_BOTH,
                                                                 "Both",
                                                                 "Show Bib and Invoice",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    showBothPanels();
                }
            }, true);
        }

        Vector tools = new Vector(6);
        tools.add(ACTN_VIEW_INV_AMT);
        tools.add(ACTN_CHANGE_FOCUS);
        tools.add(ACTN_SUSPEND);
        tools.add(ACTN_FINISH);
        tools.add(ACTN_PRINT_INVOICE);
        tools.add(ACTN_QUIT_INVOICE);

        actionMgr.createMenu(TOOLS_MENU, tools);
        optionscache.getInstance(login.instance().getUsername());
        String sFocusOn = ACTN_CHANGE_FOCUS;
        iiiaction changeFocusAction = new iiiaction(ACTN_CHANGE_FOCUS, sFocusOn) {

            public void actionPerformed(ActionEvent e) {
                if (m_bFocusOnTable) {
                    debug("focus....on..bib....");
                    if (m_PayBibPanel.getBrowse() != null) {
                        m_PayBibPanel.getBrowse().forceFocusOnIndexList();
                        m_bFocusOnTable = false;
                    }
                } else {
                    debug("focus...on...table...");
                    m_Table.requestFocus();
                    m_bFocusOnTable = true;
                }
            }
        };
        changeFocusAction.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        actionMgr.add(TOOLS_MENU, changeFocusAction);

        // Created once and reused; added without the flag passed to the other Tools actions.
        if (m_RemoveLineActn == null) {
            m_RemoveLineActn = new iiiaction(ACTN_REMOVE_LINE, ACTN_REMOVE_LINE) {

                public void actionPerformed(ActionEvent e) {
                    removeSelectedLine();
                }
            };
        }
        actionMgr.add(TOOLS_MENU, m_RemoveLineActn, false);

        if (!(m_View instanceof InvoiceView)) {
            m_PayBibPanel.setupActions(actionMgr);
        }
    }

    /**
     The user wants to cancel this invoice and return to the work session.
     **/
    public boolean doQuit(boolean bFireInvoiceDone) {
        if (m_Table != null && m_Invoice != null) {
            if (m_Table.isEditing()) {
                m_Table.editingStopped(new ChangeEvent(m_Table));
            }

            boolean bInvoiceEditable = m_Invoice.isEditable();
            if (bInvoiceEditable) {

                boolean bTimedOut = TimedOut.sessionHasTimedOut();

                if (bTimedOut)
                {
                    performSuspend();
                    milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
                    mb.addMessage(INVOICE_QUIT_TIMEOUT_MSTR);
                    mb.showDialog(this);
                    TimedOut.setSessionHasTimedOut(false);
                    return true;
                }
                milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
                mb.addMessage(INVOICE_QUIT_QUESTION_MSTR);
                int result = ((Integer) mb.showDialog(this)).intValue();
                // Declining restores focus to whichever side had it.
                if (result == -1) {
                    if (m_bFocusOnTable) {
                        m_Table.requestFocus();
                    } else if (m_PayBibPanel.getBrowse() != null) {
                        m_PayBibPanel.getBrowse().forceFocusOnIndexList();
                    }
                    return false;
                }

                if (!m_Invoice.cancel(this)) {
                    return false;
                }

                CellEditor editor = m_Table.getCellEditor();
                if (editor != null) {
                    editor.cancelCellEditing();
                }
            }

            if (m_bCloseInv) {
                m_Invoice.close();
            }

            bibPanelQuit(true); // close any non editable records.
            removeActions();
            clearOrderPanel();

            if (bFireInvoiceDone) {
                if (bInvoiceEditable) {
                    fireCancelInvoice();
                } else {
                    fireCloseInvoice();
                }
            }
        }
        return true;
    }

    /**
     * Ends any edit, then suspends; when suspension fails nothing else changes. The summary is
     * taken before close and before clearOrderPanel nulls m_Invoice.
     */
    private void performSuspend() {
        if (m_Table.isEditing()) {
            m_Table.editingStopped(new ChangeEvent(m_Table));
        }

        if (!suspendSession()) {
            return;
        }
        WorkRecInvoice.InvoiceSummary is = ((WorkRecInvoice) m_Invoice).getInvoiceSummary(true);
        m_Invoice.close();
        removeActions();
        clearOrderPanel();
        fireSuspendInvoice(is);
    }

    /**
     * Tells the outside manager first, then adds the two view switches that differ from the
     * current view; each one ends an open cell edit before changing layout.
     */
    private void setupShowActions(iiiactionmanager actionMgr) {

        if (m_ExternalActionManager != null) {
            m_ExternalActionManager.add(actionMgr);
            m_ExternalActionManager.enable(actionMgr);
        }

        if (m_View.hasBoth()) {
            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_BIB,
                                                                 ACTN_SHOW_BIB,
                                                                 "Show Bib",
                                                                 "Show Bibliographic",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    CellEditor editor = m_Table.getCellEditor();
                    if (editor != null) {
                        if (m_Table.isEditing()) {
                            editor.stopCellEditing();
                        }
                    }

                    hideInvoicePanel();
                }
            }, true);

            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_INV,
                                                                 ACTN_SHOW_INV,
                                                                 "Show Inv",
                                                                 "Show Invoice",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    CellEditor editor = m_Table.getCellEditor();
                    if (editor != null) {
                        if (m_Table.isEditing()) {
                            editor.stopCellEditing();
                        }
                    }

                    hideBibPanel();
                }
            }, true);
        } else if (m_View.hasInvoice()) {
            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_BIB,
                                                                 ACTN_SHOW_BIB,
                                                                 "Show Bib",
                                                                 "Show Bibliographic",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    CellEditor editor = m_Table.getCellEditor();
                    if (editor != null) {
                        if (m_Table.isEditing()) {
                            editor.stopCellEditing();
                        }
                    }

                    hideInvoicePanel();
                }
            }, true);

            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_BOTH,
                                                                 ACTN_SHOW_BOTH,
                                                                 "Both",
                                                                 "Show Bibliographic and InvoiceR",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    CellEditor editor = m_Table.getCellEditor();
                    if (editor != null) {
                        if (m_Table.isEditing()) {
                            editor.stopCellEditing();
                        }
                    }

                    showBothPanels();
                }
            }, true);
        } else if (m_View.hasBib()) {
            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_BOTH,
                                                                 ACTN_SHOW_BOTH,
                                                                 "Both",
                                                                 "Show Both Panels",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    CellEditor editor = m_Table.getCellEditor();
                    if (editor != null) {
                        if (m_Table.isEditing()) {
                            editor.stopCellEditing();
                        }
                    }

                    showBothPanels();
                }
            }, true);

            actionMgr.add(iiiactionmanager.VIEW_MENU, new iiiaction(ACTN_SHOW_INV,
                                                                 ACTN_SHOW_INV,
                                                                 "Show Inv",
                                                                 "Show Invoice",
                                                                 "summary.png") {

                public void actionPerformed(ActionEvent e) {
                    CellEditor editor = m_Table.getCellEditor();
                    if (editor != null) {
                        if (m_Table.isEditing()) {
                            editor.stopCellEditing();
                        }
                    }

                    hideBibPanel();
                }
            }, true);
        }
    }

    private void removeShowActions(iiiactionmanager actionMgr) {
        actionMgr.remove(ACTN_SHOW_BOTH);
        actionMgr.remove(ACTN_SHOW_BIB);
        actionMgr.remove(ACTN_SHOW_INV);
    }

    /**
     Check if it's OK to exit the workspace.
     **/
    private boolean okToExit() {
        boolean bReturn = false;
        if (m_InvoiceNumField.getText().equals("")) {
            showWarning(m_String.getString("Please enter invoice number!"));
            m_InvoiceNumField.requestFocus();
        } else if (m_InvoiceDateField.isDateBlank()) {
            showWarning(m_String.getString("Please enter invoice date!"));
            m_InvoiceDateField.asComponent().requestFocus();
        } else if (m_Invoice.hasOnlyYRecs()) {
            showWarning(m_String.getString("At least one line item on this invoice must be non-\"Y\" record"));
            editNextCell(m_Invoice.getNumLineItem() - 1, 0);
        } else {
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * The cached manager is dropped so the next setupActions fetches it again.
     */
    private void removeActions() {
        removeActions(m_iiiactionmanager);
        m_iiiactionmanager = null;
    }

    /**
     Remove the action objects for this workspace.
     **/
    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.remove("ShowBoth");
        removeShowActions(actionMgr);
        actionMgr.remove(ACTN_VIEW_INV_AMT);
        actionMgr.remove(ACTN_SUSPEND);

        actionMgr.remove(ACTN_FINISH);
        actionMgr.remove(ACTN_CHANGE_FOCUS);
        actionMgr.remove(ACTN_QUIT_INVOICE);
        actionMgr.remove(ACTN_REMOVE_LINE);

        actionMgr.remove(ACTN_PRINT_INVOICE);

        m_PayBibPanel.removeActions(actionMgr);
    }

    /**
     Initialize the popup menu.
     **/
    private void initializePopupMenu() {
        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);
    }

    /**
     Add the menu items to the popup menu.
     **/
    protected void addItemsToPopupMenu() {
        m_PopupMenu.removeAllMenuItems();
        m_PopupMenu.addMenuItem(m_RemoveLine);

    }

    /**
     Handle popup events.
     **/
    public void popupAction(popupevent e) {
        switch (e.getID()) {
            case 23:
                popupRemoveLine();
                break;
            default:
                break;
        }
    }

    /**
     * Casts each event to specialchangeevent and dispatches by column; subscription columns count
     * only when the model shows them. Nothing happens without an invoice.
     */
    private class InvoiceCellListener implements CellEditorListener {

        public InvoiceCellListener() {}

        public void editingStopped(ChangeEvent e) {
            if (m_Invoice == null) {
                return;
            }

            specialchangeevent event = (specialchangeevent) e;
            int nColumn = event.getColumn();

            if (nColumn == m_TableModel.getRecNumColumn()) {
                doRecnumCellStopEditing(event);
            } else if (nColumn == m_TableModel.getListPriceColumn()) {
                doListPriceCellStopEditing(event);
            } else if (nColumn == m_TableModel.getPaidColumn()) {
                doPaidCellStopEditing(event);
            } else if (nColumn == m_TableModel.getTaxColumn()) {
                doTaxCellStopEditing(event);
            } else if (m_TableModel.getShowSub()
                    && nColumn == m_TableModel.getSubFromColumn()) {
                // On the FROM column the dates are checked only when the stop was not a tab; a
                // failed check shows a warning but does not stop forwarding.
                String sf = (String) m_TableModel.getValueAt(event.getRow(), m_TableModel.getSubFromColumn());
                sf = formatDate(sf);
                String st = (String) m_TableModel.getValueAt(event.getRow(), m_TableModel.getSubToColumn());
                st = formatDate(st);
                if (!event.getAction().equals("traverse cell")) {
                    checkSubDates(sf, st);
                }
                if (doCellForwarding(event)) {
                    doSubFromCellStopEditing(event);
                }
            } else if (m_TableModel.getShowSub()
                    && nColumn == m_TableModel.getSubToColumn()) {
                // On the TO column the dates are checked on every stop, again without blocking the
                // save.
                String sf = (String) m_TableModel.getValueAt(event.getRow(), m_TableModel.getSubFromColumn());
                sf = formatDate(sf);
                String st = (String) m_TableModel.getValueAt(event.getRow(), m_TableModel.getSubToColumn());
                st = formatDate(st);
                checkSubDates(sf, st);
                if (doCellForwarding(event)) {
                    doSubToCellStopEditing(event);
                }
            } else if (nColumn == m_TableModel.getNotesColumn()) {
                if (doCellForwarding(event)) {
                    doNoteCellStopEditing(event);
                }
            } else if (nColumn == m_TableModel.getUsetaxColumn()) {
                doUsetaxCellStopEditing(event);
            }

        }

        public void editingCanceled(ChangeEvent e) {}
    }

    /**
     * The table picks the next editable cell and selects it; editing starts at that selection in a
     * later event.
     */
    private void editNextCell(int row, int column) {
        m_Table.traverseNextEditable(row, column);
        row = m_Table.getSelectedRow();
        column = m_Table.getSelectedColumn();
        editCellAt(row, column);
    }

    private void editCellAt(int row, int column) {
        SwingUtilities.invokeLater(new EditCellAtThread(row, column));
    }

    /**
     * Carries the target cell into the deferred editCellAt call.
     */
    private class EditCellAtThread implements Runnable {

        int m_nRow;

        int m_nColumn;

        public EditCellAtThread(int row, int column) {
            m_nRow = row;
            m_nColumn = column;
        }

        public void run() {
            m_Table.editCellAt(m_nRow, m_nColumn);
        }
    }

    /**
     * Keeps the record panel on the selected line's order. Nothing happens while the panel is
     * hidden, with no selection, or when that order is already shown. An empty line clears the
     * panel except on row 0; otherwise the order and its parent are opened read-only on the edit
     * tab.
     */
    private void showRecordForSelectedData() {
        ILSModel model;
        WorkRec.Child rec;

        if (!m_PayBibPanel.isShowing()) {
            return;
        }

        int selected = m_Table.getSelectedRow();
        if (selected < 0) {
            return;
        }

        // Prevent unnecessary clearing/loading of bib information when same
        // record displayed.
        InvoiceLine orderData = m_Invoice.getLineItemAt(selected);

        if (orderData != null) {
            model = this.m_PayBibPanel.getILSModel();
            rec = model.getLinkedRecord();

            if (rec != null && rec instanceof OrderRecord) {
                RecordID currentID = rec.getRecordID();
                if (currentID != null) {
                    RecordID newID = orderData.getRecID();
                    if (newID != null) {
                        if (currentID.equals(newID)) {
                            // the record we're looking for is already displayed.
                            return;
                        }
                    }
                }
            }
        }

        m_PayBibPanel.getILSModel().setManagingFocus(false);

        if (orderData == null || orderData.isEmpty()) {
            if (selected > 0) {
                // Clear out panel
                bibPanelQuit(false);
            }
        } else {
            OrderRecord orec = InvoiceUtil.getOrderRecord(this, orderData, true);
            if (orec == null) {
                // non-recoverable error loading record.
                bibPanelQuit(false);
                return;
            }

            // Change from summary to edit, make form readonly.
            m_PayBibPanel.getILSModel().setSubmitTab(tabpanel.EDIT_RECORD);
            m_PayBibPanel.getILSModel().setAllowSelectRectype(RecordType.ORDER, false);
            m_PayBibPanel.getILSModel().setAllowEditRectype(RecordType.ORDER, false);

            WorkRec.Parent parent = (WorkRec.Parent) RecordManager.Utils.openRecord(this, orec.getParentID(),
                    RecordOp.READ);

            m_PayBibPanel.setRecord(parent, orec);
            m_PayBibPanel.setViewOnly(true);
            m_PayBibPanel.tabManagerStateChanged();
        }

        m_PayBibPanel.getILSModel().setManagingFocus(true);
        m_PayBibPanel.getILSModel().setSubmitTab(null); // inactive tab.
    }

    public void setSwitcher(InvoicingPanel.Switcher Switch) {
        m_Switcher = Switch;
    }

    /**
     * Applies a blanket-PO group to an editable invoice, cancelling any open cell edit first; a
     * successful group refreshes and clears the status bar.
     */
    public boolean process(BlanketPOWorkspace.SearchData data) {
        if (!m_Invoice.isEditable()) {
            return false;
        }
        m_Table.editingCanceled(new ChangeEvent(this));
        boolean rValue = m_Invoice.processGroup(data.getData());
        if (rValue) {
            updateStatusBar(true, true);
        }
        return rValue;
    }

    /**
     * Scrolls a newly selected row into view and refreshes the record panel; multi-row selections
     * and in-progress adjustments are ignored.
     */
    private class InvoiceListSelectionListener implements ListSelectionListener {

        private JViewport m_iViewport;

        private JTable m_iTable;

        protected InvoiceListSelectionListener(JScrollPane scrollpane, JTable table) {
            m_iViewport = scrollpane.getViewport();
            m_iTable = table;
        }

        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int nCount = m_iTable.getSelectedRowCount();
                if (nCount > 1) {
                    return;
                }

                int nRow = m_iTable.getSelectedRow();
                if (nRow > -1) {
                    makeRowVisible(nRow);
                }

                showRecordForSelectedData();
            }
        }

        /**
         * A row not fully visible is scrolled so it becomes the bottom row: row 20 with 8 visible
         * rows puts row 13 at the top, and a negative top scrolls to the start.
         */
        private void makeRowVisible(int row) {
            Rectangle cell = m_iTable.getCellRect(row, 0, true);
            Point cellPoint = m_iViewport.toViewCoordinates(cell.getLocation());
            cell.x = cellPoint.x;
            cell.y = cellPoint.y;

            if (!m_iViewport.getViewRect().contains(cell)) {
                int visRows = getVisibleRows();
                int topRow = row - (visRows - 1);
                if (topRow < 0) {
                    m_iViewport.setViewPosition(new Point(0, 0));
                } else {
                    Rectangle topCell = m_iTable.getCellRect(topRow, 0, true);
                    Point topCellPoint = m_iViewport.toViewCoordinates(topCell.getLocation());
                    m_iViewport.setViewPosition(topCellPoint);
                }
            }
        }

        /**
         * A partly hidden first row is skipped, so the next row is counted as the top.
         */
        private int getTopRow() {
            Rectangle view = m_iViewport.getViewRect();
            int top = m_iTable.rowAtPoint(new Point(view.x, view.y));
            if (top < 0) {
                return 0;
            }

            if (!view.contains(m_iTable.getCellRect(top, 0, true))) {
                return top + 1;
            }

            return top;
        }

        /**
         * A view edge below the last row gives the last row; a partly hidden bottom row is not
         * counted.
         */
        private int getBottomRow() {
            Rectangle view = m_iViewport.getViewRect();
            int bottom = m_iTable.rowAtPoint(new Point(view.x, view.y + view.height));

            if (bottom < 0) {
                return m_Table.getRowCount() - 1;
            }

            if (!view.contains(m_iTable.getCellRect(bottom, 0, true))) {
                return bottom - 1;
            }

            return bottom;
        }

        private int getVisibleRows() {
            return (getBottomRow() - getTopRow() + 1);
        }
    }

    // This is an ILSPanel modified for order transactions.
    private class myILSPanel extends ILSPanel {

        /**
         * Starts cleared and editable, with orders selectable, edit as the default function on the
         * edit tab, and order summaries at top and bottom.
         */
        public myILSPanel() {
            super(true, "");
            getILSModel().clear();
            setViewOnly(false);
            getILSModel().setAllowSelectRectype(RecordType.ORDER);
            getILSModel().setDefaultFunction(tabpanel.EDIT_RECORD, ILSModel.FUNCTION_EDIT);

            getILSModel().setSummaryType(SummaryType.getType(RecordType.ORDER)); // top.
            getILSModel().getPolicy().setPreferredSummaryType(RecordType.ALL, SummaryType.getType(RecordType.ORDER)); // bottom.

        }

        /**
         * Calls the parent quit, then re-enables order selection and editing when warnings were
         * shown, the panel returns to browse, the record is closed and the invoice is editable.
         * Returns true whatever the parent returned.
         */
        public boolean quit(boolean bNoWarning, boolean bClearBrowse, boolean bReturnToBrowse, boolean bCloseRecord) {

            super.quit(bNoWarning, bClearBrowse, bReturnToBrowse, bCloseRecord);

            // Resume editing if the invoice is still editable.
            if ((!bNoWarning) && bReturnToBrowse && bCloseRecord) {
                if (m_Invoice.isEditable()) {
                    getILSModel().setAllowSelectRectype(RecordType.ORDER, true);
                    getILSModel().setAllowEditRectype(RecordType.ORDER, true);
                    setViewOnly(false);
                }
            }
            return true;
        }
    }

    /**
     Inner class for the change-currency-format action.
     **/
    private class CurrToggleAction extends iiiaction {

        /**
         * True makes the action switch to foreign display, false to local.
         */
        private boolean m_ibSwitchToForeign;

        private CurrToggleAction(String sActn, String sShortDesc, String sLongDesc, boolean bSwitchToForeign) {
            super(ACTN_VIEW_INV_AMT, sActn, sShortDesc, sLongDesc, "tbtogglecurrency.png");
            m_ibSwitchToForeign = bSwitchToForeign;
        }

        public void actionPerformed(ActionEvent e) {
            switchCurrFormat(m_ibSwitchToForeign);
        }
    }

    /**
     * Maps submit and cancel from the FieldEditorPane to the dialog buttons.
     */
    private class FieldEditorPaneListener implements ActionListener {

        milmsgbox m_dialog;

        JButton m_ok;

        JButton m_cancel;

        public FieldEditorPaneListener(milmsgbox dialog, JButton ok, JButton cancel) {
            m_dialog = dialog;
            m_ok = ok;
            m_cancel = cancel;
        }

        /**
         * Commands other than submit and cancel are ignored.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("submit")) {
                m_ok.doClick();
            } else if (e.getActionCommand().equals("cancel")) {
                m_cancel.doClick();
            }
        }
    }

    /**
     * Static, so it reads the shared static m_Invoice; printing needs at least one completed line
     * in either state.
     */
    private abstract static class State {

        public abstract boolean isEnabled(String name);

        public boolean isPrintable() {
            return m_Invoice != null && m_Invoice.hasCompletedLine();
        }
    }

    /**
     * Finish and remove line need a completed line, and the currency selector follows
     * allowCurrencyChange, which needs an invoice loaded; every other name, including null, is
     * enabled.
     */
    private static class Enabled extends State {

        private Enabled() {
            super();
        }

        private static Enabled instance = new Enabled();

        public static State getInstance() {
            return instance;
        }

        public boolean isEnabled(String name) {
            if (name != null) {
                if (name.equals(ACTN_FINISH) || name.equals(ACTN_REMOVE_LINE)) {
                    if (m_Invoice == null || !m_Invoice.hasCompletedLine()) {
                        return false;
                    }
                } else if (name.equals(CURR_SELECTOR_NAME)) {
                    return m_Invoice.allowCurrencyChange();
                }
            }
            return true;
        }
    }

    /**
     * Turns every named control and action off; printing is still allowed through the inherited
     * isPrintable.
     */
    private static class Disabled extends State {

        private Disabled() {
            super();
        }

        private static Disabled instance = new Disabled();

        public static State getInstance() {
            return instance;
        }

        public boolean isEnabled(String name) {
            return false;
        }
    }

    public class PrintAction extends iiiaction {

        /**
         * Bound to Ctrl+Alt+P.
         */
        public PrintAction() {
            super(ACTN_PRINT_INVOICE, "&Print Invoice", "Print Inv", "Print Invoice", "print.png");
            putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            print();
        }
    }

    /**
     * Three stateless singletons describe which panels are laid out.
     */
    private interface View {

        boolean hasBib();

        boolean hasInvoice();

        boolean hasBoth();
    }

    private static class BibView implements View {

        private static BibView instance = new BibView();

        public static View getInstance() {
            return instance;
        }

        public boolean hasBib() {
            return true;
        }

        public boolean hasInvoice() {
            return false;
        }

        public boolean hasBoth() {
            return false;
        }
    }

    private static class InvoiceView implements View {

        private static InvoiceView instance = new InvoiceView();

        public static View getInstance() {
            return instance;
        }

        public boolean hasBib() {
            return false;
        }

        public boolean hasInvoice() {
            return true;
        }

        public boolean hasBoth() {
            return false;
        }
    }

    private static class BothView implements View {

        private static BothView instance = new BothView();

        public static View getInstance() {
            return instance;
        }

        public boolean hasBib() {
            return true;
        }

        public boolean hasInvoice() {
            return true;
        }

        public boolean hasBoth() {
            return true;
        }
    }

    /**
     * Lets an outside owner take part in action setup; setupShowActions calls add and then enable
     * with the workspace's manager.
     */
    public interface ActionManager {

        public void add(iiiactionmanager actionMgr);

        public void remove(iiiactionmanager actionMgr);

        public void enable(iiiactionmanager actionMgr);
    }

    /**
     * Runs a blanket-PO search for the typed ID through m_Switcher and shows the search's error
     * when it fails; empty input does nothing.
     */
    private class BlanketPOListener implements ActionListener {

        private boolean skippedOnce = false;

        public void actionPerformed(ActionEvent e) {

            // While AjaxSwingManager reports running on the web skin, the first of each pair of
            // events is skipped and the second is handled.
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                if (skippedOnce == false) {
                    skippedOnce = true;
                    return;
                }
                skippedOnce = false;
            }

            String sID = m_BlanketPOSearch.getText();
            if (sID != null && sID.length() > 0) {
                BlanketPOWorkspace.SearchData searchObj = new BlanketPOWorkspace.SearchData(sID);
                if (!m_Switcher.Switch(searchObj)) {
                    InvoiceWorkspace.this.showWarning(searchObj.getErrorMessage());
                }
            }
        }
    }

    private void debug(String msg) {
        iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
    }

}

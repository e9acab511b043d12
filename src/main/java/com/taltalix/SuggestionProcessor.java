/*
 * Builds and runs a Swing screen for reviewing recommendations: a paged table backed by
 * SuggestionTableModel, a filter row, Approve, Deny and Approve And Acquire buttons, an accounts
 * selector, and Duplicates, Refresh and Print actions in a Tools menu. The constructor opens
 * selsug on the server, and the reply decides whether the editing buttons may ever be enabled.
 * displayPanel lays out the controls and registers the menu actions; quit releases them. Searches,
 * resets, account switches, header sort clicks and finished approve or deny dialogs all end in
 * refreshTable. It discards the model and builds a new one from the combo boxes, filter text and
 * sort fields. The sort fields are shared: SortTableAction writes them, initTableModel sends them
 * to the server, and the header renderer draws the arrow from them.
 */
package com.taltalix;

import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.resources.IconProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Owns every widget of the screen and the per-screen state (write access, authorizations, sort,
 * select-all); call the constructor, then displayPanel, and quit last, since displayPanel supplies
 * the status bar that showStatus and quit use.
 */
class SuggestionProcessor {

    /**
     * Keys looked up through m_String for the accounts box items; the order in the constructor
     * puts Non-Selectors at index 0 and Selectors at index 1, which usingSelectors relies on.
     */
    private static final String NON_SELECTORS = "Non-Selectors";
    private static final String YES_SELECTORS = "Selectors";

    /**
     * Filter box item keys, placed Name at index 0 and Title at index 1; the selected index is
     * passed to the model and to the count query as the filter type.
     */
    private static final String TITLE = "Title(t)";
    private static final String SELECTOR = "Name(n)";

    private static final String DUPLICATE_ACTN = "Show Duplicates";
    private static final String REFRESH_ACTN = "Refresh Recommendation Table";
    private static final String PRINT_ACTN = "Print Recommendation Table";
    private static final int NON_SELECTORS_INT = 0;
    private static final int YES_SELECTORS_INT = 1;

    private static final int SELECTOR_INT = 0;
    private static final int TITLE_INT = 1;

    /**
     * Id given to the single popup menu item and matched in popupAction's switch.
     */
    private static final int SUGGESTION_DETAILS = 0;

    private static final int ASCENDING_INT = 0;
    private static final int DESCENDING_INT = 1;

    private SuggestionTable m_Table;
    private JScrollPane m_Scrollpane;
    private SuggestionTableModel m_TableModel;

    private JButton m_ApproveButton;
    private JButton m_DenyButton;
    private JButton m_ApproveAquireButton;
    private JButton m_ResetButton;
    private JButton m_SearchButton;

    private JComboBox m_AccountsBox;
    private JComboBox m_FilterBox;

    private JTextField m_FilterField;

    /**
     * True only when openSelsug got a "write" reply; every editing button and the read-only status
     * message depend on it.
     */
    private boolean m_bWritable;
    /**
     * Cached authorization results from setAuthorization, reused by doRefresh to recompute button
     * state without asking the user object again.
     */
    private boolean m_bHas190Auth;
    private boolean m_bHas132Auth;
    // used to indicate if 'Refresh' action is in effect
    private boolean m_bRefresh;

    /**
     * Row total reported by the server for the current accounts and filter, used to size the model
     * before its first page is filled.
     */
    private int m_nTotalCount;

    private ApproveAction m_ApproveAction;
    private DenyAction m_DenyAction;
    private ApproveAquireAction m_ApproveAquireAction;
    private AccountsAction m_AccountsAction;
    private SearchAction m_SearchAction;
    private FilterBoxAction m_FilterBoxAction;
    private FilterFieldAction m_FilterFieldAction;
    private ResetAction m_ResetAction;
    private SortTableAction m_TableAction;

    private iiiaction m_DuplicateActn;
    private iiiaction m_RefreshActn;
    private iiiaction m_PrintActn;

    private iiipopupmenu m_Menu;
    private iiimenuitem m_SuggestionDetails;

    private milstring m_String;
    private statusbar m_StatusBar;

    /**
     * Model column index of the last sorted header. The header renderer marks it only while
     * m_sSortColumn is non-null, so the default of 2 shows no arrow until a sort is chosen.
     */
    private int m_nSortColumn = 2;
    private String m_sSortColumn = null;

    private boolean m_bSortAscending = true;
    /**
     * Flipped by clicks on header column 0; reset to false whenever a new model is built, since
     * the new table starts with no selection.
     */
    private boolean m_bSelectAll = false;

    /**
     * Order matters here: m_String must exist before the combo labels are looked up, and the combo
     * boxes and filter field must exist before initTableModel reads them.
     */
    public SuggestionProcessor() {

        m_String = milstring.getInstance();

        m_bRefresh = false;
        // Asks the server for selsug; a read-only or failed open leaves m_bWritable false, so the
        // editing buttons stay disabled.
        m_bWritable = openSelsug();

        m_ApproveButton = computil.getJButton("A&pprove");
        m_DenyButton = computil.getJButton("&Deny");
        m_ApproveAquireButton = computil.getJButton("Approve And Ac&quire");
        m_SearchButton = computil.getJButton("&Search");
        m_ResetButton = computil.getJButton("&Reset");

        String[] account = {m_String.getString(NON_SELECTORS),
            m_String.getString(YES_SELECTORS)};
        m_AccountsBox = new SierraJComboBox(account);

        String[] filter = {m_String.getString(SELECTOR), m_String.getString(
            TITLE)};
        m_FilterBox = new SierraJComboBox(filter);

        m_FilterField = new SierraJTextField();

        m_Table = new SuggestionTable();
        m_Table.setUI(new BasicTableUI());
        initTableModel();
        m_Table.setModel(m_TableModel);
        // With reordering off, view column indices always equal model indices, which the sort
        // header renderer depends on when it compares its column argument with m_nSortColumn.
        m_Table.getTableHeader().setReorderingAllowed(false);
        // Cells whose column class is Number are drawn by NumberRenderer as toggle buttons.
        m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
        // Runs after setModel because the column model is built from the table model's columns;
        // refreshTable repeats the same pair for the same reason.
        setupTable();
        m_Scrollpane = new JScrollPane(m_Table);

        // The popup menu and the listeners are attached last, once the table they are bound to
        // exists.
        addPopupMenus();

        createListeners();
        addListeners();
    }

    /**
     * Attaches a right-click menu to the table with one item that opens a read-only view of the
     * selected recommendation.
     */
    private void addPopupMenus() {
        m_Menu = new iiipopupmenu();
        m_Menu.addPopupComponent(m_Table);

        m_SuggestionDetails = new iiimenuitem(m_String.getString(
            "View detailed recommendation"), SUGGESTION_DETAILS);

        m_Menu.addMenuItem(m_SuggestionDetails);

        m_Menu.addPopupListener(new popuplistener() {
            public void popupAction(popupevent e) {
                int id;
                int row;

                id = e.getID();
                switch (id) {
                    case SUGGESTION_DETAILS:
                        // The menu item is enabled only with exactly one selected row (see the
                        // menu listener below), so this row is that single selection.
                        row = m_Table.getSelectedRow();
                        SuggestionViewer SugViewer = new SuggestionViewer(
                            JOptionPane.getFrameForComponent(m_Table),
                            m_TableModel.getSuggestion(row));
                        // The viewer is made read-only before showing: its actions are set up, its
                        // buttons hidden and its text fields disabled.
                        SugViewer.setTitle(m_String.getString(
                            "Detailed Recommendation Information"));
                        SugViewer.getModeLabel().setText(m_String.getString("Detailed Recommendation Information"));
                        SugViewer.setupActions();
                        SugViewer.hideButtons();
                        SugViewer.setTextFieldsEnabled(false);

                        SugViewer.show();
                        SugViewer.dispose();
                        SugViewer = null;
                        break;

                }
            }

        });

        m_Menu.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Enabling is decided each time the menu opens. Zero or several selected rows
                // disable the item; exactly one enables it.
                if (m_Table.getSelectedRowCount() != 1) {
                    m_SuggestionDetails.setEnabled(false);
                } else {
                    m_SuggestionDetails.setEnabled(true);
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }

        });

    }

    /**
     * Called from quit; the menu is dropped so it no longer refers to the table.
     */
    private void removePopupMenus() {
        m_Menu.prepareForGc();
        m_Menu = null;
    }

    /**
     * Builds a new model from the current screen state: selectors flag, refresh flag, filter type
     * index, filter text (null when empty), sort name (null when unsorted), 1 for ascending or 0
     * for descending, and the account unit.
     */
    private void initTableModel() {
        int acctunit = AppContext.getAppContext().getAcctunit();

        m_TableModel = new SuggestionTableModel(20,
                                                usingSelectors(),
                                                m_bRefresh, // recommendations must be refreshed
                                                m_FilterBox.getSelectedIndex(),
                                                generateFilter(),
                                                generateSortColumn(), // column to sort on

                                                m_bSortAscending ?

                                                1 :
                                                0,

                                                acctunit);

        // The count is requested with the same account index, filter type, text and refresh flag
        // as the model, so the model's size matches the rows the server can supply; here the raw
        // field text is passed, empty string included.
        m_nTotalCount = milpayprotocol.getInstance().getSuggestionCount(m_AccountsBox.
            getSelectedIndex(), acctunit,
            m_FilterBox.getSelectedIndex(),
            m_FilterField.getText(),
            m_bRefresh
            );

        // The size is set before fillPage(0, 0) loads the first page of rows.
        m_TableModel.setSize(m_nTotalCount);
        m_TableModel.fillPage(0, 0);

        m_bSelectAll = false;
    }

    /**
     * Buttons need both write access and the right authorization. For example, writable with 190
     * but not 132 enables Approve and Deny but leaves Approve And Acquire disabled. A nobody user
     * short-circuits before hasAuthorization is called.
     */
    public void setAuthorization() {
        // buttons stay disabled when no authorization is found
        user currentUser = user.getCurrentUser();

        m_bHas190Auth = !currentUser.isNobody() && currentUser.
            hasAuthorization(
            190);
        m_bHas132Auth = !currentUser.isNobody() && currentUser.
            hasAuthorization(
            132);

        m_DenyButton.setEnabled(m_bWritable && m_bHas190Auth);
        m_ApproveButton.setEnabled(m_bWritable && m_bHas190Auth);
        m_ApproveAquireButton.setEnabled(m_bWritable && m_bHas190Auth &&
                                         m_bHas132Auth);
    }

    /**
     * Replaces the container's layout, then adds the filter panel, the button panel and the
     * scrolling table. The container must be a JComponent because of the status bar cast below.
     */
    public void displayPanel(Container container) {

        container.setLayout(new GridBagLayout());

        // Authorization is checked again on every display, so the buttons reflect the current user
        // at that time.
        setAuthorization();

        // m_StatusBar is first assigned here; showStatus, doRefresh and quit all dereference it,
        // so they need displayPanel to have run.
        m_StatusBar = statusbar.getStatusBar((JComponent) container);
        showStatus();
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_ApproveAquireButton);
        buttonPanel.add(m_ApproveButton);
        buttonPanel.add(m_DenyButton);
        buttonPanel.add(m_AccountsBox);

        // panel with the filter controls placed above the table
        JPanel filterPanel = new JPanel(new GridBagLayout());

        filterPanel.add(m_FilterBox, new iiigbc(0, 0, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE));
        filterPanel.add(m_FilterField, new iiigbc(1, 0, 1, 1, 1.0, 1.0,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.BOTH));
        filterPanel.add(m_SearchButton, new iiigbc(2, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE));
        filterPanel.add(m_ResetButton, new iiigbc(3, 0, 1, 1, 0.0, 0.0,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE));

        // add each component to container and setup actions
        container.add(filterPanel,
                      new iiigbc(0, 0, 1, 1, 1.0, 0.0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.BOTH));
        container.add(buttonPanel,
                      new iiigbc(0, 1, 1, 1, 1.0, 0.0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.BOTH));
        container.add(m_Scrollpane,
                      new iiigbc(0, 2, 1, 1, 1.0, 1.0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.BOTH));
        // Tools menu actions are registered only now, once the panel is shown, and removeActions
        // takes them down again in quit.
        setupActions();
    }

    /**
     * Returns the UTF-8 byte length of the localized header text, so non-ASCII text counts more
     * than its character count. UTF-8 support is required on every Java platform, so the zero
     * fallback is not reached in practice.
     */
    private int getActualHeaderValueLength(String headerValue) {
        try {
            byte[] b = m_String.getString(headerValue).getBytes("UTF-8");
            return b.length;
        } catch (UnsupportedEncodingException usee) {
            return 0;
        }
    }

    /**
     * Sizes and decorates the columns of the current model, assuming at least seven columns. A
     * nine-column model gets settings for columns 6 to 8; any other count takes the seven-column
     * layout, where column 6 is the last one.
     */
    private void setupTable() {

        TableColumnModel cm = m_Table.getColumnModel();
        int totalColumns = cm.getColumnCount();

        TableColumn tc = cm.getColumn(0);
        tc.setPreferredWidth(25);
        // A localized header longer than 3 bytes widens the first column: a 4-byte header gives a
        // maximum of 28, a 3-byte one keeps 25.
        int actualHeaderValueLength = getActualHeaderValueLength((String)(cm.getColumn(0).getHeaderValue()));
        if (actualHeaderValueLength > 3) {
            tc.setMaxWidth(28);
        } else {
            tc.setMaxWidth(25);
        }
        tc.setResizable(false);

        tc = cm.getColumn(1);
        tc.setPreferredWidth(45);
        tc.setMaxWidth(60);

        tc = cm.getColumn(2);
        tc.setPreferredWidth(120);
        tc.setMaxWidth(120);
        tc.setMinWidth(120);
        // From column 2 on, headers use i_SortHeaderRenderer so the sorted column can show its
        // direction icon; columns 0 and 1 never sort.
        tc.setHeaderRenderer(new i_SortHeaderRenderer());

        tc = cm.getColumn(3);
        // The column that takes i_TerminalRenderer must hold String or null values, because that
        // renderer casts the value to String.
        tc.setCellRenderer(new i_TerminalRenderer());
        tc.setPreferredWidth(80);
        tc.setMaxWidth(120);
        tc.setHeaderRenderer(new i_SortHeaderRenderer());

        tc = cm.getColumn(4);
        tc.setPreferredWidth(120);
        tc.setMaxWidth(700);
        tc.setHeaderRenderer(new i_SortHeaderRenderer());

        tc = cm.getColumn(5);
        tc.setPreferredWidth(200);
        tc.setMaxWidth(1000);
        tc.setHeaderRenderer(new i_SortHeaderRenderer());

        if (totalColumns == 9) {
            tc = cm.getColumn(6);
            tc.setPreferredWidth(80);
            tc.setMaxWidth(120);
            tc.setHeaderRenderer(new i_SortHeaderRenderer());

            tc = cm.getColumn(7);
            tc.setPreferredWidth(120);
            tc.setMaxWidth(120);
            tc.setHeaderRenderer(new i_SortHeaderRenderer());

            tc = cm.getColumn(8);
            tc.setCellRenderer(new i_TerminalRenderer());
            tc.setPreferredWidth(40);
            tc.setMaxWidth(60);
            tc.setHeaderRenderer(new i_SortHeaderRenderer());
        } else {
            tc = cm.getColumn(6);
            tc.setCellRenderer(new i_TerminalRenderer());
            tc.setPreferredWidth(60);
            tc.setMaxWidth(60);
            tc.setHeaderRenderer(new i_SortHeaderRenderer());
        }

    }

    /**
     * Creates the Duplicates, Refresh and Print actions and adds them to the Tools menu of the
     * action manager found for the table; each one forwards to the matching do method.
     */
    private void setupActions() {

        iiiactionmanager manager = iiiactionmanager.getManager(m_Table);
        iiiimageloader.getInstance();

        //----- Tools menu actions -----//
        m_DuplicateActn = new iiiaction(
            DUPLICATE_ACTN, "&Duplicates", "Duplicates", DUPLICATE_ACTN,
            (IconProxy) null) {
            public void actionPerformed(
                ActionEvent e) {
                doDuplicates();
            } // end actionPerformed()
        };
        manager.add("&Tools", m_DuplicateActn, false);

        m_RefreshActn = new iiiaction(
            REFRESH_ACTN, "&Refresh", "Refresh", REFRESH_ACTN,
            (IconProxy) null) {
            public void actionPerformed(
                ActionEvent e) {
                doRefresh();
            } // end actionPerformed()
        };
        manager.add("&Tools", m_RefreshActn, false);

        m_PrintActn = new iiiaction(
            PRINT_ACTN, "&Print", "Print", PRINT_ACTN,
            "print.png") {
            public void actionPerformed(
                ActionEvent e) {
                doPrint();
            } // end actionPerformed()
        };
        manager.add("&Tools", m_PrintActn, true);
    }

    /**
     * Empty field text becomes null, so the model is built without a filter rather than with an
     * empty one.
     */
    private String generateFilter() {
        String sFilter = m_FilterField.getText();
        if (sFilter.length() > 0) {
            return sFilter;
        }
        return null;
    }

    /**
     * Null until a sortable header has been clicked, and reset to null when the account choice
     * changes.
     */
    private String generateSortColumn() {
        return m_sSortColumn;
    }

    /**
     * Index 1 is the Selectors item, as built in the constructor.
     */
    private boolean usingSelectors() {
        return (m_AccountsBox.getSelectedIndex() == 1);
    }

    /**
     * Looks up the manager from m_Table, so it must run before quit sets m_Table to null.
     */
    public void removeActions() {
        iiiactionmanager manager = iiiactionmanager.getManager(m_Table);

        manager.remove(m_DuplicateActn);
        manager.remove(m_RefreshActn);
        manager.remove(m_PrintActn);
    }

    /**
     * Tears the screen down in order: release selsug on the server, unhook listeners and actions
     * while the table still exists, drop the popup, clear the container, then null the model and
     * table. It always returns true. The instance cannot be displayed again afterwards.
     */
    public boolean quit(JPanel container) {
        // free up selsug
        closeSelSug();

        removeListeners();
        removeActions();
        removePopupMenus();
        container.removeAll();
        m_TableModel = null;
        m_Table = null;
        m_StatusBar.setMessageTray(null);
        return true;
    }

    //call this everytime TableModel changes
    private void refreshTable() {
        // Clearing the selection first keeps stale row indices from carrying into the new model;
        // the new model picks up the current filter, sort and refresh flag through initTableModel.
        m_Table.clearSelection();
        m_TableModel = null;
        initTableModel();
        m_Table.setModel(m_TableModel);
        setupTable();
    }

    //open selsug on the server
    private boolean openSelsug() {
        // A missing or "error" status means no access at all; otherwise the message decides:
        // "write" grants write access and any other value leaves the screen read-only.
        Hashtable ht = milpayprotocol.getInstance().openSelSug();
        String sStatus = (String) ht.get("status");
        if (sStatus == null || sStatus.equals("error")) {
            System.out.println("*** selsug open error");
            return false;
        }

        String sReadWrite = (String) ht.get("message");
        if (sReadWrite.equals("write")) {
            System.out.println("*** selsug write");
            return true;
        }

        System.out.println("*** selsug read");
        return false;
    }

    private void closeSelSug() {
        milpayprotocol.getInstance().closeSelSug();
    }

    //action implemented for viewing duplicate recomendations
    private void doDuplicates() {
        Vector v;
        int row;
        Suggestion sug;
        int nSelected = m_Table.getSelectedRowCount();
        if (nSelected < 1) {
            milmsgbox m = new milmsgbox();
            m.addMessage(m_String.getString("You must select a row first"));
            m.showDialog(JOptionPane.getFrameForComponent(m_Table));
            return;
        }

        if (nSelected > 1) {
            milmsgbox m = new milmsgbox();
            m.addMessage(m_String.getString("Please select only one line for this option"));
            m.showDialog(JOptionPane.getFrameForComponent(m_Table));
            return;
        }

        row = m_Table.getSelectedRow();
        if (row < 0) {
            return;
        }

        sug = m_TableModel.getSuggestion(row);
        if (sug.getDupnum() <= 0) {
            return;
        }

        v = sug.getDuplicates();
        if (v == null) {
            return;
        }

        SelSugDupBrowsePanel dup = new SelSugDupBrowsePanel(v);
        dup.showDialog(JOptionPane.getFrameForComponent(m_Table));
    }

    //action implemented for refreshing the tableModel
    private void doRefresh() {

        m_bRefresh = true; // tell tablemodel to refresh the data
        refreshTable();
        m_bRefresh = false; // back to 'false'
        // A read-only screen retries selsug on each refresh, so it can become writable once the
        // server grants write access, and the buttons are then recomputed from the cached
        // authorizations.
        if (!m_bWritable) {
            m_bWritable = openSelsug();
        }
        m_DenyButton.setEnabled(m_bWritable && m_bHas190Auth);
        m_ApproveButton.setEnabled(m_bWritable && m_bHas190Auth);
        m_ApproveAquireButton.setEnabled(m_bWritable && m_bHas190Auth &&
                                         m_bHas132Auth);
        showStatus();

    }

    /**
     * Sets the tray message only in read-only mode and leaves the tray unchanged when writable.
     */
    private void showStatus() {
        if (!m_bWritable) {
            m_StatusBar.setMessageTray(m_String.getString(
                m_String.getString("Recommendations are being processed by another staff member.")));
        }
    }

    /**
     * Sends the table component to the shared standard printer.
     */
    private void doPrint() {
        milprinter.getStandardPrinter().print(m_Table);
    }

    /**
     * One instance of each listener is kept in a field so removeListeners can remove exactly the
     * objects addListeners attached.
     */
    private void createListeners() {
        m_ApproveAction = new ApproveAction();
        m_DenyAction = new DenyAction();
        m_ApproveAquireAction = new ApproveAquireAction();
        m_AccountsAction = new AccountsAction();
        m_SearchAction = new SearchAction();
        m_FilterBoxAction = new FilterBoxAction();
        m_FilterFieldAction = new FilterFieldAction();
        m_ResetAction = new ResetAction();
        m_TableAction = new SortTableAction();

    }

    /**
     * Besides the buttons and combos, the table header gets SortTableAction for sorting and
     * select-all clicks; pressing Enter in the filter field fires FilterFieldAction.
     */
    private void addListeners() {
        m_ApproveButton.addActionListener(m_ApproveAction);
        m_DenyButton.addActionListener(m_DenyAction);
        m_ApproveAquireButton.addActionListener(m_ApproveAquireAction);
        m_SearchButton.addActionListener(m_SearchAction);
        m_ResetButton.addActionListener(m_ResetAction);
        m_AccountsBox.addActionListener(m_AccountsAction);
        m_FilterBox.addActionListener(m_FilterBoxAction);
        m_FilterField.addActionListener(m_FilterFieldAction);
        JTableHeader th = m_Table.getTableHeader();
        th.addMouseListener(m_TableAction);
    }

    /**
     * The header listener is removed only while the table exists, since quit nulls m_Table.
     */
    private void removeListeners() {
        m_ApproveButton.removeActionListener(m_ApproveAction);
        m_DenyButton.removeActionListener(m_DenyAction);
        m_ApproveAquireButton.removeActionListener(m_ApproveAquireAction);
        m_SearchButton.removeActionListener(m_SearchAction);
        m_ResetButton.removeActionListener(m_ResetAction);
        m_AccountsBox.removeActionListener(m_AccountsAction);
        m_FilterBox.removeActionListener(m_FilterBoxAction);
        m_FilterField.removeActionListener(m_FilterFieldAction);
        if (m_Table != null) {
            JTableHeader th = m_Table.getTableHeader();
            th.removeMouseListener(m_TableAction);
        }
    }

    /**
     * Draws Number cells as toggle buttons that look pressed on selected rows; one instance is
     * reused for every cell and returned after being set up for it.
     */
    private class NumberRenderer
        extends SierraJToggleButton
        implements TableCellRenderer {

        private NumberRenderer() {
            super();
            computil.installHeaderCellBorder(this);
        }

        /**
         * Only the width is forced to 30; the height keeps the button's own preferred value.
         */
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.width = 30;
            return d;
        }

        /**
         * @return this
         */
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

            this.setSelected(isSelected);
            // A null value shows as an empty button rather than the text "null".
            this.setText(value != null ? value.toString() : "");
            return this;
        }
    }

    /**
     * Reuses the approve-and-acquire dialog as a detail viewer; the popup handler hides its
     * buttons and disables its fields to make it read-only.
     */
    private class SuggestionViewer extends SuggestApproveAcquireDialog {
        public String TITLE = "Detailed Recommendation Information";

        private SuggestionViewer(Frame f, Suggestion sug) {
            super(f, sug);
        }

        /**
         * Closing the window disposes the dialog.
         */
        public void windowClosing(WindowEvent e) {
            dispose();
        }

        /**
         * Button visibility and field enabling are delegated to the inherited
         * m_SuggestDetailPanel.
         */
        public void hideButtons() {
            m_SuggestDetailPanel.setButtonsVisible(false);
        }

        public void showButtons() {
            m_SuggestDetailPanel.setButtonsVisible(true);
        }

        public void setTextFieldsEnabled(boolean b) {
            m_SuggestDetailPanel.setEnabled(b);
        }

    }

    /**
     * Opens an approval dialog for every suggestion the model reports as selected. At least one
     * selected table row is required, or a warning is shown and nothing else happens.
     */
    private class ApproveAction extends iiiaction {

        public ApproveAction() {
            super("", "Approve");
        }

        public void actionPerformed(ActionEvent e) {
            SuggestApproveDialog ap;
            int nSelected = m_Table.getSelectedRowCount();
            if (nSelected < 1) {
                milmsgbox m = new milmsgbox();
                m.addMessage(m_String.getString("You must select a row first"));
                m.showDialog(JOptionPane.getFrameForComponent(m_Table));
                return;
            }

            ap = new SuggestApproveDialog(
                JOptionPane.getFrameForComponent(m_Table),
                m_TableModel.getSelectedSuggestions());
            // The listener is attached before show. When the dialog fires
            // REMOVE_APPROVED_SUGGESTIONS, it is disposed and the table is rebuilt so approved
            // rows disappear.
            ap.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String command = e.getActionCommand();

                    if (command.equals(SuggestApproveDialog.
                                       REMOVE_APPROVED_SUGGESTIONS)) {
                        SuggestApproveDialog approve =
                            (SuggestApproveDialog) e.getSource();

                        approve.dispose();
                        approve = null;

                        refreshTable();
                    }
                }
            }); // end actionPerformed() for SuggestApproveDialog

            ap.show();

        } // end actionPerformed() for ApproveAction

    }

    /**
     * Opens a deny dialog for the model's selected suggestions after requiring at least one
     * selected row.
     */
    private class DenyAction extends iiiaction {

        public DenyAction() {
            super("", "Deny");

        }

        public void actionPerformed(ActionEvent e) {
            int nSelected = m_Table.getSelectedRowCount();

            if (nSelected < 1) {
                milmsgbox m = new milmsgbox();
                m.addMessage(m_String.getString("You must select a row first"));
                m.showDialog(JOptionPane.getFrameForComponent(m_Table));
                return;
            }

            // The second argument is true when the accounts box shows the localized Selectors
            // label, which is the same choice usingSelectors makes by index.
            SelSugDenyTablePanel deny = new SelSugDenyTablePanel(m_TableModel.
                getSelectedSuggestions(),
                (((String) m_AccountsBox.
                  getSelectedItem()).equals(
                m_String.getString(YES_SELECTORS)) ?
                true :
                false));
            deny.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String command = e.getActionCommand();

                    // On "RemoveDeniedRecommendations" the deny panel is prepared for collection
                    // and the table rebuilt to drop the denied rows.
                    if (command.equals("RemoveDeniedRecommendations")) {
                        SelSugDenyTablePanel d = (SelSugDenyTablePanel) e.
                            getSource();
                        d.prepareForGc();
                        d = null;
                        refreshTable();
                    }
                }
            });
            deny.showDialog(JOptionPane.getFrameForComponent(m_Table));

        } // end actionPerformed()
    }

    /**
     * Approve-and-acquire works on exactly one row. Zero or several selected rows each produce
     * their own warning and stop.
     */
    private class ApproveAquireAction extends iiiaction {

        public ApproveAquireAction() {
            super("", "ApproveAquire");
        }

        public void actionPerformed(ActionEvent e) {
            int nSelected = m_Table.getSelectedRowCount();
            int row;
            if (nSelected < 1) {
                milmsgbox m = new milmsgbox();
                m.addMessage(m_String.getString("You must select a row first"));
                m.showDialog(JOptionPane.getFrameForComponent(m_Table));
                return;
            }
            if (nSelected > 1) {
                milmsgbox m = new milmsgbox();
                m.addMessage(m_String.getString("Please select only one line for this option"));
                m.showDialog(JOptionPane.getFrameForComponent(m_Table));
                return;
            }
            row = m_Table.getSelectedRow();
            SuggestApproveAcquireDialog aa = new SuggestApproveAcquireDialog(
                JOptionPane.getFrameForComponent(m_Table),
                m_TableModel.getSuggestion(row)) {
                // This anonymous subclass disposes the dialog when its window is closed.
                public void windowClosing(WindowEvent e) {
                    dispose();
                }
            };
            aa.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String command = e.getActionCommand();

                    // On "RemoveApproveAcquire" the dialog is disposed and the table rebuilt.
                    if (command.equals("RemoveApproveAcquire")) {
                        SuggestApproveAcquireDialog approveacq =
                            (SuggestApproveAcquireDialog) e.getSource();

                        approveacq.dispose();
                        approveacq = null;

                        refreshTable();
                    }
                }
            });
            // The dialog's actions are set up before it is shown.
            aa.setupActions();
            aa.show();
            aa = null;

        }

    }

    /**
     * Rebuilds the table with the filter field text; the new model reads that text through
     * generateFilter, where empty text becomes null.
     */
    private class SearchAction extends iiiaction {

        public SearchAction() {
            super("", "Search");
        }

        public void actionPerformed(ActionEvent e) {

            m_TableModel.setFilter(m_FilterField.getText());

            refreshTable();
        }

    }

    /**
     * Clears the filter text and rebuilds, so the table is unfiltered; the filter type combo keeps
     * its choice.
     */
    private class ResetAction extends iiiaction {

        public ResetAction() {
            super("", "Reset");
        }

        public void actionPerformed(ActionEvent e) {

            m_FilterField.setText("");
            m_TableModel.setFilter("");

            refreshTable();
        }

    }

    /**
     * Switching between Non-Selectors and Selectors rebuilds the table with the sort reset to its
     * defaults (column 2, no sort name, ascending), so no header shows an arrow afterwards.
     */
    private class AccountsAction extends iiiaction {

        public AccountsAction() {
            super("", "Accounts");
        }

        public void actionPerformed(ActionEvent e) {
            // reinitialize table with accounts based on chosen item
            // in account combobox
            m_TableModel.setAccounts(usingSelectors());
            m_nSortColumn = 2;
            m_sSortColumn = null;
            m_bSortAscending = true;

            refreshTable();
        }

    }

    // action for the filter combobox
    private class FilterBoxAction extends iiiaction {

        public FilterBoxAction() {
            super("", "FilterBox");
        }

        public void actionPerformed(ActionEvent e) {
            m_TableModel.setFilterType(m_FilterBox.getSelectedIndex());
        }

    }

    /**
     * Fired when Enter is pressed in the filter field; behaves like the Search button.
     */
    private class FilterFieldAction extends iiiaction {

        public FilterFieldAction() {
            super("", "FilterField");
        }

        public void actionPerformed(ActionEvent e) {

            m_TableModel.setFilter(m_FilterField.getText());
            refreshTable();
        }

    }

    /**
     * Handles clicks on the table header: column 0 toggles select-all, column 1 does nothing, and
     * later columns choose or reverse the sort, then rebuild the table.
     */
    private class SortTableAction extends MouseAdapter {

        /**
         * Maps model column index to the sort name sent to the server; null at 0 and 1, where
         * clicks never sort. Index 8, "duplicates", also serves column 6 of the seven-column
         * layout.
         */
        final String[] im_sSortNames = new String[] {
            null,
            null,
            "suggesttime",
            "terminal",
            "selector",
            "title",
            "location",
            "fund",
            "duplicates"
        };

        public SortTableAction() {

        }

        public void mouseClicked(MouseEvent e) {
            // The modifiers must be exactly the left-button mask, so clicks with other buttons, or
            // with Shift or Ctrl held, are ignored.
            int no = e.getModifiers();
            if (no != InputEvent.BUTTON1_MASK) {
                return;
            }
            JTableHeader th = (JTableHeader) e.getSource();
            TableColumnModel columnModel = th.getColumnModel();
            // A click outside any column gives -1, which stays -1 after conversion and is skipped
            // below.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = th.getTable().convertColumnIndexToModel(viewColumn);
            if (column != -1) {
                switch (column) {
                    case 0:
                        m_bSelectAll = !m_bSelectAll;

                        // Toggles between selecting every row and clearing the selection;
                        // selectAll is called a second time if row 0 is still not selected after
                        // the first call.
                        if (m_bSelectAll) {
                            m_Table.selectAll();
                            if (!m_Table.isRowSelected(0)) {
                                m_Table.selectAll();
                            }
                        } else {
                            m_Table.clearSelection();
                        }
                        break;
                    case 1:
                        //  this column has no sort criteria
                        break;

                    // Clicking the sorted column again flips its direction; another column starts
                    // ascending. For example, a first click on 5 sorts "title" ascending, a second
                    // click on 5 sorts it descending, and a click on 4 switches to "selector"
                    // ascending.
                    default:
                        // with 7 columns, column 6 holds the duplicates
                        if (column == 6 &&
                            th.getTable().getColumnCount() == 7) {
                            if (m_sSortColumn != null &&
                                m_sSortColumn.equals(im_sSortNames[8])) {
                                m_bSortAscending = !m_bSortAscending;
                            } else {
                                m_sSortColumn = im_sSortNames[8];
                                m_bSortAscending = true;
                            }
                        } else if (m_sSortColumn != null &&
                                   m_sSortColumn.equals(im_sSortNames[column])) {
                            m_bSortAscending = !m_bSortAscending;
                        } else {
                            m_sSortColumn = im_sSortNames[column];
                            m_bSortAscending = true;
                        }
                        // The clicked column is stored as-is, 6 in the seven-column case, because
                        // the header renderer compares the column it is drawing against this
                        // value.
                        m_nSortColumn = column;
                        refreshTable();
                        break;
                } // end switch( column ) statement
            } // end if( column != -1) code block
        } // end mouseClicked
    }

    /**
     * Centered opaque label for text cells; being opaque lets it paint the table's selection or
     * normal background, and null values show as empty text.
     */
    private class i_TerminalRenderer extends SierraJLabel implements TableCellRenderer {
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            this.setOpaque(true);
            setForeground(table.getForeground());
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            }
            else {
                setBackground(table.getBackground());
            }

            if (value == null) {
                setText("");
            }
            else {
                setText((String) value);
            }

            setHorizontalAlignment(SwingConstants.CENTER);

            return this;
        }
    }

    /**
     * Header renderer with the text left of an optional icon. Each call copies the header's colors
     * and font, so every header drawn by it looks the same.
     */
    private class i_SortHeaderRenderer extends SierraDefaultTableCellRenderer {

        private i_SortHeaderRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            // Setup for right side
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
            computil.installHeaderCellBorder(this);
        }

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
                        int column) {

            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                }

                // The icon appears only when a sort name is set and the drawn column is the stored
                // sort column. For example, after two clicks on column 5 that header shows
                // descendIcon and every other header shows none.
                if ( (m_sSortColumn != null) &&
                     (column == m_nSortColumn)
                    ) {
                    //  ascending or descending icon on the sorted column
                    setIcon(m_bSortAscending ?
                            BasicTableModel.ascendIcon :
                            BasicTableModel.descendIcon
                        );

                }
                else {
                    setIcon(null);
                }

            } // end if( table != null ) statement

            // The header text is set on every call, whether or not a table was passed.
            setValue(value);
            return this;
        } // end getTableCellRendererComponent()
    }
}

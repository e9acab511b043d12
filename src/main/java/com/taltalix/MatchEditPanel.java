/*
 * Shows the coverage database as a tree of resource names on the left and, for the chosen
 * resource, a paged table of its coverage entries on the right, with two field lists that decide
 * which columns the table shows. requestFocus connects through a MatchDataProxy, rebuilds the tree
 * from the provider names it returns and applies the user's rights. Tree clicks pick a Provider
 * from m_mProviders, and loadCoverageTable turns that provider's current page of Coverage records
 * into table rows. Every toolbar and menu action built in setupActions forwards to
 * actionPerformed, which dispatches on the event source. m_CurrentProvider, m_nUserPerms and the
 * enabled state of the actions are shared by the panel and its inner listener, table and UI
 * classes, so setupActions must have run before any code that enables or disables actions.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.core.JMultiLineToolTip;
import com.taltalix.erm.Coverage;
import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.ERMConsortSQLUtil;
import com.taltalix.erm.MatchDataProxy;
import com.taltalix.erm.Provider;
import com.taltalix.erm.coverage.DumpCoverage;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.sql.DataSourceSupplier;
import com.taltalix.table.DateRenderer;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * MatchEditPanel consists of a tree on the left of the panel representing
 * match tokens that may be selected in order to perform maintenance activities
 * on the corresponding tokens.  This panel also allows the filtering
 * of displayed match data fields for the selected match token.
 * Activities allowed here include editing individual match detail records or
 * deleting selected set of match detail records.
 */

public class MatchEditPanel extends iiipanel implements ActionListener
{
    public static final String VERSION = "$Id: MatchEditPanel.java 255035 2016-04-11 22:01:14Z devuser $ $Rev$ $Date$"; //$NON-NLS-1$

    public static final String MODE_NAME = "Coverage Edit"; //$NON-NLS-1$

    public static final String START_DATE = "start_date"; //$NON-NLS-1$
    public static final String END_DATE = "end_date"; //$NON-NLS-1$
    public static final String DISPLAY_TITLE = "display_title"; //$NON-NLS-1$

    public static final String WARNING = "Warning!"; //$NON-NLS-1$
    /**
     * Shown in a yes/no dialog by closeCoverageEntryPanel and loadNewProvider when the current
     * provider is dirty; a dialog result of 0 makes them call doSave before the provider is
     * cleared.
     */
    public static final String SAVE_MATCH_DATA_PROMPT = "All unsaved changes will be lost.  Save changes?"; //$NON-NLS-1$

    private static Logger logger = Logger.getLogger(MatchEditPanel.class);

    /**
     * Values of m_nMode. Only SHOW_ENTRIES_MODE is ever assigned here, and doDelete deletes
     * entries only in that mode.
     */
    private static final int SHOW_ENTRIES_MODE = 0;
    private static final int SHOW_FIELD_VALUES_MODE = 1;

    /**
     * Directions for shuttleFields, not screen orientation: RIGHT_TO_LEFT moves the selected names
     * from the displayed list back to the available list, LEFT_TO_RIGHT the other way.
     */
    private static final int RIGHT_TO_LEFT = 0;
    private static final int LEFT_TO_RIGHT = 1;

    /**
     * Permission levels held in m_nUserPerms. Most edit paths test for READ_WRITE exactly, so
     * READ_ONLY and NOREAD_NOWRITE both refuse edits; NOREAD_NOWRITE also disables the tree in
     * setAuthorization.
     */
    public static final int READ_WRITE = 0;
    private static final int READ_ONLY = 1;
    private static final int NOREAD_NOWRITE = 2;

    /**
     * Option keys read once in the constructor through EOFactory; the resulting flags decide which
     * admin action label is built and whether the consortium database rules apply.
     */
    private static final String HAS_WEBBRIDGE = "has_webbridge"; //$NON-NLS-1$
    private static final String HAS_ERMCONSORT = "has_ermconsort"; //$NON-NLS-1$
    private static final String HAS_WBCONSORT = "has_wbconsort"; //$NON-NLS-1$
    /**
     * Card names. ENTRYPANEL is the only card added to m_RightPanel, while BLANKPANEL and
     * COVERAGEENTRYTABLEPANE are the two cards of m_CoverageEntryTablePanel.
     */
    private static final String ENTRYPANEL = "Entry Panel"; //$NON-NLS-1$
    private static final String BLANKPANEL = "Blank Panel"; //$NON-NLS-1$

    private static final String COVERAGEENTRYTABLEPANE = "Match Entry Table Pane"; //$NON-NLS-1$

    private static final String WB_DBNAME = "WBDBNAME"; //$NON-NLS-1$
    /**
     * The pub_disp_ports option is a comma-separated list of port:label tokens; launchBrowser
     * looks for a token whose label ends with WEBBRIDGE_MANAGEMENT_PORT to pick the port for the
     * edit page.
     */
    private static final String PUB_DISP_PORTS = "pub_disp_ports"; //$NON-NLS-1$
    private static final String WEBBRIDGE_MANAGEMENT_PORT = "webbridge management"; //$NON-NLS-1$

    /**
     * Text of the tree's root node. Code compares node text with this to skip the root when
     * deleting, displaying or loading, because the root stands for the whole database and has no
     * Provider.
     */
    private static final String MATCH_TOKEN_TREE_ROOT_NODE = "Coverage Database"; //$NON-NLS-1$

    /**
     * What the application calls the record a match entry belongs to (set by the admin
     * application, e.g. "System Name").
     */
    public static String recordSubjectHeading = ""; //$NON-NLS-1$

    private static final String ISSN = "issn"; //$NON-NLS-1$
    private static final String TITLE = "title"; //$NON-NLS-1$
    private static final String DATE = "date"; //$NON-NLS-1$

    private static final String ERROR = "Error!"; //$NON-NLS-1$

    /**
     * deleteProvider picks the single or multiple wording by the number of selected tree nodes;
     * the entry prompt is used by deleteCoverageEntries.
     */
    private static final String DELETING_MATCH_TOKEN_PROMPT = "This resource and all its associated coverage will be deleted from the coverage database."; //$NON-NLS-1$
    private static final String DELETING_MULTI_MATCH_TOKEN_PROMPT = "These resources and all their associated coverage will be deleted from the coverage database."; //$NON-NLS-1$
    private static final String DELETING_MATCH_ENTRIES_PROMPT = "The selected entries will be deleted"; //$NON-NLS-1$
    private static final String DELETING_MATCH_DETAIL_PROMPT = "The selected entries will be deleted!"; //$NON-NLS-1$

    /**
     * SAVE_FAILED_PROMPT is shown by doSave when saveActiveFields reports failure;
     * DELETE_FAILED_PROMPT follows any failed resource deletion or any entry that could not be
     * removed.
     */
    private static final String SAVE_FAILED_PROMPT = "The save operation could not be performed.  Please try again later.  Contact Northwind Software if the problem persists."; //$NON-NLS-1$
    private static final String DELETE_FAILED_PROMPT = "The delete operation could not be successfully performed.  Please try again later.  Contact Northwind Software if the problem persists."; //$NON-NLS-1$
    private static final String[] DATA_LOADING = {"Please wait while the data is loaded."}; //$NON-NLS-1$

    private static final String IN_PROGRESS = "In Progress"; //$NON-NLS-1$

    /**
     * When true, prints the names of deleted resources and how many entries a load brought in and
     * how long it took.
     */
    private boolean debug = false;



    // The current provider whose coverage is being displayed
    public Provider m_CurrentProvider;
    /**
     * Text of the last resource node that was clicked or displayed. treeNodesChanged uses it as
     * the old name during a rename, because by then the edited node already holds the new text.
     */
    private String m_sCurrentNode;

    // Map of Provider objects keyed by coverage name
    private Map<String, Provider> m_mProviders = new HashMap<>();

    // An object encapsulating the user that is currently logged in.
    private user m_CurrentUser;

    // No rights by default
    private int m_nUserPerms = NOREAD_NOWRITE;

    /**
     * The node popup is rebuilt on every right-click so its items copy the current enabled state;
     * the entry popup is built once, so its set of items is fixed by the permissions at the first
     * right-click.
     */
    private JPopupMenu m_NodeEditPopup = null;
    private JPopupMenu m_EntryEditPopup = null;

    private String m_sProvider;

    private JSplitPane m_MainPane;          // Main pane, containing treeview on left and coverage display on right
    private JPanel m_TreePanel;             // Panel containing coverage database name and coverage names
    /**
     * Which view the right side shows; reset to SHOW_ENTRIES_MODE whenever a provider is displayed
     * or closed.
     */
    private int m_nMode = SHOW_ENTRIES_MODE; // SHOW_ENTRIES_MODE by default

    // Actions
    private iiiactionmanager m_ActionManager;
    /**
     * Created in setupActions. Each one resets the event source to itself and forwards to
     * actionPerformed, which tells them apart by identity.
     */
    private NamedAction m_CloseAction;
    private NamedAction m_WebbridgeEditAction;
    private NamedAction m_EditDetailsAction;
    private NamedAction m_NewRowAction;
    private NamedAction m_SaveAction;
    private NamedAction m_DeleteAction;
    private NamedAction m_PrintAction;
    private NamedAction m_RenameResourceAction;
    private NamedAction m_EditCoverageProtectionAction;
    private NamedAction m_DeleteResourceAction;
    /**
     * Stays null unless the has_dumpcoverage option is set; code tests for null before using it.
     */
    private DumpCoverageAction m_dumpCoverageAction;

    /**
     * Supplies the display text for labels, prompts and column headers through getString.
     */
    private milstring m_String;

    /**
     * Replaced with a new tree by buildTokenTree on each requestFocus; m_TokenTreeModel is
     * replaced with it.
     */
    private JTree m_TokenTree;

    private DefaultTreeModel m_TokenTreeModel;


    /**
     * Null until requestFocus connects and again after quit; buildTreeModel and quit use null to
     * mean the panel has no connection.
     */
    private MatchDataProxy m_MatchDataProxy; // Database coverage handler used for browsing the coverage db.


    // Next and Prev page buttons used in getNextPage/getPrevPage

    private JButton m_NextPageButton;
    /**
     * Created only when not on the web skin, so any code that touches them checks for null first.
     */
    private JButton m_PrevPageButton;



    /**
     * The first switches the whole right side, the second switches between the entry table with
     * its paging controls and an empty panel.
     */
    private CardLayout m_RightPanelCardLayout;
    private CardLayout m_CoverageEntryTableCardLayout;

    private JPanel m_RightPanel; // Panel containing field edit panel and coverage entry table panel

    private JPanel m_EntryTablePanel;
    private JSplitPane m_EntryPanel; // Panel for coverage entry field selection mechanism
    private JPanel m_BlankPanel; // Empty panel

    private JButton m_RightArrowButton;
    private JButton m_LeftArrowButton;
    /**
     * Left list holds available field names, right list the displayed ones; the order of the right
     * list is the order of the data columns in the table.
     */
    private JList m_LeftFieldList;
    private JList m_RightFieldList;
    private JLabel m_AvailableLabel;
    private JLabel m_DisplayLabel;

    /**
     * Rebuilt content on every load: loadCoverageTable gives it a new model each time rows are
     * present.
     */
    private CoverageEntryTable m_CoverageEntryTable;
    private JPanel m_CoverageEntryTablePanel;     // Panel housing coverage entry table and paging panel





    /**
     * Feature flags from the constructor; m_bHasErmConsort or m_bHasWbConsort switches on the
     * consortium database checks in requestFocus, setAuthorization and setupMatchDataProxy.
     */
    private boolean m_bHasWebbridge = false;
    private boolean m_bHasErmConsort = false;
    private boolean m_bHasWbConsort = false;
    private boolean m_bHasDumpCoverage = false;

    private boolean m_bThreadInterrupt;


    private static final String EO_HAS_WBLR = "has_wblr"; //$NON-NLS-1$
    /**
     * With m_bEoHasPpro, these select the admin action label in setupActions and make
     * launchBrowser open the admin application on m_sAdminAppHost instead of the edit page on the
     * server.
     */
    private boolean m_bEoHasWblr = false;

    private static final String EO_HAS_PPRO = "has_ppro"; //$NON-NLS-1$
    private boolean m_bEoHasPpro = false;

    private static final String EO_ADMINAPP_HOST = "adminapp_host"; //$NON-NLS-1$
    private String m_sAdminAppHost = ""; //$NON-NLS-1$


    /**
     * Internal field names kept in the same positions as the translated headers built in
     * loadCoverageTable, so a column index maps to the field that the database sort needs.
     */
    private Vector<String> m_TableColumnFieldList = new Vector<String>(); // table column internal field name

    /**
     * Column that was sorted before the latest database re-sort; loadCoverageTable compares it
     * with the table's sortedColumn to decide the sort direction handed to the model. -1 means
     * none yet.
     */
    private int lastSortedColumn = -1;
    /**
     * A PagingPanel on the web skin, otherwise a plain JPanel with the Previous and Next buttons;
     * loadCoverageTable casts it to PagingPanel only on the web skin.
     */
    private JPanel pagingPanel;

    /**
     * Public constructor to create MatchEditPanel.
     */
    public MatchEditPanel()
    {

        // set for Arabic and Hebrew
        computil.applyComponentOrientation(this);

        // has_webbridge counts as on for any value other than "false", while has_wblr and has_ppro
        // below need exactly "true"; for a value of "yes" the first flag is on and the other two
        // stay off.
        m_bHasWebbridge = !EOFactory.getEO(HAS_WEBBRIDGE, "b", "false").equals("false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        m_bHasErmConsort = EOFactory.getEOBoolean(HAS_ERMCONSORT, false);
        m_bHasWbConsort =  EOFactory.getEOBoolean(HAS_WBCONSORT, false);
        m_bHasDumpCoverage = EOFactory.getEOBoolean("has_dumpcoverage", false); //$NON-NLS-1$

        m_bEoHasWblr = EOFactory.getEO(EO_HAS_WBLR, "b", "false").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        m_bEoHasPpro = EOFactory.getEO(EO_HAS_PPRO, "b", "false").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Host for the admin application URL built by launchBrowser; defaults to an empty string.
        m_sAdminAppHost = EOFactory.getEO(EO_ADMINAPP_HOST, "s", ""); //$NON-NLS-1$

        m_String = milstring.getInstance();

        // Runs after the flags are read. No proxy exists yet, so the tree built here has only the
        // root node until requestFocus connects.
        initializeGUI();
    }


    /**
     * Provides the current match Provider that is being displayed
     * @return The current match Provider
     */
    public Provider getCurrentProvider()
    {
        return m_CurrentProvider;
    }

    /**
     * Lays out a split pane with the tree panel on one side and the card-based right panel on the
     * other; the side depends on component orientation.
     */
    private void initializeGUI()
    {
        setLayout(new BorderLayout());

        m_MainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        m_MainPane.setOneTouchExpandable(true);

        m_TreePanel = buildTreePanel();
        m_TreePanel.setBackground(Color.WHITE);

        // setup the right panel
        m_RightPanel = new JPanel();
        computil.applyComponentOrientation(m_RightPanel);
        m_RightPanelCardLayout = new CardLayout();
        m_RightPanel.setLayout(m_RightPanelCardLayout);

        // The entry panel is built before the card is shown, and building it creates the table and
        // paging controls that later code relies on.
        m_EntryPanel = buildEntryPanel();
        m_BlankPanel = new JPanel();

        // Add right side panels to card layout that determines appearance
        // of right panel.  Use entry table panel by default.
        m_RightPanel.add(m_EntryPanel, ENTRYPANEL);
        m_nMode = SHOW_ENTRIES_MODE;
        m_RightPanelCardLayout.show(m_RightPanel, ENTRYPANEL);

        // Left-to-right puts the scrolled tree on the left with the divider 200 pixels in;
        // right-to-left swaps the two components and puts the divider 800 pixels in so the tree
        // sits on the right.
        boolean l2r = computil.isLeftToRight(this);
        if(l2r)
        {
            m_MainPane.setLeftComponent(new JScrollPane(m_TreePanel));
            m_MainPane.setRightComponent(m_RightPanel);
            m_MainPane.setDividerLocation(200);
        }
        else
        {
            m_MainPane.setRightComponent(new JScrollPane(m_TreePanel));
            m_MainPane.setLeftComponent(m_RightPanel);
            m_MainPane.setDividerLocation(800);
        }

        add(m_MainPane);
    }

    /**
     * Builds up the panel used to allow users to select filtered data.
     * @return The panel containing a widgets and table components needed for field selection
     */
    private JSplitPane buildEntryPanel()
    {
        // The top half holds the two field lists and the arrow buttons, the bottom half the
        // coverage table cards; divider size 1 is replaced with 10 once both halves are added.
        JSplitPane entryPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        entryPanel.setDividerSize(1);

        // Build up left JList that shows available match stat fields
        DefaultListModel leftFieldListModel =  new DefaultListModel();
        m_LeftFieldList = new JList(leftFieldListModel);
        m_LeftFieldList.setFixedCellWidth(150);
        m_LeftFieldList.setVisibleRowCount(4);
        // Double-clicking either list moves its selected names to the other list through
        // FieldListMouseListener.
        m_LeftFieldList.addMouseListener(new FieldListMouseListener());

        // Build up right JList that shows displayed match stat fields
        DefaultListModel rightFieldListModel =  new DefaultListModel();
        m_RightFieldList = new JList(rightFieldListModel);
        m_RightFieldList.setFixedCellWidth(150);
        m_RightFieldList.setVisibleRowCount(4);
        m_RightFieldList.addMouseListener(new FieldListMouseListener());

        // Build up labels for above two lists
        m_AvailableLabel = computil.getJLabel("Available Values:"); //$NON-NLS-1$
        m_DisplayLabel = computil.getJLabel("Display Values:"); //$NON-NLS-1$

        // Build up arrow buttons for movement of items from one list to another list.
        JPanel arrowButtonPanel = new JPanel();
        // Two rows, one for each arrow, with 2 pixels between them; each button sits in its own
        // JPanel so it keeps its preferred size instead of filling the grid cell.
        GridLayout gridLayout = new GridLayout(2,1,2,2);
        arrowButtonPanel.setLayout(gridLayout);

        ImageIcon leftArrow = computil.getLeftArrow();
        ImageIcon rightArrow = computil.getRightArrow();

        m_LeftArrowButton = new JButton();
        m_RightArrowButton = new JButton();

        m_LeftArrowButton.setIcon(leftArrow);
        m_RightArrowButton.setIcon(rightArrow);

        // Both arrow buttons report to actionPerformed, which maps the left arrow to RIGHT_TO_LEFT
        // and the right arrow to LEFT_TO_RIGHT.
        m_LeftArrowButton.addActionListener(this);
        m_RightArrowButton.addActionListener(this);

        JPanel rightArrowPanel = new JPanel();
        rightArrowPanel.add(m_RightArrowButton);
        arrowButtonPanel.add(rightArrowPanel);

        JPanel leftArrowPanel = new JPanel();
        leftArrowPanel.add(m_LeftArrowButton);
        arrowButtonPanel.add(leftArrowPanel);

        // Build up the top panel and add right, middle, and left panels.
        JPanel topPanel = new JPanel();

        // For Arabic/Hebrew
        computil.applyComponentOrientation(topPanel);

        // One constraints object is reused for every cell; addUsingGridBagLayout overwrites only
        // the grid position and span, so fill, anchor and weights are shared by all the components
        // below.
        GridBagLayout gbl = new GridBagLayout();
        topPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        JPanel availablePanel = new JPanel();
        availablePanel.add(m_AvailableLabel);

        // Grid: column 0 holds the Available label in row 0 and its list across rows 1 and 2,
        // column 1 the arrows across rows 1 and 2, column 2 the Display label and its list the
        // same way.
        addUsingGridBagLayout(topPanel, availablePanel, gbc, 0, 0, 1, 1);

        JScrollPane scrollPanel1 = new JScrollPane(m_LeftFieldList);
        scrollPanel1.setMinimumSize( new Dimension( 100, 40 ) );
        addUsingGridBagLayout(topPanel, scrollPanel1, gbc, 0, 1, 1, 2);

        addUsingGridBagLayout(topPanel, arrowButtonPanel, gbc, 1, 1, 1, 2);

        JPanel displayPanel = new JPanel();
        displayPanel.add(m_DisplayLabel);

        addUsingGridBagLayout(topPanel, displayPanel, gbc, 2, 0, 1, 1);

        JScrollPane scrollPanel2 = new JScrollPane(m_RightFieldList);
        scrollPanel2.setMinimumSize( new Dimension( 100, 40 ) );
        addUsingGridBagLayout(topPanel, scrollPanel2, gbc, 2, 1,1, 2);

        m_CoverageEntryTablePanel = buildCoverageEntryTablePanel();



        entryPanel.setTopComponent(topPanel);
        entryPanel.setBottomComponent(m_CoverageEntryTablePanel);
        // Leaves 117 pixels for the field lists above the table.
        entryPanel.setDividerLocation(117);
        entryPanel.setDividerSize(10);

        return entryPanel;
    }

    /**
     * Fills the available and displayed field lists for the given provider.
     * @param provider
     */
    private void populateColumnLists(Provider provider)
    {
        // Resets both lists each time a provider is displayed, so a column choice made for one
        // resource does not carry over to the next.
        DefaultListModel leftFieldListModel = (DefaultListModel) m_LeftFieldList.getModel();
        DefaultListModel rightFieldListModel = (DefaultListModel) m_RightFieldList.getModel();

        leftFieldListModel.clear();
        rightFieldListModel.clear();

        // The six built-in optional fields start out available but hidden.
        leftFieldListModel.addElement(CoverageColumn.URL.toString());
        leftFieldListModel.addElement(CoverageColumn.EMBARGO.toString());
        leftFieldListModel.addElement(CoverageColumn.ISBN.toString());
        leftFieldListModel.addElement(CoverageColumn.EISSN.toString());
        leftFieldListModel.addElement(CoverageColumn.PUBLIC_NOTE.toString());
        leftFieldListModel.addElement(CoverageColumn.ALT_LOOKUP.toString());

        String sUserField = null;

        // show existing user fields
        sUserField = provider.mapUserField(CoverageColumn.USER1.toString());
        // mapUserField returns null for a user field the provider does not use; only mapped names
        // are offered, so between zero and four user fields are added.
        if (sUserField != null) {
            leftFieldListModel.addElement(sUserField);
        }

        sUserField = provider.mapUserField(CoverageColumn.USER2.toString());
        if (sUserField != null) {
            leftFieldListModel.addElement(sUserField);
        }

        sUserField = provider.mapUserField(CoverageColumn.USER3.toString());
        if (sUserField != null) {
            leftFieldListModel.addElement(sUserField);
        }

        sUserField = provider.mapUserField(CoverageColumn.USER4.toString());
        if (sUserField != null) {
            leftFieldListModel.addElement(sUserField);
        }

        // The four default columns; with the three fixed columns and the load time column the
        // table opens with eight columns.
        rightFieldListModel.addElement(CoverageColumn.TITLE.toString());
        rightFieldListModel.addElement(CoverageColumn.ISSN.toString());
        rightFieldListModel.addElement(CoverageColumn.START_DATE.toString());
        rightFieldListModel.addElement(CoverageColumn.END_DATE.toString());

        // Needs setupActions to have run. Delete starts disabled because no row is selected yet,
        // New depends on write rights, and Close is enabled because a resource is open.
        m_DeleteAction.setEnabled(false);
        m_NewRowAction.setEnabled(m_nUserPerms == READ_WRITE);
        m_CloseAction.setEnabled(true);
    }

    /**
     * Wraps the table and the paging controls in a card panel that starts on the blank card;
     * displayCoveragePanel and loadCoverageTable flip it to the table card.
     */
    private JPanel buildCoverageEntryTablePanel()
    {
        // create the table that shows digested coverage
        m_CoverageEntryTable = buildCoverageEntryTable();
        JScrollPane scrollPane = new JScrollPane(m_CoverageEntryTable);

        // The table must already exist because on the web skin createPagingPanel reads its model.
        pagingPanel = createPagingPanel();

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(scrollPane, "Center");
        mainPanel.add(pagingPanel, "South");

        // CardLayout to decide whether to show the table with paging panel or a blank panel
        m_CoverageEntryTableCardLayout = new CardLayout();

        JPanel coverageEntryTablePanel = new JPanel();
        coverageEntryTablePanel.setLayout(m_CoverageEntryTableCardLayout);

        coverageEntryTablePanel.add(mainPanel, COVERAGEENTRYTABLEPANE);
        coverageEntryTablePanel.add(new JPanel(), BLANKPANEL);

        // Chose to show blank panel first
        m_CoverageEntryTableCardLayout.show(coverageEntryTablePanel, BLANKPANEL);

        return coverageEntryTablePanel;
    }

    /**
     * On the web skin the paging panel is bound to the table's model and paging is switched on in
     * that model; otherwise two buttons are made and routed through actionPerformed.
     */
    private JPanel createPagingPanel()
    {
        JPanel pagingPanel;
        if (AppContext.isWebSkin()) // web skin uses the paging panel
        {
            CoverageEntryTableModel model = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();
            pagingPanel = new PagingPanel(model);
            model.enablePaging();
        }
        else        // otherwise use Next/Prev Page buttons
        {
            m_PrevPageButton = new JButton(m_String.getString("Previous Page")); //$NON-NLS-1$
            m_NextPageButton = new JButton(m_String.getString("Next Page")); //$NON-NLS-1$
            m_PrevPageButton.addActionListener(this);
            m_NextPageButton.addActionListener(this);

            pagingPanel = new JPanel();

            pagingPanel.add(m_PrevPageButton);
            pagingPanel.add(m_NextPageButton);
        }
        return pagingPanel;
    }

    /**
     * The initial model has only the hidden ID, number, Active and load time headers and no rows;
     * loadCoverageTable replaces it with a full model.
     */
    private CoverageEntryTable buildCoverageEntryTable()
    {
        Vector columns = new Vector();
        columns.add(CoverageEntryTable.HIDDEN_COLUMN_HEADER);
        columns.add(CoverageEntryTable.NUMBER_COLUMN_HEADER);
        columns.add(CoverageEntryTable.ACTIVE_COLUMN_HEADER);
        columns.add(CoverageEntryTable.UPDATE_TIME_HEADER);

        CoverageEntryTable coverageEntryTable = new CoverageEntryTable(new CoverageEntryTableModel(columns));
        // The custom UI strips the default selection and property listeners and installs its own
        // mouse handler, so row selection and Active toggling are handled by this panel's code.
        coverageEntryTable.setUI(new BasicMatchTableUI());
        coverageEntryTable.setRowSelectionAllowed(true);
        coverageEntryTable.enableThisTooltips(true);
        // The table listens to its own focus so focusGained can enable Edit for a single selected
        // row.
        coverageEntryTable.addFocusListener(coverageEntryTable);
        return coverageEntryTable;
    }


    /**
     * Holds the token tree; requestFocus later swaps the tree inside this panel for a freshly
     * built one.
     */
    private JPanel buildTreePanel()
    {
        JPanel treePanel = new JPanel();
        // for Arabic/Hebrew
        computil.applyComponentOrientation(treePanel);
        m_TokenTree = buildTokenTree();
        treePanel.add(m_TokenTree);
        return treePanel;
    }

    /**
     * Create a JTree with all default settings for MatchEditPanel and returned the
     * resulting JTree.
     *
     * On the web skin, tree cells are widened to fit longer resource names.
     *
     * @return The newly created JTree component used to display match token
     *
     * @see #MATCH_TOKEN_TREE_ROOT_NODE
     */

    private JTree buildTokenTree()
    {
        // Also stores the model and tree in the fields, so callers of buildTokenTree replace the
        // panel's tree as a side effect.
        m_TokenTreeModel = buildTreeModel();

        m_TokenTree = new JTree(m_TokenTreeModel);
        if (AppContext.isWebSkin())
        {
            m_TokenTree.setCellRenderer(new DefaultTreeCellRenderer()
            {
                @Override
                public Dimension getPreferredSize()
                {
                    Dimension size = super.getPreferredSize();
                    size.width += 100;                                  // width of some of the titles of the resources.
                    return size;
                }
            });
        }
        // Sets editability from the permissions known when the tree is built; setAuthorization,
        // which requestFocus calls afterwards, sets it again from the current user's rights.
        if (m_nUserPerms == READ_WRITE)
        {
            m_TokenTree.setEditable(true);
        }
        else
        {
            m_TokenTree.setEditable(false);
        }

        m_TokenTree.setInvokesStopCellEditing(true); // ends the edit of a cell when the edit is interrupted, so another row can be selected

        // A single listener object handles model changes (renames), mouse clicks and key presses
        // on the tree.
        MatchTokenTreeListener treeListener = new MatchTokenTreeListener();

        m_TokenTreeModel.addTreeModelListener(treeListener);                             // so nodes can be renamed
        m_TokenTree.addMouseListener(treeListener);                                      // for mouse operations
        m_TokenTree.addKeyListener(treeListener);                                        // for key operations
        return m_TokenTree;
    }

    /**
     * Define the underlying data for the JTree using match token name data
     * returned from the database.
     *
     * @return The default tree model constructed from data provided from
     * the database.
     *
     * @see #MATCH_TOKEN_TREE_ROOT_NODE
     */
    private DefaultTreeModel buildTreeModel()
    {
        // Without a connection the tree shows only the root node; this is the case for the tree
        // built by the constructor.
        if (m_MatchDataProxy == null)
        {
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(MATCH_TOKEN_TREE_ROOT_NODE);
            return new DefaultTreeModel(rootNode);
        }

        // Calling getMatchTokens also replaces m_mProviders, so the tree nodes and the provider
        // map come from the same load.
        List m_MatchTokens = getMatchTokens();

        Collator comparer = Collator.getInstance();
        comparer.setStrength(Collator.PRIMARY);                 // Ignore case and accents on the sorted names
        // PRIMARY strength compares base letters only, so "alpha" sorts before "Zeta" rather than
        // after all capitalised names.
        Collections.sort(m_MatchTokens, comparer);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(MATCH_TOKEN_TREE_ROOT_NODE);
        ListIterator iter = m_MatchTokens.listIterator();

        while (iter.hasNext())
        {
            String matchToken = (String) iter.next();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(matchToken);
            rootNode.add(node);
        }

        return new DefaultTreeModel(rootNode);
    }

    /**
     * Retrieve a list of match tokens from the database.
     *
     * @return A list of strings representing match tokens in the database.
     */
    private List<String> getMatchTokens()
    {
        // The node texts in the tree are the keys of this map, which is why clicks and renames can
        // look up a Provider by the node's text.
        m_mProviders = m_MatchDataProxy.initializeProviders();
        return new ArrayList<>(m_mProviders.keySet());
    }

    /**
     * Called by Provider when the coverage data is locked by another application: tells the user
     * and leaves the panel read-only, so nothing more is written.
     */
    void handleLockError()
    {
        // The message is printed to standard error and shown in a modal error box before rights
        // are lowered.
        String errorMessage = m_String.getString("Coverage data locked by another application."); //$NON-NLS-1$
        System.err.println(errorMessage);
        milmsgbox m = new milmsgbox(ERROR);
        m.addMessage(errorMessage);
        m.showDialog(this);

        // Lowering m_nUserPerms makes insertNewCoverage, sortTable, toggling and the tree handlers
        // refuse edits; setAuthorization recomputes the level from the user's rights, so the next
        // requestFocus can lift it again.
        m_nUserPerms = READ_ONLY;
        m_NewRowAction.setEnabled(false);
        m_SaveAction.setEnabled(false);
        m_DeleteAction.setEnabled(false);
        m_RenameResourceAction.setEnabled(false);
        m_DeleteResourceAction.setEnabled(false);
        m_EditCoverageProtectionAction.setEnabled(false);
    }

    /**
     * Accessor method to allow external Java classes to access this class.
     *
     * @return This panel.
     */
    public iiipanel getPanel()
    {
        return this;
    }

    /**
     * Closes up the runtime environment by shutting down the database connection
     * gracefully
     */
    public void quit()
    {
        // If proxy doesn't exist, this means the panel has never been used
        if (m_MatchDataProxy == null)
        {
            // No proxy means requestFocus never connected or quit already ran, so there is nothing
            // to close.
            return;
        }

        // Cleanup the environment
        closeCoverageEntryPanel(true);
        m_TokenTree.clearSelection();

        // The panel is closed before the connection, so the save prompt in closeCoverageEntryPanel
        // can still write through the provider. A failed close is only printed.
        try
        {
            m_MatchDataProxy.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Clearing the field makes a second quit return early and forces the next requestFocus to
        // build a new proxy.
        m_MatchDataProxy = null;
    }

    /**
     *  Sets up the environment when displaying the MatchEditPanel.  In particular, it
     *  loads the tree model up with match token data.
     */
    @Override
    public void requestFocus()
    {
        // Do setup for multiple consortium database

        String db = null;
        // With consortium databases the login's ERM_DB option names the institution; "none" stops
        // setup, and setAuthorization then runs so the tree and controls reflect the user's rights
        // even though nothing is loaded.
        if (m_bHasErmConsort || m_bHasWbConsort)
        {
            loginOptions managerOpts = optionscache.getInstance();
            db = managerOpts.getValue(OptionKey.ERM_DB);

            if (db.equals("none")) //$NON-NLS-1$
            {
                String errMsg = "There is no institution associated with this login"; //$NON-NLS-1$
                milmsgbox m = new milmsgbox(ERROR);

                System.err.println(errMsg);
                m.addMessage(errMsg);
                m.showDialog(this);

                setAuthorization();
                return;
            }
        }

        // Returns null when the login has no institution or the proxy could not be built; an
        // invalid connection is treated the same way below.
        m_MatchDataProxy = setupMatchDataProxy();

        // If new proxy is null, unable to connect to database at current settings
        if ((m_MatchDataProxy == null)
                || !m_MatchDataProxy.isConnectionValid())
        {
            String errMsg = "Unable to connect to database server"; //$NON-NLS-1$
            milmsgbox m = new milmsgbox(ERROR);

            System.err.println(errMsg);
            m.addMessage(errMsg);
            m.showDialog(this);

            return;
        }

        // Blow away old tree and create a new one
        m_TreePanel.remove(m_TokenTree);
        // The old tree is removed and a new one built from the database, which also reloads
        // m_mProviders.
        m_TreePanel.add(buildTokenTree());

        // Re-creates the actions with the manager stored by an earlier setupActions call, so that
        // call must have happened before the panel gets focus.
        setupActions(m_ActionManager);
        // Clears the table without the save prompt, since the providers were just reloaded and the
        // new actions start disabled.
        closeCoverageEntryPanel(false);
        m_TokenTree.clearSelection();

        // Runs last so the permission level is applied to the tree that was just built.
        setAuthorization();
    }

    /**
     * Disables the appropriate actions for deleting, saving, and renaming
     * CoverageProviders/MatchToken.
     */
    private void disableItemActions()
    {
        // Used when a click leaves no tree node selected; the tree also stops being editable so no
        // rename can start.
        m_SaveAction.setEnabled(false);
        m_DeleteAction.setEnabled(false);
        m_NewRowAction.setEnabled(false);
        m_DeleteResourceAction.setEnabled(false);
        m_RenameResourceAction.setEnabled(false);
        m_EditCoverageProtectionAction.setEnabled(false);
        m_TokenTree.setEditable(false);
    }

    /**
     * Using external security checks, determines whether the currently
     * logged in user has the rights to edit coverage.
     */
    @Override
    public void setAuthorization()
    {
        // Two separate authorization checks set bEdit and bView, and the table below turns them
        // into m_nUserPerms.
        user m_CurrentUser = user.getCurrentUser();

        boolean bEdit = m_CurrentUser.hasAuthorization(555);
        boolean bView = m_CurrentUser.hasAuthorization(557);

        // Edit right gives READ_WRITE with or without view right, view alone gives READ_ONLY,
        // neither gives NOREAD_NOWRITE.
        if (bEdit && bView)
        {
            m_nUserPerms = READ_WRITE;
        }
        else if (bEdit && !bView)
        {
            // ignore potential configuration error
            // (e.g., Write access but no Read access)
            // allow read/write access in this case
            m_nUserPerms = READ_WRITE;
        }
        else if (!bEdit && bView)
        {
            m_nUserPerms = READ_ONLY;
        }
        else
        {
            m_nUserPerms = NOREAD_NOWRITE;
        }

        // For consortium setups a login whose ERM_DB is "none" and which is not a consortium
        // database loses all rights, whatever its authorizations.
        if (m_bHasErmConsort || m_bHasWbConsort)
        {
            String dbNode = optionscache.getInstance().getValue(OptionKey.ERM_DB);
            String sCovdbEnvVar = new envvariables().getCovDBName();
            // no rights when no institution is associated with the login
            if (!ERMConsortSQLUtil.isConsortiumDB(dbNode, DataSourceSupplier.get().dataSourceFor(sCovdbEnvVar)))
            {
                if (dbNode.equals("none")) //$NON-NLS-1$
                {
                    m_nUserPerms = NOREAD_NOWRITE;
                }
            }
        }

        m_TokenTree.setBackground(Color.white); // after authorizing set to normal color

        // Without rights the lists' labels and arrows are disabled and the tree is collapsed to
        // its root and disabled; any other level enables them and expands the root.
        if(m_nUserPerms == NOREAD_NOWRITE)
        {
            m_AvailableLabel.setEnabled(false);
            m_DisplayLabel.setEnabled(false);

            m_LeftArrowButton.setEnabled(false);
            m_RightArrowButton.setEnabled(false);

            m_TokenTree.collapseRow(0);
            m_TokenTree.setEditable(false);
            m_TokenTree.setEnabled(false);
        }
        else
        {
            m_AvailableLabel.setEnabled(true);
            m_DisplayLabel.setEnabled(true);

            m_LeftArrowButton.setEnabled(true);
            m_RightArrowButton.setEnabled(true);
            m_TokenTree.expandRow(0);
            m_TokenTree.setEditable(true);
            m_TokenTree.setEnabled(true);
        }

        // The export action follows its own authorization check, so it is refreshed here whenever
        // rights are recomputed.
        if (m_dumpCoverageAction != null)
        {
            m_dumpCoverageAction.updateEnabled();
        }
    }

    /**
     * Declares and sets up the actions used within this class.
     * @param actionMgr Action manager that manages Actions
     */
    @Override
    public void setupActions(iiiactionmanager actionMgr)
    {
        // Stores the manager for later calls from requestFocus, then builds every action anew.
        m_ActionManager = actionMgr;

        // The admin action exists only when one of these three options is on; removeActions and
        // actionPerformed rely on the same condition.
        if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr)
        {
            String sName;
            String sShortName;
            String sDesc;

            // Label choice: both options give the combined label, has_ppro alone or has_wblr alone
            // give their own label, and has_webbridge alone gives the plain edit label.
            if (m_bEoHasPpro && m_bEoHasWblr)
            {
                sName = "PathPro/&WBLR Edit"; //$NON-NLS-1$
                sShortName = "PP/WB Edit"; //$NON-NLS-1$
                sDesc = "PathPro/WBLR Edit"; //$NON-NLS-1$
            }
            else if (m_bEoHasPpro)
            {
                sName = "&PathfinderPro Edit"; //$NON-NLS-1$
                sShortName = "PPro Edit"; //$NON-NLS-1$
                sDesc = "PathfinderPro Edit"; //$NON-NLS-1$
            }
            else if (m_bEoHasWblr)
            {
                sName = "&Webbridge LR Edit"; //$NON-NLS-1$
                sShortName = "WBLR Edit"; //$NON-NLS-1$
                sDesc = "WebBridge LR Edit"; //$NON-NLS-1$
            }
            else
            {
                sName = "&Webbridge Edit"; //$NON-NLS-1$
                sShortName = "WB Edit"; //$NON-NLS-1$
                sDesc = "WebBridge Edit"; //$NON-NLS-1$
            }

            // Setting the source to the action itself lets actionPerformed compare e.getSource()
            // with the action fields, whichever menu item or button fired it.
            m_WebbridgeEditAction = new iiiaction("WB Edit", sName, sShortName, sDesc, "pathfinder.png") //$NON-NLS-1$ //$NON-NLS-2$
                                                    {
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            e.setSource(this);
                                                            ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                                        }
                                                    };
        }

        m_EditDetailsAction = new iiiaction("EditRecord", "&Edit", "Edit", "Edit", "edit.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                                    {
                                        public void actionPerformed(ActionEvent e)
                                        {
                                            e.setSource(this);
                                            ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                        }
                                    };

        m_NewRowAction = new iiiaction("NewRecord", "&New", "New", "New", "add_record.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                                 {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                         e.setSource(this);
                                         ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                     }
                                 };

        m_SaveAction = new iiiaction("Save", "&Save", "Save", "Save", "save_changes.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                               {
                                   public void actionPerformed(ActionEvent e)
                                   {
                                       e.setSource(this);
                                       ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                   }
                               };

        m_DeleteAction = new iiiaction("DeleteRecord", "&Delete Title", "Delete Title", "Delete Title", "delete.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        e.setSource(this);
                                        ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                    }
                                };

        m_CloseAction = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        {
                                public void actionPerformed(ActionEvent e)
                                {
                                    e.setSource(this);
                                    ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                }
                            };

        // Deleting a resource removes the provider and all its coverage; actionPerformed sends
        // this to deleteProvider.
        m_DeleteResourceAction = new iiiaction("DeleteResource", "De&lete Resource", "Delete Resource", "Delete Resource", "delete_reource.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                e.setSource(this);
                ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
            }
        };

        m_RenameResourceAction = new iiiaction("RenameResource", "&Rename Resource", "Rename Resource", "Rename Resource", "rename_stats_file.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        e.setSource(this);
                                        ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                    }
                                };

        m_EditCoverageProtectionAction = new iiiaction("EditFieldProtection", "Ed&it Field Protection", "Edit Field Protection", "Edit Field Protection", "rename_stats_file.png") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                e.setSource(this);
                                                ((MatchEditPanel) MatchEditPanel.this.getPanel()).actionPerformed(e);
                                            }
                                        };

        // updateEnabled reads the current user's rights, so the export action's state does not
        // depend on the disabling below.
        if (m_bHasDumpCoverage)
        {
            m_dumpCoverageAction = new DumpCoverageAction();
            m_dumpCoverageAction.updateEnabled();
        }

        // Setup the toolbar order
        ArrayList<String> aToolbarOrder = new ArrayList<String>();
        // The toolbar shows New, Save, Edit, Delete Resource and Delete Title in this order.
        aToolbarOrder.add(m_NewRowAction.getID());
        aToolbarOrder.add(m_SaveAction.getID());
        aToolbarOrder.add(m_EditDetailsAction.getID());
        aToolbarOrder.add(m_DeleteResourceAction.getID());
        aToolbarOrder.add(m_DeleteAction.getID());

        actionMgr.setToolbarOrder(aToolbarOrder);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_SaveAction, true);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_DeleteAction, true);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_DeleteResourceAction, true);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_RenameResourceAction, false);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditCoverageProtectionAction, false);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_CloseAction, true);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditDetailsAction, true);
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_NewRowAction, true);

        if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr)
        {
            actionMgr.add("&Admin", m_WebbridgeEditAction, true); //$NON-NLS-1$
        }

        if (m_dumpCoverageAction != null)
        {
            actionMgr.add(iiiactionmanager.FILE_MENU, m_dumpCoverageAction, false);
        }

        // Every panel action starts disabled; the tree and table handlers enable them as resources
        // and rows are selected.
        m_EditDetailsAction.setEnabled(false);
        m_NewRowAction.setEnabled(false);
        m_SaveAction.setEnabled(false);
        m_DeleteAction.setEnabled(false);
        m_CloseAction.setEnabled(false);
        m_DeleteResourceAction.setEnabled(false);
        m_RenameResourceAction.setEnabled(false);
        m_EditCoverageProtectionAction.setEnabled(false);
    }

    /**
     * Removes all actions related to this panel from the action manager
     * @param actionMgr Action manager interface
     */
    @Override
    public void removeActions(iiiactionmanager actionMgr)
    {
        // Mirrors the conditions in setupActions, so only actions that were added are removed.
        if (m_bHasWebbridge || m_bEoHasPpro || m_bEoHasWblr)
        {
            actionMgr.remove(m_WebbridgeEditAction);
        }
        actionMgr.remove(m_EditDetailsAction);
        actionMgr.remove(m_NewRowAction);
        actionMgr.remove(m_SaveAction);
        actionMgr.remove(m_DeleteAction);
        actionMgr.remove(m_CloseAction);
        actionMgr.remove(m_DeleteResourceAction);
        actionMgr.remove(m_RenameResourceAction);
        actionMgr.remove(m_EditCoverageProtectionAction);


        if (m_dumpCoverageAction != null)
        {
            actionMgr.remove(m_dumpCoverageAction);
        }

        actionMgr.enableMenu("&Tools", true); //$NON-NLS-1$

    }

    /**
     * Opens the admin/edit web page in a browser.
     */
    private void launchBrowser()
    {
        // Builds the URL from scheme, host, port and path: https with the secure data port when
        // one is present, otherwise http with the data port.
        StringBuffer buf = new StringBuffer();
        AppContext appContext = AppContext.getAppContext();
        String protocol = "http"; //$NON-NLS-1$
        int serverport = appContext.getDataPort();

        if(appContext.getSecureDataPort().isPresent())
        {
            protocol = "https"; //$NON-NLS-1$
            serverport = appContext.getSecureDataPort().get();
        }

        buf.append(protocol + "://"); //$NON-NLS-1$

        // With has_wblr or has_ppro the admin application on m_sAdminAppHost is opened, using the
        // data port chosen above.
        if(m_bEoHasWblr || m_bEoHasPpro) // If has_wblr or has_ppro then launch the admin application
        {
            buf.append(m_sAdminAppHost);
            buf.append(":" + serverport); //$NON-NLS-1$
            buf.append("/sierra/admin"); //$NON-NLS-1$
        }
        else
        {
            // Otherwise the edit page is on the server's address, with the port, if any, taken
            // from the pub_disp_ports option rather than the data port.
            buf.append(appContext.getServerIP());

            String pubDispPorts = EOFactory.getEOString(PUB_DISP_PORTS, ""); //$NON-NLS-1$
            if (pubDispPorts != null)
            {
                StringTokenizer st = new StringTokenizer(pubDispPorts, ","); //$NON-NLS-1$

                while (st.hasMoreTokens())
                {
                    // For "80:public,2082:webbridge management" the second token matches (case is
                    // ignored on the token), its part before the first colon is taken, and ":2082"
                    // is appended. Every matching token appends its port.
                    String token = st.nextToken();

                    if (token.toLowerCase().endsWith(WEBBRIDGE_MANAGEMENT_PORT))
                    {
                        StringTokenizer st2 = new StringTokenizer(token, ":"); //$NON-NLS-1$
                        String port = st2.nextToken();
                        if (port != null)
                        {
                            buf.append(":"); //$NON-NLS-1$
                            buf.append(port);
                        }
                    }
                }
            }

            buf.append("/webbridge/edit/"); //$NON-NLS-1$
        }

        try
        {
            // A failure to open the browser is only printed to standard error.
            BrowserLauncher.openURL(buf.toString());
        }
        catch (IOException exc)
        {
            System.err.println(exc.toString());
        }
    }

    private void close()
    {
        // Close asks about unsaved changes first; clearing the tree selection means the next click
        // starts from no selected resource.
        closeCoverageEntryPanel(true);
        m_TokenTree.clearSelection();
    }

    /**
     * Clears the coverage entry table, field lists and status bar and releases
     * the current provider, optionally offering to save unsaved changes first.
     * @param showMessage
     */
    private void closeCoverageEntryPanel(boolean showMessage)
    {
        // requestFocus passes false to skip the save prompt; close, quit and tree clicks pass true
        // so dirty coverage can be saved before the provider is cleared.
        if(showMessage)
        {
            // Check if there is any unsaved data and notify user of possible consequence
            // Let user decide if they wish to proceed with present action
            if ((m_CurrentProvider != null) && m_CurrentProvider.isDirty())
            {
                milmsgbox dialog = new milmsgbox(milmsgbox.YESORNO_DIALOG);
                dialog.setTitle(m_String.getString(WARNING));
                dialog.addMessage(SAVE_MATCH_DATA_PROMPT);

                Integer result = (Integer) dialog.showDialog(this);

                // A result of 0 saves; any other answer drops the unsaved changes when the
                // provider is cleared below.
                if(result.intValue() == 0)
                {
                    doSave();
                }
            }
        }

        // Clean up table
        m_CoverageEntryTable.clearTable();

        // show Blank panel
        m_CoverageEntryTableCardLayout.show(m_CoverageEntryTablePanel,BLANKPANEL);

        // Disable actions that should be disabled
        m_EditDetailsAction.setEnabled(false);
        m_NewRowAction.setEnabled(false);
        m_SaveAction.setEnabled(false);
        m_CloseAction.setEnabled(false);
        m_DeleteResourceAction.setEnabled(false);
        m_DeleteAction.setEnabled(false);
        m_RenameResourceAction.setEnabled(false);
        m_EditCoverageProtectionAction.setEnabled(false);

        // Clear out list and entry panels
        DefaultListModel listModel = (DefaultListModel) m_RightFieldList.getModel();
        // Both field lists are emptied, so the next display refills them with the defaults.
        listModel.clear();
        listModel = (DefaultListModel) m_LeftFieldList.getModel();
        listModel.clear();

        // clear out statusbar
        statusbar statusBar = statusbar.getStatusBar(this);
        // The status bar shows the resource name, the entry range and the update time of the open
        // resource, so all three trays are emptied.
        statusBar.setStateTray(""); //$NON-NLS-1$
        statusBar.setResultsTray(""); //$NON-NLS-1$
        statusBar.setMessageTray(""); //$NON-NLS-1$

        // Set maintenance panel mode to "show entries" and cardlayout
        m_RightPanelCardLayout.show(m_RightPanel, BLANKPANEL);
        m_nMode = SHOW_ENTRIES_MODE;

        // Clean up the current provider
        if (m_CurrentProvider != null)
        {
            // clear releases the provider's loaded state; with m_CurrentProvider null, later
            // clicks fetch the provider again from m_mProviders.
            m_CurrentProvider.clear();
            m_CurrentProvider = null;
        }
    }

    /**
     * Edits the first selected table row.
     */
    private void viewMatchDetails()
    {
        int row = m_CoverageEntryTable.getSelectedRow();
        viewMatchDetails(row);
    }

    /**
     * Show the CoverageEditDialog for the particular Coverage record
     * that is highlighted in the table.  If the Coverage record
     * is modified the display is reloaded.
     */
    private void viewMatchDetails(int row)
    {
        // -1 means no row is selected.
        if (row == -1)
        {
            return;
        }

        CoverageEntryTableModel model = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();
        // Column 0 of each row holds the coverage's match entry ID as a Long, set by
        // loadCoverageTable.
        Long matchEntryID = model.getMatchEntryID(row);

        if (matchEntryID == null)
        {
            System.err.println("ERROR: match entry ID does not exist");
            return;
        }

        // Pass along the coverage data information to match editing dialog
        Coverage coverage = m_CurrentProvider.getClonedCoverage(matchEntryID);

        //show match edit dialog
        if (CoverageEditDialog.displayCoverageEditDialog(coverage, this, m_CurrentProvider, m_nUserPerms, true))
        {
            // The dialog returns true when the coverage changed; the table is then reloaded and
            // the selected row restored.
            reloadCoverageTable(m_CurrentProvider);
        }
    }

    /**
     * Creates a new record for the currently selected coverage.
     */
    private void insertNewCoverage()
    {
        // Read-only and no-rights users cannot add coverage, even if the New action was triggered.
        if (m_nUserPerms != READ_WRITE)
        {
            return;
        }

        // The new record starts with the provider's update time; it is only added when the dialog
        // returns true, which also triggers the reload.
        Coverage coverage = new Coverage(m_CurrentProvider);
        coverage.setUpdateTime(m_CurrentProvider.getUpdateTime());

        //show match edit dialog
        if (CoverageEditDialog.displayCoverageEditDialog(coverage, this, m_CurrentProvider, m_nUserPerms, false))
        {
            reloadCoverageTable(m_CurrentProvider);
        }
    }

    /**
     * Creates a new MatchDataProxy for the coverage database of the current login.
     * @return The new proxy, or null if it could not be created
     */
    private MatchDataProxy setupMatchDataProxy()
    {
        // Builds a MatchDataProxy on the data source for the coverage database name from
        // envvariables, with a changed name for consortium setups.
        MatchDataProxy proxy;

        String sDatabase = new envvariables().getCovDBName();
        DataSource dataSource = DataSourceSupplier.get().dataSourceFor(sDatabase);

        // For a consortium login that is not itself a consortium database, the name gets the
        // institution appended: cov db "covdb" with ERM_DB "lib2" gives "COVDB_lib2". ERM_DB
        // "none" returns null.
        if (m_bHasErmConsort || m_bHasWbConsort)
        {
            loginOptions managerOpts = optionscache.getInstance();
            String db = managerOpts.getValue(OptionKey.ERM_DB);

            if (!ERMConsortSQLUtil.isConsortiumDB(db, dataSource))
            {
                if (db.equals("none")) //$NON-NLS-1$
                {
                    return null;
                }

                sDatabase = sDatabase.toUpperCase() + "_" + db; //$NON-NLS-1$
            }
        }

        // Create a new proxy that can interact with match db name
        try
        {
            // The new proxy is also stored in m_MatchDataProxy; any exception from building it is
            // shown to the user and null is returned.
            m_MatchDataProxy = new MatchDataProxy(sDatabase, dataSource);
        }
        catch (Exception e)
        {
            milmsgbox m = new milmsgbox(ERROR);
            String errMsg = e.toString();

            System.err.println(errMsg);
            m.addMessage(errMsg);
            m.showDialog(this);

            return null;
        }

        proxy = m_MatchDataProxy;

        return proxy;
    }

    /**
     * Asks for confirmation, then runs the single or multiple deletion inside a ProgressDialog
     * task; the selection count decides both the prompt and the path.
     */
    private void deleteProvider()
    {
        int selectionCount = m_TokenTree.getSelectionCount();

        if (selectionCount <= 0) // when no nodes are selected
        {
            return;
        }

        String sMessage = null;
        if (selectionCount == 1)
        {
            sMessage = m_String.getString(DELETING_MATCH_TOKEN_PROMPT);
        }
        else
        {
            sMessage = m_String.getString(DELETING_MULTI_MATCH_TOKEN_PROMPT);
        }

        if (!milmsgbox.doOkCancel(this, WARNING, sMessage))
        {
            return;
        }

        // The task's getMaximumValue is 10, but the dialog is set to indeterminate so no progress
        // count is shown.
        ProgressDialog.Task task = new ProgressDialog.Task()
        {

            @Override
            public int getMaximumValue()
            {
                return 10;
            }

            @Override
            public Component getComponent()
            {
                Component component = computil.getJLabel("Deleting..."); //$NON-NLS-1$
                return component;
            }

            @Override
            public void doTask()
            {
                // selectionCount is captured when the task is built, so the choice between single
                // and multiple deletion follows the selection at prompt time.
                if (selectionCount == 1)
                {
                    deleteSingleProvider();
                }
                else
                {
                    deleteMultiProvider();
                }
            }
        };

        ProgressDialog dialog = new ProgressDialog(getTopLevelFrame(), "Processing", true);
        dialog.setIndeterminate(true);

        // The dialog is given the task and then getValue is called; the deletion itself happens in
        // the task's doTask.
        dialog.setTask(task);
        dialog.pack();
        dialog.getValue();
    }

    /**
     * Deletes each selected resource except the root; a failure shows a warning for that node and
     * the loop moves on to the next one.
     */
    private void deleteMultiProvider()
    {
        // The paths are read once before the loop because each successful deletion calls close,
        // which clears the tree selection.
        TreePath[] paths = m_TokenTree.getSelectionPaths();

        for (int i = 0; i < paths.length; i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
            if (node != null)
            {
                String sProvider = node.toString();

                if (!sProvider.equals(MATCH_TOKEN_TREE_ROOT_NODE))
                {
                    if (debug)
                    {
                        System.out.println("deleting " + sProvider + " from database"); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    if (sProvider.equals(MATCH_TOKEN_TREE_ROOT_NODE))
                    {
                        return; // cannot delete database node
                    }

                    if (!deleteProviderNode(sProvider, node))
                    {
                        milmsgbox.doWarning(this, ERROR, DELETE_FAILED_PROMPT);
                    }
                    else
                    {
                        // remove provider from the map of loaded providers
                        m_mProviders.remove(sProvider);
                    }
                }
            }
        }
    }

    /**
     * Deletes the last selected resource node; an empty selection or the root node does nothing.
     */
    private void deleteSingleProvider()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_TokenTree.getLastSelectedPathComponent();

        if (node == null)
        {
            return;
        }

        String sProvider = node.toString();

        if (sProvider.equals(MATCH_TOKEN_TREE_ROOT_NODE))
        {
            return; // cannot delete database node
        }

        if (debug)
        {
            System.out.println("deleting " + sProvider + " from database"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (!deleteProviderNode(sProvider, node))
        {
            milmsgbox.doWarning(this, ERROR, DELETE_FAILED_PROMPT);
        }
        else
        {
            // remove provider from the map of loaded providers
            m_mProviders.remove(sProvider);
        }
    }

    /**
     * Removes the named provider from the database and, on success, its node from the tree, then
     * closes the table; returns false when the removal fails.
     */
    private boolean deleteProviderNode(String sProvider, DefaultMutableTreeNode node)
    {
        Provider p = null;

        // If the node is the open resource, its loaded provider is the one removed; otherwise a
        // new Provider is made for the name on the current proxy.
        if ((m_CurrentProvider != null) && m_CurrentProvider.toString().equals(sProvider))
        {
            p = m_CurrentProvider;
        }
        else
        {
            p = new Provider(m_MatchDataProxy, sProvider);
        }

        // On failure the tree is left unchanged and the caller shows the warning.
        if (!p.removeProvider())
        {
            return false;
        }

        DefaultTreeModel treeModel = (DefaultTreeModel) m_TokenTree.getModel();
        treeModel.removeNodeFromParent(node);
        // The open table may belong to the deleted resource, so the panel is closed after the node
        // is gone.
        close();
        return true;
    }

    /**
     * Deletes the selected entries; nothing happens outside SHOW_ENTRIES_MODE.
     */
    public void doDelete()
    {
        if (m_nMode == SHOW_ENTRIES_MODE)
        {
            deleteCoverageEntries();
        }
    }

    public void doSave()
    {
        boolean success = false;
        // Needs an open provider; saveActiveFields writes the provider's changed coverage.
        success = m_CurrentProvider.saveActiveFields();

        if (!success)
        {
            milmsgbox.doWarning(this, ERROR, SAVE_FAILED_PROMPT);
        }
        else
        {
            // Save is disabled only after success; after a failure it stays enabled so the user
            // can retry.
            m_SaveAction.setEnabled(false);
        }
    }

    /**
     * Removes each selected entry through the provider, counting failures and successes, then
     * either drops the whole resource or reloads the table.
     */
    private void deleteCoverageEntries()
    {
        // Use the Provider to delete the match detail entries in the database
        // need to get record ids off from selected row
        int[] selectedRows = m_CoverageEntryTable.getSelectedRows();

        if (selectedRows == null)
        {
            return;
        }

        String message = m_String.getString(DELETING_MATCH_ENTRIES_PROMPT);

        if (!milmsgbox.doOkCancel(this, WARNING, message))
        {
            return;
        }

        boolean result;
        int rowCount = m_CoverageEntryTable.getRowCount();
        // Example: a page shows 25 rows, all 25 are selected and removed, and the resource holds
        // 25 entries in total, so the resource itself goes; if it held 40, only the table is
        // reloaded.
        int totalCount = m_MatchDataProxy.getCoverageCount(m_CurrentProvider.toString());
        int selectedRowCount = selectedRows.length;
        int deletedCount = 0;
        CoverageEntryTableModel model = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();
        int errorCount = 0;

        for (int i = 0; i < selectedRowCount; i++)
        {

            Long matchEntryID = model.getMatchEntryID(selectedRows[i]);

            if (matchEntryID == null)
            {
                System.err.println("matchEntryID is null");
                ++errorCount;
            }
            else
            {
                // A null ID or a failed removal adds to errorCount; the loop still tries the
                // remaining rows.
                result = m_CurrentProvider.removeCoverage(matchEntryID.longValue());

                if (!result)
                {
                    System.err.println("Unable to remove " + matchEntryID);
                    ++errorCount;
                }
                else
                {
                    ++deletedCount;
                }
            }
        }

        // If every row of the resource was selected and each one was removed, the resource token
        // and its tree node are removed too.
        if ((rowCount == selectedRowCount) && (totalCount == selectedRowCount) && (deletedCount == selectedRowCount))
        {
            // The resource token is removed from the database and the selected tree node from the
            // tree, then the panel is closed.
            m_MatchDataProxy.removeMatchToken(m_CurrentProvider.toString());
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_TokenTree.getLastSelectedPathComponent();
            DefaultTreeModel treeModel = (DefaultTreeModel) m_TokenTree.getModel();
            treeModel.removeNodeFromParent(node);
            close();
        }
        else
        {
            // Selection is cleared before the reload so no stale row indexes are restored, then
            // the status bar range is refreshed.
            m_CoverageEntryTable.clearSelection();
            reloadCoverageTable(m_CurrentProvider);
            setStatusBar();
        }

        // No row is selected after either path, so the row actions are disabled.
        m_DeleteAction.setEnabled(false);
        m_EditDetailsAction.setEnabled(false);

        // A single warning is shown however many rows failed.
        if (errorCount > 0)
        {
            milmsgbox.doWarning(this, ERROR, DELETE_FAILED_PROMPT);
        }
    }

    /**
     * retrieve coverage information for a loaded match token
     *
     * @param sProvider
     * @return The provider with its coverage data loaded, or null if unknown
     */
    private Provider getCoverageData(String sProvider)
    {
        // Returns null for a name that is not in m_mProviders.
        Provider p = m_mProviders.get(sProvider);

        if (p == null)
        {
            return null;
        }

        // The provider is loaded with protection ignored, as loadSortedFirstPage also does before
        // reloading.
        p.setIgnoreProtection(true);

        if (AppContext.isWebSkin())
        {
            p.setPageSize(p.getTotalCoverageCount());   // all coverage on one page
        }

        // Loads the first page of coverage into the provider; the table is filled later by
        // loadCoverageTable.
        p.initializeCoverageData();

        return p;
    }

    /**
     * Loads the current coverage data into the coverage entry table.
     * @param provider match provider for particular consortium
     * @return The number of records processed
     */
    public int displayCoveragePanel(Provider provider)
    {
        // The resource is taken from the tree selection, not from the provider argument; no
        // selection or the root node returns 0 without changing the panel.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_TokenTree.getLastSelectedPathComponent();

        if (node == null)
        {
            return 0;
        }

        m_sCurrentNode = node.toString();
        if (m_sCurrentNode.equals(MATCH_TOKEN_TREE_ROOT_NODE))
        {
            return 0;
        }

        // Save starts disabled because nothing has been changed yet in the newly shown data.
        m_SaveAction.setEnabled(false);

        // flip Blank Panel to bring up Coverage Entry Table
        m_CoverageEntryTableCardLayout.show(m_CoverageEntryTablePanel, COVERAGEENTRYTABLEPANE);

        m_nMode = SHOW_ENTRIES_MODE;

        // Reset to the entry panel
        m_RightPanelCardLayout.show(m_RightPanel, ENTRYPANEL);

        // Update the list models
        m_CoverageEntryTable.resetSortInfo();
        // Sort state is reset and the field lists refilled with defaults before the table is
        // loaded, so the table gets the default columns and no sort.
        populateColumnLists(provider);

        // Create the table and load it with the match provider
        // coverage data
        return loadCoverageTable(provider);
    }

    /**
     * Builds a new table model from the provider's current page and returns the number of rows; a
     * null provider returns 0 and leaves the table as it was.
     */
    private int loadCoverageTable(Provider provider)
    {
        if (provider == null)
        {
            return 0;
        }

        DefaultListModel listModel = (DefaultListModel) m_RightFieldList.getModel();

        // Columns header names to be shown at top
        Vector vColumns = new Vector(listModel.size() + 4);

        // Two parallel lists are built: internal field names here and translated headers in
        // vColumns, so that position n in one matches position n in the other.
        m_TableColumnFieldList.clear();
        m_TableColumnFieldList.add(CoverageEntryTable.HIDDEN_COLUMN_HEADER);
        m_TableColumnFieldList.add(CoverageEntryTable.NUMBER_COLUMN_HEADER);
        m_TableColumnFieldList.add(CoverageEntryTable.ACTIVE_COLUMN_HEADER);

        // i18n
        vColumns.add(m_String.getString(CoverageEntryTable.HIDDEN_COLUMN_HEADER));
        vColumns.add(m_String.getString(CoverageEntryTable.NUMBER_COLUMN_HEADER));
        vColumns.add(m_String.getString(CoverageEntryTable.ACTIVE_COLUMN_HEADER));

        // Data columns follow the order of the display list, between the three fixed columns and
        // the load time column.
        for (int j=0; j <listModel.size(); j++)
        {
            String field = (String)listModel.get(j);
            m_TableColumnFieldList.add(field);
            vColumns.add(m_String.getString(field));
        }

        m_TableColumnFieldList.add(CoverageEntryTable.UPDATE_TIME_HEADER);
        vColumns.add(m_String.getString(CoverageEntryTable.UPDATE_TIME_HEADER));

        // Row data to handle all entries returned.
        Vector vData = new Vector(); // set up vector for rows data

        List coverageData = provider.getCoverageData();
        // The page start lets the number column count across pages instead of restarting at 1 on
        // each page.
        int nPageStart = provider.getPageStart();

        ListIterator iter = coverageData.listIterator();
        int i = 0;

        Vector<CoverageColumn> sFieldList = new Vector<CoverageColumn>();
        for (int j=0; j <listModel.size(); j++)
        {
            String sField = (String)listModel.get(j);

            // The title field is read from its display form.
            if (sField.equalsIgnoreCase(CoverageColumn.TITLE.toString()))
            {
                sField = CoverageColumn.DISPLAY_TITLE.toString();
            }

            // Names that are not built-in columns are user field labels, turned back into their
            // USER column by the provider; the same vector position is used for every row.
            CoverageColumn column = CoverageColumn.getColumn(sField);

            if (column == null)
            {
                column = provider.reverseMapUserField(sField);
            }

            sFieldList.add(column);
        }

        while (iter.hasNext())
        {
            Coverage coverage = (Coverage)iter.next();

            Vector vRow = new Vector();
            // The ID goes into the hidden column 0, where getMatchEntryID reads it for editing,
            // deleting and toggling.
            Long matchEntryID = Long.valueOf(Long.toString(coverage.getMatchEntryId()));

            vRow.add(matchEntryID);
            // With a page starting at 50 the rows are numbered "51", "52" and on.
            vRow.add(""+(nPageStart +1)); //$NON-NLS-1$
            Boolean active = new Boolean(coverage.isActive());
            vRow.add(active);

            // Missing values become empty strings so every row has the same number of cells as
            // there are headers.
            for (int j=0; j <sFieldList.size(); j++)
            {
                String s = coverage.getValue(sFieldList.get(j));
                vRow.add(s != null? s: ""); //$NON-NLS-1$
            }

            // The load time is stored as the text of the number; getCellRenderer gives that column
            // the date renderer.
            vRow.add(""+coverage.getUpdateTime()); //$NON-NLS-1$

            vData.add(vRow);

            ++nPageStart;
            ++i;
        }

        // The old rows are cleared before deciding whether there is new data; with no rows the
        // table stays empty and the actions keep their current state.
        m_CoverageEntryTable.clearTable(); // Clear up previous table

        if (i > 0)
        {
            CoverageEntryTableModel model = new CoverageEntryTableModel(vColumns, m_TableColumnFieldList, vData);

            // With multiple pages, pass the database-level sort state on to the model
            if (m_CurrentProvider.hasMultiPages())
            {
                // With several pages the model is told which column was sorted at database level
                // and in which direction, since the rows arrive already sorted.
                model.setSortedColumn(this.m_CoverageEntryTable.sortedColumn);

                // a different column than before was sorted
                if (lastSortedColumn >-1 && lastSortedColumn != this.m_CoverageEntryTable.sortedColumn)
                {
                    // When a different column than the one before was sorted, the model is told
                    // the sort was ascending, matching sortTable, which starts every new column
                    // ascending.
                    model.setLastSortWasAscendingInMultipage(true);
                }
                else
                {
                    model.setLastSortWasAscendingInMultipage(this.m_CoverageEntryTable.isLastSortWasAscending());
                }
                model.setMultiPages(m_CurrentProvider.hasMultiPages()); // set if multiple pages are current handling
            }

            // The new model replaces the old one, so column settings must be applied again below.
            m_CoverageEntryTable.setModel(model);

            // set the Paging Model for this MatchEditPanel.
            if (AppContext.isWebSkin())
            {
                // On the web skin the paging panel is bound to the new model, because the old
                // model it held was replaced.
                model.enablePaging();
                ((PagingPanel) pagingPanel).setModel(model);
            }

            // Must follow setModel because it works on the column model of the new table data.
            m_CoverageEntryTable.setColumnParams();

            // enable the close / New Actions
            m_CloseAction.setEnabled(true);
            // Close is enabled whenever rows are shown; New only for users with write rights.
            m_NewRowAction.setEnabled(m_nUserPerms == READ_WRITE);

            // flip Blank Panel to bring up Coverage Entry Table
            m_CoverageEntryTableCardLayout.show(m_CoverageEntryTablePanel, COVERAGEENTRYTABLEPANE);
        }

        return i;
    }

    /**
     * Reloads the table and restores the previously selected row by index.
     */
    private void reloadCoverageTable(Provider provider)
    {
        // save selected row
        int row = m_CoverageEntryTable.getSelectedRow();

        // The row index from before the reload is reused, so it points at the same position even
        // if the rows changed.
        loadCoverageTable(provider);

        // restore selected row
        m_CoverageEntryTable.getSelectionModel().addSelectionInterval(row, row);
    }

    /**
     * Dispatches by comparing the event source with each button and action; the actions reset the
     * source to themselves before forwarding here.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_LeftArrowButton)
        {
            shuttleFields(RIGHT_TO_LEFT);
        }
        else if (e.getSource() == m_RightArrowButton)
        {
            shuttleFields(LEFT_TO_RIGHT);
        }
        else if (e.getSource() == m_EditDetailsAction)
        {
            // Put up the entry for user to peruse
            viewMatchDetails();
        }
        else if (e.getSource() == m_NewRowAction)
        {
            insertNewCoverage();
        }
        else if (e.getSource() == m_CloseAction)
        {
            close();
        }
        else if (e.getSource() == m_SaveAction)
        {
            doSave();
        }
        else if (e.getSource() == m_DeleteAction)
        {
            doDelete();
        }
        else if (e.getSource() == m_DeleteResourceAction)
        {
            deleteProvider();
        }
        else if (e.getSource() == m_RenameResourceAction)
        {
            editSelectedNode();
        }
        else if (e.getSource() == m_EditCoverageProtectionAction)
        {
            editCoverageProtection();
        }
        else if (e.getSource() == m_WebbridgeEditAction)
        {
            launchBrowser();
        }
        else if ((m_NextPageButton != null) && (e.getSource() == m_NextPageButton))
        {
            // The page buttons exist only outside the web skin, so their null checks keep a null
            // source from matching them.
            getNextPage();
        }
        else if ((m_PrevPageButton != null) && (e.getSource() == m_PrevPageButton))
        {
            getPrevPage();
        }
    }

    /**
     * Asks the provider for the next page in the current sort direction; false from the provider
     * means no page change and nothing is reloaded.
     */
    private void getNextPage()
    {
        long startTime = System.currentTimeMillis();

        if (!m_CurrentProvider.getNextPage(m_CoverageEntryTable.isLastSortWasAscending()))
        {
            return;
        }

        // The rows are replaced, so row-based actions and New are disabled until a row is selected
        // again.
        m_DeleteAction.setEnabled(false);
        m_EditDetailsAction.setEnabled(false);
        m_NewRowAction.setEnabled(false);

        loadCoverageTable(m_CurrentProvider);
        setPagingButtons(m_CurrentProvider);
        setStatusBar();

        long endTime = System.currentTimeMillis();

        if (debug)
        {
            System.out.println("loaded " + m_CurrentProvider.getCoverageCount() + " entries "); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("in " + (endTime - startTime) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Same steps as getNextPage, moving back one page.
     */
    private void getPrevPage()
    {
        long startTime = System.currentTimeMillis();

        if (!m_CurrentProvider.getPrevPage(m_CoverageEntryTable.isLastSortWasAscending()))
        {
            return;
        }

        m_DeleteAction.setEnabled(false);
        m_EditDetailsAction.setEnabled(false);
        m_NewRowAction.setEnabled(false);

        loadCoverageTable(m_CurrentProvider);
        setPagingButtons(m_CurrentProvider);
        setStatusBar();

        long endTime = System.currentTimeMillis();

        if (debug)
        {
            System.out.println("loaded " + m_CurrentProvider.getCoverageCount() + " entries "); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("in " + (endTime - startTime) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Re-sorts at database level by the given field name and shows the first page; an unknown
     * field name is printed and nothing changes.
     */
    private void loadSortedFirstPage(String sortBy, boolean bSortAscending)
    {
        long startTime = System.currentTimeMillis();
        CoverageColumn column = CoverageColumn.getColumn(sortBy);

        if (column == null)
        {
            System.err.println("unknown CoverageColumn: " + sortBy); //$NON-NLS-1$
            return;
        }

        // The provider reloads from the first page with the new sort column and direction.
        this.m_CurrentProvider.setSortBy(column);
        m_CurrentProvider.setIgnoreProtection(true);
        m_CurrentProvider.initializeCoverageData(bSortAscending);

        m_CurrentProvider.getTotalCoverageCount();

        // The table, paging buttons and status bar are refreshed from the re-sorted first page.
        loadCoverageTable(m_CurrentProvider);
        setPagingButtons(m_CurrentProvider);
        setStatusBar();

        long endTime = System.currentTimeMillis();

        if (debug)
        {
            System.out.println("loaded " + m_CurrentProvider.getCoverageCount() + " entries "); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("in " + (endTime - startTime) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Enables Previous and Next from the provider's page state; on the web skin both buttons are
     * null and the method returns at once.
     */
    private void setPagingButtons(Provider p)
    {
        // on the web skin there are no PrevPage/NextPage buttons
        if (m_PrevPageButton == null)
        {
            return;
        }

        if (!p.hasPrevPage())
        {
            m_PrevPageButton.setEnabled(false);
        }
        else
        {
            m_PrevPageButton.setEnabled(true);
        }

        // on the web skin there are no PrevPage/NextPage buttons
        if (m_NextPageButton == null)
        {
            return;
        }

        if (!p.hasNextPage())
        {
            m_NextPageButton.setEnabled(false);
        }
        else
        {
            m_NextPageButton.setEnabled(true);
        }
    }

    /**
     * Shows the resource name and the range of the rows on screen, for example "1 - 50 of 230"; a
     * missing index becomes "0".
     */
    private void setStatusBar()
    {
        String startIndex = m_CoverageEntryTable.getStartIndex();
        startIndex = startIndex != null ? startIndex : "0"; //$NON-NLS-1$

        String endIndex = m_CoverageEntryTable.getEndIndex();
        endIndex = endIndex != null ? endIndex : "0"; //$NON-NLS-1$

        statusbar statusBar = statusbar.getStatusBar(getPanel());
        statusBar.setStateTray(m_CurrentProvider.toString());
        statusBar.setResultsTray(String.format("%s - %s of %s", startIndex, endIndex, m_CurrentProvider.getTotalCoverageCount())); //$NON-NLS-1$
    }

    /**
     * Converts the numeric update time to text, parses it with MilDenseTimestamp and formats it
     * with the date format from envvariables before showing it in the message tray.
     */
    private void setUpdateTime(long lUpdateTime)
    {
        statusbar statusBar = statusbar.getStatusBar(getPanel());

        MilDenseTimestamp mdt = new MilDenseTimestamp("" + lUpdateTime); //$NON-NLS-1$

        envvariables envvar = new envvariables();
        String format = envvar.getDateFmt();

        String sUpdateTime = mdt.toIIIFormat(format);
        // i18n
        String s = m_String.getString("Update time:"); //$NON-NLS-1$

        statusBar.setMessageTray(s + " " + sUpdateTime); //$NON-NLS-1$
    }

    /**
     * Starts in-place editing of the lead selected node; committing the edit fires
     * treeNodesChanged, which renames the provider.
     */
    private void editSelectedNode()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_TokenTree.getLastSelectedPathComponent();

        if (node == null)
        {
            return;
        }

        m_TokenTree.startEditingAtPath(m_TokenTree.getLeadSelectionPath());
    }

    /**
     * Any exception from the protection dialog is printed and reported in an error box instead of
     * propagating.
     */
    private void editCoverageProtection()
    {
        try
        {
            CoverageProtectionDialog.editFieldProtection(this);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);

            String errMsg = "Unable to edit coverage field protection."; //$NON-NLS-1$
            milmsgbox m = new milmsgbox(ERROR);

            m.addMessage(errMsg);
            m.showDialog(this);
        }
    }

    /**
     * Moves the selected fields between the available and displayed field lists
     * and reloads the table.
     * @param direction The direction to move the fields
     */
    private void shuttleFields(int direction)
    {
        JList listOne = null;
        JList listTwo = null;

        // direction selects which list gives up its selected names and which receives them.
        switch (direction)
        {
        case MatchEditPanel.RIGHT_TO_LEFT:
            listOne = m_RightFieldList;
            listTwo = m_LeftFieldList;
            break;
        case MatchEditPanel.LEFT_TO_RIGHT:
            listOne = m_LeftFieldList;
            listTwo = m_RightFieldList;
            break;
        default:
             break;
        }

        DefaultListModel listOneModel = (DefaultListModel)listOne.getModel();
        DefaultListModel listTwoModel = (DefaultListModel)listTwo.getModel();

        // Moved names are appended at the end of the receiving list in selection order, so moving
        // "url" into a list holding title and issn puts the url column after issn.
        int bottomValueIndex = listTwoModel.getSize();
        Object selectedStringValues[] = listOne.getSelectedValues();
        for(int i=0; i < selectedStringValues.length; i++)
        {
            listTwoModel.add(bottomValueIndex++, selectedStringValues[i]);
            listOneModel.removeElement(selectedStringValues[i]);
        }
        
        // Reloads so the table columns follow the new display list.
        loadCoverageTable(m_CurrentProvider);
    }

    /**
     * Function is used to put a component inside a panel using a GridBagLayout
     * manager.
     * @param panel Panel that component is being placed
     * @param component Component to be placed into panel
     * @param gbc GridBagConstraints object
     * @param x X grid location
     * @param y Y grid location
     * @param w Number of total grid locations to occupy across
     * @param h Number of total grid location to occupy vertically
     */
    public static void addUsingGridBagLayout(JPanel panel, Component component,
            GridBagConstraints gbc, int x, int y, int w, int h)
    {
        // Sets only the grid position and span on the shared constraints; the caller's fill,
        // anchor and weights stay as they were.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        panel.add(component, gbc);
    }

    /**
     * Double-clicks move the clicked list's selection to the other list; single clicks are left to
     * the list's own selection.
     */
    private class FieldListMouseListener extends MouseInputAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() < 2)
            {
                return;
            }

            if (e.getSource() == m_RightFieldList)
            {
                shuttleFields(MatchEditPanel.RIGHT_TO_LEFT);
            }
            else if (e.getSource() == m_LeftFieldList)
            {
                shuttleFields(MatchEditPanel.LEFT_TO_RIGHT);
            }
        }
    }

    /**
     * Handles clicks, key presses and model changes for the resource tree, so its mouse, key and
     * rename logic share the panel's provider state.
     */
    private class MatchTokenTreeListener extends MouseInputAdapter implements
            TreeModelListener, KeyListener
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // No selection disables the item actions; one selected node goes through the
            // single-resource path and more than one through the multi-resource path.
            int selectionCount = m_TokenTree.getSelectionCount();

            if (selectionCount <= 0) // when no nodes are selected
            {
                disableItemActions();
                return;
            }

            if (selectionCount == 1)
            {
                handleResourceClicked(e);
            }
            else
            {
                handleMultiResourceClicked(e);
            }
        }

        // handles clicks while multiple resources are selected
        private void handleMultiResourceClicked(MouseEvent e)
        {
            // With several resources selected only deletion applies: the table is closed and, for
            // editors, Delete Resource is enabled.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_TokenTree.getLastSelectedPathComponent();

            if (node == null)
            {
                return;
            }

            closeCoverageEntryPanel(true);

            if (m_nUserPerms == READ_WRITE)
            {
                m_DeleteResourceAction.setEnabled(true);
            }

            node.toString();

            // On right-click rename and field protection are disabled for editors before the popup
            // is built, so the popup offers only deletion for a multiple selection.
            if (e.getButton() == MouseEvent.BUTTON3)
            {
                if (m_nUserPerms == READ_WRITE)
                {
                    m_RenameResourceAction.setEnabled(false);
                    m_EditCoverageProtectionAction.setEnabled(false);
                }

                createNodeEditPopup();
                m_NodeEditPopup.show(m_TokenTree, e.getX(), e.getY());
            }
        }

        /**
         * Right-click picks the provider and shows the popup, double-click loads the resource, a
         * single click closes the table and only picks the provider.
         */
        private void handleResourceClicked(MouseEvent e)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_TokenTree.getLastSelectedPathComponent();

            if (node == null)
            {
                return;
            }

            if (node.toString() == MATCH_TOKEN_TREE_ROOT_NODE)
            {
                closeCoverageEntryPanel(true);
                return;
            }

            // Kept so a later rename knows the name the node had before editing.
            m_sCurrentNode = node.toString();

            if (e.getButton() == MouseEvent.BUTTON3)
            {
                // The provider is looked up only when none is open or it belongs to another node,
                // so an open provider keeps its loaded state.
                if ((m_CurrentProvider == null) || !m_sCurrentNode.equals(m_CurrentProvider.toString()))
                {
                    m_CurrentProvider = m_mProviders.get(m_sCurrentNode);
                }

                if (m_nUserPerms == READ_WRITE)
                {
                    m_DeleteResourceAction.setEnabled(true);
                    m_RenameResourceAction.setEnabled(true);
                    m_EditCoverageProtectionAction.setEnabled(true);
                }

                createNodeEditPopup();
                m_NodeEditPopup.show(m_TokenTree, e.getX(), e.getY());
            }
            else if (e.getClickCount() > 1)
            {
                // Loading a new provider asks about unsaved changes itself.
                loadNewProvider(m_sCurrentNode);
            }
            else
            {
                // A single click closes any open table, with the save prompt, before picking the
                // clicked resource.
                closeCoverageEntryPanel(true);

                if ((m_CurrentProvider == null) || !m_sCurrentNode.equals(m_CurrentProvider.toString()))
                {
                    m_CurrentProvider = m_mProviders.get(m_sCurrentNode);
                }
            }

            // After any click on a resource node, editors get Delete, Rename and Edit Field
            // Protection.
            if (m_nUserPerms == READ_WRITE)
            {
                m_DeleteResourceAction.setEnabled(true);
                m_RenameResourceAction.setEnabled(true);
                m_EditCoverageProtectionAction.setEnabled(true);
            }
        }

        /**
         * Builds a fresh popup with items for delete, rename and field protection, each enabled as
         * its action is at this moment.
         */
        private void createNodeEditPopup()
        {
            m_NodeEditPopup = null;
            m_NodeEditPopup = new JPopupMenu();

            JMenuItem deleteResourceItem = new JMenuItem((String) m_DeleteResourceAction.getValue("Name")); //$NON-NLS-1$
            deleteResourceItem.addActionListener(m_DeleteResourceAction);
            deleteResourceItem.setMnemonic('D');
            deleteResourceItem.setEnabled(m_DeleteResourceAction.isEnabled());
            m_NodeEditPopup.add(deleteResourceItem);

            JMenuItem renameResourceItem = new JMenuItem(
                    (String) m_RenameResourceAction.getValue("Name")); //$NON-NLS-1$
            renameResourceItem.addActionListener(m_RenameResourceAction);
            renameResourceItem.setMnemonic('R');
            renameResourceItem.setEnabled(m_RenameResourceAction.isEnabled());
            m_NodeEditPopup.add(renameResourceItem);

            JMenuItem editCoverageProtectionItem = new JMenuItem(
                    (String) m_EditCoverageProtectionAction.getValue("Name")); //$NON-NLS-1$
            editCoverageProtectionItem.addActionListener(m_EditCoverageProtectionAction);
            editCoverageProtectionItem.setMnemonic('E');
            editCoverageProtectionItem.setEnabled(m_EditCoverageProtectionAction.isEnabled());
            m_NodeEditPopup.add(editCoverageProtectionItem);
        }

        /**
         * Asks about unsaved changes, clears the old provider, loads the named one and shows its
         * first page with paging, status bar and action states set to match.
         */
        private void loadNewProvider(String sProvider)
        {
            long startTime = System.currentTimeMillis();

            // Check if there is any unsaved data and notify user of possible consequence
            // Let user decide if they wish to proceed with present action
            if ((m_CurrentProvider != null) && m_CurrentProvider.isDirty())
            {
                // A dialog result of 0 saves the old provider before it is cleared below.
                milmsgbox dialog = new milmsgbox(milmsgbox.YESORNO_DIALOG);
                dialog.setTitle(m_String.getString(WARNING));
                dialog.addMessage(SAVE_MATCH_DATA_PROMPT);

                Integer result = (Integer) dialog.showDialog(getPanel());

                if(result.intValue() == 0)
                {
                    doSave();
                }
            }

            // The old provider is cleared whether or not it was saved, so its loaded coverage is
            // released before the new one loads.
            if (m_CurrentProvider != null)
            {
                m_CurrentProvider.clear();
            }

            // Cleanup the environment
            if (sProvider == MATCH_TOKEN_TREE_ROOT_NODE) // if DB coverage row selected
            {
                closeCoverageEntryPanel(true);
                return;
            }

            // show the blank panel while loading
            m_CoverageEntryTableCardLayout.show(m_CoverageEntryTablePanel,BLANKPANEL);

            // getCoverageData loads the first page and, on the web skin, sets the page size to the
            // total so all entries fit one page.
            m_CurrentProvider = getCoverageData(sProvider);

            // disable
            if (m_PrevPageButton != null)
            {
                // Previous is disabled because a fresh load starts on the first page.
                m_PrevPageButton.setEnabled(false);
            }

            if (m_NextPageButton != null)
            {
                m_NextPageButton.setEnabled(false);
            }

            // enable next page when there is more than one page
            if ((m_CurrentProvider.getTotalCoverageCount() > m_CurrentProvider.getPageSize()))
            {
                // Next is enabled only when there are more entries than one page holds: 120
                // entries with a page size of 50 enables it, 50 entries leaves it disabled.
                if (m_NextPageButton != null)
                {
                    m_NextPageButton.setEnabled(true);
                }
            }

            // displayCoveragePanel fills the field lists and the table, taking the resource from
            // the tree selection.
            displayCoveragePanel(m_CurrentProvider);

            // Editors get the resource actions; Edit stays off until a row is picked.
            if (m_nUserPerms == READ_WRITE)
            {
                m_DeleteResourceAction.setEnabled(true);
                m_RenameResourceAction.setEnabled(true);
                m_EditCoverageProtectionAction.setEnabled(true);
            }

            m_EditDetailsAction.setEnabled(false);
            m_NewRowAction.setEnabled(m_nUserPerms == READ_WRITE);

            // The status bar shows the range and total, and the message tray the provider's update
            // time.
            setStatusBar();
            setUpdateTime(m_CurrentProvider.getUpdateTime());

            m_nMode = SHOW_ENTRIES_MODE;

            long endTime = System.currentTimeMillis();

            if (debug)
            {
                System.out.println("loaded " + m_CurrentProvider.getCoverageCount() + " entries "); //$NON-NLS-1$ //$NON-NLS-2$
                System.out.println("in " + (endTime - startTime) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        /**
         * Only node changes matter to this listener, so insertions, removals and structure changes
         * are ignored.
         */
        public void treeNodesInserted(TreeModelEvent e)
        {
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
        }

        /**
         * Handles the renaming of nodes from match token names in the database
         * by allowing users to edit them on the MatchEditPanel.
         */
        @Override
        public void treeNodesChanged(TreeModelEvent e)
        {
            // If logged in user is not read/write then they are not allowed
            // to rename a match token

            if (m_nUserPerms != READ_WRITE)
            {
                return;
            }

            // Extract the changed tree node
            Object[] children = e.getChildren();

            // Only renames by editors are processed; the event lists the changed children, and
            // without them there is nothing to rename.
            if (children == null)
            {
                return;
            }

            // The first changed child is the edited node, whose text is now the new name.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) children[0];

            // Extract the new token name
            String sNewProvider = node.toString();
            if (sNewProvider == null)
            {
                System.err.println("provider node is null");
                return;
            }

            // Use the name that was set previously to do the actual renaming of the provider.
            // The rename is needed to be done at both database level (name tag) and the internal map.
            String sOldProvider = m_sCurrentNode;

            // The provider under the old name is used; an open provider has its name set back to
            // the old name before being renamed.
            if (m_CurrentProvider == null)
            {
                m_CurrentProvider = m_mProviders.get(sOldProvider);
            }
            else
            {
                m_CurrentProvider.setName(sOldProvider);
            }

            if (m_CurrentProvider == null)
            {
                System.err.println("provider not found");
                return;
            }

            // The provider is cleared before renaming, so its loaded coverage is dropped.
            m_CurrentProvider.clear();

            // Do the actual renaming of database data
            if (!m_CurrentProvider.renameProvider(sNewProvider))
            {
                // If the database rename fails, the map keeps the old key and the status bar is
                // not updated.
                return;
            }

            // Move the provider from the old name to the new one
            m_mProviders.remove(sOldProvider);
            // The map is re-keyed so later lookups by the node's new text find the same provider.
            m_mProviders.put(sNewProvider, m_CurrentProvider);

            statusbar statusBar = statusbar.getStatusBar(getPanel());
            statusBar.setStateTray(sNewProvider);
        }

        /**
         * Handles what occurs when a user presses a key.  The only key listened
         * on is the delete key.
         */
        public void keyPressed(KeyEvent e)
        {
            // Leave Alt+key combinations to menu navigation
            if (e.isAltDown())
            {
                return;
            }

            // Delete runs the same confirm-and-delete path as the Delete Resource action; Alt
            // combinations were let through above for menu navigation.
            int keyCode = e.getKeyCode();

            // handle delete key press
            if (keyCode == KeyEvent.VK_DELETE)
            {
                deleteProvider();
            }
        }

        public void keyReleased(KeyEvent e)
        {
        }

        public void keyTyped(KeyEvent e)
        {
        }
    }

    /**
     * Table showing the coverage entries of the current provider.  Supports
     * toggling of the Active flags and, for multiple pages, sorting at
     * database level.
     */
    private class CoverageEntryTable extends miltable implements FocusListener
    {
        /**
         * Database sort state, used only when the provider has several pages: -1 means no column
         * sorted yet.
         */
        private int sortedColumn = -1;
        private boolean lastSortWasAscending = true;

        /**
         * These header strings are also the internal field names stored in m_TableColumnFieldList
         * and are compared with column names to pick renderers and detect the Active column.
         */
        private static final String HIDDEN_COLUMN_HEADER = "hidden"; //$NON-NLS-1$
        private static final String NUMBER_COLUMN_HEADER = "#"; //$NON-NLS-1$
        private static final String ACTIVE_COLUMN_HEADER = "Active"; //$NON-NLS-1$
        private static final String UPDATE_TIME_HEADER = "Cov Load Time"; //$NON-NLS-1$

        private static final int NUMBER_COLUMN_INDEX = 0; // column index
        private static final int ACTIVE_COLUMN_INDEX = 1; // column index


        /**
         * Created in setColumnParams after each new model is set.
         */
        private ToggleButtonCellRenderer im_ToggleRenderer;
        private DateRenderer im_DateRenderer;

        public CoverageEntryTable(miltablemodel tm)
        {
            // Multiple interval selection lets Ctrl and Shift clicks build scattered or ranged
            // selections of entries to delete.
            super(tm);

            ListSelectionModel lsm = getSelectionModel();
            lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        /**
         * Called when a resource is displayed, so a new resource starts with no sorted column and
         * the direction set to ascending.
         */
        public void resetSortInfo()
        {
            sortedColumn = -1;
            lastSortWasAscending = true;
        }

        public boolean isLastSortWasAscending()
        {
            return lastSortWasAscending;
        }

        public String getStartIndex()
        {
            String startIndex = (String) getValueAt(0, 0);
            return startIndex;
        }

        public String getEndIndex()
        {
            int lastRow = getRowCount() - 1;
            String endIndex = (String) getValueAt(lastRow, 0);
            return endIndex;
        }

        @Override
        public JToolTip createToolTip()
        {
            // Tooltips use a multi-line tip wrapped at 120 columns.
            JMultiLineToolTip tip = new JMultiLineToolTip();
            tip.setColumns(120);
            tip.setComponent(this);
            return tip;
        }

        /**
         * Handles a click on a column header.  The Active column toggles the
         * Active flag of all rows; with multiple pages other columns are sorted
         * at database level, otherwise the model is sorted.
         * @param column Number of column being sorted
         *
         */
        @Override
        public void sortTable(int column)
        {
            // Header click handler; a negative column index means the click missed every column
            // and is ignored.
            if (column < 0)
            {
                return;
            }

            CoverageEntryTableModel model = (CoverageEntryTableModel) getModel();

            // A click on the Boolean column header sets the Active flag of every row on the page,
            // and only editors may do this.
            if (model.getColumnClass(column) == Boolean.class)
            {
                if (m_nUserPerms != READ_WRITE)
                {
                    return;
                }

                if (getRowCount() > 0)                                  // only when there are rows
                {
                    int rowCount = getRowCount();
                    Boolean bool = null;

                    for (int row = 0; row < rowCount; ++row)
                    {
                        // The first row decides the new value: if its flag is set, every row
                        // becomes inactive; for flags true, false, true all three become false.
                        if (row == 0)
                        {
                            boolean firstActive = ((Boolean) model.getValueAt(row, column)).booleanValue();

                            // The provider is also told the new collective state.
                            m_CurrentProvider.setCollectiveActiveState(!firstActive);
                            bool = new Boolean(!firstActive);
                        }

                        model.setValueAt(bool, row, column);
                        Long matchEntryID = model.getMatchEntryID(row);
                        // Each row's Coverage is updated and marked dirty so saveActiveFields
                        // writes it; rows with no Coverage in the provider are skipped.
                        Coverage c = m_CurrentProvider.getCoverage(matchEntryID);

                        if (c != null)
                        {
                            c.setActive(bool);
                            c.setDirty(true);
                        }
                    }

                    // Save is enabled because the page now holds unsaved changes.
                    if (m_nUserPerms == READ_WRITE)
                    {
                        m_SaveAction.setEnabled(true);
                    }
                }

                return;
            }

            // The internal field name is needed for the database sort, which works by field rather
            // than by column position.
            String columnName = model.getColumnFieldName(column);

            // Sort the model when all coverage data is available
            if (!m_CurrentProvider.hasMultiPages() || NUMBER_COLUMN_HEADER.equals(columnName))
            {
                // With one page or on the number column, the rows already on hand are sorted in
                // memory.
                model.sortModel(column);
            }
            else // If there exists multiple pages then resort on database level
            {
                // The previous column is stored for loadCoverageTable before sortedColumn changes.
                lastSortedColumn = sortedColumn;
                if(debug)
                    System.out.println("sortedColumn: " + sortedColumn + " ,  lastSortWasAscending: " + lastSortWasAscending);
                // Click on another header column other than the current one, sort ascending on it.
                if (sortedColumn == -1 || column != sortedColumn)
                {
                    // A click on a new column sorts ascending by it from the first page.
                    sortedColumn = column;
                    loadSortedFirstPage(columnName, true);
                    lastSortWasAscending = true;
                }
                else
                {
                    if (column == sortedColumn)
                    {
                        // A second click on the same column flips the direction: ascending, then
                        // descending, then ascending again.
                        lastSortWasAscending = !lastSortWasAscending;
                        loadSortedFirstPage(columnName, lastSortWasAscending);
                    }
                    else if(debug)
                        System.out.println("Something wrong??? returning 0 in sortModel... ");
                }
            }
        }


        /**
         * Sets column widths and renderers; the Active column header is disabled
         * for users without edit rights.
         */
        private void setColumnParams()
        {
            // Header reordering is off so column positions keep matching the parallel field name
            // list.
            JTableHeader tableHeader = getTableHeader();
            tableHeader.setReorderingAllowed(false);

            TableColumnModel model = getColumnModel();

            // Column 0 is kept between 40 and 60 pixels wide.
            BasicTableColumn tc = (BasicTableColumn) model.getColumn(0);

            tc.setMaxWidth(60);
            tc.setMinWidth(40);

            sizeColumnsToFit(3);


            im_ToggleRenderer = new ToggleButtonCellRenderer();
            im_DateRenderer = new DateRenderer();

            // For users without write rights the Active column header renderer is disabled and
            // unfocusable, matching sortTable, which refuses their header toggle.
            if (m_nUserPerms != READ_WRITE)
            {
                tc = (BasicTableColumn) model.getColumn(ACTIVE_COLUMN_INDEX);

                SierraDefaultTableCellRenderer renderer = (SierraDefaultTableCellRenderer) tc.getHeaderRenderer();

                renderer.setFocusable(false);
                renderer.setEnabled(false);
            }
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            // Picks a renderer by the column's translated header: the number column gets the
            // toggle renderer and the load time column the date renderer.
            String columnName = getColumnName(column);

            if (NUMBER_COLUMN_HEADER.equals(m_String.getString(columnName)))
            {
                return im_ToggleRenderer;
            }

            if (UPDATE_TIME_HEADER.equals(m_String.getString(columnName)))
            {
                return im_DateRenderer;
            }
            return super.getCellRenderer(row, column);
        }

        /**
         * Reads the clicked cell, writes the inverted value into the model at the next column
         * index and returns that inverted value.
         */
        private Boolean toggleCheckBox(int row, int column)
        {
            CoverageEntryTableModel m = (CoverageEntryTableModel) getModel();
            Boolean b = (Boolean) getValueAt(row, column);
            Boolean b2 = new Boolean(!b.booleanValue());

            m.setValueAt(b2, row, column + 1);
            return b2;
        }

        /**
         * Losing focus changes nothing.
         */
        public void focusLost(FocusEvent f)
        {
        }

        public void focusGained(FocusEvent f)
        {
            // For editors a single selected row enables Edit when the table gains focus.
            if (m_nUserPerms != READ_WRITE)
            {
                return;
            }

            if (m_CoverageEntryTable.getSelectedRowCount() == 1)
            {
                m_EditDetailsAction.setEnabled(true);
            }
        }
    }

    /**
     * User Interface for the match edit panel
     *
     */
    private class BasicMatchTableUI extends BasicTableUI
    {
        /*
         * Removes the selection and property listeners installed by the superclass.
         */
        public void removeSuperflousListeners()
        {
            // The superclass's selection and property listeners are removed, so the custom mouse
            // handler alone drives selection.
            table.getSelectionModel().removeListSelectionListener(selectionListener);
            selectionListener = null;
            table.removePropertyChangeListener(propertyChangeListener);
            propertyChangeListener = null;
        }

        @Override
        public void installUI(JComponent comp)
        {
            // set the table before the superclass installs the UI
            table = (JTable)comp;

            // The table field is set first because the superclass's install reads it.
            super.installUI(comp);


            // Runs after the superclass has installed the listeners it is removing.
            removeSuperflousListeners();
        }

        @Override
        public void uninstallUI(JComponent comp)
        {
            // set table to null when being uninstalled
            super.uninstallUI(comp);
            table = null;
        }

        @Override
        protected MouseInputListener createMouseInputListener()
        {
            // The superclass installs this handler in place of its default mouse input listener.
            return new CustomMouseInputHandler();
        }

        /**
         * Handles all table clicks: right-click for the popup, double-click to edit, single click
         * to toggle Active or change the selection.
         */
        private class CustomMouseInputHandler extends MouseInputAdapter
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The row is computed from the click point and can be -1 when the click falls
                // below the last row.
                Point p = e.getPoint();
                int row = m_CoverageEntryTable.rowAtPoint(p);

                if (!m_CoverageEntryTable.hasFocus())                                  // allow a click to act without the table having focus first
                {
                    m_CoverageEntryTable.grabFocus();
                }

                // right-click
                if (e.getButton() == MouseEvent.BUTTON3)
                {
                    handleRightClick(row, e.getX(), e.getY());
                }
                else if (e.getClickCount() >= 2)
                {
                    // A double-click selects only that row and opens its edit dialog.
                    editSelectedRow(row);
                }
                else if (e.getClickCount() == 1)
                {
                    // check which column was clicked
                    int column = m_CoverageEntryTable.columnAtPoint(p);
                    String columnName = m_CoverageEntryTable.getColumnName(column);

                    // For editors a single click in the Active column toggles the flag and clears
                    // the selection instead of selecting the row.
                    if ((columnName.equals(CoverageEntryTable.ACTIVE_COLUMN_HEADER)) && (m_nUserPerms == READ_WRITE))
                    {
                        toggleActiveCheckbox(row, column);
                    }
                    else
                    {
                        // handle multiple selection of the rows
                        if (e.isControlDown())
                        {
                            // Ctrl toggles one row, Shift extends a range, a plain click selects
                            // only the clicked row.
                            handleRowSelectionWhileCtrlDown(row);
                        }
                        else if (e.isShiftDown())
                        {
                            handleRowSelectionWhileShiftDown(row);
                        }
                        else
                        {
                            handleRowSelection(row);
                        }
                    }
                }
            }

            /**
             * Adjusts the selection for the clicked row, sets Delete and Edit from the result and
             * shows the entry popup.
             */
            private void handleRightClick(int row, int x, int y)
            {
                ListSelectionModel lsm = m_CoverageEntryTable.getSelectionModel();
                // A right-click on a selected row keeps the whole selection; on an unselected row
                // that row becomes the only selection.
                if (lsm.isSelectedIndex(row))
                {
                    lsm.addSelectionInterval(row, row);
                }
                else
                {
                    if (lsm.isSelectionEmpty())
                    {
                        lsm.addSelectionInterval(row, row);
                    }
                    else
                    {
                        m_CoverageEntryTable.clearSelection();
                        lsm.addSelectionInterval(row, row);
                    }
                }

                // Delete needs at least one selected row and write rights; Edit needs exactly one
                // selected row.
                if (m_CoverageEntryTable.getSelectedRowCount() > 0
                        && m_nUserPerms == READ_WRITE)
                {
                    m_DeleteAction.setEnabled(true);
                }
                else
                {
                    m_DeleteAction.setEnabled(false);
                }

                if (m_CoverageEntryTable.getSelectedRowCount() == 1)
                {
                    m_EditDetailsAction.setEnabled(true);
                }
                else
                {
                    m_EditDetailsAction.setEnabled(false);
                }

                // The popup is built on first use; Delete is included only if the user had write
                // rights at that moment.
                if (m_EntryEditPopup == null)
                {
                    m_EntryEditPopup = new JPopupMenu();
                    if (m_nUserPerms == READ_WRITE)
                    {
                        JMenuItem delete_item = new JMenuItem((String) m_DeleteAction.getValue("Name")); //$NON-NLS-1$
                        delete_item.addActionListener(m_DeleteAction);
                        delete_item.setMnemonic('D');
                        m_EntryEditPopup.add(delete_item);
                    }
                    JMenuItem edit_details_item = new JMenuItem((String) m_EditDetailsAction.getValue("Name")); //$NON-NLS-1$
                    edit_details_item.addActionListener(m_EditDetailsAction);
                    edit_details_item.setMnemonic('E');
                    m_EntryEditPopup.add(edit_details_item);
                }

                m_EntryEditPopup.show(m_CoverageEntryTable, x, y);
            }

            /**
             * Selects only the clicked row; Edit is enabled at every permission level, and the
             * edit dialog receives m_nUserPerms.
             */
            private void handleRowSelection(int row)
            {
                if (debug)
                {
                    CoverageEntryTableModel m = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();
                    m.getMatchEntryID(row);
                }

                ListSelectionModel lsm = m_CoverageEntryTable.getSelectionModel();
                lsm.clearSelection();
                lsm.addSelectionInterval(row, row);

                // Delete and New follow write rights.
                if (m_nUserPerms == READ_WRITE)
                {
                    m_DeleteAction.setEnabled(true);
                    m_NewRowAction.setEnabled(true);
                }
                else
                {
                    m_DeleteAction.setEnabled(false);
                    m_NewRowAction.setEnabled(false);
                }

                m_EditDetailsAction.setEnabled(true);
            }

            /**
             * Extends or trims the selection around the clicked row and updates the actions from
             * the result.
             */
            private void handleRowSelectionWhileShiftDown(int row)
            {
                if (debug)
                {
                    CoverageEntryTableModel m = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();
                    m.getMatchEntryID(row);
                }

                ListSelectionModel lsm = m_CoverageEntryTable.getSelectionModel();

                // Example with rows 3 to 7 selected: a Shift-click on 10 selects 3 to 10, on 1
                // selects 1 to 7, on 5 selects 5 to 7, on 3 selects only 3, and on 7 changes
                // nothing.
                int minSelectionIndex = lsm.getMinSelectionIndex();
                int maxSelectionIndex = lsm.getMaxSelectionIndex();

                // With nothing selected, the clicked row alone is selected.
                if (minSelectionIndex == -1 || maxSelectionIndex == -1)
                {
                    lsm.setSelectionInterval(row, row);
                }
                else
                {
                    if (row == minSelectionIndex)
                    {
                        lsm.setSelectionInterval(row, row);
                    }
                    else if (row > maxSelectionIndex)
                    {
                        lsm.setSelectionInterval(minSelectionIndex, row);
                    }
                    else if (row < minSelectionIndex)
                    {
                        lsm.setSelectionInterval(row, maxSelectionIndex);
                    }
                    // handle special conditions between min selection and max selection here.
                    else if (row > minSelectionIndex && row < maxSelectionIndex)
                    {
                        lsm.setSelectionInterval(row, maxSelectionIndex);
                    }
                    else if (row == maxSelectionIndex)
                    {
                        // A click on the last selected row returns before the actions are updated.
                        return;
                    }
                }

                // now decide what to set the buttons too depending upon what is selected
                if (m_CoverageEntryTable.getSelectedRowCount() > 0
                        && m_nUserPerms == READ_WRITE)
                {
                    m_DeleteAction.setEnabled(true);
                    m_NewRowAction.setEnabled(true);
                }
                else
                {
                    m_DeleteAction.setEnabled(false);
                    m_NewRowAction.setEnabled(false);
                }

                if (m_CoverageEntryTable.getSelectedRowCount() == 1)
                {
                    m_EditDetailsAction.setEnabled(true);
                }
                else
                {
                    m_EditDetailsAction.setEnabled(false);
                }
            }

            /**
             * handle row selection events while control button is pressed
             * @param row
             */
            private void handleRowSelectionWhileCtrlDown(int row)
            {
                // Adds or removes one row from the selection while keeping the rest.
                if (debug)
                {
                    CoverageEntryTableModel m = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();
                    m.getMatchEntryID(row);
                }

                ListSelectionModel lsm = m_CoverageEntryTable.getSelectionModel();

                if (lsm.isSelectedIndex(row))
                {
                    lsm.removeSelectionInterval(row, row);
                }
                else
                {
                    lsm.addSelectionInterval(row, row);
                }

                if (m_CoverageEntryTable.getSelectedRowCount() > 0
                        && m_nUserPerms == READ_WRITE)
                {
                    m_DeleteAction.setEnabled(true);
                }
                else
                {
                    m_DeleteAction.setEnabled(false);
                }

                // New depends only on write rights, since it does not need a selected row.
                m_NewRowAction.setEnabled(m_nUserPerms == READ_WRITE);

                if (m_CoverageEntryTable.getSelectedRowCount() == 1)
                {
                    m_EditDetailsAction.setEnabled(true);
                }
                else
                {
                    m_EditDetailsAction.setEnabled(false);
                }
            }

            /**
             * Flips one row's Active flag in the table and its Coverage, marks the coverage dirty
             * and enables Save.
             */
            private void toggleActiveCheckbox(int row, int column)
            {
                if (m_nUserPerms != READ_WRITE)
                {
                    return;
                }

                Boolean b = m_CoverageEntryTable.toggleCheckBox(row, column);

                CoverageEntryTableModel m = (CoverageEntryTableModel) m_CoverageEntryTable.getModel();

                Long matchEntryID = m.getMatchEntryID(row);
                // The provider's Coverage for the row's ID receives the new flag and is marked
                // dirty, so saveActiveFields writes it.
                Coverage c = m_CurrentProvider.getCoverage(matchEntryID);

                c.setActive(b);
                c.setDirty(true);
                // Selection is cleared, so Delete and Edit are disabled to match.
                m_CoverageEntryTable.clearSelection();

                m_DeleteAction.setEnabled(false);
                m_EditDetailsAction.setEnabled(false);

                m_SaveAction.setEnabled(true);
            }

            /**
             * Makes the double-clicked row the only selection before opening its edit dialog.
             */
            private void editSelectedRow(int row)
            {
                // select only the double-clicked row
                ListSelectionModel lsm = m_CoverageEntryTable.getSelectionModel();
                lsm.clearSelection();
                lsm.setSelectionInterval(row, row);

                viewMatchDetails(row);
            }
        }
    }

    /**
     * Table model whose column 0 holds each entry's match entry ID as a Long, and which remembers
     * an internal field name for each column.
     */
    private static class CoverageEntryTableModel extends miltablemodel
    {
        public static final int MATCH_ENTRY_ID_INDEX = 0;

        /**
         * Internal field names, one per column in the same order as the headers;
         * getColumnFieldName reads them by column index.
         */
        private Vector m_FieldNames = null;

        /**
         * Constructs a CoverageEntryTableModel with the specified column names
         * and the specified row data.
         * @param columnNames The names of the columns
         * @param fieldNames The field names
         * @param data The row data
         */
        @SuppressWarnings("unchecked")
        public CoverageEntryTableModel(Vector columnNames, Vector fieldNames, Vector data)
        {
            // The field names are copied so later changes to the caller's vector do not affect
            // this model.
            m_FieldNames = new Vector <String>(fieldNames);
            // The type vector marks the first three columns as record number, count and checkbox;
            // every other column is a string.
            Vector vType = getTypeVector(columnNames.size());

            if (data == null)
            {
                // A null row vector is treated as no rows.
                data = new Vector (0);
            }
            setDataVector(data, columnNames, vType);
        }

        /**
         * Constructs a CoverageEntryTableModel with the specified column names
         * and no row data.
         */
        @SuppressWarnings("unchecked")
        public CoverageEntryTableModel(Vector columns)
        {
            // With no separate field names, the header strings double as the field names.
            m_FieldNames = new Vector <String>(columns);
            Vector vType = getTypeVector(columns.size());
            setDataVector(new Vector(0), columns, vType);
        }

        /**
         * Returns the internal field name for a column, or null when the index has no name.
         */
        public String getColumnFieldName(int columnIndex)
        {
            String fieldName;

            // An out-of-range index is caught and turned into null rather than an exception.
            try
            {
                fieldName = (String)m_FieldNames.get(columnIndex);
            } catch (Exception e)
            {
                fieldName = null;
            }

            return fieldName;
        }

        /**
         * Builds one type per column: for 8 columns that is _recnum, count, checkbox and five
         * string entries.
         */
        private Vector getTypeVector(int size)
        {
            Vector vType = new Vector();
            vType.add("_recnum"); //$NON-NLS-1$
            --size;
            vType.add("count"); //$NON-NLS-1$
            --size;
            vType.add("checkbox"); //$NON-NLS-1$
            --size;

            // For fewer than three columns the loop adds nothing, but the three fixed types are
            // still present.
            for (int i = 0; i < size; ++i)
            {
                vType.add("string"); //$NON-NLS-1$
            }

            return vType;
        }

        /**
         * Copies every cell, row by row, into new vectors; the result has getRowCount rows of
         * getColumnCount values each.
         */
        public List getData()
        {
            Vector v = new Vector(getRowCount());
            Vector v2 = null;

            for (int i = 0; i < getRowCount(); ++i)
            {
                v2 = new Vector(getColumnCount());
                for(int j = 0; j < getColumnCount(); ++j)
                {
                    v2.add(getValueAt(i,j));
                }

                v.add(v2);
            }

            return v;
        }

        /**
         * Reads the ID from column 0 of the given model row.
         */
        public Long getMatchEntryID(int index)
        {
            return (Long) getValueAt(index, MATCH_ENTRY_ID_INDEX);
        }

        public boolean removeRow(Long matchEntryID)
        {
            for (int i = 0; i < getRowCount(); ++i)
            {
                if (matchEntryID == getValueAt(i, MATCH_ENTRY_ID_INDEX))
                {
                    super.removeRow(i);
                    return true;
                }
            }
            return false;
        }

    }


    /**
     * Menu action that writes out the coverage database through DumpCoverage; enabled by its own
     * authorization check.
     */
    private  class DumpCoverageAction extends iiiaction
    {
        private DumpCoverageAction()
        {
            super("Export", "&Export", "Export", "Export Coverage Database"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // DumpCoverage is given this panel; an IOException is reported in an error box instead
            // of propagating.
            DumpCoverage dump = new DumpCoverage(MatchEditPanel.this);

            try
            {
                dump.dumpCoverage();

            }
            catch (IOException ex)
            {
                milmsgbox dlg = new milmsgbox("Error"); //$NON-NLS-1$
                dlg.addMessage(milstring.getInstance().getString("Cannot dump file:")); //$NON-NLS-1$
                dlg.addMessage(ex.toString());
                dlg.showDialog(MatchEditPanel.this);
            }
        }

        /**
         * Enabling depends on an authorization check separate from the two used for editing and
         * viewing.
         */
        public void updateEnabled()
        {
            user theUser = user.getCurrentUser();
            setEnabled(theUser.hasAuthorization(556));
        }
    }



    /**
     * Standalone start: mildebug.iiistart receives the arguments before the panel is built.
     */
    public static void main(String args[])
    {
        mildebug.iiistart(args);
        MatchEditPanel matchEditPanel = new MatchEditPanel();
        matchEditPanel.initializeGUI();
    }


}

package com.taltalix;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseTableModel;
import com.taltalix.browse2.CompactBrowseTable;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.CompactFieldsRenderer;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.browse2.DefaultZ39Handler;
import com.taltalix.browse2.FacetPanel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.browse2.ProBrowseTable;
import com.taltalix.browse2.RoutDataLoader;
import com.taltalix.browse2.VerifyHeadingsTable;
import com.taltalix.browse2.VerifyHeadingsTableModel;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

public class browse extends iiipanel implements ActionListener, DocumentListener, KeyListener,
        ListSelectionListener, WindowListener, scriptable, ItemListener, FocusListener,
        recordlistener, milprintable, iiieventlistener, TableModelListener {

    public static milstring m_String = milstring.getInstance();
    private SearchConnection.SearchHandle m_sSearchHandle = new SearchConnection.SearchHandle();
    public SierraPopComboBox m_IndexList;
    private JButton m_Search;
    private JButton m_Select;
    protected JButton m_CollapseAll;
    private JButton m_ExpandAll;
    private JButton m_moreBtn;
    private JCheckBox m_DispOnlyAuthRecords;
    private BrowseSearchPanel m_searchPanel;
    private LimitsPanel m_limitPanel;
    private Boolean m_bSuppressEntryKeystroke = true;
    private PrintBrowseAction m_PrintBrowseActn = new PrintBrowseAction();
    protected BasicBrowseTable m_Table;
    private JPanel m_ResltHeaderPane;
    private JPanel m_BrowseResultPane;
    private JPanel m_WaterMarkPane;
    private JScrollPane m_Scrollpane;
    private FacetPanel m_facetPanel;
    public SierraSearchTextField m_Text;
    protected BasicBrowseTableModel m_tableModel;
    private boolean m_bEnableText = true;
    private boolean m_bEnableIndexList = true;
    private IndexTagModel m_IndexTags = new IndexTagModel();
    private String m_sSearchString;
    private List<String> m_EntryDisplay;
    protected int m_nIncrement = 50;
    private boolean m_bValidRec = false;
    private boolean m_bUseExtendedBrowse = false;
    private Hashtable m_DefaultTargets;
    private boolean m_bKeepSearching = false;
    private String m_sLastSearchString = "";
    // used for when they search barcode, it may return many but we really only
    // want to
    // record the search calling getSearchString()
    private String m_sSelectedBarcode;
    private milrout m_Milrout = new milrout();// milrout
                                              // object
    private JButton m_Z39 = null;
    private JButton m_ToggleModeBtn = null;
    private JButton m_InnAuthToggleBtn = null;
    private boolean m_bPanelEnabled;
    private boolean m_bVerifyHeading = false;
    private boolean isExpandAll = false;
    private boolean isSearch = false;
    FocusAdapter m_FocusAdapter;
    PagingPanel pagingPanel;
    /**
     * This is evaluated once when the class loads. Later changes to compact_browse do not affect
     * panels built afterwards.
     */
    public static boolean m_bCompactBrowse = browse.compact_browse.equals( "true" );

    private boolean routSetupBrowse() {
        clearData();

        // An empty search still fires tableChanged so listeners see the table cleared by
        // clearData(). Returning false leaves the status bar and the shown card unchanged.
        if (m_sSearchString.length() == 0) {
            m_tableModel.tableChanged(); // here we notice search string length  =0 then we fire tableChange.
            return false;
        }

        // the search text is cut to 160 characters
        if (m_sSearchString.length() > 160)
        {
            synchronized (this) {
                m_sSearchString = m_sSearchString.substring(0, 160);
            }
        }

        String sSearchString = m_sSearchString;
        
        if (isKeywordSearch(m_sSearchString)) {           
            // For a keyword search the index character is kept and the character after it and the
            // last character are dropped, e.g. "abcdef" is sent as "a" + "cde" = "acde". The
            // displayed m_sSearchString keeps its full form.
            sSearchString = m_sSearchString.charAt(0)
                    + m_sSearchString.substring(2, m_sSearchString.length() - 1);
        
        }
        m_Milrout.search(sSearchString);
        m_Milrout.getNumGroups();

        RoutDataLoader routLoader = new RoutDataLoader(m_Milrout);

        // Entries are loaded only when there is at least one group. With zero groups the model
        // stays empty but is still refreshed below.
        if (m_Milrout.getNumGroups() > 0) {
            routLoader.loadEntries(m_tableModel); // Here m_tableModel is a empty table
            // after load entries there is a row in the table based on search.
        }

        m_tableModel.tableChanged();

        // This is status line displaying nGroups and nEntries
        setStatusBar(m_tableModel.getTotalGroups(), m_tableModel.getTotalEntries());

        // set the default entry display
        m_EntryDisplay = new ArrayList<String>(2);
        // This default is the entry display passed to getPrintingValueAt for forty-column
        // printing.
        m_EntryDisplay.add("i");
        m_EntryDisplay.add("n");

        int nGroups = m_tableModel.getTotalGroups();
        int nEntries = m_tableModel.getTotalEntries();
        setStatusBar(nGroups, nEntries);
        hideFacetPane();

        // This switches from the watermark card to the results. Both card names are registered in
        // initializeComponents, and the names must match.
        CardLayout cl = (CardLayout) (CardLayout) m_BrowseResultPane.getLayout();
        cl.show(m_BrowseResultPane, "RESULT");

        return true;
    }

    private String getSearchTerm() {
        return m_sSearchString;
    }


    private void sendSearch(SearchConnection conn, String sSearch) {
        if (AppContext.getAppContext().getProgramName().equals("milprog")) {
            conn.setKeywordSortByTitle(true);
        }

        // START begins the search with m_sSearchHandle. If the task did not report completion,
        // FINISH is sent with the same handle, so every started search is closed on that handle.
        if (conn.sendSearch(sSearch, SearchConnection.START, m_sSearchHandle)) {
           SearchTask task = new SearchTask(sSearch);
           String title = conn.isLimited() ? "Limiting" : "Searching";
           ProgressDialog dlg = null;
           Window w = SwingUtilities.getWindowAncestor(this);

           // A progress dialog needs a Frame or Dialog owner. When the panel has neither as its
           // window ancestor, the task runs directly on the calling thread with no dialog.
           if (w instanceof Frame) {
              dlg = new ProgressDialog((Frame) w, title, true);
           }
           else if (w instanceof Dialog) {
              dlg = new ProgressDialog((Dialog) w, title, true);
           }

           if (dlg != null) {
              dlg.setIndeterminate(true);
              dlg.setTask(task);
              dlg.pack();
              dlg.getValue();
           }
           else {
              task.doTask();
           }

           if (!task.hasCompleted()) {
              conn.sendSearch(sSearch, SearchConnection.FINISH, m_sSearchHandle);
           }

        }
    }


    public void setPrintAction(NamedAction actn) {
        m_PrintBrowseActn.setOriginalAction(actn);
    }

    @Override
    public boolean print() {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);

        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);

        return printer.print(doc);
    }

    @Override
    public void addPrintData(List prtData) {

        milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
        milprinter.addCenteredLine(getBrowseTitle(), prtData);
        milprinter.addCenteredLine(" ", prtData);
        milprinter.addCenteredLine(" ", prtData);

        addBrowsePrintData(prtData);
    }

    private void addBrowsePrintData(List prtData) {
        int nStart = getTopRow();
        int nEnd = getBottomRow();
        int colCount = m_Table.getColumnCount();

        boolean isFortyColumnPrinting = milprinter.getStandardPrinter().isFortyColumnPrinting();
        String[] columnName = null;
        Vector<String> v = new Vector<String>(colCount);

        if (isFortyColumnPrinting) {
            columnName = new String[colCount];
            for (int col = 1; col < colCount; col++) {
                columnName[col] = m_Table.getColumnName(col).toUpperCase() + ": ";
            }
        }
        else {
            v.add("#");
            v.add(m_String.getString("DESCRIPTION"));
            v.add("");
            v.add(m_String.getString("RECORD #"));
            prtData.add(v);
        }

        // list the seperator line
        v = new Vector<String>(colCount);
        
        // The separator row is colCount empty cells, one per table column.
        for (int col = 0; col < colCount; col++) {
            v.add("");
        }
        prtData.add(v);
        
        // print the entire browse page
        
        nStart=0;
        nEnd=m_tableModel.getRowCount()-1;
        indexentryPro iEntryPro = null;
        
        for (int row = nStart; row <= nEnd; row++) {
            iEntryPro = m_tableModel.getEntry(row);
            v = new Vector<String>(colCount);

            for (int col = 0; col < colCount; col++) {
                if (isFortyColumnPrinting) {
                    v.add(columnName[col]
                            + m_tableModel.getPrintingValueAt(row, col, m_EntryDisplay));
                }
                else if (iEntryPro != null) {
                    v.add(m_tableModel.getPrintingValueAt(row, col, iEntryPro));
                }
            }
            iEntryPro=null;
            prtData.add(v);
        }
        
    }

    private String getBrowseTitle() {
        String sSearch = m_sLastSearchString;
        // The first character of m_sLastSearchString is the index tag, looked up for its
        // description. The rest is shown in parentheses. The string must be non-empty, or
        // substring(0, 1) throws.
        String sIndex = m_IndexTags.getDescription(sSearch.substring(0, 1));
        String sLimited = getConnection().isLimited() ? m_String.getString("(LIMITED)") : "";

        return m_String.format("Search for %0 %1 %2", sIndex, "(" + sSearch.substring(1) + ")",
                sLimited);
    }

    private void fillBrowse() {
        Thread.currentThread().dumpStack();

        String searchString = m_sSearchString;
    }

    private void forceBrowse() {
        m_bKeepSearching = true;
        fillNoHitBrowsePrivate();
    }

    private void fillNoHitBrowse() {
        m_bKeepSearching = true;

        // A daemon thread does not keep the JVM alive. m_bKeepSearching is set before the thread
        // starts, so it is already true when the work runs.
        final iiithread thread = new iiithread("fill-no-hit-browse") {
            @Override
            public void run() {
                fillNoHitBrowsePrivate();
            }
        };


        thread.setDaemon(true);
        thread.start();
    }

    private void setUseExtendedBrowse(boolean b) {
        m_bUseExtendedBrowse = b;
        m_tableModel.setUseExtendedBrowse(b);
    }

    private void fillNoHitBrowsePrivate() {
        int nFirstPage = 0;
        int nLastPage = 0;
        int nPagesBefore = 0;
        int nPageBeforeRemainder = 0;
        int nTableLength = 0;
        int nGroupCnt = 0;
        int nInsertPoint = 0;
    }

    public void setAutoFocus(boolean bAutoFocus) {
    }

    public String indexText() {
        return "I&ndex:";
    }

    public void setForceNoHit(boolean nohit) {
        if (m_tableModel != null) {
            m_tableModel.setForceNoHit(nohit);
        }
    }

    public void initializeComponents() {
        m_DefaultTargets = new Hashtable();


        Font bigFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize());

        m_searchPanel = new BrowseSearchPanel(this, bigFont);



        // Model and table are picked in this order: compact, then verify headings, then the
        // default. When compact browse is on, m_bVerifyHeading does not choose the table class,
        // although it is still passed to the model below.
        if (m_bCompactBrowse) {

            m_tableModel = new CompactBrowseTableModel(m_nIncrement);
            if (AppContext.isWebSkin()) {
                m_tableModel.enablePaging();
            }


            m_Table = new CompactBrowseTable(m_tableModel, this);
           } else if (m_bVerifyHeading) {

            m_tableModel = new VerifyHeadingsTableModel(m_nIncrement);


            m_Table = new VerifyHeadingsTable((VerifyHeadingsTableModel) VerifyHeadingsTableModel.class
                    .cast(m_tableModel), this);

     } else {

            m_tableModel = new BrowseTableModel(m_nIncrement);
            m_Table = new ProBrowseTable(m_tableModel, this);

        }

        m_tableModel.setVerifyHeading(m_bVerifyHeading);
        m_tableModel.addTableModelListener(this);

        // Only one row can be selected at a time, so the selection listener and submitRow deal
        // with a single row.
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.addKeyListener(this);


        m_FocusAdapter = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                Object source = e.getSource();

                if (source instanceof JTable) {
                    JTable table = (JTable) source;

                    // When the table gains focus with rows but no selection, the first row is
                    // selected. Focus therefore never lands on a populated table with nothing
                    // selected.
                    if (table.getRowCount() > 0) {
                        if (table.getSelectedRow() < 0) {
                            // no selection, default selection to the 1st row
                            table.setRowSelectionInterval(0, 0);
                        }
                    }
                }
            }
        };

        m_Table.addFocusListener(m_FocusAdapter);

        MouseAdapter mouseAdapter = new MouseAdapter() {

            @Override
			public void mousePressed(MouseEvent e) {
                isSearch = false;
                Point p = e.getPoint();

                int hitRowIndex = m_Table.rowAtPoint(p);

                   // A press below the last row gives -1 and is ignored.
                   if (hitRowIndex < 0) {
                    return;
                }

                // A double click submits the row and then still goes on to the compact-group
                // handling below.
                if (e.getClickCount() == 2) {
                    submitRow(hitRowIndex);
                }

                // compact groups: forward the click to the cell renderer
                indexentryPro entry = m_tableModel.getEntry(hitRowIndex);
                if (entry instanceof CompactGroupPro)
                {
                    isExpandAll = false;
                    int hitColumnIndex = m_Table.columnAtPoint(p);
                    if (hitColumnIndex < 0) {
                        return;
                    }

                    TableCellRenderer renderer = m_Table.getCellRenderer(hitRowIndex, hitColumnIndex);
                    Component component = m_Table.prepareRenderer(renderer, hitRowIndex, hitColumnIndex);

                    if (component instanceof CompactFieldsRenderer)
                    {
                        Rectangle cellRect = m_Table.getCellRect(hitRowIndex, hitColumnIndex, false);

                        // The renderer component is not in the table's component tree, so the
                        // click is moved into cell-relative coordinates, e.g. a press at (130,
                        // 245) in a cell at (100, 240) becomes (30, 5). It is then re-sent as a
                        // new event with that component as source.
                        p.translate(-cellRect.x, -cellRect.y);
                        MouseEvent newEvent = new MouseEvent(component, e.getID(),
                                e.getWhen(), e.getModifiers(),
                                p.x, p.y,
                                e.getXOnScreen(), e.getYOnScreen(),
                                e.getClickCount(),
                                e.isPopupTrigger(),
                                MouseEvent.NOBUTTON);

                        Boolean canCollapseAll = ((CompactFieldsRenderer)component).performMouseClick(newEvent, cellRect, hitRowIndex);

                        // after groups have been expanded or collapsed:
                        //    a. enable "Collapse All" if there is at least one un-collapsed
                        //       CompactGroup.
                        //    b. enable "Expand All" if all uncollapsed CompactGroups are
                        //       also expanded.
                        if ((canCollapseAll != null) &&
                            (m_tableModel instanceof CompactBrowseTableModel))
                       {
                            if (m_CollapseAll != null)
                                m_CollapseAll.setEnabled(!((CompactBrowseTableModel)m_tableModel).isAllCachedEntriesAreCollapsed());
                            if (m_ExpandAll != null)
                                m_ExpandAll.setEnabled(((CompactBrowseTableModel)m_tableModel).isCachedGroupsAllExpanded());
                        }
                    }
                }


            }
        };

        m_Table.addMouseListener(mouseAdapter);

        m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        ComponentBorder cb = new ComponentBorder(m_moreBtn, ComponentBorder.Edge.BOTTOM);
        cb.setFills(true);
        cb.setGap(0);
        cb.setAdjustInsets(true);
        cb.install(m_Table);

        m_Scrollpane = new JScrollPane(m_Table);
        m_Scrollpane.setBorder(BorderFactory.createEmptyBorder());
        m_Scrollpane.setColumnHeaderView(m_Table.getTableHeader());


        JLabel label = new JLabel(m_String.getString("Results"));
        SierraTabTitlePanel resultBar = new SierraTabTitlePanel(label);
        m_DispOnlyAuthRecords = new SierraJCheckBox(m_String.getString("Display only Authority records"));

        m_DispOnlyAuthRecords.setVisible(false);
        m_DispOnlyAuthRecords.addActionListener(this);
        resultBar.addToButtonPanel(m_DispOnlyAuthRecords, true);

        if (m_bCompactBrowse) {
            m_ExpandAll = computil.getJButton("&Expand All", null, null, 0.0, true, true, true);
            m_ExpandAll.setEnabled(true);
            m_ExpandAll.addActionListener(this);
            m_ExpandAll.setFont(bigFont);
            resultBar.addToButtonPanel(m_ExpandAll, true);

            m_CollapseAll = computil.getJButton("&Collapse All", null, null, 0.0, true, true, true);
            m_CollapseAll.setEnabled(false);
            m_CollapseAll.addActionListener(this);
            m_CollapseAll.setFont(bigFont);

            resultBar.addToButtonPanel(m_CollapseAll, true);
        }

        m_Select = computil.getJButton("Se&lect", null, null, 0.0, true, true, true);
        m_Select.setEnabled(false);
        m_Select.addActionListener(this);
        m_Select.setFont(bigFont);
        resultBar.addToButtonPanel(m_Select, true);

        m_ResltHeaderPane = new JPanel(new BorderLayout());
        m_ResltHeaderPane.add("North", resultBar);
        m_ResltHeaderPane.add("Center", Box.createVerticalStrut(5));
        m_ResltHeaderPane.revalidate();

        m_WaterMarkPane = WatermarkPanel.getWatermarkPanel();

        // A zero minimum size lets the surrounding layout shrink the card panel as far as it
        // needs.
        m_BrowseResultPane = new JPanel(new CardLayout()) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, 0);
            }
        };

        JPanel resultPanel = new JPanel(new BorderLayout());

        resultPanel.add("North", m_ResltHeaderPane);
        resultPanel.add("Center", m_Scrollpane);
        resultPanel.addKeyListener(browse.getBrowse());


        if (AppContext.isWebSkin() && browse.m_bCompactBrowse) {
            pagingPanel = new PagingPanel(m_tableModel);
            resultPanel.add("South", pagingPanel);
        }

        // Together with the check above, the web skin shows a paging panel for the compact model
        // and for a BrowseTableModel. Any other model gets none.
        if (AppContext.isWebSkin() && !browse.m_bCompactBrowse && m_tableModel instanceof com.taltalix.browse2.BrowseTableModel) {
            pagingPanel = new PagingPanel(m_tableModel);
            resultPanel.add("South", pagingPanel);
        }

        m_BrowseResultPane.add(resultPanel, "RESULT");


        m_BrowseResultPane.add(m_WaterMarkPane, "WATERMARK");

        CardLayout cl = (CardLayout) (CardLayout) m_BrowseResultPane.getLayout();
        // The watermark stays visible until routSetupBrowse shows the result card.
        cl.show(m_BrowseResultPane, "WATERMARK");

        m_BrowseResultPane.revalidate();

        m_facetPanel = new FacetPanel(this, m_tableModel);

        JScrollBar sb = m_Scrollpane.getVerticalScrollBar();
        if (sb != null) {
            // A non-focusable scroll bar keeps keyboard focus moving between the text field and
            // the table.
            sb.setFocusable(false);
            sb.setUnitIncrement(SierraGUIUtils.SCROLL_INCREMENT);
        }

        // Escape is delivered to actionPerformed as "escape" whenever this panel's window has
        // focus, not only when the panel itself does.
        registerKeyboardAction(this, "escape", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        setZ39Handler(new DefaultZ39Handler(this));

        m_limitPanel = new LimitsPanel();

    }


    public void initializeTextfieldEnterKey()
    {
        m_Text.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(final KeyEvent e) {}

            @Override
            public void keyReleased(final KeyEvent e)
            {

                // m_bSuppressEntryKeystroke starts true, so the first Enter released in the text
                // field is consumed and the flag is cleared. Later Enter keys pass through until
                // something sets the flag again.
                if (e.getKeyCode() == KeyEvent.VK_ENTER
                        && m_bSuppressEntryKeystroke) {
                    e.consume();
                    setSuppressEntryKeystroke(false);
                }
            }

            @Override
            public void keyTyped(final KeyEvent e) {}
        });
    }

    @Override
     public void recordAction(recordevent e) {
        // Only events with ID 3 change the Select button, enabling it when the record ID is
        // non-null. Every event is passed on with this panel as the redirected source.
        if (e.getID() == 3) {
            m_Select.setEnabled(e.getRecordID() != null);
        }
        fireRecordEvent(recordevent.redirect(e, this));
    }

    @Override
    public void setAuthorization() {
        // This reapplies the last stored enable state. New-record actions are rebuilt only when
        // the panel is showing and has an action manager, and removal always comes before setup.
        setEnabled(m_bPanelEnabled);

        if (isShowing() && iiiactionmanager.hasManager(this)) {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

            removeNewRecordActions(actionMgr);

            setupNewRecordActions(actionMgr);

            m_searchPanel.reloadModeBox();

        }
    }

    public boolean hasZ39Authorization() {
        return (user.getCurrentUser().hasAuthorization(199));
    }

    @Override
    public void setEnabled(boolean bEnable) {
        m_bPanelEnabled = bEnable;


        // m_Z39, m_ToggleModeBtn, m_Table and m_Text are used without null checks, so they must
        // exist before setEnabled is called.
        m_Z39.setEnabled(bEnable);
        // The toggle button also needs Z39 authorization, not just the panel being enabled.
        m_ToggleModeBtn.setEnabled(bEnable && hasZ39Authorization());
        m_Table.setEnabled(bEnable);

        if (m_InnAuthToggleBtn != null) {
            m_InnAuthToggleBtn.setEnabled(bEnable);
        }

        if (bEnable) {
            m_Text.setEnabled(m_bEnableText);
            m_IndexList.asComponent().setEnabled(m_bEnableIndexList);

            setSearchButtonEnabled();
        }
        else {
            m_Text.setEnabled(false);
            m_IndexList.asComponent().setEnabled(false);
            m_Search.setEnabled(false);
        }

        boolean bTableHasData = hasData();
        // Select is enabled only when the panel is enabled, the table has rows and the current
        // record is valid.
        m_Select.setEnabled(bEnable && bTableHasData && m_bValidRec);
    }

    public boolean getEnabled() {
        return m_bPanelEnabled;
    }

    private boolean hasData() {
        return m_Table.getRowCount() > 0;
    }

    protected void setBarcodeSelected(indexelement elem) {
        if (elem == null) {
            return;
        }
        // a barcode search: keep the search string of the selected element
        else if ((m_sSearchString != null) && (m_sSearchString.length() != 0)
                && (m_sSearchString.charAt(0) == 'b')) {
            m_sSelectedBarcode = elem.getSearchString();
        }
    }

    public String getBarcodeSelected() {
        // The selected element's barcode takes priority. Otherwise the whole barcode search string
        // is returned, or null for any other search.
        if (m_sSelectedBarcode != null) {
            return m_sSelectedBarcode;
        }
        else if ((m_sSearchString != null) && (m_sSearchString.length() != 0)
                && (m_sSearchString.charAt(0) == 'b')) {
            return m_sSearchString;
        }

        return null;
    }


    private int getMaxRowsInView() {
        JViewport viewport = m_Scrollpane.getViewport();
        Rectangle cell = m_Table.getCellRect(0, 0, true);
        Rectangle viewRect = viewport.getViewRect();

        // Row 0's height is used for every row, and integer division drops a partly visible row,
        // e.g. a 410-pixel view with 16-pixel rows gives 25.
        return (int) viewRect.height / cell.height;
    }

    private int getTopRow() {

        Rectangle view = m_Scrollpane.getViewport().getViewRect();
        int top = m_Table.rowAtPoint(new Point(view.x, view.y));
        
        // -1 means no row is at the top edge, so 0 is used. A partly hidden top row is skipped, so
        // the result is the first fully visible row.
        if (top < 0) {
            return 0;
        }
        else if (!view.contains(m_Table.getCellRect(top, 0, true))) {
            return ++top;
        }
        else {
            return top;
        }
    }

    private int getBottomRow() {
        
        Rectangle view = m_Scrollpane.getViewport().getViewRect();
        int bottom = m_Table.rowAtPoint(new Point(view.x, view.y + view.height));

        // -1 means the view reaches past the last row, so the last index is used. A partly hidden
        // bottom row is excluded.
        if (bottom < 0) {
            return m_Table.getRowCount() - 1;
        }
        else if (!view.contains(m_Table.getCellRect(bottom, 0, true))) {
            return --bottom;
        }
        
        return bottom;
    }

}

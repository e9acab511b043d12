package com.taltalix;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.browse2.DataLoader;
import com.taltalix.browse2.FacetPanel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.browse2.VendWSearchDataLoader;
import com.taltalix.core.FederatedSearch;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PagingPanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

/**
 * A Swing panel that builds index-tagged browse keys, runs browses, and manages row selection,
 * focus, paging and the facet pane.
 */
public class browse extends iiipanel
        implements ActionListener, DocumentListener, KeyListener, ListSelectionListener,
        WindowListener, scriptable, ItemListener, FocusListener, recordlistener, milprintable,
        iiieventlistener, TableModelListener {

    private static Logger logger = Logger.getLogger(browse.class);

    public static milstring m_String = milstring.getInstance();
    /**
     * This is static and shared by every browse panel; 0 turns barcode stripping off.
     */
    private static int m_charsToStripOffBcode = 0;
    private SearchConnection.SearchHandle m_sSearchHandle = new SearchConnection.SearchHandle();

    private BrowseMode m_CurrentMode = BrowseMode.LOCAL;
    private boolean m_bCanToggleMode = true;

    public SierraPopComboBox m_IndexList;
    private JButton m_Search;
    private JButton m_Select;
    private JButton m_ExpandAll;
    private BrowseSearchPanel m_searchPanel;
    private LimitsPanel m_limitPanel;
    protected BasicBrowseTable m_Table;

    // facet pane
    private SierraJSplitPane m_browseSplitPane;
    private JPanel m_BrowseResultPane;
    private FacetPanel m_facetPanel;
    
    private String m_sResults;

    public SierraSearchTextField m_Text;
    protected BasicBrowseTableModel m_tableModel;
    private String m_Recnum = null;
    private IndexTagModel m_IndexTags = new IndexTagModel();
    private String m_sSearchString;
    private int m_nStart = 0;
    private boolean m_bValidRec = false;

    private int m_nDefaultFocus = 0;

    // this class is used to lock access to the requested screens.
    private final LockObject m_Lock = new LockObject();     // set up new record lock object
    // check search time
    private long m_nLastSearchTime = 0L;

    private boolean m_bNoHitBrowse = false;
    private boolean m_bOneHitBrowse = false;
    private boolean m_bBackFromOneHit = false;
    private int m_nOneHitLine = 0;

    private boolean m_bSiciSrch = false;
    private String m_sLastSearchString = "";
    private milsici m_Sici = null;

    /**
     * Both permission flags are static, so they apply to all browse panels at once.
     */
    private static boolean m_bAllowZ39Searches = true;
    private milz39 m_milz39 = null;
    private iiipanel m_Z39Panel = null;
    private JButton m_ToggleModeBtn = null;

    private static boolean m_bAllowInnViewSearch = true;
    private JButton m_InnAuthToggleBtn = null;

    protected recordevent m_RecordEvent;
    private ILSModel m_ILSModel = new ILSModel();

    private boolean m_bForceBrowse = false;
    private boolean m_bForceHighlight = false;
    private boolean m_bPacked = false;
    private RecordID m_SearchRecID = null;

    private boolean m_bVerifyHeading = false;


    private boolean isExpandAll = false;
	private boolean isSearch = false;
	
	PagingPanel pagingPanel;


    /////////////////////////////////////////////////////////////////////////
    //
    //   getSearchTextKey() - Generate the search key
    //
    //   Return values:  search key with index tag prefix, "" for error
    //
    /////////////////////////////////////////////////////////////////////////

    private String getSearchTextKey() {
        m_bSiciSrch = false;
        String sText = getText(); // Get search text
         // This test uses the untrimmed text, so text made only of spaces gets past it and yields
         // a key of just the tag.
         if(sText.equals("")){
            return "";
        }

        String itag = getSearchTagType(); // Get search tag
        if (itag.equals("")) {
            return ""; // leave here of no search tag
        }
        if (itag.equals("n") && sText.equals("ull")) {
            sText = "Ull"; // handle "Unverified Local Location
        }

        StringBuffer newTrimedSearch = new StringBuffer(sText.trim());

        // Barcode stripping applies only to the "b" tag, and only when the selected index's
        // description contains "PATRON". The text was trimmed first, so leading blanks do not
        // count toward the stripped characters. If the text is shorter than the count,
        // StringBuffer.delete clamps the end and leaves the buffer empty, so the key becomes the
        // tag alone.
        if ((m_charsToStripOffBcode > 0) && (itag.equals("b"))) {
            PopModel.Entry entry = m_IndexList.getSelectedEntry();
            if (null != entry && entry.getDescription().indexOf("PATRON") > -1) {
                newTrimedSearch.delete(0, m_charsToStripOffBcode);
            }
        }
        newTrimedSearch.insert(0, itag);

        // The tag was inserted just above, so the buffer has at least one character here and
        // charAt(length - 1) stays in range even when the trimmed text is blank.
        int str_end = newTrimedSearch.length() - 1;
        // Only a '|' in the last position is replaced by the control character 1; a '|' anywhere
        // else is kept. This runs before the keyword wrap, so it tests the user's last character
        // and not the closing ")".
        if (newTrimedSearch.charAt(str_end) == '|') {
            newTrimedSearch.setCharAt(str_end, (char) 1);
        }

        logger.debug("before newTrimedSearch.toString = " + newTrimedSearch.toString());

        // The "(" goes in at index 1, right after the tag, which assumes the tag is one character.
        // For example, tag "w" with text "cats dogs" gives "w(cats dogs)".
        if (isKeywordSearch(itag)) {
            newTrimedSearch.insert(1, "(");
            newTrimedSearch.append(")");
        }
        logger.debug("after newTrimedSearch.toString = " + newTrimedSearch.toString());

        return newTrimedSearch.toString();
    }

    public void resubmitSearch() {
        resubmitSearch(false);
    }

    public void resubmitSearch(boolean backFromOneHit) {
        if(AppContext.isWebSkin()) logger.debug("-- submitting search on thread "+Thread.currentThread().getName());
        String sText = getText();
        String sSearch = getSearchTextKey();
        String sItag = getSearchTagType();
        m_bBackFromOneHit = backFromOneHit;  // this must be set before doBrowse
        if (0 == sSearch.length()) // bail if key cleared by trimming
        {
            return;
        }
        doBrowse(sSearch, sText, sItag);
        // The flag is cleared after the browse so later searches default to not returning from a
        // one-hit view.
        m_bBackFromOneHit = false;
    }

    public void selectRow(int row) {
        // The row is an absolute index across all pages. Out-of-range rows are ignored without
        // notice. With paging on, the paging panel is moved to the row's page first, because the
        // table holds only the current page and needs a page-relative index.
        if ((row > -1) && (row < m_tableModel.getActualRowCount())) {
            int rowNumber = row;
            if (m_tableModel.isPagingEnabled()) {
                int newPage = m_tableModel.getPageNumberForActualRow(rowNumber);
                if (m_tableModel.getCurrentPage() != newPage) {
                    pagingPanel.setPage(newPage);
                }
                rowNumber = m_tableModel.getRelativeRow(rowNumber);
            }
            m_Table.setRowSelectionInterval(rowNumber, rowNumber);
        }
    }

    /**
     * Returns false only when nMaxDepth is 0. nRow is page-relative and is turned into an absolute
     * row before it is selected.
     */
    private boolean selectTargetRecord(int nRow, int nMaxDepth) {
        if (nMaxDepth == 0) {
            return false;
        } else if (m_SearchRecID == null) {
            selectRow(m_tableModel.getActualRow(nRow));  // If we are in one-hit highlight mode &
            makeRowVisible(nRow);  // still haven't found description, just stay on
            return true;         // current row
        } else {
            m_tableModel.getEntry(nRow);
            selectRow(m_tableModel.getActualRow(nRow));
            makeRowVisible(nRow);
            return true;
        }
    }

    /**
     * This only ever enables the button; it is disabled in clearData and when a null record number
     * is sent.
     */
    private void enableSelectButtonAsNecessary() {
        if (m_Table != null) {
            int row = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
            if (row >= 0) {
                indexentryPro elem = (indexentryPro) m_tableModel.getEntry(row);
                if (elem != null && elem.getRecnum() != null) {
                    m_Select.setEnabled(true);
                }
            }
        }
    }

    private void doneSearching() {
        if(AppContext.isWebSkin()) logger.debug("-- start at end of searching on thread "+Thread.currentThread().getName());

        // A search that returns exactly one group is submitted at once, unless this is a forced
        // browse or a one-hit browse.
        if (!m_bForceBrowse && !m_bOneHitBrowse && m_sSearchHandle.getGroupCount() == 1) {
            submitRow(0);
        }

        if (m_bOneHitBrowse) {
            if(AppContext.isWebSkin()) logger.debug("-- at end of searching, one hit");
            if (m_nOneHitLine > -1) {
                selectRow(m_nOneHitLine);
                makeRowVisible(m_nOneHitLine);
                if (m_bVerifyHeading) {
                    forceRequestFocus();
                } else {
                    requestFocusSearch();
                }
            }
        } else if (m_bForceBrowse) {
            if(AppContext.isWebSkin()) logger.debug("-- at end of searching, force browse");
            if (m_nOneHitLine > -1) {
                if (m_bForceHighlight) {
                    if (!selectTargetRecord(m_nOneHitLine, 5)) {
                        // If we are in highlight mode & still haven't found description,
                        // just stay on current row
                        selectRow(m_nOneHitLine);
                        makeRowVisible(m_nOneHitLine);
                    }
                } else {
                    selectRow(m_nOneHitLine);
                    makeRowVisible(m_nOneHitLine);
                }
                if (m_bVerifyHeading) {
                    forceRequestFocus();
                }
            }
        } else if (m_bNoHitBrowse) {
            if(AppContext.isWebSkin()) logger.debug("-- at end of searching, a no hit");
        } else {
            if(AppContext.isWebSkin()) logger.debug("-- at end of searching, maybe select first row?");
            if (m_tableModel.getTotalGroups() > 0) {
                selectRow(0);
                m_Table.requestFocus();
            }
            else {
                if(AppContext.isWebSkin()) logger.debug("-- at end of searching, no row to select");
                m_Text.requestFocus();
            }
        }

        // The model's initial selection always runs last, so it overrides whatever row the mode
        // branches above selected.
        int nSelection = m_tableModel.getInitialSelection();
        selectRow(nSelection);
        if (nSelection != m_tableModel.getInitialSelection()) {
            nSelection = m_tableModel.getInitialSelection(); // selecting a row may change the initial selection, so select again
            selectRow(nSelection);
        }
        makeRowVisible(m_tableModel.getRelativeRow(nSelection));

        enableSelectButtonAsNecessary();

        m_nLastSearchTime = System.currentTimeMillis();
       
        logger.debug("doneSearching");
    }

    public boolean isOneHitBrowse() {
        return m_bOneHitBrowse;
    }

    public String getSearchKey() {
        if (m_sSearchString == null) {
            return "";
        }
        return m_sSearchString;
    }

    public void setSearchKey(String key) {
        // This locks on the same monitor as the synchronized getRecnum and setRecnum.
        synchronized (this) {
            m_sSearchString = key;
        }

        // not so good. this removes the selected index when
        // doing a local->local transition
        if (key != null && key.length() == 0) {
            List tags = ((SearchConnection) getConnection()).getIndexTags();

            if (tags != null && tags.isEmpty() == false)
                m_IndexList.asComponent().setSelectedIndex(0);
        }
    }

    public void setZ39Mode() {
        if (m_milz39.z39SelectDbs()) {
            setMode(BrowseMode.REMOTE);
        }
    }

    public void setSelectedItem(String tag) {
        for (int i = 0; i < m_IndexList.asComponent().getItemCount(); i++) {
            IndexTagModel.Entry entry = (IndexTagModel.Entry) m_IndexList.asComponent().getItemAt(i);
            if (entry.getTag().equals(tag)) {
                m_IndexList.asComponent().setSelectedIndex(i);
                getSearchTagType();
                return;
            }
        }
    }

    private void _setHeaderBar(String sDisplay, Object[] objs) {
        m_Table.getColumnModel().getColumn(1).setHeaderValue(m_String.format(sDisplay, objs));
    }

    private void setStatusBar(int numGroups, int numEntries) {
            String indexName = null;
            // The key starts with its one-character index tag, and that character is used to look
            // up the index names. For example, 2 groups and 5 entries give "2 <plural name>, 5
            // ENTRIES". If the tag is unknown, the result text is cleared but the status bar is
            // still refreshed.
            if (m_sSearchString.length() == 0)
                return;

            IndexTagModel.Entry std = getIndexInfo(m_sSearchString.substring(0, 1));
            if (std != null) {
                if (numGroups == 1) {
                    indexName = std.getSingular();
                } else {
                    indexName = std.getPlural();
                }
            }

            m_sResults = null;
            if (indexName != null) {
                Object[] params = {String.valueOf(numGroups), indexName, String.valueOf(numEntries)};
                m_sResults = m_String.format(
                        "%0 %1, %2 ENTRIES", params);
            }
            updateStatusBar(false, false);
    }


    public String getSearchTagType() {
        PopModel.Entry entry = (PopModel.Entry) m_IndexList.getSelectedEntry();
        return entry != null ? entry.getCode() : "";
    }

    public void setSearchText(String s) {
        m_Text.setText(s);
    }

    public void searchButtonRequestFocus() {
        m_Search.requestFocus();
    }

    private synchronized String getRecnum() {
        return m_Recnum;
    }

    private synchronized void setRecnum(String recnum) {
        m_Recnum = recnum;
        if (recnum != null) {
            // The first character of the record number picks the record type, so recnum must not
            // be empty.
            RecordType type = RecordType.getRecordType(recnum.substring(0, 1));
            refreshNewRecordActions(type);
        } else {
            refreshNewRecordActions(null);
        }
    }

    public void submitNextRecord() {
        incrementRecord(1);
    }

    public void submitPrevRecord() {
        incrementRecord(-1);
    }

    protected void incrementRecord(int increment) {
        // Only +1 or -1 is accepted; a product of 1 rules out every other step, including 0.
        if (increment * increment != 1) {
            return;
        }

        int nViewedRow = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
        nViewedRow += increment;
        // The bounds are checked against the table's own row count, which is the current page when
        // paging is on.
        if (nViewedRow >= 0 && nViewedRow < m_Table.getModel().getRowCount()) {
            m_tableModel.getEntry(nViewedRow);

            selectRow(m_Table.getSelectedRow() + increment);
            submitRow(nViewedRow, false);
        }
    }

    public boolean hasNextRecord() {
        return canIncrementRecord(1);
    }

    public boolean hasPrevRecord() {
        return canIncrementRecord(-1);
    }

    private boolean canIncrementRecord(int increment) {
        if (increment * increment != 1) {
            return false;
        }

        int nViewedRow = m_tableModel.getRelativeRow(m_Table.getSelectedRow());

        // With no selection, neither direction counts as available.
        if (nViewedRow < 0) {
            return false;
        }

        nViewedRow += increment;
        if (nViewedRow >= 0 && nViewedRow < m_Table.getModel().getRowCount()) {
            m_tableModel.getEntry(nViewedRow);

            return true;
        } else {
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //    sendRecnum() - Call processing if record number chosen
    //
    /////////////////////////////////////////////////////////////////////////
    protected void sendRecnum(String sRecnum, int event_type) {
        sendRecnum(sRecnum, event_type, null);
    }

    protected void sendRecnum(String sRecnum, int event_type, indexentryPro elem) {
        if (sRecnum == null) {
            m_Select.setEnabled(false);
            m_bValidRec = false;
        } else {
            m_bValidRec = true;
        }
        setRecnum(sRecnum);

        if (sRecnum == null) {
            // a group entry without a record number is sent with a placeholder bib id
            RecordID id = elem instanceof CompactGroupPro ? RecordID.getRecordID("b0") : null;
            m_RecordEvent = new recordevent(this, event_type, id, elem);
        } else {
            sRecnum.trim();
            // try to accomplish sci number populate with recnum when user made selection  
            m_RecordEvent = new recordevent(this, event_type, RecordID.getRecordID(sRecnum), m_Sici);
        }
        // The event is fired after the record number and the valid flag are updated, so listeners
        // see the new state.
        fireRecordEvent();
    }

    protected void old_sendRecnum(String sRecnum, int event_type, indexentryPro elem) {
        if (sRecnum == null) {
            m_Select.setEnabled(false);
            m_bValidRec = false;
        } else {
            m_bValidRec = true;
        }
        setRecnum(sRecnum);

        // this must be done here (on the awt thread) instead of in run() 
        // (on the associated request thread)  because if we lock in run, 
        // we are in fact locking the same thread as incoming progess events, 
        // i.e. they are both sent from the request thread:
        synchronized (m_Lock) {
            m_Lock.count++;
            m_Lock.notify();
        }

        if (sRecnum == null) {
            m_RecordEvent = new recordevent(this, event_type, (RecordID) null, elem);
        } else {
            sRecnum.trim();
            // try to accomplish sci number populate with recnum when user made selection  
            m_RecordEvent = new recordevent(this, event_type, RecordID.getRecordID(sRecnum), m_Sici);
        }
    }

    public void forceRequestFocus() {
        // Focus is requested later on the event thread, and only if the panel is still showing by
        // then.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (isShowing()) {
                    requestFocus();
                }
            }
        });
    }

    public void forceFocusOnIndexList() {
        m_IndexList.asComponent().requestFocus();

        // If the first request did not take, one more attempt is made after the pending events
        // run.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (!m_IndexList.asComponent().hasFocus()) {
                    if (m_IndexList.asComponent().isShowing()) {
                        m_IndexList.asComponent().requestFocus();
                    }
                }
            }
        });
    }

    public int getRowCount() {
        return m_Table.getRowCount();
    }

    public void addSearchStringDisplay(String sDisplayStr) {
    }

    public int getSelectedRow() {
        int row = m_Table.getSelectedRow();
        // An empty selection is reported as row 0, so callers cannot tell it apart from a selected
        // first row.
        if (row < 0) {
            row = 0;
        }
        return row;
    }

    public void setDefaultFocusComponent(int nCompIndex) {
        m_nDefaultFocus = nCompIndex;
    }

    @Override
    public Component getDefaultFocusComponent() {
        // 1 is the text field, 2 the index list and 3 the table. 0, or any other value, falls
        // through to the option-based choice below.
        if (m_nDefaultFocus != 0) {
            switch (m_nDefaultFocus) {
                case 1:
                    return m_Text;
                case 2:
                    return m_IndexList.asComponent();
                case 3:
                    return m_Table;
            }
        }

        loginOptions options = optionscache.getInstance();
        // The index list gets preference only when there is more than one index to choose from.
        if (options.getBooleanValue(OptionKey.SEARCH_DEFAULT_SELECT_INDEX, true) && m_IndexList.asComponent().isEnabled() && m_IndexTags.size() > 1) {
            return m_IndexList.asComponent();
        } else if (m_Text.isEnabled()) {
            return m_Text;
        } else if (m_Table.getRowCount() > 0) {
            return m_Table;
        } else {
            return m_IndexList.asComponent();
        }
    }

    private void requestFocusSearch() {
        loginOptions options = optionscache.getInstance();
        // if "Automatically select the index field" is checked in global options > login options
        if (options.getBooleanValue(OptionKey.SEARCH_DEFAULT_SELECT_INDEX, true) && (m_IndexTags.size() > 1)) {
            m_IndexList.asComponent().requestFocus();
        } else {
            m_Text.requestFocus();
        }
    }

    @Override
    public void requestFocus() {
        if (hasData() || (m_bVerifyHeading && m_tableModel.getTotalEntries() > 0)) {
            m_Table.requestFocus();
        } else {
            requestFocusSearch();
        }
    }

    @Override
    public void pack() {
        // Layout is built only once. The split pane is created here, so the facet pane show and
        // hide runnables need pack to have run before they execute.
        if (m_bPacked) {
            return;
        }

        removeAll();
        m_searchPanel.pack();
        JScrollPane facetPane = new JScrollPane(m_facetPanel);
        JScrollBar sb = facetPane.getVerticalScrollBar();
        if (sb != null)
        {
            // A non-focusable scrollbar keeps keyboard traversal from stopping on it.
            sb.setFocusable(false);
            sb.setUnitIncrement(SierraGUIUtils.SCROLL_INCREMENT);
        }
        m_browseSplitPane = new SierraJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, facetPane, m_BrowseResultPane);
        m_browseSplitPane.setBackground(SierraColor.BACKGROUND_COLOR);
        m_browseSplitPane.setBorder(new EmptyBorder(8, 8, 0, 8));
        // Extra width is split a quarter to the facets, which matches the 0.25 divider used when
        // the facet pane is shown.
        m_browseSplitPane.setResizeWeight(0.25);
        
        add(m_browseSplitPane, BorderLayout.CENTER);

        // The toggle appears only when all four conditions hold, so it never appears in ROUT mode.
        m_ToggleModeBtn.setVisible(m_bCanToggleMode
                && m_CurrentMode != BrowseMode.ROUT
                && m_bAllowZ39Searches
                && m_milz39.getZ39IsAvailable());

        // The label names the mode the button switches to, not the current mode.
        computil.changeJButton(m_ToggleModeBtn,
                m_CurrentMode == BrowseMode.LOCAL
                ? "&Remote" : "L&ocal",
                0.0);

        m_Z39Panel.setVisible(m_CurrentMode == BrowseMode.REMOTE);

        if (isINNViewAvailable()) {
            m_InnAuthToggleBtn.setVisible(m_bCanToggleMode
                    && m_bAllowInnViewSearch
                    && m_CurrentMode != BrowseMode.ROUT
                    && (useINNViewSearchConnection() || m_milz39.isInnAuthDB()));

            computil.changeJButton(m_InnAuthToggleBtn,
                    m_CurrentMode == BrowseMode.LOCAL
                    ? "INN-Vie&w" : "L&ocal",
                    0.0);
        }

        setSearchButtonEnabled();

        // The listener is registered once per listener class, so repeated packs cannot add
        // duplicates.
        if (m_limitPanel.hasiiieventListener(getClass()) == false) {
            m_limitPanel.addiiieventListener(this);
        }

        m_bPacked = true;
    }

    public void clearSearchText() {
        setSearchText("");
    }

    public void deleteFromTable() {
        //dump a stack trace to see who is calling this method
        Thread.currentThread();
        Thread.dumpStack();
    }

    public void clearData() {
        clearData(true);
        // The expand state is reset after the full clear, and isSearch is set only when the expand
        // button exists.
        isExpandAll = false;
        //Disable the Expand Button
        if(m_ExpandAll != null){
        	m_ExpandAll.setEnabled(false);
        	isSearch = true;
        }
    }
    
    public void hideFacetPane() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A divider at 0.0 collapses the facet pane. One-touch expand is turned off so the
                // user cannot reopen the pane until it is shown again.
                m_browseSplitPane.setDividerLocation(0.0);
                m_browseSplitPane.setOneTouchExpandable(false);
            }
        });
    }
    
    private void _showFacetPane() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                m_browseSplitPane.setDividerLocation(.25);
                m_browseSplitPane.setOneTouchExpandable(true);
            }
        });
    }    

    private void clearData(boolean disabeNextPrev) {
        if (m_tableModel != null) {
            // Book jacket loading is cancelled before the rows it serves are removed.
            m_tableModel.cancelBookJacketThreads();
            m_tableModel.clear();
        }
        
        if (pagingPanel != null) {
        	pagingPanel.setPage(1);
        }
        
        m_facetPanel.clear();
        hideFacetPane();
        m_nStart = 0;
        m_Select.setEnabled(false);
        m_bOneHitBrowse = false;
        m_ILSModel.setViewOnly(false);
        m_sResults = null;
        updateStatusBar(false, true);
        refreshNewRecordActions(null);

        if (disabeNextPrev) {
            m_ILSModel.enableNextRecord(false);
            m_ILSModel.enablePrevRecord(false);
        }

        // Focus moves to the search fields only if it is already inside this panel, so clearing a
        // panel in the background does not take focus.
        if (SwingUtilities.findFocusOwner(this) != null) {
            requestFocusSearch();
        }
    }

    private void showDuplicates() {
        RecordID recID = new RecordID(RecordType.BIB, 0);
        // Unlike getSearchTextKey, this key is the tag plus the raw, untrimmed text.
        String sKey = getSearchTagType() + getText();

        Map response = milstdprotocol.pseudoDuplicateCheck(recID, sKey);
        String status = (String) response.get("status");
        // Status arrives as a string and counts only when it equals "true". If no key comes back,
        // the previous search string is browsed again.
        if (status != null && status.equals("true")) {
            String sSearchKey = (String) response.get("key");

            if ((sSearchKey != null) && (sSearchKey.length() > 0)) {
                m_sSearchString = sSearchKey; // set search term
            }

            doBrowse(m_sSearchString, getText(), getSearchTagType());
        } else {
            milmsgbox msgbox = new milmsgbox();
            msgbox.addMessage(m_String.getString("No DUPLICATES found"));
            msgbox.showDialog(this);
        }
    }

    /**
     * This is called to add more results ( when row limit is changed )
     *
     * @param _sources
     * @param isVendAWSSelected
     */
    public void appendToTable(FederatedSearch.Source[] _sources, boolean isVendAWSSelected) {
        m_tableModel.setSearchTerm(m_sSearchString); // This must be set
        DataLoader dataLoader = new VendWSearchDataLoader();
        m_tableModel.setLoader(dataLoader);
        // save last search string, to use in when selecting row. this string has type prefix like c', 'i'
        m_sLastSearchString = m_tableModel.getSearchTerm();
        m_tableModel.getSearchTerm();
        ((VendWSearchDataLoader) dataLoader).setSource(_sources);
        dataLoader.loadEntriesInTable(m_tableModel, isVendAWSSelected);
        int nGroups = m_tableModel.getTotalGroups();
        int nEntries = m_tableModel.getTotalEntries();
        setStatusBar(nGroups, nEntries);

        // Zero entries leave the one-hit flag as it was; only a nonzero count sets it.
        if (nEntries > 0) {
            if (nEntries == 1) {
                m_bOneHitBrowse = true;
            } else {
                m_bOneHitBrowse = false;
            }
        }
        hideFacetPane();
        m_Select.setVisible(false); // hide record select button
        
        // The result pane must use a CardLayout, or this cast fails.
        CardLayout cl = (CardLayout)(m_BrowseResultPane.getLayout());
        cl.show(m_BrowseResultPane, "RESULT");        
    }

    private boolean z39setupBrowse() {
        return search();
    }

    private void setupProZ39Browse(int nNumGrps, int nNumEnts) {

    }
}

package com.taltalix;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.BrowseTableModel;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.browse2.DataLoader;
import com.taltalix.browse2.FacetPanel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SelectableItem;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class browse extends	iiipanel implements ActionListener, DocumentListener, KeyListener,
		ListSelectionListener, WindowListener, scriptable, ItemListener, FocusListener,
		recordlistener, milprintable, iiieventlistener,TableModelListener {

 	/** Holds the keyword index tags **/

	private static String m_sKeywordTags;

	/** alternative mode (remote, etc) **/
	private BrowseMode m_CurrentMode = BrowseMode.LOCAL;

	private boolean m_bCanToggleMode = true;

	public SierraPopComboBox m_IndexList;

	private JButton	m_Select;

	protected JButton m_CollapseAll;

	private JButton	m_ExpandAll;

	private JButton	m_AddBtn;

	private JComboBox m_ModeBox;

	// Limits Toggle Button (for new UI)
	private JButton m_moreBtn;

	// Limits Panel (for new UI)
	private LimitsPanel m_limitPanel;

	private Boolean m_bSuppressEntryKeystroke = true;

	private PrintBrowseAction m_PrintBrowseActn = new PrintBrowseAction();

	/** The table of browse options or results **/
	protected BasicBrowseTable m_Table;

	/** Browse split pane for new UI */
	private SierraJSplitPane m_browseSplitPane;

	/** Browse results pane for new UI */
	private JPanel m_BrowseResultPane;

	/** Browse facet panel for new UI */
	private FacetPanel m_facetPanel;

	/** if a limit like noaudio is set, then the wording goes here! **/
	private String m_sLimited;

	private String m_sResults;

	/**
	 * Results text held back until the next STableModelEvent restores it.
	 */
	private String m_sResults_back = null;

	/** this is a 'formatted' search-like field!!! */
	private SearchFieldWithButton m_FormattedSearchPanel;

	/** The model behind the browse table **/
	protected BasicBrowseTableModel m_tableModel;

	/** Defines what kinds of records we can search on. can be bib, auth **/
	private List<RecordType> m_Rectypes;

	/**
	 * Also the upper bound for m_nMaxLocalHits.
	 */
	protected int m_nIncrement = 50;

    private int m_nMaxLocalHits = 30;

	private Color tableSelectionColor;

	public static final String
		STR_LOCAL=browse.m_String.getString("Local"),
		STR_REMOTE=browse.m_String.getString("Remote"),
		STR_INNVIEW=browse.m_String.getString("INN-View");

	private boolean	m_bOneHitBrowse=false;

	private boolean	m_bBackFromOneHit=false;

	private int m_nOneHitLine=0;

	private boolean	m_bSerialsCheckinMode=false;

	private milsici	m_Sici=null;

	private static boolean m_bAllowZ39Searches=true;

	private milz39 m_milz39=null;

	private boolean m_ShowAdditionalButton = true;

	private static boolean m_bAllowInnViewSearch = true;

	protected recordevent m_RecordEvent;

	// keep track of all browse refs
	private static List m_browseRefs = new ArrayList();

	private boolean	m_bAllowRecentOptions=true;

	private ILSModel m_ILSModel = new ILSModel();

	private boolean m_bForceBrowse=false;
	private boolean m_bForceHighlight=false;

	private boolean m_bPacked=false;

	private RecordID m_SearchRecID=null;

	private boolean m_bSubmitOnOneHit=true;

	public interface SearchPreProcessor {
		String preProcess(List terms, String initialSearch);
	}

	public interface SelectionHandler {
		recordevent handleSelection(int nRow);
	}

	public interface SubmitHandler {
        /**
         * Public Method to Execute a Submit Handler
         *
         * @param nRow
         * @return  boolean
         */
		boolean handleSubmit(final int nRow);
	}

	private SubmitHandler	m_submitHandler;

	private SelectionHandler m_selectionHandler;

	private SearchPreProcessor m_searchPreProcessor;

	private boolean isExpandAll = false;

	/** When special search, will disable expandAll button. */
	private boolean isSearch = false;

	/**
	 * Reload the current table model: counts, entries and facets.
	 *
	 * @return boolean
	 */
	public boolean reloadModel() {
		cancelBookJacketThreads();

		String sSearch = m_tableModel.getSearchTerm();
		DataLoader dataLoader = m_tableModel.getLoader();
		dataLoader.loadCount(m_tableModel);

		// The first character of the search term selects the index tag, so the term must be
		// non-empty here or substring throws.
		IndexTagModel.Entry indexTagEntry = getIndexInfo(sSearch.substring(0, 1));
		int nGroups = m_tableModel.getTotalGroups();
		int nEntries = m_tableModel.getTotalEntries();

		String sIndexName = "";
		if (indexTagEntry != null) {
			sIndexName = nGroups == 1 ? indexTagEntry.getSingular() : indexTagEntry.getPlural();
		}

		setStatusBar(nGroups, nEntries);

		// With zero entries the one-hit flag keeps its previous value. Coming back from a one-hit
		// view clears it, so the single hit is not submitted again.
		if (nEntries > 0) {
			if (nEntries == 1 && !m_bBackFromOneHit) {
				m_bOneHitBrowse = true;
			} else {
				m_bOneHitBrowse = false;
			}
		}

		// tableChanged reads m_bOneHitBrowse when rows arrive, so the flag is set before entries
		// are loaded.
		dataLoader.loadEntries(m_tableModel, m_bBackFromOneHit);

		// Facets from the previous search are cleared first so the two sets never mix.
		m_facetPanel.clear();
		dataLoader.loadFacets(m_tableModel, m_facetPanel, m_browseSplitPane);

		CardLayout cl = (CardLayout) m_BrowseResultPane.getLayout();
		cl.show(m_BrowseResultPane, "RESULT");

		// Select stays disabled until a row is chosen; tableChanged re-enables it for an initial
		// row that has a record ID.
		m_Select.setEnabled(false);
		m_moreBtn.setVisible(m_tableModel.hasMore());

		if (m_CollapseAll != null) {
			m_CollapseAll.setEnabled(false);
		}

		doneSearching();
		return true;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		AppContext.refreshBrowser(10, 2);

		// The saved results text is restored on the next STableModelEvent only, then dropped so it
		// applies once.
		if (e instanceof BasicBrowseTableModel.STableModelEvent && m_sResults_back != null) {
			m_sResults = m_sResults_back;
			updateStatusBar();
			m_sResults_back = null;
		}

		// a single hit is submitted right away once its row has been loaded
		if (m_bOneHitBrowse && m_bSubmitOnOneHit && (m_tableModel instanceof CompactBrowseTableModel
				|| m_tableModel instanceof BrowseTableModel && e.getType() == 1)
				&& getILSModel().getPolicy().isSubmitOnOneHit() && m_nOneHitLine >= e.getFirstRow()
				&& m_nOneHitLine <= e.getLastRow()) {

			indexentryPro entry = m_tableModel.getEntry(m_nOneHitLine);
			// The returns in this block also skip the selection, print and expand updates further
			// down.
			if (entry == null) {
				return;
			}

			String sRecnum = entry.getRecnum();

			// For a compact group the record number comes from the cached entry at that line. The
			// group's own number is used when nothing is cached.
			if (entry instanceof CompactGroupPro && m_tableModel != null
					&& m_tableModel instanceof CompactBrowseTableModel) {
				CompactBrowseTableModel compactModel = (CompactBrowseTableModel) m_tableModel;
				indexentryPro elem = compactModel.cacheAndGetEntry(m_nOneHitLine);
				if (elem != null) {
					sRecnum = elem.getRecnum();
				}
			}

			if (sRecnum == null) {
				return;
			}

			// Remote and INNAUTH hits go to Z39 handling without the record type check.
			if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH) {
				handleZ39Record(sRecnum, entry.isUpdateTypeOCLC(), entry.getServerName(), entry.getDatabaseName());
				return;
			}

			if (m_CurrentMode == BrowseMode.INNVIEW && m_bSubmitOnOneHit) {
				handleINNViewRecord(sRecnum);
				return;
			}

			// Local hits are submitted only for record types this browse allows.
			if (!checkRectype(sRecnum)) {
				return;
			}

			RecordID submitID = RecordID.getRecordID(sRecnum);

			if (m_Sici != null) {
				m_RecordEvent = new recordevent(this, 0, submitID, m_Sici);
			} else {
				m_RecordEvent = new recordevent(this, 0, submitID, Boolean.TRUE);
			}

			if (m_bSubmitOnOneHit && getILSModel().getPolicy().isSubmitOnOneHit()) {
				fireRecordEvent();
			}
		}

		if (hasData()) {
			if (m_CurrentMode == BrowseMode.LOCAL) {
				IndexTagModel.Entry currentIndex = getCurrentIndexTag();
				// In local mode, printing is off for these index tags. In other modes the print
				// action keeps its state.
				if (currentIndex != null && (currentIndex.getTag().equals("n") || currentIndex.getTag().equals("z")
						|| currentIndex.getTag().equals("e") || currentIndex.getTag().equals("h")
						|| currentIndex.getTag().equals("u") || currentIndex.getTag().equals("x"))) {
					m_PrintBrowseActn.setEnabled(false);
				} else {
					m_PrintBrowseActn.setEnabled(true);
				}
			}

			// The initial row is preselected only when nothing is selected yet. It is deferred so
			// it runs after the current event is handled. Falls back to row 0 when the model gives
			// no initial selection.
			if (m_Table.getSelectedRow() == -1) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						int selection = m_tableModel.getInitialSelection() >= 0
								? m_tableModel.getInitialSelection() : 0;
						selectRow(selection);
						makeRowVisible(m_tableModel.getRelativeRow(selection));
						m_Select.setEnabled(getRecordID(selection) != null);
					}
				});
			}
		} else {
			m_PrintBrowseActn.setEnabled(false);

			// An empty table still offers Expand All when the compact model holds cached groups,
			// outside search and before expanding all.
			if (m_ExpandAll != null && !isSearch && !isExpandAll && m_tableModel instanceof CompactBrowseTableModel
					&& ((CompactBrowseTableModel) m_tableModel).getCachedGroupsCount() > 0) {
				m_ExpandAll.setEnabled(true);
			}
		}

		// When an UPDATE or INSERT covers the selected row, selection handling runs again on the
		// reloaded data.
		if (m_Table.getSelectedRow() >= 0 && m_tableModel instanceof CompactBrowseTableModel
				&& (e.getType() == 0 || e.getType() == 1) && e.getFirstRow() <= m_Table.getSelectedRow()
				&& e.getLastRow() >= m_Table.getSelectedRow()) {
			handleRowSelected(m_Table.getSelectedRow());
		}

		// Only multi-row UPDATE ranges are expanded while expand-all is on.
		if (isExpandAll && m_ExpandAll != null && m_tableModel instanceof CompactBrowseTableModel && e.getType() == 0
				&& e.getFirstRow() != e.getLastRow()) {
			((CompactBrowseTableModel) m_tableModel).expandAllPhraseGroups(e.getFirstRow(), e.getLastRow());
		}

		// In search Expand All starts disabled. It stays disabled when there are neither groups
		// nor cached groups.
		if (isSearch && m_ExpandAll != null && m_tableModel instanceof CompactBrowseTableModel) {
			m_ExpandAll.setEnabled(false);
			if (m_tableModel.getTotalGroups() > 0) {
				m_ExpandAll.setEnabled(((CompactBrowseTableModel) m_tableModel)
						.isGroupsAllExpandedInSearch(m_tableModel));
			} else if (((CompactBrowseTableModel) m_tableModel).getCachedGroupsCount() > 0) {
				m_ExpandAll.setEnabled(((CompactBrowseTableModel) m_tableModel).isCachedGroupsAllExpanded());
			}
		}
	}

	/**
	 * Find the showing browse in the active window, dropping cleared references.
	 *
	 * @return browse, or null if none
	 */
	private static browse getBrowse() {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window win = kfm.getActiveWindow();

		// Walking backwards lets cleared references be removed without skipping entries, and
		// checks the newest panels first.
		for (int i = m_browseRefs.size() - 1; i >= 0; i--) {
			WeakReference browseRef = (WeakReference) m_browseRefs.get(i);
			browse br = (browse) browseRef.get();
			if (br == null) {
				m_browseRefs.remove(i);
			} else if (SwingUtilities.isDescendingFrom(br, win) && br.isShowing()) {
				return br;
			}
		}
		return null;
	}

	public void setAllowRecentOptions(boolean bVal) {
		m_bAllowRecentOptions=bVal;
	}

	public boolean getAllowRecentOptions() {
		return m_bAllowRecentOptions;
	}

	/**
	 * Method to Set the Number of Local Hits on a List.
	 *
	 * @param n The Number of List Hits
	 */
	public void setMaxLocalHits(int n) {
		// Local hits are capped at the increment; with an increment of 50, n=80 gives 50 and n=20
		// gives 20.
		if (m_nIncrement < n) {
			m_nMaxLocalHits = m_nIncrement;
        } else {
			m_nMaxLocalHits = n;
        }
    }

	public void setSubmitHandler(SubmitHandler h) {
		m_submitHandler=h;
	}

	public void setSelectionHandler(SelectionHandler h) {
		m_selectionHandler=h;
	}

	public void setSearchPreProcessor(SearchPreProcessor p){
		m_searchPreProcessor=p;
	}

	public void setSubmitOnOneHit(boolean bValue) {
		m_bSubmitOnOneHit=bValue;
	}

	public void setILSModel(ILSModel model) {
		m_ILSModel=model;
		m_bPacked = false;
	}

	public ILSModel getILSModel() {
		return m_ILSModel;
	}

	public void setForceBrowse(boolean bVal) {
		m_bForceBrowse=bVal;
	}

	public void setForceHighlight(boolean bVal) {
		m_bForceHighlight=bVal;
	}

	/**
	 * This method sets the Record ID.
	 * @param recid The Record ID
	 */
	public void setSearchRecID(RecordID recid) {
		m_SearchRecID=recid;
	}

    /**
     * Set RecordTypes and Indexes by a single RecordType
     *
     * @param rt The RecordType to Set
     */
    public void setRectypes(RecordType rt) {
        this.setRectypes(new RecordType[] { rt });
    }

    /**
     * Set RecordTypes and Indexes by a Vector
     *
     * @param v The Vector to Set
     */
    public void setRectypes(Vector v) {
        // Every element must be a RecordType, otherwise copyInto throws ArrayStoreException.
        RecordType rts[]=new RecordType[v.size()];

        v.copyInto(rts);

        setRectypes(rts);
    }

    public List<RecordType> getRectypes() {
        return m_Rectypes;
    }

    public boolean allowsRecordType(RecordType rt) {
        return m_Rectypes.contains(rt);
    }
    /**
     * Set Record Types without Loading.
     *
     * @param rt The RecordType Array to Set
     */
    public void setRectypesNoLoad(RecordType rt[]){
        // The same list object is refilled; duplicates in rt are kept.
        m_Rectypes.clear();
        for(int i = 0;i < rt.length;i++) {
            m_Rectypes.add(rt[i]);
        }
        m_bPacked=false;
    }

    /**
     * Set RecordTypes and Load Indexes
     *
     * @param rt The RecordType Array
     */
	public void setRectypes(RecordType rt[]) {

        // rt must not be null; setRectypesNoLoad reads its length before the null check below.
        setRectypesNoLoad(rt);

		// Mode toggling stays allowed only if it already was and BIB is among the types. This path
		// never turns it back on.
		setCanToggleMode(m_bCanToggleMode && m_Rectypes.contains(RecordType.BIB));

		m_tableModel.setRecordTypes(rt);

        if ((m_limitPanel != null) && (rt != null)) {
            m_limitPanel.setRecordTypes(Arrays.asList(rt));
        }

		loadIndexes();
	}


    /**
     * Get a Selection Color
     *
     * @return  Color
     */
	private Color getTableSelectionColor() {
		// The color is looked up once and cached. Each call returns a brighter copy and leaves the
		// cached value unchanged.
		if(tableSelectionColor!=null) {
			return tableSelectionColor.brighter();
        }

		loginOptions user_opts = optionscache.getInstance();

		String sView = user_opts.getValue(OptionKey.PRIMARY3_COLOR);

		if (sView != null) {
			tableSelectionColor = loginOptions.getColor(sView);
        }

		// Used when the option is missing or yields no color.
		if(tableSelectionColor == null) {
			tableSelectionColor = new Color(0x33, 0xCC, 0xCC);
        }

		return tableSelectionColor.brighter();
	}

	public void	setSerialsCheckin(boolean bVal) {
		m_bSerialsCheckinMode=bVal;
	}

	/* On change LAF Update the Background */
	@Override
	public void	updateUI() {
		super.updateUI();

		if(m_FormattedSearchPanel != null) {
			m_FormattedSearchPanel.setBackground(Color.white);
        }
	}

	public void	setSuppressEntryKeystroke(Boolean bValue) {
		m_bSuppressEntryKeystroke=bValue;
	}

	@Override
	public boolean updateStatusBar(boolean bForce, boolean bClear) {

		if(!super.updateStatusBar(bForce, bClear)) {
			return false;
        }

		statusbar s = statusbar.getStatusBar(this);

		s.setStateTray(m_sLimited);
		s.setResultsTray(m_sResults);

		return true;
	}

	/** (non-Javadoc)
	 * @see com.taltalix.iiipanel#updateStatusBar()
	 */
	@Override
	public boolean updateStatusBar() {
		return updateStatusBar(true);
	}

	@Override
	public boolean updateStatusBar(boolean bFocus){

		statusbar	sb=statusbar.getStatusBar(this);

		sb.setStateTray(m_sLimited);
		sb.setResultsTray(m_sResults);

		if(bFocus) {
			m_Table.requestFocus();
        }

		return true;
	}

	public static void allowZ39Searches(boolean bValue) {
		m_bAllowZ39Searches=bValue;
	}

	public static boolean getAllowZ39Searches() {
		return m_bAllowZ39Searches;
	}

	public static void allowInnViewSearch(boolean bVal) {
		m_bAllowInnViewSearch = bVal;
    }

	public static boolean getAllowInnViewSearch() {
		return m_bAllowInnViewSearch;
    }
	/** Get the avs_tag eo, if necessary.  if it is entirely null,
	 * it is converted to the empty string.
	 */
	private static synchronized void getKeywordTags() {
		m_sKeywordTags = EOFactory.getEO("avs_tag", "s", "");
		if (m_sKeywordTags == null)
			m_sKeywordTags = "";

		// W counts as a keyword index even when the eo value lacks it.
		m_sKeywordTags = m_sKeywordTags + "W"; // always treat W as the keyword index
	}


	public static boolean isKeywordSearch(String sSearch){
        // Null or empty strings are never keyword searches; only the first character is checked.
        if((sSearch == null) || (sSearch.length() == 0))
            return false;

        return isKeywordSearch(sSearch.charAt(0));
    }
    /** Determine whether a supposed search string is a keyword search.  This
     * simply means, does it start with a character from the avs_tag eo
     */
    public static boolean isKeywordSearch(char c){

        // Tags are loaded on first use and kept for the life of the process.
        if (m_sKeywordTags == null)
            getKeywordTags();
        return (m_sKeywordTags.indexOf(c) > -1);
    }

	public void setModeBox(BrowseMode mode)
	{
		// When the box is visible or the mode is already current, only the box selection is
		// synced. Otherwise the mode is set directly.
		if (m_ModeBox!=null && m_ModeBox.isVisible() || mode==m_CurrentMode)
		{
			if(mode==BrowseMode.LOCAL && m_ModeBox.getSelectedItem()!=STR_LOCAL)
				m_ModeBox.setSelectedItem(STR_LOCAL);
			else if(mode==BrowseMode.REMOTE && m_ModeBox.getSelectedItem()!=STR_REMOTE)
				m_ModeBox.setSelectedItem(STR_REMOTE);
			else if(mode==BrowseMode.INNVIEW && m_ModeBox.getSelectedItem()!=STR_INNVIEW)
				m_ModeBox.setSelectedItem(STR_INNVIEW);

		}
		else
			setMode(mode);
	}

    /**
     * Method to Set the Mode : Local/Remote/INNView
     *
     * @param mode The Mode to Set
     */
	public void setMode(BrowseMode mode)
	{
		setMode(mode,true);
	}

	public BrowseMode getMode() {
		return m_CurrentMode;
	}

	public void setShowAddtionalButton(boolean show) {
		m_ShowAdditionalButton=show;

		if (m_AddBtn!=null && m_AddBtn.isVisible()!=show) {
			m_AddBtn.setVisible(show);
		}

		// The limit action is updated only when an action manager exists for this panel.
		if (iiiactionmanager.hasManager(this)) {
			setupLimitAction(iiiactionmanager.getManager(this),show);
		}
	}

	public void doLimit() {

		if (m_CurrentMode == BrowseMode.LOCAL) {

			String limitTitle = milstring.getInstance().getString("Limit");

			Object std = m_IndexList.asComponent().getSelectedItem();

			if (std!=null && std instanceof IndexTagModel.Entry) {
				IndexTagModel.Entry itm=(IndexTagModel.Entry)std;
				String limitType = milstring.getInstance().getString(itm.getSingular());
				limitTitle = limitType + " " + limitTitle;
			}
			// The first two characters of the label are dropped, so the label must have at least
			// two. When both checks match, this title wins.
			if (std!=null && std instanceof SelectableItem) {
				SelectableItem si = (SelectableItem)std;
				String limitType = milstring.getInstance().getString(si.getLabel());
				limitTitle = limitType.substring(2) + " " + limitTitle;
			}

			// A new dialog is built on every call.
			m_limitDialog = iiidialog.createDialog(m_limitPanel, this, limitTitle, true);
			m_limitPanel.setDialog(m_limitDialog);
			m_limitDialog.setSize(700, 500);
			WindowUtils.forceToFrontAfterShow(m_limitDialog);
			m_limitDialog.setVisible(true);

		} else if (m_CurrentMode == BrowseMode.REMOTE) {
			m_milz39.putLimits();

		}
	}
	iiidialog m_limitDialog;

}

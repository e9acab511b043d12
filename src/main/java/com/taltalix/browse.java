package com.taltalix;

import com.taltalix.bool.SearchParam;
import com.taltalix.browse2.AdvSearchDataLoader;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.DataLoader;
import com.taltalix.browse2.DefaultProBrowseRenderer;
import com.taltalix.browse2.FacetPanel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.browse2.PhraseDataLoader;
import com.taltalix.browse2.QueryDataLoader;
import com.taltalix.browse2.SimplePhraseDataLoader;
import com.taltalix.browse2.Z39DataLoader;
import com.taltalix.browse2.Z39Handler;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PagingPanel;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import com.taltalix.browse2.BrowseTableModel;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.sierraweb.ui.SelectableItem;
import java.awt.CardLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Arrays;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import com.taltalix.bool.boolfile;
import com.taltalix.browse2.ProAvailabilityRenderer;
import com.taltalix.browse2.ProFieldsRenderer;
import com.taltalix.browse2.ProJacketRenderer;
import com.taltalix.browse2.ProMatTypeRenderer;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.cat.spinelabel.ViewSpiffySpineQueuesAction;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import java.util.Map;
import javax.swing.table.TableColumnModel;
import com.taltalix.core.PopModel;
import java.awt.EventQueue;
import java.awt.Point;
import java.util.Iterator;
import com.taltalix.browse2.VendWSearchDataLoader;
import com.taltalix.core.FederatedSearch;
import java.awt.Component;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import com.taltalix.browse2.CompactBrowseTable;
import com.taltalix.browse2.CompactFieldsRenderer;
import com.taltalix.browse2.DefaultZ39Handler;
import com.taltalix.browse2.ProBrowseTable;
import com.taltalix.browse2.RoutDataLoader;
import com.taltalix.browse2.VerifyHeadingsTable;
import com.taltalix.browse2.VerifyHeadingsTableModel;
import com.taltalix.print.PrintDoc;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import com.taltalix.browse2.Z39EntryPro;
import com.taltalix.browse2.Z39GroupPro;
import com.taltalix.record.RecordUtils;
import com.taltalix.browse2.AuthorityEntryPro;
import com.taltalix.browse2.NoHitEntryPro;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueue;
import com.taltalix.event.iiievent;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.Enumeration;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModelField;
import com.taltalix.resources.ResourceManager;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.SWCustomRenderedPopComboBox;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ListIterator;
import java.util.Set;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Search and record browsing panel: key and list handling, recent search and
 * record menus, index tag selection and table helpers.
 */
public class browse extends iiipanel implements ActionListener, DocumentListener, KeyListener,
      ListSelectionListener, WindowListener, scriptable, ItemListener, FocusListener, recordlistener, milprintable, iiieventlistener, TableModelListener
{ 
	/**
	 * One remembered search or record shown in the Recent Search or Recent Record submenu. The
	 * term is the tag-prefixed key that gets run again and the description is the menu label. Text
	 * and tag restore the search field and the index list. Recent records use the two-argument
	 * constructor, so their text and tag stay empty strings.
	 */
	class RecentEntry
	{
		private String im_sTerm = "";
		private String im_sDesc = "";
		private String im_sText = "";
		private String im_sTag = "";

		public RecentEntry (String sTerm, String sDesc)
		{
			im_sTerm = sTerm;
			im_sDesc = sDesc;
		}

		public RecentEntry (String sTerm, String sDesc, String sText, String sTag)
		{
			im_sTerm = sTerm;
			im_sDesc = sDesc;
			im_sText = sText;
			im_sTag = sTag;
		}

		public String getTerm ()
		{
			return im_sTerm;
		}

		public String getDesc ()
		{
			return im_sDesc;
		}

		public String getText ()
		{
			return im_sText;
		}

		public String getTag ()
		{
			return im_sTag;
		}
	}

	/**
	 * One entry of the New Record submenu: record type, action id and a label whose & marks the
	 * mnemonic. The action is built lazily, and removeNewRecordActions takes a non-null im_action
	 * as proof that the submenu was built.
	 */
	private class NewRecordSpec
	{
		private RecordType im_Rectype;
		private String im_sID;
		private String im_sLabel;
		private NamedAction im_action;

		private NewRecordSpec (RecordType rectype, String sID, String sLabel)
		{
			im_Rectype = rectype;
			im_sID = sID;
			im_sLabel = sLabel;
		}

		// the action is created on first use
		private NamedAction getAction ()
		{
			if (im_action == null)
			{
				im_action = new NewRecordAction (im_Rectype, im_sID, im_sLabel);
			}
			return im_action;
		}
	}

	/**
	 * File menu Print item that prints this browse's table through print(). While installed it
	 * stands in for another print action, kept by setOriginalAction, which remove() puts back.
	 */
	private class PrintBrowseAction extends iiiaction
	{
		private NamedAction im_originalActn;

		private PrintBrowseAction ()
		{
			super ("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");
			// Ctrl+P reaches this action while it is in the File menu.
			putValue ("AcceleratorKey", KeyStroke.getKeyStroke ("ctrl P"));
		}

		private void setOriginalAction (NamedAction actn)
		{
			im_originalActn = actn;
		}

		// removes this action and puts the original print action back into the file menu
		private void remove (iiiactionmanager actionMgr)
		{
			actionMgr.remove (this, true);
			// With no stored original, removing this action leaves the File menu without a print
			// item from this browse.
			if (im_originalActn != null)
			{
				actionMgr.add (iiiactionmanager.FILE_MENU, im_originalActn, true);
			}
		}

		@Override
		public void actionPerformed (ActionEvent e)
		{
			browse.this.print ();
		}
	}

	/**
	 * SubmitHandler handles the submit of an entry
	 */
	public interface SubmitHandler
	{
		/**
		 * Returning true tells submitRow the row is handled, and it returns at once. Returning
		 * false lets the default submit go on.
		 */
		public boolean handleSubmit(int nRow);
	}
	/**
	 * SelectionHandler handles the selection of an entry
	 */
	public interface SelectionHandler
	{
		/**
		 * In VENDORWS mode a non-null result is fired and ends selection handling. In other modes
		 * handleRowSelected ignores the result and continues with its own handling.
		 */
		public recordevent handleSelection(int nRow);
	}
	/**
	 * doBrowse passes the record-type list and the raw key, including an empty key, and uses the
	 * result as the new key. Later steps read its first character as the index tag.
	 */
	public interface SearchPreProcessor
	{
		/**
		 * @param sHistory record types the browse is limited to
		 * @param sValue value to process
		 * @return query string used for search
		 */
		String preProcess(List sHistory, String sValue);
	}
	
	// Lock object holding a counter.
	class LockObject
	{
		/**
		 * Starts at one. old_sendRecnum raises it and wakes one waiter while holding this object's
		 * monitor.
		 */
		public int count = 1;
	}
	
	private static Logger logger = Logger.getLogger (browse.class);
	
    /** Multi-language support */
    public static milstring m_String = milstring.getInstance ();
    
    /**
     * Static, yet every constructor replaces it, so all instances share the label info created by
     * the newest browse.
     */
    public static indexlabelinfo m_Indexlabels;
    /**
     * Shared local search connection, opened lazily by getLocalConnection and reopened when a
     * reload is asked for.
     */
    private static SearchConnection LocalConn;
    private final static int PACSERVER_OFF_BY_ONE = 1;
    /**
     * Same length as the 160-character cut that routSetupBrowse applies to routing keys.
     */
    private static final int MAX_SEARCH_STRING_SIZE = 160;
    /**
     * First character of the sici_tag option, or '\0' when the option is unset, which turns SICI
     * handling off. Static, so the newest browse sets it for all.
     */
    private static char Sici_tag;
    private final static String EXPAND = "expand";
    private final static String COLLAPSE = "collapse";
    private final static String ESCAPE_ACTION = "escape";
    /**
     * Same quarter share that pack gives the facet pane as resize weight and _showFacetPane uses
     * as divider position.
     */
    private final static double BROWSE_SPLITPANE_DISTRIBUTION = .25;
    
    /** Holds the keyword index tags **/
    private static String m_sKeywordTags;  //List of index tags that can take keyword searches.
    
    /**
     * Read with the local connection from strip_lead_p_bcode, with negative values clamped to 0.
     * Used only for the patron barcode index b.
     */
    private static  int m_charsToStripOffBcode = 0;//This option strips this many chars off the bcode before it do the index lookup.
    
    /**
     * Connection used for index tags, record reads and searches. getConnection swaps in the
     * reloaded local connection when the last program differs from the current program mode, and
     * setConnection closes the old one.
     */
    private SearchConnection m_conn;
    
    /**
     * Holds the group and entry counts that sendSearch, SearchTask and doneSearching read. There
     * is one handle per browse, reused across searches.
     */
    private  SearchConnection.SearchHandle  m_sSearchHandle =  new SearchConnection.SearchHandle();
    
    /**
     * Library name, fetched once from the server the first time setMode runs, then used as the
     * local-mode title.
     */
    private String m_sLibname;
    private String m_sUsername;
    
    /** alternative mode (remote, etc) **/
    private BrowseMode m_CurrentMode =  BrowseMode.LOCAL;
    /**
     * Whether the mode box and toggle buttons may appear. setRectypes ANDs it with whether BIB is
     * among the record types, so once false it stays false.
     */
    private boolean m_bCanToggleMode = true;
    
    private JLabel m_indexLbl;
    // COMPONENTS
    public SierraPopComboBox m_IndexList;
    private JButton m_SearchTxtFld;
    private JButton m_Search;
    private JButton m_Select;
    private JButton m_Clear;
    protected JButton m_CollapseAll;
    private JButton m_ExpandAll;
    private JButton m_AddBtn;
    private JComboBox m_ModeBox;
    // Limits Toggle Button (for new UI)
    private JButton m_moreBtn;
    private JCheckBox m_DispOnlyAuthRecords;
    
    
    private BrowseSearchPanel m_searchPanel;
    
    // Limits Panel (for new UI)
    private LimitsPanel m_limitPanel;
    
    /**
     * While true, the Enter release on the search field is consumed. The text-field listener then
     * clears the flag, and focusGained clears it on a later event-queue pass.
     */
    private Boolean m_bSuppressEntryKeystroke = true;
    
    /**
     * Created together with the browse, so it exists before setupActions puts it into the File
     * menu.
     */
    private PrintBrowseAction m_PrintBrowseActn = new PrintBrowseAction();
    private iiiaction m_AdvSearchAction;
    
    /** The table of browse options or results **/
    protected BasicBrowseTable m_Table;
    /** Browse split pane for new UI */
    private SierraJSplitPane m_browseSplitPane;
    private JPanel m_ResltHeaderPane;
    /** Browse results pane for new UI */
    private JPanel m_BrowseResultPane;
    /** Factory of an application's own browse tab (e.g. a hierarchy), set with setTabFactory. */
    private static BrowseTab.Factory s_TabFactory = null;
    /** The tab made by s_TabFactory for this browse, a card of m_BrowseResultPane; null if none. */
    private BrowseTab m_FactoryTab = null;
    private JPanel m_WaterMarkPane;
    /**
     * Wraps the table. keyPressed treats it as a source of up and down arrow keys.
     */
    private JScrollPane m_Scrollpane;
    /** Browse facet panel for new UI */
    private FacetPanel m_facetPanel;
    
    /**
     * Card names of m_BrowseResultPane. Other code passes the same text as literals, so both
     * spellings must stay equal.
     */
    private static final String RESULT_PANEL = "RESULT";
    private static final String WATERMARK_PANEL = "WATERMARK";
    
    /** if a limit like noaudio is set, then the wording goes here! **/
    private String m_sLimited;
    /**
     * Results tray text, filled in by setStatusBar from '%0 %1, %2 ENTRIES'. null leaves the tray
     * empty.
     */
    private String m_sResults;
	/**
	 * Copy of the results text saved while more entries load. tableChanged restores it on the next
	 * STableModelEvent and then clears it.
	 */
	private String m_sResults_back=null;
    
    private JPanel m_labelPanel;
    private JPanel m_indexPanel;
    /** this is a 'formatted' search-like field!!! */
    private SearchFieldWithButton m_FormattedSearchPanel;
    public SierraSearchTextField m_Text;
    /** The model behind the browse table **/
    protected BasicBrowseTableModel m_tableModel;
    
    /** Set this to false if you don't want the browse text entry field to be enabled */
    private boolean m_bEnableText = true;
    /** Set this to false if you don't want the browse index selector to be enabled */
    private boolean m_bEnableIndexList = true;
    /** Used to verify each added entry against rectype in Select */
    private boolean m_bValidateRectype = true;
    
    //indicates the cursor moves from headerPanel to brwsResultPanel if it's set
    private boolean m_bIsHeadRptEntry = false;
    private boolean m_bPhraseLoader = false;
    
    /**
     * Last record number passed to setRecnum. Its first character gives the record type that picks
     * the toolbar's New Record action.
     */
    private String m_Recnum = null;
    
    private String m_sSelectedField;
    
    /** List of data model for indexes (filtered or not) */
    private IndexTagModel m_IndexTags = new IndexTagModel();
    private IndexTagModel.Entry m_CurrentIndexTag;
    /** Currently selected local and remote index tags, kept between browses */
    private IndexTagModel.Entry m_LocalIndexTag;
    /**
     * Used instead of the local tag only in INNAUTH and INNVIEW modes; see getCurrentIndexTag.
     */
    private IndexTagModel.Entry m_RemoteIndexTag;
    
    /** Defines what kinds of records we can search on. can be bib, auth **/
    private List<RecordType> m_Rectypes;
    
    /**
     * Current search key: the index tag character followed by the key text, for example 'tsmith'
     * for tag t. Writers take this object's monitor, and several methods read its first character
     * as the tag.
     */
    private String m_sSearchString;
    /**
     * Entry display codes passed to getPrintingValueAt. They stay null until routSetupBrowse sets
     * them to i and n.
     */
    private List<String> m_EntryDisplay;
    
    private int m_nStart = 0;
    /**
     * Rows per load. Passed to the table model constructor and used as the ceiling in
     * setMaxLocalHits.
     */
    protected int m_nIncrement = 50;
    private int m_nMaxLocalHits = 30;
    private List m_IndexLabelFilterTags;
    private boolean m_bValidRec = false;
    
    /**
     * The last key press seen here. keyReleased ignores any release that does not match it, so a
     * key pressed in another component cannot act here on release.
     */
    private KeyEvent m_LastKeyPressedEvent;
    private boolean m_bNewSearch = false;
    /**
     * Read once per instance from the extended_browse option.
     */
    private boolean m_bExtendBrowse = EOFactory.getEOBoolean("extended_browse", false);
    private boolean m_bUseExtendedBrowse = false;
    private int m_nBackPosition;
    private int m_nForwardPosition;
    private Color tableSelectionColor;
    
    /**
     * Maps an index code to its default search text. Created in initializeComponents, so it is
     * null until then.
     */
    private Hashtable m_DefaultTargets;

    
    /**
     * Values for setDefaultFocusComponent, matched as cases 1, 2 and 3 in
     * getDefaultFocusComponent. A stored 0 means the choice follows the login options.
     */
    public final static int TEXT_FIELD = 1;
    public final static int INDEX_LIST = 2;
    public final static int TABLE = 3;
    private int m_nDefaultFocus = 0;
    /**
     * Localized labels of the mode box items. actionPerformed and setModeBox compare the selected
     * item against them.
     */
    public final static String STR_LOCAL = m_String.getString ("Local");
    public final static String STR_REMOTE = m_String.getString ("Remote");
    public final static String STR_INNVIEW = m_String.getString ("INN-View");
    public final static String PRO_FIELDS = "ta";
    /**
     * Per-type field codes written as type:code pairs separated by semicolons.
     */
    private final static String PRO_FIELDS_LIST = "b:ta;p:nb;r:pr";
    
    // this class is used to lock access to the requested screens.
    private final LockObject m_Lock = new LockObject();
    private iiithread m_FireEventThread;
    
    /**
     * Digits typed into the table since the key timer last fired. They are read as a 1-based row
     * number, so '12' selects actual row 11.
     */
    private String m_KeysForRow = "";
    
    private javax.swing.Timer m_KeyTimer;
    /**
     * keyPressed builds the key timer with this same 750 ms delay written out directly.
     */
    private final static int KEY_NUMBER_DELAY_IN_MILLIS = 750;//time to wait till considering an entry number finished for goToRow
    
    // check search time
    private long m_nLastSearchTime = 0L; //when the last search occured
    
//boolean indicating if the user requested expand/collapse bib records
    private boolean m_bExpandAll = false;
    private boolean m_bNoHitBrowse = false;
    /**
     * True after reloadModel or appendToTable counts exactly one entry. tableChanged then submits
     * row m_nOneHitLine once it has loaded, and clearData resets the flag.
     */
    private boolean m_bOneHitBrowse = false;
    /**
     * Set by resubmitSearch(true) around its doBrowse call, so a single result is listed instead
     * of being submitted again.
     */
    private boolean m_bBackFromOneHit = false;
    /**
     * Row that one-hit handling selects and submits. It starts at row 0.
     */
    private int m_nOneHitLine = 0;
    
    /** If true, authority records are suppressed. */
    private boolean m_bSuppressAuthority = false;
    
    /** True when this browse object is the serials check-in instance */
    private boolean m_bSerialsCheckinMode = false;
    /** If true, then the search string contains a SICI */
    private boolean m_bSiciSrch = false;
    
    private boolean m_bKeepSearching = false;
    /**
     * Tag-prefixed term of the last search, or 'ZAdvanced' after a query search. getBrowseTitle
     * reads its first character, so it must be non-empty when printing.
     */
    private String m_sLastSearchString = "";
    
    // used for when they search barcode, it may return many but we really only
    // want to
    // record the search calling getSearchString()
    private String m_sSelectedBarcode;
    /** If this search is a SICI, this will be the SICI object that was created*/
    private milsici m_Sici = null;
    
    private int m_nInitialRow = -1;
    private int m_nCurrentSelectedRow = -1;
    
    /**
     * Routing-initials lookup, used only in ROUT mode.
     */
    private milrout m_Milrout = new milrout();
    
    /** Flag showing that routing tag is present in the current index list */
    private boolean m_bTestRoutingTag;
    
    /**
     * Index tag that switches the browse into ROUT mode when it is chosen from the index list.
     */
    private static String ROUTING_TAG = "I";
    /**
     * Static, so allowZ39Searches affects every browse instance.
     */
    private static boolean m_bAllowZ39Searches = true;
    
    private milz39 m_milz39 = null;
    private iiipanel m_Z39Panel = null;
    // object
    private JButton m_Z39 = null;
    private JButton m_ToggleModeBtn = null;
    private JButton m_Z39Lim = null;    
    private Z39Handler m_Z39Handler = null;
    /**
     * True while m_Column is part of the table, so leaving remote mode knows whether to remove it.
     */
    private boolean m_bOrigCol = false;
    private TableColumn m_Column = new TableColumn();
    private boolean m_ShowAdditionalButton = true;
    
    /**
     * Cached from the dp3_fast_innview option on first use. null means the option has not been
     * read yet.
     */
    private static Boolean UseINNViewSearchConnection;
    private static boolean m_bAllowInnViewSearch = true;
    
    private JButton m_InnAuthToggleBtn = null;
    private boolean m_bHasLCAuthEo = false;
    
	/**
	 * Event waiting to be sent by fireRecordEvent(). m_LastRecordEvent holds the one being sent.
	 */
	protected recordevent m_RecordEvent;
	protected recordevent m_LastRecordEvent;
    
	/**
	 * Weak references to every browse built, so the registry does not keep closed panels in
	 * memory. getBrowse drops the cleared ones.
	 */
	private static List m_browseRefs = new Vector ();
  
	//objects needed to handle the recent searches and recently viewed records
    private static int m_nMaxRecentSearch;
    /**
     * Capacity of the recent record list, read from the options. Zero turns the feature off.
     * Static and shared, like the lists.
     */
    private static int m_nMaxRecentRecord;
    // cuz of the extra events that get
    // fired when things change
    private String m_sSelectedString = "";
    // SEARCH MANAGEMENT
    /** If false, searches are not added to the recent search list */
    private boolean m_bInteractiveSearch = true;
    //dynamic actions list holding recently viewed search terms
    private static Vector<RecentItemAction> recentSearchActions;
    /**
     * Parallel to recentSearchActions: entry i is shown by action i. Both lists are static and
     * shared by every browse.
     */
    private static Vector<RecentEntry> recentSearches;
    //dynamic actions list holding recently viewed records
    private static Vector<RecentItemAction> recentRecordActions;
    private static Vector<RecentEntry> recentRecords;
    /**
     * Values naming the two recent lists. The action ids use the matching strings '0' and '1'.
     */
    public final static int M_NRECENTSEARCHES = 0;
    public final static int M_NRECENTRECORDS = 1;
    
    /**
     * When true, setupActions adds the Alt+D Duplicates action.
     */
    private boolean m_bAllowDuplicate = false;
    
    /** If true, this searches results be used for allowing the user to go back to them */
    private boolean m_bAllowRecentOptions = true;    
    
    private iiiaction m_LockActn;
    private iiiaction m_DuplicateActn;
    private iiiaction m_ViewSpiffyLabelQueuesActn;
    private iiiaction m_remoteDatabaseActn;
    private iiiaction m_LimitActn;
    
    // ILS Object Model, for parent/child hierarchies
    private ILSModel m_ILSModel = new ILSModel();
    protected ILSPanel m_ILSPanel = null;
    
    private boolean m_bSetLimitNeeded   = false;
    private boolean m_bActionsSetup     = false;
    private boolean m_bPanelEnabled;
    
    private boolean m_bForceBrowse = false;
    private boolean m_bForceHighlight = false;
    /**
     * pack() does nothing while this is true. setMode, setRectypesNoLoad and setILSModel clear it,
     * so the next pack rebuilds the layout.
     */
    private boolean m_bPacked = false;
    
    /**
     * Record used as the target in headings-report searches.
     */
    private RecordID m_SearchRecID = null;
    
    /**
     * When false, one-hit results are listed but never submitted automatically.
     */
    private boolean m_bSubmitOnOneHit = true;        
    
    private SubmitHandler m_submitHandler;
    private SelectionHandler m_selectionHandler;
    
    /** A pre-processor to modify the search based on rectype */
    private SearchPreProcessor m_searchPreProcessor;
    
    /**
     * When true, the search bar's pack puts the Back to Browse button before the index list.
     */
    public boolean m_isILSPanel;
    
    /** Verify-heading mode flag */
    private boolean m_bVerifyHeading = false;
    
    public SierraToolbarButton m_BackToBrowseBtn;
	
    /**
     * Set by Expand All. While true, tableChanged expands the groups that arrive in later
     * multi-row update events. Any action or group click resets it.
     */
    private boolean isExpandAll = false;
    /** When special search, will disable expandAll button. */
    private boolean isSearch = false;
    
    /**
     * listener for UI property changes on the Z39 panel.
     */
    uipropertychangelistener m_uipcl_Z39;
    
    /**
     * listener for UI property changes on this panel.
     */
    uipropertychangelistener m_uipcl_this;
    
    /**
     * Selects the first row when the table gains focus with rows but no selection.
     */
    FocusAdapter m_FocusAdapter;
    

    /**
     * Limit dialog created by each doLimit call in LOCAL mode.
     */
    iiidialog m_limitDialog;

	/**
	 * Created only in the web skin, for the compact model or the standard BrowseTableModel; null
	 * otherwise, so clearData checks it first.
	 */
	PagingPanel pagingPanel;
  
	iiidialog m_boolSearchDialog;

	/**
	 * Loader for Browse Query searches, reused by every advanced search of this browse.
	 */
	AdvSearchDataLoader m_advSearchDataLoader = new AdvSearchDataLoader();

  /**
   * Loader reused whenever the chosen index carries a SearchParam.
   */
  QueryDataLoader m_queryDataLoader = new QueryDataLoader();

    /**
     * On content-repository systems setupLimitAction returns before creating any Limit action.
     */
    private static final boolean m_bIsSymposia = ApplicationContext.Utils.systemIsSymposia();
    /**
     * Read once per class from the compact view option. m_bCompactBrowse then decides in
     * initializeComponents which table model is built.
     */
    public static String compact_browse = optionscache.getInstance().getValue(OptionKey.BROWSE_COMPACT_VIEW, "false");
    public static boolean m_bCompactBrowse = compact_browse.equals("true");

    /**
     * Record type of the last selected record, or null. isNewOnToolbar prefers it over the ILS
     * model's parent type.
     */
    private RecordType m_SelectedRecordType;
    /**
     * Non-null while a new-record frame is open, which makes further New Record actions return at
     * once.
     */
    private NewRecord m_NewRecord;
    /**
     * The order here is the order of the New Record submenu.
     */
    private NewRecordSpec[] m_newRecordSpecs = {
            new NewRecordSpec(RecordType.BIB, "NewRecord", "&Bibliographic Record"),
            new NewRecordSpec(RecordType.ERM, "NewERMRecord", "R&esource Record"),
            new NewRecordSpec(RecordType.AUTHORITY, "NewAuthorityRecord", "&Authority Record"),
            new NewRecordSpec(RecordType.PATRON, "NewPatronRecord", "&Patron Record"),
            new NewRecordSpec(RecordType.COURSE, "NewCourseRecord", "&Course Record"),
            new NewRecordSpec(RecordType.ROUTING, "NewRoutRecord", "&Rout Record"),
            new NewRecordSpec(RecordType.VENDOR, "NewVendRecord", "&Vendor Record"),
            new NewRecordSpec(RecordType.CONTACT, "NewContactRecord", "Co&ntact Record"),
            new NewRecordSpec(RecordType.MEMBER, "NewMemberRecord", "Member Record"),
            new NewRecordSpec(RecordType.PROGRAM, "NewProgramRecord", "Pro&gram Record")};

    /**
     * Search text kept from before the authority-only checkbox first changed the field; null until
     * then. savedIndex holds the row to reselect.
     */
    String savedSearchTarget = null;
    int savedIndex = -1;
    
    /** 
     * Empty Constructor <BR>
    */
    public browse () {
        // With no argument the browse searches patron records.
        this (RecordType.PATRON);
    }
        
    
    public browse (RecordType rectype) {
        this (new RecordType[]{rectype}, false);
    }
        
    public browse (RecordType[] rectypes)
    {
        this (rectypes, false);
    }
    
    public browse (RecordType[] rectypes, boolean isCheckinMode)
    {
        this (rectypes, isCheckinMode, true);
    }
    
    public browse (RecordType[] rectypes, boolean isCheckinMode, boolean showAddBtn) {
    	this (rectypes, isCheckinMode, showAddBtn, false);
    }
    
    
    public browse (RecordType[] rectypes, boolean isCheckinMode, boolean showAddBtn, boolean isILSPanel) {
    	this (rectypes, isCheckinMode, showAddBtn, isILSPanel, false);
    }
    
    
    /**
     * Build order matters. Flags and m_milz39 come first because the search panel queries them.
     * Record types are stored without loading because the table model does not exist yet.
     * setRectypes and doBrowse run only after the components exist.
     */
    public browse (RecordType[] rectypes, boolean isCheckinMode, boolean showAddBtn, boolean isILSPanel, boolean verifyHeading)
    {
        super (new BorderLayout());
        
        m_isILSPanel = isILSPanel;
        
        m_ShowAdditionalButton = showAddBtn;
        m_Indexlabels = new indexlabelinfo(); //moving this before initializeComponents, at least.
        
        // m_milz39 and the has_lc_auth flag must be set before initializeComponents.
        // BrowseSearchPanel calls isINNViewAvailable, which reads both to decide on the INN-View
        // toggle button and mode entry.
        m_milz39 = new milz39 (AppContext.getAppContext().getMainPanel());

        m_bHasLCAuthEo = EOFactory.getEOBoolean("has_lc_auth", false);
        
        m_Z39Panel = new iiipanel();
        
        m_uipcl_Z39 = new uipropertychangelistener(m_Z39Panel); 
        
        // Both UI listeners stay registered with UIManager until prepareForGc removes them.
        UIManager.addPropertyChangeListener(m_uipcl_Z39);	
        
        m_uipcl_this = new uipropertychangelistener(this);
                
        UIManager.addPropertyChangeListener(m_uipcl_this);	
        
        m_bSerialsCheckinMode = isCheckinMode;

        m_sPanelName = "browse";
        
        m_Rectypes = new ArrayList<RecordType>();
        // Stores the types without loadIndexes, which needs the index combo box and table model
        // that initializeComponents has not built yet.
        setRectypesNoLoad(rectypes);
        // Must come before initializeComponents, which builds a VerifyHeadingsTableModel when this
        // flag is set and the compact view is off. The checkbox part is skipped for now because
        // the checkbox is still null.
        setIsVerifyHeading(verifyHeading);
        // Opens the shared local connection and reads the barcode strip count before any search
        // can use them.
        getLocalConnection ();
        initializeComponents();

        // Lays out the panel once. m_bPacked then stays true until a setter clears it.
        pack();  
        
        String sSici = EOFactory.getEO ("sici_tag", "c", "");
        
        // A missing or empty sici_tag switches SICI handling off through the '\0' marker.
        // Otherwise its first character becomes the SICI index tag.
        if ((sSici == null) || (sSici.length() <= 0))
        {
        	Sici_tag = '\0';
        }
        else
        {
        	Sici_tag = sSici.charAt (0);
        }

        // m_conn is still null here, so nothing gets closed.
        setConnection (getLocalConnection ());           
        
        
        // Now that the model and index list exist, this also loads the indexes and limits the mode
        // toggle to browses that include bibliographic records.
        setRectypes(rectypes);

        // Add self to list of browse references
        m_browseRefs.add (new WeakReference (this));
                
        // An empty key clears the table and shows the watermark card without searching.
        doBrowse();     
    }

    /**
     * Only the row-0 renderer of each column is probed, and only DefaultProBrowseRenderer ones get
     * the listener. m_browseSplitPane is created in pack(), so this needs a completed pack.
     * removeKeyListenerFromComponents undoes the same set.
     */
    public void addKeyListenerToComponents ()
    {
    	for (int col = 0, nColumns = m_Table.getColumnCount (); col < nColumns ; col++)
        {
        	TableCellRenderer renderer = m_Table.getCellRenderer (0, col);
        	if (renderer instanceof DefaultProBrowseRenderer)
        	{
        		((DefaultProBrowseRenderer)renderer).addKeyListener (this);
        		((DefaultProBrowseRenderer)renderer).addKeyListenerToComponents (this);
        	}
        }

    	m_searchPanel.addKeyListenerToComponents (this);
    	m_limitPanel.addKeyListener (this);
    	
    	m_browseSplitPane.addKeyListener (this);
    	m_ResltHeaderPane.addKeyListener (this);
		m_BrowseResultPane.addKeyListener (this);
		m_WaterMarkPane.addKeyListener (this);
		m_Scrollpane.addKeyListener (this);
		m_facetPanel.addKeyListener (this);		
		m_DispOnlyAuthRecords.addKeyListener (this);    	
    }
    
    public void removeKeyListenerFromComponents ()
    {
    	// Must mirror addKeyListenerToComponents component for component, or a listener stays
    	// attached.
    	for (int col = 0, nColumns = m_Table.getColumnCount (); col < nColumns ; col++)
        {
        	TableCellRenderer renderer = m_Table.getCellRenderer (0, col);
        	if (renderer instanceof DefaultProBrowseRenderer)
        	{
        		((DefaultProBrowseRenderer)renderer).removeKeyListener (this);
        		((DefaultProBrowseRenderer)renderer).removeKeyListenerFromComponents (this);
        	}
        }
    	
    	m_searchPanel.removeKeyListenerFromComponents (this);
    	m_limitPanel.removeKeyListener (this);
    	
    	m_browseSplitPane.removeKeyListener (this);
    	m_ResltHeaderPane.removeKeyListener (this);
		m_BrowseResultPane.removeKeyListener (this);
		m_WaterMarkPane.removeKeyListener (this);
		m_Scrollpane.removeKeyListener (this);
		m_facetPanel.removeKeyListener (this);		
		m_DispOnlyAuthRecords.removeKeyListener (this);    	
    }

    public iiipanel getBrowseSearchPanel ()
    {
    	return m_searchPanel;
    }    
    
    public JComboBox getModeBox() {
    	return m_ModeBox;
    }

    /**
     * Enables or disables the Additional button; its visibility is left alone.
     */
    public void setParamsButtonVisibility (boolean buttonVisibility)
    {
    	if (m_AddBtn != null)
    	{
    		m_AddBtn.setEnabled (buttonVisibility);
    	}
    }
    

    // Extracts the search term from the form; reloadModel() starts the search.
    private boolean search( )
    {
    	// The Additional button stays disabled while the search runs and is enabled again on both
    	// return paths.
    	setParamsButtonVisibility(false);
       // The key is the stored search string, tag character first. doBrowse calls here only when
       // it is non-empty, which the substring below relies on.
       String sText  = getSearchTerm() ;

       // In the factory tab's mode, that tab runs the search itself, and no loader, status or
       // selection code runs here.
       if (m_FactoryTab != null && getMode() == s_TabFactory.getMode()) {
           m_FactoryTab.executeSearch(sText);
           setParamsButtonVisibility(true);
           return true;
       }
       
       // In the web skin the page refresh interval is shortened while results arrive, and
       // m_bNewSearch records that a fresh search began.
       if ( AppContext.isWebSkin() ) {
    	   logger.debug("-- searching for '" + sText + "'" );
    	   AppContext.shortenUpdateInterval(2);  // 2-second updates
    	   AppContext.updatePage();
    	   m_bNewSearch = true;
       }
       m_bPhraseLoader = false;
       
       // Looks up the key's tag and selects it in the index list. An unknown tag yields null.
       IndexTagModel.Entry indexTagEntry = getIndexInfo(sText.substring(0, 1));
       m_IndexList.asComponent().setSelectedItem (indexTagEntry);

       SearchParam searchParam = indexTagEntry != null ? indexTagEntry.getSearchParam() : null;
       DataLoader dataLoader = null;
       // Loader choice, first match wins. An index with a SearchParam uses the query loader, a
       // keyword tag in LOCAL mode uses the local keyword mode's loader, and anything else uses
       // the current mode's loader. For example, 'Wcats' in LOCAL mode takes the keyword path,
       // since W is always a keyword tag.
       if (searchParam != null)
       {
           m_queryDataLoader.setSearchParam(searchParam);
           dataLoader = m_queryDataLoader;
       }
       else if (isKeywordSearch(sText) && getMode() == BrowseMode.LOCAL)
       {
           // Keyword search in local mode uses the local keyword loader.
           if (BrowseMode.LOCALKEYWORD == null)
           {
               // The local keyword mode is created on first use.
               BrowseMode.initLocalkeywordMode();
           }
           dataLoader = BrowseMode.LOCALKEYWORD.getDataLoader();
       }
       else
       {
           dataLoader = getMode().getDataLoader();
       }
       // A remote loader is handed this browse's milz39, which holds the selected databases.
       if (dataLoader instanceof Z39DataLoader) {
    	   ((Z39DataLoader)dataLoader).setMilZ39(m_milz39);
       }
       
       // m_bPhraseLoader was reset above, so it describes only the loader just chosen.
       if(dataLoader instanceof PhraseDataLoader)
       {
    	   m_bPhraseLoader = true;
    	   ((PhraseDataLoader)dataLoader).setForceBrowse(m_bForceBrowse);
       }
       if(dataLoader instanceof SimplePhraseDataLoader)
       {
    	   ((SimplePhraseDataLoader)dataLoader).setServerName(m_sLibname);
       }
       logger.info("DataLoader = " + dataLoader);
       m_tableModel.setSearchTerm( sText );
       // Cancels the previous loader before replacing it, so its late results do not land in the
       // new search.
       if (m_tableModel.getLoader() != null) {
    	   m_tableModel.getLoader().cancel();
       }
       m_tableModel.setVerifyHeading(m_bVerifyHeading);
       m_tableModel.setLoader( dataLoader );

       m_sLastSearchString = m_tableModel.getSearchTerm();
       
       // Limits apply to every search. A non-empty list puts the LIMITED text in the state tray.
       List<PhraseLimit> phraseLimits = m_limitPanel.getPhraseLimits();
       m_tableModel.setPhraseLimits(phraseLimits);
       m_sLimited = phraseLimits.isEmpty()
       					? ""
       					: m_String.getString ("LIMITED");
       
       // The no-argument overload also moves focus to the table.
       updateStatusBar();
       logger.info("Searching " + m_sLastSearchString);
       boolean result = reloadModel();
       setParamsButtonVisibility(true);
       return result;
    }

	/**
	 * Reload the current table model: counts, entries and facets.
	 *
	 * @return boolean
	 */
	public boolean reloadModel() {
		// Stops jacket image loads of the old results before the model is refilled.
		cancelBookJacketThreads();

		String sSearch = m_tableModel.getSearchTerm();
		DataLoader dataLoader = m_tableModel.getLoader();
		// Counts load first because the status bar and the one-hit test below read them.
		dataLoader.loadCount(m_tableModel);

		// Expects a non-empty term. An advanced search stores 'ZAdvanced', and getIndexInfo
		// answers tag Z with its own Advanced entry.
		IndexTagModel.Entry indexTagEntry = getIndexInfo(sSearch.substring(0, 1));
		int nGroups = m_tableModel.getTotalGroups();
		int nEntries = m_tableModel.getTotalEntries();

		String sIndexName = "";
		if (indexTagEntry != null) {
			sIndexName = nGroups == 1 ? indexTagEntry.getSingular() : indexTagEntry.getPlural();
		}

		setStatusBar(nGroups, nEntries);

		// Exactly one entry marks a one-hit browse unless the user is coming back from one. With
		// zero entries the flag keeps what clearData left, which is false after doBrowse.
		if (nEntries > 0) {
			if (nEntries == 1 && !m_bBackFromOneHit) {
				m_bOneHitBrowse = true;
			} else {
				m_bOneHitBrowse = false;
			}
		}

		// Passing m_bBackFromOneHit lets the loader treat a return from a one-hit record
		// differently.
		dataLoader.loadEntries(m_tableModel, m_bBackFromOneHit);

		m_facetPanel.clear();
		// Facets are cleared and refilled on every load. The loader also gets the split pane it
		// may adjust.
		dataLoader.loadFacets(m_tableModel, m_facetPanel, m_browseSplitPane);

		CardLayout cl = (CardLayout) m_BrowseResultPane.getLayout();
		// Switches from the watermark card to the result table card.
		cl.show(m_BrowseResultPane, "RESULT");

		// Select stays off until a row selection enables it.
		m_Select.setEnabled(false);
		m_moreBtn.setVisible(m_tableModel.hasMore());

		if (m_CollapseAll != null) {
			m_CollapseAll.setEnabled(false);
		}

		// doneSearching settles selection, one-hit handling and focus once the load has been
		// started.
		doneSearching();
		return true;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		AppContext.refreshBrowser(10, 2);

		// The first STableModelEvent after Load more puts back the results text saved in
		// m_sResults_back.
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

			// Submits only when the event covers m_nOneHitLine and, for the standard model, the
			// event is an insert (TableModelEvent.INSERT is 1). The compact model accepts any
			// event type. A row that has not loaded yet returns here and waits for a later event.
			indexentryPro entry = m_tableModel.getEntry(m_nOneHitLine);
			if (entry == null) {
				return;
			}

			String sRecnum = entry.getRecnum();

			// A compact group row has no record of its own, so cacheAndGetEntry supplies its first
			// entry and that record number is used.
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

			// Remote and INNAUTH records are fetched and handed to the Z39 handler instead of
			// travelling as record ids.
			if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH) {
				handleZ39Record(sRecnum, entry.isUpdateTypeOCLC(), entry.getServerName(), entry.getDatabaseName());
				return;
			}

			if (m_CurrentMode == BrowseMode.INNVIEW && m_bSubmitOnOneHit) {
				handleINNViewRecord(sRecnum);
				return;
			}

			// A record of a type this browse does not allow shows a warning and stops the submit.
			if (!checkRectype(sRecnum)) {
				return;
			}

			RecordID submitID = RecordID.getRecordID(sRecnum);

			// A SICI search sends its milsici object as the event payload; other searches send
			// Boolean.TRUE.
			if (m_Sici != null) {
				m_RecordEvent = new recordevent(this, 0, submitID, m_Sici);
			} else {
				m_RecordEvent = new recordevent(this, 0, submitID, Boolean.TRUE);
			}

			if (m_bSubmitOnOneHit && getILSModel().getPolicy().isSubmitOnOneHit()) {
				fireRecordEvent();
			}
		}

		// With rows present, printing is allowed in LOCAL mode except on the index tags n, z, e,
		// h, u and x. Other modes keep the earlier print state.
		if (hasData()) {
			if (m_CurrentMode == BrowseMode.LOCAL) {
				IndexTagModel.Entry currentIndex = getCurrentIndexTag();
				if (currentIndex != null && (currentIndex.getTag().equals("n") || currentIndex.getTag().equals("z")
						|| currentIndex.getTag().equals("e") || currentIndex.getTag().equals("h")
						|| currentIndex.getTag().equals("u") || currentIndex.getTag().equals("x"))) {
					m_PrintBrowseActn.setEnabled(false);
				} else {
					m_PrintBrowseActn.setEnabled(true);
				}
			}

			// Deferred so the model finishes its update first. The initial selection, or row 0, is
			// then selected, scrolled into view and used to enable Select.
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
			// Without rows nothing can be printed. Expand All is offered when the compact model
			// already caches groups and neither a search nor an expand is in progress.
			m_PrintBrowseActn.setEnabled(false);

			if (m_ExpandAll != null && !isSearch && !isExpandAll && m_tableModel instanceof CompactBrowseTableModel
					&& ((CompactBrowseTableModel) m_tableModel).getCachedGroupsCount() > 0) {
				m_ExpandAll.setEnabled(true);
			}
		}

		// When an update (type 0) or insert (type 1) covers the selected row, the selection is
		// handled again so listeners get the row's new content.
		if (m_Table.getSelectedRow() >= 0 && m_tableModel instanceof CompactBrowseTableModel
				&& (e.getType() == 0 || e.getType() == 1) && e.getFirstRow() <= m_Table.getSelectedRow()
				&& e.getLastRow() >= m_Table.getSelectedRow()) {
			handleRowSelected(m_Table.getSelectedRow());
		}

		// While Expand All is active, each multi-row update expands the groups in the rows it
		// covers.
		if (isExpandAll && m_ExpandAll != null && m_tableModel instanceof CompactBrowseTableModel && e.getType() == 0
				&& e.getFirstRow() != e.getLastRow()) {
			((CompactBrowseTableModel) m_tableModel).expandAllPhraseGroups(e.getFirstRow(), e.getLastRow());
		}

		// After a new search, Expand All is enabled only when the model's own test says the groups
		// are all expanded, using the totals when present and the cached groups otherwise.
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
	private static synchronized browse getBrowse() {
		// Searches the newest registrations first and removes cleared references while walking
		// backward, so removals do not shift entries still to visit. Only a browse inside the
		// active window that is showing qualifies.
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window win = kfm.getActiveWindow();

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
		// Caps the value at m_nIncrement: with an increment of 50, n = 80 gives 50 and n = 20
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
		// A new ILS model can change the layout, so the next pack rebuilds it.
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
        // Vector.copyInto throws ArrayStoreException if any element is not a RecordType.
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
        // Refills the existing list, so a list obtained earlier from getRectypes sees the new
        // types.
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

        setRectypesNoLoad(rt);

		// Toggling stays possible only for browses that include bibliographic records. Once turned
		// off here, this method never turns it back on.
		setCanToggleMode(m_bCanToggleMode && m_Rectypes.contains(RecordType.BIB));

		// The model and the limits panel learn the types before loadIndexes rebuilds the index
		// list for them.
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
		// The base colour is cached, and each call returns a brighter copy without changing the
		// cache. Without a PRIMARY3_COLOR option, or when it does not parse, a fixed RGB colour is
		// used.
		if(tableSelectionColor!=null) {
			return tableSelectionColor.brighter();
        }

		loginOptions user_opts = optionscache.getInstance();

		String sView = user_opts.getValue(OptionKey.PRIMARY3_COLOR);

		if (sView != null) {
			tableSelectionColor = loginOptions.getColor(sView);
        }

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

		// After a look-and-feel change, the formatted search field, when it exists, gets its white
		// background back.
		if(m_FormattedSearchPanel != null) {
			m_FormattedSearchPanel.setBackground(Color.white);
        }
	}

	public void	setSuppressEntryKeystroke(Boolean bValue) {
		m_bSuppressEntryKeystroke=bValue;
	}

	@Override
	public boolean updateStatusBar(boolean bForce, boolean bClear) {

		// The trays are written only when the superclass update went ahead.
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

		// Unlike the two-flag overload, this writes both trays unconditionally; bFocus then moves
		// focus to the table.
		statusbar	sb=statusbar.getStatusBar(this);

		sb.setStateTray(m_sLimited);
		sb.setResultsTray(m_sResults);

		if(bFocus) {
			m_Table.requestFocus();
        }

		return true;
	}

	/**
	 * Static, so the setting applies to every browse.
	 */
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
		// Each call rereads the option before appending, so W appears once. Example: an avs_tag of
		// 'ab' gives 'abW'.
		m_sKeywordTags = EOFactory.getEO("avs_tag", "s", "");
		if (m_sKeywordTags == null)
			m_sKeywordTags = "";

		m_sKeywordTags = m_sKeywordTags + "W"; // always treat W as the keyword index
	}


	public static boolean isKeywordSearch(String sSearch){
        // An empty or null string is never a keyword search. Otherwise only the first character,
        // the tag, is tested.
        if((sSearch == null) || (sSearch.length() == 0))
            return false;

        return isKeywordSearch(sSearch.charAt(0));
    }
    /** Determine whether a supposed search string is a keyword search.  This
     * simply means, does it start with a character from the avs_tag eo
     */
    public static boolean isKeywordSearch(char c){

        // The keyword tags are loaded on first use.
        if (m_sKeywordTags == null)
            getKeywordTags();
        return (m_sKeywordTags.indexOf(c) > -1);
    }

	public void setModeBox(BrowseMode mode)
	{
		// When the mode box is visible, or the mode is already current, only the box selection
		// changes, and selecting a different item fires the box's action listener, which performs
		// the switch. Otherwise setMode is called directly.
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

	/**
	 * Registers the factory of an application's own browse tab. Each browse built afterwards
	 * whose factory allows the tab holds it as a card of its result pane, shown and searched
	 * while the browse is in the factory's mode.
	 */
	public static void setTabFactory(BrowseTab.Factory factory) {
		// Static and read by initializeComponents, so only browses built after this call get the
		// tab.
		s_TabFactory = factory;
	}

	public void setShowAddtionalButton(boolean show) {
		m_ShowAdditionalButton=show;

		// Visibility changes only when it differs. The Limit menu action follows the same flag
		// when an action manager exists.
		if (m_AddBtn!=null && m_AddBtn.isVisible()!=show) {
			m_AddBtn.setVisible(show);
		}

		if (iiiactionmanager.hasManager(this)) {
			setupLimitAction(iiiactionmanager.getManager(this),show);
		}
	}

	public void doLimit() {

		// Only LOCAL opens the limits dialog. REMOTE hands limits to milz39, and other modes do
		// nothing.
		if (m_CurrentMode == BrowseMode.LOCAL) {
			// The listener is registered once per listener class, so repeated limits cannot add
			// duplicates; exit removes it again.
			if (m_limitPanel.hasiiieventListener(getClass()) == false) {
				m_limitPanel.addiiieventListener(this);
			}

			String limitTitle = milstring.getInstance().getString("Limit");

			Object std = m_IndexList.asComponent().getSelectedItem();

			// The title prefix comes from the selected index: an IndexTagModel.Entry gives its
			// singular label, a SelectableItem its label without the first two characters.
			if (std!=null && std instanceof IndexTagModel.Entry) {
				IndexTagModel.Entry itm=(IndexTagModel.Entry)std;
				String limitType = milstring.getInstance().getString(itm.getSingular());
				limitTitle = limitType + " " + limitTitle;
			}
			if (std!=null && std instanceof SelectableItem) {
				SelectableItem si = (SelectableItem)std;
				String limitType = milstring.getInstance().getString(si.getLabel());
				limitTitle = limitType.substring(2) + " " + limitTitle;
			}

			// A new modal dialog is built on every call, and the limits panel gets a reference to
			// it.
			m_limitDialog = iiidialog.createDialog(m_limitPanel, this, limitTitle, true);
			m_limitPanel.setDialog(m_limitDialog);
			m_limitDialog.setSize(700, 500);
			WindowUtils.forceToFrontAfterShow(m_limitDialog);
			m_limitDialog.setVisible(true);

		} else if (m_CurrentMode == BrowseMode.REMOTE) {
			m_milz39.putLimits();

		}
	}


	public void setMode(BrowseMode mode, boolean bFireClearEvent){
		// A mode change can alter the layout, so the next pack rebuilds it.
		m_bPacked = false;

		// Selecting Local in the box fires its action listener, which may run its own switch to
		// LOCAL and loadIndexes before this call goes on.
		if (m_ModeBox != null && mode == BrowseMode.LOCAL && !m_ModeBox.getSelectedItem().equals(STR_LOCAL)){
			m_ModeBox.setSelectedItem(STR_LOCAL);
		}

		logger.info("browse.setMode "+ mode);
		// Summaries are turned off for remote and INNAUTH results.
		m_ILSModel.enableAllowSummary(mode != BrowseMode.REMOTE && mode != BrowseMode.INNAUTH);
		if (m_CurrentMode != null){
			// The old mode runs its leave hook before the new mode is stored and handed to the
			// model.
			m_CurrentMode.onLeavingMode();
		}
		m_CurrentMode = mode;
		m_tableModel.setBrowseMode(mode);
		// When a clear event is fired, next and previous stay as they were; a silent change
		// disables them.
		clearData(!bFireClearEvent);

		if (bFireClearEvent){
			// Event id 12 with no record tells listeners the browse was cleared by the mode
			// change.
			m_RecordEvent = new recordevent(this, 12, (WorkRec)null, null);
			fireRecordEvent();
		}

		// The library and user names are fetched once per browse, the first time any mode is set.
		if (m_sLibname == null) {
			milproto.Request req = new milproto.Request("libname");
			Map response = new milproto().sendGet(req);
			m_sLibname = (String) response.get("value");
		}

		if (m_sUsername == null) {
			user currentUser = user.getCurrentUser();
			m_sUsername = currentUser.getFullname();
		}

		if (m_CurrentMode == BrowseMode.REMOTE){
			setTitle1(m_milz39.getSelectedDBs());
			setTitle2("");
			setTitle3("");
		} else if ( m_CurrentMode == BrowseMode.INNAUTH){
			setTitle1(m_milz39.getSelectedDBs(true));
			setTitle2("");
			setTitle3("");
		} else if (m_CurrentMode == BrowseMode.INNVIEW){
			setTitle1("[Authorities from III]");
			setTitle2("");
			setTitle3("");
		} else {
			if (m_sLibname != null) {
				setTitle1(m_sLibname);
			}
			if (m_sUsername != null) {
				setTitle2(m_sUsername);
			}
			setTitle3("");
		}

		// Shows the factory tab when the new mode is the factory's mode.
		if (m_FactoryTab != null && m_CurrentMode == s_TabFactory.getMode()) {
			((CardLayout) m_BrowseResultPane.getLayout()).show(m_BrowseResultPane, s_TabFactory.getTabTitle());
		}

		if (m_CurrentMode == BrowseMode.LOCAL) {
        	if (getModel() instanceof CompactBrowseTableModel) {
        			((CompactBrowseTableModel)getModel()).setColumnNames(CompactBrowseTableModel.COLUMN_NAMES);
        	} else if (getModel() instanceof BrowseTableModel) {
        			((BrowseTableModel)getModel()).setColumnNames(BrowseTableModel.COLUMN_NAMES);
        	}
		}
		if (m_CurrentMode == BrowseMode.LOCAL||m_CurrentMode == BrowseMode.INNVIEW) {
			// Columns are collected first and removed afterwards, so removing does not shift
			// indexes still being scanned. Removing m_Column also clears m_bOrigCol.
			ArrayList toDel = new ArrayList();
			TableColumnModel tcm = m_Table.getColumnModel();

			// drop the extra column and every column not drawn by one of the Pro renderers
			for (int i =0; i<tcm.getColumnCount(); i++){
				TableColumn tc = tcm.getColumn(i);
				TableCellRenderer renderer = m_Table.getCellRenderer(0, i);
				if (tc == m_Column || !(renderer instanceof ProMatTypeRenderer) &&
						   !(renderer instanceof ProFieldsRenderer) &&
						   !(renderer instanceof ProAvailabilityRenderer) &&
						   !(renderer instanceof ProJacketRenderer)){
					toDel.add(tc);
				}
			}
			for (int j=0; j<toDel.size(); j++){
				m_Table.removeColumn((TableColumn)toDel.get(j));
				if (toDel.get(j) == m_Column)
					m_bOrigCol = false;
			}
		}

		if (m_CurrentMode == BrowseMode.INNVIEW){
            // INNVIEW gets a new connection opened in the application language, or 'eng' when none
            // is set, and setConnection closes the old one. Every other mode uses the shared local
            // connection.
            SearchConnection conn = new INNViewSearchConnection();
            String lang = AppContext.getAppContext().getLanguage();
            if (lang == null || lang.length() == 0)
            {
            	lang = "eng";
            }
			conn.open( lang);
			setConnection(conn);
		} else {
			setConnection(getLocalConnection());
		}
		if (m_labelPanel != null){
			m_labelPanel.setVisible(true);
		}

		if (m_indexPanel != null){
			m_indexPanel.setVisible(true);
		}

		m_Text.setVisible(true);
		m_Search.setVisible(true);

		// Limits are offered only in LOCAL and REMOTE, and only when the Additional button is
		// allowed.
		boolean showLimit = m_ShowAdditionalButton && (m_CurrentMode == BrowseMode.LOCAL || m_CurrentMode == BrowseMode.REMOTE);

		m_AddBtn.setVisible(showLimit);

		if (iiiactionmanager.hasManager(this)){
			setupLimitAction(iiiactionmanager.getManager(this), showLimit);
		}

		// Each toggle button is labelled with the mode it switches to.
		computil.changeJButton(m_ToggleModeBtn, m_CurrentMode == BrowseMode.REMOTE?"L&ocal":"&Remote", 0);
		if (m_InnAuthToggleBtn != null) computil.changeJButton(m_InnAuthToggleBtn, (m_CurrentMode == BrowseMode.INNAUTH||m_CurrentMode == BrowseMode.INNVIEW)?"L&ocal":"INN-Vie&w",0);
		setCanToggleMode(m_bCanToggleMode);
		setSearchButtonEnabled();

		m_Z39Panel.setVisible(m_CurrentMode == BrowseMode.REMOTE);

		// VENDORWS leaves the Select Databases action as it is.
		if (m_CurrentMode != BrowseMode.VENDORWS){
			if (iiiactionmanager.hasManager(this))
				setupRemoteDatabase(iiiactionmanager.getManager(this));
		}

	}

	/**
	 * Must be paired with removeActions. Recent menus appear only when initializeRecentSearches or
	 * initializeRecentRecords created the lists with a positive count.
	 */
	public void setupActions(iiiactionmanager actionMgr){
		m_bActionsSetup = true;
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintBrowseActn, true);
		if (m_bAllowRecentOptions){
			if (recentSearchActions != null){
				actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
				if (recentSearchActions.size() > 0){
					actionMgr.enableMenu("Recent Se&arch", true);
				} else {
					actionMgr.enableMenu("Recent Se&arch", false);
				}
			}
			if (recentRecordActions != null){
				actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
				if (recentRecordActions.size() > 0){
					actionMgr.enableMenu("Recent R&ecord", true);
				} else {
					actionMgr.enableMenu("Recent R&ecord", false);
				}
			}

			// Each recent search is relabelled from its entry and enabled only when its tag exists
			// in this browse's index list, since the shared list may hold searches made in another
			// browse.
			for (int i=0; recentSearchActions != null && i<recentSearchActions.size(); i++){
				RecentItemAction recentItemAction = recentSearchActions.elementAt(i);
				RecentEntry entry = recentSearches.elementAt(i);
				recentItemAction.setActionTerm(entry);

				recentItemAction.setEnabled(false);

				if (m_IndexTags.getIndexOf(recentItemAction.getTag()) > -1)
						recentItemAction.setEnabled(true);
				actionMgr.insert("Recent Se&arch", recentItemAction);
			}

			for (int i=0; recentRecordActions != null && i<recentRecordActions.size(); i++){
				RecentItemAction recentItemAction = recentRecordActions.elementAt(i);
				RecentEntry entry = recentRecords.elementAt(i);
				recentItemAction.setActionTerm(entry);
				actionMgr.insert("Recent R&ecord", recentItemAction);
			}
		}
		if (m_bAllowDuplicate){
			setupDuplicateAction(actionMgr);
		}


		setupNewRecordActions(actionMgr);

		if (SpiffySpineUtils.usesSpiffySpine())
			setupViewSpiffyLabelQueuesAction(actionMgr);

		setupAdvSearchAction(actionMgr);

		setupRemoteDatabase(actionMgr);
		setupLimitAction(actionMgr);
	}

	private void setupLimitAction(iiiactionmanager actionMgr) {
		setupLimitAction(actionMgr, true);
	}
	/**
	 * When display is false, the action is removed even in LOCAL mode. On content-repository systems this
	 * returns before creating the action, so m_LimitActn can stay null.
	 */
	private void setupLimitAction(iiiactionmanager actionMgr, boolean display){
        if (m_bIsSymposia) // limits are not offered on content-repository systems
            return;
		if (m_LimitActn == null){
			m_LimitActn = new iiiaction("Limit", "Li&mit", "Limit", "Limit"){

				public void actionPerformed(ActionEvent e) {
					doLimit();
				}
			};
			// Ctrl+Shift+L opens the limits.
			m_LimitActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
		}
		if (actionMgr != null){
			// The menu item exists only in LOCAL mode with display on; otherwise it is removed.
			if (m_CurrentMode == BrowseMode.LOCAL && display) {
				actionMgr.add("&Tools", m_LimitActn);
			} else {
				actionMgr.remove(m_LimitActn);
			}
		}
	}
	private void removeLimitAction(iiiactionmanager actionMgr) {
		if (actionMgr==null)
			return;
		if (m_LimitActn!=null){
			actionMgr.remove(m_LimitActn);
		}
	}
	
    private void setupViewSpiffyLabelQueuesAction(iiiactionmanager actionMgr) {
        if (!SpiffySpineUtils.usesSpiffySpine()){
            m_ViewSpiffyLabelQueuesActn = null;
        } else {
            if (m_ViewSpiffyLabelQueuesActn == null){
                m_ViewSpiffyLabelQueuesActn = new ViewSpiffySpineQueuesAction(this);
            }

            if (actionMgr != null){
                actionMgr.add("&Tools", m_ViewSpiffyLabelQueuesActn);
                // Registers for queue events so processiiievent can enable the action when labels
                // appear.
                SpiffySpineLabelQueues.getInstance().addIiiEventListener(this);
                m_ViewSpiffyLabelQueuesActn.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
            }
        }
    }
    
	private void setupRemoteDatabase(iiiactionmanager actionMgr){
		if (m_remoteDatabaseActn == null){
			// After new databases are chosen the index list is rebuilt, and the previously
			// selected tag is reselected if the new list still has it.
			m_remoteDatabaseActn = new iiiaction("RemoteDatabase", "Select &Databases", "Select Databases", "Select Databases"){

				public void actionPerformed(ActionEvent ae) {
					if (m_milz39.z39SelectDbs()){
						String itag = getSearchTagType();
						loadIndexes();
						if (itag != null)
							setSelectedItem(itag);
					}
				}
			};
		}
		if (actionMgr != null){
			if (m_CurrentMode == BrowseMode.REMOTE)
				actionMgr.add("&Tools", m_remoteDatabaseActn);
			else{
				actionMgr.remove(m_remoteDatabaseActn);
			}
		}
	}

	private void setupAdvSearchAction(iiiactionmanager actionMgr){
		if ( this.m_AdvSearchAction == null ){
			m_AdvSearchAction = new iiiaction("AdvancedSearch", "&Browse Query", "Browse Query", "Browse Query"){
				public void actionPerformed(ActionEvent ae){
					// A Browse Query always runs locally, so remote, INNVIEW and INNAUTH modes
					// switch back to LOCAL first, through the mode box when it is visible.
					clearData();
					if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNVIEW || m_CurrentMode == BrowseMode.INNAUTH){
						if (m_ModeBox.isVisible()){
							m_ModeBox.setSelectedItem(STR_LOCAL);
						} else {
							setMode(BrowseMode.LOCAL);
						}
					}
					boolfile bfile = new boolfile();
					SierraAdvSearchPanel advSearch =  new SierraAdvSearchPanel(bfile) {
						@Override
						public void closeAction() {
							m_boolSearchDialog.dispose();
						}

						@Override
						public void searchAction() {

							// 'ZAdvanced' is a pseudo key: getIndexInfo maps tag Z to an Advanced
							// entry, so reloadModel's tag lookups still work. The search field is
							// cleared.
							m_tableModel.setSearchTerm("ZAdvanced");
							m_Text.setText("");
							m_sLastSearchString = "ZAdvanced";
							reloadModel();
						}
					};
					advSearch.startPanel();
					advSearch.setDataLoader(m_advSearchDataLoader);
					m_boolSearchDialog = iiidialog.createDialog(advSearch, browse.this, m_String.getString("Browse Query"), true);
					// The advanced loader is installed before the dialog opens, so the dialog's
					// search runs reloadModel with it.
					if (m_tableModel.getLoader() != null)
						m_tableModel.getLoader().cancel(); // cancel any in-progress search before this one starts
					m_tableModel.setLoader(m_advSearchDataLoader);
					// Width is 90% of the parent window with a minimum of 690: a 1000-pixel parent
					// gives 900, a 600-pixel parent gives 690.
					int width = 690;
					Window parentWindow = SwingUtilities.getWindowAncestor(browse.this);

					if (parentWindow != null)
						width = Math.max((int)(0.9 * (double)parentWindow.getWidth()), width);
					m_boolSearchDialog.setSize(width, 600);

					m_boolSearchDialog.show();
				}

			};
		}

		if (actionMgr != null){
			actionMgr.add("&Tools", this.m_AdvSearchAction);
		}
	}

	private void removeLockAction(iiiactionmanager actionMgr) {
		if (actionMgr == null)
			return;
		if (m_LockActn != null){
			actionMgr.remove(m_LockActn);
		}
	}

	private void setupDuplicateAction(iiiactionmanager actionMgr){
		// A new action is built on every setup. Alt+D triggers it, and it goes into the Tools menu
		// without a toolbar button.
		m_DuplicateActn = new iiiaction("Duplicates", "&Duplicates", "Duplicates", "Duplicates", (IconProxy)null){

			public void actionPerformed(ActionEvent e) {
				showDuplicates();
			}
		};
		m_DuplicateActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));

		actionMgr.add("&Tools", m_DuplicateActn, false);
	}

	public void removeDuplicateAction(iiiactionmanager actionMgr) {
		if (actionMgr == null)
			return;

		if (m_DuplicateActn != null){
			actionMgr.remove(m_DuplicateActn);
		}
	}

	public void setAllowDuplicate(boolean bAllowDuplicate){
		m_bAllowDuplicate  = bAllowDuplicate;
	}


	public void removeActions(iiiactionmanager actionMgr){
		// Puts the original print action back in the File menu.
		m_PrintBrowseActn.remove(actionMgr);

		// The recent actions are static and shared, so they are removed from this manager only and
		// the lists themselves stay.
		if (m_bAllowRecentOptions){
			for (int i=0; recentSearchActions != null && i<recentSearchActions.size(); i++){
				actionMgr.remove((iiiaction)recentSearchActions.elementAt(i));
			}

			for (int i=0; recentRecordActions != null && i<recentRecordActions.size(); i++){
				actionMgr.remove((iiiaction)recentRecordActions.elementAt(i));
			}
		}

		removeLimitAction(actionMgr);
		removeLockAction(actionMgr);
		removeNewRecordActions(actionMgr);

		if (m_bAllowDuplicate){
			removeDuplicateAction(actionMgr);
		}
		if (m_ViewSpiffyLabelQueuesActn != null){
			actionMgr.remove(m_ViewSpiffyLabelQueuesActn);
		}
		actionMgr.remove(m_AdvSearchAction);
		actionMgr.remove(m_remoteDatabaseActn);
		// Once this is false, later addLastSearch calls no longer touch the menus.
		m_bActionsSetup = false;
	}

	public void setAllowBrowse(boolean b){

    // Hiding the search panel leaves the table in place; expand and collapse are disabled either
    // way.
    if (m_searchPanel != null)
    	m_searchPanel.setVisible(b);

    if (m_ExpandAll != null)
    	m_ExpandAll.setEnabled(false);
    if (m_CollapseAll != null)
    	m_CollapseAll.setEnabled(false);
	}

	/**
	 * Clicking the toggle buttons returns a remote or union catalogue mode to Local through the buttons' own
	 * handling before exit, which always reports true.
	 */
	public boolean exit() {
		// The limits listener added by doLimit is removed first.
		if (m_limitPanel.hasiiieventListener(this.getClass())){
			m_limitPanel.removeiiieventlistener(this);
		}

		if (m_CurrentMode == BrowseMode.REMOTE){
			m_ToggleModeBtn.doClick();
		}

		if (m_CurrentMode == BrowseMode.INNAUTH || m_CurrentMode == BrowseMode.INNVIEW){
			m_InnAuthToggleBtn.doClick();
		}

		return true;
	}

	/**
	 * Keeps keyboard focus traversal cycling inside this panel.
	 */
	public boolean isFocusCycleRoot()
	{
		return true;
	}
	private static synchronized SearchConnection getLocalConnection(){
		return getLocalConnection(false);
	}

	private static synchronized SearchConnection getLocalConnection(boolean reload){
		// The shared connection is opened on first use and reopened on reload. The strip count is
		// read at the same moments, so it changes only then.
		if (LocalConn == null || reload){
			logger.debug("Opening local search connection");
			LocalConn = LocalSearchConnection.getInstance();
			String lang = AppContext.getAppContext().getLanguage();
			if (lang == null || lang.length() == 0)
			{
				lang = "eng";
			}
			LocalConn.open(lang, reload);

			LocalConn.suppressAuthorities(false);

			// Example: '2' strips two characters from patron barcodes, and an empty value or a
			// negative number means none. Any other non-number makes parseInt throw.
			String s = EOFactory.getEO("strip_lead_p_bcode","l","0");
			if (s.length() == 0)
				m_charsToStripOffBcode = 0;
			else
				m_charsToStripOffBcode = Integer.parseInt(s);

			if (m_charsToStripOffBcode<0)
				m_charsToStripOffBcode = 0;
		}
		return LocalConn;
	}

	private synchronized SearchConnection getConnection(){
		boolean getNewConnection = false;
		if (m_conn == null){
			getNewConnection = true;
		} else {
			// A connection with no last program, or one last used by another program mode
			// (compared ignoring case), is replaced by a reloaded shared local connection.
			if (m_conn.getLastProgram() == null || m_conn.getLastProgram().equals("")){
				getNewConnection = true;
			} else if (!m_conn.getLastProgram().equalsIgnoreCase(AppContext.getAppContext().getProgramMode())) {
				getNewConnection = true;
			}
		}
		if (getNewConnection)
			m_conn = getLocalConnection(true);
		return m_conn;
	}
	private synchronized void setConnection(SearchConnection conn){
		// The previous connection is closed unless the same object is set again.
		if (m_conn != null && m_conn != conn){
			m_conn.close();
		}
		m_conn = conn;
	}
	public static synchronized boolean useINNViewSearchConnection(){
		// Read once from dp3_fast_innview, true by default, and cached for the whole application.
		if (UseINNViewSearchConnection == null){
			UseINNViewSearchConnection = EOFactory.getEOBoolean("dp3_fast_innview", true)?Boolean.TRUE:Boolean.FALSE;
		}
		return UseINNViewSearchConnection.booleanValue();
	}
	/**
	 * The union catalogue search needs the LC authority flag. The fast connection is used when enabled, and the
	 * remote InnAuth database is the fallback.
	 */
	private boolean isINNViewAvailable(){
		if (m_bHasLCAuthEo){
			if (useINNViewSearchConnection()){
				return true;
			} else {
				return m_milz39.isInnAuthDB();
			}
		}
		return false;
	}

  /** Returns a pointer to a representation of the specified tag */
  public IndexTagModel.Entry getIndexInfo(String itag)
  {
    IndexTagModel.Entry indexInfo = null;
    // Linear scan in which the first entry whose tag equals itag wins. itag must not be null.
    for (int i = 0; i < m_IndexTags.size(); i++)
    {
      IndexTagModel.Entry std = (IndexTagModel.Entry) m_IndexTags.getEntry(i);
      if (itag.equals(std.getTag()))
      {
        indexInfo = std;
        break;
      }
    }
    // Tag Z always yields a new Advanced entry, even when the list holds no such index.
    if (itag.equals("Z"))
    {
      return new IndexTagModel.Entry("Z","Advanced","Advanced");
    }
    return indexInfo;
  }

  public String getSelectedField(){ return m_sSelectedField; }

  public void setSearchOptionsVisible(boolean b)
  {
    m_labelPanel.setVisible(b);
    m_indexPanel.setVisible(b);
    m_Text.setVisible(b);
  }

  /**
   * Get the record number of the specified entry
   *
   * @param elem the entry whose recnum should be returned
   * @return String the recnum.
   */
  private String getRecnum(indexentryPro elem)
  {
    // elem must not be null; callers check first.
    return elem.getRecnum();
  }

  public String getRecnum(Point point)
  {
    // A point outside every row gives -1, which is passed on to the model unchanged.
    int row = m_Table.rowAtPoint(point);
    indexentryPro entry = m_tableModel.getEntry(row);
    return getRecnum(entry);
  }

  public indexelement getElement(Point point)
  {
    int row = m_Table.rowAtPoint(point);
    return m_tableModel.getEntry(row);
  }

  /**
   * Get a full RecordID object for the record at the specified point.
   *
   * @param p java.awt.Point - point for which recnum should be returned
   * @return the RecordID object .
   */
  public RecordID getRecordID(Point p)
  {
    String recnum = getRecnum(p);
    if (recnum == null) return null;
      else return RecordID.getRecordID(recnum);
  }

  public indexentryPro getEntryAtRow(int row)
  {
    indexentryPro entry = m_tableModel.getEntry(row);
    return entry;
  }

  public RecordID getRecordID(int row)
  {
    // Returns null when the row has no entry or the entry has no record number.
    indexentryPro entry = m_tableModel.getEntry(row);
    if (entry != null)
    {
    String recnum = getRecnum(entry);
    if (recnum != null) return RecordID.getRecordID(recnum);
    }
    return null;
  }

  private void addSpecialAVSTags()
  {
    // Adds the query-backed indexes for the current record types. loadIndexes calls this at most
    // once per local load: either when the connection lists tag '.', which also turns off
    // bAddRecnumTag, or otherwise in its bAddRecnumTag block.
    final Iterable<IndexTagModel.Entry> entries = new QueryBackedIndexes().getEntries(m_Rectypes);
    for(IndexTagModel.Entry entry : entries)
    {
      m_IndexTags.add(entry);
    }
  }

  // INDEXES
  private synchronized void loadIndexes()
  {
    logger.debug("loadIndexes()");
    boolean bAddRecnumTag = true;
    boolean bAddSiciTag   = true;
    IndexTagModel.Entry std   = null;

    // Remote and INNAUTH indexes come from milz39 instead of the connection, with no record-number
    // or SICI entry.
    if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH )
    {
      bAddRecnumTag = false;
      bAddSiciTag   = false;

      m_IndexTags.removeAll();
      // this is where we do in case of Z3950
      List tags = m_milz39.getZ39Tags(m_CurrentMode == BrowseMode.INNAUTH);

      // The list is flat, three strings per index: tag, singular label and plural label. Six
      // strings give two entries.
      for(int i = 0; i < tags.size(); i += 3)
      {
        std = new IndexTagModel.Entry((String)tags.get(i),(String)tags.get(i+1),(String)tags.get(i+2));
        std.addEntryDisplay("t");
        m_IndexTags.add(std);
      }
      updateIndexComboBox();
      return;
    }

    if (m_CurrentMode == BrowseMode.INNVIEW) { bAddRecnumTag = false; bAddSiciTag= false; }

    logger.debug("Initializing Search.....");
    m_IndexTags.removeAll();

    // Only connection tags listed for the current record types are kept, except in INNVIEW, where
    // all are.
    Vector itagsForRectype = m_Indexlabels.rectypeToTag(m_Rectypes);
    logger.debug("itagsForRectype ="+itagsForRectype);
    List indexTags = getConnection().getIndexTags();
    for(int i = 0 ; i < indexTags.size() ; i ++)
    {
      std = (IndexTagModel.Entry) indexTags.get(i);
      if (std != null)
      {
        String itag = std.getTag();
        if (itag.equals(".")) { bAddRecnumTag = false; addSpecialAVSTags(); }
        if (m_CurrentMode == BrowseMode.INNVIEW) m_IndexTags.add(std);
        else if (itagsForRectype.indexOf(std.getTag())>-1)
        {
          String sing,pl;
          // If its a plural/singular tag, we need to use the correct label!
          if (m_Indexlabels.rectypesForIndex(itag).size() > 0)
          {
            for(RecordType rectype : m_Rectypes)
            {
              sing = m_Indexlabels.tagToSingular(rectype, itag);
              pl   = m_Indexlabels.tagToPlural(rectype, itag);
              if (sing != null && pl != null)
              {
                try
                {
                  // If cloning fails, the loop tries the next type, and the connection's entry is
                  // added as it is when none succeeds.
                  std = (IndexTagModel.Entry)std.clone();
                  std.setSingular(sing);
                  std.setPlural(pl);
                  break;
                }
                catch (CloneNotSupportedException e) {}
              }
            }
          }
          m_IndexTags.add(std);
        }
      }
    }

    //note that can be multiple rectypes, so must check that some rectype is routing.
    m_bTestRoutingTag = false;
    // In a routing browse, a list holding only '.' is emptied. An empty list forces ROUT mode,
    // where the INITIALS entry is the only choice, while a non-empty list moves ROUT back to
    // LOCAL.
    if (m_Rectypes.contains(RecordType.ROUTING))
    {
      // This line removes that confusing "Default" from
      // the routing records only browse
      if (m_IndexTags.size() == 1 && m_IndexTags.getEntry(0).getCode().equals("."))
        m_IndexTags.removeAll();
      // no tags, only option is routing code
      if (m_IndexTags.size() == 0)
      {
        bAddRecnumTag = false; bAddSiciTag= false;
        setMode(BrowseMode.ROUT);
      }
      else if (m_CurrentMode == BrowseMode.ROUT) setMode(BrowseMode.LOCAL);
      std = new IndexTagModel.Entry(ROUTING_TAG,"INITIALS","INITIALS");
      m_bTestRoutingTag = true;
      if (std != null && m_CurrentMode == BrowseMode.ROUT) m_IndexTags.add(std);
    }
    else if (m_CurrentMode == BrowseMode.ROUT) setMode(BrowseMode.LOCAL);



    // now add special tags
    if (bAddRecnumTag)
    {
      // The '.' entry is looked up in the list being built and appended when found.
      addSpecialAVSTags();
      std = getIndexInfo(".");
      if (std != null) m_IndexTags.add(std);
    }

    // for serials checkin, put SICI in, so it can be browsed.
    if (bAddSiciTag && m_bSerialsCheckinMode && Sici_tag != '\0')
    {
      // In serials check-in with a SICI tag configured, a SICI index is added that shares the 'i'
      // index's display codes. During a SICI search it becomes the selected local index.
      std = getIndexInfo("i");
      if (std != null)
      {
        // make a new std that's like the existing
        IndexTagModel.Entry sicistd = new IndexTagModel.Entry(""+Sici_tag,"SICI #","SICI #S",std.getEntryDisplay());
        m_IndexTags.add(sicistd);
        if (m_bSiciSrch) m_LocalIndexTag = sicistd;
      }
    }
    // Filtering happens before the combo box is refilled, so filtered-out tags never appear.
    filterIndexLabels(m_IndexTags);
    updateIndexComboBox();
    logger.debug("Done Initializing");
  }


  /** Return the currently selected index, local or remote as appropriate */
  private synchronized IndexTagModel.Entry getCurrentIndexTag()
  {
    // Example: in INNVIEW with a remote tag set, the remote tag is returned; in LOCAL, or before
    // any remote tag exists, the local one is returned.
    if ((m_CurrentMode != BrowseMode.INNAUTH && m_CurrentMode != BrowseMode.INNVIEW) || m_RemoteIndexTag == null)
      return m_LocalIndexTag;
    else  return m_RemoteIndexTag;
  }

  /** Refills the index combo box and selects the current index */
  private synchronized void updateIndexComboBox()
  {

    // ok, gotta remove listeners from index list
    m_IndexList.asComponent().removeActionListener(this);
    // Listeners are detached so that refilling and reselecting do not fire actionPerformed or
    // itemStateChanged. handleItemSelection is called once at the end instead.
    m_IndexList.asComponent().removeItemListener(this);

    // reset the index list contents
    m_IndexList.setPopModel(m_IndexTags);

    m_IndexList.asComponent().revalidate();

    // choose appropriate index
     int j = 0;
     IndexTagModel.Entry currentIndex = getCurrentIndexTag();
     if(currentIndex!=null)
      j = m_IndexTags.getIndexOf(currentIndex.getCode());
     // An index that is not found (-1) falls back to the first item.
     m_IndexList.asComponent().setSelectedIndex(j>0?j:0);
     fillSearchTextWithDefaults();

     // get components prepared for action
     m_IndexList.asComponent().addItemListener(this);
     m_IndexList.asComponent().addActionListener(this);

    handleItemSelection(m_IndexList.asComponent().getSelectedItem());
  }

  public void setIndexLabelFilter(List tags)
  {
    // A null or empty list means no filtering. The index list is reloaded either way.
    if (m_IndexLabelFilterTags == null) m_IndexLabelFilterTags = new ArrayList();
    else m_IndexLabelFilterTags.clear();

    if (tags != null) m_IndexLabelFilterTags.addAll(tags);
    loadIndexes();
  }

  private void filterIndexLabels(IndexTagModel indexLabels)
  {
    if (m_IndexLabelFilterTags == null || m_IndexLabelFilterTags.size()==0) return;
    // Walks backward so that removing an entry does not skip the one after it.
    for(int i = indexLabels.size()-1; i >= 0; i--)
    {
      IndexTagModel.Entry std = (IndexTagModel.Entry) indexLabels.getEntry(i);
      if (!m_IndexLabelFilterTags.contains(std.getTag()))
        indexLabels.remove(std);
    }
  }


  public void autoSearch(String sSearchString,char cIndex)
  {
    m_bSiciSrch = false;
    m_tableModel.tableChanged();

    if(sSearchString!=null && !sSearchString.equals(""))
    {
      String displaySearch = sSearchString;

      // A trailing backslash-space is dropped from the displayed text only, while the key keeps
      // it, so 'smith' followed by a backslash and a space displays as 'smith'.
      if (displaySearch.length() >= 2 && displaySearch.charAt(displaySearch.length() - 2) == '\\' &&
          displaySearch.charAt(displaySearch.length() - 1) == ' ' )
        displaySearch = displaySearch.substring(0,displaySearch.length() - 2);

      setSelectedItem(String.valueOf(cIndex));
      getSearchTagType();
      // The key is the index character followed by the search string: 't' and 'smith' give
      // 'tsmith'.
      sSearchString = cIndex+ sSearchString;
      doBrowse(sSearchString, displaySearch, String.valueOf(cIndex));
    }
  }


  /**
   * Marks this browse as the headings report entry.
   */
  public void setIsHeadingsReportEntry(boolean bIsHeadRptEntry)
  {
    m_bIsHeadRptEntry = bIsHeadRptEntry;
  }

  public boolean getSuppressAuthority()
  {
    return m_bSuppressAuthority;
  }

  public void setSuppressAuthority(boolean b)
  {
    // Does nothing when the value is unchanged; otherwise the current connection is told too.
    if (b == m_bSuppressAuthority ) return;
    m_bSuppressAuthority = b;
    SearchConnection conn = getConnection();
    if(conn!=null) conn.suppressAuthorities(m_bSuppressAuthority);
  }

  public void setEnableQuit(boolean b)
  {
  }

  public void setEnableText(boolean b)
  {
    // Takes effect at the next doBrowse or setEnabled(true), which apply it to the text field.
    m_bEnableText = b;
  }

  public boolean getEnableText()
  {
    return m_bEnableText;
  }

  public void setEnableIndexList(boolean b)
  {
    m_bEnableIndexList = b;
  }
  public boolean getEnableIndexList()
  {
    return m_bEnableIndexList;
  }

  public boolean getCanToggleMode()
  {
    return m_bCanToggleMode;
  }

  public void setCanToggleMode(boolean canToggle)
  {
    m_bCanToggleMode = canToggle;
    // The mode selector is shown only when toggling is allowed, the mode is not routing, and
    // Z39.50 or union catalogue searching is available.
    m_ModeBox.setVisible(m_bCanToggleMode && (m_CurrentMode!=BrowseMode.ROUT &&
        (m_bAllowZ39Searches  && m_milz39.getZ39IsAvailable() ||
        (m_ILSModel.isDisplayInnAuthBtn() && m_bAllowInnViewSearch &&
        m_CurrentMode!=BrowseMode.ROUT && isINNViewAvailable()))));
  }

  /**
   * Replaces the default search targets, keyed by index code.
   */
  public void setDefaultTargets(Map targets)
  {
    // Existing targets are dropped first, and a null map leaves none. Hashtable rejects null keys
    // and values, so targets must contain neither.
    m_DefaultTargets.clear();

    if (targets == null) return;
    if (targets.keySet()!=null)
    {
      Iterator iterator = targets.keySet().iterator();
      while (iterator.hasNext())
      {
        Object tag = iterator.next();
        m_DefaultTargets.put(tag,targets.get(tag));
      }
    }
    fillSearchTextWithDefaults();
  }

  /**
   * Fills the search text with the default target for the selected index.
   */
  private void fillSearchTextWithDefaults()
  {
    // Fills the field only when the selected index has a default, and selects the text so typing
    // replaces it.
    PopModel.Entry entry = m_IndexList.getSelectedEntry();
    if (entry!=null &&
        m_DefaultTargets.containsKey(entry.getCode()))
    {
      setSearchText(m_DefaultTargets.get(entry.getCode()).toString());
      m_Text.selectAll();
    }
  }


  public boolean checkRecnum(String sRecnum, int nRecordEvent)
  {
    boolean enableSelect = true;
    boolean isValidRecnum = true;

    // Rule: the number is valid when the browse includes bibliographic records or the record's own
    // type. Example: a browse limited to patrons given a bib number is invalid and Select is
    // disabled. Empty input returns false without touching Select.
    if (sRecnum == null || sRecnum.length() == 0) return false;
    RecordID recID = RecordID.getRecordID(sRecnum);
    RecordType rectype = recID.getRecordType();
    if (!m_Rectypes.contains(RecordType.BIB) && !m_Rectypes.contains(rectype)) {
      logger.debug("disabling select here, rectype="+rectype);
      enableSelect = false;
      isValidRecnum = false;
    }

    // Select is updated on the event thread. From another thread the call waits for the update,
    // and a failure there is ignored.
    if (EventQueue.isDispatchThread()) m_Select.setEnabled(enableSelect);
    else
    {
      final boolean b = enableSelect;
      try
      {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() { m_Select.setEnabled(b); }
        });
      } catch (Exception ignored) { }
    }

    return isValidRecnum;
  }

  /**
   * Used to verify that each record that is added to the list
   * matches the rectypes specified by setRectypes()
   */
  public void setValidateRectype(boolean bValidateRectype)
  {
    m_bValidateRectype = bValidateRectype;
  }

  private boolean checkRectype(String sRecId)
  {
    if (sRecId == null) return false;
    // With validation off, any non-null id is accepted without parsing.
    if (!m_bValidateRectype) return true;
    RecordID recID;
    try { recID = RecordID.getRecordID(sRecId); }
    catch (RecordID.ParseException e) { recID = null; }
    boolean valid = false;
    if (recID != null) valid = m_Rectypes.contains(recID.getRecordType());
    // An unparsable or disallowed id shows a warning listing the allowed types, comma-separated
    // and ending with a period, for example 'A, B.' for two types.
    if (!valid)
    {
      milmsgbox dlg = new milmsgbox("Warning");
      StringBuffer msg = new StringBuffer();
      for (int i = 0; i < m_Rectypes.size(); i++)
      {
        RecordType rectype = m_Rectypes.get(i);
        msg.append(rectype.getDisplay());
        if (i + 1 < m_Rectypes.size())
        {
          msg.append(", ");
        }
        else
        {
          msg.append(".");
        }
      }
      dlg.addMessage(m_String.format("Record selected is not valid for this " +
                                     "operation.  Record type must be %0", msg));
      dlg.showDialog(this);
    }
    return valid;
  }

  /**
   * Sets verify-heading mode and, when enabled by the dp_verify option,
   * shows the authority-only checkbox accordingly.
   */
  public void setIsVerifyHeading(boolean verifyHeading)
  {
    // The checkbox is shown and ticked only when dp_verify is on, the checkbox and model exist,
    // and the model is not compact.
    m_bVerifyHeading = verifyHeading;
    if (EOFactory.getEOBoolean("dp_verify",false) &&
        m_DispOnlyAuthRecords != null &&
        m_tableModel != null &&
        !(m_tableModel instanceof CompactBrowseTableModel))
    {
        m_DispOnlyAuthRecords.setVisible(verifyHeading);
      m_DispOnlyAuthRecords.setSelected(true);
    }
  }

  //----------------------------------------------------------
  //  TO DO BROWSE
  //----------------------------------------------------------
  public void doBrowse()
  {
    // An empty key clears the table and shows the watermark without searching.
    doBrowse("","",getSearchTagType());
  }

  public void doBrowse(String key)
  {
    // Example: 'tsmith' becomes text 'smith' with tag 't'. An empty or null key clears with no
    // tag.
    if (key!=null && key.length() > 0) doBrowse(key,key.substring(1),key.substring(0,1));
    else doBrowse(key,"","");
  }



  public void doBrowse(String key,String sText,String sTag)
  {
    // Old jacket loads stop, and the watermark shows until a search switches to the result card.
    cancelBookJacketThreads();

    CardLayout cl = (CardLayout)m_BrowseResultPane.getLayout();
    cl.show(m_BrowseResultPane,"WATERMARK");

    String oldString = null;
    m_sSelectedString = "";
    char cIndexTag = 0;
    // Holding the model's monitor keeps other users of the model out while it is cleared and
    // refilled.
    synchronized( m_tableModel )
    {
      if ( sText != null && sText.length() > 0 )
      {
        m_Text.setText( sText );
      }
      m_Text.setEnabled( m_bEnableText );
      m_IndexList.asComponent().setEnabled( m_bEnableIndexList );
      clearData();
      m_Table.getSelectionModel().clearSelection();
      m_ILSModel.clearParentAndChild();

      if ( key == null ) key = "";
      // The pre-processor sees every key, even an empty one, after null has become empty.
      if (m_searchPreProcessor != null)
      {
        key = m_searchPreProcessor.preProcess(m_Rectypes, key);
      }
      synchronized(this) { m_sSearchString = key; }

      // Non-empty interactive searches are remembered in Recent Search. When recent options are
      // off, authority records are suppressed instead.
      if ( m_bAllowRecentOptions )
      {
        if ( !m_sSearchString.equals( "" ) && m_bInteractiveSearch )
        {
          addLastSearch(m_sSearchString,getActionDesc(m_sSearchString),sText,sTag);
          m_bSuppressAuthority = false;
        }
      }
      else m_bSuppressAuthority = true;

      m_Sici = null;
      if(key.length() > 0)
         cIndexTag = key.charAt( 0 );
      // REMOTE and INNAUTH store the tag (as the remote tag in INNAUTH) and search through the Z39
      // path. An empty key does nothing there.
      if ( m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH )
      {
        if (m_sSearchString.length()>0)
        {
          if ( m_CurrentMode == BrowseMode.INNAUTH )
            m_RemoteIndexTag = getIndexInfo( m_sSearchString.substring( 0, 1 ) );
          else
            m_LocalIndexTag = getIndexInfo( m_sSearchString.substring( 0, 1 ) );
          z39setupBrowse();
        }
        return;
      }

      if ( m_CurrentMode == BrowseMode.ROUT )
      {
        routSetupBrowse();
        return;
      }

      // In serials check-in, a SICI key is parsed and rewritten to an ISSN search on index i; an
      // ISSN of 12345678 gives 'i12345678'. The original key is kept so the SICI index can be
      // reselected afterwards.
      if ( m_bSerialsCheckinMode && cIndexTag == Sici_tag && Sici_tag != 0 )
      {
        m_Sici = new milsici(key.substring( 1 ));
        oldString = key;
        // force the operation to be i and set up
        key = "i"+m_Sici.getIssn();
        if ( key.length() > 1 )
        {
          cIndexTag = 'i';
          synchronized( this ) { m_sSearchString = key; }
          m_bSiciSrch = true;
        }
      }
      else if ( cIndexTag == '.' )
      {
        m_LocalIndexTag = getIndexInfo( "." );
        m_sSearchString = m_sSearchString.toLowerCase();
        String errMessage = RecordID.isValid(m_sSearchString, true);
        if (errMessage == null)
        {
          String recnum = m_sSearchString.substring( 1, m_sSearchString.length()-1 );
          if (checkRectype(recnum) && checkRecnum(recnum,0))
          {
            sendRecnum( recnum, 0 );
            clearData();
          }
        }
        else
        {
          milmsgbox m = new milmsgbox( "Error" );
          m.addMessage( errMessage );
          m_Text.setStaticFocus(false);
          if(AppContext.isWebSkin()) AppContext.transferFocus(m_Text);
          m.showDialog( this );
          m_Text.setStaticFocus( true );
          m_Text.requestFocus();//to ensure it gets it back after its lost it.
        }
        return;
      }

      if (!m_sSearchString.equals(""))
      {
        // An unknown tag still gets an entry with blank labels, so the stored index tag is never
        // null.
        IndexTagModel.Entry indexTag = getIndexInfo(m_sSearchString.substring(0, 1));
        if (indexTag==null)
        {
          indexTag = new IndexTagModel.Entry(m_sSearchString.substring(0, 1), "", "");
        }
        if (m_CurrentMode == BrowseMode.INNVIEW ) { m_RemoteIndexTag = indexTag; }
        else {  m_LocalIndexTag = indexTag; }
        this.busyCursor();
        // search() always returns true, so afterwards the SICI index, if any, is reselected and
        // the method ends.
        if (search()) {
          if(oldString!=null)
          {
            m_IndexList.asComponent().setSelectedItem(getIndexInfo( oldString.substring( 0, 1 )));
          }
          this.unbusyCursor();
          return;
        }
        this.unbusyCursor();
      }
      if ( oldString != null )
      {
        m_IndexList.asComponent().setSelectedItem( getIndexInfo( oldString.substring( 0, 1 )));
      }
      logger.debug("Done browsing.");
    }
  }

  /**
   * Returns the text of the browse entry box.
   *
   * @return String
   */
  public String getText()
  {
    return (m_Text.getText().trim());
  }


    /////////////////////////////////////////////////////////////////////////
    //
    //   getSearchTextKey() - Generate the search key
    //
    //   Return values:  search key with index tag prefix, "" for error
    //
    /////////////////////////////////////////////////////////////////////////

    private String getSearchTextKey() {
        // Example: tag t with ' Smith ' gives 'tSmith', and keyword tag W with 'cats' gives
        // 'W(cats)'. Empty text or no selected index gives ''.
        m_bSiciSrch = false;
        String sText = getText(); // Get search text
         if(sText.equals("")){
            return "";
        }

        String itag = getSearchTagType(); // Get search tag
        if (itag.equals("")) {
            return ""; // leave here of no search tag
        }
        // Search text 'ull' on index n becomes 'Ull'.
        if (itag.equals("n") && sText.equals("ull")) {
            sText = "Ull"; // handle "Unverified Local Location
        }

        StringBuffer newTrimedSearch = new StringBuffer(sText.trim());

        // With a strip count N, a patron barcode search drops the first N characters, so N = 2
        // turns '12345' into '345'. Only index b with 'PATRON' in its description is affected.
        if ((m_charsToStripOffBcode > 0) && (itag.equals("b"))) {
            PopModel.Entry entry = m_IndexList.getSelectedEntry();
            if (null != entry && entry.getDescription().indexOf("PATRON") > -1) {
                newTrimedSearch.delete(0, m_charsToStripOffBcode);
            }
        }
        newTrimedSearch.insert(0, itag);

        int str_end = newTrimedSearch.length() - 1;
        // A trailing '|' is replaced by the character with code 1 before sending.
        if (newTrimedSearch.charAt(str_end) == '|') {
            newTrimedSearch.setCharAt(str_end, (char) 1);
        }

        logger.debug("before newTrimedSearch.toString = " + newTrimedSearch.toString());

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
        m_bBackFromOneHit = false;
    }

    public void selectRow(int row) {
        // row is an actual row of the whole result. With paging, the page holding it is shown and
        // the row converted to its index on that page. Out-of-range rows are ignored.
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

    private boolean selectTargetRecord(int nRow, int nMaxDepth) {
        // Depth 0 reports failure. Otherwise both branches select and scroll to the row; the
        // second also forces its entry to load first.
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

    private void enableSelectButtonAsNecessary() {
        // Only ever enables Select, and only for a selected row whose entry has a record number.
        if (m_Table != null) {
            int row = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
            if (row >= 0) {
                indexentryPro elem = m_tableModel.getEntry(row);
                if (elem != null && elem.getRecnum() != null) {
                    m_Select.setEnabled(true);
                }
            }
        }
    }

    private void doneSearching() {
        if(AppContext.isWebSkin()) logger.debug("-- start at end of searching on thread "+Thread.currentThread().getName());

        // A search handle with one group is submitted at once, unless browsing is forced or a
        // one-hit submit is already pending.
        if (!m_bForceBrowse && !m_bOneHitBrowse && m_sSearchHandle.getGroupCount() == 1) {
            submitRow(0);
        }

        // Focus after the search: one-hit and forced browses select m_nOneHitLine, with highlight
        // mode trying the target record first. A normal search selects row 0 and focuses the
        // table, or focuses the field when there are no groups.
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

        // The model's initial selection wins last. Selecting a row can change that value, so a
        // changed value is selected once more before scrolling to it.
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
        synchronized (this) {
            m_sSearchString = key;
        }

        // not so good. this removes the selected index when
        // doing a local->local transition
        if (key != null && key.length() == 0) {
            List tags = getConnection().getIndexTags();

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
        // Items are cast to IndexTagModel.Entry and matched by tag. No match leaves the selection
        // unchanged.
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
        // The column 1 header gets the formatted text.
        m_Table.getColumnModel().getColumn(1).setHeaderValue(m_String.format(sDisplay, objs));
    }

    private void setStatusBar(int numGroups, int numEntries) {
            String indexName = null;
            // Does nothing before a search. Example: 3 groups on an index whose plural label is P,
            // with 7 entries, formats '%0 %1, %2 ENTRIES' as '3 P, 7 ENTRIES'. An unknown tag
            // leaves the tray empty.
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
        PopModel.Entry entry = m_IndexList.getSelectedEntry();
        // Returns '' when nothing is selected.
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
            // The first character of the number is the record type code. null resets the New
            // Record actions to no selected type.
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
        // Only steps of +1 or -1 are accepted; any other value is ignored.
        if (increment * increment != 1) {
            return;
        }

        // Example: viewed row 4 with +1 loads entry 5, moves the selection down one and submits
        // row 5 without collapsing its group.
        int nViewedRow = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
        nViewedRow += increment;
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

        // With no selection there is nothing to step from.
        int nViewedRow = m_tableModel.getRelativeRow(m_Table.getSelectedRow());

        if (nViewedRow < 0) {
            return false;
        }

        nViewedRow += increment;
        if (nViewedRow >= 0 && nViewedRow < m_Table.getModel().getRowCount()) {
            // Reading the entry also loads it, so a later submit finds it ready.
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
        // A null number disables Select and marks the record invalid, but the event still goes
        // out.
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
        // Sends the event at once, along with any event a listener queues meanwhile.
        fireRecordEvent();
    }

    protected void old_sendRecnum(String sRecnum, int event_type, indexentryPro elem) {
        // Unlike sendRecnum, this builds the event without sending it, so a later
        // fireRecordEvent() delivers it.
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
        // Deferred so it runs after pending events. The overridden requestFocus then picks the
        // table or the search controls.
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

        // A second attempt on a later event-queue pass covers a first request that did not take.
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
        // Returns 0 when nothing is selected, so callers act on row 0 then.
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
        // An explicit choice wins. Otherwise the order is: the index list when the option allows
        // it, it is enabled and it has more than one index; then the text field; then the table
        // when it has rows; finally the index list.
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
        // The table gets focus when it has rows, or in verify-heading mode when the model reports
        // entries; otherwise the search controls get it.
        if (hasData() || (m_bVerifyHeading && m_tableModel.getTotalEntries() > 0)) {
            m_Table.requestFocus();
        } else {
            requestFocusSearch();
        }
    }

    @Override
    public void pack() {
        // Rebuilds at most once per m_bPacked reset, and a new split pane replaces any earlier
        // one.
        if (m_bPacked) {
            return;
        }

        removeAll();
        m_searchPanel.pack();
        JScrollPane facetPane = new JScrollPane(m_facetPanel);
        JScrollBar sb = facetPane.getVerticalScrollBar();
        if (sb != null)
        {
            sb.setFocusable(false);
            sb.setUnitIncrement(SierraGUIUtils.SCROLL_INCREMENT);
        }
        m_browseSplitPane = new SierraJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, facetPane, m_BrowseResultPane);
        m_browseSplitPane.setBackground(SierraColor.BACKGROUND_COLOR);
        m_browseSplitPane.setBorder(new EmptyBorder(8, 8, 0, 8));
        // The facet pane receives a quarter of any extra width.
        m_browseSplitPane.setResizeWeight(0.25);
        
        add(m_browseSplitPane, BorderLayout.CENTER);

        // The remote toggle needs toggling allowed, a non-routing mode, Z39 searches allowed and
        // Z39 available.
        m_ToggleModeBtn.setVisible(m_bCanToggleMode
                && m_CurrentMode != BrowseMode.ROUT
                && m_bAllowZ39Searches
                && m_milz39.getZ39IsAvailable());

        computil.changeJButton(m_ToggleModeBtn,
                m_CurrentMode == BrowseMode.LOCAL
                ? "&Remote" : "L&ocal",
                0.0);

        m_Z39Panel.setVisible(m_CurrentMode == BrowseMode.REMOTE);

        // The INN-View toggle exists only when the union catalogue is available, so it is touched
        // only then.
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
        // isSearch is set when Expand All exists, so tableChanged recomputes Expand All for the
        // coming results.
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
                // Collapses the facet pane fully and removes its one-touch arrows, on the event
                // thread.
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
        // Resets everything a search fills: model, page 1, facets, counters, Select, the one-hit
        // flag, view-only, results text and the New Record actions.
        if (m_tableModel != null) {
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

        // Focus returns to the search controls only if the panel currently holds it.
        if (SwingUtilities.findFocusOwner(this) != null) {
            requestFocusSearch();
        }
    }

    private void showDuplicates() {
        // The duplicate check runs on a new bib number 0 with the current tag and text. A 'true'
        // status may replace the key, and the browse then runs.
        RecordID recID = new RecordID(RecordType.BIB, 0);
        String sKey = getSearchTagType() + getText();

        Map response = milstdprotocol.pseudoDuplicateCheck(recID, sKey);
        String status = (String) response.get("status");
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
        // The term must be set before the loader reads it.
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

        if (nEntries > 0) {
            // Exactly one entry marks a one-hit browse; zero keeps the previous value.
            if (nEntries == 1) {
                m_bOneHitBrowse = true;
            } else {
                m_bOneHitBrowse = false;
            }
        }
        hideFacetPane();
        // Vendor results are not opened through Select, so the button is hidden.
        m_Select.setVisible(false); // hide record select button
        
        CardLayout cl = (CardLayout)(m_BrowseResultPane.getLayout());
        cl.show(m_BrowseResultPane, "RESULT");        
    }

    private boolean z39setupBrowse() {
        return search();
    }

    private void setupProZ39Browse(int nNumGrps, int nNumEnts) {

    }

    private boolean routSetupBrowse() {
        clearData();

        // An empty key still fires tableChanged so listeners see the empty table.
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
        
        // A keyword key drops its parentheses: 'W(abc)' becomes 'Wabc'.
        if (isKeywordSearch(m_sSearchString)) {           
            sSearchString = m_sSearchString.charAt(0)
                    + m_sSearchString.substring(2, m_sSearchString.length() - 1);
        
        }
        // milrout searches the initials and may fire the one-hit record event itself.
        m_Milrout.search(sSearchString);
        m_Milrout.getNumGroups();

        RoutDataLoader routLoader = new RoutDataLoader(m_Milrout);

        // Rows are loaded only when initials, or the placeholder, exist.
        if (m_Milrout.getNumGroups() > 0) {
            routLoader.loadEntries(m_tableModel); // Here m_tableModel is a empty table
            // after load entries there is a row in the table based on search.
        }

        m_tableModel.tableChanged();

        // This is status line displaying nGroups and nEntries
        setStatusBar(m_tableModel.getTotalGroups(), m_tableModel.getTotalEntries());

        // set the default entry display
        m_EntryDisplay = new ArrayList<String>(2);
        m_EntryDisplay.add("i");
        m_EntryDisplay.add("n");

        int nGroups = m_tableModel.getTotalGroups();
        int nEntries = m_tableModel.getTotalEntries();
        setStatusBar(nGroups, nEntries);
        hideFacetPane();

        CardLayout cl = (CardLayout) m_BrowseResultPane.getLayout();
        cl.show(m_BrowseResultPane, "RESULT");

        return true;
    }

    private String getSearchTerm() {
        return m_sSearchString;
    }


    private void sendSearch(SearchConnection conn, String sSearch) {
        // In the program named milprog, keyword results are sorted by title.
        if (AppContext.getAppContext().getProgramName().equals("milprog")) {
            conn.setKeywordSortByTitle(true);
        }

        // START begins the search. When it reports more work, SearchTask repeats RESUME under a
        // progress dialog, or on this thread when no window ancestor exists, and FINISH is sent if
        // the task did not complete.
        if (conn.sendSearch(sSearch, SearchConnection.START, m_sSearchHandle)) {
           SearchTask task = new SearchTask(sSearch);
           String title = conn.isLimited() ? "Limiting" : "Searching";
           ProgressDialog dlg = null;
           Window w = SwingUtilities.getWindowAncestor(this);

           // The progress dialog needs a Frame or Dialog owner.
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

        // Header lines: date, title and two blank lines.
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

        // Forty-column printing labels each value with its column name; column 0 gets an empty
        // label.
        boolean isFortyColumnPrinting = milprinter.getStandardPrinter().isFortyColumnPrinting();
        String[] columnName = null;
        Vector<String> v = new Vector<String>(colCount);

        if (isFortyColumnPrinting) {
            columnName = new String[colCount];
            Arrays.fill(columnName, "");
            for (int col = 1; col < colCount; col++) {
                columnName[col] = m_Table.getColumnName(col).toUpperCase() + ": ";
            }
        }
        else {
            // Normal printing starts with a four-cell header row.
            v.add("#");
            v.add(m_String.getString("DESCRIPTION"));
            v.add("");
            v.add(m_String.getString("RECORD #"));
            prtData.add(v);
        }

        // list the seperator line
        v = new Vector<String>(colCount);
        
        // A blank row separates the header from the data.
        for (int col = 0; col < colCount; col++) {
            v.add("");
        }
        prtData.add(v);
        
        // print the entire browse page
        
        nStart=0;
        // Every model row is printed, not only the visible ones.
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
                    // Without forty-column printing, a row with no entry prints as an empty row.
                    v.add(m_tableModel.getPrintingValueAt(row, col, iEntryPro));
                }
            }
            iEntryPro=null;
            prtData.add(v);
        }
        
    }

    private String getBrowseTitle() {
        // Example: a last search of 'tsmith' gives the description of index t and '(smith)', plus
        // '(LIMITED)' when the connection is limited.
        String sSearch = m_sLastSearchString;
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

        final iiithread thread = new iiithread("fill-no-hit-browse") {
            @Override
            public void run() {
                fillNoHitBrowsePrivate();
            }
        };


        // Runs on a daemon thread so it cannot keep the application alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void setUseExtendedBrowse(boolean b) {
        // Keeps the flag and the model in step.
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
        // Creates the default-target map first, because setDefaultTargets and handleItemSelection
        // need it.
        m_DefaultTargets = new Hashtable();


        Font bigFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize());

        // The search panel creates the index list, text field, buttons and mode box that later
        // steps here use, so it must come first.
        m_searchPanel = new BrowseSearchPanel(this, bigFont);



        // Model choice: compact view first, then verify-heading mode, then the standard model.
        // Only the compact model pages in the web skin.
        if (m_bCompactBrowse) {

            m_tableModel = new CompactBrowseTableModel(m_nIncrement);
            if (AppContext.isWebSkin()) {
                m_tableModel.enablePaging();
            }


            m_Table = new CompactBrowseTable(m_tableModel, this);
           } else if (m_bVerifyHeading) {

            m_tableModel = new VerifyHeadingsTableModel(m_nIncrement);


            m_Table = new VerifyHeadingsTable(VerifyHeadingsTableModel.class
                    .cast(m_tableModel), this);

     } else {

            m_tableModel = new BrowseTableModel(m_nIncrement);
            m_Table = new ProBrowseTable(m_tableModel, this);

        }

        m_tableModel.setVerifyHeading(m_bVerifyHeading);
        // This browse hears every model change through tableChanged.
        m_tableModel.addTableModelListener(this);

        // One row at a time, with selection changes going to valueChanged.
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.addKeyListener(this);


        m_FocusAdapter = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                Object source = e.getSource();

                if (source instanceof JTable) {
                    JTable table = (JTable) source;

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
                // Any click ends the after-search state used for Expand All.
                isSearch = false;
                Point p = e.getPoint();

                int hitRowIndex = m_Table.rowAtPoint(p);

                   if (hitRowIndex < 0) {
                    return;
                }

                // A double click submits the row. A click on a compact group is also forwarded to
                // its renderer.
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
                        // The click is moved into cell coordinates: a press at (150, 230) in a
                        // cell at (100, 200) arrives at (50, 30).
                        Rectangle cellRect = m_Table.getCellRect(hitRowIndex, hitColumnIndex, false);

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

        // The Load more button is attached to the table's bottom edge and spans its width.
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
        // Shown only in verify-heading mode; see setIsVerifyHeading.
        m_DispOnlyAuthRecords = new SierraJCheckBox(m_String.getString("Display only Authority records"));

        m_DispOnlyAuthRecords.setVisible(false);
        m_DispOnlyAuthRecords.addActionListener(this);
        resultBar.addToButtonPanel(m_DispOnlyAuthRecords, true);

        // Expand All and Collapse All exist only in the compact view, and code elsewhere checks
        // them for null.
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

        // A zero minimum size lets the split pane shrink the result side freely.
        m_BrowseResultPane = new JPanel(new CardLayout()) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, 0);
            }
        };

        JPanel resultPanel = new JPanel(new BorderLayout());

        resultPanel.add("North", m_ResltHeaderPane);
        resultPanel.add("Center", m_Scrollpane);
        // Adds the showing browse found by getBrowse, which may be another browse, as key
        // listener. When none is found, AWT ignores the null listener.
        resultPanel.addKeyListener(browse.getBrowse());


        // Paging is added only in the web skin, for the compact or the standard model.
        if (AppContext.isWebSkin() && browse.m_bCompactBrowse) {
            pagingPanel = new PagingPanel(m_tableModel);
            resultPanel.add("South", pagingPanel);
        }

        if (AppContext.isWebSkin() && !browse.m_bCompactBrowse && m_tableModel instanceof com.taltalix.browse2.BrowseTableModel) {
            pagingPanel = new PagingPanel(m_tableModel);
            resultPanel.add("South", pagingPanel);
        }

        m_BrowseResultPane.add(resultPanel, "RESULT");


        m_BrowseResultPane.add(m_WaterMarkPane, "WATERMARK");

        // A registered factory may add its own card under its tab title.
        if (s_TabFactory != null && s_TabFactory.allowsTab(this)) {
            m_FactoryTab = s_TabFactory.createTab();
            m_BrowseResultPane.add(m_FactoryTab, s_TabFactory.getTabTitle());
        }

        CardLayout cl = (CardLayout) m_BrowseResultPane.getLayout();
        cl.show(m_BrowseResultPane, "WATERMARK");

        m_BrowseResultPane.revalidate();

        m_facetPanel = new FacetPanel(this, m_tableModel);

        JScrollBar sb = m_Scrollpane.getVerticalScrollBar();
        if (sb != null) {
            sb.setFocusable(false);
            sb.setUnitIncrement(SierraGUIUtils.SCROLL_INCREMENT);
        }

        // Escape anywhere in the focused window reaches actionPerformed with the command 'escape'.
        registerKeyboardAction(this, "escape", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        setZ39Handler(new DefaultZ39Handler(this));

        // The limits panel is built last, and setRectypes later gives it the record types.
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

                // The first Enter release while suppression is on is swallowed, and suppression
                // then ends.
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
        // For event id 3, Select follows whether a record id came with the event. Every event is
        // then forwarded with this browse as its source.
        if (e.getID() == 3) {
            m_Select.setEnabled(e.getRecordID() != null);
        }
        fireRecordEvent(recordevent.redirect(e, this));
    }

    @Override
    public void setAuthorization() {
        // Reapplies the stored enabled state, then rebuilds the New Record actions and the mode
        // box entries when showing.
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
        // The state is stored before the children change, so getEnabled and setAuthorization see
        // it.
        m_bPanelEnabled = bEnable;


        m_Z39.setEnabled(bEnable);
        // The remote toggle also needs the user's Z39 authorization.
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
        // Select needs an enabled panel, table rows and a valid last record.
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
        // Falls back to the barcode search key, then to null.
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

        // Counts whole rows only: a 400-pixel view with 20-pixel rows gives 20.
        return viewRect.height / cell.height;
    }

    private int getTopRow() {

        Rectangle view = m_Scrollpane.getViewport().getViewRect();
        // A row cut off at the top is skipped, and no row at the top edge gives 0.
        int top = m_Table.rowAtPoint(new Point(view.x, view.y));
        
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
        // A point below the last row gives the last row, and a row cut off at the bottom is
        // skipped.
        int bottom = m_Table.rowAtPoint(new Point(view.x, view.y + view.height));

        if (bottom < 0) {
            return m_Table.getRowCount() - 1;
        }
        else if (!view.contains(m_Table.getCellRect(bottom, 0, true))) {
            return --bottom;
        }
        
        return bottom;
    }

    private int getVisibleRows() {
        // Example: top 3 and bottom 12 give 9.
        return getBottomRow() - getTopRow();
    }

    private void makeRowVisible(int row) {
        // Web-skin verify tables update their row heights before scrolling.
        if (AppContext.isWebSkin() && m_Table instanceof VerifyHeadingsTable) {
            ((VerifyHeadingsTable) m_Table).updateRowHeights();
        }
        makeRowVisible(row, 4);
    }

    private void makeRowVisible(final int row, final int level) {
        // Each pass runs later on the event thread and schedules the next, four passes in all when
        // started from makeRowVisible(row).
        if (level == 0) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JViewport viewport = m_Scrollpane.getViewport();
                Rectangle cell = m_Table.getCellRect(row, 0, true);

                // correct for possible inconsistency between columns (in which in
                // getCellRect, x = 0) and viewport (in which x = indentation level
                // is included).
                Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
                cell.x = cellPoint.x;
                cell.y = cellPoint.y;
                // Scrolls only when the row is not fully in view. A row in the top half of the
                // visible count goes to the very top.
                if (!viewport.getViewRect().contains(cell)) {
                    int visRows = getVisibleRows();
                    int topRow = row - (visRows / 2);
                    if (topRow < 0) {

                        // at the top
                        viewport.setViewPosition(new Point(0, 0));
                    } else {
                        // In the web skin, the row before the target goes to the top of the view.
                        if (AppContext.isWebSkin()) {
                            Rectangle beforeCell = cell;
                            if (row > 0) {
                                beforeCell = m_Table.getCellRect(row - 1, 0, true);
                            }
                            viewport.setViewPosition(beforeCell.getLocation());
                        } else {
                            // On the desktop, the rectangle is shifted by half the spare height,
                            // up when the row sits above that offset and down otherwise, before
                            // scrolling. Example: a 400-pixel view and a 20-pixel row give an
                            // offset of 190.
                            cell = m_Table.getCellRect(row, 0, true);
                            Rectangle viewRect = viewport.getViewRect();
                            cell.setLocation(0, cell.y - viewRect.y); // gives the
                                                                      // cell's
                                                                      // location
                                                                      // within the
                                                                      // view
                            int centerY = (viewRect.height - cell.height) / 2;
                            if (cell.y < centerY) {
                                centerY = -centerY;
                            }
                            cell.translate(0, centerY);
                            viewport.scrollRectToVisible(cell);
                        }
                    }
                }

                // repeat, since the layout may still change after scrolling
                cell = m_Table.getCellRect(row, 0, true);
                // Repeats because the layout may still change after scrolling.
                makeRowVisible(row, level - 1);
            }
        });
    }

    private void handleZ39Selection(int row) {
        String server_name = "";
        String database_name = "";
        String sRectype = "b";
        boolean innauthMode = m_CurrentMode == BrowseMode.INNAUTH;

        // get the record from the remote server
        Vector v;

        indexelement elem = m_tableModel.getEntry(row);
        // Only Z39 entries and groups are handled.
        if (!(elem instanceof Z39EntryPro)) {
            return; // unless it is a Z39EntryPro
        }

        // A compact Z39 group is replaced by its first cached entry.
        if (elem instanceof Z39GroupPro && m_tableModel instanceof CompactBrowseTableModel) {
            elem = ((CompactBrowseTableModel) m_tableModel).cacheAndGetEntry(row);
            updateStatusBar();
        }

        if (elem instanceof indexentry) {
            setBarcodeSelected(elem);
            String recnum = elem.getRecnum();
            if (recnum == null) {
                return;
            }

            StringBuffer sB = new StringBuffer();
            // The record comes back as field strings, with a suffix written into sB.
            v = m_milz39.getz39record(recnum, sB);
            indexentry ie = (indexentry) elem;
            // par/db names go on the title bar only when not in multi-window mode;
            // in multi-window mode they are stored as record properties instead
            if (!MultiWinOptions.isMultiMode()) {
                // Server and database names go into the title only outside multi-window mode, and
                // only when more than one database is selected.
                if (ie.getServerName() != null && ie.getServerName().length() > 0) {
                    server_name = " \u00b7 " + ie.getServerName(); //$NON-NLS-1$
                    if (ie.getDatabaseName() != null && ie.getDatabaseName().length() > 0) {
                        database_name = " \u00b7 " + ie.getDatabaseName(); //$NON-NLS-1$
                    }
                }
            }
            StringBuffer titleBuf = new StringBuffer();
            titleBuf.append(m_milz39.getSelectedDBs(innauthMode));
            if (m_milz39.getSelectedDBCount() > 1) {
                titleBuf.append(server_name);
                titleBuf.append(database_name);
            }
            setTitle1(titleBuf.toString());

            String sTarget = "@record_id="; //$NON-NLS-1$
            // The character after '@record_id=' picks the type: 'a' builds an authority record,
            // anything else a bib record.
            for (int i = 0; i < v.size(); i++) {
                if (((String) v.elementAt(i)).startsWith(sTarget)) {
                    sRectype = ((String) v.elementAt(i)).substring(sTarget.length(),
                        sTarget.length() + 1);
                    break;
                }
            }

            WorkRec rec;
            if (sRectype.equals("a")) { //$NON-NLS-1$
                rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, v,
                    WorkRec.Op.READ);
            } else {
                rec = RecordUtils.getWorkRec(this, RecordType.BIB, v, WorkRec.Op.READ);
            }
            Boolean remote_mode = new Boolean(m_CurrentMode == BrowseMode.REMOTE);
            Boolean uptype = new Boolean(ie.isUpdateTypeOCLC());
            Boolean innauth_mode = new Boolean(innauthMode);
            // The record carries the remote context its receivers read: mode, remote number,
            // update type, INNAUTH flag and suffix.
            rec.getDocument().putProperty("remote_mode", remote_mode); //$NON-NLS-1$
            rec.getDocument().putProperty("z39recnum", recnum); //$NON-NLS-1$
            rec.getDocument().putProperty("update_type", uptype); //$NON-NLS-1$
            rec.getDocument().putProperty("innauth_mode", innauth_mode); //$NON-NLS-1$
            rec.getDocument().putProperty("z39suffix", sB.toString()); //$NON-NLS-1$

            if (MultiWinOptions.isMultiMode()) {
                if (ie.getServerName() != null && ie.getServerName().length() > 0) {
                    server_name = ie.getServerName();
                    if (ie.getDatabaseName() != null && ie.getDatabaseName().length() > 0) {
                        database_name = ie.getDatabaseName();
                    }
                }
                rec.getDocument().putProperty("server_name", server_name); //$NON-NLS-1$
                rec.getDocument().putProperty("database_name", database_name); //$NON-NLS-1$
            }

            m_Select.setEnabled(true);

            // Event id 3 here carries the full record, not just an id.
            fireRecordEvent(new recordevent(this, 3, rec));

            return;
        } else if (elem instanceof indexgroup) {
            indexgroup group = (indexgroup) elem;
            m_sSelectedString = "" + elem; //$NON-NLS-1$
            // check to see if it is a single element
            if (group.getEntries() == 1) {
                indexentry e = null;
                // find the record number of the single entry
                String recnum = group.getRecnum();
                if (recnum == null) {
                    v = m_milz39.getEntryInfo(group.m_nGroupNum - 1);
                    recnum = (String) v.elementAt(1);
                }
                setBarcodeSelected(elem);

                // get the record from the remote server
                StringBuffer sB = new StringBuffer();
                v = m_milz39.getz39record(recnum, sB);

                String sTarget = "@record_id="; //$NON-NLS-1$
                for (int i = 0; i < v.size(); i++) {
                    if (((String) v.elementAt(i)).startsWith(sTarget)) {
                        sRectype = ((String) v.elementAt(i)).substring(sTarget.length(),
                            sTarget.length() + 1);
                        break;
                    }
                }

                WorkRec rec;
                if (sRectype.equals("a")) { //$NON-NLS-1$
                    rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, v,
                        WorkRec.Op.READ);
                } else {
                    rec = RecordUtils.getWorkRec(this, RecordType.BIB, v, WorkRec.Op.READ);
                }
                Boolean remote_mode = new Boolean(m_CurrentMode == BrowseMode.REMOTE);
                Boolean uptype = new Boolean(group.isUpdateTypeOCLC());
                Boolean innauth_mode = new Boolean(innauthMode);
                rec.getDocument().putProperty("remote_mode", remote_mode); //$NON-NLS-1$
                rec.getDocument().putProperty("z39recnum", recnum); //$NON-NLS-1$
                rec.getDocument().putProperty("update_type", uptype); //$NON-NLS-1$
                rec.getDocument().putProperty("innauth_mode", innauth_mode); //$NON-NLS-1$
                rec.getDocument().putProperty("z39suffix", sB.toString()); //$NON-NLS-1$

                if (!MultiWinOptions.isMultiMode()) {
                    if (group.getServerName() != null && group.getServerName().length() > 0) {
                        server_name = " \u00b7 " + group.getServerName(); //$NON-NLS-1$
                        if (group.getDatabaseName() != null && group.getDatabaseName().length() > 0) {
                            database_name = " \u00b7 " + group.getDatabaseName(); //$NON-NLS-1$
                        }
                    }
                }
                StringBuffer titleBuf = new StringBuffer();
                titleBuf.append(m_milz39.getSelectedDBs(innauthMode));
                if (m_milz39.getSelectedDBCount() > 1) {
                    titleBuf.append(server_name);
                    titleBuf.append(database_name);
                }
                setTitle1(titleBuf.toString());

                if (MultiWinOptions.isMultiMode()) {
                    if (group.getServerName() != null && group.getServerName().length() > 0) {
                        server_name = group.getServerName();
                        if (group.getDatabaseName() != null && group.getDatabaseName().length() > 0) {
                            database_name = group.getDatabaseName();
                        }
                    }
                    rec.getDocument().putProperty("server_name", server_name); //$NON-NLS-1$
                    rec.getDocument().putProperty("database_name", database_name); //$NON-NLS-1$
                }

                m_Select.setEnabled(true);

                fireRecordEvent(new recordevent(this, 3, rec));
            } else {
                // A group of several entries opens nothing and sends a null selection.
                setTitle1(m_milz39.getSelectedDBs(innauthMode));
                sendRecnum(null, 3);
            }
            return;
        } else {
            setTitle1(m_milz39.getSelectedDBs(innauthMode));
        }
    }

    private void handleRoutSelection(int row) {
        indexentryPro elem = m_tableModel.getEntry(row);
        setBarcodeSelected(elem);
        String recnum = elem.getRecnum();

        // checkRecnum updates Select, and a missing number sends a null selection.
        checkRecnum(recnum, 3);

        if (recnum == null || recnum.length() == 0) {
            sendRecnum(null, 3);
        } else {
            WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID(recnum), WorkRec.Op.READ);
            fireRecordEvent(new recordevent(this, 3, rec));
        }
    }

    private void handleINNViewSelection(String sRecnum) {

        // Reads the record over the INNVIEW connection and builds an authority record. An empty
        // read or a null number sends a null selection.
        if (sRecnum != null) {
            setTitle1("[Authorities from III]"); //$NON-NLS-1$
            List recData = getConnection().readRecord(sRecnum);
            if (!recData.isEmpty()) {
                Vector fields = new Vector();
                String suffix = m_milz39.createRecord(recData, fields);
                WorkRec rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                    WorkRec.Op.READ);
                rec.getDocument().putProperty("remote_mode", Boolean.FALSE); //$NON-NLS-1$
                rec.getDocument().putProperty("z39recnum", null); //$NON-NLS-1$
                rec.getDocument().putProperty("z39suffix", suffix); //$NON-NLS-1$
                rec.getDocument().putProperty("update_type", Boolean.FALSE); //$NON-NLS-1$
                rec.getDocument().putProperty("innauth_mode", Boolean.TRUE); //$NON-NLS-1$
                if (MultiWinOptions.isMultiMode()) {
                    rec.getDocument().putProperty("server_name", "Authorities from III"); //$NON-NLS-1$ //$NON-NLS-2$
                    rec.getDocument().putProperty("database_name", "Authorities from III"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                m_Select.setEnabled(true);

                fireRecordEvent(new recordevent(this, 3, rec));
                return;
            }
        }
        sendRecnum(null, 3);
    }

    // Builds an authority record for the given element in INNAUTH or INNVIEW
    // mode. Returns null if no record could be created.
    public WorkRec createINNViewRecord(indexelement elem) {
        if (m_CurrentMode == BrowseMode.INNAUTH || m_CurrentMode == BrowseMode.INNVIEW) {
            WorkRec rec = null;
            String sRecnum = null;
            String suffix = null;
            if (elem instanceof indexentry) {
                sRecnum = ((indexentry) elem).getRecnum();
                // INNAUTH fetches through milz39 and keeps the remote number; INNVIEW reads over
                // the connection and keeps the suffix.
                if (m_CurrentMode == BrowseMode.INNAUTH) {
                    StringBuffer sB = new StringBuffer();
                    List fields = m_milz39.getz39record(sRecnum, sB);
                    rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                        WorkRec.Op.READ);
                } else {
                    List recData = getConnection().readRecord(sRecnum);
                    if (!recData.isEmpty()) {
                        Vector fields = new Vector();
                        suffix = m_milz39.createRecord(recData, fields);
                        rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                            WorkRec.Op.READ);
                    }
                }
            } else if (elem instanceof indexgroup) {
                indexgroup group = (indexgroup) elem;
                // A group builds a record only when it holds exactly one entry.
                if (group.getEntries() == 1) {
                    if (m_CurrentMode == BrowseMode.INNAUTH) {
                        List info = m_milz39.getEntryInfo(group.m_nGroupNum - 1);
                        sRecnum = (String) info.get(1);
                        StringBuffer sB = new StringBuffer();
                        List fields = m_milz39.getz39record(sRecnum, sB);
                        rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                            WorkRec.Op.READ);
                    } else {
                        List entries = new ArrayList(1);
                        // The group's single entry is loaded to learn its record number.
                        getConnection().loadEntries(group.getSearchString(), 1, 1, entries, 'a', group.getProtocolConst(), group.m_nGroupNum, group.getSameEntryGroup(), m_sSearchHandle); //$NON-NLS-1$
                        if (!entries.isEmpty()) {
                            indexentry entry = (indexentry) entries.get(0);
                            sRecnum = entry.getRecnum();
                            List recData = getConnection().readRecord(sRecnum);
                            if (!recData.isEmpty()) {
                                Vector fields = new Vector();
                                suffix = m_milz39.createRecord(recData, fields);
                                rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                                    WorkRec.Op.READ);
                            }
                        }
                    }
                }
            }
            // add the necessary suffix properties to the record
            if (rec != null) {
                // z39recnum is set only in INNAUTH, and z39suffix stays null in that mode.
                rec.getDocument().putProperty("innauth_mode", Boolean.TRUE); //$NON-NLS-1$
                rec.getDocument().putProperty("z39recnum", //$NON-NLS-1$
                    m_CurrentMode == BrowseMode.INNAUTH ? sRecnum : null);
                rec.getDocument().putProperty("z39suffix", suffix); //$NON-NLS-1$
            }
            return rec;
        }
        return null;
    }

    private void handleRowSelected(int row) {
        if (AppContext.isWebSkin()) {
            logger.debug("-- handle selected row " + row); //$NON-NLS-1$
        }
        // some events need to be thrown regardless of selection changes ..
        if (row < 0) {
            m_Select.setEnabled(false);
            return;
        } else {
            // Any valid row enables Select before the record is checked. Next, previous and the
            // browse point follow the row.
            m_Select.setEnabled(true);

            // and check to see what has changed ...
            m_ILSModel.enableNextRecord(hasNextRecord());
            m_ILSModel.enablePrevRecord(hasPrevRecord());

            m_ILSModel.setBrowsePoint(m_tableModel.rowToPoint(row));
        }

        indexelement elem = null;
        String sRecnum = null;
        synchronized (m_tableModel) {
            // A row beyond the loaded rows is ignored.
            if (m_tableModel.getActualRowCount() <= row) {
                return;
            }
            // Remote, INNAUTH and ROUT rows have their own handlers. In VENDORWS a non-null event
            // from the selection handler ends the work; elsewhere the handler's result is ignored.
            if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH) {
                handleZ39Selection(row);
                return;
            } else if (m_CurrentMode == BrowseMode.ROUT) {
                handleRoutSelection(row);
                return;
            } else if (m_CurrentMode == BrowseMode.VENDORWS) {
                recordevent e = m_selectionHandler.handleSelection(row);
                if (e != null) {
                    fireRecordEvent(e);
                    return;
                }
            } else if (m_selectionHandler != null) {
                m_selectionHandler.handleSelection(row);
            }

            // If we get here, we need to handle the standard cases where
            // a row has been selected in case the selection handler has not
            // fired a record event
            elem = m_tableModel.getEntry(row);

            // A compact group stands for its first entry when one is cached.
            if (elem instanceof CompactGroupPro && m_tableModel instanceof CompactBrowseTableModel) {
                indexentryPro entry = ((CompactBrowseTableModel) m_tableModel).cacheAndGetEntry(row);
                if (entry != null) {
                    elem = entry;
                }
            }
        }

        sRecnum = elem != null ? elem.getRecnum() : null;

        // INNVIEW reads the record itself. Otherwise a valid number is sent as a selection, and an
        // invalid one sends a null selection that carries the group for compact groups.
        if (m_CurrentMode == BrowseMode.INNVIEW) {
            handleINNViewSelection(sRecnum);
        } else if (checkRecnum(sRecnum, 3)) {
            setBarcodeSelected(elem);
            sendRecnum(sRecnum, 3);
        } else {
            if (elem instanceof CompactGroupPro) {
                sendRecnum(null, 3, (indexentryPro) elem);
            } else {
                sendRecnum(null, 3);
            }
        }

        // Selecting a compact group refreshes the status trays.
        if (elem instanceof CompactGroupPro && m_tableModel instanceof CompactBrowseTableModel) {
            updateStatusBar(false);
        }
    }


    private void setSearchButtonEnabled() {
        boolean fieldHasData = m_Text.getDocument().getLength() > 0;
        // can only search if a non-null index item is selected
        if (m_IndexList != null && m_IndexList.asComponent().getSelectedItem() != null) {
            m_Search.setEnabled(true);
        }
    }


    @Override
    public void fireRecordEvent(recordevent e) {
        super.fireRecordEvent(e);
        // Test scripts are woken after events with id 0.
        if (testscript.isRunning() && e.getID() == 0) {
            testscript.notifyScript();
        }
    }

    private boolean recordEventChanged() {
        // Identity comparison: a new event object counts as a change even if it equals the old
        // one.
        if (m_LastRecordEvent == null) {
            if (m_RecordEvent == null) {
                return false;
            } else {
                // but if not null, we got a change
                return true;
            }
        } else if (m_LastRecordEvent != m_RecordEvent) {
            // we got a change
            return true;
        }
        return false; // same event, no change
    }

    public void fireRecordEvent() {
        // Loops because a listener may queue a further event while one is being sent. Each event
        // is sent once, then both fields are cleared.
        while (recordEventChanged()) {
            m_LastRecordEvent = m_RecordEvent;
            fireRecordEvent(m_LastRecordEvent);
        }
        recordevent lastEvent = m_LastRecordEvent;
        m_RecordEvent = null;
        m_LastRecordEvent = null;
        // While a test script runs, a sent event with id 3 is followed by a Select click.
        if (testscript.isRunning() && lastEvent != null && lastEvent.getID() == 3) {
            m_Select.doClick(); // get script running after an OPEN occurs
        }
    }

    public void setZ39Handler(Z39Handler handler) {
        if (handler == m_Z39Handler) {
            return;
        }

        m_Z39Handler = handler;
    }

    private void handleZ39Record(String recnum, boolean isUpdateTypeOCLC, String serverName,
            String dbName) {

        if (recnum == null) {
            return;
        }

        if (m_Z39Handler != null) {
            // get the record from the remote server
            StringBuffer sB = new StringBuffer();
            // The handler gets the record and its remote context and decides how to present it.
            Vector v = m_milz39.getz39record(recnum, sB);

            m_Z39Handler.setUpdateType(isUpdateTypeOCLC);
            m_Z39Handler.setRecnum(recnum);
            m_Z39Handler.setServerName(serverName);
            m_Z39Handler.setDatabaseName(dbName);
            m_Z39Handler.setSuffix(sB.toString());
            m_Z39Handler.processZ39Record(v, this);
        }
    }

    private void handleINNViewRecord(String sRecnum) {
        logger.info("Handling InnViewRecord " + sRecnum); //$NON-NLS-1$
        if (sRecnum == null) {
            return;
        }

        if (m_Z39Handler != null) {
            // INNVIEW records are read over the connection, converted by milz39 and passed on
            // without a remote number.
            List recData = getConnection().readRecord(sRecnum);
            if (!recData.isEmpty()) {
                Vector fields = new Vector();
                String suffix = m_milz39.createRecord(recData, fields);

                m_Z39Handler.setUpdateType(false);
                m_Z39Handler.setRecnum(null);
                m_Z39Handler.setSuffix(suffix);
                m_Z39Handler.setServerName("Authorities from III"); //$NON-NLS-1$
                m_Z39Handler.setDatabaseName("Authorities from III"); //$NON-NLS-1$
                m_Z39Handler.processZ39Record(fields, this);
            }
        }
    }


    private void handleRoutRecord(String recnum) {
        if (recnum == null || recnum.length() == 0) {
            return;
        } else {
            sendRecnum(recnum, 0);
        }
    }

    // called by some external instance which wishes to use a (converted) Z39 record
    // (or any workrec whatsoever)

    public void useZ39Record(WorkRec rec, boolean addedToDb) {
        if (rec == null) {
            return;
        }

        clearSearchText();

        // The record goes out as event 0, followed by event 7 when it was added to the database.
        m_RecordEvent = new recordevent(this, 0, rec.getRecordID(),
            rec);
        fireRecordEvent();
        if (addedToDb) {
            fireRecordEvent(new recordevent(this, 7, rec.getRecordID())); // let
                                                                          // the
                                                                          // main
                                                                          // stuff
                                                                          // know
        }
    }


    private void submitRow() {
        // The selected view row is converted to a model row first.
        int row = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
        if (row < 0) {
            return;
        }
        submitRow(row);
    }

    public void submitRow(int row) {
        submitRow(row, true);
    }

 	public void submitRow(final int row, boolean collapseGroup)
    {
       if (AppContext.isWebSkin()) logger.debug("-- submit row " + row 
    		   + " for model with " + m_tableModel.getRowCount() + " rows on thread " 
    		+ Thread.currentThread().getName());
      
       // A row with no entry is ignored.
       indexentryPro elem = m_tableModel.getEntry(row);
       if (elem == null)
       {
       		return;
       }

        if (m_submitHandler != null)
        {
            // A submit handler that returns true takes over completely.
            if (m_submitHandler.handleSubmit(row))return;
        }
       
       if (m_bAllowRecentOptions)
 		{
			// With recent options on, the search key becomes its tag plus the row's column 1 text,
			// so a later browseAddLastRecord describes the heading chosen. The key must already
			// hold its tag.
			String s =
			m_tableModel.getPrintingValueAt(
				row,
				1,
				m_EntryDisplay);
			synchronized(this)
			{
				if (s != null && !s.isEmpty())
				{
					m_sSearchString = m_sSearchString.charAt(0) + s;
				}
			}
		}

        SearchConnection conn = getConnection();
        String sRecnum = null;
        
        // A compact group submits its first cached entry. When none is cached, the group is
        // expanded or collapsed instead, and Collapse All follows the result.
        if ((elem instanceof CompactGroupPro) &&
        	(m_tableModel instanceof CompactBrowseTableModel))
        {
        	indexentryPro entry = ((CompactBrowseTableModel)m_tableModel).cacheAndGetEntry(row);
        	
        	if (entry != null && (entry instanceof indexentryPro))
        	{
        		elem = entry;
        	}
        	else 
        	{
	            boolean canCollapseAll = ((CompactBrowseTableModel)m_tableModel).expandOrCollapseGroup(row, collapseGroup);
	            if (m_CollapseAll != null)
	            {
	            	m_CollapseAll.setEnabled(canCollapseAll);
	            }
        	}
        }
        
        // Only real entries are opened, and no-hit placeholders stop here.
        if (elem instanceof indexentry &&
        	(!(elem instanceof CompactGroupPro)))
        {
            indexentry entry = (indexentry)elem;
            if (entry instanceof NoHitEntryPro)
            {
            		return;
			}
            if (sRecnum == null)
            {
                sRecnum = entry.getRecnum();
            }
            
            logger.info("Selected " + sRecnum);
            
            // Remote and union catalogue authority rows are opened through Z39 and return early, so they never
            // reach selectRow at the end of this method.
            if( (m_CurrentMode == BrowseMode.REMOTE) || 
            		(m_CurrentMode == BrowseMode.INNAUTH) )
            {
            	if (entry instanceof Z39EntryPro)
            	{
            		handleZ39Record(sRecnum,entry.isUpdateTypeOCLC(),entry.getServerName(), entry.getDatabaseName());
            	}
            	else
            	{
            		System.err.println("browse: non-Z39EntryPro entry in mode=" + m_CurrentMode);
            	}
            	return;
            }            	
            else 
            {
            	if (m_CurrentMode == BrowseMode.INNVIEW)
            	{
            		handleINNViewRecord(sRecnum);
            		return;
            	}
            	else if (m_CurrentMode == BrowseMode.ROUT)
            	{   
            		
            		handleRoutRecord(sRecnum);
             		return;
            	}
            }
            if (sRecnum != null)
            {
            	// checkRecnum also sets Select. The browse field comes from the entry's index
            	// field, and multi-window mode keeps focus behaviour on the table.
            	if (checkRecnum(sRecnum, 0))
            	{
	               new StringBuilder();

                   m_ILSModel.setBrowseField(VarFieldFormatter.getFieldUtilsForm(elem.getIndexField()));
                   if (MultiWinOptions.isMultiMode())
                   	StickyFocusPolicy.installFor(m_Table);
            		sendRecnum(sRecnum, 0);
            	}
            }
            else
            {
                // No recnum in the index entry. Do a search
                // to get it.
                List entries = new ArrayList(1);
                // Without a record number, the entry's search string is looked up again to find
                // its first record, and the field text is loaded for the browse field.
                String searchString = entry.getSearchString();
                int numEntries = conn.loadEntries(searchString, 1,1, entries, 'a', "B", 0, 
                						0, m_sSearchHandle);
                if (numEntries > 0)
                {
                    sRecnum = ((indexentry)entries.get(0)).getRecnum();
                    if (m_CurrentMode == BrowseMode.INNVIEW)
                		{
                		  	handleINNViewRecord(sRecnum);
                		  	return;
                		}
                		if (checkRecnum(sRecnum, 0))
   	             	{  
  	    				List fields = new ArrayList(1);
    	    		      conn.loadEntryFields(entry.getSearchString(), 
    	    				 1, 1, fields, "B", 0);
				 if (!fields.isEmpty())
				{
				 m_ILSModel.setBrowseField((String)fields.get(0));
                          }                   
                         setBarcodeSelected(entry);
                         sendRecnum(sRecnum, 0);
		        }
                }
                else
                {
                	logger.debug("-- Could not get recnum for search string " +
                		  	"[" + searchString + "]");
                }
            }
        }
        // Reached by every local submit path that does not return, so the row stays selected.
        selectRow(m_tableModel.getActualRow(row));
    }

    private void removeIncomingListeners()
    {
        // EventListenerList stores class and listener pairs, so the walk steps by two from the
        // end, where removals do not move pairs still to visit.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == recordlistener.class)
            {
                removeRecordListener((recordlistener)listeners[i + 1]);
            }
        }
    }

    public void prepareForGc()
    {
        // Removes the two UIManager listeners added by the constructor, so UIManager no longer
        // holds this panel.
        UIManager.removePropertyChangeListener(m_uipcl_Z39);
        UIManager.removePropertyChangeListener(m_uipcl_this);
    }


    private boolean canCreate(RecordType rectype)
    {
        // Needs both the ILS model's permission and the type in this browse's list.
        return m_ILSModel.isAllowCreateRectype(rectype)
            && m_Rectypes.contains(rectype);
    }

    private boolean isNewOnToolbar(RecordType rectype)
    {
        // The last selected record's type takes the toolbar slot; with none, the ILS model's
        // parent type does.
        if (m_SelectedRecordType != null)
        					{
            return rectype == m_SelectedRecordType;
        					}
        return rectype == getILSModel().getParentRectype();
    								}

    private void setupNewRecordActions(iiiactionmanager actionMgr)
    {
        // Starts clean so repeated calls do not duplicate items.
        removeNewRecordActions(actionMgr);

   	// The submenu is made only when at least one type can be created.
   	boolean addActions = false;
        for (int i = 0; i < m_newRecordSpecs.length; i++)
        {
            if (canCreate(m_newRecordSpecs[i].im_Rectype))
            {
		addActions = true;
		break;
            }
        }

	if (addActions)
	{
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Ne&w Record");

            for (int i = 0; i < m_newRecordSpecs.length; i++)
            {
		NewRecordSpec spec = m_newRecordSpecs[i];

		NamedAction actn = spec.getAction();
		// Only creatable types are added. The toolbar one also gets Ctrl+N, and the others lose
		// any earlier accelerator.
		boolean enable = canCreate(spec.im_Rectype);
		actn.setEnabled(enable);
                boolean addToToolbar =
                    isNewOnToolbar(spec.im_Rectype);
                    
		if (enable)
		{
		    actionMgr.add("Ne&w Record",
			actn,
			addToToolbar);
		}
                actn.putValue("AcceleratorKey", 
                   addToToolbar?KeyStroke.getKeyStroke("ctrl N"):null);
		}
            }
    }

    private void removeNewRecordActions(iiiactionmanager actionMgr)
    {
	boolean removed = false;

        // The submenu is removed only if some spec has built its action.
        for (int i = 0; i < m_newRecordSpecs.length; i++)
    	{
            if (m_newRecordSpecs[i].im_action != null)
	    {
		removed = true;
	    }
            actionMgr.remove(m_newRecordSpecs[i].im_action);
	}

	if (removed)
	{
            actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Ne&w Record");
        }
    }

    private void refreshNewRecordActions(RecordType rectype)
    {
        // Rebuilds only when the type actually changes, and only when an action manager exists.
        if (rectype != m_SelectedRecordType)
        {
            m_SelectedRecordType = rectype;
            if (iiiactionmanager.hasManager(this))
            {
                iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

                removeNewRecordActions(actionMgr);
                setupNewRecordActions(actionMgr);
            }
        }
    }

    public void runCommand(testcommand cmd)
    {
        // The target comes from the 'record' parameter or from the command value, and its first
        // character is the index tag. An unknown tag does nothing; otherwise the search is clicked
        // on a later event pass after the script waits.
        String searchTarget = cmd.getParameter("record");
		if(searchTarget == null)
		searchTarget = cmd.getValue();
       	IndexTagModel.Entry std = getIndexInfo(searchTarget.substring(0,1));
       if (std != null)
       {
            m_IndexList.asComponent().setSelectedItem(std);
            setSearchText(searchTarget.substring(1));
            testscript.waitScript();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_Search.doClick();
                }
            });
       }
     }

	public void focusLost(FocusEvent e)
	{
		// A temporary focus loss keeps the selection; a permanent one deselects the text.
		if (e.isTemporary() )
		{
			return;
		}
		if (e.getSource() == m_Text)
		{
			m_Text.select(0, 0);
		}
    	}
	
	public void focusGained(FocusEvent e)
	{
		// Gaining focus selects the text so typing replaces it. Enter suppression ends on a later
		// event-queue pass.
		if (e.getSource() == m_Text)
		{
			 m_Text.selectAll();
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        setSuppressEntryKeystroke(false);
                    }
                }
            );
    	}
	}

	public void setILSPanel(ILSPanel ilspanel)
	{
		m_ILSPanel = ilspanel;
	}
    
	public void actionPerformed(ActionEvent e)
	{
        Object source = e.getSource();
        String action = e.getActionCommand();
		// Outside the web skin any action ends the after-search state for Expand All, and every
		// action ends Expand All.
		if (!AppContext.isWebSkin())
		{
			isSearch=false;
		}
		isExpandAll = false;
		if (source == m_Text)
		{
        	resubmitSearch();
            return;
		}
		// A toggle button acts only when its command equals the Local label, which resets the mode
		// box to its first item.
		if (source == m_ToggleModeBtn || source == m_InnAuthToggleBtn)
		{
			if (action.equals(STR_LOCAL))
			{
				m_ModeBox.setSelectedIndex(0);
			}
			return;
		}
		else
		if (source == m_KeyTimer)
		{
			// Key timer fired: the collected digits, read as a 1-based row, select and show that
			// row, so '12' selects row index 11. Unparsable or out-of-range input is dropped.
			if (m_KeysForRow.length() > 0)
			{
				int nKeysForRow;
				try
				{
					nKeysForRow = Integer.parseInt(m_KeysForRow);
				}
				catch(NumberFormatException nfe)
				{
					nKeysForRow = 0;
				}
				int row = nKeysForRow - 1;
				m_KeysForRow = "";
				if (row >= 0 && row < m_tableModel.getActualRowCount())
				{
					selectRow(row);
        
					makeRowVisible(m_tableModel.getRelativeRow(row));
				}
				
			}
			return;
		}
		else
        if (source == m_Select)
        {
            submitRow();
            return;
        } else 
        if (source == m_CollapseAll &&
            (m_tableModel instanceof CompactBrowseTableModel))
        {
        	// Collapse All folds every group and re-enables Expand All.
        	isExpandAll = false;
        	((CompactBrowseTableModel)m_tableModel).collapseAllPhraseGroups();
        	m_CollapseAll.setEnabled(false);
        	if(m_ExpandAll != null)
        		m_ExpandAll.setEnabled(true);
        	return;
        }      
        else if(source == m_ExpandAll && 
        		m_tableModel instanceof CompactBrowseTableModel)
        {
			// Expand All expands the cached groups and stays active for groups loaded later,
			// unless everything is already expanded.
			m_ExpandAll.setEnabled(false);
			if(m_CollapseAll != null)
				m_CollapseAll.setEnabled(true);
			isExpandAll = true;
			((CompactBrowseTableModel)m_tableModel).expandAllPhraseGroups(0, ((CompactBrowseTableModel)m_tableModel).getCachedGroupsCount());
			// If all groups were already expanded, nothing is added, so
			// isExpandAll is turned off again.
			if (((CompactBrowseTableModel)m_tableModel).isGroupsAllExpandedInSearch(m_tableModel))
				isExpandAll = false;
			return;
        }
        else if (action.equals("escape") && isVisible())
        {
            // Escape sends event 4 with no record.
            sendRecnum(null, 4);
            return;
        }
        else if (source == m_Search || source == m_SearchTxtFld)
        {
        	// With an ILS panel, the current record must be closed first, and a refusal cancels
        	// the search. The last argument follows the model's force-clear policy.
        	isExpandAll = false;
        	if (m_ExpandAll != null)
        			isSearch = true;
            if( source == m_SearchTxtFld &&
            			!m_Search.isEnabled() )
            {
            	return;
            }
            if (m_ILSPanel != null)
            {
                if (!m_ILSPanel.getILSModel().isForceClearParentOnQuit())
                {
                    boolean bValue = m_ILSPanel.quitWithClearParent(true, false, true, true, false);
                    if (!bValue) return;
                }
                else
                {
                    boolean bValue = m_ILSPanel.quitWithClearParent(true, false, true, true, true);
                    if (!bValue) return;
                }
            }
            resubmitSearch();
        } else if (source == m_moreBtn)
        {
            // Load more: the results text is saved, unless it already is the wait message, and
            // tableChanged restores it when loading finishes.
            m_moreBtn.setVisible(false);
            logger.info("Load more entries");
            statusbar statusBar = statusbar.getStatusBar(this);
          
            // Keep the previous results text.
            if (m_sResults != null && !m_sResults.equals(m_String.getString("Please wait, loading more records")))
            {
            		m_sResults_back = m_sResults; 
            }
            m_sResults = m_String.getString("Please wait, loading more records");
            statusBar.setResultsTray(m_sResults);
            m_tableModel.getLoader()
                .loadMoreEntries(m_tableModel,
                                 m_tableModel.getRowCount());
            // The button comes back only when still more entries remain.
            m_moreBtn.setVisible(m_tableModel.hasMore());
        }
        else if (source == m_DispOnlyAuthRecords)
        {
            // The first toggle remembers the original text.
            if (savedSearchTarget == null)
            {
                savedSearchTarget = getText();
            }
        	// Ticking restores the original text. Unticking remembers the row and searches on the
        	// selected authority heading instead.
        	if(m_DispOnlyAuthRecords.isSelected() && savedSearchTarget != null)
        		setSearchText(savedSearchTarget);
        	if (!m_DispOnlyAuthRecords.isSelected())
        	{	
        		savedIndex = getSelectedRow();
        		BasicBrowseTableModel model = getModel();
            	indexentryPro entry = model.getEntry(getSelectedRow());
            	if(entry instanceof AuthorityEntryPro)
            	{
            		AuthorityEntryPro authEntry = (AuthorityEntryPro) entry;
            		setSearchText(authEntry.getHeading());
            	}
        	}
        	// The model filter changes before the search reruns. After ticking, the remembered row
        	// is selected again.
        	getModel().setAuthorityRecordOnly(m_DispOnlyAuthRecords.isSelected());
        	resubmitSearch();
        	if (m_DispOnlyAuthRecords.isSelected() && savedIndex !=-1)
        	{
            	selectRow(savedIndex);
            	makeRowVisible(savedIndex);
        	}
        }
        else if (source == m_AddBtn)
        {         
            doLimit();
            return;
        }
        else if (source == m_AddBtn)
        {         
        }

        else if (source == m_ModeBox)
        {
            // A mode change hides Load more first.
            m_moreBtn.setVisible(false);
        	String selectedItem = (String)m_ModeBox.getSelectedItem();

        	// Items 0 and 2 of the mode box are Local and the union catalogue, as the setSelectedIndex calls
        	// rely on. Leaving union catalogue authority, union catalogue or remote mode clears the search string.
        	// Leaving remote mode also drops the extra column if it was added.
        	if (selectedItem.equals(STR_LOCAL))
        	{
        	// Local from INNAUTH or INNVIEW clears the key, switches mode and reloads the indexes.
        	if (m_CurrentMode == BrowseMode.INNAUTH ||
					m_CurrentMode == BrowseMode.INNVIEW)
            	{                	
        			synchronized(this)
        			{
        				m_sSearchString = "";
        			}
                	setMode(BrowseMode.LOCAL);
                	busyCursor();
					loadIndexes();
					unbusyCursor();
            	}  
				// Local from REMOTE also drops the added column.
				if (m_CurrentMode == BrowseMode.REMOTE)
        		{
        			synchronized(this)
        			{
        				m_sSearchString = "";
        			}
            		setMode(BrowseMode.LOCAL);
            		if(m_bOrigCol)
            		{
            			m_Table.removeColumn(m_Column);
            			m_bOrigCol = false;
            		}
        		}
        		busyCursor();
				loadIndexes();
				unbusyCursor();	
        	}
        	else if (selectedItem.equals(STR_REMOTE))
        	{
            	// Remote first returns from INNAUTH or INNVIEW to LOCAL, then asks for databases.
            	// Cancelling puts the box back on the current mode's item.
            	if (m_CurrentMode == BrowseMode.INNAUTH ||
						m_CurrentMode == BrowseMode.INNVIEW)
            		{
            			synchronized(this)
            			{
            				m_sSearchString = "";
            			}
                		setMode(BrowseMode.LOCAL);
                		busyCursor();
						loadIndexes();
						unbusyCursor();
            		}  
        		if (m_CurrentMode != BrowseMode.REMOTE)
        		{
        			if (m_milz39.z39SelectDbs())
        			{
        				setMode(BrowseMode.REMOTE);
        			} else {
        				if (m_CurrentMode == BrowseMode.LOCAL)
        	    		{
        					m_ModeBox.setSelectedIndex(0);
        	    		}
        	    		else if (m_CurrentMode == BrowseMode.INNVIEW)
        	    		{
        	    			m_ModeBox.setSelectedIndex(2);
        	    		}
 
        			}
        		} 
            	busyCursor();
				loadIndexes();
				unbusyCursor();
        	}
        	else if (selectedItem.equals(STR_INNVIEW))
        	{
           		// INN-View without a headings browse: REMOTE first returns to LOCAL, then LOCAL
           		// moves to INNVIEW with the fast connection, or to INNAUTH when milz39 has that
           		// database, keeping the selected tag.
           		if (!m_ILSModel.isCreateInnAuthBrowse())
        		{
        			if (m_CurrentMode == BrowseMode.REMOTE)
	        		{
    	    			synchronized(this)
        	    		{
            				m_sSearchString = "";
            			}
                		setMode(BrowseMode.LOCAL);
                		if(m_bOrigCol)
						{
            				m_Table.removeColumn(m_Column);
            				m_bOrigCol = false;
            			}
            			busyCursor();
						loadIndexes();
						unbusyCursor();
            		}
	
        			if (m_CurrentMode == BrowseMode.LOCAL)
        			{
        				if (useINNViewSearchConnection())
    	    			{
	    	    			setMode(BrowseMode.INNVIEW);
							String itag = getSearchTagType();					
	    					loadIndexes();
							if (itag != null)
							    setSelectedItem(itag);
    	    			}
        				else
	    	    			if (m_milz39.isInnAuthDB())
    		    			{
    	    	    			setMode(BrowseMode.INNAUTH);
								String itag = getSearchTagType();
	    	    				loadIndexes();
								if (itag != null)
								    setSelectedItem(itag);
	    	    				// The second call repeats INNAUTH without firing the clear event.
	    	    				setMode(BrowseMode.INNAUTH, false);
    		    			}
        			}
        		}
        		else
        		{
        			// Headings browse: builds a search from the selected field. For example, tag
        			// a, MARC 100, indicators '1' and ' ' and content 'Smith' give 'a1001
        			// |aSmith'; content without a leading '|' gets '|a'.
        			WorkRec wrec=m_ILSModel.getSelectedRecord();
				String sContent=m_ILSModel.getSelectedFld().getContent();
				if(!sContent.startsWith("|"))
					sContent="|a" + sContent;
	            String sSearch=new String(m_ILSModel.getSelectedFld().getTag()+
					String.valueOf(m_ILSModel.getSelectedFld().getMARCTag())+
					m_ILSModel.getSelectedFld().getMARCIndicator1()+
					m_ILSModel.getSelectedFld().getMARCIndicator2()
					+sContent);				
				Vector vResult=milstdprotocol.standardizeField(wrec, sSearch);
				String sTarget=new String();
				// For MARC tags 700 to 899, up to the first two standardized values, minus their
				// first character, are joined by spaces, skipping a value equal to the text so
				// far. Otherwise the first value is used. An empty result falls back to the field
				// text.
				if(((m_ILSModel.getSelectedFld().getMARCTag()/100 == 7) ||
					(m_ILSModel.getSelectedFld().getMARCTag()/100 == 8))&& 
					(!vResult.isEmpty()))
				{
					for(int i=0;i < vResult.size();i++)
					{
						String s=(String)vResult.elementAt(i);
						if(i < 2)
						{
							if(!sTarget.trim().equalsIgnoreCase(s.substring(1)))
								sTarget += (s.substring(1) + " ");
						}
					}
				}
				else if(vResult != null && !vResult.isEmpty())
					sTarget=((String)vResult.elementAt(0)).substring(1);
	
				if((sTarget == null) || (sTarget.length() == 0))
				{	
					sTarget = getText();
				}
				// The INNAUTH searcher runs the search. Afterwards the panel either returns to the
				// record (event 4) or repeats the local search, and the box goes back to Local.
				InnAuthSearcher innauthsearch=InnAuthSearcher.getInstance(this);
				innauthsearch.setIsHeadingsReportEntry(m_bIsHeadRptEntry);

				if(m_bIsHeadRptEntry)
				{
					innauthsearch.setHeadRptRecID(m_SearchRecID);
				}
						
				innauthsearch.doSearch(sTarget,m_ILSModel.getSelectedFld());
		    	        // After a union catalogue authority search, the panel either goes back to the record
		    	        // or searches again. The mode box then returns to Local.
		    	        if (innauthsearch.isReturnToRec())
		            	    fireRecordEvent(new recordevent(this, 4));
	        	    	 else
	    		            resubmitSearch();
	    		    m_ModeBox.setSelectedIndex(0);    
        		}
        	}
            return;
        }
        else if (source == m_IndexList)
        {
            PopModel.Entry entry = m_IndexList.getSelectedEntry();
            // Choosing the routing tag switches to ROUT, and any other tag moves ROUT back to
            // LOCAL.
            if (entry != null && m_bTestRoutingTag && entry.getCode().equals(ROUTING_TAG))
            {
                setMode(BrowseMode.ROUT);
            }
            else
                if( m_CurrentMode == BrowseMode.ROUT )
                {
                    setMode(BrowseMode.LOCAL);
                }

			final Runnable focusText = new Runnable()
			{
				public void run()
				{
			         if(!m_Text.hasFocus())
		                {
		                    m_Text.requestFocus();
		                }
		                m_Text.selectAll();
				}
			};
	                
	               // In the web skin, focus moves to the text field two event passes later, and
	               // only when the popup is closed and headings are not being verified. The
	               // desktop moves it at once.
	               if(AppContext.isWebSkin())
	                {
		                	if( m_IndexList instanceof JComboBox && !((JComboBox)m_IndexList).isPopupVisible() && !isVerifyHeading() )
	                    {
     					SwingUtilities.invokeLater(new Runnable()
				            {
				                public void run()
				                {
						    SwingUtilities.invokeLater(focusText);
				                }
				            });
	                    }
	                }
	                else
	                {
					focusText.run();
	                }     
        }
	}

	public void keyPressed(KeyEvent e) {

		// Ignored while the panel is not showing.
		if (!isShowing()) { // not active
			return;
		}

		m_LastKeyPressedEvent = e;

		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		// The row-number timer is made on the first key press. It fires once, 750 ms after the
		// last digit, and is restarted by each digit.
		if (m_KeyTimer == null) {
			m_KeyTimer = new Timer(750, this);
			m_KeyTimer.start();
			m_KeyTimer.setRepeats(false);
		}

		// Arrow keys on the scroll pane send focus to the table.
		if ((source == m_Scrollpane) && (nKeyCode == KeyEvent.VK_DOWN || nKeyCode == KeyEvent.VK_UP)) {
			m_Table.requestFocus();
			if (isExpandAll && (null != m_ExpandAll) && (m_tableModel instanceof CompactBrowseTableModel)) {
				m_ExpandAll.setEnabled(!((CompactBrowseTableModel) (m_tableModel)).isGroupsAllExpanded(m_tableModel));
			}
		}

		// Page up / page down scrolling of the table viewport
		if ((source == m_Table) && (nKeyCode == KeyEvent.VK_PAGE_DOWN || nKeyCode ==KeyEvent.VK_PAGE_UP))
        {
            Point current = m_Scrollpane.getViewport().getViewPosition();
            Rectangle view = m_Scrollpane.getViewport().getViewRect();
            int rowAt = 0;
            Point newPosition = null;


            // Page Down scrolls one view height when a row beyond the first lies at the bottom
            // edge. Page Up scrolls back one height, or to the very top when the top row is row 0.
            if(nKeyCode == KeyEvent.VK_PAGE_DOWN )
            {
                 rowAt = m_Table.rowAtPoint(new Point(view.x,view.y + view.height));
                 if(rowAt > 0)
                 {
                     newPosition = new Point(current.x, current.y + view.height);
                     m_Scrollpane.getViewport().setViewPosition(newPosition);
                 }
            }

            if(nKeyCode == KeyEvent.VK_PAGE_UP )
            {
                rowAt = m_Table.rowAtPoint(new Point(view.x,view.y));
                 if(rowAt !=0)
                 {
                    newPosition = new Point(current.x, current.y -  view.height);
                    m_Scrollpane.getViewport().setViewPosition(newPosition);

                 }

                 else
                 {
                    newPosition = new Point(current.x,0);
                    m_Scrollpane.getViewport().setViewPosition(newPosition);

                 }

            }


     }

		// Enter is consumed on press, before key bindings run, so the table's own Enter handling
		// does not move the selection; keyReleased submits instead.
		if ((source == m_Table) && (nKeyCode == KeyEvent.VK_ENTER)) {
			e.consume();
		}


		// Typed digits are collected for row lookup until the key timer fires
		else if (source == m_Table) { // process individual keys
			char c = e.getKeyChar();

			try {
				// Digits build the row number, and the catch consumes the key if reading it fails.
				if (Character.isDigit(c)) {
					m_KeysForRow += "" + c;
					m_KeyTimer.restart();
				}
			} catch (ArrayIndexOutOfBoundsException f) {
				e.consume();
				return;
			}

			// Tab leaves the table forward and Shift+Tab backward.
			if (c == '\t') { // tab key moves the focus out of the table
				e.consume();
				if (e.isShiftDown()) {
					FocusManager.getCurrentManager().focusPreviousComponent(m_Table);
				} else {
					FocusManager.getCurrentManager().focusNextComponent(m_Table);
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		// A release counts only when it matches the last press seen here; others are consumed and
		// ignored.
		if ((m_LastKeyPressedEvent == null) || 
			 (m_LastKeyPressedEvent.getKeyChar() != e.getKeyChar()) || 
			 (m_LastKeyPressedEvent.getKeyCode() != e.getKeyCode())) {
			e.consume();
			return;
		} else {
			m_LastKeyPressedEvent = null;
		}

		if (!isShowing()) { // not active
			return;
		}

		Object source = e.getSource();
		int key = e.getKeyCode();

		if (e.isConsumed()) {
			return;
		}

		if (source == m_Table) {
			switch (key) {
			case KeyEvent.VK_ENTER:
				e.consume();
				// The row is captured now and submitted on a later event pass.
				final int row = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						submitRow(row);
					}
				});
				break;
			case KeyEvent.VK_ESCAPE:
				// Escape in the table sends event 4 with no record.
				sendRecnum(null, 4);
				break;
			}
			return; // keep it at the end
		}
	}

	public void keyTyped(KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}

		Object source = e.getSource();
		int key = e.getKeyCode();
		if (source == m_Table) {
			// Enter typed events from the table are swallowed.
			if (key == KeyEvent.VK_ENTER) {
				e.consume();
				return;
			}
		}
	}

	// iiieventlistener
	@Override
	public void processiiievent(iiievent e) {
		// Label queue changes enable the queue action when labels exist, and limits-panel event id
		// 1 runs the search.
		if (e.getSource() instanceof SpiffySpineLabelQueue) {
			m_ViewSpiffyLabelQueuesActn.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
		}
		else if ((e.getSource() instanceof LimitsPanel) && (e.getId() == 1)) {
			if (m_Search != null) {
				m_Search.doClick();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////// //
	// Implement ListSelectionListener //
	// //////////////////////////////////////////////////////////////////////// //
	public void valueChanged(ListSelectionEvent e) {
		// Only the final change counts, and only while the panel is visible.
		if (e.getValueIsAdjusting()) { // this event is called too often
			return;
		}

		if (!isVisible()) {
			return;
		}
		// The view row is converted to a model row.
		handleRowSelected(m_tableModel.getRelativeRow(m_Table.getSelectedRow()));
	}
	// //////////////////////////////////////////////////////////////////// //
	// Implement DocumentListener for text field //
	// //////////////////////////////////////////////////////////////////// //
	public void changedUpdate(DocumentEvent e) {
		// Every document change reruns the Search button check.
		setSearchButtonEnabled();
	}

	public void insertUpdate(DocumentEvent e) {
		setSearchButtonEnabled();
	}

	public void removeUpdate(DocumentEvent e) {
		setSearchButtonEnabled();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// WindowListener
	// ///////////////////////////////////////////////////////////////////////////
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window sends event 4.
		fireRecordEvent(new recordevent(this, 4));
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	private String getActionDesc(String m_sItemName) {
		// Example: 'tsmith' gives index t's label, then ', ', then 'smith'. Right-to-left layouts
		// add U+200F, the right-to-left mark, after the label.
		final IndexTagModel.Entry info = getIndexInfo(String.valueOf(m_sItemName.charAt(0)));
		String reverseStr = (info == null) ? "" : info.toString();
		if (!computil.getDefaultComponentOrientation().isLeftToRight())
			reverseStr += '\u200F';
		return (reverseStr + ", " + m_sItemName.substring(1));
	}

	public void initializeRecentSearches() {
		// A missing or non-numeric option sets the capacity to 0, which disables the list. The
		// static lists are created once and kept.
		try {
			m_nMaxRecentSearch = Integer
					.parseInt(optionscache.getInstance().getValue(OptionKey.RECENT_SEARCH_COUNT));
		} catch (NumberFormatException e) {
			logger.warn("Could not parse RECENT_SEARCH_COUNT. Set to Zero");
			m_nMaxRecentSearch = 0;
		}

		if (m_nMaxRecentSearch > 0) {
			if (recentSearches == null)
				recentSearches = new Vector<>();
			if (recentSearchActions == null)
				recentSearchActions = new Vector<>();
		}
	}

	public void initializeRecentRecords() {
		try {
			m_nMaxRecentRecord = Integer.parseInt(optionscache.getInstance()
					.getValue(OptionKey.RECENT_RECORD_COUNT));
		} catch (NumberFormatException e) {
			logger.warn("Could not parse RECENT_RECORD_COUNT. Set to Zero");
			m_nMaxRecentRecord = 0;
		}

		if (m_nMaxRecentRecord > 0) {
			if (recentRecords == null)
				recentRecords = new Vector<>();
			if (recentRecordActions == null)
				recentRecordActions = new Vector<>();
		}
	}

	private void addLastSearch(String searchStr, String sDesc, String sText, String sTag) {
		iiiactionmanager actionMgr = null;

		// The manager is fetched only after setupActions, and the menu is enabled even when the
		// term turns out to be a duplicate.
		if (m_bActionsSetup) {
			actionMgr = iiiactionmanager.getManager(this);
		}

		if ((recentSearchActions == null) || (recentSearches == null) || (m_nMaxRecentSearch == 0)) {
			return;
		}
		int count = recentSearches.size();

		if (actionMgr != null) {
			actionMgr.enableMenu("Recent Se&arch", true);
		}
		// A term already listed is not added again and keeps its place.
		for (int i = 0; i < count; i++) {
			RecentEntry entry = recentSearches.elementAt(i);
			if ((entry != null) && entry.getTerm().equals(searchStr)) {
				return;
			}
		}

		// At capacity the oldest entry, at the end, is dropped and the new one goes first: with a
		// maximum of 3, [A, B, C] plus D gives [D, A, B].
		if (count >= m_nMaxRecentSearch) {
			recentSearches.removeElementAt(count - 1);
		}

		recentSearches.insertElementAt(new RecentEntry(searchStr, sDesc, sText, sTag), 0);
		count = recentSearches.size();

		// create missing menu actions and refresh the terms of all of them
		for (int i = 0; i < count; i++) {
			// Actions are reused by position and relabelled. Missing ones are created and, when
			// the menus exist, added to them.
			if (i > recentSearchActions.size() - 1) {
		    	final RecentItemAction action = new RecentItemAction(i, String.valueOf(0));
				recentSearchActions.add(action);
				if (m_bActionsSetup) {
					actionMgr.insert("Recent Se&arch", action); // add to the
															// end
				}
			}
			RecentEntry entry = recentSearches.elementAt(i);
			RecentItemAction action = recentSearchActions.elementAt(i);
			action.setActionTerm(entry);
		}
	}

	public void browseAddLastRecord(String sActionId) {
		String sLimitDesc;

		if (m_bAllowRecentOptions) {
			// With no selected text, the search text without its tag is used.
			if ((m_sSelectedString.trim().length() == 0) && (m_sSearchString.trim().length() > 0)) {
				m_sSelectedString = m_sSearchString.substring(1).trim();
			}

			// Description: the tag plus the selected text, cut to 49 characters when over 50, then
			// ', ' and the action id without its first character, all passed through
			// getActionDesc. Example: key 'tsmith' and id 'Xb12' give index t's label followed by
			// ', smith, b12'. With nothing to show it reads 'NEW RECORD, b12'.
			if (!((m_sSelectedString == null) && (m_sSearchString == null) || 
				   (m_sSelectedString.trim().length() == 0) && (m_sSearchString.trim().length() == 0))) {
				if (m_sSelectedString.length() > 50) {
					sLimitDesc = m_sSearchString.substring(0, 1) + m_sSelectedString.substring(0, 49);
				} else { // Deal with search desc
					sLimitDesc = m_sSearchString.substring(0, 1) + m_sSelectedString;
				}
				sLimitDesc = getActionDesc(sLimitDesc + ", " + sActionId.substring(1));
			} else {
				sLimitDesc = "NEW RECORD, " + sActionId.substring(1);
			}
			addLastRecord(sActionId, sLimitDesc);
		}	
	}

	private void addLastRecord(String sTerm, String sDesc) {
		iiiactionmanager actionMgr = null;
		// With no action manager the record is not remembered.
		try {
			actionMgr = iiiactionmanager.getManager(this);
		} catch (IllegalArgumentException e) {
			return;
		}

		if ((recentRecords == null) || (m_nMaxRecentRecord == 0) || (recentRecordActions == null)) {
			return;
		}

		int count = recentRecords.size();
		actionMgr.enableMenu("Recent R&ecord", true);

		// Same rules as recent searches: duplicates are ignored, the oldest is dropped at capacity
		// and the newest goes first.
		for (int i = 0; i < count; i++) {
			RecentEntry entry = recentRecords.elementAt(i);
			if ((entry != null) && entry.getTerm().equals(sTerm)) {
				return;
			}
		}

	   if (count >= m_nMaxRecentRecord) {
			recentRecords.removeElementAt(count - 1);
       }

		recentRecords.insertElementAt(new RecentEntry(sTerm, sDesc), 0);
		count = recentRecords.size();

		for (int i = 0; i < count; i++) {
			if (i > recentRecordActions.size() - 1) {
		    	final RecentItemAction action = new RecentItemAction(count, String.valueOf(1));
				recentRecordActions.add(action);
				actionMgr.insert("Recent R&ecord", action); // add to the end
			}
			RecentEntry entry = recentRecords.elementAt(i);
			RecentItemAction action = recentRecordActions.elementAt(i);
			action.setActionTerm(entry);
		}
	}

	private void handleItemSelection(Object item) {
		// Only index entries and selectable items count, and both supply a tag.
		if ((item instanceof IndexTagModel.Entry) || (item instanceof SelectableItem)){
			final String tag = (item instanceof IndexTagModel.Entry) 
							 ? ((IndexTagModel.Entry)item).getTag()
							 : ((SelectableItem)item).getCode();
			// The toggle buttons are re-evaluated for the new index. The INN-View one also appears
			// when the ILS model asks for it.
			m_ToggleModeBtn.setVisible(m_bCanToggleMode && m_CurrentMode != BrowseMode.ROUT && m_bAllowZ39Searches && m_milz39.getZ39IsAvailable());
			if (m_InnAuthToggleBtn != null) {
				final boolean test = (m_bCanToggleMode || m_ILSModel.isDisplayInnAuthBtn())
						     && m_bAllowInnViewSearch
						     && (m_CurrentMode != BrowseMode.ROUT)
						     && (isINNViewAvailable());
				m_InnAuthToggleBtn.setVisible(test);
			}

			// user changes the index tag manually and never selects the search
			// text. Send selected tag text if it's a matching tag.
			final IndexTagModel.Entry tagIndex = getCurrentIndexTag();
			// Picking a different index that has a default target fills the field. The web skin
			// reloads the page instead of selecting the text.
			if ((item != tagIndex) && m_DefaultTargets.containsKey(tag)) {
				setSearchText(m_DefaultTargets.get(tag).toString());
				if (AppContext.isWebSkin()) {
					AppContext.reloadPage();
				}
				else {
					m_Text.selectAll();
				}
			}
			// Limits switch to keyword form for keyword tags.
			m_limitPanel.setKeywordType(isKeywordSearch(tag));
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JComboBox) {
			// Only selections are handled, not deselections.
			if ((e.getStateChange() != ItemEvent.SELECTED)) {
				return;
			}
			final Object item = e.getItem();
			handleItemSelection(item);
		}
	}

	public void cancelBookJacketThreads() {
		// Only the standard model loads jacket images.
		if (m_tableModel != null && m_tableModel instanceof BrowseTableModel) {
			BrowseTableModel model = (BrowseTableModel) m_tableModel;
			m_tableModel.cancelBookJacketThreads();
		}
	}

	public BasicBrowseTableModel getModel() {
		return (BasicBrowseTableModel) (m_Table.getModel());
	}

	public int getTableColumnCount() {
		return m_Table.getColumnCount();
	}

	public void addTableColumn(TableColumn column, int atCol) {
		// A column already in the table is left alone. Otherwise it is appended and moved: with 4
		// columns and atCol 1, it is added at 4 and moved to 1.
		final Enumeration enume = m_Table.getColumnModel().getColumns();
		while (enume.hasMoreElements()) {
			if (enume.nextElement() == column) {
				return;
			}
		}
		final int curCols = m_Table.getColumnCount();
		m_Table.addColumn(column);
		if (atCol < curCols) {
			m_Table.moveColumn(curCols, atCol);
		}
	}

	public SierraToolbarButton getBackToBrowseBtn() {
		return m_BackToBrowseBtn;
	}

	public boolean isVerifyHeading() {
		return m_bVerifyHeading;
	}
	
	public boolean isPhraseLoader() {
		return m_bPhraseLoader;
	}
	
	/**
	 * A 20 by 10 white triangle pointing down, used on the Load more button. Row k runs from x = k
	 * to x = 19 - k, so row 0 spans 20 pixels and row 9 spans 2.
	 */
	public class DownArrowIcon implements Icon, Serializable {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			JComponent component = (JComponent) c;

			int iconWidth = getIconWidth();
			g.translate(x, y);

			g.setColor(new Color(255, 255, 255));
			g.drawLine(0, 0, iconWidth - 1, 0);
			g.drawLine(1, 1, 1 + (iconWidth - 3), 1);
			g.drawLine(2, 2, 2 + (iconWidth - 5), 2);
			g.drawLine(3, 3, 3 + (iconWidth - 7), 3);
			g.drawLine(4, 4, 4 + (iconWidth - 9), 4);
			g.drawLine(5, 5, 5 + (iconWidth - 11), 5);
			g.drawLine(6, 6, 6 + (iconWidth - 13), 6);
			g.drawLine(7, 7, 7 + (iconWidth - 15), 7);
			g.drawLine(8, 8, 8 + (iconWidth - 17), 8);
			g.drawLine(9, 9, 9 + (iconWidth - 19), 9);

			g.translate(-x, -y);
		}

		public int getIconWidth() {
			return 20;
		}

		public int getIconHeight() {
			return 10;
		}
	}

    /**
     * Top search bar. Building it creates the index list, text field, buttons and mode box fields
     * of the enclosing browse.
     */
    public class BrowseSearchPanel extends iiipanel {

		public SierraSearchPanel searchPanel;
        public JComboBox modeBox;

        public Image backgroundImage = null;
		/**
		 * Region of the background image to show; imageWidth and imageHeight give the image size.
		 */
		Rectangle imageBounds;
		int imageWidth, imageHeight;
		public void paintComponent(Graphics g) {
			// The web skin draws no default background, only the image.
			if (!AppContext.isWebSkin()) {
				super.paintComponent(g);
			}
			if (backgroundImage==null || imageBounds==null) {
				return;
			}
			Graphics2D g2d = (Graphics2D)g;
			int width = (int)imageBounds.getWidth();
			int height = (int)imageBounds.getHeight();
			int dx1,dx2,dy1,dy2,x1,y1;
			int x = (int)imageBounds.getX();
			// bring the source x offset into the image width
			for (; x>imageWidth; x-=imageWidth) {}
			// Example: an image width of 100 and an x of 250 reduce x to 50.
			int y = (int)imageBounds.getY();
			x1 = x;
			y1 = y;

			dx1 = 0;
			// The first tile starts at x within the image. Later tiles start at 0 and are each up
			// to one image wide, until the panel width is covered.
			int minWidth = Math.min(imageWidth-x,width);
			dx2 = minWidth;
			dy1 = 0;
			int minHeight = Math.min(imageHeight-y, height);
			dy2 = minHeight;
			// tile the image horizontally across the panel
			while (dx1<width) {
				g2d.drawImage(backgroundImage,dx1,dy1,dx2,dy2,x1,y1,x1+minWidth,y1+minHeight,this);
				dx1+=minWidth;
				dx2 = dx1+Math.min(imageWidth, width-dx1);
				x1=0;
				minWidth=Math.min(imageWidth, width-dx1);
			}
        }

        public void setBackgroundImage(Image image, int width, int height) {
			backgroundImage = image;
			imageWidth = width;
			imageHeight = height;
        }

		public void setBackgroundBounds(Rectangle searchPanelBounds) {
                        imageBounds = searchPanelBounds;
		}

		public BrowseSearchPanel(browse b,Font bigFont) {
			this.setBackground(SierraColor.TOP_PANE_BACKGROUND_COLOR);
			this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

			if (AppContext.isWebSkin()) {
				// Either index combo box is held at its preferred size so the box layout does not
				// stretch it.
				m_IndexList = new SWCustomRenderedPopComboBox() {
					public Dimension getMaximumSize() {
						return this.getPreferredSize();
					}
				};
			} else {
				m_IndexList = new PopComboBox() {
					public Dimension getMaximumSize() {
						return this.getPreferredSize();
					}
				};
			}
			m_IndexList.asComponent().setEditable(false);
			m_IndexList.setDisplayMode(PopModelField.CODE_DESC);
			m_IndexList.asComponent().addActionListener(b);
			m_IndexList.asComponent().addItemListener(b);
			m_IndexList.asComponent().setFont(bigFont);
			if (AppContext.isWebSkin()) {
				// Web skin: a typed key selects the first index whose code starts with it,
				// ignoring case, or -1 when none does.
				m_IndexList.asComponent().setKeySelectionManager(new JComboBox.KeySelectionManager() {
					public int selectionForKey(char aKey, ComboBoxModel aModel) {
						aKey = AppContext.translateBrowserKey(aKey);
						aKey = Character.toLowerCase(aKey);
						int numItems = m_IndexList.asComponent().getItemCount();
						for (int i=0;i<numItems;i++) {
							PopModel.Entry item = (PopModel.Entry)m_IndexList.asComponent().getItemAt(i);
							char c = item.getCode().charAt(0);
							if (Character.toLowerCase(c)==aKey) {
								return i;
							}
						}
						return -1;
					}
				});
			}
			// Alt+Home, on release, focuses the index list and opens its popup from anywhere in
			// the window.
			m_IndexList.asComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,KeyEvent.ALT_MASK, true), "focusOnIndexList");
			m_IndexList.asComponent().getActionMap().put("focusOnIndexList", new FocusIndexListAction());

			IconProxy proxy = IconProxy.getProxy("sierra_search.png");
			m_indexLbl = new JLabel();
			m_indexLbl.setIcon(ResourceManager.getInstance().getIcon(proxy));
			m_indexLbl.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

			searchPanel = new SierraSearchPanel();

			searchPanel.m_Search = computil.getJButton("&Search",null,null,0.0,true,true,false);
			m_Search = searchPanel.m_Search;
			m_Search.addActionListener(b);
			m_Search.setFont(bigFont);

			searchPanel.m_Target = new SierraSearchTextField (15);
			m_Text = searchPanel.m_Target;
			m_Text.addFocusListener(b);
			computil.associateButton( m_Search, m_Text);
			m_Text.getDocument().addDocumentListener(b);

			searchPanel.m_Additional = computil.getJButton("&Additional",new SierraAdvancedButtonIcon(),null,0.0,true,false,false);
			m_AddBtn = searchPanel.m_Additional;
			m_AddBtn.addActionListener(b);
			m_AddBtn.setVisible(m_ShowAdditionalButton);

			m_Clear = computil.getJButton("&Clear",0.0,true);
			m_Clear.addActionListener(b);
			m_Clear.setVisible(false);
			m_Clear.setFont(bigFont);

			m_moreBtn = new SierraButton(false, true);
			m_moreBtn.addActionListener(b);
			m_moreBtn.setVisible(false);
			m_moreBtn.setIcon(new DownArrowIcon());

			// Z39 Search Button
			m_Z39 = computil.getJButton("Sele&ct Remote Databases",new SierraAdvancedButtonIcon(),null,0.0,true,false,false);
			m_Z39.addActionListener(b);
			m_Z39.setFont(bigFont);

			// Mode toggle button
			m_ToggleModeBtn = computil.getJButton("",null,true);
			m_ToggleModeBtn.addActionListener(b);
			m_ToggleModeBtn.setFont(bigFont);

			// union catalogue toggle button
			if (isINNViewAvailable()) {
				// This button is created only when the union catalogue is available and is otherwise left
				// null.
				m_InnAuthToggleBtn = computil.getJButton("",null,true);
				m_InnAuthToggleBtn.addActionListener(b);
				m_InnAuthToggleBtn.setFont(bigFont);
			}

			// The mode box items follow the user's authorization and INN-View availability.
			Vector<String> modes = getModes();
            
            m_ModeBox = new SierraJComboBox(modes) {
            	private boolean bDisplayWidened = false;
            	public int getHeight() {
					int height = super.getHeight();
					height = Math.max(height,SierraGUIUtils.COMBO_BOX_MIN_HEIGHT);
					return height;
				}
            	public Dimension getMaximumSize() {
            		return this.getPreferredSize();
            	}
            	public Dimension getPreferredSize() {
					// The first preferred-size call answers 10 pixels wider; later calls return
					// the plain size.
					if (!bDisplayWidened) {
						bDisplayWidened = true;
						return widenDimension(super.getPreferredSize());
					} else {
						return super.getPreferredSize();
					}
				}
				private Dimension widenDimension(Dimension d) {
					return new Dimension(d.width+10, d.height);
				}
            };
            
            Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1,"back.png"));
            Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2,"back.png"));
            m_BackToBrowseBtn = new SierraToolbarButton(m_String.getString("Back to Browse"),stdIcon,roIcon);
            m_BackToBrowseBtn.setBackground(new Color(0, 0, 0));
            m_BackToBrowseBtn.setRequestFocusEnabled(false);
            m_BackToBrowseBtn.setEnabled(false);
            
            m_ModeBox.addActionListener(b);
            m_ModeBox.setFont(bigFont);
            
		}

		/**
		 * Local is always present and first. Remote needs Z39 authorization and the union catalogue needs
		 * its availability.
		 */
		private Vector<String> getModes() {
			Vector<String> modes = new Vector<String>();
			modes.add(STR_LOCAL);
			if (hasZ39Authorization()) {
				modes.add(STR_REMOTE);
			}
			if (isINNViewAvailable()) {
				modes.add(STR_INNVIEW);
			}
			return modes;
		}

		public void reloadModeBox() {
			// A new model selects its first item, Local.
			Vector<String> modes = getModes();
			m_ModeBox.setModel(new DefaultComboBoxModel<String>(modes));
		}

		public void addKeyListenerToComponents(KeyListener kl) {		
			this.addKeyListener(kl);
			m_ModeBox.addKeyListener(kl);			
			searchPanel.addKeyListener(kl);
			m_Search.addKeyListener(kl);
		}

		public void removeKeyListenerFromComponents(KeyListener kl) {
			this.removeKeyListener(kl);
			m_ModeBox.removeKeyListener(kl);
			searchPanel.removeKeyListener(kl);
			m_Search.removeKeyListener(kl);
		}

		private void setMaxSize(JComponent jc) {
			// Caps the height at the preferred height and keeps the width limit.
			Dimension max = jc.getMaximumSize();
			Dimension pref = jc.getPreferredSize();
			max.height = pref.height;
			jc.setMaximumSize(max);
		}

		public void pack() {
			removeAll();
			computil.getDefaultComponentOrientation().isLeftToRight();
			ArrayList<Component> components = new ArrayList<Component>();
			// Left to right: Back to Browse in ILS panels, index list, search field with its
			// buttons, mode box.
			if (m_isILSPanel) components.add(m_BackToBrowseBtn);
			searchPanel.pack();
			components.add(m_IndexList.asComponent());
			components.add(Box.createHorizontalStrut(3));
			components.add(searchPanel);
			components.add(Box.createHorizontalStrut(3));
			components.add(m_ModeBox);
			ListIterator<Component> iter = components.listIterator(0);
			while (iter.hasNext()) {
				this.add(iter.next());
			}
            m_ModeBox.setAlignmentY(Component.CENTER_ALIGNMENT);
			// The web skin uses fixed sizes; the desktop matches the mode box height to the index
			// list.
			if (AppContext.isWebSkin()) {
				m_IndexList.asComponent().setPreferredSize(new Dimension(117,25));
				m_ModeBox.setPreferredSize(new Dimension(85,27));
			} else {
				Dimension d = m_IndexList.asComponent().getPreferredSize();
				Dimension d2 = m_ModeBox.getPreferredSize();
				d2.height = d.height;
				m_ModeBox.setPreferredSize(d2);
			}
			setMaxSize(m_IndexList.asComponent());
			setMaxSize(searchPanel);
			setMaxSize(m_ModeBox);
		}

		public class FocusIndexListAction extends AbstractAction {
			public void actionPerformed(ActionEvent e) {
				if (m_IndexList!=null) {
					m_IndexList.asComponent().requestFocus();
					m_IndexList.asComponent().showPopup();
				}
			}
		}
	}

	/**
	 * Routing-initials lookup. search() lists the server's initials in their order, adds a
	 * NOHITSFOUND placeholder where the key would sort, and on an exact match keeps only that
	 * entry and opens it.
	 */
	public class milrout {

		private Hashtable m_hName = new Hashtable();
		private Hashtable m_hRecordID = new Hashtable();
		private Vector m_vInitials = new Vector();

		milrout() {
		}

		public int getNumGroups () {
			return m_vInitials.size();
		}

		public int getNumEntries () {
			return m_vInitials.size();
		}

		public RecordID getRecordID(int i) {
			return getRecordID(getInitials(i));
		}

		public RecordID getRecordID(String sInitials) {
			Object o = m_hRecordID.get(sInitials);
			// The placeholder's id is stored as an empty string, so it has no RecordID.
			if (o instanceof String) { // the special "initials" NOHITSFOUND
				return null;
			}
			return (RecordID)o;
		}

		public String  getRecordIDName(int i) {
			return getRecordIDName(getInitials(i));
		}

		public String  getRecordIDName(String sInitials) {
			RecordID recId = getRecordID(sInitials);
			if (recId == null) {
				return "";
			}
			return recId.getName();
		}

		public String  getName(int i) {
			return getName(getInitials(i));
		}

		public String  getName(String sInitials) {
			return (String)m_hName.get(sInitials);
		}

		public String  getInitials(int i) {
			return (String)m_vInitials.elementAt(i);
		}

		public String  getDisplayInitials(int i) {
			String sInit = getInitials(i);
			if(sInit.equals("NOHITSFOUND"))
			{
				return "";
			}
			else
				return sInit;
		}

		public int  getInitialsIndex(String sInit) {
			int nEntry = m_vInitials.indexOf(sInit);
			return nEntry;
		}

		public int getYourEntry() {
			return getInitialsIndex("NOHITSFOUND");
		}

		public void search(String sOriSearch) {
			String sInitials_hit = "";
			// The first character is the index tag, and the rest is matched against the initials.
			String sSearch = sOriSearch.substring(1);
			Hashtable ht = milstdprotocol.getRoutInitials();
			m_vInitials.removeAllElements();
			m_hName.clear();
			m_hRecordID.clear();
			boolean bOneHit = false;
			boolean bYourEntry = false;
			Vector temp = (Vector)ht.get("initials");
			for (int i = 0; i < temp.size(); i++) {
				String sInit = "";
				String sName = "";
				String sAddr = "";
				String names = (String)temp.elementAt(i);
				// Each server line holds initials, name and address separated by '|', and the
				// address becomes the routing record number.
				iiitok tok = new iiitok(names, "|");
				sInit = tok.nextToken().trim();
				sName = tok.nextToken();
				sAddr = tok.nextToken();
				// exact match: keep only this entry
				if (sSearch.equals(sInit)) {
					m_vInitials.removeAllElements();
					m_hName.clear();
					m_hRecordID.clear();
					bOneHit = true;
					sInitials_hit = sInit;
				}

				// create the "not found" entry
				if (!bYourEntry && (sSearch.compareTo(sInit) < 0)) {
					// insert it where the search term sorts in the list
					m_vInitials.addElement("NOHITSFOUND");
					// Example: key 'IBC' over AA, BB and CC lists AA, BB, NOHITSFOUND, CC.
					m_hName.put("NOHITSFOUND", sOriSearch);
					m_hRecordID.put("NOHITSFOUND", "");
					bYourEntry = true;
				}
				m_vInitials.addElement(sInit);
				m_hName.put(sInit, sName);
				// A non-numeric address makes parseInt throw.
				m_hRecordID.put(sInit, new RecordID(RecordType.ROUTING, Integer.parseInt(sAddr)));

                                // After an exact match the scan stops.
                                if (bOneHit)
                                {
                                    break;
                                }
			}

			if (!bYourEntry && !bOneHit) {
				// "not found" is at the end of the list
				m_vInitials.addElement("NOHITSFOUND");
				m_hName.put("NOHITSFOUND", sOriSearch);
				m_hRecordID.put("NOHITSFOUND", "");
			} else if (bOneHit) {
				//view the record
				fireRecordEvent(new recordevent(browse.this, 0, (RecordID)m_hRecordID.get(sInitials_hit)));
			}
		}
	}

    /**
     * Menu item for one recent search or record. Its id is 'RecentItem_' plus the mode string and
     * an index, and setActionTerm relabels it when the list shifts.
     */
    class RecentItemAction extends iiiaction
    {
        private String im_sItemName = "";
        private String im_sLimitDesc = "";
        private String im_sSearchText = "";
        private String im_sSearchTag = "";

        RecentItemAction(int index, String mode)
        {
            super("RecentItem_" + mode + index, "");
        }

        // Points this action at another recent entry
        public void setActionTerm(RecentEntry recentEntry)
        {
            im_sItemName = recentEntry.getTerm();
            im_sLimitDesc = recentEntry.getDesc();
            im_sSearchText = recentEntry.getText();
            im_sSearchTag = recentEntry.getTag();

            putValue(Action.NAME, im_sLimitDesc);
        }

        /**
         * Keys start with their tag, so this needs a non-empty term.
         */
        public String getTag()
        {
            // Return the first char of the term, which is the tag
            return im_sItemName.substring(0,1);
        }


        public void actionPerformed(ActionEvent e)
        {
            // Marks the search as non-interactive, so rerunning it does not reorder the recent
            // list.
            m_bSiciSrch = false;
            m_bInteractiveSearch = false;

            m_Text.setText(im_sSearchText);
            // An index that is not in the list falls back to the first item.
            m_IndexList.asComponent().setSelectedItem(im_sSearchTag);
            if (m_IndexList.asComponent().getSelectedIndex()<0) {
            	m_IndexList.asComponent().setSelectedIndex(0);
            }

            // The search runs on the browse showing in the active window, which may differ from
            // the one that owns these fields. When there is none, nothing runs.
            browse br = browse.getBrowse();
			if (br == null) {
				return; //we don't want a NullPointerException breaking the program
			}
			br.doBrowse(im_sItemName, im_sSearchText, im_sSearchTag);
            m_bInteractiveSearch = true;
        }
    }

    /**
     * Action for one New Record item. Its permissions come from authfunc for the record type.
     */
    private class NewRecordAction extends authorizedaction implements recordlistener
    {
        private RecordType im_Rectype;

        private NewRecordAction(RecordType rectype, String sID, String sLabel)
        {
            super(
                    sID, //ID
                    sLabel, //label
                    "New", //modify code
                    "New " + rectype.getRawTitleDisplay() + " Record", //tool tip
                    sID.equals("NewMemberRecord")?"new.png":"add_record.png" // For new member use 'new.png' and other use 'add_record.png'
                  ); 
            
            im_Rectype = rectype;
        }

        protected Set getAuthorizedFunctions()
        {
            return authfunc.buildNewRecordAuthorizationsList(im_Rectype);
        }

        public void doAction(java.awt.event.ActionEvent e)
        {
            // Only one new record can be open at a time.
            if (m_NewRecord!=null) return;
            // New records are made in LOCAL mode.
            if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNVIEW || m_CurrentMode == BrowseMode.INNAUTH) {
            	if (m_ModeBox.isVisible()) {
                    m_ModeBox.setSelectedItem(STR_LOCAL);
            	} else {
            		setMode(BrowseMode.LOCAL);
            	}
            }

            // Bib and program records go out as event 7 with a number-0 id and a copy of the user;
            // other types open a NewRecord frame.
            if (im_Rectype == RecordType.BIB  || im_Rectype == RecordType.PROGRAM) {
                // Invoke the legacy new record
                RecordID recID = new RecordID(im_Rectype, 0);
                fireRecordEvent(new recordevent(browse.this, 7, recID, user.getCurrentUser().clone()));
            } else {

                // Invoke the new style new record

                // Create the NewRecordModel.
                ILSModel   ilsModel = new ILSModel();
                NewRecordModel model = new NewRecordModel(im_Rectype, ilsModel);

                // Create the New Record Frame.
                m_NewRecord = NewRecord.create( model, browse.this);

                if (m_NewRecord != null) {

                    m_NewRecord.setAllowEdit(true);
                    // listen to the new record while it is open
                    m_NewRecord.addRecordListener(this);

                    // createRecord runs the frame, and this action listens only while it runs.
                    m_NewRecord.createRecord("Add New Record");

                    m_NewRecord.removeRecordListener(this);
                    m_NewRecord = null;
                }
            }

            Dialog d = getTopLevelDialog();
            if (d!=null) {
                d.invalidate();
                d.repaint();
            }
        }

        // Events from the NewRecord being created
        public void recordAction(recordevent e)
        {
            logger.debug("browse new record:" + e );

            switch (e.getID()) {

                // Event 4 from the frame becomes event 12.
                case 4:
                    fireRecordEvent(new recordevent(browse.this, 12));
                    break;

                case 13:   // user requests to see an associated record
                    String sRecID = e.getRecordID().toString();
                    if (checkRecnum(sRecID, 0)) {  //Check for write locked record.
                        sendRecnum(sRecID, 0);
                    }
                    break;

                case 7:
					WorkRec rec = e.getRecord();
					// Routing records need 2 or 3 characters of initials; otherwise an error shows
					// and nothing is forwarded.
					if (rec.getRecordType() == RecordType.ROUTING) {
						String sInitials = FieldUtils.getContent(rec, 'i');
						int len = (sInitials != null ? sInitials.length() : 0);
						// Initials must be 2 to 3 characters long
						if (len < 2 || len > 3) {
							milstring ms = milstring.getInstance();
							milmsgbox dlg = new milmsgbox("Error Creating Record");
							dlg.addMessage(ms.getString("Invalid initials.  Initials must have length of 2 to 3 characters."));
							dlg.addMessage(ms.getString("Please try again."));
							dlg.showDialog(getTopLevelFrame());
							return;
						}
					}

                    // Forward the event as coming from this browse
                    fireRecordEvent(recordevent.redirect(e, browse.this));
                    break;
            }
        }
    }

    /**
     * Progress task that keeps a search going with RESUME calls and shows the running entry count.
     */
    private class SearchTask
        extends ProgressDialog.Task
        implements ChangeListener
    {

        private String im_sSearch;

        private JLabel im_label;

        private SearchTask(String search)
        {
            im_sSearch = search;
        }

        private void updateLabel(int value)
        {
            // Shows '...' until a count above zero arrives.
            String s = milstring.getInstance().format("Found %0 entries so far.",
                                                      (value > 0)? String.valueOf(value): "...");

            if (im_label != null)
                im_label.setText(s);
        }

        public void stateChanged(ChangeEvent e)
        {
            updateLabel(getValue());
        }

        public Component getComponent()
        {
            if (im_label == null)
            {
                im_label = new JLabel();
                // size the label for the widest count before showing the real one
                updateLabel(Integer.MAX_VALUE);
                // The label is sized for the widest count first, so it does not resize as counts
                // grow.
                im_label.setPreferredSize(im_label.getPreferredSize());
                updateLabel(m_sSearchHandle.getEntryCount());
                getModel().addChangeListener(this);
            }

            return im_label;
        }

        public int getMaximumValue()
        {
                // An unbounded maximum suits the indeterminate dialog.
                return Integer.MAX_VALUE;
        }

        public void doTask()
        {
            // RESUME is sent until the connection reports no more work, which marks the task
            // complete. An interrupt stops early and leaves it incomplete.
            while (!isInterrupted())
            {
                SearchConnection conn = browse.this.getConnection();

                if (!conn.sendSearch(im_sSearch,
                                     SearchConnection.RESUME,
                                     m_sSearchHandle))
                {
                    this.complete = true;
                    break;
                }

                setValue(m_sSearchHandle.getEntryCount());
            }

        }

        public void finishTask()
        {
            super.finishTask();
            // Stops the count updates once the task has finished.
            getModel().removeChangeListener(this);
        }

    }
}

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

public class browse extends iiipanel implements ActionListener, DocumentListener, KeyListener,
      ListSelectionListener, WindowListener, scriptable, ItemListener, FocusListener, recordlistener, milprintable, iiieventlistener, TableModelListener
{ 
	class RecentEntry
	{
		private String im_sTerm = "";
		private String im_sDesc = "";
		private String im_sText = "";
		private String im_sTag = "";

		/**
		 * Text and tag keep their empty-string defaults with this constructor.
		 */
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
	 * Pairs a record type with the action id and menu label used to create a record of that type.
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

	private class PrintBrowseAction extends iiiaction
	{
		private NamedAction im_originalActn;

		private PrintBrowseAction ()
		{
			super ("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");
			// Binds Ctrl+P to printing this browse table.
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

	public interface SubmitHandler
	{
		public boolean handleSubmit(int nRow);
	}
	public interface SelectionHandler
	{
		public recordevent handleSelection(int nRow);
	}
	public interface SearchPreProcessor
	{
		/**
		 * @param sHistory search history
		 * @param sValue value to process
		 * @return query string used for search
		 */
		String preProcess(List<String> sHistory, String sValue);
	}
	
	class LockObject
	{
		/**
		 * A new lock already counts one holder.
		 */
		public int count = 1;
	}
	
	/**
	 * One logger shared by all browse panels.
	 */
	private static Logger logger = Logger.getLogger (browse.class);
	
    public static milstring m_String = milstring.getInstance ();
    
    public static indexlabelinfo m_Indexlabels;
    private static SearchConnection LocalConn;
    private final static int PACSERVER_OFF_BY_ONE = 1;
    private static final int MAX_SEARCH_STRING_SIZE = 160;
    private static char Sici_tag;
    private final static String EXPAND = "expand";
    private final static String COLLAPSE = "collapse";
    private final static String ESCAPE_ACTION = "escape";
    private final static double BROWSE_SPLITPANE_DISTRIBUTION = .25;
    
    private static String m_sKeywordTags;  //List of index tags that can take keyword searches.
    
    private static  int m_charsToStripOffBcode = 0;//This option strips this many chars off the bcode before it do the index lookup.
    
    private SearchConnection m_conn;
    
    private  SearchConnection.SearchHandle  m_sSearchHandle =  new SearchConnection.SearchHandle();
    
    private String m_sLibname;
    private String m_sUsername;
    
    private BrowseMode m_CurrentMode =  BrowseMode.LOCAL;
    private boolean m_bCanToggleMode = true;
    
    private JLabel m_indexLbl;
    public SierraPopComboBox m_IndexList;
    private JButton m_SearchTxtFld;
    private JButton m_Search;
    private JButton m_Select;
    private JButton m_Clear;
    protected JButton m_CollapseAll;
    private JButton m_ExpandAll;
    private JButton m_AddBtn;
    private JComboBox m_ModeBox;
    private JButton m_moreBtn;
    private JCheckBox m_DispOnlyAuthRecords;
    
    
    private BrowseSearchPanel m_searchPanel;
    
    private LimitsPanel m_limitPanel;
    
    private Boolean m_bSuppressEntryKeystroke = true;
    
    private PrintBrowseAction m_PrintBrowseActn = new PrintBrowseAction();
    private iiiaction m_AdvSearchAction;
    
    protected BasicBrowseTable m_Table;
    private SierraJSplitPane m_browseSplitPane;
    private JPanel m_ResltHeaderPane;
    private JPanel m_BrowseResultPane;
    private JPanel m_WaterMarkPane;
    private JScrollPane m_Scrollpane;
    private FacetPanel m_facetPanel;
    
    private static final String RESULT_PANEL = "RESULT";
    private static final String WATERMARK_PANEL = "WATERMARK";
    
    private String m_sLimited;
    private String m_sResults;
	private String m_sResults_back=null;
    
    private JPanel m_labelPanel;
    private JPanel m_indexPanel;
    private SearchFieldWithButton m_FormattedSearchPanel;
    public SierraSearchTextField m_Text;
    protected BasicBrowseTableModel m_tableModel;
    
    private boolean m_bEnableText = true;
    private boolean m_bEnableIndexList = true;
    private boolean m_bValidateRectype = true;
    
    //indicates the cursor moves from headerPanel to brwsResultPanel if it's set
    private boolean m_bIsHeadRptEntry = false;
    private boolean m_bPhraseLoader = false;
    
    private String m_Recnum = null;
    
    private String m_sSelectedField;
    
    private IndexTagModel m_IndexTags = new IndexTagModel();
    private IndexTagModel.Entry m_CurrentIndexTag;
    private IndexTagModel.Entry m_LocalIndexTag;
    private IndexTagModel.Entry m_RemoteIndexTag;
    
    private List<RecordType> m_Rectypes;
    
    private String m_sSearchString;
    private List<String> m_EntryDisplay;
    
    private int m_nStart = 0;
    protected int m_nIncrement = 50;
    private int m_nMaxLocalHits = 30;
    private List m_IndexLabelFilterTags;
    private boolean m_bValidRec = false;
    
    private KeyEvent m_LastKeyPressedEvent;
    private boolean m_bNewSearch = false;
    private boolean m_bExtendBrowse = EOFactory.getEOBoolean("extended_browse", false);
    private boolean m_bUseExtendedBrowse = false;
    private int m_nBackPosition;
    private int m_nForwardPosition;
    private Color tableSelectionColor;
    
    private Hashtable m_DefaultTargets;

    
    public final static int TEXT_FIELD = 1;
    public final static int INDEX_LIST = 2;
    public final static int TABLE = 3;
    private int m_nDefaultFocus = 0;
    /**
     * These are initialized when the class loads and read m_String. It must stay declared above
     * them, or it is still null at that point.
     */
    public final static String STR_LOCAL = m_String.getString ("Local");
    public final static String STR_REMOTE = m_String.getString ("Remote");
    public final static String STR_INNVIEW = m_String.getString ("INN-View");
    public final static String PRO_FIELDS = "ta";
    private final static String PRO_FIELDS_LIST = "b:ta;p:nb;r:pr";
    
    private final LockObject m_Lock = new LockObject();
    private iiithread m_FireEventThread;
    
    private String m_KeysForRow = "";
    
    private javax.swing.Timer m_KeyTimer;
    private final static int KEY_NUMBER_DELAY_IN_MILLIS = 750;//time to wait till considering an entry number finished for goToRow
    
    private long m_nLastSearchTime = 0L; //when the last search occured
    
//boolean indicating if the user requested expand/collapse bib records
    private boolean m_bExpandAll = false;
    private boolean m_bNoHitBrowse = false;
    private boolean m_bOneHitBrowse = false;
    private boolean m_bBackFromOneHit = false;
    private int m_nOneHitLine = 0;
    
    private boolean m_bSuppressAuthority = false;
    
    private boolean m_bSerialsCheckinMode = false;
    private boolean m_bSiciSrch = false;
    
    private boolean m_bKeepSearching = false;
    private String m_sLastSearchString = "";
    
    private String m_sSelectedBarcode;
    private milsici m_Sici = null;
    
    private int m_nInitialRow = -1;
    private int m_nCurrentSelectedRow = -1;
    
    private milrout m_Milrout = new milrout();
    
    private boolean m_bTestRoutingTag;
    
    private static String ROUTING_TAG = "I";
    private static boolean m_bAllowZ39Searches = true;
    
    private milz39 m_milz39 = null;
    private iiipanel m_Z39Panel = null;
    private JButton m_Z39 = null;
    private JButton m_ToggleModeBtn = null;
    private JButton m_Z39Lim = null;    
    private Z39Handler m_Z39Handler = null;
    private boolean m_bOrigCol = false;
    private TableColumn m_Column = new TableColumn();
    private boolean m_ShowAdditionalButton = true;
    
    private static Boolean UseINNViewSearchConnection;
    private static boolean m_bAllowInnViewSearch = true;
    
    private JButton m_InnAuthToggleBtn = null;
    private boolean m_bHasLCAuthEo = false;
    
	protected recordevent m_RecordEvent;
	protected recordevent m_LastRecordEvent;
    
	/**
	 * Holds weak references, so listing a panel here does not keep it from being collected.
	 */
	private static List m_browseRefs = new ArrayList ();
  
	//objects needed to handle the recent searches and recently viewed records
    private static int m_nMaxRecentSearch;
    private static int m_nMaxRecentRecord;
    private String m_sSelectedString = "";
    private boolean m_bInteractiveSearch = true;
    //dynamic actions list holding recently viewed search terms
    private static Vector<RecentItemAction> recentSearchActions;
    private static Vector<RecentEntry> recentSearches;
    //dynamic actions list holding recently viewed records
    private static Vector<RecentItemAction> recentRecordActions;
    private static Vector<RecentEntry> recentRecords;
    public final static int M_NRECENTSEARCHES = 0;
    public final static int M_NRECENTRECORDS = 1;
    
    private boolean m_bAllowDuplicate = false;
    
    private boolean m_bAllowRecentOptions = true;    
    
    private iiiaction m_LockActn;
    private iiiaction m_DuplicateActn;
    private iiiaction m_ViewSpiffyLabelQueuesActn;
    private iiiaction m_remoteDatabaseActn;
    private iiiaction m_LimitActn;
    
    private ILSModel m_ILSModel = new ILSModel();
    protected ILSPanel m_ILSPanel = null;
    
    private boolean m_bSetLimitNeeded   = false;
    private boolean m_bActionsSetup     = false;
    private boolean m_bPanelEnabled;
    
    private boolean m_bForceBrowse = false;
    private boolean m_bForceHighlight = false;
    private boolean m_bPacked = false;
    
    private RecordID m_SearchRecID = null;
    
    private boolean m_bSubmitOnOneHit = true;        
    
    private SubmitHandler m_submitHandler;
    private SelectionHandler m_selectionHandler;
    
    private SearchPreProcessor m_searchPreProcessor;
    
    public boolean m_isILSPanel;
    
    private boolean m_bVerifyHeading = false;
    
    public SierraToolbarButton m_BackToBrowseBtn;
	
    private boolean isExpandAll = false;
    private boolean isSearch = false;
    
    /**
     * listener for UI property changes on the Z39 panel.
     */
    uipropertychangelistener m_uipcl_Z39;
    
    /**
     * listener for UI property changes on this panel.
     */
    uipropertychangelistener m_uipcl_this;
    
    FocusAdapter m_FocusAdapter;
    

    iiidialog m_limitDialog;

	PagingPanel pagingPanel;
  
	iiidialog m_boolSearchDialog;

	AdvSearchDataLoader m_advSearchDataLoader = new AdvSearchDataLoader();

  QueryDataLoader m_queryDataLoader = new QueryDataLoader();

    private static final boolean m_bIsSymposia = ApplicationContext.Utils.systemIsSymposia();
    /**
     * Read once when the class loads. Only the exact lowercase value "true" turns compact view on.
     */
    public static String compact_browse = optionscache.getInstance().getValue(OptionKey.BROWSE_COMPACT_VIEW, "false");
    public static boolean m_bCompactBrowse = compact_browse.equals("true");

    private RecordType m_SelectedRecordType;
    private NewRecord m_NewRecord;
    /**
     * One spec per record type that can be created from this panel. Each action is built only when
     * first requested.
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

    String savedSearchTarget = null;
    int savedIndex = -1;
    
    /** 
     * Empty Constructor <BR>
    */
    public browse () {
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
     * Full constructor; the shorter ones default to PATRON records, no checkin mode, add button
     * shown, not an ILS panel, and no heading verification.
     */
    public browse (RecordType[] rectypes, boolean isCheckinMode, boolean showAddBtn, boolean isILSPanel, boolean verifyHeading)
    {
        super (new BorderLayout());
        
        m_isILSPanel = isILSPanel;
        
        m_ShowAdditionalButton = showAddBtn;
        // m_Indexlabels is static, so each new browse replaces the instance shared by every panel.
        m_Indexlabels = new indexlabelinfo(); //moving this before initializeComponents, at least.
        
        m_milz39 = new milz39 (AppContext.getAppContext().getMainPanel());

        m_bHasLCAuthEo = EOFactory.getEOBoolean("has_lc_auth", false);
        
        m_Z39Panel = new iiipanel();
        
        m_uipcl_Z39 = new uipropertychangelistener(m_Z39Panel); 
        
        // Both listeners are registered globally with UIManager and stay reachable from it for as
        // long as they remain registered.
        UIManager.addPropertyChangeListener(m_uipcl_Z39);	
        
        m_uipcl_this = new uipropertychangelistener(this);
                
        UIManager.addPropertyChangeListener(m_uipcl_this);	
        
        m_bSerialsCheckinMode = isCheckinMode;

        m_sPanelName = "browse";
        
        m_Rectypes = new ArrayList<RecordType>();
        // Rectypes are stored without loading before the components are built. The full
        // setRectypes call comes only after setConnection.
        setRectypesNoLoad(rectypes);
        setIsVerifyHeading(verifyHeading);
        getLocalConnection ();
        initializeComponents();

        pack();  
        
        String sSici = EOFactory.getEO ("sici_tag", "c", "");
        
        // A missing or empty option leaves Sici_tag as '\0'; otherwise only its first character is
        // used. The field is static, so the panel built last decides the value for all.
        if ((sSici == null) || (sSici.length() <= 0))
        {
        	Sici_tag = '\0';
        }
        else
        {
        	Sici_tag = sSici.charAt (0);
        }

        setConnection (getLocalConnection ());           
        
        
        setRectypes(rectypes);

        // Add self to list of browse references
        m_browseRefs.add (new WeakReference (this));
                
        // The first browse is the last constructor step, run once the connection and rectypes are
        // in place.
        doBrowse();     
    }

    public void addKeyListenerToComponents ()
    {
    	// Only the row 0 renderer of each column is checked, and a table with no columns registers
    	// nothing. removeKeyListenerFromComponents must mirror this list of components.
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
    	// Mirrors addKeyListenerToComponents; a component added there and missing here keeps this
    	// panel as a key listener.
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
     * Despite the name, this toggles the enabled state, not visibility. It does nothing when the
     * add button was never created.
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
    	// The add button stays disabled while the search runs and is enabled again only after
    	// reloadModel returns.
    	setParamsButtonVisibility(false);
       String sText  = getSearchTerm() ;
       
       if ( AppContext.isWebSkin() ) {
    	   logger.debug("-- searching for '" + sText + "'" );
    	   AppContext.shortenUpdateInterval(2);  // 2-second updates
    	   AppContext.updatePage();
    	   m_bNewSearch = true;
       }
       // Reset on every search and set again only when the chosen loader is a PhraseDataLoader, so
       // the flag describes the current search alone.
       m_bPhraseLoader = false;
       
       // The first character of the term picks the index tag, so the term must hold at least one
       // character; an empty term throws StringIndexOutOfBoundsException here. The index list is
       // then set to that tag, or to null when no tag matches.
       IndexTagModel.Entry indexTagEntry = getIndexInfo(sText.substring(0, 1));
       m_IndexList.asComponent().setSelectedItem (indexTagEntry);

       // Loader order: a search parameter on the chosen index tag wins, then a keyword term in
       // local mode, and only otherwise the current mode's own loader.
       SearchParam searchParam = indexTagEntry != null ? indexTagEntry.getSearchParam() : null;
       DataLoader dataLoader = null;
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
               BrowseMode.initLocalkeywordMode();
           }
           dataLoader = BrowseMode.LOCALKEYWORD.getDataLoader();
       }
       else
       {
           dataLoader = getMode().getDataLoader();
       }
       // Loaders needing extra per-search context get it here. Z39 loaders receive this panel's
       // milz39 instance, phrase loaders the force-browse flag, and simple phrase loaders the
       // server name.
       if (dataLoader instanceof Z39DataLoader) {
    	   ((Z39DataLoader)dataLoader).setMilZ39(m_milz39);
       }
       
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
       // The loader left from the previous search is cancelled before it is replaced. On the first
       // search no loader is attached yet.
       if (m_tableModel.getLoader() != null) {
    	   m_tableModel.getLoader().cancel();
       }
       m_tableModel.setVerifyHeading(m_bVerifyHeading);
       m_tableModel.setLoader( dataLoader );

       // Read back from the model after setSearchTerm, so the stored term is whatever the model
       // keeps, not the raw text.
       m_sLastSearchString = m_tableModel.getSearchTerm();
       
       List<PhraseLimit> phraseLimits = m_limitPanel.getPhraseLimits();
       m_tableModel.setPhraseLimits(phraseLimits);
       // An empty limit list leaves the status text blank. Any limit at all shows the localized
       // LIMITED label.
       m_sLimited = phraseLimits.isEmpty()
       					? ""
       					: m_String.getString ("LIMITED");
       
       updateStatusBar();
       logger.info("Searching " + m_sLastSearchString);
       boolean result = reloadModel();
       setParamsButtonVisibility(true);
       return result;
    }

}

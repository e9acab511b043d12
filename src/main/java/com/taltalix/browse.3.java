package com.taltalix;
import com.taltalix.bool.boolfile;
import com.taltalix.browse2.AdvSearchDataLoader;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.BrowseTableModel;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.browse2.ProAvailabilityRenderer;
import com.taltalix.browse2.ProFieldsRenderer;
import com.taltalix.browse2.ProJacketRenderer;
import com.taltalix.browse2.ProMatTypeRenderer;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.cat.spinelabel.ViewSpiffySpineQueuesAction;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class browse extends iiipanel implements ActionListener, DocumentListener, KeyListener, ListSelectionListener, WindowListener, scriptable, ItemListener, FocusListener, recordlistener, milprintable,iiieventlistener, TableModelListener {
    private static Logger logger = Logger.getLogger(browse.class);
    public static milstring m_String = milstring.getInstance();
    private SearchConnection m_conn;
	private String m_sLibname;
	private String m_sUsername;
	private BrowseMode m_CurrentMode = BrowseMode.LOCAL;
	private boolean m_bCanToggleMode = true;
	private JButton m_Search;

	protected JButton m_CollapseAll;
	private JButton m_ExpandAll;

	private JButton m_AddBtn;
	private JComboBox m_ModeBox;

	private BrowseSearchPanel m_searchPanel;
	private LimitsPanel m_limitPanel;
	private PrintBrowseAction m_PrintBrowseActn = new PrintBrowseAction();
	private iiiaction m_AdvSearchAction;

	protected BasicBrowseTable m_Table;
	private JPanel m_labelPanel;
	private JPanel m_indexPanel;
	public SierraSearchTextField m_Text;
	protected BasicBrowseTableModel m_tableModel;
	private IndexTagModel m_IndexTags = new IndexTagModel();
	public static final String STR_LOCAL = m_String.getString("Local");
    private static int m_charsToStripOffBcode = 0;
	private milz39 m_milz39 = null;
	private iiipanel m_Z39Panel = null;
	private JButton m_ToggleModeBtn = null;
	private boolean m_bOrigCol = false;
	private TableColumn m_Column = new TableColumn();

	private boolean m_ShowAdditionalButton = true;
	private JButton m_InnAuthToggleBtn = null;
	private boolean m_bHasLCAuthEo = false;

	protected recordevent m_RecordEvent;
	private static Vector<RecentItemAction> recentSearchActions;
	private static Vector<RecentEntry> recentSearches;
	private static Vector<RecentItemAction> recentRecordActions;
	private static Vector<RecentEntry> recentRecords;
	private boolean m_bAllowDuplicate = false;
	private boolean m_bAllowRecentOptions = true;

	private iiiaction m_LockActn;
	private iiiaction m_DuplicateActn;
	private iiiaction m_ViewSpiffyLabelQueuesActn;
	private iiiaction m_remoteDatabaseActn;
	private iiiaction m_LimitActn;

	private ILSModel m_ILSModel = new ILSModel();

	private boolean m_bActionsSetup = false;
	private boolean m_bPacked = false;

	iiidialog m_boolSearchDialog;
	AdvSearchDataLoader m_advSearchDataLoader = new AdvSearchDataLoader();
    private static final boolean m_bIsSymposia = ApplicationContext.Utils.systemIsSymposia();
    class RecentEntry {
		private String im_sTerm = "";
		private String im_sDesc = "";
		private String im_sText = "";

		private String im_sTag = "";
		/**
		 * Text and tag stay empty strings with this constructor, never null.
		 */
		public RecentEntry(String sTerm, String sDesc){
			im_sTerm = sTerm;
			im_sDesc = sDesc;
		}
		public RecentEntry(String sTerm, String sDesc, String sText, String sTag){
			im_sTerm = sTerm;
			im_sDesc = sDesc;
			im_sText = sText;
			im_sTag = sTag;
		}
		public String getTerm(){
			return im_sTerm;
		}
		public String getDesc(){
			return im_sDesc;
		}
		public String getText(){
			return im_sText;
		}
		public String getTag(){
			return im_sTag;
		}
	}


	public void setMode(BrowseMode mode, boolean bFireClearEvent){
		m_bPacked = false;

		if (m_ModeBox != null && mode == BrowseMode.LOCAL && !m_ModeBox.getSelectedItem().equals(STR_LOCAL)){
			m_ModeBox.setSelectedItem(STR_LOCAL);
		}

		logger.info("browse.setMode "+ mode);
		m_ILSModel.enableAllowSummary(mode != BrowseMode.REMOTE && mode != BrowseMode.INNAUTH);
		// The outgoing mode gets onLeavingMode before m_CurrentMode is replaced; reordering these
		// lines would notify the new mode instead.
		if (m_CurrentMode != null){
			m_CurrentMode.onLeavingMode();
		}
		m_CurrentMode = mode;
		m_tableModel.setBrowseMode(mode);
		clearData(!bFireClearEvent);

		if (bFireClearEvent){
			m_RecordEvent = new recordevent(this, 12, (WorkRec)null, null);
			fireRecordEvent();
		}

		// The library name and user name are fetched only on the first call. Later mode changes
		// reuse the cached values.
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

		if (m_CurrentMode == BrowseMode.LOCAL) {
        	if (getModel() instanceof CompactBrowseTableModel) {
        			((CompactBrowseTableModel)getModel()).setColumnNames(CompactBrowseTableModel.COLUMN_NAMES);
        	} else if (getModel() instanceof BrowseTableModel) {
        			((BrowseTableModel)getModel()).setColumnNames(BrowseTableModel.COLUMN_NAMES);
        	}
		}
		// Columns are gathered first and removed in a second loop, because removing inside the
		// index loop would shift later columns down and skip some. Only m_Column and columns
		// without one of the four Pro renderers are dropped.
		if (m_CurrentMode == BrowseMode.LOCAL||m_CurrentMode == BrowseMode.INNVIEW) {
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
				// Removing m_Column clears m_bOrigCol, so the flag stays true only while that
				// column is actually in the table.
				if (toDel.get(j) == m_Column)
					m_bOrigCol = false;
			}
		}

		if (m_CurrentMode == BrowseMode.INNVIEW){
            SearchConnection conn = new INNViewSearchConnection();
            String lang = AppContext.getAppContext().getLanguage();
            // A null or empty language falls back to "eng", as for the local connection.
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

		// The Add button shows only in LOCAL or REMOTE. The limit action is narrowed further to
		// LOCAL inside setupLimitAction.
		boolean showLimit = m_ShowAdditionalButton && (m_CurrentMode == BrowseMode.LOCAL || m_CurrentMode == BrowseMode.REMOTE);

		m_AddBtn.setVisible(showLimit);

		if (iiiactionmanager.hasManager(this)){
			setupLimitAction(iiiactionmanager.getManager(this), showLimit);
		}

		// Each toggle button is labelled with the mode it switches to, not the current one.
		computil.changeJButton(m_ToggleModeBtn, m_CurrentMode == BrowseMode.REMOTE?"L&ocal":"&Remote", 0);
		if (m_InnAuthToggleBtn != null) computil.changeJButton(m_InnAuthToggleBtn, (m_CurrentMode == BrowseMode.INNAUTH||m_CurrentMode == BrowseMode.INNVIEW)?"L&ocal":"INN-Vie&w",0);
		setCanToggleMode(m_bCanToggleMode);
		setSearchButtonEnabled();

		// m_Z39Panel must already be set here, and REMOTE and INNAUTH also need m_milz39 for the
		// titles above.
		m_Z39Panel.setVisible(m_CurrentMode == BrowseMode.REMOTE);

		// In VENDORWS the database action is left as it was. Every other mode adds it in REMOTE
		// and removes it otherwise.
		if (m_CurrentMode != BrowseMode.VENDORWS){
			if (iiiactionmanager.hasManager(this))
				setupRemoteDatabase(iiiactionmanager.getManager(this));
		}

	}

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

			// recentSearches is indexed in parallel with recentSearchActions and must be at least
			// as long, in matching order. The same holds for recentRecords and
			// recentRecordActions.
			for (int i=0; recentSearchActions != null && i<recentSearchActions.size(); i++){
				RecentItemAction recentItemAction = (RecentItemAction)recentSearchActions.elementAt(i);
				RecentEntry entry = (RecentEntry)recentSearches.elementAt(i);
				recentItemAction.setActionTerm(entry);

				recentItemAction.setEnabled(false);

				// A recent search stays disabled unless its tag is one of the indexes currently
				// loaded.
				if (m_IndexTags.getIndexOf(recentItemAction.getTag()) > -1)
						recentItemAction.setEnabled(true);
				actionMgr.insert("Recent Se&arch", recentItemAction);
			}

			for (int i=0; recentRecordActions != null && i<recentRecordActions.size(); i++){
				RecentItemAction recentItemAction = (RecentItemAction)recentRecordActions.elementAt(i);
				RecentEntry entry = (RecentEntry)recentRecords.elementAt(i);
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
	 * When display is false, the action is removed even in LOCAL mode. On Symposia systems this
	 * returns before creating the action, so m_LimitActn can stay null.
	 */
	private void setupLimitAction(iiiactionmanager actionMgr, boolean display){
        if (m_bIsSymposia) // limits are not offered on Symposia systems
            return;
		if (m_LimitActn == null){
			m_LimitActn = new iiiaction("Limit", "Li&mit", "Limit", "Limit"){

				public void actionPerformed(ActionEvent e) {
					doLimit();
				}
			};
			m_LimitActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
		}
		if (actionMgr != null){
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
                // This listener is registered again on every call with a manager. The enabled
                // state reflects whether any queued labels exist right now.
                SpiffySpineLabelQueues.getInstance().addIiiEventListener(this);
                m_ViewSpiffyLabelQueuesActn.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
            }
        }
    }
    
	private void setupRemoteDatabase(iiiactionmanager actionMgr){
		if (m_remoteDatabaseActn == null){
			m_remoteDatabaseActn = new iiiaction("RemoteDatabase", "Select &Databases", "Select Databases", "Select Databases"){

				public void actionPerformed(ActionEvent ae) {
					// After a new database selection the indexes are reloaded. The previously
					// chosen index tag is selected again only when there was one.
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
					clearData();
					if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNVIEW || m_CurrentMode == BrowseMode.INNAUTH){
						// When the mode box is visible, the switch to Local goes through its
						// selection. Otherwise setMode is called directly.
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

							m_tableModel.setSearchTerm("ZAdvanced");
							m_Text.setText("");
							m_sSearchTag = "ZAdvanced";
							reloadModel();
						}
					};
					advSearch.startPanel();
					advSearch.setDataLoader(m_advSearchDataLoader);
					m_boolSearchDialog = iiidialog.createDialog(advSearch, browse.this, m_String.getString("Browse Query"), true);
					// The previous loader is cancelled before the advanced loader replaces it, so
					// an unfinished search cannot keep filling the table.
					if (m_tableModel.getLoader() != null)
						m_tableModel.getLoader().cancel(); // cancel any in-progress search before this one starts
					m_tableModel.setLoader(m_advSearchDataLoader);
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


	/**
	 * This mirrors setupActions and should run with the same flag settings so every added action
	 * is removed.
	 */
	public void removeActions(iiiactionmanager actionMgr){
		m_PrintBrowseActn.remove(actionMgr);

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

		// Duplicate handling is gated on m_bAllowDuplicate both here and in setupActions. Changing
		// that flag between the two calls leaves the action added or tries to remove one never
		// added.
		if (m_bAllowDuplicate){
			removeDuplicateAction(actionMgr);
		}
		if (m_ViewSpiffyLabelQueuesActn != null){
			actionMgr.remove(m_ViewSpiffyLabelQueuesActn);
		}
		actionMgr.remove(m_AdvSearchAction);
		actionMgr.remove(m_remoteDatabaseActn);
		m_bActionsSetup = false;
	}

	public void setAllowBrowse(boolean b){

    if (m_searchPanel != null)
    	m_searchPanel.setVisible(b);

    if (m_ExpandAll != null)
    	m_ExpandAll.setEnabled(false);
    if (m_CollapseAll != null)
    	m_CollapseAll.setEnabled(false);
	}

	/**
	 * Clicking the toggle buttons returns a remote or INN mode to Local through the buttons' own
	 * handling before exit, which always reports true.
	 */
	public boolean exit() {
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

	public boolean isFocusCycleRoot()
	{
		return true;
	}

	private static SearchConnection LocalConn;
	private static synchronized SearchConnection getLocalConnection(){
		return getLocalConnection(false);
	}

	/**
	 * One connection is shared by every browse instance. It is opened on first use, or reopened
	 * when reload is true, and the barcode strip count is re-read each time it opens.
	 */
	private static synchronized SearchConnection getLocalConnection(boolean reload){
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

			// A non-numeric value throws NumberFormatException. An empty value gives 0, and a
			// negative one is clamped to 0, so "-2" strips nothing.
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

	/**
	 * A fresh local connection is forced when there is none, when its last program is null or
	 * empty, or when that program differs, ignoring case, from the current program mode.
	 */
	private synchronized SearchConnection getConnection(){
		boolean getNewConnection = false;
		if (m_conn == null){
			getNewConnection = true;
		} else {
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
	/**
	 * The previous connection is closed only when it is a different object, so passing the current
	 * connection again leaves it open.
	 */
	private synchronized void setConnection(SearchConnection conn){
		if (m_conn != null && m_conn != conn){
			m_conn.close();
		}
		m_conn = conn;
	}

	private static Boolean UseINNViewSearchConnection;
	/**
	 * The option is read once and cached for the life of the class. It defaults to true when
	 * unset.
	 */
	public static synchronized boolean useINNViewSearchConnection(){
		if (UseINNViewSearchConnection == null){
			UseINNViewSearchConnection = EOFactory.getEOBoolean("dp3_fast_innview", true)?Boolean.TRUE:Boolean.FALSE;
		}
		return UseINNViewSearchConnection.booleanValue();
	}
	/**
	 * INN-View needs the LC authority flag. The fast connection is used when enabled, and the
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
}

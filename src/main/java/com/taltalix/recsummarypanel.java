/*
 * Shows the child records linked to the ILS model's parent record in one shared table, and lets
 * the user select, use, create, delete, move, link, transfer, export and label them. A combo
 * chooses the summary type, and repackTable loads that type's rows. It swaps the table's model
 * between the record model and the hold, resource-link or program-section summaries, and stores
 * the active card in m_CurrentCard, which getRecordID, getRecord and valueChanged all branch on.
 * Model events only mark the parent or link stale; initDataModel reloads while the summary tab is
 * in view.
 */
package com.taltalix;

import com.taltalix.cat.spinelabel.PrintSpiffySpineLabelAction;
import com.taltalix.cat.spinelabel.QueueNumber;
import com.taltalix.cat.spinelabel.QueueSpiffySpineLabelAction;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.cat.spinelabel.ViewSpiffySpineQueuesAction;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.item.Manager;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import com.taltalix.resources.IconProxy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.record.RecordUtils;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.CheckinRecord;
import java.util.Vector;
import javax.swing.table.TableModel;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.BibRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.ils.ILSUtils;
import com.taltalix.print.PrintDoc;
import javax.swing.Action;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import java.util.Iterator;
import javax.swing.FocusManager;
import javax.swing.event.ListSelectionEvent;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueue;
import com.taltalix.event.iiievent;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import javax.swing.DefaultComboBoxModel;

/**
 * Acts as its own listener for buttons, timer ticks, keys, table selection, popups and window
 * events. actionPerformed and the key handlers therefore tell their sources apart by object
 * identity or by action command, and any new control wired to this panel needs its own branch
 * there.
 */
class recsummarypanel extends tabpanel
	implements ActionListener, enableable, KeyListener, ListSelectionListener,
    milprintable, iiieventlistener, popuplistener, ErrorHandler, SpiffySpineLabelDataProvider
{
	/**
	 * Draws numeric cells as a flat toggle button whose pressed state follows row selection, so
	 * the number column looks like a header cell that lights up with its row.
	 */
	private class NumberRenderer extends SierraJToggleButton implements TableCellRenderer
	{
        private NumberRenderer()
        {
            // Borrows the table header's cell border so the button blends in with the header row.
            computil.installHeaderCellBorder(this);
        }

        public Insets getInsets()
        {
            // Zero insets let the number fill the cell instead of being pushed in by the button's
            // default padding.
            return new Insets(0, 0, 0, 0);
        }

        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            // Keeps the button's natural height but pins the width at 30 pixels, so the column
            // stays narrow whatever the number's length.
            d.width = 30;
            return d;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The button is pressed exactly while its row is selected; a null value shows an empty
            // label.
            setSelected(isSelected);
            setText(value != null ? value.toString() : "");
            return this;
        }
    }

	// =========================================================================
	public class TransferAttachedAction extends iiiaction
	{
	    /**
	     * Target record for a transfer. It is null for the generic menu entries, and
	     * doTransferAttached then hands a null target to TransferAttached.
	     */
	    private WorkRec im_Record = null;
	    public TransferAttachedAction() { super("Transfer attached", "Tr&ansfer attached"); }
	    public TransferAttachedAction(String sLabel)
	    {
		    super("Transfer attached", sLabel);
		}

	    public TransferAttachedAction(WorkRec record)
	    {
		    // A per-window entry takes the record ID text as its action name and the record's
		    // display name as its label, so each open record window gets its own distinct submenu
		    // item.
		    super(record.getRecordID().toString(), record.getRecordID().getName());
		    im_Record = record;
		}

		public void actionPerformed(ActionEvent e)
		{
		    // Delegates to the outer panel, which reads the table selection at the moment the item
		    // is chosen, not when the menu was built.
		    recsummarypanel.this.doTransferAttached(im_Record);
		}
	}

	public class LinkToBibAction extends iiiaction
	{
	    /**
	     * Target parent record; when it is null, doLinkToBib asks the user to pick a destination
	     * through ShowRecord.chooseRecord.
	     */
	    private WorkRec im_Record = null;
	    public LinkToBibAction()
        {
            // In single-window mode setupActions replaces this default instance with one carrying
            // the proper label before it is put in the Edit menu.
            super("Link to additional bib record", "LINK_TO_ADDITIONAL_SUBMENU");
        }

	    public LinkToBibAction(String sLabel)
	    {
		    super("Link to additional bib record", sLabel);
		}

	    public LinkToBibAction(WorkRec record)
	    {
		    // Named like the per-window transfer action, giving one submenu entry per other open
		    // record.
		    super(record.getRecordID().toString(), record.getRecordID().getName());
		    im_Record = record;
		}

		public void actionPerformed(ActionEvent e)
		{
		    recsummarypanel.this.doLinkToBib(im_Record);
		}
	}

	public class SaveAllAction extends iiiaction
    {
		{
			// Instance initializer, run right after the superclass constructor, that binds
			// Ctrl+Shift+A to this action wherever it is installed.
			putValue("AcceleratorKey", KeyStroke.getKeyStroke('A', InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		}

		public SaveAllAction()
        {
			super("Save All", "Save &All", "Save All", "Save All", "save_all_records.png");
        }

		public void actionPerformed(ActionEvent e)
        {
            // Fires a SAVE_NEWRECS record event carrying the selected row's ID; the panel saves
            // nothing itself and leaves the work to the event's listeners.
            recsummarypanel.this.fireRecordEvent(new recordevent(recsummarypanel.this,
					recordevent.SAVE_NEWRECS, recsummarypanel.this.getRecordID()));
        }
    }

    private class ModifyGroupAction extends iiiaction
    {
		public ModifyGroupAction() { super("ModifyGroup", "&Modify Group"); }
		public void actionPerformed(ActionEvent e)
		{
			// Runs the group edit over every selected row; see doModifyGroup for the watermark and
			// reselection steps.
			recsummarypanel.this.doModifyGroup();
		}
	}

	public class ExportRecordAction extends iiiaction
    {
		/**
		 * Keeps only the helper used by the last export; it is fetched again from
		 * ExportRecord.getInstance on every run.
		 */
		private ExportRecord m_ExpRec = null;
		{
			putValue("AcceleratorKey", KeyStroke.getKeyStroke('X', InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		}

		public ExportRecordAction()
		{
			super("ExportRecord", "E&xport Record", "Export", "Export Record", "export.png");
		}
		public void actionPerformed(ActionEvent e)
		{
			// The export helper comes from ExportRecord.getInstance, the same call the download
			// action uses to ask whether anything has been exported yet.
			m_ExpRec = ExportRecord.getInstance(recsummarypanel.this);
			WorkRec.Parent wrec = recsummarypanel.this.getParentRecord();
			m_ExpRec.doExport(wrec);
			// The download action exists only in the web skin, hence the null check; it becomes
			// usable as soon as at least one record has been exported.
			if(m_DownloadExportedRecords!=null)
				m_DownloadExportedRecords.setEnabled(m_ExpRec.isAnyRecordExported());
		}
	}

	public class DownloadExportedRecordsAction extends iiiaction
	{
		{
			putValue("AcceleratorKey", KeyStroke.getKeyStroke('O', InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		}

		public DownloadExportedRecordsAction()
		{
			super("DownloadExportedRecords", "D&ownload File", "Download", "Download file with exported records", "download.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			ExportRecord m_ExpRec = ExportRecord.getInstance(recsummarypanel.this);
			// The temp file is handed to the browser download only when something was exported,
			// and the action disables itself when nothing was.
			File tempFile = ExportRecord.getInstance(recsummarypanel.this).getTempFile();
			if (m_ExpRec.isAnyRecordExported())
				AppContext.getDownloadHandler().browserDownload(tempFile, "exportedRecords", "exp", "");
			this.setEnabled(m_ExpRec.isAnyRecordExported());
		}
	}

	protected class PrintMonoLabelAction extends iiiaction
	{
		protected PrintMonoLabelAction()
		{
			// Label printing without spine labels; setPrintLabelAction chooses between this action
			// and the spine-label print action.
			super("PrintLabel", "&Print Monographic Label (Label Printer)");
		}

		public void actionPerformed(ActionEvent e)
		{
			recsummarypanel.this.doPrintMonoLabel();
		}
	}

	/**
	 * Card names for the table panel; m_CurrentCard holds one of them, and most methods below
	 * compare against the same literal strings rather than these constants.
	 */
	private static final String RECORD_TABLE = "record_table";
    private static final String HOLD_TABLE = "hold_table";
    private static final String ERM_LINKS_TABLE = "erm_links_table";
    private static final String PR_TABLE = "program_reg_table";
    private static final String BLANK_PANEL = "blank_panel";

    /**
     * Card names for the button panel, one set of buttons per summary kind.
     */
    private static final String RECORD_BUTTONS = "record_buttons";
    private static final String HOLD_BUTTONS = "hold_buttons";
    private static final String ERM_LINKS_BUTTONS = "erm_links_buttons";
    private static final String PR_BUTTONS = "program_reg_buttons";

    /**
     * Submenu titles with & marking the mnemonic; removeActions removes the submenus by these same
     * texts, so a changed title must change there as well.
     */
    public static final String TRANSFER_ATTACHED_SUBMENU = "Tr&ansfer attached";
    public static final String LINK_TO_ADDITIONAL_SUBMENU = "&Link to additional bib record";
    public static final String LINK_TO_ADDITIONAL_RESOURCE = "&Link to additional resource record";

	/**
	 * Unicode left-to-right mark, the same character Entry.toString prefixes in right-to-left
	 * layouts.
	 */
	public static final char LRM = 0x200e;

	/**
	 * Set once in the static block from the default component orientation; Entry.toString reads it
	 * to order code and label.
	 */
	protected static boolean ltr = false;


    /**
     * Summary kind numbers; highlightRecordID uses the same values 1 to 3 as literals when working
     * out which model the table holds.
     */
    public static final int SUMMARYTABLE_HOLDS = 1;
    public static final int SUMMARYTABLE_ERM = 2;
    public static final int SUMMARYTABLE_PR = 3;
    /**
     * Action command bound to Escape in the constructor and matched in actionPerformed to close
     * the record.
     */
    private static final String ESCAPE_ACTION = "escape";

    private JPanel m_ComboPanel;
    /**
     * Card panels: the button panel swaps per summary kind, while the table panel swaps between
     * the scrolled table and the no-records label.
     */
    private CardPanel m_ButtonPanel;
	private CardPanel m_TablePanel;
	private PagingPanel pagingPanel;
	//utility members
	private HoldItemSummary m_HoldSummary;
    /**
     * Alternative summaries, each created on first use by its getter; creation gives them the
     * shared table and registers their controls as a button card.
     */
    private ERMLinkSummary m_ERMLinkSummary;
    private PRSummary m_PRSummary;
    /**
     * Model for ordinary record rows. repackTable also feeds it the resource-link and program
     * summaries' row vectors, so code reading m_DataModel sees those rows too.
     */
    protected sumtablemodel m_DataModel;
    //visible components
    protected BasicTable m_Table;
    protected JScrollPane m_Scrollpane;

    protected JButton m_SelectBtn;
	protected JButton m_UseBtn;
	protected JButton m_UseBibBtn;
	protected JButton m_CancelNewRecordBtn;
	protected JButton m_AddRelatedResourceBtn;
	protected JButton m_RemoveRelatedResourceBtn;
	protected JButton m_DeleteBtn;
	protected JButton m_CreateBtn;
	protected JButton m_MoveBtn;

	/**
	 * Summary type combo. This panel listens to it, and code that changes its selection
	 * programmatically removes the listener first so no combo action re-enters actionPerformed.
	 */
	private SummaryChooser m_summaryChooser;

	private static milstring m_String;

    /**
     * Set by autoSelect when no single record could be chosen automatically and row 0 was
     * highlighted instead.
     */
    protected boolean m_bInitTraverse = false;
    protected  String m_CurrentCard;
    // set once pack() has built the panel, so it is not built again
    protected  boolean m_bPacked = false;

    // this variable is used to determine whether or not the print label
    // action has been created yet
    private iiiaction m_PrintLabelActn = null;
    /**
     * Queue action for monographic labels; setupActions installs it only while spine labels are
     * off.
     */
    private iiiaction m_QueueMonoLabelActn = null;
    /**
     * One queue action per QueueNumber value, or null while spine labels are not in use.
     */
    private List queueSpiffyLabelActions = null;
    private iiiaction viewSpiffyLabelQueuesAction = null;

    private iiiaction m_QuitActn;
	private iiiaction m_ModifyGroup;
	private iiiaction m_ExportRecord;
	private iiiaction m_DownloadExportedRecords;
	private AddRelatedResourceAction addRelatedResourceAction;
	private iiiaction m_PreserveSortOrder;
    private iiiaction m_SaveAllActn;
	private iiiaction m_LinkToBib;
	private iiiaction m_TransferAttached;
	private iiiaction m_VolSortAscActn;
	private iiiaction m_VolSortDscActn;
    protected iiipopupmenu m_PopupMenu;

    private UpdateHandler updateHandler = null;

    /**
     * Digits typed into the table, collected until m_KeyTimer fires; the number is then read as a
     * 1-based row to jump to.
     */
    private String m_KeysForRow = "";//keys for row jumping
    /**
     * Created on the first key press; its ticks arrive in actionPerformed with the timer itself as
     * source.
     */
    private Timer m_KeyTimer;
    /**
     * The same 750 ms delay is written as a literal in keyPressed.
     */
    private static final int KEY_NUMBER_DELAY_IN_MILLIS = 750;

	/**
	 * False while the parent record is busy; canEnableUse and the use-bib checks in
	 * setButtonsEnabled refuse while it is false.
	 */
	private boolean m_bShowUseBtn = true;
	private boolean m_bShowQuit = true;
	/**
	 * True between setupActions and removeActions; selection and window events re-run setupActions
	 * only while it is set.
	 */
	private boolean m_bActionsSetup = false;
	/**
	 * View-only mode hides every editing button in validateSummaryButtons.
	 */
	private boolean m_bViewOnly = false;

	/**
	 * Configuration flags filled lazily from EOFactory by isHasMilBookingOn and isHasErmOn, then
	 * reused for the panel's life.
	 */
	private Boolean m_hasMilBooking, m_hasERM = null;
	protected ILSModel m_ILSModel;
	private ILSListener m_ILSListener;

	// flag to indicate there are pending changes to the parent record
	// since this object last was visible
	private boolean m_bStaleParent = false;
	/**
	 * Set when the linked record changed; initDataModel re-highlights it and clears the flag.
	 * m_bStaleParent does the same for the parent, where initDataModel reloads all rows.
	 */
	private boolean m_bStaleLink = false;

	// DCB systems get no Move button
	private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	/**
	 * Upper bound on children for one parent; doLinkToBib checks the same value 3000 before
	 * linking.
	 */
	private static final int MAXITEMINBIB = 3000;
	private static final int MAXBIBSINITEM = 500;
	// used to store relationship between item records and their holding records for move op
	private Hashtable m_hItemHldgsLinks;
	/**
	 * Lookup-location setting; when on, system-generated locations in item rows are drawn in the
	 * system colour by the string renderer.
	 */
	private boolean m_bCheckForSysLoc = EOFactory.getEOBoolean("lookup_location", false);
	/**
	 * Looked up by bean name on first use in getItemManager and cached.
	 */
	private Manager m_itemManager;
    /**
     * Copy entry of the popup; in the web skin its clipboard payload is set just before the popup
     * appears.
     */
    protected iiimenuitem m_CopyTableCell;
    // tracking last parent type so the summary type selection combo boxes can be reset only when
    // absolutely necessary.
    private RecordType m_lastParentType;

	static
	{
		// Orientation is read once per class load, so Entry.toString does not follow later changes
		// to the default orientation.
		ltr = computil.getDefaultComponentOrientation().isLeftToRight();
		m_String = milstring.getInstance();
	}

	public recsummarypanel() { this(new ILSModel()); }

	public recsummarypanel(ILSModel ilsModel)
	{
		// The model has to be stored first: setLinkType and getLinkType below both go through it.
		m_ILSModel = ilsModel;

		// Starts on the blank card until repackTable finds rows to show.
		m_CurrentCard = BLANK_PANEL;
		setLinkType(RecordType.ITEM);
		// The record model is built for the initial link type before the table, because the table
		// is created around it.
		m_DataModel = new sumtablemodel(getLinkType());
		m_SaveAllActn = new SaveAllAction();
		m_ModifyGroup = new ModifyGroupAction();
		m_ExportRecord = new ExportRecordAction();
		if(AppContext.isWebSkin())
			m_DownloadExportedRecords = new DownloadExportedRecordsAction();
		m_Table = new BasicTable(m_DataModel);
		// Paging exists only in the web skin; pagingPanel stays null otherwise, so each use of it
		// sits behind the same isWebSkin test.
		if(AppContext.isWebSkin())
		{
			m_DataModel.enablePaging();
			pagingPanel = new PagingPanel(m_DataModel);
		}
		m_Table.setRowHeightResizable(false);
        // Column 1 may not be resized by the user.
        m_Table.getColumnModel().getColumn(1).setResizable(false);
        // Booleans get check boxes, numbers the toggle-button renderer, and everything else
        // RecordStringTableCellRenderer, which greys unusable rows and colours system locations.
        m_Table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer(true));
        m_Table.setDefaultRenderer(Object.class, new RecordStringTableCellRenderer());
        m_Table.setDefaultRenderer(Number.class,new NumberRenderer());
        m_Table.setAutoCreateColumnsFromModel(true);
        m_Table.getTableHeader().setReorderingAllowed(true);
        // The row selection model is built over the data model rather than being a plain default
        // selection model.
        m_Table.setSelectionModel(new RowSelectionModel(m_DataModel));
        m_Table.setUI(new BasicTableUI());
        // Registers for window-level application events, handled in processiiievent.
        WindowUtils.addIIIEventListener(this);

        // Removes every keyboard binding from the header so keys pressed while it has focus do
        // nothing there.
        KeyStroke[] keystrokes = m_Table.getTableHeader().getRegisteredKeyStrokes();
        for (int i = 0; i < keystrokes.length; i++)
        {
            m_Table.getTableHeader().unregisterKeyboardAction(keystrokes[i]);
        }
        // Multiple rows may be selected; repackTable switches to single selection for holds and
        // back to multiple for records.
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.addKeyListener(this);
        // Double-click submission is handled by RowSelectionMouseAdapter, not by the selection
        // listener.
        m_Table.addMouseListener(new RowSelectionMouseAdapter());

	    // initPopupMenu needs m_Table to exist, so it must follow the table setup.
	    initPopupMenu();

        m_Scrollpane = new JScrollPane(m_Table);
		m_Scrollpane.setViewport(new iiipanel.SierraColorViewport(m_Table));
		m_Scrollpane.setBorder(BorderFactory.createEtchedBorder());

		m_SelectBtn = computil.getJButton("Se&lect");
		m_SelectBtn.addActionListener(this);

		m_UseBtn = computil.getJButton("&Use");
		m_UseBtn.addActionListener(this);

		m_UseBibBtn = computil.getJButton("&Use Bibliographic Record");
		m_UseBibBtn.addActionListener(this);

        m_CancelNewRecordBtn = computil.getJButton("&Cancel New Record Creation");
        m_CancelNewRecordBtn.addActionListener(this);

        // The related-resource buttons exist only with ERM on; otherwise they stay null and later
        // code checks before touching them. The remove button's listener is attached in
        // getButtonPanel.
        if(isHasErmOn()) {
            m_AddRelatedResourceBtn = computil.getJButton("&Add Related Resource");
            m_RemoveRelatedResourceBtn = computil.getJButton("&Remove Related Resource");
        }

		m_DeleteBtn = computil.getJButton("&Delete");
		m_DeleteBtn.addActionListener(this);

		m_CreateBtn = computil.getJButton("&New");
		m_CreateBtn.addActionListener(this);

    	// No Move button in DCB mode; m_MoveBtn is then null and its uses are guarded by the same
    	// flag.
    	if (!m_bIsDCB)
		{
    		m_MoveBtn = computil.getJButton("&Move");
    		m_MoveBtn.addActionListener(this);
		}

    	m_TablePanel = new CardPanel();
    	m_TablePanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

    	m_summaryChooser = new SummaryChooser();
    	if (AppContext.isWebSkin())
    	{
    		// In the web skin the combo's entries are drawn in bold.
    		m_summaryChooser.setRenderer(new DefaultListCellRenderer()
    		{
				public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus)
				{
					// Derives a bold font from the renderer's own face and size each time an entry
					// is drawn.
					Font boldFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize());
					JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value,
						index, isSelected, cellHasFocus);
					lbl.setFont(boldFont);
					return lbl;
				}
    		});
    	}
    	// The listener is attached before the entries are filled; resetAvailableSummaryTypes
    	// removes it around setData when a link type is already set.
    	m_summaryChooser.addActionListener(this);
    	resetAvailableSummaryTypes();

    	// Escape anywhere in the focused window reaches actionPerformed with the escape command
    	// and closes the record while the panel is visible.
    	this.registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    	setLayout(new BorderLayout());
    	// Syncs the combo with the model's summary type; setRecType returns early if the user
    	// lacks view rights for it.
    	setRecType(m_ILSModel.getSummaryType().getRecordType());
    	iiiimageloader.getInstance();

    	// Label actions are built only outside DCB mode; in DCB mode they stay null and
    	// setupActions and removeActions skip them.
    	if (!m_bIsDCB)
		{

			m_PrintLabelActn = setPrintLabelAction();
			queueSpiffyLabelActions = setQueueSpiffyLabelActions();
			viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();

			m_PrintLabelActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke('L', InputEvent.CTRL_MASK));
			// Queue action for the case without spine labels; setupActions installs it only when
			// spine labels are off.
			m_QueueMonoLabelActn = new iiiaction("QueueLabel", "&Queue Monographic Label To Print") {
				public void actionPerformed(ActionEvent e)
				{
					recsummarypanel.this.doQueueMonoLabel();
				}
			};

		}

    	// The volume sorts act directly on the data model, ascending or descending.
    	m_VolSortAscActn = new iiiaction("volSortAsc", "Location/Call no./Ascend &Vol. Sort") {
			public void actionPerformed(ActionEvent e)
			{
				m_DataModel.sortVol(true);
			}
    	};

    	m_VolSortDscActn = new iiiaction("volSortDsc", "Location/Call no./&Descend Vol. Sort") {
			public void actionPerformed(ActionEvent e)
			{
				m_DataModel.sortVol(false);
			}
    	};

		// Reorders the parent's links from the rows as listed, through doPreservedSortOrder.
		m_PreserveSortOrder = new iiiaction("PreserveSortOrder", "P&reserve Sort") {
			public void actionPerformed(ActionEvent e)
			{
				doPreservedSortOrder();
			}
    	};

    	m_LinkToBib = new LinkToBibAction();
    	m_TransferAttached = new TransferAttachedAction();
    	m_QuitActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png")
		{
			public void actionPerformed(ActionEvent e) { doQuit(); }
		};
    	// Alt+Q closes the record.
    	m_QuitActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke('Q', InputEvent.ALT_MASK));

	}

    /**
     * Returns the print action for the current spine-label setting, creating one only when the
     * existing action is of the wrong kind or null, so repeated calls from repackTable keep the
     * same object.
     */
    private iiiaction setPrintLabelAction()
	{
    	if(SpiffySpineUtils.usesSpiffySpine())
		{
    		// -- Add a Spiffy Label action if necessary
			if (	!(	m_PrintLabelActn instanceof PrintSpiffySpineLabelAction	)		)
				m_PrintLabelActn = new PrintSpiffySpineLabelAction(this, this);
		}
		else
		{
			if (	!(	m_PrintLabelActn instanceof PrintMonoLabelAction	)		)
				m_PrintLabelActn = new PrintMonoLabelAction();
		}

		m_PrintLabelActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke('L', InputEvent.CTRL_MASK));

		return m_PrintLabelActn;
	}
	private List setQueueSpiffyLabelActions()
	{
		// Builds one queue action per QueueNumber the first time spine labels are found on, reuses
		// that list afterwards, and drops it to null when the setting is off.
		if(!SpiffySpineUtils.usesSpiffySpine())
			queueSpiffyLabelActions = null;
		else if(queueSpiffyLabelActions == null)
		{
			queueSpiffyLabelActions = new ArrayList();

			for(int i = 0; i < QueueNumber.values().length; ++i)
			{
				queueSpiffyLabelActions.add(new QueueSpiffySpineLabelAction(this, QueueNumber.values()[i], this, this));
			}
		}

		return queueSpiffyLabelActions;
	}
	private iiiaction setViewSpiffyLabelQueuesAction()
	{
		// Same pattern for the view-queues action: null when spine labels are off, otherwise built
		// once and reused.
		if(!SpiffySpineUtils.usesSpiffySpine())
			viewSpiffyLabelQueuesAction = null;
		else if(	!(	viewSpiffyLabelQueuesAction instanceof ViewSpiffySpineQueuesAction	)	)
			viewSpiffyLabelQueuesAction = new ViewSpiffySpineQueuesAction(this);

		return viewSpiffyLabelQueuesAction;
	}
	/**
	 * Submits rows on double-click and guards against a fast double-click whose second press lands
	 * on a different row.
	 */
	private class RowSelectionMouseAdapter extends MouseAdapter
    {
        /**
         * Row, time and pending reselection from the previous press; -1 means none yet.
         */
        private int im_nLastRow = -1;
        private long im_lLastWhen = -1;
        private int im_nReselectRow = -1;

        public void mousePressed(MouseEvent e)
        {
            int tableRow = m_Table.rowAtPoint(e.getPoint());
            long when = e.getWhen();
            // On the very first press the last row and time are seeded from this press, so a lone
            // first double-click never counts as a row change.
            if (im_nLastRow < 0) im_nLastRow = tableRow;
            if (im_lLastWhen < 0) im_lLastWhen = when;

            im_nReselectRow = -1;
            if (e.getClickCount() == 2)
            {
                // Example: first press on row 3 at t=1000, second press on row 4 at t=1300 with
                // click count 2; 300 ms is within 500, so row 3 is submitted and remembered for
                // reselection on release.
                if (tableRow != im_nLastRow && when - im_lLastWhen <= 500)
                {
                    //if the click with the second button was on a different row and they managed to do a double click in less than halfway a second, submit the row of the first click so we don't submit the row under their mouse when they double-clicked so fast
                    tableRow = im_nReselectRow = im_nLastRow;
                }
                // rowAtPoint gives a row within the current page; getActualRow converts it to the
                // model row that submitRow expects.
                if (tableRow > -1) submitRow(((PaginatedTableModel)m_Table.getModel()).getActualRow(tableRow));
            }
            // Remembers this press, including any adjusted row, for the next comparison.
            im_nLastRow = tableRow;
            im_lLastWhen = when;
        }

        public void mouseReleased(MouseEvent e)
        {
            // Puts the selection back on the first-clicked row after the table has handled the
            // press, which would otherwise leave the second row selected; the bounds check covers
            // a table that changed meanwhile.
            if (im_nReselectRow > -1 && im_nReselectRow < m_Table.getRowCount()) m_Table.setRowSelectionInterval(im_nReselectRow, im_nReselectRow);
        }
    }

    /**
     * Builds the right-click menu with a Copy entry; the go-to-volume entry and the web-skin
     * clipboard copier are added by popup listeners just before the menu shows.
     */
    public void initPopupMenu()
    {
    	m_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), 0);
        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addMenuItem(m_CopyTableCell);
        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);

        // The volume entry is offered only when volume records are available.
        if (VolumeRecord.isAvailable()) {
            m_PopupMenu.addPopupMenuListener(new SummaryPopupMenuListener());
        }
        if(AppContext.isWebSkin())
        {
			m_PopupMenu.addPopupMenuListener(new rightClickCopyPopupMenuListener());
        }
    }

    /**
     * Adds a go-to-volume entry when the row under the pointer is an item attached to a volume and
     * removes it otherwise, so the menu always matches the clicked row.
     */
    private class SummaryPopupMenuListener implements PopupMenuListener {

        private iiimenuitem im_viewVolume = new iiimenuitem(m_String.getString("Go to volume"), KeyEvent.VK_H);

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Looks up the volume at the point where the popup was invoked, not at the current
            // selection.
            RecordID volumeId = getVolumeIdAt(m_PopupMenu.getPointInvokedAt());
            if (volumeId != null) {
                im_viewVolume.setText(m_String.format("Go to volume %0", volumeId));
                m_PopupMenu.addMenuItem(im_viewVolume);
            } else {
                m_PopupMenu.removeMenuItem(im_viewVolume);
            }
        }

    }

    private class rightClickCopyPopupMenuListener implements PopupMenuListener
    {
		public void popupMenuCanceled(PopupMenuEvent e) { }
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
        	Point p = m_PopupMenu.getPointInvokedAt();
        	// The value under the pointer is handed to the clipboard copier tied to the Copy
        	// entry, so choosing Copy in the web skin copies that cell.
        	Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
            AppContext.makeClipboardCopier(m_CopyTableCell, value);
        }
    }

    /**
     * Returns the volume ID of the item under the point, or null when the point is off the rows or
     * the row is not an item.
     */
    private RecordID getVolumeIdAt(Point p) {
        int row = m_Table.rowAtPoint(p);
        if (row < 0) {
          return null;
        }
        // Maps the page row to the model row before reading the ID.
        RecordID recId = getRecordID(((PaginatedTableModel) m_Table.getModel()).getActualRow(row));
        if(recId != null && recId.getRecordType() == RecordType.ITEM) {
            // Opens a read copy only to fetch the volume link and closes it straight away.
            ItemRecord itemRec = (ItemRecord) WorkRec.getRecord(recsummarypanel.this, recId, WorkRec.Op.READ);
            RecordID volumeId = itemRec.getVolumeID();
            itemRec.close();
            return volumeId;
        }
        return null;
    }

    // MAKE PANEL
    @Override
    public void pack() {

        // Builds the layout only once; later calls do nothing, so cards and panels added after the
        // first pack survive.
        if (!m_bPacked) {
            // Clears anything added before the first pack.
            removeAll();
            
            //----------------
            // CONTROL PANEL
            //----------------
            add(getControlPanel(), "North");

            //---------------------
            // PANEL TO HANDLE TABLE
            //---------------------	

            // add the table itself
            m_TablePanel.add("record_table", m_Scrollpane);

            // with a little label to show if there are no records
            JLabel label = computil.getJLabel("NO RECORDS OF THIS TYPE");
            // Shown as the blank_panel card when repackTable finds no rows.
            label.setHorizontalAlignment (javax.swing.JLabel.CENTER);

            // to a CardPanel
            m_TablePanel.add("blank_panel", label);

            // the CardPanel goes in the middle of the layout
            add(m_TablePanel, "Center");
            
            // The paging controls sit below the table only in the web skin.
            if (AppContext.isWebSkin()) {
                add(pagingPanel, "South");
                pagingPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(1, 0, 0, 1),
                        BorderFactory.createLineBorder(SierraColor.TABBED_PANEL_BORDER, 1)));
                
            }

            // set flag so component knows not to pack again:
            m_bPacked = true;
        }
    }

    /**
     * Builds the top strip: the View label and combo on the left, and the card panel of buttons on
     * the right taking the spare width (weight 1.0 against 0.0).
     */
    private JPanel getControlPanel () {
        JPanel controlPanel  = new JPanel(new GridBagLayout());
        // COMBO BOX
        milstring.getInstance();
        char mnemonic;

        // Create combo box label - when mnemonic is pressed, show dropdown list
        JLabel comboLabel = computil.getJLabelFor("Vie&w", m_summaryChooser, 2.0);
        // Alt plus the label's mnemonic opens the combo, falling back to w when the label has no
        // mnemonic.
        mnemonic = (char) comboLabel.getDisplayedMnemonic();
        KeyStroke key = KeyStroke.getKeyStroke(mnemonic != KeyEvent.VK_UNDEFINED ? mnemonic : 'w', Event.ALT_MASK);
        comboLabel.registerKeyboardAction(
                new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup opens only when it is closed, so a repeated shortcut does not toggle
                // it shut.
                if (m_summaryChooser != null && !m_summaryChooser.isPopupVisible()) {
                    m_summaryChooser.requestFocus();
                    m_summaryChooser.setPopupVisible(true);
                }
            }
        },
                key,
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        m_ComboPanel = new JPanel();
        m_ComboPanel.add(comboLabel);
        m_ComboPanel.add(m_summaryChooser);
        controlPanel.add(m_ComboPanel, new iiigbc(0,
                0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));

        // BUTTON PANEL

        // Panel that contains buttons - gets swapped depending on which type of record summary is currently
        // selected
        m_ButtonPanel = new CardPanel();

        //Button Panel for RecordSummary table
        m_ButtonPanel.add(getButtonPanel(), "record_buttons");

        controlPanel.add(m_ButtonPanel, new iiigbc(1,
                0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));

        controlPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return controlPanel;
    }

    /**
     * Lays out the record buttons right-aligned and sets their first visibility from the model:
     * Delete and Move show only when the model allows no record type to be selected, and Use only
     * when selecting a link is allowed.
     */
    protected Component getButtonPanel() {
        JPanel buttonPanel = new JPanel(new iiiflowlayout(FlowLayout.TRAILING));

        buttonPanel.add(m_CreateBtn);
        buttonPanel.add(m_DeleteBtn);
        m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
        buttonPanel.add(m_UseBtn);
        m_UseBtn.setVisible(m_ILSModel.isAllowSelectLink());
        buttonPanel.add(m_CancelNewRecordBtn);
        // Cancel New Record shows only when a bib or resource can be selected, outside course
        // reserves, and while the use-bib text is the plain Use Bib fallback.
        boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib");
        m_CancelNewRecordBtn.setVisible(bSetVisible);
        buttonPanel.add(m_UseBibBtn);
        m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
        if (!m_bIsDCB) {
            buttonPanel.add(m_MoveBtn);
            m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
        }
        buttonPanel.add(m_SelectBtn);

        // With ERM on, the related-resource buttons are shown for every link type except check-in.
        if (isHasErmOn()) {
            buttonPanel.add(m_AddRelatedResourceBtn);
            buttonPanel.add(m_RemoveRelatedResourceBtn);
            m_AddRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            m_RemoveRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            // The add action is created once; without the null check each rebuild would attach
            // another listener.
            if (addRelatedResourceAction == null) {
                addRelatedResourceAction =  new AddRelatedResourceAction(this);
                m_AddRelatedResourceBtn.addActionListener(addRelatedResourceAction);
            }
            // Removing before adding keeps exactly one registration of this panel on the remove
            // button across repeated calls.
            m_RemoveRelatedResourceBtn.removeActionListener(this);
            m_RemoveRelatedResourceBtn.addActionListener(this);
        }

        return buttonPanel;
    }

    /**
     * update the title panel for the component
     */
    protected void updateTitlePanel() {

        // set text for the title panel
        m_sierraTitleButtons.clear();  // remove current set of buttons
        // Rebuilds the title bar's button list from scratch, using the same visibility rules as
        // getButtonPanel.
        setContentTitle("Summary");

        m_sierraTitleButtons.add(new SierraTitleButtons(m_CreateBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_DeleteBtn, false));
        m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());

        m_sierraTitleButtons.add(new SierraTitleButtons(m_UseBtn, false));

        m_UseBtn.setVisible(m_ILSModel.isAllowSelectLink());
        m_sierraTitleButtons.add(new SierraTitleButtons(m_CancelNewRecordBtn, false));
        boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib");
        m_CancelNewRecordBtn.setVisible(bSetVisible);
        m_sierraTitleButtons.add(new SierraTitleButtons(m_UseBibBtn, false));
        m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
        if (!m_bIsDCB) {
            m_sierraTitleButtons.add(new SierraTitleButtons(m_MoveBtn, false));
            m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
        }
        m_sierraTitleButtons.add(new SierraTitleButtons(m_SelectBtn, false));

        if (isHasErmOn()) {
            m_sierraTitleButtons.add(new SierraTitleButtons(m_AddRelatedResourceBtn, false));
            m_sierraTitleButtons.add(new SierraTitleButtons(m_RemoveRelatedResourceBtn, false));
            m_AddRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            m_RemoveRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            if (addRelatedResourceAction == null) {
                addRelatedResourceAction = new AddRelatedResourceAction(this);
                m_AddRelatedResourceBtn.addActionListener(addRelatedResourceAction);
            }
            m_RemoveRelatedResourceBtn.removeActionListener(this);
            m_RemoveRelatedResourceBtn.addActionListener(this);
        }
    }
    
    // note the call on the superclass:
    @Override
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        // The status bar is looked up for this panel on each call.
        statusbar statusBar = statusbar.getStatusBar(this);
        
        // if the superclass declines the update, just restore the default status bar
        if (! super.updateStatusBar(bForce, bClear)) {
            // When the superclass declines the update, the bar reverts to default and nothing
            // panel-specific is shown.
            statusBar.ensureStatusBarIsDefault();
            return false;
        }

        RecordID linkRecID = null;
        // The linked record's ID is used only if the record exists; otherwise the bar is reset
        // below.
        if (getLinkedRecord() != null)  {
        	linkRecID = getLinkedRecord().getRecordID();
        }
        // Only need to set status state and mesage in certain cases
        if (linkRecID != null && RecordUtils.recordExists(linkRecID)) {
            milstring mStrings = milstring.getInstance();
            // Configure the status bar
            if (m_CurrentCard.equals("hold_table")) {
                // show hold status info if we're in the Hold card:
                String message = null;
                
                // Display hold status info only for item records, not for any other record type.
                if (linkRecID.getRecordType() == RecordType.ITEM) {
                    // Hold status text uses character code 1 as a line break; each one is replaced
                    // by a newline, so a text of A, code 1, B shows as two lines.
                    Map ht = milstdprotocol.getHoldStatus(linkRecID);
                    if (ht != null) {
                         message = (String) ht.get("holdstatus");
                        if (message != null) {
                            int index = -1;
                            while ((index = message.indexOf((char) 1)) > -1) {
                                message = message.substring(0, index) + "\n" + message.substring(index + 1);
                            }
                        }
                    }
                    // Out-of-scope items show a fixed notice instead of their hold status.
                    statusBar.setStateTray(null);
                    statusBar.setMessageTray(linkRecID.getName() + "  "
                            + (linkRecID.isWithinScope() ? (message != null ? message : "") : mStrings.getString("Outside of scope")));
                } else {
                    // For non-item records, just show the same info we would have in one of the other cards.
                    statusBar.setStateTray(null);
                    statusBar.setMessageTray(linkRecID.getName());
                }
                
            } else {
                // Outside the hold card the record name goes to the state tray and the message
                // tray holds a blank or the out-of-scope notice.
                statusBar.setStateTray(linkRecID.getName());
                if (linkRecID.isWithinScope()) {
                    statusBar.setMessageTray(" ");
                } else {
                    statusBar.setMessageTray(mStrings.getString("Outside of scope"));
                }
            } 

        } else {
            // No existing linked record: default bar with a blank state tray and no message.
            statusBar.ensureStatusBarIsDefault();
            statusBar.setStateTray(" ");
            statusBar.setMessageTray(null);
        }
        // A display-suppressed bib replaces the message tray with a red Suppressed label,
        // overriding any message set above.
        if (m_ILSModel.getParentRectype() == RecordType.BIB) {
	        	WorkRec.Parent tempRec = m_ILSModel.getParentRecord();
	        	// Records numbered 0 or below are skipped, so no suppression lookup is made for
	        	// them.
	        	if (tempRec != null && tempRec.getRecordNumber() > 0) {
		        	String sRecID = tempRec.getRecordID().toString();
		        	if (milstdprotocol.isDisplaySuppressed(sRecID)) {
		            	milstring mStrings = milstring.getInstance();
		        		JLabel suppressedMessage = new JLabel(mStrings.getString("Suppressed"));
		        		suppressedMessage.setForeground(Color.red);
		        		statusBar.setMessageTray(suppressedMessage);
		        	}
	        	}        	
        }
        // the results tray displays the result string
        String resultsString = getResultsString();
        // INFO FOR STATUS BAR
        if (isShowing() && !" ".equals(resultsString)) {
            // Tray sizes are tuned only while the panel is showing with real results text;
            // otherwise the default layout is restored.
            statusBar.setBorder(
                    BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(SierraColor.TABBED_PANEL_BORDER, 1),
                    statusBar.getDefaultBorder()));
            
            // make sure statusbar zones are in the order we use below:
            int[] trayOrder = { 0, 2, 1 };
            // Tray order and the weight array below are set together and must be changed as a
            // pair.
            statusBar.setTrayOrder(trayOrder);
            
            // horizontal position of this panel within its parent
            int tableXPosition = this.getParent().getX() + this.getLocation().x;
            
            // half the width of the table's checkbox column
            int checkboxWidth = ((JComponent)m_Table.getDefaultRenderer(Boolean.class)).getPreferredSize().width / 2;
            
            // get the usable width of the status bar inside its insets
            int statusBarWidth = statusBar.getWidth() - (statusBar.getInsets().left + statusBar.getInsets().right);
            
            // the state tray reaches to the middle of the table's checkbox column
            double stateTrayWeight = (double)(checkboxWidth + tableXPosition - statusBar.getInsets().left) / statusBarWidth;
            
            // Example: panel at x 20 in a parent at x 0, check-box column 40 wide (half is 20),
            // left inset 2 and usable width 800 give a state weight of (20+20-2)/800 = 0.0475;
            // results take 0.25 and the message tray the remaining 0.7025.
            double resultTrayWeight = 0.25;
            
            // the leftover will go to the message tray
            double messageTrayWeight = 1 - resultTrayWeight - stateTrayWeight;
            
            double[] newTrayWeights = { stateTrayWeight, messageTrayWeight, resultTrayWeight };
            statusBar.setTrayWeight(newTrayWeights);
            
        } else {
            statusBar.ensureStatusBarIsDefault();
        }
        // set result tray text
        statusBar.setResultsTray(resultsString);
        return true;
    }

    /**
     * Runs when the model's current link type changes: syncs the combo without firing it, reloads
     * rows, shows the matching table and button cards, then selects or highlights a row and
     * updates the label menu states.
     */
    private void doCurrentLinkChanged(ILSEvent e) {
        System.out.println("recsummarypanel:doCurrentLinkChanged");
        RecordType rectype = m_ILSModel.getCurrentLinkType();
        
        // Users without view rights for the new type keep the current display unchanged.
        if (!hasViewSummaryAuthorization(rectype)) {
        	return;
        }
       
        if (rectype != null) {
            // set the combo box now
            m_summaryChooser.removeActionListener(this);

            // If the type is missing from the combo and the source model allows it, the entries
            // are rebuilt and the selection tried once more; otherwise the combo keeps its old
            // choice.
            if (!m_summaryChooser.setSelectedType(rectype)) {
                ILSModel model = null;

                if (e.getSource() != null && e.getSource() instanceof ILSModel) {
                    model = (ILSModel) e.getSource();
                }

                if ((model != null) && model.isAllowReloadRecSummaryTypesOnFailure()) {
                    // this resets the choices of the combobox
                    resetAvailableSummaryTypes();
                    m_summaryChooser.setSelectedType(rectype);
                }
            }
            // turn listener back on
            m_summaryChooser.addActionListener(this);
        }

        // make sure the appropriate card is showing
        RecordID linkID = null;
        // repackTable returns the linked record's ID when it highlighted that row; it is used
        // below to highlight again after the card switch.
        if (getParentRecord() != null) {
            linkID = repackTable();
        }
        System.out.println("recsummarypanel: SHOWING " + m_CurrentCard);
        
        // Hold, resource-link and program cards all show the shared table card; only the button
        // card differs.
        if (m_CurrentCard.equals("hold_table")) {
            m_TablePanel.showCard("record_table");
            m_ButtonPanel.add(getHoldSummary().getControlPanel(), "hold_buttons");
            m_ButtonPanel.showCard("hold_buttons");
            
        } else if (m_CurrentCard.equals("erm_links_table")) {
            m_TablePanel.showCard("record_table");
            m_ButtonPanel.add(getERMLinkSummary().getControlPanel(), "erm_links_buttons");
            m_ButtonPanel.showCard("erm_links_buttons");
        
        } else if (m_CurrentCard.equals("program_reg_table")) {
            m_TablePanel.showCard("record_table");
            m_ButtonPanel.add(getPRSummary().getControlPanel(), "program_reg_buttons");
            m_ButtonPanel.showCard("program_reg_buttons");
            
        } else {
            // Record and blank cards are shown directly, and the hold controls are removed from
            // the button panel.
            m_TablePanel.showCard(m_CurrentCard);            
            if (m_HoldSummary != null) {
                m_ButtonPanel.remove(getHoldSummary().getControlPanel());
            }
            m_ButtonPanel.showCard("record_buttons");
            validateSummaryButtons();

        }
        

        if (m_CurrentCard.equals("record_table")) {
            setBounds(getBounds());
            // Highlight the linked record's row; highlightRow falls back to the first row
            // when the row isn't in the table.
            if (linkID != null) {
                int nRow = m_DataModel.getRow(linkID);
                // Highlighting is put on the event queue so it runs after the card switch and
                // layout above.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        highlightRow(nRow);
                    }
                });         
            } else {
                highlightRow();
            }
        } else if (m_CurrentCard.equals("hold_table")) {
            // In the hold card the selected hold row decides the linked record; a null SELECTED
            // event goes out first, then one with the new record, so listeners always see a
            // change.
            setLinkedRecordID(getHoldSummary().getSelectedRecord());
            fireRecordEvent(new recordevent(this, recordevent.SELECTED, (WorkRec) null));
            fireRecordEvent(new recordevent(this, recordevent.SELECTED, getLinkedRecord()));
        } else {
            // Other cards select whatever row is selected and fire SELECTED for it.
            selectRecordID();
        }
        
        // Update print and spine label related menu states.
        
        if (isShowing() && iiiactionmanager.hasManager(this)) {
            // Print and label entries are updated only when an action manager is attached; labels
            // need a selection made only of item records.
            boolean bOnlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);
            iiiactionmanager m = iiiactionmanager.getManager(this);
            m.setEnabled("PrintTable", getRowCount() > 0);
            m.setEnabled("PrintLabel", bOnlyItemRecordsSelected);
            m.enableMenu("Q&ueue Spine Labels to Print", bOnlyItemRecordsSelected);
            m.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());
            m.setEnabled("QueueLabel", bOnlyItemRecordsSelected);
        }
    }

    /**
     * Re-applies row selectability and button visibility from the model after its settings change;
     * before the first pack it does nothing.
     */
    public void repack() {
        if (m_bPacked) {
            m_DataModel.enableRowSelectable(m_ILSModel.isUseRowSelectable());
            m_DataModel.enableRowSelectSpecific(m_ILSModel.isSelectSpecific());
            m_UseBtn.setVisible(m_ILSModel.isAllowSelectRectype());
            m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
            boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib");
            m_CancelNewRecordBtn.setVisible(bSetVisible);
            if (!m_bIsDCB) {
                m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
            }
            m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
            if (m_AddRelatedResourceBtn != null) {
                // Here the related-resource buttons follow whether check-in records may be
                // selected, while validateSummaryButtons ties them to the current link type.
                m_AddRelatedResourceBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.CHECKIN));
                m_RemoveRelatedResourceBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.CHECKIN));
            }
        }
    }
    /**
    * toggles visibility of buttons for edit/view-only
    */
   private void validateSummaryButtons() {
       // View-only mode hides every editing button and disables Save All; the Select button is
       // left as it is.
       if (m_bViewOnly) {
           m_CreateBtn.setVisible(false);
           m_UseBtn.setVisible(false);
           m_UseBibBtn.setVisible(false);
           m_CancelNewRecordBtn.setVisible(false);
           if (!m_bIsDCB) {
               m_MoveBtn.setVisible(false);
           }
           m_DeleteBtn.setVisible(false);
           m_SaveAllActn.setEnabled(false);
           
           if (m_AddRelatedResourceBtn != null) {
               m_AddRelatedResourceBtn.setVisible(false);
               m_RemoveRelatedResourceBtn.setVisible(false);
           }
       } else {
           // Create follows the model's create permission for the current link type.
           m_CreateBtn.setVisible( m_ILSModel.isAllowCreateRectype(getLinkType()));
           m_UseBtn.setVisible(m_ILSModel.isAllowSelectLink());
           m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
           boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib"); 
           m_CancelNewRecordBtn.setVisible(bSetVisible);
           
           if (!m_bIsDCB) {
               m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
           }
           
           m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
           if (m_AddRelatedResourceBtn != null) {
               m_AddRelatedResourceBtn.setVisible(getLinkType() == RecordType.CHECKIN);
               m_RemoveRelatedResourceBtn.setVisible(getLinkType() == RecordType.CHECKIN);
           }
       }
   }

   public void setViewOnly (boolean bViewOnly) {
       m_bViewOnly = bViewOnly;
       validateSummaryButtons();
   }

   /**
    * Counts the model's rows across every page, not just the rows on the current page; 0 before
    * the table exists.
    */
   public int getRowCount() {
       if (m_Table != null) {
           PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
           return model.getActualRowCount();
       }
       return 0;
   }

   /**
    * Submits the record at a model row if the model marks the row selectable and it has an ID;
    * otherwise does nothing.
    */
   private void submitRow(int nRow) {
       if (!m_DataModel.isActualRowSelectable(nRow)) {
           // can't submit this row
           return;
       }
       RecordID id = getRecordID(nRow);
       if (id == null) {
           // can't submit this row
           return;
       }
       submitRecordID(id);
   }
   /**
    * Get the row that is closest to the top of the viewport,
    * even if it is only partially showing.  Calling code is
    * responsible for checking the bounds of the return value
    * to make sure it is valid.
    */	
   private int getTopRow() {
       // Finds the row at the viewport's top-left; if that row is only partly inside the view, the
       // next row is returned. Off the rows it returns 0.
       Rectangle view = m_Scrollpane.getViewport().getViewRect();
       int top = m_Table.rowAtPoint(new Point(view.x, view.y));
       if (top < 0) {
       	return 0;
       }
       if (!view.contains(m_Table.getCellRect(top, 0, true))) {
       	return top + 1;
       }
       return top;
   }	
   /**
    * Get the row that is closest to the bottom of the viewport,
    * even if it is only partially showing.  Calling code is
    * responsible for checking the bounds of the return value
    * to make sure it is valid.
    */	
   private int getBottomRow() {
       // Mirror of getTopRow at the bottom edge; past the last row it returns the last index,
       // which is -1 for an empty table.
       Rectangle view = m_Scrollpane.getViewport().getViewRect();
       int bottom = m_Table.rowAtPoint(new Point(view.x, view.y + view.height));
       if (bottom < 0) {
       	return m_Table.getRowCount() - 1;
       }
       if (!view.contains(m_Table.getCellRect(bottom, 0, true))) {
       	return bottom - 1;
       }
       return bottom;
   }
   /**
    * Get the number of rows viewable in the viewport, not including
    * the partially showing one that is just above or below the viewport.
    */	
   private int getVisibleRows() {
       // Example: top 5 and bottom 14 give 9; odd layouts can give a negative count, which
       // makeRowVisible checks.
       return getBottomRow() - getTopRow();
   }
       
   /**
    * Scrolls a model row into view: switches to its page in the web skin, then, if the cell is not
    * fully visible, places the row roughly in the middle of the viewport.
    */
   private void makeRowVisible(int row) {
       PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
       if (AppContext.isWebSkin()) {
           pagingPanel.setPage(model.getPageNumberForActualRow(row));
       }
       // Converts the model row to a row within the current page.
       int tableRow = model.getRelativeRow(row);
       // force a layout pass so the cell rectangles below are current
       m_Scrollpane.invalidate();
       // Forces a layout pass so the cell rectangles read below are current.
       m_Scrollpane.validate();
       JViewport viewport = m_Scrollpane.getViewport();
       Rectangle cell = m_Table.getCellRect(tableRow, 0, true);
       // is the cell visible?  We need to get the cell coordinates relative to 
       // the viewport to get a valid Rectangle on which to call contains
       Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
       cell.x = cellPoint.x;
       cell.y = cellPoint.y;
       // Example: with 10 visible rows, target row 25 puts row 20 at the top; target row 3 gives
       // -2, so the view goes to the very top.
       if (!viewport.getViewRect().contains(cell)) {
           // need to scroll it into view.  Try to get it to be in the middle of the current view
           int visRows = getVisibleRows();
           int topRow;
           // A negative count means the viewport could not be measured, so the target row itself
           // goes to the top.
           if (visRows < 0) {
           	topRow = tableRow;
           } else {
               topRow = tableRow - (visRows / 2);
           }
           if (topRow < 0) {
           	viewport.setViewPosition(new Point(0,0));
           } else {
				Rectangle topCell = m_Table.getCellRect(topRow, 0, true);
				Point topCellPoint = viewport.toViewCoordinates(topCell.getLocation());
				viewport.setViewPosition(topCellPoint);
           }	 
       }
   }
        

 /* Highlights a row in the table, falling back to the first row
  * when the given row is out of range.
  */
  private void highlightRow(int nRow) {
      // nRow is a model row; an out-of-range value falls back to row 0, or clears the selected
      // record when the model has no rows.
      PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
      
      int nRows = model.getActualRowCount();
      if (nRow < 0 || nRow >= nRows) {
          if (nRows <= 0) {
              selectRecordID(null); // force no selected record
              return;
          }
          nRow = 0;
      }
       int[] nSelectedRows = m_Table.getSelectedRows();
       
       makeRowVisible(nRow);
       // Reselecting is skipped when this row is already the only selection, avoiding a redundant
       // selection event.
       if (nSelectedRows.length != 1 || nSelectedRows[0] != nRow) {
       	int tableRow = model.getRelativeRow(nRow);
       	m_Table.setRowSelectionInterval(tableRow, tableRow);
       }
       // Selection then goes through selectRecordID so the linked record and buttons follow it.
       selectRecordID();
   }

	private void highlightRow()
	{
		// Deferred so it runs after pending selection changes: keeps any selection, otherwise
		// tries the linked record, otherwise row 0.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{	
					int row = m_Table.getSelectedRow();							

					//if nothing has been selected (i.e. we didn't come from auto-selecting), highlight the linked record
					if (row < 0)
					{						
						if( getLinkedRecord() != null ){ 
							RecordID linkID = getLinkedRecord().getRecordID();
							highlightRecordID( linkID );
						}
						//if nothing still selected, select first row
						if( m_Table.getSelectedRow() < 0 ){ 
							highlightRow( 0 );
						}
					}

				}
			}
		);
	}

	// accepts array of recordIDs and highlights them, if present in the summary
	public void highlightRecordIDs( RecordID[] recordIDs )
	{
		// Selects every given ID that has a row on the shown page, each as its own interval; in
		// the web skin the page is switched for each match, so the last match's page stays in
		// view.
		m_Table.clearSelection();
		for( int i = 0; i < recordIDs.length; i++ )
		{
			int nRow = m_DataModel.getRow( recordIDs[i] );
			int tableRow = m_DataModel.getRelativeRow(nRow);
			// skip records whose row is not in the table
			if( tableRow < 0 || tableRow >=  m_Table.getRowCount()) continue;
			if (AppContext.isWebSkin())
			{
				pagingPanel.setPage(m_DataModel.getPageNumberForActualRow(nRow));
			}
			m_Table.addRowSelectionInterval( tableRow, tableRow );
		}
	}

	// just highlight the given record
	public void highlightRecordID( RecordID id )
	{
		// Works out which summary's model the table holds by comparing models, then asks that
		// summary for the ID's row; the record model is the default.
		TableModel tm = m_Table.getModel();
		int summaryType = 0;
		if (m_HoldSummary != null && m_HoldSummary.getModel().equals(tm))
			summaryType = 1;
		if (m_ERMLinkSummary != null && m_ERMLinkSummary.getModel().equals(tm))
			summaryType = 2;
		if (m_PRSummary != null && m_PRSummary.getDataModel().equals(tm))
			summaryType = 3;

		int nRow = -1;
		switch (summaryType)
		{
			case 1:
				nRow = m_HoldSummary.findRecord( id );
				break;
			case 2:
				nRow = m_ERMLinkSummary.getRow( id );
				break;
			case 3:
				nRow = m_PRSummary.getRow( id );
				break;
			default:
				nRow = m_DataModel.getRow( id );
				break;
		}
		
		// An ID with a negative record number and no row is ignored; a non-negative one with no
		// row still clears the selection below.
		if( (id.getRecordNumber() < 0) &&  (nRow < 0) )
		{
			return;
		}

		// If the current selection is already exactly this record, nothing changes, so no
		// selection event fires.
		if (m_Table.getSelectedRow() >= 0)
		{
			RecordID[] selectedIDs;
			switch (summaryType)
			{
				case 1:
					selectedIDs = new RecordID[1];
					selectedIDs[0] = m_HoldSummary.getRecordAt(m_Table.getSelectedRow());
					break;
				case 2:
					selectedIDs = new RecordID[1];
					selectedIDs[0] = m_ERMLinkSummary.getRecordIDAt(m_Table.getSelectedRow());
					break;
				case 3:
					selectedIDs = new RecordID[1];
					selectedIDs[0] = m_PRSummary.getRecordIDAt(m_Table.getSelectedRow());
					break;
				default:
					{
					int[] selectedRows =m_Table.getSelectedRows();
					selectedIDs = m_DataModel.getRecordIDs(selectedRows);
					break;
					}
			}
			if (selectedIDs.length == 1 && selectedIDs[0].equals(id))
			{
				return;
			}
		}

		m_Table.clearSelection();

		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		// A row on another page switches the page first; the bounds check drops rows that do not
		// map onto the shown page.
		int tableRow = model.getRelativeRow(nRow);
		if (AppContext.isWebSkin())
		{
			pagingPanel.setPage(model.getPageNumberForActualRow(nRow));
		}

		if (tableRow >= 0 && tableRow < m_Table.getRowCount())
			m_Table.addRowSelectionInterval(tableRow, tableRow);
	}


	/**
     * hasNextSummaryRecord -- tells you whether there's a possible record to select
	 * @return true if there's a record to next select.  The definition of this is that there
	 * is another in-scope record after the selected one in the summary.  The current record may
	 * be in-scope, but one after it must also be in scope.
     **/
	public boolean hasNextSummaryRecord( )
	{
		// Scans forward from the selected row for a row inside the account unit, returning false
		// at the first row without an ID; a one-row table or no selection gives false.
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();

		if (nRows == 1 || nRow < 0)
			return false;
		
		while (++nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
				return true;
		}

		return false;
	}

	/**
	 * submitNextSummaryRecord -- go to next in-scope record in this summary (following in the
	 * list).  If no one is selected, we'll just select the first in-scope record.
	 * @return true if an in-scope record was selected.
	 */
	public boolean submitNextSummaryRecord( )
	{
		// Same scan as hasNextSummaryRecord but highlights the first match; with no selection the
		// scan starts at row 0.
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();
		
		while (++nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
			{
				highlightRow( nRow );
				return true;
			}
		}

		return false;
	}

	/**
	 * hasPrevSummaryRecord -- tells you whether there's a possible record to select
	 * @return true if there's a record to previous select.  The definition of this is that there
	 * is another in-scope record before this one in the summary.  The current record may
	 * be in-scope, but one before it must also be in scope.
	 */
	public boolean hasPrevSummaryRecord( )
	{
		// Backward scan; only a one-row table is refused up front, and with no selection the loop
		// starts below zero and ends at once with false.
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();

		if (nRows == 1)
			return false;
		
		while (--nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
				return true;
		}

		return false;
	}

	/**
	 * submitPrevSummaryRecord -- go to previous in-scope record in this summary (before in the
	 * list).
	 * @return true if an in-scope record was selected.
	 */
	public boolean submitPrevSummaryRecord( )
	{
		// Backward version of submitNextSummaryRecord; rows outside the account unit are skipped.
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();
		
		while (--nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
			{
				highlightRow( nRow );
				return true;
			}
		}

		return false;
	}

	/**
	 * fireAutoSelectEvents
	 * Automatically select this record, if appropriate.  Tests for multiple
	 * records (eg. call numbers), and no records.
	 * If there is one record then we select that one.
	 *
	 * Note: for checkin cards, when the DEFAULT_TO_CHECKIN_CARD_TAB option is on,
	 * only current cards are considered.
	 *
	 * @return true if we got the record, false otherwise
	 */
	private boolean fireAutoSelectEvents()
	{
		// Forces a reload first so the decision uses current rows rather than what the table last
		// showed.
		initDataModel(true);

		// A status column index above 0 means the check-in model has a status column; only then
		// are card statuses compared.
		int nStatus = m_DataModel.getCheckinStatusColumn();
		if (getLinkType() == RecordType.CHECKIN && nStatus > 0)
		{
			RecordID id = null;
			loginOptions opts = optionscache.getInstance();
			boolean default_to_checkin_card_tab =
				opts.getBooleanValue(OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB, true);

			// Example: three usable cards of which one is current: with the option on, the other
			// two are skipped and the current card is submitted; with it off, the second usable
			// card makes the method return false.
			for (int i = 0; i < m_DataModel.getVector().size(); i++)
			{
				if (m_DataModel.rowIsWithinAcctUnit( i ) && m_DataModel.rowIsWithinScope( i ))
				{
					String sStatus = (String) m_DataModel.getActualValueAt( i, nStatus);
					if (default_to_checkin_card_tab && sStatus.compareTo(milserconst.CARD_STATUS_CURRENT_STR) != 0)
						continue;
					// A second qualifying row means there is no single choice, so nothing is
					// selected.
					if (id != null)
						return false;
					id = m_DataModel.getRecordID( i );

					// in claims mode the first matching card is taken
					if (id != null && m_ILSModel.getDefaultProgramMode().equals("milclaim"))
					{
						// In claims mode the loop stops at the first match, so later cards cannot
						// cancel it.
						break;
					}
				}
			}
			if (id != null)
			{
				submitRecordID(id);
				return true;
			}
			return false;
		}
		else
		{
			// stop looking if we find another record, within scope
			RecordID id = null;

			// Other types: exactly one usable in-scope row is submitted; none or several give
			// false.
			for (int i = 0; i < m_DataModel.getVector().size(); i++)
			{
				if (m_DataModel.rowIsWithinAcctUnit( i ) && m_DataModel.rowIsWithinScope( i ))
				{
					if (id != null)
						return false;
					id = m_DataModel.getRecordID( i );
				}
			}

			if (id != null)
			{
				submitRecordID(id);
				return true;
			}
			return false;
		}
	}

	public void setModel( ILSModel ilsModel )
	{
		// The listener is detached from the old model before switching, so the old model's events
		// no longer reach this panel.
		if (ilsModel != null)
		{
			if (m_ILSListener != null)
				m_ILSModel.removeILSListener(m_ILSListener);
		}

		m_ILSModel = ilsModel;
		if (m_ILSListener == null)
		{
			// One listener is created for the panel's life and moved from model to model; each
			// model event id it handles is routed to one handler, and other ids are ignored.
			m_ILSListener = new ILSListener()
			{
				public void ILSAction( ILSEvent e )
				{
					switch (e.getId())
					{
						case 10:

							doParentRecordChanged();
							break;

						case 31:

							doCurrentLinkChanged( e );
							break;
						case 11:

							doParentRecordDataChanged();
							break;
						case 20:

							doChildRecordChanged();
							break;
						case 21:

							doChildRecordDataChanged(e);
							break;
						default:
							break;
					}
				}
			};
		}
		m_ILSModel.addILSListener(m_ILSListener);
		// Summaries already created follow the new model; ones created later get it in their
		// create methods.
		if (m_HoldSummary != null)
			m_HoldSummary.setModel( m_ILSModel );
		
		if (m_ERMLinkSummary != null)
			m_ERMLinkSummary.setModel( m_ILSModel );
		
		if (m_PRSummary != null)
			m_PRSummary.setModel( m_ILSModel );

		if (addRelatedResourceAction != null) {
			addRelatedResourceAction.setModel( m_ILSModel );
		}

		// Both flags are set so the next initDataModel reloads everything for the new model; the
		// call below does it now if the summary tab is in view.
		m_bStaleParent = true;
		m_bStaleLink = true;
		initDataModel();
	}


	// the way the link is set.  First the record is gotten, then
	// it is set.

	/**
	 *  Set the linked record for the specified id.  New records have
	 *  temporary record-ids, so they are looked up among the parent's
	 *  new links instead of being read.
	 *
	 */
	private void setLinkedRecordID( RecordID id )
	{
		// Null clears the linked record.
		if( id == null ){ 
			setLinkedRecord( null );
			return;
		}

		// The resource-link card never sets a linked record here; any ID clears it.
		if (m_CurrentCard.equals("erm_links_table"))
		{
			setLinkedRecord( null );
			return;
		}

        System.out.println("recsummarypanel: setLinkedRecordID " + id );
	
		// in the case in which the record hasn't changed, don't fire an event
        if( !isSameRecord( getLinkedRecord(), id ) ){ 

            // New records exist only among the parent's unsaved links, so they are found there
            // instead of being read; an ID with no matching new link leaves the linked record
            // unchanged.
            if( RecordUtils.isNewRecord( id ) )
            {
				RecordLink[] newLinks = LinkUtils.getNewLinks(getParentRecord());
				int len = newLinks.length;
				for (int i=0; i<len; i++)
				{
					if (id.equals(newLinks[i].getRecordID()))
					{
						setLinkedRecord( (WorkRec.Child) newLinks[i].getRecord() );
						return;
					}
				}
			}
			else
			{
				// Prefers the model's in-use copy so edits open elsewhere are shared, and reads a
				// fresh copy otherwise; either way the record is loaded before it is set.
				WorkRec rec = m_ILSModel.getRecordInUse( id );

				// the record in use may not be a WorkRec.Child; in that case
				// read the record instead of casting it
				WorkRec.Child lrec =  rec instanceof WorkRec.Child ? (WorkRec.Child)rec :
													(WorkRec.Child)WorkRec.getRecord( this, id, RecordOp.READ);

				(lrec).load();
				setLinkedRecord( lrec );
			}
		}
	}



	// pass the record to the model only if it differs from the current linked record
	public void setLinkedRecord( WorkRec.Child linkedRec )
	{

		// Skips the model update for the same record ID, avoiding a redundant change; two nulls
		// count as different, so a null is passed to the model each time.
		boolean isSame = isSameRecord( getLinkedRecord(), linkedRec );

		if( !isSame )
			m_ILSModel.setLinkedRecord( linkedRec );
	}

	/*
	 * Reload the hold summary, or reload the record summary when a volume record changed.
	 */
	private void doChildRecordDataChanged(ILSEvent e)
	{
		System.out.println("recsummarypanel:doChildRecordDataChanged");

		// Hold rows are reloaded for any child data change; in the record card only a volume
		// change flags a reload, and only outside DCB mode.
		if (m_CurrentCard.equals("hold_table"))
		{
			reloadHoldSummary();
		}

		if (!m_bIsDCB && m_CurrentCard.equals("record_table") )
		{
			if (e.getRecord() != null && e.getRecord().getRecordType() == RecordType.VOLUME)
				reloadSummary();
		}

	}

	private void doChildRecordChanged()
	{
		// A changed child makes the link stale, drops the old linked record's cached row and
		// reloads if the summary is in view.
		System.out.println("recsummarypanel:doChildRecordChanged");

		m_bStaleLink = true;
		clearRecordCache( getLinkedRecord() );
		initDataModel();
	}

	private void doParentRecordDataChanged()
	{
		System.out.println("recsummarypanel:doParentRecordDataChanged");
		// Only marks the parent stale; the reload waits for the next initDataModel.
		m_bStaleParent = true;
	}

	private void doParentRecordChanged()
	{
		System.out.println("recsummarypanel:doParentRecordChanged");

		// Rebuilds the combo only when the parent's type differs from last time, and disables the
		// use buttons while the parent is busy.
		if (getParentRecord() != null)
		{
			resetAvailableSummaryTypes(getParentRecord().getRecordType());

			// disable "use bib" if the bib is busy
			m_bShowUseBtn = getParentRecord().getStatusType() != RecordStatus.BUSY;
		}

		// Clears any column sort before the forced reload, so a new parent starts unsorted.
		m_DataModel.setSortedColumn(-1);

		m_bStaleParent = true;
		initDataModel(true);
	}

	// causes a passive selection, usually when navigating in to a different
	// screen, as if by pressing the 'submit' button.
	public boolean autoSelect()
	{
		// An empty table is loaded first so auto-selection has rows to look at.
		if (getRowCount() == 0)
		{
			// nothing loaded yet, repack the table first
			repackTable();
		}

		if (fireAutoSelectEvents())
			return true;

		// No single record could be auto-selected: mark the initial traverse
		// and highlight the first row instead.
		m_bInitTraverse = true;

		// Falls back to highlighting row 0, which selects it and fires SELECTED.
		highlightRow( 0 );
		return false;
	}

	public RecordType getLinkType()
	{
		// The link type lives in the model's summary type, not in this panel, so two panels
		// sharing a model share it.
		return m_ILSModel.getSummaryType().getRecordType();
	}

	public void setLinkType(RecordType rectype)
	{
		m_ILSModel.setCurrentLinkType(rectype);
	}


	public void submitRecordID( RecordID id )
	{
		// Resource-side types (resource orders, holdings and resources) open in a separate record
		// dialog with orders and check-ins defaulting to the edit tab, instead of becoming the
		// linked record.
		RecordType linkType = m_ILSModel.getCurrentLinkType();
		if (linkType == RecordType.ERM_ORDER || linkType == RecordType.ERM_HOLDING || linkType == RecordType.ERM)
		{
			if (id != null)
			{
				WorkRec rec = WorkRec.getRecord(this,id, RecordOp.READ);
				ShowRecord sr = new ShowRecord();
				ILSModel model = sr.getILSModel();
				model.setDefaultTab(RecordType.ORDER, tabpanel.EDIT_RECORD);
				model.setDefaultTab(RecordType.CHECKIN, tabpanel.EDIT_RECORD);
				sr.showDialog(this,rec);
				rec.close();
			}
		}
		else if (m_ILSModel.getParentRecord().getRecordID().getRecordType().equals(RecordType.ERM)
			&& SoftLink.isSoftLinkedToParent(id, m_ILSModel))
		{
			// Records soft-linked to a resource parent open the same kind of dialog.
			if (id != null)
			{
				WorkRec rec = WorkRec.getRecord(this,id, RecordOp.READ);
				ShowRecord sr = new ShowRecord();
				ILSModel model = sr.getILSModel();
				model.setDefaultTab(RecordType.ORDER, tabpanel.EDIT_RECORD);
				model.setDefaultTab(RecordType.CHECKIN, tabpanel.EDIT_RECORD);
				sr.showDialog(this,rec);
				rec.close();
			}
		}
		else
		{
			// Ordinary links must be inside the account unit; the record is then linked,
			// reselected and a SUBMIT event fired with it.
			if (id != null && id.isWithinAcctUnit())
			{
				setLinkedRecordID( id );
				selectRecord( getLinkedRecord() );
				fireRecordEvent( new recordevent( this,recordevent.SUBMIT,getLinkedRecord() ) );
			}
		}

	}

	public void submitRecordID( RecordID id, Vector topics )
	{
		// Topic-carrying variant: selects the ID and sends the topics with SUBMIT; it never opens
		// a dialog.
		if (id != null && id.isWithinAcctUnit())
		{

			selectRecordID( id );
			fireRecordEvent( new recordevent( this,recordevent.SUBMIT,id,topics ) );
		}
	}



	int getNumSelectedRows()
	{
		// Counts the selected rows of the table as shown.
		int[] rows = m_Table.getSelectedRows();
		return rows.length;
	}

	/**
	 * Add is enabled for one selected row whose linked check-in record has no resource soft link,
	 * Remove for one row that has one; other record types count as having none.
	 */
	public void enableRelatedResourceBtns() {
		int selRowCnt = getNumSelectedRows();
		boolean hasSoftLink = false;
		WorkRec rec = getLinkedRecord();
		if (rec instanceof CheckinRecord) {
			hasSoftLink = SoftLink.getLinkIDs(rec, RecordType.ERM).size()>0;
		}
		m_AddRelatedResourceBtn.setEnabled(!hasSoftLink && selRowCnt == 1);
		m_RemoveRelatedResourceBtn.setEnabled(hasSoftLink && selRowCnt == 1);
	}

	// enable the buttons according to the selection and permissions
	private void setButtonsEnabled(boolean bEnabled)
	{
		// Central enable logic for the summary buttons and group actions, driven by the selected
		// record's type (or the combo's when nothing is selected), unsaved links on the parent and
		// the user's rights; bEnabled false disables nearly everything.
		user theUser = user.getCurrentUser();
		boolean bAcctUnit = true;

		RecordID id = getRecordID();
		RecordType rectype = m_summaryChooser.getSelectedType();
		// bAcctUnit is false with no selection or when any selected row is not usable.
		if (id == null) bAcctUnit = false;
		else if (m_DataModel.anyNotUsable(m_Table.getSelectedRows())) bAcctUnit = false;
		// The selected record's own type wins over the combo's choice, which matters in the
		// all-records view.
		if (id != null) rectype = id.getRecordType();

		boolean bNotAllRecs = getLinkType() != RecordType.ALL;
		boolean bNewRecs = false;

		if (getParentRecord() != null)
		{
			// Any unsaved link on the parent blocks Move and lets Save All be enabled.
			bNewRecs = LinkUtils.getNewLinks(getParentRecord()).length > 0;
		}

		boolean bNewOrderInProgress = false;
		if (getParentRecord() != null)
		{
			// An unsaved order on the parent sends order rows into a separate branch below that
			// forbids creating another.
			RecordLink[] newOrders = LinkUtils.getNewLinks(getParentRecord(), RecordType.ORDER);
			if (newOrders.length > 0)
			{
				bNewOrderInProgress = true;
			}
		}

		updateCreateButtonText(rectype);

		m_summaryChooser.setEnabled(bEnabled && getParentRecord() != null);

		updateUseButton(rectype);
		m_UseBtn.setEnabled(bEnabled && canEnableUse(rectype));
		if (m_AddRelatedResourceBtn != null) enableRelatedResourceBtns();
		computil.changeJButton(m_UseBibBtn, getUseBibBtnText());

		/*
		 See if this summary really will allow you to use a bib on the parent
		*/
		boolean useERMEnabled = (bEnabled && m_bShowUseBtn
			&& m_ILSModel.isAllowSelectRectype(RecordType.ERM)
			&& getParentRecordType() == RecordType.ERM);

		// Use-resource applies only to a resource parent with resource selection allowed; use-bib
		// is considered only when that is not the case.
		boolean useBibEnabled = false;
		if (!useERMEnabled)
			useBibEnabled = (bEnabled && m_bShowUseBtn
				&& m_ILSModel.isAllowSelectRectype(RecordType.BIB));


	  WorkRec.Parent parent = m_ILSModel.getParentRecord();

		/*
		Disable "use bib" when no record of the wanted rectype is attached
		to the parent.
		*/
		if (useBibEnabled
			&& m_ILSModel.getDisableUseBibOnAllSumWhenRecTypeNotAttachedToBibRecType() != null)
		{
			// If the model names a record type that must be attached, use-bib needs at least one
			// link of that type; a non-standard type counts as zero links.
			RecordType wantedRecType = m_ILSModel.getDisableUseBibOnAllSumWhenRecTypeNotAttachedToBibRecType();

			int nbrAttachedLinks = 0;

			if (parent != null)
			{
				if (RecordType.isStandard(wantedRecType))
				{
					nbrAttachedLinks = LinkUtils.getLinkCount(parent, wantedRecType);
				}
			}

			useBibEnabled = nbrAttachedLinks > 0;
		}


		/*
		See if we have to look and see if we should disable based on the number
		of items that are attached.
		*/
		if (useBibEnabled
			&& parent != null
			&& m_ILSModel.getDisableUseBibButtonWhenOnlyOneLinkRecType()
				== RecordType.ITEM
			&& m_UseBibBtn.isVisible())
		{
			// With the only-one-item rule set to items, use-bib needs at least two attached items
			// while the button is visible; one attached item disables it.
			int nbrAttachedLinks
				= LinkUtils.getLinkCount(parent, RecordType.ITEM);
			useBibEnabled = nbrAttachedLinks > 1;
		}


		m_UseBibBtn.setEnabled(useBibEnabled || useERMEnabled);
		m_CancelNewRecordBtn.setEnabled((useBibEnabled || useERMEnabled) && m_CancelNewRecordBtn.isVisible());

		if (!m_bIsDCB)
		{
			RecordType selectedType = m_summaryChooser.getSelectedType();
			// Move needs more than one row, no unsaved links, a usable selection, a specific type
			// rather than all records, and authorization 152.
			m_MoveBtn.setEnabled(bEnabled && !bNewRecs && bAcctUnit &&
								theUser.hasAuthorization(152) && selectedType != RecordType.ALL &&
								getRowCount() > 1);
		}

		// Group modify needs edit rights for the type, a selection and a non-program parent; the
		// null-type branch below disables it again.
		m_ModifyGroup.setEnabled(bEnabled && rectype != null && pwrec.canEditRectype(rectype) &&
								getRowCount() > 0 && !isProgramParent() && m_Table.getSelectedRowCount() > 0);


		// Export needs authorization 273; download also needs something already exported.
		boolean enableExport = bEnabled && user.getCurrentUser().hasAuthorization( 273 );

		m_ExportRecord.setEnabled( enableExport );

		if (AppContext.isWebSkin()) {
			m_DownloadExportedRecords.setEnabled( enableExport && ExportRecord.getInstance( this ).isAnyRecordExported() );
		}

		// No selection and no chosen type: Select and Delete are off, and Create is judged by the
		// current link type.
		if (rectype == null)
		{
			m_SelectBtn.setEnabled(false);
			m_DeleteBtn.setEnabled(false);

			m_CreateBtn.setEnabled(bEnabled &&
							bNotAllRecs &&
							pwrec.canCreateRectype(getLinkType()) &&
							m_ILSModel.isAllowCreateRectype(getLinkType()));

			m_SaveAllActn.setEnabled(bEnabled && bNewRecs);
			m_ModifyGroup.setEnabled(false);
		}
		else if (rectype == RecordType.ORDER && bNewOrderInProgress)
		{
			// Selecting needs view rights for the type and a usable selection.
			m_SelectBtn.setEnabled(bEnabled && bAcctUnit & pwrec.canViewRectype(rectype));

			// Must set this in every branch of the if/else, so that no stale value
			// set elsewhere remains
			m_CreateBtn.setEnabled(false);

			m_DeleteBtn.setEnabled(bEnabled &&
							bAcctUnit &&
							pwrec.canDeleteRectype(rectype) &&
							m_ILSModel.isAllowDeleteRectype(getLinkType()));

			m_SaveAllActn.setEnabled((bEnabled && bNewRecs));
		}
		else
		{
			m_SelectBtn.setEnabled(bEnabled && bAcctUnit & pwrec.canViewRectype(rectype));

			// Create needs a parent and a specific link type; the label was updated above to name
			// the type.
			m_CreateBtn.setEnabled(getParentRecord() != null &&
								bEnabled && bNotAllRecs && pwrec.canCreateRectype(rectype) &&
								m_ILSModel.isAllowCreateRectype(getLinkType()));

			m_DeleteBtn.setEnabled(bEnabled && bAcctUnit &&
							pwrec.canDeleteRectype(rectype) &&
							m_ILSModel.isAllowDeleteRectype(getLinkType()));

			m_SaveAllActn.setEnabled(bEnabled && bNewRecs);
		}
	}

	private void updateCreateButtonText(RecordType rectype)
	{
		// Formats the type's title into the Attach New label for the Create button.
		String display = rectype != null ? rectype.getTitleDisplay() : null;
		String label = milstring.getInstance().format("Attach &New %0", display);
		computil.changeJButton(m_CreateBtn, label);
	}

    public void selectRecordID( RecordID id )
	{
		// Sets the linked record, recomputes the buttons, then announces the selection; null
		// clears the linked record and fires SELECTED with null.
		setLinkedRecordID( id );
		setButtonsEnabled(true);
		fireRecordEvent( new recordevent( this,recordevent.SELECTED,getLinkedRecord() ) );
	}


	protected WorkRec getRecord(int row)
	{
		return getRecord(row, RecordOp.READ);
	}

	/**
	 * Returns a record for a model row of the current card: in the record card a stored record
	 * object is cloned and a stored ID opened with op; hold and program cards open by ID; other
	 * cards give null.
	 */
	protected WorkRec getRecord(int row, RecordOp op)
	{
		WorkRec rec = null;

		if (m_CurrentCard.equals("record_table"))
		{
			// Rows are read from the sorted vector, so row numbers follow the current sort.
			List records = m_DataModel.getSortedVector();
			if (row >= 0 && row < m_DataModel.getActualRowCount())
			{
				Object o = records.get(row);
				if (o instanceof WorkRec)
					rec = RecordUtils.cloneRecord((WorkRec)o, this);
				else if (o instanceof RecordID)
					rec = WorkRec.getRecord(this, (RecordID)o, op);
				else
					System.err.println("getRecord(): unknown object " + o);
			}
		}
		else if (m_CurrentCard.equals("hold_table")
			|| m_CurrentCard.equals("program_reg_table"))
		{
			RecordID id = getRecordID(row);
			if (id != null)
				rec = WorkRec.getRecord(this, id, op);
			else
				System.err.println("getRecord(): no recid at " + row);
		}
		else
		{
			System.err.println("getRecord(): unknown card " + m_CurrentCard);
		}
		return rec;
	}

    private ERMRecord getERMRecord() {
        WorkRec.Parent rec = getParentRecord();
        if ( rec instanceof ERMRecord )
            return ( ERMRecord )rec;
        return null;
    }
    private ProgramRecord getProgramRecord() {
        WorkRec.Parent rec = getParentRecord();
        if ( rec instanceof ProgramRecord )
            return ( ProgramRecord )rec;
        return null;
    }

    private WorkRec.Parent getParentRecord() {
        return m_ILSModel.getParentRecord();
    }
    private RecordType getParentRecordType() {
        WorkRec parent = getParentRecord();
        return ( parent != null ) ? parent.getRecordType() : null;
    }

    private WorkRec.Child getLinkedRecord() {
        return m_ILSModel.getLinkedRecord();
    }

    public ILSModel getILSModel() {
        return m_ILSModel;
    }

    /**
     * ID of the first selected table row, or null with no selection.
     */
    protected RecordID getRecordID() {
        int nRow = m_Table.getSelectedRow();
        return getRecordID( nRow );
    }

    public void selectRecordID() {
        selectRecordID( getRecordID() );
    }

    public void selectRecord( WorkRec rec ) {
        fireRecordEvent( new recordevent(this, recordevent.SELECTED, rec) );
    }

    private RecordID[] getAllRecordsIDs() {
        int [] allRows = new int [ getRowCount() ];
        for ( int i = 1; i < getRowCount(); i++ )
            allRows[ i ] = i;
        if (m_PRSummary != null) {
            return m_PRSummary.getDataModel().getRecordIDs( allRows );
        } else {
            return m_DataModel.getRecordIDs( allRows );
        }

    }

    /**
     * Sets the Use button's label from the select mode: Add for add and multi-add, Book for items
     * in booking mode, Use otherwise; multi-add looks up the type title with (s) appended in the
     * string table.
     */
    private void updateUseButton( RecordType rectype ) {

        String sFormat = "&Use Selected %0";

        // Without a type, the selected record's type is tried.
        if ( rectype == null ) {
            RecordID id = getRecordID();
            if ( id != null )
                rectype = id.getRecordType();
        }
        String sRectype = ( rectype != null ) ? rectype.getTitleDisplay() : "";

        if ( m_ILSModel.isAllowSelectRectype( rectype ) ) {
            ILSModel.SelectMode selectMode =
                m_ILSModel.getCurrentSelectMode();
            if ( selectMode == ILSModel.SELECT_MODE_ADD ) {
                sFormat = "&Add Selected %0";
            } else if (selectMode == ILSModel.SELECT_MODE_MULTIADD ) {
                sFormat = "&Add Selected %0";
                if ( rectype != null) {
                    sRectype = milstring.getInstance().getString( sRectype + "(s)" );
                }
            } else if ( ( selectMode == ILSModel.SELECT_MODE_BOOK )
                        && ( rectype == RecordType.ITEM ) ) {
                // only items support booking
                sFormat = "&Book Selected %0";
            }
        }
        computil.changeJButton( m_UseBtn, sFormat, new Object[]{ sRectype } );
    }

    /**
     * Use needs the use button allowed, rows present and a selection; each selected row must then
     * pass the per-type rules below.
     */
    private boolean canEnableUse( RecordType rectype ) {
        // use-button view specific preference
        if ( !m_bShowUseBtn )
            return false;

        if ( getRowCount() <= 0 )
            return false;

        int [] selectedRows = m_Table.getSelectedRows();
        if ( ( selectedRows == null ) || ( selectedRows.length <= 0 ) )
            return false;

        // Mixed or unknown types: every selected row needs an ID inside the account unit and a
        // type the model allows selecting.
        if ( ( rectype == null ) || ( rectype == RecordType.ALL ) ) {
            // if any of the selected rectypes is not supported
            // for the select mode, bail as well.
            for ( int i = 0; i < selectedRows.length; i++ ) {
                RecordID recID = getRecordID( selectedRows[ i ] );
                if ( ( recID == null ) ||
                     ( recID.isWithinAcctUnit() != true ) ||
                     ( m_ILSModel.isAllowSelectRectype( recID.getRecordType() ) == false ) )
                    return false;
            }
            return true;
        }
        if ( m_ILSModel.isAllowSelectRectype( rectype ) == false )
            return false;
        // selected order and check-in records must already exist
        // and be within the accounting unit
        if ( ( rectype == RecordType.ORDER ) ||
             ( rectype == RecordType.CHECKIN ) ) {
            // Selected order and check-in rows must also exist already, so new ones are refused.
            for ( int i = 0; i < selectedRows.length; i++ ) {
                RecordID recID = getRecordID( selectedRows[ i ] );
                if ( ( recID == null ) ||
                     ( recID.isWithinAcctUnit() != true ) ||
                     ( recID.isNew() ) )
                    return false;
            }
        }
        return true;
    }

    /**
     * Single-record modes use the first selected row; multi-add fires one USE event carrying every
     * selected ID with a null record.
     */
    private void useSelectedRecord() {
        ILSModel.SelectMode selectMode = m_ILSModel.getCurrentSelectMode();
        if (selectMode == ILSModel.SELECT_MODE_ADD
            || selectMode == ILSModel.SELECT_MODE_USE
            || selectMode == ILSModel.SELECT_MODE_BOOK ) {
            useRecordID( getRecordID() );
        }
        else if ( selectMode == ILSModel.SELECT_MODE_MULTIADD ) {
            int[] selectedRows = m_Table.getSelectedRows();
            if (selectedRows.length == 0) return;
            Vector v = new Vector(selectedRows.length);
            for ( int i = 0; i < selectedRows.length; i++ ) {
                v.add( getRecordID( selectedRows[ i ] ) );
            }
            fireRecordEvent( new recordevent(
                                 this, recordevent.USE,
                                 ( WorkRec )null, v ) );
        }

    }

    /**
     * Selects the ID first so the linked record is set before USE is fired with the extra data.
     */
    public void useRecordID( RecordID id, Vector v  ) {
        if ((id != null)
            && (id.isWithinAcctUnit())) {
            selectRecordID( id );
            fireRecordEvent( new recordevent(
                                 this, recordevent.USE, id, v ) );
        }
    }
    /**
     * Unlike the vector form, sets the linked record directly and fires USE with the record
     * object.
     */
    public void useRecordID( RecordID id ) {
        if ((id != null)
            && (id.isWithinAcctUnit())) {
            setLinkedRecordID( id );
            selectRecord( getLinkedRecord() );
            fireRecordEvent( new recordevent(
                                 this, recordevent.USE,
                                 getLinkedRecord() ) );
        }
    }

    /**
     * Text for the button that uses the parent: resource wording for a resource parent that allows
     * resource selection, bib wording by select mode otherwise; the Use Bib fallback is what
     * Cancel New Record visibility compares against.
     */
    private String getUseBibBtnText() {
        ILSModel.SelectMode selectMode =
            m_ILSModel.getCurrentSelectMode();
        if ( ( getParentRecordType() == RecordType.ERM ) &&
             ( m_ILSModel.isAllowSelectRectype( RecordType.ERM ) ) ) {
            if ( selectMode == ILSModel.SELECT_MODE_USE )
                return "&Use Resource";
            else if ( ( selectMode == ILSModel.SELECT_MODE_ADD ) ||
                      ( selectMode == ILSModel.SELECT_MODE_MULTIADD ) )
                return "&Add Resource";
        } else {
            if ( m_ILSModel.isAllowSelectRectype( RecordType.BIB ) ) {
                if ( selectMode == ILSModel.SELECT_MODE_ADD )
                    return "Add &Bib";
                else if ( selectMode == ILSModel.SELECT_MODE_MULTIADD )
                    return "&Use Bib";
                else if ( selectMode == ILSModel.SELECT_MODE_BOOK )
                    return "B&ook Any Available Item";
            }
        }
        return "&Use Bib";
    }

    public void initDataModel( ) {
        initDataModel( false );
    }

    /**
     * Without bForce, loads only while the summary view and this tab are showing; changes wait in
     * the stale flags until then.
     */
    public void initDataModel( boolean bForce ) {
        // only perform initDataModel when summary is visible
        if ( !bForce &&
             ( ( m_ILSModel.getParentView() != ILSModel.SUMMARY_VIEW ) ||
               ( m_ILSModel.getCurrentTab() != tabpanel.RECORD_SUMMARY ) ) )
            return;

        // Stale parent: with no parent the rows are emptied and the panel disabled, otherwise
        // enabled; then rows are reloaded and the status bar refreshed.
        if ( m_bStaleParent ) {
            // clear the summary to prevent user from viewing existing
            // rows that correspond to the previous parent.
            if ( getParentRecord() == null ) {
                m_DataModel.setVector( new Vector() );
                disableObject();
                updateStatusBar();
            } else {
                enableObject();
            }
            repackTable();
            tableChanged();
            updateStatusBar();
            m_bStaleParent = false;
        }

        // Stale link: highlights the linked record again so the selection follows model changes.
        if ( m_bStaleLink ) {
            // highlight the currently linked record again
            if ( getLinkedRecord() != null ) {
                RecordID linkRecId = getLinkedRecord().getRecordID();
                highlightRecordID( linkRecId );
            }
            updateStatusBar();
            m_bStaleLink = false;
        }
    }

    /**
     * Adjusts one record's hold count; a null ID reloads the whole hold summary first and the call
     * then goes on with the null ID.
     */
    public void updateHoldCount( RecordID recId, int nDelta ) {
        if ( m_HoldSummary == null )
            return;
        if ( recId == null ) {
            // no specific record given, reload the whole hold summary
            reloadHoldSummary();
        }
        m_HoldSummary.updateHoldCount( recId, nDelta );
    }

    /**
     * Refreshes the hold rows and reselects the linked item, with this panel's selection listener
     * detached so the refresh does not trigger selection handling.
     */
    public void reloadHoldSummary() {
        if ( m_HoldSummary == null )
            return;
        RecordID itemID = ( getLinkedRecord() != null ) ? getLinkedRecord().getRecordID() : null;
        // remove the listener so that refreshing does not trigger selection handling
        m_Table.getSelectionModel().removeListSelectionListener( this );
        m_HoldSummary.refreshModel();
        if ( itemID != null ) {
            // just to keep the highlighting
            String sRecID = itemID.toString();
            int column = m_HoldSummary.getRecIDColumnIndex();
            if ( column > -1 ) {
                // The table's makeRowVisible here searches the record ID column for the ID text.
                m_Table.makeRowVisible( sRecID, column, true );
            }
            m_HoldSummary.setSelectedRecord( itemID );
        }
        m_Table.getSelectionModel().addListSelectionListener( this );
    }

    /**
     * Only sets the model's reload flags; nothing is reloaded or repainted here.
     */
    public void reloadSummary() {
        if ( m_DataModel == null )
            return;

        m_DataModel.setReloadAllRecordsSummary( true );
        m_DataModel.setReloadItemRecordsSummary( true );
    }

    /**
     * Program-section counterpart of reloadHoldSummary, keeping the linked section selected.
     */
    public void reloadPRSummary() {
        if (m_PRSummary == null)
            return;

        RecordID sectionID =
            (getLinkedRecord() != null) ? getLinkedRecord().getRecordID() : null;

        m_Table.getSelectionModel().removeListSelectionListener( this );
        m_PRSummary.refreshModel();
        if ( sectionID != null ) {
            // just to keep the highlighting
            int nRow = m_PRSummary.getRow( sectionID );
            if ( nRow != -1 ) {
                m_Table.makeRowVisible( nRow );
            }
            m_PRSummary.setSelectedRecordID( sectionID );
        }
        m_Table.getSelectionModel().addListSelectionListener( this );
    }

    /**
     * Links the record, switches the combo to its type, announces the selection and moves to the
     * edit tab; the combo keeps its listener here, so a type change also runs the combo branch of
     * actionPerformed.
     */
    public void selectAndEditRecord( RecordID recId ) {
        System.out.println("SELECT AND EDIT " + recId );
        setLinkedRecordID( recId );
        m_summaryChooser.setSelectedType( recId.getRecordType() );
        fireRecordEvent( new recordevent( this, recordevent.SELECTED, getLinkedRecord() ) );
        m_ILSModel.setCurrentTab( EDIT_RECORD );
        m_ILSModel.fireChangeTab( EDIT_RECORD );
    }

    /**
     * Drops cached row data for the record in the data model and, if present, in the program
     * model.
     */
    public void clearRecordCache( WorkRec rec ) {
        if ( rec == null )
            return;
        clearRecordCache( rec.getRecordID() );
    }

    public void clearRecordCache( RecordID id ) {
        if ( m_DataModel == null )
            return;
        m_DataModel.clearRecordCache( id );
        if (m_PRSummary != null && m_PRSummary.getDataModel() != null) {
            m_PRSummary.getDataModel().clearRecordCache( id );
        }
    }

    private boolean isHasMilBookingOn() {
        if (m_hasMilBooking == null) {
            boolean b = EOFactory.getEOBoolean( "has_mil_booking", false );
            m_hasMilBooking = b ? Boolean.TRUE : Boolean.FALSE;
        }
        return m_hasMilBooking;
    }
    private boolean isHasErmOn() {
        if (m_hasERM == null) {
            boolean b = EOFactory.getEOBoolean( "has_erm", false );
            m_hasERM = b ? Boolean.TRUE : Boolean.FALSE;
        }
        return m_hasERM;
    }

    /**
     * Rebuilds only when the parent type changed, which would otherwise reset the user's view
     * choice.
     */
    private void resetAvailableSummaryTypes( RecordType parentType ) {
        // only if parent type has changed, reset the available summary types
        if ( m_lastParentType != parentType )
            resetAvailableSummaryTypes();
    }

    /**
     * Builds the combo's codes and labels for the parent type; most entries need view
     * authorization, model allowance and a primary record type, holds need only view rights, and
     * all-records only view rights.
     */
    private void resetAvailableSummaryTypes() {

        milstring ms = milstring.getInstance();
        editoptions editOpts = editoptions.sharedInstance();

        RecordType parentType = getParentRecordType();
        // Before a parent exists, the model's declared parent type is used.
        if ( parentType == null )
            parentType = m_ILSModel.getParentRectype();
        m_lastParentType = parentType;

        Vector codes = new Vector( 5 );
        Vector names = new Vector( 5 );

        RecordType rectype = m_ILSModel.getCurrentLinkType();
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.ITEM ) &&
             m_ILSModel.isAllowRectype( RecordType.ITEM ) &&
             editOpts.isPrimaryRec( RecordType.ITEM ) ) {
            codes.add( SummaryType.ITEM.getSelector() );
            names.add( RecordType.ITEM.getDisplay() );
        }
        if ( ( ( parentType == RecordType.BIB ) || ( parentType == RecordType.ERM ) ) &&
             hasViewSummaryAuthorization( RecordType.ORDER ) &&
             m_ILSModel.isAllowRectype( RecordType.ORDER ) &&
             editOpts.isPrimaryRec( RecordType.ORDER ) ) {
            codes.add( SummaryType.ORDER.getSelector() );
            names.add( RecordType.ORDER.getTitleDisplay() );
        }
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.CHECKIN ) &&
             m_ILSModel.isAllowRectype( RecordType.CHECKIN ) &&
             editOpts.isPrimaryRec( RecordType.CHECKIN ) ) {
            codes.add( SummaryType.CHECKIN.getSelector() );
            names.add( RecordType.CHECKIN.getTitleDisplay() );
        }
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.VOLUME ) &&
             m_ILSModel.isAllowRectype( RecordType.VOLUME ) &&
             editOpts.isPrimaryRec( RecordType.VOLUME ) ) {
            codes.add( SummaryType.VOLUME.getSelector() );
            names.add( RecordType.VOLUME.getTitleDisplay() );
        }
        // Resources related to a bib get a label built from Related, the resource title and a
        // plural suffix from the string table.
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.ERM ) &&
             m_ILSModel.isAllowRectype( RecordType.ERM ) &&
             editOpts.isPrimaryRec( RecordType.ERM ) ) {
            codes.add( SummaryType.RESOURCE.getSelector() );
            names.add( ms.getString( "Related" ) + " " +
                       RecordType.ERM.getTitleDisplay() + ms.getString( "s" ) );
        }

        // Resource parents get licence, resource-order and related-holdings entries; their orders
        // and check-ins use the resource-specific summary types.
        if ( parentType == RecordType.ERM ) {
            if ( hasViewSummaryAuthorization( RecordType.LICENSE ) &&
                 m_ILSModel.isAllowRectype( RecordType.LICENSE ) &&
                 editOpts.isPrimaryRec( RecordType.LICENSE ) ) {
                codes.add( SummaryType.LICENSE.getSelector() );
                names.add( RecordType.LICENSE.getTitleDisplay() );
            }
            if ( hasViewSummaryAuthorization( RecordType.ORDER ) &&
                 m_ILSModel.isAllowRectype( RecordType.ORDER ) &&
                 editOpts.isPrimaryRec( RecordType.ORDER ) ) {
                codes.add( SummaryType.ERM_ORDER.getSelector() );
                names.add( RecordType.ERM_ORDER.getTitleDisplay() );
            }
            if ( hasViewSummaryAuthorization( RecordType.CHECKIN ) &&
                 m_ILSModel.isAllowRectype( RecordType.CHECKIN ) &&
                 editOpts.isPrimaryRec( RecordType.CHECKIN ) ) {
                codes.add( SummaryType.ERM_HOLDING.getSelector() );
                names.add( ms.getString( "Related Holdings" ) );
            }
        }
        // Holds are labelled Requests in DCB mode and Holds/Bookings when bookings are on.
        if ( parentType == RecordType.BIB ) {
            if ( hasViewSummaryAuthorization( RecordType.HOLD ) ) {
                codes.add( SummaryType.HOLD.getSelector());
                if (m_bIsDCB) {
                    names.add( ms.getString("Requests") );
                } else {
                    if ( isHasMilBookingOn() )
                        names.add( ms.getString("Holds/Bookings") );
                    else
                        names.add( RecordType.HOLD.getTitleDisplay() );
                }
            }
        }
        if ( ( parentType == RecordType.PROGRAM ) &&
             hasViewSummaryAuthorization( RecordType.SECTION ) &&
             m_ILSModel.isAllowRectype( RecordType.SECTION ) &&
             editOpts.isPrimaryRec( RecordType.SECTION ) ) {
            codes.add( SummaryType.SECTION.getSelector() );
            names.add( RecordType.SECTION.getTitleDisplay() );
        }

        if ( hasViewSummaryAuthorization( RecordType.ALL ) ) {
            codes.add( SummaryType.ALL.getSelector() );
            names.add( RecordType.ALL.getTitleDisplay() );
        }

        // With a link type set, the listener is removed around setData so refilling fires no combo
        // action; the type is then selected again.
        if ( rectype != null ) {
            m_summaryChooser.removeActionListener( this );
            m_summaryChooser.setData( codes, names );
            m_summaryChooser.addActionListener( this );
        } else {
            m_summaryChooser.setData( codes, names );
        }
        if ( rectype != null ) {
            m_summaryChooser.setSelectedType( rectype );
        }
    }

    public void setTags( RecordType rectype, String sTags ) {
        m_DataModel.setTags( rectype, sTags );
    }

    /**
     * Enter-key submission: reads the selected row now and submits it later on the event queue.
     */
    private void submitRow() {
        final int nRow = m_Table.getSelectedRow();

        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    submitRow( nRow );
                }
            });

    }
    /**
     * Maps a model row to an ID for the current card; negative or out-of-range rows and the blank
     * card give null.
     */
    protected RecordID getRecordID( int nRow ) {
        if ( nRow < 0 )
            return null;

        if ( m_CurrentCard.equals( "record_table" ) ) {
            if ( nRow >= m_DataModel.getActualRowCount() )
                return null;

            return m_DataModel.getRecordID( nRow );
        } else if ( m_CurrentCard.equals( "hold_table" ) ) {
            if ( nRow >= m_HoldSummary.getActualRowCount() )
                return null;
            return m_HoldSummary.getRecordAt( nRow );
        } else if ( m_CurrentCard.equals( "erm_links_table" ) ) {
            if ( nRow >= m_ERMLinkSummary.getActualRowCount() )
                return null;
            return m_ERMLinkSummary.getRecordIDAt( nRow );
        } else if ( m_CurrentCard.equals( "program_reg_table" ) ) {
            if ( nRow >= m_PRSummary.getActualRowCount() )
                return null;
            return m_PRSummary.getRecordIDAt( nRow );
        }
        return null;
    }

    /**
     * Moves the given links to a zero-based position in the parent's link order. With mono
     * holdings on, item moves also reorder items on each affected holdings record; every such
     * record must be reserved first, or the move is abandoned.
     */
    private void moveLinks( RecordID [] recIDs, int destIndex ) {
        // Builds a one-line log of the IDs and the target index.
        StringBuffer buf = new StringBuffer();
        buf.append( "recsummary.moveLinks({" );
        for ( int i = 0; i < recIDs.length; i++ ) {
            buf.append( recIDs[ i ] );
            if ( i + 1 < recIDs.length )
                buf.append( ',' );
        }
        buf.append( "}," );
        buf.append( destIndex );
        System.out.println( buf );
        WorkRec.Parent rec = getParentRecord();
        Vector v = new Vector();
        m_hItemHldgsLinks = new Hashtable();
        // Item-to-holdings pairs are gathered only for item moves; v collects each affected
        // holdings ID once.
        if ( EOFactory.getEOBoolean( "has_mono_holdings", false ) ) {
            if ( recIDs[0].getRecordType() == RecordType.ITEM ) {
                determineItemHldgsLinks( rec );
            }
            if ( !m_hItemHldgsLinks.isEmpty() ) {
                for ( int i = 0; i < recIDs.length; i++ ) {
                    RecordID hldgsID = ( RecordID ) m_hItemHldgsLinks.get( recIDs[i] );
                    if ( ( hldgsID != null ) && ( !v.contains( hldgsID ) ) ) {
                        v.add( hldgsID );
                    }
                }
            }
        }
        // busyRecord reserves the parent; when it cannot, a warning says the record is in use and
        // nothing moves.
        if ( !RecordUtils.busyRecord( rec ) ) {
            milmsgbox msgbox = new milmsgbox( "Warning" );
            msgbox.addMessage( m_String.getString( "Cannot move entry." ) );
            msgbox.addMessage( m_String.format( "Record %0 is already in use by the system.", rec.getRecordID().getName() ) );
            msgbox.showDialog( this );
            return;
        }

        if ( EOFactory.getEOBoolean( "has_mono_holdings", false ) ) {
            Hashtable hHldgs = new Hashtable();
            Vector vHldgRecs = new Vector();
            for ( int cnt = 0; cnt < v.size(); cnt++ ) {
                RecordID hldgsID = ( RecordID ) v.elementAt( cnt );
                // Each holdings record is opened for write and reserved; on the first failure the
                // holdings already reserved and the parent are freed.
                WorkRec.Child child = (WorkRec.Child)WorkRec.getRecord( this, hldgsID, RecordOp.WRITE );
                if ( !RecordUtils.busyRecord( child ) ) {
                    milmsgbox msgbox = new milmsgbox( "Warning" );
                    msgbox.addMessage( m_String.getString( "Cannot move entry." ) );
                    msgbox.addMessage( m_String.format( "Record %0 is already in use by the system.", child.getRecordID().getName() ) );
                    msgbox.showDialog( this );
                    for ( int i = 0; i < vHldgRecs.size(); i++ ) {
                        hldgsID = ( RecordID ) vHldgRecs.elementAt( i );
                        child = (WorkRec.Child) hHldgs.get( hldgsID );
                        if ( child.busy() ) {
                            RecordUtils.freeRecord( child );
                        }
                    }
                    if ( rec.busy() ) {
                        RecordUtils.freeRecord( rec );
                    }
                    return;
                } else {
                    vHldgRecs.add( hldgsID );
                    hHldgs.put( hldgsID, child );
                }
            }
            // take care of the moving the record
            LinkUtils.moveLinks( rec, recIDs[ 0 ].getRecordType(), recIDs,
                                 destIndex );
            // Saves the parent but leaves it reserved for the holdings updates that follow.
            RecordUtils.updateRecord( rec, RecordBusyState.LEAVEBUSY, this );

            updateLinksOnHoldings( rec, hHldgs, vHldgRecs );
        }
        // Without mono holdings only the parent's order changes.
        if (!EOFactory.getEOBoolean( "has_mono_holdings", false )) {
            LinkUtils.moveLinks( rec, recIDs[ 0 ].getRecordType(), recIDs,
                                 destIndex );
            RecordUtils.updateRecord( rec, RecordBusyState.LEAVEBUSY, this );
        }
        // Reloads rows so the new order shows, and returns focus to the table.
        repackTable();
        requestFocus();
    }

    /**
     * For each reserved holdings record, moves the parent's items that belong to it, taken in the
     * parent's new order, to position 1, then saves and frees it.
     */
    private void updateLinksOnHoldings( WorkRec.Parent rec, Hashtable h, Vector v ) {
        RecordID[] tempID = null;
        // Item links are read after the parent's move, so their order is the new one.
        RecordLink[] bibLinks = LinkUtils.getLinksOfType( rec, RecordType.ITEM );
        for ( int cnt = 0; cnt < v.size(); cnt++ ) {
            Vector vItemsToMove = null;
            vItemsToMove = new Vector();
            RecordID curRecID = ( RecordID ) v.elementAt( cnt );
            for ( int k = 0; k < bibLinks.length; k++ ) {
                RecordID hldgsID = ( RecordID ) m_hItemHldgsLinks.get( bibLinks[k].getRecordID() );
                if ( ( hldgsID != null ) && ( hldgsID.equals( curRecID ) ) ) {
                    vItemsToMove.add( bibLinks[ k ].getRecordID() );
                }
            }
            WorkRec.Child hldgsRec = (WorkRec.Child) h.get( curRecID );
            if ( vItemsToMove.size() != 0 ) {
                // convert into RecordID[]
                tempID = null;
                tempID = new RecordID[ vItemsToMove.size() ];
                vItemsToMove.copyInto( tempID );
            }
            LinkUtils.moveLinks( hldgsRec, RecordType.ITEM,
                                 tempID,
                                 1 );
            RecordUtils.updateRecord( hldgsRec, RecordBusyState.LEAVEBUSY, this );
            if ( hldgsRec.busy() ) {
                RecordUtils.freeRecord( hldgsRec );
            }
        }
    }

  /**
   * Find the associated Holdings for the attached Items.
   */
  private void determineItemHldgsLinks(WorkRec.Parent rec) {
    // Reads each attached item and records which holdings it belongs to under this parent; items
    // without holdings are left out.
    RecordLink[] aLinks = LinkUtils.getLinksOfType(rec, RecordType.ITEM);
    for (int i=0; i<aLinks.length; i++) {
      WorkRec.Child child = (WorkRec.Child)WorkRec.getRecord(this, aLinks[i].getRecordID(), RecordOp.READ);
      ItemRecord item = (ItemRecord)child;
      RecordID curHldgsId = item.getHoldings(rec.getRecordID());
      item.close();
      if (curHldgsId != null) {
        m_hItemHldgsLinks.put(aLinks[i].getRecordID(), curHldgsId);
      }
    }
  }

  /**
   * callback for button presses
   */
  @Override
  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    String action = e.getActionCommand();
    PaginatedTableModel model  = (PaginatedTableModel)m_Table.getModel();

    // Key-jump timer: the collected digits become a 1-based row. Example: typing 1 then 2 within
    // 750 ms gives 12, so model row 11 is selected and scrolled into view; non-numeric text
    // becomes 0, i.e. row -1, which fails the bounds check.
    if (source == m_KeyTimer) {
      if (m_KeysForRow.length() > 0) {
        int nKeysForRow;

        try {
          nKeysForRow = Integer.parseInt(m_KeysForRow);
        }
        catch(NumberFormatException nfe){
          nKeysForRow = 0;
        }

        final int row = nKeysForRow - 1;
        m_KeysForRow = "";
        int tableRow = model.getRelativeRow(row);
        if (AppContext.isWebSkin()) {
          pagingPanel.setPage(model.getPageNumberForActualRow(row));
        }

        if (tableRow >= 0 && tableRow < m_Table.getRowCount()) {
          m_Table.setRowSelectionInterval(tableRow, tableRow);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              makeRowVisible(row);
            }
          });
        }
      }
      return;
    }
    // Select, Use and Remove Related Resource are tested as separate ifs; from Remove on, the
    // tests form one else-if chain.
    if (source == m_SelectBtn || action.equals("enter")) {
      submitRecordID(getRecordID());
    } if (source == m_UseBtn) {
      useSelectedRecord();
    } if (source == m_RemoveRelatedResourceBtn) {

      // After confirmation, removes the field holding the first resource soft link from the linked
      // record, saves it through the update handler, and re-evaluates both resource buttons.
      if (milmsgbox.doOkCancel(this,
                               m_String.getString("Remove Related Resource?"),
                               m_String.getString("Click OK to remove the related Resource"))) {
        WorkRec linkRec = getLinkedRecord();
        if (linkRec != null) {
          List ids = SoftLink.getLinkIDs(linkRec, RecordType.ERM);
          if (ids.size() > 0) {
            RecordID linkID = (RecordID)ids.get(0);
            VarField fld = SoftLink.findLinkField(linkRec, linkID);
            if (fld != null) {
              FieldUtils.removeField(fld);
              RecordUtils.updateRecord(linkRec, getUpdateHandler());
            }
          }
        }
        enableRelatedResourceBtns();
      }
    } else if (source == m_UseBibBtn) {
      // Fires USE with the parent bib, or with the resource parent otherwise.
      if (getParentRecordType() == RecordType.BIB) {
        fireRecordEvent(new recordevent(this, recordevent.USE, getBibRecord()));
      } else {
        fireRecordEvent(new recordevent(this, recordevent.USE, getERMRecord()));
      }
    } else if (source == m_CancelNewRecordBtn) {
      fireRecordEvent(new recordevent(this, recordevent.CANCEL_NEW_RECORD));
    } else if (source == m_DeleteBtn) {
      // Delete fires one DELETE event with all selected IDs; if the parent still exists
      // afterwards, rows reload and the selection goes to the old first selected row, clamped to
      // the new last row.
      int selectedRow = m_Table.getSelectedRow();
      if (selectedRow < 0) {
        return;
      }
      int[] selectedRows = m_Table.getSelectedRows();
      RecordID[] recIDs = m_DataModel.getRecordIDs(selectedRows);
      fireRecordEvent(new recordevent(this, recordevent.DELETE, (RecordID)null, recIDs));

      WorkRec parentRec = getParentRecord();
      if (parentRec != null && parentRec.getStatusType() != RecordStatus.DELETED) {
        refresh();
        // Example: deleting row 4 of 5 leaves 4 rows, so row min(4, 3) = 3 is highlighted.
        highlightRow(Math.min(selectedRow, m_Table.getRowCount() - 1));
      }

      return;
    } else if (action.equals("escape") && isVisible()) {
      // Escape quits only while the panel is visible.
      doQuit();
    } else if (source == m_CreateBtn) {
      fireRecordEvent(new recordevent(this, recordevent.CREATE, getRecordID()));
    } else if (source == m_MoveBtn) {

      // Moving needs rows in link order; a sorted view gets a warning instead.
      if(m_DataModel.canMoveLinks()) {
        RecordID[] selectesIDs = m_DataModel.getRecordIDs(m_Table.getSelectedRows());  // use selected rows because sorting changes row numbers

        int nLastRow = m_DataModel.getActualRowCount();

        // Prompts until a valid 1-based target is entered or the dialog is cancelled; 0 or a
        // number past the last row shows the allowed range and prompts again.
        for( int nTargetRow = 0; ;) {

          promptentrynum promptEntry = new promptentrynum();
          if( nTargetRow == 0 ){
            nTargetRow = promptEntry.showDialog(nLastRow, null);
          }
          promptEntry= null;
          if( nTargetRow < 0 ){
            return;
          }
          if( nTargetRow == 0 || nTargetRow > nLastRow ){
            String sMsg = m_String.format("Select an entry between 1 and %0", nLastRow);
            milmsgbox msgbox = new milmsgbox();
            msgbox.addMessage(sMsg);
            msgbox.showDialog(this);
            msgbox= null;
            nTargetRow = 0;
          }
          else {
            // Converts the 1-based entry to the zero-based index moveLinks expects, then reselects
            // the moved records at their new rows.
            moveLinks(selectesIDs, nTargetRow-1);

            highlightRecordIDs(selectesIDs);

            setBounds(getBounds());
            updateStatusBar();
            return;
          }
        }
      }
      else {
        milmsgbox mb = new milmsgbox("Cannot Move Attached Record", milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.getString("Cannot move attached records which are not in link order. Please sort by the # column header, first."));
        mb.showDialog(this);
      }
    } else if (source == m_summaryChooser) {
      // A hold choice under a resource parent means the resource holdings summary.
      RecordType rectype = m_summaryChooser.getSelectedType();
      if (rectype == RecordType.HOLD && getParentRecordType() == RecordType.ERM) {
        rectype = RecordType.ERM_HOLDING;
      }
      setRecType(rectype);
      // Menu actions are rebuilt for the new type when they are installed.
      if (iiiactionmanager.hasManager(this) && m_bActionsSetup) {
        setupActions(iiiactionmanager.getManager(this));
      }
    }
    // Every path that does not return refreshes the status bar.
    updateStatusBar();
  }

  /**
   * Created on first call; creation also registers its controls as the hold_buttons card.
   */
  public HoldItemSummary getHoldSummary() {
    if (m_HoldSummary == null) {
      createHoldSummary();
    }
    return m_HoldSummary;
  }

  /**
   * Create the Hold Item summary components.
   */
  private void createHoldSummary() {
    // The summary gets the model and the shared table, and its control panel becomes the
    // hold_buttons card.
    m_HoldSummary = new HoldItemSummary();
    m_HoldSummary.setModel(m_ILSModel) ;
    m_HoldSummary.installTable(m_Table);
    m_ButtonPanel.add(m_HoldSummary.getControlPanel(), "hold_buttons");
  }

  public ERMLinkSummary getERMLinkSummary() {
    if (m_ERMLinkSummary == null) {
      createERMLinkSummary();
    }
    return m_ERMLinkSummary;
  }

  private void createERMLinkSummary() {
    m_ERMLinkSummary = new ERMLinkSummary(m_ILSModel, this);
    m_ERMLinkSummary.installTable(m_Table);
    m_ButtonPanel.add(m_ERMLinkSummary.getControlPanel(), "erm_links_buttons");
  }

  public PRSummary getPRSummary() {
    if (m_PRSummary == null) {
      createPRSummary();
    }
    return m_PRSummary;
  }

  private void createPRSummary() {
    m_PRSummary = new PRSummary(m_ILSModel, this);
    m_PRSummary.installTable(m_Table);
    m_ButtonPanel.add(m_PRSummary.getControlPanel(),"program_reg_buttons");
  }

  @SuppressWarnings("unchecked")
  private RecordID repackTable() {

    // Label actions are refreshed on each reload, since the spine-label setting decides which kind
    // exists.
    m_PrintLabelActn = setPrintLabelAction();
    queueSpiffyLabelActions = setQueueSpiffyLabelActions();
    viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();

    m_DataModel.enableRowSelectable(m_ILSModel.isUseRowSelectable());
    m_DataModel.enableRowSelectSpecific(m_ILSModel.isSelectSpecific());
    System.out.println("repackTable link="+getLinkType());
    RecordID selectedRecID = null;  // set to the record whose row gets selected, if any

    // Holds: builds the hold summary if needed, reloads it, puts its model on the table in single
    // selection, and gives it the parent bib and linked item.
    if (getLinkType() == RecordType.HOLD) {
      if (m_HoldSummary == null) {
        createHoldSummary();
      }
      reloadHoldSummary();
      m_DataModel.enableRowSelectable(false);
      m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_Table.setModel(m_HoldSummary.getModel());
      m_Table.sizeColumnsToFit(-2);
      if (AppContext.isWebSkin()) {
        m_HoldSummary.getModel().enablePaging();
        pagingPanel.setModel(m_HoldSummary.getModel());
      }

      m_CurrentCard = "hold_table";
      BibRecord brec = getBibRecord();
      WorkRec linkedRec = getLinkedRecord();
      RecordID linkedRecID;
      if (linkedRec != null) {
        linkedRecID = linkedRec.getRecordID();
      } else {
        linkedRecID = null;
      }

      m_HoldSummary.setRecord(brec, linkedRecID);

    } else if (getLinkType() == RecordType.ERM_ORDER || getLinkType() == RecordType.ERM_HOLDING || getLinkType() == RecordType.ERM) {
      // Resource links: refreshes the link summary with the selection listener detached, reselects
      // the linked record, then shows the summary's model; the parent is passed on only when it is
      // a resource or bib.
      getERMLinkSummary();
      RecordID holdingID = (getLinkedRecord() != null ? getLinkedRecord().getRecordID() : null);

      //Disable the selection listener
      m_Table.getSelectionModel().removeListSelectionListener(this);

      m_ERMLinkSummary.refreshModel();

      if (holdingID != null) {
        int rowIndex = m_ERMLinkSummary.getRow(holdingID);
        makeRowVisible(rowIndex);
        m_ERMLinkSummary.setSelectedRecordID(holdingID);
      }

      //Enable the selection listener again
      m_Table.getSelectionModel().addListSelectionListener(this);

      m_Table.setModel(m_ERMLinkSummary.getModel());
      m_Table.sizeColumnsToFit(-2);
      if (AppContext.isWebSkin()) {
        m_ERMLinkSummary.getModel().enablePaging();
        pagingPanel.setModel(m_ERMLinkSummary.getModel());
      }
      m_CurrentCard = "erm_links_table";
      WorkRec.Parent parent = getParentRecord();
      if (!(parent instanceof ERMRecord || parent instanceof BibRecord)) {
        parent = null;
      }

      WorkRec linkRec = getLinkedRecord();
      RecordID linkID = (linkRec != null ? linkRec.getRecordID() : null);
      System.out.println("ERMLINK, parent="+parent+"linkID="+linkID);
      m_ERMLinkSummary.setRecord(parent, linkID);

      // The record model gets the same row vector, so code reading m_DataModel sees these rows.
      m_DataModel.setVector(((sumtablemodel)m_ERMLinkSummary.getModel()).getVector());

    } else if (getLinkType() == RecordType.SECTION) {
      // Program sections follow the same pattern with the program parent.
      getPRSummary();
      ProgramRecord program = getProgramRecord();
      WorkRec linkRec = getLinkedRecord();
      RecordID linkID = (linkRec != null ? linkRec.getRecordID() : null);
      m_PRSummary.setRecord(program, linkID);
      reloadPRSummary();
      m_Table.setModel(m_PRSummary.getDataModel());
      m_Table.sizeColumnsToFit(-2);
      if (AppContext.isWebSkin()) {
        m_PRSummary.getDataModel().enablePaging();
        pagingPanel.setModel(m_PRSummary.getDataModel());
      }


      m_CurrentCard = "program_reg_table";
      m_DataModel.setVector(m_PRSummary.getDataModel().getVector());
    } else if (getParentRecord() != null) {
      // Ordinary records: builds the list of link IDs for the chosen type from the parent.
      WorkRec.Parent parentRec = getParentRecord();

      RecordID linkID = null;

      // A linked record of another type is dropped and the chosen type applied again through
      // setRecType.
      if (m_ILSModel.getLinkedRecord() != null) {
        if (m_ILSModel.getLinkedRecord().getRecordType() != getLinkType()) {
          m_ILSModel.setLinkedRecord(null);
          setRecType(getLinkType());
        } else {
          linkID = m_ILSModel.getLinkedRecord().getRecordID();
        }
      }
      RecordLink[] links = LinkUtils.getLinksOfType(parentRec, RecordType.ALL);

      Vector vLinks = new Vector(links.length);
      // All records: saved links the user may view (check-ins only when allowed), then every new
      // link, then for resource parents the related orders and holdings.
      if (getLinkType()==RecordType.ALL) {
        int len = links.length;
        for (int i = 0; i < len; ++i) {
          if (links[i].isNewRecord())
            continue;
          RecordType rectype = links[i].getRecordType();
          if ((m_ILSModel.isAllowRectype(RecordType.CHECKIN) || rectype != RecordType.CHECKIN)
              && hasViewSummaryAuthorization(rectype)) {
            vLinks.add(links[i].getRecordID());
          }
        }
        RecordLink[] newLinks = LinkUtils.getNewLinks(parentRec);
        int len1 = newLinks.length;
        for (int i = 0; i < len1; ++i) {
          vLinks.add(newLinks[i].getRecordID());
        }
        if(parentRec.getRecordType() == RecordType.ERM) {
	      	vLinks.addAll(ERMLinkSummary.getLinkedIDs(parentRec, RecordType.ERM_ORDER));
	      	vLinks.addAll(ERMLinkSummary.getLinkedIDs(parentRec, RecordType.ERM_HOLDING));
        }

        // Re-order the VolumeRecords to be first in list if we have any:
        if (VolumeRecord.isAvailable()) {
          // Example: links [i1, v1, o1, v2] become [v1, v2, i1, o1]; with no volumes the order is
          // left as it was.
          Vector vVolumeLinks = new Vector(vLinks.size());
          Vector vOtherLinks = new Vector(vLinks.size());
          int cnt = vLinks.size();
          for (int i = 0; i < cnt; i++) {
            RecordID rec = (RecordID)vLinks.get(i);
            if (rec.getRecordType() == RecordType.VOLUME) {
              vVolumeLinks.add(rec);
            } else {
              vOtherLinks.add(rec);
            }
          }
          if (!vVolumeLinks.isEmpty()) {
            vVolumeLinks.addAll(vOtherLinks);
            vLinks = vVolumeLinks;
          }
        }
      } else {
        // A single type: saved links as IDs, then new links as record objects, which getRecord
        // clones instead of reading.
        links = LinkUtils.getLinksOfType(parentRec, getLinkType());

        int len = links.length;
        for (int i = 0; i < len; ++i) {
          if (links[i].isNewRecord())
            continue;
          vLinks.add(links[i].getRecordID());
        }
          RecordLink[] newLinks = LinkUtils.getNewLinks(parentRec, getLinkType());
          int len1 = newLinks.length;
          for (int i = 0; i < len1; ++i) {
            vLinks.add(newLinks[i].getRecord());
          }

      }
      // Patron parents show no attached rows.
      if (parentRec.getRecordType() == RecordType.PATRON) {
        vLinks.clear();
      }
      // No rows shows the blank card; rows of a type the user may not view switch the summary to
      // all records.
      if (vLinks == null || vLinks.size() == 0) {
        m_CurrentCard = "blank_panel";
      } else {
        m_CurrentCard = "record_table";
        if (!hasViewSummaryAuthorization(getLinkType())) {
          RecordType oldLinkType = getLinkType();
          setLinkType(RecordType.ALL);
          firePropertyChange("rectype", oldLinkType, RecordType.ALL);
        }
      }

      busyCursor();
      // Selection is held in adjusting mode while rows change, so valueChanged ignores the
      // intermediate events; the previous state is restored afterwards.
      boolean isAdjust = m_Table.getSelectionModel().getValueIsAdjusting();
      m_Table.getSelectionModel().setValueIsAdjusting(true);

      m_DataModel.setVector(vLinks);
      // The table's model is swapped back only when another summary had it, restoring multiple
      // selection.
      if (m_Table.getModel() != m_DataModel) {
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_DataModel.setRecType(getLinkType());
        m_Table.setModel(m_DataModel);
      }
      m_Table.sizeColumnsToFit(-2);
      // The linked record is highlighted and its ID returned to the caller.
      if (linkID != null) {
        highlightRecordID(linkID);
        selectedRecID = linkID;
      }

      m_Table.getSelectionModel().setValueIsAdjusting(isAdjust);

      if (AppContext.isWebSkin()) {
        m_DataModel.enablePaging();
        pagingPanel.setModel(m_DataModel);
      }
      unbusyCursor();
    } else {
      // No parent: blank card.
      m_CurrentCard = "blank_panel";
    }

    updateStatusBar();
    return selectedRecID; // Return the recordID that received the selection if any
  }

  @Override
  public boolean requestDefaultFocus() {
    // Focus goes to the table when it is shown, otherwise to default handling; always reports
    // success.
    if (m_Table.isShowing()) {
      m_Table.requestFocus();
    } else {
      super.requestDefaultFocus();
    }
    return true;
  }

  /**
   * override. Put focus on the Table.
   */
  @Override
  public void requestFocus() {
    if (m_Table.isShowing()) {
      m_Table.requestFocus();
      // The web skin asks again on the event queue, after other pending focus changes.
      if(AppContext.isWebSkin()){
        SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            m_Table.requestFocus();
          }
        });
      }
    } else {
      super.requestFocus();
    }
  }

  /**
   * Text for the results tray, such as Selected 2 of 7 Attached Item Records; null with no parent,
   * and a single space for types without a message.
   */
  public String getResultsString() {
    if (getParentRecord() == null) {
      return null;
    }
    String sResults = " ";
    milstring m = milstring.getInstance();
    RecordType rectype = getLinkType();
    if (rectype == RecordType.ALL) {
      sResults = m.format("Selected %0 of %1 Attached Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.CHECKIN) {
      sResults = m.format("Selected %0 of %1 Attached Holdings Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.ORDER) {
      sResults = m.format("Selected %0 of %1 Attached Order Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.ITEM) {
      sResults = m.format("Selected %0 of %1 Attached Item Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.VOLUME) {
      sResults = m.format("Selected %0 of %1 Attached Volume Records", m_Table.getSelectedRowCount(), m_DataModel.getActualRowCount());
      return sResults;
    }
    // Hold counts come from the hold summary; with volume records on, the text picks among none,
    // items only, volumes only or both. Without a hold summary it falls through to the final
    // return.
    if (rectype == RecordType.HOLD) {
      boolean has_volume_records = EOFactory.getEOBoolean("has_volume_records", false);
      if (m_HoldSummary != null) {
        int nbrItems = m_HoldSummary.getAttachedItemCount();
        if (has_volume_records) {
          int nbrVolumes = m_HoldSummary.getAttachedVolumeCount();
          if (nbrItems == 0 && nbrVolumes == 0)
            sResults = m.getString("No attached items or volumes");
          else if (nbrVolumes == 0)
            sResults = m.format("Selected %0 of %1  Attached Item Records", m_Table.getSelectedRowCount(), nbrItems);
          else if (nbrItems == 0)
            sResults = m.format("Selected %0 of %1 Attached Volume Records", m_Table.getSelectedRowCount(), nbrVolumes);
          else
            sResults = m.format("Selected %0 of %1 Attached Items, %2 Attached Volumes", m_Table.getSelectedRowCount(), nbrItems, nbrVolumes);
        } else {
          sResults = m.format("Selected %0 of %1 Attached Item Records", m_Table.getSelectedRowCount(), nbrItems);
        }
        return sResults;
      }
    }
    if (rectype == RecordType.ERM && m_ERMLinkSummary != null) {
      sResults = m.format("Selected %0 of %1 Resources", m_Table.getSelectedRowCount(), m_ERMLinkSummary.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.ERM_ORDER && m_ERMLinkSummary != null) {
      sResults = m.format("Selected %0 of %1 Related Orders", m_Table.getSelectedRowCount(), m_ERMLinkSummary.getActualRowCount());
      return sResults;
    }
    if (rectype  == RecordType.ERM_HOLDING && m_ERMLinkSummary != null) {
      sResults = m.format("Selected %0 of %1 Holdings", m_Table.getSelectedRowCount(), m_ERMLinkSummary.getActualRowCount());
      return sResults;
    }
    if (rectype == RecordType.SECTION && m_PRSummary != null) {
      sResults = m.format("Selected %0 of %1 Sections", m_Table.getSelectedRowCount(), m_PRSummary.getActualRowCount());
      return sResults;
    }
    return sResults;
  }

  /**
   * True only when rows are selected and every one has an ID, is not virtual and is of the given
   * type.
   */
  private boolean selectionHasOnlyRecsOfType(RecordType rectype) {
    int[] aSelectedRows = m_Table.getSelectedRows();
    if (aSelectedRows.length == 0) {
      return false;
    }
    for (int i=0; i < aSelectedRows.length; i++) {
      RecordID recordId = getRecordID(aSelectedRows[i]);
      if (recordId == null) {
        return false;
      }

      // Don't want to operate on a virtual order, i.e. when using selectSpecific
      if (recordId.isVirtual()) {
        return false;
      }

      if (recordId.getRecordType() != rectype) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when every selected row is a real item and the item manager reports at least one volume
   * among them; false at the first row failing that.
   */
  private boolean selectionHasItemsLinkedToVolumes() {
    if (!VolumeRecord.isAvailable()) {
      return false;
    }
    int[] aSelectedRows = m_Table.getSelectedRows();
    if (aSelectedRows.length == 0) {
      return false;
    }

    List<RecordKey> itemKeys = new ArrayList<RecordKey>();

    for (int i=0; i < aSelectedRows.length; i++) {
      RecordID recordId = getRecordID(aSelectedRows[i]);
      if (recordId == null) {
        return false;
      }

      if (recordId.getRecordType() != RecordType.ITEM) {
        return false;
      }

      // Don't want to operate on a virtual record, i.e. when using selectSpecific
      if (recordId.isVirtual()) {
        return false;
      }

      itemKeys.add(new RecordKey(recordId.toString()));

    }

    if (itemKeys.isEmpty()) {
      return false;
    }

    // One service call covers all selected item keys.
    int volumeCount = getItemManager().getVolumeCountForItems(itemKeys);

    return volumeCount > 0;
  }

    /**
     * True as soon as any selected row is a volume; a row without an ID ends the scan with false.
     */
    private boolean selectionHasVolumes() {

        int[] aSelectedRows = m_Table.getSelectedRows();

        if (aSelectedRows.length == 0)
            return false;

        for (int i = 0; i < aSelectedRows.length; i++) {

            RecordID recordId = getRecordID(aSelectedRows[i]);

            if (recordId == null)
                return false;

            if (recordId.getRecordType() == RecordType.VOLUME)
                return true;
        }

        return false;
    }

    // =========================================================================
    @Override
    public void enableObject() {
        // Enables buttons from the current selection, then the print and label menu entries when
        // an action manager is present.
        setButtonsEnabled(true);

        if (isShowing() && iiiactionmanager.hasManager(this)) {
            boolean onlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);
            iiiactionmanager m = iiiactionmanager.getManager(this);
            m.setEnabled("PrintTable", getRowCount() > 0);
            m.setEnabled("PrintLabel", onlyItemRecordsSelected);
            m.enableMenu("Q&ueue Spine Labels to Print", onlyItemRecordsSelected);
            m.setEnabled("QueueSpiffySpineLabel", onlyItemRecordsSelected);
            m.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());
            m.setEnabled("QueueLabel", onlyItemRecordsSelected);
        }

        m_QuitActn.setEnabled(true);
    }

    @Override
    public void disableObject() {
        // Disables the buttons and the print and label entries.
        setButtonsEnabled(false);

        if (isShowing() && iiiactionmanager.hasManager(this)) {
            iiiactionmanager m = iiiactionmanager.getManager(this);
            m.setEnabled("PrintTable", false);
            m.setEnabled("PrintLabel", false);
            m.setEnabled("QueueLabel", false);
            m.enableMenu("Q&ueue Spine Labels to Print", false);
            m.setEnabled("ViewSpiffySpineQueues", false);
        }

        m_QuitActn.setEnabled(false);
    }

    // =========================================================================

    @Override
    public void setVisible(boolean b) {
        // The cards are shown to match m_CurrentCard before the panel itself becomes visible.
        m_TablePanel.setVisible(b);

        if (b) {
            System.out.println("recsummarypanel: SHOWING " + m_CurrentCard);
            if(m_CurrentCard.equals("hold_table")){
                m_TablePanel.showCard("record_table");
                m_ButtonPanel.showCard("hold_buttons");
            } else if (m_CurrentCard.equals("program_reg_table")) {
                m_TablePanel.showCard(m_CurrentCard);
                m_ButtonPanel.showCard("program_reg_buttons");
            } else if (m_CurrentCard.equals("erm_links_table")) {
                m_TablePanel.showCard("record_table");
                m_ButtonPanel.add(getERMLinkSummary().getControlPanel(), "erm_links_buttons");
                m_ButtonPanel.showCard("erm_links_buttons");
            } else {
                m_TablePanel.showCard(m_CurrentCard);
                m_ButtonPanel.showCard("record_buttons");
            }
            setButtonsEnabled(true);
        }
        super.setVisible(b);
        // Focus goes to the combo unless the table already has it.
        if (!m_Table.isFocusOwner())
            m_summaryChooser.requestFocus();
    }

    // =========================================================================
    public void setQuit(boolean bValue) {
        // Adds or removes the Close action at once when actions are installed; otherwise
        // setupActions honours the flag later.
        m_bShowQuit = bValue;

        if (m_bActionsSetup && iiiactionmanager.hasManager(this)) {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

            if (m_bShowQuit) {
                actionMgr.add(iiiactionmanager.FILE_MENU, m_QuitActn, true);
            } else {
                actionMgr.remove("CloseRecord");
            }
        }
    }

    // =========================================================================

    public boolean showAllForSummary(WorkRec.Parent rec, SummaryType summary, boolean test) {
        // The test flag only changes the log text.
        if (test) {
            System.out.println("initTabPanel " + summary );
        } else  {
            System.out.println("Called from showSubmitPanel " + summary );
        }

        // Only check-in, item, order, volume and licence summaries qualify; they answer true when
        // the policy shows all records for childless parents and the parent has no links of that
        // type.
        if( summary == SummaryType.CHECKIN ||
                summary == SummaryType.ITEM ||
                summary == SummaryType.ORDER ||
                summary == SummaryType.VOLUME ||
                summary == SummaryType.LICENSE ) {
            ILSPolicy policy = m_ILSModel.getPolicy();

            if( policy.isShowAllForNoChildren( rec.getRecordType() ) ) {
                RecordType rectype = summary.getRecordType();
                System.out.println("recsummarypanel showAllForSummary " + rec + " " + summary +
                        " rectype " + rectype +
                        " returning + " + (LinkUtils.getLinkCount( rec, rectype ) <= 0));
                // Example: an item summary on a bib with 0 items gives true, with 1 item false.
                return ( LinkUtils.getLinkCount( rec, rectype ) <= 0                );
            }
        }
        System.out.println(
                "recsummarypanel showAllForSummary returning false summary was " + summary);
        return( false );
    }

    // =========================================================================
    public void setRecType(RecordType rectype) {
        // Ignores null and types the user may not view.
        if (rectype == null)
            return;

        if (!hasViewSummaryAuthorization(rectype))
            return;

        // If the combo shows another type it is switched silently; if it already matches and the
        // model already uses this type, nothing happens.
        RecordType currentType = m_summaryChooser.getSelectedType();
        if (currentType != null && currentType != rectype) {
            m_summaryChooser.removeActionListener(this);
            m_summaryChooser.setSelectedType(rectype);
            m_summaryChooser.addActionListener(this);
        } else {
            if (getLinkType() == rectype && rectype == m_DataModel.getRecType())
                return;
        }

        // A new type drops any column sort and notifies rectype property listeners with the old
        // and new type.
        m_DataModel.setSortedColumn(-1);

        RecordType oldRectype = getLinkType();

        setLinkType(rectype);

        firePropertyChange("rectype", oldRectype, rectype);

        revalidate();

        // Holds are loaded by repackTable; other types update the data model and re-highlight the
        // linked record when it is of the new type.
        if (getLinkType() != RecordType.HOLD) {
            boolean bAdjusting = m_Table.getSelectionModel().getValueIsAdjusting();
            m_Table.getSelectionModel().setValueIsAdjusting(true);

            RecordID linkID = (m_ILSModel.getLinkedRecord() != null ? m_ILSModel.getLinkedRecord().getRecordID() : null);

            m_DataModel.setRecType(rectype);

            if (linkID != null && linkID.getRecordType() == rectype)
                highlightRecordID(linkID);

            m_Table.getSelectionModel().setValueIsAdjusting(bAdjusting);

            setButtonsEnabled(true);
        }
    }

    public boolean hasViewSummaryAuthorization(RecordType rectype) {
        return (editoptions.isAccessible(rectype, user.getCurrentUser()));
    }

    public RecordType getRecType() {
        // Holds report HOLD from the card, since the data model keeps its own type.
        if (m_CurrentCard.equals("hold_table"))
            return (RecordType.HOLD);

        return (m_DataModel.getRecType());
    }

    @Override
    public void prepareForGc() { }

    // =============================================

    public boolean setUp() {
        return (true);
    }

    // =========================================================================
    // Milprintable interface methods.
    // ---------------------------------------------------------------------

    @Override
    public boolean print() {
        // Prints through the standard printer; the document's rows come from addPrintData.
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);

        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);
        return (printer.print(doc));
    }

    // =========================================================================
    @Override
    public void addPrintData(List prtData) {
        // Prints a heading, the date, the parent title and brief parent fields, spacer lines, then
        // the table rows.
        milprinter.addCenteredLine(attachedRecordsSummary(), prtData);

        milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);

        milprinter.addCenteredLine(" ", prtData);

        milprinter.addCenteredLine(getParentRecord().getTitle(), prtData);

        addParentPrintData(prtData);

	    // Forty-column printers get one spacer and label each value with its column name instead
	    // of a header row; wider printers get four spacers and a header row.
	    boolean isFortyColumnPrinting = milprinter.getStandardPrinter().isFortyColumnPrinting();
        Vector v = new Vector(1);
        v.add(" ");
        prtData.add(v);

        if (!isFortyColumnPrinting) {
            prtData.add(v);
            prtData.add(v);
            prtData.add(v);
        }

        PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();

        int rowCount = model.getActualRowCount();
        int colCount = m_Table.getColumnCount();

        String[] columnName = null;
        if (isFortyColumnPrinting) {
            columnName = new String[ colCount ];
            // Column 0 is never printed; columns start at 1.
            for( int    col = 1; col < colCount; col++ )
                columnName[ col ]= m_Table.getColumnName( col).toUpperCase() + ": ";
        }
        else {
            v = new Vector( colCount );
            for( int    col = 1; col < colCount; col++ )
                v.add( m_Table.getColumnName( col) );

            prtData.add( v );
        }

        // Rows come from the model across all pages, not only the page shown.
        for (int row = 0; row < rowCount; row++) {
            v = new Vector( colCount );
            Object colval;

            for( int    col = 1; col < colCount; col++ ) {
                colval= model.getActualValueAt( row, col );
                if( m_CurrentCard.equals("hold_table") ) {
                    // Hold values may start with a dense date and '|'; print only the rest
                    if (colval != null && colval instanceof String) {
                        // Example: a hold value made of a 14-character date, a bar and the text
                        // Pending prints as Pending; values of 15 characters or fewer print
                        // unchanged.
                        int nDenseDateLen = 14;
                        String sValue = (String) colval;
                        int len = sValue.length();
                        if (len > nDenseDateLen + 1 && sValue.charAt(nDenseDateLen) == '|')
                            sValue = sValue.substring(nDenseDateLen + 1);
                        colval = sValue;
                    }
                }
	            if (isFortyColumnPrinting) {
            		v.add( columnName[ col ] + colval );
                } else {
                    v.add(colval);
                }
            }
            
            prtData.add( v );
        }
    }

    /**
     * Printout title: a general heading for all records, one naming the type for check-in, order
     * and item, and a single space otherwise.
     */
    private String attachedRecordsSummary() {
        milstring mStrings = milstring.getInstance();

        RecordType rectype = getLinkType();

        if (rectype == RecordType.ALL)
            return (mStrings.getString("Summary of Attached Records"));

        if (rectype == RecordType.CHECKIN ||
                rectype == RecordType.ORDER ||
                rectype == RecordType.ITEM)
            return (mStrings.format("Summary of Attached %0 Records",
                    rectype.getTitleDisplay()));

        return (" ");
    }

    private void addParentPrintData(List prtData) {
        // Adds the parent's brief display fields, as configured for its type, to the print data.
        WorkRec brec = getParentRecord();
        if (brec == null)
            return;

        editoptions EditOp = editoptions.sharedInstance();
        List specs = EditOp.getBriefMixDisplay(brec.getRecordType());
        ILSUtils.addFieldsToPrint(brec, specs, null, null, prtData);
    }

    // =========================================================================
    // TabPanel Enter/PushButton interface
    // ---------------------------------------------------------------------

    @Override
    public tabpanel.Name getTabName() {
        return (tabpanel.RECORD_SUMMARY);
    }

    @Override
    public boolean enter() {

        // Refreshes without auto-select, shows the current card, then selects the linked record or
        // else the first usable in-scope row, with row 0 as the last resort.
        refresh(false);
        m_TablePanel.showCard(m_CurrentCard);
        if (m_Table.getSelectedRowCount() == 0) {
            WorkRec record = m_ILSModel.getLinkedRecord();

            if (record != null)
                highlightRecordID(record.getRecordID());
            else if (m_DataModel.getActualRowCount() > 0) {

                boolean highlighted = false;
                for (int i = 0; i < m_DataModel.getVector().size(); i++) {
                    if (m_DataModel.rowIsWithinAcctUnit(i) && m_DataModel.rowIsWithinScope(i)) {
                        highlighted = true;
                        highlightRow(i);
                        break;
                    }
                }

                if (highlighted == false)
                    highlightRow(0);

            }
        }

        //Scroll the selected row to view
        int nSelectedRow = m_Table.getSelectedRow();
        // Scrolls the selection into view.
        if (nSelectedRow >= 0)
            makeRowVisible(nSelectedRow);

        return (true);
    }

    @Override
    public boolean exit() {
        // Leaving the tab drops the linked record's cached row, so it is read afresh next time.
        clearRecordCache(getLinkedRecord());

        return (true);
    }

    // =========================================================================
    private boolean isProgramParent() {
        if (getParentRecord() == null)
            return false;

        return (getParentRecord().getRecordType() == RecordType.PROGRAM);
    }

    // =========================================================================
    // When the location lookup switch is on and a location field of an Item or
    // Course Item record is clicked, this checks whether that row has a system
    // generated location, so the location is not brought up to be edited.
    // -------------------------------------------------------------------------
    private boolean checkForSystemGeneratedLocation(int actualRow, int column) {
        // True only with location lookup on, rows of identifier i or c, the location column, a
        // non-empty model and a system-generated location in that row.
        RecordType rectype = m_DataModel.getRecType();
        String recIdentifier = rectype.getIdentifier();

        if (m_bCheckForSysLoc &&
                (recIdentifier.compareTo("i") == 0 ||
                        recIdentifier.compareTo("c") == 0) &&
                column == m_DataModel.getLocationColumn() &&
                !m_DataModel.getSortedVector().isEmpty() &&
                m_DataModel.isLocationSystemGenerated(actualRow))
            return true;

        return false;
    }

    // =========================================================================
    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        // Installs this panel's menu actions and sets their enabled states from the current
        // selection; it is re-run on selection and window changes while m_bActionsSetup is true.
        m_bActionsSetup = true;
        boolean onlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);

        if (m_PrintLabelActn != null) {
            actionMgr.add("&Tools", m_PrintLabelActn, false);
            actionMgr.setEnabled("PrintLabel", onlyItemRecordsSelected);
            actionMgr.setEnabled("PrintSpiffySpineLabel", onlyItemRecordsSelected);
        }

        addQueueSpiffyLabelActions(actionMgr);
        actionMgr.enableMenu("Q&ueue Spine Labels to Print", onlyItemRecordsSelected);
        actionMgr.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());

        // Only display these if we are *not* using Spiffy Spine
        if (m_QueueMonoLabelActn != null && !SpiffySpineUtils.usesSpiffySpine()) {
            actionMgr.add("&Tools", m_QueueMonoLabelActn, false);
            actionMgr.setEnabled("QueueLabel", selectionHasOnlyRecsOfType(RecordType.ITEM));
        }

        // volume sort actions
        if (m_VolSortAscActn != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_VolSortAscActn, false);
            // Volume sorts need item or all-records rows and at least two rows.
            actionMgr.setEnabled("volSortAsc", (getRecType() == RecordType.ITEM || getRecType() == RecordType.ALL) && getRowCount() > 1);  // only enable on item records
        }

        if (m_VolSortDscActn != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_VolSortDscActn, false);
            actionMgr.setEnabled("volSortDsc", (getRecType() == RecordType.ITEM || getRecType() == RecordType.ALL) && getRowCount() > 1); // only enable on item records
        }

        // modify multiple records
        if (m_ModifyGroup != null) {
           RecordType rectype = getRecType();

           // Group modify also requires every selected row to be usable.
           m_ModifyGroup.setEnabled(rectype != null
                                    && pwrec.canEditRectype(rectype)
                                    && getRowCount() > 0
                                    && m_Table.getSelectedRowCount() > 0
                                    && !m_DataModel.anyNotUsable(m_Table.getSelectedRows())
                                    && !isProgramParent());

           actionMgr.add(iiiactionmanager.EDIT_MENU, m_ModifyGroup, false);
        }

        // "preserve sort order" on material records
        if (m_PreserveSortOrder != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_PreserveSortOrder, false);
            actionMgr.setEnabled("PreserveSortOrder",
                (getRecType() == RecordType.CHECKIN  ||
                 getRecType() == RecordType.ORDER    ||
                 getRecType() == RecordType.ITEM     ||
                 getRecType() == RecordType.SECTION)
                  && getRowCount() > 1);
        }

        // Export entries are added for bib or authority parents when the export setting is on;
        // export follows authorization 273, and download also needs something already exported.
        if ( EOFactory.getEOBoolean("mil_export_rec", false) &&
                m_ExportRecord != null) {
            RecordType rectypeParent = getParentRecordType();
            boolean enableDownloadButton = AppContext.isWebSkin() && m_DownloadExportedRecords != null;
            if (rectypeParent != null && (rectypeParent == RecordType.BIB || rectypeParent == RecordType.AUTHORITY)) {

                // Add the export and download actions to the Tools menu
                actionMgr.add("&Tools", m_ExportRecord, true);
                if( enableDownloadButton ) {
                    actionMgr.add( "&Tools", m_DownloadExportedRecords, true );
                }

                // Export is only enabled for users with the export authorization
                if (user.getCurrentUser().hasAuthorization(273)) {
                    actionMgr.setEnabled("ExportRecord", true);
                    ExportRecord m_ExpRec = ExportRecord.getInstance(this);
                    if( enableDownloadButton && m_ExpRec.isAnyRecordExported() ) {
                        actionMgr.setEnabled( "DownloadExportedRecords", true );
                    }
                } else {
                    actionMgr.setEnabled("ExportRecord", false);
                    if( enableDownloadButton ) {
                        actionMgr.setEnabled( "DownloadExportedRecords", false );
                    }
                }
            }
        }

        user theUser = user.getCurrentUser();
        boolean bCanLink = false;

        // Linking to another bib: only saved items not tied to volumes, with authorization 126;
        // for a resource parent, only saved licences with authorization 230.
        if (getParentRecordType() == RecordType.BIB)
            bCanLink = selectionHasOnlyRecsOfType(RecordType.ITEM) &&
                    !newSelected() &&
                    !selectionHasItemsLinkedToVolumes() &&
                    theUser.hasAuthorization(126);
        else if (getParentRecordType() == RecordType.ERM)
            bCanLink = selectionHasOnlyRecsOfType(RecordType.LICENSE) &&
                    !newSelected() &&
                    theUser.hasAuthorization(230);

        // Transfer is allowed for a saved, volume-free selection with authorization 10 and a
        // non-program parent, or, with the same rights, when the parent has a var field for the
        // character 8 and the selection is empty or saved.
        boolean bCanTransfer = (getRowCount() > 0 && m_Table.getSelectedRowCount() > 0) &&
                                !selectionHasVolumes() &&
                                !newSelected() &&
                                !selectionHasItemsLinkedToVolumes() &&
                                theUser.hasAuthorization(10) && !isProgramParent() ||
                               (theUser.hasAuthorization(10) && !isProgramParent() &&
                                getParentRecord()!=null && FieldUtils.getVarField(getParentRecord(), "8".charAt(0))!=null &&
                                !selectionHasItemsLinkedToVolumes() && !selectionHasVolumes() &&
                                (m_Table.getSelectedRowCount()<=0 || !newSelected()));

        // Multi-window mode builds submenus holding a find entry plus one entry per other open
        // record window, leaving out this parent and new records.
        if (MultiWinOptions.isMultiMode()) {
            List<Action> actionsToAdd1 = new ArrayList<Action>();

            if (getParentRecordType() == RecordType.BIB)
                actionsToAdd1.add(new TransferAttachedAction("&Find Bib"));
            else
                actionsToAdd1.add(new TransferAttachedAction("&Find Resource"));

            iiiframe[] aFrames = ShowRecord.getFrames();
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();

                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();

                    // Transfer targets must be bib or resource parents.
                    if (record != null && getParentRecord() != null && (getParentRecord().getRecordType() == RecordType.BIB ||
                            getParentRecord().getRecordType() == RecordType.ERM)
                            && !record.equals(getParentRecord()) && !RecordUtils.isNewRecord(record)) {
                        actionsToAdd1.add(new TransferAttachedAction(record));
                    }
                }
            }

            actionMgr.createSubMenuWithActionsAndEnable(iiiactionmanager.EDIT_MENU,
                    "Tr&ansfer attached", actionsToAdd1, bCanTransfer);
            
            List<Action> actionsToAdd2 = new ArrayList<Action>();
            if (getRecType() == RecordType.ERM)
                actionsToAdd2.add(new LinkToBibAction("&Find Resource"));
            else
                actionsToAdd2.add(new LinkToBibAction("&Find Bib"));
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();

                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();

                    // Link targets must be of the type getRecType reports.
                    if (record != null && getParentRecord() != null && getParentRecord().getRecordType() == getRecType() &&
                            !record.equals(getParentRecord()) && !RecordUtils.isNewRecord(record)) {
                        actionsToAdd2.add(new LinkToBibAction(record));
                    }
                }
            }

            String subMenuName;
            if (getParentRecordType() == RecordType.ERM)
                subMenuName = "&Link to additional resource record";
            else
                subMenuName = "&Link to additional bib record";

            actionMgr.createSubMenuWithActionsAndEnable(iiiactionmanager.EDIT_MENU, subMenuName,
                    actionsToAdd2, bCanLink);
        } else {

            // Single-window mode replaces m_LinkToBib with a newly labelled instance each time
            // before adding it.
            if (m_LinkToBib != null) {
                if (getParentRecordType() == RecordType.ERM)
                    m_LinkToBib = new LinkToBibAction("&Link to additional resource record");
                else
                    m_LinkToBib = new LinkToBibAction("&Link to additional bib record");

                actionMgr.add(iiiactionmanager.EDIT_MENU, m_LinkToBib, false);
                // Enabled states are set by action name.
                actionMgr.setEnabled("Link to additional bib record", bCanLink);
            }

            if (m_TransferAttached != null) {
                actionMgr.add(iiiactionmanager.EDIT_MENU, m_TransferAttached, false);
                actionMgr.setEnabled("Transfer attached", bCanTransfer);
            }
        }

        actionMgr.setEnabled("PrintTable", getRowCount() > 0);

        if (m_bShowQuit) {
            m_QuitActn.setEnabled(true);
            actionMgr.add(iiiactionmanager.FILE_MENU, m_QuitActn, true);
        }

        if (m_SaveAllActn != null)
            actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAllActn, true);
    }

  /**
   * Progress task that gathers write copies of the given rows and closes every record in its list,
   * stepping the progress once per record.
   */
  private class ModifyGroupTask extends ProgressDialog.Task {
    List m_oRecords = null;
    int m_iRowCount = 0;
    int[] m_iRowsSelected = null;

    private ModifyGroupTask(List records, int rowCount, int[] rowsSelected) {
      m_oRecords = records;
      m_iRowCount = rowCount;
      m_iRowsSelected = rowsSelected;
    }

    public int getMaximumValue() {
            return (recsummarypanel.this.getRowCount());
        }

    public Component getComponent() {
            return (computil.getJLabel("Freeing records..."));
        }

    public void doTask() {
        /* gather write copies of selected records */
        int len = m_iRowsSelected.length;

        for(int i = 0; i < len; i++) {
          m_oRecords.add(recsummarypanel.this.getRecord(m_iRowsSelected[i], RecordOp.WRITE));
        }

        // free (close) the records, advancing the progress for each one
        Iterator i = m_oRecords.iterator();

        while(i.hasNext()) {
          ((WorkRec)i.next()).close();
          incrementValue(1);
        }
      }
  }

  public void removeActions(iiiactionmanager actionMgr) {
    // Reverses setupActions: clears the flag first so events stop re-installing actions, then
    // removes each action and submenu this panel may have added.
    m_bActionsSetup = false;
    if (m_PrintLabelActn != null)
      actionMgr.remove(m_PrintLabelActn, true);
    if (m_QueueMonoLabelActn != null)
      actionMgr.remove(m_QueueMonoLabelActn, true);
    if (queueSpiffyLabelActions != null)  {
      removeQueueSpiffyLabelActions(actionMgr);
    }
    if (viewSpiffyLabelQueuesAction != null) {
      actionMgr.remove(viewSpiffyLabelQueuesAction, true);
    }
    if (m_VolSortAscActn != null)
      actionMgr.remove(m_VolSortAscActn, true);
    if (m_VolSortDscActn != null)
      actionMgr.remove(m_VolSortDscActn, true);
    if (m_ModifyGroup != null)
      actionMgr.remove(m_ModifyGroup, true);
    if (m_PreserveSortOrder != null)
      actionMgr.remove(m_PreserveSortOrder, true);
    if (m_SaveAllActn != null)
      actionMgr.remove(m_SaveAllActn, true);
    if (m_LinkToBib != null)
      actionMgr.remove(m_LinkToBib, true);
    if (m_TransferAttached != null)
      actionMgr.remove(m_TransferAttached, true);
    if (m_ExportRecord != null) {
      actionMgr.remove(m_ExportRecord, true);
    }
    if (m_DownloadExportedRecords != null) {
      actionMgr.remove(m_DownloadExportedRecords, true);
    }

    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Tr&ansfer attached");
    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "&Link to additional bib record");
    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "&Link to additional resource record");
    actionMgr.setEnabled("PrintTable", false);

    if (m_bShowQuit && m_QuitActn != null) {
      actionMgr.remove(m_QuitActn, true);
    }
  }

  /**
   * Refreshes the spine-label actions, then adds the view action and a submenu of queue actions;
   * the panel also listens for queue events to enable the view action when labels arrive.
   */
  private void addQueueSpiffyLabelActions(iiiactionmanager actionManager) {
    queueSpiffyLabelActions = setQueueSpiffyLabelActions();
    viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();
    if (queueSpiffyLabelActions != null) {
      actionManager.add("&Tools", viewSpiffyLabelQueuesAction);
      SpiffySpineLabelQueues.getInstance().addIiiEventListener(this);
      actionManager.createSubMenu("&Tools", "Q&ueue Spine Labels to Print");
      for (int i = 0; i < queueSpiffyLabelActions.size(); i++) {
        actionManager.add("Q&ueue Spine Labels to Print", (iiiaction)queueSpiffyLabelActions.get(i));
      }
    }
  }

  private void removeQueueSpiffyLabelActions(iiiactionmanager actionManager) {
    // Needs a non-null list; removeActions checks before calling.
    for (int i = 0; i < queueSpiffyLabelActions.size(); i++) {
      actionManager.remove((iiiaction)queueSpiffyLabelActions.get(i));
    }
    actionManager.removeSubMenu("&Tools", "Q&ueue Spine Labels to Print");
  }

  /**
   * Collects read copies of the selected item rows and hands them with the parent bib to the label
   * editor; other rows are skipped.
   */
  public void doPrintMonoLabel () {
    List items = new Vector();
    int[] ii = m_Table.getSelectedRows();
    WorkRec irec;
    for(int i = 0; i < ii.length; i++) {
        irec = getRecord(ii[i], RecordOp.READ);
        if (irec instanceof ItemRecord) {
            items.add((ItemRecord) irec);
        }
    }

    new monolabel().editIRec(this, getBibRecord(), (Vector)items,"cont");
  }

  /**
   * Shows msg as a warning, or a generic queue-label text when msg is null.
   */
  private void doWarning (String msg) {
      milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
      if (msg != null) {
          mb.addMessage(msg);
      }
      else {
          mb.addMessage(m_String.getString("An unknown error occurred while tring to queue monographic labels"));
      }
      mb.showDialog(this);
  }

  /**
   * Queues labels for selected item rows; any unsaved item among them stops the whole request with
   * a warning before anything is queued.
   */
  public void doQueueMonoLabel () {
    List items = new Vector();
    int[] ii = m_Table.getSelectedRows();

    // check for new ItemRecords
    for(int i = 0; i < ii.length; i++) {
        if (getRecordID(ii[i]).getRecordType() == RecordType.ITEM) {
            ItemRecord rec = (ItemRecord)getRecord(ii[i], RecordOp.READ);
            if (RecordUtils.isNewRecord(rec)) {
              doWarning (m_String.getString("Cannot queue monographic label(s) for unsaved new ITEM record(s)"));
            return;
          }
          items.add(rec);   // otherwise, add it
        }
    }

    new monolabel().queue(this, items);
  }

  /**
   * Marks everything stale and empties the alternative summaries; rows reload on the next
   * initDataModel.
   */
  public void clear() {
    m_bStaleParent = true;
    m_bStaleLink = true;
    if(m_HoldSummary != null) {
      m_HoldSummary.setRecord(null, null);
    }
    if(m_ERMLinkSummary != null) {
      m_ERMLinkSummary.setRecord(null, null);
    }
    if(m_PRSummary != null) {
      m_PRSummary.setRecord(null, null);
    }
  }

  public void doQuit() {
      fireRecordEvent(new recordevent(this, recordevent.QUIT));
  }

  // Edits the selected records as a group, then frees them
  private void doModifyGroup() {
    // Turns on watermark checking for the edit and restores the previous setting at the end on
    // either path.
    boolean origCheckWatermark = RecordManager.Utils.isCheckWatermark();
    RecordManager.Utils.setCheckWatermark(true);

    List records = new Vector();
    List recordIds = new ArrayList();
    int[] rows = m_Table.getSelectedRows();
    int len = rows.length;

    /* gather write copies of selected records */
    for(int i = 0; i < len; i++) {
      // Write copies of the selected rows are opened, and their IDs kept to find the rows again
      // after the refresh.
      records.add(recsummarypanel.this.getRecord(rows[i], RecordOp.WRITE));
      recordIds.add(m_DataModel.getRecordID(rows[i]));
    }

    // open in editsummary only if any record is selected
    if(!records.isEmpty()) {
      // Edits as a group in a dialog, then refreshes and reselects the edited records by ID, since
      // the refresh may reorder rows.
      EditSummary.getInstance(records).showDialog(this);
      /**
       * Restore the selection of the modified rows after the refresh.
       */
      refresh();
      m_Table.clearSelection();
      for (int i = 0; i < m_DataModel.getActualRowCount(); i++) {
        if (recordIds.contains(m_DataModel.getRecordID(i))) {
          makeRowVisible(i);
          int tableRow = m_DataModel.getRelativeRow(i);
          m_Table.addRowSelectionInterval(tableRow, tableRow);
          m_DataModel.getActualValueAt(i, 0);
        }
      }
      recordIds = null;

      // BTW.. free records when done
      ProgressDialog.Task task = new ModifyGroupTask(records, m_DataModel.getActualRowCount(),
        m_Table.getSelectedRows());

      // The task gets the records already opened and the restored selection; its doTask opens the
      // selected rows again before closing everything in the list.
      ProgressDialog dlg = new ProgressDialog(getTopLevelFrame(),
        "Modify Group");

      dlg.setTask(task);
      dlg.pack();
      dlg.getValue();
    } else { // records is empty
        milmsgbox dlg = new milmsgbox("Modify Group");
      dlg.addMessage(milstring.getInstance().getString("No items selected"));
      dlg.showDialog(this);
    }

    RecordManager.Utils.setCheckWatermark(origCheckWatermark);
  } // doModifyGroup()

  void doPreservedSortOrder() {
      // Hands moveLinks every row's ID with target index 1; reserving, saving and reloading happen
      // inside moveLinks.
      final RecordID[] allRecsIDs = getAllRecordsIDs();
      moveLinks(allRecsIDs,1);
  }

  /**
   * Closes every gathered child, and frees the target only when asked to and it is still busy.
   */
  private void releaseLinkRecords(List items, WorkRec target, boolean bFreeTarget)
  {
    for (int i = 0; i < items.size(); i++)
      ((WorkRec.Child)items.get(i)).close();
    if (bFreeTarget && target != null && target.busy())
      RecordUtils.freeRecord(target);
  }

  private void doLinkToBib(WorkRec targetBib)
  {
    System.out.println("recsummarypanel.doLinkToBib ()");
    // b records whether a selected record was found busy.
    boolean b = false;  // is record busy
    // The target is reserved and saved only when isParentInChildLink is false for the parent type.
    boolean bUpdateBibs = !RecordUtils.isParentInChildLink(getParentRecord().getRecordType());
    List        items = new Vector();
    int[] IRecs = m_Table.getSelectedRows();
    int ChildrenCount;

    boolean bOpenWindowLink = (targetBib != null);

    // don't link into itself
    if (getParentRecord().equals(targetBib))
    {
      milmsgbox.doWarning(this, "Warning", m_String.getString("Cannot add link:   Source and target records must be different."));
      return;
    }

    // make sure target bib is not busy
    if (bUpdateBibs && bOpenWindowLink && !RecordUtils.busyRecord(targetBib))
    {
      milmsgbox.doWarning(this, "Warning", m_String.format("Record %0 is already in use by the system.", targetBib.getRecordID()));
      return;
    }

    WorkRec.Child ir;
    int i;
    // Opens each selected row for write; the first busy one stops the loop, is closed, and aborts
    // with a warning naming it.
    for(i = 0; i < IRecs.length; i++)
    {
      ir = (WorkRec.Child)getRecord(IRecs[i],RecordOp.WRITE);
      if (ir.getStatusType() == RecordStatus.BUSY)
      {
          b = true;
          ir.close();
          break;
      }
      items.add(ir);
    }

    milmsgbox msgbox;
    msgbox = new milmsgbox("Warning");
    if(b)
    {
      msgbox.addMessage(m_String.format("Record %0 is already in use by the system.",getRecordID(IRecs[i])));
      msgbox.showDialog(this);
      releaseLinkRecords(items, targetBib, bUpdateBibs && bOpenWindowLink);
      return;
    }
    // With no target from a window entry, the user picks one; cancelling releases the gathered
    // records.
    if(targetBib == null)
    {
      targetBib = (WorkRec.Parent)ShowRecord.chooseRecord(this,getParentRecordType(),"Select destination record");
    }

    if(targetBib == null)   // nothing selected
    {
        releaseLinkRecords(items, null, false);
        return;
    }

    // the user can't link into itself
    if (getParentRecord().equals(targetBib))
    {
        milmsgbox.doWarning(this, "Warning", m_String.getString("Cannot add link:   Source and target records must be different."));
        releaseLinkRecords(items, targetBib, bUpdateBibs && bOpenWindowLink);
        return;
    }

    // check total number of children we would have if the transferred links
    // were added: if > 3000, we'd go over linking limit

    ChildrenCount = LinkUtils.getLinkCount(targetBib);

    // Example: a target with 2998 links and 3 selected rows would reach 3001, over 3000, so
    // nothing is linked.
    if(ChildrenCount + IRecs.length > 3000) // links exceeded limit
    {
      msgbox.addMessage(m_String.getString("Cannot add link:\t  Adding this link will cause this record to exceed the maximum number of links allowed"));
      msgbox.showDialog(this);
      releaseLinkRecords(items, targetBib, bUpdateBibs && bOpenWindowLink);
      return;
    }

    // Each child is linked, saved while kept reserved, and closed; the target is saved only when
    // bUpdateBibs, windows showing it are updated, and finally it is closed.
    for (i = 0; i < items.size(); i++)
    {
        LinkUtils.linkRecords(targetBib, (Record)items.get(i));
        RecordUtils.updateRecord((WorkRec.Child)items.get(i), RecordBusyState.LEAVEBUSY,this);   // commit the change
        ((WorkRec.Child)items.get(i)).close();
    }

    if (bUpdateBibs)
        RecordUtils.updateRecord(targetBib, RecordBusyState.LEAVEBUSY, this);   // commit parent
    if(bOpenWindowLink)
        WindowUtils.updateRecord(targetBib);
    targetBib.close();  // free parent

    System.out.println("recsummarypanel.doLinkToBib () links done");
  }

    private boolean newSelected() {
        // True if any selected row is a new, unsaved record.
        final RecordID[] selectedIDs = m_DataModel.getRecordIDs(m_Table.getSelectedRows());

        for(int i = 0; i < selectedIDs.length; i++) {
          if(RecordUtils.isNewRecord(selectedIDs[i])) {
            return true;
          }
        }

        return false;
    }

    /** Transfers 'attached' links to the selected bib. This will unlink the links & relink 
     * them to the new destination
     * 
     * @param targetBib (null allowed) 
     *   the destination record OR
     *   null if none chosen
     * @return whether the links were transferred
     */
    private boolean doTransferAttached(WorkRec targetBib)
    {  
        System.out.println("recsummarypanel.doTransferAttached()");
        final int[] aRecord = m_Table.getSelectedRows(); // selected rows
        final RecordID[] aRecordIDs; // selected-rows' RecordIDs array

        /* Fill-in aRecordIDs 'By Hand' */
        aRecordIDs = new RecordID[aRecord.length];
        for (int i = 0; i < aRecord.length; i++)
        {
            aRecordIDs[i] = getRecordID(aRecord[i]);
        }

        /* Pass all the info to TransferAttached class + let it do the work */
        final TransferAttached transferAttached = new TransferAttached(this);
        // TransferAttached does the work; a null target is passed on unchanged.
        final TransferAttached.Result result = transferAttached.doTransfer(
            getParentRecord().getRecordID(), 
            (targetBib != null) ? targetBib.getRecordID(): null, 
            aRecordIDs);

        // If the transfer deleted the parent, the view is cleared, a deleted message shown and the
        // record closed; otherwise rows reload only when something moved.
        if (result.isDeleted())
        {  // removed parent record
            fireClearPostDeleteMessage(getParentRecord().getRecordID());
            fireRecordEvent(new recordevent(this, recordevent.CLOSE));
            return result.isTransfered();
        }

        if (result.isTransfered())
        {  // removed link
            refresh();
        }
        System.out.println("recsummarypanel.doTransferAttached() links done");
        return result.isTransfered();
    }

  public void refresh()
  {
      refresh(true);
  }
    /**
     * Marks both flags stale, forces a reload with selection events held, then reselects the
     * linked record or, when asked, auto-selects.
     */
    public void refresh(boolean bDoAutoSelect)
  {
      // Re-initialize the data model so the refresh will be visible.
      m_bStaleParent = true;
      m_bStaleLink = true;
      RecordID recid = null;

      // Save off the current selected record
      if (getLinkedRecord() != null)
      {
          recid = getLinkedRecord().getRecordID();
      }

      // Adjusting mode keeps valueChanged from reacting to the rows being replaced; turning it off
      // lets one final event through.
      m_Table.getSelectionModel().setValueIsAdjusting(true);
      initDataModel(true);
      m_Table.getSelectionModel().setValueIsAdjusting(false);

      // Reselect the record that was selected before the refresh
      if (recid != null)
      {
          highlightRecordID(recid);
      }
      else if (bDoAutoSelect)
      {
          autoSelect();
      }
  }

  private void fireClearPostDeleteMessage(RecordID recordID) {
      // Clear is fired first and the deleted message queued behind it, so the clear does not wipe
      // it.
      fireRecordEvent(new recordevent(this, recordevent.CLEAR));
      final String sMessage = m_String.format("Record %0 deleted", recordID.getName());
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              // Must place in the event queue after the clear.
              statusbar.getStatusBar(recsummarypanel.this).setMessageTray(sMessage);
          }
      });
  }

  public void popupAction(popupevent e)
  {
    // Right-click also selects the row under the pointer from now on.
    BasicTableUI.setSelectRowOnRightClick(true);
    switch ( e.getID() )
    {
      // Id 0 copies the cell under the pointer; the other handled id opens the volume of the item
      // under the pointer for editing.
      case 0:
      {
        Point p = m_PopupMenu.getPointInvokedAt();
        m_Table.copyValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
        break;
      }
      case 72:
      {
        Point p = m_PopupMenu.getPointInvokedAt();
        RecordID volumeId = getVolumeIdAt(p);
        System.out.println("VOLUME ID = " + volumeId);
        if (volumeId != null)
          selectAndEditRecord(volumeId);
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * engage when record selection changed
   * @param e
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Ignores intermediate events; the rest runs once per finished selection change.
    if(e.getValueIsAdjusting())
      return;

    // Menu actions are rebuilt for the new selection.
    if(m_bActionsSetup && iiiactionmanager.hasManager(this))
      setupActions(iiiactionmanager.getManager(this));

    int     nRow = m_Table.getSelectedRow();
    int                nNumRowsSelected = m_Table.getSelectedRows().length;
    boolean            bSetButtonState = true;

    // No usable record is selected.
    if((nRow < 0) || ((m_DataModel.anyNotUsable (m_Table.getSelectedRows()))))
    {
      // With no usable selection the linked record is cleared and group modify disabled.
      setButtonsEnabled(true);
      selectRecordID(null);

      if(m_ModifyGroup != null)
        m_ModifyGroup.setEnabled(false);
      return;
    }

    // In the record card several rows clear the linked record; exactly one links it and leaves
    // button state to selectRecordID.
    if(m_CurrentCard.equals("record_table"))
    {
      // If more than 1 row is selected, then set selectedrec to null
      if(m_Table.getSelectedRowCount() != 1)
      {
        selectRecordID(null);
      }
      else
      {
        // Use default button enable logic
        bSetButtonState = false;
        selectRecordID();
      }
    }
    else if(m_CurrentCard.equals("hold_table"))
    {
      // Hold and program cards take the linked record from their summary; the resource-link card
      // just re-announces the current one.
      setLinkedRecordID(m_HoldSummary.getSelectedRecord());
      fireRecordEvent(new recordevent(this, recordevent.SELECTED, getLinkedRecord()));
    }
    else if(m_CurrentCard.equals("erm_links_table"))
    {
      fireRecordEvent(new recordevent(this, recordevent.SELECTED, getLinkedRecord()));
    }
    else if(m_CurrentCard.equals("program_reg_table"))
    {
      setLinkedRecordID(m_PRSummary.getSelectedRecordID());
      fireRecordEvent(new recordevent(this, recordevent.SELECTED, getLinkedRecord()));
    }

    if(isShowing() && iiiactionmanager.hasManager(this))
    {
        boolean onlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);

        final iiiactionmanager m = iiiactionmanager.getManager(this);

        // If no rows are present in the table then disable printing the table
        m.setEnabled("PrintTable", (getRowCount() > 0));

        // only itemrecords can be spineLabeled
        m.setEnabled("PrintLabel", onlyItemRecordsSelected);
        m.enableMenu("Q&ueue Spine Labels to Print", onlyItemRecordsSelected);
        m.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());
        m.setEnabled("QueueLabel", onlyItemRecordsSelected);
    }

    // Select is then enabled for exactly one selected row.
    if(bSetButtonState)
      m_SelectBtn.setEnabled(nNumRowsSelected == 1);

    updateStatusBar();
  }

  public void tableChanged() { if( m_DataModel != null ) m_DataModel.tableChanged(); }

  public void traverseRecord(WorkRec.Child linkRec) { traverseRecord(linkRec, false); }

  /**
   * Sets the linked record and, when it is not null, highlights its row.
   */
  public void traverseRecord(WorkRec.Child linkRec, boolean forceRepack) {
    setLinkedRecord(linkRec);
    if(linkRec == null) {
      return;
    }
    traverseRecordID(linkRec.getRecordID(), forceRepack);
  }

  public void traverseRecordID(RecordID id) { traverseRecordID(id, false); }

  /**
   * Loads rows if forced or the table is empty, then finds the ID's row; if absent, reloads once
   * and searches again. With fewer than two rows or no ID, row 0 is highlighted.
   */
  public void traverseRecordID(RecordID id, boolean forceRepack) {
        PaginatedTableModel model = (PaginatedTableModel)m_Table.getModel();
        int     nRows = getRowCount();

        if (forceRepack || ((id != null) && (nRows == 0))) {
            repackTable();
        }

        nRows = getRowCount();

        //Search for the record
        if ((id != null) && (nRows >= 2)) {
            int     found = -1;

            for (int i = 0; i < nRows; i++) {
                RecordID rowRecId = getRecordID(i);
                    if ((rowRecId != null) && rowRecId.equals(id)) {
                        found = i;
                        break;
                    }
            }

            // Internal table data model may not know about record yet.
            if (found < 0) {
                repackTable();
                nRows = getRowCount();
                for (int i = 0; i < nRows; i++) {
                    RecordID rowRecId = getRecordID(i);
                    if ((rowRecId != null) && rowRecId.equals(id)) {
                        found = i;
                        break;
                    }
                }
            }

            if (found > -1)
                    highlightRow(found);

        } else
            highlightRow(0);
  }

  /**
   * Rebuilds the combo for the current user's rights and re-enables the buttons.
   */
  public void setAuthorization() {
    resetAvailableSummaryTypes();
    enableObject();
  }

  public void keyPressed(KeyEvent e)
  {
    // The timer is created once with a 750 ms delay; each digit restarts it, so digits typed
    // within 750 ms of each other form one row number.
    if(m_KeyTimer == null)
    {
      m_KeyTimer = new Timer(750, this);
      m_KeyTimer.start();
      m_KeyTimer.setRepeats(false);
    }
    if(e.getSource() == m_Table)
    {
        // Enter Key default button operation
        if((e.getKeyCode() == KeyEvent.VK_ENTER))
        {
          // Enter is consumed so the table does not move its selection, and submits the row only
          // when Select is enabled.
          e.consume();
          if(m_SelectBtn.isEnabled())
            submitRow();
        }

      char c = e.getKeyChar();
      try   { if(Character.isDigit(c)) { m_KeysForRow += ("" + c); m_KeyTimer.restart(); } }
      catch (ArrayIndexOutOfBoundsException f) {}

      // Tab leaves the table instead of moving between cells; Shift reverses direction.
      if (c == '\t')
      {
        e.consume();
        if (e.isShiftDown())
          FocusManager.getCurrentManager().focusPreviousComponent(m_Table);
        else
          FocusManager.getCurrentManager().focusNextComponent(m_Table);
      }
    }
  }

  public void keyReleased(KeyEvent e)
  {
    Object source = e.getSource();
    int     key = e.getKeyCode();

    // Consumed events, such as Enter handled in keyPressed, are skipped.
    if(e.isConsumed())
      return;

    /**
     * This event may come from the table, root panel or buttons
     */
    if(source == m_Table)
    {
        switch ( key )
        {
            // Escape will close the containing edit window
            case KeyEvent.VK_ESCAPE:
                fireRecordEvent(new recordevent(this, recordevent.QUIT));
                break;
            // Page keys let the table scroll first, then select the top or bottom fully visible
            // row on the event queue.
            case KeyEvent.VK_PAGE_UP:
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        int topRow = getTopRow();
                        if (topRow>=0 && topRow<m_Table.getRowCount())
                            m_Table.setRowSelectionInterval(topRow, topRow);
                    }
                });
                break;
            case KeyEvent.VK_PAGE_DOWN:
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        int bottomRow = getBottomRow();
                        if (bottomRow>=0 && bottomRow<m_Table.getRowCount())
                            m_Table.setRowSelectionInterval(bottomRow, bottomRow);
                    }
                });
                break;
            default:
                break;
        }
        return;
    }
  }

  /**
   * This event may come from the table, root panel or buttons
   * @param e
   */
  public void keyTyped(KeyEvent e)
  {
    if(e.isConsumed())
      return;

    Object source = e.getSource();
    int     key = e.getKeyCode();

    if(source == m_Table)
    {
      // Enter Key is handled by button, but we need to eat the event
      if((key == KeyEvent.VK_ENTER))
      {
        // Enter is consumed here too, since keyPressed already handled it.
        e.consume();
        return;
      }
    } // if source == m_Table
  }

  /**
   * Modal prompt for the Move target: a digits-only field with OK and Cancel.
   */
  class promptentrynum implements ActionListener {
    milmsgbox m_Editor;
    JPanel m_Panel;
    JLabel m_Label;
    filterfield m_Text;
    final int CANCEL = 1;
    final int LAST = 2;

    public promptentrynum() {
       m_Editor=new milmsgbox(milmsgbox.PLAIN_DIALOG);
       m_Text=new filterfield("0123456789", 5);
       m_Text.setInsertMode(true);
       m_Text.setAutoSelectAll(true);
       m_Text.setText("");
       m_Text.addActionListener(this);

       m_Panel = new JPanel(new FlowLayout());
       m_Label = new JLabel("");
       m_Panel.add(m_Label);
       m_Panel.add(m_Text);
       m_Editor.addObjElement(m_Panel);
       m_Editor.addOptButton(m_String.getString("OK"));//Ok
       m_Editor.addOptButton(m_String.getString("Cancel"));//Cancel
       m_Editor.setInitFocusElement(m_Text);
       // Enter released in the field acts as OK.
       m_Text.registerKeyboardAction(this, "OKCOMMAND",
           KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
           JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public int showDialog(int nLastRow, RecordID moveRecid) {
      String sTitle = m_String.format("Enter target row (1-%0)", "" + nLastRow);
      String sLabel = m_String.getString("Move record(s) to ");
       // The field starts at 1.
       m_Text.setText("1");
       m_Label.setText(sLabel);
       m_Editor.setTitle(sTitle);
       Integer result = (Integer)m_Editor.showDialog(recsummarypanel.this);
       // -1 and CANCEL (1) both mean the dialog was not confirmed and give -1; otherwise the text
       // is parsed.
       switch (result.intValue()) {
         case -1:
         case CANCEL:
           return -1;
         default:
           return milserconst.parseInt(m_Text.getText());
       }
    }

    public void actionPerformed(ActionEvent e) {
      if ((e.getSource() == m_Text) && e.getActionCommand().equals("OKCOMMAND")) {
        // Trigger the first button...
        m_Editor.setValue(m_String.getString("OK"));//Ok
      }
    }
  }

  private class RecordStringTableCellRenderer
       extends SierraJLabel
       implements TableCellRenderer {

      public RecordStringTableCellRenderer() {
         super();
     }

      public synchronized Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {

         // convert row to actual row based on paginated table model
         int actualRow =
             ( (PaginatedTableModel) table.getModel()).getActualRow(row);
         // Opaque so the backgrounds set below are painted.
         setOpaque(true);
         loginOptions options = optionscache.getInstance();

         if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
         else {
            // Unselected unusable rows are drawn dark grey.
            if (m_DataModel.isRowUsable(actualRow)) {
               setForeground(table.getForeground());
           }
            else {
               setForeground(Color.darkGray);
           }
            setBackground(table.getBackground());
        }

         // If the location is system generated, we render the cell lettering
         // in the color defined in options.  If no color is set, we use blue.
         if (checkForSystemGeneratedLocation(actualRow, column)) {
            // System colour from options, blue when unset.
            Color color = options.getColor(OptionKey.EDITOR_SYSTEM_COLOR);
            if (color == null) color = Color.blue;
            setForeground(color);
        }

         setText( (value != null) ? value.toString() : "");

         setEnabled(table.isEnabled());
         // The tooltip repeats the cell text so truncated values can be read.
         setToolTipText(getText());

         // Rows the model marks not selectable are drawn disabled.
         if (isEnabled() && (table.getModel() instanceof RowSelector)) {
            setEnabled( ( (RowSelector) table.getModel()).isRowSelectable(row));
        }

         return this;
     }
  }

  /**
   * False when rec is null, so a null ID never matches a null record.
   */
  private static final boolean isSameRecord(WorkRec rec, RecordID id) {
    return (((rec != null) && rec.getRecordID().equals(id))
        ? true
        : false);
  }

  /**
   * False if either is null; otherwise equal by record ID only.
   */
  private static final boolean isSameRecord(WorkRec rec1, WorkRec rec2) {
    return (((rec1 != null) && (rec2 != null)
        && rec1.getRecordID().equals(rec2.getRecordID()))
        ? true
        : false);
  }

  public void processiiievent(iiievent e) {
    // Window events: id 0 re-installs actions, ids 1 and 4 refresh when the event's record is this
    // parent, 4 without auto-select; queue events update the view-queues action.
    if (e.getSource().equals(WindowUtils.class)) {
      if (e.getId() == 0) {
        if (m_bActionsSetup && iiiactionmanager.hasManager(this)) {
          setupActions(iiiactionmanager.getManager(this));
        }
      } else if (e.getId() == 1) {
          WorkRec rec = (WorkRec)e.getData();
          // Check to make sure the record is the same as what's
          // being displayed.
          if(rec.equals(getParentRecord())) {
            System.out.println("refreshing summary");
            refresh();
          }
      } else if (e.getId() == 4) {
          WorkRec rec = (WorkRec)e.getData();
          // Check to make sure the record is the same as what's
          // being displayed.
          if(rec.equals(getParentRecord())) {
              System.out.println("refreshing summary without autoselecting");
              refresh(false);
          }
      }
    } else if (e.getSource() instanceof SpiffySpineLabelQueue) {
      viewSpiffyLabelQueuesAction.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
    }
  }

  /**
   * Combo of summary types whose items pair a selector code with a label.
   */
  public static class SummaryChooser extends SierraJComboBox {

    public SummaryChooser() {
      super(new DefaultComboBoxModel());
    }

    /**
     * Replaces all entries; codes or labels beyond the shorter list are dropped.
     */
    public void setData(List codes, List descs) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
      model.removeAllElements();
      for (int i = 0, cnt = Math.min(codes.size(), descs.size()); i < cnt; i++) {
        model.addElement(new Entry((String)codes.get(i), (String)descs.get(i)));
      }
    }

    /**
     * False when the type has no summary type or its code is not listed.
     */
    public boolean setSelectedType(RecordType rectype) {
      SummaryType type = SummaryType.getType(rectype);
      return(setSelectedCode((type != null ? type.getSelector() : null)));
    }

    public RecordType getSelectedType() {
      String code = getSelectedCode();
      SummaryType type = SummaryType.getTypeBySelector(code);
      return(type != null ? type.getRecordType() : null);
    }

    /**
     * Case-insensitive lookup by code. A matching all-records entry has its stored code cut to the
     * first character, and a later lookup with the full all-records code then matches that
     * shortened entry through the second branch.
     */
    public boolean setSelectedCode(String code) {
      if (code == null) {
        return(false);
      }
      String allCode = RecordType.ALL.getIdentifier();
      DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
      Entry e;
      for (int i = 0, cnt = model.getSize(); i < cnt; ++i) {
        e = (Entry)model.getElementAt(i);
        if (code.equalsIgnoreCase(e.code)) {
          if (e.code.equalsIgnoreCase(allCode)) {
            e.code = RecordType.ALL.getIdentifier().substring(0, 1);
          }
          setSelectedItem(e);
          return(true);
        } else if (code.equalsIgnoreCase(allCode) && e.code.equalsIgnoreCase(allCode.substring(0, 1))) {
          setSelectedItem(e);
          return(true);
        }
      }
      return(false);
    }

    public String getSelectedCode() {
      Object item = getSelectedItem();
      return(item instanceof Entry ? ((Entry)item).code : null);
    }

    private static class Entry {

      private String code;
      private String desc;

      private Entry(String code, String desc) {
        this.code = code;
        this.desc = desc;
      }

      /**
       * Left-to-right shows code then label; right-to-left shows label then code, led by a
       * left-to-right mark so the mixed text keeps its order.
       */
      public String toString() {
        if (ltr) {
          return(code + ' ' + desc);
        } else {
          return("\u200e " + desc + ' ' + code);
        }
      }

    }

  }

  /**
   * Get the callback handler for record updates. If a handler has not
   * been set yet, this method initializes and returns the default handler.
   *
   * @return The current <CODE>UpdateHandler</CODE> instance.
   */
  private UpdateHandler getUpdateHandler() {
    // Created on first use and kept for later updates.
    if (updateHandler == null) {
      updateHandler = new RecordUtils.DefaultUpdateHandler(this);
    }
    return(updateHandler);
  }

  /**
   * Error callback: logs to stderr and shows a warning dialog.
   */
  public void publish(String errmsg) {
    System.err.println(errmsg);
    milmsgbox.doWarning(this, m_String.getString("Error"), errmsg);
  }

  /**
   * Read copies of the selected item rows; other types and rows without a record are skipped.
   */
  public List getItemRecords() {
      int[] ii = m_Table.getSelectedRows();
      List iRecs = new ArrayList();
      WorkRec rec;

      for (int i = 0; i < ii.length; i++) {
          rec = getRecord(ii[i], RecordOp.READ);
          if (rec != null) {
              if (rec instanceof ItemRecord) {
                  iRecs.add( (ItemRecord) rec);
              }
          }
      }

      return iRecs;
  }

  public BibRecord getBibRecord() {
      WorkRec.Parent rec = getParentRecord();
      if (rec instanceof BibRecord) {
        return (BibRecord)rec;
      }
      else {
          return null;
      }
  }

  public class PublicViewAction extends iiiaction {

    /**
     * Port for the public display.
     */
    private int m_port;

    public PublicViewAction() {
      this(PublicView.DEFAULT_PORT);
    }

    public PublicViewAction(int port) {
      this("&Public Display", port);//Public Display
    }

    public PublicViewAction(String sViewActn) {
      // Parses text of the form port:label; for example 8080:Catalog gives port 8080 and label
      // Catalog. Text without a colon or with a non-numeric port throws.
      this(sViewActn.substring(sViewActn.indexOf(':') + 1), Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).intValue());
    }

    public PublicViewAction(String sLabel, int port) {
      super("PublicView", sLabel);
      m_port = port;
    }

    public void actionPerformed(ActionEvent e) {
      WorkRec rec = getParentRecord();
      // Only bib parents are shown.
      if (rec != null && rec.getRecordType() == RecordType.BIB) {
        PublicView.show(rec, m_port);
      }
    }

  }

  /**
   * Looked up once by bean name and cached.
   */
  private Manager getItemManager(){
    if( m_itemManager == null ){
      RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
      m_itemManager = (Manager)beanFinder.findBeanByName("itemManager");
    }
    return m_itemManager;
  }

  class QuitAction extends iiiaction {
    private final recsummarypanel panel;

    QuitAction(recsummarypanel panel, String name, String tooltip,
               String label, String accel, IconProxy iconproxy){
      super(name, tooltip, label, accel, iconproxy);
      this.panel = panel;
    }

    /**
     * Forwards to doQuit on the panel it was given.
     */
    public void actionPerformed(ActionEvent e) {
      panel.doQuit();
    }
  }
}

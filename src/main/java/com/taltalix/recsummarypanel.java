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

class recsummarypanel extends tabpanel
	implements ActionListener, enableable, KeyListener, ListSelectionListener,
    milprintable, iiieventlistener, popuplistener, ErrorHandler, SpiffySpineLabelDataProvider
{
	/**
	 * Draws Number cells as a toggle button with a header-cell border, pressed when the row is
	 * selected.
	 */
	private class NumberRenderer extends SierraJToggleButton implements TableCellRenderer
	{
        private NumberRenderer()
        {
            computil.installHeaderCellBorder(this);
        }

        /**
         * Zero insets let the text use the whole 30-pixel-wide cell.
         */
        public Insets getInsets()
        {
            return new Insets(0, 0, 0, 0);
        }

        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            // Only the width is fixed; the height still comes from the button.
            d.width = 30;
            return d;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            setSelected(isSelected);
            setText(value != null ? value.toString() : "");
            return this;
        }
    }

	public class TransferAttachedAction extends iiiaction
	{
	    private WorkRec im_Record = null;
	    public TransferAttachedAction() { super("Transfer attached", "Tr&ansfer attached"); }
	    public TransferAttachedAction(String sLabel)
	    {
		    super("Transfer attached", sLabel);
		}

	    /**
	     * Binds the action to one record, using its id string as the action name and its id name
	     * as the label. The other constructors leave the record null, and actionPerformed passes
	     * it on as is.
	     */
	    public TransferAttachedAction(WorkRec record)
	    {
		    super(record.getRecordID().toString(), record.getRecordID().getName());
		    im_Record = record;
		}

		public void actionPerformed(ActionEvent e)
		{
		    recsummarypanel.this.doTransferAttached(im_Record);
		}
	}

	public class LinkToBibAction extends iiiaction
	{
	    private WorkRec im_Record = null;
	    public LinkToBibAction()
        {
            super("Link to additional bib record", "LINK_TO_ADDITIONAL_SUBMENU");
        }

	    public LinkToBibAction(String sLabel)
	    {
		    super("Link to additional bib record", sLabel);
		}

	    /**
	     * Binds the action to one record, using its id string as the action name and its id name
	     * as the label. The other constructors leave the record null, and actionPerformed passes
	     * it on as is.
	     */
	    public LinkToBibAction(WorkRec record)
	    {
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
			putValue("AcceleratorKey", KeyStroke.getKeyStroke('A', InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		}

		public SaveAllAction()
        {
			super("Save All", "Save &All", "Save All", "Save All", "save_all_records.png");
        }

		public void actionPerformed(ActionEvent e)
        {
            // Save All is sent as a record event carrying this panel's record id to listeners,
            // rather than saving here.
            recsummarypanel.this.fireRecordEvent(new recordevent(recsummarypanel.this,
					29, recsummarypanel.this.getRecordID()));
        }
    }

    private class ModifyGroupAction extends iiiaction
    {
		public ModifyGroupAction() { super("ModifyGroup", "&Modify Group"); }
		public void actionPerformed(ActionEvent e)
		{
			recsummarypanel.this.doModifyGroup();
		}
	}

	public class ExportRecordAction extends iiiaction
    {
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
			m_ExpRec = ExportRecord.getInstance(recsummarypanel.this);
			WorkRec.Parent wrec = recsummarypanel.this.getParentRecord();
			m_ExpRec.doExport(wrec);
			// Null outside the web skin. Download is enabled only once at least one record has
			// been exported.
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
			File tempFile = ExportRecord.getInstance(recsummarypanel.this).getTempFile();
			// Downloads only when something has been exported, and disables itself when nothing
			// has.
			if (m_ExpRec.isAnyRecordExported())
				AppContext.getDownloadHandler().browserDownload(tempFile, "exportedRecords", "exp", "");
			this.setEnabled(m_ExpRec.isAnyRecordExported());
		}
	}

	protected class PrintMonoLabelAction extends iiiaction
	{
		protected PrintMonoLabelAction()
		{
			super("PrintLabel", "&Print Monographic Label (Label Printer)");
		}

		public void actionPerformed(ActionEvent e)
		{
			recsummarypanel.this.doPrintMonoLabel();
		}
	}

	private static final String RECORD_TABLE = "record_table";
    private static final String HOLD_TABLE = "hold_table";
    private static final String ERM_LINKS_TABLE = "erm_links_table";
    private static final String PR_TABLE = "program_reg_table";
    private static final String BLANK_PANEL = "blank_panel";

    private static final String RECORD_BUTTONS = "record_buttons";
    private static final String HOLD_BUTTONS = "hold_buttons";
    private static final String ERM_LINKS_BUTTONS = "erm_links_buttons";
    private static final String PR_BUTTONS = "program_reg_buttons";

    public static final String TRANSFER_ATTACHED_SUBMENU = "Tr&ansfer attached";
    public static final String LINK_TO_ADDITIONAL_SUBMENU = "&Link to additional bib record";
    public static final String LINK_TO_ADDITIONAL_RESOURCE = "&Link to additional resource record";

	/**
	 * Unicode LEFT-TO-RIGHT MARK (U+200E).
	 */
	public static final char LRM = 0x200e;

	protected static boolean ltr = false;


    public static final int SUMMARYTABLE_HOLDS = 1;
    public static final int SUMMARYTABLE_ERM = 2;
    public static final int SUMMARYTABLE_PR = 3;
    private static final String ESCAPE_ACTION = "escape";

    private JPanel m_ComboPanel;
    private CardPanel m_ButtonPanel;
	private CardPanel m_TablePanel;
	private PagingPanel pagingPanel;
	private HoldItemSummary m_HoldSummary;
    private ERMLinkSummary m_ERMLinkSummary;
    private PRSummary m_PRSummary;
    protected sumtablemodel m_DataModel;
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

	private SummaryChooser m_summaryChooser;

	private static milstring m_String;

    protected boolean m_bInitTraverse = false;
    protected  String m_CurrentCard;
    protected  boolean m_bPacked = false;

    private iiiaction m_PrintLabelActn = null;
    private iiiaction m_QueueMonoLabelActn = null;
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

    private String m_KeysForRow = "";//keys for row jumping
    private Timer m_KeyTimer;
    private static final int KEY_NUMBER_DELAY_IN_MILLIS = 750;

	private boolean m_bShowUseBtn = true;
	private boolean m_bShowQuit = true;
	private boolean m_bActionsSetup = false;
	private boolean m_bViewOnly = false;

	private Boolean m_hasMilBooking, m_hasERM = null;
	protected ILSModel m_ILSModel;
	private ILSListener m_ILSListener;

	private boolean m_bStaleParent = false;
	private boolean m_bStaleLink = false;

	private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	private static final int MAXITEMINBIB = 3000;
	private static final int MAXBIBSINITEM = 500;
	private Hashtable m_hItemHldgsLinks;
	private boolean m_bCheckForSysLoc = EOFactory.getEOBoolean("lookup_location", false);
	private Manager m_itemManager;
    protected iiimenuitem m_CopyTableCell;
    private RecordType m_lastParentType;

	/**
	 * Orientation and the string table are read once when the class loads and are shared by every
	 * panel.
	 */
	static
	{
		ltr = computil.getDefaultComponentOrientation().isLeftToRight();
		m_String = milstring.getInstance();
	}

	public recsummarypanel() { this(new ILSModel()); }

	public recsummarypanel(ILSModel ilsModel)
	{
		m_ILSModel = ilsModel;

		// The link type must be set before the table model is created, because the model is built
		// from getLinkType().
		m_CurrentCard = BLANK_PANEL;
		setLinkType(RecordType.ITEM);
		m_DataModel = new sumtablemodel(getLinkType());
		m_SaveAllActn = new SaveAllAction();
		m_ModifyGroup = new ModifyGroupAction();
		m_ExportRecord = new ExportRecordAction();
		// Download and paging exist only in the web skin. Elsewhere m_DownloadExportedRecords and
		// pagingPanel stay null.
		if(AppContext.isWebSkin())
			m_DownloadExportedRecords = new DownloadExportedRecordsAction();
		m_Table = new BasicTable(m_DataModel);
		if(AppContext.isWebSkin())
		{
			m_DataModel.enablePaging();
			pagingPanel = new PagingPanel(m_DataModel);
		}
		m_Table.setRowHeightResizable(false);
        m_Table.getColumnModel().getColumn(1).setResizable(false);
        m_Table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer(true));
        m_Table.setDefaultRenderer(Object.class, new RecordStringTableCellRenderer());
        m_Table.setDefaultRenderer(Number.class,new NumberRenderer());
        m_Table.setAutoCreateColumnsFromModel(true);
        m_Table.getTableHeader().setReorderingAllowed(true);
        m_Table.setSelectionModel(new RowSelectionModel(m_DataModel));
        m_Table.setUI(new BasicTableUI());
        WindowUtils.addIIIEventListener(this);

        // Drops every keyboard binding the header registered, so keystrokes there are not handled
        // by the header's own actions.
        KeyStroke[] keystrokes = m_Table.getTableHeader().getRegisteredKeyStrokes();
        for (int i = 0; i < keystrokes.length; i++)
        {
            m_Table.getTableHeader().unregisterKeyboardAction(keystrokes[i]);
        }
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.addKeyListener(this);
        m_Table.addMouseListener(new RowSelectionMouseAdapter());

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

        // These two buttons exist only when ERM is on and are null otherwise.
        if(isHasErmOn()) {
            m_AddRelatedResourceBtn = computil.getJButton("&Add Related Resource");
            m_RemoveRelatedResourceBtn = computil.getJButton("&Remove Related Resource");
        }

		m_DeleteBtn = computil.getJButton("&Delete");
		m_DeleteBtn.addActionListener(this);

		m_CreateBtn = computil.getJButton("&New");
		m_CreateBtn.addActionListener(this);

    	// The Move button exists only on non-DCB systems; elsewhere m_MoveBtn is null.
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
    		m_summaryChooser.setRenderer(new DefaultListCellRenderer()
    		{
				public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus)
				{
					Font boldFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize());
					JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value,
						index, isSelected, cellHasFocus);
					lbl.setFont(boldFont);
					return lbl;
				}
    		});
    	}
    	m_summaryChooser.addActionListener(this);
    	resetAvailableSummaryTypes();

    	// Escape fires anywhere in the focused window and arrives in actionPerformed with the
    	// ESCAPE_ACTION command.
    	this.registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    	setLayout(new BorderLayout());
    	// The first record type shown comes from the model's summary type.
    	setRecType(m_ILSModel.getSummaryType().getRecordType());
    	iiiimageloader.getInstance();

    	// On DCB systems no label actions are created, so the print, queue and view-queue actions
    	// stay null there.
    	if (!m_bIsDCB)
		{

			m_PrintLabelActn = setPrintLabelAction();
			queueSpiffyLabelActions = setQueueSpiffyLabelActions();
			viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();

			m_PrintLabelActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke('L', InputEvent.CTRL_MASK));
			m_QueueMonoLabelActn = new iiiaction("QueueLabel", "&Queue Monographic Label To Print") {
				public void actionPerformed(ActionEvent e)
				{
					recsummarypanel.this.doQueueMonoLabel();
				}
			};

		}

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
    	m_QuitActn.putValue("AcceleratorKey", KeyStroke.getKeyStroke('Q', InputEvent.ALT_MASK));

	}

    /**
     * Chooses the spine-label action when spine labels are in use and the monographic label action
     * otherwise. An existing action of the right type is kept, so repeated calls do not replace
     * it. Either way it ends bound to Ctrl+L.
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
	/**
	 * Builds one queue action per QueueNumber value, once, and reuses the list afterwards. The
	 * result is null when spine labels are not in use.
	 */
	private List setQueueSpiffyLabelActions()
	{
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
	/**
	 * Null when spine labels are not in use, otherwise a single reused instance.
	 */
	private iiiaction setViewSpiffyLabelQueuesAction()
	{
		if(!SpiffySpineUtils.usesSpiffySpine())
			viewSpiffyLabelQueuesAction = null;
		else if(	!(	viewSpiffyLabelQueuesAction instanceof ViewSpiffySpineQueuesAction	)	)
			viewSpiffyLabelQueuesAction = new ViewSpiffySpineQueuesAction(this);

		return viewSpiffyLabelQueuesAction;
	}
	/**
	 * Submits a row on double-click and corrects for the mouse drifting between the two clicks.
	 */
	private class RowSelectionMouseAdapter extends MouseAdapter
    {
        private int im_nLastRow = -1;
        private long im_lLastWhen = -1;
        private int im_nReselectRow = -1;

        public void mousePressed(MouseEvent e)
        {
            int tableRow = m_Table.rowAtPoint(e.getPoint());
            long when = e.getWhen();
            // On the very first press there is no earlier click, so the last row and time start as
            // this press. The row test at the double-click check then cannot match a stale value.
            if (im_nLastRow < 0) im_nLastRow = tableRow;
            if (im_lLastWhen < 0) im_lLastWhen = when;

            im_nReselectRow = -1;
            if (e.getClickCount() == 2)
            {
                // A fast double-click whose second press lands on another row is treated as a
                // double-click on the first row. Within 500 ms the row under the second press is
                // taken to be an accidental move, so the first row is submitted and remembered for
                // reselection on release.
                if (tableRow != im_nLastRow && when - im_lLastWhen <= 500)
                {
                    //if the click with the second button was on a different row and they managed to do a double click in less than halfway a second, submit the row of the first click so we don't submit the row under their mouse when they double-clicked so fast
                    tableRow = im_nReselectRow = im_nLastRow;
                }
                // View rows are per page when paging is on, so the row is mapped to the model row
                // before submitting. A press outside any row gives -1 and submits nothing.
                if (tableRow > -1) submitRow(((PaginatedTableModel)m_Table.getModel()).getActualRow(tableRow));
            }
            im_nLastRow = tableRow;
            im_lLastWhen = when;
        }

        public void mouseReleased(MouseEvent e)
        {
            // The press selected the row under the mouse; this restores the selection to the
            // submitted row. The bound check skips it if the table shrank in the meantime.
            if (im_nReselectRow > -1 && im_nReselectRow < m_Table.getRowCount()) m_Table.setRowSelectionInterval(im_nReselectRow, im_nReselectRow);
        }
    }

    public void initPopupMenu()
    {
    	m_CopyTableCell = new iiimenuitem(m_String.getString("Copy"), 0);
        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addMenuItem(m_CopyTableCell);
        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);

        if (VolumeRecord.isAvailable()) {
            // This listener is installed only when volume records are available, so the "Go to
            // volume" entry never appears otherwise.
            m_PopupMenu.addPopupMenuListener(new SummaryPopupMenuListener());
        }
        if(AppContext.isWebSkin())
        {
			m_PopupMenu.addPopupMenuListener(new rightClickCopyPopupMenuListener());
        }
    }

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
            // The volume entry is rebuilt each time the menu opens. It is added with the id under
            // the cursor, or removed so an entry from an earlier opening does not linger.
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
        	// Copies the cell under the point where the menu was opened, not the selected cell.
        	Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
            AppContext.makeClipboardCopier(m_CopyTableCell, value);
        }
    }

    /**
     * Returns the volume id of the item record at a table point. Returns null for no row, a
     * non-item row, or an item without a volume.
     */
    private RecordID getVolumeIdAt(Point p) {
        int row = m_Table.rowAtPoint(p);
        if (row < 0) {
          return null;
        }
        // Same view-to-model row mapping as for double-click, so the lookup is right on any page.
        RecordID recId = getRecordID(((PaginatedTableModel) m_Table.getModel()).getActualRow(row));
        if(recId != null && recId.getRecordType() == RecordType.ITEM) {
            // The item record is opened only to read its volume id and is closed before returning.
            // The id may be null, in which case the menu shows no volume entry.
            ItemRecord itemRec = (ItemRecord) WorkRec.getRecord(recsummarypanel.this, recId, WorkRec.Op.READ);
            RecordID volumeId = itemRec.getVolumeID();
            itemRec.close();
            return volumeId;
        }
        return null;
    }
}

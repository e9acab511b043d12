/*
 * Lets a user browse and change one data table in a Swing dialog, row by row. loadFile parses the
 * definition and then picks, locks and reads the data file; start wraps the rows in a
 * GenrecTableModel behind a sorting model and builds the table; showDialog installs the Tools and
 * File actions and shows the dialog, or opens a single-row editor for record-array tables. When
 * the data names a DSGenrecable, each row change is sent at once and the panel is often rebuilt
 * through hideWindowAndReleaseLock, loadFile, start and showDialog. Otherwise changes stay in the
 * model until save writes the whole file.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.genrec.DSGenrecUtil;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.genrec.GenrecTable;
import com.taltalix.genrec.GenrecTableModel;
import com.taltalix.genrec.location.LocationGenrecable;
import com.taltalix.paging.PagingPanel;
import com.taltalix.sierraweb.ui.Downloader;
import com.taltalix.transitbox.TransitHistoryPanel;
import com.taltalix.transitbox.TransitItemsPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;

/** Panel which displays Genrec data tables */
public class genrecpanel extends iiipanel
	implements ActionListener, AdvSysAdminFile.Editor, KeyListener, MouseListener, milprintable, ListSelectionListener
{

	/**
	 * The same string is passed to createAndGetSubMenu when the find submenu is built and to
	 * removeSubMenu in removeActions, so the two calls must use this one value.
	 */
	private static final String FIND_MENU = "&Find";

	/**
	 * Shared lookup used to translate every user-facing message and title shown by this panel.
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	 * One request channel shared by every panel; lockGenrecFile and unlockGenrecFile send the
	 * lock, unlock and fixcodes check requests through it, and lockGenrecFile recreates it if it
	 * is ever null.
	 */
	private static milproto m_Milproto = new milproto(1);

	/**
	 * Passed to fireIIIEvent at the end of save, whether or not the save succeeded.
	 */
	public final static int SAVE_EVENT = 100;

	/**
	 * Passed to fireIIIEvent once the panel has been torn down by the Close action, by closing the
	 * window or at the end of the record-array editor.
	 */
	public final static int CLOSE_EVENT = 101;

	/**
	 * Static, so listeners registered through any panel hear the events of every panel;
	 * fireIIIEvent delivers each event only to the most recently registered listener.
	 */
	private static EventListenerList m_listenerList = new EventListenerList();

	private JScrollPane m_scrollpane = null;

	private defxparser m_defxparser = null;

	/**
	 * Parsed data of the current file, taken from m_defxparser on every loadFile; its file name
	 * drives locking, saving and the special cases for fixcodes, mattypeicons and transitboxes.
	 */
	private genrecdata m_genrecdata = null;

	private GenrecTable m_table = null;

	/**
	 * Holds rows in file order; its indexes are the "actual" rows used by the DS objects and the
	 * editors.
	 */
	private GenrecTableModel 		m_dataModel = null;

	/**
	 * Sorting view over m_dataModel that the table displays; translate maps a view row to a model
	 * row and reverseTranslate maps it back, so selections must be converted before touching the
	 * model.
	 */
	private DefaultSortTableModel 	m_sortModel = null;

	/**
	 * Created once and then detached and reattached, because start builds a new model on each call
	 * and the teardown paths must remove it from the old one.
	 */
	private TableModelListener tableModelListener = null;

	/**
	 * Same lifetime as tableModelListener, but attached to the sorting model so that sort changes
	 * can reset selection and row-position actions.
	 */
	private TableModelListener sortTableModelListener = null;

	/** parent of the ultimate dialog */
	private iiiframe jf = null;

	/**
	 * Set by edit; used as owner for the row editors and for the progress dialog shown while
	 * unlocking.
	 */
	private Frame m_parent = null;

	/**
	 * Created by each showDialog call and disposed by hideWindowAndReleaseLock.
	 */
	private iiidialog m_dialog = null;

	/**
	 * Only set for record-array tables, where showDialog edits row 0 directly instead of showing
	 * the table; show relies on it in that case.
	 */
	private genreceditrowpanel m_editor = null;

	private JMenu m_FindMenu = null;

	private Action m_findColActn = null;

	private Action m_findCellActn = null;

	private Action m_findNextActn = null;

	private String m_sTitle = null;

	/**
	 * Set by DataModelListener on row inserts and deletes, by doDSGenrecSave and by a delete that
	 * clears a row in place; cleared only by a successful SaveAction and by stopEditing or
	 * cancelEditing. While true, closing asks whether to save.
	 */
	private boolean m_bDataChanged = false;

	/**
	 * When true, unlockGenrecFile runs GenrecDataTask in a progress dialog before unlocking;
	 * DataModelListener sets it, and confirmSave results decide it before a close.
	 */
	private boolean m_bShowTasks = false;

	/**
	 * Starts true; setFile and showViewOnlyDialog can turn it off, and loadFile reads it to decide
	 * whether to lock and whether to parse read-only.
	 */
	private boolean m_bEditable = true;

	private boolean m_bAscending = false;

	/**
	 * True only when the definition name is exactly "usetax"; passed to the parser and to the
	 * record-array row editor.
	 */
	private boolean m_bUseTax = false;

	// these will be set if multiple rows are selected
	private boolean 	m_bAppendInitialState = false;
	/**
	 * These values are worked out in setupActions from edit mode and model capabilities;
	 * valueChanged copies them back onto the actions as the selection changes, so they must be set
	 * before any selection event arrives.
	 */
	private boolean 	m_bInsertInitialState = false;
	private boolean 	m_bDeleteInitialState = false;
	private boolean 	m_bMoveInitialState = false;
	private boolean 	m_bCopyInitialState = false;
	private boolean 	m_bEditInitialState = false;
	private boolean 	m_bViewInitialState = false;
	private boolean 	m_bSaveInitialState = false;
	private boolean 	m_bExportInitialState = false;

	/**
	 * Disabled at setup and enabled only by promptRefresh, so the toolbar offers a refresh once
	 * stale data has been reported.
	 */
	private iiiaction m_RefreshActn;

	private iiiaction m_AppendActn;

	private iiiaction m_InsertActn;

	private iiiaction m_DeleteActn;

	private iiiaction m_PrintActn;

	private iiiaction m_EditActn;

	private iiiaction m_ViewActn;

	private iiiaction m_SaveActn;

	private iiiaction m_CloseActn;

	private iiiaction m_MoveActn;

	private iiiaction m_CopyActn;

	private iiiaction m_ExportActn;

	/**
	 * Digits typed on the table, gathered until the timer fires; typing "1" then "2" within the
	 * delay selects view row 11.
	 */
	private String m_KeysForRow = "";

	/**
	 * Created on the first key press and reused; every digit restarts it, so the jump happens once
	 * typing pauses.
	 */
	private Timer m_KeyTimer;

	/**
	 * Pause in milliseconds after the last digit before the typed row number is applied.
	 */
	private final static int KEY_NUMBER_DELAY_IN_MILLIS = 750;

	/**
	 * The cleared placeholder row added after all rows were deleted; save removes it when it is
	 * the only row and puts it back afterwards, and editAndSave drops the reference once that
	 * single row has been edited.
	 */
	private genrecrow blank = null;

	// right-click menu on genrec panel
	private static iiipopupmenu     m_iiipopupmenu;
	/**
	 * Static, so the last panel that built a right-click menu replaces the menu held for all
	 * panels.
	 */
	private iiimenuitem				m_iiimenuitemViewHistory;
	private iiimenuitem				m_iiimenuitemViewItems;

	/**
	 * Only created when AppContext reports the web skin; every use of it is guarded by the same
	 * check.
	 */
	private PagingPanel pagingPanel;

	private File m_ajaxTempFile;

	/**
	 * Set through setFile when the panel acts as an AdvSysAdminFile editor; in that case no Print
	 * or Close action is created and save sends the file's id.
	 */
	private AdvSysAdminFile m_file;

	/** constructs genrecpanel defaults */
	public genrecpanel() {
    	// BorderLayout puts the table scroll pane in the centre and, for the web skin, the paging
    	// panel at the bottom.
    	super(new BorderLayout());
	}

	/*
	 * Event Handling
	 */

    /** adds iii event listener */
    public static void addIiiEventListener(iiieventlistener l)
    {
        // Static, matching the static list; the listener receives events fired by any panel for as
        // long as it is registered.
        m_listenerList.add(iiieventlistener.class, l);
    }

    /** removes iii event listener */
    public static void removeIiiEventListener(iiieventlistener l)
    {
        // Removes one registration of the listener from the static list.
        m_listenerList.remove(iiieventlistener.class, l);
    }

    /**
     * Notify the last registered listener for this event type.
     *
     * @see javax.swing.event.EventListenerList
     */
    public void fireIIIEvent(iiievent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = m_listenerList.getListenerList();

        // Process the listeners last to first, stopping at the first
        // one that is interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // The array holds class and listener pairs in the order they were added, so starting
            // at length minus 2 visits the newest first; with A then B registered the array is
            // class, A, class, B, i starts at 2 and only B gets the event because of the break.
            if (listeners[i]==iiieventlistener.class) {
                iiieventlistener l = (iiieventlistener)listeners[i+1];
				// fire the event
                l.processiiievent(e);
				break;
            }
        }
    }


	/** dialog editing */
	public void edit(Frame parentFrame) {
		// Only records the owner frame; the dialogs and editors created later read it.
		m_parent = parentFrame;
	}

	/** starts dialog with given frame parent */
	public void showDialog(Frame parentFrame)
	{
		// No table map and no id, so the dialog is shown with the plain show call.
		showDialog(parentFrame, null, null);
	}

	/** starts dialog with given frame parent */
	public void showDialog(Frame parentFrame, Map<String, Dialog> tableMap, final String id)
	{
		// Expects loadFile and start to have run, since it reads m_dataModel and m_table; the
		// tableMap and id are handed to the row editor and to MultiWindowAdapter.
		edit(parentFrame);

		// create new dialog
		m_dialog = new iiidialog(this, m_parent, m_sTitle, false);
		// Fixed starting size of the table dialog in pixels.
		m_dialog.setSize(700, 625);

		// register with frame parent
		jf = iiiframe.getIiipanelParent(this);

		// Record-array tables hold one record, so the row editor for model row 0 is used instead
		// of the table dialog, and the panel is torn down as soon as the editor returns.
		if (m_dataModel.isRecordArray())
		{
			// set up editor
			m_editor = createEditorByActualRow(0);
			// The editor needs the same usetax setting the parser got in loadFile.
			m_editor.setUseTax(m_bUseTax);

			if (isFileEditable())
			{
				// When the editor reports a change, confirmSave decides: 0 marks data changed and
				// saves, -3 and -1 only set the progress flag, and any other answer returns at
				// once, leaving the file locked and firing no close event.
				if (m_editor.editGenrec("Edit", false, tableMap, id))
				{
					// Edit returned true, check to see if data changed
					switch (confirmSave()) {
					 	case 0:
							m_bDataChanged = true;
							save();
						break;
						case -3:
							m_bShowTasks = true;
						break;
						case -1:
							m_bShowTasks = false;
						break;
						default: return;
					}
				}
			}
			else
			{
				// In view-only mode the record is only shown, nothing is saved and the teardown
				// below still runs.
				m_editor.viewGenrec();
			}

			// then clean up genrecpanel
			hideWindowAndReleaseLock(true);

			// finally notify listeners we are done
			fireIIIEvent(CLOSE_EVENT);
		}
		else
		{
			// The status bar shows the translated mode name; disableButtonsForSecurity may change
			// it again during setupActions.
			statusbar statusBar = statusbar.getStatusBar(this);
			String status = isFileEditable() ? "Edit Mode" : "View-Only Mode";
			statusBar.setResultsTray(milstring.getInstance().getString(status));

			// set up actions
			setupActions(iiiactionmanager.getManager(this));

			// setup dialog
			m_dialog.addWindowListener(new MultiWindowAdapter(id, tableMap) {
				// Runs the adapter's own close handling first, then asks about unsaved changes; a
				// failed save or a cancel answer returns without unlocking or firing CLOSE_EVENT.
				public void windowClosing(WindowEvent e) {
					super.windowClosing(e);
					if (dataHasChanged()) {
						// prompt user for save
						switch (confirmSave()) {
						 	// A save that returns false stops the close so the changes are not
						 	// thrown away.
						 	case 0: if (!save()) return;
								break;
							case -3: m_bShowTasks = true;
								break;
							case -1: m_bShowTasks = false;
								break;
							default: return;
						}
					}

					hideWindowAndReleaseLock(true);
					fireIIIEvent(CLOSE_EVENT);
				}

				public void windowOpened(WindowEvent e) {
					// Putting focus on the table lets Enter, digits and Tab reach keyPressed right
					// away.
					m_table.requestFocus();
				}
			});

			// Only the web skin pages the model; the paging panel drives the sorting model, and
			// pagingPanel stays null otherwise.
			if (AppContext.isWebSkin())
			{
				m_dataModel.enablePaging();
				pagingPanel = new PagingPanel(m_sortModel);
				add(pagingPanel, BorderLayout.SOUTH);
			}

			// show the dialog
			if (tableMap == null)
				m_dialog.show();
			else
				m_dialog.show(tableMap.size());
		}
	}

	/** starts dialog */
	public void show() {
		// For record-array tables this reopens the editor built in showDialog, so showDialog must
		// have run first.
		if (m_dataModel.isRecordArray())
			m_editor.getRowEditor().show();
		else
			m_dialog.show();
	}


	/** sets up data */
	public boolean loadFile(String defx, String data) {
		// The title comes from the data name with the first character kept and the rest
		// lower-cased, for example "LOANRULE" gives "Loanrule"; data must not be empty, or
		// substring throws.
		return loadFile(defx, data, data.substring(0, 1) + data.substring(1).toLowerCase());
	}

	/** sets up data */
	public boolean loadFile(String defx, String data, boolean bVerify) {
		// The definition name doubles as the title.
		return loadFile(defx, data, defx, bVerify);
	}

	/** sets up data with title */
	public boolean loadFile(String defx, String data, String sTitle)
	{
		// Verification is off, so a definition with several data files asks the user to choose
		// one.
		return loadFile(defx, data, sTitle, false);
	}

	/** sets up data with title */
	public boolean loadFile(String defx, String data, String sTitle, String scriptArgument)
	{
		// Verification is off; the script argument is handed on to parseData.
		return loadFile(defx, data, sTitle, scriptArgument, false);
	}

	/** sets up data with title */
	public boolean loadFile(String defx, String data, String sTitle, boolean bVerify)
	{
		// No script argument is passed to the parser.
		return loadFile(defx, data, sTitle, null, bVerify);
	}

	/** sets up data with title */
	public boolean loadFile(
		String defx, String data, String sTitle, String scriptArgument, boolean bVerify)
	{
		// The usetax flag is recomputed on every load, so loading another definition clears it.
		if (defx.equals("usetax"))
			m_bUseTax = true;
		else
			m_bUseTax = false;

		// When a file is already loaded, stopEditing may ask to save and then unlocks and clears
		// it; loading goes on whatever it returns.
		if (m_defxparser != null)
			stopEditing();

		// The parser reads the definition now; failure returns false before any lock is taken.
		try {
		  m_defxparser = new defxparser(defx);
		  m_defxparser.setUseTax (m_bUseTax);
		  m_genrecdata = m_defxparser.getGenrecdata();
		}
		catch (Exception e) {
			System.out.println("Error in creating defxparser object for defx " + defx + " and data " + data);
			return false;
		}

		// With verification, the data name must be one of the parser's file names, otherwise
		// loading fails; it then becomes the data file name.
		if (bVerify && m_defxparser.hasMultipleDataFiles()) {
			Vector filelist = m_defxparser.getFileList();
			if (!filelist.contains(data)) {
				System.out.println("Invalid langfile");
				return false;
			}
			m_genrecdata.setFileNameString(data);
		}
		else if (m_defxparser.hasMultipleDataFiles()) {
			// Without verification the user picks a file only when there is more than one; with
			// exactly one, index 0 is used without asking, and a negative choice from the box
			// cancels the load.
			Vector filelist = m_defxparser.getFileList();
			Integer selection = new Integer(0);
			if (filelist.size() > 1) {
				milmsgbox box = new milmsgbox("Choose one",
											  filelist,
											  0,
											  5);
			    selection = (Integer) box.showDialog(this);
			}
			String chosenFile = null;
			if (selection.intValue() <= -1)
				return false;
			else {
				chosenFile = (String) filelist.elementAt(selection);
				m_genrecdata.setFileNameString(chosenFile);
			}
		}

		// Locking happens only in edit mode and only for files that the genrec utility does not
		// allow to be read without a lock; a lock failure turns the panel view-only through
		// showViewOnlyDialog.
		if (isFileEditable()) {
			try
			{
				System.out.println("locking file " + m_genrecdata.getFileNameString().toLowerCase());
				if (DSGenrecUtil.getAllowReadWithoutLocking(
					m_genrecdata.getFileNameString().toLowerCase()) == false)
				{
					lockGenrecFile(m_genrecdata.getFileNameString());
				}
			}
			catch (Exception e1)
			{
				// Show View-Only dialog
				showViewOnlyDialog(e1);
			}
		}

		try {
			// The read-only argument is evaluated after the lock attempt, so a failed lock makes
			// the parse read-only; a busy data file also switches to view-only with the generic
			// message.
			m_defxparser.parseData (!isFileEditable(), null, -1, scriptArgument);
			if (m_defxparser.isDataFileBusy())
				showViewOnlyDialog(null);
		}
		catch (Exception e1) {
			// On a parse failure the lock is released, which does nothing if the panel is already
			// view-only, and the message is shown before returning false.
			System.out.println("Error in parsing data file: " + e1.getMessage());
			unlockGenrecFile (m_genrecdata.getFileNameString());

			// Show an error dialog, so that the user knows what went wrong
			milmsgbox dlg = new milmsgbox();
			dlg.addMessage("File loading error:");
			String message = e1.getMessage();
			if (message != null)
				dlg.addMessage(message);
			dlg.showDialog(this);

			return false;
		}
		// Only the first ampersand is removed before translation, so "&Loan Rules" becomes "Loan
		// Rules"; titles without one are translated as they are.
		int nIndex = sTitle.indexOf("&");
		if (nIndex >= 0)
		{
			m_sTitle = sTitle.substring(0, nIndex) +	sTitle.substring(nIndex+1);
			m_sTitle = milstring.getInstance().getString(m_sTitle);
		} else
		{
			m_sTitle = sTitle;
			m_sTitle = milstring.getInstance().getString(m_sTitle);
		}
		return true;
	}

	/** starts panel */
	public void start()
	{
		// Starts with the default first-row selection.
		start(null);
	}

	/** starts panel with selected rows */
	public void start(final int[] rows)
	{
		// Each start builds a new model from the current parser and data, so loadFile must have
		// succeeded first; the listeners are created once and reused.
		m_dataModel = GenrecTableModel.createModel(m_genrecdata, m_defxparser);
        if (tableModelListener == null)
        	tableModelListener = new DataModelListener();

        if (sortTableModelListener == null)
        	sortTableModelListener = new TableModelListener()
	        {
	            // Any change reported by the sorting model selects the first row. In edit mode,
	            // append, insert, copy and move are turned off while the view is sorted on a
	            // column after the row number or in descending order, and turned back on for
	            // ordinary tables otherwise.
	            public void tableChanged(TableModelEvent e)
	            {
	                // If you change the sort column or order, select the first
	                // row so that the selection doesn't get scrolled way off the screen.
                    if (m_table.getRowCount() > 0)
	               		m_table.setRowSelectionInterval(0, 0);

	               	if (isFileEditable())
	                {
		               	if (m_sortModel.getSortedColumn() > 0 || !m_sortModel.isSortAscending())
		               	{
		               		if (m_AppendActn != null)
		               		m_AppendActn.setEnabled(false);
		               		if (m_InsertActn != null)
		               		m_InsertActn.setEnabled(false);
		               		if (m_CopyActn != null)
		               		m_CopyActn.setEnabled(false);
		               		if (m_MoveActn != null)
		               		m_MoveActn.setEnabled(false);

		               	} else
	               		{
			            	if (!m_dataModel.isRecordArray() && !m_dataModel.isMenuType())
			            	{
		                		refreshButtons(true);
		                		if (m_dataModel.canMove() && m_MoveActn != null)
		                			m_MoveActn.setEnabled(true);
	                		}
		               	}
	                }
	            }
	        };

	    // The data listener watches row inserts and deletes to mark changes and move the
	    // selection.
	    m_dataModel.addTableModelListener(tableModelListener);

        // The table only ever sees the sorting model, which is why row indexes from the table are
        // translated before use.
        m_sortModel = new DefaultSortTableModel(m_dataModel);
        m_sortModel.addTableModelListener(sortTableModelListener);

		// create the JTable from the GenrecTableModel
		m_table = new GenrecTable(m_sortModel, m_genrecdata);
		// The scroll pane is created here but only added to the panel by pack.
		m_scrollpane = new JScrollPane(m_table);

		// Whole rows are selected, never single cells or columns.
		m_table.setCellSelectionEnabled(false);
		m_table.setColumnSelectionAllowed(false);
		m_table.setRowSelectionAllowed(true);

		// Key and mouse events drive row jumps, Enter editing and double-click editing.
		m_table.addKeyListener(this);
		m_table.addMouseListener(this);

		// The default first-row selection is made while the model is marked as adjusting, and the
		// listener is attached only afterwards.
		ListSelectionModel rowSM = m_table.getSelectionModel();
		rowSM.setValueIsAdjusting(true);
		// When rows are given, nothing is selected here; refreshTable adds them back after start
		// returns.
		if (rows == null)
			rowSM.setSelectionInterval(0, 0);

		rowSM.addListSelectionListener(this);

		// we always have the row number as the first column
		TableColumn col = m_table.getColumnModel().getColumn(0);
	 	// Column 0 always holds the row number and gets its own renderer.
	 	col.setCellRenderer(new NumberRenderer());

	 	// More than 10 columns switches off auto resize so the table scrolls sideways; with 10 or
	 	// fewer, columns share the width.
	 	if (m_table.getColumnCount() > 10)
			m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		else
	 		m_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// turn on "Find in column" menu item if there are
		// more than 2 columns (row number and entry)
		if (m_findColActn != null)
			m_findColActn.setEnabled(m_table.getColumnCount() > 2);

		// reset GUI
		pack();
	}

	/** want to actually see button */
	public void pack() {
		// removeAll in the teardown paths takes the scroll pane out again, so pack must run after
		// every start.
		add(m_scrollpane, BorderLayout.CENTER);

		// Add a right-click menu on transit boxes table
		if (m_genrecdata.getDSFilename() != null) {
			// Only the transit boxes table gets the right-click menu for transit history and
			// items.
			if (m_genrecdata.getDSFilename().equals("transitboxes")) {
				addRightClickMenu();
			}
		}
	}

	/** sets title */
	public void setTitle(String title) {
		// Overrides the title that loadFile derived; used by the next dialog or editor that is
		// created.
		m_sTitle = title;
	}

	/** gets title */
	public String getTitle() {
		return m_sTitle;
	}

	/** sets edit mode */
	public void setEditable(boolean bEditable)
	{
		// Must be set before loadFile, which decides locking and read-only parsing from it.
		m_bEditable = bEditable;
	}

	/** returns true if file is editable */
	public boolean isFileEditable()
	{
		// False after setFile denies editing, after setEditable(false) or after a lock failure.
		return m_bEditable;
	}

	/** sets file associated with genrec - AdvSysAdminFile.Editor interface */
	public void setFile(AdvSysAdminFile file)
	{
		// Edit mode follows the file's permission for the current user, so call this before
		// startEditing.
		m_file = file;
		setEditable( m_file.isEditable(user.getCurrentUser()) );
	}

	/** exports file - AdvSysAdminFile.Editor interface */
    public void export(BufferedWriter writer) throws IOException
    {
        // Writes nothing when no definition has been loaded.
        if (m_defxparser != null) {
	        m_defxparser.export(writer);
	    }
    }

	/** edits file - AdvSysAdminFile.Editor interface */
	public boolean startEditing()
	{
		// Without a file there is nothing to open, so editing does not start.
		if (m_file == null)
		 	return false;

		// load from file
		String filename = m_file.getLocation();
		String defx = filename;
		// A location such as "acq/acqlocs:d.locs" is split at the colon into the data name
		// "acq/acqlocs" and the definition "locs", after a leading "d." is dropped; a location
		// with no colon serves as both.
		int index = filename.indexOf(":");
		if (index > -1)
		{
			defx = filename.substring(index + 1);
			if (defx.startsWith("d."))
				defx = defx.substring(2);
			filename = filename.substring(0, index);
		}

		// The two-argument loadFile derives the title from the data name, here "Acq/acqlocs".
		if (!loadFile(defx, filename))
			return false;

		// show it
		start();
		// The top-level frame becomes the owner of later dialogs, and it is validated again so the
		// newly added table is laid out.
		edit(getTopLevelFrame());

		getTopLevelFrame().invalidate();
		getTopLevelFrame().validate();
		getTopLevelFrame().requestFocus();

		return true;
	}

	/** stops editing file - AdvSysAdminFile.Editor interface */
	public boolean stopEditing()
	{
		// ask to save, cancel stop editing if user cancels prompt to save
		if (dataHasChanged())
		{
			// prompt user for save
			switch (confirmSave()) {
			 	// Answer 0 saves, ignoring the result; -3 and -1 only set the progress flag; any
			 	// other answer cancels and returns false with the file still locked and the table
			 	// still shown.
			 	case 0:
					save();
				break;
				case -3:
					m_bShowTasks = true;
				break;
				case -1:
					m_bShowTasks = false;
				break;
				default: return false;
			}
		}

		// cleanup
		if (tableModelListener != null)
			m_dataModel.removeTableModelListener(tableModelListener);

		// Detaching both listeners keeps the old models from calling back into the panel once it
		// is cleared.
		if (sortTableModelListener != null)
			m_sortModel.removeTableModelListener(sortTableModelListener);

    	// Clearing the flag and the components before unlocking means the next load starts clean.
    	removeAll();
    	m_bDataChanged = false;

		// Unlocking in edit mode also clears the parser, model and row data.
		unlockGenrecFile(m_genrecdata.getFileNameString());

		return true;
	}

	/** cancel editing file - AdvSysAdminFile.Editor interface */
	public void cancelEditing()
	{
		// cancel editing
		if (tableModelListener != null)
			m_dataModel.removeTableModelListener(tableModelListener);

		if (sortTableModelListener != null)
			m_sortModel.removeTableModelListener(sortTableModelListener);

    	// Same teardown as stopEditing but with no save prompt, so unsaved changes are dropped.
    	removeAll();
    	m_bDataChanged = false;

		unlockGenrecFile(m_genrecdata.getFileNameString());
	}

	/** events are received here */
	public void actionPerformed(ActionEvent e)
	{
		// automatically scroll to row if it exists
		if (e.getSource() == (Object) m_KeyTimer)
		{
			// Only timer events are handled here; the typed digits give a 1-based row number.
			if (m_KeysForRow.length() > 0)
			{
		 		int nKeysForRow;
				try
				{
					// A digit string too long for an int gives 0, which becomes row -1 and is
					// ignored.
					nKeysForRow = Integer.parseInt(m_KeysForRow);
				}
				catch (NumberFormatException nfe)
				{
					nKeysForRow = 0;
				}

				// Row numbers shown start at 1, so "12" selects view row 11; the buffer is cleared
				// before the range check so a bad number is also thrown away.
				int row = nKeysForRow -1;
				m_KeysForRow = "";
				// A number past the last row, for example 12 in a 10-row table, changes nothing.
				if (row < 0 || row >= m_table.getRowCount())
					return;
				m_table.setRowSelectionInterval(row,row);
				scrollToRow(row);
			}
			return;
		}
	}

	/** Implement the milprintable interface */
	public void addPrintData(java.util.List prtData)
	{
		if (m_dataModel != null)
		{
			int start = 0;
			// Every model column, from 0 to the last, is sent to the print data.
			int end = m_dataModel.getColumnCount() - 1;

			m_dataModel.addPrintData(prtData, m_sTitle, start, end);
		}
	}

	/*
	 * Helper functions
	 */

	/**
	 * Create a genreceditrowpanel object
	 *
	 * @param modelIndex the index in the model, i.e. the actual row
	 */
     private genreceditrowpanel createEditorByActualRow(int modelIndex)
     {
		// The editor is told the table is DS-backed whenever the data has a DS file name.
		boolean dsgenrecable = false;
		if(m_defxparser.getGenrecdata().getDSFilename()!=null)
			dsgenrecable = true;
		return new genreceditrowpanel(m_parent,
			m_sTitle, m_dataModel, modelIndex, isFileEditable(), dsgenrecable);
    }


	/**
	 * Show a genreceditrowpanel dialog for the given selectedRow.  If the panel
	 * edit returns true and the data was actually changed, fire a table change
	 * event and return true.
	 *
	 * @param viewIndex -
	 *     the selected row in the view to load in the editor, i.e. the row in
	 *     the table/view
	 *	@return true if actually changed
	 */
     private  boolean showEditorByActualRow(int viewIndex)
     {
     	// No selected row gives -1 here, and then no editor is opened and false is returned.
     	boolean dataChanged = false;

     	if (viewIndex < 0)
     		return dataChanged;
		// we need to set up the panel
		// because this view may be out of sync with data model
		int modelIndex = m_sortModel.translate(viewIndex);

		genreceditrowpanel editor = createEditorByActualRow(modelIndex);
		// The row is edited only when the Edit action is enabled and the row passes
		// rowIsEditableByActualRow; otherwise it is only shown.
		if (m_EditActn.isEnabled() && rowIsEditableByActualRow(modelIndex))
		{
			// A change is pushed to the table at once so the view shows the new values.
			dataChanged = editor.editGenrec("Edit");
			if(dataChanged)
			m_dataModel.fireTableDataChanged();		// update table data in the view
		}
		else
		{
			dataChanged = editor.viewGenrec();
		}

		// fix selection
		int newViewIndex = m_sortModel.reverseTranslate(modelIndex);
		m_table.setRowSelectionIntervalWithoutOffset(newViewIndex, newViewIndex);
		return dataChanged;
     }

	/*
	 * stubbed methods
	 */
    public void keyReleased(KeyEvent e)
    {}

    public void keyTyped(KeyEvent e)
    {}

	/** used for return-line pressed to change a row */
    public void keyPressed(KeyEvent e)
    {
		// Built on the first key press; repeats are then switched off so each restart fires
		// exactly once.
		if (m_KeyTimer == null)
    	{
			m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS, this);
			m_KeyTimer.start();
			m_KeyTimer.setRepeats(false);
		}

    	// Only keys typed on the table are handled.
    	if (e.getSource() == (Object) m_table)
    	{
    		// Enter is consumed so the table does not run its own Enter handling, and the selected
    		// row is edited and saved instead.
    		if (e.getKeyCode() == KeyEvent.VK_ENTER)
    		{
    			// Enter edits the row
    			e.consume();
    			editAndSave();
    			return;
    		}
    		else
    		{
    			char c = e.getKeyChar();
    			// Digits add to the row buffer and restart the timer, so "1", "2" typed quickly
    			// select row 12 as one number.
    			if (Character.isDigit(c))
    			{
    				m_KeysForRow += "" + c;
    				m_KeyTimer.restart();	// this will reset the timer that scrolls to a specific row
    			}

				// Tab moves focus forward, Shift+Tab moves it back
				if (c == KeyEvent.VK_TAB)
				{
					// Tab is consumed so focus leaves the table instead of moving between cells;
					// Shift reverses the direction.
					e.consume();
					if (e.isShiftDown())
						FocusManager.getCurrentManager().focusPreviousComponent(m_table);
					else
						FocusManager.getCurrentManager().focusNextComponent(m_table);
				}
    		}
    	}
    }

	/* --- mouse listener --- */
    public void mouseEntered(MouseEvent e)
    {
		// currently not functioning
	}

	/* --- mouse listener --- */
    public void mouseExited(MouseEvent e)
    {
		// currently not functioning
	}

	/* --- mouse listener --- */
	public void mousePressed(MouseEvent e)
    {
		// currently not functioning
	}

	/* --- mouse listener --- */
    public void mouseReleased(MouseEvent e)
    {
		// currently not functioning
	}

	/* --- mouse listener --- */
	public void mouseClicked(MouseEvent e)
    {
		// A double click edits and saves the selected row, the same as Enter.
		if (e.getClickCount() == 2)
			editAndSave();
	}

/** edits the selected row and saves the new data */
private void editAndSave() {
	// The model index is taken before editing because a change refreshes the view and can move the
	// row.
	int selectedRow = m_table.getSelectedRow();
	int modelIndex = m_sortModel.translate(selectedRow);
	// The editor returns true only if the row changed.
	boolean dataChanged = showEditorByActualRow(selectedRow);
	//If the blank row was edited, then set blank to null so the next time it won't be deleted
	if ( m_dataModel.getRowCount() == 1 ) blank = null;

	// After a change the row's new view index is recomputed and handed on; doDSGenrecSave
	// translates it back, marks the data changed and only sends anything when a DS object exists.
	if (dataChanged) {
		selectedRow = m_sortModel.reverseTranslate(modelIndex);
		doDSGenrecSave(selectedRow, false);
	}
}

	/** returns true if row is editable - not currently used */
	private boolean rowIsEditable(int nrow)
	{
		// Converts the table row to a model row before the check.
		return rowIsEditableByActualRow(m_dataModel.getActualRow(nrow));
	}

	/** returns true if row is editable */
	private boolean rowIsEditableByActualRow(int nrow)
	{
		// Indexes past the last model row are never editable.
		if (nrow >= m_dataModel.getActualRowCount())
			return false;

		//	turn off editing for the following cases of fixcodes.dat
		if (m_genrecdata.getFileNameString().equalsIgnoreCase("fixcodes"))
		{
			// In fixcodes, each listed field code that AppContext reports with an expanded data
			// type locks one fixed row; row 20 is locked if either "18" or "41" qualifies.
			if ((AppContext.hasExpandedDataType4FixField("30") && nrow == 1)	||
				(AppContext.hasExpandedDataType4FixField("88") && nrow == 7)	||
				(AppContext.hasExpandedDataType4FixField("18") && nrow == 20)	||
				(AppContext.hasExpandedDataType4FixField("19") && nrow == 21)	||
				(AppContext.hasExpandedDataType4FixField("41") && nrow == 20))
				return false;
		}

		// A row with no entry counts as editable; otherwise both the row's own flag and the
		// model's change check must allow it.
		genrecrow grow = m_dataModel.getActualEntry(nrow);
		boolean canChange = m_dataModel.canActualChange(nrow);

		if ( grow == null) return true;
		if (grow.isEditable() && canChange)
			return true;
		else
			return false;
	}

	/** disable edit, delete, copy & save buttons if unauthorized for security */
	private void disableButtonsForSecurity()
	{
		// Only in edit mode are the selected rows checked; the first row that fails disables copy,
		// delete, edit and save, enables view and ends the loop.
		int[] selectedRows = m_table.getSelectedRows();
		String status = isFileEditable() ? "Edit Mode" : "View-Only Mode";

		if (selectedRows != null && isFileEditable())
		{
			for (int i = 0; i < selectedRows.length; i++)
			{
				// validate security for any selected row
				if (!rowIsEditableByActualRow(m_sortModel.translate(selectedRows[i])))
				{
					if (m_CopyActn != null)
						m_CopyActn.setEnabled(false);
					if (m_DeleteActn != null)
						m_DeleteActn.setEnabled(false);
					if (m_EditActn != null)
						m_EditActn.setEnabled(false);
					if (m_SaveActn != null)
						m_SaveActn.setEnabled(false);
					if (m_ViewActn != null)
						m_ViewActn.setEnabled(true);

					// The status bar then reports view-only even though the file itself is
					// editable.
					status = "View-Only Mode";
					break;
				}
			}
		}

		// The status text is set on every call, so it returns to edit mode once no uneditable row
		// is selected.
		statusbar statusBar = statusbar.getStatusBar(this);
		statusBar.setResultsTray(milstring.getInstance().getString(status));
	}

	/** implements list selection listener */
	public void valueChanged(ListSelectionEvent e) {
        // For the abstract interface, you get two events, one that the value
        // is adjusting and one that is the final selection.
        if (e.getValueIsAdjusting()) return;

		// we need to turn on/off enabling depending on if multiple rows are selected
		int[] selectedRows = m_table.getSelectedRows();

		// With several rows selected, insert, edit and view are off, and append, delete, move and
		// copy use their saved initial states.
		if (selectedRows != null && selectedRows.length > 1)
		{
			if (m_AppendActn != null)
				m_AppendActn.setEnabled(m_bAppendInitialState);
			if (m_InsertActn != null)
				m_InsertActn.setEnabled(false);
			if (m_DeleteActn != null)
				m_DeleteActn.setEnabled(m_bDeleteInitialState);
			if (m_EditActn != null)
				m_EditActn.setEnabled(false);
			if (m_ViewActn != null)
				m_ViewActn.setEnabled(false);
			if (m_MoveActn != null)
				m_MoveActn.setEnabled(m_bMoveInitialState);
			if (m_CopyActn != null)
				m_CopyActn.setEnabled(m_bCopyInitialState);
		}
		// With one row selected every action gets its saved state back; Edit is changed only in
		// edit mode.
		if (selectedRows != null && selectedRows.length == 1)
		{
			if (m_AppendActn != null)
				m_AppendActn.setEnabled(m_bAppendInitialState);
			if (m_InsertActn != null)
				m_InsertActn.setEnabled(m_bInsertInitialState);
			if (m_DeleteActn != null)
				m_DeleteActn.setEnabled(m_bDeleteInitialState);
			if (m_EditActn != null && isFileEditable())
				m_EditActn.setEnabled(m_bEditInitialState);
			if (m_ViewActn != null)
				m_ViewActn.setEnabled(m_bViewInitialState);
			if (m_CopyActn != null)
				m_CopyActn.setEnabled(m_bCopyInitialState);
			if (m_MoveActn != null)
				m_MoveActn.setEnabled(m_bMoveInitialState);
		}
		else if (selectedRows != null && selectedRows.length == 0)
		{
			if (m_AppendActn != null)
				m_AppendActn.setEnabled(m_bAppendInitialState);
			if (m_InsertActn != null)
				m_InsertActn.setEnabled(false);
			if (m_DeleteActn != null)
				m_DeleteActn.setEnabled(false);
			if (m_EditActn != null)
				m_EditActn.setEnabled(false);
			if (m_ViewActn != null)
				m_ViewActn.setEnabled(false);
			if (m_CopyActn != null)
				m_CopyActn.setEnabled(false);
			if (m_MoveActn != null)
				m_MoveActn.setEnabled(false);
		}

		// Called with false, so it can only turn off append, insert and copy at capacity, or turn
		// off editing in view-only mode.
		refreshButtons(false);

		// disable edit and delete based on security
		disableButtonsForSecurity();
	}

	/**
	 * Rebuilds the panel from the file while keeping the selected rows; loadFile first calls
	 * stopEditing, which can ask to save and unlocks before the file is locked again.
	 */
	private void refreshTable()
	{
		//Save row selection:
		int[] selectedRows = m_table.getSelectedRows();

		//Restart table:
		hideWindowAndReleaseLock(false);
		// The two-argument loadFile titles the panel from the file name.
		loadFile(
			m_defxparser.getGenrecdata().getDefxNameString(),
			m_defxparser.getGenrecdata().getFileNameString());

		//Restore selections:
		start(selectedRows);
		ListSelectionModel rowSM = m_table.getSelectionModel();
		// Only selected rows that still exist after the reload are selected again; for example,
		// row 9 is dropped when the reloaded table has 8 rows.
		for (int r : selectedRows)
			if (r < m_table.getRowCount())
				rowSM.addSelectionInterval(r, r);

		//Refresh dialog:
		showDialog(jf);
		// The refresh offer is withdrawn once a refresh has happened.
		m_RefreshActn.setEnabled(false);
	}

	private void promptRefresh()
	{
		// Enabled before asking, so answering no still leaves the Refresh action available.
		m_RefreshActn.setEnabled(true);
		milmsgbox mb = new milmsgbox(m_String.getString("WARNING"), milmsgbox.YESORNO_DIALOG);
		mb.addMessage(m_String.getString(
			"Data is out of sync, would you like to refresh table? "));
		int value = ((Integer)mb.showDialog(this)).intValue();
		// Answer 0, the first button, refreshes at once.
		if (value == 0)
			refreshTable();
	}

	/**
	 * This method prompts the user to force certain actions in the panel.
	 * @param failure the failure code
	 * @param dsg the genrec framework
	 * @param action the action to be performed
	 */
	private int promptForcingAction(int failure, DSGenrecable dsg, int action)
	{
		// Returns the dialog answer; callers treat 0 as permission to force the action.
		milmsgbox mb = new milmsgbox(m_String.getString("WARNING"), milmsgbox.YESORNO_DIALOG);
		mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(failure));

		// Display up to 5 lines of changes
		int i = 0;
		List<String> changesList = dsg.getChangesOnEntry();
		for (String change : changesList)
		{
			if (++i > 5)
			{
				mb.addMessage("...");
				break;
			}
			mb.addMessage(change);
		}

		mb.addMessage(m_String.getString("\n"));

		// The action code picks the closing question from DSGenrecUtil.
		mb.addMessage(DSGenrecUtil.getPromptMessage(action));

		return ((Integer)mb.showDialog(this)).intValue();
	}

	 /** sets up actions from given action manager */
	public void setupActions(iiiactionmanager actionMgr)
	{
		// Row-changing actions exist only for tables that are neither record arrays; each is
		// created once and reused when the dialog reopens.
		if (!m_dataModel.isRecordArray())
		{
			if (m_RefreshActn == null)
				m_RefreshActn = new iiiaction("RefreshTable", "&Refresh",
					"Refresh", "Refresh",
					"refresh.png")
				{
					public void actionPerformed(ActionEvent e)
					{
						refreshTable();
					}
				};
			// Added again on every call because hideWindowAndReleaseLock removes all actions from
			// the manager.
			actionMgr.add("&Tools", m_RefreshActn, true);
			// Stays disabled until promptRefresh reports stale data.
			m_RefreshActn.setEnabled(false);

			if (m_AppendActn == null)
				m_AppendActn = new iiiaction("NewRecord", "&Append",
					"Append", "Append",
					"add_record.png") {
					// A full table shows a notice and adds nothing.
					public void actionPerformed(ActionEvent e)
					{
						// The Append button should do nothing if we're at the capacity limit
						if (!m_dataModel.hasCapacity(m_dataModel.getActualRowCount()) ) {
							milmsgbox dlg = new milmsgbox("NOTICE");
							dlg.addMessage(milstring.getInstance().getString(
								"This change to the table would exceed the maximum " + "number of entries allowed.") );
							dlg.showDialog(genrecpanel.this);
							return;
						}

						// The editor is built on the current last row and the edited entry goes
						// after it; with 5 rows, lastRow is 4 and the new entry is added at index
						// 5.
						int lastRow = m_dataModel.getActualRowCount() - 1;
						genreceditrowpanel editor = createEditorByActualRow(lastRow);
						if (editor.editGenrec("Append"))
						{
							// add row to the end
							int insertIdx = addEntry(lastRow + 1, editor.getEntry());

							// conditions are sufficient to detect holdshelfmap.dat
							if (m_dataModel.getDefxName().equalsIgnoreCase("holdshelfmap"))
								m_dataModel.holdshelfmapFixAddByActualIndex(lastRow + 1);

							//Enter only on DSGenrec compliant files in the main table
							boolean successfulSave = false;
							// A DS-backed table must accept the new row before it stays; the loop
							// repeats until it is saved or the user gives up.
							boolean cancelledOut = false;
							boolean force = false;
							String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
							DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
							if (dsg != null && insertIdx >= 0)
							{
								List data = m_defxparser.getDataFromRow(editor.getEntry());
								String line = (String) data.get(0);
								// The edited line is loaded into the DS object as a new entry at
								// the index the model returned.
								dsg.toDSObject(line, insertIdx, true);
								while (!successfulSave && !cancelledOut) {
									int result = dsg.save(true, force);
									milmsgbox mb;
									switch (result) {
										// Result 1 is success; if the DS object wants a refresh
										// the whole panel is reloaded and the new row selected by
										// its index.
										case 1:
										{
											if (dsg.refreshOnOperation())
											{
												hideWindowAndReleaseLock(true);
												loadFile(
													m_defxparser.getGenrecdata().getDefxNameString(),
													m_defxparser.getGenrecdata().getFileNameString());
												start();

												//Select new entry:
												ListSelectionModel rowSM = m_table.getSelectionModel();
												rowSM.setSelectionInterval(insertIdx, insertIdx);

												showDialog(jf);
											}
											successfulSave = true; // exit loop
											break;
										}

										// The error shows the code taken from the first field of
										// the line, so "ab|cd" is reported as "Code: ab", and the
										// add is abandoned.
										case -7:
										{
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											String[] genrecParams = line.split("\\|");
											String wrongCode = genrecParams.length > 0 ? genrecParams[0] : "";
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result) + "\n" + m_String.getString("Code") +
												": " + wrongCode);
											mb.showDialog(genrecpanel.this);
											cancelledOut = true;
										}
										break;

										// This result cancels the add after showing its message.
										case -1:
										{
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-1));
											mb.showDialog(genrecpanel.this);
											cancelledOut = true;
										}
										break;

										// Any other result shows its message and reopens the
										// editor on the new row; the save is retried unless the
										// user cancels the editor.
										default:
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result));
											mb.showDialog(genrecpanel.this);
											editor = createEditorByActualRow(lastRow + 1);
											cancelledOut = !editor.editGenrec("Edit");
									}
								}

								// If the user cancels out of the modification, remove the entry (before checking for stale)
								if (cancelledOut)
									m_dataModel.removeEntry(insertIdx);

								// Checked after the entry is removed, so a refresh reloads a table
								// without the cancelled row.
								if (dsg.isStaleData()) promptRefresh();
							}
						} else
						{
							// A cancelled append selects the first row again.
							m_table.setRowSelectionInterval(0, 0);
						}
						refreshButtons(false);
					}
				};
			actionMgr.add("&Tools", m_AppendActn, true);

			if (m_InsertActn == null)
				m_InsertActn = new iiiaction("AddRecord", "&Insert",
					"Insert", "Insert",
					"insert.png") {
					public void actionPerformed(ActionEvent e)
					{
						// Insert also needs room for one more row.
						if ( !m_dataModel.hasCapacity(m_dataModel.getActualRowCount()) ) {
							milmsgbox dlg = new milmsgbox("NOTICE");
							dlg.addMessage(milstring.getInstance().getString(
								"This change to the table would exceed the maximum number of entries allowed.") );
							dlg.showDialog(genrecpanel.this);
							return;
						}

						boolean b = false;
						// The new row is inserted at the selected row's model position, pushing
						// that row down.
						int selectedRow = m_sortModel.translate(m_table.getSelectedRow());
						genreceditrowpanel editor = createEditorByActualRow(selectedRow);
						if (editor.editGenrec("Insert"))
						{
							String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
							DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
							editor.getEntry().getGenrecnodes();
							if (dsg != null)
							{
								List data = m_defxparser.getDataFromRow(editor.getEntry());
								String line = (String) data.get(0);
								// The DS object gets the new line before the insert request is
								// sent.
								dsg.toDSObject(line, selectedRow, true);
								boolean sucessfulInsert = false;
								boolean canceledOut = false;
								boolean force = false;
								while (!sucessfulInsert && !canceledOut)
								{
									// Unlike Append, the model gets the entry only after the DS
									// insert returns 1.
									int result = dsg.insertEntry(selectedRow, force);
									System.out.println("insertEntry result: " + result);
									milmsgbox mb;
									switch (result) {
										case 1:
										{
											// On success the entry is added locally, the panel is
											// reloaded if asked, and the inserted position is
											// selected.
											addEntry(selectedRow, editor.getEntry());
											if (dsg.refreshOnOperation())
											{
												hideWindowAndReleaseLock(true);
												loadFile(
													m_defxparser.getGenrecdata().getDefxNameString(),
													m_defxparser.getGenrecdata().getFileNameString());
												start();
												showDialog(jf);
											}
											ListSelectionModel rowSM = m_table.getSelectionModel();
											rowSM.setSelectionInterval(selectedRow, selectedRow);
											sucessfulInsert = true;
										}
										break;
										// Each failure shows its message and ends the loop at
										// once, with no retry through the editor.
										case -7:
										{
											mb = new milmsgbox(
												m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											String[] genrecParams = line.split("\\|");
											String wrongCode = genrecParams.length > 0 ? genrecParams[0] : "";
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result)
												+  "\n" + m_String.getString("Code") + ": " + wrongCode);
											mb.showDialog(genrecpanel.this);
											canceledOut = true;
										}
										break;
										case -1:
										{
											mb = new milmsgbox(m_String.getString("Cannot insert Row"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-1));
											mb.showDialog(genrecpanel.this);
											canceledOut = true;
										}
										break;
										default:
											mb = new milmsgbox(m_String.getString("Cannot insert Row"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result));
											mb.showDialog(genrecpanel.this);
											canceledOut = true;
									}
								}
								if (dsg.isStaleData()) promptRefresh();
							} else {
								// Without a DS object the entry is inserted into the model
								// directly and saved later with the whole file.
								addEntry(selectedRow, editor.getEntry());

								// conditions are sufficient to detect holdshelfmap.dat
								if (m_dataModel.getDefxName().equalsIgnoreCase("holdshelfmap"))
									m_dataModel.holdshelfmapFixAddByActualIndex(selectedRow);
							}
						} else
						{
							// A cancelled insert selects the first row again.
							m_table.setRowSelectionInterval(0, 0);
						}
						refreshButtons(false);
					}
				};
			actionMgr.add("&Tools", m_InsertActn, true);

			if (m_DeleteActn == null)
				m_DeleteActn = new iiiaction("DeleteRecord", "&Delete",
					"Delete", "Delete",
					"delete.png"){
					public void actionPerformed(ActionEvent e)
					{
						// Not allowed to delete entire menu content
						if (m_dataModel.isMenuType()) return;

						// Menu-type tables return above because their whole content may not be
						// deleted.
						int[] selectedRows = m_table.getSelectedRows();

						if (selectedRows == null) return;
						genrecrow blankRow = null;
						// If we delete all rows, make a "blank entry"
						if (selectedRows.length == m_dataModel.getActualRowCount()) {
							// When every row is selected, a cleared copy of the first row is kept
							// so the table is not left empty; it is added back after the
							// deletions.
							blankRow = m_dataModel.getEntry(0).deepClone();
							m_dataModel.clearEntry(blankRow);
						}

						String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
						DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
						// Iterate backwards - deleting entries as we go
						for (int i = selectedRows.length - 1; i > -1; i--) {
							// The selection is walked from last to first, so in an unsorted view
							// removing a row does not shift rows still to be removed; rows 2 and 5
							// are deleted as 5, then 2.
							int viewIndex = selectedRows[i];
							int modelIndex = m_sortModel.translate(viewIndex);
							if (dsg != null) {
								List data = m_defxparser.getDataFromRow(m_dataModel.getActualEntry(
									modelIndex));
								String line = (String) data.get(0);
								// set up the datamodel and call remove
								dsg.toDSObject(line, modelIndex, false);
								boolean successfulDel = false;
								boolean cancelledOut = false;
								boolean force = false;
								// Every pass, including a forced retry, asks again whether to
								// delete permanently; anything other than 0 cancels this row.
								while (!successfulDel && !cancelledOut)
								{
									// warn that the deletion is permanent
									milstring ms = milstring.getInstance();
									milmsgbox dlg = new milmsgbox("WARNING",	milmsgbox.YESORNO_DIALOG);
									dlg.addMessage(ms.getString("WARNING: Deletion will be permanent."));
									dlg.addMessage(ms.getString("Do you want to delete?"));
									int deleteResult = ((Integer) dlg.showDialog(genrecpanel.this)).intValue();
									if (deleteResult != 0)
									{
										cancelledOut = true;
										break;
									}

									// The force flag is only true after the user agreed in the
									// prompt for result -3.
									int result = dsg.delete(force);

									milmsgbox mb = null;
									switch (result) {
										// Result 1 removes the row from the model as well.
										case 1:
											successfulDel = true;
											m_dataModel.removeEntry(modelIndex);
											break;
										// This result asks whether to force the deletion with
										// action code 13; yes retries with force, no cancels this
										// row.
										case -3:
											{
												int value = promptForcingAction(-3, dsg, 13);
												force = value == 0;

												if (!force)
													cancelledOut = true;
											}
										break;
										// These error results show their message and skip this
										// row; the loop goes on with the next selected row.
										case -6:
										{
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-6));
											mb.showDialog(genrecpanel.this);
											cancelledOut = true;
										}
										break;
										case -4:
										{
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-4));
											mb.showDialog(genrecpanel.this);
											cancelledOut = true;
										}
										break;
										case -2:
										{
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-2));
											mb.showDialog(genrecpanel.this);
											cancelledOut = true;
										}
										break;
										// Result 2 clears the row in place instead of removing it,
										// and marks the data as changed so closing asks to save.
										case 2:
											genrecrow deletionRow = m_dataModel.getEntry(modelIndex);
											m_dataModel.clearEntry(deletionRow);
											m_bDataChanged = true;
											successfulDel = true;
										break;
										default:
											mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
											mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result));
											mb.showDialog(genrecpanel.this);
											cancelledOut = true;
									}
								}
							} else {
								// Without a DS object the model row is removed directly.
								m_dataModel.removeEntry(modelIndex);

								// conditions are sufficient to detect holdshelfmap.dat
								if (m_dataModel.getDefxName().equalsIgnoreCase("holdshelfmap"))
									m_dataModel.holdshelfmapFixDelete(modelIndex);
							}
						}

						// Stale data offers a refresh; otherwise the panel is reloaded when the DS
						// object asks for it.
						if (dsg != null)
						{
							if (dsg.isStaleData())
							{
								promptRefresh();
							}
							else if (dsg.refreshOnOperation())
							{
								hideWindowAndReleaseLock(true);
								loadFile(
									m_defxparser.getGenrecdata().getDefxNameString(),
									m_defxparser.getGenrecdata().getFileNameString());
								start();
								showDialog(jf);
							}
						}
						// The cleared copy becomes the only row after everything was deleted.
						if (blankRow != null){
							// keep a blank entry when all rows were deleted
							m_dataModel.addEntry(blankRow);
						}
						// Null unless every row was deleted, so save only skips a placeholder made
						// by this delete.
						blank = blankRow;
					}
				};
			actionMgr.add("&Tools", m_DeleteActn, true);

			if (m_CopyActn == null)
				m_CopyActn = new iiiaction("Duplicates", "&Copy",
					"Copy", "Copy",
					"copy.png") {
					public void actionPerformed(ActionEvent e)
					{
						// Capacity is checked for the count after copying; 10 rows with 3 selected
						// need room for 13.
						int nRows =m_table.getSelectedRowCount();
						int futureRowNum = m_dataModel.getActualRowCount() + nRows;

						// do nothing if the copy would exceed the limit
						if ( !m_dataModel.hasCapacity(futureRowNum) ) {
							milmsgbox dlg = new milmsgbox("NOTICE");
							dlg.addMessage(milstring.getInstance().getString(
								"This change to the table would exceed the maximum number of entries allowed.") );
							dlg.showDialog(genrecpanel.this);
							return;
						}

						// With nothing selected there is nothing to copy, so a warning is shown.
						if(nRows == 0)
						{
							milmsgbox mb = new milmsgbox("Cannot Duplicate Row", milmsgbox.WARNING_DIALOG);
							mb.addMessage(m_String.getString("Please select a row first."));
							mb.showDialog(genrecpanel.this);
							return;
						}

						int[] nRow =m_table.getSelectedRows();
						String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
						DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
						int i = 0;
						int highlight_start = 0;
						int highlight_end = 0;
						// Rows are copied one at a time in view order, each to the end of the
						// model.
						while(i < nRows)
						{
							if (dsg != null)
							{
								int selectedRow = m_sortModel.translate(nRow[i]);
								int lastRow = m_dataModel.getActualRowCount() - 1;
								genreceditrowpanel editor = createEditorByActualRow(selectedRow);

								int result = 1;
								// Some DS objects need the copy edited first; the edited row is
								// saved as a new entry after the last row.
								if (dsg.mustEditCopy())
								{
									if (editor.editGenrec("Copy"))
									{
										List data = m_defxparser.getDataFromRow(editor.getEntry());
										String line = (String) data.get(0);
										dsg.toDSObject(line, lastRow + 1, true);
										result = dsg.save(true, false);
									}
									else
									{
										// Editing cancelled.  Fix up the selections and abandon the copy action.
										if (highlight_start == 0)
										{
											// Cancelling the first edit selects the original rows
											// again and stops copying; a later cancel stops with
											// the range ending at the row count.
											highlight_start = nRow[0];
											highlight_end = nRow[nRows - 1];
											break;
										}
										else
										{
											highlight_end = m_dataModel.getActualRowCount();
											break;
										}
									}
								}
								else
								{
									// Otherwise the DS object copies the source model row to the
									// end position.
									result = dsg.copyEntry(
										m_sortModel.translate(nRow[i]), m_dataModel.getActualRowCount());
								}

								// Recorded before the model entry is added, so it equals the new
								// row's index; copying 2 of 10 rows gives start 10, end 11.
								if (i == 0)
									highlight_start = m_dataModel.getActualRowCount();
								if (i == nRows-1)
									highlight_end = m_dataModel.getActualRowCount();

								switch (result)
								{
									// Result 1 adds the copy to the model, either the edited entry
									// or a deep clone of the source row.
									case 1:
									{
										if (dsg.mustEditCopy())
											addEntry(lastRow + 1, editor.getEntry());
										else
										{
											genrecrow row = m_dataModel.getActualEntry(
												m_sortModel.translate(nRow[i])).deepClone();
											m_dataModel.addEntry(row);
										}
									}
									break;
									// A failed copy shows a message and the loop goes on with the
									// next row.
									default:
									{
										milmsgbox mb = new milmsgbox(
											m_String.getString("Cannot Duplicate Row"), milmsgbox.WARNING_DIALOG);
										mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result));
										mb.showDialog(genrecpanel.this);
									}
								}
							} else {
								// Without a DS object a deep clone is appended and saved later
								// with the whole file.
								genrecrow row = m_dataModel.getActualEntry(
									m_sortModel.translate(nRow[i])).deepClone();
								m_dataModel.addEntry(row);

								// conditions are sufficient to detect holdshelfmap.dat
								if (m_dataModel.getDefxName().equalsIgnoreCase("holdshelfmap"))
									m_dataModel.holdshelfmapFixAddByActualIndex(m_dataModel.getActualRowCount());
							}
							i++;
						}

						// Only DS-backed tables reload here and select the range of the new
						// copies.
						if (dsg != null)
						{
							if (dsg.refreshOnOperation())
							{
								hideWindowAndReleaseLock(true);
								loadFile(
									m_defxparser.getGenrecdata().getDefxNameString(),
									m_defxparser.getGenrecdata().getFileNameString());
								start();
								showDialog(jf);
							}
							ListSelectionModel rowSM = m_table.getSelectionModel();
							rowSM.setSelectionInterval(highlight_start,highlight_end);
						}
						refreshButtons(false);
					}
				};
			actionMgr.add("&Tools", m_CopyActn, true);

			if (m_MoveActn == null)
				m_MoveActn = new iiiaction("Move", "&Move",
					"Move", "Move",
					"move.png") {
					public void actionPerformed(ActionEvent e)
					{
						// Moving needs a target row from the user, so the work is in doMove.
						doMove();
					}
				};
			actionMgr.add("&Tools", m_MoveActn, true);
		}

		if (m_EditActn == null)
			m_EditActn = new iiiaction("EditRecord", "&Edit",
				"Edit", "Edit",
				"edit.png") {
				public void actionPerformed(ActionEvent e)
				{
					// Edit and save follow the same path as Enter and a double click.
					editAndSave();
				}
			};

		actionMgr.add("&Tools", m_EditActn, true);

		if (m_ViewActn == null)
			m_ViewActn = new iiiaction("ViewMode", "&View",
				"View", "View",
				"view_record.png") {
				public void actionPerformed(ActionEvent e)
				{
			 		// we need to set up the panel
			 		// because this view may be out of sync with data model
		  			int selectedRow = m_table.getSelectedRow();
		  			// Opens the editor for the selected row; it allows changes only when Edit is
		  			// enabled, and this action never sends the change through doDSGenrecSave.
		  			showEditorByActualRow(selectedRow);
				}
			};

		actionMgr.add("&Tools", m_ViewActn, true);

		// Save file.
		String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
		DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
		// Save and Export are offered only when there is no DS object or it can save all entries
		// together.
		if (dsg == null || dsg.canSaveAllEntries())
		{
			if (m_SaveActn == null)
				m_SaveActn = new SaveAction();
			actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveActn, true);

			if (m_ExportActn == null) {
				// Export is only created for the loanrule definition.
				if (m_dataModel.getDefxName().equalsIgnoreCase("loanrule")) {
					m_ExportActn = new ExportAction();
					actionMgr.add(iiiactionmanager.FILE_MENU, m_ExportActn, true);
				}
			}

		}

		// Print and Close exist only when the panel is not an AdvSysAdminFile editor.
		if (m_file == null)
		{
			if (m_PrintActn == null)
				m_PrintActn = new iiiaction("PrintTable", "&Print",
					"Print", "Print",
					"print.png") {
					public void actionPerformed(ActionEvent e)
					{
						// Printing asks the panel for its data through addPrintData.
						milprinter printer = milprinter.getStandardPrinter();
						printer.print(genrecpanel.this, true);
					}
				};
			actionMgr.add("&Tools", m_PrintActn, true);
			m_PrintActn.setEnabled(true);

			if (m_CloseActn == null)
				m_CloseActn = new iiiaction("CloseWindow", "&Close",
					"Close", "Close",
					"close_file.png") {
					// Same save prompt as closing the window; answer 0 saves and then closes, -3
					// and -1 close after setting the progress flag, anything else keeps the panel
					// open.
					public void actionPerformed(ActionEvent e)
					{
						//Check to see if data has changed and ask if you want to save
						if (dataHasChanged()) {
							// prompt user for save
							switch (confirmSave()) {
							 	case 0:
									save();
								break;
								case -3:
									m_bShowTasks = true;
								break;
								case -1:
									m_bShowTasks = false;
								break;
								default: return;
							}
						}

						// The material type icons are reloaded after the close when that table was
						// edited.
						hideWindowAndReleaseLock(true);
						fireIIIEvent(genrecpanel.CLOSE_EVENT);

						// reload the material type icons
						if (m_genrecdata.getFileNameString().equalsIgnoreCase("mattypeicons"))
							mattypeicons.loadMaterialTypesAndIcons(true);
					}
				};
			actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);
			m_CloseActn.setEnabled(true);
	  	}

		// Built once per panel; removeActions takes the submenu off the menu but keeps the
		// actions.
		if (m_FindMenu == null) {
			m_FindMenu = actionMgr.createAndGetSubMenu("&Tools", FIND_MENU);
			createFindMenu();
		}

		// View-only allows only View and Export; ordinary editable tables take the model's
		// capabilities; record-array and menu tables allow only Edit, Save and Export.
		if (!isFileEditable())
		{
			// allow view
			m_bAppendInitialState = false;
			m_bInsertInitialState = false;
			m_bDeleteInitialState = false;
			m_bCopyInitialState = false;
			m_bMoveInitialState = false;
			m_bEditInitialState = false;
			m_bViewInitialState = true;
			m_bSaveInitialState = false;
			m_bExportInitialState = true;
		}
		else if (!m_dataModel.isRecordArray() && !m_dataModel.isMenuType())
		{
			m_bAppendInitialState = m_dataModel.canAppend();
			m_bInsertInitialState = m_dataModel.canAdd();
			m_bDeleteInitialState = m_dataModel.canDelete();
			m_bCopyInitialState = m_dataModel.canCopy();
			m_bMoveInitialState = m_dataModel.canMove();
			m_bEditInitialState = true;
			m_bViewInitialState = false;
			m_bSaveInitialState = true;
			m_bExportInitialState = true;
		}
		else
		{
			m_bAppendInitialState = false;
			m_bInsertInitialState = false;
			m_bDeleteInitialState = false;
			m_bCopyInitialState = false;
			m_bMoveInitialState = false;
			m_bEditInitialState = true;
			m_bViewInitialState = false;
			m_bSaveInitialState = true;
			m_bExportInitialState = true;
		}

		if (m_InsertActn != null)
			m_InsertActn.setEnabled(m_bInsertInitialState);
		if (m_CopyActn != null)
			m_CopyActn.setEnabled(m_bCopyInitialState);
		if (m_AppendActn != null)
			m_AppendActn.setEnabled(m_bAppendInitialState);
		if (m_DeleteActn != null)
			m_DeleteActn.setEnabled(m_bDeleteInitialState);
		if (m_MoveActn != null)
			m_MoveActn.setEnabled(m_bMoveInitialState);
		if (m_EditActn != null)
			m_EditActn.setEnabled(m_bEditInitialState);
		if (m_ViewActn != null)
			m_ViewActn.setEnabled(m_bViewInitialState);
		if (m_SaveActn != null)
			m_SaveActn.setEnabled(m_bSaveInitialState);
		if (m_ExportActn != null)
			m_ExportActn.setEnabled(m_bExportInitialState);

		// refreshButtons can still turn off append, insert and copy when the table is full.
		if (isFileEditable())
			refreshButtons(true);
		else
			refreshButtons(false);

		// disable edit and delete based on security
		disableButtonsForSecurity();

		// ESC closes the table
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Escape is bound in both the panel's and the table's input maps, and either way the
		// panel's action map runs the Close action.
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");

		inputMap = m_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");

        // When m_file is set no Close action exists, so Cancel maps to null.
        ActionMap actionMap = getActionMap();
		actionMap.put("Cancel", m_CloseActn);
	}

	/** enables or disables the editing actions depending on edit mode and table capacity */
	private void refreshButtons(boolean do_enable)
	{
		System.out.println("genrecpanel.refreshButtons() isFileEditable()=" + isFileEditable());

		// In edit mode only append, insert and copy change here; delete, edit, move and save are
		// left as they are.
		if (isFileEditable()) {
			// if too many (exceeds capacity), we can't add more
			if ( !m_dataModel.hasCapacity(m_dataModel.getActualRowCount()) ) {
				// A table already at capacity cannot grow, so append, insert and copy are turned
				// off.
				if (m_AppendActn != null)
		  		m_AppendActn.setEnabled(false);
				if (m_InsertActn != null)
				m_InsertActn.setEnabled(false);
				if (m_CopyActn != null)
				m_CopyActn.setEnabled(false);
			}
			// enable append, insert & copy if there is room for another row
			else if ( m_dataModel.hasCapacity(m_table.getRowCount() + 1) && do_enable == true)
			{
				// With room for one more row and do_enable true, each action the model allows is
				// turned on; with do_enable false nothing is turned on.
				if (m_dataModel.canAppend() && m_AppendActn != null)
				{
		  			m_AppendActn.setEnabled(true);
		  		}
				if (m_dataModel.canAdd() && m_InsertActn != null)
				{
				m_InsertActn.setEnabled(true);
				}
				if (m_dataModel.canCopy() && m_CopyActn != null)
				{
				m_CopyActn.setEnabled(true);
				}
			}
		}
		else
		{
			// In view-only mode every editing action and Save are turned off.
			if (m_AppendActn != null)
				m_AppendActn.setEnabled(false);
			if (m_DeleteActn != null)
				m_DeleteActn.setEnabled(false);
			if (m_CopyActn != null)
				m_CopyActn.setEnabled(false);

			if (m_InsertActn != null)
				m_InsertActn.setEnabled(false);
			if (m_EditActn != null)
				m_EditActn.setEnabled(false);
			if (m_MoveActn != null)
				m_MoveActn.setEnabled(false);
			if (m_SaveActn != null)
				m_SaveActn.setEnabled(false);
		}
	}


	/**
	 * Takes a view row and whether the entry is new; it always marks the data changed, but sends
	 * the row only when a DS object exists.
	 */
	public void doDSGenrecSave(int selectedRow, boolean newEntry)
	{
		m_bDataChanged = true;
		boolean successfulSave = false;
		boolean canceledOut = false;
		boolean force = false;
		String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
		DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
		// From here on selectedRow holds the model row.
		selectedRow = m_sortModel.translate(selectedRow);

		if (dsg != null)
		{
			List data = m_defxparser.getDataFromRow(m_dataModel.getActualEntry(selectedRow));
			String line = (String) data.get(0);
			int saveResult = 0;
			//This will update the DSGenrec Object to current
			//selected row values
			dsg.toDSObject(line, selectedRow, false);
			// Loops until the save succeeds or the user cancels the editor; tables with one row
			// and new entries save as a single entry.
			while (!successfulSave && !canceledOut) {
				//Only table with single entry use save(true)
				if (m_table.getRowCount() != 1 && !newEntry) {
					saveResult = dsg.save(false, force);
				} else {
					saveResult = dsg.save(true, force);
				}
				genreceditrowpanel editor = null;
				milmsgbox mb;
				int value;

				switch (saveResult) {
					case 1:
						successfulSave = true; break;
					// This result asks to force the save with action code 16; declining reopens
					// the editor so the row can be changed, and cancelling the editor ends the
					// loop.
					case -4:
						value = promptForcingAction(-4, dsg, 16);
						force = value == 0;
						if (!force)
						{
							editor = createEditorByActualRow(selectedRow);
							editor.setDataChange(true);
							canceledOut = !editor.editGenrec("Edit");
						}
					break;
					// Same handling as above, but the prompt uses action code 12.
					case -3:
						value = promptForcingAction(-3, dsg, 12);
						force = value == 0;
						if (!force)
						{
							editor = createEditorByActualRow(selectedRow);
							editor.setDataChange(true);
							canceledOut = !editor.editGenrec("Edit");
						}
					break;
					// This result and any unknown one show their message and reopen the editor,
					// marked as changed.
					case -1:
						mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
						mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-1));
						mb.showDialog(this);
						editor = createEditorByActualRow(selectedRow);
						editor.setDataChange(true);
						canceledOut = !editor.editGenrec("Edit");
					break;
					default:
						mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
						mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(saveResult));
						mb.showDialog(this);
						editor = createEditorByActualRow(selectedRow);
						editor.setDataChange(true);
						canceledOut = !editor.editGenrec("Edit");
				}
				// After the user edits the row again, the DS object is reloaded with the new line
				// before the next try.
				if (editor != null && !canceledOut)
				{
					data = m_defxparser.getDataFromRow(m_dataModel.getActualEntry(selectedRow));
					line = (String) data.get(0);
					dsg.toDSObject(line, selectedRow, false);
				}
			}

			// A cancel or stale data offers a refresh; otherwise the panel is reloaded when the DS
			// object asks for it.
			if (canceledOut || dsg.isStaleData())
				promptRefresh();
			else if (dsg.refreshOnOperation())
			{
				hideWindowAndReleaseLock(true);
				loadFile(
					m_defxparser.getGenrecdata().getDefxNameString(),
					m_defxparser.getGenrecdata().getFileNameString());
				start();
				showDialog(jf);
			}

			// The row is selected again at its current view position; the web skin first switches
			// to the page that holds it.
			int selectedIndex = m_sortModel.reverseTranslate(selectedRow);

			if (AppContext.isWebSkin())
			{
				int pageNumber = m_dataModel.getPageNumberForActualRow(selectedRow);
				pagingPanel.setPage(pageNumber);
				m_table.setRowSelectionIntervalWithoutOffset(selectedIndex, selectedIndex);
			}
			else
			{
				ListSelectionModel rowSM = m_table.getSelectionModel();
				rowSM.setSelectionInterval(selectedIndex, selectedIndex);
			}
		}
	}

	/** removes actions for action manager */
	public void removeActions(iiiactionmanager actionMgr) {
		// Each action is removed only if it was created, and the objects are kept so setupActions
		// can add them back.
		if (m_AppendActn != null)
    		actionMgr.remove(m_AppendActn);
		if (m_InsertActn != null)
    		actionMgr.remove(m_InsertActn);
		if (m_DeleteActn != null)
    		actionMgr.remove(m_DeleteActn);
		if (m_PrintActn != null)
    		actionMgr.remove(m_PrintActn);
		if (m_EditActn != null)
    		actionMgr.remove(m_EditActn);
		if (m_ViewActn != null)
    		actionMgr.remove(m_ViewActn);
		if (m_SaveActn != null)
    		actionMgr.remove(m_SaveActn);
		if (m_CloseActn != null)
    		actionMgr.remove(m_CloseActn);
		if (m_MoveActn != null)
   			actionMgr.remove(m_MoveActn);
		if (m_CopyActn != null)
    		actionMgr.remove(m_CopyActn);
		if (m_ExportActn != null)
			actionMgr.remove(m_ExportActn);
		if (m_FindMenu !=  null)
			actionMgr.removeSubMenu("&Tools", FIND_MENU);
    }


	/** adds entry into genrec */
	private int addEntry(int index, genrecrow row)
	{
		// while editing, spec may have be changed by user so check for user entry errors
		String[] msg = new String[1];
		// The model checks the entry and can return a reason in msg[0]; an invalid entry shows the
		// error and returns -1 without adding.
		if (!m_dataModel.isValidEntry(row, msg))
		{
			milmsgbox dlg = new milmsgbox("ERROR");
			dlg.addMessage(milstring.getInstance().getString("Cannot add entry:"));
			if (msg[0] != null)
				dlg.addMessage(msg[0]);
			dlg.showDialog(this);
			return -1;
		}
		return m_dataModel.addEntry(index, row);
	}

	private void showViewOnlyDialog(Exception e)
	{
		// Switching to view-only first makes the following parse read-only and makes unlocking do
		// nothing.
		setEditable(false);

		milmsgbox mb = new milmsgbox(
			"File is locked", milmsgbox.WARNING_DIALOG);

		if (e == null)
		{
			mb.addMessage(m_String.getString(
				"Another process is using this data file.  The file will be opened in view-only mode."));
		}
		else // (exception != null)
		{
			String userName = "";
			String programName = "";
			String pid = "";
			String tty = "";
			// The lock message is cut up by its markers; for "user1 using edit (42) on tty3 has
			// locked ..." this gives user "user1", pid "42" and tty "tty3".
			int posUsing = e.getMessage().indexOf(" using ");
			int posOpenParenthesis = e.getMessage().indexOf("(");
			int posCloseParenthesis = e.getMessage().indexOf(")");
			int posOn = e.getMessage().indexOf(") on ");
			int posHas = e.getMessage().indexOf(" has l");

			if (posUsing >= 0)
				userName = e.getMessage().substring(0, posUsing);

			if (posUsing >= 0
				&& posOpenParenthesis > posUsing
				&& posCloseParenthesis > posOpenParenthesis)
			{
				programName = e.getMessage().substring(posUsing + 7, posOpenParenthesis);
				pid = e.getMessage().substring(posOpenParenthesis + 1, posCloseParenthesis);
			}

			// The tty is read only when " on " follows a closing parenthesis and comes before "
			// has l".
			if (posOn > 0 && posHas > posOn)
				tty = e.getMessage().substring(posOn + 5, posHas);

			// the format is <user> using <program> (pid) on tty has locked the file since <datetime>
			String formatString =
				e.getMessage().replaceFirst("^.+using", "%0 using");
			// The message becomes a format string with %0, %1 and %2 in place of user, pid and
			// tty, which format then fills back in.
			formatString =
				formatString.replaceFirst("\\(.+\\)", "(%1)");
			formatString =
				formatString.replaceFirst("on.+has", "on %2 has");

			String fileLockedString = m_String.format(
				formatString + "  " +
				"The file will be opened in view-only mode.", userName, pid,tty);

			mb.addMessage(fileLockedString);
		}

		// The message box is owned by the main panel.
		mb.showDialog(AppContext.getAppContext().getMainPanel());
	}


    private void createFindMenu()
    {
        // F4 finds in the selected column, F5 in any cell and F3 repeats the last search.
        m_findColActn = new FindInColumnAction();

        // Find menu shows keyboard shortcuts
        JMenuItem item = m_FindMenu.add(m_findColActn);
        item.setAccelerator(KeyStroke.getKeyStroke("F4"));

        m_findCellActn = new FindInCellAction();

        item = m_FindMenu.add(m_findCellActn);
        item.setAccelerator(KeyStroke.getKeyStroke("F5"));

        m_findNextActn = new FindNextAction();

        item = m_FindMenu.add(m_findNextActn);
        item.setAccelerator(KeyStroke.getKeyStroke("F3"));
    }

    /**
     * isEnabled is overridden, so the menu item checks the live table for more than 2 columns each
     * time it asks.
     */
    private class FindInColumnAction extends iiiaction
    {
        private FindInColumnAction()
        {
            super("FindInColumn", "Find in &Column", "", "Find in this column");
        }

        /**
         * Sets the shared flags for a new column search before find runs.
         */
        public void actionPerformed(ActionEvent e)
        {
            m_findNext = false;
            m_findColumn = true;
            find();
        }

        public boolean isEnabled()
        {
			return m_table != null && m_table.getColumnCount() > 2;
		}
    }

    private class FindInCellAction extends iiiaction
    {
        private FindInCellAction()
        {
            super("FindInCell", "Find in any c&ell", "", "Find in any cell");
        }

        public void actionPerformed(ActionEvent e)
        {
            m_findNext = false;
            m_findColumn = false;
            find();
        }
    }

    private class FindNextAction extends iiiaction
    {
        private FindNextAction()
        {
            super("FindNext", "Find &Next", "", "Find next matching item");
        }

        /**
         * Find Next keeps m_findColumn from the last search, so F3 repeats the same kind of
         * search.
         */
        public void actionPerformed(ActionEvent e)
        {
            m_findNext = true;
            find();
        }
    }

	private void doMove()
	{
		// Menu-type tables number target rows from 0 and others from 1.
		boolean bMenuType = m_dataModel.isMenuType();

		// first check if any rows are selected
		int[] nRow = m_table.getSelectedRows();
		int nRows = m_table.getSelectedRowCount();
		// The highest start row that leaves room for every selected row; with 10 rows and 3
		// selected it is 7, shown as "1-8" for ordinary tables.
		int nLastRow = m_dataModel.getActualRowCount() - nRows;
		int nTargetRow = -2;

		if (nRows == 0)
		{
			milmsgbox mb = new milmsgbox("Cannot Move Row", milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("Please select a row first."));
			mb.showDialog(this);

			return;
		}

		// solicit target row and validate it
		String sTitle = m_String.format("Enter target row (%0-%1)",
			bMenuType ? "0" : "1", "" + (bMenuType ? nLastRow : nLastRow + 1));
		// -2 means ask again and -1 means cancelled; a typed 0 in an ordinary table becomes -1
		// after the decrement and so also cancels.
		for (;;)
		{
			// prompt for target row
			promptentrynum promptEntry = new promptentrynum();
			if (nTargetRow == -2)
			{
			 	nTargetRow = promptEntry.showDialog(sTitle);
			 	if (!bMenuType && nTargetRow >= 0)
			 		nTargetRow--;
			}

			promptEntry = null;

			// if cancelled, then exit function
			if (nTargetRow == -1)
				return;

			// if valid
			if (nTargetRow != -2 && nTargetRow <= nLastRow)
				break;

			// notify user of valid values
			String sMsg = m_String.format("Select a row between %0-%1",
				bMenuType ? "0" : "1", "" + (bMenuType ? nLastRow : nLastRow + 1));

			milmsgbox msgbox = new milmsgbox();
			msgbox.addMessage(sMsg);
			msgbox.showDialog(this);
			msgbox = null;
			// Resetting to -2 makes the next pass ask again.
			nTargetRow = -2;
		}

		// Counts selected rows above the target; each such row moved down lowers the final
		// position of the rest.
		int nIncrement = 0;
		int nIncrementTop = 0;

		// count how many selected are above target row
		// as this will effect the final target row
		for (int i = 0; i < nRows; i++)
		{
			// now translate to actual rows
			nRow[i] = m_sortModel.translate(nRow[i]);
			// Selected view rows are turned into model rows in place.
			if (nRow[i] < nTargetRow)  nIncrement++;
		}

		// account for selected rows above target row
		// and move until target row is met
		String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
		DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);

		for (int i = 0; i < nRows; i++)
		{
			int x, y;
			// A row above the target moves to just above it plus the count, and since each earlier
			// move pulls later rows up it is found at nRow[i]-i; rows at or below the target are
			// placed one after another from target plus the count.
			if (nRow[i] < nTargetRow)
			{
				x = nRow[i] - i;
				// With model rows 2 and 5 selected and target 3, the count is 1; row 2 moves to 3,
				// then row 5 moves to 4, which fills the target range 3 to 4.
				y = nTargetRow - 1 + nIncrement;
			}
			else
			{
				x = nRow[i];
				y = nTargetRow + nIncrement + nIncrementTop++;
			}

			if (dsg != null)
			{
				// Any failure returns at once, and the moves already made for earlier selected
				// rows stay applied. After each accepted move the model row is moved too, and the
				// file is reloaded once all rows are moved.
				int result =  dsg.moveEntry(x, y);
                switch (result)
                {
                    // Only the listed results stop the move; any other value counts as an accepted
                    // move.
                    case -5:
                    case 0:
                    {
                        milmsgbox mb = new milmsgbox("Cannot Move Row", milmsgbox.WARNING_DIALOG);
                        mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(result));
                        mb.showDialog(this);

                        return;
                    }
                    case -3:
                    {
                        milmsgbox mb = new milmsgbox("Cannot Move Row", milmsgbox.WARNING_DIALOG);
                        mb.addMessage(DSGenrecUtil.getGenrecErrorMessage(-3));
                        mb.showDialog(this);

                        return;
                    }
                    default:
                        m_dataModel.moveEntry(x,y);
                }
			} else
			{
				m_dataModel.moveEntry(x,y);

				// conditions are sufficient to detect holdshelfmap.dat
				if (m_dataModel.getDefxName().equalsIgnoreCase("holdshelfmap"))
					m_dataModel.holdshelfmapFixMove(x,y);
			}
		}

		// DS-backed tables reload the file and then select the moved range starting at the target
		// row.
		if (dsg != null)
		{
			hideWindowAndReleaseLock(true);
			loadFile(
				m_defxparser.getGenrecdata().getDefxNameString(),
				m_defxparser.getGenrecdata().getFileNameString());
			start();

			if (AppContext.isWebSkin())
			{
				int pageNumber = m_dataModel.getPageNumberForActualRow(nTargetRow);
				pagingPanel.setPage(pageNumber);
				m_table.setRowSelectionIntervalWithoutOffset(
					nTargetRow, nTargetRow - 1 + nRows);
			}
			else
			{
				ListSelectionModel rowSM = m_table.getSelectionModel();
				rowSM.setSelectionInterval(nTargetRow, nTargetRow - 1 + nRows);
			}

			showDialog(jf);
		}
		else
		{
			if (AppContext.isWebSkin())
			{
				int pageNumber = m_dataModel.getPageNumberForActualRow(nTargetRow);
				pagingPanel.setPage(pageNumber);
				m_table.setRowSelectionIntervalWithoutOffset(
					nTargetRow, nTargetRow - 1 + nRows);
			}
			else
				m_table.setRowSelectionInterval(nTargetRow, nTargetRow - 1 + nRows);
		}
	}

	private void showWarning(String sWarning)
	{
		// All find failures are shown through this warning box.
		milmsgbox mbox = new milmsgbox(m_String.getString("Search Error"), milmsgbox.WARNING_DIALOG);
		mbox.addMessage(sWarning);
		mbox.showDialog(this);
	}

    /**
     * Static, so a find action in any panel sets the mode used by every panel.
     */
    private static boolean m_findColumn = true;

    private void find()
	{
		// Uses the current selection as the start of the search.
		int col = m_table.getSelectedColumn();
		int row = m_table.getSelectedRow();
        // With row 0 selected and no column, the search starts in column 1, the first data column.
        if (row == 0 && col == -1) col = 1;

		// if no cells selected, then issue warning
		if (m_findColumn)
		{
			// A column search needs a selected cell and warns otherwise.
			if (row == -1 && col == -1)
			{
				showWarning(m_String.getString("Select a cell before find"));
				return;
			}
		}
		else
		{
			// A search of any cell starts at row 0, column 1 when nothing is selected.
			if (row == -1 && col == -1)
			{
				row = 0;
				col = 1;
			}
		}

		if (m_findNext)
		{
		    // Find Next in a column moves down one row, wrapping from the last row to 0.
		    if (m_findColumn)
		    {
		        if (row < m_table.getRowCount() - 1) ++row;
		        else row = 0;
		    }
		    else // find in any cell
		    {
		        // Find Next in any cell moves right one column, wrapping to column 1 of the next
		        // row and to row 0 after the last; with 4 columns, row 2 column 3 becomes row 3
		        // column 1.
		        if (col < m_table.getColumnCount() - 1) ++col;
		        else
		        {
                    col = 1;
		            if (row < m_table.getRowCount() - 1) ++row;
		            else row = 0;
		        }
		    }
		}

		// A row selected with no column, other than row 0, leaves col at -1, and then nothing is
		// searched.
		if (col != -1 && row != -1)
		{
			// An empty or cancelled search string ends the find quietly.
			String sKey = getSearchString();
			if (sKey == null || sKey.equals(""))
				return;

			if (m_findColumn)
			{
				// The column is searched from the current row down, then once more from the top.
				row = findInColumn(m_table, sKey, row, col);
				if (row == -1)
					row = findInColumn(m_table, sKey, 0, col);
				if (row == -1)
				{
					showWarning(m_String.getString("Could not find string!"));
					return;
				}
			}
			else
			{
				// Any cell is searched from the current cell, then once more from row 0, column 1.
				Point d = findInCell(m_table, sKey, row, col);
				if (d == null)
					d = findInCell(m_table, sKey, 0, 1);
				if (d == null)
				{
					showWarning(m_String.getString("Could not find string!"));
					return;
				}
				else
				{
					row = d.x;
					col = d.y;
				}
			}
			// The found cell is selected and opened for editing, then scrolled into view.
			m_table.setColumnSelectionInterval(col, col);
			m_table.setRowSelectionInterval(row, row);
			m_table.editCellAt(row, col);

			scrollToRow(row);
		}
	}

	/**
	 * Static, so Find Next in any panel reuses the last string typed in any panel.
	 */
	private static String m_sSearchKey = "";
	private boolean m_findNext = false;

	private String getSearchString()
    {
		// Find Next reuses the last string without asking; before any search it is empty, so find
		// stops.
		if ( m_findNext)	return m_sSearchKey;

		new JOptionPane();

        m_sSearchKey = JOptionPane.showInputDialog(
			jf,
			m_String.getString("Enter the search string"),
			m_findColumn
                ? m_String.getString("Find in column")
                : m_String.getString("Find in any cell"),
            JOptionPane.QUESTION_MESSAGE);
		// A cancelled prompt returns an empty string with no warning; an empty entry gets a
		// warning.
		if (m_sSearchKey == null)
			return "";

		if (m_sSearchKey.equals(""))
		{
			showWarning(m_String.getString("That isn't a valid search string"));
			return "";
		}
		return m_sSearchKey;
	}

	/** restarts panel if data changes */
	private void restart() {
		// Rebuilds the table from the data already loaded, without reloading the file or touching
		// the lock.
		if (tableModelListener != null)
			m_dataModel.removeTableModelListener(tableModelListener);

		if (sortTableModelListener != null)
			m_sortModel.removeTableModelListener(sortTableModelListener);

    	removeAll();

    	// restart
		start();
	}

	private void hideWindowAndReleaseLock(boolean releaseLock)
	{
		// false skips only the unlock; everything else is still torn down and the dialog disposed.
		if (releaseLock)
			unlockGenrecFile (m_genrecdata.getFileNameString());
	    removeActions(iiiactionmanager.getManager(this));

		// cleanup
		if (tableModelListener != null)
			m_dataModel.removeTableModelListener(tableModelListener);

		if (sortTableModelListener != null)
			m_sortModel.removeTableModelListener(sortTableModelListener);

    	removeAll();
    	if (m_dialog != null)
    		m_dialog.dispose();
    }

	/** finds value in column */
	private int findInColumn(JTable table, String value, int row, int col)
    {
		// A blank string matches at once at the start row; otherwise the first row at or below it
		// whose trimmed cell text contains the string, case-sensitive, is returned, so "ab"
		// matches "xabz".
		if (table == null || value == null) return -1;

		if (value.trim().equals(""))
			return row;

		for (int iRow = row; iRow < table.getRowCount(); iRow++)
		{
			Object obj = table.getValueAt(iRow, col);
			if(obj != null){
				String cell = table.getValueAt(iRow, col).toString().trim();
				if (cell.indexOf(value) != -1)
					return iRow;
			}
		}
		return -1;
	}

	/** unlocks genrecfile */
	private void unlockGenrecFile(String filename)
    {
		// if not edit mode, then do nothing
		if (!isFileEditable())
			return;

		// show task dialog
		if (m_bShowTasks)
		{
			// With the flag set, GenrecDataTask runs in a progress dialog and sends its own
			// unlock-data request; a message left by the task is then shown one line per newline.
			String title = milstring.getInstance().getString("In Progress");
			GenrecDataTask task = new GenrecDataTask(filename);
			ProgressDialog d = new ProgressDialog(m_parent, title, false);
			d.setIndeterminate(true);

			d.setTask(task);
			d.pack();
			d.getValue();

			// show exit screen if there is a message
			if (task.getMessage().length() > 0)
			{
				milmsgbox dlg = new milmsgbox(m_String.getString("NOTICE"));
				StringTokenizer st = new StringTokenizer(task.getMessage(), "\n");

				// get tokens and add message in milmsgbox
				while (st.hasMoreTokens() == true) {
					String tok = st.nextToken();
					dlg.addMessage(tok);
				}

				// show dialog now
				dlg.showDialog(this);
			}
		}

		// Clear the data and rows
		if (m_defxparser != null)
		{
			// Unlocking also clears the parser's data, the model and the root row list, so the
			// panel must be loaded again before use.
			if (m_dataModel != null)
				m_defxparser.clearData();

			if (m_dataModel != null)
				m_dataModel.clearData();

			if (m_genrecdata.getRootNode() != null && m_genrecdata.getRootNode().getGenrecRows() != null)
				m_genrecdata.getRootNode().getGenrecRows().clear();
		}

		// now unlock file
		String fileInLockDirectory = filename.substring(filename.lastIndexOf("/") + 1);
		// fileInLockDirectory is the name after the last '/', sent lower-cased as when it was
		// locked: "Acq/Locs" becomes "locs".
		milproto.Request req = new milproto.Request("milstd_genrec_unlockdata");
	  	// The full file name is sent with the unlock-data request.
	  	req.put("file_name", filename);
 		Map response = m_Milproto.sendPost(req);
		String status = (String)response.get("status");

		// The lock request used the lower-cased last path part, so the unlock must use the same
		// name.
		milproto.Request req2 = new milproto.Request("unlockfile");
	  	req2.put("filename", fileInLockDirectory.toLowerCase());
 		Map response2 = m_Milproto.sendPost(req2);
		String status2 = (String)response2.get("status");

		// Success is logged only when both requests report "ok"; otherwise only the first
		// response's message is printed.
		if (status != null && status.compareTo("ok") == 0 &&
			status2 != null && status2.compareTo("ok") == 0)
		{
			System.out.println("unlocking file " + fileInLockDirectory.toLowerCase());
		}
		else
		{
			System.out.println("Error is " + (String)response.get("message"));
		}
	}

    /** This method would setup and call lockfile */
	private void lockGenrecFile(String file) throws Exception
	{
		// Strip off the directory part, i.e. change "acq/acqlocs"
		// to "acqlocs" so that the file can be locked in the usual place.
		int lastSlash = file.lastIndexOf("/");
		// For "acq/acqlocs" this gives "acqlocs"; a name without a slash is used whole.
		String lockFile = file.substring(lastSlash + 1, file.length());

		if (m_Milproto == null)
			m_Milproto = new milproto(1);

		// The eligibility file also needs the fixcodes check to pass before the lock is tried.
		if (lockFile.equalsIgnoreCase("eligibility"))
		{
			milproto.Request req =
				new milproto.Request("milstd_genrec_checkFixcodesFile");
			Map response = m_Milproto.sendPost(req);
			String status = (String)response.get("status");
			if (status == null || status.equals("ok") == false)
			{
				// use only message from custom exception
				String sMessage = (String)response.get("message");
				if (sMessage == null)
					sMessage = "This file is currently unavailable";

				throw new Exception(sMessage);
			}
		}

		// The lock uses the lower-cased name; a failure throws with the server's message or a
		// default, and loadFile then switches to view-only.
		milproto.Request req = new milproto.Request("lockfile");
	  	req.put("filename", lockFile.toLowerCase());
 		Map response = m_Milproto.sendPost(req);
		String status = (String)response.get("status");
		if (status != null && status.equals("ok"))
			System.out.println("locking file " + lockFile.toLowerCase());
		else
		{
			// use only message from custom exception
			String sMessage = (String)response.get("message");
			if (sMessage == null)
				sMessage = "This file is currently unavailable";

			throw new Exception(sMessage);
		}
    }

	/** find value in cell */
	private Point findInCell(JTable table, String value, int row, int col)
	{
		// A blank string matches the start cell; otherwise matching is a case-sensitive substring
		// test on the trimmed text.
		if (table == null || value == null) return null;

		if (value.trim().equals(""))
			return new Point(row, col);

		// start with the current cell
		for (int iCol = col; iCol < table.getColumnCount(); iCol++)
		{
			// First the rest of the start row, from the start column to the right.
			Object obj = table.getValueAt(row, iCol);
			if(obj != null){
				String cell = table.getValueAt(row, iCol).toString().trim();
				if (cell.indexOf(value) != -1)
					return new Point(row, iCol);
			}
		}
		// now wrap around starting with column 1
		for (int iCol = 1; iCol < table.getColumnCount(); iCol++)
		{
			// Then the rows below, column by column from column 1; from (2,3) in a 5-column table
			// it checks (2,3), (2,4), then (3,1), (4,1) and so on. Rows above are never searched,
			// so find retries from the top.
			for (int iRow = row+1; iRow < table.getRowCount(); iRow++)
			{
				Object obj = table.getValueAt(iRow, iCol);
				if(obj != null){
					String cell = table.getValueAt(iRow, iCol).toString().trim();
					if (cell.indexOf(value) != -1) return new Point(iRow, iCol);
				}
			}
		}
		// The returned Point holds the row in x and the column in y.
		return null;
	}

    /**
     * The first fully visible column at the viewport's top-left corner, or the next one if that
     * column is partly hidden.
     */
    private int getLeftColumn() {
        Rectangle view = m_scrollpane.getViewport().getViewRect();

        int top = m_table.rowAtPoint(new Point(view.x, view.y));
        int left = m_table.columnAtPoint(new Point(view.x,view.y));

        if (left < 0) return 0; // Start entirely to the left of the scrollpane
        if (!view.contains(m_table.getCellRect(top, left, true)))
            return left + 1; // partially obscured by the left side
        else
            return left;    // Fully visible
    }

    /**
     * The last fully visible column at the viewport's bottom-right corner, or the one before if it
     * is partly hidden.
     */
    private int getRightColumn() {
        Rectangle view = m_scrollpane.getViewport().getViewRect();

        int bottom = m_table.rowAtPoint(new Point(view.x + view.width, view.y + view.height));
        int right = m_table.columnAtPoint(
            new Point(view.x + view.width, view.y + view.height));

        if (right < 0) return m_table.getColumnCount() - 1; // Start entirely to the right of the scrollpane
        if (!view.contains(m_table.getCellRect(bottom, right, true)))
            return right - 1;   // partially obscured by the right side
        else
            return right;       // Fully visible
    }

    private int getVisibleColumns() { return getLeftColumn() - getRightColumn(); }

    /**
     * The first fully visible row; 0 when no row is at the top edge.
     */
    private int getTopRow()    {
        Rectangle view = m_scrollpane.getViewport().getViewRect();
        int top = m_table.rowAtPoint(new Point(view.x, view.y));
        int left = m_table.columnAtPoint(new Point(view.x,	view.y));

        if (top < 0)            return 0; // Start entirely below the viewrect
        if (!view.contains(m_table.getCellRect(top, left, true)))
            return top + 1; // partially obscured by the top
        else                    return top;     // Fully visible
    }

    /**
     * The last fully visible row; the last table row when no row is at the bottom edge.
     */
    private int getBottomRow() {
        Rectangle view = m_scrollpane.getViewport().getViewRect();
        int bottom = m_table.rowAtPoint(new Point(view.x + view.width, view.y + view.height));
        m_table.columnAtPoint(new Point(view.x + view.width,	view.y + view.height));

        if (bottom < 0)         return m_table.getRowCount() - 1; // Start entirely above the scrollpane
        if (!view.contains(m_table.getCellRect(bottom, 0, true)))
            return bottom - 1;      // partially obscured by the bottom
        else                    return bottom;  // Fully visible
    }

    /**
     * The difference between the last and first fully visible rows, so rows 4 to 13 give 9.
     */
    private int getVisibleRows() { return getBottomRow() - getTopRow(); }

	/** scrolls to row */
	private void scrollToRow(final int row) {
    	// Scrolls only when the row's cell is not fully in view, and then tries to place the row
    	// near the middle.
    	JViewport viewport = m_scrollpane.getViewport();
        Rectangle cell = m_table.getCellRect(row, 0, true);
        Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
        cell.x = cellPoint.x;
        cell.y = cellPoint.y;
        if (!viewport.getViewRect().contains(cell)) {   // If not in view
            int visRows = getVisibleRows();
            int topRow;
            // A negative count leaves the top at the row itself; otherwise row 40 with 9 visible
            // rows puts row 36 at the top.
            if (visRows < 0) topRow = row; // don't scroll
            else    topRow = row - visRows/2;
            // A top before row 0 scrolls to the very start.
            if (topRow < 0)
                viewport.setViewPosition(new Point(0,0));
            else {
                Rectangle topCell = m_table.getCellRect(topRow, 0, true);
        		// The last row is scrolled into view directly and selected again instead of being
        		// centred.
        		if (row == m_table.getRowCount()-1) {
            		m_table.scrollRectToVisible(cell);
        			m_table.setRowSelectionInterval(row,row);
        		}
        		else {
                	Point topCellPoint = viewport.toViewCoordinates(topCell.getLocation());
                    viewport.setViewPosition(topCellPoint);
                }
            }
    	}
	}

	/** return flag indicating if data has changed */
	private boolean dataHasChanged()
	{
		// Reflects m_bDataChanged, which the listeners and save paths maintain.
		return m_bDataChanged;
	}

	/**
	 * asks user to save changes when exiting window.
	 * Returns 0 to save; -3 or -1 when the entries cannot be saved as a whole
	 * (-3 also shows the task dialog on unlock); any other value cancels.
	 */
	private int confirmSave() {
		// Looked up again on every call from the current data's DS file name.
		String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
		DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);

		//return if cannot save all entries
		if (dsg != null && !dsg.canSaveAllEntries())
		{
			// No question is asked when the entries cannot be saved as a whole.
			if (dsg != null && dsg instanceof LocationGenrecable)
				return -3;
			return -1;
		}

		milstring ms = milstring.getInstance();
		// The answer is the index of the button pressed, so 0 means save.
		milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
		dlg.addMessage(ms.getString("WARNING: Data has changed."));
		dlg.addMessage(ms.getString("Do you want to save changes?"));

 		return ((Integer)dlg.showDialog(this)).intValue();
	}

	/** saves the table data, returns true if successful */
	private boolean save()
	{
		// View-only panels count as saved without sending anything.
		if (!isFileEditable())
			return true;

		// don't save the blank entry if it is the only one
		boolean del = false;
		// After all rows were deleted, the placeholder is removed before saving so the file is
		// written without it, and it is put back on every path that finishes here.
		if (m_dataModel.getActualRowCount() == 1)
		{
			genrecrow temp = m_dataModel.getActualEntry(0);
			if (blank == temp)
			{
				m_dataModel.removeEntry(0);
				del = true;
			}
		}

		boolean success = true;
		String DSFileName = m_defxparser.getGenrecdata().getDSFilename();
		DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(DSFileName);
		// Without a DS object the whole file is sent as the parser's save data.
		if (dsg == null)
		{
			String filename = m_genrecdata.getFileNameString();
			List data = m_defxparser.getSaveData();
			// No save data means a value failed to convert; the placeholder is restored and false
			// returned.
			if (data == null)
			{
				milmsgbox.doWarning(this, m_String.getString("Invalid Rate Value"),
					m_String.getString("Could not save table changes."));
				if (del)
					m_dataModel.addEntry(blank);
				return false;
			}

			milproto.Request req = new milproto.Request("milstd_genrec_savedata");
			req.put("file_name", filename);
			req.put("data_file", data);
			// When editing an AdvSysAdminFile, its id goes with the save request.
			if (m_file != null)
				req.put("asa_id", m_file.getID());

			// The cursor shows busy only while the request runs.
			busyCursor();
			Map response = milstdprotocol.sendRequest(req);
			unbusyCursor();
			// A missing response is treated as an empty one, which counts as an error.
			if (response == null)
				response = new HashMap<>();

			String status = (String)response.get("status");
			if (status == null || !status.equals("ok"))
			{
				success = false;
				milstring ms = milstring.getInstance();
				milmsgbox dlg = new milmsgbox();
				dlg.addMessage(ms.getString("Error saving."));
				String message = (String)response.get("message");
				if (message != null)
					dlg.addMessage(message);
				dlg.showDialog(this);
			}
		}
		else
		{
			// DS objects that cannot save everything at once make save fail here.
			if (!dsg.canSaveAllEntries())
				return false;

			if (dsg.canSaveAllEntries() && dsg.saveAllEnries() != 1)
			{
				success = false;
				milmsgbox mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("Failed to save entries."));
				mb.showDialog(this);
			}
		}

		// log the changes if the table asks for it
		String log = m_genrecdata.getLogCommand();
		// Changes are logged when the table defines a log command, whatever the save result.
		if (log != null && log.length() > 0)
		{
			// The parser returns four parallel lists: entries, field names, old values and new
			// values.
			Vector changes = m_defxparser.getChangedData();
			if (changes != null && !changes.isEmpty())
			{
				milproto.Request req2 = new milproto.Request("milstd_genrec_logchanges");
				req2.put("entries_list", (Vector) changes.get(0));
				req2.put("fieldNames_list", (Vector) changes.get(1));
				req2.put("oldValues_list", (Vector) changes.get(2));
				req2.put("newValues_list", (Vector) changes.get(3));
				milstdprotocol.sendRequest(req2);
			}
		}

		// The save event is fired on failure as well.
		fireIIIEvent(SAVE_EVENT);

		// put the blank entry back
		if (del)
			m_dataModel.addEntry(blank);

		return success;
	}

   	/*--------- Inner classes ---------*/

	private class GenrecDataTask extends ProgressDialog.Task {
		/**
		 * Progress maximum, set by getMaximumValue from the sleep times in the post command.
		 */
		private int im_nMax = 0;
		private String im_sText = "";
		private String im_sFileName = "";
		private boolean im_bSleep = false;

		/**
		 * Chosen by parsePostCommand; picks the waiting text.
		 */
		private int programType = 0;
		private final static int mklibsched = 1;
		private final static int readreq = 2;

		/**
		 * Filled by doTask, possibly from another thread, and cleared once it has been read.
		 */
		private Map response = null;

        /**
         * The file name is sent with the unlock-data request.
         */
        private GenrecDataTask(String sFileName) {
            im_sFileName = sFileName;
        }

		/**
		 * The waiting text depends on the program named in the post command; other commands show
		 * whatever im_sText already holds.
		 */
		public Component getComponent() {
			String msg = null;
			parsePostCommand();
			switch (programType) {
				case mklibsched:
					msg = milstring.getInstance().getString(
						"Regenerating library schedule. Please wait ...");
					break;
				case readreq:
					msg = milstring.getInstance().getString(
						"Restarting the requests program ...");
					break;
				default: break;
			}
			if (msg != null)
			{
				// skip the lock removal messages
				StringBuffer sb = new StringBuffer();
				// Parts of the text are split on semicolons, and those starting with "removing"
				// and ending with "lock" are dropped.
				StringTokenizer st = new StringTokenizer(msg, ";");
				while (st.hasMoreTokens() == true) {
					String tok = st.nextToken();
					if (tok.startsWith("removing") && tok.endsWith("lock"))
						continue;
					else
					{
						sb.append(tok);
						sb.append("\n");
					}
				}

				// remove last newline created
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length()-1);

				im_sText = sb.toString();
			}
			// The text is translated before it goes into the label.
			return computil.getJLabel(m_String.getString(im_sText));
		}

		/** return message */
		public String getMessage() {
			// The text left for the notice shown after the progress dialog; empty means no notice.
			return im_sText;
		}

		/** parse post command for action */
		private void parsePostCommand() {
			// If both names appear, readreq wins because it is checked last.
			String post = m_genrecdata.getPostCommand();
			if (post != null) {
				int index = post.indexOf("mklibsched");
				if (index >= 0)
					programType = mklibsched;

				index = post.indexOf("readreq");
				if (index >= 0)
					programType = readreq;
			}
		}

		/** returns maximum value */
		public int getMaximumValue() {
			// Each semicolon part containing "sleep" adds the number after "sleep ";
			// "mklibsched;sleep 30" gives 30 plus 100, so 130. A part that is not a number there
			// throws.
			String post = m_genrecdata.getPostCommand();
			if (post != null) {
				StringTokenizer st = new StringTokenizer(post, ";");

				while (st.hasMoreTokens() == true) {
					String tok = st.nextToken();
					int index = tok.indexOf("sleep");
					if (index >= 0)
					{
						im_bSleep = true;
						im_nMax += Integer.parseInt(tok.substring(index + 6, tok.length()));
					}
				}
			}

			// 100 extra steps are added only when some sleep time was found.
			if (im_nMax > 0)
				im_nMax += 100;

			return im_nMax;
		}

		/** if sleep is in command then */
		private void sleepForMaxSeconds() {
			// Steps the progress once a second for the sleep seconds, leaving the extra 100 steps.
			for (int i = 0; i < im_nMax - 100; i++) {
				incrementValue(1);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Called from the request thread in the sleep case.
		 */
		public void setResponse(Map Response)
		{
			response = Response;
		}

		/** performs task */
		public void doTask() {
            // The request is built before the branch so either path sends the same one.
            milproto.Request req = new milproto.Request("milstd_genrec_unlockdata");
            req.put("file_name", im_sFileName);

			boolean noError = true;
			if (im_bSleep) {
				// With sleep times, the request runs on its own thread while this one steps the
				// progress each second, stopping one step short of the maximum until the thread
				// ends.
				Thread questThread = new Thread() {
					public void run()
					{
						try {
							setResponse(milstdprotocol.sendRequest(req));
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				};
				questThread.start();

				im_sText = "";
				while (questThread.isAlive())
				{
					if (getValue()+1 < im_nMax)
						incrementValue(1);

					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e) { }
				}
			}
			else
			{
				// Without sleep times the request is sent on this thread.
				try
				{
					setResponse(milstdprotocol.sendRequest(req));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (response != null)
			{

				String msg = null;
				String status = null;
				if (response.get("status") != null) {
					status = (String) response.get("status");
					msg    = (String) response.get("message");
				}
				// A message means something to show; it is split on semicolons with the
				// lock-removal parts dropped.
				if (msg != null)
				{
					noError = false;
					setValue(im_nMax);

					StringBuffer sb = new StringBuffer();
					StringTokenizer st = new StringTokenizer(msg, ";");
					while (st.hasMoreTokens() == true) {
						String tok = st.nextToken();
						if (tok.startsWith("removing") && tok.endsWith("lock"))
							continue;
						else
						{
							sb.append(tok);
							sb.append("\n");
						}
					}

					// remove last newline created
					if (sb.length() > 0)
						sb.deleteCharAt(sb.length()-1);

					// On status "ok" the text is kept for the notice only when there was no sleep;
					// on any other status it is shown as an error at once.
					if (status != null && status.equals("ok"))
					{
						if (!im_bSleep)
							im_sText = sb.toString();
					}
					else
					{
						milmsgbox msgbox = new milmsgbox("Error");
						msgbox.addMessage(sb.toString());
						msgbox.showDialog(m_parent);
					}
 				}
				response = null;
			}

			// With no message the progress fills up and stays for one second.
			if (noError) {
				setValue(im_nMax);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private class SaveAction extends iiiaction
	{
	    private SaveAction()
        {
            super("Save", "&Save", "Save", "Save", "save_changes.png");
        }

        public void actionPerformed(ActionEvent e)
        {
        	// The changed flag is cleared only on success, so closing after a failed save still
        	// asks.
        	boolean bSuccess = save();

			// only set to false if successful
			if (bSuccess)
				m_bDataChanged = false;
  		}
  	}

	private class ExportAction extends iiiaction
	{
		private ExportAction ()
		{
			super("Export", "E&xport", "Export", "Export", "export.png");
		}

		public void actionPerformed(ActionEvent e) {
			// The page is updated first and the export runs later on the event thread; an
			// IOException is shown as an export error.
			AppContext.updatePage();
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						try {
							doExport();
						} catch (IOException exception) {
							exception.printStackTrace();
							milmsgbox mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
							mb.addMessage(m_String.getString("Export failed."));
							if (exception.getMessage() != null)
								mb.addMessage(exception.getMessage());
							mb.showDialog(genrecpanel.this);
						}
					}
				}
			);
		}
	}

	private void doExport() throws IOException {
		String fileName = "";
		String fileExtension = ".csv";

		File file = null;

		// Only loanrule exports get a base file name.
		if (m_dataModel.getDefxName().equalsIgnoreCase("loanrule")) {
			fileName = "loanrules";
		}

		// A null file means the user cancelled, and nothing is written.
		file = chooseFile(fileName, fileExtension);

		if (file != null) {
			BufferedWriter writer = null;
			CSVPrinter csvPrinter = null;

			try {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));

				// The header comes from the parser's titles, one per field.
				List<String> genrecTitles = m_defxparser.getGenrecRuleTitlesPreparedForCsvFile();
				// A copy of the root rows is iterated, one CSV record each.
				List<genrecrow> listOfGenrecRows = new ArrayList<>(m_defxparser.getGenrecdata().getRootNode().getGenrecRows());
				List<String> rowAsList;

				CSVFormat csvFormat = CSVFormat.DEFAULT;
				csvPrinter = new CSVPrinter(writer, csvFormat);

				for (String title : genrecTitles) {
					csvPrinter.print(title);
				}

				csvPrinter.printRecord();

				int rowNumber = 0;

				for (genrecrow row : listOfGenrecRows) {
					rowAsList = m_defxparser.getRowAsList(row);
					rowNumber++;

					// Each record starts with a 1-based row number, so the first row with values a
					// and b becomes "1,a,b".
					csvPrinter.print(rowNumber);

					for (String value : rowAsList) {
						csvPrinter.print(value);
					}

					csvPrinter.printRecord();
				}

			} finally {
				// The writer is flushed and closed even if writing fails.
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			}
			// Runs only after a successful write, to move the file to the download place in the
			// web skin.
			finishWithFile(file, fileExtension);
		}
	}

	/**
	 * Allow export locations and names to be positioned properly in both a Swing and a Web environment
	 * @param fileName
	 * @param fileExtension
	 * @return the file to export to, or null if the user cancelled
	 */
	private File chooseFile(String fileName, String fileExtension) {
		JFileChooser jFC;
		int retVal;

		// Under the web skin with AjaxSwing running, the export goes to a temp file; if that fails
		// the file chooser is shown instead.
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			try {
				// Create a file in the normal temp directory so can manipulate it
				// afterwards into the preferred download directory.
				return File.createTempFile(fileName, fileExtension);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// set up filename export dialog
		jFC = new SierraJFileChooser();
		// Only one file may be picked, filtered to CSV.
		jFC.setMultiSelectionEnabled(false);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV","csv");
		jFC.setFileFilter(filter);

		jFC.setDialogTitle(m_String.getString("Enter or select the export output file"));
		retVal = jFC.showDialog(this, m_String.getString("Export"));

		// Anything but approve counts as cancel.
		if (retVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		// The extension is always added to the chosen name, so "rules" becomes "rules.csv".
		return new File(jFC.getSelectedFile() + fileExtension);
	}

	private void finishWithFile(File file, String fileExtension) {
		// Only the web skin with AjaxSwing needs this; a desktop export is already where the user
		// chose.
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())	{
			AppContext.updatePageLater(2);

			// The download always uses the name "loanrules" plus the extension.
			File downloadFile = new File( "loanrules" + fileExtension );
			File newDownloadFile = new Downloader().prepareToDownload(downloadFile);

			// If the downloader gives no target, the temp file is left where it is.
			if (newDownloadFile == null) {
				return;
			}
			else {
				try {
					// Any old target is deleted and the temp file renamed onto it; if either step
					// fails the file is copied and the temp file deleted.
					boolean isDeleted = newDownloadFile.delete();
					boolean isRenamed = file.renameTo(newDownloadFile);
					boolean success = isDeleted && isRenamed;

					// if renameTo() fails (for example if the temp directory is in a different
					// partition) then, as a last resort, do a copy:
					if (!success) {
						FileUtils.copyFile(file, newDownloadFile);
						file.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
   	/**
   	 * Small dialog that asks doMove for a target row number.
   	 */
   	private class promptentrynum implements ActionListener {
		milmsgbox m_Editor;
		JPanel m_Panel;
		JLabel m_Label;
		filterfield m_Text;
		/**
		 * A dialog result of 1 means cancel; Cancel is the second option button added.
		 */
		final int CANCEL = 1;
		final int LAST = 2;

  	 	public promptentrynum()
        {
			m_Editor = new milmsgbox(milmsgbox.PLAIN_DIALOG);
		  	// The field only takes digits.
		  	m_Text = new filterfield("0123456789", 5);
			m_Text.setInsertMode(true);
			m_Text.setAutoSelectAll(true);
            m_Text.setText("");
			m_Text.addActionListener(this);

			m_Panel = new JPanel(new FlowLayout());
		  	m_Label = new JLabel("");
			m_Panel.add(m_Label);
			m_Panel.add(m_Text);

			m_Editor.addObjElement(m_Panel);
			m_Editor.addOptButton(m_String.getString("OK"));
			m_Editor.addOptButton(m_String.getString("Cancel"));
 			m_Editor.setInitFocusElement(m_Text);
			// Releasing Enter in the field gives OKCOMMAND, which closes the dialog as OK.
			m_Text.registerKeyboardAction( this,"OKCOMMAND",
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		}

	    public int showDialog(String sTitle) {
			String sLabel = m_String.getString("Move entries to row ");
            // The field starts at "1" each time the dialog opens.
            m_Text.setText("1");
		  	m_Label.setText(sLabel);
			m_Editor.setTitle(sTitle);

			Integer result = (Integer) m_Editor.showDialog(genrecpanel.this);
			// Any result other than cancel parses the field text; doMove then checks the range.
			switch(result) {
				case CANCEL: return -1;
				default: return milserconst.parseInt(m_Text.getText());
		  	}
		}

		/* --- action listener --- */
		public void actionPerformed(ActionEvent e)
        {
			// Only the Enter command from the field sets the result to OK.
			if (e.getSource() == m_Text && e.getActionCommand().equals("OKCOMMAND"))
				m_Editor.setValue(m_String.getString("OK"));
		}
	}

    private class DataModelListener implements TableModelListener
    {
        /**
         * Only inserts and deletes are handled; plain value updates are ignored.
         */
        public void tableChanged(TableModelEvent e)
        {
            // rows were inserted or deleted
            if (e.getType() == TableModelEvent.INSERT ||
                e.getType() == TableModelEvent.DELETE)
            {
                // set the following to true so edits will be prompted
                m_bDataChanged = true;
                // Both flags are set so closing asks to save and unlocking runs the progress task.
                m_bShowTasks = true;

				// select the changed row, at most the last row
				int modelIndex = Math.min(
					e.getFirstRow(), m_dataModel.getActualRowCount() - 1);

				// The first changed row, clamped to the last row, is converted to a view row;
				// deleting index 4 of 5 rows leaves 4 rows, so row 3 is used.
				modelIndex = m_sortModel.reverseTranslate(modelIndex);

				if (modelIndex >= 0 && modelIndex < m_dataModel.getActualRowCount())
				{
					// In the web skin the page holding the row is shown first and the index is
					// made relative to that page.
					if (AppContext.isWebSkin())
					{
						int pageNumber = m_dataModel.getPageNumberForActualRow(modelIndex);
				    	pagingPanel.setPage(pageNumber);
				    	modelIndex = m_dataModel.getRelativeRow(modelIndex);
			    	}

					scrollToRow(modelIndex);
					m_table.setRowSelectionInterval(modelIndex, modelIndex);
				}
            }
        }
    }

    private void addRightClickMenu()
	{
		// The menu listens on both the table and the panel.
		m_iiipopupmenu = new iiipopupmenu();
		m_iiipopupmenu.addPopupComponent (m_table);
		m_iiipopupmenu.addPopupComponent (this);

		// Only "View Items", with id 1, is added to the menu.
		m_iiimenuitemViewItems = new iiimenuitem (m_String.getString("View Items"), 1);
		m_iiipopupmenu.addMenuItem (m_iiimenuitemViewItems);

		m_iiipopupmenu.addPopupListener (new popuplistener()
		{
        	public void popupAction(popupevent e)
        	{
				// translate the selected view row to the model row
				int row = m_table.getSelectedRow();
				// The selected view row is translated so the barcode and description come from the
				// right model row.
				int translatedRow = m_sortModel.translate(row);

				String barcode = (String)m_dataModel.getActualValueAt(translatedRow, 1);

				String desc = (String)m_dataModel.getActualValueAt(translatedRow, 2);

				// Id 0 opens the transit history for the box, and id 1 opens its items.
				switch (e.getID())
				{
					case 0: TransitHistoryPanel thp = new TransitHistoryPanel();
						thp.setTransitBoxBarcode(barcode);
						thp.setTransitBoxDescription(desc);
						thp.showDialog(getTopLevelFrame());
						break;
					case 1: TransitItemsPanel tip = new TransitItemsPanel();
						tip.setTransitBoxBarcode(barcode);
						tip.setTransitBoxDescription(desc);
						tip.showDialog(getTopLevelFrame());
				}
			}
		});
	}

	/** returns the dialog */
     public iiidialog getDialog()
     {
     	// Null until showDialog has run.
     	return m_dialog;
     }

	/** returns the row editor */
     public genreceditrowpanel getEditor()
     {
     	// Set only by showDialog for record-array tables.
     	return m_editor;
     }

	/** returns the data model */
     public GenrecTableModel getDataModel()
     {
     	// Null until start has run; replaced by each start.
     	return m_dataModel;
     }
}

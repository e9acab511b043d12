/*
 * Provides a base for tab panels that show a miltable under a subclass-built command panel, with a
 * right-click popup menu and a "View Item" action tied to the selected row. pack lays out the
 * command panel and a scrolled table, builds the popup menu, then calls drawPanel, which asks the
 * subclass to load the table. The table's selection listener and setupActions both feed
 * enableActionsForRow, which stores the row's "_recnum" value in the shared ViewItemAction and
 * enables it only for non-virtual records. The popup's View choice and the action both end in
 * doViewItem, which loads the record and shows it in a ShowRecord dialog, while showResultDialog
 * reports batch outcomes.
 */
package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A base class for panels building on the scheme of
 * a table with a "Command" panel of push button or
 * other input panels at the top.
 *
 */
abstract class milresvtablepanel extends tabpanel implements popuplistener, PopupMenuListener
{
	/**
	 * One shared instance for every panel; each user-visible string below is looked up through it
	 * by its English text.
	 */
	static public milstring m_String = milstring.getInstance();


	/**
	 * Created with the instance so the constructor can attach its selection listener before pack
	 * runs.
	 */
	protected miltable m_Table = new miltable();
	/**
	 * Stays null until pack calls buildPopupMenu, and every method that reads the popup's invoke
	 * point depends on it.
	 */
	protected iiipopupmenu m_PopupMenu;


	// popup menu
	protected iiimenuitem  m_CopyTableCellMenuOpt;
	protected iiimenuitem  m_ViewItemMenuOpt;
	protected iiimenuitem  m_PrintTableMenuOpt;
	/**
	 * Created lazily in setupActions; until then enableActionsForRow returns without doing
	 * anything.
	 */
	protected ViewItemAction m_ViewItemActn;


	private JScrollPane m_ScrollPane;

	private milresvprotocol m_ResvProtocol;

	public milresvtablepanel()
	{
		m_Table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is being dragged, so only
				// the settled selection is handled.
				if ( e.getValueIsAdjusting() )
					return;
				int row = -1;
				int[] rows = m_Table.getSelectedRows();
				// JTable returns selected rows in ascending order, so with several rows selected
				// the action follows the lowest one; with none, -1 disables it.
				if (rows != null && rows.length > 0)
					row = rows[0];
				enableActionsForRow(row);
			}
		});
	}

	  public void setupActions(iiiactionmanager actionMgr)
	  {
	    // The action is reused across calls, so the Ctrl+Shift+T accelerator is set only once.
	    if (m_ViewItemActn == null) {
          m_ViewItemActn = new ViewItemAction();
          m_ViewItemActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK | Event.SHIFT_MASK));
	    }
        actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewItemActn);
        // Brings the action in line with the current selection, since earlier selection events
        // returned early while the action was still null.
        enableActionsForRow(m_Table.getSelectedRow());
      }

      public void removeActions(iiiactionmanager actionMgr)
	  {
		// Removes the action by the name "ViewItemRecord" given in ViewItemAction's constructor.
		actionMgr.remove("ViewItemRecord");
      }

      /**
	   * To be overridden for initialization of specific popupmenu
	   * menu items.
	   *
	   */
	protected void initPopupMenuItems()
	{
		// popupMenuWillBecomeVisible and the copy listener dereference all three fields, so an
		// override that leaves any of them null fails there.
		m_CopyTableCellMenuOpt = new iiimenuitem(m_String.getString("Copy"), popupevent.COPY_TABLE_CELL);
		m_ViewItemMenuOpt = new iiimenuitem(m_String.getString("View This Item"), popupevent.VIEW_ITEM);
		m_PrintTableMenuOpt = new iiimenuitem(m_String.getString("Print Table"), popupevent.PRINT_TABLE);
	}

	private void buildPopupMenu()
	{
		m_PopupMenu = new iiipopupmenu();
		initPopupMenuItems();
		m_PopupMenu.addPopupComponent(m_Table);
	  	m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);
		// In the web skin a second listener also binds the Copy item to the value of the clicked
		// cell.
		if(AppContext.isWebSkin())//conditionally add the Copy Text popup menu
			m_PopupMenu.addPopupMenuListener(new rightClickCopyPopupMenuListener());	
	}
	
	private class rightClickCopyPopupMenuListener implements PopupMenuListener {
		public void popupMenuCanceled(PopupMenuEvent e){};
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e){};
		public void popupMenuWillBecomeVisible(PopupMenuEvent e){
			Point p = m_PopupMenu.getPointInvokedAt();
			if (!validRow(p))
				return;
			// Uses the cell under the right-click point, which may differ from the selected cell.
			Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p)); 
			// Register a clipboard copier for the clicked cell's value
			AppContext.makeClipboardCopier(m_CopyTableCellMenuOpt, value);
		}
	};

	/**
	 * @see javax.swing.JTable#getRowCount()
	 */
	public int getItemCount()
	{
		return m_Table.getRowCount();
	}

	/**
	 * Complete drawing the panel by loading the table.
	 * @return false if the table could not be loaded
	 */
	protected boolean drawPanel()
	{
		// The value returned by loadTable is passed straight through.
		if (! loadTable())
			return false;

		return true;
	}

	/**
	  * Build a button panel with buttons appropriate for
	  *     this instance
	  * @return a panel holding the "commands"
	  */
	abstract protected JPanel buildButtonPanel();

	/**
	  * Enable the buttons as appropriate to the contents
	  * of the table.  A convenience method to encapsulate
	  * this behavior.
	  */
	abstract protected void enableButtons();

	/**
	 * Load the table.  An abstract method, to be
	 * specifically implemented for each instance.
	 */
	abstract public boolean loadTable();

	/**
	 * Set the focus on the table
	 * @see com.taltalix.tabpanel#requestFocus()
	 */
	abstract public void requestFocus();

	/**
	 * Clear the table.
	 */
	public void clearTable()
	{
		// Clearing the selection first makes the listener run with row -1, disabling View Item
		// before the rows go away.
		int[] rows = m_Table.getSelectedRows();
		if ((rows != null) && (rows.length != 0))
			m_Table.clearSelection();

		m_Table.clearTable();

		// Lets the subclass refresh its buttons for the now-empty table.
		enableButtons();
	}

	/**
	 * Lay out the panel
	 */
	public void pack()
	{
		setLayout(new BorderLayout());
		add(buildButtonPanel(), BorderLayout.NORTH);
		m_ScrollPane = new JScrollPane(m_Table);
		m_ScrollPane.setBackground(getBackground());
		add(m_ScrollPane, BorderLayout.CENTER);

		// The popup is built before drawPanel so that menu fields exist during loading, and pack
		// ignores drawPanel's result.
		buildPopupMenu();

		drawPanel();
	}

	/**
	  * Implements default error handling
	  *
	  */

	protected void showErrorDialog()
	{
		// With zero successes and zero errors, and not cancelled, this falls through to the
		// "select one or more rows" warning.
		showResultDialog(0, 0, null);
	}

	/**
	  * Implements standard feedback dialog
	  *
	  */

	protected void showResultDialog(int oks, int errors, Object errstrs)
	{
		showResultDialog(oks,errors,errstrs,false);
	}

	/**
	  * Implements standard feedback dialog
	  *
	  */
	protected void showResultDialog(int oks, int errors, Object errstrs, boolean cancelled)
	{
		milmsgbox d;
		JPanel errPanel;
		if (cancelled)
		{
			d = new milmsgbox("RESULT", milmsgbox.WARNING_DIALOG);
			d.addMessage(m_String.getString("Operation cancelled") );
			// A cancelled run always reports zero for both counts, whatever counts were passed in.
			d.addMessage( "  " + m_String.getString("Successful:") + "  " + 0);
			d.addMessage( "  " + m_String.getString("Errors:") + "  " + 0);

		}
		else if (oks + errors > 0)
		{
			d = new milmsgbox("RESULT", milmsgbox.WARNING_DIALOG);
			d.addMessage(m_String.getString("Operation complete") );
			d.addMessage( "  " + m_String.getString("Successful:") + "  " + oks);
			d.addMessage( "  " + m_String.getString("Errors:") + "  " + errors);

			if (errors > 0)
			{
				String errmsg;
				int panelsize = 0;

				// One grid row per error; entries with null or empty text are skipped, and
				// panelsize counts only the labels actually added.
				errPanel = new JPanel(new GridLayout(errors, 1));
				// A String[] or Vector must hold at least errors entries; a single String is
				// repeated, so errors=3 with one String adds three identical labels and panelsize
				// becomes 3.
				for(int i = 0; i < errors; i++)
				{
					// Support 3 types of errstrings
					// 1) Parallell String Array
					// 2) Vector of Strings
					// 3) Just one String
					if (errstrs instanceof String[])
					  errmsg = ((String[])errstrs)[i];
					else if (errstrs instanceof Vector)
					  errmsg =  (String)((Vector)errstrs).elementAt(i);
					else if ( errstrs instanceof String)  // just one
						errmsg = (String)errstrs;
					else
						errmsg = "";

					if (errmsg != null && errmsg.length() > 0)
					{
						errPanel.add(new JLabel(errmsg));
						panelsize++;
					}
				}
				  // If we have errors display them
				if (panelsize > 0)
				{
					errPanel.setDoubleBuffered(false);
					// If large amount of errors add a scroll pane
					if(panelsize > 2)
					  	{
						// More than two labels go into a fixed 300x200 scroll pane; one or two are
						// shown directly in a lowered bevel border.
						JScrollPane scrPanel = new JScrollPane(errPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
						Dimension dim = new Dimension(300, 200);
			            scrPanel.setMinimumSize(dim);
						scrPanel.setMaximumSize(dim);
						scrPanel.setPreferredSize(dim);

						d.addObjElement(scrPanel);
					  }
						// Otherwise just display errors
					else
					  {
						errPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
						d.addObjElement(errPanel);
					  }
				}
			}

		}
		else
		{
			// Reached when the call was not cancelled and both counts are zero.
			d = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
			d.addObjElement( m_String.getString("You should select one or more rows before pressing this button.")  );
		}

		d.showDialog(this);
	}

	  protected String getRecordIDStringAtRow() {
		// Reads the point where the popup was opened, so this overload has meaning only while
		// handling a popup action.
		Point p = m_PopupMenu.getPointInvokedAt();
		int row = m_Table.rowAtPoint(p);
		return getRecordIDStringAtRow(row);
	}

	protected String getRecordIDStringAtRow(int row) {
		miltablemodel tm = m_Table.getTableModel();
		// Reads the column named "_recnum" and casts it to String.
		return (String) tm.getValueAt(row, "_recnum");
	}

	protected RecordID getRecordIDAtRow(int row) {
		RecordID recID = null;
		String sRecId = getRecordIDStringAtRow(row);
		// Yields null when the row has no record number.
		if (sRecId != null)
			recID = RecordID.getRecordID(sRecId);
		return recID;
	}

	protected milresvprotocol getResvProtocol() {
		// Created on first request and reused for the panel's lifetime.
		if(m_ResvProtocol==null) {
			m_ResvProtocol = new milresvprotocol();
		}
		return m_ResvProtocol;
	}

   /**
    * displays a ShowRecord panel with the given item record
    * @param sRecID Record Number String
    * @param title Title Bar message
    */
   protected void doViewItem(String sRecID, String title)
   {
	  // Null or empty record numbers, such as a row without "_recnum", are ignored with no dialog.
	  if(sRecID==null || sRecID.equals("")) return;

	  ShowRecord showRecord = new ShowRecord();

	  showRecord.setSelectMode(false);
      showRecord.setAllowBrowse(false);
	  showRecord.setViewOnly(true, true);
	  showRecord.setViewOnlyHolds(true);
	  showRecord.setViewOnlyBookings(true);
	  showRecord.setSummaryHideButtons(true); // do not show buttons in the View Item dialog

	  showRecord.setPrimaryLinkType(RecordType.ITEM);

      /*
	   * don't enable virtual copies
	   */
      showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
      showRecord.getILSModel().enableAllowEdit(true); // Allow editing of item records

	   showRecord.getILSModel().enableAutoFire(true);

	   RecordID recID = RecordID.getRecordID(sRecID);
	   WorkRec rec = WorkRec.getRecord( this, recID, RecordOp.READ);
	   // On a load error the message is shown, the record is closed and no ShowRecord dialog
	   // appears.
	   RecordStatus status  = rec.load();
	   if (status.isError()	) {
		  milmsgbox errorDlg = new milmsgbox("Error");
		  errorDlg.addMessage(status.getMessage());
		  errorDlg.showDialog(this);
		  rec.close();
		  return;
		}
		// The item opens on its edit-record tab.
		showRecord.getILSModel().setDefaultTab(RecordType.ITEM,tabpanel.EDIT_RECORD);
		showRecord.showDialog(this, rec, m_String.getString(title));
		// The record is closed after showDialog returns, on the success path as well as the error
		// path.
		rec.close();

   }

   /* get Todays date */
  protected String getTodaysDate()
  {
    Date date = new Date();
    // Uses Date.toString, for example "Mon Jan 05 14:03:22 EST 2004"-style text, not a locale
    // format.
    return date.toString();
  }

	protected miltablemodel getTableModel() {
		return m_Table.getTableModel();
	}
	
	/**
	 * Synchronized on the panel, so concurrent print calls on one panel run one at a time.
	 */
	protected synchronized void doPrintTable(Vector header) {

		milprinter prt = milprinter.getStandardPrinter();
		// A forty-column printer gets the narrow layout; any other printer gets the wide layout.
		PrintDoc doc = (prt.isFortyColumnPrinting()) ?
			getTableModel().createNarrowPrintDoc(header)
			: getTableModel().createWidePrintDoc(header);
		doc.setCharacterMargin(1);

		prt.print(doc, false);
	}

	public boolean print() {
		// Prints with an empty header and always reports success.
		doPrintTable(new Vector());
		return true;
	}
	
	public boolean validRow(Point p) {
		// rowAtPoint returns -1 outside the rows; the upper bound is checked as well.
		int row = m_Table.rowAtPoint(p);
		return row > -1 && row < m_Table.getRowCount();
	}

	protected class ViewItemAction extends iiiaction {
		/**
		 * Set by enableActionsForRow and null when no valid row is selected.
		 */
		private String im_sRecnum = null;

		private ViewItemAction() {
			super("ViewItemRecord", "&Item", "View");
		}

		public void actionPerformed(ActionEvent ae) {
			if (im_sRecnum != null) {
				doViewItem(im_sRecnum, m_String.getString("View Item"));
			}
		}

	}

	protected void enableActionsForRow(int row) {
		if (m_ViewItemActn == null)
			return;

		boolean enableViewItem = false;
		String recnum = null;

		// Out-of-range rows, empty record numbers and virtual records all leave the action
		// disabled.
		if (row >= 0 && row < m_Table.getRowCount()) {
			recnum = (String)getTableModel().getValueAt(row, "_recnum");
			if (recnum != null && recnum.length() > 0) {
				RecordID recID = RecordID.getRecordID(recnum);
				enableViewItem = !recID.isVirtual();
			}
		}
		// The record number is stored even when the action is disabled, for example for a virtual
		// record.
		m_ViewItemActn.im_sRecnum = recnum;
		m_ViewItemActn.setEnabled(enableViewItem);
	}

	/** 
	 * do nothing here
	 */
	public void prepareForGc() {
	}

	public void selectAll() {
		if (m_Table.getRowCount()> 0) {
			m_Table.selectAll();
		}
	}

	public void popupAction( popupevent e ) {
		// Computed before the switch for every choice, including Copy and Print, so it always
		// reads the popup point.
		String recId = getRecordIDStringAtRow();
		switch (e.getID())
		{
			case popupevent.COPY_TABLE_CELL:
				Point p = m_PopupMenu.getPointInvokedAt();
				m_Table.copyValueAt(m_Table.rowAtPoint(p),
									m_Table.columnAtPoint(p));
				break;
			case popupevent.VIEW_ITEM:
				doViewItem(recId, m_String.getString("View Item"));
				break;
			case popupevent.PRINT_TABLE:
				print();
				break;
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
	/**
	 * All three items, Print Table included, are enabled only when the click lands on a table row.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Point p = m_PopupMenu.getPointInvokedAt();
		boolean bEnable = validRow(p);
		m_CopyTableCellMenuOpt.setEnabled(bEnable);
		m_ViewItemMenuOpt.setEnabled(bEnable);
		m_PrintTableMenuOpt.setEnabled(bEnable);
	}

	public Name getTabName() {
		return COURSE_SUMMARY;
	}
	
	/**
	 * Leaving this tab is never blocked.
	 */
	public boolean exit() {
		return true;
	}

	/**
	 * Entering this tab is never blocked.
	 */
	public boolean enter() {
		return true;
	}
}

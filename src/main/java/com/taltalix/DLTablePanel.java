/*
 * Shows DLTableModel entries in a scrolling table, with a popup menu that shows the error text or
 * the full detail of the row under the pointer, Tab and Shift+Tab focus moves, and header clicks
 * that scroll back to the top. pack must run before any header click, because mouseClicked uses
 * the scroll pane that pack creates. process hands the selected rows to the model inside a
 * ProgressDialog task, then refreshes the model and the panel. addPrintData fills a print list on
 * a worker thread while a progress dialog is shown.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DLTablePanel
	extends JPanel
	implements popuplistener, PopupMenuListener, milprintable, KeyListener, MouseListener
{
	/**
	 * Task run by the ProgressDialog in process(). doTask passes the rows selected at that moment
	 * to the model and keeps the model's boolean result for process() to return.
	 */
	private class ProcessEntriesTask
		extends ProgressDialog.Task
	{
		private final transient String m_sCaption;
	
		private transient boolean m_bProcessReturn;
	
		public ProcessEntriesTask(String sCaption)
		{
			m_sCaption = sCaption;
		}
		
		public void doTask()
		{
			m_bProcessReturn = m_TableModel.process(m_Table.getSelectedRows());
		}
		
		protected boolean get_m_bProcessReturn()
		{
			return m_bProcessReturn;
		}
	
		public Component getComponent()
		{
			return computil.getJLabel(m_sCaption);
		}
		
		/**
		 * The bar is only one unit long because process() sets the dialog to indeterminate.
		 */
		public int getMaximumValue()
		{
			return 1;
		}		
	}
	
	/**
	 * Set only while addPrintData is preparing data; the worker thread closes the dialog through
	 * this field.
	 */
	protected transient DancingBearDialog m_DancingBearDialog;
	protected int	  	   	   	   m_nRowCount;
	protected transient Icon       m_ProgressIcon;
	protected transient DLTable	   m_Table;
	protected transient DLTableModel	   m_TableModel;
	protected transient milmsgbox 	   m_Dialog;
	protected transient JScrollPane    m_TableScrollPane;
	protected transient iiipanel   	   m_Parent;
	
	/**
	 * Guards pack so that the layout and scroll pane are built only once.
	 */
	private transient boolean     	   m_bPacked;
	
	private transient String           m_PrintTitle;
	
	private final transient iiipopupmenu  	   m_PopupMenu;
	private final transient DLViewItemPanel     m_ViewItemPanel; //to be used for item detail
	
	// Popup menu item select...
	private static final transient int   SHOW_ITEM_ERROR          = 0;
	/**
	 * Both ids also serve as component indexes in popupMenuWillBecomeVisible, so they must match
	 * the order of addMenuItem in the constructor: error item first (0), detail item second (1).
	 */
	private static final transient int   SHOW_ITEM_DETAIL         = 1;
	
	private static final milstring m_String = milstring.getInstance();
	private static final String DL_CENTRAL_CONTACT = m_String.getString( "Contacting central server..." );
	private static final String DL_PICKUP_ANYWHERE = m_String.getString( "Pickup Anywhere" );

	public DLTablePanel(iiipanel parent, DLTableModel.DLMODE mode)
	{
		m_Parent = parent;
		m_TableModel = new DLTableModel(mode);
		m_Table = new DLTable(m_TableModel);

		// Under the web skin the table sets up its own UI and its right-click listener is removed.
		if (AppContext.isWebSkin()) {
			m_Table.setupUI();
			m_Table.disableRightClickListener();
		}

		// The parent must implement ListSelectionListener, or this cast throws ClassCastException.
		m_Table.getSelectionModel().addListSelectionListener((ListSelectionListener)m_Parent);
		m_Table.getTableHeader().addMouseListener(this);
		m_Table.addKeyListener(this);

		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addMenuItem( new iiimenuitem( m_String.getString( "Show Message/Error" ), SHOW_ITEM_ERROR) );
		m_PopupMenu.addMenuItem( new iiimenuitem( m_String.getString( "Show Detail" ), SHOW_ITEM_DETAIL) );
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);

		m_ViewItemPanel = new DLViewItemPanel();

		m_ProgressIcon = ResourceManager.getInstance().getIcon("circdistlearnprogress.gif");
	}

	public void addPrintData(final List prtData)
	{
		String[] text = { m_String.getString( "Please wait while preparing the data to print..." ) };
		String sTitle = m_String.getString( "In progress" );

		// The dialog is created before the worker starts, because the worker closes it when it
		// finishes.
		m_DancingBearDialog = new DancingBearDialog(this, m_ProgressIcon, text, sTitle, false);	
		
		new Thread() 
		{
			public void run()
			{
				milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
				milprinter.addCenteredLine(" ", prtData);
				milprinter.addCenteredLine(getPrintoutTitle(), prtData);
				
				prtData.add("");

				// Column 0 is left out of both the header and the rows. For example, with 5
				// columns each printed line holds columns 1 to 4.
				int nColumns = m_Table.getColumnCount();
				Vector<String> columnNames = new Vector<String>(nColumns);
				for (int i = 1; i < nColumns; i++) {
					columnNames.addElement(m_Table.getColumnName(i));
				}

				prtData.add(columnNames);

				int rows = m_Table.getRowCount();

				for (int row = 0; row < rows; row++) {
					Vector<String> rowData = new Vector<String>(nColumns);

					for (int col = 1; col < nColumns; col++) {
						// Every printed cell must be non-null, since toString is called on it.
						rowData.addElement(m_Table.getValueAt(row, col).toString());
					}

					prtData.add(rowData);
				}

				m_DancingBearDialog.closeDialog();
			}
		}.start();

		m_DancingBearDialog.showDialog();
		m_DancingBearDialog = null;
	}

	public boolean clear()
	{
		m_TableModel.clear();

		return true;
	}

	protected String getPrintoutTitle()
	{
		return m_PrintTitle;
	}
	
	/**
	 * Counts the selected rows whose ERROR cell differs from the localized "E". For example, 3
	 * selected rows with one marked "E" give 2.
	 */
	public int getSelectedCount()
	{
		int[] selectedRows = m_Table.getSelectedRows();
		int nSelected = 0;

		if (selectedRows != null) {
			for (int selectedRow : selectedRows) {
				String sValue = (String)m_Table.getValueAt(selectedRow, DLTableModel.DLCOLUMN.ERROR.ordinal());
				if (sValue.compareTo(m_String.getString("E")) != 0)
					nSelected++;
			}
		}

		return nSelected;
	}

	public int getTableCount()
	{
		return m_TableModel.getRowCount();
	}

	/**
	 * Uses the same test as getSelectedCount, but stops at the first selected row that is not
	 * marked "E".
	 */
	public boolean isRowSelected()
	{
		int[] selectedRows = m_Table.getSelectedRows();
		
		if (selectedRows != null) {
			for (int selectedRow : selectedRows) {
				String sValue = (String)m_Table.getValueAt(selectedRow, DLTableModel.DLCOLUMN.ERROR.ordinal());
				if (sValue.compareTo(m_String.getString("E")) != 0)
					return true;
			}
		}

		return false;
	}

	public boolean itemHasError(Point p)
	{
		// Any non-empty ERROR cell counts as an error here, not just the "E" marker tested above.
		String sValue = (String)m_Table.getValueAt(m_Table.rowAtPoint(p), DLTableModel.DLCOLUMN.ERROR.ordinal());

		return !sValue.isEmpty();
	}

	public void keyPressed(KeyEvent e)
	{
		Object source = e.getSource();
		if (source.equals(m_Table))
		{
			char c = e.getKeyChar();
			// A Tab key press is consumed so that the table does not handle it, and focus moves to
			// the previous component with Shift or to the next one without.
			if (c == 0x09)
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
	{}

	public void keyTyped(KeyEvent e)
	{}

	public int load()
	{
		return 0;
	}

	/**
	 * Registered only on the table header. It needs pack to have run first, because
	 * m_TableScrollPane is null until then.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Scroll back to the top when the table header is clicked
		m_TableScrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	public void pack()
	{
		if (m_bPacked)
			return;

		m_bPacked = true;
		setLayout( new BorderLayout() );
		m_TableScrollPane = new JScrollPane( m_Table );
		add( m_TableScrollPane, BorderLayout.CENTER );
	}

	public void popupAction(popupevent e)
	{
		Object source = e.getSource();
		if (source.equals(m_PopupMenu))
		{
			int id = e.getID();

			// Any id other than SHOW_ITEM_ERROR opens the detail view.
			if (id == SHOW_ITEM_ERROR)
				showItemError();
			else
			 	showItemDetail();
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// The error item is enabled only when the row under the invocation point has error text.
		// The detail item is always enabled.
		Point p = m_PopupMenu.getPointInvokedAt();
		boolean bItemError = itemHasError(p);

		m_PopupMenu.getComponent(SHOW_ITEM_ERROR).setEnabled(bItemError);

		m_PopupMenu.getComponent(SHOW_ITEM_DETAIL).setEnabled(true);
	}

	public boolean print()
	{
		milprinter printer = milprinter.getStandardPrinter();
		PrintDoc doc = new PrintDoc(this);

		printer.setParent(this);
		doc.setCharacterMargin(1);
		
		return printer.print(doc);
	}
	
	public boolean process()
	{
		ProcessEntriesTask task = new ProcessEntriesTask(m_String.getString("Processing request..."));

		ProgressDialog dlg = new ProgressDialog(m_Parent.getTopLevelFrame(), DL_CENTRAL_CONTACT, false, true);

		dlg.setTask(task);
		dlg.setIndeterminate(true);	
		dlg.pack();
		dlg.setSize(300, 85);	
		// The result comes from the task's field, which defaults to false, so process returns
		// false unless doTask has run.
		dlg.getValue();
		
		m_TableModel.tableChanged();
		
		invalidate();
		validate();
		repaint();

		return task.get_m_bProcessReturn();
	}

	public void requestFocus()
	{
		m_Table.requestFocus();
		m_Table.getSelectionModel().clearSelection();
		// The focus request also resets the selection to the first row when the table has any
		// rows.
		if (m_TableModel.getRowCount() > 0)
			m_Table.getSelectionModel().setSelectionInterval(0, 0);
	}

	public void setPrintoutTitle(String sPrintTitle)
	{
		m_PrintTitle = sPrintTitle;
	}

	private void showItemDetail()
	{
		m_Parent.busyCursor();
		
		Point p = m_PopupMenu.getPointInvokedAt();

		m_Dialog = new milmsgbox(m_String.getString( DL_PICKUP_ANYWHERE ), milmsgbox.WARNING_DIALOG);
		
		// The raw row data maps each field name to a vector of values, and only the first element
		// of each vector is read.
		Hashtable<String, Vector<String>> ht = m_TableModel.getRowRawdata(m_Table.rowAtPoint(p));
		m_Parent.unbusyCursor();
		
		if ( ht == null )
		{
			//error showing item detail
			m_Dialog = new milmsgbox(m_String.getString( DL_PICKUP_ANYWHERE ), milmsgbox.WARNING_DIALOG);
			m_Dialog.addMessage(m_String.getString("Error showing item detail."));
			m_Dialog.showDialog(this);
			m_Dialog.setVisible(false);
			m_Dialog = null;		}
		else
		{
			//check statuses
			Vector<String> sStatus = ht.get("status");
			String status = sStatus.elementAt(0);
	
			//status ok
			if ( status != null && status.compareTo("ok") == 0 )
			{
				m_ViewItemPanel.setItem(ht);
				m_ViewItemPanel.pack();
				m_ViewItemPanel.showDialog(this);
			} // end if status == ok
			else
			{
				m_Dialog = new milmsgbox(m_String.getString( DL_PICKUP_ANYWHERE ), milmsgbox.WARNING_DIALOG);
				if ( status == null )
					m_Dialog.addMessage(m_String.getString("Error showing item detail."));
				else if (status.compareTo("error") == 0)
				{
					Vector<String> statmsg = ht.get("statmsg");
					m_Dialog.addMessage(statmsg.elementAt(0));
				}
				else
					m_Dialog.addMessage(m_String.getString("Error showing item detail."));
	
				m_Dialog.showDialog(this);
				m_Dialog.setVisible(false);
				m_Dialog = null;
			}
		}

		invalidate();
		validate();
		repaint();
	}

	private void showItemError()
	{
		Point p = m_PopupMenu.getPointInvokedAt();
		String sError = m_TableModel.getHashtableContent(m_Table.rowAtPoint(p), "err_mesg");
		String sItemMessage = m_TableModel.getHashtableContent(m_Table.rowAtPoint(p), "i_message");
		
		m_Dialog = new milmsgbox(m_String.getString( DL_PICKUP_ANYWHERE ), milmsgbox.WARNING_DIALOG);

		// The error message and then the item message are added in that order, each skipped if it
		// is null or empty. The dialog is shown even if both are skipped.
		if (sError != null) {
			if (!sError.isEmpty())
				m_Dialog.addMessage(sError);
		}
		
		if (sItemMessage != null) {
			if (!sItemMessage.isEmpty())
				m_Dialog.addMessage(sItemMessage);
		}

		m_Dialog.showDialog(this);
		m_Dialog.setVisible(false);
		m_Dialog = null;
		
		invalidate();
		validate();
		repaint();
	}

	public boolean validRow(Point p)
	{
		// Returns true only when the point is on an existing row and exactly one row is selected.
		// The check does not require the selected row to be the one at the point, and two selected
		// rows give false.
		int row = m_Table.rowAtPoint(p);
		int nRowCount = m_Table.getRowCount();
		int[] selectedRows = m_Table.getSelectedRows();

		if (selectedRows != null)
			return row > -1 && row < nRowCount && selectedRows.length == 1;
		
		return false;
	}
}

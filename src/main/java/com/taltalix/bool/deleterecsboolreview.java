/*
 * Shows the blocks of a boolfile in a table and opens the selected block's record in a ShowRecord
 * dialog on a double click, on Enter or through the View action. It moves to the next or previous
 * row when the dialog asks for it. Digits typed into the table build a 1-based row number, and
 * that row is selected once the key timer fires. Table selection changes and action events are
 * passed on to listeners registered on the panel. The constructor builds the model and table,
 * pack() lays them out, and setBounds sizes the columns by weight. exit() takes the model, table
 * and scroll pane apart and sets their fields to null, so it comes last. m_showPolicy carries the
 * dialog's policy from one showRecord call to the next.
 */
package com.taltalix.bool;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.ILSPolicy;
import com.taltalix.NamedAction;
import com.taltalix.ShowRecord;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SummaryType;
import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.computil;
import com.taltalix.delayscrollpane;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class deleterecsboolreview extends iiipanel implements recordlistener,
		MouseListener, ActionListener, KeyListener, ListSelectionListener
{
	private boolfile				m_BoolFile;
	private boolblocktablemodel		m_ReviewBlockTableModel;
	private PagingPanel					pagingPanel;
	private RowHeaderTable				m_ReviewBlockTable;
	private delayscrollpane				m_ScrollPaneForReviewBlockTable;
	/**
	 * Policy cloned from the last dialog shown, so the next dialog reuses its view settings; null
	 * until a dialog has been closed once.
	 */
	private ILSPolicy					m_showPolicy;
	/**
	 * Holds the event most recently built by fireActionEvent.
	 */
	private transient ActionEvent		m_ActionEvent			= null;
	/**
	 * Digits typed since the key timer last fired; actionPerformed empties it each time the timer
	 * fires.
	 */
	private String						m_KeysForRow			= "";
	/**
	 * Single-shot timer that restarts on each digit, so the typed number is read 750 ms after the
	 * last key; exit sets it to null and keyPressed rebuilds it.
	 */
	private Timer						m_KeyTimer;
	private static final int			KEY_NUMBER_DELAY_IN_MILLIS	= 750;
	private milstring					m_Milstring				= milstring.getInstance();
	private NamedAction					m_ViewActn;

	public deleterecsboolreview(boolfile boolFile)
	{
		m_BoolFile = boolFile;

		m_ReviewBlockTableModel = new boolblocktablemodel(m_BoolFile);
		// RowHeaderTable is an inner class, so it is created through this instance.
		m_ReviewBlockTable = this.new RowHeaderTable(m_ReviewBlockTableModel);
		m_ReviewBlockTable.setUI(new BasicTableUI());
		m_ReviewBlockTable.setCellSelectionEnabled(false);
		m_ReviewBlockTable.setColumnSelectionAllowed(false);
		m_ReviewBlockTable.setRowSelectionAllowed(true);
		m_ReviewBlockTable.addMouseListener(this);
		m_ReviewBlockTable.addKeyListener(this);
		m_ReviewBlockTable.getSelectionModel().addListSelectionListener(this);

		// Covers every column except column 0, which RowHeaderTable draws with its own renderer.
		m_ReviewBlockTable.setDefaultRenderer(java.lang.Object.class, new SierraDefaultTableCellRenderer());

		computil.applyComponentOrientation(this);

		m_ScrollPaneForReviewBlockTable = new delayscrollpane(m_ReviewBlockTable);

		// Paging is used only with the web skin; otherwise pagingPanel stays null, and code that
		// touches it checks isWebSkin first.
		if (AppContext.isWebSkin()) 
		{
			m_ReviewBlockTableModel.enablePaging();     
			pagingPanel = new PagingPanel(m_ReviewBlockTableModel);
		}

		// setup key timer
		m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS, this);
		// Repeats are switched off after start, so the timer fires once with an empty digit
		// buffer, which actionPerformed ignores.
		m_KeyTimer.start();
		m_KeyTimer.setRepeats(false);
	}

	/**
	 * Call after construction, before the panel is shown; it selects row 0 so View and Enter have
	 * a record to act on.
	 */
	public void pack()
	{
		setLayout(new BorderLayout());
		add(m_ScrollPaneForReviewBlockTable, BorderLayout.CENTER);
		
		if (m_ReviewBlockTable.getRowCount() > 0)
		{
			ListSelectionModel rsm = m_ReviewBlockTable.getSelectionModel();
			rsm.setSelectionInterval(0, 0);
		}
		// add Paging Panel
		if (AppContext.isWebSkin() && m_ReviewBlockTableModel.isPagingEnabled()) 
		{
			add(pagingPanel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Gives each column a width in proportion to its caption's weight; with width 600 and weights
	 * 1, 2 and 3, the total is 6 and the columns get 100, 200 and 300.
	 */
	public void setColumnWidths(int width)
	{
		int total_weight = 0;
		int table_width = width;
		if (m_ReviewBlockTableModel != null)
		{
			// Find the weight fraction
			String[] vTagList = m_ReviewBlockTableModel.getOrderedCaptions();
			int i;
			for (i = 0; i < vTagList.length; i++)
			{
				total_weight += m_ReviewBlockTableModel.getWeight(vTagList[i]);
			}

			TableColumnModel m = m_ReviewBlockTable.getColumnModel();
			TableColumn aColumn = m.getColumn(0);
			// Stops at whichever runs out first, the table's columns or the model's captions.
			for (i = 0; i < m.getColumnCount() && i < vTagList.length; i++)
			{
				aColumn = m.getColumn(i);
				int nWidth = (int) ((float) table_width * m_ReviewBlockTableModel.getWeight(vTagList[i]) / total_weight);
				aColumn.setPreferredWidth(nWidth);
				aColumn.setResizable(true);
			}
			// With false, Swing spreads any gap between the preferred widths and the table's width
			// over all columns.
			m_ReviewBlockTable.sizeColumnsToFit(false);
		}

	}

	/**
	 * Column widths are worked out again from the new width on every resize.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		setColumnWidths(width);
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		m_ViewActn = new iiiaction("ViewDeleteRecord",
			"&View",
			"View",
			"View",
			"view_record.png")
	       {
	       		public void actionPerformed(ActionEvent e)
	       		{
	       			showRecord();
	       		}
	       };
	       // The View action calls showRecord, just as a double click or Enter does.
	       actionMgr.add(iiiactionmanager.FILE_MENU, m_ViewActn, true);
	}

	/**
	 * m_ViewActn is set only by setupActions.
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_ViewActn);
	}
	
	/**
	 * Does nothing if no row is selected, the row has no block or the block has no record ID.
	 * Otherwise it loads the record for reading, sets up the dialog, shows it and closes the
	 * record.
	 */
	private void showRecord()
	{
		int row = m_ReviewBlockTable.getSelectedRow();
		if(row<0)return;

		boolblock block = (boolblock) m_ReviewBlockTableModel.getDataAtRow(row);
		if(block==null)return;
	
		RecordID id = block.getRecordID();
		if(id==null)return;

		WorkRec rec = WorkRec.getRecord(this, id, WorkRec.Op.READ);
		rec.load();
		ShowRecord sr = new ShowRecord();
		sr.setAllowBrowse(false);

		// The dialog's next and previous buttons are on only if the neighbouring row holds a
		// block.
		sr.getILSModel().enableNextRecord(hasNextRecord());
		sr.getILSModel().enablePrevRecord(hasPrevRecord());
		if (!EOFactory.getEOBoolean("allow_record_modify", true))
			sr.getILSModel().enableAllowEdit(false);

		// Policy
		RecordType rectype = rec.getRecordType();
		boolean isParent = false;
		// A record counts as a parent if it is a BIB or if its type cannot be validly linked under
		// a BIB.
		isParent = (rectype == RecordType.BIB) || !LinkUtils.isValidLink(null, RecordType.BIB, rectype);
		// A policy saved from an earlier dialog is reused, and for a parent the record type's
		// preferred summary is copied to ALL. Without one, a parent opens in the edit view and the
		// primary link type is ALL.
		if (m_showPolicy != null)
		{
			sr.getILSModel().setPolicy(m_showPolicy);
			if (isParent)
			{
				// If the preferred summary type for the record differs from the one for ALL, use the record's type for ALL.
				SummaryType summ1 = m_showPolicy.getPreferredSummaryType(rectype);
				SummaryType summ2 = m_showPolicy.getPreferredSummaryType(RecordType.ALL);
				if (summ1 != null && summ1 != summ2) m_showPolicy.setPreferredSummaryType(RecordType.ALL, summ1);
			}
		}
		else
		{
			if (isParent) sr.getILSModel().getPolicy().setPreferredParentView(rectype, ILSModel.EDIT_VIEW);
			sr.getILSModel().setPrimaryLinkType(RecordType.ALL);
		}
		
		// The panel listens to the dialog only between these calls; recordAction handles the next,
		// previous and add events it sends.
		sr.addRecordListener(this);
		sr.showDialog(this, rec);
		sr.removeRecordListener(this);
		// Saves a copy of the dialog's policy for the next showRecord call.
		if (sr.getILSModel() != null)
			m_showPolicy = (ILSPolicy) sr.getILSModel().getPolicy().clone();
		rec.close();

	}

	/**
	 * Moves focus on to the table so that its key listeners receive the keys.
	 */
	public void requestFocus()
	{
		super.requestFocus();
		m_ReviewBlockTable.requestFocus();
	}

	/**
	 * The listeners added in the constructor are removed before the table is taken apart; it
	 * returns true whatever happens.
	 */
	public boolean exit()
	{
		m_ReviewBlockTableModel.cleanUp();
		m_ReviewBlockTableModel = null;

		m_ReviewBlockTable.removeMouseListener(this);
		m_ReviewBlockTable.removeKeyListener(this);
		m_ReviewBlockTable.getSelectionModel().removeListSelectionListener(this);

		computil.doRemoveAllListeners(m_ReviewBlockTable);
		computil.doRemoveAllComponents(m_ReviewBlockTable);
		m_ReviewBlockTable = null;

		m_BoolFile = null;

		computil.doRemoveAllListeners(m_ScrollPaneForReviewBlockTable);
		computil.doRemoveAllComponents(m_ScrollPaneForReviewBlockTable);
		m_ScrollPaneForReviewBlockTable = null;

		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
		m_KeyTimer = null;

		return true;
	}

	/**
	 * Uses the same lookup as showRecord and returns null at each point where showRecord would
	 * return early.
	 */
	public RecordID getSelectedRecord()
	{
		int row = m_ReviewBlockTable.getSelectedRow();
		if(row<0)return null;

		boolblock block = (boolblock) m_ReviewBlockTableModel.getDataAtRow(row);
		if(block==null)return null;

		RecordID id = block.getRecordID();
		if(id==null)return null;

		return id;
	}

	public boolfile getBoolFile()
	{
		return m_BoolFile;
	}

	/**
	 * Table whose column 0 is drawn as a toggle-button row header.
	 */
	class RowHeaderTable extends PaginatedJTable
	{
		TableCellRenderer rowHeaderRenderer	= new ToggleButtonCellRenderer();
	
		RowHeaderTable (TableModel dm)
		{
			super (dm);
		}
	
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if (column == 0)
			{
				return rowHeaderRenderer;
			}
			else
			{
				return super.getCellRenderer(row, column);
			}
		}

		public void gotoCell(int nRow, int nColumn)
		{
			Rectangle cellRect = getCellRect(nRow, nColumn, false);
			if (cellRect != null)
				scrollRectToVisible(cellRect);
			ListSelectionModel rsm = getSelectionModel();
			ListSelectionModel csm = getColumnModel().getSelectionModel();
			// Both selections change while valueIsAdjusting is true, so listeners can skip the
			// steps in between and act on the final event sent when adjusting ends.
			rsm.setValueIsAdjusting(true);
			csm.setValueIsAdjusting(true);
			rsm.setSelectionInterval(nRow, nRow);
			csm.setSelectionInterval(nColumn, nColumn);
			rsm.setValueIsAdjusting(false);
			csm.setValueIsAdjusting(false);
		}
	}

	private RecordID selectNextRecId()
	{
		return incrementRecId(1);
	}

	private RecordID selectPrevRecId()
	{
		return incrementRecId(-1);
	}

	private boolean hasNextRecord()
	{
		return incrementRow(1) >= 0;
	}

	private boolean hasPrevRecord()
	{
		return incrementRow(-1) >= 0;
	}

	/**
	 * Moves the selection by nIncrement through gotoCell and returns the record ID of the block in
	 * the new row, or null if there is no selection or no block.
	 */
	private RecordID incrementRecId(int nIncrement)
	{
		
		int nRowToIncrement = incrementRow(nIncrement);
		int tableRow = nRowToIncrement;
		// With the web skin the row is an index over all pages, so the paging panel turns to its
		// page and the index becomes one within that page; rows 0 and below skip this.
		if (AppContext.isWebSkin() && nRowToIncrement > 0) 
		{
			    pagingPanel.setPage(m_ReviewBlockTableModel.getPageNumberForActualRow(nRowToIncrement));
			    tableRow = m_ReviewBlockTableModel.getRelativeRow(nRowToIncrement);
		}
	        m_ReviewBlockTable.gotoCell(tableRow, 0);
		int nLastSelectedRow = m_ReviewBlockTable.getSelectedRow();
		if (nLastSelectedRow < 0)
			return null;	// No row is selected in the table.

        RecordID idRec = null;
		// Reads the block by its index over all pages, not by the index within the page.
		boolblock block = (boolblock) m_ReviewBlockTableModel.getDataAtRow(nRowToIncrement);
		if(block==null)return null;

		idRec = block.getRecordID();
		return idRec;
	}

	/**
	 * Returns the selected row plus nIncrement, or -1 if nothing is selected, the result is out of
	 * range or the target row has no block. With row 4 selected, increment 1 and 5 rows, 5 >= 5
	 * gives -1.
	 */
	private int incrementRow(int nIncrement)
	{
		int nLastSelectedRow = m_ReviewBlockTable.getSelectedRow();
		int nRowToSelect = nLastSelectedRow + nIncrement;
		if (nLastSelectedRow < 0)
			return -1;	// There was no row selected in the table.
		if (nLastSelectedRow + nIncrement < 0)
			return -1;	// There is no previous row in the table.
		if (nLastSelectedRow + nIncrement >= m_ReviewBlockTableModel.getActualRowCount())
			return -1;	// There is no next row in the table.
		boolblock block = (boolblock) m_ReviewBlockTableModel.getDataAtRow(nRowToSelect);
		if(block==null)return -1;	// There was no valid record in the target row.
		
		return nRowToSelect;		
	}

	/**
	 * Handles record events coming from the record dialog.
	 */
	public void recordAction(recordevent e)
	{
		// Events from any other source are ignored.
		if (e.getSource() instanceof ShowRecord)
		{
			ShowRecord theDialog = (ShowRecord) e.getSource();

				ILSPanel bibPanel = theDialog.getBibPanel();
				
				RecordID id = null;
				// Taken before the move so that a child record opens again on the same tab.
				tabpanel.Name lastTab = bibPanel.getILSModel().getCurrentTab();
				switch (e.getID()) 
				{
					case 1:	// next record
			  	              	{
							// The move happens only if the panel's quit call returns true;
							// otherwise id stays null and nothing loads.
							if (bibPanel.quit(true, true, true))
							{
								id = selectNextRecId();
							}
			  	              	}
						break;
					case 2:	// previous record
			  	              	{
							if (bibPanel.quit(true, true, true))
							{
								id = selectPrevRecId();
							}
		  	                 	}
						break;

					// The data is either a List of RecordIDs or a single record ID; each one
					// becomes a row, then the dialog closes and the panel is laid out and
					// repainted.
					case 13:	// records to add to the list
						{
								Object data = e.getData();
								if(data instanceof List)
								{
									List recIDs=(List)data;
									int cnt=recIDs.size();
									for(int i=0;i<cnt;i++)
									{
										RecordID recID = (RecordID)recIDs.get(i);
										m_ReviewBlockTableModel.addRow(recID,this);
									}				                   			
								}
								else if(e.getRecordID()!=null)
								{
									m_ReviewBlockTableModel.addRow(e.getRecordID(),this);
									}									
		                    ((ShowRecord)e.getSource()).closeDialog();
					            this.invalidate();
					            this.revalidate();
				                    this.repaint();
						}
						break;
						
	  	                 	default:
	  	                 		break;
				}

				// id is set only after a successful next or previous move.
				if (id != null) 
				{
					System.out.println("ID="+id);
					WorkRec record = WorkRec.getRecord(this, id, WorkRec.Op.READ);
					if (record instanceof WorkRec.Child) 
					{
						bibPanel.getILSModel().setSubmitTab(lastTab);
					}
					bibPanel.handleSubmit(record);
					if (record instanceof WorkRec.Child)
					{
						SwingUtilities.invokeLater(new TitleHack(bibPanel, record));
					}
					// The buttons are updated to match the newly selected row.
					bibPanel.getILSModel().enableNextRecord(hasNextRecord());
					bibPanel.getILSModel().enablePrevRecord(hasPrevRecord());
				}
		}
	}
	
	/**
	 * Runs later on the event thread and sets the panel's second title to the child record's name,
	 * but only if the panel still shows that linked record.
	 */
	private static class TitleHack implements Runnable 
	{
		private ILSPanel im_ilsPanel;
		private WorkRec im_linkRec;

		private TitleHack(ILSPanel ilsPanel, WorkRec linkRec)
		{
			im_ilsPanel = ilsPanel;
			im_linkRec = linkRec;
		}

		public void run()
		{
			// verify the panel contains the requested record
			WorkRec linkRec = im_ilsPanel.getILSModel().getLinkedRecord();
			if (im_linkRec.equals(linkRec)) 
			{
				im_ilsPanel.setTitle2(im_linkRec.getRecordID().getName());
			}
		}
	}	

	/**
	 * Notify all listeners that an event has occured.
	 */
	protected void fireActionEvent(String sAction)
	{
		// The listener list stores class and listener in pairs, so the loop steps by two from the
		// end and the last-added listener hears first.
		m_ActionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
		// Get listener list
		Object[] listeners = listenerList.getListenerList();
		// Each time a listener is found in the list, its events get dispatched.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed(m_ActionEvent);
			}
		}
	}

	/**
	 * Add an action listener.
	 */
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Remove an action listener.
	 */
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Forwards table selection changes to the registered list selection listeners.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Walks the shared listenerList the same way as fireActionEvent, picking only the
		// ListSelectionListener pairs.
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ListSelectionListener.class)
			{
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}

	}

	/**
	 * Add a list selection listener.
	 */
	public void addListSelectionListener(ListSelectionListener l)
	{
		listenerList.add(ListSelectionListener.class, l);
	}

	/**
	 * Remove a list selection listener.
	 */
	public void removeListSelectionListener(ListSelectionListener l)
	{
		listenerList.remove(ListSelectionListener.class, l);
	}

	public void mouseClicked(MouseEvent e)
	{}
	
	public void mouseEntered(MouseEvent e)
	{}
	
	public void mouseExited(MouseEvent e)
	{}
	
	/**
	 * A press with a click count of 2 opens the selected record.
	 */
	public void mousePressed(MouseEvent e)
	{
		if(e.getClickCount()==2)
			showRecord();
	}
	
	public void mouseReleased(MouseEvent e)
	{}

    public void keyPressed(KeyEvent e)
    {
		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		// After exit the timer is null; this press only rebuilds it and is not otherwise handled.
		if (m_KeyTimer == null)
		{
			// set up the key sequence timer if we can
			m_KeyTimer = new Timer(KEY_NUMBER_DELAY_IN_MILLIS, this);
			m_KeyTimer.start();
			m_KeyTimer.setRepeats(false);
		}
		else if (source == m_ReviewBlockTable && nKeyCode == KeyEvent.VK_ENTER)
		{
			// Swallow the Enter key on press; it is handled on release.
			e.consume();
		}
		else if (source == m_ReviewBlockTable)
		{
			// Each digit is added to the buffer and the timer restarts, so typing 1 then 2 within
			// 750 ms gives row number 12.
			char c = e.getKeyChar();
			try
			{
				if (Character.isDigit(c))
				{
					// Collect typed digits as a row number
					m_KeysForRow += "" + c;
					m_KeyTimer.restart();
				}
			}
			catch (ArrayIndexOutOfBoundsException f)
			{
				e.consume();
			}
		}
  	}

    public void keyReleased(KeyEvent e)
   	{
		Object source = e.getSource();
		int key = e.getKeyCode();

		if (e.isConsumed())
		{
			return;
		}
		else if (source == m_ReviewBlockTable)
		{
			switch (key)
			{
				case KeyEvent.VK_ENTER:
					// Enter opens the selected record
					e.consume();

	       	         	// Deferred with invokeLater, so showRecord runs after the events already
	       	         	// queued are handled.
	       	         	SwingUtilities.invokeLater( new Runnable()
					{
						public void run()
						{
							showRecord();
	       		         	}
					});
					break;
		
				default:
					break;
			}
		}
	}
  	
    public void keyTyped(KeyEvent e)
   	{
		if (e.isConsumed())
		{
			return;
		}
		Object source = e.getSource();
		int key = e.getKeyCode();

		// Every key typed in the table is consumed here.
		if (key == KeyEvent.VK_ENTER ||
			source == m_ReviewBlockTable)
		{
	        //	Swallow the enter key and all keys typed in the table
			e.consume();
		}
	}

    /**
     * Only the key timer is handled. The buffered digits are parsed as a 1-based row, so "12"
     * selects row 11. Text that fails to parse becomes 0, which gives row -1 and is ignored.
     */
    public void actionPerformed(ActionEvent e)
	{
          Object source = e.getSource();
		String cmd = e.getActionCommand();
		if (source == m_KeyTimer)
		{
			// Select the row whose number was typed
			if (m_KeysForRow.length() > 0)
			{
				int nKeysForRow;
				try
				{
					nKeysForRow = Integer.parseInt(m_KeysForRow);
				}
				catch (NumberFormatException nfe)
				{
					nKeysForRow = 0;
				}
				int row = nKeysForRow - 1;

				// Emptied before the range check, so a rejected number does not carry over into
				// the next one typed.
				m_KeysForRow = "";
				if (row < 0 || row >= m_ReviewBlockTable.getRowCount())
					return;
					m_ReviewBlockTable.gotoCell(row, 0);
			}
			return;
		}
	}

}

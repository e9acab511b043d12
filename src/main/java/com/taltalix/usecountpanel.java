/*
 * Shows the current use counts as a table. loadTable fetches the counts from the protocol on the
 * calling thread, then on the event thread updates the model, scrolls to the bottom, selects the
 * last row and notifies listeners registered through addChangeListener. pack builds the scroll
 * pane only once and re-shows the table on later calls.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Create the barcodes table
 */
class usecountpanel extends milcirctablepanel
{

	public static milstring m_String = milstring.getInstance();
	
	/**
	 * Read only when setupActions runs, so setShowViewItemButton has to come before it to take
	 * effect.
	 */
	private boolean m_bShowViewItemButton = false;

	public usecountpanel()
	{
    	m_sPanelName = "UseCountPanel";
		
		setTableType(m_String.getString("Count Use"));
	}

	public synchronized void loadTable()
	{
		// The counts are fetched right away, while the model update waits on the event queue.
		final Hashtable ht = milcircmainpanel.m_Protocol.getCurrentUseCounts();

		SwingUtilities.invokeLater( new Runnable()
	    { 
	    	public void run() 
	    	{
		    m_Table.updateModel(ht);
				Point current = m_Scrollpane.getViewport().getViewPosition();
				int nRowCount = getRowCount() + 1; 
				// The y position of (rows + 1) times the row height lies past the end, so the
				// viewport rests at the bottom.
				Point newPosition = new Point( current.x, nRowCount * m_Table.getRowHeight() );
				m_Scrollpane.getViewport().setViewPosition( newPosition );             

			//select last row in table
				ListSelectionModel lsm = m_Table.getSelectionModel();
				lsm.clearSelection();
				// nRowCount is the row count plus one, so nRowCount - 2 is the last row; 4 rows
				// give index 3.
				lsm.setSelectionInterval( nRowCount - 2, nRowCount - 2 );
			
				fireChange();
	      }
		} );
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		super.setupActions(actionMgr);

		String sName = getName();

		// The View Item action is removed and added back with the current show flag.
		actionMgr.remove(m_ViewItemActn);
		actionMgr.add(iiiactionmanager.VIEW_MENU,m_ViewItemActn,m_bShowViewItemButton);
	}
	
	public void setShowViewItemButton(boolean b)
	{
		m_bShowViewItemButton = b;
	}
	
	protected void doViewItem(String sRecnum, tabpanel.Name initialTab)
	{
		doViewItem(sRecnum,initialTab,true);
	}
	
	public void enablePopupMenu()
	{
		// No dupe item menu
	}
	/**
	 * Add the table to the scrollpane.
	 */
	public void pack()
    {
		// m_bPacked keeps the scroll pane and listeners from being built twice; later calls only
		// make the table visible again.
		if (m_bPacked)
		{ }
		else
		{
	    		initializePopupMenu();

				miltablemodel tm = getTableModel();

				// listen for table model changes
				tm.addTableModelListener(this);

				// When "transit_for_hold" is on, barcode and title get weights .11 and .30.
				if (EOFactory.getEOBoolean("transit_for_hold", false))
				{
						tm.setColumnTypeWeight("barcode", (float) .11);
						tm.setColumnTypeWeight("title", (float) .30);
	    		}

	    		//	Add table to scrollpane for scrollbar control
	    		m_Scrollpane = new JScrollPane(m_Table);
				m_Scrollpane.setBackground(getBackground());
				setLayout(new BorderLayout());
				add(m_Scrollpane, BorderLayout.CENTER);
				m_bPacked = true;
        }

		m_Table.setVisible(true);
		m_Table.setEnabled(true);
		m_Scrollpane.setVisible(true);
    }

	/**
	 * Set the last N rows in the table to be selected
	 */
	public void setLastNRowsSelected(int n)
	{
		int lastRow = getRowCount()-1;
		// With 10 rows and n = 3, rows 7 through 9 are selected.
		m_Table.setRowSelectionInterval(lastRow-n+1, lastRow);
	}

	/**
	 * Get the itemrec ids of the selected items
	 */
	public String[] getItemrecIds()
	{
		miltablemodel tm = m_Table.getTableModel();
		// Returns the "_recnum" value of each selected row, in the order getSelectedRows gives.
		int col = tm.findColumn("_recnum");
		int[] rows = m_Table.getSelectedRows();
		int i;
		int rowcnt = m_Table.getSelectedRowCount();
		String[] recids = new String[rowcnt];
		for (i=0;i<rowcnt;i++)
		{
			recids[i] = (String) tm.getValueAt(rows[i], col);
		}
		return recids;
	}

	public boolean enter() { return true; }

	/**
	 * Register a listener notified when the table has been reloaded.
	 * Fired in loadTable().
	 */
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class,l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class,l);
	}

	protected void fireChange()
	{
		ChangeEvent e = new ChangeEvent(this);
    	Object[] listeners = listenerList.getListenerList();
    	// The listener list stores pairs of class and listener, so it steps by two from the end
    	// and notifies the last-added listener first.
    	for (int i=listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i]==ChangeListener.class)
			{
				ChangeListener cl = (ChangeListener)listeners[i+1];
				cl.stateChanged(e);
			}
		}
	}
}

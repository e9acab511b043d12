/*
 * Connects a JTable in a scroll pane to a paginated model, turning header clicks into sorts,
 * selection changes into SELECT events and double clicks or submit calls into SUBMIT events sent
 * to registered listeners. Row numbers passed to most methods are actual rows across all pages;
 * before the table is touched, each is switched to its page through the paging panel and mapped to
 * a row within that page with getRelativeRow. The constructors register the mouse, selection and
 * key listeners and cache the model, so updateModel has to be called again if the table gets a new
 * model. Digits typed on the table are buffered and, after a short pause, select the row with that
 * one-based number.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.paging.PagingPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class tablemanager implements ListSelectionListener, MouseListener
{
	/**
	 * Event codes carried by the iiievent that fireiiievent builds.
	 */
	public static final int SELECT = 1;
	public static final int SUBMIT = 2;

	JTable						m_Table;
	PaginatedTableModel			m_TableModel;
	PagingPanel						 pagingPanel;
	JScrollPane 				m_Scrollpane;
	JViewport 					m_Viewport;
	EventListenerList 			m_ListenerList;
	NumericRowSelector			m_numericRowSelector;

	/**
	 * When true, a single-row selection is scrolled into view by valueChanged.
	 */
	private boolean m_bScrollOnListSelection;
	/**
	 * Only checked when AppContext.isWebSkin() is true, where it turns header-click sorting off.
	 */
	private boolean m_ignoreMouseClicked = false;

	private static final int KEY_NUMBER_DELAY_IN_MILLIS = 500;

	/**
	 * Scrolling on selection is on; the table's model must be a PaginatedTableModel or updateModel
	 * throws ClassCastException.
	 */
	public tablemanager(JTable Table, JScrollPane Scroll)
	{
		m_ListenerList = new EventListenerList();
		m_Table = Table;
		m_Scrollpane = Scroll;
		m_Viewport = m_Scrollpane.getViewport();
		m_bScrollOnListSelection = true;
		setUpListeners();
		updateModel();
		m_numericRowSelector = createRowSelector();
	}

	public tablemanager(JTable Table, JScrollPane Scroll, boolean bScrollOnListSelection)
	{
		m_ListenerList = new EventListenerList();
		m_Table = Table;
		m_Scrollpane = Scroll;
		m_Viewport = m_Scrollpane.getViewport();
		m_bScrollOnListSelection = bScrollOnListSelection;
		setUpListeners();
		updateModel();
		m_numericRowSelector = createRowSelector();
	}



	/**
	 * Must be set before paging is enabled, because sorting, selecting and scrolling call setPage
	 * on it without a null check.
	 */
	public void setPagingPanel( PagingPanel pagingPanel )
	{
		this.pagingPanel = pagingPanel;
	}

	/**
	 * One instance handles clicks on both the body and the header; mouseClicked tells them apart
	 * by the event source.
	 */
	protected void setUpListeners()
	{
		if(m_Table!=null)
		{
			m_Table.addMouseListener(this);
			m_Table.getTableHeader().addMouseListener(this);
			m_Table.getSelectionModel().addListSelectionListener(this);
		}
	}

	public void updateModel()
	{
		if(m_Table!=null)
		{
			m_TableModel = (PaginatedTableModel) m_Table.getModel();
		}
	}
	
	protected NumericRowSelector createRowSelector() {
		NumericRowSelector selector = new NumericRowSelector();
		m_Table.addKeyListener(selector);
		return selector;
	}


	/**
	 * Remembers the selected row's data object, sorts by the model column, then searches the new
	 * order for that same object and reselects it, changing page first when paging is on.
	 */
	protected void doSort( int column )
	{
		iiicachedtablemodel   model = (iiicachedtablemodel)m_TableModel;
		int 						selRow = m_Table.getSelectedRow();
		Object 			Data = null;
		if ( selRow >= 0 && selRow < m_TableModel.getActualRowCount() )
		{
			Data = model.getDataAtRow( selRow );
		}
		// Clearing first makes valueChanged fire a SELECT with null data, so listeners drop a row
		// the sort is about to move.
		m_Table.clearSelection();
		model.sort( column );
		if( Data != null )
		{
			int 			cnt = model.getActualRowCount();
			int tableRow;
			for( int row = 0; row < cnt; row++ )
			{
				// Compared by identity, so only the exact object that was selected is found again.
				if( model.getDataAtRow( row ) == Data )
				{
					if( m_TableModel.isPagingEnabled() )
					{
						pagingPanel.setPage(model.getPageNumberForActualRow( row ));
					}
					tableRow = model.getRelativeRow( row );
					m_Table.setRowSelectionInterval( tableRow, tableRow );
					break;
				}
			}
		}
	}

	/**
	 * Mouse Listener Interface Methods
	 */
	public void mousePressed( java.awt.event.MouseEvent e )
	{

	}

	public void mouseReleased( java.awt.event.MouseEvent e )
	{

	}

	public void mouseClicked( java.awt.event.MouseEvent e )
	{
		// getModifiers must equal BUTTON1_MASK exactly, so a left click with any modifier held
		// does not sort or submit.
		if( e.getSource() == m_Table.getTableHeader() && e.getModifiers() == InputEvent.BUTTON1_MASK )
		{
			if ( AppContext.isWebSkin() && m_ignoreMouseClicked )
			{
				return;
			}
			int nViewColumn = m_Table.columnAtPoint( e.getPoint() );
			// columnAtPoint gives -1 when the click lies past the last column.
			if( nViewColumn < 0 )
				return;

			// Converts the view index to the model index so sorting stays right after the user
			// reorders columns.
			int nColumn = m_Table.getColumnModel().getColumn(nViewColumn).getModelIndex();
			doSort( nColumn );
		}
		if( e.getSource() == m_Table && e.getModifiers() == InputEvent.BUTTON1_MASK )
		{
			if( e.getClickCount() == 2 )
				submitSelection( m_Table.getSelectedRow() );
		}
	}


	public void mouseEntered( java.awt.event.MouseEvent e )
	{

	}

	public void mouseExited( java.awt.event.MouseEvent e )
	{

	}

	public void setIgnoreMouseClicked( boolean b )
	{
		m_ignoreMouseClicked = b;
	}

	public void valueChanged( ListSelectionEvent e )
	{
		// Waits for the selection to settle; a multi-row selection is reported as SELECT with null
		// data and never scrolls.
		if( e.getValueIsAdjusting() )
			return;

		int nCount = m_Table.getSelectedRowCount();
		if( nCount > 1 )
		{
			setSelection( -1 );
			return;
		}
		int nRow = m_Table.getSelectedRow();
		setSelection( nRow );

		if(nRow > -1 && m_bScrollOnListSelection)
			makeRowVisible(nRow);
	}

	/**
	 * Index of the first fully visible row: if the row at the top edge is cut off, the next one is
	 * returned; 0 when no row is at that point.
	 */
	private int getTopRow()
	{
		// get top row
		Rectangle view = m_Viewport.getViewRect();
		int top = m_Table.rowAtPoint( new Point( view.x, view.y ) );
		if( top < 0 )
		{
			return 0;
		}
		if( !view.contains( m_Table.getCellRect( top, 0, true ) ) )
		{
			return top + 1;
		}

		return top;
	}

	/**
	 * Index of the last fully visible row; when the bottom edge lies below the last row,
	 * rowAtPoint gives -1 and the last row index is returned.
	 */
	private int getBottomRow()
	{
		// get bottom row
		Rectangle view = m_Viewport.getViewRect();
		int bottom = m_Table.rowAtPoint( new Point( view.x, view.y + view.height ) );
		if( bottom < 0 )
		{
			return m_Table.getRowCount() - 1;
		}
		if( !view.contains( m_Table.getCellRect( bottom, 0, true ) ) )
		{
			return bottom - 1;
		}

		return bottom;
	}

	/**
	 * The fully visible rows: rows 3 to 12 give 10.
	 */
	private int getVisibleRows()
	{
		return getBottomRow() - getTopRow() + 1;
	}

	/**
	 * Takes an actual row; it scrolls only when the cell is not wholly inside the view, and the
	 * check is skipped while the viewport has no height yet.
	 */
	protected void makeRowVisible( int row )
	{
		if ( m_TableModel.isPagingEnabled() )
		{
			pagingPanel.setPage (m_TableModel.getPageNumberForActualRow( row ));
		}
		int tableRow = m_TableModel.getRelativeRow( row );
		Rectangle cell = m_Table.getCellRect( tableRow, 0, true );
		// The cell is moved into the viewport's view coordinates so it can be compared with
		// getViewRect.
		Point cellPoint = m_Viewport.toViewCoordinates( cell.getLocation() );
		cell.x = cellPoint.x;
		cell.y = cellPoint.y;
		Rectangle viewRect = m_Viewport.getViewRect();
		if( viewRect.height > 0 && !viewRect.contains( cell ) )
		{
			int visRows = getVisibleRows();
			// Puts the row at the bottom: tableRow 20 with 9 visible rows gives top row 12.
			int topRow = tableRow - (visRows-1);
			if( topRow < 0 )
			{
				// The target row sits within the first screenful, so the view just goes to the
				// top.
				m_Viewport.setViewPosition( new Point( 0, 0 ) );
			}
			else
			{
				cell = m_Table.getCellRect( topRow, 0, true );
				cellPoint = m_Viewport.toViewCoordinates( cell.getLocation() );
				m_Viewport.setViewPosition( cellPoint );
			}
		}
	}

	public void submitCurrentRow()
	{
		int nIndex = m_Table.getSelectedRow();
		if( nIndex < 0 )
		{
			return;
		}
		submitSelection( nIndex );
	}

	/**
	 * A disabled table ignores the request; otherwise the data object at nRow is sent with SUBMIT.
	 */
	public void submitSelection( int nRow )
	{
		if( !m_Table.isEnabled() ) return;
		Object Data = ((iiicachedtablemodel) m_TableModel).getDataAtRow( nRow );
		fireiiievent( Data, SUBMIT );
	}

	/**
	 * A negative row sends SELECT with null data, which tells listeners nothing is selected.
	 */
	public void setSelection(int nRow)
	{
		Object Data = null;
		if (nRow >= 0)
		{
			Data = ((iiicachedtablemodel) m_TableModel).getDataAtRow(nRow);
		}
		fireiiievent(Data, SELECT);
	}

	public void addiiieventlistener( iiieventlistener listener )
	{
		if( listener != null )
		{
			m_ListenerList.add( iiieventlistener.class, listener );
		}
	}

	public void removeiiieventlistener( iiieventlistener listener )
	{
		if( listener != null )
		{
			m_ListenerList.remove( iiieventlistener.class, listener );
		}
	}

	public void fireiiievent( Object Data, int code )
	{
		iiievent e = new iiievent( this, code, Data );
		Object[] listeners = m_ListenerList.getListenerList();
		// The list holds class and listener pairs, so it steps by two from the end, calling
		// listeners in reverse order of registration, all with the same event object.
		for( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if ( listeners[i] == iiieventlistener.class )
			{
				iiieventlistener al = (iiieventlistener) listeners[i + 1];
				al.processiiievent( e );
			}
		}
	}

	/**
	 * Splits the width in proportion to caption weights: width 600 with weights 1, 2 and 3 gives
	 * 100, 200 and 300. The cast drops fractions, and columns past the caption list keep their
	 * width.
	 */
	public void setColumnWidths( int width )
	{
		int 	total_weight = 0;
		int table_width = width;
		String[] vTagList = ((iiicachedtablemodel)m_TableModel).getOrderedCaptions();
		int 		i;
		for(i=0;i<vTagList.length;i++)
		{
			total_weight += ((iiicachedtablemodel)m_TableModel).getWeight(vTagList[i]);
		}

		TableColumnModel  m  = m_Table.getColumnModel();
		TableColumn		  aColumn = m.getColumn(0);
		for (i = 0; i < m.getColumnCount() && i < vTagList.length; i++)
		{
			aColumn   = m.getColumn(i);
			int nWidth = (int)((float)table_width*((iiicachedtablemodel)m_TableModel).getWeight(vTagList[i])/total_weight);
			aColumn.setPreferredWidth (nWidth);
			aColumn.setResizable ( true );
		}
		m_Table.sizeColumnsToFit( false );
	}

	public void selectNextRow()
	{
		int currentRow  = m_Table.getSelectedRow();
		// Wraps from the last row to row 0; with nothing selected, -1 becomes 0 and the first row
		// is chosen.
		currentRow++;
		if ( currentRow >= m_TableModel.getActualRowCount() )
		{
			currentRow = 0;
		}
		selectRow( currentRow );
	}

	public void selectPrevRow()
	{
		int currentRow = m_Table.getSelectedRow();
		// Stops at row 0 instead of wrapping; with nothing selected, -2 is raised to 0.
		if( --currentRow < 0 )
			currentRow = 0;
		selectRow ( currentRow );
	}

	public void selectRow ( int rowInModel )
	{
		selectCell( rowInModel, 0 );
	}
	
	public void selectCell ( int rowInModel, int nColumn )
	{
		if ( m_TableModel.isPagingEnabled() )
		{
			pagingPanel.setPage( m_TableModel.getPageNumberForActualRow( rowInModel ));
		}
		int newRow = m_TableModel.getRelativeRow( rowInModel );

		// Selects nothing when the current page shows no rows.
		if ( m_Table.getRowCount() != 0 )
		{
			m_Table.setRowSelectionInterval ( newRow, newRow );
			m_Table.setColumnSelectionInterval( nColumn, nColumn );
			makeRowVisible( rowInModel );
		}
	}

	public boolean allowNext()
	{
		boolean b = false;
		int nRow = m_Table.getSelectedRow();
		int nNumRow = m_TableModel.getActualRowCount();
		
		// With 10 rows, true for selected rows 0 to 8 and false with no selection or on row 9.
		if ( nRow >= 0 && nRow < ( nNumRow - 1 ) )
		{
			b = true;
		}
		return b;
	}

	public boolean allowPrevious()
	{
		boolean b = false;
		int nRow = m_Table.getSelectedRow();
		if (nRow > 0)
		{
			b = true;
		}
		return b;
	}
	
	/**
	 * Applies pending digits now instead of waiting for the timer.
	 */
	public void flushRowSelector() 
	{
		m_numericRowSelector.flush();
	}
	
	// Collects typed digits and, after a short pause, selects the row with that number
	private class NumericRowSelector extends KeyAdapter implements ActionListener 
	{
		private StringBuffer 		m_keyBuf = new StringBuffer();
		/**
		 * Single-shot timer restarted by each accepted digit, so the number is applied 500 ms
		 * after the last one.
		 */
		private Timer m_timer = new Timer( KEY_NUMBER_DELAY_IN_MILLIS, this );
		
		private NumericRowSelector() 
		{
			super();
			m_timer.stop();
			m_timer.setRepeats(false); 
		}
		
		public void keyTyped( KeyEvent e ) 
		{
			if ( acceptKey( e ) ) 
			{
				if ( m_timer.isRunning() )
				{
					m_timer.restart();
				}
				else
				{
					m_timer.start();
				}
				m_keyBuf.append( e.getKeyChar() );		
				// Consumed so the table's own key handling does not act on the digit.
				e.consume();
			}
		}
		
		private boolean acceptKey( KeyEvent e ) 
		{
			int keyCode = e.getKeyCode();
			if ( !Character.isDigit( e.getKeyChar() ) )
			{
				return false;
			}
			if ( keyCode == KeyEvent.VK_DOWN	||
				 keyCode == KeyEvent.VK_UP		||
				 keyCode == KeyEvent.VK_RIGHT	||
				 keyCode == KeyEvent.VK_LEFT ) 
			{
				return false;
			}
			// if a modifier is down, we won't accept as it is probably a shortcut
			if ( e.isControlDown() || e.isMetaDown()  || e.isShiftDown()  || e.isAltDown() ) 
			{
				return false;
			}
			
			return true;
		}
		
		public void actionPerformed( ActionEvent e ) 
		{
			if ( e.getSource() == m_timer ) 
			{
				flush();
			}
		}
		
		private void flush() 
		{
			m_timer.stop();
			if ( m_keyBuf.length() == 0 ) 
			{
				return;
			}
			
			int row = -1;
			// select row
			try 
			{
				// Typed numbers are one-based: "1" then "2" gives 12 and row 11. Too many digits
				// make parseInt throw, leaving row at -1 so nothing is selected.
				row = Integer.parseInt( m_keyBuf.toString() ) - 1;
			} 
			catch ( NumberFormatException ignore ) {}
			
			if ( row >= 0 ) 
			{
				int tableRow = m_TableModel.getRelativeRow( row );
				if ( pagingPanel != null ) 
				{
					pagingPanel.setPage( m_TableModel.getPageNumberForActualRow( row ) );
				}
				// A row outside the current page's range is not selected; focus just returns to
				// the table.
				if ( tableRow >= 0 && tableRow < m_Table.getRowCount() ) 
				{
					m_Table.clearSelection();
					m_Table.setRowSelectionInterval( tableRow, tableRow );
					makeRowVisible( row );
				}
				else 
				{
					AppContext.requestFocusForComponent( m_Table );
				}
			}
			
			// Reached on every non-empty flush, so a failed number never mixes into the next one.
			m_keyBuf.setLength( 0 );
		}
	}
}

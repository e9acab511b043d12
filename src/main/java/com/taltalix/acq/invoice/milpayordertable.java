/*
 * Shows invoice pay order lines with one shared renderer for every column class and editors chosen
 * per column class, fixed column order and widths, and single-row selection. When the JTable cell
 * editor stops or cancels an edit, the table passes it on to its own CellEditorListeners as a
 * specialchangeevent. That event carries the edited row and column and whether a traversal key
 * ended the edit. When focus arrives with no edit running and only an empty first line, editing
 * starts at the first editable cell.
 */
package com.taltalix.acq.invoice;

import com.taltalix.amountdata;
import com.taltalix.currency;
import com.taltalix.editable;
import com.taltalix.milprintable;
import com.taltalix.specialchangeevent;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class milpayordertable extends editable
        implements FocusListener, milprintable {

    private milpayordercellrenderer m_renderer;
    private milpayordercelleditor   m_editor;
    private milpayordertablemodel   m_mpotm = null;
    
	public milpayordertable( milpayordertablemodel milpayOrderTableM ) {
		super( milpayOrderTableM );
        m_mpotm = milpayOrderTableM;

		setEditOnTraverse( false );
		// The header is not focus traversable, so Tab never stops on it.
		setTableHeader( new JTableHeader(columnModel) {
			public boolean isFocusTraversable() {
				return false;
			}
		} );

		setRowHeight( 22 );
		setSelectionMode( DefaultListSelectionModel.SINGLE_SELECTION );
		setTableCellRenderer();
		initTableCellEditors();
		freezeColumnsWidthsAndOrder( true );
		addFocusListener( this );
		setAutoWrap( false );
	}

	public boolean syncCheckBoxSelection()
	{
		return false;
	}

	/**
	 * Each preferred width is width times the model's weight for that column; for example, a width
	 * of 800 and a weight of 0.25 give 200 pixels. The loop stops at the smaller of the view and
	 * model column counts.
	 */
	public void setColumnWidths( float width ) {
		int total_weight = 0;
		milpayordertablemodel model = (milpayordertablemodel) dataModel;
		TableColumnModel m = getColumnModel();
		TableColumn aColumn = m.getColumn(0);

		for (int i = 0; i < m.getColumnCount() && i < model.getColumnCount(); i++) {
			aColumn = m.getColumn(i);
			int nWidth = (int) (width * model.getColumnWeight(i)); 
			aColumn.setPreferredWidth(nWidth);
			aColumn.setResizable(false);
		}
		sizeColumnsToFit(-1);
	}

	private void freezeColumnsWidthsAndOrder(boolean bvalue) {
		if (bvalue) {
			JTableHeader tableheader = getTableHeader();

			tableheader.setReorderingAllowed(false);
			tableheader.setResizingAllowed(false);
		}
	}

	/**
	 * The renderer is registered once per column class, and the same instance handles all of them.
	 */
	private void setTableCellRenderer() {
		m_renderer = new milpayordercellrenderer();
		for (int i = 0; i < getColumnCount(); i++)
			super.setDefaultRenderer(getColumnClass(i), m_renderer);
	}

	/**
	 * Editors are keyed by column class, so when several columns share a class, the
	 * highest-indexed of them sets the editor that all of them use.
	 */
	public void initTableCellEditors() {
		int nNoteColumn = m_mpotm.getNotesColumn();
		int nMaxNoteLength = m_mpotm.getMaxNoteLength();
		
		m_editor      = new milpayordercelleditor();
		milpayordercelleditor notefieldcelleditor = new milpayordercelleditor( nMaxNoteLength );

		for (int i = 0; i < getColumnCount(); i++) {
			Class columnClass = getColumnClass(i);

			if (columnClass == String.class || 
			    columnClass == Boolean.class || 
				columnClass == amountdata.class || 
				columnClass == Calendar.class) {

				if (i == nNoteColumn)
					super.setDefaultEditor(columnClass, notefieldcelleditor);
				else
					super.setDefaultEditor(columnClass, m_editor);
			}
		}
	}

	public void refresh() {
		((AbstractTableModel)getModel()).fireTableDataChanged();
	}

	/**
	 * Only m_editor receives the currency; the notes editor is not updated.
	 */
	public void setCurrency(currency c) 
	{
		m_editor.setCurrency(c);
	}

	public void addCellEditorListener( CellEditorListener listener) 
	{
	    listenerList.add(CellEditorListener.class, listener);
	}
	public void removeCellEditorListener( CellEditorListener listener) 
	{
	    listenerList.remove(CellEditorListener.class, listener);
	}
        
	/**
	 * listenerList stores class-and-listener pairs, so the loop steps by two from the end and
	 * calls the most recently added listener first.
	 */
	protected void fireEditingCanceledEvent(ChangeEvent evt){
	    Object[] listeners = listenerList.getListenerList();

	      for (int i = listeners.length-2; i>=0; i-=2)
		{
		  if ( listeners[i] == CellEditorListener.class )
                    {
		      ((CellEditorListener)listeners[i+1]).editingCanceled(evt);
		    }	
		}
	}
        
	protected void fireEditingStoppedEvent(ChangeEvent evt){

	    Object[] listeners = listenerList.getListenerList();

	    for (int i = listeners.length-2; i>=0; i-=2)
		{
		  if ( listeners[i] == CellEditorListener.class )
		   {
		     ((CellEditorListener)listeners[i+1]).editingStopped(evt);
		   }	
		}
	}
	
	/*
	*  be SURE to send the row you're ON, not the next row
	*/ 
	public void editNextEditable( int nRow, int nColumn ) 
	{
		// Searches row by row for the first editable cell after (nRow, nColumn), starting every
		// row after the first at column 0. For example, with 3 columns, a call with (2, 2) checks
		// row 3 from column 0 onward. If nothing editable is found, no edit starts, and the search
		// never wraps back to row 0.
		int numColumns = getColumnCount();
		int numRows = getRowCount();
		int startingColumn = 0;
		TableModel TModel = getModel();

		// A negative column starts the search at column 0 of nRow itself rather than the column
		// after it.
		if( nRow < 0 ) nRow = 0;
		if( nColumn < 0 ) 
		{
			nColumn = 0;
			startingColumn = 0;
		}
		else
		{
			startingColumn = nColumn + 1;
		}
	
		for(int i = nRow; i < numRows; i++) 
		{
			for (int j = startingColumn; j < numColumns; j++) 
			{
				if( TModel.isCellEditable( i, j ) ) 
				{
					editCellAt(i,j);
					return;
				}
			}
			startingColumn = 0;
		}
	}

	// milprintable method implementation
	public void addPrintData( List printData ) 
	{ 
	    if( m_mpotm == null )
    		return;
		m_mpotm.addPrintData( printData ); 
	}


	/**
	 * <b>Invoked when editing is stopped. </b>
	 */
	public void editingStopped(ChangeEvent evt)
	{
		// The row and column are saved before super.editingStopped, because ending the edit resets
		// editingRow and editingColumn to -1.
		int nRow    = editingRow;
		int nColumn = editingColumn;
		Object source = evt.getSource();
	    super.editingStopped( evt );
		// A traversal action named by the editor's event is passed on; any other stop is reported
		// as "no traverse".
		if( evt instanceof specialchangeevent  )
		{
			// recognize which key it was
			fireEditingStoppedEvent( new specialchangeevent( this, ((specialchangeevent)evt).getAction(), nRow, nColumn)  );
		}
		else
		{
			fireEditingStoppedEvent( new specialchangeevent( this, "no traverse", nRow, nColumn)  );
		}
	}	
	public void editingCanceled(ChangeEvent evt) 
	{
		int nRow    = editingRow;
		int nColumn = editingColumn;
		super.editingCanceled( evt );
		fireEditingCanceledEvent( new specialchangeevent(this, "no traverse", nRow, nColumn)  );
	}

	public void focusLost(FocusEvent e)
	{
	}
	public void focusGained(FocusEvent e)
	{
		if (editingRow<0 && editingColumn < 0 
		        && ((milpayordertablemodel)dataModel).getNumFilledLines() <= 1 ) {
            InvoiceLine data = ((milpayordertablemodel)dataModel).getLineItem( 0 );
		    if( data != null && data.isEmpty() == true )
		    {
		        editNextEditable( -1, -1 );
	      	}
		}
	}

}

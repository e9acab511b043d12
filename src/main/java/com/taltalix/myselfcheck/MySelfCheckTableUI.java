package com.taltalix.myselfcheck;

import com.taltalix.BasicTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/*
 * This is necessary additional flavor of BasicTableUI. This allows us to change
 * the meaning of the selection of a checkbox cell. We want to treat it as a
 * single click, that is, single-click "on" for that item.
 */

public class MySelfCheckTableUI extends BasicTableUI
{
	/**
	 * This field hides BasicTableUI's own table field. It holds the component as a BasicTable for
	 * the methods below.
	 */
	protected BasicTable table;

	protected ListSelectionListener selectionListener;

	public static ComponentUI createUI( JComponent c )
	{
		return new MySelfCheckTableUI();
	}

	/**
	 * This method installs this UI in the specified component, then calls the
	 * installUI() method of the superclass, and finally disables row height
	 * resizing.
	 */
	@Override
	public void installUI( JComponent comp )
	{
		// The field is assigned before super.installUI because that call runs installListeners,
		// which reads table.
		table = ( BasicTable ) comp;
		super.installUI( comp );

		// store a global Class object
		try
		{
			// This gives the same object as Boolean.class. getCheckboxColumn compares against it
			// by identity.
			booleanClass = Class.forName( "java.lang.Boolean" );
		}
		catch ( ClassNotFoundException e )
		{
		}

		table.setRowHeightResizable( false );
	}

	/**
	 * This method removes from the table everything added by installUI().
	 */
	@Override
	public void uninstallUI( JComponent comp )
	{
		super.uninstallUI( comp );
		table = null;
	}

	private boolean syncCheckBoxSelection()
	{
		if ( table instanceof BasicTable )
		{
			return table.syncCheckBoxSelection();
		}
		else
		{
			return true; // default
		}
	}

	/**
	 * This returns the index of the first column whose class is Boolean, or -1 when there is none.
	 */
	private int getCheckboxColumn()
	{
		TableModel m = table.getModel();
		int nColumnCount = table.getColumnCount();
		int cboxCol = -1;
		for ( int i = 0; i < nColumnCount; i++ )
		{
			if ( m.getColumnClass( i ) == booleanClass )
			{
				cboxCol = i;
				break;
			}
		}
		return cboxCol;
	}

	// adds a listener to handle selections of the checkbox column.
	@Override
	protected void installListeners()
	{
		super.installListeners();
		selectionListener = createCheckboxSelectionListener();
		table.getSelectionModel().addListSelectionListener( selectionListener );
	}

	@Override
	protected void uninstallListeners()
	{
		super.uninstallListeners();
		table.getSelectionModel().removeListSelectionListener( selectionListener );
		selectionListener = null;
	}

	public class CheckboxSelectionListener implements ListSelectionListener
	{
		public void valueChanged( ListSelectionEvent e )
		{
			// if e.getValueIsAdjusting() we don't care.
			// e.getFirstIndex - e.getLastIndex() will be the minimal
			// range of rows changed
			if ( e.getValueIsAdjusting() ) return;

			ListSelectionModel lsm = table.getSelectionModel();

			// look to see whether the checkbox column image should be
			// updated.
			if ( syncCheckBoxSelection() )
			{
				int checkboxCol = getCheckboxColumn();
				if ( checkboxCol < 0 || table.getRowCount() == 0 )
				{
					// no checkboxes column, or table is empty, ignore
					return;
				}

				TableModel model = table.getModel();
				// go through interval and updateCheckboxSelection
				int first = e.getFirstIndex();
				// the range may be larger than the row count
				int last = Math.min( e.getLastIndex(), model.getRowCount() - 1 );

				for ( int row = first; row <= last; row++ )
				{
					// The checkbox cell mirrors the row's selection state.
					model.setValueAt(
							new Boolean( lsm.isSelectedIndex( row ) ),
							row, checkboxCol );
				}
			}

		}
	}

	static Class booleanClass;

	/**
	 * Overrides superclass method to create a different mouse listener.
	 * 
	 * @see MouseInputHandler
	 */
	@Override
	protected MouseInputListener createMouseInputListener()
	{
		return new CustomMouseInputHandler( this );
	}

	protected ListSelectionListener createCheckboxSelectionListener()
	{
		return new CheckboxSelectionListener();
	}

	/*
	 * Toggles the selection of the given index in the given model.
	 */
	protected static void updateSelectionModel( ListSelectionModel sm, int index )
	{
		if ( sm.isSelectedIndex( index ) )
		{
			sm.removeSelectionInterval( index, index );
		}
		else
		{
			sm.addSelectionInterval( index, index );
		}
	}

	protected static void updateSelection( JTable table, int rowIndex,
			int colIndex )
	{
		// scroll into view, if necessary
		Rectangle r = table.getCellRect( rowIndex, colIndex, false );
		if ( r != null )
		{
			table.scrollRectToVisible( r );
		}

		// update the selection model
		ListSelectionModel rsm = table.getSelectionModel();
		ListSelectionModel csm = table.getColumnModel().getSelectionModel();

		table.getModel();

		// check whether sync is necessary
		boolean bSynchCheckBox = true;
		if ( table instanceof BasicTable &&
				!( ( BasicTable ) table ).syncCheckBoxSelection() )
		{
			bSynchCheckBox = false;
		}

		// Both the column and the row selection are toggled for the clicked cell.
		updateSelectionModel( csm, colIndex );
		updateSelectionModel( rsm, rowIndex );
	}

	public static class CustomMouseInputHandler extends MouseInputAdapter
	{
		// Component that we're going to send events to.
		private Component dispatchComponent;

		private final MySelfCheckTableUI tableUI;

		public CustomMouseInputHandler( MySelfCheckTableUI tableUI )
		{
			super();
			this.tableUI = tableUI;
		}

		/*
		 * Finds the deepest component of the table's editor under the
		 * event's point.
		 */
		private void setDispatchComponent( MouseEvent e )
		{
			Component editorComponent = tableUI.table.getEditorComponent();
			Point p = e.getPoint();
			Point p2 = SwingUtilities.convertPoint( tableUI.table, p, editorComponent );
			dispatchComponent = SwingUtilities.getDeepestComponentAt( editorComponent, p2.x, p2.y );
		}

		private boolean repostEvent( MouseEvent e )
		{
			if ( ( dispatchComponent == null ) || ( !dispatchComponent.isShowing() ) )
			{
				return false;
			}
			MouseEvent e2 = SwingUtilities.convertMouseEvent( tableUI.table, e, dispatchComponent );
			dispatchComponent.dispatchEvent( e2 );
			return true;
		}

		private void setValueIsAdjusting( boolean flag )
		{
			tableUI.table.getSelectionModel().setValueIsAdjusting( flag );
			tableUI.table.getColumnModel().getSelectionModel().setValueIsAdjusting( flag );
		}

		@Override
		public void mousePressed( MouseEvent e )
		{
			// A disabled table ignores presses, and the matching release is ignored as well.
			if ( !tableUI.table.isEnabled() ) return;

			Point p = e.getPoint();
			int row = tableUI.table.rowAtPoint( p );
			int column = tableUI.table.columnAtPoint( p );

			// Ignore presses outside the table's cells.
			if ( ( column == -1 ) || ( row == -1 ) ) return;

			tableUI.table.requestFocus();

			CellEditor editor = tableUI.table.getCellEditor();
			if ( editor == null || editor.shouldSelectCell( e ) )
			{
				// Adjusting stays true until mouseReleased clears it. That release sends the
				// single final selection event.
				setValueIsAdjusting( true );
				MySelfCheckTableUI.updateSelection( tableUI.table, row, column );
			}
		}

		@Override
		public void mouseReleased( MouseEvent e )
		{
			if ( !tableUI.table.isEnabled() ) return;

			repostEvent( e );
			dispatchComponent = null;
			setValueIsAdjusting( false );
		}
	}

}

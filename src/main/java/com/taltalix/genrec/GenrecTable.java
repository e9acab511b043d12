/*
 * Builds the Swing columns for a genrec table from a BasicTableModel, skipping hidden model
 * columns, and installs two shared renderers on them. The constructor stores the model and
 * genrecdata before calling the column build, which reads widths from the data's index vector and
 * index table. The header renderer centres each header and marks the model's sorted column with an
 * ascending or descending icon. The cell renderer sets colours, focus border, tooltips and
 * alignment.
 */
package com.taltalix.genrec;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.genrecdata;

import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class GenrecTable extends BasicTable
{
	private BasicTableModel m_basicModel;
	private genrecdata m_data;

	public GenrecTable( BasicTableModel dm, genrecdata data )
	{
		super( dm );

		m_basicModel = dm;
		m_data = data;

		createDefaultColumnsFromModel();

   }

	/**
	 * Creates the table columns from the model.
	 */
	public void createDefaultColumnsFromModel()
	{
		// Returns early while the model field is unset, so a build only proceeds once the
		// constructor has assigned both the model and the data.
		if ( m_basicModel == null )
		{
			return;
		}

		TableColumnModel cm = getColumnModel();

		// Remove any current columns
		cm.removeColumnModelListener( this );

		while ( cm.getColumnCount() > 0 )
		{
			cm.removeColumn( cm.getColumn( 0 ) );
		}

		// Create new columns from the data model info
		TableColumn col;
		SortHeaderRenderer headerRenderer = new SortHeaderRenderer();

		CellRenderer cr = new CellRenderer() ;
		List indexName = m_data.getIndexVector();
		int width = 100;
		Map indexTable = m_data.getIndexTable();
		String sWidth = null;
		int cnt = m_basicModel.getColumnCount();
		for ( int i = 0; i < cnt; i++ )
		{
			if ( !m_basicModel.isColumnHidden( i ) )
			{
				col = new TableColumn( i );

				// Model column 0 gets a narrow fixed size and the header renderer, but keeps the
				// table's default cell renderer.
				if ( i == 0 )
				{
					col.setPreferredWidth( 60 );
					col.setMaxWidth( 100 );
					col.setHeaderRenderer( headerRenderer );
				}
				else
				{
					money m = new money();
					// Money-class columns get a 200-pixel cap; the preferred width is set again
					// below, so only that maximum outlasts this branch.
					if ( m_basicModel.getColumnClass( i ) == m.getClass() )
					{
						col.setPreferredWidth( 200);
						col.setMaxWidth(200);
					}
					width = 100;
					// Index vector entry i - 1 describes model column i, because column 0 has no
					// entry; columns past the vector's end keep the width 100.
					if (i - 1 < indexName.size())
					{
						String index = (String)indexName.get( i - 1);

						// An index of the form "n:" carries a width in the index table
						sWidth = null;
						// For example an entry "3:" is looked up as "3:" in the index table and
						// its text parsed as the width; a missing or non-numeric value makes
						// parseInt throw NumberFormatException.
						if ( index.indexOf( ":" ) > -1 )  {
							sWidth = (String)indexTable.get( index );
							width = Integer.parseInt( sWidth );
						}
					}
					col.setPreferredWidth( width );
					col.setHeaderRenderer( headerRenderer );
					col.setCellRenderer( cr );
				}
				addColumn( col );
			}
		}

		cm.addColumnModelListener( this );
	}

	/*************************************************************************
	 * A renderer for the Table's header cells.
	 ************************************************************************/
	private static class SortHeaderRenderer extends SierraDefaultTableCellRenderer
	{
		private SortHeaderRenderer()
		{
			setHorizontalAlignment( SwingConstants.CENTER );
			setVerticalTextPosition( SwingConstants.CENTER );

			if ( computil.getDefaultComponentOrientation().isLeftToRight() )
			{
				setHorizontalTextPosition( SwingConstants.LEFT );
			}
			else
			{
				setHorizontalTextPosition( SwingConstants.RIGHT );
			}

			computil.installHeaderCellBorder( this );
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column )
		{
			if ( table != null )
			{
				JTableHeader header = table.getTableHeader();

				if ( header != null )
				{
					setForeground( header.getForeground() );
					setBackground( header.getBackground() );

					// Use a smaller header font when there are more than
					// five columns.

					if ( table.getColumnCount() > 5 )
					{
						Font f = new Font( header.getFont().getName(),
										header.getFont().getStyle(),
										header.getFont().getSize() - 2 );
						setFont( f );
					}
				}

				Icon icon = null;
				TableModel tm = table.getModel();

				if ( tm instanceof BasicTableModel )
				{
					BasicTableModel fcm = ( BasicTableModel )tm;

					// The view column is converted to a model index so the icon follows the sorted
					// column even after columns are reordered.
					if ( fcm.getSortedColumn() ==
						table.convertColumnIndexToModel( column ) )
					{
						icon = fcm.isSortAscending() ?
							BasicTableModel.ascendIcon :
							BasicTableModel.descendIcon;
					}
				}

				// Passing null clears an icon left over from another column, since one renderer
				// instance paints every header.
				setIcon( icon );
			}

			setValue( value );
			return( this );
		}
	}


   private class CellRenderer extends SierraDefaultTableCellRenderer
	{
		private CellRenderer()
		{
			setHorizontalAlignment( SwingConstants.RIGHT );
		}

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column )
		{
			if ( isSelected )
			{
				setForeground( table.getSelectionForeground() );
				setBackground( table.getSelectionBackground() );
			}
			else
			{
				setForeground( table.getForeground() );
				setBackground( table.getBackground() );
			}

			setFont( table.getFont() );

			//
			// Tooltip showing the whole value
			//
			setToolTipText( null );
			// The tooltip is cleared first and set only for String and Integer values inside a
			// BasicTable, so other values never keep a tooltip from an earlier cell.
			if (table instanceof BasicTable)
            {
                if (value instanceof String)
                {
                    ((BasicTable) table).setJToolTip(true);
                    setToolTipText( (String)value );
                }
                else if(value instanceof Integer)
                {
                    ((BasicTable) table).setJToolTip(true);
                    setToolTipText(value.toString());
                }
            }

			if ( hasFocus )
			{
				setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );

				// Editable focused cells take the look-and-feel focus colours, overriding the
				// selection colours set above.
				if ( table.isCellEditable( row, column ) )
				{
					setForeground(
						UIManager.getColor("Table.focusCellForeground") );
					setBackground(
						UIManager.getColor("Table.focusCellBackground") );
				}
			}
			else
			{
				setBorder(
					BorderFactory.createEmptyBorder( 1, 1, 1, 1 ) );
			}


			// Alignment is set on every call, overriding the constructor's right alignment: money
			// text, padded with three spaces, goes to the trailing edge, everything else to the
			// leading edge.
			if ( value instanceof money )
			{
				// Pad money values with trailing spaces

				StringBuffer buf = new StringBuffer(value.toString());
				buf.append("   ");
				setValue( buf.toString() );
				if ( computil.getDefaultComponentOrientation().isLeftToRight() )
				{
					setHorizontalAlignment( SwingConstants.RIGHT );
				}
				else
				{
					setHorizontalAlignment( SwingConstants.LEFT );
				}
			}
			else
			{
				setValue( value );
				if ( computil.getDefaultComponentOrientation().isLeftToRight() )
				{
					setHorizontalAlignment( SwingConstants.LEFT );

				}
				else
				{
					setHorizontalAlignment( SwingConstants.RIGHT );
				}
			}

			return( this );
		}
	}
}

/*
 * Draws money cells with one reused amountfield, restyled on each call for selection and focus,
 * and hands every other value to the table's default renderer for that value's class.
 */
package com.taltalix;

import com.taltalix.connect.money;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class hiertablecellrenderer implements TableCellRenderer {
	/**
	 * One field serves every money cell, so each call resets its text, editability, background and
	 * border, or the last cell's state would show through.
	 */
	private amountfield m_Field;
    
    hiertablecellrenderer()
    {
        m_Field = new amountfield();
        m_Field.setBorder( BorderFactory.createEmptyBorder(0,0,0,0) );
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

		if ( value instanceof money )
		{
        	m_Field.setText( value.toString() );
        	m_Field.setEditable( table.isCellEditable( row, column ));
		    if ( isSelected) 
			{
				m_Field.setBackground( table.getSelectionBackground() );
				if ( hasFocus )
				{		
					m_Field.setBorder(  UIManager.getBorder("Table.focusCellHighlightBorder") ) ;
				}
				else
					m_Field.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0));
			} 
			else 
			{
				// A null background makes the field take its parent's background.
				m_Field.setBackground( null );
				m_Field.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0));
			}
        	return m_Field;
		}
		else
		{
			Object o = value;
			// empty cells fall back to the generic renderer
			Class cellClass = ( o == null ) ? Object.class : o.getClass();
			// The renderer is looked up by the value's runtime class, so an Integer cell gets the
			// table's Integer renderer.
			return table.getDefaultRenderer( cellClass ).
				getTableCellRendererComponent( table, o, isSelected, hasFocus, row, column );
		}
    }
}

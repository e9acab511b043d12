/*
 * Paints every cell of the pay order table as a label, handing Boolean values to an inner check
 * box renderer. Colors depend on selection, focus and whether the cell is editable. Amounts align
 * to the trailing side and other text to the leading side, following the default component
 * orientation read once when the class loads. A single instance is reused for every cell, so each
 * call resets the colors, border, tooltip and alignment it uses.
 */
package com.taltalix.acq.invoice;

import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJLabel;
import com.taltalix.amountdata;
import com.taltalix.computil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class milpayordercellrenderer extends SierraJLabel implements TableCellRenderer
{
	protected static Border noFocusBorder = new EmptyBorder( 1, 1, 1, 1 );
	private CheckBoxRenderer booleanRenderer;
	/**
	 * Set once in the static block below, so a later change to the default orientation does not
	 * affect alignment.
	 */
	private static boolean ltr=true;

	static
	{
		if (computil.getDefaultComponentOrientation().isLeftToRight())
		{
			ltr = true;
		}
		else
		{
			ltr = false;
		}
	}

	/**
	 * Uses selection colors when selected and table colors otherwise; a null value is shown
	 * unchecked.
	 */
	private class CheckBoxRenderer extends SierraJCheckBox implements TableCellRenderer
	{

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			setSelected((value != null && ((Boolean) value).booleanValue()));
			return this;
		}
	}

	public milpayordercellrenderer()
	{
		super();
		booleanRenderer = new CheckBoxRenderer();
		booleanRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque( false );
	}

	public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		milpayordertablemodel tableModel = (milpayordertablemodel) table.getModel();

		if (value instanceof Boolean)
		{
			return booleanRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		// A selected editable cell gets a null background and the look and feel's cell foreground,
		// while a selected cell that is not editable gets the table's selection colors. Unselected
		// cells are white when editable and light gray when not.
		if (isSelected)
		{
			if(table.isCellEditable(row,column))
			{
				setBackground(null);
				super.setForeground(UIManager.getColor("Table.CellForeground"));
			}
			else
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
		}
		else
		{
			setForeground(table.getForeground());
			if(table.isCellEditable(row,column))
			{
  				setBackground(Color.white);
			}
			else if(table.isCellEditable(row,column) == false)
			{
				setBackground(Color.lightGray);
			}
			
		}

		// Focus adds the highlight border, and on an editable cell it also replaces the colors set
		// above with the focus colors.
		if (hasFocus)
		{
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			if(table.isCellEditable(row,column))
			{
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
			super.setBackground(UIManager.getColor("Table.focusCellBackground"));
		}
		}
		else
		{
			setBorder(noFocusBorder);
		}

		String sValue = "";

		if( value instanceof amountdata )
		{
			sValue = ((amountdata)value).toString();
			setToolTipText( null );
			if (ltr)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
			{
				setHorizontalAlignment(SwingConstants.LEFT);
			}
		}
		else
		{
			sValue = (value == null) ?  "" : value.toString();
			// The title and notes columns show their full text as a tooltip; every other cell
			// clears the tooltip, because the label is shared.
			if( tableModel.getTitleColumn() == column  || tableModel.getNotesColumn() == column)
			{
				setToolTipText( sValue );
			}
			else
				setToolTipText( null );
			if (ltr)
			{
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			else
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		}

		setText( sValue );
		Color back = getBackground();
		// The label paints its own background only when that background differs from an opaque
		// table's. For example, a white editable cell in an opaque white table stays transparent.
		boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
        //only set opaque if it needs to paint background
		setOpaque(!colorMatch);
		return this;
	}
	
	/**
	 * Clearing both colors after a look-and-feel change lets the next render call set them fresh.
	 */
	public void updateUI()
	{
		super.updateUI();
		setForeground(null);
		setBackground(null);
	}
   
}

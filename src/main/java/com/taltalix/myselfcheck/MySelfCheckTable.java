/*
 * Swing table for the self-check screen that uses colours from user preferences, a large bold
 * font, no grid, no selection and a header whose columns cannot be reordered. The constructor
 * applies these settings. The overridden setForeground and setBackground keep the header's colours
 * the same as the table's. The inner Renderer draws every cell as a plain label in the table's
 * font and foreground colour.
 */
package com.taltalix.myselfcheck;

import com.taltalix.miltable;
import com.taltalix.miltablemodel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MySelfCheckTable extends miltable
{
	/**
	*	Properties object containing userspecific settings
	*/
	private MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance();
	/**
	*	Font Size
	*/
	private static final int FONT_SIZE = 24;

	/**
	 * Registers the UI class under the ID returned by getUIClassID before any instance exists,
	 * since the JTable constructor installs its UI through that ID.
	 */
	static 
	{
		UIManager.put( "MySelfChecksTableUI", "com.taltalix.myselfcheck.MySelfCheckTableUI" );
	}

	/**
	* 	Create a new MySelfCheckTable object with the given model
	*/
	public MySelfCheckTable( miltablemodel model )
	{
		super( model );

		// Each preference is one RGB component; Color throws IllegalArgumentException if any is
		// outside 0 to 255.
		Color foregroundColor = new Color( preferences.getInt( "FOREGROUNDCOLOR_RED" ),
											preferences.getInt( "FOREGROUNDCOLOR_GREEN" ),
											preferences.getInt( "FOREGROUNDCOLOR_BLUE" ) );

		Color backgroundColor = new Color( preferences.getInt( "BACKGROUNDCOLOR_RED" ),
											preferences.getInt( "BACKGROUNDCOLOR_GREEN" ),
											preferences.getInt( "BACKGROUNDCOLOR_BLUE" ) );

		Font tableFont = new Font( "", Font.BOLD, FONT_SIZE );

		setForeground( foregroundColor );
		setBackground( backgroundColor );
		setFont( tableFont );

		getTableHeader().setFont( tableFont );

		setIntercellSpacing( new Dimension( 0, 5 ) );
		// The spacing set just above makes the row margin 5, so each row is the font's line height
		// plus 5; for example, a 29-pixel font height gives 34-pixel rows.
		setRowHeight( getToolkit().getFontMetrics( getFont() ).getHeight() + getRowMargin() );
		setShowGrid( false );
		setRowSelectionAllowed( false );
		setColumnSelectionAllowed( false );
		setDefaultRenderer( Object.class, new Renderer() );

		getTableHeader().setReorderingAllowed( false );
	}

	public String getUIClassID()
	{
		return( "MySelfChecksTableUI" );
	}

	public void setForeground( Color color )
	{
		super.setForeground( color );
		getTableHeader().setForeground( color );
	}

	public void setBackground( Color color )
	{
		super.setBackground( color );
		getTableHeader().setBackground( color );
	}

	private class Renderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			// A new label is built for each call and is non-opaque by default, so the table's
			// background shows through; isSelected and hasFocus are ignored because selection is
			// turned off.
			JLabel c = new JLabel( value.toString() );
			c.setFont( table.getFont() );
			c.setForeground( MySelfCheckTable.this.getForeground() );
			return c;
		}
	}
}

/*
 * Displays the transfer log in two-line rows, with a renderer chosen per column. The constructor
 * sets the row height from the look and feel's label font. getCellRenderer sends the previous-item
 * and transfer-to columns, whose values put a location and an item on separate lines, to a
 * multi-line renderer. Every other column goes to a top-aligned string renderer.
 */
package com.taltalix.circ.transpage;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.computil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TransPageLogTable extends BasicTable
{
    // Table Cell Renderers
    NumberRenderer					m_NumberRenderer		= new NumberRenderer();
    CheckBoxTableCellRenderer		m_CheckBoxRenderer;
    TransPageCellRenderer			m_TransPageCellRenderer = new TransPageCellRenderer();
    StringCellRenderer				m_StringCellRenderer = new StringCellRenderer();


    public TransPageLogTable( TableModel newModel )
    {
        super( newModel );

        // row height is two lines of the label font
        Font font = UIManager.getLookAndFeel().getDefaults().getFont("Label.font");
        FontMetrics fm =
            java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);

        // Twice the font's maximum line height, so two lines fit; with a max ascent of 13 and a
        // max descent of 4, a row is 34 pixels.
        int height = (fm.getMaxAscent() + fm.getMaxDescent()) * 2;
        setRowHeight(height);

    }
//////////////////////////////////////////////////////////////////////
// Overrides for BasicTable
//////////////////////////////////////////////////////////////////////
    public TableCellRenderer getCellRenderer( int row, int column )
    {
        // Compares the column argument with the model's column constants, so the multi-line
        // columns are picked by their index numbers 1 and 3.
        if (column == TransPageLogTableModel.PREVIOUS_ITEM ||
            column == TransPageLogTableModel.TRANSFER_ITEM)
            return m_TransPageCellRenderer;
        else
            return m_StringCellRenderer;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner class StringCellRenderer
    ///////////////////////////////////////////////////////////////////////////
    private class StringCellRenderer
        extends SierraDefaultTableCellRenderer
    {
        public StringCellRenderer()
        {
            super();
        }

        public synchronized Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            // Top alignment keeps single-line values level with the first line of the two-line
            // cells beside them.
            setVerticalAlignment(SwingConstants.TOP);
            return super.getTableCellRendererComponent(table, value,
                                   isSelected, hasFocus, row, column);
        }
    }    
    ///////////////////////////////////////////////////////////////////////////
    // Inner class TransPageCellRenderer
    ///////////////////////////////////////////////////////////////////////////
    private class TransPageCellRenderer
	    extends SierraDefaultTableCellRenderer
	{
		private JTextArea m_Box;

		public TransPageCellRenderer()
		{
			super();

			computil.installHeaderCellBorder(this);

			// One text area is reused for every cell outside the web skin. It is given three rows
			// and a preferred height three times its first preferred height.
			m_Box = new JTextArea();
			m_Box.setMinimumSize(new Dimension(10, 10));
			m_Box.setSize       (new Dimension(10, 10));
			m_Box.setRows(3);
			m_Box.setEnabled(true);
			Dimension oldD = m_Box.getPreferredSize();
			m_Box.setPreferredSize(new Dimension(oldD.width, oldD.height * 3));
		}

		public synchronized Component getTableCellRendererComponent( JTable table, Object value,
															boolean isSelected, boolean hasFocus,
															int row, int column )
		{
			JComponent rComponent = null;
			// in the web skin, multi-line values are rendered as an HTML JLabel
			if( AppContext.isWebSkin() )
			{
				// A new label is built on each call, with every newline turned into an HTML line
				// break; a null value shows as empty.
				if (value == null) value = "";
				rComponent = new JLabel("<html>" + value.toString().replace("\n", "<br>") + "</html>");
				rComponent.setOpaque(true);
			}
			else
			{
				if (value != null)
					m_Box.setText(""+value);

				rComponent = m_Box;
			}

			// Selection colours come from the table and are applied to whichever component was
			// chosen above.
			if (isSelected)
			{
				rComponent.setForeground(table.getSelectionForeground());
				rComponent.setBackground(table.getSelectionBackground());
			}
			else
			{
				rComponent.setForeground(table.getForeground());
				rComponent.setBackground(table.getBackground());
			}

			return(rComponent);
		}
	}
}

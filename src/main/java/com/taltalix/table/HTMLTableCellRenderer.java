/*
 * Renders cell values as HTML in an editor pane. HTMLForm values supply their own markup, URLs
 * become a link, and other values are wrapped in a body whose text colour matches the table's
 * current foreground. With auto-size on, the pane measures the rendered HTML at the column's
 * width, sets the row height to fit and asks AppContext to reload the page. The same pane serves
 * every cell, so each call resets colours, text and enabled state.
 */
package com.taltalix.table;

import com.taltalix.AppContext;
import com.taltalix.RowSelector;
import com.taltalix.computil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * An HTML cell renderer
 *
 */

public class HTMLTableCellRenderer extends JEditorPane implements TableCellRenderer
{

    /**
     * When true, each rendered cell adjusts its row's height to fit the content.
     */
    private boolean m_bAutoSize;
    /**
     * Only matters with auto-size: when true, rows may grow but never shrink, so the tallest cell
     * in a row wins.
     */
    private boolean m_bMultiRow;
    private int m_nWidth = 0;

    private JDialog m_panel = new JDialog();

    public HTMLTableCellRenderer()
    {
        // By default rows keep their height and the content is not measured.
        this(false,false);
    }

    public HTMLTableCellRenderer(boolean bAutoSize, boolean bMultiRow)
    {
        super("text/html", "");

	setBorder(null);

	if (AppContext.isWebSkin())
	{
	    setEditable(false);
	}

        m_bAutoSize = bAutoSize;
        m_bMultiRow = bMultiRow;

        m_panel.setSize(new Dimension(200, 1000));

        setComponentOrientation(computil.getDefaultComponentOrientation());
    }

   public synchronized Component getTableCellRendererComponent
        (
        JTable table,
        Object value,  
        boolean isSelected,
        boolean hasFocus,
         int row,
         int column
        ) 
    {
        setOpaque(true);
        Color fgColor;
        if(isSelected)
        {
            fgColor = table.getSelectionForeground();
            setForeground(fgColor);
            setBackground(table.getSelectionBackground());
        }
        else
        {
            fgColor = table.getForeground();
            setForeground(fgColor);
            setBackground(table.getBackground());
        }
        // Each channel becomes two hex digits, padded with a leading zero. For example, the colour
        // (0,128,255) gives "0", "80" and "ff", then "00", "80" and "ff", which makes "#0080ff".
        String sRed = Integer.toHexString(fgColor.getRed());
        String sGreen = Integer.toHexString(fgColor.getGreen());
        String sBlue = Integer.toHexString(fgColor.getBlue());
        if(sRed.length()==1)
        {
             sRed = "0" + sRed;
        }
        if(sGreen.length()==1)
        {
             sGreen = "0" + sGreen;
        }
        if(sBlue.length()==1)
        {
             sBlue = "0" + sBlue;
        }
        String sFontColor = "#" + sRed + sGreen + sBlue;
        if (value != null)
        {
            if(value instanceof HTMLForm)
            {
                setText(((HTMLForm)value).toHTMLForm());
            }
            else if(value instanceof java.net.URL)
            {
                setText("<HTML><BODY><A HREF="+value.toString()+">"+value.toString()+"</A></BODY></HTML>");
            }
            else
            {
                setText("<HTML><BODY TEXT = " + sFontColor+ ">" + value.toString() + "</BODY></HTML>");
            }
        }
        else
        {
            setText("");
        }
        
        if(m_bAutoSize)
        {
            // The width is one less than the column and the height is generous, so the preferred
            // height reflects the text wrapped at that width.
            setSize(new Dimension(table.getColumnModel().getColumn(column).getWidth()-1, 2000));
            int nHeight = (int)getPreferredSize().getHeight();
            int nWidth = (int)getPreferredSize().getWidth();

	    // Without multi-row, any difference resets the height. For example, a row of 20 with
	    // content of 40 is set to 40, and content of 12 sets it to 12 only when multi-row is off.
	    if ((nHeight != table.getRowHeight(row)) &&
	        (!m_bMultiRow || (nHeight > table.getRowHeight(row))))
	    {
                table.setRowHeight(row, nHeight);
		AppContext.reloadPage();
	    }

            setCaretPosition(0);
        }


        // Selectability from a RowSelector model is checked only while the table is enabled.
        setEnabled(table.isEnabled());
        if(isEnabled())
        {
            TableModel model = table.getModel();
            if(model instanceof RowSelector)
            {
                setEnabled(((RowSelector)model).isRowSelectable(row));
            }
        }
        return this;
    }

    /**
     * Lets a cell value provide its own markup instead of having its text wrapped in a default
     * body.
     */
    public static interface HTMLForm
    {
        public String toHTMLForm();
    }

}

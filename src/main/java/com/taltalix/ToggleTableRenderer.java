package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table renderer that draws a header-styled cell with a centered label
 * and a toggle icon on its right side.
 */
public class ToggleTableRenderer implements TableCellRenderer
{
    
    /**
     * One panel and one label serve every cell. Each call overwrites the text and returns the same
     * component, so no per-cell state can be kept on it.
     */
    private JPanel m_Panel;
    private JLabel m_Label;
    
    /** 
     * Creates a new instance of ToggleTableRenderer, the custom 
     * table renderer
     */
    public ToggleTableRenderer()
    {
        m_Panel = new JPanel(new BorderLayout());
        m_Label = new JLabel();
        computil.installHeaderCellBorder(m_Panel);
        m_Label.setForeground(UIManager.getColor(
                                "TableHeader.foreground"));
        m_Label.setHorizontalAlignment(SwingConstants.CENTER);
        
        resourceutil util = resourceutil.getInstance();
        ImageIcon toggleImage = new ImageIcon(
            SierraImage.getInstance().getImage( 
            0, "toggle5.gif"));
        // The icon is always drawn at 17 by 17 pixels, whatever the size of the source image.
        toggleImage.setImage(util.scaleImage(toggleImage.getImage(), 17, 17));
        JLabel toggleLabel = new JLabel(toggleImage);
        m_Panel.add(m_Label, BorderLayout.CENTER);
        m_Panel.add(toggleLabel, BorderLayout.EAST);
    }

    /**
     * gets component that renders table cell
     * 
     * @return component that renders the cell at row and column
     * @see		TableCellRenderer
     */
    public Component getTableCellRendererComponent(JTable table, 
        Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // A non-String value throws ClassCastException. The selection and focus flags are ignored,
        // so every cell looks the same.
        m_Label.setText((String) value);
        return m_Panel;
    }

}

/*
 * The header cell of a toggle column is painted by one renderer component, which is reconfigured
 * on each call. The 14 by 14 icon is built the first time it is needed and then shared by every
 * instance.
 */
package com.taltalix;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

/**
 * Header renderer of a column that can be toggled to show another field: shows the column
 * name with the toggle icon, in the look of the table's header.
 */
public class ToggleRenderer extends SierraDefaultTableCellRenderer
{
    private static ImageIcon s_iconToggle;

    public ToggleRenderer()
    {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.CENTER);
        // With LEFT text position the column name is drawn to the left of the toggle icon.
        setHorizontalTextPosition(SwingConstants.LEFT);
        computil.installHeaderCellBorder(this);
        setIcon(getToggleIcon());
    }

    /**
     * Synchronized so that two renderers built on different threads do not both load the image.
     */
    private static synchronized ImageIcon getToggleIcon()
    {
        if (s_iconToggle == null) {
            s_iconToggle = new ImageIcon(SierraImage.getInstance().getImage(0, "toggle5.gif"));
            s_iconToggle.setImage(resourceutil.getInstance().scaleImage(s_iconToggle.getImage(), 14, 14));
        }
        return s_iconToggle;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        // Colours and font are copied from the table's header on each call, so the cell follows
        // the header. With no table or no header, the values from the previous call stay in place.
        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }
        setValue(value);
        return this;
    }
}

package com.taltalix;

import java.awt.Point;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Any Table that want to acquire the selection control need to implement this.
 * Note: in the case that this is implemented, the JTable and the cell renderer
 * need to be same object. Because the selection control highest and lowest row
 * is saved in the renderer, if both are not same, the hilite to display will be wrong.
 * Eg, SelectionModelWrapper-- Wrapper of the table selection model and selection
 * Control is installed by catalog table and the highest/lowest row is set per row 
 * selection listener event. Since this is the renderer, it knows what row is
 * being rendered. So when hilite  for double entry or validation check is needed,
 * the hilite color can be applied only when that row is in the selection range.
 */
public abstract class SelectableTable extends JTable
{
    /**
     * Implement the handle submit for this table. in most case, this will
     * be fired select action.
     */
    public abstract void handleSubmit();

    /**
     * Get a table cell as a point.
     * @param strName an empty string buffer to hold the title/name of the header
     * @return A point presentation of a table cell.
     */
    public abstract Point getTablePoint( StringBuffer strName );

    /**
     * Set the selection of the selectable table
     * @param tablePoint is the point to select.
     */
    public abstract void setSelection( Point tablePoint );
    
    /**
     * Override the JTable method. This way we can ensure what renderer
     * get into the sytem since we know our request cellrenderer.
     */
    public abstract TableCellRenderer getCellRenderer(int row, int column);
}

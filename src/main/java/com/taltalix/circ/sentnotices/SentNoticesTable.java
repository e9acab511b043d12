package com.taltalix.circ.sentnotices;

import com.taltalix.BasicTable;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraDefaultTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** ****************************************************************************
 *  This class is the basic table for the notices History
 **************************************************************************** */
public class SentNoticesTable extends BasicTable
{
  /**
   * There is one renderer of each kind, shared by every cell. Each call re-applies its alignment
   * before painting.
   */
  NumberRenderer        m_NumberRenderer        = new NumberRenderer();
  StringCellRenderer    m_StringCellRenderer    = new StringCellRenderer();
  CountCellRenderer     m_CountCellRenderer     = new CountCellRenderer();

  /***************************************************************************
   *  Constructor for the notices History table.
   *
   * @param newModel The model to use.
   **************************************************************************** */
  public SentNoticesTable(TableModel newModel)
  {
    // The model must be a SentNoticesTableModel-shaped model, because the column choices below
    // assume its 7 columns.
    super(newModel);
    // Rows keep a fixed height.
    setRowHeightResizable(false);
  }

  /***************************************************************************
   *  Get the cell renderer for use at a specific row and column.
   *
   * @param row The row that is being rendered.
   * @param column The column that is being rendered.
   * @return The cell renderer to use at the coordinates.
   **************************************************************************** */
  public TableCellRenderer getCellRenderer(int row, int column)
  {
    // Column numbers match SentNoticesTableModel.INDEX (0) and COUNT (6). If the model's columns
    // are renumbered, these must change with them.
    if(column == 0)
    {
      // The row number column uses the shared NumberRenderer.
      return m_NumberRenderer;
    } else if(column == 6)  //  Count column
    {
      // Count values arrive as strings, so right alignment comes from this renderer rather than
      // from numeric formatting.
      return m_CountCellRenderer;
    } else
    {
      // Every other column is text, vertically centered.
      return m_StringCellRenderer;
    }
  }

  /**************************************************************************
   * This class sets the vertical alignment of the cells on the table.
   * Here we force the cell to be vertically center aligned.
   *
   */
  private class StringCellRenderer extends SierraDefaultTableCellRenderer
  {
    /*************************************************************************
     * Returns the default table cell renderer. It enforces that the cell
     * is always vertically center aligned.
     *
     * @param table      the JTable that is asking the renderer to draw;
     *                   can be null
     * @param value      the value of the cell to be rendered. It is up to the
     *                   specific renderer to interpret and draw the value.
     *                   eg. if value is the string "true", it could be
     *                   rendered as a string or it could be rendered as a
     *                   check box that is checked. null is a valid value
     * @param isSelected true if the cell is to be rendered with the selection
     *                   highlighted; otherwise false
     * @param hasFocus   if true, render cell appropriately. eg: put a special
     *                   border on the cell, if the cell can be edited, render
     *                   in the color used to indicate editing
     * @param row        the row index of the cell being drawn. When drawing the
     *                   header, the value of row is -1
     * @param column     the column index of the cell being drawn
     * @return A component which displays the cell.
     */
    public synchronized Component getTableCellRendererComponent(JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                boolean hasFocus,
                                                                int row,
                                                                int column)
    {
      // Set to vertically center aligned.
      //----------------------------------------------------
      setVerticalAlignment(SwingConstants.CENTER);

      //----------------------------------------------------
      // Call the base class ////////////
      //----------------------------------------------------
      return super.getTableCellRendererComponent(table
                                                , value
                                                , isSelected
                                                , hasFocus
                                                , row
                                                , column);
    }
  } // End of StringCellRenderer

  /**************************************************************************
   * This class sets the alignment of the count cells on the table.
   * Here we force the text to be right aligned.
   *
   */
  private class CountCellRenderer extends SierraDefaultTableCellRenderer
  {
    /*************************************************************************
     * Returns the default table cell renderer. It enforces that the cell
     * is always vertically center aligned and right aligned.
     *
     * @param table      the JTable that is asking the renderer to draw;
     *                   can be null
     * @param value      the value of the cell to be rendered. It is up to the
     *                   specific renderer to interpret and draw the value.
     *                   eg. if value is the string "true", it could be
     *                   rendered as a string or it could be rendered as a
     *                   check box that is checked. null is a valid value
     * @param isSelected true if the cell is to be rendered with the selection
     *                   highlighted; otherwise false
     * @param hasFocus   if true, render cell appropriately. eg: put a special
     *                   border on the cell, if the cell can be edited, render
     *                   in the color used to indicate editing
     * @param row        the row index of the cell being drawn. When drawing the
     *                   header, the value of row is -1
     * @param column     the column index of the cell being drawn
     * @return A component which displays the cell.
     */
    public synchronized Component getTableCellRendererComponent(JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                boolean hasFocus,
                                                                int row,
                                                                int column)
    {
      // Set to vertically center aligned and right aligned.
      //----------------------------------------------------
      setVerticalAlignment(SwingConstants.CENTER);
      // This is set on every call, together with the vertical centering, so the shared instance
      // always paints count cells right-aligned.
      setHorizontalAlignment(SwingConstants.RIGHT);

      //----------------------------------------------------
      // Call the base class ////////////
      //----------------------------------------------------
      return super.getTableCellRendererComponent(table
                                                , value
                                                , isSelected
                                                , hasFocus
                                                , row
                                                , column);
    }
  } // End of CountCellRenderer

} ///////////////////////////////////  End -  SentNoticesTable

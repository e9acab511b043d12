/*
 * Draws a table cell's Boolean value as a check box that is shared by every cell this renderer
 * paints. Its colors follow the cell's selection state, but they are read from the panel's data
 * table, reached through the command table, rather than from the table passed in.
 */
package com.taltalix;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//-----------------------------------------------------------------------------
// Used only by the DataTable to display the appropriate value in the check box.
//-----------------------------------------------------------------------------
class milrapidupdatepanelCheckBoxRenderer extends DefaultTableCellRenderer
{
  final private milrapidupdatepanel.commandtable commandTable;

  /**
   * Created on the first paint and reused afterwards, so each call must reset its colors and
   * checked state.
   */
  private JCheckBox jc;
  /*-------------------------------------------------------------------------*/
  milrapidupdatepanelCheckBoxRenderer(milrapidupdatepanel.commandtable commandTable)
  {
    this.commandTable = commandTable;
  }

  /*-------------------------------------------------------------------------*/
  public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
  {
    if (jc == null)
    {
      jc = new JCheckBox();
    }
    if (isSelected)
    {
      jc.setBackground(commandTable.panel.m_DataTable.getSelectionBackground());
      jc.setForeground(commandTable.panel.m_DataTable.getSelectionForeground());
    }
    else
    {
      jc.setBackground(commandTable.panel.m_DataTable.getBackground());
      jc.setForeground(commandTable.panel.m_DataTable.getForeground());
    }
    // The value must be a Boolean: null throws NullPointerException and any other type throws
    // ClassCastException.
    jc.setSelected( ((Boolean)value).booleanValue() );
    return jc;
  }
}

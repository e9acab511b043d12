/*
 * Renders money values right-aligned with 5 pixels of right padding in a single shared label.
 * Every other value is drawn by the table's default renderer for its class, with null treated as
 * Object.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.connect.money;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class SWHierTableCellRenderer implements TableCellRenderer {

  /**
   * One label is reused for every money cell, so its text is reset on each call.
   */
  private JLabel field = new JLabel();

  public SWHierTableCellRenderer() {
    field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    field.setHorizontalAlignment(SwingConstants.RIGHT);
  }

  private Component getBaseComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    if (value instanceof money) {
      field.setText(value.toString());
      return field;
    }

    // The renderer lookup needs a class, so a null value falls back to Object's renderer.
    Class<?> valueClass = value == null ? Object.class : value.getClass();
    return table.getDefaultRenderer(valueClass).getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);

  }

  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    Component c = getBaseComponent(table, value, isSelected, hasFocus, row, column);

    return c;
  }
}

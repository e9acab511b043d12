/*
 * Draws a table column header as a centred, opaque label whose font and colours are copied from
 * the table's header each time a cell is drawn.
 */
package com.taltalix.acq.apprev.arp;

import com.taltalix.computil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header drawn as a centred label in the header's font and colours.
 */
public class LabelRenderer extends JLabel implements TableCellRenderer {

  public LabelRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
    // Needs to be opaque so the background copied from the header is painted, because a JLabel is
    // transparent by default.
    setOpaque(true);
    computil.installHeaderCellBorder(this);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    JTableHeader header = table != null ? table.getTableHeader() : null;
    if (header != null) {
      setFont(header.getFont());
      setForeground(header.getForeground());
      setBackground(header.getBackground());
    }
    // A null header value shows as empty text.
    setText(value != null ? value.toString() : "");
    return this;
  }
}

package com.taltalix.table;

import com.taltalix.SierraJTextArea;
import com.taltalix.computil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header renderer that wraps a long title over several lines (word by word), in the
 * header's font and colours. The header must be tall enough for the lines, which its users set.
 */
public class MultilineTableHeaderRenderer extends SierraJTextArea implements TableCellRenderer {

  public MultilineTableHeaderRenderer() {
    setOpaque(true);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setComponentOrientation(computil.getDefaultComponentOrientation());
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
    setText(value != null ? value.toString() : "");
    return this;
  }
}

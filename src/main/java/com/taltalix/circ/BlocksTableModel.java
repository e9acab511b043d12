/*
 * Backs a table of item blocks: setData replaces every row and notifies listeners, and
 * getActualValueAt derives the first two columns from each block's key and the third from its
 * limit. getPrintableData reads the same cells to emit one comma-separated line per row.
 */
package com.taltalix.circ;

import com.taltalix.BasicTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BlocksTableModel extends BasicTableModel {
  private static final long serialVersionUID = 1L;
  private String[] columnNames;

  private final List<ItemBlock> blocks = new ArrayList<>();

  public BlocksTableModel(final String[] columnNames) {
    this.columnNames = columnNames;
  }

  public void setData(final Collection<ItemBlock> data) {
    blocks.clear();
    blocks.addAll(data);

    // Fired once, after the list is fully replaced, so the view re-reads all rows.
    fireTableDataChanged();
  }

  public String getPrintableData() {
    StringBuilder builder = new StringBuilder();

    for(int row = 0; row < getActualRowCount(); row++)
      builder.append(String.format("%s,%s,%s\n",
          getActualValueAt(row, 0),
          getActualValueAt(row, 1),
          getActualValueAt(row, 2)));

    return builder.toString();
  }

  @Override
  public String getColumnName(final int col) {
    return columnNames[col];
  }

  @Override
  public int getColumnCount() {
    return this.columnNames.length;
  }

  @Override
  public int getActualRowCount() {
    return this.blocks.size();
  }

  @Override
  public Object getActualValueAt(final int rowIndex, final int columnIndex) {
    ItemBlock block = blocks.get(rowIndex);

    if(columnIndex == 2) // limit column
      return block.limit();
    if(columnIndex < 2) { // type or location column

      // Item-location keys use a fixed five-character type prefix, e.g. key "ABCDEshelf" gives
      // type "ABCDE" and location "shelf".
      if(block.type() == ItemBlock.Type.ITEM_LOC)
        return columnIndex == 1 ? // return item location column
            block.key().substring(5)
            : block.key().substring(0, 5);

      // Other keys split at the first colon only, so "book:a:b" gives type "book" and location
      // "a:b".
      String[] keyElements = block.key().split(":", 2);
      return columnIndex == 1 ? keyElements[1] : keyElements[0];
    }

    return null;
  }
}

/*
 * Routes every per-column table query to the ColumnModel that subclasses return from getColumn:
 * the name, the class, the cell value, whether a cell is editable, and edits. Each column
 * therefore owns its own data access, and a row index is passed straight through to it.
 */
package com.taltalix.simple;

import com.taltalix.BasicTableModel;

public abstract class ColumnTableModel extends BasicTableModel {

  protected abstract ColumnModel<?> getColumn(int columnIndex);
  
  @Override
  public Object getActualValueAt(int rowIndex, int columnIndex) {
    ColumnModel <?> column = getColumn(columnIndex);
    return column.getValueAt(rowIndex);
  }
  
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    ColumnModel <?> column = getColumn(columnIndex);
    return column.isEditable(rowIndex);
  }
  
  @Override
  public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex) {
    ColumnModel column = getColumn(columnIndex);
    // Listeners are told about the change only when the column reports that it accepted the value.
    // A false return leaves the cell without a refresh event.
    if ( column.setValueAt(aValue, rowIndex) ) {
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }
  
  @Override
  public String getColumnName(int columnIndex) {
    ColumnModel <?> column = getColumn(columnIndex);
    return column.getColumnName();
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    ColumnModel <?> column = getColumn(columnIndex);
    return column.getColumnClass();
  }
  
  public static interface ColumnModel <T> {
    String getColumnName();
    Class <T> getColumnClass();
    boolean isEditable(int rowIndex);
    T getValueAt(int rowIndex);
    /**
     * Returns whether the value was stored; ColumnTableModel fires a cell update only on true.
     */
    boolean setValueAt(Object aValue, int rowIndex);
  }
}

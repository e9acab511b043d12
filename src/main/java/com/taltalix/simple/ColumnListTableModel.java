/*
 * Supplies a table's columns from a list of column models. Each list passed in is copied into an
 * unmodifiable list, so later changes to the caller's list have no effect. setColumns swaps the
 * whole list and tells listeners the structure changed.
 */
package com.taltalix.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ColumnListTableModel extends ColumnTableModel {

  private List<ColumnModel<?>> columns;
  
  protected ColumnListTableModel() {
    this(Collections.<ColumnModel<?>>emptyList());
  }
  
  protected ColumnListTableModel(List<ColumnModel<?>> columns) {
    
    this.columns = Collections.unmodifiableList(new ArrayList<ColumnModel<?>>(columns));
  }
  
  protected void setColumns(List<ColumnModel<?>> columns) {
    this.columns = Collections.unmodifiableList(new ArrayList<ColumnModel<?>>(columns));
    fireTableStructureChanged();
  }

  public int getColumnCount() {
    return this.columns.size();
  }

  @Override
  protected ColumnModel<?> getColumn(int columnIndex) {
    // An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
    return this.columns.get(columnIndex);
  }
}

/*
 * Table model holding a copy of the column names and a list of rows, each row a Vector of cell
 * values. Rows are only appended or cleared, and neither change fires an event, so callers must
 * notify the table themselves.
 */
package com.taltalix;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class pccbasictablemodel extends AbstractTableModel {
	
  private Vector columnNames;
  private Vector rowData = new Vector();
	
  public pccbasictablemodel(Vector colidents) {
  	
    columnNames = new Vector(colidents.size());
    columnNames = (Vector)colidents.clone();
    
  }
  
  public int getColumnCount() {
    return columnNames.size();
  }
  
  public int getRowCount() {
    return rowData.size();
  }

  public String getColumnName(int col) {
    Object id = columnNames.get(col);
  	
    if (id == null) {
      return super.getColumnName(col);
    } else {
      return id.toString();
    }
  }
	
  /**
   * Returns "" when there are no rows or the requested row is an empty Vector; otherwise it
   * returns the cell at that row and column.
   */
  public Object getValueAt(int row, int col) { 
  	
    if (rowData.size() > 0) { 
      Vector rowVector = (Vector)rowData.elementAt(row); 

      if (rowVector.size() > 0) {
        Object o = rowVector.elementAt(col);
        return o;
      } else {
        return "";
      }
      
    } else {
      return "";
    }
  }

  public void addToTable(Vector values) {
  	
    rowData.addElement(values);
    
  }
  
  public void clearTable() {
  	
    rowData.clear();

  }
  
}

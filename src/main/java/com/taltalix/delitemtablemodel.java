/*
 * Shows one row per element of the supplied Vector, each element being a delitemelement. Column 0
 * is an editable Boolean delete flag and columns 1 to 5 are read-only record number, copy number,
 * cover date, volume and barcode text. Reads go through getActualValueAt and the delete flag is
 * written back by setValueAtActualCell straight into the element.
 */
package com.taltalix;

import java.util.Vector;

class delitemtablemodel extends BasicTableModel
{
  Vector m_Vector;
  int m_nCols = 6;
  /**
   * Cached from the Vector's size by the constructor and setData only, so growing or shrinking the
   * Vector directly leaves the row count stale until setData is called.
   */
  int m_nRows;

  static milstring m_String = milstring.getInstance();

  String[] m_ColLabels = {
      m_String.getString("Delete"),
      m_String.getString("Record Number"),
      m_String.getString("Copy Number"),
      m_String.getString("Cover Date"),
      m_String.getString("Volume"),
      m_String.getString("Barcode")
  };

  public delitemtablemodel(Vector itemElems)
  {
    m_Vector = itemElems;
    m_nRows = m_Vector.size();
  }

  public void setData(Vector itemElems)
  {
    m_Vector = itemElems;
    m_nRows = m_Vector.size();
    // Notifies attached table listeners so the view reloads all rows and the new row count.
    fireTableDataChanged();
  }

  public int getColumnCount()
  {
    return m_nCols;
  }

  public int getActualRowCount()
  {
    return m_nRows;
  }

  public String getColumnName(int col)
  {
    return m_ColLabels[col];
  }

  public Class getColumnClass(int col)
  {
    try
    {
      if (col == 0)
        return Class.forName("java.lang.Boolean");
    }
    catch (ClassNotFoundException e) { }
    return super.getColumnClass(col);
  }

  public Object getActualValueAt(int row, int col)
  {
    delitemelement elem = (delitemelement)m_Vector.elementAt(row);
    if (elem != null)
    {
      if (col == 0)
        return (new Boolean(elem.m_bDelete));
      else if (col == 1)
        return (elem.m_ItemID.getName());
      else if (col == 2)
      {
        // A copy number of -1 is shown as an empty cell rather than "-1".
        if (elem.m_nCopynum == -1)
          return ("");
        else
          return (String.valueOf(elem.m_nCopynum));
      }
      else if (col == 3)
        return (elem.m_sCoverdate);
      else if (col == 4)
        return (elem.m_sVolume);
      else if (col == 5)
        return (elem.m_sBarcode);
    }
    // Reached when the element is null or the column is outside 0 to 5.
    return null;

  }

  public boolean isCellEditable(int row, int col)
  {
    return (col == 0);
  }

  public void setValueAtActualCell(Object aValue, int row, int column)
  {
    delitemelement elem = (delitemelement)m_Vector.elementAt(row);
    if (elem != null)
    {
      // Only column 0 is written, and only when the value is a Boolean; any other value or column
      // is silently ignored.
      if (column == 0 && aValue instanceof Boolean)
        elem.m_bDelete = ((Boolean)aValue).booleanValue();
    }
  }
}

/*
 * Swing table bound to a miltablemodel that gives each column a column type. Each column gets its
 * type as identifier and a header renderer that is told whether it sits first, last or in between;
 * _adjustColumns redoes this after a column is added or the model is replaced. Columns of type
 * "index" are drawn by one of two fixed-width number renderers, chosen by the current skin. The
 * table also drops out-of-range selection indices, selects all rows on Ctrl+A, refuses focus and
 * editing while empty, and can turn its contents into string rows for printing. prepareForGc
 * removes the listeners the model constructor registered.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class miltable extends BasicTable implements KeyListener
{
  private uipropertychangelistener m_UIChangeListener;
  private NumberRenderer m_NumberRenderer;
  private CalmNumberRenderer m_cNumberRenderer;

  /**
   * Runs once per class load and changes the look-and-feel default for every JTable. If the
   * current border is not a LineBorderUIResource, the cast throws, the exception is ignored and
   * the default stays.
   */
  static
  {
    try
      {
      // darken the highlighted focus cell border and make it thicker
      BorderUIResource.LineBorderUIResource focusBorder = 
        (BorderUIResource.LineBorderUIResource) UIManager.getBorder ("Table.focusCellHighlightBorder");
      UIManager.put ("Table.focusCellHighlightBorder", 
                     new BorderUIResource.LineBorderUIResource (focusBorder.getLineColor ().darker (), 2));
    }
    catch(Exception e)
    {
    }
  }

  public miltable()
  {
    this(new miltablemodel());
  }

  /**
   * Unlike the model constructor, sets only orientation and the two number renderers: no column
   * adjustment, row height, key listener or UI listener.
   */
  public miltable(Hashtable ht)
  {
    super(new miltablemodel(ht));
    setComponentOrientation(computil.getDefaultComponentOrientation());
    m_NumberRenderer = new NumberRenderer();
    m_cNumberRenderer = new CalmNumberRenderer();  
  }

  /**
   * Builds a table with 30-pixel rows and a header as wide as all columns together. The UI
   * listener added to UIManager here stays registered until prepareForGc removes it.
   */
  public miltable(miltablemodel tmodel)
  {
    super(tmodel);
    setComponentOrientation(computil.getDefaultComponentOrientation());
    _adjustColumns(true);
    setRowHeight(30);
    getTableHeader().setPreferredSize(new Dimension(this.getColumnModel().getTotalColumnWidth(), SierraGUIUtils.TABLE_HEADER_HEIGHT));
    m_NumberRenderer = new NumberRenderer();
    m_cNumberRenderer = new CalmNumberRenderer();
    // b.getClass() is Boolean.class, so the next line removes the default editor for Boolean
    // cells.
    Boolean b = true;
    setDefaultEditor(b.getClass(), null);
    setAutoCreateColumnsFromModel(true);
    addKeyListener(this);
    setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    m_UIChangeListener = new uipropertychangelistener(this);
    UIManager.addPropertyChangeListener(m_UIChangeListener);
  }

  /**
   * Every column needs a String identifier and a SierraTableHeaderRenderer, as addColumn provides,
   * or the casts fail. With three columns, column 0 is marked first, column 2 last and column 1
   * neither; a lone column is marked first only.
   */
  private void _adjustColumns(boolean setHeaderRenderer)
  {
    if ( getColumnModel().getColumnCount() > 0 )
    {
      for(int i = 0; i < getColumnModel().getColumnCount(); i++)
      {
        TableColumn col = getColumnModel().getColumn(i);
        String colType = (String)col.getIdentifier();

        // Date and calendar columns get at least 150 pixels, but only while the "show_timezone"
        // option is on.
        if( (colType.contains("date") || colType.contains("calendar")) && 
          EOFactory.getEOBoolean("show_timezone", false) == true )
        {
          col.setMinWidth(150);
        }
 
        SierraTableHeaderRenderer render = (SierraTableHeaderRenderer)col.getHeaderRenderer();

        if( i == 0 )
        {
          render.setFirstCol(true);
        }
        else if( i == getColumnModel().getColumnCount() - 1 )
        {
          render.setLastCol(true);
        }
        else
        {
          render.setNeitherFirstNorLast();
        }

        if( setHeaderRenderer && col != null )
        {
          col.setHeaderRenderer(render);
        }
      }
    }
  }

  /**
   * Sets the identifier to the model's column type for this model index, which _adjustColumns
   * reads. Once the column is added, the flags of all columns are recomputed, because the previous
   * last column is no longer last.
   */
  public void addColumn(TableColumn c)
  {
    miltablemodel tm = (miltablemodel)getModel();
    c.setIdentifier( tm.getColumnType(c.getModelIndex()) );
    c.setHeaderRenderer(new SierraTableHeaderRenderer());
    super.addColumn(c);
    _adjustColumns(false);
  }

  public miltablemodel getTableModel()
  {
    return (miltablemodel)getModel();
  }

  /**
   * Re-runs the column adjustment and sets each header renderer again for the new model's columns.
   */
  public void setModel(miltablemodel model)
  {
    super.setModel(model);
    _adjustColumns(true);
  }

  public void setModel(Hashtable ht)
  {
    setModel(new miltablemodel(ht));
  }

  public void updateModel(Vector data)
  {
    ((miltablemodel)getModel()).updateDataVector(data);
  }

  public void updateModel(Hashtable ht)
  {
    ((miltablemodel)getModel()).updateDataVector(ht);
  }

  /**
   * Pushes an empty data vector only when rows exist, so an empty table sends no model update.
   */
  public void clearTable()
  {
    if( getRowCount() > 0 )
    {
      updateModel(new Vector(0));
    }
  }

  /**
   * UIManager keeps its listeners in static state, so this listener must be removed or it keeps
   * the table reachable. A second call finds the field already null.
   */
  public void prepareForGc()
  {
    removeKeyListener(this);

    if( m_UIChangeListener != null )
    {
      UIManager.removePropertyChangeListener(m_UIChangeListener);
      m_UIChangeListener = null;
    }
  }

  public void addRow(Hashtable ht)
  {
    ((miltablemodel)getModel()).addRow(ht);
  }

  /**
   * Keeps only indices in 0..rowCount-1: a selection of {1, 4} with 3 rows gives {1}. Returns null
   * rather than an empty array when no valid row is selected.
   */
  public int[] getSelectedRows()
  {
    int[] selectedRows = super.getSelectedRows();

    if( selectedRows == null )
    {
        return null;
    }

    int j = 0;
    int totalRows = getRowCount();
    int[] tmp = new int[selectedRows.length];

    for(int i = 0; i < selectedRows.length; i++)
    {
      int row = selectedRows[i];

      if( row >= 0 && row < totalRows )
      {
        tmp[j++] = row;
      }
    }

    if( j > 0 )
    {
      int[] rows = new int[j];
      System.arraycopy(tmp, 0, rows, 0, j);
      return rows;
    }

    return null;
  }

  public boolean isCellEditable(int row, int col)
  {
    // an empty table has no editable cells
    if( getRowCount() > 0 && getColumnCount() > 0 )
    {
      return super.isCellEditable(row, col);
    }

    return false;
  }
 
  public boolean isFocusable()
  {
    // do not want the table to get focus when it does not
    // have any rows
    if( getRowCount() > 0 )
    {
      return true;
    }

    return false;
  }

  /**
   * Appends one Vector of column names, then one Vector of strings per row, in view column order.
   * Null cells become "", Calendar cells are formatted with the environment's date format, and
   * other cells use toString. Nothing is added when the table has no columns.
   */
  public void addPrintData(List prtData)
  {
    int columns = getColumnCount();

    if( columns == 0 )
    {
      return;
    }

    Vector columnNames = new Vector(columns);

    for(int i = 0; i < columns; i++)
    {
      columnNames.addElement(getColumnName(i));
    }

    prtData.add(columnNames);
    envvariables envvars = null;
    int rows = getRowCount();

    for(int row = 0; row < rows; row++)
    {
      Vector rowData = new Vector(columns);

      for(int col = 0; col < columns; col++)
      {
        Object value = getValueAt(row, col);

        if( value != null )
        {
          if( value instanceof java.util.Calendar )
          {
            // Created once, on the first Calendar cell, and reused for the rest of the rows.
            if( envvars == null )
            {
              envvars = new envvariables();
            }

            String datefmt = envvars.getDateFmt();
            MilDenseTimestamp mdt =
              new MilDenseTimestamp( (java.util.Calendar)value);
            rowData.addElement(mdt.toIIIFormat(datefmt, false));
          }
          else
          {
            rowData.addElement(value.toString());
          }
        }
        else
        {
          rowData.addElement("");
        }
      }

      prtData.add(rowData);
    }
  }

  /**
   * Ctrl+A adds every row to the current selection. Nothing happens while the table is empty.
   */
  public void keyPressed(KeyEvent e)
  {
    if( e.getKeyCode() == KeyEvent.VK_A && e.isControlDown() )
    {
      if( getRowCount() > 0 )
      {
        addRowSelectionInterval(0, getRowCount() - 1);
      }
    }
  }
  public void keyReleased(KeyEvent e)
  {
  }
  public void keyTyped(KeyEvent e)
  {
  }


  /**
   * Refits the column widths after every model change; -1 names no column as the one being
   * resized.
   */
  public void tableChanged(TableModelEvent e){
   super.tableChanged(e);
   sizeColumnsToFit(-1);
  }
  /**
   * Reads the column type through the model index, so a column the user has moved keeps its
   * renderer. "index" columns use the toggle-button renderer under skin 1 and the label renderer
   * under skin 2. Any other skin or column type gets the inherited renderer.
   */
  public TableCellRenderer getCellRenderer(int row, int column) 
  {
      int modelIndex = getColumnModel().getColumn(column).getModelIndex(); 
      if(getTableModel().getColumnType(modelIndex).equals( "index" ))
      {
        if(SierraGUIUtils.getSkin() ==  1)
          {
            return m_NumberRenderer;
        }        
        else if ( SierraGUIUtils.getSkin() ==  2 )
        {
           return m_cNumberRenderer;
        }
      }
      TableCellRenderer  tcr = super.getCellRenderer(row, column);
      return tcr;
    }    

   /**
    * Label renderer for index cells under skin 2. One instance serves every cell, so each call
    * sets text, background and border again, or values from the last cell painted would carry
    * over.
    */
   private class CalmNumberRenderer extends SierraJLabel implements TableCellRenderer
    {

        private CalmNumberRenderer()
        {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setForeground(SierraColor.FOREGROUND_COLOR);
            setOpaque(true);
        }

        /**
         * A fixed width of 30 pixels keeps the index column narrow; the height comes from the
         * label.
         */
        public Dimension getPreferredSize() 
        {
          Dimension d = super.getPreferredSize();
          d.width = 30;
          return d;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
	    /*
	     * Border and/or background color will be modified part based on isSelected and hasFocus.
	     */
          setText((value != null) ? value.toString() : "");

          if(isSelected){
        	  setBackground(SierraColor.SELECTION_BACKGROUND);
          }else{
        	  setBackground(SierraColor.TABLE_BACKGROUND);
          }
	  /*
	   * focus border appears on the focused cell whether selected or not.
	   */
          if (hasFocus) {
        	  setBorder(BorderFactory.createLineBorder(SierraColor.TABLE_SELECTION_BORDER, 2));
          } else {
        	  setBorder(null);
          }

          return this;
        }
    }
   
    /**
     * Toggle-button renderer for index cells under skin 1; the button's pressed state follows the
     * row's selection.
     */
    private class NumberRenderer extends SierraJToggleButton implements TableCellRenderer
    {
        private NumberRenderer()
        {
            super();
           computil.installHeaderCellBorder(this);
        }
        
        public Dimension getPreferredSize() 
        {
          Dimension d = super.getPreferredSize();
          d.width = 30;
          return d;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
          this.setSelected(isSelected);
          setText((value != null) ? value.toString() : "");
          return this;
        }
   }
    
    
}

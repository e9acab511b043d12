package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PaginatedListSelectionModel;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.plaf.basic.CheckboxSelectionListener;
import com.taltalix.plaf.basic.CustomMouseInputHandler;
import com.taltalix.plaf.basic.PropertyChangeHandler;
import com.taltalix.sierraweb.ui.SierraTable;
import com.taltalix.table.BasicTableHeader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BasicTable extends PaginatedJTable 
                        implements ClipboardOwner, milprintable, popupsupport, SierraTable {

	private boolean m_bUseJToolTip = false;
   private int lastWidth;

   public BasicTable(){
       this((TableModel)null, (ListSelectionModel)null);
   }

   public BasicTable(PaginatedTableModel dataModel) {
       this(dataModel, null);
   }

   public BasicTable(TableModel dataModel) {
       super(dataModel, null);
   }

	public BasicTable(PaginatedTableModel model, PaginatedListSelectionModel selectionModel) {
		super(model, null, selectionModel);
		
		// Only in web skin does this constructor add the checkbox selection listener.
		if (AppContext.isWebSkin())
			getSelectionModel().addListSelectionListener(new CheckboxSelectionListener(this));
	}

   public BasicTable(TableModel model, ListSelectionModel selectionModel) {
       super(model, null, selectionModel);
   }

   public JTable asJTable(){return this;}

   static {
       // Register a UIDefaults key so that we can change the identifier
       // for the default UI class without forcing all applications to
       // update their default ui tables
       UIManager.put("IIIBasicTableUI", "com.taltalix.plaf.basic.BasicTableUI");
   }

	/**
	 * Special checkbox handling is turned off here, so no SWCellEditor is installed and the
	 * checkbox column is not forced editable. Mouse input goes through CustomMouseInputHandler
	 * instead.
	 */
	public void setupUI() {
		disableSpecialCheckboxHandling();
		
		getSelectionModel().addListSelectionListener(new CheckboxSelectionListener(this));
		addPropertyChangeListener(new PropertyChangeHandler(this));
		
		setUI(new BasicTableUI() 	{
			
			protected MouseInputListener createMouseInputListener() {
				return new CustomMouseInputHandler(BasicTable.this);
			}
		});
		
	}

   public String getUIClassID() {
       // if in web skin mode (no samba) use JTable's UIDelegate
       if (AppContext.isWebSkin()) return super.getUIClassID();
       // This is the key registered in the static block.
       return "IIIBasicTableUI";
   }

   public void setModel(TableModel newModel) {
	   // Any other model, null included, is rejected with IllegalArgumentException.
	   if (!(newModel instanceof BasicTableModel)) {
		   throw new IllegalArgumentException("Must be a BasicTableModel");
	   }
       super.setModel(newModel);
   }

   public void createDefaultColumnsFromModel() {
       BasicTableModel m = (BasicTableModel)getModel();
       if (m != null) {
           boolean foundCheck = false;
           // Remove any current columns
           TableColumnModel cm = getColumnModel();
           // The listener is detached while old columns are removed and is re-added once the new
           // columns are in place.
           cm.removeColumnModelListener(this);

           while (cm.getColumnCount() > 0) {
               cm.removeColumn(cm.getColumn(0));
           }

           // Create new columns from the data model info
           for (int i = 0; i < m.getColumnCount(); i++) {
         	   if (m.isColumnHidden(i))
         		   continue;
	         	  
               BasicTableColumn c = new BasicTableColumn(i, m.getColumnWeight(i));
               addColumn(c);

               // Add a cell editor that handles selecting when you click the
               // checkbox if there is at least one checkbox column - but only
		         // on the first!
               if (specialCheckboxHandling && 
            		   AppContext.isWebSkin() && !foundCheck && m.getColumnClass(i) == Boolean.class) {
            	   	foundCheck = true;
                    c.setCellEditor(new SWCellEditor()); 
               }
           }
           // re-register on column model so it gets the removeColumn events also
           cm.addColumnModelListener(this);
           
           // The flag keeps repeated column rebuilds from adding a second right-click listener.
           if (AppContext.isWebSkin() && rightClickListenerEnabled && ! rightClickListenerSet) {
        	   addMouseListener(new rightClickListener());
        	   rightClickListenerSet=true;
           }
           
           lastWidth = -1;
           // Because we use the weights to size the columns, we need
           // to resize the column widths manually
           setPreferredColumnWidths(false);
       }
   }

	public boolean isSortable() {
        TableModel model = getModel();
        return ((model instanceof BasicTableModel) && ((BasicTableModel)model).isSortable());
   }

	public boolean isColumnSortable(int col) {
        TableModel model = getModel();
        return ((model instanceof BasicTableModel) && ((BasicTableModel)model).isColumnSortable(col));
   }

	private static boolean tooltipsEnabled = true;

   /** Create a default table header. You can override this to
    *  provide your own JTableHeader subclass.
    */
	protected JTableHeader createDefaultTableHeader() {
      return (JTableHeader)(new 
				BasicTableHeader(columnModel));
	}
						
	
   protected void createDefaultRenderers() {
		super.createDefaultRenderers();
		setDefaultRenderer(Object.class, new ToolTipCellRenderer());
		setDefaultRenderer(Calendar.class, new CalendarToolTipCellRenderer());
		setDefaultRenderer(money.class, new MoneyToolTipCellRenderer());
   }
	
	public boolean syncCheckBoxSelection() {return true;}
	
	private Boolean m_RowHeightResizable;
	
	public boolean isRowHeightResizable() {
		// Null means the value was never set, which counts as resizable.
		return m_RowHeightResizable == null || m_RowHeightResizable.booleanValue();
	}
	public void setRowHeightResizable(boolean b) {
		boolean oldValue = isRowHeightResizable();
		if (oldValue != b) {
			m_RowHeightResizable = (b) ? Boolean.TRUE : Boolean.FALSE;
			firePropertyChange("rowHeightResizable", oldValue, b);
		}
	}
   
	/** Checks the data in the specified column to see if it has the target
	 *  value.  A linear scan is used because the user can sort the table.
	 *  If found, the row is scrolled to be visible and optionally selected.
	 */	
	public void makeRowVisible(Object target, int column, boolean select) {
		if (target == null)
			return;
			
		TableModel model = getModel();
		
		for (int row = 0; row < getRowCount(); row++){
			// The target is matched with equals, and the first matching row wins. A null target is
			// ignored.
			if (target.equals(model.getValueAt(row, column))){
				scrollRectToVisible(getCellRect(row, 0, true));
				if (select) {
				    getSelectionModel().clearSelection();
				    getSelectionModel().setSelectionInterval(row, row);}
				return;
			}
		}
	}
	public void scrollToCell(int row, int col, boolean select) {
        // An out-of-range row or column is ignored without error.
        if (row < 0 || row >= getRowCount() || col < 0 ||
            col >= getColumnCount())
            return;
        Rectangle r = getCellRect(row, col, true);
        scrollRectToVisible(r);
        if (select) {
            setColumnSelectionInterval(col, col);
            setRowSelectionInterval(row, row);
        }
    }

	// Override to resize columns based on their weights
	public void doLayout() {
		super.doLayout();
		// After layout, the header adjusts column weights to match the current widths.
		if (tableHeader instanceof BasicTableHeader) {
			((BasicTableHeader)tableHeader).adjustColumnWeights();
		}
	}
	
	// Override to set preferred column widths once the table first gets a width
	public void setBounds(int x, int y, int width, int height) {
		int origWidth = getWidth();
		super.setBounds(x, y, width, height);
		// The weights can be turned into widths only once the table first gets a positive width.
		if (origWidth <= 0 && width > 0) {
			setPreferredColumnWidths(false);
      }
	}

	public void sizeColumnsToFit(int resizingColumn) {
	    if (resizingColumn < 0) {
	    	// For -2, each column's weight is refreshed from the model using its model index, and
	    	// the cached width is cleared so the resize really runs.
	    	if (resizingColumn == -2) {
	    	    // Update the column weights on the basis of the current model
	    		BasicTableModel tm = (BasicTableModel)getModel();
	    		TableColumnModel cm = getColumnModel();
	    		for (int i = 0; i < cm.getColumnCount(); i++) {
	    			BasicTableColumn tc = (BasicTableColumn)cm.getColumn(i);
	    			tc.setWeight(tm.getColumnWeight(tc.getModelIndex()));
               	}
	    		lastWidth = -1;
	    	}
	    	setPreferredColumnWidths(false);
	    }
	    // -2 is only a local signal to reload the weights from the model. The superclass is given
	    // -1 in its place.
	    super.sizeColumnsToFit(Math.max(resizingColumn, -1));
	}

   // Set the preferred column sizes on the basis of column weights
   private void setPreferredColumnWidths(boolean force) {
  		int tableWidth = getWidth();
		// Widths are recomputed only when the table width has changed, unless forced. Setting
		// lastWidth to -1 makes the next call recompute.
		if (!force && tableWidth == lastWidth) {
			return;
		}
		
		// Subtract intercell spacings from table width
		TableColumnModel cm = getColumnModel();
      int totalColumns = cm.getColumnCount();
		Dimension d = getIntercellSpacing();
		// Example: a 500-pixel table with 1-pixel spacing and 5 columns gives 500 - (1 * 5 - 1) =
		// 496 pixels to share. Nothing is resized if this is not positive.
		int availWidth = tableWidth - (d.width * totalColumns - 1);
		if (availWidth <= 0) {
			return;
		}
		
		float totalWgt = 0;
		BasicTableColumn[] cols = new BasicTableColumn[totalColumns];
		int cnt = 0;
      for (int col = 0; col < totalColumns; col++) {
      	try {
      		BasicTableColumn c = (BasicTableColumn)cm.getColumn(col);
            // A zero weight fixes the column at its renderer's preferred width. The column is made
            // non-resizable and its width is taken out of the shared space before the weights are
            // applied.
            if (c.getWeight() == 0.0F) {
                TableCellRenderer renderer = getCellRenderer(0, col);
                Component comp = renderer.getTableCellRendererComponent(this, 
					null, false, false, 0, col);

                c.setPreferredWidth(comp.getPreferredSize().width);
                c.setMaxWidth(c.getPreferredWidth());
                c.setResizable(false);
                availWidth -= c.getPreferredWidth();
            } else {
       		   totalWgt += c.getWeight();
               cols[cnt++] = c;
            }
        } catch (ClassCastException e) {
      		availWidth -= cm.getColumn(col).getPreferredWidth();
      	}
      }
      
		if (availWidth <= 0 || cnt == 0) {
			return;
      }
		// Whatever width is left is shared in proportion to the weights. Example: 400 pixels and
		// weights 1 and 3 give 100 per unit, so widths of 100 and 300. The int cast truncates, so
		// up to one pixel per column can go unused.
		float unitWgt = (float)availWidth / totalWgt;
      for (int i = 0; i < cnt; i++) {
			cols[i].setPreferredWidth((int)(cols[i].getWeight() * unitWgt));
      }
		// Save last width at which the layout was done
		lastWidth = tableWidth;
		super.sizeColumnsToFit(-1);
	}

	public int getCheckboxColumn() {
		TableModel m = getModel();
		int cboxCol = -1;
		for(int i=0; i<getColumnCount(); i++){
			if (m.getColumnClass(i) == Boolean.class){
				cboxCol = i;
				break;
			}
		}
		return cboxCol;
	}

	/*
	* Determines if, and where, a check column is present
	* Then overwrites those values with the new sort by maintaining the order
	*/	
	public void sortTable(int column){
		BasicTableModel m = (BasicTableModel)getModel();

        // Selects all rows or no rows depending on whether or not
        // the first cell is currently checked
        if (column > -1 && m.getColumnClass(column) == Boolean.class) {
        	if (getRowCount() > 0) {
        		if (((Boolean)m.getValueAt(0, column)).booleanValue())
        			clearSelection();
        		else
                	setRowSelectionInterval(0, getRowCount()-1);
        	}
        	return;
        }
		
		int result = m.sortModel(column);
		
		// Nothing more happens when sortModel returns 0 or when the table has no rows.
		if (result == 0 || getRowCount() <= 0) {
			return;
		}
		
		int cboxCol = getCheckboxColumn();
		if (cboxCol > -1) {
			// Check states are read before clearSelection, then the checked rows are selected
			// again at their new positions after the sort.
			if (SumTableModelHelper.isUnrecognizedNavMode()) {
				//preserve check states
				boolean[] rows = new boolean[getRowCount()];
				for (int i = 0; i< rows.length; i++) 
					rows[i] = ((Boolean)m.getValueAt(i, cboxCol)).booleanValue();
			
				clearSelection();
			
				for (int i = 0; i < rows.length; i++)
					if (rows[i])addRowSelectionInterval(i,i);					
			} else {
				boolean[] rows = new boolean[getRowCount()];
				// Only read check states the model already holds
				if (m instanceof sumtablemodel) {
					sumtablemodel sumtable = (sumtablemodel)m;
					for (int i = 0; i < rows.length; i++) {
						if (sumtable.hasValueAt(i, cboxCol)) {
							Object val = m.getValueAt(i, cboxCol);
							if (val instanceof Boolean) {
								rows[i] = ((Boolean)val).booleanValue();
							}
						}
					}
				}
		
				clearSelection();
		
				if (m instanceof sumtablemodel) {					
					for (int i = 0; i < rows.length; i++)
						if (rows[i])addRowSelectionInterval(i,i);
		    	}
			}
		}		
	}

	// Override to make sorts and checking smart
	public void tableChanged(TableModelEvent e) {
		// A HEADER_ROW event means the structure changed, so column widths must be recomputed.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			lastWidth = -1;
		}
		super.tableChanged(e);

		// Sort events are skipped, because re-sorting here would fire another event and loop.
		if (!BasicTableModel.isSortEvent(e)) {
			int sortCol = -1;
			// We have to be careful not to ask for the sorted column while we
			// are in the middle of a sort as this will cause us to recompute 
			// a sort in a infinite loop.
			BasicTableModel btm = (BasicTableModel)e.getSource();
			sortCol = btm.getSortedColumn();
			// The table re-sorts on inserts and deletes, on whole-row updates, and on updates to
			// the sorted column. Updates to any other column leave the order alone.
			if (e.getType() != TableModelEvent.UPDATE
				|| e.getColumn() == -1
				|| e.getColumn() == sortCol) {
				
				int sortOnThis;
				// Only a sumtablemodel is re-sorted on its sorted column. Other models get -1.
				if(btm instanceof sumtablemodel){
					sortOnThis = sortCol;
				}
				else sortOnThis = -1;
				sortTable(sortOnThis);
				// Repaint the header to reflect the new sort
				if (getTableHeader()!=null) {
				    getTableHeader().repaint();
				}
			}
		}
	}
	
	// ******************* COPY
   /** 
	 * Copies the current value of the cell at "row" and
	 * "column" into the clipboard.
	 * @param row
	 * @param column
	 */
  	public void copyValueAt(int row, int column){
		copyValueAt(row, column, false);
	}
	
	public void copyValueAt(int row, int column, boolean dateLevel){
		// Without clipboard permission, the copy is skipped and a message is printed.
		SecurityManager sm = System.getSecurityManager();
	    if (sm != null) {
	      try {
			sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
	    } catch (SecurityException e) {
		 		System.err.println("Cannot access system clipboard (unauthorized)");
				return;
	    	  }
	    }
	    Object value = getValueAt(row, column);
	    // A null cell copies nothing and leaves the clipboard untouched.
	    if(value == null) return;
	    // Calendars are copied as formatted text; dateLevel picks datefield.format over
	    // calendarToFmtString.
	    if(value instanceof Calendar){
	    	if(!dateLevel) value = datefield.calendarToFmtString((Calendar)value);
	    	else {
	    		if(dateLevel)	value = datefield.format((Calendar)value, true);
	    	}
	    }
		StringSelection contents =	new StringSelection(new String(value.toString()));
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    clipboard.setContents(contents, this);
	 }

	/**
	 * Nothing to do when another owner takes the clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	  
	}

	
	private iiipopupmenu popupMenu;
	public iiipopupmenu getPopupMenu(){return popupMenu;}
	public void installComponents(iiipopupmenu popupMenu){
		this.popupMenu = popupMenu;
	}
	public void uninstallComponents(iiipopupmenu popupMenu){
		// The menu is cleared only if it is the one installed.
		if(this.popupMenu == popupMenu)
			this.popupMenu = null;
	}

	/**
	 * The switch is static, so it affects every BasicTable.
	 */
	public static synchronized void	enableTooltips(boolean b) {
		tooltipsEnabled = b;
	}
	public static boolean areTooltipsEnabled() {
		return tooltipsEnabled;
	}
	
	public synchronized void enableThisTooltips(boolean bValue) {
		m_bEnabledThisTooltips = bValue;
	}
	
	private boolean m_bEnabledThisTooltips = true;
	private Point lastMouseLocation;
	public boolean thisTooltipsEnabled() {
		// Both the global switch and this table's own switch must be on.
		if(!tooltipsEnabled || !m_bEnabledThisTooltips) return false;
		return true;
	}

  public String getToolTipText(MouseEvent event) {
  	if(!thisTooltipsEnabled()) return null;
	return super.getToolTipText(event);
  }
  
  public Point getToolTipLocation(MouseEvent event) {
	if(!thisTooltipsEnabled()) return null;
	Point p = event.getPoint();	

	// Locate the renderer under the event location
	int hitColumnIndex = columnAtPoint( p );
	int hitRowIndex = rowAtPoint( p );
	if ((hitColumnIndex > -1) && (hitRowIndex > -1)) {
		// The tip created next is placed using this point.
		lastMouseLocation = p;
		Rectangle r = getCellRect(hitRowIndex, hitColumnIndex, true);
		// The tip starts 2 pixels left of and 3 pixels above the cell's corner.
		return new Point(r.x-2, r.y-3);
	}
	return null;
	}

	public void setJToolTip(boolean b){
		m_bUseJToolTip = b;
	}
	public boolean getJToolTip() {
		return m_bUseJToolTip;
	}  

	// Unless a plain JToolTip is requested, use a tip sized to the truncated cell text
	public JToolTip createToolTip() {
		if (getJToolTip()) return super.createToolTip();
		TableToolTip tip = new TableToolTip(lastMouseLocation);
		tip.setComponent(this);
		return tip;
	}


   public static class ToolTipCellRenderer extends SierraDefaultTableCellRenderer {
	   public String getToolTipText() {
		   String text;
		   // When tooltips are off this returns an empty string, not null.
		   if(tooltipsEnabled) text = getText();
		   else text = "";
		   return text;
		   }
   }

	public static class CalendarToolTipCellRenderer extends ToolTipCellRenderer {
		
		public void setValue(Object value) {
			setText((value instanceof Calendar) ? datefield.format((Calendar)value,true) : "");
		}
	}
   
	public static class MoneyToolTipCellRenderer extends ToolTipCellRenderer {
		public MoneyToolTipCellRenderer(){
			// Money is aligned to the trailing edge: right in left-to-right layouts, left in
			// right-to-left ones.
			if (computil.getDefaultComponentOrientation().isLeftToRight()) {
				setHorizontalAlignment(SierraDefaultTableCellRenderer.RIGHT);
			} else {
				setHorizontalAlignment(SierraDefaultTableCellRenderer.LEFT);
			}
		}
	}
	
	// State
	private FontMetrics header_fontmetrics = null;
	private boolean specialCheckboxHandling = true;
	private boolean rightClickListenerEnabled =true;
	private boolean rightClickListenerSet = false;
	
  /*
  *This class allow the user to unselect a selected cell whose selection
  *was caused by a click on the checkbox.
  */
	private class SWCellEditor extends AbstractCellEditor implements TableCellEditor{
  	  JCheckBox component = new JCheckBox();
  	  public Object getCellEditorValue(){
  		  return Boolean.valueOf(component.isSelected());
  	  }
  	  public Component getTableCellEditorComponent (JTable table, Object value,
				boolean isSelected, int row, int column){

  		  // The value must be a non-null Boolean, otherwise this cast fails.
  		  component.setSelected(((Boolean)value).booleanValue());
  		  return component;
  	  }
  	public boolean isCellEditable(EventObject e) {
  		if (!(e instanceof MouseEvent)) return false;
  		MouseEvent me = (MouseEvent)e;
  		// The press counts only when the left button is the sole modifier held. Shift, Ctrl or
  		// other buttons make it fail.
  		if (me.getModifiersEx() != java.awt.event.InputEvent.BUTTON1_DOWN_MASK) 
			return false;
  		return true;
  	}
  	public boolean shouldSelectCell(EventObject e) {
  		  if (!(e instanceof MouseEvent)) return true;
  		  MouseEvent me = (MouseEvent)e;
  		  // The state is captured before stopCellEditing. The selection toggle is then deferred to
  		  // the event thread so it runs after JTable finishes handling this click.
  		  if (me.getModifiersEx() != java.awt.event.InputEvent.BUTTON1_DOWN_MASK) 
				return false;
          // We have to set the editiorComponent to be non-selected at the end of
          // this operation.  So, grab some state, then stop the editor, and
          // let it know the current click row.  This is not a strict JTable drawing
          // operation so we invoke this later so the column selection stays in line
          // with the changes we make.
          final int clickedRow =rowAtPoint(me.getPoint());
          final boolean selected = component.isSelected();
          stopCellEditing();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               if (!selected) { 
                  getSelectionModel().addSelectionInterval(clickedRow, clickedRow);
                 }else getSelectionModel().removeSelectionInterval(clickedRow,clickedRow);
             }
         });
          // Returning false keeps JTable from changing the selection itself; the deferred toggle
          // does that instead.
          return false;
  	  }
   }	
	
  public void disableRightClickListener() {
	  rightClickListenerEnabled=false;
  }

   /*
    * Right clicking a record selects it
    */
   private class rightClickListener extends MouseAdapter{
	  /**
	   * A right-click replaces the selection with the clicked row.
	   */
	  public void mousePressed(MouseEvent e) {
		 if (e.getButton() == MouseEvent.BUTTON3){
			 BasicTable table = (BasicTable) e.getSource();
			 int clickedRow = table.rowAtPoint(e.getPoint());
			 table.getCheckboxColumn();
			 ListSelectionModel l = table.getSelectionModel();
			 if (l != null){
				 l.clearSelection();
				 l.addSelectionInterval(clickedRow,clickedRow);
			 }
		 }
	  }
	}
   
   public void disableSpecialCheckboxHandling() {
	   specialCheckboxHandling = false;
   }

   public int columnHeaderStringWidth(String column_header, int min) {
      if(header_fontmetrics == null){
         header_fontmetrics = getFontMetrics(this.getFont());
      }
      // Header widths get 8 pixels of padding and are never below min. Example: 52-pixel text with
      // min 80 gives 80.
      return Math.max(header_fontmetrics.stringWidth(column_header)+8,min);
   }

   public void setFont(Font font){
      super.setFont(font);
      // The cached metrics belong to the old font, so they are cleared.
      header_fontmetrics = null;
   }
   
   /**
    * Adds the data from this table into a list which can be used
    * for printing. 
    */
   public void addPrintData(List prtData) {
       
       int columns = getColumnCount();
       if (columns == 0) return;

       // Gather up column names
       Vector columnNames = new Vector(columns);
       for (int i=0; i < columns; i++) 
           columnNames.addElement(getColumnName(i));
       // The first entry holds the column names; each row after it is a Vector of strings, with
       // null cells as "". Nothing is added when there are no columns.
       prtData.add(columnNames);
                   
       int rows = getRowCount();
       for (int row = 0; row < rows; row++) {

           Vector rowData = new Vector(columns);
           for (int col = 0; col < columns; col++){
               Object value = getValueAt(row,col);
               if (value != null) {
               	rowData.addElement(value.toString());
               }
               else {
               	rowData.addElement("");
               }
           }
           prtData.add(rowData);
       }           
   }

   private static int getTopRow(JScrollPane scollPane, JTable table) {
        Rectangle view = scollPane.getViewport().getViewRect();
        // Move down to the next row if the row under the top pixel in the view
        // is only partially visible  
        int top = table.rowAtPoint(new Point(view.x, view.y));
        // When no row is under the top pixel, the view starts at row 0.
        if (top < 0) {
            return 0;
        } else if (!view.contains(table.getCellRect(top, 0, true))) {
            return top + 1;
        } else {
            return top;
        }           
    }    
    private static int getBottomRow(JScrollPane scollPane, JTable table) {
        Rectangle view = scollPane.getViewport().getViewRect();
        // Move up to the previous row if the row under the bottom pixel of
        // the view is only partially visible
        int bottom = table.rowAtPoint(new Point(view.x, view.y + view.height));
        // When no row is under the bottom pixel, the last row counts as the bottom.
        if (bottom < 0) {
            return table.getRowCount() - 1;
        } else if (!view.contains(table.getCellRect(bottom, 0, true))) {
            return bottom - 1;
        } else {
            return bottom;
        }           
    } 
    private static int getVisibleRows(JScrollPane scollPane, JTable table) {
        // The difference between the bottom and top rows. Example: rows 10 to 29 give 19.
        return getBottomRow(scollPane, table) - getTopRow(scollPane, table);
    }

    private static void _makeRowVisible(JScrollPane scollPane, JTable table, int row) {
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        JViewport viewport = scollPane.getViewport();
        // Determine if row is currently visible
        Rectangle cell = table.getCellRect(row, 0, true);
        Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
        cell.x = cellPoint.x;
        cell.y = cellPoint.y;
        if (!viewport.getViewRect().contains(cell)) {
            // Row is not currently visible
            if (row + 1 == table.getRowCount()) {
                // The last row: just show the bottom of the table
                Rectangle cellRect = SwingUtilities.convertRectangle(table,
                    table.getCellRect(row, 0, true), viewport);
                viewport.scrollRectToVisible(cellRect);
            } else {
                // Select the row which is half a page up
                int visibleRows = getVisibleRows(scollPane, table);
                // The view is positioned so the row sits about mid-page. Example: row 50 with 20
                // visible rows gives a top row of 41; a negative top row scrolls to the origin.
                int topRow = row - visibleRows / 2 + 1;
                Point viewPos;
                if (topRow < 0) {
                    viewPos = new Point(0, 0);
                } else {
                    Rectangle topCell = table.getCellRect(topRow, 0, true);
                    viewPos = viewport.toViewCoordinates(topCell.getLocation());
                }
                viewport.setViewPosition(viewPos);
            }
        }        
    }
	
    public void makeRowVisible(final int row) {
        Container c = getParent();
        if (c == null) {
            return;
        }
        c = c.getParent();
        // This works only when the table sits in a viewport inside a JScrollPane; otherwise
        // nothing happens.
        if (!(c instanceof JScrollPane)) {
            return;
        }
        final JScrollPane scollPane = (JScrollPane)c;
        if (SwingUtilities.isEventDispatchThread()) {
            _makeRowVisible(scollPane, this, row);
        } else {
            // Not on the event dispatch thread: defer to it
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _makeRowVisible(scollPane, BasicTable.this, row);
                }
            });
        }               
    }   
    public void selectTableIndexMakeVisible(final int startIndex, final int endIndex) {
       if (SwingUtilities.isEventDispatchThread()) {
          getSelectionModel().setSelectionInterval(startIndex, endIndex);
          makeRowVisible(startIndex);
       } else {
          SwingUtilities.invokeLater(new Runnable() {
             public void run() {
                // Off the event thread, this call repeats itself on that thread so the selection
                // and scrolling happen there.
                selectTableIndexMakeVisible(startIndex, endIndex);
             }
          });
       }
    }
	
	 /*
     * We allow the check column to be editable even though the column should
     * not be. This is so we can turn on special checkbox handling where the
     * cell (row) will only be selected if you actually click in that box
     */
    public boolean isCellEditable(int row, int col) {
    	// The checkbox column is reported as editable so clicks reach SWCellEditor.
    	if(specialCheckboxHandling && AppContext.isWebSkin() && col == getCheckboxColumn()) return true;
    	else return super.isCellEditable(row, col);
    }
    private static class TableToolTip extends JToolTip {
        private Point location;
        private TableToolTip(Point location) {
            this.location = location;
        }

        public Dimension getPreferredSize() {
            if(location == null) return new Dimension(0,0);
            BasicTable table = (BasicTable)getComponent();
            if(table == null) return new Dimension(0,0);
            int col = table.columnAtPoint( location );
            int row = table.rowAtPoint( location );
            
            if( (col > -1) && (row > -1) ) {
                TableCellRenderer renderer = table.getCellRenderer(row,col);
                Component c = table.prepareRenderer(renderer, row, col);
                Rectangle cellRect = table.getCellRect(row, col, true);
                
                // Example: a cell at x 300 in a 500-pixel table with text 260 pixels wide gives a
                // tip 200 + 2 pixels wide.
                int availWidth = table.getWidth() - cellRect.x;
                int prefWidth = c.getPreferredSize().width;
                TableColumn tc = table.getColumnModel().getColumn(col);
                int actualWidth = tc.getWidth();
              
              // check if all the text is displayed as it is -- no need for tooltip
               if (prefWidth <= actualWidth)
                  return new Dimension(0, 0);
                
               // else text is cut to fit -- show it using the tool tip (limit to the
               //	available width in the table)
               int width = (prefWidth > availWidth) ? availWidth : prefWidth;
                
               return new Dimension(width + 2, cellRect.height + 2);
            } else {
                return new Dimension(0, 0);
             }
        }
     }
}

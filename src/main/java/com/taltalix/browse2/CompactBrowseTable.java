/*
 * Builds a Swing table for compact browse results, with fixed-purpose columns: row number (0), a
 * compact fields cell (1), two narrow info columns (2, 3) and an optional action column (4). As
 * each column is added, addColumn picks its renderer, editor, header flags and width from the
 * model's loader type, keeping a running width total so column 1 gets what is left of the table
 * width. The renderer draws each cell from the row's entry object. Mouse presses are routed three
 * ways: double clicks submit the row, single clicks go to the compact renderer, and other clicks
 * open the column 4 editor.
 */
package com.taltalix.browse2;

import com.taltalix.SierraColor;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraJTextField;
import com.taltalix.SierraTableHeaderRenderer;
import com.taltalix.browse;
import com.taltalix.computil;
import com.taltalix.indexentryPro;
import com.taltalix.milstring;
import com.taltalix.paging.PaginatedTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Browse Table.
 */
public class CompactBrowseTable
	extends BasicBrowseTable
{
// Data Members
	/** The default compact row height. */
	public static final int DEFAULT_HEIGHT = 50;
  /**
   * Row height for the brief display.
   */
  public static final int DEFAULT_HEIGHT_BRIEF = 25;
	/** The minimum row height for compact display. */
	public static final int MINIMUM_ROW_HEIGHT = 113;
  /**
   * Floor used by setRowHeight when the model reports heading verification; MINIMUM_ROW_HEIGHT
   * applies otherwise.
   */
  public static final int MINIMUM_ROW_HEIGHT_BRIEF = 25;

	 /** Localized strings instance. */
  public static final milstring m_String = milstring.getInstance();

// Constructor
	public CompactBrowseTable(BasicBrowseTableModel model, browse browse)
	{
		// The superclass runs first, so the model and browse reference are in place before the
		// compact renderer is built from them.
		super(model, browse);
		setShowGrid(true);
		im_browseRenderer = new CompactFieldsRenderer(model, this);
		JTableHeader header = getTableHeader();
		// The header width follows the total column width at construction time, while its height
		// is the shared GUI constant.
		header.setPreferredSize(new Dimension(getColumnModel().getTotalColumnWidth(), SierraGUIUtils.TABLE_HEADER_HEIGHT));
		getTableHeader().setReorderingAllowed(false);
	}
  
  private static Logger logger = Logger.getLogger(CompactBrowseTable.class);

	/**
	 * Running sum of the preferred widths given to every column except column 1; it is static, so
	 * all instances share it, and it is reset when column 0 is added.
	 */
	private static int cumulativeWidth;
 /**
  * Overridden: to set column renderers and
  * set width for all the columns in the model
   * 
  */
	public void addColumn(TableColumn aColumn)
	{
		// Choices are keyed on the model index, so each model column gets the same treatment
		// wherever it appears in the view.
		int index = aColumn.getModelIndex();
    int defaultColumnWidth = 100;
    int defaultAWSColumnWidth = 200;
   	// A new header renderer per column, so the first, center and last flags set below affect only
   	// this column's header.
   	SierraTableHeaderRenderer render = new SierraTableHeaderRenderer();

		if (index == 0)
		{
                        // Column 0 is expected to be added first; resetting here starts a fresh
                        // width total for this set of columns.
                        cumulativeWidth = 0;
			BrowseCellRenderer renderer = new BrowseCellRenderer();
			aColumn.setCellRenderer(renderer);
      // The value "99999" is ignored for column 0, because the renderer builds its text from the
      // row argument: row 99999 becomes 100000, which is cut down to "1000..." on an unpaginated
      // model. The width is that text's preferred width plus one pixel.
      Component c = renderer.getTableCellRendererComponent(this, "99999", false, false, 99999, index);
      int width = c.getPreferredSize().width+1;

			aColumn.setPreferredWidth(width);
                        cumulativeWidth+=width;
			render.setFirstCol(true);
      render.setCenterCol(true);
		}
		else if (index == 1)
		{
			// Column 1 uses one object as both renderer and editor, and it adds nothing to
			// cumulativeWidth, since it takes the leftover width.
			CompactFieldsRenderer renderer = new CompactFieldsRenderer((BasicBrowseTableModel) getModel(), this);
			aColumn.setCellRenderer(renderer);
			aColumn.setCellEditor(renderer);
		}
		else if (index == 2)
		{			
			// For this loader, column 2 shows server names, so its width is measured from a sample
			// name string instead of a fixed default.
			if(((CompactBrowseTableModel)getModel()).getLoader() instanceof Z39DataLoader)
			{					BrowseCellRenderer renderer = new BrowseCellRenderer(SwingConstants.LEFT);
					aColumn.setCellRenderer(renderer);
          Component c = renderer.getTableCellRendererComponent(this, "Ohio State University", false, false, 9999, index);
          int width = c.getPreferredSize().width;  
					aColumn.setPreferredWidth(width);
                                        cumulativeWidth +=width;
			}
			else if (((CompactBrowseTableModel)getModel()).getLoader() instanceof VendWSearchDataLoader)
			{
					BrowseCellRenderer renderer = new BrowseCellRenderer(SwingConstants.LEFT);
					aColumn.setCellRenderer(renderer);
          // For this loader, column 2 shows a price, so a sample price string sets the width.
          Component c = renderer.getTableCellRendererComponent(this, "$295.00", false, false, 9999, index);
          int width = c.getPreferredSize().width;  
					aColumn.setPreferredWidth(width);
                                        cumulativeWidth += width;
			}
			else
			{
					BrowseCellRenderer renderer = new BrowseCellRenderer();
					aColumn.setCellRenderer(renderer);
					aColumn.setPreferredWidth(defaultColumnWidth);
                                        cumulativeWidth+=defaultColumnWidth;
                                        render.setCenterCol(true);
                                        // Once the last of the narrow columns is sized, column 1
                                        // is set to the table width minus the sum so far, for
                                        // example 600 - 41 - 100 = 459.
                                        setDescriptionColumnWidth(cumulativeWidth);
			}
		}
		else if (index == 3)
		{
			if(((CompactBrowseTableModel)getModel()).getLoader() instanceof Z39DataLoader)
			{
					BrowseCellRenderer renderer = new BrowseCellRenderer();
					aColumn.setCellRenderer(renderer);
					aColumn.setPreferredWidth(defaultColumnWidth);
                                        cumulativeWidth+=defaultColumnWidth;
                                        render.setLastCol(true);
                                        render.setCenterCol(true);
                                        setDescriptionColumnWidth(cumulativeWidth);
			}
			else if (((CompactBrowseTableModel)getModel()).getLoader() instanceof VendWSearchDataLoader)
			{
					BrowseCellRenderer renderer = new BrowseCellRenderer(SwingConstants.LEFT);
					aColumn.setCellRenderer(renderer);
          Component c = renderer.getTableCellRendererComponent(this, 
                        "Ohio State University String", false, false, 9999, index);
          int width = c.getPreferredSize().width;  
					aColumn.setPreferredWidth(width);
                                        cumulativeWidth +=width;
                                        // When the loader's column 4 count is zero, column 3 is
                                        // the final header and gets the last-column flag;
                                        // otherwise column 4 takes it.
                                        if(VendWSearchDataLoader.getAWSColumnReqd()==0)
                                                render.setLastCol(true);
                                        render.setCenterCol(true);
                                        setDescriptionColumnWidth(cumulativeWidth);
			}
			else 
			{
					BrowseCellRenderer renderer = new BrowseCellRenderer();
					aColumn.setCellRenderer(renderer);

					aColumn.setPreferredWidth(defaultColumnWidth);
                                        cumulativeWidth+=defaultColumnWidth;
                    // This branch reads the same static setting from the vendor loader class even
                    // though this model's loader is of another type.
                    if(VendWSearchDataLoader.getAWSColumnReqd()==0)
                      render.setLastCol(true);
                    render.setCenterCol(true);
                    setDescriptionColumnWidth(cumulativeWidth);
			}
		}
		else if (index == 4)
		{
				aColumn.setCellRenderer(new BrowseCellRenderer(SwingConstants.LEFT));
        aColumn.setCellEditor(new CustomTableCellEditorForCompact());
        // Column 4 gets a fixed 200-pixel width and its own editor, so a rendered button in it can
        // receive clicks.
        aColumn.setPreferredWidth(defaultAWSColumnWidth);
        cumulativeWidth+=defaultAWSColumnWidth;
        render.setLastCol(true);
        render.setCenterCol(true);
        setDescriptionColumnWidth(cumulativeWidth);
		}
		aColumn.setHeaderRenderer(render);
    // Header text that was already set is kept; only a missing header falls back to the model's
    // column name.
    if (aColumn.getHeaderValue() == null)
    {
        String columnName = getModel().getColumnName(index);
        aColumn.setHeaderValue(columnName);
    }
		getColumnModel().addColumn(aColumn);
	}

	private void setDescriptionColumnWidth(int cumulativeWidth) {
		// Looks up the column at view position 1, so column 1 must already have been added; the
		// result can be zero or negative if the table is narrower than the other columns.
		columnModel.getColumn(1).setPreferredWidth(this.getWidth() - cumulativeWidth);
	}

  /**
  *   Returns the preferred size plus the bottom inset of the border.
  *   @return Dimension
  */
	public Dimension getPreferredSize()
	{
		// Adds the border's bottom inset to the default size so the last row is not hidden behind
		// the border.
		Dimension d = super.getPreferredSize();
		Border  border = getBorder();
		if (border != null)
			d.height += getBorder().getBorderInsets(this).bottom;
		return d;
	}
  /**
  *   Refreshes the column header values when the model fires an
  *   STableModelEvent.
  *   @param e TableModelEvent describing what changed
  */
  public void tableChanged(TableModelEvent e)	
	{
		super.tableChanged(e);
                // Only this model event type updates headers; other changes leave the header text
                // alone. Names are read using the view position i as the model index.
                if(e instanceof BasicBrowseTableModel.STableModelEvent){
                    int count = getColumnModel().getColumnCount();
                    for(int i=0;i<count;i++) {
                        TableColumn col = getColumnModel().getColumn(i);
                        col.setHeaderValue(this.getModel().getColumnName(i));
                    }

                    // Repainting is needed because changing a header value does not redraw the
                    // header.
                    getTableHeader().repaint();
                }
	}
  /**
  *   Sets the height for row if different, never below the minimum row height.
  *   @param row the row
  *   @param rowHeight the requested row height in pixels
  */
	public void setRowHeight(int row, int rowHeight)
	{
		BrowseTableModel model = (BrowseTableModel) getModel();
    // The request is raised to the minimum, for example 40 stays 40 in verify mode but becomes 113
    // otherwise; an unchanged height skips the superclass call and its relayout.
    rowHeight = Math.max(rowHeight, model.isVeryifyHeading() ? MINIMUM_ROW_HEIGHT_BRIEF : MINIMUM_ROW_HEIGHT);
		if (rowHeight != getRowHeight(row))
			super.setRowHeight(row, rowHeight);
	}
  /**
  *   Returns tooltip text.
  *   @param event MouseEvent to process
  */
	public String getToolTipText(MouseEvent event)
	{
		String     tip   = null;
		Point      p     = event.getPoint();
		int        hitColumnIndex = columnAtPoint(p);
		int        hitRowIndex    = rowAtPoint(p);
		if(hitColumnIndex != -1 && hitRowIndex != -1)
		{
			TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
			// The cell is prepared as if it were being painted, so the renderer holds this row's
			// data when asked for its tip.
			Component       component  = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);
			if (component instanceof JComponent)
			{
				Rectangle rect = getCellRect(hitRowIndex, hitColumnIndex, false);
				// The point is shifted into the cell's own coordinates, because the renderer is
				// laid out from the cell's top-left corner.
				p.translate(-rect.x, -rect.y);
				MouseEvent newEvent = new MouseEvent(component,
													event.getID(),
													event.getWhen(),
													event.getModifiers(),
													p.x,
													p.y,
                          event.getXOnScreen(),
                          event.getYOnScreen(),
													event.getClickCount(),
													event.isPopupTrigger(),
													0);
				// The compact renderer is cast to its own class so its tooltip method is the one
				// called.
				if (component instanceof CompactFieldsRenderer)
					tip = ((CompactFieldsRenderer) component).getToolTipText(newEvent);
				else
					tip = ((JComponent) component).getToolTipText(newEvent);
			}
		}
		// Outside any cell, or when the renderer gives no tip, the table's own tooltip text is
		// used.
		if (tip == null)
			tip = getToolTipText();
		return tip;
	}
  /**
  *   Only the Amazon.com cell in column 4 is editable.
  *   @param row the row
  *   @param column the column
  *   @return boolean true if cell at given row/column location is editable
 */
  public boolean isCellEditable(int row, int column)
	{
		if(column==4)
		{
				// Only column 4 values that are vendor entries with a matching server name,
				// compared ignoring case, are editable; all other cells return false.
				Object value = getValueAt(row,column);
				if(value instanceof VendWSEntryPro
						&& ((VendWSEntryPro)value).getServerName().equalsIgnoreCase("Amazon.com"))
						return true;
		}

		return false;
  }
  /**
  *   Overridden to invoke cell renderer's performMouseClick().
  *   @param event MouseEvent to process
  */
	public void mousePressed(MouseEvent event)
	{
		Point	p = event.getPoint();
		int	hitColumnIndex = columnAtPoint(p);
		int	hitRowIndex	   = rowAtPoint(p);
		// A press outside any row or column is ignored, so column 4 editing is never started from
		// empty space.
		if (hitColumnIndex != -1 && hitRowIndex != -1)
		{
			TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
			Component       component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);
			if (component instanceof JComponent)
			{
				Rectangle rect = getCellRect(hitRowIndex, hitColumnIndex, false);
				p.translate(-rect.x, -rect.y);
				// Same translation as the tooltip path, so the compact renderer gets a click point
				// local to the cell.
				MouseEvent newEvent = new MouseEvent(component,
													 event.getID(),
													 event.getWhen(),
													 event.getModifiers(),
													 p.x,
													 p.y,
												 	 event.getXOnScreen(),
                           event.getYOnScreen(),
												 	 event.getClickCount(),
												 	 event.isPopupTrigger(),
												 	 0);
                int clickCount = event.getClickCount();
                // A double click submits the row whatever column was hit, and it is checked before
                // the other two routes.
                if(clickCount == 2)         //on double click submit the row
                   m_browse.submitRow(hitRowIndex);
                else if (component instanceof CompactFieldsRenderer)
                  {
                    CompactBrowseTableModel model = (CompactBrowseTableModel)getModel();
                    indexentryPro entry = model.getEntry(hitRowIndex);
                    // Only group entries pass the click to the compact renderer together with the
                    // cell rectangle and row, since the renderer works out the clicked part from
                    // these.
                    if(entry!=null && entry instanceof CompactGroupPro)
                        ((CompactFieldsRenderer)component).performMouseClick(newEvent, rect, hitRowIndex);
                  }
                  else
                  {
                        // Other columns try a standard edit, which isCellEditable only allows for
                        // the matching column 4 value.
                        editCellAt(hitRowIndex,hitColumnIndex);
                  }
			}
		}
	}
  /**
  *   Overridden for editing aws cell
  *
   * @param row the row
   * @param column the column
   * @param e the event that started editing
   * @return true if editing was started
   */
  public boolean editCellAt(int row, int column, EventObject e)
	{
		// A running edit must stop cleanly first; if it refuses, the new edit is not started.
		if (cellEditor != null && !cellEditor.stopCellEditing())
			return false;
		if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount())
			return false;
	// The table's editable check is applied here directly, before any editor is asked.
	if(!isCellEditable(row, column))
		return false;

                TableCellEditor editor  = getCellEditor(row, column);
		// The event may be null when called through the two-argument overload, so the editor must
		// accept a null start event.
		if (editor != null && editor.isCellEditable(e))
		{
			editorComp = prepareEditor(editor, row, column);
			if (editorComp == null)
			{
				// A null editor component means the editor could not prepare itself, so any
				// partial editing state is cleared.
				removeEditor();
				return false;
			}
                       
			// The editor component is placed over the cell rectangle and added as a child, so it
			// draws in place of the renderer.
			editorComp.setBounds(getCellRect(row, column, false));
			add(editorComp);
			editorComp.validate();
			editorComp.repaint();

			setCellEditor(editor);
			setEditingRow(row);
			setEditingColumn(column);
			// Registering the table as listener lets it receive the editor's stop and cancel
			// events and end the edit.
			editor.addCellEditorListener(this);
			return true;
		}
		else
			return false;
	}
  class BrowseCellRenderer
	extends SierraDefaultTableCellRenderer
  {
		/**
		 * One text field is reused for every cell this renderer draws, so each call must reset all
		 * the state it sets.
		 */
		JTextField  numberLabel;
// Constructor
		public BrowseCellRenderer()
		{
			super();
                       numberLabel = new SierraJTextField();
			numberLabel.setHorizontalAlignment(SwingConstants.CENTER);
			numberLabel.setBorder(null);
		}
  /**
  *  Constructor, creating numberLabel with the given horizontal alignment.
  *  @param alignment horizontal alignment of the text
  */
        public BrowseCellRenderer(int alignment)
	{
			super();
                        numberLabel = new SierraJTextField();
			numberLabel.setHorizontalAlignment(alignment);
			numberLabel.setBorder(null);
	}

// Interface Implementation
	/**
	*   Returns component used for rendering.
	*   @param	table the table
	*   @param	value the value
	*   @param	isSelected selected or highlighted
	*   @param	hasFocus false - arg not used
	*   @param	row row in table
	*   @param	column column in table
	*   @return	Component component in table
	*/
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Clearing the text first means a value of an unhandled type shows as empty instead of
			// the previous cell's text.
			numberLabel.setText("");// forcing any display values to be re-calculated
			// Selection takes priority over the no-hit color, which in turn overrides the normal
			// background.
			if (isSelected)
			{
				numberLabel.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
				setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);

			} else if(value instanceof NoHitEntryPro)
      {
        numberLabel.setBackground(SierraColor.TABLE_NOHIT_BACKGROUND);
        setBackground(SierraColor.TABLE_NOHIT_BACKGROUND);      
      }
      else
      {
				numberLabel.setBackground(SierraColor.TABLE_BACKGROUND);
				setBackground(SierraColor.TABLE_BACKGROUND);
      }
			if (column == 0)
			{
        int rownum = row + 1;
        // For a paginated model, the shown number comes from the row's position in the full
        // result, for example page row 0 mapping to actual row 50 shows 51.
        if (CompactBrowseTable.this.getModel() instanceof PaginatedTableModel)
        {
        //rownum is relative to the whole paginated model, not the current page
        rownum = ((PaginatedTableModel) CompactBrowseTable.this.getModel()).getActualRow(row) + 1;
    }
      boolean truncated = false;
      // Numbers above four digits are divided down and marked, for example 123456 becomes 12345,
      // then 1234, shown as "1234...".
      while (rownum > 9999)
      {
        rownum /= 10;
        truncated = true;
      }
      numberLabel.setText(String.valueOf(rownum) + (truncated ? "..." : ""));
			}
			else if(column==2)
			{          
					if (value instanceof Z39GroupPro)
					{
						Z39GroupPro entry = (Z39GroupPro) value;
						numberLabel.setText(entry.getServerName());
					}
					else if (value instanceof Z39EntryPro)
					{
						Z39EntryPro entry = (Z39EntryPro) value;
						numberLabel.setText(entry.getServerName());
					}
					else if(value instanceof VendWSEntryPro)
					{
						VendWSEntryPro entry = (VendWSEntryPro)value;
						numberLabel.setText(entry.getPrice());
					}
          else if (value instanceof CompactGroupPro)
          {
            CompactGroupPro entry = (CompactGroupPro) value;
            numberLabel.setText(String.valueOf(entry.getEntryCount()));
          }
					else if(value instanceof OrderEntryPro)
					{
						// Order entries always show 1 in column 2.
						numberLabel.setText("1");
					}
          else if (value instanceof String)
          {
            numberLabel.setText((String) value);
          }
			}
			else if(column==3)
			{
					if(value instanceof VendWSEntryPro)
					{
						VendWSEntryPro entry = (VendWSEntryPro)value;
						numberLabel.setText(m_String.getString(entry.getAvailability()));
					}
					else if (value instanceof CompactGroupPro)
					{
						CompactGroupPro entry = (CompactGroupPro) value;
						numberLabel.setText(String.valueOf(entry.getEntryCount()));
					}
					else if (value instanceof String)
					{
						numberLabel.setText((String) value);
					}
			}
			else if(	column==4 && value!=null && !(value instanceof String))
			{
					VendWSEntryPro entry = (VendWSEntryPro)value;
					if(entry.getServerName().equalsIgnoreCase("Amazon.com"))
					{
							// A new button is built for each call and replaces the text field for
							// rows with the matching server; other rows show the empty text field.
							JButton btn = computil.getJButton("Go to amazon.com");
							btn.setText("Go To Amazon.com");
							return btn;
					}
			}
			return numberLabel;
		}
  }
}

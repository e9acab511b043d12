/*
 * Turns a JTable into a grid of individually selectable cells by giving each cell the index row *
 * columnCount + col. The methods that change selection write the same indices into both the row
 * selection model and the column model's selection model. The inherited row and column selection
 * methods are overridden to do nothing or to report no selection, so callers work through
 * cell-based methods and the Point getters. Mouse clicks reach changeSelection, which never
 * selects an empty (null) cell and falls back to the last non-null one. Key bindings other than
 * select-all are dropped. The listener overrides turn cell indices back into rows or columns to
 * repaint what changed. Because every index depends on the column count, changing the columns
 * changes which cell an existing index means.
 */
package com.taltalix;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

class boxtable
extends JTable
{
    /**
     * Minimum length of the combined note text before a tooltip is shown; shorter text gives an
     * empty string.
     */
    public static final int DISPLAY_NOTE_LENGTH = 8;

    /**
     * Written only by selectLastNonNullCell.
     */
    private Point         m_CurrentSelection;


    boxtable() {
        this(null);
    }

    boxtable(TableModel tm)
    {
        this(tm, null);
    }

    boxtable(TableModel tm, ListSelectionModel rowsd)
    {
        // JTable creates a default column model when this one is null.
        super(tm, null, rowsd);

        // modify default just a bit.
        setCellSelectionEnabled(true);
    }

    // Only the menu shortcut + A (select all) is handled; all other
    // key bindings are swallowed.
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        // Comparing by identity works because KeyStroke.getKeyStroke returns shared cached
        // instances. Returning false for every other key means no arrow navigation or editing
        // starts from the keyboard.
        if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()))
        {
            selectAll();
            return true;
        }
        return false;
    }

    /**
     * Ignored, so row numbers are never written into a selection model that holds cell indices.
     */
    @Override
    public void addRowSelectionInterval(int index0, int index1)
    {
    }

    @Override
    public void clearSelection()
    {
        selectionModel.clearSelection();
        this.getColumnModel().getSelectionModel().clearSelection();
    }

    /**
     * Changes the selection of a single cell. Both the row and column
     * selection models hold the cell index (row * column count + column).
     * A click outside the rows selects the last non-empty cell.
     * 
     * @param row The row of the cell to select in the model's coordinates.
     * @param col The column of the cell to select in the model's coordinates.
     * @param toggle If true, toggle the state of the selection.
     * @param extend If true, extend the selection to this cell.
     */
    @Override
    public void changeSelection(int row, int col, boolean toggle, boolean extend)
    {
        // A click outside the rows, such as below the last row (-1), moves the selection to the
        // last non-null cell.
        if (row < 0 || row >= this.getRowCount() )
        {
            this.selectLastNonNullCell();
            return;
        }

        // A plain click on an empty cell moves the selection to the last non-null cell, while a
        // toggle or extend click on one is ignored.
        if  (this.getValueAt(row, col) == null)
        { 
                if (!toggle && !extend)
                    this.selectLastNonNullCell();
            return; 
        }

        // Example: with 4 columns, row 2, column 1 becomes index 9.
        int index = this.getIndex(row, col);
        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();

        // Extend with toggle only moves the anchor. Extend alone moves the lead, which selects the
        // anchor-to-lead run of indices. With 4 columns, shift-clicking from (0,3) to (1,1)
        // selects indices 3 to 5, which is a row-major run and not a rectangle.
        if (extend) {
            if (toggle) {
                rsm.setAnchorSelectionIndex(index);
                csm.setAnchorSelectionIndex(index);
            } else {
                rsm.setLeadSelectionIndex(index);
                csm.setLeadSelectionIndex(index);
            }
        } else if (toggle) {
            if (rsm.isSelectedIndex(index)) {
                rsm.removeSelectionInterval(index, index);
                csm.removeSelectionInterval(index, index);
            } else {
                rsm.addSelectionInterval(index, index);
                csm.addSelectionInterval(index, index);
            }
        } else {
            rsm.setSelectionInterval(index, index);
            csm.setSelectionInterval(index, index);
        }

        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(row, col, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    /**
     * Shows the public and staff notes of the box under the mouse.
     */
    @Override
    public String getToolTipText(MouseEvent e)
    {
        Point p = e.getPoint();
        int col = columnAtPoint(p);
        int row = rowAtPoint(p);
        
        if ( row >= 0 && col >= 0 )
        {
            boxmodel box = (boxmodel) this.getValueAt(row, col);
            if( box == null )
                return "";

                // The notes are joined with "<hr>" only when both are non-empty, and the html
                // wrapper makes the tooltip render it as a rule.
                String tipText = box.getNote();
                if (tipText.length() != 0 && box.getStaffNote().length() != 0)
                    tipText += "<hr>";

                tipText += box.getStaffNote();
                        
                if( tipText != null && tipText.length() >= DISPLAY_NOTE_LENGTH )
                {
                    tipText = "<html>"
                            + tipText
                            + "</html>";
                    return tipText;
                }
        }
        return "";
    }

    /**
     * Returns null, not an empty Vector, when no non-null cell is selected; each Point holds the
     * row in x and the column in y.
     */
    public Vector getSelectedCells() {
        int rows = getRowCount();
        int cols = getColumnCount();
        Vector v = null;

        int i, j;
        for( i=0; i < rows; i++) {
                for( j=0; j < cols; j++) {
                    if (isCellSelected(i, j) && getValueAt(i, j) != null) 
                    {
                        if (v == null) // keeping vector sized to minimum size
                            v = new Vector();
                        v.add( new Point( i, j));
                    }
                }
        }

        return( v);
    }

    // Implements inherited method
    //  and modifies itself to use 2D selection.
    @Override
    public void selectAll()
    {
        // Since JTable does not allow simultaneous row/column selection,
        // we just select all the cells.

        if ( isEditing())
                removeEditor();

        // Selects index 0 through the last index, which includes null cells; getSelectedCells
        // skips those.
        setCellSelectionInterval(0, 0,
                        this.getRowCount()-1, this.getColumnCount()-1);
    }

    public void setCellSelectionInterval(int beginRow, int beginColumn,
                    int endRow,   int endColumn)
    {
        // The interval is in index space: with 3 columns, (0,2) to (1,0) covers indices 2 to 3 and
        // no other cells.
        selectionModel.setSelectionInterval(getIndex(beginRow, beginColumn),
                        getIndex(endRow, endColumn));
        getColumnModel().getSelectionModel().setSelectionInterval(getIndex(beginRow, beginColumn),
                        getIndex(endRow, endColumn));
    }

    public void addCellSelectionInterval(int beginRow, int beginColumn,
                    int endRow,   int endColumn)
    {
        selectionModel.addSelectionInterval(getIndex(beginRow, beginColumn),
                        getIndex(endRow, endColumn));
        getColumnModel().getSelectionModel().addSelectionInterval(getIndex(beginRow, beginColumn),
                        getIndex(endRow, endColumn));
    }

    /**
     * Replaces the current selection with the listed cells, each a Point with the row in x and the
     * column in y; null just clears the selection.
     */
    public void setCellSelectionInterval(Vector boxes)
    {
        clearSelection();
        if (boxes == null)
            return;
        for (int i=0; i<boxes.size(); i++)
        {
            Point boxIndex = (Point) boxes.get(i);
            addCellSelectionInterval(boxIndex.x, boxIndex.y,
                    boxIndex.x, boxIndex.y);
        }
    }

    public void removeCellSelectionInterval(int beginRow, int beginColumn,
                    int endRow,   int endColumn)
    {
        selectionModel.removeSelectionInterval(getIndex(beginRow, beginColumn),
                        getIndex(endRow, endColumn));
        getColumnModel().getSelectionModel().removeSelectionInterval(getIndex(beginRow, beginColumn),
                        getIndex(endRow, endColumn));
    }

    /**
     * Makes JTable's protected resizeAndRepaint callable from outside the class.
     */
    public void refreshTable()
    {
        resizeAndRepaint();
    }

    @Override
    public void setCellSelectionEnabled(boolean b)
    {
    
    }

    @Override
    public void setColumnSelectionInterval(int index0, int index1)
    {
    
    }

    @Override
    public void setRowSelectionInterval(int index0, int index1)
    {
    
    }

    /**
     * This getter and the other row and column queries below report an empty selection; the cell
     * selection is read through getSelectedCells or the Point getters.
     */
    @Override
    public int getSelectedColumnCount()
    {
            
        return 0;
    }

    @Override
    public int[] getSelectedColumns()
    {
            
        return new int[0];
    }

    @Override
    public int getSelectedRowCount()
    {
            
        return 0;
    }

    @Override
    public int[] getSelectedRows()
    {
            
        return new int[0];
    }

    @Override
    public boolean isColumnSelected(int col)
    {
            
        return false;
    }

    /**
     * Reads only the row selection model, where the cell index is stored.
     */
    @Override
    public boolean isCellSelected(int row, int col)
    {
        if (selectionModel != null) {
            return selectionModel.isSelectedIndex(this.getIndex(row, col));
        } else {
            return false;
        }
    }

    @Override
    public boolean isRowSelected(int row)
    {
            
        return false;
    }


    @Override
    public void removeColumnSelectionInterval(int index0, int index1)
    {
    
    }


    @Override
    public void removeRowSelectionInterval(int index0, int index1)
    {
    
    }
    
    @Override
    public int getSelectedColumn() {
        // The result comes from the row model's minimum index; colIndex is only printed. With no
        // selection the index is -1, and -1 % n gives -1.
        int index = getSelectionModel().getMinSelectionIndex();
        int colIndex = getColumnModel().getSelectionModel().getMinSelectionIndex();
        System.out.println ("getSelectedColumn min == " + colIndex);

        return getColumnFromIndex(index);
    }

    @Override
    public int getSelectedRow() {
        int index = selectionModel.getMinSelectionIndex();
        System.out.println ("getSelectedRow min == " + index);

        // The column count is checked because getRowFromIndex divides by it.
        if (index < 0 || getColumnCount() == 0)
            return -1;
        return getRowFromIndex(index);
    }

    public int getRowFromIndex(int index) {
        // Integer division: index 9 with 4 columns gives row 2; a zero column count throws
        // ArithmeticException.
        return index / getColumnCount();
    }

    public int getColumnFromIndex(int index){
        return index % getColumnCount();
    }

    public Point getAnchorSelection() {
        // With an empty selection the anchor is -1, which gives the Point (0, -1) since -1 / 4 is
        // 0 and -1 % 4 is -1.
        int index = getSelectionModel().getAnchorSelectionIndex();
        Point p = new Point( getRowFromIndex(index), getColumnFromIndex(index));
        return p;
    }

    public Point getLeadSelection() {
        int index = getSelectionModel().getLeadSelectionIndex();
        System.out.println ("lead == " + index );
        return new Point( getRowFromIndex(index), getColumnFromIndex(index));
    }

    public Point getMinSelection() {
        int index = getSelectionModel().getMinSelectionIndex();
        return new Point( getRowFromIndex(index), getColumnFromIndex(index));
    }    

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        // The event carries cell indices, which are turned into clamped rows. Every column of
        // those rows is repainted, so with 4 columns, indices 5 to 9 repaint rows 1 to 2.
        if (getRowCount() <= 0 || getColumnCount() <= 0) return;

        int firstInd = getRowFromIndex( event.getFirstIndex() );
        int lastInd = getRowFromIndex( event.getLastIndex() );
        int firstIndex = limit( firstInd, 0, getRowCount()-1);
        int lastIndex  = limit( lastInd, 0, getRowCount()-1);

        Rectangle firstRowRect =
                getCellRect(firstIndex, 0, false);
        Rectangle lastRowRect =
                getCellRect(lastIndex, getColumnCount()-1, false);
        Rectangle dirtyRegion = firstRowRect.union(lastRowRect);
        repaint(dirtyRegion);
    }

    // Implements TableColumnModelListener interface.
    @Override
    public void columnSelectionChanged(ListSelectionEvent event)
    {
        
        if (getRowCount() <= 0 || getColumnCount() <= 0) return;
    
        int first = event.getFirstIndex();
        int last = event.getLastIndex();
        
        // A span shorter than one row is turned into column numbers. The union of the two
        // rectangles still covers both columns even when the first column number is larger than
        // the last, for example indices 3 and 5 with 4 columns give 3 and 1. A longer span
        // repaints every column.
        if ( last - first < getColumnCount() ) 
        {
            first = getColumnFromIndex(first);
            last  = getColumnFromIndex(last);
        }
        else 
        {
            first = 0;
            last  = getColumnCount() - 1;
        }
         
        int firstIndex = limit(first, 0, getColumnCount()-1);
        int lastIndex  = limit(last,  0, getColumnCount()-1);
    
        Rectangle firstColumnRect =
                getCellRect(0, firstIndex, false);
        Rectangle lastColumnRect =
                getCellRect(getRowCount()-1, lastIndex, false);
        Rectangle dirtyRegion = firstColumnRect.union(lastColumnRect);
        repaint(dirtyRegion);
    }

    /**
     * Scans from the bottom-right cell backwards in row-major order; if every cell is null, the
     * selection is left unchanged.
     */
    private void selectLastNonNullCell()
    {
          for( int row=getRowCount() - 1; row >= 0; row--)
                for( int col=getColumnCount() - 1; col >= 0; col--)
                    if( getValueAt( row, col) != null)
                    {
                        int index = this.getIndex(row, col);
                        this.selectionModel.setSelectionInterval(index, index);
                        this.getColumnModel().getSelectionModel().setSelectionInterval(index, index);
                        m_CurrentSelection = new Point( row, col);
                        return;
                    }
    }

    /**
     * Clamps value into the range min..max.
     */
    private int limit(int value, int min, int max)
    {
        return Math.min(max, Math.max(value, min));
    }

    private int getIndex(int row, int col)
    {
        // Row-major cell index, the inverse of getRowFromIndex and getColumnFromIndex.
        return getColumnCount() * row + col;
    }
}

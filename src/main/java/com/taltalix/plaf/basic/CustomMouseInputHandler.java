package com.taltalix.plaf.basic;

import com.taltalix.BasicTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse handling of a table, as BasicTableUI's own handler does it for any JTable: a press starts
 * editing or selects (a press in the Boolean checkbox column toggles the row as if Ctrl were
 * held), a drag extends the selection, and a drag on a row's bottom border resizes the row when
 * the table allows it. The right button does not select; BasicTable selects on it itself.
 */
public class CustomMouseInputHandler extends MouseInputAdapter
{
    private final JTable table;
    private int lastEffectiveMouseY = -1;
    private int resizingRow = -1;
    private Component dispatchComponent;

    public CustomMouseInputHandler(JTable table)
    {
        this.table = table;
        if (BasicTableUI.booleanClass == null)
            BasicTableUI.booleanClass = Boolean.class;
    }

    private boolean canResizeRowHeight()
    {
        return (table instanceof BasicTable) && ((BasicTable) table).isRowHeightResizable();
    }

    private void setDispatchComponent(MouseEvent e)
    {
        Component editorComponent = table.getEditorComponent();
        Point p = e.getPoint();
        Point editorPoint = SwingUtilities.convertPoint(table, p, editorComponent);
        dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, editorPoint.x, editorPoint.y);
    }

    private boolean repostEvent(MouseEvent e)
    {
        // Events go on to the editor component the press went to, while it is showing.
        if (dispatchComponent != null && dispatchComponent.isShowing())
        {
            MouseEvent converted = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
            dispatchComponent.dispatchEvent(converted);
            return true;
        }
        return false;
    }

    private void setValueIsAdjusting(boolean flag)
    {
        table.getSelectionModel().setValueIsAdjusting(flag);
        table.getColumnModel().getSelectionModel().setValueIsAdjusting(flag);
    }

    public void mousePressed(MouseEvent e)
    {
        if (!table.isEnabled())
            return;

        Point p = e.getPoint();
        int row = table.rowAtPoint(p);
        int column = table.columnAtPoint(p);

        lastEffectiveMouseY = e.getY();
        resizingRow = getResizingRow(p);

        // Ignore presses outside the table's cells.
        if (column == -1 || row == -1)
            return;

        if (table.editCellAt(row, column, e))
        {
            setDispatchComponent(e);
            repostEvent(e);
        }
        else
        {
            table.requestFocus();
        }

        if (!SwingUtilities.isRightMouseButton(e))
        {
            CellEditor editor = table.getCellEditor();
            if (editor == null || editor.shouldSelectCell(e))
            {
                setValueIsAdjusting(true);
                BasicTableUI.updateSelection(table, row, column, e.isControlDown(), e.isShiftDown());
            }
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (!table.isEnabled())
            return;
        repostEvent(e);
        dispatchComponent = null;
        setValueIsAdjusting(false);
    }

    public void mouseMoved(MouseEvent e)
    {
        if (!table.isEnabled())
            return;

        if (getResizingRow(e.getPoint()) < 0)
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        else
            table.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    }

    /**
     * Returns the row whose bottom border is within 3 pixels of the point, or -1.
     */
    private int getResizingRow(Point p)
    {
        if (!canResizeRowHeight())
            return -1;
        int row = table.rowAtPoint(p);
        int column = table.columnAtPoint(p);
        Rectangle r = table.getCellRect(row, column, true);
        r.grow(0, -3);
        if (r.contains(p))
            return -1;
        return p.y < r.y ? row - 1 : row;
    }

    public void mouseDragged(MouseEvent e)
    {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;

        if (!table.isEnabled())
            return;

        repostEvent(e);

        if (resizingRow > -1)
        {
            int mouseY = e.getY();
            int deltaY = mouseY - lastEffectiveMouseY;
            if (deltaY != 0)
            {
                int oldH = table.getRowHeight(resizingRow);
                int newH = oldH + deltaY;
                // Rows are never made lower than 10 pixels.
                if (newH >= 10)
                {
                    table.setRowHeight(resizingRow, newH);
                    lastEffectiveMouseY += table.getRowHeight(resizingRow) - oldH;
                }
            }
        }

        CellEditor editor = table.getCellEditor();
        if (editor == null || editor.shouldSelectCell(e))
        {
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);

            // The autoscroller can generate drag events outside the table's range.
            if (column == -1 || row == -1)
                return;
            BasicTableUI.updateSelection(table, row, column, false, true);
        }
    }
}

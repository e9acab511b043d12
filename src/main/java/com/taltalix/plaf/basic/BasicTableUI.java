/*
 * Extends Swing's basic table UI so that clicks in a Boolean column toggle row and column
 * selection instead of replacing it, right clicks select only when the static flag allows it, and
 * rows of a BasicTable marked resizable can have their height dragged at a row border. installUI
 * sets this class's own table field before calling super.installUI, because the superclass
 * installation calls the overridden installListeners, which adds a checkbox selection listener to
 * the selection model and a property listener to the table. The mouse handler records the border
 * row on press, changes that row's height while dragging and forwards events to an active cell
 * editor component. The property handler keeps canResizeRowHeight and the selection listener's
 * registration in step with the table.
 */
package com.taltalix.plaf.basic;

import com.taltalix.BasicTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableModel;

/**
 *
 * Basic UI implementation for JTable with extensions
 * to make MSWindows style checkbox selection behavior
 * work properly.
 *
 */


public class BasicTableUI extends javax.swing.plaf.basic.BasicTableUI {

    /**
     * Hides the superclass field of the same name; it is set in installUI and cleared in
     * uninstallUI.
     */
    protected JTable table;
    protected ListSelectionListener selectionListener;
    protected PropertyChangeListener propertyChangeListener;
    /**
     * Read only by the mouse handler; it starts from BasicTable.isRowHeightResizable and then
     * follows "rowHeightResizable" property changes.
     */
    private boolean canResizeRowHeight;
    /**
     * Static, so the setting applies to every table using this UI.
     */
    private static boolean selectRowOnRightClick = false;

    public static ComponentUI createUI(JComponent c) {
        return new BasicTableUI();
    }

    public void installUI(JComponent comp) {
        // Must be set before super.installUI, which calls installListeners, and that method uses
        // this field.
        table = (JTable) comp;
        super.installUI(comp);

	if (comp instanceof BasicTable) {
	    canResizeRowHeight = ((BasicTable)comp).isRowHeightResizable();
	}
        try {
            // Class.forName resolves to Boolean.class; column classes are compared to it by
            // identity, so only columns declared exactly as Boolean count as checkbox columns.
            booleanClass = Class.forName("java.lang.Boolean");
        } catch (ClassNotFoundException e) {}

   }

    public void uninstallUI(JComponent comp) {
        // The superclass uninstall runs uninstallListeners first, which still needs table, so the
        // field is cleared only afterwards.
        super.uninstallUI(comp);
        table = null;
    }

    // Index into columns array for 1st checkbox column found
    private int getCheckboxColumn() {
        // Gives the index of the first column whose model class is Boolean, or -1 when none is.
        int cboxCol = -1;
        TableModel m = table.getModel();
        int nColumnCount = table.getColumnCount();
        for (int i=0; i < nColumnCount; i++) {
           Class c = m.getColumnClass(i);
           if (c == booleanClass) {
               cboxCol = i;
               break;
               }
           }

        return cboxCol;
    }

    protected void installListeners() {
        super.installListeners();

        selectionListener = createCheckboxSelectionListener();
        table.getSelectionModel().addListSelectionListener(selectionListener);

        propertyChangeListener = createPropertyChangeListener();
        table.addPropertyChangeListener(propertyChangeListener);
    }

    protected void uninstallListeners() {
       super.uninstallListeners();

       table.getSelectionModel().removeListSelectionListener(selectionListener);
       selectionListener = null;

       table.removePropertyChangeListener(propertyChangeListener);
       propertyChangeListener = null;
    }

    /**
     * Static and null until the first installUI, so no column matches it before then.
     */
    static Class booleanClass;
    protected static void updateSelectionModel(ListSelectionModel sm,
                                     int index, boolean toggle, boolean extend) {
        // Extend moves only the lead index, which stretches the selection from the anchor;
        // otherwise toggle flips index, for example a selected row 4 is removed and an unselected
        // one added, and plain selection replaces everything with index.
        if (!extend) {
            if (!toggle) {
                sm.setSelectionInterval(index, index);
                } else {
                if (sm.isSelectedIndex(index)) {
                       sm.removeSelectionInterval(index, index);
                       }
                else {
                  sm.addSelectionInterval(index, index);
                       }
                    }
                }
            else {
                sm.setLeadSelectionIndex(index);
            }
    }

    protected static void updateSelection(JTable table, int rowIndex,
                int columnIndex, boolean toggle, boolean extend) {

        // The clicked cell is scrolled into view before the selection models change.
        Rectangle cellRect = table.getCellRect(rowIndex, columnIndex, false);
        if (cellRect != null) {
            table.scrollRectToVisible(cellRect);
        }

        ListSelectionModel rsm = table.getSelectionModel();
        ListSelectionModel csm = table.getColumnModel().getSelectionModel();

        TableModel model = table.getModel();
        // Plain JTables always sync checkbox selection; a BasicTable decides through
        // syncCheckBoxSelection.
        boolean bSynchCheckBox = (table instanceof BasicTable) ? ((BasicTable)table).syncCheckBoxSelection() : true;
        // In a synced Boolean column toggle is forced on, so a plain click adds or removes that
        // row without clearing the other selected rows.
        if ((columnIndex > -1) && model.getColumnClass(columnIndex) == booleanClass && bSynchCheckBox)
        {
            updateSelectionModel(csm, columnIndex, true, extend);
            updateSelectionModel(rsm, rowIndex, true, extend);
        }
        else {
           updateSelectionModel(csm, columnIndex, toggle, extend);
           updateSelectionModel(rsm, rowIndex, toggle, extend);
        }
    }

    protected MouseInputListener createMouseInputListener() {
        return new CustomMouseInputHandler();
    }

    public class CustomMouseInputHandler extends MouseInputAdapter {
       private int lastEffectiveMouseY = -1;
       private int resizingRow = -1;
       private Component    dispatchComponent;

       private void setDispatchComponent(MouseEvent e) {
           Component editorComponent = table.getEditorComponent();
           Point p = e.getPoint();
           // The point is converted into the editor's coordinates so the deepest child under the
           // mouse becomes the target of later forwarded events.
           Point editorPoint = SwingUtilities.convertPoint(table, p, editorComponent);
           dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, editorPoint.x, editorPoint.y);
           }

       private boolean repostEvent(MouseEvent e) {
           // If the user released the mouse over a different component or the editor
           // has not consumed any mouse events, then forward the event.
           // Resposting is not necessary if the editor consumes events
           // because an editor will have done the required processing
           // and will only consume events if it is still "active".
           if (dispatchComponent != null && dispatchComponent.isShowing()) {
               MouseEvent converted = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
                dispatchComponent.dispatchEvent(converted);
                return true;
               }
           return false;
           }

       private void setValueIsAdjusting(boolean flag) {
           // Both row and column models are flagged together so listeners can treat a
           // press-and-drag as one adjustment, ended in mouseReleased.
           table.getSelectionModel().setValueIsAdjusting(flag);
           table.getColumnModel().getSelectionModel().setValueIsAdjusting(flag);
           }

       public void mousePressed(MouseEvent e) {
           if (!table.isEnabled()) return;

           Point p = e.getPoint();
           int row = table.rowAtPoint(p);
           int column = table.columnAtPoint(p);

           // Recorded before the out-of-cells check, so a drag that starts outside any cell still
           // uses these values.
           lastEffectiveMouseY = e.getY();
           resizingRow = getResizingRow(p);

           // Ignore presses outside the Table's cells.
           if (column == -1 || row == -1) {
                return;
                }

           // When editing starts, the press is forwarded to the editor's component; otherwise the
           // table takes focus.
           if (table.editCellAt(row, column, e)) {
               setDispatchComponent(e);
               repostEvent(e);
             } else {
               table.requestFocus();
               }

           // Right-button presses change selection only when setSelectRowOnRightClick(true) has
           // been called.
           if (selectRowOnRightClick || !SwingUtilities.isRightMouseButton(e))
           {

	       CellEditor editor = table.getCellEditor();
	       // A cell editor can veto the selection change through shouldSelectCell.
	       if (editor == null || editor.shouldSelectCell(e)) {
		   setValueIsAdjusting(true);
		   updateSelection(table, row, column, e.isControlDown(), e.isShiftDown());
	       }
	   }
	   else
	   {
           System.out.println("BasicTableUI: RightMouseButton click.");
	   }
       }

       public void mouseReleased(MouseEvent e) {
           if(!table.isEnabled())
             return;
           repostEvent(e);
           // Cleared so later drags do not forward to the previous editor component.
           dispatchComponent = null;
           setValueIsAdjusting(false);
           }

       public void mouseMoved(MouseEvent e) {
           // Returns when no table is installed, since this handler reads the table field
           // directly.
           if (table == null) {
               return;
               }

           if (!table.isEnabled()) {
               return;
               }

           if (getResizingRow(e.getPoint()) < 0) {
               table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               } else {
               table.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
               }
           }

       // Returns the row whose bottom border is near the point, or -1.
       private int getResizingRow(Point p) {
           if (canResizeRowHeight) {
               int row = table.rowAtPoint(p);
               int column = table.columnAtPoint(p);
               Rectangle r = table.getCellRect(row, column, true);
               // Shrinks the cell by 3 pixels at top and bottom; a point still inside is not near
               // a border.
               r.grow(0, -3);
               if(r.contains(p)) {
                   return -1;
                   }

               // For a row spanning y = 32 to 47, the shrunk rectangle covers 35 to 44: y = 33
               // gives the row above and y = 46 gives this row.
               return p.y < r.y ? row - 1 : row;
               }
           else {
               return -1;
               }
           }

       public void mouseDragged(MouseEvent e) {
           if(!SwingUtilities.isLeftMouseButton(e)) {
               return;
               }

           if(!table.isEnabled())
             return;

           repostEvent(e);

           if (resizingRow > -1) {
               int mouseY = e.getY();
               // Change since the last applied mouse position; heights below 10 pixels are
               // refused.
               int deltaY = mouseY - lastEffectiveMouseY;
               if (deltaY != 0) {
                   int oldH = table.getRowHeight(resizingRow);
                   int newH = oldH + deltaY;
                   if (newH >= 10) {
                       table.setRowHeight(resizingRow, newH);
                       // The height is read back so lastEffectiveMouseY moves by the change the
                       // table actually applied: from y = 100 with the mouse at 105 and height 16,
                       // the row becomes 21 and the tracked y becomes 105.
                       int newDeltaY = table.getRowHeight(resizingRow) - oldH;
                       lastEffectiveMouseY += newDeltaY;
                       }
                   }
           }

           CellEditor editor = table.getCellEditor();
           if (editor == null || editor.shouldSelectCell(e)) {
               Point p = e.getPoint();
               int row = table.rowAtPoint(p);
               int column = table.columnAtPoint(p);

               // The autoscroller can generate drag events outside the Table's range.
               if (column == -1 || row == -1) {
                   return;
               }
               // Dragging always extends the selection from the anchor to the cell under the
               // mouse.
               updateSelection(table, row, column, false, true);
           }

           }
       }
    protected ListSelectionListener createCheckboxSelectionListener() {
        return new CheckboxSelectionListener(table);
    }

    protected PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeHandler();
    }

    public class PropertyChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // A null or false value turns resizing off.
            if (propertyName.equals("rowHeightResizable")) {
               Boolean b = (Boolean) e.getNewValue();
               canResizeRowHeight = (b != null && b.booleanValue());
               }
            else if (propertyName.equals("selectionModel") && selectionListener != null) {
               ListSelectionModel oldModel = (ListSelectionModel) e.getOldValue();
               ListSelectionModel newModel = (ListSelectionModel) e.getNewValue();
               if (oldModel != null) {
                   oldModel.removeListSelectionListener(selectionListener);
                   }
               if (newModel != null) {
                   newModel.addListSelectionListener(selectionListener);
                   }
               }
        }
    }

  /**
   * Configures the default behavior of BasicTableUI for handling right mouse
   * clicks, that selects a row in a table when a click occur.
   * The default value is false. By default no row selection is preformed.
   *
   * @param	flag
   *		Whether to select row the right click occured on.
   */
  public static void setSelectRowOnRightClick(boolean flag)
  {
    selectRowOnRightClick = flag;
  }

}

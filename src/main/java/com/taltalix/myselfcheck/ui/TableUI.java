/*
 * Gives a table click-to-toggle selection of cells and mirrors the row selection into its first
 * Boolean column. On a press, the mouse handler toggles the clicked row and column in their
 * selection models and marks both as adjusting. On release it clears the adjusting flag, and only
 * then does the selection listener copy each affected row's selected state into the checkbox
 * column. The table field is set during install and cleared after uninstall, and both listeners
 * read it while it is set.
 */
package com.taltalix.myselfcheck.ui;

import com.taltalix.BasicTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/**
 * Table UI that toggles cell selection on click and keeps a checkbox column in sync with row selection.
 */

public class TableUI extends BasicTableUI {

	protected BasicTable table;
	protected ListSelectionListener selectionListener;
	
	public static ComponentUI createUI(JComponent c) {
		return new TableUI();
	} 
	
	//
	// UI Installation/De-installation
	//
	
	public void installUI(JComponent comp) {
		// The cast-and-assign sits inside the argument so the table field is set before the base
		// install runs installListeners, which reads it; a component that is not a BasicTable
		// fails here with ClassCastException.
		super.installUI(
				table = (BasicTable) comp);
		table.setRowHeightResizable(false);
	}
	public void uninstallUI(JComponent comp) {
		// The base uninstall calls uninstallListeners, which still needs the table, so the field
		// is cleared only afterwards.
		super.uninstallUI(comp);
		table = null;
	}

    //
    // Helper functions for syncing selected state of single-click element, in this case JCheckBox. 
    //
    
    private boolean syncCheckBoxSelection () {
    	// When the table is not a BasicTable (including null), syncing defaults to on.
    	return table instanceof BasicTable ? table.syncCheckBoxSelection() : true;
    }
    
    /**
     * Returns the index of the first column whose model class is Boolean, or -1 if none; for
     * columns String, Boolean, Boolean it returns 1.
     */
    private int getCheckboxColumn() {
    	TableModel m = table.getModel();
        int cboxCol = -1, nColumnCount = table.getColumnCount();
    	for (int i=0;i<nColumnCount;i++) {
    		if (m.getColumnClass(i) == Boolean.class) { cboxCol = i;break; }
    	}
    	return cboxCol;
    }
    
    //
    // Selection Listeners/UI Handler Creation for single-click elements
    // 
    
	protected void installListeners() {
		super.installListeners();
		table.getSelectionModel().addListSelectionListener(
				selectionListener = createCheckboxSelectionListener()
		);
   	}   
	
	protected void uninstallListeners() {
		super.uninstallListeners();
		table.getSelectionModel().removeListSelectionListener(selectionListener);
		selectionListener = null;
    }
	
    /**
     * Toggles a single index: a selected index is removed, any other is added, so a second click
     * on the same cell deselects it.
     */
    protected static void updateSelectionModel(ListSelectionModel sm, int index) {
        if (sm.isSelectedIndex(index)) {
            sm.removeSelectionInterval(index, index);
        }
        else {
            sm.addSelectionInterval(index, index);
        }
    }
        
    /**
     * Scrolls the cell into view, then toggles its column and row independently, so clicking a
     * cell in an already selected row deselects that row.
     */
    protected static void updateSelection(JTable table, int rowIndex, int columnIndex) {
        // make the clicked cell visible
        Rectangle cellRect = table.getCellRect(rowIndex, columnIndex, false);
        if (cellRect != null) {
            table.scrollRectToVisible(cellRect);
        }

        // perform table selection
        ListSelectionModel rsm, csm;                
        rsm = table.getSelectionModel(); 
        csm = table.getColumnModel().getSelectionModel();
        TableModel m = table.getModel();
        boolean bSynchCheckBox = table instanceof BasicTable ? ((BasicTable)table).syncCheckBoxSelection() : true; 
        
        updateSelectionModel(csm, columnIndex);
        updateSelectionModel(rsm, rowIndex);
 	 }

	protected MouseInputListener createMouseInputListener() {
        return new CustomMouseInputHandler();
    }

    protected ListSelectionListener createCheckboxSelectionListener() {
        return new CheckboxSelectionListener(); 
    }

    //
    // Listener that syncs the checkbox column with the row selection.  
    //
    public class CheckboxSelectionListener implements ListSelectionListener {
        /**
         * Adjusting events are skipped, so during a mouse press the checkboxes are written once,
         * when the handler clears the adjusting flag on release.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            ListSelectionModel lsm = table.getSelectionModel();
            if (syncCheckBoxSelection()) {
	            int checkboxCol = getCheckboxColumn(); 
	            // No Boolean column means nothing to sync.
	            if (checkboxCol < 0 || checkboxCol >= table.getColumnCount()) { 
	            	return;
	            }
	            TableModel model = table.getModel();
	            int first = e.getFirstIndex(), last;
	            if (first<0) { return; } 
	            // The event range may run past the model's rows; last is clamped to rowCount-1, so
	            // an event for rows 2 to 5 on a 4-row model writes rows 2 and 3, and an empty
	            // model stops here.
	            if ((last = Math.min(e.getLastIndex(), model.getRowCount()-1))<0) return;
	            for(int row=first;row <= last; row++) {
	                // Every row in the range is rewritten from the selection model, which also
	                // clears checkboxes of rows just deselected.
	                model.setValueAt(lsm.isSelectedIndex(row), row, checkboxCol);
	            }
            } 
        }
        
    }    
    
    public class CustomMouseInputHandler extends MouseInputAdapter {
    	
        private Component dispatchComponent;

        /**
         * Finds the deepest child of the current editor component under the mouse, converting the
         * point from table coordinates.
         */
        private void setDispatchComponent(MouseEvent e) {
            Component editorComponent = table.getEditorComponent();
            Point p = e.getPoint();
            Point p2 = SwingUtilities.convertPoint(table, p, editorComponent);
            dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, p2.x, p2.y);
        }

        private boolean repostEvent(MouseEvent e) {
            // With no target, or one not on screen, the event is dropped and false is returned.
            if (dispatchComponent == null || !dispatchComponent.isShowing()) {
                return false;
            }
            MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
            dispatchComponent.dispatchEvent(e2);
            return true;
        }

        private void setValueIsAdjusting(boolean flag) {
            table.getSelectionModel().setValueIsAdjusting(flag);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(flag);
        }

        /**
         * Toggles the selection of the row and column under the mouse, grabbing keyboard
         * focus first. Both the row and column selection models are set to adjusting
         * until the mouse is released.
         */
        public void mousePressed(MouseEvent e) {
            if (!table.isEnabled()) {
                return;
            }

            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            // Ignore presses outside any cell.
            if ((column == -1) || (row == -1)) {
                return;
            }

            // Focus is requested only for presses that land on a cell of an enabled table.
            table.requestFocus();

            CellEditor editor = table.getCellEditor();
            // With no active editor the click always toggles; otherwise the editor decides whether
            // this press changes the selection.
            if (editor == null || editor.shouldSelectCell(e)) {
                setValueIsAdjusting(true);
                updateSelection(table, row, column);
            }
        }

        /**
         * Forwards the MouseReleased event to the table editor. The 
         * MouseEvent's coordinates are expected to be in the coordinate 
         * system of the table editor. Stop the selection adjusting if needed.
         */
        public void mouseReleased(MouseEvent e) {
            if (!table.isEnabled()) {
                return;
            }
            
            repostEvent(e);
            dispatchComponent = null;
            // Ending adjusting on both models lets them fire the final non-adjusting event that
            // triggers the checkbox sync.
            setValueIsAdjusting(false);
        }


    }
    
}

/*
 * Results table that, on every sort event from its model, scrolls back to the top-left cell and
 * sets row height to 1.
 */
package com.taltalix.urlcheck;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;

import java.awt.Rectangle;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

class URLCheckResultsTable extends BasicTable {

    private final URLCheckResultsPanel panel;

    URLCheckResultsTable(URLCheckResultsPanel panel, TableModel model) {
        super(model);
        this.panel = panel;
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (BasicTableModel.isSortEvent(e)) {
            scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            setRowHeight(1);
        }
    }

    /**
     * Always returns false, whatever the selection state.
     */
    public boolean syncCheckBoxSelection() {
        return false;
    }
}

/*
 * Declares a table that exposes its JTable and scrolls to a given cell.
 */
package com.taltalix.sierraweb.ui;

import javax.swing.JTable;

/**
 * @exclude
 */
public interface SierraTable {
   JTable asJTable();
   void scrollToCell(int row, int column, boolean isAdjusting);
}

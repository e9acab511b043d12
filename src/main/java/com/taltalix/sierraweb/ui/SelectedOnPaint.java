package com.taltalix.sierraweb.ui;

/**
 * Interface for components that perform some action in bulk
 * after the selection of cells in a table has been performed
 */
public interface SelectedOnPaint {
   /**
    * Receives a table row index once cell selection for that row has been made.
    */
   public void selectOnPaint(int row);
}

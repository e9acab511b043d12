/*
 * Declares a pop cell editor's calls: set its model, cancel editing.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;

public interface SWPopCellEditor {

  public void setModel(PopModel model);
  
  public void fireEditingCanceled();
  
  public void cancelCellEditing();
}

package com.taltalix.text;

import com.taltalix.sierraweb.ui.RecordEditor;

/**
 * Interface implemented by RecordElement objects that
 * provide additional editor helper task capabilities.
 */
public interface ElementEditor
{
  /**
   * Returns the name of the auxiliary editor, which is used
   * to identify the associated key when being used as a command.
   */
  public String getAuxiliaryEditName();


  /**
   * Returns true if auxiliary editing is to be allowed under
   * the current condition.
   */
  public boolean isAuxiliaryEditAllowed();


  /**
   * Performs the auxiliary editing command for this
   * auxiliary editor object.
   */
  public void edit(RecordEditor editor);
}

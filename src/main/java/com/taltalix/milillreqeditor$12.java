/*
 * Action without an icon that calls the editor's queryLender when fired. Its three text arguments
 * go to the base constructor.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class milillreqeditor$12 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    editor.queryLender(); }

  milillreqeditor$12(milillreqeditor editor, String sArg1, String sArg2, String sArg3) {
    super(sArg1, sArg2, sArg3);
    this.editor = editor;
  }
}

/*
 * Action without an icon that calls the editor's copyRequest when fired. Its three text arguments
 * go to the base constructor.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class milillreqeditor$16 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    editor.copyRequest(); }

  milillreqeditor$16(milillreqeditor editor, String sArg1, String sArg2, String sArg3) {
    super(sArg1, sArg2, sArg3);
    this.editor = editor;
  }
}

/*
 * Action that calls the editor's requestAgain when fired. Its three text arguments and icon go
 * unchanged to the base action constructor.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milillreqeditor$6 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    editor.requestAgain();
  }

  milillreqeditor$6(milillreqeditor editor, String sArg1, String sArg2, String sArg3, IconProxy icon)
  {
    super(sArg1, sArg2, sArg3, icon);
    this.editor = editor;
  }
}

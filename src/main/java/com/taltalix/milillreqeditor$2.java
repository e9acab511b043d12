/*
 * Action that calls the editor's print when fired. Unlike the other actions here, its constructor
 * passes four text arguments and an icon to the base.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milillreqeditor$2 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    editor.print();
  }

  milillreqeditor$2(milillreqeditor editor, String sArg1, String sArg2, String sArg3, String sArg4, IconProxy icon)
  {
    super(sArg1, sArg2, sArg3, sArg4, icon);
    this.editor = editor;
  }
}

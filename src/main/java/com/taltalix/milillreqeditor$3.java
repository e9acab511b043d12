/*
 * Save action with two paths, chosen by the editor's mode.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milillreqeditor$3 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    // In any mode but 1, the edited record is converted back into the request, and it is saved
    // only if it has a title.
    if (editor.m_nMode != 1)
    {
      editor.m_Request = illreqtoworkrec.convertToMillreq(editor.m_EditRec.getRecord(), editor.m_Request);

      if (!editor.hasTitle()) {
        return;
      }

      if (editor.save())
        editor.doSaveFollowup();
    }
    else
    {
      // In mode 1 the request is saved through save(false) with no conversion. After a successful
      // save, any lock held on it is released.
      if (editor.save(false))
      {
        editor.doSaveFollowup();
        if (editor.m_Request.isLocked())
          editor.m_Request.unlock();
      }
    }
  }

  milillreqeditor$3(milillreqeditor editor, String sArg1, String sArg2, String sArg3, IconProxy icon)
  {
    super(sArg1, sArg2, sArg3, icon);
    this.editor = editor;
  }
}

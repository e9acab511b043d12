/*
 * Action that saves the request when it has changed or automatic save is on, then opens the
 * request in the editor's email editor.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milillreqeditor$13 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    boolean save_status_ok = true;
    if ((editor.isDataChanged()) || (editor.m_bAutomaticSave))
    {
      editor.m_Request = illreqtoworkrec.convertToMillreq(editor.m_EditRec.getRecord(), editor.m_Request);

      // Stops with nothing saved or emailed when the converted request has no title.
      if (!editor.hasTitle()) {
        return;
      }

      save_status_ok = editor.save();

      // The follow-up runs even after a failed save, but save_status_ok then keeps the emailer
      // from opening.
      editor.doSaveFollowup();
    }
    if (save_status_ok) {
      // The emailer is created on first use and kept on the editor; later calls only hand it the
      // current request before clearing and showing it.
      if (editor.m_Emailer == null)
        editor.m_Emailer = new milillemaileditor(editor.m_Request, editor.m_Dialog);
      else {
        editor.m_Emailer.setRequest(editor.m_Request);
      }
      editor.m_Emailer.clear();
      editor.m_Emailer.display(true);
      editor.forceMenuRepaint();
    }
  }

  milillreqeditor$13(milillreqeditor editor, String sArg1, String sArg2, String sArg3, IconProxy icon) {
    super(sArg1, sArg2, sArg3, icon);
    this.editor = editor;
  }
}

/*
 * Action that moves the editor back one request. It first saves changed data when needed, then
 * closes any loaded patron record and unlocks. It then returns to the first tab and steps back,
 * refreshing the navigation buttons, request count, type display and key display.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milillreqeditor$14 extends iiiaction
{
  private final milillreqeditor editor;

  public void actionPerformed(ActionEvent e)
  {
    // Does nothing at the start of the list.
    if (!editor.m_ReqPanel.isBeginingOfList())
    {
      if ((editor.isDataChanged()) || (editor.m_bAutomaticSave))
      {
        editor.m_Request = illreqtoworkrec.convertToMillreq(editor.m_EditRec.getRecord(), editor.m_Request);

        if (!editor.hasTitle()) {
          return;
        }

        // A missing title or a failed save leaves the editor on the current request, with nothing
        // closed or unlocked.
        if (!editor.save()) {
          return;
        }

        editor.doSaveFollowup();
      }

      if ((editor.m_PatronRec != null) && (editor.m_PatronRec.isLoaded())) {
        editor.m_PatronRec.close();
      }
      editor.unlock();
      if (editor.m_TabPane.getSelectedIndex() != 0)
        editor.m_TabPane.setSelectedIndex(0);
      // The type and key displays are refreshed after the move, from editor.m_Request.
      editor.m_ReqPanel.previous();
      editor.setNavigationButtonState();
      editor.setReqCount();

      editor.setMtypeDisplay(editor.m_Request);
      editor.setKeyDisplay(editor.m_Request);
    }
  }

  milillreqeditor$14(milillreqeditor editor, String sArg1, String sArg2, String sArg3, IconProxy icon)
  {
    super(sArg1, sArg2, sArg3, icon);
    this.editor = editor;
  }
}

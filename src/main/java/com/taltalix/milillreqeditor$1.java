/*
 * Tab panel for the edit-request tab that passes action setup, action removal, enter and exit to
 * the editor's record panel. The record panel's answer from enter and exit is returned unchanged.
 */
package com.taltalix;

class milillreqeditor$1 extends tabpanel
{
  private final milillreqeditor editor;

  public void setupActions(iiiactionmanager actionMgr)
  {
    editor.m_EditRec.setupActions(actionMgr);
  }

  public void removeActions(iiiactionmanager actionMgr) {
    editor.m_EditRec.removeActions(actionMgr);
  }

  /**
   * Always reports the edit-request tab name, whatever the record shows.
   */
  public tabpanel.Name getTabName() {
    return tabpanel.EDIT_ILL_REQ;
  }

  public boolean exit() {
    return editor.m_EditRec.exit();
  }

  public boolean enter() {
    return editor.m_EditRec.enter();
  }

  milillreqeditor$1(milillreqeditor editor)
  {
    this.editor = editor;
  }
}

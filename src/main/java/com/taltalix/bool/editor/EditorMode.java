/*
 * Editing levels: FULL and LIMITED both allow editing and VIEW_ONLY does not; an editable editor
 * is FULL only with full authorization.
 */
package com.taltalix.bool.editor;

import com.taltalix.bool.boolmanagerPanel;

enum EditorMode {
  FULL(true),
  LIMITED(true),
  VIEW_ONLY(false);

  private final boolean allowsEditing;

  EditorMode(boolean allowsEditing) {
    this.allowsEditing = allowsEditing;
  }

  boolean allowsEditing() { return allowsEditing; }

  static EditorMode whenEditabilityIs(boolean editable) {
    if (editable)
      return boolmanagerPanel.hasFullAuthorization() ? FULL : LIMITED;
    else
      return VIEW_ONLY;
  }
}

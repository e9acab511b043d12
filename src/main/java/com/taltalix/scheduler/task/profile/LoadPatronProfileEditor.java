/*
 * Extends the load-record editor with a patron-conversion editor. The conversion editor is placed
 * after the name manager and before the import editor, and that list order decides layout and
 * which child stops editing first.
 */
package com.taltalix.scheduler.task.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * LoadPatronProfileEditor - Profile component panel 
 * for an <i>Load Patron</i> task.
 * 
 */

public class LoadPatronProfileEditor extends LoadRecordProfileEditor {
  private ConvertPatronEditor m_convertPatronEditor;

  /**
   * The base constructor calls this before subclass field initializers run. The field therefore
   * has no initializer, which would otherwise reset it.
   */
  protected void createEditors() {
    super.createEditors();
    m_convertPatronEditor = new ConvertPatronEditor();
    m_convertPatronEditor.addChangeListener(this);
  }

  /**
   * Null editors are skipped, and the list order is the order used for layout, profile updates and
   * stopEditing.
   */
  protected List createEditorList() {
    ArrayList editors = new ArrayList();
    TaskProfileEditor editor;
    if ((editor = getFTPEditor()) != null) {
      editors.add(editor);
    }
    if ((editor = getGetFilesEditor()) != null) {
      editors.add(editor);
    }
    if ((editor = getNameManager()) != null) {
      editors.add(editor);
    }
    if ((editor = getConvertPatronEditor()) != null) {
      editors.add(editor);
    }
    if ((editor = getImportEditor()) != null) {
      editors.add(editor);
    }
    return editors;
  }
  
  private ConvertPatronEditor getConvertPatronEditor() {
  	return m_convertPatronEditor;
  }
}

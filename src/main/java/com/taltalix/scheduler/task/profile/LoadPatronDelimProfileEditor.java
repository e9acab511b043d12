/*
 * Extends the load-record editor with a text-conversion editor. The conversion editor is placed
 * after the name manager and before the import editor, and that list order decides layout and
 * which child stops editing first.
 */
package com.taltalix.scheduler.task.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * LoadPatronDelimProfileEditor - Profile component panel 
 * for an <i>Load Patron (delim)</i> task.
 * 
 */

public class LoadPatronDelimProfileEditor extends LoadRecordProfileEditor {
  private ConvertTextEditor m_convertTextEditor;

  /**
   * The base constructor calls this before subclass field initializers run. The field therefore
   * has no initializer, which would otherwise reset it.
   */
  protected void createEditors() {
    super.createEditors();
    m_convertTextEditor = new ConvertTextEditor();
    m_convertTextEditor.addChangeListener(this);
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
    if ((editor = getConvertTextEditor()) != null) {
      editors.add(editor);
    }
    if ((editor = getImportEditor()) != null) {
      editors.add(editor);
    }
    return editors;
  }
  
  private ConvertTextEditor getConvertTextEditor() {
  	return m_convertTextEditor;
  }
}

/*
 * Combines child editors for a record-load task: FTP parameters, file retrieval, the task name
 * manager and the MARC import editor. The constructor calls createEditors and then
 * createEditorList, and subclasses override both to add editors. The resulting list drives layout,
 * setProfile, setEditable and stopEditing in order. Change events from the children are forwarded
 * as this editor's own state change. Because those calls happen inside the base constructor,
 * subclass fields set in createEditors must not have initializers.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FormLayout;
import com.taltalix.iiipanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LoadRecordProfileEditor - Base class for profile editors
 * for <i>Load record</i> tasks.
 * 
 */

public class LoadRecordProfileEditor extends TaskProfileEditor
                                      implements ChangeListener {
  private Component m_editorComp;
  private FTPParamsEditor m_ftpParamsEditor;
  private FTPParamsEditor.GetFilesEditor m_getFilesEditor;
  private TaskNameManager m_nameManager;
  private ImportMARCEditor m_importMARCEditor;
  private List m_editors;
  /**
   * Only assigned here, so stateChanged forwards every child change.
   */
  private boolean m_bMarkChanges=true;

  
  /**
   * Editors must exist before the list is built from their getters.
   */
  public LoadRecordProfileEditor() {
    createEditors();
    m_editors = createEditorList();
  }

  protected void createEditors() {
    m_ftpParamsEditor = new FTPParamsEditor();
    m_ftpParamsEditor.addChangeListener(this);
    m_getFilesEditor = new FTPParamsEditor.GetFilesEditor();
    m_getFilesEditor.addChangeListener(this);
    m_nameManager = new TaskNameManager();
    // Unlike the other children, the name manager is linked through setParentEditor and not
    // registered as a change listener.
    m_nameManager.setParentEditor(this);
    m_importMARCEditor = new ImportMARCEditor();
    m_importMARCEditor.addChangeListener(this);
  }
  
  /**
   * This only reaches the import editor's panel if it is called before that panel is first built.
   */
  public void setIsShowCreateReviewFile(boolean show) {
  	m_importMARCEditor.setIsShowCreateReviewFile(show);
  }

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
    if ((editor = getImportEditor()) != null) {
      editors.add(editor);
    }
    return editors;
  }

  final protected FTPParamsEditor getFTPEditor() {
    return m_ftpParamsEditor;
  }

  final protected FTPParamsEditor.GetFilesEditor getGetFilesEditor() {
    return m_getFilesEditor;
  }
  
  final protected TaskNameManager getNameManager() {
    return m_nameManager;
  }
  
  final protected ImportMARCEditor getImportEditor() {
    return m_importMARCEditor;
  }

  protected Component buildEditorComponent() {
    EditorPanel panel = new EditorPanel();
    panel.startPanel();
    return panel;
  }

  /**
   * Only editors in the list receive the profile, in list order.
   */
  public void setProfile(TaskProfile profile) {
    super.setProfile(profile);
    Iterator i = m_editors.iterator();
    while (i.hasNext()) {
      ((TaskProfileEditor) i.next()).setProfile(profile);
    }
  }
  
  /**
   * Each child refreshes its own view when its profile is set.
   */
  protected void updateView() {
    // do nothing
  }

  public void setEditable(boolean b) {
    Iterator i = m_editors.iterator();
    while (i.hasNext()) {
      ((TaskProfileEditor) i.next()).setEditable(b);
    }
  }
  
  public Component getEditorComponent() {
    if (m_editorComp == null) {
      m_editorComp = buildEditorComponent();
    }
    return m_editorComp;
  }

  /**
   * This stops at the first child that refuses, so later children are not asked and keep their
   * unsaved state.
   */
  public boolean stopEditing() {
    TaskProfile profile = getProfile();
    if (profile == null) {
      return true;
    }
    Iterator i = m_editors.iterator();
    while (i.hasNext()) {
      if (!((TaskProfileEditor) i.next()).stopEditing()) {
        return false;
      }
    }
    return true;
  }

  public void stateChanged(ChangeEvent e) {
  	
  	if(m_bMarkChanges){
  		fireStateChanged();
  	}
  }


  // -------------------- Utility Class --------------------

  protected class EditorPanel extends iiipanel 
                                     implements Scrollable {
    protected EditorPanel() {
      super(new FormLayout());
    }

    /**
     * Each child appends its rows to this shared form in list order.
     */
    public void pack() {
      Iterator i = m_editors.iterator();
      while (i.hasNext()) {
        ((TaskProfileEditor) i.next()).addToForm(this);
      }
      setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    /**
     * Tracking the viewport width but not its height makes this form scroll vertically and wrap to
     * the viewport's width.
     */
    public Dimension getPreferredScrollableViewportSize() {
      return new Dimension(600, 300);
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, 
                                           int orientation, int direction) {
      return 20;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, 
                                          int orientation, int direction) {
      return 5;
    }

    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

    public boolean getScrollableTracksViewportWidth() {
      return true;
    }
  }
}

/*
 * Combines three sub-editors into one task-profile editor and gathers their components into a
 * single scrollable form. The constructor creates each sub-editor and registers this editor as its
 * change listener, so that sub-editor edits reach this editor's own listeners through
 * fireStateChanged. setProfile, setEditable and stopEditing pass each call on to all three
 * sub-editors. The form panel is built on first request and pulls its fields from those
 * sub-editors.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.computil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CreateReviewProfileEditor
    extends com.taltalix.scheduler.task.profile.TaskProfileEditor
    implements ChangeListener, DocumentListener
{
  /**
   * All three sub-editors report edits through stateChanged below, which passes them on while
   * m_bMarkChanges is set.
   */
  public CreateReviewProfileEditor()
  {
    m_selector = new BoolFileSelector();
    m_selector.addChangeListener(this);

    m_editor = new BoolFileEditor();
    m_editor.addChangeListener(this);

    m_querySelector = new BoolQuerySelector();
    m_querySelector.addChangeListener(this);
  }

  public void setProfile(TaskProfile profile)
  {
    super.setProfile(profile);
    m_selector.setProfile(profile);
    m_editor.setProfile(profile);
    m_querySelector.setProfile(profile);
  }

  /**
   * Nothing needs refreshing here, because setProfile hands the profile straight to each
   * sub-editor.
   */
  protected void updateView()
  {
    /*
     * This space intentionally left blank.
     */
  }

  public void setEditable(boolean bln)
  {
    m_selector.setEditable(bln);
    m_editor.setEditable(bln);
    m_querySelector.setEditable(bln);
  }

  /**
   * Built lazily and then reused, so every caller gets the same panel. The panel asks the
   * sub-editors for their components, which works because the constructor has already created
   * them.
   */
  public Component getEditorComponent()
  {
    if (m_editorComp == null)
    {
      m_editorComp = new EditorPanel();
    }
    return m_editorComp;
  }

  /**
   * With no profile there is nothing to commit, so editing counts as finished. The sub-editors are
   * asked in a fixed order, and the first refusal returns false without asking the rest.
   */
  public boolean stopEditing()
  {
    TaskProfile profile = getProfile();
    if (profile == null)
      return true;

    if (!m_selector.stopEditing())
      return false;
    if (!m_editor.stopEditing())
      return false;
    if (!m_querySelector.stopEditing())
      return false;

    return true;
  }

  public void stateChanged(ChangeEvent evt)
  {
    if (m_bMarkChanges)
      fireStateChanged();
  }

  public void insertUpdate(DocumentEvent e)
  {
    if (m_bMarkChanges)
      fireStateChanged();
  }

  public void removeUpdate(DocumentEvent e)
  {
    if (m_bMarkChanges)
      fireStateChanged();
  }

  /**
   * Changes to a document's attributes alone are not treated as edits.
   */
  public void changedUpdate(DocumentEvent e)
  {
    /*
     * This space intentionally left blank.
     */
  }

  /**
   * Components are added as label, then field, down the form. When the file editor returns no
   * component for a row, an empty JLabel fills its place so later labels and fields keep their
   * pairing.
   */
  private class EditorPanel
      extends com.taltalix.iiipanel
      implements Scrollable
  {
      private EditorPanel()
      {
          super(new com.taltalix.FormLayout());
          add(createLabel("Review File"));
          add(m_selector.getEditorComponent());
          add(createLabel("Rename as"));
          Component comp;
          if ((comp = m_editor.getContentComponent()) != null)
              add(comp);
          else
              add(new JLabel());
          add(createLabel("Store Record Type"));
          if ((comp = m_editor.getRecordTypeComponent()) != null)
              add(comp);
          else
              add(new JLabel());
          // These two labels are centred vertically, overriding the TOP alignment that createLabel
          // sets.
          JLabel jlabel = createLabel("Search on");
          jlabel.setVerticalAlignment(SwingConstants.CENTER);
          add(jlabel);
          if ((comp = m_editor.getRangeComponent()) != null)
              add(comp);
          else
              add(new JLabel());
          jlabel = createLabel("Login");
          jlabel.setVerticalAlignment(SwingConstants.CENTER);
          add(jlabel);
          if ((comp = m_editor.getInitialsComponent()) != null)
              add(comp);
          else
              add(new JLabel());
          add(createLabel("Saved Search"));
          add(m_querySelector.getEditorComponent());
          setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      }

      private JLabel createLabel(String textkey) {
          JLabel jlabel = computil.getJLabel(textkey);
          jlabel.setVerticalAlignment(SwingConstants.TOP);
          return jlabel;
      }

      /**
       * Asks for a 600 by 300 viewport and scrolls 5 pixels per unit or 20 per block. It follows
       * the viewport's width but not its height, so the form stretches sideways and scrolls
       * vertically.
       */
      public Dimension getPreferredScrollableViewportSize()
      {
          return new Dimension(600, 300);
      }
      public int getScrollableBlockIncrement(Rectangle rectangle, int i, int j)
      {
          return 20;
      }
      public int getScrollableUnitIncrement(Rectangle rectangle, int i, int j)
      {
          return 5;
      }
      public boolean getScrollableTracksViewportHeight()
      {
          return false;
      }
      public boolean getScrollableTracksViewportWidth()
      {
          return true;
      }
  }

  private Component m_editorComp;
  private BoolFileSelector m_selector;
  private BoolFileEditor m_editor;
  private BoolQuerySelector m_querySelector;
  /**
   * Set to true by the instance initializer below.
   */
  private boolean m_bMarkChanges;
  {
    m_bMarkChanges = true;
  }
}

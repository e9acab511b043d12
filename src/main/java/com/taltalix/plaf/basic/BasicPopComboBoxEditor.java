package com.taltalix.plaf.basic;

import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;

public class BasicPopComboBoxEditor implements ComboBoxEditor {

  protected PopModelField editor;
  
  
  /**
   * Constructs the ComboBoxEditor that watches for changes to
   * the <code>PopModel</code>.
   *
   * @param combo  The owning <code>PopComboBox</code>.
   */
  public BasicPopComboBoxEditor(final SierraPopComboBox combo) {
    // When the combo manages focus, the field reports that it manages focus too, so Tab and
    // Shift+Tab go to the field instead of moving focus.
    if (combo.asComponent().isManagingFocus())
      this.editor = new PopModelField(combo.getPopModel(), 9) {
        public boolean isManagingFocus() {
          return true;
        }
      };
    else
      this.editor = new PopModelField(combo.getPopModel(), 9);
  } // end constructor


  /**
   * Constructs the ComboBoxEditor that watches for changes to
   * the <code>PopModel</code>.
   *
   * @param combo  The owning <code>PopComboBox</code>.
   */
  public BasicPopComboBoxEditor(final SierraPopComboBox combo,
                                final boolean limitToList,
                                final int maxEntryLength) {
    if (combo.asComponent().isManagingFocus())
      this.editor = new PopModelField(combo.getPopModel(), 9, limitToList,
                                      maxEntryLength) {
        public boolean isManagingFocus() {
          return true;
        }
      };
    else
      this.editor = new PopModelField(combo.getPopModel(), 9, limitToList,
                                      maxEntryLength);
  } // end constructor


  /**
   * Returns the specified editor component.
   *
   * @return The <code>PopModelField</code>.
   */
  public Component getEditorComponent() {
    return editor;
  }


  /**
   * Sets the item to use as the editor's value.  <code>Item</code>
   * must be a <code>PopModel.Entry</code>.
   */
  public void setItem(Object item) {
    // Anything that is not a PopModel.Entry, null included, clears the field.
    if (item instanceof PopModel.Entry)
      editor.setEntry((PopModel.Entry) item);
    else
      editor.setEntry(null);
  }


  /**
   * Returns the <code>PopModel.Entry</code> being edited.
   *
   * @return The <code>Object</code> representing the current
   *         <code>PopModel.Entry</code>.
   */
  public Object getItem() {
    return editor.getEntry();
  }


  /**
   * Selects the text in the editor component.
   */
  public void selectAll() {
    // Also requests focus for the field after selecting its text.
    editor.selectAll();
    editor.requestFocus();
  }


  /*
   * Delegates to the editor component.
   */
  public void addActionListener(ActionListener l) {
    editor.addActionListener(l);
  }


  /*
   * Delegates to the editor component.
   */
  public void removeActionListener(ActionListener l) {
    editor.removeActionListener(l);
  }

  /**
   * Marked as a UIResource, so Swing treats this editor as look-and-feel supplied and may replace
   * it when the look and feel changes.
   */
  public static class UIResource
      extends BasicPopComboBoxEditor
      implements javax.swing.plaf.UIResource {
    public UIResource(PopComboBox popCombo) {
      super(popCombo);
    }
  }

}

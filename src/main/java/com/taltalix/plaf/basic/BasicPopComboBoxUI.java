package com.taltalix.plaf.basic;

import com.taltalix.core.PopComboBox;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The look of a PopComboBox (registered under "PopComboBoxUI"): a basic combo box whose editor
 * is a PopModelField on the combo's PopModel.
 */
public class BasicPopComboBoxUI extends BasicComboBoxUI {

  public static ComponentUI createUI(JComponent c) {
    return new BasicPopComboBoxUI();
  }

  /**
   * The combo box takes only PopListCellRenderers; it starts with the one showing codes.
   */
  protected ListCellRenderer createRenderer() {
    return PopComboBox.CODE_RENDERER;
  }

  protected ComboBoxEditor createEditor() {
    return new BasicPopComboBoxEditor.UIResource((PopComboBox) comboBox);
  }
}

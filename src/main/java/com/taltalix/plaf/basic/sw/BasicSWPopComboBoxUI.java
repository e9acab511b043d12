package com.taltalix.plaf.basic.sw;

import com.taltalix.sierraweb.ui.SWPopComboBox;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The look of an SWCustomRenderedPopComboBox (registered under "SWPopComboBoxUI"): a basic combo
 * box whose editor is a PopModelField on the combo's PopModel.
 */
public class BasicSWPopComboBoxUI extends BasicComboBoxUI {

  public static ComponentUI createUI(JComponent c) {
    return new BasicSWPopComboBoxUI();
  }

  protected ComboBoxEditor createEditor() {
    return new BasicSWPopComboBoxEditor.UIResource((SWPopComboBox) comboBox);
  }
}

package com.taltalix.plaf.basic;

import com.taltalix.core.PopComboBox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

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

  /**
   * The list drops at least as wide as its entries, however narrow the combo box: the record
   * editor places one with no size under a mistyped code to offer the valid codes. A PopComboBox
   * selects silently (setSelectedItem), so an entry clicked in the list is selected with its
   * action event, as the user's choice.
   */
  protected ComboPopup createPopup() {
    return new BasicComboPopup(comboBox) {
      protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        return super.computePopupBounds(px, py, Math.max(pw, list.getPreferredSize().width), ph);
      }

      protected MouseListener createListMouseListener() {
        return new MouseAdapter() {
          public void mouseReleased(MouseEvent e) {
            Object item = list.getSelectedValue();
            if (item != null)
              ((PopComboBox) comboBox).setSelectedItem(item, true);
            comboBox.setPopupVisible(false);
          }
        };
      }
    };
  }

  /**
   * Enter on the open list selects its entry with the action event too.
   */
  protected void installKeyboardActions() {
    super.installKeyboardActions();
    final Action enter = comboBox.getActionMap().getParent().get("enterPressed");
    comboBox.getActionMap().put("enterPressed", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        Object item = comboBox.isPopupVisible() && !comboBox.isEditable()
                      ? popup.getList().getSelectedValue() : null;
        enter.actionPerformed(e);
        if (item != null)
          ((PopComboBox) comboBox).setSelectedItem(item, true);
      }
    });
  }
}

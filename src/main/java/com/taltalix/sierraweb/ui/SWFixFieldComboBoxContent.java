/*
 * Supplies a combo box as the content of a fixed-length field in the record editor, built from a
 * list of selectable items and the field's current code. The constructor selects the code, sizes
 * the box and installs SWComboBoxUI. Later, reloadElement swaps the item list when the field
 * enters or leaves the "multi" state, then reselects the code. A mouse click is turned into a text
 * offset by measuring the selected code in the box's font.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;
import com.taltalix.sierraweb.helpers.SierraComboBoxHelper;
import com.taltalix.sierraweb.ui.skin.SWComboBox;
import com.taltalix.sierraweb.ui.skin.SWComboBoxUI;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SWFixFieldComboBoxContent extends SWFixFieldContent {
  private SWRecordEditorFixField fixfld;
  private SWFixFieldComboBox editvalue;

  public SWFixFieldComboBoxContent(final SWRecordEditorFixField fixfld, final List<SelectableItem> items, boolean editable, final String code) {
    this.fixfld = fixfld;
    // The box is given the element's own editability, while the editable argument only decides
    // whether the box is enabled.
    editvalue = new SWFixFieldComboBox(items, code, fixfld.getElement().isEditable());
    if (!editable)
      editvalue.setEnabled(false);
    editvalue.setSelectedCode(code);

    // Size the box to the selected item, kept between 100 and 300 pixels wide
    Object selected = editvalue.getSelectedItem();
    // Using the selected item as the prototype makes the preferred width follow that item rather
    // than the widest entry. For example, a measured 80 pixels becomes 100 and 420 becomes 300.
    editvalue.setPrototypeDisplayValue(selected);
    Dimension d = editvalue.getPreferredSize();
    if (d.width < 100)
      d.width = 100;
    if (d.width > 300)
      d.width = 300;
    editvalue.setPreferredSize(d);
    editvalue.setUI(new SWComboBoxUI());
  }

  public JComponent asComponent() {
    return editvalue;
  }

  public void enableEnter() {
    editvalue.enableEnter();
  }

  public void reloadElement(FixField element) {
    SWComboBox c = editvalue;
    String code = element.getContent();
    if (FieldUtils.canBeMulti(element)) {
      // Is this field being changed to non-multi?
      if ( !code.equals("multi") && c.isMulti()) {
        // A multi-capable element is expected to carry a PopModelValidator here, or the cast
        // fails.
        PopModelValidator v = (PopModelValidator) element.getValidator();
        PopModel model = v.getModel();
        List<SelectableItem> items = SierraComboBoxHelper.getItemsFromModel(model, true);
        c.setAllItems(items);
      } // Is this field being changed to multi?
      else if (code.equals("multi") && !c.isMulti()) {
        List<SelectableItem> items = new ArrayList<SelectableItem>();
        items.add(new SelectableItem("multi", "multi"));
        c.setAllItems(items);
      }
    }
    // Selection runs after any list swap so the code is looked up among the new items.
    c.setSelectedCode(code);
    editvalue.checkSystemGenerated(code);
  }

  protected RecordElement getElement() {
    return fixfld.getElement();
  }

  public void addActionListener(ActionListener listener) {
    editvalue.addActionListener(listener);
  }

  @Override
  public void setDisabledTextColor(Color c) {

  }

  @Override
  public int getClickedOffset(int mouseX) {
    int clickedOffset = 0;
    // With no box or no selected code the offset stays 0.
    if (editvalue != null && editvalue.getSelectedCode() != null) {
      // The trailing space is part of the measured text and of the returned length. With code "m",
      // a click right of the width of "m " returns 2 and any other click returns 0.
      String code = editvalue.getSelectedCode() + " ";
      JLabel label = new JLabel(code);
      label.setFont(editvalue.getFont());
      if (mouseX > label.getPreferredSize().width) {
        clickedOffset = code.length();
      } else {
        clickedOffset = 0;
      }
    }

    return clickedOffset;
  }
}

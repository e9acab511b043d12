/*
 * Displays a fixed field that cannot be edited, either as a brief-view label or as a disabled text
 * field. The nested text field recolours itself each time it paints, picking system, editable or
 * invalid colours from the options cache. When no display text exists but a code does, the raw
 * code is shown and marked invalid. The content never changes after construction.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SelectableLabel;
import com.taltalix.SierraGUIUtils;
import com.taltalix.actionmanager.SWBriefDisplayListener;
import com.taltalix.optionscache;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class SWFixFieldReadOnlyContent extends SWFixFieldContent {
  /**
   * A disabled text field that tracks validity and whether its text looks system generated.
   */
  private static class SWFixFieldReadOnlyTextField extends JTextField {
    private boolean valid = true;
    private boolean systemGenerated = false;

    public SWFixFieldReadOnlyTextField(String s) {
      super(s);
      checkSystemGenerated();
    }

    public void setValid(boolean valid) {
      this.valid = valid;
    }

    private void checkSystemGenerated() {
      // Computed once from the constructor's text; text containing both "-" and "DUE" counts as
      // system generated.
      systemGenerated = getText().contains("-") && getText().contains("DUE");
    }

    @Override
    public void paint(Graphics g) {
      // Colours are set after super.paint, so changes take effect from the following paint.
      super.paint(g);
      if (valid) {
        if (systemGenerated) {
          setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_SYSTEM_COLOR));
          setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_SYSTEM_BGCOLOR));
        } else {
          // A background already set to the invalid colour is kept instead of being reset to the
          // editable colours.
          if (!getBackground().equals(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_BGCOLOR))) {
            setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_COLOR));
            setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR));
          }
        }
      }
      AppContext.colorizeBackground(this);
    }
  }

  private SWRecordEditorFixField fixfld;
  private JComponent noneditvalue;

  public SWFixFieldReadOnlyContent(final SWRecordEditorFixField fixfld, boolean briefView, String text, String code) {
    this.fixfld = fixfld;
    if (briefView) {
      noneditvalue = new SelectableLabel(text);
      noneditvalue.setFont(SierraGUIUtils.getBriefPanelLabelFont());
      noneditvalue.addMouseListener(new SWBriefDisplayListener());
      if (SierraGUIUtils.getSkin() == 1) {
        noneditvalue.setForeground(Color.white);
      }
    } else {
      // A null text with a non-empty code shows the code itself, flagged invalid so paint skips
      // the normal recolouring.
      if (text == null && code != null && !code.isEmpty()) {
        noneditvalue = new SWFixFieldReadOnlyTextField(code);
        ((SWFixFieldReadOnlyTextField)noneditvalue).setValid(false);
        //it is disabled so this is sets the disabled text color
        ((JTextField)noneditvalue).setDisabledTextColor(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR));
      } else {
        noneditvalue = new SWFixFieldReadOnlyTextField(text);
      }
      // The field is always disabled, which is why the disabled text colour governs how its text
      // looks.
      noneditvalue.setEnabled(false);
      ((JTextField) noneditvalue).setCaretPosition(0);

      // Width is capped at 300 pixels but, unlike the combo box content, has no minimum.
      Dimension d = noneditvalue.getPreferredSize();
      if (d.width > 300)
        d.width = 300;
      noneditvalue.setPreferredSize(d);

    }
  }

  public JComponent asComponent() {
    return noneditvalue;
  }

  public void reloadElement(FixField element) {

  }

  protected RecordElement getElement() {
    return fixfld.getElement();
  }

  @Override
  public void setDisabledTextColor(Color c) {
    // In brief view the component is a label, so the colour is ignored.
    if (noneditvalue instanceof JTextField)
      ((JTextField) noneditvalue).setDisabledTextColor(c);
  }

  @Override
  public int getClickedOffset(int mouseX) {
    return 0;
  }
}

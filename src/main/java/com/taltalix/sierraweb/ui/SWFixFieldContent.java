/*
 * Abstract base for the content part of one fixed-field row in the record editor; subclasses
 * supply the component, reloading, disabled text colour and click offset. The editor calls
 * addedToEditor once the content is placed, which wires the behaviour all kinds share.
 * validateChanges and selectAll do nothing unless a subclass overrides them.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;
import com.taltalix.text.FixField;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class SWFixFieldContent {
  public abstract JComponent asComponent();

  public abstract void reloadElement(FixField element);

  public abstract void setDisabledTextColor(Color c);

  public abstract int getClickedOffset(int mouseX);

  public void validateChanges() {
  }

  public void selectAll() {
  }

  public void addedToEditor(final SWRecordEditorFixField fieldManager) {
    // A fresh JTextField is created only to read the look-and-feel's default foreground, used as
    // the disabled text colour.
    JTextField tmp = new JTextField();
    setDisabledTextColor(tmp.getForeground());
    // Brief view and date content keep their own fonts; every other content gets the configured
    // editor font.
    if (!fieldManager.isBriefView() && !(this instanceof SWFixFieldDateContent))
      asComponent().setFont(optionscache.getInstance().getFont(OptionKey.EDITOR_FONT));
    asComponent().addMouseListener(fieldManager.getMouseListener());
    asComponent().addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent e) {
      }

      public void focusGained(FocusEvent e) {
        // The field listener may be absent, so focus is only reported when one is set, always as
        // CONTENT.
        if (fieldManager.getFieldListener() != null)
          fieldManager.getFieldListener().focusGainedOnField(fieldManager.getElement(), SWFocusPosition.CONTENT);
      }
    });
  }

  public void requestFocus() {
    AppContext.requestFocusInWindowForComponent(asComponent());
  }

}

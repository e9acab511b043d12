/*
 * Shows a date field's value either as a read-only label in brief view or as an editable date
 * widget. The component is held as an Object because the widget may be an AnyDatefield rather than
 * a JComponent, and asComponent unwraps it. reloadElement reparses the element's text through its
 * validator's formatter and pushes the resulting Calendar into the widget.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AnyDatefield;
import com.taltalix.SelectableLabel;
import com.taltalix.SierraGUIUtils;
import com.taltalix.actionmanager.SWBriefDisplayListener;
import com.taltalix.datefield;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.DateValidator;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

public class SWFixFieldDateContent extends SWFixFieldContent {
  private SWRecordEditorFixField fixfld;
  /**
   * Holds either a SelectableLabel or an AnyDatefield, depending on the brief view flag.
   */
  private Object component;

  public SWFixFieldDateContent(final SWRecordEditorFixField fixfld, DateValidator v, JLabel editlabel, boolean briefView,
      boolean editable, DateFormatter fmt, final Calendar cal, final ChangeListener listener) {
    this.fixfld = fixfld;

    if (briefView) {
      // The brief label formats the calendar once with the formatter's date-time format and is not
      // updated later.
      SelectableLabel label = new SelectableLabel(fmt.getDateTimeFormat().format(cal.getTime()));
      label.setFont(SierraGUIUtils.getBriefPanelLabelFont());
      if (SierraGUIUtils.getSkin() == 1) {
        label.setForeground(Color.white);
      }
      label.addMouseListener(new SWBriefDisplayListener());
      component = label;
    } else {
      // The first argument is true only when v is the very instance returned by
      // getDateTimeValidator, compared by reference.
      AnyDatefield editvalue = datefield.getInstance(v == DateValidator.getDateTimeValidator(), true);
      if(editlabel != null && editvalue instanceof DatePicker){
        // Only a DatePicker is shrunk, and only when the neighbouring label font is larger than 12
        // points.
        int size = editlabel.getFont().getSize();
        if(size > 12){
          ((DatePicker)editvalue).makeSmaller();
        }
      }
      editvalue.setDate(cal);

      if (!editable)
        editvalue.setEnabled(false);
      editvalue.addChangeListener(listener);
      
      component = editvalue;
      // The change-background flag is set only for an SWdatefield whose element is editable.
      if(component instanceof SWdatefield && fixfld.getElement().isEditable()){
        ((SWdatefield)component).setChangeBackgroundFlag(true);
      }
    }
  }

  public JComponent asComponent() {
    if (component instanceof JComponent)
      return (JComponent) component;
    else if (component instanceof AnyDatefield)
      return ((AnyDatefield) component).asComponent();
    // Returns null when the held object is neither a JComponent nor an AnyDatefield.
    return null;
  }

  public void reloadElement(FixField element) {
    if (component instanceof AnyDatefield) {
      AnyDatefield c = (AnyDatefield) component;
      String value = element.getContent();
      // Empty or null content clears the widget by setting a null date instead of parsing.
      if (value != null && !value.isEmpty()) {
        try {
          Segment txt = new Segment();
          // The element text is copied into a Segment because the formatter's getCalendar parses
          // from a Segment.
          element.getText(txt);
          DateValidator v = (DateValidator) element.getValidator();
          DateFormatter fmt = (DateFormatter) v.getFormatter(element);
          Calendar cal = fmt.getCalendar(txt);
          c.setDate(cal);
        } catch (DateFormatter.DateParseException e) {
          // an unparseable date leaves the field unchanged
        } catch (BadLocationException ble) {
        }
      } else {
        c.setDate(null);
      }
    }
  }

  protected RecordElement getElement() {
    return fixfld.getElement();
  }

  @Override
  public void setDisabledTextColor(Color c) {
    if (component instanceof AnyDatefield)
      ((AnyDatefield) component).setDisabledTextColor(c);
  }

  @Override
  public int getClickedOffset(int mouseX) {
    return 0;
  }
}

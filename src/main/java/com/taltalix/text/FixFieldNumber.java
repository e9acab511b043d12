package com.taltalix.text;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.fixflds;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Fixed-length field number: the label element holding the number of a
 * fixed-length field inside a <code>FixFieldArray</code>.
 *
 * @see FixFields.FixFieldArray
 */
public class FixFieldNumber extends RecordContentElement
    implements FieldSpec.Fix, LabelledElement {

  /**
   * A reference to <code>fixflds</code> entry.
   */
  private fixflds.Entry m_FixfldsEntry;

  /**
   * The number string selects the fixflds entry used by getLabel; a null sNum leaves the entry
   * unset. Inside a "special_field_array" parent the number gets the empty border, elsewhere the
   * cell border.
   */
  public FixFieldNumber(RecordElement parent, int startOffset, int endOffset,
                        String sNum) {
    super(parent, startOffset, endOffset);
    if (sNum != null) {
      m_FixfldsEntry = fixflds.getInstance().getEntry(sNum);
    }
    if (parent != null && parent.getName().equals("special_field_array")) {
      RecordConstants.setCellBorder(this, FixField.m_EmptyBorder);
    } else {
      RecordConstants.setCellBorder(this, FixField.m_CellBorder);
    }
  }

  /**
   * @return int fixed-length field number, or 0 if the content is not a number
   */
  public int getFixnum() {
    // Content that is not a number gives 0 and a log line, so such an element matches any Fix spec
    // whose number is 0.
    int fixnum = 0;
    try {
      fixnum = Integer.parseInt(getContent());
    } catch (NumberFormatException ex) {
      System.err.println("fixfield " + this + " has invalid number");
    }
    return fixnum;
  }

  public LabelledElement.Type getType() {
    return LabelledElement.Type.FIXFLD;
  }

  /**
   * Gets label for the element.
   *
   * @return label String
   */
  public String getLabel() {
    return m_FixfldsEntry.getName();
  }

  /**
   * Returns true if the field matches the given spec, false if not.
   *
   * @param spec field specification
   * @return true if the field matches the given spec, false if not
   */
  public boolean matches(FieldSpec spec) {
    return spec instanceof FieldSpec.Fix &&
        ( (FieldSpec.Fix) spec).getFixnum() == getFixnum();
  }

  /**
   * @return String description of the fixed-length field number element
   */
  public String toString() {
    return "FixFieldNumber(" + getName() + ") " +
        getStartOffset() + "," + getEndOffset();
  }

  /**
   * @return String name of the fixed-length field number element
   */
  public String getName() {
    return "label";
  }

  /**
   * @return AttributeSet corresponding to the uneditable style of the document
   */
  public AttributeSet getBaseAttributes() {
    return getRecordDocument().getStyle("uneditableStyle");
  }

  public String getText() {
    // The element's last character is the number delimiter, which is left out: an element over
    // 10..13 holding "08 " reads back as "08". An empty range returns null.
    int offs0 = getStartOffset(), offs1 = getEndOffset();
    String s = null;
    if (offs0 < offs1) {
      try {
        s = getDocument().getText(offs0, offs1 - offs0 - 1);
      } catch (BadLocationException e) {
        System.err.println("FixFieldNumber.getText() error: " + e);
      }
    }
    return s;
  }

  public void setText(String s) throws BadLocationException {
    // Uses the same length as getText, so the replacement keeps the trailing delimiter in place.
    int offs0 = getStartOffset(), offs1 = getEndOffset();
    int len = offs1 - offs0 - 1;
    getRecordDocument().replace(new ReplaceRequest(offs0, len, s, false));
  }

  public boolean isTraversable() {
    return false;
  }

  public boolean isBreakable() {
    return false;
  }

  public boolean isEditable() {
    return false;
  }
}

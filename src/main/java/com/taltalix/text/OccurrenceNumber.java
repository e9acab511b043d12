package com.taltalix.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * Non-editable element whose first character holds the occurrence number in
 * its low 7 bits and the MARC flag in bit 0x80.
 */
public class OccurrenceNumber extends RecordContentElement {
  public static final String Name = "occurrence_number";

    public OccurrenceNumber(RecordElement parent, int offs0, int offs1) {
        super(parent, offs0, offs1);
    }

    private byte getByte() {
      byte b = 0;
      int startOffs = getStartOffset();
      if(startOffs < getEndOffset()) {
          try {
              Segment txt = new Segment();
              getDocument().getText(startOffs, 1, txt);
              // Only the low byte of the first character is used; an empty element reads as 0.
              b = (byte)(txt.array[txt.offset] & 0xff);
          }
          catch(BadLocationException e) {}
      }
      return b;
  }

  /**
   * Determines whether the field that contains this OccurrenceNumber is or
   * should be displayed as MARC.
   * @return true if the field should be displayed as MARC
   */
  public boolean isMARC() {
    // E.g. a byte of 0x83 means MARC with occurrence number 3.
    return (getByte() & 0x80) > 0;
  }

  /**
   * Changes the meaning of the tag and inds from naive to MARC or vice versa.
   * @param toMARC if true, the MARC flag is set, otherwise it is cleared.
   */
  public void setMARC(boolean toMARC) throws BadLocationException {
    byte b = getByte();
    if(toMARC) {
      b |= 0x80;
    }
    else {
      b = (byte)(b & 0x7F);
    }
    char c = (char)(b | 0xFF00);
    RecordDocument doc = getRecordDocument();
    doc.replace(
      new ReplaceRequest(getStartOffset(), 1, String.valueOf(c), false)
    );
  }

  public byte getOccNumber() {
    return (byte)(getByte() & 0x7F);
  }

  public void setOccNumber(byte b) throws BadLocationException {
    // The current MARC flag is kept and bit 7 of the argument is ignored, so only 0 to 127
    // survive; 130 is stored as 2 in a non-MARC field.
    if(isMARC()) {
      b |= 0x80;
    }
    else {
      b = (byte)(b & 0x7F);
    }
    char c = (char)(b | 0xFF00);
    RecordDocument doc = getRecordDocument();
    doc.replace(
      new ReplaceRequest(getStartOffset(), 1, String.valueOf(c), false)
    );
  }

  public String getName() {
      return Name;
  }

  public boolean isEditable() {
    return false;
  }

  public String toString() {
      return "OccurrenceNumber(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
  }
}

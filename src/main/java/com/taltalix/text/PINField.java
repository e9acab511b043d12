/*
 * Presents a PIN or password as a variable field that cannot be typed into. User edits go to a
 * pinfield dialog through edit, which stores the new text or removes the field. The constructor
 * strips MARC tagging and installs a formatter that paints 40 echo characters, a star when a value
 * is present, instead of the content. On patron records, editability follows the patron_pin EO
 * setting.
 */
package com.taltalix.text;

import com.taltalix.EOFactory;
import com.taltalix.FieldEditorPane;
import com.taltalix.pinfield;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.RecordEditor;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * Variable length field for PIN and password
 */
public class PINField extends VarField {
    /**
     * Read once when the class loads, so later changes to the setting are not seen.
     */
    private static boolean patron_pinEO =
            EOFactory.getEOBoolean("patron_pin", false);

  public PINField(RecordElement parent, int offs0, int offs1) {
    super(parent, offs0, offs1);
    // The field is kept non-MARC; a failed toggle aborts construction with
    // IllegalArgumentException.
    if(isMARC()) {
      try {
        parent.getRecordDocument().toggleMARC(new int[] {offs0}, false);
      }
      catch(BadLocationException e) {
        throw new IllegalArgumentException(
            "Error occurred while removing MARC tags in PIN field creation", e);
      }
    }
    RecordConstants.setFormatter(
        this, new PinFieldFormatter(offs1 == (offs0+3)));
  }

    public boolean isEditable() {
        RecordType rectype = getRecordType();
        if(rectype == RecordType.PATRON)
            return patron_pinEO;
        return true;
    }

  protected void reloadChildren(
      AbstractDocument.DefaultDocumentEvent e, int startOffset, int endOffset, boolean user)
  {
    // always reload the children as not user initiated
    super.reloadChildren(e, startOffset, endOffset, false);
  }

  /**
   * If the user is editing the field directly return false, otherwise
   * use super to determine editable state.
   */
  public boolean canReplace(ReplaceRequest req) {
    if(req.userInitiated) {
      req.setAuxiliaryEditor(getAuxiliaryEditor());
      return false;
    }
    return super.canReplace(req);
  }

  public String getAuxiliaryEditName() {
    RecordType rectype = getRecordType();
    if(rectype == RecordType.PATRON)
        return "&Edit PIN";
    else
        return "&Edit Password";
  }

  /**
   * Edit the contents of the field with the pinfield dialog
   * @param editor
   */
  public void edit(RecordEditor editor) {

    if(!isAuxiliaryEditAllowed()) {
      editor.beep();
      return;
    }

    final RecordType rectype = getRecordType();
    pinfield fieldEditor = new pinfield(
        editor.asComponent(), (rectype == RecordType.PATRON));

    // The argument is true unless the editor is a FieldEditorPane; results other than 0 (OK) and 2
    // (delete) change nothing.
    switch(fieldEditor.editPinField(!(editor instanceof FieldEditorPane))) {
    case 0: // OK
      String s = fieldEditor.getText();
      // The formatter is replaced before the content is set, so an empty entry paints the default
      // echo character instead of stars.
      RecordConstants.setFormatter(this, new PinFieldFormatter(s.isEmpty()));
      FieldUtils.setContent(getSubfields(), s);
      break;

    case 2: // delete
      FieldUtils.removeField(this);
      break;
    }
  }

  public String getText() {
    return super.getText();
  }

  /**
   * Formatter that returns the character * if user fills in a
   * pin/password
   */
  private static class PinFieldFormatter extends FormattedGlyphPainter.FormatterAdapter {
    private boolean isEmpty;

    PinFieldFormatter(boolean isEmpty) {
      this.isEmpty = isEmpty;
    }

    /**
     * Fixed at 40 whatever the text, so the painted width does not depend on the content length.
     */
    public int getFormatSize(Segment txt) {
      return 40;
    }

    public char[] getFormatChars(Segment txt, char fill) {
      char[] chars = new char[getFormatSize(txt)];
      for(int i = 0; i < getFormatSize(txt); i++) {
        chars[i] = getEchoCharacter();
      }
      return chars;
    }

    public int getMarkerCount(Segment txt) {
      return 40;
    }

    /**
     * Stars only for a non-empty value; an empty field uses the adapter's default.
     */
    public char getEchoCharacter() {
      return isEmpty ? super.getEchoCharacter() : '*';
    }
  }
}

package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.RecordEditorPane;
import com.taltalix.m2btab;

import javax.swing.text.Caret;
import javax.swing.text.Position;

/**
 * When the caret moves in a component's document, the filter may need to
 * validate the element being left and/or change the new caret position.
 */
public class NavigationFilter extends javax.swing.text.NavigationFilter {
  /**
   * Content of the element the caret is in, taken when the caret enters it and compared on exit to
   * decide whether exitField runs. Null means no baseline yet, and the next setDot takes one.
   */
  private String m_sOrigContent = "";

  /**
   * Called when user moves to another field.
   */
  public boolean exitField(FixField fld, String origContent, int[] dotRet) {
    // Fixed-length fields accept every move here; returning false from an exitField cancels the
    // caret move in setDot.
    return true;
  }

  /**
   * Called when user moves to another field. Updates the field group tag of
   * user created MARC fields and replaces subphrases in the field.
   */
  public boolean exitField(VarField fld, String origContent, int[] dotRet) {
    checkFieldGroupTag(fld, origContent);
    // The offset returned after the replacement becomes the caret target, so the move lands where
    // replaceSubphrases reports.
    dotRet[0] = FieldUtils.replaceSubphrases(fld, dotRet[0]);
    return true;
  }

  /**
   * Sets the field group tag of a user created MARC field. Uses the style's
   * fse map to get the tag if valid.
   * @param origContent the content of the field before it was changed
   */
  public static void checkFieldGroupTag(VarField fld, String origContent) {
    if(!fld.isMARC() || !fld.isUserCreated()) {
      return;
    }
    // 0 means no new tag; only a nonzero tag is written at the end.
    char tag = 0;
    // A field still tagged '?' gets its tag from the fse map whether or not its content changed.
    if(fld.getTag() == '?') {
      m2btab m2b = m2btab.getFile(fld.getRecordDocument(), "fse");
      if(m2b != null) {
        tag = m2b.getTag(fld);
      }
    }
    // Otherwise a tag is derived only when the default style allows assignment and the first five
    // characters changed.
    if(tag == 0 && assignFieldGroupTag(fld) &&
       !compareMARC(fld, origContent))
    {
      // derive tag from m2b
      m2btab m2b = m2btab.getFile(fld.getRecordDocument(), "fse");
      if(m2b != null) {
        tag = m2b.getTag(fld);
      }
      if(tag == 0) {
        // default to ?
        tag = '?';
      }
      // Deriving the tag the field already has counts as no change, so nothing is written.
      if(tag == fld.getTag()) {
        tag = 0;
      }
    }
    if(tag != 0) {
      if(AppContext.isWebSkin()){
        // In the web skin a blank derived tag never replaces a real tag; the field's current tag
        // is set again instead.
        if(tag==' ' && fld.getTag() != '?'){
          FieldUtils.setFieldGroupTag(fld,fld.getTag(),true);
        }else{
          FieldUtils.setFieldGroupTag(fld, tag, true);
        }
      }else{
        FieldUtils.setFieldGroupTag(fld, tag, true);
      }
    }
  }

  private static boolean assignFieldGroupTag(VarField fld) {
    RecordDocument doc = fld.getRecordDocument();
    return RecordConstants.isAssignTag(doc.getStyle("default"));
  }

  /**
   * Checks whether the original first 5 characters of the field matches its
   * new content. If the original content is null/short, or the new content is
   * short then always returns true
   */
  private static boolean compareMARC(VarField fld, String s) {
    // Too little original text to compare counts as unchanged, so no tag is derived.
    if(s == null || s.length() < 5) {
      return true;
    }
    String sContent = getFieldContent(fld);
    if(sContent.length() < 5) {
      return true;
    }
    // Covers tag plus both indicators, e.g. tag "245" with indicators "1" and "0" gives "24510".
    return s.regionMatches(0, sContent, 0, 5);
  }

  /**
   * Called when the caret moves from one fix field to another
   * @param fld FixField that caret is moving out of
   * @param dotRet holds the new dot value that the caret is moving to. The
   * method can modify this value.
   * @return false is returned if the fb.setDot should not be called after this
   * method returns.
   */
  boolean pseudoExitField(FixField fld, int[] dotRet) {
    // After an accepted exit the current content becomes the new baseline for the next exit.
    boolean result = exitField(fld, m_sOrigContent, dotRet);
    if(result) {
      m_sOrigContent = fld.getContent();
    }
    return result;
  }

  /**
   * Called when the caret moves from one field to another
   */
  boolean pseudoExitField(VarField fld, int[] dotRet) {
    boolean result = exitField(fld, m_sOrigContent, dotRet);
    if(result) {
      m_sOrigContent = getFieldContent(fld);
    }
    return result;
  }

  /**
   * Makes setDot take a fresh baseline on the next caret move instead of comparing against old
   * content.
   */
  void resetContent() {
    m_sOrigContent = null;
  }

  /**
   * If the caret is a RecordCaret of an editable editor and the new position
   * leaves the field whose content was changed, exitField is called; if it
   * returns false, this method returns immediately (the current selection
   * will not change).
   * <p>
   * Otherwise the caret position is updated and the overwrite mode adjusted.
   */
  @Override
  public void setDot(FilterBypass fb, int dot, Position.Bias bias) {
    Caret carrot = fb.getCaret();
    // Other carets are not tracked, so the move goes through unchecked.
    if(!(carrot instanceof RecordCaret)) {
      fb.setDot(dot, bias);
      return;
    }
    RecordCaret caret = (RecordCaret)carrot;
    // When the caret has no valid dot, it is treated as already at the target, so no field is
    // left.
    int origDot = caret.dotIsValid() ? caret.getDot() : dot;
    RecordEditorPane editor = caret.getEditor();
    // A read-only editor cannot change content, so exit validation is skipped.
    if(!editor.isEditable()) {
      fb.setDot(dot, bias);
      return;
    }
    VarField fld = editor.getVarField(origDot), nextField = editor.getVarField(dot);
    // Within one field the baseline is refreshed when it is unset or the old dot lies past the
    // field's end offset.
    if(fld == nextField && fld != null && (fld.getEndOffset() < origDot || m_sOrigContent == null)) {
      m_sOrigContent = getFieldContent(fld);
    }
    RecordElement elem=null, nextElem=null;
    // Crossing into another field: validate the element being left, then take the entered
    // element's content as the baseline.
    if(fld != nextField) {
      // In the fixed-length block the element left is the fix field at the old dot, falling back
      // to the record element there.
      if(fld instanceof FixFields) {
        elem = editor.getFixField(origDot);
        if(elem == null) {
          elem = editor.getRecordElement(origDot);
        }
        if(m_sOrigContent == null && elem != null) {
          m_sOrigContent = elem.getContent();
        }
        // Only a fix field whose content differs from the baseline is validated.
        if(elem instanceof FixField && !elem.getContent().equals(m_sOrigContent)) {
          FixField ffld = (FixField)elem;
          int[] dotRet = new int[] { dot };
          // Returning before fb.setDot keeps the caret where it was.
          if(!exitField(ffld, m_sOrigContent, dotRet)) {
            return; // cancel setDot
          }
          dot = dotRet[0];
        }
      }
      else {
        elem = fld;
        if(m_sOrigContent == null && fld != null) {
          m_sOrigContent = getFieldContent(fld);
        }
        // Only a changed field is validated.
        if(fld != null && !getFieldContent(fld).equals(m_sOrigContent)) {
          int[] dotRet = new int[] { dot };
          if(!exitField(fld, m_sOrigContent, dotRet)) {
            return; // cancel setDot
          }
          dot = dotRet[0];
        }
      }
      if(nextField instanceof FixFields) {
        nextElem = editor.getFixField(dot);
        if(nextElem == null) {
          nextElem = editor.getRecordElement(dot);
        }
        m_sOrigContent = nextElem.getContent();
      }
      else {
        nextElem = nextField;
        m_sOrigContent = nextField != null ? getFieldContent(nextField) : null;
      }
    }
    else if(fld instanceof FixFields) {
      elem = editor.getFixField(origDot);
      if(elem == null) {
        elem = editor.getRecordElement(dot);
      }
      nextElem = editor.getFixField(dot);
      if(nextElem == null) {
        nextElem = editor.getRecordElement(dot);
      }
      if(elem != nextElem && elem instanceof FixField) {
        if(m_sOrigContent == null) {
          m_sOrigContent = elem.getContent();
        }
        if(!elem.getContent().equals(m_sOrigContent)) {
          FixField ffld = (FixField)elem;
          int[] dotRet = new int[] { dot };
          if(!exitField(ffld, m_sOrigContent, dotRet)) {
            return; // cancel setDot
          }
          dot = dotRet[0];
        }
        m_sOrigContent = nextElem.getContent();
      }
      if(!(elem instanceof FixField)) {
        elem = null;
      }
    }
    // Overwrite forcing is sampled at both positions before moving. Leaving a forced area restores
    // the user's earlier mode; entering one, or being in one while inserting, turns overwrite on.
    boolean b1 = editor.forcesOverwrite(origDot);
    boolean b2 = editor.forcesOverwrite(dot);
    fb.setDot(dot, bias);
    if(b1 != b2 || (b2 && !editor.isOverwriting())) {
      if(b1 && !b2) {
        editor.setOverwriting(editor.wasOverwriting(), false);
      }
      else {
        editor.setOverwriting(true, false);
      }
    }
  }

  /**
   * Validates the field at the given dot as if the caret were leaving it: a field whose content
   * differs from the content taken when the caret entered it goes through exitField. Returns false
   * when exitField refuses; on success the next move takes a new baseline.
   */
  public boolean exitCurrentField(RecordEditorPane editor, int dot) {
    if(!editor.isEditable() || m_sOrigContent == null) {
      return true;
    }
    VarField fld = editor.getVarField(dot);
    int[] dotRet = new int[] { dot };
    if(fld instanceof FixFields) {
      FixField ffld = editor.getFixField(dot);
      if(ffld != null && !ffld.getContent().equals(m_sOrigContent)
         && !exitField(ffld, m_sOrigContent, dotRet)) {
        return false;
      }
    }
    else if(fld != null && !getFieldContent(fld).equals(m_sOrigContent)
            && !exitField(fld, m_sOrigContent, dotRet)) {
      return false;
    }
    m_sOrigContent = null;
    return true;
  }

  @Override
  public void moveDot(FilterBypass fb, int dot, Position.Bias bias) {
    //  Should validate to prevent using natural arrow keys from going
    //  to other fix or variable length fields
    fb.moveDot(dot, bias);
  }

  /**
   * Returns the MARC 5 character tag, ind1, ind2 plus the subfields for a
   * Marc field, otherwise returns the RecordElement's content.
   * @return Full field content with MARC tag if MARC
   */
  public static String getFieldContent(VarField fld) {
    // For MARC the tag and indicator texts are put in front, each only if its element exists.
    String sContent = fld.getContent();
    if(fld.isMARC()) {
      StringBuffer buf = new StringBuffer();
      RecordElement elem;
      if((elem = fld.getMARCTagElement()) != null) {
        buf.append(elem.getText());
      }
      if((elem = fld.getMARCIndicator1Element()) != null) {
        buf.append(elem.getText());
      }
      if((elem = fld.getMARCIndicator2Element()) != null) {
        buf.append(elem.getText());
      }
      buf.append(sContent);
      return buf.toString();
    }
    else {
      return sContent;
    }
  }

  /**
   * This filter skips exit validation and only manages overwrite mode.
   */
  public static NavigationFilter createOverwriteFilter() {
    return new OverwriteFilter();
  }

  private static class OverwriteFilter extends NavigationFilter {

    /**
     * Called when user moves to another field.
     */
    @Override
    public boolean exitField(FixField fld, String origContent, int[] dotRet) {
      return true;
    }

    /**
     * Called when user moves to another field.
     */
    @Override
    public boolean exitField(VarField fld, String origContent, int[] dotRet) {
      return true;
    }

    @Override
    public void setDot(FilterBypass fb, int dot, Position.Bias bias) {
      RecordEditorPane editor = null;
      int origDot = dot;
      VarField fld = null;
      Caret caret = fb.getCaret();
      if(caret instanceof RecordCaret) {
        RecordCaret carrot = (RecordCaret)caret;
        editor = carrot.getEditor();
        if(carrot.dotIsValid()) {
          origDot = caret.getDot();
        }
        fld = editor.getVarField(origDot);
      }
      // Outside special fields the overwrite mode simply follows the target position; the earlier
      // mode is not restored.
      if(!(fld instanceof SpecialField)) {
        if(editor != null) {
          boolean b1 = editor.forcesOverwrite(dot);
          editor.setOverwriting(b1, false);
        }
        fb.setDot(dot, bias);
      }
      else {
        // fld is set only for a RecordCaret, so editor is non-null here; special fields use the
        // same enter and leave rule as the base setDot.
        boolean b1 = editor.forcesOverwrite(origDot);
        boolean b2 = editor.forcesOverwrite(dot);
        fb.setDot(dot, bias);
        if(b1 != b2 || (b2 && !editor.isOverwriting())) {
          if(b1 && !b2) {
            editor.setOverwriting(editor.wasOverwriting(), false);
          }
          else {
            editor.setOverwriting(true, false);
          }
        }
      }
    }

  }


}

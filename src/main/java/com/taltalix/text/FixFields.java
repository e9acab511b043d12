/*
 * Models a group of fixed-length fields inside a record document as a branch element whose
 * subfields sit in a nested array of alternating number and content children. The array scans the
 * document text: each space ends a field number, and the content after it runs up to and including
 * the next DELIMITER or newline. On later edits, reloadChildren rescans the same text and only
 * moves the existing children's ranges, adding each resulting undoable edit to the document event;
 * it throws if the field count differs. Edits that span a child boundary are rejected, and an
 * iterator walks the content children while watching the field count.
 */
package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.fixflds;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Group of fixed-length fields. Its subfields are held by a
 * <code>FixFieldArray</code>, which alternates field number elements
 * (<code>FixFieldNumber</code>) and field content elements.
 *
 * @see FixFieldArray
 */
public class FixFields extends VarField {

  /**
   * Same string that FixFieldArray.getName returns.
   */
  public static final String Name = "fixed_length_fields";

  /**
   * Fields delimiter.
   */
  public static final char DELIMITER = (char) 0x01;

  public FixFields(RecordElement parent, int start, int stop) {
    super(parent, start, stop);
  }

  /**
   * Supplies the array that holds the subfields for [start, stop); its constructor parses that
   * text at once.
   */
  protected RecordElement createSubfields(int start, int stop) {
    return new FixFieldArray(this, start, stop);
  }

  /**
   * Lays out the group's fixed prefix: the occurrence number takes the first character and the
   * field group the second, so the array is reloaded from startOffs + 2. Each non-null edit goes
   * into the event so undo restores the ranges. For example, with startOffs 40 the occurrence
   * number gets [40,41), the group [41,42) and the array starts at 42.
   */
  protected void reloadChildren(AbstractDocument.DefaultDocumentEvent e,
                                int startOffs, int endOffs) {
    UndoableEdit u;

    if ( (u = occNumber.setRange(startOffs, startOffs + 1)) != null) {
      e.addEdit(u);
    }

    if ( (u = fieldGroup.setRange(startOffs + 1, startOffs + 2)) != null) {
      e.addEdit(u);
    }

    FixFieldArray array = (FixFieldArray) subfields;

    // Throws RuntimeException when the field count has changed, before the last field is touched.
    array.reloadChildren(e, startOffs + 2, endOffs);
    if ( (u = reloadLastField()) != null) {
      e.addEdit(u);
    }
  }

  /**
   * Calls setRange on the last subfield with its own current start and end and returns the edit
   * that produces. Returns null when the last child is not a RecordElement.
   */
  UndoableEdit reloadLastField() {
    Element fflds = getSubfields();
    Element lastFld = fflds.getElement(fflds.getElementCount() - 1);
    if (lastFld instanceof RecordElement) {
      int offs0 = lastFld.getStartOffset();
      int offs1 = lastFld.getEndOffset();
      return ( (RecordElement) lastFld).setRange(offs0, offs1);
    }
    return null;
  }

  /**
   * Only a FixFieldArray subfield handles the check; any other subfield type makes this do
   * nothing.
   */
  public void checkForAdjust(AbstractDocument.DefaultDocumentEvent evt) {
    Element sflds = getSubfields();
    if (sflds instanceof FixFieldArray) {
      ( (FixFieldArray) sflds).checkForAdjust(evt);
    }
  }

  public RecordElement getSubfields() {
    return subfields;
  }

  /**
   * @return String description of the fixed-length field group element
   */
  public String toString() {
    return "FixFields(" + getName() + ") " +
        getStartOffset() + "," + getEndOffset();
  }

  public boolean isFixFields() {
    return true;
  }

  /**
   * Returns null when the subfields are not iterable, and startVisitor then passes that null on to
   * the visitor.
   */
  public ElementSpecIterator iterator() {
    RecordElement elem = getSubfields();
    if (elem instanceof ElementSpecIterable) {
      return ( (ElementSpecIterable) elem).iterator();
    } else {
      return null;
    }
  }

  public String getName() {
    return "field";
  }

  public boolean isEditable() {
    return true;
  }

  public void startVisitor(ElementVisitor visitor) {
    visitor.setFixFields(this.iterator());
  }

  public ElementEditor getAuxiliaryEditor() {
    return null;
  }

  /**
   * Stores the fixed-length fields as a contiguous region of the document.
   * Children alternate: a field number element (up to and including the
   * number delimiter) followed by a field content element (up to and
   * including <code>DELIMITER</code> or end of line).
   */
  public static class FixFieldArray extends RecordBranchElement {

    /**
     * Counts the content children that loadChildren creates. reloadChildren never changes it, so
     * the iterator sees the count from the initial load. An empty range leaves it at 0 even though
     * one placeholder child is added.
     */
    protected int im_fieldCnt = 0;

    protected FixFieldArray(RecordElement parent, int offs0, int offs1) {
      super(parent);
      loadChildren(offs0, offs1);
    }

    /**
     * Delimiter between a field number and its content.
     */
    protected char getDelimiter() {
      // A space splits a number from its content. Content may itself contain spaces, because the
      // content scan stops only at DELIMITER or a newline.
      return ' ';
    }

    /**
     * Scans the range once. For text "001 abc" + DELIMITER + "002 xy\n" at offset 10, it makes
     * number [10,14) with "001", content [14,18), number [18,22) with "002" and content [22,25).
     */
    protected void loadChildren(int offs0, int offs1) {
      Vector children = new Vector(20);
      if (offs0 < offs1) {
        try {
          Segment txt = new Segment();
          String sFixnum;
          int lastOffset = offs0;
          getDocument().getText(offs0, offs1 - offs0, txt);
          char[] txtArray = txt.array;
          int txtOffset = txt.offset;
          int txtCount = txt.count;
          int i, realOffs0;
          char delimiter = getDelimiter();
          for (i = 0; i < txtCount; i++) {
            if (txtArray[txtOffset + i] == delimiter) {
              realOffs0 = offs0 + i;
              if (lastOffset < realOffs0 + 1) {
                // Number text runs from lastOffset up to the space, without the space, and is
                // indexed relative to the segment's own offset.
                sFixnum = new String(txtArray, txt.offset + lastOffset -
                                     offs0, realOffs0 - lastOffset);
                children.add(createNum(lastOffset, realOffs0 + 1, sFixnum));
                lastOffset = realOffs0 + 1;
                // Starts at the space itself, which is neither terminator, and stops at the first
                // DELIMITER or newline, which ends the content element. If the text ends first,
                // the number gets no content element and im_fieldCnt is not increased.
                while (i < txtCount) {
                  char c = txtArray[txtOffset + i];
                  if (c == FixFields.DELIMITER || c == '\n') {
                    realOffs0 = offs0 + i;
                    children.add(createContent(lastOffset,
                                               realOffs0 + 1, sFixnum));
                    im_fieldCnt++;
                    lastOffset = realOffs0 + 1;
                    break;
                  }
                  i++;
                }
              }
            }
          }
        } catch (BadLocationException exc) {}
      } else {
        // An empty range still gets one zero-length content child with no field number, so the
        // array always has at least one child.
        children.add(createContent(offs0, offs0, null));
      }
      if (!children.isEmpty()) {
        // A lone field, meaning one number plus one content, gets cell borders on both children
        // unless the array is special.
        if (children.size() == 2 && !isSpecial()) {
          for (int i = 0; i < 2; i++) {
            RecordElement elem = (RecordElement) children.get(i);
            RecordConstants.setCellBorder(elem, FixField.m_CellBorder);
          }
        }
        Element[] e = new Element[children.size()];
        children.copyInto(e);
        // Inserts all the children at index 0 in a single call.
        replace(0, 0, e);
      }
    }

    /**
     * Reloads the fields configuration for this element, updating the ranges
     * of the existing children. Throws if the number of fields has changed.
     *
     * @param offs0 int starting offset of the element
     * @param offs1 int ending offset of the element
     */
    protected void reloadChildren(AbstractDocument.DefaultDocumentEvent e, int offs0, int offs1) {
      Vector children = new Vector(20);
      // This local spec shadows the imported ElementSpec and only records a number and a range; no
      // elements are created during a reload.
      class ElementSpec {
        private String sFixnum;
        private int startOffs;
        private int endOffs;

        ElementSpec(String s, int i, int j) {
          sFixnum = s;
          startOffs = i;
          endOffs = j;
        }

        public String toString() {
          StringBuffer buf = new StringBuffer();
          buf.append("ElementSpec[");
          buf.append("fixnum='");
          buf.append(sFixnum);
          buf.append("',start=");
          buf.append(startOffs);
          buf.append(",end=");
          buf.append(endOffs);
          buf.append(']');
          return buf.toString();
        }
      }
      if (offs0 < offs1) {
        try {
          Segment txt = new Segment();
          String fnum;
          int lastOffset = offs0;
          getDocument().getText(offs0, offs1 - offs0, txt);
          char[] txtArray = txt.array;
          int txtOffset = txt.offset;
          int txtCount = txt.count;
          int realOffs0;
          char delimiter = getDelimiter();
          for (int i = 0; i < txtCount; i++) {
            if (txtArray[txtOffset + i] == delimiter) {
              realOffs0 = offs0 + i;
              if (lastOffset < realOffs0 + 1) {
                // Reads the number text straight from the document; it is kept only for toString.
                fnum = getDocument().getText(lastOffset, realOffs0 - lastOffset).intern();
                children.add(new ElementSpec(fnum, lastOffset, realOffs0 + 1));
                lastOffset = realOffs0 + 1;
                while (i < txtCount) {
                  char c = txtArray[txtOffset + i];
                  if (c == FixFields.DELIMITER || c == '\n') {
                    realOffs0 = offs0 + i;
                    children.add(new ElementSpec(fnum, lastOffset,
                                                 realOffs0 + 1));
                    lastOffset = realOffs0 + 1;
                    break;
                  }
                  i++;
                }
              }
            }
          }
        } catch (BadLocationException exc) {}
      } else {
        // Mirrors the placeholder from loadChildren, so an empty array still reports exactly one
        // child.
        children.add(new ElementSpec("", offs0, offs0));
      }
      // Children are matched by position only, so the rescan must give as many specs as there are
      // children. Adding or removing a delimiter makes this throw.
      if (children.size() != getElementCount()) {
        throw new RuntimeException("number of fixed-length fields has changed");
      }

      int cnt = children.size();
      for (int i = 0; i < cnt; i++) {
        ElementSpec spec = (ElementSpec) children.get(i);
        RecordElement elem = (RecordElement) getElement(i);
        UndoableEdit u = elem.setRange(spec.startOffs, spec.endOffs);
        if (u != null) {
          e.addEdit(u);
        }
      }
    }

    /**
     * When the event starts exactly at a child's start and that child is not the first, both that
     * child and its left neighbour are recorded so undo can restore their shared boundary.
     */
    public void checkForAdjust(AbstractDocument.DefaultDocumentEvent evt) {
      int offs = evt.getOffset();
      int index = getElementIndex(offs);
      Element elem = getElement(index);
      if (offs == elem.getStartOffset() && index > 0) {
        evt.addEdit(new AdjustOffsetEdit( (RecordElement) getElement(index - 1),
                (RecordElement) elem));
      }
    }

    /**
     * Holds the two ranges taken when the event was handled; the ranges after the edit are
     * captured on the first undo.
     */
    private static class AdjustOffsetEdit extends AbstractUndoableEdit {
      private RecordElement[] elements = new RecordElement[2];
      private int[][] original;
      private int[][] updated;

      private AdjustOffsetEdit(RecordElement elem0, RecordElement elem1) {
        elements[0] = elem0;
        elements[1] = elem1;
        original = new int[2][2];
        original[0][0] = elements[0].getStartOffset();
        original[0][1] = elements[0].getEndOffset();
        original[1][0] = elements[1].getStartOffset();
        original[1][1] = elements[1].getEndOffset();
      }

      public void redo() throws CannotRedoException {
        super.redo();
        if (updated != null) {
          elements[0].setRange(updated[0][0], updated[0][1]);
          // The second element starts at the first one's recorded end, so the two ranges stay
          // contiguous.
          elements[1].setRange(updated[0][1], updated[1][1]);
        }
      }

      public void undo() throws CannotUndoException {
        // super.undo throws if the edit cannot be undone, so no ranges are touched in that case.
        super.undo();
        if (updated == null) {
          updated = new int[2][2];
          updated[0][0] = elements[0].getStartOffset();
          updated[0][1] = elements[0].getEndOffset();
          updated[1][0] = elements[1].getStartOffset();
          updated[1][1] = elements[1].getEndOffset();
        }
        elements[0].setRange(original[0][0], original[0][1]);
        elements[1].setRange(original[1][0], original[1][1]);
      }
    }

    /**
     * Looks up the entry for the number, null for the empty placeholder, and lets FixFieldFactory
     * build the content element.
     */
    protected RecordElement createContent(int offs0, int offs1, String sNum) {
      fixflds.Entry entry = fixflds.getInstance().getEntry(sNum);
      return FixFieldFactory.getField(this, offs0, offs1, entry);
    }

    protected FixFieldNumber createNum(int offs0, int offs1, String sNum) {
      return new FixFieldNumber(this, offs0, offs1, sNum);
    }

    /**
     * Returning false makes canReplace skip the whole-array shortcut, so every replace here must
     * stay within one child.
     */
    protected boolean canReplaceAll() {
      return false;
    }

    public String toString() {
      return "FixFields.FixFieldArray(" + getName() + ") " +
          getStartOffset() + "," + getEndOffset();
    }

    public String getName() {
      return "fixed_length_fields";
    }

    public boolean isSpecial() {
      return false;
    }

    public boolean canReplace(ReplaceRequest req) {
      // A request from the array start to one character before its end counts as a whole-array
      // replacement.
      if (canReplaceAll() &&
          req.offset == getStartOffset() &&
          req.offset + req.length == getEndOffset() - 1) {
        return true;
      }

      // Start and end must land in the same child. With number [10,14) and content [14,18), a
      // request from 12 to 16 hits indexes 0 and 1 and is rejected, which keeps the number
      // delimiter in place.
      int index0 = getElementIndex(req.offset);
      int index1 = getElementIndex(req.getEndOffset());
      if (index0 != index1) {
        req.rejected = true;
        req.errorMsg = "can't replace fixed-length field delimiter";
        return false;
      }
      return super.canReplace(req);
    }

    /**
     * Returns the content element of the field at the given index, or null.
     */
    protected RecordElement getFixField(int index) {
      // Content children sit at odd indexes: field 0 is element 1 and field 2 is element 5. cnt is
      // the number of complete number/content pairs.
      int actualIndex = index;
      int cnt = getElementCount() / 2;
      if (index < cnt) {
        Element elem = getElement(2*index + 1);
        if (elem instanceof RecordElement) {
          return (RecordElement)elem;
        }
      }
      return null;
    }

    public ElementSpecIterator iterator() {
      return new FixFieldIterator();
    }

    private class FixFieldIterator implements ElementSpecIterator {
      private int iim_Cursor = 0;
      private int iim_LastIndex = -1;
      /**
       * Captured when the iterator is created and compared with im_fieldCnt on each next call.
       */
      private int iim_ExpectedChildCount = im_fieldCnt;

      public boolean hasNext() {
        // Iteration ends when the cursor reaches the field count, not the child count.
        return iim_Cursor != im_fieldCnt;
      }

      public ElementSpec next() {
        try {
          // Fetches before checking, so a changed count throws ConcurrentModificationException
          // instead of returning the element.
          ElementSpec next = getFixField(iim_Cursor);
          checkForComodification();
          iim_LastIndex = iim_Cursor++;
          return next;
        } catch (ArrayIndexOutOfBoundsException e) {
          // An index failure is reported as comodification if the count has changed, and as
          // NoSuchElementException otherwise.
          checkForComodification();
          throw new NoSuchElementException();
        }
      }

      private final void checkForComodification() {
        if (im_fieldCnt != iim_ExpectedChildCount) {
          throw new ConcurrentModificationException();
        }
      }
    }
  }
}

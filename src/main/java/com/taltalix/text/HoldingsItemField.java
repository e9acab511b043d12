/*
 * Shows a linked item record as a read-only, system-generated MARC field, and lets the user edit
 * that item record from the field. createField builds the field's tag and subfield text from the
 * item's fixed and variable fields. A lazily built static map says which item variable field
 * supplies each configurable subfield. edit opens the item in a dialog, rebuilds the field from
 * the saved item, and writes the new tag, indicators and content back into the record document
 * only when something changed.
 */
package com.taltalix.text;

import com.taltalix.EOFactory;
import com.taltalix.ShowRecord;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.iiipanel;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.util.iiitok;

import java.awt.Container;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

public class HoldingsItemField extends MARCField {
  /**
   * The content of this fixed field is read as a number in createField and shifts the MARC tag
   * away from 876.
   */
  private static FieldSpec.Fix ITEM_HOLDINGS_TAG = FieldSpecFactory.getFix("264");

  private static FieldSpec.Fix ITEM_PRICE = FieldSpecFactory.getFix("62");

  private static FieldSpec.Fix ITEM_CREATED = FieldSpecFactory.getFix("83");

  private static FieldSpec.Fix ITEM_STATUS = FieldSpecFactory.getFix("88");

  private static FieldSpec.Fix ITEM_COPY = FieldSpecFactory.getFix("58");

  private static FieldSpec.Var ITEM_SAVE_ITEM = FieldSpecFactory.getVar('7');

  /**
   * Maps a one-character subfield code string to the variable field spec that supplies it. It is
   * built on the first getHoldingsMap call and then shared by every instance.
   */
  private static Map HoldingsMap;

  /**
   * The field is not editable, so the user cannot type into its text; it changes only through the
   * item dialog in edit.
   */
  public HoldingsItemField(RecordElement parent, int offs0, int offs1) {
    super(parent, offs0, offs1, false);
    setEditable(false);
  }

  public String toString() {
    return "HoldingsItemField(" + getName() + ") "
      + getStartOffset() + "," + getEndOffset();
  }

  public boolean isSystemGenerated() {
    return true;
  }

  protected FieldGroupTag createTag(int offs0, int offs1) {
    FieldGroupTag tag = super.createTag(offs0, offs1);
    RecordConstants.setFieldGroupDisplay(tag, RecordConstants.ShowFieldGroupLabel);
    return tag;
  }

  public String getAuxiliaryEditName() {
    return "&Edit Item";
  }

  public boolean isAuxiliaryEditAllowed() {
    return true;
  }

  public void edit(RecordEditor editor) {
    if (!isAuxiliaryEditAllowed()) {
      editor.beep();
      return;
    }
    // Subfield a holds the item record's ID, and the item is fetched for writing. Without subfield
    // a nothing happens.
    Subfield sfld = FieldUtils.getSubfield(this, 'a');
    if (sfld != null) {
      RecordID itemID = RecordID.getRecordID(sfld.getContent(), true);
      ItemRecord irec = (ItemRecord) WorkRec.getRecord(this,
           itemID, WorkRec.Op.WRITE);

      iiipanel panel = null;
      // Walks up from the editor component to the nearest enclosing iiipanel, which owns the
      // dialog. If there is no such panel, panel stays null.
      for (Container c = editor.asComponent().getParent();
           c != null; c = c.getParent()) {
        if (c instanceof iiipanel) {
          panel = (iiipanel) c;
          break;
        }
      }
      ShowRecord sr = ShowRecord.createEditor(irec);
      sr.showDialog(panel, irec, "Edit Record");

      // The field is rebuilt from the item after the dialog closes, so it reflects whatever was
      // saved, and the item is closed before the comparison.
      FieldSpec.Var fldSpec = createField(irec);
      irec.close();

      // If the tag and content are both unchanged, the document is left untouched and no edit is
      // recorded.
      if (fldSpec.getMARCTag() == getMARCTag()
          && fldSpec.getContent().equals(getContent())) {
        return;
      }

      StringBuffer buf = new StringBuffer();
      buf.append(String.valueOf(fldSpec.getMARCTag()));
      buf.append(fldSpec.getMARCIndicator1());
      buf.append(fldSpec.getMARCIndicator2());
      buf.append(fldSpec.getContent());
      int start = getStartOffset();
      int end = getEndOffset();
      // The replaced span skips the element's first two characters and its last one. With start
      // 100 and end 130 it replaces 27 characters from 102 through 128. The new text is the tag
      // digits, both indicators, then the content. A BadLocationException is swallowed, so the
      // document stays as it was.
      ReplaceRequest req = new ReplaceRequest(start + 2, end - start - 3,
        buf.toString(), false);
      try {
        getRecordDocument().replace(req);
      } catch (BadLocationException e) {
      }
    }
  }

  /**
   * Returns true only for tags 876 through 878, and only when CheckinRecord reports support for
   * mono holdings.
   */
  public static boolean isItemField(int mtag) {
    if (!CheckinRecord.supportsMonoHoldings()) {
      return false;
    }
    return mtag >= 876 && mtag <= 878;
  }

  public static FieldSelector.VarFieldSelector createSelector() {
    return new ItemFieldSelector();
  }

  /**
   * The base selector matches ';' fields by the "87x" pattern. visitMARCField then keeps only
   * those that are HoldingsItemField instances.
   */
  private static class ItemFieldSelector
      extends FieldSelector.MARCFieldSelector {
    private ItemFieldSelector() {
      super(';', "87x");
    }

    public void visitMARCField(MARCField mfld) {
      if (mfld instanceof HoldingsItemField) {
        foundElement(mfld);
      }
    }
  }

  public static FieldSpec.Var createField(ItemRecord irec) {
    // The tag starts at 876 and adds the fixed field's number minus 6: content "7" gives 877, "8"
    // gives 878. Non-numeric content keeps 876.
    int mtag = 876;
    FixField ffld;
    if ((ffld =
     FieldUtils.getFixField(irec, ITEM_HOLDINGS_TAG)) != null) {
      try {
        mtag = mtag + Integer.parseInt(ffld.getContent()) - 6;
      } catch (NumberFormatException ex) {
      }
    }

    // Each subfield is appended as '|', its code, then its data, in the fixed order a b c d e h j
    // l p r t x z 3. Subfield a, the item's ID name, is always present.
    StringBuffer contentBuf = new StringBuffer();
    contentBuf.append('|');
    contentBuf.append('a');
    contentBuf.append(irec.getRecordID().getName());
    addItemField('b', contentBuf, irec);
    if ((ffld = FieldUtils.getFixField(irec, ITEM_PRICE)) != null) {
      contentBuf.append('|');
      contentBuf.append('c');
      // Price and created date use the field's formatted content, while status (j) and copy (t)
      // use the raw content.
      contentBuf.append(FieldUtils.getFormattedContent(ffld));
    }
    if ((ffld = FieldUtils.getFixField(irec, ITEM_CREATED)) != null) {
      contentBuf.append('|');
      contentBuf.append('d');
      contentBuf.append(FieldUtils.getFormattedContent(ffld));
    }
    addItemField('e', contentBuf, irec);
    addItemField('h', contentBuf, irec);
    if ((ffld = FieldUtils.getFixField(irec, ITEM_STATUS)) != null) {
      contentBuf.append('|');
      contentBuf.append('j');
      contentBuf.append(ffld.getContent());
    }
    VarField vfld = FieldUtils.getVarField(irec, ITEM_SAVE_ITEM);
    // Subfield l is added only when the save-item field is a SaveItemField with a non-empty
    // original location.
    if (vfld instanceof SaveItemField) {
      String olocat = ((SaveItemField) vfld).getOriginalLocation();
      if (olocat.length() > 0) {
        contentBuf.append('|');
        contentBuf.append('l');
        contentBuf.append(olocat);
      }
    }
    addItemField('p', contentBuf, irec);
    addItemField('r', contentBuf, irec);
    if ((ffld = FieldUtils.getFixField(irec, ITEM_COPY)) != null) {
      contentBuf.append('|');
      contentBuf.append('t');
      contentBuf.append(ffld.getContent());
    }
    addItemField('x', contentBuf, irec);
    addItemField('z', contentBuf, irec);
    addItemField('3', contentBuf, irec);

    return FieldSpecFactory.getMARC(';', mtag, ' ', ' ',
                                    contentBuf.toString());
  }

  private static void addItemField(char sfldTag, StringBuffer contentBuf,
                                   ItemRecord irec) {
    // The subfield is skipped when its code has no entry in the holdings map, or when the item
    // lacks that variable field.
    FieldSpec.Var fldSpec = (FieldSpec.Var)
                  getHoldingsMap().get(String.valueOf(sfldTag));
    if (fldSpec != null) {
      VarField vfld = FieldUtils.getVarField(irec, fldSpec);
      if (vfld != null) {
        contentBuf.append('|');
        contentBuf.append(sfldTag);
        contentBuf.append(vfld.getContent());
      }
    }
  }

  private static Map getHoldingsMap() {
    if (HoldingsMap == null) {
      HoldingsMap = new Hashtable();
      // Uses the holdings_map setting, with the shown string passed as the default. Each
      // comma-separated pair maps its first character to the variable field named by its second,
      // so "pb" takes subfield p from field b. Pairs not exactly two characters long are ignored,
      // and a later pair with the same first character overwrites an earlier one.
      String s = EOFactory.getEOString("holdings_map", "bi,ee,hh,pb,rd,xx,zn,3v");
      List tokens = iiitok.split(s, ",");
      int cnt = tokens.size();
      for (int i = 0; i < cnt; i++) {
        String pair = (String) tokens.get(i);
        if (pair != null && pair.length() == 2) {
          HoldingsMap.put(pair.substring(0, 1),
                          FieldSpecFactory.getVar(pair.charAt(1)));
        }
      }
    }
    return HoldingsMap;
  }
}

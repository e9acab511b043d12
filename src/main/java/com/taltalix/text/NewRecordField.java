/*
 * Makes the content of a variable field editable unless RecordUtils reports the record as
 * existing. For a record flagged as new, createSubfields attaches a listener that locks the
 * content element and refreshes styles the first time the record ID changes. The field itself
 * always reports non-editable, and canReplace turns a user edit into a non-user one while the
 * subfields span a single character.
 */
package com.taltalix.text;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Variable field whose content is non-editable if the record already exists.
 * For a new record the content stays editable until the record ID reports a
 * change.
 */
public class NewRecordField extends VarField {
  /**
   * Created at most once per field, and it removes itself from the record ID on its first call, so
   * the lock happens only once.
   */
  private ChangeListener changeListener;
  
  public NewRecordField(RecordElement parent, int offs0, int offs1) {
    super(parent, offs0, offs1, false);
  }

  @Override
  protected RecordElement createSubfields(int offs0, int offs1) {
    EditableContent elem = new EditableContent(this, offs0, offs1);
    final RecordID recID = getRecordDocument().getRecordID();
    if(recID != null && RecordUtils.recordExists(recID)) {
      elem.setEditable(false);
    }
    else {
      elem.setEditable(true);
      // A null ID, or one that is neither existing nor new, leaves the content editable with no
      // listener to lock it later.
      if(changeListener == null && recID != null && RecordUtils.isNewRecord(recID)) {
        changeListener = new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            RecordID id = (RecordID)e.getSource();
            id.removeChangeListener(changeListener);
            // With no parent the field is out of the document, so the lock and restyle are
            // skipped.
            if(getParentElement() != null) {
              RecordElement elem = getSubfields();
              if(elem instanceof EditableContent) {
                ((EditableContent)elem).setEditable(false);
              }
              RecordDocument doc = getRecordDocument();
              if(doc instanceof AbstractRecordDocument) {
                ((AbstractRecordDocument)doc).styleChanged(null);
              }
            }
          }
        };
        recID.addChangeListener(changeListener);
      }
    }
    return elem;
  }
  
  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public boolean canReplace(ReplaceRequest req) {
    if(req.userInitiated) {
      RecordElement sflds = getSubfields();
      // Offsets one apart, for example 10 and 11, mean one character; clearing userInitiated makes
      // super judge the request as a non-user replacement.
      if(sflds.getStartOffset()+1 == sflds.getEndOffset()) {
        // accept the user's edit while the subfields hold no data
        req.userInitiated = false;
        req.adjusted = true;
      }
    }
    return super.canReplace(req);
  }

  private static class EditableContent extends RecordContentElement {
    private boolean editable;
    
    private EditableContent(RecordElement parent, int offs0, int offs1) {
      super(parent, offs0, offs1);
    }
    
    @Override
    public boolean isEditable() {
      return editable;
    }
    
    public void setEditable(boolean b) {
      editable = b;
    }
  }
  
}

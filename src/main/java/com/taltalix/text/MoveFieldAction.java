/*
 * Builds editor actions that move the varfield at the caret within its field group: to the top or
 * bottom among fields sharing its tag, or one place up or down. Each direction computes an
 * insertion index. The field just before that index (or the field before the group when it is 0)
 * is passed to FieldUtils.moveField with the field, and the caret or focus is then restored.
 */
package com.taltalix.text;

import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class MoveFieldAction extends RecordEditorKit.EditorAction
{
  /**
   * Shared, stateless direction strategies; each getIndex returns -1 when the move is not
   * possible.
   */
  private static final Direction 
    TOP = new Top(),
    BOTTOM = new Bottom(),
    UP = new Up(),
    DOWN = new Down();

  private static final Direction[] ALL_DIRECTIONS = new Direction[]{
    TOP, BOTTOM, UP, DOWN,
  };
  
  private Direction direction;
  
  public MoveFieldAction(RecordEditor e, Direction direction)
  {
    super(direction.getDescription(), e);
    this.direction = direction;
  }
  
  /**
   * Create one move action per direction.
   * @param field the field the actions apply to; used to enable
   *    or disable each action
   */
  public static List getActions(RecordEditor e, VarField field)
  {
    List actions = new ArrayList(4);
    for(int i=0;i<ALL_DIRECTIONS.length;i++)
    {
      MoveFieldAction action = new MoveFieldAction(e, ALL_DIRECTIONS[i]);
      action.setEnabled(field);
      actions.add(action);
    }
    return actions;
  }
  
  public void setEnabled(VarField field)
  {
    // Enabled only when the direction yields a target index for the field.
    setEnabled(direction.getIndex(field) > -1);
  }

    @Override
  public void actionPerformed(ActionEvent e)
  {
    RecordEditor editor = getEditor();
    if(editor == null) return;
    if(!editor.isEditable())
    {
      editor.beep();
      return;
    }
    VarField field = editor.getVarFieldAtCaret();
    if(field != null)
    {
      FieldGroup group = field.getGroup();
      int index = direction.getIndex(field);
      // The target index may equal the element count, as Bottom and Down can return one past the
      // last element.
      if(index > -1 && index <= group.getElementCount())
      {
        VarField prevFld;
        if (index > 0)
        {
          prevFld =(VarField) group.getElement(index - 1);
        }
        else
        {
          // At index 0 the anchor lies outside the group; a group starting at offset 0 has no
          // field before it.
          if (group.getStartOffset() == 0)
          {
            editor.beep();
            return;
          }
          prevFld = editor.getFirstVarFieldBeforeGroup(group);
        }

        if(FieldUtils.moveField(field, prevFld))
        {
          // SW editors move focus from the anchor field to the moved field; other editors place
          // the caret one past the moved field's start.
          if (editor instanceof SWRecordEditor)
          {
            ((SWRecordEditor) editor).focusLostOnField(prevFld);
            ((SWRecordEditor) editor).focusOnVarField(field);
          }
          else
            editor.setCaretPosition(field.getStartOffset() + 1);
        }
      }
    }
  }
  
  private static interface Direction
  {
    String getDescription();
    int getIndex(VarField field);
  }
  
  private static class Top implements Direction
  {
        @Override
    public String getDescription()
    {
      return "Move to Top of &Group";
    }
    
        @Override
    public int getIndex(VarField field)
    {
      int index = -1;
      char tag = field.getTag();
      FieldGroup group = field.getGroup();
      for(int i=0, cnt=group.getElementCount(); i<cnt; i++)
      {
        VarField fld = (VarField)group.getElement(i);
        if(fld.getTag() != tag) continue;
        // The first field with the same tag decides: if it is this field, it is already at the top
        // and -1 stays.
        if(fld != field) index = i;
        break;
      }
      return index;
    }
  }

  private static class Bottom implements Direction
  {
        @Override
    public String getDescription()
    {
      return "Move to &Bottom of Group";
    }
    
        @Override
    public int getIndex(VarField field)
    {
      int index = -1;
      char tag = field.getTag();
      FieldGroup group = field.getGroup();
      // Stops at i > 0, so element 0 is never checked.
      for(int i=group.getElementCount()-1; i>0; i--)
      {
        VarField fld = (VarField)group.getElement(i);
        if(fld.getTag() != tag) continue;
        // Returns one past the last same-tag field, which becomes the anchor: with that field at
        // 4, index 5 makes prevFld element 4.
        if(fld != field) index = i+1;
        break;
      }
      return index;
    }
  }

  private static class Up implements Direction
  {
        @Override
    public String getDescription()
    {
      return "Move Up(&H)";
    }
    
        @Override
    public int getIndex(VarField field)
    {
      FieldGroup group = field.getGroup();
      int index = group.getElementIndex(field.getStartOffset());
      if(index < 0) return -1;
      // A field at element 2 gives 1, making element 0 the anchor; a field at element 0 gives -1.
      return index-1;
    }
  }
  
  private static class Down implements Direction
  {
        @Override
    public String getDescription()
    {
      return "Mo&ve Down";
    }
    
        @Override
    public int getIndex(VarField field)
    {
      FieldGroup group = field.getGroup();
      int index = group.getElementIndex(field.getStartOffset());
      if(index < 0 || index+1==group.getElementCount()) return -1;
      // A field at element 3 gives 5, so prevFld is element 4, the field that followed it.
      return index + 2;
    }
  }
}

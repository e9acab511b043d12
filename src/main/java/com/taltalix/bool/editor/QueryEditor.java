/*
 * Common contract for the classic, enhanced and JSON query editors. Each takes a PartialQuery
 * through setPartialQuery, hands the edited query back through getPartialQuery, and offers
 * validation, target record types and a panel to show. Create builds a toggling editor through
 * AlternateUi and loads the query into it before returning it.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;

import java.awt.Component;
import java.util.EventListener;

public interface QueryEditor {

  enum Mode {
    CLASSIC,
    ENHANCED,
    JSON,
  }

  interface ChangeListener extends EventListener {
    void modeChanged(Mode mode);
    void styleChanged(boolean enabled);
  }

  public Mode mode();

  public boolean validateQuery(Component dialogOwner);

  /**
   * Absent when no term is invalid. Otherwise it gives the invalid term's index and a description.
   */
  Optional<InvalidTerm> firstInvalidTerm(boolean textFieldIsCleared);

  PartialQuery getPartialQuery();

  void setPartialQuery(PartialQuery partialQuery);

  void setTargetType(RecordType rectype);

  void setTargetTypes(RecordType[] rectypes, String key);

  iiipanel getComponent();

  void addChangeListener(ChangeListener l);

  void removeChangeListener(ChangeListener l);

  public static class Create {
    /**
     * The editable flag chooses the EditorMode, and describe is passed on to AlternateUi
     * unchanged.
     */
    public static QueryEditor forQueryWithParameters(PartialQuery partialQuery, boolean editable, boolean describe) {
      EditorMode editorMode = EditorMode.whenEditabilityIs(editable);
      QueryEditor editor = AlternateUi.newTogglingEditor(editorMode, describe);
      editor.setPartialQuery(partialQuery);
      return editor;
    }
  }

  interface InvalidTerm {
    int index();
    String describe();
  }
}

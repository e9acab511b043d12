/*
 * Query editor that shows a partial query as a scrollable tree of condition groups.
 * setPartialQuery builds the tree with EditorBuilder, and getPartialQuery tokenizes the tree back
 * into a PartialQuery. After each load, and each change the factory reports, it checks whether the
 * query still counts as enhanced and notifies listeners when that flips. Validation always passes
 * and never reports an invalid term.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.SierraJScrollPane;
import com.taltalix.bool.TargetType;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.domain.QueryTokenizer;
import com.taltalix.core.PopModel;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;

import javax.swing.event.EventListenerList;

class EnhancedQueryEditor implements QueryEditor {

  private final GroupEditor rootEditor;
  private final iiipanel panel;
  /**
   * Read each time a target editor is created, so setTargetType and setTargetTypes affect only
   * editors created after the call.
   */
  private PopModel rectypeModel = TargetType.Model.getModel(RecordType.BIB);
  private Optional<Boolean> isEnhanced = Optional.absent();
  private final EventListenerList listenerList = new EventListenerList();

  EnhancedQueryEditor(EditorMode editorMode) {
    this.panel = new iiipanel(new BorderLayout());
    EditorFactory editorFactory = new EditorFactory(editorMode) {
      protected TargetEditor newTargetEditor(ConditionEditor conditionEditor) {
        return new TargetEditor(this, conditionEditor, rectypeModel);
      }
      public void queryChanged() {
        checkIfQueryStyleChanged();
      }
    };
    this.rootEditor = ConditionGroupEditor.root(editorFactory);
    SierraJScrollPane scrollPane = new SierraJScrollPane(rootEditor);
    panel.add(scrollPane, BorderLayout.CENTER);
  }

  private PartialQuery asPartialQuery() {
    return new PartialQuery(new QueryTokenizer().visit(rootEditor));
  }

  public Mode mode() { return Mode.ENHANCED; }

  @Override
  public boolean validateQuery(java.awt.Component dialogOwner) { return true; }

  @Override
  public Optional<InvalidTerm> firstInvalidTerm(boolean ignoreEmpty) {
    return Optional.absent();
  }

  public PartialQuery getPartialQuery() { return asPartialQuery(); }

  public void setPartialQuery(PartialQuery partialQuery) {
    new EditorBuilder(rootEditor).visit(partialQuery);
    // An empty query leaves the root with no elements, so one blank editor is added to give the
    // user a place to start.
    if (rootEditor.isEmpty())
      rootEditor.addEditor();
    checkIfQueryStyleChanged();
  }

  public void setTargetType(RecordType rectype) {
    rectypeModel = TargetType.Model.getModel(rectype);
  }

  public void setTargetTypes(RecordType[] rectypes, String key) {
    rectypeModel = TargetType.Model.getModel(rectypes, key);
  }

  public iiipanel getComponent() { return panel; }

  public void addChangeListener(QueryEditor.ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(QueryEditor.ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  private void fireStyleChange(boolean enhanced) {
    for (QueryEditor.ChangeListener l :
          listenerList.getListeners(QueryEditor.ChangeListener.class))
      l.styleChanged(!enhanced);
  }

  private void checkIfQueryStyleChanged() {
    boolean isNowEnhanced = Queries.isEnhanced(asPartialQuery());
    // While isEnhanced is absent, or() yields the opposite of the new value, so the first check
    // always fires; for example, absent with a now-enhanced query gives false != true and fires
    // styleChanged(false). After that it fires only when the value flips.
    if (isEnhanced.or(!isNowEnhanced) != isNowEnhanced) {
      isEnhanced = Optional.of(isNowEnhanced);
      fireStyleChange(isEnhanced.get());
    }
  }
}

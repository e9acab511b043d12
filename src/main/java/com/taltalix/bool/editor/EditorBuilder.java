/*
 * Rebuilds the editor tree in place from a partial query by acting as its visitor. The query
 * reports targets, terms, connectors and group starts and ends in order, and the builder appends
 * matching editors to the current group. A stack tracks nested groups, and the root is used when
 * the stack is empty. The last connector seen is passed to the next added element. The condition
 * opened by targetVisited receives terms until targetEnded. reset clears the root, and result
 * returns it.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.TargetSpec;

import java.util.Stack;

class EditorBuilder
  extends PartialQueryVisitor.Adapter<GroupEditor>
{
  private final GroupEditor rootEditor;
  private Stack<GroupEditor> groupEditors;
  private ConditionEditor currentConditionEditor;
  /**
   * Stays absent until the first and/or is visited; while absent, the group picks the connector
   * itself, copying the previous one or defaulting to AND.
   */
  private Optional<ConnectorEditor.Connector> currentConnector =
    Optional.<ConnectorEditor.Connector>absent();

  EditorBuilder(GroupEditor rootEditor) {
    this.rootEditor = rootEditor;
    groupEditors = new Stack<GroupEditor>();
  }

  private GroupEditor currentGroupEditor() {
    return groupEditors.isEmpty() ? rootEditor : groupEditors.peek();
  }

  @Override
  protected void reset() {
    rootEditor.clear();
  }

  @Override
  protected GroupEditor result() {
    return rootEditor;
  }

  @Override
  public void targetVisited(Optional<RecordSpec> ifRecord,
    Optional<TargetSpec.Type> ifType,
    Optional<Object> ifDiscriminator) {
    debug("targetVisited(" + ifRecord + "," + ifType + "," + ifDiscriminator + ")");
    GroupEditor groupEditor = groupEditors.empty() ?
      rootEditor : groupEditors.peek();
    // The group inserts a connector before the new editor only when it already has elements.
    Object newEditor = groupEditor.addEditor(currentConnector);
    if (newEditor instanceof ConditionEditor) {
      ConditionEditor conditionEditor = (ConditionEditor)newEditor;
      conditionEditor.displayTarget(ifRecord, ifType, ifDiscriminator);
      // A new condition starts with a term editor of its own, which is removed so that only the
      // terms visited next are shown.
      TermEditor firstTermEditor = conditionEditor.firstTermEditor();
      if (firstTermEditor != null)
        firstTermEditor.removeFromParent();
      currentConditionEditor = conditionEditor;
    } else
      throw new IllegalStateException(
        String.format("targetVisited() did not add a ConditionEditor: %s produced %s",
          groupEditor, newEditor));
  }

  @Override
  public void targetEnded() {
    debug("targetEnded()");
    currentConditionEditor = null;
  }

  @Override
  public void termVisited(Optional<Operator> ifOperator,
    Optional<Iterable<String>> ifOperands) {
    debug("termVisited(" + ifOperator + "," + ifOperands + ")");
    GroupEditor groupEditor = currentGroupEditor();
    TermEditor termEditor = null;
    // A term goes into an open term group if there is one, otherwise into the open condition's
    // terms editor; with neither, the term is dropped.
    if (groupEditor instanceof TermGroupEditor) {
      termEditor =
        ((TermGroupEditor)groupEditor).addEditor(currentConnector);
    } else if (currentConditionEditor != null) {
      termEditor = currentConditionEditor.termsEditor().addEditor();
    }
    if (termEditor != null)
      termEditor.display(ifOperator, ifOperands);
  }

  @Override
  public void andVisited() {
    debug("andVisited()");
    currentConnector = Optional.of(ConnectorEditor.Connector.AND);
  }

  @Override
  public void orVisited() {
    debug("orVisited()");
    currentConnector = Optional.of(ConnectorEditor.Connector.OR);
  }

  @Override
  public void groupStarted() {
    debug("groupStarted()");
    GroupEditor groupEditor = currentGroupEditor();
    // Inside a term group a nested subgroup is added; inside an open condition, that condition's
    // terms editor itself is pushed so later terms land there; otherwise a subgroup is added only
    // below a pushed group, and at top level the root itself is pushed.
    if (groupEditor instanceof TermGroupEditor)
      groupEditor = groupEditor.addGroup();
    else if (currentConditionEditor != null)
      groupEditor = currentConditionEditor.termsEditor();
    else if (!groupEditors.isEmpty())
      groupEditor = groupEditor.addGroup(currentConnector);
    groupEditors.push(groupEditor);
  }

  @Override
  public void groupEnded() {
    debug("groupEnded()");
    // Each groupEnded must match an earlier groupStarted, or Stack.pop throws EmptyStackException;
    // the connector is reset so the next element does not inherit it.
    groupEditors.pop();
    currentConnector = Optional.<ConnectorEditor.Connector>absent();
  }

  private static void debug(String msg) {
    // Output is switched off by this constant.
    final boolean DEBUG = false;
    if (DEBUG) System.out.println(msg);
  }
}

/*
 * Panel for one level of a nested boolean query: a vertical list in which editors and subgroups
 * alternate with ConnectorEditor elements, so each adjacent pair is joined by AND or OR.
 * Subclasses decide what counts as an editor and create editors and subgroups, while this class
 * keeps the connectors consistent as elements are added, grouped, ungrouped or removed. Each group
 * links to its parent, and its depth sets its background, so moving elements recomputes parents
 * and colors. Grouping takes two steps: beginGroupSelection marks a range start, then an element's
 * end-group button makes the parent group the range.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.domain.PartialQueryVisitable;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

abstract class GroupEditor<E extends java.awt.Component> extends JPanel
  implements GroupAssignable<E>, PartialQueryVisitable {

  protected final EditorFactory editorFactory;
  private GroupEditor<E> parentGroupEditor;
  private final JPanel elementsPanel =
    new JPanel(new VerticalLayout(2)) {
      @Override
      public Color getBackground() {
        return GroupEditor.this.getBackground();
      }
    };
  protected final JButton endGroupButton;
  protected Supplier<Color> backgroundSupplier;

  GroupEditor(EditorFactory editorFactory, GroupEditor<E> parentGroupEditor) {
    super(new BorderLayout());
    // The 20-pixel left inset shows nesting depth.
    this.elementsPanel.setBorder(BorderFactory.createEmptyBorder(0,20,5,0));
    add(elementsPanel, BorderLayout.CENTER);
    this.editorFactory = editorFactory;
    this.parentGroupEditor = parentGroupEditor;
    this.endGroupButton = Controls.createButtonFor(
      Actions.createFor(Actions.Def.END_GROUP,
      new Runnable() {
        public void run() {
          endGroup();
        }
      }));
    // Hidden until the group is marked selectable; its visibility also serves as the inSelection
    // flag.
    this.endGroupButton.setVisible(false);
    this.backgroundSupplier = determineBackground();
  }

  protected Supplier<Color> determineBackground() {
    // Depth counts ancestors: the root is 0 and its child is 1, so a grandchild at depth 2 gets
    // the dark color.
    int depth = 0;
    for (GroupEditor<E> g = parentGroupEditor; g != null; g = g.parentGroupEditor)
      depth++;
    return editorFactory.backgroundSupplierFor(depth);
  }

  @Override
  public Color getBackground() {
    // The null check covers calls made by the JPanel constructor before backgroundSupplier is
    // assigned.
    return backgroundSupplier != null ?
      backgroundSupplier.get() : super.getBackground();
  }


  //
  // implementation of GroupAssignable
  //

  public void assignToGroup(GroupEditor<E> groupEditor) {
    // A new parent changes the depth, so the color is recomputed and pushed down recursively;
    // connectors are not GroupAssignable and so get the supplier directly.
    this.parentGroupEditor = groupEditor;
    this.backgroundSupplier = determineBackground();
    for (java.awt.Component element : elements()) {
      if (element instanceof GroupAssignable<?>)
        ((GroupAssignable<E>)element).assignToGroup(this);
      else if (element instanceof ConnectorEditor)
        ((ConnectorEditor)element).useBackgroundSupplier(this.backgroundSupplier);
    }
  }

  public void makeSelectable() {
    this.endGroupButton.setVisible(true);
  }

  public boolean inSelection() {
    return this.endGroupButton.isVisible();
  }

  public void clearSelection() {
    for (java.awt.Component element : elements()) {
      if (element instanceof GroupAssignable<?>)
        ((GroupAssignable<?>)element).clearSelection();
    }
    endGroupButton.setVisible(false);
  }

  protected final boolean isRoot() {
    return parentGroupEditor == null;
  }

  private final int elementCount() {
    return elementsPanel.getComponentCount();
  }

  private final java.awt.Component elementAt(int i) {
    return elementsPanel.getComponent(i);
  }

  final boolean isEmpty() {
    return elementCount() == 0;
  }

  private final int indexOf(java.awt.Component c) {
    // Compares by identity and returns -1 when the component is not in this group.
    int index = -1;
    int cnt = elementCount();
    for (int i = 0; i < cnt; i++) {
      if (elementAt(i) == c) {
        index = i;
        break;
      }
    }
    return index;
  }

  final Iterable<java.awt.Component> elements() {
    // Returns a snapshot, so callers may add or remove panel children while iterating.
    ImmutableList.Builder<java.awt.Component> elementsBuilder = ImmutableList.builder();
    int cnt = elementCount();
    for (int i = 0; i < cnt; i++)
      elementsBuilder.add(elementAt(i));
    return elementsBuilder.build();
  }

  final E firstEditor() {
    // Searches depth-first through subgroups and returns the first editor in display order, or
    // null when there is none.
    E found = null;
    for (java.awt.Component element : elements()) {
      if (isEditor(element)) {
        found = (E)element;
        break;
      } else if (element instanceof GroupEditor<?>) {
        java.awt.Component firstEditor =
          ((GroupEditor<?>)element).firstEditor();
        if (isEditor(firstEditor)) {
          found = (E)firstEditor;
          break;
        }
      }
    }
    return found;
  }

  protected abstract boolean isEditor(java.awt.Component c);

  final E addEditor() {
    return addEditor(Optional.<ConnectorEditor.Connector>absent());
  }

  final E addEditor(Optional<ConnectorEditor.Connector> ifConnector) {
    return addEditorAt(ifConnector, elementCount());
  }

  final E addEditorAfter(java.awt.Component c) {
    int index = indexOf(c);
    // An unknown component makes the new editor go at the end.
    int pos = (index == -1) ? elementCount() : index + 1;
    return addEditorAt(Optional.<ConnectorEditor.Connector>absent(), pos);
  }

  final E addEditorAt(
    Optional<ConnectorEditor.Connector> ifConnector, int index) {
    // The first element never gets a connector before it; otherwise the connector takes the slot
    // and the editor follows it, so adding at 1 to [E] gives [E, AND, E2].
    if (!isEmpty()) {
      addConnectorAt(ifConnector, index);
      index++;
    }
    E newEditor = newEditor();
    addElementAt(newEditor, index);
    return newEditor;
  }

  protected abstract E newEditor();

  final GroupEditor<E> addGroup() {
    // With no connector given, the new one copies the nearest earlier connector or falls back to
    // AND.
    if (!isEmpty())
      addConnectorAt(Optional.<ConnectorEditor.Connector>absent(), elementCount());
    GroupEditor groupEditor = newGroupEditor();
    addElementAt(groupEditor, elementCount());
    return groupEditor;
  }

  final GroupEditor<E> addGroup(Optional<ConnectorEditor.Connector> ifConnector) {
    if (!isEmpty())
      addConnectorAt(ifConnector, elementCount());
    GroupEditor groupEditor = newGroupEditor();
    addElementAt(groupEditor, elementCount());
    return groupEditor;
  }

  protected abstract GroupEditor<E> newGroupEditor();

  private final void addElementAt(java.awt.Component c, int index) {
    elementsPanel.add(c, index);
    Components.layoutChanged(this);
  }

  private final void addConnectorAt(
    Optional<ConnectorEditor.Connector> ifConnector, int index) {
    // Precedence is the explicit connector, then the nearest connector before the index, then AND;
    // adding at 3 to [E, OR, E] gives OR.
    ConnectorEditor.Connector connector =
      ifConnector.or(previousConnector(index)).
      or(ConnectorEditor.Connector.AND);
    java.awt.Component connectorEditor = ConnectorEditor.using(
      connector, this.backgroundSupplier, editorFactory.editorMode());
    addElementAt(connectorEditor, index);
  }

  private final Optional<ConnectorEditor.Connector> previousConnector(int index) {
    ConnectorEditor.Connector connector = null;
    for (int i = index - 1; i >= 0; i--) {
      java.awt.Component element = elementAt(i);
      if (element instanceof ConnectorEditor) {
        connector = ((ConnectorEditor)element).getConnector();
        break;
      }
    }
    return Optional.<ConnectorEditor.Connector>fromNullable(connector);
  }

  private final void clearAllGroupSelections() {
    GroupEditor rootGroupEditor = null;
    // Walks the parent links to the root, so the clear reaches every group in the tree.
    for (GroupEditor groupEditor = this;;
      groupEditor = groupEditor.parentGroupEditor) {
      if (groupEditor.parentGroupEditor == null) {
        rootGroupEditor = groupEditor;
        break;
      }
    }
    if (rootGroupEditor != null)
      rootGroupEditor.clearSelection();
  }

  final void beginGroupSelection(java.awt.Component beginElement) {
    // Any earlier selection anywhere in the tree is dropped first; then beginElement and every
    // later GroupAssignable in this group are marked, while connectors are skipped.
    clearAllGroupSelections();
    int index = indexOf(beginElement);
    int cnt = elementCount();
    for (int i = index ; i < cnt; i++) {
      java.awt.Component element = elementAt(i);
      if (element instanceof GroupAssignable<?>)
        ((GroupAssignable<?>)element).makeSelectable();
    }
    return;
  }

  final GroupEditor<E> makeGroup(java.awt.Component endElement) {
    // The start has to be found before clearAllGroupSelections, because selection is read from
    // button visibility, which that call hides.
    int start = -1;
    int cnt = elementCount();
    for (int i = 0; i < cnt; i++) {
      java.awt.Component element = elementAt(i);
      if (element instanceof GroupAssignable<?> &&
          ((GroupAssignable<?>)element).inSelection()) {
        start = i;
        break;
      }
    }
    clearAllGroupSelections();
    int end = indexOf(endElement);
    GroupEditor<E> group = null;
    if (start > -1 && start <= end) {
      group = newGroupEditor();
      // Walking from end down to start and inserting each at 0 keeps the original order and leaves
      // lower indexes valid; start 2 and end 4 move 4, then 3, then 2.
      for (int i = end; i >= start; i--) {
        java.awt.Component element = elementAt(i);
        elementsPanel.remove(i);
        group.addElementAt(element, 0);
        if (element instanceof GroupAssignable<?>)
          ((GroupAssignable<E>)element).assignToGroup(group);
        else if (element instanceof ConnectorEditor)
          ((ConnectorEditor)element).useBackgroundSupplier(group.backgroundSupplier);
      }
      // The new group takes the range's place at start.
      elementsPanel.add(group, start);
      Components.layoutChanged(this);
    }
    return group;
  }

  private final void endGroup() {
    // The button sits on the group that ends the range, so it asks its parent to group up to
    // itself; the root has no parent and does nothing.
    if (parentGroupEditor != null)
      parentGroupEditor.makeGroup(this);
  }

  final void ungroup() {
    // The group's elements are spliced into the parent in its place.
    if (parentGroupEditor != null)
      parentGroupEditor.replace(this, elements());
  }

  private final void replace(java.awt.Component element,
    Iterable<java.awt.Component> elements) {
    // Elements go in at consecutive indexes from the group's old slot, in their original order,
    // and take on this group's depth and color.
    int index = indexOf(element);
    if (index > -1) {
      elementsPanel.remove(index);
      for (java.awt.Component c : elements) {
        elementsPanel.add(c, index);
        if (c instanceof GroupAssignable<?>)
          ((GroupAssignable<E>)c).assignToGroup(this);
        else if (c instanceof ConnectorEditor)
          ((ConnectorEditor)c).useBackgroundSupplier(this.backgroundSupplier);
        ++index;
      }
      Components.layoutChanged(this);
    }
  }

  final void removeFromParent() {
    if (parentGroupEditor != null) {
      parentGroupEditor.removeElement(this);
      // An emptied root gets one blank editor, so it never stays empty.
      if (parentGroupEditor.isEmpty() && parentGroupEditor.isRoot())
        parentGroupEditor.addEditor();
    }
  }

  final void removeElement(java.awt.Component c) {
    elementsPanel.remove(c);
    // A removal can leave a connector at an edge or next to another one; removing X from [E, AND,
    // X, OR, E] finds OR after AND and leaves [E, AND, E].
    removeOrphanedConnector();
    editorFactory.queryChanged();
    Components.layoutChanged(this);
  }

  private final void removeOrphanedConnector() {
    java.awt.Component lastElement = null;
    int cnt = elementCount();
    for (int i = 0; i < cnt; i++) {
      java.awt.Component element = elementAt(i);
      if (element instanceof ConnectorEditor) {
        // Only the first orphan is removed, since a single removal leaves at most one.
        if (i == 0 || i + 1 == cnt ||
          lastElement instanceof ConnectorEditor) {
          elementsPanel.remove(i);
          break;
        }
      }
      lastElement = element;
    }
    return;
  }

  final void clear() {
    // Unlike removeElement, this does no connector cleanup, change notice or layout update.
    elementsPanel.removeAll();
  }
}

/*
 * Contract for elements that can move between groups and be selected for grouping.
 */
package com.taltalix.bool.editor;

public interface GroupAssignable<E extends java.awt.Component> {

  void assignToGroup(GroupEditor<E> groupEditor);

  void makeSelectable();

  boolean inSelection();

  void clearSelection();

}

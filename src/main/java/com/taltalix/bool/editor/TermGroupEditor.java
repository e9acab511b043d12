/*
 * Provides a group of term editors that can nest inside a condition editor and turn the group's
 * contents into a query. The root group, made through root(), has no parent group and no border. A
 * nested group gets a rounded border and, in FULL mode, a control bar with ungroup, end-group and
 * delete actions. Each term editor it creates reports changes to this group, which passes them to
 * the editor factory as a query change. Its background comes from the parent condition editor when
 * there is one.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.domain.PartialQueryVisitable;
import com.taltalix.bool.domain.PartialQueryVisitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TermGroupEditor extends GroupEditor<TermEditor> implements ChangeListener {
  private final ConditionEditor parentConditionEditor;

  static TermGroupEditor root(EditorFactory editorFactory, ConditionEditor parentConditionEditor) {
    return new TermGroupEditor(editorFactory, null, parentConditionEditor);
  }

  private TermGroupEditor(EditorFactory editorFactory,
                          TermGroupEditor parentGroupEditor,
                          ConditionEditor parentConditionEditor) {
    super(editorFactory, parentGroupEditor);
    this.parentConditionEditor = parentConditionEditor;
    if (!isRoot()) {
      setBorder(new RoundedBorder(Color.black, 1, 16));
    }

    // The control bar is added only for nested groups, so the root can never be ungrouped or
    // deleted.
    if (editorFactory.editorMode() == EditorMode.FULL && !isRoot()) {
      ImmutableList<Object> actions = ImmutableList.of(
          Actions.createFor(Actions.Def.UNGROUP, new Runnable() {
            @Override
            public void run() {
              ungroup();
            }
          }),
          endGroupButton,
          Actions.createFor(Actions.Def.DELETE, new Runnable() {
            @Override
            public void run() {
              removeFromParent();
            }
          }));
      add(Controls.createFor(backgroundSupplier, actions), BorderLayout.PAGE_START);
    }
  }

  @Override
  protected Supplier<Color> determineBackground() {
    return new Supplier<Color>() {
      @Override
      public Color get() {
        return parentConditionEditor != null ? parentConditionEditor.getBackground() :
            TermGroupEditor.super.getBackground();
      }
    };
  }

  TargetEditor targetEditor() {
    // Delegates to the parent condition editor, which must be set for this call to work.
    return parentConditionEditor.targetEditor();
  }

  @Override
  protected boolean isEditor(Component c) {
    return c instanceof TermEditor;
  }

  @Override
  protected TermEditor newEditor() {
    TermEditor termEditor = new TermEditor(this);
    // Lets every edit to a term reach editorFactory.queryChanged() through stateChanged.
    termEditor.addChangeListener(this);
    return termEditor;
  }

  @Override
  protected TermGroupEditor newGroupEditor() {
    // Child groups share the same condition editor and factory, so they all resolve the same
    // background and target editor.
    return new TermGroupEditor(editorFactory, this, parentConditionEditor);
  }

  @Override
  public void accept(PartialQueryVisitor<?> visitor) {
    visitor.groupStarted();
    // Children are visited in layout order between groupStarted and groupEnded, so a visitor sees
    // this group's nesting; elements that are not visitable are skipped.
    for (Component element : elements()) {
      if (element instanceof PartialQueryVisitable) {
        ((PartialQueryVisitable)element).accept(visitor);
      }
    }
    visitor.groupEnded();
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    editorFactory.queryChanged();
  }
}

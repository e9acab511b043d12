/*
 * A group of conditions drawn with a rounded black border. The root has no parent and no controls;
 * a nested group in FULL mode gets ungroup, end-group and delete controls at the top. It gives
 * GroupEditor ConditionEditor elements and ConditionGroupEditor subgroups, and accept wraps the
 * visits to its elements in groupStarted and groupEnded.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.domain.PartialQueryVisitable;
import com.taltalix.bool.domain.PartialQueryVisitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

class ConditionGroupEditor extends GroupEditor<ConditionEditor> {

    /**
     * Builds a top-level group with no parent editor.
     */
    static ConditionGroupEditor root(EditorFactory editorFactory) {
        return new ConditionGroupEditor(editorFactory, null);
    }

    private final Supplier<Color> backgroundSupplier = new Supplier<Color>() {
        public Color get() { return getBackground(); }
    };

    private ConditionGroupEditor(EditorFactory editorFactory, ConditionGroupEditor parentGroupEditor) {
        super(editorFactory, parentGroupEditor);
        setBorder(new RoundedBorder(Color.black, 1, 16));
        if (editorFactory.editorMode() == EditorMode.FULL && !isRoot()) {
            ImmutableList<Object> controls = ImmutableList.<Object>of(
                    Actions.createFor(Actions.Def.UNGROUP, new Runnable() {
                        public void run() { ungroup(); }
                    }),
                    endGroupButton,
                    Actions.createFor(Actions.Def.DELETE, new Runnable() {
                        public void run() { removeFromParent(); }
                    })
            );
            add(Controls.createFor(backgroundSupplier, controls), BorderLayout.PAGE_START);
        }
    }

    @Override
    protected boolean isEditor(Component c) {
        return c instanceof ConditionEditor;
    }

    @Override
    protected ConditionEditor newEditor() {
        return new ConditionEditor(editorFactory, this);
    }

    @Override
    protected ConditionGroupEditor newGroupEditor() {
        // Nested groups get this group as their parent.
        return new ConditionGroupEditor(editorFactory, this);
    }


    @Override
    public void accept(PartialQueryVisitor<?> visitor) {
        // Even the root group is wrapped in groupStarted and groupEnded.
        visitor.groupStarted();
        for (Component element : elements()) {
            // Elements that are not PartialQueryVisitable are skipped.
            if (element instanceof PartialQueryVisitable)
                ((PartialQueryVisitable)element).accept(visitor);
        }
        visitor.groupEnded();
    }

}

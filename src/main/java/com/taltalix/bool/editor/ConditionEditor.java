/*
 * Edits one condition: a target editor and, in FULL mode, add, group and delete buttons along the
 * top, with a root term group below. The condition belongs to a GroupEditor of conditions and
 * calls it to add a sibling after itself, remove itself, or begin and finish a group. The grouping
 * state is held by which action the single group button currently carries. Its background comes
 * from its group, and the top panel and controls read it through backgroundSupplier, so they take
 * on the group's colour. accept passes the target and then the terms to a PartialQueryVisitor.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.domain.PartialQueryVisitable;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.TargetSpec;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

class ConditionEditor extends JPanel implements GroupAssignable<ConditionEditor>, PartialQueryVisitable {

    private final EditorFactory editorFactory;

    // Group containing this condition; reassigned when the condition joins another group
    private GroupEditor<ConditionEditor> groupEditor;

    private TermGroupEditor termsEditor;

    private TargetEditor targetEditor;

    private Action beginGroupAction;
    private Action endGroupAction;
    private JButton groupButton;


    // Supplies this editor's background to child panels
    private final Supplier<Color> backgroundSupplier = new Supplier<Color>() {
        public Color get() { return getBackground(); }
    };


    ConditionEditor(EditorFactory editorFactory, GroupEditor<ConditionEditor> groupEditor) {
        super(new BorderLayout());
        this.editorFactory = editorFactory;
        this.groupEditor = groupEditor;

        this.targetEditor = editorFactory.newTargetEditor(this);

        JPanel topPanel = new JPanel(new BorderLayout()) {
            @Override
            public Color getBackground() {
                return backgroundSupplier.get();
            }
        };
        topPanel.add(targetEditor, BorderLayout.BEFORE_LINE_BEGINS);

        // Buttons and group actions exist only in FULL mode. makeSelectable, inSelection and
        // clearSelection use groupButton, so they apply only in that mode.
        if (editorFactory.editorMode() == EditorMode.FULL) {
            beginGroupAction = Actions.createFor(Actions.Def.BEGIN_CONDITION_GROUP, new Runnable() {
                public void run() { beginGroup(); }
            });
            endGroupAction = Actions.createFor(Actions.Def.END_GROUP, new Runnable() {
                public void run() { endGroup(); }
            });
            // A single button switches between the begin-group and end-group actions; its current
            // action is the selection state.
            groupButton = Controls.createButtonFor(beginGroupAction);

            ImmutableList<Object> controls = ImmutableList.<Object>of(
                    Actions.createFor(Actions.Def.ADD_CONDITION, new Runnable() {
                        public void run() { addCondition(); }
                    }),
                    groupButton,
                    Actions.createFor(Actions.Def.DELETE, new Runnable() {
                        public void run() { removeCondition(); }
                    })
            );

            topPanel.add(Controls.createFor(backgroundSupplier, controls), BorderLayout.AFTER_LINE_ENDS);
        }
        add(topPanel, BorderLayout.PAGE_START);

        termsEditor = TermGroupEditor.root(editorFactory, this);
        // The condition starts with one empty term.
        termsEditor.addEditor();
        add(termsEditor, BorderLayout.CENTER);
    }

    @Override
    public Color getBackground() {
        // Without a group, the panel's own default background is used.
        return groupEditor != null ? groupEditor.getBackground() : super.getBackground();
    }


    @Override
    public void assignToGroup(GroupEditor<ConditionEditor> groupEditor) {
            this.groupEditor = groupEditor;
    }

    @Override
    public void makeSelectable() {
        groupButton.setAction(endGroupAction);
    }

    @Override
    public boolean inSelection() {
        return groupButton.getAction() == endGroupAction;
    }

    @Override
    public void clearSelection() {
        groupButton.setAction(beginGroupAction);
    }

    public void accept(PartialQueryVisitor<?> visitor) {
        // The target is visited before the terms, and targetEnded closes it only when a target
        // editor exists.
        if (targetEditor != null) targetEditor.accept(visitor);
        termsEditor.accept(visitor);
        if (targetEditor != null) visitor.targetEnded();
    }

    void startEditing() {
        targetEditor().startEditing();
    }

    void displayTarget(Optional<RecordSpec> ifRecord, Optional<TargetSpec.Type> ifType, Optional<Object> ifDiscriminator) {
        targetEditor().display(ifRecord, ifType, ifDiscriminator);
    }

    TargetEditor targetEditor() { return targetEditor; }


    TermGroupEditor termsEditor() { return termsEditor; }

    TermEditor firstTermEditor() { return termsEditor.firstEditor(); }



    private void addCondition() {
        // The new condition goes directly after this one, and its target editing starts at once.
        ConditionEditor newConditionEditor = groupEditor.addEditorAfter(this);
        newConditionEditor.startEditing();
    }

    private void beginGroup() {
        groupEditor.beginGroupSelection(this);
    }

    private void endGroup() {
        groupEditor.makeGroup(this);
    }

    private void removeCondition() {
        groupEditor.removeElement(this);
        // When this was the last condition of the root group, a new one is added through
        // addCondition.
        if (groupEditor.isEmpty() && groupEditor.isRoot()) addCondition();
    }

    void editFirstTerm() {
        TermEditor firstTermEditor = firstTermEditor();
        // Does nothing when there is no first term.
        if (firstTermEditor != null) firstTermEditor.startEditing();
    }

}

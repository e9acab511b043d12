/*
 * Base for a labelled input that switches between an open, editing state and a closed state that
 * hides the input. Subclasses supply the input through setEditableComponent in their constructors,
 * and read or write its value as text. getOuterComponent builds, only once, a panel holding the
 * input. For toggleable fields the panel also holds a modify link that opens the field and an undo
 * link that closes it and restores the value captured when the panel was built. getChangedValue
 * returns the edited value only while the field is open.
 */
package com.taltalix.fields;

import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ChangeableField extends iiipanel {

    private String label;
    private String initialValue;
    private JPanel panel;
    private JComponent component;
    private LinkButton modifyButton;
    private LinkButton undoButton;
    /**
     * Fields start open; ChangeFieldsPanel closes the toggleable ones after building their panels.
     */
    private boolean editEnabled = true;
    /**
     * Must be set before the first getOuterComponent call, because the links are created only
     * then.
     */
    private boolean toggleable = true;

    public ChangeableField(String label) {
        this.label = label;
    }

    protected abstract String getEditedValue();
    protected abstract void setEditedValue(String edit);

    public abstract boolean hasValidValue();

    /**
     * Returns null while the field is closed, even if its input holds a different value.
     */
    public String getChangedValue() {
        if (editEnabled)
            return getEditedValue();
        else
            return null;
    }

    public JComponent getEditableComponent() {
        return component;
    }

    protected void setEditableComponent(JComponent component) {
        this.component = component;
    }

    public JComponent getOuterComponent() {
        if (panel == null) {
            // The initial value is captured only on the first call, after the subclass constructor
            // has filled the input. It is the value undo restores.
            initialValue = getEditedValue();

            panel = new JPanel(new BorderLayout());
            component = getEditableComponent();
            component.setVisible(editEnabled);
            panel.add(component);
            if (toggleable) {
                undoButton = new LinkButton("undo");
                undoButton.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                setEditEnabled(false);
                                setEditedValue(initialValue);
                            }
                        });
                modifyButton = new LinkButton("modify");
                modifyButton.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                setEditEnabled(true);
                            }
                        });
                // Both links sit beside the input, and updateButtons shows only one of them: undo
                // while open, modify while closed.
                panel.add(undoButton, BorderLayout.LINE_END);
                panel.add(modifyButton, BorderLayout.LINE_START);
                updateButtons();
            }
        }
        return panel;
    }

    private void updateButtons() {
        if (editEnabled) {
            undoButton.setVisible(true);
            modifyButton.setVisible(false);
        } else {
            modifyButton.setVisible(true);
            undoButton.setVisible(false);
        }
    }

    public String getLabel() {
        return label;
    }

    public String getInitialValue() {
        return initialValue;
    }

    public boolean isEditEnabled() {
        return editEnabled;
    }

    /**
     * For toggleable fields this relies on the links created by getOuterComponent, so it must be
     * called after that. It also shows or hides the input and requests focus for it.
     */
    public void setEditEnabled(boolean editEnabled) {
        this.editEnabled = editEnabled;
        if (toggleable)
            updateButtons();
        component.setVisible(editEnabled);
        component.requestFocus();
    }

    public boolean isToggleable() {
        return toggleable;
    }

    public void setToggleable(boolean toggleable) {
        this.toggleable = toggleable;
    }
}

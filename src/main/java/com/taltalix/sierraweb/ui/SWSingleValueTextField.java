/*
 * Uses a self-selecting text field as this single value's editor. The constructor registers the
 * field through setValueField, and text, editability and disabled colour are forwarded to it.
 * Change listeners are fed from the field's document rather than its action events.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One value of an expanded special field edited as free text (the values that have no list of
 * codes to choose from).
 */
public class SWSingleValueTextField extends SWSingleValueField {

    private SWAutoSelectTextField textField = new SWAutoSelectTextField(true);

    public SWSingleValueTextField(RecordElement element, String rawText, String text) {
        super(element, rawText);
        textField.setText(text);
        setValueField(textField);
    }

    @Override
    public void setText(String text) {
        textField.setText(text);
    }

    @Override
    public String getText() {
        return textField.getText();
    }

    /**
     * Editability is mapped to the enabled state, so a read-only value cannot take focus and is
     * drawn in the disabled text colour.
     */
    public void setEditable(boolean flag) {
        textField.setEnabled(flag);
    }

    public boolean isEditable() {
        return textField.isEnabled();
    }

    @Override
    public void setDisabledTextColor(Color c) {
        textField.setDisabledTextColor(c);
    }

    /**
     * The listener hears of every change of the text.
     */
    @Override
    protected void addChangeActionListener(final ActionListener listener) {
        // Every insert, removal or attribute change fires one "textChanged" event from the text
        // field, so a replace may reach the listener twice.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }

            private void changed() {
                listener.actionPerformed(new ActionEvent(textField, ActionEvent.ACTION_PERFORMED, "textChanged"));
            }
        });
    }
}

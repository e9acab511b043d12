/*
 * Presents a single value as a pop-code combo box. The list of choices comes from the PopModel of
 * the element's PopModelValidator. setText selects an entry by its code, and getText returns the
 * combo box text, or "" when that text is null. The model is installed again only when the element
 * supplies a different model instance.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class SWSingleValueComboBoxField extends SWSingleValueField {
    
    private SWPopComboBox comboBoxField = new SWPopComboBox();
    private PopModel model;
    
    /**
     * The model is installed before setValueField so the combo box already has its choices when
     * the base class colours it and attaches the change listener. The initial text is selected
     * last.
     */
    public SWSingleValueComboBoxField(RecordElement element, String rawText, String text) {
        super(element, rawText);
        comboBoxField.enableHideDescAfterSelected();
        changePopModel(comboBoxField, element);
        setValueField(comboBoxField);
        setText(text);
    }
    
    @Override
    public void setElement(RecordElement element, String rawText, String text) {
        // The new model must be in place before super.setElement, because that method calls
        // setText, which selects the code among the new model's entries.
        changePopModel(comboBoxField, element);
        super.setElement(element, rawText, text);
    }
    
    private void changePopModel(SWPopComboBox field, RecordElement element) {
        if (element != null) {
            // The element's validator must be a PopModelValidator; any other type makes this cast
            // throw ClassCastException.
            PopModelValidator v = (PopModelValidator) element.getValidator();
            PopModel newModel = v.getModel();
            // Models are compared by identity, and a null element leaves the current model in
            // place.
            if ((model == null) || (newModel != model)) {
                model = newModel;
                field.setPopModel(model);
            }
        }
    }
    
    @Override
    public JComponent asComponent() {
        return comboBoxField;
    }
    
    @Override
    public void setText(String text) {
        // setSelectedCode is skipped when the code already selected equals the text. With no
        // selection, it is always called, even when text is null.
        if (comboBoxField.getSelectedCode() == null ||
                !comboBoxField.getSelectedCode().equals(text)) {
            comboBoxField.setSelectedCode(text);
        }
    }
    
    @Override
    public String getText() {
        String value = comboBoxField.getText();
        if (value == null) {
            return "";
        }
        return value;
    }
    
    public boolean isEditable() {
        return true;
    }
    
    @Override
    public void setDisabledTextColor(Color c) {
    }
    
    @Override
    protected void addChangeActionListener(ActionListener listener) {
        comboBoxField.addActionListener(listener);
    }
}

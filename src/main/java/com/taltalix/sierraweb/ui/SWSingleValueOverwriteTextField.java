/*
 * Presents a single value as an overwrite text field that accepts only a fixed set of characters.
 * The maximum length of the field comes from the element, and getExpectedLength reports that
 * maximum. Editability is mapped to the component's enabled state, and change listeners are passed
 * through to the text field.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;

public class SWSingleValueOverwriteTextField extends SWSingleValueField {
    
    /**
     * The field accepts letters, digits, '|', '_', space, '?' and '-'.
     */
    private SWOverwriteTextField textField = new SWOverwriteTextField()
            .limitToChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789|_ ?-");
    
    public SWSingleValueOverwriteTextField(RecordElement element, String rawText, String text) {
        super(element, rawText);
        // The element's maximum is applied before the initial text is set and before setValueField
        // colours the field and attaches the change listener.
        textField.setMaxBasedOnElement(element);
        textField.setText(text);
        setValueField(textField);
    }
    
    @Override
    public JComponent asComponent() {
        return textField;
    }
    
    public SWOverwriteTextField asSWOverwriteTextField() {
        return textField;
    }
    
    @Override
    public int getExpectedLength() {
        return textField.getMax();
    }
    
    @Override
    public void setText(String text) {
        textField.setText(text);
    }
    
    @Override
    public String getText() {
        return textField.getText();
    }
    
    public void setEditable(boolean flag) {
        textField.setEnabled(flag);
    }
    
    public boolean isEditable() {
        return textField.isEnabled();
    }
    
    @Override
    public void setDisabledTextColor(Color c) {
    }
    
    @Override
    protected void addChangeActionListener(ActionListener listener) {
        textField.addChangeActionListener(listener);
    }
    
    @Override
    public void setElement(RecordElement element, String rawText, String text) {
        // The maximum is updated from the new element before super.setElement sets the new text.
        textField.setMaxBasedOnElement(element);
        super.setElement(element, rawText, text);
    }
    
   
    /**
     * Computes one foreground colour and one background colour per element for the current text,
     * then passes the elements and both lists to setColors.
     */
    protected void doValidation(List<RecordElement> elements) {
            List<Color> fgs = RecordConstants.getForegroundsForText(elements, this.getText());
            List<Color> bgs = RecordConstants.getBackgroundsForText(elements, this.getText());
            textField.setColors(elements, fgs, bgs);
        }

    /**
     * The same as the list form of doValidation, but uses the given text in place of the field's
     * current text.
     */
    protected void doValidationForText(List<RecordElement> elements, String text) {
        List<Color> fgs = RecordConstants.getForegroundsForText(elements,text);
        List<Color> bgs = RecordConstants.getBackgroundsForText(elements,text);       
        textField.setColors(elements, fgs, bgs);        
    }    
}

/*
 * Binds one editable value to a RecordElement and colours its component from that element. A
 * subclass creates the component and passes it to setValueField. That method tracks focus, applies
 * the element's colours and registers a change listener that recolours from the current text while
 * the component has focus. Because valueField starts as null, setValueField must run before
 * anything that reaches doValidation or doValidationForText with a non-null element.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

public abstract class SWSingleValueField {
    
    private String rawText;
    private JComponent valueField;
    private boolean focused = false;
    private RecordElement element;
    
    public abstract void setText(String text);
    public abstract String getText();
    public abstract void setDisabledTextColor(Color c);
    protected abstract void addChangeActionListener(ActionListener listener);
    
    /**
     * The constructor does not set a component; each subclass must call setValueField itself.
     */
    public SWSingleValueField(RecordElement element, String rawText) {
        this.element = element;
        this.rawText = rawText;
    }
    
    public void setValueField(JComponent valueField) {
        this.valueField = valueField;
        // The focused flag lets autoValidate recolour only for changes made while the user is in
        // the field, and not for text set by code while it is unfocused.
        valueField.addFocusListener(new FocusListener() {
            
            @Override
            public void focusLost(FocusEvent e) {
                focused = false;
            }
            
            @Override
            public void focusGained(FocusEvent e) {
                focused = true;
            }
        });
        // The element's base colours are applied first; the change listener registered next
        // replaces them with text-dependent colours on later edits.
        doValidation(element);
        autoValidate();
    }
    
    public JComponent asComponent() {
        return valueField;
    }
    
    /**
     * Returns the raw text length, except that an empty raw text with non-empty current text
     * returns 1. For example, raw "" with text "x" gives 1, and raw "abc" gives 3 whatever the
     * text is. Neither the raw text nor getText() may be null here.
     */
    public int getExpectedLength() {
        int expectedLen = getRawText().length();
        String text = getText();
        if (expectedLen == 0 && text.length() > 0) {
            expectedLen = 1;
        }
        return expectedLen;
    }
    
    /**
     * The text is set before doValidation, but the colours come from the element alone and not
     * from the new text.
     */
    public void setElement(RecordElement element, String rawText, String text) {
        this.element = element;
        this.rawText = rawText;
        setText(text);
        doValidation(element);
    }
    
    public void setRawText(String text) {
        this.rawText = text;
    }
    
    public String getRawText() {
        return rawText;
    }
    
    public boolean isFocused() {
        return focused;
    }
    
    public RecordElement getElement() {
        return element;
    }

    private void autoValidate() {
        addChangeActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = getText();
                if(text != null && isFocused()) {
                    doValidationForText(element,text);
                }            
            }
        });
    }     
    
    /**
     * A null element leaves the current colours as they are.
     */
    protected void doValidation(RecordElement element) {
        if (element != null) {
            Color fg = RecordConstants.getForeground(element);
            Color bg = RecordConstants.getBackground(element);
            valueField.setForeground(fg);
            valueField.setBackground(bg);
        }
    }

    /**
     * Like doValidation, but the colours depend on the given text as well as the element.
     */
    protected void doValidationForText(RecordElement element,String text) {
        if (element != null) {
            Color fg = RecordConstants.getForegroundForText(element, text);
            Color bg = RecordConstants.getBackgroundForText(element,text);
            valueField.setForeground(fg);
            valueField.setBackground(bg);
        }
    }            
}

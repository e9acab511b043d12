/*
 * A single-line LineEditor backed by a JTextField in LineEditor.FONT; setting content moves the
 * caret to the start so that the beginning of the line is visible.
 */
package com.taltalix.admin.loadtable;

import java.awt.Component;

import javax.swing.JTextField;

public class SimpleLineEditor extends JTextField implements LineEditor {

    SimpleLineEditor() {
        setFont(LineEditor.FONT);
    }
    
    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public String getContent() {
        return getText();
    }

    @Override
    public void setContent(String s) {
        setText(s);
        setCaretPosition(0);
    }
}

/*
 * A plain LoadTableEditor over a JEditorPane in a 12-point monospaced font; the component, the
 * editability and the content all map directly onto the pane.
 */
package com.taltalix.admin.loadtable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JEditorPane;

public class SimpleLoadTableEditor implements LoadTableEditor {
    
    private final JEditorPane editorPane = new JEditorPane();
    
    public SimpleLoadTableEditor() {
        editorPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }
    
    @Override
    public Component getComponent() {
        return editorPane;
    }

    @Override
    public boolean isEditable() {
        return editorPane.isEditable();
    }

    @Override
    public void setEditable(boolean b) {
        editorPane.setEditable(b);        
    }

    @Override
    public String getContent() {
        return editorPane.getText();
    }
    
    /**
     * The caret is set back to position 0 after loading so the view opens at the top of the text.
     */
    @Override
    public void setContent(String s) {
        editorPane.setText(s);
        editorPane.setCaretPosition(0);
    }
}

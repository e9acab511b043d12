/*
 * Adapts a PopModelField to Swing's ComboBoxEditor so a pop combo box edits PopModel entries. Both
 * constructors build the field over the combo's pop model. The item accessors convert between
 * combo items and entries, and action listeners are forwarded to the field. The UIResource
 * subclass marks the editor as supplied by the look and feel, so Swing may swap it when the UI
 * changes.
 */
package com.taltalix.plaf.basic.sw;

import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;

public class BasicSWPopComboBoxEditor implements ComboBoxEditor {
    protected PopModelField editor;

    public BasicSWPopComboBoxEditor(SierraPopComboBox combo) {
        JComponent jc = combo.asComponent();
        // When the combo component manages focus, an anonymous field that also reports managing
        // focus is used, so the editor matches the combo's focus behaviour.
        if(jc.isManagingFocus()) {
            editor = new PopModelField(combo.getPopModel(), 9) {
                public boolean isManagingFocus() {
                    return true;
                }
            };
        } else {        
            editor = new PopModelField(combo.getPopModel(), 9);
        }
    }
    public BasicSWPopComboBoxEditor(SierraPopComboBox combo, 
                                    boolean limitToList, int maxEntryLength) {
        JComponent jc = combo.asComponent();
        if(jc.isManagingFocus()) {
            // Same focus rule as the other constructor, with the list limit and maximum entry
            // length passed on to the field.
            editor = new PopModelField(combo.getPopModel(), 9, limitToList, maxEntryLength) {
                public boolean isManagingFocus() {
                    return true;
                }
            };
        } else {        
            editor = new PopModelField(combo.getPopModel(), 9, limitToList, maxEntryLength);
        }
    }
    public Component getEditorComponent() {
        return editor;
    }
    
    public Object getItem() {
        return(editor.getEntry());
    }
    
    public void setItem(Object item) {
        // Items that are not PopModel.Entry, including null, clear the field instead of being
        // shown.
        if(item instanceof PopModel.Entry)
               editor.setEntry( (PopModel.Entry)item );
        else
               editor.setEntry(null);
    }
    
    public void selectAll() {
        editor.selectAll();
        // Focus is requested after selecting, so the selected text is ready to be typed over.
        editor.requestFocus();
    }
    
    public void addActionListener(ActionListener l) {
        editor.addActionListener(l);
    }
    
    public void removeActionListener(ActionListener l) {
        editor.removeActionListener(l);
    }
    public static class UIResource extends BasicSWPopComboBoxEditor 
                                   implements javax.swing.plaf.UIResource {
        public UIResource(SWPopComboBox popCombo) {
            super(popCombo);
        }
    }

}

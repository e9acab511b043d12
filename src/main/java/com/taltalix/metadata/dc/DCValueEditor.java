package com.taltalix.metadata.dc;

import java.awt.Component;
import java.awt.event.FocusListener;

import javax.swing.event.ChangeListener;

/**
 * Contract for a property value editor: getComponent supplies the widget to show, and the listener
 * methods report focus changes and edits.
 */
interface DCValueEditor {

    void addFocusListener(FocusListener l);
    void removeFocusListener(FocusListener l);

    void addChangeListener(ChangeListener l);
    void removeChangeListener(ChangeListener l);

    Component getComponent();

    /** Called to get the property's value after the
     *  ChangeListeners are notified. */
    String getContent();
    /** Called to set the property's value */
    void setContent(String content);
    /** called to make the property editable/read-only */
    void setEditable(boolean b);
    boolean isEditable();
}

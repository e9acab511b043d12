/*
 * Defines what a record-editing component must provide: its AWT component, a record to show, and
 * visibility and enabled control.
 */
package com.taltalix;

import com.taltalix.record.WorkRec;

import java.awt.Component;

public interface EditRecComponent {
    Component getComponent();
    void setRecord(WorkRec taskRec);
    void setVisible(boolean isVisible);
    void setEnabled(boolean isEnabled);
}

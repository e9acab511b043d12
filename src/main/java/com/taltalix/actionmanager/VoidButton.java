/*
 * Button that ignores calls to set selection, click, enable, visibility and add change listeners;
 * isSelected reports false whatever was passed to setSelected earlier.
 */
package com.taltalix.actionmanager;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeListener;

public class VoidButton extends AbstractButton {
    @Override
    public boolean isSelected() { return false; }
    @Override
    public void setSelected(boolean b) { }
    @Override
    public void doClick() { }
    @Override
    public void setEnabled(boolean b) { }
    @Override
    public void setVisible(boolean aFlag) { }
    @Override
    public void addChangeListener(ChangeListener l) {}
}

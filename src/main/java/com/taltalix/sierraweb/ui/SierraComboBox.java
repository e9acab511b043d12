/*
 * Declares a combo box that exposes its JComboBox and the code of the current selection.
 */
package com.taltalix.sierraweb.ui;

import javax.swing.JComboBox;

/**
 * @exclude
 */
public interface SierraComboBox {
    JComboBox asComponent();
    JComboBox getComponent();
    String getCurrentValue();
    void displayCodeDesc();
    String getSelectedCode();
}

package com.taltalix.sierraweb.ui;

import com.taltalix.iiifld;

import javax.swing.JComponent;

// should this be moved up in the inheritance chain?
/**
 * @exclude
 */
public interface SierraInputField extends iiifld{

    /**
     * Gives the Swing component behind an iiifld so it can be placed in a layout.
     */
    JComponent asComponent();
}

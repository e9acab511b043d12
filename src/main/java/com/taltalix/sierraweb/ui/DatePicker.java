package com.taltalix.sierraweb.ui;

/**
 * A date field shown as a picker (a calendar button beside the date) that can be drawn smaller,
 * to sit beside small field labels.
 */
public interface DatePicker {

    /**
     * Draws the picker at its smaller size.
     */
    public void makeSmaller();
}

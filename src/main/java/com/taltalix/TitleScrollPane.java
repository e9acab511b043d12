/*
 * Horizontal scroll pane built around a view component for an editrec.TitleDisplay, which never
 * keeps a border.
 */
package com.taltalix;

import java.awt.Component;

import javax.swing.border.Border;

class TitleScrollPane extends HorizontalScrollPane {

    private final editrec.TitleDisplay owner;

    TitleScrollPane(editrec.TitleDisplay owner, Component view) {
	super(view);
	this.owner = owner;
    }
    
    /**
     * Whatever border a caller passes, null is installed instead, so the pane stays borderless.
     */
    public void setBorder(Border border) {
	super.setBorder((Border) null);
    }
}

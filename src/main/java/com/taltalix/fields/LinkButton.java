/*
 * Shows its label as underlined HTML text with no background, fill or border, so it looks like a
 * link.
 */
package com.taltalix.fields;

import javax.swing.JButton;

public class LinkButton extends JButton {

    public LinkButton(String label) {
        super("<html><u>" + label + "</u></html>");
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
    }
}

/*
 * Combines a text field and a button in a grid-bag panel so that they look like a single field:
 * pack places them side by side, moves the field's border onto the panel and strips the button's
 * own border and fill.
 */
package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class SearchFieldWithButton
extends iiipanel
{
	private JTextField field;
	private JButton button;

	public SearchFieldWithButton(JTextField field, JButton button)
	{
		// The components are only stored here; nothing is added until pack is called.
		super(new GridBagLayout());
		this.field = field;
		this.button = button;
	}

	public void pack()
	{
        // Add the search field and search button into a border which looks
        // like the default style of the search field.
        add(field, new iiigbc(0, 0, 1, 1, .001, .001, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        add(button, new iiigbc(1, 0, 1, 1, .001, .001, GridBagConstraints.LINE_END, GridBagConstraints.NONE));
        // The border must be read before it is set to null on the field, otherwise the panel would
        // get no border.
        Border textBorder = field.getBorder();
        field.setBorder(null);
        setBorder(textBorder);
        // The button is painted opaque in the field's background colour, while
        // setContentAreaFilled(false) suppresses the look-and-feel's own button fill.
        button.setBackground(field.getBackground());
        button.setBorder(null);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(true);
    }
	
	public JButton getButton() { return button; }
	public JTextField getTextField() { return field; }
}

package com.taltalix.myselfcheck.components;

import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Password field UI of the alternate ID field: its text is drawn by AltIdFieldView, which masks
 * according to the field's mode.
 */
public class AltIdFieldUI extends BasicPasswordFieldUI
{
	@Override
	public View create(Element elem)
	{
		return new AltIdFieldView(elem);
	}
}

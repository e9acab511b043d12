/*
 * Immutable pair of a component and a boolean flag, both fixed at construction and exposed through
 * getters.
 */
package com.taltalix;

import java.awt.Component;

public class SierraTitleButtons 
{
	private Component button;
	private boolean setColor;
	
	public SierraTitleButtons(Component button, boolean setColor)
	{
		this.button = button;
		this.setColor = setColor;
	}	
	
	public Component getButton()
	{
		return button;
	}
	
	public boolean getSetColor()
	{
		return setColor;
	}
}

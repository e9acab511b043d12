/*
 * A JButton that shows a named colour option. Its label and mnemonic are looked up through
 * milstring from the colour's label, and its icon is a coloredsquareicon painted in the current
 * colour. The option key and default colour come from the wrapped NamedColor, while the current
 * colour is held separately and changed only through setButtonColor.
 */
package com.taltalix;

public class colorbutton
extends javax.swing.JButton {

	public static milstring
	m_String = milstring.getInstance();

	private loginOptions.NamedColor
	m_NamedColor;

	private java.awt.Color
		m_Color = java.awt.SystemColor.control;
	
	private boolean
	m_bLAFIndependent = false;


	public colorbutton(String label, OptionKey key, java.awt.Color color) {
		this(new loginOptions.NamedColorImpl(label, key, color));
	}

	public colorbutton(loginOptions.NamedColor namedColor) {
		super(m_String.getString(namedColor.getLabel()));
		setMnemonic(m_String.getMnemonic(namedColor.getLabel()));		
		m_NamedColor = namedColor;
		setButtonColor(namedColor.getDefaultColor());

	}

	public OptionKey getOptionKey() {
		return m_NamedColor.getKey();
	}

	public java.awt.Color getDefaultColor() {
		return m_NamedColor.getDefaultColor();
	}

	public java.awt.Color getButtonColor() {
		return m_Color;
	}

	public void setButtonColor(java.awt.Color color) {
		m_Color = color;
		// A new icon is built on each call, so the square always matches m_Color.
		setIcon(new coloredsquareicon(m_Color));

	}

	public void setLAFIndependent(boolean b) {
		m_bLAFIndependent = b;
	}

	public boolean isLAFIndependent() {
		return m_bLAFIndependent;
	}

}

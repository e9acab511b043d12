/*
 * Holds one chart element's value, colour, label, description and style, which milchart reads
 * through its model; the orientation and style constants repeat the values milchart uses.
 */
package com.taltalix;

import java.awt.Color;

public class milchartdata {

	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	public static final int SOLID = 0;
	public static final int STRIPED = 1;

	private int m_nValue;
	private Color m_Color;
	private String m_sLabel;
	private int m_nStyle;
	private String m_sDescription;

	/**
	 * Defaults to a zero value, gray colour, SOLID style and an empty label and description rather
	 * than nulls.
	 */
	public milchartdata() {
		m_nValue = 0;
		m_Color = Color.gray;
		m_sLabel = "";
		m_nStyle = SOLID;
		m_sDescription = "";
	}

	public milchartdata(int nValue, Color color, String sLabel, String sDescription, int nStyle) {
		m_nValue = nValue;
		m_Color = color;
		m_sLabel = sLabel;
		m_nStyle = nStyle;
		m_sDescription = sDescription;
	}

	public void setValue(int nValue) {
		m_nValue = nValue;
	}

	public void setColor(Color color) {
		m_Color = color;
	}

	public void setStyle(int nStyle) {
		m_nStyle = nStyle;
	}

	public void setLabel(String sLabel) {
		m_sLabel = sLabel;
	}

	public void setDescription(String sDescription) {
		m_sDescription = sDescription;
	}

	public String getDescription() {
		return m_sDescription;
	}

	public String getLabel() {
		return m_sLabel;
	}

	public Color getColor() {
		return m_Color;
	}

	public int getValue() {
		return m_nValue;
	}

	public int getStyle() {
		return m_nStyle;
	}
}

package com.taltalix.print.attribute;

import javax.print.attribute.PrintServiceAttribute;

/**
 * Browser-side formatting settings.
 * <p>
 * <dl>
 * <dt> If GRAPHIC format </dt>
 * <dd>Size = graphic</dd>
 * </dl>
 * <p>
 * <dl>
 * <dt> If browser text format </dt>
 * <dd>Size = text </dd>
 * <dd>Narrow = true or false </dd>
 * <dd>Chars per line </dd>
 * <dd>Lines per page </dd>
 * <dd>Lines to eject </dd>
 * <dd>Font size (optional) </dd>
 * </dl>
 */
public final class BrowserFormatting implements PrintServiceAttribute,
		IIIPrintAttribute {
	private boolean graphic = false;
	private boolean textNarrow = false;
	/**
	 * The defaults of 80 chars per line and 60 lines per page apply until a setter replaces them,
	 * and the setters accept null.
	 */
	private Integer charsPerLine = 80;
	private Integer linesPerPage = 60;
	/**
	 * Null means no eject count has been set, and the getter returns null rather than a default.
	 */
	private Integer linesToEject = null;
	private Integer fontSize = null;

	public boolean getGraphic() {
		return graphic;
	}

	public void setGraphic(boolean f) {
		graphic = f;
	}

	public boolean getTextNarrow() {
		return textNarrow;
	}

	public void setTextNarrow(boolean f) {
		textNarrow = f;
	}

	public Integer getCharsPerLine() {
		return charsPerLine;
	}

	public void setCharsPerLine(Integer i) {
		charsPerLine = i;
	}

	public Integer getLinesPerPage() {
		return linesPerPage;
	}

	public void setLinesPerPage(Integer i) {
		linesPerPage = i;
	}

	public Integer getLinesToEject() {
		return linesToEject;
	}

	public void setLinesToEject(Integer i) {
		linesToEject = i;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public void setFontSize(Integer i) {
		fontSize = i;
	}

	/*
	 * Returns category of this class.
	 * 
	 * @return The class <CODE>BrowserFormatting</CODE> itself.
	 */
	public final Class getCategory() {
		// Every instance reports the same category, so an attribute set holds at most one
		// BrowserFormatting.
		return BrowserFormatting.class;
	}

	/**
	 * Returns the name of this attribute.
	 * 
	 * @return The name is "browser-formatting".
	 */
	public final String getName() {
		return "browser-formatting";
	}

}

/*
 * Abstract base for chart panels that keeps a chart data model and a title, works out a round axis
 * step from the largest value, and draws the title centred at the top or bottom edge with shared
 * fonts. Subclasses supply the drawing and call these helpers while they paint.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

abstract public class milwebchart extends iiipanel {
	/**
	 * Typed as Object, so each entry must be cast to Color before use, as olive is below.
	 */
	public static Object colors[] = { Color.red, Color.yellow, Color.blue,
			Color.white, new Color(0, 127, 0), new Color(195, 65, 0),
			new Color(0, 127, 127), new Color(0, 0, 127),
			new Color(255, 255, 127), new Color(127, 127, 255),
			new Color(255, 0, 127), new Color(128, 63, 0),
			new Color(0, 127, 255), new Color(0, 63, 63),
			new Color(127, 127, 0), new Color(127, 0, 127),
			new Color(150, 0, 250), new Color(60, 50, 150),
			new Color(150, 50, 150), new Color(255, 63, 150),
			new Color(0, 255, 63), new Color(50, 255, 200),
			new Color(63, 255, 255), new Color(50, 200, 150),
			new Color(255, 240, 200) };
	/**
	 * Index 4 is the dark green (0, 127, 0) used for every title.
	 */
	protected static Color olive = (Color) colors[4];

	protected final static int TOP_EDGE = -1, BOTTOM_EDGE = 1;

	protected milchartdatamodel m_Model;
	protected String m_sTitle;

	private static Font titleFont = new Font("Serif", Font.BOLD, 12);
	private static Font labelFont = new Font("Serif", Font.BOLD, 9);

	public milwebchart() {
		m_Model = new milchartdatamodel();
	}

	public void setTitle(String sTitle) {
		m_sTitle = sTitle;
	}

	public void setModel(milchartdatamodel model) {
		m_Model = model;
	}

	/*
	 * Calculating Axis Incrementation. The value is first scaled down into
	 * the range up to 1000 (and halved if above 500). Each divisor from the
	 * set (1, 5, 10, 20, 25, 50) is then tried, and the one giving a number
	 * of divisions closest to 10 is picked. That divisor, scaled back up,
	 * is the axis increment.
	 */
	public int calculate_axis_increment(int max_bar_value) {
		int multiplying_factor = 1;
		int best_divisor = 1;
		float normalized_bar_value = max_bar_value;
		float best_granularity = (float) 9999999.0;

		float divisors[] = { 1, 5, 10, 20, 25, 50 };
		int i;

		// Negative maxima skip the search and return a tenth truncated toward zero, so -37 gives
		// -3.
		if (max_bar_value < 0)
			return ((int) (max_bar_value / 10.0));

		multiplying_factor = 1;
		while (normalized_bar_value > 1000) {
			normalized_bar_value = normalized_bar_value / 10;
			multiplying_factor = multiplying_factor * 10;
		}

		if (normalized_bar_value > 500) {
			multiplying_factor = multiplying_factor * 2;
			normalized_bar_value = normalized_bar_value / 2;
		}

		// Worked example: 3700 scales to 370 with factor 10, the divisors give 370, 74, 37, 18.5,
		// 14.8 and 7.4 divisions, 7.4 is nearest 10, so 50 times 10 = 500 is returned; a maximum
		// of 0 keeps divisor 1.
		for (i = 0; i < 6; i++) {
			float number_divisions;
			float granularity;

			if (i == 0)
				number_divisions = normalized_bar_value;
			else
				number_divisions = (normalized_bar_value / divisors[i]);

			granularity = (float) 10.0 - number_divisions;
			if (granularity < 0.0)
				granularity = (float) ((double) granularity * -1.0);

			// Strict comparison keeps the earlier, smaller divisor on a tie.
			if (granularity < best_granularity) {
				best_divisor = i;
				best_granularity = granularity;
			}
		}

		return ((int) (divisors[best_divisor] * multiplying_factor));
	}

	/**
	 * The argument is ignored; the maximum always comes from the model.
	 */
	protected int get_max_value(int number_elements) {
		return (m_Model.getMaxValue());
	}

	protected void setTitleFont(Graphics g) {
		g.setFont(titleFont);
	}

	protected void drawTitle(Graphics g, int edge) {
		Font originalFont = g.getFont();
		Color originalColor = g.getColor();
		int start_x;
		int start_y;

		// Zero counts as the bottom edge, so only TOP_EDGE moves the title up.
		if (edge == 0)
			edge = BOTTOM_EDGE;

		// The default is stored in the field, so later calls and getters see it too.
		if (m_sTitle == null)
			m_sTitle = "III Chart";

		setTitleFont(g);
		g.setColor(olive);

		// The title is drawn at 16 points, so its width and height are measured at that size.
		g.setFont(g.getFont().deriveFont(16f));
		start_x = (int) ((getSize().width - g.getFontMetrics().stringWidth(
				m_sTitle)) / 2.0);
		// Lifting the baseline by the descent keeps descenders inside the panel; at the top, one
		// line height puts the ascent inside.
		start_y = getSize().height - g.getFontMetrics().getDescent();

		if (edge == TOP_EDGE)
			start_y = g.getFontMetrics().getHeight();

		g.drawString(m_sTitle, start_x, start_y);

		// Restoring font and colour leaves the caller's Graphics as it was passed in.
		g.setFont(originalFont);
		g.setColor(originalColor);
	}

	protected void setLabelFont(Graphics g) {
		g.setFont(labelFont);
	}
}

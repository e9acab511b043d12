/*
 * Draws a horizontal bar chart from applet parameters: number_bars, one valueN per bar and
 * optional labelNa and labelNb texts. init fixes the horizontal extent and value range and picks
 * tall mode when each bar gets more than 16 pixels, and paint then derives the bar geometry and
 * scale, draws the frame and both value axes, and draws each bar. label_X_axis runs before the
 * bars because it sets start_x, the zero line that paint passes to draw_bar; negative bars extend
 * left from it.
 */
package com.taltalix.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class hbarchart extends webchart {
    private int start_x, stop_x, start_neg_x, start_y, stop_y, chart_height;
    private int chart_width, number_bars, bar_spacing;
    private int max_bar_value, max_neg_bar_value;
    private int half_font_height;
    private int white_space;
    private int bar_width;
    private int half_bar_width;
    private float bar_interval, scaling_factor;
    private boolean tall_mode;

    public synchronized void init () {
	String parameter;

	parameter = getParameter ("number_bars");
	if (parameter == null)
	    return;
	number_bars = Integer.parseInt (parameter);

	// get_max_neg_value gives -1 when no value is zero or below, so both maxima are clamped to
	// zero, and if both are zero max_bar_value becomes 1 so the scaling division in paint never
	// divides by zero.
	max_bar_value = get_max_value (number_bars);
	if (max_bar_value < 0)
	    max_bar_value = 0;
	max_neg_bar_value = get_max_neg_value (number_bars);
	if (max_neg_bar_value < 0)
	    max_neg_bar_value = 0;
	if (max_bar_value + max_neg_bar_value == 0)
	    max_bar_value = 1;
	start_x = start_neg_x = Math.round ((float) 0.12 * getSize().width);
	stop_x = Math.round ((float) 0.99 * getSize().width);
	tall_mode = false;
	// For example, a 300-pixel-high applet with 10 bars has (300 - 64) / 10 = 23.6 pixels per bar
	// and uses tall mode.
	if (((float)(getSize().height - 64)/number_bars) > 16)
	    tall_mode = true;
    }

    public synchronized void paint (Graphics g) {
	String title2;
	int margin, current_y, currentBar;
	float exact_y;

	setTitleFont (g);
	drawTitle (g, -1);
	drawTitle (g, 1);

	g.setColor (Color.darkGray);
	title2 = getParameter ("title2");
	margin = g.getFontMetrics().getHeight() * ((title2 == null) ? 3 : 4);

	start_y = getSize().height - margin;
	stop_y = margin;

	chart_height = start_y - stop_y;
	chart_width = stop_x - start_neg_x;

	// For chart_height 300 and 5 bars, tall mode gives an interval of 600/11, about 54.5, with
	// bar_width 27 and half_bar_width 14; normal mode gives 900/17, about 52.9, with 35 and 18.
	if (tall_mode) {
	    bar_interval = (float) (2 * chart_height)/(number_bars*2 + 1);
	    bar_width = Math.round (bar_interval  * (float) 1.0 / 2);
	    half_bar_width = Math.round (bar_interval  * (float) 1.0 / 4);
	}
	else {
	    bar_interval = (float) (3 * chart_height)/(number_bars*3 + 2);
	    bar_width = Math.round (bar_interval  * (float) 2.0 / 3);
	    half_bar_width = Math.round (bar_interval  * (float) 1.0 / 3);
	}
	bar_spacing = (int)bar_interval - bar_width;
	// Pixels per value unit: a 400-pixel chart with a combined range of 100 gives 400 / 100 * 0.93
	// = 3.72.
	scaling_factor = ((float) chart_width/(max_bar_value + max_neg_bar_value)) * (float) 0.93;
	half_font_height = (int)(g.getFontMetrics().getAscent()/2.0);
	white_space = g.getFontMetrics().stringWidth ("   ");

	// With negative values the frame reaches further left by the width of the largest negative
	// value's digits, and the scale shrinks by a further 10 percent.
	if (max_neg_bar_value > 0) {
	    int left_border = start_neg_x -
		    g.getFontMetrics().stringWidth ("" + max_neg_bar_value);
	    g.drawLine (left_border, stop_y, stop_x, stop_y);
	    g.drawLine (left_border, start_y, left_border, stop_y);
	    g.drawLine (left_border, start_y, stop_x, start_y);
	    g.drawLine (stop_x, start_y, stop_x, stop_y);
	    scaling_factor *= 0.9;
	}
	else {
	    g.drawLine (start_neg_x, stop_y, stop_x, stop_y);
	     g.drawLine (start_neg_x, start_y, start_neg_x, stop_y);
	    g.drawLine (start_neg_x, start_y, stop_x, start_y);
	    g.drawLine (stop_x, start_y, stop_x, stop_y);
	}

	if (max_bar_value + max_neg_bar_value <= 10);
	label_X_axis (start_neg_x, stop_y, stop_x, chart_width,
		    max_bar_value + max_neg_bar_value, g, -1);
	label_X_axis (start_neg_x, start_y, stop_x, chart_width,
		    max_bar_value + max_neg_bar_value, g, 1);
	// exact_y keeps the fractional sum of intervals and each bar's y is rounded from it, so
	// rounding errors do not pile up from bar to bar.
	current_y = stop_y + bar_width;
	exact_y = stop_y + (float) bar_width;
	for (currentBar = 0; currentBar < number_bars; currentBar++) {
	    draw_bar (currentBar, current_y, start_x, g);
	    exact_y  += bar_interval;
	    current_y = Math.round (exact_y);
	}
    }

    private synchronized void draw_bar (int bar_number, int current_y,
						int start_x, Graphics g) {
	String value_string, label_a, label_b;
	int bar_value, bar_length, start_bar_x, current_bar_y, max_neg_value_length;
	int label_x, label_y;
	int label_center_y = current_y + bar_width;
	String [] sublabel = {"a", "b"};
	Polygon background = new Polygon ();

	value_string = getParameter ("value" + bar_number);
	if (value_string == null)
	    return;
	bar_value = Integer.parseInt (value_string);
	current_bar_y = current_y;
	bar_length = (int) Math.abs (bar_value * scaling_factor);
	if (bar_length == 0)
	    bar_length = 1;

	g.setColor (Color.gray);
	// In tall mode the gray shadow sits 6 pixels lower; for a negative bar it spans one pixel past
	// each end, and for a positive bar it starts one pixel right of start_x and runs three pixels
	// past the end.
	if (tall_mode) {
	    int x;

	    // shadow behind the bar
	    if (bar_value < 0)
	       x = start_x - Math.round (bar_length - 1);
	    else
	       x = start_x + 1;
	    
	    g.fillRect (x + ((bar_value < 0) ? -2 : 0), 
				current_bar_y + 6, bar_length + 2,
				Math.round (bar_width));
	    
	}
	if (bar_value < 0)
	    label_x = start_x - g.getFontMetrics().stringWidth (value_string) - 
	    			 Math.round (bar_length) - 2;
	else
	    label_x = start_x + Math.round (bar_length) + 4;
	label_y = current_bar_y + half_bar_width + half_font_height;
	g.setColor ((Color) colors [bar_number % 16]);
	g.drawString (value_string, label_x, label_y);

	label_a  = getParameter ("label" + bar_number + "a");
	label_b  = getParameter ("label" + bar_number + "b");

	if (max_neg_bar_value > 0)
	    max_neg_value_length = g.getFontMetrics().stringWidth ("" + 
			max_neg_bar_value);
	else
	    max_neg_value_length = 0;
	if (label_a == null)
	    label_a = "";
	if (!(label_b == null) && tall_mode) {
	    String [] labels  = {label_a, label_b};
	    for (int i = 0; i < 2; i++) {
		// Labels end three spaces' width plus the widest negative value left of start_neg_x; while
		// a label would start left of x 0 and has at least five characters, its last five are
		// swapped for an ellipsis, so a 17-character label shrinks to 15, then 13.
		while ((label_x = start_neg_x - white_space - max_neg_value_length - 
			    g.getFontMetrics().stringWidth (labels[i])) < 0 && labels[i].length() >= 5) {
		    labels [i] = labels[i].substring (0, labels[i].length() - 5);
		    labels [i] = labels[i] + "...";
		}
		label_y = current_y + half_bar_width - g.getFontMetrics().getLeading() +
					    	i * g.getFontMetrics().getHeight();
		g.drawString (labels[i], label_x, label_y);
	    }
	}
	else {
	    while ((label_x = start_neg_x - white_space - max_neg_value_length -
		      g.getFontMetrics().stringWidth (label_a)) < 0 && label_a.length() >= 5) {
		label_a = label_a.substring (0, label_a.length() - 5);
		label_a = label_a + "...";
	    }
	    label_y = current_bar_y + half_bar_width + half_font_height;
	    g.drawString (label_a,  label_x, label_y);
	}
	if (bar_value < 0)
	    start_bar_x = start_x - bar_length;
	else
	    start_bar_x = start_x;
	if (!tall_mode)
	    start_bar_x++;
	g.setColor ((Color) colors [bar_number % 16]);
	g.fillRect (start_bar_x, current_bar_y, bar_length, Math.round (bar_width));
    }

    private synchronized void label_X_axis (int start_neg_x, int y, int stop_x,
				int chart_width, int max_bar_value, 
				    Graphics g, int edge) {
	int hatch_mark, offset = 0, x_scaled, increment, start_y_label,
	    start_x_label, length_hatch_mark = 5, current_position; 
	String hatch_mark_label;

	increment = calculate_axis_increment (max_bar_value);
	current_position = start_neg_x;
	setTitleFont(g);
	g.setColor (Color.darkGray);

	// offset rounds the largest negative value down to a multiple of the increment and marks begin
	// one increment lower, at start_neg_x; with max_neg_bar_value 37 and increment 10, offset is
	// 30, the leftmost mark reads -40 and zero lies 40 units in.
	if (max_neg_bar_value > 0) {
	    offset = (max_neg_bar_value / increment) * increment;
	    hatch_mark = -increment;
	}
	else {
	    // Without negatives the first mark is one increment in, and start_x keeps its init value
	    // start_neg_x, where this line draws the zero line.
	    hatch_mark = increment;
	    g.drawLine (start_neg_x, start_y, start_neg_x, stop_y);
	}

	// all this cheese is so that we can offset labels when there is a
	// negative remainder 

	while (current_position < stop_x) {
	    start_y_label = y;
	    x_scaled = (int)((hatch_mark + ((max_neg_bar_value > 0) ? increment : 0)) *
		    scaling_factor);
	    current_position = start_neg_x + x_scaled;

	    // The mark labelled 0 stores its x in the start_x field and draws a full-height line
	    // there, and draw_bar measures bars from that x.
	    if (hatch_mark - offset == 0) {
		start_x = current_position;
		g.drawLine (start_x, start_y, start_x, stop_y);
	    }

	    if (current_position > stop_x)
		break;
	    g.drawLine (current_position, y, current_position, y + edge * length_hatch_mark);
	    hatch_mark_label  = new String (new Integer (hatch_mark - offset).toString());
	    start_x_label = (int)(current_position - 
			    g.getFontMetrics().stringWidth (hatch_mark_label)/2.0);

	    if (edge == -1)
		start_y_label = y - length_hatch_mark - 3;
	    if (edge == 1)
		start_y_label = y + length_hatch_mark + 3 + g.getFontMetrics().getAscent();
	    g.drawString (hatch_mark_label, start_x_label, start_y_label);
	    hatch_mark += increment;
	}
    }

    /**
     * Returns the largest magnitude among values that are zero or below, or -1 when none are;
     * missing valueN parameters are skipped.
     */
    private int get_max_neg_value (int number_elements) {
	String parameter;
	int max_value = -1, element_value, element_number;

	for (element_number = 0; element_number < number_elements; element_number++) {
	     parameter = getParameter ("value" + element_number);
	     if (parameter != null) {
		element_value = Integer.parseInt (parameter);
		if (element_value <= 0 && element_value * -1 > max_value)
		    max_value = element_value * -1;
	     }
	}
	return max_value;
    }

    /**
     * Totals above 1000 are divided by ten until they are not, keeping the factor, values still
     * above 500 are halved, and the divisor with a division count closest to 10 wins, with ties
     * keeping the earlier one. For 137 the counts are 137, 27.4, 13.7, 6.85, 5.48 and 2.74, so the
     * increment is 20; 4500 becomes 450 with factor 10, 50 gives exactly 9, and the increment is
     * 500.
     */
    public int calculate_axis_increment (int total_bar_value) {
	int element_number, multiplying_factor = 1, best_divisor = 1;
	float number_divisions, granularity, normalized_bar_value = total_bar_value,
	    best_granularity = 9.999999E06F;
        float [] divisors  = {1F, 5F, 10F, 20F, 25F, 50F};

       // note that this allowable increments are not used as increment 
       // absolutely but are used to calculate what number of axes you would
       // get if you incremented them by x and then divided this into the 
       // total bar value. Choosing the best divisor is determined by choosing
       //  the number of axes closest to 10.
       
	if (total_bar_value < 10)
	    return 1;
	for (element_number = 0, multiplying_factor = 1, normalized_bar_value = total_bar_value;
	    normalized_bar_value > 1000; element_number++) {
	    normalized_bar_value /= 10;
	    multiplying_factor *= 10;
	}
	if (normalized_bar_value > 500.0) {
	    multiplying_factor *= 2;
	    normalized_bar_value /= 2;
	}

	for (element_number = 0; element_number < 6; element_number++) {
	    if (element_number == 0)
	        number_divisions = normalized_bar_value;
	    else 
		number_divisions = normalized_bar_value/divisors[element_number];
	    if ((granularity = (10 - number_divisions)) < 0)
		granularity *= -1;
	    if (granularity < best_granularity) {
		best_divisor = element_number;
		best_granularity = granularity;
	    }
	}
	return (int)(divisors [best_divisor] * multiplying_factor);
    }  
}

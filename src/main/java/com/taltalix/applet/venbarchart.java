package com.taltalix.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * This class creates a Java Applet bar chart graph
 */
public class venbarchart extends venwebchart
{
	/**
	 * Also where bar names end: they are right-aligned against this line, one white_space to its
	 * left.
	 */
	private int left_border;                // location of the left side of chart
	/**
	 * Starts equal to left_border; label_X_axis moves it to the pixel of the zero hatch mark when
	 * negative values exist, so bars drawn after the axis start from zero.
	 */
	private int start_x0;                   // pixel location of origin along the X axis
	private int stop_x;                     // pixel location of the end of the X axis
	private int start_neg_x;
	private int start_y;
	private int stop_y;
	private int chart_height;
	private int chart_width;
	private int number_bars;                // the number of bars in the chart
	private int bar_spacing;                // number of pixels between bars
	private int max_bar_value;
	private int max_neg_bar_value;
	private int half_font_height;
	private int white_space;
	private int bar_width;            // thickness of a bar
	private int half_bar_width;           // 1/2 bar_width
	private float bar_interval;             // number of pixels to the next bar
	private float unit_length;              // number of pixels per axis increment
	private int increment;                  // division increment
	private boolean tall_mode;
	/**
	 * Create a chart which consists of a specified number of bars
	 */
	public synchronized void init()
	{
	String tmpstr;
		// get the number of bars from the html <applet> tag set up
	tmpstr = getParameter("number_bars");
	// Set before the early return so the background is white even without a number_bars parameter.
	setBackground( Color.white );
	if ( tmpstr==null )
		return;
	// A non-numeric number_bars throws NumberFormatException and ends init here.
	number_bars = Integer.parseInt( tmpstr );

		// calculate the size of the bar plot
	max_bar_value = get_max_value( number_bars );
	// get_max_value returns -1 when no value is above -1, so this keeps the positive side of the
	// axis at zero.
	if ( max_bar_value < 0 )
		max_bar_value = 0;
	max_neg_bar_value= get_max_neg_value( number_bars );

	// The left 9% of the width holds the bar names; start_x0 is only a first guess for the zero
	// line.
	start_x0 = left_border = Math.round(getSize().width * 0.09f);
	stop_x = Math.round(getSize().width * 0.99f);

	tall_mode = false;
	// Tall mode needs more than 16 pixels per bar after reserving 64 for titles. Example: height
	// 400 with 10 bars gives 336 / 10 = 33.6, so tall mode; 25 bars gives 13.4, so not.
	if ( ( (float)(getSize().height - 64) / number_bars ) > 16.0f )
		tall_mode = true;

	}

	public synchronized void paint( Graphics g )
	{
	int     start_row;
	String  title2 = null;

		// handle the chart borders
	setTitleFont( g );
	drawTitle( g, -1 );
	drawTitle( g, 1 );

	g.setColor( Color.darkGray );

	title2 = getParameter("title2");
	if ( title2 == null )
		start_y = getSize().height - ( g.getFontMetrics().getHeight() * 3 );
	else
		start_y = getSize().height - ( g.getFontMetrics().getHeight() * 4 );

	stop_y = g.getFontMetrics().getHeight() * ( title2 == null ? 3 : 4 );
	chart_height = start_y - stop_y;
	chart_width = stop_x - left_border;

	if ( max_neg_bar_value > 0 )
		start_neg_x = left_border + g.getFontMetrics().stringWidth("-" + max_neg_bar_value);
	else
		start_neg_x = start_x0;

	if ( tall_mode )
		{
		// Makes n intervals plus half an interval of margin fill the chart, with bars half an
		// interval thick. Example: height 300 and 4 bars give 600 / 9 = 66.7, bar_width 33,
		// half_bar_width 17.
		bar_interval = 2f * chart_height / ( ( number_bars * 2 ) + 1 );
		bar_width = Math.round( bar_interval * ( 1f/2f ) );
		half_bar_width = Math.round( bar_interval * ( 1f/4f ) );
		}
	else
		{
		// Bars are two thirds of an interval thick. Example: height 300 and 4 bars give 900 / 14 =
		// 64.3, bar_width 43, half_bar_width 21.
		bar_interval = 3f * chart_height / ( ( number_bars * 3 ) + 2 );
		bar_width = Math.round( bar_interval * ( 2f/3f ) );
		half_bar_width = Math.round( bar_interval * ( 1f/3f ) );
		}
	bar_spacing = (int)bar_interval - bar_width;

	/* calculate the proper increment on the X axis */
	int chart_max_value = max_bar_value + max_neg_bar_value;
	// The increment spans both sides of zero, so it uses the sum of the largest positive value and
	// the most negative magnitude.
	increment = calculate_axis_increment( chart_max_value );

	// get the ratio of number of pixels to 1 axis points
	unit_length = get_unit_len( g );


	// Adding half the ascent to a bar's mid row puts the text baseline so the text sits centered
	// on the bar.
	half_font_height = (int)(g.getFontMetrics().getAscent() / 2.0D);
	white_space = g.getFontMetrics().stringWidth("   ");

	// draw border around chart
	g.drawLine(left_border, stop_y, stop_x, stop_y);
	g.drawLine(left_border, start_y, left_border, stop_y);
	g.drawLine(left_border, start_y, stop_x, start_y);
	g.drawLine(stop_x, start_y, stop_x, stop_y);

	if ( max_bar_value + max_neg_bar_value <= 10 )
		{
		}

	// draw lines and labels on X axis
	label_X_axis( start_neg_x, stop_y, stop_x, chart_width, g, TOP_EDGE );
	label_X_axis( start_neg_x, start_y, stop_x, chart_width, g, BOTTOM_EDGE );

	start_row = stop_y + bar_width;
	// draw bars using standard spacing
	float start_row_float = stop_y + bar_width;
	for( int current_bar = 0; current_bar < number_bars; current_bar++ )
		{
		draw_bar( current_bar, start_row, g );
		start_row_float += bar_interval;
		start_row = Math.round( start_row_float );
		}
	}
	/**
	 * Draws one bar with its value label, name and, in tall mode, a shadow. Nothing is drawn if
	 * value<n> is missing.
	 */
	private synchronized void draw_bar( int bar_number, int start_row, Graphics g )
	{
	int     length_bar;
	int     start_bar_x;
	int     label_x;
	int     label_y;
	int     neg_max_label_len;
	String  label_a = null;
	String  label_b = null;
	int     bar_value=0;
	String  value_string;
	String[]  labels = { "a", "b" };
	Polygon poly = new Polygon();

	int label_center_y = start_row + bar_width;
	// value0 is assumed to be the first value in the array
	value_string = getParameter( "value" + bar_number );
	if ( value_string == null )
		return;
	bar_value = Integer.parseInt( value_string );

	// Pixels = value * pixels per increment / increment. Example: value 50, unit_length 40,
	// increment 10 gives 200. A zero value still gets one pixel.
	length_bar = Math.abs( Math.round(  bar_value * unit_length / increment  ) );
	if ( length_bar == 0)
		length_bar = 1;



	// draw bar shadow
	g.setColor( Color.gray );
	if ( tall_mode )
		{
		int x;
		// calculate starting x position of bar shadow
		if ( bar_value < 0 )
			x = start_x0 - length_bar - 1;
		else
			x = start_x0 + 1;

		// The shadow sits 6 pixels below the bar and 2 pixels wider; negative shadows shift 2
		// further left to stay under the bar.
		g.fillRect( x + ( (bar_value<0)?-2:0 ), start_row+6, length_bar+2, Math.round(bar_width) );
		}

	// calculate starting x position of value label
	if ( bar_value < 0 )
		label_x = start_x0 - g.getFontMetrics().stringWidth( value_string ) - length_bar - 4;
	else
		label_x = start_x0 + length_bar + 4;

	// calculate y position of value label
	label_y = start_row + half_bar_width + half_font_height;

	// draw value label using the descending bar color table
	g.setColor((Color)colors[bar_number % colors.length]);
	g.drawString( value_string, label_x, label_y );

	label_a = getParameter( "label" + bar_number + "a");
	label_b = getParameter( "label" + bar_number + "b");

	// find scaled values of the bar length
	if ( max_neg_bar_value > 0 )
		neg_max_label_len = g.getFontMetrics().stringWidth("" + max_neg_bar_value );
	else
		neg_max_label_len = 0;

	// Without label<n>a the name is left blank, but the bar is still filled.
	if ( label_a == null )
		label_a = "";

	// draw name of this bar on the left of the chart
	if ( label_b != null && tall_mode )
		{
		// display 2 lines of text
		labels[0] = label_a;
		labels[1] = label_b;
		for ( int i=0; i<2; i++ )
			{
			label_x = left_border - white_space - g.getFontMetrics().stringWidth( labels[i] );
			// The second line is one font height below the first.
			label_y = start_row + half_bar_width - g.getFontMetrics().getLeading() + ( i * g.getFontMetrics().getHeight() );
			g.drawString( labels[i], label_x, label_y );
			}
		}
	else
		{
		// display 1 line of text
		label_x = left_border - white_space - g.getFontMetrics().stringWidth( label_a );
		label_y = start_row + half_bar_width + half_font_height;
		g.drawString( label_a, label_x, label_y );
		}

	// select the bar start x depending upon if it is positive or negative
	if ( bar_value < 0 )
		start_bar_x = start_x0 - length_bar;
	else
		start_bar_x = start_x0;

	if ( !tall_mode )
		start_bar_x++;

	g.setColor((Color)colors[bar_number % colors.length]);
	g.fillRect( start_bar_x, start_row, length_bar, Math.round(bar_width) );
	}

	/**
	* label the X axis with hatch marks and numbers at every increment,
	* drawing the zero axis across the chart
	*/
	private synchronized void label_X_axis( int start_neg_x, int current_row, int stop_x, int chart_width, Graphics g, int edge )
	{
	int     length_hatch_mark;
	int     position;
	int     start_pos;
	int     start_x;
	int     start_y;
	int     hatch_mark;
	int     incr_number;
	String  hatch_mark_label;

	setTitleFont( g );
	g.setColor(Color.darkGray);

	if ( max_neg_bar_value > 0 )
		{
		position = start_neg_x;
		start_pos = start_neg_x;
		// Starts at the next multiple of increment strictly beyond the most negative value,
		// matching neg_limit in get_unit_len. Example: max_neg 23, increment 10 gives -30.
		hatch_mark = 0 - ( ( max_neg_bar_value + increment ) / increment ) * increment;
		}
	else
		{
		// With no negatives, zero is the left border, so the first mark is one increment in.
		position = left_border + Math.round(unit_length);
		start_pos = left_border + Math.round(unit_length);
		hatch_mark = increment;
		}
	incr_number = 1;

	while (position < stop_x)
		{
		start_y = current_row;
		length_hatch_mark = 5;
		if ( hatch_mark == 0 )
			{
			// set axis across chart
			start_x0 = position;
			start_x = position;
			// this.start_y is the chart bottom; the local start_y shadows it.
			g.drawLine(start_x0, this.start_y, start_x, stop_y);
			}

		if ( position > stop_x )
			break;
		g.drawLine(position, current_row, position,current_row + ( edge * length_hatch_mark));

		// label the X axis
		// convert hatch mark to a label
		hatch_mark_label = new String( (new Integer(hatch_mark)).toString() );

		// determine where to start the label based on the length of the label
		start_x = (int) Math.round( position - g.getFontMetrics().stringWidth( hatch_mark_label ) / 2.0 );

		if ( edge == TOP_EDGE )
			start_y = current_row - length_hatch_mark - 3;
		if ( edge == BOTTOM_EDGE )
			start_y = current_row + length_hatch_mark + 3 + g.getFontMetrics().getAscent();

		// draw the label of every hash mark
		g.drawString( hatch_mark_label, start_x, start_y );

		hatch_mark = hatch_mark + increment;
		// Each position is computed from start_pos, not accumulated, so rounding errors do not
		// build up.
		position = start_pos + Math.round(unit_length * incr_number++);
		}
	}
	/**
	 * Returns the magnitude of the most negative value, or 0 when none is negative or no values
	 * are present.
	 */
	private int get_max_neg_value( int number_elements )
	{
	int         element_value;
	int         element_number;
	int         max_value = 0;
	String      parameter;

	for ( element_number = 0; element_number < number_elements; element_number++)
		{
		parameter = getParameter( "value" + element_number );

		if ( parameter != null )
			{
			element_value = Integer.parseInt( parameter );

			// are looking at the most negative value
			if ( element_value <= 0 && ( element_value * -1 ) > max_value )
				max_value = element_value * -1;
			}
		}

	return max_value;
	}
	/**
	 * Values below 10 get an increment of 1. Otherwise it picks the increment giving about 10
	 * divisions. Example: 230 gives divisions 230, 46, 23, 11.5, 9.2, 4.6, so 25 wins. 3000 scales
	 * to 300 with factor 10, and 25 * 10 = 250 wins.
	 */
	public int calculate_axis_increment( int total_bar_value )
	{
	int         best_divisor = 1;
	int         multiplying_factor = 1;
	float       number_divisions;
	float       normalized_bar_value = (float)total_bar_value;
	float       best_granularity = (float)9999999.0;
	float       granularity;
	float       divisors[] = {1.0f, 5.0f, 10.0f, 20.0f, 25.0f, 50.0f};


	if ( total_bar_value < 10 )
		return 1;

	// force the max value to be < 1000
	multiplying_factor = 1;
	while( normalized_bar_value > 1000 )
		{
		normalized_bar_value = normalized_bar_value / 10;
		multiplying_factor *= 10;
		}

	// Halving keeps a 501–1000 range from needing more than 50 per division. Example: 800 becomes
	// 400 with factor 2, giving 100.
	if ( normalized_bar_value > 500 )
		{
		multiplying_factor *= 2;
		normalized_bar_value /= 2;
		}

	// calculate the optimum number of points on the x-axis
	for( int i = 0; i < 6; i++ )
		{
		if ( i == 0 )
			number_divisions = normalized_bar_value;
		else
			number_divisions = normalized_bar_value / divisors[i];

		granularity = (float)10.0 - number_divisions;

		if ( granularity < 0 )
			granularity = (float)( -1.0 * granularity );

		if ( granularity < best_granularity )
			{
			best_divisor = i;
			best_granularity = granularity;
			}
		}

	return (int)(divisors[best_divisor] * multiplying_factor);
	}

	/**
	* returns the number of pixels per axis increment
	*/
	private float get_unit_len(Graphics g)
	{
	int max_total_bar_len;
	int neg_limit;
	int pos_limit;
	int total_bar_limit;

	pos_limit = 0;
	neg_limit = 0;

	// Leaves room right of the longest positive bar for its value label, and for the widest
	// negative label.
	max_total_bar_len = chart_width - g.getFontMetrics().stringWidth("" + max_bar_value );
	if ( max_neg_bar_value > 0 )
		{
		neg_limit = ( ( max_neg_bar_value + increment ) / increment  ) * increment;
		max_total_bar_len -= g.getFontMetrics().stringWidth(" -" + max_neg_bar_value );
		}

	if ( max_bar_value > 0 || neg_limit == 0 )
		pos_limit = ( ( max_bar_value + increment ) / increment  ) * increment;

	total_bar_limit = pos_limit + neg_limit;

	return ( ( (float)max_total_bar_len / total_bar_limit ) * increment );
	}
}

/*
 * Draws a vertical bar chart from applet parameters: number_bars, value<n> for each bar, and up to
 * two labels, label<n>a and label<n>b, below each bar. init fixes the plot area and bar spacing
 * from the applet size. It scales values so the largest fills 95% of the height. paint then draws
 * the axes, each bar through draw_bar and the Y axis ticks through label_Y_axis, all reading those
 * fields.
 */
package com.taltalix.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class vbarchart extends webchart {
    protected int start_x, stop_x;
    protected int start_y, stop_y;
    protected int chart_height, chart_width;
    protected int number_bars;
    protected int bar_interval, max_bar_interval;
    protected int bar_width, half_bar_width;
    protected int bar_spacing;
    protected int max_bar_value;
    protected float scaling_factor;


    public synchronized void init ()
    {
        String parameter = getParameter ("number_bars");

        // Without number_bars every geometry field stays zero, so paint draws no bars.
        if (parameter == null) {
            return;
        }

        number_bars = Integer.parseInt (parameter);

        // Calculate the start_x, start_y, stop_x, stop_y, chart parameters.
        start_x = (int)(size().width * 0.05);
        // The plot runs from 5% of the width to the right edge. The baseline sits at 76% of the
        // height and the top at 3%, which leaves room below for labels.
        stop_x = size().width;
        start_y = (int)(size().height * 0.76);
        stop_y = (int)(size().height * 0.03);
        chart_height = start_y - stop_y;
        chart_width = stop_x - start_x;
        // Calculate the bar_interval, bar_width , bar_spacing parameters.
        if (number_bars > 12) {
            // With more than 12 bars, the bars share the full width and each bar is two thirds of
            // its interval.
            bar_interval = chart_width/number_bars;
            bar_width = (int)(bar_interval * 2/3.0);
            half_bar_width = (int)(bar_interval/3.0);
            bar_spacing = bar_interval - bar_width;
        } else {
            // With 12 or fewer bars, each interval is a twelfth of the width and the chart is
            // narrowed and centred. A width of 600 and 5 bars give an interval of 47, a chart
            // width of 235, start_x of 182 and bars 18 wide.
            bar_interval = (int)(chart_width/12.0);
            chart_width = number_bars * bar_interval;
            start_x = (int)((size().width - chart_width)/2.0);
            stop_x = start_x + chart_width;
            bar_width = (int)(bar_interval * 0.4);
            half_bar_width = (int)(bar_interval * 0.2);
            bar_spacing = half_bar_width;
        }

        // Get the maximum value from the list.
        max_bar_value = get_max_value (number_bars);
        // A chart height of 292 and a maximum of 100 give about 2.774 pixels per unit, so a value
        // of 50 draws 138 pixels tall.
        scaling_factor =  (float)chart_height/max_bar_value *0.95f;
    } // init


    public synchronized void paint (Graphics g)
    {
        int current_x, current_bar;

        // Initialize the Y axis at the leftmost portion of the screen.
        drawTitle (g, 1);
        g.setColor (Color.black);
        g.drawLine (start_x, start_y, start_x, stop_y);
        g.drawLine (start_x, start_y, stop_x, start_y);

        // The first bar starts one bar width right of the Y axis, and each next bar is one
        // bar_interval further right.
        current_x = start_x + bar_width;
        for (current_bar = 0; current_bar < number_bars; current_bar++) {
            draw_bar (current_bar, current_x, start_y, g);
            current_x += (bar_interval);
        }

        label_Y_axis (start_x, start_y, stop_y, chart_height, max_bar_value, g);
    } // paint


    synchronized void draw_bar (int bar_number,
                                int start_x, int start_y,
                                Graphics g)
    {
        int bar_center_x = start_x + half_bar_width;
        int label_x;
        int label_y;
        int value_x;
        String [] sublabel = {"a", "b"};
        Polygon b3d = new Polygon ();
        // A bar without its value parameter is skipped.
        String value_string = getParameter ("value" +
                                            bar_number);
        if (value_string == null)
            return;

        int bar_value = Integer.parseInt (value_string);

        int bar_height = (int)(bar_value * scaling_factor);
        // A zero-height bar is drawn one pixel tall so it stays visible.
        if (bar_height == 0)
            bar_height = 1;

        g.setColor ((Color)colors[bar_number % 16]);
        g.fillRect (start_x, start_y - bar_height, bar_width, bar_height);
        // With 11 or fewer bars, a 6-pixel gray strip beside the bar acts as a shadow. The value
        // is then drawn in gray, so the bar colour is set again before the labels.
        if (number_bars <= 11) {
            g.setColor (Color.gray);
            g.fillRect (start_x + bar_width, start_y - bar_height + 4,
                        6, bar_height - 4);
        }


        setTitleFont (g);
        value_x = (int)
            (bar_center_x - (g.getFontMetrics ().stringWidth (value_string)/2.0));
        // The value sits just above the bar top, raised by the font's descent and leading.
        label_y = start_y - 1 - bar_height -
            g.getFontMetrics ().getDescent () -
            g.getFontMetrics ().getLeading ();
        g.drawString (value_string, value_x, label_y);

        if (number_bars <= 11)
            g.setColor ((Color)colors[bar_number % 16]);
        setLabelFont (g);
        for (int i = 0; i < 2; i++) {
            String bar_label = getParameter ("label" +
                                             bar_number +
                                             sublabel[i]);

            // A missing first label also skips the second.
            if (bar_label == null)
                return;

            label_x = (int)
                (bar_center_x - (g.getFontMetrics ().stringWidth (bar_label)/2.0));

            label_y = start_y + 2 * g.getFontMetrics ().getLeading () +
                (g.getFontMetrics ().getHeight () * (i + 1));

            g.drawString (bar_label, label_x, label_y);
        }
    }  // draw_bar


    synchronized void label_Y_axis (int start_x, int start_y, int stop_y,
                                    int chart_height, int max_bar_value,
                                    Graphics g)
    {
        int hatch_mark;
        int start_x_label;
        int start_y_label;
        int increment;
        int y_position;


        // Calculate the increment required for the hatch marks.
        increment = calculate_axis_increment (max_bar_value);

        int length_hatch_mark = 5;
        y_position = start_y;
        setTitleFont (g);
        g.setColor (Color.black);
        hatch_mark = increment;
        // Ticks fall at multiples of the increment, scaled like the bars. They stop once one would
        // land above the top of the plot.
        while (y_position > stop_y) {
            int y_scaled =  (int)(hatch_mark * scaling_factor);
            y_position = start_y - y_scaled;

            if (y_position < stop_y)
                return;

            g.drawLine (start_x, y_position, start_x - length_hatch_mark, y_position);
            String hatch_mark_label = new String (new Integer (hatch_mark).toString ());
            // Labels are right-aligned to the left of the tick with two spaces of padding, and
            // centred vertically by half the ascent.
            start_x_label = start_x - length_hatch_mark -
                g.getFontMetrics ().stringWidth (hatch_mark_label + "  ");
            start_y_label = (int)(y_position + g.getFontMetrics ().getAscent ()/2.0);
            g.drawString (hatch_mark_label, start_x_label, start_y_label);
            hatch_mark += increment;
        }

    }  // label_Y_axis
} // class vbarchart

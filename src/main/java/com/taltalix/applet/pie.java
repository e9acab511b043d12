/*
 * Draws a pie chart from applet parameters. number_slices gives the count, and slice i reads
 * "value"+i as a percentage, "color"+i as an index into colors, and an optional "label"+i. Slices
 * are laid end to end from the top of the circle, each filled as a polygon with one rim point per
 * percent.
 */
package com.taltalix.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class pie extends webchart {
  private int number_slices;
  private int radius=100;
  private int center_x=275,center_y=130;

  /**
   * Without number_slices, number_slices stays 0 and paint draws only the title.
   */
  public synchronized void init()
  {
    String parameter = getParameter ("number_slices");
    if (parameter == null) return;
    number_slices = Integer.parseInt (parameter);
    center_x=size().width/2;
  }

  public synchronized void paint(Graphics g)
  {
    setTitleFont(g);
    drawTitle(g,1);
    int end_previous = 0;
    String parameter;
    for (int i=0; i<number_slices; i++)
    {
      parameter = getParameter ("value"+i);
      if (parameter == null) return;
      int percentage = Integer.parseInt (parameter);
      String label = getParameter("label"+i);
      parameter = getParameter ("color"+i);
      if (parameter == null) return;
      int color = Integer.parseInt(parameter);
      // The first argument is read before the assignment in the second, so each slice runs from
      // the old end to the new one; the color index wraps at 16.
      drawSlice(end_previous,(end_previous = end_previous + percentage),(Color) colors[color%16],g,label);
    }
  }
  
  synchronized void drawSlice(int percent_start, int percent_stop, Color slice_color, Graphics g, String label)
  {
    Polygon slice = new Polygon();
    int x,y;
    int  percentage = percent_stop - percent_start;
    // Slices under one percent are not drawn.
    if (percentage <1) return;
    slice.addPoint (center_x, center_y); // center
    // Shifting by 25 of 100 steps turns the start to the top, e.g. 0 percent gives angle -π/2,
    // which is up since AWT y grows downward.
    for (int i = percent_start-25; i <= percent_stop-25; i++) 
    {
      x = (int) (center_x+radius*Math.cos (i*2*Math.PI/100));
      y = (int) (center_y+radius*Math.sin (i*2*Math.PI/100));
      slice.addPoint (x, y);
    }
    slice.addPoint (center_x, center_y);
    g.setColor(slice_color);
    g.drawPolygon(slice);
    g.fillPolygon(slice);
    if (label == null) return;
    float label_percent_angle = (float)((percent_start - 25 + percentage/2)*2*Math.PI/100);
    int median = percent_start + percentage/2;
    int label_x,label_y;
    label_x = (int) (center_x + (radius*1.15)*Math.cos(label_percent_angle));
    // Labels whose middle lies in the left half are moved left by their width; those in the lower
    // half are moved down one line height.
    if (median <0 || median >50) label_x -= g.getFontMetrics().stringWidth(label);
    label_y = (int) (center_y + (radius*1.15)*Math.sin(label_percent_angle));
    if (median >=25 && median <= 75) label_y += g.getFontMetrics().getHeight();
    g.setColor(slice_color);
    g.drawString(label,label_x,label_y);
  }
}

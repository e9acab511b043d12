package com.taltalix.bool.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Line border with rounded corners, drawn around a group of the query editor.
 */
class RoundedBorder extends AbstractBorder {

  private final Color color;
  private final int thickness;
  private final int radius;

  /**
   * @param color the line colour
   * @param thickness the line width in pixels
   * @param radius the diameter of the corner arcs in pixels
   */
  RoundedBorder(Color color, int thickness, int radius) {
    this.color = color;
    this.thickness = thickness;
    this.radius = radius;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(color);
      g2.setStroke(new BasicStroke(thickness));
      int offset = thickness / 2;
      g2.drawRoundRect(x + offset, y + offset, width - thickness, height - thickness, radius, radius);
    } finally {
      g2.dispose();
    }
  }

  /** Room for the line and for the corners, so children are not drawn over the arcs. */
  @Override
  public Insets getBorderInsets(Component c) {
    int inset = thickness + radius / 4;
    return new Insets(inset, inset, inset, inset);
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    int inset = thickness + radius / 4;
    insets.set(inset, inset, inset, inset);
    return insets;
  }
}

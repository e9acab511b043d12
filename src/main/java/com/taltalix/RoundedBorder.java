/*
 * Swing border that outlines a component with a rounded rectangle and reports fixed insets. It
 * uses the colour given to setBorderColor, or a darker shade of the component's background when
 * none is set.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class RoundedBorder extends AbstractBorder {

    private Insets borderInsets;
    /**
     * Every constructor overwrites these, passing the defaults when no arc size is given.
     */
    private int arcWidth  = 15;
    private int arcHeight = 15;
    private Color borderColor = null;

    private static final int DEFAULT_BORDER_INSETS = 2;
    private static final int DEFAULT_ARC_WIDTH  = 15;
    private static final int DEFAULT_ARC_HEIGHT = 15;

    public RoundedBorder(){
       this(new Insets(DEFAULT_BORDER_INSETS,DEFAULT_BORDER_INSETS,
                       DEFAULT_BORDER_INSETS,DEFAULT_BORDER_INSETS));
    }

    public RoundedBorder(Insets insets){
        this(insets, DEFAULT_ARC_WIDTH, DEFAULT_ARC_HEIGHT);
    }

    public RoundedBorder(int arcWidth, int arcHeight){
        this(new Insets(DEFAULT_BORDER_INSETS,DEFAULT_BORDER_INSETS,
                        DEFAULT_BORDER_INSETS,DEFAULT_BORDER_INSETS),
             arcWidth,arcHeight);
    }

    public RoundedBorder(Insets insets, int arcWidth, int arcHeight){
        borderInsets = insets;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void setInsetValue(Insets insets){
        this.borderInsets = insets;
    }

    /**
     * Changes the stored Insets object in place, so an Insets passed to a constructor or
     * setInsetValue changes with it.
     */
    public void setInsetValue(int insetValue){
        borderInsets.top = insetValue;
        borderInsets.left = insetValue;
        borderInsets.bottom = insetValue;
        borderInsets.right = insetValue;
    }

    /**
     * Ignores the insets argument and returns the stored object itself, so a caller that changes
     * the result changes this border.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        return borderInsets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){
         int w = width;
         int h = height;
         // Moves the origin to the border's corner; the matching translate below restores it for
         // later painting.
         g.translate(x, y);

         if(borderColor != null){
          g.setColor(borderColor);
         }else{
          g.setColor(c.getBackground().darker());
         }

         // Drawing to w-2 and h-2 keeps the right and bottom edges inside the area: a width of 100
         // draws from x 0 to 98.
         g.drawRoundRect(0, 0, w-2, h-2, arcWidth, arcHeight);
         g.translate(-x, -y);
    }

    /**
     * Not opaque, because the rounded corners are outlined but never filled.
     */
    public boolean isBorderOpaque() {
        return false;
    }

    public void setBorderColor(Color borderColor) {
         this.borderColor = borderColor;
    }

    public Color getBorderColor() {
         return borderColor;
    }

}

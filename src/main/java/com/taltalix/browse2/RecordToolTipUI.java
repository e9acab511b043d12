/*
 * Paints tooltip HTML inside a rounded box with a vertical gradient and sizes the tooltip to its
 * text within fixed limits. paint asks getPreferredSize for the box size, so both methods lay out
 * the same text through BasicHTML views.
 */
package com.taltalix.browse2;

import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class RecordToolTipUI extends  ComponentUI {


   private static final int MAX_WIDTH = 600;
   private static final int MAX_HEIGHT = 800;
   /**
    * Total margin per axis, 20 pixels on each side: paint places the text rectangle at (20,20),
    * and getPreferredSize adds the same 40.
    */
   private static final int SPACING = 40;

   public void installUI(JComponent c) {
     super.installUI(c);
     LookAndFeel.installProperty(c, "opaque", Boolean.FALSE);
   }
 
   public void paint(Graphics g, JComponent c){

     // getPreferredSize returns null when there is no tip text, so the component's own preferred
     // size is used instead.
     Dimension d = getPreferredSize(c); 
     if ( d == null ) d = c.getPreferredSize();
     int height = d.height;
     int width = d.width;

     Graphics2D g2 = (Graphics2D)g;

     String tipText = ((JToolTip)c).getTipText();
     if (tipText == null)
       tipText = "";
        
     Color topColor = SierraColor.EXPANDED_INFO_BACKGROUND;
     Color bottomColor= SierraGUIUtils.lighter(topColor, 0.2);   
     GradientPaint gradPaint = new GradientPaint(0,0,topColor,0,height,bottomColor);
     g2.setPaint(gradPaint);

     Insets insets = c.getInsets();
     g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
     // The fill and the outline share the same bounds and corner arcs of 20, so the grey border
     // traces the gradient's edge.
     g2.fillRoundRect(0, 0, width - insets.left - insets.right - 1, height - insets.top - insets.bottom - 1, 20, 20); 
     g2.setPaint(Color.gray);
     g2.setStroke(new BasicStroke(1f));
     g2.drawRoundRect(0, 0, width - insets.left - insets.right - 1, height - insets.top - insets.bottom - 1, 20, 20); 
     g2.setPaint(SierraColor.FOREGROUND_COLOR);
     g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

     c.setForeground(SierraColor.FOREGROUND_COLOR);   

     View view = BasicHTML.createHTMLView(c, tipText);
     Rectangle rect = new Rectangle(20,20,width - SPACING,height - SPACING);
     view.paint(g, rect);

   }
 
   public Dimension getPreferredSize(JComponent c){
 
     String tipeText = null;
     if( c != null && (tipeText = ((JToolTip)c).getTipText()) != null){
       
       View v = BasicHTML.createHTMLView(c, tipeText); 
       if(v != null){
         
         // Unwrapped text width plus margins. Past 600 the view is narrowed to 560 so the text
         // wraps, and the height below is read from the wrapped layout; for example, 700 pixels of
         // text gives a width of 600. The height is then capped at 800.
         int width = (int) v.getPreferredSpan(View.X_AXIS) + SPACING;
 
         if(width > MAX_WIDTH){
           width = MAX_WIDTH;
           v.setSize(MAX_WIDTH - 40, 0);
         }
 
         int height = (int) v.getPreferredSpan(View.Y_AXIS) + SPACING;
 
         if(height > MAX_HEIGHT) height = MAX_HEIGHT;
 
         return new Dimension(width, height);
       }
     }
 
     return null;
     
   }

}

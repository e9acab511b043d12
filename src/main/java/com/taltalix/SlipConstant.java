package com.taltalix;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class SlipConstant models a constant that works within a SLIP two-dimensional layout (as opposed
 * to a one-dimensional flow layout).
 */
class SlipConstant extends RendererElement implements RenderableElementFragment
   {
   private String value; // required attribute.

   public SlipConstant(Element element) throws DataConversionException
      {
      super(element);
      }

   protected void processAttributes(Element element)
      {
      value = element.getAttributeValue("value");
      }

   // SlipConstant methods.
   public String getValue()
      {
      return value;
      }

   // RenderableElementFragment methods.

   public int computeWidth(Graphics2D g)
      {
      String value = getValue();

      // A missing or empty value takes no width.
      if ((value == null) || (value.length() == 0))
         {
         return 0;
         }

      FontMetrics fm = g.getFontMetrics();
      return fm.stringWidth(value);
      }

   /**
    * Always returns the current font's line height, even when the value is empty.
    */
   public int computeHeight(Graphics2D g)
      {
      FontMetrics fm = g.getFontMetrics();
      return fm.getHeight();
      }

   public int render(Graphics2D g, int x, int y)
      //
      // Render the element starting at position (x,y) and return the width that was used.
      //
      {
      // Return zero if there's no value to display

      String value = getValue();

      if ((value == null) || (value.length() == 0))
         {
         return 0;
         }

      int width = computeWidth(g);

      // drawString treats y as the text baseline.
      g.drawString(value, x, y);

      return width;
      }
   }

package com.taltalix;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class SlipData models a datafield that works within a SLIP two-dimensional layout (as opposed
 * to a one-dimensional flow layout).
 */
class SlipData extends RendererElement implements RenderableElementFragment
   {
   private String id;  // required attribute

   // optional attribute

   private boolean truncate;
   private int max;

   public SlipData(Element element) throws DataConversionException
      {
      super(element);
      }

   protected void processAttributes(Element element) throws DataConversionException
      {
      id = element.getAttributeValue("id");

      // Attribute 'max' is optional.

      Attribute attribute = element.getAttribute("max");
      // Truncation applies only when max is present. A non-integer max fails construction with
      // DataConversionException. Without max, max is -1.
      if (attribute != null)
         {
         max = attribute.getIntValue(); // may throw an exception.
         truncate = true;
         }
      else
         {
         max = -1;
         truncate = false;
         }
      }

   // SlipData methods.

   public String getID()
      {
      return id;
      }

   public boolean isTruncated()
      {
      return truncate;
      }

   public int getMax()
      {
      return max;
      }

   public String getIDValue()
      {
      String id = getID();
      // Looked up by id in the renderer's shared name/value map on every call, so the result
      // follows the current map.
      String value = (String) SlipRenderer.getNameValueMap().get(id);

      if (value == null)
         {
            return "";
         }

      // Trimmed before truncation, e.g. "  abcdef " with max 3 gives "abc". A whitespace-only
      // value counts as empty.
      value = value.trim();
      if (value.length() == 0)
         {
            return "";
         }

      if (truncate && (getMax() < value.length()))
         { // Truncate the value.
         value = value.substring(0, getMax());
         }

      // Good to go!

      return value;
      }

   // RenderableElementFragment methods.

   public int computeWidth(Graphics2D g)
      {
      String value = getIDValue();
      if (value.length() == 0)
         {
         return 0;
         }

      FontMetrics fm = g.getFontMetrics();
      return fm.stringWidth(value);
      }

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

      String value = getIDValue();
      if (value.length() == 0)
         {
         return 0;
         }

      FontMetrics fm = g.getFontMetrics();

      fm.getHeight();
      int width = fm.stringWidth(value);

      g.drawString(value, x, y);

      return width;
      }

   }

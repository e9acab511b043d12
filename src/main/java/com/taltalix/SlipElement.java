package com.taltalix;

import com.google.common.base.Strings;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.Map;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class SlipElement models a declared element that works within a SLIP two-dimensional layout (as opposed
 * to a one-dimensional flow layout).
 */
class SlipElement extends RendererElement implements Renderable
   {
   /**
    * When centeredX or centeredY is set, the matching x or y is 0 and unused. The position is then
    * computed at render time from the clip bounds.
    */
   private Orientation orientation; // optional attribute
   private boolean centeredX; // shadow state for attribute 'x'
   private boolean centeredY; // shadow state for attribute 'y'

   private int x; // optional attribute
   private int y; // optional attribute
   private String unlessId; // optional attribute

   public SlipElement(Element element) throws DataConversionException
      {
      super(element);
      }

   // RendererElement subclass overrides.

   protected void processAttributes(Element element)
      //
      // Process required and optional attributes.
      //
      {
      String value;

      // Attribute 'x' is optional. It defaults to "centered". If numeric then
      // it's the x location to start drawing this element.

      value = element.getAttributeValue("x");
      // A missing value, "centered" in any case, or a value that is not an integer all mean
      // centered.
      if ((value == null) || value.toLowerCase().equals("centered"))
         {
         x = 0;
         centeredX = true;
         }
      else
         {
         try
            {
            x = Integer.parseInt(value);
            centeredX = false;
            }
         catch (NumberFormatException e)
            {
            x = 0;
            centeredX = true;
            }
         }

      // Attribute 'y' is optional. It defaults to "centered". If numeric then
      // it's the y location to start drawing this element.

      value = element.getAttributeValue("y");
      if ((value == null) || value.toLowerCase().equals("centered"))
         {
         y = 0;
         centeredY = true;
         }
      else
         {
         try
            {
            y = Integer.parseInt(value);
            centeredY = false;
            }
         catch (NumberFormatException e)
            {
            y = 0;
            centeredY = true;
            }
         }

      // Attribute 'orientation' is optional.

      value = element.getAttributeValue("orientation");
      // A missing or unrecognised orientation falls back to portrait.
      if ((value == null) || value.toLowerCase().equals("portrait"))
         {
         orientation = Orientation.PORTRAIT;
         }
      else if (value.toLowerCase().equals("landscape"))
         {
         orientation = Orientation.LANDSCAPE;
         }
      else if (value.toLowerCase().equals("reverse-landscape"))
         {
         orientation = Orientation.REVERSE_LANDSCAPE;
         }
      else
         {
         orientation = Orientation.PORTRAIT;
         }

      // Attribute 'unless' is optional.

      unlessId = Strings.nullToEmpty(element.getAttributeValue("unless")).trim();
      }

   protected void processChildren(Element element) throws DataConversionException
      //
      // Process child elements. Note that unexpected children are discarded
      // (i.e. this is not considered an error)
      //
      {
      Iterator i = element.getChildren().iterator();
      while (i.hasNext())
         {
         Element child = (Element) i.next();
         String name = child.getName().toLowerCase();

         if (name.equals("font"))
            {
            addChild(new SlipFont(child));
            }
         else if (name.equals("constant"))
            {
            addChild(new SlipConstant(child));
            }
         else if (name.equals("data"))
            {
            addChild(new SlipData(child));
            }
         else if (name.equals("line"))
            {
            addChild(new SlipLine(child));
            }
         }
      }

   // SlipElement methods.

   public boolean isCenteredX()
      {
      return centeredX;
      }

   public boolean isCenteredY()
      {
      return centeredY;
      }

   public int getX()
      {
      return x;
      }

   public int getY()
      {
      return y;
      }

   public Orientation getOrientation()
      {
      return orientation;
      }

   /**
    * Sums fragment widths, applying font children in order. This leaves g set to the last font
    * declared in the element.
    */
   private int computeWidth(Graphics2D g)
      //
      // This method computes the width of the current element (with respect to the
      // current rendered context).
      //
      {
      int width = 0;

      Iterator i = childIterator();
      while (i.hasNext())
         {
         RendererElement element = (RendererElement) i.next();

         if (element instanceof SlipFont)
            {
            SlipFont slipFont = (SlipFont) element;
            g.setFont(new Font(slipFont.getName(), slipFont.getStyle(), slipFont.getSize()));
            }
         else if (element instanceof RenderableElementFragment)
            {
            RenderableElementFragment fragment = (RenderableElementFragment) element;
            width += fragment.computeWidth(g);
            }
         }

      return width;
      }

   /**
    * The tallest fragment under the fonts in effect. Font children change g the same way as in
    * computeWidth.
    */
   private int computeHeight(Graphics2D g)
      //
      // This method computes the height of the current element (with respect to the
      // current rendered context).
      //
      {
      int maxHeight = 0;

      Iterator i = childIterator();
      while (i.hasNext())
         {
         RendererElement element = (RendererElement) i.next();

         if (element instanceof SlipFont)
            {
            SlipFont slipFont = (SlipFont) element;
            g.setFont(new Font(slipFont.getName(), slipFont.getStyle(), slipFont.getSize()));
            }
         else if (element instanceof RenderableElementFragment)
            {
            RenderableElementFragment fragment = (RenderableElementFragment) element;
            int height = fragment.computeHeight(g);
            if (height > maxHeight)
               {
               maxHeight = height;
               }
            }
         }

      return maxHeight;
      }

   // Renderable overrides.

   @Override
   public void render(Graphics2D g)
      {
      // Don't render this element if the 'unless' field is set and the ID has a non-empty value in the map.
      if (!unlessId.isEmpty())
         {
         // Any non-empty mapped value for unlessId suppresses the element, even whitespace only,
         // since this value is not trimmed.
         Map map = SlipRenderer.getNameValueMap();
         if (map != null && Strings.nullToEmpty((String) map.get(unlessId)).length() > 0)
            return;
         }

      // NOTE: If this element has any data fields whose value is missing then don't render it
      // Note that if there are not data items at all this code will still render the element

      Iterator i = childIterator();
      while (i.hasNext())
         {
         RendererElement element = (RendererElement) i.next();

         if (element instanceof SlipData)
            {
            SlipData slipData = (SlipData) element;

            String id = slipData.getID();
            Map map = SlipRenderer.getNameValueMap();
            // A data child whose id is absent from the map suppresses the whole element. An id
            // mapped to an empty string still renders, at zero width.
            if (map == null || map.get(id) == null)
               return;
            }
         }

      // Determine the starting x and y coordinates for this element. begin with the point defined in
      // the element's definition in the scrip.

      int currentX = getX();
      int currentY = getY();
      Orientation orientation = getOrientation();

      // Center x and y on the page if applicable.

      Font savedFont = g.getFont();
      if (isCenteredX())
         {
         // E.g. clip width 600 and element width 200 give x = 200.
         currentX = (g.getClipBounds().width - computeWidth(g)) / 2;
         }

      // In landscape orientations the element's width runs vertically
      if (isCenteredY())
         {
         if (orientation == Orientation.PORTRAIT)
            {
            // E.g. clip height 800 and element height 20 give y = 390.
            currentY = (g.getClipBounds().height - computeHeight(g)) / 2;

            }
         else if (orientation == Orientation.LANDSCAPE)
            {
            // Landscape text runs upward from y. Starting below the centre keeps it centred, e.g.
            // height 800 and width 200 give y = 500, and the text ends at 300.
            currentY = (g.getClipBounds().height + computeWidth(g)) / 2;
         
            }
         else if (orientation == Orientation.REVERSE_LANDSCAPE)
            {
            // Reverse-landscape text runs downward, e.g. height 800 and width 200 give y = 300,
            // and the text ends at 500.
            currentY = (g.getClipBounds().height - computeWidth(g)) / 2;
          
            }
         }

      g.setFont(savedFont);

      // Print this element's children in sequence (following
      // adjustments to the element's location).

      i = childIterator();
      while (i.hasNext())
         {
         RendererElement element = (RendererElement) i.next();

         if (element instanceof SlipFont)
            {
            // Modify this renderer's font.

            SlipFont slipFont = (SlipFont) element;
            g.setFont(new Font(slipFont.getName(), slipFont.getStyle(), slipFont.getSize()));
            }
         else if (element instanceof RenderableElementFragment)
            {
            // Print this renderable element at the element's current location.

            RenderableElementFragment fragment = (RenderableElementFragment) element;

            if (orientation == Orientation.PORTRAIT)
               {
               currentX += fragment.render(g, currentX, currentY);
               }
            else if ((orientation == Orientation.LANDSCAPE) || (orientation == Orientation.REVERSE_LANDSCAPE))
               {
               AffineTransform savedTransform = g.getTransform();

               double t;

               if (orientation == Orientation.LANDSCAPE)
                  {
                  t = -Math.PI / 2; // rotate -90 degrees
                  }
               else
                  {
                  t = Math.PI / 2; // rotate +90 degrees
                  }

               // Move this element to the landscape location and rotate by t.

               g.translate(currentX, currentY);
               g.rotate(t);

               // The fragment is drawn at the origin of the translated, rotated space. The
               // transform is restored after each fragment, so rotations never build up.
               int width = fragment.render(g, 0, 0);

               // Advance the y position along the rotated text line using the rendered width.

               if (orientation == Orientation.LANDSCAPE)
                  {
                  currentY -= width;
                  }
               else
                  {
                  currentY += width;
                  }

               g.setTransform(savedTransform);
               }
            }
         }
      }
   }

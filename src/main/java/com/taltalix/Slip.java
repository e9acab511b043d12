/*
 * Holds the root of a SLIP script parsed from a JDOM element: its name, a debug flag and an
 * ordered list of font, element and justified-element children. Rendering walks those children in
 * document order, so a font child sets the font for every later sibling until the next font child.
 * After each element draws, the current font is put back, so fonts an element sets for itself do
 * not carry over to the next sibling. In debug mode a red grid is drawn first, beneath the
 * content.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class Slip is a SlipEditor representation of a SLIP script. It supports the standard
 * renderable methods but additional methods are necessary for support of editing.
 */
class Slip extends RendererElement implements Renderable
   {
   private String name;
   private boolean debug;

   public Slip(Element element) throws DataConversionException
      {
      super(element);
      }

   // RendererElement subclass overrides.

   protected void processAttributes(Element element)
      {
      name = element.getAttributeValue("name");

      String value = element.getAttributeValue("debug");
      // Only the exact lowercase string "true" turns debug on; "TRUE", any other value or a
      // missing attribute leaves it off.
      debug = ((value != null) && value.equals("true"));
      }

   protected void processChildren(Element element) throws DataConversionException
      {
      Iterator i = element.getChildren().iterator();
      while (i.hasNext())
         {
         Element child = (Element) i.next();
         // Tag names are lowercased so matching ignores case; children with any other name are
         // dropped without error.
         String name = child.getName().toLowerCase();

         if (name.equals("font"))
            {
            addChild(new SlipFont(child));
            }
         else if (name.equals("element"))
            {
            addChild(new SlipElement(child));
            }
         else if (name.equals("justified-element"))
            {
            addChild(new SlipJustifiedElement(child));
            }
         }
      }

   // Slip methods.

   public String getName()
      {
      return name;
      }

   public boolean isDebug()
      {
      return debug;
      }

   // Renderable overrides.

   public void render(Graphics2D g)
      {
      if (isDebug())
         {
         // Render a red grid at 100-unit intervals.
         Rectangle bounds = g.getClipBounds();
         Color savedColor = g.getColor();

         g.setColor(Color.RED);

         // The grid covers the clip bounds; a 250-unit-wide clip gets vertical lines at 0, 100 and
         // 200.
         for (int x = 0; x <= bounds.width; x += 100)
            {
            g.drawLine(x, 0, x, bounds.height);
            }

         for (int y = 0; y <= bounds.height; y += 100)
            {
            g.drawLine(0, y, bounds.width, y);
            }

         g.setColor(savedColor);
         }

      // The font in effect on entry stays the fallback until a font child replaces it.
      Font defaultFont = g.getFont();
      Iterator i = childIterator();
      while (i.hasNext())
         {
         RendererElement element = (RendererElement) i.next();

         if (element instanceof SlipFont)
            {
            SlipFont slipFont = (SlipFont) element;
            defaultFont = new Font(slipFont.getName(), slipFont.getStyle(), slipFont.getSize());
            g.setFont(defaultFont);
            }
         else if (element instanceof SlipElement)
            {
            SlipElement slipElement = (SlipElement) element;
            slipElement.render(g);
            // Resetting here keeps an element's own font children from leaking into the next
            // sibling.
            g.setFont(defaultFont);
            }
         else if (element instanceof SlipJustifiedElement)
            {
            SlipJustifiedElement slipJustifiedElement = (SlipJustifiedElement) element;
            slipJustifiedElement.render(g);
            g.setFont(defaultFont);
            }
         }
      }

   }

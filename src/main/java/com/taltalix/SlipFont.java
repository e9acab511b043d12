package com.taltalix;

import java.awt.Font;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Class SlipFont models a declared font that works within a SLIP two-dimensional layout (as opposed
 * to a one-dimensional flow layout).
 */
class SlipFont extends RendererElement
   {
   private String name; // required attribute
   private int style; // optional attribute
   private int size; // required attribute

   public SlipFont(Element element) throws DataConversionException
      {
      super(element);
      }

   protected void processAttributes(Element element) throws DataConversionException
      //
      // Process required and optional attributes.
      //
      {
      Attribute attribute;
      String value;

      // Attribute 'name' is required.

      attribute = element.getAttribute("name");
      // A missing name or size attribute makes construction fail.
      name = attribute.getValue(); // may throw an exception.

      // Attribute 'style' is optional.

      attribute = element.getAttribute("style");
      if (attribute == null)
         {
         style = Font.PLAIN;
         }
      else
         {
         // Matched case-insensitively, and "italics" is also accepted. Any other value leaves
         // style at its default 0, which equals Font.PLAIN.
         value = attribute.getValue().toLowerCase();
         if (value.equals("plain"))
            {
            style = Font.PLAIN;
            }
         else if ((value.equals("italic")) || (value.equals("italics")))
            {
            style = Font.ITALIC;
            }
         else if (value.equals("bold"))
            {
            style = Font.BOLD;
            }
         else if (value.equals("bold|italic") || value.equals("italic|bold"))
            {
            // The style flags are separate bits, so the sum equals BOLD | ITALIC.
            style = Font.BOLD + Font.ITALIC;
            }
         }

      // Attribute 'size' is required.

      attribute = element.getAttribute("size");
      // A non-integer size raises DataConversionException.
      size = attribute.getIntValue(); // may throw an exception.
      }

   // SlipFont methods.

   public String getName()
      {
      return name;
      }

   public int getStyle()
      {
      return style;
      }

   public int getSize()
      {
      return size;
      }
   }

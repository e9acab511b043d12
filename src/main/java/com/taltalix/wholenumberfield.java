/*
 * Implements a Swing text field that accepts only digits, optionally capped at 100 in percent mode
 * or at a set maximum. Filtering happens in the inner document's insertString, which rejects a
 * whole insertion if any character is not a digit and then checks the number the text would hold
 * afterwards. Percent mode is checked first and overrides the maximum. getValue parses the text
 * with a US-locale integer-only formatter, and focus gain selects all text.
 */
package com.taltalix;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class wholenumberfield extends JTextField implements FocusListener
{
   private NumberFormat integerFormatter;
   private boolean      m_bIsPercent = false;
   private boolean      m_bHasMaxValue = false;
   private int          m_nMaxValue;
   
   Document             m_Document;

   public wholenumberfield(int value, int columns)
   {
      this(value, columns, true);
   }
   
   public wholenumberfield(int value, int columns, boolean bUseDefaultValue)
   {
      super(columns);
      integerFormatter = NumberFormat.getNumberInstance(Locale.US);
      integerFormatter.setParseIntegerOnly(true);
      
      // The filtering document is installed before setValue, so initial text passes the digit
      // check; setValue(-5) gives "-5", which is rejected, leaving the field empty.
      m_Document = new wholenumberdocument();
      setDocument(m_Document);
      if (bUseDefaultValue)
         setValue(value);
   }

   public void addNotify()
   {
      // Adding in addNotify and removing in removeNotify keeps one listener attached only while
      // the field is displayable.
      addFocusListener(this);
      super.addNotify();
   }

   public void removeNotify()
   {
      removeFocusListener(this);
      super.removeNotify();
   }
   
   public void clearContent()
   {
      try
      {
         // Removal is not filtered, so this always empties the field; a bad location cannot occur
         // for the range 0 to length and is ignored.
         m_Document.remove(0,  m_Document.getLength());
      }
      catch (BadLocationException ex) {}
   }
   
   public void setHasMaxValue(boolean bHasMaxValue)
   {
      m_bHasMaxValue = bHasMaxValue;
   }
   
   public boolean getHasMaxValue()
   {
      return m_bHasMaxValue;
   }
   
   public void setMaxValue(int nMaxValue)
   {
      m_nMaxValue = nMaxValue;
   }
   
   public int getMaxValue()
   {
      return m_nMaxValue;
   }
   
   public int getValue()
   {
      int retVal = 0;
      try
      {
         // Empty text throws ParseException and yields 0; "007" parses to 7.
         retVal = integerFormatter.parse(getText()).intValue();
      }
      catch (ParseException e)
      {
      }
      return retVal;
   }

   public void setValue(int value)
   {
      setText(String.valueOf(value));
   }
   public void setIsPercent(boolean bVal)
   {
      m_bIsPercent = bVal;
   }
   public boolean getIsPercent()
   {
      return m_bIsPercent;
   }

   public void focusGained(FocusEvent e)
   {
      selectAll();
   }
    
   public void focusLost(FocusEvent e)
   {
      
   }
   
   protected class wholenumberdocument extends PlainDocument
   {
       public void insertString(int offs, String text, AttributeSet attrs) 
                                                  throws BadLocationException
      {
         char[] source = text.toCharArray();
         char[] result = new char[source.length];
         int j = 0;
         
         // One non-digit rejects the whole insertion, so pasting "12a" inserts nothing.
         for (int i = 0; i < source.length; i++)
         {
            if (Character.isDigit(source[i]))
               result[j++] = source[i];
            else
               return;
         }
         
         // if this is a percent field, make sure that
         // the value is less than or equal to 100
         if (m_bIsPercent)
         {
            // The text as it would be after insertion: with "5" present, inserting "0" at offset 1
            // gives "50" and is kept, while inserting "00" gives "500" and is dropped.
            String sVal = getText(0, offs) + String.valueOf(result, 0, j)
                          + getText(offs, getLength() - offs);
            try
            {
               if (Integer.valueOf(sVal).intValue() <= 100)
                  super.insertString(offs, new String(result, 0, j), attrs);
            }
            catch (NumberFormatException ex)
            {
            }
         }
         
         else if (m_bHasMaxValue)
         {
            int nVal = 0;
            String sVal = getText(0, offs) + String.valueOf(result, 0, j)
                          + getText(offs, getLength() - offs);
            try
            {
               // Digit strings beyond int range, such as "3000000000", fail here and the insertion
               // is dropped.
               nVal = Integer.valueOf(sVal);
            }
            catch (NumberFormatException ex)
            {
               System.out.println (ex);
               return;
            }
            if (nVal <= m_nMaxValue && nVal >= 0)
               super.insertString(offs, new String(result, 0, j), attrs);
         }
         else
            super.insertString(offs, new String(result, 0, j), attrs);
      }
   }

}

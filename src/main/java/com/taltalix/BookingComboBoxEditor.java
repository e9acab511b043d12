package com.taltalix;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Extra combo box editor to support booking screen
 */

public class BookingComboBoxEditor extends JTextField
   implements ComboBoxEditor
{
   public BookingComboBoxEditor()
   {
   	// Under the Windows look and feel the editor gets no border of its own.
   	LookAndFeel laf = UIManager.getLookAndFeel();
    if ( laf instanceof WindowsLookAndFeel )
    	setBorder( BorderFactory.createEmptyBorder() );
    if (AppContext.isWebSkin())
    {
		    // The web skin uses its overwrite caret in this editor.
		    iiitextfield.overwritecaret owCaret = new iiitextfield.overwritecaret(false);
		    setCaret(owCaret);
    }
   }
   
   public Component getEditorComponent()
   {
      return this;
   }

   /**
    * Always returns the text as a String, not the object passed to setItem().
    */
   public Object getItem()
   {
      return getText();
   }

   public void setItem( Object item )
   {
      // A null item clears the text.
      if ( item != null )
      {
         setText( item.toString() );
      }
      else
      {
         setText( "" );
      }
   }

   /**
    * Null is ignored. Text with a line break is cut at the first CR or LF, whichever comes
    * first, e.g. "a\r\nb" inserts "a".
    */
   public void replaceSelection( String s )
   {
      if ( s == null )
      	return;
      
      // typically s is a multi-line string and we just want the first line.
      int crindex = s.indexOf( '\r' );
      int lfindex = s.indexOf( '\n' );
      if ( crindex < 0 && lfindex < 0 )
      {
         super.replaceSelection( s );
         return;
      }
      
      if ( crindex < 0 || ( lfindex >= 0 && lfindex < crindex ) )
      	s = s.substring( 0, lfindex );
      else
      	s = s.substring( 0, crindex );
      super.replaceSelection( s );
   }
   
}

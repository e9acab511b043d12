package com.taltalix.bool;

public class ViewCode
{
   private ViewCode()
   {
   // hide constructor
   }

   public static String asString( int n )
   {
      // the leading digits (n / 1000) become a character, followed by the rest from the third digit on
      if ( n > 10000 )
      {
         // Example: 65123 becomes (char) 65, 'A', plus "123", giving "A123".
         int nLeadingCode = n / 1000;
         String sViewCode = String.valueOf( n ).substring( 2 );
         return (char)nLeadingCode + sViewCode;
      }
      return String.valueOf( n );
   }


   public static int asInt( String s )
   {
      try
      {
         return Integer.parseInt( s );
      }
      catch ( Exception e )
      {
         // Reverses asString: "A123" gives 65 and "123", so 65123.
         int leadingCode = (int)s.charAt( 0 );
         String viewCode = s.substring( 1 );
         return Integer.parseInt( leadingCode + viewCode );
      }
   }
}

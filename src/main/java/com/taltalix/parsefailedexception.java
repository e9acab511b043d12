package com.taltalix;

public class parsefailedexception extends Exception
{
   /**
    * The constructors are package-private, so only code in com.taltalix can create it.
    */
   parsefailedexception(String reason)
   {
      super(reason);
   }

   parsefailedexception()
   {
      super();
   }
}

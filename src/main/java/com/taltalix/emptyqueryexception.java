package com.taltalix;

/**
 * Exception thrown when an empty query is received from the server
 */
public class emptyqueryexception extends Exception
{
   private String m_Name;

   public emptyqueryexception(String name)
   {
      m_Name = name;
   }

   /**
    * The message contains only the query name. A null name prints as "null".
    */
   public String toString()
   {
      return "Error converting Query '"+m_Name+"' from server.";
   }
}

package com.taltalix.wx;

import com.taltalix.wxp.Wxpn;

/**
 * Indicates XML parsing failure.
 */
public class WXParseException
extends Exception
{
   /**
    * Constructor to create exception from an unexpected XML structure.
    */
   public WXParseException(Wxpn n, String s)
   {
      // A null node prints as "(null)", so building the message cannot fail on it.
      super("Cannot parse XML node: "+(n==null?"(null)":n.id())+" expected: "+s);
   }
   /**
    * Constructor to create exception from an XML structure where expected nodes not found.
    */
   public WXParseException(String s, String t)
   {
      // Note the order: t is the node searched, s is what was found.
      super("Expected children not found in node: "+t+", found: "+s);
   }
}

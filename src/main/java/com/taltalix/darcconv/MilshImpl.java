/*
 * Wraps a Milsh element, reading and writing its id, host and port attributes directly on the XML,
 * with no state of its own.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Milsh;

import nu.xom.Element;

/**
 * XML Configuration file section Milsh.
 * 
 * 
 */
public class MilshImpl extends BaseImpl implements Milsh
{

   /**
    * The constructor is package-private, so only code in this package can create wrappers,
    * although the class itself is public.
    */
   MilshImpl(Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   @Override
   public void setId(String id)
   {
      setAttributeValue("id", id);
   }

   @Override
   public String getPort()
   {
      return getAttributeValue("port");
   }

   @Override
   public void setPort(String port)
   {
      setAttributeValue("port", port);
   }

   @Override
   public String getHost()
   {
      return getAttributeValue("host");
   }

   @Override
   public void setHost(String host)
   {
      setAttributeValue("host", host);
   }

}

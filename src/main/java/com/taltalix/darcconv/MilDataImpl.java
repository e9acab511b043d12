/*
 * Wraps a MilData element, reading and writing its host and port attributes. It also exposes a
 * read-only id and a secure port that is kept in the sPort attribute and can be removed.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.MilData;

import nu.xom.Element;

class MilDataImpl extends BaseImpl implements MilData
{
   MilDataImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   @Override
   public String getHost()
   {
      return getAttributeValue("host");
   }
   
   @Override
   public void setHost(String value)
   {
      setAttributeValue("host", value);
   }

   @Override
   public String getPort()
   {
      return getAttributeValue("port");
   }
   
   @Override
   public void setPort(String value)
   {
      setAttributeValue("port", value);
   }
   
   @Override
   public String getSecurePort()
   {
      return getAttributeValue("sPort");
   }
   
   @Override
   public void setSecurePort(String value)
   {
      setAttributeValue("sPort", value);
   }
   
   @Override
   public void removeSecurePort()
   {
      removeAttribute("sPort");
   }
   
   /**
    * Only removal is offered for the wwwoptions attribute; this class has no getter or setter for
    * it.
    */
   @Override
   public void removeWwwoptions()
   {
      removeAttribute("wwwoptions");
   }
}

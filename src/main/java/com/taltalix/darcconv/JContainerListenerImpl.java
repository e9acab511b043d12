/*
 * Wraps a JContainerListener element, exposing the referenced JContainer id, read from its refid
 * attribute, and an ajpPort attribute that can be read and written.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.JContainerListener;

import nu.xom.Element;

class JContainerListenerImpl extends BaseImpl implements JContainerListener
{
   JContainerListenerImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getJContainerId()
   {
      return getAttributeValue("refid");
   }

   @Override
   public String getAjpPort()
   {
      return getAttributeValue("ajpPort");
   }

   @Override
   public void setAjpPort(final String value)
   {
      setAttributeValue("ajpPort", value);
   }
}

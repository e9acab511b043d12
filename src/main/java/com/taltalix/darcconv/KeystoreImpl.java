/*
 * Wraps a Keystore element, exposing its id attribute read-only and its location attribute for
 * reading and writing.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Keystore;

import nu.xom.Element;

class KeystoreImpl extends BaseImpl implements Keystore
{
   KeystoreImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   @Override
   public String getLocation()
   {
      return getAttributeValue("location");
   }

   @Override
   public void setLocation(final String value)
   {
      setAttributeValue("location", value);
   }
}

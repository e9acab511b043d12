/*
 * Wraps an Option element as a read-only key and value pair taken from its key and value
 * attributes.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Option;

import nu.xom.Element;

class OptionImpl extends BaseImpl implements Option
{
   OptionImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getKey()
   {
      return getAttributeValue("key");
   }
   
   @Override
   public String getValue()
   {
      return getAttributeValue("value");
   }
}

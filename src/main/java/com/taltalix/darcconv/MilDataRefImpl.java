/*
 * Wraps a MilDataRef element, whose only exposed value is the referenced id read from the refid
 * attribute.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.MilDataRef;

import nu.xom.Element;

class MilDataRefImpl extends BaseImpl implements MilDataRef
{
   MilDataRefImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("refid");
   }
}

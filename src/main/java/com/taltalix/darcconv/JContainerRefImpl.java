/*
 * Wraps a JContainerRef element and gives read-only access to its refid (returned as the id), its
 * loadfactor and status attributes, and its Option children. OptionReader turns those children
 * into a new list on each call.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.darcconfig.Option;

import java.util.List;

import nu.xom.Element;

class JContainerRefImpl extends BaseIdImpl implements JContainerRef
{
   JContainerRefImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("refid");
   }
   
   @Override
   public String getLoadfactor()
   {
      return getAttributeValue("loadfactor");
   }

   @Override
   public String getStatus()
   {
      return getAttributeValue("status");
   }

   @Override
   public List<Option> getOptions()
   {
      return OptionReader.getOptions(getElement());
   }
}

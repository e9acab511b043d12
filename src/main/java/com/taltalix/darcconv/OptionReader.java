/*
 * Collects the Option children of a given element into a new list of OptionImpl wrappers, in
 * document order. JContainerRefImpl and JunctionImpl use it for their getOptions methods.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Option;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * Reads the <b>Option</b> child elements of an element.
 * 
 */
class OptionReader
{
   /**
    * An element without Option children gives an empty list, not null.
    */
   public static List<Option> getOptions(final Element element)
   {
      List<Option> options = new ArrayList<Option>();
      Elements elems = element.getChildElements("Option");

      Element elem;
      for (int i = 0, cnt = elems.size(); i < cnt; ++i)
      {
         elem = elems.get(i);
         options.add(new OptionImpl(elem));
      }

      return options;
   }
}

/*
 * Wraps a Junction element and manages its JContainerRef children: it finds them by refid, lists
 * them, and appends new ones on request. Each lookup reads the XML directly and builds new wrapper
 * objects, so nothing is cached between calls. It also parses the stickyType attribute into a set
 * of StickyType constants and exposes stickySession and the Option children.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.darcconfig.Junction;
import com.taltalix.darcconfig.Option;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * XML Configuration file <b>Junction</b> section.
 * Identified by id.
 * 
 */
class JunctionImpl extends BaseIdImpl implements Junction
{
   private static final String[] CHILD_ELEM_NAMES = new String[] {"JContainerRef"};
   JunctionImpl(final Element elem)
   {
      super(elem);
   }

   /**
    * Returns a wrapper for the first JContainerRef whose refid equals the argument exactly. With
    * create true and no match, a new child with that refid is appended and wrapped; otherwise the
    * result is null. A null refid always yields null.
    */
   @Override
   public JContainerRef findJContainerRefByRefId(final String refid, final boolean create)
   {
      if (refid == null)
         return null;
      
      Elements elems = getElement().getChildElements("JContainerRef");
      if (elems != null)
      {
         Element e;
         for (int i = 0, cnt = elems.size(); i < cnt; ++i)
         {
            e = elems.get(i);
            String att = e.getAttributeValue("refid");
            if (refid.equals(att))
               return new JContainerRefImpl(e);
         }
      }

      if (create)
      {
         Element e = new Element("JContainerRef");
         setAttributeValue(e, "refid", refid);
         appendChild(e);
         return new JContainerRefImpl(e);
      }
      
      return null;
   }

   @Override
   public List<JContainerRef> findJContainerRefs()
   {
      // Children are selected by the element name that ImplFactory maps to the JContainerRef
      // interface, not by a literal string.
      Elements elems = getElement().getChildElements(ImplFactory
            .lookUpName(JContainerRef.class));
      List<JContainerRef> list = new ArrayList<JContainerRef>();
      for (int i = 0; i < elems.size(); ++i)
         list.add(new JContainerRefImpl(elems.get(i)));

      return list;
   }

   @Override
   public Set<StickyType> getStickyType()
   {
      String type = getAttributeValue("stickyType");
      // A missing or empty attribute gives an empty set, never null.
      if (type == null || type.isEmpty())
         return EnumSet.noneOf(StickyType.class);
      
      Set<StickyType> set = EnumSet.noneOf(StickyType.class);
      // values are separated by '|' or ',' and matched case-insensitively
      String[] tokens = type.split("[|,]");
      for (String token : tokens)
      {
         for (StickyType stickyType : StickyType.values())
         {
            // Tokens are trimmed before matching, and tokens that name no constant are dropped.
            // For example, "a| B" splits into "a" and " B", and each is trimmed and compared
            // against every constant name, ignoring case.
            if (stickyType.name().equalsIgnoreCase(token.trim()))
               set.add(stickyType);
         }
      }
      
      return set;
   }

   @Override
   public String getStickySession()
   {
      return getAttributeValue("stickySession");
   }
   
   @Override
   protected String[] getChildNames()
   {
      return CHILD_ELEM_NAMES;
   }

   @Override
   public List<Option> getOptions()
   {
      return OptionReader.getOptions(getElement());
   }
}

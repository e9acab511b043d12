/*
 * Wraps a LuceneServer element and offers get, set and remove for its javaHome and jarDir
 * attributes, a read-only id, and removal of its MilDataRef children.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.LuceneServer;

import nu.xom.Element;
import nu.xom.Elements;

class LuceneServerImpl extends BaseImpl implements LuceneServer
{
   LuceneServerImpl(Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   @Override
   public String getJavaHome()
   {
      return getAttributeValue("javaHome");
   }

   @Override
   public void setJavaHome(String value)
   {
      setAttributeValue("javaHome", value);
   }

   @Override
   public void removeJavaHome()
   {
      removeAttribute("javaHome");
   }

   @Override
   public String getJarDir()
   {
      return getAttributeValue("jarDir");
   }

   @Override
   public void setJarDir(String value)
   {
      setAttributeValue("jarDir", value);
   }

   @Override
   public void removeJarDir()
   {
      removeAttribute("jarDir");
   }

   @Override
   public boolean removeMilDataRef()
   {
      // Returns true when at least one MilDataRef child was removed and false when there were
      // none. The XOM Elements list is a snapshot, so detaching children during the loop skips
      // none.
      boolean changed = false;
      Elements elems = getElement().getChildElements("MilDataRef");
      for (int i = 0; i < elems.size(); ++i)
      {
         Element e = elems.get(i);
         getElement().removeChild(e);
         changed = true;
      }
      
      return changed;
   }
}

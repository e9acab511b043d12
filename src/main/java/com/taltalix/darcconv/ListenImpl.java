/*
 * Wraps a Listen element. Its attributes (id, server name, ports, document root, redirect host and
 * access configuration) are read and written directly, and its child sections are found, created
 * or removed by element name. WebPac is the only child cached, in m_webpac; every other lookup
 * reads the XML afresh and returns a new wrapper. The Redirect, Rewrite, RewriteDataservice and
 * RewriteDesktop finders share one pattern: return the first child whose id matches, else append a
 * new child with that id when create is true, else return null.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.JContainerListener;
import com.taltalix.darcconfig.Listen;
import com.taltalix.darcconfig.Redirect;
import com.taltalix.darcconfig.Rewrite;
import com.taltalix.darcconfig.RewriteDataservice;
import com.taltalix.darcconfig.RewriteDesktop;
import com.taltalix.darcconfig.WebPac;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * Implementation of Listener section.
 * References to: Webpac, JContainerListener,
 * DBConnectionRef and others.
 * 
 */
class ListenImpl extends BaseImpl implements Listen
{
   /**
    * Child element names this section may hold, handed to the base class through getChildNames.
    */
   private static final String[] CHILD_ELEM_NAMES = new String[] {"ServerAlias",
                                                         "WebPac",
                                                         "JContainerListener",
                                                         "DBConnectionRef",
                                                         "Redirect", "Rewrite",
                                                         "RewriteDataservice",
                                                         "RewriteDesktop"};
   /**
    * First WebPac child, set by findWebpac on its first success or by createWebpac; once set, it
    * is not re-read from the XML.
    */
   private WebPac m_webpac;

   ListenImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   @Override
   public void setId(String value)
   {
      setAttributeValue("id", value);
   }

   @Override
   public String getServerName()
   {
      return getAttributeValue("serverName");
   }

   @Override
   public void setServerName(String value)
   {
      setAttributeValue("serverName", value);
   }

   /**
    * The plain port is stored in the httpPort attribute and the secure port in httpsPort.
    */
   @Override
   public String getPort()
   {
      return getAttributeValue("httpPort");
   }

   @Override
   public void setPort(String value)
   {
      setAttributeValue("httpPort", value);
   }

   @Override
   public String getSecurePort()
   {
      return getAttributeValue("httpsPort");
   }

   @Override
   public void setSecurePort(String value)
   {
      // A null value removes httpsPort instead of storing it, so the attribute is left absent
      // rather than set.
      if (value != null)
         setAttributeValue("httpsPort", value);
      else
         removeAttribute("httpsPort");
   }

   @Override
   public String getDocRoot()
   {
      return getAttributeValue("docRoot");
   }

   @Override
   public void setDocRoot(String value)
   {
      setAttributeValue("docRoot", value);
   }

   @Override
   public String getWpmobileRedirectHost()
   {
      return getAttributeValue("wpmobileRedirectHost");
   }

   @Override
   public void setWpmobileRedirectHost(String value)
   {
      setAttributeValue("wpmobileRedirectHost", value);
   }

   @Override
   public String getAccessConfig()
   {
      return getAttributeValue("accessConfig");
   }

   @Override
   public void setAccessConfig(String value)
   {
      setAttributeValue("accessConfig", value);
   }

   @Override
   public WebPac findWebpac()
   {
      // The XML is searched only while nothing is cached. A null result is not cached, so a later
      // call looks again.
      if (m_webpac == null)
      {
         Element e = getElement().getFirstChildElement("WebPac");
         if (e != null)
            m_webpac = new WebPacImpl(e);
      }
      
      return m_webpac;
   }

   @Override
   public WebPac createWebpac(String id)
   {
      // Appends a new WebPac even if one already exists and makes it the cached one, so findWebpac
      // returns the newly created element from then on.
      Element e = new Element("WebPac");
      setAttributeValue(e, "id", id);
      appendChild(e);

      m_webpac = new WebPacImpl(e);

      return m_webpac;
   }
   
   @Override
   public JContainerListener findJContainerListener()
   {
      // Returns only the first JContainerListener child; findJContainerListeners returns all of
      // them.
      Element e = getElement().getFirstChildElement("JContainerListener");
      if (e != null)
         return new JContainerListenerImpl(e);

      return null;
   }

   @Override
   public List<JContainerListener> findJContainerListeners()
   {
      List<JContainerListener> list = new ArrayList<JContainerListener>();
      Elements elements = getElement().getChildElements("JContainerListener");
      for (int i = 0; i < elements.size(); ++i)
         list.add(new JContainerListenerImpl(elements.get(i)));

      return list;
   }

   @Override
   public JContainerListener findJContainerListenerByRefId(String refid)
   {
      Elements elements = getElement().getChildElements("JContainerListener");
      int size = elements.size();
      int i = size;
      Element e;
      Attribute refidAttr;
      Element elementMatch = null;
      // Scans from the last child backwards, so when several listeners share a refid, the last one
      // in document order is returned. A null refid matches nothing.
      while (--i >= 0)
      {
         e = elements.get(i);
         refidAttr = e.getAttribute("refid");
         if (refid != null && refidAttr != null && refidAttr.getValue().equals(refid))
         {
            elementMatch = e;
            break;
         }
      }
      
      if (elementMatch != null)
         return new JContainerListenerImpl(elementMatch);
      else
         return null;   // not found
   }
   
   @Override
   public JContainerListener createJContainerListener(String refid)
   {
      // Always appends, without checking for an existing listener with the same refid.
      Element e = new Element("JContainerListener");
      setAttributeValue(e, "refid", refid);
      appendChild(e);
      
      return new JContainerListenerImpl(e);
   }

   @Override
   public Redirect findRedirect(String id, boolean create)
   {
      Elements elements = getElement().getChildElements("Redirect");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         String idAtt = e.getAttributeValue("id");
         // Ids are compared exactly. A null id never matches, because idAtt.equals(null) is false.
         if (idAtt != null && idAtt.equals(id))
            return new RedirectImpl(e);
      }

      // With create true, the new Redirect is appended after the existing children and carries the
      // given id.
      if (create)
      {
         Element e = new Element("Redirect");
         setAttributeValue(e, "id", id);
         appendChild(e);
         
         return new RedirectImpl(e);
      }
      
      return null;
   }

   @Override
   public Rewrite findRewrite(String id, boolean create)
   {
      Elements elements = getElement().getChildElements("Rewrite");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         String idAtt = e.getAttributeValue("id");
         if (idAtt != null && idAtt.equals(id))
            return new RewriteImpl(e);
      }

      if (create)
      {
         Element e = new Element("Rewrite");
         setAttributeValue(e, "id", id);
         appendChild(e);
         
         return new RewriteImpl(e);
      }
      
      return null;
   }

   @Override
   public RewriteDataservice findRewriteDataservice(String id, boolean create)
   {
      Elements elements = getElement().getChildElements("RewriteDataservice");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         String idAtt = e.getAttributeValue("id");
         if (idAtt != null && idAtt.equals(id))
            return new RewriteDataserviceImpl(e);
      }

      if (create)
      {
         Element e = new Element("RewriteDataservice");
         setAttributeValue(e, "id", id);
         appendChild(e);
         
         return new RewriteDataserviceImpl(e);
      }
      
      return null;
   }

   @Override
   public RewriteDesktop findRewriteDesktop(String id, boolean create)
   {
      Elements elements = getElement().getChildElements("RewriteDesktop");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         String idAtt = e.getAttributeValue("id");
         if (idAtt != null && idAtt.equals(id))
            return new RewriteDesktopImpl(e);
      }

      if (create)
      {
         Element e = new Element("RewriteDesktop");
         setAttributeValue(e, "id", id);
         appendChild(e);
         
         return new RewriteDesktopImpl(e);
      }
      
      return null;
   }

   @Override
   public void removeAllJContainerListeners()
   {
      // XOM's Elements list is not live, so detaching children while looping over it does not
      // shift the indexes or skip any element.
      Elements elements = getElement().getChildElements("JContainerListener");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         getElement().removeChild(e);
      }
   }

   @Override
   public void removeJContainerListenerByRefId(String refid)
   {
      Elements elements = getElement().getChildElements("JContainerListener");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         Attribute refidAttr = e.getAttribute("refid");
         // Removes every listener whose refid equals the argument, not only the first; listeners
         // without a refid are kept.
         if (refidAttr != null && refidAttr.getValue().equals(refid))
            getElement().removeChild(e);
      }
   }

   @Override
   public void removeDBConnectionRef()
   {
      // Removes all DBConnectionRef children and does nothing when there are none.
      Elements elements = getElement().getChildElements("DBConnectionRef");
      for (int i = 0; i < elements.size(); ++i)
      {
         Element e = elements.get(i);
         getElement().removeChild(e);
      }
   }

   @Override
   protected String[] getChildNames()
   {
      return CHILD_ELEM_NAMES;
   }
}

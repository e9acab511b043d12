/*
 * Wraps a Redirect element and reads and writes its id, urlin, urlout, host, httpPort and
 * httpsPort attributes straight on the XML, keeping no state of its own. ListenImpl.findRedirect
 * creates these wrappers.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Redirect;

import nu.xom.Element;

/**
 * Implementation of Redirect section.
 * 
 * 
 */
class RedirectImpl extends BaseImpl implements Redirect
{

   RedirectImpl(Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   /**
    * Changing the id changes what ListenImpl.findRedirect matches, since that lookup compares
    * against this attribute.
    */
   public void setId(String id)
   {
      setAttributeValue("id", id);
   }

   @Override
   public String getUrlin()
   {
      return getAttributeValue("urlin");
   }

   /**
    * The urlin and urlout values are stored exactly as given; no validation or URL parsing is done
    * here.
    */
   @Override
   public void setUrlin(String url)
   {
      setAttributeValue("urlin", url);
   }

   @Override
   public String getUrlout()
   {
      return getAttributeValue("urlout");
   }

   @Override
   public void setUrlout(String url)
   {
      setAttributeValue("urlout", url);
   }

   @Override
   public String getHost()
   {
      return getAttributeValue("host");
   }

   @Override
   public void setHost(String host)
   {
      setAttributeValue("host", host);
   }

   @Override
   public String getHttpPort()
   {
      return getAttributeValue("httpPort");
   }

   @Override
   public void setHttpPort(String port)
   {
      setAttributeValue("httpPort", port);
   }

   @Override
   public String getHttpsPort()
   {
      return getAttributeValue("httpsPort");
   }

   @Override
   public void setHttpsPort(String port)
   {
      setAttributeValue("httpsPort", port);
   }

}

/*
 * Wraps one XOM ServiceContainer element and reads and writes its attributes and child elements
 * through the inherited helpers, so each change goes to that element or its parent. The string
 * attributes id, javaHome and jarDir pass straight through. port and shutdownPort are written as
 * decimal text and parsed back to int. The two bulk methods remove ServiceRef children, or remove
 * DataSource children together with the SQLConfig elements whose id matches each removed
 * DataSource's sqlConfig attribute.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.ServiceContainer;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.Nodes;

/**
 * XOM-backed implementation of {@link ServiceContainer}.
 *
 */
class ServiceContainerImpl extends BaseImpl implements ServiceContainer {

   /**
    * Names of the child elements a ServiceContainer may have.
    */
   private static final String[] CHILD_ELEM_NAMES = {
      "AllowHost",
      "ContainerConfig",
      "DataSource",
      "LogConfig",
      "ServiceRef"};

   /**
    * Create a new ServiceContainerImpl.
    *
    * @param elem
    *          a value of type 'Element'
    */
   ServiceContainerImpl(Element elem) {

      super(elem);
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#getId()
    */
   @Override
   public String getId() {
      return getAttributeValue("id");
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#getJavaHome()
    */
   @Override
   public String getJavaHome() {
      return getAttributeValue("javaHome");
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#setJavaHome(java.lang.String)
    */
   @Override
   public void setJavaHome(String javaHome) {
      setAttributeValue("javaHome", javaHome);
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#removeJavaHome()
    */
   @Override
   public void removeJavaHome() {
      removeAttribute("javaHome");
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#getJarDir()
    */
   @Override
   public String getJarDir() {
      return getAttributeValue("jarDir");
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#setJarDir(java.lang.String)
    */
   @Override
   public void setJarDir(String jarDir) {
      setAttributeValue("jarDir", jarDir);
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#removeJarDir()
    */
   @Override
   public void removeJarDir() {
      removeAttribute("jarDir");
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#getPort()
    */
   @Override
   public int getPort() {
      // Zero stands both for a missing attribute and for text that is not a decimal int: "8080"
      // gives 8080, while "abc", "" or "99999999999" (beyond int range) make parseInt throw and
      // give 0.
      int port = 0;
      String portValue = getAttributeValue("port");

      if (portValue != null) {
         try {
            port = Integer.parseInt(portValue);
         } catch (NumberFormatException e) {
            port = 0;
         }
      }
      return port;
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#setPort(int)
    */
   @Override
   public void setPort(int port) {
      // Writes the decimal form, so setPort(0) stores "0", which getPort cannot tell apart from an
      // absent or unparsable attribute; removePort is the way to clear the value.
      setAttributeValue("port", String.valueOf(port));
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#removePort()
    */
   @Override
   public void removePort() {
      removeAttribute("port");
   }

   /**
    * {@inheritDoc}
    *
    * @see com.taltalix.darcconfig.ServiceContainer#getShutdownPort()
    */
   @Override
   public int getShutdownPort() {
      // Same rule as getPort: null or non-numeric text yields 0.
      int shutdownPort = 0;
      String shutdownPortValue = getAttributeValue("shutdownPort");

      if (shutdownPortValue != null) {
         try {
            shutdownPort = Integer.parseInt(shutdownPortValue);
         } catch (NumberFormatException e) {
            shutdownPort = 0;
         }
      }
      return shutdownPort;
   }

   /**
    * {@inheritDoc}
    *
    * @see
    *      com.taltalix.darcconfig.ServiceContainer#setShutdownPort(int)
    */
   @Override
   public void setShutdownPort(int shutdownPort) {
      setAttributeValue("shutdownPort", String.valueOf(shutdownPort));
   }

   /**
    * {@inheritDoc}
    *
    * @see
    *      com.taltalix.darcconfig.ServiceContainer#removeShutdownPort()
    */
   @Override
   public void removeShutdownPort() {
      removeAttribute("shutdownPort");
   }

   /**
    *
    * {@inheritDoc}
    *
    * @see
    *      com.taltalix.darcconfig.ServiceContainer#removeAllServiceRefs()
    */
   @Override
   public void removeAllServiceRefs() {

      // The Elements list is fetched once and walked from the last index down, e.g. size 3 visits
      // 2, 1, 0; with no ServiceRef children size is 0 and the loop body never runs.
      Elements elements = getElement().getChildElements("ServiceRef");
      int size = elements.size();

      while (--size >= 0) {
         Element e = elements.get(size);
         getElement().removeChild(e);
      }
   }

   /**
    *
    * {@inheritDoc}
    *
    * @see
    *     com.taltalix.darcconfig.ServiceContainer#createServiceRef(String refid)
    */
   @Override
   public void createServiceRef(String refid) {
      getElement();
      // The new ServiceRef carries only a refid attribute and existing children are not checked,
      // so calling twice with the same refid adds two ServiceRef elements.
      Element serviceRef = new Element("ServiceRef");

      serviceRef.addAttribute(new Attribute("refid", refid));


      appendChild(serviceRef);
   }

   /**
    *
    * {@inheritDoc}
    *
    * @see
    *     com.taltalix.darcconfig.ServiceContainer#removeDataSourceAndSQLConfig()
    */
   @Override
   public void removeDataSourceAndSQLConfig() {


      // Each DataSource is removed first and then the SQLConfig search is run again, once per
      // DataSource, so two DataSources naming the same SQLConfig each start a search and the
      // second no longer finds the one already removed.
      Elements elements = getElement().getChildElements("DataSource");
      int size = elements.size();

      while (--size >= 0) {
         Element e = elements.get(size);
         // The sqlConfig value is read before the DataSource is detached, because it is the only
         // link to the SQLConfig element that must go with it.
         String sqlConfigId = e.getAttribute("sqlConfig").getValue();
         getElement().removeChild(e);
         // Match the id in Java rather than splicing it into the XPath expression.
         Nodes sqlConfigList =
                  getElement().getParent().query("//SQLConfig");

         int sqlConfigSize = sqlConfigList.size();
         // Only elements whose id equals the sqlConfig value are removed; any other SQLConfig
         // elements returned by the query stay in place.
         while (--sqlConfigSize >= 0) {
            Node node = sqlConfigList.get(sqlConfigSize);
            if (node != null
                     && sqlConfigId.equals(((Element) node).getAttributeValue("id"))) {
               getElement().getParent().removeChild(node);
            }
         }
      }

   }
}

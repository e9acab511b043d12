/*
 * Obtains Tomcat's internal objects through Tomcat's container-servlet contract: setWrapper
 * receives the wrapper and walks its parents to the context, host and engine. init then checks
 * those values and publishes the servlet as the static instance and as a servlet-context attribute
 * under its class name. getInstance is how other servlets, such as the manager servlet, find the
 * host later. That means setWrapper must run before init, and init before any getInstance call
 * that relies on the attribute.
 */
package com.taltalix.iiimanager;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.ContainerServlet;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Wrapper;
import org.apache.log4j.Logger;

public class TomcatAccessor extends HttpServlet implements ContainerServlet {

   private static Logger logger = Logger.getLogger(TomcatAccessor.class);

   protected Wrapper wrapper = null;
   protected Context context = null;
   protected Host host = null;
   protected Engine engine = null;

   private static TomcatAccessor INSTANCE;

   /**
    * The lookup order is the cached instance, then the context attribute. An object of this class
    * is returned without caching it. An object with the same class name from another class loader
    * is read through reflection into a new, cached accessor. A reflection error is logged and
    * yields null, as do a missing attribute and any other type.
    */
   public static synchronized TomcatAccessor getInstance(final ServletContext context) {
      TomcatAccessor ret = INSTANCE;
      if (ret != null) {
         return ret;
      }
      Object o = context.getAttribute(TomcatAccessor.class.getName());
      if (o == null) {
         return null;
      }
      if (o instanceof TomcatAccessor) {
         return (TomcatAccessor) o;
      } else if (o.getClass().getName().equals(TomcatAccessor.class.getName())) {
         // loaded using different classloader - copy by reference
         TomcatAccessor accessor = null;
         Class<?> oClass = o.getClass();
         try {
            Host host = (Host) (oClass.getMethod("getHost").invoke(o));
            Engine engine = (Engine) (oClass.getMethod("getEngine").invoke(o));
            Context c = (Context) (oClass.getMethod("getContext").invoke(o));
            accessor = new TomcatAccessor();
            accessor.host = host;
            accessor.engine = engine;
            accessor.context = c;
            INSTANCE = accessor;
            return accessor;
         } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Fails unless setWrapper has supplied the wrapper, context, host and engine. Servlet names
    * under Tomcat's invoker prefix are rejected.
    */
   public void init() throws ServletException {
      if (wrapper != null && context != null) {
         // OK
      } else {
         throw new UnavailableException("Not wrapper or context");
      }

      if (host != null && engine != null) {
         // OK
      } else {
         throw new ServletException("No host or engine");
      }

      String servletName = getServletConfig().getServletName();
      if (servletName == null) {
         servletName = "";
      }
      if (servletName.startsWith("org.apache.catalina.INVOKER.")) {
         throw new UnavailableException("INVOKER");
      }

      INSTANCE = this;
      getServletContext().setAttribute(getClass().getName(), this);
   }

   /**
    * The servlet serves no requests; every call throws UnavailableException.
    */
   protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      throw new UnavailableException(UnsupportedOperationException.class.getName());
   }

   public Host getHost() {
      return host;
   }

   public Engine getEngine() {
      return engine;
   }

   public Context getContext() {
      return context;
   }

   public Wrapper getWrapper() {
      return wrapper;
   }

   /**
    * A null wrapper clears all derived fields. Otherwise the host found by walking parents is
    * replaced with the engine's child named "localhost", so the host field refers to that host and
    * not necessarily to the one containing this webapp.
    */
   public void setWrapper(Wrapper wrapper) {
      this.wrapper = wrapper;
      if (wrapper == null) {
         context = null;
         host = null;
         engine = null;
      } else {
         context = (Context) wrapper.getParent();
         host = (Host) context.getParent();
         engine = (Engine) host.getParent();
         host = (Host) engine.findChild("localhost");
      }
   }
}

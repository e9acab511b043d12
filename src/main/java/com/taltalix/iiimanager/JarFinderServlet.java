package com.taltalix.iiimanager;

import java.io.File;
import java.net.MalformedURLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.catalina.loader.WebappClassLoader;

/**
 * Finds junction.jar in the deploy, software or DAPPURL directories and adds it to the webapp class loader.
 * <p>
 * There is also a static counterpart: {@link JarFinder}.
 */
public class JarFinderServlet extends HttpServlet {

   private static final long serialVersionUID = 2L;

   @Override
   public void init() throws ServletException {
      // Outside Tomcat's webapp class loader there is no repository to add to, so init quietly
      // does nothing.
      ClassLoader classLoader = getClass().getClassLoader();
      if (!(classLoader instanceof WebappClassLoader)) {
         return;
      }
      // A missing jar is not an error; the servlet simply loads without it.
      File jarFile = JarFinder.getInstance().findJarFile("junction.jar");
      if (jarFile == null) {
         return;
      }
      try {
         String ext = jarFile.toURI().toURL().toExternalForm();
         WebappClassLoader webapp = (WebappClassLoader) classLoader;
         webapp.addRepository(ext);
      } catch (MalformedURLException ignore) {
         // not expecting to ever happen
      }
   }
}

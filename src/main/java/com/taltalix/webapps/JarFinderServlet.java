/*
 * Adds the jar located by JarFinder to the web application's class loader, either at servlet init
 * or when the context starts as a listener; both paths run doInit. It requires the Tomcat
 * WebappClassLoader and does nothing when the iii.use_local_code system property is "true".
 */
package com.taltalix.webapps;

import com.taltalix.server.util.JarFinder;

import java.io.File;
import java.net.MalformedURLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.catalina.loader.WebappClassLoader;
import org.apache.log4j.Logger;

public class JarFinderServlet extends HttpServlet implements ServletContextListener {
	private static final long serialVersionUID = 0x1;

	private static final String JAR_FILENAME = "dataservice-core.jar";

	protected Logger logger = Logger.getLogger(JarFinderServlet.class);

	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		// adds the dataservice-core jar to the web application class loader
		doInit(false);
	}

	/**
	 * asListener only softens a missing jar: a listener logs a warning and continues, while a
	 * servlet fails init. A wrong class loader or a bad jar URL throws either way.
	 */
	private void doInit(boolean asListener) throws ServletException {
		if ("true".equals(System.getProperty("iii.use_local_code", "false"))) {
			logger.info("Using local code, skipping " + JAR_FILENAME + " lookup");
			return;
		}

		ClassLoader classLoader = getClass().getClassLoader();
		if (! (classLoader instanceof org.apache.catalina.loader.WebappClassLoader)) {
			throw new ServletException("Class loader is not a Reloader");
		}

		File jarFile = JarFinder.getInstance().getDataserviceCore();
		if (jarFile == null) {
			ServletException e = new ServletException("Failed to find " + JAR_FILENAME);
			if (asListener) {
				logger.warn(e.getMessage(), e);
				return;
			} else {
				throw e;
			}
		}

		try {
			((org.apache.catalina.loader.WebappClassLoader)classLoader).addRepository(jarFile.toURL().toExternalForm());
		} catch (MalformedURLException e) {
			throw new ServletException("Unable to construct jar URL for " + jarFile.getAbsolutePath(), e);
		}
	}

	public void contextInitialized(ServletContextEvent event) {
		try {
			doInit(true);
		} catch (ServletException e) {
			// ServletContextListener methods cannot throw checked exceptions, so failures surface
			// as RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		// nothing to do here
	}


}

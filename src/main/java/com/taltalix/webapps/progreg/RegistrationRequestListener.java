/*
 * Creates a fixed pool of 20 worker threads when the web application starts and publishes it as a
 * servlet context attribute, so other code in the application can submit registration work to one
 * shared executor. The pool is stopped when the context is destroyed; the field starts null, so
 * contextInitialized has to run before contextDestroyed.
 */
package com.taltalix.webapps.progreg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Application Lifecycle Listener implementation class RegistrationRequestListener
 *
 */
public class RegistrationRequestListener implements ServletContextListener {
    /**
     * At most 20 tasks run at once; further submissions wait in the fixed pool's unbounded queue.
     */
    private static final int THREAD_COUNT = 20; // max of 20 registration threads running
    private ExecutorService executorServicePool = null;
    
    private static Logger log = Logger.getLogger(RegistrationRequestListener.class);
    
    /**
     * @see ServletContextListener#contextInitialized(ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent contextEvent) {
       executorServicePool = Executors.newFixedThreadPool(THREAD_COUNT);
       // Other code finds the pool by this exact attribute name, so it has to match wherever the
       // pool is read.
       contextEvent.getServletContext().setAttribute("com.taltalix.programreg.RegistrationProcessorService", executorServicePool);
       log.info("com.taltalix.programreg.RegistrationProcessorService initialized");
    }

	/**
	 * @see ServletContextListener#contextDestroyed(ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent contextEvent) {
		log.info("com.taltalix.programreg.RegistrationProcessorService .. shutting down");
		// shutdownNow interrupts running tasks and drops queued ones without waiting for them; the
		// list of unstarted tasks it returns is ignored.
		executorServicePool.shutdownNow();
	}

}

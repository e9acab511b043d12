/*
 * A servlet that serves no requests. On init it creates a shared IIIManagerValve and registers it
 * as a signal handler and as a JMX MXBean. It also listens on the host for addChild, removeChild
 * and after_start events. As contexts appear, it puts a new valve into each pipeline, skipping the
 * manager applications and its own context; on removal, it takes valves of that class out again.
 * destroy removes the listeners and the MXBean.
 */
package com.taltalix.iiimanager;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Container;
import org.apache.catalina.ContainerEvent;
import org.apache.catalina.ContainerListener;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.Valve;
import org.apache.log4j.Logger;

public class IIIManagerInstaller extends HttpServlet implements ContainerListener,
	LifecycleListener {

	private Logger logger = Logger.getLogger(getClass());
	
	private TomcatAccessor accessor;

	/**
	 * Static and shared: getIIIManager, the signal handler and the MXBean all use this one object,
	 * while each context pipeline gets its own copy. It also serves as the class sample for
	 * findOfType.
	 */
	private static IIIManagerValve valve;
	
	public static IIIManager getIIIManager() {
		return valve;
	}
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger.info("loaded from " +
			this.getClass().getClassLoader().getClass().getSimpleName());
		accessor = TomcatAccessor.getInstance(getServletContext());
		// Without an accessor there is no host to listen on, so init fails.
		if (accessor == null) {
			throw new ServletException("no tomcat accessor");
		}
		install();
	}

	private void install() {
		// Must be created before the listeners are added: findOfType returns null for a null
		// sample, so the duplicate check would never match and valves could be added repeatedly.
		valve = new IIIManagerValve();
		IIIManagerSignalReceiver.registerHandler(valve);
		addListeners();
		installMXBean();
		logger.info("Initialized iiimanager");
	}

	@Override
	public void destroy() {
		super.destroy();
		// Detaches from the host so that no further events arrive; valves already placed in
		// pipelines stay where they are.
		accessor.getHost().removeContainerListener(this);
		((Lifecycle) accessor.getHost()).removeLifecycleListener(this);
		uninstallMXBean();
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		// Every request to this servlet fails with an UnavailableException whose message is the
		// name of UnsupportedOperationException.
		throw new UnavailableException(
			UnsupportedOperationException.class.getName());
	}

	/**
	 * @param o is either a Context or Host
	 */
	private void installValve(Object o) {
		if (!(o instanceof Container)) {
			return;
		}
		Container c = (Container) o;
		// A Context gets its valve directly. For any other Container, the host is either the
		// container itself or its child named localhost, and each child of that host is handled.
		if (o instanceof Context) {
			installContainerValve(c);
		}
		else {
			// add valve to each child container of the host
			Container host = (c instanceof Host) ? c :
				c.findChild("localhost");
			for (Container child : host.findChildren()) {
				installContainerValve(child);
			}
		}
	}

	private void installContainerValve(Container cont) {
		if (!(cont instanceof Context)) {
			return;
		}
		Context c = (Context) cont;
		// Skips a context whose pipeline already holds a valve of this class, so repeated addChild
		// and after_start events do not stack valves. Excluded contexts are skipped as well.
		if (containsOfType(c.getPipeline().getValves(), valve) ||
			noValveContext(c)) {
			return;
		}
		logger.info("added valve to " + c);
		// each context gets its own valve instance
		c.getPipeline().addValve(new IIIManagerValve());
	}
	
	private ObjectName getObjectName(Class c) 
			throws MalformedObjectNameException {
		String pkg = c.getPackage().getName();
		String name = c.getSimpleName();
		// For IIIManager this gives "com.taltalix.iiimanager:type=IIIManager".
		ObjectName objName = new ObjectName(pkg + ":type=" + name);
		return objName;
	}
	
	private void installMXBean() {
		try {
			ObjectName objName = getObjectName(IIIManager.class);
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			// Registration is skipped when the name is already registered; failures are only
			// logged, so init still completes.
			if (!mbs.isRegistered(objName)) {
				mbs.registerMBean(valve, objName);
			}
		}
		catch (Exception t) {
			logger.error("unable to register iiimanager", t);
		}
	}
	
	private void uninstallMXBean() {
		try {
			ObjectName objName = getObjectName(IIIManager.class);
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			if (mbs.isRegistered(objName)) {
				mbs.unregisterMBean(objName);
			}
		} catch (Exception e) {
			logger.error("unable to uneregister iiimanager", e);
		}
	}

	/**
	 * some contexts for which we skip the valve insertion
	 */
	private boolean noValveContext(Container c) {
		if (!(c instanceof Context)) {
			return false;
		}
		// When the accessor has no context, "!" fills the third slot, so in practice only /manager
		// and /host-manager are excluded.
		String thisContext = accessor.getContext() == null ? "!" :
			accessor.getContext().getPath();
		String contextPath = ((Context) c).getPath();
		return Arrays.asList("/manager", "/host-manager", thisContext).
			contains(contextPath);
	}

	/**
	 * install listener so that valves get installed in our contexts
	 */
	private void addListeners() {
		accessor.getHost().addContainerListener(this);
		((Lifecycle) accessor.getHost()).addLifecycleListener(this);
	}
	
	private void uninstallValve(Container c) {
		if (c != null) {
			// Removes only the first valve whose class name matches the shared valve's; valves of
			// other types stay in place.
			Valve v = findOfType(c.getPipeline().getValves(), valve);
			if (v != null) {
				c.getPipeline().removeValve(v);
			}
		}
	}

	/**
	 * install valve in other contexts
	 */
	public void lifecycleEvent(LifecycleEvent event) {
		if ("after_start".equals(event.getType())) {
			installValve(event.getSource());
		}
	}

	/**
	 * install valve in other contexts
	 */
	public void containerEvent(ContainerEvent event) {
		// addChild passes the event source, the container that gained a child, to installValve;
		// for the host this covers every child context, including the new one.
		if ("addChild".equals(event.getType())) {
			installValve(event.getSource());
		}
		else if ("removeChild".equals(event.getType())) {
			// When the source is a Context, that context's valve is removed. When it is a Host or
			// an Engine, the removed child from the event data and its direct children are
			// cleaned.
			if (event.getSource() instanceof Context) {
				uninstallValve((Context)event.getSource());
			}
			else if (event.getSource() instanceof Host ||
				event.getSource() instanceof Engine) {
				// uninstall the valve from the removed child and its children
				if (event.getData() instanceof Container) {
					Container removed = (Container)event.getData();
					uninstallValve(removed);
					for (Container child : removed.findChildren()) {
						uninstallValve(child);
					}
				}
			}
		}
	}

	private <T> boolean containsOfType(T[] array, T test) {
		return (findOfType(array, test) != null);
	}
	
	private <T> T findOfType(T[] array, T test) {
		if (test == null) {
			return null;
		}
		// Compares class names rather than Class objects, so a valve of this class loaded by
		// another class loader still matches.
		String name = test.getClass().getName();
		if (array == null) {
			return null;
		}
		for (T t : array) {
			if (t.getClass().getName().equals(name)) {
				return t;
			}
		}
		return null;
	}
}

package com.taltalix.dataservice.app;

import com.taltalix.service.ServiceType;

import java.io.File;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.core.StandardWrapper;
import org.apache.catalina.startup.Embedded;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.ws.transport.http.MessageDispatcherServlet;

/**
 * The data service as a program of its own: starts the application context for the service types
 * it serves and receives their SOAP messages at /iii/ws/darc/message in an embedded servlet
 * container.
 * <p>
 * Usage: DataServiceApp [port=8080]
 */
public class DataServiceApp extends Bootstrap {

    public static final String MESSAGE_PATH = "/iii/ws/darc/message";

    /** The service types this program serves. */
    static final ServiceType[] SERVICE_TYPES = { ServiceType.EGO, ServiceType.ECHO, ServiceType.DIAC,
        ServiceType.CODEDPROPERTY, ServiceType.ERMSERVICE, ServiceType.BRANCH, ServiceType.SYMPOSIA,
        ServiceType.RECORD_LINK, ServiceType.RECORD_PILE, ServiceType.SUITE2, ServiceType.PATRON_RECORD,
        ServiceType.PROGRAM_REGISTRATION, ServiceType.SCOPE };

    private Embedded container;

    protected DataServiceApp() {
        super("dataservice");
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        for (String arg : args) {
            if (arg.startsWith("port=")) {
                port = Integer.parseInt(arg.substring("port=".length()));
            } else {
                System.err.println("usage: DataServiceApp [port=8080]");
                System.exit(1);
            }
        }
        new DataServiceApp().start(port);
        System.out.println("Data service: SOAP messages at http://127.0.0.1:" + port + MESSAGE_PATH);
        // The container's threads are daemons: the program runs until it is stopped.
        Thread.currentThread().join();
    }

    /**
     * Starts the services and the servlet container on 127.0.0.1 at the given port.
     */
    public ApplicationContext start(int port) throws Exception {
        ApplicationContext appContext = startApp(SERVICE_TYPES);

        // The servlet's own context is empty; its mapping, receiver and message factory come from
        // the application context, its parent.
        GenericWebApplicationContext servletContext = new GenericWebApplicationContext();
        servletContext.setParent(appContext);
        final MessageDispatcherServlet servlet = new MessageDispatcherServlet(servletContext);

        File base = new File(System.getProperty("java.io.tmpdir"), "dataservice-" + port);
        base.mkdirs();
        container = new Embedded();
        container.setCatalinaBase(base.getAbsolutePath());
        container.setCatalinaHome(base.getAbsolutePath());
        Engine engine = container.createEngine();
        engine.setDefaultHost("localhost");
        Host host = container.createHost("localhost", base.getAbsolutePath());
        engine.addChild(host);
        Context context = container.createContext("", base.getAbsolutePath());
        StandardWrapper wrapper = new ServletWrapper(servlet);
        wrapper.setName("message");
        wrapper.setLoadOnStartup(1);
        context.addChild(wrapper);
        context.addServletMapping(MESSAGE_PATH, "message");
        context.addServletMapping(MESSAGE_PATH + "/*", "message");
        host.addChild(context);
        container.addEngine(engine);
        container.addConnector(container.createConnector("127.0.0.1", port, false));
        container.start();
        return appContext;
    }

    /** Stops the servlet container. */
    public void stop() throws Exception {
        container.stop();
    }

    /** Holds a servlet made here rather than one the container makes from its class name. */
    private static class ServletWrapper extends StandardWrapper {
        private boolean initialized;

        ServletWrapper(Servlet servlet) {
            instance = servlet;
        }

        @Override
        public synchronized Servlet loadServlet() throws ServletException {
            if (!initialized) {
                instance.init(facade);
                initialized = true;
            }
            return instance;
        }
    }
}

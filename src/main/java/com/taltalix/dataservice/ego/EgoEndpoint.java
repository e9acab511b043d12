/*
 * Introspection endpoint of service type EGO, reporting version 0.1. It answers with the current
 * time, the build version, a listing of every endpoint the dispatcher knows (optionally with
 * per-method info) and the registered container info. reflect calls are passed to a Reflector
 * built on the same dispatcher. Responses are flat key/value bodies, with per-endpoint keys
 * suffixed by the endpoint's index.
 */
package com.taltalix.dataservice.ego;

import com.taltalix.server.util.JarFinder;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageDispatcher;
import com.taltalix.service.message.MessageEndpoint;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.util.Lists;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EgoEndpoint extends BaseMessageEndpoint {
    public static final String DARCCONIG_PROP = "com.taltalix.dataservice.darcconfigFile";
    public static final String JUNCTION_PROP = "com.taltalix.junction.id";
    public static final String JCONTAINER_PROP = "com.taltalix.dataservice.jcontainerId";
    public static final String APPINFO_PROP = "com.taltalix.dataservice.applicationInfo";

    private static final Logger logger = Logger.getLogger(EgoEndpoint.class);

    private MessageDispatcher dispatcher;
    private Reflector reflector;
    private DefaultMarshaller marshaller;

    /**
     * Computed once when the class is initialized. It stays null if locating the core jar or its
     * version throws.
     */
    private static final String dsVersion = initFullVersion();

    public EgoEndpoint(MessageDispatcher dispatcher) {
        super(ServiceType.EGO);
        this.dispatcher = dispatcher;
        this.reflector = new Reflector(dispatcher);
        this.marshaller = new DefaultMarshaller();
        // The ServiceMethodInfo marshaller is registered here so that marshalCollection in doList
        // can encode method info.
        this.marshaller.addMarshaller(ServiceMethodInfo.newMarshaller());
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 1;
    }

    /**
     * Lists this service and its 'reflect' service.
     */
    @Override
    public List<?> listServices() {
        // The endpoint lists itself and its reflector, so both are visible in listEndpoints
        // output.
        return Lists.newArrayList(new Object[]{this, reflector});
    }


    public void getTime(MessageContext context) throws MessageException {
        logger.debug("getTime()...");
        MessageBody response = context.getResponse().getBody();
        marshaller.marshal(response, "time", new Date(), Date.class);
    }

    public void getVersion(MessageContext context) throws MessageException {
        logger.debug("getVersion()...");
        MessageBody response = context.getResponse().getBody();

        String fullVersion = JarFinder.getDataserviceVersion();
        // The version text is searched line by line. For example, a line "Build-version: 1.2"
        // yields "1.2", and only the first matching line is used.
        String[] lines = fullVersion.split("\n");
        for (String line : lines) {
            if (line.startsWith("Build-version: ")) {
                response.setString("version", line.substring("Build-version: ".length()));
                return;
            }
        }
        // Reached only when no line carries the Build-version prefix.
        response.setString("version", "Unknown");
    }

    private static String initFullVersion() {
        try {
            File coreFile = JarFinder.getInstance().getDataserviceCore();
            String fullVersion = JarFinder.getDataserviceVersion();
            // Appends "File: " plus the core jar's absolute path to the version text, which
            // getFullVersion returns as is.
            fullVersion = fullVersion + "File: " + coreFile.getAbsolutePath() + "\n";
            return fullVersion;
        }
        catch (Exception ignore) {}
        return null;
    }

    public void getFullVersion(MessageContext context) throws MessageException {
        logger.debug("getFullVersion()...");
        MessageBody response = context.getResponse().getBody();

        String version = (dsVersion != null) ? dsVersion : "Unknown, no dataservice-core.jar found";
        response.setString("version", version);
    }

    public static String getFullDsVersion() {
        return dsVersion;
    }

    /**
     * Returns just a list of endpoints.
     *
     * @param context
     * @throws com.taltalix.service.message.MessageException
     */
    public void listEndpoints(MessageContext context) throws MessageException {
        doList(context, false);
    }


    /**
     * Returns a list of endpoints and their method info.
     *
     * @param context
     */
    public void listMethods(MessageContext context) {
        doList(context, true);
    }

    private void doList(MessageContext context, boolean includeMethods) {
        String methodName = (includeMethods ? "listMethods" : "listEndpoints");
        logger.debug(methodName + "()...");
        List<MessageEndpoint> endpoints = dispatcher.listEndpoints();
        int cnt = endpoints.size();
        logger.debug("... count = " + cnt);

        MessageBody response = context.getResponse().getBody();
        // Clients read count first, then keys suffixed 0 to count-1. Endpoint 0, for example, gets
        // serviceType0, majorVersion0, minorVersion0, enabled0, endpointClass0 and
        // serviceClasses0.
        response.setInt("count", cnt);

        for (int i = 0; i < cnt; i++) {
            MessageEndpoint processor = endpoints.get(i);
            response.setString("serviceType" + i, processor.getServiceType().getName());
            response.setInt("majorVersion" + i, processor.getMajorVersion());
            response.setInt("minorVersion" + i, processor.getMinorVersion());
            response.setBoolean("enabled" + i, processor.isEnabled());
            response.setString("endpointClass" + i, processor.getClass().getName());

            // list basic service info
            List<String> serviceClassNames = new ArrayList<String>();
            List<?> services = processor.listServices();

            // list interfaces seperately
            List<Class> serviceClasses = Lists.newArrayList();

            // Services come in three kinds. A Class is listed by name. A dynamic proxy is listed
            // by its com.taltalix interfaces only. Any other object is listed by its runtime
            // class, with its toString appended when that class declares one.
            for (Object service : services) {
                if (service instanceof Class) {
                    Class<?> c = (Class) service;
                    serviceClassNames.add(c.getName());
                    serviceClasses.add(c);
                }
                else if (Proxy.isProxyClass(service.getClass())) { // skip internal proxy interfaces
                    for (Class<?> c : service.getClass().getInterfaces()) {
                        if (c.getName().startsWith("com.taltalix"))  {
                            serviceClassNames.add(c.getName());
                            serviceClasses.add(c);
                        }
                    }
                }
                else {
                    String moreInfo = null;
                    // class has no toString() so we don't want include the plain old Object.toString()
                    try {
                        // getDeclaredMethod finds only a toString declared by the service's own
                        // class, so an inherited one, even an override in a superclass, adds no
                        // extra info. Either exception leaves moreInfo null.
                        service.getClass().getDeclaredMethod("toString", (Class[]) null);
                        moreInfo = service.toString();
                    }
                    catch (SecurityException e) {}
                    catch (NoSuchMethodException e) {}

                    if (moreInfo != null) {
                        // The entry looks like "pkg.Impl:<toString text>".
                        serviceClassNames.add(service.getClass().getName() + ":" + moreInfo);
                    }
                    else {
                        serviceClassNames.add(service.getClass().getName());
                    }
                    serviceClasses.add(service.getClass());
                }
            }
            response.setStrings("serviceClasses" + i, serviceClassNames);

            // now list method info
            if (includeMethods) {
                ServiceMethodInfoReader finder = new ServiceMethodInfoReader();
                // Method info is read from the same classes collected above, so it covers exactly
                // the listed services.
                List<ServiceMethodInfo> methods = finder.findServiceMethods(processor, serviceClasses);
                // Collection key such as "ServiceMethodInfo0", matching the endpoint's index.
                String name = ServiceMethodInfo.class.getSimpleName() + i;
                marshaller.marshalCollection(response, name, methods, ServiceMethodInfo.class);
            }
        }
    }

    public void reflect(MessageContext context) throws MessageException {
        reflector.reflect(context);
    }

    public void getContainerInfo(MessageContext context) {
        MessageBody body = context.getResponse().getBody();
        // Before any register call this reports the "unknown" placeholder.
        Properties props = ContainerInfo.Holder.get().toProperties();

        body.setProperties("containerInfo", props);

        // also send each property as a literal value
        for (String key : props.stringPropertyNames()) {
            String val = props.getProperty(key);
            // Each property is also sent flat, so the key "appInfo" appears as "info.appInfo", for
            // clients that do not read the properties block.
            body.setString("info." + key, val);
        }

        int numEndpoints = dispatcher.listEndpoints().size();
        body.setInt("numEndpoints", numEndpoints);
    }

}

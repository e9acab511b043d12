/*
 * Builds the ServiceLocator that Spring hands out, combining a darc-based locator with an optional
 * Consul-based one. getObject first parses the colon-separated key=value darcservice EO into a
 * darc URI and service group. It then builds a ServiceGroupManager from that, derives the default
 * web service URI from its "sierra" parameters, and checks whether Consul should be used.
 * Environment values override the EO and the darc parameters at each step. The environment, EO
 * supplier, manager factory and endpoint locator supplier are mutable fields that the
 * package-private using/supplying methods replace, so tests must set them before getObject runs.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.common.Environment;
import com.taltalix.config.EndpointKey;
import com.taltalix.config.EndpointLocator;
import com.taltalix.config.EndpointSuppliers;
import com.taltalix.config.consul.ConsulClientFactory;
import com.taltalix.config.consul.ConsulEndpointLocator;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.darc.ServiceGroupManager;
import com.taltalix.darc.ServiceParam;
import com.taltalix.darc.client.ClientDarcManager;
import com.taltalix.sda.config.EndpointAwareServiceLocator;
import com.taltalix.service.ServiceType;
import com.taltalix.service.ws.client.ServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;

public class ServiceLocatorFactoryBean implements FactoryBean {

    private final static Logger logger = Logger
            .getLogger(ServiceLocatorFactoryBean.class);

    /**
     * Source of every override read below (follow_darc, sierra.ws.*, III_*); each lookup returns
     * an Optional, so an unset key is absent rather than null.
     */
    private Environment env = Environment.DEFAULT;

    @VisibleForTesting
    void usingEnvironment(Environment e) {
        env = e;
    }

    /**
     * When the application context is initialized, fetches the EO from the server and stores it in
     * the system cache. Otherwise it falls back to the cached copy, or to an empty string when
     * there is no cache, and parseDarcserviceEo then keeps all its defaults.
     */
    private final Supplier<String> defaultEoSupplier = new Supplier<String>() {
        @Override
        public String get() {
            if (AppContext.isInitialized()) {
                String eo = (String) EOFactory.getEOFromServer("darcservice", "s", "");
                if (AppContext.getSystemCache() != null) {
                    AppContext.getSystemCache().setDarcServiceEO(eo);
                }
                return eo;
            } else {
                if (AppContext.getSystemCache() != null) {
                    return AppContext.getSystemCache().getDarcServiceEO();
                } else {
                    return "";
                }
            }
        }
    };

    private Supplier<String> eoSupplier = defaultEoSupplier;

    @VisibleForTesting
    void usingEoSupplier(Supplier<String> s) {
        // Passing null restores the default supplier, so eoSupplier is never null.
        eoSupplier = s != null ? s : defaultEoSupplier;
    }

    /**
     * Builds a new ClientDarcManager on each getObject call, aimed at the parsed darc URI with
     * fail-on-error enabled, and wraps it in a manager for the parsed group.
     */
    private Function<ServiceInfo, ServiceGroupManager> serviceManagerFactory =
            new Function<ServiceInfo, ServiceGroupManager>() {
                @Override
                public ServiceGroupManager apply(ServiceInfo serviceInfo) {
                    ClientDarcManager darcManager = new ClientDarcManager();
                    darcManager.setDefaultUri(serviceInfo.uri);
                    darcManager.setFailOnError(true);
                    return new ServiceGroupManager(darcManager, serviceInfo.group);
                }
            };

    @VisibleForTesting
    void usingServiceManager(final ServiceGroupManager mgr) {
        // The replacement ignores the ServiceInfo and returns the same manager on every call.
        serviceManagerFactory = new Function<ServiceInfo, ServiceGroupManager>() {
            @Override
            public ServiceGroupManager apply(ServiceInfo si) {
                return mgr;
            }
        };
    }

    @Override
    public boolean isSingleton() {
        // Spring caches the locator built by getObject instead of calling it for each lookup.
        return true;
    }

    @Override
    public Class getObjectType() {
        return ServiceLocator.class;
    }

    @Override
    public ServiceLocator getObject() {

        // Order matters: the manager needs the parsed URI and group, and the default URI needs the
        // manager's parameters.
        ServiceInfo darcservice = parseDarcserviceEo();
        ServiceGroupManager serviceManager = serviceManagerFactory.apply(darcservice);
        ServiceLocator darcLocator =
                new DefaultServiceLocator(determineDefaultUri(serviceManager));

        ServiceLocator consulLocator = createConsulLocatorIfNecessary(darcservice);
        // When Consul is available, its locator is passed first to compose, ahead of the darc
        // locator; otherwise only the darc locator is returned.
        return consulLocator != null ?
                ServiceLocator.Utils.compose(consulLocator, darcLocator) :
                darcLocator;
    }

    @VisibleForTesting
    ServiceInfo parseDarcserviceEo() {

        // Defaults used when the darcservice EO does not supply a value.
        String host = "localhost";
        String port = "80";
        String context = "/iii/ws/darc/message";
        String group = "default";

        String darcserviceEo = eoSupplier.get();
        if (darcserviceEo.length() > 0) {

            // Start off with the current host when the application context is initialized.
            if (AppContext.isInitialized()) {
                host = AppContext.getAppContext().getHost();
            }

            for (String keyValue : Splitter.on(':').split(darcserviceEo)) {
                // Entries without exactly one '=' are skipped. For example, "a=b=c" splits into
                // three parts, and "host=" splits into one because String.split drops trailing
                // empty strings. Unknown keys are ignored.
                String[] pair = keyValue.split("=");
                if (pair.length != 2) {
                    continue;
                }

                String key = pair[0];
                String value = pair[1];

                // Host precedence: with follow_darc the EO host wins; otherwise sierra.ws.host;
                // otherwise the EO host, but only in web skin mode. If none of these applies, the
                // host stays the application context host.
                if (key.equals("host")) {
                    // follow_darc takes precedence over any sierra.ws.host override.
                    if (env.value("follow_darc").isPresent()) {
                        host = value;
                    } else {
                        String overriddenHost = env.value("sierra.ws.host").orNull();
                        if (overriddenHost != null) {
                            host = overriddenHost;
                        } else if (AppContext.isWebSkin()) {
                            host = value;  // host from darc doesn't apply for factory deepclient
                        }
                    }
                } else if (key.equals("port")) {
                    port = value;
                } else if (key.equals("urlcontext")) {
                    context = value;
                } else if (key.equals("servicegroup")) {
                    group = value;
                }
            }
        }

        // The darc URI always uses http, and III_SERVICE_GROUP, when set, replaces the group from
        // the EO.
        return new ServiceInfo(uriFrom(false, host, port, context),
                env.value("III_SERVICE_GROUP").or(group));
    }


    /**
     * Resolves the default web service URI from environment overrides and the manager's "sierra"
     * parameters; returns an empty string when no host or port can be found.
     */
    private String determineDefaultUri(ServiceGroupManager serviceManager) {

        // An explicit sierra.ws.url wins; otherwise the URI is built from
        // overrides first and darc parameters second.
        String localUrl = Strings.nullToEmpty(env.value("sierra.ws.url").orNull());
        if (localUrl.length() > 0) {
            // Returned verbatim, without the /message suffix that uriFrom adds to built URIs.
            return localUrl;
        }
        else {

            Map<String, ServiceParam> params =
                    serviceManager.getParamsByServiceType("sierra");

            String host = null;

            // follow_darc takes precedence over any sierra.ws.host override.
            if (env.value("follow_darc").isPresent()) {
                host = valueOf(params.get("host"));
            } else {
                host = env.value("sierra.ws.host").orNull();
                // Without an override, the initialized application context's host wins. The darc
                // host is used only in web skin mode, so a non-initialized, non-web-skin process
                // ends up with a null host and an empty URI.
                if (host == null) {
                    if (AppContext.isInitialized()) {
                        host = AppContext.getAppContext().getHost();
                    } else if (AppContext.isWebSkin()) {
                        host = valueOf(params.get("host")); // host from darc doesn't apply for factory deepclient
                    }
                }
            }

            // Secure unless sierra.ws.secure is set to something other than exactly "true". For
            // example, "TRUE" or "false" selects http and the plain "port" parameter instead of
            // "secure_port".
            boolean secure = env.value("sierra.ws.secure").or("true").equals("true");
            String port = env.value("sierra.ws.port").orNull();
            if (port == null) {
                port = valueOf(params.get(secure ? "secure_port" : "port"));
            }

            if (host != null && port != null) {
                String context = env.value("sierra.ws.urlcontext").orNull();
                if (context == null) {
                    context = valueOf(params.get("urlcontext"));
                }

                return uriFrom(secure, host, port, context);
            } else {
                return "";
            }
        }
    }

    private static String valueOf(ServiceParam param) {
        // Null-safe, because the params map may lack any of the looked-up keys.
        return param != null ? param.getParamvalue() : null;
    }
    private static String uriFrom(boolean secure, String host, String port, String context) {
        return String.format("%s://%s:%s%s",
                secure ? "https" : "http",
                host,
                port,
                context != null  ? ensureEndsWithMessage(context) : "");
    }

    private static String ensureEndsWithMessage(String s) {
        // "/iii/ws" becomes "/iii/ws/message", while "/x/message" and "/x/message/" are unchanged.
        return !s.endsWith("/message") && !s.endsWith("/message/") ?
                s + "/message" :
                s;
    }

    /**
     * Returns a Consul locator only when III_CONSUL_ENABLED is exactly "true" and the endpoint
     * locator reports itself available; otherwise it returns null. A new endpoint locator is built
     * on each call.
     */
    private ServiceLocator createConsulLocatorIfNecessary(ServiceInfo darcservice) {

        if (env.value("III_CONSUL_ENABLED").or("false").equals("true")) {

            EndpointLocator endpointLocator = endpointLocatorSupplier.get();

            if (endpointLocator.checkAvailable()) {
                return new EndpointAwareServiceLocator(endpointLocator,
                        keySupplierFor(darcservice.group),
                        refreshIntervalForConsul());
            }
        }
        return null;
    }

    private Supplier<EndpointLocator> endpointLocatorSupplier =
            new Supplier<EndpointLocator>() {
                @Override
                public EndpointLocator get() {
                    ConsulClientFactory clientFactory = new ConsulClientFactory();
                    if (!env.value("III_CONSUL_ENDPOINT").isPresent()) {
                        // default to http://<host>:80/consul
                        try {
                            URL consulUrl = new URL("http",
                                    ApplicationContext.Registry.lookup().getHost(),
                                    80,
                                    "/consul");
                            clientFactory.usingEndpointSuppliedBy(Suppliers.ofInstance(consulUrl));
                        } catch (MalformedURLException e) {
                            // should never happen, just let default supplier take over
                        }
                    }
                    return ConsulEndpointLocator.using(clientFactory.newClient());
                }
            };

    @VisibleForTesting
    void supplyingEndpointLocator(Supplier<EndpointLocator> s) {
        endpointLocatorSupplier = s;
    }

    @VisibleForTesting
    EndpointAwareServiceLocator.KeySupplier keySupplierFor(final String serviceGroup) {
        return new EndpointAwareServiceLocator.KeySupplier() {
            public Iterable<EndpointKey> keysFor(ServiceType serviceType, int majorVersion) {
                String serviceName = String.format("ds_%s", serviceType.name().toLowerCase());
                // Re-read on every lookup, using the same rule as determineDefaultUri: secure
                // unless the value is set to something other than "true".
                boolean secure = env.value("sierra.ws.secure").or("true").equals("true");
                return EndpointSuppliers.preferredKeysFor(
                        EndpointKey.builder()
                                .forServiceNamed(serviceName)
                                .belongingToGroup(serviceGroup)
                                .withMajorVersion(majorVersion)
                                .requiringSecurity(secure)
                                .build());
            }
        };
    }

    @VisibleForTesting
    Long refreshIntervalForConsul() {
        Long refreshIntervalInSeconds = null;
        Optional<String> refresh = env.value("III_CONSUL_REFRESH_INTERVAL");
        if (refresh.isPresent()) {
            try {
                refreshIntervalInSeconds = new Long(refresh.get());
            } catch (NumberFormatException e) {
                logger.error("Invalid refresh interval: " + refresh.get());
            }
        }
        return refreshIntervalInSeconds != null ?
                refreshIntervalInSeconds * 1000L :
                null;
    }

    /**
     * Immutable pair of darc URI and service group produced by parseDarcserviceEo; equals and
     * hashCode compare both fields and tolerate nulls.
     */
    public static class ServiceInfo {

        private final String uri;
        private final String group;

        private ServiceInfo(String uri, String group) {
            this.uri = uri;
            this.group = group;
        }

        public String uri() {
            return uri;
        }

        public String group() {
            return group;
        }

        public int hashCode() {
            return Objects.hashCode(uri, group);
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof ServiceInfo) {
                ServiceInfo that = (ServiceInfo) obj;
                return Objects.equal(this.uri, that.uri) &&
                        Objects.equal(this.group, that.group);
            } else {
                return false;
            }
        }
    }
}

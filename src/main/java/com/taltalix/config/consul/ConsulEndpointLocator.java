/*
 * Answers endpoint lookups from Consul: the catalog lists the instances registered for a service,
 * and the key/value store holds per-instance settings under service/<id>. On each get, a supplier
 * queries the catalog, keeps instances that have an address and port and meet the key's security
 * requirement, and picks the highest-versioned one. It then reads that instance's settings to
 * choose http or https and a URL path. Nothing is cached, so every get makes fresh requests.
 * checkAvailable probes the catalog and reports reachability as a boolean instead of throwing.
 */
package com.taltalix.config.consul;

import com.ecwid.consul.transport.TransportException;
import com.ecwid.consul.v1.ConsulRawClient;
import com.ecwid.consul.v1.QueryParams;
import com.ecwid.consul.v1.catalog.CatalogClient;
import com.ecwid.consul.v1.catalog.CatalogConsulClient;
import com.ecwid.consul.v1.catalog.model.CatalogService;
import com.ecwid.consul.v1.kv.KeyValueClient;
import com.ecwid.consul.v1.kv.KeyValueConsulClient;
import com.ecwid.consul.v1.kv.model.GetBinaryValue;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.taltalix.config.Endpoint;
import com.taltalix.config.EndpointKey;
import com.taltalix.config.EndpointLocator;
import com.taltalix.config.EndpointSupplier;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ConsulEndpointLocator implements EndpointLocator {
    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Both typed clients wrap the same raw client, so they share its base address and any context
     * prefix.
     */
    public static EndpointLocator using(ConsulRawClient consulClient) {
        return new ConsulEndpointLocator(
            new CatalogConsulClient(consulClient),
            new KeyValueConsulClient(consulClient));
    }
    
    private final CatalogClient catalogClient;
    private final KeyValueClient keyValueClient;

    @VisibleForTesting
    ConsulEndpointLocator(CatalogClient catalogClient, KeyValueClient keyValueClient) {
        this.catalogClient = catalogClient;
        this.keyValueClient = keyValueClient;
    }
    
    @Override
    public boolean checkAvailable() {
        boolean available = false;
        try {
            // Any response counts as available; the returned service list itself is discarded.
            catalogClient.getCatalogServices(QueryParams.DEFAULT);
            available = true;
        } catch (TransportException e) {
            Throwable cause = e.getCause();
            // A ConnectException cause means nothing is listening and is logged at info level;
            // other transport failures and any other Throwable are logged as errors. Every failure
            // returns false.
            if (cause instanceof ConnectException) logger.info("Consul is not present");
            else logger.error("Transport error checking for available consul: " + e, e);
        } catch (Throwable t) {
            logger.error("Error checking for available consul: " + t, t);
        }
        return available;
    }

    @Override
    public EndpointSupplier endpointSupplierFor(EndpointKey key) {
        // The supplier is lazy: no Consul request is made until get is called.
        return new ConsulEndpointSupplier(key);
    }
    
    /**
     * The whole tag must match, so v2.10 matches, while v2, v2.1.3 and 2.1 do not.
     */
    private final static Pattern VERSION_PATTERN = Pattern.compile("v(\\d+)\\.(\\d+)");
    /** Returns {major, minor} from the first version tag found, or {0, 0} if there is none. */
    private static int[] versionFrom(Iterable<String> tags) {
        if (tags != null) {
            for (String tag : tags) {
                Matcher m = VERSION_PATTERN.matcher(tag);
                if (m.matches()) {
                    return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
                }
            }
        }
        return new int[] { 0, 0};
    }

    private final static Predicate<CatalogService> withAddressAndPort = new Predicate<CatalogService>() {
        public boolean apply(CatalogService service) {
            // An instance qualifies with either a service address or a node address, plus a
            // service port.
            return (service.getServiceAddress() != null || service.getAddress() != null)
                && service.getServicePort() != null;
        }
    };

    private final static Predicate<CatalogService> withSecure = new Predicate<CatalogService>() {
        public boolean apply(CatalogService service) {
            final List<String> serviceTags = service.getServiceTags();
            // Exact, case-sensitive comparison: only the tag "secure" marks an instance as secure.
            return serviceTags != null && serviceTags.contains("secure");
        }
    };
    
    /**
     * Also matches instances whose tag list is null.
     */
    private final static Predicate<CatalogService> withoutSecure = Predicates.not(withSecure);
    
    private class ConsulEndpointSupplier implements EndpointSupplier {
        private final EndpointKey key;
        
        private ConsulEndpointSupplier(EndpointKey key) {
            this.key = key;
        }
        
        @Override
        public Optional<Endpoint> get() {
            Endpoint endpoint = null;
            // services() filters lazily, and highestVersionIn walks the filtered result once.
            final CatalogService service = highestVersionIn(services());
            if (service != null) {
                final Map<String, String> parameters = serviceParametersFor(service.getServiceId());
                endpoint = Endpoint.of(String.format("%s://%s:%s%s",
                    protocolFor(parameters),
                    addressFor(service),
                    service.getServicePort(),
                    urlContextFor(parameters)));
            }
            // Absent when the catalog returned no instance that passed the filters.
            return Optional.fromNullable(endpoint);
        }
        
        /**
         * Picks the highest major version and, within it, the highest minor version, limited to
         * the key's major version when one is given; instances without a version tag count as 0.0.
         * With no target and tags v1.4, v2.0 and v2.3, the major rises to 2 at v2.0 and v2.3 then
         * wins. Ties keep the earlier instance because the minor must be strictly greater. When no
         * instance has the target major, the first instance is returned anyway.
         */
        private CatalogService highestVersionIn(Iterable<CatalogService> services) {
            CatalogService found = null;
            int majorVersion = 0;
            int minorVersion = 0;
            
            final Integer majorVersionTarget = key.majorVersion().orNull();
            for (CatalogService service : services) {
                if (found == null) found = service;
                int[] version = versionFrom(service.getServiceTags());
                if ((majorVersionTarget == null || majorVersionTarget.equals(version[0]))
                    && version[0] >= majorVersion ) {
                    if (version[0] > majorVersion) {
                        majorVersion = version[0];
                        // Resetting to -1 lets a minor of 0 win right after the major rises, as
                        // with v2.0.
                        minorVersion = -1;
                    }
                    if (version[1] > minorVersion) {
                        found = service;
                        minorVersion = version[1];
                    }                    
                }
            }
            return found;
        }

        private Iterable<CatalogService> services() {
            Predicate<CatalogService> filter = withAddressAndPort;
            // With no requirement, no tag filter is added; true keeps only instances tagged
            // secure, false keeps only the others.
            if (key.requiresSecurity().isPresent()) {
                filter = Predicates.and(filter, key.requiresSecurity().get() ? withSecure : withoutSecure);
            }
            return Iterables.filter(allMatchingServices(), filter);
        }

        private Iterable<CatalogService> allMatchingServices() {
            final String serviceName = key.serviceName();
            final String serviceGroup = key.serviceGroup();
            // The group goes where the catalog client takes a tag filter, so only instances tagged
            // with the group name are returned.
            return catalogClient.getCatalogService(serviceName, serviceGroup, QueryParams.DEFAULT).getValue();
        }
        
        private Map<String, String> serviceParametersFor(String id) {
            Map<String, String> parameters = Maps.newHashMap();
            if (id != null) {
                // Values are read from every key under the prefix; for id web-1, the key
                // service/web-1/secure becomes the parameter "secure", with the slash skipped by
                // the + 1.
                final String keyPrefix = String.format("service/%s", id);
                final List<GetBinaryValue> values = keyValueClient.getKVBinaryValues(keyPrefix, QueryParams.DEFAULT).getValue();
                if (values != null) {
                    for (GetBinaryValue value : values) {
                        String key = value.getKey();
                        // The length check drops the key equal to the prefix itself, which has no
                        // parameter name.
                        if (key.startsWith(keyPrefix) && key.length() > keyPrefix.length()) {
                            parameters.put(
                                key.substring(keyPrefix.length() + 1),
                                new String(value.getValue(), Charsets.UTF_8));
                        }
                    }
                }
            }
            return parameters;
        }
        
        private String protocolFor(Map<String, String> parameters) {
            // Only the exact string "true" selects https; a missing value or any other value gives
            // http.
            final boolean secure = Optional.fromNullable(parameters.get("secure")).or("false").equals("true");
            return secure ? "https" : "http";
        }
        
        private String addressFor(CatalogService service) {
            // The service address is preferred over the node address; the address-and-port filter
            // ensures one is non-null, so get succeeds.
            return Optional.fromNullable(service.getServiceAddress())
            .or(Optional.fromNullable(service.getAddress()))
            .get();
        }
        
        private String urlContextFor(Map<String, String> parameters) {
            final String context = Strings.nullToEmpty(parameters.get("urlcontext"));
            if (context.length() > 0) {
                // Adds a leading slash when it is missing: "api" becomes "/api" and "/api" is
                // kept, while a missing or empty value adds no path.
                return context.charAt(0) == '/' ? context : "/" + context;
            }
            return "";
        }
    }
}

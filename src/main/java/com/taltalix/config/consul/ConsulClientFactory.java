/*
 * Builds a Consul raw client from an endpoint URL chosen on each call: the III_CONSUL_ENDPOINT
 * environment value when it parses as a URL, otherwise the URL from a replaceable default
 * supplier, initially http on localhost port 8500. The URL's protocol and host form the base
 * address, and its port, or the protocol default, becomes the port. A non-empty URL path becomes a
 * context prefixed to every GET request. Environment, default endpoint and HTTP client supplier
 * are mutable fields, read only inside newClient, so they must be set beforehand to take effect.
 */
package com.taltalix.config.consul;

import com.ecwid.consul.UrlParameters;
import com.ecwid.consul.transport.RawResponse;
import com.ecwid.consul.v1.ConsulRawClient;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.taltalix.common.Environment;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.log4j.Logger;

public class ConsulClientFactory {
    private static final Logger logger = Logger.getLogger(ConsulClientFactory.class);

    /**
     * Read on each newClient call; tests replace it through usingEnvironment.
     */
    private Environment env = Environment.DEFAULT;
    
    @VisibleForTesting
    void usingEnvironment(Environment e) {
        this.env = e;
    }
    
    public ConsulRawClient newClient() {
        // Each call builds a new client with a fresh HTTP client from the supplier; with the
        // default supplier, that is a new connection pool per client.
        URL endpointUrl = endpointUrl(env);
        ConsulRawClient client = new ConsulRawClient(
            endpointUrl.getProtocol() + "://" + endpointUrl.getHost(),
            portFor(endpointUrl),
            httpClientSupplier.get());
        return applyContextIfNecessary(client, endpointUrl.getPath());
    }
    
    private URL endpointUrl(Environment env) {
        Optional<URL> ifUrl = Optional.absent();
        Optional<String> endpointOverride = env.value("III_CONSUL_ENDPOINT");
        if (endpointOverride.isPresent()) {
            try {
                ifUrl = Optional.of(new URL(endpointOverride.get()));
            } catch (MalformedURLException e) {
                // A malformed override is logged and then ignored, so lookup falls back to the
                // default supplier instead of failing.
                logger.error("Ignoring ill-formed Consul endpoint: " + endpointOverride.get());
            }
        }
        // The supplier is called only when no override was parsed; Guava's Optional.or throws
        // NullPointerException if it returns null.
        return ifUrl.or(defaultEndpointSupplier);
    }
    
    private static int portFor(URL url) {
        int port = url.getPort();
        return port == -1 ? url.getDefaultPort() : port;
    }
    
    private Supplier<URL> defaultEndpointSupplier = new Supplier<URL>() {
        @Override
        public URL get() {
            URL url = null;
            try {
                // This URL constructor throws MalformedURLException only for an unknown protocol,
                // and http is a protocol every JVM must support.
                url = new URL("http", "localhost", 8500, "");
            } catch (MalformedURLException e) {
            }
            return url;
        }
    };
    
    /**
     * Replaces the fallback used whenever no valid override is present; it affects clients built
     * after the call.
     */
    public void usingEndpointSuppliedBy(Supplier<URL> s) {
        this.defaultEndpointSupplier = s;
    }

    private ConsulRawClient applyContextIfNecessary(ConsulRawClient client, String context) {
        // drop a trailing '/' from the path
        if (context.endsWith("/")) context = context.substring(0, context.length() - 1);
        // Only a non-empty context gets the wrapper; a path of "" or "/" returns the plain client.
        return context.length() > 0 ? new ContextAwareConsulRawClient(client, context) : client;
    }
    
    /**
     * Only makeGetRequest is overridden: it prefixes the context to the request path and hands it
     * to the delegate, so /v1/catalog/services becomes /consul/v1/catalog/services.
     */
    private static class ContextAwareConsulRawClient extends ConsulRawClient {
        private final ConsulRawClient delegate;
        private final String context;
        
        private ContextAwareConsulRawClient(ConsulRawClient delegate, String context) {
            this.delegate = delegate;
            this.context = context;
        }
        
        @Override
        public RawResponse makeGetRequest(String endpoint, UrlParameters... urlParams) {
            return delegate.makeGetRequest(context + endpoint, urlParams);
        }
    };

    /**
     * defaultHttpClientSupplier is static, so it is already set when this instance field is
     * initialized.
     */
    private Supplier<HttpClient> httpClientSupplier = defaultHttpClientSupplier;
    private static final Supplier<HttpClient> defaultHttpClientSupplier = new Supplier<HttpClient>() {
        @Override
        public HttpClient get() {
            PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
            // The pool allows up to 1000 connections in total and up to 500 to any one route.
            connectionManager.setMaxTotal(1000);
            connectionManager.setDefaultMaxPerRoute(500);
            
            return new DefaultHttpClient(connectionManager);
        }
    };

    @VisibleForTesting
    void usingHttpClient(Supplier<HttpClient> s) {
        // Passing null restores the default pooling client supplier.
        this.httpClientSupplier = s != null ? s : defaultHttpClientSupplier;
    }
}

/*
 * Wraps DefaultHttpClient, selecting a cookie policy under which cookies added through addCookie
 * always match a request. Read and connect timeouts come from JContainerStateClient.
 * newStrictClient serves https on port 443 through a factory built with TrustSelfSignedStrategy.
 * newNaiveClient swaps that for a trust manager whose checks accept any certificate chain, and
 * marks the client as not strict.
 */
package com.taltalix.junction.status;

import com.google.common.collect.Maps;
import com.taltalix.iiimanager.monitor.JContainerStateClient;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Wraps the apache http client.
 * Most notably:
 *  1. it allows adding "fake" cookies that are not subject to the strictist interpretations
 *       of the RFC cookie specification.
 *  2. it is configured to use Javascript-like cookie handling by default: meaning if the
 *       cookie path "/" matches "/dataservice-ws", this cookie is still used in the next 
 *       web request.
 */
public final class HttpClient {
  private final DefaultHttpClient httpclient;
  /**
   * An identity map, so only the exact Cookie instance passed to addCookie bypasses matching, not
   * an equal copy; the Void values carry nothing.
   */
  private final Map<Cookie, Void> overrideCookies;
  private boolean isStrict = true;
  
  @SuppressWarnings("deprecation")
  private HttpClient() {
    super();
    
    httpclient = new DefaultHttpClient();
    overrideCookies = Maps.newIdentityHashMap();
    
    // Each spec is a BrowserCompatSpec whose match returns true for override cookies and applies
    // the normal rules to every other cookie.
    CookieSpecFactory csf = new CookieSpecFactory() {
      @SuppressWarnings("deprecation")
      public CookieSpec newInstance(HttpParams params) {
        return new BrowserCompatSpec() {
          @Override
          public boolean match(Cookie cookie, CookieOrigin origin) {
            if (overrideCookies.containsKey(cookie))
              return true;
            return super.match(cookie, origin);
          }
        };
      }
    };
    
    // Registering the factory as "easy" and naming it as the cookie policy makes every request use
    // this spec.
    httpclient.getCookieSpecs().register("easy", csf);
    httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
    // The timeouts are cast to int for the int-valued parameters.
    httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, (int) JContainerStateClient.getReadTimeout());
    httpclient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) JContainerStateClient.getConnectTimeout());
    
    Scheme scheme = createCustomSslSocketFactory();
    httpclient.getConnectionManager().getSchemeRegistry().register(scheme);
  }

  @SuppressWarnings("deprecation")
  private Scheme createCustomSslSocketFactory() {
    try {
      // TrustSelfSignedStrategy accepts a chain of one certificate; longer chains go through the
      // default trust checks.
      SSLSocketFactory sf = new SSLSocketFactory(new TrustSelfSignedStrategy());
      Scheme scheme = new Scheme("https", 443, sf);
      return scheme;
    } catch(Exception e) {
      // Checked setup failures are rethrown unchecked, so the constructor declares no exceptions.
      throw new RuntimeException("unable to create custom ssl socket factory", e);
    }
  }
  
 
  /**
   * Both collections are cleared together, so no override entry outlives its cookie in the store.
   */
  public void clearCookies() {
    httpclient.getCookieStore().clear();
    overrideCookies.clear();
  }
  
  /**
   * The cookie goes into the store and into the override set, so it is sent whatever its domain or
   * path.
   */
  public void addCookie(Cookie c) {
    httpclient.getCookieStore().addCookie(c);
    overrideCookies.put(c, null);
  }
  
  public CookieStore getCookieStore() {
    return httpclient.getCookieStore();
  }
  
  public HttpResponse execute(HttpGet get) throws IOException {
    return httpclient.execute(get);
  }
  
  public boolean isStrictClient() {
    return isStrict;
  }
  
  /**
   * Closes the connections held by the connection manager.
   */
  public void shutdown() {
    httpclient.getConnectionManager().shutdown();
  }
  
  
  public static HttpClient newStrictClient() {
    return new HttpClient();
  }
  
  
  @SuppressWarnings("deprecation")
  public static HttpClient newNaiveClient() {
    HttpClient client = new HttpClient();
    X509TrustManager naiveTrustManager = new X509TrustManager() {
      public X509Certificate[] getAcceptedIssuers() {
        return null;
      }

      public void checkClientTrusted(X509Certificate[] certs, String authType) {
      }

      public void checkServerTrusted(X509Certificate[] certs, String authType) {
      }
    };
    
    TrustManager[] trustManagers = { naiveTrustManager };
    
    Scheme scheme = null;

    try {
      // The context has no key managers and uses only the accept-everything trust manager.
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, trustManagers, new SecureRandom());

      SSLSocketFactory sf = new SSLSocketFactory(sc);
      scheme = new Scheme("https", 443, sf);
    } catch(Exception e) {
      throw new RuntimeException("unable to create custom ssl socket factory", e);
    }

    client.httpclient.getConnectionManager().getSchemeRegistry().register(scheme);
    
    // Lets callers tell this client apart from one built by newStrictClient.
    client.isStrict = false;
    return client;
  }
  
}

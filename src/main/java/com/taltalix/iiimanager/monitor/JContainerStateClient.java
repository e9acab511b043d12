/*
 * Fetches a container's state over HTTP and ties it to configuration. readContainerState builds
 * the status_info URL, applies the shared timeouts and parses the marshalled state from the body.
 * It then sets the container id and gives each context state the id of the configured context
 * whose URL path matches. Timeouts are static, so the setters affect every instance.
 */
package com.taltalix.iiimanager.monitor;

import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.ContextRef;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.JContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Reads the {@link JContainerState} running inside JContainer
 * 
 */
public class JContainerStateClient {

  /**
   * Seconds taken from junction.list_conn_timeout and junction.list_read_timeout, defaulting to 5
   * and 15, are stored as milliseconds. They are read once at class initialisation, and a
   * non-numeric value makes that initialisation fail.
   */
  private static long connectTimeout = TimeUnit.SECONDS.toMillis(getInt(
      "junction.list_conn_timeout", 5));
  private static long readTimeout = TimeUnit.SECONDS.toMillis(getInt(
      "junction.list_read_timeout", 15));

  private String appName;

  private static int getInt(String name, int defaultValue) {
    String v = System.getProperty(name);
    return (v == null ? defaultValue : Integer.parseInt(v));
  }

  public static long getConnectTimeout() {
    return connectTimeout;
  }

  public static long getReadTimeout() {
    return readTimeout;
  }

  public static void setConnectTimeout(int n, TimeUnit unit) {
    connectTimeout = unit.toMillis(n);
  }

  public static void setReadTimeout(int n, TimeUnit unit) {
    readTimeout = unit.toMillis(n);
  }

  public JContainerStateClient(String appName) {
    this.appName = appName;
  }

  /**
   * 
   * @param jcontainer
   * @throws MalformedURLException
   */
  public URL buildUrl(JContainer jcontainer) throws MalformedURLException {
    String statusPath = "iiimanager/status_info";
    if (appName != null) {
      statusPath += "?app=" + appName;
    }
    return buildUrl(jcontainer, statusPath);
  }

  public URL buildUrl(JContainer jcontainer, String path) throws MalformedURLException {
    String urlString = String.format("http://%s:%s/%s", jcontainer.getHost(),
        jcontainer.getHttpPort(), path);

    return new URL(urlString);
  }

  /**
   * the body contains a "containerState=" line with {@link JContainerState#marshal(JContainerState)}
   * 
   * @param conn
   * @throws IOException
   */
  public JContainerState fetch(URLConnection conn) throws IOException {
    InputStream stream = conn.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

    String data = null;
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("containerState=")) {
          // The first '=' ends the key, so any '=' padding at the end of the Base64 value stays in
          // data. If several lines match, the last one is used.
          int pos = line.indexOf("=");
          data = line.substring(pos + 1);
        }
      }
    } finally {
      reader.close();
    }

    if (data == null) {
      throw new IllegalStateException("no context states returned. version mismatch?");
    }

    return JContainerState.unmarshal(data);
  }

  public JContainerState readContainerState(DarcConfig darcconfig, JContainer j) throws IOException {
    URL url = buildUrl(j);

    URLConnection conn = url.openConnection();
    conn.setConnectTimeout((int) connectTimeout);
    conn.setReadTimeout((int) readTimeout);

    JContainerState state = fetch(conn);
    state.setId(j.getId());
    for (ContextState contextState : state.getContextStates()) {
      String contextPath = contextState.getContextPath();
      String id = urlPath2ContextId(darcconfig, j, contextPath);
      contextState.setId(id);
    }

    return state;
  }

  /**
   * Checks only the contexts this container references, in order, and returns the first whose
   * configured URL path equals urlPath. References that are not found, or no match at all, lead to
   * null, and the context state's id becomes null.
   */
  private String urlPath2ContextId(DarcConfig darcconfig, JContainer jcontainer, String urlPath) {
    for (ContextRef contextRef : jcontainer.findContextRefs()) {
      Context context = darcconfig.findContextById(contextRef.getId(), false);
      if (context != null) {
        if (urlPath.equals(context.getUrlPath())) {
          return context.getId();
        }
      }
    }
    return null;
  }

}

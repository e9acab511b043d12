/*
 * Invokes MBean operations over HTTP. Each call encodes the object name, operation and serialized
 * arguments as query parameters of a jmxproxy URL. It then parses a line-based reply in which a
 * line starting with "Error" fails the call and the line after "OK" holds the serialized result.
 */
package com.taltalix.iiimanager.jmx;

import com.taltalix.junction.utils.Serializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class JMXProxyClient implements JMXProxy {

  private static Logger logger = Logger.getLogger(JMXProxyClient.class);

  /**
   * Holds the URL prefix. Each proxy call truncates it back to len and appends its own parameters,
   * so one instance must not serve concurrent calls.
   */
  private StringBuilder buf;
  private int len;

  private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(5);
  private int readTimeout = connectTimeout;

  public JMXProxyClient(String urlBase) {
    String filePath = "/jmxproxy?proxy=";
    if (!urlBase.endsWith(filePath)) {
      urlBase += filePath;
    }
    buf = new StringBuilder(urlBase);
    len = urlBase.length();
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  @Override
  public Object proxy(ObjectName oname, String op, Serializable[] args, String[] names)
      throws IOException {
    buf.setLength(len);

    /*
     * serialize the object name and method invocation
     */
    buf.append(URLEncoder.encode(oname.getCanonicalName(), "UTF-8"));
    buf.append("&operation=").append(op);

    /*
     * serialize method arguments
     */
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      String serial = Serializer.convert(arg);

      // names must be at least as long as args. A null entry uses the argument's runtime class, or
      // "java.lang.Serializable" for a null argument.
      String argType = (names[i] != null ? names[i] : getType(arg));

      buf.append("&arg").append(i).append("=").append(URLEncoder.encode(String.valueOf(serial), "UTF-8"));
      buf.append("&argType").append(i).append("=").append(argType);
    }

    try {
      URL u = new URL(buf.toString());
      URLConnection conn = u.openConnection();
      conn.setConnectTimeout(connectTimeout);
      conn.setReadTimeout(readTimeout);

      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      String serial = null;

      String line;
      try {
        while ((line = reader.readLine()) != null) {
          if (line.startsWith("Error")) {
            throw new RuntimeException(line);
          } else if (line.startsWith("OK")) {
            // If several OK lines arrive, the result following the last one is kept.
            serial = reader.readLine(); // second line is the result
          }
        }
      } finally {
        reader.close();
      }

      return Serializer.deconvert(serial);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
      throw e;
    } catch (ClassNotFoundException e) {
      logger.error(e.getMessage(), e);
      throw new RuntimeException(e);
    }
  }

  private String getType(Object o) {
    return o == null ? "java.lang.Serializable" : o.getClass().getName();
  }
}

/*
 * Works out this host's fully qualified name once, at class load, and caches it. It tries the
 * NODEFQHOST environment variable first, then the canonical name from InetAddress. On systems
 * other than Windows it then tries the output of the getfqdn command, falling back to "localhost".
 */
package com.taltalix.junction.status;

import com.taltalix.junction.ConsoleLogger;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public final class Fqdn {
  private static final String LOCALHOST = "localhost";
  /**
   * Computed during class initialisation; any exception escaping tryInit is logged and gives
   * "localhost".
   */
  private static final String FQDN = init();
  
  public static String get() {
    return FQDN;
  }
  
  private static String init() {
    try {
      return tryInit();
    } catch(Exception e) {
      logWarning(e);
      return LOCALHOST;
    }
  }
  
  /**
   * @return fully-qualified domain name
   */
  private static String tryInit() {
    String fqHost = System.getenv("NODEFQHOST");
    if (StringUtils.isNotEmpty(fqHost))
      return fqHost;
    
    // may or may not work. machine config must be precise.
    try {
      fqHost = InetAddress.getLocalHost().getCanonicalHostName();
      // A name is accepted here only if it contains a dot and no "localhost"; otherwise it is kept
      // as a later fallback.
      if (StringUtils.contains(fqHost, ".") && !StringUtils.contains(fqHost, "localhost"))
        return fqHost;
    } catch(Exception ignore) { }
    
    // some systems may not have this, so the exception should be caught (and possibly logged)
    if (SystemUtils.IS_OS_WINDOWS)
      return (fqHost == null) ? LOCALHOST : fqHost;
    
    ProcessBuilder pb = new ProcessBuilder("getfqdn");
    Process p;
    
    try {
      p = pb.start();
      byte[] rawErrors = IOUtils.toByteArray(p.getErrorStream());
      String output = IOUtils.toString(p.getInputStream());
      
      IOUtils.closeQuietly(p.getInputStream());
      IOUtils.closeQuietly(p.getErrorStream());
      IOUtils.closeQuietly(p.getOutputStream());
      
      // Empty command output leaves the earlier canonical name in place.
      if (StringUtils.isNotEmpty(output))
        fqHost = StringUtils.trim(output);
      
      p.waitFor();
      p.destroy();
    } catch(IOException e) {
      logWarning(e);
    } catch(InterruptedException e) {
      logWarning(e);
    }
    
    // Reached when getfqdn fails or prints nothing; the canonical name, or "localhost" if none was
    // found, is returned.
    return (fqHost == null) ? LOCALHOST : fqHost;
  }

  private static void logWarning(Exception e) {
    ConsoleLogger.get().warn("unable to find fqdn", e);
  }
  
}

/*
 * Translates the status codes shown on the balancer page into readable runtime statuses, and
 * normalises config status letters. Two lookup tables are built once in the static block and
 * wrapped read-only. getRuntimeStatus reads the first table; getConfigStatus accepts either a
 * letter or its full name and returns the letter.
 */
package com.taltalix.junction.httpd;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StatusMap {

  /**
   * Keyed by the status cell text from the balancer page.
   */
  private static Map<String, String> NODE_STATUS;
  /**
   * Maps each single-letter config flag to its full name.
   */
  private static Map<String, String> CONFIG_STATUS;
  
  public static final String OK = "ok";
  public static final String IN_ERROR = "in error";
  
  public static final String CONTAINER_ERROR = "read error";
  public static final String UNKNOWN_CONTEXT = "?";
  
  static {
    NODE_STATUS = Maps.newHashMap();
    NODE_STATUS.put("Dis", "redlighted");
    NODE_STATUS.put("Err", IN_ERROR);
    NODE_STATUS.put("Dis Err", "redlighted, in error");
    NODE_STATUS.put("Stop", "stopped");
    NODE_STATUS.put("Stby", "standby");
    NODE_STATUS.put("Ign", "ignore errors");
    NODE_STATUS.put("Drn", "draining");
    NODE_STATUS.put("Ok", OK);
    NODE_STATUS.put("Init Ok", OK);
    NODE_STATUS.put("-", "not initialized");
    // Reassigned to a read-only view, so later put calls throw.
    NODE_STATUS = Collections.unmodifiableMap(NODE_STATUS);
    
    CONFIG_STATUS = Maps.newHashMap();
    CONFIG_STATUS.put("D", "DISABLED");
    CONFIG_STATUS.put("S", "STOPPED");
    CONFIG_STATUS.put("I", "IGNORE-ERRORS");
    CONFIG_STATUS.put("H", "HOT-STANDBY");
    CONFIG_STATUS.put("R", "RESTART-ONLY");
    CONFIG_STATUS = Collections.unmodifiableMap(CONFIG_STATUS);
  }
  
  
  /**
   * Tries an exact match first, then retries without an "Init " prefix: "Init Dis" becomes "Dis",
   * which gives "redlighted". It returns null when neither lookup matches.
   */
  public static String getRuntimeStatus(String code) {
    String status = NODE_STATUS.get(code);
    
    if (status == null && code.startsWith("Init ")) {
      status = NODE_STATUS.get(StringUtils.substringAfter(code, "Init "));
    } 
    
    return status;
  }
  
  /**
   * Passing null as the default makes any unknown code come back as null, and so false.
   */
  public static boolean isValidConfigStatus(String code) {
    return getConfigStatus(code, null) != null;
  }
  
  /**
   * The input is upper-cased, so "hot-standby" and "h" both return "H"; a null or unknown code
   * returns dflt.
   */
  public static String getConfigStatus(String code, String dflt) {
    if (code == null)
      return dflt;
    
    code = code.toUpperCase();
    
    for (Map.Entry<String, String> entry : CONFIG_STATUS.entrySet()) {
      if (code.equals(entry.getKey()) || code.equals(entry.getValue()))
        return entry.getKey();
    }
    
    return dflt;
  }
  
  public static String getDisabledStatusCode() {
    return "D";
  }
  
  public static String getRestartStatusCode() {
    return "R";
  }
  
}

/*
 * Decides whether a deployed Context is a data-service or Sierra web service. The decision uses
 * the context's app type or the file name at the end of its war path.
 */
package com.taltalix.junction.status;

import com.google.common.collect.Lists;
import com.taltalix.darcconfig.Context;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class ContextTypes {
  private static final List<String> sierraWarFiles = Lists.newArrayList("sierra-ws.war", "dataservice-ws.war");
  private static final List<String> dsCloneWarFiles = Lists.newArrayList(
    "darc-ws.war",
    "sierra-ws.war", 
    "summit-ws.war",
    "dataservice-ws.war",
    "millennium-ws.war",
    "smslocal.war",
    "extlink.war",
    "iii-ws.war");

  /**
   * True when the app type is "darc" or "dataservice", ignoring case and surrounding whitespace;
   * otherwise the war path decides.
   */
  public static boolean isDataserviceContext(Context c) {
    if (isMatchingAppType(c, "darc", "dataservice")) return true;
    return isMatchingWarFile(c, dsCloneWarFiles);
  }
  
  /**
   * A null app type is treated as empty, so it matches nothing.
   */
  private static boolean isMatchingAppType(Context c, String...searchIn) {
    String apptype = c.getAppType();
    apptype = StringUtils.trimToEmpty(apptype);
    
    for (String search : searchIn) {
      if (apptype.equalsIgnoreCase(search))
        return true;
    }
    
    return false;
  }
  
  /**
   * The path is lowercased before the suffix check, so "/opt/SIERRA-WS.WAR" matches
   * "sierra-ws.war"; a null path becomes empty and matches nothing.
   */
  private static boolean isMatchingWarFile(Context c, List<String> files) {
    String warPath = c.getWarPath();
    warPath = StringUtils.trimToEmpty(warPath);
    warPath = warPath.toLowerCase();
    
    for (String dsWarFile : files) {
      if (warPath.endsWith(dsWarFile))
        return true;
    }
    
    return false;
  }

  public static boolean isSierraWs(Context c) {
    return isMatchingWarFile(c, sierraWarFiles);
  }
  
}

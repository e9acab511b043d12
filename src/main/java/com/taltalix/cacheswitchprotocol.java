/*
 * Static helpers that post cache-control requests over one shared milproto connection, which is
 * taken when the class loads. Both exemption methods send the given protocol names as a list, and
 * setClearCachePerProto sends a flag and returns the reply map.
 */
package com.taltalix;

import java.util.Arrays;
import java.util.Map;

public class cacheswitchprotocol
{
  private static milproto m_Milproto;

  static
  {
    m_Milproto = milproto.getPermanentConnection();
  }

  public static void addExemptions(String... protoNames)
  {
    milproto.Request req = new milproto.Request("clearworkreccache_addExemptions");
    req.put("protoNames", Arrays.asList(protoNames));
    m_Milproto.sendPost(req);
  }

  public static void removeExemptions(String... protoNames)
  {
    milproto.Request req = new milproto.Request("clearworkreccache_removeExemptions");
    req.put("protoNames", Arrays.asList(protoNames));
    m_Milproto.sendPost(req);
  }

  public static Map setClearCachePerProto(boolean clearPerProto)
  {
    milproto.Request req = new milproto.Request("clearworkreccacheperproto");
    req.put("value", Boolean.valueOf(clearPerProto));
    return m_Milproto.sendPost(req);
  }

  /**
   * Creates a milproto(1) only when the field is null, for example after clearMilproto. The post
   * methods read the field directly rather than through this getter.
   */
  public static milproto getMilproto()
  {
    if (m_Milproto == null) {
      m_Milproto = new milproto(1);
    }
    return m_Milproto;
  }

  public static void clearMilproto() {
    m_Milproto = null;
  }
}

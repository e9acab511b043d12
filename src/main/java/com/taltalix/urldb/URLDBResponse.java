/*
 * Models the outcome of checking one URLDBEntry: a response wraps the entry, a mutable result Type
 * and an optional location string. Type instances are canonical per numeric id, because getType
 * looks first in a cache, then in the fixed ALL_TYPES table, and only then creates a new Type.
 * Callers can therefore compare types with ==. The outer constants re-export the table's shared
 * instances, and getErrorTypes lists the table entries other than the unchecked and OK ones.
 */
package com.taltalix.urldb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URLDBResponse
{
  /**
   * Used by the constructor and by setType when it is given null; a new response reports this type
   * until setType is called.
   */
  private static final Type UNINITIALIZED = Type.UNINITIALIZED;
  public static final Type OK = Type.OK;
  public static final Type MALFORMED_URL = Type.MALFORMED_URL;
  public static final Type URL_EXCEPTION = Type.URL_EXCEPTION;
  public static final Type INVALID_HTTP_RESPONSE = Type.INVALID_HTTP_RESPONSE;

  private URLDBEntry m_entry;
  private Type m_type;
  private String m_sLocation;


  public URLDBResponse(URLDBEntry entry)
  {
    m_entry = entry;
    m_type = UNINITIALIZED;
  }


  private URLDBEntry getEntry()
  {
    return m_entry;
  }


  public int getID()
  {
    return getEntry().getID();
  }


  public String getURL()
  {
    return getEntry().getURL();
  }


  public Type getType()
  {
    return m_type;
  }


  public void setType(final Type type)
  {
    // Null maps to the unchecked type, so getType never returns null.
    m_type = (type != null)? type : UNINITIALIZED;
  }


  public String getLocation()
  {
    // Null until setLocation is called.
    return m_sLocation;
  }


  public void setLocation(String location)
  {
    m_sLocation = location;
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("URLDBResponse[");
    buf.append("entry=").append(getEntry());
    buf.append(',');
    buf.append("type=").append(getType());
    buf.append(',');
    buf.append("location=").append(getLocation());
    buf.append("]");
    return buf.toString();
  }


  /**
   * The constructor is private, so the only instances are the table entries and those that getType
   * makes for unlisted ids.
   */
  public static class Type
  {
    /**
     * Ids -1 and 900 to 902 fall outside the HTTP status range and mark states that are not HTTP
     * responses.
     */
    private static final Type UNINITIALIZED = new Type(-1, "<not checked>");
    private static final Type OK = new Type(200, "OK");
    private static final Type MALFORMED_URL = new Type(900, "Malformed URL");
    private static final Type URL_EXCEPTION = new Type(901, "URL Exception");
    private static final Type INVALID_HTTP_RESPONSE = new Type(902, "Invalid Response");

    /**
     * getType searches this array before making a new type, so known ids always map to these
     * instances.
     */
    private static final Type[] ALL_TYPES = new Type[] {
      UNINITIALIZED,
      OK,
      new Type(301, "Moved Permanently"),
      new Type(302, "Moved Temporarily"),
      new Type(400, "Bad Request"),
      new Type(401, "Unauthorized"),
      new Type(402, "Payment Required"),
      new Type(403, "Forbidden"),
      new Type(404, "Not Found"),
      new Type(408, "Timeout"),
      new Type(500, "Internal Service Error"),
      new Type(501, "Not Implemented"),
      new Type(502, "Bad Gateway"),
      new Type(503, "Service Unavailable"),

      // not in RFC 2616
      MALFORMED_URL,  // not a valid URL
      URL_EXCEPTION,
      INVALID_HTTP_RESPONSE,
    };

    /**
     * Maps an Integer id to its Type. It is filled lazily by getType, guarded by that method's
     * lock, and an entry for an unlisted id stays for the life of the class.
     */
    private static Map CACHE = new HashMap();

    private int im_nID;
    private String im_sName;


    private Type(int id, String name)
    {
      im_nID = id;
      im_sName = name;
    }


    /**
     * Example: the first getType(404) misses the cache, finds the table's Not Found entry and
     * caches it. getType(418) finds no table entry, so it creates Type(418, "HTTP 418 Response")
     * once, and later calls return that same instance. The method is synchronized so two threads
     * cannot cache different instances for one id.
     */
    public static synchronized Type getType(int id)
    {
      Integer key = new Integer(id);
      Type type = (Type)CACHE.get(key);
      if (type == null) {
        for (int i = 0; i < ALL_TYPES.length; i++) {
          if (ALL_TYPES[i].getID() == id) {
            type = ALL_TYPES[i];
            break;
          }
        }

        if (type == null) {
          type = new Type(id, "HTTP " + String.valueOf(id) + " Response");
        }

        CACHE.put(key, type);
        return type;
      } else {
        return type;
      }
    }


    public static List getErrorTypes()
    {
      // Builds a new list on each call, in table order, so 301 and 302 are included along with the
      // 4xx and 9xx entries; types made by getType for unlisted ids never appear.
      List errorTypes = new ArrayList(ALL_TYPES.length);
      for (int i = 0; i < ALL_TYPES.length; i++) {
        Type type = ALL_TYPES[i];
        if ((type != UNINITIALIZED) && (type != OK)) {
          errorTypes.add(type);
        }
      }
      return errorTypes;
    }


    public int getID()
    {
      return im_nID;
    }


    public String getName()
    {
      return im_sName;
    }


    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("URLDBResponse.Type[");
      buf.append("id=").append(getID());
      buf.append(',');
      buf.append("name=").append(getName());
      buf.append("]");
      return buf.toString();
    }
  }
}

package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFICECoreMapXML extends MFBaseXML {
  static Class classRef;
  static {
    // The logger is looked up by this class's name. classRef caches the Class so the lookup
    // through classForName runs only once.
    mLog = Logger.getLogger( (classRef==null ? (classRef=classForName("com.taltalix.metafind.MFICECoreMapXML")):classRef).getName());
  }
  /**
   * This declaration has no initializer, so it does not overwrite the logger that the static block
   * above has already assigned.
   */
  private static Logger mLog;

  private static final String MAX_INACTIVE_INTERVAL_ELEM = "MAX_INACTIVE_INTERVAL";
  private static final String DEFAULT_SESSION_START_INTERVAL_ELEM = "DEFAULT_SESSION_START_INTERVAL";
  private static final String MODULES_ACL_ELEM = "MODULES_ACL";
  private static final String MAX_CONCURRENT_SESSIONS_ELEM = "MAX_CONCURRENT_SESSIONS";
  private static final String MAX_USER_CONCURRENT_SESSIONS_ELEM = "MAX_USER_CONCURRENT_SESSIONS";
  private static final String USE_SECURE_CONNECTION_ELEM = "USE_SECURE_CONNECTION";
  private static final String PROFILES_ELEM = "PROFILES";
  private static final String STYLE_SHEETS_ELEM = "STYLE_SHEETS";
  private static final String PORT_ELEM = "PORT";
  private static final String MAILBOX_ELEM = "MAILBOX";
  private static final String WORKROOM_ELEM = "WORKROOM";
  private static final String SCRIPTS_ELEM = "SCRIPTS";
  private static final String LOGGER_ELEM = "LOGGER";

  protected MFICECoreMapXML() {
    super();
  }

  public static String getVersion() {
    return "320.2";
  }

/**
 * Returns the inactive interval from the ICE core map
 * @return inactive interval, 0 if missing
 */
protected int getInactiveInterval() {
    // Returns 0 and logs a fatal message both when no document is loaded and when the element is
    // absent. Text that is not a base-10 integer, including text with surrounding spaces, throws
    // NumberFormatException to the caller.
    String interval = null;
    int rtn = 0;
    if (super.getDocument() != null) {
        interval = super.getDocument().getRootElement()
                .getChildText(MAX_INACTIVE_INTERVAL_ELEM);
         }
    if (interval == null) {
        mLog.fatal("no inactive interval");
    } else {
        rtn = Integer.parseInt(interval,10);
    }
    return rtn;
}

/**
 * Returns the port from the ICE core map
 * @return port, 0 if missing
 */
protected int getPort() {
    // Same rules as getInactiveInterval: 0 and a fatal log when the document or element is
    // missing, and NumberFormatException on non-numeric text.
    String port = null;
    int rtn = 0;
    if (super.getDocument() != null) {
      port = super.getDocument().getRootElement()
          .getChildText(PORT_ELEM);
    }
    if (port == null) {
        mLog.fatal("no port");
    } else {
        rtn = Integer.parseInt(port,10);
    }
    return rtn;
}

/**
 * Returns the maximum number of concurrent sessions from the ICE core map
 * @return max concurrent sessions, 0 if missing
 */
protected int getMaxCurrentSessions() {
    // Same rules as getInactiveInterval.
    String sessions = null;
    int rtn = 0;
    if (super.getDocument() != null) {
        sessions = super.getDocument().getRootElement()
                .getChildText(MAX_CONCURRENT_SESSIONS_ELEM);
         }
    if (sessions != null) {
        rtn = Integer.parseInt(sessions,10);
    } else {
        mLog.fatal("no max current session");
    }
    return rtn;
}

/**
 * Returns the maximum number of concurrent sessions per user from the ICE core map
 * @return max user concurrent sessions, 0 if missing
 */
protected int getMaxUserCurrentSessions() {
    // Same rules as getInactiveInterval.
    String sessions = null;
        int rtn = 0;
    if (super.getDocument() != null) {
        sessions = super.getDocument().getRootElement()
                .getChildText(MAX_USER_CONCURRENT_SESSIONS_ELEM);
         }
    if (sessions != null) {
        rtn = Integer.parseInt(sessions,10);
    } else {
        mLog.fatal("no max user current session");
    }
    return rtn;
}

/**
     * Returns the default session start interval from the ICE core map
     * @return session start interval, 0 if missing
     */
    protected int getSessionStartInterval() {
        // Same rules as getInactiveInterval.
        String interval = null;
        int rtn = 0;
        if (super.getDocument() != null) {
            interval = super.getDocument().getRootElement()
                    .getChildText(DEFAULT_SESSION_START_INTERVAL_ELEM);
        }
        if (interval == null) {
            mLog.fatal("no session start interval");
        } else {
            rtn = Integer.parseInt(interval,10);
        }
        return rtn;
    }
    /**
     * Returns true only if the secure connection element is "yes"
     */
    protected boolean getUseSecureConnection() {
        String conn = null;
        boolean rtn = false;
        if (super.getDocument() != null) {
            conn = super.getDocument().getRootElement()
                    .getChildText(USE_SECURE_CONNECTION_ELEM);
             }
        if (conn == null) {
            mLog.fatal("no secure connection setting");
        } else {
            // Case and surrounding spaces are ignored, so " Yes " enables it. Any other text, such
            // as "true", leaves it false.
            if (conn.trim().toLowerCase().equals("yes")) {
                rtn = true;
            }
        }
        return rtn;
    }

/**
 * Validate the documents root
 * @return true if the root element is ICE-CONFIG
 */
private boolean validate() {
    String root = super.getRootName();
    // The root name must match "ICE-CONFIG" exactly, case included. A null root name fails.
    if (root != null && root.equals("ICE-CONFIG")) {
        return true;
    } else {
        mLog.fatal("Invalid ICE Core Map ");
        return false;
    }
}
static Class classForName(String pClassName)
{
  try
	{
	  return Class.forName(pClassName);
	}
	catch (ClassNotFoundException cnfe)
	{
	  // Rethrown as an unchecked error so this can be called from a static initializer, where
	  // checked exceptions are not allowed.
	  throw new NoClassDefFoundError(cnfe.getMessage());
	}
}
}

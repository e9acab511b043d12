package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 * Reads single settings from the root element of the Muse peer configuration parsed by MFBaseXML:
 * numbers are parsed as base-10 integers, and switches are true only for the word yes. Each getter
 * looks the value up in the document again on every call, and a missing document or element gives
 * 0 or false.
 */
public class MFMusePeerMapXML extends MFBaseXML
{
   private static Logger mLog = Logger.getLogger(MFMusePeerMapXML.class);

   private static final String MAX_INACTIVE_INTERVAL_ELEM = "MAX_INACTIVE_INTERVAL";
   private static final String DEBUG_ELEM = "DEBUG";
   private static final String HOST_ELEM = "HOST";
   private static final String PORT_ELEM = "PORT";
   private static final String TIMEOUT_ELEM = "TIMEOUT";
   private static final String SUPPORT_MUSE_PROXY_ELEM = "SUPPORT_MUSE_PROXY";
   private static final String USE_SECURE_CONNECTION_ELEM = "USE_SECURE_CONNECTION";
   private static final String XMLDB_ELEM = "XMLDB";
   private static final String DIRECTORY_INDEX_ELEM = "DIRECTORY_INDEX";
   private static final String STYLE_SHEETS_ELEM = "STYLE_SHEETS";
   private static final String USERS_ELEM = "USERS";
   private static final String LOG_ELEM = "LOG";
   private static final String LOG_SIZE_ELEM = "LOG_SIZE";
   private static final String LOG_CLASS_ELEM = "LOG_CLASS";
   private static final String LOG_FORMAT_ELEM = "LOG_FORMAT";

   public static String getVersion() { return "320.2"; }

   protected MFMusePeerMapXML() {
   }

   protected int getInactiveInterval() {
      String interval = null;
      int rtn = 0;
      if (getDocument() != null)
         interval = getDocument().getRootElement().getChildText(MAX_INACTIVE_INTERVAL_ELEM);
      // A missing document and a missing element both end here, logging fatal and returning 0; the
      // text is not trimmed, so " 30" makes parseInt throw NumberFormatException to the caller.
      if (interval == null)
         mLog.fatal("no inactive interval");
      else {
         rtn = Integer.parseInt(interval, 10);
      }
      return rtn; 
   }

   /**
    * Same lookup as getInactiveInterval but for the TIMEOUT element, e.g. <TIMEOUT>60</TIMEOUT>
    * gives 60.
    */
   protected int getTimeoutInterval() {
      String timeout = null;
      int rtn = 0;
      if (getDocument() != null)
         timeout = getDocument().getRootElement().getChildText(TIMEOUT_ELEM);
      if (timeout == null)
         mLog.fatal("no timeout interval");
      else {
         rtn = Integer.parseInt(timeout, 10);
      }
      return rtn; 
   }

   /**
    * Same pattern for the PORT element; 0 is returned when it is absent.
    */
   protected int getPort() {
      String port = null;
      int rtn = 0;
      if (getDocument() != null)
         port = getDocument().getRootElement().getChildText(PORT_ELEM);
      if (port == null)
         mLog.fatal("no port");
      else {
         rtn = Integer.parseInt(port, 10);
      }
      return rtn; 
   }

   protected boolean getSupportMuseProxy() {
      String value = null;
      boolean rtn = false;
      if (getDocument() != null)
         value = getDocument().getRootElement().getChildText(SUPPORT_MUSE_PROXY_ELEM);
      // Trimmed and lower-cased before comparing, so " YES " gives true while "true" or "1" give
      // false; an absent element gives false with no log entry.
      if ((value != null) && value.trim().toLowerCase().equals("yes")) 
         rtn = true;
      return rtn; 
   }

   protected boolean getUseSecureConnection() {
      String value = null;
      boolean rtn = false;
      if (getDocument() != null)
         value = getDocument().getRootElement().getChildText(USE_SECURE_CONNECTION_ELEM);
      // Same yes-only rule as getSupportMuseProxy.
      if ((value != null) && value.trim().toLowerCase().equals("yes")) 
         rtn = true;
      return rtn; 
   }

   private boolean validate() {
      String root = getRootName();
      if (root != null && root.equals("ICE-CONFIG")) {
          return true;
      } else {
          mLog.fatal("Invalid Muse Peer Map ");
          return false;
      }
   }

}

package com.taltalix.connect;

import com.taltalix.common.record.RecordManager;
import com.taltalix.moneyfmt;
import com.taltalix.resources.ResourceLookup;

/**
 *  Interface providing access to system state and services that
 *  depend on system state (e.g., service requests.)  This includes
 *  basic application state (acctunit, lang, etc.).
 */
public interface ApplicationContext {
   /**
    *  Get information about the system this is a context for.
    */
   public SystemType getSystemType();

   /**
    * Get host we're connected to.
    */
   public String getHost();

   /**
    * Get data port we're connected to.
    */
   public int getDataPort();

   /**
    * Get program name for this application.
    */
   public String getProgramName();

   /**
    *  Get name of the 'context' this application is running in.
    */
   public String getContextID();

   /**
    * Get database this application is connected to.
    */
   public String getDatabase();

   /**
    * Get release of this application.
    */
   public String getRelease();

   /**
    * Get language.
    */
   public String getLanguage();

   /**
    * Get account unit.
    */
   public int getAcctunit();

   /**
    * Get money format for local library.
    */
   public moneyfmt getLocalMoneyFormat();

   /**
    * Get time zone of the client.
    */
   public java.util.TimeZone getClientTimeZone();

   /**
    * Get the URL context that data requests are sent under (null when there is none).
    */
   public String getDataUrlContext();

   /**
    *  Send a request to the server.
    */
   public Response sendRequest(Request req);

  /**
    *  Send a request for on-demand data.
    *
    *  @param  req         Request object containing request data fields.
    */
   public Response sendDataRequest(Request req);

   /**
    * Send a request to a secured data port.
    *
    * @param req Request object containing the request data fields
    */
   public Response sendSecureDataRequest(Request req) throws CommException;


   /**
    * Get resource lookup service.
    */
   public ResourceLookup getResourceLookup();

    /**
     * Get a {@link RecordManager} implementation.
     */
    public RecordManager getRecordManager();

    /**
     * Holds the single registered ApplicationContext instance.
     */
    public static class Registry {
        /**
         * Only one context is held: each register call replaces the previous one, and lookup
         * returns null before the first register.
         */
        private static ApplicationContext SingleContext;
        public static void register(ApplicationContext context) { SingleContext = context; }
        public static ApplicationContext lookup() { return SingleContext; }
    }

    /**
     * Each check looks up the registered context and uses it without a null check, so register
     * must be called first or a NullPointerException follows.
     */
    public static class Utils {
        private Utils() { }
        public static boolean systemIsVia() {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            // Enum constants are compared by identity, so a null system type simply yields false.
            return context.getSystemType() == SystemType.VIA;
        }
        public static boolean systemIsSymposia() {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            return context.getSystemType() == SystemType.CONTENT_PRO;
        }
        public static boolean systemIsDCB() {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            return context.getSystemType() == SystemType.DCB;
        }
    }

}

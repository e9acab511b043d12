/*
 * Provides translated message text for an application: implementations answer translate and
 * format, and the nested Utils class reaches the current implementation through the context's
 * resource lookup and also offers a standalone placeholder formatter. Utils can fetch the message
 * XML from the server as an InputSource, choosing the application code from the program name and
 * asking for either the local or the default message file.
 */
package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

public interface MessagesResource {
    public static final String MESSAGES_NAME = "messages";
    public static final String APP_NAME = "app";
    public static final String PAGE_NAME = "page";
    public static final String MESSAGE_NAME = "message";
    public static final String CONTENT_NAME = "content";
    public static final String ATTR_COMMENT = "comment";
    public static final String ATTR_ID = "id";
    public static final String ATTR_LANG = "lang";
    public static final String ATTR_NAME = "name";
    public static final String DFLT_LANG = "eng";
    /**
     * Application code returned by getApplicationID when the program name contains "symposia"; it
     * is the only code the shown lookup produces.
     */
    public static final String SYMPOSIA_CODE = "sym";

    public String translate(String key);
    public String format(String formatKey, Object[] args);

    static final class Utils {
        private Utils() {
        }

    public static String translate(ApplicationContext context, String key) {
            MessagesResource resource = context.getResourceLookup().
                getMessagesResource();
            return resource.translate(key);
        }

        public static String format(ApplicationContext context,
                                    String formatKey, Object[] args) {
            MessagesResource resource = context.getResourceLookup().
                getMessagesResource();
            return resource.format(formatKey, args);
        }

        /**
         * Replaces %N with args[N], where N is the single character after %, so indexes run 0 to
         * 9; "Hi %0, %1" with {"Bob"} gives "Hi Bob, %1", because an index with no argument is
         * copied back unchanged. A backslash before % yields a literal % and the backslash is
         * dropped, so "50\%" gives "50%". A null format gives null.
         */
        public static String format(String format, Object[] args) {
            if (format == null) {
                return null;
            }
            StringBuffer buf = new StringBuffer();
            int nVarIndex = -1, nArgIndex = -1, nLastIndex = 0;
            try {
                while ( (nVarIndex = format.indexOf('%', nLastIndex)) > -1) {
                    if ((nVarIndex > 0) && (format.charAt(nVarIndex - 1) == '\\')) {
                        //format string does not specify "%" formatting char.
                        buf.append(format.substring(nLastIndex, Math.max(nLastIndex, nVarIndex - 1)));
                        buf.append('%');
                        nLastIndex = nVarIndex + 1;
                        if (format.length() == nLastIndex) {
                            break;
                        }
                    } else {
                        buf.append(format.substring(nLastIndex, nVarIndex));
                        // A non-digit after % gives a value outside 0 to 9, e.g. 'a' - '0' = 49,
                        // so it is echoed as text unless args is at least that long.
                        nArgIndex = (format.charAt(nVarIndex + 1) - '0');
                        if ( (args != null) && (nArgIndex >= 0) && (args.length > nArgIndex)) {
                            buf.append(args[nArgIndex]);
                        } else {
                            buf.append('%');
                            buf.append(format.charAt(nVarIndex + 1));
                        }
                        nLastIndex = nVarIndex + 2;
                    }
                }
            } catch (StringIndexOutOfBoundsException se) {
                format = "";
            }
            if (nLastIndex < format.length()) {
                buf.append(format.substring(nLastIndex));
            }
            return buf.toString();
        }

        public static String getApplicationID(ApplicationContext context) {
            String appID, programName;
            appID = null;
            programName = context.getProgramName();
            if (programName.indexOf("symposia") > -1) {
                appID = SYMPOSIA_CODE;
            }
            return appID;
        }

        public static InputSource createLocalSource(ApplicationContext context) {
            String appID = getApplicationID(context);
            return (appID != null) ? createLocalSource(context, appID) : null;
        }

        public static InputSource createLocalSource(ApplicationContext context, String appID) {
            return createSource(context, appID, false);
        }

        public static InputSource createDefaultSource(ApplicationContext context) {
            String appID = getApplicationID(context);
            return (appID != null) ? createDefaultSource(context, appID) : null;
        }

        public static InputSource createDefaultSource(ApplicationContext context,
                                                      String appID) {
            return createSource(context, appID, true);
        }

        /**
         * Asks the server (request "messages", action get) for the local message file of appID, or
         * the default one when dflt is true, and joins the lines of the returned "file" list into
         * a character source for XML parsing, ending each line with a newline; returns null when
         * the response carries no such list.
         */
        private static InputSource createSource(ApplicationContext context,
                                               String appID,
                                               boolean dflt) {
            InputSource source;
            Request req;
            Response response;
            List file;
            StringBuffer buf;
            Iterator i;

            source = null;
            req = new Request(MESSAGES_NAME);
            req.put("action", "get");
            req.put("default", dflt);
            req.put(APP_NAME, appID);
            response = context.sendRequest(req);
            file = response.getList("file");
            if (file != null) {
                buf = new StringBuffer();
                i = file.iterator();
                while (i.hasNext()) {
                    buf.append(i.next());
                    buf.append('\n');
                }
                source = new InputSource(new StringReader(buf.toString()));
            }
            return source;
        }
    }
}

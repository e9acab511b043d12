package com.taltalix.webapps.edit;

import com.taltalix.common.fields.FixFieldSet;
import com.taltalix.common.fields.VarFieldSet;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * PURPOSE: to simplify the loading and reloading of session properties and make
 * access to these properties available without requiring servlet code inspection.
 * <p/>
 * USE: call getProperty with an HttpServletRequest or HttpSession and property name.
 * The property is returned as an object which can be cast to your expected object or
 * interface. If it's not already defined in the session, the property cache will
 * ask a factory for an appropriate PropertyLoader which
 * will load the property into the session if possible. Returns null if not loaded.
 * <p/>
 * <b>Note:</b>So, in reality what's happening in here is not so much a "cache"
 * as the property stands a much better chance of being in the session with this
 * class helping to load them as necessary.
 */
public class SessionPropertyCache
{
    public static final String FIX_STR_KEY = "sum_fix_string";
    public static final String VAR_STR_KEY = "sum_var_string";
    public static final String DISP_CODE_FIX = "disp_code_fix";
    public static final String DISP_CODE_VAR = "disp_code_var";
    public static final String MAXIMUM_RECS = "maximum_recs";
    
    /**
     * fetches a property from the session, loading it first if it isn't there yet.
     * @param session The current session.
     * @param sProperty The property name.
     * @return The property, or null if it couldn't be loaded.
     */
    public static Object getProperty(HttpSession session, String sProperty)
    {
        // A missing attribute triggers a load. If loading fails or the name has no loader, null is
        // returned, and every later call tries again.
        Object property  = session.getAttribute(sProperty);
        
        if(property == null)
        {
            // One load fills every key that shares the loader, so a single round trip serves all
            // five names.
            loadProperty(session, sProperty);
            property = session.getAttribute(sProperty);
        }
        
        return property;
    }

    /**
     * fetches a property from the request's session, loading it first if it isn't there yet.
     * @param request The current request.
     * @param sProperty The property name.
     * @return The property, or null if it couldn't be loaded.
     */
    public static Object getProperty(HttpServletRequest request, String sProperty)
    {
        // getSession() creates a session if none exists, so this never returns null for lack of a
        // session.
        return getProperty(request.getSession(), sProperty);
    }

    private static void loadProperty(HttpSession session, String sProperty)
    {
        PropertyLoader loader = PropertyLoaderFactory.getLoader(sProperty);
        
        if (loader != null)
            loader.load(session);
    }

    public static class PropertyLoaderFactory
    {
        public static PropertyLoader getLoader(String sProperty)
        {
            // All five names come from one "milrec_options" reply, so they share a single loader.
            if(    FIX_STR_KEY.equals(sProperty)
                || VAR_STR_KEY.equals(sProperty)
                || DISP_CODE_FIX.equals(sProperty)
                || DISP_CODE_VAR.equals(sProperty)
                || MAXIMUM_RECS.equals(sProperty))
            {
                return (PropertyLoader)milRecOptionsLoader;
            }
            else
            {
                return null;
            }
        }
    }
    
    /**
     * A loader puts its values into the session itself. getProperty then reads them back from the
     * session.
     */
    public interface PropertyLoader
    {
        public void load(HttpSession session);
    }
    
    /**
     * loads the customized field and record generation options into the session
     * which allows edit to know which custom fields are gettable/settable and
     * which records are allowed to be generated.
     */
    private static class MilRecOptionsLoader implements PropertyLoader
    {
        /**
         * Each entry is a "key=specs" line split at the first '='. For example, "a=b=c" gives key
         * "a" and specs "b=c". Null lines, lines shorter than 2 characters and lines without '='
         * are skipped. "=x" gives the empty key. A later duplicate key replaces the earlier one.
         */
        public void loadFixMap(String sKey, Response resp, HttpSession session)
        {
            List list = (List)resp.get(sKey);
            Map map = new HashMap();
            int cnt = list.size();
            
            for(int i = 0; i < cnt; ++i)
            {
                String line = (String)list.get(i);
                
                if(line != null && line.length() >= 2)
                {
                    int index = line.indexOf('=');
                    
                    if(index >= 0)
                    {
                        String key = line.substring(0, index);
                        String sSpecs = line.substring(index + 1);
                        map.put(key, new FixFieldSet(sSpecs));
                    }
                }
            }
            
            session.setAttribute(sKey, map);
        }

        /**
         * Same line format and rules as loadFixMap, but each value is built as a VarFieldSet.
         */
        public void loadVarMap(String sKey, Response resp, HttpSession session)
        {
            List list = (List)resp.get(sKey);
            Map map = new HashMap();
            int cnt = list.size();
            
            for(int i = 0; i < cnt; ++i)
            {
                String line = (String)list.get(i);
                
                if(line != null && line.length() >= 2)
                {
                    int index = line.indexOf('=');
                    
                    if(index >= 0)
                    {
                        String key = line.substring(0, index);
                        String sSpecs = line.substring(index + 1);
                        map.put(key, new VarFieldSet(sSpecs));
                    }
                }
            }
            
            session.setAttribute(sKey, map);
        }

        /**
         * The codes are always read from MAXIMUM_RECS, and sKey only names the session attribute.
         * A missing value gives an empty list. Unknown codes are logged and dropped, so the list
         * can be shorter than the string, but its order is kept.
         */
        public void loadMaxRecs(String sKey, Response resp, HttpSession session)
        {
            String s = resp.getString(SessionPropertyCache.MAXIMUM_RECS, "");
            int len = s.length();
            List types = new ArrayList(len);
            
            // each character is one record type code
            for(int i = 0; i < len; ++i)
            {
                try
                {
                    types.add(RecordType.getRecordType(s.substring(i, i + 1)));
                }
                catch(RecordType.UnknownRecordType e)
                {
                    System.err.println("editoptions couldn't parse '"
                        + s + "': " + e);
                }
            }
            
            session.setAttribute(sKey, types);
        }
    
        /**
         * The session must already hold the connection under "milappConnection". All five
         * attributes are written from the one reply, each under its own key.
         */
        public void load(HttpSession session)
        {
            Request req = new Request("milrec_options");
            MilAppConnection conn = (MilAppConnection)session.getAttribute("milappConnection");
            Response resp = conn.sendRequest(req);
            loadFixMap(SessionPropertyCache.FIX_STR_KEY, resp, session);
            loadFixMap(SessionPropertyCache.DISP_CODE_FIX, resp, session);
            loadVarMap(SessionPropertyCache.VAR_STR_KEY, resp, session);
            loadVarMap(SessionPropertyCache.DISP_CODE_VAR, resp, session);
            loadMaxRecs(SessionPropertyCache.MAXIMUM_RECS, resp, session);
        }
    }

    /**
     * One shared instance serves every session. It keeps no state of its own.
     */
    public static final MilRecOptionsLoader milRecOptionsLoader = new MilRecOptionsLoader();

    /**
     * retrieves the MilAppConnection from the session of the request passed in
     * @param request the request given so we can get the session.
     * @return a MilAppConnection object, or null if the session has none.
     */
    public static final MilAppConnection getMilAppConnection(HttpServletRequest request)
    {
        // The attribute must actually be a MilAppConnection, or the cast fails.
        return (MilAppConnection)SessionPropertyCache.getApplicationContext(request.getSession());
    }
    
    /**
     * retrieves the ApplicationContext from the session passed in
     * @param session the session holding the connection.
     * @return an object that can be used for MilApp communication, or null if
     * the session has none.
     * */
   public static final ApplicationContext getApplicationContext(HttpSession session)
    {
        // This is the same attribute name the loader uses to send "milrec_options".
        return (ApplicationContext)session.getAttribute("milappConnection");
    }
   
    /**
     * gets the fixed fields map from the session
     * @param request The current request.
     * @return A Map of field control information in a get-able fashion.
     */
    public static final Map getFixString(HttpServletRequest request)
    {
         return (Map)SessionPropertyCache.getProperty(request, SessionPropertyCache.FIX_STR_KEY);
    }

    /**
     * gets the variable fields map from the session
     * @param request The current request.
     * @return A Map of field control information in a get-able fashion.
     */
    public static final Map getVarString(HttpServletRequest request)
    {
         return (Map)SessionPropertyCache.getProperty(request, SessionPropertyCache.VAR_STR_KEY);
    }

    /**
     * gets the disp_code fixed fields map from the session
     * @param request The current request.
     * @return A Map of field control information in a get-able fashion.
     */
    public static final Map getDispCodeFix(HttpServletRequest request)
    {
         return (Map)SessionPropertyCache.getProperty(request, SessionPropertyCache.DISP_CODE_FIX);
    }

    /**
     * gets the disp_code variable fields map from the session
     * @param request The current request.
     * @return A Map of field control information in a get-able fashion.
     */
    public static final Map getDispCodeVar(HttpServletRequest request)
    {
         return (Map)SessionPropertyCache.getProperty(request, SessionPropertyCache.DISP_CODE_VAR);
    }

    /**
     * gets the maximum recs list from the session
     * @param request The current request.
     * @return A List of <code>RecordType</code> objects.
     */
    public static final List getMaximumRecs(HttpServletRequest request)
    {
        return (List)SessionPropertyCache.getProperty(request, SessionPropertyCache.MAXIMUM_RECS);
    }
}

/*
 * Attaches a caller stack trace to requests whose target appears in a map from target to trace
 * depth. create builds an instance only for a non-empty map. augmentRequest looks up the request's
 * target, and addStackTrace stores the formatted frames under "stack_trace". The map is static, so
 * every instance shares whichever map was passed last.
 */
package com.taltalix.connect;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RequestStackTrace
    implements RequestAugmentor
{

    // static vars

    public  static String  MILDATA_NAME = "mildata";
    public  static String  FILENAME = "requeststacktrace";

    // maps request target to depth of stack trace

    private static Map<String, Integer>  m_Map;


    
    // ===============================
    // constructors
    // ===============================

    private RequestStackTrace (Map<String, Integer> map)
    {
        // Assigns the shared static map, replacing any earlier instance's map.
        m_Map = map;
    }

    // -----------------------
    // public methods
    // -----------------------

    public static synchronized RequestStackTrace create (Map<String, Integer> map)
    {
        RequestStackTrace  reqStackTrace = null;
        // A null or empty map yields null, so callers must check the result.
        if ((map != null) && (map.size() > 0)) {
            reqStackTrace = new RequestStackTrace (map);
        }
        return  reqStackTrace;
        
    }

    
    private  void  addStackTrace (Request    req,
                                  int        depthOfTrace)
    {
        if (depthOfTrace <= 0) {
            // A zero or negative depth falls back to ten frames.
            depthOfTrace = 10;
        }

        // Frame zero is addStackTrace itself, followed by augmentRequest.
        StackTraceElement []  steArr = (new Throwable ()).getStackTrace();

        int    maxSize = (steArr.length < depthOfTrace) ? steArr.length : depthOfTrace;
        StackTraceElement  ste = null;

        List<String>   trace = new Vector (maxSize);
        for (int i=0; i < maxSize; i++) {
            StringBuffer  sb = new StringBuffer ();
            ste = steArr[i];
            sb.append (ste.getClassName()).append (".").append (ste.getMethodName());
            sb.append ("(").append (ste.getFileName()).append (":");
            sb.append (ste.getLineNumber()).append (")");

            trace.add (sb.toString());
        }

        req.put ("stack_trace", trace);
        
    }


    public void  augmentRequest (Request req)
    {

        if (isActive()) {
            // augment request with stack trace

            Object  obj = null;
            if ((obj = m_Map.get (req.getTarget())) != null) {
                addStackTrace (req, ((Integer)obj).intValue());
            }
            

        } // request augmentor is active

    }  // augmentRequest

    
    public boolean isActive ()
    {
        return  (m_Map != null);
    }
        


} // RequestStackTrace

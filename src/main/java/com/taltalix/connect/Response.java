package com.taltalix.connect;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
   Represents a response from Web Connect.
*/
public class Response
implements Map<Object, Object>
{

    // members

    private Hashtable<Object,Object> m_map;


    // ===============================
    // constructor
    // ===============================
    
    /**
       Creates an empty Hashtable with a load factor
       of 0.75.
    */
    public Response () 
    {
        m_map = new Hashtable<Object,Object>();
    }

    public static final String  LIST_BEGIN = "__listbegin__";
    public static final String  LIST_END = "__listend__";
    public static final String  MESGLIST_BEGIN = "__mesglistbegin__";
    public static final String  MESGLIST_END = "__mesglistend__";
    public static final String  BIN_BEGIN = "__binbegin__";
    public static final String  BIN_END = "__binend__";

    
    // -----------------------
    // public methods
    // -----------------------

    /**
       Returns the string value for a given key from the response. If the
       key was not found, the passed-in default string is returned.

       @param key  the key
       @param dflt the default value to return
       @return the associated string value, else the passed default value
    */
    public String getString (String key, String dflt)
    {
        String  sRet = dflt;
        Object  obj  = get (key);

        // The default is also returned when the key holds a non-String value, such as a parsed
        // list.
        if (obj instanceof String) {
            sRet = (String)obj;
        }
        return sRet;

    }

    /**
       Returns the int Value for a given key from the response. If the
       key was not found, the passed-in default value is returned.
       
       @param key  the key
       @param dflt the default value to return
       @return the associated int value, else the passed default value
    */
    public int getInt (String key, int dflt)
    {
        int   nRet = dflt;
        Object obj = get (key);
        if (obj instanceof String) {
           String  sFromConnect = (String)obj;
            try {
                // The value is not trimmed, so " 5" or "5.0" yields the default.
                nRet = Integer.parseInt (sFromConnect);
            }
            catch (NumberFormatException exp)
            {
            }
        }
        return nRet;
    }


    /**
       Returns a List of strings associated with a given key from the
       response.

       @param key the key
       @return the list of strings or null if no strings associated with key
    */
    public List<String> getList (String key)
    {
        Object  obj  = get (key);
        List<String>   lst = null;
        // Unchecked cast: a binary block is stored as a List of byte[] and is returned here as
        // well.
        if (obj instanceof List) {
            lst = (List)obj;
        }
        return lst;
    }


    /**
       Tests whether a response has been 'ok' as defined by Web
       Connect, i.e., the response has the value 'ok' for key
       'status'.  If so returns true, else false.

       @return true if response was 'ok', else false.
    */
    public boolean statusOK ()
    {
        // Exact, case-sensitive match; a missing status counts as not ok.
        return  (getString("status", "").equals ("ok"));
    }


    /**
       Returns the Response object as a Hashtable

       @return a java Hashtable object.
    */
    public Hashtable<Object,Object> getHashtable()
    {
        // Returns the backing table itself, so changes through it show up in this Response.
        return m_map;
    }

    // ===============================
    // public methods -- overridden interface methods
    // ===============================

    /**
       Returns a String representation of this object.
       @return The string representation
    */
    public String toString () 
    {
        final StringBuffer buf = new StringBuffer();
        buf.append("Response[");
        buf.append(m_map);
        buf.append("]");
        return buf.toString();
    }

    // ===============================
    // public methods -- interface methods (promoted from parent interface)
    // ===============================

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Removes all mappings from this map.
    */
    public void clear () 
    {
        m_map.clear();
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns true if this map contains a mapping for the specified 
       key.
       @param key key whose presence in this map is to be tested
       @return <code>true</code> if this map contains a mapping for the 
               specified key.
    */
    public boolean containsKey (Object key) 
    {
        return m_map.containsKey(key);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns <code>true</code> if this map maps one or more keys to the
       specified value.
       @param value value whose presence in this map is to be tested
       @return <code>true</code> if this map maps one or more keys to the
               specified value.
    */
    public boolean containsValue (final Object value) 
    {
        return m_map.containsValue(value);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns a set view of the mappings contained in this map.
       @return a set view of the mappings contained in this map.
    */
    public Set<Map.Entry<Object, Object>> entrySet () 
    {
        return m_map.entrySet();
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Compares the specified object with this map for equality.
       @param o object to be compared for equality with this map
       @return <code>true</code> if the specified object is equal to this map.
    */
    public boolean equals (Object o) 
    {
        // Delegates to the Hashtable, so a Response equals any Map with the same entries; hashCode
        // follows the same rule.
        return m_map.equals(o);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns the value to which this map maps the specified key.
       @param key key whose associated value is to be returned.
       @return the value to which this map maps the specified key.
    */
    public Object get (final Object key) 
    {
        return m_map.get(key);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       @return the hash code value for this map.
    */
    public int hashCode () 
    {
        return m_map.hashCode();
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns <code>true</code> if this map contains no key-value mappings.
       @return <code>true</code> if this map contains no key-value mappings.
    */
    public boolean isEmpty () 
    {
        return m_map.isEmpty();
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns a set view of the keys contained in this map.
       @return a set view of the keys contained in this map.
    */
    public Set<Object> keySet () 
    {
        return m_map.keySet();
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Associates the specified value with the specified key in this map.
       @param key key with which the specified value is to be associated.
       @param value value to be associated with the specified key.
       @return previous value associated with specified key, or <code>null</code> 
               if there was no mapping for key.
    */
    public Object put (final Object key, final Object value) 
    {
        return m_map.put(key, value);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Copies all of the mappings from the specified map to this map.
       @param map mappings to be stored in this map.
    */
    public void putAll (Map<? extends Object, ? extends Object> map) 
    {
        m_map.putAll(map);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Removes the key (and its corresponding value) from this map.
       @param key key whose mapping is to be removed from the map.
       @return previous value associated with specified key, or <code>null</code> 
               if there was no mapping for key.
    */
    public Object remove (final Object key) 
    {
        return m_map.remove(key);
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns the number of key-value mappings in this map.  
       @return the number of key-value mappings in this map.
    */
    public int size () 
    {
        return m_map.size();
    }

    /**
       Promoted from interface <a href="java.util.Map.html">
       <code>java.util.Map</code></a>.
       <p>
       Returns a collection view of the values contained in this map.  
       @return a collection view of the values contained in this map.
    */
    public Collection<Object> values () 
    {
        return m_map.values();
    }


    /**
     * Shared by all parsing in the process; null means the platform default charset.
     */
    private  static String  BINARY_ENCODING = null;

    /**
       sets the encoding name to be used (e.g., UTF-8) when reading
       binary data from resultData.
    */
    public static void setBinaryEncoding (String sEncoding)
    {
        BINARY_ENCODING = sEncoding;
    }

    private static String getBinaryEncoding ()
    {
        return BINARY_ENCODING;
    }
    

    public static Response  create (List<String> lines)
    {
        // Without a parser, message-list blocks are read past but not stored.
        return create (lines,  null);
    }
    
    
    /**
     * Each line is "key=value"; a value holding a begin marker starts a block of raw lines up to
     * the matching end line.
     */
    public static Response  create (List<String> lines, Parser parser)
    {
        Response   response = new Response ();

        int  n=0;
        // lines must not be null and every element must be a String.
        int  cnt = lines.size();

        String  line = null;


        while (n < cnt) {
            line = lines.get (n);

            if (line.equals ("begin=")) {
                // do nothing -- not data
                
                // advance to next line
                n++;                
            }
            else if (line.equals ("end=")) {
                // Lines after "end=" are ignored.
                break;  // exit while loop
            }
            else {
                // should be an assignment line -- make sure
                int  nIndexOfEqualSign = line.indexOf ('=');
                // A line with no '=' is skipped; an empty value after '=' is stored as "".
                if (nIndexOfEqualSign > -1) {
                    // have to manipulate line for splitting

                    final String sKey = line.substring (0, nIndexOfEqualSign);
                    // The value keeps any later '=' signs, e.g. "a=b=c" stores "b=c" under "a".
                    final String sValue = line.substring (nIndexOfEqualSign+1);


                    // The marker may appear anywhere in the value, not only at its start.
                    if (sValue.indexOf (LIST_BEGIN) > -1) {
                        // determine capacity if specified in resultData

                        int  nCapacity = -1;
                        // A capacity hint may follow a second '=', e.g. "items=__listbegin__=3"
                        // gives 3.
                        if ((nIndexOfEqualSign = sValue.indexOf ('=')) > -1) {
                            try {
                                nCapacity = Integer.parseInt (sValue.substring (nIndexOfEqualSign+1));
                            }
                            catch (NumberFormatException exp)
                            {
                            }
                        }

                        // The hint is capped by the lines left, and an absent, zero or unparsable
                        // hint gives 10.
                        List<String>  list = new Vector<String> ((nCapacity > 0) ? Math.min (nCapacity, cnt - n) : 10);

                        
                        // indicates a list follows -- parse through list of associated
                        // values for this key
                        n++;  // next line

                        while (n < cnt) {
                            line = lines.get (n);
                            
                            // The end marker must fill the whole line; lines such as "end=" inside
                            // a block are kept as data.
                            if (line.equals (LIST_END)) {
                                // end of list -- exit while loop
                                break;
                            }
                            else {
                                list.add (line);
                                n++;
                            }
                            
                        } // while

                        // A duplicate key overwrites the earlier value.
                        response.put (sKey, list);

        
                    } // have list for this key
                    else if (sValue.indexOf (MESGLIST_BEGIN) > -1) {
                        // determine capacity if specified in resultData

                        int  nCapacity = -1;
                        if ((nIndexOfEqualSign = sValue.indexOf ('=')) > -1) {
                            try {
                                nCapacity = Integer.parseInt (sValue.substring (nIndexOfEqualSign+1));
                            }
                            catch (NumberFormatException exp)
                            {
                            }
                        }

                        List<String>  list = new Vector<String> ((nCapacity > 0) ? Math.min (nCapacity, cnt - n) : 10);

                        
                        // indicates a list follows -- parse through list of associated
                        // values for this key
                        n++;  // next line

                        while (n < cnt) {
                            line = lines.get (n);
                            
                            // With no end marker the block runs to the last line, and the outer
                            // loop then stops.
                            if (line.equals (MESGLIST_END)) {
                                // end of list -- exit while loop
                                break;
                            }
                            else {
                                list.add (line);
                                n++;
                            }
                            
                        } // while


                        // The key is stored only if a parser exists and returns a non-null result.
                        if (parser != null) {
                            Object  obj = parser.parse (sKey, MESGLIST_BEGIN, list);

                            if (obj != null) {
                                response.put (sKey, obj);
                            }
                        }
                    }
                    else if (sValue.indexOf (BIN_BEGIN) > -1) {
                                               
                        // Read once per block, so a concurrent setBinaryEncoding call affects only
                        // later blocks.
                        String  sEncoding = getBinaryEncoding ();

                        List<byte[]>  list = new Vector<byte[]> ();
                        byte []  binLine = null;
                        
                        n++;  // next line

                        while (n < cnt) {
                            line = lines.get (n);
                            
                            if (line.equals (BIN_END)) {
                                // end of list -- exit while loop
                                break;
                            }
                            else {

                                // With an unsupported encoding every line of the block is dropped,
                                // leaving an empty list.
                                if (sEncoding != null) {
                                    try {
                                        binLine = line.getBytes (sEncoding);
                                        list.add (binLine);
                                    }
                                    catch (Exception e) {
                                        // unsupported encoding -- line is skipped
                                    }
                                }
                                else {
                                    // just get the bytes
                                    binLine = line.getBytes ();
                                    list.add (binLine);
                                }
                                
                                // Advances even when the line was dropped, so parsing continues
                                // after a failed conversion.
                                n++;
                            }
                            
                        } // while


                        response.put (sKey, list);
                    }
                    else {

                        response.put (sKey, sValue);
                    }
                }

                // advance to next line
                n++;
            }

        } // while

        return  response;

    }  // create


    // ===============================
    // static inner classes
    // ===============================

    public static interface Parser
    {
        /**
         * Receives the raw lines between the message-list markers and MESGLIST_BEGIN as the
         * header; returning null leaves the key out.
         */
        public  Object  parse (final String       key,
                               final String       listHeader,
                               final List<? extends Object>       list);

        
    }  // interface Parser
    



} // Response

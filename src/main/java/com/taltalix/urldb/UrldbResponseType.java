package com.taltalix.urldb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UrldbResponseType is used to establish typical HTTP error codes. The initial use
 * is to establish report type string names associated with a specific (specialized
 * query) server error code.
 *
 */
public class UrldbResponseType
{
    /**
     * Creates UrldbResponseType.
     */
    public UrldbResponseType()
    {
        super();
        // The type starts at UNINITIALIZED (id -1) rather than null, keeping getType() non-null.
        m_type = UNINITIALIZED;
    }

    /**
     * Creates UrldbResponseType.
     * @param entry
     */
    public UrldbResponseType( URLDBEntry entry )
    {
        m_entry = entry;
        m_type = UNINITIALIZED;
    }

    /** 
     * Type defines the enum set of types
     */
    public static class Type
    {
        /**
         * Id -1 lies outside the HTTP status range, so it cannot clash with a real response code.
         */
        private static final Type UNINITIALIZED = new Type( -1, "<not checked>" );

        
        // Mandatory types
        private static final Type OK = new Type( 200, "OK" );
        /**
         * Codes 900 to 902 lie above the HTTP status range (100 to 599), so these local failures
         * never clash with a server response.
         */
        private static final Type MALFORMED_URL = new Type( 900, "Malformed URL" );
        private static final Type URL_EXCEPTION = new Type( 901, "URL Exception" );
        private static final Type INVALID_HTTP_RESPONSE = new Type( 902, "Invalid Response" );

        // All types
        private static final Type[] ALL_TYPES =
        {
            UNINITIALIZED,
            // Mandatory types
            OK,
            new Type( 301, "Moved Permanently" ),
            new Type( 302, "Moved Temporarily" ),
            new Type( 400, "Bad Request" ),
            new Type( 401, "Unauthorized" ),
            new Type( 402, "Payment Required" ),
            new Type( 403, "Forbidden" ),
            new Type( 404, "Not Found" ),
            new Type( 408, "Timeout" ),
            new Type( 500, "Internal Service Error" ),
            new Type( 501, "Not Implemented" ),
            new Type( 502, "Bad Gateway" ),
            new Type( 503, "Service Unavailable" ),
            MALFORMED_URL,
            URL_EXCEPTION,
            INVALID_HTTP_RESPONSE,
            // End Mandatory List
        };

        /**
         * Filled lazily by getType() and guarded only by that method being synchronized. It gains
         * one entry for each distinct id ever requested.
         */
        private static Map<Integer,Type> CACHE = new HashMap<Integer,Type>();
        
        /**
         * Returns a Type instance for specified ID.
         * 
         * @param id unique ID
         * @return type; is never <code>null</code>
         */
        public static synchronized Type getType( int id )
        {
            Integer key = new Integer( id );
            Type type = CACHE.get( key );
            if ( type == null )
            {
                // Linear search, done only on the first lookup of an id. Later lookups hit the
                // cache.
                for ( int i = 0; i < ALL_TYPES.length; i++ )
                {
                    if ( ALL_TYPES[ i ].getID() == id )
                    {
                        type = ALL_TYPES[ i ];
                        break;
                    }
                }
                if ( type == null )
                {
                    // An unknown code gets a generated name, e.g. 418 gives "HTTP 418 Response".
                    // Caching it means later calls return the same instance, so identity
                    // comparisons keep working.
                    type = new Type( id, "HTTP " + String.valueOf( id ) + " Response" );
                }
                CACHE.put( key, type );
                
                return type;
            }
            else
            {
                return type;
            }
        }
        
        /**
         * Returns a new list on each call, in ALL_TYPES order, without UNINITIALIZED and OK. Types
         * created only by getType() are never included.
         */
        public static List<Type> getErrorTypes()
        {
            List<Type> errorTypes = new ArrayList<Type>(ALL_TYPES.length);
            for ( int i = 0; i < ALL_TYPES.length; i++ )
            {
                Type type = ALL_TYPES[ i ];
                // Identity comparison works because the constants are the same instances held in
                // ALL_TYPES.
                if ( type == UNINITIALIZED || type == OK )
                {
                    continue;
                }
                errorTypes.add( type );
            }
            
            return errorTypes;
        }

        private int im_nID;
        private String im_sName;

        /**
         * Creates Type.
         */
        private Type( int id, String name )
        {
            im_nID = id;
            im_sName = name;
        }

        /**
         * Returns the code ID.
         * @return ID
         */
        public int getID()
        {
            return im_nID;
        }

        /**
         * Returns the string name.
         * @return name
         */
        public String getName()
        {
            return im_sName;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "URLDBResponse.Type[" );
            buf.append( "id=" + getID() );
            buf.append( ',' );
            buf.append( "name=" + getName() );
            buf.append( "]" );
            return buf.toString();
        }
    } // end of Type

    /**
     * Public aliases of the Type constants. UNINITIALIZED stays private and is reached only
     * through construction or setType(null).
     */
    private static final Type UNINITIALIZED = Type.UNINITIALIZED;
    public static final Type OK = Type.OK;
    public static final Type MALFORMED_URL = Type.MALFORMED_URL;
    public static final Type URL_EXCEPTION = Type.URL_EXCEPTION;
    public static final Type INVALID_HTTP_RESPONSE = Type.INVALID_HTTP_RESPONSE;
    
    private URLDBEntry m_entry;
    private Type m_type;
    private String m_sLocation;
    
    /**
     * Returns the URL entry.
     * 
     * @return url entry; is never <code>null</code>
     */
    private URLDBEntry getEntry()
    {
        return m_entry;
    }
    
    /**
     * Returns the URL; is never <code>null</code>.
     * 
     * @return url; is never <code>null</code>
     */
    public String getURL()
    {
        return getEntry().getURL();
    }
    
    /**
     * Returns the response type; is never <code>null</code>.
     * @return entry; is never <code>null</code>
     */
    public Type getType()
    {
        return m_type;
    }
    
    public void setType( Type type )
    {
        // Null maps to UNINITIALIZED, so getType() never returns null.
        m_type = type != null ? type : UNINITIALIZED;
    }
    
    /**
     * @return Returns the location redirected to from URL.
     */
    public String getLocation()
    {
        return m_sLocation;
    }

    /**
     * @param location The location to redirect to from URL.
     */
    public void setLocation( String location )
    {
        m_sLocation = location;
    }
    
}

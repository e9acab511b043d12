package com.taltalix.suite;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration class
 * <p>
 * This class is used to publish what action (ie - "insert", "clear" or "delete") was done.
 * </p>
 */
public class PublishAction implements Serializable {
    //--------------------------------------------------------------------------------
    //
    //  Private Natural Data Fields
    //
    //--------------------------------------------------------------------------------

    /**
     * The action
     */
    private String m_id;


    //--------------------------------------------------------------------------------
    //
    //  Public Enumeration Types
    //
    //--------------------------------------------------------------------------------

    /**
     * Insert action type.
     */
    public static final PublishAction INSERT = new PublishAction("insert");

    /**
     * Clear action type.
     */
    public static final PublishAction CLEAR = new PublishAction("clear");

    /**
     * Delete action type.
     */
    public static final PublishAction DELETE = new PublishAction("delete");
    
    /**
     * Used as default
     */
    public static final PublishAction UNKNOWN = new PublishAction("unknown");

    /**
     * Type Map (used by <code>Serializable</code> methods).
     */
    private static final Map TYPES = new HashMap();

    static {
    	//UNKNOWN is not registered; it is only returned as the default
        TYPES.put(INSERT.toString(), INSERT);
        TYPES.put(CLEAR.toString(), CLEAR);
        TYPES.put(DELETE.toString(), DELETE);
    }


    //--------------------------------------------------------------------------------
    //
    //  Private Creational Methods
    //
    //--------------------------------------------------------------------------------

    /**
     * Full constructor.
     *
     * @param id    The action.
     */
    private PublishAction(String id) {
        m_id = id;
    }


    //--------------------------------------------------------------------------------
    //
    //  Accessors general
    //
    //--------------------------------------------------------------------------------

    /**
     * Return the type matching the given name (string).
     *
     * @param id Which type?
     * @return The PublishAction type that matches the given id
     */
    public static PublishAction getType(String id)
    {
        // A null or unregistered id finds nothing in TYPES and falls through to UNKNOWN, so this
        // never returns null. Lookup is case-sensitive: "INSERT" gives UNKNOWN.
        PublishAction type = (PublishAction)TYPES.get(id);
        if ( type == null )
        {
            type = UNKNOWN;
        }
        return type;
    }
    

    //--------------------------------------------------------------------------------
    //
    //  Implementation of JVM methods
    //
    //--------------------------------------------------------------------------------

    /**
     * @return The name of the PublishAction.
     */
    public String toString() {
        // This id is also the TYPES key, so getType(x.toString()) returns x for every registered
        // action.
        return m_id;
    }


    //--------------------------------------------------------------------------------
    //
    //  Implementation of Serializable methods
    //
    //--------------------------------------------------------------------------------

    public Object readResolve() {
        // Deserialization creates a new object, so this swaps it for the shared constant and keeps
        // == comparisons working. Any id not in TYPES, including "unknown", resolves to UNKNOWN.
        return getType(m_id);
    }

}

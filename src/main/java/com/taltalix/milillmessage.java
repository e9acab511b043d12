package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * This class is used to store information about an ILL message
 * 
 */
public class milillmessage
{
    /**
     * The ID of the message
     */
    private int m_nId;
    /**
     * The user friendly display name of the message
     */
    private String m_sName;
    /**
     * The message body
     */
    private String m_sBody;
    /**
     * Used to determine if the message body has been loaded
     */
    private boolean m_bLoaded = false;
    
    /**
     * Constructor
     * 
     *
     * @param sData The string used to populate this message
     */
    public milillmessage(String sData)
    {
        m_nId = 0;
        // These defaults remain only when sData is null; otherwise parse replaces the ID and name.
        m_sName = milstring.getInstance().getString("Unknown");
        m_sBody = "";
        if (sData != null)
            parse(sData);
    }
    
    /**
     * Parses the contents of a information string into this message
     * 
     *
     * @param sData The string to parse
     */
    private void parse(String sData)
    {
        iiitok tok = new iiitok(sData, "|");
        String tmp;
        
        tmp = tok.nextToken();
        // The first "|" field is the ID and must be numeric, or Integer.parseInt throws
        // NumberFormatException. For example, "12|Overdue" gives ID 12 and name "Overdue"; a
        // missing field gives 0.
        m_nId = (tmp == null) ? 0 : Integer.parseInt(tmp);
        tmp = tok.nextToken();
        // A missing name becomes "" here, not the "Unknown" default.
        m_sName = (tmp == null) ? "" : tmp;
    }
    /**
     * Loads the message body using this message's ID
     * 
     */
    public void loadBody()
    {
        // An ID of 0 never triggers a fetch.
        if ((! m_bLoaded) && (m_nId != 0))
        {
            // Set before the fetch, so a failed, error or empty result is not fetched again on a
            // later call.
            m_bLoaded = true;
            milillprotocol m = milillprotocol.getInstance();
            Hashtable t = m.getIllMessage(m_nId);
            if (t != null)
            {
                String sStatus;
                
                sStatus = (String) t.get("status");
                // A missing status, or "error", leaves the body unchanged.
                if (sStatus != null && (! sStatus.equals("error")))
                {
                    Vector body = (Vector) t.get("circtext");
                    if (body != null)
                    {
                        Iterator iter = body.iterator();
                        while (iter.hasNext())
                        {
                            // Lines are appended to whatever body is already present, including
                            // text from setBody. They are joined with "\n" and have no trailing
                            // newline.
                            m_sBody += (String) iter.next();
                            if (iter.hasNext())
                                m_sBody += "\n";
                        }
                    }
                }
            }
            
        }
    }
    /**
     * Sets the body of this message
     * 
     *
     * @param sBody The text to set as the message body
     */
    public void setBody(String sBody)
    {
        m_sBody = sBody;
    }
    /**
     * Gets the body of this message
     * 
     *
     * @return The message body
     */
    public String getBody()
    {
        return m_sBody;
    }
    /**
     * Gets the ID of this message
     * 
     *
     * @return The ID of this message
     */
    public int getId()
    {
        return m_nId;
    }
    /**
     * Gets a display friendly name for this message
     * 
     *
     * @return The user friendly message name
     */
    @Override
    public String toString()
    {
        return m_sName;
    }
}

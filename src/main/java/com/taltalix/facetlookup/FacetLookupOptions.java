package com.taltalix.facetlookup;

/**
 * Facet Lookup Options
 * 
 */
public class FacetLookupOptions
{
    /**
     * Plain method named like the class; not a constructor.
     */
    public void FacetLookupOptions()
    {
    }

    /**
     * Sets the user id.
     *
     * @param sUserId user id.
     */
    public void setUserId(String sUserId)
    {
      m_sUserId = sUserId;
    }

    /**
     * Sets the ip address.
     *
     * @param sIp the ip address.
     */
    public void setIp(String sIp)
    {
      m_sIp = sIp;
    }

    /**
     * Sets the port where the user logged in to the server.
     *
     * @param nPort the port number.
     */
    public void setPort(int nPort)
    {
      m_nPort = nPort;
    }

    /**
     * Sets the IsCentral flag.  Set to true if logged in at a central edit/circ station
     * that needs selective behavior such as for paging.
     *
     * @param bIsCentral
     */
    public void setIsCentral(boolean bIsCentral)
    {
      m_bIsCentral = bIsCentral;
    }

    /**
     * Gets the user id.
     *
     * @return user id.
     */
    public String getUserId()
    {
      return m_sUserId;
    }

    /**
     * Gets the ip address.
     *
     * @return ip address.
     */
    public String getIp()
    {
      return m_sIp;
    }

    /**
     * Port stays 0 and IsCentral stays false until their setters are called.
     */
    public int getPort()
    {
      return m_nPort;
    }

    public boolean getIsCentral()
    {
      return m_bIsCentral;
    }

    /**
     * Get scope code number
     *
     * @return scope code number
     */
    public Integer getScopeCodeNum()
    {
        return scopeCodeNum;
    }
    
    /**
     * Sets the scope code number.
     *
     * @param scopeCodeNum scope code number.
     */
    public void setScopeCodeNum(Integer scopeCodeNum)
    {
        this.scopeCodeNum = scopeCodeNum;
    }
    
    /**
     * Creates a new string containing this user's id, ip, port, central flag and scope number
     * @return string
     */
    public String toString()
    {
        // User id, ip and scope number are null until set and then print as "null".
        return "UserId: " + getUserId() + ", Ip: " + getIp()
            + ", Port: " + getPort() + ", IsCentral: " + getIsCentral() + ", scope num: " + getScopeCodeNum();
    }

    // Private members
    private String m_sUserId;
    private String m_sIp;
    private int m_nPort;
    private boolean m_bIsCentral;
    /**
     * Null means no scope number was set; the Integer type lets that case be told apart from 0.
     */
    private Integer scopeCodeNum = null;
}

/*
 * Holds one user's login credentials, separate member and external credential pairs, and host and
 * session values as a mutable holder. Each field has one getter and one setter that store and
 * return the value as given, with no checks, so nulls and empty strings pass through unchanged.
 */
package com.taltalix.connect;

/**
 * Type representing a user entity: login credentials, member and external
 * library credentials, and session details.
 */
public class UserInfo
{
    /**
     * String fields stay null until their setter is called, and the getters never substitute a
     * default.
     */
    private String username;
    private String userPass;
    private String initials;
    private String initPass;
    /**
     * Int fields default to 0, so a getter cannot tell an unset value from an explicit 0.
     */
    private int acctunit;
    private String language;
    private String portloca;
    private String statgroup;
    private int optionsGroup;
    /**
     * Member and external credentials are kept apart from the main username and password, and
     * setting one pair never changes another.
     */
    private String m_sMemberUsername;
    private String m_sMemberPassword;
    private String m_sExternalUsername;
    private String m_sExternalPassword;
    private String m_sHostIP;
    private String m_sSessionId;
    private String m_sFullUsername;

    /**
     * Getters return the stored value directly, so two reads with no setter call between them
     * return the same object.
     */
    public String getUsername()
    {
        return username;
    }
    public String getUserPass()
    {
        return userPass;
    }
    public String getInitials()
    {
        return initials;
    }
    public String getInitPass()
    {
        return initPass;
    }
    public int getAcctunit()
    {
        return acctunit;
    }
    public String getLanguage()
    {
        return language;
    }
    public String getPortloca()
    {
        return portloca;
    }
    public String getStatgroup()
    {
        return statgroup;
    }
    public int getOptionsGroup()
    {
        return optionsGroup;
    }
    public String getMemberUsername()
    {
        return m_sMemberUsername;
    }
    public String getMemberPassword()
    {
        return m_sMemberPassword;
    }
    public String getExternalUsername()
    {
        return m_sExternalUsername;
    }
    public String getExternalPassword()
    {
        return m_sExternalPassword;
    }
    public String getHostIP()
    {
        return m_sHostIP;
    }
    public String getSessionId()
    {
        return m_sSessionId;
    }
    public String getFullUsername()
    {
        return m_sFullUsername;
    }

    /**
     * Setters replace the previous value outright, so calling one twice keeps only the last
     * argument.
     */
    public void setUsername(String username)
    {
        this.username = username;
    }
    public void setUserPass(String userPass)
    {
        this.userPass = userPass;
    }
    public void setInitials(String initials)
    {
        this.initials = initials;
    }
    public void setInitPass(String initPass)
    {
        this.initPass = initPass;
    }
    public void setAcctunit(int acctunit)
    {
        this.acctunit = acctunit;
    }
    public void setLanguage(String language)
    {
        this.language = language;
    }
    public void setPortloca(String portloca)
    {
        this.portloca = portloca;
    }
    public void setStatgroup(String statgroup)
    {
        this.statgroup = statgroup;
    }
    public void setOptionsGroup(int optionsGroup)
    {
        this.optionsGroup = optionsGroup;
    }
    public void setMemberUsername(String sMemberUsername)
    {
        m_sMemberUsername = sMemberUsername;
    }
    public void setMemberPassword(String sMemberPassword)
    {
        m_sMemberPassword = sMemberPassword;
    }
    public void setExternalUsername(String sExternalUsername)
    {
        m_sExternalUsername = sExternalUsername;
    }
    public void setExternalPassword(String sExternalPassword)
    {
        m_sExternalPassword = sExternalPassword;
    }
    public void setHostIP(String sHostIP)
    {
        m_sHostIP = sHostIP;
    }
    /**
     * The session id is stored like any other field, and nothing here links it to the username or
     * host values.
     */
    public void setSessionId(String sSessionId)
    {
        m_sSessionId = sSessionId;
    }
    /**
     * The full username is a separate field, not derived from username, so setting one leaves the
     * other as it was.
     */
    public void setFullUsername(String sFullUsername)
    {
        m_sFullUsername = sFullUsername;
    }
}

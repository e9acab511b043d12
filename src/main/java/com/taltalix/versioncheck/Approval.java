package com.taltalix.versioncheck;

/**
 * One line of META-INF/svnapprovelist: a revision, the revision it was approved as, and the
 * call it was approved under.
 */
public class Approval
{
    private final String m_sRevision;
    private final String m_sApprovedRevision;
    private final String m_sCall;

    public Approval(String sRevision, String sApprovedRevision, String sCall)
    {
        m_sRevision = sRevision;
        m_sApprovedRevision = sApprovedRevision;
        m_sCall = sCall;
    }

    public String getRevision()
    {
        return m_sRevision;
    }

    public String getApprovedRevision()
    {
        return m_sApprovedRevision;
    }

    public String getCall()
    {
        return m_sCall;
    }
}

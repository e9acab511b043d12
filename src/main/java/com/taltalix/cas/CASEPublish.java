/*
 * A publish record that holds its ID and the build it came from, and gets its client through that
 * build's cached client lookup.
 */
package com.taltalix.cas;

public
class CASEPublish
    extends CASEObject
{
    private int m_nID;
    private CASEBuild m_build;


    CASEPublish( CASEDatabase database,
                 int id,
                 CASEBuild build )
    {
        super( database );

        m_nID = id;
        m_build = build;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    CASEBuild getBuild()
    {
        return m_build;
    }

    /**
     * Delegates to CASEBuild.getClient, which is itself synchronized, so this lock is held while
     * the build's lock is taken.
     */
    public synchronized
    CASEClient getClient()
        throws CASEException
    {
        return getBuild().getClient();
    }

}

/*
 * Holds one ApplicationContext reference for subclasses, set either as a plain context or as a
 * MilAppConnection.
 */
package com.taltalix.webapps;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.MilAppConnection;

import org.apache.log4j.Logger;

public abstract class MilAppProxy
{
    private ApplicationContext m_appContext;
    protected static Logger log = Logger.getLogger(MilAppProxy.class);

    public MilAppProxy()
    {
    }

    public void setMilAppConnection(MilAppConnection milAppConnection)
    {
        m_appContext = milAppConnection;
    }

    public MilAppConnection getMilAppConnection()
    {
        // Both setters write the same field, so this cast throws ClassCastException if
        // setAppContext stored some other kind of context.
        return (MilAppConnection)m_appContext;
    }

    public void setAppContext(ApplicationContext appContext)
    {
        m_appContext = appContext;
    }

    public ApplicationContext getAppContext()
    {
        return m_appContext;
    }
}

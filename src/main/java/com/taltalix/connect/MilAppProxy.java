/*
 * Holds one ApplicationContext for subclasses; both setters write the same field.
 */
package com.taltalix.connect;

import org.apache.log4j.Logger;

/**
 * Proxy class for holding a MilAppConnection object.
 */
public abstract class MilAppProxy 
{
	protected static Logger log = Logger.getLogger(MilAppProxy.class);
		
	private ApplicationContext m_appContext;
   
   	public void setMilAppConnection(MilAppConnection milAppConnection) {
   		m_appContext = milAppConnection;
   	}

   	public MilAppConnection getMilAppConnection() {
   		// Throws ClassCastException when setAppContext stored a context that is not a
   		// MilAppConnection.
   		return (MilAppConnection)m_appContext;
   	}

    public void setAppContext(ApplicationContext appContext) {
        m_appContext = appContext;
    }

    public ApplicationContext getAppContext() {
        return m_appContext;
    }
}

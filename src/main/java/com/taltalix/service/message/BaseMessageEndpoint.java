/*
 * Gives message endpoints shared state: a fixed service type, an enabled flag that starts true,
 * and string service parameters read with a fallback value. Version numbers default to 0,
 * exception translation returns null and purge scheduling does nothing, so subclasses override
 * only what they need. invoke is final and empty, which leaves listServices as the one abstract
 * method.
 */
package com.taltalix.service.message;

import com.taltalix.service.ServiceException;
import com.taltalix.service.ServiceType;
import com.taltalix.service.purger.Purger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMessageEndpoint
        implements MessageEndpoint
{
	private ServiceType m_serviceType;
    private boolean m_bEnabled;
    private Map<String, String> m_serviceParams;

    public BaseMessageEndpoint(ServiceType serviceType)
    {
    	m_serviceType = serviceType;
        m_bEnabled = true;
        m_serviceParams = new HashMap<String, String>();
    }
    protected void setEnabled(boolean enabled)
    {
        m_bEnabled = enabled;
    }
    protected String getServiceParameter(String name, String dflt)
    {
        String value = m_serviceParams.get(name);
        return value != null ? value : dflt;
    }
    public ServiceType getServiceType()
	{
		return m_serviceType;
	}
    public int getMajorVersion()
    {
    	return 0;
    }
    public int getMinorVersion()
    {
        return 0;
    }
    public void setServiceParameters(Map<String, String> params)
    {
        // Merges rather than replaces: keys absent from params keep their old values, and keys
        // present in both take the new value.
        m_serviceParams.putAll(params);
    }
    public abstract List listServices();

    public boolean isEnabled()
    {
        return m_bEnabled;
    }
    public final void invoke(MessageContext context) throws MessageException
    {
    	// intentionally empty; matched by MessageEndpointPointcut
    }
	@Override
	public ServiceException translateException(Throwable t)
	{
		// no translation by default
		return null;
	}
	@Override
	public void schedulePurges(Purger purger) throws Exception
	{
		// do nothing by default
	}
}

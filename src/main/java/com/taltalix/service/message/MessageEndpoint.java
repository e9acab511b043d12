/*
 * Describes a service endpoint: its service type and version, configuration through string
 * parameters, enablement, handling of a request-response context, exception translation and purge
 * scheduling.
 */
package com.taltalix.service.message;

import com.taltalix.service.ServiceException;
import com.taltalix.service.ServiceType;
import com.taltalix.service.purger.Purger;

import java.util.List;
import java.util.Map;

public interface MessageEndpoint
{
	public ServiceType getServiceType();
	public int getMajorVersion();
	public int getMinorVersion();
	public void setServiceParameters(Map<String, String> params);
	public List listServices();
	public boolean isEnabled();
	public void invoke(MessageContext msgcontext) throws MessageException;
	public ServiceException translateException(Throwable t);
	public void schedulePurges(Purger purger) throws Exception;
}

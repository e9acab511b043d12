package com.taltalix.symweblog;

/**
 * Provides detail on a specific host name, domain suffix, and host IP.
 */
public interface SourceInformation {
	
	/**
	 * Gets the domain suffix.
	 * 
	 * @return DomainSuffix representing the request domain suffix
	 */
	public DomainSuffix getDomainSuffix();
	
	/**
	 * Gets the host IP address.
	 * 
	 * @return String representing the host IP address
	 */
	public String getHostIp();
	
	/**
	 * Gets the host name which was accessed.
	 * 
	 * @return String representing the host name
	 */
	public String getHostName();

}

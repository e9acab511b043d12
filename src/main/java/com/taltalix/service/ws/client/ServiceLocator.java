package com.taltalix.service.ws.client;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.taltalix.service.ServiceType;

/**
 * For a given service and major version, find a URI to use.
 */
public interface ServiceLocator
{
	/**
	 * Find a URI to use for a given service version.
	 *
	 * @param service      service to call
	 * @param majorVersion major version of the service to call
	 * @return a {@link Supplier} for an optional URI, absent if none found.
	 */
	Supplier<Optional<String>> uriSupplierFor(ServiceType service, int majorVersion);

	public class Utils
	{
		/**
		 * Compose two {@link ServiceLocator} instances into one, where search order is important
		 * @param first primary {@link ServiceLocator} to use
		 * @param second secondary {@link ServiceLocator} to use
		 * @return a {@link ServiceLocator} that delegates to the passed first and second
		 */
		public static ServiceLocator compose(ServiceLocator first, ServiceLocator second)
		{
			return new ComposedServiceLocator(first, second);
		}
	}
}

/*
 * Combines two service locators so that the first is consulted for a URI and the second is the
 * fallback. No lookup happens when uriSupplierFor is called; the work happens in the returned
 * supplier. Each get asks the first locator's supplier afresh and only falls back to the second
 * when that result is absent.
 */
package com.taltalix.service.ws.client;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.service.ServiceType;

class ComposedServiceLocator implements ServiceLocator
{
	private final ServiceLocator first;
	private final ServiceLocator second;

	ComposedServiceLocator(ServiceLocator first, ServiceLocator second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public Supplier<Optional<String>> uriSupplierFor(final ServiceType serviceType, final int majorVersion)
	{
		// the second locator is only asked once, and only if the first yields no URI
		return new ComposedSupplier(
			first.uriSupplierFor(serviceType, majorVersion),
			Suppliers.memoize(
				new Supplier<Supplier<Optional<String>>>() {
					@Override
					public Supplier<Optional<String>> get() {
						return second.uriSupplierFor(serviceType, majorVersion);
					}
				}));
	}

	private static class ComposedSupplier implements Supplier<Optional<String>>
	{
		private final Supplier<Optional<String>> first;
		private final Supplier<Supplier<Optional<String>>> secondSupplier;

		private ComposedSupplier(Supplier<Optional<String>> first, Supplier<Supplier<Optional<String>>> secondSupplier)
		{
			this.first = first;
			this.secondSupplier = secondSupplier;
		}

		@Override
		public Optional<String> get()
		{
			Optional<String> ifUri = first.get();
			// The memoized second supplier is still queried on every fallback, so if the first
			// locator later finds a URI it takes over again; if both are absent the result is
			// absent.
			return ifUri.isPresent() ? ifUri : secondSupplier.get().get();
		}
	}
}

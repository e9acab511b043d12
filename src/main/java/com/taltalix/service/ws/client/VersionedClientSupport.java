package com.taltalix.service.ws.client;

import com.taltalix.dataservice.ego.EndpointInfo;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.Version;
import com.taltalix.webapps.dataservice.manager.EgoClient;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends the ClientSupport with version checking.
 * 
 * 
 */
public abstract class VersionedClientSupport extends ClientSupport
{
	/**
	 * Last version we heard from...
	 * 
	 * <p>
	 * Holds the version parsed from response message headers by
	 * {@link #sendRequest(Message)}. Is read in {@link #versionAtLeast(int, int)}, and is initialized there from
	 * the current {@link VersionSupplier} if no response has been seen yet.
	 * 
	 * @see #versionAtLeast(int, int)
	 */
	private final AtomicReference<Version> lastVersion = new AtomicReference<Version>();

	@Override
	protected Message sendRequest(Message request)
	{
		Message ret = super.sendRequest(request);
		if (ret != null) // need this check to avoid NPE
		{
			// tuck away version parsed from response
			this.lastVersion.set(Version.fromHeader(ret.getHeader()));
		}
		return ret;
	}

	/**
	 * Checks if the last retrieved version is equal to or higher than the specified version. If the last retrieved
	 * version is null, the version supplier will be queried. If it does not have knowledge of the service that the
	 * underlying client supports, version 0.0 will be compared against the given version.
	 * 
	 * @param major
	 *            the major version to check.
	 * @param minor
	 *            the minor version to check.
	 * @return true if the last retrieved version is equal to or higher than the version with major as the major
	 *         version and minor as the minor version.
	 */
	protected final boolean versionAtLeast(int major, int minor)
	{

		// compareAndSet only stores the fetched version if no other version has been stored in the meantime,
		// so a version parsed from a response is never overwritten by the supplied one.
		Version version = this.lastVersion.get();
		if (version == null)
		{
			Version newVersion = this.versionSupplier.get();
			if (newVersion == null)
			{
				newVersion = Version.fromMajorAndMinor(0, 0);
			}

			this.lastVersion.compareAndSet(version, newVersion);
			version = newVersion;
		}

		return version.atLeast(major, minor);
	}

	/** default supplier will invoke EgoClient to query for the latest version */
	private final VersionSupplier defaultVersionSupplier = new VersionSupplier() {

		@Override
		public Version get()
		{
			Version version = null; // null if can't find version

			final EgoClient egoClient = new EgoClient();
			egoClient.setDefaultUri(VersionedClientSupport.this.getDefaultUri());
			egoClient.setMessageHeaderFactory(VersionedClientSupport.this.getMessageHeaderFactory());

			for (final EndpointInfo endPoint : egoClient.listEndpoints())
			{
				if (VersionedClientSupport.this.getServiceType().name().equalsIgnoreCase(endPoint.getServiceType()))
				{
					version = Version.fromMajorAndMinor(endPoint.getMajorVersion(), endPoint.getMinorVersion());
					break;
				}
			}
			return version;
		}
	};

	private VersionSupplier versionSupplier = this.defaultVersionSupplier;

	void usingVersionSupplier(VersionSupplier s)
	{
		this.versionSupplier = s != null ? s : this.defaultVersionSupplier;
	}

}

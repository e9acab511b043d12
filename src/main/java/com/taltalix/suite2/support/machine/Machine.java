/*
 * Holds one machine's name, description, sysopt subscription flag, base URI and role types. It
 * also offers a builder that assembles http or https URIs from host, port and path, and a
 * comparator that orders machines by name.
 */
package com.taltalix.suite2.support.machine;

import com.google.common.base.Throwables;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Machine
{

	//sort by name
	public static final Comparator<Machine> NAME_COMPARATOR = new NameComparator() ;
	
	private String name;
	private String description;
	private boolean subscribeSysopt;
	private URI uri;
	private Set<MachineType> machineTypes;


	public static UriBuilder newUriBuilder()
	{
		return new UriBuilder();
	}
	
	public Machine(String name, String desc, boolean subscribeSysopt, URI uri, Set<MachineType> typeSet)
	{
		this.name = name;
		this.description = desc;
		this.subscribeSysopt = subscribeSysopt;
		this.uri = uri;
		// The wrapper is a read-only view, so callers cannot change the types through getTypes,
		// but changes made to the original set still show through. A null set throws
		// NullPointerException here.
		this.machineTypes = Collections.unmodifiableSet(typeSet);
	}
	
	
	public String getName()
	{
		return name;
	}


	public String getDescription()
	{
		return description;
	}


	public boolean getSubscribeSysopt()
	{
		return subscribeSysopt;
	}


	public URI getUri()
	{
		return uri;
	}
	
	public URI getMessageUri()
	{
		String url = uri.toString();
		try {
			return new URI(url + "/message").normalize();
		} catch (URISyntaxException e) {
			throw Throwables.propagate(e);
		}
	}


	public Set<MachineType> getTypes()
	{
		return machineTypes;
	}


	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}






	public static class UriBuilder 
	{
		private String host;
		private int port;
		private String path;
		private boolean secure;

		private UriBuilder() {}
		
		public UriBuilder setHost(String host)
		{
			this.host = host;
			return this;
		}

		public UriBuilder setPort(int port)
		{
			this.port = (port == 80) ? -1 : port;
			return this;
		}
		
		public UriBuilder setPort(String port)
		{
			// A non-numeric string throws NumberFormatException.
			return setPort(Integer.parseInt(port));
		}

		public UriBuilder setPath(String path)
		{
			this.path = path;
			return this;
		}

		public UriBuilder setSecure(boolean b)
		{
			this.secure = b;
			return this;
		}
		public UriBuilder setSecure(String s)
		{
			// Only the exact lowercase strings "yes" and "true" enable https. "TRUE", "1" and null
			// all give http.
			boolean b = ("yes".equals(s) || "true".equals(s));
			return setSecure(b);
		}
		
		public URI build() 
		{
			try {
				String scheme = secure ? "https" : "http";
				// This URI constructor quotes illegal characters in the path. It throws
				// URISyntaxException when a path is given but is relative, and that exception is
				// rethrown unchecked below.
				URI u = new URI(scheme, null, host, port, path, null, null);
				return u.normalize();
			} catch (URISyntaxException e) {
				throw Throwables.propagate(e);
			}
		}
	}
	
	private static class NameComparator implements Comparator<Machine>
	{
		@Override
		public int compare(Machine o1, Machine o2)
		{
			return o1.name.compareTo(o2.name);
		}
	}
	
}

package com.taltalix.darc.darcconfig;

/**
 * Kinds of service containers. The name is the one the container's run program and lock
 * file carry (run&lt;name&gt;, run&lt;name&gt;-&lt;id&gt;.lock).
 */
public enum ContainerType {
	TOMCAT("tomcat"),
	DATASERVICE("dataservice");

	private final String name;

	ContainerType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

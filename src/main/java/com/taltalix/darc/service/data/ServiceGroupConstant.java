package com.taltalix.darc.service.data;

/**
 * Built-in service groups of the DARC registry.
 */
public enum ServiceGroupConstant {

	DEFAULT("default"),
	PROGCAL("progcal");

	private final String name;

	ServiceGroupConstant(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

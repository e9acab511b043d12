/*
 * Immutable default for one service parameter: its name constant, a description and a string
 * value, with name matching delegated to the name constant.
 */
package com.taltalix.darc.service.data;

public class ServiceParamConstant {

	private final ServiceParamNameConstant name;

	private final String description;

	private final String value;

	/**
	 * Package-private, so only code in this package, such as the ServiceConstant entries, creates
	 * these.
	 */
	ServiceParamConstant(final ServiceParamNameConstant name, final String description, final String value) {
		this.name = name;
		this.description = description;
		this.value = value;
	}

	public boolean matchesName(final String otherName) {
		return name.matchesName(otherName);
	}

	public ServiceParamNameConstant getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

}

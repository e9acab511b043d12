package com.taltalix.suite2;

/**
 * Represents an application that implements the Suites
 * concept.
 */
public interface Application {
	/**
	 * Distinguishes suites and keys that share a code across applications.
	 */
	public String getCode();
}

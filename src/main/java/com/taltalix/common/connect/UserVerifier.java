package com.taltalix.common.connect;

/**
 * This interface abstracts verification of a username/password combination.
 */
public interface UserVerifier
{
	/**
	 * Verifies the given username and password combination.
	 *
	 * @return An encapsulated status value.
	 */
	public VerifyStatus verify(String username, String password);
}

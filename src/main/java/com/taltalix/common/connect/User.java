package com.taltalix.common.connect;

/**
 * This interface abstracts the user as perceived in a server connection that uses a user name and password
 * to establish login verification.
 */
public interface User
{
	/**
	 * Whether or not this user is verified as OK.
	 */
	public boolean isVerified();

	/**
	 * Returns this user's name as a String. <b>The content of the returned String is arbitrary</b>.
	 */
	public String getFullName();
	public String getLanguageCode();
}

package com.taltalix.common.connect;

/**
 * This interface abstracts the user and its login status on the server so to speak.
 */
public interface UserHolder
{
	/**
	 * Returns the user held by this Holder.
	 */
	public User getUser();

	/**
	 * Returns <code>true</code> only if the user has been properly verified and if that user is a superuser.
	 */
	public boolean isSuperUser();

	/**
	 * Returns the <strong>last</strong> verification status returned by the last username/password transaction.
	 * To ascertain whether or not the user can actually use the system, users should use the
	 * <code>isVerified()</code> method.
	 */
	public VerifyStatus getVerifyStatus();

	/**
	 * Sets the current user to null and resets the internal state of this component.
	 */
	public void clear();
}

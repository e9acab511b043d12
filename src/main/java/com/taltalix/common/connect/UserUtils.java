package com.taltalix.common.connect;

public abstract class UserUtils
{
	public static int getFullNameAsInt(UserHolder userHolder)
	{
		return getFullNameAsInt(getUser(userHolder));
	}

	/**
	 * Method that ascertains whether the User given by the UserHolder parameter is in fact
	 * valid or not.
	 */
	public static boolean isLoggedIn(UserHolder userHolder)
	{
		User user = getUser(userHolder);

		if(user == null || !user.isVerified())
			return false;
		else
			return true;
	}

	/**
	 * Returns the id value of the logged in user as a String, or null if there is none
	 */
	public static String getUserId(UserHolder userHolder)
	{
		int patronId = getFullNameAsInt(userHolder);
		String userId = null;

		if(patronId != 0 && isLoggedIn(userHolder))
			userId = Integer.toString(patronId);

		return userId;
	}

	private static User getUser(UserHolder userHolder)
	{
		return (userHolder != null ? userHolder.getUser() : null);
	}

	private static int getFullNameAsInt(User user)
	{
		if(user == null)
			return 0;

		String id = user.getFullName();

		if(id == null || id.length() < 1)
			return 0;

		int idInt = 0;
		try {
			idInt = Integer.parseInt(id);
		}
		catch(NumberFormatException ex) { }
		return idInt;
	}
}

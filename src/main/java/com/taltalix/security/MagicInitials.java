/*
 * Holds fixed initials and password constants, static checks that compare given credentials with
 * them, a shared display name, and a process-wide read-only flag. The flag is static, so setting
 * it affects every caller. While it is set, isMagicInitials and isMagicUser return false, but the
 * display-test checks and isOldMagicUser ignore it.
 */
package com.taltalix.security;

public class MagicInitials
{
	public final static String MAGIC_INITIALS = ";12";
	public final static String OLD_MAGIC_INITIALS = "#90";
	public final static String MAGIC_PASSWORD = "grk";

	private static String MAGIC_INITIALS_NAME = "";

	private static boolean read_only_mode = false;

	public static String getDisplayNameForMagicInitials()
	{
		return MAGIC_INITIALS_NAME;
	}

	public static void setDisplayNameForMagicInitials(String name)
	{
		MAGIC_INITIALS_NAME = name;
	}

	/**
	 * Calls equals on the argument, so null initials throw NullPointerException, as in the
	 * two-argument form. isMagicUser puts the constant first and returns false for null instead.
	 */
	public static boolean isMagicInitials(String sInitials)
	{
		if (MagicInitials.isReadOnlyMode())
		{
			return false;
		}
		return sInitials.equals(MAGIC_INITIALS);
	}

	public static boolean isMagicInitials(String initials, String password)
	{
		if (MagicInitials.isReadOnlyMode())
		{
			return false;
		}
		if (initials.equals(MAGIC_INITIALS) &&
		    password.equals(MAGIC_PASSWORD))
		{
			return true;
		}
		return false;
	}

	public static boolean isMagicUser(String sInitials, String sPassword)
	{
		if (MagicInitials.isReadOnlyMode())
		{
			return false;
		}
		return MAGIC_INITIALS.equals(sInitials) && MAGIC_PASSWORD.equals(sPassword);
	}

	public static boolean isMagicUserForDisplayTest(String sInitials)
	{
		return MAGIC_INITIALS.equals(sInitials);
	}

	public static boolean isMagicUserForDisplayTest(String sInitials, String sPassword)
	{
		return MAGIC_INITIALS.equals(sInitials) && MAGIC_PASSWORD.equals(sPassword);
	}

	public static boolean isOldMagicUser(String sInitials)
	{
		return OLD_MAGIC_INITIALS.equals(sInitials);
	}

	public static void setReadOnlyMode(boolean readOnly)
	{
		read_only_mode = readOnly;
	}

	public static boolean isReadOnlyMode()
	{
		return read_only_mode;
	}
}

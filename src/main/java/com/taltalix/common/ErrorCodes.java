/*
 * Defines a fixed set of numbered error constants, each pairing an integer code from 8000 to 8007
 * with a human-readable description that callers read back through the two getters.
 */
package com.taltalix.common;

public class ErrorCodes
{
	public static final Err INVALID_USERNAME = new Err(8000, "Invalid Username/Password");
	public static final Err INVALID_INITIALS = new Err(8001, "Invalid Initials/Password");
	public static final Err INVALID_ACCT_UNIT = new Err(8002, "Invalid Accounting Unit");
	public static final Err NON_MIL_LOGIN = new Err(8003, "Non Mil login");

	public static final Err NO_LOGIN = new Err(8004, "No Login");
	public static final Err NO_LICENSE = new Err(8005, "No License");
	public static final Err LOGIN_ERROR = new Err(8006, "Login Error");
	public static final Err INTERNAL_ERROR = new Err(8007, "Internal Error");

	public static class Err
	{
		private int m_iCode;
		private String m_sDescription;

		/**
		 * Private, so the constants above are the only instances; the fields are set once here and
		 * never reassigned.
		 */
		private Err(int code, String desc)
		{
			m_iCode = code;
			m_sDescription = desc;
		}

		public int getCode()
		{
			return m_iCode;
		}

		public String getDescription()
		{
			return m_sDescription;
		}
	}
}

package com.taltalix.security;

import org.apache.commons.codec.digest.Crypt;
import org.mortbay.util.UnixCrypt;

/**
 * Handler for calling the different modular crypt methods, chosen by the prefix
 * of the stored hash.
 */
public class PwCompare
{
	public static boolean matches(String sInput, String sPw) throws Exception
	{
		if (sPw == null || sPw.equals(""))
		{
			return false;
		}

		if (sInput == null || sInput.equals(""))
		{
			return false;
		}

		String encrypted;

		if (sPw.startsWith("$1$"))
		{
			encrypted = new MD5Crypt().crypt(sInput, sPw);
		}
		else if (sPw.startsWith("$6$"))
		{
			encrypted = Crypt.crypt(sInput, sPw);
		}
		else
		{
			encrypted = UnixCrypt.crypt(sInput, sPw);
		}

		return (encrypted.equals(sPw));
	}
}

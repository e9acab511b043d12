package com.taltalix.security;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.Md5Crypt;

/**
 * MD5-based modular crypt ("$1$salt$hash"), handing on to commons-codec.
 */
public class MD5Crypt
{
	/**
	 * Encrypts a password with the salt of a stored "$1$" hash.
	 *
	 * @param sInput the clear password
	 * @param sSalt  the salt, or a whole stored hash whose salt is used
	 * @return the "$1$salt$hash" string
	 */
	public String crypt(String sInput, String sSalt)
	{
		return Md5Crypt.md5Crypt(sInput.getBytes(StandardCharsets.UTF_8), sSalt);
	}
}

package com.taltalix.security;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 digests of strings.
 */
public class MD5Util
{
	private MD5Util()
	{
	}

	/**
	 * Computes the MD5 digest of a string (UTF-8 bytes).
	 *
	 * @param sInput the string to digest
	 * @return the digest as 32 lower-case hex digits
	 */
	public static String computeMD5(String sInput)
	{
		return DigestUtils.md5Hex(sInput.getBytes(StandardCharsets.UTF_8));
	}
}
